package obvatia.dal.ors;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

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
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<UniqueORPackRagContents> getAllUniqueORPackRagContentsForRaggedItem(long raggedItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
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
