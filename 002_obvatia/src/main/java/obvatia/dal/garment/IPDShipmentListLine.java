/*
 * Declares data access for ShipmentListLine records. It extends IPDPOChild rather than
 * IPersistenceDelegate directly. Methods select line IDs by department and distribution point,
 * load lines with extra work order information, flag lines for generated delivery notes and check
 * a shipped quantity.
 */
package obvatia.dal.garment;

import obvatia.dto.DTONumber2;
import obvatia.bl.garment.ShipmentListLine;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of ShipmentListLine objects.
 */
public interface IPDShipmentListLine extends IPDPOChild<ShipmentListLine> {

	ArrayList<Long> getShipmentListLineForDepartment(List<Long> shipmentListLineIDs, long departmentID, long distributionPointID)
			throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList of shipment list IDs and returns line IDs as Long values.
	 */
	ArrayList<Long> getShipmentListLineListFromShipmentListWorkOrderLine(ArrayList shipmentListIDs)
			throws ServerArchipelException;

	ArrayList loadAllWithWOExtraInfo(long shipmentListID) throws ServerArchipelException;

	void updateShipmentListLineDNGenerated(ArrayList shipmentListIDs) throws ServerArchipelException;

	/**
	 * Returns its result as a DTONumber2 rather than a boolean or a single number.
	 */
	DTONumber2 checkShippedQty(long shipmentListLineID, int quantity) throws ServerArchipelException;

	/**
	 * Narrows the extra-information load to one transport unit number within the list.
	 */
	ArrayList getShipmentListLinesWithWOExtraInfo(long shipmentListID, int transportUnitNumber) throws ServerArchipelException;
}
