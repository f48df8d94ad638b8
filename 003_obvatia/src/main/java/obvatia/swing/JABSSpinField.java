package obvatia.swing;

import obvatia.util.ABSUtil;

import java.awt.Color;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;

/**
 * Spinner for a whole number between a minimum and a maximum. A change of the number fires a
 * "text" property change, so the presentation object notices the edit.
 */
public class JABSSpinField extends JSpinner implements ABSDataEntryField {

	private final SpinnerNumberModel model;
	private boolean isNotNull = false;
	private Color notNullColor;
	private String notNullText = "";
	private String fieldName;
	private String absToolTipText;
	private int defaultIntValue = 0;
	private final String identifierCaller;

	public JABSSpinField() {
		super(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
		model = (SpinnerNumberModel) getModel();
		identifierCaller = ABSUtil.getPrintStackTrace(0, 7).hashCode() + "";
		addChangeListener(e -> firePropertyChange("text", null, getValue()));
	}

	private JFormattedTextField getTextField() {
		return ((JSpinner.DefaultEditor) getEditor()).getTextField();
	}

	public int getIntValue() {
		return ((Number) getValue()).intValue();
	}

	/**
	 * Shows the number, kept within the minimum and maximum.
	 */
	public void setIntValue(int value) {
		int min = getMinValue();
		int max = getMaxValue();
		setValue(Integer.valueOf(Math.max(min, Math.min(max, value))));
	}

	/** null empties the field (see isEmptied); the number stays as it was */
	public void setValue(Object value) {
		if (value == null)
			getTextField().setText("");
		else
			super.setValue(value);
	}

	public void setMinMaxValues(int min, int max) {
		model.setMinimum(Integer.valueOf(min));
		model.setMaximum(Integer.valueOf(max));
		setIntValue(getIntValue());
	}

	public int getMinValue() {
		return ((Number) model.getMinimum()).intValue();
	}

	public int getMaxValue() {
		return ((Number) model.getMaximum()).intValue();
	}

	/** Shows the number that the text holds (as {@link #setIntValue(int)}); null as the spinner takes it. */
	public void setValue(String value) {
		if (value == null)
			setValue((Object) null);
		else
			setIntValue(Integer.parseInt(value.trim()));
	}

	public void setSpinStep(int step) {
		model.setStepSize(Integer.valueOf(step));
	}

	/** Names the field for the messages about it. */
	public void setLabel(String label) {
		getAccessibleContext().setAccessibleName(label);
	}

	public void setEditable(boolean editable) {
		getTextField().setEditable(editable);
	}

	public String getText() {
		return getTextField().getText();
	}

	/** @return whether the user emptied the text of the field */
	public boolean isEmptied() {
		return getText().trim().equals("");
	}

	public void setDefaultIntValue(int defaultIntValue) {
		this.defaultIntValue = defaultIntValue;
		setIntValue(defaultIntValue);
	}

	public int getDefaultIntValue() {
		return defaultIntValue;
	}

	/**
	 * @return a key of the place that created this field, to remember its value per form
	 */
	public String getIdentifierCaller() {
		return identifierCaller;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		getTextField().setBackground(enabled ? UIManager.getColor("FormattedTextField.background")
				: ABSSettings.getLighterColor(UIManager.getColor("ScrollBar.foreground")));
	}

	// ----- data entry field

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
	}

	public boolean isNotNull() {
		return isNotNull;
	}

	public boolean isFilled() {
		return !isEmptied();
	}

	public void setABSToolTipText(String toolTip) {
		absToolTipText = toolTip;
	}

	public String getABSToolTipText() {
		return absToolTipText;
	}

	/** Shows the default number. */
	public void clearField() {
		setIntValue(defaultIntValue);
	}

	public void actionDestroy() {
	}
}
