/*
 * Shows the extended wearer search presentation in a data entry panel and tracks open switchboards
 * through a shared ABSSettings counter. The constructor raises the counter and a successful close
 * lowers it. The presentation is an anonymous subclass whose exit button and edit permission route
 * back to this form, and the dashboard flag is forwarded to it when set.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class ExtendedWearerSearchForm extends JDataEntryPanel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("ExtendedWearerSearchForm_Res");
    JExtendedWearerSearch presentation;
    private boolean calledFromDashboard;

    public ExtendedWearerSearchForm(Frame f) {
        this(0, f);
    }

    public ExtendedWearerSearchForm(int accessType, Frame f) {
        super(accessType, f, "", false);
        setTitle(res.getString("formTitle"));
        setMode(2);
        actionEnterPressed();
        setCalledFromDashboard(false);
        // Each form adds one to the open switchboard count, and actionClose subtracts it again.
        ABSSettings.setNrOfOpenedSwitchboards(ABSSettings.getNrOfOpenedSwitchboards() + 1);
    }

    protected void btnExitActionPerformed() {
    }

    public boolean isCalledFromDashboard() {
        return this.calledFromDashboard;
    }

    public void setCalledFromDashboard(boolean b) {
        this.calledFromDashboard = b;
        // The flag is forwarded only once a presentation exists.
        if (this.presentation != null)
            this.presentation.setCalledFromDashboard(b);
    }

    protected boolean canChangeRecords() {
        return true;
    }

    protected JABSPresentationObject createPresentationObject() {
        this.presentation = new JExtendedWearerSearch() {
            // Sends exit presses to btnExitActionPerformed, which does nothing here unless
            // overridden.
            protected void btnExit_actionPerformed() {
                ExtendedWearerSearchForm.this.btnExitActionPerformed();
            }

            protected boolean canChangeRecords1() {
                return ExtendedWearerSearchForm.this.canChangeRecords();
            }
        };
        this.presentation.setParentPresentationObject(this);
        return this.presentation;
    }

    public void actionExit() {
        getParentFrame().dispose();
        actionDestroy();
    }

    public void firstModifiableFieldGetFocus() {
    }

    public void firstKeyFieldGetFocus() {
    }

    public PersistentObject getParentObject() {
        return null;
    }

    protected void actionEnterPressed() {
    }

    public void enableKeyFields() {
    }

    protected PersistentObject getPersistentObject() {
        return null;
    }

    public void setAccessLevel(int accessLevel) {
        super.setAccessLevel(accessLevel);
    }

    protected boolean saveCurrentRecord() {
        // Selections are saved on the presentation before the base save runs.
        this.presentation.saveSelections();
        return super.saveCurrentRecord();
    }

    public boolean actionClose() {
        // The count drops only when the base close succeeds, so a refused close leaves it
        // unchanged.
        if (super.actionClose()) {
            ABSSettings.setNrOfOpenedSwitchboards(ABSSettings.getNrOfOpenedSwitchboards() - 1);
            return true;
        }
        return false;
    }
}
