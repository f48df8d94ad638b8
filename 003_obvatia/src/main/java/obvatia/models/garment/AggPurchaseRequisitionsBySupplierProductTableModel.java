/*
 * Fills in the supplier-product layout of the aggregated purchase requisition table, 18 columns
 * over DTOSupplierOrderingTerm rows. getValueAt, getColumnClass and getColumnName each ask the
 * superclass first, which owns columns 0 and 11 to 14. They switch locally only when it returns
 * null. Columns 4 and 5 turn integer flags into checkboxes. Columns 6 to 10 hold quantities and
 * delivery days, and after the shared block come the laundry code, the purchase price and the
 * volume-price flag.
 */
package obvatia.models.garment;

import obvatia.bl.product.DTOSupplierOrderingTerm;

public class AggPurchaseRequisitionsBySupplierProductTableModel extends AggPurchaseRequisitionsTableModel {

    /**
     * Covers columns 0 to 17. The local cases jump from 10 to 15 because columns 11 to 14 are the
     * superclass's.
     */
    public static final int NO_OF_COLUMNS = 18;

    @Override
    public int getColumnCount() {
        return NO_OF_COLUMNS;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // The superclass answers columns 0 and 11 to 14. Only a null result lets the local switch
        // run.
        Object parentValue = super.getValueAt(row, col);
        if (parentValue != null) {
            return parentValue;
        }
        // Each row object must be a DTOSupplierOrderingTerm, or the cast throws.
        DTOSupplierOrderingTerm supplierProductOT = (DTOSupplierOrderingTerm) getObjectAt(row);
        switch (col) {
            case 0:
                return null;// Select
            case 1:
                return supplierProductOT.getSupplierName();// Supplier Name
            case 2:
                return supplierProductOT.getSupplierProductCode();// Supplier
                // Product
                // Code
            case 3:
                return supplierProductOT.getSupplierProductDescription();// Supplier
                // Product
                // Descr
            case 4:
                // The uniquely-coded flag is checked only when it equals 1.
                return supplierProductOT.getCodeUniquely() == 1;
            case 5:
                // Prewash is checked only when it equals 1.
                return supplierProductOT.getPreWash() == 1;
            case 6:
                return supplierProductOT.getMinOrderQuantity();
            case 7:
                return supplierProductOT.getPackageQuantity();
            case 8:
                return supplierProductOT.getQtyOrdered();
            case 9:
                return supplierProductOT.getQtyShort();
            case 10:
                return supplierProductOT.getDeliveryDays();
            case 15:
                // A null or empty code list breaks out and returns null. A single code is returned
                // as it is, and several codes give the "multiple" label.
                if (supplierProductOT.getLaundryProductCodes() != null && (!supplierProductOT.getLaundryProductCodes().isEmpty())) {
                    if (supplierProductOT.getLaundryProductCodes().size() == 1) {
                        return supplierProductOT.getLaundryProductCodes().get(0);
                    } else {
                        return res.getString("multiple");
                    }
                }
                break;
            case 16:
                return supplierProductOT.getPurchasePrice();
            case 17:
                return supplierProductOT.isVolumePriceDefined();
        }
        return null;
    }

    @Override
    public Class getColumnClass(int col) {
        // The superclass declares classes only for columns 0 and 11 to 14 and returns null
        // otherwise.
        Class clas = super.getColumnClass(col);
        if (clas != null) {
            return clas;
        }
        switch (col) {
            case 4:
                return Boolean.class;
            case 5:
                return Boolean.class;
            case 6:
                return Integer.class;
            case 7:
                return Integer.class;
            case 8:
                return Integer.class;
            case 9:
                return Integer.class;
            case 10:
                return Integer.class;
            case 16:
                return Double.class;
            case 17:
                return Boolean.class;
        }
        // Columns 1 to 3 and 15 fall through to String, so the laundry code column is declared as
        // text here.
        return String.class;
    }

    @Override
    public String getColumnName(int col) {
        // A non-null name from the superclass means the column belongs to it. Otherwise the local
        // switch supplies the header.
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
                return res.getString("lblSupplierProductCode");// Supplier
                // Product
                // Code
            case 3:
                return res.getString("lblSupplierProductDesc");// Supplier
                // Product Decr
            case 4:
                return res.getString("lblUniquelyCoded");
            case 5:
                return res.getString("lblPrewash");
            case 6:
                return res.getString("lblMinOrderQty");
            case 7:
                return res.getString("lblPackageQty");
            case 8:
                return res.getString("lblQtyOrdered");
            case 9:
                return res.getString("colQtyToMakeUp");
            case 10:
                return res.getString("lblDeliveryDays");
            case 15:
                return res.getString("colLaundryProductCode");
            case 16:
                return res.getString("colDefaultPurchasePrice");
            case 17:
                return res.getString("colVolumePriceDefined");
        }
        // Column numbers with no case here or in the superclass get an empty header.
        return "";
    }

}
