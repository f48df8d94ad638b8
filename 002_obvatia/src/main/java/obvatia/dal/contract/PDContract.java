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

/**
 * DB layer class. Used for send requests to database.
 */
@Repository
public final class PDContract extends PersistenceDelegate<Contract> implements IPDContract
{
	private IPDCustomer pdCustomer;
	private IPDContractProduct pdContractProduct;
	private final DescriptionObjectPDHelper pdDescriptionObject;
	private IPDGeneralPriceList pdGeneralPriceList;
	private IPDDialogFlexFields pdDialogFlexFields;

	@Autowired
	public PDContract(final DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		// The table name is set first because the SQL builders called next may depend on it.
		TABLENAME = "CONTRACT";
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}
	
	@PostConstruct
	public void initialize() {
		// The description helper is bound to STATUS_DESC after injection, before status
		// descriptions are loaded in getCollectionForMasterAgreement.
		pdDescriptionObject.initialize("STATUS_DESC");

	}
	
	/**
	 * return collection of Contracts specified by SelectionCriteria.
	 */
	@Override
	public ArrayList<Contract> getCollection(SelectionCriteria sc)
	throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Contract> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			// This filter is not a column, so it is turned into literal SQL here and then removed
			// from the criteria; leaving it in would make getSQLWhere treat it as an ordinary
			// field condition.
			if (sc.getConditionForField("masterAgreementFilterForAddContractToCustomer") != null) {
				// The condition value is cast to Long and used as the customer id; any other type
				// throws ClassCastException, which the RuntimeException branch rethrows unchanged.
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
				// Removal must come before getSQLWhere so the generic WHERE clause and the bound
				// variables do not include this condition. The caller's criteria object is
				// modified by this call.
				sc.removeCondition(co2);
			}
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(
					" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when a WHERE clause was built, since without one the
			// statement has no placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size is only an initial capacity hint; the list still grows for any number
			// of rows and is empty when no row matches.
			al = new ArrayList<Contract>(rs.getFetchSize());
			while (rs.next()) {
				// Columns are read strictly by position, so every read below must follow the
				// column order of getSQLSelectAll exactly; inserting or removing one column shifts
				// every later field.
				int index = 1;
				Contract contract = new Contract(rs.getLong(index++));
				contract.setCode(rs.getString(index++));
				contract.setDescription(rs.getString(index++));
				// For a nullable foreign key getLong returns 0 on SQL NULL, so wasNull is checked
				// to keep the reference null instead of pointing to id 0.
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
				// Flag columns are true only for the exact string "Y"; null or any other value
				// becomes false.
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
				// Numeric columns read with getShort, getInt or getDouble give 0 when the value is
				// NULL, so a null and a zero cannot be told apart.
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
				contract.setTimestamp( rs.getTimestamp(index++) );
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
				// Flex fields are filled after all columns are read, once the contract id is set.
				populateFlexFields(contract);
				al.add(contract);
			}
		} catch (RuntimeException re) {
			throw re;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// If the handler returns without throwing, al can still be null because the list is
		// created only after the query runs.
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
			// "WHERE 0 = 0" is always true, so any generated condition can be appended with a
			// leading AND.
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
				// The two description columns that follow a contract type are read only when the
				// type id is present; on null the index is stepped past them so later columns keep
				// their positions.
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
					// The index is stepped past the status code and description so the sign date
					// is still read from its own column.
					index++;
					index++;
				} else {
					contract.setStatus(new Status(id));
					contract.getStatus().setCode(rs.getString(index++));
					contract.getStatus().setDescription(rs.getString(index++));
					// Every description of a present status is loaded, which means one extra
					// lookup per row for rows that have a status.
					contract.getStatus().setAllDescriptions(pdDescriptionObject
						.loadDescriptions(contract.getStatus().getID()));
				}
				contract.setSignDate(rs.getDate(index++));
				contract.setTerminationDate(rs.getDate(index++));
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					contract.setCurrency(null);
					// The index skips the currency code and description so the user group id is
					// read from the right column.
					index++;
					index++;
				} else {
					contract.setCurrency(new Currency(id));
					contract.getCurrency().setCode(rs.getString(index++));
					contract.getCurrency().setDescription(rs.getString(index++));
				}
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
}
