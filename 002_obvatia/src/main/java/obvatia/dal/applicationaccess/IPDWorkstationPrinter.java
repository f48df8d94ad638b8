/*
 * Adds removal of a single workstation-to-printer link to the child persistence delegate for
 * WorkstationPrinter.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WorkstationPrinter;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of WorkstationPrinter objects.
 */
public interface IPDWorkstationPrinter extends IPDPOChild<WorkstationPrinter> {

	/**
	 * Removes by the pair of workstation_id and labelprinter_id rather than by a link object.
	 */
	public void removeWorkstationPrinter(long workstation_id, long labelprinter_id) throws ServerArchipelException;
}
