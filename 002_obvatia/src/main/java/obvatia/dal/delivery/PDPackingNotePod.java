/*
 * Persists proofs of delivery in PACKINGNOTEPOD: document path and size, with the user and time of
 * the last change, go through the base class's create, store and load flow, while the stored
 * document, BINARYCONTENTDATA, is read only by loadDetails.
 * retrieveCollectionProofOfDeliveryProcess joins each pending proof to its packing note, customer
 * and department contact for one plant, and updateEmailStatus records the outcome; once the status
 * is anything but 0 the proof drops out of the next retrieval.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.PackingNotePod;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dto.delivery.DTOPackingNotePOD;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PackingNotePod (PACKINGNOTEPOD).
 */
@Repository
public class PDPackingNotePod extends PersistenceDelegate<PackingNotePod> implements IPDPackingNotePod {

	/**
	 * FIELDS leaves out BINARYCONTENTDATA, EMAILSTATUS and PACKINGNOTE_ID, so CREATE and STORE
	 * never write them and no select over FIELDS reads them.
	 */
	private static final String FIELDS = "PACKINGNOTEPOD_ID,DOCUMENTPATH,DOCUMENTSIZE,SYSTEMUSER_ID,TIMESTAMP";

	public PDPackingNotePod() {
		CREATE = "insert into PACKINGNOTEPOD (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update PACKINGNOTEPOD set DOCUMENTPATH = ?, DOCUMENTSIZE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTEPOD_ID = ?";
		REMOVE = "delete from PACKINGNOTEPOD where PACKINGNOTEPOD_ID = ?";
		TABLENAME = "PACKINGNOTEPOD";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PACKINGNOTEPOD where PACKINGNOTEPOD_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PACKINGNOTEPOD where PACKINGNOTEPOD_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, PackingNotePod o, long sysUserID) throws Exception {
		// The ID is taken with getTableNextID and set on the object first; the value columns then
		// bind from 2, the path at 2 up to the timestamp at 5.
		long id = getTableNextID(Transaction.getConnection(), "PACKINGNOTEPOD");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PackingNotePod o, long sysUserID) throws Exception {
		// bindValues fills positions 1 to 4 and returns 5, the position of the ID in STORE's where
		// clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			// Zero updated rows means no proof with this ID; NO_DATA_FOUND goes in as the vendor
			// code.
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PackingNotePod o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getDocumentPath());
		stmt.setLong(idx++, o.getDocumentSize());
		stmt.setLong(idx++, sysUserID);
		// The server's current time on every create and store.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PackingNotePod o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, PackingNotePod o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setDocumentPath(rs.getString(idx++));
		o.setDocumentSize(rs.getLong(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<PackingNotePod> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PackingNotePod> result = new ArrayList<PackingNotePod>();
		try {
			// Criteria become the whole where clause and bind from the first position; when
			// getSQLWhere gives null, every proof is listed in ID order.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PACKINGNOTEPOD"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PACKINGNOTEPOD_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The 0 is overwritten by the ID read from the row.
				PackingNotePod o = new PackingNotePod(0);
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns, the rows read before the failure are returned, an empty list
			// when the query itself failed.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<PackingNotePod> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PackingNotePod> result = new ArrayList<PackingNotePod>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PackingNotePod o = new PackingNotePod(0);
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

	/** the proof of delivery document as it was stored (BINARYCONTENTDATA) */
	@Override
	public void loadDetails(PackingNotePod obj) throws ServerArchipelException {
		Object[] row = SqlHelper.row("select BINARYCONTENTDATA from PACKINGNOTEPOD where PACKINGNOTEPOD_ID = ?", obj.getID());
		try {
			Object data = row == null ? null : row[0];
			// The column may come back as a Blob or as a byte array; a Blob's bytes are copied
			// from position 1, where Blob positions start, with its length cast to int, and a null
			// row or NULL column sets the content to null.
			obj.setBinaryContentData(data instanceof java.sql.Blob ? ((java.sql.Blob) data).getBytes(1, (int) ((java.sql.Blob) data).length())
					: (byte[]) data);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * the proofs of delivery not e-mailed yet (EMAILSTATUS 0) of the notes of the plant's business units (only of the notes given,
	 * when given), each with the note's number, its customer, the e-mail of its department's contact person and whether a document
	 * (stored or by path) is there
	 */
	@Override
	public ArrayList<DTOPackingNotePOD> retrieveCollectionProofOfDeliveryProcess(long plantId, long[] packingNoteIds) throws ServerArchipelException {
		// The IDs go into the SQL text joined by commas, e.g. {5, 9} gives 5,9; being longs, they
		// add only digits and signs.
		StringBuilder notes = new StringBuilder();
		// A null array drops the note filter and leaves all pending proofs of the plant; an empty
		// array becomes in (-1), which keeps the SQL valid.
		if (packingNoteIds != null)
			for (long id : packingNoteIds)
				notes.append(notes.length() == 0 ? "" : ",").append(id);
		ArrayList<DTOPackingNotePOD> result = new ArrayList<DTOPackingNotePOD>();
		// Proofs come only from notes whose processing business unit belongs to the plant and
		// whose EMAILSTATUS is 0, in note number order. The contact person is left joined, so a
		// department without one still gives a row with a null e-mail and the last DTO flag false;
		// a null customer number becomes 0, and the document flag is true only for the computed
		// 'Y'.
		for (Object[] r : SqlHelper.rows("select POD.PACKINGNOTEPOD_ID, PN.NOTENUMBER, C.CUSTOMERNUMBER, C.NAME, CP.EMAIL, case when POD.BINARYCONTENTDATA"
				+ " is not null or POD.DOCUMENTPATH is not null then 'Y' else 'N' end, CP.CONTACTPERSON_ID from PACKINGNOTEPOD POD"
				+ " join PACKINGNOTE PN on PN.PACKINGNOTE_ID = POD.PACKINGNOTE_ID join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID"
				+ " join DEPARTMENT DEP on DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID join CUSTOMER C on C.CUSTOMER_ID = DEP.CUSTOMER_ID"
				+ " left join CONTACTPERSON CP on CP.CONTACTPERSON_ID = DEP.CONTACTPERSON_ID where POD.EMAILSTATUS = 0"
				+ " and PN.PROCESSBUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)"
				+ (packingNoteIds == null ? "" : " and PN.PACKINGNOTE_ID in (" + (notes.length() == 0 ? "-1" : notes) + ")") + " order by PN.NOTENUMBER", plantId))
			result.add(new DTOPackingNotePOD(((Number) r[0]).longValue(), ((Number) r[1]).longValue(), r[2] == null ? 0 : ((Number) r[2]).longValue(),
					(String) r[3], (String) r[4], "Y".equals(r[5]), r[6] != null));
		return result;
	}

	/** the proof of delivery was e-mailed (1) or, without a contact person, archived (2) */
	@Override
	public void updateEmailStatus(long dtoID, int emailStatus) throws ServerArchipelException {
		// The status is written whatever its value; only 0 keeps the proof in the retrieval above.
		SqlHelper.execute("update PACKINGNOTEPOD set EMAILSTATUS = ? where PACKINGNOTEPOD_ID = ?", emailStatus, dtoID);
	}
}
