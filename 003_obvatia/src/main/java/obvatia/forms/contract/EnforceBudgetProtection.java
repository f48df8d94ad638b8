/*
 * Applies a contract's budget protection to a customer. The field value and the DTO's ID go to the
 * customer manager. The customer budget protection that the call returns is then stored on the
 * DTO.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

import java.util.List;

/**
 * Budget Protection (MISSING/DAMAGE) ON CUSTOMER (EnforceBudgetProtection)
 */
public class EnforceBudgetProtection implements EnforceRuleForField {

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

        // The field value must be a ContractComponentBgProtection; any other type throws
        // ClassCastException before the server is called.
        ContractComponentBgProtection contractComponentBgProtection = (ContractComponentBgProtection) fieldValue;

        // get weather has a customer budget protection already
        CustomerBudgetProtection customerBudgetProtection
                = ProxyAppServer.getInstance().getCustomerMgr().enforceCustomerBudgetProtection(dto.getID(), contractComponentBgProtection);

        // The DTO takes the object returned by the server, not the contract-side value that was
        // passed in.
        dto.setCustomerBudgetProtection(customerBudgetProtection);
    }

}//end EnforceBudgetProtection
