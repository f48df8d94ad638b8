/*
 * Offers work order reference numbers in a combo box loaded from the garment manager on the
 * server. createComboBox loads the list with empty criteria, and refresh reloads it for one
 * customer with optional extra conditions. Failures go to ExceptionHandler and the model is left
 * as it was.
 */
package obvatia.forms.garment;

import obvatia.models.garment.WorkOrderReferenceNumberComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class WorkOrderReferenceNumberComboBox extends JABSComboBox {

    /**
     * The model is kept so refresh can replace its rows without building a new combo.
     */
    private WorkOrderReferenceNumberComboModel model;
    private boolean hasFixedWOReference;

    public WorkOrderReferenceNumberComboBox(WorkOrderReferenceNumberComboModel model) {
        super(model);
        this.model = model;
    }

    /**
     * use ONLY this function to create a workorder combo box
     *
     * @return a new instance of the combobox
     */
    public static WorkOrderReferenceNumberComboBox createComboBox() {
        // The combo is returned even when loading fails, holding whatever the new model starts
        // with.
        WorkOrderReferenceNumberComboModel model = new WorkOrderReferenceNumberComboModel();
        try {
            SelectionCriteria sc = new SelectionCriteria();
            ArrayList dataArray = ProxyAppServer.getInstance().getGarmentMgr().getAllWorkOrderReferenceNumbersForCombo(sc);
            model.setDataArray(dataArray);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        return new WorkOrderReferenceNumberComboBox(model);
    }

    public void refresh(long customerID, boolean filterDateInactive) {
        try {
            SelectionCriteria sc = new SelectionCriteria();
            // Limits the list to the given customer; the dateinactive condition is added only when
            // filterDateInactive is true, and the expectedcompletedate condition is always added.
            sc.addCondition("wc.customer_id", 1, Long.valueOf(customerID), 9);

            if (filterDateInactive) {
                sc.addCondition("dateinactive", 1, null, 9);
            }

            sc.addCondition("expectedcompletedate", 1, null, 9);
            ArrayList dataArray = ProxyAppServer.getInstance().getGarmentMgr().getAllWorkOrderReferenceNumbersForCombo(sc);
            model.setDataArray(dataArray);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }
}
