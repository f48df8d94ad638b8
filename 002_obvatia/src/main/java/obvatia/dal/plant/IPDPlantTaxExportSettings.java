/*
 * Declares the data access of PlantTaxExportSettings, adding an update that writes an int request
 * sequence number for one settings ID.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of PlantTaxExportSettings objects.
 */
public interface IPDPlantTaxExportSettings extends IPersistenceDelegate<PlantTaxExportSettings> {

	void updateReqSeqNo(int requestSequenceNR, long plantTaxExportSettingsID) throws ServerArchipelException;
}
