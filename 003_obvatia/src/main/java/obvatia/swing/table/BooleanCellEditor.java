/*
 * Edits yes/no cells with a centred check box made by the factory method, since the constructor is
 * private. An optional validator checks the value when editing stops.
 */
package obvatia.swing.table;

import obvatia.swing.ABSDefaultCellEditor;
import obvatia.swing.ABSValidator;
import obvatia.swing.JABSCheckBox;

import javax.swing.SwingConstants;

/**
 * Cell editor for a yes/no value; a validator may refuse the change.
 */
public class BooleanCellEditor extends ABSDefaultCellEditor {

	private ABSValidator validator;

	private BooleanCellEditor(JABSCheckBox checkBox) {
		super(checkBox);
	}

	public static BooleanCellEditor createBooleanCellEditor() {
		JABSCheckBox checkBox = new JABSCheckBox();
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		return new BooleanCellEditor(checkBox);
	}

	public void setValidator(ABSValidator validator) {
		this.validator = validator;
	}

	/**
	 * A refused value cancels the edit, so the cell keeps its old value. True is still returned,
	 * so the table leaves edit mode instead of keeping the editor open.
	 */
	public boolean stopCellEditing() {
		if (validator != null && !validator.validateObject(getCellEditorValue())) {
			cancelCellEditing();
			return true;
		}
		return super.stopCellEditing();
	}
}
