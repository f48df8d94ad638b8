/*
 * Combo box of label printers whose rows are reloaded from the app server per plant, with the last
 * plant loaded cached to skip repeat queries.
 */
package obvatia.forms.applicationaccess;

import obvatia.models.applicationaccess.LabelPrinterComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

public class LabelPrinterComboBox extends JABSComboBox {

    private LabelPrinterComboModel model;
    /**
     * Long.MIN_VALUE marks that no plant's printers are cached, so the next refresh(plantID)
     * always queries.
     */
    private long prevPlantID = Long.MIN_VALUE;

    private LabelPrinterComboBox(LabelPrinterComboModel model) {
        super(model);
        this.model = model;
    }

    public static LabelPrinterComboBox createComboBox() {
        LabelPrinterComboModel ccTableModel = new LabelPrinterComboModel();
        LabelPrinterComboBox cmb = new LabelPrinterComboBox(ccTableModel);
        return cmb;
    }

    public void refresh(long plantID) {
        try {
            // Example: refresh(5) loads, a second refresh(5) returns at once, and refresh(7) loads
            // again.
            if (plantID == prevPlantID) {
                return;
            }
            model.setDataArray(ProxyAppServer.getInstance().
                    getApplicationAccessMgr().getAllLabelPrintersForPlant(
                    plantID));
            this.prevPlantID = plantID;
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            // On failure the rows are cleared and the cache is reset, so calling again with the
            // same plant retries the query.
            model.removeAllRows();
            this.prevPlantID = Long.MIN_VALUE;
        }
    }

    /**
     * re-get the collection of label printers, using plant id -1
     */
    public void refresh() {
        try {
            // prevPlantID is reset so the next refresh(plantID) call always loads.
            this.prevPlantID = Long.MIN_VALUE;
            model.setDataArray(ProxyAppServer.getInstance().getApplicationAccessMgr().
                    getAllLabelPrintersForPlant(-1L));
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }

    /**
     * A disabled box is not required to have a value, and enabling it makes a selection mandatory
     * again.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setNotNull(enabled);
    }
}
