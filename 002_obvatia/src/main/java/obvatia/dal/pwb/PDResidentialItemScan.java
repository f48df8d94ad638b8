/*
 * Reads and writes RESIDENTIALITEMSCAN, the scans of residential items. The generic
 * PersistenceDelegate path (CREATE, STORE, LOAD, getCollection) writes the fifteen VALUES columns
 * through bindValues and setID but reads back only the scan ID. The query methods read joined rows
 * for the client and item screens. Special scans, which have a product but no unique item, are
 * listed per client and business unit, tied to a client delivery note line by
 * linkResidentialItemScanTOClientDeliveryNoteLine, and can be released again by
 * updateResidentialItemScanClientDeliveryNoteLine. processCreateResidentialInscan writes inscan
 * rows and moves the matching unique items to the in stay in one pass.
 */
package obvatia.dal.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.product.Product;
import obvatia.bl.pwb.ResidentialItemScan;
import obvatia.bl.scan.TransactionType;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dto.pwb.DTOResidentialItemScan;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.util.ABSUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the scans of unique residential items (RESIDENTIALITEMSCAN).
 */
@Repository
public class PDResidentialItemScan extends PersistenceDelegate<ResidentialItemScan> implements IPDResidentialItemScan {

	/**
	 * LOAD and getCollection select only the ID, so the objects they return carry nothing else.
	 */
	private static final String FIELDS = "RESIDENTIALITEMSCAN_ID";

	/** the columns that create and store write after the ID */
	private static final String VALUES = "BATCH_ID,TRANSACTIONTYPE_ID,PRODUCT_LINK_ID,SIZEDEFINITION_LINK_ID,FINISHINGMETHOD_ID,UNIQUERESIDENTIALITEM_LINK_ID,"
			+ "BUSINESSUNIT_ID,SCANTIMESTAMP,CLIENTDELIVERYNOTENUMBER,CLIENT_ID,PRIMARYID,STATUS_ID,STAY_ID,SCANSTATION,CLIENTDELIVERYNOTELINE_ID";

	public PDResidentialItemScan() {
		// The insert has the ID plus the fifteen VALUES columns, which is why getParams is given
		// 16; adding a column to VALUES means raising this count and binding the column in
		// bindValues at the same position.
		CREATE = "insert into RESIDENTIALITEMSCAN (RESIDENTIALITEMSCAN_ID," + VALUES + ") values (" + getParams(16) + ")";
		// Turning each comma of VALUES into ' = ?, ' gives 'BATCH_ID = ?, TRANSACTIONTYPE_ID = ?,
		// ...', and the last column gets ' = ?' appended. The statement therefore has 15 set
		// placeholders, with the ID at 16.
		STORE = "update RESIDENTIALITEMSCAN set " + VALUES.replace(",", " = ?, ") + " = ? where RESIDENTIALITEMSCAN_ID = ?";
		REMOVE = "delete from RESIDENTIALITEMSCAN where RESIDENTIALITEMSCAN_ID = ?";
		TABLENAME = "RESIDENTIALITEMSCAN";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from RESIDENTIALITEMSCAN where RESIDENTIALITEMSCAN_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, ResidentialItemScan o, long sysUserID) throws Exception {
		// The next ID for the table is fetched and set on the object before binding, so the object
		// carries its new ID when create returns.
		long id = getTableNextID(Transaction.getConnection(), "RESIDENTIALITEMSCAN");
		o.setID(id);
		stmt.setLong(1, id);
		// The values start at placeholder 2, right after the ID, and end at 16.
		bindValues(stmt, 2, o);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ResidentialItemScan o, long sysUserID) throws Exception {
		// bindValues fills placeholders 1 to 15 and returns 16, the index of the where clause's
		// ID.
		int idx = bindValues(stmt, 1, o);
		stmt.setLong(idx, o.getID());
		// An update that matches no row is reported as a NO_DATA_FOUND SQLException, so storing a
		// scan that no longer exists fails instead of passing silently.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** binds the columns of VALUES from idx on; @return the next index */
	private static int bindValues(PreparedStatement stmt, int idx, ResidentialItemScan o) throws SQLException {
		// The order of these calls must follow the column order of VALUES exactly; each call
		// advances idx by one, so 15 placeholders are filled.
		setID(stmt, idx++, o.getBatch());
		setID(stmt, idx++, o.getTransactionType());
		setID(stmt, idx++, o.getProduct());
		setID(stmt, idx++, o.getSizeDefinition());
		setID(stmt, idx++, o.getFinishingMethod());
		setID(stmt, idx++, o.getUniqueResidentialItem());
		setID(stmt, idx++, o.getBusinessUnit());
		// The scan time is copied into a java.sql.Timestamp from its millisecond value; a missing
		// time is written as SQL null.
		stmt.setTimestamp(idx++, o.getScanTimestamp() == null ? null : new java.sql.Timestamp(o.getScanTimestamp().getTime()));
		// The delivery note number is a boxed Long, so null is bound as a NUMERIC null instead of
		// being unboxed.
		if (o.getClientDeliveryNoteNumber() != null)
			stmt.setLong(idx++, o.getClientDeliveryNoteNumber());
		else
			stmt.setNull(idx++, Types.NUMERIC);
		setID(stmt, idx++, o.getClient());
		stmt.setString(idx++, o.getPrimaryID());
		setID(stmt, idx++, o.getStatus());
		setID(stmt, idx++, o.getStay());
		stmt.setString(idx++, o.getScanStation());
		setID(stmt, idx++, o.getClientDeliveryNoteLine());
		return idx;
	}

	private static void setID(PreparedStatement stmt, int idx, obvatia.bl.PersistentObject o) throws SQLException {
		// A missing object and an object whose ID is 0 or below are both written as NUMERIC null,
		// so an unsaved reference never lands as 0 in a link column.
		if (o != null && o.getID() > 0)
			stmt.setLong(idx, o.getID());
		else
			stmt.setNull(idx, Types.NUMERIC);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ResidentialItemScan o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// No row for the ID becomes a NO_DATA_FOUND SQLException. Only the result set is
			// closed here; the statement belongs to the caller.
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
	public int readDataIntoObject(ResultSet rs, ResidentialItemScan o, int idx) throws SQLException {
		// Reads only the ID column, matching FIELDS; the other scan fields stay as the constructor
		// left them.
		o.setID(rs.getLong(idx++));
		return idx;
	}

	@Override
	public ArrayList<ResidentialItemScan> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ResidentialItemScan> result = new ArrayList<ResidentialItemScan>();
		try {
			// A null where clause means no criteria, so the bind step is skipped; the rows come in
			// ID order.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from RESIDENTIALITEMSCAN"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by RESIDENTIALITEMSCAN_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ResidentialItemScan o = new ResidentialItemScan();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns, the rows read before the failure are still returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ResidentialItemScan> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ResidentialItemScan> result = new ArrayList<ResidentialItemScan>();
		try {
			// Parameters are bound in order to placeholders 1..n. The statement must select FIELDS
			// first, because readDataIntoObject reads from column 1.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ResidentialItemScan o = new ResidentialItemScan();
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
	public Timestamp getLastResidentialItemScanDate(long uriID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// max over the item's scans gives the time of its latest scan. With no scans, the
			// aggregate still returns one row and getTimestamp gives null.
			stmt = Transaction.getConnection().prepareStatement("select max(SCANTIMESTAMP) from RESIDENTIALITEMSCAN where UNIQUERESIDENTIALITEM_LINK_ID = ?");
			stmt.setObject(1, uriID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getTimestamp(1) : null;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList<String> getOutscanWorkstationsCodes(long clientDelNoteID) throws ServerArchipelException {
		// the scan stations of the scans counted on the lines of the client delivery note
		ArrayList<String> result = new ArrayList<String>();
		// distinct with order by 1 gives each station once, sorted by name. The join reaches the
		// note only through its lines, so scans not counted on a line of the note are left out.
		for (Object[] row : SqlHelper.rows("select distinct RIS.SCANSTATION from RESIDENTIALITEMSCAN RIS join CLIENTDELIVERYNOTELINE CDNL on "
				+ "CDNL.CLIENTDELIVERYNOTELINE_ID = RIS.CLIENTDELIVERYNOTELINE_ID where CDNL.CLIENTDELIVERINOTE_ID = ? and RIS.SCANSTATION is not null "
				+ "order by 1", clientDelNoteID))
			result.add((String) row[0]);
		return result;
	}

	@Override
	public long getResidentialItemScanDate(long currentBusinessUnitID, String primaryid, Timestamp time) throws ServerArchipelException {
		// the scan of the item (its primary ID) at the time in the business unit, -1 if none
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The scan is matched by the item's PRIMARYID through UNIQUERESIDENTIALITEM and by
			// exact timestamp equality, so a time that differs even in its fraction finds no row.
			// The ID of the first matching row is returned.
			stmt = Transaction.getConnection().prepareStatement("select RIS.RESIDENTIALITEMSCAN_ID from RESIDENTIALITEMSCAN RIS, UNIQUERESIDENTIALITEM URI "
					+ "where RIS.UNIQUERESIDENTIALITEM_LINK_ID = URI.UNIQUERESIDENTIALITEM_ID and URI.PRIMARYID = ? and RIS.SCANTIMESTAMP = ? and RIS.BUSINESSUNIT_ID = ?");
			stmt.setObject(1, primaryid);
			stmt.setObject(2, time);
			stmt.setObject(3, currentBusinessUnitID);
			rs = stmt.executeQuery();
			// -1 means no match, both when no row is found and when the failure handler returns.
			return rs.next() ? rs.getLong(1) : -1;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public List<ResidentialItemScan> getResidentialItemScansForClient(SelectionCriteria sc, long clientID) throws ServerArchipelException {
		// the scans of the client's unique items, with their product, stay, transaction type and status (in the session's
		// language), scan station, business unit, client delivery note number and ID code, the latest first
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ResidentialItemScan> result = new ArrayList<ResidentialItemScan>();
		// The language is read before the statement because its ID is bound twice, once for each
		// description lookup.
		Language language = getSession().getCurrentLanguage();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Each description is the translation in the session language, falling back through
			// nvl to FACTORYDESCRIPTION. The left join on PRODUCT keeps scans without a product,
			// while the inner join on UNIQUERESIDENTIALITEM drops scans without a unique item.
			stmt = Transaction.getConnection().prepareStatement("select RIS.RESIDENTIALITEMSCAN_ID, RIS.SCANTIMESTAMP, P.PRODUCT_ID, P.CODE,"
					+ " RIS.STAY_ID, (select CODE from STAY where STAY.STAY_ID = RIS.STAY_ID), RIS.TRANSACTIONTYPE_ID, (select nvl((select DESCRIPTION"
					+ " from TRANSACTIONTYPE_DESC D where D.TRANSACTIONTYPE_ID = TT.TRANSACTIONTYPE_ID and D.LANGUAGE_ID = ?), TT.FACTORYDESCRIPTION)"
					+ " from TRANSACTIONTYPE TT where TT.TRANSACTIONTYPE_ID = RIS.TRANSACTIONTYPE_ID), RIS.STATUS_ID, (select nvl((select DESCRIPTION"
					+ " from STATUS_DESC D where D.STATUS_ID = S.STATUS_ID and D.LANGUAGE_ID = ?), S.FACTORYDESCRIPTION) from STATUS S where"
					+ " S.STATUS_ID = RIS.STATUS_ID), RIS.SCANSTATION, RIS.BUSINESSUNIT_ID, (select CODE from BUSINESSUNIT BU where"
					+ " BU.BUSINESSUNIT_ID = RIS.BUSINESSUNIT_ID), RIS.CLIENTDELIVERYNOTENUMBER, RIS.PRIMARYID"
					+ " from RESIDENTIALITEMSCAN RIS join UNIQUERESIDENTIALITEM URI on URI.UNIQUERESIDENTIALITEM_ID = RIS.UNIQUERESIDENTIALITEM_LINK_ID"
					+ " left join PRODUCT P on P.PRODUCT_ID = RIS.PRODUCT_LINK_ID where URI.CLIENT_ID = ?"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by RIS.SCANTIMESTAMP desc");
			// Placeholders 1 and 2 are the language in the select list and 3 is the client, so the
			// criteria bind from 4 on.
			stmt.setLong(1, language.getID());
			stmt.setLong(2, language.getID());
			stmt.setLong(3, clientID);
			if (sqlWhere != null) {
				doBindVariables(4, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ResidentialItemScan o = new ResidentialItemScan(rs.getLong(1));
				o.setScanTimestamp(rs.getTimestamp(2));
				// getLong returns 0 for SQL null, so wasNull, checked right after each read, tells
				// a missing link from ID 0; a reference object is built only when the link is
				// present.
				long productID = rs.getLong(3);
				if (!rs.wasNull()) {
					Product product = new Product(productID);
					product.setCode(rs.getString(4));
					o.setProduct(product);
				}
				long id = rs.getLong(5);
				if (!rs.wasNull()) {
					Stay stay = new Stay(id);
					stay.setCode(rs.getString(6));
					o.setStay(stay);
				}
				id = rs.getLong(7);
				if (!rs.wasNull()) {
					TransactionType transactionType = new TransactionType(id);
					transactionType.addDescription(new DescriptionObject('X', language, rs.getString(8)));
					o.setTransactionType(transactionType);
				}
				id = rs.getLong(9);
				if (!rs.wasNull()) {
					Status status = new Status(id);
					status.setDescription(rs.getString(10));
					o.setStatus(status);
				}
				o.setScanStation(rs.getString(11));
				id = rs.getLong(12);
				if (!rs.wasNull()) {
					BusinessUnit businessUnit = new BusinessUnit(id);
					businessUnit.setCode(rs.getString(13));
					o.setBusinessUnit(businessUnit);
				}
				// A null note number stays null on the object instead of becoming 0.
				long noteNumber = rs.getLong(14);
				o.setClientDeliveryNoteNumber(rs.wasNull() ? null : Long.valueOf(noteNumber));
				o.setPrimaryID(rs.getString(15));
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
	public ArrayList<DTOResidentialItemScan> getScansForUniqueItem(long residentialItemID) throws ServerArchipelException {
		// the scans of the unique residential item, the latest first, with the descriptions in the session's language
		long languageID = getSession().getCurrentLanguage().getID();
		ArrayList<DTOResidentialItemScan> result = new ArrayList<DTOResidentialItemScan>();
		// The secondary sort on ID descending keeps scans with equal timestamps in a fixed order.
		// The left joins keep scans whose transaction type, status or business unit is missing,
		// with those columns coming back null.
		for (Object[] row : SqlHelper.rows("select RIS.RESIDENTIALITEMSCAN_ID, RIS.SCANTIMESTAMP, nvl((select DESCRIPTION from TRANSACTIONTYPE_DESC where "
				+ "TRANSACTIONTYPE_ID = RIS.TRANSACTIONTYPE_ID and LANGUAGE_ID = ?), TT.FACTORYDESCRIPTION), nvl((select DESCRIPTION from STATUS_DESC where "
				+ "STATUS_ID = RIS.STATUS_ID and LANGUAGE_ID = ?), S.FACTORYDESCRIPTION), RIS.SCANSTATION, BU.CODE, RIS.CLIENTDELIVERYNOTENUMBER from "
				+ "RESIDENTIALITEMSCAN RIS left join TRANSACTIONTYPE TT on TT.TRANSACTIONTYPE_ID = RIS.TRANSACTIONTYPE_ID left join STATUS S on S.STATUS_ID = "
				+ "RIS.STATUS_ID left join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = RIS.BUSINESSUNIT_ID where RIS.UNIQUERESIDENTIALITEM_LINK_ID = ? order by "
				+ "RIS.SCANTIMESTAMP desc, RIS.RESIDENTIALITEMSCAN_ID desc", languageID, languageID, residentialItemID)) {
			DTOResidentialItemScan dto = new DTOResidentialItemScan();
			dto.setID(((Number) row[0]).longValue());
			// The timestamp column arrives as a java.util.Date and is rebuilt as a Timestamp from
			// its milliseconds.
			dto.setScanTimestamp(row[1] == null ? null : new Timestamp(((java.util.Date) row[1]).getTime()));
			dto.setTransactionTypeDesc((String) row[2]);
			dto.setStatusDesc((String) row[3]);
			dto.setScanStation((String) row[4]);
			dto.setBusinessUnitCode((String) row[5]);
			// A scan without a note number is shown with 0.
			dto.setClientDeliveryNoteNumber(row[6] == null ? 0 : ((Number) row[6]).longValue());
			result.add(dto);
		}
		return result;
	}

	@Override
	public List<ResidentialItemScan> getSpecialResidentialScansForClientBU(long processBUID, long clientID) throws ServerArchipelException {
		// the client's scans of a product without a unique item (special scans) at the business unit that no client delivery note
		// line counts yet
		ArrayList<ResidentialItemScan> result = new ArrayList<ResidentialItemScan>();
		// Lists scans that have a product but no unique item and are not yet on a delivery note
		// line, oldest first. PRODUCT_LINK_ID is required to be non-null in the query, so row[1]
		// is cast without a null check.
		for (Object[] row : SqlHelper.rows("select RESIDENTIALITEMSCAN_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, SCANTIMESTAMP from "
				+ "RESIDENTIALITEMSCAN where CLIENT_ID = ? and BUSINESSUNIT_ID = ? and UNIQUERESIDENTIALITEM_LINK_ID is null and PRODUCT_LINK_ID is not null "
				+ "and CLIENTDELIVERYNOTELINE_ID is null order by SCANTIMESTAMP, RESIDENTIALITEMSCAN_ID", clientID, processBUID)) {
			ResidentialItemScan scan = new ResidentialItemScan(((Number) row[0]).longValue());
			scan.setProduct(new Product(((Number) row[1]).longValue()));
			// Size, finishing method and time may be null and then stay null on the scan.
			scan.setSizeDefinition(row[2] == null ? null : new SizeDefinition(((Number) row[2]).longValue()));
			scan.setFinishingMethod(row[3] == null ? null : new FinishingMethod(((Number) row[3]).longValue()));
			scan.setScanTimestamp(row[4] == null ? null : new Timestamp(((java.util.Date) row[4]).getTime()));
			result.add(scan);
		}
		return result;
	}

	/**
	 * Sets the line and the note number in one statement, so a linked special scan no longer meets
	 * the CLIENTDELIVERYNOTELINE_ID is null condition of getSpecialResidentialScansForClientBU.
	 */
	@Override
	public void linkResidentialItemScanTOClientDeliveryNoteLine(long cdnlID, long noteNumber, long specialScanID) throws ServerArchipelException {
		// the special scan is counted on the client delivery note line of the note
		SqlHelper.execute("update RESIDENTIALITEMSCAN set CLIENTDELIVERYNOTELINE_ID = ?, CLIENTDELIVERYNOTENUMBER = ? where RESIDENTIALITEMSCAN_ID = ?",
				cdnlID, noteNumber, specialScanID);
	}

	@Override
	public void processCreateResidentialInscan(PlantProcess plantprocess) throws ServerArchipelException {
		// the unique items of the plant's business units that are out at their client (stay 5/20) since before today, and not
		// taken in since, are taken in: an inscan (transaction type 1) of now, the item in stay 5/10 with its last inscan now
		long inStayID = SqlHelper.queryLong(-1, "select STAY_ID from STAY where STAYTYPE = 5 and STAYNR = 10");
		// Both stays are looked up by STAYTYPE and STAYNR. The out stay is bound in the select
		// below, and the in stay in the insert and the update.
		long outStayID = SqlHelper.queryLong(-1, "select STAY_ID from STAY where STAYTYPE = 5 and STAYNR = 20");
		// One timestamp serves every row, so all inscans of a run share the same SCANTIMESTAMP and
		// LASTINSCANDATE.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		java.sql.Date today = new java.sql.Date(ABSUtil.getDatePlusDays(now, 0).getTime());
		// Selects items of the plant's business units that are in the out stay, whose last outscan
		// is earlier than today's date value and that have no inscan since it. The left join keeps
		// items without a product row, with their product columns null. Once an item is moved to
		// the in stay it no longer matches, so a second run skips it.
		for (Object[] row : SqlHelper.rows("select U.UNIQUERESIDENTIALITEM_ID, U.BUSINESSUNIT_ID, U.PRIMARYID, U.CLIENT_ID, U.STATUS_ID, UP.PRODUCT_ID,"
				+ " UP.SIZEDEFINITION_ID, UP.FINISHINGMETHOD_ID from UNIQUERESIDENTIALITEM U join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = U.BUSINESSUNIT_ID"
				+ " left join UNIQUERESIDENTIALITEMPRODUCT UP on UP.UNIQUERESIDENTIALITEM_ID = U.UNIQUERESIDENTIALITEM_ID where BU.PLANT_ID = ? and U.STAY_ID = ?"
				+ " and U.LASTOUTSCANDATE < ? and (U.LASTINSCANDATE is null or U.LASTINSCANDATE < U.LASTOUTSCANDATE) order by U.UNIQUERESIDENTIALITEM_ID",
				plantprocess.getPlant().getID(), outStayID, today)) {
			long id;
			try {
				// A failure to get the next ID is rethrown as ServerArchipelException carrying the
				// SQL message, which ends the loop after the statements already run for earlier
				// rows.
				id = getTableNextID(Transaction.getConnection(), "RESIDENTIALITEMSCAN");
			} catch (SQLException e) {
				throw new ServerArchipelException(e.getMessage());
			}
			// Transaction type 1 is written as a literal. The primary ID is converted with
			// String.valueOf, and null is kept as null.
			SqlHelper.execute("insert into RESIDENTIALITEMSCAN (RESIDENTIALITEMSCAN_ID, TRANSACTIONTYPE_ID, UNIQUERESIDENTIALITEM_LINK_ID, BUSINESSUNIT_ID,"
					+ " PRIMARYID, CLIENT_ID, STATUS_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, STAY_ID, SCANTIMESTAMP)"
					+ " values (?, 1, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", id, row[0], row[1], row[2] == null ? null : String.valueOf(row[2]), row[3], row[4],
					row[5], row[6], row[7], inStayID, now);
			// The right-hand STAY_ID still reads the row's old value, so LASTSTAY_ID keeps the out
			// stay while STAY_ID becomes the in stay.
			SqlHelper.execute("update UNIQUERESIDENTIALITEM set LASTSTAY_ID = STAY_ID, STAY_ID = ?, LASTINSCANDATE = ? where UNIQUERESIDENTIALITEM_ID = ?",
					inStayID, now, row[0]);
		}
	}

	/**
	 * Only the scans of that primary ID on that line are released, so other items on the line stay
	 * linked. A released special scan again meets the CLIENTDELIVERYNOTELINE_ID is null condition
	 * of getSpecialResidentialScansForClientBU.
	 */
	@Override
	public void updateResidentialItemScanClientDeliveryNoteLine(long cdiID, String primaryID) throws ServerArchipelException {
		// the item's scans leave the client delivery note line that its production information left
		SqlHelper.execute("update RESIDENTIALITEMSCAN set CLIENTDELIVERYNOTELINE_ID = null where CLIENTDELIVERYNOTELINE_ID = ? and PRIMARYID = ?",
				cdiID, primaryID);
	}

	/** the criteria name the columns of the scans */
	@Override
	public String getDBColumnByProperty(String property) {
		// Criteria properties are used unchanged as column names, so a criterion must be named
		// exactly like the column it filters.
		return property;
	}
}
