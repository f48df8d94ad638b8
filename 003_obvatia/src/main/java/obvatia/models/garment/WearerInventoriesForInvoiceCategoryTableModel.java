package obvatia.models.garment;

import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * Wearer inventories linked to one wearer invoice category. Rows arrive as lists holding the values
 * in the order of the columns below; column 5 (the product id) is not shown.
 */
public class WearerInventoriesForInvoiceCategoryTableModel extends ABSDefaultTableModel {
    private static final long serialVersionUID = 1L;

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WearerInvoiceCategory_Res");

    public WearerInventoriesForInvoiceCategoryTableModel() {
        addColumn("COLUMN_0", res.getString("colWearerNumber"), String.class, true, null);
        addColumn("COLUMN_1", res.getString("colWearerName"), String.class, true, null);
        addColumn("COLUMN_2", res.getString("colProductCode"), String.class, true, null);
        addColumn("COLUMN_3", res.getString("colProductDescription"), String.class, true, null);
        addColumn("COLUMN_4", res.getString("colSize"), String.class, true, null);
        addColumn("COLUMN_5", "PRODUCT_ID", Long.class, true, null);
        addColumn("COLUMN_6", res.getString("colMaxInventory"), Integer.class, true, null);
    }

    protected ArrayList mapObjectToRow(Object obj) {
        return (ArrayList) obj;
    }
}
