/*
 * Swing text field that holds one number in scientific notation. A DecimalFormat with ROOT symbols
 * and half-up rounding turns doubles into text in setValue, and getValue parses the typed text and
 * formats it again. The inner DecimalDocument checks each insertion and removal: it builds the
 * proposed text and beeps and refuses it if the text fails regexpScientific, the length limit or a
 * formatter parse. isKeyValid runs similar checks for each key press, and the focus listener
 * reformats the text when focus is lost, unless notFilled or fieldCleared is set.
 */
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
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Text field that accepts numbers in scientific notation and
 * formats them with {@link #FORMAT_PATTERN}.
 */  
public class JABSScientificNumberTextField extends JABSTextField implements KeyEventDispatcher {
    /**
     * One integer digit, eight fraction digits and at least two exponent digits, so 12345.678
     * formats as "1.23456780E04" and 0.000123 as "1.23000000E-04".
     */
    public static final String FORMAT_PATTERN = "0.00000000E00";
    public static final String EXAMPLE_NUMBER_FORMATTED = "9.99999999E-99";
    public static final int DEFAULT_NUMBER_OF_DIGITS = 14;
    public static final int DEFAULT_NUMBER_OF_DECIMALS = 8;
    /**
     * Matches a sign, one digit, a dot, eight decimals and a two-digit exponent, the shape
     * FORMAT_PATTERN gives for exponents from -99 to 99.
     */
    public static final String regexpScientificExact = "[-+]?[0-9]{1}\\.[0-9]{8}[eE][-+]?[0-9]{2}";
    /**
     * Every part is optional, so partial input such as "", "-", "1." or "1.5e-" still matches
     * while the user types.
     */
    public static final String regexpScientific = "[-+]?[0-9]?\\.?[0-9]*([eE]?[-+]*[0-9]*)?";
    private DecimalFormat formatter;
    /**
     * Used in the length budget, where the part before the separator may have at most noOfChars -
     * fractionDigits - 1 characters.
     */
    private int fractionDigits = 0;
    /**
     * Set by clearField and reset by setText; while it is set, focusLost leaves the text as it is.
     */
    protected boolean fieldCleared = false;
    private boolean positive = false;

    /** Creates a new instance of JABSScientificNumberTextField */
    public JABSScientificNumberTextField() {
        this(DEFAULT_NUMBER_OF_DIGITS);
    }

    public JABSScientificNumberTextField(int columns) {
        super(columns);
        noOfChars = columns;
        // ROOT symbols give '.' as the separator and "E" as the exponent, the same symbols
        // Double.parseDouble and regexpScientific expect.
        formatter = new DecimalFormat(FORMAT_PATTERN, DecimalFormatSymbols.getInstance(Locale.ROOT));
        formatter.setRoundingMode(RoundingMode.HALF_UP);

        addFocusListener(new MyFocusListener());
        setHorizontalAlignment(RIGHT);
    }

    public JABSScientificNumberTextField(double value, int columns) {
        this(columns);
        setValue(value);
    }

    /**
     * Double.parseDouble reads text such as "1.5E-3"; text it cannot parse becomes 0.
     */
    public JABSScientificNumberTextField(String scientificNumberValue, int columns) {
        this(columns);
        double value = 0;
        try {
            value = Double.parseDouble(scientificNumberValue);
        } catch (NumberFormatException e) {
            value = 0;
        }
        setValue(value);
    }

    public JABSScientificNumberTextField(double value, int columns, NumberFormat numberFormat) {
        this(value, columns);
        // The cast fails with ClassCastException if the given NumberFormat is not a DecimalFormat.
        // The value set by the chained constructor is formatted again below with this one.
        formatter = (DecimalFormat) numberFormat;
        formatter.setRoundingMode(RoundingMode.HALF_UP);
        // The integer digit limit equals the minimum, so the exponent is not grouped.
        formatter.setMaximumIntegerDigits(formatter.getMinimumIntegerDigits());
        setValue(value);
    }

    public static String formatNumberIntoScientificNotation(double nr) {
        // Uses the default locale's symbols, unlike the instance formatter, so the decimal
        // separator may not be '.'.
        DecimalFormat fmt = new DecimalFormat(FORMAT_PATTERN);
        fmt.setRoundingMode(RoundingMode.HALF_UP);
        return fmt.format(nr);
    }

    public void actionDestroy() {
        super.actionDestroy();
    }

    /**
     * Event dispatcher da vedemo da li je dogadjaj dogodjen na nasoj tekst komponenti
     *
     */
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Returning true tells the KeyboardFocusManager that the event is handled, so it is not
        // dispatched further.
        if (String.valueOf(e.getKeyChar()).equals(getNotNullText()) && e.getSource() == this) {
            return true;
        }
        return false;
    }

    protected Document createDefaultModel() {
        return new DecimalDocument();
    }

    /**
     * Example: "1.5e3" matches the pattern, parses to 1500.0 and comes back as "1.50000000E03".
     * Text that does not match or does not parse gives null.
     */
    public String getValue() {
        if (getText() == null) {
            return null;
        }
        String ret = null;
        // Double.parseDouble always reads "." and "E", the same symbols the default formatter uses.
        if (getText().matches(regexpScientific)) {
            try {
                ret = formatter.format(Double.parseDouble(getText()));
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            return null;
        }
        return ret;
    }

    public double getDoubleValue() {
        try {
            // The formatted value uses '.' and "E", which Double.parseDouble reads. A null value
            // parses the fallback string, so the result is 0.0.
            return Double.parseDouble(getValue() != null ? getValue() : "0.0d");
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setValue(double value) {
        // The colour is reset only when the field does not have focus.
        if (!hasFocus()) {
            setForeground(Color.black);
        }
        setText(formatter.format(value));
    }

    public void useFixedFractionDigits(boolean fixed) {
        // Only raises the minimum fraction digits. Passing false, or having fractionDigits at 0,
        // changes nothing.
        if (fixed && fractionDigits > 0) {
            formatter.setMinimumFractionDigits(fractionDigits);
        }
    }

    public int getFractionDigits() {
        return fractionDigits;
    }

    public void setNoOfChars(int maxLength) {
        super.setNoOfChars(maxLength);
        // Keeps the formatter's integer digit limit at its minimum, so the exponent is not grouped.
        formatter.setMaximumIntegerDigits(formatter.getMinimumIntegerDigits());
    }

    public void setPositive(boolean b) {
        positive = b;
    }

    public boolean isPositive() {
        return positive;
    }

    protected class DecimalDocument extends MyDocument {

        protected DecimalDocument() {
            super();
        }

        /**
         * The steps run in order: normalise the separator, add a leading zero, check the length,
         * apply the getNotNullText shortcut, then apply the pattern and parse checks on the text
         * as it would be after the insert.
         */
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            if (str == null) {
                return;
            }

            //zamenim tacku decimalnim simbolom
            if(str.equals(".")) str = String.valueOf(formatter.getDecimalFormatSymbols().getDecimalSeparator());

            //A separator typed into an empty field gets a leading zero
            if(str.equals(String.valueOf(formatter.getDecimalFormatSymbols().getDecimalSeparator())))
                if(getLength()== 0){ str = "0"+str; }
            
            // Only the current length is compared, so once the field is full every insertion is
            // refused.
            if (getNoOfChars() > 0 && getLength() >= getNoOfChars()) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            // Text equal to getNotNullText is inserted without any validation.
            if (str.equals(getNotNullText())) {
                super.insertString(offs, str, a);
                return;
            }

            if (getLength() == 0 && str == "") {
                return;
            }


            // Example: text "1.5" with offs 3 and str "e" gives the proposed result "1.5e".
            String currentText = getText(0, getLength());
            String beforeOffset = currentText.substring(0, offs);
            String afterOffset = currentText.substring(offs, currentText.length());
            String proposedResult = beforeOffset + str + afterOffset;
            String separator = String.valueOf(formatter.getDecimalFormatSymbols().getDecimalSeparator());

            //Pri ubacivanju minusa ispred decimalnog separatora, dodaje nulu
            if(proposedResult.equals("-"+separator)) {
                str = "0"+str;
                // Rebuilt so the checks below see "-0." and not "-.".
                proposedResult = beforeOffset + str + afterOffset;
            }

            String rez = "";
            try {
                // Input that breaks the loose pattern, such as a letter other than e or E, is
                // refused here.
                if(!proposedResult.matches(regexpScientific)) {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }else{
                rez = proposedResult;
                }

            } catch (IndexOutOfBoundsException e) {
                if (rez.length() > getNoOfChars() - fractionDigits - 1) {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
            }


            try {
                // A lone "-" is a valid start but cannot be parsed, so it skips the parse.
                // parseObject needs only a parsable prefix: "1.5e" passes because "1.5" parses.
                if (!proposedResult.equals("-")) {
                    formatter.parseObject(proposedResult).toString();
                }

                char[] source = str.toCharArray();
                char[] result = new char[source.length];

                super.insertString(offs, str, a);
                notFilled = false;
                source = null;
                result = null;
            } catch (ParseException pe) {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        public boolean isKeyValid(KeyEvent e) {
            // A key is judged only for Ctrl+V or while the field is under its length limit; any
            // other key is refused.
            if ((e.isControlDown() && e.getKeyCode() == KeyEvent.VK_V) ||
                    (getNoOfChars() <= 0 || getLength() < getNoOfChars())) {

                //Only digits, minus sign and the decimal separator are accepted
                if (!Character.isDigit(e.getKeyChar()) && e.getKeyChar() != '-' && e.getKeyChar() != formatter.getDecimalFormatSymbols().getDecimalSeparator() && Character.toUpperCase(e.getKeyChar()) != 'E') {
                    return false;
                }

                // The caret position stands in for the insert offset, because the key has not been
                // inserted yet.
                int offs = JABSScientificNumberTextField.this.getCaretPosition();
                String str = String.valueOf(e.getKeyChar());
                String currentText;
                try {
                    currentText = getText(0, getLength());
                } catch(Exception ex){
                    currentText = "";
                    ExceptionHandler.handle(ex);
                }
                String beforeOffset = currentText.substring(0, offs);
                String afterOffset = currentText.substring(offs, currentText.length());
                String proposedResult = beforeOffset + str + afterOffset;               
                String separator = String.valueOf(formatter.getDecimalFormatSymbols().getDecimalSeparator());
                try {
                    //Check how many digits are before and after the separator
                    if (proposedResult.substring(0, proposedResult.indexOf(separator)).length() > getNoOfChars() - fractionDigits -1) {
                        return false;
                    }
                    // The decimals before any exponent are limited by the formatter's fraction digits.
                    if (proposedResult.substring(proposedResult.indexOf(separator)+1, proposedResult.length()).split("[eE]")[0].length() > formatter.getMaximumFractionDigits()) {
                        return false;
                    }
                } catch (IndexOutOfBoundsException ex) {
                    if (proposedResult.length() > getNoOfChars() - fractionDigits - 1) {
                        return false;
                    }
                }

                try {
                    if (!proposedResult.equals("-")) {
                        formatter.parseObject(proposedResult).toString();
                    }
                } catch (ParseException pe) {
                    return false;
                }
            } else {
                return false;
            }
            return true;
        }

        /**
         * Empty text and a lone "-" may remain. Other results must parse, so deleting "1.5" from
         * "1.5E-3" leaves "E-3", which beeps.
         */
        public void remove(int offs, int len) throws BadLocationException {
            String currentText = getText(0, getLength());
            String beforeOffset = currentText.substring(0, offs);
            String afterOffset = currentText.substring(len + offs, currentText.length());
            String proposedResult = beforeOffset + afterOffset;


            try {
                if (proposedResult.length() != 0 && !proposedResult.equals("-")) {
                    formatter.parseObject(proposedResult);
                }
                super.remove(offs, len);
            } catch (ParseException pe) {
                Toolkit.getDefaultToolkit().beep();
            }
        }
       
        protected void postRemoveUpdate(AbstractDocument.DefaultDocumentEvent chng) {
        // A deletion starting at offset 0 in a not-null field sets notFilled, and focusLost then
        // leaves the text unformatted.
        if (isNotNull() && chng.getOffset() == 0) {
            notFilled = true;
        }
        super.postRemoveUpdate(chng);
        }

    }
    
    public void clearField() {
        super.clearField();
        // Set after the clear, so that focusLost does not refill the emptied field.
        fieldCleared = true;
    }
    
    public void setText(String s) {
        // Any text set, including the formatted text from setValue and focusLost, clears the flag
        // again.
        super.setText(s);        
        fieldCleared = false;
    }

    class MyFocusListener extends FocusAdapter {

        public void focusLost(FocusEvent e) {
            // Example: typed "2e5" becomes "2.00000000E05" when focus leaves.
            if (!notFilled)
            {
                if(!fieldCleared)
                    setText(getValue());
            }
        }
    }
}
