package obvatia.dal.billing;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARBalance;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionDetail;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.GLExport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RemitBatch;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.ClientLink;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import org.springframework.stereotype.Repository;

@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {

	
	private IPDCustomer pdCustomer;
	
	private IPDBusinessUnit pdBusinessUnit;
	

	@Override
	public void setLockAndGetUpdateInfo(boolean lockAndGetUpdateInfo) {

		if (!lockAndGetUpdateInfo) {
			// With null no row lock or update-info query is used; otherwise the row is locked with
			// FOR UPDATE until the transaction ends.
			LOCK_AND_GET_UPD_INFO = null;
		}
		else {
			LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from artransaction where artransaction_id  = ? for update ";
		}

	}

	@Override
	public void loadInfo(PreparedStatement stmt, ARTransaction po) throws Exception {

		ResultSet rs = null;

		try {

			ARTransaction artransaction = (ARTransaction) po;

			stmt.setLong(1, artransaction.getID());

			/* EXECUTING THE QUERY */
			rs = stmt.executeQuery();

			/* EXTRACTING THE RESULTS */
			if (rs.next()) {

				// Columns are read by position, so the select bound to this statement must list
				// them in exactly this order; adding or moving a column means changing every later
				// getter.
				int idx = 1;

				// businessUnit;

				artransaction.setBusinessUnit(pdBusinessUnit.getBusinessUnitCodeAndDesc(rs.getLong(idx++)));

				// billToCustomerLinK;

				artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(idx++)));

				// delToCustomerLink;

				long delToCustomerLinkID = rs.getLong(idx++);

				// getLong returns 0 for SQL NULL, so wasNull is the only way to tell a missing
				// link from ID 0; the same pattern is used for every optional reference below.
				if (rs.wasNull()) {
					artransaction.setDelToCustomerLink(null);
				}
				else {
					artransaction.setDelToCustomerLink(new CustomerLink(delToCustomerLinkID));
				}

				// artransactionDate;

				artransaction.setArtransactionDate(rs.getDate(idx++));

				// debitCredit;

				artransaction.setDebitCredit(rs.getString(idx++));

				// arTransactionType;

				artransaction.setARTransactionType(new ARTransactionType(rs.getLong(idx++)));

				// currency;

				artransaction.setCurrency(new Currency(rs.getLong(idx++)));

				// amount;

				artransaction.setAmount(rs.getDouble(idx++));

				// route;

				long routeID = rs.getLong(idx++);

				if (rs.wasNull()) {
					artransaction.setRoute(null);
				}
				else {
					artransaction.setRoute(new Route(routeID));
				}

				// paymentType;

				artransaction.setPaymenttype(rs.getInt(idx++));

				// remitIdentification;

				artransaction.setRemitIdentification(rs.getString(idx++));

				// invoice number;

				artransaction.setInvoiceNumber(rs.getLong(idx++));

				// remark;

				artransaction.setRemark(rs.getString(idx++));

				// remitBatch;

				long remitBatchID = rs.getLong(idx++);

				if (rs.wasNull()) {
					artransaction.setRemitBatch(null);
				}
				else {
					artransaction.setRemitBatch(new RemitBatch(remitBatchID));
				}

				// invoiceHeader;

				long invoiceHeaderID = rs.getLong(idx++);

				if (rs.wasNull()) {
					artransaction.setInvoiceHeader(null);
				}
				else {
					artransaction.setInvoiceHeader(new InvoiceHeader(invoiceHeaderID));
				}

				// systemUserID;

				artransaction.setSystemUserID(rs.getLong(idx++));

				// timestamp;

				artransaction.setTimestamp(rs.getTimestamp(idx++));

				// exportStatus;

				artransaction.setExportStatus(rs.getInt(idx++));

				// artBalanceID;

				long arBalanceID = rs.getLong(idx++);

				if (rs.wasNull()) {
					artransaction.setARBalance(null);
				}
				else {
					artransaction.setARBalance(new ARBalance(arBalanceID));
				}

				// parent Artransaction;

				long parentTransactionID = rs.getLong(idx++);

				if (rs.wasNull()) {
					artransaction.setParentARTransaction(null);
				}
				else {
					artransaction.setParentARTransaction(new ARTransaction(parentTransactionID));
					// Child records are counted only when a parent ID is present, which costs one
					// extra query per such row on the current connection.
					artransaction.setAmountChildRecords(getAmountChildRecords(Transaction.getConnection(),
							artransaction.getID()));
				}

				// Any value other than exactly "Y" (including NULL or "y") reads as false, unlike
				// the open flag below, which ignores case.
				artransaction.setCommissionCalculated("Y".equals(rs.getString(idx++)));

				artransaction.setProcessBusinessUnitID(pdBusinessUnit.getBusinessUnitCodeAndDesc(rs.getLong(idx++)));

				long clientLinkID = rs.getLong(idx++);

				if (rs.wasNull()) {
					artransaction.setClientLink(null);
				}
				else {
					artransaction.setClientLink(new ClientLink(clientLinkID));
				}

				long glExportID = rs.getLong(idx++);

				if (rs.wasNull()) {
					artransaction.setGlexport(null);
				}
				else {
					artransaction.setGlexport(new GLExport(glExportID));
				}

				artransaction.setOriginalArtransaction(rs.getLong(idx++));// original;

				artransaction.setOrigin(rs.getInt(idx++));// orign;

				artransaction.setTotalAppliedAmount(rs.getDouble(idx++));// total
																			// applied
																			// amount

				artransaction.setIsOpen_YN("Y".equalsIgnoreCase(rs.getString(idx++)));// item
																						// Open

				artransaction.setExchangeRateDate(rs.getDate(idx++));// exchange
																		// rate
																		// date;

				artransaction.setExchangeRate(rs.getDouble(idx++));// exchange
																		// rate;

				// plant country currency;
				glExportID = rs.getLong(idx++);

				if (rs.wasNull()) {
					artransaction.setPlantCountryCurrency(null);
				}
				else {
					artransaction.setPlantCountryCurrency(new Currency(glExportID));
				}

			}
			else {
				// No matching row is reported as NO_DATA_FOUND rather than leaving the object half
				// filled.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

		}
		finally {
			// A failure closing the result set is only logged so it cannot hide an exception from
			// the body.
			try {
				DbUtils.close(rs);
			}
			catch (Exception e1) {
				ExceptionHandlerServer.handleWithLogOnly(e1, e1.getMessage());
			}
		}

	}

	@Override
	public void loadDetails(ARTransaction po) throws ServerArchipelException {

		ARTransaction artransaction = (ARTransaction) po;

		// collections or other objects

		genericLoadInfo(artransaction.getCurrency());

		Customer customer = pdCustomer.getCustomerMinimalInfo(artransaction.getBillToCustomerLinK().getID());

		artransaction.getBillToCustomerLinK().setCustomerNumber(customer.getNumber());
		artransaction.getBillToCustomerLinK().setName(customer.getName());

		/*
		 * REVIEW IF THIS IS NECESSARY
		 */

		if (artransaction.getDelToCustomerLink() != null) {
			// When both links share an ID the bill-to customer is reused, saving a second lookup.
			if (artransaction.getBillToCustomerLinK().getID() != artransaction.getDelToCustomerLink().getID()) {

				customer = pdCustomer.getCustomerMinimalInfo(artransaction.getDelToCustomerLink().getID());
			}

			// Runs in both branches, so the del-to link gets either its own customer or the
			// bill-to customer fetched above.
			artransaction.getDelToCustomerLink().setCustomerNumber(customer.getNumber());
			artransaction.getDelToCustomerLink().setName(customer.getName());

		}
		/*
		 * REVIEW UP
		 */

		if (artransaction.getClientLink() != null) {

			loadAdditionalPwbMinimalInfo(artransaction);
		}

		genericLoadInfo(artransaction.getARTransactionType());

		artransaction
				.setAllARTransactionDetails(genericLoadAll(artransaction.getID(), ARTransactionDetail.class));};

	/**
	 * Binds parameters in the column order of the insert or update statement. On create the first
	 * parameter is a new ID from the ARTRANSACTION sequence and the returned value is that ID; on
	 * store 0 is returned and the ID is bound last, for the where clause.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
			throws Exception {

		/* INDEX FOR THE PARAMETERS OF THE PREPARED STATEMENT */
		long id = 0;
		ARTransaction artransaction = (ARTransaction) po;

		int idx = 1;

		/*
		 * AUTO GENERATED SECUENCE FOR ID
		 */

		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "ARTRANSACTION");
			stmt.setLong(idx++, id);
			// The ID is set on the object before binding, so the -1 original-transaction case
			// below can use it.
			po.setID(id);
		}

		// businessUnit

		stmt.setLong(idx++, artransaction.getBusinessUnit().getID());

		/* billToCustomerLinK */

		stmt.setLong(idx++, artransaction.getBillToCustomerLinK().getID());

		/* delToCustomerLink */

		if (artransaction.getDelToCustomerLink() != null) {
			stmt.setLong(idx++, artransaction.getDelToCustomerLink().getID());
		}
		else {
			stmt.setNull(idx++, Types.NUMERIC);
		}

		/* artransactionDate */

		stmt.setDate(idx++, artransaction.getArtransactionDate());

		/* debitCredit */

		stmt.setString(idx++, artransaction.getDebitCredit());

		/* arTransactionType */

		stmt.setLong(idx++, artransaction.getARTransactionType().getID());

		/* currency */

		stmt.setLong(idx++, artransaction.getCurrency().getID());

		/* amount */

		stmt.setDouble(idx++, artransaction.getAmount());

		/* route */

		if (artransaction.getRoute() != null) {
			stmt.setLong(idx++, artransaction.getRoute().getID());
		}
		else {
			stmt.setNull(idx++, Types.NUMERIC);
		}

		/* paymentType */

		stmt.setInt(idx++, artransaction.getPaymenttype());

		/* remitIdentification */

		stmt.setString(idx++, artransaction.getRemitIdentification());

		/* invoice number */

		stmt.setLong(idx++, artransaction.getInvoiceNumber());

		/* remark */

		stmt.setString(idx++, artransaction.getRemark());

		/* remitBatch */

		if (artransaction.getRemitBatch() != null) {
			stmt.setLong(idx++, artransaction.getRemitBatch().getID());
		}
		else {
			stmt.setNull(idx++, Types.NUMERIC);
		}

		/* invoiceHeader */

		if (artransaction.getInvoiceHeader() != null) {
			stmt.setLong(idx++, artransaction.getInvoiceHeader().getID());
		}
		else {
			stmt.setNull(idx++, Types.NUMERIC);
		}

		/* systemUserID */

		stmt.setLong(idx++, sysUserID);

		/* timestamp */

		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));

		stmt.setLong(idx++, artransaction.getExportStatus());

		if (artransaction.getARBalance() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		else {
			stmt.setLong(idx++, artransaction.getARBalance().getID());
		}

		if (artransaction.getParentARTransaction() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		else {
			stmt.setLong(idx++, artransaction.getParentARTransaction().getID());
		}

		stmt.setString(idx++, artransaction.isCommissionCalculated() ? "Y" : "N");

		stmt.setLong(idx++, artransaction.getProcessBusinessUnit().getID());

		if (artransaction.getClientLink() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		else {
			stmt.setLong(idx++, artransaction.getClientLink().getID());
		}

		// 0 stores NULL; -1 stores this row's own ID (on create it was just taken from the
		// sequence), which makes a transaction its own original; any other value is stored as
		// given.
		if (artransaction.getOriginalArtransaction() == 0) {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		else if (artransaction.getOriginalArtransaction() == -1) {
			stmt.setLong(idx++, po.getID());
		}
		else {
			stmt.setLong(idx++, artransaction.getOriginalArtransaction());
		}

		stmt.setInt(idx++, artransaction.getOrigin());

		stmt.setDouble(idx++, artransaction.getTotalAppliedAmount());

		stmt.setString(idx++, artransaction.isIsOpen_YN() ? "Y" : "N");

		stmt.setDate(idx++, artransaction.getExchangeRateDate());// exchange
																	// rate
																	// date;

		stmt.setDouble(idx++, artransaction.getExchangeRate());// exchange rate;

		if (artransaction.getPlantCountryCurrency() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		else {
			stmt.setLong(idx++, artransaction.getPlantCountryCurrency().getID());
		}

		/* EXECUTING THE STATEMENT */

		if (!createOperation) {
			// The row ID goes after all column values, matching the where clause of the update
			// statement.
			stmt.setLong(idx++, po.getID());
		}

		int rows = stmt.executeUpdate();

		// An update that touched no row means the transaction no longer exists; an insert is not
		// checked this way.
		if (rows == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		return id;
	}

	@Override
	public long create(PreparedStatement stmt, ARTransaction po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, ARTransaction po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	protected void actionsAfterCreatePO(ARTransaction obj) throws ServerArchipelException {

		// Create and store share the same follow-up: the details are saved under the parent ID in
		// both cases.
		actionsAfterStorePO(obj);

	}

	@Override
	protected void actionsAfterStorePO(ARTransaction obj) throws ServerArchipelException {

		ARTransaction artrans = (ARTransaction) obj;
		
		//Save details
		genericStoreAll(artrans.getID(), artrans.getAllARTransactionDetails());

	}

	@Override
	protected void actionsBeforeCreatePO(ARTransaction obj) throws ServerArchipelException {
		actionsBeforeStorePO(obj, false);
	}

	@Override
	protected void actionsBeforeStorePO(ARTransaction obj) throws ServerArchipelException {
		actionsBeforeStorePO(obj, false);

	}

	protected void actionsBeforeStorePO(PersistentObject obj, boolean verifyExistingAr)
			throws ServerArchipelException {

		ARTransaction artrans = (ARTransaction) obj;

		try {

			// Both overrides pass false, so this compare-with-stored-row check runs only when a
			// caller passes true directly.
			if (verifyExistingAr) {
				ARTransaction artrans1 = new ARTransaction();
				artrans1.setID(obj.getID());
				load(artrans1);

				if ("D".equals(artrans1.getDebitCredit()) && artrans1.getAmount() != artrans.getAmount()) {

					try {
						String s = "OldAmount:" + artrans1.getAmount() + "/D:"
								+ new java.sql.Date(System.currentTimeMillis());
						// The remark keeps at most 29 characters: a string of length 30 or more is
						// cut to 29, not 30; a shorter one is kept whole.
						artrans.setRemark(s.substring(0, s.length() < 30 ? s.length() : 29));
						// This exception is caught just below and only logged, so a changed debit
						// amount never stops the store; the new remark is still kept.
						throw new ServerArchipelException("Amount changed for arTransaction id:" + artrans.getID()
								+ "oldAmount:" + artrans1.getAmount());
					}
					catch (Exception e) {
						ExceptionHandlerServer.addToLogOnly(e.getMessage() + ABSUtil.formatStackTrace(e));
					}
				}

			}

		}
		catch (Exception e) {}

		/*
		 * SETING PROCESS BUSINESS UNIT WILL BE THE SAME AS BILL TO BU
		 */

		if (artrans.getProcessBusinessUnit() == null) {
			artrans.setProcessBusinessUnitID(new BusinessUnit(artrans.getBusinessUnit().getID()));
		}

	}

	
	
	private String getSqlForInvoicesTabFromCustFinDetail(Date arTransactionDate, long businessUnitID,
			boolean selectOnlyInvoiceTransactions) {
		return getSqlForInvoicesTabFromCustFinDetail(arTransactionDate, businessUnitID, selectOnlyInvoiceTransactions, true, true);
	}
	
	private String getSqlForInvoicesTabFromCustFinDetail(Date arTransactionDate, long businessUnitID,
			boolean selectOnlyInvoiceTransactions, boolean includePwbTransactions,  boolean isCustomerDebtor) {
		// Orders by invoice number, invoice header ID and type number (select positions 1, 21 and
		// 26).
		return getSqlForInvoicesTabFromCustFinDetail(arTransactionDate, businessUnitID, true, selectOnlyInvoiceTransactions, includePwbTransactions, isCustomerDebtor) + " order by 1, 21, 26 ";
	}

	private String getSqlForInvoicesTabFromCustFinDetail(Date arTransactionDate, long businessUnitID,
			boolean includeInvoiceHeaderExtraInfo, boolean selectOnlyInvoiceTransactions,
			boolean includePwbTransactions, boolean isCustomerDebtor) {
		String sqlStatement = getSqlForInvoicesTabFromCustFinDetailForBillToOrDellToCust(arTransactionDate,
				businessUnitID, includeInvoiceHeaderExtraInfo, selectOnlyInvoiceTransactions, includePwbTransactions, isCustomerDebtor);
		sqlStatement += getSqlForInvoicesTabFromCustFinDetailForPayByCust(arTransactionDate, businessUnitID,
				includeInvoiceHeaderExtraInfo, selectOnlyInvoiceTransactions, includePwbTransactions, isCustomerDebtor);
		return sqlStatement;

	}

	/**
	 * Parameters appear in this order: the date when given, then the customer link, then the
	 * business unit unless it is -1. Callers must bind them in this same order.
	 */
	private String getSqlForInvoicesTabFromCustFinDetailForBillToOrDellToCust(Date arTransactionDate,
			long businessUnitID, boolean includeInvoiceHeaderExtraInfo, boolean selectOnlyInvoiceTransactions,
			boolean includePwbTransactions, boolean isCustomerDebtor) {

		String sqlStatement = "select a.invoicenumber, a.totalappliedamount, a.amount, a.artransaction_id, a.businessunit_id, a.billtocustomer_link_id, " + " a.deltocustomer_link_id, a.artransactiondate, a.debitcredit, "
				+ " a.artransactiontype_id, a.currency_id, "
				+ " a.route_id, a.paymenttype, a.remitidentification, null, a.remark, null, a.timestamp, a.systemuser_id, a.remitbatch_id, a.invoiceheader_id, ih.parentinvoiceheader_id, ih.splitupcode, ih.splitupdescription, ih.deltocity, a1.typenumber, "
				+ getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE",
						String.valueOf(getSession().getCurrentLanguage().getID())) 
				+ " DESCR, cl.customernumber, cl.name" 
				+ " , (select c.invoiceamountdecimals from currency c where a.currency_id = c.currency_id) invoiceamountdecimals" ;  		
				
		// The discount column sums applied credits of type 4; the flag after isopen_yn is 'Y' when
		// at least one cash application on this debit is still applied.
		sqlStatement += ", (select c.debtor_id from customer c where c.customer_id = a.deltocustomer_link_id) newDebtorID, ifq.invoicefrequencynumber , ihe.paymenttermsduedate ," +
				"(select r.Routenumber||'*'||r.drivingday_id||'*'||r.description from route r where r.route_id = a.route_id) routeinfo," +
				" (select billTo.Customernumber from customer_link billTo where billTo.customer_link_id = a.billtocustomer_link_id) billToCustomernumber,\n" +
				" (select billTo.Name from customer_link billTo where billTo.customer_link_id = a.billtocustomer_link_id) billToName, \n" + 
				" (select p.code from  businessunit processedBU, plant p where processedBU.businessunit_id = a.processbusinessunit_id \n" +
				"                                                            and  processedBU.Plant_Id = p.plant_id) plantCode,\n" +
				"  (select p.name from businessunit processedBU, plant p where processedBU.businessunit_id = a.processbusinessunit_id \n" +
				"                                                            and processedBU.Plant_Id = p.plant_id) plantName \n" + 
				"       ,(select sum(ac.amount) \n" +
				"         from cashapplication c, artransaction ac, artransactiontype art \n" + 
				"         where art.artransactiontype_id = ac.artransactiontype_id \n" + 
				"         and ac.artransaction_id = c.creditartransaction_id\n" +
				"         and  art.typenumber = 4 and art.debitcredit = 'C'\n" + 
				"         and c.debitartransaction_id = a.artransaction_id " + 
				"         and c.unapplied_yn = 'N' ) discount, " +
				"          a.isopen_yn, case (select count(ca.cashapplication_id)\n" + 
				"              from cashapplication ca\n" + 
				"             where ca.debitartransaction_id = a.artransaction_id\n" + 
				"               and ca.unapplied_yn = 'N') when 0 then 'N'\n" + 
				"               else 'Y' end, ih.documenttype from artransaction a " + 
				"    left outer join (route join day on day.day_id = route.drivingday_id) on a.route_id = route.route_id " + 
				"   left outer join customer_link cl on a.deltocustomer_link_id = cl.customer_link_id " + 
				"   left outer join (invoiceheader ih join invoiceheaderextrainfo ihe on ihe.invoiceheader_id = ih.invoiceheader_id \n" + 
				"   join invoicefrequency ifq on ifq.invoicefrequency_id = ih.invoicefrequency_id) on ih.invoiceheader_id = a.invoiceheader_id , artransactiontype a1 ";
				

	

		// The old-style join to artransactiontype a1 is completed by the a1 condition added
		// further down.
		sqlStatement += " where ";
	
		// With no date, only open items are selected, whatever their date.
		if (arTransactionDate != null) {
			sqlStatement += " a.artransactiondate >= ? and  ";
		}
		else {
			// If the parameter is null means we get all open unapplied records
			sqlStatement += " a.isopen_yn = 'Y' and ";
		}

		// Filters on the bill-to link when the customer is the debtor, otherwise on the delivery
		// link.
		if (isCustomerDebtor) {
			sqlStatement += "  a.billtocustomer_link_id = ? and";
		}
		else {
			sqlStatement += "  a.Deltocustomer_Link_Id = ? and";
		}

		if (businessUnitID != -1) {
			sqlStatement += " a.businessunit_id = ? and  ";
		}

		// Only debit rows with no parent, or that are their own parent, are listed; type 1 only
		// when selectOnlyInvoiceTransactions, otherwise every type except 2 and 4.
		sqlStatement += " a.artransactiontype_id = a1.artransactiontype_id and  a.debitcredit = 'D' and " + (selectOnlyInvoiceTransactions ? " a1.typenumber = 1 and "
						: " a1.typenumber <> 4 and a1.typenumber <> 2 and ")
						+ " (a.parentartransaction_id is null or a.parentartransaction_id = a.artransaction_id)  ";

		// Only rows whose original transaction is themselves are listed, so rows written with
		// originalArtransaction -1 pass this filter and rows pointing at another original do not.
		sqlStatement += " and  a.originaltransaction_id = a.artransaction_id ";

		if (!includePwbTransactions) {
			sqlStatement += " and a.client_link_id IS NULL ";
		}

		return sqlStatement;
	}
	
	
	
	
	

}
