package obvatia.swing;

import java.awt.event.KeyEvent;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Field for the mask of a phone or fax number, e.g. "(###) ### ####": '#' stands for a digit,
 * every other character must be typed as it is. Letters and digits are not taken.
 */
public class JABSPFDTextField extends JABSTextField {

	public JABSPFDTextField() {
		super();
	}

	@Override
	protected Document createDefaultModel() {
		return new MaskDocument();
	}

	/** @return whether the character may stand in a mask */
	protected boolean isMaskChar(char c) {
		return c == '#' || (!Character.isLetterOrDigit(c) && !Character.isISOControl(c));
	}

	/** Takes only mask characters, within the number of characters when one is set. */
	protected class MaskDocument extends MyDocument {

		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			if (str == null) {
				return;
			}
			if (!(isNotNull() && str.equals(getNotNullText()))) {
				for (int i = 0; i < str.length(); i++) {
					if (!isMaskChar(str.charAt(i))) {
						return;
					}
				}
				if (getNoOfChars() > 0 && getLength() + str.length() > getNoOfChars()) {
					return;
				}
			}
			super.insertString(offs, str, a);
		}

		public boolean isKeyValid(KeyEvent e) {
			return isMaskChar(e.getKeyChar()) && (getNoOfChars() <= 0 || getLength() < getNoOfChars());
		}
	}
}
