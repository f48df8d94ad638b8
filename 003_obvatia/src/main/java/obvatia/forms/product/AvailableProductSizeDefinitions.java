/*
 * Dialog for choosing the sizes of the parent product, offering the size definitions of the
 * product's size type. Grid rows are ProductSize objects whose ID is the size definition's ID.
 * getCollectionSelected turns rows not flagged 'D' into SizeDefinitions, and
 * selectedObject2TableObject maps a chosen definition by ID to its existing row or to a new
 * ProductSize flagged 'I'. After a successful base save, the grid's rows become the product's
 * sizes.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeType;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Lets the user pick the sizes of the parent product from the size definitions of its size type.
 * Sizes already on the product keep their settings; new ones are flagged for insert.
 */
public class AvailableProductSizeDefinitions extends JABSAvailableOptions {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SizeType_Res");

    public AvailableProductSizeDefinitions(int accessLevel, JABSTablePanel tablePanel) {
        super(accessLevel, tablePanel);
        setTitleForm(res.getString("titleSelect_Unselect_Sizes"));
        setTitleAvailable(res.getString("titleAvailable_Sizes"));
        setTitleSelected(res.getString("titleSelected_Sizes"));
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new POCodeMLDescriptionTableModel();
    }

    @Override
    public ArrayList getInitialCollectionAvailable() {
        // All size definitions are offered instead in three cases: there is no product, the
        // product has no size type, or the loaded size type has no definition list.
        Product product = (Product) getParentObject();
        try {
            if (product != null && product.getSizeType() != null) {
                // The size type is reloaded by ID, and its definitions are read from the loaded
                // copy rather than from the product's size type.
                SizeType st = ProxyAppServer.getInstance().getProductMgr()
                        .genericLoad(product.getSizeType().getID(), SizeType.class);
                if (st != null && st.getSizeDefinitions() != null) {
                    return new ArrayList(st.getSizeDefinitions());
                }
            }
            return ProxyAppServer.getInstance().getProductMgr().genericGetAll(null, SizeDefinition.class);
        } catch (Exception ex) {
            // A load failure is reported and gives an empty offer.
            ExceptionHandler.handle(ex);
            return new ArrayList();
        }
    }

    @Override
    public ArrayList getCollectionSelected() {
        ArrayList<SizeDefinition> selected = new ArrayList<SizeDefinition>();
        for (Object row : parentTablePanel.getTableModel().getDataArray()) {
            ProductSize ps = (ProductSize) row;
            if (ps.getDbFlag() == 'D') {
                continue;
            }
            // The row's ID serves as the size definition's ID, with the row's code and
            // descriptions.
            SizeDefinition sd = new SizeDefinition(ps.getID());
            sd.setCode(ps.getCode());
            sd.setAllDescriptions(ps.getAllDescriptions());
            selected.add(sd);
        }
        return selected;
    }

    @Override
    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        // Example: if size definition 12 is chosen again, the row with ID 12 is returned as it is,
        // even when it is flagged 'D'. An ID not on the grid, such as 15, gives a new ProductSize
        // 15 flagged 'I'.
        for (Object row : parentTablePanel.getTableModel().getDataArray()) {
            if (((PersistentObject) row).getID() == po.getID()) {
                return (PersistentObject) row;
            }
        }
        SizeDefinition sd = (SizeDefinition) po;
        ProductSize ps = new ProductSize(sd.getID());
        ps.setCode(sd.getCode());
        ps.setAllDescriptions(sd.getAllDescriptions());
        // The new size takes the parent object as its product, so the parent must be a Product or
        // null.
        ps.setProduct((Product) getParentObject());
        ps.setDbFlag('I');
        return ps;
    }

    @Override
    public void fillHeaderPanelControls() {
        // the parent product is shown in the title of the product screen
    }

    @Override
    protected boolean saveSelectedItems() {
        boolean saved = super.saveSelectedItems();
        // The product's sizes are replaced only when the base save returns true and the parent is
        // a Product.
        if (saved && getParentObject() instanceof Product) {
            ((Product) getParentObject()).setAllProductSizes(parentTablePanel.getTableModel().getDataArray());
        }
        return saved;
    }
}
