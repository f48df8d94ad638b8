package obvatia.bl.applicationaccess;

import obvatia.bl.GenericManager;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Manager of the configuration lookups that the scanning client needs (the ID code ranges of a
 * business unit).
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ConfigurationMgrHelper extends GenericManager implements IConfigurationMgrHelper {

	private ConfigurationService configurationService;

	/**
	 * @return the ID code ranges of the package type (1 items, 3 containers, ...) for the business
	 *         unit, or for all business units when businessUnitID is not positive
	 */
	@Override
	public ArrayList<UniqueIdConfiguration> getAllUniqueIdConfigurations(long businessUnitID, int packageType)
			throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("packageType", SelectionCriteria.EQUAL, Integer.valueOf(packageType), SelectionCriteria.AND);
		if (businessUnitID > 0)
			sc.addCondition("businessUnit", SelectionCriteria.EQUAL, Long.valueOf(businessUnitID), SelectionCriteria.AND);
		return configurationService.getAllUniqueIdConfigurations(sc);
	}
}
