/*
 * Applies the attach-invoice-copies flag to a customer's billing info. A Boolean field value is
 * written as "Y" or "N" to the ATTACHINVOICECOPIES column of CustomerBillingInfo where Customer_ID
 * equals the DTO's ID, then set on the DTO.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

import java.util.List;

public class EnforceAttachInvoice implements EnforceRuleForField {

    /**
     * @see obvatia.forms.contract.EnforceRuleForField#enforceContractCustomers(java.lang.String,
     * obvatia.dto.contract.DTOCustomerContractCompliancy, java.lang.Object, java.util.List, long)
     */
    @Override
    public void enforceContractCustomers(String fieldName,
            DTOCustomerContractCompliancy dto,
            Object fieldValue,
            List<DTOContractCompliancyDetails> contractCompliancyHistory,
            long id) throws ServerArchipelException {
        if (fieldValue == null) {
            // A null value skips both the update and the DTO change.
            return;
        }
        boolean val = (Boolean) fieldValue;
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(CustomerBillingInfo.class, "CustomerBillingInfo", "ATTACHINVOICECOPIES", "Customer_ID", dto.getID(),
                val ? "Y" : "N");
        // Reached only after the update succeeds, so the DTO matches the value that was written.
        dto.setAttachInvoiceCopies(val);
    }

}//end EnforceAttachInvoice
