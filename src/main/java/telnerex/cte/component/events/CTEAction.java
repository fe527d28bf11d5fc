package telnerex.cte.component.events;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * An Action built on another one: actionPerformed performs the wrapped Action, so a subclass can
 * add its own work around super.actionPerformed.
 */
public class CTEAction extends AbstractAction {

	private final Action action;

	public CTEAction(Action action) {
		this.action = action;
	}

	public void actionPerformed(ActionEvent e) {
		action.actionPerformed(e);
	}
}
