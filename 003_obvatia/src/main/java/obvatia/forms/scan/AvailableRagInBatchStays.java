/*
 * Shows a pair of available and selected lists of stays with stayType 1 and hands the chosen stays
 * to an IRagInBatchStays parent instead of storing them itself. The available list comes from one
 * cached server query. The selected list is the parent's current stays or, when the parent has
 * none, the stays marked includedRagInBatch "Y". Saving gives the parent a new list of the
 * selected entries and then calls refreshAfterSelectingStays. Closing calls only the refresh, and
 * only when canChangeRecord allows it.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Stay;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AvailableRagInBatchStays extends JABSAvailableOptions {
    ABSResourceBundle res;
    IRagInBatchStays parentField;
    /**
     * Cache for getInitialCollectionAvailable; null means not loaded yet or the last load failed.
     */
    ArrayList allData;
    /**
     * Remains false if the settings lookup throws.
     */
    boolean isDefaultSettingRagInBatchStay;

    public AvailableRagInBatchStays(IRagInBatchStays parentField) {
        super(0, null, false);
        try {
            isDefaultSettingRagInBatchStay = ProxyAppServer.getInstance().isSettingUsedAsDefault("RAGINBATCHSTAY");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        // Access level 1 is set whenever the RAGINBATCHSTAY setting is not used as default, which
        // includes the case where the lookup failed.
        if (!isDefaultSettingRagInBatchStay)
            setAccessLevel(1);

        this.parentField = parentField;
        setTitleForm(res.getString("Stays"));

        setTitleAvailable(res.getString("Available_Stays"));
        setTitleSelected(res.getString("Selected_Stays"));

        initialSettings(); // init lists
        refreshArrowToolbar();
    }


    protected IABSTableModel initTableModel() {
        return new myTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 80));
        tcm.addColumn(new TableColumn(1, 160));
        return tcm;
    }

    /**
     * The available stays are loaded once, on first call, and cached; later calls return the same
     * list. If the load fails, the error is reported and an empty list is returned; the next call
     * tries again.
     */
    public java.util.ArrayList getInitialCollectionAvailable() {
        if (allData == null) {
            allData = new ArrayList();
            try {
                SelectionCriteria sc = null;
                sc = new SelectionCriteria();
                sc.addCondition("stayType", 1,

                        (Object) Integer.valueOf(1), 9);

                allData = ProxyAppServer.getInstance().getScanMgr().genericGetAll(sc, Stay.class);
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
                allData = null;
                return new ArrayList();
            }
        }

        return allData;
    }


    public java.util.ArrayList getCollectionSelected() {
        // The parent's own list is returned, not a copy, so this reflects the parent's stays at
        // the moment of the call.
        if (parentField != null && parentField.getStays() != null)
            return parentField.getStays();
        else {
            ArrayList selectedArray = new ArrayList();

            SelectionCriteria sc = null;
            sc = new SelectionCriteria();
            sc.addCondition("stayType", 1, (Object) Integer.valueOf(1), 9);
            sc.addCondition("includedRagInBatch", 1, "Y", 9);

            // A failed query is only printed to standard error, and an empty list is returned.
            try {
                selectedArray = ProxyAppServer.getInstance().getScanMgr().genericGetAll(sc, Stay.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return selectedArray;

        }
    }

    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        return po;
    }

    public void fillHeaderPanelControls() {
    }

    protected void createHeaderPanel() {
        headerPanel = new JPanel();
    }

    private class myTableModel extends ABSPOTableModel {
        public myTableModel() {
        }

        private myTableModel(ArrayList objectList) {
            super(objectList);
        }


        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int col) {
            // The bundle is loaded on first use from RagInBatchForm_Res and kept in the outer
            // field res.
            if (res == null)
                res = ABSResourceBundle.getBundle("RagInBatchForm_Res");

            switch (col) {
                case 0:
                    return res.getString("Code");
                case 1:
                    return res.getString("Description");
            }

            return null;
        }

        public Object getValueAt(int row, int col) {
            // Every row holds a Stay: column 0 gives its code, column 1 its factory description,
            // and any other column null.
            Stay stay = (Stay) getObjectAt(row);

            switch (col) {

                case 0:
                    return stay.getCode();
                case 1:
                    return stay.getFactoryDescription();
            }

            return null;
        }
    }

    public boolean actionClose() {
        try {
            // A minimised form with unsaved changes is restored at its previous location and size
            // and made visible before canChangeRecord decides whether it may close.
            if (getState() == Frame.ICONIFIED && isSomethingChanged()) {
                Point p = getLocation();
                Dimension size = getSize();
                setState(Frame.NORMAL);
                setLocation(p);
                setSize(size);
                setVisible(true);
            }
            // Only when canChangeRecord agrees is the parent refreshed, the changed flag cleared
            // and the window disposed; otherwise, or on an exception, false is returned and the
            // form stays open.
            if (canChangeRecord()) {

                parentField.refreshAfterSelectingStays();

                setSomethingChanged(false);
                dispose();
                return true;
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        return false;

    }

    public boolean actionSave() {
        if (saveSelectedItems()) {
            parentField.refreshAfterSelectingStays();
            // Saving hides the window rather than disposing it, so actionOpen can show it again
            // later.
            setVisible(false);
            setSomethingChanged(false);
            return true;
        }
        return false;
    }

    public boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObject parentPresentationObject) {

        parentField.setEnabled(false);

        this.setMode(parentPresentationObject.getMode());
        this.setState(0);
        if (parentPresentationObject != null) {
            setParentObject(parentPresentationObject.getCurrentObject());
        }
        // The lists are rebuilt on every open, and the changed flag is cleared after the window is
        // shown, so this reload does not count as a user change.
        initialSettings();
        this.setVisible(true);

        setSomethingChanged(false);
        return true;
    }


    protected boolean saveSelectedItems() {
        // With nothing changed, saving succeeds without touching the parent; when validation
        // fails, false is returned and the parent is left unchanged.
        if (!isSomethingChanged()) {
            return true;
        }


        if (!validateSelectedValues()) {
            return false;
        }

        ArrayList model2 = new ArrayList();

        PersistentObject tablePo;
        short currentSequence = 1;

        try {

            // Each entry of model1 goes through selectedObject2TableObject, which returns it
            // unchanged here.
            Iterator it = model1.getDataArray().iterator();


            while (it.hasNext()) {
                tablePo = selectedObject2TableObject((PersistentObject) it.next());
                model2.add(tablePo);

            }

            // The parent receives a new list object, although the Stay objects in it are the same
            // ones held by this form's model.
            ArrayList newStays = new ArrayList();
            newStays.addAll(model2);
            parentField.setStays(newStays);
            return true;


        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        return false;

    }


}
