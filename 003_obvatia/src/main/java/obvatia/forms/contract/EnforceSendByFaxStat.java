/*
 * Writes the send-statement-by-fax value as Y or N to the SENDSTATEMENTBYFAX column of the
 * customer's CustomerBillingInfo row, matched on Customer_ID, through the application server, then
 * records it on the DTO.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

import java.util.List;

/**
 * Copies the send statement by fax flag to CustomerBillingInfo as "Y" or "N".
 */
public class EnforceSendByFaxStat implements EnforceRuleForField
{

    public EnforceSendByFaxStat()
    {
    }

    @Override
    public void enforceContractCustomers(String field, DTOCustomerContractCompliancy dto, Object fieldValue, List<DTOContractCompliancyDetails> contractCompliancyHistory, long currentContract) throws ServerArchipelException
    {
        // No value means nothing to enforce; neither the server row nor the DTO changes.
        if (fieldValue == null)
        {
            return;
        }
        boolean val = (boolean) fieldValue;
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(CustomerBillingInfo.class, "CustomerBillingInfo", "SENDSTATEMENTBYFAX", "Customer_ID", dto.getID(), val ? "Y" : "N");
        // Set only after the server update returns, so if that update throws, the DTO keeps its
        // old flag.
        dto.setSendStatementByFax(val);
    }
}
