/*
 * Maps purchase requests to rows of PURCHASEREQUEST and back, with the SQL for insert, update,
 * delete, load and row locking built once in the constructor. create and store share bindValues,
 * which writes the value columns in FIELDS order after the ID; loadInfo and getCollection share
 * readDataIntoObject, which reads them back in the same order. getCollection runs a wider select
 * that adds the priority and lookup columns after FIELDS, so it reads them from the index
 * readDataIntoObject returns. Any change to the column list must be made alike in FIELDS, STORE,
 * bindValues and readDataIntoObject, or values land in the wrong columns.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.PurchaseRequest;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProduct;
import obvatia.dal.DbUtils;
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
 * Delegate of PurchaseRequest (PURCHASEREQUEST).
 */
@Repository
public class PDPurchaseRequest extends PersistenceDelegate<PurchaseRequest> implements IPDPurchaseRequest {

	/**
	 * Seventeen columns, ID first and user and timestamp last; CREATE asks for 17 parameters, and
	 * readDataIntoObject reads them in exactly this order.
	 */
	private static final String FIELDS = "PURCHASEREQUEST_ID,STOCKROOM_ID,PRODUCT_ID,SIZEDEFINITION_ID,REQUESTEDGRADE_ID,CUSTOMER_ID,CALCULATEDORDER,PURCHASEPRICE,QUANTITYORDER,REQUESTTYPE,REQUESTEDDATE,REQUESTEDDIRECTISSUE,REQUESTEDSTOCK,SUPPLIER_ID,SUPPLIERPRODUCT_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDPurchaseRequest() {
		CREATE = "insert into PURCHASEREQUEST (" + FIELDS + ") values (" + getParams(17) + ")";
		// The same columns as FIELDS without the ID, which moves to the where clause as parameter
		// 17, the index bindValues returns when it starts at 1.
		STORE = "update PURCHASEREQUEST set STOCKROOM_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, REQUESTEDGRADE_ID = ?, CUSTOMER_ID = ?, CALCULATEDORDER = ?, PURCHASEPRICE = ?, QUANTITYORDER = ?, REQUESTTYPE = ?, REQUESTEDDATE = ?, REQUESTEDDIRECTISSUE = ?, REQUESTEDSTOCK = ?, SUPPLIER_ID = ?, SUPPLIERPRODUCT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PURCHASEREQUEST_ID = ?";
		REMOVE = "delete from PURCHASEREQUEST where PURCHASEREQUEST_ID = ?";
		TABLENAME = "PURCHASEREQUEST";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PURCHASEREQUEST where PURCHASEREQUEST_ID = ?";
		// Selects the user and timestamp that bindValues writes on each create and store, locking
		// the row with "for update".
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PURCHASEREQUEST where PURCHASEREQUEST_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, PurchaseRequest o, long sysUserID) throws Exception {
		// The ID is taken before the insert and set on the object, so the caller gets it from the
		// object as well as from the return value.
		long id = getTableNextID(Transaction.getConnection(), "PURCHASEREQUEST");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// Fills parameters 2 to 17; the returned index is not needed because nothing follows the
		// timestamp in the insert.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PurchaseRequest o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means no request with this ID; that is raised as an SQLException carrying
		// NO_DATA_FOUND as its vendor code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PurchaseRequest o, long sysUserID) throws SQLException {
		// A missing reference is bound as SQL NULL, not as ID 0; readDataIntoObject turns NULL
		// back into a null reference through wasNull.
		if (o.getStockRoom() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getStockRoom().getID());
		}
		if (o.getProduct() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProduct().getID());
		}
		if (o.getSizeDefinition() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSizeDefinition().getID());
		}
		if (o.getRequestedGrade() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getRequestedGrade().getID());
		}
		if (o.getCustomer() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCustomer().getID());
		}
		// These are primitives, so they are always bound and never NULL.
		stmt.setLong(idx++, o.getCalculatedOrder());
		stmt.setLong(idx++, o.getPurchasePrice());
		stmt.setLong(idx++, o.getQuantityOrder());
		stmt.setInt(idx++, o.getRequestType());
		// A missing requested date is stored as NULL.
		stmt.setTimestamp(idx++, o.getRequestedDate() == null ? null : new java.sql.Timestamp(o.getRequestedDate().getTime()));
		stmt.setLong(idx++, o.getRequestedDirectIssue());
		stmt.setLong(idx++, o.getRequestedStock());
		if (o.getSupplier() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSupplier().getID());
		}
		if (o.getSupplierProduct() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSupplierProduct().getID());
		}
		// Every create and store stamps the current user and time, which LOCK_AND_GET_UPD_INFO
		// reads back.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		// Starting at 1 this returns 17, the position of the ID in STORE's where clause.
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PurchaseRequest o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// No row for the ID is reported with the same NO_DATA_FOUND code as a failed update.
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
	public int readDataIntoObject(ResultSet rs, PurchaseRequest o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong gives 0 for NULL, so wasNull, checked right after each read, decides between a
		// null reference and an object holding only the ID.
		long stockRoomID = rs.getLong(idx++);
		o.setStockRoom(rs.wasNull() ? null : new StockRoom(stockRoomID));
		long productID = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		long requestedGradeID = rs.getLong(idx++);
		o.setRequestedGrade(rs.wasNull() ? null : new QualityGrade(requestedGradeID));
		long customerID = rs.getLong(idx++);
		o.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		o.setCalculatedOrder(rs.getLong(idx++));
		o.setPurchasePrice(rs.getLong(idx++));
		o.setQuantityOrder(rs.getLong(idx++));
		o.setRequestType(rs.getInt(idx++));
		o.setRequestedDate(rs.getTimestamp(idx++));
		o.setRequestedDirectIssue(rs.getLong(idx++));
		o.setRequestedStock(rs.getLong(idx++));
		long supplierID = rs.getLong(idx++);
		o.setSupplier(rs.wasNull() ? null : new Supplier(supplierID));
		long supplierProductID = rs.getLong(idx++);
		o.setSupplierProduct(rs.wasNull() ? null : new SupplierProduct(supplierProductID));
		// The last two FIELDS columns; starting at 1 this returns 18, the first column after
		// FIELDS.
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/**
	 * Builds the where clause from the criteria and reads each row as a request plus the columns
	 * the grid shows; exceptions go to ExceptionHandlerServer.handle, and the list read so far is
	 * returned unless the handler throws.
	 */
	@Override
	public ArrayList<PurchaseRequest> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PurchaseRequest> result = new ArrayList<PurchaseRequest>();
		try {
			// "selectAlsoSupplierProduct" is no column: the supplier product is always read
			sc.getAndRemoveCondition("selectAlsoSupplierProduct");
			String sqlWhere = getSQLWhere(sc);
			// with the codes, numbers and names of what the request names, its priority and its supplier's currency, which the
			// requests' grid shows
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + ", PRIORITY"
					+ ", (select SR.CODE from STOCKROOM SR where SR.STOCKROOM_ID = PURCHASEREQUEST.STOCKROOM_ID)"
					+ ", (select P.CODE from PRODUCT P where P.PRODUCT_ID = PURCHASEREQUEST.PRODUCT_ID)"
					+ ", (select SD.CODE from SIZEDEFINITION SD where SD.SIZEDEFINITION_ID = PURCHASEREQUEST.SIZEDEFINITION_ID)"
					+ ", (select QG.CODE from QUALITYGRADE QG where QG.QUALITYGRADE_ID = PURCHASEREQUEST.REQUESTEDGRADE_ID)"
					+ ", (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = PURCHASEREQUEST.CUSTOMER_ID)"
					+ ", (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = PURCHASEREQUEST.CUSTOMER_ID)"
					+ ", (select S.SUPPLIERNUMBER from SUPPLIER S where S.SUPPLIER_ID = PURCHASEREQUEST.SUPPLIER_ID)"
					+ ", (select S.NAME from SUPPLIER S where S.SUPPLIER_ID = PURCHASEREQUEST.SUPPLIER_ID)"
					+ ", (select SP.SUPPLIERPRODUCTCODE from SUPPLIERPRODUCT SP where SP.SUPPLIERPRODUCT_ID = PURCHASEREQUEST.SUPPLIERPRODUCT_ID)"
					+ ", (select S.CURRENCY_ID from SUPPLIER S where S.SUPPLIER_ID = PURCHASEREQUEST.SUPPLIER_ID)"
					+ ", (select CU.EXCHANGERATE from SUPPLIER S, CURRENCY CU where S.SUPPLIER_ID = PURCHASEREQUEST.SUPPLIER_ID and CU.CURRENCY_ID = S.CURRENCY_ID)"
					+ " from PURCHASEREQUEST" + (sqlWhere != null ? " where " + sqlWhere : "") + " order by PURCHASEREQUEST_ID");
			// Only criteria that produced a where clause have variables to bind.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The 0 ID is replaced by the first column in readDataIntoObject.
				PurchaseRequest o = new PurchaseRequest(0);
				int idx = readDataIntoObject(rs, o, 1);
				// PRIORITY is column 18, followed by the twelve lookups in the order of the
				// subselects; the reads below must keep that order.
				o.setPriority(rs.getInt(idx++));
				String stockRoom = rs.getString(idx++), product = rs.getString(idx++), size = rs.getString(idx++), grade = rs.getString(idx++);
				// A NULL customer number reads as 0, but it is applied only when the customer
				// reference exists.
				long customerNumber = rs.getLong(idx++);
				String customerName = rs.getString(idx++);
				int supplierNumber = rs.getInt(idx++);
				String supplierName = rs.getString(idx++), supplierProductCode = rs.getString(idx++);
				long currencyID = rs.getLong(idx++);
				double exchangeRate = rs.getDouble(idx++);
				// Lookup values go only onto references that are set; for a null reference the
				// subselect also returned NULL and is dropped.
				if (o.getStockRoom() != null)
					o.getStockRoom().setCode(stockRoom);
				if (o.getProduct() != null)
					o.getProduct().setCode(product);
				if (o.getSizeDefinition() != null)
					o.getSizeDefinition().setCode(size);
				if (o.getRequestedGrade() != null)
					o.getRequestedGrade().setCode(grade);
				if (o.getCustomer() != null) {
					o.getCustomer().setNumber(customerNumber);
					o.getCustomer().setName(customerName);
				}
				// Currency and exchange rate come from subselects on the supplier, so they are set
				// only together with the supplier.
				if (o.getSupplier() != null) {
					o.getSupplier().setSupplierNumber(supplierNumber);
					o.getSupplier().setName(supplierName);
					// the grid totals the requests' amounts in the supplier's currency
					o.getSupplier().setCurrency(new Currency(currencyID));
					o.getSupplier().getCurrency().setExchangeRate(exchangeRate);
				}
				if (o.getSupplierProduct() != null)
					o.getSupplierProduct().setSupplierProductCode(supplierProductCode);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria select by the stock room; other names are columns */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only "stockRoom" is renamed; any other property name is used as the column name as it
		// stands.
		if (property.equals("stockRoom"))
			return "STOCKROOM_ID";
		return property;
	}
}
