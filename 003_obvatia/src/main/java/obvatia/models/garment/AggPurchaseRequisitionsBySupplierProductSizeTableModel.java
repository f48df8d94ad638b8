/*
 * Fills in the supplier product-and-size layout of the aggregated purchase requisition table, 20
 * columns over DTOSupplierOrderingTerm rows. As in the other layouts, getValueAt, getColumnClass
 * and getColumnName defer first to the superclass, which owns columns 0 and 11 to 14. Only a null
 * from the superclass leads to the local switch. Compared with the product layout, this one adds
 * size code and description at columns 5 and 6. That pushes delivery days, price, laundry code,
 * quantity short and volume-price flag past the shared block, to columns 15 to 19.
 */
package obvatia.models.garment;

import obvatia.bl.product.DTOSupplierOrderingTerm;

public class AggPurchaseRequisitionsBySupplierProductSizeTableModel extends AggPurchaseRequisitionsTableModel {

    /**
     * Covers columns 0 to 19. Columns 11 to 14 belong to the superclass, so the local cases skip
     * from 10 to 15.
     */
    public static final int NO_OF_COLUMNS = 20;

    @Override
    public int getColumnCount() {
        return NO_OF_COLUMNS;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Columns 0 and 11 to 14 come from the superclass. A null from it means this class
        // supplies the value.
        Object parentValue = super.getValueAt(row, col);
        if (parentValue != null) {
            return parentValue;
        }
        // Each row object must be a DTOSupplierOrderingTerm, or the cast throws.
        DTOSupplierOrderingTerm supplierProductSizeOT = (DTOSupplierOrderingTerm) getObjectAt(row);
        switch (col) {
            case 0:
                return null;// Select
            case 1:
                return supplierProductSizeOT.getSupplierName();// Supplier Name
            case 2:
                return supplierProductSizeOT.getSupplierProductCode();// Supplier
                // Product
                // Code
            case 3:
                return supplierProductSizeOT.getSupplierProductDescription();// Supplier
                // Product
                // Descr
            case 4:
                // Only a value of exactly 1 shows as checked; any other value, 0 included, is
                // unchecked.
                return supplierProductSizeOT.getCodeUniquely() == 1;
            case 5:
                return supplierProductSizeOT.getSupplierProductSizeCode();// Size
                // Code
            case 6:
                return supplierProductSizeOT.getSupplierProductSizeDescription();// Size
                // Descr
            case 7:
                // Prewash uses the same rule: 1 is checked and anything else is unchecked.
                return supplierProductSizeOT.getPreWash() == 1;
            case 8:
                return supplierProductSizeOT.getMinOrderQuantity();
            case 9:
                return supplierProductSizeOT.getPackageQuantity();
            case 10:
                return supplierProductSizeOT.getQtyOrdered();
            case 15:
                return supplierProductSizeOT.getDeliveryDays();
            case 16:
                return supplierProductSizeOT.getPurchasePrice();
            case 17:
                // A null or empty code list breaks out and returns null. One code shows that code,
                // and two or more, for example ["A","B"], show the "multiple" label.
                if (supplierProductSizeOT.getLaundryProductCodes() != null && (!supplierProductSizeOT.getLaundryProductCodes().isEmpty())) {
                    if (supplierProductSizeOT.getLaundryProductCodes().size() == 1) {
                        return supplierProductSizeOT.getLaundryProductCodes().get(0);
                    } else {
                        return res.getString("multiple");
                    }
                }
                break;
            case 18:
                return supplierProductSizeOT.getQtyShort();
            case 19:
                return supplierProductSizeOT.isVolumePriceDefined();
        }
        return null;
    }

    @Override
    public Class getColumnClass(int col) {
        // Any column outside 0 and 11 to 14 returns null from the superclass and is resolved by
        // the switch below.
        Class clas = super.getColumnClass(col);
        if (clas != null) {
            return clas;
        }
        switch (col) {
            case 4:
                return Boolean.class;
            case 7:
                return Boolean.class;
            case 8:
                return Integer.class;
            case 9:
                return Integer.class;
            case 10:
                return Integer.class;
            case 15:
                return Integer.class;
            case 16:
                return Double.class;
            case 17:
                // Object rather than String, since the cell holds either a laundry product code or
                // the "multiple" label.
                return Object.class;
            case 18:
                return Integer.class;
            case 19:
                return Boolean.class;
        }
        // Columns 1 to 3, 5 and 6 fall through to String.
        return String.class;
    }

    @Override
    public String getColumnName(int col) {
        // The superclass names only its own columns. For the rest it returns null, which reaches
        // the local switch.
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
                return res.getString("lblSupplierProductCode");// Supplier Product
                // Code
            case 3:
                return res.getString("lblSupplierProductDesc");// Supplier
                // Product Decr
            case 4:
                return res.getString("lblUniquelyCoded");
            case 5:
                return res.getString("lblSizeCode");
            case 6:
                return res.getString("lblSizeDefDescription");
            case 7:
                return res.getString("lblPrewash");
            case 8:
                return res.getString("lblMinOrderQty");
            case 9:
                return res.getString("lblPackageQty");
            case 10:
                return res.getString("lblQtyOrdered");
            case 15:
                return res.getString("lblDeliveryDays");
            case 16:
                return res.getString("colDefaultPurchasePrice");
            case 17:
                return res.getString("colLaundryProductCode");
            case 18:
                return res.getString("colQtyToMakeUp");
            case 19:
                return res.getString("colVolumePriceDefined");
        }
        // Column numbers with no case here or in the superclass get an empty header.
        return "";
    }

}
