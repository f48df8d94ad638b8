/*
 * Stores the details of sorting schemes in LTXSORTINGSCHEMEDETAIL as PDPOChild children of a
 * scheme; each detail names a field number and its priority. The constructor passes the insert,
 * update and delete texts to the parent class and sets the remaining texts itself. create and
 * store bind through one bindValues, so the parent ID, field and priority sit in the same order as
 * in FIELDS. loadAll filters by scheme through a SelectionCriteria, and getCollection returns the
 * rows by priority, which is the order makeSortSTring follows.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.LTXSortingScheme;
import obvatia.bl.pwb.LTXSortingSchemeDetail;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of LTXSortingSchemeDetail (LTXSORTINGSCHEMEDETAIL): a field of a sorting scheme's sort string, in its priority.
 */
@Repository
public class PDLTXSortingSchemeDetail extends PDPOChild<LTXSortingSchemeDetail> implements IPDLTXSortingSchemeDetail {

	/**
	 * This is the read order of readDataIntoObject and, after the ID, the bind order of
	 * bindValues.
	 */
	private static final String FIELDS = "LTXSORTINGSCHEMEDETAIL_ID,LTXSORTINGSCHEME_ID,FIELDNUMBER,PRIORITY,SYSTEMUSER_ID,TIMESTAMP";

	public PDLTXSortingSchemeDetail() {
		super("insert into LTXSORTINGSCHEMEDETAIL (" + FIELDS + ") values (" + getParams(6) + ")",
				"update LTXSORTINGSCHEMEDETAIL set LTXSORTINGSCHEME_ID = ?, FIELDNUMBER = ?, PRIORITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where LTXSORTINGSCHEMEDETAIL_ID = ?",
				"delete from LTXSORTINGSCHEMEDETAIL where LTXSORTINGSCHEMEDETAIL_ID = ?");
		TABLENAME = "LTXSORTINGSCHEMEDETAIL";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from LTXSORTINGSCHEMEDETAIL where LTXSORTINGSCHEMEDETAIL_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LTXSORTINGSCHEMEDETAIL where LTXSORTINGSCHEMEDETAIL_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, LTXSortingSchemeDetail o, long sysUserID) throws Exception {
		// The ID is fetched before the insert and set on the object, so the caller sees the new
		// key.
		long id = getTableNextID(Transaction.getConnection(), "LTXSORTINGSCHEMEDETAIL");
		o.setID(id);
		stmt.setLong(1, id);
		// The ID takes parameter 1, so bindValues fills parameters 2 to 6.
		bindValues(stmt, 2, parentID, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, LTXSortingSchemeDetail o, long sysUserID) throws Exception {
		// bindValues fills 1 to 5 and returns 6, which is the placeholder of the where clause.
		int idx = bindValues(stmt, 1, parentID, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the scheme, the field, the priority, the user and the timestamp from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, long parentID, LTXSortingSchemeDetail o, long sysUserID) throws SQLException {
		// The scheme ID comes from the parentID argument, not from the detail's own scheme
		// reference.
		stmt.setLong(idx++, parentID);
		stmt.setInt(idx++, o.getFieldNumber());
		stmt.setInt(idx++, o.getPriority());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, LTXSortingSchemeDetail o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, LTXSortingSchemeDetail o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// Only the scheme's ID is filled in. The scheme object is a stub, not a loaded scheme.
		LTXSortingScheme scheme = new LTXSortingScheme();
		scheme.setID(rs.getLong(idx++));
		o.setLtxSortingScheme(scheme);
		o.setFieldNumber(rs.getInt(idx++));
		o.setPriority(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		LTXSortingSchemeDetail detail = (LTXSortingSchemeDetail) po;
		// Gives -1 when the detail has no scheme reference.
		return detail.getLtxSortingScheme() == null ? -1 : detail.getLtxSortingScheme().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "LTXSortingSchemeDetail " + po.getID();
	}

	@Override
	public ArrayList<LTXSortingSchemeDetail> loadAll(long parentID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Limits the rows to details whose LTXSORTINGSCHEME_ID equals the given scheme ID.
		sc.addCondition("LTXSORTINGSCHEME_ID", 1, parentID, 9);
		return getCollection(sc);
	}

	@Override
	public ArrayList<LTXSortingSchemeDetail> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<LTXSortingSchemeDetail> result = new ArrayList<LTXSortingSchemeDetail>();
		try {
			// getSQLWhere gives null when there are no conditions; the select then reads the whole
			// table and binds nothing.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from LTXSORTINGSCHEMEDETAIL"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PRIORITY, LTXSORTINGSCHEMEDETAIL_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				LTXSortingSchemeDetail o = new LTXSortingSchemeDetail();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns instead of throwing, the rows read before the error are
			// returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
