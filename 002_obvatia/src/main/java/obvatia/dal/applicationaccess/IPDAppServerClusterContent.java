/*
 * Declares data access for AppServerClusterContent as a child delegate, extending IPDPOChild
 * rather than IPersistenceDelegate. It adds two lookups that relate application servers to
 * clusters.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of AppServerClusterContent objects, implemented by PDAppServerClusterContent.
 */
public interface IPDAppServerClusterContent extends IPDPOChild<AppServerClusterContent> {

	/**
	 * This method takes the whole ApplicationServer object and returns a primitive long cluster
	 * ID. The next method takes the server ID directly and returns typed content objects.
	 */
	public long getClusterIDForAppServer(ApplicationServer appServer) throws ServerArchipelException;

	public ArrayList<AppServerClusterContent> getAllAppServerClusterContentByAppServerID(long appServerID)
			throws ServerArchipelException;
}
