package obvatia.forms.contract;

import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

import java.util.List;

/**
 * Copies the finance charge put-on value to CustomerBillingInfo.FINANCECHARGEPUTON. It is written
 * before the Integer cast.
 */
public class EnforcePutOn implements EnforceRuleForField
{

    public EnforcePutOn()
    {
    }

    @Override
    public void enforceContractCustomers(String field, DTOCustomerContractCompliancy dto, Object fieldValue, List<DTOContractCompliancyDetails> contractCompliancyHistory, long currentContract) throws ServerArchipelException
    {
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(CustomerBillingInfo.class, "CustomerBillingInfo", "FINANCECHARGEPUTON", "Customer_ID", dto.getID(), fieldValue);
        dto.setPutFinanceChargeOn((Integer) fieldValue);
    }
}
