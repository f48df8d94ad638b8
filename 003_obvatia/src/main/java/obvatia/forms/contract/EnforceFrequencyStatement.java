/*
 * Sets the customer's statement frequency in the billing info row from an InvoiceFrequency and
 * keeps the DTO in step.
 */
package obvatia.forms.contract;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

import java.util.List;

public class EnforceFrequencyStatement implements EnforceRuleForField
{

    public EnforceFrequencyStatement()
    {
    }

    @Override
    public void enforceContractCustomers(String field, DTOCustomerContractCompliancy dto, Object fieldValue, List<DTOContractCompliancyDetails> contractCompliancyHistory, long currentContract) throws ServerArchipelException
    {
        // Only the frequency's ID is stored; a null fieldValue writes null, which clears the
        // column, and the DTO then also gets null.
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(CustomerBillingInfo.class, "CustomerBillingInfo", "STATEMENTFREQUENCY_ID", "Customer_ID", dto.getID(), fieldValue != null ? ((InvoiceFrequency) fieldValue).getID() : null);
        dto.setStatementFrequency((InvoiceFrequency) fieldValue);
    }
}
