package telnerex.cte.component;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A Document that lets in only a number being typed: digits, a leading '-' when the minimum is
 * below 0 and a fraction of at most maximumFractionDigits digits, within maxChars characters and
 * not above the maximum. It remembers the last valid text, which resetToValidValue puts back.
 */
public class FloatNumericDocument extends PlainDocument {

	private float minValue;

	private float maxValue;

	private int maximumFractionDigits;

	/**
	 * The longest text let in; 0 or less sets no limit.
	 */
	private int maxChars;

	/**
	 * When true, any text is let in and a text that is not a number counts as valid.
	 */
	private boolean allowNonNumericValue;

	private boolean maxValueReached;

	private boolean minValueReached;

	/**
	 * The last text that was valid after an insert or a remove.
	 */
	private String validValue = "";

	public FloatNumericDocument(float min, float max) {
		minValue = min;
		maxValue = max;
	}

	/**
	 * Lets the string in only when the resulting text follows the rules; a value above the maximum
	 * is refused and flagged, a value below the minimum is let in and flagged.
	 */
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		maxValueReached = false;
		minValueReached = false;
		String text = text();
		text = text.substring(0, offs) + str + text.substring(offs);
		if (maxChars > 0 && text.length() > maxChars) {
			return;
		}
		if (!allowNonNumericValue) {
			String fraction = maximumFractionDigits > 0 ? "(\\.\\d{0," + maximumFractionDigits + "})?" : "";
			if (!text.matches((minValue < 0 ? "-?" : "") + "\\d*" + fraction)) {
				return;
			}
			double value = parse(text);
			if (value > maxValue) {
				maxValueReached = true;
				return;
			}
			minValueReached = value < minValue;
		}
		super.insertString(offs, str, a);
		rememberValidValue();
	}

	public void remove(int offs, int len) throws BadLocationException {
		super.remove(offs, len);
		rememberValidValue();
	}

	private void rememberValidValue() {
		if (isValidValue()) {
			validValue = text();
		}
	}

	private String text() {
		try {
			return getText(0, getLength());
		} catch (BadLocationException e) {
			return "";
		}
	}

	/**
	 * Returns the number that the text holds, or NaN when it holds none.
	 */
	private static double parse(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/**
	 * True when the text is a number within the range, or, with non-numeric values allowed, not a
	 * number at all.
	 */
	public boolean isValidValue() {
		double value = parse(text());
		if (Double.isNaN(value)) {
			return allowNonNumericValue;
		}
		return value >= minValue && value <= maxValue;
	}

	/**
	 * Puts back the last valid text.
	 */
	public void resetToValidValue() {
		try {
			replace(0, getLength(), validValue, null);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the text as a number, 0 when it is empty or not a number.
	 */
	public double getFloatValue() {
		double value = parse(text());
		return Double.isNaN(value) ? 0 : value;
	}

	public float getMinValue() {
		return minValue;
	}

	public void setMinValue(float min) {
		minValue = min;
	}

	public float getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(float max) {
		maxValue = max;
	}

	public int getMaximumFractionDigits() {
		return maximumFractionDigits;
	}

	public void setMaximumFractionDigits(int digits) {
		maximumFractionDigits = digits;
	}

	public void setMaxChars(int max) {
		maxChars = max;
	}

	public boolean isAllowNonNumericValue() {
		return allowNonNumericValue;
	}

	public void setAllowNonNumericValue(boolean b) {
		allowNonNumericValue = b;
	}

	public boolean isMaxValueReached() {
		return maxValueReached;
	}

	public boolean isMinValueReached() {
		return minValueReached;
	}
}
