package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.swing.JABSPresentationObject;

import java.awt.Frame;
import java.util.ArrayList;

/**
 * The contracts of one customer with a given access level; a parent form that switches to modify
 * mode hands its own access on to the open dialog.
 */
public class ContractCustomerDialog extends CustomerContractsDialog {

    public ContractCustomerDialog(Frame frame, Customer customer, JABSPresentationObject parentDataEntryForm,
                                  ArrayList contracts, int accessLevel, boolean useColorForInactive) {
        super(frame, customer, parentDataEntryForm, contracts);
        contractsTable.setAccessLevel(accessLevel);
        setUseColorForInactive(useColorForInactive);
    }

    public void setFormInModifyMode() {
        if (parentDataEntryForm != null) {
            contractsTable.setAccessLevel(parentDataEntryForm.getAccessLevel());
            contractsTable.refreshToolbar();
        }
    }
}
