/*
 * Dialog for choosing the finishing methods of the parent product from all finishing methods.
 * getCollectionSelected turns each grid row not flagged 'D' into a FinishingMethod with the row's
 * ID, code and descriptions. selectedObject2TableObject maps a chosen method by ID to its existing
 * row, or else to a new ProductFinishingMethod flagged 'I'. After the base save succeeds, the
 * grid's rows become the product's finishing methods.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Lets the user pick the finishing methods of the parent product. A product finishing method
 * carries the ID of its finishing method; rows already on the product keep their settings.
 */
public class AvailableProductFinishingMethods extends JABSAvailableOptions {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");

    public AvailableProductFinishingMethods(int accessLevel, JABSTablePanel tablePanel, boolean dbAccessEnabled) {
        super(accessLevel, tablePanel, dbAccessEnabled);
        setTitleForm(res.getString("titlePossible_Finishing"));
        setTitleAvailable(res.getString("titleAvailable"));
        setTitleSelected(res.getString("titleSelected"));
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new POCodeMLDescriptionTableModel();
    }

    @Override
    public ArrayList getInitialCollectionAvailable() {
        try {
            return ProxyAppServer.getInstance().getProductMgr().genericGetAll(null, FinishingMethod.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            // A load failure is reported and gives an empty offer.
            return new ArrayList();
        }
    }

    @Override
    public ArrayList getCollectionSelected() {
        ArrayList<FinishingMethod> selected = new ArrayList<FinishingMethod>();
        for (Object row : parentTablePanel.getTableModel().getDataArray()) {
            ProductFinishingMethod pfm = (ProductFinishingMethod) row;
            if (pfm.getDbFlag() == 'D') {
                continue;
            }
            // A row's ID is the finishing method's ID, so the rebuilt object carries the same ID
            // as the offered method.
            FinishingMethod fm = new FinishingMethod(pfm.getID());
            fm.setCode(pfm.getCode());
            fm.setAllDescriptions(pfm.getAllDescriptions());
            selected.add(fm);
        }
        return selected;
    }

    @Override
    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        for (Object row : parentTablePanel.getTableModel().getDataArray()) {
            // Matching is by ID over all rows, including those flagged 'D'. Choosing a removed
            // method again returns that row with its flag as it was.
            if (((PersistentObject) row).getID() == po.getID()) {
                return (PersistentObject) row;
            }
        }
        FinishingMethod fm = (FinishingMethod) po;
        // A new row copies the method's ID, code and descriptions, and takes the parent object as
        // its product.
        ProductFinishingMethod pfm = new ProductFinishingMethod(fm.getID());
        pfm.setCode(fm.getCode());
        pfm.setAllDescriptions(fm.getAllDescriptions());
        pfm.setProduct((Product) getParentObject());
        pfm.setDbFlag('I');
        return pfm;
    }

    @Override
    public void fillHeaderPanelControls() {
        // the parent product is shown in the title of the product screen
    }

    @Override
    protected boolean saveSelectedItems() {
        boolean saved = super.saveSelectedItems();
        // The product's list is replaced only when the base save returns true and the parent is a
        // Product.
        if (saved && getParentObject() instanceof Product) {
            ((Product) getParentObject()).setAllProductFinishingMethods(parentTablePanel.getTableModel().getDataArray());
        }
        return saved;
    }
}
