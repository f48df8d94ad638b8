package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.contract.ContractComponentQtyCtrl;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ContractComponentQtyCtrl.
 */
@Repository
public class PDContractComponentQtyCtrl extends PersistenceDelegate<PersistentObject> implements IPDContractComponentQtyCtrl {


	@Override
	public void create(ContractComponentQtyCtrl contractComponentQtyCtrl) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public boolean getConsumptionPointQtyControl(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ContractComponentQtyCtrl getContractComponentQtyControl(long contractID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public boolean getQtyControl(long customerID, long productID, long sizeDefinitionID, long finishigMethodID, int requiredQtyControlInt) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void store(ContractComponentQtyCtrl contractComponentQtyCtrl) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDContractComponentQtyCtrl reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDContractComponentQtyCtrl reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDContractComponentQtyCtrl reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractComponentQtyCtrl reads and writes with its own queries");
	}
}
