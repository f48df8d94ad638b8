/*
 * Applies a contract's allow-automatic-sales flag to a customer. A Boolean field value is written
 * as "Y" or "N" to the ALLOWAUTOMATICSALES column of the Customer row keyed by the DTO's ID, then
 * copied into the DTO.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.Customer;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

import java.util.List;

/**
 * ALLOWAUTOMATICSALES ON CUSTOMER
 */
public class EnforceAllowAutomaticSales implements EnforceRuleForField {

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
        // A null value means nothing to enforce, so neither the database nor the DTO changes.
        if (fieldValue == null) {
            return;
        }

        // Any non-Boolean value throws ClassCastException before anything is written.
        boolean val = (Boolean) fieldValue;
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(Customer.class, "Customer", "ALLOWAUTOMATICSALES", "Customer_ID", dto.getID(), val ? "Y" : "N");
        // The DTO changes only after the server call returns, so a thrown ServerArchipelException
        // leaves it as it was.
        dto.setAllowAutomaticSales(val);
    }

}//end EnforceAllowAutomaticSales
