/*
 * Dialog for choosing flags for a unique residential item. The available list is loaded from the
 * garment manager, and the chosen flags are written into the parent table panel as
 * UniqueResidentialItemFlag rows. The header shows the parent item's primary id, or a 'multiple'
 * label when there is no parent object, plus a start date and a remark that are copied into each
 * new row. saveSelectedItems adds one row per chosen flag, removes parent rows whose codes are
 * back in the available list, then either saves through the table panel or fires a tableModel
 * change. The field res is loaded only in createHeaderPanel, which must run before anything
 * outside the inner table model reads it.
 */
package obvatia.forms.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.pwb.UniqueResidentialItemFlag;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.GridBagConstraints;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JABSAvailableFlagResidential extends JABSAvailableOptions{

    /**
     * Null until createHeaderPanel loads it; every lookup outside the inner table model depends on
     * that.
     */
    private ABSResourceBundle res;
    /// fields on firstheader pane
    private JLabel lblIDCode;
    private JABSRedisplayField txtIDCode;
    private ArrayList arrayUI;
    private JLabel lblStartDate;
    private JABSDateField dfStartDate;
    private JLabel lblRemark;
    private JABSStringTextField txtRemark;


    public JABSAvailableFlagResidential(int accessLevel, JABSTablePanel tablePanel){
        super(accessLevel, tablePanel);
        // These lookups read res, which only createHeaderPanel assigns, so createHeaderPanel must
        // already have run during super(...).
        setTitleForm(res.getString("titleChoose_Flag"));
        setTitleAvailable(res.getString("titleAvailable_Flags"));
        setTitleSelected(res.getString("titleSelected_Flags"));
        // Cleared after super(...), so any value set during superclass construction is discarded;
        // setArrayUI can set it later.
        arrayUI = null;
    }

    protected IABSTableModel initTableModel(){
        return this.new myTableModel();
    }

    public void setArrayUI(ArrayList arrayUI) {
        this.arrayUI = arrayUI;
    }

    // get available flags...
    public ArrayList getInitialCollectionAvailable() {
        ArrayList allData = new ArrayList();
        try {
            // Replaces the empty list built above with the manager's selectable flags for
            // UniqueResidentialItem; if the call throws, the trace is printed and the empty list
            // is returned.
            allData = ProxyAppServer.getInstance().getGarmentMgr().getAllSelectableFlagsForDialog((short) 4, "UniqueResidentialItem", true, true);
            return allData;
        } catch (Exception ex) {
            ex.printStackTrace();
        } 
        return allData;
    } 

    public ArrayList getCollectionSelected(){
        ArrayList selectedArray = new ArrayList();
        Iterator it;
        Flag f;
        // When the header shows the 'multiple' label (see fillHeaderPanelControls), nothing counts
        // as already selected.
        if (txtIDCode.getText().equals(res.getString("lblIDMultiple_Text"))){
            return selectedArray;
        }
        it = parentTablePanel.getTableModel().getDataArray().iterator();
        while (it.hasNext()){
            f = (Flag) it.next();
            // Rows flagged 'D' are skipped, so only rows still in use start out as selected.
            if (f.getDbFlag() != 'D')
                selectedArray.add(f);
        }
        return selectedArray;
    }

    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        return po;
    }

    /**
     * Updates Header panel fields according to parent object
     */
    public void fillHeaderPanelControls() {
        UniqueResidentialItem uri = (UniqueResidentialItem)getParentObject();
        // The remark is cleared on every refresh; the null check skips this while the remark field
        // does not exist.
        if (txtRemark != null) {
            txtRemark.clearField();
        }
        // With no parent object, the ID field shows the multiple label that getCollectionSelected
        // compares against.
        if (uri == null){
            txtIDCode.setText(res.getString("lblIDMultiple_Text"));
            return;
        }
        try {
            // If getPrimaryid throws, the trace is printed and the field keeps its previous text.
            txtIDCode.setText(uri.getPrimaryid());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    

    protected void createHeaderPanel() {
        // The only place res is assigned; the constructor and the other methods of this class rely
        // on it.
        res = ABSResourceBundle.getBundle("MaintainUnique_Res");

        headerPanel = new ABSGridBagPanel();

        lblIDCode = new JLabel();
        lblIDCode.setText(res.getString("lblIDCode_Text"));

        txtIDCode = new JABSRedisplayField();
        txtIDCode.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblIDCode.setLabelFor(txtIDCode);

        lblStartDate = new JLabel();
        lblStartDate.setText(res.getString("lblStartDate_Text"));

        dfStartDate = new JABSDateField();
        // The start date must be filled; its SQL value becomes the start date of every row added
        // in saveCurrentRecord.
        dfStartDate.setNotNull(true);
        dfStartDate.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
        lblStartDate.setLabelFor(dfStartDate);

        lblRemark = new JLabel();
        lblRemark.setText(res.getString("lblRemark_Text"));

        txtRemark = new JABSStringTextField();
        txtRemark.setPreferredSize(ABSGridBagPanel.DIMENSION_520);
        // Limits the remark to 80 characters; the text goes into the free text of each new row.
        txtRemark.setNoOfChars(80);
        lblRemark.setLabelFor(txtRemark);

        // Called only after txtIDCode and txtRemark exist, because it writes into both; the layout
        // that follows puts each label before its field.
        fillHeaderPanelControls();

        ((ABSGridBagPanel)headerPanel).addComponent(lblIDCode, 1, 1);
        ((ABSGridBagPanel)headerPanel).addFilledComponent(txtIDCode, 1, 2, 2);
        ((ABSGridBagPanel)headerPanel).addComponent(lblStartDate, 2, 1);
        ((ABSGridBagPanel)headerPanel).addComponent(dfStartDate, 2, 2, 1, 1);
        ((ABSGridBagPanel)headerPanel).addComponent(lblRemark, 3, 1);
        ((ABSGridBagPanel)headerPanel).addFilledComponent(txtRemark, 3, 2, 3, 1, GridBagConstraints.HORIZONTAL);
    }

    /**
     * Table model returned by initTableModel; it shows each Flag row as a code column and a
     * description column.
     */
    private class myTableModel extends ABSPOTableModel {

        /**
         * This model loads its own bundle when it is created, so its column names do not depend on
         * the outer res having been assigned.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainUnique_Res");

        public myTableModel() {
            super();
        }

        private myTableModel(ArrayList objectList) {
            super(objectList);
        }

        public int getColumnCount() {
            return 2;
        }



        public String getColumnName(int col) {
            switch (col){
                case 0: return res.getString("Code");
                case 1: return res.getString("Description");
                default: return null;
            }
        }


        public Class getColumnClass(int col) {
            switch (col){
                case 0: return String.class;
                case 1: return String.class;
                default: return null;
            }
        }

        public Object getValueAt(int row, int col){
            Flag f;
            try {
                // Rows holding the model's nullValue placeholder display as empty cells.
                if (getObjectAt(row).equals(nullValue)) return null;
                f = (Flag) getObjectAt(row);
                DescriptionObject description;
                switch (col){
                    case 0:
                        return f.getCode();
                    case 1:
                        // Column 1 returns the DescriptionObject for the language from ABSSettings
                        // rather than a plain string.
                        description = f.getDescription(ABSSettings.getCurrentLanguage());
                        break;
                    default:
                        return null;
                }
                return description;
            } catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
    }

    private boolean saveCurrentRecord(Flag selectedValue) {
        Flag flag = selectedValue;
        // A null flag counts as saved, and nothing is added.
        if (flag == null) {
            return true;
        }
        try {
            // Duplicate check: a parent row not flagged 'D' with the same code makes the call
            // return false without adding anything. Example: with parent rows A (flagged 'D') and
            // B, choosing A adds a new row and choosing B adds nothing.
            for (int i = 0; i < parentTablePanel.getTableModel().getRowCount(); i++) {
                UniqueResidentialItemFlag uif = (UniqueResidentialItemFlag) parentTablePanel.getTableModel().getObjectAt(i);
                if (uif.getDbFlag() != 'D') {
                    if (flag.getCode().equals(uif.getCode())) {
                        return false;
                    }
                }
            }
            // The new row copies the flag's ID, code and descriptions, plus the header's remark
            // and start date, the current system user and the current time; it is flagged 'I'
            // before being appended.
            UniqueResidentialItemFlag uniqueItemFlag = new UniqueResidentialItemFlag(flag.getID());
            uniqueItemFlag.setCode(flag.getCode());
            uniqueItemFlag.setAllDescriptions(flag.getAllDescriptions());
            uniqueItemFlag.setFreeText(txtRemark.getText());
            uniqueItemFlag.setStartDate(dfStartDate.getSQLDate());
            uniqueItemFlag.setSystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
            uniqueItemFlag.setTimestamp(new Timestamp(System.currentTimeMillis()));
            uniqueItemFlag.setDbFlag('I');
            parentTablePanel.getTableModel().addObject(uniqueItemFlag);
            selectedValue = null;
            return true;
        } catch (Exception ex) {
            // On failure, the exception message is shown in an error dialog (message type 0) and
            // false is returned.
            JOptionPane.showMessageDialog(this, ex.getMessage(), res.getString("msgCannot_save_changes_"), 0);
            return false;
        }
    }

    private void deletefromTableModelNotSelectedValue() {
        // Removes parent rows whose code matches a flag still in the available list; such rows are
        // dropped from the model, not flagged 'D'.
        ArrayList dataAvailable = getTableModelAvailable().getDataArray();
        int i = 0;
        while (i < parentTablePanel.getTableModel().getRowCount()) {
            UniqueResidentialItemFlag uif = (UniqueResidentialItemFlag) parentTablePanel.getTableModel().getObjectAt(i);
            // i is advanced before the inner scan, so the row just read sits at i - 1.
            i++;

            for (Iterator it = dataAvailable.iterator(); it.hasNext();) {
                Flag f = (Flag) it.next();
                if (uif.getDbFlag() != 'D'){
                    if (f.getCode().equals(uif.getCode())){
                        // remove the row just read and restart the scan from the top
                        parentTablePanel.getTableModel().removeRow(i - 1);
                        // A restart is needed because removeRow shifts later rows up. Example:
                        // with rows A, B and C and B available, B is read with i = 2, row 1 is
                        // removed, and the scan resumes at A, then C.
                        i = 0;
                        break;
                    }
                }
            }
        }
    }

    protected boolean saveSelectedItems() {

        Flag f;
        Iterator it;
        // If nothing changed in the dialog, success is reported without touching the parent table.
        if (!isSomethingChanged()) {
            return true;
        }
        if (!validateSelectedValues()) {
            return false;
        }
        // Records whether the parent was already modified, so that state can be restored after
        // saveAllLines below.
        boolean savFlagParent = false;
        if (parentTablePanel.getParentPresentationObject() != null) {
            savFlagParent = parentTablePanel.getParentPresentationObject().isSomethingChanged();
        }
        // Cleared before the copy starts, so it stays false even when the copy fails.
        setSomethingChanged(false);
        try {
            it = this.getTableModelSelected().getDataArray().iterator();
            while (it.hasNext()) {
                f = (Flag) it.next();
                // Adds a row for each chosen flag; saveCurrentRecord skips codes already live in
                // the parent table.
                this.saveCurrentRecord(f);
            }
            // Runs after the additions, so only codes still left in the available list are
            // removed.
            deletefromTableModelNotSelectedValue();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return false;
        }
        // parentInModifyMode holds when getMode() returns 2; only then, and with dbAccessEnabled,
        // are the lines saved at once.
        boolean parentInModifyMode = getMode() == 2;

        if (parentInModifyMode && dbAccessEnabled) {
            parentTablePanel.saveAllLines();
            // Puts the parent's changed flag back to the value it had before saveAllLines.
            parentTablePanel.getParentPresentationObject().setSomethingChanged(savFlagParent);
        } else {
            // Otherwise nothing is saved here; listeners of the table panel are told that the
            // tableModel property changed from true to false.
            parentTablePanel.firePropertyChange("tableModel", true, false);
        }
        return true;
    }
}
