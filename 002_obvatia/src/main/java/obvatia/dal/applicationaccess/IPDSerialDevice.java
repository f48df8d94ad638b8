package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SerialDevice;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of SerialDevice objects, implemented by PDSerialDevice.
 */
public interface IPDSerialDevice extends IPersistenceDelegate<SerialDevice> {
}
