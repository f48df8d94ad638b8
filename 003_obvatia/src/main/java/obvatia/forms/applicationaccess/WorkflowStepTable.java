package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.Workflow;
import obvatia.bl.applicationaccess.WorkflowStep;
import obvatia.forms.POSequenceTable;
import obvatia.models.applicationaccess.WorkflowStepTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Steps of one workflow, shown as a child table of a JWorkflow parent form.
 */
public class WorkflowStepTable extends POSequenceTable {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Workflow_Res");

    /**
     * Create a new instance of WorkflowStepTable.
     * @param parentDataEntryForm The parent screen of the panel
     */
    public WorkflowStepTable(JABSPresentationObject parentDataEntryForm) {
        // setDelFromDatabase(true) pairs with deleteRecord(), which deletes the step on the server
        // by its id.
        super(false, 103, true, false);
        this.setAccessLevel(parentDataEntryForm.getAccessLevel());
        this.setDelFromDatabase(true);
        this.setParentPresentationObject(parentDataEntryForm);
        this.setTitle(res.getString("titleSteps"));
    }

    /**
     * Create a PO dialog form where user can manually
     * insert data.
     * @return the workflow step dialog
     * @throws Exception when DataEntryForm instance cannot be generated
     */
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new WorkflowStepDialog(getAccessLevel(), tableModel);
    }

    /**
     * Implement abstract method. creates new table model object.
     */
    @Override
    protected IABSTableModel initTableModel() {
        return new WorkflowStepTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Model columns 0 to 2 are shown, 300, 100 and 100 pixels wide.
        tcm.addColumn(new TableColumn(0, 300));
        tcm.addColumn(new TableColumn(1, 100));
        tcm.addColumn(new TableColumn(2, 100));
        return tcm;
    }

    /**
     * All data is passed into the table model.
     */
    @Override
    public Collection<Workflow> getCollection(SelectionCriteria sc) throws Exception {
        // Returns null; actionRefreshGrid() loads the steps itself and does not call this.
        return null;
    }

    /**
     * Implement abstract method in order to use it from super class to perform
     * deletion with specified id.
     * @param id id of record to be deleted.
     * @throws Exception
     */
    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id, WorkflowStep.class);
    }

    /**
     * Extend actions that are to be taken after
     * delete operation is finished
     */
    @Override
    protected void actionsAfterDelete() {
        // Once no active step is left, the parent is told. The parent must be a JWorkflow, or the
        // cast fails.
        if (!((WorkflowStepTableModel) getTableModel()).hasActiveSteps()) {
            ((JWorkflow) getParentPresentationObject()).actionsForWorkflowWithoutSteps();
        }
    }

    /**
     * Load steps for workflow and update table model.
     */
    @Override
    public void actionRefreshGrid() {
        if (!actionsBeforeRefresh()) {
            return;
        }

        // Stays null when there is no parent object or when loading fails, and the table is then
        // given null data.
        ArrayList<WorkflowStep> workflowSteps = null;

        if (getParentObject() != null) {
            try {
                // Steps are loaded by the parent workflow's ID.
                workflowSteps = ProxyAppServer.getInstance().getApplicationAccessMgr().getWorkflowStepsForWorflow(getParentObject().getID());
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }
        this.getTableModel().setDataArray(workflowSteps);

        actionsAfterRefresh();
    }
}
