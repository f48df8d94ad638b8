/*
 * create and store fill the constructor's insert and update through bindValues, which must keep
 * their column order. readDataIntoObject maps a FIELDS row back for loadInfo and loadAll, and both
 * of these then load the weighing category. Soil is kept as Y or N, and a list object is made for
 * every row read.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralWeightDiscount;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the weight discounts of a general discount list (GENERALWEIGHTDISCOUNT), its children: the discount of a
 * weighing category on its soiled or clean weight from a start date, listed with the category's code.
 */
@Repository
public class PDGeneralWeightDiscount extends PDPOChild<GeneralWeightDiscount> implements IPDGeneralWeightDiscount {

	/**
	 * Order of each select and of the insert; readDataIntoObject reads by position in this order.
	 */
	private static final String FIELDS = "GENERALWEIGHTDISCOUNT_ID,GENERALDISCOUNTLIST_ID,WEIGHINGCATEGORY_ID,SOIL,CREATIONUSER_ID,DISCOUNT,PRIORITY,"
			+ "RATIFICATIONSTARTDATE,STARTDATE,RATIFICATIONUSER_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDGeneralWeightDiscount() {
		// The insert takes all 12 columns, with the ID and the list first; the update sets the 10
		// of bindValues and takes the ID as parameter 11, leaving the list unchanged.
		super("insert into GENERALWEIGHTDISCOUNT (" + FIELDS + ") values (" + getParams(12) + ")",
				"update GENERALWEIGHTDISCOUNT set WEIGHINGCATEGORY_ID = ?, SOIL = ?, CREATIONUSER_ID = ?, DISCOUNT = ?, PRIORITY = ?, RATIFICATIONSTARTDATE = ?,"
						+ " STARTDATE = ?, RATIFICATIONUSER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALWEIGHTDISCOUNT_ID = ?",
				"delete from GENERALWEIGHTDISCOUNT where GENERALWEIGHTDISCOUNT_ID = ?");
		TABLENAME = "GENERALWEIGHTDISCOUNT";
		TABLENAME_ID = "GENERALWEIGHTDISCOUNT_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from GENERALWEIGHTDISCOUNT where GENERALWEIGHTDISCOUNT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GENERALWEIGHTDISCOUNT where GENERALWEIGHTDISCOUNT_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, GeneralWeightDiscount o, long sysUserID) throws Exception {
		// The ID comes from the table named by TABLENAME and is set on the object first; with the
		// ID at 1 and the list at 2, bindValues starts at 3 and ends with the timestamp at 12.
		long id = getTableNextID(Transaction.getConnection(), TABLENAME);
		o.setID(id);
		stmt.setLong(1, id);
		stmt.setLong(2, parentID);
		bindValues(stmt, 3, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, GeneralWeightDiscount o, long sysUserID) throws Exception {
		// bindValues returns 11, the place of the ID in the where clause; no updated row ends as
		// NO_DATA_FOUND.
		stmt.setLong(bindValues(stmt, 1, o, sysUserID), o.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** binds the value columns (not the list), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, GeneralWeightDiscount o, long sysUserID) throws SQLException {
		// setObject with NUMERIC writes NULL for a missing category, or for a missing discount at
		// the fourth bind, and the number otherwise.
		stmt.setObject(idx++, o.getWeighingCategory() == null ? null : o.getWeighingCategory().getID(), Types.NUMERIC);
		// Soil is written as Y or N; reading takes only Y as true, so any other value, NULL
		// included, reads as false.
		stmt.setString(idx++, o.isSoil() ? "Y" : "N");
		stmt.setLong(idx++, o.getCreationUserID());
		stmt.setObject(idx++, o.getDiscount(), Types.NUMERIC);
		stmt.setInt(idx++, o.getPriority());
		stmt.setTimestamp(idx++, o.getRatificationStartDate() == null ? null : new Timestamp(o.getRatificationStartDate().getTime()));
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new Timestamp(o.getStartDate().getTime()));
		stmt.setLong(idx++, o.getRatificationUserID());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GeneralWeightDiscount o) throws Exception {
		// Fills the object by its ID through the base class, then loads the weighing category,
		// which is made from its ID alone.
		loadInfoByID(stmt, o);
		loadInfoOf(o.getWeighingCategory());
	}

	@Override
	public int readDataIntoObject(ResultSet rs, GeneralWeightDiscount o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// The list is made without a NULL check, so a NULL column gives a list with ID 0.
		o.setGeneralDiscountList(new GeneralDiscountList(rs.getLong(idx++)));
		long weighingCategoryID = rs.getLong(idx++);
		o.setWeighingCategory(rs.wasNull() ? null : new WeighingCategory(weighingCategoryID));
		o.setSoil("Y".equals(rs.getString(idx++)));
		o.setCreationUserID(rs.getLong(idx++));
		// wasNull keeps a NULL discount as null instead of 0.
		double discount = rs.getDouble(idx++);
		o.setDiscount(rs.wasNull() ? null : discount);
		o.setPriority(rs.getInt(idx++));
		o.setRatificationStartDate(rs.getTimestamp(idx++));
		o.setStartDate(rs.getTimestamp(idx++));
		o.setRatificationUserID(rs.getLong(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// Needs the object to carry its list; a null list fails here.
		return ((GeneralWeightDiscount) po).getGeneralDiscountList().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "GeneralWeightDiscount " + po.getID();
	}

	/** @return the weight discounts of the list, with their weighing category's code */
	@Override
	public ArrayList<GeneralWeightDiscount> loadAll(long generalDiscountListID) throws ServerArchipelException {
		// selectCollection is given the list ID as its only parameter and
		// GeneralWeightDiscount::new to make the objects; each category is then loaded with its
		// own call.
		ArrayList<GeneralWeightDiscount> discounts = selectCollection("select " + FIELDS + " from GENERALWEIGHTDISCOUNT where GENERALDISCOUNTLIST_ID = ?"
				+ " order by GENERALWEIGHTDISCOUNT_ID", Collections.singletonList(generalDiscountListID), null, GeneralWeightDiscount::new);
		for (GeneralWeightDiscount o : discounts)
			loadInfoOf(o.getWeighingCategory());
		return discounts;
	}
}
