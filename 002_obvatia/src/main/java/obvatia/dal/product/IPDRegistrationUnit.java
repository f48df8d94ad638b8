package obvatia.dal.product;

import obvatia.bl.product.RegistrationUnit;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of RegistrationUnit objects.
 */
public interface IPDRegistrationUnit extends IPersistenceDelegate<RegistrationUnit> {
}
