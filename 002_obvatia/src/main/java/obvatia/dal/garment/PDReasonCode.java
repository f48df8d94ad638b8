package obvatia.dal.garment;

import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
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

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of the reason codes (REASONCODE), with their descriptions per language in
 * REASONCODE_DESC.
 * <p>
 * The reason code a process books with (delivery notes, driver sales, label printing, ...) is the
 * one whose code the plant's system setting of that process names, as REASONCODEFORPICKING and
 * REASONCODEFORTRUCKLOAD do for picking and truck loading. A process whose setting is empty gets
 * no reason code (null or -1), which its callers report.
 */
@Repository
public class PDReasonCode extends PersistenceDelegate<ReasonCode> implements IPDReasonCode {

	/** settings naming the reason code of a process */
	static final String SETTING_GARMENT = "REASONCODEFORGARMENT";
	static final String SETTING_LABELING = "REASONCODEFORLABELING";
	static final String SETTING_ORS = "REASONCODEFORORS";
	static final String SETTING_FIXEDDELIVERYADJUST = "REASONCODEFORFIXEDDELIVERYADJUST";
	static final String SETTING_CANCELORPACKS = "REASONCODEFORCANCELORPACKS";
	static final String SETTING_DELIVERYNOTE = "REASONCODEFORDELIVERYNOTE";
	static final String SETTING_IMPORTSHUTTLE = "REASONCODEFORIMPORTSHUTTLE";
	static final String SETTING_DRIVERSALES = "REASONCODEFORDRIVERSALES";
	static final String SETTING_PRINTLABELS = "REASONCODEFORPRINTLABELS";
	static final String SETTING_STOCKREPLENISHMENT = "REASONCODEFORSTOCKREPLENISHMENT";

	/** inventory triggers of the reasons a web user may order garments with */
	private static final int TRIGGER_REPLACEMENT = 6;
	private static final int TRIGGER_SALES = 9;

	private static final String FIELDS = "REASONCODE_ID,CODE,INVENTORYTRIGGER,EXCLUDESCRUTINYCHECK,SAMPLEISSUE,INVOICECATEGORY,"
			+ "ALLOWPREPCHARGES,AFFECTCURRENTINVOICE,BYPASSINSURANCEONRA,CANCELINVOICE,CHARGEEMBLEM,CHARGERESIDUALVALUE,"
			+ "CUSTOMERUNDELIVERED,EXCLUDEEXCESSCHARGE,FIRSTISSUE,GARMENTREASON,INVOICEADJUSTMENT,LINENREASON,"
			+ "STOCKINVENTORYTRANSACTION,SYSTEMUSER_ID,TIMESTAMP,CHARGERESIDUALINSURANCE,SPECIALSIZECHARGE";

	/** the columns written by create and store: FIELDS up to TIMESTAMP */
	private static final String STORED_FIELDS = FIELDS.substring(0, FIELDS.indexOf(",CHARGERESIDUALINSURANCE"));

	private static final String[][] PROPERTY_COLUMNS = { { "code", "CODE" }, { "inventoryTrigger", "INVENTORYTRIGGER" },
			{ "invoiceCategory", "INVOICECATEGORY" }, { "invoiceAdjustment", "INVOICEADJUSTMENT" }, { "garmentReason", "GARMENTREASON" },
			{ "linenReason", "LINENREASON" }, { "firstIssue", "FIRSTISSUE" }, { "sampleIssue", "SAMPLEISSUE" },
			{ "affectsNextInvoice", "AFFECTCURRENTINVOICE" } };

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDReasonCode(DescriptionObjectPDHelper pdDescriptionObject) {
		CREATE = "insert into REASONCODE (" + STORED_FIELDS + ") values (" + getParams(21) + ")";
		STORE = "update REASONCODE set " + STORED_FIELDS.substring("REASONCODE_ID,".length()).replace(",", " = ?, ")
				+ " = ? where REASONCODE_ID = ?";
		REMOVE = "delete from REASONCODE where REASONCODE_ID = ?";
		this.pdDescr = pdDescriptionObject;
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from REASONCODE where REASONCODE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from REASONCODE where REASONCODE_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		pdDescr.initialize("REASONCODE_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, ReasonCode o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "REASONCODE");
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		storeDefaultStockrooms(o);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ReasonCode o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
		storeDefaultStockrooms(o);
	}

	/** the default stockroom of the reason code per business unit (STOCKROOMSPERREASONCODE), as the reason code holds them */
	private void storeDefaultStockrooms(ReasonCode o) throws SQLException {
		Connection con = Transaction.getConnection();
		try (PreparedStatement del = con.prepareStatement("delete from STOCKROOMSPERREASONCODE where REASONCODE_ID = ?");
				PreparedStatement ins = con.prepareStatement(
						"insert into STOCKROOMSPERREASONCODE (REASONCODE_ID, BUSINESSUNIT_ID, DEFAULTSTOCKROOM_ID, FIXEDSTOCKROOM) values (?, ?, ?, ?)")) {
			del.setLong(1, o.getID());
			del.executeUpdate();
			for (java.util.Map.Entry<Long, StockRoom> e : o.getDefaultStockroomsPerBU().entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				ins.setLong(1, o.getID());
				ins.setLong(2, e.getKey());
				ins.setLong(3, e.getValue().getID());
				ins.setString(4, yn(e.getValue().isFixedStockroom()));
				ins.executeUpdate();
			}
		}
	}

	/** reads the default stockrooms of the reason code per business unit, with their code and name */
	private void loadDefaultStockrooms(ReasonCode o) throws SQLException {
		try (PreparedStatement stmt = Transaction.getConnection().prepareStatement("select SPR.BUSINESSUNIT_ID, SPR.DEFAULTSTOCKROOM_ID, "
				+ "SPR.FIXEDSTOCKROOM, S.CODE, S.NAME from STOCKROOMSPERREASONCODE SPR, STOCKROOM S where S.STOCKROOM_ID = SPR.DEFAULTSTOCKROOM_ID "
				+ "and SPR.REASONCODE_ID = ?")) {
			stmt.setLong(1, o.getID());
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					StockRoom stockRoom = new StockRoom(rs.getLong(2), rs.getString(4), rs.getString(5));
					stockRoom.setFixedStockroom("Y".equals(rs.getString(3)));
					o.getDefaultStockroomsPerBU().put(rs.getLong(1), stockRoom);
				}
			}
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ReasonCode o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setInt(idx++, o.getInventoryTrigger());
		stmt.setString(idx++, yn(o.isExcludeScrutinyCheck()));
		stmt.setString(idx++, yn(o.isSampleIssue()));
		if (o.getInvoiceCategory() != null) {
			stmt.setInt(idx++, o.getInvoiceCategory());
		} else {
			stmt.setNull(idx++, Types.INTEGER);
		}
		stmt.setString(idx++, yn(o.isAllowPrepCharges()));
		stmt.setString(idx++, yn(o.isAffectCurrentInvoice()));
		stmt.setString(idx++, yn(o.isBypassInsuranceOnRA()));
		stmt.setInt(idx++, o.getCancelInvoice());
		stmt.setString(idx++, yn(o.isChargeEmblem()));
		stmt.setString(idx++, yn(o.isChargeResidualValue()));
		stmt.setString(idx++, yn(o.isCustomerUndelivered()));
		stmt.setString(idx++, yn(o.isExcludeExcessCharge()));
		stmt.setString(idx++, yn(o.isFirstIssue()));
		stmt.setString(idx++, yn(o.isGarmentReason()));
		stmt.setInt(idx++, o.getInvoiceAdjustment());
		stmt.setString(idx++, yn(o.isLinenReason()));
		stmt.setString(idx++, yn(o.isStockInventoryTransaction()));
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	private static String yn(boolean b) {
		return b ? "Y" : "N";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ReasonCode o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
			loadDescriptions(o);
			loadDefaultStockrooms(o);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, ReasonCode o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setInventoryTrigger(rs.getInt(idx++));
		o.setExcludeScrutinyCheck("Y".equals(rs.getString(idx++)));
		o.setSampleIssue("Y".equals(rs.getString(idx++)));
		int invoiceCategory = rs.getInt(idx++);
		o.setInvoiceCategory(rs.wasNull() ? null : Integer.valueOf(invoiceCategory));
		o.setAllowPrepCharges("Y".equals(rs.getString(idx++)));
		o.setAffectCurrentInvoice("Y".equals(rs.getString(idx++)));
		o.setBypassInsuranceOnRA("Y".equals(rs.getString(idx++)));
		o.setCancelInvoice(rs.getInt(idx++));
		o.setChargeEmblem("Y".equals(rs.getString(idx++)));
		o.setChargeResidualValue("Y".equals(rs.getString(idx++)));
		o.setCustomerUndelivered("Y".equals(rs.getString(idx++)));
		o.setExcludeExcessCharge("Y".equals(rs.getString(idx++)));
		o.setFirstIssue("Y".equals(rs.getString(idx++)));
		o.setGarmentReason("Y".equals(rs.getString(idx++)));
		o.setInvoiceAdjustment(rs.getInt(idx++));
		o.setLinenReason("Y".equals(rs.getString(idx++)));
		o.setStockInventoryTransaction("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		o.setChargeResidualInsurance(rs.getInt(idx++));
		o.setSpecialSizeCharge("Y".equals(rs.getString(idx++)));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ReasonCode o, int idx, boolean loadAll) throws SQLException {
		return readDataIntoObject(rs, o, idx);
	}

	/** all descriptions, and the one of the session's language as the description */
	private void loadDescriptions(ReasonCode o) throws ServerArchipelException {
		try {
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		if (getSession() != null && getSession().getCurrentLanguage() != null) {
			o.setDescription(pdDescr.getDescription(o.getID(), getSession().getCurrentLanguage().getID()));
		}
	}

	@Override
	public ArrayList<ReasonCode> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// the reason codes of a dialog (filterForDialog: its code) are those linked to it; its value is bound last
		SelectionCriteria.ConditionObject dialog = sc == null ? null : sc.getAndRemoveCondition("filterForDialog");
		// flags that the reason code table and the work order forms pass, no columns of REASONCODE: not selected on
		for (String flag : new String[] { "forCentralStockRoom", "needsOrderPriority", "allowReasonCodeForPhaseInOutProducts" }) {
			if (sc != null) {
				sc.getAndRemoveCondition(flag);
			}
		}
		// the reason code of driver sales is the one that the plant's setting names; the forms that need no descriptions say so
		SelectionCriteria.ConditionObject driverSales = sc == null ? null : sc.getAndRemoveCondition("driversales");
		SelectionCriteria.ConditionObject noDescriptions = sc == null ? null : sc.getAndRemoveCondition("doNotLoadDescriptions");
		if (sc != null) {
			sc.getAndRemoveCondition("doNotLoadSortAdress");
		}
		if (driverSales != null && "Y".equals(driverSales.value)) {
			sc.addCondition("REASONCODE_ID", 1, idOf(getReasonCodeOfSetting(SETTING_DRIVERSALES)), 9);
		}
		String sqlWhere = getSQLWhere(sc);
		if (dialog != null) {
			sqlWhere = (sqlWhere == null ? "" : sqlWhere + " and ")
					+ "REASONCODE_ID in (select RCD.REASONCODE_ID from REASONCODEDIALOGS RCD, DIALOGS D where D.DIALOG_ID = RCD.DIALOG_ID and D.CODE = ?)";
			sc.addCondition(dialog);
		}
		return select("select " + FIELDS + " from REASONCODE" + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by CODE", sc,
				noDescriptions == null || !Boolean.TRUE.equals(noDescriptions.value));
	}

	/** the column of a property of the selection criteria; other names are taken as columns */
	@Override
	public String getDBColumnByProperty(String property) {
		for (String[] pc : PROPERTY_COLUMNS) {
			if (pc[0].equals(property)) {
				return pc[1];
			}
		}
		return property;
	}

	// ---------------------------------------------------------------- look-ups

	@Override
	public ReasonCode getReasonCodeForCode(String code) throws ServerArchipelException {
		if (code == null || code.trim().length() == 0) {
			return null;
		}
		ArrayList<ReasonCode> found = select("select " + FIELDS + " from REASONCODE where CODE = ?", code.trim());
		return found.isEmpty() ? null : found.get(0);
	}

	/** the reason code with its descriptions, or null when there is none with this ID */
	@Override
	public ReasonCode getReasonCodeAndDesc(long reasonCodeID) throws ServerArchipelException {
		if (reasonCodeID <= 0) {
			return null;
		}
		ArrayList<ReasonCode> found = select("select " + FIELDS + " from REASONCODE where REASONCODE_ID = ?", Long.valueOf(reasonCodeID));
		return found.isEmpty() ? null : found.get(0);
	}

	/** the inventory trigger of the reason code, 0 when there is none with this ID */
	@Override
	public int getInventoryTrigger(long reasonCodeID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select INVENTORYTRIGGER from REASONCODE where REASONCODE_ID = ?");
			stmt.setLong(1, reasonCodeID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** every reason code, by code, for the route assistant's export */
	@Override
	public ArrayList<ReasonCode> getAllReasonCodesForPDA() throws ServerArchipelException {
		return select("select " + FIELDS + " from REASONCODE order by CODE", null);
	}

	/**
	 * The garment reasons a web user may order with: every garment reason except the sales (trigger
	 * 9) and replacement (trigger 6) ones, which are added only when asked for. The description is
	 * the one of the given language.
	 */
	@Override
	public ArrayList<ReasonCode> getGarmReasonCodesForWEB(long languageID, boolean sales, boolean replacement)
			throws ServerArchipelException {
		ArrayList<ReasonCode> result = new ArrayList<ReasonCode>();
		for (ReasonCode rc : select("select " + FIELDS + " from REASONCODE where GARMENTREASON = 'Y' order by CODE", null)) {
			int trigger = rc.getInventoryTrigger();
			if ((trigger == TRIGGER_SALES && !sales) || (trigger == TRIGGER_REPLACEMENT && !replacement)) {
				continue;
			}
			rc.setDescription(pdDescr.getDescription(rc.getID(), languageID));
			result.add(rc);
		}
		return result;
	}

	/** the reason groups that reason codes belong to, sorted, for the report's column choices */
	@Override
	public ArrayList<String> getReasonGroupsForCombo() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<String> groups = new ArrayList<String>();
		try {
			stmt = con.prepareStatement("select distinct REASONGROUP from REASONCODE where REASONGROUP is not null order by REASONGROUP");
			rs = stmt.executeQuery();
			while (rs.next()) {
				groups.add(rs.getString(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return groups;
	}

	// ---------------------------------------------------------------- reason codes of processes

	@Override
	public long getDefaultReasonForGarment() throws ServerArchipelException {
		return idOf(getReasonCodeOfSetting(SETTING_GARMENT));
	}

	@Override
	public long getDefaultReasonForLabeling() throws ServerArchipelException {
		return idOf(getReasonCodeOfSetting(SETTING_LABELING));
	}

	@Override
	public ReasonCode getFirstReasonCodeForORS() throws ServerArchipelException {
		return getReasonCodeOfSetting(SETTING_ORS);
	}

	@Override
	public ReasonCode getFixedDeliveryAdjustCircRC() throws ServerArchipelException {
		return getReasonCodeOfSetting(SETTING_FIXEDDELIVERYADJUST);
	}

	/**
	 * @param required throw, naming the setting, when no reason code is set up for cancelling OR
	 *            packs; otherwise null is returned then
	 */
	@Override
	public ReasonCode getReasonCodeForCancelORPacksForDN(boolean required) throws ServerArchipelException {
		ReasonCode rc = getReasonCodeOfSetting(SETTING_CANCELORPACKS);
		if (rc == null && required) {
			throw new ServerArchipelException("No reason code defined in system setting " + SETTING_CANCELORPACKS);
		}
		return rc;
	}

	@Override
	public ReasonCode getReasonCodeForDeliveryNote() throws ServerArchipelException {
		return getReasonCodeOfSetting(SETTING_DELIVERYNOTE);
	}

	@Override
	public ReasonCode getReasonCodeForImportShuttleProcess() throws ServerArchipelException {
		return getReasonCodeOfSetting(SETTING_IMPORTSHUTTLE);
	}

	@Override
	public long getReasonCodeIDForDriverSales() throws ServerArchipelException {
		return idOf(getReasonCodeOfSetting(SETTING_DRIVERSALES));
	}

	@Override
	public long getReasonCodeIDForPrintLabels() throws ServerArchipelException {
		return idOf(getReasonCodeOfSetting(SETTING_PRINTLABELS));
	}

	@Override
	public long getReasonCodeIDForStockReplenishment() throws ServerArchipelException {
		return idOf(getReasonCodeOfSetting(SETTING_STOCKREPLENISHMENT));
	}

	/** the reason code whose code the setting of the session's plant holds, or null */
	private ReasonCode getReasonCodeOfSetting(String settingName) throws ServerArchipelException {
		String code = null;
		try {
			code = AppServer.getInstance().getStringSettingValue(getSession().getCurrentBusinessUnit().getPlant(), settingName);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error getting system setting " + settingName);
		}
		return getReasonCodeForCode(code);
	}

	private static long idOf(ReasonCode rc) {
		return rc != null ? rc.getID() : -1L;
	}

	private ArrayList<ReasonCode> select(String sql, Object arg) throws ServerArchipelException {
		return select(sql, arg, true);
	}

	/** descriptions: with the descriptions of the reason codes */
	private ArrayList<ReasonCode> select(String sql, Object arg, boolean descriptions) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ReasonCode> al = new ArrayList<ReasonCode>();
		try {
			stmt = con.prepareStatement(sql);
			if (arg instanceof SelectionCriteria) {
				if (getSQLWhere((SelectionCriteria) arg) != null) {
					doBindVariables(stmt, (SelectionCriteria) arg);
				}
			} else if (arg instanceof Long) {
				stmt.setLong(1, (Long) arg);
			} else if (arg != null) {
				stmt.setString(1, arg.toString());
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ReasonCode o = new ReasonCode(rs.getLong(1));
				readDataIntoObject(rs, o, 1);
				if (descriptions) {
					loadDescriptions(o);
				}
				loadDefaultStockrooms(o);
				al.add(o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
