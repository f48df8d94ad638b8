/*
 * Declares data access for ReceiveInStockHistory records, each tied to stock room locations,
 * purchase order lines and StockReservationPerGrade entries. Read methods return dates, flags,
 * quantities and DTO lists for check-in monitoring. Write methods change a row's quantity columns
 * or its checked-out-completely value. All methods may throw ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.garment.DTOCheckinMonitorCorrections;
import obvatia.dto.garment.DTOCheckinMonitorLinkedWOLines;
import obvatia.dto.garment.DTOCheckinMonitorReplenishment;
import obvatia.dto.garment.DTOPurchaseOrderInformation;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ReceiveInStockHistory objects, implemented by PDReceiveInStockHistory.
 */
public interface IPDReceiveInStockHistory extends IPersistenceDelegate<ReceiveInStockHistory> {

	/**
	 * The return type is written as java.sql.Date in full because the file imports no Date class.
	 */
	public java.sql.Date getMaxReceiveDate(StockReservationPerGrade srpg) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, so elements reach the caller as Object and must be cast.
	 */
	public ArrayList getRSHForPosExport(Plant plant) throws ServerArchipelException;

	public boolean isLotReceived(long businessUnitID, long productID, long sizeDefinitionID, String lotNumber)
			throws ServerArchipelException;

	/**
	 * The column to change is passed as a String together with the row ID and quantity, so this
	 * one method can serve more than one quantity column.
	 */
	public void updateQuantity(long receiveinstockhistoryID, String column, int qty) throws ServerArchipelException;

	public boolean checkRowLocation(long stockRoomLocationID, long receiveInStockHistoryID) throws ServerArchipelException;

	public int getAvailableQtyForReceiveHistory(long receiveInStockHistoryID) throws ServerArchipelException;

	/**
	 * Three methods here support the Kardex shuttle export. This one and the update below take a
	 * purchase order number, while the exists check takes a purchase order ID.
	 */
	public ArrayList getCollectionForExportKardexShuttle(long purchaseOrderNo) throws ServerArchipelException;

	public boolean existTransForExportKardexShuttle(long purchaseOrderID) throws ServerArchipelException;

	public void updateForExportKardexShuttle(long purchaseOrderNo) throws ServerArchipelException;

	public ArrayList<DTOPurchaseOrderInformation> getPurchaseOrderInformations(long stockroomLocationID, long productID, long sizeDefinitionID, long qualityGradeID)
			throws ServerArchipelException;

	/**
	 * Two booleans and an int merchandise type shape the result, so callers must pass all six
	 * arguments in the declared order.
	 */
	public ArrayList<DTOCheckinMonitorCorrections> getCheckinHistoryLines(long stockroomLocationID, long purchaseOrderLineID, long stockReservationPerGradeID, boolean checkLineNotComplete, boolean loadPreparedQuantity, int typeOfMerchandise)
			throws ServerArchipelException;

	public ArrayList<DTOCheckinMonitorLinkedWOLines> getCheckinWOLines(long stockroomLocationID, long purchaseOrderLineID, long stockReservationPerGradeID, int typeOfMerchandise)
			throws ServerArchipelException;

	public ArrayList<DTOCheckinMonitorReplenishment> getCheckinPutAwayLines(long stockroomLocationID, long stockReservationPerGradeID)
			throws ServerArchipelException;

	/**
	 * The checked-out-completely value is passed as an int, not a boolean.
	 */
	public void updateCheckedOutCompletely(long receiveInStockHistoryID, int checkedOutCompletely)
			throws ServerArchipelException;

	/**
	 * Updates by location and reservation pair, not by a single history row ID as the method above
	 * does.
	 */
	public void updateCheckedOutCompletelyForMoveStock(long stockRoomLocationID, long stockReservationPerGradeID, int newCheckedOutCompletely)
			throws ServerArchipelException;

	public ReceiveInStockHistory getReceiveInStockHistoryForIssueSDO(long purchaseOrderLineID, long srgID, long checkInLocationID)
			throws ServerArchipelException;
}
