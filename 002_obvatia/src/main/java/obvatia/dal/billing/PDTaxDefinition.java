/*
 * Maps tax definitions to TAXDEFINITION rows, where each definition is one base row with a null
 * invoicelinetype_id plus one copy of that row for each invoice line type it taxes, all sharing
 * the definition's ID. Reads go through readDataIntoObject in FIELDS order, and loadInfo and
 * loadAllTaxDefinitions then mark the taxed line types found in the copy rows. Writes share bind
 * between create and store. storeAllTaxDefinitions acts on each object's database flag and then
 * rebuilds the copy rows from the base row, so the base row must be written first.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.States;
import obvatia.bl.billing.TaxDefinition;
import obvatia.bl.billing.TaxGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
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
 * The TaxDefinition rows of the TAXDEFINITION table.
 */
@Repository
public class PDTaxDefinition extends PersistenceDelegate<TaxDefinition> implements IPDTaxDefinition {
	/**
	 * The column order here is the order readDataIntoObject reads and the order the insert-select
	 * in storeInvoiceLineTypes copies, so all three must change together.
	 */
	private static final String FIELDS = "taxdefinition_id, suppressstatetax, taxgroup_id, systemuser_id, timestamp";

	public PDTaxDefinition() {
		TABLENAME = "TAXDEFINITION";
		TABLENAME_ID = "TAXDEFINITION_ID";
		TABLE_FIELDS = FIELDS;
		// a tax definition is of its state, which only its create writes
		CREATE = "insert into TAXDEFINITION (" + FIELDS + ", states_id) values (" + getParams(6) + ")";
		// bind fills parameters 1 to 4 and the ID goes in 5; states_id is absent, so a store never
		// moves a definition to another state.
		STORE = "update TAXDEFINITION set suppressstatetax = ?, taxgroup_id = ?, systemuser_id = ?, timestamp = ? where taxdefinition_id = ?";
		// a definition's row without an invoice line type; one row more, of the same ID, for each invoice line type that it taxes
		LOAD = "select " + FIELDS + " from TAXDEFINITION where taxdefinition_id = ? and invoicelinetype_id is null";
		REMOVE = "delete from TAXDEFINITION where taxdefinition_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from TAXDEFINITION where taxdefinition_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, TaxDefinition obj, long sysUserID) throws SQLException {
		// A null flag is stored as SQL NULL, and a set flag as 'Y' or 'N'.
		if (obj.isSuppressStateTax() == null)
			stmt.setNull(idx++, Types.VARCHAR);
		else
			stmt.setString(idx++, obj.isSuppressStateTax().booleanValue() ? "Y" : "N");
		if (obj.getTaxGroup() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getTaxGroup().getID());
		stmt.setLong(idx++, sysUserID);
		// The change time is the server clock at bind time, not a value taken from the object.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// For example, create starts at 2, binds 2 to 5 and gets back 6 for states_id, while store
		// starts at 1 and gets back 5 for the ID.
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, TaxDefinition obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		// Any value but 'Y', NULL included, reads back as FALSE, so a flag stored as null returns
		// as false.
		obj.setSuppressStateTax(Boolean.valueOf("Y".equals(rs.getString(idx++))));
		long taxGroupID = rs.getLong(idx++);
		// wasNull is needed because getLong returns 0 for a NULL column.
		obj.setTaxGroup(rs.wasNull() ? null : new TaxGroup(taxGroupID));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, TaxDefinition obj, long sysUserID) throws Exception {
		// The ID is fetched before the insert and set on the object, so storeInvoiceLineTypes can
		// copy the new base row under it.
		long id = getTableNextID(Transaction.getConnection(), "TAXDEFINITION");
		obj.setID(id);
		stmt.setLong(1, id);
		int idx = bind(stmt, 2, obj, sysUserID);
		if (obj.getStates() == null)
			stmt.setNull(idx, Types.NUMERIC);
		else
			stmt.setLong(idx, obj.getStates().getID());
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, TaxDefinition obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means the base row is gone, which is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, TaxDefinition obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
			// This runs a second query while rs is still open, and it only sets types to TRUE
			// without clearing any the object already had.
			loadInvoiceLineTypes(obj);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the invoice line types that the tax definition taxes */
	private void loadInvoiceLineTypes(TaxDefinition obj) throws ServerArchipelException {
		// Each copy row yields one type ID, which is narrowed to int to index the object's taxable
		// flags.
		for (long type : SqlHelper.longs("select invoicelinetype_id from TAXDEFINITION where taxdefinition_id = ? and invoicelinetype_id is not null", obj.getID()))
			obj.setInvoiceLineTaxable((int) type, Boolean.TRUE);
	}

	/** writes one row of the tax definition for each invoice line type that it taxes, copied from its own row */
	private void storeInvoiceLineTypes(TaxDefinition obj) throws ServerArchipelException {
		// All copy rows are dropped first so that types no longer taxed disappear; the base row
		// survives through the "is not null" filter.
		SqlHelper.execute("delete from TAXDEFINITION where taxdefinition_id = ? and invoicelinetype_id is not null", obj.getID());
		// Every type in INVOICELINETYPE is checked. The insert-select copies the base row's stored
		// values, so it copies nothing if no base row exists.
		for (long type : SqlHelper.longs("select invoicelinetype_id from INVOICELINETYPE order by invoicelinetype_id"))
			if (obj.isInvoiceLineTaxable((int) type))
				SqlHelper.execute("insert into TAXDEFINITION (" + FIELDS + ", states_id, invoicelinetype_id) select " + FIELDS + ", states_id, ? from TAXDEFINITION"
						+ " where taxdefinition_id = ? and invoicelinetype_id is null", type, obj.getID());
	}

	@Override
	public ArrayList<TaxDefinition> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Only base rows are selected, so each definition appears once, and its taxed line types
		// stay unloaded.
		return select("select " + FIELDS + " from TAXDEFINITION where invoicelinetype_id is null", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<TaxDefinition> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			// The criteria clause is joined with "and" because the statement already has a where
			// clause.
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by taxdefinition_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<TaxDefinition> result = new ArrayList<TaxDefinition>();
			while (rs.next()) {
				TaxDefinition obj = new TaxDefinition();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			// If handle returns without throwing, the caller gets null instead of a list.
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "TAXDEFINITION.TAXDEFINITION_ID";
		if (property.equals("suppressStateTax"))
			return "TAXDEFINITION.SUPPRESSSTATETAX";
		if (property.equals("taxGroup"))
			return "TAXDEFINITION.TAXGROUP_ID";
		// An unknown property name is passed through unchanged as the column.
		return property;
	}

	/** @return the tax definitions of the state */
	@Override
	public ArrayList loadAllTaxDefinitions(long statesID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The results are grouped by tax group and then ordered by ID within each group.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from TAXDEFINITION where states_id = ? and invoicelinetype_id is null order by taxgroup_id, taxdefinition_id");
			stmt.setLong(1, statesID);
			rs = stmt.executeQuery();
			ArrayList<TaxDefinition> result = new ArrayList<TaxDefinition>();
			while (rs.next()) {
				TaxDefinition obj = new TaxDefinition();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			// Line types are read only after the result loop, with one extra query per definition.
			for (TaxDefinition obj : result)
				loadInvoiceLineTypes(obj);
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * inserts, updates or deletes each tax definition according to its database flag ('I', 'U', 'D'; a new one whose
	 * taxable line types were set is flagged 'U'), with the invoice line types that it taxes
	 */
	@Override
	public void storeAllTaxDefinitions(ArrayList taxDefinitions) throws ServerArchipelException {
		if (taxDefinitions == null)
			return;
		for (Object o : taxDefinitions) {
			TaxDefinition taxDefinition = (TaxDefinition) o;
			// REMOVE deletes every row of the ID, copy rows included. A 'U' flag on an object with
			// no ID yet (ID of 0 or less) is created instead of stored.
			if (taxDefinition.getDbFlag() == 'D')
				remove(taxDefinition.getID());
			else if (taxDefinition.getDbFlag() == 'U' && taxDefinition.getID() > 0)
				store(taxDefinition);
			else if (taxDefinition.getDbFlag() == 'I' || taxDefinition.getDbFlag() == 'U')
				create(taxDefinition);
			// 'I' and 'U' rebuild the copy rows only after the base row has been written, and a
			// 'D' has no rows left to rebuild.
			if (taxDefinition.getDbFlag() == 'I' || taxDefinition.getDbFlag() == 'U')
				storeInvoiceLineTypes(taxDefinition);
		}
	}

	/** @return the tax groups whose state tax the state suppresses */
	@Override
	public ArrayList getTaxGroupsToSuppress(States states) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// distinct is needed because several definitions of one state may share a group, and
			// definitions without a group are left out.
			stmt = Transaction.getConnection().prepareStatement("select distinct taxgroup_id from TAXDEFINITION where states_id = ? and suppressstatetax = 'Y'"
					+ " and taxgroup_id is not null order by taxgroup_id");
			stmt.setLong(1, states.getID());
			rs = stmt.executeQuery();
			ArrayList<TaxGroup> result = new ArrayList<TaxGroup>();
			while (rs.next())
				result.add(new TaxGroup(rs.getLong(1)));
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
