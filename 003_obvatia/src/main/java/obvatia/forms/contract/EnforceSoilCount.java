/*
 * Sets the soil count flag on the customer row as Y or N and mirrors it as a boolean on the DTO.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.Customer;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

import java.util.List;

public class EnforceSoilCount implements EnforceRuleForField
{

    public EnforceSoilCount()
    {
    }

    @Override
    public void enforceContractCustomers(String field, DTOCustomerContractCompliancy dto, Object fieldValue, List<DTOContractCompliancyDetails> contractCompliancyHistory, long currentContract) throws ServerArchipelException
    {
        // No choice made means no change: a null value returns before the database or the DTO is
        // touched.
        if (fieldValue == null)
        {
            return;
        }
        // Needs a Boolean; the cast throws ClassCastException for any other type.
        boolean val = (boolean) fieldValue;
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(Customer.class, "Customer", "SOILCOUNT", "Customer_ID", dto.getID(), val ? "Y" : "N");
        dto.setSoilCount(val);
    }
}
