/*
 * Declares persistence for GDTransaction rows: resetting transactions and marking them exported,
 * and collecting those to export per customer and optional interface type. It also covers bulk
 * deletion per customer, creation from a product's sizes or from a packing note and garment
 * dispenser, and field updates for export.
 */
package obvatia.dal.garment;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.product.Product;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of GDTransaction objects, implemented by PDGDTransaction.
 */
public interface IPDGDTransaction extends IPersistenceDelegate<GDTransaction> {

	/**
	 * Transaction IDs travel in raw ArrayList parameters here and in setNAGDTransactionsExported,
	 * and both export collection queries return a raw ArrayList.
	 */
	public void resetGDTransactions(ArrayList gdTransactionIDs) throws ServerArchipelException;

	public void setNAGDTransactionsExported(long customerID, ArrayList gdTransactionIDs, int gdInterface)
			throws ServerArchipelException;

	public ArrayList getCollectionToExport(long customerID) throws ServerArchipelException;

	/**
	 * Overloads the query above by adding an int interface type.
	 */
	public ArrayList getCollectionToExport(long customerID, int interfaceType) throws ServerArchipelException;

	public boolean isFoundTransaction(String prodCode) throws ServerArchipelException;

	public void updateExportCreatedToSent(long customerID, ArrayList plantCodesWithKUAModule)
			throws ServerArchipelException;

	public void deleteAllGDTransactions(long customerID) throws ServerArchipelException;

	public void createGDTransactionsForProductSizes(Product product) throws ServerArchipelException;

	public boolean existOutstandingTransactions(long customerID, long buID) throws ServerArchipelException;

	public GDTransaction loadCodesForGDTransaction(long customerID, long productID, long sizeID, long qualityGradeID)
			throws ServerArchipelException;

	/**
	 * Writes a priority, a message ID, a field index and a remark for one transaction ID given as
	 * a long.
	 */
	public void updateGDTransactionForABSExport(long transactionID, int gdtpriority, long gdtmessageID, long fieldIndex, String gdtremark)
			throws ServerArchipelException;

	public void createGDTransactionSendToGD(PackingNote pn, GarmentDispenser gd, int gdInterface, boolean generalPool)
			throws ServerArchipelException;

	public void updateGDTTransactionNotInImportTransactionsFile(long customerNumber) throws ServerArchipelException;
}
