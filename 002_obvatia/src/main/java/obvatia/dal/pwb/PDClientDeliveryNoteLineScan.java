/*
 * Reads and writes the scan rows of CLIENTDELNOTELINESCAN and fills them out for display. bind and
 * readDataIntoObject follow the column order of FIELDS for the SQL set up in the constructor.
 * getCollection and the finder methods load bare rows, the finders through select with fixed
 * queries. complete then runs further queries per scan to attach the item's IDs and product data,
 * and each line's note, batch and packing note numbers. getInscanBatch reads only the first row of
 * its query, the one with the highest scan ID.
 */
package obvatia.dal.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.ClientDeliveryNoteLineScan;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The scans of a unique residential item: the client delivery note line it came in with and the one it went out with.
 */
@Repository
public class PDClientDeliveryNoteLineScan extends PersistenceDelegate<ClientDeliveryNoteLineScan> implements IPDClientDeliveryNoteLineScan {
	/**
	 * Ten columns: bind writes the nine after the ID, and readDataIntoObject reads all ten from
	 * index 1 in this order.
	 */
	private static final String FIELDS = "clientdelnotelinescan_id,uniqueresidentialitem_link_id,inscanclientdelnoteline_id,inscantimestamp,outscanclientdelnoteline_id,outscantimestamp,delayed,boxload,systemuser_id,timestamp";

	public PDClientDeliveryNoteLineScan() {
		TABLENAME = "CLIENTDELNOTELINESCAN";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into CLIENTDELNOTELINESCAN (" + FIELDS + ") values (" + getParams(10) + ")";
		// The ID is the tenth placeholder, after the nine values bind writes.
		STORE = "update CLIENTDELNOTELINESCAN set uniqueresidentialitem_link_id = ?, inscanclientdelnoteline_id = ?, inscantimestamp = ?, outscanclientdelnoteline_id = ?, outscantimestamp = ?, delayed = ?, boxload = ?, systemuser_id = ?, timestamp = ? where clientdelnotelinescan_id = ?";
		LOAD = "select " + FIELDS + " from CLIENTDELNOTELINESCAN where clientdelnotelinescan_id = ?";
		REMOVE = "delete from CLIENTDELNOTELINESCAN where clientdelnotelinescan_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from CLIENTDELNOTELINESCAN where clientdelnotelinescan_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, ClientDeliveryNoteLineScan obj, long sysUserID) throws SQLException {
		// Missing references are written as SQL NULL, not 0, so that readDataIntoObject can
		// restore them as null.
		if (obj.getUniqueResidentialItem() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getUniqueResidentialItem().getID());
		if (obj.getInscanClientDeliveryNoteLine() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getInscanClientDeliveryNoteLine().getID());
		// A null in-scan or out-scan time is written as a null value and comes back as null.
		stmt.setTimestamp(idx++, obj.getInscanTimestamp() == null ? null : new Timestamp(obj.getInscanTimestamp().getTime()));
		if (obj.getOutscanClientDeliveryNoteLine() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getOutscanClientDeliveryNoteLine().getID());
		stmt.setTimestamp(idx++, obj.getOutscanTimestamp() == null ? null : new Timestamp(obj.getOutscanTimestamp().getTime()));
		// delayed is stored as Y or N; on reading, anything but Y, NULL included, counts as not
		// delayed.
		stmt.setString(idx++, obj.isDelayed() ? "Y" : "N");
		stmt.setInt(idx++, obj.getBoxLoad());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// Nine values are bound: from 2 it returns 11 for create, and from 1 it returns 10, the
		// ID's slot in store.
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ClientDeliveryNoteLineScan obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		// wasNull must follow getLong directly, since a NULL link reads as 0; each linked object
		// is a shell with only its ID.
		long uniqueresidentialitemlinkID = rs.getLong(idx++);
		obj.setUniqueResidentialItem(rs.wasNull() ? null : new UniqueResidentialItem(uniqueresidentialitemlinkID));
		long inscanclientdelnotelineID = rs.getLong(idx++);
		obj.setInscanClientDeliveryNoteLine(rs.wasNull() ? null : new ClientDeliveryNoteLine(inscanclientdelnotelineID));
		obj.setInscanTimestamp(rs.getTimestamp(idx++));
		long outscanclientdelnotelineID = rs.getLong(idx++);
		obj.setOutscanClientDeliveryNoteLine(rs.wasNull() ? null : new ClientDeliveryNoteLine(outscanclientdelnotelineID));
		obj.setOutscanTimestamp(rs.getTimestamp(idx++));
		obj.setDelayed("Y".equals(rs.getString(idx++)));
		// A NULL box load reads as 0.
		obj.setBoxLoad(rs.getInt(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, ClientDeliveryNoteLineScan obj, long sysUserID) throws Exception {
		// A new ID is drawn before the insert and returned, whatever ID the object held.
		long id = getTableNextID(Transaction.getConnection(), "CLIENTDELNOTELINESCAN");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ClientDeliveryNoteLineScan obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ClientDeliveryNoteLineScan obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<ClientDeliveryNoteLineScan> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// 0 = 0 lets the criteria clause be added with "and" whether or not there is one.
			// Columns are unqualified because only this table is selected.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CLIENTDELNOTELINESCAN where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by clientdelnotelinescan_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<ClientDeliveryNoteLineScan> result = new ArrayList<ClientDeliveryNoteLineScan>();
			while (rs.next()) {
				ClientDeliveryNoteLineScan obj = new ClientDeliveryNoteLineScan();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			// Each scan then costs up to three more queries in complete: one for its item and one
			// for each line it has.
			return complete(result);
		} catch (Exception ex) {
			// If the handler returns, the caller gets null rather than a partial list.
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * the scans as the grids show them: each item with its primary and secondary ID and the product (code and description), size and finishing
	 * method it is of, and the client delivery note (number, batch and residential delivery note) of the lines it came in and went out with
	 */
	private ArrayList<ClientDeliveryNoteLineScan> complete(ArrayList<ClientDeliveryNoteLineScan> scans) throws ServerArchipelException {
		for (ClientDeliveryNoteLineScan scan : scans) {
			if (scan.getUniqueResidentialItem() != null) {
				// The description sub-select is given ? as its language placeholder, which comes
				// before the item's in the text, so the language ID is passed first. The outer
				// joins keep the item row when it has no product, size or finishing method,
				// leaving those columns null.
				Object[] r = SqlHelper.row("select u.PRIMARYID, (select s.SECONDARYID from SECONDARYIDRESIDENTIALITEM s where s.UNIQUERESIDENTIALITEM_ID = "
						+ "u.UNIQUERESIDENTIALITEM_ID), up.PRODUCT_ID, p.CODE, " + getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT", "?")
						+ ", up.SIZEDEFINITION_ID, sd.CODE, up.FINISHINGMETHOD_ID, fm.CODE from UNIQUERESIDENTIALITEM u left outer join "
						+ "UNIQUERESIDENTIALITEMPRODUCT up on up.UNIQUERESIDENTIALITEM_ID = u.UNIQUERESIDENTIALITEM_ID left outer join PRODUCT p on "
						+ "p.PRODUCT_ID = up.PRODUCT_ID left outer join SIZEDEFINITION sd on sd.SIZEDEFINITION_ID = up.SIZEDEFINITION_ID left outer join "
						+ "FINISHINGMETHOD fm on fm.FINISHINGMETHOD_ID = up.FINISHINGMETHOD_ID where u.UNIQUERESIDENTIALITEM_ID = ?",
						getSession().getCurrentLanguage().getID(), scan.getUniqueResidentialItem().getID());
				// The item is replaced by one of this type with the same ID even when no row comes
				// back, so every scan with an item ends up holding one.
				UniqueResidentialItemProduct item = new UniqueResidentialItemProduct(scan.getUniqueResidentialItem().getID());
				if (r != null) {
					item.setPrimaryid((String) r[0]);
					item.setSecondaryid((String) r[1]);
					// r[2] to r[4] are the product's ID, code and description; a null product ID
					// skips all three. IDs are read through Number, so any numeric column type
					// works.
					if (r[2] != null) {
						item.setProduct(new Product(((Number) r[2]).longValue()));
						item.getProduct().setCode((String) r[3]);
						item.getProduct().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), (String) r[4]));
					}
					if (r[5] != null) {
						item.setSizeDefinition(new SizeDefinition(((Number) r[5]).longValue()));
						item.getSizeDefinition().setCode((String) r[6]);
					}
					if (r[7] != null) {
						item.setFinishingMethod(new FinishingMethod(((Number) r[7]).longValue()));
						item.getFinishingMethod().setCode((String) r[8]);
					}
				}
				scan.setUniqueResidentialItem(item);
			}
			// The lines are filled in place; withNote skips a null line.
			withNote(scan.getInscanClientDeliveryNoteLine());
			withNote(scan.getOutscanClientDeliveryNoteLine());
		}
		return scans;
	}

	/** gives the line (or null) its client delivery note with its number, its batch's number and its residential delivery note's number */
	private static void withNote(ClientDeliveryNoteLine line) throws ServerArchipelException {
		// A null line, or no row for it, leaves the line as it is. The note join is inner, so a
		// line without a note gets nothing, while batch and packing note are outer joins.
		Object[] r = line == null ? null : SqlHelper.row("select n.CLIENTDELIVERYNOTE_ID, n.CLIENTDELIVERYNOTENUMBER, n.BATCH_ID, b.BATCHNUMBER, "
				+ "n.PACKINGNOTE_ID, pn.NOTENUMBER from CLIENTDELIVERYNOTELINE l join CLIENTDELIVERYNOTE n on n.CLIENTDELIVERYNOTE_ID = "
				+ "l.CLIENTDELIVERINOTE_ID left outer join BATCH b on b.BATCH_ID = n.BATCH_ID left outer join PACKINGNOTE pn on pn.PACKINGNOTE_ID = "
				+ "n.PACKINGNOTE_ID where l.CLIENTDELIVERYNOTELINE_ID = ?", line.getID());
		if (r == null)
			return;
		ClientDeliveryNote note = new ClientDeliveryNote(((Number) r[0]).longValue());
		// A null number becomes 0, as do the batch and packing note numbers below.
		note.setNoteNumber(r[1] == null ? 0 : ((Number) r[1]).longValue());
		if (r[2] != null) {
			note.setBatch(new Batch(((Number) r[2]).longValue()));
			note.getBatch().setBatchNumber(r[3] == null ? 0 : ((Number) r[3]).longValue());
		}
		if (r[4] != null) {
			note.setPackingNote(new PackingNote(((Number) r[4]).longValue()));
			note.getPackingNote().setNoteNumber(r[5] == null ? 0 : ((Number) r[5]).longValue());
		}
		// The line object itself is changed, so the scan holding it sees the note without being
		// set again.
		line.setClientDeliveryNote(note);
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ClientDeliveryNoteLineScan> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound by position from 1 with setObject, so their order must follow
			// the placeholders.
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			rs = stmt.executeQuery();
			ArrayList<ClientDeliveryNoteLineScan> result = new ArrayList<ClientDeliveryNoteLineScan>();
			while (rs.next()) {
				ClientDeliveryNoteLineScan obj = new ClientDeliveryNoteLineScan();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Unqualified names suit getCollection's one-table select. Unknown properties pass through
	 * unchanged, so criteria may name raw columns.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "CLIENTDELNOTELINESCAN_ID";
		if (property.equals("uniqueResidentialItem"))
			return "UNIQUERESIDENTIALITEM_LINK_ID";
		if (property.equals("inscanClientDeliveryNoteLine"))
			return "INSCANCLIENTDELNOTELINE_ID";
		if (property.equals("outscanClientDeliveryNoteLine"))
			return "OUTSCANCLIENTDELNOTELINE_ID";
		// the scans of an item, and the scans of a client delivery note: those its lines took out, else took in
		if (property.equals("UNIQUERESIDENTIALITEM_ID"))
			return "UNIQUERESIDENTIALITEM_LINK_ID";
		if (property.equals("FILTER_FOR_CLIENT_DELIVERY_NOTE"))
			return "(select l.CLIENTDELIVERINOTE_ID from CLIENTDELIVERYNOTELINE l where l.CLIENTDELIVERYNOTELINE_ID = nvl(OUTSCANCLIENTDELNOTELINE_ID, INSCANCLIENTDELNOTELINE_ID))";
		return property;
	}

	private ClientDeliveryNoteLineScan first(ArrayList<ClientDeliveryNoteLineScan> scans) {
		// select gives null after a handled error, and first treats that like no rows.
		return scans == null || scans.isEmpty() ? null : scans.get(0);
	}

	/** @return the last scan of the item, null if it has none */
	@Override
	public ClientDeliveryNoteLineScan getClientDeliveryNoteLineScan(long uriID) throws ServerArchipelException {
		// Highest ID first, so first picks the scan with the largest ID.
		return first(select("select " + FIELDS + " from CLIENTDELNOTELINESCAN where uniqueresidentialitem_link_id = ? "
				+ "order by clientdelnotelinescan_id desc", uriID));
	}

	/** @return the last scan of the item that has an out-scan (the sort device's), null if there is none */
	@Override
	public ClientDeliveryNoteLineScan getClientDeliveryNoteLineScanForSortDeviceScan(long uriID) throws ServerArchipelException {
		return first(select("select " + FIELDS + " from CLIENTDELNOTELINESCAN where uniqueresidentialitem_link_id = ? "
				+ "and outscantimestamp is not null order by clientdelnotelinescan_id desc", uriID));
	}

	/** @return the batch of the note the item last came in with, null if it has no in-scan */
	@Override
	public Batch getInscanBatch(long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Rows come highest scan ID first and only the first is read. A scan whose in-scan
			// line or that line's note is missing is dropped by the inner joins, so an older scan
			// may answer.
			stmt = Transaction.getConnection().prepareStatement("select cdn.batch_id from CLIENTDELNOTELINESCAN s, CLIENTDELIVERYNOTELINE l, "
					+ "CLIENTDELIVERYNOTE cdn where s.uniqueresidentialitem_link_id = ? and l.clientdeliverynoteline_id = s.inscanclientdelnoteline_id "
					+ "and cdn.clientdeliverynote_id = l.clientdeliverinote_id order by s.clientdelnotelinescan_id desc");
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			long batchID = rs.getLong(1);
			// A NULL batch_id on that note gives null, the same as no row.
			return rs.wasNull() ? null : new Batch(batchID);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * @param delayed the items of the line that are delayed (came in with it and did not go out,
	 *            or went out delayed), else those delivered with it
	 * @return the scans of the items, with the items' IDs and products
	 */
	@Override
	public ArrayList getClientDeliveryNoteLineDelItems(long clientDeliveryNoteLineID, boolean delayed) throws ServerArchipelException {
		ArrayList<ClientDeliveryNoteLineScan> scans = select("select " + FIELDS + " from CLIENTDELNOTELINESCAN where "
				+ (delayed ? "inscanclientdelnoteline_id = ? and (outscanclientdelnoteline_id is null or delayed = 'Y')"
						: "outscanclientdelnoteline_id = ? and (delayed is null or delayed <> 'Y')")
				+ " order by clientdelnotelinescan_id", clientDeliveryNoteLineID);
		// complete is skipped when select returned null after a handled error.
		return scans == null ? null : complete(scans);
	}
}
