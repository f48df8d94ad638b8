/*
 * Applies the charge-loss-for-pool-items flag to a customer. A Boolean field value is written to
 * the CHARGELOSSFORPOOLITEMS column keyed by the DTO's ID, then set on the DTO.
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
public class EnforceChargeLossForPoolAfterXDays implements EnforceRuleForField {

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
        // A null value skips both the update and the DTO change.
        if (fieldValue == null) {
            return;
        }

        boolean val = (Boolean) fieldValue;
        // Unlike the Y/N flags, this column is sent a number: true becomes 1 and false becomes 0.
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(Customer.class, "Customer", "CHARGELOSSFORPOOLITEMS", "Customer_ID", dto.getID(),
                val ? 1 : 0);
        // The DTO keeps the boolean, not the 1 or 0.
        dto.setChargeLossForPoolItems(val);
    }

}//end EnforceChargeLossForPoolAfterXDays
