/*
 * Builds a combo box of application servers on top of a one-column table model that shows each
 * server's name. The static factory creates the model, wraps it and loads all servers at once.
 * populateComboBox can later reload the same model with narrower criteria, replacing its rows.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Combo of the application servers, by name.
 */
public class ApplicationServerComboBox extends JABSComboBox {

    /**
     * Kept here because populateComboBox must replace the rows of the same model the superclass
     * displays.
     */
    private final ABSPOTableModel model;

    /**
     * Private, so instances come only from createComboBox, which fills them right away.
     */
    private ApplicationServerComboBox(ABSPOTableModel model) {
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
                // A row that is not an ApplicationServer shows null rather than failing.
                return o instanceof ApplicationServer ? ((ApplicationServer) o).getServerName() : null;
            }
        };
    }

    /** a combo of all application servers */
    public static ApplicationServerComboBox createComboBox() {
        ApplicationServerComboBox cmb = new ApplicationServerComboBox(createModel());
        cmb.populateComboBox(null);
        return cmb;
    }

    /** Loads the rows that meet the criteria; null loads all. */
    public void populateComboBox(SelectionCriteria sc) {
        // Stays null when the fetch throws, so after the error is reported the model is handed
        // null.
        ArrayList data = null;
        try {
            // Empty SelectionCriteria are passed in place of null, so the server call always gets
            // a criteria object.
            data = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc == null ? new SelectionCriteria() : sc, ApplicationServer.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(data);
    }
}
