/*
 * Declares persistence for RouteTransaction objects: contract adjustments for the check-in screen
 * with approval, queries of approved transactions by billing kind, status updates to processed or
 * error, route returns counts and transactions linked to a master.
 */
package obvatia.dal.billing;

import obvatia.dto.ra.TransactionDTO;

import obvatia.bl.billing.RouteTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTONumber;
import obvatia.dto.scan.DTOItemDetailsRouteReturns;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of RouteTransaction objects, implemented by PDRouteTransaction.
 */
public interface IPDRouteTransaction extends IPersistenceDelegate<RouteTransaction> {

	/**
	 * The variant below has the same signature; only the name tells them apart.
	 */
	public void updateContractAdjustmentsTransactionsForCheckInScreen(RouteTransaction routetransaction)
			throws ServerArchipelException;

	public void updateContractAdjustmentsTransactionsForCheckInScreenOnSameDepartment(RouteTransaction routetransaction)
			throws ServerArchipelException;

	/**
	 * The int approval status is applied to every transaction in the list.
	 */
	public void approveRejectContractAdjustments(List<RouteTransaction> routeTransactions, int approvalStatus)
			throws ServerArchipelException;

	/**
	 * Returns an int for one route control ID.
	 */
	public int getAllApprovedContractTrans(long rcID) throws ServerArchipelException;

	/**
	 * This and the two methods below share one shape, a route control ID and an int, and differ
	 * only in which kind of billing they return.
	 */
	public List<RouteTransaction> getContractApprovedTransForAddOrModifyProductBilling(long rcID, int number)
			throws ServerArchipelException;

	public List<RouteTransaction> getContractApprovedTransForQuitProductOrDeliveryBilling(long rcID, int number)
			throws ServerArchipelException;

	public List<RouteTransaction> getContractApprovedTransForAddOrModifyDeliveryBilling(long rcID, int number)
			throws ServerArchipelException;

	/**
	 * plpcID is a boxed Long, so unlike the primitive IDs it can be passed as null.
	 */
	public void updateRouteContractTransactionStatusAsProcessed(long routeTransactionID, Long plpcID)
			throws ServerArchipelException;

	/**
	 * Takes the error text to record with the transaction.
	 */
	public void updateRouteContractTransactionStatusAsError(long routeTransactionID, String errorMessage)
			throws ServerArchipelException;

	/**
	 * Keyed by invoice header ID, not by transaction ID, together with an int and a message.
	 */
	public void updateTransactionToProcessed(long invoiceHeaderID, int number, String message)
			throws ServerArchipelException;

	public ArrayList<RouteTransaction> getRouteOrderTransactionsForProcessing(SelectionCriteria sc)
			throws ServerArchipelException;

	public void processRejectedTransForRouteControl(long rcID) throws ServerArchipelException;

	/**
	 * Takes a transaction and a separate route transaction type ID rather than reading the type
	 * from the object.
	 */
	public boolean isRouteTransactionAlreadyProcessed(RouteTransaction invTrans, int routeTransactionTypeID)
			throws ServerArchipelException;

	/**
	 * includingMaster tells whether the master transaction itself is in the returned list.
	 */
	public List<RouteTransaction> getRouteTransactionsWithSameMaster(RouteTransaction routeTrans, boolean includingMaster)
			throws ServerArchipelException;

	public void approveAllTransForRouteControl(long routeControlID) throws ServerArchipelException;

	public ArrayList getInvoiceAdjustmentsTransactionsForCheckInScreen(SelectionCriteria conditions)
			throws ServerArchipelException;

	public ArrayList<RouteTransaction> getContractAdjustmentsTransactionsForCheckInScreen(SelectionCriteria conditions)
			throws ServerArchipelException;

	public ArrayList getOrderTransactionsForCheckInScreen(SelectionCriteria conditions) throws ServerArchipelException;

	/**
	 * approveManually narrows the count together with route control and category.
	 */
	public int countRouteTransPerCategory(long routeControl_id, long routeTransCategory_id, boolean approveManually)
			throws ServerArchipelException;

	public void updateRouteTransaction(RouteTransaction rt) throws ServerArchipelException;

	/**
	 * Has the same two parameters as the count above but no approval flag, and returns an int.
	 */
	public int hasOrdersPending(long routeControl_id, long routeTransCategory_id) throws ServerArchipelException;

	/**
	 * Takes a typed List of route control IDs and answers with one boolean for them all.
	 */
	public boolean existOpenTransactionsForContract(List<Long> routeControlIDList) throws ServerArchipelException;

	public int getNumberOfItemsScannedForReturn(long routeControlID) throws ServerArchipelException;

	public int getNumberOfItemsProcessedForRouteReturns(long routeControlID) throws ServerArchipelException;

	public List<DTONumber> getDisplayedToScanProductsForRouteReturns(long routeControlID)
			throws ServerArchipelException;

	/**
	 * numberValue3 is the int stored on the given transaction.
	 */
	public void updateRouteTransactionForRouteReturns(long routeTransactionId, int numberValue3)
			throws ServerArchipelException;

	/**
	 * The boolean tells whether the route code column is filled; the language ID is passed along
	 * with it.
	 */
	public List<DTOItemDetailsRouteReturns> getItemsReturned(long pRouteControlID, long pLanguageID, boolean pShowRouteCodeColumn)
			throws ServerArchipelException;

	/**
	 * Takes the type ID first and the route control ID second, the reverse of several methods
	 * above.
	 */
	RouteTransaction getRouteTansactionForRouteControl(int routeTransactionTypeID, long routeControlID) throws ServerArchipelException;
	/**
	 * The capitalised name must be used exactly as written by implementers and callers.
	 */
	void UpdateTransactionsForNewlyAddedPerson(long routeControlID) throws ServerArchipelException;
	/**
	 * Takes a TransactionDTO rather than a RouteTransaction and returns a long ID.
	 */
	long getOldMasterRouteTransactionID(TransactionDTO transaction) throws ServerArchipelException;
}
