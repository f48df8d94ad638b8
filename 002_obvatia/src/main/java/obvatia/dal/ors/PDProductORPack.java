package obvatia.dal.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.ors.ExpirationCode;
import obvatia.bl.ors.ProductORPack;
import obvatia.bl.product.TreatmentType;
import obvatia.dal.product.IPDProduct;
import obvatia.bl.product.Product;
import obvatia.bl.scan.UniqueORPack;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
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

	/** the number, -1 for null */
	private static long toLong(Object value) {
		return value == null ? -1 : ((Number) value).longValue();
	}

	@Override
	public ArrayList<DTOAssemblePacks> getDataForAssemblePacks(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public Date getFirstDateWithAssemblePacksData(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public int getLabelsPerORPack(long productID) throws ServerArchipelException {
		// the labels printed for one pack of the product, one unless the product says otherwise
		return (int) SqlHelper.queryLong(1, "select LABELSPERPACK from PRODUCTORPACK where PRODUCT_ID = ?", productID);
	}

	@Override
	public ArrayList getORCustomerDetailsInfo(long packingNoteID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getORCustomerInfo(SelectionCriteria sc, int sterile, int showLabels, long customerID, long deliveryPointID, long procBusinessUnitID, long intBusinessUnitID, int dateType, Date arg8, Date arg9) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getORHistory(SelectionCriteria sc, long arg1, boolean isRagged) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getORLabelsInfo(SelectionCriteria sc, int sterile, int showLabels, long customerID, long deliveryPointID, long procBusinessUnitID, long intBusinessUnitID, int dateType, Date arg8, Date arg9) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getOROrders(long productID, long sizeDefinitionID, long finishingMethodID, long procBUID, long intBUID, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getORProcessOrders(long arg0, long productID, int sterile, Long packingDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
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
