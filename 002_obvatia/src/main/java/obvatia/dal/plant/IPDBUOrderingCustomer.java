package obvatia.dal.plant;

import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.plant.DTOBusinessUnitOrderingCustomer;

/**
 * Data access of the ordering customers of a business unit, implemented by PDBUOrderingCustomer.
 */
public interface IPDBUOrderingCustomer extends IPersistenceDelegate<DTOBusinessUnitOrderingCustomer> {
}
