package obvatia.dal.customer;

import obvatia.bl.customer.PostalCode;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of PostalCode objects, implemented by PDPostalCode.
 */
public interface IPDPostalCode extends IPersistenceDelegate<PostalCode> {

	public ArrayList getPostalCode(String zipCode, long countryID) throws ServerArchipelException;
}
