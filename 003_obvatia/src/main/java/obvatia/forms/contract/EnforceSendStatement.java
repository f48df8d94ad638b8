/*
 * Stores the send-statement setting in the customer's billing info row and on the DTO as an
 * Integer.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

import java.util.List;

public class EnforceSendStatement implements EnforceRuleForField
{

    public EnforceSendStatement()
    {
    }

    @Override
    public void enforceContractCustomers(String field, DTOCustomerContractCompliancy dto, Object fieldValue, List<DTOContractCompliancyDetails> contractCompliancyHistory, long currentContract) throws ServerArchipelException
    {
        // Unlike the email flag, no Y/N mapping is done here; the object is written as supplied,
        // and only the DTO cast needs an Integer.
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(CustomerBillingInfo.class, "CustomerBillingInfo", "SENDSTATEMENT", "Customer_ID", dto.getID(), fieldValue);
        dto.setSendStatement((Integer) fieldValue);
    }
}
