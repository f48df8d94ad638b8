/*
 * Combo box of AR transaction types loaded from the billing manager. createComboBox first loads
 * them with no criteria; later loads use a SelectionCriteria that can filter on the predefined and
 * debit/credit flags. The model is built and filled in createComboBox and kept for refresh, which
 * empties it and reloads it. A failed load is handled, and null is then passed to setDataArray.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.ARTransactionType;
import obvatia.models.billing.ARTransactionTypeComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class ARTransactionTypeComboBox extends JABSComboBox {
    private ARTransactionTypeComboModel artransactionTypeTableModel;

    private ARTransactionTypeComboBox(ARTransactionTypeComboModel artransactionTypeTableModel){
        super(artransactionTypeTableModel);
        this.artransactionTypeTableModel = artransactionTypeTableModel;
    }

    public static ARTransactionTypeComboBox createComboBox(){
        ArrayList data = null;
        try {
            data = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(null,ARTransactionType.class);
        }catch (Exception ex){
            ExceptionHandler.handle(ex);
        }
        ARTransactionTypeComboModel artransactionTypeTM = new ARTransactionTypeComboModel();
        artransactionTypeTM.setDataArray(data);      
        return new ARTransactionTypeComboBox(artransactionTypeTM);
    }

    public void refresh(SelectionCriteria sc){
        artransactionTypeTableModel.removeAllRows();
        ArrayList data = null;
        try {
            data = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc,ARTransactionType.class);
        }catch (Exception ex){
            ExceptionHandler.handle(ex);
        }
        artransactionTypeTableModel.setDataArray(data);
    }

    // 3 means no filter, 1 means yes (predefined / debit)
    public void refreshForPredefinedAndCreditDebit(int predefined,int creditDebit){
        SelectionCriteria sc = new SelectionCriteria();
        // Any value other than 1 or 3 gives N here and C below. For example, predefined 2 and
        // creditDebit 1 add Predefined N and DebitCredit D, while 3 and 3 add no condition and
        // load all types.
        if(predefined!=3)
            sc.addCondition("Predefined", 1,predefined==1?"Y":"N",9);
        if(creditDebit!=3)
            sc.addCondition("DebitCredit", 1, creditDebit==1?"D":"C", 9);
        refresh(sc);
    }

}
