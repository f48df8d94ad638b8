package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTextArea;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * The web page step of a wizard workflow: the address of the page, read only; the form opens it and its Done button goes on to the next step.
 */
public class JWorkflowWizardURL extends JABSPresentationObject {

    protected JABSTextArea txtStep;

    public JWorkflowWizardURL(DataEntryFormIC dataEntryFormIC) {
        super(dataEntryFormIC);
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
