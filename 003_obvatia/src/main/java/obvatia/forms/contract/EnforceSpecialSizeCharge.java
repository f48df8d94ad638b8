package obvatia.forms.contract;

import obvatia.bl.customer.CustomerExtraInfo;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

import java.util.List;

public class EnforceSpecialSizeCharge implements EnforceRuleForField{

	@Override
	public void enforceContractCustomers(String fieldName, DTOCustomerContractCompliancy dto, Object fieldValue,
			List<DTOContractCompliancyDetails> contractCompliancyHistory, long id) throws ServerArchipelException {
		
		try {
			// The load only checks that a CustomerExtraInfo row exists; when it is missing,
			// NoDataFoundException skips this update and a fresh row is created before the column is set.
			ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(dto.getID(), CustomerExtraInfo.class, false);
			ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(CustomerExtraInfo.class, "CustomerExtraInfo", "SPECIALSIZECHARGE", "Customer_ID", dto.getID(), fieldValue);
		} catch (NoDataFoundException e) {
			//no previous CustomerExtraInfo found, create it
			CustomerExtraInfo cei = new CustomerExtraInfo();
			cei.setID(dto.getID());
			ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(cei);
			ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(CustomerExtraInfo.class, "CustomerExtraInfo", "SPECIALSIZECHARGE", "Customer_ID", dto.getID(), fieldValue);
		}
		// Runs on both paths, so the DTO takes the new value; a null or non-Boolean value
		// fails here.
		dto.setSpecialSizeCharge(((Boolean)fieldValue).booleanValue());
		
	}

}
