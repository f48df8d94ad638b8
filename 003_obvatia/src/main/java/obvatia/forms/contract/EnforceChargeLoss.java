/*
 * Applies a contract's charge-loss flag to a customer. A Boolean field value is written as "Y" or
 * "N" to the CHARGELOSSCHARGE column of the Customer row keyed by the DTO's ID, then set on the
 * DTO.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.Customer;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

import java.util.List;

/**
 * Charge loss charge ON CUSTOMER (EnforceChargeLoss)
 */
public class EnforceChargeLoss implements EnforceRuleForField {

    /**
     * @see obvatia.forms.contract.EnforceRuleForField#enforceContractCustomers(java.lang.String,
     * obvatia.dto.contract.DTOCustomerContractCompliancy, java.lang.Object, java.util.List, long)
     */
    @Override
    public void enforceContractCustomers(String fieldName,
            DTOCustomerContractCompliancy dto,
            Object fieldValue,
            List<DTOContractCompliancyDetails> contractCompliancyHistory,
            long contractID) throws ServerArchipelException {
        // Null means no value to enforce; the method returns before any update.
        if (fieldValue == null) {
            return;
        }

        boolean val = (Boolean) fieldValue;
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(Customer.class, "Customer", "CHARGELOSSCHARGE", "Customer_ID", dto.getID(), val ? "Y" : "N");
        // Reached only after the update call returns, so the DTO matches what was written.
        dto.setChargeLossCharge(val);
    }

}//end EnforceChargeLoss
