/*
 * Read only grid of licence events that shows the licence file name, server name and activation
 * time of each event. The constructor enables only the column chooser and print and leaves the
 * grid empty. populate then fills it for one server. initTableModel defines the three columns, and
 * initTableColumnModel gives their widths in the same order.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.LicenseInfoEvent;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;
import java.util.ArrayList;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The licence history of an application server: which licence was activated on it and when.
 * Read only; loaded on request, since the history can be long.
 */
public class LicenseInfoEventTable extends JABSTablePanel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LicenseInfo_Res");

    public LicenseInfoEventTable() {
        // Only the column chooser and print are enabled: no add, modify or refresh.
        super(false, CONFIG_SHOW_COLUMNS | CONFIG_PRINT);
        res = ABSResourceBundle.getBundle("LicenseInfo_Res");
        setTitle(res.getString("tabEvents"));
    }

    /** Shows the licence events of the application server; null shows none. */
    public void populate(ApplicationServer server) {
        ArrayList<LicenseInfoEvent> events = new ArrayList<LicenseInfoEvent>();
        if (server != null) {
            try {
                // All licence events are fetched with no criteria and filtered here by server; a
                // null result counts as empty.
                ArrayList all = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(null, LicenseInfoEvent.class);
                for (Object o : all == null ? new ArrayList() : all) {
                    LicenseInfoEvent event = (LicenseInfoEvent) o;
                    // Events without a server are skipped; matching is by ID, not by object.
                    if (event.getApplicationServer() != null && event.getApplicationServer().getID() == server.getID()) {
                        events.add(event);
                    }
                }
            } catch (Exception ex) {
                // On failure the error is handled, and the grid shows the events gathered before
                // it, or none if the fetch itself failed.
                ExceptionHandler.handle(ex);
            }
        }
        // The data array is always replaced, so a null server clears the grid.
        tableModel.setDataArray(events);
    }

    protected IABSTableModel initTableModel() {
        // A local bundle is used, so the model does not rely on the res field being set when it is
        // built.
        final ABSResourceBundle res = ABSResourceBundle.getBundle("LicenseInfo_Res");
        return new ABSPOTableModel() {
            public int getColumnCount() {
                return 3;
            }

            public String getColumnName(int col) {
                // Column 0 is the file name and column 1 the server; every other column takes the
                // timestamp header.
                return res.getString(col == 0 ? "lblLicenseFilename" : col == 1 ? "lblApplicationServer" : "lblCreationTimestamp");
            }

            public Class getColumnClass(int col) {
                return col == 2 ? Timestamp.class : String.class;
            }

            public Object getValueAt(int row, int col) {
                LicenseInfoEvent event = (LicenseInfoEvent) getObjectAt(row);
                switch (col) {
                case 0:
                    // A missing licence or server shows as an empty cell rather than failing.
                    return event.getLicenseInfo() == null ? null : event.getLicenseInfo().getLicenseFilename();
                case 1:
                    return event.getApplicationServer() == null ? null : event.getApplicationServer().getServerName();
                default:
                    // Column 2, and any column past it, shows the activation time.
                    return event.getActivationTimestamp();
                }
            }
        };
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Widths are 250, 150 and 150 for model columns 0, 1 and 2.
        tcm.addColumn(new TableColumn(0, 250));
        tcm.addColumn(new TableColumn(1, 150));
        tcm.addColumn(new TableColumn(2, 150));
        return tcm;
    }
}
