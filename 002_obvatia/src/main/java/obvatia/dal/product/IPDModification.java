/*
 * Declares how Modification records are read and changed beyond the generic IPersistenceDelegate
 * operations. It covers lookups by repair type, product and group, checks made before a flag or
 * code changes, creating a product-to-group link, and a ModificationDTO listing. Most list lookups
 * return a raw ArrayList, so only the implementation fixes the element type and callers must cast.
 * Every method declares ServerArchipelException.
 */
package obvatia.dal.product;

import obvatia.bl.product.Modification;
import obvatia.bl.product.ModificationGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.ModificationDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of Modification objects, implemented by PDModification.
 */
public interface IPDModification extends IPersistenceDelegate<Modification> {

	public ArrayList getModificationsByRepairType(long repairTypeID) throws ServerArchipelException;

	/**
	 * The sequence is a short, so a caller holding an int must narrow it, and by Java's narrowing
	 * rules any value above 32767 wraps around.
	 */
	public ModificationGroup getGroupByProductAndSeq(long prodID, short seq) throws ServerArchipelException;

	public ArrayList getModificationsOfProduct(long productID) throws ServerArchipelException;

	public ArrayList getModificationsOfProduct(long productID, String modificationGroup) throws ServerArchipelException;

	/**
	 * The widest getModificationsOfProduct overload; the other two take only the product ID, or
	 * the product ID plus a group given as a String.
	 */
	public ArrayList getModificationsOfProduct(long productID, int productModificationSeqNr, boolean onlyWEB, long uniqueItemId)
			throws ServerArchipelException;

	public boolean canChangeStockWithStandardSizeFlag(long modificationID, boolean stockWithStandardSize)
			throws ServerArchipelException;

	public void createProdModification(long productID, long modificationGroup_id, int sequence)
			throws ServerArchipelException;

	public boolean existsModificationCodeInModificationGroup(long modificationGroupId, long modificationId)
			throws ServerArchipelException;

	public ArrayList getModificationFlag(ArrayList modifications) throws ServerArchipelException;

	public ArrayList getModificationRepair(ArrayList modifications, boolean cog) throws ServerArchipelException;

	public boolean isModificationActive(long id) throws ServerArchipelException;

	public List<ModificationDTO> getAllModificatiosForRA() throws ServerArchipelException;
}
