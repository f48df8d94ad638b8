package obvatia.dal.customer;

import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerDownPaymentInvLine.
 */
@Repository
public class PDCustomerDownPaymentInvLine implements IPDCustomerDownPaymentInvLine {


	@Override
	public ArrayList<CustomerDownPaymentInvLine> getCustomerDownPaymentHistoryLines(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void setLinesToInvoiced(ArrayList allCdnpInvLines, boolean arg2) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
