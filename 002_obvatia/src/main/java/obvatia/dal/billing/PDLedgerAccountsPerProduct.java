/*
 * Stores which ledger account a product uses for a ledger account type and, optionally, a stock
 * type, one row per link. create and store share bindValues for the four reference columns plus
 * the user and the timestamp. readDataIntoObject turns each row back into an object whose
 * references carry only IDs. Queries that treat a missing stock type as -1 go through NVL, so
 * callers pass -1 to mean rows without a stock type. List reads go through getCollection, for
 * selection criteria, or the private select helper, for fixed SQL with positional parameters.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.LedgerAccount;
import obvatia.bl.billing.LedgerAccountType;
import obvatia.bl.billing.LedgerAccountsPerProduct;
import obvatia.bl.garment.StockType;
import obvatia.bl.product.Product;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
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
 * Delegate of LedgerAccountsPerProduct (LEDGERACCOUNTSPERPRODUCT).
 */
@Repository
public class PDLedgerAccountsPerProduct extends PersistenceDelegate<LedgerAccountsPerProduct> implements IPDLedgerAccountsPerProduct {

	private static final String FIELDS = "LEDGERACCOUNTSPERPRODUCT_ID,LEDGERACCNTTYPE_ID,LEDGERACCNTS_ID,PRODUCT_ID,STOCKTYPE_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDLedgerAccountsPerProduct() {
		// getParams(7) gives one placeholder per column of FIELDS: create binds the ID at 1 and
		// bindValues binds the other six at 2 to 7.
		CREATE = "insert into LEDGERACCOUNTSPERPRODUCT (" + FIELDS + ") values (" + getParams(7) + ")";
		// The ID comes last here, so store binds the six value columns from 1 and sets the ID at
		// the index bindValues returns, 7.
		STORE = "update LEDGERACCOUNTSPERPRODUCT set LEDGERACCNTTYPE_ID = ?, LEDGERACCNTS_ID = ?, PRODUCT_ID = ?, STOCKTYPE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LEDGERACCOUNTSPERPRODUCT_ID = ?";
		REMOVE = "delete from LEDGERACCOUNTSPERPRODUCT where LEDGERACCOUNTSPERPRODUCT_ID = ?";
		TABLENAME = "LEDGERACCOUNTSPERPRODUCT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from LEDGERACCOUNTSPERPRODUCT where LEDGERACCOUNTSPERPRODUCT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LEDGERACCOUNTSPERPRODUCT where LEDGERACCOUNTSPERPRODUCT_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, LedgerAccountsPerProduct o, long sysUserID) throws Exception {
		// The new ID is taken before the insert and set on the object, so the caller holds it once
		// create returns.
		long id = getTableNextID(Transaction.getConnection(), "LEDGERACCOUNTSPERPRODUCT");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The returned index is not needed: with the ID at 1, the six bound values fill the
		// statement exactly.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, LedgerAccountsPerProduct o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means the ID is gone from the table, and this is reported as
		// NO_DATA_FOUND instead of passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, LedgerAccountsPerProduct o, long sysUserID) throws SQLException {
		// A missing reference is written as NULL, and each branch still advances idx by one, so
		// the following columns keep their positions.
		if (o.getLedgerAccntType() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getLedgerAccntType().getID());
		}
		if (o.getLedgerAccnts() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getLedgerAccnts().getID());
		}
		if (o.getProduct() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProduct().getID());
		}
		if (o.getStockType() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getStockType().getID());
		}
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the time of binding, not the one held by the object, so every create
		// and store stamps the row anew.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, LedgerAccountsPerProduct o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, LedgerAccountsPerProduct o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong gives 0 for a NULL column, so wasNull decides between no reference and a
		// reference with ID 0.
		long ledgerAccntTypeID = rs.getLong(idx++);
		o.setLedgerAccntType(rs.wasNull() ? null : new LedgerAccountType(ledgerAccntTypeID));
		long ledgerAccntsID = rs.getLong(idx++);
		o.setLedgerAccnts(rs.wasNull() ? null : new LedgerAccount(ledgerAccntsID));
		long productID = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(productID));
		long stockTypeID = rs.getLong(idx++);
		o.setStockType(rs.wasNull() ? null : new StockType(stockTypeID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<LedgerAccountsPerProduct> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<LedgerAccountsPerProduct> result = new ArrayList<LedgerAccountsPerProduct>();
		try {
			// A null where-part means no criteria, and the variables are then not bound because
			// the statement has no placeholders.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from LEDGERACCOUNTSPERPRODUCT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by LEDGERACCOUNTSPERPRODUCT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				LedgerAccountsPerProduct o = new LedgerAccountsPerProduct();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns instead of throwing, the rows read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<LedgerAccountsPerProduct> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<LedgerAccountsPerProduct> result = new ArrayList<LedgerAccountsPerProduct>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters are bound by position, the first to placeholder 1, so their order
				// must follow the SQL.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				LedgerAccountsPerProduct o = new LedgerAccountsPerProduct();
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

	/** removes the product's ledger account of the account type for the stock type (-1 none) */
	@Override
	public void removeLedgerAccProduct(long prodID, long stockID, long accTypeID) throws ServerArchipelException {
		// NVL turns a missing stock type into -1. With stockID -1 this deletes the product's row
		// of the account type that has no stock type; with stockID 5 it deletes only the one of
		// stock type 5.
		SqlHelper.execute("delete from LEDGERACCOUNTSPERPRODUCT where PRODUCT_ID = ? and NVL(STOCKTYPE_ID, -1) = ? and LEDGERACCNTTYPE_ID = ?", prodID,
				stockID, accTypeID);
	}

	/** removes the product's ledger accounts of the stock type (-1 none) */
	@Override
	public void deleteLedgerAccntsPerProductStock(long prodID, long stockID) throws ServerArchipelException {
		SqlHelper.execute("delete from LEDGERACCOUNTSPERPRODUCT where PRODUCT_ID = ? and NVL(STOCKTYPE_ID, -1) = ?", prodID, stockID);
	}

	/** the product's ledger accounts, by stock type and account type */
	@Override
	public ArrayList getAllLedgerAccPerProd(long prodID) throws ServerArchipelException {
		return select("select " + FIELDS + " from LEDGERACCOUNTSPERPRODUCT where PRODUCT_ID = ? order by STOCKTYPE_ID, LEDGERACCNTTYPE_ID", prodID);
	}

	/** the product's ledger accounts of the stock type (-1 none) and account type (-1 all) */
	@Override
	public ArrayList getAllLedgerAccPerProdStock(long prodID, long stockID, long ledgerAccTypeID) throws ServerArchipelException {
		// The account type is passed twice, once for each of its two placeholders. With -1 the
		// first test is true, so all types of the product and stock type are returned; any other
		// value keeps only that type.
		return select("select " + FIELDS + " from LEDGERACCOUNTSPERPRODUCT where PRODUCT_ID = ? and NVL(STOCKTYPE_ID, -1) = ?"
				+ " and (? = -1 or LEDGERACCNTTYPE_ID = ?) order by LEDGERACCNTTYPE_ID", prodID, stockID, ledgerAccTypeID, ledgerAccTypeID);
	}

	@Override
	public boolean existLedgerAccPerProdStock(long prodID, long stockID) throws ServerArchipelException {
		// True when the product has at least one link for the stock type, with -1 standing for
		// none, whatever the account type.
		return SqlHelper.queryLong(0, "select count(*) from LEDGERACCOUNTSPERPRODUCT where PRODUCT_ID = ? and NVL(STOCKTYPE_ID, -1) = ?", prodID,
				stockID) > 0;
	}

	/** @return whether a product has a ledger account of the account type for the stock type (-1 none) */
	@Override
	public boolean existLedgerAccPerProd(long ledAccTypeID, long stockID) throws ServerArchipelException {
		// The product is not part of the condition, so a link of any product with this account
		// type and stock type counts.
		return SqlHelper.queryLong(0, "select count(*) from LEDGERACCOUNTSPERPRODUCT where LEDGERACCNTTYPE_ID = ? and NVL(STOCKTYPE_ID, -1) = ?",
				ledAccTypeID, stockID) > 0;
	}
}
