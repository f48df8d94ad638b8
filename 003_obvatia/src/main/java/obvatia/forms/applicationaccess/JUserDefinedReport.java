/*
 * Edits one UserDefinedReport: a description, a report file name, an invoice appendix flag, and a
 * table of user groups. create and store first send the report to the server's generic calls, then
 * have the table save its lines. mapObjectToScreen fetches the groups for a stored report and
 * gives the same list to the object and the table. actionsAfterOpen decides by mode whether the
 * file name can be edited.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserDefinedReport;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Maintenance screen for a report that users defined: description, report file and whether it is added to invoices, with
 * the user groups that may use it.
 */
public class JUserDefinedReport extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("UserDefinedReport_Res");
    protected JABSStringTextField txtDescription;
    protected JABSStringTextField txtRptFileName;
    protected JABSCheckBox cbUseAsInvoiceAppendix;
    protected UserGroupPerUserDefinedReportTable userGroupsTable;

    public JUserDefinedReport() {
        super();
        // A new screen starts with a fresh UserDefinedReport, so create has an object before
        // anything is loaded.
        setCurrentObject(new UserDefinedReport());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The new ID is set on the report before the lines are saved. If genericCreate throws,
        // saveAllLines is never reached.
        po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po));
        // The group lines are saved only after the report exists on the server.
        userGroupsTable.saveAllLines();
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(id, UserDefinedReport.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(getCurrentObject().getID(), UserDefinedReport.class);
    }

    public void store() throws Exception {
        // If genericUpdate throws, saveAllLines is not reached, so the group lines are left
        // unsaved.
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(getCurrentObject());
        // the report first, then its user groups
        userGroupsTable.saveAllLines();
    }

    protected void mapScreenToObject(PersistentObject po) {
        UserDefinedReport o = (UserDefinedReport) po;
        o.setDescription(txtDescription.getText());
        o.setRptFileName(txtRptFileName.getText());
        o.setUseAsInvoiceAppendix(cbUseAsInvoiceAppendix.isSelected());
        // The table's current rows become the report's user groups, so edits made in the grid
        // travel with the object.
        o.setUserGroups(userGroupsTable.getTableModel().getDataArray());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        UserDefinedReport o = (UserDefinedReport) po;
        txtDescription.setText(o.getDescription());
        txtRptFileName.setText(o.getRptFileName());
        cbUseAsInvoiceAppendix.setSelected(o.isUseAsInvoiceAppendix());
        // Starts empty, so an unsaved report, or a failed fetch, shows an empty group table.
        ArrayList userGroups = new ArrayList();
        try {
            // Only a report with an ID above 0 is looked up. A new report skips the server call.
            if (o.getID() > 0)
                userGroups = ProxyAppServer.getInstance().getApplicationAccessMgr().getAllUserGroupPerUserDefinedReport(o.getID());
        } catch (Exception e) {
            // The error is passed to ExceptionHandler instead of being thrown, so the screen still
            // shows the report with the empty list.
            ExceptionHandler.handle(e);
        }
        // The object and the table are both handed this same list instance.
        o.setUserGroups(userGroups);
        userGroupsTable.populate(userGroups);
    }

    public JComponent getFocusedComponent(int mode) {
        return txtDescription;
    }

    /** After the dialog opens: the report file of a stored report stays as it is. */
    public void actionsAfterOpen() {
        // The file name is editable only when getMode() returns 1 or 4; in every other mode it is
        // read only.
        txtRptFileName.setEditable(getMode() == 1 || getMode() == 4);
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("UserDefinedReport_Res");
        txtDescription = new JABSStringTextField();
        txtDescription.setNotNull(false);
        txtDescription.setNoOfChars(80);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtRptFileName = new JABSStringTextField();
        txtRptFileName.setNotNull(false);
        // The file name allows 255 characters, compared with 80 for the description.
        txtRptFileName.setNoOfChars(255);
        txtRptFileName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cbUseAsInvoiceAppendix = new JABSCheckBox();
        cbUseAsInvoiceAppendix.setText(res.getString("cbUseAsInvoiceAppendix"));
        userGroupsTable = new UserGroupPerUserDefinedReportTable(this);

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("lblDescription")), 1, 1);
        panel.addComponent(txtDescription, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblRptFileName")), 2, 1);
        panel.addComponent(txtRptFileName, 2, 2);
        // The check box sits in the field column of row 3 with no label; its own text names it.
        panel.addComponent(cbUseAsInvoiceAppendix, 3, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        // CENTER gives the group table the space below the fields.
        add(userGroupsTable, BorderLayout.CENTER);
    }
}
