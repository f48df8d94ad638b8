package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.billing.CostCenterHistInvData;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CostCenterHistInvData.
 */
@Repository
public class PDCostCenterHistInvData extends PersistenceDelegate<PersistentObject> implements IPDCostCenterHistInvData {


	@Override
	public void create(CostCenterHistInvData costCenterHistInvData) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCostCenterHistInvData reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCostCenterHistInvData reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDCostCenterHistInvData reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCostCenterHistInvData reads and writes with its own queries");
	}
}
