package obvatia.swing.table;

import obvatia.swing.ABSDefaultCellEditor;
import obvatia.swing.JABSScientificNumberTextField;
import obvatia.util.ABSDouble;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;

/**
 * This class provides a cell editor for the table with a number text field for numbers in scientific 
 * notation. It allows to be set "allowNull" flag which causes getCellEditorValue method return null 
 * value if edit field is empty. Example: 
 * <code>
 * new ScientificNumberCellEditor (scientificNumberTextField, true);
 * </code>
 * <p>Default value for "allow null" flag is <b>false</b>.
 */
public class ScientificNumberCellEditor extends ABSDefaultCellEditor {

	/** 
	 * Scientific number text field
	 */
	private JABSScientificNumberTextField scientificNumberTextField;
	
	/**
	 *  Number format for scientific notation
	 */
	NumberFormat formatter;
	
	/**
	 *  Flag responsible for possibility of null values in the editor
	 */
	private boolean allowNull;
	
	

	/**
	 * Constructor, creates a ScientificNumberCellEditor, calls overloading version of this method: 
	 * <code>ScientificNumberCellEditor (scientificNumberTextField, false)</code>
	 * 
	 * @param scientificNumberTextField - appropriate text field
	 */
	public ScientificNumberCellEditor(JABSScientificNumberTextField scientificNumberTextField) {	
		this(scientificNumberTextField, false);
	}
	
	
	
	/**
	 * Constructor, creates a ScientificNumberCellEditor
	 * 
	 * @param scientificNumberTextField - appropriate text field
	 * @param allowNullNew - flag prescribing possibility of null values in the editor, when
	 * set to false null values are forbidden, in opposite they are allowed
	 */
	public ScientificNumberCellEditor(JABSScientificNumberTextField scientificNumberTextField, 
			                          boolean allowNullNew) {	
		super(scientificNumberTextField);
		
		this.scientificNumberTextField = scientificNumberTextField;
		allowNull = allowNullNew;
	}

	
	
	/**
	 * Returns the value in this editor (returns value of numeric field).
	 *
	 * @return Double instance containing value of underlying numeric field in this editor
	 */
	public Object getCellEditorValue() {
		if (allowNull && !scientificNumberTextField.isFilled()) {
			return null;
		}
		double d = 0;
		
		try {
			// Any failure reading the field yields 0 rather than an exception, so bad input is
			// committed as 0.
			d = new Double(scientificNumberTextField.getValue());
		} catch (Exception e) {
			// unreadable value falls back to 0
		}
		return new Double(d);
	}

	
	
	/**
	 * Initializes the editor with the given value and returns the editor component.
	 * <p>
	 * If the <i>value</i> parameter is <i>null</i>, the numeric field is set to values 
	 * <i>0</i> and <i>null</i>.
	 * 
	 * @param table - table container
	 * @param value - value to be edited, <i>Double</i>, <i>ABSDouble</i> or a string in 
	 * scientific notation is acceptable
	 * @param isSelected is true if cell is selected
	 * @param row - the row of the cell to render
	 * @param column - the column of the cell to render
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, 
				boolean isSelected, int row, int column) {
		
		// Text is cleared even when allowNull is false; the field then reads as unfilled and
		// getCellEditorValue returns its numeric value.
		if (value == null) {
			scientificNumberTextField.setValue(0.0);
			scientificNumberTextField.setText(null);
		} else if (value instanceof Double) {
			scientificNumberTextField.setValue(((Double)value).doubleValue());
		} else if (value instanceof ABSDouble) {
			scientificNumberTextField.setValue(((ABSDouble)value).getValue());
		} else if (String.valueOf(value).matches("[-+]?[0-9]{1}\\.[0-9]{8}[eE][-+]?[0-9]{2}")) {
			scientificNumberTextField.setText(String.valueOf(value));
		} else {
			scientificNumberTextField.setValue(0.0);
			scientificNumberTextField.setText(null);
		}
			
		return editorComponent;
	}


	/**
	 *  Destroys this cell editor. Sets scientific number text field property to null.
	 */
	@Override
	public void actionDestroy() {
		super.actionDestroy();
		this.scientificNumberTextField = null;
	}
}
