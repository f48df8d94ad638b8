/*
 * Reads and writes a customer's emblem templates in EMBLEMTEMPLATE and loads their emblems as
 * details through the line delegate. The constructor sets the insert, update, delete, load and
 * lock statements of the base class. create and store bind them through bindValues, and every read
 * maps rows with readDataIntoObject in the order of FIELDS. Selection criteria name properties,
 * which getDBColumnByProperty turns into columns through PROPERTY_COLUMNS. getCollection, and
 * through it getUnique, as well as getAllEmblemTemplatesForRA, all run through the private select.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.EmblemTemplate;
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
 * Delegate of the emblem templates of a customer (EMBLEMTEMPLATE), unique by customer and code; the
 * details are the template's emblems.
 */
@Repository
public class PDEmblemTemplate extends PersistenceDelegate<EmblemTemplate> implements IPDEmblemTemplate {

	/**
	 * Twelve columns: the ID, nine value columns, then user and timestamp; CREATE, bindValues and
	 * readDataIntoObject all follow this order.
	 */
	private static final String FIELDS = "EMBLEMTEMPLATE_ID,CODE,DESCRIPTION,CUSTOMER_ID,ACTIVE,PRINTNAMELABEL,RENTEMBLEM,EMBROIDERY,CONTRACTCOMPLIANCYRULE,CONTRACTCONNECTED_ID,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Pairs of property name and column; the customer property maps to CUSTOMER_ID, so its
	 * condition value is an ID, as getUnique passes.
	 */
	private static final String[][] PROPERTY_COLUMNS = { { "code", "CODE" }, { "description", "DESCRIPTION" }, { "customer", "CUSTOMER_ID" }, { "active", "ACTIVE" }, { "printNameLabel", "PRINTNAMELABEL" }, { "rentEmblem", "RENTEMBLEM" }, { "embroidery", "EMBROIDERY" }, { "contractCompliancyRule", "CONTRACTCOMPLIANCYRULE" }, { "contractConnectedID", "CONTRACTCONNECTED_ID" } };

	private IPDEmblemTemplateLine pdEmblemTemplateLine;

	public PDEmblemTemplate() {
		CREATE = "insert into EMBLEMTEMPLATE (" + FIELDS + ") values (" + getParams(12) + ")";
		// The eleven set columns are bound by bindValues from index 1; the ID takes parameter 12.
		STORE = "update EMBLEMTEMPLATE set CODE = ?, DESCRIPTION = ?, CUSTOMER_ID = ?, ACTIVE = ?, PRINTNAMELABEL = ?, RENTEMBLEM = ?, EMBROIDERY = ?, CONTRACTCOMPLIANCYRULE = ?, CONTRACTCONNECTED_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMBLEMTEMPLATE_ID = ?";
		REMOVE = "delete from EMBLEMTEMPLATE where EMBLEMTEMPLATE_ID = ?";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from EMBLEMTEMPLATE where EMBLEMTEMPLATE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from EMBLEMTEMPLATE where EMBLEMTEMPLATE_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, EmblemTemplate o, long sysUserID) throws Exception {
		// The ID is drawn before the insert and set on the object, so the template has it once
		// create returns.
		long id = getTableNextID(Transaction.getConnection(), "EMBLEMTEMPLATE");
		o.setID(id);
		int idx = 1;
		stmt.setLong(idx++, id);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, EmblemTemplate o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, EmblemTemplate o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		// A template without a customer stores NULL, which readDataIntoObject turns back into a
		// null customer.
		if (o.getCustomer() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCustomer().getID());
		}
		// Each flag is stored as Y or N.
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		stmt.setString(idx++, o.isPrintNameLabel() ? "Y" : "N");
		stmt.setString(idx++, o.isRentEmblem() ? "Y" : "N");
		stmt.setString(idx++, o.isEmbroidery() ? "Y" : "N");
		stmt.setInt(idx++, o.getContractCompliancyRule());
		// Bound as a plain long, so this column is never written as NULL.
		stmt.setLong(idx++, o.getContractConnectedID());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, EmblemTemplate o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, EmblemTemplate o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		long customerID = rs.getLong(idx++);
		o.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		// Any value other than Y, NULL included, reads as false.
		o.setActive("Y".equals(rs.getString(idx++)));
		o.setPrintNameLabel("Y".equals(rs.getString(idx++)));
		o.setRentEmblem("Y".equals(rs.getString(idx++)));
		o.setEmbroidery("Y".equals(rs.getString(idx++)));
		o.setContractCompliancyRule(rs.getInt(idx++));
		// A NULL here reads as 0, as getLong returns.
		o.setContractConnectedID(rs.getLong(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, EmblemTemplate o, int idx, boolean loadAll) throws SQLException {
		// The loadAll flag is ignored; the emblems are read only by loadDetails.
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<EmblemTemplate> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// Sorted by code; without a where clause the criteria bind nothing.
		return select("select " + FIELDS + " from EMBLEMTEMPLATE" + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by CODE", sc);
	}

	/** the column of a property of the selection criteria; other names are taken as columns */
	@Override
	public String getDBColumnByProperty(String property) {
		// Unknown names are returned unchanged and so used as column names directly.
		for (String[] pc : PROPERTY_COLUMNS) {
			if (pc[0].equals(property)) {
				return pc[1];
			}
		}
		return property;
	}

	private ArrayList<EmblemTemplate> select(String sql, Object arg) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<EmblemTemplate> al = new ArrayList<EmblemTemplate>();
		try {
			stmt = con.prepareStatement(sql);
			if (arg instanceof SelectionCriteria) {
				if (getSQLWhere((SelectionCriteria) arg) != null) {
					doBindVariables(stmt, (SelectionCriteria) arg);
				}
			} else if (arg != null) {
				stmt.setLong(1, (Long) arg);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The ID is set by the constructor and again by readDataIntoObject from the same
				// column.
				EmblemTemplate o = new EmblemTemplate(rs.getLong(1));
				readDataIntoObject(rs, o, 1);
				al.add(o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** the template's emblems, and its customer with the currency that the emblem form shows its prices in */
	@Override
	public void loadDetails(EmblemTemplate et) throws ServerArchipelException {
		// Replaces the template's emblems with those stored for its ID.
		et.setAllEmblems(pdEmblemTemplateLine.loadAll(et.getID()));
		if (et.getCustomer() != null)
			genericLoadInfo(et.getCustomer());
	}

	/** @return the ID of the template with the customer and code of the object, or -1 */
	@Override
	public long getUnique(EmblemTemplate et) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// A template without a customer is looked up with customer ID -1.
		sc.addCondition("customer", 1, et.getCustomer() == null ? -1L : et.getCustomer().getID(), 9);
		sc.addCondition("code", 1, et.getCode(), 9);
		ArrayList<EmblemTemplate> al = getCollection(sc);
		// Only the first match counts; with none the result is -1.
		return al.isEmpty() ? -1 : al.get(0).getID();
	}

	/** @return the templates of the customers with their emblems, for the route assistant */
	@Override
	public ArrayList<EmblemTemplate> getAllEmblemTemplatesForRA(List<Long> customerIDs) throws ServerArchipelException {
		ArrayList<EmblemTemplate> al = new ArrayList<EmblemTemplate>();
		// A null list gives an empty result.
		if (customerIDs != null) {
			for (Long customerID : customerIDs) {
				// One select runs per customer, and loadDetails then reads the emblems and
				// customer of each template, so the queries grow with the number of templates.
				for (EmblemTemplate et : select("select " + FIELDS + " from EMBLEMTEMPLATE where CUSTOMER_ID = ? order by CODE", customerID)) {
					loadDetails(et);
					al.add(et);
				}
			}
		}
		return al;
	}
}
