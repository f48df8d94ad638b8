/*
 * Shows the dialogs connected to the parent report server cluster. getCollection picks its source
 * from the cluster's state: no cluster gives no rows, an unsaved cluster (ID 0 or less) returns
 * its in-memory list, and a stored one queries Dialogs filtered by the cluster's ID. Add opens
 * AddReportServerDialog for the parent cluster, and DialogsConnectedTableModel supplies the five
 * columns sized here.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.models.applicationaccess.DialogsConnectedTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The dialogs whose reports a report server cluster renders. A stored cluster reads them from the
 * server; a new one keeps them in memory until it is saved. Add opens AddReportServerDialog.
 */
public class DialogsConnectedTable extends JABSTablePanel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ReportServerCluster_Res");

    public DialogsConnectedTable(JABSPresentationObject parentDataEntryForm) {
        super(false, CONFIG_ADD | CONFIG_PRINT | CONFIG_SHOW_COLUMNS);
        res = ABSResourceBundle.getBundle("ReportServerCluster_Res");
        setTitle(res.getString("titleDialogsConnected"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception {
        ReportServerCluster cluster = (ReportServerCluster) getParentObject();
        if (cluster == null) {
            return null;
        }
        if (cluster.getID() <= 0) {
            return cluster.getDialogsConnected();
        }
        // Callers may pass null, in which case a fresh object is made to hold the cluster
        // condition. Criteria that are passed in are changed in place.
        if (sc == null) {
            sc = new SelectionCriteria();
        }
        // Limits the query to dialogs whose REPORTSERVERCLUSTER_ID equals this cluster's ID.
        sc.addCondition("REPORTSERVERCLUSTER_ID", 1, Long.valueOf(cluster.getID()), 9);
        return ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, Dialogs.class);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The picker gets the parent cluster, which may still be unsaved.
        return new AddReportServerDialog(getAccessLevel(), this, getParentObject());
    }

    protected IABSTableModel initTableModel() {
        return new DialogsConnectedTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        for (int i = 0; i < 5; i++) {
            // Column 1 is 200 pixels wide, and the other four columns are 100.
            tcm.addColumn(new TableColumn(i, i == 1 ? 200 : 100));
        }
        return tcm;
    }
}
