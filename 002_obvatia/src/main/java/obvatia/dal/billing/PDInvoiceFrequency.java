/*
 * Keeps invoice frequencies in INVOICEFREQUENCY, with their texts per language in
 * INVOICEFREQUENCY_DESC through the injected description helper. create and store share bind for
 * the columns after the ID. loadInfo and getCollection read rows with readDataIntoObject and then
 * loadDescriptions, which also sets the text of the session's current language on the object.
 * getInvoiceFrequencyForPLPC works out in one query which frequency number a customer is invoiced
 * with for a product.
 */
package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.annotation.PostConstruct;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * The InvoiceFrequency rows of the INVOICEFREQUENCY table.
 */
@Repository
public class PDInvoiceFrequency extends PersistenceDelegate<InvoiceFrequency> implements IPDInvoiceFrequency {
	/**
	 * CREATE, LOAD, bind (from factorydescription on) and readDataIntoObject share this column
	 * order.
	 */
	private static final String FIELDS = "invoicefrequency_id, factorydescription, invoicefrequencynumber, pricefrequencynumber, systemuser_id, timestamp";

	private final DescriptionObjectPDHelper pdDescriptionObject;

	@Autowired
	public PDInvoiceFrequency(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		TABLENAME = "INVOICEFREQUENCY";
		TABLENAME_ID = "INVOICEFREQUENCY_ID";
		TABLE_FIELDS = FIELDS;
		// Six placeholders, one per column of FIELDS: the ID at 1 and the five that bind fills
		// from 2.
		CREATE = "insert into INVOICEFREQUENCY (" + FIELDS + ") values (" + getParams(6) + ")";
		// The five set columns follow bind's order, so the ID lands at 6 for the where clause.
		STORE = "update INVOICEFREQUENCY set factorydescription = ?, invoicefrequencynumber = ?, pricefrequencynumber = ?, systemuser_id = ?, timestamp = ? where invoicefrequency_id = ?";
		LOAD = "select " + FIELDS + " from INVOICEFREQUENCY where invoicefrequency_id = ?";
		REMOVE = "delete from INVOICEFREQUENCY where invoicefrequency_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from INVOICEFREQUENCY where invoicefrequency_id = ? for update";
	}

	@PostConstruct
	public void initialize() {
		// Runs after injection; the helper must know its description table before any description
		// is read or stored.
		pdDescriptionObject.initialize("INVOICEFREQUENCY_DESC");
	}

	/** sets the descriptions of the object in all languages and its description in the session's language */
	private void loadDescriptions(InvoiceFrequency obj) throws ServerArchipelException {
		try {
			// A failed read of the descriptions goes to the handler. If the handler returns, the
			// language lookup below still runs on whatever descriptions the object holds.
			obj.setAllDescriptions(pdDescriptionObject.loadDescriptions(obj.getID()));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		// When there is no text in the current language, the plain description becomes null rather
		// than keeping an earlier value.
		DescriptionObject description = obj.getDescription(getSession().getCurrentLanguage());
		obj.setDescription(description == null ? null : description.getDescription());
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, InvoiceFrequency obj, long sysUserID) throws SQLException {
		// The ID is not bound here: create binds it before and store binds it after, so one method
		// serves both statements.
		stmt.setString(idx++, obj.getFactoryDescription());
		stmt.setInt(idx++, obj.getInvoiceFrequencyNumber());
		stmt.setInt(idx++, obj.getPriceFrequencyNumber());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// From 2 this returns 7; from 1 it returns 6, the place of the ID in STORE.
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, InvoiceFrequency obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setFactoryDescription(rs.getString(idx++));
		obj.setInvoiceFrequencyNumber(rs.getInt(idx++));
		obj.setPriceFrequencyNumber(rs.getInt(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceFrequency obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "INVOICEFREQUENCY");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		pdDescriptionObject.storeDescriptions(id, sysUserID, obj.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceFrequency obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		// bind from 1 returns 6, the placeholder of the where clause.
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means the row is gone; the exception keeps the descriptions from being
		// written.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		pdDescriptionObject.storeDescriptions(obj.getID(), sysUserID, obj.getAllDescriptions());
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceFrequency obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
			// Descriptions are loaded only after the row's ID has been read into the object.
			loadDescriptions(obj);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<InvoiceFrequency> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// "where 0 = 0" is always true, so select can append the criteria with " and" whether or
		// not there are any.
		return select("select " + FIELDS + " from INVOICEFREQUENCY where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<InvoiceFrequency> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A null criteria object is allowed and selects every row.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by invoicefrequency_id");
			// Variables are bound only when the criteria add conditions; the base statement has no
			// placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<InvoiceFrequency> result = new ArrayList<InvoiceFrequency>();
			while (rs.next()) {
				InvoiceFrequency obj = new InvoiceFrequency();
				readDataIntoObject(rs, obj, 1);
				loadDescriptions(obj);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// When the handler returns, callers get null here, not an empty list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// The known properties map to qualified columns; any other name is used as the column
		// unchanged.
		if (property.equals("id"))
			return "INVOICEFREQUENCY.INVOICEFREQUENCY_ID";
		if (property.equals("factoryDescription"))
			return "INVOICEFREQUENCY.FACTORYDESCRIPTION";
		if (property.equals("invoiceFrequencyNumber"))
			return "INVOICEFREQUENCY.INVOICEFREQUENCYNUMBER";
		if (property.equals("priceFrequencyNumber"))
			return "INVOICEFREQUENCY.PRICEFREQUENCYNUMBER";
		return property;
	}

	/**
	 * @return the invoice frequency number the customer is invoiced with for the product: the one of the
	 *         customer's activity of the product group when the customer splits its invoices per activity,
	 *         else the customer's own; -1 when neither is set
	 */
	@Override
	public int getInvoiceFrequencyForPLPC(long customerID, long productID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// NVL takes the first subquery's frequency number when the customer splits invoices
			// per activity and has, for the activity of the product's group, an activity with a
			// frequency. Otherwise that subquery is null and the customer's own frequency is used.
			// Selecting from DUAL always yields one row.
			stmt = Transaction.getConnection().prepareStatement("select nvl("
					+ " (select f.invoicefrequencynumber from CUSTOMER c, CUSTOMERACTIVITIES ca, PRODUCT p, PRODUCTGROUP pg, INVOICEFREQUENCY f"
					+ "   where c.customer_id = ? and c.splitinvoicesperactivity = 'Y' and ca.customer_id = c.customer_id"
					+ "   and p.product_id = ? and pg.productgroup_id = p.productgroup_id and ca.activity_id = pg.activity_id"
					+ "   and f.invoicefrequency_id = ca.invoicefrequency_id),"
					+ " (select f.invoicefrequencynumber from CUSTOMER c, INVOICEFREQUENCY f"
					+ "   where c.customer_id = ? and f.invoicefrequency_id = c.invoicefrequency_id)) from DUAL");
			// Three placeholders: the customer for the activity branch, the product, and the
			// customer again for the fallback branch.
			stmt.setLong(1, customerID);
			stmt.setLong(2, productID);
			stmt.setLong(3, customerID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				int number = rs.getInt(1);
				// getInt gives 0 for a null, so wasNull tells a real 0 apart from the case where
				// neither branch found a frequency, which returns -1.
				if (!rs.wasNull())
					return number;
			}
			return -1;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Errors are handled and reported as -1, the same as no frequency.
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
