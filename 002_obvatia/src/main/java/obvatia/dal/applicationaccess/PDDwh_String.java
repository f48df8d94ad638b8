package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of Dwh_String.
 */
@Repository
public class PDDwh_String extends PersistenceDelegate<PersistentObject> implements IPDDwh_String {


	@Override
	public void storeAllStringDesc(ArrayList changedDataTranslations) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDDwh_String reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDDwh_String reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDDwh_String reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDwh_String reads and writes with its own queries");
	}
}
