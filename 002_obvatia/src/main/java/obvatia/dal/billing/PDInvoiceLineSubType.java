/*
 * Maps the INVOICELINESUBTYPE rows, each a subtype number with an optional tax group and turnover
 * group, to InvoiceLineSubType objects, and keeps their descriptions per language in a second
 * table through DescriptionObjectPDHelper. Spring injects the helper, and initialize points it at
 * that description table after construction. Creating draws a new ID, inserts the row and then
 * stores the descriptions under that ID. Storing updates the row and then the descriptions, and
 * loading reads the row and then fills in the descriptions. getDescription fetches one description
 * directly by subtype, invoice line type and language.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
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
import java.sql.Types;
import java.util.ArrayList;

import javax.annotation.PostConstruct;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * The InvoiceLineSubType rows of the INVOICELINESUBTYPE table.
 */
@Repository
public class PDInvoiceLineSubType extends PersistenceDelegate<InvoiceLineSubType> implements IPDInvoiceLineSubType {
	private static final String FIELDS = "invoicelinesubtype_id, subtype, taxgroup_id, turnovergroup_id, systemuser_id, timestamp";

	/**
	 * Shared by every load and store, and holds the description table name set in initialize.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;

	@Autowired
	public PDInvoiceLineSubType(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		TABLENAME = "INVOICELINESUBTYPE";
		TABLENAME_ID = "INVOICELINESUBTYPE_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into INVOICELINESUBTYPE (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update INVOICELINESUBTYPE set subtype = ?, taxgroup_id = ?, turnovergroup_id = ?, systemuser_id = ?, timestamp = ? where invoicelinesubtype_id = ?";
		LOAD = "select " + FIELDS + " from INVOICELINESUBTYPE where invoicelinesubtype_id = ?";
		REMOVE = "delete from INVOICELINESUBTYPE where invoicelinesubtype_id = ?";
		// Locks the row and returns its last user and time of change.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from INVOICELINESUBTYPE where invoicelinesubtype_id = ? for update";
	}

	@PostConstruct
	public void initialize() {
		// Runs once after injection, so the helper knows which description table to read and
		// write.
		pdDescriptionObject.initialize("INVOICELINESUBTYPE_DESC");
	}

	/** sets the descriptions of the object in all languages */
	private void loadDescriptions(InvoiceLineSubType obj) throws ServerArchipelException {
		try {
			// Reads the descriptions keyed by the object's ID, so readDataIntoObject must have set
			// the ID first.
			obj.setAllDescriptions(pdDescriptionObject.loadDescriptions(obj.getID()));
		} catch (SQLException e) {
			// An SQLException from the helper goes to the handler instead of straight up to the
			// caller.
			ExceptionHandlerServer.handle(e);
		}
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, InvoiceLineSubType obj, long sysUserID) throws SQLException {
		stmt.setLong(idx++, obj.getSubtype());
		if (obj.getTaxGroup() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getTaxGroup().getID());
		if (obj.getTurnoverGroup() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getTurnoverGroup().getID());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, InvoiceLineSubType obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setSubtype(rs.getLong(idx++));
		long taxGroupID = rs.getLong(idx++);
		// A NULL tax group column reads as 0, so wasNull decides between no group and a group with
		// that ID. The same holds for the turnover group below.
		obj.setTaxGroup(rs.wasNull() ? null : new TaxGroup(taxGroupID));
		long turnoverGroupID = rs.getLong(idx++);
		obj.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(turnoverGroupID));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceLineSubType obj, long sysUserID) throws Exception {
		// The ID is drawn before the insert and set on the object, so the insert and the
		// descriptions stored after it share the same ID.
		long id = getTableNextID(Transaction.getConnection(), "INVOICELINESUBTYPE");
		obj.setID(id);
		stmt.setLong(1, id);
		// bind fills parameters 2 to 6: subtype, tax group, turnover group, user and timestamp.
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		// Runs only after the insert has succeeded, under the new ID.
		pdDescriptionObject.storeDescriptions(id, sysUserID, obj.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceLineSubType obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		// bind fills 1 to 5 and returns 6, the where parameter of STORE.
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		// Not reached when the update matched no row, because the not-found exception is thrown
		// first.
		pdDescriptionObject.storeDescriptions(obj.getID(), sysUserID, obj.getAllDescriptions());
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceLineSubType obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
			// Descriptions are read only after the row was found.
			loadDescriptions(obj);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<InvoiceLineSubType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select("select " + FIELDS + " from INVOICELINESUBTYPE where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<InvoiceLineSubType> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by invoicelinesubtype_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<InvoiceLineSubType> result = new ArrayList<InvoiceLineSubType>();
			while (rs.next()) {
				InvoiceLineSubType obj = new InvoiceLineSubType(0);
				readDataIntoObject(rs, obj, 1);
				// Adds one description query per row on top of the list query.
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
			return "INVOICELINESUBTYPE.INVOICELINESUBTYPE_ID";
		if (property.equals("subtype"))
			return "INVOICELINESUBTYPE.SUBTYPE";
		if (property.equals("taxGroup"))
			return "INVOICELINESUBTYPE.TAXGROUP_ID";
		if (property.equals("turnoverGroup"))
			return "INVOICELINESUBTYPE.TURNOVERGROUP_ID";
		// the subtypes of a line type, as its details are loaded
		if (property.equalsIgnoreCase("invoiceLineType"))
			return "INVOICELINESUBTYPE.INVOICELINETYPE_ID";
		return property;
	}

	/** @return the description in the language of the subtype of the invoice line type, or null */
	@Override
	public String getDescription(int subtype, long id, long currentLanguageID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select d.description from INVOICELINESUBTYPE s, INVOICELINESUBTYPE_DESC d"
					+ " where s.subtype = ? and s.invoicelinetype_id = ? and d.invoicelinesubtype_id = s.invoicelinesubtype_id and d.language_id = ?");
			// Parameters are the subtype number, then id matched against invoicelinetype_id, then
			// the language.
			stmt.setInt(1, subtype);
			stmt.setLong(2, id);
			stmt.setLong(3, currentLanguageID);
			rs = stmt.executeQuery();
			// Only the first matching row is read, and with no description in that language the
			// result is null.
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
