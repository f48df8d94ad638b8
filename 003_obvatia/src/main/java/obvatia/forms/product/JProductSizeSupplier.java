/*
 * Edits one SupplierProduct: the supplier of a product size, the supplier's own product code,
 * description and size code, and an active flag. create, load, store and remove pass the current
 * object to the product manager reached through ProxyAppServer, or pass its ID with the
 * SupplierProduct class. mapScreenToObject and mapObjectToScreen copy values between the current
 * object and the five fields built in jbInit, so jbInit must have run before either mapping is
 * used. create writes the ID that the server returns back onto the object, and remove later reads
 * that ID.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProduct;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Screen for a supplier of a product size: the supplier and its own codes for the product and size.
 */
public class JProductSizeSupplier extends JABSPresentationObject {

    /**
     * The bundle supplies the label and check box texts read in jbInit. This initializer assigns
     * it again after the super constructor returns, because Java runs field initializers only at
     * that point.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");
    protected SupplierComboBox cmbSupplier;
    protected JABSStringTextField txtSupplierProductCode;
    protected JABSStringTextField txtSupplierProductDescription;
    protected JABSStringTextField txtSupplierSizeCode;
    protected JABSCheckBox cbActive;

    public JProductSizeSupplier() {
        super();
        // A new SupplierProduct is the current object until another one replaces it, so the casts
        // in the mappings have a SupplierProduct to work on from the start.
        setCurrentObject(new SupplierProduct());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // genericCreate returns the ID the server gives the new row. Setting that ID on the same
        // object lets a later remove() or store() address that row.
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, SupplierProduct.class);
    }

    public void remove() throws Exception {
        // Only the ID and the class go to the server; the fields on screen are not read.
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), SupplierProduct.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        SupplierProduct o = (SupplierProduct) po;
        // getSelectedItem() is null when no supplier is chosen, and the cast passes null through,
        // so the object then gets no supplier. The combo has no setNotNull call.
        o.setSupplier((Supplier) cmbSupplier.getSelectedItem());
        o.setSupplierProductCode(txtSupplierProductCode.getText());
        o.setSupplierProductDescription(txtSupplierProductDescription.getText());
        o.setSupplierSizeCode(txtSupplierSizeCode.getText());
        o.setActive(cbActive.isSelected());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        SupplierProduct o = (SupplierProduct) po;
        if (o.getSupplier() != null) {
            // The entry is selected by ID, so the combo finds its own entry for the supplier
            // whether or not that entry is the same instance as o.getSupplier().
            cmbSupplier.setSelectedItemByID(o.getSupplier().getID());
        } else {
            // Clearing the selection keeps the supplier of the previously shown object from
            // staying on screen.
            cmbSupplier.setSelectedItem(null);
        }
        txtSupplierProductCode.setText(o.getSupplierProductCode());
        txtSupplierProductDescription.setText(o.getSupplierProductDescription());
        txtSupplierSizeCode.setText(o.getSupplierSizeCode());
        cbActive.setSelected(o.isActive());
    }

    public JComponent getFocusedComponent(int mode) {
        // Every mode puts the focus on the supplier combo.
        return cmbSupplier;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("Product_Res");
        cmbSupplier = SupplierComboBox.createComboBox();
        cmbSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtSupplierProductCode = new JABSStringTextField();
        // All three text fields may stay empty. The two codes take up to 20 characters and the
        // description takes 40, as passed to setNoOfChars.
        txtSupplierProductCode.setNotNull(false);
        txtSupplierProductCode.setNoOfChars(20);
        txtSupplierProductCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtSupplierProductDescription = new JABSStringTextField();
        txtSupplierProductDescription.setNotNull(false);
        txtSupplierProductDescription.setNoOfChars(40);
        txtSupplierProductDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtSupplierSizeCode = new JABSStringTextField();
        txtSupplierSizeCode.setNotNull(false);
        txtSupplierSizeCode.setNoOfChars(20);
        txtSupplierSizeCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("cbActive"));

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("titleSupplier")), 1, 1);
        panel.addComponent(cmbSupplier, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblSupplierProductCode")), 2, 1);
        panel.addComponent(txtSupplierProductCode, 2, 2);
        panel.addComponent(new JLabel(res.getString("lblSupplierProductDescription")), 3, 1);
        panel.addComponent(txtSupplierProductDescription, 3, 2);
        panel.addComponent(new JLabel(res.getString("lblSupplierSizeCode")), 4, 1);
        panel.addComponent(txtSupplierSizeCode, 4, 2);
        // The check box carries its own text from the bundle, so it sits in column 2 of row 5 with
        // no label in column 1.
        panel.addComponent(cbActive, 5, 2);
        setLayout(new BorderLayout());
        // NORTH keeps the grid at its preferred height at the top of the screen.
        add(panel, BorderLayout.NORTH);
    }
}
