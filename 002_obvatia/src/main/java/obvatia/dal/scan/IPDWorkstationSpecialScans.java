/*
 * Declares the WorkstationSpecialScans child delegate on IPDPOChild. It adds SpecialScan lookups:
 * all available transactions, the transactions of one workstation, and a single scan by ID.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.SpecialScan;
import obvatia.bl.scan.WorkstationSpecialScans;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of WorkstationSpecialScans objects, implemented by PDWorkstationSpecialScans.
 */
public interface IPDWorkstationSpecialScans extends IPDPOChild<WorkstationSpecialScans> {

	public ArrayList<SpecialScan> getAllAvailableTransaction() throws ServerArchipelException;

	public ArrayList<SpecialScan> getAllTransactionsForWorkstation(long workstationId) throws ServerArchipelException;

	public SpecialScan getSpecialScan(long id) throws ServerArchipelException;
}
