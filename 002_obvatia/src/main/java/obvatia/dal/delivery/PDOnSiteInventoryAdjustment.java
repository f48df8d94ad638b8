/*
 * Stores on-site inventory adjustments: signed quantity movements for one product line at a
 * distribution point. Summing them up to a date gives the quantity on hand there. create and store
 * share bindValues, so FIELDS, CREATE, STORE and readDataIntoObject must keep one column order.
 * Each delivery-side update method maps its own parameters onto addAdjustment. addAdjustment finds
 * the product line by distribution point and article and books one row through the base class's
 * create. Totals go through sum and writes through update, and both run on the current
 * transaction's connection.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.UniqueItem;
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

import org.springframework.stereotype.Repository;

/**
 * Delegate of OnSiteInventoryAdjustment (ONSITEINVENTORYADJUSTMENT).
 */
@Repository
public class PDOnSiteInventoryAdjustment extends PersistenceDelegate<OnSiteInventoryAdjustment> implements IPDOnSiteInventoryAdjustment {

	/**
	 * This column order is shared by CREATE, LOAD, getCollection, select and readDataIntoObject,
	 * so reordering it means changing bindValues and readDataIntoObject too.
	 */
	private static final String FIELDS = "ONSITEINVENTORYADJUSTMENT_ID,QUANTITY,PRODUCTLISTPERDISTRIBPOINT_ID,INVENTORYDATE,ORIGIN,REFERENCE,BALANCE,INVENTORYCOUNT,SYSTEMUSER_ID,TIMESTAMP";

	public PDOnSiteInventoryAdjustment() {
		// The 10 matches the ten columns of FIELDS.
		CREATE = "insert into ONSITEINVENTORYADJUSTMENT (" + FIELDS + ") values (" + getParams(10) + ")";
		// The value columns come in the bindValues order and the ID comes last, which is why store
		// binds the ID at the index bindValues returns.
		STORE = "update ONSITEINVENTORYADJUSTMENT set QUANTITY = ?, PRODUCTLISTPERDISTRIBPOINT_ID = ?, INVENTORYDATE = ?, ORIGIN = ?, REFERENCE = ?, BALANCE = ?, INVENTORYCOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ONSITEINVENTORYADJUSTMENT_ID = ?";
		REMOVE = "delete from ONSITEINVENTORYADJUSTMENT where ONSITEINVENTORYADJUSTMENT_ID = ?";
		TABLENAME = "ONSITEINVENTORYADJUSTMENT";
		TABLENAME_ID = "ONSITEINVENTORYADJUSTMENT_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from ONSITEINVENTORYADJUSTMENT where ONSITEINVENTORYADJUSTMENT_ID = ?";
		// The for update clause locks the row while its last user and timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ONSITEINVENTORYADJUSTMENT where ONSITEINVENTORYADJUSTMENT_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, OnSiteInventoryAdjustment o, long sysUserID) throws Exception {
		// The new ID is set on the object before the insert, so the caller gets it back both on
		// the object and as the result.
		long id = getTableNextID(Transaction.getConnection(), "ONSITEINVENTORYADJUSTMENT");
		o.setID(id);
		stmt.setLong(1, id);
		// The ID takes position 1, so the values fill positions 2 to 10.
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, OnSiteInventoryAdjustment o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// A count of 0 means no row has this ID, which is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, OnSiteInventoryAdjustment o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getQuantity());
		// A missing product line is written as NULL, and readDataIntoObject turns it back into
		// null through wasNull.
		if (o.getProductListPerDistribPoint() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProductListPerDistribPoint().getID());
		}
		stmt.setDate(idx++, o.getInventoryDate());
		stmt.setInt(idx++, o.getOrigin());
		stmt.setString(idx++, o.getReference());
		stmt.setInt(idx++, o.getBalance());
		// setObject with a type lets a null count go in as NULL, which an int setter could not do.
		stmt.setObject(idx++, o.getInventoryCount(), Types.NUMERIC);
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the time of writing, not a value taken from the object.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		// Starting from 1, nine columns are bound and 10 is returned, which is the ID's position
		// in STORE.
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, OnSiteInventoryAdjustment o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// A missing row raises the same NO_DATA_FOUND code as a failed store.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			// The statement is the caller's, so only the result set is closed here.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, OnSiteInventoryAdjustment o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setQuantity(rs.getInt(idx++));
		// getLong gives 0 for a NULL column, so wasNull right after it is what tells a missing
		// product line apart.
		long productListPerDistribPointID = rs.getLong(idx++);
		o.setProductListPerDistribPoint(rs.wasNull() ? null : new ProductListPerDistributionPoint(productListPerDistribPointID));
		o.setInventoryDate(rs.getDate(idx++));
		o.setOrigin(rs.getInt(idx++));
		o.setReference(rs.getString(idx++));
		o.setBalance(rs.getInt(idx++));
		// Same wasNull test as above, so a NULL count comes back as null rather than 0.
		int inventoryCountValue = rs.getInt(idx++);
		o.setInventoryCount(rs.wasNull() ? null : Integer.valueOf(inventoryCountValue));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<OnSiteInventoryAdjustment> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<OnSiteInventoryAdjustment> result = new ArrayList<OnSiteInventoryAdjustment>();
		try {
			// A null where clause means no conditions, and then there are no placeholders to bind.
			String sqlWhere = getSQLWhere(sc);
			// Ordering by ID keeps the list in the order the IDs were handed out.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from ONSITEINVENTORYADJUSTMENT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by ONSITEINVENTORYADJUSTMENT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				OnSiteInventoryAdjustment o = new OnSiteInventoryAdjustment();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns without throwing, the list holds the rows read before the failure.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names or their keys' (productListPerDistribPoint) */
	@Override
	public String getDBColumnByProperty(String property) {
		// Properties the base class cannot map are taken as column names unchanged.
		String column = super.getDBColumnByProperty(property);
		return column != null ? column : property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<OnSiteInventoryAdjustment> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<OnSiteInventoryAdjustment> result = new ArrayList<OnSiteInventoryAdjustment>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound by position, so their order must match the placeholders in the
			// statement.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				OnSiteInventoryAdjustment o = new OnSiteInventoryAdjustment();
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
	public void updateOnSiteInventoryAdjustment(Date mountingDate, long customerID, long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, int number, String workOrderNumber, int deliveredAmount, boolean flag, UniqueItem uniqueItem) throws ServerArchipelException {
		// Books the delivered amount at the distribution point's product line for the article,
		// with the number as origin, the work order number as reference and no counted quantity.
		addAdjustment(mountingDate, distributionPointID, productID, sizeDefinitionID, finishingMethodID, number, workOrderNumber, deliveredAmount, null);
	}

	@Override
	/**
	 * Books the moved quantity, of the origin, at the source distribution point of a reallocation (1), an emergency delivery (2) or a
	 * return (3); a reallocation counted on site also keeps the counted quantity on hand.
	 */
	public void updateOnSiteInventoryAdjustmentSource(int number, long id, int number2, long distributionPointLinkID, long customerID, long productLinkID, long sizeDefinitionLinkID, long finishingMethodID, Date requestedDate, int number3) throws ServerArchipelException {
		// number3 becomes the origin and number2 the quantity. Only a reallocation (number 1)
		// keeps id, narrowed to int, as the counted quantity: number 1 with id 12 stores 12, while
		// number 2 stores null.
		addAdjustment(requestedDate, distributionPointLinkID, productLinkID, sizeDefinitionLinkID, finishingMethodID,
				number3, null, number2, number == 1 ? Integer.valueOf((int) id) : null);
	}

	@Override
	/** books the moved quantity, of the origin, at the target distribution point of a reallocation with the quantity on hand there after it */
	public void updateOnSiteInventoryAdjustmentTarget(int number, int number2, int number3, long distributionPointLinkID, long customerID, long productLinkID, long sizeDefinitionLinkID, long finishingMethodID, Date requestedDate, int number4) throws ServerArchipelException {
		// number4 becomes the origin and number3 the quantity; number2 is the counted quantity
		// only when number is 1.
		addAdjustment(requestedDate, distributionPointLinkID, productLinkID, sizeDefinitionLinkID, finishingMethodID,
				number4, null, number3, number == 1 ? Integer.valueOf(number2) : null);
	}

	@Override
	public void updateOnSiteInventoryAdjustment(Date deliveryDate, long customerID, long distributionPointLinkID, long productLinkID, long sizeDefinitionLinkID, long finishingMethodID, int number, String noteNumber, int amountDelivered) throws ServerArchipelException {
		// Books the delivered amount with the number as origin and the note number as reference.
		addAdjustment(deliveryDate, distributionPointLinkID, productLinkID, sizeDefinitionLinkID, finishingMethodID, number, noteNumber, amountDelivered, null);
	}

	@Override
	public void updateOnSiteInventoryAdjustment(Date deliveryDate, long customerID, long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, int number, String noteNumber, int deliveredAmount, boolean flag, UniqueItem uniqueItem, boolean flag2) throws ServerArchipelException {
		// Same booking as the other delivery note variant.
		addAdjustment(deliveryDate, distributionPointID, productID, sizeDefinitionID, finishingMethodID, number, noteNumber, deliveredAmount, null);
	}

	/** the on-site quantity on the date of the article of the customer's product line, over the customer's distribution points */
	@Override
	public long getOnSiteInvQuantityPerPLPC(long plpcID, Date date) throws ServerArchipelException {
		// The adjustment's line is matched to the customer's line by product, size and finishing
		// method. Only distribution points whose department belongs to that customer count. No
		// rows make the sum NULL, which sum returns as 0.
		return sum("select sum(A.QUANTITY) from ONSITEINVENTORYADJUSTMENT A, PRODUCTLISTPERDISTRIBPOINT P, DISTRIBUTIONPOINT D, DEPARTMENT DEP,"
				+ " PRODUCTLISTPERCUSTOMER C where C.PRODUCTLISTPERCUSTOMER_ID = ? and A.PRODUCTLISTPERDISTRIBPOINT_ID = P.PRODUCTLISTPERDISTRIBPOINT_ID"
				+ " and P.PRODUCT_ID = C.PRODUCT_ID and P.SIZEDEFINITION_ID = C.SIZEDEFINITION_ID and P.FINISHINGMETHOD_ID = C.FINISHINGMETHOD_ID"
				+ " and D.DISTRIBUTIONPOINT_ID = P.DISTRIBUTIONPOINT_ID and DEP.DEPARTMENT_ID = D.DEPARTMENT_ID and DEP.CUSTOMER_ID = C.CUSTOMER_ID"
				+ " and A.INVENTORYDATE <= ?", plpcID, date);
	}

	/** links the adjustments to the invoice that charged them */
	@Override
	public void setLinesToInvoiced(ArrayList onSiteInventoryForUpdate, long invoiceHeaderID) throws ServerArchipelException {
		// Each element must be an OnSiteInventoryAdjustment, and each gets its own update.
		for (Object o : onSiteInventoryForUpdate)
			update("update ONSITEINVENTORYADJUSTMENT set INVOICEHEADER_ID = ? where ONSITEINVENTORYADJUSTMENT_ID = ?", invoiceHeaderID,
					((OnSiteInventoryAdjustment) o).getID());
	}

	@Override
	public Integer getTotalOSIQuantity(long plpd_id, Date date) throws ServerArchipelException {
		// sum returns a long, which is narrowed to int here.
		return Integer.valueOf((int) sum("select sum(QUANTITY) from ONSITEINVENTORYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = ? and INVENTORYDATE <= ?",
				plpd_id, date));
	}

	@Override
	public Integer getTotalOSIQuantity(long plpd_id) throws ServerArchipelException {
		// Takes adjustments of every date, unlike the variant with a date.
		return Integer.valueOf((int) sum("select sum(QUANTITY) from ONSITEINVENTORYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = ?", plpd_id));
	}

	@Override
	/** lowers the on-site quantity of the product line of the distribution point by the items, today, with the reason code as reference */
	public void createOnSiteInvAdj(long plpd_id, int m_CorrectionQty, ReasonCode reasonCode) throws ServerArchipelException {
		OnSiteInventoryAdjustment osia = new OnSiteInventoryAdjustment();
		osia.setProductListPerDistribPoint(new ProductListPerDistributionPoint(plpd_id));
		// Dated now, from the system clock.
		osia.setInventoryDate(new Date(System.currentTimeMillis()));
		// A null reason code leaves the reference null.
		osia.setReference(reasonCode == null ? null : reasonCode.getCode());
		// The correction is booked negative: 3 items become -3.
		osia.setQuantity(-m_CorrectionQty);
		create(osia);
	}

	/** the on-site quantity of the product line of the distribution point on the date: the sum of its adjustments up to it */
	@Override
	public int getOnSiteInvQuantityPerPLPDP(long plpdpID, Date date) throws ServerArchipelException {
		// For example, adjustments of +10 and -3 up to the date give 7; a line with none gives 0.
		return (int) sum("select sum(QUANTITY) from ONSITEINVENTORYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = ? and INVENTORYDATE <= ?", plpdpID, date);
	}

	/** moves the adjustments after today from the old product line of the distribution point to the new one */
	@Override
	public void updateFutureOSIA(long plpdipOldID, long plpdipNewID) throws ServerArchipelException {
		// Only rows dated after the current moment move; older rows stay on the old line.
		update("update ONSITEINVENTORYADJUSTMENT set PRODUCTLISTPERDISTRIBPOINT_ID = ? where PRODUCTLISTPERDISTRIBPOINT_ID = ? and INVENTORYDATE > ?",
				plpdipNewID, plpdipOldID, new Date(System.currentTimeMillis()));
	}

	/** the adjustments of the distribution point's product lines up to the date */
	@Override
	public ArrayList getAllOnSiteInventoryAdjustmentsPerDP(Date date, long distribID) throws ServerArchipelException {
		// Ordered by date, then ID, so the adjustments come in booking order.
		return select("select " + FIELDS + " from ONSITEINVENTORYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID in (select PRODUCTLISTPERDISTRIBPOINT_ID"
				+ " from PRODUCTLISTPERDISTRIBPOINT where DISTRIBUTIONPOINT_ID = ?) and INVENTORYDATE <= ? order by INVENTORYDATE, ONSITEINVENTORYADJUSTMENT_ID",
				distribID, date);
	}

	/**
	 * Books the quantity, of the origin and with the reference, on the date for the product line of the distribution point with the
	 * article, with the quantity counted on site (or null); nothing when the distribution point has no such line.
	 */
	private void addAdjustment(Date date, long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, int origin,
			String reference, int quantity, Integer inventoryCount) throws ServerArchipelException {
		// max picks one line when several match. With no match it yields NULL, which sum returns
		// as 0.
		long plpdpID = sum("select max(PRODUCTLISTPERDISTRIBPOINT_ID) from PRODUCTLISTPERDISTRIBPOINT where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ?"
				+ " and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ?", distributionPointID, productID, sizeDefinitionID, finishingMethodID);
		// Without a product line nothing is booked, and no error is raised.
		if (plpdpID <= 0)
			return;
		OnSiteInventoryAdjustment osia = new OnSiteInventoryAdjustment();
		osia.setProductListPerDistribPoint(new ProductListPerDistributionPoint(plpdpID));
		osia.setInventoryDate(date);
		osia.setOrigin(origin);
		osia.setReference(reference);
		osia.setQuantity(quantity);
		osia.setInventoryCount(inventoryCount);
		// The base class's create inserts the row and assigns its ID.
		create(osia);
	}

	/** @return the number of the first column of the first row, 0 when there is none or it is null */
	private long sum(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			rs = stmt.executeQuery();
			// An aggregate returns one row even when nothing matches, and getLong turns its NULL
			// into 0.
			return rs.next() ? rs.getLong(1) : 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Reached only if handle returns, so a failed query reads as 0.
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Returns the number of rows changed, or 0 when a handled failure occurred.
	 */
	private int update(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			return stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}
}
