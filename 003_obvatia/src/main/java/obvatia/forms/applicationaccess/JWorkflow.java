/*
 * Edits one workflow through the application access manager on the server: a code, a description
 * and two grids, one of steps and one of user groups. The constructor starts from a new Workflow,
 * and create, load, store and remove each pass the current object or its ID to the manager's
 * generic calls. mapObjectToScreen fills the fields and grids from a workflow, and
 * mapScreenToObject copies them back. What is saved is therefore what the fields and grids hold at
 * that moment. Both mapping methods need the fields and grids that jbInit builds.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workflow;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * Maintenance screen for a workflow: code and description, its steps and the user groups that
 * run it.
 */
public class JWorkflow extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Workflow_Res");
    protected JABSStringTextField txtCode;
    protected JABSDescriptionField txtDescription;
    protected WorkflowStepTable workflowStepTable;
    protected UserGroupPerWorkflowTable userGroupTable;

    public JWorkflow() {
        super();
        // A new screen starts on an empty, unsaved Workflow that has no server ID until create
        // runs.
        setCurrentObject(new Workflow());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // genericCreate returns the ID the server gave the new row; it is kept on the object so
        // later store and remove calls address that row.
        po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        // Only returns the workflow as the server has it; the screen is not changed here.
        return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(id, Workflow.class);
    }

    public void remove() throws Exception {
        // Deletes by the ID and class of the current object, not by the object itself.
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(getCurrentObject().getID(), Workflow.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        Workflow o = (Workflow) po;
        o.setCode(txtCode.getText());
        // The description field yields a description object, which is added to the workflow rather
        // than set as plain text.
        o.addDescription(txtDescription.getDescriptionObject());
        // Steps and user groups are replaced by the rows the two grids hold now, so rows added or
        // deleted in a grid reach the workflow only through this mapping.
        o.setWorkflowSteps(workflowStepTable.getTableModel().getDataArray());
        o.setUserGroups(userGroupTable.getTableModel().getDataArray());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        Workflow o = (Workflow) po;
        txtCode.setText(o.getCode());
        // Only the description in the current language is shown.
        txtDescription.setDescriptionObject(o.getDescription(ABSSettings.getCurrentLanguage()));
        // The step grid reloads itself through actionRefreshGrid and is not handed the object's
        // steps, while the user group grid is filled from the workflow's own list.
        workflowStepTable.actionRefreshGrid();
        userGroupTable.populate(o.getUserGroups());
    }

    /** Tells the user that the workflow has no active step left after a step was deleted. */
    public void actionsForWorkflowWithoutSteps() {
        JOptionPane.showMessageDialog(this, res.getString("msgNoActiveSteps"), res.getString("msgError"),
                JOptionPane.WARNING_MESSAGE);
    }

    public JComponent getFocusedComponent(int mode) {
        // Focus goes to the code field in every mode.
        return txtCode;
    }

    protected void jbInit() {
        // res is set again here, so the labels below have a bundle even if jbInit runs before the
        // field initializer above.
        res = ABSResourceBundle.getBundle("Workflow_Res");
        txtCode = new JABSStringTextField();
        // The code must be filled in and is upper cased; setNoOfChars gives it 20.
        txtCode.setNotNull(true);
        txtCode.setUppercase(true);
        txtCode.setNoOfChars(20);
        txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtDescription = new JABSDescriptionField();
        txtDescription.setNoOfChars(40);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Both grids are handed this screen as their owner.
        workflowStepTable = new WorkflowStepTable(this);
        userGroupTable = new UserGroupPerWorkflowTable(this);
        ABSGridBagPanel panel = new ABSGridBagPanel();
        // Labels sit in column 1 and their fields in column 2, with the code on row 1 and the
        // description on row 2.
        panel.addComponent(new JLabel(res.getString("colCode")), 1, 1);
        panel.addComponent(txtCode, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblDescription")), 2, 1);
        panel.addComponent(txtDescription, 2, 2);
        // The grids go into two tabs; the header panel takes the north edge and the tabs fill the
        // rest.
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(res.getString("titleSteps"), workflowStepTable);
        tabs.addTab(res.getString("titleUserGroups"), userGroupTable);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        add(tabs, BorderLayout.CENTER);
    }
}
