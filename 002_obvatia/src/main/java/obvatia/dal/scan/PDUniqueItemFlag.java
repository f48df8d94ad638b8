package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.scan.RepairPointerInfo;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.UniqueItemsSelectFilter;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDFlag;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The flags of a unique item (UNIQUEITEMFLAG), each from its start date on, with a free text. The
 * ID of an item flag is the ID of its flag; the parent is the unique item.
 */
@Repository
public class PDUniqueItemFlag extends PDPOChild<UniqueItemFlag> implements IPDUniqueItemFlag {

	private static final String SELECT = "select FLAG_ID, STARTDATE, FREETEXT, SYSTEMUSER_ID, TIMESTAMP from UNIQUEITEMFLAG where UNIQUEITEM_ID = ?";

	/** the automatic flag types (AUTOMATICFLAG_ID) that the methods below name */
	private static final int AUTO_FLAG_REPLACEMENT = 4;
	private static final int AUTO_FLAG_SHOW_ON_REPLACEMENT = 20;
	private static final int AUTO_FLAG_SUBSTITUTE = 12;
	/** the automatic flag of the garments to come back because their wearer, product line or customer quits */
	private static final int AUTO_FLAG_QUIT = 24;

	private IPDFlag pdFlag;

	public PDUniqueItemFlag() {
		super("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE, FREETEXT, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?)",
				"update UNIQUEITEMFLAG set STARTDATE = ?, FREETEXT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ? and FLAG_ID = ?",
				"delete from UNIQUEITEMFLAG where UNIQUEITEM_ID = ? and FLAG_ID = ?");
		TABLENAME = "UNIQUEITEMFLAG";
		TABLE_FIELDS = "UNIQUEITEM_ID,FLAG_ID,STARTDATE,FREETEXT,SYSTEMUSER_ID,TIMESTAMP";
	}

	/** the item flags of the rows of the statement (SELECT and more conditions), with their flags loaded */
	private ArrayList<UniqueItemFlag> select(String sqlStatement, long uniqueItemID, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueItemFlag> flags = new ArrayList<UniqueItemFlag>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, uniqueItemID);
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 2, parameters[i]);
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueItemFlag flag = new UniqueItemFlag(rs.getLong(1));
				flag.setID(rs.getLong(1));
				flag.setUniqueItemID(uniqueItemID);
				flag.setStartDate(rs.getDate(2));
				flag.setFreeText(rs.getString(3));
				flag.setSystemUserID(rs.getLong(4));
				flag.setTimestamp(rs.getTimestamp(5));
				flags.add(flag);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (UniqueItemFlag flag : flags) {
			Date startDate = flag.getStartDate();
			String freeText = flag.getFreeText();
			pdFlag.loadInfo(flag);
			flag.setStartDate(startDate);
			flag.setFreeText(freeText);
		}
		return flags;
	}

	@Override
	public ArrayList<UniqueItemFlag> loadAll(long parentID) throws ServerArchipelException {
		return loadAll(parentID, false);
	}

	/** @param justActive only the flags that started */
	@Override
	public ArrayList<UniqueItemFlag> loadAll(long uniqueItemID, boolean justActive) throws ServerArchipelException {
		return select(SELECT + (justActive ? " and STARTDATE <= sysdate" : "") + " order by STARTDATE, FLAG_ID", uniqueItemID);
	}

	/** @return the flag of the item, null if the item does not have it */
	@Override
	public UniqueItemFlag getUniqueItemFlag(long uisiID, long flagID) throws ServerArchipelException {
		ArrayList<UniqueItemFlag> flags = select(SELECT + " and FLAG_ID = ?", uisiID, flagID);
		return flags == null || flags.isEmpty() ? null : flags.get(0);
	}

	/** the started flags of the item, with the descriptions of their flags (in every language) */
	@Override
	public List<UniqueItemFlag> loadAllForWEB(long uniqueItemId, long languageId) throws ServerArchipelException {
		return select(SELECT + " and STARTDATE <= sysdate order by STARTDATE, FLAG_ID", uniqueItemId);
	}

	@Override
	public boolean existsFlagForUniqueItem(long flagID, long uinpID) throws ServerArchipelException {
		return queryValue("select 1 from UNIQUEITEMFLAG where FLAG_ID = ? and UNIQUEITEM_ID = ?", flagID, uinpID) != null;
	}

	/** whether the item carries the flag of the automatic flag type */
	@Override
	public boolean existsAutomaticFlagForUnique(int automaticFlag, long uniqueItemID) throws ServerArchipelException {
		return queryValue("select 1 from UNIQUEITEMFLAG UIF, AUTOMATICFLAG AF where UIF.FLAG_ID = AF.FLAG_ID and AF.AUTOMATICFLAG_ID = ? "
				+ "and UIF.UNIQUEITEM_ID = ?", automaticFlag, uniqueItemID) != null;
	}

	/** @return the free text of the item's repair flag, null if it has none */
	@Override
	public String getFreeTextRepairFlag(long uiID) throws ServerArchipelException {
		return (String) queryValue("select UIF.FREETEXT from UNIQUEITEMFLAG UIF, FLAG F where UIF.FLAG_ID = F.FLAG_ID and F.REPAIR = 'Y' "
				+ "and UIF.UNIQUEITEM_ID = ? order by UIF.STARTDATE desc", uiID);
	}

	/** @return the free text of the item's "show on replacement" flag that starts after today, null if none */
	@Override
	public String getFreeTextReplacementFlagFutureDate(long uniqueItemID) throws ServerArchipelException {
		return (String) queryValue("select UIF.FREETEXT from UNIQUEITEMFLAG UIF, AUTOMATICFLAG AF where UIF.FLAG_ID = AF.FLAG_ID "
				+ "and AF.AUTOMATICFLAG_ID = ? and UIF.UNIQUEITEM_ID = ? and UIF.STARTDATE > sysdate order by UIF.STARTDATE",
				AUTO_FLAG_SHOW_ON_REPLACEMENT, uniqueItemID);
	}

	@Override
	public void removeUniqueItemFlag(long uniqueItemID, long flagID) throws ServerArchipelException {
		update("delete from UNIQUEITEMFLAG where UNIQUEITEM_ID = ? and FLAG_ID = ?", uniqueItemID, flagID);
	}

	@Override
	public void removeUniqueItemFlagForFlag(long uniqueItemID, long flagID) throws ServerArchipelException {
		removeUniqueItemFlag(uniqueItemID, flagID);
	}

	/** sets the start date and free text of the item's flag */
	@Override
	public void updateUniqueItemFlagForWS(UniqueItemFlag uiFlagForUpdate) throws ServerArchipelException {
		update(STORE, uiFlagForUpdate.getStartDate(), uiFlagForUpdate.getFreeText(), getSysUserID(), now(), parentOf(uiFlagForUpdate),
				uiFlagForUpdate.getID());
	}

	/** gives the item the flag from the date on with the free text, or moves the flag it has to that date and text */
	@Override
	public Object addUniqueItemFlagRA(long uniqueItemID, long flagID, Date startDate, String freeText) throws ServerArchipelException {
		if (update(STORE, startDate, freeText, getSysUserID(), now(), uniqueItemID, flagID) == 0)
			update(CREATE, uniqueItemID, flagID, startDate, freeText, getSysUserID(), now());
		return null;
	}

	/** removes the flags of the items */
	@Override
	public void removeFlagForUniqueItemsPerFabricCharge(ArrayList<UniqueItemPool> uniqueItems, long flagID) throws ServerArchipelException {
		if (uniqueItems == null)
			return;
		for (UniqueItemPool ui : uniqueItems)
			removeUniqueItemFlag(ui.getID(), flagID);
	}

	// ---------------------------------------------------------------- child rows

	private void bind(PreparedStatement stmt, int idx, UniqueItemFlag obj, long sysUserID) throws SQLException {
		stmt.setDate(idx++, obj.getStartDate());
		stmt.setString(idx++, obj.getFreeText());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, now());
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, UniqueItemFlag obj, long sysUserID) throws Exception {
		stmt.setLong(1, parentID);
		stmt.setLong(2, obj.getID());
		bind(stmt, 3, obj, sysUserID);
		stmt.executeUpdate();
		return obj.getID();
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, UniqueItemFlag obj, long sysUserID) throws Exception {
		bind(stmt, 1, obj, sysUserID);
		stmt.setLong(5, parentID);
		stmt.setLong(6, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, UniqueItemFlag obj) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, obj.getID());
		if (stmt.executeUpdate() < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return parentOf((UniqueItemFlag) po);
	}

	/** the unique item of the item flag */
	private static long parentOf(UniqueItemFlag flag) {
		return flag.getUniqueItemID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "UniqueItemFlag " + (po == null ? "" : ((UniqueItemFlag) po).getCode());
	}

	// ---------------------------------------------------------------- helpers

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	/** @return the first column of the first row, null without a row */
	private Object queryValue(String sql, Object... args) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < args.length; i++)
				stmt.setObject(i + 1, args[i]);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the number of rows changed */
	private int update(String sql, Object... args) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < args.length; i++)
				stmt.setObject(i + 1, args[i]);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateUniqueItemFlagReplacementOnDeliveryNoteProcessing(long pnID, Date deliveryDate) throws ServerArchipelException {
		// the items delivered on the packing note that replace others: the pending replacement flags of the items of
		// their work orders start on the delivery date
		Flag flag = autoFlag(AUTO_FLAG_REPLACEMENT);
		if (flag == null || deliveryDate == null)
			return;
		update("update UNIQUEITEMFLAG set STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FLAG_ID = ? and STARTDATE > ? and UNIQUEITEM_ID in "
				+ "(select UINP.UNIQUEITEM_ID from UNIQUEITEMNONPOOL UINP join WORKORDERLINE WOL on WOL.WORKORDERLINE_ID = UINP.REPLACEMENTWORKORDERLINE_ID "
				+ "where WOL.WORKORDER_ID in (select UI.REPLACEMENTWORKORDER_ID from DELIVERYSCAN DS join UNIQUEITEM_LINK UL on UL.UNIQUEITEM_LINK_ID = DS.UNIQUEITEM_LINK_ID "
				+ "join UNIQUEITEM UI on UI.UNIQUEITEM_ID = UL.UNIQUEITEM_ID where DS.PACKINGNOTE_ID = ?))", deliveryDate, getSysUserID(), now(), flag.getID(),
				deliveryDate, pnID);
	}

	@Override
	public void createUniqueItemFlagWhenForReplacedItems(long invoicelineID, long lossFlagID, Date invoiceDate) throws ServerArchipelException {
		// the items charged on the loss invoice line get the loss flag
		putFlag("select UNIQUEITEM_ID from UNIQUEITEMFIXEDINFO where LOSSCHARGEINVOICELINE_ID = ?", new Object[] { invoicelineID }, lossFlagID,
				invoiceDate, null);
	}

	@Override
	public void createUniqueItemFlagWhenMakeCOG(ArrayList wiLinesForMakeCOGGracePeriod, long lossFlagID, Date invoiceDate) throws ServerArchipelException {
		// the items charged for loss of the wearer inventories (their IDs) get the loss flag
		if (wiLinesForMakeCOGGracePeriod == null)
			return;
		for (Object wearerInventoryID : wiLinesForMakeCOGGracePeriod)
			putFlag("select UNIQUEITEM_ID from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = ? and CHARGEDFORLOSS = 'Y'", new Object[] { wearerInventoryID },
					lossFlagID, invoiceDate, null);
	}

	@Override
	public int updateUniqueItemFlagWhenReplaced(Connection connection, long workOrderLineID, long workOrderID, int quantity, boolean flag, int startRentFrom, Date startDateFullRent, boolean flag2, boolean flag3) throws ServerArchipelException {
		// the start rent values are not kept with the item flags
		return updateWhenReplaced(connection, workOrderLineID, workOrderID, quantity);
	}

	@Override
	public int updateUniqueItemFlagWhenSubstitute(long workOrderLineID, int quantity) throws ServerArchipelException {
		// the pending substitute flags (automatic flag 12) of the items that the work order line replaces start today,
		// the oldest issues first, at most quantity of them (-1: all)
		Flag flag = autoFlag(AUTO_FLAG_SUBSTITUTE);
		if (flag == null)
			return 0;
		Date today = new Date(System.currentTimeMillis());
		int noOfItems = 0;
		for (Long uniqueItemID : obvatia.dal.SqlHelper.longs("select UINP.UNIQUEITEM_ID from UNIQUEITEMNONPOOL UINP "
				+ "join UNIQUEITEMFLAG UIF on UIF.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID left join UNIQUEITEMFIXEDINFO UIFI on UIFI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID "
				+ "where UIF.FLAG_ID = ? and UIF.STARTDATE > ? and UINP.REPLACEMENTWORKORDERLINE_ID = ? order by UIFI.LASTISSUEDATE, UINP.UNIQUEITEM_ID",
				flag.getID(), today, workOrderLineID)) {
			if (quantity != -1 && noOfItems >= quantity)
				break;
			update("update UNIQUEITEMFLAG set STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ? and FLAG_ID = ?", today, getSysUserID(),
					now(), uniqueItemID, flag.getID());
			noOfItems++;
		}
		return noOfItems;
	}

	@Override
	public void removeUniqueItemFlagForPLPC(long customer_ID, long prodID, long fmID, long sdID) throws ServerArchipelException {
		// the customer keeps the product line: its garments lose the quit flag
		removeQuitFlag(PLPC_ITEMS, new Object[] { customer_ID, prodID, fmID, sdID, sdID });
	}

	@Override
	public void createOrUpdateUniqueItemFlagForPLPC(long customer_ID, long prodID, long fmID, long sdID, Date flagStartDate) throws ServerArchipelException {
		// the customer's product line ends: its garments are to come back, with the quit flag from the date on
		Flag flag = autoFlag(AUTO_FLAG_QUIT);
		if (flag != null)
			putFlag(PLPC_ITEMS, new Object[] { customer_ID, prodID, fmID, sdID, sdID }, flag.getID(), flagStartDate, null);
	}

	/** the garments of a customer (parameter), in circulation or not */
	private static final String CUSTOMER_ITEMS = "select UNIQUEITEM_ID from UNIQUEITEM where RELATEDCUSTOMER_ID = ?";

	/** the garments of a product line of a customer (parameters: customer, product, finishing method, size twice: -1 any size) */
	private static final String PLPC_ITEMS = CUSTOMER_ITEMS + " and PRODUCT_ID = ? and nvl(FINISHINGMETHOD_ID, -1) = ? and (? = -1 or SIZEDEFINITION_ID = ?)";

	/** the items of the statement lose the quit flag of the plant */
	private void removeQuitFlag(String items, Object[] parameters) throws ServerArchipelException {
		Flag flag = autoFlag(AUTO_FLAG_QUIT);
		if (flag == null)
			return;
		Object[] values = new Object[parameters.length + 1];
		values[0] = flag.getID();
		System.arraycopy(parameters, 0, values, 1, parameters.length);
		update("delete from UNIQUEITEMFLAG where FLAG_ID = ? and UNIQUEITEM_ID in (" + items + ")", values);
	}

	@Override
	public long getCountForUniqueItemsFlag(boolean bPutFlag, Flag flag, String flagRemark, Date flagDate, UniqueItemsSelectFilter filter) throws ServerArchipelException {
		// the items of the selection that the flag is put on, or on a removal those of them that have the flag
		ArrayList<Object> parameters = new ArrayList<Object>();
		String items = selectedItems(filter, parameters);
		if (!bPutFlag)
			parameters.add(flag.getID());
		return obvatia.dal.SqlHelper.queryLong(0, "select count(*) from (" + items + ") X" + (bPutFlag ? ""
				: " where exists (select 1 from UNIQUEITEMFLAG F where F.UNIQUEITEM_ID = X.UNIQUEITEM_ID and F.FLAG_ID = ?)"), parameters.toArray());
	}

	@Override
	public void putUniqueItemsFlag(CallbackObject pl, boolean bPutFlag, Flag flag, String flagRemark, Date flagDate, UniqueItemsSelectFilter filter) throws ServerArchipelException {
		// the flag is put on the items of the selection from the date on, or taken from them
		obvatia.util.ProxyCallbackProgressListener progress = pl == null ? null : new obvatia.util.ProxyCallbackProgressListener(pl);
		if (progress != null)
			progress.startProcess();
		try {
			ArrayList<Object> parameters = new ArrayList<Object>();
			String items = selectedItems(filter, parameters);
			if (bPutFlag) {
				putFlag(items, parameters.toArray(), flag.getID(), flagDate, flagRemark);
			} else {
				parameters.add(0, flag.getID());
				update("delete from UNIQUEITEMFLAG where FLAG_ID = ? and UNIQUEITEM_ID in (" + items + ")", parameters.toArray());
			}
		} finally {
			if (progress != null)
				progress.endProcess();
		}
	}

	@Override
	public int updateUniqueItemFlagWhenReplaced(long workOrderLineID, long id, int quantity) throws ServerArchipelException {
		return updateWhenReplaced(Transaction.getConnection(), workOrderLineID, id, quantity);
	}

	@Override
	public int updateUniqueItemFlagWhenReplaced(long workOrderLineID, long workOrderID, int quantity, boolean flag) throws ServerArchipelException {
		return updateWhenReplaced(Transaction.getConnection(), workOrderLineID, workOrderID, quantity);
	}

	@Override
	public void createOrUpdateUniqueItemFlag(long customer_ID, Date date) throws ServerArchipelException {
		// the customer goes inactive: all its garments are to come back, with the quit flag from the date on
		Flag flag = autoFlag(AUTO_FLAG_QUIT);
		if (flag != null)
			putFlag(CUSTOMER_ITEMS, new Object[] { customer_ID }, flag.getID(), date, null);
	}

	@Override
	public void removeUniqueItemFlag(long customer_ID) throws ServerArchipelException {
		// the customer stays active: its garments lose the quit flag
		removeQuitFlag(CUSTOMER_ITEMS, new Object[] { customer_ID });
	}

	@Override
	public ArrayList getAllTreatmentTypesForUniqueItem(long uniqueItemID) throws ServerArchipelException {
		// the treatment types whose check scheme flags the item carries
		ArrayList<obvatia.bl.product.TreatmentType> result = new ArrayList<obvatia.bl.product.TreatmentType>();
		for (Object[] row : obvatia.dal.SqlHelper.rows("select distinct TT.TREATMENTTYPE_ID, TT.CODE from UNIQUEITEMFLAG UIF join TREATMENTCHECKSCHEMEDETAIL TCSD "
				+ "on TCSD.FLAG_ID = UIF.FLAG_ID join TREATMENTTYPE TT on TT.TREATMENTTYPE_ID = TCSD.TREATMENTTYPE_ID where UIF.UNIQUEITEM_ID = ? order by 2",
				uniqueItemID)) {
			obvatia.bl.product.TreatmentType type = new obvatia.bl.product.TreatmentType(((Number) row[0]).longValue());
			type.setCode((String) row[1]);
			result.add(type);
		}
		return result;
	}

	@Override
	public ArrayList<RepairPointerInfo> getAllRepairPointers(SelectionCriteria selections) throws ServerArchipelException {
		// the repair pointers of the selection (by item and flag, as the item flags), with their repair types
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RepairPointerInfo> pointers = new ArrayList<RepairPointerInfo>();
		try {
			String sqlWhere = getSQLWhere(selections);
			stmt = Transaction.getConnection().prepareStatement("select REPAIRTYPE_ID, REPAIRICON_ID, FRONT, FREETEXT from UNIQUEITEMREPAIRPOINTER"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by UNIQUEITEM_ID, FLAG_ID, REPAIRTYPE_ID, REPAIRICON_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, selections);
			rs = stmt.executeQuery();
			while (rs.next()) {
				RepairPointerInfo rp = new RepairPointerInfo();
				long repairTypeID = rs.getLong(1);
				if (!rs.wasNull()) {
					obvatia.bl.scan.RepairType type = new obvatia.bl.scan.RepairType(repairTypeID);
					genericLoadInfo(type);
					rp.setRepairType(type);
				}
				rp.setRepairIconID(rs.getInt(2));
				rp.setFront("Y".equals(rs.getString(3)));
				rp.setFreeText(rs.getString(4));
				pointers.add(rp);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return pointers;
	}

	@Override
	public void createOrUpdateUniqueItemFlag(long customerID, long wearerID, long flagID, java.util.Date attachFlagStartDate, String attachFlagRemark, ArrayList wearerEmploymentIDs) throws ServerArchipelException {
		// the items of the wearer (of the employments given, else of all) get the flag from the date on with the remark
		if (flagID <= 0)
			return;
		StringBuilder items = new StringBuilder("select UINP.UNIQUEITEM_ID from UNIQUEITEMNONPOOL UINP, WEAREREMPLOYMENT WE "
				+ "where UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and WE.WEARER_ID = ?");
		ArrayList<Object> parameters = new ArrayList<Object>();
		parameters.add(wearerID);
		if (wearerEmploymentIDs != null && !wearerEmploymentIDs.isEmpty()) {
			items.append(" and ").append(ABSUtil.prepareConditionsForSqlInSplitted("WE.WEAREREMPLOYMENT_ID", wearerEmploymentIDs.size()));
			parameters.addAll(wearerEmploymentIDs);
		}
		putFlag(items.toString(), parameters.toArray(), flagID, attachFlagStartDate == null ? null : new Date(attachFlagStartDate.getTime()), attachFlagRemark);
	}

	@Override
	public void deleteUPUCRemovableFlags(long uniqueItemID) throws ServerArchipelException {
		// the item of a pack delivered loses the flags that the flag options let a scan remove
		update("delete from UNIQUEITEMFLAG where UNIQUEITEM_ID = ? and FLAG_ID in (select FLAG_ID from FLAGOPTIONS where REMOVE = 'Y')", uniqueItemID);
	}

	@Override
	public void removeUniqueItemFlagWhenReplaced(long replacementWorkOrderID, int arg1, int arg2, boolean arg3) throws ServerArchipelException {
		// the "show on replacement" flags of the items that the work order replaces are done
		Flag flag = autoFlag(AUTO_FLAG_SHOW_ON_REPLACEMENT);
		if (flag != null)
			update("delete from UNIQUEITEMFLAG where FLAG_ID = ? and UNIQUEITEM_ID in (select UNIQUEITEM_ID from UNIQUEITEM where REPLACEMENTWORKORDER_ID = ?)",
					flag.getID(), replacementWorkOrderID);
	}

	@Override
	public void removeForTreatmentTypeIDs(long uniqueItemID, ArrayList treatmentTypeIDs) throws ServerArchipelException {
		// the item's flags that ask for the treatments registered
		if (treatmentTypeIDs == null || treatmentTypeIDs.isEmpty())
			return;
		Object[] parameters = new Object[treatmentTypeIDs.size() + 1];
		parameters[0] = uniqueItemID;
		for (int i = 0; i < treatmentTypeIDs.size(); i++)
			parameters[i + 1] = treatmentTypeIDs.get(i);
		update("delete from UNIQUEITEMFLAG where UNIQUEITEM_ID = ? and FLAG_ID in (select FLAG_ID from TREATMENTCHECKSCHEMEDETAIL where "
				+ ABSUtil.prepareConditionsForSqlInSplitted("TREATMENTTYPE_ID", treatmentTypeIDs.size()) + ")", parameters);
	}


	/**
	 * The statement selecting the IDs (UNIQUEITEM_ID) of the items of the selection, its values added to parameters:
	 * personalized garments by customer, department, wearer, employment and function, pool items in general (type 1) or
	 * of customers and departments; both by product, size and finishing method and (filter type 2) by washes, last
	 * scan, last issue, date of the flag to remove and date the wearer went inactive. Each range compares codes or
	 * numbers, from the bound's row on to the other's; an unset bound leaves its side open.
	 */
	private static String selectedItems(UniqueItemsSelectFilter f, ArrayList<Object> parameters) {
		StringBuilder sql = new StringBuilder("select UI.UNIQUEITEM_ID from UNIQUEITEM UI left join UNIQUEITEMFIXEDINFO UIFI on UIFI.UNIQUEITEM_ID = UI.UNIQUEITEM_ID "
				+ "left join UNIQUEITEMNONPOOL UINP on UINP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID "
				+ "left join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = UINP.WEAREREMPLOYMENT_ID left join WEARER W on W.WEARER_ID = WE.WEARER_ID "
				+ "left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = nvl(WE.DISTRIBUTIONPOINT_ID, UI.DISTRIBUTIONPOINT_ID) "
				+ "left join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID "
				+ "left join CUSTOMER C on C.CUSTOMER_ID = nvl(D.CUSTOMER_ID, UI.RELATEDCUSTOMER_ID) where ");
		sql.append(f.personalizedGarments ? "UINP.UNIQUEITEM_ID is not null" : "UINP.UNIQUEITEM_ID is null");
		if (!f.personalizedGarments && f.poolItemsType == 1)
			sql.append(" and UI.RELATEDCUSTOMER_ID is null");
		else {
			range(sql, parameters, "C.CUSTOMERNUMBER", "CUSTOMERNUMBER", "CUSTOMER", f.fromCustomer, f.toCustomer);
			range(sql, parameters, "D.DEPARTMENTNUMBER", "DEPARTMENTNUMBER", "DEPARTMENT", f.fromDepartment, f.toDepartment);
		}
		if (f.personalizedGarments) {
			range(sql, parameters, "W.WEARERNUMBER", "WEARERNUMBER", "WEARER", f.fromWearer, f.toWearer);
			if (f.fromEmployment > 0)
				between(sql, parameters, "WE.SEQUENCENUMBER", f.fromEmployment, f.toEmployment > 0 ? f.toEmployment : null);
			range(sql, parameters, "(select WF.CODE from WEARERFUNCTION WF where WF.WEARERFUNCTION_ID = WE.WEARERFUNCTION_ID)", "CODE", "WEARERFUNCTION",
					f.fromFunction, f.toFunction);
		}
		range(sql, parameters, "(select P.CODE from PRODUCT P where P.PRODUCT_ID = UI.PRODUCT_ID)", "CODE", "PRODUCT", f.fromProduct, f.toProduct);
		range(sql, parameters, "(select SD.CODE from SIZEDEFINITION SD where SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID)", "CODE", "SIZEDEFINITION",
				f.fromSize, f.toSize);
		range(sql, parameters, "(select FM.CODE from FINISHINGMETHOD FM where FM.FINISHINGMETHOD_ID = UI.FINISHINGMETHOD_ID)", "CODE", "FINISHINGMETHOD",
				f.fromFinishingMethod, f.toFinishingMethod);
		if (f.filterType == 2) {
			if (f.fromNrOfWashes > 0 || f.toNrOfWashes > 0)
				between(sql, parameters, "nvl(UI.WASHESTOTAL, 0)", f.fromNrOfWashes, f.toNrOfWashes > 0 ? f.toNrOfWashes : null);
			between(sql, parameters, "trunc(UI.LASTSCANDATE)", f.notScannedFrom, f.notScannedTo);
			between(sql, parameters, "trunc(UIFI.LASTISSUEDATE)", f.issueDateFrom, f.issueDateTo);
			between(sql, parameters, "trunc(W.DATEINACTIVE)", f.dateInactiveFrom, f.dateInactiveTo);
			if (f.flagToBeRemoved != null && (f.flagDateFrom != null || f.flagDateTo != null)) {
				sql.append(" and exists (select 1 from UNIQUEITEMFLAG UIF where UIF.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UIF.FLAG_ID = ?");
				parameters.add(f.flagToBeRemoved.getID());
				between(sql, parameters, "trunc(UIF.STARTDATE)", f.flagDateFrom, f.flagDateTo);
				sql.append(")");
			}
		}
		return sql.toString();
	}

	/** the column lies between the bounds' values (column of their table, by ID); an unset bound leaves its side open */
	private static void range(StringBuilder sql, ArrayList<Object> parameters, String column, String boundColumn, String table, PersistentObject from,
			PersistentObject to) {
		if (from != null) {
			sql.append(" and ").append(column).append(" >= (select ").append(boundColumn).append(" from ").append(table).append(" where ").append(table)
					.append("_ID = ?)");
			parameters.add(from.getID());
		}
		if (to != null) {
			sql.append(" and ").append(column).append(" <= (select ").append(boundColumn).append(" from ").append(table).append(" where ").append(table)
					.append("_ID = ?)");
			parameters.add(to.getID());
		}
	}

	/** the column lies between the values; a null value leaves its side open */
	private static void between(StringBuilder sql, ArrayList<Object> parameters, String column, Object from, Object to) {
		if (from != null) {
			sql.append(" and ").append(column).append(from instanceof java.util.Date ? " >= trunc(?)" : " >= ?");
			parameters.add(from);
		}
		if (to != null) {
			sql.append(" and ").append(column).append(to instanceof java.util.Date ? " <= trunc(?)" : " <= ?");
			parameters.add(to);
		}
	}

	/** the automatic flag of the type for the plant of the session, null if none */
	private Flag autoFlag(int type) {
		try {
			long plantID = getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null
					? getSession().getCurrentBusinessUnit().getPlant().getID() : -1;
			return AppServer.getInstance().getAutoFlag(type, plantID);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			return null;
		}
	}

	/**
	 * The replacement flags of the items waiting for replacement by the work order line (or, with
	 * line -1, by any line of the work order) start today, the oldest issues first, at most quantity
	 * of them (-1: all); each adds one to its wearer inventory's quantity to be returned.
	 * @return the number of flags started
	 */
	private int updateWhenReplaced(Connection con, long workOrderLineID, long workOrderID, int quantity) throws ServerArchipelException {
		Flag flag = autoFlag(AUTO_FLAG_REPLACEMENT);
		if (flag == null)
			return 0;
		Date today = new Date(System.currentTimeMillis());
		int noOfItemsReplaced = 0;
		PreparedStatement stmt = null;
		PreparedStatement stmtFlag = null;
		PreparedStatement stmtInventory = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select UINP.UNIQUEITEM_ID, UINP.WEARERINVENTORY_ID from UNIQUEITEMNONPOOL UINP "
					+ "join UNIQUEITEMFLAG UIF on UIF.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID "
					+ "left outer join UNIQUEITEMFIXEDINFO UIFI on UIFI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID "
					+ "where UIF.FLAG_ID = ? and UIF.STARTDATE > ? and "
					+ (workOrderLineID == -1 ? "UINP.REPLACEMENTWORKORDERLINE_ID in (select WORKORDERLINE_ID from WORKORDERLINE where WORKORDER_ID = ?) "
							: "UINP.REPLACEMENTWORKORDERLINE_ID = ? ")
					+ "order by UIFI.LASTISSUEDATE, UINP.UNIQUEITEM_ID");
			stmt.setLong(1, flag.getID());
			stmt.setDate(2, today);
			stmt.setLong(3, workOrderLineID == -1 ? workOrderID : workOrderLineID);
			rs = stmt.executeQuery();
			stmtFlag = con.prepareStatement("update UNIQUEITEMFLAG set STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ? and FLAG_ID = ?");
			stmtInventory = con.prepareStatement("update WEARERINVENTORY set QTYTOBERETURNEDREPLACEMENT = nvl(QTYTOBERETURNEDREPLACEMENT, 0) + 1, "
					+ "TIMESTAMP = ?, SYSTEMUSER_ID = ? where WEARERINVENTORY_ID = ?");
			while (rs.next() && (quantity == -1 || noOfItemsReplaced < quantity)) {
				stmtFlag.setDate(1, today);
				stmtFlag.setLong(2, getSysUserID());
				stmtFlag.setTimestamp(3, now());
				stmtFlag.setLong(4, rs.getLong(1));
				stmtFlag.setLong(5, flag.getID());
				stmtFlag.executeUpdate();
				long wearerInventoryID = rs.getLong(2);
				if (!rs.wasNull()) {
					stmtInventory.setTimestamp(1, now());
					stmtInventory.setLong(2, getSysUserID());
					stmtInventory.setLong(3, wearerInventoryID);
					stmtInventory.executeUpdate();
				}
				noOfItemsReplaced++;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
			DbUtils.close(stmtFlag);
			DbUtils.close(stmtInventory);
		}
		return noOfItemsReplaced;
	}

	/**
	 * The items of the statement (selecting their IDs, with the parameters) get the flag from the
	 * date on with the free text: the rows they have are changed, the others created.
	 */
	private void putFlag(String items, Object[] parameters, long flagID, Date startDate, String freeText) throws ServerArchipelException {
		Object[] updateParameters = new Object[parameters.length + 5];
		updateParameters[0] = startDate;
		updateParameters[1] = freeText;
		updateParameters[2] = getSysUserID();
		updateParameters[3] = now();
		updateParameters[4] = flagID;
		System.arraycopy(parameters, 0, updateParameters, 5, parameters.length);
		update("update UNIQUEITEMFLAG set STARTDATE = ?, FREETEXT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FLAG_ID = ? and UNIQUEITEM_ID in (" + items + ")",
				updateParameters);
		Object[] insertParameters = new Object[parameters.length + 6];
		insertParameters[0] = flagID;
		insertParameters[1] = startDate;
		insertParameters[2] = freeText;
		insertParameters[3] = getSysUserID();
		insertParameters[4] = now();
		System.arraycopy(parameters, 0, insertParameters, 5, parameters.length);
		insertParameters[insertParameters.length - 1] = flagID;
		update("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE, FREETEXT, SYSTEMUSER_ID, TIMESTAMP) select X.UNIQUEITEM_ID, ?, ?, ?, ?, ? "
				+ "from (" + items + ") X where not exists (select 1 from UNIQUEITEMFLAG UIF where UIF.UNIQUEITEM_ID = X.UNIQUEITEM_ID and UIF.FLAG_ID = ?)",
				insertParameters);
	}
}
