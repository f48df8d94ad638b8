package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import org.springframework.stereotype.Service;

/**
 * The configuration data that the services share, such as the ID code ranges of the unique
 * items.
 */
@Service
public class ConfigurationService extends GenericService {

	private IPDUniqueIdConfiguration pdUniqueIdConfiguration;

	/** @return the ID code ranges that meet the criteria (all of them for null) */
	public ArrayList<UniqueIdConfiguration> getAllUniqueIdConfigurations(SelectionCriteria sc) throws ServerArchipelException {
		return pdUniqueIdConfiguration.getCollection(sc);
	}
}
