package obvatia.swing;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.Document;

/**
 * Base text field of the ObvaTia forms. A mandatory field shows the not-null placeholder in the
 * not-null colour while it is empty; typing fires a "text" property change so the presentation
 * object notices the edit.
 */
public class JABSTextField extends JTextField implements ABSDataEntryField {

	private Color notNullColor;
	private String notNullText;
	private boolean isNotNull = false;
	/** true while the field shows the placeholder instead of a value */
	protected boolean notFilled = false;
	/** maximum number of characters, 0 for no limit */
	protected int noOfChars = 0;
	protected String fieldName;
	protected String helpText;
	/** true when the field is part of another control, e.g. a cell editor */
	protected boolean usedInCustomControl = false;
	/** the colours of an enabled field */
	Color bgColor = getBackground();
	Color fgColor = getForeground();
	/** the background kept whatever the enabled state, null when none is set */
	private Color backgroundColorOverride;

	public JABSTextField() {
		this(0);
	}

	public JABSTextField(int columns) {
		super(columns);
		setDisabledTextColor(getForeground());
		setNotNullColor(UIManager.getColor("ABSDataEntryField.notNullColor"));
		String text = UIManager.getString("ABSDataEntryField.notNullText");
		setNotNullText(text == null ? "" : text);
		setMargin(new Insets(0, 3, 0, 0));
		addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				if (isKeyValid(e)) {
					firePropertyChange("text", null, "something");
				}
			}
		});
	}

	protected Document createDefaultModel() {
		return new MyDocument();
	}

	/**
	 * An empty value of a mandatory field shows the placeholder.
	 */
	public void setText(String s) {
		if (isNotNull() && !usedInCustomControl && (s == null || s.equals("")) && !hasFocus()) {
			notFilled = true;
			if (notNullColor != null) {
				setForeground(notNullColor);
			}
			super.setText(notNullText);
			return;
		}
		// the placeholder's colour goes with it; any other colour that the field was given stays
		if (notFilled) {
			notFilled = false;
			setForeground(UIManager.getColor("TextField.foreground"));
		}
		super.setText(s);
		if (s != null && isShowing()) {
			setCaretPosition(0);
		}
	}

	/**
	 * @return the text typed, "" while the placeholder is shown
	 */
	public String getText() {
		String text = super.getText();
		if (notFilled && text.equals(notNullText)) {
			return "";
		}
		return text;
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

	/**
	 * Turning the mandatory flag on for an empty field shows the placeholder at once.
	 */
	public void setNotNull(boolean notNull) {
		String value = getText();
		isNotNull = notNull;
		setText(value);
	}

	public boolean isNotNull() {
		return isNotNull;
	}

	public boolean isFilled() {
		String text = getText().trim();
		return !text.equals("") && !(notFilled && text.equals(notNullText));
	}

	public void setNoOfChars(int maxLength) {
		noOfChars = maxLength;
	}

	public int getNoOfChars() {
		return noOfChars;
	}

	public void setABSToolTipText(String toolTip) {
		helpText = toolTip;
	}

	public String getABSToolTipText() {
		return helpText;
	}

	/**
	 * @return whether the key may be typed, as the document decides
	 */
	public boolean isKeyValid(KeyEvent e) {
		if (e.getKeyChar() == KeyEvent.CHAR_UNDEFINED || e.isControlDown()
				|| e.getKeyChar() == KeyEvent.VK_ESCAPE || e.getKeyChar() == KeyEvent.VK_ENTER
				|| e.getKeyChar() == KeyEvent.VK_TAB) {
			return false;
		}
		if (e.getKeyChar() == KeyEvent.VK_BACK_SPACE || e.getKeyChar() == KeyEvent.VK_DELETE) {
			return true;
		}
		Document doc = getDocument();
		return !(doc instanceof MyDocument) || ((MyDocument) doc).isKeyValid(e);
	}

	/**
	 * Entering a field that shows the placeholder empties it; leaving an empty mandatory field
	 * shows the placeholder again.
	 */
	protected void processFocusEvent(FocusEvent e) {
		if (e.getID() == FocusEvent.FOCUS_GAINED) {
			if (notFilled) {
				notFilled = false;
				setForeground(UIManager.getColor("TextField.foreground"));
				super.setText("");
			}
			if (!usedInCustomControl) {
				selectAll();
			}
		}
		super.processFocusEvent(e);
		if (e.getID() == FocusEvent.FOCUS_LOST && isNotNull() && super.getText().trim().equals("")) {
			setText("");
		}
	}

	/**
	 * A field inside another control (e.g. a cell editor) shows no placeholder and keeps its
	 * selection when it gets the focus.
	 */
	public void setUsedInCustomControl(boolean usedInCustomControl) {
		this.usedInCustomControl = usedInCustomControl;
	}

	public void clearField() {
		setText("");
	}

	/**
	 * The background of a disabled field is gray, unless a background colour override is set.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (backgroundColorOverride != null) {
			setBackground(backgroundColorOverride);
		} else if (!enabled) {
			setBackground(ABSSettings.getLighterColor(UIManager.getColor("ScrollBar.foreground")));
		} else {
			setBackground(bgColor);
		}
	}

	/**
	 * Gives the field a background that it keeps when it is enabled or disabled; null gives back
	 * the usual backgrounds.
	 */
	public void setBackgroundColorOverride(Color color) {
		backgroundColorOverride = color;
		setBackground(color != null ? color : isEnabled() ? bgColor
				: ABSSettings.getLighterColor(UIManager.getColor("ScrollBar.foreground")));
	}

	public void actionDestroy() {
	}
}
