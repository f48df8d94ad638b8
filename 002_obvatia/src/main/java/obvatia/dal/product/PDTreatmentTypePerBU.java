package obvatia.dal.product;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.product.TreatmentTypePerBU;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of TreatmentTypePerBU (TREATMENTTYPEPERBU): the treatment types of a business unit in
 * their sequence, each with its register-by-default flag (Y or N). A loaded row carries its
 * treatment type with code and descriptions.
 */
@Repository
public class PDTreatmentTypePerBU extends PersistenceDelegate<TreatmentTypePerBU> implements IPDTreatmentTypePerBU {

	private static final String FIELDS = "TREATMENTTYPEPERBU_ID,SEQUENCENUMBER,BUSINESSUNIT_ID,REGISTERBYDEFAULT,TREATMENTTYPE_ID";

	private IPDTreatmentType pdTreatmentType;

	public PDTreatmentTypePerBU() {
		CREATE = "insert into TREATMENTTYPEPERBU (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update TREATMENTTYPEPERBU set SEQUENCENUMBER = ?, BUSINESSUNIT_ID = ?, REGISTERBYDEFAULT = ?, TREATMENTTYPE_ID = ? "
				+ "where TREATMENTTYPEPERBU_ID = ?";
		REMOVE = "delete from TREATMENTTYPEPERBU where TREATMENTTYPEPERBU_ID = ?";
		TABLENAME = "TREATMENTTYPEPERBU";
		TABLENAME_ID = "TREATMENTTYPEPERBU_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from TREATMENTTYPEPERBU where TREATMENTTYPEPERBU_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, TreatmentTypePerBU o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "TREATMENTTYPEPERBU");
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, o);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, TreatmentTypePerBU o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, TreatmentTypePerBU o) throws SQLException {
		stmt.setShort(idx++, o.getSequenceNumber());
		stmt.setLong(idx++, o.getBusinessUnit().getID());
		stmt.setString(idx++, o.isRegisterByDefault() ? "Y" : "N");
		stmt.setLong(idx++, o.getTreatmentType().getID());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, TreatmentTypePerBU o) throws Exception {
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

	/** loads the row's treatment type with its code and descriptions */
	@Override
	public void loadDetails(TreatmentTypePerBU o) throws ServerArchipelException {
		pdTreatmentType.loadInfo(o.getTreatmentType());
	}

	/** reads the columns of FIELDS from idx on, the business unit and the treatment type with their IDs only; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, TreatmentTypePerBU o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setSequenceNumber(rs.getShort(idx++));
		o.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
		o.setRegisterByDefault("Y".equals(rs.getString(idx++)));
		o.setTreatmentType(new TreatmentType(rs.getLong(idx++)));
		return idx;
	}

	/** the rows that meet the criteria (e.g. of a business unit), each with its treatment type, in their sequence */
	@Override
	public ArrayList<TreatmentTypePerBU> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<TreatmentTypePerBU> result = new ArrayList<TreatmentTypePerBU>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from TREATMENTTYPEPERBU"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SEQUENCENUMBER, TREATMENTTYPEPERBU_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				TreatmentTypePerBU o = new TreatmentTypePerBU();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (TreatmentTypePerBU o : result) {
			loadDetails(o);
		}
		return result;
	}
}
