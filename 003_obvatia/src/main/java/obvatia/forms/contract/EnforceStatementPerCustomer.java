/*
 * Stores a Boolean field value in the customer's STATEMENTPERCUSTOMER column of
 * CustomerBillingInfo as "Y" or "N", then copies it onto the DTO. A null value returns before any
 * update, so the column and the DTO stay as they were.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

import java.util.List;

public class EnforceStatementPerCustomer implements EnforceRuleForField {

	@Override
	public void enforceContractCustomers(String fieldName, DTOCustomerContractCompliancy dto, Object fieldValue,
			List<DTOContractCompliancyDetails> list, long id) throws ServerArchipelException {
		
		if (fieldValue == null) return;
		boolean val = ((Boolean)fieldValue).booleanValue();
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdateColumn(
			CustomerBillingInfo.class, "CustomerBillingInfo", "STATEMENTPERCUSTOMER", "Customer_ID",dto.getID(),val?"Y":"N");
		
		// Reached only after the column update returns, so a thrown ServerArchipelException leaves
		// the DTO unchanged.
		dto.setStatementPerCustomer(val);

	}

}
