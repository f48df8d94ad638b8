/*
 * Edits one AggSupplierProductSize record through the application server's product manager, with
 * one generic call each for create, load, remove and store. The mapping methods copy the size, the
 * two dates and the remark between the widgets and the object. The four grids on the tabs are
 * filled or cleared when an object is shown, but mapScreenToObject never reads them back. jbInit
 * has to run before either mapping method, because both use the widgets it creates.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * Maintenance screen for one size of an aggregated supplier product, with its price and ordering
 * terms.
 */
public class JAggSupplierProductSize extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
    protected SizeDefinitionComboBox cmbSize;
    protected JABSDateField dfDateActive;
    protected JABSDateField dfDateInactive;
    protected JABSStringTextField txtRemark;
    /**
     * Both price grids are the same SupplierPricingTermsTable type, and only the boolean that
     * jbInit passes tells them apart: true for prices per item, false for volume prices.
     */
    protected SupplierPricingTermsTable pricesPerItemTable;
    protected SupplierPricingTermsTable volumePricesTable;
    protected SupplierOrderingTermsTable supplierModelOrderingTermsTable;
    /** the laundry product sizes linked to the supplier product size */
    protected ProdSizeAggSupplProdSizeTable linkedSizesTable;

    /**
     * Only passes the data entry form to the superclass; no AggSupplierProductSize is set as the
     * current object here.
     */
    public JAggSupplierProductSize(DataEntryFormIC dataEntryFormIC) {
        super(dataEntryFormIC);
    }

    /**
     * Writes the ID returned by genericCreate back onto the current object, so later store and
     * remove calls address the new record.
     */
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, AggSupplierProductSize.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), AggSupplierProductSize.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    /**
     * Copies only the header fields; the price, ordering-term and linked-size grids are not read
     * here. The cast fails with ClassCastException for any other type.
     */
    protected void mapScreenToObject(PersistentObject po) {
        AggSupplierProductSize size = (AggSupplierProductSize) po;
        size.setSize((SizeDefinition) cmbSize.getSelectedItem());
        size.setDateActive(dfDateActive.getSQLDate());
        size.setDateInactive(dfDateInactive.getSQLDate());
        size.setRemark(txtRemark.getText());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        AggSupplierProductSize size = (AggSupplierProductSize) po;
        // The size is selected by its ID rather than by object reference; without a size, the
        // combo shows no selection.
        if (size.getSize() != null) {
            cmbSize.setSelectedItemByID(size.getSize().getID());
        } else {
            cmbSize.setSelectedItem(null);
        }
        dfDateActive.setDate(size.getDateActive());
        dfDateInactive.setDate(size.getDateInactive());
        txtRemark.setText(size.getRemark());
        // Only a stored record, one with an ID above zero, has rows to show. For a new record all
        // four grids are emptied, so rows from the record shown before do not stay on screen.
        if (size.getID() > 0) {
            pricesPerItemTable.populate();
            volumePricesTable.populate();
            supplierModelOrderingTermsTable.populate();
            // Only the linked sizes grid gets explicit criteria: a condition on the
            // AGGSUPPLIERPRODUCTSIZE column built with this record's ID. The other three grids
            // populate without arguments.
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("AGGSUPPLIERPRODUCTSIZE", 1, size.getID(), 9);
            linkedSizesTable.populate(sc);
        } else {
            linkedSizesTable.clearTable();
            pricesPerItemTable.clearTable();
            volumePricesTable.clearTable();
            supplierModelOrderingTermsTable.clearTable();
        }
    }

    public JComponent getFocusedComponent(int mode) {
        return cmbSize;
    }

    protected void jbInit() {
        // jbInit runs from the super constructor, before the field initializers
        res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
        cmbSize = SizeDefinitionComboBox.createComboBox();
        cmbSize.setNotNull(true);
        cmbSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        dfDateActive = new JABSDateField();
        dfDateInactive = new JABSDateField();
        txtRemark = new JABSStringTextField();
        txtRemark.setNoOfChars(80);
        txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        ABSGridBagPanel panel = new ABSGridBagPanel();
        // line goes up only after each field, so a label and its field share a row: size on 1, the
        // two dates on 2 and 3, the remark on 4.
        int line = 1;
        panel.addComponent(new JLabel(res.getString("lblSize")), line, 1);
        panel.addComponent(cmbSize, line++, 2);
        panel.addComponent(new JLabel(res.getString("colStartDate")), line, 1);
        panel.addComponent(dfDateActive, line++, 2);
        panel.addComponent(new JLabel(res.getString("colEndDate")), line, 1);
        panel.addComponent(dfDateInactive, line++, 2);
        panel.addComponent(new JLabel(res.getString("lblRemark")), line, 1);
        panel.addComponent(txtRemark, line++, 2);

        // All three term grids get level 3, through setLevel for the price grids and through a
        // constructor argument for ordering terms; what the level means is up to those table
        // classes.
        pricesPerItemTable = new SupplierPricingTermsTable(this, true);
        pricesPerItemTable.setLevel(3);
        volumePricesTable = new SupplierPricingTermsTable(this, false);
        volumePricesTable.setLevel(3);
        supplierModelOrderingTermsTable = new SupplierOrderingTermsTable(this, 3);
        linkedSizesTable = new ProdSizeAggSupplProdSizeTable(this);

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(res.getString("titlePricesPerItem"), pricesPerItemTable);
        tabs.addTab(res.getString("titleVolumePrices"), volumePricesTable);
        tabs.addTab(res.getString("titleSupplierOrderingTerms"), supplierModelOrderingTermsTable);
        tabs.addTab(res.getString("titleLinkedSizes"), linkedSizesTable);

        // The header sits at the top, and the tabs take the remaining space in the centre.
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        add(tabs, BorderLayout.CENTER);
    }
}
