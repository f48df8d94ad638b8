package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractType;
import obvatia.bl.customer.Customer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContractCustomer extends PDPOChild<ContractCustomer> implements IPDContractCustomer {

	private IPDCustomer pdCustomer;

	public PDContractCustomer() {
		super("insert into CONTRACTCUSTOMER " + 
				"(CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE," +
				" ENDDATE, SYSTEMUSER_ID, TIMESTAMP, PURCHASEORDERNUMBER, PURCHASEORDERVALUE," +
                " EXPIRATIONDATE, POSTARTDATE, INSTALLDATE, WEARERQTYCONTROL, CPLQTYCONTROL ) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				"update CONTRACTCUSTOMER set CONTRACT_ID = ?, CUSTOMER_LINK_ID = ?, STARTDATE = ?, ENDDATE = ?, " +
				"SYSTEMUSER_ID = ?, TIMESTAMP = ?," +
                "                               PURCHASEORDERNUMBER = ?, PURCHASEORDERVALUE = ?, EXPIRATIONDATE = ?, POSTARTDATE = ?, INSTALLDATE = ?," +
                "                             WEARERQTYCONTROL = ?, CPLQTYCONTROL = ?" +
				"                                                                                    where CONTRACTCUSTOMER_ID = ?",
				"delete from CONTRACTCUSTOMER where contractcustomer_id = ? ");
		LOAD   = "select CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE, SYSTEMUSER_ID, " +
				"TIMESTAMP, PURCHASEORDERNUMBER, PURCHASEORDERVALUE, EXPIRATIONDATE, POSTARTDATE, INSTALLDATE, WEARERQTYCONTROL, CPLQTYCONTROL " +
				"                                                               from CONTRACTCUSTOMER " +
				"       where CONTRACTCUSTOMER_ID = ?";
		
		// rownum index of not null columns to load
		additionalColumnsByRowNum = new Object[][] { { 6, "c.accountmanager_id" }
						, { 10, 19, 20, "c2.customer_id" }
						, { 12, 11, "bu.businessunit_id" }
						, { 15, 13, 14, "addr.address_id" }
						, { 23, "customer.salesarea_id" }
						, { 26, "customer.chain_id" }
						, { 28, "customer.invoicefrequency_id" }
						, { 31, "cbi.statementfrequency_id" }
						, { 36, "cbi.paymentterms_id" }
						};
	}

	@Override
	public ArrayList loadAll(final long parentID) throws ServerArchipelException {
		return this.loadAll(parentID, false);
	}

	@Override
	public ArrayList loadAll(final long parentID, final boolean onlyShowActive) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		// One date is taken once and bound to every placeholder, so all validity checks in a
		// single query compare against the same moment.
		final Date currentDate = new Date(System.currentTimeMillis());
		try {
			final String sqlStmt = "select CC.CONTRACTCUSTOMER_ID," 
					+ "        C.CONTRACT_ID," 
					+ "        CC.CUSTOMER_LINK_ID," 
					+ "        C.CODE," 
					+ "        C.DESCRIPTION," 
					+ "        CC.STARTDATE," 
					+ "        CC.ENDDATE," 
					+ "        COALESCE(CUSTOMER.NAME, C.OWNER)," 
					+ "        COALESCE(CP.NAME, C.CONTACTPERSONNAME)," 
					+ "        CC.SYSTEMUSER_ID," 
					+ "        CC.TIMESTAMP," 
					+ "        C.SIGNDATE," 
					+ "        C.STARTDATE," 
					+ "        C.ENDDATE," 
					+ "        C.TERMINATIONDATE," 
					+ "        C.DURATION," 
					+ "        C.TERMOFNOTICE," 
					+ "        C.AUTEXTENSIONPERIOD," 
					+ "        C.PURCHASEORDER," 
					+ "        C.USERGROUP_ID," 
					+ "        CT.CODE," 
					+ "        CT.DESCRIPTION,"
					+ "        (select count(CPL.CONTRACTPRICELIST_ID)" 
					+ "           from CONTRACTPRICELIST CPL" 
					+ "          where CPL.CONTRACT_ID = CC.CONTRACT_ID" 
					+ "            and CPL.STARTDATE <= ?" 
					+ "            and CPL.ENDDATE > ?),"
					+ "        (select count(CPL.CONTRACTPRICELIST_ID)" 
					+ "           from CONTRACTPRICELIST CPL" 
					+ "          where CPL.CONTRACT_ID = CC.CONTRACT_ID" 
					+ "            and CPL.STARTDATE <= ?" 
					+ "            and CPL.ENDDATE > ?" 
					+ "            and CPL.GENERALPRICELIST_ID in" 
					+ "                (select PLC.GENERALPRICELIST_ID" 
					+ "                   from PRICELISTPERCUSTOMER PLC" 
					+ "                  where PLC.CUSTOMER_ID = CC.CUSTOMER_LINK_ID" 
					+ "                    and PLC.DATEACTIVE <= ?" 
					+ "                    and PLC.DATEINACTIVE > ?)" 
					+ "            and CC.CONTRACT_ID = C.CONTRACT_ID)," 
					+ "        CC.PURCHASEORDERNUMBER," 
					+ "        CC.PURCHASEORDERVALUE," 
					+ "        CC.EXPIRATIONDATE," 
					+ "        CC.POSTARTDATE," 
					+ "        C.CATEGORY," 
					+ "        CC.INSTALLDATE," 
					+ "        CC.WEARERQTYCONTROL," 
					+ "        CC.CPLQTYCONTROL," 
					+ "        CB.CODE," 
					+ "        CB.DESCRIPTION," 
					+ "        CQ.CODE," 
					+ "        CQ.DESCRIPTION" 
					+ "   from CONTRACT C" 
					+ "   left outer join CUSTOMER" 
					+ "     on C.CUSTOMER_LINK_ID = CUSTOMER.CUSTOMER_ID" 
					+ "   left outer join CONTACTPERSON CP" 
					+ "     on C.CONTACTPERSON_ID = CP.CONTACTPERSON_ID" 
					+ ", CONTRACTCUSTOMER CC" 
					+ "   left outer join CONTRACTCUSTOMERBRAND CCB" 
					+ "     on CCB.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID" 
					+ "   left outer join CONTRACTBRAND CB" 
					+ "     on CB.CONTRACTBRAND_ID = CCB.CONTRACTBRAND_ID" 
					+ "    left outer join CONTRACTCUSTOMERQMGROUP CCQ" 
					+ "     on CCQ.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID" 
					+ "   left outer join CONTRACTQMGROUP CQ" 
					+ "     on CQ.CONTRACTQMGROUP_ID = CCQ.CONTRACTQMGROUP_ID" 
					+ "," 
					+ "      CONTRACTTYPE CT" 
					+ "  where C.CONTRACT_ID = CC.CONTRACT_ID" 
					+ "    and C.CONTRACTTYPE_ID = CT.CONTRACTTYPE_ID" 
					+ "    and CC.CUSTOMER_LINK_ID = ? "
					+ (onlyShowActive ? " and CC.ENDDATE > ? " : "");
			stmt = con.prepareStatement(sqlStmt);
            int index = 1;
			// The six count-subquery placeholders come before the customer id in the SQL text, so
			// they are bound first. JDBC numbers placeholders by their position in the text.
			stmt.setDate(index++, currentDate);
			stmt.setDate(index++, currentDate);
			stmt.setDate(index++, currentDate);
			stmt.setDate(index++, currentDate);
			stmt.setDate(index++, currentDate);
			stmt.setDate(index++, currentDate);
			// The customer id comes after the six subquery dates. It sits at position 7 because of
			// them.
			stmt.setLong(index++, parentID);
			if (onlyShowActive) {
				// The active filter is appended last in the SQL, so its date is bound last and
				// only when that text is present. A row counts as active when its end date is
				// later than today.
				stmt.setDate(index++, currentDate);
			}
			rs = stmt.executeQuery();
			al = new ArrayList();
			ContractCustomer contractCustomer = null;
			while (rs.next()) {
				final long id = rs.getLong(1);
				// Column 1 was already read as the id, so reading starts at column 2.
				index = 1;
				index++;
				contractCustomer = new ContractCustomer();
				contractCustomer.setID(id);
				final long id1 = rs.getLong(index++);
				contractCustomer.setContractID(id1);
				contractCustomer.setCustomerID(rs.getLong(index++));
				contractCustomer.setCustomer(new Customer(contractCustomer.getCustomerID()));
				contractCustomer.setCode(rs.getString(index++));
				contractCustomer.setDescription(rs.getString(index++));
				contractCustomer.setStartDateCustomerContract(rs.getDate(index++));
				contractCustomer.setEndDateCustomerContract(rs.getDate(index++));
				contractCustomer.setOwner(rs.getString(index++));
				// the contact person is only read when an owner is present
				if (!rs.wasNull())
					contractCustomer.setContactPersonName(rs.getString(index++));
				else
					index++;
				final long sysUser_ID = rs.getLong(index++);
				contractCustomer.setSystemUserID(sysUser_ID);
				contractCustomer.setTimestamp(rs.getTimestamp(index++));
				contractCustomer.setSignDate(rs.getDate(index++));
				contractCustomer.setStartDate(rs.getDate(index++));
				contractCustomer.setEndDate(rs.getDate(index++));
				contractCustomer.setTerminationDate(rs.getDate(index++));
				contractCustomer.setDuration(rs.getShort(index++));
				contractCustomer.setTermOfNotice(rs.getShort(index++));
				contractCustomer.setAutExtensionPeriod(rs.getShort(index++));
				contractCustomer.setPurchaseOrder(rs.getString(index++));
				final long id2 = rs.getLong(index++);
				// getLong returns 0 for SQL NULL. wasNull is what tells a missing user group apart
				// from id 0.
				if (rs.wasNull())
					contractCustomer.setUserGroup(null);
				else
					contractCustomer.setUserGroup(new UserGroup(id2));
				contractCustomer.setContractType(new ContractType(id1));
				contractCustomer.getContractType().setCode(rs.getString(index++));
				contractCustomer.getContractType().setDescription(rs.getString(index++));
				// Counts this contract's price lists valid today, meaning the start date is on or
				// before today and the end date is after today.
				contractCustomer.setPricelistsInContract(rs.getInt(index++));
				// Same count, limited to price lists also assigned to this customer today. It can
				// never exceed the previous count.
				contractCustomer.setPricelistsAssignedToCustomert(rs.getInt(index++));
				contractCustomer.setPurchaseOrderNumber(rs.getString(index++));
				contractCustomer.setPOValue(rs.getInt(index++));
				contractCustomer.setExpirationDate(rs.getDate(index++));
				contractCustomer.setPOStartDate(rs.getDate(index++));
				
				contractCustomer.setCategory(rs.getInt(index++));
				contractCustomer.setInstallDate(rs.getDate(index++));
				// Only the exact string "Y" gives true. NULL or any other value reads as false,
				// which matches the "Y"/"N" written on save.
				contractCustomer.setWearerQtyControl("Y".equals(rs.getString(index++)));
				contractCustomer.setCplQtyControl("Y".equals(rs.getString(index++)));
				// Brand and QM group come from left outer joins. A contract customer with several
				// brand or QM rows appears once per combination, and one with none gets nulls
				// here.
				contractCustomer.setBrandCode(rs.getString(index++));
				contractCustomer.setBrandDescription(rs.getString(index++));
				contractCustomer.setQmCode(rs.getString(index++));
				contractCustomer.setQmDescription(rs.getString(index++));
				al.add(contractCustomer);
			}
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(final ContractCustomer po) throws ServerArchipelException {
		final ContractCustomer contractCustomer = po;
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 1;
		long id2;
		try {
			final String sqlStatement = "select CC.CONTRACT_ID," 
					+ "        CC.CUSTOMER_LINK_ID," 
					+ "        CC.STARTDATE," 
					+ "        CC.ENDDATE," 
					+ "        CC.SYSTEMUSER_ID," 
					+ "        CC.TIMESTAMP," 
					+ "        CC.PURCHASEORDERNUMBER," 
					+ "        CC.PURCHASEORDERVALUE," 
					+ "        CC.EXPIRATIONDATE," 
					+ "        CC.POSTARTDATE," 
					+ "        CB.CODE," 
					+ "        CB.DESCRIPTION," 
					+ "        CQ.CODE," 
					+ "        CQ.DESCRIPTION," 
					+ "        CC.INSTALLDATE," 
					+ "        CC.WEARERQTYCONTROL," 
					+ "        CC.CPLQTYCONTROL" + "   from CONTRACTCUSTOMER CC" 
					+ "   left outer join CONTRACTCUSTOMERBRAND CCB" 
					+ "     on CCB.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID" 
					+ "   left outer join CONTRACTBRAND CB" 
					+ "     on CB.CONTRACTBRAND_ID = CCB.CONTRACTBRAND_ID" 
					+ "   left outer join CONTRACTCUSTOMERQMGROUP CCQ" 
					+ "     on CCQ.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID" 
					+ "   left outer join CONTRACTQMGROUP CQ" 
					+ "     on CQ.CONTRACTQMGROUP_ID = CCQ.CONTRACTQMGROUP_ID" 
					+ "  where CC.CONTRACTCUSTOMER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractCustomer.getID());
			rs = stmt.executeQuery();
			// No row for the id is reported as NO_DATA_FOUND rather than leaving the object half
			// filled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column order here must follow this method's own select list, which differs from the
			// one in loadAll.
			id2 = rs.getLong(index++);
			contractCustomer.setContractID(id2);
			contractCustomer.setContract(new Contract(id2));
			contractCustomer.setCustomerID(rs.getLong(index++));
			contractCustomer.setCustomer(new Customer(contractCustomer.getCustomerID()));
			contractCustomer.setStartDateCustomerContract(rs.getDate(index++));
			contractCustomer.setEndDateCustomerContract(rs.getDate(index++));
			contractCustomer.setSystemUserID(rs.getLong(index++));
			contractCustomer.setTimestamp(rs.getTimestamp(index++));
			contractCustomer.setPurchaseOrderNumber(rs.getString(index++));
			contractCustomer.setPOValue(rs.getInt(index++));
			contractCustomer.setExpirationDate(rs.getDate(index++));
			contractCustomer.setPOStartDate(rs.getDate(index++));
			contractCustomer.setBrandCode(rs.getString(index++));
			contractCustomer.setBrandDescription(rs.getString(index++));
			contractCustomer.setQmCode(rs.getString(index++));
			contractCustomer.setQmDescription(rs.getString(index++));
			contractCustomer.setInstallDate(rs.getDate(index++));
			contractCustomer.setWearerQtyControl("Y".equals(rs.getString(index++)));
			contractCustomer.setCplQtyControl("Y".equals(rs.getString(index++)));
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}


	@Override
	public void loadDetails(final ContractCustomer po) throws ServerArchipelException {
		final ContractCustomer contractcustomer = po;
		if (contractcustomer != null) {
			if (contractcustomer.getCustomer() != null) {
				// Replaces the id-only customer set during loading with the minimal customer info.
				contractcustomer.setCustomer(pdCustomer.getCustomerMinimalInfo(contractcustomer.getCustomer().getID()));
			}
		}
		if (contractcustomer != null) {
			if (contractcustomer.getContract() != null) {
				// Fills the contract that loadInfo created with only its id.
				this.genericLoad(contractcustomer.getContract());
			}
		}
	}

	/**
	 * Binds in the column order of the CREATE and UPDATE strings given to the constructor. Create
	 * puts the new id first, and update puts the id last for its where clause. Returns the new id
	 * on create and 0 on update.
	 */
	public long createOrStore(final PreparedStatement stmt, final PersistentObject po, final long sysUserID, final boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		final ContractCustomer contractCustomer = (ContractCustomer)po;
		if (createOperation) {
			try {
				// The id is taken before the insert and written back into the object, so the
				// caller sees it even though the insert has not run yet.
				id = getTableNextID(Transaction.getConnection(), "CONTRACTCUSTOMER");
			} catch (final Exception ex) {
				// Any failure to get the next id is reported as one localized SQLException, and
				// the original cause is not kept.
				throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			contractCustomer.setID(id);
			stmt.setLong(index++, contractCustomer.getID());
		}
		stmt.setLong(index++, contractCustomer.getContractID());
		stmt.setLong(index++, contractCustomer.getCustomerID());
		stmt.setDate(index++, contractCustomer.getStartDateCustomerContract());
		stmt.setDate(index++, contractCustomer.getEndDateCustomerContract());
		stmt.setLong(index++, sysUserID);
		// The timestamp is always the server clock at write time; the object's own timestamp is
		// never written.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(index++, contractCustomer.getPurchaseOrderNumber());
		stmt.setInt(index++, contractCustomer.getPOValue());
		stmt.setDate(index++, contractCustomer.getExpirationDate());
		stmt.setDate(index++, contractCustomer.getPOStartDate());
		stmt.setDate(index++, contractCustomer.getInstallDate());
		stmt.setString(index++, contractCustomer.isWearerQtyControl() ? "Y" : "N");
		stmt.setString(index++, contractCustomer.isCplQtyControl() ? "Y" : "N");
		// on update the id is bound last, for the where clause
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		final int rows = stmt.executeUpdate();
		if (!createOperation) {
			// An update that matched no row means the record is gone, and is reported as
			// NO_DATA_FOUND. Create does not check the row count.
			if (rows == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}
		return id;
	}


	@Override
	public long create(final PreparedStatement stmt, final ContractCustomer po, final long sysUserID) throws Exception {
		return this.createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	@Deprecated
	protected void store(final PreparedStatement stmt, final long parentID, final ContractCustomer po, final long sysUserID) throws Exception {
		// The parent id is ignored; storing depends only on the object's own id.
		this.store(stmt, po, sysUserID);
	}

	@Override
	public void store(final PreparedStatement stmt, final ContractCustomer po, final long sysUserID) throws Exception {
		this.createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Repeats the binding from createOrStore on its own statement. A column added to CREATE must
	 * be bound here as well as there, in the same order.
	 */
	@Override
	public long create(final ContractCustomer po) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		long sysUserID = 0;
		// Stays -1 if the failure happens before the next id is taken.
		long id = -1;
		try {
			conn = Transaction.getConnection();
			sysUserID = this.getSysUserID();
			stmt = conn.prepareStatement(CREATE);
			{
				final ContractCustomer contractCustomer = po;
				id = 0;
				try {
					id = getTableNextID(Transaction.getConnection(), "CONTRACTCUSTOMER");
				} catch (final Exception ex) {
					throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"));
				}
				stmt.setLong(1, id);
				contractCustomer.setID(id);
				// Position 1 already holds the id, so the remaining columns start at 2.
				int index = 2;
				stmt.setLong(index++, contractCustomer.getContractID());
				stmt.setLong(index++, contractCustomer.getCustomerID());
				stmt.setDate(index++, contractCustomer.getStartDateCustomerContract());
				stmt.setDate(index++, contractCustomer.getEndDateCustomerContract());
				stmt.setLong(index++, sysUserID);
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
				stmt.setString(index++, contractCustomer.getPurchaseOrderNumber());
				stmt.setInt(index++, contractCustomer.getPOValue());
				stmt.setDate(index++, contractCustomer.getExpirationDate());
				stmt.setDate(index++, contractCustomer.getPOStartDate());
				stmt.setDate(index++, contractCustomer.getInstallDate());
				stmt.setString(index++, contractCustomer.isWearerQtyControl() ? "Y" : "N");
				stmt.setString(index++, contractCustomer.isCplQtyControl() ? "Y" : "N");
				stmt.execute();
			}
		} catch (final Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
		return id;
	}

	@Override
	public ArrayList getCollection(final SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {
			String sqlStatement = getSQLSelectAll();
			final String sqlWhere = this.getSQLWhere(sc);
			if (sqlWhere != null) {
				// The criteria are joined with AND, so they add to whatever condition the
				// select-all text already carries.
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				// Variables are bound only when a where part was added. Otherwise the statement
				// has no placeholders from the criteria.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			al = getArrayFromRS(rs);
		} catch (final SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

}
