/*
 * Data entry panel that hosts a JTargetUsagePerBudgetUnit presentation, built in
 * createPresentationObject with the panel's mode and access level. Enter, key-field focus and
 * key-field enabling are forwarded to it while it exists.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.TargetUsagePerBudgetUnit;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryPanel;

import java.awt.Frame;

public class TargetUsagePerBudgetUnitForm extends JDataEntryPanel {

    private JTargetUsagePerBudgetUnit presentation;

    public TargetUsagePerBudgetUnitForm (Frame f) {
        this(0, f);
    }

    public TargetUsagePerBudgetUnitForm (int accessType, Frame f) {
        super(accessType,f,"", false);
        // Returns when no presentation exists yet; otherwise its current object is cleared.
        if (presentation == null) return;

        presentation.setCurrentObject(null);
    }

    public JABSPresentationObjectGeneric<TargetUsagePerBudgetUnit> createPresentationObject
                                            () {
        presentation = new JTargetUsagePerBudgetUnit(getMode(), getAccessLevel());
        return presentation;
    }

    protected void actionEnterPressed () {
        // Like the other forwarding methods, this does nothing while no presentation exists.
        if (presentation != null) presentation.setCurrentObject(null);
    }

    protected boolean canChangeRecord () {
        return true;
    }

    public void firstModifiableFieldGetFocus () {
    }

    public void firstKeyFieldGetFocus () {
        if (presentation != null) presentation.firstKeyFieldGetFocus();
    }

    public void enableKeyFields () {
        if (presentation != null) presentation.enableKeyFields();
    }

    public boolean actionDestroy () {
        return super.actionDestroy();
    }

}
