/*
 * Applies a contract's charge-residual-value flag to a customer. A Boolean field value is written
 * as "Y" or "N" to the CHARGERESIDUALVALUE column of the Customer row keyed by the DTO's ID, then
 * set on the DTO.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.Customer;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

import java.util.List;

/**
 * Charge for Garments ordered and not paid ON CUSTOMER
 */
public class EnforceChargeResidualValue implements EnforceRuleForField {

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
        // A null value returns early, so neither the database nor the DTO changes.
        if (fieldValue == null) {
            return;
        }

        boolean val = (Boolean) fieldValue;
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(Customer.class, "Customer", "CHARGERESIDUALVALUE", "Customer_ID", dto.getID(), val ? "Y" : "N");
        // Reached only after the update returns, so a server exception leaves the DTO unchanged.
        dto.setChargeResidualValue(val);
    }

}//end EnforceChargeResidualValue
