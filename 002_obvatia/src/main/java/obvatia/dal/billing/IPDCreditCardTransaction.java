/*
 * Declares credit card transaction data access: status and response updates by transaction ID,
 * lookups by order and by remit batch or business unit, and links between partial refund AR
 * transactions and a parent.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CreditCardTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Data access of CreditCardTransaction objects, implemented by PDCreditCardTransaction.
 */
public interface IPDCreditCardTransaction extends IPersistenceDelegate<CreditCardTransaction> {

	/**
	 * Four overloads that add a refund amount, processor status and message, or both.
	 */
	public void updateCreditCardTransactionStatus(long creditcardtrans_id, int status) throws ServerArchipelException;

	public void updateCreditCardTransactionStatus(long creditcardtrans_id, int status, double refundAmount)
			throws ServerArchipelException;

	public void updateCreditCardTransactionStatus(long creditcardtrans_id, int status, String procStatus, String procStatusMessage)
			throws ServerArchipelException;

	public void updateCreditCardTransactionStatus(long creditcardtrans_id, int status, String procStatus, String procStatusMessage, double refundAmount)
			throws ServerArchipelException;

	/**
	 * Returns the matching transaction for an order ID, not a boolean.
	 */
	public CreditCardTransaction existCreditCardTransaction(long orderID) throws ServerArchipelException;

	/**
	 * Thirteen values follow the ID, nine of them Strings, so they must be passed in exactly this
	 * order.
	 */
	public void updateCreditCardTransactionInfo(long creditcardtrans_id, int status, String cardBrand, String txRefNum, int txRefIdx, String procStatus, Timestamp respDateTime, int approvalStatus, String respCode, String authorizationCode, String procStatusMessage, String respCodeMessage, String profileProcStatus, String profileProcStatusMsg)
			throws ServerArchipelException;

	public ArrayList getCollectionForRemitBatch(long remitbatch_id) throws ServerArchipelException;

	public ArrayList getCollectionOfNewCCTForBU(long bu_id) throws ServerArchipelException;

	/**
	 * Returns a count as a long, while 730 only tests for existence.
	 */
	public long getNumberOfNewCCTInARemitBatch(long remitbatch_id) throws ServerArchipelException;

	/**
	 * Links an AR transaction to a parent ID, and 728 lists them again by that parent.
	 */
	public void insertPartialRefundARTransaction(long arTransactionID, long parentID) throws ServerArchipelException;

	public ArrayList getAllPartialRefundARTransaction(long parentID) throws ServerArchipelException;

	public boolean existsCollectionForRemitBatch(long remitbatch_id) throws ServerArchipelException;
}
