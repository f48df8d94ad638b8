package obvatia.forms.customer;

import obvatia.swing.table.ABSPOTableModel;

/**
 * Model of the rent price combo box: one column with the text of each invoice frequency choice
 * (RentPriceComboBox.RentPriceSelection).
 */
public class RentPriceComboBoxModel extends ABSPOTableModel {

    public int getColumnCount() {
        return 1;
    }

    public String getColumnName(int col) {
        return "";
    }

    public Class getColumnClass(int col) {
        return String.class;
    }

    public Object getValueAt(int row, int col) {
        Object obj = getObjectAt(row);
        if (!(obj instanceof RentPriceComboBox.RentPriceSelection)) {
            return null;
        }
        return ((RentPriceComboBox.RentPriceSelection) obj).getDescription();
    }
}
