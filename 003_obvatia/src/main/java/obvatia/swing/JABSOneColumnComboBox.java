package obvatia.swing;

import java.awt.Color;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box that lists plain texts (one column). A subclass fills it in {@link #refresh()}: the
 * texts shown in elementsText, and the value each stands for at the same index in elements.
 */
public class JABSOneColumnComboBox extends JComboBox implements ABSDataEntryField {

	/** the value of each entry */
	protected Object[] elements;
	/** the text of each entry */
	protected String[] elementsText;

	private String fieldName;
	private String absToolTipText;
	private boolean notNull;
	private Color notNullColor;
	private String notNullText = "";

	/** a combo box filled by {@link #refresh()} */
	public JABSOneColumnComboBox() {
		super(new DefaultComboBoxModel());
		refresh();
	}

	public JABSOneColumnComboBox(DefaultComboBoxModel model) {
		super(model);
	}

	/** fills the entries; none by default */
	protected void refresh() {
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

	public void setNotNull(boolean notNull) {
		this.notNull = notNull;
	}

	public boolean isNotNull() {
		return notNull;
	}

	/** @return whether an entry is chosen */
	public boolean isFilled() {
		return getSelectedIndex() >= 0;
	}

	/** chooses no entry */
	public void setSelectedNullItem() {
		setSelectedIndex(-1);
	}

	public void clearField() {
		setSelectedNullItem();
	}

	public void setABSToolTipText(String toolTip) {
		absToolTipText = toolTip;
	}

	public String getABSToolTipText() {
		return absToolTipText;
	}

	public void actionDestroy() {
	}
}
