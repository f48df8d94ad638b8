package obvatia.dal.scan;

import obvatia.bl.scan.InternalValueHistory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Delegate of InternalValueHistory.
 */
@Repository
public class PDInternalValueHistory implements IPDInternalValueHistory {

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
}
