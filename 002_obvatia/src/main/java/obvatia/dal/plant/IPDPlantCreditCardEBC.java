package obvatia.dal.plant;

import obvatia.bl.plant.PlantCreditCardEBC;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of PlantCreditCardEBC objects, implemented by PDPlantCreditCardEBC.
 */
public interface IPDPlantCreditCardEBC extends IPersistenceDelegate<PlantCreditCardEBC> {
}
