/*
 * Panel that hosts a JContractPurchaseOrderMonitor. createPresentationObject links the monitor to
 * this form and sets its mode: 3 for access level 1, otherwise 2. The constructor then clears the
 * monitor's current object and sets the mode again from the access type. The key-field focus hooks
 * do nothing, and changing records is always allowed.
 */
package obvatia.forms.contract;

import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryPanel;

import java.awt.Frame;

public class ContractPurchaseOrderMonitorForm extends JDataEntryPanel {
    
    protected JContractPurchaseOrderMonitor presentation;

    @Override
    protected JABSPresentationObjectGeneric createPresentationObject() {
        presentation = new JContractPurchaseOrderMonitor();
        presentation.setParentPresentationObject(this);
        
        if ( getAccessLevel() == 1 ) {
            presentation.setMode(3);
        } else {
            presentation.setMode(2);
        }
        return presentation;
    }

    public ContractPurchaseOrderMonitorForm(Frame f) {
        // Access type 0, so the monitor ends in mode 2.
        this(0, f);
    }

    public ContractPurchaseOrderMonitorForm(int accessType, Frame f) {
        super(accessType, f, "", false);
        
        // If the superclass construction left no presentation, the steps below are skipped, since
        // they would call into a null reference.
        if (presentation == null) {
            return;
        }
        
        // Starts the monitor with no current object.
        actionEnterPressed();
        
        if ( accessType == 1 ) {
            presentation.setMode(3);
        } else {
            presentation.setMode(2);
        }
    
    }
    
    @Override
    public void enableKeyFields() {
    }

    @Override
    public void firstKeyFieldGetFocus() {
    }

    @Override
    public void firstModifiableFieldGetFocus() {
    }
    
    @Override
    protected void actionEnterPressed() {
        presentation.setCurrentObject(null);
    }
   
    @Override
    protected boolean canChangeRecord() {
        return true;
    }    
    
}
