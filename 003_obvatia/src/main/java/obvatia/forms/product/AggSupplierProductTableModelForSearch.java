package obvatia.forms.product;

import obvatia.bl.product.AggSupplierProduct;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ITableRowHelper;

import java.util.ArrayList;
import java.util.Date;

/**
 * Search results of aggregated supplier products: code, description, supplier, supplier model, start and end date. Each
 * row holds these values and, hidden at its end, the AggSupplierProduct itself, which getObjectAt hands back.
 */
public class AggSupplierProductTableModelForSearch extends ABSDefaultTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");

    public AggSupplierProductTableModelForSearch() {
        addColumn("COLUMN_0", res.getString("Code"), String.class, true, "code");
        addColumn("COLUMN_1", res.getString("Description"), String.class, true, "description");
        addColumn("COLUMN_2", res.getString("colSupplierName"), String.class, true, null);
        addColumn("COLUMN_3", res.getString("lblSupplierModel"), String.class, true, null);
        addColumn("COLUMN_4", res.getString("colStartDate"), Date.class, true, "dateActive");
        addColumn("COLUMN_5", res.getString("colEndDate"), Date.class, true, "dateInactive");
        addColumn("COLUMN_6", "OBJECT", Object.class, false, null);
    }

    @Override
    protected ArrayList mapObjectToRow(Object obj) {
        AggSupplierProduct o = (AggSupplierProduct) obj;
        ArrayList row = new ArrayList();
        row.add(o.getCode());
        row.add(o.getDescription());
        row.add(o.getSupplier() == null ? null : o.getSupplier().getName());
        row.add(o.getSupplierModel() == null ? null : o.getSupplierModel().getCode());
        row.add(o.getDateActive());
        row.add(o.getDateInactive());
        row.add(o);
        return row;
    }

    /**
     * @return the helper that turns a found AggSupplierProduct into its row, as the search dialog asks for it
     */
    @Override
    public ITableRowHelper getRowHelper() {
        return this::mapObjectToRow;
    }

    /**
     * @return the AggSupplierProduct of the row, or null for a row that is not there
     */
    @Override
    public Object getObjectAt(int row) {
        ArrayList values = (ArrayList) super.getObjectAt(row);
        return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
    }
}
