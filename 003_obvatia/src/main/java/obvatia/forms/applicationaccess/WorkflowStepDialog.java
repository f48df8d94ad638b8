package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WorkflowStep;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

public class WorkflowStepDialog extends JDataEntryDialog {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Workflow_Res");

    /**
     * Create a new instance of WorkflowStepDialog.
     * @param accessLevel The access level of the form
     * @param myModel The table model
     * @exception Exception Thrown if a problem was encountered while initializing this dialog.
     */
    public WorkflowStepDialog(int accessLevel, IABSTableModel myModel)
            throws Exception {
        super(accessLevel, myModel, false);
        this.setTitleForm(res.getString("titleWorkflowStep"));
    }

    /**
     * Create a presentation object for this DialogForm.
     */
    @Override
    protected JABSPresentationObjectGeneric<WorkflowStep> createPresentationObject() {
        return new JWorkflowStep();
    }

    /**
     * Override the default (JDataEntryDialog) open actions in order
     * to load the workflow step object from the database when the
     * table holds only the part loaded with the query.
     */
    @Override
    public synchronized boolean actionOpen(int mode,
            JABSTablePanel tablePanel,
            JABSPresentationObjectGeneric parentPresentationObject) {
        // After the base open, the current row is replaced by its full database version where
        // needed. If loading fails, the error is shown, the table panel is told the dialog closed,
        // and false is returned.
        boolean result = super.actionOpen(mode,
                tablePanel,
                parentPresentationObject);
        //Load child data ...
        try {
            loadObjectIfNeeded(iterator.getCurrentIndex());
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
            tablePanel.dialogClosed();
            result = false;
        }
        // Cleared last, so loading the full object is not taken as a user change.
        absPresentationObject.setSomethingChanged(false);
        return result;
    }

    /**
     * Update the current object in JDataEntryPresentationObject parent class with
     * the object at given index in the tableModel. Called from ABSDialogIterator methods.
     */
    @Override
    protected void updatePresentationObject(int modelIndex)
            throws Exception {

        // On navigation the full object is shown when one was loaded; otherwise the table row is
        // mapped and shown.
        boolean loaded = loadObjectIfNeeded(modelIndex);
        if(!loaded) {
            absPresentationObject.setCurrentObject(tablePanel.mapToPersistentObject(tableModel.getObjectAt(modelIndex)));
        }
    }

    /**
     * Load object from the database if it is opened for modify or copy
     * and is not fully loaded yet (db flag 'X').
     */
    protected boolean loadObjectIfNeeded(int modelIndex)
            throws Exception {
        // Returns true only when it replaced the current object; rows with ID 0 or less are
        // skipped. Example: ID 42 with flag 'X' in mode 2 is loaded; the same row in mode 1 is
        // not.
        boolean loaded = false;
        if (getMode() == 2 || getMode() == 3) {
            WorkflowStep workflowStep = (WorkflowStep) tableModel.getObjectAt(modelIndex);
            if (workflowStep.getID() > 0 && workflowStep.getDbFlag() == 'X') {
                PersistentObject po = absPresentationObject.load(workflowStep.getID());
                absPresentationObject.setCurrentObject(po);
                loaded = true;
            }
        }
        return loaded;
    }

}
