package obvatia.swing;

import java.awt.event.KeyEvent;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Field for an IP address: takes only digits and dots, at most the number of characters set.
 * {@link #postRemoveOrInsert()} is called after each change of the text.
 */
public class JABSIPField extends JABSNumberTextField {

	public JABSIPField() {
		super();
		setHorizontalAlignment(LEFT);
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				postRemoveOrInsert();
			}

			public void removeUpdate(DocumentEvent e) {
				postRemoveOrInsert();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	@Override
	protected Document createDefaultModel() {
		return new IPDocument();
	}

	/** hook: the text was changed */
	public void postRemoveOrInsert() {
	}

	private static boolean isIPChar(char c) {
		return Character.isDigit(c) || c == '.';
	}

	/** Takes only text of digits and dots within the number of characters. */
	protected class IPDocument extends MyDocument {

		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			if (str == null) {
				return;
			}
			if (!(isNotNull() && str.equals(getNotNullText()))) {
				for (int i = 0; i < str.length(); i++) {
					if (!isIPChar(str.charAt(i))) {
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
			return isIPChar(e.getKeyChar()) && (getNoOfChars() <= 0 || getLength() < getNoOfChars());
		}
	}
}
