/*
 * Writes the merchandise buyout charge flag to the customer's extra info row, creating that row
 * first when it does not exist, then records the flag on the DTO.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.CustomerExtraInfo;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

import java.util.List;

public class EnforceMerchandiseBuyoutCharge implements EnforceRuleForField
{

    public EnforceMerchandiseBuyoutCharge()
    {
    }

    @Override
    public void enforceContractCustomers(String field, DTOCustomerContractCompliancy dto, Object fieldValue, List<DTOContractCompliancyDetails> detailsList, long currentContract) throws ServerArchipelException
    {
        try
        {
            // genericLoad serves only as an existence check: its result is discarded, and a
            // missing row surfaces as NoDataFoundException.
            ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(dto.getID(), CustomerExtraInfo.class, false);
            ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(CustomerExtraInfo.class, "CustomerExtraInfo", "MERCHANDISEBUYOUTCHARGE", "Customer_ID", dto.getID(), fieldValue);
        }
        catch (NoDataFoundException e)
        {
            // When the row is missing, a blank row is created and the column is then updated,
            // so the DTO below records the stored fieldValue.
            CustomerExtraInfo cei = new CustomerExtraInfo();
            // The new row is given the customer's ID, the same value the following update uses as
            // its Customer_ID key.
            cei.setID(dto.getID());
            ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(cei);
            ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(CustomerExtraInfo.class, "CustomerExtraInfo", "MERCHANDISEBUYOUTCHARGE", "Customer_ID", dto.getID(), fieldValue);
        }
        // fieldValue must be a non-null Boolean; a null fails at this unboxing after the column
        // has already been written on either path.
        dto.setMerchandiseBuyoutCharge(Boolean.valueOf((boolean) fieldValue));
    }
}
