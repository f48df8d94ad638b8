package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractEmbTempBrand;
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
 * Delegate of the emblem templates of a contract brand: the rows of CONTRACTEMBTEMPBRAND link a contract brand (the
 * parent) to contract emblem templates; the object is the template (its ID, code and description), with the user and time of the link.
 */
@Repository
public class PDContractEmbTempBrand extends PDPOChild<ContractEmbTempBrand> implements IPDContractEmbTempBrand {

	private static final String FIELDS = "CET.CONTRACTEMBTEMP_ID,CET.CODE,CET.DESCRIPTION,CETB.SYSTEMUSER_ID,CETB.TIMESTAMP";

	public PDContractEmbTempBrand() {
		super("insert into CONTRACTEMBTEMPBRAND (CONTRACTEMBTEMP_ID, CONTRACTBRAND_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)",
				"update CONTRACTEMBTEMPBRAND set SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTEMBTEMP_ID = ? and CONTRACTBRAND_ID = ?",
				"delete from CONTRACTEMBTEMPBRAND where CONTRACTEMBTEMP_ID = ? and CONTRACTBRAND_ID = ?");
		TABLENAME = "CONTRACTEMBTEMPBRAND";
		TABLE_FIELDS = FIELDS;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ContractEmbTempBrand o, long sysUserID) throws Exception {
		stmt.setLong(1, o.getID());
		stmt.setLong(2, parentID);
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return o.getID();
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ContractEmbTempBrand o, long sysUserID) throws Exception {
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.setLong(3, o.getID());
		stmt.setLong(4, parentID);
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, ContractEmbTempBrand o) throws SQLException {
		stmt.setLong(1, o.getID());
		stmt.setLong(2, parentID);
		if (stmt.executeUpdate() < 1) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, ContractEmbTempBrand o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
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
		String code = ((ContractEmbTempBrand) po).getCode();
		return code == null ? "ContractEmbTempBrand " + po.getID() : code;
	}

	@Override
	public ArrayList<ContractEmbTempBrand> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from CONTRACTEMBTEMP CET, CONTRACTEMBTEMPBRAND CETB where CETB.CONTRACTBRAND_ID = ? "
				+ "and CET.CONTRACTEMBTEMP_ID = CETB.CONTRACTEMBTEMP_ID order by CET.CODE", parentID);
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ContractEmbTempBrand> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractEmbTempBrand> result = new ArrayList<ContractEmbTempBrand>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractEmbTempBrand o = new ContractEmbTempBrand();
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

	/** the active emblem templates of the contract that are in no brand of the contract yet */
	@Override
	public ArrayList<ContractEmbTempBrand> getAvailableContractEmblemTemplatesForBrand(long contractID, long brandID) throws ServerArchipelException {
		return select("select CET.CONTRACTEMBTEMP_ID, CET.CODE, CET.DESCRIPTION, null, null from CONTRACTEMBTEMP CET where CET.CONTRACT_ID = ? and NVL(CET.ACTIVE, 'Y') = 'Y' "
				+ "and not exists (select 1 from CONTRACTEMBTEMPBRAND CETB, CONTRACTBRAND CB where CETB.CONTRACTEMBTEMP_ID = CET.CONTRACTEMBTEMP_ID "
				+ "and CB.CONTRACTBRAND_ID = CETB.CONTRACTBRAND_ID and (CB.CONTRACT_ID = ? or CB.CONTRACTBRAND_ID = ?)) order by CET.CODE",
				contractID, contractID, brandID);
	}
}
