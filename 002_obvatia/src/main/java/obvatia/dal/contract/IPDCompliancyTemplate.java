package obvatia.dal.contract;

import obvatia.bl.contract.CompliancyTemplate;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of CompliancyTemplate objects, implemented by PDCompliancyTemplate.
 */
public interface IPDCompliancyTemplate extends IPersistenceDelegate<CompliancyTemplate> {
}
