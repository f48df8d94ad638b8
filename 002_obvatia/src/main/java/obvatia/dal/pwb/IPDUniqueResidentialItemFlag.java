/*
 * Declares loading of an item's flags, one by item and flag ID or all of them, optionally only
 * active ones or with texts in a web user's language, and removing an item's flags given a date
 * and flag type. It extends IPDPOChild, so flags are handled as children of an item.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.UniqueResidentialItemFlag;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of UniqueResidentialItemFlag objects.
 */
public interface IPDUniqueResidentialItemFlag extends IPDPOChild<UniqueResidentialItemFlag> {

	public UniqueResidentialItemFlag getUniqueItemFlag(long uniqueResidentialItemID, long flagID) throws ServerArchipelException;

	public ArrayList loadAll(long uniqueResidentialItemID, boolean justActive) throws ServerArchipelException;

	public ArrayList<UniqueResidentialItemFlag> loadResidentialFlagsForWeb(long parentID, long webUserLangID) throws ServerArchipelException;

	public void removeFlags(long uriID, Date date, int flagType) throws ServerArchipelException;
}
