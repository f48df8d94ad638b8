/*
 * Shows a read-only dialog listing the history of one standard delivery line: the hooks for
 * creating, deleting, saving and validating rows do nothing or accept every row, and closing only
 * disposes the dialog. The line reaches the table model through setStandardDeliveryLine, and the
 * table draws column 0 with the delivery scheme renderer.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.models.customer.StandardDeliveryOneRecHistTableModel;
import obvatia.swing.JABSDetailTableDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class StandardDeliveryOneRecHistTable extends JABSDetailTableDialog {
	ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res"); //$NON-NLS-1$
    private StandardDeliveryLine stdDelHistory;
    private DayComboBox cmbDay;

	public StandardDeliveryOneRecHistTable(Frame f) {
		super(f);
		super.setTitle(res.getString("Consumption_Point2"));	 //$NON-NLS-1$
		super.setTitleLabel(res.getString("Delivery_Standards1")); //$NON-NLS-1$
        table.updateSortCriterias(0, false);
        table.updateSortCriterias(0, false);
        table.sort();
	}
    
    /**
     * Keeps the line and passes it to the model, which supplies the rows.
     */
    public void setStandardDeliveryLine(StandardDeliveryLine stdDelHistory) {
        this.stdDelHistory = stdDelHistory;
        ((StandardDeliveryOneRecHistTableModel)tableModel).setStandardDeliveryLine(stdDelHistory);
    }

	protected Object createNewRow() {
		return null;
	}

	protected void deleteRow(int modelIndex) throws Exception {
	}

	protected void closeDialog() {
		this.dispose();
	}

	protected void saveChanges() throws Exception {
	}

	protected boolean validateRows() {
		return true;
	}

	protected IABSTableModel initTableModel() {
		return new StandardDeliveryOneRecHistTableModel();
	}

	/**
	 * Orders model columns as 1, 2, 5 and 0, then the weekdays at model indexes 6 to 12, then 3
	 * and 4, so model column 0 appears fourth on screen.
	 */
	protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(1,100));	
		tcm.addColumn(new TableColumn(2,100));
		tcm.addColumn(new TableColumn(5,80));
		tcm.addColumn(new TableColumn(0,150));
		// one column per weekday
		for (int i = 0; i < 7; i++) 
			tcm.addColumn(new TableColumn(6 + i, 35));
		
		tcm.addColumn(new TableColumn(3,100));
		tcm.addColumn(new TableColumn(4,150));
		return tcm;
	}

	protected void configureTable() {
        table.setCellRenderer(0,
                new DeliverySchemeTableCellRenderer());
	}
}
