/*
 * Stores compliancy templates, each a code and a description, in COMPLIANCYTEMPLATE. The
 * constructor supplies the SQL texts to the PersistenceDelegate base. loadInfo reads one row by
 * ID, and getCollection reads a filtered list sorted by CODE through readList. create and store
 * both go through createOrStore, which also stamps the object with the writing user and the
 * current time.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.CompliancyTemplate;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the compliancy templates of contracts (table COMPLIANCYTEMPLATE).
 */
@Repository
public class PDCompliancyTemplate extends PersistenceDelegate<CompliancyTemplate> implements IPDCompliancyTemplate {

	/**
	 * TABLE_FIELDS fixes the column order that readDataIntoObject reads and that CREATE's
	 * placeholders take, so all three must change together.
	 */
	public PDCompliancyTemplate() {
		TABLENAME = "COMPLIANCYTEMPLATE";
		TABLE_FIELDS = "COMPLIANCYTEMPLATE_ID,CODE,DESCRIPTION,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from COMPLIANCYTEMPLATE where COMPLIANCYTEMPLATE_ID = ? ";
		CREATE = "insert into COMPLIANCYTEMPLATE (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update COMPLIANCYTEMPLATE set CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where COMPLIANCYTEMPLATE_ID = ? ";
		REMOVE = "delete from COMPLIANCYTEMPLATE where COMPLIANCYTEMPLATE_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from COMPLIANCYTEMPLATE where COMPLIANCYTEMPLATE_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CompliancyTemplate template, int idx) throws SQLException {
		template.setID(rs.getLong(idx++));
		template.setCode(rs.getString(idx++));
		template.setDescription(rs.getString(idx++));
		template.setSystemUserID(rs.getLong(idx++));
		template.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CompliancyTemplate template) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, template.getID());
			rs = stmt.executeQuery();
			// An unknown ID raises a SQLException whose vendor code is NO_DATA_FOUND.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, template, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<CompliancyTemplate> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			// A null where clause from getSQLWhere means no filter and no variables to bind.
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from COMPLIANCYTEMPLATE "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by COMPLIANCYTEMPLATE.CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			return readList(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Reached only when the exception handler returns; the result is then null, not an
			// empty list.
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private ArrayList<CompliancyTemplate> readList(PreparedStatement stmt) throws Exception {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			ArrayList<CompliancyTemplate> list = new ArrayList<CompliancyTemplate>();
			while (rs.next()) {
				CompliancyTemplate template = new CompliancyTemplate();
				readDataIntoObject(rs, template, 1);
				list.add(template);
			}
			return list;
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Parameter positions differ by mode. On create with next ID 7, the binding is 1 = 7, 2 =
	 * code, 3 = description, 4 = user and 5 = timestamp. On store of template 7, it is 1 = code, 2
	 * = description, 3 = user, 4 = timestamp and 5 = 7 in the where clause.
	 */
	private long createOrStore(PreparedStatement stmt, CompliancyTemplate template, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = template.getID();
		if (createOperation) {
			// The object holds the new ID from here on, even if the insert that follows fails.
			id = getTableNextID(Transaction.getConnection(), "COMPLIANCYTEMPLATE");
			template.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, template.getCode());
		stmt.setString(index++, template.getDescription());
		stmt.setLong(index++, sysUserID);
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		if (!createOperation)
			stmt.setLong(index++, id);
		int rows = stmt.executeUpdate();
		// An update that touches no row means the template has since been removed, and it is
		// reported as NO_DATA_FOUND. The count of an insert is not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		template.setSystemUserID(sysUserID);
		template.setTimestamp(timestamp);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, CompliancyTemplate template, long sysUserID) throws Exception {
		return createOrStore(stmt, template, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, CompliancyTemplate template, long sysUserID) throws Exception {
		createOrStore(stmt, template, sysUserID, false);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("ID"))
			return "COMPLIANCYTEMPLATE.COMPLIANCYTEMPLATE_ID";
		if (property.equals("code"))
			return "COMPLIANCYTEMPLATE.CODE";
		if (property.equals("description"))
			return "COMPLIANCYTEMPLATE.DESCRIPTION";
		// Only ID, code and description can appear in selection criteria; any other name throws.
		throw new IllegalArgumentException("Wrong property : " + property);
	}
}
