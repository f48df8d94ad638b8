/*
 * Declares the StockTransaction data access through IPersistenceDelegate<StockTransaction>. It
 * covers reception history, inquiry queries, updates of a transaction's type and reservation, and
 * exports of transactions to a BufferedWriter.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.garment.DTOStockTransaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.BufferedWriter;
import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of StockTransaction objects, implemented by PDStockTransaction.
 */
public interface IPDStockTransaction extends IPersistenceDelegate<StockTransaction> {

	/**
	 * Takes the Plant object rather than its ID and returns a raw list.
	 */
	public ArrayList getBusinessUnitsForExport(Plant p) throws ServerArchipelException;

	public ArrayList<DTOStockTransaction> getReceptionHistory(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Dates are java.sql.Date, so callers holding java.util.Date values convert them first. The
	 * first nine parameters match those of exportOtherTransaction, and both end with buID and
	 * return a long.
	 */
	public long exportPOTransaction(Plant p, Date startDate, Date endDate, ABSResourceBundle res, BufferedWriter buf, ScheduledProcessLogFile logFailed, String pathFile, boolean manual, ProxyCallbackProgressListener proxyPL, long expExactPriceDif, long expExactPO, long buID)
			throws ServerArchipelException;

	public long exportOtherTransaction(Plant p, Date startDate, Date endDate, ABSResourceBundle res, BufferedWriter buf, ScheduledProcessLogFile logFailed, String pathFile, boolean manual, ProxyCallbackProgressListener proxyPL, long expExactStockCorrection, long expExactReceive, long expExactSales, long expExactIssue, long expExactReturnToStock, long expExactMoveStock, long expExactRagFromStock, long buID)
			throws ServerArchipelException;

	/**
	 * Takes a single processDate instead of a start and end date, and puts the Plant later in the
	 * list than the other exports do.
	 */
	public long exportPriceChangeTransaction(Date processDate, ABSResourceBundle res, BufferedWriter buf, ScheduledProcessLogFile logFailed, String pathFile, Plant plant, String exportPriceChangeTransaction, long buID)
			throws ServerArchipelException;

	public void processDelayedStockTransactionsForConfirmMountingOrder(long workOrderID, long customerID, int origin)
			throws ServerArchipelException;

	/**
	 * Written with the fully qualified java.sql.Date, the same type as the imported Date.
	 */
	public StockTransaction getUniqueStockTransaction(long stockReservationPerGradeID, java.sql.Date transactionDate, long reasonCodeID, long transactionTypeID, boolean uniqueStock, boolean loadInfo)
			throws ServerArchipelException;

	public ArrayList getCollectionForInquiryStock(SelectionCriteria sc) throws ServerArchipelException;

	public StockTransaction getStockTransactionForInquiryStock(long stocktransactionID) throws ServerArchipelException;

	public void updateStockTransaction(long stockTransactionID, long transTypeID, long stockReservationPerGradeID)
			throws ServerArchipelException;

	/**
	 * Overload of the method above that also sets a documentNumber and int documentType.
	 */
	public void updateStockTransaction(long stockTransactionID, long transTypeID, long stockReservationPerGradeID, long documentNumber, int documentType)
			throws ServerArchipelException;
}
