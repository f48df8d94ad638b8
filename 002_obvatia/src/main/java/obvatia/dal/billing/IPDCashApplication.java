package obvatia.dal.billing;

import obvatia.bl.billing.CashApplication;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of CashApplication objects, implemented by PDCashApplication.
 */
public interface IPDCashApplication extends IPersistenceDelegate<CashApplication> {

	public ArrayList getAppliedCashApplications(long artransactionID) throws ServerArchipelException;

	public CashApplication getWriteOffCashApplicationTransaction(long at_ID, long writeOffRTransID, boolean onlyApplied)
			throws ServerArchipelException;

	public ArrayList getCashApplicationsForSelectedPayment(long atID, long atDCID, long cashApplicationID)
			throws ServerArchipelException;

	public CashApplication getDiscountDebit(long paymentID) throws ServerArchipelException;

	public CashApplication getDiscountCredit(long atID) throws ServerArchipelException;

	/** @return the applications of the credit that are not unapplied, without those on refunds (AR transactions of origin 9) */
	public ArrayList<CashApplication> getAppliedCashApplicationsNoRefund(long creditARTransactionID) throws ServerArchipelException;

	/** @return the applications of credit discounts on the debit that are not unapplied */
	public ArrayList<CashApplication> getDiscountCreditList(long debitARTransactionID) throws ServerArchipelException;
}
