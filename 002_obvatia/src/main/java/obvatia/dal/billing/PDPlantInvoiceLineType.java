/*
 * Maps PlantInvoiceLineType objects to PLANTINVOICELINETYPE rows as children of a plant. The
 * PDPOChild hooks receive the parent ID, which is written to plant_id only at insert and never
 * read back with FIELDS. bind serves both the insert and the update, and readDataIntoObject reads
 * FIELDS in order. getCollection takes the plant from a "plant" condition and loads each row's
 * invoice line type through the IPDInvoiceLineType bean. getParentID finds a stored row's plant
 * with a query of its own.
 */
package obvatia.dal.billing;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.PlantInvoiceLineType;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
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
 * The PlantInvoiceLineType rows of the PLANTINVOICELINETYPE table.
 */
@Repository
public class PDPlantInvoiceLineType extends PDPOChild<PlantInvoiceLineType> implements IPDPlantInvoiceLineType {
	/**
	 * plant_id is not among these columns, so loaded objects do not carry their plant; loadAll and
	 * getParentID query it by itself.
	 */
	private static final String FIELDS = "plantinvoicelinetype_id, invoicelinetype_id, suppressprinting, sequencenumber, systemuser_id, timestamp";

	public PDPlantInvoiceLineType() {
		super(null, null, null);
		TABLENAME = "PLANTINVOICELINETYPE";
		TABLENAME_ID = "PLANTINVOICELINETYPE_ID";
		TABLE_FIELDS = FIELDS;
		// The substring drops "plantinvoicelinetype_id, " so plant_id goes second, giving the key,
		// plant_id and the five remaining columns: seven, matching getParams(7) and the order
		// create binds.
		CREATE = "insert into PLANTINVOICELINETYPE (plantinvoicelinetype_id, plant_id, " + FIELDS.substring(FIELDS.indexOf(',') + 2) + ") values (" + getParams(7) + ")";
		// plant_id is not updated, so a stored row keeps the plant it was created under.
		STORE = "update PLANTINVOICELINETYPE set invoicelinetype_id = ?, suppressprinting = ?, sequencenumber = ?, systemuser_id = ?, timestamp = ? where plantinvoicelinetype_id = ?";
		LOAD = "select " + FIELDS + " from PLANTINVOICELINETYPE where plantinvoicelinetype_id = ?";
		REMOVE = "delete from PLANTINVOICELINETYPE where plantinvoicelinetype_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from PLANTINVOICELINETYPE where plantinvoicelinetype_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, PlantInvoiceLineType obj, long sysUserID) throws SQLException {
		if (obj.getInvoiceLineType() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getInvoiceLineType().getID());
		// Suppressing printing is stored as a number, not a boolean.
		stmt.setInt(idx++, obj.getSuppressPrinting());
		stmt.setInt(idx++, obj.getSequenceNumber());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, PlantInvoiceLineType obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		long invoiceLineTypeID = rs.getLong(idx++);
		// A NULL line type becomes null, checked with wasNull right after getLong, which gives 0
		// for NULL.
		obj.setInvoiceLineType(rs.wasNull() ? null : new InvoiceLineType(invoiceLineTypeID));
		obj.setSuppressPrinting(rs.getInt(idx++));
		obj.setSequenceNumber(rs.getShort(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, PlantInvoiceLineType obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "PLANTINVOICELINETYPE");
		obj.setID(id);
		stmt.setLong(1, id);
		// The parent goes at 2, where CREATE puts plant_id.
		stmt.setLong(2, parentID);
		bind(stmt, 3, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, PlantInvoiceLineType obj, long sysUserID) throws Exception {
		// The parent ID is not bound, because STORE does not touch plant_id.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** @return the PlantInvoiceLineType rows of the parent */
	@Override
	public ArrayList<PlantInvoiceLineType> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Rows with the same sequence number keep a fixed order through the key.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PLANTINVOICELINETYPE where plant_id = ? order by sequencenumber, plantinvoicelinetype_id");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			ArrayList<PlantInvoiceLineType> result = new ArrayList<PlantInvoiceLineType>();
			while (rs.next()) {
				PlantInvoiceLineType obj = new PlantInvoiceLineType();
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

	/** @return the rows of the plant of the condition "plant" (its ID), their invoice line types loaded (type, turnover group) */
	@Override
	public ArrayList<PlantInvoiceLineType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Only the "plant" condition is used, and its value must be a Number; any other condition
		// in sc is ignored, and a null sc throws NullPointerException.
		ArrayList<PlantInvoiceLineType> result = loadAll(((Number) sc.getConditionForField("plant").value).longValue());
		if (result != null)
			for (PlantInvoiceLineType pilt : result)
				if (pilt.getInvoiceLineType() != null)
					Main.getBean(IPDInvoiceLineType.class).loadInfo(pilt.getInvoiceLineType());
		return result;
	}

	/** @return the parent of a stored row, -1 for a row not stored yet */
	@Override
	protected long getParentID(PersistentObject po) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select plant_id from PLANTINVOICELINETYPE where plantinvoicelinetype_id = ?");
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// -1 when no row has the ID, as for an object not inserted yet.
			return rs.next() ? rs.getLong(1) : -1;
		} catch (Exception ex) {
			// A failure is only logged and reported as -1, not thrown.
			ExceptionHandlerServer.addToLogOnly(ex.toString());
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// For example "PlantInvoiceLineType 42".
		return po.getClass().getSimpleName() + " " + po.getID();
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "PLANTINVOICELINETYPE.PLANTINVOICELINETYPE_ID";
		if (property.equals("invoiceLineType"))
			return "PLANTINVOICELINETYPE.INVOICELINETYPE_ID";
		if (property.equals("suppressPrinting"))
			return "PLANTINVOICELINETYPE.SUPPRESSPRINTING";
		// Other properties, such as "sequenceNumber", pass through unchanged.
		return property;
	}

	/** @return whether a plant has the invoice line type of the type number defined for itself */
	@Override
	public boolean isInvoiceLineTypeDefinedPerPlant(int type) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The count runs over the rows of every plant, not of one plant.
			stmt = Transaction.getConnection().prepareStatement("select count(*) from PLANTINVOICELINETYPE p, INVOICELINETYPE t"
					+ " where t.invoicelinetype_id = p.invoicelinetype_id and t.type = ?");
			stmt.setInt(1, type);
			rs = stmt.executeQuery();
			// Any one matching row is enough for true.
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
