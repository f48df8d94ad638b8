package obvatia.dal.scan;

import obvatia.bl.scan.CommercialValueHistory;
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
 * Delegate of CommercialValueHistory (COMMERCIALVALUEHISTORY): the commercial value of a unique item
 * per week, as the item's history grid lists it (the condition uniqueItem names its item). It only
 * reads.
 */
@Repository
public class PDCommercialValueHistory extends PersistenceDelegate<CommercialValueHistory> implements IPDCommercialValueHistory {

	private static final String FIELDS = "COMMERCIALVALUEHISTORY_ID,YEAR,WEEK,COMMERCIALVALUE,PERCENTAGE,SYSTEMUSER_ID,TIMESTAMP";

	public PDCommercialValueHistory() {
		TABLENAME = "COMMERCIALVALUEHISTORY";
		TABLENAME_ID = "COMMERCIALVALUEHISTORY_ID";
		// the conditions may also name the item
		TABLE_FIELDS = FIELDS + ",UNIQUEITEM_ID";
		LOAD = "select " + FIELDS + " from COMMERCIALVALUEHISTORY where COMMERCIALVALUEHISTORY_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, CommercialValueHistory o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("a commercial value history is only read");
	}

	@Override
	public void store(PreparedStatement stmt, CommercialValueHistory o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("a commercial value history is only read");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CommercialValueHistory o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, CommercialValueHistory o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setYear(rs.getInt(idx++));
		o.setWeek(rs.getInt(idx++));
		o.setCommercialValue(rs.getDouble(idx++));
		o.setPercentage(rs.getDouble(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the weeks of the selection (e.g. of an item), the latest first */
	@Override
	public ArrayList<CommercialValueHistory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CommercialValueHistory> result = new ArrayList<CommercialValueHistory>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from COMMERCIALVALUEHISTORY"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by YEAR desc, WEEK desc, COMMERCIALVALUEHISTORY_ID desc");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CommercialValueHistory o = new CommercialValueHistory();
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
}
