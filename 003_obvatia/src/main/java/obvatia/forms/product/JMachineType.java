/*
 * Edits a MachineType: its code, a description for the current language, and a flag that allows
 * clean room batches. The constructor sets a new MachineType as the current object, jbInit builds
 * the three inputs, and the mapping methods move their values between the widgets and the object.
 * Persistence goes through the product manager's generic create, load, delete and update.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.MachineType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Maintenance screen for a machine type.
 */
public class JMachineType extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MachineType_Res");
    protected JABSStringTextField txtCode;
    protected JABSDescriptionField txtDescription;
    protected JABSCheckBox cbAllowOnCleanRoomBatches;

    public JMachineType() {
        super();
        setCurrentObject(new MachineType());
    }

    /**
     * Sets the ID returned by genericCreate on the current machine type, so later store and remove
     * calls reach it.
     */
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, MachineType.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), MachineType.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        MachineType o = (MachineType) po;
        o.setCode(txtCode.getText());
        // The description goes over as the field's description object through addDescription, the
        // counterpart of setDescriptionObject in mapObjectToScreen.
        o.addDescription(txtDescription.getDescriptionObject());
        o.setAllowOnCleanRoomBatches(cbAllowOnCleanRoomBatches.isSelected());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        MachineType o = (MachineType) po;
        txtCode.setText(o.getCode());
        // Shows the description chosen by the current language setting; descriptions in other
        // languages are not displayed here.
        txtDescription.setDescriptionObject(o.getDescription(ABSSettings.getCurrentLanguage()));
        cbAllowOnCleanRoomBatches.setSelected(o.isAllowOnCleanRoomBatches());
    }

    public JComponent getFocusedComponent(int mode) {
        return txtCode;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("MachineType_Res");
        txtCode = new JABSStringTextField();
        // The code is marked not-null with 12 chars; the description field gets 40 chars and no
        // not-null flag.
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(12);
        txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtDescription = new JABSDescriptionField();
        txtDescription.setNoOfChars(40);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cbAllowOnCleanRoomBatches = new JABSCheckBox();
        // The check box carries its own text, so it sits in the field column on row 3 without a
        // separate label.
        cbAllowOnCleanRoomBatches.setText(res.getString("cbAllowOnCleanRoomBatches"));

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("colCode")), 1, 1);
        panel.addComponent(txtCode, 1, 2);
        panel.addComponent(new JLabel(res.getString("colDescription")), 2, 1);
        panel.addComponent(txtDescription, 2, 2);
        panel.addComponent(cbAllowOnCleanRoomBatches, 3, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
