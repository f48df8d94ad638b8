/*
 * Edits one cluster of application servers. mapObjectToScreen and mapScreenToObject move code,
 * description, type and master server between the fields and a typed AppServerCluster, so no casts
 * are needed. create, load, remove and store send the current object, or its ID with the class,
 * through the application access manager's generic calls. The constructor starts with a new
 * cluster, and create replaces its ID with the one the server returns. When a cluster is shown,
 * the master server is found in its combo by ID.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Maintenance screen for a cluster of application servers: code, description, type and master server.
 */
public class JAppServerClusterDetails extends JABSPresentationObjectGeneric<AppServerCluster> {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("AppServerCluster_Res");
    protected JABSStringTextField txtCode;
    protected JABSStringTextField txtDescription;
    protected JABSSpinField spType;
    protected ApplicationServerComboBox cmbMasterApplicationServer;

    public JAppServerClusterDetails() {
        super();
        // A new cluster is set as the current object, so the screen has an object to map before
        // any record is loaded.
        setCurrentObject(new AppServerCluster(-1));
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The ID returned by the server replaces the one the object was built with, so later store
        // and remove address the new record.
        po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po));
    }

    public AppServerCluster load(long id) throws Exception {
        // The class argument lets the generic load return an AppServerCluster without a cast.
        return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(id, AppServerCluster.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(getCurrentObject().getID(), AppServerCluster.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(AppServerCluster o) {
        o.setCode(txtCode.getText());
        o.setDescription(txtDescription.getText());
        o.setType(spType.getIntValue());
        // The selected item is cast to ApplicationServer; a null selection casts without error and
        // leaves the cluster with no master.
        o.setMasterApplicationServer((ApplicationServer) cmbMasterApplicationServer.getSelectedItem());
    }

    protected void mapObjectToScreen(AppServerCluster o) {
        txtCode.setText(o.getCode());
        txtDescription.setText(o.getDescription());
        spType.setIntValue(o.getType());
        if (o.getMasterApplicationServer() != null) {
            // The entry is chosen by the master's ID, so it is found even when the loaded master
            // is a different instance from the one the combo holds.
            cmbMasterApplicationServer.setSelectedItemByID(o.getMasterApplicationServer().getID());
        } else {
            // Clearing the selection keeps the master of a previously shown cluster from staying
            // on screen.
            cmbMasterApplicationServer.setSelectedItem(null);
        }
    }

    public JComponent getFocusedComponent(int mode) {
        return txtCode;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("AppServerCluster_Res");
        txtCode = new JABSStringTextField();
        // The code is required and holds at most 20 characters; the description below is optional
        // with up to 40.
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(20);
        txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtDescription = new JABSStringTextField();
        txtDescription.setNotNull(false);
        txtDescription.setNoOfChars(40);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        spType = new JABSSpinField();
        // The combo is built by its own factory method and is not filled here.
        cmbMasterApplicationServer = ApplicationServerComboBox.createComboBox();
        cmbMasterApplicationServer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("lblCode")), 1, 1);
        panel.addComponent(txtCode, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblDescription")), 2, 1);
        panel.addComponent(txtDescription, 2, 2);
        panel.addComponent(new JLabel(res.getString("lblType")), 3, 1);
        panel.addComponent(spType, 3, 2);
        panel.addComponent(new JLabel(res.getString("lblMasterApplicationServer")), 4, 1);
        panel.addComponent(cmbMasterApplicationServer, 4, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
