package obvatia.dal.scan;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Delegate of MultiReadScanBatch (MULTIREADSCANBATCH).
 */
@Repository
public class PDMultiReadScanBatch extends PersistenceDelegate<MultiReadScanBatch> implements IPDMultiReadScanBatch {

	private static final String FIELDS = "MULTIREADSCANBATCH_ID,SUBATCH,PACKINGNOTE_ID,BUSINESSUNIT_ID,WORKSTATION_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDMultiReadScanBatch() {
		CREATE = "insert into MULTIREADSCANBATCH (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update MULTIREADSCANBATCH set SUBATCH = ?, PACKINGNOTE_ID = ?, BUSINESSUNIT_ID = ?, WORKSTATION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MULTIREADSCANBATCH_ID = ?";
		REMOVE = "delete from MULTIREADSCANBATCH where MULTIREADSCANBATCH_ID = ?";
		TABLENAME = "MULTIREADSCANBATCH";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from MULTIREADSCANBATCH where MULTIREADSCANBATCH_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MULTIREADSCANBATCH where MULTIREADSCANBATCH_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, MultiReadScanBatch o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "MULTIREADSCANBATCH");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, MultiReadScanBatch o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, MultiReadScanBatch o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getSubatch());
		setID(stmt, idx++, o.getPackingNote());
		setID(stmt, idx++, o.getBusinessUnit());
		setID(stmt, idx++, o.getWorkstation());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/** binds the ID of the object, null without one */
	private static void setID(PreparedStatement stmt, int idx, obvatia.bl.PersistentObject po) throws SQLException {
		if (po == null)
			stmt.setNull(idx, Types.NUMERIC);
		else
			stmt.setLong(idx, po.getID());
	}

	@Override
	public void loadInfo(PreparedStatement stmt, MultiReadScanBatch o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, MultiReadScanBatch o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setSubatch(rs.getInt(idx++));
		long id = rs.getLong(idx++);
		o.setPackingNote(rs.wasNull() ? null : new obvatia.bl.delivery.PackingNote(id));
		id = rs.getLong(idx++);
		o.setBusinessUnit(rs.wasNull() ? null : new obvatia.bl.plant.BusinessUnit(id));
		id = rs.getLong(idx++);
		o.setWorkstation(rs.wasNull() ? null : new obvatia.bl.applicationaccess.Workstation(id));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<MultiReadScanBatch> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MultiReadScanBatch> result = new ArrayList<MultiReadScanBatch>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from MULTIREADSCANBATCH"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by MULTIREADSCANBATCH_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				MultiReadScanBatch o = new MultiReadScanBatch();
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
	private ArrayList<MultiReadScanBatch> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MultiReadScanBatch> result = new ArrayList<MultiReadScanBatch>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				MultiReadScanBatch o = new MultiReadScanBatch();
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
	public int doMultiReadProcedureUnattended(long multiReadScanBatchID, int subBatchNumber) throws ServerArchipelException {
		// an unattended reader scans the tags of the sub-batch as its workstation's unattended scan transaction type says:
		// an outscan (2), a rewash (4), a reject (6), else an inscan
		long transactionType = obvatia.dal.SqlHelper.queryLong(1, "select W.UNATTENDEDSCANTRANSACTTYPE_ID from MULTIREADSCANBATCH B "
				+ "join WORKSTATION W on W.WORKSTATION_ID = B.WORKSTATION_ID where B.MULTIREADSCANBATCH_ID = ?", multiReadScanBatchID);
		if (transactionType == 2)
			return outscan(readGarments("S.STAYNR between 30 and 39", multiReadScanBatchID), 2);
		if (transactionType == 4)
			return moveGarments(IN_LAUNDRY, multiReadScanBatchID, subBatchNumber, 2, REWASH, false);
		return moveGarments(AT_CUSTOMER, multiReadScanBatchID, subBatchNumber, 2, transactionType == 6 ? REJECT : LAUNDRY, true);
	}

	/** the garments in circulation at a customer, and those in the laundry but at the outside laundry (stay 35) */
	private static final String AT_CUSTOMER = "S.STAYNR between 20 and 29 and ST.CODE in ('20', '30')";
	private static final String IN_LAUNDRY = "S.STAYNR between 30 and 39 and S.STAYNR <> 35";
	private static final String AT_OUTSIDE_LAUNDRY = "S.STAYNR = 35";

	/** the garment stays that the procedures move garments to: in the laundry, rewash, reject, at the outside laundry */
	private static final int LAUNDRY = 30;
	private static final int REWASH = 31;
	private static final int REJECT = 33;
	private static final int OUTSIDE_LAUNDRY = 35;

	/**
	 * the garments of the stays (a condition on S and ST) whose tags are read in the batch, in the sub-batch unless it is
	 * -1 (parameters: batch, sub-batch twice)
	 */
	private static String garments(String stays) {
		return "from UNIQUEITEM UI join STAY S on S.STAY_ID = UI.STAY_ID and S.STAYTYPE = 1 join STATUS ST on ST.STATUS_ID = UI.STATUS_ID where " + stays
				+ " and UI.PRIMARYID in (select C.IDCODE from MULTIREADSCANBATCHCONTENTS C where C.MULTIREADSCANBATCH_ID = ? and (C.SUBBATCHNUMBER = ? or ? = -1))";
	}

	/**
	 * Validating (1) counts the garments of the stays read in the batch (the sub-batch; -1: all); processing (2, or 3 to
	 * validate and process) scans them into the stay: each gets a scan and moves there, an inscan noting its date.
	 * @return the number of garments validated or moved
	 */
	private int moveGarments(String stays, long batchID, int subBatchNumber, int operationOnIDCodes, int stayNr, boolean inscan) throws ServerArchipelException {
		if (operationOnIDCodes == 1)
			return (int) obvatia.dal.SqlHelper.queryLong(0, "select count(*) " + garments(stays), batchID, subBatchNumber, subBatchNumber);
		java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
		long sysUserID = getSession().getSysUserProfile().getID();
		String stay = "(select STAY_ID from STAY where STAYTYPE = 1 and STAYNR = " + stayNr + ")";
		obvatia.dal.SqlHelper.execute("insert into SCAN (SCAN_ID, BUSINESSUNIT_ID, SCANTIMESTAMP, PRIMARYID, UNIQUEITEM_LINK_ID, "
				+ "CUSTOMER_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, STAY_ID, STATUS_ID, PREVSTAY_ID, SYSTEMUSER_ID, TIMESTAMP) "
				+ "select SEQ_SCAN.NEXTVAL, UI.BUSINESSUNIT_ID, ?, UI.PRIMARYID, UI.UNIQUEITEM_ID, UI.RELATEDCUSTOMER_ID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, "
				+ stay + ", UI.STATUS_ID, UI.STAY_ID, ?, ? " + garments(stays), now, sysUserID, now, batchID, subBatchNumber, subBatchNumber);
		List<Object> values = new ArrayList<Object>(java.util.Arrays.asList(now, now, sysUserID, now, batchID, subBatchNumber, subBatchNumber));
		if (inscan)
			values.add(0, now);
		return obvatia.dal.SqlHelper.execute("update UNIQUEITEM set " + (inscan ? "LASTINSCANDATE = ?, " : "") + "PREVSTAY_ID = STAY_ID, STAY_ID = " + stay
				+ ", STAYCHANGEDATE = ?, LASTSCANDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID in (select UI.UNIQUEITEM_ID " + garments(stays) + ")",
				values.toArray());
	}

	/**
	 * The multi-read procedures of the screens on the tags of a batch: validating (1) counts the garments that the screen
	 * takes, processing (2, or 3 to validate and process) takes them. The inscan (2, on the sub-batch), the clean return
	 * (23) and the rejects from the customer (21) scan the garments in circulation at a customer into the laundry (stay 30;
	 * the rejects to stay 33); the rewash (9) moves garments in the laundry to the rewash (31); the send to laundry (12)
	 * moves them to the outside laundry (35) and the receive from laundry (11) brings them back (30). The outscan (1) and
	 * the outscans from a delivery note (3, 15, 22) outscan the garments in the laundry (see outscan). On the stack check
	 * screen (5) the stack is validated (see doStackCheckValidation), on the rag pool screen (10) the pool garments are
	 * ragged (see ragPool), on the flag scan screen (20) the garments read are counted.
	 * @return the number of garments validated or processed
	 */
	@Override
	public int doMultiReadProcedure(int screenType, long multiReadScanBatchID, int subBatchNumber, int operationOnIDCodes, Map<String,String> params) throws ServerArchipelException {
		switch (screenType) {
		case STACK_CHECK_SCREEN:
			// the stack read so far is checked against the batch's packing note with the pieces of its main line
			List<Object[]> stack = obvatia.dal.SqlHelper.rows(STACK, multiReadScanBatchID);
			return doStackCheckValidation(multiReadScanBatchID, stack.isEmpty() ? 0 : ((Number) stack.get(0)[4]).intValue());
		case RAG_POOL_SCREEN:
			return ragPool(multiReadScanBatchID, operationOnIDCodes, params);
		case OUTSCAN_SCREEN:
		case 3:
		case 15:
		case 22:
			return outscan(readGarments("S.STAYNR between 30 and 39", multiReadScanBatchID), operationOnIDCodes);
		case FLAG_SCAN_SCREEN:
			// the flag scan only shows the garments read with their flags: its validation counts them
			return (int) obvatia.dal.SqlHelper.queryLong(0, "select count(distinct UI.UNIQUEITEM_ID) from MULTIREADSCANBATCHCONTENTS C join UNIQUEITEM UI "
					+ "on UI.PRIMARYID = C.IDCODE where C.MULTIREADSCANBATCH_ID = ?", multiReadScanBatchID);
		case 2:
			return moveGarments(AT_CUSTOMER, multiReadScanBatchID, subBatchNumber, operationOnIDCodes, LAUNDRY, true);
		case 23:
			return moveGarments(AT_CUSTOMER, multiReadScanBatchID, -1, operationOnIDCodes, LAUNDRY, true);
		case 21:
			return moveGarments(AT_CUSTOMER, multiReadScanBatchID, -1, operationOnIDCodes, REJECT, true);
		case 9:
			return moveGarments(IN_LAUNDRY, multiReadScanBatchID, -1, operationOnIDCodes, REWASH, false);
		case 12:
			return moveGarments(IN_LAUNDRY, multiReadScanBatchID, -1, operationOnIDCodes, OUTSIDE_LAUNDRY, false);
		case 11:
			return moveGarments(AT_OUTSIDE_LAUNDRY, multiReadScanBatchID, -1, operationOnIDCodes, LAUNDRY, false);
		default:
			throw new ServerArchipelException("Screen " + screenType + " has no multi-read procedure: its own scan task processes its tags");
		}
	}

	/** the ID codes of the garments of the stays (a condition on S) read in the batch */
	private static List<Object[]> readGarments(String stays, long batchID) throws ServerArchipelException {
		return obvatia.dal.SqlHelper.rows("select UI.PRIMARYID from UNIQUEITEM UI join STAY S on S.STAY_ID = UI.STAY_ID where S.STAYTYPE = 1 and " + stays
				+ " and UI.PRIMARYID in (select C.IDCODE from MULTIREADSCANBATCHCONTENTS C where C.MULTIREADSCANBATCH_ID = ?) order by 1", batchID);
	}

	private static final int STACK_CHECK_SCREEN = 5;

	private static final int RAG_POOL_SCREEN = 10;

	private static final int FLAG_SCAN_SCREEN = 20;

	private static final int OUTSCAN_SCREEN = 1;

	/**
	 * The multi-read outscan of the garments (their ID codes; those read in the laundry, garment stays 30 to 39):
	 * validating (1) counts them; processing (2, or 3) outscans each of them as the outscan does a garment scanned on its
	 * own; a garment that the outscan refuses stays where it is.
	 * @return the number of garments counted or outscanned
	 */
	private int outscan(List<Object[]> garments, int operationOnIDCodes) throws ServerArchipelException {
		if (operationOnIDCodes == 1)
			return garments.size();
		obvatia.bl.scan.ScanMgr scanMgr = obvatia.bl.Main.getBean(obvatia.bl.scan.ScanMgr.class);
		long now = System.currentTimeMillis();
		int outscanned = 0;
		for (Object[] garment : garments) {
			try {
				obvatia.bl.scan.UniqueItemScanInfo item = scanMgr.getUniqueItemInfoForScan(-1, -1, (String) garment[0], 2, now, -1, -1);
				scanMgr.processScan(item.getId(), new ArrayList(), 2, true, null, -1, -1, -1, now, -1, -1, -1, null, null, 0, -1, -1, -1);
				outscanned++;
			} catch (obvatia.bl.scan.ScanException ex) {
				ExceptionHandlerServer.addToLog("The multi-read outscan leaves " + garment[0] + ": " + ex.getMessage());
			}
		}
		return outscanned;
	}

	/**
	 * The multi-read procedure of the rag pool screen (10) on the tags of the batch: validating (1) counts the pool
	 * garments read; processing (2, or 3) rags each of them with the rag reason and the reason code chosen on the screen
	 * (parameters RAGREASON_ID and REASON_ID), as the outscan sort batch rags its garments.
	 * @return the number of pool garments
	 */
	private int ragPool(long multiReadScanBatchID, int operationOnIDCodes, Map<String,String> params) throws ServerArchipelException {
		ArrayList<Long> poolGarments = obvatia.dal.SqlHelper.longs("select UI.UNIQUEITEM_ID from UNIQUEITEM UI where UI.POOLITEM = 1 and UI.PRIMARYID in "
				+ "(select C.IDCODE from MULTIREADSCANBATCHCONTENTS C where C.MULTIREADSCANBATCH_ID = ?) order by 1", multiReadScanBatchID);
		if (operationOnIDCodes == 1 || poolGarments.isEmpty())
			return poolGarments.size();
		String ragReasonID = params == null ? null : params.get("RAGREASON_ID");
		if (ragReasonID == null)
			throw new ServerArchipelException("No rag reason is chosen for the pool garments");
		String reasonCodeID = params.get("REASON_ID");
		obvatia.bl.scan.RagReason ragReason = new obvatia.bl.scan.RagReason(Long.parseLong(ragReasonID));
		obvatia.bl.garment.ReasonCode reasonCode = reasonCodeID == null ? null : new obvatia.bl.garment.ReasonCode(Long.parseLong(reasonCodeID));
		for (Long uniqueItemID : poolGarments)
			obvatia.bl.Main.getBean(obvatia.bl.scan.ScanMgr.class).ragUniqueItemForOutscanSortBatch(uniqueItemID, ragReason, reasonCode);
		return poolGarments.size();
	}

	/** the packing note error codes of the stack check, as its screen reads them (4 and more: an error of the packing note) */
	private static final int STACK_APPROVED = 0;
	private static final int DIFFERENT_CUSTOMER = 4;
	private static final int PRODUCT_NOT_ORDERED = 5;
	private static final int EXCEEDING_ORDERED_QTY = 6;
	private static final int CUSTOMER_RELATED_STACK_IN_POOL_MODE = 7;

	/**
	 * the garments of the stack read in a batch (parameter: batch), the rejected tags left out: product, size, related
	 * customer, pool item (1), pieces and a finishing method, the main line (most pieces) first
	 */
	private static final String STACK = "select UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.RELATEDCUSTOMER_ID, UI.POOLITEM, count(distinct UI.UNIQUEITEM_ID), max(UI.FINISHINGMETHOD_ID) "
			+ "from MULTIREADSCANBATCHCONTENTS MC join UNIQUEITEM UI on UI.PRIMARYID = MC.IDCODE where MC.MULTIREADSCANBATCH_ID = ? "
			+ "and MC.MULTIREADEXCEPTIONREASON_ID is null group by UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.RELATEDCUSTOMER_ID, UI.POOLITEM order by 5 desc";

	/** the customer of a packing note, by its distribution point */
	private static final String CUSTOMER_OF_PN = "select DEP.CUSTOMER_ID from PACKINGNOTE PN join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID "
			+ "join DEPARTMENT DEP on DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID where PN.PACKINGNOTE_ID = ?";

	private static long id(Object value) {
		return value == null ? -1 : ((Number) value).longValue();
	}

	/**
	 * Checks the stack read in the batch against the batch's packing note. Without a packing note (pool mode) the stack
	 * may hold no garments of a customer but pool garments (else 7). With one, the main line's customer must be the
	 * note's (else 4), the note must order its product and size (else 5), and the stack size with what is delivered
	 * on those lines must stay within what they are to deliver (else 6).
	 * @return the packing note error code, 0 when the stack is approved
	 */
	@Override
	public int doStackCheckValidation(long multiReadScanBatchID, int stackSize) throws ServerArchipelException {
		List<Object[]> stack = obvatia.dal.SqlHelper.rows(STACK, multiReadScanBatchID);
		if (stack.isEmpty())
			return STACK_APPROVED;
		long packingNoteID = obvatia.dal.SqlHelper.queryLong(-1, "select PACKINGNOTE_ID from MULTIREADSCANBATCH where MULTIREADSCANBATCH_ID = ?",
				multiReadScanBatchID);
		if (packingNoteID <= 0) {
			for (Object[] line : stack)
				if (line[2] != null && id(line[3]) != 1)
					return CUSTOMER_RELATED_STACK_IN_POOL_MODE;
			return STACK_APPROVED;
		}
		Object[] main = stack.get(0);
		if (main[2] != null && id(main[2]) != obvatia.dal.SqlHelper.queryLong(-1, CUSTOMER_OF_PN, packingNoteID))
			return DIFFERENT_CUSTOMER;
		Object[] ordered = obvatia.dal.SqlHelper.row("select count(*), sum(nvl(TOBEDELIVEREDAMOUNT, 0)), sum(nvl(DELIVEREDAMOUNT, 0)) from PACKINGNOTELINE "
				+ "where PACKINGNOTE_ID = ? and PRODUCT_ID = ? and nvl(SIZEDEFINITION_ID, -1) = ?", packingNoteID, id(main[0]), id(main[1]));
		if (id(ordered[0]) == 0)
			return PRODUCT_NOT_ORDERED;
		if (((Number) ordered[2]).doubleValue() + stackSize > ((Number) ordered[1]).doubleValue())
			return EXCEEDING_ORDERED_QTY;
		return STACK_APPROVED;
	}

	private IPDUniqueBundle pdUniqueBundle;

	/**
	 * The stack read in the batch becomes a bundle of its garments: the product, size and customer of its main line, the
	 * number of the batch's packing note, the garments read as its quantity and the stack size as its maximum. With
	 * result 1 the stack size is checked: a stack of another number of garments makes no bundle.
	 * @return the ID of the bundle, 0 when none is made
	 */
	@Override
	public long doStackCheckProcessing(long multiReadScanBatchID, int stackSize, int result) throws ServerArchipelException {
		List<Object[]> stack = obvatia.dal.SqlHelper.rows(STACK, multiReadScanBatchID);
		int pieces = 0;
		for (Object[] line : stack)
			pieces += ((Number) line[4]).intValue();
		if (pieces == 0 || (result == 1 && pieces != stackSize))
			return 0;
		MultiReadScanBatch batch = new MultiReadScanBatch(multiReadScanBatchID);
		loadInfo(batch);
		Object[] main = stack.get(0);
		obvatia.bl.scan.UniqueBundle bundle = new obvatia.bl.scan.UniqueBundle();
		bundle.setBusinessUnit(batch.getBusinessUnit() != null ? batch.getBusinessUnit() : getSession().getCurrentBusinessUnit());
		bundle.setCreationDate(new java.sql.Date(System.currentTimeMillis()));
		bundle.setProduct(new obvatia.bl.product.Product(id(main[0])));
		if (main[1] != null)
			bundle.setSizeDefinition(new obvatia.bl.product.SizeDefinition(id(main[1])));
		if (main[5] != null)
			bundle.setFinishingMethod(new obvatia.bl.product.FinishingMethod(id(main[5])));
		if (main[2] != null)
			bundle.setCustomer(new obvatia.bl.customer.Customer(id(main[2])));
		bundle.setQuantity(pieces);
		bundle.setMaxQuantity(stackSize);
		if (batch.getPackingNote() != null)
			bundle.setDeliveryNoteNumber(obvatia.dal.SqlHelper.queryLong(0, "select NOTENUMBER from PACKINGNOTE where PACKINGNOTE_ID = ?",
					batch.getPackingNote().getID()));
		long bundleID = pdUniqueBundle.create(bundle);
		obvatia.dal.SqlHelper.execute("update UNIQUEITEM set CURRENTUNIQUEBUNDLE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRIMARYID in "
				+ "(select IDCODE from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCH_ID = ? and MULTIREADEXCEPTIONREASON_ID is null)", bundleID,
				getSysUserID(), new java.sql.Timestamp(System.currentTimeMillis()), multiReadScanBatchID);
		return bundleID;
	}

	/**
	 * The open packing notes (status 10 or 20) that a stack can switch to: those of the customer (selection 1; by the
	 * customer's name when the stack has no customer), or those of the customer that order the product and size
	 * (selection 2), the newest first.
	 */
	@Override
	public ArrayList<obvatia.dto.stackcheck.DTOPackingNoteStackCheck> getPackingNotesForStackCheck(int selection, long customerID, String otherCustomerName,
			long productID, long sizeID) throws ServerArchipelException {
		StringBuilder sql = new StringBuilder("select PN.NOTENUMBER, nvl(PN.CREATIONTIMESTAMP, PN.TIMESTAMP), PN.REMARK, C.CUSTOMERNUMBER, C.NAME "
				+ "from PACKINGNOTE PN join STATUS ST on ST.STATUS_ID = PN.STATUS_ID join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID "
				+ "join DEPARTMENT DEP on DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID join CUSTOMER C on C.CUSTOMER_ID = DEP.CUSTOMER_ID "
				+ "where ST.STATUSTYPE = 'PN' and ST.CODE in ('10', '20')");
		ArrayList<Object> parameters = new ArrayList<Object>();
		if (customerID > 0 || otherCustomerName == null || otherCustomerName.isEmpty()) {
			sql.append(" and C.CUSTOMER_ID = ?");
			parameters.add(customerID);
		} else {
			sql.append(" and C.NAME = ?");
			parameters.add(otherCustomerName);
		}
		if (selection == 2) {
			sql.append(" and exists (select 1 from PACKINGNOTELINE PNL where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PNL.PRODUCT_ID = ? "
					+ "and nvl(PNL.SIZEDEFINITION_ID, -1) = ?)");
			parameters.add(productID);
			parameters.add(sizeID);
		}
		ArrayList<obvatia.dto.stackcheck.DTOPackingNoteStackCheck> result = new ArrayList<obvatia.dto.stackcheck.DTOPackingNoteStackCheck>();
		for (Object[] row : obvatia.dal.SqlHelper.rows(sql.append(" order by 2 desc, 1 desc").toString(), parameters.toArray())) {
			obvatia.dto.stackcheck.DTOPackingNoteStackCheck pn = new obvatia.dto.stackcheck.DTOPackingNoteStackCheck();
			pn.setPackingNoteNumber(id(row[0]));
			pn.setCreationDate((java.util.Date) row[1]);
			pn.setPackingNoteRemark((String) row[2]);
			pn.setCustomerInfoString(id(row[3]) + " " + row[4]);
			result.add(pn);
		}
		return result;
	}

	/**
	 * the garments of the stays (a condition on S) that complete the bundles read in the batch (parameters: batch twice):
	 * the garments of a bundle not read, when at least UHFOUTSCANBUNDLEPERC percent of its garments are read
	 */
	private static String virtualBundleGarments(String stays) {
		String read = "select IDCODE from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCH_ID = ?";
		return "select UI.PRIMARYID from UNIQUEITEM UI join STAY S on S.STAY_ID = UI.STAY_ID where S.STAYTYPE = 1 and " + stays
				+ " and UI.PRIMARYID not in (" + read + ") and UI.CURRENTUNIQUEBUNDLE_ID in (select B.CURRENTUNIQUEBUNDLE_ID from UNIQUEITEM B "
				+ "where B.CURRENTUNIQUEBUNDLE_ID is not null group by B.CURRENTUNIQUEBUNDLE_ID having 100 * sum(case when B.PRIMARYID in (" + read + ") "
				+ "then 1 else 0 end) >= " + obvatia.bl.session.AppServer.getIntSettingValue("UHFOUTSCANBUNDLEPERC") + " * count(*) "
				+ "and sum(case when B.PRIMARYID in (" + read + ") then 1 else 0 end) > 0) order by 1";
	}

	/** the outscan of the bundles read in the batch (UHFCOMPLETEBUNDLEOUTSCAN) outscans their garments not read too */
	@Override
	public int doCompleteBundleOutscan(long multiReadScanBatchID) throws ServerArchipelException {
		return outscan(obvatia.dal.SqlHelper.rows(virtualBundleGarments("S.STAYNR between 30 and 39"), multiReadScanBatchID, multiReadScanBatchID,
				multiReadScanBatchID), 2);
	}

	/** the receive from the outside laundry of the bundles read in the batch (RECEIVESCANUSEVIRTBUNDLE) receives their garments not read too */
	@Override
	public int doCompleteBundleReceiveScan(long multiReadScanBatchID) throws ServerArchipelException {
		List<Object[]> garments = obvatia.dal.SqlHelper.rows(virtualBundleGarments(AT_OUTSIDE_LAUNDRY), multiReadScanBatchID, multiReadScanBatchID,
				multiReadScanBatchID);
		for (Object[] garment : garments)
			obvatia.dal.SqlHelper.execute("insert into MULTIREADSCANBATCHCONTENTS (MULTIREADSCANBATCHCONTENTS_ID, MULTIREADSCANBATCH_ID, IDCODE, SUBBATCHNUMBER, "
					+ "SYSTEMUSER_ID, TIMESTAMP) values (SEQ_MULTIREADSCANBATCHCONTENTS.NEXTVAL, ?, ?, 0, ?, ?)", multiReadScanBatchID, garment[0], getSysUserID(),
					new java.sql.Timestamp(System.currentTimeMillis()));
		return garments.isEmpty() ? 0 : moveGarments(AT_OUTSIDE_LAUNDRY, multiReadScanBatchID, -1, 2, LAUNDRY, false);
	}

	/**
	 * In the start-up phase of the UHF pool garments (UHFPOOLITEMSTARTUPPHASE) a pool garment read at the outscan may not
	 * have been scanned in since it got its tag: the pool garments read that are still at a customer are scanned into the
	 * laundry and outscanned.
	 * @return the number of pool garments outscanned so
	 */
	@Override
	public int doUpPhaseProcessing(long multiReadScanBatchID) throws ServerArchipelException {
		List<Object[]> garments = readGarments("S.STAYNR between 20 and 29 and UI.POOLITEM = 1", multiReadScanBatchID);
		if (garments.isEmpty())
			return 0;
		moveGarments(AT_CUSTOMER + " and UI.POOLITEM = 1", multiReadScanBatchID, -1, 2, LAUNDRY, true);
		return outscan(garments, 2);
	}

	@Override
	public int deleteMultiReadBatchesConnectedTo(long workstationID) throws ServerArchipelException {
		// the batches of the workstation go with their tags
		String ofWorkstation = " where MULTIREADSCANBATCH_ID in (select MULTIREADSCANBATCH_ID from MULTIREADSCANBATCH where WORKSTATION_ID = ?)";
		obvatia.dal.SqlHelper.execute("delete from MULTIREADSCANBATCHCONTENTS" + ofWorkstation, workstationID);
		obvatia.dal.SqlHelper.execute("delete from MULTIREADSCANBATCHCONTKNT" + ofWorkstation, workstationID);
		return obvatia.dal.SqlHelper.execute("delete from MULTIREADSCANBATCH where WORKSTATION_ID = ?", workstationID);
	}

	@Override
	public int getVirtualNumber(long multiReadScanBatchID) throws ServerArchipelException {
		// the garments in the laundry that the bundles read so far would add to the outscan
		return obvatia.dal.SqlHelper.rows(virtualBundleGarments("S.STAYNR between 30 and 39"), multiReadScanBatchID, multiReadScanBatchID,
				multiReadScanBatchID).size();
	}
}
