package obvatia.forms.applicationaccess;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * A simple data entry dialog.
 */
public class WorkflowDialog extends JDataEntryDialog {
    /**
     * Field initializers run right after super() returns, so res is set before the title is read
     * below.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("Workflow_Res");

    /**
     * Create a new instance of WorkflowDialog.
     * @param accessLevel The access level of the form
     * @param myModel The table model
     * @exception Exception Thrown if a problem was encountered while initializing this dialog.
     */
    public WorkflowDialog(int accessLevel, IABSTableModel myModel) 
            throws Exception {
        super(accessLevel, myModel);
        this.setTitleForm(res.getString("titleWorkFlow"));
    }


    /**
     * Create a presentation object for this DialogForm
     */
    @Override
    protected JABSPresentationObject createPresentationObject() {
        return new JWorkflow();
    }
    
    /**
     * The table panel must be a WorkflowTable, or this cast fails. It is repopulated so the list
     * shows the saved workflow.
     */
    @Override
     public void actionAfterSave() {
        ((WorkflowTable)this.getTablePanel()).populate();
    }
     
}
