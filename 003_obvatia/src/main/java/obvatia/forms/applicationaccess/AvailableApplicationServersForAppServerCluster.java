/*
 * Supplies the choice dialog that assigns application servers to a cluster.
 * getInitialCollectionAvailable fetches every server and wraps each one in a new
 * AppServerClusterContent flagged 'I'. For a physical cluster it first leaves out servers already
 * bound to another physical cluster. getCollectionSelected reads the current rows of the parent
 * grid and skips rows flagged 'D', so both lists hold the same content type. setClusterType must
 * be called before the available list is built, because the default is a physical cluster.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Lets the user pick the application servers of a cluster. A server belongs to one physical
 * cluster only, so for a physical cluster the servers of other physical clusters are not offered.
 */
public class AvailableApplicationServersForAppServerCluster extends JABSAvailableOptions {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("AppServerCluster_Res");
    /**
     * Defaults to physical, so the filter against other physical clusters applies unless a caller
     * sets another type.
     */
    private int clusterType = AppServerCluster.PHYSICAL_AS_CLUSTER;

    public AvailableApplicationServersForAppServerCluster(int accessLevel, JABSTablePanel tablePanel) {
        super(accessLevel, tablePanel);
        setTitleForm(res.getString("titleAppServerClusterContents"));
    }

    public void setClusterType(int clusterType) {
        this.clusterType = clusterType;
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new DefaultAvailableTableModel() {
            public Object getValueAt(int row, int col) {
                ApplicationServer server = (ApplicationServer) getObjectAt(row);
                // Column 0 shows the server name, and every other column shows the port as text.
                return col == 0 ? server.getServerName() : String.valueOf(server.getServerPort());
            }
        };
    }

    /** the application servers as contents of the cluster */
    @Override
    public ArrayList getInitialCollectionAvailable() {
        ArrayList<AppServerClusterContent> all = new ArrayList<AppServerClusterContent>();
        try {
            // No criteria are passed to this fetch.
            ArrayList servers = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(null, ApplicationServer.class);
            // Collects the IDs of content rows that belong to other physical clusters. They are
            // compared with server IDs below, since each content row here is built from its
            // server's ID.
            ArrayList taken = new ArrayList();
            if (clusterType == AppServerCluster.PHYSICAL_AS_CLUSTER) {
                for (Object c : ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(null, AppServerClusterContent.class)) {
                    AppServerClusterContent content = (AppServerClusterContent) c;
                    // The parent cluster's own contents are not counted, so its servers stay on
                    // offer. For example, a server in physical cluster A is hidden while editing
                    // physical cluster B but shown while editing A.
                    if (content.getAppServerCluster() != null && !content.getAppServerCluster().equals(getParentObject())
                            && content.getAppServerCluster().getType() == AppServerCluster.PHYSICAL_AS_CLUSTER) {
                        taken.add(Long.valueOf(content.getID()));
                    }
                }
            }
            // A null result from the server is treated as an empty list.
            for (Object o : servers == null ? new ArrayList() : servers) {
                ApplicationServer server = (ApplicationServer) o;
                if (taken.contains(Long.valueOf(server.getID()))) {
                    continue;
                }
                AppServerClusterContent content = new AppServerClusterContent(server.getID());
                content.setServerName(server.getServerName());
                content.setServerPort(server.getServerPort());
                // Each offered row is tied to the parent cluster before it can be chosen.
                content.setAppServerCluster((AppServerCluster) getParentObject());
                // Every offered row carries the 'I' flag, which is distinct from the 'D' flag that
                // getCollectionSelected filters out.
                content.setDbFlag('I');
                all.add(content);
            }
        } catch (Exception ex) {
            // If an exception occurs, the rows built so far are still returned.
            ExceptionHandler.handle(ex);
        }
        return all;
    }

    @Override
    public ArrayList getCollectionSelected() {
        ArrayList selected = new ArrayList();
        for (Object row : parentTablePanel.getTableModel().getDataArray()) {
            // Rows flagged 'D' count as not selected, so a removed server can be offered and
            // chosen again.
            if (((AppServerClusterContent) row).getDbFlag() != 'D') {
                selected.add(row);
            }
        }
        return selected;
    }

    @Override
    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        // Rows already have the grid's type, so they are passed through unchanged.
        return po;
    }

    @Override
    public void fillHeaderPanelControls() {
        // the cluster is shown on the cluster screen
    }
}
