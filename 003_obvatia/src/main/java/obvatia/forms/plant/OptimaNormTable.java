/*
 * Shows a plant department's norm quantity for each day of the week in an editable grid. The
 * constructor loads every Day record once. On refresh, `populate` takes the department's stored
 * norms and adds a new `OptimaNorm` for each day that has none, so each loaded day gets a row. The
 * inner model exposes three columns, but the column model shows only the day and the quantity. The
 * third column holds the day number and serves only as the sort key. Only the quantity is
 * editable, and editing it moves a row flagged 'X' to 'U'.
 */
package obvatia.forms.plant;

import obvatia.bl.IPOChild;
import obvatia.bl.applicationaccess.OptimaNorm;
import obvatia.bl.customer.Day;
import obvatia.bl.plant.PlantDepartment;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class OptimaNormTable extends JABSTablePanel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");
    /**
     * Every Day record, loaded in the constructor. It falls back to an empty list if loading
     * fails, and then `populate` adds no placeholder rows.
     */
    ArrayList days;

    public OptimaNormTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 0);
        setTitle(res.getString("titleOptimaNorms"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        try {
            // A null selection criteria asks the customer manager for all Day records.
            days = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Day.class);
        } catch (Exception e) {
            days = new ArrayList();
            ExceptionHandler.handle(e);
        }
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // No dialog is returned, because the only edit this grid offers is typing a quantity into
        // a cell.
        return null;
    }

    @Override
    public void deleteRecord(long id) throws Exception {
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new OptimaNormTableModel();
    }

// Create and return the TableColumnModel
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        // Only model columns 0 and 1 are mapped here. Model column 2, the day number, stays out of
        // view but is still used for sorting.
        tcm.addColumn(new TableColumn(0, 120)); // DAY
        tcm.addColumn(new TableColumn(1, 80)); // NORM QUANTITY
        return tcm;
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // Rows do not come from a query. `actionRefreshGrid` takes them from the parent
        // department.
        return null;
    }

    @Override
    public void actionRefreshGrid() {
        if (!actionsBeforeRefresh()) {
            return;
        }

        // With no parent department the grid is left untouched.
        if (getParentObject() != null) {
            populate(((PlantDepartment) getParentObject()).getAllOptimaNorms());
        }

        actionsAfterRefresh();
    }

    /**
     * Merges stored norms with one placeholder per missing day. For example, if the seven days are
     * loaded and `data` holds norms for the first two, five new `OptimaNorm` objects are appended
     * and seven rows are shown. If `data` is null and no day is missing, null is passed on to the
     * model.
     */
    public void populate(ArrayList data) {
        PlantDepartment pd = (PlantDepartment) getParentObject();
        if (pd == null) {
            return;
        }

        ArrayList definedDays = new ArrayList();
        if (data != null) {
            Iterator it = data.iterator();
            while (it.hasNext()) {
                OptimaNorm on = (OptimaNorm) it.next();
                // `definedDays.contains` relies on `Day.equals` to match a stored norm's day
                // against the loaded days.
                definedDays.add(on.getDay());
            }
        }

        Iterator it = days.iterator();
        while (it.hasNext()) {
            Day day = (Day) it.next();
            if (!(definedDays.contains(day))) {
                OptimaNorm on = new OptimaNorm();

                on.setPlantDepartmentID(pd.getID());
                on.setDay(day);
                // Placeholders carry the 'I' flag. `setValueAt` only changes 'X' to 'U', so an
                // edited placeholder keeps 'I'.
                on.setDbFlag('I');

                if (data == null) {
                    data = new ArrayList();
                }
                // Appends to the list that was passed in rather than to a copy.
                data.add(on);
            }
        }


        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
        poChildTM.populate(data);

    }

    @Override
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // Needs a parent department. Without one, reading its code throws.
        PlantDepartment obj = (PlantDepartment) getParentObject();
        header.add(new ABSPrintGridHeaderRow(
                res.getString("PlantDepartment"),
                obj.getCode(),
                obj.getDescription()));
        return header;
    }

    @Override
    protected void configureTable() {

        table.setCellEditor(1, NumberCellEditor.createNumberCellEditor(6, true));
        // Sorting on the hidden day-number column shows rows in day order rather than
        // alphabetically by description.
        table.addSortCriteria(2, true, false);
    }

    public class OptimaNormTableModel extends ABSPOChildTableModel {

        @Override
        public int getColumnCount() {
            // The third column exists only for sorting and has no entry in the column model.
            return 3;
        }

        @Override
        public String getColumnName(int col) {
            // `res` may still be null if this runs before the outer field initialiser has run, so
            // the bundle is fetched again here.
            if (res == null) {
                res = ABSResourceBundle.getBundle("Plant_Res");
            }

            switch (col) {
                case 0:
                    return res.getString("Day");
                case 1:
                    return res.getString("NormQuantity");
                case 2:
                    // The sort-only column gets an empty header.
                    return "";
            }
            return null;
        }

        @Override
        public Class getColumnClass(int col) {
            switch (col) {
                case 0:
                    return String.class;
                case 1:
                    return Long.class;
                case 2:
                    return Integer.class;
            }
            return null;
        }

        @Override
        protected Object getValueAtColumn(IPOChild poChild, int col) {
            OptimaNorm on = (OptimaNorm) poChild;
            try {
                switch (col) {
                    case 0:
                        // The day's description in the current language. A null anywhere along
                        // this chain is caught below, and the cell shows empty.
                        return on.getDay().getCode(ABSSettings.getCurrentLanguage()).getDescription();
                    case 1:
                        return on.getNormQuantity();
                    case 2:
                        // Casting to int makes the value box as an `Integer`, matching
                        // `getColumnClass` for column 2.
                        return (int) on.getDay().getDayNumber();
                }
            } catch (NullPointerException e) {
                return null;
            }
            return null;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return (col == 1);
        }

        @Override
        public void setValueAt(Object aValue, int row, int column) {
            OptimaNorm on = (OptimaNorm) getObjectAt(row);
            if (column == 1) {
                if (aValue != null) {
                    // The edited value is treated as an `Integer` and widened to long. A cleared
                    // cell (null) stores 0.
                    on.setNormQuantity(((Integer) aValue).longValue());
                } else {
                    on.setNormQuantity(0L);
                }
                // Only rows flagged 'X' become 'U'. Placeholders flagged 'I' keep their flag.
                if (on.getDbFlag() == 'X') {
                    on.setDbFlag('U');
                }
            }
        }
    }
}
