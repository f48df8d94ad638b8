/*
 * Saves the internet ordering flag on the customer row as a Y or N character and mirrors the
 * boolean on the DTO.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.Customer;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

import java.util.List;

public class EnforceInternetOrdering implements EnforceRuleForField
{

    public EnforceInternetOrdering()
    {
    }

    @Override
    public void enforceContractCustomers(String field, DTOCustomerContractCompliancy dto, Object fieldValue, List<DTOContractCompliancyDetails> detailsList, long currentContract) throws ServerArchipelException
    {
        // A null value means nothing was chosen, so both the column and the DTO stay unchanged.
        if (fieldValue == null)
        {
            return;
        }
        // Unboxing requires a Boolean; any other type throws ClassCastException before the column
        // is written.
        boolean val = (boolean) fieldValue;
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(Customer.class, "Customer", "INTERNETORDERING", "Customer_ID", dto.getID(), val ? "Y" : "N");
        dto.setInternetOrdering(val);
    }
}
