package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTextArea;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * The text step of a wizard workflow: the text of the step, read only; the form's Done button goes on to the next step.
 */
public class JWorkflowWizardText extends JABSPresentationObject {

    protected JABSTextArea txtStep;

    public JWorkflowWizardText() {
        super();
    }

    protected void mapScreenToObject(PersistentObject po) {
        // read only
    }

    /** Shows the description of the step in the current language. */
    protected void mapObjectToScreen(PersistentObject po) {
        String text = "";
        if (po instanceof PersistentObjectDesc && ((PersistentObjectDesc) po).getDescription(ABSSettings.getCurrentLanguage()) != null) {
            text = ((PersistentObjectDesc) po).getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        }
        txtStep.setText(text);
    }

    public JComponent getFocusedComponent(int mode) {
        return txtStep;
    }

    protected void jbInit() {
        txtStep = new JABSTextArea(10, 60);
        txtStep.setEditable(false);
        txtStep.setLineWrap(true);
        txtStep.setWrapStyleWord(true);
        setLayout(new BorderLayout());
        add(new JScrollPane(txtStep), BorderLayout.CENTER);
    }
}
