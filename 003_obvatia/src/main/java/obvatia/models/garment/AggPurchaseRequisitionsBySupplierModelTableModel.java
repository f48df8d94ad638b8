/*
 * Fills in the supplier-model layout of the aggregated purchase requisition table, 16 columns over
 * DTOSupplierOrderingTerm rows. getValueAt, getColumnClass and getColumnName each ask the
 * superclass first, which answers columns 0 and 11 to 14. They use their own switch only when the
 * superclass returns null. Column 8 carries the supplier delivery days, column 9 the purchase
 * price, and column 10 a single laundry product code or a "multiple" label.
 */
package obvatia.models.garment;

import obvatia.bl.customer.SupplierDelDays;
import obvatia.bl.product.DTOSupplierOrderingTerm;

public class AggPurchaseRequisitionsBySupplierModelTableModel extends AggPurchaseRequisitionsTableModel {

    /**
     * Covers columns 0 to 15. Columns 11 to 14 have no case below because the superclass supplies
     * them.
     */
    public static final int NO_OF_COLUMNS = 16;

    @Override
    public int getColumnCount() {
        return NO_OF_COLUMNS;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // The superclass handles columns 0 and 11 to 14. For other columns it returns null, which
        // sends control to the switch below.
        Object parentValue = super.getValueAt(row, col);
        // A null from the superclass for one of its own columns, such as an unset selection in
        // column 0, also falls through. For column 0 it still ends as null.
        if (parentValue != null) {
            return parentValue;
        }
        DTOSupplierOrderingTerm supplierModelOT = (DTOSupplierOrderingTerm) getObjectAt(row);
        switch (col) {
            case 0:
                return null;// Select
            case 1:
                return supplierModelOT.getSupplierName();// Supplier Name
            case 2:
                return supplierModelOT.getSupplierModelCode();// Supplier
                // Model Code
            case 3:
                return supplierModelOT.getSupplierModelDescription();// Supplier
                // MOdel descr
            case 4:
                return supplierModelOT.getMinOrderQuantity();
            case 5:
                return supplierModelOT.getPackageQuantity();
            case 6:
                return supplierModelOT.getQtyOrdered();
            case 7:
                return supplierModelOT.getQtyShort();
            case 8:
                return supplierModelOT.getDeliveryDays();
            case 9:
                return supplierModelOT.getPurchasePrice();
            case 10:
                // A null or empty code list breaks out and returns null. One code is shown as it
                // is, and two or more show the "multiple" label.
                if (supplierModelOT.getLaundryProductCodes() != null && (!supplierModelOT.getLaundryProductCodes().isEmpty())) {
                    if (supplierModelOT.getLaundryProductCodes().size() == 1) {
                        return supplierModelOT.getLaundryProductCodes().get(0);
                    } else {
                        return res.getString("multiple");
                    }
                }
                break;
            case 15:
                return supplierModelOT.isVolumePriceDefined();
        }
        return null;
    }

    @Override
    public Class getColumnClass(int col) {
        // The superclass returns a class only for columns 0 and 11 to 14, and null for the rest.
        Class clas = super.getColumnClass(col);
        if (clas != null) {
            return clas;
        }
        switch (col) {
            case 4:
                return Integer.class;
            case 5:
                return Integer.class;
            case 6:
                return Integer.class;
            case 7:
                return Integer.class;
            case 8:
                // Column 8 is declared as SupplierDelDays, which lets the table pick the renderer
                // or editor registered for that class.
                return SupplierDelDays.class;
            case 9:
                return Double.class;
            case 15:
                return Boolean.class;
        }
        // Columns 1 to 3 and 10 fall through to String.
        return String.class;
    }

    @Override
    public String getColumnName(int col) {
        // The superclass names columns 0 and 11 to 14. Any other column gets null, which falls
        // through to the switch below.
        String colName = super.getColumnName(col);
        if (colName != null) {
            return colName;
        }
        switch (col) {
            case 0:
                return null;// Select
            case 1:
                return res.getString("lblSupplierName");// Supplier Name
            case 2:
                return res.getString("lblSupplierModelCode");// Supplier MODEL
                                                             // Code
            case 3:
                return res.getString("lblSupplierModelDesc");// Supplier MODEL
                                                             // Decr
            case 4:
                return res.getString("lblMinOrderQty");
            case 5:
                return res.getString("lblPackageQty");
            case 6:
                return res.getString("lblQtyOrdered");
            case 7:
                return res.getString("colQtyToMakeUp");
            case 8:
                return res.getString("lblDeliveryDays");
            case 9:
                return res.getString("colDefaultPurchasePrice");
            case 10:
                return res.getString("colLaundryProductCode");
            case 15:
                return res.getString("colVolumePriceDefined");
        }
        // Columns with no case, such as numbers past 15, get an empty header.
        return "";
    }

}
