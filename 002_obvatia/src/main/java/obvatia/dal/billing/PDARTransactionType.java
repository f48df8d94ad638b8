/*
 * Maps rows of ARTRANSACTIONTYPE to ARTransactionType objects, together with their descriptions in
 * all languages, which a DescriptionObjectPDHelper keeps in ARTRANSACTIONTYPE_DESC. create and
 * store write the row and then the descriptions under the same ID. Every read path fills each
 * object through readDataIntoObject and then loadDescriptions. Besides the criteria-driven
 * getCollection, the finders build their own where clauses through selectAll, which orders by type
 * number and ID, so that the single match selectOne picks is predictable.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransactionType;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.annotation.PostConstruct;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * The ARTransactionType rows of the ARTRANSACTIONTYPE table.
 */
@Repository
public class PDARTransactionType extends PersistenceDelegate<ARTransactionType> implements IPDARTransactionType {
	/**
	 * Column order of every statement and of readDataIntoObject, which reads by position.
	 */
	private static final String FIELDS = "artransactiontype_id, code, debitcredit, factorydescription, predefined, typenumber, usage, legacycode, systemuser_id, timestamp";

	private final DescriptionObjectPDHelper pdDescriptionObject;

	@Autowired
	public PDARTransactionType(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		TABLENAME = "ARTRANSACTIONTYPE";
		TABLENAME_ID = "ARTRANSACTIONTYPE_ID";
		TABLE_FIELDS = FIELDS;
		// Ten placeholders: the ID at 1, then the nine columns that bind fills from 2. The update
		// puts the ID last, at 10.
		CREATE = "insert into ARTRANSACTIONTYPE (" + FIELDS + ") values (" + getParams(10) + ")";
		STORE = "update ARTRANSACTIONTYPE set code = ?, debitcredit = ?, factorydescription = ?, predefined = ?, typenumber = ?, usage = ?, legacycode = ?, systemuser_id = ?, timestamp = ? where artransactiontype_id = ?";
		LOAD = "select " + FIELDS + " from ARTRANSACTIONTYPE where artransactiontype_id = ?";
		REMOVE = "delete from ARTRANSACTIONTYPE where artransactiontype_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from ARTRANSACTIONTYPE where artransactiontype_id = ? for update";
	}

	@PostConstruct
	public void initialize() {
		// Runs once after injection, so the helper knows its description table before this bean is
		// put to use.
		pdDescriptionObject.initialize("ARTRANSACTIONTYPE_DESC");
	}

	/** sets the descriptions of the object in all languages */
	private void loadDescriptions(ARTransactionType obj) throws ServerArchipelException {
		try {
			// An SQLException from the helper goes to the exception handler; if the handler
			// returns, the object keeps whatever descriptions it had.
			obj.setAllDescriptions(pdDescriptionObject.loadDescriptions(obj.getID()));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, ARTransactionType obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getCode());
		stmt.setString(idx++, obj.getDebitCredit());
		stmt.setString(idx++, obj.getFactoryDescription());
		// The flag is stored as "Y" or "N"; readDataIntoObject treats only "Y" as true, so NULL or
		// any other value reads as false.
		stmt.setString(idx++, obj.isPredefined() ? "Y" : "N");
		stmt.setInt(idx++, obj.getTypeNumber());
		stmt.setInt(idx++, obj.getUsage());
		stmt.setString(idx++, obj.getLegacyCode());
		// Started at 2 by create, bind ends at 10 and returns 11; started at 1 by store, it ends
		// at 9 and returns 10, the position of the ID in the where clause.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ARTransactionType obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setCode(rs.getString(idx++));
		obj.setDebitCredit(rs.getString(idx++));
		obj.setFactoryDescription(rs.getString(idx++));
		obj.setPredefined("Y".equals(rs.getString(idx++)));
		obj.setTypeNumber(rs.getInt(idx++));
		obj.setUsage(rs.getInt(idx++));
		obj.setLegacyCode(rs.getString(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, ARTransactionType obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "ARTRANSACTIONTYPE");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		// Descriptions are written after the row, under the ID just drawn and with the same user.
		pdDescriptionObject.storeDescriptions(id, sysUserID, obj.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ARTransactionType obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// When no row is updated, the exception is thrown before the descriptions are touched.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		pdDescriptionObject.storeDescriptions(obj.getID(), sysUserID, obj.getAllDescriptions());
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ARTransactionType obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
			// Descriptions are loaded only once the row has been found and read, since they are
			// looked up by its ID.
			loadDescriptions(obj);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<ARTransactionType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The always-true "0 = 0" lets select append the criteria with " and " in every case.
		return select("select " + FIELDS + " from ARTRANSACTIONTYPE where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<ARTransactionType> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by artransactiontype_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<ARTransactionType> result = new ArrayList<ARTransactionType>();
			while (rs.next()) {
				ARTransactionType obj = new ARTransactionType();
				readDataIntoObject(rs, obj, 1);
				// One call to the description helper per row, so a collection of n types makes n
				// such calls.
				loadDescriptions(obj);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "ARTRANSACTIONTYPE.ARTRANSACTIONTYPE_ID";
		if (property.equals("code"))
			return "ARTRANSACTIONTYPE.CODE";
		if (property.equals("debitCredit"))
			return "ARTRANSACTIONTYPE.DEBITCREDIT";
		if (property.equals("factoryDescription"))
			return "ARTRANSACTIONTYPE.FACTORYDESCRIPTION";
		if (property.equals("predefined"))
			return "ARTRANSACTIONTYPE.PREDEFINED";
		if (property.equals("typeNumber"))
			return "ARTRANSACTIONTYPE.TYPENUMBER";
		if (property.equals("usage"))
			return "ARTRANSACTIONTYPE.USAGE";
		// Properties not listed here, legacyCode among them, are returned unchanged and used as
		// the column name.
		return property;
	}

	/** @return the first type that the conditions find, or null */
	private ARTransactionType selectOne(String where, Object... values) throws ServerArchipelException {
		ArrayList<ARTransactionType> types = selectAll(where, values);
		// Because selectAll orders by type number and then ID, the pick is the match with the
		// lowest type number and, among equal numbers, the lowest ID. A null or empty result gives
		// null.
		return types == null || types.isEmpty() ? null : types.get(0);
	}

	/** @return the types that the conditions find; the values are bound in order */
	private ArrayList<ARTransactionType> selectAll(String where, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The where text is joined in as is, so its values must appear as "?" placeholders and
			// be passed in values, which are bound from 1 in order.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from ARTRANSACTIONTYPE where " + where + " order by typenumber, artransactiontype_id");
			for (int i = 0; i < values.length; i++)
				stmt.setObject(i + 1, values[i]);
			rs = stmt.executeQuery();
			ArrayList<ARTransactionType> result = new ArrayList<ARTransactionType>();
			while (rs.next()) {
				ARTransactionType obj = new ARTransactionType();
				readDataIntoObject(rs, obj, 1);
				loadDescriptions(obj);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			// If handle returns, null comes back, which selectOne turns into a null type.
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the type with the number on the debit ("D") or credit ("C") side, or null */
	@Override
	public PersistentObject getARTransactionType(String debitCredit, int typeNo) throws ServerArchipelException {
		return selectOne("debitcredit = ? and typenumber = ?", debitCredit, Integer.valueOf(typeNo));
	}

	@Override
	public ARTransactionType getARTransactionType(String debitCredit, int typeNo, String predefined) throws ServerArchipelException {
		// predefined is compared with the stored flag, so it must be "Y" or "N" to match anything.
		return selectOne("debitcredit = ? and typenumber = ? and predefined = ?", debitCredit, Integer.valueOf(typeNo), predefined);
	}

	/** @return the type of the usage on the side, other than the excluded type, or null */
	@Override
	public ARTransactionType getARTransactionTypeForUsage(int usage, String debitCredit, long excludingArTransactionTypeId) throws ServerArchipelException {
		// Finds another type that already has this usage on the side, leaving out the given one;
		// an ID that matches no type excludes nothing.
		return selectOne("usage = ? and debitcredit = ? and artransactiontype_id <> ?", Integer.valueOf(usage), debitCredit,
				Long.valueOf(excludingArTransactionTypeId));
	}

	/** @return the type of the usage on the credit or the debit side, or null */
	@Override
	public ARTransactionType getARTransactionTypeForUsage(int usage, boolean credit) throws ServerArchipelException {
		// The boolean picks the side: true searches "C", false "D".
		return selectOne("usage = ? and debitcredit = ?", Integer.valueOf(usage), credit ? "C" : "D");
	}

	/** @return the number proposed for a new type: one above the highest in use */
	@Override
	public int getDefaultTypeNumber() throws ServerArchipelException {
		// nvl turns an empty table's max into 0, so the first number proposed is 1; with numbers
		// up to 7 in use, the query gives 8.
		Object max = selectOneColumnGeneric("select nvl(max(typenumber), 0) + 1 from ARTRANSACTIONTYPE");
		// A null from the query also yields 1; otherwise the Number is narrowed to an int.
		return max == null ? 1 : ((Number) max).intValue();
	}

	/** @return the types a write-off can be booked with: the ones the users defined, on the credit or the debit side */
	@Override
	public ArrayList getARTransactionTypesForWriteOff(boolean credit) throws ServerArchipelException {
		// Only types stored with predefined 'N' qualify, in type-number order.
		return selectAll("predefined = 'N' and debitcredit = ?", credit ? "C" : "D");
	}

	/** @return the ID of the type with the number on the debit ("D") or credit ("C") side, or -1 */
	@Override
	public long getARTransactionTypeID(String debitCredit, int typeNumber) throws ServerArchipelException {
		PersistentObject type = getARTransactionType(debitCredit, typeNumber);
		// Goes through getARTransactionType, so the type and its descriptions are loaded only to
		// read the ID.
		return type == null ? -1 : type.getID();
	}
}
