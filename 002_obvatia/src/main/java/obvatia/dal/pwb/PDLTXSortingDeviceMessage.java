package obvatia.dal.pwb;

import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of LTXSortingDeviceMessage.
 */
@Repository
public class PDLTXSortingDeviceMessage implements IPDLTXSortingDeviceMessage {

	@Override
	public ArrayList getCommandForMovingDevice(long workstationID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getCommandsForDevice(long workstationID, int messagetype, ArrayList actionList) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
