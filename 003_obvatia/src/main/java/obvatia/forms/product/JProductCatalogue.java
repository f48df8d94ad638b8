/*
 * Edits one ProductCatalogue, the link between a product and a catalogue chosen from a combo of
 * every catalogue. It is created, loaded, updated and deleted through the product manager's
 * generic calls. The product is taken from the parent object each time the screen is mapped to the
 * object, and mapObjectToScreen restores only the catalogue choice.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Catalogue;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductCatalogue;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Screen that links a product to a catalogue.
 */
public class JProductCatalogue extends JABSPresentationObject {

    /**
     * jbInit loads the same bundle before this initializer runs, so res holds it either way.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductCatalogue_Res");
    protected JABSComboBox cmbCatalogue;

    public JProductCatalogue() {
        super();
        setCurrentObject(new ProductCatalogue());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The ID that genericCreate returns is set on the link, so later store and remove calls
        // address the same row.
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, ProductCatalogue.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), ProductCatalogue.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        ProductCatalogue o = (ProductCatalogue) po;
        // the catalogue is linked to the product whose table opened the dialog
        o.setProduct((Product) getParentObject());
        // No catalogue chosen is stored as null.
        o.setCatalogue((Catalogue) cmbCatalogue.getSelectedItem());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        ProductCatalogue o = (ProductCatalogue) po;
        // The catalogue is selected by ID, because the combo holds its own instances.
        if (o.getCatalogue() != null) {
            cmbCatalogue.setSelectedItemByID(o.getCatalogue().getID());
        } else {
            cmbCatalogue.setSelectedItem(null);
        }
    }

    public JComponent getFocusedComponent(int mode) {
        return cmbCatalogue;
    }

    /**
     * This sets the product on the current object, but mapScreenToObject replaces it with the
     * parent object on every mapping.
     */
    public void setProduct(Product product) {
        ((ProductCatalogue) getCurrentObject()).setProduct(product);
    }

    /** a combo of all catalogues */
    private static JABSComboBox createCatalogueCombo() {
        POCodeMLDescriptionTableModel model = new POCodeMLDescriptionTableModel();
        try {
            // A null filter on genericGetAll fetches every catalogue.
            model.setDataArray((ArrayList) ProxyAppServer.getInstance().getProductMgr().genericGetAll(null, Catalogue.class));
        } catch (Exception ex) {
            // If the fetch fails, the error is handled and the combo is built on an empty model.
            ExceptionHandler.handle(ex);
        }
        return new JABSComboBox(model);
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("ProductCatalogue_Res");
        cmbCatalogue = createCatalogueCombo();
        cmbCatalogue.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        ABSGridBagPanel panel = new ABSGridBagPanel();
        // One fixed row: the label in column 1 and the combo in column 2.
        panel.addComponent(new JLabel(res.getString("lblCatalogue")), 1, 1);
        panel.addComponent(cmbCatalogue, 1, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
