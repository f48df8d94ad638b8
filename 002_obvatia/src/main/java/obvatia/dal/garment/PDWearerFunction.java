/*
 * Maps wearer functions between WearerFunction objects and rows of WEARERFUNCTION. The constructor
 * fills the statement fields inherited from PersistenceDelegate, and create, store and loadInfo
 * bind and run a statement they are handed. create and store share bindValues, while loadInfo and
 * every list query share readDataIntoObject, so FIELDS, the STORE column list and both methods
 * must keep one column order. Every list query runs through the private select, and the lookups by
 * customer and code build selection criteria that getCollection turns into a where clause through
 * getDBColumnByProperty.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerFunction;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the wearer functions of a customer (WEARERFUNCTION); a function is unique by customer
 * and code.
 */
@Repository
public class PDWearerFunction extends PersistenceDelegate<WearerFunction> implements IPDWearerFunction {

	/**
	 * This is the order create binds and readDataIntoObject reads: WEARERFUNCTION_ID first,
	 * SYSTEMUSER_ID and TIMESTAMP last.
	 */
	private static final String FIELDS = "WEARERFUNCTION_ID,CODE,DESCRIPTION,CUSTOMER_ID,EXPORTGDCODE,ADDANNUALBUDGET,ALLOWORDERINGVIAWEB,ALLOWORDERINGVIAWEBMODE,ANNUALWEARERBUDGET,INITIALWEARERBUDGET,KEEPWEARERBUDGET,CODELABELLAYOUT_ID,NAMELABELLAYOUT_ID,CONTRACTCOMPLIANCYRULE,CONTRACTCONNECTED_ID,DEFAULTDISPENSECREDIT,DUMMYFORPOOLWEARER_ID,EANNUMBER,SPECIALMAXIMUMGRADE_ID,SPECIALMINIMUMGRADE_ID,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Property-to-column pairs for selection criteria; the ID, SYSTEMUSER_ID and TIMESTAMP have no
	 * entry and are reached only by giving the column name itself.
	 */
	private static final String[][] PROPERTY_COLUMNS = { { "code", "CODE" }, { "description", "DESCRIPTION" }, { "customer", "CUSTOMER_ID" }, { "exportGDCode", "EXPORTGDCODE" }, { "addAnnualBudget", "ADDANNUALBUDGET" }, { "allowOrderingViaWeb", "ALLOWORDERINGVIAWEB" }, { "allowOrderingViaWebMode", "ALLOWORDERINGVIAWEBMODE" }, { "annualWearerBudget", "ANNUALWEARERBUDGET" }, { "initialWearerBudget", "INITIALWEARERBUDGET" }, { "keepWearerBudget", "KEEPWEARERBUDGET" }, { "codeLabelLayout", "CODELABELLAYOUT_ID" }, { "nameLabelLayout", "NAMELABELLAYOUT_ID" }, { "contractCompliancyRule", "CONTRACTCOMPLIANCYRULE" }, { "contractConnectedID", "CONTRACTCONNECTED_ID" }, { "defaultDispenseCredit", "DEFAULTDISPENSECREDIT" }, { "dummyForPoolWearer", "DUMMYFORPOOLWEARER_ID" }, { "EANNumber", "EANNUMBER" }, { "specialMaximumGrade", "SPECIALMAXIMUMGRADE_ID" }, { "specialMinimumGrade", "SPECIALMINIMUMGRADE_ID" } };

	public PDWearerFunction() {
		// The 22 placeholders match the 22 columns of FIELDS: the new ID at 1, then the 21 values
		// bindValues fills at 2 to 22.
		CREATE = "insert into WEARERFUNCTION (" + FIELDS + ") values (" + getParams(22) + ")";
		// bindValues fills placeholders 1 to 21 and store puts the ID at 22, so this column list
		// must follow bindValues exactly.
		STORE = "update WEARERFUNCTION set CODE = ?, DESCRIPTION = ?, CUSTOMER_ID = ?, EXPORTGDCODE = ?, ADDANNUALBUDGET = ?, ALLOWORDERINGVIAWEB = ?, ALLOWORDERINGVIAWEBMODE = ?, ANNUALWEARERBUDGET = ?, INITIALWEARERBUDGET = ?, KEEPWEARERBUDGET = ?, CODELABELLAYOUT_ID = ?, NAMELABELLAYOUT_ID = ?, CONTRACTCOMPLIANCYRULE = ?, CONTRACTCONNECTED_ID = ?, DEFAULTDISPENSECREDIT = ?, DUMMYFORPOOLWEARER_ID = ?, EANNUMBER = ?, SPECIALMAXIMUMGRADE_ID = ?, SPECIALMINIMUMGRADE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERFUNCTION_ID = ?";
		REMOVE = "delete from WEARERFUNCTION where WEARERFUNCTION_ID = ?";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WEARERFUNCTION where WEARERFUNCTION_ID = ?";
		// Reads the last writer and timestamp while locking the row for the running transaction.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEARERFUNCTION where WEARERFUNCTION_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, WearerFunction o, long sysUserID) throws Exception {
		// The ID is set on the object before binding, so actionsAfterCreatePO can use it as the
		// parent ID.
		long id = getTableNextID(Transaction.getConnection(), "WEARERFUNCTION");
		o.setID(id);
		int idx = 1;
		stmt.setLong(idx++, id);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	/** The default inventories flagged 'I' are stored with the new function, with their prices. */
	@Override
	protected void actionsAfterCreatePO(WearerFunction o) throws ServerArchipelException {
		// Runs once the row exists, with the ID that create set on the object.
		genericStoreAll(o.getID(), o.getDefaultInventories(), StandardInventory.class);
	}

	@Override
	public void store(PreparedStatement stmt, WearerFunction o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means no row has this ID; it surfaces as a NO_DATA_FOUND SQL error
		// instead of passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WearerFunction o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		// A missing reference binds a NUMERIC NULL; the label layouts, pool wearer and grades
		// below follow the same pattern, and readDataIntoObject turns NULL back into null through
		// wasNull.
		if (o.getCustomer() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCustomer().getID());
		}
		stmt.setString(idx++, o.getExportGDCode());
		stmt.setInt(idx++, o.getAddAnnualBudget());
		stmt.setInt(idx++, o.getAllowOrderingViaWeb());
		stmt.setInt(idx++, o.getAllowOrderingViaWebMode());
		stmt.setInt(idx++, o.getAnnualWearerBudget());
		stmt.setInt(idx++, o.getInitialWearerBudget());
		// Stored as "Y" or "N"; readDataIntoObject reads anything but "Y", NULL included, as
		// false.
		stmt.setString(idx++, o.isKeepWearerBudget() ? "Y" : "N");
		if (o.getCodeLabelLayout() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCodeLabelLayout().getID());
		}
		if (o.getNameLabelLayout() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getNameLabelLayout().getID());
		}
		stmt.setInt(idx++, o.getContractCompliancyRule());
		// A plain long with no null case, so 0 is written rather than NULL.
		stmt.setLong(idx++, o.getContractConnectedID());
		stmt.setInt(idx++, o.getDefaultDispenseCredit());
		if (o.getDummyForPoolWearer() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getDummyForPoolWearer().getID());
		}
		stmt.setInt(idx++, o.getEANNumber());
		if (o.getSpecialMaximumGrade() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSpecialMaximumGrade().getID());
		}
		if (o.getSpecialMinimumGrade() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSpecialMinimumGrade().getID());
		}
		stmt.setLong(idx++, sysUserID);
		// The server clock at bind time, written on insert and update alike.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WearerFunction o) throws Exception {
		ResultSet rs = null;
		try {
			// Exactly one row is expected: none raises NO_DATA_FOUND, and any further rows are
			// ignored.
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			// Only the result set is closed here; the statement is left to the caller that passed
			// it in.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, WearerFunction o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		// getLong gives 0 for SQL NULL, so wasNull decides between a null customer and a reference
		// holding only the ID.
		long customerID = rs.getLong(idx++);
		o.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		o.setExportGDCode(rs.getString(idx++));
		o.setAddAnnualBudget(rs.getInt(idx++));
		o.setAllowOrderingViaWeb(rs.getInt(idx++));
		o.setAllowOrderingViaWebMode(rs.getInt(idx++));
		o.setAnnualWearerBudget(rs.getInt(idx++));
		o.setInitialWearerBudget(rs.getInt(idx++));
		o.setKeepWearerBudget("Y".equals(rs.getString(idx++)));
		long codeLabelLayoutID = rs.getLong(idx++);
		o.setCodeLabelLayout(rs.wasNull() ? null : new LabelLayout(codeLabelLayoutID));
		long nameLabelLayoutID = rs.getLong(idx++);
		o.setNameLabelLayout(rs.wasNull() ? null : new LabelLayout(nameLabelLayoutID));
		o.setContractCompliancyRule(rs.getInt(idx++));
		o.setContractConnectedID(rs.getLong(idx++));
		o.setDefaultDispenseCredit(rs.getInt(idx++));
		long dummyForPoolWearerID = rs.getLong(idx++);
		o.setDummyForPoolWearer(rs.wasNull() ? null : new Wearer(dummyForPoolWearerID));
		o.setEANNumber(rs.getInt(idx++));
		long specialMaximumGradeID = rs.getLong(idx++);
		o.setSpecialMaximumGrade(rs.wasNull() ? null : new QualityGrade(specialMaximumGradeID));
		long specialMinimumGradeID = rs.getLong(idx++);
		o.setSpecialMinimumGrade(rs.wasNull() ? null : new QualityGrade(specialMinimumGradeID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// Started at 1, the method reads columns 1 to 22 and returns 23, so a caller can go on
		// reading further columns of a wider row.
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, WearerFunction o, int idx, boolean loadAll) throws SQLException {
		// The loadAll flag has no effect; every column is read either way.
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<WearerFunction> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// Without conditions the query has no where clause; rows always come sorted by CODE.
		return select("select " + FIELDS + " from WEARERFUNCTION" + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by CODE", sc);
	}

	/** the column of a property of the selection criteria; other names are taken as columns */
	@Override
	public String getDBColumnByProperty(String property) {
		// A linear search: "customer" gives CUSTOMER_ID, while an unknown name such as
		// "WEARERFUNCTION_ID" comes back unchanged and is used as a column.
		for (String[] pc : PROPERTY_COLUMNS) {
			if (pc[0].equals(property)) {
				return pc[1];
			}
		}
		return property;
	}

	private ArrayList<WearerFunction> select(String sql, Object arg) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WearerFunction> al = new ArrayList<WearerFunction>();
		try {
			stmt = con.prepareStatement(sql);
			// Criteria bind only when they produced a where clause (the same test getCollection
			// uses to build the SQL), a Long binds the single placeholder, and null binds nothing.
			if (arg instanceof SelectionCriteria) {
				if (getSQLWhere((SelectionCriteria) arg) != null) {
					doBindVariables(stmt, (SelectionCriteria) arg);
				}
			} else if (arg != null) {
				stmt.setLong(1, (Long) arg);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The ID from column 1 feeds the constructor, then the whole row is read again
				// from column 1.
				WearerFunction o = new WearerFunction(rs.getLong(1));
				readDataIntoObject(rs, o, 1);
				al.add(o);
			}
		} catch (Exception e) {
			// If the handler returns, the rows read so far are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** @return the ID of the function with the customer and code of the object, or -1 */
	@Override
	public long getUnique(WearerFunction wf) throws ServerArchipelException {
		// Without a customer, -1 is used as the customer ID.
		return getWearerFunctionIDForCode(wf.getCustomer() == null ? -1 : wf.getCustomer().getID(), wf.getCode());
	}

	/** @return the ID of the customer's function with the code, or -1 */
	@Override
	public long getWearerFunctionIDForCode(long customerID, String functionCode) throws ServerArchipelException {
		WearerFunction wf = getForCode(customerID, functionCode);
		return wf == null ? -1 : wf.getID();
	}

	/** @return the description of the customer's function with the code, or null */
	@Override
	public String getWearerFunctionDescriptionForCustomer(long customerID, String functionCode) throws ServerArchipelException {
		WearerFunction wf = getForCode(customerID, functionCode);
		return wf == null ? null : wf.getDescription();
	}

	private WearerFunction getForCode(long customerID, String functionCode) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// getDBColumnByProperty maps these two properties to CUSTOMER_ID and CODE in the where
		// clause.
		sc.addCondition("customer", 1, customerID, 9);
		sc.addCondition("code", 1, functionCode, 9);
		ArrayList<WearerFunction> al = getCollection(sc);
		// An empty result gives null; with several matches the first in CODE order is used.
		return al.isEmpty() ? null : al.get(0);
	}

	/** @return the functions of the criteria with their ID, code, description and customer only */
	@Override
	public ArrayList getShortCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<WearerFunction> al = new ArrayList<WearerFunction>();
		// The full rows are still read from the database; only the copies are cut down to ID,
		// code, description and customer.
		for (WearerFunction full : getCollection(sc)) {
			WearerFunction wf = new WearerFunction(full.getID());
			wf.setCode(full.getCode());
			wf.setDescription(full.getDescription());
			wf.setCustomer(full.getCustomer());
			al.add(wf);
		}
		return al;
	}

	/** @return all functions of the customer, for the first export to a walk-n-closet dispenser */
	@Override
	public ArrayList<WearerFunction> getWearerFunctionsForWNCInitialExport(long customerID) throws ServerArchipelException {
		// The Long binds the single CUSTOMER_ID placeholder in select.
		return select("select " + FIELDS + " from WEARERFUNCTION where CUSTOMER_ID = ? order by CODE", Long.valueOf(customerID));
	}

	/** @return the functions of the customers, for the route assistant */
	@Override
	public ArrayList<WearerFunction> getAllWearerFunctionsForRA(List<Long> customerIDs) throws ServerArchipelException {
		ArrayList<WearerFunction> al = new ArrayList<WearerFunction>();
		// A null list gives an empty result; each customer costs one query, and the result keeps
		// the customers' order, with each customer's functions sorted by CODE.
		if (customerIDs != null) {
			for (Long customerID : customerIDs) {
				al.addAll(getWearerFunctionsForWNCInitialExport(customerID.longValue()));
			}
		}
		return al;
	}
}
