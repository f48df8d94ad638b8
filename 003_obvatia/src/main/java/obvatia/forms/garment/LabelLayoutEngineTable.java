/*
 * Grid of the LabelLayoutEngine rows that belong to a parent LabelLayout. actionRefreshGrid reads
 * the rows from the parent's getAllEngines and saveAllLines writes the model's rows back with
 * setAllEngines, so getCollection never loads rows itself. After deletions and cell updates, and
 * before saving, setOneDefault makes sure that one non-deleted row is marked default when none is.
 * When the plant has the SPARK module, checked once in initTableModel, any live row blocks adding,
 * duplicating, modifying and opening the entry dialog.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.LabelLayoutEngine;
import obvatia.models.garment.LabelLayoutEngineTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSDefaultCellEditor;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class LabelLayoutEngineTable extends JABSTablePanel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("LabelLayoutEngine_Res");
    JABSStringTextField txtInterfaceCode;
    boolean hasModuleSpark;

    public LabelLayoutEngineTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 39);
        this.setParentPresentationObject(parentDataEntryForm);
        setTitle(res.getString("titleLabelLayoutEngines"));
        setDelFromDatabase(false);
        populate();
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // Rows are never fetched by selection criteria here. They come from the parent LabelLayout
        // in actionRefreshGrid.
        return null;
    }

    public void deleteRecord(long id) throws Exception {
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new AvailableLabelLayoutEngines(getAccessLevel(), this, true);
    }

    protected IABSTableModel initTableModel() {
        try {
            // hasModuleSpark stays false unless the check succeeds. A failure is only logged,
            // which turns off the one-engine limit.
            hasModuleSpark = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SPARK");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
        LabelLayoutEngineTableModel mod = new LabelLayoutEngineTableModel();
        mod.setParentPanel(this);
        return mod;
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 50));
        tcm.addColumn(new TableColumn(1, 250));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 91));
        return tcm;
    }

    @Override
    protected void configureTable() {
        txtInterfaceCode = new JABSStringTextField();
        txtInterfaceCode.setNoOfChars(12);
        ABSDefaultCellEditor dce = new ABSDefaultCellEditor(txtInterfaceCode);
        // Cells in column 2 are edited through a text field limited to 12 characters.
        this.table.setCellEditor(2, dce);
    }

    public void actionRefreshGrid() {
        if (!actionsBeforeRefresh()) {
            return;
        }
        LabelLayout ll = (LabelLayout) getParentObject();
        populate(ll.getAllEngines());
        actionsAfterRefresh();
    }

    public void populate(ArrayList data) {
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
        poChildTM.populate(data);
    }

    public void saveAllLines() {
        LabelLayout ll = (LabelLayout) getParentObject();
        // The default is settled before copying, so the list stored on the LabelLayout always
        // contains a default whenever it has a non-deleted row.
        setOneDefault();
        ll.setAllEngines(tableModel.getDataArray());
    }

    protected void actionsAfterDelete() {
        setOneDefault();
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        if (e.getType() == TableModelEvent.UPDATE) {
            // Only UPDATE events notify listeners of "tableModel" and re-check the default.
            // Inserts and deletes do not pass through this branch.
            firePropertyChange("tableModel", true, false);
            setOneDefault();
        }
    }

    /**
     * Returns true only when the SPARK module is present and at least one row is non-null and not
     * flagged 'D'. The loop stops at the first such row.
     */
    private boolean oneRecFound() {
        boolean oneRecFound = false;
        if (hasModuleSpark) {
            ArrayList data = this.getTableModel().getDataArray();
            Iterator it = data.iterator();
            LabelLayoutEngine lle = null;
            while (!oneRecFound && it.hasNext()) {
                lle = (LabelLayoutEngine) it.next();
                oneRecFound = (lle != null) && (lle.getDbFlag() != 'D');
            }
        }
        return oneRecFound;
    }

    @Override
    protected void refreshToolbar() {
        super.refreshToolbar();

        if (oneRecFound()) {
            if (btnAdd != null) {
                btnAdd.setEnabled(false);
            }
            if (btnDuplicate != null) {
                btnDuplicate.setEnabled(false);
            }
            if (btnModify != null) {
                btnModify.setEnabled(false);
            }
        }
    }

    @Override
    protected void openDialog(int mode) throws Exception {
        if (oneRecFound()) {
            return;
        }
        super.openDialog(mode);
    }

    protected void setOneDefault() {
        final ArrayList allEngines = tableModel.getDataArray();
        Iterator it = allEngines.iterator();
        boolean bExistDefault = false;
        while (!bExistDefault && it.hasNext()) {
            LabelLayoutEngine le = (LabelLayoutEngine) it.next();
            if (le.getDbFlag() != 'D') {
                if (le.isDefaultLabelLayoutEngine()) {
                    bExistDefault = true;
                }
            }
        }
        // Example: rows A (flagged 'D', default), B and C. A is skipped in the first pass, so no
        // live default exists, and B becomes the default. B's flag changes to 'U' unless it is
        // 'I', which keeps a pending insert from being turned into an update.
        if (!bExistDefault && allEngines.size() > 0) { //force the first non-deleted record as default
            boolean oneDefaultSet = false;
            it = allEngines.iterator();
            while (!oneDefaultSet && it.hasNext()) {
                LabelLayoutEngine le = (LabelLayoutEngine) it.next();
                if (le.getDbFlag() != 'D') {
                    le.setDefaultLabelLayoutEngine(true);
                    if (le.getDbFlag() != 'I') {
                        le.setDbFlag('U');
                    }
                    oneDefaultSet = true;
                }
            }
        }

    }

}
