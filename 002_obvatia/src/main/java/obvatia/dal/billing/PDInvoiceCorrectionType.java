/*
 * Maps invoice correction types to rows of INVOICECORRECTIONTYPE and their texts per language,
 * which the description helper keeps in INVOICECORRECTIONTYPE_DESC once initialize has named that
 * table. The constructor assigns the insert, update, load, delete and lock statements. create and
 * store bind the same value columns through bindValues, create with the new ID in front and store
 * with the ID at the end for its where clause, and both then write the descriptions under that ID.
 * Every read goes through readDataIntoObject in FIELDS order and then loads the descriptions;
 * swapSequence exchanges the sequence numbers of two types in the table and in the objects.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceCorrectionType;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of InvoiceCorrectionType (INVOICECORRECTIONTYPE, its descriptions in INVOICECORRECTIONTYPE_DESC).
 */
@Repository
public class PDInvoiceCorrectionType extends PersistenceDelegate<InvoiceCorrectionType> implements IPDInvoiceCorrectionType {

	/**
	 * CREATE, LOAD, bindValues (from CODE on) and readDataIntoObject all rely on this column
	 * order. A column added or moved must change in all of them and in CREATE's placeholder count.
	 */
	private static final String FIELDS = "INVOICECORRECTIONTYPE_ID,CODE,DEBIT,FACTORYDESCRIPTION,SEQUENCENUMBER,ACTIVE,SYSTEMUSER_ID,TIMESTAMP";

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDInvoiceCorrectionType(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		// getParams(8) gives one placeholder for each of the eight columns of FIELDS, so the ID
		// bound at 1 and bindValues from 2 fill all of them.
		CREATE = "insert into INVOICECORRECTIONTYPE (" + FIELDS + ") values (" + getParams(8) + ")";
		// The set columns follow the order in which bindValues binds them from 1, which leaves the
		// ID as the eighth parameter that store binds last.
		STORE = "update INVOICECORRECTIONTYPE set CODE = ?, DEBIT = ?, FACTORYDESCRIPTION = ?, SEQUENCENUMBER = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICECORRECTIONTYPE_ID = ?";
		REMOVE = "delete from INVOICECORRECTIONTYPE where INVOICECORRECTIONTYPE_ID = ?";
		TABLENAME = "INVOICECORRECTIONTYPE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from INVOICECORRECTIONTYPE where INVOICECORRECTIONTYPE_ID = ?";
		// Locks the row while returning the user and the time of its last change, the two columns
		// that every write here sets.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from INVOICECORRECTIONTYPE where INVOICECORRECTIONTYPE_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		// Runs once the container has built the bean and injected the helper; the helper needs its
		// description table before storeDescriptions or loadDescriptions is called.
		pdDescr.initialize("INVOICECORRECTIONTYPE_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceCorrectionType o, long sysUserID) throws Exception {
		// The ID is taken before the insert and set on the object, so the caller and the
		// description rows written below use the same key.
		long id = getTableNextID(Transaction.getConnection(), "INVOICECORRECTIONTYPE");
		o.setID(id);
		stmt.setLong(1, id);
		// Index 1 holds the ID, so the value columns start at 2; bindValues fills 2 to 8 and
		// returns 9.
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		// The descriptions go in only after the row exists, under the ID just given.
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceCorrectionType o, long sysUserID) throws Exception {
		// Bound from 1, bindValues fills the seven set columns and returns 8, the place of the ID
		// in STORE's where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means the ID no longer exists; raising NO_DATA_FOUND keeps descriptions
		// from being written for a missing row.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, InvoiceCorrectionType o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		// Flags are stored as "Y" or "N". readDataIntoObject reads back only "Y" as true, so null
		// or any other value reads as false.
		stmt.setString(idx++, o.isDebit() ? "Y" : "N");
		stmt.setString(idx++, o.getFactoryDescription());
		stmt.setInt(idx++, o.getSequenceNumber());
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		// The user of this call and the current time are written, not the values the object
		// carries.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceCorrectionType o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// LOAD selects FIELDS from its first column, so reading starts at index 1.
			readDataIntoObject(rs, o, 1);
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, InvoiceCorrectionType o, int idx) throws SQLException {
		// Reads the eight columns in FIELDS order from idx. Called with 1 it returns 9, so a
		// caller can go on reading columns after them.
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDebit("Y".equals(rs.getString(idx++)));
		o.setFactoryDescription(rs.getString(idx++));
		o.setSequenceNumber(rs.getInt(idx++));
		o.setActive("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<InvoiceCorrectionType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InvoiceCorrectionType> result = new ArrayList<InvoiceCorrectionType>();
		try {
			// A null where clause (no conditions) selects every row; either way the rows come in
			// ID order.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from INVOICECORRECTIONTYPE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by INVOICECORRECTIONTYPE_ID");
			// Variables are bound only when a where clause exists, since without one the statement
			// has no placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceCorrectionType o = new InvoiceCorrectionType();
				readDataIntoObject(rs, o, 1);
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns instead of throwing, the rows read before the failure are
			// returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// Criteria properties are used as column names unchanged, so they must match the names in
		// FIELDS.
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<InvoiceCorrectionType> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InvoiceCorrectionType> result = new ArrayList<InvoiceCorrectionType>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// The parameters fill the placeholders in order, the first at index 1.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceCorrectionType o = new InvoiceCorrectionType();
				readDataIntoObject(rs, o, 1);
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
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
	/** @return the code of every correction type by its ID */
	public HashMap allInvoiceCorrectionTypesCodePerID() throws ServerArchipelException {
		HashMap codes = new HashMap();
		for (Object[] row : SqlHelper.rows("select INVOICECORRECTIONTYPE_ID, CODE from INVOICECORRECTIONTYPE")) {
			// Any numeric ID type becomes a Long key, so a lookup with Long.valueOf(id) finds it.
			codes.put(Long.valueOf(((Number) row[0]).longValue()), row[1]);
		}
		return codes;
	}

	/** the two correction types of the list exchange their sequence numbers */
	@Override
	public void swapSequence(ArrayList invCorrectionTypes) throws ServerArchipelException {
		// The list must hold at least two types; only the first two are used.
		InvoiceCorrectionType first = (InvoiceCorrectionType) invCorrectionTypes.get(0);
		InvoiceCorrectionType second = (InvoiceCorrectionType) invCorrectionTypes.get(1);
		String sql = "update INVOICECORRECTIONTYPE set SEQUENCENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICECORRECTIONTYPE_ID = ?";
		java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
		// Both updates use the numbers read before either object changes. With first at 3 and
		// second at 5, the first row gets 5 and the second gets 3, both with the same user and
		// time.
		SqlHelper.execute(sql, second.getSequenceNumber(), getSysUserID(), now, first.getID());
		SqlHelper.execute(sql, first.getSequenceNumber(), getSysUserID(), now, second.getID());
		// The objects are swapped only after both updates, which keeps them in step with the
		// table.
		int sequenceNumber = first.getSequenceNumber();
		first.setSequenceNumber(second.getSequenceNumber());
		second.setSequenceNumber(sequenceNumber);
	}
}
