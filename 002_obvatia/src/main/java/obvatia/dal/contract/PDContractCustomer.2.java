package obvatia.dal.contract;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.billing.CustomerBillingComment;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractType;
import obvatia.bl.contract.IContractInUseByColumns;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerPrepCharge;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContractCustomer extends PDPOChild<ContractCustomer> implements IPDContractCustomer {

	/**
	 * Reads rows whose columns are in a fixed order. Every branch must advance the index by
	 * exactly the number of columns it covers, so that the next field is read from the right
	 * place.
	 */
	private ArrayList getArrayFromRS(ResultSet rs) throws SQLException {
		ArrayList al = new ArrayList(rs.getFetchSize());
		while (rs.next()) {
			long id = rs.getLong(1);
			ContractCustomer contractCustomer = new ContractCustomer(id);
			long custID;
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
			contractCustomer.setOwner(rs.getString(index++));
			// wasNull here refers to the owner column. When the owner is null, the contact person
			// column is skipped without being read.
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
			// getLong returns 0 for SQL NULL, so wasNull is what tells a missing user group apart
			// from id 0.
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
				contractCustomer.getCustomer().setMasterAccountRelation(rs.getInt(index++));
				contractCustomer.getCustomer().setUseMasterAccount(rs.getInt(index++));
				// Skips a third column in this group that is not read.
				index++;
			} else { // no customer
				index += 3;
			}
			
			// master account
			if (contractCustomer.getCustomer() != null){
				long masterNumber = rs.getLong(index++);
				// A master account is attached only when the number is non-null and
				// useMasterAccount is not 1.
				if(!rs.wasNull() && contractCustomer.getCustomer().getUseMasterAccount() != 1) { // has master
					contractCustomer.getCustomer().setMasterAccount(new MasterAccount());
					contractCustomer.getCustomer().getMasterAccount().setNumber(masterNumber);
				}
				
				contractCustomer.getCustomer().setDefaultBU(new BusinessUnit());
				contractCustomer.getCustomer().getDefaultBU().setDescription(rs.getString(index++));
				contractCustomer.getCustomer().getDefaultBU().setCode(rs.getString(index++));
				
				contractCustomer.getCustomer().setVisitAddress(new Address());
				contractCustomer.getCustomer().getVisitAddress().setStreet(rs.getString(index++));
				contractCustomer.getCustomer().getVisitAddress().setZipCodeNotNull(rs.getString(index++));
				contractCustomer.getCustomer().getVisitAddress().setCity(rs.getString(index++));
			} else { // no customer
				// Six columns: the master number, the business unit description and code, and the
				// street, zip code and city.
				index += 6;
			}
			
			contractCustomer.setPurchaseOrderNumber(rs.getString(index++));
			contractCustomer.setPOValue(rs.getInt(index++));
			contractCustomer.setExpirationDate(rs.getDate(index++));
			contractCustomer.setPOStartDate(rs.getDate(index++));
			contractCustomer.setInstallDate(rs.getDate(index++));
			// Only the exact value "Y" counts as true; null or any other value gives false.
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
	
	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {
			// The customer and its related rows are left-joined, so a contract customer without a
			// customer, master account, business unit, address or billing info is still returned
			// with nulls in those columns.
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

			String sqlWhere = getSQLWhere(sc);
			if(sqlWhere != null)
				sqlStatement += " AND " + sqlWhere;

			int nrCols = IContractInUseByColumns.class.getFields().length;		
            boolean[] columns 				= getVisibleColumns(sc, nrCols);
            boolean[] extraColumns 			= getVisibleAdditionalColumns(sc);
			
			String fixedColumns = "cc.contractcustomer_id, cc.purchaseordernumber, cc.purchaseordervalue, cc.postartdate, " +
									" cc.expirationdate, cc.installdate," +
									"c.contract_id, c.code, c.description, cc.customer_link_id, " +
									"            cbi.customer_id, customer.customernumber, customer.name";

			String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, fixedColumns, "c.contract_id", this);

			stmt = con.prepareStatement(sqlToExecute);
			
			boolean isCount = isCountSelect(sc);
			int index = 1;
			// The condition binds come first, starting at position 1. The row-load binds are
			// placed after them.
			if(sqlWhere != null){
				doBindVariables(index, stmt, sc);
				index += sc.getNoOfConditionsUsedToBindVariables();
			}
			doBindRowLoadVariables(stmt, sc);			
			
			rs = stmt.executeQuery();
			al = new ArrayList();
			
			// A count query returns one row holding only the count. It is returned as the single
			// element of the list.
			if(isCount && rs.next()){
				al.add(rs.getLong(1));
				return al;
			}
			
			ContractCustomer contractCustomer = null;
			while(rs.next()) {
				index = 1;
				// The fixed columns are read in the order of fixedColumns: 1 to 6 are contract
				// customer and PO fields, 7 to 9 are contract, 10 is the customer link, 11 is the
				// billing info, and 12 and 13 are the customer number and name.
				contractCustomer = new ContractCustomer(rs.getLong(index++));
				
				contractCustomer.setPurchaseOrderNumber(rs.getString(index++)); //2
				contractCustomer.setPOValue(rs.getInt(index++)); // 3
				contractCustomer.setPOStartDate(rs.getDate(index++)); // 4
				contractCustomer.setExpirationDate(rs.getDate(index++)); // 5
				contractCustomer.setInstallDate(rs.getDate(index++)); // 6
				long id = rs.getLong(index++);
				contractCustomer.setContractID(id);
				contractCustomer.setContract(new Contract(id));
				contractCustomer.setCode(rs.getString(index++));
				contractCustomer.setDescription(rs.getString(index++));
				id = rs.getLong(index++);
				contractCustomer.setCustomerID(id);
				contractCustomer.setCustomer(new Customer(id));
				
				// cbi.customer_id is null when the left join finds no billing info. The null then
				// marks the absence of CustomerBillingInfo for every later billing column.
				id = rs.getLong(index++);
				if (!rs.wasNull())
					contractCustomer.getCustomer().setCustomerBillingInfo(new CustomerBillingInfo(id));
				else
					contractCustomer.getCustomer().setCustomerBillingInfo(null);
								
				contractCustomer.getCustomer().setNumber(rs.getLong(index++));
				contractCustomer.getCustomer().setName(rs.getString(index++));
				
				// Extra columns come straight after the thirteen fixed columns, in this order, and
				// each one takes a position only when it is flagged visible.
				if(extraColumns[0]) {
					id = rs.getLong(index++);
					if (!rs.wasNull()) {
						contractCustomer.setAccountManager(new Employee(id));
					} else {
						contractCustomer.setAccountManager(null);
					}
				}
				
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
				// The statement-frequency column is read only when billing info exists, but when
				// it is selected it is always in the row, so the index is advanced either way.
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
				// Visible columns follow the extra columns in increasing index order. Their
				// positions must match the order in which prepareDynamicSql appends
				// getDBColumnNameByIndex output for the same flags.
				if(columns[4])
					contractCustomer.setStartDateCustomerContract(rs.getDate(index++));
				if(columns[5])
					contractCustomer.setEndDateCustomerContract(rs.getDate(index++));
				// The account-manager name is in the row whenever column 6 is selected, even if no
				// account manager was found; skipping keeps the index aligned.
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
				// getMasterAccount() is non-null here only if extra column 1 was selected;
				// otherwise this line throws NullPointerException. Columns 11 to 15, 23, 26, 28,
				// 31 and 36 depend in the same way on their parent objects being created above.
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
				if(columns[23])
					contractCustomer.getCustomer().getSalesArea().setCode(rs.getString(index++));
				if(columns[24])
					contractCustomer.getCustomer().setSicCode(rs.getString(index++));
				if(columns[25])
					contractCustomer.getCustomer().setLegacyCustomerNumber(rs.getString(index++));
				if(columns[26])
					contractCustomer.getCustomer().getChain().setCode(rs.getString(index++));

				// Columns 27 to 42 are read only when the contract management module is present.
				// getDBColumnNameByIndex must add these columns to the select under the same
				// condition, or the positions will not match.
				if(hasContractManagement()) {
					if(columns[27]) {
						Double price = 0D;
						int idx = -1;
						String prices = rs.getString(index++);
						if(prices != null && !prices.trim().equals("")) {
							// Column 27 is built with listagg and a ';' separator when
							// isOracle112Compatible() is true, otherwise with stragg, whose
							// separator this code treats as ','. Only the first price is used. For
							// example, "12.5;10" gives 12.5. An empty or null result leaves the
							// price at 0.
							if (isOracle112Compatible())
								idx = prices.indexOf(';');
							else
								idx = prices.indexOf(',');
							// idx of 0 or less means there is no separator after the first
							// character, so the whole string is parsed as one price. A non-numeric
							// value makes Double.valueOf throw NumberFormatException, which the
							// SQLException handler does not catch.
							if(idx > 0)	price = Double.valueOf(prices.substring(0, idx));
							else price = Double.valueOf(prices);
						}
						// The price list is replaced by a single entry on every row, so only the
						// first aggregated price is kept.
						contractCustomer.getCustomer().setAllPrepChargePrices(new ArrayList());
						CustomerPrepCharge customerPrepCharge = new CustomerPrepCharge();
						customerPrepCharge.setPrice(price);
						contractCustomer.getCustomer().getAllPrepChargePrices().add(customerPrepCharge);
						}
					if(columns[28]) contractCustomer.getCustomer().getInvoiceFrequency().setInvoiceFrequencyNumber(rs.getInt(index++));
					if(columns[29]) contractCustomer.getCustomer().setMinimumInvoiceAmount(rs.getDouble(index++));
					if (contractCustomer.getCustomer().getCustomerBillingInfo() != null) {
						if(columns[30]) contractCustomer.getCustomer().getCustomerBillingInfo().setSendStatement(rs.getInt(index++));
						if(columns[31]) contractCustomer.getCustomer().getCustomerBillingInfo().getStatementFrequency().setInvoiceFrequencyNumber(rs.getInt(index++));
						if(columns[32]) contractCustomer.getCustomer().getCustomerBillingInfo().setAttachInvoiceCopies("Y".equals(rs.getString(index++)));
						if(columns[33]) contractCustomer.getCustomer().getCustomerBillingInfo().setStatementPerCustomer("Y".equals(rs.getString(index++)));
					} else { // no billing info: skip its selected columns
						// Each selected billing-info column still occupies a result-set position
						// when the customer has no billing info, so the index must advance once
						// per selected column in 30..33 to keep the later columns aligned.
						for (int col = 30; col <= 33; col++) if(columns[col]) index++;
					}
					if(columns[34]) {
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
						// Same alignment rule for billing-info columns 36..40: skip one position
						// per selected column so the columns that follow are still read from the
						// right place.
						for (int col = 36; col <= 40; col++) if(columns[col]) index++;
					}
					if(columns[41]) contractCustomer.getCustomer().setGarmentInsurance(rs.getInt(index++));
					if(columns[42]) contractCustomer.getCustomer().setCustomGarmentCharge("Y".equals(rs.getString(index++)));
				}
		
				al.add(contractCustomer);
			}
		} catch (SQLException e) {
			// After a SQLException, the return value depends on how far the method got: it is null
			// if the failure came before the list was created, otherwise a partly filled list.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	/**
	 * Maps a visible-column index to its select expression. Indexes not listed return an empty
	 * string, which means there is no column to select.
	 */
	public String getDBColumnNameByIndex(int index){
		switch (index) {
		case 4 : return "cc.startdate";
		case 5 : return "cc.enddate";
		case 6 : return "em.name";
		case 7 : return "cc.systemuser_id";
		case 8 : return "cc.timestamp";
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
		case 23 : return "(select sa.code from salesarea sa where sa.salesarea_id = customer.salesarea_id)";
		case 24 : return "customer.siccode";
		case 25 : return "customer.legacycustomernumber";
		case 26 : return "(select ch.code from chain ch where ch.chain_id = customer.chain_id)";
		// The subquery covers only prep charges whose start date is on or before SYSDATE. On the
		// listagg path the newest charge comes first.
		case 27 : return "(select " + (isOracle112Compatible() ? "listagg(cpc.price, ';') within group (order by cpc.startdate desc)" : "stragg(cpc.price)") +
							 " from customerprepcharge cpc " +
							 "where cpc.customer_id = customer.customer_id " +
							 "and cpc.startdate <= SYSDATE)";
		case 28 : return "(select ifr.invoicefrequencynumber from invoicefrequency ifr where ifr.invoicefrequency_id = customer.invoicefrequency_id)";
		case 29 : return "customer.minimuminvoiceamount";
		case 30 : return "cbi.sendstatement";
		case 31 : return "(select sfr.invoicefrequencynumber from invoicefrequency sfr where sfr.invoicefrequency_id = cbi.statementfrequency_id)";
		case 32 : return "cbi.attachinvoicecopies";
		case 33 : return "cbi.statementpercustomer";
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
	 * Any failure while checking for the module is treated as the module being absent.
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
}
