package obvatia.forms.applicationaccess;

import obvatia.forms.MainFrame;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * Data entry panel whose only own action is a Done button that advances the wizard workflow; its
 * content comes from JWorkflowWizardText.
 */
public class WizardWorkflowTextForm extends JDataEntryPanel {

    private transient ABSResourceBundle res;

    private JABSButton btnDone;

    protected JWorkflowWizardText presentation;

    /**
     * Create a new instance of WizardWorkflowTextForm.
     */
    public WizardWorkflowTextForm(Frame f) {
        super(0, f, "", true);
    }

    /**
     * Create a presentation object for this DataEntryForm.
     */
    @Override
    protected JABSPresentationObjectGeneric createPresentationObject() {
        // The presentation is kept in a field and linked back to this form as its parent.
        presentation = new JWorkflowWizardText();
        presentation.setParentPresentationObject(this);
        return presentation;
    }

    @Override
    protected void jbInit() {
        // After the base setup, the standard add, delete, modify and duplicate buttons are hidden,
        // since this form edits no records.
        super.jbInit();
        btnAdd.setVisible(false);
        btnDelete.setVisible(false);
        btnModify.setVisible(false);
        btnDuplicate.setVisible(false);
    }

    @Override
    protected ArrayList getAdditionalButtons() {
        // res has no initializer, so it is loaded on first use here.
        if (res == null) {
            res = ABSResourceBundle.getBundle("Workflow_Res");
        }
        //populate listToolBar with buttons and return it
        ArrayList listToolBar = new ArrayList();

        btnDone = new JABSButton(true);
        btnDone.setText(res.getString("btnDone"));
        btnDone.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
        btnDone.setToolTipText(res.getString("btnDoneToolTip"));
        btnDone.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Clicking Done when no wizard is current does nothing.
                if (MainFrame.getInstance().isWizardCurrent()) {
                    MainFrame.getInstance().actionNextStepWizardWorkflow();
                }
            }
        });
        listToolBar.add(btnDone);
        return listToolBar;
    }

    /**
     * Enables the user to edit the key fields
     */
    @Override
    public void enableKeyFields() {
    }

    /**
     * Set the focus to the first key field
     */
    @Override
    public void firstKeyFieldGetFocus() {
    }

    /**
     * Set the focus to the first modifiable field
     */
    @Override
    public void firstModifiableFieldGetFocus() {
    }

    /**
     * ENTER key not used in this data entry form
     */
    @Override
    protected void actionEnterPressed() {
    }
}
