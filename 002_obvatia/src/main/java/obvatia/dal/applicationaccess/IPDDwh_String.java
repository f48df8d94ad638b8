package obvatia.dal.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of Dwh_String objects.
 */
public interface IPDDwh_String {

	public void storeAllStringDesc(ArrayList changedDataTranslations) throws ServerArchipelException;
}
