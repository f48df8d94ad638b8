/*
 * Opens a PickingScanForm for a given pick list in a simple dialog and makes it visible from the
 * constructor. The form receives the pick list and access level, and closing asks the form for
 * permission through actionsBeforeClosing.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.PickList;
import obvatia.forms.ABSSimpleDialog;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

public class PickingScanDialog extends ABSSimpleDialog {
	
    protected PickingScanForm pickingScanForm;

    protected PickList pickList;
    protected int accessLevel;

    public PickingScanDialog(Frame frame) {
        // Defaults are no pick list and access level 0.
        this(frame, null, 0);
    }

    public PickingScanDialog(Frame frame, PickList pickList, int accesLevel) {
        super(frame);
        this.pickList = pickList;
        this.accessLevel = accesLevel;

        try {
            jbInit();
        } catch (Exception e) {
            // A failure is only printed, and the dialog is still packed, centred and shown.
            e.printStackTrace();
        }
        pack();
        centerDialog();

        setVisible(true);
    }

    public void jbInit() throws Exception {
        super.jbInit();

        pickingScanForm = new PickingScanForm((Frame) getParent(), pickList, true);

        pickingScanForm.setPreferredSize(new Dimension(770, 500));
        pickingScanForm.setAccessLevel(accessLevel);
        // The pick list combo box is disabled, so the dialog stays on the pick list it was opened
        // with.
        pickingScanForm.getCmbPickList().setEnabled(false);
        setTitleDialog(pickingScanForm.getTitle());

        getContentPane().add(pickingScanForm, BorderLayout.CENTER);
    }

    public boolean isSystemConfigured() {
        // Returns false until the form exists; after that it uses the static check on
        // PickingScanForm.
        return this.pickingScanForm != null ? PickingScanForm.isSystemConfigured() : false;
    }

    /**
     * Override action of closing dialog
     * 
     */
    public boolean actionsBeforeClosing() {
        if (pickingScanForm == null)
            return true;
        // Ports are closed before actionDestroy; if the form refuses, they are reopened and false
        // keeps the dialog open.
        pickingScanForm.closeComports();

        if (!pickingScanForm.actionDestroy()) {
            try {
                pickingScanForm.openComports();
            } catch (Exception e) {
            	ExceptionHandler.handle(e);
            }

            return false;
        } else
            return true;
    }
}
