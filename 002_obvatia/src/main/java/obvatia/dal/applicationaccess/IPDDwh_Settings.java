/*
 * Extends the generic persistence contract for Dwh_Settings with two string-keyed queries. One
 * returns a String for a date format; the other returns an untyped ArrayList for an NLS parameter
 * name.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Dwh_Settings;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of Dwh_Settings objects.
 */
public interface IPDDwh_Settings extends IPersistenceDelegate<Dwh_Settings> {

	public String getDateCurrentFormat(String dateFormat) throws ServerArchipelException;

	public ArrayList getNlsValue(String nlsParameter) throws ServerArchipelException;
}
