/*
 * Data-entry form for a country: code, description, default currency and a tax flag, stored
 * through the customer manager's generic calls. jbInit first calls initialize to build the
 * components and then lays them out. The default postal code format is display-only: neither map
 * method touches it, and only setDefaultPostalCodeDef, called from outside, fills it.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.PostalCodeDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Form of a country: code, description, default currency, whether taxes are defined per country,
 * and the default postal code format as its postal code definitions set it.
 */
public class JCountry extends JABSPresentationObject {
    /**
     * The bundle is filled in initialize and read only while the components are being built.
     */
    private ABSResourceBundle res;
    protected JLabel lblCode, lblDescription, lblCurrency, lblPostalCodeFormat;
    protected JABSStringTextField txtCode;
    protected JABSDescriptionField txtDescription;
    protected CurrencyComboBox cmbCurrency;
    protected JABSCheckBox cbDefineTax;
    /**
     * This field only shows the mask of the default postal code definition and is never copied
     * back into the Country.
     */
    protected JABSRedisplayField txtDefaultPostalCodeFormat;

    public JCountry() {
        setCurrentObject(new Country());
    }

    /** shows the postal code definition that became the country's default */
    public void setDefaultPostalCodeDef(PostalCodeDefinition def) {
        // A missing definition and a definition without a mask both give an empty field.
        txtDefaultPostalCodeFormat.setText(def == null || def.getPcMask() == null ? "" : def.getPcMask());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // After genericCreate, the ID assigned on the server is put on the same object the form
        // shows.
        po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        // The country is loaded by ID through the customer manager, like the other generic calls
        // here.
        return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, Country.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), Country.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        Country c = (Country) po;
        c.setCode(txtCode.getText());
        c.setDescription(txtDescription.getText());
        // The selected item is cast straight to Currency, so an empty selection stores null as the
        // default currency.
        c.setDefaultCurrency((Currency) cmbCurrency.getSelectedItem());
        c.setDefineTax(cbDefineTax.isSelected());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        Country c = (Country) po;
        txtCode.setText(c.getCode());
        txtDescription.setText(c.getDescription());
        // The currency is selected by the object read from the country, so the match depends on
        // how the combo compares its items.
        cmbCurrency.setSelectedItem(c.getDefaultCurrency());
        cbDefineTax.setSelected(c.isDefineTax());
        // the code identifies the country: fixed once it is stored
        txtCode.setEnabled(getMode() != 2 && getAccessLevel() == 0);
    }

    public JComponent getFocusedComponent(int mode) {
        // Mode 2 puts the focus on the description, since the code may be disabled there.
        return mode == 2 ? txtDescription : txtCode;
    }

    protected void initialize() {
        res = ABSResourceBundle.getBundle("Country_Res");
        lblCode = new JLabel(res.getString("colCode"));
        txtCode = new JABSStringTextField();
        // Both the code and the description are marked not-null.
        txtCode.setNotNull(true);
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblDescription = new JLabel(res.getString("colDescription"));
        txtDescription = new JABSDescriptionField();
        txtDescription.setNotNull(true);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCurrency = new JLabel(res.getString("colDefaultCurrencyCode"));
        // The currency combo is built and filled by its own factory.
        cmbCurrency = CurrencyComboBox.createComboBox();
        cbDefineTax = new JABSCheckBox();
        cbDefineTax.setText(res.getString("colDefineTax"));
        lblPostalCodeFormat = new JLabel(res.getString("lblPostalCodeFormat"));
        txtDefaultPostalCodeFormat = new JABSRedisplayField();
        txtDefaultPostalCodeFormat.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    }

    protected void jbInit() {
        // This must come first: the layout below adds the components that initialize creates.
        initialize();
        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(lblCode, 1, 1);
        panel.addComponent(txtCode, 1, 2);
        panel.addComponent(lblDescription, 2, 1);
        panel.addComponent(txtDescription, 2, 2);
        panel.addComponent(lblCurrency, 3, 1);
        panel.addComponent(cmbCurrency, 3, 2);
        // The tax check box carries its own text, so row 4 has no label.
        panel.addComponent(cbDefineTax, 4, 2);
        panel.addComponent(lblPostalCodeFormat, 5, 1);
        panel.addComponent(txtDefaultPostalCodeFormat, 5, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }
}
