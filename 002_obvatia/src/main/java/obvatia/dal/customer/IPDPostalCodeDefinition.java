package obvatia.dal.customer;

import obvatia.bl.customer.PostalCodeDefinition;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of PostalCodeDefinition objects, implemented by PDPostalCodeDefinition.
 */
public interface IPDPostalCodeDefinition extends IPersistenceDelegate<PostalCodeDefinition> {
}
