/*
 * Exercises FloatNumericTextField over FloatNumericDocument by typing one character at a time,
 * setting text and delivering focus events by hand, checking which keys are let in, the range
 * flags, what setters accept and how losing focus puts back the last valid text.
 */
package telnerex.cte.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FloatNumericTextFieldTest {

	private static FloatNumericTextField field(float min, float max, int fraction) {
		return new FloatNumericTextField("", fraction, new FloatNumericDocument(min, max));
	}

	/**
	 * Delivers a focus event to every focus listener that the field holds, as the focus manager
	 * does.
	 */
	private static void focus(FloatNumericTextField field, int id) {
		FocusEvent event = new FocusEvent(field, id);
		for (FocusListener listener : field.getFocusListeners()) {
			if (id == FocusEvent.FOCUS_GAINED) {
				listener.focusGained(event);
			} else {
				listener.focusLost(event);
			}
		}
	}

	private static void clear(FloatNumericTextField field) {
		// Empties the field through setNonNumericText, which the tests also use for text holding
		// no number.
		field.setNonNumericText("");
	}

	private static void type(FloatNumericTextField field, String keys) {
		for (char c : keys.toCharArray()) {
			// Moving the caret to the end makes each key an append, so the document checks the
			// text one character at a time.
			field.setCaretPosition(field.getDocument().getLength());
			field.replaceSelection(String.valueOf(c));
		}
	}

	@Test
	void createsWithEitherConstructor() {
		FloatNumericTextField field = new FloatNumericTextField(2);
		assertEquals(1.0, field.getMinValue());
		assertEquals(2, field.getMaximumFractionDigits());
		assertEquals("", field.getText());

		field = new FloatNumericTextField("5.5", 1, new FloatNumericDocument(0, 10));
		assertEquals("5.5", field.getText());
		assertEquals(1, field.getMaximumFractionDigits());
	}

	@Test
	void typingKeepsToTheRules() {
		FloatNumericTextField field = field(1, 100, 2);
		// "4" and "42" pass, "a" fails the pattern, "42." and "42.56" pass, and "42.567" has three
		// fraction digits, so it is refused.
		type(field, "4a2.567");
		assertEquals("42.56", field.getText());

		clear(field);
		type(field, "999");
		assertEquals("99", field.getText());
		assertTrue(field.isMaxValueReached());

		clear(field);
		// 0 is below the minimum of 1 but is let in, with only the minimum flagged.
		type(field, "0");
		assertEquals("0", field.getText());
		assertTrue(field.isMinValueReached());
		assertFalse(field.isMaxValueReached());

		clear(field);
		field.setMaxChars(2);
		type(field, "123");
		assertEquals("12", field.getText());
	}

	@Test
	void signAndPointFollowTheRangeAndFraction() {
		FloatNumericTextField positive = field(0, 100, 0);
		// A minimum of 0 allows no sign and no fraction digits allow no point, so only "1" and "5"
		// remain.
		type(positive, "-1.5");
		assertEquals("15", positive.getText());

		FloatNumericTextField signed = field(-10, 10, 1);
		// A lone "-" parses to NaN, which is neither above the maximum nor below the minimum, so
		// it is let in.
		type(signed, "-1.5");
		assertEquals("-1.5", signed.getText());
		assertEquals(-1.5, signed.getFloatValue());
	}

	@Test
	void setsValuesWithinTheRange() {
		FloatNumericTextField field = field(1, 100, 2);
		field.setText("50.5");
		// 150, "abc" and null are each expected to leave "50.5" in place.
		field.setText("150");
		field.setText("abc");
		field.setText(null);
		assertEquals("50.5", field.getText());
		assertEquals(50.5, field.getFloatValue());

		field.setLong(7);
		assertEquals("7", field.getText());

		field.setAllowNonNumericValue(true);
		field.setNonNumericText("n/a");
		assertEquals("n/a", field.getText());
		assertEquals(0, field.getFloatValue());
		assertFalse(field.isInvalidValue());
		field.setMaxChars(2);
		field.setNonNumericText("abc");
		assertEquals("", field.getText());
	}

	@Test
	void focusSelectsAllAndLosingItRestoresTheLastValidValue() {
		FloatNumericTextField field = field(1, 100, 2);
		List<String> calls = new ArrayList<>();
		field.addFocusLostListener(() -> calls.add("first " + field.getText()));
		field.addFocusLostListener(() -> calls.add("second"));
		field.setText("42");

		focus(field, FocusEvent.FOCUS_GAINED);
		assertEquals("42", field.getSelectedText());

		clear(field);
		// Neither "" nor "0" is within 1 to 100, so the document's remembered valid text stays
		// "42" and losing focus puts it back.
		type(field, "0");
		focus(field, FocusEvent.FOCUS_LOST);
		assertEquals("42", field.getText());
		// Listeners run in the order added, after the text is restored.
		assertEquals(List.of("first 42", "second"), calls);

		clear(field);
		focus(field, FocusEvent.FOCUS_LOST);
		assertEquals("42", field.getText());

		// After setBehavior(1) the out-of-range "0" is expected to stay when focus is lost.
		field.setBehavior(1);
		clear(field);
		type(field, "0");
		focus(field, FocusEvent.FOCUS_LOST);
		assertEquals("0", field.getText());

		FloatNumericTextField fractionOnly = new FloatNumericTextField(2);
		fractionOnly.setText("42");
		clear(fractionOnly);
		focus(fractionOnly, FocusEvent.FOCUS_LOST);
		assertEquals("42", fractionOnly.getText());
	}
}
