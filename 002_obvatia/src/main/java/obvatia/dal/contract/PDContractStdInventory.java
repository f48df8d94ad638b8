/*
 * Persists the standard inventory lines of a contract wearer function and stamps each write with
 * the user and the current time. create writes the parent into CONTRACTWEARERFUNCTION_ID, while
 * the update does not set that column, so a stored line keeps its wearer function.
 * readDataIntoObject reads FIELDS in order and turns NULL references into null objects. loadAll
 * also loads each line's emblem template. existsPLPC and loadPrices query the customer product
 * list and the price table through SqlHelper.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractEmbTemp;
import obvatia.bl.contract.ContractStdInventory;
import obvatia.bl.contract.ContractWearerFunction;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PDPOChild;
import obvatia.bl.garment.DefaultWearerInvPrice;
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
 * Delegate of ContractStdInventory (CONTRACTSTDINVENTORY).
 */
@Repository
public class PDContractStdInventory extends PDPOChild<ContractStdInventory> implements IPDContractStdInventory {

	/**
	 * This order is both the insert's column order and the read order of readDataIntoObject.
	 */
	private static final String FIELDS = "CONTRACTSTDINVENTORY_ID,CONTRACTWEARERFUNCTION_ID,CONTRACTEMBTEMP_ID,PRODUCT_ID,FINISHINGMETHOD_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDContractStdInventory() {
		// The insert has 7 placeholders. The update has 6, five values and the ID, and leaves out
		// CONTRACTWEARERFUNCTION_ID.
		super("insert into CONTRACTSTDINVENTORY (" + FIELDS + ") values (" + getParams(7) + ")",
				"update CONTRACTSTDINVENTORY set CONTRACTEMBTEMP_ID = ?, PRODUCT_ID = ?, FINISHINGMETHOD_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTSTDINVENTORY_ID = ?",
				"delete from CONTRACTSTDINVENTORY where CONTRACTSTDINVENTORY_ID = ?");
		TABLENAME = "CONTRACTSTDINVENTORY";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTSTDINVENTORY where CONTRACTSTDINVENTORY_ID = ?";
		// Selects the row's user and timestamp and locks the row with for update.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTSTDINVENTORY where CONTRACTSTDINVENTORY_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ContractStdInventory o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "CONTRACTSTDINVENTORY");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The parent ID goes to placeholder 2, after the line's ID, so bindValues starts at 3 and
		// fills 3 to 7.
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ContractStdInventory o, long sysUserID) throws Exception {
		// bindValues fills 1 to 5 and returns 6, the where placeholder for the line's ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ContractStdInventory o, long sysUserID) throws SQLException {
		// setObject with null and Types.NUMERIC writes NULL for an absent reference; a present
		// object is written with its ID as it is.
		stmt.setObject(idx++, o.getContractEmbTemp() == null ? null : o.getContractEmbTemp().getID(), Types.NUMERIC);
		stmt.setObject(idx++, o.getProduct() == null ? null : o.getProduct().getID(), Types.NUMERIC);
		stmt.setObject(idx++, o.getFinishingMethod() == null ? null : o.getFinishingMethod().getID(), Types.NUMERIC);
		stmt.setLong(idx++, sysUserID);
		// The timestamp is taken at binding time and is not copied onto the object.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractStdInventory o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, ContractStdInventory o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long id = rs.getLong(idx++);
		// wasNull right after each getLong turns a NULL reference column into a null object
		// instead of an ID of 0.
		o.setContractWearerFunction(rs.wasNull() ? null : new ContractWearerFunction(id));
		id = rs.getLong(idx++);
		o.setContractEmbTemp(rs.wasNull() ? null : new ContractEmbTemp(id));
		id = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(id));
		id = rs.getLong(idx++);
		o.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		ContractStdInventory csi = (ContractStdInventory) po;
		// The parent is the contract wearer function, or the wearer function when there is none.
		return csi.getContractWearerFunction() != null ? csi.getContractWearerFunction().getID() : csi.getWearerFunction().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ContractStdInventory " + po.getID();
	}

	@Override
	public ArrayList<ContractStdInventory> loadAll(long parentID) throws ServerArchipelException {
		// the default inventory of the contract wearer function, with the codes of its emblem templates
		ArrayList<ContractStdInventory> lines = select("select " + FIELDS + " from CONTRACTSTDINVENTORY where CONTRACTWEARERFUNCTION_ID = ? "
				+ "order by CONTRACTSTDINVENTORY_ID", parentID);
		// readDataIntoObject gives each emblem template only its ID, so each line that has one is
		// loaded in full here, one extra load per line.
		for (ContractStdInventory line : lines) {
			if (line.getContractEmbTemp() != null) {
				genericLoadInfo(line.getContractEmbTemp());
			}
		}
		return lines;
	}

	@Override
	public ArrayList<ContractStdInventory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractStdInventory> result = new ArrayList<ContractStdInventory>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTRACTSTDINVENTORY"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CONTRACTSTDINVENTORY_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractStdInventory o = new ContractStdInventory();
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

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ContractStdInventory> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractStdInventory> result = new ArrayList<ContractStdInventory>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractStdInventory o = new ContractStdInventory();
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
	public boolean existsPLPC(long customerID, ContractStdInventory contractStandardInventory) throws ServerArchipelException {
		// the customer's product list has the inventory's product (with its finishing method, when it has one)
		long fmID = contractStandardInventory.getFinishingMethod() == null ? -1 : contractStandardInventory.getFinishingMethod().getID();
		// fmID is bound twice. For -1 the test "? <= 0" is true and any finishing method matches;
		// for 5 it is false, so FINISHINGMETHOD_ID must be 5. A non-null value means at least one
		// row exists. The inventory must have a product.
		return SqlHelper.value("select 1 from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ? and (? <= 0 or FINISHINGMETHOD_ID = ?)",
				customerID, contractStandardInventory.getProduct().getID(), fmID, fmID) != null;
	}

	@Override
	public void loadPrices(ContractStdInventory contractStandardInventory) throws ServerArchipelException {
		// the contract's default prices of the inventory line (CONTRACTSTDINVPRICE), by start date
		ArrayList<DefaultWearerInvPrice> prices = new ArrayList<DefaultWearerInvPrice>();
		for (Object[] row : SqlHelper.rows("select CONTRACTSTDINVPRICE_ID, STARTDATE, PRICE from CONTRACTSTDINVPRICE where CONTRACTSTDINVENTORY_ID = ? "
				+ "order by STARTDATE", contractStandardInventory.getID())) {
			DefaultWearerInvPrice price = new DefaultWearerInvPrice();
			// The ID and price cells are read as Number and the date as java.util.Date, which is
			// converted to java.sql.Date.
			price.setID(((Number) row[0]).longValue());
			price.setStartDate(row[1] == null ? null : new java.sql.Date(((java.util.Date) row[1]).getTime()));
			// A NULL price becomes 0.
			price.setPrice(row[2] == null ? 0 : ((Number) row[2]).doubleValue());
			prices.add(price);
		}
		// The prices replace the inventory's list; with no rows the list is empty.
		contractStandardInventory.setDefaultPrices(prices);
	}
}
