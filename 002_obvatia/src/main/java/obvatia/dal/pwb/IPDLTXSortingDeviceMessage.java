package obvatia.dal.pwb;

import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of LTXSortingDeviceMessage objects.
 */
public interface IPDLTXSortingDeviceMessage {

	public ArrayList getCommandForMovingDevice(long workstationID) throws ServerArchipelException;

	public ArrayList getCommandsForDevice(long workstationID, int messagetype, ArrayList actionList) throws ServerArchipelException;
}
