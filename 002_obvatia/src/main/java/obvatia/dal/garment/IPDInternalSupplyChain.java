/*
 * Declares child persistence for InternalSupplyChain rows, returning a list of Long IDs for a
 * stock room, a supply chain rule level and a grade category.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.InternalSupplyChain;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of InternalSupplyChain objects.
 */
public interface IPDInternalSupplyChain extends IPDPOChild<InternalSupplyChain> {

	ArrayList<Long> getInternalSupplyChain(long stockRoomID, int supplyChainRuleLevel, int gradeCategory)
			throws ServerArchipelException;
}
