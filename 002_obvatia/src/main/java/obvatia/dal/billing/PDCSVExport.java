/*
 * Hands out numbers for CSV export sessions from the database sequence SEQ_CSVEXPORTSESSION.
 * getCsvExportSessionNo is its only method that reaches the database. The generic create, store,
 * loadInfo and getCollection each throw UnsupportedOperationException.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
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


	/** @return a new number for a session that exports invoice appendixes to CSV */
	@Override
	public long getCsvExportSessionNo() throws ServerArchipelException {
		// NEXTVAL moves the sequence on at every call, so two calls never get the same number, and
		// a number drawn is not given back if the transaction rolls back.
		return SqlHelper.queryLong(-1, "select SEQ_CSVEXPORTSESSION.NEXTVAL from DUAL");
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
