package obvatia.swing.table;

import obvatia.swing.ABSDefaultCellEditor;
import obvatia.swing.JABSStringTextField;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Cell editor for a whole number or "*" (standing for "any"): only digits, or a single star, can
 * be typed. The value is the text.
 */
public class NumberOrStarCellEditor extends ABSDefaultCellEditor {

	private NumberOrStarCellEditor(JABSStringTextField field) {
		super(field);
	}

	/**
	 * @param noOfChars the most digits
	 */
	public static NumberOrStarCellEditor createStringCellEditor(int noOfChars) {
		JABSStringTextField field = new JABSStringTextField(noOfChars);
		field.setUsedInCustomControl(true);
		((AbstractDocument) field.getDocument()).setDocumentFilter(new DocumentFilter() {
			public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
					throws BadLocationException {
				replace(fb, offset, 0, text, attr);
			}

			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
					throws BadLocationException {
				String current = fb.getDocument().getText(0, fb.getDocument().getLength());
				String result = current.substring(0, offset) + (text == null ? "" : text)
						+ current.substring(offset + length);
				if (result.equals("*") || (result.matches("\\d*") && result.length() <= noOfChars)) {
					super.replace(fb, offset, length, text, attrs);
				}
			}
		});
		return new NumberOrStarCellEditor(field);
	}
}
