/*
 * Edits one WebMenuDialog inside a web menu group: the dialog opened, its sequence number, three
 * flags, and the action number for adding it to web users. A table below lists the web users that
 * have the dialog. mapScreenToObject also ties the object to the parent group. mapObjectToScreen
 * passes the object's ID to the users table before telling the table to populate. create, load,
 * store and remove use the server's generic calls.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Maintenance screen for a dialog in a web menu group, with the web users that have the dialog.
 */
public class JWebMenuDialog extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WebMenuDialogDlg_Res");
    protected DialogComboBox cmbDialog;
    protected JABSSpinField spSequenceNumber;
    protected JABSCheckBox cbActive;
    protected JABSCheckBox cbShowForGarmentCustOnly;
    protected JABSCheckBox cbShowForResidentialCustOnly;
    protected JABSSpinField spActionAutoAddToWebUsers;
    protected WebUserPerWebDialogTable webUsersTable;

    public JWebMenuDialog() {
        super();
        // A new screen starts with a fresh WebMenuDialog, so create has an object before anything
        // is loaded.
        setCurrentObject(new WebMenuDialog());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The ID returned for the new record is kept on the current object for a later store or
        // remove.
        po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(id, WebMenuDialog.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(getCurrentObject().getID(), WebMenuDialog.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        WebMenuDialog o = (WebMenuDialog) po;
        // getObjectSelected is cast to Dialogs; when nothing is selected, a null result passes
        // through the cast.
        o.setDialog((Dialogs) cmbDialog.getObjectSelected());
        // The int is narrowed to a short, so values outside -32768 to 32767 wrap around. For
        // example, 40000 becomes 40000 - 65536 = -25536.
        o.setSequenceNumber((short) spSequenceNumber.getIntValue());
        o.setActive(cbActive.isSelected());
        o.setShowForGarmentCustOnly(cbShowForGarmentCustOnly.isSelected());
        o.setShowForResidentialCustOnly(cbShowForResidentialCustOnly.isSelected());
        // The action is stored as a plain int from a spin field.
        o.setActionAutoAddToWebUsers(spActionAutoAddToWebUsers.getIntValue());
        // the group whose grid the dialog is added in, which lists it by its group and gives it to the group's web users
        o.setWebMenuGroup((WebMenuGroup) getParentObject());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        WebMenuDialog o = (WebMenuDialog) po;
        // A record without a dialog selects by -1.
        cmbDialog.setSelectedItemByID(o.getDialog() == null ? -1 : o.getDialog().getID());
        spSequenceNumber.setIntValue(o.getSequenceNumber());
        cbActive.setSelected(o.isActive());
        cbShowForGarmentCustOnly.setSelected(o.isShowForGarmentCustOnly());
        cbShowForResidentialCustOnly.setSelected(o.isShowForResidentialCustOnly());
        spActionAutoAddToWebUsers.setIntValue(o.getActionAutoAddToWebUsers());
        // The table needs the dialog's ID before populate, so these two calls must stay in this
        // order.
        webUsersTable.setWebMenuDialogID(o.getID());
        webUsersTable.populate();
    }

    public JComponent getFocusedComponent(int mode) {
        // The dialog combo, the one field marked not null, gets the focus in every mode.
        return cmbDialog;
    }

    /** What happens to the web users when a dialog is added: options 1 to 3. */
    public static class ActionAddRBBtnGroup extends ABSRBBtnGroupModel {
        /**
         * The group keeps its own bundle. Field initializers run before the constructor body, so
         * the loop below can read it.
         */
        private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WebMenuDialogDlg_Res");

        public ActionAddRBBtnGroup() {
            optionValues = new int[] {0, 1, 2, 3};
            optionText = new String[4];
            // One text per value, with the index i used both in the key and in the array slot.
            for (int i = 0; i < 4; i++) {
                optionText[i] = res.getString("rbActionAdd" + i);
            }
        }
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("WebMenuDialogDlg_Res");
        // the screen of the web portal that the menu dialog opens, among the active dialogs
        cmbDialog = DialogComboBox.createComboBox();
        cmbDialog.refreshForProcessLog();
        // Only the dialog choice is marked not null on this screen.
        cmbDialog.setNotNull(true);
        cmbDialog.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        spSequenceNumber = new JABSSpinField();
        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("cbActive"));
        cbShowForGarmentCustOnly = new JABSCheckBox();
        cbShowForGarmentCustOnly.setText(res.getString("cbShowForGarmentCustOnly"));
        cbShowForResidentialCustOnly = new JABSCheckBox();
        cbShowForResidentialCustOnly.setText(res.getString("cbShowForResidentialCustOnly"));
        spActionAutoAddToWebUsers = new JABSSpinField();
        // The users table is given this form; mapObjectToScreen later passes it the dialog's ID.
        webUsersTable = new WebUserPerWebDialogTable(this);

        ABSGridBagPanel panel = new ABSGridBagPanel();
        JLabel lblDialog = new JLabel(res.getString("lblDialog"));
        // setLabelFor links the label to the combo, so the label's mnemonic and accessibility
        // refer to the dialog choice.
        lblDialog.setLabelFor(cmbDialog);
        panel.addComponent(lblDialog, 1, 1);
        panel.addComponent(cmbDialog, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblSequenceNumber")), 2, 1);
        panel.addComponent(spSequenceNumber, 2, 2);
        // The three check boxes fill the field column of rows 3 to 5 without labels; their own
        // texts name them.
        panel.addComponent(cbActive, 3, 2);
        panel.addComponent(cbShowForGarmentCustOnly, 4, 2);
        panel.addComponent(cbShowForResidentialCustOnly, 5, 2);
        panel.addComponent(new JLabel(res.getString("lblAction")), 6, 1);
        panel.addComponent(spActionAutoAddToWebUsers, 6, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        // CENTER gives the web users table the space below the fields.
        add(webUsersTable, BorderLayout.CENTER);
    }
}
