/*
 * Writes the option chosen in a button group to the customer's CUSTOMERRELATED column and then
 * mirrors the same value on the compliancy DTO.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.Customer;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;

import java.util.List;

public class EnforceCustomerRelated implements EnforceRuleForField
{

    public EnforceCustomerRelated()
    {
    }

    @Override
    public void enforceContractCustomers(String field, DTOCustomerContractCompliancy dto, Object fieldValue, List<DTOContractCompliancyDetails> detailsList, long currentContract) throws ServerArchipelException
    {
        // fieldValue must be a MyOption: a null fails at getValue() and any other type fails at
        // the cast, both before the update runs.
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(Customer.class, "Customer", "CUSTOMERRELATED", "Customer_ID", dto.getID(), ((ABSRBBtnGroupModel.MyOption) fieldValue).getValue());
        dto.setCustomerRelated(((ABSRBBtnGroupModel.MyOption) fieldValue).getValue());
    }
}
