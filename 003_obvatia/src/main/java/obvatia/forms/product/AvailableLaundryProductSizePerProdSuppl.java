/*
 * Dialog for choosing which product sizes of the current plant a supplier product delivers, each
 * offered as a ProductSizePerSupProduct link of a product and a size definition.
 * getInitialCollectionAvailable builds one new link per product size. getCollectionSelected
 * returns the grid's links that are not flagged 'D'. getCollectionAvailable filters the initial
 * offer against the links in model1 by product and size IDs, since the links are separate objects.
 * selectedObject2TableObject returns its argument, so a chosen link goes to the grid unchanged.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.ProductSizePerSupProduct;
import obvatia.dto.DTOCodeDesc;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Lets the user pick the laundry product sizes (of the current plant) that a supplier product
 * delivers. A pair of laundry product and size is offered once.
 */
public class AvailableLaundryProductSizePerProdSuppl extends JABSAvailableOptions {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductsPerSupplier_Res");

    public AvailableLaundryProductSizePerProdSuppl(int accessLevel, JABSTablePanel tablePanel) {
        super(accessLevel, tablePanel);
        setTitleForm(res.getString("titleLaundryProducts"));
    }

    @Override
    protected IABSTableModel initTableModel() {
        // Both columns show a code: column 0 the product's and any other column the size
        // definition's. A link that lacks that part shows an empty cell.
        return new ABSPOTableModel() {
            public int getColumnCount() {
                return 2;
            }

            public String getColumnName(int col) {
                return col == 0 ? res.getString("colProductCode") : res.getString("colSizeDefinitionCode");
            }

            public Object getValueAt(int row, int col) {
                ProductSizePerSupProduct link = (ProductSizePerSupProduct) getObjectAt(row);
                DTOCodeDesc value = col == 0 ? link.getProduct() : link.getSizeDefinition();
                return value == null ? null : value.getCode();
            }
        };
    }

    /** the product sizes of the current plant, as links of the supplier product */
    @Override
    public ArrayList getInitialCollectionAvailable() {
        ArrayList<ProductSizePerSupProduct> links = new ArrayList<ProductSizePerSupProduct>();
        try {
            // The plant comes from the current business unit in the settings. A null result from
            // the server is treated as an empty list.
            ArrayList sizes = ProxyAppServer.getInstance().getProductMgr()
                    .getAllProductSizesForPlant(ABSSettings.getCurrentBusinessUnit().getPlant().getID(), null);
            for (Object o : sizes == null ? new ArrayList() : sizes) {
                ProductSize ps = (ProductSize) o;
                // Sizes without a product are skipped, because each link needs both a product and
                // a size.
                if (ps.getProduct() == null) {
                    continue;
                }
                ProductSizePerSupProduct link = new ProductSizePerSupProduct();
                link.setProduct(new DTOCodeDesc(ps.getProduct().getID(), ps.getProduct().getCode()));
                // The size part of the link takes the ProductSize's own ID and code.
                link.setSizeDefinition(new DTOCodeDesc(ps.getID(), ps.getCode()));
                // Without a parent supplier product, the link gets -1 as its supplier product ID.
                link.setSupplierProductID(getParentObject() == null ? -1 : getParentObject().getID());
                // Every offered link is flagged 'I' up front, so a chosen one reaches the grid
                // already flagged for insert.
                link.setDbFlag('I');
                links.add(link);
            }
        } catch (Exception ex) {
            // On a failure, the links built so far are still returned.
            ExceptionHandler.handle(ex);
        }
        return links;
    }

    @Override
    public ArrayList getCollectionSelected() {
        ArrayList selected = new ArrayList();
        for (Object row : parentTablePanel.getTableModel().getDataArray()) {
            if (((ProductSizePerSupProduct) row).getDbFlag() != 'D') {
                selected.add(row);
            }
        }
        return selected;
    }

    /** the offered pairs that are not chosen yet */
    @Override
    public ArrayList getCollectionAvailable() {
        ArrayList available = new ArrayList();
        // Each offered link is compared with every link in model1 and kept only if none has the
        // same pair. Example: the offer (product 5, size 7) is dropped when model1 holds a link
        // (5, 7), even though the two are different objects.
        for (Object o : initialCollectionAvailable) {
            boolean chosen = false;
            for (Object c : model1.getDataArray()) {
                chosen |= samePair((ProductSizePerSupProduct) o, (ProductSizePerSupProduct) c);
            }
            if (!chosen) {
                available.add(o);
            }
        }
        return available;
    }

    /**
     * If the product or the size is missing on either side, the pair counts as different, so such
     * a link is never filtered out.
     */
    private static boolean samePair(ProductSizePerSupProduct a, ProductSizePerSupProduct b) {
        return a.getProduct() != null && b.getProduct() != null && a.getSizeDefinition() != null
                && b.getSizeDefinition() != null && a.getProduct().getID() == b.getProduct().getID()
                && a.getSizeDefinition().getID() == b.getSizeDefinition().getID();
    }

    @Override
    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        return po;
    }

    @Override
    public void fillHeaderPanelControls() {
        // the supplier product is shown on the screen that holds the grid
    }
}
