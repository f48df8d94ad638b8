/*
 * Reads and deletes the links between OR pack contents and ragged items in UNIQUEORPACKRAGCONTENTS
 * with fixed SQL of its own, through SqlHelper. The four generic delegate hooks all throw
 * UnsupportedOperationException, so these links can be handled only through the two query methods.
 */
package obvatia.dal.ors;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.bl.ors.UniqueORPackContents;
import obvatia.bl.ors.UniqueORPackRagContents;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of UniqueORPackRagContents.
 */
@Repository
public class PDUniqueORPackRagContents extends PersistenceDelegate<PersistentObject> implements IPDUniqueORPackRagContents {

	@Override
	public void deleteORPackRagContentsForRaggedItem(long uniqueORPackContentsID, long raggedItemID) throws ServerArchipelException {
		// Both IDs must match, so links of the same contents to other ragged items, and of this
		// item to other contents, stay.
		SqlHelper.execute("delete from UNIQUEORPACKRAGCONTENTS where UNIQUEORPACKCONTENTS_ID = ? and RAGGEDITEM_ID = ?", uniqueORPackContentsID,
				raggedItemID);
	}

	@Override
	public ArrayList<UniqueORPackRagContents> getAllUniqueORPackRagContentsForRaggedItem(long raggedItemID) throws ServerArchipelException {
		// the pack contents that the ragged item fills
		ArrayList<UniqueORPackRagContents> result = new ArrayList<UniqueORPackRagContents>();
		// Rows come back in ascending contents ID order; no rows gives an empty list.
		for (Long contentsID : SqlHelper.longs("select UNIQUEORPACKCONTENTS_ID from UNIQUEORPACKRAGCONTENTS where RAGGEDITEM_ID = ? "
				+ "order by UNIQUEORPACKCONTENTS_ID", raggedItemID)) {
			UniqueORPackRagContents contents = new UniqueORPackRagContents();
			// This method sets nothing else on the object, not even the ragged item; only a
			// contents reference holding the ID is filled in.
			contents.setUniqueORPackContents(new UniqueORPackContents(contentsID));
			result.add(contents);
		}
		return result;
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// Throws at run time, as the other three hooks below do, so the generic create, store,
		// load or collection path fails on this delegate.
		throw new UnsupportedOperationException("PDUniqueORPackRagContents reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUniqueORPackRagContents reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDUniqueORPackRagContents reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueORPackRagContents reads and writes with its own queries");
	}
}
