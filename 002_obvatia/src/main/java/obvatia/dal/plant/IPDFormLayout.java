package obvatia.dal.plant;

import obvatia.bl.plant.FormLayout;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of FormLayout objects.
 */
public interface IPDFormLayout extends IPersistenceDelegate<FormLayout> {
}
