/*
 * Edits one aggregated supplier product. Its header fields sit in a grid panel above five tabbed
 * child tables for sizes, linked laundry products, prices per item, volume prices and ordering
 * terms. Create, load, store and remove go straight to the product manager's generic calls.
 * mapObjectToScreen fills the fields and either repopulates the child tables or clears them;
 * mapScreenToObject reads the fields back and hands the size grid's rows to the product. The
 * supplier comes from the loaded object or from setSupplier, never from a screen field.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.SizeType;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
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
 * Maintenance screen for an aggregated supplier product: the product of a supplier (and model),
 * with its sizes, the laundry products linked to it, and its price and ordering terms.
 */
public class JAggSupplierProduct extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
    /**
     * Supplier of the product being edited; a caller can set it for a new product, and a loaded
     * product that has a supplier replaces it.
     */
    protected Supplier supplier;
    protected JABSRedisplayField txtSupplier;
    protected JABSSupplierModelSearchField srfModel;
    protected JABSStringTextField txtCode;
    protected JABSStringTextField txtDescription;
    protected SizeTypeComboBox cmbSizeType;
    protected JABSDateField dfDateActive;
    protected JABSDateField dfDateInactive;
    protected JABSStringTextField txtRemark;
    protected SupplierProductSizeTable supplierProductSizeTable;
    protected AggLaundryProductsTable laundryProductsTable;
    protected SupplierPricingTermsTable pricesPerItemTable;
    protected SupplierPricingTermsTable volumePricesTable;
    protected SupplierOrderingTermsTable supplierModelOrderingTermsTable;

    public JAggSupplierProduct(DataEntryFormIC dataEntryFormIC) {
        super(dataEntryFormIC);
    }

    /**
     * The ID returned by the server is written onto the current object, so later store and remove
     * calls address the new record.
     */
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, AggSupplierProduct.class);
    }

    public void remove() throws Exception {
        // Deletion uses only the ID of the current object.
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), AggSupplierProduct.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        AggSupplierProduct sp = (AggSupplierProduct) po;
        // Taken from the field, not from txtSupplier, which only displays the supplier's name.
        sp.setSupplier(supplier);
        sp.setSupplierModel((SupplierModel) srfModel.getPersistentObject());
        sp.setCode(txtCode.getText());
        sp.setDescription(txtDescription.getText());
        sp.setSizeType((SizeType) cmbSizeType.getSelectedItem());
        sp.setDateActive(dfDateActive.getSQLDate());
        sp.setDateInactive(dfDateInactive.getSQLDate());
        sp.setRemark(txtRemark.getText());
        // the sizes chosen and ordered in their grid, which the product's store inserts, updates and deletes by their flags
        sp.setAllSupplierProductSizes(supplierProductSizeTable.getTableModel().getDataArray());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        AggSupplierProduct sp = (AggSupplierProduct) po;
        // A product without a supplier keeps the one given through setSupplier, so a new product
        // opened for a supplier still shows that supplier and filters by it.
        if (sp.getSupplier() != null) {
            supplier = sp.getSupplier();
        }
        txtSupplier.setText(supplier == null ? "" : supplier.getName());
        // The model search is filtered by the supplier's ID, or by -1 when there is no supplier.
        srfModel.setFilterForSupplier(supplier == null ? -1 : supplier.getID());
        srfModel.setPersistentObject(sp.getSupplierModel());
        txtCode.setText(sp.getCode());
        txtDescription.setText(sp.getDescription());
        // A product without a size type clears the combo, so it does not keep the previous
        // product's selection.
        if (sp.getSizeType() != null) {
            cmbSizeType.setSelectedItemByID(sp.getSizeType().getID());
        } else {
            cmbSizeType.setSelectedItem(null);
        }
        dfDateActive.setDate(sp.getDateActive());
        dfDateInactive.setDate(sp.getDateInactive());
        txtRemark.setText(sp.getRemark());
        // the child grids show the rows of a stored product only
        if (sp.getID() > 0) {
            supplierProductSizeTable.populate();
            laundryProductsTable.populate();
            pricesPerItemTable.populate();
            volumePricesTable.populate();
            supplierModelOrderingTermsTable.populate();
        } else {
            supplierProductSizeTable.clearTable();
            laundryProductsTable.clearTable();
            pricesPerItemTable.clearTable();
            volumePricesTable.clearTable();
            supplierModelOrderingTermsTable.clearTable();
        }
    }

    /**
     * The code field gets the focus whatever the mode.
     */
    public JComponent getFocusedComponent(int mode) {
        return txtCode;
    }

    public void setSupplier(Supplier supplier) {
        this.supplier = supplier;
    }

    public SupplierProductSizeTable getSupplierProductSizeTable() {
        return supplierProductSizeTable;
    }

    public AggLaundryProductsTable getLaundryProductsTable() {
        return laundryProductsTable;
    }

    protected void jbInit() {
        // jbInit runs from the super constructor, before the field initializers
        res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
        txtSupplier = new JABSRedisplayField();
        txtSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfModel = new JABSSupplierModelSearchField();
        srfModel.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtCode = new JABSStringTextField();
        txtCode.setNotNull(true);
        txtCode.setUppercase(true);
        // The code is required, upper-cased and limited to 20 characters; the description and the
        // remark take 40 and 80 characters.
        txtCode.setNoOfChars(20);
        txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtDescription = new JABSStringTextField();
        txtDescription.setNoOfChars(40);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbSizeType = SizeTypeComboBox.createComboBox();
        cmbSizeType.refresh(2);
        cmbSizeType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        dfDateActive = new JABSDateField();
        dfDateInactive = new JABSDateField();
        txtRemark = new JABSStringTextField();
        txtRemark.setNoOfChars(80);
        txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        ABSGridBagPanel panel = new ABSGridBagPanel();
        // Each label goes in column 1 and its field in column 2 of the same row; line grows only
        // after the field is placed, so every pair shares a row and the eight pairs fill rows 1 to
        // 8.
        int line = 1;
        panel.addComponent(new JLabel(res.getString("lblSupplier")), line, 1);
        panel.addComponent(txtSupplier, line++, 2);
        panel.addComponent(new JLabel(res.getString("lblSupplierModel")), line, 1);
        panel.addComponent(srfModel, line++, 2);
        panel.addComponent(new JLabel(res.getString("Code")), line, 1);
        panel.addComponent(txtCode, line++, 2);
        panel.addComponent(new JLabel(res.getString("Description")), line, 1);
        panel.addComponent(txtDescription, line++, 2);
        panel.addComponent(new JLabel(res.getString("cmbSizeType_Text")), line, 1);
        panel.addComponent(cmbSizeType, line++, 2);
        panel.addComponent(new JLabel(res.getString("colStartDate")), line, 1);
        panel.addComponent(dfDateActive, line++, 2);
        panel.addComponent(new JLabel(res.getString("colEndDate")), line, 1);
        panel.addComponent(dfDateInactive, line++, 2);
        panel.addComponent(new JLabel(res.getString("lblRemark")), line, 1);
        panel.addComponent(txtRemark, line++, 2);

        supplierProductSizeTable = new SupplierProductSizeTable(this);
        laundryProductsTable = new AggLaundryProductsTable(this);
        // One pricing terms class serves both price tabs: true builds the per-item table and false
        // the volume one.
        pricesPerItemTable = new SupplierPricingTermsTable(this, true);
        pricesPerItemTable.setLevel(2);
        volumePricesTable = new SupplierPricingTermsTable(this, false);
        volumePricesTable.setLevel(2);
        supplierModelOrderingTermsTable = new SupplierOrderingTermsTable(this, 2);

        JTabbedPane tabs = new JTabbedPane();
        // Tab titles come from the same bundle as the header labels.
        tabs.addTab(res.getString("lblSupplierProductSize"), supplierProductSizeTable);
        tabs.addTab(res.getString("lblLaundryProduct_Text"), laundryProductsTable);
        tabs.addTab(res.getString("titlePricesPerItem"), pricesPerItemTable);
        tabs.addTab(res.getString("titleVolumePrices"), volumePricesTable);
        tabs.addTab(res.getString("titleSupplierOrderingTerms"), supplierModelOrderingTermsTable);

        // The header panel at north keeps its preferred height, while the tabs in the centre take
        // the rest of the space.
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        add(tabs, BorderLayout.CENTER);
    }
}
