package obvatia.dal.ors;

import obvatia.bl.ors.UniqueORPackUniqueContents;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of UniqueORPackUniqueContents objects.
 */
public interface IPDUniqueORPackUniqueContents extends IPersistenceDelegate<UniqueORPackUniqueContents> {
}
