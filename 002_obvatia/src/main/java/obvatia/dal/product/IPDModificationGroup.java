/*
 * Declares ModificationGroup persistence on top of IPersistenceDelegate. It adds bulk removal and
 * bulk addition of one group's ModificationsPerGroup entries, with the group addressed by ID, and
 * a ModificationGroupDTO listing of all groups.
 */
package obvatia.dal.product;

import obvatia.bl.product.ModificationGroup;
import obvatia.bl.product.ModificationsPerGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.ModificationGroupDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of ModificationGroup objects, implemented by PDModificationGroup.
 */
public interface IPDModificationGroup extends IPersistenceDelegate<ModificationGroup> {

	public void removeAllModifications(long modificationGroupID, ArrayList<ModificationsPerGroup> modifications)
			throws ServerArchipelException;

	public void addAllModifications(long modificationGroupID, ArrayList<ModificationsPerGroup> modifications)
			throws ServerArchipelException;

	public List<ModificationGroupDTO> getAllModificationGroupsForRA() throws ServerArchipelException;
}
