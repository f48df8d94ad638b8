/*
 * Provides a combo box of container types backed by a POCodeMLDescriptionTableModel that it keeps
 * a reference to. Because the constructor is private, instances come only from createComboBox.
 * refresh loads every container type from the delivery manager, while refreshForActive loads only
 * those matching active "Y".
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.ContainerType;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class ContainerTypeComboBox extends JABSComboBox {

    private POCodeMLDescriptionTableModel model;

    private ContainerTypeComboBox(POCodeMLDescriptionTableModel model) {
        super(model);
        this.model = model;
    }

    public static ContainerTypeComboBox createComboBox() {
        POCodeMLDescriptionTableModel model = new POCodeMLDescriptionTableModel();
        return new ContainerTypeComboBox(model);
    }

    public void refresh() {
        ArrayList lines = null;
        try {
            lines = ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(null, ContainerType.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return;
        } finally {
            // The finally block runs even after the catch returns, so on a failed fetch the model
            // is given the still-null list.
            model.setDataArray(lines);
        }
    }

    public void refreshForActive() {
        ArrayList lines = null;
        try {
            SelectionCriteria sc = new SelectionCriteria();
            // Filters on the active column with the value "Y".
            sc.addCondition("active", 1, "Y", 9);
            lines = ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(sc, ContainerType.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return;
        } finally {
            model.setDataArray(lines);
        }
    }
}
