/*
 * Stores and reads the wash discounts of a general discount list, one GENERALWASHDISCOUNT row
 * each, which may be tied to a product, a size and a finishing method. The constructor hands the
 * insert, update and delete texts to the base class. create and store fill those statements
 * through the shared bindValues, whose order must follow the column lists. readDataIntoObject maps
 * a FIELDS row back for loadInfo, getCollection and select, which differ only in whether the
 * related objects are loaded as well.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralWashDiscount;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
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
 * Delegate of GeneralWashDiscount (GENERALWASHDISCOUNT).
 */
@Repository
public class PDGeneralWashDiscount extends PDPOChild<GeneralWashDiscount> implements IPDGeneralWashDiscount {

	/**
	 * Column order of every select and of the insert; readDataIntoObject reads by position in this
	 * order, so a column added here must also be read there and bound in create at the same place.
	 */
	private static final String FIELDS = "GENERALWASHDISCOUNT_ID,GENERALDISCOUNTLIST_ID,CREATIONUSER_ID,DISCOUNT,PRIORITY,RATIFICATIONSTARTDATE,STARTDATE,RATIFICATIONUSER_ID,PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID,CREATIONTIMESTAMP,SYSTEMUSER_ID,TIMESTAMP";

	public PDGeneralWashDiscount() {
		// The insert takes all 14 columns: the ID and the list ID from create, then the 12 of
		// bindValues. The update sets only those 12 and takes the ID last, so store leaves the
		// list as it is.
		super("insert into GENERALWASHDISCOUNT (" + FIELDS + ") values (" + getParams(14) + ")",
				"update GENERALWASHDISCOUNT set CREATIONUSER_ID = ?, DISCOUNT = ?, PRIORITY = ?, RATIFICATIONSTARTDATE = ?, STARTDATE = ?, RATIFICATIONUSER_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, CREATIONTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALWASHDISCOUNT_ID = ?",
				"delete from GENERALWASHDISCOUNT where GENERALWASHDISCOUNT_ID = ?");
		TABLENAME = "GENERALWASHDISCOUNT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from GENERALWASHDISCOUNT where GENERALWASHDISCOUNT_ID = ?";
		// Locks the row and reads the user and timestamp columns that every bind rewrites.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GENERALWASHDISCOUNT where GENERALWASHDISCOUNT_ID = ? for update";
	}

	/**
	 * The table's next ID is set on the object before it is bound at 1 and the list at 2;
	 * bindValues then starts at 3, so the discount lands at 4 and the timestamp at 14.
	 */
	@Override
	protected long create(PreparedStatement stmt, long parentID, GeneralWashDiscount o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "GENERALWASHDISCOUNT");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	/**
	 * Binding the 12 values from 1 makes bindValues return 13, the place of the ID in the where
	 * clause; no updated row means the ID is gone and ends as NO_DATA_FOUND.
	 */
	@Override
	protected void store(PreparedStatement stmt, long parentID, GeneralWashDiscount o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, GeneralWashDiscount o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, o.getCreationUserID());
		// A missing discount is written as NULL rather than 0, and readDataIntoObject turns that
		// back into null.
		if (o.getDiscount() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setDouble(idx++, o.getDiscount());
		}
		stmt.setInt(idx++, o.getPriority());
		// Dates are copied into a java.sql.Timestamp by their milliseconds, and a null date stays
		// NULL.
		stmt.setTimestamp(idx++, o.getRatificationStartDate() == null ? null : new java.sql.Timestamp(o.getRatificationStartDate().getTime()));
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		stmt.setLong(idx++, o.getRatificationUserID());
		// setObject with NUMERIC writes NULL for an unset product, size or finishing method and
		// the ID otherwise.
		stmt.setObject(idx++, o.getProduct() == null ? null : o.getProduct().getID(), Types.NUMERIC);
		stmt.setObject(idx++, o.getSizeDefinition() == null ? null : o.getSizeDefinition().getID(), Types.NUMERIC);
		stmt.setObject(idx++, o.getFinishingMethod() == null ? null : o.getFinishingMethod().getID(), Types.NUMERIC);
		// The creation timestamp is written as the object holds it, while the next two binds stamp
		// the acting user and the current time on each write.
		stmt.setTimestamp(idx++, o.getCreationTimestamp());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GeneralWashDiscount o) throws Exception {
		ResultSet rs = null;
		try {
			// Fails with NO_DATA_FOUND when no row has the ID; otherwise fills the object and then
			// loads the product, size and finishing method, which readDataIntoObject made from
			// their IDs alone.
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
			loadInfoOf(o.getProduct(), o.getSizeDefinition(), o.getFinishingMethod());
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, GeneralWashDiscount o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong and getDouble give 0 for NULL, so wasNull is checked after each nullable column
		// to keep NULL apart from 0.
		long generalDiscountListID = rs.getLong(idx++);
		o.setGeneralDiscountList(rs.wasNull() ? null : new GeneralDiscountList(generalDiscountListID));
		o.setCreationUserID(rs.getLong(idx++));
		double vDiscount = rs.getDouble(idx++);
		o.setDiscount(rs.wasNull() ? null : vDiscount);
		o.setPriority(rs.getInt(idx++));
		o.setRatificationStartDate(rs.getTimestamp(idx++));
		o.setStartDate(rs.getTimestamp(idx++));
		o.setRatificationUserID(rs.getLong(idx++));
		long productID = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		long finishingMethodID = rs.getLong(idx++);
		o.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		o.setCreationTimestamp(rs.getTimestamp(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// Needs the object to carry its list; a null list fails here.
		return ((GeneralWashDiscount) po).getGeneralDiscountList().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "GeneralWashDiscount " + po.getID();
	}

	@Override
	public ArrayList<GeneralWashDiscount> loadAll(long parentID) throws ServerArchipelException {
		// Rows of one list in ID order, each with its product, size and finishing method loaded
		// through select.
		return select("select " + FIELDS + " from GENERALWASHDISCOUNT where GENERALDISCOUNTLIST_ID = ? order by GENERALWASHDISCOUNT_ID", parentID);
	}

	@Override
	public ArrayList<GeneralWashDiscount> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralWashDiscount> result = new ArrayList<GeneralWashDiscount>();
		try {
			// When the criteria give no where clause, the whole table is read in ID order, and
			// unlike loadAll the related objects stay as ID shells.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from GENERALWASHDISCOUNT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by GENERALWASHDISCOUNT_ID");
			if (sqlWhere != null) {
				// Criteria values are bound only when a where clause was made.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralWashDiscount o = new GeneralWashDiscount();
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
	private ArrayList<GeneralWashDiscount> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralWashDiscount> result = new ArrayList<GeneralWashDiscount>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound in order from 1 with setObject.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralWashDiscount o = new GeneralWashDiscount();
				readDataIntoObject(rs, o, 1);
				// Each row's related objects are loaded before it is added, one call per row.
				loadInfoOf(o.getProduct(), o.getSizeDefinition(), o.getFinishingMethod());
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
