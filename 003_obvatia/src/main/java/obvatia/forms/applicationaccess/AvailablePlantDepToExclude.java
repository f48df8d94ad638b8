/*
 * Generic available/selected dialog for choosing plant departments to exclude from a user
 * instruction, typed by a GeneralUserInstructionExclPlantDep subtype T. The instance stored with
 * setPO is handed to the plant manager to fetch the departments still available, and failures go
 * to ExceptionHandler. Rows are used as they are: picking one only stamps the current user and
 * time on it if it has none. The selected side is the parent table's rows minus those flagged 'D'.
 * The table hides model columns 4 and 5, and only a successful save marks the parent presentation
 * object as changed.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.GeneralUserInstructionExclPlantDep;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AvailablePlantDepToExclude<T extends GeneralUserInstructionExclPlantDep> extends JABSAvailableOptions {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralUserInstructions_Res");
    /**
     * Passed unchanged to the plant manager query, so setPO should run before the available list
     * is loaded.
     */
    T po;

    public AvailablePlantDepToExclude(int accessLevel, JABSTablePanel tablePanel) {
        super(accessLevel, tablePanel);
        setSize(new Dimension(800, 400));
        setTitleForm(res.getString("title_ExcludePd"));
        setTitleAvailable(res.getString("title_availablePd"));
        setTitleSelected(res.getString("titleSelectedPd"));
    }

    public T getPO() {
        return po;
    }

    public void setPO(T po) {
        this.po = po;
    }

    @Override
    public ArrayList<T> getInitialCollectionAvailable() {
        ArrayList<T> allData = new ArrayList<T>();
        try {
            allData = ProxyAppServer.getInstance().getPlantMgr()
                    .getAvailablePlantDepartmentsForUserInstructionsExclude(po);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        return allData;
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new ExcludedPlantDepTableModel<T>() {
            @Override
            public boolean isColumnSuposeToShow(int columnIndex) {
                // Columns 4 and 5 are always hidden; every other index follows the inherited rule.
                if (columnIndex != 4 && columnIndex != 5) {
                    return super.isColumnSuposeToShow(columnIndex);
                }
                return false;
            }
        };
    }

    @Override
    public ArrayList<T> getCollectionSelected() {
        ArrayList<T> selectedArray = new ArrayList<T>();
        List<T> alreadySelected = parentTablePanel.getTableModel().getDataArray();
        for (T currentEl : alreadySelected) {
            if (currentEl.getDbFlag() != 'D') {
                selectedArray.add(currentEl);
            }
        }
        return selectedArray;
    }

    @Override
    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        // A user ID of zero or less means the row was never stamped; already-stamped rows keep
        // their original user and timestamp. The same object is returned, not a new row.
        if (po.getSystemUserID() <= 0) {
            po.setSystemUserID(ProxyAppServer.getInstance().getSysUserProfile().getID());
            po.setTimestamp(new Timestamp(System.currentTimeMillis()));
        }
        return po;
    }

    @Override
    public void fillHeaderPanelControls() {
    }

    @Override
    protected void createHeaderPanel() {
        headerPanel = new JPanel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Widths for model columns 0 to 3; the hidden columns 4 and 5 get no TableColumn.
        tcm.addColumn(new TableColumn(0, 50));
        tcm.addColumn(new TableColumn(1, 100));
        tcm.addColumn(new TableColumn(2, 70));
        tcm.addColumn(new TableColumn(3, 200));
        return tcm;
    }

    @Override
    public boolean actionSave() {
        boolean result = super.actionSave();
        // Only a true result marks the parent as changed.
        if (result == true) {
            parentTablePanel.getParentPresentationObject()
                    .setSomethingChanged(true);
        }
        return result;
    }
}
