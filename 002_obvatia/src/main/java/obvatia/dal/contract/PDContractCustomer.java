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
import obvatia.bl.billing.CustomerBillingComment;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.contract.IContractInUseByColumns;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerPrepCharge;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.session.AppServer;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.Iterator;
import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.bl.customer.MasterAgreement;
import obvatia.bl.garment.LabelLayout;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import java.util.List;
import obvatia.dto.contract.DTOContractCustomerForQuantityControl;
import java.time.LocalDate;

/**
 * Spring repository for ContractCustomer, a child persistent object handled through PDPOChild.
 * Besides the generic create, store, load and remove paths, it offers many purpose-built queries
 * keyed by customer id (CUSTOMER_LINK_ID), contract id or contract product id. A link's own
 * validity is held in STARTDATE and ENDDATE. Most queries treat a link as active on a day when its
 * start date is on or before that day and its end date is after it.
 */
@Repository
public final class PDContractCustomer extends PDPOChild<ContractCustomer> implements IPDContractCustomer {

	/**
	 * Customer persistence used by loadDetails to replace the bare Customer stub with the
	 * customer's minimal information.
	 */
	private IPDCustomer pdCustomer;

	/**
	 * The three statements passed to the superclass and the LOAD query below must list the same
	 * columns in the same order as the binding code in createOrStore, create and
	 * storeContractCustomer. The insert takes 14 values with the new id first. The update takes 13
	 * SET values and then the id for its where clause.
	 */
	public PDContractCustomer() {
		// The INSERT column order is contract, customer, the link's start and end, the audit user
		// and timestamp, the purchase order fields, the install date and the two quantity control
		// flags. createOrStore binds in exactly this sequence.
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
		// Single-row load by primary key. It returns the same 14 columns the insert writes, in the
		// same order, for use by the superclass's generic load path.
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

	/**
	 * Convenience overload that returns every link of the customer, including ones whose end date
	 * has passed.
	 */
	@Override
	public ArrayList loadAll(final long parentID) throws ServerArchipelException {
		return this.loadAll(parentID, false);
	}

	/**
	 * Loads all links of one customer, with contract, contract type, brand and QM group details
	 * and two price list counts per row. parentID is compared with CC.CUSTOMER_LINK_ID, so it is a
	 * customer id. With onlyShowActive set, only links whose end date is after today are returned.
	 */
	@Override
	public ArrayList loadAll(final long parentID, final boolean onlyShowActive) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		// One date value feeds every date placeholder. The price list counts and the active filter
		// therefore all use the same day, even if the query runs across midnight.
		final Date currentDate = new Date(System.currentTimeMillis());
		try {
			// The first subselect counts the contract's price lists running today. The second
			// counts only those that are also assigned to this customer today through
			// PRICELISTPERCUSTOMER. The brand and QM group tables are outer joined, so a link with
			// several brand or QM rows is returned once per combination, and a link with none gets
			// null codes.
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
			// Placeholder order in this text is six dates for the two count subselects, then the
			// customer id, then the optional active date. The binds below follow that order.
			stmt = con.prepareStatement(sqlStmt);
            int index = 1;
			// The first two dates bound the first count's price list window. The next four belong
			// to the second count: two for the contract price list window and two for the
			// customer's assignment window.
			stmt.setDate(index++, currentDate);
			stmt.setDate(index++, currentDate);
			stmt.setDate(index++, currentDate);
			stmt.setDate(index++, currentDate);
			stmt.setDate(index++, currentDate);
			stmt.setDate(index++, currentDate);
			// The customer id goes into position 7, after all six subselect dates.
			stmt.setLong(index++, parentID);
			// The extra date is bound only when the active clause was appended. Binding it without
			// the clause would target a parameter the statement does not have.
			if (onlyShowActive) {
				stmt.setDate(index++, currentDate);
			}
			rs = stmt.executeQuery();
			al = new ArrayList();
			ContractCustomer contractCustomer = null;
			while (rs.next()) {
				// Column 1 is read first for the id. index is then reset to 1 and advanced once,
				// so the next read starts at column 2.
				final long id = rs.getLong(1);
				index = 1;
				index++;
				contractCustomer = new ContractCustomer();
				contractCustomer.setID(id);
				final long id1 = rs.getLong(index++);
				contractCustomer.setContractID(id1);
				contractCustomer.setCustomerID(rs.getLong(index++));
				// Only the customer id is known here. The Customer object is a stub until
				// loadDetails or another caller fills it.
				contractCustomer.setCustomer(new Customer(contractCustomer.getCustomerID()));
				contractCustomer.setCode(rs.getString(index++));
				contractCustomer.setDescription(rs.getString(index++));
				contractCustomer.setStartDateCustomerContract(rs.getDate(index++));
				contractCustomer.setEndDateCustomerContract(rs.getDate(index++));
				// Column 8 holds the customer name, or the contract owner when the contract has no
				// linked customer, through COALESCE.
				contractCustomer.setOwner(rs.getString(index++));
				// the contact person is only read when an owner is present
				if (!rs.wasNull())
					contractCustomer.setContactPersonName(rs.getString(index++));
				else
					index++;
				// Columns 10 and 11 are the audit user and timestamp of the link row itself, not
				// of the contract.
				final long sysUser_ID = rs.getLong(index++);
				contractCustomer.setSystemUserID(sysUser_ID);
				contractCustomer.setTimestamp(rs.getTimestamp(index++));
				// Columns 12 to 19 come from the CONTRACT row. They fill the contract-level dates,
				// duration, notice and extension period, and purchase order. The link's own start
				// and end were read earlier into the customer-contract fields.
				contractCustomer.setSignDate(rs.getDate(index++));
				contractCustomer.setStartDate(rs.getDate(index++));
				contractCustomer.setEndDate(rs.getDate(index++));
				contractCustomer.setTerminationDate(rs.getDate(index++));
				contractCustomer.setDuration(rs.getShort(index++));
				contractCustomer.setTermOfNotice(rs.getShort(index++));
				contractCustomer.setAutExtensionPeriod(rs.getShort(index++));
				contractCustomer.setPurchaseOrder(rs.getString(index++));
				// USERGROUP_ID may be null. wasNull separates a real id from the 0 that getLong
				// returns for null, so a missing group gives a null UserGroup rather than a group
				// with id 0.
				final long id2 = rs.getLong(index++);
				if (rs.wasNull())
					contractCustomer.setUserGroup(null);
				else
					contractCustomer.setUserGroup(new UserGroup(id2));
				contractCustomer.setContractType(new ContractType(id1));
				// Only the contract type's code and description are taken from the row, from
				// CT.CODE and CT.DESCRIPTION.
				contractCustomer.getContractType().setCode(rs.getString(index++));
				contractCustomer.getContractType().setDescription(rs.getString(index++));
				// Columns 23 and 24 are the two subselect counts: price lists running in the
				// contract today, and those also assigned to this customer today.
				contractCustomer.setPricelistsInContract(rs.getInt(index++));
				contractCustomer.setPricelistsAssignedToCustomert(rs.getInt(index++));
				contractCustomer.setPurchaseOrderNumber(rs.getString(index++));
				// PURCHASEORDERVALUE is read as an int, so any fractional part stored in the
				// database is lost here.
				contractCustomer.setPOValue(rs.getInt(index++));
				contractCustomer.setExpirationDate(rs.getDate(index++));
				contractCustomer.setPOStartDate(rs.getDate(index++));
				
				// Column 29 is the contract category, read as an int.
				contractCustomer.setCategory(rs.getInt(index++));
				contractCustomer.setInstallDate(rs.getDate(index++));
				// The quantity control columns hold 'Y' or 'N'. Any other value, including null,
				// reads as false.
				contractCustomer.setWearerQtyControl("Y".equals(rs.getString(index++)));
				contractCustomer.setCplQtyControl("Y".equals(rs.getString(index++)));
				// The brand and QM code and description come from the outer joins and are null
				// when the link has no brand or QM group.
				contractCustomer.setBrandCode(rs.getString(index++));
				contractCustomer.setBrandDescription(rs.getString(index++));
				contractCustomer.setQmCode(rs.getString(index++));
				contractCustomer.setQmDescription(rs.getString(index++));
				al.add(contractCustomer);
			}
		} catch (final Exception e) {
			// If the handler returns instead of throwing, the method returns null when the failure
			// came before the list was created. Otherwise it returns the rows read so far.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Fills an existing ContractCustomer, identified by its id, with the link's own columns plus
	 * brand and QM group. A missing row raises an SQLException carrying
	 * ExceptionHandlerServer.NO_DATA_FOUND, which the catch passes to the handler.
	 */
	@Override
	public void loadInfo(final ContractCustomer po) throws ServerArchipelException {
		final ContractCustomer contractCustomer = po;
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 1;
		long id2;
		try {
			// Unlike loadAll, this query reads no contract or customer details, only the link row
			// and its brand and QM outer joins.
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
			// The object's id must be set before calling. It is the only bind.
			stmt.setLong(1, contractCustomer.getID());
			rs = stmt.executeQuery();
			// The empty-result case is turned into the same NO_DATA_FOUND signal that
			// createOrStore raises for an update that matched no row.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			id2 = rs.getLong(index++);
			contractCustomer.setContractID(id2);
			// Contract and Customer are created as id-only stubs. loadDetails can load their
			// contents afterwards.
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
			// When several brand or QM rows exist, only the first returned row is read, because
			// the method calls next() once.
			contractCustomer.setBrandCode(rs.getString(index++));
			contractCustomer.setBrandDescription(rs.getString(index++));
			contractCustomer.setQmCode(rs.getString(index++));
			contractCustomer.setQmDescription(rs.getString(index++));
			contractCustomer.setInstallDate(rs.getDate(index++));
			// As in loadAll, anything other than "Y" in the flag columns reads as false.
			contractCustomer.setWearerQtyControl("Y".equals(rs.getString(index++)));
			contractCustomer.setCplQtyControl("Y".equals(rs.getString(index++)));
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// The close is wrapped so that a failure while closing also reaches the handler,
			// instead of escaping from the finally block.
			try {
				DbUtils.close(rs, stmt);
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}


	/**
	 * Second loading step after loadInfo. It replaces the customer stub with
	 * getCustomerMinimalInfo for the same id and lets genericLoad fill the contract stub. A null
	 * object, a null customer or a null contract skips the matching step, and the two steps do not
	 * depend on each other.
	 */
	@Override
	public void loadDetails(final ContractCustomer po) throws ServerArchipelException {
		final ContractCustomer contractcustomer = po;
		if (contractcustomer != null) {
			if (contractcustomer.getCustomer() != null) {
				// The stub built in loadInfo is discarded and replaced by the object pdCustomer
				// returns for the same customer id.
				contractcustomer.setCustomer(pdCustomer.getCustomerMinimalInfo(contractcustomer.getCustomer().getID()));
			}
		}
		if (contractcustomer != null) {
			if (contractcustomer.getContract() != null) {
				// genericLoad fills the Contract object in place, so the link keeps the same
				// Contract reference.
				this.genericLoad(contractcustomer.getContract());
			}
		}
	}

	/**
	 * Shared binder for the insert and update statements. In create mode it fetches the next
	 * CONTRACTCUSTOMER id, stores it on the object and binds it first. In update mode it starts
	 * binding at the contract id and binds the object's id last, for the where clause. It returns
	 * the new id on create and 0 on update.
	 */
	public long createOrStore(final PreparedStatement stmt, final PersistentObject po, final long sysUserID, final boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		final ContractCustomer contractCustomer = (ContractCustomer)po;
		if (createOperation) {
			try {
				// An id failure is rethrown as an SQLException with the localized message under
				// msgFail_to_get_nextID. No insert is attempted.
				id = getTableNextID(Transaction.getConnection(), "CONTRACTCUSTOMER");
			} catch (final Exception ex) {
				throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			// The id is set on the object before the insert runs, so if the insert then fails the
			// object still carries the unused id.
			contractCustomer.setID(id);
			stmt.setLong(index++, contractCustomer.getID());
		}
		stmt.setLong(index++, contractCustomer.getContractID());
		stmt.setLong(index++, contractCustomer.getCustomerID());
		stmt.setDate(index++, contractCustomer.getStartDateCustomerContract());
		stmt.setDate(index++, contractCustomer.getEndDateCustomerContract());
		// The audit user comes from the caller, and the audit timestamp is the current time at
		// binding, not a value from the object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(index++, contractCustomer.getPurchaseOrderNumber());
		// The PO value is bound as an int, the same type the loaders read back.
		stmt.setInt(index++, contractCustomer.getPOValue());
		stmt.setDate(index++, contractCustomer.getExpirationDate());
		stmt.setDate(index++, contractCustomer.getPOStartDate());
		stmt.setDate(index++, contractCustomer.getInstallDate());
		// The booleans are stored as 'Y' or 'N', the only values the loaders compare against.
		stmt.setString(index++, contractCustomer.isWearerQtyControl() ? "Y" : "N");
		stmt.setString(index++, contractCustomer.isCplQtyControl() ? "Y" : "N");
		// on update the id is bound last, for the where clause
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		// executeUpdate returns the affected row count, which is checked only for updates.
		final int rows = stmt.executeUpdate();
		// An update that matches zero rows means no link with this id exists. It is reported as
		// NO_DATA_FOUND instead of passing silently. Inserts are not checked, because a failed
		// insert raises its own SQLException.
		if (!createOperation) {
			if (rows == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}
		return id;
	}


	/**
	 * Generic create path: runs createOrStore in insert mode on a statement the superclass
	 * prepared from CREATE.
	 */
	@Override
	public long create(final PreparedStatement stmt, final ContractCustomer po, final long sysUserID) throws Exception {
		return this.createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * Kept for the parent-aware store signature. parentID is ignored, and the call goes to the
	 * update overload.
	 */
	@Override
	@Deprecated
	protected void store(final PreparedStatement stmt, final long parentID, final ContractCustomer po, final long sysUserID) throws Exception {
		this.store(stmt, po, sysUserID);
	}

	/**
	 * Generic update path: runs createOrStore in update mode. A missing row raises NO_DATA_FOUND.
	 */
	@Override
	public void store(final PreparedStatement stmt, final ContractCustomer po, final long sysUserID) throws Exception {
		this.createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Standalone insert that prepares its own statement from CREATE and binds it the same way as
	 * createOrStore's create branch. It returns the new id. If the failure comes before the id is
	 * fetched and the handler returns, it returns -1.
	 */
	@Override
	public long create(final ContractCustomer po) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		long sysUserID = 0;
		long id = -1;
		try {
			conn = Transaction.getConnection();
			// The audit user is taken from the session through getSysUserID before the statement
			// is prepared.
			sysUserID = this.getSysUserID();
			stmt = conn.prepareStatement(CREATE);
			{
				final ContractCustomer contractCustomer = po;
				id = 0;
				try {
					// The id comes from the table's id source, not from the object. Any id already
					// on the object is overwritten below.
					id = getTableNextID(Transaction.getConnection(), "CONTRACTCUSTOMER");
				} catch (final Exception ex) {
					throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"));
				}
				// The id fills placeholder 1, so field binding starts at index 2.
				stmt.setLong(1, id);
				contractCustomer.setID(id);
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
				// execute is used instead of executeUpdate, so the inserted row count is not
				// inspected.
				stmt.execute();
			}
		} catch (final Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			// Only the statement is closed. The connection belongs to Transaction and stays open
			// for the rest of the transaction.
			DbUtils.close(stmt);
		}
		return id;
	}

	/**
	 * Search over links using SelectionCriteria. The fixed join from getSQLSelectAll is extended
	 * with the criteria's where text, and rows are mapped by getArrayFromRS.
	 */
	@Override
	public ArrayList getCollection(final SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {
			// getSQLSelectAll already ends with a where condition joining contract and contract
			// type, so extra criteria must be added with AND, not WHERE.
			String sqlStatement = getSQLSelectAll();
			final String sqlWhere = this.getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when the criteria produced a where text, since otherwise
			// the statement has no placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// Column positions in getArrayFromRS must match the select list of getSQLSelectAll
			// exactly.
			al = getArrayFromRS(rs);
		} catch (final SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}


	/**
	 * Maps rows of getSQLSelectAll to ContractCustomer objects by column position. Each branch
	 * that does not read advances index by the number of columns it would have read, so that every
	 * later column stays at the same position. Changing the select list requires the same change
	 * here.
	 */
	private ArrayList getArrayFromRS(ResultSet rs) throws SQLException {
		// The fetch size is only an initial capacity hint. The list still grows to hold every row.
		ArrayList al = new ArrayList(rs.getFetchSize());
		while (rs.next()) {
			long id = rs.getLong(1);
			ContractCustomer contractCustomer = new ContractCustomer(id);
			long custID;
			// Column 1 has already been read as the id, so mapping starts at column 2.
			int index = 2;
			long sysUser_ID;
			long userGroupId;
			
			// contract
			long contractId = rs.getLong(index++);
			contractCustomer.setContractID(contractId);
			contractCustomer.setContract(new Contract(contractId));
			// customer
			custID = rs.getLong(index++);
			contractCustomer.setCustomerID(custID);
			contractCustomer.setCustomer(new Customer(custID));
			contractCustomer.setCode(rs.getString(index++));
			contractCustomer.setDescription(rs.getString(index++));
			contractCustomer.setStartDateCustomerContract(rs.getDate(index++));
			contractCustomer.setEndDateCustomerContract(rs.getDate(index++));
			// Column 8 is the customer name or the contract owner. The contact person column is
			// read only when it is not null, as in loadAll.
			contractCustomer.setOwner(rs.getString(index++));
			if(!rs.wasNull())
				contractCustomer.setContactPersonName(rs.getString(index++));
			else
				index++;
			sysUser_ID = rs.getLong(index++);
			contractCustomer.setSystemUserID(sysUser_ID);
			contractCustomer.setTimestamp(rs.getTimestamp(index++));
			
			contractCustomer.setSignDate(rs.getDate(index++));
			contractCustomer.setStartDate(rs.getDate(index++));
			contractCustomer.setEndDate(rs.getDate(index++));
			contractCustomer.setTerminationDate(rs.getDate(index++));
			contractCustomer.setDuration(rs.getShort(index++));
			contractCustomer.setTermOfNotice(rs.getShort(index++));
			contractCustomer.setAutExtensionPeriod(rs.getShort(index++));

			// purchase order
			contractCustomer.setPurchaseOrder(rs.getString(index++));
			
			// user group
			userGroupId = rs.getLong(index++);
			if(rs.wasNull())
				contractCustomer.setUserGroup(null);
			else
				contractCustomer.setUserGroup(new UserGroup(userGroupId));
			
			// contract type
			contractCustomer.setContractType(new ContractType(contractId));
			contractCustomer.getContractType().setCode(rs.getString(index++));
			contractCustomer.getContractType().setDescription(rs.getString(index++));
			
			// customer
			if (contractCustomer.getCustomer() != null){
				contractCustomer.getCustomer().setNumber(rs.getLong(index++));
				contractCustomer.getCustomer().setName(rs.getString(index++));
			} else { // no customer
				index += 2;
			}
			
			// account manager
			id = rs.getLong(index);
			if (!rs.wasNull()) {
				contractCustomer.setAccountManager(new Employee(id));
				index++;
				contractCustomer.getAccountManager().setName(rs.getString(index++));
			} else { // no account manager
				contractCustomer.setAccountManager(null);
				index += 2;
			}
			
			
			if (contractCustomer.getCustomer() != null){
				// Column 27 is masteraccountrelation and column 28 is customer.masteraccount,
				// stored as useMasterAccount. The bare index++ skips column 29, masteraccount_id.
				contractCustomer.getCustomer().setMasterAccountRelation(rs.getInt(index++));
				contractCustomer.getCustomer().setUseMasterAccount(rs.getInt(index++));
				index++;
			} else { // no customer
				index += 3;
			}
			
			// master account
			if (contractCustomer.getCustomer() != null){
				// Column 30 is the master customer's number from the c2 join. A MasterAccount is
				// created only when that number is present and useMasterAccount is not 1. For
				// example, a value of 1 leaves the customer without a MasterAccount even when c2
				// matched.
				long masterNumber = rs.getLong(index++);
				if(!rs.wasNull() && contractCustomer.getCustomer().getUseMasterAccount() != 1) { // has master
					contractCustomer.getCustomer().setMasterAccount(new MasterAccount());
					contractCustomer.getCustomer().getMasterAccount().setNumber(masterNumber);
				}
				
				// Columns 31 and 32 are the default business unit's description and code, and
				// columns 33 to 35 the visit address. New objects are created even when the outer
				// joins matched nothing, so they hold nulls.
				contractCustomer.getCustomer().setDefaultBU(new BusinessUnit());
				contractCustomer.getCustomer().getDefaultBU().setDescription(rs.getString(index++));
				contractCustomer.getCustomer().getDefaultBU().setCode(rs.getString(index++));
				
				contractCustomer.getCustomer().setVisitAddress(new Address());
				contractCustomer.getCustomer().getVisitAddress().setStreet(rs.getString(index++));
				contractCustomer.getCustomer().getVisitAddress().setZipCodeNotNull(rs.getString(index++));
				contractCustomer.getCustomer().getVisitAddress().setCity(rs.getString(index++));
			} else { // no customer
				// Six columns are skipped: the master number, two business unit columns and three
				// address columns. This keeps the purchase order number at column 36.
				index += 6;
			}
			
			// Columns 36 onward hold the link's own purchase order, install date, quantity control
			// flags, and brand and QM group, in the select-list order of getSQLSelectAll.
			contractCustomer.setPurchaseOrderNumber(rs.getString(index++));
			contractCustomer.setPOValue(rs.getInt(index++));
			contractCustomer.setExpirationDate(rs.getDate(index++));
			contractCustomer.setPOStartDate(rs.getDate(index++));
			contractCustomer.setInstallDate(rs.getDate(index++));
			contractCustomer.setWearerQtyControl("Y".equals(rs.getString(index++)));
			contractCustomer.setCplQtyControl("Y".equals(rs.getString(index++)));
			contractCustomer.setBrandCode(rs.getString(index++));
			contractCustomer.setBrandDescription(rs.getString(index++));
			contractCustomer.setQmCode(rs.getString(index++));
			contractCustomer.setQmDescription(rs.getString(index++));
			
			al.add(contractCustomer);
		}
		return al;
	}

	/**
	 * Search whose select list depends on which columns the caller shows. A fixed set of 13
	 * columns is always read first. Optional id columns follow, one per visible entry of
	 * additionalColumnsByRowNum, and then the visible display columns in ascending index order. A
	 * count-only selection returns a one-element list holding the count.
	 */
	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {
			// This is only the FROM and WHERE part. prepareDynamicSql places the select list,
			// built from the fixed columns and the visible ones, in front of it.
			String sqlStatement = " from contract c " +
										"  join contractcustomer cc " + 
										"    on c.contract_id = cc.contract_id " +
										"  left outer join customer " +
										"    on cc.customer_link_id = customer.customer_id " +
										"  left outer join employee em " +
										"    on c.accountmanager_id = em.employee_id " +
										"  left outer join customer c2 " +
										"    on customer.masteraccount_id = c2.customer_id " +
										"  left outer join businessunit bu " +
										"    on customer.defaultbusinessunit_id = bu.businessunit_id " +
										"  left outer join address addr " +
										"    on customer.visitaddress_id = addr.address_id " + 
										"\t left outer join customerbillinginfo cbi " + 
										"    on cbi.customer_id = customer.customer_id" +
										", contracttype ct " +
										" where c.contracttype_id = ct.contracttype_id ";

			// Criteria are appended with AND because the base text already has a where condition
			// on the contract type join.
			String sqlWhere = getSQLWhere(sc);
			if(sqlWhere != null)
				sqlStatement += " AND " + sqlWhere;

			// The number of public fields of IContractInUseByColumns sets the size of the
			// visible-column array. The indexes of that array are the ones getDBColumnNameByIndex
			// translates.
			int nrCols = IContractInUseByColumns.class.getFields().length;		
            boolean[] columns 				= getVisibleColumns(sc, nrCols);
            // One flag per row of additionalColumnsByRowNum. The reads below consume extraColumns
            // slots 0 to 8 in the same order as those rows: account manager, master account,
            // business unit, address, sales area, chain, invoice frequency, statement frequency
            // and payment terms.
            boolean[] extraColumns 			= getVisibleAdditionalColumns(sc);
			
			// The 13 fixed columns are read first in every row, in exactly this order. PO start
			// date comes before expiration date here, and the reads at positions 4 and 5 follow
			// that order.
			String fixedColumns = "cc.contractcustomer_id, cc.purchaseordernumber, cc.purchaseordervalue, cc.postartdate, " +
									" cc.expirationdate, cc.installdate," +
									"c.contract_id, c.code, c.description, cc.customer_link_id, " +
									"            cbi.customer_id, customer.customernumber, customer.name";

			String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, fixedColumns, "c.contract_id", this);

			stmt = con.prepareStatement(sqlToExecute);
			
			// Decided from the criteria before execution. In count mode the first column of the
			// first row is the whole result.
			boolean isCount = isCountSelect(sc);
			int index = 1;
			if(sqlWhere != null){
				// Criteria variables start at placeholder 1. index is then advanced past the
				// number of conditions the criteria used.
				doBindVariables(index, stmt, sc);
				index += sc.getNoOfConditionsUsedToBindVariables();
			}
			doBindRowLoadVariables(stmt, sc);			
			
			rs = stmt.executeQuery();
			al = new ArrayList();
			
			// A count query returns a list with a single Long. Callers must check for this instead
			// of expecting ContractCustomer objects.
			if(isCount && rs.next()){
				al.add(rs.getLong(1));
				return al;
			}
			
			ContractCustomer contractCustomer = null;
			while(rs.next()) {
				index = 1;
				contractCustomer = new ContractCustomer(rs.getLong(index++));
				
				contractCustomer.setPurchaseOrderNumber(rs.getString(index++)); //2
				contractCustomer.setPOValue(rs.getInt(index++)); // 3
				contractCustomer.setPOStartDate(rs.getDate(index++)); // 4
				contractCustomer.setExpirationDate(rs.getDate(index++)); // 5
				contractCustomer.setInstallDate(rs.getDate(index++)); // 6
				// Fixed columns 7 to 9 are the contract id, code and description. Column 10 is the
				// customer id.
				long id = rs.getLong(index++);
				contractCustomer.setContractID(id);
				contractCustomer.setContract(new Contract(id));
				contractCustomer.setCode(rs.getString(index++));
				contractCustomer.setDescription(rs.getString(index++));
				id = rs.getLong(index++);
				contractCustomer.setCustomerID(id);
				contractCustomer.setCustomer(new Customer(id));
				
				// Fixed column 11 is cbi.customer_id. It is non-null only when the customer has a
				// billing info row, and a null leaves the customer's billing info null. The
				// statement frequency, payment terms and billing column reads below depend on
				// this.
				id = rs.getLong(index++);
				if (!rs.wasNull())
					contractCustomer.getCustomer().setCustomerBillingInfo(new CustomerBillingInfo(id));
				else
					contractCustomer.getCustomer().setCustomerBillingInfo(null);
								
				contractCustomer.getCustomer().setNumber(rs.getLong(index++));
				contractCustomer.getCustomer().setName(rs.getString(index++));
				
				// Extra id columns follow the 13 fixed ones, each present only when its flag is
				// set. Reading a column whose flag is off, or skipping one whose flag is on, would
				// shift every later read.
				if(extraColumns[0]) {
					id = rs.getLong(index++);
					if (!rs.wasNull()) {
						contractCustomer.setAccountManager(new Employee(id));
					} else {
						contractCustomer.setAccountManager(null);
					}
				}
				
				// Each extra id creates the stub object that later display columns write into. For
				// example, visible column 10, 19 or 20 writes into the MasterAccount created here,
				// as listed in the constructor's table row for c2.customer_id.
				if(extraColumns[1])
					contractCustomer.getCustomer().setMasterAccount(new MasterAccount(rs.getLong(index++)));
				if(extraColumns[2])
					contractCustomer.getCustomer().setDefaultBU(new BusinessUnit(rs.getLong(index++)));
				if(extraColumns[3])
					contractCustomer.getCustomer().setVisitAddress(new Address(rs.getLong(index++)));
				if(extraColumns[4])
					contractCustomer.getCustomer().setSalesArea(new SalesArea(rs.getLong(index++)));
				if(extraColumns[5])
					contractCustomer.getCustomer().setChain(new Chain(rs.getLong(index++)));
				if(extraColumns[6])
					contractCustomer.getCustomer().setInvoiceFrequency(new InvoiceFrequency(rs.getLong(index++)));
				// The statement frequency and payment terms ids belong to billing info. Without
				// billing info the column is still in the row, so index is advanced to skip it.
				if(extraColumns[7]) {
					if (contractCustomer.getCustomer().getCustomerBillingInfo() != null)
						contractCustomer.getCustomer().getCustomerBillingInfo().setStatementFrequency(new InvoiceFrequency(rs.getLong(index++)));
					else
						index++;
				}
				if(extraColumns[8]) {
					if (contractCustomer.getCustomer().getCustomerBillingInfo() != null)
						contractCustomer.getCustomer().getCustomerBillingInfo().setPaymentTerms(new PaymentTerms(rs.getLong(index++)));
					else
						index++;
				}
				// Display columns are read in ascending index order, each only when visible.
				// Indexes 16 to 18 have no reader in this method.
				if(columns[4])
					contractCustomer.setStartDateCustomerContract(rs.getDate(index++));
				if(columns[5])
					contractCustomer.setEndDateCustomerContract(rs.getDate(index++));
				// The account manager name is stored only when the extra id column created an
				// Employee. Otherwise its column is skipped.
				if(columns[6]) {
					if (contractCustomer.getAccountManager() != null)
						contractCustomer.getAccountManager().setName(rs.getString(index++));
					else
						index++;
				}
				if(columns[7])
					contractCustomer.setSystemUserID(rs.getLong(index++));
				if(columns[8])
					contractCustomer.setTimestamp(rs.getTimestamp(index++));
				if(columns[9])
					contractCustomer.getCustomer().setUseMasterAccount(rs.getInt(index++));
				// Indexes 10 and 19 both select c2.customernumber and both write the master
				// account number into the stub from extra slot 1.
				if(columns[10])
					contractCustomer.getCustomer().getMasterAccount().setNumber(rs.getLong(index++));
				if(columns[11])
					contractCustomer.getCustomer().getDefaultBU().setDescription(rs.getString(index++));
				if(columns[12])
					contractCustomer.getCustomer().getDefaultBU().setCode(rs.getString(index++));
				if(columns[13])
					contractCustomer.getCustomer().getVisitAddress().setStreet(rs.getString(index++));
				if(columns[14])
					contractCustomer.getCustomer().getVisitAddress().setZipCodeNotNull(rs.getString(index++));
				if(columns[15])
					contractCustomer.getCustomer().getVisitAddress().setCity(rs.getString(index++));

				if(columns[19])
					contractCustomer.getCustomer().getMasterAccount().setNumber(rs.getLong(index++));
				if(columns[20])
					contractCustomer.getCustomer().getMasterAccount().setName(rs.getString(index++));
				if(columns[21])
					contractCustomer.getCustomer().setDateActive(rs.getDate(index++));
				if(columns[22])
					contractCustomer.getCustomer().setDateInactive(rs.getDate(index++));
				// The sales area and chain codes are written into the stubs created from extra
				// slots 4 and 5, whose constructor rows are keyed by indexes 23 and 26.
				if(columns[23])
					contractCustomer.getCustomer().getSalesArea().setCode(rs.getString(index++));
				if(columns[24])
					contractCustomer.getCustomer().setSicCode(rs.getString(index++));
				if(columns[25])
					contractCustomer.getCustomer().setLegacyCustomerNumber(rs.getString(index++));
				if(columns[26])
					contractCustomer.getCustomer().getChain().setCode(rs.getString(index++));

				// Indexes 27 to 42 are read only when the application server reports the
				// CONTRACTMANAGEMENT module.
				if(hasContractManagement()) {
					if(columns[27]) {
						// Column 27 holds all current prep charge prices for the customer joined
						// in one string. Only the first one is kept, and 0 is used when the string
						// is null or blank.
						Double price = 0D;
						int idx = -1;
						String prices = rs.getString(index++);
						if(prices != null && !prices.trim().equals("")) {
							// The separator follows the aggregate chosen in
							// getDBColumnNameByIndex: ';' for listagg on 11.2 or later, ',' for
							// stragg otherwise.
							if (isOracle112Compatible())
								idx = prices.indexOf(';');
							else
								idx = prices.indexOf(',');
							// For example, "12.5;10.0" gives idx 4 and a price of 12.5, while
							// "12.5" has no separator and is parsed whole. A text that is not a
							// number makes Double.valueOf throw NumberFormatException, which the
							// SQLException catch below does not catch.
							if(idx > 0)	price = Double.valueOf(prices.substring(0, idx));
							else price = Double.valueOf(prices);
						}
						// The customer gets a new list holding one CustomerPrepCharge with the
						// parsed price, replacing any list it had before.
						contractCustomer.getCustomer().setAllPrepChargePrices(new ArrayList());
						CustomerPrepCharge customerPrepCharge = new CustomerPrepCharge();
						customerPrepCharge.setPrice(price);
						contractCustomer.getCustomer().getAllPrepChargePrices().add(customerPrepCharge);
						}
					// The invoice frequency number is written into the InvoiceFrequency stub
					// created from extra slot 6, keyed by index 28.
					if(columns[28]) contractCustomer.getCustomer().getInvoiceFrequency().setInvoiceFrequencyNumber(rs.getInt(index++));
					if(columns[29]) contractCustomer.getCustomer().setMinimumInvoiceAmount(rs.getDouble(index++));
					// Indexes 30 to 33 are billing info fields. They are stored only when the
					// customer has billing info.
					if (contractCustomer.getCustomer().getCustomerBillingInfo() != null) {
						if(columns[30]) contractCustomer.getCustomer().getCustomerBillingInfo().setSendStatement(rs.getInt(index++));
						if(columns[31]) contractCustomer.getCustomer().getCustomerBillingInfo().getStatementFrequency().setInvoiceFrequencyNumber(rs.getInt(index++));
						if(columns[32]) contractCustomer.getCustomer().getCustomerBillingInfo().setAttachInvoiceCopies("Y".equals(rs.getString(index++)));
						if(columns[33]) contractCustomer.getCustomer().getCustomerBillingInfo().setStatementPerCustomer("Y".equals(rs.getString(index++)));
					} else { // no billing info: skip its selected columns
						// Without billing info, each visible column from 30 to 33 is still in the
						// row, so index is advanced once per visible one.
						for (int col = 30; col <= 33; col++) if(columns[col]) index++;
					}
					if(columns[34]) {
						// Indexes 34 and 35 are the type 1 and type 2 billing comment descriptions
						// from getDBColumnNameByIndex. Each creates its comment object keyed by
						// the customer id.
						contractCustomer.getCustomer().setInvoiceComment(new CustomerBillingComment(contractCustomer.getCustomerID()));
						contractCustomer.getCustomer().getInvoiceComment().setDescription(rs.getString(index++));
					}
					if(columns[35]) {
						contractCustomer.getCustomer().setStatementComment(new CustomerBillingComment(contractCustomer.getCustomerID()));
						contractCustomer.getCustomer().getStatementComment().setDescription(rs.getString(index++));
					}
					if (contractCustomer.getCustomer().getCustomerBillingInfo() != null) {
						if(columns[36]) contractCustomer.getCustomer().getCustomerBillingInfo().getPaymentTerms().setCode(rs.getString(index++));
						if(columns[37]) contractCustomer.getCustomer().getCustomerBillingInfo().setFinanceChargeDays(rs.getInt(index++));
						if(columns[38]) contractCustomer.getCustomer().getCustomerBillingInfo().setFinanceChargePutOn(rs.getInt(index++));
						if(columns[39]) contractCustomer.getCustomer().getCustomerBillingInfo().setSendStatementByEMail("Y".equals(rs.getString(index++)));
						if(columns[40]) contractCustomer.getCustomer().getCustomerBillingInfo().setSendStatementByFax("Y".equals(rs.getString(index++)));
					} else { // no billing info: skip its selected columns
						// Same skip as for indexes 30 to 33, covering the five billing info
						// columns 36 to 40.
						for (int col = 36; col <= 40; col++) if(columns[col]) index++;
					}
					if(columns[41]) contractCustomer.getCustomer().setGarmentInsurance(rs.getInt(index++));
					if(columns[42]) contractCustomer.getCustomer().setCustomGarmentCharge("Y".equals(rs.getString(index++)));
				}
		
				al.add(contractCustomer);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	/**
	 * Maps a visible-column index to the SQL expression selected for it. The table aliases must
	 * match the FROM text in dynamicGetCollection. Indexes with no case, such as 0 to 3 or 16 to
	 * 18, return an empty string.
	 */
	public String getDBColumnNameByIndex(int index){
		switch (index) {
		case 4 : return "cc.startdate";
		case 5 : return "cc.enddate";
		case 6 : return "em.name";
		case 7 : return "cc.systemuser_id";
		case 8 : return "cc.timestamp";
		// Index 9 selects customer.masteraccount, which dynamicGetCollection stores as
		// useMasterAccount.
		case 9 : return "customer.masteraccount";
		case 10 : return "c2.customernumber";
		case 11 : return "bu.description";
		case 12 : return "bu.code";
		case 13 : return "addr.street";
		case 14 : return "addr.Zipcode";
		case 15 : return "addr.City";
		case 19 : return "c2.customernumber";
		case 20 : return "c2.name";
		case 21 : return "customer.dateactive";
		case 22 : return "customer.dateinactive";
		// Code lookups that have no join in the FROM text use scalar subselects on the customer's
		// foreign key. Index 26 does the same for the chain.
		case 23 : return "(select sa.code from salesarea sa where sa.salesarea_id = customer.salesarea_id)";
		case 24 : return "customer.siccode";
		case 25 : return "customer.legacycustomernumber";
		case 26 : return "(select ch.code from chain ch where ch.chain_id = customer.chain_id)";
		// Index 27 aggregates the customer's prep charge prices that started on or before SYSDATE.
		// On 11.2 or later listagg joins them with ';', newest start date first, so the first
		// value dynamicGetCollection parses is the latest price. Otherwise stragg joins them with
		// commas.
		case 27 : return "(select " + (isOracle112Compatible() ? "listagg(cpc.price, ';') within group (order by cpc.startdate desc)" : "stragg(cpc.price)") +
							 " from customerprepcharge cpc " +
							 "where cpc.customer_id = customer.customer_id " +
							 "and cpc.startdate <= SYSDATE)";
		// Frequency numbers come from INVOICEFREQUENCY through subselects, index 28 for the
		// customer and index 31 for the billing info's statement frequency.
		case 28 : return "(select ifr.invoicefrequencynumber from invoicefrequency ifr where ifr.invoicefrequency_id = customer.invoicefrequency_id)";
		case 29 : return "customer.minimuminvoiceamount";
		case 30 : return "cbi.sendstatement";
		case 31 : return "(select sfr.invoicefrequencynumber from invoicefrequency sfr where sfr.invoicefrequency_id = cbi.statementfrequency_id)";
		case 32 : return "cbi.attachinvoicecopies";
		case 33 : return "cbi.statementpercustomer";
		// Billing comment types 1 and 2 give the invoice comment at index 34 and the statement
		// comment at index 35.
		case 34 : return "(select cbc.description from customerbillingcomment cbc where cbc.customer_id = cc.customer_link_id and cbc.type = 1)";
		case 35 : return "(select cbc.description from customerbillingcomment cbc where cbc.customer_id = cc.customer_link_id and cbc.type = 2)";
		case 36 : return "(select pt.code from paymentterms pt where pt.paymentterms_id = cbi.paymentterms_id)";
		case 37 : return "cbi.financechargedays";
		case 38 : return "cbi.financechargeputon";
		case 39 : return "cbi.sendstatementbyemail";
		case 40 : return "cbi.sendstatementbyfax";
		case 41 : return "customer.garmentinsurance";
		case 42 : return "customer.customgarmentcharge";
		case 44 : return "cc.installdate";
		default : return "";
		}
	}

	/**
	 * Reports whether the CONTRACTMANAGEMENT module is installed. Any failure reading it counts as
	 * not installed, so dynamicGetCollection skips columns 27 to 42 rather than failing.
	 */
	public boolean hasContractManagement() {
		boolean hasContractManagement = false;
		try {
			hasContractManagement = AppServer.getInstance().hasModule("CONTRACTMANAGEMENT");
		} catch (Exception e) {
			hasContractManagement = false;
		}
		return hasContractManagement;
	}


    /**
     * True when the database is Oracle 11.2 or newer. It chooses between listagg and stragg for
     * index 27 and the separator used when parsing it.
     */
    protected boolean isOracle112Compatible() {
        return AppServer.getInstance().isOracleVersionGreaterOrEqualWith(11, 2);
    }

    /**
     * Fixed select list for getCollection, read by position in getArrayFromRS. The statement ends
     * in a where condition so that criteria can follow with AND. Any change to the columns must be
     * mirrored in the index arithmetic of getArrayFromRS.
     */
    private static String getSQLSelectAll() {
        return "select cc.contractcustomer_id, c.contract_id, cc.customer_link_id,                                          \n"
                + "            \tc.code, c.description, cc.startdate, cc.enddate, coalesce(customer.name, c.owner),                    \n"
                + "            \tcoalesce(cp.name, c.contactpersonname), cc.systemuser_id, cc.timestamp, c.signdate,                   \n"
                + "            \tc.startdate, c.enddate, c.terminationdate, c.duration, c.termofnotice, c.autextensionperiod,          \n"
                + "             c.purchaseorder, c.usergroup_id, ct.code, ct.description,                                             \n"
                + "             customer.customernumber, customer.name, c.accountmanager_id, em.name, customer.masteraccountrelation, \n"
                + "             customer.masteraccount, customer.masteraccount_id, c2.customernumber,                                 \n"
                + "             bu.description, bu.code,               \n"
                + "             addr.street, addr.Zipcode, addr.City,  \n"
                + "             cc.purchaseordernumber,                \n"
                + "             cc.purchaseordervalue,                 \n"
                + "             cc.expirationdate,                     \n"
                + "             cc.postartdate,                        \n"
                + "             cc.installdate,                        \n"
                + "             cc.wearerqtycontrol,                  \n"
                + "             cc.cplqtycontrol,               \t\t\t \n"
                + "             cb.code,                               \n"
                + "             cb.description,                         \n"
                + "             cq.code,                               \n"
                + "             cq.description                         \n"
                + "           from contract c                          \n"
                + "             join contractcustomer cc on c.contract_id = cc.contract_id                                       \n"
                + "             left outer join customer on cc.customer_link_id = customer.customer_id \t                         \n"
                + " \t\t\t\t\t\tleft outer join contractcustomerbrand ccb on ccb.contractcustomer_id = cc.contractcustomer_id    \n"
                + "             left outer join contractbrand cb on cb.contractbrand_id = ccb.contractbrand_id                   \n"
                + " \t\t\t\t\t\tleft outer join contractcustomerqmgroup ccq on ccq.contractcustomer_id = cc.contractcustomer_id    \n"
                + "             left outer join contractqmgroup cq on cq.CONTRACTQMGROUP_ID = ccq.CONTRACTQMGROUP_ID               \n"
                + "             left outer join contactperson cp on c.contactperson_id = cp.contactperson_id                     \n"
                + "             left outer join employee em on c.accountmanager_id = em.employee_id                              \n"
                + "             left outer join customer c2 on customer.masteraccount_id = c2.customer_id                        \n"
                + "             left outer join businessunit bu on customer.defaultbusinessunit_id = bu.businessunit_id          \n"
                + "             left outer join address addr on customer.visitaddress_id = addr.address_id,                      \n"
                + "           contracttype ct  \n"
                + "           where            \n"
                + "            \tc.contracttype_id = ct.contracttype_id ";

    }

    /**
     * Finds the customer's link that applies on dateActive. It first looks for a link active on
     * that date, taking the one with the latest start date, with its sales employee and account
     * manager. If none exists, it takes the latest ended link of a contract with a positive
     * automatic extension period. It returns null when neither exists.
     */
    @Override
    public ContractCustomer getActiveContractCustomer(long customerID, Date dateActive) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            // Links active on dateActive: started on or before it and ending after it. Ordered by
            // start date descending, so the first row is the most recently started link.
            String sqlStatement = "  select cc.contractcustomer_id, cc.contract_id, cc.purchaseordernumber, cc.expirationdate,"
                    + "         e1.employee_id,  e1.name, e2.employee_id , e2.name \n"
                    + "         from contractcustomer cc,\n"
                    + "        contract c left outer join employee e1 on c.salesemployee_id = e1.employee_id \n"
                    + "                   left outer join employee e2 on c.accountmanager_id = e2.employee_id          \n"
                    + "        where cc.customer_link_id = ? and\n"
                    + "         cc.startdate <= ? and cc.enddate > ?  and \n"
                    + "         c.contract_id = cc.contract_id  \n"
                    + "         order by cc.startdate desc \n";

            stmt = con.prepareStatement(sqlStatement);

            // The date is bound twice, once for the start check and once for the end check.
            stmt.setLong(1, customerID);
            stmt.setDate(2, dateActive);
            stmt.setDate(3, dateActive);

            rs = stmt.executeQuery();
            if (rs.next()) {

                int index = 1;
                final ContractCustomer cc = new ContractCustomer(rs.getLong(index++));

                final long contractID = rs.getLong(index++);

                cc.setContractID(contractID);

                final Contract c = new Contract(contractID);
                // The full contract is loaded to supply its purchase order, start date, end date
                // and code.
                this.genericLoadInfo(c);

                final String ccPurchaseOrderNumber = rs.getString(index++);
                final Date ccExpirationDate = rs.getDate(index++);

                // The link's own PO number is used only when it is present and its expiration date
                // is after dateActive. For example, with an expiration date equal to dateActive,
                // compareSQLDates returns 0 and the contract's PO is used.
                if (ccPurchaseOrderNumber == null || ABSUtil.compareSQLDates(ccExpirationDate, dateActive)
                        <= 0) {

                    cc.setPurchaseOrder(c.getPurchaseOrder());
                } else {
                    cc.setPurchaseOrder(ccPurchaseOrderNumber);
                }


                // copy the remaining attributes from the contract
                cc.setStartDate(c.getStartDate());
                // The contract's start and end dates go into the contract-level fields. The link's
                // own dates are not read in this method.
                cc.setEndDate(c.getEndDate());
                cc.setCode(c.getCode());

                // Columns 5 and 6 are the sales employee id and name. When the id is null the name
                // column is skipped, so the account manager id is still read from column 7.
                long id = rs.getLong(index++);
                if (!rs.wasNull()) {
                    cc.setSalesEmployee(new Employee(id));
                    cc.getSalesEmployee().setName(rs.getString(index++));
                } else {
                    cc.setSalesEmployee(null);
                    // skip the name column of the missing sales employee
                    index++;
                }

                // The account manager uses the last two columns, so nothing needs skipping after a
                // null id.
                id = rs.getLong(index++);
                if (!rs.wasNull()) {
                    cc.setAccountManager(new Employee(id));
                    cc.getAccountManager().setName(rs.getString(index++));
                } else {
                    cc.setAccountManager(null);
                }

                return cc;
            }

            // The first result set and statement are closed before the variables are reused. The
            // finally block closes only the second pair.
            rs.close();
            stmt.close();

            // no active link: fall back to an ended link of a contract with automatic extension
            sqlStatement = " select cc.contractcustomer_id, cc.contract_id, cc.purchaseordernumber, cc.expirationdate  \n"
                    + "                from contractcustomer cc, \n"
                    + "                contract c           \n"
                    + "                where c.contract_id = cc.contract_id  and \n"
                    + "                 cc.customer_link_id = ? and \n"
                    + "                 cc.enddate <= ?  and \n"
                    + "                 c.autextensionperiod > 0 \n"
                    + "                 order by cc.startdate desc ";

            // Fallback query: links that ended on or before dateActive, of contracts with an
            // automatic extension period above 0, newest start first.
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, customerID);
            stmt.setDate(2, dateActive);

            rs = stmt.executeQuery();

            if (rs.next()) {

                int index = 1;
                final ContractCustomer cc = new ContractCustomer(rs.getLong(index++));

                final long contractID = rs.getLong(index++);

                cc.setContractID(contractID);

                final Contract c = new Contract(contractID);
                this.genericLoadInfo(c);

                final String ccPurchaseOrderNumber = rs.getString(index++);
                final Date ccExpirationDate = rs.getDate(index++);

                // `< 1` on the int comparison result is the same test as `<= 0` in the first
                // branch: the contract's PO replaces an expired or missing link PO.
                if (ccPurchaseOrderNumber == null
                        || ABSUtil.compareSQLDates(ccExpirationDate, dateActive)
                        < 1) {

                    cc.setPurchaseOrder(c.getPurchaseOrder());
                } else {
                    cc.setPurchaseOrder(ccPurchaseOrderNumber);
                }

                // copy the remaining attributes from the contract
                cc.setStartDate(c.getStartDate());
                cc.setEndDate(c.getEndDate());
                cc.setCode(c.getCode());

                // The fallback does not load a sales employee or account manager, so both stay
                // unset on the returned object.
                return cc;
            }

            // null means the customer has neither an active link nor an ended link to an
            // auto-extending contract on that date.
            return null;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // If the handler returns instead of throwing, errors are reported to the caller as
            // null, the same result as "not found".
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Inserts the new links of one customer in a batch. customerID is not bound: each link's own
     * customer id is written. Every row gets a fresh id that is also stored on its object.
     */
    @Override
    public void storeContractCustomer(long customerID, ArrayList contractCust) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        // One timestamp is shared by every row inserted in this call.
        final Timestamp sysDate = new Timestamp(System.currentTimeMillis());

        try {


            // A single prepared insert is reused for every row, and each iteration overwrites all
            // 14 binds.
            stmt = con.prepareStatement(CREATE);

            for (Iterator it = contractCust.iterator(); it.hasNext();) {
                ContractCustomer contractCustomer = (ContractCustomer) it.next();

                // only links that were never stored are inserted
                if (contractCustomer.getTimestamp() != null) {
                    continue;
                }

                long id = 0;
                try {
                    // A separate id is fetched for each link before its insert, from the same
                    // connection the insert uses.
                    id = getTableNextID(con, "CONTRACTCUSTOMER");
                } catch (Exception ex) {
                    // The statement is closed before rethrowing. The rethrown SQLException ends
                    // the loop and goes to the catch below, so later links are not inserted.
                    DbUtils.close(stmt);
                    throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
                }

                contractCustomer.setID(id);

                int i = 1;
                // The bind order matches the CREATE column list built in the constructor.
                stmt.setLong(i++, contractCustomer.getID());
                stmt.setLong(i++, contractCustomer.getContractID());
                stmt.setLong(i++, contractCustomer.getCustomerID());
                stmt.setDate(i++, contractCustomer.getStartDateCustomerContract());
                stmt.setDate(i++, contractCustomer.getEndDateCustomerContract());
                stmt.setLong(i++, this.getSysUserID());
                stmt.setTimestamp(i++, sysDate);

                stmt.setString(i++, contractCustomer.getPurchaseOrderNumber());
                stmt.setInt(i++, contractCustomer.getPOValue());
                stmt.setDate(i++, contractCustomer.getExpirationDate());
                stmt.setDate(i++, contractCustomer.getPOStartDate());
                stmt.setDate(i++, contractCustomer.getInstallDate());
                stmt.setString(i++, contractCustomer.isWearerQtyControl() ? "Y" : "N");
                stmt.setString(i++, contractCustomer.isCplQtyControl() ? "Y" : "N");


                // Each link is inserted as soon as it is bound. If a later row fails, the rows
                // inserted before it have already been written on this connection.
                stmt.execute();
            }

        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * update pricelistPerCustomer: set the end date to final of contract and set
     * the end date of the contract customer
     *
     */
    @Override
    public void putEndDateOnCustPriceLists(ContractCustomer contractCustomer, boolean putEndDate) throws ServerArchipelException {
        // Runs two updates on the same connection: first the customer's price list assignments,
        // then the link's end date. Both use the link's customer-contract end date.
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

        try {

            // Shortens the customer's price list assignments that are still inactive-dated after
            // the link's end date, limited to general price lists that belong to the link's
            // contract. putEndDate also includes usage 0 price lists; without it only usage 1
            // price lists are cut.
            sqlStatement = "update pricelistpercustomer"
                    + "    set dateinactive = ?, systemuser_id = ?, timestamp =?"
                    + " where customer_id = ? and dateinactive > ?"
                    + "   and exists (select cp.generalpricelist_id"
                    + "                   from contractpricelist cp, contractcustomer cc, generalpricelist gpl"
                    + "                      where cp.contract_id = cc.contract_id"
                    + "                            and cc.contract_id = ?"
                    + "                            and cc.customer_link_id = pricelistpercustomer.customer_id"
                    + "                            and cp.generalpricelist_id = pricelistpercustomer.generalpricelist_id"
                    + "                            and gpl.generalpricelist_id = cp.generalpricelist_id ";
            if (putEndDate) {
                sqlStatement += "and (gpl.usage = 1 or gpl.usage = 0)";
            } else {
                sqlStatement += "and gpl.usage = 1 ";
            }
            // Closes the exists subselect, which was left open so the usage condition could be
            // added inside it.
            sqlStatement += " ) ";

            stmt = con.prepareStatement(sqlStatement);

            // update dateinactive on pricelistpercustomer for the end of the contract
            stmt.setDate(1, contractCustomer.getEndDateCustomerContract());
            // The audit user is taken from the session's system user profile.
            stmt.setLong(2, this.getSession().getSysUserProfile().getID());
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, contractCustomer.getCustomerID());
            // The same end date both sets dateinactive and filters on it. Assignments already
            // ending on or before the link's end are left unchanged.
            stmt.setDate(5, contractCustomer.getEndDateCustomerContract());
            stmt.setLong(6, contractCustomer.getContractID());

            stmt.executeUpdate();
            // Closed explicitly because stmt is reassigned to the second statement below.
            stmt.close();

            // update end date on contractCustomer for end of the contract
            sqlStatement = "update contractcustomer c"
                    + "  set c.enddate = ?, systemuser_id = ?, timestamp = ?"
                    + "  where c.contractcustomer_id = ? ";

            // Second step: the link row takes the same end date and new audit fields. The row
            // count is not checked.
            stmt = con.prepareStatement(sqlStatement);


            stmt.setDate(1, contractCustomer.getEndDateCustomerContract());
            stmt.setLong(2, this.getSession().getSysUserProfile().getID());
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, contractCustomer.getID());

            stmt.executeUpdate();
            stmt.close();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Loads the running contracts that are not yet linked to the customer custID.
     * select = 2: only contracts without any linked customer,
     * other values: only contracts linked to the customer linkedToCustID.
     * containsValue, when given, filters on the description.
     */
    @Override
    public ArrayList loadAllAvailableContracts(SelectionCriteria sc, int select, 
    																String containsValue, 
    																long custID, 
    																long linkedToCustID) throws ServerArchipelException {

        // The contract rows themselves are not locked or loaded in full. Only seven columns are
        // read into each Contract.
        final Connection con = Transaction.getConnection();


        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList contracts = null;
        Contract contract = null;


        try {

            // The alias contract, appended next, either names the CONTRACT table directly (select
            // 1) or names the subquery (select 2 or 3). Either way the later clauses can refer to
            // contract.* columns.
            String sqlStatement = "select contract_id, code, description, owner, startdate, enddate, terminationdate from ";
        
        		// For select 2 and 3 the source is narrowed to contracts without a linked
        		// customer, or whose linked customer does not have masteraccount 2. The owner then
        		// shows the linked customer's name when there is one.
        		if (select == 2 || select == 3 ) {
	            sqlStatement += " ( select contract_id,"
	                        + "       code, description,"
	                        + "        coalesce(customer.Name, Contract.owner) owner,"
	                        + "        startdate, enddate, terminationdate\n"
	                        + "  from contract"
	                        + "   left outer join customer on contract.customer_link_id = customer.customer_id"
	                        + " where nvl(contract.customer_link_id, 0) = 0"
	                        + "     or (customer.customer_id is not null and customer.masteraccount <> 2)"
	                        + "   )";
              }
              
            // Running contracts only: termination date equal to the application's maximum date,
            // meaning not terminated, or later than today. Contracts already linked to custID are
            // always excluded.
            sqlStatement += "contract where (contract.terminationdate = ? or"
                    + "        (contract.terminationdate != ? and contract.terminationdate > ?)) and"
                    + "      not exists (select 1 from contractcustomer cc where cc.customer_link_id = ? and cc.contract_id = contract.contract_id)  ";

            // select 1 and every value other than 2 append the same condition: the contract must
            // have a link to linkedToCustID whose end date is after the database's current time.
            if (select == 1) {

                sqlStatement += "   and"
                        + "       exists (select 1 from contractcustomer cc"
                        + "              where cc.contract_id = contract.contract_id and"
                        + "                    cc.customer_link_id = ? and"
                        + "                    cc.enddate > sysdate) ";
           	} else if (select == 2) {
                // select 2 keeps only contracts with no link at all, so linkedToCustID is not
                // bound for it.
                sqlStatement += "  and"
                			+ "        not exists (select 1 from contractcustomer cc"
                			+ "                   where cc.contract_id = contract.contract_id ) ";
            } else {
                sqlStatement += "  and"
                        + "       exists (select 1 from contractcustomer cc"
                        + "              where cc.contract_id = contract.contract_id and"
                        + "                    cc.customer_link_id = ? and"
                        + "                    cc.enddate > sysdate) ";
            }
            
            // The search text is matched case-insensitively anywhere in the description.
            if (containsValue != null && !containsValue.trim().equals("")) {
							sqlStatement += " and lower(contract.description) like ?";
						}

            sqlStatement += " order by code  ";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;

            // Bind order follows the placeholders: max date twice, then today, then custID, then
            // linkedToCustID for every select except 2, then the search text.
            stmt.setDate(index++, ABSUtil.getABSMaxDate());
            stmt.setDate(index++, ABSUtil.getABSMaxDate());
            stmt.setDate(index++, new Date(System.currentTimeMillis()));
            stmt.setLong(index++, custID);

            if (select == 1) {
                stmt.setLong(index++, linkedToCustID);
            } else if (select != 2) {
                stmt.setLong(index++, linkedToCustID);
            }

            if (containsValue != null && !containsValue.trim().equals("")) {
                // The text is lowercased and wrapped in %, so a % or _ typed by the user also acts
                // as a wildcard.
                stmt.setString(index++, "%" + containsValue.toLowerCase() + "%");
            }

            rs = stmt.executeQuery();

            // The fetch size only sets the initial capacity of the list.
            contracts = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                int index1 = 1;
                long id = rs.getLong(index1++);
                contract = new Contract(id);
                contract.setCode(rs.getString(index1++));
                contract.setDescription(rs.getString(index1++));
                contract.setOwner(rs.getString(index1++));
                contract.setStartDate(rs.getDate(index1++));
                contract.setEndDate(rs.getDate(index1++));
                contract.setTerminationDate(rs.getDate(index1++));
                contracts.add(contract);
            }


        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // Returns null when the failure came before the list was created and the handler returned.
        return contracts;
    }

    /**
     * Looks up the existing link for the object's contract and customer pair and copies its id,
     * dates, audit fields and install date onto the object. It returns that id, or -1 when no link
     * exists or the query fails.
     */
    @Override
    public long getUnique(ContractCustomer po) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        ContractCustomer contractCustomer = po;


        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select CONTRACTCUSTOMER_ID, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP, INSTALLDATE from CONTRACTCUSTOMER "
                    + "where CONTRACT_ID = ? and CUSTOMER_LINK_ID = ? ";


            stmt = con.prepareStatement(sqlStatement);
            // Both ids must already be set on the object. They form the lookup key.
            stmt.setLong(1, contractCustomer.getContractID());
            stmt.setLong(2, contractCustomer.getCustomerID());

            rs = stmt.executeQuery();

            /*
             * returns -1 when no entry exists in the database for this
             * contract and customer.
             */
            if (!rs.next()) {
                return -1;
            }

            // Only the first row is read. The link's start and end dates are stored in the
            // contract-level start and end fields of the object.
            contractCustomer.setID(rs.getLong(1));
            contractCustomer.setStartDate(rs.getDate(2));
            contractCustomer.setEndDate(rs.getDate(3));
            contractCustomer.setSystemUserID(rs.getLong(4));
            contractCustomer.setTimestamp(rs.getTimestamp(5));
            contractCustomer.setInstallDate(rs.getDate(6));

            return contractCustomer.getID();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);

            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    /**
     * For this child type the parent id reported to PDPOChild is the object's own id.
     */
    @Override
    public long getParentID(PersistentObject po) {
        ContractCustomer obj = (ContractCustomer) po;
        return obj.getID();
    }

    /**
     * The object's toString text serves as the error message.
     */
    @Override
    protected String getErrorMessage(PersistentObject po) {
        ContractCustomer obj = (ContractCustomer) po;
        return obj.toString();
    }

    /**
     * Translates a criteria property name into a qualified column, using the c and cc aliases
     * shared by getSQLSelectAll and dynamicGetCollection. Names not listed are resolved by the
     * superclass.
     */
    @Override
    public String getDBColumnByProperty(String property) {


        if (property.equals("code")) {
            return "c.CODE";
		} else if (property.equals("startDate")) {
            return "cc.STARTDATE";
		} else if (property.equals("endDate")) {
            return "cc.ENDDATE";
		} else if (property.equals("contract")) {
            return "cc.CONTRACT_ID";
		} else if (property.equals("customerID")) {
            return "cc.CUSTOMER_LINK_ID";
		} else if (property.equals("installDate")) {
            return "cc.INSTALLDATE";
		} else if (property.equals("wearerQtyControl")) {
            return "cc.WEARERQTYCONTROL";
		} else if (property.equals("cplQtyControl")) {
            return "cc.CPLQTYCONTROL";
        }



        return super.getDBColumnByProperty(property);
    }

    /**
     * Ends every link of the customer still running after inactiveDate and returns the affected
     * contracts so the caller can show them. When no such link exists, it returns an empty list
     * without updating anything or advancing the progress bar.
     */
    @Override
    public ArrayList setContractsCustomerMasterAcc(
            ProxyCallbackProgressListener proxyPL, Customer customer, Date inactiveDate)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
        // Read once, so every row updated in this call carries the same audit user and timestamp.
        long sysUserID = getSession().getSysUserProfile().getID();
        ResultSet rs = null;
        ArrayList al = null;

        try {

            // contracts of the customer that still run after the inactive date
            sqlStatement = " select c.contract_id, c.code, c.description , c.startdate, c.signdate  \n"
                    + "        from CONTRACTCUSTOMER cc , contract c \n"
                    + "        where cc.contract_id = c.contract_id  and \n"
                    + "              cc.customer_link_id = ? AND  cc.enddate > ? ";

            // The first query selects the contracts whose link for the customer ends after
            // inactiveDate. The update below uses the same condition, so it changes exactly those
            // links.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customer.getID());
            stmt.setDate(2, inactiveDate);
            rs = stmt.executeQuery();
            al = new ArrayList();
            while (rs.next()) {

                long id = rs.getLong(1);
                Contract contract = new Contract(id);
                contract.setCode(rs.getString(2));
                contract.setDescription(rs.getString(3));
                contract.setStartDate(rs.getDate(4));
                contract.setSignDate(rs.getDate(5));
                al.add(contract);
            }

            // The list is never null at this point. The size check returns the empty list early.
            if (al == null || al.size() == 0) {
                return al;
            }

            // The select statement is closed before stmt is reused for the update. Its result set
            // stays open until the finally block.
            DbUtils.close(stmt);

            // GREATEST keeps the end date from falling before the start date. For example, with
            // inactiveDate on day 20, a link starting on day 5 ends on day 20, while a link
            // starting on day 30 ends on day 30.
            sqlStatement = "UPDATE CONTRACTCUSTOMER  SET ENDDATE = GREATEST(?, STARTDATE) , SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                    + "WHERE CUSTOMER_LINK_ID = ? AND ENDDATE > ?";

            stmt = con.prepareStatement(sqlStatement);

            int i = 1;
            stmt.setDate(i++, inactiveDate);
            stmt.setLong(i++, sysUserID);
            stmt.setTimestamp(i++, timeStamp);
            stmt.setLong(i++, customer.getID());
            stmt.setDate(i++, inactiveDate);


            stmt.execute();

            // The progress bar moves once for the whole update, not once per contract.
            proxyPL.incrementBar();

            return al;

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return al;
        } finally {
            // The finally block only closes resources; it does not return, so an exception raised
            // in the try block reaches the caller.
            try {
                DbUtils.close(stmt);
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    /**
     * Delegates to the generic PDPOChild removal, which runs the REMOVE statement from the
     * constructor.
     */
    @Override
    public void remove(ContractCustomer po) throws ServerArchipelException {
        super.remove(po);
    }


	/**
	 * Statement-level removal, also delegated unchanged to the superclass.
	 */
	@Override
	protected void remove(PreparedStatement stmt, long parentID,
			ContractCustomer po) throws SQLException {
		super.remove(stmt, parentID, po);
	}

	/**
	 * True when the customer has an active link (end date after today) or any CONTRACTSPERCUSTOMER
	 * row, whatever its dates. False when neither exists or when the query fails and the handler
	 * returns.
	 */
	@Override
	public boolean hasCustomerDefinedAnyContract(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean customerHasContracts = false;

		Date currentDate = new Date(System.currentTimeMillis());
		try {
			// UNION ALL keeps the two sources separate. The selected numbers are not read, only
			// whether any row comes back.
			String sqlStatement =
					 " select 1 from contractcustomer cc \n"
					+"   where cc.customer_link_id = ? and cc.enddate > ? \n"
					+"UNION ALL \n"
					+" select 2 from contractspercustomer cpc\n"
					+"   where cpc.customer_id =  ? ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, customerID);
			stmt.setDate(2, currentDate);
			stmt.setLong(3, customerID);

			rs = stmt.executeQuery();
			// Walks every row, although the first one already decides the result.
			while (rs.next()) {
				customerHasContracts = true;
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return customerHasContracts;

	}

	/**
	 * Parent-aware insert used by PDPOChild. The customer column is bound from parentID, not from
	 * the object's customer id, so the parent must be the customer.
	 */
	@Override
	public long create(PreparedStatement stmt, long parentID, ContractCustomer po, long sysUserID)
			throws SQLException {
		
		long id = -1L;
		ContractCustomer contractCustomer = po;

		id = 0;
		try {
			// A new id is fetched and stored on the object before the insert, the same way as in
			// the other create paths.
			id = this.getTableNextID(Transaction.getConnection(), "CONTRACTCUSTOMER");
		} catch(Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
		}

		stmt.setLong(1, id);
		contractCustomer.setID(id);

		int index = 2;
		stmt.setLong(index++, contractCustomer.getContractID());
		// parentID fills CUSTOMER_LINK_ID, the third column of the INSERT.
		stmt.setLong(index++, parentID);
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

		return id;

		}

	/**
	 * True when any customer linked to the contract has a master account id different from
	 * newCustomerID. A contract without linked customers gives false.
	 */
	@Override
	public boolean hasDifferentMasterAccount(long contractID, long newCustomerID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean hasDiffMasterAccount = false;

		ArrayList customerContractIDs = new ArrayList();
		try {
			// distinct reduces the result to the set of master account ids among the contract's
			// customers.
			String sqlStatement = " select distinct c.masteraccount_id\n"
		  						+"  from contractcustomer cc, customer c\n"
		  						+" where cc.customer_link_id = c.customer_id\n"
		  						+"   and cc.contract_id = ? ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, contractID);

			rs = stmt.executeQuery();
			while (rs.next()) {
				// A null MASTERACCOUNT_ID becomes 0 through getLong, so a customer without a
				// master account counts as different unless newCustomerID is 0.
				customerContractIDs.add(rs.getLong(1));
			}

			if (customerContractIDs != null && customerContractIDs.size() > 0) {
				Iterator it = customerContractIDs.iterator();
				while (it.hasNext()) {
					long customerContractID = (Long) it.next();
					// For example, ids {5, 7} with newCustomerID 5 give true because of 7, and {5}
					// alone gives false.
					if (customerContractID != newCustomerID) {
						hasDiffMasterAccount = true;
					}

				}
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return hasDiffMasterAccount;
	}

	/**
	 * Writes the link's purchase order fields and end date, and refreshes the audit columns. The
	 * row count is not checked.
	 */
	@Override
	public void updatePO(ContractCustomer cc) throws ServerArchipelException {

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;

		Timestamp timestamp = new Timestamp(System.currentTimeMillis());

		try {
			String sqlStatement = 
				  " update contractcustomer \n"
				+ "                               set purchaseordernumber = ?,\n"
				+ "                                   purchaseordervalue  = ?,\n"
				+ "                                   expirationdate      = ?,\n"
				+ "                                   postartdate         = ?,\n"
				+ "                                   enddate             = ?,\n"
				+ "                                   systemuser_id       = ?,\n"
				+ "                                   timestamp           = ?\n" 
				+ "                             where contractcustomer_id = ?";

			stmt = con.prepareStatement(sqlStatement);

				stmt.setString(1, cc.getPurchaseOrderNumber());
				stmt.setInt(2, cc.getPOValue());
				stmt.setDate(3, cc.getExpirationDate());
				stmt.setDate(4, cc.getPOStartDate());
				// The end date comes from the customer-contract end date field of the object.
				stmt.setDate(5, cc.getEndDateCustomerContract());
				// Here the audit user comes from getSysUserID, while several other update methods
				// read it from the session profile.
				stmt.setLong(6, this.getSysUserID());
				stmt.setTimestamp(7, timestamp);

				stmt.setLong(8, cc.getID());

				stmt.executeUpdate();
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}

	}

	/**
	 * Sets only the link's end date and audit columns, the same as the second step of
	 * putEndDateOnCustPriceLists but without touching price list assignments.
	 */
	@Override
	public void updateEndDateOnCustContract(ContractCustomer contractCustomer) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
			
		String sqlStatement = null;
		try {

			sqlStatement = 
					   "update contractcustomer c "
					+" set c.enddate = ?, systemuser_id = ?, timestamp = ? "
					+" where c.contractcustomer_id = ? ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setDate(1, contractCustomer.getEndDateCustomerContract());
			stmt.setLong(2, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, contractCustomer.getID());
			stmt.executeUpdate();
			stmt.close();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}

	}

	/**
	 * Returns the contract's links that are active today, with their dates in the contract-level
	 * start and end fields. The extension and termination updates use this as their candidate
	 * list. Returns null on failure when the handler returns.
	 */
	@Override
	public ArrayList<ContractCustomer> getActiveContractCustomerForContractID(long contractID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();

	 	PreparedStatement stmt = null;
	 	ResultSet           rs = null;

	 	ArrayList<ContractCustomer> contractCustomers = new ArrayList<ContractCustomer>();
	 	
	 	Date currentDate = new Date(System.currentTimeMillis());
	 	
	 	try
	 	{
	 		String sqlStatement =
	 				  "  \tselect cc.contractcustomer_id, cc.enddate, cc.startdate"          //1,2,3
	 				+ "    \tfrom contractcustomer cc "
	 				+ "    where cc.contract_id = ? "
	 	 			+ "      and cc.startdate <= ? "
	 				+ " \t\t and cc.enddate > ? "
	 				;
	 		stmt = con.prepareStatement(sqlStatement);

	 		stmt.setLong(1, contractID);
	 		stmt.setDate(2, currentDate);
	 		stmt.setDate(3, currentDate);


	 		rs = stmt.executeQuery();
	 		while (rs.next())
	 		{
	 			int index = 1;
	 			ContractCustomer cc = new ContractCustomer(rs.getLong(index++));
	 			// The link's dates are stored in setEndDate and setStartDate.
	 			// updateContractCustomersForExtendedContract and
	 			// updateContractCustomersForTerminatedContract read them back through
	 			// getStartDate.
	 			cc.setEndDate(rs.getDate(index++));
	 			cc.setStartDate(rs.getDate(index++));
	 			contractCustomers.add(cc);
	 		}

	 	}
	 	catch (Exception e)
	 	{
	 		ExceptionHandlerServer.handle(e);
	 		return null;
	 	}
	 	finally
	 	{
	 		DbUtils.close(rs, stmt);
	 	}
	 
	 	return contractCustomers;
	}

	/**
	 * Returns the contract's links that end strictly after the given date, whatever their start
	 * date. The date is passed as a long and converted by ABSUtil.
	 */
	@Override
	public ArrayList<ContractCustomer> getContractCustomerForContractIDAndEndDate(long contractID, long contractEndDateLong) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();

	 	PreparedStatement stmt = null;
	 	ResultSet           rs = null;

	 	ArrayList<ContractCustomer> contractCustomers = new ArrayList<ContractCustomer>();
	 	
	 	Date contractEndDate = ABSUtil.fromLongToDate(contractEndDateLong);
	 	
	 	try
	 	{
	 		String sqlStatement =
	 				  "  \tselect cc.contractcustomer_id, cc.customer_link_id, cc.enddate, cc.startdate"          //1,2,3,4
	 				+ "    \tfrom contractcustomer cc "
	 				+ "    where cc.contract_id = ? "
	 	 			+ " \t\t and cc.enddate > ? "
	 				;
	 		stmt = con.prepareStatement(sqlStatement);

	 		stmt.setLong(1, contractID);
	 		stmt.setDate(2, contractEndDate);

	 		rs = stmt.executeQuery();
	 		while (rs.next())
	 		{
	 			int index = 1;
	 			ContractCustomer cc = new ContractCustomer(rs.getLong(index++));
	 			cc.setCustomerID(rs.getLong(index++));
	 			cc.setEndDate(rs.getDate(index++));
	 			cc.setStartDate(rs.getDate(index++));
	 			contractCustomers.add(cc);
	 		}

	 	}
	 	catch (Exception e)
	 	{
	 		ExceptionHandlerServer.handle(e);
	 		return null;
	 	}
	 	finally
	 	{
	 		DbUtils.close(rs, stmt);
	 	}
	 
	 	return contractCustomers;
	}

	/**
	 * Same as the end-date variant except that the comparison is `>=`, so links ending exactly on
	 * the termination date are included.
	 */
	@Override
	public ArrayList<ContractCustomer> getContractCustomerForContractIDAndTerminationDate(long contractID, long contractTerminationDateLong) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();

	 	PreparedStatement stmt = null;
	 	ResultSet           rs = null;

	 	ArrayList<ContractCustomer> contractCustomers = new ArrayList<ContractCustomer>();
	 	
	 	Date contractEndDate = ABSUtil.fromLongToDate(contractTerminationDateLong);
	 	
	 	try
	 	{
	 		String sqlStatement =
	 				  "  \tselect cc.contractcustomer_id, cc.customer_link_id, cc.enddate, cc.startdate"          //1,2,3,4
	 				+ "    \tfrom contractcustomer cc "
	 				+ "    where cc.contract_id = ? "
	 	 			+ " \t\t and cc.enddate >= ? "
	 				;
	 		stmt = con.prepareStatement(sqlStatement);

	 		stmt.setLong(1, contractID);
	 		stmt.setDate(2, contractEndDate);

	 		rs = stmt.executeQuery();
	 		while (rs.next())
	 		{
	 			int index = 1;
	 			ContractCustomer cc = new ContractCustomer(rs.getLong(index++));
	 			cc.setCustomerID(rs.getLong(index++));
	 			cc.setEndDate(rs.getDate(index++));
	 			cc.setStartDate(rs.getDate(index++));
	 			contractCustomers.add(cc);
	 		}

	 	}
	 	catch (Exception e)
	 	{
	 		ExceptionHandlerServer.handle(e);
	 		return null;
	 	}
	 	finally
	 	{
	 		DbUtils.close(rs, stmt);
	 	}
	 
	 	return contractCustomers;
	}

	/**
	 * Moves the end of the contract's active links to the new contract end date. Only links that
	 * ended at or after the old contract end and before the new end, or at the maximum date, are
	 * changed.
	 */
	@Override
	public void updateContractCustomersForExtendedContract(long contractID, long contractEndDateLong, long newEndDateLong) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
			
		String sqlStatement = null;
		try {

			Date newEndDate = ABSUtil.fromLongToDate(newEndDateLong);
			// Candidates are the links active today. Links that started in the future or already
			// ended are not touched.
			ArrayList<ContractCustomer> contractCustomers = getActiveContractCustomerForContractID(contractID);
			
			// The where clause guards each update: the link must end on or after the old contract
			// end, and either before its target date or exactly at the maximum date. A link that
			// already ends beyond the new date is left alone.
			sqlStatement = 
					   "\tupdate contractcustomer cc "
					+ " \tset cc.enddate = ?, cc.systemuser_id = ?, cc.timestamp = ? "  
					+ "  where cc.contractcustomer_id = ? "
					+ " \tand cc.enddate >= ? "
					+ " \tand (cc.enddate < ? or cc.enddate = ?) ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			for (ContractCustomer cc : contractCustomers)
			{
			
				int index = 1;
				// The target is the later of the new end date and the link's start date, so a link
				// starting after the new end ends on its own start day. The same value is bound
				// again as the upper bound of the guard.
				stmt.setDate(index++, ABSUtil.compareSQLDates(newEndDate, cc.getStartDate())>=0? newEndDate: cc.getStartDate());
				stmt.setLong(index++, getSession().getSysUserProfile().getID());
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(index++, cc.getID());
				stmt.setDate(index++, ABSUtil.fromLongToDate(contractEndDateLong));
				stmt.setDate(index++, ABSUtil.compareSQLDates(newEndDate, cc.getStartDate())>=0? newEndDate: cc.getStartDate());
				// A link open-ended at the maximum date also matches, and is pulled in to the new
				// end. For example, with the old end on day 100 and the new end on day 200, links
				// ending on day 100, day 150 or at the maximum date move to day 200, while one
				// ending on day 250 keeps its date.
				stmt.setDate(index++, ABSUtil.getABSMaxDate());
				
				stmt.executeUpdate();
				
			}

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try{
			DbUtils.close(stmt);
			}
			catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}

	}

	/**
	 * Brings the contract's active links back to the new termination date. Links ending on or
	 * after that date get the later of the termination date and their own start date.
	 */
	@Override
	public void updateContractCustomersForTerminatedContract(long contractID, long newTerminationDateLong) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
			
		String sqlStatement = null;
		try {

			Date newTerminationDate = ABSUtil.fromLongToDate(newTerminationDateLong);
			ArrayList<ContractCustomer> contractCustomers = getActiveContractCustomerForContractID(contractID);
			
			sqlStatement = 
					   "\tupdate contractcustomer cc "
					+ " \tset cc.enddate = ?, cc.systemuser_id = ?, cc.timestamp = ? "  
					+ "  where cc.contractcustomer_id = ? "
					+ " \tand cc.enddate >= ? ";

			stmt = con.prepareStatement(sqlStatement);
			
			for (ContractCustomer cc : contractCustomers)
			{
			
				int index = 1;
				stmt.setDate(index++, ABSUtil.compareSQLDates(newTerminationDate, cc.getStartDate())>=0? newTerminationDate: cc.getStartDate());
				stmt.setLong(index++, getSession().getSysUserProfile().getID());
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(index++, cc.getID());
				// Links already ending before the termination date fail this guard and keep their
				// earlier end. For example, with termination on day 80, a link ending on day 120
				// moves to day 80, one ending on day 60 stays, and one starting on day 90 ends on
				// day 90.
				stmt.setDate(index++, newTerminationDate);

				stmt.executeUpdate();
				
			}

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try{
			DbUtils.close(stmt);
			}
			catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}

	}

	/**
	 * Returns the contract's links with customer number and name, optionally only those ending
	 * after today. The inner join to CUSTOMER drops links whose customer row does not exist.
	 */
	@Override
	public ArrayList<ContractCustomer> getContractCustomerForContractID(long contractID, boolean isShowOnlyActive) throws ServerArchipelException{

		Connection con = Transaction.getConnection();
	
	 	PreparedStatement stmt = null;
	 	ResultSet           rs = null;
	 	
	 	ArrayList<ContractCustomer> contractCustomers = new ArrayList<ContractCustomer>();
	 	try
	 	{
	 		String sqlStatement = 
	 				" select cc.contractcustomer_id, cc.customer_link_id, c.customernumber, c.name, cc.startdate, cc.enddate, cc.systemuser_id, cc.timestamp"				//1,2,3,4,5,6,7,8
	 			  + "   from contractcustomer cc, customer c"
	 			  + "  where cc.contract_id = ? "
	 			  + "  and cc.customer_link_id = c.customer_id ";
	 		// The active filter adds the second placeholder, so today's date is bound only
	 		// together with it.
	 		if(isShowOnlyActive) 
	 			sqlStatement += "  and cc.enddate > ? ";
	 			
	 		stmt = con.prepareStatement(sqlStatement);
	 		
	 		stmt.setLong(1, contractID);
	 		if(isShowOnlyActive) 
	 			stmt.setDate(2, new Date(System.currentTimeMillis()));
	 		
	 		rs = stmt.executeQuery();
	 		while (rs.next()) 
	 		{ 
	 			int index = 1;
	 			ContractCustomer cc = new ContractCustomer(rs.getLong(index++));
	 			cc.setCustomerID(rs.getLong(index++));
	 			cc.setCustomer(new Customer(cc.getCustomerID()));
	 			cc.getCustomer().setNumber(rs.getLong(index++));
	 			cc.getCustomer().setName(rs.getString(index++));
				// As in the other contract-id queries, the link dates go into the contract-level
				// start and end fields.
				cc.setStartDate(rs.getDate(index++));
	 			cc.setEndDate(rs.getDate(index++));
	 			cc.setSystemUserID(rs.getLong(index++));
	 			cc.setTimestamp(rs.getTimestamp(index++));
	 			contractCustomers.add(cc);
	 			
	 		}
	 	}
	 	catch (Exception e)
	 	{	
	 		ExceptionHandlerServer.handle(e);
	 		return null;
	 	}
	 	finally
	 	{
			DbUtils.close(rs, stmt);
	 	}
		return contractCustomers;
		
	}

	/**
	 * Returns the contract's links that cover the whole period from cpoStartDate to cpoEndDate,
	 * with customer, brand and QM group. The outer joins give one row per brand and QM group
	 * combination, so a link can appear more than once.
	 */
	@Override
	public ArrayList<ContractCustomer> getContractCustomerCollectionForCombo(long contractID, long cpoStartDateLong, long cpoEndDateLong) throws ServerArchipelException{

		Connection con = Transaction.getConnection();
	
	 	PreparedStatement stmt = null;
	 	ResultSet           rs = null;
	 	
	 	ArrayList<ContractCustomer> contractCustomers = new ArrayList<ContractCustomer>();
	 	try
	 	{
	 		String sqlStatement = 
	 				" select cc.contractcustomer_id, cc.customer_link_id, c.customernumber, c.name, cc.contract_id, cc.startdate, cc.enddate, cc.systemuser_id, cc.timestamp, cb.code, cb.description, cq.code, cq.description"           										//1,2,3,4,5,6,7,8,9,10,11,12,13
	 			  + "  \tfrom contractcustomer cc left outer join contractcustomerbrand ccb on  cc.contractcustomer_id = ccb.contractcustomer_id\n"
	 			  + "                            left outer join contractbrand cb on ccb.contractbrand_id = cb.contractbrand_id"
	 			  + "\t\t\t\t\t\t\t\t\t\t\t\t\t\t left outer join contractcustomerqmgroup ccq on  cc.contractcustomer_id = ccq.contractcustomer_id \n"
	 			  + "      \t\t\t\t\t\t\t\t\t\t\t left outer join contractqmgroup cq on ccq.CONTRACTQMGROUP_ID = cq.CONTRACTQMGROUP_ID , customer c "
	 			  + "  where cc.contract_id = ? "
	 			  + " \t and cc.startdate <= ? "
	 			  + " \t and cc.enddate >= ? "
	 			  + " \t and cc.customer_link_id = c.customer_id ";
	 		
	 			
	 		stmt = con.prepareStatement(sqlStatement);
	 		
	 		stmt.setLong(1, contractID);
	 		// The period start checks that the link starts on or before it, and the period end
	 		// checks that the link ends on or after it. Together they mean the link covers the
	 		// period.
	 		stmt.setDate(2, ABSUtil.fromLongToDate(cpoStartDateLong));
	 		stmt.setDate(3, ABSUtil.fromLongToDate(cpoEndDateLong));
	 		
	 		rs = stmt.executeQuery();
	 		while (rs.next()) 
	 		{ 
	 			int index = 1;
	 			ContractCustomer cc = new ContractCustomer(rs.getLong(index++));
	 			long customerID = rs.getLong(index++);
	 			cc.setCustomerID(customerID);
	 			cc.setCustomer(new Customer(customerID));
	 			cc.getCustomer().setNumber(rs.getLong(index++));
	 			cc.getCustomer().setName(rs.getString(index++));
	 			long cotractID = rs.getLong(index++);
	 			cc.setContractID(cotractID);
	 			cc.setContract(new Contract(cotractID));
				cc.setStartDateCustomerContract(rs.getDate(index++));
	 			cc.setEndDateCustomerContract(rs.getDate(index++));
	 			cc.setSystemUserID(rs.getLong(index++));
	 			cc.setTimestamp(rs.getTimestamp(index++));
	 			cc.setBrandCode(rs.getString(index++));
	 			cc.setBrandDescription(rs.getString(index++));
	 			cc.setQmCode(rs.getString(index++));
	 			cc.setQmDescription(rs.getString(index++));
	 			contractCustomers.add(cc);
	 			
	 		}
	 	}
	 	catch (Exception e)
	 	{
	 		ExceptionHandlerServer.handle(e);
	 		return null;
	 	}
	 	finally
	 	{
			DbUtils.close(rs, stmt);
	 	}
		return contractCustomers;
		
	}


	/**
	 * True when the customer has any link that starts strictly before the period start and ends
	 * strictly after the period end. The contract join only requires the contract row to exist and
	 * does not filter on any contract column.
	 */
	@Override
	public boolean hasCustomerAlreadyBillingOrAllInclusiveContract(long customerID, long cpoStartDateLong, long cpoEndDateLong)
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement =
				"	select cc2.* " +
				" 	from contractcustomer cc2, contract c " +
				"  where cc2.customer_link_id = ? " +
				" 	 and cc2.contract_id = c.contract_id " +
				" 	 and cc2.startdate < ? " +
			    " 	 and cc2.enddate > ?";
			stmt = con.prepareStatement(sqlStatement);
			int index=1;
			stmt.setLong(index++, customerID);
			stmt.setDate(index++, ABSUtil.fromLongToDate(cpoStartDateLong));
			stmt.setDate(index++, ABSUtil.fromLongToDate(cpoEndDateLong));
			rs = stmt.executeQuery();
			// The selected columns are not read. The existence of one row decides.
			if (rs.next()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Writes the link's start, end and install dates with fresh audit columns. The dates come from
	 * the customer-contract fields.
	 */
	@Override
	public void updateContractCustomer(ContractCustomer contractCustomer)
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			sqlStatement =
				"	update contractcustomer cc         " +
				"    set cc.startdate     = ?,            " +
				"        cc.enddate       = ?,            " +
				"        cc.systemuser_id = ?,            " +
				"        cc.timestamp     = ?,            " +
				"        cc.installdate   = ?       " +
				"  where cc.contractcustomer_id = ?  ";
			
			stmt = con.prepareStatement(sqlStatement);
			int index=1;
			stmt.setDate(index++, contractCustomer.getStartDateCustomerContract());
			stmt.setDate(index++, contractCustomer.getEndDateCustomerContract());
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setDate(index++, contractCustomer.getInstallDate());
			stmt.setLong(index++, contractCustomer.getID());
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception ignore) {
				ExceptionHandlerServer.handle(ignore);
			}
		}
	}

	/**
	 * Returns the links of the price list's contract that are still running at the price list's
	 * end date: started before it and ending after it.
	 */
	@Override
	public ArrayList<ContractCustomer> getAllContractCustomerForProcessing(long contractPriceListID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractCustomer> contractCustomers = new ArrayList<ContractCustomer>();
		try {
			// Both comparisons are strict, so a link ending exactly on the price list's end date
			// is not returned.
			String sqlStatement =
				"select cc.contractcustomer_id, " +
				"       cc.customer_link_id, " +
				"       cc.startdate, " +
				"       cc.enddate " +
				"  from contractcustomer cc, contractpricelist cpl " +
				" where cc.contract_id = cpl.contract_id " +
				"   and cc.startdate < cpl.enddate " +
				"   and cc.enddate > cpl.enddate " +
				"   and cpl.contractpricelist_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractPriceListID);
			rs = stmt.executeQuery();
			while (rs.next()){
				int index = 1;
				ContractCustomer cc = new ContractCustomer(rs.getLong(index++));
				cc.setCustomerID(rs.getLong(index++));
				cc.setStartDate(rs.getDate(index++));
				cc.setEndDate(rs.getDate(index++));
				contractCustomers.add(cc);
			}
			return contractCustomers;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}

	}

	/**
	 * Returns contracts of category 3 or 1 whose link for the customer overlaps the period given
	 * by ccStartDate and ccEndDate, optionally leaving out contractID. Passing -1 as contractID
	 * disables the exclusion.
	 */
	@Override
	public ArrayList<Contract> getAllActiveContractAs(long customerID, long ccStartDateLong, long ccEndDateLong, long contractID)
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Date newStartDate = ABSUtil.fromLongToDate(ccStartDateLong);
		Date newEndDate = ABSUtil.fromLongToDate(ccEndDateLong);
		ArrayList<Contract> contracts = new ArrayList<Contract>();
		try {
			// ContractCustomers without an endDate are disregarded.
			String sqlStatement =
				"select c.contract_id, c.customer_link_id, c.masteragreement_id, c.code, c.description, c.startdate, c.enddate " +
				"  from contractcustomer cc, contract c " +
				" where cc.customer_link_id = ? " +
				"   and cc.contract_id = c.contract_id " +
				"   and c.category in (?, ?) " +
				"   and ((cc.startdate <= ? and ? <= cc.enddate) or " +
				"        (cc.startdate <= ? and ? <= cc.enddate) or " +
				"		(? <= cc.startdate and cc.enddate <= ?))" +
				     (contractID != -1 ? "		and (cc.contract_id <> ?)" : "");
			// The three OR branches together cover every overlap with inclusive bounds: the link
			// contains the new start, the link contains the new end, or the link lies inside the
			// new period.
			stmt = con.prepareStatement(sqlStatement);
			int index=1;
			stmt.setLong(index++, customerID);
			stmt.setInt(index++, 3);
			stmt.setInt(index++, 1);
			// Dates are bound as start, start, end, end, start, end, following the three branches.
			// For example, with a new period from day 10 to day 20, links from day 5 to 12, day 18
			// to 30 and day 12 to 15 each match one branch, and a link from day 21 to 30 matches
			// none.
			stmt.setDate(index++, newStartDate);
			stmt.setDate(index++, newStartDate);
			stmt.setDate(index++, newEndDate);
			stmt.setDate(index++, newEndDate);
			stmt.setDate(index++, newStartDate);
			stmt.setDate(index++, newEndDate);
			// The extra bind exists only when the exclusion clause was appended.
			if (contractID != -1) {
				stmt.setLong(index++, contractID);
			}
			rs = stmt.executeQuery();
			while (rs.next()){
				index = 1;
				Contract contract = new Contract(rs.getLong(index++));
				long id = rs.getLong(index++);
				// The contract's own customer link and master agreement are nullable. wasNull
				// keeps a null from becoming a stub with id 0.
				if (!rs.wasNull()){
					contract.setCustomer(new Customer(id));
				}
				id = rs.getLong(index++);
				if (!rs.wasNull()){
					contract.setMasterAgreement(new MasterAgreement(id));
				}
				contract.setCode(rs.getString(index++));
				contract.setDescription(rs.getString(index++));
				contract.setStartDate(rs.getDate(index++));
				contract.setEndDate(rs.getDate(index++));
				contracts.add(contract);
			}
			return contracts;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// On failure the contracts collected so far are returned, not null.
			return contracts;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Builds one compliance DTO per customer linked to the contract, holding the customer's
	 * billing, billing comment, budget protection and extra settings. For each customer it also
	 * loads the prep charge prices and checks the emblem templates, which runs two further queries
	 * per row. Returns null on failure when the handler returns.
	 */
	@Override
	public ArrayList<DTOCustomerContractCompliancy> getCustomerContractCompliancyList(long contractID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOCustomerContractCompliancy> list =
			new ArrayList<DTOCustomerContractCompliancy>();
		try {
			// The session language chooses the invoice frequency description that
			// getCFsDescriptionSubSelect adds as a column.
			long languageID = getSession().getCurrentLanguage().getID();
			String sqlStatement =
				"  	select CC.CUSTOMER_LINK_ID, CC.ENDDATE, CC.STARTDATE, C.CUSTOMERNUMBER, C.NAME, CBI.SENDSTATEMENTBYFAX, " +
				"			CBI.SENDSTATEMENTBYEMAIL, CBI.PAYMENTTERMS_ID, " +
				"			(select PT.CODE from PAYMENTTERMS PT where PT.PAYMENTTERMS_ID = CBI.PAYMENTTERMS_ID),"  +
				"   		CBI.FINANCECHARGEPUTON, CBI.SENDSTATEMENT, CBI.STATEMENTFREQUENCY_ID, " +
				"			(select SFR.INVOICEFREQUENCYNUMBER from INVOICEFREQUENCY SFR where SFR.INVOICEFREQUENCY_ID = CBI.STATEMENTFREQUENCY_ID), " +
				"			CBI.ATTACHINVOICECOPIES, CBI.STATEMENTPERCUSTOMER, CBI.FINANCECHARGEDAYS, C.INVOICEFREQUENCY_ID, " +
				"			(select IFR.INVOICEFREQUENCYNUMBER from INVOICEFREQUENCY IFR where IFR.INVOICEFREQUENCY_ID = C.INVOICEFREQUENCY_ID), " +
				(getCFsDescriptionSubSelect("C.INVOICEFREQUENCY_ID", "INVOICEFREQUENCY",  String.valueOf(languageID)) +
				", 			C.MINIMUMINVOICEAMOUNT, CBCI.STARTDATE, CBCI.ENDDATE, CBCI.DESCRIPTION, CBCS.STARTDATE, CBCS.ENDDATE, CBCS.DESCRIPTION, " +
				"			CC.SYSTEMUSER_ID, CC.TIMESTAMP, " +
				
				"			CBI.CUSTOMER_ID, CBCI.CUSTOMER_ID, CBCS.CUSTOMER_ID, " + 
				"			C.ALLOWAUTOMATICSALES, C.NAMELABELLAYOUT_ID, C.SPLITINVOICESPERACTIVITY, C.CHARGELOSSFORPOOLITEMS, C.CHARGELOSSUNIQUEPOOLDAYS, " +
				"			C.CUSTOMERRELATED, C.SOILCOUNT, C.INTERNETORDERING, C.CUSTOMGARMENTCHARGE, C.CHARGEREPAIRS, C.CHARGEREPAIRCOG, C.VARIABLESERVICES, " +
				"			C.CHARGERESIDUALVALUE, C.CHARGELOSSCHARGE, C.USEPRODSIZESURCHARGEPRICING " +

				"			,CBP.MATERIALMAINTENANCEPERCENTAGE, CBP.MBYOPPERCENTAGE, CBP.GARMENTSETUP, CBP.GARMENTMAINTENANCE, CBP.GARMENTLOSS, CBP.GARMENTREPAIR, " +
				"			C.AUTOSOILPERCENTAGE, C.POREQUIRED, C.GARMENTRENTSPECIFICATION" +

				"			,CEI.SPECIALSIZECHARGE, CEI.MERCHANDISEBUYOUTCHARGE" +
				"   from CONTRACTCUSTOMER CC, CUSTOMER C  " +
				"					left outer join CUSTOMERBILLINGINFO CBI on C.CUSTOMER_ID = CBI.CUSTOMER_ID " +
				"					left outer join CUSTOMERBILLINGCOMMENT CBCI on C.CUSTOMER_ID = CBCI.CUSTOMER_ID and CBCI.TYPE = ? " +
				"					left outer join CUSTOMERBILLINGCOMMENT CBCS on C.CUSTOMER_ID = CBCS.CUSTOMER_ID and CBCS.TYPE = ? " +
				"					left outer join CUSTOMERBUDGETPROTECTION CBP on C.CUSTOMER_ID = CBP.CUSTOMER_ID " +
				"					left outer join CUSTOMEREXTRAINFO CEI on C.CUSTOMER_ID = CEI.CUSTOMER_ID " +
				
				"  	where CC.CONTRACT_ID = ? " +
				"		and CC.CUSTOMER_LINK_ID = C.CUSTOMER_ID ");
			// Placeholders are the two comment types in the outer joins and then the contract id,
			// in that order.
			stmt = con.prepareStatement(sqlStatement);
			int index=1;
			// billing comment types: 1 = invoice, 2 = statement
			stmt.setInt(index++, 1);
			stmt.setInt(index++, 2);
			stmt.setLong(index++, contractID);
			rs = stmt.executeQuery();
			while (rs.next()){
				index = 1;
				DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();
				// The DTO id is the customer id (CUSTOMER_LINK_ID). The prep charge load and the
				// emblem check below use it as a customer id.
				dto.setID(rs.getLong(index++));
				dto.setEndDateCustomerContract(rs.getDate(index++));
				dto.setStartDateCustomerContract(rs.getDate(index++));				
				dto.setNumber(rs.getLong(index++));
				dto.setName(rs.getString(index++));
				dto.setSendStatementByFax("Y".equals(rs.getString(index++)));
				dto.setSendStatementByEmail("Y".equals(rs.getString(index++)));
				// The payment terms id and code sit in adjacent columns. When the id is null the
				// code column is skipped, so the next read still hits FINANCECHARGEPUTON.
				long id = rs.getLong(index++);
				if (!rs.wasNull()) {
					PaymentTerms pt = new PaymentTerms(id);
					pt.setCode(rs.getString(index++));
					dto.setPaymentTerms(pt);
				} else {
					dto.setPaymentTerms(null);
					index++;
				}
				dto.setPutFinanceChargeOn(rs.getInt(index++));
				// sendStatement is the one nullable number kept as null instead of 0, tested with
				// wasNull right after the read.
				int val = rs.getInt(index++);
				if (rs.wasNull()) {
					dto.setSendStatement(null);
				} else {
					dto.setSendStatement(val);
				}
				// The statement frequency id is followed by its number. A null id skips the number
				// column.
				id = rs.getLong(index++);
				if (!rs.wasNull()) {
					InvoiceFrequency sfr = new InvoiceFrequency(id);
					sfr.setInvoiceFrequencyNumber(rs.getInt(index++));
					dto.setStatementFrequency(sfr);
				} else {
					dto.setStatementFrequency(null);
					index++;
				}
				dto.setAttachInvoiceCopies("Y".equals(rs.getString(index++)));
				dto.setStatementPerCustomer("Y".equals(rs.getString(index++)));
				dto.setFinancialChargeDays(rs.getInt(index++));
				// The invoice frequency id is followed by its number and its language description.
				// A null id skips both, hence the double increment.
				id = rs.getLong(index++);
				if (!rs.wasNull()) {
					InvoiceFrequency ifr = new InvoiceFrequency(id);
					ifr.setInvoiceFrequencyNumber(rs.getInt(index++));
					ifr.setDescription(rs.getString(index++));
					dto.setInvoiceFrequency(ifr);
				} else {
					dto.setInvoiceFrequency(null);
					index++;
					index++;
				}
				dto.setMinimumInvoiceAmount(rs.getDouble(index++));

				// Prep charge prices are loaded with a separate generic query for each customer
				// row, while the result set stays open.
				ArrayList<CustomerPrepCharge> allPrices =
					genericLoadAll(dto.getID(), CustomerPrepCharge.class);
				dto.setCustomerPrepChargePrices(allPrices);

				// Type 1 holds the invoice comment and type 2 the statement comment. The objects
				// are created even when the outer join found no comment, and then hold null dates
				// and description.
				CustomerBillingComment cbci = new CustomerBillingComment(dto.getID());
				cbci.setStartDate(rs.getDate(index++));
				cbci.setEndDate(rs.getDate(index++));
				cbci.setDescription(rs.getString(index++));
				cbci.setType(1);
				dto.setCommentOnInvoice(cbci);

				CustomerBillingComment cbcs = new CustomerBillingComment(dto.getID());
				cbcs.setStartDate(rs.getDate(index++));
				cbcs.setEndDate(rs.getDate(index++));
				cbcs.setDescription(rs.getString(index++));
				cbcs.setType(2);
				dto.setCommentOnStatement(cbcs);

				dto.setSystemUserID(rs.getLong(index++));
				dto.setTimestamp(rs.getTimestamp(index++));
				
				// Each outer-joined table's CUSTOMER_ID is non-null only when its row exists.
				// These three reads turn that into presence flags for billing info, the invoice
				// comment and the statement comment.
				id = rs.getLong(index++);
				dto.setCustomerBillingInfo(!rs.wasNull());
				id = rs.getLong(index++);
				dto.setInvoiceCustomerBillingComment(!rs.wasNull());
				id = rs.getLong(index++);
				dto.setStatementCustomerBillingComment(!rs.wasNull());

				dto.setAllowAutomaticSales("Y".equals(rs.getString(index++)));

				// A null NAMELABELLAYOUT_ID gives a null layout instead of a stub with id 0.
				id = rs.getLong(index++);
				if (!rs.wasNull()) {
					LabelLayout nameLbl = new LabelLayout(id);
					dto.setNameLabelLayout(nameLbl);
				} else {
					dto.setNameLabelLayout(null);
				}
				dto.setSplitInvoicesPerActivity("Y".equals(rs.getString(index++)));
				
				// CHARGELOSSFORPOOLITEMS is numeric here, and only the value 1 counts as true.
				dto.setChargeLossForPoolItems(rs.getInt(index++) == 1);
				dto.setChargeLossForUniquePoolDays(rs.getInt(index++));

				dto.setCustomerRelated(rs.getInt(index++));
				dto.setSoilCount("Y".equals(rs.getString(index++)));

				dto.setInternetOrdering("Y".equals(rs.getString(index++)));
				dto.setCustomGarmentCharge("Y".equals(rs.getString(index++)));

				dto.setChargeRepairs(rs.getInt(index++));
				dto.setChargeRepairsCOG(rs.getInt(index++));
				dto.setVariableServices(rs.getInt(index++));
				dto.setChargeResidualValue("Y".equals(rs.getString(index++)));
				dto.setChargeLossCharge("Y".equals(rs.getString(index++)));
				dto.setUseProdSizeSurchargePricing("Y".equals(rs.getString(index++)));

				// Both percentages are read before the null test, so wasNull refers to
				// MBYOPERCENTAGE only. When it is null, no budget protection is created and the
				// four garment flag columns are skipped.
				double materialMaintenacePercentage = rs.getDouble(index++);
				double mbyoPPercentage = rs.getDouble(index++);
				if (!rs.wasNull()) {
					CustomerBudgetProtection customerBudgetProtection = new CustomerBudgetProtection();
					customerBudgetProtection.setMaterialMaintenacePercentage(materialMaintenacePercentage);
					customerBudgetProtection.setGarmentSetup("Y".equals(rs.getString(index++)));
					customerBudgetProtection.setGarmentMaintenance("Y".equals(rs.getString(index++)));
					customerBudgetProtection.setGarmentLoss("Y".equals(rs.getString(index++)));
					customerBudgetProtection.setGarmentRepair("Y".equals(rs.getString(index++)));
					customerBudgetProtection.setMBYOPercentage(mbyoPPercentage);
					dto.setCustomerBudgetProtection(customerBudgetProtection);
				} else {
					index++;
					index++;
					index++;
					index++;
				}
				// The three contract and product-setting columns and the two extra info flags
				// close the row, in the select-list order.
				dto.setAutoSoilPercentage(rs.getDouble(index++));
				dto.setPoRequired(rs.getInt(index++));
				dto.setGarmentRentSpecification(rs.getInt(index++));

				dto.setSpecialSizeCharge("Y".equals(rs.getString(index++)));
				dto.setMerchandiseBuyoutCharge("Y".equals(rs.getString(index++)));

				// The emblem template check runs one more query per customer. A null or empty
				// result means no field differed.
				String notCompliantFieldsInEmblemTemplate = 
					completeCompliancyBetweenContractEmblemTemplateAndCustomerEmblemTemplate(
					contractID, dto.getID());
				dto.setEmblemTemplateGroup(notCompliantFieldsInEmblemTemplate == null ||
					"".equals(notCompliantFieldsInEmblemTemplate));
				dto.setNotCompliantAttributs(notCompliantFieldsInEmblemTemplate);

				list.add(dto);
			}
			return list;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}


	/**
	 * Billing compliance per customer for the contract. For every combination of group 10
	 * attribute, contract product and matching customer product-list row, the sum adds 1 when the
	 * customer's value equals the contract product's value. count(1) counts all combinations.
	 * Returns null on failure when the handler returns.
	 */
	@Override
	public List<DTOCustomerContractCompliancy> getCustomerContractProductBillingCompliancy(final long contractID)
	                                                                                      throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();

		try
		{
			// DECODE compares NULL with NULL as equal, so a setting left empty on both sides
			// counts as a match. Attribute names not listed fall to the final 0.
			String sqlStatement =
					"  select CC.CUSTOMER_LINK_ID,\n"
							+ " (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, \n"
							+ " (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, \n"
							+ "       sum(DECODE(CA.INTERNALNAME,\n"
							+ "                  'cmbBillingMethod',\n"
							+ "                  DECODE(PLPC.BILLINGMETHOD, CPB.BILLINGMETHOD, 1, 0),\n"
							+ "                  'rbChangesPerWeek',\n"
							+ "                  DECODE(PLPC.CHANGESPERWEEK, CPB.CHANGESPERWEEK, 1, 0),\n"
							+ "                  'cbChargeOveruse1',\n"
							+ "                  DECODE(PLPC.CHARGEOVERUSE, CPB.CHARGEOVERUSE, 1, 0),\n"
							+ "                  'cbDelFreqRelatedPricing',\n"
							+ "                  DECODE(PLPC.RENTPRICEPERFREQUENCY, CPB.RENTPRICEPERFREQUENCY, 1, 0),\n"
							+ "                  'cbChargeWashesOnlyCOG',\n"
							+ "                  DECODE(PLPC.CHARGEWASHESONLYFORCOG, CPB.CHARGEWASHESONLYFORCOG, 1, 0),\n"
							+ "                  'btnGroupInvBillingType',\n"
							+ "                  DECODE(PLPC.INVENTORYBILLINGTYPE, nvl(CPB.INVENTORYBILLINGTYPE, 0), 1, 0),\n"
							+ "                  'rbMinTurnArround',\n"
							+ "                  DECODE(PLPC.MINIMUMTURNAROUND, CPB.MINIMUMTURNAROUND, 1, 0),\n"
							+ "                  'cmbCalcRentEvery',\n"
							+ "                  DECODE(PLPC.MINIMUMFREQUENCY, CPB.MINIMUMFREQUENCY, 1, 0),\n"
							+ "                  'cbChargeLossForPool',\n"
							+ "                  DECODE(PLPC.CHARGELOSSFORPOOL, CPB.CHARGELOSSFORPOOL_YN, 1, 0),\n"
							+ "                  'spAfterDays',\n"
							+ "                  DECODE(PLPC.CHARGELOSSUNIQUEPOOLDAYS, CPB.CHARGELOSSUNIQUEPOOLDAYS, 1, 0),\n"
							+ "                  'rbPriceUsage',\n"
							+ "                  DECODE(PLPC.PRICEUSAGE, CPB.PRICEUSAGE, 1, 0),\n"
							+ "                  'spAfterWeeks',\n"
							+ "                  DECODE(PLPC.CHARGERENTNORETURNPOOLAFTERWKS, CPB.CHARGERENTNORETURNPOOLAFTERWKS, 1, 0),\n"
							+ "                  'cmbChargeRentNotReturned',\n"
							+ "                  DECODE(PLPC.CHARGERENTNOTRETURNED, CPB.CHARGERENTNOTRETURNED, 1, 0),\n"
							+ "                  'spAfterDeprecCharge',\n"
							+ "                  DECODE(PLPC.PERCENTAGEAFTERDEPRECIATION, CPB.PERCENTAGEAFTERDEPRECIATION, 1, 0),\n"
							+ "                  'cbInvoiceFrequencyRelatedRentPrice',\n"
							+ "                  DECODE(PLPC.INVOICEFREQRELATEDRENTPRICE, CPB.INVOICEFREQRELATEDRENTPRICE, 1, 0),\n"
							+ "                  'cbInvWashBasedOnSoil',\n"
							+ "                  DECODE(PLPC.INVWASHBASEDONSOIL, CPB.INVWASHBASEDONSOILCOUNT, 1, 0),\n"
							+ "                  'cmbChargeWashesFor4',\n"
							+ "                  DECODE(PLPC.CHARGEWASHESPACK, CPB.CHARGEWASHESPACK, 1, 0),\n"
							+ "                  'cbReturnStockAllowed5',\n"
							+ "                  DECODE(PLPC.RETURNSTOCKALLOWED, CPB.RETURNSTOCKALLOWED, 1, 0),\n"
							+ "                  'cmbSeasonType',\n"
							+ "                  DECODE(PLPC.SEASONTYPE_ID, CPBA.SEASONTYPE_ID, 1, 0),\n"
							+ "                  'cmbSeasonalRent',\n"
							+ "                  DECODE(PLPC.SEASONALRENT, CPBA.SEASONALRENT, 1, 0),\n"
							+ "                  'cbChargeRentInactive',\n"
							+ "                  DECODE(PLPC.CHARGERENTINACTIVESEASON, CPBA.CHARGEWASHINACTIVESEASON, 1, 0),\n"
							+ "                  'cbrbSystematicReplacement',\n"
							+ "                  DECODE(PLPC.SRCMETHOD, CPBA.SRCMETHOD, 1, 0),\n"
							+ "                  'dfPercOfSoilCount',\n"
							+ "                  DECODE(PLPC.SRCPERCENTAGESOILCOUNT, CPBA.SRCPERCENTAGESOILCOUNT, 1, 0),\n"
							+ "                  'dfPercOfCircInv',\n"
							+ "                  DECODE(PLPC.SRCPERCENTAGEINVENTORY, CPBA.SRCPERCENTAGEINVENTORY, 1, 0),\n"
							+ "                  'dfPercOfBilledQty',\n"
							+ "                  DECODE(PLPC.SRCPERCENTAGEBILLEDQTY, CPBA.SRCPERCENTAGEBILLEDQTY, 1, 0),\n"
							+ "                  'cmbCalculateEvery',\n"
							+ "                  DECODE(PLPC.SRCFREQUENCY, CPBA.SRCFREQUENCY, 1, 0),\n"
							+ "                  'cbSRCChargeRent',\n"
							+ "                  DECODE(PLPC.SRCCHARGERENT, CPBA.SRCCHARGERENT, 1, 0),\n"
							+ "                  'cbShowFOCInv',\n"
							+ "                  DECODE(PLPC.SHOWFOCRENTONINVOICE, CPBA.SHOWFOCRENTONINVOICE, 1, 0),\n"
							+ "                  'cbResetRvUponReissue',\n"
							+ "                  DECODE(PLPC.RESETRVUPONREISSUE, CPBA.RESETRVUPONREISSUE, 1, 0),\n"
							+ "                  'cbDeliverReplaceQty',\n"
							+ "                  DECODE(PLPC.DELIVERREPLACEMENTQTY, CPBA.DELIVERREPLACEMENTQTY, 1, 0),\n"
							+ "                 'cmbResidualValueScheme',\n"
							+ "                  DECODE(NVL(PLPC.RESIDUALVALUESCHEME_ID, 0), NVL(CPBA.RESIDUALVALUESCHEME_ID, 0), 1, 0),"
							+ "                  0)),\n"
							+ "       count(1)\n"
							+ "  from CONTRACTCUSTOMER          CC,\n"
							+ "       COMPLIANCYGROUPATTRIBUTES CGA,\n"
							+ "       CONTRACTATTRIBUTE         CA,\n"
							+ "       CONTRACTPRODUCT           CP left outer join CONTRACTPRODUCTBILLING CPB on CP.CONTRACTPRODUCT_ID = CPB.CONTRACTPRODUCT_ID \n"
							+ "       left outer join CONTRACTPRODUCTADDBILLING CPBA on CP.CONTRACTPRODUCT_ID = CPBA.CONTRACTPRODUCT_ID, \n"
							+ "       PRODUCTLISTPERCUSTOMER    PLPC,\n"
							+ "       CONTRACTPRODUCTPLPC       CPLPC\n"
							+ " where CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID\n"
							+ "   and CGA.CONTRACT_ID = CC.CONTRACT_ID\n"
							+ "   and CGA.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID\n"
							+ "   and CP.CONTRACT_ID = CC.CONTRACT_ID\n"
							+ "   and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\n"
							+ "   and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID\n"
							+ "   and CA.GROUPNUMBER = ?\n"
							+ "   and CC.CONTRACT_ID = ?\n"
							+ " group by CC.CUSTOMER_LINK_ID\n";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Group number 10 selects the billing attributes in CONTRACTATTRIBUTE.
			stmt.setInt(index++, 10);
			stmt.setLong(index++, contractID);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();
				int i = 1;
				dto.setID(rs.getLong(i++));
				dto.setNumber(rs.getLong(i++));
				dto.setName(rs.getString(i++));
				// For example, 3 attributes and 2 product rows give a count of 6. A sum of 6 marks
				// the customer compliant, and a sum of 5 marks it non-compliant.
				int sumCompliancy = rs.getInt(i++);
				// compliant when every attribute of the group matches (sum of matches equals row count)
				dto.setBillingGroup(sumCompliancy == rs.getInt(i));
				list.add(dto);
			}
			return list;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return null;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Logistics compliance per customer for the contract, computed like the billing variant over
	 * the group 12 attributes and CONTRACTPRODUCTORDERDELIVERY settings.
	 */
	@Override
	public List<DTOCustomerContractCompliancy> getCustomerContractProductLogisticsCompliancy(final long contractID)
	                                                                                         throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();

		try
		{
			String sqlStatement =
					" select CC.CUSTOMER_LINK_ID, \n"
							+ "         (select C.CUSTOMERNUMBER \n"
							+ "            from CUSTOMER C \n"
							+ "           where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, \n"
							+ "         (select C.NAME \n"
							+ "            from CUSTOMER C \n"
							+ "           where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, \n"
							+ "         sum(DECODE(CA.INTERNALNAME, \n"
							+ "                    'rbDelayedEvenExchange', \n"
							+ "                    DECODE(PLPC.DELAYEDEVENEXCHANGE, CPOL.DELAYEDEVENEXCHANGE, 1, 0), \n"
							+ "                    'cbDeeDeliveryFrequency', \n"
							+ "                    DECODE(PLPC.DEEDELIVERYFREQUENCY, CPOL.DEEDELIVERYSCHEME, 1, 0),\n"
							+ "                    'cbStraightEvenExchange', \n"
							+ "                    DECODE(PLPC.STRAIGHTEVENEXCHANGE, CPOL.STRAIGHTEVENEXCHANGE, 1, 0), \n"
							+ "                    'cbOrderViaWeb', \n"
							+ "                    DECODE(PLPC.ORDERVIAWEB, CPOL.ORDERVIAWEB, 1, 0), \n"
							+ "                    'cmbSoilCountMethod', \n"
							+ "                    DECODE(PLPC.SOILCOUNTMETHOD, CPOL.SOILCOUNTMETHOD, 1, 0), \n"
							+ "                    'cbCleanCounted', \n"
							+ "                    DECODE(PLPC.CLEANCOUNT, CPOL.CLEANCOUNT, 1, 0), \n"
							+ "                    'cbCodeUniquely', \n"
							+ "                    DECODE(PLPC.CODEUNIQUELY, CPOL.CODEUNIQUELY, 1, 0), \n"
							+ "                    'cbOnSiteInventoryCount', \n"
							+ "                    DECODE(PLPC.ONSITEINVENTORYCOUNT, CPOL.ONSITEINVENTORYCOUNT, 1, 0), \n"
							+ "                    'cbAutomaticSales', \n"
							+ "                    DECODE(PLPC.AUTOMATICSALES, CPOL.AUTOMATICSALES, 1, 0), \n"
							+ "                    'cbCustomerRelated', \n"
							+ "                    DECODE(PLPC.CUSTOMERRELATED, CPOL.CUSTOMERRELATED, 1, 0), \n"
							+ "                    'cbAutoReplAfterLifeTime', \n"
							+ "                    DECODE(PLPC.AUTOREPLAFTERLIFETIME, CPOL.AUTOREPLAFTERLIFETIME, 1, 0), \n"
							+ "                    'cmbAllowReturnToStock', \n"
							+ "                    DECODE(PLPC.ALLOWRETURNTOSTOCK, CPOL.ALLOWRETURNTOSTOCK, 1, 0), \n"
							+ "                    'cmbRaggedItemAction', \n"
							+ "                    DECODE(PLPC.RAGGEDITEMACTION, CPOL.RAGGEDITEMACTION, 1, 0), \n"
							+ "                    0)), \n"
							+ "         count(1) \n"
							+ "    from CONTRACTCUSTOMER          CC, \n"
							+ "         COMPLIANCYGROUPATTRIBUTES CGA, \n"
							+ "         CONTRACTATTRIBUTE         CA, \n"
							+ "         CONTRACTPRODUCT           CP \n"
							+ "    left outer join CONTRACTPRODUCTORDERDELIVERY CPOL \n"
							+ "      on CP.CONTRACTPRODUCT_ID = CPOL.CONTRACTPRODUCT_ID, \n"
							+ "   PRODUCTLISTPERCUSTOMER PLPC, CONTRACTPRODUCTPLPC CPLPC \n"
							+ "   where CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID \n"
							+ "     and CGA.CONTRACT_ID = CC.CONTRACT_ID \n"
							+ "     and CGA.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID \n"
							+ "     and CP.CONTRACT_ID = CC.CONTRACT_ID \n"
							+ "     and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID \n"
							+ "     and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID \n"
							+ "     and CA.GROUPNUMBER = ? \n"
							+ "     and CC.CONTRACT_ID = ? \n"
							+ "   group by CC.CUSTOMER_LINK_ID \n";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Group number 12 selects the logistics attributes.
			stmt.setInt(index++, 12);
			stmt.setLong(index++, contractID);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();
				int i = 1;
				dto.setID(rs.getLong(i++));
				dto.setNumber(rs.getLong(i++));
				dto.setName(rs.getString(i++));
				int sumCompliancy = rs.getInt(i++);
				// Compliant only when every attribute and product combination matched, that is
				// when the sum equals count(1).
				dto.setLogisticsgGroup(sumCompliancy == rs.getInt(i));
				list.add(dto);
			}
			return list;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return null;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Miscellaneous compliance per customer for the contract: codes, descriptions, numbers, sales
	 * staff, purchase order references, gain and loss reasons and remarks, compared over group 13.
	 */
	@Override
	public List<DTOCustomerContractCompliancy> getCustomerContractProductMiscellaneousCompliancy(final long contractID)
	                                                                                             throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();

		try
		{
			String sqlStatement =
					"  select CC.CUSTOMER_LINK_ID, \n"
							+ "        (select C.CUSTOMERNUMBER \n"
							+ "           from CUSTOMER C \n"
							+ "          where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, \n"
							+ "        (select C.NAME \n"
							+ "           from CUSTOMER C \n"
							+ "          where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, \n"
							+ "        sum(DECODE(CA.INTERNALNAME, \n"
							+ "                   'txtCode', \n"
							+ "                   DECODE(PLPC.CUSTOMCODE, CPM.CUSTOMCODE, 1, 0), \n"
							+ "                   'txtDescription', \n"
							+ "                   DECODE(PLPC.CUSTOMDESCRIPTION, CPM.CUSTOMDESCRIPTION, 1, 0), \n"
							+ "                   'dfEANNumber', \n"
							+ "                   DECODE(PLPC.EANNUMBER, CPM.EANNUMBER, 1, 0), \n"
							+ "                   'txtNANNumber', \n"
							+ "                   DECODE(PLPC.NANNUMBER, CPM.NANNUMBER, 1, 0), \n"
							+ "                   'srfSalesPerson', \n"
							+ "                   DECODE(PLPC.SALESEMPLOYEE_ID, CPM.SALESEMPLOYEE_ID, 1, 0), \n"
							+ "                   'srfSalesEmployee2', \n"
							+ "                   DECODE(PLPC.SALESEMPLOYEE2_ID, CPM.SALESEMPLOYEE2_ID, 1, 0), \n"
							+ "                   'cbCommissionPayable', \n"
							+ "                   DECODE(PLPC.COMMISSIONPAYABLE, CPM.COMMISSIONPAYABLE, 1, 0), \n"
							+ "                   'cmbPurchaseOrderNumber', \n"
							+ "                   DECODE(PLPC.CONTRACTPURCHASEORDER_ID, CPM.CONTRACTPURCHASEORDER_ID, 1, 0), \n"
							+ "                   'cmbPurchaseOrderLine', \n"
							+ "                   DECODE(PLPC.CONTRACTPURCHASEORDERLINE_ID, CPM.CONTRACTPURCHASEORDERLINE_ID, 1, 0), \n"
							+ "                   'cmbGainReason', \n"
							+ "                   DECODE(PLPC.GAINREASON_ID, CPM.GAINREASON_ID, 1, 0), \n"
							+ "                   'cmbGainCompetitor', \n"
							+ "                   DECODE(PLPC.GAINCOMPETITOR_ID, CPM.GAINCOMPETITOR_ID, 1, 0), \n"
							+ "                   'cmbLostReason', \n"
							+ "                   DECODE(PLPC.LOSTREASON_ID, CPM.LOSTREASON_ID, 1, 0), \n"
							+ "                   'cmbLostCompetitor', \n"
							+ "                   DECODE(PLPC.LOSTCOMPETITOR_ID, CPM.LOSTCOMPETITOR_ID, 1, 0), \n"
							+ "                   'txtRemark', \n"
							+ "                   DECODE(PLPC.REMARK, CPM.REMARK, 1, 0), \n"
							+ "                   0)), \n"
							+ "        count(1) \n"
							+ "   from CONTRACTCUSTOMER          CC, \n"
							+ "        COMPLIANCYGROUPATTRIBUTES CGA, \n"
							+ "        CONTRACTATTRIBUTE         CA, \n"
							+ "        CONTRACTPRODUCT           CP \n"
							+ "   left outer join CONTRACTPRODUCTMISCELLANEOUS CPM \n"
							+ "     on CP.CONTRACTPRODUCT_ID = CPM.CONTRACTPRODUCT_ID, \n"
							+ "  PRODUCTLISTPERCUSTOMER PLPC, CONTRACTPRODUCTPLPC CPLPC \n"
							+ "  where CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID \n"
							+ "    and CGA.CONTRACT_ID = CC.CONTRACT_ID \n"
							+ "    and CGA.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID \n"
							+ "    and CP.CONTRACT_ID = CC.CONTRACT_ID \n"
							+ "    and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID \n"
							+ "    and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID \n"
							+ "    and CA.GROUPNUMBER = ? \n"
							+ "    and CC.CONTRACT_ID = ? \n"
							+ "  group by CC.CUSTOMER_LINK_ID \n";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Group number 13 selects the miscellaneous attributes.
			stmt.setInt(index++, 13);
			stmt.setLong(index++, contractID);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();
				int i = 1;
				dto.setID(rs.getLong(i++));
				dto.setNumber(rs.getLong(i++));
				dto.setName(rs.getString(i++));
				int sumCompliancy = rs.getInt(i++);
				dto.setMiscellaneousGroup(sumCompliancy == rs.getInt(i));
				list.add(dto);
			}
			return list;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return null;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}


	/**
	 * Budget protection compliance per customer for the contract. A product row counts as matching
	 * only when all five budget protection settings equal the contract product's. The result also
	 * depends on the customer's price lists of type 9 and its own budget protection prices.
	 */
	@Override
	public List<DTOCustomerContractCompliancy> getCustomerContractProductBudgetProtection(long contractID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();

		// The inner DECODEs add up to 5 only when all five fields match, and the outer DECODE
		// turns exactly 5 into 1. count(CBPP.PRICE) counts customer-specific prices, and
		// count(PRLPC.PRICELISTPERCUSTOMER_ID) counts rows joined to a price list assignment.
		String sqlStatement = 
		" select CC.CUSTOMER_LINK_ID, " +
      " (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, " +
      " (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, " +
      " sum(DECODE( "+
            "     DECODE(PLPCBP.MMPSPECIFICPERCENTAGE, CPBP.MMPSPECIFICPERCENTAGE, 1, 0)+ " +
            "    DECODE(PLPCBP.GARMENTSETUP, CPBP.GARMENTSETUP, 1, 0)+ " +
            " DECODE(PLPCBP.GARMENTMAINTENANCE, CPBP.GARMENTMAINTENANCE, 1, 0)+ " +
            " DECODE(PLPCBP.GARMENTLOSS, CPBP.GARMENTLOSS, 1, 0)+ " +
            " DECODE(PLPCBP.GARMENTREPAIR, CPBP.GARMENTREPAIR, 1, 0), " +
            " 5, 1, 0)), " +
		" count(1), " +
		" count(CBPP.PRICE), " +
		" count(PRLPC.PRICELISTPERCUSTOMER_ID) " +
	  " from CONTRACTCUSTOMER            CC, " +
	  "       CONTRACTPRODUCTPLPC         CPLPC, " +
	  "       CONTRACTPRODUCTBGPROTECTION CPBP, " +
	  "       PRODUCTLISTPERCUSTOMER      PLPC " +
	  "       left outer join PRICELISTPERCUSTOMER PRLPC " +
	  "            on PRLPC.CUSTOMER_ID = PLPC.CUSTOMER_ID " +
	  "           and PRLPC.PRICETYPE = ? " +
	  "      left outer join CUSTOMERBGPROTECTIONPRICE CBPP " +
	  "					on CBPP.CUSTOMER_ID = PLPC.CUSTOMER_ID " +
	  "					and CBPP.PRODUCT_ID = PLPC.PRODUCT_ID "+
	  "					and CBPP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID " +
	  "			left outer join PLPCBUDGETPROTECTION PLPCBP " +
	  "			on PLPCBP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID " +
	  " where CPLPC.CONTRACTPRODUCT_ID = CPBP.CONTRACTPRODUCT_ID " +
	  "       and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID " +
	  "	and CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID " +
	  "	and CC.CONTRACT_ID = ? " +
	  " group by CC.CUSTOMER_LINK_ID";

		try {
			stmt = con.prepareStatement(sqlStatement);

			stmt.setInt(1, 9); // price type of the price list per customer
			stmt.setLong(2, contractID);

			rs = stmt.executeQuery();

			while (rs.next()) {

				int i = 1;

				DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();

				dto.setID(rs.getLong(i++));
				dto.setNumber(rs.getLong(i++));
				dto.setName(rs.getString(i++));
				
				int sumCompliancy = rs.getInt(i++);
				int countCompliancy = rs.getInt(i++);
				
				int customerBGPrices = rs.getInt(i++);
				int countPricelists = rs.getInt(i);
				
				// Compliant only when every product row fully matched, at least one price list
				// assignment was joined, and no customer budget protection price exists. For
				// example, sum 4 of count 4 with 1 assignment and 0 prices gives true. Any
				// customer price gives false.
				dto.setBudgetProtectionGroup(sumCompliancy==countCompliancy ? (countPricelists>0 ? customerBGPrices==0:false):false);

				list.add(dto);

			}

			return list;

		} catch (SQLException se) {

			ExceptionHandlerServer.handle(se);
			
			return null;


		} finally {
			DbUtils.close(rs, stmt);
		}	
	}

	/**
	 * Image care compliance per customer for the contract: every product row's IMAGECARE setting
	 * must equal the contract product's, and the customer must have no image care price of its own
	 * for those products.
	 */
	@Override
	public List<DTOCustomerContractCompliancy> getCustomerContractProductImageCare(long contractID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();

		String sqlStatement = 
		" select CC.CUSTOMER_LINK_ID, " +
      " (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, " +
      " (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, " +
      " sum(DECODE(PLPC.IMAGECARE, CPIC.IMAGECARE, 1, 0)), " +
		" count(1), " +
		" count(CICP.PRICE) " +
	  " from CONTRACTCUSTOMER          CC, " +
	  "       CONTRACTPRODUCTPLPC       CPLPC, " +
	  "       CONTRACTPRODUCTIMAGECARE CPIC, " +
	  "       PRODUCTLISTPERCUSTOMER    PLPC " +
	  "       left outer join CUSTOMERIMAGECAREPRICE CICP " +
	  "                 on CICP.CUSTOMER_ID = PLPC.CUSTOMER_ID " +
	  "                 and CICP.PRODUCT_ID = PLPC.PRODUCT_ID " +
	  "		    and CICP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID " +
	  " where CPLPC.CONTRACTPRODUCT_ID = CPIC.CONTRACTPRODUCT_ID " +
	  " and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID " +
	  "	and CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID " +
	  "	and CC.CONTRACT_ID = ? " +
	  " group by CC.CUSTOMER_LINK_ID";

		try {
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, contractID);

			rs = stmt.executeQuery();

			while (rs.next()) {

				int i = 1;

				DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();

				dto.setID(rs.getLong(i++));
				dto.setNumber(rs.getLong(i++));
				dto.setName(rs.getString(i++));
				
				int sumCompliancy = rs.getInt(i++);
				int countCompliancy = rs.getInt(i++);
				int customerImageCarePrices = rs.getInt(i);
				
				// For example, 3 of 3 rows matching with 0 customer prices gives true, while 3 of
				// 3 with 1 price, or 2 of 3, gives false.
				dto.setImageCareProtectionGroup(sumCompliancy==countCompliancy ? customerImageCarePrices==0:false);

				list.add(dto);

			}

			return list;

		} catch (SQLException se) {

			ExceptionHandlerServer.handle(se);
			
			return null;


		} finally {
			DbUtils.close(rs, stmt);
		}	
	}

	/**
	 * Billing compliance for one contract product instead of the whole contract. Only group 10
	 * attributes with sequence numbers from 1 to 18 are compared, the core billing fields. The
	 * additional billing fields above 18 are checked by
	 * getCustomerAddBillingCompliancyForContractProduct.
	 */
	@Override
	public List<DTOCustomerContractCompliancy> getCustomerBillingCompliancyForContractProduct(long contractProductID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();

		// The attribute list is the core billing list from
		// getCustomerContractProductBillingCompliancy, without the seasonal, replacement and
		// residual-value fields.
		String sqlStatement = " select CC.CUSTOMER_LINK_ID,\n" + 
				 "       (select C.CUSTOMERNUMBER\n" + 
				 "          from CUSTOMER C\n" + 
				 "         where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER,\n" + 
				 "       (select C.NAME\n" + 
				 "          from CUSTOMER C\n" + 
				 "         where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME,\n" + 
				 "       sum(DECODE(CA.INTERNALNAME,\n" + 
				 "                  'cmbBillingMethod',\n" + 
				 "                  DECODE(PLPC.BILLINGMETHOD, CPB.BILLINGMETHOD, 1, 0),\n" + 
				 "                  'rbChangesPerWeek',\n" + 
				 "                  DECODE(PLPC.CHANGESPERWEEK, CPB.CHANGESPERWEEK, 1, 0),\n" + 
				 "                  'cbChargeOveruse1',\n" + 
				 "                  DECODE(PLPC.CHARGEOVERUSE, CPB.CHARGEOVERUSE, 1, 0),\n" + 
				 "                  'cbDelFreqRelatedPricing',\n" + 
				 "                  DECODE(PLPC.RENTPRICEPERFREQUENCY,\n" + 
				 "                         CPB.RENTPRICEPERFREQUENCY,\n" + 
				 "                         1,\n" + 
				 "                         0),\n" + 
				 "                  'cbChargeWashesOnlyCOG',\n" + 
				 "                  DECODE(PLPC.CHARGEWASHESONLYFORCOG,\n" + 
				 "                         CPB.CHARGEWASHESONLYFORCOG,\n" + 
				 "                         1,\n" + 
				 "                         0),\n" + 
				 "                  'btnGroupInvBillingType',\n" + 
				 "                  DECODE(PLPC.INVENTORYBILLINGTYPE,\n" + 
				 "                         nvl(CPB.INVENTORYBILLINGTYPE, 0),\n" + 
				 "                         1,\n" + 
				 "                         0),\n" + 
				 "                  'rbMinTurnArround',\n" + 
				 "                  DECODE(PLPC.MINIMUMTURNAROUND, CPB.MINIMUMTURNAROUND, 1, 0),\n" + 
				 "                  'cmbCalcRentEvery',\n" + 
				 "                  DECODE(PLPC.MINIMUMFREQUENCY, CPB.MINIMUMFREQUENCY, 1, 0),\n" + 
				 "                  'cbChargeLossForPool',\n" + 
				 "                  DECODE(PLPC.CHARGELOSSFORPOOL,\n" + 
				 "                         CPB.CHARGELOSSFORPOOL_YN,\n" + 
				 "                         1,\n" + 
				 "                         0),\n" + 
				 "                  'spAfterDays',\n" + 
				 "                  DECODE(PLPC.CHARGELOSSUNIQUEPOOLDAYS,\n" + 
				 "                         CPB.CHARGELOSSUNIQUEPOOLDAYS,\n" + 
				 "                         1,\n" + 
				 "                         0),\n" + 
				 "                  'rbPriceUsage',\n" + 
				 "                  DECODE(PLPC.PRICEUSAGE, CPB.PRICEUSAGE, 1, 0),\n" + 
				 "                  'spAfterWeeks',\n" + 
				 "                  DECODE(PLPC.CHARGERENTNORETURNPOOLAFTERWKS,\n" + 
				 "                         CPB.CHARGERENTNORETURNPOOLAFTERWKS,\n" + 
				 "                         1,\n" + 
				 "                         0),\n" + 
				 "                  'cmbChargeRentNotReturned',\n" + 
				 "                  DECODE(PLPC.CHARGERENTNOTRETURNED,\n" + 
				 "                         CPB.CHARGERENTNOTRETURNED,\n" + 
				 "                         1,\n" + 
				 "                         0),\n" + 
				 "                  'spAfterDeprecCharge',\n" + 
				 "                  DECODE(PLPC.PERCENTAGEAFTERDEPRECIATION,\n" + 
				 "                         CPB.PERCENTAGEAFTERDEPRECIATION,\n" + 
				 "                         1,\n" + 
				 "                         0),\n" + 
				 "                  'cbInvoiceFrequencyRelatedRentPrice',\n" + 
				 "                  DECODE(PLPC.INVOICEFREQRELATEDRENTPRICE,\n" + 
				 "                         CPB.INVOICEFREQRELATEDRENTPRICE,\n" + 
				 "                         1,\n" + 
				 "                         0),\n" + 
				 "                  'cbInvWashBasedOnSoil',\n" + 
				 "                  DECODE(PLPC.INVWASHBASEDONSOIL,\n" + 
				 "                         CPB.INVWASHBASEDONSOILCOUNT,\n" + 
				 "                         1,\n" + 
				 "                         0),\n" + 
				 "                  'cmbChargeWashesFor4',\n" + 
				 "                  DECODE(PLPC.CHARGEWASHESPACK, CPB.CHARGEWASHESPACK, 1, 0),\n" + 
				 "                  'cbReturnStockAllowed5',\n" + 
				 "                  DECODE(PLPC.RETURNSTOCKALLOWED,\n" + 
				 "                         CPB.RETURNSTOCKALLOWED,\n" + 
				 "                         1,\n" + 
				 "                         0),\n" + 
				 "                  0)),\n" + 
				 "       count(1)\n" + 
				 "  from CONTRACTCUSTOMER          CC,\n" + 
				 "       COMPLIANCYGROUPATTRIBUTES CGA,\n" + 
				 "       CONTRACTATTRIBUTE         CA,\n" + 
				 "       CONTRACTPRODUCT           CP\n" + 
				 "  left outer join CONTRACTPRODUCTBILLING CPB\n" + 
				 "    on CP.CONTRACTPRODUCT_ID = CPB.CONTRACTPRODUCT_ID\n" + 
				 " ,PRODUCTLISTPERCUSTOMER PLPC, CONTRACTPRODUCTPLPC CPLPC\n" + 
				 " where CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID\n" + 
				 "   and CGA.CONTRACT_ID = CC.CONTRACT_ID\n" + 
				 "   and CGA.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID\n" + 
				 "   and CP.CONTRACT_ID = CC.CONTRACT_ID\n" + 
				 "   and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\n" + 
				 "   and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID\n" + 
				 "   and CA.GROUPNUMBER = ? \n" + 
				 "   and CP.CONTRACTPRODUCT_ID = ?\n" + 
				 "   and CA.SEQUENCENUMBER > ?\n" + 
				 "   and CA.SEQUENCENUMBER <= ? \n" + 
				 " group by CC.CUSTOMER_LINK_ID";

		try {
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;

			stmt.setInt(index++, 10); // contract attribute group number
			
			stmt.setLong(index++, contractProductID);
			// range of attribute sequence numbers taken into account
			stmt.setInt(index++, 0);
			stmt.setInt(index++, 18);
			
			rs = stmt.executeQuery();

			while (rs.next()) {
				DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();

				int i = 1;

				dto.setID(rs.getLong(i++));
				dto.setNumber(rs.getLong(i++));
				dto.setName(rs.getString(i++));
				
				int sumCompliancy = rs.getInt(i++);

				// Compliant when the sum of matches equals count(1), as in the contract-level
				// billing check.
				dto.setBillingGroup(sumCompliancy==rs.getInt(i));

				list.add(dto);
			}
			return list;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}	

	}

	/**
	 * Logistics compliance for one contract product, with the same attribute comparison as the
	 * contract-level logistics check.
	 */
	@Override
	public List<DTOCustomerContractCompliancy> getCustomerLogisticsCompliancyForContractProduct(
			long contractProductID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();

		// Only the contract product filter differs from the contract-level query. The row still
		// reaches its customers through CONTRACTCUSTOMER and the customer's product-list rows.
		String sqlStatement = " select CC.CUSTOMER_LINK_ID, \n"
				+ "         (select C.CUSTOMERNUMBER \n"
				+ "            from CUSTOMER C \n"
				+ "           where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, \n"
				+ "         (select C.NAME \n"
				+ "            from CUSTOMER C \n"
				+ "           where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, \n"
				+ "         sum(DECODE(CA.INTERNALNAME, \n"
				+ "                    'rbDelayedEvenExchange', \n"
				+ "                    DECODE(PLPC.DELAYEDEVENEXCHANGE, CPOL.DELAYEDEVENEXCHANGE, 1, 0), \n"
				+ "                    'cbDeeDeliveryFrequency', \n"
				+ "                    DECODE(PLPC.Deedeliveryfrequency, cpol.DEEDELIVERYSCHEME, 1, 0),\n"
				+ "                    'cbStraightEvenExchange', \n"
				+ "                    DECODE(PLPC.STRAIGHTEVENEXCHANGE, CPOL.STRAIGHTEVENEXCHANGE, 1, 0), \n"
				+ "                    'cbOrderViaWeb', \n"
				+ "                    DECODE(PLPC.ORDERVIAWEB, CPOL.ORDERVIAWEB, 1, 0), \n"
				+ "                    'cmbSoilCountMethod', \n"
				+ "                    DECODE(PLPC.SOILCOUNTMETHOD, CPOL.SOILCOUNTMETHOD, 1, 0), \n"
				+ "                    'cbCleanCounted', \n"
				+ "                    DECODE(PLPC.CLEANCOUNT, CPOL.CLEANCOUNT, 1, 0), \n"
				+ "                    'cbCodeUniquely', \n"
				+ "                    DECODE(PLPC.CODEUNIQUELY, CPOL.CODEUNIQUELY, 1, 0), \n"
				+ "                    'cbOnSiteInventoryCount', \n"
				+ "                    DECODE(PLPC.ONSITEINVENTORYCOUNT, CPOL.ONSITEINVENTORYCOUNT, 1, 0), \n"
				+ "                    'cbAutomaticSales', \n"
				+ "                    DECODE(PLPC.AUTOMATICSALES, CPOL.AUTOMATICSALES, 1, 0), \n"
				+ "                    'cbCustomerRelated', \n"
				+ "                    DECODE(PLPC.CUSTOMERRELATED, CPOL.CUSTOMERRELATED, 1, 0), \n"
				+ "                    'cbAutoReplAfterLifeTime', \n"
				+ "                    DECODE(PLPC.AUTOREPLAFTERLIFETIME, CPOL.AUTOREPLAFTERLIFETIME, 1, 0), \n"
				+ "                    'cmbAllowReturnToStock', \n"
				+ "                    DECODE(PLPC.ALLOWRETURNTOSTOCK, CPOL.ALLOWRETURNTOSTOCK, 1, 0), \n"
				+ "                    'cmbRaggedItemAction', \n"
				+ "                    DECODE(PLPC.RAGGEDITEMACTION, CPOL.RAGGEDITEMACTION, 1, 0), \n"
				+ "                    0)), \n"
				+ "         count(1) \n"
				+ "    from CONTRACTCUSTOMER          CC, \n"
				+ "         COMPLIANCYGROUPATTRIBUTES CGA, \n"
				+ "         CONTRACTATTRIBUTE         CA, \n"
				+ "         CONTRACTPRODUCT           CP \n"
				+ "    left outer join CONTRACTPRODUCTORDERDELIVERY CPOL \n"
				+ "      on CP.CONTRACTPRODUCT_ID = CPOL.CONTRACTPRODUCT_ID, \n"
				+ "   PRODUCTLISTPERCUSTOMER PLPC, CONTRACTPRODUCTPLPC CPLPC \n"
				+ "   where CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID \n"
				+ "     and CGA.CONTRACT_ID = CC.CONTRACT_ID \n"
				+ "     and CGA.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID \n"
				+ "     and CP.CONTRACT_ID = CC.CONTRACT_ID \n"
				+ "     and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID \n"
				+ "     and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID \n"
				+ "     and CA.GROUPNUMBER = ? \n"
				+ "     and CP.CONTRACTPRODUCT_ID = ? \n"
				+ "   group by CC.CUSTOMER_LINK_ID \n";

		try {
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;

			stmt.setInt(index++, 12); // contract attribute group number
			
			stmt.setLong(index++, contractProductID);
			
			rs = stmt.executeQuery();

			while (rs.next()) {
				DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();

				int i = 1;

				dto.setID(rs.getLong(i++));
				dto.setNumber(rs.getLong(i++));
				dto.setName(rs.getString(i++));
				
				int sumCompliancy = rs.getInt(i++);

				// Compliant when all group 12 comparisons for this product matched.
				dto.setLogisticsgGroup(sumCompliancy==rs.getInt(i));

				list.add(dto);
			}
			return list;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}	

	}


    /**
     * Miscellaneous compliance for one contract product, with the same attribute comparison as the
     * contract-level miscellaneous check.
     */
    @Override
    public List<DTOCustomerContractCompliancy> getCustomerMiscellaneousCompliancyForContractProduct(long contractProductID)
            throws ServerArchipelException {
        Connection con=Transaction.getConnection();
        PreparedStatement stmt=null;
        ResultSet rs=null;
        List<DTOCustomerContractCompliancy> list =new ArrayList<>();
        
        try{
            String sqlStatement= (
                    "  select CC.CUSTOMER_LINK_ID, \n" +
                    "        (select C.CUSTOMERNUMBER \n" +
                    "           from CUSTOMER C \n" +
                    "          where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, \n" +
                    "        (select C.NAME \n" +
                    "           from CUSTOMER C \n" +
                    "          where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, \n" +
                    "        sum(DECODE(CA.INTERNALNAME, \n" +
                    "                   'txtCode', \n" +
                    "                   DECODE(PLPC.CUSTOMCODE, CPM.CUSTOMCODE, 1, 0), \n" +
                    "                   'txtDescription', \n" +
                    "                   DECODE(PLPC.CUSTOMDESCRIPTION, CPM.CUSTOMDESCRIPTION, 1, 0), \n" +
                    "                   'dfEANNumber', \n" +
                    "                   DECODE(PLPC.EANNUMBER, CPM.EANNUMBER, 1, 0), \n" +
                    "                   'txtNANNumber', \n" +
                    "                   DECODE(PLPC.NANNUMBER, CPM.NANNUMBER, 1, 0), \n" +
                    "                   'srfSalesPerson', \n" +
                    "                   DECODE(PLPC.SALESEMPLOYEE_ID, CPM.SALESEMPLOYEE_ID, 1, 0), \n" +
                    "                   'srfSalesEmployee2', \n" +
                    "                   DECODE(PLPC.SALESEMPLOYEE2_ID, CPM.SALESEMPLOYEE2_ID, 1, 0), \n" +
                    "                   'cbCommissionPayable', \n" +
                    "                   DECODE(PLPC.COMMISSIONPAYABLE, CPM.COMMISSIONPAYABLE, 1, 0), \n" +
                    "                   'cmbPurchaseOrderNumber', \n" +
                    "                   DECODE(PLPC.CONTRACTPURCHASEORDER_ID, CPM.CONTRACTPURCHASEORDER_ID, 1, 0), \n" +
                    "                   'cmbPurchaseOrderLine', \n" +
                    "                   DECODE(PLPC.CONTRACTPURCHASEORDERLINE_ID, CPM.CONTRACTPURCHASEORDERLINE_ID, 1, 0), \n" +
                    "                   'cmbGainReason', \n" +
                    "                   DECODE(PLPC.GAINREASON_ID, CPM.GAINREASON_ID, 1, 0), \n" +
                    "                   'cmbGainCompetitor', \n" +
                    "                   DECODE(PLPC.GAINCOMPETITOR_ID, CPM.GAINCOMPETITOR_ID, 1, 0), \n" +
                    "                   'cmbLostReason', \n" +
                    "                   DECODE(PLPC.LOSTREASON_ID, CPM.LOSTREASON_ID, 1, 0), \n" +
                    "                   'cmbLostCompetitor', \n" +
                    "                   DECODE(PLPC.LOSTCOMPETITOR_ID, CPM.LOSTCOMPETITOR_ID, 1, 0), \n" +
                    "                   'txtRemark', \n" +
                    "                   DECODE(PLPC.REMARK, CPM.REMARK, 1, 0), \n" +
                    "                   0)), \n" +
                    "        count(1) \n" +
                    "   from CONTRACTCUSTOMER          CC, \n" +
                    "        COMPLIANCYGROUPATTRIBUTES CGA, \n" +
                    "        CONTRACTATTRIBUTE         CA, \n" +
                    "        CONTRACTPRODUCT           CP \n" +
                    "   left outer join CONTRACTPRODUCTMISCELLANEOUS CPM \n" +
                    "     on CP.CONTRACTPRODUCT_ID = CPM.CONTRACTPRODUCT_ID, \n" +
                    "  PRODUCTLISTPERCUSTOMER PLPC, CONTRACTPRODUCTPLPC CPLPC \n" +
                    "  where CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID \n" +
                    "    and CGA.CONTRACT_ID = CC.CONTRACT_ID \n" +
                    "    and CGA.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID \n" +
                    "    and CP.CONTRACT_ID = CC.CONTRACT_ID \n" +
                    "    and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID \n" +
                    "    and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID \n" +
                    "    and CA.GROUPNUMBER = ? \n" +
                    "    and CP.CONTRACTPRODUCT_ID = ? \n" +
                    "  group by CC.CUSTOMER_LINK_ID \n");
            
            stmt=con.prepareStatement(sqlStatement);
            int index=1;
            // attribute group number of the miscellaneous attributes
            stmt.setInt(index++, 13);
            stmt.setLong(index++,contractProductID);
            rs=stmt.executeQuery();
            while(rs.next()){
                DTOCustomerContractCompliancy dto=new DTOCustomerContractCompliancy();
                int i=1;
                dto.setID(rs.getLong(i++));
                dto.setNumber(rs.getLong(i++));
                dto.setName(rs.getString(i++));
                int sumCompliancy = rs.getInt(i++);
                // Compliant when all group 13 comparisons for this product matched.
                dto.setMiscellaneousGroup(sumCompliancy==rs.getInt(i));
                list.add(dto);
            }
            return list;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;            
        }finally{
            DbUtils.close(rs,stmt);
        }
    }

    /**
     * Image care compliance for one contract product. The result goes into the DTO's product-list
     * image care field instead of the contract-level image care group.
     */
    @Override
    public List<DTOCustomerContractCompliancy> getCustomerImageCareCompliancyForContractProduct(long contractProductID)
                throws ServerArchipelException {
        Connection con=Transaction.getConnection();
        PreparedStatement stmt=null;
        ResultSet rs=null;
        List<DTOCustomerContractCompliancy> list =new ArrayList<>();
        
        try{
            // Products are tied to the contract product through CONTRACTPRODUCTPLPC, and links are
            // joined only by customer, with no contract id condition.
            String sqlStatement=
               " select CC.CUSTOMER_LINK_ID, "
             +" (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, "
             +" (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, "
             +" sum(DECODE(PLPC.IMAGECARE, CPIC.IMAGECARE, 1, 0)), "
             +" count(1), "
             +" count(CICP.PRICE) "
             +" from CONTRACTCUSTOMER          CC, "
             +"      CONTRACTPRODUCTPLPC       CPLPC, "
             +"      CONTRACTPRODUCTIMAGECARE  CPIC, "
             +"      PRODUCTLISTPERCUSTOMER    PLPC "
 	+"      left outer join CUSTOMERIMAGECAREPRICE CICP "
 	+"                 on CICP.CUSTOMER_ID = PLPC.CUSTOMER_ID "
 	+"                 and CICP.PRODUCT_ID = PLPC.PRODUCT_ID "
 	+"                 and CICP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID "
 	+" where CPLPC.CONTRACTPRODUCT_ID = CPIC.CONTRACTPRODUCT_ID "
 	+" and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID "
 	+" and CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID "
 	+" and CPLPC.CONTRACTPRODUCT_ID = ? "
        +" group by CC.CUSTOMER_LINK_ID";
            stmt=con.prepareStatement(sqlStatement);
            stmt.setLong(1,contractProductID);
            rs=stmt.executeQuery();
            while(rs.next()){
                int i=1;
                DTOCustomerContractCompliancy dto=new DTOCustomerContractCompliancy();
                dto.setID(rs.getLong(i++));
                dto.setNumber(rs.getLong(i++));
                dto.setName(rs.getString(i++));
                int sumCompliancy = rs.getInt(i++);
                int countCompliancy = rs.getInt(i++);
                int customerImageCarePrices=rs.getInt(i);
                // Same rule as the contract-level check: every row must match and the customer
                // must have no image care prices.
                dto.setPlpcImageCareField(sumCompliancy == countCompliancy?customerImageCarePrices==0:false);
                list.add(dto);
            }
            return list;
        } catch (SQLException se) {
            ExceptionHandlerServer.handle(se);
            return null;            
        }finally{
            DbUtils.close(rs,stmt);
        }        
    }

    /**
     * Budget protection compliance for one contract product. Unlike the contract-level check, it
     * has no price list condition: full matches and no customer budget protection prices are
     * enough.
     */
    @Override
    public List<DTOCustomerContractCompliancy> getCustomerBudgetProtectionForContractProduct(long contractProductID)
                throws ServerArchipelException {
        Connection con=Transaction.getConnection();
        PreparedStatement stmt=null;
        ResultSet rs=null;
        List<DTOCustomerContractCompliancy> list =new ArrayList<>();
        
        try{
            // The five-field DECODE sum again gives 1 per product row only when all five fields
            // match.
            String sqlStatement=
					  " select CC.CUSTOMER_LINK_ID, "
					 +" (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, "
					 +" (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME,"
					 +" sum(DECODE("
					 +"      DECODE(PLPCBP.MMPSPECIFICPERCENTAGE, CPBP.MMPSPECIFICPERCENTAGE, 1, 0)+"
					 +"      DECODE(PLPCBP.GARMENTSETUP, CPBP.GARMENTSETUP, 1, 0)+"
					 +"      DECODE(PLPCBP.GARMENTMAINTENANCE, CPBP.GARMENTMAINTENANCE, 1, 0)+"
					 +"      DECODE(PLPCBP.GARMENTLOSS, CPBP.GARMENTLOSS, 1, 0)+"
					 +"      DECODE(PLPCBP.GARMENTREPAIR, CPBP.GARMENTREPAIR, 1, 0),"
					 +"      5, 1, 0)),"
					 +"      count(1),"
					 +"      count(CBPP.PRICE)"
					 +"  from CONTRACTCUSTOMER            CC,"
					 +"       CONTRACTPRODUCTPLPC         CPLPC,"
					 +"       CONTRACTPRODUCTBGPROTECTION CPBP,"
					 +"       PRODUCTLISTPERCUSTOMER      PLPC"
	+"       left outer join CUSTOMERBGPROTECTIONPRICE CBPP  "
					+"\t\t\t\t\ton CBPP.CUSTOMER_ID = PLPC.CUSTOMER_ID  "
					+"\t\t\t\t\tand CBPP.PRODUCT_ID = PLPC.PRODUCT_ID "
					+"\t\t\t\t\tand CBPP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID  "
					+"\t\t\tleft outer join PLPCBUDGETPROTECTION PLPCBP  "
					+"\t\t\ton PLPCBP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID "
					+" where CPLPC.CONTRACTPRODUCT_ID = CPBP.CONTRACTPRODUCT_ID "
					+"      and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID   "
					+"\t\tand CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID   "
					+"\t\tand CPLPC.CONTRACTPRODUCT_ID = ? "
            +" group by CC.CUSTOMER_LINK_ID";
            stmt=con.prepareStatement(sqlStatement);
            stmt.setLong(1,contractProductID);
            rs=stmt.executeQuery();
            while(rs.next()){
                int i=1;
                DTOCustomerContractCompliancy dto=new DTOCustomerContractCompliancy();
                dto.setID(rs.getLong(i++));
                dto.setNumber(rs.getLong(i++));
                dto.setName(rs.getString(i++));
                int sumCompliancy = rs.getInt(i++);
                int countCompliancy = rs.getInt(i++);
                int customerBGPrices=rs.getInt(i);
                // For example, 2 of 2 rows fully matching with 0 customer prices gives true.
                dto.setPlpcBudgetProtectionField(sumCompliancy == countCompliancy?customerBGPrices==0:false);
                list.add(dto);
            }
            return list;
        } catch (SQLException se) {
            ExceptionHandlerServer.handle(se);
            return null;            
        }finally{
            DbUtils.close(rs,stmt);
        }        
    }

    /**
     * Additional billing compliance for one contract product: seasonal rent, systematic
     * replacement, invoice display and residual value settings, compared from
     * CONTRACTPRODUCTADDBILLING.
     */
    @Override
    public List<DTOCustomerContractCompliancy> getCustomerAddBillingCompliancyForContractProduct(long contractProductID)
            throws ServerArchipelException {
        Connection con=Transaction.getConnection();
        PreparedStatement stmt=null;
        ResultSet rs=null;
        List<DTOCustomerContractCompliancy> list =new ArrayList<>();
        
        try{
            // Only group 10 attributes with a sequence number above 18 take part. This is the
            // complement of the range 1 to 18 used by
            // getCustomerBillingCompliancyForContractProduct.
            String sqlStatement=
            "  select CC.CUSTOMER_LINK_ID,\n" +
" (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, \n" +
" (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, \n" +
            "       sum(DECODE(CA.INTERNALNAME,\n" +
            "                  'cmbSeasonType',\n" +
            "                  DECODE(PLPC.SEASONTYPE_ID, CPBA.SEASONTYPE_ID, 1, 0),\n" +
            "                  'cmbSeasonalRent',\n" +
            "                  DECODE(PLPC.SEASONALRENT, CPBA.SEASONALRENT, 1, 0),\n" +
            "                  'cbChargeRentInactive',\n" +
            "                  DECODE(PLPC.CHARGERENTINACTIVESEASON, CPBA.CHARGEWASHINACTIVESEASON, 1, 0),\n" +
            "                  'cbrbSystematicReplacement',\n" +
            "                  DECODE(PLPC.SRCMETHOD, CPBA.SRCMETHOD, 1, 0),\n" +
            "                  'dfPercOfSoilCount',\n" +
            "                  DECODE(PLPC.SRCPERCENTAGESOILCOUNT, CPBA.SRCPERCENTAGESOILCOUNT, 1, 0),\n" +
            "                  'dfPercOfCircInv',\n" +
            "                  DECODE(PLPC.SRCPERCENTAGEINVENTORY, CPBA.SRCPERCENTAGEINVENTORY, 1, 0),\n" +
            "                  'dfPercOfBilledQty',\n" +
            "                  DECODE(PLPC.SRCPERCENTAGEBILLEDQTY, CPBA.SRCPERCENTAGEBILLEDQTY, 1, 0),\n" +
            "                  'cmbCalculateEvery',\n" +
            "                  DECODE(PLPC.SRCFREQUENCY, CPBA.SRCFREQUENCY, 1, 0),\n" +
            "                  'cbSRCChargeRent',\n" +
            "                  DECODE(PLPC.SRCCHARGERENT, CPBA.SRCCHARGERENT, 1, 0),\n" +
            "                  'cbShowFOCInv',\n" +
            "                  DECODE(PLPC.SHOWFOCRENTONINVOICE, CPBA.SHOWFOCRENTONINVOICE, 1, 0),\n" +
            "                  'cbResetRvUponReissue',\n" +
            "                  DECODE(PLPC.RESETRVUPONREISSUE, CPBA.RESETRVUPONREISSUE, 1, 0),\n" +
            "                  'cbDeliverReplaceQty',\n" +
            "                  DECODE(PLPC.DELIVERREPLACEMENTQTY, CPBA.DELIVERREPLACEMENTQTY, 1, 0),\n " +
            "\t\t\t\t\t\t\t\t 'cmbResidualValueScheme', \n" +
            "                  DECODE(PLPC.RESIDUALVALUESCHEME_ID, CPBA.RESIDUALVALUESCHEME_ID, 1, 0), \n" +
            "                  0)),\n" +
            "       count(1)\n" +
            "  from CONTRACTCUSTOMER          CC,\n" +
            "       COMPLIANCYGROUPATTRIBUTES CGA,\n" +
            "       CONTRACTATTRIBUTE         CA,\n" +
            "       CONTRACTPRODUCT           CP left outer join CONTRACTPRODUCTBILLING CPB on CP.CONTRACTPRODUCT_ID = CPB.CONTRACTPRODUCT_ID \n" +
            "       left outer join CONTRACTPRODUCTADDBILLING CPBA on CP.CONTRACTPRODUCT_ID = CPBA.CONTRACTPRODUCT_ID, \n" +
            "       PRODUCTLISTPERCUSTOMER    PLPC,\n" +
            "       CONTRACTPRODUCTPLPC       CPLPC\n" +
            " where CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID\n" +
            "   and CGA.CONTRACT_ID = CC.CONTRACT_ID\n" +
            "   and CGA.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID\n" +
            "   and CP.CONTRACT_ID = CC.CONTRACT_ID\n" +
            "   and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\n" +
            "   and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID\n" +
            "   and CA.GROUPNUMBER = ?\n" +
            "   and CP.CONTRACTPRODUCT_ID = ?\n" +
            "   and CA.SEQUENCENUMBER > ? "+
            " group by CC.CUSTOMER_LINK_ID\n"
            ;
            
            stmt=con.prepareStatement(sqlStatement);
            int index=1;
            // attribute group number of the billing attributes
            stmt.setInt(index++, 10);
            stmt.setLong(index++,contractProductID);
            // only the billing attributes after this sequence number are compared
            stmt.setInt(index++, 18);
            rs=stmt.executeQuery();
            while(rs.next()){
                DTOCustomerContractCompliancy dto=new DTOCustomerContractCompliancy();
                int i=1;
                dto.setID(rs.getLong(i++));
                dto.setNumber(rs.getLong(i++));
                dto.setName(rs.getString(i++));
                int sumCompliancy = rs.getInt(i++);
                // The result shares the billing group flag with the core billing check. Callers
                // can use both to decide the whole billing group.
                dto.setBillingGroup(sumCompliancy==rs.getInt(i));
                list.add(dto);
            }
            return list;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;            
        }finally{
            DbUtils.close(rs,stmt);
        }
    }

    /**
     * Lists the contract's links active today whose customer has delivery days and has no
     * product-list row tied to this contract product yet, ordered by customer number. With
     * restrictToCustomersWithBrands, the link must also have a brand attached to the contract
     * product.
     */
    @Override
    public ArrayList<ContractCustomer> getAvailableContractCustomersForAddingProduct(long contractID, long contractProductID, 
            boolean restrictToCustomersWithBrands) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<ContractCustomer> contractCustomers = new ArrayList<>();
        Date currentDate=new Date(System.currentTimeMillis());
                    
        try {
            // The columns are followed by the shared FROM and WHERE text from
            // getPartialSQLForAddContractProdToCust, so both callers apply the same conditions.
            String sqlStatement="select CC.CONTRACTCUSTOMER_ID, "
							+"\t\t\t\tCC.CUSTOMER_LINK_ID, "
							+" \t\t\t(select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, "
							+" \t\t\t(select C.NAME from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID), "
							+" \t\t\tCC.ENDDATE, "
							+"\t\t\t\tCC.STARTDATE "
                +getPartialSQLForAddContractProdToCust(restrictToCustomersWithBrands);
            sqlStatement+="\torder by CUSTOMERNUMBER";
                
            stmt = con.prepareStatement(sqlStatement);
            int index=1;
            // The binds follow the partial SQL: contract id, today twice, the contract product id,
            // and the product id again only for the brand restriction.
            stmt.setLong(index++, contractID);
            stmt.setDate(index++, currentDate);
            stmt.setDate(index++, currentDate);
            stmt.setLong(index++, contractProductID);
            
            if (restrictToCustomersWithBrands){
                stmt.setLong(index++, contractProductID);
            }
            
            rs = stmt.executeQuery();
            while (rs.next()) {
                index=1;
                ContractCustomer cc = new ContractCustomer(rs.getLong(index++));
                // The customer id is placed on a Customer object. The link's own customer id field
                // is not set here.
                cc.setCustomer(new Customer(rs.getLong(index++)));
                cc.getCustomer().setNumber(rs.getLong(index++));
                cc.getCustomer().setName(rs.getString(index++));
                cc.setEndDateCustomerContract(rs.getDate(index++));
                cc.setStartDateCustomerContract(rs.getDate(index++));
                contractCustomers.add(cc);
            }
            return contractCustomers;
        } catch (Exception se) {
            ExceptionHandlerServer.handle(se);
            return null;            
        }finally{
            DbUtils.close(rs, stmt);
        }
    }


    /**
     * Reads the contract's ALLOWNONCONTRACTPRODUCTS flag for the customer's links. The result is
     * true when the customer has no link at all. When it has several links, the first row the
     * database returns decides, because no order is given.
     */
    @Override
    public boolean allowNonContractProductsForSpecificCustomer(long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = true;
        try {
            String sqlStatement = "select C.ALLOWNONCONTRACTPRODUCTS \n" +
                    "              from CONTRACTCUSTOMER CC, CONTRACT C\n" +
                    "  where CC. CUSTOMER_LINK_ID = ?\n" +
                    "         and C.CONTRACT_ID = CC.CONTRACT_ID\n ";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, customerID);
            rs = stmt.executeQuery();
            // The default stays true unless a row is found, so a customer without contracts is
            // allowed non-contract products.
            result = true;
            if (rs.next()) {
                result = "Y".equals(rs.getString(1));
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * True when at least one link exists for the customer, whatever its dates.
     */
    @Override
    public boolean existContractsLinkedToCustomer(long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        try {

            String sqlStatement = "select 1\n" +
                    "              from CONTRACTCUSTOMER CC\n" +
                    "  where CC.CUSTOMER_LINK_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, customerID);
            rs = stmt.executeQuery();
            result = rs.next();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * True when at least one link exists for the contract, whatever its dates.
     */
    @Override
    public boolean existCustomersLinkedToContract(long contractId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        try {
            String sqlStatement = "select 1\n" +
                    "  from CONTRACTCUSTOMER CC\n" +
                    "  where CC.CONTRACT_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, contractId);
            rs = stmt.executeQuery();
            result = rs.next();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    //Get the Customers not associated to any Primary Contracts plus Secondary Contracts
    @Override
    public ArrayList<ContractCustomer> getAvailableCustomersForAddingToPrimaryContract(
            long contractID, long currencyID, long nationalAccountID, long chainID, String customerName,
            long customerNumber) throws ServerArchipelException {

        // Returns customers that may join this contract, with their link to this contract if any.
        // Customers are excluded when they have an active link to another contract of category 3,
        // or an active link to a category 3 contract whose primary contract is not this one.
        // Results are limited to the session user group's business units and to the optional
        // filters.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<ContractCustomer> contractCustomers = new ArrayList<ContractCustomer>();
        ContractCustomer cc;
        Date currentDate = new Date(System.currentTimeMillis());
        try {
            // The WITH block keeps one link per customer for this contract, the one with the
            // highest id. Customers linked several times therefore appear once, and customers
            // never linked get a null CCID.
            String sqlStatement = "with CONTRACTCUSTMAX as\n" +
                    " (select max(CCUST.CONTRACTCUSTOMER_ID) as CCID, CCUST.CUSTOMER_LINK_ID\n" +
                    "    from CONTRACTCUSTOMER CCUST\n" +
                    "   where CCUST.CONTRACT_ID = ?\n" +
                    "   group by CCUST.CONTRACT_ID, CCUST.CUSTOMER_LINK_ID)\n" +
                    "select CM.CCID,\n" +
                    "       C.CUSTOMER_ID,\n" +
                    "       C.CUSTOMERNUMBER,\n" +
                    "       C.NAME,\n" +
                    "       C.DATEACTIVE,\n" +
                    "       C.DATEINACTIVE,\n" +
                    "       C.DEFAULTBUSINESSUNIT_ID,\n" +
                    "       (select B.CODE\n" +
                    "          from BUSINESSUNIT B\n" +
                    "         where B.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID),\n" +
                    "       (select CB.CODE\n" +
                    "          from CONTRACTCUSTOMERBRAND CCB\n" +
                    "          left outer join CONTRACTBRAND CB\n" +
                    "            on CCB.CONTRACTBRAND_ID = CB.CONTRACTBRAND_ID\n" +
                    "         where CCB.CONTRACTCUSTOMER_ID = CM.CCID),\n" +
                    "       (select CB.DESCRIPTION\n" +
                    "          from CONTRACTCUSTOMERBRAND CCB\n" +
                    "          left outer join CONTRACTBRAND CB\n" +
                    "            on CCB.CONTRACTBRAND_ID = CB.CONTRACTBRAND_ID\n" +
                    "         where CCB.CONTRACTCUSTOMER_ID = CM.CCID)\n" +
                    "  from CUSTOMER C\n" +
                    "  left outer join CONTRACTCUSTMAX CM\n" +
                    "    on C.CUSTOMER_ID = CM.CUSTOMER_LINK_ID\n" +
                    " where not exists (select 1\n" +
                    "          from CONTRACTCUSTOMER CC, CONTRACT CT\n" +
                    "         where CC.CUSTOMER_LINK_ID = C.CUSTOMER_ID\n" +
                    "           and CC.CONTRACT_ID = CT.CONTRACT_ID\n" +
                    "           and CC.ENDDATE > ?\n" +
                    "           and CT.CATEGORY = ?\n" +
                    "           and CT.CONTRACT_ID <> ?)\n" + //primary
                    "   and not exists\n" +                                    //secondary
                    " (select 1\n" +
                    "          from CONTRACTCUSTOMER CC, CONTRACT CT\n" +
                    "         where CC.CUSTOMER_LINK_ID = C.CUSTOMER_ID\n" +
                    "           and CC.CONTRACT_ID = CT.CONTRACT_ID\n" +
                    "           and CC.ENDDATE > ?\n" +
                    "           and CT.CATEGORY = ?\n" +
                    "           and (select CPTSL.PRIMARYCONTRACT_ID\n" +
                    "                  from CONTRACTPRIMARYTOSECLINK CPTSL\n" +
                    "                 where CPTSL.SECONDARYCONTRACT_ID = CT.CONTRACT_ID) <> ?)\n" +
                    "   and C.CONTRACTUSAGE = ?\n" +
                    "   and C.DEFAULTBUSINESSUNIT_ID in\n" +
                    "       (select BU.BUSINESSUNIT_ID\n" +
                    "          from BUSINESSUNITSPERUSERGROUP BU\n" +
                    "         where BU.USERGROUP_ID = ?)";

            // Optional filters are appended only for positive ids or non-empty text, in the same
            // order as their binds below.
            if (currencyID > 0)
                sqlStatement += "   and C.CURRENCY_ID = ?\n";
            if (nationalAccountID > 0)
                sqlStatement += "   and C.NATIONALACCOUNT_ID = ?\n";
            if (chainID > 0)
                sqlStatement += "   and C.CHAIN_ID = ?\n";
            if (customerName != null && !customerName.isEmpty())
                sqlStatement += "   and upper(C.NAME) like ?\n";
            if (customerNumber > 0)
                sqlStatement += "   and C.CUSTOMERNUMBER = ?\n";
            sqlStatement += "\torder by CUSTOMERNUMBER";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // Bind order: the contract id for the WITH block, then today, category 3 and the
            // contract id for the first exclusion, then today, category 3 and the contract id for
            // the second, then contract usage 1 and the user group id.
            stmt.setLong(index++, contractID);
            stmt.setDate(index++, currentDate);
            stmt.setInt(index++, 3);
            stmt.setLong(index++, contractID);
            stmt.setDate(index++, currentDate);
            stmt.setInt(index++, 3);
            stmt.setLong(index++, contractID);
            stmt.setInt(index++, 1);
            stmt.setLong(index++, getSession().getSysUserProfile().getUserGroup().getID());
            if (currencyID > 0)
                stmt.setLong(index++, currencyID);
            if (nationalAccountID > 0)
                stmt.setLong(index++, nationalAccountID);
            if (chainID > 0)
                stmt.setLong(index++, chainID);
            if (customerName != null && !customerName.isEmpty())
                stmt.setString(index++, "%" + customerName.toUpperCase() + "%");
            if (customerNumber > 0)
                stmt.setLong(index++, customerNumber);
            rs = stmt.executeQuery();
            while (rs.next()) {
                index = 1;
                // CCID is null for a customer not yet linked, and getLong turns it into a
                // ContractCustomer with id 0.
                cc = new ContractCustomer(rs.getLong(index++));
                cc.setCustomer(new Customer(rs.getLong(index++)));
                cc.getCustomer().setNumber(rs.getLong(index++));
                cc.getCustomer().setName(rs.getString(index++));
                // The customer's DATEACTIVE and DATEINACTIVE are stored in the link's start and
                // end fields for display.
                cc.setStartDateCustomerContract(rs.getDate(index++));
                cc.setEndDateCustomerContract(rs.getDate(index++));
                cc.getCustomer().setDefaultBU(new BusinessUnit(rs.getLong(index++)));
                cc.getCustomer().getDefaultBU().setCode(rs.getString(index++));
                cc.setBrandCode(rs.getString(index++));
                cc.setBrandDescription(rs.getString(index++));
                contractCustomers.add(cc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return contractCustomers;


    }

    //Get the Customers not associated to the correspondent Primary Contract
    @Override
    public ArrayList<ContractCustomer> getAvailableCustomersForAddingToSecondaryContract(
            long contractID, long currencyID, long nationalAccountID, long chainID, String customerName,
            long customerNumber) throws ServerArchipelException {

        // Returns the customers of the primary contract that this secondary contract is linked to,
        // with their link to this contract if any, limited by contract usage 1, the user group's
        // business units and the optional filters.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<ContractCustomer> contractCustomers = new ArrayList<ContractCustomer>();
        ContractCustomer cc;

        try {
            // The first column is the customer's link id on this contract, null when there is
            // none. The brand subselects return the brand of that same link.
            String sqlStatement = "select\t" +
                    "(select CCUST.CONTRACTCUSTOMER_ID from CONTRACTCUSTOMER CCUST where CCUST.CUSTOMER_LINK_ID = C.CUSTOMER_ID and CCUST.CONTRACT_ID = ?),\n" +
                    " C.CUSTOMER_ID,\n" +
                    "       C.CUSTOMERNUMBER,\n" +
                    "       C.NAME,\n" +
                    "       C.DATEACTIVE,\n" +
                    "       C.DATEINACTIVE,\n" +
                    "\t\t\t\tC.DEFAULTBUSINESSUNIT_ID,\n" +
                    "\t\t\t\t(select B.CODE\n" +
                    "          from BUSINESSUNIT B\n" +
                    "         where B.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID)\n" +
                    " ,( select cb.code   from contractcustomer cc left outer join contractcustomerbrand ccb on  cc.contractcustomer_id = ccb.contractcustomer_id\n" +
                    "                                                        left outer join contractbrand cb on ccb.contractbrand_id = cb.contractbrand_id\n" +
                    "                                                   where cc.customer_link_id = C.CUSTOMER_ID\n" +
                    "                                                   and cc.contract_id = ? ) \n" +
                    "  ,( select cb.description   from contractcustomer cc left outer join contractcustomerbrand ccb on  cc.contractcustomer_id = ccb.contractcustomer_id\n" +
                    "                                                        left outer join contractbrand cb on ccb.contractbrand_id = cb.contractbrand_id\n" +
                    "                                                   where cc.customer_link_id = C.CUSTOMER_ID\n" +
                    "                                                   and cc.contract_id = ? ) \n" +
                    "   from CUSTOMER C\n" +
                    " where  C. CUSTOMER_ID in\n" +
                    "       (select CC.CUSTOMER_LINK_ID\n" +
                    "          from CONTRACTCUSTOMER CC\n" +
                    "         where CC.CONTRACT_ID = \n" +
                    "               (select CPTSL.PRIMARYCONTRACT_ID\n" +
                    "                  from CONTRACTPRIMARYTOSECLINK CPTSL\n" +
                    "                 where CPTSL.SECONDARYCONTRACT_ID = ?))" +
                    "\t\t\t\tand C.CONTRACTUSAGE = ?\n" +
                    "\t\t\t\tand C.DEFAULTBUSINESSUNIT_ID in (select BU.BUSINESSUNIT_ID from BUSINESSUNITSPERUSERGROUP BU where BU.USERGROUP_ID = ?)\n";

            if (currencyID > 0)
                sqlStatement += "   and C.CURRENCY_ID = ?\n";
            if (nationalAccountID > 0)
                sqlStatement += "   and C.NATIONALACCOUNT_ID = ?\n";
            if (chainID > 0)
                sqlStatement += "   and C.CHAIN_ID = ?\n";
            if (customerName != null && !customerName.isEmpty())
                sqlStatement += "   and upper(C.NAME) like ?\n";
            if (customerNumber > 0)
                sqlStatement += "   and C.CUSTOMERNUMBER = ?\n";
            sqlStatement += "\torder by CUSTOMERNUMBER";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // The contract id is bound four times: for the link id subselect, the two brand
            // subselects, and the lookup of the primary contract through CONTRACTPRIMARYTOSECLINK.
            stmt.setLong(index++, contractID);
            stmt.setLong(index++, contractID);
            stmt.setLong(index++, contractID);
            stmt.setLong(index++, contractID);
            stmt.setInt(index++, 1);
            stmt.setLong(index++, getSession().getSysUserProfile().getUserGroup().getID());
            if (currencyID > 0)
                stmt.setLong(index++, currencyID);
            if (nationalAccountID > 0)
                stmt.setLong(index++, nationalAccountID);
            if (chainID > 0)
                stmt.setLong(index++, chainID);
            if (customerName != null && !customerName.isEmpty())
                stmt.setString(index++, "%" + customerName.toUpperCase() + "%");
            if (customerNumber > 0)
                stmt.setLong(index++, customerNumber);
            rs = stmt.executeQuery();
            while (rs.next()) {
                index = 1;
                // As in the primary variant, an unlinked customer gets a ContractCustomer with id
                // 0.
                cc = new ContractCustomer(rs.getLong(index++));
                cc.setCustomer(new Customer(rs.getLong(index++)));
                cc.getCustomer().setNumber(rs.getLong(index++));
                cc.getCustomer().setName(rs.getString(index++));
                cc.setStartDateCustomerContract(rs.getDate(index++));
                cc.setEndDateCustomerContract(rs.getDate(index++));
                cc.getCustomer().setDefaultBU(new BusinessUnit(rs.getLong(index++)));
                cc.getCustomer().getDefaultBU().setCode(rs.getString(index++));
                cc.setBrandCode(rs.getString(index++));
                cc.setBrandDescription(rs.getString(index++));
                contractCustomers.add(cc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return contractCustomers;
    }

    /**
     * Finds the link id for the pair and loads it with loadInfo. When there is no link the id is
     * -1, and loadInfo raises NO_DATA_FOUND through the handler.
     */
    @Override
    public ContractCustomer getContractCustomer(long customerID, long contractID) throws ServerArchipelException {
        long ccID = getContractCustomerID(customerID, contractID);
        ContractCustomer cc = new ContractCustomer(ccID);
        loadInfo(cc);
        return cc;
    }

    /**
     * Returns the link id for the customer and contract pair, or -1 when none exists. With several
     * links for the pair, the first returned row is used.
     */
    @Override
    public long getContractCustomerID(long customerID, long contractID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long contratcCustomerID = -1;
        try {
            String sqlStatement = "select CC.CONTRACTCUSTOMER_ID\n" +
                    "  from CONTRACTCUSTOMER CC\n" +
                    "  where CC.CUSTOMER_LINK_ID = ?\n" +
                    "\t\tand CC.CONTRACT_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, customerID);
            stmt.setLong(index++, contractID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                contratcCustomerID = rs.getLong(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return contratcCustomerID;
    }

    /**
     * True when the customer has an active link (end date after the database's current time) that
     * has no install date.
     */
    @Override
    public boolean existsActiveContractCustomerWithoutInstallDate(long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        try {
            String sqlStatement = "select count(CC.CONTRACTCUSTOMER_ID)\n" +
                    "  from CONTRACTCUSTOMER CC\n" +
                    " where CC.CUSTOMER_LINK_ID = ?\n" +
                    "   and CC.INSTALLDATE is null\n" +
                    "   and CC.ENDDATE > sysdate";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, customerID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getLong(1) > 0;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * Stores the first invoice date, passed as a long, as the link's install date and refreshes
     * the audit columns.
     */
    @Override
    public void updateInstallDate(long contractCustomerID, long firstInvoiceDateLong) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

        try {
            sqlStatement = "\tupdate CONTRACTCUSTOMER CC\n" +
                    "      set CC.INSTALLDATE = ?, CC.SYSTEMUSER_ID = ?, CC.TIMESTAMP = ?\n" +
                    "    where CC.CONTRACTCUSTOMER_ID = ?\n";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setDate(index++, ABSUtil.fromLongToDate(firstInvoiceDateLong));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, contractCustomerID);
            stmt.executeUpdate();

        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Lists every link of the contract with its quantity control flags, customer number and name,
     * and brand, for the quantity control screen. The customer data comes from the CUSTOMER_LINK
     * table instead of CUSTOMER.
     */
    @Override
    public List<DTOContractCustomerForQuantityControl> getContractCustomersForQuantityControl(long contractID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<DTOContractCustomerForQuantityControl> result = new ArrayList<DTOContractCustomerForQuantityControl>();
        try {
            String sqlStatement = "select CC.CONTRACTCUSTOMER_ID," +
                    "        C.CUSTOMER_LINK_ID," +
                    "        C.CUSTOMERNUMBER," +
                    "        C.NAME," +
                    "        CC.WEARERQTYCONTROL," +
                    "        CC.CPLQTYCONTROL," +
                    "        CC.SYSTEMUSER_ID," +
                    "        CC.TIMESTAMP," +
                    "        CB.CODE," +
                    "        CB.DESCRIPTION" +
                    "   from CONTRACTCUSTOMER CC" +
                    "   join CUSTOMER_LINK C" +
                    "     on C.CUSTOMER_LINK_ID = CC.CUSTOMER_LINK_ID" +
                    "   left outer join CONTRACTCUSTOMERBRAND CCB" +
                    "     on CC.CONTRACTCUSTOMER_ID = CCB.CONTRACTCUSTOMER_ID" +
                    "   left outer join CONTRACTBRAND CB" +
                    "     on CB.CONTRACTBRAND_ID = CCB.CONTRACTBRAND_ID" +
                    "  where CC.CONTRACT_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, contractID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                int index = 1;
                // The DTO id is the link id, which updateContractCustomersForQuantityControl later
                // uses as its key.
                DTOContractCustomerForQuantityControl dto = new DTOContractCustomerForQuantityControl(rs.getLong(index++));
                dto.setCustomerID(rs.getLong(index++));
                dto.setCustomerNumber(rs.getLong(index++));
                dto.setCustomerName(rs.getString(index++));
                dto.setWearerQtyControl("Y".equals(rs.getString(index++)));
                dto.setCplQtyControl("Y".equals(rs.getString(index++)));
                dto.setSystemUserID(rs.getLong(index++));
                dto.setTimestamp(rs.getTimestamp(index++));
                dto.setBrandCode(rs.getString(index++));
                dto.setBrandDescription(rs.getString(index++));
                result.add(dto);
            }
        } catch (Exception e) {
            // On failure the rows collected so far are returned, not null.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }


	/**
	 * Updates the provided contract customers records with
	 * flags (WearerQtyControl, CplQtyControl = {Y,N}).
	 * 
	 * @param contractCustomersForQuantityControl
	 * 
	 * @throws ServerArchipelException
	 */
	@Override
	public void updateContractCustomersForQuantityControl(List<DTOContractCustomerForQuantityControl> 
		contractCustomersForQuantityControl) throws ServerArchipelException {
		// When ABSUtil.isEmpty reports the list empty, the method returns before taking a
		// connection.
		if (ABSUtil.isEmpty(contractCustomersForQuantityControl)) {
			return;
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = 
				"update CONTRACTCUSTOMER CC " +  
				"   set CC.WEARERQTYCONTROL = ?, " +  
				"       CC.CPLQTYCONTROL = ?, " + 
				"\t\t\t\tCC.SYSTEMUSER_ID = ?, " +  
				"       CC.TIMESTAMP = ? " +  
				" where CC.CONTRACTCUSTOMER_ID = ? ";  
			for (DTOContractCustomerForQuantityControl dto : contractCustomersForQuantityControl) {
				// A statement is prepared and closed for each DTO. The finally block then closes
				// the last one again.
				stmt = con.prepareStatement(sqlStatement);
				int index = 1;
				stmt.setString(index++, dto.isWearerQtyControl() ? "Y" : "N");
				stmt.setString(index++, dto.isCplQtyControl() ? "Y" : "N");
				// Each row gets its own current timestamp, unlike storeContractCustomer, which
				// shares one per call.
				stmt.setLong(index++, getSession().getSysUserProfile().getID());
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(index++, dto.getID());
				stmt.executeUpdate();
				stmt.close();					
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

  /**
   * Completes the compliancy between the provided contract emblem template and
   * the provided customer emblem template. The following fields are checked:
   * EmblemCode, EmblemDescription, PrintNameLabel, Active, RentEmblem, 
   * Embroidery.
   * 
   * @param contractID
   * @param customerID
   * @return a string with the failing fields, or null if fully compliant or no row was found
   * @throws ServerArchipelException 
   */
	private String completeCompliancyBetweenContractEmblemTemplateAndCustomerEmblemTemplate(
    	long contractID, long customerID) throws ServerArchipelException {
		// Runs for one customer of one contract and is called once per row from
		// getCustomerContractCompliancyList.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// For each compared field, DECODE yields the field's label followed by ", " when the
			// emblem template value differs from the contract's template value. max over the
			// grouped rows keeps the label if any row differs. For example, a differing code and
			// active flag give "EmblemCode, Active, ".
			String sqlStatement =
			  "   select CC.CUSTOMER_LINK_ID,\n" +
			  "         (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER,\n" +
			  "         (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME,\n" +
			  "            max( DECODE(et.code, cemt.code, '', 'EmblemCode, ')) ||  \n" +
			  "            max( DECODE(et.description, cemt.description, '', 'EmblemDescription, ')) ||  \n" +
			  "            max( DECODE(et.printnamelabel, cemt.printnamelabel, '', 'PrintNameLabel, ')) || \n" + 
			  "            max( DECODE(et.active, cemt.active, '', 'Active, ')) ||  \n" +
			  "            max( DECODE(et.rentemblem, cemt.rentemblem, '', 'RentEmblem, ')) ||     \n" +
			  "            max( DECODE(et.embroidery, cemt.embroidery, '', 'Embroidery, '))            \n" + 
			  "          from CONTRACTCUSTOMER  CC,               \n" +
			  "               CONTRACTEMBTEMPCUST cetc ,\n" + 
			  "               emblemtemplate et \n" +
			  "               left outer join emblemtemplateline etl on et.emblemtemplate_id = etl.emblemtemplate_id,\n" +
			  "               contractembtemp cemt\n" +
			  "               left outer join contractembtempline cemtl on cemtl.contractembtemp_id = cemt.contractembtemp_id\n" +
			  "         where CC.CUSTOMER_LINK_ID = et.CUSTOMER_ID  \n" +
			  "         and cemt.contract_id = cc.contract_id\n" +
			  "         and cetc.contractembtemp_id = cemt.contractembtemp_id\n" +
			  "         and cetc.emblemtemplate_id = et.emblemtemplate_id\n" +
			  "         and CC.CONTRACT_ID = ?\n" + 
			  "         and CC.CUSTOMER_LINK_ID = ? \n" +
			  "         group by CC.CUSTOMER_LINK_ID";  
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, customerID);			
			rs = stmt.executeQuery();
			// No row means the customer has no emblem template paired with the contract's
			// templates. The caller treats this like full compliance.
			if (!rs.next()) {
				return null;
			}
			// Column 4 is the concatenated list of differing fields.
			return rs.getString(4);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
  }	

	/**
	 * Shared FROM and WHERE text. Placeholders are the contract id, two dates for the active
	 * check, the contract product id, and, only with the brand restriction, the contract product
	 * id again.
	 */
	private String getPartialSQLForAddContractProdToCust(boolean restrictToCustomersWithBrands) {
		return
		  "  from CONTRACTCUSTOMER CC " + 
		  " where CC.CONTRACT_ID = ? " + 
		  "   and CC.STARTDATE <= ? " +  
		  "   and CC.ENDDATE > ? " +  
		  "   and exists (select 1 " + 
		  "          \t\t\t\tfrom CUSTOMERDELIVERYDAY CD " +
		  "         \t\t\t where CD.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) " +
		  "   and not exists  " + 
		  "\t\t\t(select 1 " + 
		  "          from CONTRACTPRODUCTPLPC CPPLPC " +
		  "         where CPPLPC.CONTRACTPRODUCT_ID = ? " +  
		  "           and exists (select 1 " +
		  "                  \t\t\t\tfrom PRODUCTLISTPERCUSTOMER PLPC " +
		  "                 \t\t\t where PLPC.PRODUCTLISTPERCUSTOMER_ID = CPPLPC.PRODUCTLISTPERCUSTOMER_ID " +  
		  " \t\t\t\t\t\t\t\t\t\t\t\t and PLPC.CUSTOMER_ID = CC.CUSTOMER_LINK_ID)) " +
		  (restrictToCustomersWithBrands ?
         //Check whether the customer has brands.
			   "   and exists\n" +
			   " (select 1\n" +
			   "          from CONTRACTCUSTOMERBRAND CCB, CONTRACTPRODUCTBRAND CPB\n" +
			   "         where CCB.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID\n" +
			   "           and CPB.CONTRACTBRAND_ID = CCB.CONTRACTBRAND_ID\n" +
			   "           and CPB.CONTRACTPRODUCT_ID = ?)\n" 	
		   : "");
	}

	/**
	 * Check whether the contract has customers where the provided
	 * products can be added, based on the following criteria:
	 * the customer is selected on CONTRACTCUSTOMER, belongs to 
	 * the indicated Contract (CONTRACT_ID) and, 
	 * its combination Contract+Customer+Product does not exist
	 * on Contract+ProductOnPLsPerCustomer-Customer. 
	 * 
	 * @param contractID
	 * @param contractProductID
	 * @param restrictToCustomersWithBrands
	 * @return true if at least one such contract customer exists
	 * @throws ServerArchipelException
	 */
	@Override
	public boolean existsAvailableContractCustomersForAddingProduct(long contractID,
			long contractProductID, boolean restrictToCustomersWithBrands) throws ServerArchipelException {
		// Date.valueOf(LocalDate.now()) gives today's date in the JVM's default time zone, the
		// same day the other methods get from the current time.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Date currentDate = Date.valueOf(LocalDate.now());			
		try {
			String sqlStatement =
				"select 1 " + getPartialSQLForAddContractProdToCust(restrictToCustomersWithBrands);
			// rownum < 2 stops the database after the first matching link, since only existence
			// matters.
			sqlStatement = sqlStatement + "\tand rownum < 2";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, contractID);
			stmt.setDate(index++, currentDate);
			stmt.setDate(index++, currentDate);
			stmt.setLong(index++, contractProductID);
			// The second product id is bound only when the brand clause was appended, matching the
			// placeholder count of the partial SQL.
			if (restrictToCustomersWithBrands) {
				stmt.setLong(index++, contractProductID); 
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				return true;							
			}
			return false;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

}
