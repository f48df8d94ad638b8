/*
 * Shows, for the product size set through setProductSize, the supplier products that the product
 * manager of the app server returns for the current date, in a seven-column grid. The size has to
 * be set before the grid is populated, because getCollection returns null while the size or its
 * product is missing. The table model maps each column index to one getter of
 * DTOSupplierPerProductSizes, and the column model gives the same seven indexes their widths, with
 * the supplier name wider than the rest.
 */
package obvatia.forms.product;

import obvatia.bl.product.ProductSize;
import obvatia.dto.product.DTOSupplierPerProductSizes;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;
import java.util.Date;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The supplier products that deliver one size of a product today, with their price and ordering
 * terms. Read only.
 */
public class SupplierPerProductSizesTable extends JABSTablePanel {

    // static: the grid reads it while the super constructor builds it
    private static final ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
    /**
     * Null until setProductSize is called; getCollection reads it on every load.
     */
    private ProductSize productSize;

    public SupplierPerProductSizesTable(JABSPresentationObject parentPresentationObject) {
        // Only the show-columns and print options are passed; no add, modify or delete flag is
        // set.
        super(false, CONFIG_SHOW_COLUMNS | CONFIG_PRINT);
        setTitle(res.getString("titleSupplierProducts"));
        setParentPresentationObject(parentPresentationObject);
        setDisplayCounterInStatusBar(false);
    }

    public void setProductSize(ProductSize productSize) {
        this.productSize = productSize;
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception {
        // With no size, or a size without a product, there is nothing to ask the server for, and
        // null is returned rather than an empty list.
        if (productSize == null || productSize.getProduct() == null) {
            return null;
        }
        // new Date() takes the client's current time as the reference date; the two flags are
        // passed as they stand.
        return ProxyAppServer.getInstance().getProductMgr().getAllAggSupplierProductsForProductSize(
                productSize.getProduct().getID(), productSize.getID(), new Date(), true, false);
    }

    protected IABSTableModel initTableModel() {
        return new ABSPOTableModel() {
            // Resource keys of the headers in column order; their count sets the column count, so
            // it must stay equal to the seven cases of getValueAt and the seven columns of
            // initTableColumnModel.
            private final String[] keys = {"colSupplierNumber", "colSupplierName", "lblSupplierProduct", "colSizeCode",
                    "lblPurchasePrice", "lblMinimumOrderQty", "lblPackageQty"};

            public int getColumnCount() {
                return keys.length;
            }

            public String getColumnName(int col) {
                return res.getString(keys[col]);
            }

            // Column 6 falls to the default branch, so any index past 5 shows the package
            // quantity.
            public Object getValueAt(int row, int col) {
                DTOSupplierPerProductSizes dto = (DTOSupplierPerProductSizes) getObjectAt(row);
                switch (col) {
                case 0:
                    return dto.getSupplierNumber();
                case 1:
                    return dto.getSupplierName();
                case 2:
                    return dto.getSupplierProductCode();
                case 3:
                    return dto.getSupplierSizeCode();
                case 4:
                    return dto.getPurchasePrice();
                case 5:
                    return dto.getMinOrderQuantity();
                default:
                    return dto.getPackageQuantity();
                }
            }
        };
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Seven columns for the seven keys; index 1, the supplier name, is 180 wide and every
        // other column 90.
        for (int i = 0; i < 7; i++) {
            tcm.addColumn(new TableColumn(i, i == 1 ? 180 : 90));
        }
        return tcm;
    }
}
