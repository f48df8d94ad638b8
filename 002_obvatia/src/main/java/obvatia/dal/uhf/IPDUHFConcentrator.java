/*
 * Adds to the inherited persistence calls of UHF concentrators lookups that link concentrators
 * with plants, workstation readers and reader configurations, each keyed by an ID or a code, plus
 * a count of concentrators for a plant code.
 */
package obvatia.dal.uhf;

import obvatia.bl.plant.Plant;
import obvatia.bl.uhf.UHFConcentrator;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * Data access of UHFConcentrator objects, implemented by PDUHFConcentrator.
 */
public interface IPDUHFConcentrator extends IPersistenceDelegate<UHFConcentrator> {

	public List<WorkstationUHFReader> getWorkstationsInUseByUHFConcentrator(long parentId) throws ServerArchipelException;

	public Plant getPlantFromUhfConcentratorCode(String concentratorCode) throws ServerArchipelException;

	public int getNumberOfConcentratorOnPlant(String plantCode) throws ServerArchipelException;

	public UHFConcentrator findConcentratorForUhfReaderConfiguration(long uhfReaderConfigurationId)
			throws ServerArchipelException;
}
