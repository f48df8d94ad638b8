/*
 * Records and reads confirmations of purchase order lines in POLINECONFIRMATION, each row tied to
 * its line through PURCHASEORDERLINE_ID, which serves as the parent ID for loadAll, create and
 * store. createConfirmationForPOL copies the line's confirmed quantity and date into a new row,
 * and getPurchaseOrderLineConfirmationMaxDateForPO joins to PURCHASEORDERLINE for the latest
 * confirmed date of an order. getCollection adds each line's product code, size code, supplier
 * product code and ordered quantity after the FIELDS columns. create and store set the parent on
 * the object before binding, because bindValues reads the line ID through getParentID.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.garment.POLineConfirmation;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Product;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

import org.springframework.stereotype.Repository;

/**
 * Delegate of POLineConfirmation (POLINECONFIRMATION), the confirmations of a purchase order line
 * (PURCHASEORDERLINE_ID).
 */
@Repository
public class PDPOLineConfirmation extends PDPOChild<POLineConfirmation> implements IPDPOLineConfirmation {

	/**
	 * The order fixes binding and reading: create puts the ID at 1 and the five others at 2 to 6,
	 * store puts the five at 1 to 5 and the ID at 6, and readDataIntoObject returns 7 from index
	 * 1.
	 */
	private static final String FIELDS = "POLINECONFIRMATION_ID,PURCHASEORDERLINE_ID,QUANTITYCONFIRMED,CONFIRMEDDATE,SYSTEMUSER_ID,TIMESTAMP";

	public PDPOLineConfirmation() {
		super("insert into POLINECONFIRMATION (" + FIELDS + ") values (" + getParams(6) + ")",
				"update POLINECONFIRMATION set PURCHASEORDERLINE_ID = ?, QUANTITYCONFIRMED = ?, CONFIRMEDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where POLINECONFIRMATION_ID = ?",
				"delete from POLINECONFIRMATION where POLINECONFIRMATION_ID = ?");
		TABLENAME = "POLINECONFIRMATION";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from POLINECONFIRMATION where POLINECONFIRMATION_ID = ?";
		// Reads the last user and timestamp of one row while locking it with for update.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from POLINECONFIRMATION where POLINECONFIRMATION_ID = ? for update";
	}

	/** records the quantity and the date now confirmed on the line, by the session's user */
	@Override
	public void createConfirmationForPOL(PurchaseOrderLine pol) throws ServerArchipelException {
		POLineConfirmation confirmation = new POLineConfirmation();
		confirmation.setPurchaseOrderLine(pol);
		// Quantity and date are copied from the line as it is now; later changes to the line do
		// not reach this row.
		confirmation.setQuantityConfirmed(pol.getQuantityConfirmed());
		confirmation.setConfirmedDate(pol.getConfirmedDate());
		PreparedStatement stmt = null;
		try {
			// CREATE is prepared here and closed in finally; the line's ID is passed as the
			// parent, and create draws the confirmation's own ID.
			stmt = Transaction.getConnection().prepareStatement(CREATE);
			create(stmt, pol.getID(), confirmation, getSysUserID());
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** the latest date confirmed on a line of the purchase order poID, or null when none is */
	@Override
	public Date getPurchaseOrderLineConfirmationMaxDateForPO(long poID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The max aggregate gives one row holding NULL when no confirmation joins, and getDate
			// returns that as null; the rs.next() check covers a result with no row.
			stmt = Transaction.getConnection().prepareStatement("select max(PLC.CONFIRMEDDATE) from POLINECONFIRMATION PLC, PURCHASEORDERLINE POL"
					+ " where PLC.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID and POL.PURCHASEORDERHEADER_ID = ?");
			stmt.setLong(1, poID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getDate(1) : null;
		} catch (Exception ex) {
			// If ExceptionHandlerServer.handle returns instead of throwing, the method falls
			// through to null.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	@Override
	public ArrayList<POLineConfirmation> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from POLINECONFIRMATION where PURCHASEORDERLINE_ID = ? order by POLINECONFIRMATION_ID", parentID);
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, POLineConfirmation o, long sysUserID) throws Exception {
		// The parent is set first because bindValues takes the line ID from the object through
		// getParentID.
		setParent(o, parentID);
		long id = getTableNextID(Transaction.getConnection(), "POLINECONFIRMATION");
		o.setID(id);
		stmt.setLong(1, id);
		// Columns 2 to 6 follow the ID: line, quantity, date, user, timestamp.
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, POLineConfirmation o, long sysUserID) throws Exception {
		// The update also writes PURCHASEORDERLINE_ID, so storing under another parentID moves the
		// confirmation to that line.
		setParent(o, parentID);
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No row updated raises an SQLException with the NO_DATA_FOUND code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** points the confirmation at the line parentID unless it already holds it */
	private static void setParent(POLineConfirmation o, long parentID) {
		// An attached line with the same ID is kept with everything it holds; a missing or
		// different line is replaced by a PurchaseOrderLine carrying only parentID.
		if (o.getPurchaseOrderLine() == null || o.getPurchaseOrderLine().getID() != parentID) {
			o.setPurchaseOrderLine(new PurchaseOrderLine(parentID));
		}
	}

	@Override
	protected long getParentID(PersistentObject po) {
		PurchaseOrderLine pol = ((POLineConfirmation) po).getPurchaseOrderLine();
		// A confirmation without a line reports parent 0, which bindValues then writes as
		// PURCHASEORDERLINE_ID.
		return pol == null ? 0 : pol.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// A null object gives the label with no ID.
		return "POLineConfirmation " + (po == null ? "" : po.getID());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, POLineConfirmation o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, getParentID(o));
		stmt.setInt(idx++, o.getQuantityConfirmed());
		// The confirmed date is bound as it is; the audit timestamp is the server's current time
		// and is not copied onto the object.
		stmt.setDate(idx++, o.getConfirmedDate());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, POLineConfirmation o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, POLineConfirmation o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// The line comes back as a PurchaseOrderLine holding only its ID; getCollection fills in
		// more of it.
		o.setPurchaseOrderLine(new PurchaseOrderLine(rs.getLong(idx++)));
		o.setQuantityConfirmed(rs.getInt(idx++));
		o.setConfirmedDate(rs.getDate(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the confirmations that the criteria select; PURCHASEORDERHEADER names the order of their lines */
	@Override
	public ArrayList<POLineConfirmation> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<POLineConfirmation> result = new ArrayList<POLineConfirmation>();
		try {
			// with the product, size, supplier product code and ordered quantity of the line, which the confirmations' grid shows
			String line = " from PURCHASEORDERLINE POL where POL.PURCHASEORDERLINE_ID = POLINECONFIRMATION.PURCHASEORDERLINE_ID)";
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + ", (select P.CODE from PRODUCT P, PURCHASEORDERLINE POL"
					+ " where POL.PURCHASEORDERLINE_ID = POLINECONFIRMATION.PURCHASEORDERLINE_ID and P.PRODUCT_ID = POL.PRODUCT_LINK_ID)"
					+ ", (select SD.CODE from SIZEDEFINITION SD, PURCHASEORDERLINE POL where POL.PURCHASEORDERLINE_ID = POLINECONFIRMATION.PURCHASEORDERLINE_ID"
					+ " and SD.SIZEDEFINITION_ID = POL.SIZEDEFINITION_LINK_ID), (select POL.SUPPLIERPRODUCTCODE" + line + ", (select POL.QUANTITYORDERED" + line
					+ " from POLINECONFIRMATION" + (sqlWhere != null ? " where " + sqlWhere : "") + " order by POLINECONFIRMATION_ID");
			// Bind variables are applied only when the criteria produced a where clause; otherwise
			// every confirmation is read.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				POLineConfirmation o = new POLineConfirmation();
				// readDataIntoObject leaves idx after the six FIELDS columns, at 7 from index 1,
				// so product code is read at 7, size code at 8, supplier product code at 9 and
				// ordered quantity at 10.
				int idx = readDataIntoObject(rs, o, 1);
				PurchaseOrderLine pol = o.getPurchaseOrderLine();
				pol.setProduct(new Product());
				pol.getProduct().setCode(rs.getString(idx++));
				pol.setSizeDefinition(new SizeDefinition());
				pol.getSizeDefinition().setCode(rs.getString(idx++));
				pol.setSupplierProductCode(rs.getString(idx++));
				// getInt yields 0 when the subquery finds no line and returns NULL.
				pol.setQuantityOrdered(rs.getInt(idx++));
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
	public String getDBColumnByProperty(String property) {
		// Maps the PURCHASEORDERHEADER property to a correlated subquery on the confirmation's
		// line, so criteria can pick the confirmations of one order; property must be non-null
		// here.
		if (property.equals("PURCHASEORDERHEADER")) {
			return "(select POL.PURCHASEORDERHEADER_ID from PURCHASEORDERLINE POL where POL.PURCHASEORDERLINE_ID = POLINECONFIRMATION.PURCHASEORDERLINE_ID)";
		}
		// Any other property is used unchanged as the column name, without the inherited mapping.
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<POLineConfirmation> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<POLineConfirmation> result = new ArrayList<POLineConfirmation>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters bind by position from 1 through setObject.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				POLineConfirmation o = new POLineConfirmation();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Errors go to ExceptionHandlerServer.handle; if it returns, the list built so far is
			// returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
