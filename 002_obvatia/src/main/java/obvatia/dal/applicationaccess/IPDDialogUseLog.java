package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.DialogUseLog;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of DialogUseLog objects.
 */
public interface IPDDialogUseLog extends IPersistenceDelegate<DialogUseLog> {
}
