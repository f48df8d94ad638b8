/*
 * Applies the contract's invoice frequency to the Customer row by its ID and sets the same
 * InvoiceFrequency object on the DTO.
 */
package obvatia.forms.contract;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Customer;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

import java.util.List;

public class EnforceInvoiceFrequency implements EnforceRuleForField
{

    public EnforceInvoiceFrequency()
    {
    }

    @Override
    public void enforceContractCustomers(String field, DTOCustomerContractCompliancy dto, Object fieldValue, List<DTOContractCompliancyDetails> detailsList, long currentContract) throws ServerArchipelException
    {
        // The ID goes to Customer, not to CustomerBillingInfo, where the statement frequency is
        // kept; a null fieldValue clears the column.
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(Customer.class, "Customer", "INVOICEFREQUENCY_ID", "Customer_ID", dto.getID(), fieldValue != null ? ((InvoiceFrequency) fieldValue).getID() : null);
        dto.setInvoiceFrequency((InvoiceFrequency) fieldValue);
    }
}
