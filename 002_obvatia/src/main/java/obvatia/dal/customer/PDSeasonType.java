/*
 * Maps season types between SEASONTYPE rows and SeasonType objects, and keeps their descriptions
 * through a helper bound to SEASONTYPE_DESC. The constructor sets the SQL strings used by the
 * PersistenceDelegate base class. loadInfo, create and store bind and run the statement they
 * receive, and readDataIntoObject is the one column reader for single loads and for lists. Each
 * object read costs one more query for its descriptions, and each create or store writes the
 * descriptions after the main row.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.SeasonType;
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
 * Persistence of the season types (table SEASONTYPE, descriptions in SEASONTYPE_DESC).
 */
@Repository
public class PDSeasonType extends PersistenceDelegate<SeasonType> implements IPDSeasonType {

	/**
	 * Description helper; initialize points it at SEASONTYPE_DESC, and every description load and
	 * store goes through it.
	 */
	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDSeasonType(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		TABLENAME = "SEASONTYPE";
		// Column order read by readDataIntoObject and bound by createOrStore on insert: the ID
		// first, then CODE, ACTIVE, user and timestamp.
		TABLE_FIELDS = "SEASONTYPE_ID,CODE,ACTIVE,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from SEASONTYPE where SEASONTYPE_ID = ? ";
		CREATE = "insert into SEASONTYPE (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		// On update the four value columns come first and the ID last, which is why createOrStore
		// binds the ID at the end when not creating.
		STORE = "update SEASONTYPE set CODE = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SEASONTYPE_ID = ? ";
		REMOVE = "delete from SEASONTYPE where SEASONTYPE_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SEASONTYPE where SEASONTYPE_ID = ? for update";
	}

	/**
	 * Runs after Spring has built the bean, so the helper knows its table before any request uses
	 * this delegate.
	 */
	@PostConstruct
	public void initialize() {
		pdDescr.initialize("SEASONTYPE_DESC");
	}

	/**
	 * Reads five columns from idx and returns the index after them, so idx 1 returns 6. ACTIVE
	 * becomes true only for the exact string Y; null or any other value gives false.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, SeasonType seasonType, int idx) throws SQLException {
		seasonType.setID(rs.getLong(idx++));
		seasonType.setCode(rs.getString(idx++));
		seasonType.setActive("Y".equals(rs.getString(idx++)));
		seasonType.setSystemUserID(rs.getLong(idx++));
		seasonType.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SeasonType seasonType) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, seasonType.getID());
			rs = stmt.executeQuery();
			// A missing row becomes an SQLException carrying NO_DATA_FOUND as its vendor code.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, seasonType, 1);
			seasonType.setAllDescriptions(pdDescr.loadDescriptions(seasonType.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<SeasonType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from SEASONTYPE "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by SEASONTYPE.CODE");
			// Variables are bound only when a where clause was built, because otherwise the
			// statement has no placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			return readList(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Closes only the result set; the caller owns the statement. Each row runs one more query for
	 * the descriptions of its ID.
	 */
	private ArrayList<SeasonType> readList(PreparedStatement stmt) throws Exception {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			ArrayList<SeasonType> list = new ArrayList<SeasonType>();
			while (rs.next()) {
				SeasonType seasonType = new SeasonType();
				readDataIntoObject(rs, seasonType, 1);
				seasonType.setAllDescriptions(pdDescr.loadDescriptions(seasonType.getID()));
				list.add(seasonType);
			}
			return list;
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Insert and update bind the same columns and differ only in where the ID goes. On insert the
	 * ID is at 1 and the values at 2 to 5; on update the values are at 1 to 4 and the ID at 5.
	 */
	private long createOrStore(PreparedStatement stmt, SeasonType seasonType, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = seasonType.getID();
		if (createOperation) {
			// The new ID is written into the object as well, so the caller sees it, and the
			// description store below uses it.
			id = getTableNextID(Transaction.getConnection(), "SEASONTYPE");
			seasonType.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, seasonType.getCode());
		stmt.setString(index++, seasonType.isActive() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// One timestamp is taken so that the row and the object hold the same value.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		if (!createOperation)
			stmt.setLong(index++, id);
		int rows = stmt.executeUpdate();
		// An update that matches no row means the season type is gone; inserts are not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		// Audit fields are copied to the object only after the row was written.
		seasonType.setSystemUserID(sysUserID);
		seasonType.setTimestamp(timestamp);
		pdDescr.storeDescriptions(id, sysUserID, seasonType.getAllDescriptions());
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, SeasonType seasonType, long sysUserID) throws Exception {
		return createOrStore(stmt, seasonType, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, SeasonType seasonType, long sysUserID) throws Exception {
		createOrStore(stmt, seasonType, sysUserID, false);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("ID"))
			return "SEASONTYPE.SEASONTYPE_ID";
		if (property.equals("code"))
			return "SEASONTYPE.CODE";
		if (property.equals("active"))
			return "SEASONTYPE.ACTIVE";
		// Only ID, code and active map to columns, and the names are compared case-sensitively;
		// any other name throws.
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/** @return true if a product list per customer uses the season type */
	@Override
	public boolean existsPLPCForSeasonType(long seasonTypeID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select 1 from PRODUCTLISTPERCUSTOMER where SEASONTYPE_ID = ?");
			stmt.setLong(1, seasonTypeID);
			rs = stmt.executeQuery();
			// Any matching row is enough, and only the first is read. After an error, false is
			// returned if handle returns.
			return rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
