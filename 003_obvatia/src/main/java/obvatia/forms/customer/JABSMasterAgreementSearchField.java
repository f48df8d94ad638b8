/*
 * Lets the user pick a master agreement by typing its code or through a search dialog, and shows
 * the chosen agreement's code and description. The dialog's table is filled from the customer
 * manager using the dialog's selection criteria. Its columns come from the dialog's saved grid
 * layout or from a built-in default. A typed code is upper-cased and looked up directly.
 * setPersistentObject stores the selection in the inherited po field, and it shares three flags
 * with setEnabled that decide whether the editor shows the inactive background colour instead of
 * the normal or disabled one.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.MasterAgreement;
import obvatia.callback.CallbackObject;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTextField;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Represents a search field for master agreement search.
 */
public class JABSMasterAgreementSearchField extends JABSExclusiveSearchField {

    private static final long serialVersionUID = 1L;
    /**
     * Transient, so serialization skips it; it supplies the title, the prompt and the error texts.
     */
    private transient ABSResourceBundle res = ABSResourceBundle
            .getBundle("MasterAgreement_Res");
    /**
     * When set, a selected agreement makes the editor use the inactive colour; it is set through
     * setChangeBackgroundColorOnInactive.
     */
    private boolean changeBackgroundColorOnInactive;
    /**
     * True while an agreement is shown with changeBackgroundColorOnInactive on; setEnabled reads
     * it to reapply the inactive colour after resetting the default one.
     */
    private boolean showInactiveBackgroungColor;
    /**
     * When set, the inactive colour applies only while the field is enabled, so a disabled field
     * keeps the disabled colour.
     */
    private boolean changeBackgroundColorOnInactiveOnlyWhenEnabled;

    /**
     * Static, so one value is shared by every instance: the ID of the agreement last passed
     * through getSelectedMasterAgreement, or -1 before any.
     */
    static private long saveMasterAgreement = -1;

    /**
     * Constructs new JABSMasterAgreementSearchField
     */
    public JABSMasterAgreementSearchField() {
        super();
        setTitle(res.getString("titleSearchForMasterAgreements"));
        // The prompt is the two resource strings joined by a space, with a trailing space.
        setFaddingLabelText(res.getString("msgSearch_for") + " "
                + res.getString("masterAgreement") + " ");
    }

    /**
     * Add rows into the data list.
     */
    @Override
    public void addRowsInListModel() {
    }

    /**
     * Returns properly the name of the sorted field by index.
     *
     * @param selectionCriteriaRow
     *            the index of the criteria row
     */
    @Override
    public String getPropertyNameForListIndex(int selectionCriteriaRow) {
        // Maps a criteria row to the server property name: 0 to CODE, 1 to DESCRIPTION, 2 to
        // OWNER. Any other index, such as 3, throws with the resource message followed by the
        // index.
        switch (selectionCriteriaRow) {
            case 0:
                return "CODE";
            case 1:
                return "DESCRIPTION";
            case 2:
                return "OWNER";
            default:
                throw new IllegalArgumentException(
                        res
                        .getString("msgMasterAgreement_search_field")
                        + selectionCriteriaRow);
        }
    }

    /**
     * Sets the value of the master agreement into the field.
     *
     * @param po
     *            object to be put in
     */
    @Override
    public void setPersistentObject(PersistentObject po) {
        this.po = po;
        // Casting null succeeds, so a null argument reaches the branch that empties the displayed
        // code and description, and po then holds null.
        MasterAgreement masterAgreement = (MasterAgreement) po;
        if (po == null) {
            setDisplayedCode(null);
            setDisplayedDescription(null);
        } else {
            setDisplayedCode(masterAgreement.getCode());
            setDisplayedDescription(masterAgreement.getDescription());
        }

        // Reset first so that a cleared field, or a field with the option turned off, never keeps
        // the inactive state from an earlier selection.
        showInactiveBackgroungColor = false;
        if (changeBackgroundColorOnInactive
                && masterAgreement != null) {
            showInactiveBackgroungColor = true;
            // The test reduces to: the option does not depend on enabling, or the field is
            // enabled. Otherwise the normal or disabled colour is used.
            if ((changeBackgroundColorOnInactiveOnlyWhenEnabled && isEnabled())
                    || (!changeBackgroundColorOnInactiveOnlyWhenEnabled)) {
                setEditorBackgroundColor(ABSSettings.COLOR_INACTIVE);
            } else {
                setDefaultColor(isEnabled());
            }
        } else {
            setDefaultColor(isEnabled());
        }
        ((JABSSearchField.ABSSearchControlEditor) editor).setItemFocusLost();
    }

    /**
     * Only stores the two flags; they take effect on the next setPersistentObject call, not on the
     * current colour.
     */
    public void setChangeBackgroundColorOnInactive(
            boolean changeBackgroundColorOnInactive,
            boolean changeColorOnlyWhenEnabled) {
        this.changeBackgroundColorOnInactive = changeBackgroundColorOnInactive;
        this.changeBackgroundColorOnInactiveOnlyWhenEnabled = changeColorOnlyWhenEnabled;
    }

    /**
     * Chooses between the inherited normal and disabled editor colours; callers reapply the
     * inactive colour afterwards when it applies.
     */
    public void setDefaultColor(boolean enabled) {
        if (!enabled) {
            setEditorBackgroundColor(bgColorDisabled);
        } else {
            setEditorBackgroundColor(bgColor);
        }
    }

    /**
     * Enables or disables this component, depending on the value of the
     * parameter <code>enabled</code>.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // The default colour is applied first and then overridden with the inactive one under the
        // same condition as in setPersistentObject, so toggling enabled keeps the two in step.
        super.setEnabled(enabled);
        setDefaultColor(enabled);
        if (showInactiveBackgroungColor
                && ((changeBackgroundColorOnInactiveOnlyWhenEnabled && isEnabled())
                || (!changeBackgroundColorOnInactiveOnlyWhenEnabled))) {
            setEditorBackgroundColor(ABSSettings.COLOR_INACTIVE);
        }
    }

    /**
     * Initializes table model
     */
    @Override
    public void initTableModel() {
        // installDefaultforDialog reads this model, so it must exist before that call for the
        // table to get its model and columns.
        tblSearchResultsModel = new MasterAgreementTableForSearch();
    }

    /**
     * Adds new rows in the table model.
     *
     * @throws Exception
     */
    @Override
    public void addRowsInTableModelForCondition(CallbackObject callback,
            SelectionCriteria criteria) throws Exception {
        // The rows come from the customer manager, filtered by the given criteria, and are handed
        // to the inherited data setter.
        setDataArrayNoRemoteDataContainer(ProxyAppServer.getInstance()
                .getCustomerMgr().getAllMasterAgreementsForSearchField(criteria));
    }

    /**
     * Returns default table column model that will be displayed in the
     * dialog
     *
     * @return
     */
    private TableColumnModel getDefaultColumns() {
        // Five columns for model columns 0 to 4: the first is 60 wide and the rest are 150 each.
        // They are used when no saved grid layout exists or when the saved one cannot be applied.
        DefaultTableColumnModel tcmDefault = new DefaultTableColumnModel();
        tcmDefault.addColumn(new TableColumn(0, 60));
        tcmDefault.addColumn(new TableColumn(1, 150));
        tcmDefault.addColumn(new TableColumn(2, 150));
        tcmDefault.addColumn(new TableColumn(3, 150));
        tcmDefault.addColumn(new TableColumn(4, 150));
        return tcmDefault;
    }

    /**
     * Initializes all extending dialogs.
     */
    @Override
    public void installDefaultforDialog() {
        // The table is built with the current column model, then given the model again and read
        // back as an ABSTableSorter; the cast needs the table's model to be an ABSTableSorter.
        tblSearchResults = new JABSTable(tblSearchResultsModel, tableColumnModel);
        if (tblSearchResultsModel != null) {
            tblSearchResults.setModel(tblSearchResultsModel);
            tableSorter = (ABSTableSorter) tblSearchResults.getModel();
            if (dialog.getGridInfo() == null) {
                tableColumnModel = getDefaultColumns();
                tblSearchResults.setColumnModel(tableColumnModel);
            } else {
                // The saved layout is built for the model's column count. If that throws, the
                // default columns are used and the saved layout is deleted, so it is not tried
                // again on the next open.
                try {
                    tableColumnModel = dialog.getGridInfo()
                            .getTableColumnModel(
                            tblSearchResultsModel
                            .getColumnCount());
                    tblSearchResults.setColumnModel(tableColumnModel);
                } catch (Exception e) {
                    tableColumnModel = getDefaultColumns();
                    tblSearchResults.setColumnModel(tableColumnModel);
                    dialog.deleteSavedGridInfo();
                }
            }
        }
        // Done outside the null check as well, so tableSorter is also read from the table when no
        // model was set.
        tableSorter = (ABSTableSorter) tblSearchResults.getModel();
    }

    /**
     * Returns persistent object with given code.
     */
    @Override
    public PersistentObject getPersistentObjectForCode(String code) {
        // Blank or whitespace-only input clears the field without asking the server.
        if (code.trim().equals("")) {
            // we will set the field empty
            return null;
        }
        ArrayList<MasterAgreement> collection = null;
        SelectionCriteria sc = new SelectionCriteria();
        // The code is upper-cased before the query, so typing abc looks up ABC.
        sc.addCondition("CODE", 1,
                code.toUpperCase(), 9);
        try {
            collection = ProxyAppServer.getInstance().getCustomerMgr()
                    .getAllMasterAgreementsForSearchFieldByCode(sc);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return null;
        }
        // With several matches the first one is taken. With none, an error dialog is shown and
        // focus returns to the text editor so the user can retype. A server failure is reported
        // through ExceptionHandler and also yields null, without that dialog.
        if ((collection != null) && (collection.size() >= 1)) {
            return collection.get(0);
        } else {
            JOptionPane.showMessageDialog(this, res.getString(
                    "msgMasterAgreementNotFound"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            ((JABSTextField) getEditor().getEditorComponent()).grabFocus();
            return null;
        }
    }

    /**
     * Creates master agreement search dialog.
     */
    @Override
    public JABSSearchDialog createDialog() {
        // The field is disabled while its dialog is created; through the setEnabled override this
        // also resets the editor colour.
        this.setEnabled(false);
        return new JABSMasterAgreementSearchDialog(this, createDummyFrame());
    }

    /**
     * Returns the selected master agreement if any;null if none.
     * @return MasterAgreement
     */
    public MasterAgreement getSelectedMasterAgreement() {
        // Returns the agreement held in po, or null. If its ID differs from the shared
        // saveMasterAgreement, that ID is stored there first; in both cases the same object is
        // returned. Any exception, such as one from the cast, is handled and gives null.
        try {
            MasterAgreement masterAgreement = (MasterAgreement) po;
            if (masterAgreement == null) {
                return null;
            }
            if (saveMasterAgreement == masterAgreement.getID()) {
                return masterAgreement;
            }
            po = masterAgreement;
            saveMasterAgreement = masterAgreement
                    .getID();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return null;
        }
        return (MasterAgreement) po;
    }
}
