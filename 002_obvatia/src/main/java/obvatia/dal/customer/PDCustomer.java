package obvatia.dal.customer;

import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.CityCounty;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.States;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.AcquisitionCode;
import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.bl.customer.CommunicationMethod;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CustomerRanking;
import obvatia.bl.product.MISTurnoverSegment;
import obvatia.bl.customer.EDIInfo;
import obvatia.bl.customer.NationalAccount;
import obvatia.bl.customer.VisitingMonth;
import obvatia.bl.customer.CustomerContainerType;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.CustomerLabelLayoutPrice;
import obvatia.bl.customer.CustomerLockerManagement;
import obvatia.bl.delivery.ContainerType;
import obvatia.bl.IPOChild;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.delivery.IPDContainerType;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.FormLayout;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.ServiceTeam;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.garment.StockRoom;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDDeliveryTerm;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dto.DTONumber2;
import obvatia.dto.customer.DTOCustomerInfo;
import obvatia.dto.ra.CustomerDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the customers (table CUSTOMER). The delivery days of a customer are kept in
 * CUSTOMERDELIVERYDAY per type of merchandise, the business units that process or invoice it in
 * CUSTOMERACTIVITIES. The search screens use CustomerPDHelper for their dynamic statement.
 */
@Repository
public class PDCustomer extends PersistenceDelegate<Customer> implements IPDCustomer {

	private static final String LOAD_DELIVERYDAYS = "select CUSTOMERDELIVERYDAY.DAY_ID, DAY.DAYNUMBER, CUSTOMERDELIVERYDAY.DELIVERYTYPE "
			+ "from CUSTOMERDELIVERYDAY, DAY where CUSTOMERDELIVERYDAY.DAY_ID = DAY.DAY_ID and CUSTOMERDELIVERYDAY.CUSTOMER_ID = ? "
			+ "and CUSTOMERDELIVERYDAY.TYPEOFMERCHADISE = ? order by DAY.DAYNUMBER";

	/** the customers that are active on a date: ACTIVE and inside DATEACTIVE / DATEINACTIVE */
	private static final String ACTIVE_ON_DATE = " CUSTOMER.ACTIVE = 'Y' and (CUSTOMER.DATEACTIVE is null or CUSTOMER.DATEACTIVE <= ?) "
			+ "and (CUSTOMER.DATEINACTIVE is null or CUSTOMER.DATEINACTIVE > ?) ";

	/** the customers that a business unit processes (default unit or a customer activity) */
	private static final String PROCESSED_BY_BU = " (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or exists (select 1 from CUSTOMERACTIVITIES CA "
			+ "where CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID and CA.PROCESSBUSINESSUNIT_ID = ?)) ";

	/**
	 * The columns of the customer's settings that its form shows and the program reads (delivery, garments, invoicing),
	 * after the ones above, in the order readSettings and writeSettings take them.
	 */
	private static final String[] SETTINGS = { "CONSIGNMENTNOTELEVEL", "SPLITINVOICESPERACTIVITY", "CONTRACTCOEFFICIENT",
			"NATIONALACCOUNT_ID", "CUSTOMERRANKING_ID", "GARMENTRENTSPECIFICATION", "QUALITYGRADE_ID", "INSURANCEPRICETYPE",
			"INSURANCESTARTDATE", "CODELABELLAYOUT_ID", "DELNOTEFORBULKPUTUPITEMS", "OTHERCUSTOMER_ID", "LOCKERMANAGEMENT",
			"FIRSTISSUEGRADE_ID", "SERVICEEMPLOYEE_ID", "CONSIGNMENTNOTETOEMAIL", "COMMUNICATIONMETHOD_ID", "MINIMUMINVOICEAMOUNT",
			"ALLOWAUTOMATICSALES", "NAMELABELLAYOUT_ID", "SOILCOUNT", "INTERNETORDERING", "CUSTOMGARMENTCHARGE", "CHARGERESIDUALVALUE",
			"CONTRACTUSAGE", "CUSTOMERTYPE", "PLANTDEPARTMENT_ID", "GARMENTBATCHSORTING", "PHASEDDELIVERYWO", "MASTERACCOUNTRELATION",
			"ALLOCATIONMETHOD", "SPLITINVOICES", "OWNEDCONTAINER", "COCNUMBER", "AUTOLOADPACKING", "PRINTLOADOPTIMIZERDOCUMENT",
			"ALLOWPARTIALINVOICING", "DELIVERYTERM_ID", "CHARGELOSSCHARGE", "USEPRODSIZESURCHARGEPRICING", "SCANSONDELIVERYNOTE",
			"CHARGEWASHFIRSTISSUE", "SUPPRESSPRINTDELNOTEBATCH", "WEARERGARMENTSBUDGET", "INSCANBASEDFORECAST", "RETURNLINEN", "STATES_ID",
			"CUSTOMERMARKINGGARMENT", "ORDERINGSTOCKROOM_ID", "EDIINFO_ID", "VATNUMBER", "ILNNUMBER", "RENTPERIOD", "INVOICELAYOUT_ID",
			"DELIVERYNOTELAYOUT_ID", "CONSIGNMENTNOTELAYOUT_ID", "OUTSCANSORT", "EMBLEMSPECIFICATION", "CODEGARMENTSUNIQUELY",
			"SWINGSUITDELIVERY", "CORRECTSHORTAGES", "CORRECTOVERDELIVERIES", "DAYSNOPREPCHARGE", "DAYSSPECIALGRADE", "FIRSTDAYSGRADE_ID",
			"BULKDELIVERY", "USECOVERPAGE", "WEEKLYMININVAMOUNT", "OUTSCANCONFIRMWEARERCHNG", "FLATRATEDTYPECHARGE", "LOADINGPROGRAM",
			"CHARGEPRECHARGES", "CHARGERESTOCKINGFEE", "CHARGESTOCKCHARGE", "COGALLOWEDONLYPLPC", "RETURNRENTWEEKS", "ALLOWCHARGEMINRENT",
			"MINRENTWEEKS", "PREWASHFORGARMENTS", "DEPOSITSTOCKALLOWED", "BOXDELIVERYDOCUMENT", "INOUTSCANCONFIRMDEPT",
			"SHOWREASONCODEOUTSCAN", "MININVOICEPERSPLITGROUP", "USECONTRACTCOEFFICIENT", "STANDARDSBASEDON", "INVWEARERBREAKDOWN",
			"DIRECTINVDELIVERIES", "DIRECTINVCLEANWEIGHTS", "DIRECTINVSOILWEIGHTS", "DIRECTINVSALESNOTES", "DIRECTINVMINIMUMAMOUNT",
			"DIRECTINVALLSERVICES", "ACQUISITIONCODE_ID", "SORTCUSTOMER_ID", "REPAIRSPECIFONINVOICE",
			"MISTURNOVERSEGMENT_ID", "COMPLETNESSCHECKCONTAINER", "CNTUSAGEREPORTCONTACTPERSON_ID", "COUNTYTAXAUTHORITY_ID", "CITYTAXAUTHORITY_ID", "SICCODE" };

	public PDCustomer() {
		TABLENAME = "CUSTOMER";
		TABLE_FIELDS = "CUSTOMER.CUSTOMER_ID,CUSTOMER.CUSTOMERNUMBER,CUSTOMER.NAME,CUSTOMER.SEARCHNAME,CUSTOMER.EXTRANAME1,CUSTOMER.EXTRANAME2,"
				+ "CUSTOMER.ACTIVE,CUSTOMER.DATEACTIVE,CUSTOMER.DATEINACTIVE,CUSTOMER.VISITADDRESS_ID,CUSTOMER.INVOICEADDRESS_ID,CUSTOMER.MAILADDRESS_ID,"
				+ "CUSTOMER.DEFAULTBUSINESSUNIT_ID,CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID,CUSTOMER.DEBTOR_ID,CUSTOMER.MASTERACCOUNT_ID,"
				+ "CUSTOMER.COMMONCUSTOMER_ID,CUSTOMER.CURRENCY_ID,CUSTOMER.COUNTRY_ID,CUSTOMER.LANGUAGE_ID,CUSTOMER.CHAIN_ID,CUSTOMER.TAXABLE,"
				+ "CUSTOMER.VARIABLESERVICES,CUSTOMER.SENDINVOICETO,CUSTOMER.GARMENTINSURANCE,CUSTOMER.RETURNGARMENTS,CUSTOMER.CUSTOMERRELATED,"
				+ "CUSTOMER.MAINCUSTOMERTYPE,CUSTOMER.USESGARMENTDISPENSER,CUSTOMER.USESBUNDLES,CUSTOMER.CHARGEREPAIRS,CUSTOMER.CHARGEREPAIRCOG,"
				+ "CUSTOMER.SUPPRESSPRINTDELNOTE,CUSTOMER.LEGACYCUSTOMERNUMBER,CUSTOMER.EDIMETHOD,CUSTOMER.PAYMENTTYPE,CUSTOMER.PHONENO,CUSTOMER.LEGALNAME,CUSTOMER.REMARK,"
				+ "CUSTOMER.MARKETSEGMENT_ID,CUSTOMER.SALESAREA_ID,CUSTOMER.SERVICETEAM_ID,CUSTOMER.SYSTEMUSER_ID,CUSTOMER.TIMESTAMP,"
				+ "CUSTOMER.INVOICEFREQUENCY_ID,CUSTOMER.STANDARDQTYDEFINITION,CUSTOMER.SEASONAUTOFLAGALLOWED,CUSTOMER.CNTUSAGEREPORTTOEMAIL,CUSTOMER.MASTERACCOUNT"
				+ ",CUSTOMER." + String.join(",CUSTOMER.", SETTINGS);
		LOAD = "select " + TABLE_FIELDS + " from CUSTOMER where CUSTOMER_ID = ? ";
		CREATE = "insert into CUSTOMER (" + TABLE_FIELDS.replace("CUSTOMER.", "") + ") values (" + getParams(49 + SETTINGS.length) + ")";
		STORE = "update CUSTOMER set CUSTOMERNUMBER = ?, NAME = ?, SEARCHNAME = ?, EXTRANAME1 = ?, EXTRANAME2 = ?, ACTIVE = ?, DATEACTIVE = ?, "
				+ "DATEINACTIVE = ?, VISITADDRESS_ID = ?, INVOICEADDRESS_ID = ?, MAILADDRESS_ID = ?, DEFAULTBUSINESSUNIT_ID = ?, "
				+ "DEFAULTINVOICEBUSINESSUNIT_ID = ?, DEBTOR_ID = ?, MASTERACCOUNT_ID = ?, COMMONCUSTOMER_ID = ?, CURRENCY_ID = ?, COUNTRY_ID = ?, "
				+ "LANGUAGE_ID = ?, CHAIN_ID = ?, TAXABLE = ?, VARIABLESERVICES = ?, SENDINVOICETO = ?, GARMENTINSURANCE = ?, RETURNGARMENTS = ?, "
				+ "CUSTOMERRELATED = ?, MAINCUSTOMERTYPE = ?, USESGARMENTDISPENSER = ?, USESBUNDLES = ?, CHARGEREPAIRS = ?, CHARGEREPAIRCOG = ?, "
				+ "SUPPRESSPRINTDELNOTE = ?, LEGACYCUSTOMERNUMBER = ?, EDIMETHOD = ?, PAYMENTTYPE = ?, PHONENO = ?, LEGALNAME = ?, REMARK = ?, "
				+ "MARKETSEGMENT_ID = ?, SALESAREA_ID = ?, SERVICETEAM_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, INVOICEFREQUENCY_ID = ?, STANDARDQTYDEFINITION = ?, "
				+ "SEASONAUTOFLAGALLOWED = ?, CNTUSAGEREPORTTOEMAIL = ?, MASTERACCOUNT = ?, " + String.join(" = ?, ", SETTINGS) + " = ? "
				+ "where CUSTOMER_ID = ? ";
		REMOVE = "delete from CUSTOMER where CUSTOMER_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMER where CUSTOMER_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Customer customer, int idx) throws SQLException {
		customer.setID(rs.getLong(idx++));
		customer.setNumber(rs.getLong(idx++));
		customer.setName(rs.getString(idx++));
		customer.setSearchName(rs.getString(idx++));
		customer.setExtraname1(rs.getString(idx++));
		customer.setExtraname2(rs.getString(idx++));
		customer.setActive("Y".equals(rs.getString(idx++)));
		customer.setDateActive(rs.getDate(idx++));
		customer.setDateInactive(rs.getDate(idx++));
		long id = rs.getLong(idx++);
		customer.setVisitAddress(rs.wasNull() ? null : new Address(id));
		id = rs.getLong(idx++);
		customer.setInvoiceAddress(rs.wasNull() ? null : new Address(id));
		id = rs.getLong(idx++);
		customer.setMailAddress(rs.wasNull() ? null : new Address(id));
		id = rs.getLong(idx++);
		customer.setDefaultBU(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(idx++);
		customer.setDefaultInvoiceBU(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(idx++);
		customer.setDebtor(rs.wasNull() ? null : new Debtor(id));
		id = rs.getLong(idx++);
		customer.setMasterAccount(rs.wasNull() ? null : new MasterAccount(id));
		id = rs.getLong(idx++);
		customer.setCommonCustomer(rs.wasNull() ? null : new Customer(id));
		id = rs.getLong(idx++);
		customer.setCurrency(rs.wasNull() ? null : new Currency(id));
		id = rs.getLong(idx++);
		customer.setCountry(rs.wasNull() ? null : new Country(id));
		id = rs.getLong(idx++);
		customer.setLanguage(rs.wasNull() ? null : new Language(id));
		id = rs.getLong(idx++);
		customer.setChain(rs.wasNull() ? null : new Chain(id));
		customer.setTaxable("Y".equals(rs.getString(idx++)));
		customer.setVariableServices(rs.getInt(idx++));
		customer.setSendInvoiceTo(rs.getInt(idx++));
		customer.setGarmentInsurance(rs.getInt(idx++));
		customer.setReturnGarments(rs.getInt(idx++));
		customer.setCustomerRelated(rs.getInt(idx++));
		customer.setMainCustomerType(rs.getInt(idx++));
		customer.setUsesGarmentDispenser("Y".equals(rs.getString(idx++)));
		customer.setUsesBundles("Y".equals(rs.getString(idx++)));
		customer.setChargeRepairs(rs.getInt(idx++));
		customer.setChargeRepairCog(rs.getInt(idx++));
		customer.setSuppressPrintDelNote("Y".equals(rs.getString(idx++)));
		customer.setLegacyCustomerNumber(rs.getString(idx++));
		customer.setEdiMethod(rs.getInt(idx++));
		customer.setPaymentType(rs.getInt(idx++));
		customer.setPhoneNo(rs.getString(idx++));
		customer.setLegalName(rs.getString(idx++));
		customer.setRemark(rs.getString(idx++));
		id = rs.getLong(idx++);
		customer.setMarketSegment(rs.wasNull() ? null : new MarketSegment(id));
		id = rs.getLong(idx++);
		customer.setSalesArea(rs.wasNull() ? null : new SalesArea(id));
		id = rs.getLong(idx++);
		if (!rs.wasNull()) {
			ServiceTeam team = new ServiceTeam();
			team.setID(id);
			customer.setServiceTeam(team);
		} else
			customer.setServiceTeam(null);
		customer.setSystemUserID(rs.getLong(idx++));
		customer.setTimestamp(rs.getTimestamp(idx++));
		id = rs.getLong(idx++);
		customer.setInvoiceFrequency(rs.wasNull() ? null : new InvoiceFrequency(id));
		// how its standard quantities are defined (1 per day, 2 by delivery date)
		customer.setStandardQtyDefinition(rs.getInt(idx++));
		// the customer form's season auto flag and container usage report to e-mail choices
		customer.setSeasonAutoflagAllowed("Y".equals(rs.getString(idx++)));
		customer.setcNTUsageReportToEmail("Y".equals(rs.getString(idx++)));
		// its use of a master account: 1 none, 2 is a master account, 3 belongs to one
		customer.setUseMasterAccount(rs.getInt(idx++));
		return readSettings(rs, customer, idx);
	}

	/** reads the columns of SETTINGS into the customer; a catalogue's ID as its object */
	private static int readSettings(ResultSet rs, Customer c, int idx) throws SQLException {
		c.setConsignmentNoteLevel(rs.getInt(idx++));
		c.setSplitInvoicesPerActivity(yes(rs, idx++));
		c.setContractCoefficient(rs.getDouble(idx++));
		c.setNationalAccount(ref(rs, idx++, id -> withID(new NationalAccount(), id)));
		c.setCustomerRanking(ref(rs, idx++, CustomerRanking::new));
		c.setGarmentRentSpecification(rs.getInt(idx++));
		c.setQualityGrade(ref(rs, idx++, QualityGrade::new));
		c.setInsurancePriceType(rs.getInt(idx++));
		c.setInsuranceStartDate(rs.getDate(idx++));
		c.setCodeLabelLayout(ref(rs, idx++, LabelLayout::new));
		c.setDelnoteForBulkputupItems(rs.getInt(idx++));
		c.setOtherCustomer(ref(rs, idx++, Customer::new));
		c.setLockerManagement(yes(rs, idx++));
		c.setFirstIssueGrade(ref(rs, idx++, QualityGrade::new));
		c.setServiceEmployee(ref(rs, idx++, Employee::new));
		c.setConsignmentnoteToEmail(yes(rs, idx++));
		c.setCommunicationMethod(ref(rs, idx++, CommunicationMethod::new));
		c.setMinimumInvoiceAmount(rs.getDouble(idx++));
		c.setAllowAutomaticSales(yes(rs, idx++));
		c.setNameLabelLayout(ref(rs, idx++, LabelLayout::new));
		c.setSoilCount(yes(rs, idx++));
		c.setInternetOrdering(yes(rs, idx++));
		c.setCustomGarmentCharge(yes(rs, idx++));
		c.setChargeResidualValue(yes(rs, idx++));
		c.setContractUsage(rs.getInt(idx++));
		c.setCustomerType(rs.getInt(idx++));
		c.setPlantDepartment(ref(rs, idx++, PlantDepartment::new));
		c.setGarmentBatchSorting(rs.getInt(idx++));
		c.setPhasedDeliveryWO(rs.getInt(idx++));
		c.setMasterAccountRelation(rs.getInt(idx++));
		c.setAllocationMethod(rs.getInt(idx++));
		c.setSplitInvoices(rs.getInt(idx++));
		c.setOwnedContainer(rs.getInt(idx++));
		c.setCocNumber(rs.getString(idx++));
		c.setAutoLoadPacking(yes(rs, idx++));
		c.setPrintLoadOptimizerDocument(rs.getByte(idx++));
		c.setAllowPartialInvoicing(yes(rs, idx++));
		c.setDeliveryTerm(ref(rs, idx++, DeliveryTerm::new));
		c.setChargeLossCharge(yes(rs, idx++));
		c.setUseProdSizeSurchargePricing(yes(rs, idx++));
		c.setScansOnDeliveryNote(rs.getInt(idx++));
		c.setChargeWashFirstIssue(yes(rs, idx++));
		c.setSuppressPrintDelNoteBatch(yes(rs, idx++));
		c.setWearerGarmentsBudget(yes(rs, idx++));
		c.setInscanBasedForecast(yes(rs, idx++));
		c.setReturnLinen(rs.getInt(idx++));
		c.setStates(ref(rs, idx++, States::new));
		c.setMarkingGarment(rs.getString(idx++));
		c.setOrderingStockRoom(ref(rs, idx++, StockRoom::new));
		c.setEdiInfo(ref(rs, idx++, id -> withID(new EDIInfo(), id)));
		c.setVatNumber(rs.getString(idx++));
		c.setIlnNumber(rs.getLong(idx++));
		c.setRentPeriod(rs.getInt(idx++));
		c.setInvoiceLayout(ref(rs, idx++, FormLayout::new));
		c.setDeliveryNoteLayout(ref(rs, idx++, FormLayout::new));
		c.setConsignmentNoteLayout(ref(rs, idx++, FormLayout::new));
		c.setOutScanSort(rs.getInt(idx++));
		c.setEmblemSpecification(rs.getInt(idx++));
		c.setCodeGarmentsUniquely(yes(rs, idx++));
		c.setSwingSuitDelivery(yes(rs, idx++));
		c.setCorrectShortages(yes(rs, idx++));
		c.setCorrectOverDeliveries(yes(rs, idx++));
		c.setDaysNoPrepCharge(rs.getShort(idx++));
		c.setDaysSpecialGrade(rs.getShort(idx++));
		c.setFirstDaysGrade(ref(rs, idx++, QualityGrade::new));
		c.setBulkDelivery(yes(rs, idx++));
		c.setUseCoverPage(yes(rs, idx++));
		c.setWeeklyMinInvAmount(yes(rs, idx++));
		c.setOutscanconfirmwearerchng(yes(rs, idx++));
		c.setFlatRatedTypeCharge(yes(rs, idx++));
		c.setLoadingProgram(rs.getString(idx++));
		c.setChargePreCharge(yes(rs, idx++));
		c.setChargeRestockingFee(yes(rs, idx++));
		c.setChargeStockCharge(yes(rs, idx++));
		c.setCOGAllowedOnlyPLPC(yes(rs, idx++));
		c.setReturnRentWeeks(rs.getInt(idx++));
		c.setAllowChargeMinRent(rs.getInt(idx++));
		c.setMinRentWeeks(rs.getInt(idx++));
		c.setPreWashForGarments(rs.getInt(idx++));
		c.setDepositStockAllowed(yes(rs, idx++));
		c.setBoxDeliveryDocument(yes(rs, idx++));
		c.setInOutscanConfirmDept(yes(rs, idx++));
		c.setShowReasonCodeOutscan(yes(rs, idx++));
		c.setMinInvoicePerSplitGroup(yes(rs, idx++));
		c.setUseContractCoefficient(yes(rs, idx++));
		c.setStandardsBasedOn(rs.getInt(idx++));
		c.setInvWearerBreakdown(rs.getInt(idx++));
		c.setDirectInvDeliveries(yes(rs, idx++));
		c.setDirectInvCleanWeights(yes(rs, idx++));
		c.setDirectInvSoilWeights(yes(rs, idx++));
		c.setDirectInvSalesNotes(yes(rs, idx++));
		c.setDirectInvMinimumAmount(rs.getDouble(idx++));
		c.setDirectInvAllServices(yes(rs, idx++));
		c.setAcquisitionCode(ref(rs, idx++, id -> withID(new AcquisitionCode(), id)));
		c.setSortCustomer(ref(rs, idx++, Customer::new));
		c.setRepairSpecifOnInvoice(rs.getInt(idx++));
		c.setMisTurnoverSegment(ref(rs, idx++, MISTurnoverSegment::new));
		c.setCompletnessCheckContainer(yes(rs, idx++));
		c.setcNTUsageReportContactPerson(ref(rs, idx++, ContactPerson::new));
		c.setCountyTaxAuthority(ref(rs, idx++, id -> withID(new CityCounty(), id)));
		c.setCityTaxAuthority(ref(rs, idx++, id -> withID(new CityCounty(), id)));
		c.setSicCode(rs.getString(idx++));
		return idx;
	}

	/** sets the columns of SETTINGS from the customer, from the parameter at index on */
	private static int writeSettings(PreparedStatement st, Customer c, int i) throws SQLException {
		st.setInt(i++, c.getConsignmentNoteLevel());
		setYes(st, i++, c.isSplitInvoicesPerActivity());
		st.setDouble(i++, c.getContractCoefficient());
		setRef(st, i++, c.getNationalAccount());
		setRef(st, i++, c.getCustomerRanking());
		st.setInt(i++, c.getGarmentRentSpecification());
		setRef(st, i++, c.getQualityGrade());
		st.setInt(i++, c.getInsurancePriceType());
		st.setDate(i++, c.getInsuranceStartDate());
		setRef(st, i++, c.getCodeLabelLayout());
		st.setInt(i++, c.getDelnoteForBulkputupItems());
		setRef(st, i++, c.getOtherCustomer());
		setYes(st, i++, c.isLockerManagement());
		setRef(st, i++, c.getFirstIssueGrade());
		setRef(st, i++, c.getServiceEmployee());
		setYes(st, i++, c.isConsignmentnoteToEmail());
		setRef(st, i++, c.getCommunicationMethod());
		st.setDouble(i++, c.getMinimumInvoiceAmount());
		setYes(st, i++, c.isAllowAutomaticSales());
		setRef(st, i++, c.getNameLabelLayout());
		setYes(st, i++, c.isSoilCount());
		setYes(st, i++, c.isInternetOrdering());
		setYes(st, i++, c.isCustomGarmentCharge());
		setYes(st, i++, c.isChargeResidualValue());
		st.setInt(i++, c.getContractUsage());
		st.setInt(i++, c.getCustomerType());
		setRef(st, i++, c.getPlantDepartment());
		st.setInt(i++, c.getGarmentBatchSorting());
		st.setInt(i++, c.getPhasedDeliveryWO());
		st.setInt(i++, c.getMasterAccountRelation());
		st.setInt(i++, c.getAllocationMethod());
		st.setInt(i++, c.getSplitInvoices());
		st.setInt(i++, c.getOwnedContainer());
		st.setString(i++, c.getCocNumber());
		setYes(st, i++, c.isAutoLoadPacking());
		st.setByte(i++, c.getPrintLoadOptimizerDocument());
		setYes(st, i++, c.isAllowPartialInvoicing());
		setRef(st, i++, c.getDeliveryTerm());
		setYes(st, i++, c.isChargeLossCharge());
		setYes(st, i++, c.isUseProdSizeSurchargePricing());
		st.setInt(i++, c.getScansOnDeliveryNote());
		setYes(st, i++, c.isChargeWashFirstIssue());
		setYes(st, i++, c.isSuppressPrintDelNoteBatch());
		setYes(st, i++, c.isWearerGarmentsBudget());
		setYes(st, i++, c.isInscanBasedForecast());
		st.setInt(i++, c.getReturnLinen());
		setRef(st, i++, c.getStates());
		st.setString(i++, c.getMarkingGarment());
		setRef(st, i++, c.getOrderingStockRoom());
		setRef(st, i++, c.getEdiInfo());
		st.setString(i++, c.getVatNumber());
		st.setLong(i++, c.getIlnNumber());
		st.setInt(i++, c.getRentPeriod());
		setRef(st, i++, c.getInvoiceLayout());
		setRef(st, i++, c.getDeliveryNoteLayout());
		setRef(st, i++, c.getConsignmentNoteLayout());
		st.setInt(i++, c.getOutScanSort());
		st.setInt(i++, c.getEmblemSpecification());
		setYes(st, i++, c.isCodeGarmentsUniquely());
		setYes(st, i++, c.isSwingSuitDelivery());
		setYes(st, i++, c.isCorrectShortages());
		setYes(st, i++, c.isCorrectOverDeliveries());
		st.setShort(i++, c.getDaysNoPrepCharge());
		st.setShort(i++, c.getDaysSpecialGrade());
		setRef(st, i++, c.getFirstDaysGrade());
		setYes(st, i++, c.isBulkDelivery());
		setYes(st, i++, c.isUseCoverPage());
		setYes(st, i++, c.isWeeklyMinInvAmount());
		setYes(st, i++, c.isOutscanconfirmwearerchng());
		setYes(st, i++, c.isFlatRatedTypeCharge());
		st.setString(i++, c.getLoadingProgram());
		setYes(st, i++, c.isChargePreCharge());
		setYes(st, i++, c.isChargeRestockingFee());
		setYes(st, i++, c.isChargeStockCharge());
		setYes(st, i++, c.isCOGAllowedOnlyPLPC());
		st.setInt(i++, c.getReturnRentWeeks());
		st.setInt(i++, c.getAllowChargeMinRent());
		st.setInt(i++, c.getMinRentWeeks());
		st.setInt(i++, c.getPreWashForGarments());
		setYes(st, i++, c.isDepositStockAllowed());
		setYes(st, i++, c.isBoxDeliveryDocument());
		setYes(st, i++, c.isInOutscanConfirmDept());
		setYes(st, i++, c.isShowReasonCodeOutscan());
		setYes(st, i++, c.isMinInvoicePerSplitGroup());
		setYes(st, i++, c.isUseContractCoefficient());
		st.setInt(i++, c.getStandardsBasedOn());
		st.setInt(i++, c.getInvWearerBreakdown());
		setYes(st, i++, c.isDirectInvDeliveries());
		setYes(st, i++, c.isDirectInvCleanWeights());
		setYes(st, i++, c.isDirectInvSoilWeights());
		setYes(st, i++, c.isDirectInvSalesNotes());
		st.setDouble(i++, c.getDirectInvMinimumAmount());
		setYes(st, i++, c.isDirectInvAllServices());
		setRef(st, i++, c.getAcquisitionCode());
		setRef(st, i++, c.getSortCustomer());
		st.setInt(i++, c.getRepairSpecifOnInvoice());
		setRef(st, i++, c.getMisTurnoverSegment());
		setYes(st, i++, c.isCompletnessCheckContainer());
		setRef(st, i++, c.getcNTUsageReportContactPerson());
		setRef(st, i++, c.getCountyTaxAuthority());
		setRef(st, i++, c.getCityTaxAuthority());
		st.setString(i++, c.getSicCode());
		return i;
	}

	private static boolean yes(ResultSet rs, int idx) throws SQLException {
		return "Y".equals(rs.getString(idx));
	}

	private static void setYes(PreparedStatement stmt, int index, boolean value) throws SQLException {
		stmt.setString(index, value ? "Y" : "N");
	}

	/** @return the catalogue object of the ID in the column, null when the column is empty */
	private static <T> T ref(ResultSet rs, int idx, java.util.function.LongFunction<T> object) throws SQLException {
		long id = rs.getLong(idx);
		return rs.wasNull() ? null : object.apply(id);
	}

	private static <T extends obvatia.bl.PersistentObject> T withID(T po, long id) {
		po.setID(id);
		return po;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Customer customer) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, customer.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, customer, 1);
		} finally {
			DbUtils.close(rs);
		}
		if (customer.getVisitAddress() != null)
			getPD(IPDAddress.class).loadInfo(customer.getVisitAddress(), false);
		loadDebtorAndMasterAccount(customer);
		customer.setVisitingMonths(loadVisitingMonths(customer));
		customer.setTransportArticles(getPD(IPDCustomerTransportArticle.class).loadAll(customer.getID()));
		ArrayList<CustomerBudgetProtection> protection = getPD(IPDCustomerBudgetProtection.class).loadAll(customer.getID());
		customer.setCustomerBudgetProtection(protection.isEmpty() ? null : protection.get(0));
		// its web portal options and locker management (which the web login and the customer's retrieval read), its clusters
		// (which the web service's update replaces) and its allowed container types
		customer.setAllCustomersPerCluster(getPD(IPDCustomersPerCluster.class).loadAll(customer.getID()));
		if (exists("select 1 from CUSTOMERINTERNETOPTIONS where CUSTOMER_ID = ?", customer.getID())) {
			customer.setCustomerInternetOptions(new CustomerInternetOptions());
			customer.getCustomerInternetOptions().setID(customer.getID());
			getPD(IPDCustomerInternetOptions.class).load(customer.getCustomerInternetOptions());
		}
		customer.setCustomerLockerManagement(getPD(IPDCustomerLockerManagement.class).loadIfExists(customer.getID()));
		ArrayList<CustomerContainerType> containerTypes = new ArrayList<CustomerContainerType>();
		for (Object id : queryList("select CONTAINERTYPE_ID from CUSTOMERCONTAINERTYPE where CUSTOMER_ID = ? order by CONTAINERTYPE_ID", customer.getID())) {
			CustomerContainerType type = new CustomerContainerType();
			type.setContainerType(new ContainerType(((Number) id).longValue()));
			getPD(IPDContainerType.class).load(type.getContainerType());
			containerTypes.add(type);
		}
		customer.setCustomerContainerTypes(containerTypes.isEmpty() ? null : containerTypes);
	}

	/**
	 * The customer's debtor and master account (itself where it is its own) with the number and name that its form's fields
	 * show and compare with the customer's own number.
	 */
	private void loadDebtorAndMasterAccount(Customer customer) throws ServerArchipelException {
		for (Customer other : new Customer[] { customer.getDebtor(), customer.getMasterAccount() })
			if (other != null)
				for (Object[] row : obvatia.dal.SqlHelper.rows("select CUSTOMERNUMBER, NAME from CUSTOMER where CUSTOMER_ID = ?", other.getID())) {
					other.setNumber(((Number) row[0]).longValue());
					other.setName((String) row[1]);
				}
	}

	/** @return the months in which the customer is visited (VISITINGMONTH), in their order */
	private ArrayList<VisitingMonth> loadVisitingMonths(Customer customer) throws SQLException {
		ArrayList<VisitingMonth> months = new ArrayList<VisitingMonth>();
		try (PreparedStatement stmt = Transaction.getConnection().prepareStatement("select MONTH from VISITINGMONTH where CUSTOMER_ID = ? order by MONTH")) {
			stmt.setLong(1, customer.getID());
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					VisitingMonth month = new VisitingMonth();
					month.setCustomer(customer);
					month.setMonth(rs.getInt(1));
					months.add(month);
				}
			}
		}
		return months;
	}

	/** the visiting months the customer carries replace its stored ones, those flagged for deletion left out */
	private void storeVisitingMonths(Customer customer) throws ServerArchipelException {
		if (customer.getVisitingMonths() == null)
			return;
		update("delete from VISITINGMONTH where CUSTOMER_ID = ?", customer.getID());
		for (Object o : customer.getVisitingMonths())
			if (((VisitingMonth) o).getDbFlag() != 'D')
				update("insert into VISITINGMONTH (CUSTOMER_ID, MONTH) values (?, ?)", customer.getID(), ((VisitingMonth) o).getMonth());
	}

	/**
	 * The customers of the criteria. As the search field's CustomerPDHelper reads them: businessunit_id the customers of the
	 * business unit (default, default invoicing or an activity's invoicing or processing unit), DPbusinessunit_id those
	 * it processes (default or an activity's processing unit), customercluster or CUSTOMERSPERCLUSTER.CLUSTER_ID those of
	 * the invoice cluster.
	 */
	/** a column compared (= or <>) with no value is IS NULL or IS NOT NULL */
	private static void compareNullAsIsNull(SelectionCriteria sc) {
		for (SelectionCriteria.ConditionObject c : sc.getConditions())
			if (c.value == null && (c.relOperator == 1 || c.relOperator == 2) && getDBColumnByPropertyName(c.field) != null)
				c.relOperator = c.relOperator == 1 ? 13 : 14;
	}

	@Override
	public ArrayList<Customer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		if (sc == null)
			sc = new SelectionCriteria();
		// the insurance company combo's CustomerRole = null: the customers whose billing info names no role
		compareNullAsIsNull(sc);
		String filters = "";
		ArrayList<Object> params = new ArrayList<Object>();
		SelectionCriteria.ConditionObject co;
		while ((co = sc.getAndRemoveCondition("businessunit_id")) != null) {
			filters += " and (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID = ? or CUSTOMER.CUSTOMER_ID in "
					+ "(select CUSTOMER_ID from CUSTOMERACTIVITIES CA where CA.INVOICEBUSINESSUNIT_ID = ? or CA.PROCESSBUSINESSUNIT_ID = ?))";
			params.addAll(java.util.Collections.nCopies(4, co.value));
		}
		while ((co = sc.getAndRemoveCondition("DPbusinessunit_id")) != null) {
			filters += " and" + PROCESSED_BY_BU;
			params.addAll(java.util.Collections.nCopies(2, co.value));
		}
		while ((co = sc.getAndRemoveCondition("customercluster")) != null || (co = sc.getAndRemoveCondition("CUSTOMERSPERCLUSTER.CLUSTER_ID")) != null) {
			filters += " and CUSTOMER.CUSTOMER_ID in (select CPC.CUSTOMER_ID from CUSTOMERSPERCLUSTER CPC where CPC.CLUSTER_ID = ?)";
			params.add(co.value);
		}
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from CUSTOMER where 1 = 1" + filters
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by CUSTOMER.CUSTOMERNUMBER");
			bind(stmt, params.toArray());
			if (sqlWhere != null)
				doBindVariables(params.size() + 1, stmt, sc);
			return readCustomers(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList<Customer> getCustomerDetails(SelectionCriteria sc) throws ServerArchipelException {
		SelectionCriteria.ConditionObject bu = sc.getConditionForField("businessunit_id");
		sc.removeCondition(bu);
		sc.removeCondition(sc.getConditionForField("RowHelperForCustomerLimitedAccess"));
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from CUSTOMER where "
					+ "(CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID = ? or CUSTOMER.CUSTOMER_ID in "
					+ "(select CUSTOMER_ID from CUSTOMERACTIVITIES CA where CA.INVOICEBUSINESSUNIT_ID = ? or CA.PROCESSBUSINESSUNIT_ID = ?)) "
					+ (sqlWhere != null ? "and " + sqlWhere : "") + " order by CUSTOMER.CUSTOMERNUMBER");
			for (int i = 1; i <= 4; i++)
				stmt.setLong(i, ((Long) bu.value).longValue());
			doBindVariables(5, stmt, sc);
			// the grid shows the zip code and city of the visit address, and the numbers of the debtor and master account
			ArrayList<Customer> customers = readCustomers(stmt);
			for (Customer c : customers) {
				c.setVisitAddress(loadAddress(c.getVisitAddress()));
				loadDebtorAndMasterAccount(c);
			}
			return customers;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private ArrayList<Customer> readCustomers(PreparedStatement stmt) throws SQLException {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			ArrayList<Customer> customers = new ArrayList<Customer>();
			while (rs.next()) {
				Customer customer = new Customer();
				readDataIntoObject(rs, customer, 1);
				customers.add(customer);
			}
			return customers;
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void setRef(PreparedStatement stmt, int index, obvatia.bl.PersistentObject po) throws SQLException {
		if (po == null)
			stmt.setNull(index, Types.NUMERIC);
		else
			stmt.setLong(index, po.getID());
	}

	private long createOrStore(PreparedStatement stmt, Customer customer, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = customer.getID();
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "CUSTOMER");
			customer.setID(id);
			stmt.setLong(index++, id);
		}
		// a customer that names no debtor or master account is its own, as the customer search joins them and picks the debtors
		if (customer.getDebtor() == null || customer.getDebtor().getID() <= 0)
			customer.setDebtor(new Debtor(id));
		if (customer.getMasterAccount() == null || customer.getMasterAccount().getID() <= 0)
			customer.setMasterAccount(new MasterAccount(id));
		stmt.setLong(index++, customer.getNumber());
		stmt.setString(index++, customer.getName());
		stmt.setString(index++, customer.getSearchName());
		stmt.setString(index++, customer.getExtraname1());
		stmt.setString(index++, customer.getExtraname2());
		stmt.setString(index++, customer.isActive() ? "Y" : "N");
		stmt.setDate(index++, customer.getDateActive());
		stmt.setDate(index++, customer.getDateInactive());
		setRef(stmt, index++, customer.getVisitAddress());
		setRef(stmt, index++, customer.getInvoiceAddress());
		setRef(stmt, index++, customer.getMailAddress());
		setRef(stmt, index++, customer.getDefaultBU());
		setRef(stmt, index++, customer.getDefaultInvoiceBU());
		setRef(stmt, index++, customer.getDebtor());
		setRef(stmt, index++, customer.getMasterAccount());
		setRef(stmt, index++, customer.getCommonCustomer());
		setRef(stmt, index++, customer.getCurrency());
		setRef(stmt, index++, customer.getCountry());
		setRef(stmt, index++, customer.getLanguage());
		setRef(stmt, index++, customer.getChain());
		stmt.setString(index++, customer.isTaxable() ? "Y" : "N");
		stmt.setInt(index++, customer.getVariableServices());
		stmt.setInt(index++, customer.getSendInvoiceTo());
		stmt.setInt(index++, customer.getGarmentInsurance());
		stmt.setInt(index++, customer.getReturnGarments());
		stmt.setInt(index++, customer.getCustomerRelated());
		stmt.setInt(index++, customer.getMainCustomerType());
		stmt.setString(index++, customer.isUsesGarmentDispenser() ? "Y" : "N");
		stmt.setString(index++, customer.isUsesBundles() ? "Y" : "N");
		stmt.setInt(index++, customer.getChargeRepairs());
		stmt.setInt(index++, customer.getChargeRepairCog());
		stmt.setString(index++, customer.isSuppressPrintDelNote() ? "Y" : "N");
		stmt.setString(index++, customer.getLegacyCustomerNumber());
		stmt.setInt(index++, customer.getEdiMethod());
		stmt.setInt(index++, customer.getPaymentType());
		stmt.setString(index++, customer.getPhoneNo());
		stmt.setString(index++, customer.getLegalName());
		stmt.setString(index++, customer.getRemark());
		setRef(stmt, index++, customer.getMarketSegment());
		setRef(stmt, index++, customer.getSalesArea());
		setRef(stmt, index++, customer.getServiceTeam());
		stmt.setLong(index++, sysUserID);
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		setRef(stmt, index++, customer.getInvoiceFrequency());
		stmt.setInt(index++, customer.getStandardQtyDefinition());
		stmt.setString(index++, customer.isSeasonAutoflagAllowed() ? "Y" : "N");
		stmt.setString(index++, customer.iscNTUsageReportToEmail() ? "Y" : "N");
		stmt.setInt(index++, customer.getUseMasterAccount());
		index = writeSettings(stmt, customer, index);
		if (!createOperation)
			stmt.setLong(index++, id);
		int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		customer.setSystemUserID(sysUserID);
		customer.setTimestamp(timestamp);
		return id;
	}

	/** the customer's visit address is stored with it, as its own address row, before the customer names it */
	@Override
	protected void actionsBeforeCreatePO(Customer customer) throws ServerArchipelException {
		genericCreateOrStoreInfo(customer.getVisitAddress());
	}

	@Override
	protected void actionsBeforeStorePO(Customer customer) throws ServerArchipelException {
		actionsBeforeCreatePO(customer);
	}

	/** a new customer's parts are stored with it, as a stored customer's are */
	@Override
	protected void actionsAfterCreatePO(Customer customer) throws ServerArchipelException {
		actionsAfterStorePO(customer);
	}

	/**
	 * The customer's billing info (its payment terms, pay-by customer, invoice address, ...) and visiting months are stored
	 * with it, and the parts that its form edits in their own dialogs (transport articles, budget protection) as their
	 * flags ask.
	 */
	@Override
	protected void actionsAfterStorePO(Customer customer) throws ServerArchipelException {
		storeBillingInfo(customer);
		storeVisitingMonths(customer);
		genericStoreAll(customer.getID(), customer.getTransportArticles());
		if (customer.getCustomerBudgetProtection() != null)
			genericStoreAll(customer.getID(), new ArrayList<CustomerBudgetProtection>(List.of(customer.getCustomerBudgetProtection())));
		storeParts(customer);
	}

	/**
	 * The parts that share the customer's ID (its web portal options and locker management) and the prices and container
	 * types it carries: its preparation charges, label layout prices, garment insurance, restocking fee, stock charge and
	 * locker prices (rent 1, service 2) as their flags ask; its clusters ('I' added, 'D' removed); its allowed container types
	 * replace the stored ones.
	 */
	private void storeParts(Customer customer) throws ServerArchipelException {
		long id = customer.getID();
		CustomerInternetOptions options = customer.getCustomerInternetOptions();
		if (options != null) {
			options.setID(id);
			if (exists("select 1 from CUSTOMERINTERNETOPTIONS where CUSTOMER_ID = ?", id))
				getPD(IPDCustomerInternetOptions.class).store(options);
			else
				getPD(IPDCustomerInternetOptions.class).create(options);
		}
		CustomerLockerManagement locker = customer.getCustomerLockerManagement();
		if (locker != null) {
			locker.setID(id);
			IPDCustomerLockerManagement pd = getPD(IPDCustomerLockerManagement.class);
			if (pd.loadIfExists(id) != null)
				pd.store(locker);
			else
				pd.create(locker);
			storePrices("CUSTOMERLOCKERPRICE", id, locker.getAllRentPrices(), 1);
			storePrices("CUSTOMERLOCKERPRICE", id, locker.getAllServicePrices(), 2);
		}
		genericStoreAll(id, customer.getAllPrepChargePrices());
		if (customer.getAllCodeLabelLayoutPrices() instanceof ArrayList)
			genericStoreAll(id, (ArrayList<CustomerLabelLayoutPrice>) customer.getAllCodeLabelLayoutPrices());
		storePrices("CUSTOMERINSURANCEPRICE", id, customer.getAllInsurancePrices(), null);
		storePrices("CUSTOMERRESTOCKINGFEEPRICE", id, customer.getAllRestockingFeePrices(), null);
		storePrices("CUSTOMERSTOCKCHARGEPRICE", id, customer.getAllStockChargePrices(), null);
		getPD(IPDCustomersPerCluster.class).storeAll(id, customer.getAllCustomersPerCluster());
		if (customer.getCustomerContainerTypes() != null) {
			update("delete from CUSTOMERCONTAINERTYPE where CUSTOMER_ID = ?", id);
			for (CustomerContainerType type : customer.getCustomerContainerTypes())
				if (type.getDbFlag() != 'D' && type.getContainerType() != null)
					update("insert into CUSTOMERCONTAINERTYPE (CUSTOMER_ID, CONTAINERTYPE_ID) values (?, ?)", id, type.getContainerType().getID());
		}
	}

	/** stores the customer's prices of the price table as their flags ask ('D' removed, 'U' changed, 'I' added), of the type when given */
	private void storePrices(String table, long customerID, Object prices, Integer priceType) throws ServerArchipelException {
		if (!(prices instanceof List))
			return;
		for (Object o : (List<?>) prices) {
			IPOPrice price = (IPOPrice) o;
			long priceID = ((obvatia.bl.PersistentObject) o).getID();
			Timestamp now = new Timestamp(System.currentTimeMillis());
			switch (((IPOChild) o).getDbFlag()) {
			case 'D':
				update("delete from " + table + " where " + table + "_ID = ?", priceID);
				break;
			case 'U':
				update("update " + table + " set PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + table + "_ID = ?",
						price.getPrice(), toSqlDate(price.getStartDate()), getSysUserID(), now, priceID);
				break;
			case 'I':
				priceID = getSequenceNextVal("SEQ_" + table);
				update("insert into " + table + " (" + table + "_ID, CUSTOMER_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP"
						+ (priceType == null ? ") values (?, ?, ?, ?, ?, ?)" : ", PRICETYPE) values (?, ?, ?, ?, ?, ?, ?)"),
						priceType == null ? new Object[] { priceID, customerID, price.getPrice(), toSqlDate(price.getStartDate()), getSysUserID(), now }
								: new Object[] { priceID, customerID, price.getPrice(), toSqlDate(price.getStartDate()), getSysUserID(), now, priceType });
				price.setID(priceID);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Stores the customer's billing info, which shares the customer's ID, when the customer carries one; the
	 * billing info makes or keeps its invoice address, which the customer then names.
	 */
	private void storeBillingInfo(Customer customer) throws ServerArchipelException {
		CustomerBillingInfo info = customer.getCustomerBillingInfo();
		if (info == null)
			return;
		info.setID(customer.getID());
		IPDCustomerBillingInfo pd = getPD(IPDCustomerBillingInfo.class);
		if (pd.existsCBIForCustomer(customer.getID()))
			pd.store(info);
		else
			pd.create(info);
		customer.setInvoiceAddress(info.getInvoiceAddress());
		update("update CUSTOMER set INVOICEADDRESS_ID = ? where CUSTOMER_ID = ?",
				info.getInvoiceAddress() == null ? null : info.getInvoiceAddress().getID(), customer.getID());
	}

	@Override
	public long create(PreparedStatement stmt, Customer customer, long sysUserID) throws Exception {
		long id = createOrStore(stmt, customer, sysUserID, true);
		update(CREATELINK, id, id, customer.getNumber(), customer.getName(), customer.getLanguage() == null ? null : customer.getLanguage().getID());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Customer customer, long sysUserID) throws Exception {
		createOrStore(stmt, customer, sysUserID, false);
		update(STORELINK, customer.getNumber(), customer.getName(), customer.getLanguage() == null ? null : customer.getLanguage().getID(), customer.getID());
	}

	/**
	 * The link row keeps number, name and language code of a customer under the customer's ID, which the rows that name the
	 * customer (CUSTOMER_LINK_ID) hold; it outlives the customer, whose ID it then no longer holds.
	 */
	private static final String CREATELINK = "insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID, CUSTOMERNUMBER, NAME, LANGUAGECODE) "
			+ "values (?, ?, ?, ?, (select CODE from LANGUAGES where LANGUAGE_ID = ?))";
	private static final String STORELINK = "update CUSTOMER_LINK set CUSTOMERNUMBER = ?, NAME = ?, "
			+ "LANGUAGECODE = (select CODE from LANGUAGES where LANGUAGE_ID = ?) where CUSTOMER_ID = ?";

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		update("update CUSTOMER_LINK set CUSTOMER_ID = null where CUSTOMER_ID = ?", id);
	}

	/** @return the CUSTOMER column of a customer property (any case), or null for a property without column */
	public static String getDBColumnByPropertyName(String property) {
		switch (property.toLowerCase()) {
		case "id":
		case "customer_id":
		case "customerid":
			return "CUSTOMER.CUSTOMER_ID";
		case "number":
		case "customernumber":
			return "CUSTOMER.CUSTOMERNUMBER";
		case "name":
			return "CUSTOMER.NAME";
		case "searchname":
			return "CUSTOMER.SEARCHNAME";
		case "extraname1":
			return "CUSTOMER.EXTRANAME1";
		case "active":
		case "active_yn":
			return "CUSTOMER.ACTIVE";
		case "dateactive":
			return "CUSTOMER.DATEACTIVE";
		case "dateinactive":
			return "CUSTOMER.DATEINACTIVE";
		case "debtor":
		case "debtor_id":
			return "CUSTOMER.DEBTOR_ID";
		case "masteraccount":
		case "masteraccount_id":
		case "masteraccountid":
			return "CUSTOMER.MASTERACCOUNT_ID";
		case "defaultbu":
		case "defaultbu_id":
			return "CUSTOMER.DEFAULTBUSINESSUNIT_ID";
		case "commoncustomer_id":
			return "CUSTOMER.COMMONCUSTOMER_ID";
		case "chain":
		case "chain_id":
			return "CUSTOMER.CHAIN_ID";
		case "country":
		case "country_id":
			return "CUSTOMER.COUNTRY_ID";
		case "currency":
		case "currency_id":
			return "CUSTOMER.CURRENCY_ID";
		case "language":
		case "language_id":
			return "CUSTOMER.LANGUAGE_ID";
		case "customerrelated":
			return "CUSTOMER.CUSTOMERRELATED";
		case "phoneno":
			return "CUSTOMER.PHONENO";
		case "legacycustomernumber":
			return "CUSTOMER.LEGACYCUSTOMERNUMBER";
		case "seasonautoflagallowed":
			return "CUSTOMER.SEASONAUTOFLAGALLOWED";
		case "paymenttype":
			return "CUSTOMER.PAYMENTTYPE";
		case "invoicefrequency":
		case "invoicefrequency_id":
			return "CUSTOMER.INVOICEFREQUENCY_ID";
		case "contractusage":
			return "CUSTOMER.CONTRACTUSAGE";
		case "consignmentlevel":
			return "CUSTOMER.CONSIGNMENTNOTELEVEL";
		case "ownedcontainer":
			return "CUSTOMER.OWNEDCONTAINER";
		case "usesgarmentdispenser":
			return "CUSTOMER.USESGARMENTDISPENSER";
		case "usewearergarmentsbudget":
			return "CUSTOMER.WEARERGARMENTSBUDGET";
		case "internet_ordering":
			return "CUSTOMER.INTERNETORDERING";
		case "othercustomer_id":
			return "CUSTOMER.OTHERCUSTOMER_ID";
		case "customerranking_id":
			return "CUSTOMER.CUSTOMERRANKING_ID";
		case "plantdepartment_id":
			return "CUSTOMER.PLANTDEPARTMENT_ID";
		case "main_locker_customer_type":
			return "CUSTOMER.MAINCUSTOMERTYPE";
		case "bonuspaidto":
			return "CUSTOMER.BONUSPAIDTO";
		// the business units of the customer's activities, joined by CustomerPDHelper under these aliases
		case "invoicedbu_id":
			return "CUSTOMERACTIVITIESI.INVOICEBUSINESSUNIT_ID";
		case "processedbu_id":
			return "CUSTOMERACTIVITIESP.PROCESSBUSINESSUNIT_ID";
		// the pay-by type of the customer's billing info and the web wearers option of its internet options
		case "ispaybycustomer":
			return "(select CBIP.PAYBYCUSTOMER from CUSTOMERBILLINGINFO CBIP where CBIP.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID)";
		case "allowwebwearers":
			return "(select CIOW.ALLOWWEBWEARERS from CUSTOMERINTERNETOPTIONS CIOW where CIOW.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID)";
		// the role of the customer's billing info
		case "customerrole":
			return "(select CBIR.CUSTOMERROLE from CUSTOMERBILLINGINFO CBIR where CBIR.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID)";
		default:
			return null;
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		return getDBColumnByPropertyName(property);
	}

	/** Public for CustomerPDHelper, which builds the contact person filters with it. */
	@Override
	public String getOneWhereClause(String fieldName, String propertyName, int relOperator, String value, boolean buildValue) {
		return super.getOneWhereClause(fieldName, propertyName, relOperator, value, buildValue);
	}

	// ---------------------------------------------------------------- small query helpers

	private static void bind(PreparedStatement stmt, Object[] params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			Object p = params[i];
			if (p == null)
				stmt.setNull(i + 1, Types.VARCHAR);
			else if (p instanceof java.util.Date && !(p instanceof Date) && !(p instanceof Timestamp))
				stmt.setDate(i + 1, new Date(((java.util.Date) p).getTime()));
			else
				stmt.setObject(i + 1, p);
		}
	}

	/** @return the first column of the first row, or null when there is no row */
	private Object queryValue(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, params);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	/** @return the first column of the rows */
	private ArrayList<Object> queryList(String sql, Object... params) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		for (Object[] row : obvatia.dal.SqlHelper.rows(sql, params))
			values.add(row[0]);
		return values;
	}

	private long queryLong(String sql, long ifNone, Object... params) throws ServerArchipelException {
		Object v = queryValue(sql, params);
		return v == null ? ifNone : ((Number) v).longValue();
	}

	private boolean exists(String sql, Object... params) throws ServerArchipelException {
		return queryValue(sql, params) != null;
	}

	private boolean queryYes(String sql, Object... params) throws ServerArchipelException {
		return "Y".equals(queryValue(sql, params));
	}

	/** @return the customers (columns TABLE_FIELDS) that the statement selects */
	private ArrayList<Customer> queryCustomers(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, params);
			return readCustomers(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private Customer queryCustomer(String sql, Object... params) throws ServerArchipelException {
		ArrayList<Customer> list = queryCustomers(sql, params);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	private void update(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, params);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	private static Date toSqlDate(java.util.Date date) {
		return date == null ? null : (date instanceof Date ? (Date) date : new Date(date.getTime()));
	}

	// ---------------------------------------------------------------- IPDCustomer

	/** @return true if another customer uses the customer as its common customer */
	@Override
	public boolean existsCommonCustomer(long customerID) throws ServerArchipelException {
		return exists("select 1 from CUSTOMER where COMMONCUSTOMER_ID = ? and CUSTOMER_ID <> ?", customerID, customerID);
	}

	/** @return the IDs of the other customers that have the customer as master account */
	@Override
	public ArrayList existsCustomersForMasterAccount(long customerID) throws ServerArchipelException {
		ArrayList<Long> ids = new ArrayList<Long>();
		ArrayList<Customer> list = queryCustomers("select " + TABLE_FIELDS + " from CUSTOMER where MASTERACCOUNT_ID = ? and CUSTOMER_ID <> ?",
				customerID, customerID);
		if (list != null)
			for (Customer c : list)
				ids.add(c.getID());
		return ids;
	}

	/** @return true if the customer has a standard delivery line that is no longer active */
	@Override
	public boolean existsNonActiveSDLPerCustomer(long customerID) throws ServerArchipelException {
		return exists("select 1 from STANDARDDELIVERYLINE SDL, PRODUCTLISTPERCUSTOMER PLPC "
				+ "where SDL.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID and PLPC.CUSTOMER_ID = ? "
				+ "and SDL.DATEINACTIVE is not null and SDL.DATEINACTIVE <= SYSDATE", customerID);
	}

	/**
	 * Writes the customer for the Axapta (DK) financial system as CUST_[plant]_[number].xml in the
	 * plant's EXPDIRAXAPTA folder, in the attribute form of the other Axapta files (ACCOUNTNR as in
	 * the payment conditions Axapta sends back). Nothing is written without the AXAPTADK module.
	 */
	@Override
	public void export_AxaptaDK(Customer customer, Contact contact) throws ServerArchipelException {
		Writer out = null;
		try {
			Customer c = new Customer(customer.getID());
			loadInfo(c);
			loadDefaultBU(c);
			if (c.getDefaultBU() == null || c.getDefaultBU().getPlant() == null)
				return;
			Plant plant = c.getDefaultBU().getPlant();
			plant.setCode((String) queryValue("select CODE from PLANT where PLANT_ID = ?", plant.getID()));
			if (!AppServer.getInstance().hasModule(plant.getCode(), "AXAPTADK"))
				return;
			File dir = new File(AppServer.getInstance().getStringSettingValue(plant, "EXPDIRAXAPTA"));
			if (!dir.isDirectory())
				dir.mkdirs();
			Address address = loadAddress(c.getVisitAddress());
			out = new OutputStreamWriter(new FileOutputStream(new File(dir, "CUST_" + plant.getCode() + "_" + c.getNumber() + ".xml")), StandardCharsets.UTF_8);
			out.write("<?xml version=\"1.0\" encoding =\"UTF-8\"?>\r\n");
			out.write("<Customer ACCOUNTNR=\"" + c.getNumber() + "\" NAME=\"" + xml(c.getName()) + "\" SEARCHNAME=\"" + xml(c.getSearchName())
					+ "\" STREET=\"" + xml(address.getStreet()) + "\" ZIPCODE=\"" + xml(address.getZipCode()) + "\" CITY=\"" + xml(address.getCity())
					+ "\" PAYMENTTYPE=\"" + c.getPaymentType() + "\" ACTIVE=\"" + (c.isActive() ? "Y" : "N") + "\" BEDRNR=\"" + xml(plant.getCode())
					+ (contact == null ? "" : "\" CONTACT=\"" + contact.getID()) + "\"/>\r\n");
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/** the text as an XML attribute value */
	private static String xml(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * @return the active customers (ordered by number) in the number range that the business unit
	 *         processes on the delivery date, of the plant
	 */
	@Override
	public ArrayList<Customer> getAllActiveCustomersProcessedByBU(Date deliveryDate, long businessUnitID, long minCustomerNumber, long maxCustomerNumber, long plantID)
			throws ServerArchipelException {
		return queryCustomers("select " + TABLE_FIELDS + " from CUSTOMER, BUSINESSUNIT where BUSINESSUNIT.BUSINESSUNIT_ID = CUSTOMER.DEFAULTBUSINESSUNIT_ID "
				+ "and BUSINESSUNIT.PLANT_ID = ? and CUSTOMER.CUSTOMERNUMBER between ? and ? and " + PROCESSED_BY_BU + " and " + ACTIVE_ON_DATE
				+ "order by CUSTOMER.CUSTOMERNUMBER", plantID, minCustomerNumber, maxCustomerNumber, businessUnitID, businessUnitID, deliveryDate,
				deliveryDate);
	}

	/**
	 * @return the active customers processed by the business unit that have unprocessed delivery
	 *         variations for the delivery date and no route stop on the date on a route of the
	 *         plant in the depot and route number range
	 */
	@Override
	public ArrayList<Customer> getAllActiveCustomersProcessedByBUHavingDVAndNotHavingRSID(Date deliveryDate, long plantID, long businessUnitID, String minDepotCode, String maxDepotCode, int minRouteNumber, int maxRouteNumber)
			throws ServerArchipelException {
		return queryCustomers("select " + TABLE_FIELDS + " from CUSTOMER where " + PROCESSED_BY_BU + " and " + ACTIVE_ON_DATE
				+ "and exists (select 1 from DELIVERYVARIATIONS DV, DISTRIBUTIONPOINT DP, DEPARTMENT DEP where DV.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID "
				+ "and DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and DEP.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID and DV.PROCESSED = 'N' and trunc(DV.DELIVERYDATE) = ?) "
				+ "and not exists (select 1 from ROUTESTOP RS, ROUTE R left outer join DEPOT D on D.DEPOT_ID = R.DEPOT_ID where RS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "
				+ "and RS.ROUTE_ID = R.ROUTE_ID and R.PLANT_ID = ? and (? is null or D.CODE >= ?) and (? is null or D.CODE <= ?) "
				+ "and (? = -1 or R.ROUTENUMBER >= ?) and (? = -1 or R.ROUTENUMBER <= ?) "
				+ "and (RS.DATEACTIVE is null or RS.DATEACTIVE <= ?) and (RS.DATEINACTIVE is null or RS.DATEINACTIVE > ?)) "
				+ "order by CUSTOMER.CUSTOMERNUMBER", businessUnitID, businessUnitID, deliveryDate, deliveryDate, deliveryDate, plantID, minDepotCode,
				minDepotCode, maxDepotCode, maxDepotCode, minRouteNumber, minRouteNumber, maxRouteNumber, maxRouteNumber, deliveryDate, deliveryDate);
	}

	/**
	 * @return the customers active on the date that were changed since their last export to the
	 *         POS financial system (EXPORTDATEFIN) or never exported, loaded for the export
	 */
	@Override
	public ArrayList getAllCustomersForPosExport(Date currentDate, Language language) throws ServerArchipelException {
		ArrayList<Customer> list = queryCustomers("select " + TABLE_FIELDS + " from CUSTOMER where (CUSTOMER.DATEACTIVE is null or CUSTOMER.DATEACTIVE <= ?) "
				+ "and (CUSTOMER.EXPORTDATEFIN is null or CUSTOMER.EXPORTDATEFIN < CUSTOMER.TIMESTAMP) order by CUSTOMER.CUSTOMERNUMBER", currentDate);
		if (list != null)
			for (Customer c : list) {
				c.setExportDateFin(queryValue("select EXPORTDATEFIN from CUSTOMER where CUSTOMER_ID = ?", c.getID()));
				loadForExport(c);
			}
		return list;
	}

	/** @return the customers linked to the web user that have planned data to recalculate */
	@Override
	public ArrayList<Customer> getAllCustomersWithWebPlannedData(long webUserID) throws ServerArchipelException {
		return queryCustomers("select " + TABLE_FIELDS + " from CUSTOMER, WEBUSERCUSTOMER where WEBUSERCUSTOMER.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "
				+ "and WEBUSERCUSTOMER.WEBUSER_ID = ? and CUSTOMER.ALLOWRECALCPLANNEDDATA = 1 order by CUSTOMER.CUSTOMERNUMBER", webUserID);
	}

	/** @return the delivery days (DeliveryDay) of the customer for the type of merchandise */
	@Override
	public ArrayList getAllDeliveryDays(long customerID, int typeOfMerchandise) throws ServerArchipelException {
		return loadDeliveryDays(customerID, typeOfMerchandise);
	}

	/**
	 * @return the customers of the plant that pay for other customers (their debtor) and get their
	 *         invoices by e-mail (sendEmail) or by fax, with their default business unit; client
	 *         invoices (document type 3) have no pay-by lists
	 */
	@Override
	public ArrayList<Customer> getAllPayByCustomers(long plantID, int documentType, boolean directInvoice, boolean sendEmail)
			throws ServerArchipelException {
		if (documentType == 3)
			return new ArrayList<Customer>();
		ArrayList<Customer> list = queryCustomers("select " + TABLE_FIELDS + " from CUSTOMER, BUSINESSUNIT where BUSINESSUNIT.BUSINESSUNIT_ID = CUSTOMER.DEFAULTBUSINESSUNIT_ID "
				+ "and BUSINESSUNIT.PLANT_ID = ? and exists (select 1 from CUSTOMER C2 where C2.DEBTOR_ID = CUSTOMER.CUSTOMER_ID "
				+ "and C2.CUSTOMER_ID <> CUSTOMER.CUSTOMER_ID) and exists (select 1 from CUSTOMERBILLINGINFO CBI where CBI.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "
				+ "and CBI.SENDINVOICEBY" + (sendEmail ? "EMAIL" : "FAX") + " = 'Y') "
				+ "order by CUSTOMER.DEFAULTBUSINESSUNIT_ID, CUSTOMER.CUSTOMERNUMBER", plantID);
		if (list != null)
			for (Customer c : list)
				loadDefaultBU(c);
		return list;
	}

	/** @return the customer that pays for the debtor: the debtor's own debtor, or the debtor itself */
	@Override
	public long getBillToCustomerID(long debtorID) throws ServerArchipelException {
		return queryLong("select nvl(DEBTOR_ID, CUSTOMER_ID) from CUSTOMER where CUSTOMER_ID = ?", debtorID, debtorID);
	}

	/** @return the bulk delivery department of the customer, -1 when it has none */
	@Override
	public long getBulkDeliveryDepartment(long custID) throws ServerArchipelException {
		return queryLong("select min(DEPARTMENT_ID) from DEPARTMENT where CUSTOMER_ID = ? and BULKDELIVERIESDEPT = 'Y'", -1, custID);
	}

	/** @return the customer's CHARGEREPAIRS as number and CHARGEREPAIRCOG as number2 */
	@Override
	public DTONumber2 getChargeRepairsAndRepairsCOG(long custId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select CHARGEREPAIRS, CHARGEREPAIRCOG, NAME from CUSTOMER where CUSTOMER_ID = ?");
			stmt.setLong(1, custId);
			rs = stmt.executeQuery();
			return rs.next() ? new DTONumber2(custId, rs.getLong(1), rs.getLong(2), rs.getString(3)) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	/** @return the customer that owns the containers of the customer: its common customer, else itself; 0 when unknown */
	@Override
	public long getCustomerContainerOwner(long customerID) throws ServerArchipelException {
		return queryLong("select nvl(COMMONCUSTOMER_ID, CUSTOMER_ID) from CUSTOMER where CUSTOMER_ID = ?", 0, customerID);
	}

	@Override
	public Currency getCustomerCurrency(long customerID) throws ServerArchipelException {
		long id = queryLong("select CURRENCY_ID from CUSTOMER where CUSTOMER_ID = ?", -1, customerID);
		return id <= 0 ? null : new Currency(id);
	}

	@Override
	public BusinessUnit getCustomerDefalutBU(long customerID) throws ServerArchipelException {
		long id = queryLong("select DEFAULTBUSINESSUNIT_ID from CUSTOMER where CUSTOMER_ID = ?", -1, customerID);
		return id <= 0 ? null : new BusinessUnit(id);
	}

	/** @return the customer with the fields unique items need; withDefaultBU also loads the unit's code */
	@Override
	public Customer getCustomerDetailsForUniqueItem(long customerID, boolean withDefaultBU) throws ServerArchipelException {
		Customer c = queryCustomer(LOAD, customerID);
		if (c != null && withDefaultBU && c.getDefaultBU() != null)
			c.getDefaultBU().setCode((String) queryValue("select CODE from BUSINESSUNIT where BUSINESSUNIT_ID = ?", c.getDefaultBU().getID()));
		return c;
	}

	@Override
	public Customer getCustomerForDeliveryPoint(long deliveryPointID) throws ServerArchipelException {
		return queryCustomer("select " + TABLE_FIELDS + " from CUSTOMER, DELIVERYPOINT where DELIVERYPOINT.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "
				+ "and DELIVERYPOINT.DELIVERYPOINT_ID = ?", deliveryPointID);
	}

	@Override
	public Customer getCustomerForDistributionPoint(long distributionPoint_id) throws ServerArchipelException {
		return queryCustomer("select " + TABLE_FIELDS + " from CUSTOMER, DEPARTMENT, DISTRIBUTIONPOINT where DEPARTMENT.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "
				+ "and DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID and DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID = ?", distributionPoint_id);
	}

	@Override
	public int getCustomerGarmentInsurance(long customerID) throws ServerArchipelException {
		return (int) queryLong("select GARMENTINSURANCE from CUSTOMER where CUSTOMER_ID = ?", 0, customerID);
	}

	@Override
	public Customer getCustomerInfoByNumber(long customerNumber) throws ServerArchipelException {
		return queryCustomer("select " + TABLE_FIELDS + " from CUSTOMER where CUSTOMERNUMBER = ?", customerNumber);
	}

	/** @return ID, number, name and active of the customer */
	@Override
	public Customer getCustomerMinimalInfo(long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID, ORDERINGSTOCKROOM_ID from CUSTOMER where CUSTOMER_ID = ?");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			Customer c = new Customer(customerID, rs.getLong(1));
			c.setNumber(rs.getLong(1));
			c.setName(rs.getString(2));
			c.setActive("Y".equals(rs.getString(3)));
			long buID = rs.getLong(4);
			if (!rs.wasNull())
				c.setDefaultBU(new BusinessUnit(buID));
			long stockRoomID = rs.getLong(5);
			if (!rs.wasNull())
				c.setOrderingStockRoom(new StockRoom(stockRoomID));
			return c;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	@Override
	public Customer getCustomerMinimalInfoForPDA(long customerID) throws ServerArchipelException {
		return getCustomerMinimalInfo(customerID);
	}

	@Override
	public long getCustomerNumberById(long customerID) throws ServerArchipelException {
		return queryLong("select CUSTOMERNUMBER from CUSTOMER where CUSTOMER_ID = ?", -1, customerID);
	}

	/** @return the plant of the customer's default business unit */
	@Override
	public long getCustomerPlantID(long custID) throws ServerArchipelException {
		return queryLong("select BUSINESSUNIT.PLANT_ID from CUSTOMER, BUSINESSUNIT where BUSINESSUNIT.BUSINESSUNIT_ID = CUSTOMER.DEFAULTBUSINESSUNIT_ID "
				+ "and CUSTOMER.CUSTOMER_ID = ?", -1, custID);
	}

	/** @return number, name, customer-related setting and default unit of a related customer */
	@Override
	public Customer getCustomerRelatedInfo(long customerID) throws ServerArchipelException {
		Customer c = getCustomerMinimalInfo(customerID);
		if (c != null)
			c.setCustomerRelated(getCustomerRelatedValue(customerID));
		return c;
	}

	@Override
	public int getCustomerRelatedValue(long customerID) throws ServerArchipelException {
		return (int) queryLong("select CUSTOMERRELATED from CUSTOMER where CUSTOMER_ID = ?", 0, customerID);
	}

	/** @return the active customers of the plant (by default business unit), loaded for the Indaut export */
	@Override
	public ArrayList getCustomersForExportToIndaut(long plantID) throws ServerArchipelException {
		ArrayList<Customer> list = queryCustomers("select " + TABLE_FIELDS + " from CUSTOMER, BUSINESSUNIT where BUSINESSUNIT.BUSINESSUNIT_ID = CUSTOMER.DEFAULTBUSINESSUNIT_ID "
				+ "and BUSINESSUNIT.PLANT_ID = ? and CUSTOMER.ACTIVE = 'Y' order by CUSTOMER.CUSTOMERNUMBER", plantID);
		if (list != null)
			for (Customer c : list)
				loadForExport(c);
		return list;
	}

	/** Loads the address; a missing address (null) becomes an empty one. */
	private Address loadAddress(Address address) throws ServerArchipelException {
		if (address == null)
			return new Address();
		getPD(IPDAddress.class).loadInfo(address, false);
		return address;
	}

	/**
	 * Loads what the export files of a customer show: default business unit (code, plant),
	 * addresses, country, billing info, debtor (number, billing info) and the codes of market
	 * segment, sales area and service team.
	 */
	private void loadForExport(Customer c) throws ServerArchipelException {
		loadDefaultBU(c);
		c.setMailAddress(loadAddress(c.getMailAddress()));
		c.setVisitAddress(loadAddress(c.getVisitAddress()));
		c.setInvoiceAddress(loadAddress(c.getInvoiceAddress()));
		if (c.getCountry() != null)
			getPD(IPDCountry.class).loadInfo(c.getCountry(), false);
		c.setCustomerBillingInfo(loadBillingInfo(c.getID()));
		Debtor debtor = new Debtor(c.getDebtor() != null ? c.getDebtor().getID() : c.getID());
		debtor.setNumber(getCustomerNumberById(debtor.getID()));
		debtor.setCustomerBillingInfo(loadBillingInfo(debtor.getID()));
		c.setDebtor(debtor);
		if (c.getMarketSegment() != null)
			c.getMarketSegment().setCode((String) queryValue("select CODE from MARKETSEGMENT where MARKETSEGMENT_ID = ?", c.getMarketSegment().getID()));
		else
			c.setMarketSegment(new MarketSegment(-1));
		if (c.getSalesArea() != null)
			c.getSalesArea().setCode((String) queryValue("select CODE from SALESAREA where SALESAREA_ID = ?", c.getSalesArea().getID()));
		else
			c.setSalesArea(new SalesArea(-1));
		if (c.getServiceTeam() != null)
			c.getServiceTeam().setCode((String) queryValue("select CODE from SERVICETEAM where SERVICETEAM_ID = ?", c.getServiceTeam().getID()));
		else
			c.setServiceTeam(new ServiceTeam());
	}

	private CustomerBillingInfo loadBillingInfo(long customerID) throws ServerArchipelException {
		CustomerBillingInfo info = new CustomerBillingInfo(customerID);
		if (exists("select 1 from CUSTOMERBILLINGINFO where CUSTOMER_ID = ?", customerID))
			getPD(IPDCustomerBillingInfo.class).loadInfo(info, false);
		return info;
	}

	/** Loads the customer's default business unit (code, plant). */
	private void loadDefaultBU(Customer c) throws ServerArchipelException {
		if (c.getDefaultBU() != null)
			getPD(IPDBusinessUnit.class).loadInfo(c.getDefaultBU(), false);
	}

	/** @return the other customers of the web user, to which a client can be moved */
	@Override
	public List<Customer> getCustomersForMoveClientOnWeb(long excludedCustomerId, long webUserId) throws ServerArchipelException {
		return queryCustomers("select " + TABLE_FIELDS + " from CUSTOMER, WEBUSERCUSTOMER where WEBUSERCUSTOMER.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "
				+ "and WEBUSERCUSTOMER.WEBUSER_ID = ? and CUSTOMER.CUSTOMER_ID <> ? and CUSTOMER.ACTIVE = 'Y' order by CUSTOMER.NAME", webUserId, excludedCustomerId);
	}

	/** @return the active customers with client sorting (residential settings) matching the criteria */
	@Override
	public ArrayList getCustomersForNewSortSession(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from CUSTOMER where CUSTOMER.ACTIVE = 'Y' "
					+ "and exists (select 1 from CUSTOMERRESIDENTIALSETTINGS CRS where CRS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID and CRS.CUSTOMERCLIENTS > 0) "
					+ (sqlWhere != null ? "and " + sqlWhere : "") + " order by CUSTOMER.CUSTOMERNUMBER");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			return readCustomers(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * @return the customers a product conversion applies to: selection 0 the customer alone, 1 the
	 *         customers of the customer as master account, 2 those of the customer as debtor
	 */
	@Override
	public ArrayList getCustomersForProductConversion(long customerID, int customerSelection) throws ServerArchipelException {
		String column = customerSelection == 1 ? "MASTERACCOUNT_ID" : customerSelection == 2 ? "DEBTOR_ID" : "CUSTOMER_ID";
		return queryCustomers("select " + TABLE_FIELDS + " from CUSTOMER where (CUSTOMER.CUSTOMER_ID = ? or CUSTOMER." + column + " = ?) "
				+ "and CUSTOMER.ACTIVE = 'Y' order by CUSTOMER.CUSTOMERNUMBER", customerID, customerID);
	}

	/**
	 * @return the active customers with a route stop active today, for the route planning export
	 *         (the same selection for every installation: isMer only changes the export lines)
	 */
	@Override
	public ArrayList getCustomersForRoutePlanningExport(boolean isMer) throws ServerArchipelException {
		return queryCustomers("select " + TABLE_FIELDS + " from CUSTOMER where CUSTOMER.ACTIVE = 'Y' "
				+ "and exists (select 1 from ROUTESTOP RS where RS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID and (RS.DATEINACTIVE is null or RS.DATEINACTIVE > SYSDATE)) "
				+ "order by CUSTOMER.CUSTOMERNUMBER");
	}

	/** @return the active customers of the invoice cluster that the business unit invoices */
	@Override
	public ArrayList getCustomersToInvoice(long clusterID, boolean allCustomers, ArrayList allowedCustomerRentPeriods, BusinessUnit invoiceBU, boolean onlyGenerateCorectionInv, boolean arg6, boolean arg7, boolean corectionsOnly, boolean arg9, boolean arg10)
			throws ServerArchipelException {
		return customersToInvoice("CUSTOMER.CUSTOMER_ID in (select CPC.CUSTOMER_ID from CUSTOMERSPERCLUSTER CPC where CPC.CLUSTER_ID = ?)", clusterID,
				-1, -1, invoiceBU, allowedCustomerRentPeriods);
	}

	@Override
	public ArrayList getCustomersToInvoice(long invoiceFrequencyID, long minCustomerNo, long maxCustomerNo, boolean allCustomers, boolean excludeCustomersInCluster, ArrayList allowedCustomerRentPeriods, BusinessUnit invoiceBU, boolean onlyGenerateCorectionInv, boolean arg9, boolean arg10, boolean corectionsOnly, boolean arg12, boolean arg13)
			throws ServerArchipelException {
		return getCustomersToInvoice(invoiceFrequencyID, minCustomerNo, maxCustomerNo, allCustomers, excludeCustomersInCluster, allowedCustomerRentPeriods,
				invoiceBU, onlyGenerateCorectionInv);
	}

	/**
	 * @return the active customers in the number range (-1 as bound: none) that the business unit
	 *         invoices (default invoice unit or an activity), of the invoice frequency (-1: any) and
	 *         of the allowed rent periods (none given: any), optionally leaving out the customers of
	 *         an invoice cluster
	 */
	@Override
	public ArrayList getCustomersToInvoice(long invoiceFrequencyID, long minCustomerNo, long maxCustomerNo, boolean allCustomers, boolean excludeCustomersInCluster, ArrayList allowedCustomerRentPeriods, BusinessUnit invoiceBU, boolean onlyGenerateCorectionInv)
			throws ServerArchipelException {
		String where = "(? = -1 or CUSTOMER.INVOICEFREQUENCY_ID = ?)"
				+ (excludeCustomersInCluster ? " and not exists (select 1 from CUSTOMERSPERCLUSTER CPC where CPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID)" : "");
		return customersToInvoice(where, invoiceFrequencyID, minCustomerNo, maxCustomerNo, invoiceBU, allowedCustomerRentPeriods, invoiceFrequencyID);
	}

	private ArrayList customersToInvoice(String where, long firstParam, long minNo, long maxNo, BusinessUnit invoiceBU, ArrayList rentPeriods, Object... more)
			throws ServerArchipelException {
		long buID = invoiceBU == null ? -1 : invoiceBU.getID();
		int periods = rentPeriods == null ? 0 : rentPeriods.size();
		Object[] params = new Object[more.length + 8 + periods];
		params[0] = firstParam;
		System.arraycopy(more, 0, params, 1, more.length);
		int i = more.length + 1;
		params[i++] = minNo;
		params[i++] = minNo;
		params[i++] = maxNo;
		params[i++] = maxNo;
		params[i++] = buID;
		params[i++] = buID;
		params[i++] = buID;
		for (int p = 0; p < periods; p++)
			params[i++] = rentPeriods.get(p);
		ArrayList<Customer> customers = queryCustomers("select " + TABLE_FIELDS + " from CUSTOMER where " + where + " and (? = -1 or CUSTOMER.CUSTOMERNUMBER >= ?) and (? = -1 or CUSTOMER.CUSTOMERNUMBER <= ?) "
				+ "and CUSTOMER.ACTIVE = 'Y' and (? = -1 or CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID = ? or exists (select 1 from CUSTOMERACTIVITIES CA "
				+ "where CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID and CA.INVOICEBUSINESSUNIT_ID = ?)) "
				+ (periods == 0 ? "" : "and NVL(CUSTOMER.RENTPERIOD, 0) in " + ABSUtil.addMarksInSQLStatement(periods) + " ") + "order by CUSTOMER.CUSTOMERNUMBER", params);
		// the invoice runs take the customers as they are invoiced: with addresses, tax authorities and debtor
		if (customers != null)
			for (Customer customer : customers)
				loadCustomerInfoForInvoice(customer);
		return customers;
	}

	/** @return the customers of the batch whose clients (one client or all: -1) have items in a special-scan stay */
	@Override
	public ArrayList getCustomersWithSpecialScanInfo(long batchID, long clientID, int presortNumber) throws ServerArchipelException {
		return queryCustomers("select " + TABLE_FIELDS + " from CUSTOMER where exists (select 1 from UNIQUERESIDENTIALITEM URI, SPECIALSCANS SS, "
				+ "CLIENT CL, CLIENTDELIVERYNOTE CDN where URI.STAY_ID = SS.STAY_ID and URI.CLIENT_ID = CL.CLIENT_ID and CL.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "
				+ "and CDN.CUSTOMER_LINK_ID = CUSTOMER.CUSTOMER_ID and CDN.BATCH_ID = ? and (? = -1 or CL.CLIENT_ID = ?) "
				+ "and (? <= 0 or CDN.PRESORTNUMBER = ?)) order by CUSTOMER.CUSTOMERNUMBER", batchID, clientID, clientID, presortNumber, presortNumber);
	}

	@Override
	public String getExtraname1ByCustomerId(long customerID) throws ServerArchipelException {
		return (String) queryValue("select EXTRANAME1 from CUSTOMER where CUSTOMER_ID = ?", customerID);
	}

	/** @return the last (highest numbered) distribution point of the customer's last department */
	@Override
	public long getLastDistibutionOfLastDepartment(long customerID) throws ServerArchipelException {
		return queryLong("select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP where DP.DEPARTMENT_ID = "
				+ "(select max(DEPARTMENT_ID) from DEPARTMENT where CUSTOMER_ID = ?) order by DP.DISTRIBUTIONPOINTNUMBER desc", -1, customerID);
	}

	@Override
	public long getNoCustomersUsingGarmentDispenser() throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMER where USESGARMENTDISPENSER = 'Y' and ACTIVE = 'Y'", 0);
	}

	@Override
	public int getScansOnDeliveryNoteForCustomer(long customerID) throws ServerArchipelException {
		return (int) queryLong("select SCANSONDELIVERYNOTE from CUSTOMER where CUSTOMER_ID = ?", 0, customerID);
	}

	@Override
	public int getSendInvoiceTo(Customer customer) throws ServerArchipelException {
		return (int) queryLong("select SENDINVOICETO from CUSTOMER where CUSTOMER_ID = ?", 0, customer.getID());
	}

	@Override
	public boolean getUseProdSizeSurchargePricing(long customerID) throws ServerArchipelException {
		return queryYes("select USEPRODSIZESURCHARGEPRICING from CUSTOMER where CUSTOMER_ID = ?", customerID);
	}

	@Override
	public int getVariableServicesForCustomer(long customerID) throws ServerArchipelException {
		return (int) queryLong("select VARIABLESERVICES from CUSTOMER where CUSTOMER_ID = ?", 0, customerID);
	}

	/**
	 * @return the day numbers (Integer) the customer is visited for the type of merchandise; with
	 *         a department, without the days the department is excluded from (DELIVERYDAY)
	 */
	@Override
	public ArrayList getVisitDaysOfCustomer(long customerID, long departmentID, int typeOfMerchandise) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select distinct DAY.DAYNUMBER from CUSTOMERDELIVERYDAY, DAY "
					+ "where CUSTOMERDELIVERYDAY.DAY_ID = DAY.DAY_ID and CUSTOMERDELIVERYDAY.CUSTOMER_ID = ? and CUSTOMERDELIVERYDAY.TYPEOFMERCHADISE = ? "
					+ "and not exists (select 1 from DELIVERYDAY where DELIVERYDAY.DEPARTMENT_ID = ? and DELIVERYDAY.DAY_ID = CUSTOMERDELIVERYDAY.DAY_ID) "
					+ "order by DAY.DAYNUMBER");
			stmt.setLong(1, customerID);
			stmt.setInt(2, typeOfMerchandise);
			stmt.setLong(3, departmentID);
			rs = stmt.executeQuery();
			ArrayList<Integer> days = new ArrayList<Integer>();
			while (rs.next())
				days.add(rs.getInt(1));
			return days;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	/**
	 * Imports the payment conditions that Axapta sent for one customer: updateInfo holds account
	 * number (customer number), payment term code, payment type and bank account.
	 * @return false when the customer or the payment term is unknown (logged in logFailed)
	 */
	@Override
	public boolean importPaymentConditionsFromFromAxapta(ArrayList updateInfo, ScheduledProcessLogFile logFailed, ABSResourceBundle res, PlantProcess plantprocess)
			throws ServerArchipelException {
		if (updateInfo == null || updateInfo.size() < 4)
			return false;
		String accountNr = (String) updateInfo.get(0);
		String paymentCode = (String) updateInfo.get(1);
		String paymentType = (String) updateInfo.get(2);
		String bankAccount = (String) updateInfo.get(3);
		long customerID;
		int type;
		try {
			customerID = queryLong("select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = ?", -1, Long.parseLong(accountNr.trim()));
			type = Integer.parseInt(paymentType.trim());
		} catch (NumberFormatException e) {
			logFailed.addMessageLine(res.getString("msgImportFromAxapta_7") + " " + accountNr + " " + paymentType);
			return false;
		}
		if (customerID <= 0) {
			logFailed.addMessageLine(res.getString("msgImportFromAxapta_5") + " " + accountNr);
			return false;
		}
		long termsID = queryLong("select PAYMENTTERMS_ID from PAYMENTTERMS where CODE = ?", -1, paymentCode);
		if (termsID <= 0) {
			logFailed.addMessageLine(res.getString("msgImportFromAxapta_6") + " " + paymentCode);
			return false;
		}
		Timestamp now = new Timestamp(System.currentTimeMillis());
		update("update CUSTOMER set PAYMENTTYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ?", type, getSysUserID(), now, customerID);
		update("update CUSTOMERBILLINGINFO set PAYMENTTERMS_ID = ?, BANKACCOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ?", termsID,
				bankAccount, getSysUserID(), now, customerID);
		return true;
	}

	/** @return true if the customer link is the debtor (bill-to) of at least one customer */
	@Override
	public boolean isCustDebtor(long customerLinkID) throws ServerArchipelException {
		return exists("select 1 from CUSTOMER where DEBTOR_ID = ?", customerLinkID);
	}

	@Override
	public boolean isCustomerAcceptAllProducts(long customerID) throws ServerArchipelException {
		return queryYes("select ACCEPTALLPRODUCTS from CUSTOMERRESIDENTIALSETTINGS where CUSTOMER_ID = ?", customerID);
	}

	/** @return true if the customer is active on the date */
	@Override
	public boolean isCustomerActive(long custID, java.util.Date date) throws ServerArchipelException {
		Date d = toSqlDate(date);
		return exists("select 1 from CUSTOMER where CUSTOMER_ID = ? and " + ACTIVE_ON_DATE, custID, d, d);
	}

	@Override
	public boolean isCustomerChargeWashFirstIssue(long customerID) throws ServerArchipelException {
		return queryYes("select CHARGEWASHFIRSTISSUE from CUSTOMER where CUSTOMER_ID = ?", customerID);
	}

	/** @return true if the unit is the customer's default unit or processes one of its activities */
	@Override
	public boolean isCustomerDefaultOrProcessedBusinessUnit(long custID, long currentBusinessUnitID) throws ServerArchipelException {
		return exists("select 1 from CUSTOMER where CUSTOMER_ID = ? and " + PROCESSED_BY_BU, custID, currentBusinessUnitID, currentBusinessUnitID);
	}

	/** @return true if the unit processes one of the customer's activities */
	@Override
	public boolean isCustomerProcessedByBusinessUnit(long customerID, long businessunit_id) throws ServerArchipelException {
		return exists("select 1 from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and PROCESSBUSINESSUNIT_ID = ?", customerID, businessunit_id);
	}

	/** @return true if the customer of the product list entry gets its clean returns free of charge */
	@Override
	public boolean isCustomerReturnCleanPerPLPC(long plpcID) throws ServerArchipelException {
		return queryYes("select CUSTOMER.RETURNCLEANFREEOFCHARGE from CUSTOMER, PRODUCTLISTPERCUSTOMER "
				+ "where PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID and PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID = ?", plpcID);
	}

	@Override
	public boolean isCustomerSuppressPrintDelNote(long customerID) throws ServerArchipelException {
		return queryYes("select SUPPRESSPRINTDELNOTE from CUSTOMER where CUSTOMER_ID = ?", customerID);
	}

	@Override
	public boolean isCustomerSuppressPrintDelNoteBatch(long customerID) throws ServerArchipelException {
		return queryYes("select SUPPRESSPRINTDELNOTEBATCH from CUSTOMER where CUSTOMER_ID = ?", customerID);
	}

	/** @return the customer with its invoice and visit address and its billing info, for the e-business payment web pages */
	@Override
	public Customer loadCustInfoForEbizWeb(long customerID) throws ServerArchipelException {
		Customer c = queryCustomer(LOAD, customerID);
		if (c == null)
			return null;
		c.setInvoiceAddress(loadAddress(c.getInvoiceAddress()));
		c.setVisitAddress(loadAddress(c.getVisitAddress()));
		c.setCustomerBillingInfo(loadBillingInfo(customerID));
		return c;
	}

	@Override
	public Customer loadCustInfoForCCT(long customerLinkID) throws ServerArchipelException {
		return queryCustomer("select " + TABLE_FIELDS + " from CUSTOMER where CUSTOMER_ID = "
				+ "(select CUSTOMER_ID from CUSTOMER_LINK where CUSTOMER_LINK_ID = ?)", customerLinkID);
	}

	/**
	 * Loads the customer for its invoice: the customer, its currency, invoice and mail address, state
	 * and city / county tax authorities, whether it is charged for loss, and its debtor with the
	 * debtor's billing info.
	 */
	@Override
	public void loadCustomerInfoForInvoice(Customer customer) throws ServerArchipelException {
		loadInfo(customer);
		// the invoice's amounts are rounded to the decimals of the customer's currency
		if (customer.getCurrency() != null)
			genericLoadInfo(customer.getCurrency());
		customer.setInvoiceAddress(loadAddress(customer.getInvoiceAddress()));
		customer.setMailAddress(loadAddress(customer.getMailAddress()));
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select STATES_ID, CITYTAXAUTHORITY_ID, COUNTYTAXAUTHORITY_ID, CHARGELOSSCHARGE from CUSTOMER "
					+ "where CUSTOMER_ID = ?");
			stmt.setLong(1, customer.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				long id = rs.getLong(1);
				customer.setStates(rs.wasNull() ? null : new States(id));
				customer.setCityTaxAuthority(cityCounty(rs.getLong(2), rs.wasNull()));
				customer.setCountyTaxAuthority(cityCounty(rs.getLong(3), rs.wasNull()));
				// whether the garments it does not return are charged for loss
				customer.setChargeLossCharge("Y".equals(rs.getString(4)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
		Debtor debtor = new Debtor(customer.getDebtor() != null ? customer.getDebtor().getID() : customer.getID());
		debtor.setNumber(getCustomerNumberById(debtor.getID()));
		debtor.setCustomerBillingInfo(loadBillingInfo(debtor.getID()));
		// the invoice is due by the debtor's payment terms (net days, discount, description)
		if (debtor.getCustomerBillingInfo().getPaymentTerms() != null)
			genericLoadInfo(debtor.getCustomerBillingInfo().getPaymentTerms());
		customer.setDebtor(debtor);
	}

	private static CityCounty cityCounty(long id, boolean isNull) {
		if (isNull)
			return null;
		CityCounty cc = new CityCounty();
		cc.setID(id);
		return cc;
	}

	/** Loads the customer with its visit address and whether its deliveries are invoiced directly. */
	@Override
	public void loadCustomerInfoForPackingNote(Customer customer) throws ServerArchipelException {
		loadInfo(customer);
		customer.setVisitAddress(loadAddress(customer.getVisitAddress()));
		customer.setDirectInvDeliveries("Y".equals(queryValue("select DIRECTINVDELIVERIES from CUSTOMER where CUSTOMER_ID = ?", customer.getID())));
	}

	/** Loads number, name and active of the customer. */
	@Override
	public void loadCustomerShortInfo(Customer customer) throws ServerArchipelException {
		Customer c = getCustomerMinimalInfo(customer.getID());
		if (c == null)
			return;
		customer.setNumber(c.getNumber());
		customer.setName(c.getName());
		customer.setActive(c.isActive());
		customer.setDefaultBU(c.getDefaultBU());
	}

	/** @return the delivery days (DeliveryDay with day number and delivery type) of the customer */
	@Override
	public ArrayList<DeliveryDay> loadDeliveryDays(long customerID, int typeOfMerchandise) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(LOAD_DELIVERYDAYS);
			stmt.setLong(1, customerID);
			stmt.setInt(2, typeOfMerchandise);
			rs = stmt.executeQuery();
			ArrayList<DeliveryDay> days = new ArrayList<DeliveryDay>();
			while (rs.next()) {
				DeliveryDay day = new DeliveryDay(new Day(rs.getLong(1)));
				day.setDayNumber(rs.getByte(2));
				String type = rs.getString(3);
				if (type != null && type.length() > 0)
					day.setDeliveryType(type.charAt(0));
				days.add(day);
			}
			return days;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	/** Loads the customer with its visit, mail and invoice address for the web portal. */
	@Override
	public void loadDetailForWeb(Customer c) throws ServerArchipelException {
		loadInfo(c);
		c.setVisitAddress(loadAddress(c.getVisitAddress()));
		c.setMailAddress(loadAddress(c.getMailAddress()));
		c.setInvoiceAddress(loadAddress(c.getInvoiceAddress()));
	}

	/** Loads number and name of a customer link (CUSTOMER_LINK). */
	@Override
	public void loadInfoLink(CustomerLink link) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select CUSTOMERNUMBER, NAME from CUSTOMER_LINK where CUSTOMER_LINK_ID = ?");
			stmt.setLong(1, link.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				link.setNumber(rs.getLong(1));
				link.setName(rs.getString(2));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	/** Replaces the customer's delivery days of the type of merchandise. */
	@Override
	public void storeDeliveryDays(long customerID, int typeOfMerchandise, ArrayList<DeliveryDay> days) throws ServerArchipelException {
		update("delete from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and TYPEOFMERCHADISE = ?", customerID, typeOfMerchandise);
		if (days == null)
			return;
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for (DeliveryDay day : days)
			update("insert into CUSTOMERDELIVERYDAY (DAY_ID, CUSTOMER_ID, DELIVERYTYPE, TYPEOFMERCHADISE, SYSTEMUSER_ID, TIMESTAMP) values (?,?,?,?,?,?)",
					day.getID(), customerID, day.getDeliveryType() == 0 ? null : String.valueOf(day.getDeliveryType()), typeOfMerchandise,
					getSysUserID(), now);
	}

	/** Marks the customer as exported to the POS financial system now. */
	@Override
	public void updateCustomerForPosExport(long custID) throws ServerArchipelException {
		update("update CUSTOMER set EXPORTDATEFIN = ? where CUSTOMER_ID = ?", new Timestamp(System.currentTimeMillis()), custID);
	}

	/**
	 * Sets USESBUNDLES of the customer: 'Y' when a department has a standard pack amount, which an
	 * update of a pack amount may have changed.
	 */
	@Override
	public void updateUsesBundles(long customerID, boolean isStandardPackAmountUpdated) throws ServerArchipelException {
		if (!isStandardPackAmountUpdated)
			return;
		update("update CUSTOMER set USESBUNDLES = case when exists (select 1 from DEPARTMENT where DEPARTMENT.CUSTOMER_ID = ? "
				+ "and nvl(DEPARTMENT.STANDARDPACKAMOUNT, 0) > 0) then 'Y' else 'N' end where CUSTOMER_ID = ?", customerID, customerID);
	}

	@Override
	public int getCustomerSortingPriority(long customerID) throws ServerArchipelException {
		return (int) queryLong("select SORTINGPRIORITY from CUSTOMER where CUSTOMER_ID = ?", 0, customerID);
	}

	/** @return the date of the customer's last invoice, null when it has none */
	@Override
	public Date getLastInvoiceDate(long customerID) throws ServerArchipelException {
		Object v = queryValue("select max(INVOICEDATE) from INVOICEHEADER where BILLTOCUSTOMER_LINK_ID = ? or DELTOCUSTOMER_LINK_ID = ?", customerID, customerID);
		return v == null ? null : new Date(((java.util.Date) v).getTime());
	}

	@Override
	public boolean isExportDeliveryNotesToCSV(long customerID) throws ServerArchipelException {
		return queryYes("select EXPORTDELNOTESTOCSV from CUSTOMER where CUSTOMER_ID = ?", customerID);
	}

	@Override
	public boolean isWearerGarmentBudget(long customerID) throws ServerArchipelException {
		return queryYes("select WEARERGARMENTSBUDGET from CUSTOMER where CUSTOMER_ID = ?", customerID);
	}

	@Override
	public Address getVisitAddress(long customerID) throws ServerArchipelException {
		long id = queryLong("select VISITADDRESS_ID from CUSTOMER where CUSTOMER_ID = ?", -1, customerID);
		if (id <= 0)
			return null;
		Address address = new Address(id);
		loadAddress(address);
		return address;
	}

	@Override
	public boolean isCustomerInscanBasedForecast(long customerID) throws ServerArchipelException {
		return queryYes("select INSCANBASEDFORECAST from CUSTOMER where CUSTOMER_ID = ?", customerID);
	}

	/** Loads how the customer returns garments (RETURNGARMENTS) and linen (RETURNLINEN). */
	@Override
	public void loadCustReturnGarmentAndLinen(Customer customer) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select RETURNGARMENTS, RETURNLINEN from CUSTOMER where CUSTOMER_ID = ?");
			stmt.setLong(1, customer.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				customer.setReturnGarments(rs.getInt(1));
				customer.setReturnLinen(rs.getInt(2));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	/** Loads the residential settings (CUSTOMERRESIDENTIALSETTINGS) of the customer. */
	@Override
	public void loadCustomerResidentialSettings(Customer customer) throws ServerArchipelException {
		Object clients = queryValue("select CUSTOMERCLIENTS from CUSTOMERRESIDENTIALSETTINGS where CUSTOMER_ID = ?", customer.getID());
		if (clients == null) {
			customer.setCustomerResidentialSettings(null);
			return;
		}
		CustomerResidentialSettings settings = new CustomerResidentialSettings(customer.getID());
		settings.setCustomerClients(((Number) clients).intValue());
		customer.setCustomerResidentialSettings(settings);
	}

	/**
	 * @return the customers that the search field's criteria select, through CustomerPDHelper: DTOs
	 *         of the visible columns when the criteria name some, else Customer objects
	 */
	@Override
	public ArrayList getCollectionForSearchField(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException {
		return getCollectionForSearchField(pl, sc, false, false, null);
	}

	/**
	 * The customers of the search dialog: only debtors when asked, with the customer numbers of
	 * CUSTOMER_LINK that have no customer yet when alsoNotExisting, of the allowed garment insurances
	 */
	@Override
	public ArrayList getCollectionForSearchField(CallbackObject pl, SelectionCriteria sc, boolean onlyDebtors, boolean alsoNotExisting,
			ArrayList<Integer> allowedGarmentInsurances) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = pl == null ? null : new ProxyCallbackProgressListener(pl);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Session session = getSession();
			CustomerPDHelper helper = new CustomerPDHelper();
			boolean justFirstRecord = false;
			SelectionCriteria.ConditionObject co = sc.getAndRemoveCondition("justFirstRecord");
			if (co != null)
				justFirstRecord = ((Boolean) co.value).booleanValue();
			// the search field's options: load each customer's quality grade or whether it has rag reasons; the locker
			// main customers (MAIN_LOCKER_CUSTOMER_TYPE) come with their sort customer
			boolean searchForQualityGrade = sc.getAndRemoveCondition("QUALITYGRADE") != null;
			boolean customerRagReason = sc.getAndRemoveCondition("customerRagReason") != null;
			boolean loadLockerMainCustomer = sc.getConditionForField("MAIN_LOCKER_CUSTOMER_TYPE") != null;
			// a column compared with no value: the search field's "has a common / other customer" (<> null)
			compareNullAsIsNull(sc);
			// with visible columns the rows are DTOs of those columns, without them Customer objects; the helper reads
			// "no visible or ordered columns" (a lookup by number) as none at all, not as empty lists
			if (sc.getVisibleColumns() != null && sc.getVisibleColumns().isEmpty() && sc.getOrderedColumns() != null && sc.getOrderedColumns().isEmpty()) {
				sc.setVisibleColumns(null);
				sc.setOrderedColumns(null);
			}
			String visibleColumnsSpecification = getVisibleColumns(sc);
			boolean visibleColumns = !visibleColumnsSpecification.isEmpty();
			stmt = helper.createAndPrepareStatement(this, sc, session, visibleColumnsSpecification, onlyDebtors, false, false, alsoNotExisting, false,
					false, false, false, false, loadLockerMainCustomer, false, false, false, allowedGarmentInsurances);
			if (stmt == null)
				return null;
			rs = stmt.executeQuery();
			return helper.getArrayCollection(rs, session, proxyPL, alsoNotExisting, justFirstRecord, null, visibleColumns, getPD(IPDBusinessUnit.class),
					getPD(IPDCurrency.class), getPD(IPDDeliveryTerm.class), false, false, false, false, 100, false, false, searchForQualityGrade,
					loadLockerMainCustomer, false, false, customerRagReason);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	/**
	 * The customers whose containers were scanned in at the current business unit during the last day,
	 * by customer number, for generating their packing notes at inscan
	 */
	@Override
	public Collection<?> getCustomerListForGeneratePNAtInscan() throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOCustomerInfo> result = new ArrayList<DTOCustomerInfo>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select distinct C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME "
					+ "from CONTAINERSCAN CS, DISTRIBUTIONPOINT DP, DEPARTMENT D, CUSTOMER C "
					+ "where CS.BUSINESSUNIT_ID = ? and CS.SCANTIMESTAMP >= SYSDATE - 1 and DP.DISTRIBUTIONPOINT_ID = CS.DISTRIBUTIONPOINT_ID "
					+ "and D.DEPARTMENT_ID = DP.DEPARTMENT_ID and C.CUSTOMER_ID = D.CUSTOMER_ID order by C.CUSTOMERNUMBER");
			stmt.setLong(1, AppServer.getCurrentSession().getCurrentBusinessUnit().getID());
			rs = stmt.executeQuery();
			while (rs.next())
				result.add(new DTOCustomerInfo(rs.getLong(1), rs.getLong(2), rs.getString(3)));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The customers of the stops of the route controls (IDs separated by commas) that are not
	 * inactive on the route date, with their visit address; the selection needs no more of the
	 * mobile device than its routes.
	 */
	@Override
	public List<CustomerDTO> getAllCustomersForRa(String routeControlIDs, MobileDevice mobileDevice, Date minRouteDate)
			throws ServerArchipelException {
		List<CustomerDTO> result = new ArrayList<CustomerDTO>();
		List<Long> ids = new ArrayList<Long>();
		for (String id : routeControlIDs.split(",")) {
			if (id.trim().length() > 0)
				ids.add(Long.valueOf(id.trim()));
		}
		if (ids.isEmpty())
			return result;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select distinct C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, A.STREET, A.CITY, A.ZIPCODE, A.STATE "
					+ "from STOP S join CUSTOMER C on C.CUSTOMER_ID = S.CUSTOMER_LINK_ID left join ADDRESS A on A.ADDRESS_ID = C.VISITADDRESS_ID "
					+ "where " + ABSUtil.prepareConditionsForSqlInSplitted("S.ROUTECONTROL_ID", ids.size())
					+ " and (C.DATEINACTIVE is null or C.DATEINACTIVE >= ?) order by C.CUSTOMERNUMBER");
			int index = 1;
			for (Long id : ids)
				stmt.setLong(index++, id.longValue());
			stmt.setDate(index++, minRouteDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerDTO dto = new CustomerDTO();
				dto.setId(rs.getLong(1));
				dto.setNumber(rs.getLong(2));
				dto.setName(rs.getString(3));
				dto.setStreet(rs.getString(4));
				dto.setCity(rs.getString(5));
				dto.setZipCode(rs.getString(6));
				dto.setState(rs.getString(7));
				result.add(dto);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public void updateCustomerForReplacedPerson(long contactPersonID, long replaceContactPersonID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update CUSTOMER set CONSIGNMENTCONTACTPERSON_ID = ? where CONSIGNMENTCONTACTPERSON_ID = ?");
			stmt.setLong(1, replaceContactPersonID);
			stmt.setLong(2, contactPersonID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
