package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeaderTaxExport;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of InvoiceHeaderTaxExport (INVOICEHEADERTAXEXPORT).
 */
@Repository
public class PDInvoiceHeaderTaxExport extends PersistenceDelegate<InvoiceHeaderTaxExport> implements IPDInvoiceHeaderTaxExport {

	private static final String FIELDS = "INVOICEHEADERTAXEXPORT_ID,EXPORTSTATUS,ERRORCODE,MESSAGE,REQUESTNUMBER,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * The invoices of the tax export status control (JTaxExportStatusControl.getConditions), by its SELECTION: 0 pending, the
	 * finalized invoices not reported yet (no row of their own, as PDInvoiceHeader.getInvoicesForSchedulerHUTaxExport finds them),
	 * 1 the refused ones (export status 2), 2 the reported ones (0, or 1 with a warning).
	 */
	private static final String[] SELECTIONS = { "T.INVOICEHEADERTAXEXPORT_ID is null and IH.STATUS_ID in (select STATUS_ID from STATUS where "
			+ "STATUSTYPE = 'IN' and CODE = '2')", "T.EXPORTSTATUS = 2", "T.EXPORTSTATUS in (0, 1)" };

	public PDInvoiceHeaderTaxExport() {
		CREATE = "insert into INVOICEHEADERTAXEXPORT (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update INVOICEHEADERTAXEXPORT set EXPORTSTATUS = ?, ERRORCODE = ?, MESSAGE = ?, REQUESTNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICEHEADERTAXEXPORT_ID = ?";
		REMOVE = "delete from INVOICEHEADERTAXEXPORT where INVOICEHEADERTAXEXPORT_ID = ?";
		TABLENAME = "INVOICEHEADERTAXEXPORT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from INVOICEHEADERTAXEXPORT where INVOICEHEADERTAXEXPORT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from INVOICEHEADERTAXEXPORT where INVOICEHEADERTAXEXPORT_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceHeaderTaxExport o, long sysUserID) throws Exception {
		// the row of an invoice has the invoice's ID (HungarianTaxExport sets it)
		long id = o.getID();
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceHeaderTaxExport o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, InvoiceHeaderTaxExport o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getExportStatus());
		stmt.setString(idx++, o.getErrorCode());
		stmt.setString(idx++, o.getMessage());
		stmt.setString(idx++, o.getRequestNumber());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceHeaderTaxExport o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, InvoiceHeaderTaxExport o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setExportStatus(rs.getInt(idx++));
		if (rs.wasNull())
			o.setExportStatus(-1); // not reported yet
		o.setErrorCode(rs.getString(idx++));
		o.setMessage(rs.getString(idx++));
		o.setRequestNumber(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<InvoiceHeaderTaxExport> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InvoiceHeaderTaxExport> result = new ArrayList<InvoiceHeaderTaxExport>();
		try {
			// the header choices of the tax export status control are no columns: they are taken off the criteria, as
			// PDRouteControl.getRoutesForCheckInScreen takes the driving date, and select the invoices with their rows
			SelectionCriteria.ConditionObject selection = sc == null ? null : sc.getAndRemoveCondition("SELECTION");
			ArrayList<Object> values = new ArrayList<Object>();
			String sql = "select " + getTableFields("T") + " from INVOICEHEADERTAXEXPORT T where 0 = 0";
			if (selection != null) {
				// an invoice not reported yet has no row: the row shows the invoice's ID
				sql = "select " + getTableFields("T").replace("T.INVOICEHEADERTAXEXPORT_ID", "IH.INVOICEHEADER_ID") + " from INVOICEHEADER IH left join "
						+ "INVOICEHEADERTAXEXPORT T on T.INVOICEHEADERTAXEXPORT_ID = IH.INVOICEHEADER_ID where " + SELECTIONS[(Integer) selection.value]
						+ headerCondition(sc, "FROM_DATE", "IH.INVOICEDATE >= ?", values) + headerCondition(sc, "TO_DATE", "IH.INVOICEDATE <= ?", values);
				// the debtors' numbers unless all customers are chosen; an empty customer field comes as -1: no bound
				if (sc.getAndRemoveCondition("ALL") == null)
					sql += headerCondition(sc, "FROM_CUSTOMER", "(? = -1 or IH.BILLTOCUSTOMERNUMBER >= ?)", values)
							+ headerCondition(sc, "TO_CUSTOMER", "(? = -1 or IH.BILLTOCUSTOMERNUMBER <= ?)", values);
			}
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by 1");
			for (int i = 0; i < values.size(); i++) {
				stmt.setObject(i + 1, values.get(i));
			}
			if (sqlWhere != null) {
				doBindVariables(values.size() + 1, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceHeaderTaxExport o = new InvoiceHeaderTaxExport();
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
	 * Takes the header condition on field off sc; @return the clause, with " and " before it, whose marks get its value (added to
	 * values), or "" when sc has no such condition
	 */
	private static String headerCondition(SelectionCriteria sc, String field, String clause, ArrayList<Object> values) {
		SelectionCriteria.ConditionObject co = sc == null ? null : sc.getAndRemoveCondition(field);
		if (co == null)
			return "";
		for (int i = clause.indexOf('?'); i >= 0; i = clause.indexOf('?', i + 1))
			values.add(co.value);
		return " and " + clause;
	}

	/** the selection criteria name the columns of the table (alias T) by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return "T." + property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<InvoiceHeaderTaxExport> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InvoiceHeaderTaxExport> result = new ArrayList<InvoiceHeaderTaxExport>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceHeaderTaxExport o = new InvoiceHeaderTaxExport();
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

	@Override
	public boolean existsRecord(long invoiceHeaderTaxExportID) throws ServerArchipelException {
		return !select("select " + FIELDS + " from INVOICEHEADERTAXEXPORT where INVOICEHEADERTAXEXPORT_ID = ?", invoiceHeaderTaxExportID).isEmpty();
	}
}
