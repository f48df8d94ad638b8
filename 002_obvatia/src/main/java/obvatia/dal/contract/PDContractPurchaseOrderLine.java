/*
 * Persists purchase order lines and reads them either bare or with display names. create and store
 * share bindValues for the WRITE_FIELDS columns, and setId writes a missing or non-positive
 * reference as NULL. readDataIntoObject reads FIELDS and returns the index after them. loadAll and
 * getCollection select FIELDS plus NAMES and hand that index to readNames. loadInfo uses LOAD,
 * which selects FIELDS only, so a single loaded line has its references' IDs but no codes or
 * names.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Wearer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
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
 * Delegate of the lines of a contract purchase order (CONTRACTPURCHASEORDERLINE): per line the
 * product, size and finishing method ordered, for a customer or a wearer.
 */
@Repository
public class PDContractPurchaseOrderLine extends PDPOChild<ContractPurchaseOrderLine> implements IPDContractPurchaseOrderLine {

	/**
	 * This order is the binding order of bindValues and also the order of the update's set clause.
	 */
	private static final String WRITE_FIELDS = "LINENUMBER,PRODUCT_LINK_ID,SIZEDEFINITION_LINK_ID,FINISHINGMETHOD_ID,WEARER_ID,CUSTOMER_ID,QUANTITY,PRICE";

	/**
	 * The line's ID comes first, matching the first read in readDataIntoObject.
	 */
	private static final String FIELDS = "CONTRACTPURCHASEORDERLINE_ID," + WRITE_FIELDS;

	/** after FIELDS, the codes and names that the lines grid shows of the product, size, finishing method, wearer and customer */
	private static final String NAMES = ",(select P.CODE from PRODUCT P where P.PRODUCT_ID = L.PRODUCT_LINK_ID)"
			+ ",(select S.CODE from SIZEDEFINITION S where S.SIZEDEFINITION_ID = L.SIZEDEFINITION_LINK_ID)"
			+ ",(select F.CODE from FINISHINGMETHOD F where F.FINISHINGMETHOD_ID = L.FINISHINGMETHOD_ID)"
			+ ",(select W.WEARERNUMBER from WEARER W where W.WEARER_ID = L.WEARER_ID),(select W.FULLNAME from WEARER W where W.WEARER_ID = L.WEARER_ID)"
			+ ",(select C.NAME from CUSTOMER C where C.CUSTOMER_ID = L.CUSTOMER_ID)";

	public PDContractPurchaseOrderLine() {
		// The insert has 10 placeholders: the order, the line ID and the eight WRITE_FIELDS. For
		// the update, replace turns each comma into " = ?," and the appended " = ?" completes the
		// last column, giving "LINENUMBER = ?,PRODUCT_LINK_ID = ?,...,PRICE = ?".
		super("insert into CONTRACTPURCHASEORDERLINE (CONTRACTPURCHASEORDER_ID," + FIELDS + ") values (" + getParams(10) + ")",
				"update CONTRACTPURCHASEORDERLINE set " + WRITE_FIELDS.replace(",", " = ?,") + " = ? where CONTRACTPURCHASEORDERLINE_ID = ?",
				"delete from CONTRACTPURCHASEORDERLINE where CONTRACTPURCHASEORDERLINE_ID = ?");
		TABLENAME = "CONTRACTPURCHASEORDERLINE";
		TABLENAME_ID = "CONTRACTPURCHASEORDERLINE_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTPURCHASEORDERLINE where CONTRACTPURCHASEORDERLINE_ID = ?";
	}

	/** the order is the parent given to storeAll, or else the line's own order */
	@Override
	protected long create(PreparedStatement stmt, long parentID, ContractPurchaseOrderLine o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "CONTRACTPURCHASEORDERLINE");
		o.setID(id);
		// A parent ID of 0 or less writes NULL as the line's order.
		if (parentID > 0) {
			stmt.setLong(1, parentID);
		} else {
			stmt.setNull(1, Types.NUMERIC);
		}
		// The line's own ID goes right after the order column, as in the insert's column list.
		stmt.setLong(2, id);
		// bindValues starting at 3 fills placeholders 3 to 10.
		bindValues(stmt, 3, o);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ContractPurchaseOrderLine o, long sysUserID) throws Exception {
		// bindValues fills 1 to 8 and returns 9, the where placeholder for the line's ID.
		int idx = bindValues(stmt, 1, o);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Binds the eight WRITE_FIELDS from idx on and returns the next index. Line number and
	 * quantity are always bound as ints, and a null price becomes a NUMERIC NULL.
	 */
	private int bindValues(PreparedStatement stmt, int idx, ContractPurchaseOrderLine o) throws SQLException {
		stmt.setInt(idx++, o.getLineNumber());
		setId(stmt, idx++, o.getProduct());
		setId(stmt, idx++, o.getSizeDefinition());
		setId(stmt, idx++, o.getFinishingMethod());
		setId(stmt, idx++, o.getWearer());
		setId(stmt, idx++, o.getCustomer());
		stmt.setInt(idx++, o.getQuantity());
		if (o.getPrice() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setDouble(idx++, o.getPrice());
		}
		return idx;
	}

	/**
	 * A null reference or one with ID 0 or less, as an unsaved object has, is written as NULL
	 * rather than as that ID.
	 */
	private static void setId(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		if (po == null || po.getID() <= 0) {
			stmt.setNull(idx, Types.NUMERIC);
		} else {
			stmt.setLong(idx, po.getID());
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractPurchaseOrderLine o) throws Exception {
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

	@Override
	public int readDataIntoObject(ResultSet rs, ContractPurchaseOrderLine o, int idx) throws SQLException {
		// The line's ID is read without a null check; the reference columns that follow are
		// checked.
		o.setID(rs.getLong(idx++));
		o.setLineNumber(rs.getInt(idx++));
		// Each reference reuses id and calls wasNull right after getLong, so a NULL column gives a
		// null reference instead of an object with ID 0.
		long id = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(id));
		id = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		id = rs.getLong(idx++);
		o.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		id = rs.getLong(idx++);
		o.setWearer(rs.wasNull() ? null : new Wearer(id));
		id = rs.getLong(idx++);
		o.setCustomer(rs.wasNull() ? null : new Customer(id));
		o.setQuantity(rs.getInt(idx++));
		// A NULL price stays null rather than becoming 0.0.
		double price = rs.getDouble(idx++);
		o.setPrice(rs.wasNull() ? null : price);
		return idx;
	}

	/** reads the columns of NAMES from idx on into the product, size, finishing method, wearer and customer read before */
	private static void readNames(ResultSet rs, ContractPurchaseOrderLine o, int idx) throws SQLException {
		// Every name column is read even when its object is absent, because each read advances idx
		// and the following columns must stay aligned.
		String productCode = rs.getString(idx++);
		if (o.getProduct() != null)
			o.getProduct().setCode(productCode);
		String sizeCode = rs.getString(idx++);
		if (o.getSizeDefinition() != null)
			o.getSizeDefinition().setCode(sizeCode);
		String finishingMethodCode = rs.getString(idx++);
		if (o.getFinishingMethod() != null)
			o.getFinishingMethod().setCode(finishingMethodCode);
		// The wearer number is read with getLong, so NULL becomes 0.
		long wearerNumber = rs.getLong(idx++);
		String wearerName = rs.getString(idx++);
		if (o.getWearer() != null) {
			o.getWearer().setWearerNumber(wearerNumber);
			o.getWearer().setFullName(wearerName);
		}
		String customerName = rs.getString(idx++);
		if (o.getCustomer() != null)
			o.getCustomer().setName(customerName);
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ContractPurchaseOrderLine o, int idx, boolean loadAll) throws SQLException {
		// The loadAll flag makes no difference here; the same columns are read either way.
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// A line without an order yields 0 as its parent ID.
		PersistentObject order = ((ContractPurchaseOrderLine) po).getContractPurchaseOrder();
		return order == null ? 0 : order.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// The error message names the line by its line number.
		return String.valueOf(((ContractPurchaseOrderLine) po).getLineNumber());
	}

	@Override
	public ArrayList<ContractPurchaseOrderLine> loadAll(long parentID) throws ServerArchipelException {
		// NAMES refers to the alias L, which is why the table is aliased. Lines come in line
		// number order.
		return select("select " + FIELDS + NAMES + " from CONTRACTPURCHASEORDERLINE L where CONTRACTPURCHASEORDER_ID = ? order by LINENUMBER", parentID);
	}

	@Override
	public ArrayList<ContractPurchaseOrderLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null where clause means no conditions, and then nothing is bound.
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractPurchaseOrderLine> result = new ArrayList<ContractPurchaseOrderLine>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + NAMES + " from CONTRACTPURCHASEORDERLINE L"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by LINENUMBER");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractPurchaseOrderLine o = new ContractPurchaseOrderLine();
				// readDataIntoObject returns the index after the ten FIELDS columns, 11, where
				// readNames starts.
				readNames(rs, o, readDataIntoObject(rs, o, 1));
				result.add(o);
			}
		} catch (Exception ex) {
			// Any exception goes to ExceptionHandlerServer; the finally block closes the result
			// set and statement in every case.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Binds each parameter by position with setObject, starting at 1, and reads every row together
	 * with its names.
	 */
	private ArrayList<ContractPurchaseOrderLine> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractPurchaseOrderLine> result = new ArrayList<ContractPurchaseOrderLine>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractPurchaseOrderLine o = new ContractPurchaseOrderLine();
				readNames(rs, o, readDataIntoObject(rs, o, 1));
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}}
