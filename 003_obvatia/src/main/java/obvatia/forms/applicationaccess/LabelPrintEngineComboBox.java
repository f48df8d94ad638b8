/*
 * Builds a single-column combo box of label print engines loaded once from the application access
 * manager, with each engine's description as its only shown column.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.LabelPrintEngine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class LabelPrintEngineComboBox extends JABSComboBox {
    private LabelPrintEngineComboBox(ABSPOTableModel tm) {
        super(tm);
    }

    /**
     * If loading throws, the exception handler is called and the box is still built, with values
     * left null.
     */
    public static LabelPrintEngineComboBox createComboBox(boolean hasSpark) {
        ArrayList values = null;
        try {
            values = ProxyAppServer.getInstance().getApplicationAccessMgr().
                    getLabelPrinterEngines(null, hasSpark);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        LabelPrintEngineTM tm = new LabelPrintEngineTM();
        tm.setDataArray(values);
        return new LabelPrintEngineComboBox(tm);
    }

    private static class LabelPrintEngineTM extends ABSPOTableModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("LabelPrintEngine_Res");

        /**
         * Exactly one column, showing the engine description.
         */
        public int getColumnCount() {
            return 1;
        }

        public String getColumnName(int col) {
            switch (col) {
                case 0:
                    return res.getString("lblDescription");
                default:
                    return null;
            }
        }

        /**
         * An empty row object or any column other than 0 yields null.
         */
        public Object getValueAt(int row, int col) {
            if (getObjectAt(row) == null) {
                return null;
            }
            switch (col) {
                case 0:
                    return ((LabelPrintEngine) getObjectAt(row)).getDescription();
                default:
                    return null;
            }
        }
    }
}
