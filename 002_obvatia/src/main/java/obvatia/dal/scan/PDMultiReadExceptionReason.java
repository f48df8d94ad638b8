/*
 * Maps MULTIREADEXCEPTIONREASON rows, each an ID and a factory description, to
 * MultiReadExceptionReason. Create, store and load use the SQL strings of the constructor through
 * PersistenceDelegate. bindValues writes the single value column, and readDataIntoObject reads
 * FIELDS in order. Two reporting queries count the rejected tags of a multi-read scan batch per
 * reason. They use the description in the session's language where MULTIREADEXCEPTIONREASON_DESC
 * has one, and the factory description otherwise.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.MultiReadExceptionReason;
import obvatia.bl.scan.MultiReadExceptionReasonInfo;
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
 * Delegate of MultiReadExceptionReason (MULTIREADEXCEPTIONREASON).
 */
@Repository
public class PDMultiReadExceptionReason extends PersistenceDelegate<MultiReadExceptionReason> implements IPDMultiReadExceptionReason {

	/**
	 * The ID comes first. create binds it at 1 and bindValues binds the description at 2, and
	 * readDataIntoObject reads the two in the same order.
	 */
	private static final String FIELDS = "MULTIREADEXCEPTIONREASON_ID,FACTORYDESCRIPTION";

	public PDMultiReadExceptionReason() {
		CREATE = "insert into MULTIREADEXCEPTIONREASON (" + FIELDS + ") values (" + getParams(2) + ")";
		STORE = "update MULTIREADEXCEPTIONREASON set FACTORYDESCRIPTION = ? where MULTIREADEXCEPTIONREASON_ID = ?";
		REMOVE = "delete from MULTIREADEXCEPTIONREASON where MULTIREADEXCEPTIONREASON_ID = ?";
		TABLENAME = "MULTIREADEXCEPTIONREASON";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from MULTIREADEXCEPTIONREASON where MULTIREADEXCEPTIONREASON_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, MultiReadExceptionReason o, long sysUserID) throws Exception {
		// The ID comes from getTableNextID and is set on the object before the insert, so the
		// caller sees it.
		long id = getTableNextID(Transaction.getConnection(), "MULTIREADEXCEPTIONREASON");
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, MultiReadExceptionReason o, long sysUserID) throws Exception {
		// bindValues returns 2, the position of the ID in the where clause of STORE.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means no reason with this ID exists, and this is reported as
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns from idx on (the table keeps no user and timestamp); @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, MultiReadExceptionReason o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getFactoryDescription());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, MultiReadExceptionReason o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, MultiReadExceptionReason o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setFactoryDescription(rs.getString(idx++));
		return idx;
	}

	@Override
	public ArrayList<MultiReadExceptionReason> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MultiReadExceptionReason> result = new ArrayList<MultiReadExceptionReason>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from MULTIREADEXCEPTIONREASON"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by MULTIREADEXCEPTIONREASON_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The 0 given to the constructor is replaced by the ID that readDataIntoObject
				// reads.
				MultiReadExceptionReason o = new MultiReadExceptionReason(0);
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns, the reasons read before the failure are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<MultiReadExceptionReason> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MultiReadExceptionReason> result = new ArrayList<MultiReadExceptionReason>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound in order from position 1 with setObject, so their count and
			// order must match the placeholders of the statement.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				MultiReadExceptionReason o = new MultiReadExceptionReason(0);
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

	/**
	 * The reasons for which tags of the batch were rejected, each with the number of its tags.
	 */
	@Override
	public List<MultiReadExceptionReasonInfo> getAllRejectReasonsForBatch(long multiReadScanBatchID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<MultiReadExceptionReasonInfo> result = new ArrayList<MultiReadExceptionReasonInfo>();
		try {
			// nvl takes the description in the session's language and falls back to the factory
			// text when there is none. count(distinct IDCODE) counts a tag listed twice in the
			// batch only once. Grouping is by the resulting text, so two reasons with the same
			// text share one row. order by 1 sorts by that text.
			stmt = Transaction.getConnection().prepareStatement("select nvl(ED.DESCRIPTION, MRE.FACTORYDESCRIPTION), count(distinct C.IDCODE) "
					+ "from MULTIREADSCANBATCHCONTENTS C join MULTIREADEXCEPTIONREASON MRE on MRE.MULTIREADEXCEPTIONREASON_ID = C.MULTIREADEXCEPTIONREASON_ID "
					+ "left join MULTIREADEXCEPTIONREASON_DESC ED on ED.MULTIREADEXCEPTIONREASON_ID = MRE.MULTIREADEXCEPTIONREASON_ID and ED.LANGUAGE_ID = ? "
					+ "where C.MULTIREADSCANBATCH_ID = ? group by nvl(ED.DESCRIPTION, MRE.FACTORYDESCRIPTION) order by 1");
			// The language is bound first and the batch second, matching the order of the
			// placeholders in the join and in the where clause.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, multiReadScanBatchID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				MultiReadExceptionReasonInfo info = new MultiReadExceptionReasonInfo();
				info.setReasonDescription(rs.getString(1));
				info.setQuantity(rs.getLong(2));
				result.add(info);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public List<MultiReadExceptionReasonInfo> getAllRejectReasonsForBatchWithBundle(long multiReadScanBatchID) throws ServerArchipelException {
		// as getAllRejectReasonsForBatch, a rejected bundle counting the pieces it holds
		List<MultiReadExceptionReasonInfo> result = new ArrayList<MultiReadExceptionReasonInfo>();
		// The inner distinct keeps one row per tag and description. A tag found as the PRIMARYID
		// of a bundle counts its largest QUANTITY, and any other tag counts 1. For example, a
		// bundle of 10 and two single tags under the same reason give 12.
		for (Object[] row : obvatia.dal.SqlHelper.rows("select T.DESCRIPTION, sum(T.PIECES) from (select distinct C.IDCODE, "
				+ "nvl(ED.DESCRIPTION, MRE.FACTORYDESCRIPTION) DESCRIPTION, nvl((select max(B.QUANTITY) from UNIQUEBUNDLE B where B.PRIMARYID = C.IDCODE), 1) PIECES "
				+ "from MULTIREADSCANBATCHCONTENTS C join MULTIREADEXCEPTIONREASON MRE on MRE.MULTIREADEXCEPTIONREASON_ID = C.MULTIREADEXCEPTIONREASON_ID "
				+ "left join MULTIREADEXCEPTIONREASON_DESC ED on ED.MULTIREADEXCEPTIONREASON_ID = MRE.MULTIREADEXCEPTIONREASON_ID and ED.LANGUAGE_ID = ? "
				+ "where C.MULTIREADSCANBATCH_ID = ?) T group by T.DESCRIPTION order by 1", getSession().getCurrentLanguage().getID(), multiReadScanBatchID)) {
			MultiReadExceptionReasonInfo info = new MultiReadExceptionReasonInfo();
			info.setReasonDescription((String) row[0]);
			// sum comes back as a Number, so it is read through longValue.
			info.setQuantity(((Number) row[1]).longValue());
			result.add(info);
		}
		return result;
	}
}
