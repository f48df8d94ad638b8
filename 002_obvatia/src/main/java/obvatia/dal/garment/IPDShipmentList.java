/*
 * Declares data access for ShipmentList records. Methods produce a customs file as a Clob, test
 * whether a work order is on a list, count a list's lines and load a list for closing.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.ShipmentList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Clob;

/**
 * Data access of ShipmentList objects, implemented by PDShipmentList.
 */
public interface IPDShipmentList extends IPersistenceDelegate<ShipmentList> {

	/**
	 * Returns a java.sql.Clob, so the content is read through the JDBC Clob interface.
	 */
	public Clob generateCustomsFile(long shipmentListId) throws ServerArchipelException;

	public boolean isWorkOrderOnSL(long shipmentListId, long woId) throws ServerArchipelException;

	public int getNumberOfLinesOnShipmentList(long shipmentListId) throws ServerArchipelException;

	public ShipmentList loadShipmentListForClose(long shipmentListId) throws ServerArchipelException;
}
