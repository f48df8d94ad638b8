/*
 * Builds a workflow-wizard panel whose toolbar offers only an Open button and a Done button, with
 * the standard add, delete, modify and duplicate buttons hidden. createPresentationObject creates
 * a JWorkflowWizardURL that receives this form, and getAdditionalButtons creates both buttons.
 * Done advances the main frame's wizard workflow, but only while a wizard is current. No action
 * listener is attached to Open here; other code reaches it through getBtnOpen.
 */
package obvatia.forms.applicationaccess;

import obvatia.forms.MainFrame;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSOpenButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

public class WizardWorkflowURLForm extends JDataEntryPanel {

    private transient ABSResourceBundle res;

    private JABSOpenButton btnOpen;
    private JABSButton btnDone;

    protected JWorkflowWizardURL presentation;

    /**
     * Create a new instance of WizardWorkflowURLForm.
     */
    public WizardWorkflowURLForm(Frame f) {
        super(0, f, "", true);
    }

    /**
     * Create a presentation object for this DataEntryForm.
     */
    @Override
    protected JABSPresentationObjectGeneric createPresentationObject() {
        // The presentation receives this form, giving it access to members such as getBtnOpen; it
        // is also kept in the presentation field.
        presentation = new JWorkflowWizardURL(this);
        presentation.setParentPresentationObject(this);
        return presentation;
    }

    @Override
    protected void jbInit() {
        super.jbInit();
        // These calls follow super.jbInit(), so they override whatever visibility it sets.
        btnAdd.setVisible(false);
        btnDelete.setVisible(false);
        btnModify.setVisible(false);
        btnDuplicate.setVisible(false);
    }

    @Override
    protected ArrayList getAdditionalButtons() {
        // res has no initializer, so the bundle is loaded here on first use.
        if (res == null) {
            res = ABSResourceBundle.getBundle("Workflow_Res");
        }
        //populate listToolBar with buttons and return it
        ArrayList listToolBar = new ArrayList();

        // btnOpen is recreated on every call, so getBtnOpen returns the most recently built
        // button, or null before the first call.
        btnOpen = new JABSOpenButton(true);
        btnOpen.setText(res.getString("btnOpen"));
        btnOpen.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));

        btnDone = new JABSButton(true);
        btnDone.setText(res.getString("btnDone"));
        btnDone.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
        btnDone.setToolTipText(res.getString("btnDoneToolTip"));
        btnDone.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // When no wizard is current, pressing Done does nothing.
                if (MainFrame.getInstance().isWizardCurrent()) {
                    MainFrame.getInstance().actionNextStepWizardWorkflow();
                }
            }
        });

        listToolBar.add(btnOpen);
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

    public JABSOpenButton getBtnOpen() {
        return btnOpen;
    }
}
