package obvatia.swing.table;

import obvatia.swing.ABSDefaultCellEditor;
import obvatia.swing.JABSStringTextField;

/**
 * Cell editor for a text of at most the given number of characters.
 */
public class StringCellEditor extends ABSDefaultCellEditor {

	private StringCellEditor(JABSStringTextField field) {
		super(field);
	}

	public static StringCellEditor createStringCellEditor(int noOfChars) {
		JABSStringTextField field = new JABSStringTextField(noOfChars);
		field.setUsedInCustomControl(true);
		return new StringCellEditor(field);
	}
}
