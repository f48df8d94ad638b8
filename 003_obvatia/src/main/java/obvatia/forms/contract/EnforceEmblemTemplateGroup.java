/*
 * Hands the emblem template group setup for one customer to the contract manager, then marks the
 * DTO as compliant on that point.
 */
package obvatia.forms.contract;

import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

import java.util.List;

public class EnforceEmblemTemplateGroup implements EnforceRuleForField
{

    public EnforceEmblemTemplateGroup()
    {
    }

    @Override
    public void enforceContractCustomers(String field, DTOCustomerContractCompliancy dto, Object fieldValue, List<DTOContractCompliancyDetails> detailsList, long currentContract) throws ServerArchipelException
    {
        // fieldValue is not used here; the server call takes only the customer ID and the current
        // contract.
        ProxyAppServer.getInstance().getContractMgr().updateEmblemTemplateGroupForCompliancy(dto.getID(), currentContract);
        // Clears the whole not-compliant attribute text, not just the part for this field.
        dto.setNotCompliantAttributs("");
        dto.setEmblemTemplateGroup(true);
    }
}
