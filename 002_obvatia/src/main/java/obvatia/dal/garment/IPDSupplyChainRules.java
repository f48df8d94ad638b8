/*
 * Declares SupplyChainRules access through IPDPOChild instead of IPersistenceDelegate. It adds a
 * lookup that returns a DTOSupplyChainRules by parent ID, rule level and grade category.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.DTOSupplyChainRules;
import obvatia.bl.garment.SupplyChainRules;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of SupplyChainRules objects.
 */
public interface IPDSupplyChainRules extends IPDPOChild<SupplyChainRules> {

	DTOSupplyChainRules getSupplyChainRule(long parentID, int ruleLevel, int gradeCategory) throws ServerArchipelException;
}
