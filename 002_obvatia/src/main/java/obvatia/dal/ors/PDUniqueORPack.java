package obvatia.dal.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueORPack;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.ors.DTODepositORPackContents;
import obvatia.dto.ors.DTODepositORPacks;
import obvatia.dto.ors.DTOORPackStatusControlPacks;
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
 * Delegate of UniqueORPack (UNIQUEORPACK): the OR pack row of a unique item, with the item's ID.
 */
@Repository
public class PDUniqueORPack extends PersistenceDelegate<UniqueORPack> implements IPDUniqueORPack {

	private static final String FIELDS = "UNIQUEITEM_ID,TREATMENTTYPE_ID";

	/** the columns that readDataIntoObject reads */
	private static final String READ_FIELDS = FIELDS + ",PRODUCEDBYBU_ID,DEPOSITSTOCKLOCATION,ASSEMBLYPACKINGNOTELINE_ID";

	private IPDUniqueItem pdUniqueItem;

	public PDUniqueORPack() {
		CREATE = "insert into UNIQUEORPACK (" + FIELDS + ") values (" + getParams(2) + ")";
		STORE = "update UNIQUEORPACK set TREATMENTTYPE_ID = ? where UNIQUEITEM_ID = ?";
		REMOVE = "delete from UNIQUEORPACK where UNIQUEITEM_ID = ?";
		TABLENAME = "UNIQUEORPACK";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + READ_FIELDS + " from UNIQUEORPACK where UNIQUEITEM_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, UniqueORPack o, long sysUserID) throws Exception {
		// the OR pack row of a unique item, with the item's ID
		long id = o.getID();
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, UniqueORPack o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, UniqueORPack o, long sysUserID) throws SQLException {
		if (o.getTreatmentType() != null)
			stmt.setLong(idx++, o.getTreatmentType().getID());
		else
			stmt.setNull(idx++, Types.NUMERIC);
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueORPack o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, UniqueORPack o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long treatmentTypeID = rs.getLong(idx++);
		o.setTreatmentType(rs.wasNull() ? null : new TreatmentType(treatmentTypeID));
		long id = rs.getLong(idx++);
		o.setProducedByBU(rs.wasNull() ? null : new BusinessUnit(id));
		o.setDepositStockLocation(rs.getString(idx++));
		id = rs.getLong(idx++);
		o.setAssemblePackingNoteLine(rs.wasNull() ? null : new PackingNoteLine(id));
		return idx;
	}

	@Override
	public ArrayList<UniqueORPack> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueORPack> result = new ArrayList<UniqueORPack>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + READ_FIELDS + " from UNIQUEORPACK"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by UNIQUEITEM_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueORPack o = new UniqueORPack(0);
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

	/** the packs of the condition (on UNIQUEORPACK UP, UNIQUEITEM UI and UNIQUEORPACKSTERILE UPS) for the status control */
	private ArrayList<DTOORPackStatusControlPacks> packs(String where, Object... values) throws ServerArchipelException {
		ArrayList<DTOORPackStatusControlPacks> result = new ArrayList<DTOORPackStatusControlPacks>();
		for (Object[] row : SqlHelper.rows("select UP.UNIQUEITEM_ID, UI.PRIMARYID, SR.CHARGENUMBER, S.CODE, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, "
				+ "UI.FINISHINGMETHOD_ID, UI.DISTRIBUTIONPOINT_ID, D.CUSTOMER_ID, UP.ASSEMBLETIMESTAMP, UP.LOADTIMESTAMP, UPS.STERILIZATIONTIMESTAMP, "
				+ "UP.CANCELTIMESTAMP, case when UP.TREATMENTTYPE_ID is null then 0 else 1 end from UNIQUEORPACK UP join UNIQUEITEM UI on "
				+ "UI.UNIQUEITEM_ID = UP.UNIQUEITEM_ID left join UNIQUEORPACKSTERILE UPS on UPS.UNIQUEITEM_ID = UP.UNIQUEITEM_ID left join "
				+ "STERILIZATIONRUN SR on SR.STERILIZATIONRUN_ID = UPS.STERILIZATIONRUN_ID left join STATUS S on S.STATUS_ID = UI.STATUS_ID "
				+ "left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = UI.DISTRIBUTIONPOINT_ID left join DEPARTMENT D on "
				+ "D.DEPARTMENT_ID = DP.DEPARTMENT_ID" + where, values)) {
			DTOORPackStatusControlPacks dto = new DTOORPackStatusControlPacks();
			dto.setID(((Number) row[0]).longValue());
			dto.setPrimaryID((String) row[1]);
			dto.setChargeNumber((String) row[2]);
			dto.setStatusCode((String) row[3]);
			dto.setProductID(toLong(row[4]));
			dto.setSizeDefinitionID(toLong(row[5]));
			dto.setFinishingMethodID(toLong(row[6]));
			dto.setDistributionPointID(toLong(row[7]));
			dto.setCustomerID(toLong(row[8]));
			dto.setAssembleTimestamp(toDate(row[9]));
			dto.setLoadTimestamp(toDate(row[10]));
			dto.setSterilizationTimestamp(toDate(row[11]));
			dto.setCancelTimestamp(toDate(row[12]));
			dto.setSterile(((Number) row[13]).intValue());
			result.add(dto);
		}
		return result;
	}

	private static long toLong(Object value) {
		return value == null ? -1 : ((Number) value).longValue();
	}

	private static Date toDate(Object value) {
		return value == null ? null : new Date(((java.util.Date) value).getTime());
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<UniqueORPack> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueORPack> result = new ArrayList<UniqueORPack>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueORPack o = new UniqueORPack(0);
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
	public int cancelPack(long uniqueItemID, long reasonCodeID, long employeeID, String chargeNumber, int arg4) throws ServerArchipelException {
		// 1: the item is no OR pack, 2: the pack is cancelled already, 0: cancelled now. The pack gets the status
		// cancelled (OR 60) with the reason, the employee, the charge and the action (0 delivery note, 1 recall,
		// 2 rejected sterilization); its contents are set free and it leaves its cart.
		Object[] pack = SqlHelper.row("select UI.STATUS_ID, S.STATUS_ID from UNIQUEORPACK UP join UNIQUEITEM UI on UI.UNIQUEITEM_ID = UP.UNIQUEITEM_ID "
				+ "left join STATUS S on S.STATUSTYPE = 'OR' and S.CODE = '60' where UP.UNIQUEITEM_ID = ?", uniqueItemID);
		if (pack == null)
			return 1;
		if (pack[0] != null && pack[0].equals(pack[1]))
			return 2;
		Timestamp now = new Timestamp(System.currentTimeMillis());
		SqlHelper.execute("update UNIQUEITEM set PREVSTATUS_ID = STATUS_ID, STATUS_ID = nvl(?, STATUS_ID), STATUSCHANGEDATE = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where UNIQUEITEM_ID = ?", pack[1], new Date(now.getTime()), getSysUserID(), now, uniqueItemID);
		SqlHelper.execute("update UNIQUEORPACK set CANCELREASONCODE_ID = ?, CANCELEMPLOYEE_ID = ?, CANCELCHARGENUMBER = ?, CANCELACTION = ?, "
				+ "CANCELTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?", reasonCodeID > 0 ? reasonCodeID : null,
				employeeID > 0 ? employeeID : null, chargeNumber, arg4, now, getSysUserID(), now, uniqueItemID);
		SqlHelper.execute("delete from UNIQUEORPACKUNIQUECONTENTS where UNIQUEORPACKCONTENTS_ID in "
				+ "(select UNIQUEORPACKCONTENTS_ID from UNIQUEORPACKCONTENTS where UNIQUEITEM_ID = ?)", uniqueItemID);
		deletePacksForCart(uniqueItemID);
		return 0;
	}

	@Override
	public void deletePacksForCart(long uniqueORPackID) throws ServerArchipelException {
		// takes the pack out of its cart
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from UNIQUEORPACKCART where UNIQUEITEM_ID = ?");
			stmt.setLong(1, uniqueORPackID);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public boolean existsORPackOnDeliveryDepositLocation(long buID, long deliveryBUID, String oldLocation, int locationType) throws ServerArchipelException {
		// packs produced by the OR business unit that lie at the delivery business unit on the location
		return SqlHelper.row("select 1 from UNIQUEORPACK UP, UNIQUEITEM UI where " + DELIVERY_DEPOSIT, buID, deliveryBUID, oldLocation,
				locationType) != null;
	}

	/**
	 * The packs produced by a business unit (1) that lie at the delivery business unit (2) on a deposit location (3), sterile
	 * ones (with a treatment type) for location type 1, the others for type 2 (4).
	 */
	private static final String DELIVERY_DEPOSIT = "UI.UNIQUEITEM_ID = UP.UNIQUEITEM_ID and UP.PRODUCEDBYBU_ID = ? and UI.BUSINESSUNIT_ID = ? "
			+ "and UP.DEPOSITSTOCKLOCATION = ? and case when UP.TREATMENTTYPE_ID is null then 2 else 1 end = ?";

	@Override
	public boolean existsORPackOnProducingDepositLocation(long businessUnitID, String oldSterileLocation, boolean arg2) throws ServerArchipelException {
		// packs produced by the business unit on the deposit location, sterile ones (with a treatment type) or the others
		return SqlHelper.row("select 1 from UNIQUEORPACK where PRODUCEDBYBU_ID = ? and DEPOSITSTOCKLOCATION = ? and "
				+ "case when TREATMENTTYPE_ID is null then 'N' else 'Y' end = ?", businessUnitID, oldSterileLocation, arg2 ? "Y" : "N") != null;
	}

	@Override
	public long findNotDeliveredUniqueORPackIdForPackingNoteLine(long pnlID) throws ServerArchipelException {
		// a pack assembled for the packing note line that has no delivery scan yet, -1 when there is none
		return SqlHelper.queryLong(-1, "select min(UP.UNIQUEITEM_ID) from UNIQUEORPACK UP where UP.ASSEMBLYPACKINGNOTELINE_ID = ? and not exists "
				+ "(select 1 from DELIVERYSCAN D where D.UNIQUEITEM_LINK_ID = UP.UNIQUEITEM_ID)", pnlID);
	}

	@Override
	public ArrayList getAllPacksForSterilizationRun(long sterilizationRunID) throws ServerArchipelException {
		return packs(" where UPS.STERILIZATIONRUN_ID = ? order by UI.PRIMARYID", sterilizationRunID);
	}

	@Override
	public ArrayList<PersistentObject> getCustDepDistribPointForUniqueORPack(long uiID) throws ServerArchipelException {
		// the customer, the department and the distribution point of the pack, none when it has no distribution point
		ArrayList<PersistentObject> result = new ArrayList<PersistentObject>();
		Object[] row = SqlHelper.row("select D.CUSTOMER_ID, D.DEPARTMENT_ID, DP.DISTRIBUTIONPOINT_ID from UNIQUEITEM UI, DISTRIBUTIONPOINT DP, DEPARTMENT D "
				+ "where DP.DISTRIBUTIONPOINT_ID = UI.DISTRIBUTIONPOINT_ID and D.DEPARTMENT_ID = DP.DEPARTMENT_ID and UI.UNIQUEITEM_ID = ?", uiID);
		if (row != null) {
			result.add(new Customer(((Number) row[0]).longValue()));
			result.add(new Department(((Number) row[1]).longValue()));
			result.add(new DistributionPoint(((Number) row[2]).longValue()));
		}
		return result;
	}

	@Override
	public ArrayList<DTODepositORPackContents> getDepositORPackDetails(SelectionCriteria sc, long productID, long sizeDefinitionID, long finishingMethodID, long prodBUID, long deliveryBUID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<DTODepositORPacks> getDepositORPacks(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public Date getORAssemblyDate(long uniqueItemID) throws ServerArchipelException {
		Object assembled = SqlHelper.value("select ASSEMBLETIMESTAMP from UNIQUEORPACK where UNIQUEITEM_ID = ?", uniqueItemID);
		return assembled == null ? null : new Date(((java.util.Date) assembled).getTime());
	}

	@Override
	public ArrayList getORPackContents(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getORPacks(SelectionCriteria sc, long intBusinessUnitID, long procBusinessUnitID, int dateType, Date arg4, Date arg5, boolean forDepositORPack) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getORPacksForCart(long cartInfoID) throws ServerArchipelException {
		// the packs loaded in the cart
		return select("select UP." + READ_FIELDS.replace(",", ",UP.") + " from UNIQUEORPACK UP, UNIQUEORPACKCART UPC"
				+ " where UPC.UNIQUEITEM_ID = UP.UNIQUEITEM_ID and UPC.CART_ID = ? order by UP.UNIQUEITEM_ID", cartInfoID);
	}

	@Override
	public List<Long> getPackContent(UniqueItem ui) throws ServerArchipelException {
		// the unique items in the pack
		return SqlHelper.longs("select UOUC.UNIQUEITEM_ID from UNIQUEORPACKUNIQUECONTENTS UOUC, UNIQUEORPACKCONTENTS UOC where UOUC.UNIQUEORPACKCONTENTS_ID = "
				+ "UOC.UNIQUEORPACKCONTENTS_ID and UOC.UNIQUEITEM_ID = ? order by UOUC.UNIQUEITEM_ID", ui.getID());
	}

	@Override
	public void getPackContentFromQuickAssemble(String firstUniqueItemID, String lastUniqueItemID, long cartID, double cartVolume, ArrayList<Long> packsList, ArrayList<String> packsCode, StringBuffer packsAlreadyAssigned, StringBuffer differentPacks) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getPacksForRecallSterilizationRun(long sterilizationRunID) throws ServerArchipelException {
		// the run's packs that are not cancelled
		return packs(" where UPS.STERILIZATIONRUN_ID = ? and UP.CANCELTIMESTAMP is null order by UI.PRIMARYID", sterilizationRunID);
	}

	@Override
	public long getTreatmentTypeID(long uniqueItemID) throws ServerArchipelException {
		// the pack's treatment type, -1 if it has none
		ArrayList<UniqueORPack> packs = select(LOAD, uniqueItemID);
		return packs.isEmpty() || packs.get(0).getTreatmentType() == null ? -1 : packs.get(0).getTreatmentType().getID();
	}

	@Override
	public ArrayList getUniqueItemsFromUPUC(long uniqueItemID) throws ServerArchipelException {
		// the unique items in the pack, as pool items
		ArrayList<UniqueItemPool> result = new ArrayList<UniqueItemPool>();
		for (Long id : getPackContent(new UniqueItemPool(uniqueItemID)))
			result.add(new UniqueItemPool(id));
		return result;
	}

	@Override
	public UniqueORPack getUniqueORPack(long uniqueItemID) throws ServerArchipelException {
		// the pack with its unique item data; null if the item is no OR pack
		ArrayList<UniqueORPack> packs = select(LOAD, uniqueItemID);
		if (packs.isEmpty())
			return null;
		UniqueORPack pack = packs.get(0);
		UniqueORPack read = new UniqueORPack(uniqueItemID);
		readFrom(pack, read);
		pdUniqueItem.loadInfo(pack);
		readFrom(read, pack);
		return pack;
	}

	/** copies the pack's own columns */
	private static void readFrom(UniqueORPack from, UniqueORPack to) {
		to.setTreatmentType(from.getTreatmentType());
		to.setProducedByBU(from.getProducedByBU());
		to.setDepositStockLocation(from.getDepositStockLocation());
		to.setAssemblePackingNoteLine(from.getAssemblePackingNoteLine());
	}

	@Override
	public UniqueORPack getUniqueORPackForDepositQuickScan(String idCode) throws ServerArchipelException {
		// the pack with the ID code, with its unique item data; null when the code is of no OR pack
		return getUniqueORPack(SqlHelper.queryLong(-1, "select UP.UNIQUEITEM_ID from UNIQUEORPACK UP, UNIQUEITEM UI where UI.UNIQUEITEM_ID = "
				+ "UP.UNIQUEITEM_ID and UI.PRIMARYID = ?", idCode));
	}

	@Override
	public DTOORPackStatusControlPacks loadPackForSterilizationRunStatusControl(long packID) throws ServerArchipelException {
		ArrayList<DTOORPackStatusControlPacks> packs = packs(" where UP.UNIQUEITEM_ID = ?", packID);
		return packs.isEmpty() ? null : packs.get(0);
	}

	@Override
	public ArrayList loadPacksPrintRecallReportForSterilizatioRun(long sterilizationRunID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void unloadFromCart(long uniqueORPackID, long employeeID) throws ServerArchipelException {
		// the pack and its items leave their cart
		SqlHelper.execute("delete from UNIQUEORPACKCART where UNIQUEITEM_ID = ? or UNIQUEITEM_ID in (select UOUC.UNIQUEITEM_ID from "
				+ "UNIQUEORPACKUNIQUECONTENTS UOUC, UNIQUEORPACKCONTENTS UOC where UOUC.UNIQUEORPACKCONTENTS_ID = UOC.UNIQUEORPACKCONTENTS_ID "
				+ "and UOC.UNIQUEITEM_ID = ?)", uniqueORPackID, uniqueORPackID);
		SqlHelper.execute("update UNIQUEORPACK set LOADEMPLOYEE_ID = null, LOADTIMESTAMP = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?",
				getSysUserID(), new Timestamp(System.currentTimeMillis()), uniqueORPackID);
	}

	@Override
	public void updateAssembleTimestamp(long uniqueORPackID, boolean endAssemble) throws ServerArchipelException {
		SqlHelper.execute("update UNIQUEORPACK set " + (endAssemble ? "ASSEMBLEENDTIMESTAMP" : "ASSEMBLETIMESTAMP") + " = ? where UNIQUEITEM_ID = ?",
				new Timestamp(System.currentTimeMillis()), uniqueORPackID);
	}

	@Override
	public void updateCartStatusToLoaded(long cartID) throws ServerArchipelException {
		// a loaded cart is in use (CA 20)
		SqlHelper.execute("update CART set STATUS_ID = nvl((select STATUS_ID from STATUS where STATUSTYPE = 'CA' and CODE = '20'), STATUS_ID), "
				+ "LASTUSEDTIMESTAMP = ? where CART_ID = ?", new Timestamp(System.currentTimeMillis()), cartID);
	}

	@Override
	public void updateDeliveryDepositLocationForORPack(long buID, long deliveryBUID, String oldLocation, String newLocation, int locationType) throws ServerArchipelException {
		// the packs on the old delivery deposit location move to the new one
		SqlHelper.execute("update UNIQUEORPACK UP set DEPOSITSTOCKLOCATION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where exists (select 1 from UNIQUEITEM UI "
				+ "where " + DELIVERY_DEPOSIT + ")", newLocation, getSysUserID(), new Timestamp(System.currentTimeMillis()), buID, deliveryBUID, oldLocation,
				locationType);
	}

	@Override
	public void updateForPackingNote(long pnID) throws ServerArchipelException {
		// the packs delivered on the packing note leave their deposit location
		SqlHelper.execute("update UNIQUEORPACK set DEPOSITSTOCKLOCATION = null where UNIQUEITEM_ID in (select UNIQUEITEM_LINK_ID from DELIVERYSCAN "
				+ "where PACKINGNOTE_ID = ?)", pnID);
	}

	@Override
	public void updateTreatmentType(long treatmentTypeID, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update UNIQUEORPACK set TREATMENTTYPE_ID = ? where UNIQUEITEM_ID = ?");
			if (treatmentTypeID > 0)
				stmt.setLong(1, treatmentTypeID);
			else
				stmt.setNull(1, Types.NUMERIC);
			stmt.setLong(2, id);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateUniqueORPack(UniqueItem ui, long cartID, long loadEmployeeID, long assembleEmployeeID, Timestamp timestamp, int type, boolean usesDepositLocations) throws ServerArchipelException {
		// the pack's assembly and (on a cart) its loading, by the employees at the time, made by the current business unit; a
		// non-sterile pack kept on deposit gets the business unit's non-sterile deposit location
		long employeeID = cartID != -1 ? loadEmployeeID : -1;
		SqlHelper.execute("update UNIQUEORPACK set ASSEMBLEEMPLOYEE_ID = nvl(?, ASSEMBLEEMPLOYEE_ID), ASSEMBLETIMESTAMP = nvl(ASSEMBLETIMESTAMP, ?), "
				+ "LOADEMPLOYEE_ID = ?, LOADTIMESTAMP = ?, PRODUCEDBYBU_ID = ?, DEPOSITSTOCKLOCATION = nvl(?, DEPOSITSTOCKLOCATION), SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where UNIQUEITEM_ID = ?", assembleEmployeeID > 0 ? assembleEmployeeID : null, timestamp,
				employeeID > 0 ? employeeID : null, cartID != -1 ? timestamp : null, getSession().getCurrentBusinessUnit().getID(),
				usesDepositLocations ? getSession().getCurrentBusinessUnit().getDepositLocationNonSterile() : null, getSysUserID(), timestamp, ui.getID());
	}

	@Override
	public void updateUniqueORPackForCancelPackingNote(long pnNoteNumber, long businessUnitID) throws ServerArchipelException {
		// the packs assembled for the lines of the cancelled packing note are for no line any more
		SqlHelper.execute("update UNIQUEORPACK set ASSEMBLYPACKINGNOTELINE_ID = null where ASSEMBLYPACKINGNOTELINE_ID in (select PNL.PACKINGNOTELINE_ID "
				+ "from PACKINGNOTELINE PNL, PACKINGNOTE PN where PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID and PN.NOTENUMBER = ? "
				+ "and PN.PROCESSBUSINESSUNIT_ID = ?)", pnNoteNumber, businessUnitID);
	}

	@Override
	public void updateUniqueORPacksforDeleteDeliveryScansForCancelPackingNote(long packingNoteID) throws ServerArchipelException {
		// the packs delivered on the cancelled packing note go back to the deposit location of their producing business unit
		SqlHelper.execute("update UNIQUEORPACK UP set DEPOSITSTOCKLOCATION = (select case when UP.TREATMENTTYPE_ID is null then BU.DEPOSITLOCATIONNONSTERILE "
				+ "else BU.DEPOSITLOCATIONSTERILE end from BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = UP.PRODUCEDBYBU_ID) where UP.UNIQUEITEM_ID in "
				+ "(select UNIQUEITEM_LINK_ID from DELIVERYSCAN where PACKINGNOTE_ID = ?)", packingNoteID);
	}

	@Override
	public boolean validateUIStatusIfUIIsPackContent(long uniqueItemID) throws ServerArchipelException {
		// valid when the item lies in no OR pack or its pack is in circulation (20) or in stock (30)
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select 1 from UNIQUEORPACKUNIQUECONTENTS UOUC, UNIQUEORPACKCONTENTS UOC, UNIQUEITEM UI "
					+ "where UOUC.UNIQUEORPACKCONTENTS_ID = UOC.UNIQUEORPACKCONTENTS_ID and UOC.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UOUC.UNIQUEITEM_ID = ? "
					+ "and not exists (select 1 from STATUS S where S.STATUS_ID = UI.STATUS_ID and S.CODE in ('20', '30'))");
			stmt.setLong(1, uniqueItemID);
			rs = stmt.executeQuery();
			return !rs.next();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
