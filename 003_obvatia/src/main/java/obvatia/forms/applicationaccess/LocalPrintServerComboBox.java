package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.LocalPrintServer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Combo of the local print servers: code and description.
 */
public class LocalPrintServerComboBox extends JABSComboBox {

    private final ABSPOTableModel model;

    private LocalPrintServerComboBox(ABSPOTableModel model) {
        super(model);
        this.model = model;
    }

    private static ABSPOTableModel createModel() {
        return new ABSPOTableModel() {
            public int getColumnCount() {
                return 1;
            }

            public Object getValueAt(int row, int col) {
                Object o = getObjectAt(row);
                return o instanceof LocalPrintServer ? ((LocalPrintServer) o).getCode() + " " + ((LocalPrintServer) o).getDescription() : null;
            }
        };
    }

    /** an empty combo that marks a print server that is not available; populateComboBox fills it */
    public static LocalPrintServerComboBox createComboBoxWithInvalidHightlight() {
        LocalPrintServerComboBox cmb = new LocalPrintServerComboBox(createModel());
        cmb.setHighlightUnavailableObject(true);
        return cmb;
    }

    /** Loads the rows that meet the criteria; null loads all. */
    public void populateComboBox(SelectionCriteria sc) {
        ArrayList data = null;
        try {
            data = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc == null ? new SelectionCriteria() : sc, LocalPrintServer.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(data);
    }
}
