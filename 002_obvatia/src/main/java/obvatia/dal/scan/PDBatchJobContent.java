/*
 * Reads and writes BATCHJOBCONTENT rows, each tying a batch job to a department with a bulk flag,
 * planned delivery date, status, user and timestamp, and answers the scan workflow's lookups on
 * those rows. Every method takes its connection from Transaction.getConnection(), so it works
 * inside the caller's transaction, and exceptions go to ExceptionHandlerServer.handle. The
 * constructor hands the insert, update and delete SQL to PDPOChild, and create and store bind
 * parameters in the exact column order of those strings. Several queries change with the company
 * short name (BDE, BNL) or with the session's workstation, plant or current batch job.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Department;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.BatchJob;
import obvatia.bl.scan.BatchJobContent;
import obvatia.bl.scan.CustomerProcessListDetail;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.springframework.stereotype.Repository;

@Repository
final public class PDBatchJobContent extends PDPOChild<BatchJobContent> implements IPDBatchJobContent {

	/**
	 * Used only by getPlannedDeliveryDate to get the next contract delivery date when the batch
	 * has no content for the customer yet.
	 */
	private ContractService contractService;

	public PDBatchJobContent() {
		// The three SQL strings are fixed here, so createOrStore's parameter order must keep
		// matching getSQLInsert and getSQLUpdate.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
	}

	@Override
	public ArrayList<BatchJobContent> loadAll(long parentID) throws ServerArchipelException {
		BatchJobContent batchjobcontent;
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<BatchJobContent> al = null;

		try {
			String loadAll = getSQLSelectAll();
			stmtLoadAll = con.prepareStatement(loadAll);

			// Lists the contents of one batch job, joined to their department and customer.
			stmtLoadAll.setLong(1, parentID); // BATCHJOB_ID

			rs = stmtLoadAll.executeQuery();

			al = new ArrayList<>();

			// Columns are read in the exact order of getSQLSelectAll; adding or moving a selected
			// column shifts every later index.
			while (rs.next()) {
				int index = 1;

				long id = rs.getLong(index++);
				batchjobcontent = new BatchJobContent(id);

				long batchJobID = rs.getLong(index++);
				if (rs.wasNull()) {
					batchjobcontent.setBatchJob(null);
				} else {
					batchjobcontent.setBatchJob(new BatchJob(batchJobID));
				}

				long departmentID = rs.getLong(index++);
				if (rs.wasNull()) {
					batchjobcontent.setDepartment(null);
				} else {
					batchjobcontent.setDepartment(new Department(departmentID));
				}

				batchjobcontent.setBulk("Y".equals(rs.getString(index++)));

				batchjobcontent.setPlannedDeliveryDate(rs.getDate(index++));

				batchjobcontent.setStatus(rs.getInt(index++));

				batchjobcontent.setSystemUserID(rs.getLong(index++));

				batchjobcontent.setTimestamp(rs.getTimestamp(index++));

				// The inner join on DEPARTMENT and CUSTOMER returns only contents that have a
				// department, so the department set just above is not null here.
				batchjobcontent.getDepartment().setNumber(rs.getLong(index++));
				batchjobcontent.getDepartment().setDescription(rs.getString(index++));

				batchjobcontent.getDepartment().setCustomer(new Customer(rs.getLong(index++)));
				batchjobcontent.getDepartment().getCustomer().setNumber(rs.getLong(index++));
				batchjobcontent.getDepartment().getCustomer().setName(rs.getString(index++));

				// Runs one extra query per row, giving the batch numbers of other open batches
				// (status <= 2) that also hold this department.
				batchjobcontent.setOtherBatchLinkedToDepartment(getOtherBatchLinkedToDepartment(parentID, batchjobcontent.getDepartment().getID()));

				al.add(batchjobcontent);
			}
		} catch (Exception e) {
			// If the handler returns instead of throwing, the rows collected so far are returned,
			// or null when the failure came before the list was created.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs);
				if (stmtLoadAll != null) {
					stmtLoadAll.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	} // loadAll

	@Override
	public void load(BatchJobContent po) throws ServerArchipelException {
		// Fills the passed object in place from its ID; the other fields are overwritten with the
		// stored values.
		int index = 1;
		BatchJobContent batchjobcontent = po;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = getSQLSelectOneRecord();
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, batchjobcontent.getID()); // BATCHJOBCONTENT.BATCHJOBCONTENT_ID
			index++;

			rs = stmt.executeQuery();

			if (rs.next()) {
				// Column 1 is the ID already known from the object, so reading starts at column 2.
				index = 2;

				long batchJobID = rs.getLong(index++);
				if (rs.wasNull()) {
					batchjobcontent.setBatchJob(null);
				} else {
					batchjobcontent.setBatchJob(new BatchJob(batchJobID));
				}

				long departmentID = rs.getLong(index++);
				if (rs.wasNull()) {
					batchjobcontent.setDepartment(null);
				} else {
					batchjobcontent.setDepartment(new Department(departmentID));
				}

				batchjobcontent.setBulk("Y".equals(rs.getString(index++)));

				batchjobcontent.setPlannedDeliveryDate(rs.getDate(index++));

				batchjobcontent.setStatus(rs.getInt(index++));

				batchjobcontent.setSystemUserID(rs.getLong(index++));

				batchjobcontent.setTimestamp(rs.getTimestamp(index++));
			} else {
				// A missing row becomes an SQLException carrying NO_DATA_FOUND, which the catch
				// below passes to the handler.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	} // load

	/**
	 * Shared binder for insert and update: on insert the new ID is parameter 1 and the data
	 * columns follow, and on update the data columns come first and the ID is the last parameter,
	 * for the WHERE clause. Both cases bind 8 parameters.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		BatchJobContent batchjobcontent = (BatchJobContent) po;

		int index = 1;
		if (createOperation) {
			try {
				// The new ID is taken before binding and written back to the object, so the caller
				// sees it after create returns.
				id = getTableNextID(Transaction.getConnection(), "BATCHJOBCONTENT");
			} catch (Exception ex) {
				// Any failure to get the next ID is turned into an SQLException with a localized
				// message; the original cause is not kept.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			batchjobcontent.setID(id);
			
			stmt.setLong(index, batchjobcontent.getID()); // BATCHJOBCONTENT.BATCHJOBCONTENT_ID
			index++;
		}

		if (batchjobcontent.getBatchJob() == null) {
			// A missing batch job or department is stored as SQL NULL instead of an ID.
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, batchjobcontent.getBatchJob().getID()); // BATCHJOBCONTENT.BATCHJOB_ID
		}
		index++;

		if (batchjobcontent.getDepartment() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, batchjobcontent.getDepartment().getID()); // BATCHJOBCONTENT.DEPARTMENT_LINK_ID
		}
		index++;

		stmt.setString(index++, batchjobcontent.isBulk() ? "Y" : "N"); // BATCHJOBCONTENT.BULKCUSTOMER

		stmt.setDate(index++, batchjobcontent.getPlannedDeliveryDate()); // BATCHJOBCONTENT.PLANNEDDELIVERYDATE

		stmt.setInt(index++, batchjobcontent.getStatus()); // BATCHJOBCONTENT.STATUS

		stmt.setLong(index++, sysUserID); // BATCHJOBCONTENT.SYSTEMUSER_ID

		// The stored timestamp is always the server time of this call; the object's own timestamp
		// is neither used nor updated.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis())); // BATCHJOBCONTENT.TIMESTAMP

		if (!createOperation) {
			// WHERE
			stmt.setLong(index++, po.getID()); // BATCHJOBCONTENT.BATCHJOBCONTENT_ID
		}

		int rows = stmt.executeUpdate();
		// An update that matches no row raises NO_DATA_FOUND; an insert is not checked this way.
		if (!createOperation && (rows == 0)) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		// Returns the new ID on insert and 0 on update.
		return id;
	} // createOrStore

	@Override
	public long create(PreparedStatement stmt, long parentID, BatchJobContent po, long sysUserID) throws SQLException {
		return createOrStore(stmt, parentID, po, sysUserID, true);
	} // create

	@Override
	public void store(PreparedStatement stmt, long parentID, BatchJobContent po, long sysUserID) throws SQLException {
		createOrStore(stmt, parentID, po, sysUserID, false);
	} // store

	/* Business-driven workflow routines */

	@Override
	public void actionsAfterStorePO(BatchJobContent po) throws ServerArchipelException {
		// For company BDE only, once no content of the batch job is left with status <= 2 (the BDE
		// threshold in hasAnotherBatchJobContent), the batch job's STATUS column is updated with
		// values 3 and 2, unless the in-memory batch job already has status 3.
		BatchJobContent bjc = po;

		if (CustomerCode.BDE.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName())) {
			if (bjc.getBatchJob() != null && bjc.getBatchJob().getStatus() != 3) {
				// The count also includes the content just stored, so the update happens only if
				// that content itself has a status above 2.
				if (!hasAnotherBatchJobContent(bjc.getBatchJob().getID())) {
					updateColumn("BATCHJOB", "STATUS", bjc.getBatchJob().getID(), 3, 2);
				}
			}
		}
	}

	/* Business-driven workflow routines */
	@Override
	public void actionsAfterStore(BatchJobContent po) throws ServerArchipelException {
		// Same BDE rule as actionsAfterStorePO, run from the other after-store hook.
		BatchJobContent bjc = po;

		if (CustomerCode.BDE.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName())) {
			if (bjc.getBatchJob() != null && bjc.getBatchJob().getStatus() != 3) {
				if (!hasAnotherBatchJobContent(bjc.getBatchJob().getID())) {
					updateColumn("BATCHJOB", "STATUS", bjc.getBatchJob().getID(), 3, 2);
				}
			}
		}
	}

	private static String getSQLSelectAll() {
		// Inner joins to DEPARTMENT and CUSTOMER, so contents without a department or with a
		// dangling link are left out of loadAll.
		return "select A.BATCHJOBCONTENT_ID, A.BATCHJOB_ID, A.DEPARTMENT_LINK_ID, A.BULKCUSTOMER, A.PLANNEDDELIVERYDATE, A.STATUS, A.SYSTEMUSER_ID, A.TIMESTAMP, "
				+ " B.DEPARTMENTNUMBER, B.DESCRIPTION, C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME from BATCHJOBCONTENT A, DEPARTMENT B, CUSTOMER C where A.BATCHJOB_ID = ? "
				+ "AND A.DEPARTMENT_LINK_ID = B.DEPARTMENT_ID AND B.CUSTOMER_ID = C.CUSTOMER_ID ";
	}

	private static String getSQLSelectOneRecord() {
		return "select BATCHJOBCONTENT_ID, BATCHJOB_ID, DEPARTMENT_LINK_ID, BULKCUSTOMER, PLANNEDDELIVERYDATE, STATUS, "
				+ "SYSTEMUSER_ID, TIMESTAMP from BATCHJOBCONTENT where BATCHJOBCONTENT_ID = ?";
	}

	private static String getSQLInsert() {
		return "insert into BATCHJOBCONTENT (BATCHJOBCONTENT_ID, BATCHJOB_ID, DEPARTMENT_LINK_ID, BULKCUSTOMER, PLANNEDDELIVERYDATE, STATUS, "
				+ "SYSTEMUSER_ID, TIMESTAMP ) values ( " + getParams(8) + " )";
	}

	private static String getSQLUpdate() {
		return "update BATCHJOBCONTENT set BATCHJOB_ID = ?, DEPARTMENT_LINK_ID = ?, BULKCUSTOMER = ?, PLANNEDDELIVERYDATE = ?, STATUS = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ?  where BATCHJOBCONTENT_ID = ? ";
	}

	private static String getSQLDelete() {
		return "delete from BATCHJOBCONTENT where BATCHJOBCONTENT_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo() {
		// Selects the user and timestamp of one row with a row lock held until the transaction
		// ends.
		return "select SYSTEMUSER_ID, TIMESTAMP from BATCHJOBCONTENT " + "where BATCHJOBCONTENT_ID = ? for update ";
	}

	@Override
	public long getParentID(PersistentObject po) {
		BatchJobContent batchjobcontent = (BatchJobContent) po;

		// Requires a batch job on the object; a content without one fails here.
		return batchjobcontent.getBatchJob().getID();
	}

	@Override
	public String getErrorMessage(PersistentObject po) {
		BatchJobContent batchjobcontent = (BatchJobContent) po;
		StringBuffer msg = new StringBuffer();
		msg.append("formatted message here");
		return msg.toString();
	}

	/**
	 * Returns the batch numbers of other batch jobs that hold a content of this department, where
	 * both the content and the batch job have status <= 2, as a comma-separated string, for
	 * example rows 101 and 205 give "101,205". With no match the result is the empty string.
	 */
	public String getOtherBatchLinkedToDepartment(long batchID, long departmentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		String result = "";

		try {
			sqlStatement = "select distinct b.batchnumber from batchjobcontent a, batchjob b "
					+ "where a.batchjob_id != ? and a.department_link_id = ? and a.status <= 2 "
					+ "and b.status <= 2 and a.batchjob_id = b.batchjob_id "
					+ "and a.batchjob_id <> ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, batchID);
			stmt.setLong(2, departmentID);
			// The third parameter is compared with a BATCHJOB_ID as well.
			stmt.setLong(3, batchID);

			rs = stmt.executeQuery();

			StringBuilder sb = new StringBuilder(result);

			while (rs.next()) {
				// A comma goes in front of every number except the first, so the list has no
				// leading or trailing separator.
				if (!sb.toString().equals("")) {
					ABSUtil.concatenateStringsToStringBuilder(sb, new String[] { "," });
				}
				ABSUtil.concatenateStringsToStringBuilder(sb, new String[] { String.valueOf(rs.getLong(1)) });
			}
			result = sb.toString();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public Date getPlannedDeliveryDate(long batchID, long departmentID, long customerID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		Date myDate = null;
		Date currentDate = new Date(System.currentTimeMillis());
		Date plannedDelDate = null;
		try {
			sqlStatement = "select 1\n        from batchjobcontent bjc, batchjob bj, department d\n       where bjc.batchjob_id = bj.batchjob_id\n         and bjc.department_link_id = d.department_id\n         and d.customer_id = ?\n         and bj.batchjob_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setLong(2, batchID);
			rs = stmt.executeQuery();
			// No content of any department of this customer is in the batch yet, so the date comes
			// from the contract service, starting from tomorrow.
			if (!rs.next()) {
				plannedDelDate = ABSUtil.getDatePlusDays(currentDate, 1);
				myDate = contractService.getNextDeliveryDateWithinTrans(plannedDelDate, customerID, departmentID, 2, true, false, 0, -2);
			} else {
				// Otherwise the latest planned date among this department's contents in the batch
				// is kept, for example dates of day 3 and day 5 give day 5. It stays null if the
				// customer is present only through other departments.
				DbUtils.close(stmt);
				stmt = con.prepareStatement("select bjc.planneddeliverydate\n  from batchjobcontent bjc\n where bjc.department_link_id = ?\n" + "   and bjc.batchjob_id = ?");
				stmt.setLong(1, departmentID);
				stmt.setLong(2, batchID);
				rs = stmt.executeQuery();
				while (rs.next()) {
					if (myDate == null) {
						myDate = rs.getDate(1);
					}
					if (ABSUtil.compareSQLDates(myDate, rs.getDate(1)) < 0) {
						myDate = rs.getDate(1);
					}
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return myDate;
	}

	@Override
	public String useAtAnotherWorkstation(long departmentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;

		try {
			sqlStatement = "SELECT W.CODE FROM BATCHJOBCONTENT B, CUSTOMERPROCESSLIST C, CUSTOMERPROCESSLISTDETAIL D, WORKSTATION W " + "WHERE B.DEPARTMENT_LINK_ID = ? "
					+ "AND B.STATUS = 2 AND B.BATCHJOBCONTENT_ID = D.BATCHJOBCONTENT_ID AND D.CUSTOMERPROCESSLIST_ID = C.CUSTOMERPROCESSLIST_ID AND "
					+ "C.WORKSTATION_ID = W.WORKSTATION_ID AND B.BATCHJOB_ID  <> ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, departmentID);
			BatchJob currentBatchJob = this.getSession().getCurrentBatchJob();
			// With no current batch job, -1 is bound, so contents in any batch job whose ID is not
			// -1 qualify.
			stmt.setLong(2, currentBatchJob != null ? currentBatchJob.getID() : -1L);

			rs = stmt.executeQuery();

			// Only the first row is read; the query has no ORDER BY, so with several workstations
			// the one returned is not fixed.
			if (rs.next()) {
				return rs.getString(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return null;
	}

	@Override
	public String getOtherBatchLinkedToDepartment(long batchJobContentID, long departmentID, java.sql.Date plannedDeliveryDate) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		String result = "";
		int index;
		boolean isBNL = CustomerCode.BNL.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
		try {
			sqlStatement = "select distinct b.batchnumber from batchjobcontent a, batchjob b "
					+ "where a.batchjob_id = b.batchjob_id and a.batchjobcontent_id <> ? and a.department_link_id = ? "
					+ "and a.planneddeliverydate <= ? and a.batchjob_id <> (select a2.batchjob_id "
					+ "from batchjobcontent a2 where a2.batchjobcontent_id = ?)" + (isBNL ? "and a.status in (?, ?) " : "and a.status = ? and b.workstation_id <> ?");

			stmt = con.prepareStatement(sqlStatement);

			index = 1;
			stmt.setLong(index++, batchJobContentID);
			stmt.setLong(index++, departmentID);
			stmt.setDate(index++, plannedDeliveryDate);
			stmt.setLong(index++, batchJobContentID);

			// Status 2 is bound in both branches; BNL adds status 1 as its second value, the
			// others bind the session workstation ID.
			stmt.setInt(index++, 2);
			if (!isBNL) {
				stmt.setLong(index++, getSession().getWorkstation().getID());
			} else {
				stmt.setInt(index++, 1);
			}

			rs = stmt.executeQuery();

			StringBuilder sb = new StringBuilder(result);

			while (rs.next()) {
				if (!sb.toString().equals("")) {
					ABSUtil.concatenateStringsToStringBuilder(sb, new String[] { "," });
				}
				ABSUtil.concatenateStringsToStringBuilder(sb, new String[] { String.valueOf(rs.getLong(1)) });
			}
			result = sb.toString();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}

	@Override
	public ArrayList getAllBatchJobContentsForDeliveryNote(long departmentID, Date delDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		ArrayList all = new ArrayList();
		BatchJobContent bjc;
		try {
			// The left outer join gives one row per process list detail; a content with several
			// details is still added only once.
			sqlStatement = "select a.batchjobcontent_id, a.batchjob_id," + "a.status, b.customerprocesslistdetail_id  from batchjobcontent a left outer join "
					+ "customerprocesslistdetail b on a.batchjobcontent_id = b.batchjobcontent_id " + "where a.department_link_id = ? and a.status < "
					+ 4 + " " + "and a.planneddeliverydate <= ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, departmentID);
			stmt.setDate(2, delDate);

			rs = stmt.executeQuery();
			Set<Long> seen = new HashSet<>();
			while (rs.next()) {
				bjc = new BatchJobContent(rs.getLong(1));
				bjc.setBatchJob(new BatchJob(rs.getLong(2)));
				int status = rs.getInt(3);
				// The value is read only so that wasNull reports whether the content has a process
				// list detail; wasNull must stay directly after this read.
				rs.getLong(4);
				// Contents without a process list detail are only taken with status 1 or 3
				if (rs.wasNull() && status != 3 && status != 1) {
					continue;
				}
				// Keeps the first row of each content ID, so a content with two details, giving
				// two joined rows, is added once.
				if (seen.add(bjc.getID())) {
					all.add(bjc);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return all;
	}

	@Override
	public ArrayList getAllBatchJobContentsForDepartment(long departmentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		String useAtWorkstation;
		ArrayList all = new ArrayList();
		BatchJobContent bjc = null;
		try {
			sqlStatement = "select bjc.batchjobcontent_id, bjc.batchjob_id, bj.batchnumber, bjc.planneddeliverydate, bjc.status,\n" + "(select min(w.code) from batchjobcontent b, customerprocesslist c, customerprocesslistdetail d, workstation w \n"
					+ "where b.batchjob_id = bj.batchjob_id and b.status = 2 \n"
					+ " and b.batchjobcontent_id = d.batchjobcontent_id \n" + "and d.customerprocesslist_id = c.customerprocesslist_id and c.workstation_id = w.workstation_id) \n"
					+ "from batchjobcontent bjc, batchjob bj\n" + "where bj.batchjob_id = bjc.batchjob_id\n" + "and bjc.department_link_id = ?\n" + "and bjc.planneddeliverydate >= ?\n";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, departmentID);
			// Today's date, at midnight, is compared with the planned delivery date.
			stmt.setDate(2, Date.valueOf(new Date(System.currentTimeMillis()).toString()));

			rs = stmt.executeQuery();
			while (rs.next()) {
				bjc = new BatchJobContent(rs.getLong(1));
				bjc.setBatchJob(new BatchJob(rs.getLong(2)));
				bjc.getBatchJob().setBatchnumber(rs.getLong(3));
				bjc.setPlannedDeliveryDate(rs.getDate(4));
				bjc.setStatus(rs.getInt(5));
				useAtWorkstation = rs.getString(6);
				// The subquery gives NULL when no status 2 content of the batch job is linked to a
				// workstation.
				if (rs.wasNull()) {
					bjc.getBatchJob().setUseAtWorkstation(null);
				} else {
					bjc.getBatchJob().setUseAtWorkstation(useAtWorkstation);
				}
				all.add(bjc);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return all;
	}

	@Override
	public void releaseBatch(long bjcID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement;

		try {
			sqlStatement = "update batchjobcontent bjc set bjc.status = ? " + " where bjc.batchjobcontent_id = ? "
					+ "   and bjc.status != " + 4 + " "
					+ "   and bjc.batchjob_id in "
					+ "       (select bj.batchjob_id from batchjob bj where bj.workstation_id = ?)";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setInt(index++, 3);
			stmt.setLong(index++, bjcID);
			// Only batch jobs of the workstation requesting the release are affected.
			stmt.setLong(index++, getSession().getWorkstationID());

			stmt.executeUpdate();
		} // try
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		} // finally
	} // releaseBatch

	@Override
	public ArrayList getAllBatchJobContentsForCPL(CustomerProcessListDetail cpld) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		ArrayList all = new ArrayList();
		BatchJobContent bjc = null;
		int index;
		try {
			if (cpld == null) {
				// A null detail gives an empty list without querying.
				return all;
			}
			sqlStatement = "select bjc.batchjobcontent_id, bjc.batchjob_id, bjc.planneddeliverydate, bjc.status\n" + "  from customerprocesslistdetail a, batchjobcontent bjc\n"
					+ " where a.customerprocesslist_id = ?\n" + "   and a.batchjobcontent_id = bjc.batchjobcontent_id\n";

			stmt = con.prepareStatement(sqlStatement);
			index = 1;
			stmt.setLong(index++, cpld.getCustomerProcessList().getID());

			rs = stmt.executeQuery();
			while (rs.next()) {
				bjc = new BatchJobContent(rs.getLong(1));
				bjc.setBatchJob(new BatchJob(rs.getLong(2)));
				bjc.setPlannedDeliveryDate(rs.getDate(3));
				bjc.setStatus(rs.getInt(4));
				all.add(bjc);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return all;
	}

	@Override
	public boolean hasAnotherBatchJobContent(long bjID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		String companyShortName = AppServer.getInstance().getCompanyShortName();
		try {
			sqlStatement = "select count(1)\n" + "  from BATCHJOBCONTENT\n" + " where BATCHJOB_ID = ?\n" + "   and STATUS <= ?";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, bjID);
			// The status threshold depends on the company
			if (CustomerCode.BDE.getCode().equalsIgnoreCase(companyShortName)) {
				stmt.setLong(index++, 2L);
			} else {
				stmt.setLong(index++, 3L);
			}

			rs = stmt.executeQuery();

			if (rs.next()) {
				return rs.getInt(1) > 0;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when the handler returns after an error, since count always yields one row.
		return false;
	}

	/**
	 * Get the number of new batches belonging to supplied delivery date and department
	 */
	@Override
	public int getNumberOfNewBatches(Date delDate, long depID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		// The plant comes from the session's current business unit, so a session without one fails
		// before the query.
		BusinessUnit bu = this.getSession().getCurrentBusinessUnit();
		try {
			sqlStatement = "select count(1)\r\n" + "  from BATCHJOBCONTENT bjc, batchjob bj\r\n" + " where bj.batchjob_id = bjc.batchjob_id\r\n" + "   and bj.plant_id = ?\r\n"
					+ "   and bjc.status = " + 1 + "\r\n" + "   and bjc.planneddeliverydate = ?\r\n" + "   and bjc.department_link_id = ?";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, bu.getPlant().getID());
			stmt.setDate(index++, delDate);
			stmt.setLong(index++, depID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				return rs.getInt(1);
			} else {
				// -1 is returned if no row comes back, or when the handler returns after an error.
				return -1;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}
}
