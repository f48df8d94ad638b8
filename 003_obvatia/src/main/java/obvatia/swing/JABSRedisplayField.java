package obvatia.swing;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Read-only field that shows a value of the form, often a code with its description.
 */
public class JABSRedisplayField extends JTextField {

	/** number of spaces between code and description, 0 for the plain " - " */
	private int splitSeparatorWidth = 0;
	private final Color defaultBackground;

	public JABSRedisplayField() {
		super();
		setEditable(false);
		setFocusable(false);
		setDisabledTextColor(UIManager.getColor("TextField.foreground"));
		defaultBackground = getBackground();
	}

	/**
	 * Shows code and description, e.g. "12 - Blue".
	 */
	public void setText(String code, String description) {
		if (description == null || description.equals("")) {
			setText(code);
			return;
		}
		if (code == null || code.equals("")) {
			setText(description);
			return;
		}
		String separator = " - ";
		if (splitSeparatorWidth > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = code.length(); i < splitSeparatorWidth; i++) {
				sb.append(' ');
			}
			separator = sb.append(' ').toString();
		}
		setText(code + separator + description);
	}

	public void setText(String text) {
		super.setText(text);
		setCaretPosition(0);
	}

	/**
	 * Sets the text without moving the caret or changing anything else.
	 */
	public void setTextOnly(String text) {
		super.setText(text);
	}

	/**
	 * @param width the width the code is padded to before its description
	 */
	public void setSplitSeparatorWidth(int width) {
		splitSeparatorWidth = width;
	}

	/**
	 * Sets the background even when the field is disabled.
	 */
	public void setBackgroundNoRestrictions(Color color) {
		super.setBackground(color);
	}

	/**
	 * Shows an inactive value in the inactive colour.
	 */
	public void setDisplayInactiveHighlighted(boolean inactive) {
		super.setBackground(inactive ? ABSSettings.COLOR_INACTIVE : defaultBackground);
	}

	public void clearField() {
		setText("");
	}
}
