package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of WCPCSpecialCharge.
 */
@Repository
public class PDWCPCSpecialCharge extends PersistenceDelegate<PersistentObject> implements IPDWCPCSpecialCharge {


	@Override
	public ArrayList loadSpecialChargesPerCsutomerWeghingCategory(long weighingCategoryID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDWCPCSpecialCharge reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDWCPCSpecialCharge reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDWCPCSpecialCharge reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWCPCSpecialCharge reads and writes with its own queries");
	}
}
