package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.util.ArrayList;

import obvatia.bl.scan.InternalValueHistory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Delegate of InternalValueHistory.
 */
@Repository
public class PDInternalValueHistory extends PersistenceDelegate<PersistentObject> implements IPDInternalValueHistory {

	@Override
	public void deleteHistory(int todayYear, int todayWeek, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void deleteHistoryUntil(int untilYear, int untilWeek, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public InternalValueHistory getLastInternalValueHistory(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void create(InternalValueHistory ivh) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDInternalValueHistory reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDInternalValueHistory reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDInternalValueHistory reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInternalValueHistory reads and writes with its own queries");
	}
}
