/*
 * Persists the tax rows keyed by note ID and tax group, not by a drawn ID. create and store bind
 * parameters straight from the object in the order of CREATE and STORE. taxGroupID gives the
 * second key part in create, store and loadInfo. getCollection lists rows by criteria, and
 * deleteAll clears a note's rows in one statement.
 */
package obvatia.dal.pwb;

import obvatia.bl.billing.TaxGroup;
import obvatia.bl.pwb.ClientDeliveryNoteTax;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The tax of a client delivery note per tax group: the amount it is over and the tax on it. The
 * ID of a line is the ID of its client delivery note; a line is found by that and its tax group.
 */
@Repository
public class PDClientDeliveryNoteTax extends PersistenceDelegate<ClientDeliveryNoteTax> implements IPDClientDeliveryNoteTax {

	/**
	 * The first two columns are the key; readDataIntoObject reads them into the ID and the tax
	 * group.
	 */
	private static final String FIELDS = "clientdeliverinote_id,taxgroup_id,overamount,taxamount,taxpercentage,systemuser_id,timestamp";

	/**
	 * Shared by STORE and LOAD, so both bind the note ID before the tax group ID.
	 */
	private static final String KEY = "clientdeliverinote_id = ? and taxgroup_id = ?";

	public PDClientDeliveryNoteTax() {
		TABLENAME = "CLIENTDELIVERYNOTETAX";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into CLIENTDELIVERYNOTETAX (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update CLIENTDELIVERYNOTETAX set overamount = ?, taxamount = ?, taxpercentage = ?, systemuser_id = ?, timestamp = ? where " + KEY;
		LOAD = "select " + FIELDS + " from CLIENTDELIVERYNOTETAX where " + KEY;
	}

	/**
	 * A tax without a group is written and looked up under group 0.
	 */
	private static long taxGroupID(ClientDeliveryNoteTax obj) {
		return obj.getTaxgroup() == null ? 0 : obj.getTaxgroup().getID();
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ClientDeliveryNoteTax obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		// A tax group is created in every case; a NULL column gives group 0, matching what
		// taxGroupID writes for a tax without a group.
		obj.setTaxgroup(new TaxGroup(rs.getLong(idx++)));
		obj.setOveramount(rs.getDouble(idx++));
		obj.setTaxamount(rs.getDouble(idx++));
		obj.setTaxpercentage(rs.getDouble(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, ClientDeliveryNoteTax obj, long sysUserID) throws Exception {
		// No ID is drawn: the note's ID is part of the key, and create returns it unchanged.
		// Parameters 1 to 7 follow FIELDS.
		stmt.setLong(1, obj.getID());
		stmt.setLong(2, taxGroupID(obj));
		stmt.setDouble(3, obj.getOveramount());
		stmt.setDouble(4, obj.getTaxamount());
		stmt.setDouble(5, obj.getTaxpercentage());
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return obj.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ClientDeliveryNoteTax obj, long sysUserID) throws Exception {
		// The value columns take 1 to 5 and the key takes 6 and 7, because STORE puts the where
		// clause last.
		stmt.setDouble(1, obj.getOveramount());
		stmt.setDouble(2, obj.getTaxamount());
		stmt.setDouble(3, obj.getTaxpercentage());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, obj.getID());
		stmt.setLong(7, taxGroupID(obj));
		// No updated row for that note and group is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ClientDeliveryNoteTax obj) throws Exception {
		// Both key parts are bound, so the object must carry its tax group as well as its ID
		// before loading.
		stmt.setLong(1, obj.getID());
		stmt.setLong(2, taxGroupID(obj));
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
	public ArrayList<ClientDeliveryNoteTax> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// Ordered by note and then group, so a note's taxes come together.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CLIENTDELIVERYNOTETAX where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by clientdeliverinote_id, taxgroup_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<ClientDeliveryNoteTax> taxes = new ArrayList<ClientDeliveryNoteTax>();
			while (rs.next()) {
				// 0 is only a start value; readDataIntoObject sets the real note ID.
				ClientDeliveryNoteTax tax = new ClientDeliveryNoteTax(0);
				readDataIntoObject(rs, tax, 1);
				taxes.add(tax);
			}
			return taxes;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Both names map to the note column, since a tax's ID is its note's ID; other properties
		// pass through unchanged.
		if (property.equals("id") || property.equals("clientDeliveryNote"))
			return "CLIENTDELIVERINOTE_ID";
		if (property.equals("taxgroup"))
			return "TAXGROUP_ID";
		return property;
	}

	/** deletes the tax lines of the client delivery note */
	@Override
	public void deleteAll(long cdnID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from CLIENTDELIVERYNOTETAX where clientdeliverinote_id = ?");
			stmt.setLong(1, cdnID);
			// Removes the rows of every tax group of the note; deleting no rows is not an error,
			// unlike in store.
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
