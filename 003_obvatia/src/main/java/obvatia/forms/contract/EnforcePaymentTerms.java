/*
 * Sets the customer's payment terms in the billing info row by the PaymentTerms ID and stores the
 * object on the DTO.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.PaymentTerms;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

import java.util.List;

public class EnforcePaymentTerms implements EnforceRuleForField
{

    public EnforcePaymentTerms()
    {
    }

    @Override
    public void enforceContractCustomers(String field, DTOCustomerContractCompliancy dto, Object fieldValue, List<DTOContractCompliancyDetails> detailsList, long currentContract) throws ServerArchipelException
    {
        // Only getID() is saved; a null writes null to PAYMENTTERMS_ID, and any other type throws
        // ClassCastException before anything is written.
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(CustomerBillingInfo.class, "CustomerBillingInfo", "PAYMENTTERMS_ID", "Customer_ID", dto.getID(), fieldValue != null ? ((PaymentTerms) fieldValue).getID() : null);
        dto.setPaymentTerms((PaymentTerms) fieldValue);
    }
}
