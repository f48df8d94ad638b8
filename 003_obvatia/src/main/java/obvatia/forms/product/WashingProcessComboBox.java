/*
 * Combo box of washing processes backed by a POCodeMLDescriptionTableModel. Each refresh variant
 * asks the product manager for a different subset: all, per product in the current language, by
 * type, per machine, or for a plant's active machines. Each one replaces the model's data in a
 * finally block. setModelData lets callers supply the list without a server call.
 */
package obvatia.forms.product;

import obvatia.bl.product.WashingProcess;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class WashingProcessComboBox extends JABSComboBox {
    private POCodeMLDescriptionTableModel model;

    private WashingProcessComboBox(POCodeMLDescriptionTableModel model) {
        super(model);
        this.model = model;
    }

    public static WashingProcessComboBox createComboBox() {
        POCodeMLDescriptionTableModel model = new POCodeMLDescriptionTableModel();
        return new WashingProcessComboBox(model);
    }

    public void refresh() {
        ArrayList lines = null;

        try {
            // A null criteria is passed to fetch every WashingProcess.
            lines = ProxyAppServer.getInstance().getProductMgr().genericGetAll(null, WashingProcess.class);
        } catch(Exception ex) {
            ExceptionHandler.handle(ex);
            return;
        } finally {
            // This runs on both paths, including after the return in the catch block; the same
            // pattern repeats in every refresh below.
            model.setDataArray(lines);
        }
    }

    public void refreshForProduct(long productID) {
        ArrayList lines = null;

        try {
            // The current UI language ID is sent to the server along with the product ID.
            lines = ProxyAppServer.getInstance().getProductMgr().getAllWashingProcesForWeb(ABSSettings.getCurrentLanguage().getID(), productID);
        } catch(Exception ex) {
            ExceptionHandler.handle(ex);
            return;
        } finally {
            model.setDataArray(lines);
        }
    }

    public void refresh(byte washType) {
        ArrayList lines = null;

        try {
            SelectionCriteria sc = new SelectionCriteria();
            // The byte is widened to an Integer value for the condition on the type field.
            sc.addCondition("type", 1, Integer.valueOf(washType), 9);
            lines = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, WashingProcess.class);
        } catch(Exception ex) {
            ExceptionHandler.handle(ex);
            return;
        } finally {
            model.setDataArray(lines);
        }

    }

    public void setModelData(ArrayList data) {
        model.setDataArray(data);
    }

    public void refreshForMachine(long machineID) {
        ArrayList<WashingProcess> lines = null;

        try {
            lines = ProxyAppServer.getInstance().getProductMgr().getWashingProcessesForMachine(machineID);
        } catch(Exception ex) {
            ExceptionHandler.handle(ex);
            return;
        } finally {
            // Replaces the list with the processes the server returns for this machine ID.
            model.setDataArray(lines);
        }
    }
    
    public void refreshForActiveMachinesOfPlant(long plantID){
        ArrayList<WashingProcess> lines = null;

        try {
            lines = ProxyAppServer.getInstance().getProductMgr().getWashingProcessesForActiveMachinesOfPlant(plantID);
        } catch(Exception ex) {
            ExceptionHandler.handle(ex);
            return;
        } finally {
            model.setDataArray(lines);
        }
    }
}
