package obvatia.dal.contract;

import obvatia.bl.contract.ContractProductPLPC;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.contract.DTOContractProductPLPC;
import obvatia.dto.contract.DTOProductListPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ContractProductPLPC (CONTRACTPRODUCTPLPC).
 */
@Repository
public class PDContractProductPLPC extends PersistenceDelegate<ContractProductPLPC> implements IPDContractProductPLPC {

	private static final String FIELDS = "PRODUCTLISTPERCUSTOMER_ID";

	public PDContractProductPLPC() {
		CREATE = "insert into CONTRACTPRODUCTPLPC (" + FIELDS + ") values (" + getParams(1) + ")";
		STORE = "update CONTRACTPRODUCTPLPC set  where PRODUCTLISTPERCUSTOMER_ID = ?";
		REMOVE = "delete from CONTRACTPRODUCTPLPC where PRODUCTLISTPERCUSTOMER_ID = ?";
		TABLENAME = "CONTRACTPRODUCTPLPC";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTPRODUCTPLPC where PRODUCTLISTPERCUSTOMER_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, ContractProductPLPC o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "CONTRACTPRODUCTPLPC");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ContractProductPLPC o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ContractProductPLPC o, long sysUserID) throws SQLException {
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractProductPLPC o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, ContractProductPLPC o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		return idx;
	}

	@Override
	public ArrayList<ContractProductPLPC> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractProductPLPC> result = new ArrayList<ContractProductPLPC>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTRACTPRODUCTPLPC"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PRODUCTLISTPERCUSTOMER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractProductPLPC o = new ContractProductPLPC(0);
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ContractProductPLPC> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractProductPLPC> result = new ArrayList<ContractProductPLPC>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractProductPLPC o = new ContractProductPLPC(0);
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public List<DTOContractProductPLPC> getNonContractProducts(long contractID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<DTOProductListPerCustomer> getNotLinkedPLPCToContract(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public long getPLPCIDIfNotLinkedToContract(ProductListPerCustomer plpc) throws ServerArchipelException, java.sql.SQLException {
		throw new UnsupportedOperationException("not written yet");
	}
}
