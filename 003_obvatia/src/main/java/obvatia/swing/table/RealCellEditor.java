package obvatia.swing.table;

import obvatia.swing.ABSDefaultCellEditor;
import obvatia.swing.JABSRealTextField;
import obvatia.util.ABSDouble;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;

/**
 * RealCellEditor
 *
 * <p>Provides cell editor for the table with a JABSRealTextField allowing input of real numbers.
 * 
 * <p>Allows to set the "allow null" flag, which causes getCellEditorValue method to return null value if 
 * edit field is empty. Example of use of RealCellEditor with "allow null" flag:
 * <code>
 * RealCellEditor.createRealCellEditor (maxDigits, decimalPlaces, false, true);
 * </code>
 * <p>If RealCellEditor is created by use of other signatures, the "allow null" flag is set to false.
 * 
 * <p>Cell editor is created by use of static method RealCellEditor.createRealCellEditor()
 * 
 */
public class RealCellEditor extends ABSDefaultCellEditor {

	/**
	 * Cleared by actionDestroy; any later call that reads it throws NullPointerException.
	 */
	private JABSRealTextField numberTextField;
	private boolean allowNull = false;
	NumberFormat formatter;  
	
	/**
	 * Constructor (private), called by static method createRealCellEditor().
	 * <p>
	 * Creates numeric cell editor with the numeric field.
	 *
	 * @param  numberTextField - numeric field (property of the class)
	 */
	private RealCellEditor(JABSRealTextField numberTextField) {
		super(numberTextField);
		this.numberTextField = numberTextField;
	}
	


	/**
	 * Creates numeric cell editor.
	 * 
	 * Calls overloading version of this method: <code>createRealCellEditor (noDigits,
     * noDecimals, false)</code>
	 *
	 * @param  noDigits - number of digits in numeral group (before decimal separator) 
	 * @param  noDecimals - number of digits after decimal separator
	 * @return RealCellEditor instance
	 */
	public static RealCellEditor createRealCellEditor(int noDigits, int noDecimals) {
		return createRealCellEditor (noDigits, noDecimals, false);
	}
	
	
	
	/**
	 * Creates numeric cell editor.
	 * 
	 * Calls overloading version of this method: <code>createRealCellEditor (noDigits,
     * noDecimals, positive, false)</code>
	 *
	 * @param  noDigits - number of digits in numeral group (before decimal separator) 
	 * @param  noDecimals - number of digits after decimal separator
	 * @param positive - when <i>true</i> only positive numbers are allowed
	 * @return RealCellEditor instance
	 */
	public static RealCellEditor createRealCellEditor(int noDigits,
			int noDecimals, boolean positive) {
		return createRealCellEditor (noDigits, noDecimals, positive, false);
	}


	
	/**
	 * Creates numeric cell editor.
	 *
	 * @param  noDigits - number of digits in numeral group (before decimal separator) 
	 * @param  noDecimals - number of digits after decimal separator
	 * @param positive - when <i>true</i> only positive numbers are allowed
	 * @param allowNullValue - when <i>true</i> the getCellEditorValue method returns
	 * null when field is empty
	 * @return RealCellEditor instance
	 */
	public static RealCellEditor createRealCellEditor(int noDigits,
			int noDecimals, boolean positive, boolean allowNullValue) {
		JABSRealTextField txtField = new JABSRealTextField(noDigits, noDecimals);
		// Set before the editor wraps the field, so the field behaves as part of a table editor
		// from the start.
		txtField.setUsedInCustomControl(true);
		txtField.setPositive(positive);
		
		RealCellEditor editor = new RealCellEditor(txtField);
		// Set after construction because the constructor is private and takes only the field;
		// every factory call passes through here.
		editor.allowNull = allowNullValue;
		return editor;
	}

	
	
	/**
	 * Returns the value in this editor (returns value of numeric field).
	 *
	 * @return Double instance containing value of underlying numeric field in this editor
	 */
	public Object getCellEditorValue() {
		// Without allowNull an empty field is returned as its numeric value, normally the 0 set on
		// entry.
		if (allowNull && !numberTextField.isFilled()) {
			return null;
		}
		// Always a Double, even when the editor was entered with an ABSDouble, so the model
		// receives a different type than it supplied.
		double d = numberTextField.getValue();
		return new Double(d);
	}


	
	/**
	 * Sets the number of fraction digits in underlying numeric field of this editor
	 *
	 * @param noOfDecimals number of digits after decimal separator
	 */
	public void setNoOfDecimals(int noOfDecimals) {
		numberTextField.setFractionDigits(noOfDecimals);
	}
	
	
	
	/**
	 * Sets internal data of this editor to the value of the <i>value</i> parameter (<i>original</i> 
	 * value to be edited) and returns this editor component.
	 * <p>
	 * If the <i>value</i> parameter is <i>null</i>, the numeric field is set to <i>0</i>; 
	 * when null values are allowed, its text is also cleared.
	 * <p>
	 * Method is called by JTable when entering the editor.
	 *
	 * @param table - table container
	 * @param value - value to be edited, <i>Double</i> or <i>ABSDouble</i> is acceptable
	 * @param isSelected is true if cell is selected
	 * @param row - the row of the cell to render
	 * @param column - the column of the cell to render
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, 
				boolean            isSelected, int row, int column) {
				
		// With allowNull the text is cleared after setting 0, so the field shows empty and
		// getCellEditorValue returns null if left unfilled.
		if (value == null && allowNull) {
			numberTextField.setValue(0.0);
			numberTextField.setText(null);
		} else if (value == null) {
			numberTextField.setValue(0.0);
		} else if (value instanceof Double) {
			numberTextField.setValue(((Double)value).doubleValue());
		} else if (value instanceof ABSDouble) {
			// The decimals are applied before the value so the value is formatted with the
			// ABSDouble's precision. This change persists for later cells edited with this editor.
			setNoOfDecimals(((ABSDouble)value).getNoOfDecimals());
			numberTextField.setValue(((ABSDouble)value).getValue());
		}
		return editorComponent;
	}



	/**
	 *  Destroys this cell editor. Sets the number text field property to null.
	 */
	@Override
	public void actionDestroy() {
		super.actionDestroy();
		this.numberTextField = null;
	}



	/**
	 * Returns the number text field of this editor.
	 * @return JABSRealTextField associated with the editor.
	 */
	public JABSRealTextField getNumberTextField() {
		return numberTextField;
	}
}
