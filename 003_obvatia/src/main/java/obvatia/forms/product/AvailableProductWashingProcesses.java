/*
 * Dialog for choosing the washing processes of the parent product from all washing processes. Grid
 * rows are WashingProcess objects themselves. getCollectionSelected copies all grid rows without
 * checking any flag, and selectedObject2TableObject returns the chosen object unchanged. After the
 * base save succeeds, the grid's rows become the product's washing processes.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.WashingProcess;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Lets the user pick the washing processes of the parent product; the chosen list becomes the
 * product's washing processes.
 */
public class AvailableProductWashingProcesses extends JABSAvailableOptions {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");

    public AvailableProductWashingProcesses(int accessLevel, JABSTablePanel tablePanel, boolean dbAccessEnabled) {
        super(accessLevel, tablePanel, dbAccessEnabled);
        setTitleForm(res.getString("titleWashingProcesses"));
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
            return ProxyAppServer.getInstance().getProductMgr().genericGetAll(null, WashingProcess.class);
        } catch (Exception ex) {
            // A load failure is reported and gives an empty offer.
            ExceptionHandler.handle(ex);
            return new ArrayList();
        }
    }

    @Override
    public ArrayList getCollectionSelected() {
        // The rows go into a new list, so changes to the returned list leave the grid's data array
        // as it is.
        return new ArrayList(parentTablePanel.getTableModel().getDataArray());
    }

    @Override
    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        // The chosen WashingProcess goes into the grid as it is, and no dbFlag is set here.
        return po;
    }

    @Override
    public void fillHeaderPanelControls() {
        // the parent product is shown in the title of the product screen
    }

    @Override
    protected boolean saveSelectedItems() {
        boolean saved = super.saveSelectedItems();
        // The product's list is replaced only after a successful base save, and only when the
        // parent is a Product.
        if (saved && getParentObject() instanceof Product) {
            ((Product) getParentObject()).setAllProductWashingProcesses(parentTablePanel.getTableModel().getDataArray());
        }
        return saved;
    }
}
