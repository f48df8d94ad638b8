/*
 * Saves the minimum invoice amount on the customer row and sets its numeric form on the DTO.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.Customer;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

import java.util.List;

public class EnforceMinInvoiceAmt implements EnforceRuleForField
{

    public EnforceMinInvoiceAmt()
    {
    }

    @Override
    public void enforceContractCustomers(String field, DTOCustomerContractCompliancy dto, Object fieldValue, List<DTOContractCompliancyDetails> contractCompliancyHistory, long currentContract) throws ServerArchipelException
    {
        // The column receives fieldValue as it was given, a String, while the DTO gets the parsed
        // number.
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(Customer.class, "Customer", "MINIMUMINVOICEAMOUNT", "Customer_ID", dto.getID(), fieldValue);
        // fieldValue must be numeric text, for example "150.00" giving 150.0; null or "abc" throws
        // here, after the update.
        dto.setMinimumInvoiceAmount(Double.valueOf((String) fieldValue));
    }
}
