/*
 * Combo box over price indexes. Its list is either given at creation time or loaded in full from
 * the customer manager by refresh.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.PriceIndex;
import obvatia.models.customer.PriceIndexComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * combobox for price indexes
 */
public class PriceIndexComboBox extends JABSComboBox {

    PriceIndexComboModel model;

    public PriceIndexComboBox(PriceIndexComboModel model) {
        super(model);
        this.model = model;
    }

    public static PriceIndexComboBox createComboBox() {
        PriceIndexComboModel model = new PriceIndexComboModel();
        return new PriceIndexComboBox(model);
    }

    public static PriceIndexComboBox createComboBox(ArrayList dataList) {
        PriceIndexComboModel model = new PriceIndexComboModel();
        // The given list is placed in the model before the combo box is built on it.
        model.setDataArray(dataList);
        return new PriceIndexComboBox(model);
    }

    public void refresh() {
        try {
          // Fetches PriceIndex records with no selection criteria.
          ArrayList lines = ProxyAppServer.getInstance().
              getCustomerMgr().genericGetAll(null, PriceIndex.class);
          model.setDataArray(lines);

        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            // On failure the model is emptied so stale entries do not remain.
            model.removeAllRows();
        }
    }
}
