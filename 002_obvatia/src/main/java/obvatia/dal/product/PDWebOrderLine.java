/*
 * Maps WebOrderLine objects to WEBORDERLINE rows with the statements built in the constructor.
 * create and store bind the eight value columns through bindValues in FIELDS order after the ID,
 * and readDataIntoObject reads all nine columns back in that same order, so select and
 * getCollection work with any statement that selects FIELDS in order. Every reference (order,
 * distribution point, product, size, finishing method, users) is read back as an object holding
 * only its ID. getWebOrdersLinesForDistributionPoint joins the codes and descriptions in one
 * query, then reloads each line by its ID and adds those texts to it.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WebOrder;
import obvatia.bl.product.WebOrderLine;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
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
 * Delegate of WebOrderLine (WEBORDERLINE).
 */
@Repository
public class PDWebOrderLine extends PersistenceDelegate<WebOrderLine> implements IPDWebOrderLine {

	/**
	 * The column order here is the bind order of bindValues and the read order of
	 * readDataIntoObject; adding a column means changing both and the placeholder count in CREATE.
	 */
	private static final String FIELDS = "WEBORDERLINE_ID,WEBORDER_ID,QUANTITYORDERED,DISTRIBUTIONPOINT_LINK_ID,PRODUCT_LINK_ID,"
			+ "SIZEDEFINITION_LINK_ID,FINISHINGMETHOD_ID,WEBUSER_ID,CREATIONWEBUSER_ID";

	public PDWebOrderLine() {
		// 9 is the number of columns in FIELDS.
		CREATE = "insert into WEBORDERLINE (" + FIELDS + ") values (" + getParams(9) + ")";
		// The ID comes last in STORE, so store binds it after the eight values.
		STORE = "update WEBORDERLINE set WEBORDER_ID = ?, QUANTITYORDERED = ?, DISTRIBUTIONPOINT_LINK_ID = ?, PRODUCT_LINK_ID = ?, "
				+ "SIZEDEFINITION_LINK_ID = ?, FINISHINGMETHOD_ID = ?, WEBUSER_ID = ?, CREATIONWEBUSER_ID = ? where WEBORDERLINE_ID = ?";
		REMOVE = "delete from WEBORDERLINE where WEBORDERLINE_ID = ?";
		TABLENAME = "WEBORDERLINE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WEBORDERLINE where WEBORDERLINE_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, WebOrderLine o, long sysUserID) throws Exception {
		// The new ID is fetched and set on the object before the insert, as the first parameter.
		long id = getTableNextID(Transaction.getConnection(), "WEBORDERLINE");
		o.setID(id);
		stmt.setLong(1, id);
		// Index 1 holds the ID, so bindValues fills 2 to 9; its returned 10 is not needed here.
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WebOrderLine o, long sysUserID) throws Exception {
		// Binding from 1, bindValues fills 1 to 8 and returns 9, the position of the ID in the
		// where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no line has this ID.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WebOrderLine o, long sysUserID) throws SQLException {
		// A line with no order stores NULL as its WEBORDER_ID.
		if (o.getWebOrder() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getWebOrder().getID());
		}
		stmt.setInt(idx++, o.getQuantityOrdered());
		setID(stmt, idx++, o.getDistributionPoint());
		setID(stmt, idx++, o.getProduct());
		setID(stmt, idx++, o.getSizeDefinition());
		setID(stmt, idx++, o.getFinishingMethod());
		setID(stmt, idx++, o.getWebUser());
		setID(stmt, idx++, o.getCreationWebUser());
		return idx;
	}

	/**
	 * A missing reference is bound as a NUMERIC NULL, any other as its ID.
	 */
	private static void setID(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		if (po == null) {
			stmt.setNull(idx, Types.NUMERIC);
		} else {
			stmt.setLong(idx, po.getID());
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WebOrderLine o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, WebOrderLine o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong gives 0 for NULL, so wasNull is checked right after each read to keep a NULL
		// reference apart from an ID of 0.
		long webOrderID = rs.getLong(idx++);
		o.setWebOrder(rs.wasNull() ? null : new WebOrder(webOrderID));
		o.setQuantityOrdered(rs.getInt(idx++));
		long id = rs.getLong(idx++);
		o.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
		id = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(id));
		id = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		id = rs.getLong(idx++);
		o.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		id = rs.getLong(idx++);
		o.setWebUser(rs.wasNull() ? null : new WEBUser(id));
		id = rs.getLong(idx++);
		o.setCreationWebUser(rs.wasNull() ? null : new WEBUser(id));
		// From idx 1 this returns 10, one past the nine columns.
		return idx;
	}

	@Override
	public ArrayList<WebOrderLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WebOrderLine> result = new ArrayList<WebOrderLine>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// When the criteria give no where clause, the statement has no placeholders and
			// nothing is bound.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WEBORDERLINE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by WEBORDERLINE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WebOrderLine o = new WebOrderLine();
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

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// Property names are used unchanged as column names in the where clause built from the
		// criteria.
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<WebOrderLine> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WebOrderLine> result = new ArrayList<WebOrderLine>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters go to 1-based positions in the order given; setObject binds a Java
				// null as SQL NULL.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WebOrderLine o = new WebOrderLine();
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

	/** the line of the order for the distribution point, product, size and finishing method; null when there is none */
	@Override
	public WebOrderLine getWebOrderLineForWeb(long woID, long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, long webUserID) throws ServerArchipelException {
		// Ordered by ID, so where several lines match, the one with the lowest ID is returned.
		ArrayList<WebOrderLine> lines = select("select " + FIELDS + " from WEBORDERLINE where WEBORDER_ID = ? and DISTRIBUTIONPOINT_LINK_ID = ? "
				+ "and PRODUCT_LINK_ID = ? and SIZEDEFINITION_LINK_ID = ? and FINISHINGMETHOD_ID = ? order by WEBORDERLINE_ID", woID,
				distributionPointID, productID, sizeDefinitionID, finishingMethodID);
		return lines.isEmpty() ? null : lines.get(0);
	}

	/**
	 * The lines of the distribution point on the web order (workOrderID when it is one, else the
	 * customer's order of the date), with the product's code and its description in the language and
	 * the size's code, by product and size.
	 */
	@Override
	public ArrayList<WebOrderLine> getWebOrdersLinesForDistributionPoint(long customerID, long distributionID, long workOrderID, Date date, long langID, long webUserID, boolean isCustomerDeliveryDate) throws ServerArchipelException {
		// Prefixes each column with the alias: "WEBORDERLINE_ID,WEBORDER_ID,..." becomes
		// "WOL.WEBORDERLINE_ID,WOL.WEBORDER_ID,...".
		String prefixed = "WOL." + FIELDS.replace(",", ",WOL.");
		ArrayList<WebOrderLine> result = new ArrayList<WebOrderLine>();
		// workOrderID is bound twice: a line matches when its order has that ID, or, when it is 0
		// or less, when its order is the customer's on the date; the left joins keep lines with no
		// product, no size or no description in the language, whose texts are then null.
		for (Object[] row : SqlHelper.rows("select WOL.WEBORDERLINE_ID, P.CODE, PD.DESCRIPTION, S.CODE "
				+ "from WEBORDERLINE WOL join WEBORDER WO on WO.WEBORDER_ID = WOL.WEBORDER_ID "
				+ "left join PRODUCT P on P.PRODUCT_ID = WOL.PRODUCT_LINK_ID "
				+ "left join PRODUCT_DESC PD on PD.PRODUCT_ID = P.PRODUCT_ID and PD.LANGUAGE_ID = ? "
				+ "left join SIZEDEFINITION S on S.SIZEDEFINITION_ID = WOL.SIZEDEFINITION_LINK_ID "
				+ "where WOL.DISTRIBUTIONPOINT_LINK_ID = ? and (WO.WEBORDER_ID = ? or (? <= 0 and WO.CUSTOMER_ID = ? and WO.DELIVERYDATE = ?)) "
				+ "order by P.CODE, S.CODE, WOL.WEBORDERLINE_ID", langID, distributionID, workOrderID, workOrderID, customerID, date)) {
			// The join gives only the ID and texts, so the full line is read again by its ID, the
			// one row for that key.
			WebOrderLine line = select("select " + prefixed + " from WEBORDERLINE WOL where WOL.WEBORDERLINE_ID = ?", row[0]).get(0);
			// The texts are set only on references that exist; a line without a product keeps its
			// null product.
			if (line.getProduct() != null) {
				line.getProduct().setCode((String) row[1]);
				line.getProduct().setDescription((String) row[2]);
			}
			if (line.getSizeDefinition() != null) {
				line.getSizeDefinition().setCode((String) row[3]);
			}
			result.add(line);
		}
		return result;
	}

	/** stores the ordered quantities of the lines, and the web user who changed them */
	@Override
	public void updateWebOrderQuantity(ArrayList<WebOrderLine> webOrders) throws ServerArchipelException {
		for (WebOrderLine line : webOrders) {
			// The quantity is always overwritten, while NVL keeps the stored WEBUSER_ID when the
			// line has no web user.
			SqlHelper.execute("update WEBORDERLINE set QUANTITYORDERED = ?, WEBUSER_ID = NVL(?, WEBUSER_ID) where WEBORDERLINE_ID = ?",
					line.getQuantityOrdered(), line.getWebUser() == null ? null : line.getWebUser().getID(), line.getID());
		}
	}
}
