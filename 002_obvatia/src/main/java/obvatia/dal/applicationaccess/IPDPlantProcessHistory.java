package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PlantProcessHistory;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of PlantProcessHistory objects (table PLANTPROCESSHISTORY), implemented by
 * PDPlantProcessHistory.
 */
public interface IPDPlantProcessHistory extends IPersistenceDelegate<PlantProcessHistory> {
}
