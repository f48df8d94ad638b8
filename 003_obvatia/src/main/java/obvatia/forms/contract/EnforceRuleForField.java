/*
 * Contract for pushing one compliancy field's contract value onto a customer's stored record and
 * onto its DTO.
 */
package obvatia.forms.contract;

import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

public interface EnforceRuleForField
{

    /**
     * Each implementation decides which of these arguments it reads.
     */
    public abstract void enforceContractCustomers(String field, DTOCustomerContractCompliancy dto, Object fieldValue, List<DTOContractCompliancyDetails> detailsList, long currentContract) throws ServerArchipelException;
}
