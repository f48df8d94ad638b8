/*
 * Opens a window that hosts a GarmentsPerWearerForm for one customer, wearer employment and wearer
 * inventory, with access taken from a parent data entry form. The constructor stores its
 * arguments, builds the form in jbInit, sets its access level from the parent's mode and level,
 * then packs and shows the window. Each activation of the window sets the access level again.
 * Closing first asks the garment form to destroy itself and then has the parent, as a JWearer,
 * repopulate its wearer inventory grid.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.forms.ABSSimpleFrame;
import obvatia.forms.MainFrame;
import obvatia.forms.scan.GarmentsPerWearerForm;
import obvatia.swing.JABSPresentationObject;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowEvent;

/**
 * <p>Description: Dialog that will call GarmentsPerWearerForm.</p>
 *
 */

public class WearerGarmentsDialog extends ABSSimpleFrame {

    GarmentsPerWearerForm garmentsForm;
    Customer customer;
    WearerEmployment wearer;
    WearerInventory wi;
    JABSPresentationObject parentDataEntryForm;
    int selectedEmployment;
    Frame frame;

    public WearerGarmentsDialog() {
        // Default use: main frame as owner, no customer, wearer, inventory or parent, and
        // employment -1.
        this(MainFrame.getInstance(), null, null, null, null, -1);
    }

    public WearerGarmentsDialog(Frame frame, Customer customer, WearerEmployment wearer,
            WearerInventory wi, JABSPresentationObject parentDataEntryForm, int selectedEmployment) {
        this.customer = customer;
        this.wearer = wearer;
        this.wi = wi;
        this.selectedEmployment = selectedEmployment;
        this.parentDataEntryForm = parentDataEntryForm;
        // jbInit must run before the access levels are set, because it creates garmentsForm.
        try {
            jbInit();
            if (parentDataEntryForm != null) {
                // A parent in mode 3 gives access level 1 and refreshes the garment selection; in
                // other modes the parent's level is copied, and with no parent the form keeps its
                // own.
                if (parentDataEntryForm.getMode() == 3) {
                    garmentsForm.setAccessLevel(1);
                    garmentsForm.actionGarmentsSelectionChanged();
                } else {
                    garmentsForm.setAccessLevel(parentDataEntryForm.getAccessLevel());
                }
            }

        } catch (Exception e) {
            // A failure is printed and the window is still packed and shown.
            e.printStackTrace();
        }
        // Packed before it is placed next to the frame and shown, so placement uses the final
        // size.
        pack();
        setLocationRelativeTo(frame);
        setVisible(true);
    }

    public void jbInit() throws Exception {
        super.jbInit();
        garmentsForm = new GarmentsPerWearerForm(frame);
        // Reads the fields stored by the constructor, which must be set before jbInit runs.
        garmentsForm.setCustomerWearer(customer, wearer, wi, selectedEmployment);
        setTitleDialog(garmentsForm.getTitle());
        this.getContentPane().add(garmentsForm, BorderLayout.CENTER);

    }
    public boolean actionsBeforeClosing() {
        // Returns false when the garment form's actionDestroy does.
        if (!garmentsForm.actionDestroy()) return false;
        return true;
    }

    protected void processWindowEvent(WindowEvent e) {
        // On each activation the level follows the parent; with no parent or a parent in mode 3 it
        // becomes 1, even though the constructor leaves the level unchanged when there is no
        // parent.
        if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
            if ( parentDataEntryForm != null &&
                    parentDataEntryForm.getMode() != 3) {
                garmentsForm.setAccessLevel(parentDataEntryForm.getAccessLevel());
            } else {
                garmentsForm.setAccessLevel(1);
            }
        }
        super.processWindowEvent(e);
    }

    public boolean actionClose(){
        // The parent form must be a JWearer for this cast to succeed.
        if (parentDataEntryForm != null)
            ((JWearer)parentDataEntryForm).repopulateWearerInventoryGrid();
        return super.actionClose();
    }

    public WearerEmployment getWearerEmployment (){
        return wearer;
    }

}
