/*
 * Applies a contract's custom garment charge flag to a customer. A Boolean field value is written
 * as "Y" or "N" to the CUSTOMGARMENTCHARGE column of the Customer row keyed by the DTO's ID, then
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
 * Custom Garment Charge ON CUSTOMER (EnforceCustomGarmentCharge).
 */
public class EnforceCustomGarmentCharge implements EnforceRuleForField {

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
        // A null value returns early, so neither the database nor the DTO changes.
        if (fieldValue == null) {
            return;
        }

        boolean val = (Boolean) fieldValue;
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(Customer.class, "Customer", "CUSTOMGARMENTCHARGE", "Customer_ID", dto.getID(), val ? "Y" : "N");
        // Reached only after the update returns, so a server exception leaves the DTO unchanged.
        dto.setCustomGarmentCharge(val);
    }

}//end EnforceCustomGarmentCharge
