/*
 * Stores the contract's finance charge days in the customer's billing info row and copies the same
 * value onto the DTO.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

import java.util.List;

public class EnforceFinancialChargeDays implements EnforceRuleForField
{

    public EnforceFinancialChargeDays()
    {
    }

    @Override
    public void enforceContractCustomers(String field, DTOCustomerContractCompliancy dto, Object fieldValue, List<DTOContractCompliancyDetails> detailsList, long currentContract) throws ServerArchipelException
    {
        // The raw fieldValue is written without conversion, keyed by Customer_ID.
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(CustomerBillingInfo.class, "CustomerBillingInfo", "FINANCECHARGEDAYS", "Customer_ID", dto.getID(), fieldValue);
        // The cast needs an Integer or null; any other type throws ClassCastException after the
        // database write has already been made.
        dto.setFinancialChargeDays((Integer) fieldValue);
    }
}
