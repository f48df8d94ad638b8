package obvatia.models.customer;

import obvatia.swing.table.ABSCodeDescriptionTableModel;

/**
 * The price index codes of general price lists; each row is the code itself.
 */
public final class PriceIndexCodeComboModel extends ABSCodeDescriptionTableModel {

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
