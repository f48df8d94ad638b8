/*
 * Lists AggSupplierOrderingTerms rows in four columns: start date, minimum order quantity, package
 * quantity and transport cost. getColumnName and getValueAt share indices 0 to 3, and
 * getColumnClass declares Date for the first and Integer for the rest.
 */
package obvatia.models.product;

import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Table model of AggSupplierOrderingTerms rows: start date, minimum order quantity, package
 * quantity, transport cost.
 */
public class SupplierOrderingTermsTableModel extends ABSPOTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return res.getString("lblStartDate");
        case 1:
            return res.getString("lblMinimumOrderQty");
        case 2:
            return res.getString("lblPackageQty");
        case 3:
            return res.getString("lblTransportCost");
        default:
            return "";
        }
    }

    @Override
    public Class getColumnClass(int col) {
        // Index 0 is the start date; every other index, out-of-range ones included, is declared
        // Integer.
        return col == 0 ? Date.class : Integer.class;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // A null or foreign row gives null in every column.
        if (!(getObjectAt(row) instanceof AggSupplierOrderingTerms)) {
            return null;
        }
        AggSupplierOrderingTerms terms = (AggSupplierOrderingTerms) getObjectAt(row);
        switch (col) {
        case 0:
            return terms.getStartDate();
        case 1:
            return terms.getMinOrderQuantity();
        case 2:
            return terms.getPackageQuantity();
        case 3:
            // The transport cost column reads the transport charge percentage of the terms.
            return terms.getTransportChargePercentage();
        default:
            return null;
        }
    }
}
