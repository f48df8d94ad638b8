/*
 * Maps Depot objects to rows of DEPOT. create takes a new key from getTableNextID and binds it
 * ahead of the values, while store binds the same values and puts the key last for its where
 * clause; bindValues serves both. Before either write, actionsBeforeCreatePO inserts or updates
 * the depot's address through the generic calls. Reads fill the depot from a row and then load its
 * address with a separate genericLoadInfo call. Collections are sorted by code.
 */
package obvatia.dal.plant;

import obvatia.bl.customer.Address;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the depots (DEPOT).
 */
@Repository
public class PDDepot extends PersistenceDelegate<Depot> implements IPDDepot {

	/**
	 * The column order here is the order readDataIntoObject reads and CREATE binds: the key first,
	 * then bindValues' order. Adding a column therefore means changing FIELDS, STORE, bindValues
	 * and readDataIntoObject together.
	 */
	private static final String FIELDS = "DEPOT_ID,CODE,DESCRIPTION,ADDRESS_ID,PHONENO,FAXNO,PLANT_ID,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Pairs of selection property and column, which getDBColumnByProperty searches in order;
	 * "address" and "plant" map to the foreign key columns.
	 */
	private static final String[][] PROPERTY_COLUMNS = { { "code", "CODE" }, { "description", "DESCRIPTION" }, { "address", "ADDRESS_ID" }, { "phoneNo", "PHONENO" }, { "faxNo", "FAXNO" }, { "plant", "PLANT_ID" } };

	public PDDepot() {
		// The 9 matches the nine columns of FIELDS.
		CREATE = "insert into DEPOT (" + FIELDS + ") values (" + getParams(9) + ")";
		// The value columns follow bindValues' order with DEPOT_ID last, which is why store binds
		// the key at the index bindValues returns.
		STORE = "update DEPOT set CODE = ?, DESCRIPTION = ?, ADDRESS_ID = ?, PHONENO = ?, FAXNO = ?, PLANT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DEPOT_ID = ?";
		REMOVE = "delete from DEPOT where DEPOT_ID = ?";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from DEPOT where DEPOT_ID = ?";
		// The for update clause locks the depot's row until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DEPOT where DEPOT_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, Depot o, long sysUserID) throws Exception {
		// The key is set on the depot before binding, so the caller's object holds it even if it
		// ignores the return value.
		long id = getTableNextID(Transaction.getConnection(), "DEPOT");
		o.setID(id);
		int idx = 1;
		// Index 1 is the key; bindValues then fills 2 code, 3 description, 4 address, 5 phone, 6
		// fax, 7 plant, 8 user and 9 timestamp.
		stmt.setLong(idx++, id);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Depot o, long sysUserID) throws Exception {
		// Here bindValues fills 1 to 8 and returns 9, the DEPOT_ID placeholder.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no row has this key; it is raised as an SQLException carrying
		// NO_DATA_FOUND as its vendor code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, Depot o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		// A missing address or plant writes NULL; readDataIntoObject turns that NULL back into
		// null through wasNull.
		if (o.getAddress() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getAddress().getID());
		}
		stmt.setString(idx++, o.getPhoneNo());
		stmt.setString(idx++, o.getFaxNo());
		if (o.getPlant() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getPlant().getID());
		}
		stmt.setLong(idx++, sysUserID);
		// Each write stamps the row with the server's current time, not the timestamp the object
		// carries.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Depot o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// With no row for the key, no field of the depot is changed before the failure.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			// Only the result set is closed; the statement passed in stays open.
			DbUtils.close(rs);
		}
		// readDataIntoObject leaves the address holding only its ID; its other fields are filled
		// here, after the result set is closed.
		if (o.getAddress() != null) {
			genericLoadInfo(o.getAddress());
		}
	}

	/** the address is stored first: a new one (no ID yet) is inserted, an existing one updated */
	@Override
	protected void actionsBeforeCreatePO(Depot o) throws ServerArchipelException {
		// Without an address there is nothing to write, and ADDRESS_ID is bound as NULL.
		if (o.getAddress() == null) {
			return;
		}
		// An ID above zero means the address already has a row; a new one gets its ID from
		// genericCreate before the depot's ADDRESS_ID is bound.
		if (o.getAddress().getID() > 0) {
			genericStore(o.getAddress());
		} else {
			genericCreate(o.getAddress());
		}
	}

	@Override
	protected void actionsBeforeStorePO(Depot o) throws ServerArchipelException {
		actionsBeforeCreatePO(o);
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, Depot o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		long addressID = rs.getLong(idx++);
		// getLong returns 0 for NULL, so wasNull is what tells a missing address from one with ID
		// 0.
		o.setAddress(rs.wasNull() ? null : new Address(addressID));
		o.setPhoneNo(rs.getString(idx++));
		o.setFaxNo(rs.getString(idx++));
		long plantID = rs.getLong(idx++);
		o.setPlant(rs.wasNull() ? null : new Plant(plantID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Depot o, int idx, boolean loadAll) throws SQLException {
		// loadAll makes no difference for depots.
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<Depot> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// Without criteria the where clause is left out. select checks getSQLWhere again and binds
		// only when there is one.
		return select("select " + FIELDS + " from DEPOT" + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by CODE", sc);
	}

	/** the column of a property of the selection criteria; other names are taken as columns */
	@Override
	public String getDBColumnByProperty(String property) {
		// The first matching pair wins and the match is case-sensitive: "code" maps to CODE, while
		// "Code" is returned unchanged.
		for (String[] pc : PROPERTY_COLUMNS) {
			if (pc[0].equals(property)) {
				return pc[1];
			}
		}
		return property;
	}

	private ArrayList<Depot> select(String sql, Object arg) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Depot> al = new ArrayList<Depot>();
		try {
			stmt = con.prepareStatement(sql);
			// Criteria bind their variables only when they produced a where clause; any other
			// non-null argument is bound as a Long to the first placeholder.
			if (arg instanceof SelectionCriteria) {
				if (getSQLWhere((SelectionCriteria) arg) != null) {
					doBindVariables(stmt, (SelectionCriteria) arg);
				}
			} else if (arg != null) {
				stmt.setLong(1, (Long) arg);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The row's key goes into the constructor, and readDataIntoObject then reads every
				// column again from 1.
				Depot o = new Depot(rs.getLong(1));
				readDataIntoObject(rs, o, 1);
				if (o.getAddress() != null) {
					// Each depot with an address costs one more genericLoadInfo call.
					genericLoadInfo(o.getAddress());
				}
				al.add(o);
			}
		} catch (Exception e) {
			// Exceptions go to ExceptionHandlerServer.handle; if it returns, the depots read so
			// far are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
