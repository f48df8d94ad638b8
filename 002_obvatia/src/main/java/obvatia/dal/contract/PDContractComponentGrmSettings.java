package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.contract.ContractComponentGrmSettings;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ContractComponentGrmSettings.
 */
@Repository
public class PDContractComponentGrmSettings extends PersistenceDelegate<PersistentObject> implements IPDContractComponentGrmSettings {


	/** @return the name label layout of the contract's garment settings, 0 when it has none */
	@Override
	public long existsNameLabelLayout(long contractID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select NAMELABELLAYOUT_ID from CONTRACTCOMPONENTGRMSETTINGS where CONTRACT_ID = ?");
			stmt.setLong(1, contractID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDContractComponentGrmSettings reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDContractComponentGrmSettings reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDContractComponentGrmSettings reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractComponentGrmSettings reads and writes with its own queries");
	}
}
