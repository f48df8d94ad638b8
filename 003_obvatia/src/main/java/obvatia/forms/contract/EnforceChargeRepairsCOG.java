/*
 * Applies a contract's repairs COG charge setting to a customer. The Integer field value is
 * written to the CHARGEREPAIRCOG column of the Customer row keyed by the DTO's ID, then set on the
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
 * Charge for the repairs policy. ON CUSTOMER
 */
public class EnforceChargeRepairsCOG implements EnforceRuleForField {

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

        // The cast runs before the call, so a non-Integer value throws ClassCastException and
        // nothing is written.
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(Customer.class, "Customer", "CHARGEREPAIRCOG", "Customer_ID", dto.getID(), (Integer) fieldValue);
        // Set only after the update call returns without an exception.
        dto.setChargeRepairsCOG((Integer) fieldValue);
    }

}//end EnforceChargeRepairsCOG
