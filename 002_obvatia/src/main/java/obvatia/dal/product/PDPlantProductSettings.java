/*
 * Reads and writes the PLANTPRODUCTSETTINGS rows that hold one product's settings in one plant,
 * keyed by plant and product rather than by a table ID. Every insert and update binds the
 * seventeen VALUES columns through bindValues and then the plant and product. Every read goes
 * through readDataIntoObject in FIELDS order, with null-aware helpers for optional integers, Y/N
 * flags and linked IDs. All queries run through one select helper that binds the plant, optionally
 * the product, then any selection criteria, and getAllProductsForPlant also turns three include
 * options into a product-type filter.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.Product;
import obvatia.bl.product.WashingProcess;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the settings of a product in one plant (PLANTPRODUCTSETTINGS), the children of the
 * plant. A row is identified by its plant and product; nullable settings stay null when the plant
 * does not override the product's own value.
 */
@Repository
public class PDPlantProductSettings extends PDPOChild<PlantProductSettings> implements IPDPlantProductSettings {

	/**
	 * These seventeen columns fix the parameters bindValues fills (1 to 17) for both the insert
	 * and the update, with SYSTEMUSER_ID and TIMESTAMP last.
	 */
	private static final String VALUES = "PACKINGSEQUENCE,FULFILLMENTGROUP,MAXCARTQTY,PACKINGGROUP,PACKINGPRODUCTTYPE,ACTIVE,"
			+ "ALLOWROUTEASSISTANTADD,CLEANROOMBATCHPAIRSCAN,DEFAULTSTOCKROOM_ID,FIXEDSTOCKROOM,FILLPERCENTAGE,MINAPPROVALQTY,PUTUPTYPE,"
			+ "TREATMENTCHECKSCHEME_ID,WASHINGPROCESS_ID,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Plant and product come first, so readDataIntoObject starts with them and reads VALUES from
	 * column 3.
	 */
	private static final String FIELDS = "PLANT_ID,PRODUCT_ID," + VALUES;

	/**
	 * Maps criteria property names to columns. Two names map to ACTIVE, and product.productGroup
	 * maps to a subquery so criteria can filter on the product's group.
	 */
	private static final String[][] PROPERTY_COLUMNS = { { "plant", "PLANT_ID" }, { "product", "PRODUCT_ID" },
			{ "packingSequence", "PACKINGSEQUENCE" }, { "fulfillmentGroup", "FULFILLMENTGROUP" }, { "active", "ACTIVE" },
			{ "defaultStockroom", "DEFAULTSTOCKROOM_ID" }, { "washProcess", "WASHINGPROCESS_ID" }, { "productsettings_active", "ACTIVE" },
			{ "product.productGroup", "(select PRODUCTGROUP_ID from PRODUCT where PRODUCT.PRODUCT_ID = PLANTPRODUCTSETTINGS.PRODUCT_ID)" } };

	/** the options that leave out the products of a type of merchandise (garments, sales, emblems) when they are false */
	private static final String[][] INCLUDE_TYPES = { { "includeGarments", "2" }, { "includeSales", "3" }, { "includeEmblems", "4" } };

	public PDPlantProductSettings() {
		// The insert puts VALUES before the key columns. The update turns each comma into ' = ?,
		// ', giving 'PACKINGSEQUENCE = ?, FULFILLMENTGROUP = ?, … TIMESTAMP = ?'. Both statements
		// then take the values at 1 to 17, the plant at 18 and the product at 19, so create and
		// store bind alike.
		super("insert into PLANTPRODUCTSETTINGS (" + VALUES + ",PLANT_ID,PRODUCT_ID) values (" + getParams(19) + ")",
				"update PLANTPRODUCTSETTINGS set " + VALUES.replace(",", " = ?, ") + " = ? where PLANT_ID = ? and PRODUCT_ID = ?",
				"delete from PLANTPRODUCTSETTINGS where PLANT_ID = ? and PRODUCT_ID = ?");
		TABLE_FIELDS = FIELDS;
		// LOAD binds the plant at 1 and the product at 2, the order that getUnique and loadInfo
		// use.
		LOAD = "select " + FIELDS + " from PLANTPRODUCTSETTINGS where PLANT_ID = ? and PRODUCT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLANTPRODUCTSETTINGS where PLANT_ID = ? and PRODUCT_ID = ? for update";
	}

	@Override
	public ArrayList<PlantProductSettings> loadAll(long parentID) throws ServerArchipelException {
		// With no criteria, every setting of the plant is returned, ordered by product ID.
		return getAllProductsForPlant(parentID, null);
	}

	/**
	 * @return the settings of the plant that meet the criteria; the options includeGarments, includeSales and
	 *         includeEmblems false leave out the products of that type of merchandise
	 */
	@Override
	public ArrayList getAllProductsForPlant(long plantID, SelectionCriteria sc) throws ServerArchipelException {
		String types = "";
		for (String[] option : INCLUDE_TYPES) {
			// The include options are taken out of the criteria before getSQLWhere runs, so they
			// never become column conditions.
			SelectionCriteria.ConditionObject co = sc == null ? null : sc.getAndRemoveCondition(option[0]);
			// Only an explicit false excludes a type; true or an absent option keeps it. With
			// includeGarments and includeEmblems false, types becomes '2, 4' and the query adds
			// TYPEOFMERCHANDISE in (2, 4).
			if (co != null && Boolean.FALSE.equals(co.value))
				types += (types.isEmpty() ? "" : ", ") + option[1];
		}
		String sqlWhere = getSQLWhere(sc);
		// Passing -1 as the product ID makes select bind only the plant, so the criteria variables
		// start at parameter 2.
		return select("select " + FIELDS + " from PLANTPRODUCTSETTINGS where PLANT_ID = ?" + (sqlWhere == null ? "" : " and " + sqlWhere)
				+ (types.isEmpty() ? "" : " and PRODUCT_ID not in (select PRODUCT_ID from PRODUCT where TYPEOFMERCHANDISE in (" + types + "))")
				+ " order by PRODUCT_ID", plantID, -1, sc);
	}

	/** @return the settings of the product in the plant, or null */
	@Override
	public PlantProductSettings getUnique(long plantID, long productID) throws ServerArchipelException {
		// The first row returned is used; no row gives null.
		ArrayList<PlantProductSettings> al = select(LOAD, plantID, productID, null);
		return al.isEmpty() ? null : al.get(0);
	}

	/** @return the settings of the product in the plant, or null */
	@Override
	public PlantProductSettings findPlantProductSettingsForProduct(long productID, long plantID) throws ServerArchipelException {
		// The arguments arrive product first, but getUnique takes the plant first.
		return getUnique(plantID, productID);
	}

	/** @return whether the plant's settings let the route assistant (PDA) add the product */
	@Override
	public boolean isAllowToBeAddedByPDA(long productID, long plantID) throws ServerArchipelException {
		PlantProductSettings pps = getUnique(plantID, productID);
		// A missing row and a NULL ALLOWROUTEASSISTANTADD both answer false.
		return pps != null && Boolean.TRUE.equals(pps.isAllowRouteAssistantAdd());
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlantProductSettings pps) throws Exception {
		ResultSet rs = null;
		try {
			// The object must already carry its plant and product, since they are its key.
			stmt.setLong(1, pps.getPlant().getID());
			stmt.setLong(2, pps.getProduct().getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, pps, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, PlantProductSettings pps, int idx) throws SQLException {
		pps.setPlant(new Plant(rs.getLong(idx++)));
		pps.setProduct(new Product(rs.getLong(idx++)));
		pps.setPackingSequence(getInteger(rs, idx++));
		pps.setFulfillmentGroup(getInteger(rs, idx++));
		pps.setMaxCartQty(getInteger(rs, idx++));
		pps.setPackingGroup(getInteger(rs, idx++));
		pps.setPackingProductType(getInteger(rs, idx++));
		// ACTIVE and FIXEDSTOCKROOM are read as plain booleans, so anything but 'Y', NULL
		// included, is false. The two flags read through getBoolean keep NULL as null.
		pps.setActive("Y".equals(rs.getString(idx++)));
		pps.setAllowRouteAssistantAdd(getBoolean(rs, idx++));
		pps.setCleanRoomBatchPairScan(getBoolean(rs, idx++));
		long stockRoomID = rs.getLong(idx++);
		pps.setDefaultStockroom(rs.wasNull() ? null : new StockRoom(stockRoomID));
		pps.setFixedStockroom("Y".equals(rs.getString(idx++)));
		pps.setFillPercentage(getInteger(rs, idx++));
		pps.setMinApprovalQty(getInteger(rs, idx++));
		// PUTUPTYPE uses getInt directly, so NULL reads as 0.
		pps.setPutUpType(rs.getInt(idx++));
		long schemeID = rs.getLong(idx++);
		// Linked objects are built from their IDs only, and a NULL column gives null instead of an
		// object with ID 0.
		pps.setTreatmentCheckScheme(rs.wasNull() ? null : new TreatmentCheckScheme(schemeID));
		long washingProcessID = rs.getLong(idx++);
		pps.setWashProcess(rs.wasNull() ? null : new WashingProcess(washingProcessID));
		pps.setSystemUserID(rs.getLong(idx++));
		pps.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, PlantProductSettings pps, int idx, boolean loadAll) throws SQLException {
		// The flag makes no difference; every read fills the same columns.
		return readDataIntoObject(rs, pps, idx);
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, PlantProductSettings pps, long sysUserID) throws Exception {
		// bindValues returns 18, so the plant and product go to 18 and 19, matching the insert's
		// column list.
		int idx = bindValues(stmt, 1, pps, sysUserID);
		stmt.setLong(idx++, parentID);
		stmt.setLong(idx++, pps.getProduct().getID());
		stmt.execute();
		// No table ID is drawn, because the row is keyed by plant and product; the value returned
		// is whatever ID the object already holds.
		return pps.getID();
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, PlantProductSettings pps, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, pps, sysUserID);
		stmt.setLong(idx++, parentID);
		stmt.setLong(idx++, pps.getProduct().getID());
		// Zero updated rows means no settings exist for this plant and product.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, PlantProductSettings pps) throws SQLException {
		// The delete is keyed by plant and product, like the update.
		stmt.setLong(1, parentID);
		stmt.setLong(2, pps.getProduct().getID());
		if (stmt.executeUpdate() < 1) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the columns of VALUES from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PlantProductSettings pps, long sysUserID) throws SQLException {
		setInteger(stmt, idx++, pps.getPackingSequence());
		setInteger(stmt, idx++, pps.getFulfillmentGroup());
		setInteger(stmt, idx++, pps.getMaxCartQty());
		setInteger(stmt, idx++, pps.getPackingGroup());
		setInteger(stmt, idx++, pps.getPackingProductType());
		// These two flags are always written as Y or N, while the nullable flags go through
		// setBoolean.
		stmt.setString(idx++, pps.isActive() ? "Y" : "N");
		setBoolean(stmt, idx++, pps.isAllowRouteAssistantAdd());
		setBoolean(stmt, idx++, pps.isCleanRoomBatchPairScan());
		setID(stmt, idx++, pps.getDefaultStockroom());
		stmt.setString(idx++, pps.isFixedStockroom() ? "Y" : "N");
		setInteger(stmt, idx++, pps.getFillPercentage());
		setInteger(stmt, idx++, pps.getMinApprovalQty());
		stmt.setInt(idx++, pps.getPutUpType());
		setID(stmt, idx++, pps.getTreatmentCheckScheme());
		setID(stmt, idx++, pps.getWashProcess());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	private static Integer getInteger(ResultSet rs, int idx) throws SQLException {
		// getInt gives 0 for NULL, so wasNull keeps a stored 0 apart from a missing value.
		int value = rs.getInt(idx);
		return rs.wasNull() ? null : Integer.valueOf(value);
	}

	private static Boolean getBoolean(ResultSet rs, int idx) throws SQLException {
		String value = rs.getString(idx);
		// Any non-null value other than 'Y' reads as false.
		return value == null ? null : Boolean.valueOf("Y".equals(value));
	}

	private static void setInteger(PreparedStatement stmt, int idx, Integer value) throws SQLException {
		if (value == null) {
			stmt.setNull(idx, Types.NUMERIC);
		} else {
			stmt.setInt(idx, value.intValue());
		}
	}

	private static void setBoolean(PreparedStatement stmt, int idx, Boolean value) throws SQLException {
		if (value == null) {
			// NULL is typed as VARCHAR to match the Y/N text columns, while the number and ID
			// helpers use NUMERIC.
			stmt.setNull(idx, Types.VARCHAR);
		} else {
			stmt.setString(idx, value.booleanValue() ? "Y" : "N");
		}
	}

	private static void setID(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		if (po == null) {
			stmt.setNull(idx, Types.NUMERIC);
		} else {
			stmt.setLong(idx, po.getID());
		}
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((PlantProductSettings) po).getPlant().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		PlantProductSettings pps = (PlantProductSettings) po;
		// The product code identifies the row in messages, and a missing product gives an empty
		// string.
		return pps.getProduct() == null ? "" : pps.getProduct().getCode();
	}

	/** the column of a property of the selection criteria; other names are taken as columns */
	@Override
	public String getDBColumnByProperty(String property) {
		for (String[] pc : PROPERTY_COLUMNS) {
			if (pc[0].equals(property)) {
				return pc[1];
			}
		}
		// Unknown properties are passed on unchanged as column names.
		return property;
	}

	/** runs the query with the plant (and the product when not negative) and then the criteria as its parameters */
	private ArrayList<PlantProductSettings> select(String sql, long plantID, long productID, SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlantProductSettings> al = new ArrayList<PlantProductSettings>();
		try {
			stmt = con.prepareStatement(sql);
			int idx = 1;
			stmt.setLong(idx++, plantID);
			// A negative product ID skips the product parameter, so the criteria placeholders move
			// down by one.
			if (productID >= 0) {
				stmt.setLong(idx++, productID);
			}
			if (getSQLWhere(sc) != null) {
				// Criteria variables are bound from the next free index, after the plant and the
				// optional product.
				doBindVariables(idx, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlantProductSettings pps = new PlantProductSettings();
				// Each row is read from column 1, since FIELDS starts with the key columns.
				readDataIntoObject(rs, pps, 1);
				al.add(pps);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
