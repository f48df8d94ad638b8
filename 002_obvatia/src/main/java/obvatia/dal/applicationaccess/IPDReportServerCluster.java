/*
 * Generic delegate for ReportServerCluster with a disconnect check and a count of default
 * clusters.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ReportServerCluster objects.
 */
public interface IPDReportServerCluster extends IPersistenceDelegate<ReportServerCluster> {

	/**
	 * Takes the cluster ID and whether it is the default, and returns a boolean.
	 */
	public boolean canBeDisconected(long repServerClusterID, boolean isDefault) throws ServerArchipelException;

	/**
	 * Takes no arguments and returns a long count.
	 */
	public long countRSCDefault() throws ServerArchipelException;
}
