/*
 * Declares loads, commands, storage and removal of sorting-device messages. It extends
 * IPersistenceDelegate typed on PersistentObject rather than LTXSortingDeviceMessage, so the
 * inherited operations accept any PersistentObject.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.LTXSortingDeviceMessage;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of LTXSortingDeviceMessage objects.
 */
public interface IPDLTXSortingDeviceMessage extends IPersistenceDelegate<PersistentObject> {

	/**
	 * Takes a workstation ID and returns a raw ArrayList.
	 */
	public ArrayList getCommandForMovingDevice(long workstationID) throws ServerArchipelException;

	/**
	 * Adds an int message type and a raw ArrayList of actions to the workstation ID.
	 */
	public ArrayList getCommandsForDevice(long workstationID, int messagetype, ArrayList actionList) throws ServerArchipelException;

	/**
	 * This is the only method here whose result is typed to LTXSortingDeviceMessage.
	 */
	public ArrayList<LTXSortingDeviceMessage> loadAll(long sortingDeviceID) throws ServerArchipelException;

	/**
	 * Takes the messages as a raw ArrayList, so their type is unchecked.
	 */
	public void storeMessages(long sortingDeviceID, ArrayList messages) throws ServerArchipelException;

	public void removeMessages(long sortingDeviceID) throws ServerArchipelException;
}
