/*
 * Maintains the business units of a user group in a child grid whose rows are saved with the
 * group. Add opens a nested picker that offers every business unit of the current licence as a new
 * BusinessUnitPerUserGroup row. On confirm, the picker hands its chosen list to the grid through
 * setDataArrayDBSensitive and marks the parent form as changed. populate takes rows supplied by
 * the caller rather than querying the server.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.BusinessUnitPerUserGroup;
import obvatia.bl.plant.BusinessUnit;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The business units a user group has access to; they are saved with the user group. Add opens
 * the choice among the business units of the licence.
 */
public class BusinessUnitPerUserGroupTable extends JABSTablePanel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("UserGroup_Res");

    public BusinessUnitPerUserGroupTable(JABSPresentationObject parentDataEntryForm) {
        // Only add and delete are offered, so rows are never edited in place.
        super(false, CONFIG_ADD | CONFIG_DELETE);
        res = ABSResourceBundle.getBundle("UserGroup_Res");
        setTitle(res.getString("lblBusinessUnit_Text"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        // Removing a row here does not delete it from the database.
        setDelFromDatabase(false);
        setDisplayCounterInStatusBar(false);
    }

    public void populate(ArrayList data) {
        ((ABSPOChildTableModel) tableModel).populate(data);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new AvailableBusinessUnits(getAccessLevel(), this);
    }

    protected void addAction() {
        try {
            // The picker is created on the first add and reused for later ones.
            if (dataEntryDialog == null) {
                dataEntryDialog = createDataEntryDialog();
            }
            dataEntryDialog.actionOpen(2, this);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    protected IABSTableModel initTableModel() {
        return new ABSPOChildTableModel() {
            public int getColumnCount() {
                return 2;
            }

            public String getColumnName(int col) {
                // read while the super constructor builds the grid, before the table's own bundle is set
                return ABSResourceBundle.getBundle("UserGroup_Res").getString(col == 0 ? "Name" : "Description");
            }

            protected Object getValueAtColumn(IPOChild poChild, int col) {
                BusinessUnit bu = (BusinessUnit) poChild;
                // Each row is read as a BusinessUnit: column 0 is the code and the other column is
                // the description.
                return col == 0 ? bu.getCode() : bu.getDescription();
            }
        };
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // The code column is 100 pixels wide and the description column is 250.
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 250));
        return tcm;
    }

    /** the business units of the licence to choose from; chosen ones keep their row */
    private static class AvailableBusinessUnits extends JABSAvailableOptions {

        AvailableBusinessUnits(int accessLevel, JABSTablePanel tablePanel) {
            // Bound to this grid, whose rows become the picker's selected side.
            super(accessLevel, tablePanel);
        }

        public ArrayList getInitialCollectionAvailable() {
            ArrayList<BusinessUnitPerUserGroup> all = new ArrayList<BusinessUnitPerUserGroup>();
            try {
                // Each licensed business unit becomes an offered row with its ID, code and
                // description, flagged 'I' as a new row.
                for (BusinessUnit bu : ProxyAppServer.getInstance().getPlantMgr().getAllBusinessUnitsPerCurrentLicense()) {
                    BusinessUnitPerUserGroup row = new BusinessUnitPerUserGroup(bu.getID());
                    row.setCode(bu.getCode());
                    row.setDescription(bu.getDescription());
                    row.setDbFlag('I');
                    all.add(row);
                }
            } catch (Exception ex) {
                // If an exception occurs, the rows built so far are still returned.
                ExceptionHandler.handle(ex);
            }
            return all;
        }

        public ArrayList getCollectionSelected() {
            ArrayList selected = new ArrayList();
            for (Object row : parentTablePanel.getTableModel().getDataArray()) {
                // Rows flagged 'D' count as not selected, so a removed business unit appears among
                // the available ones again.
                if (((BusinessUnitPerUserGroup) row).getDbFlag() != 'D') {
                    selected.add(row);
                }
            }
            return selected;
        }

        public PersistentObject selectedObject2TableObject(PersistentObject po) {
            // Rows already have the grid's type, so they are passed through unchanged.
            return po;
        }

        public void fillHeaderPanelControls() {
            // the user group is shown on the user group screen
        }

        /** The grid gets the chosen business units; the ones taken away are flagged for deletion. */
        protected boolean saveSelectedItems() {
            ((ABSPOChildTableModel) parentTablePanel.getTableModel()).setDataArrayDBSensitive(new ArrayList(model1.getDataArray()));
            // Marks the user group form as changed, because the grid's new rows are stored only
            // when the group is saved.
            parentTablePanel.getParentPresentationObject().setSomethingChanged(true);
            return true;
        }
    }
}
