/*
 * Maps rows of ARTRANSACTIONDETAIL, the detail lines of an AR transaction, to ARTransactionDetail
 * objects and back. The constructor hands the insert, update and delete statements to the
 * child-delegate base class and sets the load and lock queries. create and store fill those
 * statements through bind. loadInfo, loadAll and getCollection turn rows into objects through
 * readDataIntoObject. bind and readDataIntoObject both walk the columns in the order of FIELDS, so
 * the column list, the SQL strings and both methods must change together.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionDetail;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The ARTransactionDetail rows of the ARTRANSACTIONDETAIL table, the details of an AR transaction.
 */
@Repository
public class PDARTransactionDetail extends PDPOChild<ARTransactionDetail> implements IPDARTransactionDetail {
	/**
	 * Column order shared by every statement and by readDataIntoObject, which reads by position:
	 * the ID first, then the parent transaction, and the user and time of the last change at the
	 * end.
	 */
	private static final String FIELDS = "artransactiondetail_id, artransaction_id, amount, amountinplantcurrency, businessunit_id, turnovergroup_id, systemuser_id, timestamp";

	public PDARTransactionDetail() {
		// Eight placeholders, one per column of FIELDS: create binds the ID at 1 and bind fills 2
		// to 8. The update lists the seven other columns and puts the ID last, at 8.
		super("insert into ARTRANSACTIONDETAIL (" + FIELDS + ") values (" + getParams(8) + ")",
				"update ARTRANSACTIONDETAIL set artransaction_id = ?, amount = ?, amountinplantcurrency = ?, businessunit_id = ?, turnovergroup_id = ?, systemuser_id = ?, timestamp = ? where artransactiondetail_id = ?",
				"delete from ARTRANSACTIONDETAIL where artransactiondetail_id = ?");
		TABLENAME = "ARTRANSACTIONDETAIL";
		TABLENAME_ID = "ARTRANSACTIONDETAIL_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from ARTRANSACTIONDETAIL where artransactiondetail_id = ?";
		// Locks the row for the rest of the transaction and reads who changed it last and when.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from ARTRANSACTIONDETAIL where artransactiondetail_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, long parentID, ARTransactionDetail obj, long sysUserID) throws SQLException {
		// Positions follow FIELDS without the ID. Started at 2 by create, this ends at 8 and
		// returns 9; started at 1 by store, it ends at 7 and returns 8, the position of the ID in
		// the where clause.
		stmt.setLong(idx++, parentID);
		stmt.setDouble(idx++, obj.getAmount());
		stmt.setDouble(idx++, obj.getAmountInPlantCurrency());
		// A missing business unit or turnover group is written as SQL NULL instead of being
		// dereferenced.
		if (obj.getBusinessUnit() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getBusinessUnit().getID());
		if (obj.getTurnoverGroup() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getTurnoverGroup().getID());
		stmt.setLong(idx++, sysUserID);
		// The time of the change comes from this server's clock, not the database's.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ARTransactionDetail obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setArtransaction(new ARTransaction(rs.getLong(idx++)));
		obj.setAmount(rs.getDouble(idx++));
		obj.setAmountInPlantCurrency(rs.getDouble(idx++));
		// getLong gives 0 for a NULL column, so wasNull decides whether the reference is null or
		// points to an ID.
		long businessUnitID = rs.getLong(idx++);
		obj.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		long turnoverGroupID = rs.getLong(idx++);
		obj.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(turnoverGroupID));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<ARTransactionDetail> loadAll(long parentID) throws ServerArchipelException {
		// The parent ID is bound at 1 and no criteria are added, so every detail of the
		// transaction comes back in ID order.
		return select("select " + FIELDS + " from ARTRANSACTIONDETAIL where artransaction_id = ?", null, parentID);
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ARTransactionDetail obj, long sysUserID) throws Exception {
		// The new ID is drawn before the insert and set on the object as well as returned.
		long id = getTableNextID(Transaction.getConnection(), "ARTRANSACTIONDETAIL");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, parentID, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ARTransactionDetail obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, parentID, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means no row has this ID; that becomes an SQLException carrying
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ARTransactionDetail obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<ARTransactionDetail> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// "0 = 0" is always true, so select can append the criteria with " and " whether or not
		// there are any.
		return select("select " + FIELDS + " from ARTRANSACTIONDETAIL where 0 = 0", sc);
	}

	/**
	 * the rows of a statement that selects FIELDS, with the parameters of the statement, narrowed by the
	 * selection criteria
	 */
	private ArrayList<ARTransactionDetail> select(String sql, SelectionCriteria sc, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			// The statement's own parameters take positions 1 to n and the criteria's variables
			// follow from n + 1; for loadAll the parent ID is at 1.
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by artransactiondetail_id");
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			if (sqlWhere != null)
				doBindVariables(parameters.length + 1, stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<ARTransactionDetail> result = new ArrayList<ARTransactionDetail>();
			while (rs.next()) {
				ARTransactionDetail obj = new ARTransactionDetail();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			// If handle returns instead of throwing, the caller gets null, not an empty list.
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "ARTRANSACTIONDETAIL.ARTRANSACTIONDETAIL_ID";
		if (property.equals("artransaction"))
			return "ARTRANSACTIONDETAIL.ARTRANSACTION_ID";
		if (property.equals("amount"))
			return "ARTRANSACTIONDETAIL.AMOUNT";
		if (property.equals("amountInPlantCurrency"))
			return "ARTRANSACTIONDETAIL.AMOUNTINPLANTCURRENCY";
		if (property.equals("businessUnit"))
			return "ARTRANSACTIONDETAIL.BUSINESSUNIT_ID";
		if (property.equals("turnoverGroup"))
			return "ARTRANSACTIONDETAIL.TURNOVERGROUP_ID";
		// An unknown property name is returned unchanged and used as the column itself.
		return property;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		ARTransaction artransaction = ((ARTransactionDetail) po).getArtransaction();
		// -1 when the detail has no transaction.
		return artransaction == null ? -1 : artransaction.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ARTransactionDetail " + (po == null ? "" : po.getID());
	}
}
