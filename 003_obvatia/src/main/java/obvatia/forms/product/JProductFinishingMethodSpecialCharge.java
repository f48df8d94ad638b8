/*
 * Edits one ProductFinishingMethod, created, loaded, updated and deleted through the product
 * manager's generic calls. The header holds the code, expiration days, sort address and colour.
 * The special charges sit in a child table on a tab. mapScreenToObject takes the charges as the
 * table's current rows, and mapObjectToScreen repopulates the table from the object, so charges
 * are saved only with the finishing method itself.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.forms.billing.SpecialChargeChildTable;
import obvatia.forms.billing.SpecialChargeChildTableFinishingMeth;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * Screen for a finishing method of a product: its expiration days, sort address and color, and the special charges
 * that apply to the product with it.
 */
public class JProductFinishingMethodSpecialCharge extends JABSPresentationObject {

    /**
     * jbInit loads the same bundle before this initializer runs, so res holds it either way.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");
    protected JABSStringTextField txtCode;
    protected JABSSpinField spExpirationDays;
    protected JABSStringTextField txtSortAddress;
    protected JABSStringTextField txtColor;
    /** the special charges that apply to the product with this finishing method */
    protected SpecialChargeChildTable specialChargesTable;

    public JProductFinishingMethodSpecialCharge() {
        super();
        setCurrentObject(new ProductFinishingMethod());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The ID that genericCreate returns is set on the current object for later stores.
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, ProductFinishingMethod.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), ProductFinishingMethod.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        ProductFinishingMethod o = (ProductFinishingMethod) po;
        o.setCode(txtCode.getText());
        // The expiration days are the spin field's whole-number value.
        o.setExpirationDays(spExpirationDays.getIntValue());
        o.setSortAddress(txtSortAddress.getText());
        o.setColor(txtColor.getText());
        // The charges saved are whatever rows the table holds at mapping time, including unsaved
        // edits.
        o.setSpecialCharges(specialChargesTable.getTableModel().getDataArray());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        ProductFinishingMethod o = (ProductFinishingMethod) po;
        txtCode.setText(o.getCode());
        spExpirationDays.setIntValue(o.getExpirationDays());
        txtSortAddress.setText(o.getSortAddress());
        txtColor.setText(o.getColor());
        // The table is refilled from the loaded object, replacing rows shown for a previous
        // finishing method.
        specialChargesTable.populate(o.getSpecialCharges());
    }

    public JComponent getFocusedComponent(int mode) {
        return txtCode;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("Product_Res");
        txtCode = new JABSStringTextField();
        // The code is mandatory and limited to 12 characters; the sort address and colour below
        // are optional.
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(12);
        txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        spExpirationDays = new JABSSpinField();
        txtSortAddress = new JABSStringTextField();
        txtSortAddress.setNotNull(false);
        txtSortAddress.setNoOfChars(12);
        txtSortAddress.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtColor = new JABSStringTextField();
        txtColor.setNotNull(false);
        txtColor.setNoOfChars(20);
        txtColor.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("lblFinishingMethod_Text")), 1, 1);
        panel.addComponent(txtCode, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblExpirationDays")), 2, 1);
        panel.addComponent(spExpirationDays, 2, 2);
        panel.addComponent(new JLabel(res.getString("lblSortAddress")), 3, 1);
        panel.addComponent(txtSortAddress, 3, 2);
        panel.addComponent(new JLabel(res.getString("lblColor")), 4, 1);
        panel.addComponent(txtColor, 4, 2);
        // The table is created with this screen as its owner, and its own title names the tab.
        specialChargesTable = new SpecialChargeChildTableFinishingMeth(this);
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(specialChargesTable.getTitle(), specialChargesTable);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        add(tabs, BorderLayout.CENTER);
    }
}
