/*
 * Maps rows of CONTRACTPRICE, a contract's prices per price type with start date and optional
 * reason code, to ContractPrice objects and back. PDPOChild receives the insert, update and delete
 * SQL from the constructor, and create and store fill them through the shared bindValues. The
 * parent contract is found through the price's parent price object: loadAll by price type sets
 * that object, and getParentID reads it. Reads go through readDataIntoObject, whose column order
 * is FIELDS.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPrice;
import obvatia.bl.garment.ReasonCode;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ContractPrice (CONTRACTPRICE): a contract's prices of a price type, stored with its components.
 */
@Repository
public class PDContractPrice extends PDPOChild<ContractPrice> implements IPDContractPrice {

	/**
	 * The parent column CONTRACT_ID is not in FIELDS, so readDataIntoObject never sets the
	 * contract. Only loadAll by price type links it afterwards.
	 */
	private static final String FIELDS = "CONTRACTPRICE_ID,PRICETYPE,STARTDATE,PRICE,REASONCODE_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDContractPrice() {
		// Eight placeholders: the contract id, then FIELDS. create binds 1 and 2, and bindValues
		// binds 3 to 8.
		super("insert into CONTRACTPRICE (CONTRACT_ID," + FIELDS + ") values (" + getParams(8) + ")",
				"update CONTRACTPRICE set PRICETYPE = ?, STARTDATE = ?, PRICE = ?, REASONCODE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTPRICE_ID = ?",
				"delete from CONTRACTPRICE where CONTRACTPRICE_ID = ?");
		TABLENAME = "CONTRACTPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTPRICE where CONTRACTPRICE_ID = ?";
		// Reads the last user and write time of the row while locking it for the rest of the
		// transaction.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTPRICE where CONTRACTPRICE_ID = ? for update";
	}

	/** a price of the contract (the parent handed in, else the price's own) */
	@Override
	protected long create(PreparedStatement stmt, long parentID, ContractPrice o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "CONTRACTPRICE");
		o.setID(id);
		// A parentID of 0 or less falls back to getParentID. For example, parentID 0 with a parent
		// price object of id 42 inserts 42, and with no parent object it inserts 0.
		stmt.setLong(1, parentID > 0 ? parentID : getParentID(o));
		stmt.setLong(2, id);
		bindValues(stmt, 3, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ContractPrice o, long sysUserID) throws Exception {
		// Six values take placeholders 1 to 6, so the id of the where clause binds at 7.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means the id no longer exists. This is signalled with NO_DATA_FOUND as
		// the SQLException's vendor code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ContractPrice o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getPriceType());
		// The start date is bound as an SQL date, unlike the write time below, which is a full
		// timestamp.
		stmt.setDate(idx++, o.getStartDate());
		stmt.setDouble(idx++, o.getPrice());
		// setObject with NUMERIC lets a missing reason code bind as SQL NULL and a present one as
		// its id.
		stmt.setObject(idx++, o.getReasonCode() == null ? null : Long.valueOf(o.getReasonCode().getID()), java.sql.Types.NUMERIC);
		stmt.setLong(idx++, sysUserID);
		// The write time is taken from the server clock when the statement is filled.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		ContractPrice price = (ContractPrice) po;
		// The parent price object's id is used as the contract id. Without one, the result is 0.
		return price.getParentPriceObject() == null ? 0 : price.getParentPriceObject().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ContractPrice " + po.getID();
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractPrice o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, ContractPrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setPriceType(rs.getInt(idx++));
		o.setStartDate(rs.getDate(idx++));
		o.setPrice(rs.getDouble(idx++));
		// getLong returns 0 for NULL, so wasNull decides between no reason code and a reason code
		// holder.
		long reasonCodeID = rs.getLong(idx++);
		o.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the prices of the contract, by price type and start date */
	@Override
	public ArrayList<ContractPrice> loadAll(long parentID) throws ServerArchipelException {
		// Prices are grouped by price type, each group running from the earliest start date.
		return select("select " + FIELDS + " from CONTRACTPRICE where CONTRACT_ID = ? order by PRICETYPE, STARTDATE", parentID);
	}

	/** the prices of the price type of the contract, by start date, linked to the contract */
	@Override
	public ArrayList<ContractPrice> loadAll(long contractID, int priceType) throws ServerArchipelException {
		ArrayList<ContractPrice> prices = select("select " + FIELDS + " from CONTRACTPRICE where CONTRACT_ID = ? and PRICETYPE = ? order by STARTDATE",
				contractID, priceType);
		// Linking each price to the contract lets getParentID, and so create with no parent id,
		// give this contract's id.
		for (ContractPrice price : prices)
			price.setParentPriceObject(new Contract(contractID));
		return prices;
	}

	@Override
	public ArrayList<ContractPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// getSQLWhere runs before the try, so anything it throws does not pass through
		// ExceptionHandlerServer.handle.
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractPrice> result = new ArrayList<ContractPrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTRACTPRICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CONTRACTPRICE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractPrice o = new ContractPrice();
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

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// Criteria properties are used as column names without any mapping, so callers must pass
		// CONTRACTPRICE column names.
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ContractPrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractPrice> result = new ArrayList<ContractPrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Placeholders bind in argument order from 1, with the int price type boxed to
				// Integer.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractPrice o = new ContractPrice();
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
}
