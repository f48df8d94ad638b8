package obvatia.dal.customer;

import obvatia.bl.customer.Municipality;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of Municipality objects, implemented by PDMunicipality.
 */
public interface IPDMunicipality extends IPersistenceDelegate<Municipality> {
}
