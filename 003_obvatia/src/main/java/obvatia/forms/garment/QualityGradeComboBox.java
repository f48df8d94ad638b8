package obvatia.forms.garment;

import obvatia.bl.garment.QualityGrade;
import obvatia.models.garment.QualityGradeComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Quality grade combo box. Instances come only from the createComboBox factories, because the
 * constructor is private.
 */
public class QualityGradeComboBox extends JABSComboBox {

    private QualityGradeComboModel cmbModel;

    /**
     * Caches: while set, the matching refresh methods skip the server call. setDataArray clears
     * both.
     */
    ArrayList<QualityGrade> dataArrayNewAndUsed = null;

    ArrayList<QualityGrade> dataArrayAllGrades = null;

    private QualityGradeComboBox(QualityGradeComboModel cmbModel) {
        super(cmbModel);
        this.cmbModel = cmbModel;
    }

    /**
     * Factory method : loads all columns including description
     */
    public static QualityGradeComboBox createComboBox() {
        return createComboBox(false);
    }

    /**
     * Factory method
     *
     * @param oneColumn - true means descriptions are not loaded
     */
    public static QualityGradeComboBox createComboBox(boolean oneColumn) {
        return createComboBox(oneColumn, true);
    }

    /**
     * Factory method
     *
     * @param oneColumn
     * @param populateOnCreate should populate now or later? true if populate
     * now, false populate later. If you select false then you must call
     * refresh :)
     */
    public static QualityGradeComboBox createComboBox(boolean oneColumn, boolean populateOnCreate) {
        QualityGradeComboModel cmbModel = new QualityGradeComboModel(oneColumn);
        QualityGradeComboBox cmb = new QualityGradeComboBox(cmbModel);
        // Keeps rows in the order the server returned them.
        cmb.table.setSortingAllowed(false);
        if (populateOnCreate) {
            try {
                // A null criteria loads every grade. With one column, the doNotLoadDescriptions
                // condition skips the description fetch.
                SelectionCriteria sc = null;
                if (oneColumn == true) {
                    sc = new SelectionCriteria();
                    sc.addCondition("doNotLoadDescriptions", 1, Boolean.valueOf(true), 9);
                }

                ArrayList<QualityGrade> dataArray = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, QualityGrade.class);
                cmbModel.setDataArray(dataArray);
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        } else {
            // The list stays empty until one of the refresh methods is called.
            cmbModel.setDataArray(null);
        }

        cmb.setModel(cmbModel);
        return cmb;
    }

    /**
     * Use this method when populateOnCreate = false at the factory method; empty
     * combo box is loaded only once if this is not what you want then you must
     * call first setDataArrayAllGrades(null).
     */
    public void refresh() {
        if (dataArrayAllGrades != null) {
            return;
        }
        table.setSortingAllowed(false);
        try {
            dataArrayAllGrades = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(null, QualityGrade.class);
            cmbModel.setDataArray(dataArrayAllGrades);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        setModel(cmbModel);
    }

    public void setDataArray(ArrayList list) {
        dataArrayNewAndUsed = null;
        dataArrayAllGrades = null;
        cmbModel.setDataArray(list);
    }

    /**
     * Use this method when populateOnCreate = false at the factory method; empty
     * combo box is loaded only once for specified selection criteria.
     */
    public void refresh(SelectionCriteria sc) {
        // When the cache is set, the cached list is shown whatever sc is given.
        if (dataArrayAllGrades != null) {
            this.cmbModel.setDataArray(dataArrayAllGrades);
            return; //Data array is already loaded. So we use it.
        }
        table.setSortingAllowed(false);
        try {
            dataArrayAllGrades = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, QualityGrade.class);
            cmbModel.setDataArray(dataArrayAllGrades);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        setModel(cmbModel);
    }

    public void refresh(boolean addAll) {
        try {
            // With the cache already set, the <All> item is not added again.
            if (dataArrayAllGrades != null) {
                return;
            }
            refresh();
            this.addAllItem(addAll);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    public ArrayList getDataArray() {
        return cmbModel.getDataArray();
    }

    /**
     * Call this method once only. If you need to load another data then you
     * must call first setDataArray(...).
     */
    public void refreshOnlyForNewAndUsed() {
        if (dataArrayNewAndUsed != null) {
            return;
        }
        table.setSortingAllowed(false);
        try {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("defectItem", 2, "Y", 9);
            // Descriptions are skipped only when the model shows a single column.
            if (cmbModel.getColumnCount() == 1) {
                sc.addCondition("doNotLoadDescriptions", 1, Boolean.valueOf(true), 9);
            }
            dataArrayNewAndUsed = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, QualityGrade.class);
            cmbModel.setDataArray(dataArrayNewAndUsed);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        setModel(cmbModel);
    }

    /**
     * Call this method once only.If you need to load another data then you must
     * call first setDataArray(...).
     */
    public void refreshOnlyForNewAndUsed(boolean addAll) {
        if (dataArrayNewAndUsed != null) {
            return;
        }
        refreshOnlyForNewAndUsed();
        this.addAllItem(addAll);
    }

    /**
     * Selects the first grade flagged as default. With no data or no default, the selection stays
     * as it is.
     */
    public void setDefaultQualityGrade() {
        ArrayList<QualityGrade> data = cmbModel.getDataArray();
        if (data == null || data.size() == 0) {
            return;
        }

        for (QualityGrade qg : data) {
            if (qg.isDefault()) {
                setSelectedItem(qg);
                return;
            }
        }
    }

    /**
     * Returns null if the server call fails.
     */
    public QualityGrade getQualityGradeForHighPriority(boolean isNewItem, boolean isDefectItem) {
        QualityGrade qGrade = null;
        try {
            qGrade = ProxyAppServer.getInstance().getGarmentMgr().getQualityGradeForHighPriority(isNewItem, isDefectItem);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        return qGrade;
    }

    //Add <All> item to combo box
    private void addAllItem(boolean addAll) {
        ArrayList<QualityGrade> dataArray = cmbModel.getDataArray();
        Iterator<QualityGrade> it = dataArray.iterator();
        long idMax = 0;
        while (it.hasNext()) {
            QualityGrade obj = it.next();
            idMax = Math.max(idMax, obj.getID());
        }

        if (addAll) {
            idMax++;
            QualityGrade grade = new QualityGrade(idMax);
            grade.setCode("<All>");
            dataArray.add(grade);
        }
        cmbModel.setDataArray(dataArray);
    }

    /**
     * Not cached: every call asks the server again.
     */
    public void refreshForWorkOrderLineReservation(long workOrderLineID) {
        table.setSortingAllowed(false);
        try {
            ArrayList dataArray = ProxyAppServer.getInstance().getScanMgr().getWorkOrderlineReservationsGrade(workOrderLineID);
            cmbModel.setDataArray(dataArray);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        setModel(cmbModel);
    }

    public void refreshForSelectionCiteria(SelectionCriteria sc) {
        table.setSortingAllowed(false);
        try {
            ArrayList<QualityGrade> dataArray = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, QualityGrade.class);
            cmbModel.setDataArray(dataArray);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        setModel(cmbModel);
    }

    /**
     * Unlike setDataArray, this leaves both caches in place.
     */
    public void setModelData(ArrayList<QualityGrade> list) {
        this.cmbModel.setDataArray(list);
    }

    /**
     * Passing null makes the next refresh() or refresh(sc) load from the server again.
     */
    public void setDataArrayAllGrades(ArrayList<QualityGrade> dataArrayAllGrades) {
        this.dataArrayAllGrades = dataArrayAllGrades;
    }

}
