/*
 * Shows a read-only grid of application servers with name, port, key and active flag, offering
 * only show-columns, print and refresh. The constructor titles the panel and calls populate, which
 * goes through getCollection to fetch the ApplicationServer records from the application-access
 * manager with the given criteria. initTableModel and initTableColumnModel define the four
 * columns, and their order must agree because column-model index i reads table-model column i.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The application servers known to the licence: name, port, key and whether active. Read only.
 */
public class ApplicationServerTable extends JABSTablePanel {

    /**
     * Field initializers run only after the super constructor returns, so nothing the superclass
     * calls during construction can rely on this field. The constructor assigns it again, and
     * initTableModel loads its own copy.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LicenseInfo_Res");

    public ApplicationServerTable() {
        // The flag mask enables only show-columns, print and refresh, so there is no add, modify
        // or delete.
        super(false, CONFIG_SHOW_COLUMNS | CONFIG_PRINT | CONFIG_REFRESH);
        res = ABSResourceBundle.getBundle("LicenseInfo_Res");
        setTitle(res.getString("tabApplicationServer"));
        // Loads the rows immediately, so the grid is filled when first shown.
        populate();
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception {
        // The criteria are passed to the server unchanged.
        return ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, ApplicationServer.class);
    }

    protected IABSTableModel initTableModel() {
        // A local bundle keeps the model independent of whether the instance field has been
        // assigned yet.
        final ABSResourceBundle res = ABSResourceBundle.getBundle("LicenseInfo_Res");
        return new ABSPOTableModel() {
            public int getColumnCount() {
                return 4;
            }

            public String getColumnName(int col) {
                switch (col) {
                case 0:
                    return res.getString("Name");
                case 1:
                    return res.getString("Port");
                case 2:
                    return res.getString("Key");
                case 3:
                    return res.getString("Active");
                default:
                    return "";
                }
            }

            public Class getColumnClass(int col) {
                switch (col) {
                case 0:
                    return String.class;
                case 1:
                    // Integer and Boolean classes let the default JTable renderers show the port
                    // as a number and the active flag as a check box.
                    return Integer.class;
                case 2:
                    return String.class;
                case 3:
                    return Boolean.class;
                default:
                    return String.class;
                }
            }

            public Object getValueAt(int row, int col) {
                // The cast is unchecked, so the model must hold only ApplicationServer objects.
                ApplicationServer o = (ApplicationServer) getObjectAt(row);
                switch (col) {
                case 0:
                    return o.getServerName();
                case 1:
                    return o.getServerPort();
                case 2:
                    return o.getServerKey();
                case 3:
                    return o.isActive();
                default:
                    return null;
                }
            }
        };
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Widths are in pixels: the name column is 200 and the other three are 120. Model indices
        // 0 to 3 match the table model's columns.
        tcm.addColumn(new TableColumn(0, 200));
        tcm.addColumn(new TableColumn(1, 120));
        tcm.addColumn(new TableColumn(2, 120));
        tcm.addColumn(new TableColumn(3, 120));
        return tcm;
    }
}
