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

	/** Shows a number and a description. */
	public void setText(long code, String description) {
		setText(String.valueOf(code), description);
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

	/**
	 * Shows code and description; an inactive value (e.g. an inactive wearer) takes the inactive
	 * colour as background.
	 */
	public void setText(String code, String description, boolean inactive) {
		setText(code, description);
		setDisplayInactiveHighlighted(inactive);
	}

	public void setText(String text) {
		super.setText(text);
		setCaretPosition(0);
	}

	/** shows code and description in a field as wide as the given component, so the two line up */
	public void setText(String code, String description, java.awt.Component alignWith) {
		setText(code, description);
		if (alignWith != null && alignWith.getPreferredSize() != null)
			setPreferredSize(new java.awt.Dimension(alignWith.getPreferredSize().width, getPreferredSize().height));
	}

	/** shows the text, with the inactive colour as background for an inactive object */
	public void setText(String text, boolean inactive) {
		setText(text);
		setDisplayInactiveHighlighted(inactive);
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
