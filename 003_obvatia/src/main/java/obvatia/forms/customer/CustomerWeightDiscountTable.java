/*
 * Builds the weight discount table shown on a customer form, on top of CustomerDiscountTable. Its
 * table model makes cells editable only while the parent customer is active on today's date. The
 * column model shows four of the model's columns and leaves model column 2 out. Columns 3 and 4
 * get a number editor and a date editor.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.models.customer.CustomerWeightDiscountTableModel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.DateCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RealCellEditor;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CustomerWeightDiscountTable extends CustomerDiscountTable {

	ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
	AmountCellRenderer renderer;

	public CustomerWeightDiscountTable(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm, 5);
		setTitle(res.getString("Discount_List_Weight"));
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new CustomerWeightDiscountTableModel() {

			@Override
			public boolean isCellEditable(int row, int col) {

				Customer cust = (Customer) CustomerWeightDiscountTable.this.getParentObject();
				//frame disactivate if  customerDiscount.validDate < current Date
				if (cust != null && cust.isActiveAlsoConsideringDates(new Date(System.currentTimeMillis()))) {
					return super.isCellEditable(row, col);
				}
				return false;
			}
		};
	}

	/**
	 * Initializes the TabelColumnModel for the table.
	 * this method should be overwritten in case the default column 
	 * management should be changed.
	 * @see TableColumnModel 
	 */
	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();

		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 200));
		// Model column 2 is skipped, so view columns 0 to 3 map to model columns 0, 1, 3 and 4.
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(4, 75));

		return tcm;
	}

	/**
	 * configures the table and its renderes and editors
	 */
	@Override
	protected void configureTable() {

		// With Swing's terminateEditOnFocusLost set to false, an open edit is not stopped when the
		// table loses focus.
		table.putClientProperty("terminateEditOnFocusLost", false);
		table.setNextRowOnEnter(false);

		//setting date editor
		JABSDateField myDateEditorField = new JABSDateField();
		// Column 4 holds the date value, so it gets a date field as its editor.
		table.setCellEditor(4, new DateCellEditor(myDateEditorField));

		//setting Rate column editor
		table.setCellEditor(3,
				RealCellEditor.createRealCellEditor(5, 2));
	}

}
