/*
 * Maps the CONTRACTWEARERFUNCBRAND link rows, which tie one contract wearer function to one
 * contract brand, onto ContractWearerFuncBrand objects. A link's ID is the wearer function's ID,
 * and the brand is passed in separately as parentID. create, store and remove bind the SQL given
 * to the PDPOChild constructor. Both read queries go through select, which fills each link with
 * readDataIntoObject and then runs genericLoadInfo on its ID-only wearer function. Every query
 * must alias the wearer function table as CWF and the link table as CWFB, because FIELDS uses
 * those names.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractWearerFuncBrand;
import obvatia.bl.contract.ContractWearerFunction;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the wearer functions of a contract brand: the rows of CONTRACTWEARERFUNCBRAND link a contract brand (the
 * parent) to contract wearer functions; the object has the wearer function's ID and the wearer function, with the user
 * and time of the link.
 */
@Repository
public class PDContractWearerFuncBrand extends PDPOChild<ContractWearerFuncBrand> implements IPDContractWearerFuncBrand {

	/**
	 * The columns must stay in the order readDataIntoObject reads them: the function ID, then the
	 * user, then the timestamp.
	 */
	private static final String FIELDS = "CWF.CONTRACTWEARERFUNCTION_ID,CWFB.SYSTEMUSER_ID,CWFB.TIMESTAMP";

	public PDContractWearerFuncBrand() {
		// The parameter order of each statement is the order that create, store and remove bind;
		// the key is the pair of function ID and brand ID.
		super("insert into CONTRACTWEARERFUNCBRAND (CONTRACTWEARERFUNCTION_ID, CONTRACTBRAND_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)",
				"update CONTRACTWEARERFUNCBRAND set SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTWEARERFUNCTION_ID = ? and CONTRACTBRAND_ID = ?",
				"delete from CONTRACTWEARERFUNCBRAND where CONTRACTWEARERFUNCTION_ID = ? and CONTRACTBRAND_ID = ?");
		TABLENAME = "CONTRACTWEARERFUNCBRAND";
		TABLE_FIELDS = FIELDS;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ContractWearerFuncBrand o, long sysUserID) throws Exception {
		// A link gets no ID of its own: the wearer function's ID is stored as
		// CONTRACTWEARERFUNCTION_ID and is also returned as the new ID.
		stmt.setLong(1, o.getID());
		stmt.setLong(2, parentID);
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return o.getID();
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ContractWearerFuncBrand o, long sysUserID) throws Exception {
		// Only the user and the time change on update; the pair of function ID and brand ID, bound
		// third and fourth, finds the row.
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.setLong(3, o.getID());
		stmt.setLong(4, parentID);
		// An update that touches no row fails with NO_DATA_FOUND instead of passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, ContractWearerFuncBrand o) throws SQLException {
		stmt.setLong(1, o.getID());
		stmt.setLong(2, parentID);
		// Deleting a link that does not exist fails the same way.
		if (stmt.executeUpdate() < 1) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, ContractWearerFuncBrand o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// The wearer function carries only the ID here; select fills in the rest later.
		o.setContractWearerFunction(new ContractWearerFunction(o.getID()));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the brand is known only to the caller, which stores the links through storeAll(brandID, ...) */
	@Override
	protected long getParentID(PersistentObject po) {
		return 0;
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		ContractWearerFunction cwf = ((ContractWearerFuncBrand) po).getContractWearerFunction();
		// The code of the wearer function is used when it is known, otherwise a fallback such as
		// "ContractWearerFuncBrand 7".
		return cwf == null || cwf.getCode() == null ? "ContractWearerFuncBrand " + po.getID() : cwf.getCode();
	}

	@Override
	public ArrayList<ContractWearerFuncBrand> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from CONTRACTWEARERFUNCTION CWF, CONTRACTWEARERFUNCBRAND CWFB where CWFB.CONTRACTBRAND_ID = ? "
				+ "and CWF.CONTRACTWEARERFUNCTION_ID = CWFB.CONTRACTWEARERFUNCTION_ID order by CWF.CONTRACTWEARERFUNCTION_ID", parentID);
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ContractWearerFuncBrand> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractWearerFuncBrand> result = new ArrayList<ContractWearerFuncBrand>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractWearerFuncBrand o = new ContractWearerFuncBrand();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// This runs after the result set and statement are closed, once for each link's wearer
		// function, so that each one carries more than its ID.
		for (ContractWearerFuncBrand o : result) {
			genericLoadInfo(o.getContractWearerFunction());
		}
		return result;
	}

	/** the wearer functions of the contract that are in no brand of the contract yet */
	@Override
	public ArrayList<ContractWearerFuncBrand> getAvailableContractWearerFunctionsForBrand(long contractID, long brandID) throws ServerArchipelException {
		// The two null columns stand in for the user and time in FIELDS' three-column layout; JDBC
		// getLong gives 0 and getTimestamp gives null for them. For example, function 8 of
		// contract 3 with no link is returned with user 0. Function 7, linked to a brand of
		// contract 3 or to brandID, is left out. contractID is bound twice: once for the
		// function's contract and once for the brand's contract.
		return select("select CWF.CONTRACTWEARERFUNCTION_ID, null, null from CONTRACTWEARERFUNCTION CWF where CWF.CONTRACT_ID = ? and not exists "
				+ "(select 1 from CONTRACTWEARERFUNCBRAND CWFB, CONTRACTBRAND CB where CWFB.CONTRACTWEARERFUNCTION_ID = CWF.CONTRACTWEARERFUNCTION_ID "
				+ "and CB.CONTRACTBRAND_ID = CWFB.CONTRACTBRAND_ID and (CB.CONTRACT_ID = ? or CB.CONTRACTBRAND_ID = ?)) order by CWF.CONTRACTWEARERFUNCTION_ID",
				contractID, contractID, brandID);
	}
}
