/*
 * Upper-cases text on both paths into the document, insert and replace, so typed and pasted text
 * end up the same.
 */
package obvatia.swing;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Document filter that turns all typed and pasted text into upper case.
 */
public class UpperCaseDocumentFilter extends DocumentFilter {

	public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
		// Null passes through unchanged; upper-casing uses the default locale.
		super.insertString(fb, offset, text == null ? null : text.toUpperCase(), attr);
	}

	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
			throws BadLocationException {
		// Null text makes this a plain deletion of length characters.
		super.replace(fb, offset, length, text == null ? null : text.toUpperCase(), attrs);
	}
}
