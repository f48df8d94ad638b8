/*
 * Data entry panel that hosts a JPurchaseRequisition presentation and links it back to this panel
 * as its parent. enableKeyFields turns both bottom toolbars and the stock room combo back on,
 * doing nothing until the presentation exists; the other focus, clear and enter hooks are left
 * empty.
 */
package obvatia.forms.garment;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;

import java.awt.Frame;

public class PurchaseRequisitionForm extends JDataEntryPanel {
    JPurchaseRequisition presentation;

    public PurchaseRequisitionForm(Frame f) {
        // Access type 0 is passed when the caller gives none.
        this(0, f);
    }
    public PurchaseRequisitionForm(int accessType, Frame f) {
        super(accessType, f, "", false);
        actionEnterPressed();
    }

    protected JABSPresentationObject createPresentationObject() {
        presentation = new JPurchaseRequisition();
        presentation.setParentPresentationObject(this);
        return presentation;
    }

    public void enableKeyFields() {
        if (presentation == null) {
            return;
        }
        presentation.setEnabledBottomToolBarPR(true);
        presentation.setEnabledBottomToolBarPO(true);
        presentation.cmbStockRoom.setEnabled(true);
    }

    protected void actionEnterPressed() {
    }

    public void firstKeyFieldGetFocus() {
    }

    public void firstModifiableFieldGetFocus() {
    }

    public void clearAllFields() {
    }
}
