/*
 * Presents the row objects of an ABSPOTableModel as three columns: currency code, currency
 * description and amount. Only the amount can be edited. getValueAt and setValueAt act only on
 * rows whose object is an EmployeeFunctionAuthDefDet; any other row reads as null in every column
 * and ignores edits.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.EmployeeFunctionAuthDefDet;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the budget of an authorization rule per currency: currency code, currency description and the
 * amount, which is edited in place.
 */
public class EmployeeFunctionAuthDefDetTableModel extends ABSPOTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return res.getString("colCurrency");
        case 1:
            return res.getString("lblDescription");
        case 2:
            return res.getString("colBudget");
        default:
            // Any column index other than 0 to 2 gets an empty header.
            return "";
        }
    }

    @Override
    public Class getColumnClass(int col) {
        // Declaring column 2 as Double lets the table treat the amount as a number; the other two
        // columns are plain text.
        return col == 2 ? Double.class : String.class;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return col == 2;
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (!(getObjectAt(row) instanceof EmployeeFunctionAuthDefDet)) {
            return null;
        }
        EmployeeFunctionAuthDefDet o = (EmployeeFunctionAuthDefDet) getObjectAt(row);
        switch (col) {
        case 0:
            // A row without a currency shows null code and description but still shows its amount.
            return o.getCurrency() == null ? null : o.getCurrency().getCode();
        case 1:
            return o.getCurrency() == null ? null : o.getCurrency().getDescription();
        case 2:
            return Double.valueOf(o.getAmount());
        default:
            return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // When value is not null it must be a Number. A null value stores 0, so clearing a cell
        // that held 12.5 sets the amount to 0.0. fireTableCellUpdated then refreshes only that one
        // cell.
        if (col == 2 && getObjectAt(row) instanceof EmployeeFunctionAuthDefDet) {
            ((EmployeeFunctionAuthDefDet) getObjectAt(row)).setAmount(value == null ? 0 : ((Number) value).doubleValue());
            fireTableCellUpdated(row, col);
        }
    }
}
