/*
 * Declares BatchColor data access: the inherited operations plus one method that returns the next
 * BatchColor.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.BatchColor;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of BatchColor objects.
 */
public interface IPDBatchColor extends IPersistenceDelegate<BatchColor> {

	public BatchColor getNextBatchColor() throws ServerArchipelException;
}
