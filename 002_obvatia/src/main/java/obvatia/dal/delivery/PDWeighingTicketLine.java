package obvatia.dal.delivery;

import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTODouble;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of WeighingTicketLine (WEIGHINGTICKETLINE).
 */
@Repository
public class PDWeighingTicketLine extends PersistenceDelegate<WeighingTicketLine> implements IPDWeighingTicketLine {

	private static final String FIELDS = "WEIGHINGTICKETLINE_ID,DISTRIBUTIONPOINT_ID,GROSSWEIGHT,SOILPORTION,WEIGHINGCATEGORY_ID,WEIGHINGTIMESTAMP,SYSTEMUSER_ID,TIMESTAMP";

	public PDWeighingTicketLine() {
		// the ticket of a line is only written with its creation
		CREATE = "insert into WEIGHINGTICKETLINE (" + FIELDS + ",WEIGHINGTICKET_ID) values (" + getParams(9) + ")";
		STORE = "update WEIGHINGTICKETLINE set DISTRIBUTIONPOINT_ID = ?, GROSSWEIGHT = ?, SOILPORTION = ?, WEIGHINGCATEGORY_ID = ?, WEIGHINGTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEIGHINGTICKETLINE_ID = ?";
		REMOVE = "delete from WEIGHINGTICKETLINE where WEIGHINGTICKETLINE_ID = ?";
		TABLENAME = "WEIGHINGTICKETLINE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WEIGHINGTICKETLINE where WEIGHINGTICKETLINE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEIGHINGTICKETLINE where WEIGHINGTICKETLINE_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, WeighingTicketLine o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "WEIGHINGTICKETLINE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = bindValues(stmt, 2, o, sysUserID);
		if (o.getWeighingTicket() == null)
			stmt.setNull(idx, Types.NUMERIC);
		else
			stmt.setLong(idx, o.getWeighingTicket().getID());
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WeighingTicketLine o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WeighingTicketLine o, long sysUserID) throws SQLException {
		if (o.getDistributionPoint() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getDistributionPoint().getID());
		}
		stmt.setDouble(idx++, o.getGrossWeight());
		stmt.setDouble(idx++, o.getSoilPortion());
		if (o.getWeighingCategory() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getWeighingCategory().getID());
		}
		stmt.setTimestamp(idx++, o.getWeighingTimestamp());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WeighingTicketLine o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, WeighingTicketLine o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long distributionPointID = rs.getLong(idx++);
		o.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionPointID));
		o.setGrossWeight(rs.getDouble(idx++));
		o.setSoilPortion(rs.getDouble(idx++));
		long weighingCategoryID = rs.getLong(idx++);
		o.setWeighingCategory(rs.wasNull() ? null : new WeighingCategory(weighingCategoryID));
		o.setWeighingTimestamp(rs.getTimestamp(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<WeighingTicketLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WeighingTicketLine> result = new ArrayList<WeighingTicketLine>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WEIGHINGTICKETLINE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by WEIGHINGTICKETLINE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WeighingTicketLine o = new WeighingTicketLine(0);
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

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<WeighingTicketLine> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WeighingTicketLine> result = new ArrayList<WeighingTicketLine>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WeighingTicketLine o = new WeighingTicketLine(0);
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
	public DTODouble getCleanReturnWeight(long containerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void fillLinesToInvoice(ArrayList tickets, ArrayList<CustomerActivities> customerActivities, ArrayList list) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void fillLinesToInvoice(ArrayList tickets, ArrayList list) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public List<?> getLinesToInvoice(long customerID, long statusWTicketID, boolean flag, long currentBusinessUnitID, Date invoiceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
