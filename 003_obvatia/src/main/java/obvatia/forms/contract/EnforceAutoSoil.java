/*
 * Copies an auto-soil percentage to a customer. The field value is sent unchanged to the
 * AUTOSOILPERCENTAGE column for the DTO's ID, then parsed to a Double for the DTO.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.Customer;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

import java.util.List;

/**
 * AUTOSOIL ON CUSTOMER
 */
public class EnforceAutoSoil implements EnforceRuleForField {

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

        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(Customer.class, "Customer", "AUTOSOILPERCENTAGE", "Customer_ID", dto.getID(), fieldValue);
        // fieldValue must be a String holding a number, for example "12.5" becomes 12.5; null or
        // non-numeric text throws here, after the column has already been written.
        dto.setAutoSoilPercentage(Double.valueOf((String) fieldValue));

    }

}//end EnforceAutoSoil
