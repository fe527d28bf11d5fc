import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import telnerex.cte.component.DescriptionPanel;
import telnerex.cte.component.FloatNumericDocument;
import telnerex.cte.component.FloatNumericTextField;

/**
 * Opens a frame holding a DescriptionPanel and a FloatNumericTextField (1 to 100, two fraction
 * digits); prints each "description" change and the field's value when it loses focus.
 */
public class ComponentsExample {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			DescriptionPanel description = new DescriptionPanel("Read more at www.example.com");
			description.addPropertyChangeListener("description",
					e -> System.out.println("description: " + e.getNewValue()));
			FloatNumericTextField number = new FloatNumericTextField("10", 2, new FloatNumericDocument(1, 100));
			number.addFocusLostListener(() -> System.out.println("value: " + number.getFloatValue()));

			JFrame frame = new JFrame("Components example");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(description, BorderLayout.CENTER);
			frame.add(number, BorderLayout.SOUTH);
			frame.pack();
			frame.setVisible(true);
		});
	}
}
