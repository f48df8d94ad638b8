/*
 * Extends IPersistenceDelegate for ClientDeliveryNoteLineScan with three scan lookups and one
 * lookup that returns a Batch. Each method declares ServerArchipelException.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.ClientDeliveryNoteLineScan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ClientDeliveryNoteLineScan objects.
 */
public interface IPDClientDeliveryNoteLineScan extends IPersistenceDelegate<ClientDeliveryNoteLineScan> {

	/**
	 * Returns a raw ArrayList; the boolean goes in beside the line ID.
	 */
	public ArrayList getClientDeliveryNoteLineDelItems(long clientDeliveryNoteLineID, boolean delayed) throws ServerArchipelException;

	public ClientDeliveryNoteLineScan getClientDeliveryNoteLineScan(long uriID) throws ServerArchipelException;

	/**
	 * Takes the same single long as getClientDeliveryNoteLineScan and returns the same type, so
	 * callers choose between them by name alone.
	 */
	public ClientDeliveryNoteLineScan getClientDeliveryNoteLineScanForSortDeviceScan(long uriID) throws ServerArchipelException;

	public Batch getInscanBatch(long id) throws ServerArchipelException;
}
