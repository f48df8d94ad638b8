package obvatia.dal.garment;

import obvatia.bl.garment.StockValueFifo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of StockValueFifo objects, implemented by PDStockValueFifo.
 */
public interface IPDStockValueFifo extends IPersistenceDelegate<StockValueFifo> {

	public ArrayList getAllStockValueFifoGeneral(long stockroomID, long customerID, long purchaseNr, SelectionCriteria sc)
			throws ServerArchipelException;

	public ArrayList getAllStockValueFifoDetails(long stockRoomID, long productID, long sizeID, long customerID, boolean showEntireHistory, SelectionCriteria sc)
			throws ServerArchipelException;

	public ArrayList getActualStockValue(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID)
			throws ServerArchipelException;

	public void updateActualStockValue(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID)
			throws ServerArchipelException;

	public ArrayList getStockReservationsPerGradeQty(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID)
			throws ServerArchipelException;

	public double getAveragePricePerSRPG(long srpgId) throws ServerArchipelException;

	/**
	 * The entries with stock left of the product in the stock rooms serving the business unit, of the stock type (1 the
	 * general stock, 2 the customer's, else all) and in the size and grade code ranges (all when the lower bound is null):
	 * each with its ID, reservation per grade, quantity left and piece value.
	 */
	public ArrayList<StockValueFifo> getOpenStockValues(long businessUnitID, long productID, int stockType, long customerID, String minSize,
			String maxSize, String minGrade, String maxGrade) throws ServerArchipelException;
}
