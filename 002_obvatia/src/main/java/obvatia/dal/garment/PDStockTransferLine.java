/*
 * Maps StockTransferLine objects to rows of STOCKTRANSFERLINE and back, keeping every column list
 * in the order of FIELDS. Writes go through create and store, which share bindValues. Reads go
 * through readDataIntoObject, which loadInfo, getCollection and the private select helper call
 * from column 1. The push order methods build on these: one adds a shipped quantity to the
 * matching line or makes a new line, one checks whether unique items were sent for a product, size
 * and grade, and one lists lines still awaiting receipt, with its filters assembled into the SQL
 * at run time.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.garment.StockTransferLine;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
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
import obvatia.dal.SqlHelper;

/**
 * Delegate of StockTransferLine (STOCKTRANSFERLINE).
 */
@Repository
public class PDStockTransferLine extends PersistenceDelegate<StockTransferLine> implements IPDStockTransferLine {

	/**
	 * Column order shared by CREATE, LOAD, every select and readDataIntoObject; the ID comes
	 * first, so a row read from column 1 ends at column 11.
	 */
	private static final String FIELDS = "STOCKTRANSFERLINE_ID,QTYSHIPPED,QTYACCEPTED,QTYREJECTED,STOCKTRANSFERHEADER_ID,QUALITYGRADE_ID,PRODUCT_LINK_ID,SIZEDEFINITION_LINK_ID,UNIQUELYCODED,CUSTOMEROWNED,CUSTOMER_LINK_ID";

	public PDStockTransferLine() {
		// Eleven placeholders: the new ID, then the ten values that bindValues writes.
		CREATE = "insert into STOCKTRANSFERLINE (" + FIELDS + ") values (" + getParams(11) + ")";
		// Ten value columns, then the ID in the where clause; store binds the values from position
		// 1 and the ID at 11.
		STORE = "update STOCKTRANSFERLINE set QTYSHIPPED = ?, QTYACCEPTED = ?, QTYREJECTED = ?, STOCKTRANSFERHEADER_ID = ?, QUALITYGRADE_ID = ?, PRODUCT_LINK_ID = ?, SIZEDEFINITION_LINK_ID = ?, UNIQUELYCODED = ?, CUSTOMEROWNED = ?, CUSTOMER_LINK_ID = ? where STOCKTRANSFERLINE_ID = ?";
		REMOVE = "delete from STOCKTRANSFERLINE where STOCKTRANSFERLINE_ID = ?";
		TABLENAME = "STOCKTRANSFERLINE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from STOCKTRANSFERLINE where STOCKTRANSFERLINE_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, StockTransferLine o, long sysUserID) throws Exception {
		// The ID is taken from the table's next ID on the current transaction's connection and set
		// on the object before binding, so the object carries it once the insert has run.
		long id = getTableNextID(Transaction.getConnection(), "STOCKTRANSFERLINE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// Values fill parameters 2 to 11, after the ID in parameter 1.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, StockTransferLine o, long sysUserID) throws Exception {
		// Starting at 1, bindValues returns 11, the position of the ID in the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means the ID is not in the table, which is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, StockTransferLine o, long sysUserID) throws SQLException {
		// The shipped quantity is bound as a double, while the accepted and rejected quantities
		// are bound as longs, as the getters return them.
		stmt.setDouble(idx++, o.getQtyShipped());
		stmt.setLong(idx++, o.getQtyAccepted());
		stmt.setLong(idx++, o.getQtyRejected());
		// Each link is optional: a null object becomes SQL NULL, and otherwise only its ID is
		// stored.
		if (o.getStockTransferHeader() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getStockTransferHeader().getID());
		}
		if (o.getQualityGrade() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getQualityGrade().getID());
		}
		if (o.getProductLink() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProductLink().getID());
		}
		if (o.getSizeDefinitionLink() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSizeDefinitionLink().getID());
		}
		stmt.setInt(idx++, o.getUniquelyCoded());
		// The flag is stored as Y or N.
		stmt.setString(idx++, o.isCustomerOwned() ? "Y" : "N");
		if (o.getCustomerLink() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCustomerLink().getID());
		}
		// Ten parameters are bound, so a start of 2 returns 12 and a start of 1 returns 11.
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StockTransferLine o) throws Exception {
		// Only the result set is closed here; the statement is handed in by the caller and left
		// open.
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
	public int readDataIntoObject(ResultSet rs, StockTransferLine o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setQtyShipped(rs.getDouble(idx++));
		o.setQtyAccepted(rs.getLong(idx++));
		o.setQtyRejected(rs.getLong(idx++));
		// Read from idx 1, the row uses columns 1 to 11 and the method returns 12. For each link,
		// wasNull is checked right after its getLong, because getLong yields 0 for SQL NULL; a
		// NULL ID gives no object, and any other ID gives a new object holding only that ID.
		long stockTransferHeaderID = rs.getLong(idx++);
		o.setStockTransferHeader(rs.wasNull() ? null : new StockTransferHeader(stockTransferHeaderID));
		long qualityGradeID = rs.getLong(idx++);
		o.setQualityGrade(rs.wasNull() ? null : new QualityGrade(qualityGradeID));
		long productLinkID = rs.getLong(idx++);
		o.setProductLink(rs.wasNull() ? null : new Product(productLinkID));
		long sizeDefinitionLinkID = rs.getLong(idx++);
		o.setSizeDefinitionLink(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionLinkID));
		o.setUniquelyCoded(rs.getInt(idx++));
		// NULL, or any value other than Y, reads as false.
		o.setCustomerOwned("Y".equals(rs.getString(idx++)));
		long customerLinkID = rs.getLong(idx++);
		o.setCustomerLink(rs.wasNull() ? null : new Customer(customerLinkID));
		return idx;
	}

	@Override
	public ArrayList<StockTransferLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<StockTransferLine> result = new ArrayList<StockTransferLine>();
		try {
			// With no conditions getSQLWhere gives null, and then neither the where clause nor the
			// bind step is used.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from STOCKTRANSFERLINE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by STOCKTRANSFERLINE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				StockTransferLine o = new StockTransferLine();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Failures go to ExceptionHandlerServer; if that call returns, the list holds whatever
			// rows were added before the failure.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** FIELDS with each column prefixed by the alias */
	private static String withAlias(String alias) {
		// The first column gets its prefix from the leading alias and dot, and the rest get it
		// through the comma replacement; for example STL gives
		// STL.STOCKTRANSFERLINE_ID,STL.QTYSHIPPED and so on.
		return alias + "." + FIELDS.replace(",", "," + alias + ".");
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<StockTransferLine> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<StockTransferLine> result = new ArrayList<StockTransferLine>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound in the order given, the first at position 1, so the caller's
			// values must follow the order of the placeholders.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				StockTransferLine o = new StockTransferLine();
				// The statement must return the FIELDS columns first, since each row is read from
				// column 1.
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
	public StockTransferLine createOrUpdateStockTransferlineForPushOrder(long sthID, int quantity, long productID, long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException {
		// the line of the transfer for the product, size and grade takes the quantity shipped; a new
		// one (uniquely coded: 2) is made for the first item
		ArrayList<StockTransferLine> al = select("select " + FIELDS + " from STOCKTRANSFERLINE where STOCKTRANSFERHEADER_ID = ? and PRODUCT_LINK_ID = ?"
				+ " and SIZEDEFINITION_LINK_ID = ? and NVL(QUALITYGRADE_ID, -1) = ? order by STOCKTRANSFERLINE_ID", sthID, productID, sizeDefinitionID,
				qualityGradeID);
		// NVL turns a missing grade into -1, so a grade ID of -1 finds lines without a grade; when
		// several lines match, the one with the lowest ID is used.
		if (al != null && !al.isEmpty()) {
			StockTransferLine stl = al.get(0);
			// The database adds the quantity to the stored value, counting NULL as 0, and the
			// object is updated to match: a line at 5 that receives 3 becomes 8 in both.
			SqlHelper.execute("update STOCKTRANSFERLINE set QTYSHIPPED = NVL(QTYSHIPPED, 0) + ? where STOCKTRANSFERLINE_ID = ?", quantity, stl.getID());
			stl.setQtyShipped(stl.getQtyShipped() + quantity);
			return stl;
		}
		StockTransferLine stl = new StockTransferLine();
		stl.setStockTransferHeader(new StockTransferHeader(sthID));
		stl.setProductLink(new Product(productID));
		stl.setSizeDefinitionLink(new SizeDefinition(sizeDefinitionID));
		// Only a positive grade ID sets a grade, so -1 or 0 leaves the new line without one.
		stl.setQualityGrade(qualityGradeID > 0 ? new QualityGrade(qualityGradeID) : null);
		stl.setQtyShipped(quantity);
		stl.setUniquelyCoded(2);
		// create returns the new ID, which is set on the line before it is returned.
		stl.setID(create(stl));
		return stl;
	}

	/**
	 * Counts the STOCKTRANSFERUNIQUEITEM rows of the header joined to their lines; a grade ID of
	 * -1 matches lines with no grade, and any count above zero gives true.
	 */
	@Override
	public boolean existRecordForUniqueItems(long stockTransferHeaderID, long productID, long sizeID, long qualityGradeID) throws ServerArchipelException {
		// whether unique items were sent on the transfer for the product, size and grade
		return SqlHelper.queryLong(0, "select count(*) from STOCKTRANSFERUNIQUEITEM STUI, STOCKTRANSFERLINE STL where STUI.STOCKTRANSFERHEADER_ID = ?"
				+ " and STL.STOCKTRANSFERLINE_ID = STUI.STOCKTRANSFERLINE_ID and STL.PRODUCT_LINK_ID = ? and STL.SIZEDEFINITION_LINK_ID = ?"
				+ " and NVL(STL.QUALITYGRADE_ID, -1) = ?", stockTransferHeaderID, productID, sizeID, qualityGradeID) > 0;
	}

	/**
	 * A line stays listed while accepted plus rejected is below shipped, with NULL counted as 0.
	 * With shipped 10, accepted 6 and rejected 3 the sum is 9, below 10, so the line is listed;
	 * with rejected 4 the sum is 10 and the line is left out.
	 */
	@Override
	public ArrayList<StockTransferLine> getLinesForPushREC(long stockTransferHeaderID, SelectionCriteria sc) throws ServerArchipelException {
		// the lines of push order transfers still to receive (shipped beyond accepted and rejected), of
		// the push order (-1: any) and the form's filters: transfer, product code (0: equal, else
		// starting with) and the order's requested date
		StringBuilder sql = new StringBuilder("select " + withAlias("STL") + " from STOCKTRANSFERLINE STL, STOCKTRANSFERHEADER STH, WORKORDER W,"
				+ " PRODUCT P where STH.STOCKTRANSFERHEADER_ID = STL.STOCKTRANSFERHEADER_ID and W.WORKORDER_ID = STH.STOCKDELIVERYWORKORDER_ID"
				+ " and P.PRODUCT_ID = STL.PRODUCT_LINK_ID and NVL(STL.QTYACCEPTED, 0) + NVL(STL.QTYREJECTED, 0) < NVL(STL.QTYSHIPPED, 0)");
		// Values are added in the same order as their placeholders are appended, because select
		// binds them by position.
		ArrayList<Object> values = new ArrayList<Object>();
		// Zero or a negative ID adds no work order condition, so lines of all push orders are
		// listed.
		if (stockTransferHeaderID > 0) {
			sql.append(" and W.WORKORDER_ID = ?");
			values.add(stockTransferHeaderID);
		}
		SelectionCriteria.ConditionObject co;
		if (sc != null && (co = sc.getConditionForField("filterForStockTransferHeaderID")) != null) {
			sql.append(" and STH.STOCKTRANSFERHEADER_ID = ?");
			values.add(co.value);
		}
		if (sc != null && (co = sc.getConditionForField("filterForProductCode")) != null) {
			SelectionCriteria.ConditionObject op = sc.getConditionForField("filterForProductCodeOperation");
			// A missing operation, or 0, means equality; any other number switches to a prefix
			// match, so code AB becomes like AB%.
			boolean equal = op == null || ((Number) op.value).intValue() == 0;
			sql.append(equal ? " and P.CODE = ?" : " and P.CODE like ?");
			values.add(equal ? co.value : co.value + "%");
		}
		// Both date bounds are inclusive, and each applies only when its condition is present.
		if (sc != null && (co = sc.getConditionForField("filterForRequestedDeliveryDateFrom")) != null) {
			sql.append(" and W.REQUESTDATE >= ?");
			values.add(co.value);
		}
		if (sc != null && (co = sc.getConditionForField("filterForRequestedDeliveryDateTo")) != null) {
			sql.append(" and W.REQUESTDATE <= ?");
			values.add(co.value);
		}
		return select(sql.append(" order by STL.STOCKTRANSFERLINE_ID").toString(), values.toArray());
	}
}
