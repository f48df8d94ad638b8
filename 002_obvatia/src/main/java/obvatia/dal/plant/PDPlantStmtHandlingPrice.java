/*
 * Stores a plant's statement handling prices, each a start date and a price, in
 * PLANTSTMTHANDLINGPRICE under the plant's PLANT_ID. The insert lists PLANT_ID ahead of FIELDS,
 * while reads select only FIELDS, so loaded prices carry no plant. create and store share
 * bindValues for the date, price, user and timestamp. loadAll, getCollection and the private
 * select all turn rows into prices with readDataIntoObject, starting at column 1.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.PlantStmtHandlingPrice;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PlantStmtHandlingPrice (PLANTSTMTHANDLINGPRICE): a plant's statement handling prices.
 */
@Repository
public class PDPlantStmtHandlingPrice extends PDPOChild<PlantStmtHandlingPrice> implements IPDPlantStmtHandlingPrice {

	/**
	 * bindValues writes the last four columns here in this order; the ID is bound separately by
	 * create and store.
	 */
	private static final String FIELDS = "PLANTSTMTHANDLINGPRICE_ID,STARTDATE,PRICE,SYSTEMUSER_ID,TIMESTAMP";

	public PDPlantStmtHandlingPrice() {
		// Six placeholders: PLANT_ID, then the five columns of FIELDS.
		super("insert into PLANTSTMTHANDLINGPRICE (PLANT_ID," + FIELDS + ") values (" + getParams(6) + ")",
				"update PLANTSTMTHANDLINGPRICE set STARTDATE = ?, PRICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANTSTMTHANDLINGPRICE_ID = ?",
				"delete from PLANTSTMTHANDLINGPRICE where PLANTSTMTHANDLINGPRICE_ID = ?");
		TABLENAME = "PLANTSTMTHANDLINGPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PLANTSTMTHANDLINGPRICE where PLANTSTMTHANDLINGPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLANTSTMTHANDLINGPRICE where PLANTSTMTHANDLINGPRICE_ID = ? for update";
	}

	/** a statement handling price of the plant (the parent handed in, else the price's own) */
	@Override
	protected long create(PreparedStatement stmt, long parentID, PlantStmtHandlingPrice o, long sysUserID) throws Exception {
		// The new ID is taken and set on the price before it is bound at index 2.
		long id = getTableNextID(Transaction.getConnection(), "PLANTSTMTHANDLINGPRICE");
		o.setID(id);
		// Example: a parentID of 0 and a parent price object with ID 42 bind 42; with no parent
		// object either, 0 is bound.
		stmt.setLong(1, parentID > 0 ? parentID : getParentID(o));
		stmt.setLong(2, id);
		// Indices 3 to 6 take the start date, price, user and timestamp.
		bindValues(stmt, 3, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, PlantStmtHandlingPrice o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		// After the four set columns, index 5 takes the ID for the where clause.
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PlantStmtHandlingPrice o, long sysUserID) throws SQLException {
		stmt.setDate(idx++, o.getStartDate());
		stmt.setDouble(idx++, o.getPrice());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		PlantStmtHandlingPrice price = (PlantStmtHandlingPrice) po;
		// 0 stands for no parent, which create's parentID > 0 test relies on.
		return price.getParentPriceObject() == null ? 0 : price.getParentPriceObject().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "PlantStmtHandlingPrice " + po.getID();
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlantStmtHandlingPrice o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, PlantStmtHandlingPrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setStartDate(rs.getDate(idx++));
		o.setPrice(rs.getDouble(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the statement handling prices of the plant, by start date */
	@Override
	public ArrayList<PlantStmtHandlingPrice> loadAll(long parentID) throws ServerArchipelException {
		// PLANT_ID is only a filter here, so the prices come back without their plant, earliest
		// start date first.
		return select("select " + FIELDS + " from PLANTSTMTHANDLINGPRICE where PLANT_ID = ? order by STARTDATE", parentID);
	}

	@Override
	public ArrayList<PlantStmtHandlingPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlantStmtHandlingPrice> result = new ArrayList<PlantStmtHandlingPrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PLANTSTMTHANDLINGPRICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PLANTSTMTHANDLINGPRICE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlantStmtHandlingPrice o = new PlantStmtHandlingPrice();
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
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<PlantStmtHandlingPrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlantStmtHandlingPrice> result = new ArrayList<PlantStmtHandlingPrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound by position from 1, so their order must match the placeholders
			// in the statement.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlantStmtHandlingPrice o = new PlantStmtHandlingPrice();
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
}
