package telnerex.cte.component;

import java.awt.Component;

import javax.swing.JOptionPane;

public class Utilities {

	/**
	 * Shows a modal information message over the parent component.
	 */
	public static void showInfoMessage(Component parent, String message, String title) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
	}
}
