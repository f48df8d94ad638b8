/*
 * Writes an Integer field value to the customer's VARIABLESERVICES column and then sets the same
 * value on the DTO. The cast runs before the update call, so a value that is not an Integer throws
 * ClassCastException and nothing is written.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.Customer;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

import java.util.List;

public class EnforceVariableServices implements EnforceRuleForField{

	@Override
	public void enforceContractCustomers(String fieldName, DTOCustomerContractCompliancy dto, Object fieldValue,
			List<DTOContractCompliancyDetails> contractCompliancyHistory, long contractID) throws ServerArchipelException {
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(Customer.class, "Customer", "VARIABLESERVICES", "Customer_ID", dto.getID(), (Integer)fieldValue);
		dto.setVariableServices((Integer)fieldValue);
	}
}
