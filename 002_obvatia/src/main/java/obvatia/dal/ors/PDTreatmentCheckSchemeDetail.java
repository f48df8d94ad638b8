/*
 * Maps the detail lines of treatment check schemes to and from TREATMENTCHECKSCHEMEDETAIL over the
 * current Transaction's connection. A line refers to its scheme, a flag and a treatment type by
 * ID, and each of these may be null. bind writes a missing one as SQL NULL, and readDataIntoObject
 * reads it back either as null or as a new object that carries only the ID. create and store share
 * bind, so both stamp the user and the current time. getCollection lists lines by condition,
 * sorted by the lower bound of the number of washes.
 */
package obvatia.dal.ors;

import obvatia.bl.garment.Flag;
import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.bl.ors.TreatmentCheckSchemeDetail;
import obvatia.bl.product.TreatmentType;
import obvatia.dal.DbUtils;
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

import org.springframework.stereotype.Repository;

/**
 * The lines of a treatment check scheme: for a range of numbers of washes, the flag and the share of the items to check.
 */
@Repository
public class PDTreatmentCheckSchemeDetail extends PersistenceDelegate<TreatmentCheckSchemeDetail> implements IPDTreatmentCheckSchemeDetail {
	/**
	 * There are nine columns, and both the insert's getParams(9) and the reads of
	 * readDataIntoObject follow this order.
	 */
	private static final String FIELDS = "treatmentcheckschemedetail_id,treatmentcheckscheme_id,numberofwashesfrom,numberofwashesto,checkpercentage,flag_id,treatmenttype_id,systemuser_id,timestamp";

	public PDTreatmentCheckSchemeDetail() {
		TABLENAME = "TREATMENTCHECKSCHEMEDETAIL";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into TREATMENTCHECKSCHEMEDETAIL (" + FIELDS + ") values (" + getParams(9) + ")";
		STORE = "update TREATMENTCHECKSCHEMEDETAIL set treatmentcheckscheme_id = ?, numberofwashesfrom = ?, numberofwashesto = ?, checkpercentage = ?, flag_id = ?, treatmenttype_id = ?, systemuser_id = ?, timestamp = ? where treatmentcheckschemedetail_id = ?";
		LOAD = "select " + FIELDS + " from TREATMENTCHECKSCHEMEDETAIL where treatmentcheckschemedetail_id = ?";
		REMOVE = "delete from TREATMENTCHECKSCHEMEDETAIL where treatmentcheckschemedetail_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from TREATMENTCHECKSCHEMEDETAIL where treatmentcheckschemedetail_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, TreatmentCheckSchemeDetail obj, long sysUserID) throws SQLException {
		// A missing reference is bound as a typed SQL NULL, which setLong cannot express.
		if (obj.getTreatmentCheckScheme() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getTreatmentCheckScheme().getID());
		stmt.setInt(idx++, obj.getNumberOfWashesFrom());
		stmt.setInt(idx++, obj.getNumberOfWashesTo());
		stmt.setInt(idx++, obj.getCheckPercentage());
		if (obj.getFlag() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getFlag().getID());
		if (obj.getTreatmentType() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getTreatmentType().getID());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, TreatmentCheckSchemeDetail obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		// getLong returns 0 for SQL NULL, so wasNull is checked right after the read to tell a
		// missing scheme from ID 0. The same pattern follows for the flag and the treatment type.
		long treatmentcheckschemeID = rs.getLong(idx++);
		// The scheme is a new object that holds only its ID, since its code and description are
		// not loaded here.
		obj.setTreatmentCheckScheme(rs.wasNull() ? null : new TreatmentCheckScheme(treatmentcheckschemeID));
		obj.setNumberOfWashesFrom(rs.getInt(idx++));
		obj.setNumberOfWashesTo(rs.getInt(idx++));
		obj.setCheckPercentage(rs.getInt(idx++));
		long flagID = rs.getLong(idx++);
		obj.setFlag(rs.wasNull() ? null : new Flag(flagID));
		long treatmenttypeID = rs.getLong(idx++);
		obj.setTreatmentType(rs.wasNull() ? null : new TreatmentType(treatmenttypeID));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, TreatmentCheckSchemeDetail obj, long sysUserID) throws Exception {
		// Placeholder 1 takes the new ID from getTableNextID. bind fills 2 to 9 in the column
		// order of FIELDS after the ID.
		long id = getTableNextID(Transaction.getConnection(), "TREATMENTCHECKSCHEMEDETAIL");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, TreatmentCheckSchemeDetail obj, long sysUserID) throws Exception {
		// bind fills 1 to 8 and returns 9, the where clause's ID, which matches STORE.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means the ID does not exist, reported as an SQLException carrying the
		// NO_DATA_FOUND code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, TreatmentCheckSchemeDetail obj) throws Exception {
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
	public ArrayList<TreatmentCheckSchemeDetail> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// The fields are read under the alias tcsd, which getDBColumnByProperty also uses for
			// the scheme condition. The 0 = 0 lets the criteria clause be appended with " and ".
			stmt = Transaction.getConnection().prepareStatement("select " + getTableFields("tcsd") + " from TREATMENTCHECKSCHEMEDETAIL tcsd where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by tcsd.numberofwashesfrom");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<TreatmentCheckSchemeDetail> result = new ArrayList<TreatmentCheckSchemeDetail>();
			while (rs.next()) {
				TreatmentCheckSchemeDetail obj = new TreatmentCheckSchemeDetail();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// On an exception the handler is called, and the caller then receives null.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "TREATMENTCHECKSCHEMEDETAIL_ID";
		// A scheme condition goes through the aliased column so that it fits the select of
		// getCollection. Any other property passes through unchanged.
		if (property.equals("treatmentCheckScheme"))
			return "tcsd.treatmentcheckscheme_id";
		return property;
	}
}
