/*
 * Adds to the generic OrLabelsPerWorkstation delegate deletes and quantity updates keyed by
 * workstation, product, size definition and finishing method IDs, plus a remove and an update
 * taking objects.
 */
package obvatia.dal.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.ors.OrLabelsPerWorkstation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of OrLabelsPerWorkstation objects.
 */
public interface IPDOrLabelsPerWorkstation extends IPersistenceDelegate<OrLabelsPerWorkstation> {

	public void deleteForPrintLabels(long workstation, long productID, long sizeDefinition, long fmID) throws ServerArchipelException;

	/**
	 * Takes the base PersistentObject type rather than OrLabelsPerWorkstation.
	 */
	public void removeObject(PersistentObject obj) throws ServerArchipelException;

	public void updateForPrintLabels(int quantity, long workstation, long productID, long sizeDefinition, long fmID) throws ServerArchipelException;

	/**
	 * Receives both the new row and the previous one, so the update has the old values to hand.
	 */
	public void updateORLabelForWorkstation(OrLabelsPerWorkstation orLabelsPerWorkstation, OrLabelsPerWorkstation prevOrLabel) throws ServerArchipelException;
}
