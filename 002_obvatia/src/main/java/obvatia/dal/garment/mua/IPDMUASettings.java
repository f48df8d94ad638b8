/*
 * Declares data access for uniform-assistant settings, and adds one lookup that returns a
 * customer's effective setting values keyed by setting name.
 */
package obvatia.dal.garment.mua;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

import java.util.HashMap;

/**
 * Data access of MUASettings objects.
 */
public interface IPDMUASettings extends IPersistenceDelegate<PersistentObject> {

	HashMap<String, String> getSettingsForCustomer(long customerID) throws ServerArchipelException;
}
