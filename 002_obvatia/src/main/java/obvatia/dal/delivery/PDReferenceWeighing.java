/*
 * Persists REFERENCEWEIGHING rows, each a customer's weight for a weighing category on a date,
 * through the statements the constructor sets for PersistenceDelegate. create and store bind the
 * same columns through bind. After a create or store, the hooks hand the object's details to the
 * IPDReferenceWeighingDetails delegate, and loadDetails reads them back from it. getCollection
 * builds a select over FIELDS, narrowed by selection criteria through getSQLWhere and
 * doBindVariables. It can also keep only the latest weighing per customer and category.
 * existAnotherReferenceWeighingWithHigherDate asks whether a given weighing has a later one.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.ReferenceWeighing;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The ReferenceWeighing rows of the REFERENCEWEIGHING table.
 */
@Repository
public class PDReferenceWeighing extends PersistenceDelegate<ReferenceWeighing> implements IPDReferenceWeighing {
	/**
	 * The column order is shared by the insert, LOAD and readDataIntoObject.
	 */
	private static final String FIELDS = "referenceweighing_id, customer_id, weighingcategory_id, weighingdate, weight, systemuser_id, timestamp";

	public PDReferenceWeighing() {
		TABLENAME = "REFERENCEWEIGHING";
		TABLENAME_ID = "REFERENCEWEIGHING_ID";
		TABLE_FIELDS = FIELDS;
		// Seven placeholders: the ID, then the six that bind fills.
		CREATE = "insert into REFERENCEWEIGHING (" + FIELDS + ") values (" + getParams(7) + ")";
		// bind fills placeholders 1 to 6, and the row ID is the seventh.
		STORE = "update REFERENCEWEIGHING set customer_id = ?, weighingcategory_id = ?, weighingdate = ?, weight = ?, systemuser_id = ?, timestamp = ? where referenceweighing_id = ?";
		LOAD = "select " + FIELDS + " from REFERENCEWEIGHING where referenceweighing_id = ?";
		REMOVE = "delete from REFERENCEWEIGHING where referenceweighing_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from REFERENCEWEIGHING where referenceweighing_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, ReferenceWeighing obj, long sysUserID) throws SQLException {
		// Customer and category may be null; they are stored as NULL and read back as null through
		// wasNull.
		if (obj.getCustomer() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getCustomer().getID());
		if (obj.getWeighingCategory() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getWeighingCategory().getID());
		// The date is bound as a Timestamp so its time of day is kept; a null date is passed as
		// null.
		stmt.setTimestamp(idx++, obj.getWeighingDate() == null ? null : new Timestamp(obj.getWeighingDate().getTime()));
		// The weight is a primitive double, so it is never NULL in the row.
		stmt.setDouble(idx++, obj.getWeight());
		stmt.setLong(idx++, sysUserID);
		// The time of the change is the server clock at binding.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ReferenceWeighing obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		long customerID = rs.getLong(idx++);
		obj.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		long weighingCategoryID = rs.getLong(idx++);
		obj.setWeighingCategory(rs.wasNull() ? null : new WeighingCategory(weighingCategoryID));
		obj.setWeighingDate(rs.getTimestamp(idx++));
		obj.setWeight(rs.getDouble(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, ReferenceWeighing obj, long sysUserID) throws Exception {
		// The ID is set on the object before the insert, so actionsAfterCreatePO can store the
		// details under it.
		long id = getTableNextID(Transaction.getConnection(), "REFERENCEWEIGHING");
		obj.setID(id);
		stmt.setLong(1, id);
		// bind fills placeholders 2 to 7 after the ID.
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ReferenceWeighing obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means the row is gone, reported with the NO_DATA_FOUND code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** the details of a new reference weighing are stored with it */
	@Override
	protected void actionsAfterCreatePO(ReferenceWeighing obj) throws ServerArchipelException {
		// Passes the new ID and the object's detail list to the details delegate's storeAll.
		getPD(IPDReferenceWeighingDetails.class).storeAll(obj.getID(), obj.getReferenceWeighingDetails());
	}

	/** the details added, changed or deleted in its grid are stored with the reference weighing */
	@Override
	protected void actionsAfterStorePO(ReferenceWeighing obj) throws ServerArchipelException {
		getPD(IPDReferenceWeighingDetails.class).storeAll(obj.getID(), obj.getReferenceWeighingDetails());
	}

	/** the details that the form lists */
	@Override
	public void loadDetails(ReferenceWeighing obj) throws ServerArchipelException {
		// The details delegate's loadAll selects the details by this weighing's ID.
		obj.setReferenceWeighingDetails(getPD(IPDReferenceWeighingDetails.class).loadAll(obj.getID()));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ReferenceWeighing obj) throws Exception {
		// The ID is bound before the try, so a failure there leaves no result set to close.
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
	public ArrayList<ReferenceWeighing> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// highestWeighingDate (ReferenceWeighingPerCustomerTable, "only active"): per customer and category the last weighing alone
		SelectionCriteria.ConditionObject co = sc == null ? null : sc.getAndRemoveCondition("highestWeighingDate");
		boolean highest = co != null && Boolean.TRUE.equals(co.value);
		// "0 = 0" lets select append " and " plus the criteria unconditionally. The not exists
		// keeps a row only when no row of the same customer and category has a later date: with
		// weighings on day 1 and day 5, only day 5 stays, and two rows on the same latest date
		// both stay. A row with a NULL customer or category matches no other row there, so it is
		// always kept.
		return select("select " + FIELDS + " from REFERENCEWEIGHING where 0 = 0" + (highest ? " and not exists (select 1 from REFERENCEWEIGHING r"
				+ " where r.customer_id = REFERENCEWEIGHING.customer_id and r.weighingcategory_id = REFERENCEWEIGHING.weighingcategory_id"
				+ " and r.weighingdate > REFERENCEWEIGHING.weighingdate)" : ""), sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<ReferenceWeighing> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// With no criteria, or criteria that give no where text, only "0 = 0" filters.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			// Rows always come in ID order.
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by referenceweighing_id");
			// Values are bound only when where text was appended, since otherwise the statement
			// has no criteria placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<ReferenceWeighing> result = new ArrayList<ReferenceWeighing>();
			while (rs.next()) {
				ReferenceWeighing obj = new ReferenceWeighing();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If handle returns instead of throwing, the caller gets null rather than a list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Properties map to table-qualified columns; a name not listed is returned unchanged.
		if (property.equals("id"))
			return "REFERENCEWEIGHING.REFERENCEWEIGHING_ID";
		if (property.equals("customer"))
			return "REFERENCEWEIGHING.CUSTOMER_ID";
		if (property.equals("weighingCategory"))
			return "REFERENCEWEIGHING.WEIGHINGCATEGORY_ID";
		if (property.equals("weighingDate"))
			return "REFERENCEWEIGHING.WEIGHINGDATE";
		if (property.equals("weight"))
			return "REFERENCEWEIGHING.WEIGHT";
		return property;
	}

	/** @return whether the customer has another reference weighing of the category weighed after the date */
	@Override
	public boolean existAnotherReferenceWeighingWithHigherDate(long customerID, long weighingCategoryID, Date weighingDate, long referenceWeighingID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Excluding the weighing's own ID keeps an edited weighing from counting against
			// itself.
			stmt = Transaction.getConnection().prepareStatement("select count(*) from REFERENCEWEIGHING where customer_id = ? and weighingcategory_id = ?"
					+ " and weighingdate > ? and referenceweighing_id <> ?");
			stmt.setLong(1, customerID);
			stmt.setLong(2, weighingCategoryID);
			stmt.setDate(3, weighingDate);
			stmt.setLong(4, referenceWeighingID);
			rs = stmt.executeQuery();
			// count always yields one row, so the answer is true when at least one other, later
			// weighing exists.
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If handle returns instead of throwing, the answer is false.
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
