/*
 * Copies a contract's unique pool days value for loss charging to a customer. The field value goes
 * unchanged into the CHARGELOSSUNIQUEPOOLDAYS column for the DTO's ID, then onto the DTO.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.Customer;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

import java.util.List;

/**
 * Charge for pool items after X days ON CUSTOMER
 */
public class EnforceChargeLossForPoolNoDays implements EnforceRuleForField {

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

        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(Customer.class, "Customer", "CHARGELOSSUNIQUEPOOLDAYS", "Customer_ID", dto.getID(),
                fieldValue);
        // fieldValue must be an Integer; any other type throws ClassCastException here, after the
        // column update has already run.
        dto.setChargeLossForUniquePoolDays((Integer) fieldValue);
    }

}//end EnforceChargeLossForPoolNoDays
