/*
 * Combo of report server clusters, each shown by its description and loaded from the server
 * through the application access manager. The factory builds the combo on a one-column model with
 * unavailable objects highlighted. populateComboBox later fills that model.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Combo of the report server clusters, by description.
 */
public class ReportServerClusterComboBox extends JABSComboBox {

    private final ABSPOTableModel model;

    private ReportServerClusterComboBox(ABSPOTableModel model) {
        super(model);
        // The model is kept so that populateComboBox can replace its rows.
        this.model = model;
    }

    private static ABSPOTableModel createModel() {
        return new ABSPOTableModel() {
            public int getColumnCount() {
                return 1;
            }

            public Object getValueAt(int row, int col) {
                Object o = getObjectAt(row);
                // A row that is not a ReportServerCluster shows as empty.
                return o instanceof ReportServerCluster ? ((ReportServerCluster) o).getDescription() : null;
            }
        };
    }

    /** an empty combo that marks a cluster that is not available; populateComboBox fills it */
    public static ReportServerClusterComboBox createComboBoxWithInvalidHightlight() {
        ReportServerClusterComboBox cmb = new ReportServerClusterComboBox(createModel());
        cmb.setHighlightUnavailableObject(true);
        return cmb;
    }

    /** Loads the rows that meet the criteria; null loads all. */
    public void populateComboBox(SelectionCriteria sc) {
        ArrayList data = null;
        try {
            // Null criteria are replaced by an empty SelectionCriteria rather than passed on.
            data = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc == null ? new SelectionCriteria() : sc, ReportServerCluster.class);
        } catch (Exception ex) {
            // On failure the error is handled, data stays null, and the model is then given null.
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(data);
    }
}
