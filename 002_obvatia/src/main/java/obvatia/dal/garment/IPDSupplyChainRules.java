package obvatia.dal.garment;

import obvatia.bl.garment.DTOSupplyChainRules;
import obvatia.bl.garment.SupplyChainRules;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of SupplyChainRules objects.
 */
public interface IPDSupplyChainRules extends IPDPOChild<SupplyChainRules> {

	DTOSupplyChainRules getSupplyChainRule(long sdiID, int value, int value2) throws ServerArchipelException;
}
