/*
 * Reads and writes WearerEmploymentLink rows in WEAREREMPLOYMENT_LINK using the SQL strings the
 * constructor sets for the PersistenceDelegate base. create and store share bindValues, which
 * binds the value columns in one fixed order: create puts the ID in front, and store puts it after
 * them to match its where clause. Reads go through readDataIntoObject, which is used by loadInfo,
 * getCollection and the private select. loadRelatedInfoForInvoice uses select to copy a link's
 * wearer data onto a WearerEmployment.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of WearerEmploymentLink (WEAREREMPLOYMENT_LINK).
 */
@Repository
public class PDWearerEmploymentLink extends PersistenceDelegate<WearerEmploymentLink> implements IPDWearerEmploymentLink {

	/**
	 * the column order here is the order CREATE binds and readDataIntoObject reads, so a change
	 * here means changing both.
	 */
	private static final String FIELDS = "WEAREREMPLOYMENT_LINK_ID,WEARERNAME,WEARERNUMBER,DISTRIBUTIONPOINT_LINK_ID,WEARERSEARCHNAME,SYSTEMUSER_ID,TIMESTAMP";

	public PDWearerEmploymentLink() {
		// the 7 matches the seven columns of FIELDS.
		CREATE = "insert into WEAREREMPLOYMENT_LINK (" + FIELDS + ") values (" + getParams(7) + ")";
		// the ID parameter comes last, so store binds it after the six value columns.
		STORE = "update WEAREREMPLOYMENT_LINK set WEARERNAME = ?, WEARERNUMBER = ?, DISTRIBUTIONPOINT_LINK_ID = ?, WEARERSEARCHNAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEAREREMPLOYMENT_LINK_ID = ?";
		REMOVE = "delete from WEAREREMPLOYMENT_LINK where WEAREREMPLOYMENT_LINK_ID = ?";
		TABLENAME = "WEAREREMPLOYMENT_LINK";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WEAREREMPLOYMENT_LINK where WEAREREMPLOYMENT_LINK_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEAREREMPLOYMENT_LINK where WEAREREMPLOYMENT_LINK_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, WearerEmploymentLink o, long sysUserID) throws Exception {
		// a link takes the ID of its wearer employment
		long id = o.getID();
		// the ID takes parameter 1, so bindValues fills parameters 2 to 7.
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WearerEmploymentLink o, long sysUserID) throws Exception {
		// bindValues fills parameters 1 to 6 and returns 7, the index of the where parameter.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// no updated row means no row has this ID, and that is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WearerEmploymentLink o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getWearerName());
		stmt.setLong(idx++, o.getWearerNumber());
		// a missing distribution point is stored as NULL, which readDataIntoObject turns back into
		// null.
		if (o.getDistributionPoint() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getDistributionPoint().getID());
		}
		stmt.setString(idx++, o.getWearerSearchName());
		stmt.setLong(idx++, sysUserID);
		// the timestamp comes from the server clock when binding, not from the object, so each
		// create or store overwrites it.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WearerEmploymentLink o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// a missing row is reported as NO_DATA_FOUND rather than leaving the object unfilled.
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
	public int readDataIntoObject(ResultSet rs, WearerEmploymentLink o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setWearerName(rs.getString(idx++));
		o.setWearerNumber(rs.getLong(idx++));
		// getLong gives 0 for a NULL column, so wasNull tells a NULL apart from a real ID of 0.
		long distributionPointID = rs.getLong(idx++);
		o.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionPointID));
		o.setWearerSearchName(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<WearerEmploymentLink> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WearerEmploymentLink> result = new ArrayList<WearerEmploymentLink>();
		try {
			// a null where clause selects every row, and then there are no variables to bind.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WEAREREMPLOYMENT_LINK"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by WEAREREMPLOYMENT_LINK_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// the ID 0 is only a placeholder, since readDataIntoObject overwrites it from the
				// row.
				WearerEmploymentLink o = new WearerEmploymentLink(0);
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// if the handler returns instead of throwing, the rows read so far are still returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<WearerEmploymentLink> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WearerEmploymentLink> result = new ArrayList<WearerEmploymentLink>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// parameters are bound in the order given, so the first value fills the first
				// placeholder.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WearerEmploymentLink o = new WearerEmploymentLink(0);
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
	public void loadRelatedInfo(Connection connection, WearerEmploymentLink wlink) throws ServerArchipelException {
		// a null link is ignored.
		if (wlink != null) {
			loadInfo(wlink);
		}
	}

	/** the wearer's name and number and the distribution point of the employment as its link row keeps them */
	@Override
	public void loadRelatedInfoForInvoice(WearerEmployment wearerEmployment) throws ServerArchipelException {
		if (wearerEmployment == null) {
			return;
		}
		ArrayList<WearerEmploymentLink> links = select("select " + FIELDS + " from WEAREREMPLOYMENT_LINK where WEAREREMPLOYMENT_LINK_ID = ?",
				wearerEmployment.getID());
		// with no link row, the employment is left unchanged.
		if (links == null || links.isEmpty()) {
			return;
		}
		WearerEmploymentLink link = links.get(0);
		// an existing wearer is updated in place, and otherwise a new one is attached.
		Wearer wearer = wearerEmployment.getWearer() == null ? new Wearer() : wearerEmployment.getWearer();
		wearer.setFullName(link.getWearerName());
		wearer.setWearerNumber(link.getWearerNumber());
		wearer.setSearchName(link.getWearerSearchName());
		wearerEmployment.setWearer(wearer);
		// a distribution point already on the employment is kept, and the link's point only fills
		// a gap.
		if (wearerEmployment.getDistributionPoint() == null) {
			wearerEmployment.setDistributionPoint(link.getDistributionPoint());
		}
	}
}
