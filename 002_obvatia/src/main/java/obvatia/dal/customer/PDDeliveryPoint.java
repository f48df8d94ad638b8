package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the delivery points of a customer (table DELIVERYPOINT, parent CUSTOMER): the
 * places the goods are delivered to, each with its delivery address (table ADDRESS).
 */
@Repository
public class PDDeliveryPoint extends PDPOChild<DeliveryPoint> implements IPDDeliveryPoint {

	private static final String TABLE_FIELDS_DP = "DP.DELIVERYPOINT_ID, DP.CUSTOMER_ID, DP.CODE, DP.DESCRIPTION, DP.CONSIGNMENTNOTETOEMAIL, "
			+ "DP.MAINCUSTOMERDELIVERYPOINT_ID, DP.DELIVERYADDRESS_ID, DP.ACTIVE, DP.SYSTEMUSER_ID, DP.TIMESTAMP";

	private IPDAddress pdAddress;

	public PDDeliveryPoint() {
		super("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, DESCRIPTION, CONSIGNMENTNOTETOEMAIL, "
				+ "MAINCUSTOMERDELIVERYPOINT_ID, DELIVERYADDRESS_ID, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(10) + ")",
				"update DELIVERYPOINT set CUSTOMER_ID = ?, CODE = ?, DESCRIPTION = ?, CONSIGNMENTNOTETOEMAIL = ?, "
						+ "MAINCUSTOMERDELIVERYPOINT_ID = ?, DELIVERYADDRESS_ID = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
						+ "where DELIVERYPOINT_ID = ? ",
				"delete from DELIVERYPOINT where DELIVERYPOINT_ID = ? ");
		TABLENAME = "DELIVERYPOINT";
		TABLE_FIELDS = TABLE_FIELDS_DP;
		LOAD = "select " + TABLE_FIELDS_DP + " from DELIVERYPOINT DP where DP.DELIVERYPOINT_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DELIVERYPOINT where DELIVERYPOINT_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, DeliveryPoint dp, int idx) throws SQLException {
		dp.setID(rs.getLong(idx++));
		long customerID = rs.getLong(idx++);
		dp.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		dp.setCode(rs.getString(idx++));
		dp.setDescription(rs.getString(idx++));
		dp.setConsignmentnoteToEmail("Y".equals(rs.getString(idx++)));
		long mainDeliveryPointID = rs.getLong(idx++);
		dp.setMainCustomerDeliveryPoint(rs.wasNull() ? null : new DeliveryPoint(mainDeliveryPointID));
		long addressID = rs.getLong(idx++);
		dp.setDeliveryAddress(rs.wasNull() ? null : new Address(addressID));
		dp.setActive(!"N".equals(rs.getString(idx++)));
		dp.setSystemUserID(rs.getLong(idx++));
		dp.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** loads the delivery point by its ID, without its address details */
	@Override
	public void loadInfo(PreparedStatement stmt, DeliveryPoint dp) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, dp.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, dp, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** the address details are part of the delivery point */
	@Override
	public void loadDetails(DeliveryPoint dp) throws ServerArchipelException {
		if (dp.getDeliveryAddress() != null && dp.getDeliveryAddress().getID() > 0)
			pdAddress.loadInfo(dp.getDeliveryAddress());
	}

	/** @return the delivery points of the customer, ordered by code */
	@Override
	public ArrayList<DeliveryPoint> loadAll(long customerID) throws ServerArchipelException {
		return selectList("select " + TABLE_FIELDS_DP + " from DELIVERYPOINT DP where DP.CUSTOMER_ID = ? order by DP.CODE", false, customerID);
	}

	@Override
	protected long create(PreparedStatement stmt, long customerID, DeliveryPoint dp, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "DELIVERYPOINT");
		dp.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, customerID, dp, sysUserID);
		stmt.executeUpdate();
		SqlHelper.execute("insert into DELIVERYPOINT_LINK (DELIVERYPOINT_LINK_ID, DELIVERYPOINT_ID, CODE, CUSTOMER_LINK_ID) values (?, ?, ?, ?)", id, id,
				dp.getCode(), customerID);
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long customerID, DeliveryPoint dp, long sysUserID) throws Exception {
		int index = bind(stmt, 1, customerID, dp, sysUserID);
		stmt.setLong(index, dp.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		SqlHelper.execute("update DELIVERYPOINT_LINK set CODE = ?, CUSTOMER_LINK_ID = ? where DELIVERYPOINT_ID = ?", dp.getCode(), customerID, dp.getID());
	}

	/** the link row (DELIVERYPOINT_LINK, under the delivery point's ID) outlives the delivery point */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		SqlHelper.execute("update DELIVERYPOINT_LINK set DELIVERYPOINT_ID = null where DELIVERYPOINT_ID = ?", id);
	}

	private int bind(PreparedStatement stmt, int index, long customerID, DeliveryPoint dp, long sysUserID) throws SQLException {
		stmt.setLong(index++, customerID);
		stmt.setString(index++, dp.getCode());
		stmt.setString(index++, dp.getDescription());
		stmt.setString(index++, dp.isConsignmentnoteToEmail() ? "Y" : "N");
		if (dp.getMainCustomerDeliveryPoint() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, dp.getMainCustomerDeliveryPoint().getID());
		if (dp.getDeliveryAddress() == null || dp.getDeliveryAddress().getID() <= 0)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, dp.getDeliveryAddress().getID());
		stmt.setString(index++, dp.isActive() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		dp.setSystemUserID(sysUserID);
		dp.setTimestamp(timestamp);
		return index;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		DeliveryPoint dp = (DeliveryPoint) po;
		return dp.getCustomer() == null ? -1 : dp.getCustomer().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return ((DeliveryPoint) po).getCode();
	}

	/** @return the ID of the customer's delivery point with this code, -1 if there is none */
	@Override
	public long existsDeliveryPoint(long customerID, String code) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select DELIVERYPOINT_ID from DELIVERYPOINT where CUSTOMER_ID = ? and CODE = ?");
			stmt.setLong(1, customerID);
			stmt.setString(2, code);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : -1;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * @return true if the delivery point serves a distribution point of the customer whose department
	 *         number and distribution point number lie in the given ranges (bounds included)
	 */
	@Override
	public boolean existsDeliveryPointForDistributionPoints(long deliveryPointID, long customerID, long minDepartmentCode, long maxDepartmentCode,
			long minDistributionPointNo, long maxDistributionPointNo) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select 1 from DISTRIBUTIONPOINT DIP, DEPARTMENT DEP "
					+ "where DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and DIP.DELIVERYPOINT_ID = ? and DEP.CUSTOMER_ID = ? "
					+ "and DEP.DEPARTMENTNUMBER between ? and ? and DIP.DISTRIBUTIONPOINTNUMBER between ? and ?");
			int index = 1;
			stmt.setLong(index++, deliveryPointID);
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, minDepartmentCode);
			stmt.setLong(index++, maxDepartmentCode);
			stmt.setLong(index++, minDistributionPointNo);
			stmt.setLong(index++, maxDistributionPointNo);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the delivery address of the delivery point with its GPS coordinates, null if it has none */
	@Override
	public Address getDeliveryPointAddressCoordinates(long deliveryPointID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select A.ADDRESS_ID, A.LATITUDE, A.LONGITUDE "
					+ "from DELIVERYPOINT DP, ADDRESS A where DP.DELIVERYADDRESS_ID = A.ADDRESS_ID and DP.DELIVERYPOINT_ID = ?");
			stmt.setLong(1, deliveryPointID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			Address address = new Address(rs.getLong(1));
			address.setLatitude(rs.getString(2));
			address.setLongitude(rs.getString(3));
			return address;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the delivery point that serves the distribution point, null if none */
	@Override
	public DeliveryPoint getDeliveryPointForDistribPoint(long distributionPointID) throws ServerArchipelException {
		return selectOne("select " + TABLE_FIELDS_DP + " from DELIVERYPOINT DP, DISTRIBUTIONPOINT DIP "
				+ "where DIP.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID and DIP.DISTRIBUTIONPOINT_ID = ?", false, distributionPointID);
	}

	/**
	 * @return the delivery point of the wearer employment; without one of its own, that of its
	 *         distribution point; null if neither has one
	 */
	@Override
	public DeliveryPoint getDeliveryPointForWearerEmployment(long wearerEmploymentID) throws ServerArchipelException {
		return selectOne("select " + TABLE_FIELDS_DP + " from DELIVERYPOINT DP, WEAREREMPLOYMENT WE "
				+ "left outer join DISTRIBUTIONPOINT DIP on WE.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID "
				+ "where DP.DELIVERYPOINT_ID = NVL(WE.DELIVERYPOINT_ID, DIP.DELIVERYPOINT_ID) and WE.WEAREREMPLOYMENT_ID = ?", false,
				wearerEmploymentID);
	}

	/** @return the first active delivery point of the customer (by code) with its delivery address, null if none */
	@Override
	public DeliveryPoint getDeliveryPointForRoutePlanningInfoExport(long customerID) throws ServerArchipelException {
		return selectOne("select " + TABLE_FIELDS_DP + " from DELIVERYPOINT DP where DP.CUSTOMER_ID = ? and NVL(DP.ACTIVE, 'Y') = 'Y' "
				+ "order by DP.CODE", true, customerID);
	}

	/** @return the delivery point with its delivery address loaded, null if it does not exist */
	@Override
	public DeliveryPoint getDeliveryPointWithDeliveryAddressDetails(long deliveryPointID) throws ServerArchipelException {
		return selectOne("select " + TABLE_FIELDS_DP + " from DELIVERYPOINT DP where DP.DELIVERYPOINT_ID = ?", true, deliveryPointID);
	}

	private DeliveryPoint selectOne(String sql, boolean withAddress, long id) throws ServerArchipelException {
		ArrayList<DeliveryPoint> list = selectList(sql, withAddress, id);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	private ArrayList<DeliveryPoint> selectList(String sql, boolean withAddress, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryPoint> list = new ArrayList<DeliveryPoint>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DeliveryPoint dp = new DeliveryPoint();
				readDataIntoObject(rs, dp, 1);
				list.add(dp);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return list;
		} finally {
			DbUtils.close(rs, stmt);
		}
		if (withAddress)
			for (DeliveryPoint dp : list)
				loadDetails(dp);
		return list;
	}

	@Override
	public ArrayList<DeliveryPoint> getAllDeliveryPointsForRA(List<Long> customerIDList) throws ServerArchipelException {
		ArrayList<DeliveryPoint> result = new ArrayList<DeliveryPoint>();
		if (customerIDList != null) {
			for (Long customerID : customerIDList) {
				result.addAll(loadAll(customerID.longValue()));
			}
		}
		return result;
	}

	/** the customer's number and its default business unit B (ID, code, description), which the overviews show with their rows */
	static final String OVERVIEW_CUSTOMER_FIELDS = "C1.CUSTOMERNUMBER, B.BUSINESSUNIT_ID, B.CODE, B.DESCRIPTION";

	/**
	 * joins to the customer C1 of a row the customer C with the number (the one parameter) when C1 is in C's transparency overview,
	 * as the other overviews (PDContactPerson, PDCostCenter, PDDepartment, PDWearer) take them: custType 1 C's common customer and
	 * the customers that share it, 2 the customers of C's debtor, 3 those of its master account; and C1's default business unit B
	 */
	static String joinOverviewCustomers(int custType) {
		String link = custType == 1 ? "COMMONCUSTOMER_ID" : custType == 2 ? "DEBTOR_ID" : "MASTERACCOUNT_ID";
		return " join BUSINESSUNIT B on B.BUSINESSUNIT_ID = C1.DEFAULTBUSINESSUNIT_ID join CUSTOMER C on C.CUSTOMERNUMBER = ? and (C1." + link + " = C."
				+ link + (custType == 1 ? " or C1.CUSTOMER_ID = C.COMMONCUSTOMER_ID)" : ")");
	}

	/** reads OVERVIEW_CUSTOMER_FIELDS from idx on into the customer */
	static void readOverviewCustomer(ResultSet rs, int idx, Customer customer) throws SQLException {
		customer.setNumber(rs.getLong(idx++));
		customer.setDefaultBU(new BusinessUnit(rs.getLong(idx++)));
		customer.getDefaultBU().setCode(rs.getString(idx++));
		customer.getDefaultBU().setDescription(rs.getString(idx));
	}

	/** the delivery points of the customers in the customer's transparency overview (joinOverviewCustomers), by description and customer number */
	@Override
	public ArrayList<DeliveryPoint> getDeliveryPointOverview(long customerNumber, int custType) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryPoint> list = new ArrayList<DeliveryPoint>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS_DP + ", " + OVERVIEW_CUSTOMER_FIELDS + " from DELIVERYPOINT DP "
					+ "join CUSTOMER C1 on C1.CUSTOMER_ID = DP.CUSTOMER_ID" + joinOverviewCustomers(custType) + " order by DP.DESCRIPTION, C1.CUSTOMERNUMBER");
			stmt.setLong(1, customerNumber);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DeliveryPoint dp = new DeliveryPoint();
				readOverviewCustomer(rs, readDataIntoObject(rs, dp, 1), dp.getCustomer());
				list.add(dp);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	@Override
	public void updateDeliveryPointForReplacedPerson(long contactPersonID, long replaceContactPersonID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update DELIVERYPOINT set CONTACTPERSON_ID = ? where CONTACTPERSON_ID = ?");
			stmt.setLong(1, replaceContactPersonID);
			stmt.setLong(2, contactPersonID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateGPSCoordinates(long deliveryPointID, long customerID, RouteTransaction gpsTrans) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(deliveryPointID > 0
					? "update ADDRESS set LATITUDE = ?, LONGITUDE = ? where ADDRESS_ID = (select DELIVERYADDRESS_ID from DELIVERYPOINT where DELIVERYPOINT_ID = ?)"
					: "update ADDRESS set LATITUDE = ?, LONGITUDE = ? where ADDRESS_ID = (select VISITADDRESS_ID from CUSTOMER where CUSTOMER_ID = ?)");
			stmt.setString(1, gpsTrans.getStringValue1());
			stmt.setString(2, gpsTrans.getStringValue2());
			stmt.setLong(3, deliveryPointID > 0 ? deliveryPointID : customerID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
