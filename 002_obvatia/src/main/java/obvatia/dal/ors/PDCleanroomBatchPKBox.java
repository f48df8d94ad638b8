/*
 * Persists the box labels of cleanroom batches in CLEANROOMBATCHPKBOX: each box holds a batch, an
 * optional batch customer and a box number. Create, store and load bind and read the columns in
 * the order FIELDS gives. getNextBoxLabelNumber derives the next number per batch.
 * getProductsForBoxLabel builds a label's product lines. For a box already stored it returns the
 * stored quantities. Otherwise it returns a new, unsaved box with the quantities of the customer's
 * contents that no box of the batch holds yet.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.bl.ors.CleanroomBatchPKBox;
import obvatia.bl.ors.CleanroomBatchPKBoxQty;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.bl.product.Product;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the box labels of cleanroom batches (CLEANROOMBATCHPKBOX), numbered per batch.
 */
@Repository
public class PDCleanroomBatchPKBox extends PersistenceDelegate<CleanroomBatchPKBox> implements IPDCleanroomBatchPKBox {

	/**
	 * FIELDS leaves out SYSTEMUSER_ID and TIMESTAMP, so loads and collections never read them
	 * back; CREATE appends them to make six columns.
	 */
	private static final String FIELDS = "CLEANROOMBATCHPKBOX_ID,CLEANROOMBATCH_ID,CLEANROOMBATCHCUSTOMER_ID,BOXNUMBER";

	public PDCleanroomBatchPKBox() {
		TABLENAME = "CLEANROOMBATCHPKBOX";
		TABLE_FIELDS = FIELDS;
		// Six placeholders in order: ID, batch, customer, box number, user, timestamp; bindValues
		// fills 2 to 6.
		CREATE = "insert into CLEANROOMBATCHPKBOX (" + FIELDS + ",SYSTEMUSER_ID,TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update CLEANROOMBATCHPKBOX set CLEANROOMBATCH_ID = ?, CLEANROOMBATCHCUSTOMER_ID = ?, BOXNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where CLEANROOMBATCHPKBOX_ID = ?";
		REMOVE = "delete from CLEANROOMBATCHPKBOX where CLEANROOMBATCHPKBOX_ID = ?";
		LOAD = "select " + FIELDS + " from CLEANROOMBATCHPKBOX where CLEANROOMBATCHPKBOX_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, CleanroomBatchPKBox o, long sysUserID) throws Exception {
		// The new ID is fetched on the transaction's connection, bound at 1 and returned; o's own
		// ID is not set here.
		long id = getTableNextID(Transaction.getConnection(), "CLEANROOMBATCHPKBOX");
		stmt.setLong(1, id);
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CleanroomBatchPKBox o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CleanroomBatchPKBox o, long sysUserID) throws SQLException {
		// A missing batch or customer is written as a NUMERIC NULL instead of an ID.
		if (o.getCleanroomBatch() != null)
			stmt.setLong(idx++, o.getCleanroomBatch().getID());
		else
			stmt.setNull(idx++, Types.NUMERIC);
		if (o.getCleanroomBatchCustomer() != null)
			stmt.setLong(idx++, o.getCleanroomBatchCustomer().getID());
		else
			stmt.setNull(idx++, Types.NUMERIC);
		stmt.setInt(idx++, o.getBoxNumber());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the time of binding, so each store replaces it.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CleanroomBatchPKBox o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, CleanroomBatchPKBox o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong returns 0 for SQL NULL, so wasNull is checked right after it to tell an empty
		// reference from an ID of 0.
		long id = rs.getLong(idx++);
		o.setCleanroomBatch(rs.wasNull() ? null : new CleanroomBatch(id));
		id = rs.getLong(idx++);
		o.setCleanroomBatchCustomer(rs.wasNull() ? null : new CleanroomBatchCustomer(id));
		o.setBoxNumber(rs.getInt(idx++));
		return idx;
	}

	@Override
	public ArrayList<CleanroomBatchPKBox> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CleanroomBatchPKBox> result = new ArrayList<CleanroomBatchPKBox>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Rows come ordered by box number, ascending.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CLEANROOMBATCHPKBOX"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by BOXNUMBER");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CleanroomBatchPKBox o = new CleanroomBatchPKBox();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns, the caller gets the rows read before the failure, or an
			// empty list, but never null.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CleanroomBatchPKBox> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CleanroomBatchPKBox> result = new ArrayList<CleanroomBatchPKBox>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound by position from 1, so their count and order must match the
			// statement's placeholders.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CleanroomBatchPKBox o = new CleanroomBatchPKBox();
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
	public int getNextBoxLabelNumber(long cleanroomBatchID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// nvl turns "no boxes yet" into 0, so a batch's first box gets 1; for boxes 1, 2 and 5
			// the result is 6, and gaps are not reused.
			stmt = Transaction.getConnection().prepareStatement("select nvl(max(BOXNUMBER), 0) + 1 from CLEANROOMBATCHPKBOX where CLEANROOMBATCH_ID = ?");
			stmt.setObject(1, cleanroomBatchID);
			rs = stmt.executeQuery();
			// An aggregate always returns one row, so the fallback of 1 applies only if the driver
			// returns none.
			return rs.next() ? rs.getInt(1) : 1;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// On failure the method answers 1 if the handler returns.
			return 1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public List<CleanroomBatchPKBoxQty> getProductsForBoxLabel(long cleanroomBatchID, long distributionPointID, int boxNumber, boolean showAdditionalBatches) throws ServerArchipelException {
		// the quantities of the box of the batch's customer at the distribution point: those stored for the box, else one line per
		// product of the customer's contents of the batch (and of the batches cloned from it, with showAdditionalBatches) with the
		// quantity not yet in another box, on a new box (ID -1)
		Object[] customer = SqlHelper.row("select min(CLEANROOMBATCHCUSTOMER_ID) from CLEANROOMBATCHCUSTOMER where CLEANROOMBATCH_ID = ? and "
				+ "DISTRIBUTIONPOINT_LINK_ID = ?", cleanroomBatchID, distributionPointID);
		List<CleanroomBatchPKBoxQty> result = new ArrayList<CleanroomBatchPKBoxQty>();
		// min() returns one row holding NULL when no customer matches, hence the check on
		// customer[0]; with several customers, the lowest ID is used.
		if (customer == null || customer[0] == null)
			return result;
		// The driver may return any Number subtype for the numeric column, so it is read through
		// Number.
		long customerID = ((Number) customer[0]).longValue();
		// Product descriptions are read in the session's current language.
		long languageID = getSession().getCurrentLanguage().getID();
		ArrayList<CleanroomBatchPKBox> boxes = select("select " + FIELDS + " from CLEANROOMBATCHPKBOX where CLEANROOMBATCH_ID = ? and "
				+ "CLEANROOMBATCHCUSTOMER_ID = ? and BOXNUMBER = ?", cleanroomBatchID, customerID, boxNumber);
		// When a box with this batch, customer and number is stored, its stored lines are returned
		// with their own IDs. Only the first such box is used. The left join keeps a line whose
		// product row is missing, with a null code.
		if (!boxes.isEmpty()) {
			for (Object[] row : SqlHelper.rows("select Q.CLEANROOMBATCHPKBOXQTY_ID, Q.PRODUCT_ID, P.CODE, (select DESCRIPTION from PRODUCT_DESC where "
					+ "PRODUCT_ID = Q.PRODUCT_ID and LANGUAGE_ID = ?), Q.QUANTITY from CLEANROOMBATCHPKBOXQTY Q left join PRODUCT P on P.PRODUCT_ID = "
					+ "Q.PRODUCT_ID where Q.CLEANROOMBATCHPKBOX_ID = ? order by P.CODE", languageID, boxes.get(0).getID()))
				result.add(boxQty(((Number) row[0]).longValue(), boxes.get(0), row));
			return result;
		}
		// ID -1 marks a box that is not stored yet, and each of its lines also gets ID -1.
		CleanroomBatchPKBox box = new CleanroomBatchPKBox(-1);
		box.setCleanroomBatch(new CleanroomBatch(cleanroomBatchID));
		box.setCleanroomBatchCustomer(new CleanroomBatchCustomer(customerID));
		box.setBoxNumber(boxNumber);
		// With showAdditionalBatches the batch and every batch cloned from it are included.
		// Otherwise "(?, ?)" receives the same batch ID twice, so the parameter list is the same
		// in both cases.
		String batches = showAdditionalBatches ? "(select CLEANROOMBATCH_ID from CLEANROOMBATCH where CLEANROOMBATCH_ID = ? or CLONEDFROMBATCH_ID = ?)" : "(?, ?)";
		// Each unique item counts 1 and each counted content adds its quantity. Lines are summed
		// per product, and whatever boxes of this batch and customer already hold is subtracted.
		// For example, 5 items of which 3 are boxed gives 2. Parameters follow the placeholders:
		// language, batch and customer for the subtraction, then batch twice and point for each
		// part of the union.
		for (Object[] row : SqlHelper.rows("select 0, X.PRODUCT_ID, P.CODE, (select DESCRIPTION from PRODUCT_DESC where PRODUCT_ID = X.PRODUCT_ID and "
				+ "LANGUAGE_ID = ?), sum(X.QUANTITY) - nvl((select sum(Q.QUANTITY) from CLEANROOMBATCHPKBOXQTY Q join CLEANROOMBATCHPKBOX B on "
				+ "B.CLEANROOMBATCHPKBOX_ID = Q.CLEANROOMBATCHPKBOX_ID where B.CLEANROOMBATCH_ID = ? and B.CLEANROOMBATCHCUSTOMER_ID = ? and Q.PRODUCT_ID = "
				+ "X.PRODUCT_ID), 0) from (select UI.PRODUCT_ID, 1 QUANTITY from CLEANROOMBATCHCONTENT CC join UNIQUEITEM UI on UI.UNIQUEITEM_ID = "
				+ "CC.UNIQUEITEM_ID join CLEANROOMBATCHCUSTOMER CBC on CBC.CLEANROOMBATCHCUSTOMER_ID = CC.CLEANROOMBATCHCUSTOMER_ID where CC.CLEANROOMBATCH_ID "
				+ "in " + batches + " and CBC.DISTRIBUTIONPOINT_LINK_ID = ? union all select CCC.PRODUCT_LINK_ID, CCC.QUANTITY from CLEANROOMBATCHCOUNTCONTENT "
				+ "CCC join CLEANROOMBATCHCUSTOMER CBC on CBC.CLEANROOMBATCHCUSTOMER_ID = CCC.CLEANROOMBATCHCUSTOMER_ID where CBC.CLEANROOMBATCH_ID in "
				+ batches + " and CBC.DISTRIBUTIONPOINT_LINK_ID = ?) X left join PRODUCT P on P.PRODUCT_ID = X.PRODUCT_ID group by X.PRODUCT_ID, P.CODE "
				+ "order by P.CODE", languageID, cleanroomBatchID, customerID, cleanroomBatchID, cleanroomBatchID, distributionPointID, cleanroomBatchID,
				cleanroomBatchID, distributionPointID)) {
			// Products with nothing left to box, such as 3 items of which 3 are boxed, are left
			// out.
			if (((Number) row[4]).intValue() > 0)
				result.add(boxQty(-1, box, row));
		}
		return result;
	}

	/** the quantity line of the box from the row's product ID, code and description and quantity (columns 1 to 4) */
	private static CleanroomBatchPKBoxQty boxQty(long id, CleanroomBatchPKBox box, Object[] row) {
		// row[0] is not read here; the line's ID comes from id, which holds the stored line ID or
		// -1 for a new box.
		CleanroomBatchPKBoxQty qty = new CleanroomBatchPKBoxQty();
		qty.setID(id);
		qty.setCleanroomBatchPKBox(box);
		// The product carries only its ID, code and description, which are enough for the label.
		Product product = new Product(((Number) row[1]).longValue());
		product.setCode((String) row[2]);
		product.setDescription((String) row[3]);
		qty.setProduct(product);
		qty.setQuantity(((Number) row[4]).intValue());
		return qty;
	}
}
