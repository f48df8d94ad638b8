package obvatia.dal.ors;

import obvatia.bl.ors.CleanroomBatchPKBox;
import obvatia.bl.ors.CleanroomBatchPKBoxQty;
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

import org.springframework.stereotype.Repository;

/**
 * Delegate of the box labels of cleanroom batches (CLEANROOMBATCHPKBOX), numbered per batch.
 */
@Repository
public class PDCleanroomBatchPKBox extends PersistenceDelegate<CleanroomBatchPKBox> implements IPDCleanroomBatchPKBox {

	private static final String FIELDS = "BOXNUMBER";

	public PDCleanroomBatchPKBox() {
		TABLENAME = "CLEANROOMBATCHPKBOX";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CLEANROOMBATCHPKBOX where BOXNUMBER = ?";
	}

	@Override
	public long create(PreparedStatement stmt, CleanroomBatchPKBox o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("not written yet: CleanroomBatchPKBox has no properties");
	}

	@Override
	public void store(PreparedStatement stmt, CleanroomBatchPKBox o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("not written yet: CleanroomBatchPKBox has no properties");
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CleanroomBatchPKBox o, long sysUserID) throws SQLException {
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CleanroomBatchPKBox o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, CleanroomBatchPKBox o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		return idx;
	}

	@Override
	public ArrayList<CleanroomBatchPKBox> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CleanroomBatchPKBox> result = new ArrayList<CleanroomBatchPKBox>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CLEANROOMBATCHPKBOX"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by BOXNUMBER");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CleanroomBatchPKBox o = new CleanroomBatchPKBox();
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
	private ArrayList<CleanroomBatchPKBox> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CleanroomBatchPKBox> result = new ArrayList<CleanroomBatchPKBox>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CleanroomBatchPKBox o = new CleanroomBatchPKBox();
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
	public int getNextBoxLabelNumber(long cleanroomBatchID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select nvl(max(BOXNUMBER), 0) + 1 from CLEANROOMBATCHPKBOX where CLEANROOMBATCH_ID = ?");
			stmt.setObject(1, cleanroomBatchID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 1;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public List<CleanroomBatchPKBoxQty> getProductsForBoxLabel(long cleanroomBatchID, long distributionPointID, int boxNumber, boolean showAdditionalBatches) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
