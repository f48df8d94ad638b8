/*
 * Maps PlantInvoiceFrequency objects to PLANTINVOICEFREQUENCY rows. The constructor fills the
 * inherited SQL strings, and the overridden hooks bind and read them through the prepared
 * statements they are given. create and store share bind, which writes every column after the key
 * in FIELDS order, so the insert binds the new ID first and the update binds it last.
 * readDataIntoObject reads the same order back and turns NULL foreign keys into null references.
 * The list queries either append a SelectionCriteria condition, or join INVOICEFREQUENCY to return
 * each frequency a plant uses once.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.PlantInvoiceFrequency;
import obvatia.bl.plant.Plant;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The PlantInvoiceFrequency rows of the PLANTINVOICEFREQUENCY table.
 */
@Repository
public class PDPlantInvoiceFrequency extends PersistenceDelegate<PlantInvoiceFrequency> implements IPDPlantInvoiceFrequency {
	/**
	 * The key comes first, so create binds it at 1 and bind starts at 2, and readDataIntoObject
	 * reads in this same order; a change of columns here must be made in bind, readDataIntoObject,
	 * STORE and getParams(8) as well.
	 */
	private static final String FIELDS = "plantinvoicefrequency_id, correctiondate, documenttype, invoicefrequency_id, keephistinvdataperiods, plant_id, systemuser_id, timestamp";

	public PDPlantInvoiceFrequency() {
		TABLENAME = "PLANTINVOICEFREQUENCY";
		TABLENAME_ID = "PLANTINVOICEFREQUENCY_ID";
		TABLE_FIELDS = FIELDS;
		// getParams(8) must match the eight columns of FIELDS.
		CREATE = "insert into PLANTINVOICEFREQUENCY (" + FIELDS + ") values (" + getParams(8) + ")";
		// The seven set columns are the ones bind writes, in its order; the key is the eighth
		// parameter, which store binds at the index bind returns.
		STORE = "update PLANTINVOICEFREQUENCY set correctiondate = ?, documenttype = ?, invoicefrequency_id = ?, keephistinvdataperiods = ?, plant_id = ?, systemuser_id = ?, timestamp = ? where plantinvoicefrequency_id = ?";
		LOAD = "select " + FIELDS + " from PLANTINVOICEFREQUENCY where plantinvoicefrequency_id = ?";
		REMOVE = "delete from PLANTINVOICEFREQUENCY where plantinvoicefrequency_id = ?";
		// Reads the last user and time of change, with a row lock held until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from PLANTINVOICEFREQUENCY where plantinvoicefrequency_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, PlantInvoiceFrequency obj, long sysUserID) throws SQLException {
		stmt.setDate(idx++, obj.getCorrectionDate());
		stmt.setInt(idx++, obj.getDocumentType());
		// A missing frequency is stored as SQL NULL, which readDataIntoObject turns back into null
		// through wasNull.
		if (obj.getInvoiceFrequency() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getInvoiceFrequency().getID());
		stmt.setInt(idx++, obj.getKeepHistInvDataPeriods());
		if (obj.getPlant() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getPlant().getID());
		stmt.setLong(idx++, sysUserID);
		// The time of change is the server clock at binding, not a value from the object, whose
		// own timestamp is not updated here.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// For example, create starts at 2 and gets back 9, and store starts at 1 and gets back 8,
		// the index of the key in STORE.
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, PlantInvoiceFrequency obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setCorrectionDate(rs.getDate(idx++));
		obj.setDocumentType(rs.getInt(idx++));
		// getLong gives 0 for a NULL column, so wasNull must be asked right after it, before the
		// next column is read.
		long invoiceFrequencyID = rs.getLong(idx++);
		obj.setInvoiceFrequency(rs.wasNull() ? null : new InvoiceFrequency(invoiceFrequencyID));
		obj.setKeepHistInvDataPeriods(rs.getInt(idx++));
		long plantID = rs.getLong(idx++);
		obj.setPlant(rs.wasNull() ? null : new Plant(plantID));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, PlantInvoiceFrequency obj, long sysUserID) throws Exception {
		// The ID is drawn and set on the object before the insert runs, so the object holds it
		// even when executeUpdate throws.
		long id = getTableNextID(Transaction.getConnection(), "PLANTINVOICEFREQUENCY");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PlantInvoiceFrequency obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means the row is gone; this is reported with the NO_DATA_FOUND code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlantInvoiceFrequency obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// Reading starts at column 1 because LOAD selects exactly FIELDS.
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<PlantInvoiceFrequency> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// "0 = 0" lets select append " and " with a condition without checking whether a where
		// clause exists.
		return select("select " + FIELDS + " from PLANTINVOICEFREQUENCY where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<PlantInvoiceFrequency> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			// With a condition such as "plant_id = ?", this gives "... where 0 = 0 and plant_id =
			// ? order by plantinvoicefrequency_id".
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by plantinvoicefrequency_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<PlantInvoiceFrequency> result = new ArrayList<PlantInvoiceFrequency>();
			while (rs.next()) {
				PlantInvoiceFrequency obj = new PlantInvoiceFrequency();
				// The loaded frequency then costs one more query per row.
				readDataIntoObject(rs, obj, 1);
				// the frequency is listed and handed to the billing run with its number and description
				if (obj.getInvoiceFrequency() != null)
					genericLoadInfo(obj.getInvoiceFrequency());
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

	@Override
	public String getDBColumnByProperty(String property) {
		// A property not matched below is returned unchanged and used as the column expression as
		// it stands.
		if (property.equals("id"))
			return "PLANTINVOICEFREQUENCY.PLANTINVOICEFREQUENCY_ID";
		if (property.equals("correctionDate"))
			return "PLANTINVOICEFREQUENCY.CORRECTIONDATE";
		if (property.equals("documentType"))
			return "PLANTINVOICEFREQUENCY.DOCUMENTTYPE";
		if (property.equals("invoiceFrequency"))
			return "PLANTINVOICEFREQUENCY.INVOICEFREQUENCY_ID";
		if (property.equals("keepHistInvDataPeriods"))
			return "PLANTINVOICEFREQUENCY.KEEPHISTINVDATAPERIODS";
		if (property.equals("plant"))
			return "PLANTINVOICEFREQUENCY.PLANT_ID";
		return property;
	}

	/** deletes the invoice frequency of the plant for the document type */
	@Override
	public void removePlantInvoiceFrequency(long plantID, long invoiceFrequencyID, int documenttype) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Deletes every row matching the three values, not one row by ID; matching no row is
			// not an error.
			stmt = Transaction.getConnection().prepareStatement(
					"delete from PLANTINVOICEFREQUENCY where plant_id = ? and invoicefrequency_id = ? and documenttype = ?");
			stmt.setLong(1, plantID);
			stmt.setLong(2, invoiceFrequencyID);
			stmt.setInt(3, documenttype);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** @return the invoice frequencies the plant uses, each once, by their number */
	@Override
	public ArrayList getInvoiceFrequenciesForBDE(long plant_ID) throws ServerArchipelException {
		// -1 tells getInvoiceFrequencies that the condition has one placeholder only, the plant.
		return getInvoiceFrequencies("plant_id = ?", plant_ID, -1);
	}

	/** @return the plant invoice frequencies that match the criteria */
	@Override
	public ArrayList getInfoForComboBox(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	/** @return the monthly invoice frequency (number above 100) of the plant for the document type with the lowest number, or null */
	@Override
	public InvoiceFrequency getMonthlyInvoiceFrequencyForStatementGenerationProcess(long plantID, int documentType) throws ServerArchipelException {
		// The list is sorted by frequency number, so get(0) is the lowest: numbers 102 and 110
		// give 102, and 100 itself is left out.
		ArrayList<InvoiceFrequency> frequencies = getInvoiceFrequencies("plant_id = ? and documenttype = ? and f.invoicefrequencynumber > 100", plantID, documentType);
		return frequencies == null || frequencies.isEmpty() ? null : frequencies.get(0);
	}

	/** @return the invoice frequencies of the plant rows that the condition finds (document type bound when not -1) */
	private ArrayList<InvoiceFrequency> getInvoiceFrequencies(String where, long plantID, int documentType) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The caller's condition is spliced in as text; it must use the aliases p and f, and
			// placeholders in the order plant first, document type second.
			stmt = Transaction.getConnection().prepareStatement("select distinct f.invoicefrequency_id, f.invoicefrequencynumber, f.pricefrequencynumber"
					+ " from PLANTINVOICEFREQUENCY p, INVOICEFREQUENCY f where f.invoicefrequency_id = p.invoicefrequency_id and " + where
					+ " order by f.invoicefrequencynumber, f.invoicefrequency_id");
			stmt.setLong(1, plantID);
			// -1 serves as the "no document type" value, so a document type of -1 cannot be asked
			// for.
			if (documentType != -1)
				stmt.setInt(2, documentType);
			rs = stmt.executeQuery();
			ArrayList<InvoiceFrequency> result = new ArrayList<InvoiceFrequency>();
			while (rs.next()) {
				// Only the ID and the two numbers are filled on each frequency.
				InvoiceFrequency frequency = new InvoiceFrequency(rs.getLong(1));
				frequency.setInvoiceFrequencyNumber(rs.getInt(2));
				frequency.setPriceFrequencyNumber(rs.getInt(3));
				result.add(frequency);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
