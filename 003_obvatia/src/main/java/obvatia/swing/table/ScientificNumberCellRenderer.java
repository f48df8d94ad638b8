package obvatia.swing.table;

import obvatia.swing.JABSScientificNumberTextField;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class provides a rendering capability for this subclass of
 * DefaultTableCellRenderer for new cell editor in scientific notation.
 *
 */

public class ScientificNumberCellRenderer extends DefaultTableCellRenderer {

	
	/**
	 *  Returns the default table cell renderer. Checks if the <i>value</i> is <i>instanceof</i> 
	 * <i>Double</i>, if it's so, takes its <b>primitive double value</b> and uses this value 
	 * for rendering, else uses String value.
	 * <p>
	 * Uses static method <i>formatNumberIntoScientificNotation</i> of 
	 * <i>JABSScientificNumberTextField</i> class.
	 * 
	 * @param table - table container
	 * @param value - value to be rendered, <i>Double</i> or <i>String</i> is acceptable
	 * @param isSelected - is true if cell is selected
	 * @param hasFocus - is true if cell has focus
	 * @param row - table row
	 * @param column - table column
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		// Null is passed on unchanged so the base class shows an empty cell; alignment is left as
		// set by the previous call.
		if (value == null)
			return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
	
		String scientificValue = "";
		
		if (value instanceof Double) {
			
			try {
				
				double doubleValue = ((Double)value).doubleValue();
				scientificValue = JABSScientificNumberTextField.formatNumberIntoScientificNotation(doubleValue);
				// The alignment is kept for later cells, since this renderer instance is shared.
				this.setHorizontalAlignment(SwingConstants.RIGHT);
				return super.getTableCellRendererComponent(table, scientificValue, isSelected, hasFocus, row, column);
				
			} catch (NumberFormatException nfe) { 
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			}
		} else {
			
			this.setHorizontalAlignment(SwingConstants.RIGHT);
			// Any value that is neither null nor Double must be a String, otherwise this cast
			// throws ClassCastException.
			return super.getTableCellRendererComponent(table, (String)value, isSelected, hasFocus, row, column);
		}
	}

}
