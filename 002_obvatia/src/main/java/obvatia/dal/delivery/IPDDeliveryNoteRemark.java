/*
 * Adds to IPersistenceDelegate for DeliveryNoteRemark one lookup that takes a plant ID and a
 * java.sql.Date, returns a long and fails with ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.DeliveryNoteRemark;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of DeliveryNoteRemark objects, implemented by PDDeliveryNoteRemark.
 */
public interface IPDDeliveryNoteRemark extends IPersistenceDelegate<DeliveryNoteRemark> {

	public long getActiveDeliveryNoteRemarkForPlantAndDeliveryDate(long plantID, Date deliveryDate)
			throws ServerArchipelException;
}
