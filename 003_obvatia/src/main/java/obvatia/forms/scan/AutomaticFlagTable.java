/*
 * Lists automatic flags in a table filtered by category (general, plant-specific or any other
 * value) and by a flag type that is set through setAutomaticFlagType. getCollection builds the
 * selection criteria and fetches the rows from the scan manager. Editing goes through the private
 * AutomaticFlagDialog, which wraps a JAutomaticFlag. Whenever the dialog opens or moves between
 * records, its flag combo is refilled and set to the flag of the current row. The category is
 * fixed at construction and shared with the dialog. The flag type is read by getCollection and
 * dialogOpened, so it should be set before the table is populated.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.AutomaticFlag;
import obvatia.models.scan.AutomaticFlagTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The <tt>AutomaticFlagTable</tt> is extending <tt>JABSTablePanel</tt>
 *
 */
public abstract class AutomaticFlagTable extends JABSTablePanel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("AutomaticFlags_Res");
    /**
     * Table view will contain records with only the general flags
     */
    public static final int FLAG_TYPE_GENERAL = 1;
    /**
     * Table view will contain records with only the plant specific flags
     */
    public static final int FLAG_TYPE_PLANT_SPECIFIC = 2;
    /**
     * Set only by the constructor; any value other than the two constants gives the generic title
     * and the unfiltered branch of getCollection.
     */
    int categoryOfFlags = 0;

    /**
     * Stays 0 until setAutomaticFlagType is called; getCollection filters on it and dialogOpened
     * passes it, cast to int, to the combo refresh.
     */
    private long automaticFlagType = 0;

    /**
     * Constructor.
     * This takes automatically the title from <tt>AutomaticFlags_Res.properties</tt> file,
     * based on category type of flags shown in table.
     *
     * @param parent the parent presentation object
     * @param cat    the category of flags can be: <i>General</i> or <i>Plant specific</i>
     */
    public AutomaticFlagTable(JABSPresentationObject parent, int cat) {
        super(true, 98);
        setParentPresentationObject(parent);
        setAccessLevel(parent.getAccessLevel());
        categoryOfFlags = cat;
        switch (cat) {
            case FLAG_TYPE_GENERAL:
                setTitle(res.getString("titleAutomaticFlagsGeneral"));
                break;
            case FLAG_TYPE_PLANT_SPECIFIC:
                setTitle(res.getString("titleAutomaticFlagsPlant"));
                break;
            default:
                setTitle(res.getString("titleAutomaticFlags"));
        }
    }

    /**
     * Return all the records according to category of flags type
     *
     * @see #FLAG_TYPE_GENERAL
     * @see #FLAG_TYPE_PLANT_SPECIFIC
     */
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // A null criteria is replaced with a new one; a criteria passed in by the caller is
        // modified in place.
        if (conditions == null)
            conditions = new SelectionCriteria();

        // Deleting any previous flagType condition keeps repeated calls on the same criteria from
        // stacking filters.
        conditions.addConditionWithDeletePrevious("flagType", 1, automaticFlagType, 9);
        // The extra condition on "id" is added only when the current plant lacks the
        // TEMPASSIGNPOOLGARMENTS module; that lookup is a server call and is repeated on the
        // default branch.
        if (!hasTemporaryAssignPoolGarment()) {
            conditions.addCondition("id", 2, Integer.valueOf(31), 9);
        }

        switch (categoryOfFlags) {
            case FLAG_TYPE_GENERAL:
                // General flags are selected by requiring plant_id to be -1.
                conditions.addConditionWithDeletePrevious("plant_id", 1, -1L, 9);
                return ProxyAppServer.getInstance().getScanMgr().getGeneralOrPlantSpecificAutomaticFlags(conditions);
            case FLAG_TYPE_PLANT_SPECIFIC:
                // Plant-specific flags are filtered on the plant of the current business unit,
                // read at each call.
                long plantID = ABSSettings.getCurrentBusinessUnit().getPlant().getID();
                conditions.addConditionWithDeletePrevious("plant_id", 1, plantID, 9);
                return ProxyAppServer.getInstance().getScanMgr().getGeneralOrPlantSpecificAutomaticFlags(conditions);
            default:
                // For any other category the flagType filter is removed; the criteria goes to the
                // server only when the module is present, otherwise null is passed and the
                // conditions built above are not used.
                conditions.removeCondition(conditions.getConditionForField("flagType"));
                return ProxyAppServer.getInstance().getScanMgr().getAllAutomaticFlags(hasTemporaryAssignPoolGarment() ? conditions : null);
        }
    }

    /**
     * A failed module lookup is reported and treated as the module being absent.
     */
    private boolean hasTemporaryAssignPoolGarment() {
        try {
            return ProxyAppServer.getInstance().hasModuleForCurrentPlant("TEMPASSIGNPOOLGARMENTS");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * Not used
     */
    public void deleteRecord(long key) throws Exception {
    }


    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog is built on this table's model, so its first/next/previous/last navigation
        // walks the same rows.
        return new AutomaticFlagDialog(getAccessLevel(), tableModel);
    }


    protected IABSTableModel initTableModel() {
        return new AutomaticFlagTableModel();
    }


    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        // Three columns for model indexes 0 to 2, with initial widths 303, 75 and 345.
        tcm.addColumn(new TableColumn(0, 303));
        tcm.addColumn(new TableColumn(1, 75));
        tcm.addColumn(new TableColumn(2, 345));
        return tcm;
    }

    /**
     * Sets the automatic flag type.
     */
    public void setAutomaticFlagType(long automaticFlagType) {
        this.automaticFlagType = automaticFlagType;
    }

    public long getAutomaticFlagType() {
        return automaticFlagType;
    }

    /**
     * The <tt>AutomaticFlagDialog</tt> edits a single automatic flag
     * through a <tt>JAutomaticFlag</tt>.
     */

    private class AutomaticFlagDialog extends JDataEntryDialog {
        ABSResourceBundle res = ABSResourceBundle.getBundle("AutomaticFlags_Res");
        /**
         * Assigned in createPresentationObject and read by refreshComboFlagswhenScanTable and the
         * outer dialogOpened, so those only work after the presentation object exists.
         */
        JAutomaticFlag af;

        public AutomaticFlagDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, false);
            setTitleForm(res.getString("titleAutomaticFlag"));
        }

        /**
         * Setup the edited presentation object<tt>JAutomaticFlag</tt>.
         */
        protected JABSPresentationObject createPresentationObject() {
            af = new JAutomaticFlag(categoryOfFlags);
            return af;
        }

        public boolean actionClose() {
            // The selection is read before closing and set again after populate, so the table
            // keeps pointing at the same row index after the reload.
            int row = table.getSelectedRow();
            boolean ret = super.actionClose();
            if (ret)
                tablePanel.populate();
            table.setRowSelectionInterval(row, row);

            return ret;
        }

        /**
         * Reads the flag code in column 1 of the selected row and looks up its FLAG_ID by CODE in
         * the FLAG data; the combo is refilled with that id and the id is selected. Clearing the
         * changed flag afterwards keeps this programmatic selection from counting as a user edit.
         * If the lookup throws, the id stays -1. If the row has no code, the combo is refilled
         * with -1 and nothing is selected.
         */
        void refreshComboFlagswhenScanTable() {
            if (table.getValueAt(table.getSelectedRow(), 1) != null) {
                long id = -1;
                try {
                    id = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("FLAG", "CODE", "FLAG_ID", table.getValueAt(table.getSelectedRow(), 1));
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
                af.cmbFlag.refreshWithNoAutomflags(1, id);
                af.cmbFlag.setSelectedItemByID(id);
                af.setSomethingChanged(false);
            } else
                af.cmbFlag.refreshWithNoAutomflags(1, -1L);
        }

        /**
         * Each navigation action lets the superclass move the record first, so the refresh reads
         * the newly selected row; the superclass result is returned unchanged.
         */
        public boolean actionFirst() {
            boolean ret = super.actionFirst();
            refreshComboFlagswhenScanTable();
            return ret;
        }

        public boolean actionLast() {
            boolean ret = super.actionLast();
            refreshComboFlagswhenScanTable();
            return ret;
        }

        public boolean actionNext() {
            boolean ret = super.actionNext();
            refreshComboFlagswhenScanTable();

            return ret;
        }

        public boolean actionPrevious() {
            boolean ret = super.actionPrevious();
            refreshComboFlagswhenScanTable();

            return ret;
        }

    }

    public void dialogOpened() {
        // Prepares the combo before super.dialogOpened runs. It uses the selected flag's ID, or -1
        // when the record has no flag, and the table's flag type instead of the fixed 1 used
        // during navigation.
        AutomaticFlag afobj = (AutomaticFlag) super.getSelectedObject();
        if (afobj.getFlag() != null)
            ((AutomaticFlagDialog) dataEntryDialog).af.cmbFlag.refreshWithNoAutomflags((int) automaticFlagType, afobj.getFlag().getID());
        else
            ((AutomaticFlagDialog) dataEntryDialog).af.cmbFlag.refreshWithNoAutomflags((int) automaticFlagType, -1L);
        super.dialogOpened();
    }
}
