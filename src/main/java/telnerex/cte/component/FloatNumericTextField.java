/*
 * A right-aligned text field backed by a FloatNumericDocument, which holds the range,
 * fraction-digit and character limits and judges validity; most methods here forward to it.
 * setText accepts only text that parses as a number inside the document's min/max and silently
 * ignores the rest. Gaining focus selects all the text. Losing focus resets an invalid value to
 * the document's last valid one when behavior is 0, then notifies each FocusLostListener in
 * registration order.
 */
package telnerex.cte.component;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * This class is a text field with a numeric Document.  The Document it uses makes it so the user can enter only
 * numbers.  Plus it is able to check to make sure it is a number and in the correct range.  
 */
public class FloatNumericTextField extends JTextField implements FocusListener {
	FloatNumericDocument nDoc;
	/**
	 * 0, the default, enables the reset on focus loss; any other value disables it.
	 */
	int behavior = 0;
	/**
	 * Notified by focusLost in registration order; nulls are never added.
	 */
	Vector<FocusLostListener> focusLostListeners = new Vector<>();

	/**
	 * Constructs a new <code>JTextField</code> that uses the given
	 * <code>FloatNumericDocument</code> as its Document and the given text.
	 * 
	 * @param text - String :The default text
	 * @param fraction - int :The max number of digits allowed for fractions
	 * @param nDoc - FloatNumericDocument :The document that controls what can be typed into this textfield
	 * and how to display.
	 */
	public FloatNumericTextField(String text, int fraction, FloatNumericDocument nDoc) {
		// The column count is 2. Removing before adding keeps the field registered once as its own
		// focus listener.
		super(nDoc, text, 2);
		this.setHorizontalAlignment(JTextField.RIGHT);
		this.nDoc = nDoc;
		this.nDoc.setMaximumFractionDigits(fraction);
		this.setText(text);
		super.removeFocusListener(this);
		super.addFocusListener(this);
	}

	/**
	 *   Create a new FloatNumericTextField with no an initial value.  Use the specified
	 * fraction number.  Control's what fractions are allowed.
	 * 
	 * @param fraction
	 */
	public FloatNumericTextField(int fraction) {

		this.setHorizontalAlignment(JTextField.RIGHT);
		// Range 1.0 to Float.MAX_VALUE; the field is its own focus listener, as with the other
		// constructor.
		nDoc = new FloatNumericDocument(1.0F, Float.MAX_VALUE);
		nDoc.setMaximumFractionDigits(fraction);
		this.setDocument(nDoc);
		// An empty string fails to parse, so the overridden setText leaves the text unchanged.
		this.setText("");
		super.addFocusListener(this);

	}

	/**
	 * Sets what the text should be when there is non numeric
	 *
	 * @param text  The String text that is to be set
	 */
	public void setNonNumericText(String text) {
		// Goes straight to JTextField.setText, skipping the parse and range check in setText.
		super.setText(text);
	}

	/**Sets the text value to java Full long Value.
	 */
	public void setLong(long value) {
		this.setText(Long.toString(value));
	}
	

	public void setText(String text) {
		try {
			// Example with min 1 and max 100: "50.5" is set, "150" is ignored, and "abc" or null
			// throws inside the try and is ignored.
			double d = Double.parseDouble(text);
			if ((d < getMinValue()) || (d > getMaxValue()))
				return;
			super.setText(text);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Gets the current assigned document used by this field.  See
	 * setDocument method
	 *
	 * @return Document  This returns the document that was set.
	 */
	protected Document createDefaultModel() {
		// JTextField's constructor asks for a model before nDoc is set; it gets a plain one.
		return nDoc != null ? nDoc : super.createDefaultModel();
	}

	/**
	 * This gets the maximum number that can be assigned to this document
	 */
	public double getMaxValue() {
		return nDoc.getMaxValue();
	}

	public double getMinValue() {
		return nDoc.getMinValue();
	}
    /**Lets controller know that it should not set the field to last valid value 
     * if the value is invalid.
     *
     */
    public void setBehavior(int behave){
    	behavior=behave;
    }

    /** 
     * Sets the maximum value
     *
     * @param max		The float maximum value.
     */
    public void setMaxValue(float max) {
    	nDoc.setMaxValue(max);
    }

    /** 
     * Sets the minimum value for the document.
     * @param min 		The float minimum value.
     */
    public void setMinValue(float min) {
    	nDoc.setMinValue(min);
    }

  	/**
	 * Is the value you are currently trying assign to be greater than allowed
	 * @return boolean  Returns true if you where trying to assign a higher number,
	 * false otherwise.
	 */
	public boolean isMaxValueReached() {
		return nDoc.isMaxValueReached();
	}

	/**
	  * Is the value you are currently trying assign to be lower than allowed
	  *
	  * @return boolean  Returns true if you where trying to assign a lower number,
	  * false otherwise.
	  */

	public boolean isMinValueReached() {
		return nDoc.isMinValueReached();
	}
	
	public  void focusGained(FocusEvent e){
		try{
		// Selects the whole text on focus gain; any exception is ignored.
		setSelectionStart(0);
		setSelectionEnd(this.getText().length());			
		}catch(Exception e1){}
	}
	
	/**
	 * Checks to see if current string value of the field is valid
	 */
	public boolean isInvalidValue() {
		// Blank or whitespace-only text is invalid before the document is asked.
		String text = super.getText();
		if (text == null || text.trim().length() == 0) {
			// can't handle empty ones
			return true;
		} else if (!nDoc.isValidValue()) {
			// not a valid value for the document
			return true;
		}
		return false;
	}

	/**
	 *  This method is called to make sure the text entered by user is ok.  It uses
	 * the isInvalid value method to check it.
	 */
	public void focusLost(FocusEvent e) {
		// The reset happens only when the value is invalid and behavior is 0, but listeners are
		// notified on every focus loss.
		if (isInvalidValue()&&behavior==0) {
			// reset the value to the last value that was valid
			nDoc.resetToValidValue();
		}
        for(int i=0;i<focusLostListeners.size();i++){
            focusLostListeners.elementAt(i).lostFocus();
        }
	}
    
    public void addFocusLostListener(FocusLostListener l){
        if(l!=null)
            focusLostListeners.addElement(l);
    }
    
    public static interface FocusLostListener{
        public void lostFocus();
    }
    
    public double getFloatValue(){
    	return nDoc.getFloatValue(); 
    }
    
    public void setMaxChars(int max){
    	nDoc.setMaxChars(max);
    }
    
    public void setAllowNonNumericValue(boolean b){
    	nDoc.setAllowNonNumericValue(b); 
    }
    
	public boolean isAllowNonNumericValue() {
		return nDoc.isAllowNonNumericValue();
	}
	
	public int getMaximumFractionDigits(){
		return nDoc.getMaximumFractionDigits();
	}
	
}
