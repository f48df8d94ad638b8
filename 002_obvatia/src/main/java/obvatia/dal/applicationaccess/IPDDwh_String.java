/*
 * Declares one bulk store on top of the generic contract, which is typed to PersistentObject. The
 * changed translations arrive in an untyped ArrayList.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of Dwh_String objects.
 */
public interface IPDDwh_String extends IPersistenceDelegate<PersistentObject> {

	public void storeAllStringDesc(ArrayList changedDataTranslations) throws ServerArchipelException;
}
