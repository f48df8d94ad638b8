package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of LTXSortingDeviceMessage objects.
 */
public interface IPDLTXSortingDeviceMessage extends IPersistenceDelegate<PersistentObject> {

	public ArrayList getCommandForMovingDevice(long workstationID) throws ServerArchipelException;

	public ArrayList getCommandsForDevice(long workstationID, int messagetype, ArrayList actionList) throws ServerArchipelException;
}
