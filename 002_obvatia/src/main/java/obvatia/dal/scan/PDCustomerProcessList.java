/*
 * Reads and writes CUSTOMERPROCESSLIST rows for CustomerProcessList and answers questions about
 * the lists that are linked through CUSTOMERPROCESSLISTDETAIL to batch job contents. The
 * constructor sets the base class's SQL strings. create, store and loadInfo bind or read
 * statements whose placeholders follow CREATE, STORE and LOAD, using bindValues and
 * readDataIntoObject, which both keep the column order of FIELDS. A batch job content counts as
 * open while nvl(STATUS, 0) < 3. OPEN_CPL and the other queries share this test. Workstations and
 * colours come back as objects that hold only their ID.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.SortingColor;
import obvatia.bl.scan.CustomerProcessList;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerProcessList (CUSTOMERPROCESSLIST).
 */
@Repository
public class PDCustomerProcessList extends PersistenceDelegate<CustomerProcessList> implements IPDCustomerProcessList {

	/**
	 * The order here is the order readDataIntoObject reads and CREATE writes: ID, workstation,
	 * colour, user, timestamp. Changing it means changing both.
	 */
	private static final String FIELDS = "CUSTOMERPROCESSLIST_ID,WORKSTATION_ID,SORTINGCOLOR_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerProcessList() {
		// There are five placeholders: the ID bound by create, then the four values from
		// bindValues.
		CREATE = "insert into CUSTOMERPROCESSLIST (" + FIELDS + ") values (" + getParams(5) + ")";
		// The ID comes last, after the four values that bindValues binds from index 1. This
		// matches store, which sets the ID at the returned index 5.
		STORE = "update CUSTOMERPROCESSLIST set WORKSTATION_ID = ?, SORTINGCOLOR_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERPROCESSLIST_ID = ?";
		REMOVE = "delete from CUSTOMERPROCESSLIST where CUSTOMERPROCESSLIST_ID = ?";
		TABLENAME = "CUSTOMERPROCESSLIST";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERPROCESSLIST where CUSTOMERPROCESSLIST_ID = ?";
		// Selects the row's user and timestamp and locks the row with for update.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERPROCESSLIST where CUSTOMERPROCESSLIST_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, CustomerProcessList o, long sysUserID) throws Exception {
		// The ID comes from getTableNextID on the current transaction's connection and is set on
		// the object before the insert, so the object carries its new ID when create returns.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERPROCESSLIST");
		o.setID(id);
		stmt.setLong(1, id);
		// Binding starts at 2 because parameter 1 holds the ID.
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CustomerProcessList o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no row has this ID. That case is raised as an SQLException
		// carrying the NO_DATA_FOUND code instead of passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerProcessList o, long sysUserID) throws SQLException {
		// A missing workstation or colour is bound as a NUMERIC null, not dereferenced.
		if (o.getWorkstation() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, o.getWorkstation().getID());
		if (o.getSortingcolor() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, o.getSortingcolor().getID());
		// The user and the time come from the caller and the clock, not from the object, so each
		// create or store stamps the current user and time. From idx 1 the indexes are:
		// workstation 1, colour 2, user 3, time 4, return 5.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerProcessList o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// No row for the ID gives the same NO_DATA_FOUND SQLException that store uses.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			// The statement came from the caller and stays open; only the result set is closed
			// here.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, CustomerProcessList o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// JDBC getLong returns 0 for a SQL null, so wasNull() is what tells a missing workstation
		// or colour apart from ID 0.
		long id = rs.getLong(idx++);
		o.setWorkstation(rs.wasNull() ? null : new obvatia.bl.applicationaccess.Workstation(id));
		id = rs.getLong(idx++);
		o.setSortingcolor(rs.wasNull() ? null : sortingColor(id));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<CustomerProcessList> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerProcessList> result = new ArrayList<CustomerProcessList>();
		try {
			// A null where-clause means the criteria add no conditions, so every row is selected
			// and no variables are bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERPROCESSLIST"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMERPROCESSLIST_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerProcessList o = new CustomerProcessList();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns, the rows read before the failure are still returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CustomerProcessList> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerProcessList> result = new ArrayList<CustomerProcessList>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// The parameters are bound with setObject in the order given, starting at index 1.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerProcessList o = new CustomerProcessList();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The colour object carries only its ID; its other properties stay unset.
	 */
	private static SortingColor sortingColor(long id) {
		SortingColor color = new SortingColor();
		color.setID(id);
		return color;
	}

	/** the process lists whose details hold batch job contents that are still open (status new or in progress) */
	private static final String OPEN_CPL = "select CPLD.CUSTOMERPROCESSLIST_ID from CUSTOMERPROCESSLISTDETAIL CPLD "
			+ "join BATCHJOBCONTENT BJC on BJC.BATCHJOBCONTENT_ID = CPLD.BATCHJOBCONTENT_ID where nvl(BJC.STATUS, 0) < 3";

	@Override
	public SortingColor getSortingColorOfBJC(long bjcID) throws ServerArchipelException {
		// max() yields one value even when several lists hold the content, which is the highest
		// colour ID. A result below 0, as with the default -1 passed here, becomes null.
		long id = obvatia.dal.SqlHelper.queryLong(-1, "select max(CPL.SORTINGCOLOR_ID) from CUSTOMERPROCESSLIST CPL join CUSTOMERPROCESSLISTDETAIL CPLD "
				+ "on CPLD.CUSTOMERPROCESSLIST_ID = CPL.CUSTOMERPROCESSLIST_ID where CPLD.BATCHJOBCONTENT_ID = ?", bjcID);
		return id < 0 ? null : sortingColor(id);
	}

	@Override
	public void deleteCPLForBatchJobContent(long bjcID) throws ServerArchipelException {
		// the details of the batch job content, then the process lists left without details
		obvatia.dal.SqlHelper.execute("delete from CUSTOMERPROCESSLISTDETAIL where BATCHJOBCONTENT_ID = ?", bjcID);
		// The details are deleted first, so the not-exists test then finds the lists left empty.
		// The second delete removes every list in the table that has no details, not only the
		// lists of this content.
		obvatia.dal.SqlHelper.execute("delete from CUSTOMERPROCESSLIST CPL where not exists (select 1 from CUSTOMERPROCESSLISTDETAIL CPLD "
				+ "where CPLD.CUSTOMERPROCESSLIST_ID = CPL.CUSTOMERPROCESSLIST_ID)");
	}

	/**
	 * The content's planned delivery date and the given date are both truncated, so the time of
	 * day is ignored. The given content and detail are excluded from the count.
	 */
	@Override
	public boolean existsAnotherCPL(long departmentID, long bjcID, long cpldID, Date date) throws ServerArchipelException {
		// another detail of a process list for an open batch job content of the department with the same planned delivery date
		return obvatia.dal.SqlHelper.queryLong(0, "select count(*) from CUSTOMERPROCESSLISTDETAIL CPLD join BATCHJOBCONTENT BJC "
				+ "on BJC.BATCHJOBCONTENT_ID = CPLD.BATCHJOBCONTENT_ID where BJC.DEPARTMENT_LINK_ID = ? and BJC.BATCHJOBCONTENT_ID <> ? "
				+ "and CPLD.CUSTOMERPROCESSLISTDETAIL_ID <> ? and nvl(BJC.STATUS, 0) < 3 and trunc(BJC.PLANNEDDELIVERYDATE) = trunc(?)",
				departmentID, bjcID, cpldID, date) > 0;
	}

	@Override
	public List<SortingColor> getUsedSortingColors() throws ServerArchipelException {
		// the colours of the process lists of open batch job contents
		List<SortingColor> result = new ArrayList<SortingColor>();
		// distinct lists each colour once, and lists without a colour are skipped.
		for (Long id : obvatia.dal.SqlHelper.longs("select distinct SORTINGCOLOR_ID from CUSTOMERPROCESSLIST where SORTINGCOLOR_ID is not null "
				+ "and CUSTOMERPROCESSLIST_ID in (" + OPEN_CPL + ")"))
			result.add(sortingColor(id));
		return result;
	}

	@Override
	public boolean existsColorPerWorkstation(PersistentObject po, boolean bCreateOrStore) throws ServerArchipelException {
		// another open process list of the workstation has the colour; a list being stored does not count itself
		CustomerProcessList cpl = (CustomerProcessList) po;
		// A list without a colour cannot clash, so the query is not run.
		if (cpl.getSortingcolor() == null)
			return false;
		// When the list names no workstation, the session's workstation is used.
		long workstationID = cpl.getWorkstation() != null ? cpl.getWorkstation().getID() : getSession().getWorkstation().getID();
		// With bCreateOrStore true, -1 is the excluded ID, so the list's own row is counted if it
		// is already open. With false, its own ID is left out.
		return obvatia.dal.SqlHelper.queryLong(0, "select count(*) from CUSTOMERPROCESSLIST where SORTINGCOLOR_ID = ? and WORKSTATION_ID = ? "
				+ "and CUSTOMERPROCESSLIST_ID <> ? and CUSTOMERPROCESSLIST_ID in (" + OPEN_CPL + ")", cpl.getSortingcolor().getID(), workstationID,
				bCreateOrStore ? -1L : cpl.getID()) > 0;
	}

	@Override
	public CustomerProcessList getCustomerProcessList(long depID) throws ServerArchipelException {
		// the process list of the department's open batch job contents
		ArrayList<CustomerProcessList> result = select("select " + FIELDS + " from CUSTOMERPROCESSLIST where CUSTOMERPROCESSLIST_ID in "
				+ "(select CPLD.CUSTOMERPROCESSLIST_ID from CUSTOMERPROCESSLISTDETAIL CPLD join BATCHJOBCONTENT BJC on BJC.BATCHJOBCONTENT_ID = CPLD.BATCHJOBCONTENT_ID "
				+ "where BJC.DEPARTMENT_LINK_ID = ? and nvl(BJC.STATUS, 0) < 3) order by CUSTOMERPROCESSLIST_ID desc", depID);
		// The rows are sorted by descending ID, so when several lists match, the one with the
		// highest ID is returned; null if none matches.
		return result.isEmpty() ? null : result.get(0);
	}
}
