/*
 * Child grid of the user groups linked to one workflow, shown inside the workflow edit form. The
 * parent form pushes rows in through populate. getCollection returns null and actionRefreshGrid
 * does nothing, so the grid never reloads itself. Removing a row deletes the link on the server
 * and then rebuilds the wizard toolbar for the current business unit.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.UserGroupPerWorkflow;
import obvatia.bl.applicationaccess.Workflow;
import obvatia.models.applicationaccess.UserGroupPerWorkflowTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSMenuBar;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class UserGroupPerWorkflowTable extends JABSTablePanel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Workflow_Res");

    public UserGroupPerWorkflowTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 101);
        setDelFromDatabase(true);
        setParentPresentationObject(parentDataEntryForm);
        setTitle(res.getString("titleUserGroups")); 

    }

    /**
     * Instantiates the data entry dialog
     * @return instance of the data entry dialog, used when creating the data entry form for a record
     * @throws Exception
     */
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog receives this panel itself rather than the table model.
        return new AvailableUserGroupPerWorkflow(getAccessLevel(), this);
    }

    /**
     * Fills the table with data taken from the passed in array
     * @param data
     */
     public void populate(List<UserGroupPerWorkflow> data) {
        // Relies on the model from initTableModel being an ABSPOChildTableModel.
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
        poChildTM.populate(data);
    }

    /**
     * Removes the user group from the parent workflow
     */
    @Override
    public void deleteRecord(long id) throws Exception {
        // The link to remove is identified by the parent workflow ID and the row ID.
        Workflow wf = (Workflow)getParentObject();
        ProxyAppServer.getInstance().getApplicationAccessMgr().removeUserGroupPerWorkflow(
                wf.getID(), id);

        // refresh wizard
        JABSMenuBar.getInstance().reloadWizardToolbar(ABSSettings.getCurrentBusinessUnit());
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new UserGroupPerWorkflowTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0,250));
        tcm.addColumn(new TableColumn(1,300));
        return tcm;
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // Returns null; rows arrive only through populate.
        return null;
    }

    /**
     * Left empty, so a refresh keeps whatever rows populate last supplied.
     */
    @Override
    public void actionRefreshGrid() { }

}
