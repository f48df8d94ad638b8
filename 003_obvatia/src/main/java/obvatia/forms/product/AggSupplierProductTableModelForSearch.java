package obvatia.forms.product;

import obvatia.bl.product.AggSupplierProduct;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Search results of aggregated supplier products: code, description, supplier, supplier model, start and end date.
 */
public class AggSupplierProductTableModelForSearch extends ABSPOTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");

    @Override
    public int getColumnCount() {
        return 6;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return res.getString("Code");
        case 1:
            return res.getString("Description");
        case 2:
            return res.getString("colSupplierName");
        case 3:
            return res.getString("lblSupplierModel");
        case 4:
            return res.getString("colStartDate");
        case 5:
            return res.getString("colEndDate");
        default:
            return "";
        }
    }

    @Override
    public Class getColumnClass(int col) {
        switch (col) {
        case 0:
            return String.class;
        case 1:
            return String.class;
        case 2:
            return String.class;
        case 3:
            return String.class;
        case 4:
            return java.util.Date.class;
        case 5:
            return java.util.Date.class;
        default:
            return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (!(getObjectAt(row) instanceof AggSupplierProduct)) {
            return null;
        }
        AggSupplierProduct o = (AggSupplierProduct) getObjectAt(row);
        switch (col) {
        case 0:
            return o.getCode();
        case 1:
            return o.getDescription();
        case 2:
            return o.getSupplier() == null ? null : o.getSupplier().getName();
        case 3:
            return o.getSupplierModel() == null ? null : o.getSupplierModel().getCode();
        case 4:
            return o.getDateActive();
        case 5:
            return o.getDateInactive();
        default:
            return null;
        }
    }
}
