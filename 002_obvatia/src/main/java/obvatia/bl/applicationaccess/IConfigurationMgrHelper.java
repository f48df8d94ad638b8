package obvatia.bl.applicationaccess;

import obvatia.bl.IGenericManager;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * The configuration lookups that the scanning client needs (unique ID configurations); the client gets it
 * from ProxyAppServer.getInstance().getConfigurationMgrHelper().
 */
public interface IConfigurationMgrHelper extends IGenericManager {

	ArrayList<UniqueIdConfiguration> getAllUniqueIdConfigurations(long businessUnitID, int number)
			throws ServerArchipelException;
}
