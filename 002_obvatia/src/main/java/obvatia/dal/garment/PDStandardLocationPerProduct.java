package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StandardLocationPerProduct;
import obvatia.bl.garment.StandardLocationPerSize;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;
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

import obvatia.dal.SqlHelper;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.garment.DTOStandardLocationPerProduct;
import org.springframework.stereotype.Repository;

/**
 * Delegate of StandardLocationPerProduct (STANDARDLOCATIONPERPRODUCT).
 */
@Repository
public class PDStandardLocationPerProduct extends PDPOChild<StandardLocationPerProduct> implements IPDStandardLocationPerProduct {

	private static final String FIELDS = "STANDARDLOCATIONPERPRODUCT_ID,STOCKROOMLOCATION_ID,PRODUCT_ID,ACTIVE,CUSTOMER_ID,CUSTOMEROWNED,ALLOWEDGRADE,DEFINEPERSIZE,PRIORITY,STANDARDTRUCKLOAD";

	public PDStandardLocationPerProduct() {
		super("insert into STANDARDLOCATIONPERPRODUCT (" + FIELDS + ") values (" + getParams(10) + ")",
				"update STANDARDLOCATIONPERPRODUCT set PRODUCT_ID = ?, ACTIVE = ?, CUSTOMER_ID = ?, CUSTOMEROWNED = ?, ALLOWEDGRADE = ?, DEFINEPERSIZE = ?, PRIORITY = ?, STANDARDTRUCKLOAD = ? where STANDARDLOCATIONPERPRODUCT_ID = ?",
				"delete from STANDARDLOCATIONPERPRODUCT where STANDARDLOCATIONPERPRODUCT_ID = ?");
		TABLENAME = "STANDARDLOCATIONPERPRODUCT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from STANDARDLOCATIONPERPRODUCT where STANDARDLOCATIONPERPRODUCT_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, StandardLocationPerProduct o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "STANDARDLOCATIONPERPRODUCT");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, StandardLocationPerProduct o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, StandardLocationPerProduct o, long sysUserID) throws SQLException {
		if (o.getProduct() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProduct().getID());
		}
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		if (o.getCustomer() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCustomer().getID());
		}
		stmt.setString(idx++, o.isCustomerOwned() ? "Y" : "N");
		stmt.setString(idx++, o.getAllowedGrade());
		stmt.setString(idx++, o.isDefinePerSize() ? "Y" : "N");
		stmt.setInt(idx++, o.getPriority());
		stmt.setInt(idx++, o.getStandardTruckLoad());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StandardLocationPerProduct o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
			loadSizes(o);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the sizes of the location (STANDARDLOCATIONPERSIZE), each with its size's code and description */
	private void loadSizes(StandardLocationPerProduct o) throws ServerArchipelException {
		ArrayList<StandardLocationPerSize> sizes = new ArrayList<StandardLocationPerSize>();
		for (Object[] r : SqlHelper.rows("select D.SIZEDEFINITION_ID, D.CODE, " + getCFsDescriptionSubSelect("D.SIZEDEFINITION_ID", "SIZEDEFINITION")
				+ " from STANDARDLOCATIONPERSIZE S, SIZEDEFINITION D where S.STANDARDLOCATIONPERPRODUCT_ID = ? and D.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID"
				+ " order by D.CODE", getSession().getCurrentLanguage().getID(), o.getID())) {
			StandardLocationPerSize s = new StandardLocationPerSize();
			s.setSizeDefinition(new SizeDefinition(((Number) r[0]).longValue()));
			s.getSizeDefinition().setCode((String) r[1]);
			s.getSizeDefinition().setDescription((String) r[2]);
			sizes.add(s);
		}
		o.setAllSizes(sizes);
	}

	@Override
	protected void actionsAfterCreate(StandardLocationPerProduct o) throws ServerArchipelException {
		storeSizes(o);
	}

	@Override
	protected void actionsAfterStore(StandardLocationPerProduct o) throws ServerArchipelException {
		storeSizes(o);
	}

	@Override
	protected void actionsBeforeRemove(long parentID, StandardLocationPerProduct o) throws ServerArchipelException {
		SqlHelper.execute("delete from STANDARDLOCATIONPERSIZE where STANDARDLOCATIONPERPRODUCT_ID = ?", o.getID());
	}

	/**
	 * the sizes of the location as their flags say: added ('I', stored once even when saved again) or deleted ('D'); each
	 * holds the location's standard truck load, the one its form sets
	 */
	private void storeSizes(StandardLocationPerProduct o) throws ServerArchipelException {
		if (o.getAllSizes() == null)
			return;
		for (Object obj : o.getAllSizes()) {
			StandardLocationPerSize s = (StandardLocationPerSize) obj;
			if (s.getDbFlag() == 'D' || s.getDbFlag() == 'I')
				SqlHelper.execute("delete from STANDARDLOCATIONPERSIZE where STANDARDLOCATIONPERPRODUCT_ID = ? and SIZEDEFINITION_ID = ?", o.getID(),
						s.getSizeDefinition().getID());
			if (s.getDbFlag() == 'I')
				SqlHelper.execute("insert into STANDARDLOCATIONPERSIZE (STANDARDLOCATIONPERPRODUCT_ID, SIZEDEFINITION_ID) values (?, ?)", o.getID(),
						s.getSizeDefinition().getID());
		}
		SqlHelper.execute("update STANDARDLOCATIONPERSIZE set STANDARDTRUCKLOAD = ? where STANDARDLOCATIONPERPRODUCT_ID = ?", o.getStandardTruckLoad(), o.getID());
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, StandardLocationPerProduct o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long stockRoomLocationID = rs.getLong(idx++);
		o.setStockRoomLocation(rs.wasNull() ? null : new StockRoomLocation(stockRoomLocationID));
		long productID = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(productID));
		o.setActive("Y".equals(rs.getString(idx++)));
		long customerID = rs.getLong(idx++);
		o.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		o.setCustomerOwned("Y".equals(rs.getString(idx++)));
		o.setAllowedGrade(rs.getString(idx++));
		o.setDefinePerSize("Y".equals(rs.getString(idx++)));
		o.setPriority(rs.getInt(idx++));
		o.setStandardTruckLoad(rs.getInt(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((StandardLocationPerProduct) po).getStockRoomLocation().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "StandardLocationPerProduct " + po.getID();
	}

	@Override
	public ArrayList<StandardLocationPerProduct> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from STANDARDLOCATIONPERPRODUCT where STOCKROOMLOCATION_ID = ? order by STANDARDLOCATIONPERPRODUCT_ID", parentID);
	}

	/**
	 * The standard locations of the criteria. stockRoom: of the locations of that stock room; productGroup: of the products
	 * of that group; noEmblems: of no emblem (type of merchandise 4); zeroQuantitiesOnly: whose location holds none of
	 * their product; useDtoObjects: as rows of the stock room's grid (DTOStandardLocationPerProduct, with the product's
	 * code and type and the customer's name), with notAssignedProducts (a stock room) also a row without location (ID 0)
	 * for each product defined in that stock room that has no standard location there.
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ArrayList<StandardLocationPerProduct> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		sc = sc == null ? new SelectionCriteria() : sc.makeCopy();
		Object notAssigned = taken(sc, "notAssignedProducts");
		boolean noEmblems = taken(sc, "noEmblems") != null;
		boolean zeroQuantities = Boolean.TRUE.equals(taken(sc, "zeroQuantitiesOnly"));
		boolean dtos = Boolean.TRUE.equals(taken(sc, "useDtoObjects"));
		SelectionCriteria.ConditionObject group = sc.getConditionForField("productGroup");
		String sqlWhere = getSQLWhere(sc);
		String where = (sqlWhere == null ? "" : " and " + sqlWhere) + (noEmblems ? " and NVL(" + PRODUCT + "TYPEOFMERCHANDISE" + OF_LOCATION + ", 0) <> 4" : "")
				+ (zeroQuantities ? " and not exists (select 1 from STOCKQUANTITY SQ, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI"
						+ " where SQ.STOCKROOMLOCATION_ID = STANDARDLOCATIONPERPRODUCT.STOCKROOMLOCATION_ID and SRG.STOCKRESERVATIONPERGRADE_ID = SQ.STOCKRESERVATIONPERGRADE_ID"
						+ " and SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID and SDI.PRODUCT_ID = STANDARDLOCATIONPERPRODUCT.PRODUCT_ID"
						+ " and NVL(SQ.QTYUNIQUE, 0) + NVL(SQ.QTYUNIQUEWITHMODIFICATIONS, 0) + NVL(SQ.QTYNONUNIQUE, 0) > 0)" : "");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + ", " + PRODUCT + "CODE" + OF_LOCATION + ", " + PRODUCT + "TYPEOFMERCHANDISE"
					+ OF_LOCATION + ", (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = STANDARDLOCATIONPERPRODUCT.CUSTOMER_ID)"
					// the product's description and the location's codes, which the stock room's grid shows
					+ ", " + getCFsDescriptionSubSelect("STANDARDLOCATIONPERPRODUCT.PRODUCT_ID", "PRODUCT", String.valueOf(getSession().getCurrentLanguage().getID()))
					+ ", (select L.ROWCODE" + LOCATION + ", (select L.LOCATIONCODE" + LOCATION + ", (select L.AREACODE" + LOCATION + " from STANDARDLOCATIONPERPRODUCT"
					+ " where 1 = 1" + where + " order by STANDARDLOCATIONPERPRODUCT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				StandardLocationPerProduct o = new StandardLocationPerProduct();
				int idx = readDataIntoObject(rs, o, 1);
				if (!dtos) {
					result.add(o);
					continue;
				}
				DTOStandardLocationPerProduct dto = dto(o.getProduct() == null ? 0 : o.getProduct().getID(), rs.getString(idx), rs.getInt(idx + 1),
						o.isCustomerOwned(), o.getCustomer() == null ? 0 : o.getCustomer().getID(), rs.getString(idx + 2));
				dto.setID(o.getID());
				dto.setDtoProduct(new DTOCodeDesc(dto.getDtoProduct().getID(), dto.getDtoProduct().getCode(), rs.getString(idx + 3)));
				if (o.getStockRoomLocation() != null) {
					o.getStockRoomLocation().setRowCode(rs.getString(idx + 4));
					o.getStockRoomLocation().setLocationCode(rs.getString(idx + 5));
					o.getStockRoomLocation().setAreaCode(rs.getString(idx + 6));
				}
				dto.setStockRoomLocation(o.getStockRoomLocation());
				result.add(dto);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		if (dtos && notAssigned != null) {
			for (Object[] r : SqlHelper.rows("select distinct P.PRODUCT_ID, P.CODE, P.TYPEOFMERCHANDISE, SDI.CUSTOMEROWNED, SDI.CUSTOMER_ID, C.NAME"
					+ " from STOCKDEFINITIONPERITEM SDI join PRODUCT P on P.PRODUCT_ID = SDI.PRODUCT_ID left join CUSTOMER C on C.CUSTOMER_ID = SDI.CUSTOMER_ID"
					+ " where SDI.STOCKROOM_ID = ? and (? = 0 or NVL(P.TYPEOFMERCHANDISE, 0) <> 4) and (? < 0 or P.PRODUCTGROUP_ID = ?)"
					+ " and not exists (select 1 from STANDARDLOCATIONPERPRODUCT S, STOCKROOMLOCATION L where L.STOCKROOMLOCATION_ID = S.STOCKROOMLOCATION_ID"
					+ " and L.STOCKROOM_ID = SDI.STOCKROOM_ID and S.PRODUCT_ID = SDI.PRODUCT_ID) order by P.CODE", notAssigned, noEmblems ? 1 : 0,
					group == null ? -1 : group.value, group == null ? -1 : group.value)) {
				result.add(dto(((Number) r[0]).longValue(), (String) r[1], r[2] == null ? 0 : ((Number) r[2]).intValue(), "Y".equals(r[3]),
						r[4] == null ? 0 : ((Number) r[4]).longValue(), (String) r[5]));
			}
		}
		return result;
	}

	/** the product's column (followed by OF_LOCATION) of the standard location's product */
	private static final String PRODUCT = "(select P.";

	private static final String OF_LOCATION = " from PRODUCT P where P.PRODUCT_ID = STANDARDLOCATIONPERPRODUCT.PRODUCT_ID)";

	/** the location's column (after "select L.") of the standard location */
	private static final String LOCATION = " from STOCKROOMLOCATION L where L.STOCKROOMLOCATION_ID = STANDARDLOCATIONPERPRODUCT.STOCKROOMLOCATION_ID)";

	/** @return a row of the stock room's grid for the product, the ownership and the customer (0: none) */
	private static DTOStandardLocationPerProduct dto(long productID, String productCode, int typeOfMerchandise, boolean customerOwned, long customerID,
			String customerName) {
		DTOStandardLocationPerProduct dto = new DTOStandardLocationPerProduct();
		dto.setDtoProduct(new DTOCodeDesc(productID, productCode));
		dto.setProductTypeOfMerchandise(typeOfMerchandise);
		dto.setCustomerOwned(customerOwned);
		if (customerID > 0) {
			dto.setDtoCustomer(new Customer(customerID));
			dto.getDtoCustomer().setName(customerName);
		}
		return dto;
	}

	/** takes the option off the criteria; @return its value, or null when there is none */
	private static Object taken(SelectionCriteria sc, String option) {
		SelectionCriteria.ConditionObject co = sc.getAndRemoveCondition(option);
		return co == null ? null : co.value;
	}

	/**
	 * stockRoom: the stock room of the location; productGroup: the group of the product; customer: the customer, -1 for the
	 * general stock, which has none
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "stockRoom":
			return "(select L.STOCKROOM_ID from STOCKROOMLOCATION L where L.STOCKROOMLOCATION_ID = STANDARDLOCATIONPERPRODUCT.STOCKROOMLOCATION_ID)";
		case "productGroup":
			return PRODUCT + "PRODUCTGROUP_ID" + OF_LOCATION;
		case "customer":
			return "NVL(CUSTOMER_ID, -1)";
		default:
			return super.getDBColumnByProperty(property);
		}
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters; each with its sizes */
	private ArrayList<StandardLocationPerProduct> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<StandardLocationPerProduct> result = new ArrayList<StandardLocationPerProduct>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				StandardLocationPerProduct o = new StandardLocationPerProduct();
				readDataIntoObject(rs, o, 1);
				loadSizes(o);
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
	public ArrayList getCollection(SelectionCriteria sc, boolean onlyActive, long customerID, boolean onlyCustomerOwned) throws ServerArchipelException {
		// the standard locations of the criteria; onlyActive: the active ones, customerID: of that customer
		// (-1: any), onlyCustomerOwned: the customer owned ones
		ArrayList<StandardLocationPerProduct> result = new ArrayList<StandardLocationPerProduct>();
		for (StandardLocationPerProduct slpp : getCollection(sc)) {
			if ((!onlyActive || slpp.isActive()) && (customerID < 0 || (slpp.getCustomer() != null && slpp.getCustomer().getID() == customerID))
					&& (!onlyCustomerOwned || slpp.isCustomerOwned())) {
				result.add(slpp);
			}
		}
		return result;
	}

	@Override
	public boolean isLocationDefinedAsStandardAndActive(long toStockRoomLocationID, boolean stockCustomerRelated, long stockRelatedCustomerID, boolean stockCustomerOwned, boolean flag, UniqueItem uniqueItem, QualityGrade qualityGrade) throws ServerArchipelException {
		// the location is an active standard location of the item's product, for the stock's customer
		// (customer related) or for no customer, customer owned as the stock is, allowing the grade the
		// item gets (qualityGrade, when it is changed) or has: N new, U used, B both
		QualityGrade grade = qualityGrade != null ? qualityGrade : uniqueItem.getUniqueItemFixedInfo().getQualityGrade();
		return SqlHelper.queryLong(0, "select count(*) from STANDARDLOCATIONPERPRODUCT where STOCKROOMLOCATION_ID = ? and PRODUCT_ID = ?"
				+ " and ACTIVE = 'Y' and NVL(CUSTOMEROWNED, 'N') = ? and (" + (stockCustomerRelated && stockRelatedCustomerID > 0 ? "CUSTOMER_ID = ?"
						: "CUSTOMER_ID is null or CUSTOMER_ID = ?") + ") and ALLOWEDGRADE in ('B', ?)", toStockRoomLocationID, uniqueItem.getProduct().getID(),
				stockCustomerOwned ? "Y" : "N", stockRelatedCustomerID, grade.isNewGarment() ? "N" : "U") > 0;
	}
}
