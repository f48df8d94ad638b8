/*
 * Supplies the choice dialog of user groups for a workflow. The available list comes from the user
 * groups of the current business unit's plant, each copied into a new UserGroupPerWorkflow with
 * its ID, name and description. The selected list is a copy of every row now in the parent grid.
 * Both sides therefore hold the same type, and selectedObject2TableObject passes rows through
 * unchanged.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.applicationaccess.UserGroupPerWorkflow;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Lets the user pick the user groups (of the current plant) that run the parent workflow. A row
 * carries the user group's ID, name and description.
 */
public class AvailableUserGroupPerWorkflow extends JABSAvailableOptions {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Workflow_Res");

    public AvailableUserGroupPerWorkflow(int accessLevel, JABSTablePanel tablePanel) {
        super(accessLevel, tablePanel);
        setTitleForm(res.getString("titleUserGroups"));
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new DefaultAvailableTableModel() {
            public Object getValueAt(int row, int col) {
                UserGroupPerWorkflow ug = (UserGroupPerWorkflow) getObjectAt(row);
                // Column 0 shows the group name, and every other column shows the description.
                return col == 0 ? ug.getGroupName() : ug.getDescription();
            }
        };
    }

    @Override
    public ArrayList getInitialCollectionAvailable() {
        ArrayList<UserGroupPerWorkflow> all = new ArrayList<UserGroupPerWorkflow>();
        try {
            ArrayList groups = ProxyAppServer.getInstance().getApplicationAccessMgr()
                    .getUserGroupsForPlant(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
            for (Object o : groups == null ? new ArrayList() : groups) {
                UserGroup group = (UserGroup) o;
                UserGroupPerWorkflow ug = new UserGroupPerWorkflow();
                // The row takes the group's own ID rather than a new one.
                ug.setID(group.getID());
                ug.setGroupName(group.getGroupName());
                ug.setDescription(group.getDescription());
                all.add(ug);
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        return all;
    }

    @Override
    public ArrayList getCollectionSelected() {
        // Returns a copy, so changes to the returned list leave the grid's array alone. Unlike the
        // cluster and business-unit pickers, it filters no rows by deletion flag.
        return new ArrayList(parentTablePanel.getTableModel().getDataArray());
    }

    @Override
    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        return po;
    }

    @Override
    public void fillHeaderPanelControls() {
        // the workflow is shown on the workflow screen that holds the grid
    }
}
