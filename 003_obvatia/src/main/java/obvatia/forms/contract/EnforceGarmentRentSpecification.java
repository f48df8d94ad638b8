/*
 * Stores a garment rent specification chosen as a POCodeDescription on the customer row and on the
 * DTO, as an int ID.
 */
package obvatia.forms.contract;

import obvatia.bl.POCodeDescription;
import obvatia.bl.customer.Customer;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;

import java.util.List;

public class EnforceGarmentRentSpecification implements EnforceRuleForField
{

    public EnforceGarmentRentSpecification()
    {
    }

    @Override
    public void enforceContractCustomers(String field, DTOCustomerContractCompliancy dto, Object fieldValue, List<DTOContractCompliancyDetails> detailsList, long currentContract) throws ServerArchipelException
    {
        // Any other value, null included, is ignored, so neither the database nor the DTO changes.
        if (fieldValue instanceof POCodeDescription)
        {
            // The long ID is narrowed through safeLongToInt, so the column and the DTO receive the
            // same int.
            int intFieldValue = ABSUtil.safeLongToInt(((POCodeDescription) fieldValue).getID());
            ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(Customer.class, "Customer", "GARMENTRENTSPECIFICATION", "Customer_ID", dto.getID(), intFieldValue);
            dto.setGarmentRentSpecification(intFieldValue);
        }
    }
}
