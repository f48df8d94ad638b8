package obvatia.dal.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.ors.ExpirationCode;
import obvatia.bl.ors.ProductORPack;
import obvatia.bl.product.TreatmentType;
import obvatia.dal.product.IPDProduct;
import obvatia.bl.product.Product;
import obvatia.bl.scan.UniqueORPack;
import obvatia.bl.customer.CustomerRanking;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.ors.DTOORPackStatusControlCustomer;
import obvatia.dto.ors.DTOORPackStatusControlCustomerDetails;
import obvatia.dto.ors.DTOORPackStatusControlShowOrders;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dto.ors.DTOAssemblePacks;
import obvatia.dto.ors.DTOLabelsExecutor;
import obvatia.dto.ors.DTOORPackStatusControlLabels;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ProductORPack (PRODUCTORPACK): the OR pack data of a product, with the product's ID.
 */
@Repository
public class PDProductORPack extends PersistenceDelegate<ProductORPack> implements IPDProductORPack {

	private static final String FIELDS = "PRODUCT_ID,STERILE,ASSEMBLYLABELLAYOUT_ID,TREATMENTTYPE_ID,EXPIRATIONCODE_ID";

	/** FIELDS of PRODUCTORPACK P with the code and days of its expiration code E */
	private static final String SELECT = "select P.PRODUCT_ID, P.STERILE, P.ASSEMBLYLABELLAYOUT_ID, P.TREATMENTTYPE_ID, P.EXPIRATIONCODE_ID, E.CODE, "
			+ "E.DAYSSTERILE, E.DAYSSTOCK from PRODUCTORPACK P left join EXPIRATIONCODE E on E.EXPIRATIONCODE_ID = P.EXPIRATIONCODE_ID";

	private IPDUniqueORPack pdUniqueORPack;
	private IPDProduct pdProduct;

	public PDProductORPack() {
		CREATE = "insert into PRODUCTORPACK (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update PRODUCTORPACK set STERILE = ?, ASSEMBLYLABELLAYOUT_ID = ?, TREATMENTTYPE_ID = ?, EXPIRATIONCODE_ID = ? where PRODUCT_ID = ?";
		REMOVE = "delete from PRODUCTORPACK where PRODUCT_ID = ?";
		TABLENAME = "PRODUCTORPACK";
		TABLE_FIELDS = FIELDS;
		LOAD = SELECT + " where P.PRODUCT_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, ProductORPack o, long sysUserID) throws Exception {
		// the OR pack data of a product, with the product's ID
		long id = o.getID();
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ProductORPack o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ProductORPack o, long sysUserID) throws SQLException {
		stmt.setString(idx++, String.valueOf(o.getSterile()));
		setID(stmt, idx++, o.getAssemlyLabelLayout());
		setID(stmt, idx++, o.getTreatmentType());
		setID(stmt, idx++, o.getExpirationCode());
		return idx;
	}

	private static void setID(PreparedStatement stmt, int idx, PersistentObject o) throws SQLException {
		if (o != null && o.getID() > 0)
			stmt.setLong(idx, o.getID());
		else
			stmt.setNull(idx, Types.NUMERIC);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductORPack o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, ProductORPack o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		String sterile = rs.getString(idx++);
		o.setSterile(sterile == null ? 0 : Integer.parseInt(sterile.trim()));
		long id = rs.getLong(idx++);
		o.setAssemlyLabelLayout(rs.wasNull() ? null : new LabelLayout(id));
		id = rs.getLong(idx++);
		o.setTreatmentType(rs.wasNull() ? null : new TreatmentType(id));
		id = rs.getLong(idx++);
		ExpirationCode expirationCode = null;
		if (!rs.wasNull()) {
			expirationCode = new ExpirationCode();
			expirationCode.setID(id);
			expirationCode.setCode(rs.getString(idx));
			expirationCode.setDaysSterile(rs.getInt(idx + 1));
			expirationCode.setDaysStock(rs.getInt(idx + 2));
		}
		o.setExpirationCode(expirationCode);
		return idx + 3;
	}

	@Override
	public ArrayList<ProductORPack> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductORPack> result = new ArrayList<ProductORPack>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(SELECT + (sqlWhere != null ? " where " + sqlWhere : "") + " order by P.PRODUCT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductORPack o = new ProductORPack(0);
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
	private ArrayList<ProductORPack> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductORPack> result = new ArrayList<ProductORPack>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductORPack o = new ProductORPack(0);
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
	public boolean existsORPackForUniqueItem(long uniqueItemID) throws ServerArchipelException {
		return getProductOrPack(uniqueItemID) != null;
	}

	@Override
	public ArrayList getAllORProductsMinimalInfo() throws ServerArchipelException {
		// the products that are OR packs, by code
		ArrayList<Product> result = new ArrayList<Product>();
		for (Long productID : SqlHelper.longs("select P.PRODUCT_ID from PRODUCTORPACK P, PRODUCT PR where PR.PRODUCT_ID = P.PRODUCT_ID order by PR.CODE")) {
			Product product = new Product(productID);
			pdProduct.load(product);
			result.add(product);
		}
		return result;
	}

	@Override
	public ArrayList getAllProductsByExpirationCode(long expirationCodeID, SelectionCriteria sc) throws ServerArchipelException {
		// the OR pack products of the criteria that have the expiration code, with their product data
		ArrayList<ProductORPack> result = getCollection(sc);
		result.removeIf(p -> p.getExpirationCode() == null || p.getExpirationCode().getID() != expirationCodeID);
		for (ProductORPack p : result)
			pdProduct.loadInfo(p);
		return result;
	}

	@Override
	public long getAssemblyLabelLayoutIDFromProductORPack(long productID) throws ServerArchipelException {
		return SqlHelper.queryLong(-1, "select ASSEMBLYLABELLAYOUT_ID from PRODUCTORPACK where PRODUCT_ID = ?", productID);
	}

	@Override
	public double getAvailableLabelsForProductID(long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// the packs of the product size and finishing method whose label is printed (status OR 10) and that are not assembled yet
		return SqlHelper.queryLong(0, "select count(*) from UNIQUEORPACK UP, UNIQUEITEM UI, STATUS S where UI.UNIQUEITEM_ID = UP.UNIQUEITEM_ID "
				+ "and S.STATUS_ID = UI.STATUS_ID and S.STATUSTYPE = 'OR' and S.CODE = '10' and UI.PRODUCT_ID = ? and UI.SIZEDEFINITION_ID = ? "
				+ "and nvl(UI.FINISHINGMETHOD_ID, -1) = ?", productID, sizeDefinitionID, finishingMethodID > 0 ? finishingMethodID : -1);
	}

	@Override
	public List<DTOLabelsExecutor> getDTOLabelsExecutorsForPrintLabels(long workstation) throws ServerArchipelException {
		// the labels queued for the workstation, with the descriptions in the session's language
		long languageID = getSession().getCurrentLanguage().getID();
		List<DTOLabelsExecutor> result = new ArrayList<DTOLabelsExecutor>();
		for (Object[] row : SqlHelper.rows("select L.DELIVERYPOINT_ID, L.PRODUCT_ID, (select DESCRIPTION from PRODUCT_DESC where PRODUCT_ID = L.PRODUCT_ID "
				+ "and LANGUAGE_ID = ?), L.SIZEDEFINITION_ID, SD.CODE, (select DESCRIPTION from SIZEDEFINITION_DESC where SIZEDEFINITION_ID = L.SIZEDEFINITION_ID "
				+ "and LANGUAGE_ID = ?), L.QUANTITY, L.FINISHINGMETHOD_ID, FM.CODE, (select DESCRIPTION from FINISHINGMETHOD_DESC where "
				+ "FINISHINGMETHOD_ID = L.FINISHINGMETHOD_ID and LANGUAGE_ID = ?) from ORLABELSPERWORKSTATION L left join SIZEDEFINITION SD on "
				+ "SD.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID left join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = L.FINISHINGMETHOD_ID "
				+ "where L.WORKSTATION_ID = ? and L.QUANTITY > 0 order by L.PRODUCT_ID, L.SIZEDEFINITION_ID, L.FINISHINGMETHOD_ID",
				languageID, languageID, languageID, workstation)) {
			DTOLabelsExecutor dto = new DTOLabelsExecutor();
			dto.setDeliveryPointID(toLong(row[0]));
			dto.setProductID(toLong(row[1]));
			dto.setProductDescription((String) row[2]);
			dto.setSizeDefinition(toLong(row[3]));
			dto.setSizeCode((String) row[4]);
			dto.setSizeDesc((String) row[5]);
			dto.setQuantity((int) toLong(row[6]));
			dto.setFmID(toLong(row[7]));
			dto.setFmCode((String) row[8]);
			dto.setFmDesc((String) row[9]);
			result.add(dto);
		}
		return result;
	}

	/** the OR pack lines PNL of the packing notes PN, with their distribution point DP, department D, customer C and chain CH */
	private static final String ORDERS = "from PACKINGNOTELINE PNL join PACKINGNOTE PN on PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID join PRODUCTORPACK POP on "
			+ "POP.PRODUCT_ID = PNL.PRODUCT_ID left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID left join DEPARTMENT D "
			+ "on D.DEPARTMENT_ID = DP.DEPARTMENT_ID left join CUSTOMER C on C.CUSTOMER_ID = D.CUSTOMER_ID left join CHAIN CH on CH.CHAIN_ID = C.CHAIN_ID";

	/**
	 * The where of ORDERS: the conditions of sc (see getDBColumnByProperty), sterile (2) or non-sterile (3) products, a pack of the
	 * line's product in the status showLabels, the customer, the delivery point, the processing and the internal business unit, and
	 * the packing note's production (date type 1) or delivery date (2) in the days from to; adds its values to values.
	 */
	private String orders(ArrayList<Object> values, SelectionCriteria sc, int sterile, int showLabels, long customerID, long deliveryPointID,
			long procBusinessUnitID, long intBusinessUnitID, int dateType, Date from, Date to) {
		StringBuilder where = new StringBuilder(" where 1 = 1");
		if (sterile == 2 || sterile == 3)
			where.append(sterile == 2 ? " and POP.STERILE = 'Y'" : " and nvl(POP.STERILE, 'N') <> 'Y'");
		if (showLabels > 0) {
			where.append(" and exists (select 1 from UNIQUEORPACK UP join UNIQUEITEM UI on UI.UNIQUEITEM_ID = UP.UNIQUEITEM_ID where UI.PRODUCT_ID = "
					+ "PNL.PRODUCT_ID and UI.STATUS_ID = ?)");
			values.add(showLabels);
		}
		if (customerID > 0) {
			where.append(" and C.CUSTOMER_ID = ?");
			values.add(customerID);
		}
		if (deliveryPointID > 0) {
			where.append(" and PN.DELIVERYPOINT_ID = ?");
			values.add(deliveryPointID);
		}
		if (procBusinessUnitID > 0) {
			where.append(" and PN.PROCESSBUSINESSUNIT_ID = ?");
			values.add(procBusinessUnitID);
		}
		if (intBusinessUnitID > 0) {
			// a note without an internal processing business unit is processed internally by its processing business unit
			where.append(" and nvl(PN.INTERNALPROCESSINGBU_ID, PN.PROCESSBUSINESSUNIT_ID) = ?");
			values.add(intBusinessUnitID);
		}
		if (dateType == 1 || dateType == 2) {
			String column = dateType == 1 ? "PN.PRODUCTIONDATE" : "PN.DELIVERYDATE";
			if (from != null) {
				where.append(" and ").append(column).append(" >= trunc(cast(? as date))");
				values.add(from);
			}
			if (to != null) {
				where.append(" and ").append(column).append(" < trunc(cast(? as date)) + 1");
				values.add(to);
			}
		}
		String sqlWhere = getSQLWhere(sc);
		if (sqlWhere != null) {
			where.append(" and ").append(sqlWhere);
			values.addAll(conditionValues(sc));
		}
		return where.toString();
	}

	/** the packing note lines of OR packs that are not fully assembled, at the session's business unit */
	private static final String ASSEMBLE_LINES = "select PNL.PACKINGNOTELINE_ID, PN.DELIVERYDATE, PN.DELIVERYPOINT_ID, PN.DISTRIBUTIONPOINT_ID, "
			+ "PN.PROCESSBUSINESSUNIT_ID, PN.PACKINGNOTE_ID, PNL.PRODUCT_ID, PNL.SIZEDEFINITION_ID, PNL.FINISHINGMETHOD_ID, PNL.TOBEDELIVEREDAMOUNT, "
			+ "nvl(PNL.ASSEMBLEDQUANTITY, 0) ASSEMBLEDQUANTITY from PACKINGNOTELINE PNL join PACKINGNOTE PN on PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID "
			+ "join PRODUCTORPACK POP on POP.PRODUCT_ID = PNL.PRODUCT_ID where PNL.TOBEDELIVEREDAMOUNT > nvl(PNL.ASSEMBLEDQUANTITY, 0)";

	/** the conditions of sc but GROUP_TYPE */
	private static SelectionCriteria assemblePacksConditions(SelectionCriteria sc) {
		SelectionCriteria conditions = new SelectionCriteria();
		for (int i = 0; sc != null && i < sc.getNoConditions(); i++) {
			if (!"GROUP_TYPE".equals(sc.getField(i)))
				conditions.addCondition(sc.getField(i), sc.getRelOperator(i), sc.getValue(i), sc.getBoolOperator(i));
		}
		return conditions;
	}

	/** the values of the conditions of sc, in their order, as getSQLWhere binds them */
	private ArrayList<Object> conditionValues(SelectionCriteria sc) {
		ArrayList<Object> values = new ArrayList<Object>();
		for (int i = 0; sc != null && i < sc.getNoConditions(); i++) {
			if (sc.getRelOperator(i) != 13 && sc.getRelOperator(i) != 14)
				values.add(getBinding(i, sc));
		}
		return values;
	}

	/** the customer selections of the status control on the aliases of ORDERS */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "CustomerNumberSelection": return "C.CUSTOMERNUMBER";
		case "MaccNumberSelection": return "(select M.CUSTOMERNUMBER from CUSTOMER M where M.CUSTOMER_ID = C.MASTERACCOUNT_ID)";
		case "ClusterCodeSelection": return "(select max(CC.CODE) from CUSTOMERSPERCLUSTER CPC join CUSTOMERCLUSTER CC on CC.CLUSTER_ID = CPC.CLUSTER_ID "
				+ "where CPC.CUSTOMER_ID = C.CUSTOMER_ID)";
		case "ChainSelection": return "CH.CODE";
		default:
			String column = super.getDBColumnByProperty(property);
			return column != null ? column : property.toUpperCase();
		}
	}

	/** the description of the row of TABLE_DESC with the key of alias.KEY in the session's language (bound first) */
	private static String desc(String table, String alias, String key) {
		return "(select DESCRIPTION from " + table + "_DESC where " + key + " = " + alias + "." + key + " and LANGUAGE_ID = ?)";
	}

	private static Date toDate(Object value) {
		return value == null ? null : new Date(((java.util.Date) value).getTime());
	}

	/** the number, -1 for null */
	private static long toLong(Object value) {
		return value == null ? -1 : ((Number) value).longValue();
	}

	@Override
	public ArrayList<DTOAssemblePacks> getDataForAssemblePacks(SelectionCriteria sc) throws ServerArchipelException {
		// the OR pack lines of the packing notes that are not fully assembled yet, one row per packing note line (GROUP_TYPE 3) or per
		// delivery date, distribution point and product, size and finishing method (the default, 1, with the first line's ID); the
		// other conditions are on the columns of the rows (DELIVERYDATE, PROCESSBUSINESSUNIT_ID, PRODUCT_ID, ...)
		SelectionCriteria conditions = assemblePacksConditions(sc);
		boolean perLine = sc != null && sc.getConditionForField("GROUP_TYPE") != null
				&& ((Number) sc.getConditionForField("GROUP_TYPE").value).intValue() == 3;
		String sqlWhere = getSQLWhere(conditions);
		ArrayList<DTOAssemblePacks> result = new ArrayList<DTOAssemblePacks>();
		for (Object[] row : SqlHelper.rows("select " + (perLine ? "PACKINGNOTELINE_ID" : "min(PACKINGNOTELINE_ID)") + ", DELIVERYDATE, "
				+ "DELIVERYPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, " + (perLine ? "TOBEDELIVEREDAMOUNT, "
				+ "ASSEMBLEDQUANTITY" : "sum(TOBEDELIVEREDAMOUNT), sum(ASSEMBLEDQUANTITY)") + " from (" + ASSEMBLE_LINES + ")"
				+ (sqlWhere != null ? " where " + sqlWhere : "") + (perLine ? "" : " group by DELIVERYDATE, DELIVERYPOINT_ID, DISTRIBUTIONPOINT_ID, "
				+ "PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID") + " order by 2, 3, 4, 5", conditionValues(conditions).toArray())) {
			DTOAssemblePacks dto = new DTOAssemblePacks(((Number) row[0]).longValue());
			dto.setDeliveryDate(toDate(row[1]));
			dto.setDeliveryPoint(row[2] == null ? null : new DeliveryPoint(((Number) row[2]).longValue()));
			dto.setDistributionPoint(row[3] == null ? null : new DistributionPoint(((Number) row[3]).longValue()));
			dto.setProduct(row[4] == null ? null : new Product(((Number) row[4]).longValue()));
			dto.setSizeDefinition(row[5] == null ? null : new SizeDefinition(((Number) row[5]).longValue()));
			dto.setFinishingMethod(row[6] == null ? null : new FinishingMethod(((Number) row[6]).longValue()));
			int toBeDelivered = (int) toLong(row[7]), assembled = (int) Math.max(0, toLong(row[8]));
			dto.setToBeDeliveredQuantity(toBeDelivered);
			dto.setAssembledQuantity(assembled);
			dto.setToDoQuantity(toBeDelivered - assembled);
			result.add(dto);
		}
		return result;
	}

	@Override
	public Date getFirstDateWithAssemblePacksData(SelectionCriteria sc) throws ServerArchipelException {
		// the first delivery date of the lines that getDataForAssemblePacks shows
		SelectionCriteria conditions = assemblePacksConditions(sc);
		String sqlWhere = getSQLWhere(conditions);
		return toDate(SqlHelper.value("select min(DELIVERYDATE) from (" + ASSEMBLE_LINES + ")" + (sqlWhere != null ? " where " + sqlWhere : ""),
				conditionValues(conditions).toArray()));
	}

	@Override
	public int getLabelsPerORPack(long productID) throws ServerArchipelException {
		// the labels printed for one pack of the product, one unless the product says otherwise
		return (int) SqlHelper.queryLong(1, "select LABELSPERPACK from PRODUCTORPACK where PRODUCT_ID = ?", productID);
	}

	@Override
	public ArrayList getORCustomerDetailsInfo(long packingNoteID) throws ServerArchipelException {
		// the OR pack lines of the packing note
		long languageID = getSession().getCurrentLanguage().getID();
		ArrayList<DTOORPackStatusControlCustomerDetails> result = new ArrayList<DTOORPackStatusControlCustomerDetails>();
		for (Object[] row : SqlHelper.rows("select PNL.PACKINGNOTELINE_ID, PNL.ORIGIN, P.CODE, " + desc("PRODUCT", "PNL", "PRODUCT_ID") + ", SD.CODE, "
				+ desc("SIZEDEFINITION", "PNL", "SIZEDEFINITION_ID") + ", FM.CODE, FM.COLOR, " + desc("FINISHINGMETHOD", "PNL", "FINISHINGMETHOD_ID")
				+ ", PNL.TOBEDELIVEREDAMOUNT, PNL.ASSEMBLEDQUANTITY, PNL.DELIVEREDAMOUNT, PNL.REMARKFORPACKINGINSTRUCTIONS, P.ACTIVE from "
				+ "PACKINGNOTELINE PNL join PRODUCTORPACK POP on POP.PRODUCT_ID = PNL.PRODUCT_ID left join PRODUCT P on P.PRODUCT_ID = PNL.PRODUCT_ID "
				+ "left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID left join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = "
				+ "PNL.FINISHINGMETHOD_ID where PNL.PACKINGNOTE_ID = ? order by PNL.PACKINGSEQUENCE, P.CODE", languageID, languageID, languageID,
				packingNoteID)) {
			DTOORPackStatusControlCustomerDetails dto = new DTOORPackStatusControlCustomerDetails();
			dto.setPackingNoteLineID(((Number) row[0]).longValue());
			dto.setOrigin(toLong(row[1]));
			dto.setProductCode((String) row[2]);
			dto.setProductDescription((String) row[3]);
			dto.setSizeCode((String) row[4]);
			dto.setSizeDescription((String) row[5]);
			dto.setFinishingMethodCode((String) row[6]);
			dto.setFinishingMethodColor(row[7] == null ? null : row[7].toString());
			dto.setFinishingMethodDesc((String) row[8]);
			dto.setToBeDelivered(Math.max(0, toLong(row[9])));
			dto.setAssambledAmount(Math.max(0, toLong(row[10])));
			dto.setDeliveredAmount(Math.max(0, toLong(row[11])));
			dto.setRemarkForPackingInstructions((String) row[12]);
			// a product that is no longer active is phased out
			dto.setIsPhaseOut("N".equals(row[13]));
			result.add(dto);
		}
		return result;
	}

	@Override
	public ArrayList getORCustomerInfo(SelectionCriteria sc, int sterile, int showLabels, long customerID, long deliveryPointID, long procBusinessUnitID, long intBusinessUnitID, int dateType, Date from, Date to) throws ServerArchipelException {
		// the packing notes with OR pack lines of the conditions (see orders), with their ordered, assembled and delivered quantities
		ArrayList<Object> values = new ArrayList<Object>();
		String where = orders(values, sc, sterile, showLabels, customerID, deliveryPointID, procBusinessUnitID, intBusinessUnitID, dateType, from, to);
		ArrayList<DTOORPackStatusControlCustomer> result = new ArrayList<DTOORPackStatusControlCustomer>();
		for (Object[] row : SqlHelper.rows("select PN.PACKINGNOTE_ID, max(PN.NOTENUMBER), max(PN.DELIVERYDATE), max(PN.PRODUCTIONDATE), max(PN.REMARK), "
				+ "max(C.CUSTOMER_ID), max(C.NAME), max(C.CUSTOMERNUMBER), max(C.CUSTOMERRANKING_ID), max(D.DEPARTMENT_ID), max(D.DESCRIPTION), "
				+ "max(D.DEPARTMENTNUMBER), max(DP.DISTRIBUTIONPOINT_ID), max(DP.DESCRIPTION), max(DP.DISTRIBUTIONPOINTNUMBER), max(CH.CODE), "
				+ "max(CH.NAME), max(BU.CODE), max(BU.DESCRIPTION), sum(PNL.TOBEDELIVEREDAMOUNT), sum(nvl(PNL.ASSEMBLEDQUANTITY, 0)), "
				+ "sum(nvl(PNL.DELIVEREDAMOUNT, 0)) " + ORDERS + " left join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = PN.PROCESSBUSINESSUNIT_ID" + where
				+ " group by PN.PACKINGNOTE_ID order by 3, 2", values.toArray())) {
			DTOORPackStatusControlCustomer dto = new DTOORPackStatusControlCustomer();
			dto.setPackingNoteID(((Number) row[0]).longValue());
			dto.setNoteNumber(row[1]);
			dto.setDeliveryDate(toDate(row[2]));
			dto.setProductionDate(toDate(row[3]));
			dto.setRemark((String) row[4]);
			dto.setCustomerID(toLong(row[5]));
			dto.setCustomerName((String) row[6]);
			dto.setCustomerNumber(row[7]);
			dto.setCustomerRanking(row[8] == null ? null : new CustomerRanking(((Number) row[8]).longValue()));
			dto.setDepartmentID(toLong(row[9]));
			dto.setDepartmentDescription((String) row[10]);
			dto.setDepartmentNumber(row[11]);
			dto.setDistributionPointID(toLong(row[12]));
			dto.setConsumptionPointDescription((String) row[13]);
			dto.setDistributionPointNumber(row[14]);
			dto.setChainCode((String) row[15]);
			dto.setChainDescription((String) row[16]);
			dto.setProcessingBusinessUnitCode((String) row[17]);
			dto.setProcessingBusinessUnitDesc((String) row[18]);
			dto.setQtyOrdered(Math.max(0, toLong(row[19])));
			dto.setAssembledQty(Math.max(0, toLong(row[20])));
			dto.setDeliveredAmount(Math.max(0, toLong(row[21])));
			result.add(dto);
		}
		return result;
	}

	@Override
	public ArrayList getORHistory(SelectionCriteria sc, long uniqueItemID, boolean isRagged) throws ServerArchipelException {
		// the packs that the item (a ragged item: whose contents it filled) was put in, the latest first
		ArrayList<UniqueORPack> result = new ArrayList<UniqueORPack>();
		for (Long packID : SqlHelper.longs(isRagged
				? "select UOC.UNIQUEITEM_ID from UNIQUEORPACKRAGCONTENTS L, UNIQUEORPACKCONTENTS UOC where L.UNIQUEORPACKCONTENTS_ID = "
						+ "UOC.UNIQUEORPACKCONTENTS_ID and L.RAGGEDITEM_ID = ? order by L.TIMESTAMP desc, UOC.UNIQUEITEM_ID desc"
				: "select UOC.UNIQUEITEM_ID from UNIQUEORPACKUNIQUECONTENTS L, UNIQUEORPACKCONTENTS UOC where L.UNIQUEORPACKCONTENTS_ID = "
						+ "UOC.UNIQUEORPACKCONTENTS_ID and L.UNIQUEITEM_ID = ? order by L.TIMESTAMP desc, UOC.UNIQUEITEM_ID desc", uniqueItemID)) {
			UniqueORPack pack = pdUniqueORPack.getUniqueORPack(packID.longValue());
			if (pack != null)
				result.add(pack);
		}
		return result;
	}

	@Override
	public ArrayList getORLabelsInfo(SelectionCriteria sc, int sterile, int showLabels, long customerID, long deliveryPointID, long procBusinessUnitID, long intBusinessUnitID, int dateType, Date from, Date to) throws ServerArchipelException {
		// per OR product, size and finishing method ordered on the packing notes of the conditions (see orders): the quantity
		// ordered and assembled, and of the producing business unit's packs not cancelled nor delivered: those with only a label
		// (status OR 10), the sterilized ones and those on a deposit location
		ArrayList<Object> values = new ArrayList<Object>();
		long languageID = getSession().getCurrentLanguage().getID();
		for (int i = 0; i < 3; i++)
			values.add(languageID);
		for (int i = 0; i < 6; i++)
			values.add(procBusinessUnitID);
		String where = orders(values, sc, sterile, showLabels, customerID, deliveryPointID, procBusinessUnitID, intBusinessUnitID, dateType, from, to);
		String packs = "select count(*) from UNIQUEORPACK UP join UNIQUEITEM UI on UI.UNIQUEITEM_ID = UP.UNIQUEITEM_ID where UI.PRODUCT_ID = "
				+ "X.PRODUCT_ID and nvl(UI.SIZEDEFINITION_ID, -1) = nvl(X.SIZEDEFINITION_ID, -1) and nvl(UI.FINISHINGMETHOD_ID, -1) = "
				+ "nvl(X.FINISHINGMETHOD_ID, -1) and UP.CANCELTIMESTAMP is null and (? <= 0 or UP.PRODUCEDBYBU_ID = ?) and not exists (select 1 from "
				+ "DELIVERYSCAN DS where DS.UNIQUEITEM_LINK_ID = UP.UNIQUEITEM_ID)";
		ArrayList<DTOORPackStatusControlLabels> result = new ArrayList<DTOORPackStatusControlLabels>();
		for (Object[] row : SqlHelper.rows("select X.PRODUCT_ID, X.SIZEDEFINITION_ID, X.FINISHINGMETHOD_ID, P.CODE, " + desc("PRODUCT", "X", "PRODUCT_ID")
				+ ", SD.CODE, " + desc("SIZEDEFINITION", "X", "SIZEDEFINITION_ID") + ", FM.CODE, " + desc("FINISHINGMETHOD", "X", "FINISHINGMETHOD_ID")
				+ ", X.ORDERED, X.ASSEMBLED, (" + packs + " and exists (select 1 from UNIQUEITEM L, STATUS S where L.UNIQUEITEM_ID = UP.UNIQUEITEM_ID and "
				+ "S.STATUS_ID = L.STATUS_ID and S.STATUSTYPE = 'OR' and S.CODE = '10')), (" + packs
				+ " and exists (select 1 from UNIQUEORPACKSTERILE UPS where UPS.UNIQUEITEM_ID = UP.UNIQUEITEM_ID)), (" + packs + " and UP.DEPOSITSTOCKLOCATION is not null) from (select PNL.PRODUCT_ID, "
				+ "PNL.SIZEDEFINITION_ID, PNL.FINISHINGMETHOD_ID, sum(PNL.TOBEDELIVEREDAMOUNT) ORDERED, sum(nvl(PNL.ASSEMBLEDQUANTITY, 0)) ASSEMBLED "
				+ ORDERS + where + " group by PNL.PRODUCT_ID, PNL.SIZEDEFINITION_ID, PNL.FINISHINGMETHOD_ID) X left join PRODUCT P on P.PRODUCT_ID = "
				+ "X.PRODUCT_ID left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = X.SIZEDEFINITION_ID left join FINISHINGMETHOD FM on "
				+ "FM.FINISHINGMETHOD_ID = X.FINISHINGMETHOD_ID order by P.CODE, SD.CODE, FM.CODE", values.toArray())) {
			DTOORPackStatusControlLabels dto = new DTOORPackStatusControlLabels();
			dto.setProductID(((Number) row[0]).longValue());
			dto.setProductSizeID(toLong(row[1]));
			dto.setProductFinishingMethodID(toLong(row[2]));
			dto.setProductCode((String) row[3]);
			dto.setProductDescription((String) row[4]);
			dto.setProductSizeCode((String) row[5]);
			dto.setProductSizeDescription((String) row[6]);
			dto.setProductFinishingMethodCode((String) row[7]);
			dto.setProductFinishingMethodDescription((String) row[8]);
			dto.setOrdered((int) Math.max(0, toLong(row[9])));
			dto.setAssembled((int) Math.max(0, toLong(row[10])));
			dto.setLabels((int) toLong(row[11]));
			dto.setSterilized((int) toLong(row[12]));
			dto.setProducedOrOnDeposit((int) toLong(row[13]));
			result.add(dto);
		}
		return result;
	}

	@Override
	public ArrayList getOROrders(long productID, long sizeDefinitionID, long finishingMethodID, long procBUID, long intBUID, SelectionCriteria sc) throws ServerArchipelException {
		// the packing note lines of the product, size and finishing method at the business units that are not fully assembled yet
		ArrayList<Object> values = new ArrayList<Object>();
		String where = orders(values, sc, 1, 0, 0, 0, procBUID, intBUID, 0, null, null) + " and PNL.PRODUCT_ID = ? and nvl(PNL.SIZEDEFINITION_ID, -1) = ? "
				+ "and nvl(PNL.FINISHINGMETHOD_ID, -1) = ? and PNL.TOBEDELIVEREDAMOUNT > nvl(PNL.ASSEMBLEDQUANTITY, 0)";
		values.add(productID);
		values.add(sizeDefinitionID > 0 ? sizeDefinitionID : -1);
		values.add(finishingMethodID > 0 ? finishingMethodID : -1);
		return showOrders(where, values, "PN.DELIVERYDATE, PN.NOTENUMBER");
	}

	/** the orders of the OR pack lines of ORDERS with the where (its values in values) in the order: what is left to assemble of each */
	private ArrayList<DTOORPackStatusControlShowOrders> showOrders(String where, ArrayList<Object> values, String order) throws ServerArchipelException {
		ArrayList<DTOORPackStatusControlShowOrders> result = new ArrayList<DTOORPackStatusControlShowOrders>();
		for (Object[] row : SqlHelper.rows("select C.CUSTOMERNUMBER, C.NAME, DLP.CODE, PN.NOTENUMBER, PN.DELIVERYDATE, PNL.TOBEDELIVEREDAMOUNT - "
				+ "nvl(PNL.ASSEMBLEDQUANTITY, 0) " + ORDERS + " left join DELIVERYPOINT DLP on DLP.DELIVERYPOINT_ID = PN.DELIVERYPOINT_ID" + where
				+ " order by " + order, values.toArray())) {
			DTOORPackStatusControlShowOrders dto = new DTOORPackStatusControlShowOrders();
			dto.setCustomerNumber(toLong(row[0]));
			dto.setCustomerName((String) row[1]);
			dto.setDeliveryPoint((String) row[2]);
			dto.setPackingNoteNumber(toLong(row[3]));
			dto.setDeliveryDate(toDate(row[4]));
			dto.setQuantity((int) toLong(row[5]));
			result.add(dto);
		}
		return result;
	}

	@Override
	public ArrayList getORProcessOrders(long procBusinessUnitID, long productID, int sterile, Long packingDate) throws ServerArchipelException {
		// the OR pack lines that the processing business unit still has to assemble: of the product (above 0), sterile (2) or not (3),
		// of notes produced on the packing date (when given)
		ArrayList<Object> values = new ArrayList<Object>();
		Date day = packingDate == null ? null : new Date(packingDate.longValue());
		String where = orders(values, new SelectionCriteria(), sterile, 0, 0, 0, procBusinessUnitID, 0, day == null ? 0 : 1, day, day)
				+ " and PNL.TOBEDELIVEREDAMOUNT > nvl(PNL.ASSEMBLEDQUANTITY, 0)" + (productID > 0 ? " and PNL.PRODUCT_ID = " + productID : "");
		return showOrders(where, values, "PN.PRODUCTIONDATE, PN.DELIVERYDATE, PN.NOTENUMBER");
	}

	@Override
	public ProductORPack getProductOrPack(long uniqueItemID) throws ServerArchipelException {
		// the OR pack data of the unique item's product, null when the product is no OR pack
		ArrayList<ProductORPack> packs = select(SELECT + ", UNIQUEITEM UI where P.PRODUCT_ID = UI.PRODUCT_ID and UI.UNIQUEITEM_ID = ?", uniqueItemID);
		return packs.isEmpty() ? null : packs.get(0);
	}

	@Override
	public int getSterile(long productID) throws ServerArchipelException {
		// the STERILE column of the product's OR pack data, 0 without it
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select STERILE from PRODUCTORPACK where PRODUCT_ID = ?");
			stmt.setLong(1, productID);
			rs = stmt.executeQuery();
			if (!rs.next() || rs.getString(1) == null)
				return 0;
			return Integer.parseInt(rs.getString(1).trim());
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public UniqueORPack getUniqueORPack(long uniqueItemID) throws ServerArchipelException {
		return pdUniqueORPack.getUniqueORPack(uniqueItemID);
	}

	@Override
	public UniqueORPack getUniqueORPackWithContents(long uniqueItemID, boolean isRaggedItem) throws ServerArchipelException {
		// the pack whose contents hold the item, or for a ragged item the pack whose contents it fills
		long packID = isRaggedItem
				? SqlHelper.queryLong(-1, "select UOC.UNIQUEITEM_ID from UNIQUEORPACKRAGCONTENTS R, UNIQUEORPACKCONTENTS UOC where "
						+ "R.UNIQUEORPACKCONTENTS_ID = UOC.UNIQUEORPACKCONTENTS_ID and R.RAGGEDITEM_ID = ?", uniqueItemID)
				: SqlHelper.queryLong(-1, "select UOC.UNIQUEITEM_ID from UNIQUEORPACKUNIQUECONTENTS UOUC, UNIQUEORPACKCONTENTS UOC where "
						+ "UOUC.UNIQUEORPACKCONTENTS_ID = UOC.UNIQUEORPACKCONTENTS_ID and UOUC.UNIQUEITEM_ID = ?", uniqueItemID);
		return packID < 0 ? null : pdUniqueORPack.getUniqueORPack(packID);
	}

	@Override
	public UniqueORPack isORPackContents(long id) throws ServerArchipelException {
		// the OR pack whose contents hold the unique item, null when none does
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select UOC.UNIQUEITEM_ID from UNIQUEORPACKUNIQUECONTENTS UOUC, UNIQUEORPACKCONTENTS UOC "
					+ "where UOUC.UNIQUEORPACKCONTENTS_ID = UOC.UNIQUEORPACKCONTENTS_ID and UOUC.UNIQUEITEM_ID = ?");
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			return rs.next() ? new UniqueORPack(rs.getLong(1)) : null;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public UniqueORPack isORPackContents(long uniqueItemID, boolean checkDelivered) throws ServerArchipelException {
		// the pack that holds the item; with checkDelivered only a pack that was delivered (has a delivery scan)
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select UOC.UNIQUEITEM_ID from UNIQUEORPACKUNIQUECONTENTS UOUC, UNIQUEORPACKCONTENTS UOC "
					+ "where UOUC.UNIQUEORPACKCONTENTS_ID = UOC.UNIQUEORPACKCONTENTS_ID and UOUC.UNIQUEITEM_ID = ?"
					+ (checkDelivered ? " and exists (select 1 from DELIVERYSCAN D where D.UNIQUEITEM_LINK_ID = UOC.UNIQUEITEM_ID)" : ""));
			stmt.setLong(1, uniqueItemID);
			rs = stmt.executeQuery();
			return rs.next() ? new UniqueORPack(rs.getLong(1)) : null;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public UniqueORPack isORPackContents(long uniqueItemID, boolean arg1, boolean arg2) throws ServerArchipelException {
		return isORPackContents(uniqueItemID, arg1, arg2, false, false);
	}

	@Override
	public UniqueORPack isORPackContents(long uniqueItemID, boolean checkDelivered, boolean checkInscan, boolean checkCancelled, boolean checkRecalled) throws ServerArchipelException {
		// the pack that holds the item; each check keeps to packs that were delivered (have a delivery scan), that were
		// scanned in after that, that are not cancelled, or whose sterilization run is not recalled
		long packID = SqlHelper.queryLong(-1, "select UOC.UNIQUEITEM_ID from UNIQUEORPACKUNIQUECONTENTS UOUC, UNIQUEORPACKCONTENTS UOC, UNIQUEITEM UI, "
				+ "UNIQUEORPACK UP where UOUC.UNIQUEORPACKCONTENTS_ID = UOC.UNIQUEORPACKCONTENTS_ID and UI.UNIQUEITEM_ID = UOC.UNIQUEITEM_ID "
				+ "and UP.UNIQUEITEM_ID = UOC.UNIQUEITEM_ID and UOUC.UNIQUEITEM_ID = ?"
				+ (checkDelivered || checkInscan ? " and exists (select 1 from DELIVERYSCAN D where D.UNIQUEITEM_LINK_ID = UOC.UNIQUEITEM_ID)" : "")
				+ (checkInscan ? " and UI.LASTINSCANDATE > nvl(UI.LASTOUTSCANDATE, UI.LASTINSCANDATE - 1)" : "")
				+ (checkCancelled ? " and UP.CANCELTIMESTAMP is null" : "")
				+ (checkRecalled ? " and not exists (select 1 from UNIQUEORPACKSTERILE UPS, STERILIZATIONRUN SR where UPS.UNIQUEITEM_ID = "
						+ "UOC.UNIQUEITEM_ID and SR.STERILIZATIONRUN_ID = UPS.STERILIZATIONRUN_ID and SR.RECALLTIMESTAMP is not null)" : ""),
				uniqueItemID);
		return packID < 0 ? null : new UniqueORPack(packID);
	}

	@Override
	public boolean isORPackCooledDown(long uniqueItemID) throws ServerArchipelException {
		// a pack has cooled down when no sterilization run of it has a cool-down that ends after now
		return SqlHelper.row("select 1 from UNIQUEORPACKSTERILE UPS, STERILIZATIONRUN SR where SR.STERILIZATIONRUN_ID = UPS.STERILIZATIONRUN_ID "
				+ "and UPS.UNIQUEITEM_ID = ? and SR.COOLDOWNENDTIME > ?", uniqueItemID, new Timestamp(System.currentTimeMillis())) == null;
	}

	@Override
	public void loadProductAndProductORPackForPrintLabels(long productID, Product p, ProductORPack porp) throws ServerArchipelException {
		p.setID(productID);
		pdProduct.load(p);
		porp.setID(productID);
		load(porp);
	}

	@Override
	public void saveOrUpdateORLabelsPerWorkstation(DTOORPackStatusControlLabels dto, boolean deleteAll) throws ServerArchipelException {
		// the labels of the product size and finishing method queued for the session's workstation, which may drop its others first
		long workstationID = getSession().getWorkstation().getID();
		if (deleteAll)
			SqlHelper.execute("delete from ORLABELSPERWORKSTATION where WORKSTATION_ID = ?", workstationID);
		long fmID = dto.getProductFinishingMethodID() > 0 ? dto.getProductFinishingMethodID() : -1;
		SqlHelper.execute("delete from ORLABELSPERWORKSTATION where WORKSTATION_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? "
				+ "and nvl(FINISHINGMETHOD_ID, -1) = ?", workstationID, dto.getProductID(), dto.getProductSizeID(), fmID);
		if (dto.getLabels() > 0)
			SqlHelper.execute("insert into ORLABELSPERWORKSTATION (WORKSTATION_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QUANTITY, "
					+ "SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?)", workstationID, dto.getProductID(), dto.getProductSizeID(),
					fmID > 0 ? fmID : null, dto.getLabels(), getSysUserID(), new Timestamp(System.currentTimeMillis()));
	}
}
