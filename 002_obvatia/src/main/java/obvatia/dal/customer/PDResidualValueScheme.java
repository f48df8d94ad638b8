/*
 * Reads and writes residual value schemes in RESIDUALVALUESCHEME together with their definition
 * lines, and finds the scheme that applies to a unique item. create and store bind the scheme's
 * columns through bindValues. After each create or store, the scheme's definitions are written
 * under its ID through genericStoreAll, and loadDetails reads them back. getResidualValueSchemeID
 * goes down a chain of lookups, from the item's product line to the defaults in
 * DEFRESIDUALVALUESCHEME, with queryLong giving 0 when a lookup finds nothing.
 * getCollectionForReportResidualPoolItems keeps only the schemes named by a customer's product
 * lines.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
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
 * Delegate of ResidualValueScheme (RESIDUALVALUESCHEME).
 */
@Repository
public class PDResidualValueScheme extends PersistenceDelegate<ResidualValueScheme> implements IPDResidualValueScheme {

	/**
	 * The column order here is the order CREATE binds and readDataIntoObject reads; a new column
	 * has to be added in the same place in bindValues, readDataIntoObject and STORE.
	 */
	private static final String FIELDS = "RESIDUALVALUESCHEME_ID,CALCULATIONBASIS,CODE,CALCULATIONWEEKS,REPLACEMENTPRICETYPE,FLAGDELAY,INTERNALVALUEMAXWASHES,INTERNALVALUEMAXWEEKS,SYSTEMUSER_ID,TIMESTAMP";

	public PDResidualValueScheme() {
		CREATE = "insert into RESIDUALVALUESCHEME (" + FIELDS + ") values (" + getParams(10) + ")";
		STORE = "update RESIDUALVALUESCHEME set CALCULATIONBASIS = ?, CODE = ?, CALCULATIONWEEKS = ?, REPLACEMENTPRICETYPE = ?, FLAGDELAY = ?, INTERNALVALUEMAXWASHES = ?, INTERNALVALUEMAXWEEKS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where RESIDUALVALUESCHEME_ID = ?";
		REMOVE = "delete from RESIDUALVALUESCHEME where RESIDUALVALUESCHEME_ID = ?";
		TABLENAME = "RESIDUALVALUESCHEME";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from RESIDUALVALUESCHEME where RESIDUALVALUESCHEME_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from RESIDUALVALUESCHEME where RESIDUALVALUESCHEME_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, ResidualValueScheme o, long sysUserID) throws Exception {
		// The ID is taken before the insert and put on the object, so actionsAfterCreatePO can
		// store the definitions under it.
		long id = getTableNextID(Transaction.getConnection(), "RESIDUALVALUESCHEME");
		o.setID(id);
		stmt.setLong(1, id);
		// Parameter 1 is the ID, so the values start at 2; the returned index is not needed
		// because the timestamp ends the insert.
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ResidualValueScheme o, long sysUserID) throws Exception {
		// STORE binds seven values at 1 to 7, the user at 8 and the timestamp at 9, so the ID of
		// the where clause goes at 10.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No row updated means the row is gone, which is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ResidualValueScheme o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getCalculationBasis());
		stmt.setString(idx++, o.getCode());
		stmt.setInt(idx++, o.getCalculationWeeks());
		stmt.setInt(idx++, o.getReplacementPriceType());
		stmt.setInt(idx++, o.getFlagDelay());
		stmt.setInt(idx++, o.getInternalValueMaxWashes());
		stmt.setInt(idx++, o.getInternalValueMaxWeeks());
		stmt.setLong(idx++, sysUserID);
		// The time of binding is written to the row; the object's own timestamp is left as it was.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ResidualValueScheme o) throws Exception {
		ResultSet rs = null;
		try {
			// The statement is passed in and is not closed here; only the result set opened by
			// this method is.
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
	public int readDataIntoObject(ResultSet rs, ResidualValueScheme o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCalculationBasis(rs.getInt(idx++));
		// getString gives null for a NULL code, while the int columns give 0 for NULL.
		o.setCode(rs.getString(idx++));
		o.setCalculationWeeks(rs.getInt(idx++));
		o.setReplacementPriceType(rs.getInt(idx++));
		o.setFlagDelay(rs.getInt(idx++));
		o.setInternalValueMaxWashes(rs.getInt(idx++));
		o.setInternalValueMaxWeeks(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<ResidualValueScheme> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ResidualValueScheme> result = new ArrayList<ResidualValueScheme>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Rows come in the order of their IDs; when getSQLWhere gives null, every row is
			// selected and nothing is bound.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from RESIDUALVALUESCHEME"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by RESIDUALVALUESCHEME_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ResidualValueScheme o = new ResidualValueScheme();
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

	/** the scheme's definitions are stored with it, as their flags say */
	@Override
	@SuppressWarnings("unchecked")
	protected void actionsAfterCreatePO(ResidualValueScheme o) throws ServerArchipelException {
		// Runs once the scheme row is written, so o.getID() holds the ID that create set, and each
		// definition is stored with it as its parent.
		genericStoreAll(o.getID(), o.getDefinitions(), ResValSchemeDefinition.class);
	}

	@Override
	protected void actionsAfterStorePO(ResidualValueScheme o) throws ServerArchipelException {
		// A store takes the same step as a create, so definitions added or changed while editing
		// are written on both paths.
		actionsAfterCreatePO(o);
	}

	/** the scheme's definitions, by the start of their range */
	@Override
	public void loadDetails(ResidualValueScheme o) throws ServerArchipelException {
		o.setDefinitions(genericLoadAll(o.getID(), ResValSchemeDefinition.class));
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ResidualValueScheme> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ResidualValueScheme> result = new ArrayList<ResidualValueScheme>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// JDBC parameters count from 1, so parameters[0] binds the first placeholder.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ResidualValueScheme o = new ResidualValueScheme();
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
	public ArrayList getCollectionForReportResidualPoolItems(SelectionCriteria sc, long customer_ID) throws ServerArchipelException {
		// the schemes that the customer's product lines use (those of the report's range), with the criteria, by code
		String sqlWhere = sc == null ? null : getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ResidualValueScheme> result = new ArrayList<ResidualValueScheme>();
		try {
			// With "in", a scheme named by several of the customer's lines is listed once.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from RESIDUALVALUESCHEME where RESIDUALVALUESCHEME_ID in (select "
					+ "PLPC.RESIDUALVALUESCHEME_ID from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ?)" + (sqlWhere != null ? " and " + sqlWhere : "")
					+ " order by CODE");
			// The customer is placeholder 1, so the criteria's variables are bound from 2: with
			// two conditions they take 2 and 3.
			stmt.setLong(1, customer_ID);
			if (sqlWhere != null) {
				doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ResidualValueScheme o = new ResidualValueScheme();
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
	public long getResidualValueSchemeID(UniqueItem ui) throws ServerArchipelException {
		// the scheme of the item's line of the customer, else the default scheme of the customer's market segment and the product's
		// group, else the scheme used as default; -1 when there is none
		long customerID = ui.getRelatedCustomer() != null ? ui.getRelatedCustomer().getID() : -1;
		long productID = ui.getProduct() != null ? ui.getProduct().getID() : -1;
		// A line with an ID above 0 is read directly. Otherwise the line is searched by customer,
		// product, size and finishing method, and because of "order by DATEACTIVE desc", queryLong
		// takes the most recently active line.
		long schemeID = ui.getPlpc() != null && ui.getPlpc().getID() > 0
				? queryLong("select RESIDUALVALUESCHEME_ID from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ?", ui.getPlpc().getID())
				: queryLong("select RESIDUALVALUESCHEME_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?"
						+ " and FINISHINGMETHOD_ID = ? order by DATEACTIVE desc", customerID, productID,
						ui.getSizeDefinition() != null ? ui.getSizeDefinition().getID() : -1, ui.getFinishingMethod() != null ? ui.getFinishingMethod().getID() : -1);
		// 0 means no row, or a NULL scheme column, because getLong gives 0 for NULL; both cases
		// fall through to the next lookup.
		if (schemeID <= 0) {
			// The default scheme for the customer's market segment and the product's group.
			schemeID = queryLong("select D.RESIDUALVALUESCHEME_ID from DEFRESIDUALVALUESCHEME D, CUSTOMER C, PRODUCT P where C.CUSTOMER_ID = ? and P.PRODUCT_ID = ?"
					+ " and D.MARKETSEGMENT_ID = C.MARKETSEGMENT_ID and D.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID", customerID, productID);
		}
		if (schemeID <= 0) {
			// Last comes the scheme marked USEASDEFAULT = 'Y'; if several rows match, the first
			// one the database returns is used.
			schemeID = queryLong("select RESIDUALVALUESCHEME_ID from DEFRESIDUALVALUESCHEME where USEASDEFAULT = 'Y'");
		}
		// A result of 0 or below becomes -1: when all three lookups find nothing, queryLong gives
		// 0 and the method returns -1.
		return schemeID > 0 ? schemeID : -1;
	}

	/** @return the number of the first column of the first row, 0 when there is none */
	private long queryLong(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			// Only the first row is read; any further rows are ignored.
			return rs.next() ? rs.getLong(1) : 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If the handler returns, the 0 makes a failed query count as an empty one, so
			// getResidualValueSchemeID moves on to its next lookup.
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
