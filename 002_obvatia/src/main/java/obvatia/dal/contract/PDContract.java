/*
 * Reads and writes CONTRACT rows over the connection that Transaction hands out. Each row is
 * mapped column by column onto a Contract, and Contract fields are bound back in the fixed column
 * order of the insert and update templates that the constructor gives to the PersistenceDelegate
 * base. Listing methods start from a base select and append the WHERE text and bind values that
 * getSQLWhere and doBindVariables derive from a SelectionCriteria, after taking out control
 * conditions that they turn into SQL themselves. Two scheduled jobs, updateContractPrices and
 * automaticExtendContracts, scan due contracts, write new price rows or end dates and log each
 * step to a ScheduledProcessLogFile. The remaining methods are single-purpose queries and updates
 * for status changes, termination follow-up, route service contracts and compliancy checks; most
 * pass failures to ExceptionHandlerServer.handle and then return an empty, false, null or -1
 * result.
 */
package obvatia.dal.contract;

import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.CompliancyTemplate;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractType;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.MasterAgreement;
import obvatia.bl.customer.PlantsPerRSContract;
import obvatia.bl.customer.PriceIndex;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.Employee;
import obvatia.bl.scan.TransactionType;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDDialogFlexFields;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.session.AppServer;
import java.sql.Timestamp;
import java.util.Locale;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.WarningException;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import java.sql.Date;
import obvatia.dto.ra.RSCPerCustomerDTO;
import obvatia.dto.ra.RSContractsDTO;
import java.sql.Types;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import obvatia.bl.contract.ContractDTO;
import obvatia.dto.plant.DTOEmployee;
import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.contract.ContractComponentGrmCharges;
import java.util.Iterator;

/**
 * DB layer class. Used for send requests to database.
 */
@Repository
public final class PDContract extends PersistenceDelegate<Contract> implements IPDContract
{
	/**
	 * Used by loadDetails to replace the contract's customer stub with the full customer details
	 * and the customer's currency.
	 */
	private IPDCustomer pdCustomer;
	/**
	 * Used by the two route service queries to attach the contract products of each contract and
	 * customer on the route date for the plant.
	 */
	private IPDContractProduct pdContractProduct;
	/**
	 * Loads all descriptions of a status; initialize points it at STATUS_DESC before
	 * getCollectionForMasterAgreement calls loadDescriptions for each row.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;
	/**
	 * Used by loadDetails to load the contract's price lists in one call to loadBothPricelists.
	 */
	private IPDGeneralPriceList pdGeneralPriceList;
	/**
	 * Loads, removes and (through genericStoreAll) replaces the dialog flex fields stored per
	 * contract, but only while the FLEXFIELDS module is on.
	 */
	private IPDDialogFlexFields pdDialogFlexFields;

	/**
	 * Fills the base class's table name and SQL templates once per instance. CREATE and STORE must
	 * keep the column order that createOrStore binds, LOAD must keep the order loadInfo reads, and
	 * LOCK_AND_GET_UPD_INFO reads the audit pair, so a schema change touches several of these
	 * templates at once.
	 */
	@Autowired
	public PDContract(final DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		TABLENAME = "CONTRACT";
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}
	
	/**
	 * Runs once after construction and injection; it must come before any loadDescriptions call,
	 * which getCollectionForMasterAgreement makes for every contract that has a status.
	 */
	@PostConstruct
	public void initialize() {
		pdDescriptionObject.initialize("STATUS_DESC");

	}
	
	/**
	 * return collection of Contracts specified by SelectionCriteria.
	 */
	@Override
	public ArrayList<Contract> getCollection(SelectionCriteria sc)
	throws ServerArchipelException
	{
		// The connection belongs to the current Transaction, so finally closes only the result set
		// and statement, never the connection, and the work joins whatever the transaction later
		// commits or rolls back.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Contract> al = null;
		try {
			// Starts with the full column list and a trailing where 0=0, so every further filter
			// can be appended with a leading AND without checking whether it is the first one.
			String sqlStatement = getSQLSelectAll();
			// The customer ID is read from the condition and concatenated into the SQL as a
			// literal number, so the condition must be removed before getSQLWhere runs, otherwise
			// it would also be turned into a bound column clause.
			if (sc.getConditionForField("masterAgreementFilterForAddContractToCustomer") != null) {
				SelectionCriteria.ConditionObject co2 = sc.getConditionForField("masterAgreementFilterForAddContractToCustomer");
				// restrict to accepted or locked contracts matching the customer's currency and link
				sqlStatement += 
					"   AND (CONTRACT.CURRENCY_ID IS NULL OR " +
					"       CONTRACT.CURRENCY_ID = (SELECT CUST.CURRENCY_ID " +
					"                           FROM CUSTOMER CUST " +
					"                          WHERE CUST.CUSTOMER_ID = " + ((Long) co2.value).longValue() + ")) " +
					"   AND CONTRACT.STATUS_ID IN " +
					"       (SELECT S.STATUS_ID FROM STATUS S WHERE S.CODE IN (" 
							+ "20" + ", " + "30" + "))" +
							"\t\tAND (((CONTRACT.CUSTOMER_LINK_ID IS NOT NULL) AND " +
							"       ((CONTRACT.CUSTOMER_LINK_ID = C.CUSTOMER_ID) OR " +
							"       (CONTRACT.CUSTOMER_LINK_ID = C.DEBTOR_ID) OR " +
							"       (CONTRACT.CUSTOMER_LINK_ID = C.MASTERACCOUNT_ID))) OR " +
							"       (CONTRACT.CUSTOMER_LINK_ID IS NULL))";
				// Removing the condition changes the caller's SelectionCriteria, so a caller
				// reusing the same object afterwards no longer carries this filter.
				sc.removeCondition(co2);
			}
			// getSQLWhere yields the WHERE text for the conditions still in sc, or null when there
			// are none; the same null test decides below whether any values are bound at all.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(
					" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				// doBindVariables must see the same conditions in the same order as getSQLWhere
				// did, so nothing may be added to or removed from sc between the two calls.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// getFetchSize serves only as the initial capacity; the list still grows to hold every
			// row returned.
			al = new ArrayList<Contract>(rs.getFetchSize());
			while (rs.next()) {
				// Columns are read strictly by position in the order of getSQLSelectAll; adding a
				// column in the middle of that select shifts every read after it, so both places
				// have to change together.
				int index = 1;
				Contract contract = new Contract(rs.getLong(index++));
				contract.setCode(rs.getString(index++));
				contract.setDescription(rs.getString(index++));
				// For a nullable foreign key getLong returns 0 on SQL NULL, so wasNull decides
				// between a null link and a stub object that carries only the ID and is filled
				// later, for example by loadDetails.
				long id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setContractType(null);
				} else {
					contract.setContractType(new ContractType(id));
				}
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setUserGroup(null);
				} else {
					contract.setUserGroup(new UserGroup(id));
				}
				contract.setContractDocument(rs.getString(index++));
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setSalesEmployee(null);
				} else {
					contract.setSalesEmployee(new Employee(id));
				}
				// Flag columns hold 'Y' or 'N'; anything else, including NULL, reads as false
				// because only an exact "Y" matches.
				contract.setCommisionPayableSales("Y".equals(rs.getString(index++)));
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setAccountManager(null);
				} else {
					contract.setAccountManager(new Employee(id));
				}
				contract.setCommisionPayableAccMgr("Y".equals(rs.getString(index++)));
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setCustomer(null);
				} else {
					contract.setCustomer(new Customer(id));
				}
				contract.setOwner(rs.getString(index++));
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setAddress(null);
				} else {
					contract.setAddress(new Address(id));
				}
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setCountry(null);
				} else {
					contract.setCountry(new Country(id));
				}
				contract.setCvrNumber(rs.getString(index++));
				contract.setPhoneNumber(rs.getString(index++));
				contract.setSignDate(rs.getDate(index++));
				contract.setStartDate(rs.getDate(index++));
				contract.setEndDate(rs.getDate(index++));
				// getShort returns 0 for a NULL value, so a missing duration, notice period or
				// extension period reads the same as an explicit 0.
				contract.setDuration(rs.getShort(index++));
				contract.setTermOfNotice(rs.getShort(index++));
				contract.setTerminationDate(rs.getDate(index++));
				contract.setRenegotiationDate(rs.getDate(index++));
				contract.setWarnPriceIncrease("Y".equals(rs.getString(index++)));
				contract.setWarnPriceIncreaseDays(rs.getShort(index++));
				contract.setAutExtensionPeriod(rs.getShort(index++));
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setContactPerson(null);
				} else {
					contract.setContactPerson(new ContactPerson(id));
				}
				contract.setContactPersonName(rs.getString(index++));
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setGainReason(null);
				} else {
					contract.setGainReason(new GainLostReason(id));
				}
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setGainCompetitor(null);
				} else {
					contract.setGainCompetitor(new Competitor(id));
				}
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setLostReason(null);
				} else {
					contract.setLostReason(new GainLostReason(id));
				}
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setLostCompetitor(null);
				} else {
					contract.setLostCompetitor(new Competitor(id));
				}
				contract.setStartDatePriceIncrease(rs.getDate(index++));
				contract.setUpdateEvery(rs.getShort(index++));
				contract.setPreviousPriceIncrease(rs.getDate(index++));
				contract.setNextSchedulePriceIncrease(rs.getDate(index++));
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setAgreedPriceIndex(null);
				} else {
					contract.setAgreedPriceIndex(new PriceIndex(id));
				}
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setNotAgreedPriceIndex(null);
				} else {
					contract.setNotAgreedPriceIndex(new PriceIndex(id));
				}
				contract.setAllowNotAgreedPriceLists("Y".equals(rs.getString(index++)));
				contract.setPurchaseOrder(rs.getString(index++));
				contract.setPurchaseOrderValue(rs.getInt(index++));
				contract.setPurchaseOrderExpirationDate(rs.getDate(index++));
				contract.setEstimatedweeklysales(rs.getShort(index++));
				contract.setRemark(rs.getString(index++));
				contract.setSystemUserID( rs.getLong(index++) );
				// SYSTEMUSER_ID and TIMESTAMP form the audit pair that createOrStore and every
				// single-column update in this class rewrite on each change.
				contract.setTimestamp( rs.getTimestamp(index++) );
				// STATUS_ID comes after TIMESTAMP in the select, so the status is read here rather
				// than next to the other links.
				id = rs.getLong(index++);
				if ( rs.wasNull() ) {
					contract.setStatus( null );
				} else {
					contract.setStatus( new Status( id ) );
				}
				contract.setCategory(rs.getInt(index++));
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setMasterAgreement(null);
				} else {
					contract.setMasterAgreement(new MasterAgreement(id));
				}
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setCurrency(null);
				} else {
					contract.setCurrency(new Currency(id));
				}
				contract.setEmail(rs.getString(index++));
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setTransactionType(null);
				} else {
					contract.setTransactionType(new TransactionType(id));
				}
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setCompliancyTemplate(null);
				} else {
					contract.setCompliancyTemplate(new CompliancyTemplate(id));
				}
				contract.setGarmentsContract(rs.getInt(index++));
				contract.setAllowNonContractProducts("Y".equals(rs.getString(index++)));
				contract.setUseProdSizeSurchargePricing("Y".equals(rs.getString(index++)));
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setSalesLeadEmployee(null);
				} else {
					contract.setSalesLeadEmployee(new Employee(id));
				}
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setSalesEmployee2(null);
				} else {
					contract.setSalesEmployee2(new Employee(id));
				}
				contract.setSalesEmployee1Percentage(rs.getDouble(index++));
				contract.setSalesEmployee2Percentage(rs.getDouble(index++));
				contract.setPurchaseOrderType(rs.getInt(index++));
				contract.setAllowNonContractEmbTemp("Y".equals(rs.getString(index++)));
				contract.setAllowNonContractWearerFunc("Y".equals(rs.getString(index++)));
				contract.setBranded("Y".equals(rs.getString(index++)));
				contract.setQuantityManagement("Y".equals(rs.getString(index++)));
				contract.setContractDocumentURL(rs.getString(index++));
				// Adds one more query per contract while the FLEXFIELDS module is on, so large
				// result lists cost one flex field lookup each.
				populateFlexFields(contract);
				al.add(contract);
			}
		} catch (RuntimeException re) {
			throw re;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Closes the result set and statement on every path; the connection stays open for the
			// rest of the transaction.
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/**
	 * return collection of Contracts specified by SelectionCriteria.
	 */
	@Override
	public ArrayList<Contract> getCollectionForMasterAgreement(SelectionCriteria sc)
		throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Contract> al = null;
		try {
			// Unlike getCollection, this select joins STATUS, CURRENCY and CONTRACTTYPE so that
			// each linked object arrives with its code and description; the outer joins keep
			// contracts that lack any of these links.
			String sqlStatement = 
			    " SELECT " +
			    	"\tCONTRACT.CONTRACT_ID, CONTRACT.CODE, CONTRACT.DESCRIPTION, CONTRACT.CONTRACTTYPE_ID, "+
					" \t\t\t\tCONTRACTTYPE.CODE, CONTRACTTYPE.DESCRIPTION, CONTRACT.STARTDATE, CONTRACT.ENDDATE, "+
			        " \t\t\t\tCONTRACT.STATUS_ID, STATUS.CODE, STATUS.FACTORYDESCRIPTION, CONTRACT.SIGNDATE, "+
					" \t\t\t\tCONTRACT.TERMINATIONDATE, CONTRACT.CURRENCY_ID, CURRENCY.CODE, CURRENCY.DESCRIPTION, CONTRACT.USERGROUP_ID, "+
					" \t\t\t\tCONTRACT.COMPLIANCYTEMPLATE_ID, CONTRACT.GARMENTSCONTRACT, CONTRACT.SYSTEMUSER_ID, CONTRACT.TIMESTAMP "+
			    " FROM \t\tCONTRACT CONTRACT "+
				" LEFT OUTER JOIN STATUS STATUS "+
				" \tON CONTRACT.STATUS_ID = STATUS.STATUS_ID "+
				" LEFT OUTER JOIN CURRENCY CURRENCY "+
				" \tON CONTRACT.CURRENCY_ID = CURRENCY.CURRENCY_ID "+ 
				" LEFT OUTER JOIN CONTRACTTYPE CONTRACTTYPE "+
				" \tON CONTRACTTYPE.CONTRACTTYPE_ID = CONTRACT.CONTRACTTYPE_ID "+ 
				" WHERE 0 = 0 ";
			// The criteria text is appended after WHERE 0 = 0, so its column references must use
			// the CONTRACT alias or the joined table names of this select.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			al = new ArrayList<Contract>(rs.getFetchSize());
			while (rs.next()) {
				int index = 1;
				Contract contract = new Contract(rs.getLong(index++));
				contract.setCode(rs.getString(index++));
				contract.setDescription(rs.getString(index++));
				// Each linked ID is followed by its code and description; when the ID is NULL both
				// columns are skipped by raising index twice. For a contract without a type,
				// columns 4 to 6 are ID, code and description, and reading jumps from column 4
				// straight to 7, the start date.
				long id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setContractType(null);
					index++;
					index++;
				} else {
					contract.setContractType(new ContractType(id));
					contract.getContractType().setCode(rs.getString(index++));
					contract.getContractType().setDescription(rs.getString(index++));
				}
				contract.setStartDate(rs.getDate(index++));
				contract.setEndDate(rs.getDate(index++));
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setStatus(null);
					index++;
					index++;
				} else {
					contract.setStatus(new Status(id));
					contract.getStatus().setCode(rs.getString(index++));
					contract.getStatus().setDescription(rs.getString(index++));
					// Each row that has a status triggers a further lookup of all its descriptions
					// through pdDescriptionObject, one query per row.
					contract.getStatus().setAllDescriptions(pdDescriptionObject
						.loadDescriptions(contract.getStatus().getID()));
				}
				contract.setSignDate(rs.getDate(index++));
				contract.setTerminationDate(rs.getDate(index++));
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setCurrency(null);
					index++;
					index++;
				} else {
					contract.setCurrency(new Currency(id));
					contract.getCurrency().setCode(rs.getString(index++));
					contract.getCurrency().setDescription(rs.getString(index++));
				}
				// User group and compliancy template carry only their IDs here; no code or
				// description is selected for them, so these stubs stay unfilled.
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setUserGroup(null);
				} else {
					contract.setUserGroup(new UserGroup(id));
				}
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setCompliancyTemplate(null);
				} else {
					contract.setCompliancyTemplate(new CompliancyTemplate(id));
				}
				contract.setGarmentsContract(rs.getInt(index++));
				contract.setSystemUserID(rs.getLong(index++));
				contract.setTimestamp(rs.getTimestamp(index++));
				populateFlexFields(contract);
				al.add(contract);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

    /**
     * Fills an existing Contract in place from a one-row query: the contract's own ID is bound to
     * the single placeholder, and the columns are read in the order of getSQLSelectOneRecord,
     * which the constructor stored as LOAD.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, Contract po)
            throws Exception {
        ResultSet rs = null;
        int index = 1;

        try {
            Contract contract = po;
            stmt.setLong(index++, contract.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                // Column 1 repeats CONTRACT_ID, which the object already holds, so reading starts
                // at column 2.
                index = 2;
                long linkID;
                contract.setCode(rs.getString(index++));
                contract.setDescription(rs.getString(index++));
                // Each nullable link uses the same getLong and wasNull pattern as getCollection,
                // giving either null or an ID-only stub.
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setContractType(null);
                } else {
                    contract.setContractType(new ContractType(linkID));
                }
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setUserGroup(null);
                } else {
                    contract.setUserGroup(new UserGroup(linkID));
                }
                contract.setContractDocument(rs.getString(index++));
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setSalesEmployee(null);
                } else {
                    contract.setSalesEmployee(new Employee(linkID));
                }
                
                contract.setCommisionPayableSales("Y".equals(rs.getString(index++)));
                
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setAccountManager(null);
                } else {
                    contract.setAccountManager(new Employee(linkID));
                }
                
                contract.setCommisionPayableAccMgr("Y".equals(rs.getString(index++)));
                
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setCustomer(null);
                } else {
                    contract.setCustomer(new Customer(linkID));
                }
                contract.setOwner(rs.getString(index++));
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setAddress(null);
                } else {
                    contract.setAddress(new Address(linkID));
                }
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setCountry(null);
                } else {
                    contract.setCountry(new Country(linkID));
                }
                contract.setCvrNumber(rs.getString(index++));
                contract.setPhoneNumber(rs.getString(index++));
                contract.setSignDate(rs.getDate(index++));
                contract.setStartDate(rs.getDate(index++));
                contract.setEndDate(rs.getDate(index++));
                contract.setDuration(rs.getShort(index++));
                contract.setTermOfNotice(rs.getShort(index++));
                contract.setTerminationDate(rs.getDate(index++));
                contract.setRenegotiationDate(rs.getDate(index++));
                contract.setWarnPriceIncrease("Y".equals(rs.getString(index++)));
                contract.setWarnPriceIncreaseDays(rs.getShort(index++));
                contract.setAutExtensionPeriod(rs.getShort(index++));
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setContactPerson(null);
                } else {
                    contract.setContactPerson(new ContactPerson(linkID));
                }
                contract.setContactPersonName(rs.getString(index++));
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setGainReason(null);
                } else {
                    contract.setGainReason(new GainLostReason(linkID));
                }
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setGainCompetitor(null);
                } else {
                    contract.setGainCompetitor(new Competitor(linkID));
                }
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setLostReason(null);
                } else {
                    contract.setLostReason(new GainLostReason(linkID));
                }
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setLostCompetitor(null);
                } else {
                    contract.setLostCompetitor(new Competitor(linkID));
                }
                contract.setStartDatePriceIncrease(rs.getDate(index++));
                contract.setUpdateEvery(rs.getShort(index++));
                contract.setPreviousPriceIncrease(rs.getDate(index++));
                contract.setNextSchedulePriceIncrease(rs.getDate(index++));
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setAgreedPriceIndex(null);
                } else {
                    contract.setAgreedPriceIndex(new PriceIndex(linkID));
                }
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setNotAgreedPriceIndex(null);
                } else {
                    contract.setNotAgreedPriceIndex(new PriceIndex(linkID));
                }
                contract.setAllowNotAgreedPriceLists("Y".equals(rs.getString(index++)));
                contract.setPurchaseOrder(rs.getString(index++));
                contract.setPurchaseOrderValue(rs.getInt(index++));
                contract.setPurchaseOrderExpirationDate(rs.getDate(index++));
                contract.setEstimatedweeklysales(rs.getShort(index++));
                contract.setRemark(rs.getString(index++));
                contract.setSystemUserID(rs.getLong(index++));
                contract.setTimestamp(rs.getTimestamp(index++));
                // STATUS_ID follows TIMESTAMP here as well, matching the column order of
                // getSQLSelectOneRecord.
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setStatus(null);
                } else {
                    contract.setStatus(new Status(linkID));
                }
                contract.setCategory(rs.getInt(index++));

                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setMasterAgreement(null);
                } else {
                    contract.setMasterAgreement(new MasterAgreement(linkID));
                }

                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setCurrency(null);
                } else {
                    contract.setCurrency(new Currency(linkID));
                }
                
                contract.setEmail(rs.getString(index++));
                
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setTransactionType(null);
                } else {
                    contract.setTransactionType(new TransactionType(linkID));
                }
                
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setCompliancyTemplate(null);
                } else {
                    contract.setCompliancyTemplate(new CompliancyTemplate(linkID));
                }
                
                contract.setGarmentsContract(rs.getInt(index++));
                
                contract.setAllowNonContractProducts("Y".equals(rs.getString(index++)));
                
                contract.setUseProdSizeSurchargePricing("Y".equals(rs.getString(index++)));
                
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setSalesLeadEmployee(null);
                } else {
                    contract.setSalesLeadEmployee(new Employee(linkID));
                }
                
                linkID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contract.setSalesEmployee2(null);
                } else {
                    contract.setSalesEmployee2(new Employee(linkID));
                }
                
                contract.setSalesEmployee1Percentage(rs.getDouble(index++));
                contract.setSalesEmployee2Percentage(rs.getDouble(index++));
                contract.setPurchaseOrderType(rs.getInt(index++));
                contract.setAllowNonContractEmbTemp("Y".equals(rs.getString(index++)));
                contract.setAllowNonContractWearerFunc("Y".equals(rs.getString(index++)));
                contract.setBranded("Y".equals(rs.getString(index++)));
                contract.setQuantityManagement("Y".equals(rs.getString(index++)));
                contract.setContractDocumentURL(rs.getString(index++));
            } else {
                // A missing row for the ID is reported as an SQLException carrying the
                // NO_DATA_FOUND code, so the caller sees a deleted contract as an error rather
                // than an empty object.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            // Only the result set is closed; the statement came from the caller and stays the
            // caller's to close.
            DbUtils.close(rs);
        }
    }

    @Override
    public void loadEmployeeData(PersistentObject po) throws ServerArchipelException {
        // Fills the four employee stubs set by the row mapping in place through genericLoadInfo;
        // links that are null are skipped, and no employee object is replaced.
        Contract contract = (Contract) po;
        if (contract.getSalesEmployee() != null) {
            this.genericLoadInfo(contract.getSalesEmployee());
        }
        if (contract.getAccountManager() != null) {
            this.genericLoadInfo(contract.getAccountManager());
        }
        if (contract.getSalesLeadEmployee() != null) {
            this.genericLoadInfo(contract.getSalesLeadEmployee());
        }
        if (contract.getSalesEmployee2() != null) {
            this.genericLoadInfo(contract.getSalesEmployee2());
        }
    }

    @Override
    public void loadDetails(Contract po)
            throws ServerArchipelException {

        // Completes a contract already read by loadInfo with its related data, one lookup per
        // link, so a single call runs several queries.
        Contract contract = po;

        // The null first argument and the contract ID are passed to loadBothPricelists, and the
        // result replaces the contract's general price list data.
        contract.setContractGeneralPricelist(pdGeneralPriceList.loadBothPricelists(null, contract.getID()));

        // The settings delegate is fetched from the Spring context on each call instead of being
        // held in a field.
        IPDContractComponentGrmSettings pdContractComponentGrmSettings = Main.getBean(IPDContractComponentGrmSettings.class);

        long nameLabelID = pdContractComponentGrmSettings.existsNameLabelLayout(contract.getID());
        // existsNameLabelLayout returns an ID; any value above 0 counts as a present name label
        // layout, so 0 or a negative value means there is none.
        contract.setNameLabelLayoutPresent(nameLabelID > 0);

        this.loadEmployeeData(po);

        if (contract.getContactPerson() != null) {
            this.genericLoadInfo(contract.getContactPerson());
        }
        if (contract.getCustomer() != null) {
            // The ID-only customer stub is replaced by a new Customer object, so any reference a
            // caller still holds to the old stub is not updated.
            Customer customer = pdCustomer.getCustomerDetailsForUniqueItem(contract.getCustomer().getID(), true);
            Currency currency = pdCustomer.getCustomerCurrency(contract.getCustomer().getID());

            contract.setCustomer(customer);
            // The customer's currency comes from a separate query and is set on the new customer
            // object after the swap.
            contract.getCustomer().setCurrency(currency);
        }
        // Status, currency, transaction type and compliancy template are loaded fully with
        // genericLoad, while the contact person and master agreement use genericLoadInfo.
        if (contract.getStatus() != null) {
            this.genericLoad(contract.getStatus());
        }

        if (contract.getCurrency() != null) {
            this.genericLoad(contract.getCurrency());
        }

        if (contract.getTransactionType() != null) {
            this.genericLoad(contract.getTransactionType());
        }

        if (contract.getMasterAgreement() != null) {
            this.genericLoadInfo(contract.getMasterAgreement());
        }

        if (contract.getCompliancyTemplate() != null) {
            this.genericLoad(contract.getCompliancyTemplate());
        }
        
        populateFlexFields(contract);
    }

    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
            throws Exception {
        // Binds every column of the contract to either the insert or the update template. The bind
        // order must match getSQLInsert and getSQLUpdate column by column, with the ID first for
        // an insert and last, in the WHERE clause, for an update. Returns the new ID on create and
        // 0 on store.
        long id = 0;
        int index = 1;
        int rows = 0;
        Contract contract = (Contract) po;

        // Only an insert draws a new ID; it is written into the contract before binding so that
        // the object and the new row share it, and later hooks such as actionsAfterCreatePO can
        // use it.
        if (createOperation) {
            try {
                id = getTableNextID(Transaction.getConnection(), "CONTRACT");
            } catch (Exception ex) {
                // Any failure to get the next ID is replaced by an SQLException with the localized
                // msgFail_to_get_nextID text; the original exception is not attached.
                throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"));
            }

            contract.setID(id);
            stmt.setLong(index++, contract.getID());
        }
        stmt.setString(index++, contract.getCode());
        stmt.setString(index++, contract.getDescription());
        // Contract type has no null branch, so a contract without a type fails here with a
        // NullPointerException before anything is written.
        stmt.setLong(index++, contract.getContractType().getID());
        if (contract.getUserGroup() == null) {
            // Nullable links are bound as typed NULLs, NUMERIC for IDs and VARCHAR for texts, so
            // the row keeps NULL rather than 0 and the readers' wasNull checks give null links
            // back.
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getUserGroup().getID());
        }
        if (contract.getContractDocument() == null) {
            stmt.setNull(index++, java.sql.Types.VARCHAR);
        } else {
            stmt.setString(index++, contract.getContractDocument());
        }
        if (contract.getSalesEmployee() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getSalesEmployee().getID());
        }

        
        // Booleans are stored as 'Y' or 'N', the same encoding that every reader in this class
        // compares against.
        stmt.setString(index++, contract.isCommisionPayableSales() ? "Y":"N");

        
        if (contract.getAccountManager() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getAccountManager().getID());
        }

        
        stmt.setString(index++, contract.isCommisionPayableAccMgr() ? "Y":"N");

        
        if (contract.getCustomer() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getCustomer().getID());
        }
        if (contract.getOwner() == null) {
            stmt.setNull(index++, java.sql.Types.VARCHAR);
        } else {
            stmt.setString(index++, contract.getOwner());
        }
        if (contract.getAddress() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getAddress().getID());
        }
        if (contract.getCountry() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getCountry().getID());
        }
        if (contract.getCvrNumber() == null) {
            stmt.setNull(index++, java.sql.Types.VARCHAR);
        } else {
            stmt.setString(index++, contract.getCvrNumber());
        }
        if (contract.getPhoneNumber() == null) {
            stmt.setNull(index++, java.sql.Types.VARCHAR);
        } else {
            stmt.setString(index++, contract.getPhoneNumber());
        }
        stmt.setDate(index++, contract.getSignDate());
        stmt.setDate(index++, contract.getStartDate());
        stmt.setDate(index++, contract.getEndDate());
        stmt.setShort(index++, contract.getDuration());
        stmt.setShort(index++, contract.getTermOfNotice());
        stmt.setDate(index++, contract.getTerminationDate());
        stmt.setDate(index++, contract.getRenegotiationDate());
        stmt.setString(index++, contract.isWarnPriceIncrease() ? "Y" : "N");
        stmt.setShort(index++, contract.getWarnPriceIncreaseDays());
        stmt.setShort(index++, contract.getAutExtensionPeriod());
        if (contract.getContactPerson() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getContactPerson().getID());
        }
        if (contract.getContactPersonName() == null) {
            stmt.setNull(index++, java.sql.Types.VARCHAR);
        } else {
            stmt.setString(index++, contract.getContactPersonName());
        }
        if (contract.getGainReason() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getGainReason().getID());
        }
        if (contract.getGainCompetitor() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getGainCompetitor().getID());
        }
        if (contract.getLostReason() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getLostReason().getID());
        }
        if (contract.getLostCompetitor() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getLostCompetitor().getID());
        }
        stmt.setDate(index++, contract.getStartDatePriceIncrease());
        stmt.setShort(index++, contract.getUpdateEvery());
        stmt.setDate(index++, contract.getPreviousPriceIncrease());
        stmt.setDate(index++, contract.getNextSchedulePriceIncrease());
        // The agreed price index, unlike the not-agreed one below, has no null branch, so it must
        // be set before the contract is saved.
        stmt.setLong(index++, contract.getAgreedPriceIndex().getID());
        if (contract.getNotAgreedPriceIndex() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getNotAgreedPriceIndex().getID());
        }
        stmt.setString(index++, contract.isAllowNotAgreedPriceLists() ? "Y" : "N");
        stmt.setString(index++, contract.getPurchaseOrder());
        stmt.setInt(index++, contract.getPurchaseOrderValue());
        stmt.setDate(index++, contract.getPurchaseOrderExpirationDate());
        stmt.setShort(index++, contract.getEstimatedweeklysales());
        stmt.setString(index++, contract.getRemark());
        // The audit pair comes from the caller's system user ID and the current time, not from the
        // values held in the contract object.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        // A contract saved without a status gets the status ID that AppServer returns for type CO
        // and code 20 in the default locale, on both insert and update.
        if (contract.getStatus() == null) {
            long approvedStatusID = AppServer.getInstance().getStatusID("CO", "20", Locale.getDefault());
            stmt.setLong(index++, approvedStatusID);
        } else {
            stmt.setLong(index++, contract.getStatus().getID());
        }
        
        // CATEGORY is stored as an int code; actionsAfterCreatePO treats category 3 specially, and
        // the route service queries treat category 4 specially.
        stmt.setInt(index++, contract.getCategory());
        
        if (contract.getMasterAgreement() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getMasterAgreement().getID());
        }
        
        if (contract.getCurrency() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getCurrency().getID());
        }
                    
        stmt.setString(index++, contract.getEmail());
        if (contract.getTransactionType() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getTransactionType().getID());
        }
        
        if (contract.getCompliancyTemplate() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getCompliancyTemplate().getID());
        }
        stmt.setInt(index++, contract.getGarmentsContract());
        stmt.setString(index++, contract.isAllowNonContractProducts() ? "Y":"N");
        stmt.setString(index++, contract.isUseProdSizeSurchargePricing() ? "Y":"N");
        
        if (contract.getSalesLeadEmployee() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getSalesLeadEmployee().getID());
        }
        
        if (contract.getSalesEmployee2() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, contract.getSalesEmployee2().getID());
        }
        
        stmt.setDouble(index++, contract.getSalesEmployee1Percentage());
        stmt.setDouble(index++, contract.getSalesEmployee2Percentage());
        stmt.setInt(index++, contract.getPurchaseOrderType());
        stmt.setString(index++, contract.isAllowNonContractEmbTemp() ? "Y" : "N");
        stmt.setString(index++, contract.isAllowNonContractWearerFunc() ? "Y" : "N");
        stmt.setString(index++, contract.isBranded() ? "Y" : "N");
        stmt.setString(index++, contract.isQuantityManagement() ? "Y" : "N");
        if (contract.getContractDocumentURL() == null) {
            stmt.setNull(index++, java.sql.Types.VARCHAR);
        } else {
            stmt.setString(index++, contract.getContractDocumentURL());
        }

        // For an update the last parameter is the WHERE CONTRACT_ID, taken from po; an insert
        // bound its ID first instead, so the two paths bind the same middle block in the same
        // order.
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }

        rows = stmt.executeUpdate();
        // An update that touched no row means the contract no longer exists and is reported as
        // NO_DATA_FOUND; the row count of an insert is not checked.
        if ((!createOperation) && (rows == 0)) {
            throw new SQLException("", "", (ExceptionHandlerServer.NO_DATA_FOUND));
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, Contract po, long sysUserID)
            throws Exception {
        // Insert path of createOrStore; the returned ID has already been set on po.
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, Contract po, long sysUserID)
            throws Exception {
        // Update path of createOrStore; its 0 result is dropped.
        createOrStore(stmt, po, sysUserID, false);
    }

    private static String getSQLSelectAll() {
        // The column order here fixes the read order of getCollection, and the trailing where 0=0
        // lets callers append AND clauses without a separate WHERE.
        return "select CONTRACT_ID, CODE, DESCRIPTION, CONTRACTTYPE_ID, USERGROUP_ID, CONTRACTDOCUMENT, SALESEMPLOYEE_ID, COMMISIONPAYABLESALES, ACCOUNTMANAGER_ID, COMMISIONPAYABLEACCMGR, CUSTOMER_LINK_ID, OWNER, ADDRESS_ID, COUNTRY_ID, CVRNUMBER, PHONENUMBER, SIGNDATE, STARTDATE, ENDDATE, DURATION, TERMOFNOTICE, TERMINATIONDATE, RENEGOTIATIONDATE, WARNPRICEINCREASE, WARNDAYSPRICEINCREASE, AUTEXTENSIONPERIOD, CONTACTPERSON_ID, CONTACTPERSONNAME, GAINREASON_ID, GAINCOMPETITOR_ID, LOSTREASON_ID, LOSTCOMPETITOR_ID, STARTDATEPRICEINCREASE, UPDATEEVERY, PREVIOUSPRICEINCREASE, NEXTSCHEDULEPRICEINCREASE, AGREEDPRICEINDEX_ID, NOTAGREEDPRICEINDEX_ID, ALLOWNOTAGREEDPRICELISTS, PURCHASEORDER, PURCHASEORDERVALUE, PURCHASEORDEREXPIRATIONDATE, ESTIMATEDWEEKLYSALES, REMARK, SYSTEMUSER_ID, TIMESTAMP, STATUS_ID, CATEGORY, MASTERAGREEMENT_ID, CURRENCY_ID, EMAIL, TRANSACTIONTYPE_ID, "
                + " COMPLIANCYTEMPLATE_ID, GARMENTSCONTRACT, ALLOWNONCONTRACTPRODUCTS, USEPRODSIZESURCHARGEPRICING, SALESLEADEMPLOYEE_ID, "
                + " SALESEMPLOYEE2_ID, SALESEMPLOYEE1PERCENTAGE, SALESEMPLOYEE2PERCENTAGE, PURCHASEORDERTYPE, ALLOWNONCONTRACTEMBTEMP, ALLOWNONCONTRACTWEARERFUNC, "
            + " BRANDED, QUANTITYMANAGEMENT, CONTRACTDOCUMENTURL from CONTRACT "
                + " where 0=0";
    }


    private static String getSQLSelectOneRecord() {
        // Same columns in the same order as getSQLSelectAll, restricted to one CONTRACT_ID, which
        // loadInfo binds and then reads from column 2 on.
        return "select "
                + "CONTRACT_ID, "
                + "CODE, "
                + "DESCRIPTION, "
                + "CONTRACTTYPE_ID, "
                + "USERGROUP_ID, "
                + "CONTRACTDOCUMENT, "
                + "SALESEMPLOYEE_ID, "
                + "COMMISIONPAYABLESALES, "
                + "ACCOUNTMANAGER_ID, "
                + "COMMISIONPAYABLEACCMGR, "
                + "CUSTOMER_LINK_ID, "
                + "OWNER, "
                + "ADDRESS_ID, "
                + "COUNTRY_ID, "
                + "CVRNUMBER, "
                + "PHONENUMBER, "
                + "SIGNDATE, "
                + "STARTDATE, "
                + "ENDDATE, "
                + "DURATION, "
                + "TERMOFNOTICE, "
                + "TERMINATIONDATE, "
                + "RENEGOTIATIONDATE, "
                + "WARNPRICEINCREASE, "
                + "WARNDAYSPRICEINCREASE, "
                + "AUTEXTENSIONPERIOD, "
                + "CONTACTPERSON_ID, "
                + "CONTACTPERSONNAME, "
                + "GAINREASON_ID, "
                + "GAINCOMPETITOR_ID, "
                + "LOSTREASON_ID, "
                + "LOSTCOMPETITOR_ID, "
                + "STARTDATEPRICEINCREASE, "
                + "UPDATEEVERY, "
                + "PREVIOUSPRICEINCREASE, "
                + "NEXTSCHEDULEPRICEINCREASE, "
                + "AGREEDPRICEINDEX_ID, "
                + "NOTAGREEDPRICEINDEX_ID, "
                + "ALLOWNOTAGREEDPRICELISTS, "
                + "PURCHASEORDER, "
                + "PURCHASEORDERVALUE, "
                + "PURCHASEORDEREXPIRATIONDATE, "
                + "ESTIMATEDWEEKLYSALES, "
                + "REMARK, "
                + "SYSTEMUSER_ID, "
                + "TIMESTAMP, "
                + "STATUS_ID, "
                + "CATEGORY, "
                + "MASTERAGREEMENT_ID, "
                + "CURRENCY_ID, "
                + "EMAIL, "
                + "TRANSACTIONTYPE_ID, "
                + " COMPLIANCYTEMPLATE_ID, "
                + "GARMENTSCONTRACT, "
                + "ALLOWNONCONTRACTPRODUCTS, "
                + "USEPRODSIZESURCHARGEPRICING, "
                + "SALESLEADEMPLOYEE_ID, "
                + " SALESEMPLOYEE2_ID, "
                + "SALESEMPLOYEE1PERCENTAGE, "
                + "SALESEMPLOYEE2PERCENTAGE, "
                + "PURCHASEORDERTYPE, "
                + "ALLOWNONCONTRACTEMBTEMP, "
                + "ALLOWNONCONTRACTWEARERFUNC, "
                + " BRANDED, "
                + "QUANTITYMANAGEMENT, "
                + "CONTRACTDOCUMENTURL" 
                + " from CONTRACT "
                + " where CONTRACT_ID = ?";
    }

    private static String getSQLInsert() {
        // 66 columns and 66 placeholders from getParams(66); createOrStore binds them in this
        // order with CONTRACT_ID first, so a new column needs an entry here, one in getSQLUpdate
        // and a bind in createOrStore at the same position.
        return "insert into CONTRACT ("
                + "CONTRACT_ID, "
                + "CODE, "
                + "DESCRIPTION, "
                + "CONTRACTTYPE_ID, "
                + "USERGROUP_ID, "
                + "CONTRACTDOCUMENT, "
                + "SALESEMPLOYEE_ID, "
                + "COMMISIONPAYABLESALES, "
                + "ACCOUNTMANAGER_ID, "
                + "COMMISIONPAYABLEACCMGR, "
                + "CUSTOMER_LINK_ID, "
                + "OWNER, "
                + "ADDRESS_ID, "
                + "COUNTRY_ID, "
                + "CVRNUMBER, "
                + "PHONENUMBER, "
                + "SIGNDATE, "
                + "STARTDATE, "
                + "ENDDATE, "
                + "DURATION, "
                + "TERMOFNOTICE, "
                + "TERMINATIONDATE, "
                + "RENEGOTIATIONDATE, "
                + "WARNPRICEINCREASE, "
                + "WARNDAYSPRICEINCREASE, "
                + "AUTEXTENSIONPERIOD, "
                + "CONTACTPERSON_ID, "
                + "CONTACTPERSONNAME, "
                + "GAINREASON_ID, "
                + "GAINCOMPETITOR_ID, "
                + "LOSTREASON_ID, "
                + "LOSTCOMPETITOR_ID, "
                + "STARTDATEPRICEINCREASE, "
                + "UPDATEEVERY, "
                + "PREVIOUSPRICEINCREASE, "
                + "NEXTSCHEDULEPRICEINCREASE, "
                + "AGREEDPRICEINDEX_ID, "
                + "NOTAGREEDPRICEINDEX_ID, "
                + "ALLOWNOTAGREEDPRICELISTS, "
                + "PURCHASEORDER, "
                + "PURCHASEORDERVALUE, "
                + "PURCHASEORDEREXPIRATIONDATE, "
                + "ESTIMATEDWEEKLYSALES, "
                + "REMARK, "
                + "SYSTEMUSER_ID, "
                + "TIMESTAMP, "
                + "STATUS_ID, "
                + "CATEGORY, "
                + "MASTERAGREEMENT_ID, "
                + " CURRENCY_ID, "
                + "EMAIL, "
                + "TRANSACTIONTYPE_ID, "
                + "COMPLIANCYTEMPLATE_ID, "
                + "GARMENTSCONTRACT, "
                + " ALLOWNONCONTRACTPRODUCTS, "
                + "USEPRODSIZESURCHARGEPRICING, "
                + "SALESLEADEMPLOYEE_ID, "
                + "SALESEMPLOYEE2_ID, "
                + "SALESEMPLOYEE1PERCENTAGE, "
                + "SALESEMPLOYEE2PERCENTAGE, "
                + " PURCHASEORDERTYPE, "
                + "ALLOWNONCONTRACTEMBTEMP, "
                + "ALLOWNONCONTRACTWEARERFUNC, "
                + "BRANDED, "
                + "QUANTITYMANAGEMENT, "
                + "CONTRACTDOCUMENTURL) "
                + " values ( "
                + getParams(66)
                + " )";
    }

    public static String getSQLContractHasComponents() {

        // Returns an AND clause that is true when any of seven component or billing comment tables
        // holds a row for CONTRACT.CONTRACT_ID, so it only works inside a query that names the
        // contract table CONTRACT.
        String sql = "and (exists\n"
                + "        (select 1\n"
                + "           from contractcomponentgrmcharges g\n"
                + "          where g.contract_id = CONTRACT.CONTRACT_ID) or exists\n"
                + "        (select 1\n"
                + "           from contractcomponentgrmsettings gs\n"
                + "          where gs.contract_id = CONTRACT.CONTRACT_ID) or exists\n"
                + "        (select 1\n"
                + "           from contractcomponentbilling b\n"
                + "          where b.contract_id = CONTRACT.CONTRACT_ID) or exists\n"
                + "        (select 1\n"
                + "           from contractcomponentpayment p\n"
                + "          where p.contract_id = CONTRACT.CONTRACT_ID) or exists\n"
                + "        (select 1\n"
                + "           from contractcomponentmisc m\n"
                + "          where m.contract_id = CONTRACT.CONTRACT_ID) or exists\n"
                + "        (select 1\n"
                + "           from contractcomponentbgprotection bg\n"
                + "          where bg.contract_id = CONTRACT.CONTRACT_ID) or exists\n"
                + "        (select 1\n"
                + "           from contractbillingcomments bc\n"
                + "          where bc.contract_id = CONTRACT.CONTRACT_ID)) ";
        return sql;

    }

    private static String getSQLUpdate() {
        // 65 SET columns in the insert order without CONTRACT_ID, then the ID in the WHERE,
        // matching the store path of createOrStore one for one.
        return "update CONTRACT set "
                + "CODE = ?, "
                + "DESCRIPTION = ?, "
                + "CONTRACTTYPE_ID = ? , "
                + "USERGROUP_ID = ?, "
                + "CONTRACTDOCUMENT = ?, "
                + "SALESEMPLOYEE_ID = ?, "
                + "COMMISIONPAYABLESALES = ?, "
                + "ACCOUNTMANAGER_ID = ?, "
                + "COMMISIONPAYABLEACCMGR = ?, "
                + "CUSTOMER_LINK_ID = ?, "
                + "OWNER = ?, "
                + "ADDRESS_ID = ?, "
                + "COUNTRY_ID = ?, "
                + "CVRNUMBER = ?, "
                + "PHONENUMBER = ?, "
                + "SIGNDATE = ?, "
                + "STARTDATE = ?, "
                + "ENDDATE = ?, "
                + "DURATION = ?, "
                + "TERMOFNOTICE = ?, "
                + "TERMINATIONDATE = ?, "
                + "RENEGOTIATIONDATE = ?, "
                + "WARNPRICEINCREASE = ?, "
                + "WARNDAYSPRICEINCREASE = ?, "
                + "AUTEXTENSIONPERIOD = ?, "
                + "CONTACTPERSON_ID = ?, "
                + "CONTACTPERSONNAME = ?, "
                + "GAINREASON_ID = ?, "
                + "GAINCOMPETITOR_ID = ?, "
                + "LOSTREASON_ID = ?, "
                + "LOSTCOMPETITOR_ID = ?, "
                + "STARTDATEPRICEINCREASE = ?, "
                + "UPDATEEVERY = ?, "
                + "PREVIOUSPRICEINCREASE = ?, "
                + "NEXTSCHEDULEPRICEINCREASE = ?, "
                + "AGREEDPRICEINDEX_ID = ?, "
                + "NOTAGREEDPRICEINDEX_ID = ?, "
                + "ALLOWNOTAGREEDPRICELISTS = ?, "
                + "PURCHASEORDER = ?, "
                + "PURCHASEORDERVALUE = ?, "
                + "PURCHASEORDEREXPIRATIONDATE = ?, "
                + "ESTIMATEDWEEKLYSALES = ?, "
                + "REMARK = ?, "
                + "SYSTEMUSER_ID = ?, "
                + "TIMESTAMP = ?, "
                + "STATUS_ID = ?, "
                + "CATEGORY = ?, "
                + "MASTERAGREEMENT_ID = ?, "
                + "CURRENCY_ID = ?, "
                + "EMAIL = ?, "
                + "TRANSACTIONTYPE_ID = ?, "
                + " COMPLIANCYTEMPLATE_ID = ?, "
                + "GARMENTSCONTRACT = ?, "
                + "ALLOWNONCONTRACTPRODUCTS = ?, "
                + "USEPRODSIZESURCHARGEPRICING = ?, "
                + "SALESLEADEMPLOYEE_ID = ?, "
                + "SALESEMPLOYEE2_ID = ? , "
                + "SALESEMPLOYEE1PERCENTAGE = ?, "
                + "SALESEMPLOYEE2PERCENTAGE = ?, "
                + "PURCHASEORDERTYPE = ?, "
                + "ALLOWNONCONTRACTEMBTEMP = ?, "
                + " ALLOWNONCONTRACTWEARERFUNC = ?, "
                + "BRANDED = ?, "
                + "QUANTITYMANAGEMENT = ?, "
                + "CONTRACTDOCUMENTURL = ? " 
                + " where CONTRACT_ID = ? ";
    }

    private static String getSQLDelete() {
        // The single placeholder is the contract ID; dependent rows in other tables are not
        // touched here.
        return "delete from CONTRACT where CONTRACT_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        // Locks the row with FOR UPDATE and returns SYSTEMUSER_ID and TIMESTAMP, the audit pair
        // every write in this class refreshes; the lock lasts until the transaction ends.
        return "select SYSTEMUSER_ID, TIMESTAMP from CONTRACT where CONTRACT_ID = ? for update ";
    }


	/**
	 * This method returns a list of contracts that meet a criteria. It is
	 * intended to be used for search fields.
	 */
	@Override
	public ArrayList getCollectionForSearchField(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException {
		// The proxy listener exists only when a callback was passed, and every progress call below
		// is guarded by a null check on it.
		ProxyCallbackProgressListener proxyPL = null;
		ArrayList dataArray = new ArrayList();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;

		int index;

		String orderByColumn = null;
		boolean justFirstRecord = false;

		try {
			// The bar starts at 100 units and is reset to the real row count once the query has
			// run.
			if (pl != null) {
				proxyPL = new ProxyCallbackProgressListener(pl);
				proxyPL.setNoOfUnitsBar(100);
				proxyPL.startProcess();
				proxyPL.setMessage("");
			}

// DO SOME PRECHECKS

			SelectionCriteria.ConditionObject co = null;

			// justFirstRecord, contractComponents, orderByColumnName, orderType and the master
			// agreement filter are control conditions, not columns; each is removed from sc before
			// getSQLWhere runs so that none of them becomes a WHERE clause or a bind value.
			co = sc.getConditionForField("justFirstRecord");

			if (co != null) {
				// When set, the loop below stops after the first contract it reads.
				justFirstRecord = ((Boolean) co.value).booleanValue();
				sc.removeCondition(co);
			}
			// if this condition exists, then contracts with components are wanted
			boolean existsComponents = false;
			// getAndRemoveCondition takes the condition out in one step; an absent or false value
			// leaves the components clause off.
			co = sc.getAndRemoveCondition("contractComponents");
			if (co != null && ((Boolean) co.value).booleanValue()) {
				existsComponents = true;
			}

			co = sc.getConditionForField("orderByColumnName");
			if (co != null) {
				orderByColumn = (String) co.value;
				sc.removeCondition(co);
				co = sc.getConditionForField("orderType");
				if (co != null) {
					orderByColumn += " " + (String) co.value;
					sc.removeCondition(co);
				}
			}
			boolean isMasterAgreementFilter = false;
			String sqlStatementSC = "";

			// The master agreement filter text is kept apart in sqlStatementSC and appended after
			// the base query; isMasterAgreementFilter lets the diagnosis below mention this filter
			// as a possible reason.
			if (sc.getConditionForField("masterAgreementFilterForAddContractToCustomer") != null) {
				co = sc.getConditionForField("masterAgreementFilterForAddContractToCustomer");
				sqlStatementSC +=
					"   AND (CONTRACT.CURRENCY_ID IS NULL OR "
						+ "       CONTRACT.CURRENCY_ID = (SELECT CUST.CURRENCY_ID "
						+ "                           FROM CUSTOMER CUST "
						+ "                          WHERE CUST.CUSTOMER_ID = "
						+ ((Long) co.value).longValue()
						+ ")) "
						+ "   AND CONTRACT.STATUS_ID IN "
						+ "       (SELECT S.STATUS_ID FROM STATUS S WHERE S.CODE IN ("
						+ "20"
						+ ", "
						+ "30"
						+ "))"
						+ "\t\tAND (((CONTRACT.CUSTOMER_LINK_ID IS NOT NULL) AND "
						+ "       ((CONTRACT.CUSTOMER_LINK_ID = C.CUSTOMER_ID) OR "
						+ "       (CONTRACT.CUSTOMER_LINK_ID = C.DEBTOR_ID) OR "
						+ "       (CONTRACT.CUSTOMER_LINK_ID = C.MASTERACCOUNT_ID))) OR "
						+ "       (CONTRACT.CUSTOMER_LINK_ID IS NULL))";

				sc.removeCondition(co);
				isMasterAgreementFilter = true;

			}

			String sqlcomp = "";
			// The components clause from getSQLContractHasComponents is added only when the
			// contractComponents condition was true.
			if (existsComponents) {
				sqlcomp = getSQLContractHasComponents();
			}

			// Called after all control conditions are gone, so the WHERE text and the later bind
			// values cover only real column filters.
			String sqlWhere = getSQLWhere(sc);

			// Customer, account manager, system user, master agreement and compliancy template are
			// outer joins, so a missing link keeps the contract, while CONTRACTTYPE is an inner
			// join and drops contracts without a type.
			sqlStatement = "SELECT CONTRACT.CONTRACT_ID, CONTRACT.CODE, CONTRACT.DESCRIPTION,\n"
				+ "\t\t\t\tCONTRACT.CONTRACTTYPE_ID, CONTRACT.OWNER, CONTRACT.CUSTOMER_LINK_ID,\n"
				+ "\t\t\t\tCONTRACT.STARTDATE, CONTRACT.ENDDATE, CONTRACT.SIGNDATE,\n"
				+ "\t\t\t\tCONTRACT.ACCOUNTMANAGER_ID, CONTRACT.DURATION, CONTRACT.TERMOFNOTICE,\n"
				+ "\t\t\t\tCONTRACT.TERMINATIONDATE, CONTRACT.AUTEXTENSIONPERIOD, CONTRACT.PURCHASEORDER,\n"
				+ "\t\t\t\tCONTRACT.SYSTEMUSER_ID, CONTRACT.TIMESTAMP, "
				+ "\t\t\t\tCT.CODE, CT.DESCRIPTION,\n"
				+ "\t\t\t\tEMPLOYEE.NAME\n"
				+ ",\t\t\t\tC.CUSTOMERNUMBER, C.NAME, "
				+ "\t\t\t\tSU.USERNAME, CONTRACT.RENEGOTIATIONDATE, "
				+ "\t\t\t\tCONTRACT.WARNPRICEINCREASE, CONTRACT.WARNDAYSPRICEINCREASE, CONTRACT.CATEGORY, CONTRACT.MASTERAGREEMENT_ID, "
				+ "\t\t\t\tMA.CODE, MA.DESCRIPTION, CTP.COMPLIANCYTEMPLATE_ID, CTP.CODE, CTP.DESCRIPTION, CONTRACT.GARMENTSCONTRACT, CONTRACT.CURRENCY_ID,"
				+ "        CONTRACT.SALESEMPLOYEE2_ID, CONTRACT.SALESEMPLOYEE1PERCENTAGE, CONTRACT.SALESEMPLOYEE2PERCENTAGE "
				+ "  FROM CONTRACT LEFT OUTER JOIN CUSTOMER C ON CONTRACT.CUSTOMER_LINK_ID = C.CUSTOMER_ID \n"
				+ "               LEFT OUTER JOIN EMPLOYEE ON CONTRACT.ACCOUNTMANAGER_ID  = EMPLOYEE.EMPLOYEE_ID \n"
				+ "               LEFT OUTER JOIN SYSTEMUSER SU ON CONTRACT.SYSTEMUSER_ID = SU.SYSTEMUSER_ID "
				+ "\t\t\t\t\t\t\t\tLEFT OUTER JOIN MASTERAGREEMENT MA ON CONTRACT.MASTERAGREEMENT_ID = MA.MASTERAGREEMENT_ID"
				+ "\t\t\t\t\t\t\t\tLEFT OUTER JOIN COMPLIANCYTEMPLATE CTP ON CTP.COMPLIANCYTEMPLATE_ID = CONTRACT.COMPLIANCYTEMPLATE_ID,"
				+ "       CONTRACTTYPE CT\n" +
				" WHERE CONTRACT.CONTRACTTYPE_ID = CT.CONTRACTTYPE_ID \n" +
				sqlcomp;

			// The master agreement filter goes after the components clause and before the criteria
			// clause.
			sqlStatement += sqlStatementSC;

			if (sqlWhere != null) {
				// The criteria clause comes last, so its placeholders are the only ones in the
				// statement and doBindVariables can number them from 1.
				sqlStatement += "AND " + sqlWhere;
			}
			// Results always come sorted by contract code.
			sqlStatement += " ORDER BY CONTRACT.CODE ";

			// A scroll-insensitive result set is needed so that rs.last can count the rows for the
			// progress bar and beforeFirst can rewind before reading.
			stmt = con.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();
			// The list is replaced by a fresh one sized from the fetch size.
			dataArray = new ArrayList(rs.getFetchSize());

			boolean oneRecordFound = false;
			// Rows are counted only when a progress listener exists; a count of 0 leaves the bar
			// at 100 units.
			if (proxyPL != null && rs.last()) {
				int unitsBar = rs.getRow();
				if (unitsBar > 0) {
					proxyPL.setNoOfUnitsBar(unitsBar);
				}
				rs.beforeFirst();
			}

			while (rs.next()) {
				index = 1;
				// there is at least one record
				oneRecordFound = true;
				// Columns are read by position in the order of the select above; each optional
				// link skips its joined columns when absent so the following reads stay aligned.
				Contract contract = new Contract(rs.getLong(index++));
				contract.setCode(rs.getString(index++));

				contract.setDescription(rs.getString(index++));

				// CONTRACTTYPE_ID cannot be NULL here because of the inner join with CT, so no
				// wasNull check is made.
				contract.setContractType(new ContractType(rs.getLong(index++)));

				contract.setOwner(rs.getString(index++));

				long idCust = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setCustomer(null);
				} else {
					contract.setCustomer(new Customer(idCust));
				}

				contract.setStartDate(rs.getDate(index++));

				contract.setEndDate(rs.getDate(index++));

				contract.setSignDate(rs.getDate(index++));

				long idAccMgr = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setAccountManager(null);
				} else {
					contract.setAccountManager(new Employee(idAccMgr));
				}

				contract.setDuration(rs.getShort(index++));

				contract.setTermOfNotice(rs.getShort(index++));

				contract.setTerminationDate(rs.getDate(index++));

				contract.setAutExtensionPeriod(rs.getShort(index++));

				contract.setPurchaseOrder(rs.getString(index++));

				contract.setSystemUserID(rs.getLong(index++));

				contract.setTimestamp(rs.getTimestamp(index++));

				contract.getContractType().setCode(rs.getString(index++));

				contract.getContractType().setDescription(rs.getString(index++));

				// EMPLOYEE.NAME is stored only when the contract has an account manager; otherwise
				// the column is skipped to keep the positions aligned.
				if (contract.getAccountManager() != null)
					contract.getAccountManager().setName(rs.getString(index++));
				else {
					index++;
				}

				// Customer number and name are two columns, so a missing customer skips both.
				if (contract.getCustomer() != null) {
					contract.getCustomer().setNumber(rs.getLong(index++));
					contract.getCustomer().setName(rs.getString(index++));
				} else {
					index++;
					index++;
				}

				// SU.USERNAME comes from the outer join on SYSTEMUSER, giving the user of the
				// contract's last write.
				contract.setSystemUserName(rs.getString(index++));
				contract.setRenegotiationDate(rs.getDate(index++));
				contract.setWarnPriceIncrease("Y".equals(rs.getString(index++)));
				contract.setWarnPriceIncreaseDays(rs.getShort(index++));
				contract.setCategory(rs.getInt(index++));
				// A NULL master agreement leaves the link null and skips its code and description.
				long masterAgreementID = rs.getInt(index++);
				if (!rs.wasNull()) {
					contract.setMasterAgreement(new MasterAgreement(masterAgreementID));
					contract.getMasterAgreement().setCode(rs.getString(index++));
					contract.getMasterAgreement().setDescription(rs.getString(index++));
				} else {
					index++;
					index++;
				}

				// The compliancy template follows the same pattern: a NULL ID skips its code and
				// description.
				long compliancyTemplateID = rs.getInt(index++);
				if (!rs.wasNull()) {
					contract.setCompliancyTemplate(new CompliancyTemplate(compliancyTemplateID));
					contract.getCompliancyTemplate().setCode(rs.getString(index++));
					contract.getCompliancyTemplate().setDescription(rs.getString(index++));
				} else {
					index++;
					index++;
				}

				contract.setGarmentsContract(rs.getInt(index++));
				// CURRENCY_ID is read without a wasNull check, so a NULL gives a Currency with ID
				// 0.
				contract.setCurrency(new Currency(rs.getLong(index++)));

				// The second sales employee and both sales percentages close the row; getDouble
				// gives 0 for a NULL percentage.
				long salesEmployee2Id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setSalesEmployee2(null);
				} else {
					contract.setSalesEmployee2(new Employee(salesEmployee2Id));
				}

				contract.setSalesEmployee1Percentage(rs.getDouble(index++));
				contract.setSalesEmployee2Percentage(rs.getDouble(index++));

				populateFlexFields(contract);

				dataArray.add(contract);

				if (proxyPL != null) {
					proxyPL.incrementBar();
					proxyPL.setMessage("");
				}
				// With justFirstRecord the loop stops after the first contract, so the list holds
				// at most one entry.
				if (justFirstRecord)
					break;
			}
			// nothing found for a given contract code: tell the user which of the other conditions did not match
			if (!oneRecordFound && sqlWhere != null && sqlWhere.indexOf("CONTRACT.CODE = ?") >= 0) {
				// The diagnosis runs only when nothing matched and the criteria filtered on the
				// contract code. It builds a second query that keeps only the code filter and
				// selects the column behind each other condition, so the stored values can be
				// compared with the wanted ones one by one.
				String errorMsg = "";
				String newSql = "SELECT distinct CONTRACT.CONTRACT_ID ";

				// noOfCond counts only the conditions left after the control conditions were
				// removed.
				int noOfCond = sc.getNoConditions();
				int posToTakeObject = 0;
				int saveIndexContractCode = 0;

				StringBuilder newSqlSB = new StringBuilder();

				// The index of the code condition is remembered for binding; every other field
				// adds its column through getDBColumnByProperty, which throws for unknown names.
				for (int i = 0; i < noOfCond; i++) {
					if (sc.getField(i).equals("code")) {
						saveIndexContractCode = i;
					} else
						newSqlSB.append(", " + getDBColumnByProperty(sc.getField(i)));
				}
				// Only CUSTOMER is joined, as C, so only columns of CONTRACT and C can be named in
				// this query.
				newSql += newSqlSB.toString()
					+ " FROM CONTRACT LEFT OUTER JOIN CUSTOMER C ON CONTRACT.CUSTOMER_LINK_ID = C.CUSTOMER_ID "
					+ " WHERE CONTRACT.CODE = ? ";

				// The search statement is closed and its variable reused, so the finally block
				// closes the diagnosis statement instead.
				stmt.close();
				stmt = con.prepareStatement(newSql);
				// Only the code value is bound; the other conditions appear as selected columns,
				// not as filters.
				stmt.setObject(1, sc.getValue(saveIndexContractCode));

				rs = stmt.executeQuery();
				// A row means the code exists and another condition failed; no row means the code
				// itself is unknown and the msgPDContract4 text is used.
				if (rs.next()) {
					for (int i = 0; i < noOfCond; i++) {
						// Column 1 is CONTRACT_ID, so condition i is read at position i + 2.
						posToTakeObject = i + 2;
						if (!sc.getField(i).equals("code")) {
							Object dbObj = rs.getObject(posToTakeObject);
							Object wantedObg = sc.getValue(i);

							if (sc.getField(i).equals("description")) {
								// For description the stored text is compared through
								// realValueMatchWantedValue under the condition's operator, and a
								// mismatch adds a line carrying the stored text.
								if (!realValueMatchWantedValue(sc.getRelOperator(i), wantedObg, rs.getString(posToTakeObject))) {
									errorMsg += "\n - " + getResourceBundle().getString("msgPDContract1") + rs.getString(posToTakeObject);
								}
							} else if (sc.getField(i).equals("customernumber")) {
								// For customer number a NULL is passed as null, and a line is
								// added either way: msgPDContract3 on a mismatch, or
								// msgPDContract2 followed by the stored number.
								long customerNr = rs.getLong(posToTakeObject);
								Long customerNrLong = Long.valueOf(customerNr);
								if (rs.wasNull())
									customerNrLong = null;

								if (!realValueMatchWantedValue(sc.getRelOperator(i), wantedObg, customerNrLong)) {
									errorMsg += "\n -  " + getResourceBundle().getString("msgPDContract3");
								} else {
									errorMsg += "\n -  " + getResourceBundle().getString("msgPDContract2") + customerNr;
								}
							} else if (sc.getField(i).equals("customername")) {
								// Customer name follows the same pattern, with the stored name
								// added after msgPDContract2 when it matches.
								String customerName = rs.getString(posToTakeObject);
								if (rs.wasNull())
									customerName = null;

								if (!realValueMatchWantedValue(sc.getRelOperator(i), wantedObg, customerName)) {
									errorMsg += "\n -  " + getResourceBundle().getString("msgPDContract3");
								} else {
									errorMsg += "\n -  " + getResourceBundle().getString("msgPDContract2") + customerName;
								}
							} else {
								// noMatching records whether this condition produced a mismatch
								// line, which decides below whether the missing components are
								// named instead.
								boolean noMatching = false;
								// Numeric wanted values are compared as Long with NULL read as 0,
								// so for example a wanted 5 against a NULL column is compared with
								// 0 and reported with the value 0.
								if (wantedObg instanceof Long || wantedObg instanceof Integer) {
									long dbObjAsLong = rs.getLong(posToTakeObject);
									if (rs.wasNull())
										dbObjAsLong = 0;
									if (!realValueMatchWantedValue(sc.getRelOperator(i), wantedObg, Long.valueOf(dbObjAsLong))) {
										errorMsg +=
											"\n -  "
												+ getResourceBundle().getString("msgPDCustomer15")
												+ " "
												+ getDBColumnByProperty(sc.getField(i))
												+ ". "
												+ getResourceBundle().getString("msgPDCustomer37")
												+ " "
												+ dbObjAsLong
												+ ", "
												+ getResourceBundle().getString("msgPDCustomer38")
												+ " "
												+ getMsgShouldBe(sc.getRelOperator(i))
												+ " "
												+ wantedObg;
										noMatching = true;
									}
								} else if (!realValueMatchWantedValue(sc.getRelOperator(i), wantedObg, dbObj)) {
									// Other wanted values are compared with the raw column object,
									// and the line names the column, the stored value and the
									// wanted value with its operator text from getMsgShouldBe.
									errorMsg +=
										"\n -  "
											+ getResourceBundle().getString("msgPDCustomer15")
											+ " "
											+ getDBColumnByProperty(sc.getField(i))
											+ ". "
											+ getResourceBundle().getString("msgPDCustomer37")
											+ " "
											+ dbObj
											+ ", "
											+ getResourceBundle().getString("msgPDCustomer38")
											+ " "
											+ getMsgShouldBe(sc.getRelOperator(i))
											+ " ";
									// Boolean wanted values are shown as Y or N, the same encoding
									// used for flag columns in the table.
									if (wantedObg instanceof Boolean)
										errorMsg += ((Boolean) wantedObg).booleanValue() ? "Y" : "N";
									else
										errorMsg += wantedObg;
									noMatching = true;
								}

								// When components were requested and this condition matched, the
								// missing component data is named as the reason instead.
								if (existsComponents && !noMatching) {
									errorMsg += "\n -  " + getResourceBundle().getString("msgNoComponents");
								}
							}
							posToTakeObject++;
						}
					}
					// The master agreement filter cannot be checked column by column, so it is
					// named as a possible reason whenever it was set.
					if (isMasterAgreementFilter) {
						errorMsg += "\n -  " + getResourceBundle().getString("msgMasterAgreementFilter");
					}

				} else {
					// This replaces anything collected so far; the text says the code was not
					// found at all.
					errorMsg = "\n - " + getResourceBundle().getString("msgPDContract4");
				}
				// The collected reasons reach the caller as a WarningException, which the general
				// catch below passes to ExceptionHandlerServer.handle.
				throw new WarningException(errorMsg, "");
			}

		} catch (ProcessCancelledException pce) {
			// cancelled: return the contracts read so far
		} catch (Exception e) {
			// Any other failure, including the warning above, goes to the handler and the result
			// becomes null.
			ExceptionHandlerServer.handle(e);
			dataArray = null;
		} finally {
			// Closing and ending the progress run sit in their own try, so a failure there is
			// handled instead of hiding the result.
			try {
				DbUtils.close(rs, stmt);
				if (proxyPL != null)
					proxyPL.endProcess(getSession());
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return dataArray;
	}

	private void populateFlexFields(Contract contract) throws ServerArchipelException {
		// Attaches the contract's dialog flex fields, keyed by its ID and the simple class name
		// Contract, only while the FLEXFIELDS module is on; otherwise the contract keeps whatever
		// it had.
		if (hasFlexFields()) {
			contract.setAllDialogFlexFields(pdDialogFlexFields.loadAll(contract.getID(), Contract.class.getSimpleName()));
		}
	}

	/**
	 * Returns the DB table column for a specified property name of the bean.
	 *
	 * @param propertyName property name
	 * @return String DB table column matching the property name
	 */
	@Override
	public String getDBColumnByProperty(String propertyName) {
		// Maps criteria property names to qualified columns; customernumber and customername refer
		// to the alias C, so they only work in queries that join CUSTOMER as C, such as the search
		// field query.
		if (propertyName.equals("code"))
			return "CONTRACT.CODE";
		else if (propertyName.equals("description"))
			return "CONTRACT.DESCRIPTION";
		else if (propertyName.equals("customernumber"))
			return "C.CUSTOMERNUMBER";
		else if (propertyName.equals("customername"))
			return "C.NAME";
		else if (propertyName.equals("startDate"))
			return "CONTRACT.STARTDATE";
		else if (propertyName.equals("endDate"))
			return "CONTRACT.ENDDATE";
		else if (propertyName.equals("terminationDate"))
			return "CONTRACT.TERMINATIONDATE";
		else if (propertyName.equals("renegotiationDate"))
			return "CONTRACT.RENEGOTIATIONDATE";
		else if (propertyName.equals("warnpriceincrease"))
			return "CONTRACT.WARNPRICEINCREASE";
		else if (propertyName.equals("warndayspriceincrease"))
			return "CONTRACT.WARNDAYSPRICEINCREASE";
		else if (propertyName.equals("contractType"))
			return "CONTRACT.CONTRACTTYPE_ID";
		else if (propertyName.equals("contractCategory"))
			return "CONTRACT.CATEGORY";
		else if (propertyName.equals("masteragreement_id"))
			return "CONTRACT.MASTERAGREEMENT_ID";
		else if (propertyName.equals("customer_link_id"))
			return "CONTRACT.CUSTOMER_LINK_ID";
		else if (propertyName.equals("compliancytemplate_id"))
			return "CONTRACT.COMPLIANCYTEMPLATE_ID";
		// An unknown property name throws IllegalArgumentException rather than returning null, so
		// a misspelt criteria field fails at query build time.
		throw new IllegalArgumentException("Wrong column property name : " + propertyName);
	}


  /**
   * Update contract prices for the plant process
   *
   * @param plantprocess is the reference to the plant process
   * @throws ServerArchipelException it is a technical or unexpected exception
   */
  @Override // inherit doc.
  public void updateContractPrices(PlantProcess plantprocess)
      throws ServerArchipelException
  {
    // Two bundles: Prices_Res gives the price type names for the log, Contract_Res goes to the
    // header and message builders.
    ABSResourceBundle resP = ABSResourceBundle.getBundle("Prices_Res");
    ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
    Connection con = Transaction.getConnection();
    ScheduledProcessLogFile logOk = null;
    PreparedStatement stmt = null;
    PreparedStatement stmtUpd = null;
    PreparedStatement st = null;
    PreparedStatement stmtWash = null;
    PreparedStatement stmtRent = null;
    PreparedStatement stmtRepl = null;
    PreparedStatement stmtSales = null;
    PreparedStatement stmtWeight = null;
    PreparedStatement stmtRepair = null;
    PreparedStatement stmtEmblem = null;
    PreparedStatement stmtInsurance = null;
    PreparedStatement stmtSpecial = null;
    ResultSet rs = null;
    // When the module check fails, EASYCARE counts as absent and insurance rows are labelled
    // INSURANCE in the log.
    boolean hasEasyCare=false;
    try {
      hasEasyCare = AppServer.getInstance().hasModule("EASYCARE");
    } catch (Exception e) {}
    // One date serves the whole run, so every selected contract and every new price row gets the
    // same day.
    Date today = new Date(System.currentTimeMillis());
    // Tracks the last contract handled so that its schedule is updated once even when it has
    // several price lists or price types.
    long prevContractID = -1l;
    long sysUserID = getSession().getSysUserProfile().getID();
    int rowsUpd = 0, contractUpd = 0, priceListUpd = 0, contractSkipped = 0;
    // percentage, washCOGorLOG and washTypeMsg are parallel by index; only wash prices use all
    // three slots, every other type uses slot 0 only.
    double[] percentage = {0, 0, 0};
    int[] washCOGorLOG = {1, 4, 2};
    String[] washTypeMsg = {"", "", ""};
    AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
    long absLogProcessJobID = -1;
    // The log destination stays 1 without a job; with a job it becomes 2 when the job also writes
    // to file and 0 otherwise.
    int systemSettingLogDestination = 1;
    try {
      if (absLogProcessJob != null) {
        absLogProcessJobID = absLogProcessJob.getID();
        systemSettingLogDestination = absLogProcessJob.isWriteAlsoInFile() ? 2 : 0;
      }
      // The log file name comes from the process definition, and the header carries the process's
      // last run as text.
      logOk = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(), ABSUtil.getTimestampToString(plantprocess.getLastRun()), null, 3, absLogProcessJobID, systemSettingLogDestination);
      logOk.addMessageLine("");
      logOk.addMessageLine(getHeaderUpdateContractPrices(res));
      logOk.addMessageLine(getLineUpdateContractPrices());
      // Moves a contract's schedule: the previous increase becomes today and the next one the
      // computed date, with the audit pair refreshed.
      stmtUpd = con.prepareStatement("update contract\n" +
          "set previouspriceincrease = ?, nextschedulepriceincrease = ?, systemuser_id = ?, timestamp = ?\n" +
          "where contract_id = ?");
      // All nine insert statements are prepared up front and reused for every price list through
      // clearParameters.
      stmtWash = prepareWashUpdateContractPrices(con);
      stmtRent = prepareRentUpdateContractPrices(con);
      stmtRepl = prepareReplacementUpdateContractPrices(con);
      stmtSales = prepareSalesUpdateContractPrices(con);
      stmtWeight = prepareWeightUpdateContractPrices(con);
      stmtRepair = prepareRepairUpdateContractPrices(con);
      stmtEmblem = prepareEmblemUpdateContractPrices(con);
      stmtInsurance = prepareInsuranceUpdateContractPrices(con);
      stmtSpecial = prepareSpecialUpdateContractPrices(con);
      // The two union branches differ only in the price index and the agreed flag: agreed price
      // lists take their rates from the agreed price index, the others from the not-agreed index.
      // Both require an active usage 1 price list valid today, a due schedule, a non-zero
      // UPDATEEVERY, and the latest index history row starting on or before today.
      stmt = con.prepareStatement("select c.contract_id, c.code, c.updateevery, cpl.agreed, \n" +
          "       gpl.generalpricelist_id, gpl.code, gpl.pricetype, currency.decimals,\n" +
          "       pih.priceindex_id, pih.percwashlog, pih.percwashcog, pih.percrent, pih.percreplace, \n" +
          "       pih.percsales, pih.percweight, pih.percrepair, pih.percemblem, 0, pih.percinsurance, \n" +
          "       pih.percspecialcharge\n" +
          "from contract c left outer join priceindexhistory pih on c.agreedpriceindex_id = pih.priceindex_id, \n" +
          "       contractpricelist cpl, generalpricelist gpl, currency\n" +
          "where c.nextschedulepriceincrease <= ? and\n" +
          "      c.updateevery != 0 and \n" +
          "      ((c.terminationdate = ?) or\n" +
          "       (c.terminationdate != ? and c.enddate > ?)) and\n" +
          "      pih.startdate = (select max(startdate) from priceindexhistory pih2 \n" +
          "                       where pih.priceindex_id = pih2.priceindex_id and pih2.startdate <= ?) and\n" +
          "      c.contract_id = cpl.contract_id and\n" +
          "      cpl.generalpricelist_id = gpl.generalpricelist_id and\n" +
          "      gpl.currency_id = currency.currency_id and \n" +
          "      gpl.usage = 1 and\n" +
          "      gpl.active = 'Y' and\n" +
          "      ? between cpl.startdate and cpl.enddate and\n" +
          "      cpl.agreed = 'Y' \n" +
          "union all \n" +
          "select c.contract_id, c.code, c.updateevery, cpl.agreed, \n" +
          "       gpl.generalpricelist_id, gpl.code, gpl.pricetype, currency.decimals,\n" +
          "       pih.priceindex_id, pih.percwashlog, pih.percwashcog, pih.percrent, pih.percreplace, \n" +
          "       pih.percsales, pih.percweight, pih.percrepair, pih.percemblem, 0, pih.percinsurance,\n" +
          "       pih.percspecialcharge\n" +
          "from contract c left outer join priceindexhistory pih on c.notagreedpriceindex_id = pih.priceindex_id, \n" +
          "       contractpricelist cpl, generalpricelist gpl, currency\n" +
          "where c.nextschedulepriceincrease <= ? and\n" +
          "      c.updateevery != 0 and \n" +
          "      ((c.terminationdate = ?) or\n" +
          "       (c.terminationdate != ? and c.enddate > ?)) and\n" +
          "      pih.startdate = (select max(startdate) from priceindexhistory pih2 \n" +
          "                       where pih.priceindex_id = pih2.priceindex_id and pih2.startdate <= ?) and\n" +
          "      c.contract_id = cpl.contract_id and\n" +
          "      cpl.generalpricelist_id = gpl.generalpricelist_id and\n" +
          "      gpl.currency_id = currency.currency_id and \n" +
          "      gpl.usage = 1 and\n" +
          "      gpl.active = 'Y' and\n" +
          "      ? between cpl.startdate and cpl.enddate and\n" +
          "      cpl.agreed = 'N' \n" +
          "order by 2, 6, 7 ");
      // Parameters 1 to 6 serve the first branch and 7 to 12 the second, in the same order: today
      // for the due date, the ABS max date twice for the termination test, then today for the end
      // date, the index history and the price list validity.
      stmt.setDate(1, today);
      stmt.setDate(2, ABSUtil.getABSMaxDate());
      stmt.setDate(3, ABSUtil.getABSMaxDate());
      stmt.setDate(4, today);
      stmt.setDate(5, today);
      stmt.setDate(6, today);
      stmt.setDate(7, today);
      stmt.setDate(8, ABSUtil.getABSMaxDate());
      stmt.setDate(9, ABSUtil.getABSMaxDate());
      stmt.setDate(10, today);
      stmt.setDate(11, today);
      stmt.setDate(12, today);
      // Rows come ordered by contract code, price list code and price type.
      rs = stmt.executeQuery();
      while (rs.next()) {
        // On NULL the row is logged through getMessageUpdateContractPrices with a null price list
        // code, which yields the short no-percentages line, and counted as skipped; the contract's
        // schedule is not moved.
        rs.getLong(9); // test if there is a rate defined
        // msgPriceType starts empty for each row; for wash prices it is set per slot inside the
        // loop below.
        String msgPriceType = "", msg = "";
        if (rs.wasNull()) {
          msg = getMessageUpdateContractPrices(rs.getString(2), null, null, 0, 0, null, "", res);
          logOk.addMessageLine(msg);
          contractSkipped++;
          continue;
        }
        long contractID = rs.getLong(1);
        // The next date is today plus UPDATEEVERY months, so 12 gives the same day a year later.
        Date nextScheduledDate = ABSUtil.getDatePlusMonths(today, rs.getInt(3));
        long gplID = rs.getLong(5);
        // Price type selects both the insert statement and the rate column in the switch below.
        int priceType = rs.getInt(7);
        // Currency decimals become a power of ten for rounding, so 2 decimals give 100.
        int roundFactor = getRoundFactor(rs.getInt(8));
        // Because rows are ordered by contract code, a contract's rows follow one another and its
        // schedule is written on its first row only.
        if (contractID != prevContractID) { // update contract scheduling
          stmtUpd.setDate(1, today);
          stmtUpd.setDate(2, nextScheduledDate);
          stmtUpd.setLong(3, sysUserID);
          stmtUpd.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
          stmtUpd.setLong(5, contractID);
          stmtUpd.executeUpdate();
          contractUpd++;
        }
        prevContractID = contractID;
        // With delta 10 the rate column is delta + priceType: rent (2) reads column 12, special
        // charge (10) reads column 20. Wash reads column 10 for log and split price and column 11
        // for COG, so maxIndex 3 walks all three slots.
        int maxIndex = 1, delta = 10;
        switch (priceType) {
          case 1:
            st = stmtWash;
            percentage[0] = rs.getDouble(delta - 1 + priceType); // WASHLOG
            // Split price uses the same rate as wash log.
            percentage[1] = rs.getDouble(delta - 1 + priceType); // SPLIT PRICE
            percentage[2] = rs.getDouble(delta + priceType); // WASHCOG
            washTypeMsg[0] = resP.getString("WASH_LOG");
            washTypeMsg[1] = resP.getString("SPLIT_PRICE");
            washTypeMsg[2] = resP.getString("WASH_COG");
            maxIndex = 3;
            break;
          case 2:
            st = stmtRent;
            percentage[0] = rs.getDouble(delta + priceType);
            percentage[1] = 0;
            percentage[2] = 0;
            msgPriceType = resP.getString("RENT");
            break;
          case 3:
            st = stmtRepl;
            percentage[0] = rs.getDouble(delta + priceType);
            percentage[1] = 0;
            percentage[2] = 0;
            msgPriceType = resP.getString("REPLACEMENT");
            break;
          case 4:
            st = stmtSales;
            percentage[0] = rs.getDouble(delta + priceType);
            percentage[1] = 0;
            percentage[2] = 0;
            msgPriceType = resP.getString("SALES");
            break;
          case 5:
            st = stmtWeight;
            percentage[0] = rs.getDouble(delta + priceType);
            percentage[1] = 0;
            percentage[2] = 0;
            msgPriceType = resP.getString("WEIGHT");
            break;
          case 6:
            st = stmtRepair;
            percentage[0] = rs.getDouble(delta + priceType);
            percentage[1] = 0;
            percentage[2] = 0;
            msgPriceType = resP.getString("REPAIR");
            break;
          case 7:
            st = stmtEmblem;
            percentage[0] = rs.getDouble(delta + priceType);
            percentage[1] = 0;
            percentage[2] = 0;
            msgPriceType = resP.getString("EMBLEM");
            break;
          case 8:
            // the query selects a constant 0 for this column, so nothing is updated
            percentage[0] = rs.getDouble(delta + priceType);
            percentage[1] = 0;
            percentage[2] = 0;
            break;
          case 9:
            st = stmtInsurance;
            percentage[0] = rs.getDouble(delta + priceType);
            percentage[1] = 0;
            percentage[2] = 0;
            msgPriceType = hasEasyCare ? resP.getString("EasyCare"): resP.getString("INSURANCE");
            break;
          case 10:
            st = stmtSpecial;
            percentage[0] = rs.getDouble(delta + priceType);
            percentage[1] = 0;
            percentage[2] = 0;
            msgPriceType = resP.getString("SPECIALCHARGE");
            break;
        }
        // A zero rate is skipped, so no price row is written and nothing is logged for that slot.
        for (int i = 0; i < maxIndex; i++) {
          if (percentage[i] == 0)
            continue;
          rowsUpd = 0;
          // clearParameters drops the values of the previous price list so none survives into this
          // insert.
          st.clearParameters();
          try {
            int idx = 1;
            // Parameters 1 to 3 feed round(price*(100 + p)*f/100)/f, so the rate is a percentage:
            // with price 9.99, p 2.5 and f 100 this is round(1023.975)/100 = 10.24.
            st.setDouble(idx++, percentage[i]);
            st.setInt(idx++, roundFactor);
            st.setInt(idx++, roundFactor);
            // The new rows start today; each insert copies, per key, the latest row dated before
            // today, so older price rows stay as history.
            st.setDate(idx++, today);
            // The repair insert applies the same formula to PRICEPERMINUTE, which needs three more
            // values in the same order.
            if (priceType == 6) {
              st.setDouble(idx++, percentage[i]);
              st.setInt(idx++, roundFactor);
              st.setInt(idx++, roundFactor);
            }
            // Wash prices bind the price type of slot i as the fifth value, and the log shows the
            // matching wash label.
            if (priceType == 1) {
              st.setInt(idx++, washCOGorLOG[i]);
              msgPriceType = washTypeMsg[i];
            }
            st.setLong(idx++, sysUserID);
            st.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            st.setDate(idx++, today);
            st.setLong(idx++, gplID);
            // The wash insert has a tenth parameter, the price type filter after the price list
            // ID, set to the same value as the fifth.
            if (priceType == 1) {
              st.setInt(10, washCOGorLOG[i]);
            }
            // The update count is the number of price rows copied; priceListUpd counts executed
            // inserts, including those that copied no row.
            rowsUpd = st.executeUpdate();
            priceListUpd++;
            // Log columns: contract code, price list code, agreed flag, price type label, rate,
            // rows inserted and next scheduled date.
            msg = getMessageUpdateContractPrices(rs.getString(2), rs.getString(6), msgPriceType, percentage[i], rowsUpd,
                nextScheduledDate, rs.getString(4), res);
            logOk.addMessageLine(msg);
          }
          catch (SQLException sqle) {
            // A duplicate key is logged and the loop goes on with the next slot, so a rerun on the
            // same day reports duplicates rather than stopping.
            if (sqle.getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX) {
              msg = getMessageDuplicateIndex(rs.getString(2), rs.getString(6), msgPriceType, res);
              logOk.addMessageLine(msg);
            }
            else {
              // Any other SQL error closes the statements and is rethrown to the outer catch,
              // which hands it to ExceptionHandlerServer; the finally block then closes them
              // again.
              DbUtils.close(rs);
              if (st != null) {
                st.close();
              }
              DbUtils.close(stmt);
              if (stmtUpd != null) {
                stmtUpd.close();
              }
              if (stmtWash != null) {
                stmtWash.close();
              }
              if (stmtRent != null) {
                stmtRent.close();
              }
              if (stmtRepl != null) {
                stmtRepl.close();
              }
              if (stmtSales != null) {
                stmtSales.close();
              }
              if (stmtWeight != null) {
                stmtWeight.close();
              }
              if (stmtRepair != null) {
                stmtRepair.close();
              }
              if (stmtEmblem != null) {
                stmtEmblem.close();
              }
              if (stmtInsurance != null) {
                stmtInsurance.close();
              }
              if (stmtSpecial != null) {
                stmtSpecial.close();
              }
              throw sqle;
            }
          }
        }

      }
      // The footer gives three totals: contracts rescheduled, price inserts executed and contracts
      // skipped for a missing rate.
      logOk.addMessageLine(getLineUpdateContractPrices());
      logOk.addMessageLine(ABSUtil.rightPad(getResourceBundle().getString("msgNumber_of_contracts_updated") + ":", 35, ' ') +
          contractUpd);
      logOk.addMessageLine(ABSUtil.rightPad(getResourceBundle().getString("msgNumber_of_price_lists_updated") + ":", 35, ' ') +
          priceListUpd);
      logOk.addMessageLine(ABSUtil.rightPad(getResourceBundle().getString("msgNumber_of_contracts_skipped") + ":", 35, ' ') +
          contractSkipped);
    }
    catch (Exception e) {
      // Any failure ends the run through the handler; statements already executed are not undone
      // here.
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        // The log is closed before the statements inside the same try, so a failure while closing
        // goes to the handler.
        logOk.end();
        DbUtils.close(rs);
        if (st != null) {
          st.close();
        }
        DbUtils.close(stmt);
        if (stmtUpd != null) {
          stmtUpd.close();
        }
        if (stmtWash != null) {
          stmtWash.close();
        }
        if (stmtRent != null) {
          stmtRent.close();
        }
        if (stmtRepl != null) {
          stmtRepl.close();
        }
        if (stmtSales != null) {
          stmtSales.close();
        }
        if (stmtWeight != null) {
          stmtWeight.close();
        }
        if (stmtRepair != null) {
          stmtRepair.close();
        }
        if (stmtEmblem != null) {
          stmtEmblem.close();
        }
        if (stmtInsurance != null) {
          stmtInsurance.close();
        }
        if (stmtSpecial != null) {
          stmtSpecial.close();
        }
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
  }

  /**
   * Update wash prices
   *
   * @param con Connection database connection
   * @return PreparedStatement preparedstatement object
   * @throws Exception in case of errors
   */
  private PreparedStatement prepareWashUpdateContractPrices(Connection con)
      throws Exception
  {
    // For one price list and one price type, copies the latest wash price dated before the bound
    // day for each product, size and finishing method, raising the price and giving the copy a new
    // sequence ID, the bound start day and price type, and the audit pair.
    return con.prepareStatement("insert into generalwashprice (generalwashprice_id, generalpricelist_id, product_id, sizedefinition_id, finishingmethod_id,\n" +
      "                              price, startdate, pricetype, systemuser_id, timestamp)\n" +
      "select seq_generalwashprice.nextval, generalpricelist_id, product_id, sizedefinition_id, finishingmethod_id,\n" +
      "        round(price*(100 + ?)*?/100)/?, ?, ?, ?, ? \n" +
      "from generalwashprice w\n" +
      "where w.startdate = (select max(ww.startdate) from generalwashprice ww\n" +
      "                      where ww.startdate < ? and\n" +
      "                            ww.generalpricelist_id = w.generalpricelist_id and\n" +
      "                            ww.product_id = w.product_id and\n" +
      "                            ww.sizedefinition_id = w.sizedefinition_id and\n" +
      "                            ww.finishingmethod_id = w.finishingmethod_id and\n" +
      "                            ww.pricetype = w.pricetype)\n" +
      "and w.generalpricelist_id = ? and w.pricetype = ? ");
  }

  /**
   * Update rent prices
   *
   * @param con Connection database connection
   * @return PreparedStatement preparedstatement object
   * @throws Exception in case of errors
   */
  private PreparedStatement prepareRentUpdateContractPrices(Connection con)
      throws Exception
  {
    // Rent prices are keyed also by changes per week, type of rent and invoice frequency; these
    // keys are copied unchanged and only the price is raised.
    return con.prepareStatement("insert into generalrentprice (generalrentprice_id, generalpricelist_id, product_id, sizedefinition_id, finishingmethod_id,\n" +
      "                              price, startdate, changesperweek, typeofrent, systemuser_id, timestamp, INVOICEFREQUENCYNUMBER)\n" +
      "select seq_generalrentprice.nextval, generalpricelist_id, product_id, sizedefinition_id, finishingmethod_id,\n" +
      "        round(price*(100 + ?)*?/100)/?, ?, changesperweek, typeofrent, ?, ?, INVOICEFREQUENCYNUMBER\n" +
      "from generalrentprice w\n" +
      "where w.startdate = (select max(ww.startdate) from generalrentprice ww\n" +
      "                      where ww.startdate < ? and\n" +
      "                            ww.generalpricelist_id = w.generalpricelist_id and\n" +
      "                            ww.product_id = w.product_id and\n" +
      "                            ww.sizedefinition_id = w.sizedefinition_id and\n" +
      "                            ww.finishingmethod_id = w.finishingmethod_id and\n" +
      "                            ww.changesperweek = w.changesperweek and\n" +
      "                            ww.typeofrent = w.typeofrent and " +
      "                            ww.INVOICEFREQUENCYNUMBER = w.INVOICEFREQUENCYNUMBER)\n" +
      "and w.generalpricelist_id = ?");
  }

  /**
   * Update replacement prices
   *
   * @param con Connection database connection
   * @return PreparedStatement preparedstatement object
   * @throws Exception in case of errors
   */
  private PreparedStatement prepareReplacementUpdateContractPrices(Connection con)
      throws Exception
  {
    // Keyed by product and size; the parameters are rate, two round factors, start day, user,
    // timestamp, cutoff day and price list.
    return con.prepareStatement("insert into generalreplacementprice (generalreplacementprice_id, generalpricelist_id, product_id, sizedefinition_id,\n" +
      "                              price, startdate, systemuser_id, timestamp)\n" +
      "select seq_generalreplacementprice.nextval, generalpricelist_id, product_id, sizedefinition_id, \n" +
      "        round(price*(100 + ?)*?/100)/?, ?, ?, ?\n" +
      "from generalreplacementprice w\n" +
      "where w.startdate = (select max(ww.startdate) from generalreplacementprice ww\n" +
      "                      where ww.startdate < ? and\n" +
      "                            ww.generalpricelist_id = w.generalpricelist_id and\n" +
      "                            ww.product_id = w.product_id and\n" +
      "                            ww.sizedefinition_id = w.sizedefinition_id)\n" +
      "and w.generalpricelist_id = ?");
  }

  /**
   * Update sales prices
   *
   * @param con Connection database connection
   * @return PreparedStatement preparedstatement object
   * @throws Exception in case of errors
   */
  private PreparedStatement prepareSalesUpdateContractPrices(Connection con)
      throws Exception
  {
    // Same shape and parameter order as the replacement insert, for sales prices.
    return con.prepareStatement("insert into generalsalesprice (generalsalesprice_id, generalpricelist_id, product_id, sizedefinition_id,\n" +
      "                              price, startdate, systemuser_id, timestamp)\n" +
      "select seq_generalsalesprice.nextval, generalpricelist_id, product_id, sizedefinition_id, \n" +
      "        round(price*(100 + ?)*?/100)/?, ?, ?, ?\n" +
      "from generalsalesprice w\n" +
      "where w.startdate = (select max(ww.startdate) from generalsalesprice ww\n" +
      "                      where ww.startdate < ? and\n" +
      "                            ww.generalpricelist_id = w.generalpricelist_id and\n" +
      "                            ww.product_id = w.product_id and\n" +
      "                            ww.sizedefinition_id = w.sizedefinition_id)\n" +
      "and w.generalpricelist_id = ?");
  }

  /**
   * Update weight prices
   *
   * @param con Connection database connection
   * @return PreparedStatement preparedstatement object
   * @throws Exception in case of errors
   */
  private PreparedStatement prepareWeightUpdateContractPrices(Connection con)
      throws Exception
  {
    // Keyed by weighing category and soil; soil is copied into the new row.
    return con.prepareStatement("insert into generalweightprice (generalweightprice_id, generalpricelist_id, weighingcategory_id, \n" +
      "                              price, startdate, soil, systemuser_id, timestamp)\n" +
      "select seq_generalweightprice.nextval, generalpricelist_id, weighingcategory_id, \n" +
      "        round(price*(100 + ?)*?/100)/?, ?, soil, ?, ?\n" +
      "from generalweightprice w\n" +
      "where w.startdate = (select max(ww.startdate) from generalweightprice ww\n" +
      "                      where ww.startdate < ? and\n" +
      "                            ww.generalpricelist_id = w.generalpricelist_id and\n" +
      "                            ww.weighingcategory_id = w.weighingcategory_id and\n" +
      "                            ww.soil = w.soil)\n" +
      "and w.generalpricelist_id = ?");
  }


	private PreparedStatement prepareRepairUpdateContractPrices(Connection con) throws Exception {
		// Raises both PRICE and PRICEPERMINUTE with the same rate, which is why seven values come
		// before the audit pair.
		return con.prepareStatement(
			"insert into generalrepairprice (generalrepairprice_id, generalpricelist_id, repairtype_id, \n" +
            "                              price, startdate, priceperminute, systemuser_id, timestamp)\n" +
            "select seq_generalrepairprice.nextval, generalpricelist_id, repairtype_id, \n" +
            "        round(price*(100 + ?)*?/100)/?, ?, round(priceperminute*(100 + ?)*?/100)/?, ?, ?\n" +
            "from generalrepairprice w\n" +
            "where w.startdate = (select max(ww.startdate) from generalrepairprice ww\n" +
            "                      where ww.startdate < ? and\n" +
            "                            ww.generalpricelist_id = w.generalpricelist_id and\n" +
            "                            ww.repairtype_id = w.repairtype_id)\n" +
            "and w.generalpricelist_id = ?");
	}

	private PreparedStatement prepareEmblemUpdateContractPrices(Connection con) throws Exception {
		// Same shape and parameter order as the replacement insert, for emblem prices.
		return con.prepareStatement(
			"insert into generalemblemprice (generalemblemprice_id, generalpricelist_id, product_id, sizedefinition_id,\n" +
            "                              price, startdate, systemuser_id, timestamp)\n" +
            "select seq_generalemblemprice.nextval, generalpricelist_id, product_id, sizedefinition_id, \n" +
            "        round(price*(100 + ?)*?/100)/?, ?, ?, ?\n" +
            "from generalemblemprice w\n" +
            "where w.startdate = (select max(ww.startdate) from generalemblemprice ww\n" +
            "                      where ww.startdate < ? and\n" +
            "                            ww.generalpricelist_id = w.generalpricelist_id and\n" +
			"                            ww.product_id = w.product_id and\n" + 
            "                            ww.sizedefinition_id = w.sizedefinition_id)\n" +
            "and w.generalpricelist_id = ?");
	}

	private PreparedStatement prepareInsuranceUpdateContractPrices(Connection con) throws Exception {
		// Keyed by product, size and finishing method, with the same parameter order as the rent
		// insert.
		return con.prepareStatement(
			"insert into generalinsuranceprice (generalinsuranceprice_id, generalpricelist_id, product_id, sizedefinition_id, finishingmethod_id,\n" +
            "                              price, startdate, systemuser_id, timestamp)\n" +
            "select seq_generalinsuranceprice.nextval, generalpricelist_id, product_id, sizedefinition_id, finishingmethod_id,\n" +
            "        round(price*(100 + ?)*?/100)/?, ?, ?, ?\n" +
            "from generalinsuranceprice w\n" +
            "where w.startdate = (select max(ww.startdate) from generalinsuranceprice ww\n" +
            "                      where ww.startdate < ? and\n" +
            "                            ww.generalpricelist_id = w.generalpricelist_id and\n" +
			"                            ww.product_id = w.product_id and\n" + 
            "                            ww.sizedefinition_id = w.sizedefinition_id and\n" +
            "                            ww.finishingmethod_id = w.finishingmethod_id)\n" +
            "and w.generalpricelist_id = ?");
	}

	private PreparedStatement prepareSpecialUpdateContractPrices(Connection con) throws Exception {
		// Only the amount is raised; PERCENTAGE, MINIMUMAMOUNT and MAXIMUMAMOUNT are copied
		// unchanged.
		return con.prepareStatement(
			"insert into generalspecialchargeprice (generalspecialchargeprice_id, generalpricelist_id, specialcharge_id,\n" +
            "                              price, percentage, startdate, minimumamount, maximumamount, systemuser_id, timestamp)\n" +
            "select seq_generalspecialchargeprice.nextval, generalpricelist_id, specialcharge_id,\n" +
            "        round(price*(100 + ?)*?/100)/?, percentage, ?, minimumamount, maximumamount, ?, ?\n" +
            "from generalspecialchargeprice gs\n" +
            "where gs.startdate = (select max(ms.startdate) from generalspecialchargeprice ms\n" +
            "                      where ms.startdate < ? and\n" +
            "                            ms.generalpricelist_id = gs.generalpricelist_id and\n" +
            "                            ms.specialcharge_id = gs.specialcharge_id)\n" +
            "and gs.generalpricelist_id = ?");
	}

	private int getRoundFactor(int decimals) {
		// Returns 10 to the power of decimals, so 3 gives 1000; 0 or a negative value gives 1,
		// which rounds prices to whole units.
		int val = 1;
		
		if (decimals < 1) {
			return val;
		}
		for (int i = 1; i <= decimals; i++) {
			val *= 10;
		}
		return val;
	}

	private String getMessageDuplicateIndex(String contractCode, String priceListCode, String priceType, ABSResourceBundle res) {
		// Uses the class's resource bundle for the text, followed by contract, price list and
		// price type separated by slashes.
		return getResourceBundle().getString("msgDuplicatePrice") + " " + contractCode + "/" + priceListCode + "/" + priceType;
	}

	private String getMessageUpdateContractPrices(String contractCode, String priceListCode, String priceType, double perc, int rows, Date nextDate, String agreed, ABSResourceBundle res) {
		
		// A null price list code marks a contract without rates and gives a short line. Otherwise
		// the fields are padded to 15, 10, 6, 12, 12, 6 and 20 characters with single spaces
		// between, 87 in all, matching the header and the dashed line.
		if (priceListCode == null) {
			return contractCode + " " + getResourceBundle().getString("msgNo_percentages");
		}
		return ABSUtil.rightPad(contractCode, 15, ' ') + " " +
			   ABSUtil.rightPad(priceListCode, 10, ' ') + " " +
			   ABSUtil.rightPad("  " + agreed, 6, ' ') + " " +
			   ABSUtil.rightPad(priceType, 12, ' ') + " " +
			   ABSUtil.LeftPad(ABSUtil.formatDoubleValue(perc, 2, 4) + "%", 12, ' ') + " " +
			   ABSUtil.LeftPad("" + rows, 6, ' ') + " " +
			   ABSUtil.LeftPad("" + nextDate, 20, ' ');
	}

	private String getMessageSkipContractPrices(String contractCode, String priceListCode, String priceType, String agreed) {
		// Same first four columns as the update line, followed by a skipped marker instead of
		// rate, rows and date.
		return ABSUtil.rightPad(contractCode, 15, ' ') + " " +
			   ABSUtil.rightPad(priceListCode, 10, ' ') + " " +
			   ABSUtil.rightPad("  " + agreed, 6, ' ') + " " +
			   ABSUtil.rightPad(priceType, 12, ' ') + 
			   " ===== skipped ===== ";
	}

	private String getHeaderUpdateContractPrices(ABSResourceBundle res) {
		// Column titles padded to the widths of getMessageUpdateContractPrices; rate and row
		// titles are left-padded so they line up with the right-aligned numbers.
		return ABSUtil.rightPad(getResourceBundle().getString("msgContract"), 15, ' ') + " " +
			   ABSUtil.rightPad(getResourceBundle().getString("msgPrice_List"), 10, ' ') + " " +
			   ABSUtil.rightPad(getResourceBundle().getString("colAgreed"), 6, ' ') + " " +
			   ABSUtil.rightPad(getResourceBundle().getString("msgPrice_Type"), 12, ' ') + " " +
			   ABSUtil.LeftPad(getResourceBundle().getString("msgPercentage"), 12, ' ') + " " +
			   ABSUtil.LeftPad(getResourceBundle().getString("msgNo_rows"), 6, ' ') + " " +
			   ABSUtil.rightPad(getResourceBundle().getString("msgNext_Scheduled_Date"), 20, ' ');
	}

	private String getLineUpdateContractPrices() {
		// 87 dashes, the total width of a log line.
		return ABSUtil.rightPad("-", 87, '-');
	}

	@Override
	public void automaticExtendContracts(PlantProcess plantprocess) throws ServerArchipelException {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
		
		Connection con = Transaction.getConnection();
		ScheduledProcessLogFile logOk = null;
		PreparedStatement stmt = null;
		PreparedStatement stmtUpd = null;
		ResultSet rs = null;
		// today feeds both the notice test and the new end date formula.
		Date today = new Date(System.currentTimeMillis());
		long sysUserID = getSession().getSysUserProfile().getID();
		String msg = "";

		int contractsUpd = 0;;

		AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
		long absLogProcessJobID = -1;
		int systemSettingLogDestination = 1;
		
		try {
			if (absLogProcessJob != null) {
				absLogProcessJobID = absLogProcessJob.getID();
				systemSettingLogDestination = absLogProcessJob.isWriteAlsoInFile() ? 2 : 0;
			}
			logOk = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(), 
											  ABSUtil.getTimestampToString(plantprocess.getLastRun()), 
											  null, 
											  3, 
											  absLogProcessJobID, 
											  systemSettingLogDestination);

			logOk.addMessageLine("");
			logOk.addMessageLine(getHeaderAutomaticExtendContracts(res));
			logOk.addMessageLine(getLineAutomaticExtendContracts());

			// Only the end date and the audit pair change; duration, status and the other fields
			// stay as they are.
			stmtUpd = con.prepareStatement("update contract set enddate = ?, systemuser_id = ?, timestamp = ? where contract_id = ?");
			
			// Open-ended contracts whose notice period has begun; the new end date is moved forward in whole extension periods
			stmt = con.prepareStatement(
				"select c.contract_id, c.code, c.startdate, c.duration, \n" +
				"       c.termofnotice, c.autextensionperiod, c.enddate, \n" +
				"       last_day(add_months(c.enddate,  \n" +
				"                           (case c.autextensionperiod when 0 then 1 else c.autextensionperiod end)*  \n" +
				"                            trunc(1 +months_between(add_months(?, c.termofnotice) , c.enddate)/ \n" +
				"                                     (case c.autextensionperiod when 0 then 1 else c.autextensionperiod end)))) newEndDate \n" +
				"from contract c\n" +
				"where c.terminationdate = ? and\n" +
				"      add_months(c.enddate, -c.termofnotice) < ? \n" +
				"order by c.code, c.startdate");
			
			// Parameter 1 is today in the new end date formula, 2 the ABS max date that selects
			// contracts without a termination, 3 today for the notice test. Example: end date 2
			// months ahead, notice 3, extension 12: months_between(today + 3, end) is 1, trunc(1 +
			// 1/12) is 1, so the end moves 12 months and then to that month's last day.
			stmt.setDate(1, today);
			stmt.setDate(2, ABSUtil.getABSMaxDate());
			stmt.setDate(3, today);
			
			rs = stmt.executeQuery();
			
			// An end date far in the past moves by several periods at once: 14 months past, notice
			// 3, extension 12 gives trunc(1 + 17/12) = 2, so 24 months. An extension of 0 is
			// treated as 1 month.
			while (rs.next()) {
				
				// Column 8 is the computed newEndDate.
				stmtUpd.setDate(1, rs.getDate(8));
				stmtUpd.setLong(2, sysUserID);
				stmtUpd.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
				stmtUpd.setLong(4, rs.getLong(1));
				stmtUpd.executeUpdate();
				contractsUpd++;
				
				// The log line shows the code, start date, duration, notice, extension and new end
				// date.
				msg = getMessageAutomaticExtendContracts(rs.getString(2), rs.getDate(3), rs.getInt(4), rs.getInt(5), rs.getInt(6), rs.getDate(8), res);
				logOk.addMessageLine(msg);
			}
			logOk.addMessageLine(getLineAutomaticExtendContracts());
			logOk.addMessageLine(ABSUtil.rightPad(getResourceBundle().getString("msgNumber_of_contracts_updated") + ":", 35, ' ') + contractsUpd);
			
		} catch(Exception e) {
			// A failure ends the run through the handler; contracts already updated keep their new
			// end dates here.
			ExceptionHandlerServer.handle(e);
		}
		finally {
			try {
					logOk.end();
					DbUtils.close(rs, stmt);
					if (stmtUpd != null) {
						stmtUpd.close();
					}
			} catch(Exception e) {
				ExceptionHandlerServer.handle(e);
			}

		}
	}

	private String getMessageAutomaticExtendContracts(String contractCode, Date startDate, int duration, int termsOfNotice, int autExt, Date endDate, ABSResourceBundle res) {
		// Widths 15 + 1 + 10 + 1 + 15 + 1 + 15 + 1 + 15 + 1 + 15 give 90 characters, the width of
		// the dashed line.
		return ABSUtil.rightPad(contractCode, 15, ' ') + " " +
			   ABSUtil.rightPad("" + startDate, 10, ' ') + " " +
			   ABSUtil.LeftPad("" + duration + " " + getResourceBundle().getString("lblMonths"), 15, ' ') + " " +
			   ABSUtil.LeftPad("" + termsOfNotice + " " + getResourceBundle().getString("lblMonths"), 15, ' ') + " " +
			   ABSUtil.LeftPad("" + autExt + " " + getResourceBundle().getString("lblMonths"), 15, ' ') + " " +
			   ABSUtil.LeftPad("" + endDate, 15, ' ');
	}

	private String getHeaderAutomaticExtendContracts(ABSResourceBundle res) {
		// Titles padded to the same widths as the message lines.
		return ABSUtil.rightPad(getResourceBundle().getString("msgContract"), 15, ' ') + " " +
			   ABSUtil.rightPad(getResourceBundle().getString("lblStartDate"), 10, ' ') + " " +
			   ABSUtil.LeftPad(getResourceBundle().getString("lblDuration"), 15, ' ') + " " +
			   ABSUtil.LeftPad(getResourceBundle().getString("lblTermOfNotice"), 15, ' ') + " " +
			   ABSUtil.LeftPad(getResourceBundle().getString("msgAutomatic_ext"), 15, ' ') + " " +
			   ABSUtil.LeftPad(getResourceBundle().getString("msgNew_End_Date"), 15, ' ');
	}

	private String getLineAutomaticExtendContracts() {
		// 90 dashes, matching the line width.
		return ABSUtil.rightPad("-", 90, '-');
	}

	@Override
	public void endContractPriceList(Contract contract) throws ServerArchipelException  {
		// Cuts every contract price list that runs past the termination date back to that date;
		// lists ending earlier stay as they are.
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		long sysUserID = getSession().getSysUserProfile().getID();
		
		try {
			stmt = conn.prepareStatement("update CONTRACTPRICELIST set ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACT_ID = ? and ENDDATE > ?");
			stmt.setDate(1, contract.getTerminationDate());
			stmt.setLong(2, sysUserID);
			stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, contract.getID());
			stmt.setDate(5, contract.getTerminationDate());
			
			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateGeneralPriceListWhenContractPriceListEnded(Contract contract) throws ServerArchipelException  {
		// Touches only the audit pair of usage 1 general price lists linked to the contract by a
		// contract price list ending after the termination date. Since endContractPriceList sets
		// those end dates to the termination date, this has to run before it, or no row would
		// match.
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		long sysUserID = getSession().getSysUserProfile().getID();
		
		try {
			stmt = conn.prepareStatement(
				"update GENERALPRICELIST set SYSTEMUSER_ID = ?, TIMESTAMP = ? where USAGE = ? and " + 
				"      exists (select 1 from CONTRACTPRICELIST CP " +
				"              where CP.CONTRACT_ID = ? and " +
				"                    CP.ENDDATE > ? and " +
				"                    CP.GENERALPRICELIST_ID = GENERALPRICELIST.GENERALPRICELIST_ID)");
			
			stmt.setLong(1, sysUserID);
			stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
			// Usage 1 is bound as a parameter; the same value selects price lists in
			// updateContractPrices.
			stmt.setInt(3, 1);
			stmt.setLong(4, contract.getID());
			stmt.setDate(5, contract.getTerminationDate());
			
			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void endContractCustomers(Contract contract) throws ServerArchipelException  {
		// Ends every customer link of the contract that runs past the termination date at that
		// date.
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		long sysUserID = getSession().getSysUserProfile().getID();
		
		try {
			stmt = conn.prepareStatement("update CONTRACTCUSTOMER set ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACT_ID = ? and ENDDATE > ?");
			stmt.setDate(1, contract.getTerminationDate());
			stmt.setLong(2, sysUserID);
			stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, contract.getID());
			stmt.setDate(5, contract.getTerminationDate());
			
			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void endContractAmendments(Contract contract) throws ServerArchipelException  {
		// Same cut-off for amendments, on DATEINACTIVE instead of ENDDATE.
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		long sysUserID = getSession().getSysUserProfile().getID();
		
		try {
			stmt = conn.prepareStatement("update CONTRACTAMENDMENT set DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACT_ID = ? and DATEINACTIVE > ?");
			stmt.setDate(1, contract.getTerminationDate());
			stmt.setLong(2, sysUserID);
			stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, contract.getID());
			stmt.setDate(5, contract.getTerminationDate());
			
			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void endPriceListPerCustomers(Contract contract) throws ServerArchipelException {
		// Ends the customer price list entries whose price list belongs to the contract and whose
		// customer is linked to it. The >= also catches entries inactive on the termination date
		// itself, and the link tables are matched without dates, so the result does not depend on
		// whether the other end methods ran first.
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		long sysUserID = getSession().getSysUserProfile().getID();
		
		try {
			stmt = conn.prepareStatement(
				"update PRICELISTPERCUSTOMER set DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DATEINACTIVE >= ? and " + 
				"      exists (select 1 from CONTRACTPRICELIST CP, CONTRACTCUSTOMER CC " + 
				"              where CP.CONTRACT_ID = ? and " +
				"                    CP.GENERALPRICELIST_ID = PRICELISTPERCUSTOMER.GENERALPRICELIST_ID and " +
				"                    CP.CONTRACT_ID = CC.CONTRACT_ID and " +
				"                    CC.CUSTOMER_LINK_ID = PRICELISTPERCUSTOMER.CUSTOMER_ID)");
				
			stmt.setDate(1, contract.getTerminationDate());
			stmt.setLong(2, sysUserID);
			stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
			// The termination date is bound twice, as new value and as lower bound, before the
			// contract ID.
			stmt.setDate(4, contract.getTerminationDate());
			stmt.setLong(5, contract.getID());
			
			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

    @Override
	public Contract loadContractForSearchField(String contractCode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
	
		String sqlStatement;
		boolean oneRecordFound = false;

		try {
			// Same columns as the search field query up to the warning days, plus CURRENCY_ID,
			// filtered by the exact code; only the first row is read.
			sqlStatement = 
				"SELECT CONTRACT.CONTRACT_ID, CONTRACT.CODE, CONTRACT.DESCRIPTION, \n" +
				"      CONTRACT.CONTRACTTYPE_ID, CONTRACT.OWNER, CONTRACT.CUSTOMER_LINK_ID, \n" +
				"      CONTRACT.STARTDATE, CONTRACT.ENDDATE, CONTRACT.SIGNDATE,  \n" +
				"      CONTRACT.ACCOUNTMANAGER_ID, CONTRACT.DURATION, CONTRACT.TERMOFNOTICE,\n" +
				"      CONTRACT.TERMINATIONDATE, CONTRACT.AUTEXTENSIONPERIOD, CONTRACT.PURCHASEORDER, \n" +
				"      CONTRACT.SYSTEMUSER_ID, CONTRACT.TIMESTAMP, \n" +
				"      CT.CODE, CT.DESCRIPTION, \n" +
				"      EMPLOYEE.NAME, \n" +
				"      C.CUSTOMERNUMBER, C.NAME, \n" +
				"      SU.USERNAME, CONTRACT.RENEGOTIATIONDATE,  \n" +
				"      CONTRACT.WARNPRICEINCREASE, CONTRACT.WARNDAYSPRICEINCREASE, CONTRACT.CURRENCY_ID \n" +
				"       FROM CONTRACT LEFT OUTER JOIN CUSTOMER C ON CONTRACT.CUSTOMER_LINK_ID = C.CUSTOMER_ID \n" +
				"                     LEFT OUTER JOIN EMPLOYEE ON CONTRACT.ACCOUNTMANAGER_ID  = EMPLOYEE.EMPLOYEE_ID \n" +
				"                     LEFT OUTER JOIN SYSTEMUSER SU ON CONTRACT.SYSTEMUSER_ID = SU.SYSTEMUSER_ID, \n" +
				"            CONTRACTTYPE CT\n" +
				"            \n" +
				"       WHERE CONTRACT.CONTRACTTYPE_ID = CT.CONTRACTTYPE_ID \n" +
				"       and CONTRACT.CODE = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, contractCode);
			rs = stmt.executeQuery();
			if (rs.next()) {
                int idx = 1;
				oneRecordFound = true;
				Contract contract = new Contract(rs.getLong(idx++));
				contract.setCode(rs.getString(idx++));
				contract.setDescription(rs.getString(idx++));
				// CONTRACTTYPE_ID cannot be NULL here because of the inner join with CT.
				contract.setContractType(new ContractType(rs.getLong(idx++)));
				contract.setOwner(rs.getString(idx++));
				long idCust = rs.getLong(idx++);
				if (rs.wasNull()) {
					contract.setCustomer(null);
				} else {
					contract.setCustomer(new Customer(idCust));
				}				
				contract.setStartDate(rs.getDate(idx++));
				contract.setEndDate(rs.getDate(idx++));
				contract.setSignDate(rs.getDate(idx++));
				long idAccMgr = rs.getLong(idx++);
				if (rs.wasNull()) {
					contract.setAccountManager(null);
				} else {
					contract.setAccountManager(new Employee(idAccMgr));
				}				
				contract.setDuration(rs.getShort(idx++));
				contract.setTermOfNotice(rs.getShort(idx++));
				contract.setTerminationDate(rs.getDate(idx++));
				contract.setAutExtensionPeriod(rs.getShort(idx++));
				contract.setPurchaseOrder(rs.getString(idx++));
				contract.setSystemUserID(rs.getLong(idx++));
				contract.setTimestamp(rs.getTimestamp(idx++));
				
				contract.getContractType().setCode(rs.getString(idx++));
				contract.getContractType().setDescription(rs.getString(idx++));

				// As in the search field query, absent links skip their joined columns so the
				// later reads stay aligned.
				if (contract.getAccountManager() != null) { 
					contract.getAccountManager().setName(rs.getString(idx++));
				} else {
					idx++;
				}

				if (contract.getCustomer() != null) { 
					contract.getCustomer().setNumber(rs.getLong(idx++));
					contract.getCustomer().setName(rs.getString(idx++));
				} else {
					idx++;
					idx++;
				}

				contract.setSystemUserName(rs.getString(idx++));
				contract.setRenegotiationDate(rs.getDate(idx++));
				contract.setWarnPriceIncrease("Y".equals(rs.getString(idx++)));
				contract.setWarnPriceIncreaseDays(rs.getShort(idx++));
				// No wasNull check here, so a NULL currency gives a Currency with ID 0.
				contract.setCurrency(new Currency(rs.getLong(idx++)));
								
				populateFlexFields(contract);
				
				return contract;
			} else {
				return null;
			}
			
		} catch (ProcessCancelledException pce) {
			// A cancelled process, an unknown code and any handled error all give null, so callers
			// cannot tell them apart.
			return null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}


    /**
     * this method returns a list with the commission payable contracts of the given customerID that are valid on the given date
     */
    @Override
    public ArrayList getContractsForCommissionExtension(long customerID, Date artDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList contractsList = new ArrayList();
        Contract contract;

        try {
            // A customer link counts on a date when it started on or before it and ends after it,
            // so a link ending on that very date is left out.
            String sqlStatement = "" +
                    "select con.contract_id\n" +
                    "  from contract con, contractcustomer cc\n" +
                    " where cc.customer_link_id = ?\n" +
                    "   and cc.contract_id = con.contract_id\n" +
                    "   and cc.startdate <= ?\n" +
                    "   and cc.enddate > ?\n" +
                    "   and con.commisionpayablesales = 'Y'"; // 'Y' should be kept as a final field

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setDate(2, artDate);
            stmt.setDate(3, artDate);

            rs = stmt.executeQuery();

            while (rs.next()) {
                contract = new Contract(rs.getLong(1));
                // Each match is loaded in full through load, one query per contract.
                load(contract);
                contractsList.add(contract);
            }

        } catch (ProcessCancelledException pce) {

            // Do nothing
        } catch (Exception e) {

            ExceptionHandlerServer.handle(e);
            // On failure the contracts found so far are returned.
            return contractsList;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return contractsList;
    }

    /**
     * Updates the contracts table where the deleted contact person is woven in
     */
    @Override
    public void updateContractForReplacedPerson(long contactPersonID, long replaceContactPersonID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

        try {

            // Points every contract of the removed contact person to the replacement and copies
            // the replacement's name into CONTACTPERSONNAME; if no contact person has that ID, the
            // name becomes NULL.
            sqlStatement = "update contract c\n" +
                    "   set c.contactperson_id  = ?,\n" +
                    "       c.contactpersonname = (select cp.name\n" +
                    "                                from contactperson cp\n" +
                    "                               where cp.contactperson_ID = ?)\n" +
                    " where c.contactperson_id = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, replaceContactPersonID);
            stmt.setLong(2, replaceContactPersonID);
            stmt.setLong(3, contactPersonID);

            stmt.executeUpdate();
        } catch (SQLException e) {

            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }
    @Override
    public boolean existsContractsWithOldScheduledEndDate(long masterAgreementID, long oldScheduledEndDateLong) throws ServerArchipelException {
        // True when any contract of the master agreement ends exactly on the given date, converted
        // from a long with ABSUtil.fromLongToDate; false when none does or on error.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = " select 1 " +
                    " from contract c " +
                    " where c.masteragreement_id = ? " +
                    " and c.enddate = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, masterAgreementID);
            stmt.setDate(2, ABSUtil.fromLongToDate(oldScheduledEndDateLong));

            rs = stmt.executeQuery();
            if (!rs.next()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }
    @Override
    public boolean existsActiveContractsWithOldScheduledEndDate(long masterAgreementID, long oldScheduledEndDateLong) throws ServerArchipelException {
        // Like the exact-date check, but true when any contract of the master agreement ends after
        // the given date.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = " select 1 " +
                    " from contract c " +
                    " where c.masteragreement_id = ? " +
                    " and c.enddate > ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, masterAgreementID);
            stmt.setDate(2, ABSUtil.fromLongToDate(oldScheduledEndDateLong));

            rs = stmt.executeQuery();
            if (!rs.next()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }
    @Override
    public void updateContractsWithNewScheduledEndDate(long masterAgreementID, Date oldScheduledEndDate, Date scheduledEndDate) throws ServerArchipelException {
        // Moves only contracts of the master agreement that end exactly on the old date; contracts
        // with any other end date keep it.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

        try {

            sqlStatement = " update contract c " +
                    " set c.enddate = ? " +
                    " where c.masteragreement_id = ? " +
                    " and c.enddate = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setDate(1, scheduledEndDate);
            stmt.setLong(2, masterAgreementID);
            stmt.setDate(3, oldScheduledEndDate);

            stmt.executeUpdate();
        } catch (SQLException e) {

            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }

    }
    @Override
    public void updateExtendedContract(long contractID, long contractStartDateLong, int newDuration, long newEndDateLong, long renegotiatedDateLong) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

		try {
			int index = 1;

			// All three dates arrive as longs and are converted with ABSUtil.fromLongToDate before
			// binding.
			Date newEndDate = ABSUtil.fromLongToDate(newEndDateLong);
			Date startDate = ABSUtil.fromLongToDate(contractStartDateLong);
			Date renegotiatedDate = ABSUtil.fromLongToDate(renegotiatedDateLong);

			// The extension writes the status for type CO and code 30 and transaction type 705,
			// along with the new end date, duration, renegotiation date and audit pair.
			long extendedStatusID = AppServer.getInstance().getStatusID("CO","30", Locale.getDefault());
			long transactionTypeExtensionID = 705;

			sqlStatement = "\tupdate contract c " +
					" \tset c.enddate = ?, c.duration = ?, c.status_id = ?, c.transactiontype_id = ?, c.systemuser_id = ?, c.timestamp = ?, c.renegotiationdate = ? " +
					" where c.contract_id = ? ";

			stmt = con.prepareStatement(sqlStatement);

			// The end date never falls before the start date: if newEndDate is earlier, the start
			// date is stored instead.
			stmt.setDate(index++, ABSUtil.compareSQLDates(newEndDate,startDate)>=0?newEndDate:startDate);
			stmt.setInt(index++, newDuration);
			stmt.setLong(index++, extendedStatusID);
			stmt.setLong(index++, transactionTypeExtensionID);
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setDate(index++, renegotiatedDate);
			stmt.setLong(index++, contractID);

			stmt.executeUpdate();

		}catch(SQLException e){

			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

    }
	@Override
	public void updateTerminatedContract(long contractID, long contractStartDateLong, long lostReasonCodeID, long lostCompetitorID, long newTerminationDateLong) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;

		try {

			int index = 1;
			Date newTerminationDate = ABSUtil.fromLongToDate(newTerminationDateLong);
			Date startDate = ABSUtil.fromLongToDate(contractStartDateLong);

			// Sets both the termination and the end date, with status type CO code 50 and
			// transaction type 704; the end date is kept on or after the start date as in
			// updateExtendedContract.
			long terminatedStatusID = AppServer.getInstance().getStatusID("CO","50", Locale.getDefault());
			long transactionTypeTerminationID = 704;

			sqlStatement = "\tupdate contract c " +
					" \tset c.terminationdate = ?, c.enddate = ?, c.status_id = ?, c.transactiontype_id = ?, " +
					"c.lostreason_id = ?, c.lostcompetitor_id = ?, c.systemuser_id = ?, c.timestamp = ? " +
					" where c.contract_id = ? ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setDate(index++, newTerminationDate);
			stmt.setDate(index++, ABSUtil.compareSQLDates(newTerminationDate,startDate)>=0?newTerminationDate:startDate);
			stmt.setLong(index++, terminatedStatusID);
			stmt.setLong(index++, transactionTypeTerminationID);
			// A lost reason or competitor ID of 0 or less is stored as NULL.
			if (lostReasonCodeID > 0) {
				stmt.setLong(index++, lostReasonCodeID);
			} else {
				stmt.setNull(index++, Types.NUMERIC);
			}
			if (lostCompetitorID > 0) {
				stmt.setLong(index++, lostCompetitorID);
			} else {
				stmt.setNull(index++, Types.NUMERIC);
			}
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, contractID);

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
	@Override
	public void updateContractForComponentsProducts(long contractID, boolean allowNonContractProducts) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;

		try {

			int index = 1;

			// Changes only ALLOWNONCONTRACTPRODUCTS and the audit pair.
			sqlStatement = "\tupdate contract c " +
					" \tset c.allownoncontractproducts = ?, c.systemuser_id = ?, c.timestamp = ? " +
					" where c.contract_id = ? ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setString(index++, allowNonContractProducts ? "Y" : "N");
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, contractID);

			stmt.executeUpdate();

		}catch(SQLException e){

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
	 * Updates the allowedNonContractEmbTemp element of Contract
	 *
	 * @throw ServerArchipelException
	 */
	@Override
	public void updateContractForEmblemTemplate(long contractID, boolean allowNonContractEmbTemp) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;

		try {

			// Same pattern as updateContractForComponentsProducts, for ALLOWNONCONTRACTEMBTEMP.
			sqlStatement = "update CONTRACT C " +
					"   set C.ALLOWNONCONTRACTEMBTEMP = ?, C.SYSTEMUSER_ID = ?, C.TIMESTAMP = ? " +
					" where C.CONTRACT_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;

			stmt.setString(index++, allowNonContractEmbTemp ? "Y": "N");
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, contractID);

			stmt.executeUpdate();

		}catch(SQLException e){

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
	 * Checks if the user for which the fetchListForMaintenance is asked is the maintenance group of this Contract
	 *
	 * @throw ServerArchipelException
	 */
	@Override
	public boolean isSystemUserInMaintenanceGroup(long contractID, long systemUserID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// The union returns a row when the user's group is the contract's group or when the
			// contract has no group, so a contract without a group is open to every user; an
			// unknown contract ID gives false.
			String sqlStatement = " select 1 " +
					"  from contract c, systemuser su " +
					" where c.usergroup_id = su.usergroup_id " +
					"   and su.systemuser_id = ? " +
					"   and c.contract_id = ? " +
					"union " +
					"select 1 " +
					"  from contract c " +
					" where c.usergroup_id is null " +
					"   and c.contract_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, systemUserID);
			stmt.setLong(2, contractID);
			stmt.setLong(3, contractID);

			rs = stmt.executeQuery();

			if (!rs.next()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	/**
	 * this method checks if the customer has a currently valid contract.
	 * If yes it returns the first one found with its id, code and description, otherwise null.
	 */
	@Override
	public Contract getActiveBillingOrAllInclusiveContractIDForCustomer(long customerID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// The link must have started no later than the later of now and the customer's
			// DATEACTIVE and must end after now. Without an ORDER BY, which matching contract
			// comes first is up to the database.
			String sqlStatement = "select c.contract_id, c.code, c.description " +
					"  from contract c, contractcustomer cc " +
					" where cc.customer_link_id = ? " +
					"   and cc.startdate <= (select greatest(sysdate, c2.dateactive) " +
					"                          from customer c2 " +
					"                         where c2.customer_id = ?) " +
					"   and cc.enddate > sysdate " +
					"   and cc.contract_id = c.contract_id ";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, customerID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				Contract contract = new Contract(rs.getLong(1));
				contract.setCode(rs.getString(2));
				contract.setDescription(rs.getString(3));
				return contract;
			}

		} catch (ProcessCancelledException pce) {
			// Do nothing
		} catch (Exception e) {

			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Returns the route service relevant contracts of the given customers valid on the route date,
	 * followed by the contracts coming from the plant.
	 */
	@Override
	public List<RSContractsDTO> getAllRSContractsForRA(List<Long> customerIDList, Date routeDate, long plantID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<RSContractsDTO> rsContractsDTOs = new ArrayList<>();
		List<RSContractsDTO> rsAllContractsList = new ArrayList<>();

		try {
			// Takes contracts of a category other than 4 that are valid on the route date, have
			// status code 20 or 30, are linked to one of the given customers and have a contract
			// product missing from the product list of the contract's customer, where a size with
			// code '*' matches any size. Each CANBEEDITED flag is Y unless a rule '2' compliancy
			// row exists for its attributes.
			String sqlStatement1 = "select unique CT.CONTRACT_ID,\n       CT.CODE,\n       CT.DESCRIPTION,\n       (case\n         when CT.CATEGORY = ? then\n          'Y'\n         else\n          'N'\n       end) as ROUTESERVICECONTRACT,\n       (case\n         when not exists (select 1\n                 from CONTRACTCOMPLIANCY CPL\n                where CPL.CONTRACT_ID = CT.CONTRACT_ID\n                  and CPL.CONTRACTATTRIBUTE_ID = 101\n                  and CPL.COMPLIANCYRULE = '2') then\n          'Y'\n         else\n          'N'\n       end) as BILLINGCANBEEDITED,\n       (case\n         when not exists (select 1\n                 from CONTRACTCOMPLIANCY CPL\n                where CPL.CONTRACT_ID = CT.CONTRACT_ID\n                  and CPL.CONTRACTATTRIBUTE_ID = 102\n                  and CPL.COMPLIANCYRULE = '2') then\n          'Y'\n         else\n          'N'\n       end) as LOGISTICSCANBEEDITED,\n       (case          when not exists (select 1                  from CONTRACTCOMPLIANCY CPL                 where CPL.CONTRACT_ID = CT.CONTRACT_ID                   and (CPL.CONTRACTATTRIBUTE_ID = 101 or                       CPL.CONTRACTATTRIBUTE_ID = 106 or                       CPL.CONTRACTATTRIBUTE_ID = 174)                   and CPL.COMPLIANCYRULE = '2') then           'Y'          else \t\t\t\t\t 'N'        end) as INSURANCECANBEEDITED, \t\t\t\tCC.CUSTOMER_LINK_ID\n  from CONTRACT CT, STATUS S, CONTRACTCUSTOMER CC\n where CT.STARTDATE <= ?\n   and CT.ENDDATE >= ?\n   and CT.STATUS_ID = S.STATUS_ID\n   and CC.CONTRACT_ID = CT.CONTRACT_ID\n   and (CT.CATEGORY <> ? and exists\n        (select 1\n           from CONTRACTPRODUCT CP\n          where CP.CONTRACT_ID = CT.CONTRACT_ID\n            and CP.PRODUCT_ID not in\n                (select CP2.PRODUCT_ID\n                   from CONTRACTPRODUCT CP2, PRODUCTLISTPERCUSTOMER PLPC\n                  where CP2.CONTRACT_ID = CT.CONTRACT_ID\n                    and PLPC.CUSTOMER_ID = CT.CUSTOMER_LINK_ID\n                    and CP2.PRODUCT_ID = PLPC.PRODUCT_ID\n                    and CP2.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID\n                    and (CP2.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID or\n                        PLPC.SIZEDEFINITION_ID =\n                        (select SIZEDEFINITION_ID\n                            from SIZEDEFINITION\n                           where CODE = '*')))) and\n"
					+ ABSUtil.prepareConditionsForSqlInSplitted("CC.CUSTOMER_LINK_ID", customerIDList,
					customerIDList.size()) + ") \n   and S.CODE in (20, 30)\n";

			stmt = con.prepareStatement(sqlStatement1);
			int index = 1;
			// category 4 marks the route service contracts
			stmt.setInt(index++, 4);
			// The route date is bound twice, as upper bound for the start and lower bound for the
			// end, so a contract ending on the route date still counts.
			stmt.setDate(index++, routeDate);
			stmt.setDate(index++, routeDate);
			// The second 4 excludes that category, so ROUTESERVICECONTRACT is always N in this
			// query's rows.
			stmt.setInt(index++, 4);

			rs = stmt.executeQuery();

			while (rs.next()) {
				index = 1;
				RSContractsDTO rsContract = new RSContractsDTO();
				rsContract.setContract_id(rs.getLong(index++));
				rsContract.setCode(rs.getString(index++));
				rsContract.setDescription(rs.getString(index++));
				rsContract.setRouteServiceContract("Y".equals(rs.getString(index++)));
				rsContract.setBillingCanBeEdited("Y".equals(rs.getString(index++)));
				rsContract.setLogisticsCanBeEdited("Y".equals(rs.getString(index++)));
				rsContract.setInsuranceCanBeEdited("Y".equals(rs.getString(index++)));
				rsContract.setCustomerID(rs.getLong(index++));
				// Products are loaded per contract and customer link, one delegate call per row.
				rsContract.setRsContractProducList(pdContractProduct.getAllRSContractProductsForRA(rsContract.getCustomerID(),
						rsContract.getContract_id(), routeDate, plantID));

				// Each DTO gets a one-element list pairing its contract ID with its customer ID.
				List<RSCPerCustomerDTO> rscPerCustomer = new ArrayList<>();
				RSCPerCustomerDTO rscPerCustomerDTO = new RSCPerCustomerDTO();
				rscPerCustomerDTO.setRsContractsDto_id(rsContract.getContract_id());
				rscPerCustomerDTO.setCustomer_id(rsContract.getCustomerID());
				rscPerCustomer.add(rscPerCustomerDTO);
				rsContract.setRscPerCustomerList(rscPerCustomer);

				rsContractsDTOs.add(rsContract);
			}

			// Plant-based contracts from getRSContractsFromPlantForRA are appended after the
			// customer-based ones; the two lists are joined as they are.
			rsAllContractsList = Stream.concat(rsContractsDTOs.stream(),
					getRSContractsFromPlantForRA(customerIDList, routeDate, plantID).stream())
					.collect(Collectors.toList());

		} catch (Exception e) {
			// On failure the combined list is still empty, since it is only assigned once both
			// queries have returned.
			ExceptionHandlerServer.handle(e);
			return rsAllContractsList;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rsAllContractsList;
	}


	@Override
	public List<RSContractsDTO> getRSContractsFromPlantForRA(List<Long> customerIDList, Date routeDate, long plantID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<RSContractsDTO> rsContractsDTOs = new ArrayList<RSContractsDTO>();

		try {

			// Takes category 4 contracts valid on the route date with status code 20 or 30 that
			// are assigned to the plant in PLANTSPERRSCONTRACT and have a contract product whose
			// product group's activity is invoiced through a business unit of the plant.
			String sqlStatement = 
				      "select CT.CONTRACT_ID, " + 
				      "       CT.CODE, " + 
				      "       CT.DESCRIPTION," + 
				      "  \t\t\tCT.CUSTOMER_LINK_ID, " + 
				      "       (case " + 
				      "         when CT.CATEGORY = ? then " + 
				      "          'Y' " + 
				      "         else " + 
				      "          'N' " + 
				      "       end) as ROUTESERVICECONTRACT, " + 
				      "       (case " + 
				      "         when not exists (select 1 " + 
				      "                 from CONTRACTCOMPLIANCY CPL " + 
				      "                where CPL.CONTRACT_ID = CT.CONTRACT_ID " + 
				      "                  and CPL.CONTRACTATTRIBUTE_ID = 101 " + 
				      "                  and CPL.COMPLIANCYRULE = '2') then " + 
				      "          'Y' " + 
				      "         else " + 
				      "          'N' " + 
				      "       end) as BILLINGCANBEEDITED, " + 
				      "       (case " + 
				      "         when not exists (select 1 " + 
				      "                 from CONTRACTCOMPLIANCY CPL " + 
				      "                where CPL.CONTRACT_ID = CT.CONTRACT_ID " + 
				      "                  and CPL.CONTRACTATTRIBUTE_ID = 10 " + 
				      "                  and CPL.COMPLIANCYRULE = '2') then " + 
				      "          'Y' " + 
				      "         else " + 
				      "          'N' " + 
				      "       end) as LOGISTICSCANBEEDITED, " + 
				      "       (case " + 
				      "         when not exists (select 1 " + 
				      "                 from CONTRACTCOMPLIANCY CPL " + 
				      "                where CPL.CONTRACT_ID = CT.CONTRACT_ID " + 
				      "                  and (CPL.CONTRACTATTRIBUTE_ID = 101 or " + 
				      "                      CPL.CONTRACTATTRIBUTE_ID = 106 or " + 
				      "                      CPL.CONTRACTATTRIBUTE_ID = 174) " + 
				      "                  and CPL.COMPLIANCYRULE = '2') then " + 
				      "          'Y' " + 
				      "         else " +
				      "\t\t\t\t\t 'N' " +
				      "       end) as INSURANCECANBEEDITED " +
				      "  from CONTRACT CT, STATUS S " + 
				      " where CT.STARTDATE <= ? " + 
				      "   and CT.ENDDATE >= ? " + 
				      "   and CT.STATUS_ID = S.STATUS_ID " +
				      "   and (CT.CATEGORY = ? and exists " + 
				      "        (select 1 " + 
				      "           from PLANTSPERRSCONTRACT PRS " + 
				      "          where PRS.CONTRACT_ID = CT.CONTRACT_ID " + 
				      "            and PRS.PLANT_ID = ?) and exists " + 
				      "        (select 1 " + 
				      "           from PRODUCT P " + 
				      "           left outer join PLANTPRODUCT PP " + 
				      "             on P.PRODUCT_ID = PP.PRODUCT_ID " + 
				      "          where (P.PRODUCT_ID is not null or not exists " + 
				      "                 (select 1 from PLANTPRODUCT PP2 where PP2.PLANT_ID = ?)) " + 
				      "            and exists " + 
				      "          (select 1 " + 
				      "                   from PRODUCTGROUP PG " + 
				      "                  where P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID " +	
				      "                    and PG.ACTIVITY_ID in " + 
				      "                        (select CA.ACTIVITY_ID " + 
				      "                           from CUSTOMERACTIVITIES CA, BUSINESSUNIT BU " + 
				      "                          where CA.INVOICEBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID " + 
				      "                            and BU.PLANT_ID = ?)) " + 
				      "            and P.PRODUCT_ID in " + 
				      "                (select CP3.PRODUCT_ID " +
				      "                   from CONTRACTPRODUCT CP3 " + 
				      "                  where CP3.CONTRACT_ID = CT.CONTRACT_ID))) " + 
				      "   and S.CODE in (20, 30) ";

				      
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Parameter order: category for the flag, route date twice, category for the filter,
			// then the plant ID three times for the plant link, the PLANTPRODUCT test and the
			// business unit.
			stmt.setInt(index++, 4);
			stmt.setDate(index++, routeDate);
			stmt.setDate(index++, routeDate);
			stmt.setInt(index++, 4);
			stmt.setLong(index++, plantID);
			stmt.setLong(index++, plantID);
			stmt.setLong(index++, plantID);
			
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				RSContractsDTO rsContract = new RSContractsDTO();
				rsContract.setContract_id(rs.getLong(index++));
				rsContract.setCode(rs.getString(index++));
				rsContract.setDescription(rs.getString(index++));
				// CUSTOMER_LINK_ID comes from the contract itself, not from CONTRACTCUSTOMER, so
				// each contract yields one DTO; no RSCPerCustomerDTO list is attached here.
				rsContract.setCustomerID(rs.getLong(index++));
				rsContract.setRouteServiceContract("Y".equals(rs.getString(index++)));
				rsContract.setBillingCanBeEdited("Y".equals(rs.getString(index++)));
				rsContract.setLogisticsCanBeEdited("Y".equals(rs.getString(index++)));
				rsContract.setInsuranceCanBeEdited("Y".equals(rs.getString(index++)));
								
				rsContract.setRsContractProducList(pdContractProduct.getAllRSContractProductsForRA(rsContract.getCustomerID(),
																										 							 				rsContract.getContract_id(),
																										 							 				routeDate,
																										 							 				plantID));
				rsContractsDTOs.add(rsContract);
			}
		}
		catch (Exception e) {
			// A failure returns the DTOs gathered so far.
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}

		return rsContractsDTOs;
	}

	/**
	 * Return the description of a contract, to which has been assigned a product, for the specified contract product, that is specified by a unique id
	 * if some error occurs the method returns an empty string
	 * @param contractProductID
	 * @return
	 * @throws ServerArchipelException
	 */	
	@Override
	public String getContractDescriptionFromProductContractID(long contractProductID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A missing ID and an SQL error both give an empty string, so callers cannot tell them
			// apart.
			String sql = "select c.description from contractproduct cp, contract c where cp.contract_id = c.contract_id and cp.contractproduct_id = ?";
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, contractProductID);
			rs = stmt.executeQuery();
			if (rs.next()){
			  return rs.getString(1);
			}
			else{
				return "";
			}

		} catch (SQLException sqe) {
			ExceptionHandlerServer.handle(sqe);
			return "";
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Return the description of a contract, to which has been assigned a product, for the CustomerProductListPerCustomer record that is specified by a unique id
	 * if some error occurs the method returns an empty string
	 * @param plpcID
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public String getContractDescriptionFromProductPLPC_ID(long plpcID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Goes from the customer product list entry through its contract product to the
			// contract; no row or an error gives an empty string.
			String sql = "SELECT c.description\n" +
									 "  FROM contractproductplpc cpplpc, contractproduct cp, contract c\n" +
									 " WHERE cpplpc.contractproduct_id = cp.contractproduct_id\n" +
									 "   AND cp.contract_id = c.contract_id\n" +
									 "   AND cpplpc.productlistpercustomer_id = ?\n";
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, plpcID);
			rs = stmt.executeQuery();
			if (rs.next()){
				return rs.getString(1);
			}
			else{
				return "";
			}

		} catch (SQLException sqe) {
			ExceptionHandlerServer.handle(sqe);
			return "";
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Return a list containning 3 boolean values for the compliency rules of a product with a specified id that is assigned to a contract, where all other parameters are already selected
	 * if no row is found or some error occurs, the list is empty
	 * @param contract_ID
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList<Boolean> getEditableValuesFromContractForContractAdjustmentOnRouteCheckIn(long contract_ID) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList<Boolean> al = new ArrayList<Boolean>();
      
      try {
          // Selecting from dual with four outer joins yields one row, so the list holds three
          // entries unless an SQL error occurs. A missing joined row reads as 0 through getInt and
          // so counts as editable. The same ID is bound to all four joins.
          String sql = "SELECT cpb.compliancyrulepricing, \n" +
          							"                 cpd.compliancyrule, \n" +
          							"                 cpp.compliancyrule, \n" +
          							"                 cpi.compliancyrule \n" +
          							"            FROM dual \n" +
          							"            LEFT OUTER JOIN contractproductbilling cpb \n" +
          							"              on cpb.contractproduct_id = ? \n" +
          							"            LEFT OUTER JOIN contractproductorderdelivery cpd \n" +
          							"              on cpd.contractproduct_id = ? \n" +
          							"            LEFT OUTER JOIN contractproductimagecare cpi \n" +
          							"              on cpi.contractproduct_id = ?\n" +
          							"            LEFT OUTER JOIN Contractproductbgprotection cpp \n" +
          							"              on cpp.contractproduct_id = ? ";
          stmt = con.prepareStatement(sql);
          stmt.setLong(1, contract_ID);
          stmt.setLong(2, contract_ID);
          stmt.setLong(3, contract_ID);
          stmt.setLong(4, contract_ID);
	        
          rs = stmt.executeQuery();
          if (rs.next()){
          	//if a value in the DB is different than NO_RESTRICTION (2) -> then the corresponding field can be edited
          	al.add(rs.getInt(1) != 2);
          	al.add(rs.getInt(2) != 2);
          	al.add(getInsuranceEditableValueFromResultSet(rs));
          }
      } catch (SQLException sqe) {
          ExceptionHandlerServer.handle(sqe);
      } finally {
          DbUtils.close(rs, stmt);
      }
	  return al;
	}

	@Override
	public ArrayList<Boolean> getEditableValuesFromPLPCForContractAdjustmentOnRouteCheckIn(long plpc_id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Boolean> al = new ArrayList<Boolean>();
		
		try {
			// Here the row comes from CONTRACTPRODUCTPLPC, so an unknown entry ID gives no row and
			// an empty list.
			String sql = "SELECT cpb.compliancyrulepricing,\n" +
					         "       cpd.compliancyrule,\n" +
					         "       cpp.compliancyrule,\n" +
					         "       cpi.compliancyrule\n" +
					         "  FROM contractproductplpc        cp\n" +
					         "  LEFT OUTER JOIN contractproductbilling cpb\n" +
					         "    ON cpb.contractproduct_id = cp.contractproduct_id\n" +
					         "  LEFT OUTER JOIN contractproductorderdelivery cpd\n" +
					         "    ON cpd.contractproduct_id = cp.contractproduct_id\n" +
					         "  LEFT OUTER JOIN Contractproductimagecare cpi\n" +
					         "    ON cpi.contractproduct_id = cp.contractproduct_id\n" +
					         "  LEFT OUTER JOIN Contractproductbgprotection cpp\n" +
					         "    ON cpp.contractproduct_id = cp.contractproduct_id\n" +
					         "WHERE cp.productlistpercustomer_id = ?\n";
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, plpc_id);
			
			rs = stmt.executeQuery();
			if (rs.next()){
				//if a value in the DB is different than NO_RESTRICTION (2) -> then the corresponding field can be edited
				al.add(rs.getInt(1) != 2);
				al.add(rs.getInt(2) != 2);
				al.add(getInsuranceEditableValueFromResultSet(rs));
			}
		} catch (SQLException sqe) {
			ExceptionHandlerServer.handle(sqe);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public ArrayList<Boolean> getEditableValuesFromPLDPForContractAdjustmentOnRouteCheckIn(long pldp_id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Boolean> al = new ArrayList<Boolean>();
		
		try {
			// Walks from the distribution point product entry through department and customer to
			// the customer's product list entry with the same product, size and finishing method,
			// then to the rules of its contract product.
			String sql = "SELECT cpb.compliancyrulepricing,\n" +
					         "       cpd.compliancyrule,\n" +
					         "       cpp.compliancyrule,\n" +
					         "       cpi.compliancyrule\n" +
					         "  FROM productlistpercustomer     plpc,\n" +
					         "       distributionpoint          dp,\n" +
					         "       department                 d,\n" +
					         "       productlistperdistribpoint pldp,\n" +
					         "       contractproductplpc        cp\n" +
					         "  LEFT OUTER JOIN contractproductbilling cpb\n" +
					         "    ON cpb.contractproduct_id = cp.contractproduct_id\n" +
					         "  LEFT OUTER JOIN contractproductorderdelivery cpd\n" +
					         "    ON cpd.contractproduct_id = cp.contractproduct_id\n" +
					         "  LEFT OUTER JOIN Contractproductimagecare cpi\n" +
					         "    ON cpi.contractproduct_id = cp.contractproduct_id\n" +
					         "  LEFT OUTER JOIN Contractproductbgprotection cpp\n" +
					         "    ON cpp.contractproduct_id = cp.contractproduct_id\n" +
					         " WHERE pldp.distributionpoint_id = dp.distributionpoint_id\n" +
					         "   AND dp.department_id = d.department_id\n" +
					         "   AND d.customer_id = plpc.customer_id\n" +
					         "   AND plpc.product_id = pldp.product_id\n" +
					         "   AND plpc.sizedefinition_id = pldp.sizedefinition_id\n" +
					         "   AND plpc.finishingmethod_id = pldp.finishingmethod_id\n" +
					         "   AND cp.productlistpercustomer_id = plpc.productlistpercustomer_id\n" +
					         "   AND pldp.productlistperdistribpoint_id = ?\n";
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, pldp_id);
			
			rs = stmt.executeQuery();
			if (rs.next()){
				//if a value in the DB is different than NO_RESTRICTION (2) -> then the corresponding field can be edited
				al.add(rs.getInt(1) != 2);
				al.add(rs.getInt(2) != 2);
				al.add(getInsuranceEditableValueFromResultSet(rs));
			}
		} catch (SQLException sqe) {
			ExceptionHandlerServer.handle(sqe);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	private Boolean getInsuranceEditableValueFromResultSet(ResultSet rs) throws SQLException {
		// Module checks that fail count as off and are only logged. IMAGECARE decides first and
		// reads the third selected rule, BUDGETPROTECTION alone reads the fourth, and with neither
		// the billing pricing rule in column 1 decides.
		boolean hasIMAGECARE = false;
		boolean hasBUDGETPROTECTION = false;
		try {
			hasIMAGECARE = AppServer.getInstance().hasModule("IMAGECARE");
		} catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		try {
			hasBUDGETPROTECTION = AppServer.getInstance().hasModule("BUDGETPROTECTION");
		} catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		if (hasIMAGECARE) {
			return rs.getInt(3) != 2;
		}
		else if(hasBUDGETPROTECTION)
			return rs.getInt(4) != 2;
		else if(hasIMAGECARE == false && hasBUDGETPROTECTION == false)
			return rs.getInt(1) != 2;
		else
			return rs.getInt(3) != 2 && rs.getInt(4) != 2;
	}

	@Override
	public boolean isContractAllowNotContractProductsForPLPC(long customerID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    
    boolean allow = false;
    
    try {
    	
      // True when the customer has a link current today to a contract that is current, not yet
      // terminated, has status code 20 or 30 and allows non-contract products.
      String sql = "select 1" +
      						 "    from CONTRACT CO " +
      						 "\t\tjoin CONTRACTCUSTOMER CC ON CC.CONTRACT_ID = CO.CONTRACT_ID" +
      						 "  where CO.ALLOWNONCONTRACTPRODUCTS = ?  " +
      						 "\t and SYSDATE between CC.STARTDATE and CC.ENDDATE " +
      						 "    and SYSDATE between CO.STARTDATE and CO.ENDDATE " +
      						 "    and SYSDATE < CO.TERMINATIONDATE " +
      						 "    and CO.STATUS_ID in " +
      						 "\t\t\t\t\t (SELECT S.STATUS_ID FROM STATUS S WHERE S.CODE IN (?, ?)) " +
      						 "    and CC.CUSTOMER_LINK_ID = ? ";
      
      stmt = con.prepareStatement(sql);
      // The flag and both status codes are bound as strings.
      stmt.setString(1, "Y" );
      stmt.setString(2, "20" );
      stmt.setString(3, "30" );
      stmt.setLong(4, customerID);

      rs = stmt.executeQuery();
      allow = rs.next();
      
    } catch (SQLException sqe) {
      ExceptionHandlerServer.handle(sqe);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return allow;
  }

	/**
 	 * Returns true if the customer has a current branded contract with status code 20 or 30
 	 * @return a boolean value indicating if the customer has such a branded contract
 	 * @throws ServerArchipelException
	 */
	@Override
	public boolean customerHasBrandedContract(long customerID)
	throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		boolean result = false;
		
		try {
			
			// Same test as isContractAllowNotContractProductsForPLPC, with BRANDED in place of the
			// products flag.
			String sql = "select 1" +
							 "    from CONTRACT CO " +
							 "\t\tjoin CONTRACTCUSTOMER CC ON CC.CONTRACT_ID = CO.CONTRACT_ID" +
							 "  where CO.BRANDED = ?  " +
							 "\t and SYSDATE between CC.STARTDATE and CC.ENDDATE " +
							 "    and SYSDATE between CO.STARTDATE and CO.ENDDATE " +
							 "    and SYSDATE < CO.TERMINATIONDATE " +
							 "    and CO.STATUS_ID in " +
							 "\t\t\t\t\t (SELECT S.STATUS_ID FROM STATUS S WHERE S.CODE IN (?, ?)) " +
							 "    and CC.CUSTOMER_LINK_ID = ? ";

			
			stmt = con.prepareStatement(sql);
			stmt.setString(1, "Y" );
			stmt.setString(2, "20" );
			stmt.setString(3, "30" );
			stmt.setLong(4, customerID);

			rs = stmt.executeQuery();
			result = rs.next();
			
		} catch (SQLException sqe) {
			ExceptionHandlerServer.handle(sqe);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public int getContractCategory(long contractID) throws ServerArchipelException{
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    
	    try {
	      // Returns -1 both when the contract does not exist and after an SQL error.
	      String sql = "select C.CATEGORY from CONTRACT C where C.CONTRACT_ID = ?";
	      stmt = con.prepareStatement(sql);
	      stmt.setLong(1, contractID);
	      rs = stmt.executeQuery();
	      
	      if(rs.next())
	      	return rs.getInt(1);
	      else
	      	return -1;
	    } catch (SQLException sqe) {
	    	ExceptionHandlerServer.handle(sqe);
	    } finally {
	      DbUtils.close(rs, stmt);
	    }
	    return -1;
	}

	@Override
	public ContractDTO getContractMinimalInfo(long id) 
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Fills a ContractDTO with code, dates, duration and audit pair; null when there is no
			// row or on error.
			String sql = 	" select CONTRACT.CODE,\n" +
					"          CONTRACT.DESCRIPTION,\n" +
					"          CONTRACT.STARTDATE,\n" +
					"          CONTRACT.ENDDATE,\n" +
					"          CONTRACT.DURATION,\n" +
					"          CONTRACT.RENEGOTIATIONDATE,\n" +
					"          CONTRACT.SYSTEMUSER_ID,\n" +
					"          CONTRACT.TIMESTAMP\n" +
					"     from CONTRACT\n" +
					"    where CONTRACT.CONTRACT_ID = ?";
			
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			int index = 1;
			ContractDTO c = new ContractDTO();
			c.setID(id);
			c.setCode(rs.getString(index++));
			c.setDescription(rs.getString(index++));
			c.setStartDate(rs.getDate(index++));
			c.setEndDate(rs.getDate(index++));
			c.setDuration(rs.getShort(index++));
			c.setRenegotiationDate(rs.getDate(index++));
			c.setSystemUserID(rs.getLong(index++));
			c.setTimestamp(rs.getTimestamp(index++));
			return c;
		} catch (SQLException sqe) {
			ExceptionHandlerServer.handle(sqe);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	@Override
	public ArrayList<DTOEmployee> getSalesLeadsForContract(long contractID) 
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ArrayList<DTOEmployee> result = new ArrayList<DTOEmployee>();
		
	  try {
	    // The function description and plant name are scalar subqueries, so they come back null
	    // when the employee has none instead of dropping the employee.
	    String sqlStatement = "select E.EMPLOYEE_ID, " + 
	    											"       E.EMPLOYEENUMBER, " + 
	    											"       E.NAME, " + 
	    											"       (select EF.DESCRIPTION " + 
	    											"          from EMPLOYEEFUNCTION EF " + 
	    											"         where EF.EMPLOYEEFUNCTION_ID = E.EMPLOYEEFUNCTION_ID), " + 
	    											"       (select P.NAME from PLANT P where P.PLANT_ID = E.PLANT_ID) " + 
	    											"  from EMPLOYEE E " + 
	    											"  join CONTRACTSALESLEADS CSL " + 
	    											"    on CSL.EMPLOYEE_ID = E.EMPLOYEE_ID " + 
	    											" where CSL.CONTRACT_ID = ? ";
	    	
	    stmt = con.prepareStatement(sqlStatement);
	    stmt.setLong(1, contractID);
	    rs = stmt.executeQuery();
	    while (rs.next()) {
	    	int index = 1;
	    	DTOEmployee employee = new DTOEmployee(rs.getLong(index++));
	    	employee.setNumber(rs.getLong(index++));
	    	employee.setName(rs.getString(index++));
	    	employee.setFunctionDesc(rs.getString(index++));
	    	employee.setPlantName(rs.getString(index++));
	    	result.add(employee);
	    }
	  }
	  catch (Exception e) {
	  	ExceptionHandlerServer.handle(e);
	  }
	  finally {
	    DbUtils.close(rs, stmt);
	  }
	  return result;
	}

	@Override
	public void deleteSalesLeads(long contractID) 
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
	  try {
	    // Removes every sales lead row of the contract.
	    String sqlStatement = "delete from CONTRACTSALESLEADS CSL" + 
	    		"  where CSL.CONTRACT_ID = ? ";
	    stmt = con.prepareStatement(sqlStatement);
	    stmt.setLong(1, contractID);
	    stmt.executeUpdate();
	  } catch (SQLException e) {
	    ExceptionHandlerServer.handle(e);
	  } finally {
	    DbUtils.close(stmt);
	  }
	}

	@Override
	public void addSalesLeads(long contractID, List<DTOEmployee> employeeList) 
	throws ServerArchipelException {
		// An empty or missing list returns before a connection is taken.
		if (ABSUtil.isEmpty(employeeList))
			return;
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

	  try {
	    String sqlStatement = 
	              " insert into CONTRACTSALESLEADS " +
	              " (CONTRACT_ID, EMPLOYEE_ID, SYSTEMUSER_ID, TIMESTAMP) " +
	              " values ( " + getParams(4) + " )";

	    int index = 1;
	    // A statement is prepared and closed for each employee; the finally close covers the
	    // statement of a failing insert.
	    for (DTOEmployee employee : employeeList) {
		    stmt = con.prepareStatement(sqlStatement);
		    index = 1;
		    stmt.setLong(index++, contractID);
		    stmt.setLong(index++, employee.getID());
		    // The system user comes from getSysUserID here, not from the session profile used
		    // elsewhere in this class.
		    stmt.setLong(index++, getSysUserID());
		    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		    stmt.executeUpdate();
		    DbUtils.close(stmt);
	    }
	  } catch (SQLException e) {
	    ExceptionHandlerServer.handle(e);
	  } finally {
	    DbUtils.close(stmt);
	  }
	}

	@Override
	public int getPurchaseOrderTypeForCustomer(long customerID) 
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		int result = 0;
		
		try {
			// The highest PURCHASEORDERTYPE among contracts linked to the customer today; with no
			// link MAX gives NULL, which getInt turns into 0, the same result as on error.
			String sqlStatement = "select max(C.PURCHASEORDERTYPE)" + 
																				"   from CONTRACTCUSTOMER CC" + 
																				"   join CONTRACT C" + 
																				"     on CC.CONTRACT_ID = C.CONTRACT_ID" + 
																				"  where CC.CUSTOMER_LINK_ID = ?" + 
																				"    and ? between CC.STARTDATE and CC.ENDDATE ";
																				
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setDate(2, new Date(System.currentTimeMillis()));
			rs = stmt.executeQuery();
			if (rs.next())
				result = rs.getInt(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}


    @Override
    public boolean isContractUsingSurchargePricing(long customerID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String result = "";

        try {
            // The customerID parameter is bound to C.CUSTOMERNUMBER; only the first row is read
            // (rownum <= 1) and only 'Y' gives true, so no row or an error gives false.
            String sqlStatement = "select CON.USEPRODSIZESURCHARGEPRICING\n"
                    + "from CUSTOMER C,\n"
                    + "CUSTOMER_LINK CL,\n"
                    + "CONTRACT CON,\n"
                    + "PRODUCTLISTPERCUSTOMER PLPC\n"
                    + "where CON.OWNER = CL.NAME\n"
                    + "and PLPC.CUSTOMER_ID = C.CUSTOMER_ID\n"
                    + "and C.CUSTOMERNUMBER = ?\n"
                    + "and rownum <= 1";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getString(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        if ("Y".equals(result)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isContractAllowNonContractProducts(long customerID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String result = "";

        try {
                        // True when any current link of the customer points to a contract with
                        // ALLOWNONCONTRACTPRODUCTS = 'Y'; unlike
                        // isContractAllowNotContractProductsForPLPC this does not look at contract
                        // dates, termination or status.
                        String sqlStatement = "    select c.allownoncontractproducts\n"
                                            + "                      from CONTRACTCUSTOMER CC   \n"
                                            + "                              join CONTRACT C   \n"
                                            + "                                on CC.CONTRACT_ID = C.CONTRACT_ID   \n"
                                            + "                             where CC.CUSTOMER_LINK_ID = ? \n"
                                            + "                               and c.allownoncontractproducts = 'Y'  \n"
                                            + "                               and sysdate between CC.STARTDATE and CC.ENDDATE ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getString(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        if ("Y".equals(result)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isContractNotAllowNonContractEmbTemp(long customerID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;

        try {
                        // Counts current, unterminated contracts of the customer with status code
                        // 20 or 30 that do not allow non-contract emblem templates; any count
                        // above 0 gives true.
                        String sqlStatement = "    select count(1) \n"
                                            + "                      from CONTRACTCUSTOMER CC   \n"
                                            + "                              join CONTRACT C   \n"
                                            + "                                on CC.CONTRACT_ID = C.CONTRACT_ID   \n"
                                            + "                             where CC.CUSTOMER_LINK_ID = ? \n"
                                            + "                               and C.ALLOWNONCONTRACTEMBTEMP = 'N'  \n"
                                            + " \t\t\t\t\t\t\t\t\t\t\t\t\t\t\tand SYSDATE between CC.STARTDATE and CC.ENDDATE\n"
                                            + "                               and SYSDATE between C.STARTDATE and C.ENDDATE\n"
                                            + "                               and SYSDATE < C.TERMINATIONDATE\n"
                                            + "                               and C.STATUS_ID in \n"
                                            + "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t (SELECT S.STATUS_ID FROM STATUS S WHERE S.CODE IN (20, 30))";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result > 0;

    }

    @Override
    public int getCompliancyAttributeRuleForContractEmblemTemplate(long id) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;

        try {
                        // Returns the rule of attribute 180 in the contract's compliancy template,
                        // or 0 when the contract has no template, no such line, or on error.
                        String sqlStatement = "    select CTL.COMPLIANCYRULE\n"
                                            + "from COMPLIANCYTEMPLATELINE CTL, COMPLIANCYTEMPLATE CT, CONTRACT C\n"
                                            + "where CTL.CONTRACTATTRIBUTE_ID = ? \n"
                                            + "and CTL.COMPLIANCYTEMPLATE_ID = CT.COMPLIANCYTEMPLATE_ID\n"
                                            + "and CT.COMPLIANCYTEMPLATE_ID = C.COMPLIANCYTEMPLATE_ID\n"
                                            + "and C.CONTRACT_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            // contract attribute for non-contract emblem templates
            stmt.setInt(1, 180);
            stmt.setLong(2, id);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result;
    }

    @Override
    public boolean isContractNotAllowNonContractWearerFunc(long customerID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;

        try {
                        // Same count as the emblem template check, for contracts that do not allow
                        // non-contract wearer functions.
                        String sqlStatement = "    select count(1) \n"
                                            + "                      from CONTRACTCUSTOMER CC   \n"
                                            + "                              join CONTRACT C   \n"
                                            + "                                on CC.CONTRACT_ID = C.CONTRACT_ID   \n"
                                            + "                             where CC.CUSTOMER_LINK_ID = ? \n"
                                            + "                               and C.ALLOWNONCONTRACTWEARERFUNC = 'N'  \n"
                                            + " \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t and SYSDATE between CC.STARTDATE and CC.ENDDATE\n"
                                            + "                               and SYSDATE between C.STARTDATE and C.ENDDATE\n"
                                            + "                               and SYSDATE < C.TERMINATIONDATE\n"
                                            + "                               and C.STATUS_ID in \n"
                                            + "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t (SELECT S.STATUS_ID FROM STATUS S WHERE S.CODE IN (20, 30))";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result > 0;

    }

    @Override
    public int getCompliancyAttributeRuleForContractWearerFunction(long id) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;

        try {
                        // Same lookup as for emblem templates, for attribute 181; 0 when nothing
                        // is found or on error.
                        String sqlStatement = "    select CTL.COMPLIANCYRULE\n"
                                            + "from COMPLIANCYTEMPLATELINE CTL, COMPLIANCYTEMPLATE CT, CONTRACT C\n"
                                            + "where CTL.CONTRACTATTRIBUTE_ID = ? \n"
                                            + "and CTL.COMPLIANCYTEMPLATE_ID = CT.COMPLIANCYTEMPLATE_ID\n"
                                            + "and CT.COMPLIANCYTEMPLATE_ID = C.COMPLIANCYTEMPLATE_ID\n"
                                            + "and C.CONTRACT_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            // contract attribute for non-contract wearer functions
            stmt.setInt(1, 181);
            stmt.setLong(2, id);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result;
    }

    /**
     * Sets whether the contract allows non-contract wearer functions.
     * @param contractID long
     * @param allowNonContractWearerFunction boolean
     * @throws ServerArchipelException
     */
    @Override
    public void updateContractForWearerFunctions(long contractID, boolean allowNonContractWearerFunction) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {
            // Changes only the flag and the audit pair.
            sqlStatement = "update CONTRACT C "
                    + "   set C.ALLOWNONCONTRACTWEARERFUNC = ?, C.SYSTEMUSER_ID = ?, C.TIMESTAMP = ? "
                    + " where C.CONTRACT_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setString(index++, (allowNonContractWearerFunction ? "Y" : "N"));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, contractID);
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

    @Override
    public boolean isInvoiceCommentFromContractAndIsEnforced(long customerId) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // True when the customer is linked to a contract with a compliancy row for attribute
            // 77 and rule 2 and the customer has a billing comment of type 2.
            String query = "select 1\n"
                    + "  from CONTRACT               C,\n"
                    + "       CONTRACTCOMPLIANCY     CC,\n"
                    + "       CUSTOMERBILLINGCOMMENT CBG,\n"
                    + "       CUSTOMER               CUST,\n"
                    + "       CONTRACTCUSTOMER       CCUST\n"
                    + " where CC.CONTRACT_ID = C.CONTRACT_ID\n"
                    + "   and CBG.CUSTOMER_ID = CUST.CUSTOMER_ID\n"
                    + "   and C.CONTRACT_ID = CCUST.CONTRACT_ID\n"
                    + "   and CCUST.CUSTOMER_LINK_ID = CUST.CUSTOMER_ID\n"
                    + "   and CC.CONTRACTATTRIBUTE_ID = 77\n"
                    + "   and CC.COMPLIANCYRULE = 2\n"
                    + "   and CBG.TYPE = 2\n"
                    + "   and CUST.CUSTOMER_ID = ?";
            ps = con.prepareStatement(query);
            ps.setLong(1, customerId);
            rs = ps.executeQuery();
            return rs.next();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, ps);
        }
    }

    @Override
    public boolean isStatementCommentFromContractAndIsEnforced(long customerId) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Same test as the invoice comment check, for attribute 79.
            String query = "select 1\n"
                    + "  from CONTRACT               C,\n"
                    + "       CONTRACTCOMPLIANCY     CC,\n"
                    + "       CUSTOMERBILLINGCOMMENT CBG,\n"
                    + "       CUSTOMER               CUST,\n"
                    + "       CONTRACTCUSTOMER       CCUST\n"
                    + " where CC.CONTRACT_ID = C.CONTRACT_ID\n"
                    + "   and CBG.CUSTOMER_ID = CUST.CUSTOMER_ID\n"
                    + "   and C.CONTRACT_ID = CCUST.CONTRACT_ID\n"
                    + "   and CCUST.CUSTOMER_LINK_ID = CUST.CUSTOMER_ID\n"
                    + "   and CC.CONTRACTATTRIBUTE_ID = 79\n"
                    + "   and CC.COMPLIANCYRULE = 2\n"
                    + "   and CBG.TYPE = 2\n"
                    + "   and CUST.CUSTOMER_ID = ?";
            ps = con.prepareStatement(query);
            ps.setLong(1, customerId);
            rs = ps.executeQuery();
            return rs.next();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, ps);
        }
    }

    @Override
    public boolean hasOtherCustomersWithInstallDate(long contractCustomerID, long contractID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;

        try {
            // Counts install dates on the contract's other customer links, leaving out the given
            // one; true when any exists.
            String sqlStatement = "select count(CC.CONTRACTCUSTOMER_ID)\n"
                    + "     from CONTRACT CO\n"
                    + "     join CONTRACTCUSTOMER CC\n"
                    + "       on CC.CONTRACT_ID = CO.CONTRACT_ID\n"
                    + "    where CC.CONTRACTCUSTOMER_ID <> ?\n"
                    + "      and CO.CONTRACT_ID = ?\n"
                    + "      and CC.INSTALLDATE is not null\n";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, contractCustomerID);
            stmt.setLong(2, contractID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result > 0;
    }

    /**
     * Updates the start date and/or the end and renegotiation dates of the contract from the first invoice date.
     * The new end date lies the contract duration after the first invoice date; the renegotiation date keeps
     * its distance to the end date.
     * @param contract ContractDTO
     * @throws ServerArchipelException
     */
    @Override
    public void updateContractDates(ContractDTO contract, long firstInvoiceDateLong, boolean updateStartDate, boolean updateEndRenegotiationDates) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {
            // With both flags the SET list is STARTDATE, ENDDATE, RENEGOTIATIONDATE and the audit
            // pair; with one flag only its columns precede the audit pair, and the bind index
            // follows the same choice.
            sqlStatement =  " update CONTRACT CO set \n" +
                            (updateStartDate ? " CO.STARTDATE = ?\n" : "") +
                            ((updateStartDate && updateEndRenegotiationDates) ? ",\n" : "") +
                            (updateEndRenegotiationDates ? " CO.ENDDATE = ?, CO.RENEGOTIATIONDATE = ?\n" : "") +
                            ", CO.SYSTEMUSER_ID = ?, CO.TIMESTAMP = ? \n" +
                            "where CO.CONTRACT_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            if (updateStartDate) {
                stmt.setDate(index++, ABSUtil.fromLongToDate(firstInvoiceDateLong));
            }
            if (updateEndRenegotiationDates) {
                // Example: duration 12 and a renegotiation date 30 days before the old end date
                // give an end date 12 months after the first invoice date and a renegotiation date
                // 30 days before that.
                Date newEndDate = ABSUtil.getDatePlusMonths(ABSUtil.fromLongToDate(firstInvoiceDateLong), contract.getDuration());
                stmt.setDate(index++, newEndDate);
                stmt.setDate(index++, ABSUtil.getDatePlusDays(newEndDate, -ABSUtil.getDaysBetween(contract.getEndDate(), contract.getRenegotiationDate())));
            }
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++ , new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, contract.getID());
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

    @Override
    protected void actionsAfterCreatePO(Contract contract) throws ServerArchipelException {
        // With the BKLBASIS module, a new contract of category 3 gets a garment charges component
        // whose defaults come from the SETTLEMENTACTIVE setting and three modules; every new
        // contract then has its flex fields and plants per route service contract stored.
        if (AppServer.getInstance().hasModule("BKLBASIS")) {
            if (contract.getCategory() == 3) {
                // The component is keyed by the new contract's ID, which createOrStore has already
                // set.
                ContractComponentGrmCharges cgc = new ContractComponentGrmCharges(contract.getID());
                if (AppServer.getBooleanSettingValue("SETTLEMENTACTIVE")) {
                    // SETTLEMENTACTIVE picks garment rent specification 1, otherwise 4.
                    cgc.setGarmentRentSpecification(1);
                } else {
                    cgc.setGarmentRentSpecification(4);
                }

                // Each of the three flags mirrors whether its module is installed.
                if (AppServer.getInstance().hasModule("ONEOFFSPECIALSIZECHARGE")) {
                    cgc.setSpecialSizeCharge(true);
                } else {
                    cgc.setSpecialSizeCharge(false);
                }

                if (AppServer.getInstance().hasModule("MERCHANDISEBUYOUTCHARGE")) {
                    cgc.setMerchandiseBuyoutCharge(true);
                } else {
                    cgc.setMerchandiseBuyoutCharge(false);
                }

                if (AppServer.getInstance().hasModule("CHARGESPECIALSIZE")) {
                    cgc.setUseProdSizeSurchargePricing(true);
                } else {
                    cgc.setUseProdSizeSurchargePricing(false);
                }

                genericCreate(cgc);
            }
        }
        storeDialogFlexFields(contract);
        // genericStoreAll receives the contract ID, the contract's plant list and the element
        // class.
        genericStoreAll(contract.getID(), contract.getPlantsPerRSContractList(), PlantsPerRSContract.class);
    }

    @Override
    protected void actionsAfterStorePO(Contract contract) throws ServerArchipelException {
        // The same follow-up storage runs after every update; the garment charges component is
        // only created on insert.
        storeDialogFlexFields(contract);
        genericStoreAll(contract.getID(), contract.getPlantsPerRSContractList(), PlantsPerRSContract.class);
    }

    private void storeDialogFlexFields(Contract contract) throws ServerArchipelException {
        // Only with the FLEXFIELDS module and a non-null list: the stored flex fields of the
        // contract dialog are removed and the whole list is inserted again, so an empty list
        // clears them and a null list leaves them as they are.
        if (hasFlexFields()) {
            if (contract.getAllDialogFlexFields() != null) {
                // The dialog ID is looked up by the code Contract in DIALOGS on each call.
                long dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", "Contract");
                pdDialogFlexFields.removeAllDialogFlexFields(contract.getID(), dialogID);
                for (Iterator<DialogFlexFields> it = contract.getAllDialogFlexFields().iterator(); it.hasNext();) {
                    DialogFlexFields dff = it.next();
                    dff.setDialog(new Dialogs(dialogID));
                    dff.setEntityID(contract.getID());
                    // mark for insert
                    dff.setDbFlag('I');
                }
                genericStoreAll(contract.getID(), contract.getAllDialogFlexFields());
            }
        }
    }

    private boolean hasFlexFields() {
        // Any failure of the module check counts as no flex fields, so reading and storing them
        // are skipped.
        try {
            return AppServer.getInstance().hasModule("FLEXFIELDS");
        } catch (Exception ex) {
            return false;
        }
    }

}
