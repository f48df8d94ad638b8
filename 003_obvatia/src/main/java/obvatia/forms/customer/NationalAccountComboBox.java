/*
 * Combo box of national accounts whose model is filled either from the server or by the caller.
 * The constructor is private, so instances come from the two static factories: createComboBox
 * loads every national account at once, while createEmptyComboBox leaves the model empty for the
 * parent to fill through setModelData. Both refresh variants replace the model's whole data array,
 * and on failure they report the error and clear the rows.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.NationalAccount;
import obvatia.models.customer.NationalAccountComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class NationalAccountComboBox extends JABSComboBox {
    /**
     * The same model object handed to the superclass, kept here so refresh and setModelData can
     * replace its data.
     */
    private NationalAccountComboModel model = null;
    
    private NationalAccountComboBox(NationalAccountComboModel model){
        super(model);
        this.model = model;
    }

    public static NationalAccountComboBox createComboBox(){
        NationalAccountComboModel ccTableModel = new NationalAccountComboModel();
        NationalAccountComboBox cmb = new NationalAccountComboBox(ccTableModel);
        cmb.refresh();
        return cmb;
    }
    
    public static NationalAccountComboBox createEmptyComboBox(){
        NationalAccountComboModel ccTableModel = new NationalAccountComboModel();
        NationalAccountComboBox cmb = new NationalAccountComboBox(ccTableModel);
        //population is performed from parent with direct call to setModelData
        return cmb;
    }

    
    public void refresh() {
            try {
                // Null criteria ask for all national accounts without a filter.
                model.setDataArray(ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, NationalAccount.class));
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
                // Clearing after the error is reported keeps the list from showing rows from an
                // earlier load.
                model.removeAllRows();
            }
    }
    
    public void refresh(long countryID) {
            try {
                SelectionCriteria sc = new SelectionCriteria();
                // Criteria pair active with "Y" and country with the given id, plus one more
                // country condition with a null value and different codes.
                sc.addCondition("active", 1, "Y", 9);
                sc.addCondition("country", 1, Long.valueOf(countryID), 9);
                sc.addCondition("country", 13, null, 10);
                model.setDataArray(ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, NationalAccount.class));
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
                model.removeAllRows();
            }
    }
    
    public void setModelData(ArrayList list){
        model.setDataArray(list);
    }
    
    
}
