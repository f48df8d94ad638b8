/*
 * Reads and writes the OR pack part of unique items in UNIQUEORPACK, keyed by the item's own
 * UNIQUEITEM_ID, and answers the queries around packs: contents, carts, deposit locations,
 * sterilization runs, cancellation and packing notes. The inherited statement path (create, store,
 * loadInfo, readDataIntoObject, getCollection) writes only the treatment type and reads the five
 * columns of READ_FIELDS. The other methods run their own SQL, mostly through SqlHelper with
 * values bound in placeholder order. The status control queries share PACK_SELECT through packs,
 * which places the session language's ID in front of the caller's values. getDBColumnByProperty
 * supplies the columns that criteria conditions name, on the aliases of those queries.
 */
package obvatia.dal.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueORPack;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.ors.DTODepositORPackContents;
import obvatia.dto.ors.DTODepositORPacks;
import obvatia.dto.ors.DTOORPackStatusControlPackContents;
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

	/**
	 * Only these two columns are written on insert; CREATIONTIMESTAMP comes from the database's
	 * current_timestamp.
	 */
	private static final String FIELDS = "UNIQUEITEM_ID,TREATMENTTYPE_ID";

	/** the columns that readDataIntoObject reads */
	private static final String READ_FIELDS = FIELDS + ",PRODUCEDBYBU_ID,DEPOSITSTOCKLOCATION,ASSEMBLYPACKINGNOTELINE_ID";

	/**
	 * getUniqueORPack uses this delegate to load the unique item part of a pack.
	 */
	private IPDUniqueItem pdUniqueItem;

	public PDUniqueORPack() {
		// There are two placeholders, the item ID and the treatment type, in the order create
		// binds them.
		CREATE = "insert into UNIQUEORPACK (" + FIELDS + ",CREATIONTIMESTAMP) values (" + getParams(2) + ",current_timestamp)";
		// The treatment type is the only column store changes, and the item ID comes last.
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
		// No new ID is drawn: the unique item's ID is the pack row's key. bindValues then fills
		// placeholder 2, the treatment type.
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, UniqueORPack o, long sysUserID) throws Exception {
		// bindValues fills placeholder 1 with the treatment type and returns 2, the placeholder of
		// the where clause's ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means the item has no pack row, reported as an SQLException carrying
		// the NO_DATA_FOUND code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, UniqueORPack o, long sysUserID) throws SQLException {
		// A missing treatment type is stored as NULL. The queries below read that as a non-sterile
		// pack: 0 in the sterile flag, 'N', or location type 2.
		if (o.getTreatmentType() != null)
			stmt.setLong(idx++, o.getTreatmentType().getID());
		else
			stmt.setNull(idx++, Types.NUMERIC);
		// One column is bound, so the returned index is idx + 1.
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueORPack o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An item without a pack row is reported with the NO_DATA_FOUND code, just as store
			// reports it.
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
		// getLong gives 0 for NULL, so wasNull tells a missing treatment type from ID 0. The same
		// check follows for the business unit and the packing note line.
		long treatmentTypeID = rs.getLong(idx++);
		o.setTreatmentType(rs.wasNull() ? null : new TreatmentType(treatmentTypeID));
		long id = rs.getLong(idx++);
		// The producing business unit and the packing note line come back as new objects that hold
		// only their IDs.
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
			// Here the criteria clause is appended with " where " directly, since the statement
			// has no other condition.
			stmt = Transaction.getConnection().prepareStatement("select " + READ_FIELDS + " from UNIQUEORPACK"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by UNIQUEITEM_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// readDataIntoObject replaces the ID given here with the row's item ID.
				UniqueORPack o = new UniqueORPack(0);
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// After the handler returns, the method returns the rows read so far, which is an
			// empty list when the failure came first.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the description of the row of TABLE_DESC with the key of alias.KEY in the session's language (bound first) */
	private static String desc(String table, String alias, String key) {
		// Each use adds one language placeholder to the statement. For example, desc("PRODUCT",
		// "UI", "PRODUCT_ID") looks up PRODUCT_DESC where PRODUCT_ID equals UI.PRODUCT_ID.
		return "(select DESCRIPTION from " + table + "_DESC where " + key + " = " + alias + "." + key + " and LANGUAGE_ID = ?)";
	}

	/** the descriptions that the select of packs reads, in the order of their language parameters */
	private static final String PACK_SELECT = "select UP.UNIQUEITEM_ID, UI.PRIMARYID, SR.CHARGENUMBER, S.CODE, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, "
			+ "UI.FINISHINGMETHOD_ID, UI.DISTRIBUTIONPOINT_ID, D.CUSTOMER_ID, UP.ASSEMBLETIMESTAMP, UP.LOADTIMESTAMP, UPS.STERILIZATIONTIMESTAMP, "
			+ "UP.CANCELTIMESTAMP, case when UP.TREATMENTTYPE_ID is null then 0 else 1 end, P.CODE, " + desc("PRODUCT", "UI", "PRODUCT_ID") + ", SD.CODE, "
			+ desc("SIZEDEFINITION", "UI", "SIZEDEFINITION_ID") + ", FM.CODE, FM.COLOR, " + desc("FINISHINGMETHOD", "UI", "FINISHINGMETHOD_ID") + ", "
			+ desc("STATUS", "UI", "STATUS_ID") + ", ST.CODE, ST.FACTORYDESCRIPTION, TT.CODE, " + desc("TREATMENTTYPE", "UP", "TREATMENTTYPE_ID") + ", SZ.CODE, "
			+ "SZ.DESCRIPTION, EA.NAME, EA.EMPLOYEENUMBER, EL.NAME, EL.EMPLOYEENUMBER, ES.NAME, ES.EMPLOYEENUMBER, EC.NAME, EC.EMPLOYEENUMBER, RC.CODE, "
			+ "(select DESCRIPTION from REASONCODE_DESC where REASONCODE_ID = UP.CANCELREASONCODE_ID and LANGUAGE_ID = ?), SR.EXPIRATIONDATE, PN.PACKINGNOTE_ID, "
			+ "PN.NOTENUMBER, PN.DELIVERYDATE, (select max(SCANTIMESTAMP) from DELIVERYSCAN where UNIQUEITEM_LINK_ID = UP.UNIQUEITEM_ID), C.NAME, "
			+ "C.CUSTOMERNUMBER, DEP.DESCRIPTION, DEP.DEPARTMENTNUMBER, DP.DESCRIPTION, DP.DISTRIBUTIONPOINTNUMBER, BU.CODE, BU.DESCRIPTION, PBU.CODE, "
			+ "PBU.DESCRIPTION, (select max(CA.CARTNUMBER) from UNIQUEORPACKCART UPC join CART CA on CA.CART_ID = UPC.CART_ID where UPC.UNIQUEITEM_ID = "
			+ "UP.UNIQUEITEM_ID), SR.RECALLTIMESTAMP, ER.NAME, ER.EMPLOYEENUMBER, RR.CODE, "
			+ "(select DESCRIPTION from REASONCODE_DESC where REASONCODE_ID = SR.RECALLREASONCODE_ID and LANGUAGE_ID = ?), JR.CODE, "
			+ "(select DESCRIPTION from REASONCODE_DESC where REASONCODE_ID = SR.REJECTREASONCODE_ID and LANGUAGE_ID = ?), DEL.CODE, DEL.DESCRIPTION, "
			+ "EXC.DAYSSTOCK, UP.CREATIONTIMESTAMP "
			+ "from UNIQUEORPACK UP join UNIQUEITEM UI on UI.UNIQUEITEM_ID = UP.UNIQUEITEM_ID left join UNIQUEORPACKSTERILE UPS on UPS.UNIQUEITEM_ID = "
			+ "UP.UNIQUEITEM_ID left join STERILIZATIONRUN SR on SR.STERILIZATIONRUN_ID = UPS.STERILIZATIONRUN_ID left join STATUS S on S.STATUS_ID = "
			+ "UI.STATUS_ID left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = UI.DISTRIBUTIONPOINT_ID left join DEPARTMENT D on "
			+ "D.DEPARTMENT_ID = DP.DEPARTMENT_ID left join DEPARTMENT DEP on DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID left join CUSTOMER C on C.CUSTOMER_ID = "
			+ "D.CUSTOMER_ID left join DELIVERYPOINT DEL on DEL.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID left join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID "
			+ "left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID left join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = "
			+ "UI.FINISHINGMETHOD_ID left join STAY ST on ST.STAY_ID = UI.STAY_ID left join TREATMENTTYPE TT on TT.TREATMENTTYPE_ID = UP.TREATMENTTYPE_ID "
			+ "left join STERILIZER SZ on SZ.STERILIZER_ID = SR.STERILIZER_ID left join EMPLOYEE EA on EA.EMPLOYEE_ID = UP.ASSEMBLEEMPLOYEE_ID left join "
			+ "EMPLOYEE EL on EL.EMPLOYEE_ID = UP.LOADEMPLOYEE_ID left join EMPLOYEE ES on ES.EMPLOYEE_ID = UPS.STERILIZATIONEMPLOYEE_ID left join "
			+ "EMPLOYEE EC on EC.EMPLOYEE_ID = UP.CANCELEMPLOYEE_ID left join EMPLOYEE ER on ER.EMPLOYEE_ID = SR.RECALLEMPLOYEE_ID left join REASONCODE RC "
			+ "on RC.REASONCODE_ID = UP.CANCELREASONCODE_ID left join REASONCODE RR on RR.REASONCODE_ID = SR.RECALLREASONCODE_ID left join REASONCODE JR "
			+ "on JR.REASONCODE_ID = SR.REJECTREASONCODE_ID left join PACKINGNOTELINE PNL on PNL.PACKINGNOTELINE_ID = UP.ASSEMBLYPACKINGNOTELINE_ID "
			+ "left join PACKINGNOTE PN on PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID left join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = UP.PRODUCEDBYBU_ID "
			+ "left join BUSINESSUNIT PBU on PBU.BUSINESSUNIT_ID = UI.BUSINESSUNIT_ID left join PRODUCTORPACK POP on POP.PRODUCT_ID = UI.PRODUCT_ID "
			+ "left join EXPIRATIONCODE EXC on EXC.EXPIRATIONCODE_ID = POP.EXPIRATIONCODE_ID";

	/** the language parameters of PACK_SELECT */
	private static final int PACK_LANGUAGES = 8;

	/** the packs of the condition (on the aliases of PACK_SELECT) for the status control */
	private ArrayList<DTOORPackStatusControlPacks> packs(String where, Object... values) throws ServerArchipelException {
		// The eight language placeholders come first in PACK_SELECT. Five come from desc (product,
		// size definition, finishing method, status, treatment type) and three from the reason
		// code descriptions (cancel, recall, reject), so the caller's values follow them for the
		// appended where clause.
		ArrayList<DTOORPackStatusControlPacks> result = new ArrayList<DTOORPackStatusControlPacks>();
		// For example, one sterilization run ID gives 9 parameters: 8 language IDs, then the run
		// ID at index 8.
		Object[] parameters = new Object[PACK_LANGUAGES + values.length];
		java.util.Arrays.fill(parameters, 0, PACK_LANGUAGES, getSession().getCurrentLanguage().getID());
		System.arraycopy(values, 0, parameters, PACK_LANGUAGES, values.length);
		// Each row holds the 65 select columns in PACK_SELECT's order, so the indexes below must
		// follow any change to that select.
		for (Object[] row : SqlHelper.rows(PACK_SELECT + where, parameters)) {
			DTOORPackStatusControlPacks dto = new DTOORPackStatusControlPacks();
			dto.setID(((Number) row[0]).longValue());
			dto.setPrimaryID((String) row[1]);
			dto.setChargeNumber((String) row[2]);
			dto.setStatusCode((String) row[3]);
			// toLong turns a missing ID into -1 rather than null.
			dto.setProductID(toLong(row[4]));
			dto.setSizeDefinitionID(toLong(row[5]));
			dto.setFinishingMethodID(toLong(row[6]));
			dto.setDistributionPointID(toLong(row[7]));
			dto.setCustomerID(toLong(row[8]));
			dto.setAssembleTimestamp(toDate(row[9]));
			dto.setLoadTimestamp(toDate(row[10]));
			dto.setSterilizationTimestamp(toDate(row[11]));
			dto.setCancelTimestamp(toDate(row[12]));
			// The sterile flag is the select's case expression: 1 when the pack has a treatment
			// type, 0 otherwise.
			dto.setSterile(((Number) row[13]).intValue());
			dto.setProductCode((String) row[14]);
			dto.setProductDesc((String) row[15]);
			dto.setSizeDefinitionCode((String) row[16]);
			dto.setSizeDefinitionDesc((String) row[17]);
			dto.setFinishingMethodCode((String) row[18]);
			// The colour, stay code, treatment type code and reason codes go through toString, so
			// they arrive as text whatever object the row holds.
			dto.setFinishingMethodColor(row[19] == null ? null : row[19].toString());
			dto.setFinishingMethodDesc((String) row[20]);
			dto.setStatusDesc((String) row[21]);
			dto.setStayCode(row[22] == null ? null : row[22].toString());
			dto.setStayDesc((String) row[23]);
			dto.setTreatmentTypeCode(row[24] == null ? null : row[24].toString());
			dto.setTreatmentTypeDesc((String) row[25]);
			dto.setSterilizerCode((String) row[26]);
			dto.setSterilizerDesc((String) row[27]);
			dto.setAssembleEmpName((String) row[28]);
			// Numbers are narrowed to int, and a missing employee comes through toLong as -1.
			dto.setAssembleEmpNumber((int) toLong(row[29]));
			dto.setLoadEmpName((String) row[30]);
			dto.setLoadEmpNumber((int) toLong(row[31]));
			dto.setSterilizationEmpName((String) row[32]);
			dto.setSterilizationEmpNumber((int) toLong(row[33]));
			dto.setCancelEmpName((String) row[34]);
			dto.setCancelEmpNumber((int) toLong(row[35]));
			dto.setCancelReasonCode(row[36] == null ? null : row[36].toString());
			dto.setCancelReasonCodeDesc((String) row[37]);
			dto.setExpirationDate(toDate(row[38]));
			dto.setPackingNoteID(toLong(row[39]));
			dto.setPackingNoteNumber((int) toLong(row[40]));
			dto.setPackingNoteDeliveryDate(toDate(row[41]));
			// The delivery time is the latest delivery scan of the pack, or null when it has none.
			dto.setDeliveryTimestamp(toDate(row[42]));
			dto.setDistributionPointDepartmentCustomerName((String) row[43]);
			dto.setDistributionPointDepartmentCustomerNumber((int) toLong(row[44]));
			dto.setDistributionPointDepartmentDesc((String) row[45]);
			dto.setDistributionPointDepartmentNumber((int) toLong(row[46]));
			dto.setDistributionPointDesc((String) row[47]);
			dto.setDistributionPointNumber((int) toLong(row[48]));
			dto.setBuCode((String) row[49]);
			dto.setBuDesc((String) row[50]);
			dto.setDeliveryBUCode((String) row[51]);
			dto.setDeliveryBUDesc((String) row[52]);
			dto.setCartNumber((int) toLong(row[53]));
			dto.setRecallTimestamp(toDate(row[54]));
			dto.setRecallEmpName((String) row[55]);
			dto.setRecallEmpNumber((int) toLong(row[56]));
			dto.setRecallReasonCode(row[57] == null ? null : row[57].toString());
			dto.setRecallReasonCodeDesc((String) row[58]);
			dto.setRejectReasonCode(row[59] == null ? null : row[59].toString());
			dto.setRejectReasonCodeDesc((String) row[60]);
			dto.setDeliveryPointCode((String) row[61]);
			dto.setDeliveryPointDesc((String) row[62]);
			// a pack keeps in stock for the days of its product's expiration code after its assembly
			if (row[63] != null && dto.getAssembleTimestamp() != null)
				dto.setStockExpirationDate(new Date(dto.getAssembleTimestamp().getTime() + ((Number) row[63]).longValue() * 86400000L));
			dto.setCreationTimestamp(toDate(row[64]));
			result.add(dto);
		}
		return result;
	}

	private static long toLong(Object value) {
		// -1 marks a missing value for the long and int setters that use this.
		return value == null ? -1 : ((Number) value).longValue();
	}

	private static Date toDate(Object value) {
		// Any java.util.Date, a Timestamp included, becomes a java.sql.Date with the same
		// milliseconds; null stays null.
		return value == null ? null : new Date(((java.util.Date) value).getTime());
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<UniqueORPack> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueORPack> result = new ArrayList<UniqueORPack>();
		try {
			// Element i of parameters is bound to placeholder i + 1 with setObject.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueORPack o = new UniqueORPack(0);
				// The statement must select the five columns of READ_FIELDS in order, because
				// readDataIntoObject reads them from index 1.
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// After the handler returns, the rows read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public int cancelPack(long uniqueItemID, long reasonCodeID, long employeeID, String chargeNumber, int cancelAction) throws ServerArchipelException {
		// 1: the item is no OR pack, 2: the pack is cancelled already, 0: cancelled now. The pack gets the status
		// cancelled (OR 60) with the reason, the employee, the charge and the action (0 delivery note, 1 recall,
		// 2 rejected sterilization); its contents are set free and it leaves its cart.
		Object[] pack = SqlHelper.row("select UI.STATUS_ID, S.STATUS_ID from UNIQUEORPACK UP join UNIQUEITEM UI on UI.UNIQUEITEM_ID = UP.UNIQUEITEM_ID "
				+ "left join STATUS S on S.STATUSTYPE = 'OR' and S.CODE = '60' where UP.UNIQUEITEM_ID = ?", uniqueItemID);
		// The select joins the pack to its item and, with a left join, to the status OR 60. Column
		// 0 holds the current status and column 1 the cancelled status, which is null when that
		// status is not defined. No row at all means the item has no pack row.
		if (pack == null)
			return 1;
		// When OR 60 is not defined, pack[1] is null and this check never returns 2.
		if (pack[0] != null && pack[0].equals(pack[1]))
			return 2;
		// A single time value serves every write, so the item and the pack carry the same change
		// time.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// nvl keeps the current status when OR 60 is not defined, but PREVSTATUS_ID is still
		// overwritten with the current status.
		SqlHelper.execute("update UNIQUEITEM set PREVSTATUS_ID = STATUS_ID, STATUS_ID = nvl(?, STATUS_ID), STATUSCHANGEDATE = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where UNIQUEITEM_ID = ?", pack[1], new Date(now.getTime()), getSysUserID(), now, uniqueItemID);
		// Reason code and employee IDs of 0 or less are written as NULL.
		SqlHelper.execute("update UNIQUEORPACK set CANCELREASONCODE_ID = ?, CANCELEMPLOYEE_ID = ?, CANCELCHARGENUMBER = ?, CANCELACTION = ?, "
				+ "CANCELTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?", reasonCodeID > 0 ? reasonCodeID : null,
				employeeID > 0 ? employeeID : null, chargeNumber, cancelAction, now, getSysUserID(), now, uniqueItemID);
		// Only the unique contents links of the pack are deleted; its UNIQUEORPACKCONTENTS rows
		// stay.
		SqlHelper.execute("delete from UNIQUEORPACKUNIQUECONTENTS where UNIQUEORPACKCONTENTS_ID in "
				+ "(select UNIQUEORPACKCONTENTS_ID from UNIQUEORPACKCONTENTS where UNIQUEITEM_ID = ?)", uniqueItemID);
		// Leaving the cart is the last step, and it removes only the pack's own cart link.
		deletePacksForCart(uniqueItemID);
		return 0;
	}

	@Override
	public void deletePacksForCart(long uniqueORPackID) throws ServerArchipelException {
		// takes the pack out of its cart
		PreparedStatement stmt = null;
		try {
			// The links of the items inside the pack stay; unloadFromCart removes those as well.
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
	public boolean existsORPackOnProducingDepositLocation(long businessUnitID, String oldSterileLocation, boolean sterile) throws ServerArchipelException {
		// packs produced by the business unit on the deposit location, sterile ones (with a treatment type) or the others
		return SqlHelper.row("select 1 from UNIQUEORPACK where PRODUCEDBYBU_ID = ? and DEPOSITSTOCKLOCATION = ? and "
				+ "case when TREATMENTTYPE_ID is null then 'N' else 'Y' end = ?", businessUnitID, oldSterileLocation, sterile ? "Y" : "N") != null;
	}

	@Override
	public long findNotDeliveredUniqueORPackIdForPackingNoteLine(long pnlID) throws ServerArchipelException {
		// a pack assembled for the packing note line that has no delivery scan yet, -1 when there is none
		return SqlHelper.queryLong(-1, "select min(UP.UNIQUEITEM_ID) from UNIQUEORPACK UP where UP.ASSEMBLYPACKINGNOTELINE_ID = ? and not exists "
				+ "(select 1 from DELIVERYSCAN D where D.UNIQUEITEM_LINK_ID = UP.UNIQUEITEM_ID)", pnlID);
	}

	@Override
	public ArrayList getAllPacksForSterilizationRun(long sterilizationRunID) throws ServerArchipelException {
		// All packs of the run are listed, cancelled ones included, with the run ID bound after
		// PACK_SELECT's language parameters.
		return packs(" where UPS.STERILIZATIONRUN_ID = ? order by UI.PRIMARYID", sterilizationRunID);
	}

	@Override
	public ArrayList<PersistentObject> getCustDepDistribPointForUniqueORPack(long uiID) throws ServerArchipelException {
		// the customer, the department and the distribution point of the pack, none when it has no distribution point
		ArrayList<PersistentObject> result = new ArrayList<PersistentObject>();
		// The joins are inner joins. An item without a distribution point, or one whose point has
		// no department, gives no row and so an empty list. Otherwise the list holds customer,
		// department and distribution point in that order, each object holding only its ID.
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
		// the packs of the group that lie on a deposit location, with their product and their sterilization charge and its
		// expiration date
		ArrayList<Object> values = new ArrayList<Object>();
		// The language ID goes first because the product description subquery holds the select's
		// first placeholder.
		values.add(getSession().getCurrentLanguage().getID());
		// Missing IDs are compared as -1 through nvl, so a group without a size, finishing method
		// or business unit still matches. For example, sizeDefinitionID 0 binds -1 and matches
		// rows whose SIZEDEFINITION_ID is null.
		String where = " where UP.DEPOSITSTOCKLOCATION is not null and UP.CANCELTIMESTAMP is null and UI.PRODUCT_ID = ? and nvl(UI.SIZEDEFINITION_ID, -1) = ? and "
				+ "nvl(UI.FINISHINGMETHOD_ID, -1) = ? and nvl(UP.PRODUCEDBYBU_ID, -1) = ? and nvl(UI.BUSINESSUNIT_ID, -1) = ?";
		// productID is bound as given, without the mapping to -1.
		values.add(productID);
		values.add(sizeDefinitionID > 0 ? sizeDefinitionID : -1);
		values.add(finishingMethodID > 0 ? finishingMethodID : -1);
		values.add(prodBUID > 0 ? prodBUID : -1);
		values.add(deliveryBUID > 0 ? deliveryBUID : -1);
		String sqlWhere = getSQLWhere(sc);
		if (sqlWhere != null) {
			where += " and " + sqlWhere;
			// Criteria values follow the fixed ones, because their clause is appended after the
			// fixed conditions.
			values.addAll(conditionValues(sc));
		}
		ArrayList<DTODepositORPackContents> result = new ArrayList<DTODepositORPackContents>();
		// Only packs that lie on a deposit location and are not cancelled are listed, sorted by ID
		// code.
		for (Object[] row : SqlHelper.rows("select UP.UNIQUEITEM_ID, UI.PRIMARYID, UP.PRODUCEDBYBU_ID, UI.BUSINESSUNIT_ID, P.CODE, "
				+ "(select DESCRIPTION from PRODUCT_DESC where PRODUCT_ID = UI.PRODUCT_ID and LANGUAGE_ID = ?), UP.DEPOSITSTOCKLOCATION, SR.CHARGENUMBER, SR.EXPIRATIONDATE "
				+ "from UNIQUEORPACK UP join UNIQUEITEM UI on UI.UNIQUEITEM_ID = UP.UNIQUEITEM_ID left join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID "
				+ "left join UNIQUEORPACKSTERILE UPS on UPS.UNIQUEITEM_ID = UP.UNIQUEITEM_ID left join STERILIZATIONRUN SR on "
				+ "SR.STERILIZATIONRUN_ID = UPS.STERILIZATIONRUN_ID" + where + " order by UI.PRIMARYID", values.toArray())) {
			DTODepositORPackContents dto = new DTODepositORPackContents();
			dto.setID(((Number) row[0]).longValue());
			dto.setPrimaryID((String) row[1]);
			dto.setProdBuID(toLong(row[2]));
			dto.setBuID(toLong(row[3]));
			dto.setProductCode((String) row[4]);
			dto.setProductDesc((String) row[5]);
			dto.setStayCode((String) row[6]);
			dto.setChargeNumber(row[7]);
			dto.setExpirationDate(row[8] == null ? null : new java.sql.Date(((java.util.Date) row[8]).getTime()));
			result.add(dto);
		}
		return result;
	}

	@Override
	public ArrayList<DTODepositORPacks> getDepositORPacks(SelectionCriteria sc) throws ServerArchipelException {
		// the packs on a deposit location per business unit, producing business unit, product, size and finishing method; the
		// conditions are on the columns of the grouped rows (BUSINESSUNIT_ID, PRODUCT_ID, ...)
		long languageID = getSession().getCurrentLanguage().getID();
		// Three language IDs feed the product, size and finishing method description subqueries,
		// which precede any criteria placeholder.
		ArrayList<Object> values = new ArrayList<Object>();
		for (int i = 0; i < 3; i++)
			values.add(languageID);
		String sqlWhere = getSQLWhere(sc);
		if (sqlWhere != null)
			values.addAll(conditionValues(sc));
		ArrayList<DTODepositORPacks> result = new ArrayList<DTODepositORPacks>();
		// The criteria filter the outer select, so they compare against its grouped columns and
		// aliases. Codes and descriptions depend on grouped IDs, so max only lifts each group's
		// single value into the select. AVAILABLEQTY counts the packs of the group.
		for (Object[] row : SqlHelper.rows("select * from (select UI.BUSINESSUNIT_ID, UP.PRODUCEDBYBU_ID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, "
				+ "UI.FINISHINGMETHOD_ID, max(P.CODE) PRODUCTCODE, max((select DESCRIPTION from PRODUCT_DESC where PRODUCT_ID = UI.PRODUCT_ID and "
				+ "LANGUAGE_ID = ?)) PRODUCTDESC, max(SD.CODE) SIZECODE, max((select DESCRIPTION from SIZEDEFINITION_DESC where SIZEDEFINITION_ID = "
				+ "UI.SIZEDEFINITION_ID and LANGUAGE_ID = ?)) SIZEDESC, max(FM.CODE) FMCODE, max((select DESCRIPTION from FINISHINGMETHOD_DESC where "
				+ "FINISHINGMETHOD_ID = UI.FINISHINGMETHOD_ID and LANGUAGE_ID = ?)) FMDESC, max(PBU.CODE) PRODBUCODE, max(PBU.DESCRIPTION) PRODBUDESC, "
				+ "count(*) AVAILABLEQTY from UNIQUEORPACK UP join UNIQUEITEM UI on UI.UNIQUEITEM_ID = UP.UNIQUEITEM_ID left join "
				+ "PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID left join "
				+ "FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = UI.FINISHINGMETHOD_ID left join BUSINESSUNIT PBU on PBU.BUSINESSUNIT_ID = "
				+ "UP.PRODUCEDBYBU_ID where UP.DEPOSITSTOCKLOCATION is not null and UP.CANCELTIMESTAMP is null group by UI.BUSINESSUNIT_ID, "
				+ "UP.PRODUCEDBYBU_ID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID)" + (sqlWhere != null ? " where " + sqlWhere : "")
				+ " order by PRODUCTCODE, SIZECODE, FMCODE", values.toArray())) {
			DTODepositORPacks dto = new DTODepositORPacks();
			// toLong gives -1 for a null group key, such as packs without a size definition.
			dto.setBuID(toLong(row[0]));
			dto.setProdBuID(toLong(row[1]));
			dto.setProductID(toLong(row[2]));
			dto.setSizeDefinitionID(toLong(row[3]));
			dto.setFinishingMethodID(toLong(row[4]));
			dto.setProductCode((String) row[5]);
			dto.setProductDesc((String) row[6]);
			dto.setSizeDefinitionCode((String) row[7]);
			dto.setSizeDefinitionDesc((String) row[8]);
			dto.setFinishingMethodCode((String) row[9]);
			dto.setFinishingMethodDesc((String) row[10]);
			dto.setProdBuCode((String) row[11]);
			dto.setProdBuDesc((String) row[12]);
			// The count is handed to the DTO as the raw row value.
			dto.setAvailableQty(row[13]);
			result.add(dto);
		}
		return result;
	}

	@Override
	public Date getORAssemblyDate(long uniqueItemID) throws ServerArchipelException {
		Object assembled = SqlHelper.value("select ASSEMBLETIMESTAMP from UNIQUEORPACK where UNIQUEITEM_ID = ?", uniqueItemID);
		// The result keeps the milliseconds of ASSEMBLETIMESTAMP in a java.sql.Date, and is null
		// when the value read is null.
		return assembled == null ? null : new Date(((java.util.Date) assembled).getTime());
	}

	@Override
	public ArrayList getORPackContents(SelectionCriteria sc) throws ServerArchipelException {
		// with the pack (packContentsID): the contents of the pack, its unique items and its non-unique lines; with the pack's
		// product and unique item (productID, uniqueItemID): the product's pack contents, each with the quantity assembled in it
		SelectionCriteria.ConditionObject pack = sc == null ? null : sc.getConditionForField("packContentsID");
		if (pack == null) {
			SelectionCriteria.ConditionObject product = sc == null ? null : sc.getConditionForField("productID");
			SelectionCriteria.ConditionObject item = sc == null ? null : sc.getConditionForField("uniqueItemID");
			ArrayList<PackContents> result = new ArrayList<PackContents>();
			if (product == null)
				return result;
			// Without an item condition, -1 is bound as the pack's item ID for the assembled
			// quantities.
			long uniqueItemID = item == null ? -1 : ((Number) item.value).longValue();
			// Values in placeholder order are the language ID, the item ID for the assembled
			// quantity, and the product condition's value compared with PC.PACK_ID. The assembled
			// quantity sums, over the pack's contents rows of the same sequence, the non-unique
			// quantity plus the count of linked unique items. For example, 2 non-unique plus 3
			// unique items give 5, and no rows give 0 through nvl.
			for (Object[] row : SqlHelper.rows("select PC.PACKCONTENTS_ID, PC.PACKSEQUENCE, PC.PRODUCT_ID, P.CODE, (select DESCRIPTION from PRODUCT_DESC "
					+ "where PRODUCT_ID = PC.PRODUCT_ID and LANGUAGE_ID = ?), PC.SIZEDEFINITION_ID, SD.CODE, PC.AMOUNT, (select nvl(sum(nvl(UOC.QTYNONUNIQUE, 0) "
					+ "+ (select count(*) from UNIQUEORPACKUNIQUECONTENTS UOUC where UOUC.UNIQUEORPACKCONTENTS_ID = UOC.UNIQUEORPACKCONTENTS_ID)), 0) from "
					+ "UNIQUEORPACKCONTENTS UOC where UOC.UNIQUEITEM_ID = ? and UOC.PACKSEQUENCE = PC.PACKSEQUENCE) from PACKCONTENTS PC left join PRODUCT P "
					+ "on P.PRODUCT_ID = PC.PRODUCT_ID left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = PC.SIZEDEFINITION_ID where PC.PACK_ID = ? "
					+ "order by PC.PACKSEQUENCE", getSession().getCurrentLanguage().getID(), uniqueItemID, product.value)) {
				PackContents pc = new PackContents(((Number) row[0]).longValue());
				// The pack sequence is narrowed to short.
				pc.setSequenceNumber((short) toLong(row[1]));
				Product p = new Product(toLong(row[2]));
				p.setCode((String) row[3]);
				p.setDescription((String) row[4]);
				pc.setProduct(p);
				// A line without a size definition gets no size object, rather than one with ID
				// -1.
				if (row[5] != null) {
					SizeDefinition sd = new SizeDefinition(toLong(row[5]));
					sd.setCode((String) row[6]);
					pc.setSizeDefinition(sd);
				}
				pc.setAmount((int) toLong(row[7]));
				pc.setQtyAssembled((int) toLong(row[8]));
				result.add(pc);
			}
			return result;
		}
		long languageID = getSession().getCurrentLanguage().getID();
		ArrayList<DTOORPackStatusControlPackContents> result = new ArrayList<DTOORPackStatusControlPackContents>();
		// Values are four language IDs, then the pack condition's value compared with
		// UOC.UNIQUEITEM_ID. The left join gives one row per unique item of a line, and one row
		// for a line without unique items. nvl takes product, size and finishing method from the
		// unique item when there is one, and from the contents line otherwise.
		for (Object[] row : SqlHelper.rows("select UOC.PACKSEQUENCE, UOC.ROWNUMBER, UOC.POSITIONNUMBER, UOC.LOTNUMBER, UOC.QTYNONUNIQUE, UOC.REMARK, "
				+ "P.CODE, (select DESCRIPTION from PRODUCT_DESC where PRODUCT_ID = nvl(UI.PRODUCT_ID, UOC.PRODUCT_ID) and LANGUAGE_ID = ?), SD.CODE, "
				+ "(select DESCRIPTION from SIZEDEFINITION_DESC where SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID and LANGUAGE_ID = ?), FM.CODE, FM.COLOR, "
				+ "(select DESCRIPTION from FINISHINGMETHOD_DESC where FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID and LANGUAGE_ID = ?), UI.UNIQUEITEM_ID, "
				+ "UI.PRIMARYID, UI.LASTSCANDATE, S.CODE, (select DESCRIPTION from STATUS_DESC where STATUS_ID = S.STATUS_ID and LANGUAGE_ID = ?), ST.CODE, "
				+ "ST.FACTORYDESCRIPTION, nvl(UOUC.SYSTEMUSER_ID, UOC.SYSTEMUSER_ID), nvl(UOUC.TIMESTAMP, UOC.TIMESTAMP) from UNIQUEORPACKCONTENTS UOC "
				+ "left join UNIQUEORPACKUNIQUECONTENTS UOUC on UOUC.UNIQUEORPACKCONTENTS_ID = UOC.UNIQUEORPACKCONTENTS_ID left join UNIQUEITEM UI on "
				+ "UI.UNIQUEITEM_ID = UOUC.UNIQUEITEM_ID left join PRODUCT P on P.PRODUCT_ID = nvl(UI.PRODUCT_ID, UOC.PRODUCT_ID) left join SIZEDEFINITION SD "
				+ "on SD.SIZEDEFINITION_ID = nvl(UI.SIZEDEFINITION_ID, UOC.SIZEDEFINITION_ID) left join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = "
				+ "nvl(UI.FINISHINGMETHOD_ID, UOC.FINISHINGMETHOD_ID) left join STATUS S on S.STATUS_ID = UI.STATUS_ID left join STAY ST on ST.STAY_ID = "
				+ "UI.STAY_ID where UOC.UNIQUEITEM_ID = ? order by UOC.PACKSEQUENCE, UI.PRIMARYID", languageID, languageID, languageID, languageID, pack.value)) {
			DTOORPackStatusControlPackContents dto = new DTOORPackStatusControlPackContents();
			dto.setSequenceNumber(row[0]);
			dto.setRowNumber(row[1]);
			dto.setPositionNumber(row[2]);
			dto.setLotNumber(row[3]);
			dto.setQuantityNonUnique(row[4]);
			dto.setRemark((String) row[5]);
			dto.setProductCode((String) row[6]);
			dto.setProductDesc((String) row[7]);
			dto.setSizeCode((String) row[8]);
			dto.setSizeDesc((String) row[9]);
			dto.setFinishingMethodCode((String) row[10]);
			dto.setFinishingMethodColor(row[11] == null ? null : row[11].toString());
			dto.setFinishingMethodDesc((String) row[12]);
			// For a line without a unique item this is -1.
			dto.setUpucUniqueItemID(toLong(row[13]));
			dto.setIDCode((String) row[14]);
			dto.setLastScanDate(toDate(row[15]));
			dto.setStatusCode((String) row[16]);
			dto.setStatusDesc((String) row[17]);
			dto.setStayCode(row[18] == null ? null : row[18].toString());
			dto.setStayDesc((String) row[19]);
			dto.setSystemUser(row[20]);
			// User and time come from the unique contents link when it exists, else from the
			// contents line.
			dto.setTimestamp(row[21] == null ? null : new Timestamp(((java.util.Date) row[21]).getTime()));
			result.add(dto);
		}
		return result;
	}

	@Override
	public ArrayList getORPacks(SelectionCriteria sc, long intBusinessUnitID, long procBusinessUnitID, int dateType, Date from, Date to, boolean forDepositORPack) throws ServerArchipelException {
		// the packs of the conditions (see getDBColumnByProperty) at the business unit (intBusinessUnitID) produced by the business
		// unit (procBusinessUnitID), whose packing note's production (date type 1) or delivery date (2) lies in the days from to;
		// for the deposit only the packs on a deposit location
		StringBuilder where = new StringBuilder(" where 1 = 1");
		ArrayList<Object> values = new ArrayList<Object>();
		// Business unit IDs of 0 or less add no filter.
		if (intBusinessUnitID > 0) {
			where.append(" and UI.BUSINESSUNIT_ID = ?");
			values.add(intBusinessUnitID);
		}
		if (procBusinessUnitID > 0) {
			where.append(" and UP.PRODUCEDBYBU_ID = ?");
			values.add(procBusinessUnitID);
		}
		// Any other date type adds no date filter.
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
		if (forDepositORPack)
			where.append(" and UP.DEPOSITSTOCKLOCATION is not null");
		String sqlWhere = getSQLWhere(sc);
		if (sqlWhere != null) {
			where.append(" and ").append(sqlWhere);
			values.addAll(conditionValues(sc));
		}
		// packs puts the language IDs in front, so these values bind after PACK_SELECT's eight.
		return packs(where.append(" order by UI.PRIMARYID").toString(), values.toArray());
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
		// the packs with the ID codes from the first to the last one, that fit in the cart's volume: a pack of another product than
		// the first one goes into differentPacks, a pack that has contents or lies on a cart already into packsAlreadyAssigned
		// (each code followed by ", "), the others into packsList and packsCode
		Object[] first = SqlHelper.row("select UI.PRODUCT_ID from UNIQUEORPACK UP join UNIQUEITEM UI on UI.UNIQUEITEM_ID = UP.UNIQUEITEM_ID "
				+ "where UI.PRIMARYID = ?", firstUniqueItemID);
		// When the first code is not an OR pack, the method returns without touching any output.
		if (first == null)
			return;
		// volume sums only the packs accepted so far.
		double volume = 0;
		// The range compares ID codes with between in PRIMARYID order. The last column is 1 when
		// the pack has contents rows or a cart link.
		for (Object[] row : SqlHelper.rows("select UP.UNIQUEITEM_ID, UI.PRIMARYID, UI.PRODUCT_ID, nvl(P.VOLUMEUNITS, 0), case when exists (select 1 "
				+ "from UNIQUEORPACKCONTENTS UOC where UOC.UNIQUEITEM_ID = UP.UNIQUEITEM_ID) or exists (select 1 from UNIQUEORPACKCART UPC where "
				+ "UPC.UNIQUEITEM_ID = UP.UNIQUEITEM_ID) then 1 else 0 end from UNIQUEORPACK UP join UNIQUEITEM UI on UI.UNIQUEITEM_ID = UP.UNIQUEITEM_ID "
				+ "left join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID where UI.PRIMARYID between ? and ? order by UI.PRIMARYID", firstUniqueItemID,
				lastUniqueItemID)) {
			String code = (String) row[1];
			// The product check comes before the assigned check, so a pack of another product is
			// reported only as different.
			if (!first[0].equals(row[2])) {
				differentPacks.append(code).append(", ");
			} else if (((Number) row[4]).intValue() == 1) {
				packsAlreadyAssigned.append(code).append(", ");
			} else {
				// A product without VOLUMEUNITS counts as 0.
				volume += ((Number) row[3]).doubleValue();
				// A cartVolume of 0 or less means no limit. For example, with volume 10 and packs
				// of 4, the first two reach 8 and the third makes 12 and ends the loop, so two are
				// accepted and no later code is classified.
				if (cartVolume > 0 && volume > cartVolume)
					break;
				packsList.add(((Number) row[0]).longValue());
				packsCode.add(code);
			}
		}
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
		// No pack row and a null treatment type both yield -1.
		return packs.isEmpty() || packs.get(0).getTreatmentType() == null ? -1 : packs.get(0).getTreatmentType().getID();
	}

	@Override
	public ArrayList getUniqueItemsFromUPUC(long uniqueItemID) throws ServerArchipelException {
		// the unique items in the pack, as pool items
		ArrayList<UniqueItemPool> result = new ArrayList<UniqueItemPool>();
		// getPackContent needs only the ID, so a new UniqueItemPool carries it.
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
		// The pack's own columns are saved into read before pdUniqueItem.loadInfo fills in the
		// unique item data, then copied back. Whatever loadInfo sets on the object, the pack keeps
		// the values read from UNIQUEORPACK.
		UniqueORPack read = new UniqueORPack(uniqueItemID);
		readFrom(pack, read);
		pdUniqueItem.loadInfo(pack);
		readFrom(read, pack);
		return pack;
	}

	/** copies the pack's own columns */
	private static void readFrom(UniqueORPack from, UniqueORPack to) {
		// Only these four values are copied; the ID of to stays as it is.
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
		// This selects on the pack's key and yields null when no row matches.
		ArrayList<DTOORPackStatusControlPacks> packs = packs(" where UP.UNIQUEITEM_ID = ?", packID);
		return packs.isEmpty() ? null : packs.get(0);
	}

	@Override
	public ArrayList loadPacksPrintRecallReportForSterilizatioRun(long sterilizationRunID) throws ServerArchipelException {
		// the run's packs that were recalled (cancelled with action 1)
		return packs(" where UPS.STERILIZATIONRUN_ID = ? and UP.CANCELACTION = 1 order by UI.PRIMARYID", sterilizationRunID);
	}

	@Override
	public void unloadFromCart(long uniqueORPackID, long employeeID) throws ServerArchipelException {
		// the pack and its items leave their cart
		SqlHelper.execute("delete from UNIQUEORPACKCART where UNIQUEITEM_ID = ? or UNIQUEITEM_ID in (select UOUC.UNIQUEITEM_ID from "
				+ "UNIQUEORPACKUNIQUECONTENTS UOUC, UNIQUEORPACKCONTENTS UOC where UOUC.UNIQUEORPACKCONTENTS_ID = UOC.UNIQUEORPACKCONTENTS_ID "
				+ "and UOC.UNIQUEITEM_ID = ?)", uniqueORPackID, uniqueORPackID);
		// Clearing the loader and the load time makes the pack read as not loaded.
		SqlHelper.execute("update UNIQUEORPACK set LOADEMPLOYEE_ID = null, LOADTIMESTAMP = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?",
				getSysUserID(), new Timestamp(System.currentTimeMillis()), uniqueORPackID);
	}

	@Override
	public void updateAssembleTimestamp(long uniqueORPackID, boolean endAssemble) throws ServerArchipelException {
		// The column name is chosen in code, not bound. The chosen column is set to now each time,
		// overwriting any earlier value.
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
			// An ID of 0 or less clears the treatment type, so the queries above treat the pack as
			// non-sterile.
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
		// nvl keeps the existing assembler when none is given, and keeps the first assembly time
		// once set. With usesDepositLocations false, NULL is bound and the deposit location stays.
		// For example, a second call with assembleEmployeeID 0 leaves both assembly columns
		// unchanged.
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

	/** the values of the conditions of sc, in their order, as getSQLWhere binds them */
	private ArrayList<Object> conditionValues(SelectionCriteria sc) {
		ArrayList<Object> values = new ArrayList<Object>();
		// Conditions with operator 13 or 14 contribute no value; getBinding supplies the value of
		// each other condition by its index.
		for (int i = 0; i < sc.getNoConditions(); i++) {
			if (sc.getRelOperator(i) != 13 && sc.getRelOperator(i) != 14)
				values.add(getBinding(i, sc));
		}
		return values;
	}

	/** the columns of the status control's conditions on the aliases of PACK_SELECT; the deposit's on the grouped columns */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "orPackProduct": return "UI.PRODUCT_ID";
		case "orPackChargeNumber": return "SR.CHARGENUMBER";
		case "orPackStatus": return "UI.STATUS_ID";
		// A lot number condition compares against the highest lot number among the pack's
		// contents, as text.
		case "orPackLotNumber": return "(select max(to_char(UOC.LOTNUMBER)) from UNIQUEORPACKCONTENTS UOC where UOC.UNIQUEITEM_ID = UP.UNIQUEITEM_ID)";
		case "orPackSterilizer": return "SR.STERILIZER_ID";
		case "orPackNoteNumber": return "PN.NOTENUMBER";
		case "orPackCustomer": return "D.CUSTOMER_ID";
		case "orPackExpirationDate": return "SR.EXPIRATIONDATE";
		case "orPackLabelGeneratedDate": return "UP.CREATIONTIMESTAMP";
		case "orPackAssembledDate": return "UP.ASSEMBLETIMESTAMP";
		case "orPackLoadedDate": return "UP.LOADTIMESTAMP";
		case "orPackSterilizedDate": return "UPS.STERILIZATIONTIMESTAMP";
		// This is the same expression as the delivery time column of PACK_SELECT.
		case "orPackDeliveredDate": return "(select max(SCANTIMESTAMP) from DELIVERYSCAN where UNIQUEITEM_LINK_ID = UP.UNIQUEITEM_ID)";
		case "orPackSterile": return "case when UP.TREATMENTTYPE_ID is null then 0 else 1 end";
		case "orPackPrimaryID": return "UI.PRIMARYID";
		default:
			// Other properties go to the base mapping, and when that returns null, to the
			// upper-cased name, such as AVAILABLEQTY for availableQty.
			String column = super.getDBColumnByProperty(property);
			return column != null ? column : property.toUpperCase();
		}
	}

	@Override
	public boolean validateUIStatusIfUIIsPackContent(long uniqueItemID) throws ServerArchipelException {
		// valid when the item lies in no OR pack or its pack is in circulation (20) or in stock (30)
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// UI here is the pack (UOC.UNIQUEITEM_ID), not the scanned item, so the pack's status
			// is checked. Any status whose code is neither 20 nor 30 makes a row.
			stmt = Transaction.getConnection().prepareStatement("select 1 from UNIQUEORPACKUNIQUECONTENTS UOUC, UNIQUEORPACKCONTENTS UOC, UNIQUEITEM UI "
					+ "where UOUC.UNIQUEORPACKCONTENTS_ID = UOC.UNIQUEORPACKCONTENTS_ID and UOC.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UOUC.UNIQUEITEM_ID = ? "
					+ "and not exists (select 1 from STATUS S where S.STATUS_ID = UI.STATUS_ID and S.CODE in ('20', '30'))");
			stmt.setLong(1, uniqueItemID);
			rs = stmt.executeQuery();
			// No such row gives true, which includes the case where the item lies in no pack.
			return !rs.next();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// After the handler returns, a failure counts as not valid.
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
