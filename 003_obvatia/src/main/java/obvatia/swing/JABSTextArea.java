/*
 * Text area for the forms whose document refuses any insertion that would break a limit on total
 * characters, lines or characters per line (0 means no limit), beeping instead. The limits are
 * read at each insertion, so changing them affects only later edits. A typed key that the document
 * would accept fires a "text" property change. Marking the field mandatory with a not-null colour
 * swaps its border for a line border in that colour until the flag is cleared.
 */
package obvatia.swing;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Text area of the ObvaTia forms. It limits the number of characters, of lines and of characters
 * per line (each 0 for no limit) and fires a "text" property change on typing.
 */
public class JABSTextArea extends JTextArea implements ABSDataEntryField {

	protected int noOfChars = 0;
	protected int maxLines = 0;
	protected int maxCharsPerLine = 0;
	private boolean isNotNull = false;
	private Color notNullColor;
	private String notNullText = "";
	/**
	 * savedBorder holds the border from before the first replacement; borderReplaced stops a
	 * second setNotNull(true) from saving the coloured border over it.
	 */
	private javax.swing.border.Border savedBorder;
	private boolean borderReplaced = false;
	protected String fieldName;
	protected String helpText;

	public JABSTextArea() {
		this(0, 0);
	}

	public JABSTextArea(int rows, int columns) {
		super(rows, columns);
		setLineWrap(true);
		addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				if (isKeyValid(e)) {
					// With null as the old value, the change is always fired.
					firePropertyChange("text", null, "something");
				}
			}
		});
	}

	protected Document createDefaultModel() {
		return new TextAreaDocument();
	}

	/**
	 * Refuses insertions that would pass one of the limits.
	 */
	protected class TextAreaDocument extends MyDocument {
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			if (str == null) {
				return;
			}
			// Builds the text as it would be after the insertion (e.g. "ab" with "X" at 1 gives
			// "aXb"), so a paste is checked whole and a refused one inserts nothing.
			String proposed = getText(0, getLength());
			proposed = proposed.substring(0, offs) + str + proposed.substring(offs);
			if (!fits(proposed)) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			super.insertString(offs, str, a);
		}

		public boolean isKeyValid(KeyEvent e) {
			// With noOfChars 10 and 10 characters present, a letter is refused but backspace, an
			// ISO control character, still counts as valid.
			return noOfChars <= 0 || getLength() < noOfChars || Character.isISOControl(e.getKeyChar());
		}
	}

	private boolean fits(String text) {
		if (noOfChars > 0 && text.length() > noOfChars) {
			return false;
		}
		// A limit of -1 keeps trailing empty strings, so "a\n" is two lines; with maxLines 2 a
		// further newline is refused.
		String[] lines = text.split("\n", -1);
		if (maxLines > 0 && lines.length > maxLines) {
			return false;
		}
		if (maxCharsPerLine > 0) {
			for (String line : lines) {
				if (line.length() > maxCharsPerLine) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean isKeyValid(KeyEvent e) {
		// Control-key combinations and key events without a character fire no change.
		if (e.isControlDown() || e.getKeyChar() == KeyEvent.CHAR_UNDEFINED) {
			return false;
		}
		// The document must be a MyDocument, as createDefaultModel makes it.
		return ((MyDocument) getDocument()).isKeyValid(e);
	}

	public void setNoOfChars(int noOfChars) {
		this.noOfChars = noOfChars;
	}

	public int getNoOfChars() {
		return noOfChars;
	}

	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

	public void setMaxCharsPerLine(int maxCharsPerLine) {
		this.maxCharsPerLine = maxCharsPerLine;
	}

	/**
	 * @return the number of lines of the text
	 */
	public int getNoOfLines() {
		// Splits as fits does, so empty text counts as one line.
		return getText().split("\n", -1).length;
	}

	/**
	 * @return the length of the longest line of the text
	 */
	public int getMaxLineLength() {
		int max = 0;
		for (String line : getText().split("\n", -1)) {
			max = Math.max(max, line.length());
		}
		return max;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setNotNullColor(Color notNullColor) {
		this.notNullColor = notNullColor;
	}

	public Color getNotNullColor() {
		return notNullColor;
	}

	public void setNotNullText(String notNullText) {
		this.notNullText = notNullText;
	}

	public String getNotNullText() {
		return notNullText;
	}

	public void setNotNull(boolean notNull) {
		isNotNull = notNull;
		// Without a not-null colour, turning the flag on leaves the border alone.
		if (notNullColor != null && notNull) {
			if (!borderReplaced) {
				savedBorder = getBorder();
				borderReplaced = true;
			}
			setBorder(javax.swing.BorderFactory.createLineBorder(notNullColor));
		} else if (!notNull && borderReplaced) {
			setBorder(savedBorder);
			borderReplaced = false;
		}
	}

	public boolean isNotNull() {
		return isNotNull;
	}

	public boolean isFilled() {
		// Text of only whitespace counts as not filled.
		return !getText().trim().equals("");
	}

	public void setABSToolTipText(String toolTip) {
		helpText = toolTip;
	}

	public String getABSToolTipText() {
		return helpText;
	}

	public void clearField() {
		setText("");
	}

	public void actionDestroy() {
	}
}
