/*
 * Base for contract child tables whose rows are changed through an available-options dialog
 * instead of a normal data entry dialog. The toolbar gets one add-or-remove button, enabled only
 * at access level 0, which opens the dialog a subclass builds for the parent contract child
 * object. The panel keeps at most one such dialog, destroying and disposing the old one before
 * building a new one and when the panel is destroyed. Rows are not loaded from the server;
 * getCollection returns what the model already holds.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractChildGeneric;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

public abstract class ContractChildComponentTable<T extends JABSAvailableOptions> extends JABSTablePanel {

    /**
     * Loaded only in getButtonsToolBarSpecial, so it stays null until the toolbar is built.
     */
    protected transient ABSResourceBundle res;
    /**
     * Created in getButtonsToolBarSpecial; enableDisableToolbarButtons expects it to exist
     * already.
     */
    protected JABSButton btnAddOrRemove;

    protected T availableDialog;

    public ContractChildComponentTable(JABSPresentationObjectGeneric parentPresentationObject) {
        super(false, 96);
        setAccessLevel(parentPresentationObject.getAccessLevel());
        setMode(parentPresentationObject.getMode());
        setParentPresentationObject(parentPresentationObject);
    }

    protected ArrayList getButtonsToolBarSpecial() {
        res = ABSResourceBundle.getBundle("ContractBrand_Res");

        btnAddOrRemove = new JABSButton(true);
        btnAddOrRemove.setText(res.getString("btnAddOrRemove"));
        btnAddOrRemove.setToolTipText(res.getString("btnAddOrRemove_ToolTipText"));
        //Disable propagation of TAB_Traverse_command together
        btnAddOrRemove.setTABTraverseable(false);
        btnAddOrRemove.setIcon(ABSIconProvider.getInstance().
                getImageIcon("/obvatia/icons/replace.gif"));
        btnAddOrRemove.addActionListener(ev -> actionOpenDialog());
        ArrayList<JABSButton> buttons = new ArrayList<>(1);
        buttons.add(btnAddOrRemove);
        return buttons;
    }

    private void actionOpenDialog() {
        // Nothing opens unless the parent object is a ContractChildGeneric.
        if (getParentObject() instanceof ContractChildGeneric) {
            ContractChildGeneric<?, ?> contractBrand = (ContractChildGeneric<?, ?>) getParentObject();
            if (availableDialog != null) {
                // The old dialog is destroyed and disposed before a new one is built, so no two
                // available-options dialogs stay open.
                availableDialog.actionDestroy();
                availableDialog.dispose();
            }
            availableDialog = buildAvailableDialog(contractBrand);
            // A subclass may return null from buildAvailableDialog, in which case nothing opens.
            if (availableDialog != null) {
                availableDialog.actionOpen(getMode(), this, getParentPresentationObjectGeneric());
            }
        }
    }

    public boolean actionCloseDataEntryDialog() {
        // The base close runs first; the result is then true with no dialog, or whatever closing
        // the dialog returns.
        super.actionCloseDataEntryDialog();
        if (availableDialog == null) {
            return true;
        }
        return availableDialog.actionClose();
    }

    /**
     * Builds the dialog for the given parent contract child object; returning null leaves the
     * button without effect.
     */
    protected abstract <U extends ContractChildGeneric<?, ?>> T buildAvailableDialog(U contract);

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // Returns null because rows are edited through the available-options dialog, not a data
        // entry dialog.
        return null;
    }

    protected void enableDisableToolbarButtons() {
        super.enableDisableToolbarButtons();
        // Only access level 0 counts as full access; any other level disables the button.
        boolean fullAccess = (getAccessLevel() == 0);
        btnAddOrRemove.setEnabled(fullAccess);
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return tableModel.getDataArray();
    }

    public void deleteRecord(long id) throws Exception {
    }

    public boolean actionDestroy(boolean poolJPO) {
        if (availableDialog != null) {
            availableDialog.actionDestroy();
            availableDialog.dispose();
        }
        return super.actionDestroy(poolJPO);
    }
}
