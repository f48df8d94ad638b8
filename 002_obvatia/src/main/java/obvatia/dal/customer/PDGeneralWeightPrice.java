/*
 * Stores and reads the weight prices of a general price list, one GENERALWEIGHTPRICE row each, for
 * a weighing category and a soil flag from a start date. create and store fill the constructor's
 * insert and update through the shared bindValues. readDataIntoObject maps a FIELDS row back for
 * loadInfo, getCollection, select and the flagged loadAll. That loadAll adds a column that marks,
 * per category and soil, the price that started last by today.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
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
 * Delegate of GeneralWeightPrice (GENERALWEIGHTPRICE).
 */
@Repository
public class PDGeneralWeightPrice extends PDPOChild<GeneralWeightPrice> implements IPDGeneralWeightPrice {

	/**
	 * Order of the selects and the insert; the flag column of the two-argument loadAll is the
	 * ninth, after these 8.
	 */
	private static final String FIELDS = "GENERALWEIGHTPRICE_ID,GENERALPRICELIST_ID,PRICE,STARTDATE,WEIGHINGCATEGORY_ID,SOIL,SYSTEMUSER_ID,TIMESTAMP";

	public PDGeneralWeightPrice() {
		// The insert takes all 8 columns, with the ID and the list from create; the update sets
		// the 6 of bindValues and takes the ID as parameter 7, leaving the list unchanged.
		super("insert into GENERALWEIGHTPRICE (" + FIELDS + ") values (" + getParams(8) + ")",
				"update GENERALWEIGHTPRICE set PRICE = ?, STARTDATE = ?, WEIGHINGCATEGORY_ID = ?, SOIL = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALWEIGHTPRICE_ID = ?",
				"delete from GENERALWEIGHTPRICE where GENERALWEIGHTPRICE_ID = ?");
		TABLENAME = "GENERALWEIGHTPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from GENERALWEIGHTPRICE where GENERALWEIGHTPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GENERALWEIGHTPRICE where GENERALWEIGHTPRICE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, GeneralWeightPrice o, long sysUserID) throws Exception {
		// The table's next ID is set on the object and bound at 1, the list at 2, and bindValues
		// fills 3 to 8.
		long id = getTableNextID(Transaction.getConnection(), "GENERALWEIGHTPRICE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, GeneralWeightPrice o, long sysUserID) throws Exception {
		// bindValues returns 7, the place of the ID in the where clause; no updated row ends as
		// NO_DATA_FOUND.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, GeneralWeightPrice o, long sysUserID) throws SQLException {
		stmt.setDouble(idx++, o.getPrice());
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		// An unset weighing category is written as NULL, and a set one by its ID.
		if (o.getWeighingCategory() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getWeighingCategory().getID());
		}
		// Soil is written as Y or N and read back as true only for Y.
		stmt.setString(idx++, o.isSoil() ? "Y" : "N");
		// Every write stamps the acting user and the current time.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GeneralWeightPrice o) throws Exception {
		ResultSet rs = null;
		try {
			// Fails with NO_DATA_FOUND when no row has the ID; the weighing category stays an
			// object made from its ID alone.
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
	public int readDataIntoObject(ResultSet rs, GeneralWeightPrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong gives 0 for NULL, so wasNull keeps a NULL list or category apart from ID 0.
		long generalPriceListID = rs.getLong(idx++);
		o.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(generalPriceListID));
		o.setPrice(rs.getDouble(idx++));
		o.setStartDate(rs.getTimestamp(idx++));
		long weighingCategoryID = rs.getLong(idx++);
		o.setWeighingCategory(rs.wasNull() ? null : new WeighingCategory(weighingCategoryID));
		o.setSoil("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((GeneralWeightPrice) po).getGeneralPriceList().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "GeneralWeightPrice " + po.getID();
	}

	@Override
	public ArrayList<GeneralWeightPrice> loadAll(long parentID) throws ServerArchipelException {
		// The list's prices in ID order, with categories as ID shells.
		return select("select " + FIELDS + " from GENERALWEIGHTPRICE where GENERALPRICELIST_ID = ? order by GENERALWEIGHTPRICE_ID", parentID);
	}

	@Override
	public ArrayList<GeneralWeightPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralWeightPrice> result = new ArrayList<GeneralWeightPrice>();
		try {
			// When the criteria give no where clause, every price of the table is read, in ID
			// order.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from GENERALWEIGHTPRICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by GENERALWEIGHTPRICE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralWeightPrice o = new GeneralWeightPrice();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Errors go to ExceptionHandlerServer.handle; if it returns, the list holds the rows
			// read before the error.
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
	private ArrayList<GeneralWeightPrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralWeightPrice> result = new ArrayList<GeneralWeightPrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Binds the parameters in order from 1 with setObject and fills one object per row.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralWeightPrice o = new GeneralWeightPrice();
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
	public ArrayList loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException {
		// The criteria go to getSQLWhere as given and become extra and-conditions after the list
		// ID.
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralWeightPrice> result = new ArrayList<GeneralWeightPrice>();
		try {
			// The case column is 1 when the row's start date equals the latest start date not
			// after SYSDATE among rows with the same list, category and soil, else 0. For example,
			// with starts on day 1 and day 15 and today day 10, the day-1 row gets 1 and the
			// day-15 row 0.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + ", case STARTDATE when (select max(X.STARTDATE)"
					+ " from GENERALWEIGHTPRICE X"
					+ " where X.GENERALPRICELIST_ID = G.GENERALPRICELIST_ID and X.WEIGHINGCATEGORY_ID = G.WEIGHINGCATEGORY_ID"
					+ " and X.SOIL = G.SOIL and X.STARTDATE <= SYSDATE) then 1 else 0 end"
					+ " from GENERALWEIGHTPRICE G where GENERALPRICELIST_ID = ?"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by STARTDATE desc");
			// The list ID takes parameter 1, so the criteria values are bound from 2.
			stmt.setLong(1, generalPriceListID);
			if (sqlWhere != null) {
				doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralWeightPrice o = new GeneralWeightPrice();
				// the price that started last by today of what it prices, which the grid shows with Show active only
				o.setLastActiveDefinedPrice(rs.getInt(readDataIntoObject(rs, o, 1)) == 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
