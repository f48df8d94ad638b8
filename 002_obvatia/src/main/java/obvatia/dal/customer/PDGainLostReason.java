/*
 * Persists the reasons a customer's product was gained or lost, and each reason's texts per
 * language. create and store write the row and then pass the descriptions to the description
 * helper under the reason's ID. The helper needs initialize, run after construction, to point it
 * at the descriptions table. Code and kind are only given to a reason through its constructor, so
 * select builds each reason from columns 2 and 3 and lets readDataIntoObject fill the ID, user and
 * timestamp. Every read also loads that reason's descriptions.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GainLostReason;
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
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of the reasons why a product of a customer was gained or lost (GAINLOSTREASON), with their
 * descriptions per language in GAINLOSTREASON_DESC.
 */
@Repository
public class PDGainLostReason extends PersistenceDelegate<GainLostReason> implements IPDGainLostReason {

	/**
	 * The column order is shared by CREATE, LOAD, readDataIntoObject and the constructor call in
	 * select, which reads CODE and GAINREASON as columns 2 and 3.
	 */
	private static final String FIELDS = "GAINLOSTREASON_ID,CODE,GAINREASON,SYSTEMUSER_ID,TIMESTAMP";

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDGainLostReason(DescriptionObjectPDHelper pdDescriptionObject) {
		// getParams(5) gives one placeholder per column of FIELDS.
		CREATE = "insert into GAINLOSTREASON (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update GAINLOSTREASON set CODE = ?, GAINREASON = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GAINLOSTREASON_ID = ?";
		REMOVE = "delete from GAINLOSTREASON where GAINLOSTREASON_ID = ?";
		TABLENAME = "GAINLOSTREASON";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from GAINLOSTREASON where GAINLOSTREASON_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GAINLOSTREASON where GAINLOSTREASON_ID = ? for update";
		this.pdDescr = pdDescriptionObject;
	}

	@PostConstruct
	public void initialize() {
		// Runs once after construction, before any description is stored or loaded through the
		// helper.
		pdDescr.initialize("GAINLOSTREASON_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, GainLostReason o, long sysUserID) throws Exception {
		// The new ID is set on the object before anything is bound, so the row and its
		// descriptions are written under the same ID.
		long id = getTableNextID(Transaction.getConnection(), "GAINLOSTREASON");
		o.setID(id);
		stmt.setLong(1, id);
		// Column 1 holds the ID, so the values start at index 2 and fill CODE through TIMESTAMP.
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, GainLostReason o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		// bindValues fills four values, so idx is 5 here, the placeholder of the where clause.
		stmt.setLong(idx, o.getID());
		// When no row has the ID, an SQLException with the NO_DATA_FOUND code is thrown and the
		// descriptions are not written.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/** binds the code and the kind, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, GainLostReason o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		// select reads exactly "Y" as a gain reason and any other value, null included, as a lost
		// reason.
		stmt.setString(idx++, o.isGainReason() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		// The stored timestamp is the time of this write, not the object's own timestamp.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/** the reason has no setters: a loaded reason is a new object, see select */
	@Override
	public void loadInfo(PreparedStatement stmt, GainLostReason o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// readDataIntoObject skips the code and kind, so this refreshes only the ID, the user,
			// the timestamp and the descriptions.
			readDataIntoObject(rs, o, 1);
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public int readDataIntoObject(ResultSet rs, GainLostReason o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		idx += 2; // CODE, GAINREASON: given by the constructor only
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<GainLostReason> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// Without criteria the where clause is left out and all reasons come back, sorted by CODE.
		return select("select " + FIELDS + " from GAINLOSTREASON" + (sqlWhere != null ? " where " + sqlWhere : "") + " order by CODE", sc);
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** @return all reasons, gain and lost, for the route assistant's handheld */
	@Override
	public List<GainLostReason> getAllGainLostReasonCodesForPDA() throws ServerArchipelException {
		return select("select " + FIELDS + " from GAINLOSTREASON order by CODE", null);
	}

	private ArrayList<GainLostReason> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GainLostReason> result = new ArrayList<GainLostReason>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			// Variables are bound only when the criteria yield a where clause, matching how
			// getCollection built the statement; a null sc binds nothing.
			if (sc != null && getSQLWhere(sc) != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// readDataIntoObject then starts again at column 1, sets the same ID and steps
				// over CODE and GAINREASON.
				GainLostReason o = new GainLostReason(rs.getLong(1), rs.getString(2), "Y".equals(rs.getString(3)));
				readDataIntoObject(rs, o, 1);
				// Each row loads its own descriptions, so a list of n reasons makes n further
				// description lookups.
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				result.add(o);
			}
		} catch (Exception ex) {
			// Any failure goes to ExceptionHandlerServer.handle; the rows read so far are returned
			// only if handle does not throw.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
