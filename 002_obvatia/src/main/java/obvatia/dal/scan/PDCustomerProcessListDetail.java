/*
 * Maps CustomerProcessListDetail to CUSTOMERPROCESSLISTDETAIL rows, each linking a batch job
 * content to a customer process list together with the user and time of the last write. The
 * constructor sets the base class's SQL strings. create and store bind through bind, and loadInfo
 * and the queries read through readDataIntoObject, all in the column order of FIELDS.
 * getDBColumnByProperty maps property names to columns, or to subqueries for workstation and
 * plantDepartment. The selection methods return null, not an empty list, when a handled exception
 * lets them finish.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.BatchJobContent;
import obvatia.bl.scan.CustomerProcessList;
import obvatia.bl.scan.CustomerProcessListDetail;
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
 * The CustomerProcessListDetail rows of the CUSTOMERPROCESSLISTDETAIL table.
 */
@Repository
public class PDCustomerProcessListDetail extends PersistenceDelegate<CustomerProcessListDetail> implements IPDCustomerProcessListDetail {
	/**
	 * The column order is shared by CREATE, LOAD and readDataIntoObject: ID, batch job content,
	 * list, user, timestamp.
	 */
	private static final String FIELDS = "customerprocesslistdetail_id, batchjobcontent_id, customerprocesslist_id, systemuser_id, timestamp";

	public PDCustomerProcessListDetail() {
		TABLENAME = "CUSTOMERPROCESSLISTDETAIL";
		TABLENAME_ID = "CUSTOMERPROCESSLISTDETAIL_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into CUSTOMERPROCESSLISTDETAIL (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update CUSTOMERPROCESSLISTDETAIL set batchjobcontent_id = ?, customerprocesslist_id = ?, systemuser_id = ?, timestamp = ? where customerprocesslistdetail_id = ?";
		LOAD = "select " + FIELDS + " from CUSTOMERPROCESSLISTDETAIL where customerprocesslistdetail_id = ?";
		REMOVE = "delete from CUSTOMERPROCESSLISTDETAIL where customerprocesslistdetail_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from CUSTOMERPROCESSLISTDETAIL where customerprocesslistdetail_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, CustomerProcessListDetail obj, long sysUserID) throws SQLException {
		// From idx 1 the bindings are: content 1, list 2, user 3, time 4; the method returns 5,
		// where store binds the ID.
		if (obj.getBatchJobContent() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getBatchJobContent().getID());
		if (obj.getCustomerProcessList() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getCustomerProcessList().getID());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CustomerProcessListDetail obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		long batchJobContentID = rs.getLong(idx++);
		obj.setBatchJobContent(rs.wasNull() ? null : new BatchJobContent(batchJobContentID));
		long customerProcessListID = rs.getLong(idx++);
		// Unlike the batch job content, which is set to null, a null list ID leaves the object's
		// list property untouched.
		if (!rs.wasNull()) {
			CustomerProcessList customerProcessList = new CustomerProcessList();
			customerProcessList.setID(customerProcessListID);
			obj.setCustomerProcessList(customerProcessList);
		}
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, CustomerProcessListDetail obj, long sysUserID) throws Exception {
		// The new ID is taken before the insert and written into the object, so the caller sees it
		// after create.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERPROCESSLISTDETAIL");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		// The update count is not checked here.
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CustomerProcessListDetail obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means the ID does not exist, and this is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerProcessListDetail obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			// Only the result set is closed; the statement is the caller's.
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<CustomerProcessListDetail> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// "where 0 = 0" lets select append " and " plus the criteria without checking whether a
		// where clause already exists.
		return select("select " + FIELDS + " from CUSTOMERPROCESSLISTDETAIL where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<CustomerProcessListDetail> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A null selection criteria object gives no extra condition, so every row is returned.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by customerprocesslistdetail_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<CustomerProcessListDetail> result = new ArrayList<CustomerProcessListDetail>();
			while (rs.next()) {
				CustomerProcessListDetail obj = new CustomerProcessListDetail();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// On a handled exception the result is null, not an empty list, so callers must check
			// for null.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// A null property throws NullPointerException at equals.
		if (property.equals("id"))
			return "CUSTOMERPROCESSLISTDETAIL.CUSTOMERPROCESSLISTDETAIL_ID";
		if (property.equals("batchJobContent"))
			return "CUSTOMERPROCESSLISTDETAIL.BATCHJOBCONTENT_ID";
		if (property.equals("customerProcessList"))
			return "CUSTOMERPROCESSLISTDETAIL.CUSTOMERPROCESSLIST_ID";
		// the workstation of the detail's list, and the plant department of the batch job of its content (JABSMenuBar)
		if (property.equals("workstation"))
			return "(select cpl.WORKSTATION_ID from CUSTOMERPROCESSLIST cpl where cpl.CUSTOMERPROCESSLIST_ID = CUSTOMERPROCESSLISTDETAIL.CUSTOMERPROCESSLIST_ID)";
		// Both subqueries refer to CUSTOMERPROCESSLISTDETAIL by its table name, so they only work
		// in queries that use that name without an alias, as the statements of this class do.
		if (property.equals("plantDepartment"))
			return "(select bj.PLANTDEPARTMENT_ID from BATCHJOBCONTENT bjc, BATCHJOB bj where bjc.BATCHJOBCONTENT_ID = CUSTOMERPROCESSLISTDETAIL.BATCHJOBCONTENT_ID"
					+ " and bj.BATCHJOB_ID = bjc.BATCHJOB_ID)";
		// Any other property is returned unchanged and used as a column name.
		return property;
	}

	/** @return the details that match the criteria and belong to the contents of the batch job (of any batch job for 0 or less) */
	@Override
	public ArrayList<CustomerProcessListDetail> getCollection(SelectionCriteria sc, long batchJobId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			// The "? <= 0 or" test lets one statement serve both cases, with the same value bound
			// twice. For example, 0 makes the first test true, so every detail qualifies, while 42
			// keeps only the details of batch job 42's contents.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERPROCESSLISTDETAIL where (? <= 0 or batchjobcontent_id in"
					+ " (select batchjobcontent_id from BATCHJOBCONTENT where batchjob_id = ?))" + (sqlWhere != null ? " and " + sqlWhere : "")
					+ " order by customerprocesslist_id, customerprocesslistdetail_id");
			stmt.setLong(1, batchJobId);
			stmt.setLong(2, batchJobId);
			if (sqlWhere != null)
				doBindVariables(3, stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<CustomerProcessListDetail> result = new ArrayList<CustomerProcessListDetail>();
			while (rs.next()) {
				CustomerProcessListDetail obj = new CustomerProcessListDetail();
				readDataIntoObject(rs, obj, 1);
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

	/** @return the detail of the customer process list for the batch job content, or null */
	@Override
	public CustomerProcessListDetail getCustomerProcessListDetail(long cplID, long bjcID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The rows are sorted by detail ID, so when several details match, the one with the
			// lowest ID is returned.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERPROCESSLISTDETAIL where customerprocesslist_id = ?"
					+ " and batchjobcontent_id = ? order by customerprocesslistdetail_id");
			stmt.setLong(1, cplID);
			stmt.setLong(2, bjcID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			CustomerProcessListDetail detail = new CustomerProcessListDetail();
			readDataIntoObject(rs, detail, 1);
			return detail;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
