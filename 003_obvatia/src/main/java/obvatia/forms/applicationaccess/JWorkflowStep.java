/*
 * Edits one step of a workflow through the application access manager: its description, a step
 * type number and an active flag. The class is typed on WorkflowStep, so load returns a
 * WorkflowStep and the mapping methods receive one without a cast. create, load, store and remove
 * pass the current step or its ID to the manager's generic calls. create also writes the returned
 * ID back onto the step. The mapping methods rely on the three controls that jbInit builds.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WorkflowStep;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Maintenance screen for a step of a workflow.
 */
public class JWorkflowStep extends JABSPresentationObjectGeneric<WorkflowStep> {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Workflow_Res");
    protected JABSDescriptionField txtDescription;
    protected JABSSpinField spStepType;
    protected JABSCheckBox cbActive;

    public JWorkflowStep() {
        super();
        // A new screen starts on an empty step that has no server ID until create runs.
        setCurrentObject(new WorkflowStep());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The ID returned by genericCreate is kept on the step so store and remove later address
        // the same row.
        po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po));
    }

    public WorkflowStep load(long id) throws Exception {
        return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(id, WorkflowStep.class);
    }

    public void remove() throws Exception {
        // Deletes by ID and class, not by the object itself.
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(getCurrentObject().getID(), WorkflowStep.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(WorkflowStep o) {
        // The description is added as an object; the spin field's integer is stored as the step
        // type as it stands, with no check of its range here.
        o.addDescription(txtDescription.getDescriptionObject());
        o.setStepType(spStepType.getIntValue());
        o.setActive(cbActive.isSelected());
    }

    protected void mapObjectToScreen(WorkflowStep o) {
        // Only the description in the current language is shown.
        txtDescription.setDescriptionObject(o.getDescription(ABSSettings.getCurrentLanguage()));
        spStepType.setIntValue(o.getStepType());
        cbActive.setSelected(o.isActive());
    }

    public JComponent getFocusedComponent(int mode) {
        // Focus goes to the description field in every mode, as a step has no code field.
        return txtDescription;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("Workflow_Res");
        txtDescription = new JABSDescriptionField();
        txtDescription.setNoOfChars(40);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        spStepType = new JABSSpinField();
        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("cbActive"));

        ABSGridBagPanel panel = new ABSGridBagPanel();
        // Labels sit in column 1 and controls in column 2; the active box takes row 3 of column 2
        // without a label, because its own text names it.
        panel.addComponent(new JLabel(res.getString("lblDescription")), 1, 1);
        panel.addComponent(txtDescription, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblStepType")), 2, 1);
        panel.addComponent(spStepType, 2, 2);
        panel.addComponent(cbActive, 3, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
