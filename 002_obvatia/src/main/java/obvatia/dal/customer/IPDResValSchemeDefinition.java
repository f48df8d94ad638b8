package obvatia.dal.customer;

import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.dal.IPDPOChild;

/**
 * Data access of ResValSchemeDefinition objects, implemented by PDResValSchemeDefinition.
 */
public interface IPDResValSchemeDefinition extends IPDPOChild<ResValSchemeDefinition> {
}
