/*
 * Adds to the inherited persistence operations one lookup that returns the default phone and fax
 * definitions of a country as a typed list.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.PhoneFaxDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * Data access of PhoneFaxDefinition objects, implemented by PDPhoneFaxDefinition.
 */
public interface IPDPhoneFaxDefinition extends IPersistenceDelegate<PhoneFaxDefinition> {

	public List<PhoneFaxDefinition> getDefaultPhoneFaxDefinition(long countryID) throws ServerArchipelException;
}
