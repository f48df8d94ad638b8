/*
 * Table model that lists customers in three columns: number, name and ID, with the name as the
 * only text column and the other two typed Long.
 */
package obvatia.forms.ts;

import obvatia.dto.customer.DTOCustomerInfo;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The customers whose inscanned items may get a packing note: number, name and ID.
 */
public class SearchInscannedCustomersTableModel extends ABSPOTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SearchInscannedCustomers_Res");

    public int getColumnCount() {
        return 3;
    }

    public String getColumnName(int col) {
        return res.getString(col == 0 ? "colNumber" : col == 1 ? "colName" : "colID");
    }

    public Class getColumnClass(int col) {
        return col == 1 ? String.class : Long.class;
    }

    public Object getValueAt(int row, int col) {
        Object o = getObjectAt(row);
        // A row object that is not customer info, null included, shows an empty cell in every
        // column.
        if (!(o instanceof DTOCustomerInfo)) {
            return null;
        }
        DTOCustomerInfo customer = (DTOCustomerInfo) o;
        // The ID is boxed to Long to match the class that getColumnClass gives for that column.
        return col == 0 ? customer.getNumber() : col == 1 ? customer.getName() : Long.valueOf(customer.getID());
    }
}
