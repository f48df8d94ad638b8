/*
 * Maps ContractBrand to CONTRACTBRAND, rows with a code and a description under a contract. It
 * also keeps four link lists per brand through four delegate fields: products, customers, emblem
 * templates and wearer functions. After a create or a store, storeLinks writes each list that is
 * not null through its delegate's storeAll, keyed by the brand ID. loadAll selects a contract's
 * brands ordered by code and fills each brand's four lists through loadDetails. The parent ID is
 * taken from the brand's own contract ID.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractBrand;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ContractBrand (CONTRACTBRAND), the brands of a contract (the parent), each with its products, customers,
 * emblem templates and wearer functions.
 */
@Repository
public class PDContractBrand extends PDPOChild<ContractBrand> implements IPDContractBrand {

	/**
	 * There are four columns, and the insert has one placeholder per column. The table has no user
	 * or timestamp column.
	 */
	private static final String FIELDS = "CONTRACTBRAND_ID,CODE,DESCRIPTION,CONTRACT_ID";

	/**
	 * These four delegates hold the brand's product, customer, emblem template and wearer function
	 * lists. Each is called with the brand ID from storeLinks and from loadDetails.
	 */
	private IPDContractProductBrand pdContractProductBrand;

	private IPDContractCustomerBrand pdContractCustomerBrand;

	private IPDContractEmbTempBrand pdContractEmbTempBrand;

	private IPDContractWearerFuncBrand pdContractWearerFuncBrand;

	public PDContractBrand() {
		// The update sets code, description and contract before the key, the same order in which
		// bindValues and store bind them.
		super("insert into CONTRACTBRAND (" + FIELDS + ") values (" + getParams(4) + ")",
				"update CONTRACTBRAND set CODE = ?, DESCRIPTION = ?, CONTRACT_ID = ? where CONTRACTBRAND_ID = ?",
				"delete from CONTRACTBRAND where CONTRACTBRAND_ID = ?");
		TABLENAME = "CONTRACTBRAND";
		TABLE_FIELDS = FIELDS;
		// No lock statement is set here, since the table has no SYSTEMUSER_ID or TIMESTAMP to
		// read.
		LOAD = "select " + FIELDS + " from CONTRACTBRAND where CONTRACTBRAND_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, long contractID, ContractBrand o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "CONTRACTBRAND");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// This binds parameters 2 to 4: the code, the description and the contract ID.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long contractID, ContractBrand o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ContractBrand o, long sysUserID) throws SQLException {
		// Only three columns are bound; sysUserID is never written because no statement has a user
		// or timestamp column. E.g. from idx 1 this binds 1 to 3 and returns 4.
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		stmt.setLong(idx++, o.getContractID());
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The parent is the contract held on the brand itself.
		return ((ContractBrand) po).getContractID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// The error message is the brand code alone, and a null object would throw here.
		return ((ContractBrand) po).getCode();
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractBrand o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, ContractBrand o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		// A null CONTRACT_ID reads as 0, since getLong is not followed by a wasNull check.
		o.setContractID(rs.getLong(idx++));
		return idx;
	}

	@Override
	public ArrayList<ContractBrand> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractBrand> result = new ArrayList<ContractBrand>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Here the rows are ordered by ID, while loadAll orders them by CODE.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTRACTBRAND"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CONTRACTBRAND_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractBrand o = new ContractBrand();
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
	private ArrayList<ContractBrand> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractBrand> result = new ArrayList<ContractBrand>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters bind at 1-based positions through setObject, in the order they are
				// given.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractBrand o = new ContractBrand();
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
	protected void actionsAfterCreate(ContractBrand o) throws ServerArchipelException {
		// After create, the brand holds its new ID, and storeAll needs that ID as the key for the
		// links.
		storeLinks(o);
	}

	@Override
	protected void actionsAfterStore(ContractBrand o) throws ServerArchipelException {
		storeLinks(o);
	}

	/** the brand's products, customers, emblem templates and wearer functions, as their flags say */
	private void storeLinks(ContractBrand o) throws ServerArchipelException {
		// A null list is skipped, so the links already stored stay as they are. An empty list is
		// still passed to storeAll.
		if (o.getContractProducts() != null) {
			pdContractProductBrand.storeAll(o.getID(), o.getContractProducts());
		}
		if (o.getContractCustomers() != null) {
			pdContractCustomerBrand.storeAll(o.getID(), o.getContractCustomers());
		}
		if (o.getContractEmblemTemplates() != null) {
			pdContractEmbTempBrand.storeAll(o.getID(), o.getContractEmblemTemplates());
		}
		if (o.getContractWearerFunctions() != null) {
			pdContractWearerFuncBrand.storeAll(o.getID(), o.getContractWearerFunctions());
		}
	}

	@Override
	public ArrayList<ContractBrand> loadAll(long contractID) throws ServerArchipelException {
		ArrayList<ContractBrand> brands = select("select " + FIELDS + " from CONTRACTBRAND where CONTRACT_ID = ? order by CODE", contractID);
		for (ContractBrand brand : brands) {
			// Each brand costs four more loadAll calls, so a contract with 3 brands gives 12 calls
			// after the one select.
			loadDetails(brand);
		}
		return brands;
	}

	/** the brand's products, customers, emblem templates and wearer functions */
	@Override
	public void loadDetails(ContractBrand brand) throws ServerArchipelException {
		// All four lists are keyed by the brand ID. Each setter replaces whatever list the brand
		// held before.
		brand.setContractProducts(pdContractProductBrand.loadAll(brand.getID()));
		brand.setContractCustomers(pdContractCustomerBrand.loadAll(brand.getID()));
		brand.setContractEmblemTemplates(pdContractEmbTempBrand.loadAll(brand.getID()));
		brand.setContractWearerFunctions(pdContractWearerFuncBrand.loadAll(brand.getID()));
	}
}
