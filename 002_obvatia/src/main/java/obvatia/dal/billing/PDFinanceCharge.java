package obvatia.dal.billing;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.Collection;

import org.springframework.stereotype.Repository;

/**
 * Delegate of FinanceCharge.
 */
@Repository
public class PDFinanceCharge implements IPDFinanceCharge {


	@Override
	public Collection<?> getOutstandingFinanceChargesForCustomer(long customerID, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void setDateProcessed(Object financeCharges, Date invoiceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public Date getMaxCutOffDate() throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void removeFinanceChargesForCustomer() throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public Date existOutstandingFinanceChargesForCustomer() throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void createFinanceCharge(long customerID, double amountDue, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
