/*
 * Maps InvoiceJobBusinessUnit objects to rows of INVOICEJOBBUSINESSUNIT and back, as children of
 * an invoice job whose ID fills invoicejob_id. The constructor hands the insert, update and delete
 * statements to PDPOChild and sets the load and lock statements. create and store fill those
 * statements through bind, while loadInfo, loadAll and getCollection turn rows back into objects
 * through readDataIntoObject. Every read path depends on readDataIntoObject taking the columns in
 * the order of FIELDS, and bind depends on the insert and update listing their columns in that
 * same order after the ID.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.billing.InvoiceJobBusinessUnit;
import obvatia.bl.plant.BusinessUnit;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The InvoiceJobBusinessUnit rows of the INVOICEJOBBUSINESSUNIT table, the business units of an invoice job.
 */
@Repository
public class PDInvoiceJobBusinessUnit extends PDPOChild<InvoiceJobBusinessUnit> implements IPDInvoiceJobBusinessUnit {
	/**
	 * Column order shared by the insert, the loads and readDataIntoObject; a change here has to be
	 * made in bind, in readDataIntoObject and in the count of 13 given to getParams, all together.
	 */
	private static final String FIELDS = "invoicejobbusinessunit_id, invoicejob_id, businessunit_id, firstinvno, generationrun, lastinvno, noofchildinvoices, noofinvoicecreated, simulationrun, totalamountexclvatforbu, totalamountinclvatforbu, systemuser_id, timestamp";

	public PDInvoiceJobBusinessUnit() {
		super("insert into INVOICEJOBBUSINESSUNIT (" + FIELDS + ") values (" + getParams(13) + ")",
				"update INVOICEJOBBUSINESSUNIT set invoicejob_id = ?, businessunit_id = ?, firstinvno = ?, generationrun = ?, lastinvno = ?, noofchildinvoices = ?, noofinvoicecreated = ?, simulationrun = ?, totalamountexclvatforbu = ?, totalamountinclvatforbu = ?, systemuser_id = ?, timestamp = ? where invoicejobbusinessunit_id = ?",
				"delete from INVOICEJOBBUSINESSUNIT where invoicejobbusinessunit_id = ?");
		TABLENAME = "INVOICEJOBBUSINESSUNIT";
		TABLENAME_ID = "INVOICEJOBBUSINESSUNIT_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from INVOICEJOBBUSINESSUNIT where invoicejobbusinessunit_id = ?";
		// Locks the row with for update until the transaction ends and returns who changed it last
		// and when.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from INVOICEJOBBUSINESSUNIT where invoicejobbusinessunit_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, long parentID, InvoiceJobBusinessUnit obj, long sysUserID) throws SQLException {
		// Binds 12 placeholders, so the returned index is idx + 12: 14 when create starts at 2,
		// and 13 when store starts at 1, which is where the update's ID goes.
		stmt.setLong(idx++, parentID);
		// A missing business unit becomes SQL NULL; readDataIntoObject turns it back into null
		// through wasNull, because getLong alone would give 0.
		if (obj.getBusinessUnit() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getBusinessUnit().getID());
		stmt.setLong(idx++, obj.getFirstInvNo());
		// Booleans are stored as "Y" or "N"; on reading, anything other than "Y", NULL included,
		// gives false.
		stmt.setString(idx++, obj.isGenerationRun() ? "Y" : "N");
		stmt.setLong(idx++, obj.getLastInvNo());
		stmt.setInt(idx++, obj.getNoOfChildInvoices());
		stmt.setInt(idx++, obj.getNoOfInvoiceCreated());
		stmt.setString(idx++, obj.isSimulationRun() ? "Y" : "N");
		stmt.setDouble(idx++, obj.getTotalAmountExclVATforBU());
		stmt.setDouble(idx++, obj.getTotalAmountInclVATforBU());
		stmt.setLong(idx++, sysUserID);
		// The written timestamp is always the time of this call, not the object's own timestamp,
		// so each insert or update stamps the row anew.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, InvoiceJobBusinessUnit obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		// invoicejob_id is read without a wasNull check: getLong returns 0 for NULL, which would
		// give an InvoiceJob with ID 0.
		obj.setInvoiceJob(new InvoiceJob(rs.getLong(idx++)));
		long businessUnitID = rs.getLong(idx++);
		obj.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		obj.setFirstInvNo(rs.getLong(idx++));
		obj.setGenerationRun("Y".equals(rs.getString(idx++)));
		obj.setLastInvNo(rs.getLong(idx++));
		obj.setNoOfChildInvoices(rs.getInt(idx++));
		obj.setNoOfInvoiceCreated(rs.getInt(idx++));
		obj.setSimulationRun("Y".equals(rs.getString(idx++)));
		obj.setTotalAmountExclVATforBU(rs.getDouble(idx++));
		obj.setTotalAmountInclVATforBU(rs.getDouble(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<InvoiceJobBusinessUnit> loadAll(long parentID) throws ServerArchipelException {
		// The parent ID binds to the only placeholder and no criteria are passed, so select just
		// appends the ordering; loadAll(42) yields the rows of job 42 ordered by ID.
		return select("select " + FIELDS + " from INVOICEJOBBUSINESSUNIT where invoicejob_id = ?", null, parentID);
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, InvoiceJobBusinessUnit obj, long sysUserID) throws Exception {
		// The ID is drawn before the insert and set on the object, so the object carries it even
		// when executeUpdate then fails.
		long id = getTableNextID(Transaction.getConnection(), "INVOICEJOBBUSINESSUNIT");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, parentID, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, InvoiceJobBusinessUnit obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, parentID, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// When no row matches, for example because it was deleted, an SQLException is thrown with
		// NO_DATA_FOUND as its vendor code and an empty message and state.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceJobBusinessUnit obj) throws Exception {
		// Expects the LOAD statement, whose only placeholder is the ID; the statement stays open
		// for its caller, and only the result set is closed here.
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
	public ArrayList<InvoiceJobBusinessUnit> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// where 0 = 0 lets select append criteria with " and " whether or not there are any.
		return select("select " + FIELDS + " from INVOICEJOBBUSINESSUNIT where 0 = 0", sc);
	}

	/**
	 * the rows of a statement that selects FIELDS, with the parameters of the statement, narrowed by the
	 * selection criteria
	 */
	private ArrayList<InvoiceJobBusinessUnit> select(String sql, SelectionCriteria sc, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			// The text is sql, then " and " plus the criteria clause if there is one, then the
			// ordering by ID, so sql must end inside a where clause.
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by invoicejobbusinessunit_id");
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			// The positional parameters come first in the text, so the criteria bind from
			// parameters.length + 1: from 1 for getCollection and from 2 when one parameter is
			// given.
			if (sqlWhere != null)
				doBindVariables(parameters.length + 1, stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<InvoiceJobBusinessUnit> result = new ArrayList<InvoiceJobBusinessUnit>();
			while (rs.next()) {
				InvoiceJobBusinessUnit obj = new InvoiceJobBusinessUnit();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			// If the handler returns instead of throwing, the caller gets null, not an empty list.
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Unmapped properties, such as systemUserID or timestamp, come back unchanged and are used
		// as column text.
		if (property.equals("id"))
			return "INVOICEJOBBUSINESSUNIT.INVOICEJOBBUSINESSUNIT_ID";
		if (property.equals("invoiceJob"))
			return "INVOICEJOBBUSINESSUNIT.INVOICEJOB_ID";
		if (property.equals("businessUnit"))
			return "INVOICEJOBBUSINESSUNIT.BUSINESSUNIT_ID";
		if (property.equals("firstInvNo"))
			return "INVOICEJOBBUSINESSUNIT.FIRSTINVNO";
		if (property.equals("generationRun"))
			return "INVOICEJOBBUSINESSUNIT.GENERATIONRUN";
		if (property.equals("lastInvNo"))
			return "INVOICEJOBBUSINESSUNIT.LASTINVNO";
		if (property.equals("noOfChildInvoices"))
			return "INVOICEJOBBUSINESSUNIT.NOOFCHILDINVOICES";
		if (property.equals("noOfInvoiceCreated"))
			return "INVOICEJOBBUSINESSUNIT.NOOFINVOICECREATED";
		if (property.equals("simulationRun"))
			return "INVOICEJOBBUSINESSUNIT.SIMULATIONRUN";
		if (property.equals("totalAmountExclVATforBU"))
			return "INVOICEJOBBUSINESSUNIT.TOTALAMOUNTEXCLVATFORBU";
		if (property.equals("totalAmountInclVATforBU"))
			return "INVOICEJOBBUSINESSUNIT.TOTALAMOUNTINCLVATFORBU";
		return property;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		InvoiceJob invoiceJob = ((InvoiceJobBusinessUnit) po).getInvoiceJob();
		// -1 stands for an object without an invoice job.
		return invoiceJob == null ? -1 : invoiceJob.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// A null object gives only the class name and a trailing space.
		return "InvoiceJobBusinessUnit " + (po == null ? "" : po.getID());
	}
}
