package obvatia.dal.garment.mua;

import obvatia.exceptions.ServerArchipelException;

import java.util.HashMap;

/**
 * Data access of MUASettings objects.
 */
public interface IPDMUASettings {

	HashMap<String, String> getSettingsForCustomer(long customerID) throws ServerArchipelException;
}
