package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CSVExport.
 */
@Repository
public class PDCSVExport extends PersistenceDelegate<PersistentObject> implements IPDCSVExport {


	@Override
	public long getCsvExportSessionNo() throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCSVExport reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCSVExport reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDCSVExport reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCSVExport reads and writes with its own queries");
	}
}
