/*
 * Combo box of AR transactions fetched from the billing manager for a given transaction id.
 * Instances come only from createComboBox, which pairs each box with a new model that is kept for
 * later refreshes.
 */
package obvatia.forms.billing;

import obvatia.models.billing.ARTransactionComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class ARTransactionComboBox extends JABSComboBox{
    private ARTransactionComboModel model;

    private ARTransactionComboBox(ARTransactionComboModel model) {
        super(model);
        this.model = model;
    }

    public static ARTransactionComboBox createComboBox(){
        ARTransactionComboModel ccTableModel = new ARTransactionComboModel();

        ARTransactionComboBox cmb = new ARTransactionComboBox(ccTableModel);

        return cmb;
    }
    public void refresh(long cct_artransID) {
        // Rows are cleared first, so if the fetch fails the exception is handled and null is
        // handed to setDataArray.
        model.removeAllRows();
        ArrayList data = null;
        try {
            data = ProxyAppServer.getInstance().getBillingMgr().getARTransactionForComboBox(cct_artransID);
        }catch (Exception ex){
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(data);
    }
}
