/*
 * Dialog for entering a customer's contract purchase orders, built around one
 * JContractPurchaseOrdersCustomer panel. createPresentationObject creates the panel the first time
 * and reuses it afterwards, each time pushing the dialog's contract customer and customer into it.
 * The setters write straight to the panel, so they may be called only after
 * createPresentationObject has built it.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.customer.Customer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class ContractPurchaseOrderDialog extends JDataEntryDialog {

    transient ABSResourceBundle res = ABSResourceBundle.getBundle("ContractPurchaseOrder_Res");

    private ContractCustomer contractCustomer;
    private Customer customer;
    
    private JContractPurchaseOrdersCustomer jContractPurchaseOrders;

    public ContractPurchaseOrderDialog(int accessLevel, IABSTableModel myModel) throws Exception {
        super(accessLevel, myModel, true, false);
        setTitleForm(res.getString("title"));
    }

    
    @Override
    protected JABSPresentationObject createPresentationObject() {
        // Built once and then reused on later calls, so the same panel survives repeated creation
        // requests.
        if (jContractPurchaseOrders == null ){
            jContractPurchaseOrders = new JContractPurchaseOrdersCustomer();
        }
        jContractPurchaseOrders.setContractCustomer(getContractCustomer());
        jContractPurchaseOrders.setCustomer(getCustomer());
        
        return jContractPurchaseOrders;
    }

    public void setContractCustomer(ContractCustomer contractCustomer) {
        jContractPurchaseOrders.setContractCustomer(contractCustomer);
    }

    public ContractCustomer getContractCustomer() {
        return contractCustomer;
    }

    public void setCustomer(Customer customer) {
        jContractPurchaseOrders.setCustomer(customer);
    }

    public Customer getCustomer() {
        return customer;
    }
    
}
