/*
 * Reads a customer's wearer status quo lines for the status quo dates of a period, one SQWearer
 * per row. Each line carries the locker and wearer counts, the distribution point with its cost
 * center, and the wearer function. The generic delegate operations always throw
 * UnsupportedOperationException.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.SQWearer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.CostCenter;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

/**
 * Delegate of SQWearer.
 */
@Repository
public class PDSQWearer extends PersistenceDelegate<PersistentObject> implements IPDSQWearer {


	@Override
	public ArrayList<?> getLinesToInvoiceForCustomer(long customerID, long invoiceBuId, Date fromDateStartWeek, Date toDateEndWeek) throws ServerArchipelException {
		// The left join keeps lines that have no matching distribution point; their DP columns are
		// NULL. There is no activity filter, and a business unit of -1 matches every unit.
		String sql = "select " + SQLinesToInvoice.HEADER_FIELDS + ", S.DISTRIBUTIONPOINT_LINK_ID, DP.COSTCENTER_ID, S.LOCKERSINUSE, "
				+ "S.ACTIVEWEARERSWITHFUNCTION, S.WEARERFUNCTION_ID from SQWEARER S join STATUSQUOHEADER H on H.STATUSQUOHEADER_ID = S.STATUSQUOHEADER_ID "
				+ "left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = S.DISTRIBUTIONPOINT_LINK_ID where S.CUSTOMER_LINK_ID = ? "
				+ "and (? = -1 or H.INVOICEBUSINESSUNIT_ID = ?) and H.STATUSQUODATE between ? and ? order by H.YEAR, H.WEEK, S.SQWEARER_ID";
		return SQLinesToInvoice.query(sql, rs -> {
			SQWearer line = new SQWearer();
			line.setStatusQuoHeader(SQLinesToInvoice.header(rs, 1));
			// getLong returns 0 for NULL, so a line without a distribution point gets a
			// DistributionPoint and a CostCenter with ID 0.
			DistributionPoint dp = new DistributionPoint(rs.getLong(SQLinesToInvoice.FIRST));
			dp.setCostCenter(new CostCenter(rs.getLong(SQLinesToInvoice.FIRST + 1)));
			line.setDistributionPoint(dp);
			// Columns after the header: distribution point at FIRST, then cost center, lockers in
			// use and active wearers with function, with the function ID at FIRST + 4.
			line.setLockersInUse(rs.getInt(SQLinesToInvoice.FIRST + 2));
			line.setActiveWearersWithFunction(rs.getInt(SQLinesToInvoice.FIRST + 3));
			// wasNull tells a missing wearer function apart from ID 0 and leaves the function
			// null.
			long functionID = rs.getLong(SQLinesToInvoice.FIRST + 4);
			line.setWearerFunction(rs.wasNull() ? null : new WearerFunction(functionID));
			return line;
		}, Arrays.asList(customerID, invoiceBuId, invoiceBuId, fromDateStartWeek, toDateEndWeek));
	}

	/**
	 * Unsupported, like the other generic operations below.
	 */
	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSQWearer reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSQWearer reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDSQWearer reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSQWearer reads and writes with its own queries");
	}
}
