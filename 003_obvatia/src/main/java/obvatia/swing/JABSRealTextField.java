package obvatia.swing;

import obvatia.util.ExceptionHandler;

import java.awt.Color;
import java.awt.KeyEventDispatcher;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Class JABSRealTextField defines a field that accepts real numbers input consisting of digits and optionally a decimal 
 * separator.<br>
 * Usage: JABSRealTextField field1 = new JABSRealTextField(8,2);
 */
public class JABSRealTextField extends JABSTextField implements KeyEventDispatcher{
	/**
	 * Number formatter.
	 */
	protected DecimalFormat format;
	/**
	 * Fraction digits.
	 */
	protected int fractionDigits = 0;
	/**
	 * Whether the field has been cleared.
	 */
	protected boolean fieldCleared = false;
	/**
	 * input positive value only.
	 */
	private boolean positive = false;
	
	/**
	 * Maximum value.
	 */
	private Double maxValue;
	/**
	 * Minimal value.
	 */
	private Double minValue;
	/**
	 * Constructor for this field.<br>
	 * Number of characters in this field is 6, with 2 fraction digits.<br>
	 * Calls JABSRealTextField(6, 2)
	 */	
	public JABSRealTextField() {
		this(6, 2);
	}
	/**
	 * Constructor for this field.
	 * @param pColumns number of characters accepted in this field.
	 */
	public JABSRealTextField(int pColumns) {
		super(pColumns);
		this.noOfChars = pColumns;
		NumberFormat f = NumberFormat.getNumberInstance(Locale.getDefault());
		format = (DecimalFormat) f;
		format.setRoundingMode(RoundingMode.HALF_UP);
		// The maximum integer digits follow the column count, so wider integers lose their high
		// digits when formatted.
		format.setMaximumIntegerDigits(pColumns);
		addFocusListener(new MyFocusListener());
		this.setHorizontalAlignment(JABSRealTextField.RIGHT);
	}
	
	/**
	 * Constructor for this field.
	 * @param value the value to show.
	 * @param columns the number of characters.
	 */
	public JABSRealTextField(double value, int columns) {
		this(columns);
		maxValue = null;
		minValue = null;
		setValue(value);
	}	
	/**
	 * Constructor for this field.
	 * @param value the value to be set.
	 * @param columns the number of characters.
	 * @param decimals number of decimals.
	 */
	public JABSRealTextField(double value, int columns, int decimals) {
		this(value, columns);
		setFractionDigits(decimals);
	}
	/**
	 * Constructor for this field.
	 * @param columns the number of characters.
	 * @param decimals number of decimals.
	 */
	public JABSRealTextField(int columns, int decimals) {
		this(columns);
		setFractionDigits(decimals);		
	}
	/**
	 * Constructor for this field.
	 * @param value the value to be set.
	 * @param columns the number of characters.
	 * @param f the NumberFormat to set.
	 */
	public JABSRealTextField(double value, int columns, NumberFormat f) {
		this(value, columns);
		format = (DecimalFormat) f;
		format.setRoundingMode(RoundingMode.HALF_UP);
		format.setMaximumIntegerDigits(columns);
	}

	public void actionDestroy(){
		super.actionDestroy();
	}
	
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Only the not-null placeholder key aimed at this field is consumed; every other key
		// passes on.
		if( String.valueOf(e.getKeyChar()).equals(getNotNullText()) && e.getSource() == this){
			return true;
		}else 
			return false;
	}
	
	/**
	 * Creates a default <code>DecimalDocument</code>.
	 * @return the model instance
	 */
	protected Document createDefaultModel() {
		return new DecimalDocument();
	}
	/**
	 * Returns the value.
	 * @return double value from the field.
	 */
	public double getValue() {
		double retVal = 0.0;
		try {
			// Unparseable or empty text yields 0.0 instead of an error.
			retVal = format.parse(getText()).doubleValue();
		} catch (ParseException e) {
		}
		return retVal;
	}
	/**
	 * Returns the value in long format.
	 * @return long value.
	 */
	public long getLongValue() {
		long retVal = 0;
		try {
			retVal = format.parse(getText()).longValue();
		} catch (ParseException e) {
		}
		return retVal;
	}
	/**
	 * Sets the value for this field.
	 * @param value to set.
	 */
	public void setValue(double value) {
		if (!hasFocus())
			this.setForeground(Color.black);
		this.setText(format.format(value));
	}
	/**
	 * Sets fraction digits.
	 * @param n number of fraction digits.
	 */
	public void setFractionDigits(int n) {
		fractionDigits = n;
		StringBuffer pattern=new StringBuffer("###.");
		for( int i=0; i< n; i++) pattern.append("#");
		// With zero fraction digits the pattern has no separator, so values are shown as integers.
		if (n == 0) pattern = new StringBuffer("###");
		format.applyPattern(pattern.toString());
		format.setMaximumFractionDigits(n);
		format.setMinimumFractionDigits(n);
		// The current value is reformatted immediately so the shown text matches the new number of
		// decimals.
		this.setText(format.format(getValue()));
	}
	/**
	 * Sets whether the number of fraction digits is always shown.
	 * @param b boolean value to indicate if it is used or not.
	 */
	public void useFixedFractionDigits(boolean b) {
		if (b) {
			if (fractionDigits > 0)
				format.setMinimumFractionDigits(fractionDigits);
		}
	}
	/**
	 * Returns the fraction digits.
	 * @return fraction digits.
	 */
	public int getFractionDigits() {
		return fractionDigits;
	}
	/**
	 * Sets the maximum number of characters.
	 * @param maxLength number of characters.
	 */
	public void setNoOfChars(int maxLength) {
		super.setNoOfChars(maxLength);
		format.setMaximumIntegerDigits(maxLength);
		
	}
	/**
	 * Sets whether only positive values are accepted.
	 * @param b true to reject negative values.
	 */
	public void setPositive(boolean b) {
		positive = b;
	}
	/**
	 * Returns is it positive.
	 * @return positive field.
	 */
	public boolean isPositive() {
		return positive;
	}
	/**
	 * Sets the maximum value for this field.
	 * @param aValue double value to set.
	 */
	public void setMaxValue(double aValue) {
		maxValue = new Double(aValue);
	}
	/**
	 * Sets the minimum value for this field.
	 * @param minValue Double value to set.
	 */
	public void setMinValue(double minValue) {
		setMinValue(Double.valueOf(minValue));
	}

	public void setMinValue(Double minValue) {
		this.minValue = minValue;
	}
	
	protected class DecimalDocument extends MyDocument {
		protected DecimalDocument() {
			super();
		}
		
		public void insertString(int offs, String str, AttributeSet attributes)
			throws BadLocationException {
				if (maxValue != null){
					String currentText = getText(0, getLength());
					String beforeOffset = currentText.substring(0, offs);
					String afterOffset = currentText.substring(offs, currentText.length());
					String proposedResult = beforeOffset + str + afterOffset;
					Float proposedValue = null;
					try{
						proposedValue = format.parse(proposedResult).floatValue();
					}catch(Exception ex){
						// Text that cannot be parsed, such as a lone "-", counts as 0 for the
						// max/min checks.
						proposedValue = 0f;
					}
					if (proposedValue > maxValue.floatValue()){
						Toolkit.getDefaultToolkit().beep();
						return;
					}
				}
				if (minValue != null){
					String currentText = getText(0, getLength());
					String beforeOffset = currentText.substring(0, offs);
					String afterOffset = currentText.substring(offs, currentText.length());
					String proposedResult = beforeOffset + str + afterOffset;
					Float proposedValue = null;
					try{
						proposedValue = format.parse(proposedResult).floatValue();
					}catch(Exception ex){
						proposedValue = 0f;
					}
					// A value below the minimum is only rejected when it is more than 1 below it
					// and the text is already as long as the formatted minimum, so partial input
					// such as "1" while typing towards a minimum of 1.5 or 10 is still accepted.
					if (proposedValue < minValue.floatValue() && (minValue.floatValue() - proposedValue) > 1
							&& proposedResult.length() >= format.format(minValue).length()){
						Toolkit.getDefaultToolkit().beep();
						return;
					}
				}
				if(str == null) return;					// Nothing to insert
				// With zero fraction digits, both "." and the locale separator are rejected
				// outright.
				if (fractionDigits == 0 && (str.equals(".") || str.equals(String.valueOf(format.getDecimalFormatSymbols().getDecimalSeparator()))) ){
					return;									// No DecimalSeparators when fractionDigits = 0
				}
				// A typed "." is mapped to the locale decimal separator so the dot key works in
				// locales that use a comma.
				if (str.equals(".")){
					str = String.valueOf(format.getDecimalFormatSymbols().getDecimalSeparator());
				}
				if (str.equals(String.valueOf(format.getDecimalFormatSymbols().getDecimalSeparator()))
						&& getLength() == 0){
					// DecimalSeparators inserted on the first position are preceded with a zero
					str = "0" + str;
				}
				
				if (maxValue != null || minValue != null){
					String currentText = getText(0, getLength());
					String beforeOffset = currentText.substring(0, offs);
					String afterOffset = currentText.substring(offs, currentText.length());
					String proposedResult = beforeOffset + str + afterOffset;
					double proposedValue = 0D;
					boolean isDouble = true;
					try{
						proposedValue = format.parse(proposedResult).doubleValue();
					}catch(Exception ex){
						isDouble = false;
					}
					if (maxValue != null && proposedValue > maxValue){
						Toolkit.getDefaultToolkit().beep();
						return;
					}
					// A value below the minimum is replaced by the minimum itself once the typed
					// text is at least as long as the formatted minimum; shorter text is let
					// through so typing can continue.
					if (minValue != null && proposedValue < minValue && isDouble
							&& proposedResult.length() >= format.format(minValue).toString().length()){
						// The recursive insert runs the formatted minimum through all the checks
						// again.
						remove(0, getLength());
						insertString(0, format.format(minValue), attributes);
						return;
					}
				}
				
				if (getNoOfChars() > 0 && getLength() >= getNoOfChars()) {
					Toolkit.getDefaultToolkit().beep();
					return ;
				}
				if(str.equals(getNotNullText())){
					super.insertString(offs, str, attributes);
					return;
				}
				// Comparison is by reference, so only the interned empty literal matches here.
				if (getLength() == 0 && str == "") {
					return;
				}
				String currentText = getText(0, getLength());
				String beforeOffset = currentText.substring(0, offs);
				String afterOffset = currentText.substring(offs, currentText.length());
				String proposedResult = beforeOffset + str + afterOffset;
				String separator = String.valueOf(format.getDecimalFormatSymbols().getDecimalSeparator());
				// "-" followed by the separator becomes "-0" plus the separator, so the text stays
				// parseable.
				if (proposedResult.equals("-"+separator)) {
					str = "0" + str;
					proposedResult = beforeOffset + str + afterOffset;
				}
				StringBuffer rez = new StringBuffer("");
				// Check the integer and fraction lengths of the proposed text
				try {
					for(int i=0; i<proposedResult.length(); i++){
						if (Character.isDigit(proposedResult.charAt(i))
							|| proposedResult.charAt(i) == format.getDecimalFormatSymbols().getDecimalSeparator() 
							||(proposedResult.charAt(i) == '-' && !positive)) {
							rez.append(String.valueOf(proposedResult.charAt(i)));
						}
					}//For
					// The integer part may hold at most noOfChars - fractionDigits - 1 characters,
					// reserving room for the separator; with 8 columns and 2 decimals that is 5
					// integer characters.
					if (rez.substring(0, rez.indexOf(separator)).length() > getNoOfChars() - fractionDigits -1){
						Toolkit.getDefaultToolkit().beep();
						return;
					}
					if (proposedResult.substring(proposedResult.indexOf(separator)+1, proposedResult.length()).length() > fractionDigits){
						Toolkit.getDefaultToolkit().beep();
						return;
					}
				}catch(IndexOutOfBoundsException e){
					// Without a separator, indexOf returns -1 and substring throws, so the whole
					// filtered text is treated as the integer part under the same limit.
					if (rez.toString().length() > getNoOfChars() - fractionDigits -1){
						Toolkit.getDefaultToolkit().beep();
						return;
					}
				}//Catch
				
				// Now we can insert the string if it is a number
				try {
					if(!proposedResult.equals("-")){
						// Parsing only validates the proposed text; "-" alone is skipped so a
						// negative number can be started.
						format.parseObject(proposedResult).toString();
					}
					char[] source=str.toCharArray();
					char[] result=new char[source.length];
					int j=0;
					// Characters other than digits, allowed minus signs and the separator are
					// dropped with a beep, and only the kept prefix of the result array is
					// inserted.
					for(int i=0;i<result.length;i++) {
						if (Character.isDigit(source[i]) 
							|| (source[i] == '-' && !positive)
							|| source[i] == format.getDecimalFormatSymbols().getDecimalSeparator() 
							) {
							result[j++]=source[i];
						} else {
							Toolkit.getDefaultToolkit().beep();
						}
					}
					super.insertString(offs, new String(result, 0, j), attributes);
					notFilled = false;			// Field is modified --> not empty
					source = null;
					result = null;
				} catch (ParseException e) {
					Toolkit.getDefaultToolkit().beep();
				}
			}
		
		public boolean isKeyValid(KeyEvent e) {
			// Ctrl+V skips the length check so a paste can still reach insertString, which
			// enforces the limits.
			if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_V) {
			} else {
				if (getNoOfChars() > 0 && getLength() >= getNoOfChars()) {
					return false;
				}
			}
			if (!Character.isDigit(e.getKeyChar()) && (e.getKeyChar() != '-') && ((fractionDigits <= 0) || (e.getKeyChar() != format.getDecimalFormatSymbols().getDecimalSeparator())) ) {
				// Denied character
				return false;
			} else {
				//Synchronising checking as done in method insertString of class DecimalDocument
				int offs = getCaretPosition();
				String str = String.valueOf(e.getKeyChar());
				String currentText = "";
				try {
					currentText = getText(0, getLength());
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
				String beforeOffset = currentText.substring(0, offs);
				String afterOffset = currentText.substring(offs, currentText.length());
				String proposedResult = beforeOffset + str + afterOffset;
				String separator = String.valueOf(format.getDecimalFormatSymbols().getDecimalSeparator());
				try{
					if (proposedResult.substring(0, proposedResult.indexOf(separator)).length() > getNoOfChars() - fractionDigits -1){
						return false;
					}
					if (proposedResult.substring(proposedResult.indexOf(separator)+1, proposedResult.length()).length() > fractionDigits){
						return false;
					}
				}catch(IndexOutOfBoundsException ex){
					// Without a separator, the whole text must fit the integer limit, mirroring
					// insertString.
					if (proposedResult.length() > getNoOfChars() - fractionDigits -1){
						return false;
					}
				}
				// Now we can insert the string if it is a number
				try {
					if(!proposedResult.equals("-")){
						format.parseObject(proposedResult).toString();
					}
					return true;
				} catch (ParseException ex) {
					return false;
				}
			}
		}
		
		public void remove(int offs, int len) throws BadLocationException {
			String currentValue = this.getText(0, this.getLength());
			String beforeOffset = currentValue.substring(0, offs);
			String afterOffset = currentValue.substring(len + offs, currentValue.length());
			String proposedValue = beforeOffset + afterOffset;
			try {
				// Empty text and a lone "-" are allowed during deletion; any other result must
				// still parse or the removal is refused with a beep.
				if(proposedValue.length() !=0 && !proposedValue.equals("-"))
					format.parseObject(proposedValue);
				super.remove(offs, len);
			} catch (ParseException e) {
				Toolkit.getDefaultToolkit().beep();
			}
		}
		
		protected void postRemoveUpdate(AbstractDocument.DefaultDocumentEvent chng) {
			// Deleting from the start of a not-null field marks it as not filled again.
			if(isNotNull() && chng.getOffset() == 0){
				notFilled = true;
			}				
			super.postRemoveUpdate(chng);
		}
	}
	
	public class MyFocusListener extends FocusAdapter{
		public void focusLost(FocusEvent e) {
			// On focus loss, filled text is reformatted to the fixed number of decimals unless the
			// field was just cleared.
			if (!notFilled && getFractionDigits() > 0 && !fieldCleared) {
				JABSRealTextField.this.setText(format.format(getValue()));
			}
		}
	}
	/**
	 * Sets this field empty.
	 */
	public void clearField() {
		super.clearField();
		fieldCleared = true;
	}
	/**
	 * Sets text for this field, formatting it as a number when possible.
	 * @param s text to set.
	 */
	public void setText(String s) {
		if (s != null && !s.isEmpty()) {
			try {
				// Plain numbers are parsed with Double first and then shown in the field format;
				// locale-formatted text falls back to the formatter, and anything unparseable is
				// kept as given.
				super.setText(format.format(Double.parseDouble(s)));
			} catch (NumberFormatException nfe) {
				try {
					super.setText(format.format(format.parse(s)));
				} catch (ParseException pe) {
					super.setText(s);
				}
			}
			// Setting non-empty text reverses a previous clearField, so reformatting on focus loss
			// resumes.
			fieldCleared = false;
		} else {
			super.setText(s);
		}
	}
			
}
