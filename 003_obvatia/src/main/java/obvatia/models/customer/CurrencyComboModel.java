/*
 * Presents Currency objects as a two-column code and description table for combo use, with headers
 * from the Currency_Res bundle.
 */
package obvatia.models.customer;

import obvatia.bl.customer.Currency;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class CurrencyComboModel extends ABSPOTableModel {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("Currency_Res");

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return res.getString("lblCode");
            case 1:
                return res.getString("lblDescription");
        }
        return null;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // A row equal to the inherited nullValue placeholder shows empty cells in both columns,
        // which also keeps the Currency casts below from running on it.
        if (getObjectAt(row).equals(nullValue)) {
            return null;
        }
        switch (col) {
            case 0:
                return ((Currency) getObjectAt(row)).getCode();
            case 1:
                return ((Currency) getObjectAt(row)).getDescription();
        }
        return null;
    }
}
