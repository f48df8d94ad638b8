/*
 * Stores the PO-required setting on the customer row and copies it to the DTO as an Integer.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.Customer;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

import java.util.List;

public class EnforcePoRequired implements EnforceRuleForField
{

    public EnforcePoRequired()
    {
    }

    @Override
    public void enforceContractCustomers(String field, DTOCustomerContractCompliancy dto, Object fieldValue, List<DTOContractCompliancyDetails> contractCompliancyHistory, long currentContract) throws ServerArchipelException
    {
        // fieldValue is written without a cast, so the column takes whatever object was supplied;
        // the DTO cast afterwards needs an Integer or null.
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(Customer.class, "Customer", "poRequired", "Customer_ID", dto.getID(), fieldValue);
        dto.setPoRequired((Integer) fieldValue);
    }
}
