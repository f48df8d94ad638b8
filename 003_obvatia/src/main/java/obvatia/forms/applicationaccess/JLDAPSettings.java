/*
 * Edits one LDAPSettings record, the settings of a directory used for login, through the
 * application access manager of ProxyAppServer. The constructor puts an empty LDAPSettings in
 * place as the current object. jbInit builds ten input fields, mapObjectToScreen fills them from a
 * record, and mapScreenToObject writes them back. create, store and remove pass the current
 * object, or its ID, to the server's generic create, update and delete calls. The entered values
 * therefore reach the server only once the screen has been mapped onto the current object.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.ldap.LDAPSettings;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Maintenance screen for the settings of an LDAP directory used to log in.
 */
public class JLDAPSettings extends JABSPresentationObject {

    /**
     * Supplies the label texts; jbInit loads the same bundle again before it builds any label.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LDAP_Res");
    protected JABSStringTextField txtLoginType;
    protected JABSStringTextField txtLDAPType;
    protected JABSStringTextField txtHostname;
    protected JABSSpinField spPortnumber;
    protected JABSStringTextField txtDomain;
    protected JABSStringTextField txtFqDomainName;
    protected JABSStringTextField txtGroupSearchName;
    protected JABSStringTextField txtRdnAttribute;
    protected JABSStringTextField txtBindUsername;
    protected JABSStringTextField txtBindPassword;

    public JLDAPSettings() {
        super();
        // A new screen starts with a fresh LDAPSettings, so create and store have an object to
        // send before any record is loaded.
        setCurrentObject(new LDAPSettings());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // genericCreate returns the ID the server gave the new record. Keeping it on the current
        // object lets a later store or remove reach that same record.
        po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        // Returns the record read for this ID and class without making it the current object.
        return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(id, LDAPSettings.class);
    }

    public void remove() throws Exception {
        // Deletes by the current object's ID, which is the one set by create or carried by a
        // loaded record.
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(getCurrentObject().getID(), LDAPSettings.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        // The cast expects an LDAPSettings; any other PersistentObject throws ClassCastException.
        // Each field has its own setter, so a field added in jbInit needs a line here and one in
        // mapObjectToScreen.
        LDAPSettings o = (LDAPSettings) po;
        o.setLoginType(txtLoginType.getText());
        o.setLDAPType(txtLDAPType.getText());
        o.setHostname(txtHostname.getText());
        // The port is read as an int from the spin field, not as text.
        o.setPortnumber(spPortnumber.getIntValue());
        o.setDomain(txtDomain.getText());
        o.setFqDomainName(txtFqDomainName.getText());
        o.setGroupSearchName(txtGroupSearchName.getText());
        o.setRdnAttribute(txtRdnAttribute.getText());
        o.setBindUsername(txtBindUsername.getText());
        o.setBindPassword(txtBindPassword.getText());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        LDAPSettings o = (LDAPSettings) po;
        txtLoginType.setText(o.getLoginType());
        txtLDAPType.setText(o.getLDAPType());
        txtHostname.setText(o.getHostname());
        // The stored port goes back through setIntValue, the counterpart of getIntValue when
        // mapping back.
        spPortnumber.setIntValue(o.getPortnumber());
        txtDomain.setText(o.getDomain());
        txtFqDomainName.setText(o.getFqDomainName());
        txtGroupSearchName.setText(o.getGroupSearchName());
        txtRdnAttribute.setText(o.getRdnAttribute());
        txtBindUsername.setText(o.getBindUsername());
        txtBindPassword.setText(o.getBindPassword());
    }

    public JComponent getFocusedComponent(int mode) {
        // The login type field gets the focus in every mode, because the mode argument is not
        // read.
        return txtLoginType;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("LDAP_Res");
        txtLoginType = new JABSStringTextField();
        // Every text field gets the same three settings: setNotNull(false), a character count and
        // a preferred width. The width is medium for the two type fields and long for the rest.
        txtLoginType.setNotNull(false);
        // setNoOfChars gets 20 for the two type fields, 40 for the RDN attribute, and 80 for host,
        // domain, full domain, group search, bind user and bind password.
        txtLoginType.setNoOfChars(20);
        txtLoginType.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtLDAPType = new JABSStringTextField();
        txtLDAPType.setNotNull(false);
        txtLDAPType.setNoOfChars(20);
        txtLDAPType.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtHostname = new JABSStringTextField();
        txtHostname.setNotNull(false);
        txtHostname.setNoOfChars(80);
        txtHostname.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // The port spin field gets none of the text field settings.
        spPortnumber = new JABSSpinField();
        txtDomain = new JABSStringTextField();
        txtDomain.setNotNull(false);
        txtDomain.setNoOfChars(80);
        txtDomain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtFqDomainName = new JABSStringTextField();
        txtFqDomainName.setNotNull(false);
        txtFqDomainName.setNoOfChars(80);
        txtFqDomainName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtGroupSearchName = new JABSStringTextField();
        txtGroupSearchName.setNotNull(false);
        txtGroupSearchName.setNoOfChars(80);
        txtGroupSearchName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtRdnAttribute = new JABSStringTextField();
        txtRdnAttribute.setNotNull(false);
        txtRdnAttribute.setNoOfChars(40);
        txtRdnAttribute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtBindUsername = new JABSStringTextField();
        txtBindUsername.setNotNull(false);
        txtBindUsername.setNoOfChars(80);
        txtBindUsername.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtBindPassword = new JABSStringTextField();
        txtBindPassword.setNotNull(false);
        txtBindPassword.setNoOfChars(80);
        txtBindPassword.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        ABSGridBagPanel panel = new ABSGridBagPanel();
        // Each label and its field share the first index, 1 to 10 in screen order. The label takes
        // 1 as the second index and its field takes 2.
        panel.addComponent(new JLabel(res.getString("lblLoginType")), 1, 1);
        panel.addComponent(txtLoginType, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblLDAPType")), 2, 1);
        panel.addComponent(txtLDAPType, 2, 2);
        panel.addComponent(new JLabel(res.getString("lblHostname")), 3, 1);
        panel.addComponent(txtHostname, 3, 2);
        panel.addComponent(new JLabel(res.getString("lblPortnumber")), 4, 1);
        panel.addComponent(spPortnumber, 4, 2);
        panel.addComponent(new JLabel(res.getString("lblDomain")), 5, 1);
        panel.addComponent(txtDomain, 5, 2);
        panel.addComponent(new JLabel(res.getString("lblFqDomainName")), 6, 1);
        panel.addComponent(txtFqDomainName, 6, 2);
        panel.addComponent(new JLabel(res.getString("lblGroupSearchName")), 7, 1);
        panel.addComponent(txtGroupSearchName, 7, 2);
        panel.addComponent(new JLabel(res.getString("lblRdnAttribute")), 8, 1);
        panel.addComponent(txtRdnAttribute, 8, 2);
        panel.addComponent(new JLabel(res.getString("lblBindUsername")), 9, 1);
        panel.addComponent(txtBindUsername, 9, 2);
        panel.addComponent(new JLabel(res.getString("lblBindPassword")), 10, 1);
        panel.addComponent(txtBindPassword, 10, 2);
        setLayout(new BorderLayout());
        // In the NORTH slot of a BorderLayout, the grid keeps its preferred height at the top
        // instead of stretching over the whole screen.
        add(panel, BorderLayout.NORTH);
    }
}
