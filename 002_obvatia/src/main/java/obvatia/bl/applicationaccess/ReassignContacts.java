package obvatia.bl.applicationaccess;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Moves the contacts of one system user to another and reports each contact as a line of the
 * progress. canCommit false is the test run: the same changes are made and reported, then rolled
 * back.
 */
@Service
@Scope("prototype")
public class ReassignContacts {

	private IPDContact pdContact;
	private ProxyCallbackProgressListener progress;

	public void reassignContacts(ProxyCallbackProgressListener progress, long fromSystemUserID, long toSystemUserID,
			long customerID, long contactCategoryID, boolean isStatusNew, boolean isStatusFollowUp,
			boolean isStatusInProgress, boolean isPriorityHigh, boolean isPriorityMedium, boolean isPriorityLow,
			boolean canCommit) throws ServerArchipelException, ProcessCancelledException {
		this.progress = progress;
		try {
			pdContact.updateContactsForReassign(this, fromSystemUserID, toSystemUserID, customerID, contactCategoryID,
					isStatusNew, isStatusFollowUp, isStatusInProgress, isPriorityHigh, isPriorityMedium, isPriorityLow,
					canCommit);
			if (progress != null && progress.isProcessCancelled()) {
				Transaction.rollback();
				throw new ProcessCancelledException();
			}
			if (canCommit) {
				Transaction.commit();
			} else {
				Transaction.rollback();
			}
		} catch (ServerArchipelException e) {
			Transaction.rollback();
			throw e;
		}
	}

	/** Reports one line of the result. */
	public void showMessage(String message) {
		if (progress != null) {
			progress.setMessage(message);
		}
	}
}
