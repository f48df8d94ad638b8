/*
 * Edits a supplier model that belongs to a supplier the caller supplies through setSupplier, and
 * hosts four grids of rows that hang below the model. The map methods copy the code, description,
 * active and inactive dates and remark between the fields and the SupplierModel, and they also
 * write the held supplier back into the object. mapObjectToScreen fills or clears the grids
 * depending on whether the model has been stored. create, load, remove and store hand the current
 * object, or its ID, to the product manager on the application server.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * Maintenance screen for a supplier model: its code, description, active period and remark, with
 * the supplier products, price terms and ordering terms of the model below.
 */
public class JSupplierModel extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
    /**
     * The supplier the model belongs to. It is set by setSupplier or taken from a loaded model,
     * and it is written into the object on every mapScreenToObject.
     */
    protected Supplier supplier;
    protected JABSRedisplayField txtSupplier;
    protected JABSStringTextField txtCode;
    protected JABSStringTextField txtDescription;
    protected JABSDateField dfDateActive;
    protected JABSDateField dfDateInactive;
    protected JABSStringTextField txtRemark;
    protected SupplierModelSupplierProductsTable supplierProductsTable;
    protected SupplierPricingTermsTable supplierModelPricesPerItemTable;
    protected SupplierPricingTermsTable supplierModelVolumePricesTable;
    protected SupplierOrderingTermsTable supplierModelOrderingTermsTable;

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, SupplierModel.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), SupplierModel.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        SupplierModel sm = (SupplierModel) po;
        // The supplier can't be edited on this screen, so it comes from the held field rather than
        // from txtSupplier.
        sm.setSupplier(supplier);
        sm.setCode(txtCode.getText());
        sm.setDescription(txtDescription.getText());
        sm.setDateActive(dfDateActive.getSQLDate());
        sm.setDateInactive(dfDateInactive.getSQLDate());
        sm.setRemark(txtRemark.getText());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        SupplierModel sm = (SupplierModel) po;
        // A new model has no supplier yet, so the one given through setSupplier is kept; a loaded
        // model's own supplier replaces it.
        if (sm.getSupplier() != null) {
            supplier = sm.getSupplier();
        }
        // Shows an empty name when no supplier is known, so getName is never called on null.
        txtSupplier.setText(supplier == null ? "" : supplier.getName());
        txtCode.setText(sm.getCode());
        txtDescription.setText(sm.getDescription());
        dfDateActive.setDate(sm.getDateActive());
        dfDateInactive.setDate(sm.getDateInactive());
        txtRemark.setText(sm.getRemark());
        // the tables below show the rows of this model once it is stored
        if (sm.getID() > 0) {
            supplierProductsTable.populate();
            supplierModelPricesPerItemTable.populate();
            supplierModelVolumePricesTable.populate();
            supplierModelOrderingTermsTable.populate();
        } else {
            // An unsaved model (ID 0 or less) has no rows yet. Clearing the grids drops any rows
            // left over from the model shown before.
            supplierProductsTable.clearTable();
            supplierModelPricesPerItemTable.clearTable();
            supplierModelVolumePricesTable.clearTable();
            supplierModelOrderingTermsTable.clearTable();
        }
    }

    public JComponent getFocusedComponent(int mode) {
        return txtCode;
    }

    public Supplier getSupplier() {
        return supplier;
    }

    public void setSupplier(Supplier supplier) {
        this.supplier = supplier;
    }

    protected void jbInit() {
        // jbInit runs from the super constructor, before the field initializers
        res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
        txtSupplier = new JABSRedisplayField();
        txtSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtCode = new JABSStringTextField();
        // The code is required, is forced to upper case and is sized for 20 characters.
        txtCode.setNotNull(true);
        txtCode.setUppercase(true);
        txtCode.setNoOfChars(20);
        txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtDescription = new JABSStringTextField();
        txtDescription.setNoOfChars(40);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        dfDateActive = new JABSDateField();
        dfDateInactive = new JABSDateField();
        txtRemark = new JABSStringTextField();
        txtRemark.setNoOfChars(80);
        txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        ABSGridBagPanel panel = new ABSGridBagPanel();
        // Each line++ after a field puts the label and its field on the same row and then moves
        // on: the supplier goes on row 1, the code on row 2, and so on down to the remark on row
        // 6.
        int line = 1;
        panel.addComponent(new JLabel(res.getString("lblSupplier")), line, 1);
        panel.addComponent(txtSupplier, line++, 2);
        panel.addComponent(new JLabel(res.getString("Code")), line, 1);
        panel.addComponent(txtCode, line++, 2);
        panel.addComponent(new JLabel(res.getString("Description")), line, 1);
        panel.addComponent(txtDescription, line++, 2);
        panel.addComponent(new JLabel(res.getString("colStartDate")), line, 1);
        panel.addComponent(dfDateActive, line++, 2);
        panel.addComponent(new JLabel(res.getString("colEndDate")), line, 1);
        panel.addComponent(dfDateInactive, line++, 2);
        panel.addComponent(new JLabel(res.getString("lblRemark")), line, 1);
        panel.addComponent(txtRemark, line++, 2);

        // Each grid gets this screen as its parent, so it can read the model whose rows it shows.
        supplierProductsTable = new SupplierModelSupplierProductsTable(this);
        // The boolean separates the per-item grid (true) from the volume-price grid (false) of the
        // same class. setLevel(1) ties both to a supplier model.
        supplierModelPricesPerItemTable = new SupplierPricingTermsTable(this, true);
        supplierModelPricesPerItemTable.setLevel(1);
        supplierModelVolumePricesTable = new SupplierPricingTermsTable(this, false);
        supplierModelVolumePricesTable.setLevel(1);
        // The ordering-term grid takes its level in the constructor; level 1 filters its rows on
        // the SUPPLIERMODEL column with this model's ID.
        supplierModelOrderingTermsTable = new SupplierOrderingTermsTable(this, 1);

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(res.getString("titleSupplierProducts"), supplierProductsTable);
        tabs.addTab(res.getString("titlePricesPerItem"), supplierModelPricesPerItemTable);
        tabs.addTab(res.getString("titleVolumePrices"), supplierModelVolumePricesTable);
        tabs.addTab(res.getString("titleSupplierOrderingTerms"), supplierModelOrderingTermsTable);

        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        add(tabs, BorderLayout.CENTER);
    }
}
