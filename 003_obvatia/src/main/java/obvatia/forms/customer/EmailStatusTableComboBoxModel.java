package obvatia.forms.customer;

import obvatia.swing.table.ABSPOTableModel;

/**
 * The email statuses offered for an invoice; each row is the status text itself.
 */
public class EmailStatusTableComboBoxModel extends ABSPOTableModel {

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public Class getColumnClass(int col) {
        return String.class;
    }

    @Override
    public Object getValueAt(int row, int col) {
        return col == 0 ? getObjectAt(row) : null;
    }
}
