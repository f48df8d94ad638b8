/*
 * Declares child data access for compliancy group attributes, with one extra lookup.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.CompliancyGroupAttributes;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of CompliancyGroupAttributes objects, implemented by PDCompliancyGroupAttributes.
 */
public interface IPDCompliancyGroupAttributes extends IPDPOChild<CompliancyGroupAttributes> {

	/**
	 * Takes the parent's ID and an int group number.
	 */
	public ArrayList<CompliancyGroupAttributes> loadAllForAttributeGroup(long parentID, int groupNumber)
			throws ServerArchipelException;
}
