/*
 * Declares Container lookups beyond IPersistenceDelegate. Each method fails with
 * ServerArchipelException.
 */
package obvatia.dal.delivery;

import java.util.ArrayList;
import obvatia.dto.ra.ContainerDTO;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Container;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Data access of Container objects, implemented by PDContainer.
 */
public interface IPDContainer extends IPersistenceDelegate<Container> {

	/**
	 * Typed as PersistentObject rather than Container, so callers must cast.
	 */
	public PersistentObject getContainer(String idCode) throws ServerArchipelException;

	boolean checkOwnedCustomerForPackingAssistant(long packingNoteID, long customerOwnedID) throws ServerArchipelException;
	ArrayList<ContainerDTO> getContainersForRAExport(long routeControlID) throws ServerArchipelException;

	long getContainerID(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes no arguments. Members without public are still public in an interface.
	 */
	boolean hasMoreBU() throws ServerArchipelException;
}
