/*
 * Declares the data access for work order line emblems: on top of the child persistence inherited
 * from IPDPOChild, it checks for direct embroidery emblems, reads ordered and back-order
 * quantities, loads every emblem of a work order, and returns origin and stock room as a
 * WorkOrder.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of WorkOrderLineEmblem objects.
 */
public interface IPDWorkOrderLineEmblem extends IPDPOChild<WorkOrderLineEmblem> {

	boolean existsEmblemsDirectEmbroidery(long wolID) throws ServerArchipelException;

	int getOrderedQuantity(long workOrderLineID) throws ServerArchipelException;

	WorkOrder getWorkOrderOriginAndStockRoom(long woleID) throws ServerArchipelException;

	ArrayList<WorkOrderLineEmblem> loadAllWO(long woID) throws ServerArchipelException;

	long getBackOrderQtyForWOLE(long workOrderLineEmblemID) throws ServerArchipelException;
}
