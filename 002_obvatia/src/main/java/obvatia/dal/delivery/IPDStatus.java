package obvatia.dal.delivery;

import obvatia.bl.plant.Plant;

import obvatia.bl.delivery.Status;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.Hashtable;
import java.util.ArrayList;

/**
 * Data access of Status objects, implemented by PDStatus.
 */
public interface IPDStatus extends IPersistenceDelegate<Status> {

	public void loadByUniqueIndex(Status status) throws ServerArchipelException;

	public Hashtable<String,Hashtable<String,Long>> getInnitialCollection() throws ServerArchipelException;

	/** The statuses with their descriptions in the plant's language, for the route assistant's handheld. */
	public ArrayList<Status> retrieveStatusListForRA(Plant plant) throws ServerArchipelException;
}
