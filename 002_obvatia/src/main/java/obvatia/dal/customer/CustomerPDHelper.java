/*
 * Builds the SQL for a customer search, prepares and binds it, and turns the returned rows into
 * Customer objects. A caller first runs createAndPrepareStatement, which turns the
 * SelectionCriteria into SQL fragments, joins them and binds every placeholder in the same order.
 * It also records the result-set positions of optional columns, the connection, the base WHERE
 * text and the future date in instance fields. The caller then executes the statement and hands
 * the result set to getArrayCollection, which reads each row with fillCustomer_ForVisibleColumns
 * or fillCustomer_ForAllColumns. Those readers rely on the column lists built by
 * getNeededColumnNames and getAllSqlColumnsSearchField, so each list and its reader must stay in
 * step column by column. As an IDynamicSqlHelper, the class maps sort indexes to column aliases
 * and lets PersistenceDelegateHelper wrap the statement when visible or ordered columns are
 * requested.
 */
package obvatia.dal.customer;

import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerRanking;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.bl.session.Session;
import obvatia.dal.IDynamicSqlHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.PersistenceDelegateHelper;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDDeliveryTerm;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dto.customer.DTOCustomerAssembler;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Instances carry state from building a statement to reading its rows: the column flags, the
 * column positions, the connection, the base WHERE text and the future date. The reading methods
 * therefore expect createAndPrepareStatement to have run on the same instance first.
 */
public class CustomerPDHelper implements IDynamicSqlHelper {

	/**
	 * Each SHOWCOLUMNn flag records whether visible column n was asked for;
	 * extractVisibilityOfColumns sets them and setUpNeededColumns turns them into positions. No
	 * flag exists for number 13: the default business unit id and code are selected whatever the
	 * flags say.
	 */
	private boolean SHOWCOLUMN1 = false;

	private boolean SHOWCOLUMN2 = false;

	private boolean SHOWCOLUMN3 = false;

	private boolean SHOWCOLUMN4 = false;

	private boolean SHOWCOLUMN5 = false;

	private boolean SHOWCOLUMN6 = false;

	private boolean SHOWCOLUMN7 = false;

	private boolean SHOWCOLUMN8 = false;

	private boolean SHOWCOLUMN9 = false;

	private boolean SHOWCOLUMN10 = false;

	private boolean SHOWCOLUMN11 = false;

	private boolean SHOWCOLUMN12 = false;

	private boolean SHOWCOLUMN14 = false;

	private boolean SHOWCOLUMN15 = false;

	/**
	 * Each int field below holds the 1-based result-set position of one selected column, or -1
	 * when that column is not in the SELECT. setUpNeededColumns assigns them and both
	 * fillCustomer_ForVisibleColumns and getNeededColumnNames test them against -1.
	 */
	private int NUMBER = -1;

	/**
	 * Position of CUSTOMER.ACTIVE under the alias custActive; it is always selected in
	 * visible-column mode, next to the number.
	 */
	private int CUST_ACTIVE = -1;

	/**
	 * Position of CUSTOMER.DATEINACTIVE under the alias custDateInactive, always selected in
	 * visible-column mode; DATEINACTIVE further down reads the same database column under another
	 * alias.
	 */
	private int CUST_DATEINACTIVE = -1;

	private int NAME = -1;

	/**
	 * Set whenever street, zip code or city is shown, because those three values are written into
	 * an Address built from this id.
	 */
	private int VISITADDRESS_ID = -1;

	private int SEARCHNAME = -1;

	/**
	 * Despite its name, this position holds the visit address street, selected as ADDRESS.STREET
	 * under the alias a_street.
	 */
	private int DELIVERYADRESS = -1;

	private int ZIPCODE = -1;

	private int CITY = -1;

	private int PHONENO = -1;

	/**
	 * DEBTOR_ID and DEBTOR are always assigned together: first the debtor's customer id, then its
	 * customer number from the A alias.
	 */
	private int DEBTOR_ID = -1;

	private int DEBTOR = -1;

	private int DATEACTIVE = -1;

	private int DATEINACTIVE = -1;

	/**
	 * Position of the master account's customer number (alias masteraccountnumber);
	 * MASTERACCOUNT_ID holds the position of its id, which comes just before it.
	 */
	private int MASTERACCOUNT = -1;

	private int MASTERACCOUNT_ID = -1;

	/**
	 * Position of CUSTOMER.ACTIVE under the alias active; when both this and CUST_ACTIVE are
	 * filled, the reader sets the same flag twice from the same column.
	 */
	private int ACTIVE = -1;

	private int COCNUMBER = -1;

	private int DEFAULTBUCODE = -1;

	private int DEFAULTBUDESCRIPTION = -1;

	/**
	 * DEFAULTBU_ID and DEFAULTBUCODE are assigned on every run of setUpNeededColumns, so in
	 * visible-column mode the default business unit is always built.
	 */
	private int DEFAULTBU_ID = -1;

	/**
	 * COMMONCUSTOMER and COMMONCUSTOMER_ID come as a pair: the common customer's number from the
	 * C2 alias and its id from CUSTOMER.COMMONCUSTOMER_ID.
	 */
	private int COMMONCUSTOMER = -1;

	private int COMMONCUSTOMER_ID = -1;

	/**
	 * Set from Transaction.getConnection in createAndPrepareStatement and used again by
	 * getArrayCollection for its per-row quality-grade and rag-reason queries. Those queries
	 * therefore need a prior createAndPrepareStatement call on this instance.
	 */
	Connection con = null;

	/**
	 * The base WHERE text of the last statement built: join conditions and the fixed filters, plus
	 * the generic clause from pdCustomer.getSQLWhere. The filter fragments appended afterwards
	 * (business unit, user group, contact person and so on) are not part of it. getSqlWhere
	 * exposes it.
	 */
	String sqlWhere;

	/**
	 * Cleared to null on every createAndPrepareStatement call and set only when a
	 * CUSTOMERFUTUREACTIVE condition is present; getFutureDate exposes it.
	 */
	java.sql.Date futureDate;

	/**
	 * Built for this class; it wraps the statement in dynamic SQL when visible or ordered columns
	 * are requested, and supplies the row-number override arrays returned at the end of the class.
	 */
	private PersistenceDelegateHelper persistenceDelegateHelper = new PersistenceDelegateHelper(
			this.getClass());

	/**
	 * Doubles single quotes so the value can be embedded in an SQL string literal.
	 */
	private static String escapeSqlLiteral(String value) {
		// Each single quote becomes two, so "it's" comes back as "it''s" and can sit inside '...'
		// in the SQL text; null comes back as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * The spec is a comma-separated list of column numbers. A trailing comma is added so that each
	 * number, the last one included, can be found as "n," with indexOf. The only caller in this
	 * class passes a non-empty spec.
	 */
	private void extractVisibilityOfColumns(String visibleColumnsSpecification) {
		visibleColumnsSpecification += ",";

		// A spec that is only the added comma would mean an empty request, which switches every
		// column on.
		SHOWCOLUMN1 = visibleColumnsSpecification.equals(",")
				|| visibleColumnsSpecification.indexOf("1,") >= 0;

		SHOWCOLUMN2 = visibleColumnsSpecification.equals(",")
				|| visibleColumnsSpecification.indexOf("2,") >= 0;

		SHOWCOLUMN3 = visibleColumnsSpecification.equals(",")
				|| visibleColumnsSpecification.indexOf("3,") >= 0;

		SHOWCOLUMN4 = visibleColumnsSpecification.equals(",")
				|| visibleColumnsSpecification.indexOf("4,") >= 0;

		SHOWCOLUMN5 = visibleColumnsSpecification.equals(",")
				|| visibleColumnsSpecification.indexOf("5,") >= 0;

		SHOWCOLUMN6 = visibleColumnsSpecification.equals(",")
				|| visibleColumnsSpecification.indexOf("6,") >= 0;

		SHOWCOLUMN7 = visibleColumnsSpecification.equals(",")
				|| visibleColumnsSpecification.indexOf("7,") >= 0;

		SHOWCOLUMN8 = visibleColumnsSpecification.equals(",")
				|| visibleColumnsSpecification.indexOf("8,") >= 0;

		SHOWCOLUMN9 = visibleColumnsSpecification.equals(",")
				|| visibleColumnsSpecification.indexOf("9,") >= 0;

		SHOWCOLUMN10 = visibleColumnsSpecification.equals(",")
				|| visibleColumnsSpecification.indexOf("10,") >= 0;

		SHOWCOLUMN11 = visibleColumnsSpecification.equals(",")
				|| visibleColumnsSpecification.indexOf("11,") >= 0;

		SHOWCOLUMN12 = visibleColumnsSpecification.equals(",")
				|| visibleColumnsSpecification.indexOf("12,") >= 0;

		SHOWCOLUMN14 = visibleColumnsSpecification.equals(",")
				|| visibleColumnsSpecification.indexOf("14,") >= 0;

		SHOWCOLUMN15 = visibleColumnsSpecification.equals(",")
				|| visibleColumnsSpecification.indexOf("15,") >= 0;
	}

	/**
	 * Gives consecutive positions to the columns the flags ask for, in exactly the order
	 * getNeededColumnNames writes them. If this order changes, that method must change with it.
	 * Example for spec "1,3": NUMBER 2, CUST_ACTIVE 3, CUST_DATEINACTIVE 4, NAME 5,
	 * VISITADDRESS_ID 6, DELIVERYADRESS 7, DEFAULTBU_ID 8, DEFAULTBUCODE 9.
	 */
	private void setUpNeededColumns() {
		// Counting starts at 2 because position 1 is always CUSTOMER.CUSTOMER_ID, or the literal 0
		// in the CUSTOMER_LINK half of a UNION.
		int resultSetOffsetIndex = 2;
		// The customer number, active flag and inactive date are placed before any optional
		// column, so visible-column mode always reads them.
		NUMBER = resultSetOffsetIndex++;
		CUST_ACTIVE = resultSetOffsetIndex++;
		CUST_DATEINACTIVE = resultSetOffsetIndex++;

		if (SHOWCOLUMN1)
			NAME = resultSetOffsetIndex++;
		if (SHOWCOLUMN2)
			SEARCHNAME = resultSetOffsetIndex++;
		// The address id comes before street, zip code and city, and is selected when any of the
		// three is shown, because the reader builds the Address from it first.
		if (SHOWCOLUMN3 || SHOWCOLUMN4 || SHOWCOLUMN5)
			VISITADDRESS_ID = resultSetOffsetIndex++;
		if (SHOWCOLUMN3)
			DELIVERYADRESS = resultSetOffsetIndex++;
		if (SHOWCOLUMN4)
			ZIPCODE = resultSetOffsetIndex++;
		if (SHOWCOLUMN5)
			CITY = resultSetOffsetIndex++;
		if (SHOWCOLUMN6)
			PHONENO = resultSetOffsetIndex++;
		// The debtor id always comes just before the debtor number, and the reader relies on both
		// positions being set together.
		if (SHOWCOLUMN7) {
			DEBTOR_ID = resultSetOffsetIndex++;
			DEBTOR = resultSetOffsetIndex++;
		}
		if (SHOWCOLUMN8)
			DATEACTIVE = resultSetOffsetIndex++;
		if (SHOWCOLUMN9)
			DATEINACTIVE = resultSetOffsetIndex++;
		// As with the debtor, the master account id comes just before its number.
		if (SHOWCOLUMN10) {
			MASTERACCOUNT_ID = resultSetOffsetIndex++;
			MASTERACCOUNT = resultSetOffsetIndex++;
		}
		if (SHOWCOLUMN11)
			ACTIVE = resultSetOffsetIndex++;
		if (SHOWCOLUMN12)
			COCNUMBER = resultSetOffsetIndex++;

		// These two are outside any flag, so every visible-column statement selects the default
		// business unit id and code.
		DEFAULTBU_ID = resultSetOffsetIndex++;
		DEFAULTBUCODE = resultSetOffsetIndex++;

		if (SHOWCOLUMN14)
			DEFAULTBUDESCRIPTION = resultSetOffsetIndex++;
		// The common customer id comes just before its number; getNeededColumnNames selects the
		// number under the alias COMMONCUSTOMER, which also causes the C2 join in
		// createAndPrepareStatement.
		if (SHOWCOLUMN15) {
			COMMONCUSTOMER_ID = resultSetOffsetIndex++;
			COMMONCUSTOMER = resultSetOffsetIndex++;
		}

	}

	/**
	 * Reads one row of a visible-column statement. Column 1 is the id, and every other value is
	 * read only when its position field is not -1. Any exception, such as a null ACTIVE value
	 * calling equals, goes to ExceptionHandlerServer, and the row yields null instead of a
	 * Customer.
	 */
	public Customer fillCustomer_ForVisibleColumns(ResultSet rs,
			Session session) throws ServerArchipelException {
		Customer customer = null;
		try {
			long id = rs.getLong(1);
			customer = new Customer(id);

			if (NUMBER != -1)
				customer.setNumber(rs.getLong(NUMBER));
			// Only the text "Y" counts as active; any other text gives false.
			if (CUST_ACTIVE != -1)
				customer.setActive(rs.getString(CUST_ACTIVE).equals("Y"));
			// CUST_DATEINACTIVE and DATEINACTIVE read the same database column, and when both are
			// set the later read wins with the same value.
			if (CUST_DATEINACTIVE != -1)
				customer.setDateInactive(rs.getDate(CUST_DATEINACTIVE));
			if (NAME != -1)
				customer.setName(rs.getString(NAME));
			if (SEARCHNAME != -1)
				customer.setSearchName(rs.getString(SEARCHNAME));
			// The Address is created from its id before the street, zip code and city reads below,
			// which attach to it only when it exists.
			if (VISITADDRESS_ID != -1) {
				Address address = new Address(rs.getLong(VISITADDRESS_ID));
				customer.setVisitAddress(address);
			}
			if (DELIVERYADRESS != -1 && customer.getVisitAddress() != null)
				customer.getVisitAddress().setStreet(rs.getString(DELIVERYADRESS));
			if (ZIPCODE != -1 && customer.getVisitAddress() != null)
				customer.getVisitAddress().setZipCodeNotNull(rs.getString(ZIPCODE));
			if (CITY != -1 && customer.getVisitAddress() != null)
				customer.getVisitAddress().setCity(rs.getString(CITY));
			if (PHONENO != -1)
				customer.setPhoneNo(rs.getString(PHONENO));
			// The DEBTOR position decides the block, but DEBTOR_ID is read too; setUpNeededColumns
			// always assigns both together.
			if (DEBTOR != -1) {
				Debtor debtor = new Debtor(rs.getLong(DEBTOR_ID));
				debtor.setNumber(rs.getLong(DEBTOR));
				customer.setDebtor(debtor);
			}
			if (DATEACTIVE != -1)
				customer.setDateActive(rs.getDate(DATEACTIVE));
			if (DATEINACTIVE != -1)
				customer.setDateInactive(rs.getDate(DATEINACTIVE));
			// The master account is created from its id and then given its customer number from
			// the B alias.
			if (MASTERACCOUNT != -1) {
				customer.setMasterAccount(new MasterAccount(rs
						.getLong(MASTERACCOUNT_ID)));
				customer.getMasterAccount().setNumber(rs.getLong(MASTERACCOUNT));
			}
			if (ACTIVE != -1)
				customer.setActive(rs.getString(ACTIVE).equals("Y"));
			if (COCNUMBER != -1)
				customer.setCocNumber(rs.getString(COCNUMBER));
			// After setUpNeededColumns this position is always set, so the default business unit
			// is always created, and its code and description are then filled in.
			if (DEFAULTBU_ID != -1) {
				BusinessUnit bu = new BusinessUnit(rs.getLong(DEFAULTBU_ID));
				customer.setDefaultBU(bu);
			}
			if (DEFAULTBUCODE != -1 && customer.getDefaultBU() != null)
				customer.getDefaultBU().setCode(rs.getString(DEFAULTBUCODE));
			if (DEFAULTBUDESCRIPTION != -1 && customer.getDefaultBU() != null)
				customer.getDefaultBU().setDescription(
						rs.getString(DEFAULTBUDESCRIPTION));
			// The common customer is a new Customer holding only the id and number from the C2
			// join.
			if (COMMONCUSTOMER != -1) {
				customer.setCommonCustomer(new Customer(rs
						.getLong(COMMONCUSTOMER_ID)));
				customer.getCommonCustomer().setNumber(
						rs.getLong(COMMONCUSTOMER));
			}
		} catch (Exception e) {
			// The row is dropped by returning null; the caller gets no exception.
			ExceptionHandlerServer.handle(e);
			return null;
		}
		return customer;
	}

	/**
	 * Fills a customer from the current result set row.
	 */
	public Customer fillCustomer_ForAllColumns(ResultSet rs, Session session,
			IPDBusinessUnit pdBusinessUnit, IPDCurrency pdCurrency,
			IPDDeliveryTerm pdDeliveryTerm, boolean bPayByCust, boolean hasBDE,
			boolean hasMasterAccountManagement,
			boolean hasDirectInvoiceAllServices, boolean loadInformPriceUpdate,
			boolean hasTrade, boolean loadMainLockerCustomer,
			boolean hasCUSTOMERBONUS, boolean hasWebPlannedData)
			throws ServerArchipelException {
		// The customer is created without an id, which is set from column 1 on the next lines.
		Customer cust = new Customer();
		try {
			// idx walks the columns in exactly the order getAllSqlColumnsSearchField writes them.
			// The fixed part is 42 columns, ending with the contract coefficient. Each optional
			// block below must be read under the same flag that was used to build the SELECT,
			// otherwise every later read lands on the wrong column.
			int idx = 1;
			long id = rs.getLong(idx++);
			cust.setID(id);
			cust.setNumber(rs.getLong(idx++));
			cust.setName(rs.getString(idx++));
			cust.setSearchName(rs.getString(idx++));
			/* Start Address info*/
			Address visitAddress = new Address(rs.getLong(idx++));
			visitAddress.setStreet(rs.getString(idx++));
			visitAddress.setZipCodeNotNull(rs.getString(idx++));
			visitAddress.setCity(rs.getString(idx++));
			cust.setVisitAddress(visitAddress);
			/* End Address info*/
			cust.setDefaultBU(new BusinessUnit(rs.getLong(idx++)));
			// The default business unit is created from its id in column 9 and passed to
			// pdBusinessUnit.loadInfo before it is used.
			pdBusinessUnit.loadInfo(cust.getDefaultBU());
			// LOCKERMANAGEMENT is compared with equals on the fetched text, so a null value throws
			// NullPointerException, which this method does not catch and which reaches the caller.
			cust.setLockerManagement(rs.getString(idx++).equals("Y"));
			long id11 = rs.getLong(idx++);
			// wasNull separates a missing label layout, which leaves no LabelLayout, from a real
			// id; getLong alone would return 0 for both.
			if (rs.wasNull())
				cust.setCodeLabelLayout(null);
			else
				cust.setCodeLabelLayout(new LabelLayout(id11));
			long id12 = rs.getLong(idx++);
			if (rs.wasNull())
				cust.setNameLabelLayout(null);
			else
				cust.setNameLabelLayout(new LabelLayout(id12));
			cust.setSplitInvoices(rs.getInt(idx++));
			cust.setPaymentType(rs.getInt(idx++));
			// The currency is built from its id and passed to pdCurrency.loadInfo before it is
			// attached.
			Currency currency = new Currency(rs.getLong(idx++));
			pdCurrency.loadInfo(currency);
			cust.setCurrency(currency);
			cust.setLegalName(rs.getString(idx++));
			cust.setConsignmentNoteLevel(rs.getInt(idx++));
			cust.setEdiMethod(rs.getInt(idx++));
			cust.setOwnedContainer(rs.getInt(idx++));
			cust.setCustomerRelated(rs.getInt(idx++));
			// Column 21 is a subquery that returns the CUSTOMER_ID of the customer's
			// CUSTOMERRESIDENTIALSETTINGS row, so when a row exists the settings object gets the
			// customer's own id. A null or non-positive value leaves no settings.
			long crSettingsID = rs.getLong(idx++);
			if(!rs.wasNull() && crSettingsID > 0){
				cust.setCustomerResidentialSettings(new CustomerResidentialSettings(crSettingsID));
			} else {
				cust.setCustomerResidentialSettings(null);
			}
			// As with locker management, equals is called on the fetched text, so null here also
			// throws past this method's catch; most other flags use "Y".equals, which turns null
			// into false.
			cust.setChargeLossCharge(rs.getString(idx++).equals("Y"));
			cust.setDateInactive(rs.getDate(idx++));
			cust.setDateActive(rs.getDate(idx++));
			cust.setPhoneNo(rs.getString(idx++));
			cust.setActive("Y".equals(rs.getString(idx++)));
			// The debtor id and its number (alias debtor, from the A join) are read as a pair,
			// followed by the master account id and its number from the B join.
			cust.setDebtor(new Debtor(rs.getLong(idx++)));
			cust.getDebtor().setNumber(rs.getLong(idx++));
			cust.setMasterAccount(new MasterAccount(rs.getLong(idx++)));
			cust.getMasterAccount().setNumber(rs.getLong(idx++));
			cust.setCocNumber(rs.getString(idx++));
			// Column 32 is CUSTOMER.MASTERACCOUNT, which goes into useMasterAccount on the
			// customer itself; the master account's own setting comes later, under
			// hasMasterAccountManagement.
			cust.setUseMasterAccount(rs.getInt(idx++));
			cust.setContractUsage(rs.getInt(idx++));
			cust.setSuppressPrintDelNote("Y".equals(rs.getString(idx++)));
			// Only the ranking text is selected, through a subquery, so the CustomerRanking gets
			// -1 as its id. A null or empty text leaves the customer without a ranking.
			String ranking = rs.getString(idx++);
			if (ranking != null && !ranking.isEmpty()) {
				CustomerRanking cr = new CustomerRanking(-1);
				cr.setRanking(ranking);
				cust.setCustomerRanking(cr);
			}
			cust.setExtraname1(rs.getString(idx++));
			cust.setAllocationMethod(rs.getInt(idx++));
			cust.setAutoLoadPacking("Y".equals(rs.getString(idx++)));
			cust.setPrintLoadOptimizerDocument(rs.getByte(idx++));
			cust.setCustomerType(rs.getInt(idx++));
			// Column 41 is read with getInt and then widened to long; wasNull decides between no
			// stock room and a StockRoom with that id.
			long idOrderingStockRoom = rs.getInt(idx++);
			cust.setOrderingStockRoom(rs.wasNull() ? null : new StockRoom(idOrderingStockRoom));
			
			/**
			 * Start: contract coefficient
			 */
			cust.setContractCoefficient(rs.getDouble(idx++));
			/**
			 * End: contract coefficient
			 */

			if (bPayByCust) {
				// The pay-by block is three columns: payer id, payer number and payer name (alias
				// NAME2). With bPayByCust true and no other flag, they are columns 43 to 45.
				long paybycustiID = rs.getLong(idx++);
				// A null payer id means the outer join found no pay-by customer. The else branch
				// then skips the number and name so that idx stays aligned with the SELECT.
				if (!rs.wasNull()) { // if there is a paybycustomer
					// The billing info is keyed by this customer's id, and the payer is a separate
					// Customer holding only id, number and name.
					cust.setCustomerBillingInfo(new CustomerBillingInfo(id));
					cust.getCustomerBillingInfo().setPayByCustomer(
							new Customer(paybycustiID));
					cust.getCustomerBillingInfo().getPayByCustomer()
							.setNumber(rs.getLong(idx++));
					cust.getCustomerBillingInfo().getPayByCustomer().setName(
							rs.getString(idx++));
				} else {
					idx++; // skip paybycustomer
					idx++;
				}
			}
			if (hasBDE) {
				// Both common-customer columns are read before wasNull is tested, so the test
				// checks the number from the C2 join; a missing number leaves no common customer.
				long commoncustID = rs.getLong(idx++);
				long commoncustNumber = rs.getLong(idx++);
				if (!rs.wasNull()) {
					cust.setCommonCustomer(new Customer(commoncustID));
					cust.getCommonCustomer().setNumber(commoncustNumber);
				}
			}
			if (hasMasterAccountManagement) {
				// These two columns come from the master account row (B alias) and are stored on
				// the MasterAccount object created earlier.
				cust.getMasterAccount().setUseMasterAccount(rs.getInt(idx++));
				cust.getMasterAccount().setMasterAccountRelation(
						rs.getInt(idx++));
			}
			// A block of eight columns that is always selected. ALLOCATIONMETHOD, CUSTOMERRELATED
			// and CUSTOMERTYPE were already read in the fixed part; these second reads of the same
			// database columns overwrite them with the same values.
			cust.setAllocationMethod(rs.getInt(idx++));
			cust.setPhasedDeliveryWO(rs.getInt(idx++));
			// The default invoice business unit gets only its id; unlike the default business
			// unit, nothing loads its details here.
			cust.setDefaultInvoiceBU(new BusinessUnit(rs.getLong(idx++)));
			cust.setAllowPartialInvoicing("Y".equals(rs.getString(idx++)));
			cust.setPhasedDeliverySalesNotes(rs.getInt(idx++));
			cust.setCustomerRelated(rs.getInt(idx++));
			// A null delivery term id leaves no DeliveryTerm. Otherwise the term is created, and
			// it is filled through pdDeliveryTerm.load only when hasTrade is set; hasTrade selects
			// no column of its own.
			long idDeliveryTerms = rs.getLong(idx++);
			if (!rs.wasNull()) { // if there is a delivery term
				cust.setDeliveryTerm(new DeliveryTerm(idDeliveryTerms));
				if (hasTrade) {
					pdDeliveryTerm.load(cust.getDeliveryTerm());
				}
			}
			cust.setCustomerType(rs.getInt(idx++));
			if (hasDirectInvoiceAllServices) {
				cust.setDirectInvAllServices("Y".equals(rs.getString(idx++)));
			}
			if (loadInformPriceUpdate) {
				cust.setInformPriceUpdate("Y".equals(rs.getString(idx++)));
			}
			if (loadMainLockerCustomer) {
				cust.setMainCustomerType(rs.getInt(idx++));
				
				// The sort customer comes as an id plus one text column in the form "number*name",
				// built by a CASE in the SELECT.
				long sortID = rs.getLong(idx++);
				if(!rs.wasNull()){
					cust.setSortCustomer(new Customer(sortID));
					String s = rs.getString(idx++);
					// The text is split at the first '*': "1042*North Depot" gives number 1042 and
					// name "North Depot". A non-numeric prefix throws NumberFormatException, which
					// is caught below and turns the whole row into null.
					cust.getSortCustomer().setNumber(Long.parseLong(s.substring(0, s.indexOf('*'))));
					cust.getSortCustomer().setName(s.substring(s.indexOf('*') + 1, s.length()));
				} else {
					// With no sort customer id, the text column is skipped so that idx stays
					// aligned.
					idx++;
				}
			}
			// The bonus block is three columns: payable flag, amount and interval.
			if (hasCUSTOMERBONUS) {
				cust.setBonusPayable("Y".equals(rs.getString(idx++)));
				cust.setBonus(rs.getDouble(idx++));
				cust.setBonusInterval(rs.getInt(idx++));
			}
			// CHARGERESIDUALVALUE is always selected; a null value counts as false.
			cust.setChargeResidualValue("Y".equals(rs.getString(idx++)));

			if (hasWebPlannedData)
				cust.setAllowRecalcPlannedData(rs.getInt(idx++));
			
			// SALESORDERDISCOUNT is the last column of the full list. With every optional flag off
			// this is column 52 (42 fixed, 8 always selected, the residual-value flag and this
			// one).
			cust.setSalesOrderDisc(rs.getDouble(idx++));

		} catch (SQLException | NumberFormatException e) {
			// Only SQL and number-format errors are caught; they are handed to
			// ExceptionHandlerServer and the row yields null.
			ExceptionHandlerServer.handle(e);
			return null;
		}
		return cust;

	}

	/**
	 * Reads the customers of the result set into a list.
	 */
	public ArrayList getArrayCollection(ResultSet rs, Session session,
			ProxyCallbackProgressListener proxyPL, boolean alsoNotExisting,
			boolean justFirstRecord, PreparedStatement stmt1,
			boolean visibleColumnsSpecification,
			IPDBusinessUnit pdBusinessUnit, IPDCurrency pdCurrency,
			IPDDeliveryTerm pdDeliveryTerm, boolean bPayByCust, boolean hasBDE,
			boolean hasMasterAccountManagement, boolean hasTrade, int noRecord,
			boolean hasDirectInvoiceAllServices, boolean loadInformPriceUpdate,
			boolean searchForQualityGrade, boolean loadMainLockerCustomer,
			boolean hasCUSTOMERBONUS, boolean hasWebPlannedData,
			boolean customerRagReason) throws ServerArchipelException {
		// Reads every row of the executed search, or only the first when justFirstRecord is set.
		// visibleColumnsSpecification here is a boolean: it must be true exactly when the
		// statement was built from a non-empty column spec. The other flags must match the ones
		// used to build the SELECT.
		ArrayList al = null;
		ResultSet rs1 = null;
		try {
			// noRecord only sets the list's starting capacity; it puts no limit on how many rows
			// are read.
			al = new ArrayList(noRecord);
			while (rs.next()) {
				// In visible-column mode, rows of existing customers are added as DTOs from
				// DTOCustomerAssembler. CUSTOMER_LINK rows are added as plain Customer objects, so
				// the list can hold both kinds.
				if (visibleColumnsSpecification) {
					long id = rs.getLong(1);
					Customer customer = new Customer(id);
					if (NUMBER != -1)
						customer.setNumber(rs.getLong(NUMBER));

					
					// Rows from the CUSTOMER_LINK half of the UNION carry the literal 0 as their
					// id. Their real id comes from the CUSTOMER_LINK_ID column, found by name
					// because its position differs between the two column modes. Existing
					// customers carry 0 in that column and never take this branch.
					if (alsoNotExisting && id == 0) {
						customer.setID(rs.getLong(rs.findColumn("CUSTOMER_LINK_ID")));
						if (NAME != -1)
							customer.setName(rs.getString(NAME));
						al.add(customer);
						if (proxyPL != null) {
							proxyPL.incrementBar();
							proxyPL.setMessage("");
						}
						if (justFirstRecord)
							break;
						// continue skips the shared progress and single-record steps at the end of
						// the loop, so they are repeated just above.
						continue;
					}

					// The Customer built above served only the id check and the early number; a
					// fresh one is read here with every visible column.
					customer = fillCustomer_ForVisibleColumns(rs, session);
					
					al.add(DTOCustomerAssembler.createDTOCustomer(customer));
						
				} else {
					// In the full-column list, columns 2 and 3 are the number and the name in both
					// halves of the UNION, so they can be read before the id is checked.
					Customer cust = new Customer();
					long id = rs.getLong(1);
					cust.setID(id);
					cust.setNumber(rs.getLong(2));
					cust.setName(rs.getString(3));
					

					if (alsoNotExisting && id == 0) {
						cust.setID(rs.getLong(rs.findColumn("CUSTOMER_LINK_ID")));
						al.add(cust);
						if (proxyPL != null) {
							proxyPL.incrementBar();
							proxyPL.setMessage("");
						}
						if (justFirstRecord)
							break;
						continue;
					}
					// The per-row reader may return null after a handled SQL error, and the null
					// is then added to the list as it is.
					cust = fillCustomer_ForAllColumns(rs, session,
							pdBusinessUnit, pdCurrency, pdDeliveryTerm,
							bPayByCust, hasBDE, hasMasterAccountManagement,
							hasDirectInvoiceAllServices, loadInformPriceUpdate,
							hasTrade, loadMainLockerCustomer, hasCUSTOMERBONUS,
							hasWebPlannedData);

					// One extra query per customer, run on the connection kept from
					// createAndPrepareStatement. The LEFT OUTER JOIN gives a null grade id when
					// the customer has none, which leaves no QualityGrade and skips the priority.
					if(searchForQualityGrade){
						String newSql = "select  c.qualitygrade_id, q.priority " +
								" FROM CUSTOMER C LEFT OUTER JOIN  QUALITYGRADE Q ON C.QUALITYGRADE_ID = Q.QUALITYGRADE_ID " +
								" WHERE C.CUSTOMER_ID = ? ";
						PreparedStatement stmt2 = null;
						ResultSet rs2 = null;
						try{
							stmt2 = con.prepareStatement(newSql); 
							stmt2.setLong(1, cust.getID());
							rs2 = stmt2.executeQuery();
							if (rs2.next()) {
								long idQG = rs2.getLong(1);
								if (rs2.wasNull())
									cust.setQualityGrade(null);
								else
									cust.setQualityGrade(new QualityGrade(idQG));
								if (cust.getQualityGrade() != null)
									cust.getQualityGrade().setPriority(rs2.getInt(2));
							}
						} finally {
							if (rs2 != null)
								rs2.close();
							if (stmt2 != null)
								stmt2.close();
						}
					}
					// One extra query per customer: finding any CUSTOMERRAGREASON row sets
					// hasRagReasons to true. When there is no row the setter is not called and the
					// Customer keeps its default.
					if(customerRagReason){
						String newSql = "select 1 from customerragreason cr\n" + 
								"where cr.customer_id = ? ";
						PreparedStatement stmt2 = null;
						ResultSet rs2 = null;
						try{
							stmt2 = con.prepareStatement(newSql); 
							stmt2.setLong(1, cust.getID());
							rs2 = stmt2.executeQuery();
							if (rs2.next()) {
								rs2.getLong(1);
								if (rs2.wasNull())
									cust.setHasRagReasons(false);
								else
									cust.setHasRagReasons(true);
							}
						} finally {
							if (rs2 != null)
								rs2.close();
							if (stmt2 != null)
								stmt2.close();
						}
					}
					
					al.add(cust);
					
				}
				
				// Each added customer moves the progress bar on by one step, and with
				// justFirstRecord the loop stops after the first row.
				if (proxyPL != null) {
					proxyPL.incrementBar();
					proxyPL.setMessage("");
				}
				if (justFirstRecord)
					break;
			} // while
		} catch (ProcessCancelledException | ServerArchipelException
				| SQLException e) {
			ExceptionHandlerServer.handle(e);
			return al;
		} finally {
			try {
				// The caller's stmt1 is closed here whatever happens, so the caller must not use
				// it after this method returns; the result set rs is left to the caller.
				if (stmt1 != null) {
					stmt1.close();
				}
				if (rs1 != null) {
					rs1.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return al;
	}

	public ArrayList getCollection(SelectionCriteria sc)
			throws ServerArchipelException {
		// TO DO : not yet implemented
		return null;
	}

	/**
	 * Search customers
	 */
	public PreparedStatement createAndPrepareStatement(PDCustomer pdCustomer,
			SelectionCriteria sc, Session session,
			String visibleColumnsSpecification, boolean onlyDebtors,
			boolean haveSoilWCateg, boolean haveCleanWCateg,
			boolean alsoNotExisting, boolean hasBDE,
			boolean hasMasterAccountManagement, boolean hasInternalCalc,
			boolean hasDirectInvoiceAllServices, boolean loadInformPriceUpdate,
			boolean loadLockerMainCustomer, boolean hasCUSTOMERBONUS,
			boolean hasGarmentsWearersPortal, boolean hasWebPlannedData,
			ArrayList allowedGarmentInsurances) throws ServerArchipelException,
			SQLException {

		// Same search without count-only mode: returnOnlyNumberOfRecords is passed as false, so
		// the statement returns rows and is ordered.
		return createAndPrepareStatement(pdCustomer, sc, session,
				visibleColumnsSpecification, onlyDebtors, haveSoilWCateg,
				haveCleanWCateg, alsoNotExisting, hasBDE,
				hasMasterAccountManagement, hasInternalCalc,
				hasDirectInvoiceAllServices, loadInformPriceUpdate,
				loadLockerMainCustomer, hasCUSTOMERBONUS,
				hasGarmentsWearersPortal, hasWebPlannedData,
				allowedGarmentInsurances, false);
	}

	/**
	 * Search customers
	 */
	public PreparedStatement createAndPrepareStatement(PDCustomer pdCustomer,
			SelectionCriteria sc, Session session,
			String visibleColumnsSpecification, boolean onlyDebtors,
			boolean haveSoilWCateg, boolean haveCleanWCateg,
			boolean alsoNotExisting, boolean hasBDE,
			boolean hasMasterAccountManagement, boolean hasInternalCalc,
			boolean hasDirectInvoiceAllServices, boolean loadInformPriceUpdate,
			boolean loadLockerMainCustomer, boolean hasCUSTOMERBONUS,
			boolean hasGarmentsWearersPortal, boolean hasWebPlannedData,
			ArrayList allowedGarmentInsurances,
			boolean returnOnlyNumberOfRecords) throws ServerArchipelException,
			SQLException {

		// Builds the whole search in one pass. It strips each special condition out of sc and
		// turns it into an SQL fragment plus the value or values to bind, then sends the rest of
		// sc to pdCustomer.getSQLWhere. Finally it joins columns, tables, WHERE and fragments,
		// adds the UNION and ORDER BY, and binds every placeholder in the order it appears in the
		// text. Any failure closes the statement and returns null.
		String whereClause;
		String sqlColumns;
		String sqlTables;
		// Only one kind of business-unit filter survives: most conditions below replace this text
		// with =, and only the DPbusinessunit_id loop adds to it with +=.
		String sqlFiltersBU = "";
		String sqlFiltersConsInv = ""; // contains WHERE clause
		// The single business unit id bound numberOfBUBindings times; it stays 0, meaning nothing
		// is bound, when no BU condition set it.
		long filterForBUID = 0;
		int numberOfBUBindings = 0;
		int numberOfPlantBindings = 0;
		long filterForPlantID = 0;
		String remitIdentification = null;
		String referenceNo = null;
		boolean searchJustForInactive = false;
		String filterForConsolidatedInvoice = null;
		UserGroup filterForBUPerUserGroup = null;
		String sqlFiltersBUPerUserGroup = "";

		String sqlFiltersOnCustDelDays = "";
		String sqlFiltersFutureActive = "";
		String sqlFilterForNotDebtors = "";
		String sqlFiltersPlant = "";
		String sqlFilterForCluster = "";
		String sqlFilterForRegularOrInternalCustomersOnly = "";
		String sqlFilterCAInternalProcessBU = "";
		String sqlFilterDefaultOrProcessingOrInvoiceingOrInternalBusinessUnit = "";
		String sqlFilterDefaultOrProcessingOrInvoicingBusinessUnit = "";
		String sqlFilterCAInternalProcessBU_StandAlone = "";
		String sqlFilterCAInternalOrProcessBU = "";
		String sqlCommonForFiltersBUandFilterCAInternalProcessBU = "";
		String sqlEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU = "";
		String sqlFilterExistsContractCustomer = "";

		// -1 stands for "no value", and every value in this method is bound only when it is
		// greater than 0.
		long filterForCluster = -1;
		boolean selectBUSSINESSUNIT_ID_DorPorI = false;
		boolean selectBUSSINESSUNIT_ID_DorI = false;
		boolean selectBUSSINESSUNIT_ID_DorP = false;
		boolean selectBUSSINESSUNIT_ID_DorPorInternal = false;
		boolean selectBUSSINESSUNIT_ID_DorPandPD = false;
		boolean selectBUSSINESSUNIT_ID_DorP_SR = false;
		boolean selectBUSSINESSUNIT_ID_PorI = false;
		boolean selectBUSSINESSUNIT_ID_PorIorDandnotCA = false;
		boolean selectBUSSINESSUNIT_ID_CAPBUinORDBUforBU = false;
		boolean selectExistsInSortBatchContents = false;
		boolean selectIsLinkedToWebUser = false;
		boolean selectPLANT_ID_DorP = false;
		boolean selectPLANT_ID_Default = false;
		boolean selectBUSSINESSUNIT_ID_AndNotCA = false;
		boolean selectFutureDate = false;
		boolean filterHasSurveyType = false;
		// null means no residential-settings filter, TRUE keeps customers that have settings, and
		// FALSE keeps those without.
		Boolean filterForPWB = null;
		Integer filterForPWBScannedOut = null;
		String orderByColumn = null;
		String orderType = null;
		String sqlFilterForEDIFAKTOIO = "";

		String sqlFilterForRemitIdentification = "";
		String sqlFilterForReferenceNoPayByOrBillToCust = "";
		String sqlFilterInvoicesPerActivity = "";
		String sqlFilterForDeliveryDayID = "";
		String sqlFilterForPackingDayID = "";
		String sqlFilterForORDeliveryBU = "";
		String sqlFilterForORProcessingBU = "";
		String sqlFilterForMasterAgreement = "";
		long invFreqNrForInvoiceFrequencyPerAcitvity = -1;
		long filterCUST_ACTIVITIES_INTERNALL_PROCESS_CURRENT_BU = -1;
		long filterCUST_ACTIVITIES_INTERNAL_PROCESS = -1;
		long filterCUST_ACTIVITIES_INTERNAL_PROCESS_STAND_ALONE = -1;
		long filterCUST_ACTIVITIES_INTERNAL_OR_PROCESS = -1;
		long filterEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU = -1;
		long filterContract_ID = -1;

		long filterCUST_ACTIVITIES_PROCESS_CURRENT_BU = -1;
		boolean filterForRegularOrInternalCustomersOnly = false;

		long filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId = -1;
		long filterForDefaultOrProcessingOrInvoicingBusinessUnitId = -1;
		long filterForDeliveryDayID = -1;
		long filterForPackingDayID = -1;
		long filterForORDeliveryBU = -1;
		long filterForORProcessingBU = -1;

		String filterForNationalAccount = null;
		String filterForChain = null;
		long filterForBelongsToMA = -1;
		long filterForBelongsToDebtor = -1;
		long filterForExistInvoiceHeaderForBusinessUnitID = -1;
		String sqlFilterForNationalAccount = "";
		String sqlFilterForChain = "";
		String sqlFilterForBelongsToMA = "";
		String sqlFilterForBelongsToDebtor = "";
		String sqlFilterForGuaranteedMinimumDelivery = "";
		
		long filterForRelatedPLPCProductID = -1;
		long filterForRelatedPLPCSizeID = -1;
		boolean filterForPLPCCustomerRelated = false;
		String sqlFilterForPLPC = "";
		boolean filterForReferenceWeighingSoilOrClean = false;
		String sqlFilterForExistInvoiceHeaderForBusinessUnitID = "";
		
		SelectionCriteria.ConditionObject co;
		PreparedStatement stmt = null;
		String sqlStatement;
		try {

			// The connection is kept in the field so that getArrayCollection can run its extra
			// per-row queries on it later.
			con = Transaction.getConnection();

			// Column positions are worked out only for a non-empty spec; an empty spec selects the
			// full column list instead.
			if (!visibleColumnsSpecification.equals("")) {
				extractVisibilityOfColumns(visibleColumnsSpecification);
				setUpNeededColumns();
			}

			// handle custom ordered columns
			co = null;
			// The sort request travels in sc as a pseudo-condition. It is removed so that
			// getSQLWhere does not treat it as a filter. Names are mapped to the aliases in the
			// SELECT: "deliveryaddress.city" becomes "a_city" and "customernumber" becomes
			// "custNumber".
			co = sc.getConditionForField("orderByColumnName");
			if (co != null) {
				orderByColumn = (String) co.value;
				if (orderByColumn.startsWith("deliveryaddress.")) {
					orderByColumn = orderByColumn.replaceFirst(
							"deliveryaddress\\.", "a_");
				} else if (orderByColumn.equals("customernumber")) {
					orderByColumn = "custNumber";
				}
				sc.removeCondition(co);
				// The order type is read only together with a sort column, and it is accepted only
				// as ASC or DESC in any case, trimmed, with a leading space added. Any other value
				// is ignored, but its condition is still removed.
				co = sc.getConditionForField("orderType");
				if (co != null) {
					String requestedOrderType = (String) co.value;
					if (requestedOrderType != null
							&& (requestedOrderType.trim().equalsIgnoreCase("ASC") || requestedOrderType
									.trim().equalsIgnoreCase("DESC"))) {
						orderType = " " + requestedOrderType.trim();
					}
					sc.removeCondition(co);
				}
			}
			// Like every special condition below, it is removed from sc once turned into SQL.
			// getSQLWhere then sees only plain field conditions, and the binding code can count
			// one placeholder per condition left in sc.
			co = sc.getConditionForField("filterForEDIFAKTOIO");
			if (co != null) {
				sc.removeCondition(co);
				// A customer matches when its own billing info has the given send-by value, or
				// when it has a pay-by customer whose billing info has it.
				sqlFilterForEDIFAKTOIO = " AND ((select c.sendinvoiceby from customerbillinginfo c where c.customer_id = "
						+ "CUSTOMER.Customer_Id) = 3"
						+ " OR "
						+ "CUSTOMER.CUSTOMER_ID In (SELECT CUSTOMERBILLINGINFO.CUSTOMER_ID "
						+ "  FROM CUSTOMERBILLINGINFO, CUSTOMER payByCust, CUSTOMERBILLINGINFO cbi "
						+ " WHERE CUSTOMERBILLINGINFO.PAYBYCUSTOMER_LINK_ID = payByCust.CUSTOMER_id "
						+ "AND cbi.CUSTOMER_id = payByCust.CUSTOMER_id AND "
						+ "       cbi.sendinvoiceby  = 3"
						+ " ))";
			}
			co = sc.getConditionForField("INVOICEFREQUENCYPERACTIVITY");
			if (co != null) {
				// A null value counts as -1, so no fragment is added but the condition is still
				// removed. A positive id is written into the SQL text: with 5, customers that
				// split per activity need an activity with frequency 5, and the others need
				// frequency 5 on the customer row.
				invFreqNrForInvoiceFrequencyPerAcitvity = ((co.value != null) ? ((Long) co.value)
						.longValue()
						: -1);
				if (invFreqNrForInvoiceFrequencyPerAcitvity > 0) {
					sqlFilterInvoicesPerActivity = " AND ( (CUSTOMER.SPLITINVOICESPERACTIVITY = 'Y' AND \n"
							+ "          EXISTS (SELECT 1 FROM CUSTOMERACTIVITIES CA \n"
							+ "                  WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID \n"
							+ "                     AND CA.INVOICEFREQUENCY_ID = "
							+ invFreqNrForInvoiceFrequencyPerAcitvity
							+ ") \n"
							+ "        ) \n"
							+ "      OR \n"
							+ "        (CUSTOMER.SPLITINVOICESPERACTIVITY = 'N' AND "
							+ "         CUSTOMER.INVOICEFREQUENCY_ID = "
							+ invFreqNrForInvoiceFrequencyPerAcitvity
							+ ") \n" + "      ) ";

				}
				sc.removeCondition(co);
			}
			co = sc.getConditionForField("filterForRemitIdentification");
			if (co != null) {
				// The session's current business unit id is written into the subquery, and the
				// remit identification is escaped and quoted, so this filter binds nothing.
				long bu_ID = session.getCurrentBusinessUnit().getID();
				remitIdentification = (String) co.value;
				sqlFilterForRemitIdentification = " AND CUSTOMER.CUSTOMER_ID IN ( select distinct(a.billtocustomer_link_id) "
						+ " from artransaction a where a.businessunit_id = "
						+ bu_ID
						+ " and a.remitidentification = '"
						+ escapeSqlLiteral(remitIdentification) + "' )";
				sc.removeCondition(co);
			}
			co = sc.getConditionForField("filterForMasterAgreement");
			if (co != null) {
				// Keeps customers that are their own debtor and whose MASTERACCOUNT value is not
				// 3.
				sqlFilterForMasterAgreement = " AND CUSTOMER.CUSTOMER_ID = CUSTOMER.DEBTOR_ID "
						+ " AND CUSTOMER.MASTERACCOUNT <>  3";
				sc.removeCondition(co);
			}
			co = sc.getConditionForField("filterForReferenceNoPayByOrBillToCust");
			if (co != null) {
				// The system user's id is written into three subqueries that limit the result to
				// business units of the user's group. The nvl returns the pay-by customer when
				// there is one and the bill-to customer otherwise, and the reference number is
				// matched as an escaped literal.
				long systemUser_ID = session.getSysUserProfile().getID();
				referenceNo = (String) co.value;
				sqlFilterForReferenceNoPayByOrBillToCust = " AND CUSTOMER.CUSTOMER_ID IN ( select distinct (nvl(VPAYBY.CUSTOMER_ID, a.billtocustomer_link_id))\n"
						+ "  from artransaction a\n"
						+ "  LEFT OUTER JOIN((INVOICEHEADER H\n"
						+ "  LEFT OUTER JOIN (SELECT IEX.INVOICEHEADER_ID,\n"
						+ "                          PB.CUSTOMER_ID,\n"
						+ "                          PB.DEFAULTBUSINESSUNIT_ID\n"
						+ "                     FROM INVOICEHEADEREXTRAINFO IEX, CUSTOMER PB\n"
						+ "                    WHERE IEX.PAYBYCUSTOMER_LINK_ID = PB.CUSTOMER_ID\n"
						+ "                      AND PB.Defaultbusinessunit_Id IN (SELECT BUPUG.BUSINESSUNIT_ID\n"
						+ "                                    FROM BUSINESSUNITSPERUSERGROUP BUPUG,\n"
						+ "                                         USERGROUP                 UG,\n"
						+ "                                         SYSTEMUSER                SU\n"
						+ "                                   WHERE BUPUG.USERGROUP_ID = SU.USERGROUP_ID\n"
						+ "                                     AND SU.USERGROUP_ID = UG.USERGROUP_ID\n"
						+ "                                     AND SU.SYSTEMUSER_ID = "
						+ systemUser_ID
						+ ")) VPAYBY ON VPAYBY.INVOICEHEADER_ID =\n"
						+ "                                                                     H.INVOICEHEADER_ID)) ON A.INVOICEHEADER_ID = H.INVOICEHEADER_ID\n"
						+ " where (  (select billTo.Defaultbusinessunit_Id\n"
						+ "            from customer billTo\n"
						+ "            where billTo.Customer_Id = a.billtocustomer_link_id) IN (SELECT BUPUG.BUSINESSUNIT_ID\n"
						+ "                                    FROM BUSINESSUNITSPERUSERGROUP BUPUG,\n"
						+ "                                         USERGROUP                 UG,\n"
						+ "                                         SYSTEMUSER                SU\n"
						+ "                                   WHERE BUPUG.USERGROUP_ID = SU.USERGROUP_ID\n"
						+ "                                     AND SU.USERGROUP_ID = UG.USERGROUP_ID\n"
						+ "                                     AND SU.SYSTEMUSER_ID = "
						+ systemUser_ID
						+ " ) \n"
						+ "        OR VPAYBY.Defaultbusinessunit_Id IN (SELECT BUPUG.BUSINESSUNIT_ID\n"
						+ "                                    FROM BUSINESSUNITSPERUSERGROUP BUPUG,\n"
						+ "                                         USERGROUP                 UG,\n"
						+ "                                         SYSTEMUSER                SU\n"
						+ "                                   WHERE BUPUG.USERGROUP_ID = SU.USERGROUP_ID\n"
						+ "                                     AND SU.USERGROUP_ID = UG.USERGROUP_ID\n"
						+ "                                     AND SU.SYSTEMUSER_ID = "
						+ systemUser_ID
						+ " ) )\n"
						+ "   and a.remitidentification = '" + escapeSqlLiteral(referenceNo)
						+ "' )\n";
				sc.removeCondition(co);
			}
			co = sc.getConditionForField("filterForDeliveryDayID");
			if (co != null) {
				// The value must be a Long; any other type throws ClassCastException, which the
				// outer catch turns into a null statement. The day id is written into the SQL text
				// rather than bound.
				filterForDeliveryDayID = ((Long) co.value).longValue();
				sqlFilterForDeliveryDayID = " AND CUSTOMER.CUSTOMER_ID IN\n"
						+ "       (SELECT RS.CUSTOMER_ID\n"
						+ "          FROM ROUTESTOP RS, ROUTE R\n"
						+ "         WHERE RS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID\n"
						+ "           AND RS.ROUTE_ID = R.ROUTE_ID\n"
						+ "           AND R.DRIVINGDAY_ID = "
						+ filterForDeliveryDayID + " )\n";
				sc.removeCondition(co);
			}
			co = sc.getConditionForField("filterForPackingDayID");
			if (co != null) {
				filterForPackingDayID = ((Long) co.value).longValue();
				sqlFilterForPackingDayID = " AND CUSTOMER.CUSTOMER_ID IN\n"
						+ "       (SELECT RS.CUSTOMER_ID\n"
						+ "          FROM ROUTESTOP RS, ROUTE R\n"
						+ "         WHERE RS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID\n"
						+ "           AND RS.ROUTE_ID = R.ROUTE_ID\n"
						+ "           AND R.PACKINGDAY_ID = " + filterForPackingDayID + " )\n";
				sc.removeCondition(co);
			}
			co = sc.getConditionForField("filterForORDeliveryBU");
			if (co != null) {
				filterForORDeliveryBU = ((Long) co.value).longValue();
				// The activity's processing business unit must be a deliver-to unit of the OR
				// unit. Without internal calculation the OR unit id is written into the text: with
				// id 12 the fragment ends "AND OD.ORBUSINESSUNIT_ID = 12 ) ". With internal
				// calculation the OR unit must be the activity's internal processing unit, and
				// that unit must equal the given id.
				sqlFilterForORDeliveryBU = " AND CUSTOMER.CUSTOMER_ID IN\n"
						+ " (SELECT CA.CUSTOMER_ID FROM CUSTOMERACTIVITIES CA, ORDELIVERBUSINESSUNIT OD\n"
						+ " WHERE CA.PROCESSBUSINESSUNIT_ID = OD.DELIVERTOBUSINESSUNIT_ID\n";
				if(hasInternalCalc) {
					sqlFilterForORDeliveryBU +=  ( "   AND CA.INTERNALPROCESSINGBU_ID = OD.ORBUSINESSUNIT_ID\n");
				} else {
					sqlFilterForORDeliveryBU +=  (" AND OD.ORBUSINESSUNIT_ID = " + filterForORDeliveryBU);
				}
				if(filterForORDeliveryBU > -1 && hasInternalCalc) {
					sqlFilterForORDeliveryBU += "  AND CA.Internalprocessingbu_Id = "+filterForORDeliveryBU;
				}
				sqlFilterForORDeliveryBU += " ) ";
				sc.removeCondition(co);
			}
			co = sc.getConditionForField("filterForORProcessingBU");
			if (co != null) {
				filterForORProcessingBU = ((Long) co.value).longValue();
				// Same shape as the delivery filter, but with internal calculation it is the
				// activity's processing business unit that must equal the given id.
				sqlFilterForORProcessingBU = " AND CUSTOMER.CUSTOMER_ID IN\n"
						+ " (SELECT CA.CUSTOMER_ID FROM CUSTOMERACTIVITIES CA, ORDELIVERBUSINESSUNIT OD\n"
						+ " WHERE CA.PROCESSBUSINESSUNIT_ID = OD.DELIVERTOBUSINESSUNIT_ID\n";
				if(hasInternalCalc) {
					sqlFilterForORProcessingBU +=  ( "   AND CA.INTERNALPROCESSINGBU_ID = OD.ORBUSINESSUNIT_ID\n");
				} else {
					sqlFilterForORProcessingBU += " AND OD.ORBUSINESSUNIT_ID = " + filterForORProcessingBU;
				}
				if(filterForORProcessingBU > -1 && hasInternalCalc) {
					sqlFilterForORProcessingBU += "  AND CA.PROCESSBUSINESSUNIT_ID = "+filterForORProcessingBU;
				}
				sqlFilterForORProcessingBU += " ) ";
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("businessunit_id");
			if (co != null) {
				// Default, default-invoice, activity invoice or activity processing business unit:
				// four placeholders, each bound to the same id.
				sqlFiltersBU = " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID = ? or CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.INVOICEBUSINESSUNIT_ID = ? OR CA.PROCESSBUSINESSUNIT_ID = ?)) ";
				filterForBUID = ((Long) co.value).longValue();
				sc.removeCondition(co);
				numberOfBUBindings = 4;
				selectBUSSINESSUNIT_ID_DorPorI = true;
			}
			co = sc.getConditionForField("PIbusinessunit_id");
			if (co != null) {
				// Activity invoice or processing unit only: two placeholders.
				sqlFiltersBU = " AND   CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.INVOICEBUSINESSUNIT_ID = ? OR CA.PROCESSBUSINESSUNIT_ID = ?) ";
				filterForBUID = ((Long) co.value).longValue();
				sc.removeCondition(co);
				numberOfBUBindings = 2;
				selectBUSSINESSUNIT_ID_PorI = true;
			}

			co = sc.getConditionForField("DIbusinessunit_id");
			if (co != null) {
				// Default, default-invoice or activity invoice unit: three placeholders.
				sqlFiltersBU = " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID = ? or CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.INVOICEBUSINESSUNIT_ID = ?)) ";
				filterForBUID = ((Long) co.value).longValue();
				sc.removeCondition(co);
				numberOfBUBindings = 3;
				selectBUSSINESSUNIT_ID_DorI = true;
			}

			java.util.List<Long> filterForBUIDs = new ArrayList<Long>();
			// The only BU condition that may repeat: each occurrence adds a two-placeholder clause
			// joined with AND and stores its id. The ids are bound in pairs, so conditions 7 and 9
			// bind 7, 7, 9, 9. The list is used only when no other condition left filterForBUID
			// positive.
			do {
				co = sc.getConditionForField("DPbusinessunit_id");
				if (co != null) {
					sqlFiltersBU += " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.PROCESSBUSINESSUNIT_ID = ?)) ";
					filterForBUIDs.add((Long) co.value);
					sc.removeCondition(co);
					numberOfBUBindings += 2;
					selectBUSSINESSUNIT_ID_DorP = true;
				}
			} while (co != null);

			co = sc.getConditionForField("BUSSINESSUNIT_ID_DorPorInternal");
			if (co != null) {
				// Default unit, or an activity processed or internally processed by it: three
				// placeholders.
				sqlFiltersBU = " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or "
						+ "      CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA "
						+ "                               WHERE CA.PROCESSBUSINESSUNIT_ID = ? or CA.INTERNALPROCESSINGBU_ID = ?)) ";
				filterForBUID = ((Long) co.value).longValue();
				sc.removeCondition(co);
				numberOfBUBindings = 3;
				selectBUSSINESSUNIT_ID_DorPorInternal = true;
			}
			co = sc.getConditionForField("DPbusinessunit_idAndPlantDepartment");
			if (co != null) {
				// Two placeholders for the business unit. The session's current plant department
				// id is written into the text, and it is matched either on the customer row or on
				// one of the customer's departments.
				sqlFiltersBU = " AND ((CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.PROCESSBUSINESSUNIT_ID = ?)) AND "
						+ "(CUSTOMER.PLANTDEPARTMENT_ID = "
						+ session.getCurrentPlantDepartmentID()
						+ ") \n"
						+ "OR (EXISTS\n"
						+ "  (SELECT \n"
						+ "    DEPARTMENT.PLANTDEPARTMENT_ID\n"
						+ "  FROM DEPARTMENT\n"
						+ "  LEFT OUTER JOIN CONTACTPERSON\n"
						+ "  ON DEPARTMENT.CONTACTPERSON_ID = CONTACTPERSON.CONTACTPERSON_ID\n"
						+ "  LEFT OUTER JOIN PLANTDEPARTMENT PD\n"
						+ "  ON DEPARTMENT.PLANTDEPARTMENT_ID  = PD.PLANTDEPARTMENT_ID\n"
						+ "  WHERE DEPARTMENT.CUSTOMER_ID      = CUSTOMER.CUSTOMER_ID \n"
						+ "  AND DEPARTMENT.PLANTDEPARTMENT_ID = "
						+ session.getCurrentPlantDepartmentID() + "\n" + "  ))\n" + ") ";
				filterForBUID = ((Long) co.value).longValue();
				sc.removeCondition(co);
				numberOfBUBindings = 2;
				selectBUSSINESSUNIT_ID_DorPandPD = true;
			}
			co = sc.getConditionForField("DPbusinessunit_id_sr");
			if (co != null) {
				// Default or processing unit, either equal to the id or among the units it manages
				// as a stock room. Internal calculation adds an internal-processing test, so the
				// placeholder count is 5 with it and 4 without.
				sqlFiltersBU = " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or CUSTOMER.DEFAULTBUSINESSUNIT_ID IN (SELECT V_STOCKROOMBUSINESSUNITS.BU_ID FROM "
						+ "       V_STOCKROOMBUSINESSUNITS WHERE V_STOCKROOMBUSINESSUNITS.MANAGINGBU_ID = ?) OR " +
						"CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE   CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID AND ( "
						+ "CA.PROCESSBUSINESSUNIT_ID = ? or CA.PROCESSBUSINESSUNIT_ID IN (SELECT V_STOCKROOMBUSINESSUNITS.BU_ID FROM "
						+ "V_STOCKROOMBUSINESSUNITS WHERE V_STOCKROOMBUSINESSUNITS.MANAGINGBU_ID = ? ) ) )" +
						(hasInternalCalc ? " OR        CUSTOMER.CUSTOMER_ID IN        (SELECT CUSTOMER_ID            FROM CUSTOMERACTIVITIES CA           WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID AND CA.INTERNALPROCESSINGBU_ID = ?)        " : "")+
						") ";
				filterForBUID = ((Long) co.value).longValue();
				sc.removeCondition(co);
				numberOfBUBindings = hasInternalCalc ? 5 : 4;
				selectBUSSINESSUNIT_ID_DorP_SR = true;
			}
			co = sc.getConditionForField("CPInotCAbusinessunit_id");
			if (co != null) {
				// Six placeholders: customers with an activity invoiced or processed at the unit,
				// or customers whose default or default-invoice unit is this one and who have no
				// such activity.
				sqlFiltersBU = " AND ( exists (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA               WHERE CUSTOMER.CUSTOMER_ID = CA.CUSTOMER_ID and                     (CA.INVOICEBUSINESSUNIT_ID = ? OR CA.PROCESSBUSINESSUNIT_ID = ?))      \tor ( (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? OR CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID = ?)      \t  \t and not exists (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA      \t            \t \t\t\t\tWHERE CUSTOMER.CUSTOMER_ID = CA.CUSTOMER_ID and                              (CA.INVOICEBUSINESSUNIT_ID = ? OR CA.PROCESSBUSINESSUNIT_ID = ?)) \t\t\t\t\t ) \t\t) ";
				filterForBUID = ((Long) co.value).longValue();
				sc.removeCondition(co);
				numberOfBUBindings = 6;
				selectBUSSINESSUNIT_ID_PorIorDandnotCA = true;
			}
			co = sc.getConditionForField("CAPBUinORDBUforBUbusinessunit_id");
			if (co != null) {
				// One placeholder: an activity whose processing unit is a deliver-to unit of the
				// given OR unit.
				sqlFiltersBU = " AND exists (SELECT CA.CUSTOMER_ID\n"
						+ "          FROM CUSTOMERACTIVITIES CA\n"
						+ "         WHERE CUSTOMER.CUSTOMER_ID = CA.CUSTOMER_ID\n"
						+ "           and CA.PROCESSBUSINESSUNIT_ID IN\n"
						+ "               (SELECT ORBU.DELIVERTOBUSINESSUNIT_ID\n"
						+ "                  FROM ORDELIVERBUSINESSUNIT ORBU\n"
						+ "                 WHERE ORBU.ORBUSINESSUNIT_ID = ?))";
				filterForBUID = ((Long) co.value).longValue();
				sc.removeCondition(co);
				numberOfBUBindings = 1;
				selectBUSSINESSUNIT_ID_CAPBUinORDBUforBU = true;
			}
			co = sc.getConditionForField("ExistsInSortBatchContents");
			if (co != null) {
				// This replacement adds no placeholder and reads no value.
				sqlFiltersBU = " AND CUSTOMER.CUSTOMER_ID IN\n"
						+ "(SELECT DISTINCT S.CUSTOMER_ID\n"
						+ " FROM SORTBATCHCONTENTS S)";
				sc.removeCondition(co);
				selectExistsInSortBatchContents = true;
			}
			
			co = sc.getConditionForField("IsLinkedToWebUser");
			if (co != null) {
				sqlFiltersBU = " AND (CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.INVOICEBUSINESSUNIT_ID = ? OR CA.PROCESSBUSINESSUNIT_ID = ?))\n " +
						" AND CUSTOMER.CUSTOMER_ID IN \n(SELECT DISTINCT WUC.CUSTOMER_ID \n FROM WEBUSERCUSTOMER WUC)"; 
				sc.removeCondition(co);
				numberOfBUBindings = 2;
				selectIsLinkedToWebUser = true;
				
			}

			
			co = sc.getConditionForField("DPplant_id");
			if (co != null) {
				// Two placeholders. The fragment refers to BUSINESSUNIT by its full name, which is
				// why that table is added to the FROM list further down when a plant filter is
				// set.
				sqlFiltersPlant = " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = BUSINESSUNIT.BUSINESSUNIT_ID AND BUSINESSUNIT.PLANT_ID = ? or CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA, BUSINESSUNIT BUP WHERE CA.PROCESSBUSINESSUNIT_ID = BUP.BUSINESSUNIT_ID AND BUP.PLANT_ID = ? )) ";
				filterForPlantID = ((Long) co.value).longValue();
				sc.removeCondition(co);
				numberOfPlantBindings = 2;
				selectPLANT_ID_DorP = true;
			}

			co = sc.getConditionForField("DefaultPlant_id");
			if (co != null) {
				// One placeholder: the default business unit must belong to the plant.
				sqlFiltersPlant = " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = BUSINESSUNIT.BUSINESSUNIT_ID AND BUSINESSUNIT.PLANT_ID = ?) ";
				filterForPlantID = ((Long) co.value).longValue();
				sc.removeCondition(co);
				numberOfPlantBindings = 1;
				selectPLANT_ID_Default = true;
			}

			co = sc.getConditionForField("inactive");
			if (co != null) {
				// Adds two date placeholders to the base WHERE, and both are bound to today's
				// date.
				searchJustForInactive = true;
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("consolidatedinvoice");
			if (co != null) {
				filterForConsolidatedInvoice = (String) co.value;
				// The value is escaped and quoted into the text and compared on the debtor's
				// billing info.
				sqlFiltersConsInv = " AND CUSTOMER.DEBTOR_ID IN (SELECT CBI.CUSTOMER_ID FROM "
						+ "CUSTOMERBILLINGINFO CBI WHERE CBI.CUSTOMER_ID = CUSTOMER.DEBTOR_ID AND CBI.CONSOLIDATEDINVOICE = '"
						+ escapeSqlLiteral(filterForConsolidatedInvoice) + "') ";
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("ExistsContractCustomer");
			// if there is provided a Contract ID then the where clause is needed
			if (co != null && ((Long) co.value).longValue() != -1) {
				sqlFilterExistsContractCustomer = "AND (EXISTS (SELECT 1 "
						+ "FROM CONTRACTCUSTOMER CC "
						+ "JOIN CONTRACT CO ON CO.CONTRACT_ID = CC.CONTRACT_ID "
						+ "WHERE CC.CUSTOMER_LINK_ID = CUSTOMER.CUSTOMER_ID AND CO.CONTRACT_ID = ?))";
				filterContract_ID = ((Long) co.value).longValue();
				sc.removeCondition(co);
			} else if (co != null && ((Long) co.value).longValue() == -1) {
				sc.removeCondition(co);
			}
			
			
			co = sc.getConditionForField("userGroupForFilterBU");
			if (co != null) {
				// The user group of the session's system user is written into the text. This first
				// user-group filter sets the string, and the ones below add to it.
				filterForBUPerUserGroup = session.getSysUserProfile()
						.getUserGroup();
				sqlFiltersBUPerUserGroup = " AND CUSTOMER.DEFAULTBUSINESSUNIT_ID IN (SELECT BUUG.BUSINESSUNIT_ID FROM "
						+ "BUSINESSUNITSPERUSERGROUP BUUG WHERE BUUG.USERGROUP_ID = "
						+ String.valueOf(filterForBUPerUserGroup.getID())
						+ " ) ";
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("userGroupForFilterBU_orPBU_orI");
			if (co != null) {
				long filterForBUPerUserGroupID = session.getSysUserProfile()
						.getUserGroup().getID();
				// Default unit in the user group's units, or an activity invoiced or processed at
				// one of them.
				sqlFiltersBUPerUserGroup += " AND ( "
						+ "( CUSTOMER.DEFAULTBUSINESSUNIT_ID IN (SELECT BUUG.BUSINESSUNIT_ID FROM BUSINESSUNITSPERUSERGROUP BUUG "
						+ "WHERE BUUG.USERGROUP_ID = "
						+ String.valueOf(filterForBUPerUserGroupID)
						+ " )) "
						+ " OR "
						+ "( CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE  CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "
						+ "AND  (CA.INVOICEBUSINESSUNIT_ID IN    (SELECT BUUG.BUSINESSUNIT_ID FROM BUSINESSUNITSPERUSERGROUP BUUG "
						+ "WHERE BUUG.USERGROUP_ID = "
						+ String.valueOf(filterForBUPerUserGroupID)
						+ " )) OR (CA.PROCESSBUSINESSUNIT_ID IN  (SELECT BUUG.BUSINESSUNIT_ID "
						+ "FROM BUSINESSUNITSPERUSERGROUP BUUG WHERE BUUG.USERGROUP_ID = "
						+ String.valueOf(filterForBUPerUserGroupID)
						+ " )) ) ) ) ";
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("userGroupForFilterBU_orIBU");
			if (co != null) {
				long filterForBUPerUserGroupID = session.getSysUserProfile()
						.getUserGroup().getID();
				// Default unit in the user group's units, or an activity invoiced at one of them.
				sqlFiltersBUPerUserGroup += "    AND ((CUSTOMER.DEFAULTBUSINESSUNIT_ID IN "
						+ "        (SELECT BUUG.BUSINESSUNIT_ID "
						+ "             FROM BUSINESSUNITSPERUSERGROUP BUUG "
						+ "            WHERE BUUG.USERGROUP_ID = "
						+ String.valueOf(filterForBUPerUserGroupID)
						+ ")) OR "
						+ "        (CUSTOMER.CUSTOMER_ID IN "
						+ "        (SELECT CUSTOMER_ID "
						+ "             FROM CUSTOMERACTIVITIES CA "
						+ "            WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "
						+ "              AND (CA.INVOICEBUSINESSUNIT_ID IN "
						+ "                  (SELECT BUUG.BUSINESSUNIT_ID "
						+ "                      FROM BUSINESSUNITSPERUSERGROUP BUUG "
						+ "                     WHERE BUUG.USERGROUP_ID = "
						+ String.valueOf(filterForBUPerUserGroupID) + "))))) ";
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("userGroupForFilterBU_orPBU");
			if (co != null) {
				long filterForBU_orPBUPerUserGroupID = session
						.getSysUserProfile().getUserGroup().getID();
				// Default unit in the user group's units, or an activity processed at one of them.
				sqlFiltersBUPerUserGroup += " AND ( "
						+ "( CUSTOMER.DEFAULTBUSINESSUNIT_ID IN (SELECT BUUG.BUSINESSUNIT_ID FROM BUSINESSUNITSPERUSERGROUP BUUG "
						+ "WHERE BUUG.USERGROUP_ID = "
						+ String.valueOf(filterForBU_orPBUPerUserGroupID)
						+ " )) "
						+ " OR "
						+ "( CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE  CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "
						+ "AND  (CA.PROCESSBUSINESSUNIT_ID IN  (SELECT BUUG.BUSINESSUNIT_ID "
						+ "FROM BUSINESSUNITSPERUSERGROUP BUUG WHERE BUUG.USERGROUP_ID = "
						+ String.valueOf(filterForBU_orPBUPerUserGroupID)
						+ " )) ) ) ) ";
				sc.removeCondition(co);
			}			

			co = sc.getConditionForField("selectgarmentcustomers");
			if (co != null) {
				sqlFiltersOnCustDelDays = " AND (CUSTOMER.CUSTOMER_ID IN "
						+ "(SELECT CUSTOMER_ID FROM CUSTOMERDELIVERYDAY CD WHERE CD.TYPEOFMERCHADISE = 2))";
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("CUSTOMERFUTUREACTIVE");
			futureDate = null;
			if (co != null) {
				// Three date placeholders, all bound to futureDate: active now and still active on
				// that date, or becoming active on or after it.
				sqlFiltersFutureActive = " AND ((CUSTOMER.ACTIVE = 'Y' AND "
						+ "CUSTOMER.DATEACTIVE <= ? AND CUSTOMER.DATEINACTIVE >= ?) "
						+ "   OR    (CUSTOMER.ACTIVE = 'Y' AND CUSTOMER.DATEACTIVE >= ? )) ";
				futureDate = (java.sql.Date) co.value;
				sc.removeCondition(co);
				selectFutureDate = true;
			}

			co = sc.getConditionForField("hassurveytype");
			if (co != null) {
				// The value is a Boolean, and when true only customers with at least one survey
				// type remain.
				filterHasSurveyType = ((Boolean) co.value).booleanValue();
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("");
			if (co != null) {
				filterHasSurveyType = ((Boolean) co.value).booleanValue();
				sc.removeCondition(co);
			}

			// Filter for customers with or without residential settings.
			co = sc.getConditionForField("filterForPWB");
			if (co != null) {
				// TRUE becomes "exists", FALSE becomes "not exists" on
				// CUSTOMERRESIDENTIALSETTINGS.
				filterForPWB = (Boolean) co.value;
				sc.removeCondition(co);
			}
			
			co = sc.getConditionForField("filterForPWBScannedOut");
			if (co != null) {
				// The integer is written into the text and compared with the customer's
				// OUTREGISTRATION setting.
				filterForPWBScannedOut = (Integer) co.value;
				sc.removeCondition(co);
			}	

			co = sc.getConditionForField("filterForNotDebtors");
			if (co != null) {
				// Leaves out customers that are their own debtor.
				sqlFilterForNotDebtors = " AND CUSTOMER.CUSTOMER_ID <> CUSTOMER.DEBTOR_ID";
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("contactpersonname");
			String stmpWhereCP = "";
			if (co != null) {
				// The clause text comes from pdCustomer.getOneWhereClause with the value passed as
				// a string; this method binds nothing for it. The fragment is kept apart and
				// placed right after the base WHERE.
				stmpWhereCP = " AND ( CUSTOMER.customer_id in (select cp.customer_id from contactperson cp where cp.customer_id = customer.customer_id and "
						+ pdCustomer.getOneWhereClause("contactpersonname",
								"cp.name", co.relOperator, co.value.toString(),
								true) + " ) ) ";
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("contactpersonphone");
			if (co != null) {
				stmpWhereCP = stmpWhereCP
						+ " AND ( CUSTOMER.customer_id in (select cp.customer_id from contactperson cp where cp.customer_id = customer.customer_id and "
						+ pdCustomer.getOneWhereClause("contactpersonphone",
								"cp.phone", co.relOperator, co.value.toString(),
								true) + " ) )";
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("BUSSINESSUNIT_ID_AndNotCA");
			if (co != null) {
				// Two placeholders: the default unit for customers without any activity, or an
				// activity invoiced at the unit.
				sqlFiltersBU = " AND ((CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? and not exists "
						+ "                     (SELECT CA.activity_id FROM CUSTOMERACTIVITIES CA WHERE \n"
						+ "                     CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID) ) or CUSTOMER.CUSTOMER_ID IN "
						+ "(SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.INVOICEBUSINESSUNIT_ID = ?)) ";
				filterForBUID = ((Long) co.value).longValue();
				sc.removeCondition(co);
				numberOfBUBindings = 2;
				selectBUSSINESSUNIT_ID_AndNotCA = true;
			}

			co = sc.getConditionForField("cluster_id");
			if (co != null) {
				// A relOperator of 13 gives a NOT EXISTS with no placeholder and leaves
				// filterForCluster at -1; any other operator requires membership of the given
				// cluster and binds its id.
				if (co.relOperator == 13) {
					sqlFilterForCluster = " AND NOT EXISTS (SELECT 1 "
							+ "         FROM CUSTOMERSPERCLUSTER CPC "
							+ "         WHERE CPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID)";
				} else {
					sqlFilterForCluster = " AND EXISTS (SELECT 1 "
							+ "         FROM CUSTOMERSPERCLUSTER CPC "
							+ "         WHERE CPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "
							+ "          AND CPC.CLUSTER_ID = ?) ";
					filterForCluster = ((Long) co.value).longValue();
				}
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("filterForRegularOrInternalCustomersOnly");
			if (co != null) {
				// Two placeholders, bound to 1 and 0 when the condition's value is true.
				sqlFilterForRegularOrInternalCustomersOnly = "  AND (CUSTOMER.customertype = ? or CUSTOMER.customertype = ? ) ";

				filterForRegularOrInternalCustomersOnly = ((Boolean) co.value)
						.booleanValue();
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("CAinternalprocesssingbu_id");
			if (co != null) {
				// One placeholder for the activity's internal processing unit; processedbu_id
				// below may replace this fragment.
				sqlFilterCAInternalProcessBU = " AND EXISTS (SELECT 1 "
						+ "         FROM CUSTOMERACTIVITIES CA "
						+ "         WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "
						+ "          AND CA.INTERNALPROCESSINGBU_ID = ?) ";

				filterCUST_ACTIVITIES_INTERNALL_PROCESS_CURRENT_BU = ((Long) co.value)
						.longValue();
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("CAinternalProcesssBU_id");
			// The same SQL as above under its own id variable; -1 removes the condition without
			// adding a filter.
			if (co != null && ((Long) co.value).longValue() != -1) {
				sqlFilterCAInternalProcessBU = " AND EXISTS (SELECT 1 "
						+ "         FROM CUSTOMERACTIVITIES CA "
						+ "         WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "
						+ "          AND CA.INTERNALPROCESSINGBU_ID = ?) ";

				filterCUST_ACTIVITIES_INTERNAL_PROCESS = ((Long) co.value)
						.longValue();
				sc.removeCondition(co);
			} else if (co != null && ((Long) co.value).longValue() == -1) {
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("BUSSINESSUNIT_ID_CUST_Def_or_Proc_or_Inv_or_Intern");
			if (co != null) {
				// Four placeholders, all bound to the same unit: default unit, or an activity
				// processed, invoiced or internally processed there.
				sqlFilterDefaultOrProcessingOrInvoiceingOrInternalBusinessUnit = " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? \n"
						+ "     OR \n"
						+ "     EXISTS (SELECT 1 FROM CUSTOMERACTIVITIES CA WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID \n"
						+ "             AND (CA.PROCESSBUSINESSUNIT_ID = ? OR CA.INVOICEBUSINESSUNIT_ID = ? OR CA.INTERNALPROCESSINGBU_ID = ?))) \n";

				filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId = ((Long) co.value)
						.longValue();
				sc.removeCondition(co);
			}
			
			co = sc.getConditionForField("BUSSINESSUNIT_ID_CUST_Def_or_Proc_or_Inv");
			if (co != null) {
				// Three placeholders: default unit, or an activity processed or invoiced there.
				sqlFilterDefaultOrProcessingOrInvoicingBusinessUnit = " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? \n"
						+ "     OR \n"
						+ "     EXISTS (SELECT 1 FROM CUSTOMERACTIVITIES CA WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID \n"
						+ "             AND (CA.PROCESSBUSINESSUNIT_ID = ? OR CA.INVOICEBUSINESSUNIT_ID = ?))) \n";

				filterForDefaultOrProcessingOrInvoicingBusinessUnitId = ((Long) co.value)
						.longValue();
				sc.removeCondition(co);
			}					

			co = sc.getConditionForField("CAinternalProcesssBU_id_StandAlone");
			// Kept in its own string and added after the combined BU fragment, so processedbu_id
			// and the merge below leave it alone.
			if (co != null && ((Long) co.value).longValue() != -1) {
				sqlFilterCAInternalProcessBU_StandAlone = " AND EXISTS (SELECT 1 "
						+ "         FROM CUSTOMERACTIVITIES CA "
						+ "         WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "
						+ "          AND CA.INTERNALPROCESSINGBU_ID = ?) ";

				filterCUST_ACTIVITIES_INTERNAL_PROCESS_STAND_ALONE = ((Long) co.value)
						.longValue();
				sc.removeCondition(co);
			} else if (co != null && ((Long) co.value).longValue() == -1) {
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("EXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU");
			if (co != null && ((Long) co.value).longValue() != -1) {
				// Four placeholders: an activity processed or invoiced at the unit, or the unit as
				// the default or default-invoice unit.
				sqlEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU = " AND (EXISTS (SELECT 1 "
						+ "         FROM CUSTOMERACTIVITIES CA "
						+ "         WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "
						+ "          AND (CA.PROCESSBUSINESSUNIT_ID = ? OR CA.INVOICEBUSINESSUNIT_ID = ?)) OR "
						+ "CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? OR "
						+ "CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID = ?)";

				filterEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU = ((Long) co.value)
						.longValue();
				// This filter's four placeholders are bound after the customer-type values.
				sc.removeCondition(co);
			} else if (co != null && ((Long) co.value).longValue() == -1) {
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("processedbu_id");
			if (co != null) {
				// processedbu_id only takes effect when an internal-processing BU filter was set
				// earlier in this method. It then replaces that filter's SQL with a
				// two-placeholder version, and the condition is then removed from sc.
				if (filterCUST_ACTIVITIES_INTERNALL_PROCESS_CURRENT_BU > 0) {
					// The processing and internal-processing tests are joined with OR; the process
					// id is bound first and the internal id second, in the order they appear.
					sqlFilterCAInternalProcessBU = " AND (\t\t\t\t\tEXISTS (SELECT 1          FROM CUSTOMERACTIVITIES CA          WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID           AND CA.PROCESSBUSINESSUNIT_ID = ?) \t\t\t\t\tOR\t\t\t\t\tEXISTS (SELECT 1 \t          FROM CUSTOMERACTIVITIES CA \t\t        WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID \t\t          AND CA.INTERNALPROCESSINGBU_ID = ?)        )";
					filterCUST_ACTIVITIES_PROCESS_CURRENT_BU = ((Long) co.value)
							.longValue();
				}

				if (filterCUST_ACTIVITIES_INTERNAL_PROCESS > 0) {
					// Both tests must hold for the same activity row, and again the process id is
					// bound before the internal id.
					sqlFilterCAInternalProcessBU = " AND EXISTS (SELECT 1 "
							+ "         FROM CUSTOMERACTIVITIES CA "
							+ "        WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "
							+ "          AND ( CA.PROCESSBUSINESSUNIT_ID = ? and CA.INTERNALPROCESSINGBU_ID = ? ) ) ";

					filterCUST_ACTIVITIES_PROCESS_CURRENT_BU = ((Long) co.value)
							.longValue();
				}
				// Without an internal-processing filter the condition stays for the generic WHERE
				// builder, which joins CUSTOMERACTIVITIESP for it.
				if (filterCUST_ACTIVITIES_PROCESS_CURRENT_BU > 0)
					sc.removeCondition(co);
			}

			// When an internal-processing filter meets one of these BU filters, the two are joined
			// with OR instead of AND. substring(4) drops the leading " AND" of each, so " AND
			// (CUSTOMER..." becomes " (CUSTOMER...". The joined fragment then replaces both in the
			// final text, and the placeholders keep their order: BU ids first, then the activity
			// filter.
			if ((filterCUST_ACTIVITIES_INTERNALL_PROCESS_CURRENT_BU > 0 || filterCUST_ACTIVITIES_INTERNAL_PROCESS > 0)
					&& (selectBUSSINESSUNIT_ID_DorPorI
							|| selectBUSSINESSUNIT_ID_DorP
							|| selectBUSSINESSUNIT_ID_DorPandPD || selectBUSSINESSUNIT_ID_DorPorInternal)) {
				sqlCommonForFiltersBUandFilterCAInternalProcessBU = " AND ( "
						+ sqlFiltersBU.substring(4) + " OR "
						+ sqlFilterCAInternalProcessBU.substring(4) + ")";
			}

			co = sc.getConditionForField("CAinternalOrProcesssBU_id");
			if (co != null && ((Long) co.value).longValue() != -1) {
				// Two placeholders, both bound to the same id: internal processing or processing
				// unit of one activity.
				sqlFilterCAInternalOrProcessBU = " AND EXISTS (SELECT 1 "
						+ "         FROM CUSTOMERACTIVITIES CA "
						+ "         WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "
						+ "          AND ( CA.INTERNALPROCESSINGBU_ID = ? or CA.PROCESSBUSINESSUNIT_ID = ? ) ) ";

				filterCUST_ACTIVITIES_INTERNAL_OR_PROCESS = ((Long) co.value)
						.longValue();
				sc.removeCondition(co);
			} else if (co != null && ((Long) co.value).longValue() == -1) {
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("filterForNationalAccount");
			if (co != null) {
				// The national account is found by code, and the code is bound as a string.
				sqlFilterForNationalAccount = " AND CUSTOMER.NATIONALACCOUNT_ID =\n       (SELECT NA.NATIONALACCOUNT_ID FROM NATIONALACCOUNT NA WHERE NA.CODE = ?)";
				filterForNationalAccount = (String) co.value;
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("filterForChain");
			if (co != null) {
				sqlFilterForChain = " AND CUSTOMER.CHAIN_ID = (SELECT CHAIN.CHAIN_ID FROM CHAIN CHAIN WHERE CHAIN.CODE = ?) ";
				filterForChain = (String) co.value;
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("filterForBelongsToMA");
			if (co != null) {
				// The value is a customer number; the subquery turns it into the customer id that
				// the master account column is compared with.
				sqlFilterForBelongsToMA = " AND CUSTOMER.MASTERACCOUNT_ID =\n       (SELECT CUST.CUSTOMER_ID\n          FROM CUSTOMER CUST\n         WHERE CUST.CUSTOMERNUMBER = ?)";
				filterForBelongsToMA = ((Long) co.value).longValue();
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("filterForBelongsToDebtor");
			if (co != null) {
				// Same lookup as for the master account, applied to the debtor column.
				sqlFilterForBelongsToDebtor = "AND CUSTOMER.DEBTOR_ID =\n       (SELECT CUST.CUSTOMER_ID\n          FROM CUSTOMER CUST\n         WHERE CUST.CUSTOMERNUMBER = ?)";
				filterForBelongsToDebtor = ((Long) co.value).longValue();
				sc.removeCondition(co);
			}
			
			co = sc.getConditionForField("filterForPLPCCustomerRelated");
			if (co != null) {
				filterForPLPCCustomerRelated = ((Boolean) co.value).booleanValue();
				sc.removeCondition(co);
			}
			
			co = sc.getConditionForField("filterForRelatedPLPCProductID");
			if (co != null) {
				filterForRelatedPLPCProductID = ((Long) co.value).longValue();
				sc.removeCondition(co);
			}
			
			co = sc.getConditionForField("filterForRelatedPLPCSizeID");
			if (co != null) {
				filterForRelatedPLPCSizeID = ((Long) co.value).longValue();
				sc.removeCondition(co);
			}
			
			// The product-list filter is added only when both product and size ids are positive; a
			// size row with code '*' also matches. The list entry must be active today, and it
			// must be customer-related only when that flag was given.
			if (filterForRelatedPLPCProductID > 0 && filterForRelatedPLPCSizeID > 0) {
				sqlFilterForPLPC = " AND EXISTS (SELECT 1 FROM PRODUCTLISTPERCUSTOMER PLPC "
						+ "     WHERE PLPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "
						+ "     AND PLPC.PRODUCT_ID = ? "
						+ "     AND (PLPC.SIZEDEFINITION_ID = ? OR PLPC.SIZEDEFINITION_ID = "
						+ "(select SIZEDEFINITION_ID from SIZEDEFINITION where CODE = '*')) "
						+ "     AND PLPC.DATEACTIVE <= SYSDATE "
						+ "     AND PLPC.DATEINACTIVE > SYSDATE"
						+ (filterForPLPCCustomerRelated ? " AND PLPC.CUSTOMERRELATED = 'Y'" : "") 
						+ ")" ;
			}
			
			co = sc.getConditionForField("filterForReferenceWeighingSoilAndClean");
			if (co != null) {
				filterForReferenceWeighingSoilOrClean = ((Boolean) co.value).booleanValue();
				sc.removeCondition(co);
			}
			
			co = sc.getConditionForField("filterForExistInvoiceHeaderForBusinessUnitID");
			if (co != null) {
				// Five placeholders bound to the same id, the last one testing for an invoice
				// header of this customer at the unit.
				sqlFiltersBU = " and (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or \n" +
										" CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID = ? or \n" +
										" CUSTOMER.CUSTOMER_ID in \n" +
										" (select CUSTOMER_ID \n" +
										"    from CUSTOMERACTIVITIES CA \n" +
										" where CA.INVOICEBUSINESSUNIT_ID = ? \n" +
										" or CA.PROCESSBUSINESSUNIT_ID = ?) or exists \n" +
										" (select 1 \n" +
										" from INVOICEHEADER IH \n" +
										" where IH.BILLTOCUSTOMER_LINK_ID = CUSTOMER.CUSTOMER_ID \n" +
										" and IH.INVOICEBUSINESSUNIT_ID = ?))";
				filterForExistInvoiceHeaderForBusinessUnitID = ((Long)co.value).longValue();
				sc.removeCondition(co);
				numberOfBUBindings = 5;
			}
			
			co = sc.getConditionForField("GUARANTEEDMINIMUMDELIVERY");
			if (co != null) {
				// Binds nothing: the customer's extra info must carry the guaranteed-minimum flag.
				sqlFilterForGuaranteedMinimumDelivery = " and exists (select 1 " +
								"          from CUSTOMEREXTRAINFO CEI " +
								"         where CEI.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " +
								"           and CEI.GUARANTEEDMINIMUMDELIVERY = 'Y')";
				sc.removeCondition(co);
			}
			 
			// Runs only after every special condition has been removed, so the generic clause
			// covers just the plain field conditions left in sc.
			whereClause = pdCustomer.getSQLWhere(sc);
			// These two conditions stay in sc; they only decide whether the billing-info and
			// pay-by joins, and the pay-by columns, are added.
			boolean bPayByCust = sc.getConditionForField("paybycustomer") != null;
			boolean isPayByCust = sc.getConditionForField("isPayByCustomer") != null;

			if(returnOnlyNumberOfRecords)
				sqlColumns = "SELECT DISTINCT COUNT(1) ";
			else
				if (!visibleColumnsSpecification.equals("")) {
					// The address index hint is added only when street, zip code or city is among
					// the visible columns.
					if (DELIVERYADRESS == -1 && ZIPCODE == -1 && CITY == -1)
						sqlColumns = "SELECT DISTINCT "
								+ getNeededColumnNames();
					else
						sqlColumns = "SELECT /*+index(address XPKADDRESS)*/ DISTINCT "
								+ getNeededColumnNames();
				} else {
					sqlColumns = getAllSqlColumnsSearchField(bPayByCust,
							hasBDE, hasMasterAccountManagement,
							hasDirectInvoiceAllServices, loadInformPriceUpdate,
							loadLockerMainCustomer, false, hasCUSTOMERBONUS,
							hasWebPlannedData);
				}

			// The pay-by join sits right after CUSTOMER and before the comma-separated list, so it
			// applies to CUSTOMER alone.
			sqlTables = " from CUSTOMER  ";
			sqlTables += getTablesSearchField(isPayByCust, bPayByCust);

			// indexOf > 0 catches the COMMONCUSTOMER alias in either column list; a search on
			// commoncustomernr also needs the C2 join.
			if (sqlColumns.indexOf("COMMONCUSTOMER") > 0
					|| sc.getConditionForField("commoncustomernr") != null) {
				sqlTables += " left outer join CUSTOMER C2 on CUSTOMER.COMMONCUSTOMER_ID = C2.CUSTOMER_ID ";
			}

			sqlTables += " , ADDRESS , CUSTOMER A, CUSTOMER B, BUSINESSUNIT BU "
					+ (hasGarmentsWearersPortal ? ", CUSTOMERINTERNETOPTIONS CIO   "
							: " ");
			// WHERE
			sqlWhere = " where ADDRESS.ADDRESS_ID = CUSTOMER.VISITADDRESS_ID AND CUSTOMER.DEBTOR_ID = A.CUSTOMER_ID AND CUSTOMER.MASTERACCOUNT_ID = B.CUSTOMER_ID AND BU.BUSINESSUNIT_ID = CUSTOMER.DEFAULTBUSINESSUNIT_ID ";
			if (searchJustForInactive) {
				// These two date placeholders come before every other placeholder and are bound
				// first below.
				sqlWhere += " AND (CUSTOMER.ACTIVE = 'N' OR CUSTOMER.DATEACTIVE > ? OR CUSTOMER.DATEINACTIVE < ?) ";
			}
			if (hasGarmentsWearersPortal) {
				sqlWhere += " AND CUSTOMER.CUSTOMER_ID = CIO.CUSTOMER_ID \n"
						+ " AND CIO.GARMENTSWEBPORTAL = 'Y' AND CIO.ALLOWWEBWEARERS = 'Y'"
						+ " AND EXISTS \n"
						+ "(SELECT 1 FROM CUSTOMERDELIVERYDAY CD WHERE CD.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID AND CD.TYPEOFMERCHADISE = "
						+ 2 + ") ";
			}
			if (selectFutureDate) {
				// Three date placeholders, bound right after the inactive dates.
				sqlWhere += sqlFiltersFutureActive;
			}

			if (onlyDebtors) {
				sqlWhere += " AND CUSTOMER.CUSTOMER_ID = CUSTOMER.DEBTOR_ID ";
			}

			if (filterHasSurveyType) {
				sqlWhere += " AND CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERSURVEYTYPE GROUP BY CUSTOMER_ID) ";
			}

			if (whereClause != null) {
				sqlWhere += " and " + whereClause;
				// The generic clause may refer to the aliases CUSTOMERACTIVITIESI or
				// CUSTOMERACTIVITIESP; when it does, the matching table and join condition are
				// added.
				if (whereClause.indexOf("CUSTOMERACTIVITIESI.") != -1) {
					sqlTables = sqlTables
							.concat(", CUSTOMERACTIVITIES CUSTOMERACTIVITIESI ");
					sqlWhere = sqlWhere
							.concat(" and CUSTOMERACTIVITIESI.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ");
				}
				if (whereClause.indexOf("CUSTOMERACTIVITIESP.") != -1) {
					sqlTables = sqlTables
							.concat(", CUSTOMERACTIVITIES CUSTOMERACTIVITIESP ");
					sqlWhere = sqlWhere
							.concat(" and CUSTOMERACTIVITIESP.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ");
				}
				// A search on the master account number also requires MASTERACCOUNT not to be 1.
				if (whereClause.indexOf("B.CUSTOMERNUMBER") != -1) {
					sqlWhere += " AND CUSTOMER.MASTERACCOUNT <> 1 ";
				}
			}
			if (haveSoilWCateg) {
				sqlWhere = sqlWhere
						.concat(" and exists (select WCPC.CUSTOMER_ID "
								+ "from WEIGHINGCATEGPERCUSTOMER WCPC where WCPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID and WCPC."
								+ "WEIGHTSOILED"
								+ " = 'Y') ");
			}
			if (haveCleanWCateg) {
				sqlWhere = sqlWhere
						.concat(" and exists (select WCPC.CUSTOMER_ID "
								+ "from WEIGHINGCATEGPERCUSTOMER WCPC where WCPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID and WCPC."
								+ "WEIGHTCLEAN"
								+ " = 'Y') ");
			}
			if (filterForPWB != null) {
				sqlWhere = sqlWhere
						.concat(" and "
								+ (filterForPWB.booleanValue() ? ""
										: " not ")
								+ " exists (select CRS.CUSTOMER_ID from CUSTOMERRESIDENTIALSETTINGS CRS "
								+ "WHERE CRS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ) ");
			}
			
			if (filterForPWBScannedOut != null) {
				sqlWhere = sqlWhere
						.concat(" and "
								+ (filterForPWBScannedOut.intValue())
								+ " =  (select CRS.OUTREGISTRATION FROM CUSTOMERRESIDENTIALSETTINGS CRS WHERE CRS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ) ");
			}
			
			if (filterForReferenceWeighingSoilOrClean) {
				sqlWhere += " and exists (select WCPC.CUSTOMER_ID "
						+ "from WEIGHINGCATEGPERCUSTOMER WCPC where WCPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID and     \t((WCPC.WEIGHTCLEAN = 'Y' and WCPC.REFERENCEWEIGHING = 'Y') or       (WCPC.WEIGHTSOILED = 'Y' and WCPC.REFERENCEWEIGHINGSOIL = 'Y')))";
						
			}

			if (!sqlFilterForNotDebtors.equals("")) {
				sqlWhere = sqlWhere.concat(sqlFilterForNotDebtors);
			}

			// One value gives "=", seven give "<>" for the one value missing from 0 to 7, and two
			// to six give an IN list. An empty list, or one with eight or more values, adds no
			// filter. For three values the loop adds "?, " twice, then "?) ", giving "IN (?, ?, ?)
			// ".
			if ((allowedGarmentInsurances != null)
					&& (!allowedGarmentInsurances.isEmpty())
					&& (allowedGarmentInsurances.size() < 8)) {
				if (allowedGarmentInsurances.size() == 1) {
					sqlWhere += " and CUSTOMER.GARMENTINSURANCE = ? ";
				} else if (allowedGarmentInsurances.size() == 7) {
					sqlWhere += " and CUSTOMER.GARMENTINSURANCE <> ? ";
				} else {
					sqlWhere = sqlWhere
							+ " and CUSTOMER.GARMENTINSURANCE IN (";
					StringBuilder result = new StringBuilder(sqlWhere);
					for (int i = 0; i < allowedGarmentInsurances.size() - 1; i++) {
						ABSUtil
								.concatenateStringsToStringBuilder(result,
										new String[] { "?, " });
					}
					sqlWhere = result.toString();
					sqlWhere = sqlWhere + "?) ";
				}

			}

			// The plant fragments use the full BUSINESSUNIT name, while the default unit join uses
			// the BU alias, so the table is listed a second time.
			if (!sqlFiltersPlant.equals("")) {
				sqlTables = sqlTables + ", BUSINESSUNIT ";
			}

			// CUSTOMER_LINK rows have no search name, zip code or city, so a search on any of
			// these drops the UNION with unknown customers.
			if (alsoNotExisting
					&& (sqlWhere.indexOf("CUSTOMER.SEARCHNAME") > 0
							|| sqlWhere.indexOf("ADDRESS.ZIPCODE") > 0 || sqlWhere
							.indexOf("ADDRESS.CITY") > 0)) {
				alsoNotExisting = false;
			}

			if (alsoNotExisting && !returnOnlyNumberOfRecords) {
				// Existing customers get a literal 0 in CUSTOMER_LINK_ID so that both halves of
				// the UNION have the same columns.
				sqlColumns += ", 0 CUSTOMER_LINK_ID";
			}

			// The order of these fragments is the order of their placeholders, and the binding
			// section below follows it step by step. A fragment that is moved here must have its
			// binding moved as well.
			sqlStatement = sqlColumns
					+
					// FROM
					sqlTables +
					// WHERE
					sqlWhere
					+ stmpWhereCP
					+
					// businessunit, processed at businessunit ...
					(sqlCommonForFiltersBUandFilterCAInternalProcessBU
							.length() == 0 ? sqlFiltersBU
							+ sqlFilterCAInternalProcessBU

					: sqlCommonForFiltersBUandFilterCAInternalProcessBU)
					+ sqlFilterCAInternalProcessBU_StandAlone + sqlFiltersConsInv
					  + sqlFilterExistsContractCustomer
					+ sqlFiltersBUPerUserGroup
					+ sqlFiltersOnCustDelDays
					+ sqlFiltersPlant
					+ sqlFilterForEDIFAKTOIO + sqlFilterForRemitIdentification
					+ sqlFilterForReferenceNoPayByOrBillToCust
					+ sqlFilterForDeliveryDayID
					+ sqlFilterForPackingDayID
					+ sqlFilterForORDeliveryBU
					+ sqlFilterForORProcessingBU
					+ sqlFilterInvoicesPerActivity
					+ sqlFilterForCluster
					+ sqlFilterForRegularOrInternalCustomersOnly
					+ sqlEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU
					+ sqlFilterCAInternalOrProcessBU
					+ sqlFilterForNationalAccount
					+ sqlFilterForChain 
					+ sqlFilterForBelongsToMA
					+ sqlFilterForBelongsToDebtor
					+ sqlFilterForPLPC
					+ sqlFilterDefaultOrProcessingOrInvoiceingOrInternalBusinessUnit
					+ sqlFilterDefaultOrProcessingOrInvoicingBusinessUnit
					+ sqlFilterForMasterAgreement
					+ sqlFilterForExistInvoiceHeaderForBusinessUnitID
					+ sqlFilterForGuaranteedMinimumDelivery;

			// The second half lists CUSTOMER_LINK rows without a customer id whose number is not
			// used by any customer. Number and name conditions from sc are applied again to
			// CUSTOMER_LINK columns, and their values are bound once more at the end.
			if (alsoNotExisting) {
				if(returnOnlyNumberOfRecords)
					sqlStatement += " UNION ALL select distinct COUNT(1) ";
				else {
					if (!visibleColumnsSpecification.equals("")) {
						// The visible-column constants mirror getNeededColumnNames, so both halves
						// have the same column count for the same flags.
						sqlStatement += " UNION ALL select distinct  ";
						sqlStatement += getNeededColumnNames_NotExisting();
					} else {
						sqlStatement += getAllSqlColumnsSearchField(
								bPayByCust, hasBDE,
								hasMasterAccountManagement,
								hasDirectInvoiceAllServices,
								loadInformPriceUpdate, loadLockerMainCustomer,
								true, hasCUSTOMERBONUS, hasWebPlannedData);
					}
					// The CUSTOMER_LINK half ends with the real link id, which getArrayCollection
					// reads by name for rows whose id is 0.
					sqlStatement += ", CUSTOMER_LINK_ID ";
				}
				sqlStatement += " from CUSTOMER_LINK where nvl(CUSTOMER_LINK.CUSTOMER_ID, 0) = 0"
						+ " and  CUSTOMER_LINK.CUSTOMERNUMBER NOT IN (SELECT CUSTOMER.CUSTOMERNUMBER from CUSTOMER)";
				StringBuilder builder = new StringBuilder(sqlStatement);
				// Each "customernumber" condition in sc adds one clause for
				// CUSTOMER_LINK.CUSTOMERNUMBER, in sc order; the binding loop near the end walks
				// sc the same way.
				if (whereClause != null
						&& whereClause.indexOf("CUSTOMER.CUSTOMERNUMBER") != -1
						&& sc != null) {
					for (int i = 0; i < sc.getNoConditions(); i++) {
						if (sc.getField(i).equals("customernumber")) {
							ABSUtil
									.concatenateStringsToStringBuilder(
											builder,
											new String[] {
													" AND ",
													pdCustomer
															.getOneWhereClause(
																	"customernumber",
																	"CUSTOMER_LINK.CUSTOMERNUMBER",
																	sc.getRelOperator(i)) });
						}
					}
				}
				if (whereClause != null
						&& whereClause.indexOf("CUSTOMER.NAME") != -1
						&& sc != null) {
					for (int i = 0; i < sc.getNoConditions(); i++) {
						if (sc.getField(i).equals("name")) {
							ABSUtil
									.concatenateStringsToStringBuilder(
											builder,
											new String[] {
													" AND ",
													pdCustomer
															.getOneWhereClause(
																	"name",
																	"CUSTOMER_LINK.NAME",
																	sc
																			.getRelOperator(i)) });
						}
					}
				}

				sqlStatement = builder.toString();
			}
			
			if(!returnOnlyNumberOfRecords) {
				// A custom sort column is used only when it consists of letters, digits and _$#.,
				// and appears after a space somewhere in the statement. custNumber is then added
				// as a tie-breaker unless it is the sort column.
				if (orderByColumn != null
						&& orderByColumn.matches("[A-Za-z0-9_$#.]+")
						&& sqlStatement.toUpperCase().indexOf(
								" " + orderByColumn.toUpperCase()) > 0) {
					sqlStatement += (" ORDER BY " + orderByColumn + (orderType != null ? orderType
							: ""));
					if (orderByColumn.toUpperCase().indexOf("CUSTNUMBER") < 0) {
						sqlStatement += (", custNumber");
					}
				} else if ((sc.getOrderedColumns() != null)
						&& sc.getOrderedColumns().size() > 0) {
					// The sc sort list holds column indexes, and a negative one means descending.
					// [2, -1] gives " ORDER BY custName,custNumber  DESC" once the final comma is
					// cut off.
					Iterator orderedCols = sc.getOrderedColumns().iterator();
					StringBuilder orderedStr = new StringBuilder(" ORDER BY ");
					while (orderedCols.hasNext()) {
						int idxCol = ((Integer) orderedCols.next());
						orderedStr
								.append(getDBColumnNameByIndex(Math.abs(idxCol))
										+ (idxCol < 0 ? " DESC," : ","));
					}
					sqlStatement += orderedStr.toString().substring(0,
							orderedStr.length() - 1);
				} else {
					sqlStatement += " ORDER BY custNumber ";
				}
			}

			boolean isSqlDynamic = false;
			// Without visible or ordered columns in sc the SQL is prepared as it is; otherwise
			// prepareDynamicSql rewrites it around the FROM-to-ORDER-BY part, keyed on distinct
			// CUSTOMER.customer_id. Both paths give a scrollable, read-only statement.
			if ((sc.getVisibleColumns() == null)
					&& (sc.getOrderedColumns() == null))
				stmt = con.prepareStatement(sqlStatement,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
			else {
				// The table list is searched for without regard to case, so the cut starts at "
				// from CUSTOMER" and ends before any ORDER BY, or at the end of the text.
				int idxFrom = sqlStatement.toUpperCase().indexOf(
						sqlTables.toUpperCase());
				int idxOrder = sqlStatement.toUpperCase()
						.indexOf("ORDER BY");
				if (idxOrder < 0)
					idxOrder = sqlStatement.length();
				String fromAndWhereClause = sqlStatement.substring(idxFrom,
						idxOrder);
				String sqlDynamic = persistenceDelegateHelper
						.prepareDynamicSql(sc, fromAndWhereClause, "",
								"distinct CUSTOMER.customer_id", this,
								sqlStatement);
				stmt = con.prepareStatement(sqlDynamic,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
				isSqlDynamic = true;
			}

			// j is the next placeholder position and moves on once for each value bound, in the
			// same order as the fragments in the text.
			int j = 1;
			if (searchJustForInactive) {
				stmt.setDate(j++, new java.sql.Date(System.currentTimeMillis()));
				stmt.setDate(j++, new java.sql.Date(System.currentTimeMillis()));
			}
			if (selectFutureDate) {
				stmt.setDate(j++, futureDate);
				stmt.setDate(j++, futureDate);
				stmt.setDate(j++, futureDate);
			}
			if (whereClause != null) {
				pdCustomer.doBindVariables(j, stmt, sc);
				// Instead of asking doBindVariables how far it got, j is recomputed as one
				// placeholder per condition left in sc plus the dates: with the inactive filter
				// and three conditions left, j = 3 + 2 + 0 + 1 = 6.
				j = sc.getNoConditions()
						+ ((searchJustForInactive) ? 2 : 0)
						+ ((selectFutureDate) ? 3 : 0) + 1;
			}
			if ((allowedGarmentInsurances != null)
					&& (!allowedGarmentInsurances.isEmpty())
					&& (allowedGarmentInsurances.size() < 8)) {
				if (allowedGarmentInsurances.size() == 7) {
					// Binds the first value from 0 to 7 that is missing from the list: for
					// [0,1,2,4,5,6,7] the "<>" placeholder gets 3.
					if (!allowedGarmentInsurances.contains(0)) {
						stmt.setInt(j++, 0);
					} else if (!allowedGarmentInsurances.contains(1)) {
						stmt.setInt(j++, 1);
					} else if (!allowedGarmentInsurances.contains(2)) {
						stmt.setInt(j++, 2);
					} else if (!allowedGarmentInsurances.contains(3)) {
						stmt.setInt(j++, 3);
					} else if (!allowedGarmentInsurances.contains(4)) {
						stmt.setInt(j++, 4);
					} else if (!allowedGarmentInsurances.contains(5)) {
						stmt.setInt(j++, 5);
					} else if (!allowedGarmentInsurances.contains(6)) {
						stmt.setInt(j++, 6);
					} else if (!allowedGarmentInsurances.contains(7)) {
						stmt.setInt(j++, 7);
					}
				} else {
					Iterator it = allowedGarmentInsurances.iterator();
					while (it.hasNext()) {
						Object obj = it.next();
						stmt.setInt(j++, ((Integer) obj).intValue());
					}
				}
			}
			// A single BU id fills all of its placeholders; otherwise the DP list is used, where
			// iBU / 2 maps placeholder pairs to list entries.
			if (filterForBUID > 0) {
				for (int iBU = 0; iBU < numberOfBUBindings; iBU++) {
					stmt.setLong(j, filterForBUID);
					j++;
				}
			} else if (filterForBUIDs != null && !filterForBUIDs.isEmpty()) {
				for (int iBU = 0; iBU < numberOfBUBindings; iBU++) {
					stmt.setLong(j, filterForBUIDs.get((int) (iBU / 2)).longValue());
					j++;
				}
			}
			
			// Set only through processedbu_id, and bound before the internal-processing id to
			// match the order in the replacing fragments.
			if (filterCUST_ACTIVITIES_PROCESS_CURRENT_BU > 0) {
				stmt.setLong(j, filterCUST_ACTIVITIES_PROCESS_CURRENT_BU);
				j++;
			}

			if (filterCUST_ACTIVITIES_INTERNALL_PROCESS_CURRENT_BU > 0) {
				stmt.setLong(j,
						filterCUST_ACTIVITIES_INTERNALL_PROCESS_CURRENT_BU);
				j++;
			}

			if (filterCUST_ACTIVITIES_INTERNAL_PROCESS > 0) {
				stmt.setLong(j, filterCUST_ACTIVITIES_INTERNAL_PROCESS);
				j++;
			}

			if (filterCUST_ACTIVITIES_INTERNAL_PROCESS_STAND_ALONE > 0) {
				stmt
						.setLong(j,
								filterCUST_ACTIVITIES_INTERNAL_PROCESS_STAND_ALONE);
				j++;
			}

			if (filterContract_ID > 0) {
				stmt.setLong(j++, filterContract_ID);
			}

			if (filterForPlantID > 0) {
				for (int iBU = 0; iBU < numberOfPlantBindings; iBU++) {
					stmt.setLong(j, filterForPlantID);
					j++;
				}
			}
			if (filterForCluster > 0) {
				stmt.setLong(j++, filterForCluster);
			}

			// The customer-type pair is bound to 1 and then 0.
			if (filterForRegularOrInternalCustomersOnly) {
				stmt.setLong(j++, 1L);
				stmt.setLong(j++, 0L);
			}
			// Four copies of the same id, as the fragment tests process, invoice, default and
			// default-invoice units.
			if (filterEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU > 0) {
				for (int iBU = 0; iBU < 4; iBU++) {
					stmt.setLong(j, filterEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU);
					j++;
				}
			}
			if (filterCUST_ACTIVITIES_INTERNAL_OR_PROCESS > 0) {
				stmt.setLong(j++, filterCUST_ACTIVITIES_INTERNAL_OR_PROCESS);
				stmt.setLong(j++, filterCUST_ACTIVITIES_INTERNAL_OR_PROCESS);
			}
			if (filterForNationalAccount != null) {
				stmt.setString(j++, filterForNationalAccount);
			}
			if (filterForChain != null) {
				stmt.setString(j++, filterForChain);
			}
			if (filterForBelongsToMA > 0) {
				stmt.setLong(j++, filterForBelongsToMA);
			}
			if (filterForBelongsToDebtor > 0) {
				stmt.setLong(j++, filterForBelongsToDebtor);
			}
			
			if (filterForRelatedPLPCProductID > 0 && filterForRelatedPLPCSizeID > 0) {
				stmt.setLong(j++, filterForRelatedPLPCProductID);
				stmt.setLong(j++, filterForRelatedPLPCSizeID);
			}
			
			if (filterForExistInvoiceHeaderForBusinessUnitID > 0) {
				for (int iBU = 0; iBU < numberOfBUBindings; iBU++) {
					stmt.setLong(j, filterForExistInvoiceHeaderForBusinessUnitID);
					j++;
				}
			}
			
			if (filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId > 0) {
				stmt.setLong(j++,
						filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId);
				stmt.setLong(j++,
						filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId);
				stmt.setLong(j++,
						filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId);
				stmt.setLong(j++,
						filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId);
			}
			
			if (filterForDefaultOrProcessingOrInvoicingBusinessUnitId > 0) {
				stmt.setLong(j++, filterForDefaultOrProcessingOrInvoicingBusinessUnitId);
				stmt.setLong(j++, filterForDefaultOrProcessingOrInvoicingBusinessUnitId);
				stmt.setLong(j++, filterForDefaultOrProcessingOrInvoicingBusinessUnitId);		
			}

			// Repeats the values of the number and name conditions for the CUSTOMER_LINK half, in
			// the sc order used to write those clauses.
			if (whereClause != null
					&& alsoNotExisting
					&& sc != null
					&& whereClause.indexOf("CUSTOMER.CUSTOMERNUMBER") != -1) {
				for (int i = 0; i < sc.getNoConditions(); i++) {
					if (sc.getField(i).equals("customernumber")) {
						stmt.setObject(j, pdCustomer.getBinding(i, sc));
						j++;
					}
				}
			}
			if (whereClause != null && alsoNotExisting && sc != null
					&& whereClause.indexOf("CUSTOMER.NAME") != -1) {
				for (int i = 0; i < sc.getNoConditions(); i++) {
					if (sc.getField(i).equals("name")) {
						stmt.setObject(j, pdCustomer.getBinding(i, sc));
						j++;
					}
				}
			}

			// The dynamic wrapper's own row-range placeholders come after every search
			// placeholder, so they are bound last.
			if (isSqlDynamic)
				PersistenceDelegate.doBindRowLoadVariables(stmt, sc);
		} catch (Exception e) {
			// A statement that was already prepared is closed before the error is handed on, and
			// the caller gets null instead of a statement.
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e1) {
					ExceptionHandlerServer.handle(e1);
				}
			}
			ExceptionHandlerServer.handle(e);
			return null;
		}
		return stmt;
	}

	public String getSqlWhere() {
		return sqlWhere;
	}

	public java.sql.Date getFutureDate() {
		return futureDate;
	}

	/**
	 * get All Sql Columns Search Field
	 */
	public String getAllSqlColumnsSearchField(boolean bPayByCust,
			boolean hasBDE, boolean hasMasterAccountManagement,
			boolean hasDirectInvoiceAllServices, boolean loadInformPriceUpdate,
			boolean loadLockerMainCustomer, boolean emptyColumns,
			boolean hasCUSTOMERBONUS, boolean hasWebPlannedData) {
		// When emptyColumns is false this builds the full SELECT list; when true it builds the
		// CUSTOMER_LINK half of the UNION, "UNION ALL" included. That half has the same number of
		// columns, with constants everywhere except the number and name, which come from
		// CUSTOMER_LINK. fillCustomer_ForAllColumns reads the list in this order, so any column
		// added here must be added there at the same place.
		String sqlColumns = (!emptyColumns ? " select /*+ordered index(address XPKADDRESS)*/ "
				: " UNION ALL select ")
				+
				// this means that: select customer_id, customerNumber, name
				// from customer ...
				((!emptyColumns) ? " distinct CUSTOMER.CUSTOMER_ID, " : " 0, ")
				+ ((!emptyColumns) ? "CUSTOMER.CUSTOMERNUMBER custNumber, "
						: " CUSTOMER_LINK.CUSTOMERNUMBER custNumber, ")
				+ ((!emptyColumns) ? "CUSTOMER.NAME name, "
						: " CUSTOMER_LINK.NAME, ")
				+
				((!emptyColumns) ? " CUSTOMER.SEARCHNAME searchname, " : " '', ")
				+
				((!emptyColumns) ? " CUSTOMER.VISITADDRESS_ID, " : " 0, ")
				+
				/* Street, from it's Address object, as 'visit address' */
				((!emptyColumns) ? " ADDRESS.STREET a_street , " : " '', ")
				+
				/* Zip Code, from it's Address object, as 'visit address' */
				((!emptyColumns) ? " ADDRESS.ZIPCODE a_zipcode , " : " '', ")
				+
				/* City, from it's Address object, as 'visit address' */
				((!emptyColumns) ? " ADDRESS.CITY a_city , " : " '', ")
				+ ((!emptyColumns) ? " CUSTOMER.DEFAULTBUSINESSUNIT_ID, "
						: " 0, ")
				+
				/* locker management column data*/
				((!emptyColumns) ? " CUSTOMER.LOCKERMANAGEMENT, " : " '', ")
				+ ((!emptyColumns) ? " CUSTOMER.CODELABELLAYOUT_ID, " : " 0, ")
				+
				/* labellayout data*/
				((!emptyColumns) ? "CUSTOMER.NAMELABELLAYOUT_ID, " : " 0, ")
				+ ((!emptyColumns) ? "CUSTOMER.SPLITINVOICES , " : " 0, ")
				+
				// ~ these are data for invoicing
				((!emptyColumns) ? "CUSTOMER.PAYMENTTYPE, " : " 0, ")
				+ ((!emptyColumns) ? "CUSTOMER.CURRENCY_ID, " : " 0, ")
				+ ((!emptyColumns) ? "CUSTOMER.LEGALNAME," : " '', ")
				+ ((!emptyColumns) ? "CUSTOMER.CONSIGNMENTNOTELEVEL, "
						: " 0, ")
				+
				// ~ more data
				((!emptyColumns) ? " CUSTOMER.EDIMETHOD, " : " 0, ")
				+ ((!emptyColumns) ? "CUSTOMER.OWNEDCONTAINER, " : " 0, ")
				+ ((!emptyColumns) ? "CUSTOMER.CUSTOMERRELATED, " : " 0, ")
				+ ((!emptyColumns) ? "(select CRS.CUSTOMER_ID from CUSTOMERRESIDENTIALSETTINGS CRS "
						+ "WHERE CRS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID), " : " 0, ")
				+ ((!emptyColumns) ? " CUSTOMER.CHARGELOSSCHARGE, " : " '', ")
				+

				((!emptyColumns) ? "CUSTOMER.DATEINACTIVE," : " null, ")
				+ ((!emptyColumns) ? "CUSTOMER.DATEACTIVE, " : " null, ")
				+ ((!emptyColumns) ? "CUSTOMER.PHONENO , " : " '', ")
				+ ((!emptyColumns) ? "CUSTOMER.ACTIVE ," : " '', ")
				+
				// columns for Debtor
				// Debtor ID column
				((!emptyColumns) ? " CUSTOMER.DEBTOR_ID,  " : " 0, ")
				+
				// Debtor Number column
				((!emptyColumns) ? " A.CUSTOMERNUMBER debtor" : " 0, ")
				+ ((!emptyColumns) ? ", CUSTOMER.MASTERACCOUNT_ID, "
						: " 0, ")
				+ ((!emptyColumns) ? " B.CUSTOMERNUMBER masteraccountnumber, "
						: " 0, ")
				+ ((!emptyColumns) ? " CUSTOMER.COCNUMBER COC#,  " : " '', ")
				+ ((!emptyColumns) ? " CUSTOMER.MASTERACCOUNT, " : " 0, ")
				+ ((!emptyColumns) ? "CUSTOMER.CONTRACTUSAGE, " : " 0, ")
				+ ((!emptyColumns) ? "CUSTOMER.SUPPRESSPRINTDELNOTE, "
						: " '', ")
				+ ((!emptyColumns) ? "(SELECT CR.RANKING FROM CUSTOMERRANKING CR WHERE CR.CUSTOMERRANKING_ID = CUSTOMER.CUSTOMERRANKING_ID),"
						: " '', ")
				+ ((!emptyColumns) ? " CUSTOMER.EXTRANAME1, " : " '', ")
				+ ((!emptyColumns) ? "CUSTOMER.ALLOCATIONMETHOD, " : " 0, ")
				+ ((!emptyColumns) ? "customer.autoloadpacking, " : " '', ")
				+ ((!emptyColumns) ? "customer.printLoadOptimizerDocument, " : " 0, ")
				+ ((!emptyColumns) ? "customer.customertype, " : " 0, ")
				+ ((!emptyColumns) ? "customer.orderingstockroom_id,  " : " null, ")
				
				/**
				 * Start: contract coefficient
				 */
				+ ((!emptyColumns) ? "customer.contractcoefficient  " : " 0 ");
				/**
				 * End: contract coefficient
				 */

		if (bPayByCust) { // if paybycust is specified, append it, else,
			// don't select none not just null
			sqlColumns += (((!emptyColumns) ? " , CBI.PAYBYCUSTOMER_LINK_ID , "
					: ", 0, "))
					+
					// paybycust custNumber column
					((!emptyColumns) ? "C1.CUSTOMERNUMBER, " : " 0, ")
					+
					// paybycust name column
					((!emptyColumns) ? "C1.NAME NAME2 " : " '' ");
		}

		// The COMMONCUSTOMER alias written here is what createAndPrepareStatement searches for
		// when it adds the C2 join.
		if (hasBDE) {
			sqlColumns += ((!emptyColumns) ? ", CUSTOMER.COMMONCUSTOMER_ID COMMONCUSTOMER_ID, C2.CUSTOMERNUMBER  COMMONCUSTOMER "
					: " , 0, 0 ");
		}

		// Both columns come from the master account row (B), and MASTERACCOUNT is renamed to keep
		// it apart from CUSTOMER.MASTERACCOUNT in the fixed list.
		if (hasMasterAccountManagement) {
			sqlColumns += ((!emptyColumns) ? ", B.MASTERACCOUNT MASTERACCOUNT2 "
					: " ,0 ")
					+ ((!emptyColumns) ? ", B.MASTERACCOUNTRELATION "
							: " ,0 ");
		}

		// ALLOCATIONMETHOD, CUSTOMERRELATED and CUSTOMERTYPE stand above too: here each goes under an alias
		// of its own (as do the payer's NAME and the master's MASTERACCOUNT), as the page's outer select
		// (select dynamicsql.*) takes no column name twice
		sqlColumns += ((!emptyColumns) ? ", CUSTOMER.ALLOCATIONMETHOD ALLOCATIONMETHOD2 "
				: " ,0 ")
				+ ((!emptyColumns) ? ", CUSTOMER.PHASEDDELIVERYWO "
						: " ,0 ")
				+ ((!emptyColumns) ? ", CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID  "
						: " ,0 ")
				+ ((!emptyColumns) ? ", CUSTOMER.ALLOWPARTIALINVOICING "
						: " ,'' ")
				+ ((!emptyColumns) ? ", CUSTOMER.PHASEDDELIVERYSALESNOTE "
						: " ,0 ")
				+ ((!emptyColumns) ? " ,CUSTOMER.CUSTOMERRELATED CUSTOMERRELATED2 "
						: " ,0 ")
				+ ((!emptyColumns) ? " , CUSTOMER.DELIVERYTERM_ID "
						: " ,0 ")
				+ ((!emptyColumns) ? " , CUSTOMER.CUSTOMERTYPE CUSTOMERTYPE2 "
						: " ,0 ");

		// Each of these optional columns appears only under its flag, and the reader tests the
		// same flags in the same order.
		if (hasDirectInvoiceAllServices) {
			sqlColumns += ((!emptyColumns) ? ", CUSTOMER.DIRECTINVALLSERVICES "
					: " ,'' ");
		}

		if (loadInformPriceUpdate) {
			sqlColumns += ((!emptyColumns) ? ", CUSTOMER.INFORMPRICEUPDATE "
					: " ,'' ");
		}

		// The sort customer text is the CUSTOMER_LINK number and name joined by '*', and it is
		// null when the customer has no sort customer id.
		if (loadLockerMainCustomer) {
			sqlColumns += ((!emptyColumns) ? ", CUSTOMER.MAINCUSTOMERTYPE"
					: " ,0 ")
					+((!emptyColumns) ? ", CUSTOMER.SORTCUSTOMER_ID"
							: " ,0 ")
					+ ((!emptyColumns) ? " , case when CUSTOMER.SORTCUSTOMER_ID is not null  then (select cc.customernumber || '*' || cc.name from customer_link cc where cc.customer_id = CUSTOMER.SORTCUSTOMER_ID) "
							+ "     \n        end "
							: " ,'' ");
		}
		
		if (hasCUSTOMERBONUS) {
			sqlColumns += (((!emptyColumns) ? ", CUSTOMER.BONUSPAYABLE "
					: "  ,'' "))
					+ ((!emptyColumns) ? ", CUSTOMER.BONUS "
							: " ,0 ")
					+ ((!emptyColumns) ? ", CUSTOMER.BONUSINTERVAL  "
							: " ,0 ");
		}
		
		// Always selected, with the constant 'N' in the CUSTOMER_LINK half.
		sqlColumns += ((!emptyColumns) ? ", CUSTOMER.CHARGERESIDUALVALUE  "
				: " , 'N' ");

		if (hasWebPlannedData) {
			sqlColumns += (((!emptyColumns) ? ", CUSTOMER.ALLOWRECALCPLANNEDDATA  "
					: " , 0 "));
		}

		// Always the last column, so with all flags off the full list has 52 columns.
		sqlColumns += (((!emptyColumns) ? ", CUSTOMER.SALESORDERDISCOUNT  "
		: " , 0 "));
		
		return sqlColumns;
	} // getAllSqlColumnsSearchField

	/**
	 * get Tables Search Field
	 */
	private String getTablesSearchField(boolean isPayByCust, boolean bPayByCust) {
		// Either pay-by flag adds the same outer join to the billing info and the pay-by customer
		// (C1); with neither flag the text stays empty.
		String sqlTables = "";
		if (bPayByCust || isPayByCust) {
			sqlTables += "  left outer join            ( CUSTOMERBILLINGINFO CBI left outer join CUSTOMER C1                                   on C1.CUSTOMER_ID = CBI.PAYBYCUSTOMER_LINK_ID )             on CBI.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ";
		}
		return sqlTables;
	}

	/**
	 * Maps the indexes of the sc sort list to column aliases of the SELECT; 1 to 16 are known, and
	 * any other index gives null.
	 */
	@Override
	public String getDBColumnNameByIndex(int index) {
		switch (index) {
		case 1:
			return "custNumber ";
		case 2:
			return "custName";
		case 3:
			return " searchName ";
		case 4:
			return " a_street";
		case 5:
			return "a_zipcode";
		case 6:
			return "a_city";
		case 7:
			return "phoneNo";
		case 8:
			return "debtor";
		case 9:
			return "dateActive";
		case 10:
			return "dateInactive";
		case 11:
			return "masteraccountnumber";
		case 12:
			return "active";
		case 13:
			return "COC#";
		case 14:
			return "buCode";
		case 15:
			return "buDesc";
		case 16:
			return "COMMONCUSTOMER";
		default:
			return null;
		}
	}

	/**
	 * Writes the visible columns in the same order setUpNeededColumns numbers them, starting with
	 * CUSTOMER.CUSTOMER_ID at position 1. Each column is written only when its position is set,
	 * and the final ", " is cut off.
	 */
	private String getNeededColumnNames() {
		String neededColumnNames = "CUSTOMER.CUSTOMER_ID , "
				+
				// CUSTOMER
				((NUMBER != -1) ? "CUSTOMER.CUSTOMERNUMBER custNumber, " : "")
				+ ((CUST_ACTIVE != -1) ? "CUSTOMER.ACTIVE custActive, " : "")
				+ ((CUST_DATEINACTIVE != -1) ? "CUSTOMER.DATEINACTIVE custDateInactive, " : "")
				+ ((NAME != -1) ? "CUSTOMER.NAME custName, " : "")
				+ ((SEARCHNAME != -1) ? "CUSTOMER.SEARCHNAME searchName, "
						: "")
				+ ((VISITADDRESS_ID != -1) ? "CUSTOMER.VISITADDRESS_ID , "
						: "")
						+
						// ADDRESS
						((DELIVERYADRESS != -1) ? "ADDRESS.STREET  a_street , " : "")
						+ ((ZIPCODE != -1) ? " ADDRESS.ZIPCODE  a_zipcode , " : "")
						+ ((CITY != -1) ? "ADDRESS.CITY  a_city, " : "")
				+
				// CUSTOMER
				((PHONENO != -1) ? "CUSTOMER.PHONENO phoneNo, " : "")
				+ ((DEBTOR_ID != -1) ? "CUSTOMER.DEBTOR_ID, " : "")
				+
				// DEBTOR
				((DEBTOR != -1) ? "A.CUSTOMERNUMBER  debtor, " : "")
				+ ((DATEACTIVE != -1) ? "CUSTOMER.DATEACTIVE dateActive, "
						: "")
				+ ((DATEINACTIVE != -1) ? "CUSTOMER.DATEINACTIVE dateInactive, "
						: "")
				+ ((MASTERACCOUNT_ID != -1) ? "CUSTOMER.MASTERACCOUNT_ID, "
						: "")
				+
				// MASTERACCOUNT
				((MASTERACCOUNT != -1) ? "B.CUSTOMERNUMBER masteraccountnumber, "
						: "")
				+ ((ACTIVE != -1) ? "CUSTOMER.ACTIVE active, " : "")
				+ ((COCNUMBER != -1) ? "CUSTOMER.COCNUMBER COC#, " : "")
				+ ((DEFAULTBU_ID != -1) ? "CUSTOMER.DEFAULTBUSINESSUNIT_ID, "
						: "")
				+
				// BU
				((DEFAULTBUCODE != -1) ? " BU.CODE buCode, " : "")
				+ ((DEFAULTBUDESCRIPTION != -1) ? "BU.DESCRIPTION buDesc, "
						: "")
				+
				// COMMON CUSTOMER
				((COMMONCUSTOMER_ID != -1) ? "CUSTOMER.COMMONCUSTOMER_ID, "
						: "")
				+ ((COMMONCUSTOMER != -1) ? "C2.CUSTOMERNUMBER COMMONCUSTOMER, "
						: "");

		// Every part ends in ", ", so cutting the last two characters leaves a list that ends with
		// a column.
		if (neededColumnNames.endsWith(", "))
			neededColumnNames = neededColumnNames.substring(0,
					neededColumnNames.length() - 2);

		return neededColumnNames;
	}

	/**
	 * The CUSTOMER_LINK counterpart of getNeededColumnNames: for the same flags it yields the same
	 * number of columns in the same order. Only the number and name are real values; the other
	 * columns are 0, null or empty text.
	 */
	private String getNeededColumnNames_NotExisting() {
		String neededColumnNames = "0 , "
				+
				// CUSTOMER_LINK (NUMBER, NAME)
				((NUMBER != -1) ? "CUSTOMER_LINK.CUSTOMERNUMBER custNumber, "
						: "")
				+ ((CUST_ACTIVE != -1) ? "null custActive, " : "")
				+ ((CUST_DATEINACTIVE != -1) ? "null custDateInactive, " : "")
								+ ((NAME != -1) ? "CUSTOMER_LINK.NAME custName, "
				: "") + ((SEARCHNAME != -1) ? " '' searchname, " : "")
				+ ((VISITADDRESS_ID != -1) ? "0, " : "")
				+
				// does't have these columns
				(((DELIVERYADRESS != -1)) ? "''  a_street , " : "")
				+ (((ZIPCODE != -1)) ? " ''  a_zipcode , " : "")
				+ (((CITY != -1)) ? "' '  a_city, " : "")
				+
				((PHONENO != -1) ? " '' phoneNo, " : "")
				+ ((DEBTOR != -1) ? "0, " : "")
				+
				// DEBTOR
				((DEBTOR != -1) ? "0 debtor, " : "")
				+ ((DATEACTIVE != -1) ? " null dateActive, " : "")
				+ ((DATEINACTIVE != -1) ? " null dateInactive, " : "")
				+ ((MASTERACCOUNT_ID != -1) ? "0 , " : "")
				+
				// MASTERACCOUNT
				((MASTERACCOUNT != -1) ? "0 masteraccountnumber, " : "")
				+ ((ACTIVE != -1) ? "'N' active, " : "")
				+ ((COCNUMBER != -1) ? "0 COC#," : "")
				+ ((DEFAULTBU_ID != -1) ? "0, " : "")
				+
				// BU
				((DEFAULTBUCODE != -1) ? " '' buCode, " : "")
				+ ((DEFAULTBUDESCRIPTION != -1) ? "'' buDesc, " : "")
				+
				// COMMON CUSTOMER
				((COMMONCUSTOMER_ID != -1) ? "0, " : "")
				+ ((COMMONCUSTOMER != -1) ? "0  COMMONCUSTOMER, " : "");

		if (neededColumnNames.endsWith(", "))
			neededColumnNames = neededColumnNames.substring(0,
					neededColumnNames.length() - 2);

		return neededColumnNames;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// No property maps to a column here, so every lookup returns null.
		return null;
	}

	@Override
	public Object[][] getAdditionalColumnsByRowNumOverride() {
		// Passed straight on to the helper created for this class.
		return persistenceDelegateHelper.getAdditionalColumnsByRowNumOverride();
	}

	@Override
	public int[][] getDuplicateColumnsByRowNumOverride() {
		// Passed straight on to the helper, like the additional-columns override above.
		return persistenceDelegateHelper.getDuplicateColumnsByRowNumOverride();
	}

}
