/*
 * Persists quality test types in QUALITYTESTTYPE with their code, the user of the last write and
 * its timestamp, and keeps their descriptions in QUALITYTESTTYPE_DESC through an injected
 * DescriptionObjectPDHelper. Each write stores the main row first and then the descriptions under
 * the same ID. Each load, single or as a collection, reads the row and then the descriptions.
 * bindValues serves insert and update alike because both list user, timestamp and code in that
 * order, the insert after the ID and the update before it.
 */
package obvatia.dal.product;

import obvatia.bl.product.QualityTestType;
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
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of QualityTestType (QUALITYTESTTYPE).
 */
@Repository
public class PDQualityTestType extends PersistenceDelegate<QualityTestType> implements IPDQualityTestType {

	private static final String FIELDS = "QUALITYTESTTYPE_ID,SYSTEMUSER_ID,TIMESTAMP,CODE";

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDQualityTestType(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		// Parameter 1 of CREATE is the ID, so create starts bindValues at 2.
		CREATE = "insert into QUALITYTESTTYPE (" + FIELDS + ") values (" + getParams(4) + ")";
		STORE = "update QUALITYTESTTYPE set SYSTEMUSER_ID = ?, TIMESTAMP = ?, CODE = ? where QUALITYTESTTYPE_ID = ?";
		REMOVE = "delete from QUALITYTESTTYPE where QUALITYTESTTYPE_ID = ?";
		TABLENAME = "QUALITYTESTTYPE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from QUALITYTESTTYPE where QUALITYTESTTYPE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from QUALITYTESTTYPE where QUALITYTESTTYPE_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		// Points the helper at the description table before any load or store needs it.
		pdDescr.initialize("QUALITYTESTTYPE_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, QualityTestType o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "QUALITYTESTTYPE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		// The descriptions are stored only after the insert and with the new ID, so they belong to
		// the row just written.
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, QualityTestType o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// An update that finds no row fails before any description is written.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, QualityTestType o, long sysUserID) throws SQLException {
		// The order here is the column order of both statements: user, timestamp, code.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.setString(idx++, o.getCode());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, QualityTestType o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
			// The descriptions come from the helper, not from LOAD, hence the second query.
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, QualityTestType o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		o.setCode(rs.getString(idx++));
		return idx;
	}

	@Override
	public ArrayList<QualityTestType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<QualityTestType> result = new ArrayList<QualityTestType>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from QUALITYTESTTYPE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by QUALITYTESTTYPE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				QualityTestType o = new QualityTestType(0);
				readDataIntoObject(rs, o, 1);
				// Each row costs one more query for its descriptions, e.g. reading ten types means
				// ten description loads.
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

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// Property names pass through unchanged as column names.
		return property;
	}
}
