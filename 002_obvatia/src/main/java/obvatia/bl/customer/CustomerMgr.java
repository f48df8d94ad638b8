/*
 * Serves the customer screens and server processes: each public method either passes its call to a
 * persistence delegate, a service or a procedures bean, or runs its own SQL through queryColumn,
 * queryIDs, load or SqlHelper. Every long process (renewal, stop creation, export, lost customer,
 * price and sales person updates) starts its progress listener before a try and ends it in the
 * finally. The two price updates share priceTables, updatePriceTable and logPriceUpdate, and write
 * each change to the price update history under a log part made by newLogPartID. The session
 * supplies the user, the current business unit and its plant, and several processes roll back at
 * the end when canCommit is false.
 */
package obvatia.bl.customer;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.IConfigurationMgr;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.CustomerBillingComment;
import obvatia.bl.billing.CustomerInvoiceAppendix;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.InvoiceExportFile;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.contract.CompliancyTemplate;
import obvatia.bl.contract.CompliancyTemplateLine;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.contract.ContractBillingComments;
import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPOCustomer;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.bl.garment.BudgetUnit;
import obvatia.bl.garment.CustomerBudgetUnit;
import obvatia.bl.garment.Wearer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.billing.IBillingMgr;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.contract.ContractService;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.session.AppServer;
import obvatia.bl.erp.Erp_I_CostCenter;
import obvatia.bl.erp.Erp_I_Customer;
import obvatia.bl.erp.Erp_I_CustomerEntity;
import obvatia.bl.erp.Erp_I_DeliveryPoint;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDCustomerInvoiceAppendix;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractPOCustomer;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.contract.IPDContractPurchaseOrderLine;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCostCenterSpecialCharge;
import obvatia.dal.customer.IPDCostCenterGroup;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDCustomerBudgetProtection;
import obvatia.dal.customer.IPDCustomerBudgetDefinition;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDCustomerInvoiceBudget;
import obvatia.dal.customer.IPDCustomerExtraInfo;
import obvatia.dal.customer.IPDCustomerLockerManagement;
import obvatia.dal.customer.IPDCustomerSurveyType;
import obvatia.dal.customer.IPDCustomersPerCluster;
import obvatia.dal.customer.IPDDay;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDImp_ContractPO;
import obvatia.dal.customer.IPDImp_ContractPOInvLineType;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDMarketSegment;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPDPatientDay;
import obvatia.dal.customer.IPDPhoneFaxDefinition;
import obvatia.dal.customer.IPDPostalCode;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDPriceIndexHistory;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDSurveyScore;
import obvatia.dal.customer.IPDSurveyTypeQuestion;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.customer.IPDWEBUserCustomer;
import obvatia.dal.erp.IPDErp_I_DialogFlexFields;
import obvatia.dal.garment.IPDCharacteristicPredefValue;
import obvatia.dal.garment.IPDCustomerBudgetUnit;
import obvatia.dal.garment.IPDWearer;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.delivery.DTOGenerateDeliveryNote;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongFunction;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Manager of the customers and what belongs to them: departments, distribution and delivery points,
 * delivery schemes, cost centers, activities, product lists and prices per customer, transfers and
 * conversions. It hands each call on to the delegates, the customer and contract services and the
 * customer processes.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr {

	/**
	 * customerService answers the target usage and work order calls; each pd field is the delegate
	 * that the methods below pass their calls to, mostly with the same arguments and with dates in
	 * milliseconds turned into java.sql.Date first.
	 */
	private CustomerService customerService;
	private IPDCharacteristicPredefValue pdCharacteristicPredefValue;
	private IPDContactPerson pdContactPerson;
	private IPDContract pdContract;
	private IPDContractCustomer pdContractCustomer;
	private IPDContractPOCustomer pdContractPOCustomer;
	private IPDContractPriceList pdContractPriceList;
	private IPDContractProduct pdContractProduct;
	private IPDContractPurchaseOrder pdContractPurchaseOrder;
	private IPDContractPurchaseOrderLine pdContractPurchaseOrderLine;
	private IPDCostCenter pdCostCenter;
	private IPDCostCenterSpecialCharge pdCostCenterSpecialCharge;
	private IPDCostCenterGroup pdCostCenterGroup;
	private IPDCountry pdCountry;
	private IPDCustomer pdCustomer;
	private IPDCustomerActivities pdCustomerActivities;
	private IPDCustomerBillingInfo pdCustomerBillingInfo;
	private IPDCustomerBudgetDefinition pdCustomerBudgetDefinition;
	private IPDCustomerBudgetUnit pdCustomerBudgetUnit;
	private IPDCustomerInvoiceAppendix pdCustomerInvoiceAppendix;
	private IPDCustomerInvoiceBudget pdCustomerInvoiceBudget;
	private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
	private IPDCustomerExtraInfo pdCustomerExtraInfo;
	private IPDCustomerLockerManagement pdCustomerLockerManagement;
	private IPDCustomerSpecialCharge pdCustomerSpecialCharge;
	private IPDCustomerSurveyType pdCustomerSurveyType;
	private IPDCustomersPerCluster pdCustomersPerCluster;
	private IPDDay pdDay;
	private IPDDeliveryPoint pdDeliveryPoint;
	private IPDDepartment pdDepartment;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDErp_I_DialogFlexFields pdErp_I_DialogFlexFields;
	private IPDGeneralPriceList pdGeneralPriceList;
	private IPDLanguage pdLanguage;
	private IPDMarketSegment pdMarketSegment;
	private IPDNonBusinessDay pdNonBusinessDay;
	private IPDPatientDay pdPatientDay;
	private IPDCustomerBudgetProtection pdCustomerBudgetProtection;
	private IPDPhoneFaxDefinition pdPhoneFaxDefinition;
	private IPDPostalCode pdPostalCode;
	private IPDPriceListPerCustomer pdPriceListPerCustomer;
	private IPDPriceIndexHistory pdPriceIndexHistory;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDImp_ContractPO pdImp_ContractPO;
	private IPDImp_ContractPOInvLineType pdImp_ContractPOInvLineType;
	private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	private IPDStandardDeliveryLine pdStandardDeliveryLine;
	private IPDSurveyScore pdSurveyScore;
	private IPDSurveyTypeQuestion pdSurveyTypeQuestion;
	private IPDTransportArticle pdTransportArticle;
	private IPDWEBUser pdWEBUser;
	private IPDWEBUserCustomer pdWEBUserCustomer;
	private IPDWearer pdWearer;

	/** the customers that order by order form (communication method ORDER); conditions follow */
	private static final String ORDER_CUSTOMERS = "select C.CUSTOMER_ID from CUSTOMER C join COMMUNICATIONMETHOD CM "
			+ "on CM.COMMUNICATIONMETHOD_ID = C.COMMUNICATIONMETHOD_ID and CM.CODE = 'ORDER' ";

	/** @return the values in the first column of the query that are not null, run with the given parameters */
	private ArrayList<Object> queryColumn(String sql, Object... params) throws ServerArchipelException {
		// Each param is bound by position with setObject, so the count must match the ? marks of
		// sql. Null cells are dropped, which means a max() or min() over no rows gives an empty
		// list rather than a list holding null; callers test isEmpty() for that case.
		ArrayList<Object> values = new ArrayList<Object>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The connection belongs to the current transaction and is not closed here; only the
			// result set and statement are, in the finally block, also after a failure. An
			// exception goes to ExceptionHandlerServer.handle, and if handle returns, the values
			// read so far are returned.
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			rs = stmt.executeQuery();
			while (rs.next())
				if (rs.getObject(1) != null)
					values.add(rs.getObject(1));
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return values;
	}

	/** @return the numbers in the first column of the query, run with the given parameters */
	private ArrayList<Long> queryIDs(String sql, Object... params) throws ServerArchipelException {
		// Each value must be a Number, so the column must be numeric; dates and text must go
		// through queryColumn instead. Example: YEAR cells 2023 and 2024, whatever numeric type
		// the driver gives, become the Longs 2023 and 2024 in query order.
		ArrayList<Long> ids = new ArrayList<Long>();
		for (Object value : queryColumn(sql, params))
			ids.add(Long.valueOf(((Number) value).longValue()));
		return ids;
	}

	/** @return the objects whose IDs the query selects, each loaded by the delegate */
	private <T extends PersistentObject> ArrayList<T> load(IPersistenceDelegate<T> pd, LongFunction<T> factory, String sql,
			Object... params) throws ServerArchipelException {
		// One ID query, then one delegate loadInfo per ID: the factory (for example Customer::new)
		// makes the object with that ID and the delegate fills it. The list keeps the query's
		// order, so the SQL's order by decides the order the caller sees.
		ArrayList<T> result = new ArrayList<T>();
		for (Long id : queryIDs(sql, params)) {
			T po = factory.apply(id.longValue());
			pd.loadInfo(po);
			result.add(po);
		}
		return result;
	}

	/** @return the ID of a new part of the process log of this session's plant, that the price procedures write to */
	private long newLogPartID(String logName) throws ServerArchipelException {
		// Makes a log job named after the process, then a log file tied to it (job ID -1 when no
		// job was made) in the log destination set for the plant of the session's current business
		// unit. The file's part ID is what the delegate procedures write to and what the public
		// callers return, so the client can open that log.
		AbsLogProcessJob job = Main.getBean(LogProcessJob.class).createAbsLogProcessJobObject(new ContextAbsLogProcessJobCreation(logName));
		ScheduledProcessLogFile log = new ScheduledProcessLogFile(logName, String.valueOf(System.currentTimeMillis()), null, 0,
				job == null ? -1 : job.getID(), ScheduledProcessLogFile.getSettingLogDestination(getSession().getCurrentBusinessUnit().getPlant()));
		return log.getAbsLogProcessJobPartID();
	}

	/**
	 * @param minOrMax "min" or "max"
	 * @param processed, invoiced, byDefault of which customers of the business unit: those with an activity processed there,
	 *            those with an activity invoiced there, those whose default business unit it is (any of those asked; none
	 *            asked, or no business unit: the customers of every business unit), as the customer search field's filters
	 * @param sc the search field's own selection (columns of CUSTOMER), or null
	 * @param where more conditions on CUSTOMER, each starting with " and"
	 * @return the customer with the lowest or highest number, or null when none is found
	 */
	private Customer edgeCustomer(String minOrMax, boolean processed, boolean invoiced, long businessUnitID, boolean byDefault, SelectionCriteria sc,
			String where) throws ServerArchipelException {
		// Builds one query: the customer whose number equals the min or max CUSTOMERNUMBER of the
		// customers that pass the extra where text, the business unit filters (ORed together) and
		// the search field's own selection.
		List<Object> params = new ArrayList<Object>();
		List<String> ofUnit = new ArrayList<String>();
		if (processed)
			ofUnit.add("exists (select 1 from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID and CA.PROCESSBUSINESSUNIT_ID = ?)");
		if (invoiced)
			ofUnit.add("exists (select 1 from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID and CA.INVOICEBUSINESSUNIT_ID = ?)");
		if (byDefault)
			ofUnit.add("CUSTOMER.DEFAULTBUSINESSUNIT_ID = ?");
		// A business unit ID of 0 or below drops every unit filter, even those asked for, so the
		// edge is then taken over all customers.
		if (businessUnitID <= 0)
			ofUnit.clear();
		// One bind per unit filter, all the same ID, placed first because the unit filters come
		// before the selection in the SQL text. Example: processed and byDefault with unit 7 give
		// the binds [7, 7].
		for (int i = 0; i < ofUnit.size(); i++)
			params.add(Long.valueOf(businessUnitID));
		String selection = pdCustomer.getSQLWhere(sc);
		// The selection's binds follow, one per condition except IS NULL and IS NOT NULL, which
		// take no ? in the generated text; when getSQLWhere gives null no binds are added and sc
		// is not read.
		for (int i = 0; selection != null && i < sc.getNoConditions(); i++)
			if (sc.getRelOperator(i) != SelectionCriteria.IS_NULL && sc.getRelOperator(i) != SelectionCriteria.IS_NOT_NULL)
				params.add(pdCustomer.getBinding(i, sc));
		// Several customers can hold the edge number; the first ID returned is the one loaded,
		// with minimal info only.
		ArrayList<Long> ids = queryIDs("select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = (select " + minOrMax + "(CUSTOMER.CUSTOMERNUMBER) from CUSTOMER "
				+ "where 1 = 1" + where + (ofUnit.isEmpty() ? "" : " and (" + String.join(" or ", ofUnit) + ")")
				+ (selection == null ? "" : " and " + selection) + ")", params.toArray());
		return ids.isEmpty() ? null : getCustomerMinimalInfo(ids.get(0).longValue());
	}

	/**
	 * Each code is looked up by count first; a null or empty code, or one already present, creates
	 * nothing, so a second call for the same record adds nothing. The chain takes the record's
	 * chain description as its name, the national account its description.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void addChainAndNationalAccount(CustomerInterface rec) throws ServerArchipelException {
		// the chain and the national account that the CRM names become the program's own when they are new
		if (rec.getChainCode() != null && !rec.getChainCode().isEmpty()
				&& SqlHelper.queryLong(0, "select count(*) from CHAIN where CODE = ?", rec.getChainCode()) == 0) {
			Chain chain = new Chain();
			chain.setCode(rec.getChainCode());
			chain.setName(rec.getChainDesc());
			genericCreate(chain);
		}
		if (rec.getNationalAccountCode() != null && !rec.getNationalAccountCode().isEmpty()
				&& SqlHelper.queryLong(0, "select count(*) from NATIONALACCOUNT where CODE = ?", rec.getNationalAccountCode()) == 0) {
			NationalAccount account = new NationalAccount();
			account.setCode(rec.getNationalAccountCode());
			account.setDescription(rec.getNationalAccountDesc());
			genericCreate(account);
		}
	}

	/**
	 * The parameter is typed as PersistentObject but cast to CostCenter, so any other type fails
	 * with ClassCastException before anything is stored; the return value is the ID the delegate
	 * gives the new row.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public long addCostCenter(PersistentObject costCenter) throws ServerArchipelException {
		return pdCostCenter.create((CostCenter) costCenter);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long addCostCenterGroup(CostCenterGroup costCenterGroup) throws ServerArchipelException {
		return pdCostCenterGroup.create(costCenterGroup);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long addCustomerActivities(CustomerActivities custAct) throws ServerArchipelException {
		return pdCustomerActivities.create(custAct);
	}

	/**
	 * The back links are set before create so the delegate stores each point with this department;
	 * a null list is allowed and stores no points.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public long addDepartment(Department po) throws ServerArchipelException {
		// the distribution points of the form are stored with their link to the new department
		if (po.getDistributionPoints() != null)
			for (DistributionPoint dp : po.getDistributionPoints())
				dp.setDepartment(po);
		return pdDepartment.create(po);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long addDistributionPoint(DistributionPoint distrPoint) throws ServerArchipelException {
		return pdDistributionPoint.create(distrPoint);
	}

	/**
	 * True when a locker stands at a delivery point of customer cID but is booked to a different
	 * customer, found through the join on DELIVERYPOINT; the IDs found are only counted.
	 */
	@Override
	public boolean areLockersLinkedToSubCustomer(long cID) throws ServerArchipelException {
		return !queryIDs("select L.LOCKER_ID from LOCKER L, DELIVERYPOINT D where L.DELIVERYPOINT_ID = D.DELIVERYPOINT_ID"
				+ " and D.CUSTOMER_ID = ? and L.CUSTOMER_ID <> D.CUSTOMER_ID", Long.valueOf(cID)).isEmpty();
	}

	/**
	 * ROWNUM = 1 stops at the first month row, so the check reads at most one row however many
	 * months the customer has.
	 */
	@Override
	public boolean areMonthsDefinedforCustomer(long customerID) throws ServerArchipelException {
		return !queryIDs("select MONTH from CUSTOMERMONTH where CUSTOMER_ID = ? and ROWNUM = 1", Long.valueOf(customerID)).isEmpty();
	}

	/**
	 * The same one-row check over the general PERIOD table, not bound to any customer.
	 */
	@Override
	public boolean arePeriodsDefined() throws ServerArchipelException {
		return !queryIDs("select PERIOD from PERIOD where ROWNUM = 1").isEmpty();
	}

	/**
	 * The cut-off date may change only while no invoice header of that invoicing business unit
	 * exists for the customer; headers are matched through the customer's number in
	 * DELTOCUSTOMERNUMBER, not through its ID.
	 */
	@Override
	public boolean canChangeCutOffDate(long customerID, long buID) throws ServerArchipelException {
		return queryIDs("select H.INVOICEHEADER_ID from INVOICEHEADER H, CUSTOMER C where H.DELTOCUSTOMERNUMBER = C.CUSTOMERNUMBER"
				+ " and C.CUSTOMER_ID = ? and H.INVOICEBUSINESSUNIT_ID = ?", Long.valueOf(customerID), Long.valueOf(buID)).isEmpty();
	}

	/**
	 * The delegate alone decides, by the contact person's ID.
	 */
	@Override
	public boolean canInactivateContactPerson(long poID) throws ServerArchipelException {
		return pdContactPerson.canInactivateContactPerson(poID);
	}

	/**
	 * The bean's method takes testRun before customerSelection, so the two are passed in that
	 * order, not in the order this method receives them.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void convertProductsForCustomer(CallbackObject callbackObject, String text, int customerSelection, long customerId, boolean testRun) throws ServerArchipelException {
		Main.getBean(ProductConversionProcedures.class).convertProductsForCustomer(callbackObject, text, testRun, customerSelection,
				customerId);
	}

	/**
	 * id and id2 are the period's bounds in milliseconds, turned into dates for the delegate. The
	 * log file is opened before the delegate runs and closed by try-with-resources also on
	 * failure; an IOException on it becomes a ServerArchipelException with its message. The text
	 * OK and the resource msgAlreadyExist are the two results the delegate writes per line.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void cplRenewal(CallbackObject callbackObject, long id, long id2, long minCustomerNo, long maxCustomerNo, String minProduct, String maxProduct, long frequencyID, String minCluster, String maxCluster, boolean testRun) throws ServerArchipelException {
		// the standard delivery lines marked for renewal that end in the period, each line's status in the progress and the log
		ProxyCallbackProgressListener progress = new ProxyCallbackProgressListener(callbackObject);
		progress.startProcess();
		try (java.io.FileWriter log = new FileEncodingWriter(ContractService.createLogFile("CPLRenewal", "Processes"))) {
			pdStandardDeliveryLine.processRenewal(minCustomerNo, maxCustomerNo, ABSUtil.fromLongToDate(id), ABSUtil.fromLongToDate(id2), minProduct, maxProduct,
					minCluster, maxCluster, frequencyID, testRun, log, "OK", getResourceBundle().getString("msgAlreadyExist"), progress);
		} catch (java.io.IOException e) {
			throw new ServerArchipelException("Cannot write the renewal log: " + e.getMessage(), "");
		} finally {
			progress.endProcess();
		}
	}

	/**
	 * Replaces rather than merges: every stored line type of the definition is deleted first, then
	 * each element is created, so an empty list leaves the definition with none. Each element must
	 * be a PersistentObject.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void createInvoiceLinesTypesForCustomerBudget(long customerBudgetDefinitionID, ArrayList allCustomerBudgetLineTypes) throws ServerArchipelException {
		deleteInvoiceLinesTypesForCustomerBudget(customerBudgetDefinitionID);
		for (Object line : allCustomerBudgetLineTypes)
			genericCreate((PersistentObject) line);
	}

	/**
	 * The check's ID is set to its customer's ID before genericCreateOrUpdate, so the customer
	 * must be set; a second call for the same customer reaches the same row and updates it.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void createOrStoreCustomerEfficiencyCheck(CustomerEfficiencyCheck customerEfficiencyCheck) throws ServerArchipelException {
		// one row per customer: stored when it exists, else created
		customerEfficiencyCheck.setID(customerEfficiencyCheck.getCustomer().getID());
		genericCreateOrUpdate(customerEfficiencyCheck);
	}

	/**
	 * id is the first driving date in milliseconds. The query pairs each route stop of the
	 * customer with every control of its route from that date within the stop's active period (no
	 * inactive date: open-ended) that has no stop for it yet, so a second run adds only what is
	 * still missing.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void createStopForCustomer(CallbackObject callbackObject, long customerID, long id, long number, boolean flag, boolean flag2) throws ServerArchipelException {
		// the customer becomes a stop of each route control, from the date on, of the routes its route stops are active on
		ProxyCallbackProgressListener progress = new ProxyCallbackProgressListener(callbackObject);
		progress.startProcess();
		try {
			List<Object[]> missing = SqlHelper.rows("select RS.ROUTESTOP_ID, RC.ROUTECONTROL_ID from ROUTESTOP RS join ROUTECONTROL RC on RC.ROUTE_ID = RS.ROUTE_ID "
					+ "where RS.CUSTOMER_ID = ? and RC.DRIVINGDATE >= ? and RC.DRIVINGDATE >= RS.DATEACTIVE and RC.DRIVINGDATE <= NVL(RS.DATEINACTIVE, RC.DRIVINGDATE) "
					+ "and not exists (select 1 from STOP S where S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID and S.ROUTESTOP_ID = RS.ROUTESTOP_ID) "
					+ "order by RC.DRIVINGDATE", customerID, ABSUtil.fromLongToDate(id));
			progress.setNoOfUnitsBar(missing.size());
			// The insert copies the route stop's fields through a select on ROUTESTOP, binding the
			// route control twice (for the number check and for the column) and the session's
			// user; the status starts at 0 and the ID comes from SEQ_STOP. Example: route stop
			// number 5 on a control that already has a stop 5 gets number 0.
			for (Object[] row : missing) {
				// the route stop's number, unless another stop of the route control has it (then 0)
				SqlHelper.execute("insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STATUS, DELIVERYPOINT_ID, ROUTESTOP_ID, "
						+ "STOPTYPE, CONTACTPERSON_ID, SYSTEMUSER_ID, TIMESTAMP) select SEQ_STOP.NEXTVAL, case when exists (select 1 from STOP S "
						+ "where S.ROUTECONTROL_ID = ? and S.STOPNUMBER = RS.STOPNUMBER) then 0 else RS.STOPNUMBER end, ?, RS.CUSTOMER_ID, 0, "
						+ "RS.DELIVERYPOINT_ID, RS.ROUTESTOP_ID, RS.STOPTYPE, RS.CONTACTPERSON_ID, ?, SYSTIMESTAMP from ROUTESTOP RS where RS.ROUTESTOP_ID = ?",
						row[1], row[1], getSession().getSysUserProfile().getID(), row[0]);
				progress.incrementBar();
			}
		} finally {
			progress.endProcess();
		}
	}

	/**
	 * The delegate answers by the customer's ID alone.
	 */
	@Override
	public boolean customerHasCostCenterSpecificSpecialCharge(long customerID) throws ServerArchipelException {
		return pdCostCenter.customerHasCostCenterSpecificSpecialCharge(customerID);
	}

	/**
	 * null is passed as the delegate's first argument and the cost center ID as its second; the
	 * list is whatever the delegate loads for it.
	 */
	@Override
	public ArrayList getCostCenterSpecialCharges(long costCenterID) throws ServerArchipelException {
		return pdCostCenterSpecialCharge.loadAll(null, costCenterID);
	}

	/**
	 * The full list of customer special charge IDs for the cost center goes to the delegate in one
	 * call.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void storeCostCenterSpecialCharges(long costCenterID, ArrayList<Long> customerSpecialChargeIDs) throws ServerArchipelException {
		pdCostCenterSpecialCharge.storeAll(costCenterID, customerSpecialChargeIDs);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteAllWEBUserDepartments(long objectID) throws ServerArchipelException {
		pdWEBUserCustomer.removeAllDepartments(objectID);
	}

	/**
	 * The link is looked up by purchase order and contract customer first; when none exists
	 * nothing is deleted and no error is raised.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void deleteContractPOCustomer(long cpoID, long contractCustomerID) throws ServerArchipelException {
		PersistentObject po = loadContractPOCustomer(cpoID, contractCustomerID);
		if (po != null)
			genericDelete(po.getID(), ContractPOCustomer.class);
	}

	/**
	 * Deletes through the customer delegate by ID; what else is removed with the customer is up to
	 * the delegate.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void deleteCustomer(long id) throws ServerArchipelException {
		pdCustomer.remove(id);
	}

	/**
	 * The rows removed are chosen by customer, activity and previous process business unit.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void deleteCustomerActivities(long customerID, long activityID, long prevProcessBuID, boolean flag) throws ServerArchipelException {
		pdCustomerActivities.removeCustomerActivities(customerID, activityID, prevProcessBuID);
	}

	/**
	 * remove gets the customer's ID and false; NoDataFoundException is caught so deleting twice,
	 * or for a customer never given one, ends quietly.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void deleteCustomerCoverPageInfo(long initialCustomerID) throws ServerArchipelException {
		// a customer without a stored cover page info has nothing to delete
		try {
			PersistenceDelegate.getPersistenceDelegateByPO(CustomerCoverPageInfo.class).remove(initialCustomerID, false);
		} catch (NoDataFoundException e) {
		}
	}

	/**
	 * The query doubles as an ownership check: only an appendix ID that belongs to this customer
	 * comes back, so an ID of another customer, or one not stored, deletes nothing.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void deleteCustomerInvoiceAppendix(long customerID, long ciaID) throws ServerArchipelException {
		// the appendix of the customer (a row of the grid not stored yet holds its definition's ID)
		for (Long id : queryIDs("select CUSTOMERINVOICEAPPENDIX_ID from CUSTOMERINVOICEAPPENDIX where CUSTOMERINVOICEAPPENDIX_ID = ? and CUSTOMER_ID = ?",
				Long.valueOf(ciaID), Long.valueOf(customerID)))
			genericDelete(id.longValue(), CustomerInvoiceAppendix.class);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteDepartment(long objectID) throws ServerArchipelException {
		pdDepartment.remove(objectID);
	}

	/**
	 * Deletes one by one with genericChildDelete in the order genericLoadAll returns;
	 * createInvoiceLinesTypesForCustomerBudget calls this to clear the definition before creating
	 * the new lines.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void deleteInvoiceLinesTypesForCustomerBudget(long id) throws ServerArchipelException {
		for (CustomerBudgetInvLineType line : genericLoadAll(id, CustomerBudgetInvLineType.class))
			genericChildDelete(line, CustomerBudgetInvLineType.class);
	}

	/**
	 * The delegate removes the given history row.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void deletePriceIndexHistory(PriceIndexHistory priceIndexHistory) throws ServerArchipelException {
		pdPriceIndexHistory.remove(priceIndexHistory);
	}

	/**
	 * Each list element must be a RouteStop and id is the date in milliseconds; only controls
	 * driving strictly after it are touched. The status 0 test and the three not-exists tests keep
	 * every stop that has a packing note, a client delivery note or an invoice.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void deleteStopsForCustomer(long id, long customerID, ArrayList arrayList) throws ServerArchipelException {
		// the customer's stops of the removed route stops after the date, as long as nothing was delivered or invoiced on them
		for (Object routeStop : arrayList)
			SqlHelper.execute("delete from STOP S where S.ROUTESTOP_ID = ? and S.CUSTOMER_LINK_ID = ? and S.STATUS = 0 "
					+ "and S.ROUTECONTROL_ID in (select RC.ROUTECONTROL_ID from ROUTECONTROL RC where RC.DRIVINGDATE > ?) "
					+ "and not exists (select 1 from PACKINGNOTE PN where PN.STOP_ID = S.STOP_ID) "
					+ "and not exists (select 1 from CLIENTDELIVERYNOTE CDN where CDN.STOP_ID = S.STOP_ID) "
					+ "and not exists (select 1 from INVOICEHEADER IH where IH.STOP_ID = S.STOP_ID)",
					((RouteStop) routeStop).getID(), customerID, ABSUtil.fromLongToDate(id));
	}

	/**
	 * The delegate answers with the product group and the new and old activity IDs as given.
	 */
	@Override
	public boolean doesAllBUinUsedHaveNewActivity(long productGroupID, long newActivityID, long oldActivityID) throws ServerArchipelException {
		return pdCustomerActivities.doesAllBUinUsedHaveNewActivity(productGroupID, newActivityID, oldActivityID);
	}

	/**
	 * The delegate builds its own query from the criteria.
	 */
	@Override
	public Collection dynamicGetDepartmentCollection(SelectionCriteria sc) throws ServerArchipelException {
		return pdDepartment.dynamicGetCollection(sc);
	}

	/**
	 * genericCreateOrUpdate decides from the comment's state whether to insert or update it.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void enforceCustomerBillingComment(CustomerBillingComment cbc) throws ServerArchipelException {
		genericCreateOrUpdate(cbc);
	}

	/**
	 * dtoID serves as the customer's ID, the parent for loadAll and storeAll, and the customer
	 * link; only the first record found is changed. The flag is 'I' for a new record and 'U' for
	 * an existing one so storeAll inserts or updates it, and it is reset to blank afterwards so
	 * the returned object reads as stored.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public CustomerBudgetProtection enforceCustomerBudgetProtection(long dtoID, ContractComponentBgProtection contractComponentBgProtection) throws ServerArchipelException {
		// the contract's budget protection is put on the customer (the compliancy row's ID): its own record, made when it has none
		ArrayList<CustomerBudgetProtection> existing = pdCustomerBudgetProtection.loadAll(dtoID);
		CustomerBudgetProtection cbp = existing.isEmpty() ? new CustomerBudgetProtection() : existing.get(0);
		cbp.setDbFlag(existing.isEmpty() ? 'I' : 'U');
		cbp.setCustomer(new Customer(dtoID));
		cbp.setGarmentSetup(contractComponentBgProtection.isGarmentSetup());
		cbp.setGarmentMaintenance(contractComponentBgProtection.isGarmentMaintenance());
		cbp.setGarmentLoss(contractComponentBgProtection.isGarmentLoss());
		cbp.setGarmentRepair(contractComponentBgProtection.isGarmentRepair());
		cbp.setMBYOPercentage(contractComponentBgProtection.getMBYOPercentage());
		cbp.setMaterialMaintenacePercentage(contractComponentBgProtection.getMaterialMaintenancePercentage());
		ArrayList<CustomerBudgetProtection> list = new ArrayList<CustomerBudgetProtection>();
		list.add(cbp);
		pdCustomerBudgetProtection.storeAll(dtoID, list);
		cbp.setDbFlag(' ');
		return cbp;
	}

	/**
	 * The cast is unchecked: poClass must be a PersistentObject class whose rows genericLoadAll
	 * finds by the customer's ID. Every stored price is deleted before any new one is created.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	@SuppressWarnings("unchecked")
	public void enforceCustomerPrices(long dtoID, ArrayList customerPriceList, Class<?> poClass) throws ServerArchipelException {
		// the customer's prices of the class are replaced by those of the list (none: the customer keeps none)
		Class<PersistentObject> priceClass = (Class<PersistentObject>) poClass;
		for (PersistentObject price : genericLoadAll(dtoID, priceClass))
			genericChildDelete(price, priceClass);
		if (customerPriceList != null)
			for (Object price : customerPriceList)
				genericCreate((PersistentObject) price);
	}

	/**
	 * Any budget the delegate returns for sc counts; an empty result gives false.
	 */
	@Override
	public boolean existCustomerBudgetUnit(SelectionCriteria sc) throws ServerArchipelException {
		// whether the customer has budget definitions of the criteria (CustomerInvoiceBudgetTable: invoicing budgets of the year)
		return !pdCustomerInvoiceBudget.loadAllCustomerInvoiceBudgets(sc).isEmpty();
	}

	/**
	 * objectID and id go to the contract delegate unchanged.
	 */
	@Override
	public boolean existsActiveContractsWithOldScheduledEndDate(long objectID, long id) throws ServerArchipelException {
		return pdContract.existsActiveContractsWithOldScheduledEndDate(objectID, id);
	}

	/**
	 * Any billing row of the contract product counts; the IDs are only counted, not loaded.
	 */
	@Override
	public boolean existsBillingForContractProduct(long cpID) throws ServerArchipelException {
		return !queryIDs("select CONTRACTPRODUCT_ID from CONTRACTPRODUCTBILLING where CONTRACTPRODUCT_ID = ?", Long.valueOf(cpID)).isEmpty();
	}

	@Override
	public boolean existsContractsWithOldScheduledEndDate(long objectID, long id) throws ServerArchipelException {
		return pdContract.existsContractsWithOldScheduledEndDate(objectID, id);
	}

	/**
	 * id and id2 are the period's bounds in milliseconds, turned into dates for the delegate.
	 */
	@Override
	public boolean existsCustomerBudgetDefForCust(long custID, long id, long id2) throws ServerArchipelException {
		return pdCustomerBudgetDefinition.existsCustomerBudgetDefForCust(custID, ABSUtil.fromLongToDate(id), ABSUtil.fromLongToDate(id2));
	}

	/**
	 * The date is bound three times, once for the null test and twice for the range; cast(? as
	 * date) gives the null test a type for its bind. Example: a definition from 1 Jan with no end
	 * date matches 1 Mar, and one ending 28 Feb does not.
	 */
	@Override
	public boolean existsCustomerBudgetDefinition(long customerID, long buID, long dateL) throws ServerArchipelException {
		// a budget definition of the customer for the budget unit, in force on the date (no date: at any time)
		java.sql.Date date = ABSUtil.fromLongToDate(dateL);
		return !queryIDs("select CUSTOMERBUDGETDEFINITION_ID from CUSTOMERBUDGETDEFINITION where CUSTOMER_ID = ? and BUDGETUNIT_ID = ? "
				+ "and (cast(? as date) is null or STARTDATE <= ? and (ENDDATE is null or ENDDATE >= ?))", customerID, buID, date, date, date).isEmpty();
	}

	/**
	 * The user group comes from the session's user profile, so the answer holds for the caller,
	 * with false for both of the check's flags.
	 */
	@Override
	public boolean existsCustomersForBUPerUserGroup(long customerID) throws ServerArchipelException {
		// the customer's business unit is one of those of the session user's group
		return isCustomerAccesibleForUserGroup(customerID, getSession().getSysUserProfile().getUserGroup().getID(), false, false);
	}

	/**
	 * Whether customers other than the debtor itself bill to it; with activeOnly those still active at the date, as the lost
	 * business form asks before it makes the debtor inactive then.
	 */
	@Override
	public boolean existsCustomersForDebtor(long debtorID, boolean activeOnly, long dateL) throws ServerArchipelException {
		// CUSTOMER_ID <> DEBTOR_ID leaves out the debtor that pays for itself. Without activeOnly
		// only the debtor is bound; with it the date is bound twice. Example: date 1 Jun, a
		// customer inactive from 1 Jul still counts, one inactive from 1 May does not.
		java.sql.Date date = ABSUtil.fromLongToDate(dateL);
		return !queryIDs("select CUSTOMER_ID from CUSTOMER where DEBTOR_ID = ? and CUSTOMER_ID <> DEBTOR_ID" + (activeOnly
				? " and ACTIVE = 'Y' and (cast(? as date) is null or DATEINACTIVE is null or DATEINACTIVE > ?)" : ""),
				activeOnly ? new Object[] { debtorID, date, date } : new Object[] { debtorID }).isEmpty();
	}

	/**
	 * The delegate returns its answer as text, as it builds it.
	 */
	@Override
	public String existsDepartmentsForWebUsers(long custID, long id) throws ServerArchipelException {
		return pdDepartment.existsDepartmentsForWebUsers(custID, id);
	}

	@Override
	public boolean existsTransportArticleForConsumptionPoint(long parentObjectID, ArrayList selectedRows) throws ServerArchipelException {
		// Each selected row must be a CustomerTransportArticle with its article set; the loop
		// stops at the first article that a standard delivery of one of the customer's departments
		// uses, and an empty selection gives false.
		for (Object row : selectedRows) {
			long transportArticleID = ((CustomerTransportArticle) row).getTransportArticle().getID();
			if (!queryIDs("select SD.STANDARDDELIVERY_ID from STANDARDDELIVERY SD, DISTRIBUTIONPOINT DP, DEPARTMENT D"
					+ " where SD.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID and DP.DEPARTMENT_ID = D.DEPARTMENT_ID"
					+ " and D.CUSTOMER_ID = ? and SD.TRANSPORTARTICLE_ID = ?", Long.valueOf(parentObjectID), Long.valueOf(transportArticleID)).isEmpty())
				return true;
		}
		return false;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void exportToProteus(CallbackObject callbackObject, long minCustomerNo, long maxCustomerNo, boolean expCust, boolean expDept, int selectedValue) throws ServerArchipelException {
		// Proteus' layout is defined nowhere: the plainest ';'-separated file PROTEUS_CUSTOMERS_plant_time.txt in the folder of
		// the plant setting EXPDIRPROTEUS, customers (C: number, name, street, ZIP code, city, active) and departments
		// (D: customer number and department number, description, active) of the number range (-1 all); all of them
		// (selectedValue 0), only those in no earlier export (1), or those and the ones changed since the last export (2)
		ProxyCallbackProgressListener progress = new ProxyCallbackProgressListener(callbackObject);
		progress.startProcess();
		try {
			// The plant is loaded in full because its settings give the export folder.
			Plant plant = genericLoad(getSession().getCurrentBusinessUnit().getPlant().getID(), Plant.class);
			java.io.File folder = InvoiceExportFile.folder(plant, "EXPDIRPROTEUS");
			// The keys of earlier rows and the time of the newest earlier file are read from every
			// export file in the folder before the new file is written, so the new file never
			// counts against itself.
			java.util.Set<String> exported = new java.util.HashSet<String>();
			long lastExport = 0;
			// listFiles gives null when the folder cannot be listed; that counts as no earlier
			// exports, so every row is then new.
			java.io.File[] files = folder.listFiles((dir, name) -> name.startsWith("PROTEUS_CUSTOMERS_"));
			for (java.io.File f : files == null ? new java.io.File[0] : files) {
				lastExport = Math.max(lastExport, f.lastModified());
				try {
					for (String line : java.nio.file.Files.readAllLines(f.toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
						String[] fields = line.split(";", -1);
						// A key is type;number;department for a D line and type;number; for a C
						// line, the same shapes as the keys built below; lines with fewer than
						// three fields give no key. Example: the line C;100;Name;... gives the key
						// C;100; .
						if (fields.length > 2)
							exported.add(fields[0] + ";" + fields[1] + ";" + (fields[0].equals("D") ? fields[2] : ""));
					}
				} catch (java.io.IOException e) {
					throw new ServerArchipelException("Cannot read the export file " + f.getPath() + ": " + e.getMessage(), "");
				}
			}
			// A negative minimum exports every number and binds nothing, so maxCustomerNo is then
			// not read; both queries share the range and its binds.
			String range = minCustomerNo < 0 ? "" : " and C.CUSTOMERNUMBER between ? and ?";
			Object[] params = minCustomerNo < 0 ? new Object[0] : new Object[] { minCustomerNo, maxCustomerNo };
			List<String> lines = new ArrayList<String>();
			if (expCust)
				for (Object[] r : SqlHelper.rows("select C.CUSTOMERNUMBER, C.NAME, A.STREET, A.ZIPCODE, A.CITY, C.ACTIVE, C.TIMESTAMP from CUSTOMER C "
						+ "left join ADDRESS A on A.ADDRESS_ID = C.VISITADDRESS_ID where 1 = 1" + range + " order by C.CUSTOMERNUMBER", params))
					if (proteusSelected("C;" + r[0] + ";", r[6], selectedValue, exported, lastExport))
						lines.add("C;" + r[0] + ";" + InvoiceExportFile.text((String) r[1]) + ";" + InvoiceExportFile.text((String) r[2]) + ";"
								+ InvoiceExportFile.text((String) r[3]) + ";" + InvoiceExportFile.text((String) r[4]) + ";" + ("Y".equals(r[5]) ? "Y" : "N"));
			if (expDept)
				for (Object[] r : SqlHelper.rows("select C.CUSTOMERNUMBER, D.DEPARTMENTNUMBER, D.DESCRIPTION, D.ACTIVE, D.TIMESTAMP from DEPARTMENT D "
						+ "join CUSTOMER C on C.CUSTOMER_ID = D.CUSTOMER_ID where 1 = 1" + range + " order by C.CUSTOMERNUMBER, D.DEPARTMENTNUMBER", params))
					if (proteusSelected("D;" + r[0] + ";" + r[1], r[4], selectedValue, exported, lastExport))
						lines.add("D;" + r[0] + ";" + r[1] + ";" + InvoiceExportFile.text((String) r[2]) + ";" + ("Y".equals(r[3]) ? "Y" : "N"));
			// With nothing selected no file is written and only the message tells so; the finally
			// still ends the progress.
			if (lines.isEmpty()) {
				progress.setMessage("Export to Proteus: no customers or departments to export");
				return;
			}
			java.io.File file = InvoiceExportFile.write(folder, "PROTEUS_CUSTOMERS", plant, "TYPE;CUSTOMERNUMBER;NAME/DEPARTMENTNUMBER;FIELDS", lines);
			progress.setMessage("Export to Proteus: " + lines.size() + " lines written to " + file.getPath());
		} finally {
			progress.endProcess();
		}
	}

	/** whether a customer or department goes into the Proteus export: always (0), new (1), new or changed since the last export (2) */
	private static boolean proteusSelected(String key, Object timestamp, int selectedValue, java.util.Set<String> exported, long lastExport) {
		// timestamp must be a java.util.Date or null, and a null timestamp never counts as
		// changed. Example: selectedValue 2, key already exported, row changed after the newest
		// file's time gives true; selectedValue 1 for the same row gives false; 0 or any other
		// value gives true.
		boolean isNew = !exported.contains(key);
		boolean changed = timestamp != null && ((java.util.Date) timestamp).getTime() > lastExport;
		return selectedValue == 1 ? isNew : selectedValue == 2 ? isNew || changed : true;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long externalUpdatePrices(long customerID) throws ServerArchipelException {
		// The log part is made before the delegate runs so the delegate can write into it; an
		// SQLException goes to ExceptionHandlerServer, and if that returns, the part ID is still
		// returned so the client can open the log.
		long partID = newLogPartID("Export customer price lists");
		try {
			pdGeneralPriceList.externalUpdatePrices(customerID, partID);
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		}
		return partID;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long externalUpdatePrices(long generalWashPriceListID, long generalRentPriceListID, long generalReplacementPriceListID, long generalSalesPriceListID, long generalWeightsPriceListID, long generalRepairPriceListID) throws ServerArchipelException {
		// The same flow for the six general price lists, passed to the delegate in the order
		// received.
		long partID = newLogPartID("Export general price lists");
		try {
			pdGeneralPriceList.externalUpdatePrices(generalWashPriceListID, generalRentPriceListID, generalReplacementPriceListID,
					generalSalesPriceListID, generalWeightsPriceListID, generalRepairPriceListID, partID);
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		}
		return partID;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long generateUsageTargets(long customerID, long budgetUnitID, long targetUsageDate, int adjustmentPercentage, int periodType, int startYear, int endYear, int startMonth, int endMonth) throws ServerArchipelException {
		java.sql.Date from;
		java.sql.Date to;
		// periodType 2 takes the customer's own months from CUSTOMERMONTH, 3 the general periods
		// from PERIOD, any other value calendar months, where the month numbers are passed less
		// one and the end is the last day of the end month.
		if (periodType == 2) {
			from = ABSUtil.fromLongToDate(getCustomerMonthStartDate(customerID, startYear, startMonth));
			to = ABSUtil.fromLongToDate(getCustomerMonthEndDate(customerID, endYear, endMonth));
		} else if (periodType == 3) {
			from = ABSUtil.fromLongToDate(getPeriodStartDate(startYear, startMonth));
			to = ABSUtil.fromLongToDate(getPeriodEndDate(endYear, endMonth));
		} else {
			from = ABSUtil.getDateFromYearMonthDay(startYear, startMonth - 1, 1);
			to = ABSUtil.getDateLastDayOfMonth(ABSUtil.getDateFromYearMonthDay(endYear, endMonth - 1, 1));
		}
		// A null bound stops the run before any log job or target is made, so nothing half-done is
		// left.
		if (from == null || to == null)
			throw new ServerArchipelException("The months or periods of the time frame are not defined", "");
		// The log job and its file are made before the first target is written; the job ID is what
		// the method returns, for the client to open the log.
		AbsLogProcessJob job = Main.getBean(LogProcessJob.class).createAbsLogProcessJobObject(new ContextAbsLogProcessJobCreation(null));
		ScheduledProcessLogFile log = new ScheduledProcessLogFile("GenerateUsageTargets", String.valueOf(System.currentTimeMillis()), job.getID(),
				ScheduledProcessLogFile.getSettingLogDestination(getSession().getCurrentBusinessUnit().getPlant()));
		log.addMessageLinePlusNewLine("Usage from " + from + " to " + to + ", adjustment " + adjustmentPercentage + "%");
		// the budget units (the occupation) of each department in the budget months that begin in the time frame
		Map<Long, Double> budgetUnits = new HashMap<Long, Double>();
		// A budget row counts when the first day of its month lies within from and to; the
		// quantities of one department over several months add up. Example: 100 in March and 120
		// in April give 220 for that department.
		for (Object[] row : SqlHelper.rows("select DEPARTMENT_ID, YEAR, MONTH, QUANTITY from BUDGET2 where CUSTOMER_ID = ? and BUDGETUNIT_ID = ?"
				+ " and DEPARTMENT_ID is not null and YEAR is not null and MONTH is not null and QUANTITY is not null", Long.valueOf(customerID), Long.valueOf(budgetUnitID))) {
			java.sql.Date first = ABSUtil.getDateFromYearMonthDay(((Number) row[1]).intValue(), ((Number) row[2]).intValue() - 1, 1);
			if (!first.before(from) && !first.after(to))
				budgetUnits.merge(Long.valueOf(((Number) row[0]).longValue()), Double.valueOf(((Number) row[3]).doubleValue()), Double::sum);
		}
		java.sql.Date start = ABSUtil.fromLongToDate(targetUsageDate);
		ArrayList<TargetUsagePerBudgetUnit> stored = getTargetUsagePerBudgetUnitForCustomer(targetUsageDate, customerID, budgetUnitID);
		int written = 0;
		// the pieces delivered to each department per article in the time frame, per budget unit and adjusted
		for (Object[] row : SqlHelper.rows("select D.DEPARTMENT_ID, PNL.PRODUCT_ID, PNL.SIZEDEFINITION_ID, PNL.FINISHINGMETHOD_ID, sum(PNL.DELIVEREDAMOUNT), D.DESCRIPTION"
				+ " from PACKINGNOTE PN join PACKINGNOTELINE PNL on PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID"
				+ " join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " where D.CUSTOMER_ID = ? and PN.DELIVERYDATE >= ? and PN.DELIVERYDATE < ? and PNL.DELIVEREDAMOUNT <> 0"
				+ " group by D.DEPARTMENT_ID, D.DESCRIPTION, PNL.PRODUCT_ID, PNL.SIZEDEFINITION_ID, PNL.FINISHINGMETHOD_ID order by 1, 2, 3, 4",
				Long.valueOf(customerID), from, ABSUtil.getDatePlusDays(to, 1))) {
			long[] ids = { idOf(row[0]), idOf(row[1]), idOf(row[2]), idOf(row[3]) };
			String article = row[5] + ", product " + ids[1] + ", size " + ids[2] + ", finishing method " + ids[3];
			Double units = budgetUnits.get(Long.valueOf(ids[0]));
			// A department without positive budget units gets only a log line, which also keeps
			// the division below from dividing by zero.
			if (units == null || units.doubleValue() <= 0) {
				log.addMessageLinePlusNewLine(article + ": no budget units, no target");
				continue;
			}
			// target = pieces / units × (100 + adjustment) / 100. Example: 440 pieces, 220 units
			// and adjustment 10 give 2 × 110 / 100 = 2.2.
			double target = ((Number) row[4]).doubleValue() / units.doubleValue() * (100 + adjustmentPercentage) / 100;
			// a target of the same start is replaced, an earlier one ends the day before, a later one ends the new one the day before it
			TargetUsagePerBudgetUnit tubu = null;
			java.sql.Date end = ABSUtil.getABSMaxDate();
			// stored holds the targets that run on or after the start; only those of the same
			// department, product, size and finishing method matter, compared by idOf, where two
			// null links both read -1 and so match.
			for (TargetUsagePerBudgetUnit t : stored) {
				if (idOf(t.getDepartment()) != ids[0] || idOf(t.getProduct()) != ids[1] || idOf(t.getSizeDefinition()) != ids[2] || idOf(t.getFinishingMethod()) != ids[3])
					continue;
				int cmp = ABSUtil.compareSQLDates(t.getStartDate(), start);
				// A stored target with the same start is reused, so genericCreateOrUpdate updates
				// it; a later target pulls the new end to the day before the earliest later start;
				// an earlier one still running on the start is ended the day before and stored at
				// once. Example: start 1 Jul, an earlier open target ends 30 Jun; a later one from
				// 1 Oct makes the new one end 30 Sep.
				if (cmp == 0) {
					tubu = t;
				} else if (cmp > 0) {
					java.sql.Date dayBefore = ABSUtil.getDatePlusDays(t.getStartDate(), -1);
					if (dayBefore.before(end))
						end = dayBefore;
				} else if (ABSUtil.compareSQLDates(t.getEndDate(), start) >= 0) {
					t.setEndDate(ABSUtil.getDatePlusDays(start, -1));
					genericUpdate(t);
				}
			}
			// Only a new target gets its links and dates; a reused one keeps its end date and only
			// its usage changes. A product, size or finishing method ID of 0 or below leaves that
			// link null.
			if (tubu == null) {
				tubu = new TargetUsagePerBudgetUnit();
				tubu.setDepartment(new Department(ids[0]));
				tubu.setBudgetUnit(new BudgetUnit(budgetUnitID));
				tubu.setProduct(ids[1] > 0 ? new Product(ids[1]) : null);
				tubu.setSizeDefinition(ids[2] > 0 ? new SizeDefinition(ids[2]) : null);
				tubu.setFinishingMethod(ids[3] > 0 ? new FinishingMethod(ids[3]) : null);
				tubu.setStartDate(start);
				tubu.setEndDate(end);
			}
			tubu.setTargetUsage(Double.valueOf(target));
			genericCreateOrUpdate(tubu);
			written++;
			log.addMessageLinePlusNewLine(article + ": " + row[4] + " pieces / " + units + " budget units = " + target);
		}
		// The count and the log's end are written after the last target, and the job ID returned
		// lets the client open the log.
		log.addMessageLinePlusNewLine(written + " targets written");
		log.end(true);
		return job.getID();
	}

	/** @return the ID of the object, or of the number, -1 for null */
	private static long idOf(Object o) {
		// Accepts a persistent object (its ID), a number from a result row, or null (-1); any
		// other type fails with ClassCastException. No stored ID is -1, so only two nulls compare
		// equal through it.
		return o == null ? -1 : o instanceof PersistentObject ? ((PersistentObject) o).getID() : ((Number) o).longValue();
	}

	/** @return the numbers as integers */
	private static ArrayList<Integer> integers(List<Long> numbers) {
		// Each value is narrowed with intValue, which keeps years, months and periods as they are.
		ArrayList<Integer> result = new ArrayList<Integer>();
		for (Long n : numbers)
			result.add(Integer.valueOf(n.intValue()));
		return result;
	}

	/** @return the milliseconds of the date that the query selects, 0 when there is none */
	private static long dateMillis(String sql, Object... params) throws ServerArchipelException {
		// The value must be a java.util.Date, which java.sql dates and timestamps are; no row and
		// a null cell both give 0, which the callers read as not defined.
		Object date = SqlHelper.value(sql, params);
		return date == null ? 0 : ((java.util.Date) date).getTime();
	}

	/** @return the object of the ID loaded once in the map, null for null */
	private <T extends PersistentObject> T loadOnce(Map<String, PersistentObject> loaded, T po, Class<T> poClass) throws ServerArchipelException {
		// The key joins the class's simple name and the ID, for example Product42, so equal IDs of
		// different classes stay apart; within one map each object is loaded once with
		// genericLoadInfo, however many targets name it.
		if (po == null)
			return null;
		String key = poClass.getSimpleName() + po.getID();
		if (!loaded.containsKey(key))
			loaded.put(key, genericLoadInfo(po.getID(), poClass));
		return poClass.cast(loaded.get(key));
	}

	/**
	 * @return the distinct columns of the articles (product list per distribution point) of the standard delivery lines of the
	 *         customer's departments, active at the date when it is given, of the department, product, size and finishing method
	 *         above 0, in their order
	 */
	private static List<Object[]> sdlArticles(String columns, long customerID, java.sql.Date date, long departmentID, long productID,
			long sizeID, long finishingMethodID) throws ServerArchipelException {
		// columns is written into the SQL twice, after distinct and after order by, so it must be
		// plain column names that both accept.
		StringBuilder sql = new StringBuilder("select distinct " + columns + " from STANDARDDELIVERYLINE SDL"
				+ " join PRODUCTLISTPERDISTRIBPOINT PLPDP on PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID = SDL.PRODUCTLISTPERDISTRIBPOINT_ID"
				+ " join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PLPDP.DISTRIBUTIONPOINT_ID join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " where D.CUSTOMER_ID = ?");
		List<Object> params = new ArrayList<Object>();
		params.add(Long.valueOf(customerID));
		// With a date only lines active on it are kept: DATEACTIVE on or before it and no
		// DATEINACTIVE or one on or after it; the date is bound twice.
		if (date != null) {
			sql.append(" and SDL.DATEACTIVE <= ? and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE >= ?)");
			params.add(date);
			params.add(date);
		}
		String[] filters = { "DP.DEPARTMENT_ID", "PLPDP.PRODUCT_ID", "PLPDP.SIZEDEFINITION_ID", "PLPDP.FINISHINGMETHOD_ID" };
		long[] ids = { departmentID, productID, sizeID, finishingMethodID };
		// A filter is added only for an ID above 0, so 0 and -1 mean any. Example: department 5,
		// product -1 and size 9 add two conditions, bound 5 and 9 after the customer and the date.
		for (int i = 0; i < ids.length; i++)
			if (ids[i] > 0) {
				sql.append(" and " + filters[i] + " = ?");
				params.add(Long.valueOf(ids[i]));
			}
		return SqlHelper.rows(sql.append(" order by ").append(columns).toString(), params.toArray());
	}

	@Override
	public PersistentObject getAbsObjectForErpObject(long transferId, int number) throws ServerArchipelException {
		// the program's own object that the ERP transfer row stands for, by the kind of ERP object: 3 the customer of the row's
		// customer number, 2 the cost center and 4 the delivery point of that customer with the row's code; a new one with the
		// row's number or code and name when the program has none yet; null for an unknown transfer row or kind
		if (number == 3) {
			// max(C.CUSTOMER_ID) picks one customer when several share the number and gives null
			// when none has it, which row[2] then tells apart.
			Object[] row = SqlHelper.row("select E.CUSTOMERNUMBER, E.CUSTOMERNAME, (select max(C.CUSTOMER_ID) from CUSTOMER C where C.CUSTOMERNUMBER = E.CUSTOMERNUMBER) "
					+ "from ERP_I_CUSTOMER E where E.TRANSFER_ID = ?", transferId);
			// A known customer is loaded in full; otherwise a new, unsaved customer that holds
			// only the row's number and name is returned.
			if (row == null || row[2] != null)
				return row == null ? null : getCustomerInfo(num(row[2]));
			Customer customer = new Customer();
			customer.setNumber(num(row[0]));
			customer.setName((String) row[1]);
			return customer;
		}
		if (number != 2 && number != 4)
			return null;
		// Only 2 and 4 get here, and the chosen name builds the program's table, its ID column and
		// the ERP table, ERP_I_COSTCENTER or ERP_I_DELIVERYPOINT.
		String table = number == 2 ? "COSTCENTER" : "DELIVERYPOINT";
		Object[] row = SqlHelper.row("select (select max(C.CUSTOMER_ID) from CUSTOMER C where C.CUSTOMERNUMBER = E.CUSTOMERNUMBER), E.CODE, E.DESCRIPTION, "
				+ "(select max(X." + table + "_ID) from " + table + " X, CUSTOMER C where X.CUSTOMER_ID = C.CUSTOMER_ID and C.CUSTOMERNUMBER = E.CUSTOMERNUMBER "
				+ "and X.CODE = E.CODE) from ERP_I_" + table + " E where E.TRANSFER_ID = ?", transferId);
		if (row == null)
			return null;
		// The customer is null when none has the row's number. An existing cost center or delivery
		// point keeps its own code and description; new or not, it gets the customer found now.
		Customer customer = row[0] == null ? null : getCustomerInfo(num(row[0]));
		if (number == 2) {
			CostCenter costCenter = row[3] != null ? genericLoad(num(row[3]), CostCenter.class) : new CostCenter();
			if (row[3] == null) {
				costCenter.setCode((String) row[1]);
				costCenter.setDescription((String) row[2]);
			}
			costCenter.setCustomer(customer);
			return costCenter;
		}
		DeliveryPoint deliveryPoint = row[3] != null ? genericLoad(num(row[3]), DeliveryPoint.class) : new DeliveryPoint();
		if (row[3] == null) {
			deliveryPoint.setCode((String) row[1]);
			deliveryPoint.setDescription((String) row[2]);
		}
		deliveryPoint.setCustomer(customer);
		return deliveryPoint;
	}

	@Override
	public ArrayList<PersistentObject> getErpObjects(int number) throws ServerArchipelException {
		// the rows of the ERP transfer table of the kind (3 customers, 2 cost centers, 4 delivery points), by transfer ID, as the
		// ERP integration form's grids show them; a customer's debtor and master account, and the customer of a cost center or
		// delivery point, exist when the program has a customer of that number (or the row names none)
		ArrayList<PersistentObject> objects = new ArrayList<PersistentObject>();
		// Nullable numbers pass through num only after a null test: a null status, finance charge
		// days or put-on becomes 0, and a null customer, old, bill-to or master account number
		// stays null.
		if (number == 3) {
			for (Object[] row : SqlHelper.rows("select E.TRANSFER_ID, E.TRANSFER_STATUS, E.CUSTOMERNUMBER, E.CUSTOMERNAME, E.CUSTOMERNUMBER_OLD, E.MAILADDRESS, "
					+ "E.MAILADDRESS2, E.MAILZIPCODE, E.MAILCITY, E.BUSINESSUNIT, E.DEFAULTINVBU, E.MARKETSEGMENTCODE, E.SICCODE, E.BILLTOCUSTOMERNUMBER, "
					+ "E.MASTERACCOUNTNUMBER, E.NATIONALACCOUNTCODE, E.INVOICELAYOUTCODE, E.STATEMENTLAYOUTCODE, E.FULLPAYMENTONDELIVERY, E.FINANCECHARGEDAYS, "
					+ "E.FINANCECHARGEPUTON, (select count(*) from CUSTOMER C where C.CUSTOMERNUMBER = E.BILLTOCUSTOMERNUMBER), "
					+ "(select count(*) from CUSTOMER C where C.CUSTOMERNUMBER = E.MASTERACCOUNTNUMBER) from ERP_I_CUSTOMER E order by E.TRANSFER_ID")) {
				Erp_I_Customer customer = new Erp_I_Customer();
				customer.setID(num(row[0]));
				customer.setTransfer_status(row[1] == null ? 0 : (int) num(row[1]));
				customer.setCustomerNumber(row[2] == null ? null : num(row[2]));
				customer.setCustomerName((String) row[3]);
				customer.setCustomerNumber_old(row[4] == null ? null : num(row[4]));
				customer.setMailAddress((String) row[5]);
				customer.setMailAddress2((String) row[6]);
				customer.setMailZipCode((String) row[7]);
				customer.setMailCity((String) row[8]);
				customer.setBusinessUnit((String) row[9]);
				customer.setDefaultInvBu(row[10]);
				customer.setMarketSegmentCode((String) row[11]);
				customer.setSicCode((String) row[12]);
				customer.setBillToCustomerNumber(row[13] == null ? null : num(row[13]));
				customer.setMasterAccountNumber(row[14] == null ? null : num(row[14]));
				customer.setNationalAccountCode((String) row[15]);
				customer.setInvoiceLayoutCode((String) row[16]);
				customer.setStatementLayoutcode(row[17]);
				customer.setFullPaymentOnDelivery("Y".equals(row[18]));
				customer.setFinanceChargeDays(row[19] == null ? 0 : (int) num(row[19]));
				customer.setFinanceChargePutOn(row[20] == null ? 0 : (int) num(row[20]));
				customer.setDebtorExists(row[13] == null || num(row[21]) > 0);
				customer.setMasterAccountExists(row[14] == null || num(row[22]) > 0);
				objects.add(customer);
			}
		} else if (number == 2 || number == 4) {
			// Cost centers and delivery points share one query and the same setters, differing
			// only in the table read and the class made.
			for (Object[] row : SqlHelper.rows("select E.TRANSFER_ID, E.TRANSFER_STATUS, E.CUSTOMERNUMBER, E.CODE, E.DESCRIPTION, (select count(*) from CUSTOMER C "
					+ "where C.CUSTOMERNUMBER = E.CUSTOMERNUMBER) from ERP_I_" + (number == 2 ? "COSTCENTER" : "DELIVERYPOINT") + " E order by E.TRANSFER_ID")) {
				Erp_I_CustomerEntity entity = number == 2 ? new Erp_I_CostCenter() : new Erp_I_DeliveryPoint();
				entity.setID(num(row[0]));
				entity.setTransfer_status(row[1] == null ? 0 : (int) num(row[1]));
				entity.setCustomerNumber(row[2] == null ? null : num(row[2]));
				entity.setCode((String) row[3]);
				entity.setDescription((String) row[4]);
				entity.setCustomerExists(num(row[5]) > 0);
				objects.add(entity);
			}
		}
		// Any kind other than 2, 3 or 4 gives an empty list, not null.
		return objects;
	}

	@Override
	public Address getAddressForCustomer(long customerID, String text) throws ServerArchipelException {
		// The customer is loaded in full; text picks the address case-insensitively, INVOICE or
		// MAIL, and any other value, null included, gives the visit address.
		Customer customer = getCustomerInfo(customerID);
		if ("INVOICE".equalsIgnoreCase(text))
			return customer.getInvoiceAddress();
		if ("MAIL".equalsIgnoreCase(text))
			return customer.getMailAddress();
		return customer.getVisitAddress();
	}

	@Override
	public ArrayList<Contract> getAllActiveContractAs(long customerID, long id, long id2, long contractID) throws ServerArchipelException {
		// id and id2 reach the delegate as milliseconds, unchanged.
		return pdContractCustomer.getAllActiveContractAs(customerID, id, id2, contractID);
	}

	@Override
	public Collection getAllBudgetsOrNoBudgetsDepartment(SelectionCriteria sc) throws ServerArchipelException {
		// per budget definition (condition customerBudgetDefinition) or those of a customer (condition customer), every
		// department of the definition's customer, in the budget unless NOBUDGETDEPARTMENT takes it out
		long definitionID = conditionID(sc, "customerBudgetDefinition"), customerID = conditionID(sc, "customer");
		ArrayList<NoBudgetDepartment> departments = new ArrayList<NoBudgetDepartment>();
		// Each condition is bound twice, and an ID of 0 or below makes its test true, so with
		// neither condition every definition of every customer is listed; a department appears
		// once per definition of its customer.
		for (Object[] row : SqlHelper.rows("select B.CUSTOMERBUDGETDEFINITION_ID, D.DEPARTMENT_ID, D.DEPARTMENTNUMBER, D.DESCRIPTION, (select count(*) from "
				+ "NOBUDGETDEPARTMENT N where N.DEPARTMENT_ID = D.DEPARTMENT_ID and N.CUSTOMERBUDGETDEFINITION_ID = B.CUSTOMERBUDGETDEFINITION_ID) "
				+ "from CUSTOMERBUDGETDEFINITION B, DEPARTMENT D where D.CUSTOMER_ID = B.CUSTOMER_ID and (? <= 0 or B.CUSTOMERBUDGETDEFINITION_ID = ?) "
				+ "and (? <= 0 or B.CUSTOMER_ID = ?) order by B.CUSTOMERBUDGETDEFINITION_ID, D.DEPARTMENTNUMBER", definitionID, definitionID, customerID, customerID)) {
			NoBudgetDepartment department = new NoBudgetDepartment();
			department.setCustomerBudgetDefinitionID(((Number) row[0]).longValue());
			department.setDepartment(new Department(((Number) row[1]).longValue()));
			department.getDepartment().setNumber(row[2] == null ? 0 : ((Number) row[2]).longValue());
			department.getDepartment().setDescription((String) row[3]);
			// inBudget is true when the count of NOBUDGETDEPARTMENT rows for that department and
			// definition is 0.
			department.setInBudget(((Number) row[4]).longValue() == 0);
			departments.add(department);
		}
		return departments;
	}

	/** @return the ID the condition of the field holds (a number or an object), or 0 without it */
	private static long conditionID(SelectionCriteria sc, String field) {
		// A null sc, a missing condition or a null value give 0, which the callers' ? <= 0 tests
		// read as no filter; a value is either an object whose ID is used or a number.
		SelectionCriteria.ConditionObject condition = sc == null ? null : sc.getConditionForField(field);
		if (condition == null || condition.value == null)
			return 0;
		return condition.value instanceof PersistentObject ? ((PersistentObject) condition.value).getID() : ((Number) condition.value).longValue();
	}

	@Override
	public ArrayList getAllChainsForDebtorsOfBusinessUnit(long businessUnitID) throws ServerArchipelException {
		// distinct keeps each chain once; a customer is a debtor here when some customer, itself
		// included, names it in DEBTOR_ID.
		return load(PersistenceDelegate.getPersistenceDelegateByPO(Chain.class), Chain::new,
				"select distinct C.CHAIN_ID from CUSTOMER C where C.CHAIN_ID is not null and C.DEFAULTBUSINESSUNIT_ID = ?"
						+ " and C.CUSTOMER_ID in (select DEBTOR_ID from CUSTOMER)", Long.valueOf(businessUnitID));
	}

	@Override
	public ArrayList getAllContactPersonsPerCustomer(long custID, boolean onlyActive) throws ServerArchipelException {
		// The delegate gets 0 as its second argument and the onlyActive switch as given.
		return pdContactPerson.getInfoCollection(custID, 0, onlyActive);
	}

	@Override
	public ArrayList<ContractPurchaseOrderLine> getAllContractPurchaseOrderLinesForCombo(long contractPurchaseOrderId, SelectionCriteria sc) throws ServerArchipelException {
		// Without criteria every line of the order comes from the delegate.
		if (sc == null)
			return pdContractPurchaseOrderLine.loadAll(contractPurchaseOrderId);
		// the order's lines of the combo's product, of its size or of the size "*" (a line for any size), and of its finishing
		// method when it names one
		SelectionCriteria.ConditionObject finishingMethod = sc.getConditionForField("FINISHINGMETHOD_ID");
		// The PRODUCT_LINK_ID, SIZEDEFINITION and SIZEDEFINITION_LINK_ID conditions must be
		// present in sc, since their values are read directly; the two size values fill the in
		// list, so a line of either size matches.
		List<Object> params = new ArrayList<Object>(java.util.Arrays.asList(contractPurchaseOrderId, sc.getConditionForField("PRODUCT_LINK_ID").value,
				sc.getConditionForField("SIZEDEFINITION").value, sc.getConditionForField("SIZEDEFINITION_LINK_ID").value));
		if (finishingMethod != null)
			params.add(finishingMethod.value);
		return load(pdContractPurchaseOrderLine, ContractPurchaseOrderLine::new, "select CONTRACTPURCHASEORDERLINE_ID from CONTRACTPURCHASEORDERLINE "
				+ "where CONTRACTPURCHASEORDER_ID = ? and PRODUCT_LINK_ID = ? and SIZEDEFINITION_LINK_ID in (?, ?)"
				+ (finishingMethod == null ? "" : " and FINISHINGMETHOD_ID = ?") + " order by LINENUMBER", params.toArray());
	}

	@Override
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForCombo(long customerId, SelectionCriteria sc) throws ServerArchipelException {
		// The delegate applies the combo's criteria for the customer.
		return pdContractPurchaseOrder.getAllContractPurchaseOrdersForCombo(customerId, sc);
	}

	@Override
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForComboForInvoice(long customerId, SelectionCriteria sc) throws ServerArchipelException {
		return pdContractPurchaseOrder.getAllContractPurchaseOrdersForComboForInvoice(customerId, sc);
	}

	@Override
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForContractProductMisc(long contractID, SelectionCriteria sc) throws ServerArchipelException {
		return pdContractPurchaseOrder.getAllContractPurchaseOrdersForContractProductMisc(contractID, sc);
	}

	@Override
	public ArrayList getAllCostCenterGroupsPerCustomer(long customerID) throws ServerArchipelException {
		// The delegate's collection is copied into a new ArrayList, which the caller may change.
		return new ArrayList(pdCostCenterGroup.getInfoCollection(customerID));
	}

	@Override
	public ArrayList getAllCostCentersPerCustomer(long customerID) throws ServerArchipelException {
		// The cost centers come from the delegate by customer.
		return pdCostCenter.getInfoCollection(customerID);
	}

	@Override
	public ArrayList getAllCostCentersPerCustomerAndCostCenterGroup(long customerID, long costCenterGroupID) throws ServerArchipelException {
		return pdCostCenter.getAllCostCentersPerCustomerAndCostCenterGroup(customerID, costCenterGroupID);
	}

	@Override
	public ArrayList<CustomerActivities> getAllCustomerActivitiesExtraInfo(long customerID) throws ServerArchipelException {
		// The delegate loads the customer's activities with their extra info.
		return pdCustomerActivities.getAllCustomerActivitiesExtraInfo(customerID);
	}

	@Override
	public ArrayList<CustomerActivities> getAllCustomerActivitiesExtraInfo(long customerID, int number, boolean flag) throws ServerArchipelException {
		return pdCustomerActivities.getAllCustomerActivitiesExtraInfo(customerID, number, flag);
	}

	@Override
	public ArrayList getAllCustomerActivitiess(SelectionCriteria sc1) throws ServerArchipelException {
		// genericGetAll builds the query from the criteria.
		return genericGetAll(sc1, CustomerActivities.class);
	}

	@Override
	public ArrayList getAllCustomerActivitiess(long customerID) throws ServerArchipelException {
		return pdCustomerActivities.getAllCustomerActivities(customerID);
	}

	@Override
	public ArrayList getAllCustomerBudgetDefinition(SelectionCriteria sc) throws ServerArchipelException {
		return genericGetAll(sc, CustomerBudgetDefinition.class);
	}

	@Override
	public ArrayList getAllCustomerDeliveryDays(long customerID) throws ServerArchipelException {
		// The delegate loads the delivery days of the customer's schemes.
		return pdCustomerDeliveryScheme.loadAllDeliveryDays(customerID);
	}

	@Override
	public Collection getAllCustomerInvoiceBudgetsPerYear(SelectionCriteria conditions) throws ServerArchipelException {
		// the budget definitions of the criteria, each with its invoice budgets of the year
		return pdCustomerInvoiceBudget.loadAllCustomerInvoiceBudgets(conditions);
	}

	@Override
	public ArrayList getAllCustomerNonBusinessDays(long customerID, int year) throws ServerArchipelException {
		// The delegate returns the customer's non-business days of that year.
		return pdNonBusinessDay.getCustomerCollection(customerID, year);
	}

	@Override
	public ArrayList getAllCustomerSurveyTypes(long customerID) throws ServerArchipelException {
		// genericLoadAll finds the survey types by their customer's ID.
		return genericLoadAll(customerID, CustomerSurveyType.class);
	}

	@Override
	public ArrayList getAllCustomerTransportArticles(long customerID) throws ServerArchipelException {
		return genericLoadAll(customerID, CustomerTransportArticle.class);
	}

	@Override
	public List<DTOCustomerContractCompliancy> getAllCustomersForContract(long objectID) throws ServerArchipelException {
		// the customers of the contract with the settings that the contract's compliancy compares
		return pdContractCustomer.getCustomerContractCompliancyList(objectID);
	}

	@Override
	public ArrayList getAllCustomersForPayBySearchFieldTable(SelectionCriteria sc) throws ServerArchipelException {
		// null is passed as the delegate's first argument, so the search runs without a progress
		// callback.
		return pdCustomer.getCollectionForSearchField(null, sc);
	}

	@Override
	public ArrayList getAllCustomersForSearchField(Object value, SelectionCriteria sc, boolean flag, boolean flag2) throws ServerArchipelException {
		// No text and no insurance filter are added.
		return getAllCustomersForSearchField(value, sc, flag, flag2, null, null);
	}

	/** onlyDebtors: only debtors; alsoNotExisting: also the customer numbers of CUSTOMER_LINK that have no customer yet (the search field's options) */
	@Override
	public ArrayList getAllCustomersForSearchField(Object value, SelectionCriteria sc, boolean onlyDebtors, boolean alsoNotExisting, String text, ArrayList<Integer> allowedGarmentInsurances) throws ServerArchipelException {
		// text is not among the delegate's arguments; null again takes the callback's place.
		return pdCustomer.getCollectionForSearchField(null, sc, onlyDebtors, alsoNotExisting, allowedGarmentInsurances);
	}

	@Override
	public ArrayList getAllDeliveryPointsPerCustomer(long customerID, boolean onlyActive) throws ServerArchipelException {
		// Every point of the customer is loaded and the inactive ones are dropped in memory when
		// onlyActive is set.
		ArrayList result = new ArrayList();
		for (DeliveryPoint dp : pdDeliveryPoint.loadAll(customerID))
			if (!onlyActive || dp.isActive())
				result.add(dp);
		return result;
	}

	@Override
	public ArrayList getAllDeliveryPointsPerCustomer(long custID, String text, boolean flag) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		// flag false and text empty give every point; flag true with text N gives none, since a
		// point kept by flag is active and reads Y.
		for (DeliveryPoint dp : pdDeliveryPoint.loadAll(custID))
			// text is the active value the points must have ("Y" or "N"), none for all
			if ((!flag || dp.isActive()) && (text == null || text.isEmpty() || text.equals(dp.isActive() ? "Y" : "N")))
				result.add(dp);
		return result;
	}

	@Override
	public ArrayList getAllDeliveryPointsPerCustomerForMainCustomerDeliveryPoints(long customerID, SelectionCriteria conditions) throws ServerArchipelException {
		// the delivery points of other customers linked to one of this customer's delivery points,
		// each with its customer and the main delivery point loaded for display
		ArrayList<DeliveryPoint> result = load(pdDeliveryPoint, DeliveryPoint::new,
				"select DP.DELIVERYPOINT_ID from DELIVERYPOINT DP, DELIVERYPOINT MDP where DP.MAINCUSTOMERDELIVERYPOINT_ID = MDP.DELIVERYPOINT_ID and MDP.CUSTOMER_ID = ? order by DP.CODE",
				Long.valueOf(customerID));
		// Each found point then gets its customer (when set) and its main customer delivery point
		// loaded again with loadInfo, one delegate call each, so the grid shows their names and
		// codes.
		for (DeliveryPoint dp : result) {
			if (dp.getCustomer() != null)
				pdCustomer.loadInfo(dp.getCustomer());
			pdDeliveryPoint.loadInfo(dp.getMainCustomerDeliveryPoint());
		}
		return result;
	}

	@Override
	public ArrayList getAllDepartmentNonBusinessDays(long customerID, long departmentID, int year) throws ServerArchipelException {
		// The delegate's collection is copied into a new ArrayList.
		return new ArrayList(pdNonBusinessDay.getDepartmentCollection(customerID, departmentID, year));
	}

	@Override
	public ArrayList getAllDepartmentsPerCustomer(long customerID, boolean onlyActive, long id, boolean considerAllocationMethod, int number, boolean pwbCheck, boolean loadDeliveryDays) throws ServerArchipelException {
		// Every argument goes to the delegate unchanged.
		return pdDepartment.getInfoCollectionConsiderAllocationMethod(customerID, onlyActive, id, considerAllocationMethod, number,
				pwbCheck, loadDeliveryDays);
	}

	@Override
	public ArrayList getAllDepartmentsPerCustomerPerPlantDep(long customerID, boolean onlyActive, long plantDepartmentID) throws ServerArchipelException {
		return pdDepartment.getCollectionPerPlantDep(customerID, onlyActive, plantDepartmentID);
	}

	@Override
	public ArrayList getAllDistributionPointsForCustomer(long customerID, String text) throws ServerArchipelException {
		return pdDistributionPoint.getAllDistributionPointsForCustomer(customerID, text);
	}

	@Override
	public ArrayList getAllDistributionPointsPerCustomer(long customerID, boolean flag) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		// One delegate call per department, with the same flag for the departments and their
		// points; the points are appended in department order.
		for (Department dep : pdDepartment.getInfoCollection(customerID, flag))
			result.addAll(pdDistributionPoint.loadAll(dep.getID(), flag));
		return result;
	}

	@Override
	public ArrayList getAllDistributionPointsPerCustomer(Long cID, boolean flag, long id) throws ServerArchipelException {
		// cID is unboxed, so it must not be null; 0 is passed as the delegate's third argument.
		return pdDistributionPoint.getAllDistrPontsForCustomerAndDepartment(cID.longValue(), id, 0, flag);
	}

	@Override
	public ArrayList getAllDistributionPointsPerDepartment(long departmentID, boolean onlyActive) throws ServerArchipelException {
		return pdDistributionPoint.loadAll(departmentID, onlyActive);
	}

	@Override
	public ArrayList getAllDistributionPointsPerDepartment(long departmentID, boolean onlyActive, boolean loadMore) throws ServerArchipelException {
		return pdDistributionPoint.loadAll(departmentID, onlyActive, loadMore);
	}

	@Override
	public ArrayList<GeneralPriceList> getAllGeneralPriceListForCombo(long contractID, int priceType) throws ServerArchipelException {
		// The delegate lists the contract's general price lists of the price type.
		return pdGeneralPriceList.getAllGeneralPriceListForCombo(contractID, priceType);
	}

	@Override
	public ArrayList getAllLinkDistributionPointsForDepartment(long customerNumber, long departmentNumber) throws ServerArchipelException {
		return pdDistributionPoint.getAllLinkDistributionPointsForDepartment(customerNumber, departmentNumber);
	}

	@Override
	public ArrayList getAllMasterAgreementsForSearchField(SelectionCriteria criteria) throws ServerArchipelException {
		// Both master agreement lookups build their query from the criteria the same way.
		return genericGetAll(criteria, MasterAgreement.class);
	}

	@Override
	public ArrayList<MasterAgreement> getAllMasterAgreementsForSearchFieldByCode(SelectionCriteria sc) throws ServerArchipelException {
		return genericGetAll(sc, MasterAgreement.class);
	}

	@Override
	public ArrayList getMasterAgreementHistory(long masterAgreementID) throws ServerArchipelException {
		// the changes the stores of the agreement left, the latest first: ID, timestamp, user, field, old value, new value
		ArrayList<ArrayList<Object>> history = new ArrayList<ArrayList<Object>>();
		// Rows with the same timestamp are ordered by ID, newest first, so the order is fixed.
		for (Object[] row : SqlHelper.rows("select H.MASTERAGREEMENTHISTORY_ID, H.TIMESTAMP, U.USERNAME, H.FIELD, H.OLDVALUE, H.NEWVALUE from MASTERAGREEMENTHISTORY H "
				+ "left join SYSTEMUSER U on U.SYSTEMUSER_ID = H.SYSTEMUSER_ID where H.MASTERAGREEMENT_ID = ? order by H.TIMESTAMP desc, H.MASTERAGREEMENTHISTORY_ID desc",
				masterAgreementID)) {
			// The ID is made a long whatever number type the driver gives; the other five values
			// keep the driver's types, and each row becomes a list of its own that the caller may
			// change.
			row[0] = ((Number) row[0]).longValue();
			history.add(new ArrayList<Object>(java.util.Arrays.asList(row)));
		}
		return history;
	}

	@Override
	public Collection getAllMonthlyPatientDaysPerYearCustomer(int year, long customerID, int webUserID, boolean adjust) throws ServerArchipelException {
		// The delegate returns the monthly patient days of the year.
		return pdPatientDay.getAllMonthlyPatientDaysPerYearCustomer(year, customerID, webUserID, adjust);
	}

	@Override
	public ArrayList getAllPayByCustomersForComboPerBU(int customerID, boolean sendPayByList, String minBUCode, String maxBUCode) throws ServerArchipelException {
		// The delegate takes the customer as int and the business unit codes as a range.
		return pdCustomerBillingInfo.getAllPayByCustomersForComboPerBU(customerID, sendPayByList, minBUCode, maxBUCode);
	}

	@Override
	public ArrayList getAllPayByCustomersForSearchField(Object value, SelectionCriteria sc) throws ServerArchipelException {
		return pdCustomer.getCollectionForSearchField(null, sc);
	}

	@Override
	public ArrayList getAllPlantNonBusinessDays(long plantID, int year) throws ServerArchipelException {
		// The delegate returns the plant's non-business days of the year.
		return pdNonBusinessDay.getPlantCollection(plantID, year);
	}

	@Override
	public ArrayList<Integer> getAllPriceTypeAvailable() throws ServerArchipelException {
		// The delegate decides which price types exist.
		return pdPriceListPerCustomer.getAllPriceTypeAvailable();
	}

	@Override
	public ArrayList getAllSurveyScores(long id, long customerID, long id2, long id3, boolean flag, String text) throws ServerArchipelException {
		// the scores of the customer's survey of that type on the date, each with its question and contact person; the survey screen
		// gives them to the contact person or random name chosen there
		ArrayList<SurveyScore> scores = load(pdSurveyScore, scoreID -> {
			// The factory only sets the ID; load then fills each score through the survey score
			// delegate.
			SurveyScore score = new SurveyScore();
			score.setID(scoreID);
			return score;
		}, "select SS.SURVEYSCORE_ID from SURVEYSCORE SS join SURVEYTYPEQUESTION STQ on STQ.SURVEYTYPEQUESTION_ID = SS.SURVEYTYPEQUESTION_ID "
				+ "join SURVEYTYPEQUESTIONCATEGORY STQC on STQC.SURVEYTYPEQUESTIONCATEGORY_ID = STQ.SURVEYTYPEQUESTIONCATEGORY_ID "
				+ "where SS.CUSTOMER_ID = ? and trunc(SS.SURVEYDATE) = trunc(cast(? as date)) and STQC.SURVEYTYPE_ID = ? order by STQ.QUESTIONNUMBER",
				customerID, ABSUtil.fromLongToDate(id), id2);
		// id is the survey date in milliseconds, matched to the day by trunc on both sides, and
		// id2 is the survey type, reached through the question's category. Each score then gets
		// its full question and, when set, its contact person.
		for (SurveyScore score : scores) {
			pdSurveyTypeQuestion.load(score.getSurveyTypeQuestion());
			if (score.getContactPerson() != null)
				pdContactPerson.loadInfo(score.getContactPerson());
		}
		return scores;
	}

	@Override
	public List<WEBUserDepartment> getAllWebUserCustomerDepartments(long objectID) throws ServerArchipelException {
		return pdWEBUserCustomer.getAllDepartments(objectID);
	}

	@Override
	public Collection getAllWeeklyPatientDaysPerYearCustomer(int year, long customerID, int fromWeek, int toWeek, int webUserID, boolean adjust) throws ServerArchipelException {
		return pdPatientDay.getAllWeeklyPatientDaysPerYearCustomer(year, customerID, fromWeek, toWeek, webUserID, adjust);
	}

	@Override
	public ArrayList<ContractPriceList> getAvailableContractPriceLists(long contractID, long id, long id2) throws ServerArchipelException {
		return pdContractPriceList.getAvailableContractPriceLists(contractID, ABSUtil.fromLongToDate(id), ABSUtil.fromLongToDate(id2));
	}

	@Override
	public ArrayList<ContractProduct> getAvailableContractProducts(long contractID) throws ServerArchipelException {
		return pdContractProduct.getAvailableContractProducts(contractID);
	}

	@Override
	public ArrayList<ContractProduct> getAvailableContractProductsForCustomer(long persistentObjectID, long contractID) throws ServerArchipelException {
		// the contract's available products that the customer's product list does not hold yet
		ArrayList<ContractProduct> available = new ArrayList<ContractProduct>();
		// One query per available product, with SYSDATE: a customer line holds it while its
		// DATEINACTIVE is empty or not before now. The product's size and finishing method must be
		// set, since their IDs are read.
		for (ContractProduct cp : pdContractProduct.getAvailableContractProducts(contractID))
			if (queryIDs("select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? "
					+ "and FINISHINGMETHOD_ID = ? and NVL(DATEINACTIVE, SYSDATE) >= SYSDATE", persistentObjectID, cp.getProduct().getID(),
					cp.getSizeDefinition().getID(), cp.getFinishingMethod().getID()).isEmpty())
				available.add(cp);
		return available;
	}

	@Override
	public ArrayList<ContractPurchaseOrder> getAvailableContractPurchaseOrders(long contractID, long id, long id2, List<Long> buIds) throws ServerArchipelException {
		return pdContractPurchaseOrder.getAvailableContractPurchaseOrders(contractID, ABSUtil.fromLongToDate(id), ABSUtil.fromLongToDate(id2),
				buIds);
	}

	@Override
	public long getBulkDeliveryDepartment(long custID) throws ServerArchipelException {
		// The delegate finds the department by the customer's ID.
		return pdCustomer.getBulkDeliveryDepartment(custID);
	}

	@Override
	public int getClusterFinancialYearStart(long customerID, long frequencyID) throws ServerArchipelException {
		// a customer outside a financial cluster of the frequency bills by delivery: its year starts in January
		ArrayList<Long> start = queryIDs("select CC.FINANCIALYEARSTART from CUSTOMERCLUSTER CC, CUSTOMERSPERCLUSTER CPC"
				+ " where CPC.CLUSTER_ID = CC.CLUSTER_ID and CPC.CUSTOMER_ID = ? and CC.INVOICEFREQUENCY_ID = ? and CC.FINANCIALCLUSTER = 'Y'",
				Long.valueOf(customerID), Long.valueOf(frequencyID));
		return start.isEmpty() ? 1 : start.get(0).intValue();
	}

	@Override
	public ArrayList getClustersForPlant(long plantID) throws ServerArchipelException {
		// a cluster belongs to an invoice frequency: the plant's clusters are those of the frequencies the plant uses
		ArrayList<Cluster> clusters = new ArrayList<Cluster>();
		// Each cluster is loaded with genericLoadInfo, one call per ID, in code order.
		for (Long id : queryIDs("select CLUSTER_ID from CUSTOMERCLUSTER where INVOICEFREQUENCY_ID in "
				+ "(select INVOICEFREQUENCY_ID from PLANTINVOICEFREQUENCY where PLANT_ID = ?) order by CODE", Long.valueOf(plantID)))
			clusters.add(genericLoadInfo(id.longValue(), Cluster.class));
		return clusters;
	}

	@Override
	public ArrayList getCollectionByCustomerNumberRange(long minCustomerNo, long maxCustomerNo) throws ServerArchipelException {
		// Both bounds are inclusive, and a minimum above the maximum gives an empty list.
		return load(pdCustomer, Customer::new,
				"select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER between ? and ? order by CUSTOMERNUMBER",
				Long.valueOf(minCustomerNo), Long.valueOf(maxCustomerNo));
	}

	@Override
	public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
		// The delegate builds the combo's list from the criteria.
		return pdCustomer.getCollection(sc);
	}

	@Override
	public Collection getCollectionForMissingPrices(long customerID, int priceType, long id) throws ServerArchipelException {
		// the customer's product list lines active on the reference date that have no price of the type (1 wash, 2 rent,
		// 9 easy care: per line; 4 sales: per product and size) starting on or before it; -1 checks every type
		java.sql.Date ref = id > 0 ? ABSUtil.fromLongToDate(id) : ABSUtil.fromLongToDate(System.currentTimeMillis());
		ArrayList<MissingPricePlpc> result = new ArrayList<MissingPricePlpc>();
		for (int type : priceType > 0 ? new int[] { priceType } : new int[] { 1, 2, 9, 4 }) {
			// A sales price hangs on customer, product and size, so a line counts as priced when
			// any sales price of its product and size exists, whatever its finishing method; the
			// other types hang on the line itself.
			String priced = type == 4
					? "select 1 from CUSTOMERSALESPRICE X where X.CUSTOMER_ID = L.CUSTOMER_ID and X.PRODUCT_ID = L.PRODUCT_ID "
							+ "and X.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID and X.STARTDATE <= ?"
					: "select 1 from " + (type == 1 ? "CUSTOMERWASHPRICE" : type == 2 ? "CUSTOMERRENTPRICE" : "CUSTOMEREASYCAREPRICE")
							+ " X where X.PRODUCTLISTPERCUSTOMER_ID = L.PRODUCTLISTPERCUSTOMER_ID and X.STARTDATE <= ?";
			for (Object[] row : SqlHelper.rows("select P.CODE, P.SHORTDESCRIPTION, S.CODE, F.CODE, L.BILLINGMETHOD, "
					+ "L.INVOICEFREQRELATEDRENTPRICE, L.CHANGESPERWEEK from PRODUCTLISTPERCUSTOMER L "
					+ "left join PRODUCT P on P.PRODUCT_ID = L.PRODUCT_ID left join SIZEDEFINITION S on S.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID "
					+ "left join FINISHINGMETHOD F on F.FINISHINGMETHOD_ID = L.FINISHINGMETHOD_ID where L.CUSTOMER_ID = ? "
					+ "and (L.DATEACTIVE is null or L.DATEACTIVE <= ?) and (L.DATEINACTIVE is null or L.DATEINACTIVE >= ?) "
					+ "and not exists (" + priced + ") order by P.CODE, S.CODE, F.CODE", customerID, ref, ref, ref)) {
				MissingPricePlpc mp = new MissingPricePlpc();
				mp.setProductCode((String) row[0]);
				mp.setProductDescription((String) row[1]);
				mp.setSizeCode((String) row[2]);
				mp.setFinishingMethodCode((String) row[3]);
				mp.setBillingMethod(row[4]);
				// Example: a rent line with INVOICEFREQRELATEDRENTPRICE Y gets 1 even when
				// CHANGESPERWEEK is Y too; a line of any other type gets -1.
				mp.setPriceType(type);
				// a rent line is priced per invoice frequency (1) or per changes per week (2)
				mp.setPriceSubType(type != 2 ? -1 : "Y".equals(row[5]) ? 1 : "Y".equals(row[6]) ? 2 : -1);
				result.add(mp);
			}
		}
		return result;
	}

	@Override
	public String getCommunicationMethodCodeForPrintingOrderForms(long custID) throws ServerArchipelException {
		// The customer is loaded in full; without a communication method the result is null.
		Customer customer = getCustomerInfo(custID);
		return customer.getCommunicationMethod() == null ? null : customer.getCommunicationMethod().getCode();
	}

	@Override
	public Collection getCompliancyTemplateLines(long compliancyTemplateID) throws ServerArchipelException {
		// genericLoadAll finds the lines by their template's ID.
		return genericLoadAll(compliancyTemplateID, CompliancyTemplateLine.class);
	}

	@Override
	public ContactPerson getContactPerson(long customerID, long surveyTypeID) throws ServerArchipelException {
		// The delegate's object is cast to ContactPerson.
		return (ContactPerson) pdCustomerSurveyType.getContactPerson(customerID, surveyTypeID);
	}

	@Override
	public ArrayList<ContractAttribute> getContractAttributes(long compliancyTemplateID) throws ServerArchipelException {
		return genericLoadAll(compliancyTemplateID, ContractAttribute.class);
	}

	@Override
	public ContractBillingComments getContractBillingCommentsForIDAndType(long id, int number) throws ServerArchipelException {
		// The criteria fields ID and type pick the comments; only the first match is returned,
		// null when there is none.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("ID", Long.valueOf(id));
		sc.addEqualCondition("type", Integer.valueOf(number));
		ArrayList<ContractBillingComments> list = genericGetAll(sc, ContractBillingComments.class);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public Collection<?> getContractPurchaseOrdersForContractCustomerID(long objectID) throws ServerArchipelException {
		// The delegate lists the purchase orders by the contract customer's ID.
		return pdContractPOCustomer.getContractPurchaseOrdersForContractCustomerID(objectID);
	}

	@Override
	public ArrayList<ContractPurchaseOrder> getContractPurchaseOrdersForPurchaseOrderToCustomerCombo( ContractCustomer contractCustomer) throws ServerArchipelException {
		return pdContractPurchaseOrder.getContractPurchaseOrdersForPurchaseOrderToCustomerCombo(contractCustomer);
	}

	@Override
	public Country getCountryForCustomerBU(long customerID) throws ServerArchipelException {
		// The delegate finds the country by the customer.
		return pdCountry.getCountryOfCustomer(customerID);
	}

	@Override
	public CustomerActivities getCustomerActivities(long customer_id, long activityID, long processBusinessUnitID) throws ServerArchipelException {
		// The three criteria pick one activity row; the first match is returned, null when none.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("customer.ID", Long.valueOf(customer_id));
		sc.addEqualCondition("activity.ID", Long.valueOf(activityID));
		sc.addEqualCondition("processBusinessUnit.ID", Long.valueOf(processBusinessUnitID));
		ArrayList<CustomerActivities> list = genericGetAll(sc, CustomerActivities.class);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public Customer getCustomerAndDeliverySchemes(long customerID) throws ServerArchipelException {
		// The schemes come from loadAll with true and replace what the loaded customer held.
		Customer customer = getCustomerInfo(customerID);
		customer.setAllDeliverySchemes(pdCustomerDeliveryScheme.loadAll(customerID, true));
		return customer;
	}

	@Override
	public Currency getCustomerCurrency(long customerID) throws ServerArchipelException {
		// The delegate returns the currency by the customer's ID.
		return pdCustomer.getCustomerCurrency(customerID);
	}

	@Override
	public InvoiceFrequency getCustomerDefaultFrequency(long customerID) throws ServerArchipelException {
		// The transaction's connection is handed to the delegate, which runs its query on it.
		return pdCustomerActivities.getDefaultInvoiceFrequency(Transaction.getConnection(), customerID);
	}

	@Override
	public ArrayList getCustomerDeliverySchemeForDay(long customerId, int drivingDay, boolean activeOnly) throws ServerArchipelException {
		// The delegate filters by driving day and, with activeOnly, on activity.
		return pdCustomerDeliveryScheme.getCustomerDeliverySchemeForDay(customerId, drivingDay, activeOnly);
	}

	@Override
	public PersistentObject getCustomerDeliverySchemePerWeek(long customerID, long id) throws ServerArchipelException {
		return pdCustomerDeliveryScheme.getCustomerDeliverySchemePerWeek(customerID, id);
	}

	@Override
	public ArrayList getCustomerDeliverySchemes(long customerID) throws ServerArchipelException {
		// The same loadAll with true as getCustomerAndDeliverySchemes uses.
		return pdCustomerDeliveryScheme.loadAll(customerID, true);
	}

	@Override
	public Collection getCustomerDetailsDataContainer(SelectionCriteria sc) throws ServerArchipelException {
		// The delegate builds the details from the criteria.
		return pdCustomer.getCustomerDetails(sc);
	}

	@Override
	public PersistentObject getCustomerEDIInfo(long oID) throws ServerArchipelException {
		// a customer without EDI settings has none to show: its settings dialog starts new ones
		try {
			// genericLoad is told false as its third argument, and a missing row reaches here as
			// NoDataFoundException.
			return genericLoad(oID, CustomerEDIInfo.class, false);
		} catch (NoDataFoundException e) {
			return null;
		}
	}

	@Override
	public Customer getCustomerForLCTTransaction() throws ServerArchipelException {
		// the LCT transactions belong to the customer whose search name is KLM, as the packing notes' LCT export has it
		ArrayList<Customer> customers = load(pdCustomer, Customer::new, "select CUSTOMER_ID from CUSTOMER where upper(SEARCHNAME) = 'KLM' order by CUSTOMERNUMBER");
		return customers.isEmpty() ? null : customers.get(0);
	}

	@Override
	public Customer getCustomerInfo(long customerID) throws ServerArchipelException {
		// load fills the full customer, where getCustomerInfo(long, boolean) with false uses the
		// smaller loadInfo.
		Customer customer = new Customer(customerID);
		pdCustomer.load(customer);
		return customer;
	}

	@Override
	public Customer getCustomerInfo(long custID, boolean flag) throws ServerArchipelException {
		// flag true loads the full customer, false only its info.
		Customer customer = new Customer(custID);
		if (flag)
			pdCustomer.load(customer);
		else
			pdCustomer.loadInfo(customer);
		return customer;
	}

	@Override
	public ArrayList getCustomerInfoForCFD(long poID) throws ServerArchipelException {
		// the customer with its debtor (itself when it names none) and the debtor's billing info, then the debtor's credit history
		Customer customer = getCustomerWithCBI(poID, true);
		ArrayList result = new ArrayList();
		result.add(customer);
		result.add(pdCustomerBillingInfo.getCustomerCreditHistory(customer.getDebtor().getID()));
		return result;
	}

	@Override
	public Customer getCustomerInfoForCostCenter(long customerId) throws ServerArchipelException {
		Customer customer = new Customer(customerId);
		// Only the customer's info is loaded, not its full record.
		pdCustomer.loadInfo(customer);
		// the departments' dialog loads the billing info of its debtor: the customer pays for itself when it names none
		if (customer.getDebtor() == null)
			customer.setDebtor(new Debtor(customerId));
		return customer;
	}

	@Override
	public Customer getCustomerInfoWithRestrict(long poID) throws ServerArchipelException {
		// The same full load as getCustomerInfo.
		return getCustomerInfo(poID);
	}

	@Override
	public CustomerInternetOptions getCustomerInternetOptionsForCustomer(long customerID) throws ServerArchipelException {
		// The options are found by the customer's ID; the first match is returned, null when none.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("customer.ID", Long.valueOf(customerID));
		ArrayList<CustomerInternetOptions> list = genericGetAll(sc, CustomerInternetOptions.class);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public String getCustomerLanguageCode(long customerID) throws ServerArchipelException {
		// Without a language the code is null.
		Language language = pdLanguage.getLanguageForCustomer(customerID);
		return language == null ? null : language.getCode();
	}

	@Override
	public CustomerLockerManagement getCustomerLockerManagement(long customer2ID) throws ServerArchipelException {
		// The delegate returns the customer's locker management as loadIfExists gives it.
		return pdCustomerLockerManagement.loadIfExists(customer2ID);
	}

	@Override
	public Customer getCustomerMinimalInfo(long customerID) throws ServerArchipelException {
		// The delegate returns only the customer's minimal fields.
		return pdCustomer.getCustomerMinimalInfo(customerID);
	}

	@Override
	public long getCustomerMonthEndDate(long customerID, Integer toYear, Integer month) throws ServerArchipelException {
		// Milliseconds of the end date of that customer month, 0 when it is not defined;
		// generateUsageTargets uses these two as its period's bounds.
		return dateMillis("select ENDDATE from CUSTOMERMONTH where CUSTOMER_ID = ? and YEAR = ? and MONTH = ?", Long.valueOf(customerID), toYear, month);
	}

	@Override
	public long getCustomerMonthStartDate(long customerID, Integer fromYear, Integer fromMonth) throws ServerArchipelException {
		// Milliseconds of the start date of that customer month, 0 when it is not defined.
		return dateMillis("select STARTDATE from CUSTOMERMONTH where CUSTOMER_ID = ? and YEAR = ? and MONTH = ?", Long.valueOf(customerID), fromYear, fromMonth);
	}

	@Override
	public long getCustomerPlantID(long customerID) throws ServerArchipelException {
		// The delegate returns the plant's ID for the customer.
		return pdCustomer.getCustomerPlantID(customerID);
	}

	@Override
	public Customer getCustomerRelatedInfo(long customerID) throws ServerArchipelException {
		return pdCustomer.getCustomerRelatedInfo(customerID);
	}

	@Override
	public Customer getCustomerRelatedInfo(long custID, boolean flag) throws ServerArchipelException {
		// The residential settings are loaded only when flag is set and the customer was found.
		Customer customer = pdCustomer.getCustomerRelatedInfo(custID);
		if (flag && customer != null)
			pdCustomer.loadCustomerResidentialSettings(customer);
		return customer;
	}

	@Override
	public ArrayList getCustomerSRCData(CallbackObject pl, SelectionCriteria sc, boolean onlyDebtors, boolean alsoNotExisting, Object value, ArrayList<Integer> allowedGarmentInsurances) throws ServerArchipelException {
		// the search dialog's customers: with onlyDebtors only debtors, with alsoNotExisting also the numbers not yet a customer
		return pdCustomer.getCollectionForSearchField(pl, sc, onlyDebtors, alsoNotExisting, allowedGarmentInsurances);
	}

	@Override
	public Customer getCustomerWithCBI(long customerID, boolean flag) throws ServerArchipelException {
		// The full customer is loaded first; flag then adds its invoice info.
		Customer customer = getCustomerInfo(customerID);
		if (flag)
			pdCustomer.loadCustomerInfoForInvoice(customer);
		return customer;
	}

	@Override
	public long getCustomerWithNonBusinessDay(ArrayList stops, long id) throws ServerArchipelException {
		// Stops are checked in list order and the first stop's customer for whom the date is a
		// non-business day is returned; stops without a customer are skipped, and none found, or
		// an empty list, gives -1.
		for (Object stop : stops) {
			Customer customer = ((RouteStop) stop).getCustomer();
			if (customer != null && pdNonBusinessDay.isDateNonBusinessDateForCustomer(customer.getID(), ABSUtil.fromLongToDate(id)))
				return customer.getID();
		}
		return -1;
	}

	@Override
	public Collection getCustomersForInvoiceCluster(SelectionCriteria sc) throws ServerArchipelException {
		// genericGetAll loads customers by the criteria.
		return genericGetAll(sc, Customer.class);
	}

	@Override
	public ArrayList getCustomersForTemporaryAssignmentComboBox(long uniqueItemID) throws ServerArchipelException {
		// the customers one of whose wearers may get the unique item temporarily (PDWearer.getWearersForTemporaryAssignment):
		// a wearer with inventory of its product and size whose delivery load detail still has quantity left to deliver
		return load(pdCustomer, Customer::new, "select C.CUSTOMER_ID from CUSTOMER C where exists (select 1 from WEARER W, "
				+ "WEAREREMPLOYMENT WE, WEARERINVENTORY WI, DELIVERYLOADDETAIL DLD, UNIQUEITEM UI where W.CUSTOMER_ID = C.CUSTOMER_ID "
				+ "and WE.WEARER_ID = W.WEARER_ID and WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and WI.PRODUCT_ID = UI.PRODUCT_ID "
				+ "and WI.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID and DLD.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID and UI.UNIQUEITEM_ID = ? "
				+ "and DLD.TODELIVERQUANTITY > (select count(DLDS.DELIVERYLOADDETAILSCAN_ID) from DELIVERYLOADDETAILSCAN DLDS "
				+ "where DLDS.DELIVERYLOADDETAIL_ID = DLD.DELIVERYLOADDETAIL_ID)) order by C.CUSTOMERNUMBER", uniqueItemID);
	}

	@Override
	public ArrayList getCustomersToPrintOrderForm(RouteControl rc2) throws ServerArchipelException {
		// the order form customers among the stops of the route control that are not cancelled or moved (status 1 and 2)
		return load(pdCustomer, Customer::new, ORDER_CUSTOMERS + "join STOP S on S.CUSTOMER_LINK_ID = C.CUSTOMER_ID "
				+ "where S.ROUTECONTROL_ID = ? and S.STATUS not in (1, 2) order by S.STOPNUMBER", rc2.getID());
	}

	@Override
	public ArrayList getCustomersToPrintOrderForm(long id, int selectionOn, String minDepotCode, String maxDepotCode, long minRouteNo, long maxRouteNo, long minCustomerNo, long maxCustomerNo, String minCommMeth, String maxCommMeth, long languageID, long plantID) throws ServerArchipelException {
		// the customers with a stop on the delivery date, within the ranges of depot, route, customer and communication method, of the
		// language chosen (-1: any); by customer number (selection 3) or by route and stop
		return load(pdCustomer, Customer::new, "select C.CUSTOMER_ID from CUSTOMER C join COMMUNICATIONMETHOD CM on CM.COMMUNICATIONMETHOD_ID = C.COMMUNICATIONMETHOD_ID "
				+ "join STOP S on S.CUSTOMER_LINK_ID = C.CUSTOMER_ID join ROUTECONTROL RC on RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID left join DEPOT D on D.DEPOT_ID = R.DEPOT_ID "
				+ "where trunc(RC.DRIVINGDATE) = trunc(cast(? as date)) and RC.PLANT_ID = ? and S.STATUS not in (1, 2) and NVL(D.CODE, ' ') between ? and ? "
				+ "and R.ROUTENUMBER between ? and ? and C.CUSTOMERNUMBER between ? and ? and CM.CODE between ? and ? "
				+ "and (? <= 0 or C.LANGUAGE_ID = ?) group by C.CUSTOMER_ID " + (selectionOn == 3 ? "order by min(C.CUSTOMERNUMBER)" : "order by min(R.ROUTENUMBER), min(S.STOPNUMBER)"),
				ABSUtil.fromLongToDate(id), plantID, minDepotCode, maxDepotCode, minRouteNo, maxRouteNo, minCustomerNo, maxCustomerNo, minCommMeth, maxCommMeth,
				languageID, languageID);
	}

	@Override
	public long getCutOffDate(long customerID, long buID, boolean flag, InvoiceFrequency invoiceFrequency, boolean hasInvoicePerActivity) throws ServerArchipelException {
		// Boolean.valueOf(flag) fixes the invoiced-separately choice, and false asks for no
		// earliest-first order.
		return getCutOffDate(customerID, buID, Boolean.valueOf(flag), invoiceFrequency, hasInvoicePerActivity, false);
	}

	/**
	 * The cut-off date that an activity invoiced by the business unit combines with: with invoices per activity (the form's
	 * module, which the server's licence holds too) that of the customer's first activity invoiced by the business unit,
	 * invoiced separately or not as value says (null: either), of the invoice frequency (ID -1 or none: any), the earliest
	 * cut-off date first when flag says; otherwise, or without such an activity, yesterday.
	 */
	@Override
	public long getCutOffDate(long customerID, long invoiceBUID, Object value, InvoiceFrequency invoiceFrequency, boolean hasInvoicePerActivity, boolean flag) throws ServerArchipelException {
		// Both the caller's switch and the server's module must hold; the first activity in the
		// delegate's order gives the date, in milliseconds. Otherwise the result is yesterday by
		// the server clock.
		if (hasInvoicePerActivity && AppServer.getInstance().hasModule("INVOICEPERACTIVITY")) {
			ArrayList activities = pdCustomerActivities.getAllActivitiesInvoicedByBU(customerID, invoiceBUID, (Boolean) value, -1L,
					invoiceFrequency == null ? -1 : invoiceFrequency.getID(), flag);
			if (activities != null && !activities.isEmpty())
				return ABSUtil.fromDateToLong(((CustomerActivities) activities.get(0)).getCutOffDate());
		}
		return ABSUtil.fromDateToLong(ABSUtil.getDatePlusDays(new java.sql.Date(System.currentTimeMillis()), -1));
	}

	/** @return the number that a new postal code definition of the country gets: the one after the highest its definitions use */
	@Override
	public long getDefIDPerCountry(long countryID) throws ServerArchipelException {
		// Example: definitions 1, 2 and 5 give 6; a country with none gives 0 + 1 = 1 through NVL.
		return SqlHelper.queryLong(1, "select NVL(max(DEFINITIONID), 0) + 1 from POSTALCODEDEFINITION where COUNTRY_ID = ?", countryID);
	}

	@Override
	public TransportArticle getDefaultCustomerTransportArticle(long customerID) throws ServerArchipelException {
		// the customer's own default transport article; without one, the general default
		for (CustomerTransportArticle cta : genericLoadAll(customerID, CustomerTransportArticle.class))
			if (cta.isDefaultTransportArticle() && cta.getTransportArticle() != null)
				return cta.getTransportArticle();
		return pdTransportArticle.getDefaultTransportArticle();
	}

	@Override
	public List<PhoneFaxDefinition> getDefaultPhoneFaxDefinition(long id) throws ServerArchipelException {
		// The delegate lists the default phone and fax definitions by ID.
		return pdPhoneFaxDefinition.getDefaultPhoneFaxDefinition(id);
	}

	@Override
	public CharacteristicPredefValue getDefaultValueForCharacteristicID(long id) throws ServerArchipelException {
		// The delegate finds the characteristic's default value.
		return pdCharacteristicPredefValue.getDefaultValueForCharacteristicID(id);
	}

	@Override
	public List<Day> getDeliveryDaysForOrderDeadLine(long id) throws ServerArchipelException {
		// The delegate finds the delivery days by ID.
		return pdDay.getDeliveryDaysForOrderDeadLine(id);
	}

	@Override
	public ArrayList getDeliveryDaysPerCustomer(long custID, int typeOfMerchandise) throws ServerArchipelException {
		// The delegate filters the delivery days by type of merchandise.
		return pdCustomer.getAllDeliveryDays(custID, typeOfMerchandise);
	}

	@Override
	public DeliveryPoint getDeliveryPointForDistribPoint(long distributionPointID) throws ServerArchipelException {
		// The delegate finds the delivery point of the distribution point.
		return pdDeliveryPoint.getDeliveryPointForDistribPoint(distributionPointID);
	}

	@Override
	public Collection getDetailsPriceUpdateHistory(SelectionCriteria conditions) throws ServerArchipelException {
		// the lines of the price update history (PRICEUPDATEHISTORY, written by updatePricePerChain) that meet the
		// conditions of DetailedLogPriceUpdatePerChainTable, with the codes and names of what they priced and their log job
		StringBuilder where = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		String[][] fields = { { "fromProcessingDate", "J.STARTTIMESTAMP >= ?" }, { "toProcessingDate", "J.STARTTIMESTAMP < ?" },
				{ "plant", "J.PLANT_ID = ?" }, { "chain", "H.CHAIN_ID = ?" }, { "customer", "H.CUSTOMER_ID = ?" },
				{ "fromStartDatePU", "H.STARTDATE >= ?" }, { "toStartDatePU", "H.STARTDATE <= ?" },
				{ "princeIndexCode", "(H.OLDPRICEINDEXCODE = ? or H.NEWPRICEINDEXCODE = ?)" }, { "fromUpdatePerc", "H.PERCENTAGE >= ?" },
				{ "toUpdatePerc", "H.PERCENTAGE <= ?" }, { "adjustmentType", "H.ADJUSTMENTTYPE = ?" } };
		// Each field applies only when its condition exists with a value; its SQL and its bind are
		// appended together in the table's order, so where and params stay aligned.
		for (String[] field : fields) {
			SelectionCriteria.ConditionObject condition = conditions == null ? null : conditions.getConditionForField(field[0]);
			if (condition == null || condition.value == null)
				continue;
			Object value = condition.value;
			// Dates arrive as milliseconds, and toProcessingDate gets 86400000 added and is
			// compared with <. Example: a to date of 1 Mar 00:00 keeps jobs started before 2 Mar
			// 00:00. Percentages arrive as text or numbers and are parsed from toString.
			if (field[0].endsWith("Date") || field[0].endsWith("DatePU"))
				// the processing dates are days: the to date counts up to its end
				value = ABSUtil.fromLongToDate(((Number) value).longValue() + (field[0].equals("toProcessingDate") ? 86400000L : 0));
			else if (field[0].endsWith("Perc"))
				value = Double.valueOf(value.toString());
			where.append(" and ").append(field[1]);
			params.add(value);
			// The index code test has two ? marks, old or new code, so its value is bound twice.
			if (field[0].equals("princeIndexCode"))
				params.add(value);
		}
		ArrayList<PriceUpdateHistory> result = new ArrayList<PriceUpdateHistory>();
		for (Object[] r : SqlHelper.rows("select H.ABSLOGPROCESSJOBPART_ID, P.PROCESSNAME, P.SYSTEMUSER_ID, P.TIMESTAMP, J.ABSLOGPROCESSJOB_ID, "
				+ "J.STARTTIMESTAMP, J.ENDTIMESTAMP, PL.PLANT_ID, PL.CODE, CH.CODE, CH.NAME, C.CUSTOMERNUMBER, C.NAME, PR.CODE, PR.SHORTDESCRIPTION, "
				+ "S.CODE, F.CODE, H.OLDPRICE, H.NEWPRICE, H.PERCENTAGE, H.ADJUSTMENTTYPE, H.STARTDATE, H.OLDPRICEINDEXCODE, H.NEWPRICEINDEXCODE, "
				+ "H.OLDLOCKDATE, H.NEWLOCKDATE, H.UNDODATE from PRICEUPDATEHISTORY H "
				+ "left join ABSLOGPROCESSJOBPART P on P.ABSLOGPROCESSJOBPART_ID = H.ABSLOGPROCESSJOBPART_ID "
				+ "left join ABSLOGPROCESSJOB J on J.ABSLOGPROCESSJOB_ID = P.ABSLOGPROCESSJOB_ID left join PLANT PL on PL.PLANT_ID = J.PLANT_ID "
				+ "left join CHAIN CH on CH.CHAIN_ID = H.CHAIN_ID left join CUSTOMER C on C.CUSTOMER_ID = H.CUSTOMER_ID "
				+ "left join PRODUCT PR on PR.PRODUCT_ID = H.PRODUCT_ID left join SIZEDEFINITION S on S.SIZEDEFINITION_ID = H.SIZEDEFINITION_ID "
				+ "left join FINISHINGMETHOD F on F.FINISHINGMETHOD_ID = H.FINISHINGMETHOD_ID where 1 = 1" + where
				+ " order by H.PRICEUPDATEHISTORY_ID", params.toArray())) {
			// Log part, job and plant are built from the row; a part without a job (left join) is
			// left without one. Null numbers become 0, the percentage is rounded to a whole number
			// and the adjustment type goes back to its digits as text.
			AbsLogProcessJobPart part = new AbsLogProcessJobPart(((Number) r[0]).longValue());
			part.setProcessName((String) r[1]);
			part.setSystemUserID(r[2] == null ? 0 : ((Number) r[2]).longValue());
			part.setTimestamp((java.sql.Timestamp) r[3]);
			if (r[4] != null) {
				AbsLogProcessJob job = new AbsLogProcessJob(((Number) r[4]).longValue());
				job.setStartTimestamp((java.sql.Timestamp) r[5]);
				job.setEndTimestamp((java.sql.Timestamp) r[6]);
				if (r[7] != null) {
					Plant plant = new Plant(((Number) r[7]).longValue());
					plant.setCode((String) r[8]);
					job.setPlant(plant);
				}
				part.setAbsLogProcessJob(job);
			}
			PriceUpdateHistory puh = new PriceUpdateHistory();
			puh.setAbsLogProcessJobPart(part);
			puh.setChainCode((String) r[9]);
			puh.setChainName((String) r[10]);
			puh.setCustomerNumber(r[11] == null ? 0 : ((Number) r[11]).longValue());
			puh.setCustomerName((String) r[12]);
			puh.setProductCode((String) r[13]);
			puh.setProductDescription((String) r[14]);
			puh.setSizeCode((String) r[15]);
			puh.setFinishingMethodCode((String) r[16]);
			puh.setOldPrice(r[17] == null ? 0 : ((Number) r[17]).doubleValue());
			puh.setNewPrice(r[18] == null ? 0 : ((Number) r[18]).doubleValue());
			puh.setPercentage(r[19] == null ? 0 : Math.round(((Number) r[19]).doubleValue()));
			puh.setAdjustmentType(r[20] == null ? null : String.valueOf(((Number) r[20]).intValue()));
			puh.setStartDatePriceUpdate(sqlDate(r[21]));
			puh.setOldPriceIndexCode((String) r[22]);
			puh.setNewPriceIndexCode((String) r[23]);
			puh.setOldLockDate(sqlDate(r[24]));
			puh.setNewLockDate(sqlDate(r[25]));
			puh.setUndoPriceUpdateForDate(sqlDate(r[26]));
			result.add(puh);
		}
		return result;
	}

	private static java.sql.Date sqlDate(Object value) {
		// Any java.util.Date, a timestamp too, becomes a java.sql.Date of the same milliseconds;
		// null stays null.
		return value == null ? null : new java.sql.Date(((java.util.Date) value).getTime());
	}

	@Override
	public DTOGenerateDeliveryNote getDistributionPointForCustomerDelPointDelivScan(ArrayList scanAndCountList, long processingBusinessUnitId, long id) throws ServerArchipelException {
		// the distribution points of the scans and counts (each its own point, else its customer's active points) and their departments
		java.util.LinkedHashMap<Long, DistributionPoint> points = new java.util.LinkedHashMap<Long, DistributionPoint>();
		java.util.LinkedHashMap<Long, Department> departments = new java.util.LinkedHashMap<Long, Department>();
		for (Object o : scanAndCountList) {
			obvatia.bl.scan.ScanAndCount scan = (obvatia.bl.scan.ScanAndCount) o;
			// A scan's own point with an ID above 0 is used even when inactive; otherwise its
			// customer's points whose point and department are active or unset, so the scan's
			// customer must then be set. Only the IDs are filled in.
			List<Object[]> rows = scan.getDistributionPoint() != null && scan.getDistributionPoint().getID() > 0
					? SqlHelper.rows("select DISTRIBUTIONPOINT_ID, DEPARTMENT_ID from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = ?", scan.getDistributionPoint().getID())
					: SqlHelper.rows("select DP.DISTRIBUTIONPOINT_ID, DP.DEPARTMENT_ID from DISTRIBUTIONPOINT DP, DEPARTMENT D where D.DEPARTMENT_ID = DP.DEPARTMENT_ID "
							+ "and D.CUSTOMER_ID = ? and NVL(DP.ACTIVE, 'Y') = 'Y' and NVL(D.ACTIVE, 'Y') = 'Y' order by DP.DISTRIBUTIONPOINT_ID", scan.getCustomer().getID());
			for (Object[] row : rows) {
				long pointID = ((Number) row[0]).longValue(), departmentID = ((Number) row[1]).longValue();
				points.putIfAbsent(pointID, new DistributionPoint(pointID));
				departments.putIfAbsent(departmentID, new Department(departmentID));
			}
		}
		DTOGenerateDeliveryNote dto = new DTOGenerateDeliveryNote();
		dto.setDepartments(new ArrayList<Department>(departments.values()));
		dto.setDistributionPoints(new ArrayList<DistributionPoint>(points.values()));
		return dto;
	}

	@Override
	public ArrayList getDistributionPointForCustomerDelivPoint(long customerID, long id, boolean flag, boolean flag2) throws ServerArchipelException {
		// The delegate gets both flags unchanged.
		return pdDistributionPoint.getDistributionPointForCustomerDelivPoint(customerID, id, flag, flag2);
	}

	@Override
	public DistributionPoint getDistributionPointInfo(long dpID) throws ServerArchipelException {
		// The delegate loads the point's info by ID.
		return pdDistributionPoint.getDistributionPointInfo(dpID);
	}

	@Override
	public ArrayList<DialogFlexFields> getErpFlexFieldsForCustomer(long customerNumber) throws ServerArchipelException {
		// The delegate finds the flex fields by customer number, not ID.
		return pdErp_I_DialogFlexFields.getErpFlexFieldsForCustomer(customerNumber);
	}

	@Override
	public String getExtraname1ByCustomerId(long custID) throws ServerArchipelException {
		// The delegate reads the name by the customer's ID.
		return pdCustomer.getExtraname1ByCustomerId(custID);
	}

	@Override
	public CustomerActivities getFirstCustomerActivities(long customerID) throws ServerArchipelException {
		// The delegate decides which activity is first.
		return pdCustomerActivities.getFirstCustomerActivities(customerID);
	}

	@Override
	public long getFirstFreeCustomerNumber() throws ServerArchipelException {
		// One above the highest number in use, 1 on an empty table; gaps below it are not filled.
		return getMaxCustomerNumber() + 1;
	}

	@Override
	public long getFirstFreeCustomerNumber(Object defaultCustomerMin, Object defaultCustomerMax) throws ServerArchipelException {
		// Bounds may be any object whose trimmed text is a number; null gives 1 and
		// Long.MAX_VALUE.
		long min = defaultCustomerMin == null ? 1 : Long.parseLong(defaultCustomerMin.toString().trim());
		long max = defaultCustomerMax == null ? Long.MAX_VALUE : Long.parseLong(defaultCustomerMax.toString().trim());
		long number = min;
		// The used numbers run upward and the first gap wins. Example: min 100 with 100, 101 and
		// 103 used gives 102; with max 101 and both used the result is 102, beyond max, so -1.
		for (Long used : queryIDs("select CUSTOMERNUMBER from CUSTOMER where CUSTOMERNUMBER between ? and ? order by CUSTOMERNUMBER",
				Long.valueOf(min), Long.valueOf(max))) {
			if (used.longValue() > number)
				break;
			number = used.longValue() + 1;
		}
		return number <= max ? number : -1;
	}

	@Override
	public Customer getInfoCustomerForWorkOrder(Customer cust) throws ServerArchipelException {
		// The given customer object is filled and returned, not a new one.
		pdCustomer.loadInfo(cust);
		return cust;
	}

	@Override
	public ArrayList getInvoiceLinesTypesForCustomerBudget(long customerBudgetDefinitionID) throws ServerArchipelException {
		// genericLoadAll finds the line types by the definition's ID.
		return genericLoadAll(customerBudgetDefinitionID, CustomerBudgetInvLineType.class);
	}

	@Override
	public Language getLanguageForCustomer(long customerID) throws ServerArchipelException {
		return pdLanguage.getLanguageForCustomer(customerID);
	}

	@Override
	public long getLastCutOffDate(long custID, boolean checkOnBU) throws ServerArchipelException {
		// No date gives 0.
		java.sql.Date date = pdCustomerActivities.getLastCutOffDate(custID, checkOnBU);
		return date == null ? 0 : ABSUtil.fromDateToLong(date);
	}

	@Override
	public ArrayList getMainCustDelPointForDelPoint(long deliveryPointID, Object value) throws ServerArchipelException {
		// Lists the points whose main customer delivery point is the given one, by code.
		return load(pdDeliveryPoint, DeliveryPoint::new,
				"select DELIVERYPOINT_ID from DELIVERYPOINT where MAINCUSTOMERDELIVERYPOINT_ID = ? order by CODE", Long.valueOf(deliveryPointID));
	}

	@Override
	public ArrayList getMarketSegmentCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
		// The delegate builds the combo's list from the criteria.
		return pdMarketSegment.getCollectionForCombo(sc);
	}

	@Override
	public Customer getMaxCustomer(boolean flag, boolean flag2, long businessUnitID, boolean flag3, boolean flag4) throws ServerArchipelException {
		// Hands on with a null selection.
		return getMaxCustomer(flag, flag2, businessUnitID, flag3, (SelectionCriteria) null);
	}

	@Override
	public Customer getMaxCustomer(boolean processed, boolean invoiced, long businessUnitID, boolean byDefault, SelectionCriteria selectionCriteriaForCustomerSearchField) throws ServerArchipelException {
		// The maximum over the customers that pass the filters and the search field's selection.
		return edgeCustomer("max", processed, invoiced, businessUnitID, byDefault, selectionCriteriaForCustomerSearchField, "");
	}

	@Override
	public long getMaxCustomerNumber() throws ServerArchipelException {
		// max over an empty table is null, which queryColumn drops, so the list is empty and 0 is
		// returned.
		ArrayList<Long> max = queryIDs("select max(CUSTOMERNUMBER) from CUSTOMER");
		return max.isEmpty() ? 0 : max.get(0).longValue();
	}

	@Override
	public long getMaxCutOffDate(long customerID) throws ServerArchipelException {
		// The delegate's date is turned into milliseconds.
		return ABSUtil.fromDateToLong(pdCustomerActivities.getMaxCutOffDate(customerID));
	}

	@Override
	public Customer getMaxDebtor(boolean processed, boolean invoiced, long businessUnitID) throws ServerArchipelException {
		// The debtor test is the extra where text; byDefault is false and no search selection
		// applies.
		return edgeCustomer("max", processed, invoiced, businessUnitID, false, null, " and CUSTOMER.CUSTOMER_ID in (select DEBTOR_ID from CUSTOMER)");
	}

	@Override
	public Customer getMaxInvCustomer(long businessUnitID, long invoiceFrequencyID) throws ServerArchipelException {
		// Both the invoicing business unit and the frequency must match; the maximum is taken over
		// those customers only, then the customer holding that number is loaded.
		ArrayList<Long> ids = queryIDs("select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = (select max(CUSTOMERNUMBER) from CUSTOMER"
				+ " where DEFAULTINVOICEBUSINESSUNIT_ID = ? and INVOICEFREQUENCY_ID = ?)", Long.valueOf(businessUnitID), Long.valueOf(invoiceFrequencyID));
		return ids.isEmpty() ? null : getCustomerMinimalInfo(ids.get(0).longValue());
	}

	@Override
	public long getMaxLegacyCustomerNumber() throws ServerArchipelException {
		long max = 0;
		// Values are compared as numbers, not text: 99 and 100 give 100. Nulls are dropped by
		// queryColumn and values that do not parse by the catch; no row gives 0.
		for (Object legacy : queryColumn("select LEGACYCUSTOMERNUMBER from CUSTOMER")) {
			try {
				max = Math.max(max, Long.parseLong(legacy.toString().trim()));
			} catch (NumberFormatException ex) {
				// a legacy number that holds letters is no number to count on
			}
		}
		return max;
	}

	@Override
	public Customer getMinCustomer(boolean flag, boolean flag2, long businessUnitID, boolean flag3, boolean flag4) throws ServerArchipelException {
		// Hands on with a null selection.
		return getMinCustomer(flag, flag2, businessUnitID, flag3, (SelectionCriteria) null);
	}

	@Override
	public Customer getMinCustomer(boolean processed, boolean invoiced, long businessUnitID, boolean byDefault, SelectionCriteria selectionCriteriaForCustomerSearchField) throws ServerArchipelException {
		// The minimum over the customers that pass the filters and the search field's selection.
		return edgeCustomer("min", processed, invoiced, businessUnitID, byDefault, selectionCriteriaForCustomerSearchField, "");
	}

	@Override
	public Customer getMinDebtor(boolean processed, boolean invoiced, long businessUnitID) throws ServerArchipelException {
		// The same debtor test as getMaxDebtor, with min.
		return edgeCustomer("min", processed, invoiced, businessUnitID, false, null, " and CUSTOMER.CUSTOMER_ID in (select DEBTOR_ID from CUSTOMER)");
	}

	@Override
	public Customer getMinInvCustomer(long businessUnitID, long invoiceFrequencyID) throws ServerArchipelException {
		// The same filters as getMaxInvCustomer, with min.
		ArrayList<Long> ids = queryIDs("select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = (select min(CUSTOMERNUMBER) from CUSTOMER"
				+ " where DEFAULTINVOICEBUSINESSUNIT_ID = ? and INVOICEFREQUENCY_ID = ?)", Long.valueOf(businessUnitID), Long.valueOf(invoiceFrequencyID));
		return ids.isEmpty() ? null : getCustomerMinimalInfo(ids.get(0).longValue());
	}

	@Override
	public Customer getMinMaxCustomer(boolean flag, boolean flag2, boolean flag3, long businessUnitID, boolean flag4, boolean flag5, boolean flag6, int number, boolean flag7, boolean flag8, boolean flag9, Object value, boolean flag10) throws ServerArchipelException {
		// flag picks min over max and flag3 keeps only active customers; the unit filter is the
		// default business unit only.
		return edgeCustomer(flag ? "min" : "max", false, false, businessUnitID, true, null, flag3 ? " and CUSTOMER.ACTIVE = 'Y'" : "");
	}

	@Override
	public ArrayList getMonthsPerYear(long customerID, int year) throws ServerArchipelException {
		ArrayList<CustomerMonth> months = new ArrayList<CustomerMonth>();
		// Each month number becomes a CustomerMonth made from it; a year without months gives an
		// empty list.
		for (Long month : queryIDs("select MONTH from CUSTOMERMONTH where CUSTOMER_ID = ? and YEAR = ? order by MONTH", Long.valueOf(customerID), Integer.valueOf(year)))
			months.add(new CustomerMonth(month.intValue()));
		return months;
	}

	@Override
	public long getMostRecentCutOffDateFromClusters(ArrayList clusters) throws ServerArchipelException {
		long mostRecent = 0;
		// Each element must be a CustomersPerCluster, and one without a cluster is skipped. A
		// cluster with no activities gives a null max, dropped by queryColumn; the result is the
		// latest cut-off date in milliseconds, 0 when there is none.
		for (Object cpc : clusters) {
			Cluster cluster = ((CustomersPerCluster) cpc).getCluster();
			if (cluster == null)
				continue;
			for (Object date : queryColumn("select max(CA.CUTOFFDATE) from CUSTOMERACTIVITIES CA, CUSTOMERSPERCLUSTER CPC"
					+ " where CA.CUSTOMER_ID = CPC.CUSTOMER_ID and CPC.CLUSTER_ID = ?", Long.valueOf(cluster.getID())))
				mostRecent = Math.max(mostRecent, ((java.util.Date) date).getTime());
		}
		return mostRecent;
	}

	@Override
	public long getNextAvailableDistributionPointNumber(long departmentID) throws ServerArchipelException {
		// The delegate picks the department's next free number.
		return pdDistributionPoint.getNextAvailableDistributionPointNumber(departmentID);
	}

	@Override
	public long getNoOfPatientDays(int webUserID, long customerID, int year, int year2, int minmonth, int maxmonth, long minDepartmentCode, long maxDepartmentCode, boolean adjPatientDays, Object value) throws ServerArchipelException {
		// value must be a long array, which the delegate takes as its last argument.
		return pdPatientDay.getNoOfPatientDays(webUserID, customerID, year, year2, minmonth, maxmonth, minDepartmentCode, maxDepartmentCode,
				adjPatientDays, (long[]) value);
	}

	@Override
	public ArrayList getNoOfPatientDaysPerCostCentre(int webUserID, long customerID, int year, int minmonth, int maxmonth, long minDepartmentCode, long maxDepartmentCode, boolean adjusted, boolean allProducts, String minProduct, String maxProduct, boolean allSizes, String minSize, String maxSize, boolean allFinishingMethods, String minFinishingMethod, String maxFinishingMethod, boolean allProductGroups, String minProductGroup, String maxProductGroup, boolean allActivities, String minActivityCode, String maxActivityCode, long id, long id2) throws ServerArchipelException {
		// The two dates arrive in milliseconds and are turned into dates; the rest goes to the
		// delegate unchanged.
		return pdPatientDay.getNoOfPatientDaysPerCostCentre(webUserID, customerID, year, minmonth, maxmonth, minDepartmentCode,
				maxDepartmentCode, adjusted, allProducts, minProduct, maxProduct, allSizes, minSize, maxSize, allFinishingMethods, minFinishingMethod,
				maxFinishingMethod, allProductGroups, minProductGroup, maxProductGroup, allActivities, minActivityCode, maxActivityCode, ABSUtil.fromLongToDate(id),
				ABSUtil.fromLongToDate(id2));
	}

	@Override
	public ArrayList getPLPCBudgetProducts(long customerID, long distributionPointID, long departmentID, boolean countOnly) throws ServerArchipelException {
		// the customer's active lines under a budget definition that the distribution point carries, unless the
		// department is taken out of that budget; countOnly asks for their number only (one Integer)
		java.sql.Date today = ABSUtil.fromLongToDate(System.currentTimeMillis());
		// A point's entry matches on product and size, and on finishing method unless the entry
		// has none; today is bound twice.
		ArrayList<ProductListPerCustomer> lines = load(pdProductListPerCustomer, ProductListPerCustomer::new,
				"select L.PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER L where L.CUSTOMER_ID = ? and L.CUSTOMERBUDGETDEFINITION_ID is not null "
						+ "and (L.DATEACTIVE is null or L.DATEACTIVE <= ?) and (L.DATEINACTIVE is null or L.DATEINACTIVE >= ?) "
						+ "and exists (select 1 from PRODUCTLISTPERDISTRIBPOINT D where D.DISTRIBUTIONPOINT_ID = ? and D.PRODUCT_ID = L.PRODUCT_ID "
						+ "and D.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID and (D.FINISHINGMETHOD_ID is null or D.FINISHINGMETHOD_ID = L.FINISHINGMETHOD_ID)) "
						+ "and not exists (select 1 from NOBUDGETDEPARTMENT N where N.DEPARTMENT_ID = ? "
						+ "and N.CUSTOMERBUDGETDEFINITION_ID = L.CUSTOMERBUDGETDEFINITION_ID) order by L.PRODUCTLISTPERCUSTOMER_ID",
				customerID, today, today, distributionPointID, departmentID);
		ArrayList result = new ArrayList();
		if (countOnly) {
			result.add(Integer.valueOf(lines.size()));
			return result;
		}
		// The codes come from one extra query per line; the line's product, size and finishing
		// method objects must be set for the codes to be placed.
		for (ProductListPerCustomer plpc : lines) {
			Object[] codes = SqlHelper.row("select P.CODE, P.SHORTDESCRIPTION, S.CODE, F.CODE from PRODUCTLISTPERCUSTOMER L "
					+ "left join PRODUCT P on P.PRODUCT_ID = L.PRODUCT_ID left join SIZEDEFINITION S on S.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID "
					+ "left join FINISHINGMETHOD F on F.FINISHINGMETHOD_ID = L.FINISHINGMETHOD_ID where L.PRODUCTLISTPERCUSTOMER_ID = ?", plpc.getID());
			plpc.getProduct().setCode((String) codes[0]);
			plpc.getProduct().setDescription((String) codes[1]);
			plpc.getSizeDefinition().setCode((String) codes[2]);
			plpc.getFinishingMethod().setCode((String) codes[3]);
			result.add(plpc);
		}
		return result;
	}

	@Override
	public ProductListPerCustomer getPLPCWithSameShortCountCode(long custID, String text, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// another line of the customer (other product, size or finishing) that already counts under the short code
		long id = SqlHelper.queryLong(0, "select min(PRODUCTLISTPERCUSTOMER_ID) from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and SHORTCOUNTCODE = ? "
				+ "and not (PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ?)", custID, text, productID, sizeDefinitionID, finishingMethodID);
		if (id <= 0)
			return null;
		ProductListPerCustomer plpc = genericLoad(id, ProductListPerCustomer.class);
		// the codes the message names
		Object[] codes = SqlHelper.row("select P.CODE, S.CODE, F.CODE from PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F where P.PRODUCT_ID = ? "
				+ "and S.SIZEDEFINITION_ID = ? and F.FINISHINGMETHOD_ID = ?", plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID());
		plpc.getProduct().setCode((String) codes[0]);
		plpc.getSizeDefinition().setCode((String) codes[1]);
		plpc.getFinishingMethod().setCode((String) codes[2]);
		return plpc;
	}

	@Override
	public POUpdateInfo getPOUpdateInfo(String text, long webuserID) throws ServerArchipelException {
		// Answered by the configuration manager bean.
		return Main.getBean(IConfigurationMgr.class).getPOUpdateInfo(text, webuserID);
	}

	@Override
	public String getPathToOpenFile(long customerID) throws ServerArchipelException {
		// the only file kept per customer is the document of its contracts: that of the newest active one, else null
		java.sql.Date today = ABSUtil.fromLongToDate(System.currentTimeMillis());
		// A URL wins over a stored document when both are set; the rows are sorted newest
		// DATEACTIVE first and the first row read is taken; today is bound twice.
		Object[] row = SqlHelper.row("select nvl(CONTRACTDOCUMENTURL, CONTRACTDOCUMENT) from CONTRACTSPERCUSTOMER where CUSTOMER_ID = ? "
				+ "and nvl(CONTRACTDOCUMENTURL, CONTRACTDOCUMENT) is not null and (DATEACTIVE is null or DATEACTIVE <= ?) "
				+ "and (DATEINACTIVE is null or DATEINACTIVE >= ?) order by DATEACTIVE desc", customerID, today, today);
		return row == null ? null : (String) row[0];
	}

	@Override
	public long getPeriodEndDate(Integer toYear, int toPeriod) throws ServerArchipelException {
		// Milliseconds of the period's end, 0 when it is not defined.
		return dateMillis("select ENDDATE from PERIOD where YEAR = ? and PERIOD = ?", toYear, Integer.valueOf(toPeriod));
	}

	@Override
	public long getPeriodStartDate(Integer fromYear, int fromPeriod) throws ServerArchipelException {
		// Milliseconds of the period's start, 0 when it is not defined.
		return dateMillis("select STARTDATE from PERIOD where YEAR = ? and PERIOD = ?", fromYear, Integer.valueOf(fromPeriod));
	}

	@Override
	public ArrayList getPeriodYears() throws ServerArchipelException {
		// The distinct years as integers, ascending.
		return integers(queryIDs("select distinct YEAR from PERIOD order by YEAR"));
	}

	@Override
	public ArrayList getPeriodsForYear(int year) throws ServerArchipelException {
		// The year's period numbers as integers, ascending.
		return integers(queryIDs("select PERIOD from PERIOD where YEAR = ? order by PERIOD", Integer.valueOf(year)));
	}

	@Override
	public long getPhoneFaxDefID(long countryID) throws ServerArchipelException {
		// The first default definition's ID, -1 when the country has none.
		List<PhoneFaxDefinition> list = pdPhoneFaxDefinition.getDefaultPhoneFaxDefinition(countryID);
		return list == null || list.isEmpty() ? -1 : list.get(0).getID();
	}

	@Override
	public ArrayList getPostalCode(String zipCode, long id) throws ServerArchipelException {
		// The delegate finds the postal code by ZIP code and ID.
		return pdPostalCode.getPostalCode(zipCode, id);
	}

	@Override
	public long getProcessBUForPWBProduct(long customerID, long id) throws ServerArchipelException {
		// the business unit that processes the product; without a product (-1: it is assigned later) the customer's first PWB product
		return id > 0 ? pdCustomerActivities.getProcessBUForProduct(customerID, id) : pdCustomerActivities.getProcessBUForPWBProduct(customerID);
	}

	@Override
	public long getProcessBUForProduct(long customerID, long productID) throws ServerArchipelException {
		// The delegate finds the business unit by customer and product.
		return pdCustomerActivities.getProcessBUForProduct(customerID, productID);
	}

	@Override
	public ArrayList getProductsSizesFinishingMethodsFromSDL(long id, long lastCustomer, long lastProduct, long lastSize, long languageID) throws ServerArchipelException {
		// the customer's products, else the sizes of its product, else the finishing methods of its product and size
		Class<? extends PersistentObjectDesc> poClass = lastProduct <= 0 ? Product.class : lastSize <= 0 ? SizeDefinition.class : FinishingMethod.class;
		String column = lastProduct <= 0 ? "PLPDP.PRODUCT_ID" : lastSize <= 0 ? "PLPDP.SIZEDEFINITION_ID" : "PLPDP.FINISHINGMETHOD_ID";
		ArrayList<PersistentObjectDesc> result = new ArrayList<PersistentObjectDesc>();
		// Null column values, for example a line without finishing method, are skipped; each ID is
		// loaded separately, in the SQL's order.
		for (Object[] row : sdlArticles(column, lastCustomer, ABSUtil.fromLongToDate(id), -1, lastProduct, lastSize, -1))
			if (row[0] != null)
				result.add(genericLoadInfo(idOf(row[0]), poClass));
		return result;
	}

	@Override
	public ArrayList getRandomSurveyContactPerson(long customerID) throws ServerArchipelException {
		// the people not among the contact persons whom the customer's surveys were taken from
		return queryColumn("select distinct RANDOMSURVEYCONTACTPERSON from SURVEYSCORE where CUSTOMER_ID = ? order by RANDOMSURVEYCONTACTPERSON", customerID);
	}

	@Override
	public List<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnit(long lastCustomer, long id, long id2, long depID, long selectedBudgetUnitID, long languageID, long id3, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		// id is the start date and id2 the date the targets must be valid at, both in
		// milliseconds; the service's answer is the list that gets the new rows added.
		java.sql.Date validAtDate = ABSUtil.fromLongToDate(id2);
		List<TargetUsagePerBudgetUnit> targets = customerService.getTargetUsagePerBudgetUnit(ABSUtil.fromLongToDate(id), validAtDate, depID,
				selectedBudgetUnitID, languageID, id3, productID, sizeID, finishingMethodID, -1, lastCustomer);
		if (validAtDate != null) {
			// the articles of the standard deliveries at that date without a target are offered as new rows (not stored yet)
			for (Object[] row : sdlArticles("DP.DEPARTMENT_ID, PLPDP.PRODUCT_ID, PLPDP.SIZEDEFINITION_ID, PLPDP.FINISHINGMETHOD_ID", lastCustomer, validAtDate,
					depID, productID, sizeID, finishingMethodID)) {
				// An article matches a target when all four IDs agree, nulls included; the loop
				// runs through all targets either way.
				boolean found = false;
				for (TargetUsagePerBudgetUnit t : targets)
					found |= idOf(t.getDepartment()) == idOf(row[0]) && idOf(t.getProduct()) == idOf(row[1])
							&& idOf(t.getSizeDefinition()) == idOf(row[2]) && idOf(t.getFinishingMethod()) == idOf(row[3]);
				if (found)
					continue;
				// A new row starts on the start date and runs to the maximum date, with the
				// selected budget unit.
				TargetUsagePerBudgetUnit tubu = new TargetUsagePerBudgetUnit();
				tubu.setDepartment(new Department(idOf(row[0])));
				tubu.setBudgetUnit(new BudgetUnit(selectedBudgetUnitID));
				tubu.setProduct(row[1] == null ? null : new Product(idOf(row[1])));
				tubu.setSizeDefinition(row[2] == null ? null : new SizeDefinition(idOf(row[2])));
				tubu.setFinishingMethod(row[3] == null ? null : new FinishingMethod(idOf(row[3])));
				tubu.setStartDate(ABSUtil.fromLongToDate(id));
				tubu.setEndDate(ABSUtil.getABSMaxDate());
				targets.add(tubu);
			}
		}
		// the department, product, size and finishing method are shown with their descriptions and codes
		Map<String, PersistentObject> loaded = new HashMap<String, PersistentObject>();
		// Each link is replaced by its loaded object, shared between targets through the map.
		for (TargetUsagePerBudgetUnit t : targets) {
			t.setDepartment(loadOnce(loaded, t.getDepartment(), Department.class));
			t.setProduct(loadOnce(loaded, t.getProduct(), Product.class));
			t.setSizeDefinition(loadOnce(loaded, t.getSizeDefinition(), SizeDefinition.class));
			t.setFinishingMethod(loadOnce(loaded, t.getFinishingMethod(), FinishingMethod.class));
		}
		return targets;
	}

	@Override
	public ArrayList getTargetUsagePerBudgetUnitForCustomer(long id, long customerID, long budgetUnitID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("customer.ID", Long.valueOf(customerID));
		// budgetUnitID 0 or below drops the unit filter.
		if (budgetUnitID > 0)
			sc.addEqualCondition("budgetUnit.ID", Long.valueOf(budgetUnitID));
		// the targets that still run on the start date (id) or start after it
		ArrayList<TargetUsagePerBudgetUnit> targets = genericGetAll(sc, TargetUsagePerBudgetUnit.class);
		java.sql.Date date = ABSUtil.fromLongToDate(id);
		// A target without an end date is kept.
		if (date != null)
			targets.removeIf(t -> t.getEndDate() != null && t.getEndDate().before(date));
		return targets;
	}

	@Override
	public List<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnitHistory(TargetUsagePerBudgetUnit tubu) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("budgetUnit.ID", Long.valueOf(tubu.getBudgetUnit().getID()));
		// Only the links that are set become conditions, so for a target without product the
		// history takes every product of the unit and department.
		if (tubu.getDepartment() != null)
			sc.addEqualCondition("department.ID", Long.valueOf(tubu.getDepartment().getID()));
		if (tubu.getProduct() != null)
			sc.addEqualCondition("product.ID", Long.valueOf(tubu.getProduct().getID()));
		if (tubu.getSizeDefinition() != null)
			sc.addEqualCondition("sizeDefinition.ID", Long.valueOf(tubu.getSizeDefinition().getID()));
		if (tubu.getFinishingMethod() != null)
			sc.addEqualCondition("finishingMethod.ID", Long.valueOf(tubu.getFinishingMethod().getID()));
		return genericGetAll(sc, TargetUsagePerBudgetUnit.class);
	}

	@Override
	public Country getTaxableCountry() throws ServerArchipelException {
		// The delegate returns the taxable country.
		return pdCountry.getTaxableCountry();
	}

	@Override
	public ArrayList getTransparencyOverview(long custNumber, int custType, int number) throws ServerArchipelException {
		// number picks one of six overviews; any other value raises IllegalArgumentException.
		switch (number) {
			case 1: return pdContactPerson.getContactPersonOverview(custNumber, custType);
			case 2: return pdCostCenter.getCostCenterOverview(custNumber, custType);
			case 3: return pdDeliveryPoint.getDeliveryPointOverview(custNumber, custType);
			case 4: return pdDepartment.getDepartmentOverview(custNumber, custType);
			case 5: return pdProductListPerCustomer.getProductOverview(custNumber, custType);
			case 6: return pdWearer.getWearerOverview(custNumber, custType);
			default: throw new IllegalArgumentException("getTransparencyOverview: no overview " + number);
		}
	}

	@Override
	public Address getVisitAddressByCustomerId(long custID) throws ServerArchipelException {
		// The delegate returns the visit address by the customer's ID.
		return pdCustomer.getVisitAddress(custID);
	}

	@Override
	public long getWOCustomerRelatedID(Customer customer, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		// The service finds the ID by customer, product, size and finishing method.
		return customerService.getWOCustomerRelatedID(customer, productID, sizeID, finishingMethodID);
	}

	@Override
	public Wearer getWearerByEmail(String emailAddress) throws ServerArchipelException {
		// The delegate finds the wearer by e-mail address.
		return pdWearer.getWearerByEmail(emailAddress);
	}

	@Override
	public Wearer getWearerWithEmptyOrDuplicateAdminNumber(long customerID) throws ServerArchipelException {
		// The delegate returns a wearer of the customer whose admin number is empty or shared.
		return pdWearer.getWearerWithEmptyOrDuplicateAdminNumber(customerID);
	}

	@Override
	public WEBUser getWebUserCustomerLinked(long customerID, long id) throws ServerArchipelException {
		// The delegate finds the linked web user.
		return pdWEBUser.getWebUserCustomerLinked(customerID, id);
	}

	@Override
	public ArrayList getYears(long customerID) throws ServerArchipelException {
		// The distinct years of the customer's months as integers, ascending.
		return integers(queryIDs("select distinct YEAR from CUSTOMERMONTH where CUSTOMER_ID = ? order by YEAR", Long.valueOf(customerID)));
	}

	@Override
	public boolean hasDeliveriesForNonBusinessDays(int param, long parentPOID, long id, long id2) throws ServerArchipelException {
		// The two dates arrive in milliseconds and are turned into dates.
		return pdNonBusinessDay.hasDeliveriesForNonBusinessDays(param, parentPOID, ABSUtil.fromLongToDate(id), ABSUtil.fromLongToDate(id2));
	}

	@Override
	public boolean hasDirectInvoicesForNonBusinessDay(long customerID, long id) throws ServerArchipelException {
		// Invoices are matched by the customer's number and the exact invoice date.
		return !queryIDs("select H.INVOICEHEADER_ID from INVOICEHEADER H, CUSTOMER C where H.DELTOCUSTOMERNUMBER = C.CUSTOMERNUMBER"
				+ " and C.CUSTOMER_ID = ? and H.INVOICEDATE = ?", Long.valueOf(customerID), ABSUtil.fromLongToDate(id)).isEmpty();
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long importExternalPrices() throws ServerArchipelException {
		// The same log part flow as externalUpdatePrices, for the import.
		long partID = newLogPartID("Import price lists");
		try {
			pdGeneralPriceList.importExternalPrices(partID);
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		}
		return partID;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void inactivateCustomers(CallbackObject pl, long minCustomer, long maxCustomer, SelectionCriteria sc, boolean testRun) throws ServerArchipelException {
		// transferProcedures(true) sets the process up for inactivation; any exception, not only
		// the process's own, goes to ExceptionHandlerServer.
		try {
			transferProcedures(true).inactivateCustomers(pl, minCustomer, maxCustomer, sc, testRun);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	@Override
	public boolean isActivitiyPerCustomerCombinable(long customerID, long processBusinessUnitID, long activityID, long invoiceBusinessUnitID, long invoiceFrequencyID, long id) throws ServerArchipelException {
		// id is a date in milliseconds, turned into a date for the delegate.
		return pdCustomerActivities.isActivitiyPerCustomerCombinable(customerID, processBusinessUnitID, activityID, invoiceBusinessUnitID,
				invoiceFrequencyID, ABSUtil.fromLongToDate(id));
	}

	@Override
	public boolean isCustomerAccesibleForUserGroup(long cID, long userGroupID, boolean flag, boolean flag2) throws ServerArchipelException {
		// The customer counts when its default business unit is one of the user group's business
		// units.
		return !queryIDs("select C.CUSTOMER_ID from CUSTOMER C, BUSINESSUNITSPERUSERGROUP BUG where C.CUSTOMER_ID = ? "
				+ "and BUG.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID and BUG.USERGROUP_ID = ?", cID, userGroupID).isEmpty();
	}

	@Override
	public boolean isCustomerCommMethodOrder(ArrayList customers) throws ServerArchipelException {
		// one of the customers orders by order form (communication method ORDER)
		for (Object customerID : customers)
			if (!queryIDs(ORDER_CUSTOMERS + "where C.CUSTOMER_ID = ?", customerID).isEmpty())
				return true;
		return false;
	}

	@Override
	public boolean isCustomerProcessedByBusinessUnit(long customerID, long businessUnitID) throws ServerArchipelException {
		// The delegate checks the processing business unit.
		return pdCustomer.isCustomerProcessedByBusinessUnit(customerID, businessUnitID);
	}

	@Override
	public boolean isCustomerProcessedOrInvoicedByBU(long custID, long businessUnitID, boolean onlyProcessed, boolean onlyInvoiced) throws ServerArchipelException {
		// onlyProcessed skips the invoiced test and onlyInvoiced the processed one; both true give
		// false, both false let either count.
		return (!onlyInvoiced && pdCustomer.isCustomerProcessedByBusinessUnit(custID, businessUnitID))
				|| (!onlyProcessed && !pdCustomerActivities.getAllActivitiesInvoicedByBU(custID, businessUnitID).isEmpty());
	}

	@Override
	public boolean isCustomerUsingMerchandiseBuyoutCharge(long customerID) throws ServerArchipelException {
		// The delegate reads the customer's extra info.
		return pdCustomerExtraInfo.isCustomerUsingMerchandiseBuyoutCharge(customerID);
	}

	@Override
	public boolean isDefinedCustomerActivity(long customerID, long activityID, long prevProcessBuID) throws ServerArchipelException {
		// 0 and false complete the delegate's arguments.
		return pdCustomerActivities.isDefinedCustomerActivity(customerID, activityID, prevProcessBuID, 0, false);
	}

	@Override
	public boolean isFirstActivitiyPerCustomer(long customerID) throws ServerArchipelException {
		// True while the customer has no activity yet.
		return pdCustomerActivities.getFirstCustomerActivities(customerID) == null;
	}

	@Override
	public boolean isMasterAccountInheritPriceList(long customerID) throws ServerArchipelException {
		// The customer is loaded in full to read the switch.
		return getCustomerInfo(customerID).isInheritMAPriceList();
	}

	@Override
	public boolean isNonBusinessDayForPlant(long plantId, long id) throws ServerArchipelException {
		// The delegate gets 1 and the plant, and the date in milliseconds turned into a date.
		return pdNonBusinessDay.isNonBusinessDay(1, plantId, ABSUtil.fromLongToDate(id));
	}

	@Override
	public boolean isReturnSameContainer(long customerID) throws ServerArchipelException {
		// The customer is loaded in full to read the switch.
		return getCustomerInfo(customerID).isReturnSameContainer();
	}

	@Override
	public boolean isWebUserCustDefaultInvoicedProcessedbyBU(long customerID, long plantID) throws ServerArchipelException {
		// The delegate answers by customer and plant.
		return pdWEBUserCustomer.isWebUserCustDefaultInvoicedProcessedbyBU(customerID, plantID);
	}

	@Override
	public Collection loadAllCustomerInvoiceAppendixes(long customerID) throws ServerArchipelException {
		// genericLoadAll finds the appendixes by their customer's ID.
		return genericLoadAll(customerID, CustomerInvoiceAppendix.class);
	}

	@Override
	public ArrayList loadAllCustomersPerClusters(long customerID) throws ServerArchipelException {
		// The delegate loads the customer's clusters.
		return pdCustomersPerCluster.loadAll(customerID);
	}

	@Override
	public ContactPerson loadContactPersonByNumber(int contactNumber, long customerID) throws ServerArchipelException {
		// The delegate finds the contact person by number within the customer.
		return pdContactPerson.loadContactPersonByNumber(contactNumber, customerID);
	}

	@Override
	public PersistentObject loadContractPOCustomer(long id, long contractCustomerID) throws ServerArchipelException {
		// The first link of that purchase order and contract customer, null when none.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("contractPurchaseOrder.ID", Long.valueOf(id));
		sc.addEqualCondition("contractCustomer.ID", Long.valueOf(contractCustomerID));
		ArrayList<ContractPOCustomer> list = genericGetAll(sc, ContractPOCustomer.class);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public Customer loadCustForSearchField(Object number, boolean searchForNotExisting) throws ServerArchipelException {
		// The trimmed text of number must parse as a long, or NumberFormatException is thrown.
		long customerNumber = Long.parseLong(number.toString().trim());
		Customer customer = pdCustomer.getCustomerInfoByNumber(customerNumber);
		// With searchForNotExisting an unknown number gives an unsaved customer with ID -1 and
		// that number, which callers can tell apart by its ID; otherwise null.
		if (customer == null && searchForNotExisting)
			return new Customer(-1, customerNumber);
		return customer;
	}

	@Override
	public Customer loadCustomerGarmentDispenserAndLockerManagement(Customer cust) throws ServerArchipelException {
		// The given customer is filled and gets the locker management that loadIfExists returns.
		pdCustomer.loadInfo(cust);
		cust.setCustomerLockerManagement(pdCustomerLockerManagement.loadIfExists(cust.getID()));
		return cust;
	}

	@Override
	public void loadCustomerResidentialSettings(Customer customer) throws ServerArchipelException {
		// The delegate fills the given customer.
		pdCustomer.loadCustomerResidentialSettings(customer);
	}

	@Override
	public ArrayList<Day> loadDepartmentDeliveryDays(long departmentID, int typeOfMerchandise) throws ServerArchipelException {
		// The delegate filters the department's days by merchandise.
		return pdDepartment.loadDeliveryDaysWithMerchandise(departmentID, typeOfMerchandise);
	}

	@Override
	public ProductListPerCustomer loadPLPCminInfo(long plpcID) throws ServerArchipelException {
		// The delegate loads the line's minimal info.
		return pdProductListPerCustomer.loadPLPCminInfo(plpcID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void printASCIIOrderForm(ArrayList routeControlsForOrderForm) throws ServerArchipelException {
		// The lines of all route controls go into one file, in the list's order; each element must
		// be a RouteControl.
		List<String> lines = new ArrayList<String>();
		for (Object rc : routeControlsForOrderForm)
			lines.addAll(orderFormLines((RouteControl) rc, null));
		writeOrderForm(lines);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void printASCIIOrderForm(RouteControl rc, ArrayList<Long> lines) throws ServerArchipelException {
		// lines here are stop IDs: only those stops of the control are written.
		writeOrderForm(orderFormLines(rc, lines));
	}

	/**
	 * The ASCII order form, whose layout nothing in the program defines, is the plainest form: a
	 * ';'-separated text file in the folder of the plant setting EXPDIRCSV, one line per product of
	 * the active product list of each order form customer's stop (route, driving date, stop, customer
	 * number and name, product and size code).
	 */
	private void writeOrderForm(List<String> lines) throws ServerArchipelException {
		// The plant is loaded in full to find its export folder; the header names the seven fields
		// in the order orderFormLines writes them.
		Plant plant = genericLoad(getSession().getCurrentBusinessUnit().getPlant().getID(), Plant.class);
		InvoiceExportFile.write(InvoiceExportFile.folder(plant, "EXPDIRCSV"), "ORDERFORM", plant,
				"ROUTENUMBER;DRIVINGDATE;STOPNUMBER;CUSTOMERNUMBER;CUSTOMERNAME;PRODUCTCODE;SIZECODE", lines);
	}

	/** the lines of the order form customers' stops of the route control (only the given stops, unless null) */
	private List<String> orderFormLines(RouteControl rc, ArrayList<Long> stopIDs) throws ServerArchipelException {
		List<String> lines = new ArrayList<String>();
		// A stop of an order-form customer without an active product list line still gives one
		// line, with empty product and size, through the left joins; STOP_ID comes eighth only for
		// the stop filter.
		for (Object[] row : SqlHelper.rows("select R.ROUTENUMBER, TO_CHAR(RC.DRIVINGDATE, 'YYYY-MM-DD'), S.STOPNUMBER, C.CUSTOMERNUMBER, C.NAME, P.CODE, SD.CODE, S.STOP_ID "
				+ "from STOP S join ROUTECONTROL RC on RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID "
				+ "join CUSTOMER C on C.CUSTOMER_ID = S.CUSTOMER_LINK_ID join COMMUNICATIONMETHOD CM on CM.COMMUNICATIONMETHOD_ID = C.COMMUNICATIONMETHOD_ID "
				+ "left join PRODUCTLISTPERCUSTOMER PL on PL.CUSTOMER_ID = C.CUSTOMER_ID and NVL(PL.DATEACTIVE, RC.DRIVINGDATE) <= RC.DRIVINGDATE "
				+ "and (PL.DATEINACTIVE is null or PL.DATEINACTIVE >= RC.DRIVINGDATE) left join PRODUCT P on P.PRODUCT_ID = PL.PRODUCT_ID "
				+ "left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = PL.SIZEDEFINITION_ID "
				+ "where S.ROUTECONTROL_ID = ? and CM.CODE = 'ORDER' and S.STATUS not in (1, 2) order by S.STOPNUMBER, P.CODE, SD.CODE", rc.getID())) {
			if (stopIDs != null && !stopIDs.contains(Long.valueOf(((Number) row[7]).longValue())))
				continue;
			StringBuilder line = new StringBuilder();
			// Only the first seven columns are written, each through InvoiceExportFile.text; a
			// null cell becomes an empty field.
			for (int i = 0; i < 7; i++)
				line.append(i == 0 ? "" : ";").append(row[i] == null ? "" : InvoiceExportFile.text(row[i].toString()));
			lines.add(line.toString());
		}
		return lines;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void printXMLOrderForm(ArrayList routeControlsForOrderForm, String printerLocation) throws ServerArchipelException {
		// The same lines as the ASCII form, gathered over all route controls, then written as XML.
		List<String> lines = new ArrayList<String>();
		for (Object rc : routeControlsForOrderForm)
			lines.addAll(orderFormLines((RouteControl) rc, null));
		writeXMLOrderForm(lines, printerLocation);
	}

	/**
	 * The XML order form is the print job of the ASCII order form's lines for the printer named: one Line element per
	 * line, its fields as attributes, in a file ORDERFORM_plantcode_yyyyMMddHHmmss.xml of the same folder (EXPDIRCSV);
	 * nothing is written without lines.
	 * @return whether there were lines to print
	 */
	private boolean writeXMLOrderForm(List<String> lines, String printerLocation) throws ServerArchipelException {
		// No lines means no file and false, so the caller can tell nothing was printed.
		if (lines.isEmpty())
			return false;
		Plant plant = genericLoad(getSession().getCurrentBusinessUnit().getPlant().getID(), Plant.class);
		String[] names = { "routeNumber", "drivingDate", "stopNumber", "customerNumber", "customerName", "productCode", "sizeCode" };
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<OrderForm printer=\"" + xmlText(printerLocation) + "\">\n");
		for (String line : lines) {
			// The limit -1 keeps trailing empty fields, so an empty size code still gives its
			// attribute; every value passes through xmlText.
			String[] fields = line.split(";", -1);
			xml.append("  <Line");
			for (int i = 0; i < names.length && i < fields.length; i++)
				xml.append(' ').append(names[i]).append("=\"").append(xmlText(fields[i])).append('"');
			xml.append("/>\n");
		}
		xml.append("</OrderForm>\n");
		java.io.File file = new java.io.File(InvoiceExportFile.folder(plant, "EXPDIRCSV"), "ORDERFORM_" + plant.getCode() + "_"
				+ new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + ".xml");
		// Files.writeString without options creates the file or overwrites it; an IOException
		// becomes a ServerArchipelException naming the path.
		try {
			java.nio.file.Files.writeString(file.toPath(), xml, java.nio.charset.StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new ServerArchipelException("Cannot write the order form " + file.getPath() + ": " + e.getMessage(), "");
		}
		return true;
	}

	private static String xmlText(String value) {
		// & is replaced first, so the & of the later entities is not escaped again. Example: a<b &
		// "c" becomes a&lt;b &amp; &quot;c&quot;; null becomes empty.
		return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	@AbsTransactional(doCommit = true)
	public boolean printXMLOrderForm(RouteControl rc, String printerLocation, ArrayList<Long> lines) throws ServerArchipelException {
		// The chosen stops' lines only; false when none.
		return writeXMLOrderForm(orderFormLines(rc, lines), printerLocation);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long processCompliancyTemplateLines(CompliancyTemplate ct, ArrayList dataArray) throws ServerArchipelException {
		// the template is stored (made when new) and its lines become those of the form's grid (lines flagged deleted left out)
		long id = genericCreateOrUpdate(ct);
		// Every line of the template is deleted before the grid's lines are inserted, so the table
		// ends up holding the grid less its 'D' rows; a null list leaves the template without
		// lines.
		SqlHelper.execute("delete from COMPLIANCYTEMPLATELINE where COMPLIANCYTEMPLATE_ID = ?", id);
		for (Object o : dataArray == null ? new ArrayList() : dataArray) {
			CompliancyTemplateLine line = (CompliancyTemplateLine) o;
			if (line.getDbFlag() != 'D')
				SqlHelper.execute("insert into COMPLIANCYTEMPLATELINE (COMPLIANCYRULE, CONTRACTATTRIBUTE_ID, COMPLIANCYTEMPLATE_ID) values (?, ?, ?)",
						line.getCompliancyRule(), line.getContractAttribute() == null ? null : line.getContractAttribute().getID(), id);
		}
		return id;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public int processDirectImp_ContractPO(long imp_ContractPOID, long systemUserID) throws ServerArchipelException {
		// The delegate's result is returned as it is.
		return pdImp_ContractPO.process(imp_ContractPOID, systemUserID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public int processDirectImp_ContractPOInvLnType(long imp_ContractPOInvLineTypeID, long systemUserID) throws ServerArchipelException {
		// The delegate's result is returned as it is.
		return pdImp_ContractPOInvLineType.process(imp_ContractPOInvLineTypeID, systemUserID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void processEndCustomerContract(CallbackObject callbackObject, ContractCustomer contractCustomer, long dfEndDateLong) throws ServerArchipelException {
		// the customer's part in the contract ends on the date, and so do its components: the customer's purchase orders of
		// the contract and its price lists that come from the contract's price lists (those ending later or never)
		ProxyCallbackProgressListener progress = new ProxyCallbackProgressListener(callbackObject);
		progress.startProcess();
		try {
			java.sql.Date end = ABSUtil.fromLongToDate(dfEndDateLong);
			long userID = getSession().getSysUserProfile().getID();
			// The contract and customer are read first, so an unknown ID throws
			// NoDataFoundException before any update.
			Object[] cc = SqlHelper.row("select CONTRACT_ID, CUSTOMER_LINK_ID from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = ?", contractCustomer.getID());
			if (cc == null)
				throw new NoDataFoundException("Contract customer " + contractCustomer.getID() + " not found", "");
			SqlHelper.execute("update CONTRACTCUSTOMER set ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = SYSTIMESTAMP where CONTRACTCUSTOMER_ID = ?", end, userID,
					contractCustomer.getID());
			// Rows already ending on or before the date stay; the counts of rows changed go into
			// the progress messages. Example: end 30 Jun, an order ending 31 Dec is set to 30 Jun,
			// one ending 31 Mar stays.
			int orders = SqlHelper.execute("update CONTRACTPOCUSTOMER set ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = SYSTIMESTAMP where CONTRACTCUSTOMER_ID = ? "
					+ "and (ENDDATE is null or ENDDATE > ?)", end, userID, contractCustomer.getID(), end);
			progress.setMessage("Purchase orders: " + orders);
			int lists = SqlHelper.execute("update PRICELISTPERCUSTOMER set DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = SYSTIMESTAMP where CUSTOMER_ID = ? "
					+ "and GENERALPRICELIST_ID in (select GENERALPRICELIST_ID from CONTRACTPRICELIST where CONTRACT_ID = ?) "
					+ "and (DATEINACTIVE is null or DATEINACTIVE > ?)", end, userID, cc[1], cc[0], end);
			progress.setMessage("Price lists per customer: " + lists);
		} finally {
			progress.endProcess();
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void recordLostCust_FinalizeInvAndRagGarments(CallbackObject callbackObject, SelectionCriteria sc) throws ServerArchipelException {
		// the lost business invoice, as the invoice form saved it, is finalized, and the garments charged on its lines are
		// ragged with the rag reason and reason code of the lost customer, as the merchandise buy-out rags its garments
		ProxyCallbackProgressListener progress = new ProxyCallbackProgressListener(callbackObject);
		progress.startProcess();
		try {
			// sc carries generatedInvoiceHeader, reasonCode, ragReason and logFileName, as the
			// first step's result gives them; the invoice is loaded again by ID before it is
			// finalized.
			InvoiceHeader invoice = genericLoad(((InvoiceHeader) conditionValue(sc, "generatedInvoiceHeader")).getID(), InvoiceHeader.class);
			Main.getBean(IBillingMgr.class).finalizeInvoice(invoice);
			progress.setMessage("Invoice finalized: " + invoice.getID());
			Main.getBean(IPDUniqueItem.class).ragInBatchForMBYO((ReasonCode) conditionValue(sc, "reasonCode"), (RagReason) conditionValue(sc, "ragReason"),
					invoice.getID());
			// Nothing is logged when the log name is missing.
			logLostCustomer((String) conditionValue(sc, "logFileName"), "Invoice " + invoice.getID() + " finalized, its garments ragged");
		} finally {
			progress.endProcess();
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public SelectionCriteria recordLostCustomer_calcResValAndCreateInvoice(CallbackObject callbackObject, SelectionCriteria sc) throws ServerArchipelException {
		// the customer's garments in circulation (not customer owned) get the residual value of the scheme of their product list
		// line at the lost date: its percentage and that part of the replacement price, which the lost customer report reads;
		// action 2 charges them on a lost business invoice (type 5, generated) with one line per product, size and finishing
		// method, its garments linked to it as bought out, which the invoice form shows and then finalizes
		ProxyCallbackProgressListener progress = new ProxyCallbackProgressListener(callbackObject);
		progress.startProcess();
		try {
			Customer customer = (Customer) conditionValue(sc, "customer");
			Date lostDate = new Date(((java.util.Date) conditionValue(sc, "lostDate")).getTime());
			ReasonCode reasonCode = (ReasonCode) conditionValue(sc, "reasonCode");
			long userID = getSession().getSysUserProfile().getID();
			ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
			scanProcedures.initialize(null);
			ContractService contractService = Main.getBean(ContractService.class);
			// Sorted by product, size and finishing method so that the invoice loop can start a
			// new line whenever the three change.
			List<Object[]> garments = SqlHelper.rows("select UI.UNIQUEITEM_ID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID, UIFI.LASTISSUEDATE, "
					+ "UIFI.HISTREPLACEMENTPRICEFIRSTISSUE, UIFI.HISTREPLACEMENTPRICELASTISSUE, P.CODE, SD.CODE from UNIQUEITEM UI "
					+ "join UNIQUEITEMNONPOOL UINP on UINP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = UINP.WEAREREMPLOYMENT_ID "
					+ "join WEARER W on W.WEARER_ID = WE.WEARER_ID left outer join UNIQUEITEMFIXEDINFO UIFI on UIFI.UNIQUEITEM_ID = UI.UNIQUEITEM_ID "
					+ "left outer join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID left outer join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID "
					+ "where W.CUSTOMER_ID = ? and UI.STATUS_ID = ? and nvl(UI.CUSTOMEROWNED, 'N') = 'N' "
					+ "order by UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID, UI.UNIQUEITEM_ID", customer.getID(),
					AppServer.getInstance().getStatusID("UI", "20", getSession().getLocale()));
			double[] amounts = new double[garments.size()];
			for (int i = 0; i < garments.size(); i++) {
				Object[] g = garments.get(i);
				// Element 1 of the residual value is the percentage and element 2, when present,
				// the product list line whose replacement price, from the garment's first and last
				// issue prices, is the base.
				ArrayList residualValue = scanProcedures.determineResidualValue(customer.getID(), num(g[1]), num(g[2]), g[3] == null ? -1 : num(g[3]),
						reasonCode == null ? -1 : reasonCode.getID(), g[4] == null ? null : new Date(((java.util.Date) g[4]).getTime()), lostDate);
				double percentage = residualValue == null ? 0 : ((Number) residualValue.get(1)).doubleValue();
				ProductListPerCustomer plpc = residualValue == null || residualValue.size() < 3 ? null : (ProductListPerCustomer) residualValue.get(2);
				double replacementPrice = plpc == null ? 0
						: contractService.calculateActualReplacementPrice(plpc, g[5] == null ? 0 : (int) num(g[5]), g[6] == null ? 0 : (int) num(g[6]));
				// amount = round(percentage × price) / 100. Example: 40% of 25.00 gives
				// round(1000) / 100 = 10.00.
				amounts[i] = Math.round(percentage * replacementPrice) / 100.0;
				SqlHelper.execute("update UNIQUEITEM set RESIDUALVALUE = ?, RESIDUALVALUEAMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = SYSTIMESTAMP where UNIQUEITEM_ID = ?",
						percentage, amounts[i], userID, g[0]);
			}
			progress.setMessage("Residual values of garments: " + garments.size());
			SelectionCriteria result = new SelectionCriteria();
			// Any action other than 2 stops here with an empty result; the residual values already
			// written stay.
			if (((Integer) conditionValue(sc, "action")).intValue() != 2)
				return result;
			// The header's ID comes from the sequence first so the lines can point to it; the
			// header copies the customer's number, name and currency through a select, bills and
			// delivers to the customer, and runs from the lost date to the contract end date.
			long invoiceID = SqlHelper.queryLong(-1, "select SEQ_INVOICEHEADER.NEXTVAL from DUAL");
			BusinessUnit bu = getSession().getCurrentBusinessUnit();
			SqlHelper.execute("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICEDATE, STATUS_ID, DOCUMENTTYPE, INVOICETYPE, DELTOCUSTOMER_LINK_ID, "
					+ "BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMERNUMBER, DELTOCUSTOMERNAME, BILLTOCUSTOMERNUMBER, STARTDATE, ENDDATE, INVOICEBUSINESSUNIT_ID, "
					+ "CURRENCY_ID, CREDITED, SYSTEMUSER_ID, TIMESTAMP) select ?, ?, ?, 1, 5, CUSTOMER_ID, CUSTOMER_ID, CUSTOMERNUMBER, NAME, CUSTOMERNUMBER, ?, ?, ?, "
					+ "CURRENCY_ID, 0, ?, SYSTIMESTAMP from CUSTOMER where CUSTOMER_ID = ?", invoiceID, lostDate,
					AppServer.getInstance().getStatusID("IN", "1", getSession().getLocale()), lostDate, conditionValue(sc, "contractEndDate"),
					bu == null ? null : bu.getID(), userID, customer.getID());
			// The lowest invoice line type of TYPE 9 serves every line; null when there is none.
			Object lineType = SqlHelper.value("select min(INVOICELINETYPE_ID) from INVOICELINETYPE where TYPE = 9");
			double total = 0;
			long lineID = -1;
			for (int i = 0, lineNumber = 0; i < garments.size(); i++) {
				Object[] g = garments.get(i);
				Object[] before = i == 0 ? null : garments.get(i - 1);
				// A new line starts at the first garment and whenever product, size or finishing
				// method differs from the garment before; Objects.equals lets null finishing
				// methods compare. Lines start at quantity, price and amount 0.
				if (before == null || !java.util.Objects.equals(g[1], before[1]) || !java.util.Objects.equals(g[2], before[2])
						|| !java.util.Objects.equals(g[3], before[3])) {
					lineID = SqlHelper.queryLong(-1, "select SEQ_INVOICELINE.NEXTVAL from DUAL");
					SqlHelper.execute("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, INVOICELINETYPE_ID, CODE, DESCRIPTION, BILLEDQTY, "
							+ "PRICE, AMOUNT, LOSSWEEKSTOGO, EXTEND, GENERATED, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, 0, 0, 0, ?, 'Y', 'Y', ?, SYSTIMESTAMP)",
							lineID, invoiceID, ++lineNumber, lineType, g[7], g[7] + " " + g[8], conditionValue(sc, "weeksLeft"), userID);
					SqlHelper.execute("insert into INVOICELINEPRODUCT (INVOICELINE_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, SIZECODE, "
							+ "SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, SYSTIMESTAMP)", lineID, g[1], g[2], g[3], g[8], userID);
				}
				// The right-hand sides read the old values, so the price is the new amount over
				// the new count. Example: garments of 10.00 and 6.00 give quantity 2, amount
				// 16.00, price 8.00.
				SqlHelper.execute("update INVOICELINE set BILLEDQTY = BILLEDQTY + 1, AMOUNT = AMOUNT + ?, PRICE = (AMOUNT + ?) / (BILLEDQTY + 1) "
						+ "where INVOICELINE_ID = ?", amounts[i], amounts[i], lineID);
				// Each garment is linked to its line from the lost date on.
				SqlHelper.execute("insert into UNIQUEITEMMBYO (UNIQUEITEM_ID, INVOICELINE_ID, STARTDATE) values (?, ?, ?)", g[0], lineID, lostDate);
				total += amounts[i];
			}
			// The three totals are set once, at the end, to the sum of the garments' amounts.
			SqlHelper.execute("update INVOICEHEADER set TOTALAMOUNTEXCLVAT = ?, PAYTHISAMOUNT = ?, PREBILLAMOUNT = ? where INVOICEHEADER_ID = ?", total, total, total, invoiceID);
			// The log is a new file in the system's temporary folder named after customer and
			// invoice; its name goes back in the result so the finalizing step appends to it.
			String logFileName = new java.io.File(System.getProperty("java.io.tmpdir"), "RecordLostCustomer_" + customer.getID() + "_" + invoiceID + ".log")
					.getPath();
			logLostCustomer(logFileName, "Customer " + customer.getID() + ": " + garments.size() + " garments, invoice " + invoiceID + " of " + total);
			// The result holds the stored invoice, loaded again, and the log name, under the field
			// names that recordLostCust_FinalizeInvAndRagGarments reads.
			result.addCondition("generatedInvoiceHeader", 1, genericLoad(invoiceID, InvoiceHeader.class), 1);
			result.addCondition("logFileName", 1, logFileName, 1);
			return result;
		} finally {
			progress.endProcess();
		}
	}

	/** the value of the first condition on the field, null when there is none */
	private static Object conditionValue(SelectionCriteria sc, String field) {
		// sc must not be null; a missing field gives null, which the callers then cast.
		SelectionCriteria.ConditionObject condition = sc.getConditionForField(field);
		return condition == null ? null : condition.value;
	}

	private static long num(Object value) {
		// The value must not be null; callers test first where a column may be empty.
		return ((Number) value).longValue();
	}

	/** appends the line to the lost customer's log file */
	private static void logLostCustomer(String logFileName, String line) throws ServerArchipelException {
		// A null name writes nothing. CREATE with APPEND makes the first line create the file; the
		// text is encoded with the platform's default charset.
		if (logFileName == null)
			return;
		try {
			java.nio.file.Files.write(java.nio.file.Paths.get(logFileName), (line + System.lineSeparator()).getBytes(),
					java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
		} catch (java.io.IOException e) {
			throw new ServerArchipelException(e.getMessage());
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void reprocessImp_ContractPO(String text) throws ServerArchipelException {
		// text lists the records' IDs, "(0 ,12 ,15)"; each is imported again by the user who imports
		for (long id : idsOfList(text))
			pdImp_ContractPO.process(id, getSession().getSysUserProfile().getID());
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void reprocessImp_ContractPOInvLineType(String text) throws ServerArchipelException {
		// Each ID is processed by the delegate with the session's user.
		for (long id : idsOfList(text))
			pdImp_ContractPOInvLineType.process(id, getSession().getSysUserProfile().getID());
	}

	/** @return the IDs of a list such as "(0 ,12 ,15)", without the 0 that opens it */
	private static ArrayList<Long> idsOfList(String text) {
		ArrayList<Long> ids = new ArrayList<Long>();
		// Every run of digits counts, so brackets, commas and spaces do not matter; a 0 is dropped
		// wherever it stands. Example: "(0 ,12 ,15)" gives [12, 15]; an empty text gives an empty
		// list.
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\\d+").matcher(text);
		while (matcher.find())
			if (Long.parseLong(matcher.group()) > 0)
				ids.add(Long.parseLong(matcher.group()));
		return ids;
	}

	@Override
	public boolean sameCutOffDate(long customerID) throws ServerArchipelException {
		return pdCustomerActivities.sameCutOffDate(customerID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void saveCustomerInvoiceBudgets(ArrayList dataArray) throws ServerArchipelException {
		// each budget definition's months, stored as their flags say (new 'I', changed 'U')
		for (Object definition : dataArray)
			pdCustomerInvoiceBudget.storeAll(((CustomerBudgetDefinition) definition).getID(),
					((CustomerBudgetDefinition) definition).getAllCustomerInvoiceBudgets());
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void setIncludeNotActivityRelCharges(long customerID, long activityID) throws ServerArchipelException {
		pdCustomerActivities.setIncludeNotActivityRelCharges(customerID, activityID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void storeAllCustomerBudgetUnits(long customerID, ArrayList<CustomerBudgetUnit> data) throws ServerArchipelException {
		// the customer's budget units, each stored as its flag says
		for (CustomerBudgetUnit unit : data)
			unit.setCustomer(new Customer(customerID));
		pdCustomerBudgetUnit.storeAll(customerID, data);
	}

	@Override
	@AbsTransactional(doCommit = true)
	@SuppressWarnings("unchecked")
	public void storeAllCustomerInvoiceAppendixes(long id, ArrayList dataArray) throws ServerArchipelException {
		// the appendixes of the customer (id), each stored as its flag says
		pdCustomerInvoiceAppendix.storeAll(id, dataArray);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList storeAllCustomerSpecialCharges(long parentObjectID, ArrayList newSpecialCharges) throws ServerArchipelException {
		// the list is the customer's charges as they are to be: a charge stored already is updated, a new one
		// added, and a stored one no longer listed is removed with its prices
		ArrayList<Long> stored = new ArrayList<Long>();
		// stored.remove(Long) removes by value, not by index, and tells whether the ID was there:
		// a listed charge becomes 'U' and only the unlisted ones stay in stored. Example: stored
		// 1, 2, 3 and listed 2 and a new one: 2 is 'U', the new one 'I', and 1 and 3 are removed
		// before storeAll.
		for (CustomerSpecialCharge charge : pdCustomerSpecialCharge.loadAll(parentObjectID))
			stored.add(Long.valueOf(charge.getID()));
		ArrayList<CustomerSpecialCharge> charges = new ArrayList<CustomerSpecialCharge>();
		for (Object o : newSpecialCharges) {
			CustomerSpecialCharge charge = (CustomerSpecialCharge) o;
			charge.setCustomer(new Customer(parentObjectID));
			charge.setDbFlag(stored.remove(Long.valueOf(charge.getID())) ? 'U' : 'I');
			charges.add(charge);
		}
		for (Long id : stored)
			pdCustomerSpecialCharge.removeRecordsAndConnectedCharges(parentObjectID, id.longValue());
		pdCustomerSpecialCharge.storeAll(parentObjectID, charges);
		// The charges are loaded again after the changes, as now stored.
		return pdCustomerSpecialCharge.loadAll(parentObjectID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void storeAllNonBusinessDays(ArrayList updatedDays) throws ServerArchipelException {
		pdNonBusinessDay.storeAllNonBusinessDays(updatedDays);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public boolean storeCustomerDeliverySchemes(long customerID, long cmbDeliverySchemeID, ArrayList customerDeliverySchemes, ArrayList deliveryDays, long id) throws ServerArchipelException {
		// create is true when the customer has no scheme of that kind yet; id is a date in
		// milliseconds.
		boolean create = !pdCustomerDeliveryScheme.isCustomerDeliverySchemeDefined(customerID, cmbDeliverySchemeID);
		return pdCustomerDeliveryScheme.storeCustomerDeliverySchemes(customerID, cmbDeliverySchemeID, customerDeliverySchemes, create,
				ABSUtil.fromLongToDate(id));
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void storeNonBusinessDaysAndTempStops(ArrayList updatedDays, boolean flag) throws ServerArchipelException {
		// The delegate stores the days.
		pdNonBusinessDay.storeAllNonBusinessDays(updatedDays);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void switchSequenceSpeedNotes(PredefinedContactNotes predefinedContactNotes, PredefinedContactNotes predefinedContactNotes2) throws ServerArchipelException {
		// each note takes the other's sequence number; the client swaps its own rows after this call
		String update = "update PREDEFINEDCONTACTNOTES set SEQUENCENUMBER = ? where PREDEFINEDCONTACTNOTES_ID = ?";
		// Both updates read the numbers from the objects, not the table, so the swap needs no
		// temporary value; the objects themselves keep their old numbers.
		SqlHelper.execute(update, predefinedContactNotes2.getSequenceNumber(), predefinedContactNotes.getID());
		SqlHelper.execute(update, predefinedContactNotes.getSequenceNumber(), predefinedContactNotes2.getID());
	}

	@Override
	@AbsTransactional(doCommit = true)
	public boolean transferCustomer(CallbackObject pl, Customer customer, BusinessUnit fromBU, BusinessUnit toBU, PlantDepartment plantDep, boolean isProcessBU, boolean testRun) throws ServerArchipelException {
		// transferProcedures(false) sets the process up for a transfer, not an inactivation.
		return transferProcedures(false).transferCustomer(pl, customer, fromBU, toBU, plantDep, isProcessBU, testRun);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public boolean transferRoute(CallbackObject pl, Route route, BusinessUnit fromBU, BusinessUnit toBU, boolean testRun, boolean isProcessBU) throws ServerArchipelException {
		// The same set-up as transferCustomer, for a route.
		return transferProcedures(false).transferRoute(pl, route, fromBU, toBU, testRun, isProcessBU);
	}

	/** the process of the customers' transfer (or inactivation), initialized with its texts and the caller's session, as its runs read them */
	private TransferCustomerProcedures transferProcedures(boolean inactivate) throws ServerArchipelException {
		// initialize runs before each use, so the mode of this call applies.
		TransferCustomerProcedures procedures = Main.getBean(TransferCustomerProcedures.class);
		procedures.initialize(inactivate);
		return procedures;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateAllCustomersForCurrentPlant(long currObjID, boolean selected) throws ServerArchipelException {
		// the plant's switch "exclude customer" of the scrutiny checks goes to every customer of the plant's business units
		SqlHelper.execute("update CUSTOMER set SCRUTINYEXCLUDECHECKDV = ? where DEFAULTBUSINESSUNIT_ID in "
				+ "(select BU.BUSINESSUNIT_ID from BUSINESSUNIT BU where BU.PLANT_ID = ?)", selected ? 1 : 0, currObjID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateContractCustomer(ContractCustomer contractCustomer) throws ServerArchipelException {
		// The delegate stores the contract customer.
		pdContractCustomer.updateContractCustomer(contractCustomer);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateCostCenterDeleteOldAddress(CostCenter cc, long prevAddressID) throws ServerArchipelException {
		// The store runs first so the address check sees the new state. The old address is deleted
		// only when there was one, the cost center no longer uses it and no cost center still
		// points to it.
		pdCostCenter.store(cc);
		if (prevAddressID > 0 && (cc.getInvoiceAddress() == null || cc.getInvoiceAddress().getID() != prevAddressID)
				&& !pdCostCenter.existsCostCenterWithAddress(prevAddressID))
			genericDelete(prevAddressID, Address.class);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateCustomerActivities(CustomerActivities po) throws ServerArchipelException {
		// The delegate stores the activity.
		pdCustomerActivities.store(po);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateCustomerEdiValues(long objectID, boolean isIdentifier1Changed, boolean isIdentifier2Changed, boolean isIdentifier3Changed, boolean isIdentifier4Changed) throws ServerArchipelException {
		// an identifier removed from the EDI info leaves no value of it at the customers of that EDI info
		boolean[] cleared = { isIdentifier1Changed, isIdentifier2Changed, isIdentifier3Changed, isIdentifier4Changed };
		// Example: the flags false, true, false, true clear EDIVALUE2 and EDIVALUE4 of every
		// customer of that EDI info.
		for (int i = 0; i < cleared.length; i++)
			if (cleared[i])
				SqlHelper.execute("update CUSTOMER set EDIVALUE" + (i + 1) + " = null where EDIINFO_ID = ?", objectID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateCustomerSurveyTypeDate(long customerID, long id, long id2) throws ServerArchipelException {
		pdCustomerSurveyType.updateCustomerSurveyTypeDate(customerID, id, ABSUtil.fromLongToDate(id2));
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateDepartment(Department dep, boolean updateAllDip, boolean inactivateSDL) throws ServerArchipelException {
		// The department is always stored; the points are loaded only when one of the switches is
		// set.
		pdDepartment.store(dep);
		if (!updateAllDip && !inactivateSDL)
			return;
		java.sql.Date today = ABSUtil.fromLongToDate(System.currentTimeMillis());
		for (DistributionPoint dp : pdDistributionPoint.loadAll(dep.getID(), false)) {
			// the distribution points take the department's new cost center
			if (updateAllDip) {
				dp.setCostCenter(dep.getCostCenter());
				pdDistributionPoint.store(dp);
			}
			// the standard delivery lines of an inactivated department end today
			if (inactivateSDL)
				for (Object plpd : pdProductListPerDistributionPoint.getAllProductListPerDistributionPoint(dp.getID(), false))
					pdStandardDeliveryLine.updateDateInactiveOnStandardDeliveryLines(((PersistentObject) plpd).getID(), today, false, today);
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updatePatientDays(ArrayList lines, long custID, int selYear) throws ServerArchipelException {
		pdPatientDay.updatePatientDays(lines);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updatePriceListsPerCustomersEndDate(long priceListPerCustomerID, long id) throws ServerArchipelException {
		// id reaches the delegate in milliseconds, unchanged.
		pdPriceListPerCustomer.updatePriceListsPerCustomersEndDate(priceListPerCustomerID, id);
	}

	/**
	 * @return for a price update type of PriceUpdateTypeRBGroup the general price table, its key columns, the customer
	 *         price table and its key columns (null where the type has no such table); the customer's keys start with
	 *         CUSTOMER_ID or PRODUCTLISTPERCUSTOMER_ID
	 */
	private static String[] priceTables(int type) {
		// Four entries per type: general table, its key columns, customer table, its key columns;
		// a null table makes updatePriceTable change nothing on that side, and an unknown type
		// gives four nulls.
		switch (type) {
		case 1: case 13: case 14: case 15: case 17: case 24:
			return new String[] { "GENERALWASHPRICE", "PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID,PRICETYPE", "CUSTOMERWASHPRICE",
					"PRODUCTLISTPERCUSTOMER_ID,PRICETYPE" };
		case 2: case 3: case 4: case 11: case 12: case 16: case 21:
			return new String[] { "GENERALRENTPRICE", "PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID,CHANGESPERWEEK,INVOICEFREQUENCYNUMBER,TYPEOFRENT,SIZEBILLINGGROUP_ID",
					"CUSTOMERRENTPRICE", "PRODUCTLISTPERCUSTOMER_ID,CHANGESPERWEEK,INVOICEFREQUENCYNUMBER,TYPEOFRENT,SIZEBILLINGGROUP_ID" };
		case 5: case 6:
			// Types 5 and 6 share the weight table and are told apart by the SOIL filter the
			// callers add; there is no customer weight table.
			return new String[] { "GENERALWEIGHTPRICE", "WEIGHINGCATEGORY_ID,SOIL", null, null };
		case 7: case 18: case 19: case 26:
			return new String[] { "GENERALSALESPRICE", "PRODUCT_ID,SIZEDEFINITION_ID,SIZEBILLINGGROUP_ID,VOLUMEPRICE", "CUSTOMERSALESPRICE",
					"CUSTOMER_ID,PRODUCT_ID,SIZEDEFINITION_ID,SIZEBILLINGGROUP_ID,VOLUMEPRICE" };
		case 27:
			return new String[] { "GENERALINSURANCEPRICE", "PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID", "PLPCINSURANCEPRICE", "PRODUCTLISTPERCUSTOMER_ID" };
		case 8:
			return new String[] { "GENERALREPLACEMENTPRICE", "PRODUCT_ID,SIZEDEFINITION_ID,SIZEBILLINGGROUP_ID", "CUSTOMERREPLACEMENTPRICE",
					"CUSTOMER_ID,PRODUCT_ID,SIZEDEFINITION_ID,SIZEBILLINGGROUP_ID" };
		case 9:
			// Example: type 9 gives GENERALREPAIRPRICE keyed by REPAIRTYPE_ID and
			// CUSTOMERREPAIRPRICE keyed by CUSTOMER_ID and REPAIRTYPE_ID.
			return new String[] { "GENERALREPAIRPRICE", "REPAIRTYPE_ID", "CUSTOMERREPAIRPRICE", "CUSTOMER_ID,REPAIRTYPE_ID" };
		case 10:
			return new String[] { "GENERALEMBLEMPRICE", "PRODUCT_ID,SIZEDEFINITION_ID", null, null };
		case 20:
			return new String[] { "GENERALSPECIALCHARGEPRICE", "SPECIALCHARGE_ID", "CUSTOMERSPECIALCHARGEPRICE", "CUSTOMER_ID,SPECIALCHARGE_ID" };
		case 22: case 23:
			// These types have no general table: only customers' prices can change.
			return new String[] { null, null, "CUSTOMERRESIDENTIALRENTPRICE", "CUSTOMER_ID,PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID" };
		case 25:
			// the prices of the customer's wearer functions
			return new String[] { null, null, "DEFAULTWEARERPRICE", "WEARERFUNCTION_ID" };
		case 28:
			return new String[] { "GENERALBGPROTECTIONPRICE", "PRODUCT_ID,SIZEDEFINITION_ID,PRICECOMPONENT", "CUSTOMERBGPROTECTIONPRICE",
					"CUSTOMER_ID,PRODUCT_ID,SIZEDEFINITION_ID,PRICECOMPONENT" };
		default:
			return new String[] { null, null, null, null };
		}
	}

	/** writes one line of the price update history of the log part (adjustment 1 price update, 2 undo, 3 related task) */
	private void logPriceUpdate(long partID, Object chainID, Object customerID, String[] keys, Object[] keyValues, Object oldPrice, Object newPrice,
			double percentage, int adjustmentType, java.sql.Date startDate, String oldIndex, String newIndex, Object oldLock, java.sql.Date newLock,
			java.sql.Date undoDate) throws ServerArchipelException {
		// Only product, size and finishing method keep their own history columns, found by name
		// wherever they stand in keys. Example: keys
		// GENERALPRICELIST_ID,PRODUCT_ID,SIZEDEFINITION_ID with values 4, 7, 9 store product 7,
		// size 9 and no finishing method.
		Object[] psf = new Object[3];
		for (int i = 0; keys != null && i < keys.length; i++) {
			int k = java.util.Arrays.asList("PRODUCT_ID", "SIZEDEFINITION_ID", "FINISHINGMETHOD_ID").indexOf(keys[i]);
			if (k >= 0)
				psf[k] = keyValues[i];
		}
		SqlHelper.execute("insert into PRICEUPDATEHISTORY (PRICEUPDATEHISTORY_ID, ABSLOGPROCESSJOBPART_ID, CHAIN_ID, CUSTOMER_ID, PRODUCT_ID, "
				+ "SIZEDEFINITION_ID, FINISHINGMETHOD_ID, OLDPRICE, NEWPRICE, PERCENTAGE, ADJUSTMENTTYPE, STARTDATE, OLDPRICEINDEXCODE, "
				+ "NEWPRICEINDEXCODE, OLDLOCKDATE, NEWLOCKDATE, UNDODATE, SYSTEMUSER_ID, TIMESTAMP) values (SEQ_PRICEUPDATEHISTORY.NEXTVAL, "
				+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, SYSTIMESTAMP)", partID, chainID, customerID, psf[0], psf[1], psf[2], oldPrice,
				newPrice, percentage, adjustmentType, startDate, oldIndex, newIndex, oldLock, newLock, undoDate, getSession().getSysUserProfile().getID());
	}

	/**
	 * Gives every price of the table in scope (its newest one before the start date, per key) a new price from the start
	 * date: changed by the percentage and then the fixed amount; keys that already have a price from the start date on are
	 * left when skipProduct is set, else a price on the start date itself is replaced. An undo date removes the prices
	 * that start on it. Each change goes to the price update history.
	 * @param scope the condition on the table's row X that selects the price list's or customer's prices, with one parameter
	 * @param keyFilter more conditions on X (each starting with " and"), with their parameters in filterParams
	 * @return the number of prices changed
	 */
	private int updatePriceTable(String table, String keyColumns, String scope, Object scopeValue, String keyFilter, List<Object> filterParams,
			java.sql.Date startDate, double percentage, double fixedAmount, boolean skipProduct, java.sql.Date undoDate, long partID,
			Object chainID, Object customerID) throws ServerArchipelException {
		// A null table, a type without one on this side, changes nothing.
		if (table == null)
			return 0;
		String[] keys = keyColumns.split(",");
		long userID = getSession().getSysUserProfile().getID();
		int changed = 0;
		// The undo runs first: prices starting exactly on the undo date are logged as type 2 with
		// their old price and then deleted, within scope and filter, before any new price is made.
		if (undoDate != null) {
			for (Object[] row : SqlHelper.rows("select X." + keyColumns.replace(",", ", X.") + ", X.PRICE from " + table + " X where " + scope
					+ keyFilter + " and X.STARTDATE = ?", concat(scopeValue, filterParams, undoDate))) {
				logPriceUpdate(partID, chainID, customerID, keys, row, row[keys.length], null, 0, 2, null, null, null, null, null, undoDate);
				changed++;
			}
			SqlHelper.execute("delete from " + table + " X where " + scope + keyFilter + " and X.STARTDATE = ?", concat(scopeValue, filterParams, undoDate));
		}
		if (startDate == null)
			return changed;
		// same ties Y to X on every key, null equal to null, so the newest price before the start
		// date is found per key. Example: prices of one key from 1 Jan and 1 Apr with start 1 Jul
		// give the 1 Apr row.
		StringBuilder same = new StringBuilder();
		for (String key : keys)
			same.append(" and (Y.").append(key).append(" = X.").append(key).append(" or (Y.").append(key).append(" is null and X.").append(key).append(" is null))");
		List<Object[]> prices = SqlHelper.rows("select X." + keyColumns.replace(",", ", X.") + ", X.PRICE from " + table + " X where " + scope + keyFilter
				+ " and X.STARTDATE = (select max(Y.STARTDATE) from " + table + " Y where Y.STARTDATE < ?" + same + ")",
				concat(scopeValue, filterParams, startDate));
		for (Object[] row : prices) {
			StringBuilder where = new StringBuilder();
			List<Object> values = new ArrayList<Object>();
			// The where is built from the row's own values, using is null for nulls, because =
			// never matches null.
			for (int i = 0; i < keys.length; i++)
				if (row[i] == null)
					where.append(" and ").append(keys[i]).append(" is null");
				else {
					where.append(" and ").append(keys[i]).append(" = ?");
					values.add(row[i]);
				}
			values.add(startDate);
			// A price already starting on or after the start date leaves the key alone with
			// skipProduct; otherwise only a price starting on the start date itself is deleted and
			// replaced, and later prices stay.
			if (SqlHelper.queryLong(0, "select count(*) from " + table + " where " + where.substring(5) + " and STARTDATE >= ?", values.toArray()) > 0) {
				if (skipProduct)
					continue;
				SqlHelper.execute("delete from " + table + " where " + where.substring(5) + " and STARTDATE = ?", values.toArray());
			}
			double oldPrice = row[keys.length] == null ? 0 : ((Number) row[keys.length]).doubleValue();
			// new = old × (1 + percentage / 100) + fixed amount, rounded to 4 decimals. Example:
			// 12.50 with 4% and 0.10 gives 13.10; a null old price counts as 0 and becomes the
			// fixed amount.
			double newPrice = ABSUtil.round(oldPrice * (1 + percentage / 100) + fixedAmount, 4);
			List<Object> insert = new ArrayList<Object>(java.util.Arrays.asList(row).subList(0, keys.length));
			insert.add(startDate);
			insert.add(newPrice);
			insert.add(userID);
			// The binds are the key values, start date, price and user, keys.length + 3 after the
			// sequence value; the ID column is the table name plus _ID and the sequence is SEQ_
			// plus the table name.
			SqlHelper.execute("insert into " + table + " (" + table + "_ID, " + keyColumns + ", STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP) values (SEQ_"
					+ table + ".NEXTVAL" + ", ?".repeat(keys.length + 3) + ", SYSTIMESTAMP)", insert.toArray());
			logPriceUpdate(partID, chainID, customerID, keys, row, oldPrice, newPrice, percentage, 1, startDate, null, null, null, null, null);
			changed++;
		}
		return changed;
	}

	private static Object[] concat(Object first, List<Object> middle, Object last) {
		// The binds in the order the SQL uses them: scope value, filter binds, then the date.
		List<Object> all = new ArrayList<Object>();
		all.add(first);
		all.addAll(middle);
		all.add(last);
		return all.toArray();
	}

	/** @return the price types to update: the chosen ones, else all available ones */
	private static ArrayList<Integer> priceTypes(ArrayList<GeneralPriceList> chosen, ArrayList<GeneralPriceList> available) {
		// Each type once, in first-seen order; chosen wins over available even when empty, and
		// neither list gives no types.
		ArrayList<Integer> types = new ArrayList<Integer>();
		for (GeneralPriceList gpl : chosen != null ? chosen : available != null ? available : new ArrayList<GeneralPriceList>())
			if (!types.contains(Integer.valueOf(gpl.getPriceType())))
				types.add(Integer.valueOf(gpl.getPriceType()));
		return types;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updatePricePerChain(CallbackObject callbackObject, long businessUnitID, boolean updateChainPriceList, boolean allChains, String fromChainCode, String toChainCode, long currencyID, boolean allCustomers, long minCustomerNumber, long maxCustomerNumber, ArrayList<GeneralPriceList> priceUpdateListType, ArrayList<GeneralPriceList> availableTypes, boolean allPriceIndexCode, String priceIndexCode, boolean applyPercentage, double percentage, long id, String newPriceIndexCode, long id2, long id3, boolean skipProduct, boolean includeInactive, boolean canCommit) throws ServerArchipelException {
		// the chains' own price lists (updateChainPriceList) or the customers of the chains get, for each price type, their
		// prices raised by the percentage from the start date (id), a new price index code, a new lock date (id2) and the
		// prices of an earlier update undone (id3); a list locked on or after the start date keeps its prices
		ProxyCallbackProgressListener progress = new ProxyCallbackProgressListener(callbackObject);
		progress.startProcess();
		try {
			// No start date unless a percentage is applied with an id above 0; lock and undo dates
			// are optional the same way. Without a start date only undo, index and lock changes
			// happen.
			java.sql.Date startDate = applyPercentage && id > 0 ? ABSUtil.fromLongToDate(id) : null;
			java.sql.Date newLock = id2 > 0 ? ABSUtil.fromLongToDate(id2) : null;
			java.sql.Date undoDate = id3 > 0 ? ABSUtil.fromLongToDate(id3) : null;
			String newIndex = ABSUtil.isEmpty(newPriceIndexCode) ? null : newPriceIndexCode;
			ArrayList<Integer> types = priceTypes(priceUpdateListType, availableTypes);
			// The log part is made before any change so each history line points to it.
			long partID = newLogPartID("Price update per chain");
			List<Object> params = new ArrayList<Object>();
			String chains = allChains ? "" : " and CH.CODE between ? and ?";
			// params follows the order of the ? marks in the chosen query: chain codes, then
			// currency and index for price lists; business unit, currency, customer range and
			// index for customers.
			if (!allChains) {
				params.add(fromChainCode);
				params.add(toChainCode);
			}
			// each row: the list (price list or customer), its chain, the customer, its price index code and lock date
			List<Object[]> lists;
			if (updateChainPriceList) {
				if (currencyID > 0)
					params.add(currencyID);
				if (!allPriceIndexCode)
					params.add(priceIndexCode);
				lists = SqlHelper.rows("select GPL.GENERALPRICELIST_ID, GPL.CHAIN_ID, null, GPL.PRICEINDEXCODE, GPL.PRICEUPDATELOCKDATE from GENERALPRICELIST GPL "
						+ "join CHAIN CH on CH.CHAIN_ID = GPL.CHAIN_ID where 1 = 1" + chains + (currencyID > 0 ? " and GPL.CURRENCY_ID = ?" : "")
						+ (allPriceIndexCode ? "" : " and GPL.PRICEINDEXCODE = ?") + (includeInactive ? "" : " and GPL.ACTIVE = 'Y'")
						+ " order by CH.CODE, GPL.CODE", params.toArray());
			} else {
				if (businessUnitID > 0)
					params.add(businessUnitID);
				if (currencyID > 0)
					params.add(currencyID);
				if (!allCustomers) {
					params.add(minCustomerNumber);
					params.add(maxCustomerNumber);
				}
				if (!allPriceIndexCode)
					params.add(priceIndexCode);
				// A customer's index code and lock date are the highest over its price lists.
				lists = SqlHelper.rows("select C.CUSTOMER_ID, C.CHAIN_ID, C.CUSTOMER_ID, (select max(PRICEINDEXCODE) from PRICELISTPERCUSTOMER "
						+ "where CUSTOMER_ID = C.CUSTOMER_ID), (select max(PRICEUPDATELOCKDATE) from PRICELISTPERCUSTOMER where CUSTOMER_ID = C.CUSTOMER_ID) "
						+ "from CUSTOMER C join CHAIN CH on CH.CHAIN_ID = C.CHAIN_ID where 1 = 1" + chains
						+ (businessUnitID > 0 ? " and C.DEFAULTBUSINESSUNIT_ID = ?" : "") + (currencyID > 0 ? " and C.CURRENCY_ID = ?" : "")
						+ (allCustomers ? "" : " and C.CUSTOMERNUMBER between ? and ?")
						+ (allPriceIndexCode ? "" : " and exists (select 1 from PRICELISTPERCUSTOMER where CUSTOMER_ID = C.CUSTOMER_ID and PRICEINDEXCODE = ?)")
						+ (includeInactive ? "" : " and C.ACTIVE = 'Y'") + " order by C.CUSTOMERNUMBER", params.toArray());
			}
			progress.setNoOfUnitsBar(lists.size());
			for (Object[] list : lists) {
				Object chainID = list[1];
				Object customerID = list[2];
				// Example: lock 1 Jul and start 1 Jul are locked, lock 30 Jun is not. A locked
				// list still gets the undo and the index and lock changes, since only its start
				// date is withheld.
				boolean locked = startDate != null && list[4] != null && !((java.util.Date) list[4]).before(startDate);
				int changed = 0;
				for (Integer type : types) {
					String[] tables = priceTables(type.intValue());
					// Types 5 and 6 filter on X.SOIL so each changes only its own weight prices.
					String keyFilter = type.intValue() == 5 ? " and X.SOIL = 'Y'" : type.intValue() == 6 ? " and (X.SOIL is null or X.SOIL <> 'Y')" : "";
					// GENERALPRICELIST_ID goes in front of the general keys so the newest-price
					// search stays within each list; the fixed amount is 0 here, only the
					// percentage applies.
					if (updateChainPriceList)
						changed += updatePriceTable(tables[0], tables[0] == null ? null : "GENERALPRICELIST_ID," + tables[1], "X.GENERALPRICELIST_ID = ?",
								list[0], keyFilter, new ArrayList<Object>(), locked ? null : startDate, percentage, 0, skipProduct, undoDate, partID, chainID, null);
					else
						changed += updatePriceTable(tables[2], tables[3], customerScope(tables[3]), list[0], keyFilter, new ArrayList<Object>(),
								locked ? null : startDate, percentage, 0, skipProduct, undoDate, partID, chainID, customerID);
				}
				// nvl(?, column) keeps the old value when no new one is given; the history line of
				// type 3 holds the old and new index and lock date.
				if (newIndex != null || newLock != null) {
					String table = updateChainPriceList ? "GENERALPRICELIST where GENERALPRICELIST_ID = ?" : "PRICELISTPERCUSTOMER where CUSTOMER_ID = ?";
					SqlHelper.execute("update " + table.replace(" where ", " set PRICEINDEXCODE = nvl(?, PRICEINDEXCODE), PRICEUPDATELOCKDATE = nvl(?, "
							+ "PRICEUPDATELOCKDATE), SYSTEMUSER_ID = ?, TIMESTAMP = SYSTIMESTAMP where "), newIndex, newLock,
							getSession().getSysUserProfile().getID(), list[0]);
					logPriceUpdate(partID, chainID, customerID, null, null, null, null, 0, 3, null, (String) list[3], newIndex == null ? (String) list[3] : newIndex,
							list[4], newLock, null);
				}
				progress.setMessage((customerID != null ? "customer " : "price list ") + list[0] + (locked ? ": locked" : ": " + changed + " prices"));
				progress.incrementBar();
			}
			// Without canCommit all changes, history lines included, are rolled back, so a test
			// run leaves only its progress messages.
			if (!canCommit)
				Transaction.rollback();
		} finally {
			progress.endProcess();
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updatePrices(CallbackObject callbackObject, long businessUnitID, boolean updateGeneralPriceList, int priceUpdateListType, boolean allPriceIndexCode, String fromPriceIndexCode, String toPriceIndexCode, boolean allPriceList, String fromPriceCode, String toPriceCode, boolean allMarketSegments, String fromMarketSegmentCode, String toMarketSegmentCode, boolean allChains, String fromChainCode, String toChainCode, boolean allCustomers, long minCustomerNumber, long maxCustomerNumber, boolean allProductGroups, boolean allProducts, boolean allSizes, boolean allFinishingMethods, boolean allWeighingCategories, boolean allRepairTypes, boolean allChanges, boolean allSpecialCharges, boolean allWearerFunction, String fromProductGroupCode, String toProductGroupCode, String fromProductCode, String toProductCode, String fromSizeCode, String toSizeCode, String fromFinishingMethodCode, String toFinishingMethodCode, String fromWeighingCategoryCode, String toWeighingCategoryCode, long fromChanges, long toChanges, long fromFrequency, long toFrequency, String fromRepairType, String toRepairType, String fromSpecialChargeCode, String toSpecialChargeCode, String fromWearerFunctionCode, String toWearerFunctionCode, boolean updateFixedRepairPrice, boolean updatePerMinutePrice, boolean applyPercentage, double percentage, boolean applyFixedAmount, double fixedAmount, boolean applyCurrency, long currencyID, long id, boolean skipProduct, boolean excludeAniversary, boolean includeInactive, boolean canCommit, String text, boolean allBudgetProtectionComponents, int fromBudgetProtectionComponent, int toBudgetProtectionComponent) throws ServerArchipelException {
		// the prices of one type (PriceUpdateTypeRBGroup) of the general price lists (updateGeneralPriceList) or of the
		// customers in the ranges get from the start date (id) a new price: the percentage and then the fixed amount
		// applied to the newest earlier one, for the keys (product group, product, size, finishing method, weighing
		// category, changes, frequency, repair type, special charge, wearer function, budget protection component) in their ranges; lists
		// and customers whose price update is locked on or after the start date keep their prices; a test run rolls back
		ProxyCallbackProgressListener progress = new ProxyCallbackProgressListener(callbackObject);
		progress.startProcess();
		try {
			java.sql.Date startDate = ABSUtil.fromLongToDate(id);
			// The log part is named after text, or Price update when text is empty.
			long partID = newLogPartID(ABSUtil.isEmpty(text) ? "Price update" : text);
			List<Object> params = new ArrayList<Object>();
			StringBuilder where = new StringBuilder();
			// owner is the alias of the row that holds chain and currency, GPL or C, so the same
			// conditions serve both queries.
			String owner = updateGeneralPriceList ? "GPL" : "C";
			String index = updateGeneralPriceList ? "GPL.PRICEINDEXCODE" : "(select max(PRICEINDEXCODE) from PRICELISTPERCUSTOMER where CUSTOMER_ID = C.CUSTOMER_ID)";
			range(where, params, !allPriceIndexCode, index, fromPriceIndexCode, toPriceIndexCode);
			range(where, params, !allChains, "(select CODE from CHAIN where CHAIN_ID = " + owner + ".CHAIN_ID)", fromChainCode, toChainCode);
			if (applyCurrency && currencyID > 0) {
				where.append(" and ").append(owner).append(".CURRENCY_ID = ?");
				params.add(currencyID);
			}
			List<Object[]> owners;
			if (updateGeneralPriceList) {
				range(where, params, !allPriceList, "GPL.CODE", fromPriceCode, toPriceCode);
				owners = SqlHelper.rows("select GPL.GENERALPRICELIST_ID, GPL.CHAIN_ID, null, GPL.PRICEUPDATELOCKDATE from GENERALPRICELIST GPL where 1 = 1" + where
						+ (includeInactive ? "" : " and GPL.ACTIVE = 'Y'") + " order by GPL.CODE", params.toArray());
			} else {
				range(where, params, !allMarketSegments, "(select CODE from MARKETSEGMENT where MARKETSEGMENT_ID = C.MARKETSEGMENT_ID)", fromMarketSegmentCode,
						toMarketSegmentCode);
				// range binds any objects: here customer numbers as longs, elsewhere codes as
				// text.
				range(where, params, !allCustomers, "C.CUSTOMERNUMBER", minCustomerNumber, maxCustomerNumber);
				if (businessUnitID > 0) {
					where.append(" and C.DEFAULTBUSINESSUNIT_ID = ?");
					params.add(businessUnitID);
				}
				// customers whose contract adjusts its prices on its anniversary are left out when asked
				if (excludeAniversary) {
					where.append(" and not exists (select 1 from CONTRACTSPERCUSTOMER K where K.CUSTOMER_ID = C.CUSTOMER_ID and nvl(K.ANNIVERSARYPRICEADJ, 0) <> 0 "
							+ "and (K.DATEINACTIVE is null or K.DATEINACTIVE >= ?))");
					params.add(startDate);
				}
				owners = SqlHelper.rows("select C.CUSTOMER_ID, C.CHAIN_ID, C.CUSTOMER_ID, (select max(PRICEUPDATELOCKDATE) from PRICELISTPERCUSTOMER "
						+ "where CUSTOMER_ID = C.CUSTOMER_ID) from CUSTOMER C where 1 = 1" + where + (includeInactive ? "" : " and C.ACTIVE = 'Y'")
						+ " order by C.CUSTOMERNUMBER", params.toArray());
			}
			String[] tables = priceTables(priceUpdateListType);
			// The general keys get GENERALPRICELIST_ID in front so each list's prices stay apart;
			// a type without a table on this side gives null keys and nothing changes.
			String table = tables[updateGeneralPriceList ? 0 : 2];
			String keys = table == null ? null : updateGeneralPriceList ? "GENERALPRICELIST_ID," + tables[1] : tables[3];
			// the conditions on the keys of the table's row X; product, size and finishing method of a customer line through its product list line
			List<Object> keyParams = new ArrayList<Object>();
			StringBuilder keyFilter = new StringBuilder(priceUpdateListType == 5 ? " and X.SOIL = 'Y'" : priceUpdateListType == 6 ? " and (X.SOIL is null or X.SOIL <> 'Y')" : "");
			if (keys != null) {
				boolean perLine = keys.startsWith("PRODUCTLISTPERCUSTOMER_ID");
				String line = "(select %s from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = X.PRODUCTLISTPERCUSTOMER_ID)";
				// Tables without a product, size or finishing method column get null here, which
				// makes keyRange drop that range.
				String product = perLine ? String.format(line, "PRODUCT_ID") : keys.contains("PRODUCT_ID") ? "X.PRODUCT_ID" : null;
				String size = perLine ? String.format(line, "SIZEDEFINITION_ID") : keys.contains("SIZEDEFINITION_ID") ? "X.SIZEDEFINITION_ID" : null;
				String fm = perLine ? String.format(line, "FINISHINGMETHOD_ID") : keys.contains("FINISHINGMETHOD_ID") ? "X.FINISHINGMETHOD_ID" : null;
				// Product group and product filter the same expression, so both ranges apply
				// together. Example: groups A to B and products 100 to 200 keep only products in
				// both.
				keyRange(keyFilter, keyParams, !allProductGroups, product, "select P.PRODUCT_ID from PRODUCT P join PRODUCTGROUP G on G.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID "
						+ "where G.CODE", fromProductGroupCode, toProductGroupCode);
				keyRange(keyFilter, keyParams, !allProducts, product, "select PRODUCT_ID from PRODUCT where CODE", fromProductCode, toProductCode);
				keyRange(keyFilter, keyParams, !allSizes, size, "select SIZEDEFINITION_ID from SIZEDEFINITION where CODE", fromSizeCode, toSizeCode);
				keyRange(keyFilter, keyParams, !allFinishingMethods, fm, "select FINISHINGMETHOD_ID from FINISHINGMETHOD where CODE", fromFinishingMethodCode,
						toFinishingMethodCode);
				keyRange(keyFilter, keyParams, !allWeighingCategories, keys.contains("WEIGHINGCATEGORY_ID") ? "X.WEIGHINGCATEGORY_ID" : null,
						"select WEIGHINGCATEGORY_ID from WEIGHINGCATEGORY where CODE", fromWeighingCategoryCode, toWeighingCategoryCode);
				keyRange(keyFilter, keyParams, !allRepairTypes, keys.contains("REPAIRTYPE_ID") ? "X.REPAIRTYPE_ID" : null,
						"select REPAIRTYPE_ID from REPAIRTYPE where CODE", fromRepairType, toRepairType);
				keyRange(keyFilter, keyParams, !allSpecialCharges, keys.contains("SPECIALCHARGE_ID") ? "X.SPECIALCHARGE_ID" : null,
						"select SPECIALCHARGE_ID from SPECIALCHARGE where CODE", fromSpecialChargeCode, toSpecialChargeCode);
				keyRange(keyFilter, keyParams, !allWearerFunction, keys.contains("WEARERFUNCTION_ID") ? "X.WEARERFUNCTION_ID" : null,
						"select WEARERFUNCTION_ID from WEARERFUNCTION where CODE", fromWearerFunctionCode, toWearerFunctionCode);
				// allChanges governs both the changes range and the frequency range.
				if (keys.contains("CHANGESPERWEEK"))
					range(keyFilter, keyParams, !allChanges, "X.CHANGESPERWEEK", fromChanges, toChanges);
				if (keys.contains("INVOICEFREQUENCYNUMBER"))
					range(keyFilter, keyParams, !allChanges, "X.INVOICEFREQUENCYNUMBER", fromFrequency, toFrequency);
				if (keys.contains("PRICECOMPONENT"))
					range(keyFilter, keyParams, !allBudgetProtectionComponents, "X.PRICECOMPONENT", fromBudgetProtectionComponent, toBudgetProtectionComponent);
			}
			progress.setNoOfUnitsBar(owners.size());
			for (Object[] o : owners) {
				// A null lock date never locks.
				boolean locked = o[3] != null && !((java.util.Date) o[3]).before(startDate);
				int changed = 0;
				if (!locked && keys != null) {
					String scope = updateGeneralPriceList ? "X.GENERALPRICELIST_ID = ?" : customerScope(keys);
					double pct = applyPercentage ? percentage : 0;
					double amount = applyFixedAmount ? fixedAmount : 0;
					// a repair price is copied with its per minute price, its fixed price changed only when asked, then its per minute price when asked
					boolean repair = priceUpdateListType == 9;
					// only the newest repair price before the start date of each repair type, whatever its per minute price
					String first = keys.split(",")[0];
					// For repair prices the key gains PRICEPERMINUTE so each combination is
					// copied; the not-exists keeps only the newest row of each repair type before
					// the start date, and its ? follows the key filter's binds.
					String newest = " and not exists (select 1 from " + table + " Z where Z." + first + " = X." + first
							+ " and Z.REPAIRTYPE_ID = X.REPAIRTYPE_ID and Z.STARTDATE > X.STARTDATE and Z.STARTDATE < ?)";
					List<Object> repairParams = new ArrayList<Object>(keyParams);
					repairParams.add(startDate);
					// Without updateFixedRepairPrice the percentage and amount are 0, so repair
					// prices are copied unchanged to the start date.
					changed = updatePriceTable(table, repair ? keys + ",PRICEPERMINUTE" : keys, scope, o[0], keyFilter.toString() + (repair ? newest : ""),
							repair ? repairParams : keyParams, startDate,
							repair && !updateFixedRepairPrice ? 0 : pct, repair && !updateFixedRepairPrice ? 0 : amount, skipProduct, null, partID, o[1], o[2]);
					// Runs after the copy, since it changes the rows starting on the start date.
					if (repair && updatePerMinutePrice)
						updatePerMinutePrices(table, scope, o[0], keyFilter.toString(), keyParams, startDate, pct, amount);
				}
				progress.setMessage((updateGeneralPriceList ? "price list " : "customer ") + o[0] + (locked ? ": locked" : ": " + changed + " prices"));
				progress.incrementBar();
			}
			if (!canCommit)
				Transaction.rollback();
		} finally {
			progress.endProcess();
		}
	}

	/** @return the condition that a row X of a customer's price table (with the key columns) is one of the customer's */
	private static String customerScope(String keys) {
		// Example: keys starting CUSTOMER_ID bind the customer to X.CUSTOMER_ID; keys starting
		// PRODUCTLISTPERCUSTOMER_ID, and null keys, take every product list line of the customer.
		return keys != null && keys.startsWith("CUSTOMER_ID") ? "X.CUSTOMER_ID = ?"
				: keys != null && keys.startsWith("WEARERFUNCTION_ID") ? "X.WEARERFUNCTION_ID in (select WEARERFUNCTION_ID from WEARERFUNCTION where CUSTOMER_ID = ?)"
						: "X.PRODUCTLISTPERCUSTOMER_ID in (select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ?)";
	}

	/** adds "and column between ? and ?" when the range is chosen */
	private static void range(StringBuilder where, List<Object> params, boolean chosen, String column, Object from, Object to) {
		// When not chosen nothing is appended or bound, so where and params stay aligned.
		if (!chosen)
			return;
		where.append(" and ").append(column).append(" between ? and ?");
		params.add(from);
		params.add(to);
	}

	/** adds "and key in (select ... between ? and ?)" when the range is chosen and the table has the key */
	private static void keyRange(StringBuilder where, List<Object> params, boolean chosen, String key, String select, Object from, Object to) {
		// select must end in the column that between compares, for example ... where CODE; a null
		// key, a column the table lacks, drops the range.
		if (!chosen || key == null)
			return;
		where.append(" and ").append(key).append(" in (").append(select).append(" between ? and ?)");
		params.add(from);
		params.add(to);
	}

	/** the repair prices that start on the start date get their per minute price changed by the percentage and the fixed amount */
	private void updatePerMinutePrices(String table, String scope, Object scopeValue, String keyFilter, List<Object> filterParams, java.sql.Date startDate,
			double percentage, double fixedAmount) throws ServerArchipelException {
		// Binds follow the SQL: factor, amount, scope value, filter binds, start date. Example: 4%
		// and 0.10 turn 0.50 into round(0.50 × 1.04 + 0.10, 4) = 0.62.
		List<Object> params = new ArrayList<Object>(java.util.Arrays.asList(1 + percentage / 100, fixedAmount, scopeValue));
		params.addAll(filterParams);
		params.add(startDate);
		SqlHelper.execute("update " + table + " X set PRICEPERMINUTE = round(PRICEPERMINUTE * ? + ?, 4) where " + scope + keyFilter
				+ " and X.STARTDATE = ?", params.toArray());
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateRentBusinessUnit(long processBusinessUnitID, long customerID, long activityID, long prevProcessBuID) throws ServerArchipelException {
		// The delegate moves the activity to the new process business unit.
		pdCustomerActivities.updateRentBusinessUnit(processBusinessUnitID, customerID, activityID, prevProcessBuID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateSalesPerson(CallbackObject callbackObject, int selectZIPCode, String zipCode, int selectReplace, long currentSalesPersonID, String currentPerson, long newSalesPersonID, String newPerson, boolean canCommit, String text) throws ServerArchipelException {
		// the sales person of the active product list lines of the customers whose visit address has the ZIP code
		// (1 exactly, 2 starting with it) becomes the new one: all lines (selectReplace 1) or only the current person's (2);
		// a test run (canCommit false) shows the customers and rolls back
		ProxyCallbackProgressListener progress = new ProxyCallbackProgressListener(callbackObject);
		progress.startProcess();
		try {
			// selectZIPCode 1 compares the trimmed code exactly, any other value as a prefix with
			// like; zipCode must not be null.
			List<Object[]> customers = SqlHelper.rows("select C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME from CUSTOMER C join ADDRESS A "
					+ "on A.ADDRESS_ID = C.VISITADDRESS_ID where " + (selectZIPCode == 1 ? "A.ZIPCODE = ?" : "A.ZIPCODE like ?")
					+ " order by C.CUSTOMERNUMBER", selectZIPCode == 1 ? zipCode.trim() : zipCode.trim() + "%");
			progress.setNoOfUnitsBar(customers.size());
			// The message names the replaced person, or * when all lines were replaced; customers
			// without changed lines get no message.
			String replaced = selectReplace == 2 ? currentPerson : "*";
			for (Object[] customer : customers) {
				String update = "update PRODUCTLISTPERCUSTOMER set SALESEMPLOYEE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = SYSTIMESTAMP "
						+ "where CUSTOMER_ID = ? and (DATEINACTIVE is null or DATEINACTIVE >= CURRENT_DATE)";
				long userID = getSession().getSysUserProfile().getID();
				int lines = selectReplace == 2
						? SqlHelper.execute(update + " and SALESEMPLOYEE_ID = ?", newSalesPersonID, userID, customer[0], currentSalesPersonID)
						: SqlHelper.execute(update, newSalesPersonID, userID, customer[0]);
				if (lines > 0)
					progress.setMessage(customer[1] + " " + customer[2] + ": " + replaced + " -> " + newPerson + " (" + lines + ")");
				progress.incrementBar();
			}
			// A test run rolls back every update.
			if (!canCommit)
				Transaction.rollback();
		} finally {
			progress.endProcess();
		}
	}

	/**
	 * The row is found by RECNUM and plant number, and number becomes its INSERTSTATUS.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void updateStatusForCRMI(long recID, String plantNumber, Long recNum, int number) throws ServerArchipelException {
		// 0 lists the CRM row as a new customer again, 2 marks it as being taken over
		SqlHelper.execute("update CUSTOMERINTERFACE set INSERTSTATUS = ? where RECNUM = ? and PLANTNUMBER = ?",
				Integer.valueOf(number), recNum, plantNumber);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateTargetUsagesPerBudgetUnit(ArrayList<TargetUsagePerBudgetUnit> data) throws ServerArchipelException {
		// Each target is created or updated in list order.
		for (TargetUsagePerBudgetUnit tubu : data)
			genericCreateOrUpdate(tubu);
	}

	@Override
	public boolean zipCodeExists(SelectionCriteria sc) throws ServerArchipelException {
		// True when any postal code matches sc.
		return !genericGetAll(sc, PostalCode.class).isEmpty();
	}
}
