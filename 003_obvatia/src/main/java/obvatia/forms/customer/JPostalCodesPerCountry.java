/*
 * Edits one postal code of a country, together with its street, city, county and state, and shows
 * its per-activity table below the grid. The country is not edited here: it comes from the parent
 * object and is shown read only, and mapScreenToObject copies it onto the record.
 * mapObjectToScreen fills the activities table only for a record that already has an ID. Load,
 * create, update and delete are generic customer manager calls on PostalCode.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.PostalCode;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Form of one postal code of a country and the street, city, county and state it stands for, with the sales employees of
 * the postal code per activity (ActivityPerPostalCodeTable), which a stored postal code gets.
 */
public class JPostalCodesPerCountry extends JABSPresentationObject {
    /**
     * Bundle "Country_Res", set in initialize and used for every label.
     */
    private ABSResourceBundle res;
    protected JLabel lblCountry, lblPostalCode, lblStreet, lblCity, lblCounty, lblState;
    protected JABSRedisplayField txtCountry;
    protected JABSStringTextField txtPostalCode, txtStreet, txtCity, txtCounty, txtState;
    /**
     * Created in jbInit after the grid; it is given this form so it can work on the current postal
     * code.
     */
    protected ActivityPerPostalCodeTable activitiesTable;

    public JPostalCodesPerCountry() {
        setCurrentObject(new PostalCode());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        PostalCode pc = (PostalCode) po;
        // Without a parent country, both parts of the country field are left empty.
        Country country = (Country) getParentObject();
        if (country == null)
            txtCountry.setText("", "");
        else
            txtCountry.setText(country.getCode(), country.getDescription());
        txtPostalCode.setText(pc.getPostalCode());
        txtStreet.setText(pc.getStreet());
        txtCity.setText(pc.getCity());
        txtCounty.setText(pc.getCounty());
        txtState.setText(pc.getState());
        // the postal code identifies the row: fixed once it is stored
        txtPostalCode.setEnabled(getMode() != 2 && getAccessLevel() == 0);
        // the activities are stored under the postal code's ID: a new postal code gets them once it is saved
        if (pc.getID() > 0) {
            // A positive ID means the postal code is stored, so its activities can be loaded. A
            // new record instead has all its rows cleared, so rows left from the previous record
            // are not shown.
            activitiesTable.populate();
        } else {
            activitiesTable.getTableModel().removeAllRows();
        }
        // Adding activities is only allowed while the record has a positive ID.
        activitiesTable.setEnabledAddButton(pc.getID() > 0);
    }

    protected void mapScreenToObject(PersistentObject po) {
        PostalCode pc = (PostalCode) po;
        // The country is taken from the parent on every mapping, so the saved code always belongs
        // to the country shown.
        pc.setCountry((Country) getParentObject());
        pc.setPostalCode(txtPostalCode.getText());
        pc.setStreet(txtStreet.getText());
        pc.setCity(txtCity.getText());
        pc.setCounty(txtCounty.getText());
        pc.setState(txtState.getText());
    }

    public JComponent getFocusedComponent(int mode) {
        // In mode 2 the postal code field is disabled, so focus goes to the street.
        return mode == 2 ? txtStreet : txtPostalCode;
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, PostalCode.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), PostalCode.class);
    }

    /**
     * Every editable field gets the long width; notNull marks it as required.
     */
    private JABSStringTextField field(boolean notNull) {
        JABSStringTextField f = new JABSStringTextField();
        f.setNotNull(notNull);
        f.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        return f;
    }

    protected void initialize() {
        res = ABSResourceBundle.getBundle("Country_Res");
        lblCountry = new JLabel(res.getString("lblCountry_Text"));
        txtCountry = new JABSRedisplayField();
        txtCountry.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblPostalCode = new JLabel(res.getString("lblPostalCode"));
        // Only the postal code is required; street, city, county and state may stay empty.
        txtPostalCode = field(true);
        lblStreet = new JLabel(res.getString("lblStreet"));
        txtStreet = field(false);
        lblCity = new JLabel(res.getString("lblCity"));
        txtCity = field(false);
        lblCounty = new JLabel(res.getString("lblCounty"));
        txtCounty = field(false);
        lblState = new JLabel(res.getString("lblState"));
        txtState = field(false);
    }

    protected void jbInit() {
        initialize();
        ABSGridBagPanel panel = new ABSGridBagPanel();
        // The two arrays are paired by index: row i + 1 gets labels[i] in column 1 and fields[i]
        // in column 2, so the country appears on row 1 and the state on row 6.
        JLabel[] labels = { lblCountry, lblPostalCode, lblStreet, lblCity, lblCounty, lblState };
        java.awt.Component[] fields = { txtCountry, txtPostalCode, txtStreet, txtCity, txtCounty, txtState };
        for (int i = 0; i < labels.length; i++) {
            panel.addComponent(labels[i], i + 1, 1);
            panel.addComponent(fields[i], i + 1, 2);
        }
        activitiesTable = new ActivityPerPostalCodeTable(this);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.WEST);
        add(activitiesTable, BorderLayout.SOUTH);
    }
}
