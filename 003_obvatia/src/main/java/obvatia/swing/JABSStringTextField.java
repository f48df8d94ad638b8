/*
 * Provides a text field whose document filters every insert: it caps the length, turns newlines
 * into spaces, and optionally upper-cases text, masks digits as asterisks while collecting them in
 * secretValue, keeps only digits, or accepts only alphanumeric text. These options are checked in
 * a fixed order, and the first one that applies decides the insert. The constructor also records a
 * caller identifier taken from a hash of ABSUtil.getPrintStackTrace(0,7).
 */
package obvatia.swing;

import obvatia.util.ABSUtil;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class JABSStringTextField extends JABSTextField {

	private boolean uppercase = false;
	private boolean allowOnlyDigits = false;
	private boolean alfaNumeric = false;
	private boolean allowAsterix = false;
	private String secretValue = "";
	private String savedSecretValue = "";
	private String identifierCaller;

	public JABSStringTextField() {
		this("", 0);
	}

	public JABSStringTextField(int columns) {
		this("", columns);
	}

	public JABSStringTextField(String value, int columns) {
		super(columns);
		// The column count also sets the length limit; 0 means no limit.
		noOfChars = columns;
		setText(value);
		// The identifier is the decimal hashCode of the returned trace text.
		identifierCaller = ABSUtil.getPrintStackTrace(0,7).hashCode() + "";
	}

	public void setUppercase(boolean b) {
		uppercase = b;
	}

	public String getSecretValue() {
		return secretValue;
	}

	public void resetSecretValue() {
		secretValue = "";
	}

	public void setAllowAsterix(boolean allowAsterix) {
		this.allowAsterix = allowAsterix;
	}
	
	public boolean isAllowAsterix() {
		return allowAsterix;
	}

	public void setAllowOnlyDigits(boolean b) {
		allowOnlyDigits = b;
	}

	/**
	 * @param alfaNumeric
	 *            sets alfaNumeric bolean.
	 */
	public void setAlfaNumeric(boolean alfaNumeric) {
		this.alfaNumeric = alfaNumeric;
	}

	/**
	 * @return Returns the alfaNumeric
	 */
	public boolean isAlfaNumeric() {
		return alfaNumeric;
	}

	protected Document createDefaultModel() {
		return new StringDocument();
	}

	public class StringDocument extends MyDocument {

		public StringDocument() {
			super();
		}

		/** @return the whole text of the document */
		public String getCurrentText() {
			try {
				return getText(0, getLength());
			} catch (BadLocationException e) {
				return "";
			}
		}

		public void insertString(int offset, String str, AttributeSet a)
				throws BadLocationException {
			// A full field beeps and rejects the whole insert.
			if (getNoOfChars()>0 && getLength() >= getNoOfChars()) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			int i;
			String strval = str;
			if (strval != null) {
				// Example: "a\nb" is inserted as "a b".
				while (strval.indexOf("\n") >= 0) {
					i = strval.indexOf("\n");
					strval = strval.substring(0, i) + " "
							+ strval.substring(i + 1, strval.length());
				}
			}

			// Truncates to the remaining room. Example: a limit of 5, a current length of 3 and a
			// paste of "abcd" insert "ab".
			if (getNoOfChars()>0 && strval != null && getLength() + strval.length() > getNoOfChars()) {
				int reqLen = getNoOfChars() - getLength();
				strval = strval.substring(0, reqLen);
				Toolkit.getDefaultToolkit().beep();
			}

			// The not-null placeholder is inserted as-is, without case change or filtering.
			if (isNotNull() && strval.equals(getNotNullText())) {
				super.insertString(offset, strval, a);
				return;
			}
			
			if (uppercase && strval != null) {
				strval = ABSUtil.getUpperValueSpecialCasing(strval); 
			}

			// Input starting with '*' is inserted as-is. Otherwise each digit is appended to
			// secretValue and shown as one asterisk, and other characters are dropped. Example:
			// "12a" adds "12" to secretValue and inserts "**".
			if (allowAsterix && strval != null && !getNotNullText().equals(strval)) {
				if (strval.charAt(0)=='*') {
					super.insertString(offset, strval, a);
					return;
				}
				char[] source = strval.toCharArray();
				for (i = 0; i < strval.length(); i++) {
					if (Character.isDigit(source[i])) {
						secretValue += String.valueOf(source[i]);
						super.insertString(offset, "*", a);
					}
				}
				return;
			}
			
			// Keeps digits only, so "1a2" is inserted as "12".
			if (allowOnlyDigits && strval != null) {
				char[] source = strval.toCharArray();
				StringBuffer digitsOnly = new StringBuffer("");

				for (i = 0; i < strval.length(); i++) {
					if (Character.isDigit(source[i])) {
						digitsOnly.append(String.valueOf(source[i]));
					}
				}
				super.insertString(offset, digitsOnly.toString(), a);
				return;
			}

			// The whole string is dropped if ABSUtil.isAlfaNumeric rejects it; it is never partly
			// inserted.
			if (alfaNumeric && strval != null) {
				if (ABSUtil.isAlfaNumeric(strval)) {
					super.insertString(offset, strval, a);
				}
				return;
			}
			super.insertString(offset, strval, a);
		}

		/**
		 * With allowOnlyDigits set, a full field rejects keys, except Ctrl+V, which skips the
		 * length check; any key whose character is not a digit returns false. Without it, every
		 * key is valid.
		 */
		public boolean isKeyValid(KeyEvent key) {
			if (allowOnlyDigits) {
				if ((key.isControlDown()) && (key.getKeyCode() == KeyEvent.VK_V)) {
					//Paste event
				} else {
					if (getNoOfChars()>0 && getLength() >= getNoOfChars()) {
						return false;
					}
				}
				if (!Character.isDigit(key.getKeyChar())) {
					return false;
				}
			}
			return true;
		}
	}

	public void setSavedSecretValue(String savedSecretValue) {
		this.savedSecretValue = savedSecretValue;
	}
	
	public String getSavedSecretValue() {
		return savedSecretValue;
	}

	public String getIdentifierCaller() {
		return identifierCaller;
	}

}
