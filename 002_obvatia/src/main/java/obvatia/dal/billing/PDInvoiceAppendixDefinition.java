/*
 * Maps InvoiceAppendixDefinition objects, each optionally linked to a user defined report, to the
 * INVOICEAPPENDIXDEFINITION table. Writes bind the type, the report ID or NULL, the user and the
 * current time through bind. Reads use SELECT, a left outer join that adds the report's
 * description and file, so that readDataIntoObject can rebuild the report and copy its file into
 * the definition's report name. Collections are narrowed by selection criteria appended to a fixed
 * where clause, and a single definition can also be looked up by its report ID.
 */
package obvatia.dal.billing;

import obvatia.bl.applicationaccess.UserDefinedReport;
import obvatia.bl.billing.InvoiceAppendixDefinition;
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
 * The InvoiceAppendixDefinition rows of the INVOICEAPPENDIXDEFINITION table.
 */
@Repository
public class PDInvoiceAppendixDefinition extends PersistenceDelegate<InvoiceAppendixDefinition> implements IPDInvoiceAppendixDefinition {
	/**
	 * These five columns are in the order of CREATE: the ID at parameter 1, then the four columns
	 * that bind writes.
	 */
	private static final String FIELDS = "invoiceappendixdefinition_id, invoiceappendixtype, userdefinedreport_id, systemuser_id, timestamp";
	/** the columns of FIELDS with those of the definition's user defined report (its description and report file) */
	private static final String SELECT = "select INVOICEAPPENDIXDEFINITION.invoiceappendixdefinition_id, INVOICEAPPENDIXDEFINITION.invoiceappendixtype,"
			+ " INVOICEAPPENDIXDEFINITION.userdefinedreport_id, INVOICEAPPENDIXDEFINITION.systemuser_id, INVOICEAPPENDIXDEFINITION.timestamp,"
			+ " USERDEFINEDREPORT.description, USERDEFINEDREPORT.rptfilename from INVOICEAPPENDIXDEFINITION left outer join USERDEFINEDREPORT"
			+ " on USERDEFINEDREPORT.userdefinedreport_id = INVOICEAPPENDIXDEFINITION.userdefinedreport_id";

	public PDInvoiceAppendixDefinition() {
		TABLENAME = "INVOICEAPPENDIXDEFINITION";
		TABLENAME_ID = "INVOICEAPPENDIXDEFINITION_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into INVOICEAPPENDIXDEFINITION (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update INVOICEAPPENDIXDEFINITION set invoiceappendixtype = ?, userdefinedreport_id = ?, systemuser_id = ?, timestamp = ? where invoiceappendixdefinition_id = ?";
		// LOAD uses the join of SELECT, so loadInfo reads seven columns, not only the five of
		// FIELDS.
		LOAD = SELECT + " where INVOICEAPPENDIXDEFINITION.invoiceappendixdefinition_id = ?";
		REMOVE = "delete from INVOICEAPPENDIXDEFINITION where invoiceappendixdefinition_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from INVOICEAPPENDIXDEFINITION where invoiceappendixdefinition_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, InvoiceAppendixDefinition obj, long sysUserID) throws SQLException {
		// Started at 1 this fills parameters 1 to 4 and returns 5; started at 2 it fills 2 to 5
		// and returns 6.
		stmt.setInt(idx++, obj.getInvoiceAppendixType());
		// A definition without a report stores NULL in userdefinedreport_id rather than an ID.
		if (obj.getUserDefinedReport() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getUserDefinedReport().getID());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/** reads the columns of SELECT: a definition of a user defined report has that report, whose file is its report name */
	@Override
	public int readDataIntoObject(ResultSet rs, InvoiceAppendixDefinition obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setInvoiceAppendixType(rs.getInt(idx++));
		// getLong returns 0 for a NULL column, so wasNull, called before any other column is read,
		// tells a missing report from a report ID of 0.
		long reportID = rs.getLong(idx++);
		UserDefinedReport report = null;
		if (!rs.wasNull()) {
			report = new UserDefinedReport();
			report.setID(reportID);
		}
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		// The joined description and file are read only when a report ID is present, and the
		// report name is left as it was otherwise.
		if (report != null) {
			report.setDescription(rs.getString(idx));
			report.setRptFileName(rs.getString(idx + 1));
			obj.setReportName(report.getRptFileName());
		}
		obj.setUserDefinedReport(report);
		// The index moves past the two joined columns whether or not they were read, so starting
		// at 1 it always returns 8.
		return idx + 2;
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceAppendixDefinition obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "INVOICEAPPENDIXDEFINITION");
		obj.setID(id);
		stmt.setLong(1, id);
		// bind fills parameters 2 to 5 after the ID at 1.
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceAppendixDefinition obj, long sysUserID) throws Exception {
		// bind fills parameters 1 to 4, and the returned 5 is the ID in the where clause of STORE.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceAppendixDefinition obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// A missing row raises NO_DATA_FOUND, as in store.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<InvoiceAppendixDefinition> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The "where 0 = 0" lets select always append the criteria with " and ".
		return select(SELECT + " where 0 = 0", sc);
	}

	/** the rows of a statement that selects the columns of SELECT, narrowed by the selection criteria */
	private ArrayList<InvoiceAppendixDefinition> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A null selection criteria selects every row.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by INVOICEAPPENDIXDEFINITION.invoiceappendixdefinition_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<InvoiceAppendixDefinition> result = new ArrayList<InvoiceAppendixDefinition>();
			while (rs.next()) {
				InvoiceAppendixDefinition obj = new InvoiceAppendixDefinition();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If handle returns instead of throwing, the caller gets null, not an empty list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only these two properties are mapped to qualified columns; any other name is used as the
		// column name as it stands.
		if (property.equals("id"))
			return "INVOICEAPPENDIXDEFINITION.INVOICEAPPENDIXDEFINITION_ID";
		if (property.equals("invoiceAppendixType"))
			return "INVOICEAPPENDIXDEFINITION.INVOICEAPPENDIXTYPE";
		return property;
	}

	/** @return the invoice appendix defined with the user defined report, or null */
	@Override
	public InvoiceAppendixDefinition getInvoiceAppendixDefinitionByReport(long rptID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// When several definitions use the same report, the ordering makes the one with the
			// lowest ID the one that is returned.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where INVOICEAPPENDIXDEFINITION.userdefinedreport_id = ?"
					+ " order by INVOICEAPPENDIXDEFINITION.invoiceappendixdefinition_id");
			stmt.setLong(1, rptID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			InvoiceAppendixDefinition definition = new InvoiceAppendixDefinition();
			readDataIntoObject(rs, definition, 1);
			return definition;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
