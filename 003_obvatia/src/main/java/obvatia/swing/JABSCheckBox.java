package obvatia.swing;

import obvatia.util.ABSUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * Check box of the ObvaTia forms. A change of the selection fires a "selectedItem" property
 * change, so the presentation object notices the edit. A check box is always filled.
 */
public class JABSCheckBox extends JCheckBox implements ABSDataEntryField {

	protected String fieldName;
	protected String absToolTipText = "";
	private Boolean defaultValue;
	private final String identifierCaller;

	public JABSCheckBox() {
		this("");
	}

	public JABSCheckBox(String text) {
		super(text);
		addItemListener(new CheckBoxListener());
		identifierCaller = ABSUtil.getPrintStackTrace(0, 7).hashCode() + "";
	}

	public JABSCheckBox(String text, boolean selected) {
		this(text);
		setSelected(selected);
	}

	/**
	 * Tells the presentation object that the selection changed.
	 */
	public class CheckBoxListener implements ItemListener, ActionListener {
		public void itemStateChanged(ItemEvent ie) {
			firePropertyChange("selectedItem", !isSelected(), isSelected());
		}

		/** A click is already reported through itemStateChanged; forms extend this to act on clicks. */
		public void actionPerformed(ActionEvent e) {
		}
	}

	public void setDefaultValue(Boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Boolean getDefaultValue() {
		return defaultValue;
	}

	/**
	 * @return a key of the place that created this check box, to remember its value per form
	 */
	public String getIdentifierCaller() {
		return identifierCaller;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setNotNullColor(Color notNullColor) {
	}

	public Color getNotNullColor() {
		return Color.black;
	}

	public void setNotNullText(String notNullText) {
	}

	public String getNotNullText() {
		return "";
	}

	public void setNotNull(boolean notNull) {
	}

	public boolean isNotNull() {
		return false;
	}

	public boolean isFilled() {
		return true;
	}

	public void setABSToolTipText(String toolTip) {
		absToolTipText = toolTip;
	}

	public String getABSToolTipText() {
		return absToolTipText;
	}

	public void clearField() {
		setSelected(false);
	}

	public void actionDestroy() {
		for (ItemListener l : getItemListeners()) {
			removeItemListener(l);
		}
		for (java.awt.event.ActionListener l : getActionListeners()) {
			removeActionListener(l);
		}
	}
}
