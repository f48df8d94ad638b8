package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceHeaderClient;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.bl.pwb.ClientLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {

	
	/* 
	 * (non-Javadoc)
	 * @see obvatia.dal.billing.IPDARTransaction#getRevenueInvoices(long)
	 */
	@Override
	public ArrayList getRevenueInvoices(long invoiceID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = new ArrayList();

		InvoiceHeader ih = null;
		ARTransaction ar = null;
		boolean isClient = false;
		int settingInternalBU = 0;

		try {
			// The INTERNALBUSINESSUNIT setting must be read before the SQL is built, because it
			// adds the sales area columns, the salesarea and delto tables and two join conditions.
			settingInternalBU = AppServer.getIntSettingValue("INTERNALBUSINESSUNIT");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting INTERNALBUSINESSUNIT");
			// If the setting cannot be read, the query falls back to the form without sales area,
			// and the method still runs.
			settingInternalBU = 0;
		}

		try {
			String sqlStatement = "select ar.artransaction_id," + "\n       ar.artransactiondate,"
					+ "\n       ar.client_link_id,"
					+ "\n(select bu.code from businessunit bu where bu.businessunit_id = ar.processbusinessunit_id),"
					+ // process businessunit code
					"        ih.billtocustomer_link_id," + "\n       ih.billtocustomernumber,"
					+ "\n       ih.deltocustomer_link_id," + "\n       ih.deltocustomernumber," + "\n       "
					+ // businessunit code
					"(select bu.code" + "\n          from businessunit bu" + "\n         where bu.businessunit_id = ar.businessunit_id),"
					+ "\n       clientbi.debtornumber," + // 10
					"\n       debtor.legacycustomernumber," + "\n       debtor.taxable," + "\n       debtor.country_id,"
					+ // invoice header 
					"\n       ih.invoicedate," + "\n       ih.paythisamount,"
					+ "\n       cc.code,"
					+ "\n       cc.invoiceamountdecimals,"
					+ "\n       payterm.paymentterms_id," + // payment terms
					"\n       payterm.code," + "\n       (case" + "\n         when ar.client_link_id is not null and cat.creditsqueezeperc > 0 then" + "\n          cat.creditsqueezeperc" + "\n         else"
					+ // payment terms discount percentage / expensepercentage
					"\n          (case" + "\n         when cbi.creditsqueezeperc > 0 then" + "\n          cbi.creditsqueezeperc"
					+ "\n         else" + "\n          payterm.paymentdiscount" + "\n       end) end)," + // 20
					"\n       p.discountdays," + // client invoice category
					"\n       p.discountdays2," + "\n       p.netpaymentdays," + "\n       payterm.discountdays," + // normal
					// payment
					// terms
					"\n       payterm.discountdays2," + "\n       payterm.netpaymentdays," + // payment type
					"\n       (case" + "\n         when cat.invoiceto <> 0 and ar.client_link_id is not null then" + "\n          clientbi.paymenttype"
					+ "\n         else" + "\n          debtor.paymenttype" + "\n       end)," + // ih
					"\n       ih.splitupcode," + "\n       ih.splitupdescription," + "\n       ih.startdate," + "\n       ih.enddate,"  
					+ "\n       ih.invoicetype," +
					"\n       (select b.code" + "\n          from businessunit b" + "\n         where b.businessunit_id =" + "\n               (select cust.defaultbusinessunit_id"
					+ "\n                  from customer cust" + "\n                 where cust.customer_id = ih.deltocustomer_link_id)" + ")" + "\n"
					// salesarea
					+ ((settingInternalBU == 1) ? ", sa.salesarea_id, sa.code " : "") +
							"  from invoiceheader       ih,\n" + ((settingInternalBU == 1) ? " salesarea sa, customer            delto, " : "") +
									"       currency            cc,\n" +
									"       customer            debtor,\n" +         
									"       customerbillinginfo cbi,\n" + 
									"       paymentterms        payterm,\n" + 
									"       artransaction       ar\n" +           
									"  left outer join clientbillinginfo clientbi on clientbi.client_id =\n" + 
									"                                                ar.client_link_id\n" + 
									"  left outer join clientinvoicecategory cat on cat.clientinvoicecategory_id =\n" + 
									"                                               clientbi.clientinvoicecategory_id\n" + 
									"  left outer join paymentterms p on p.paymentterms_id = cat.paymentterms_id\n" + 
									" where ar.invoiceheader_id = ih.invoiceheader_id\n" + 
									"   and ih.billtocustomer_link_id = debtor.customer_id\n" +  
									"   and cbi.customer_id = debtor.customer_id\n" + 
									"   and cc.currency_id = ih.currency_id\n" + 
									"   and payterm.paymentterms_id = cbi.paymentterms_id\n" + 
									((settingInternalBU == 1) ? "  and ih.deltocustomer_link_id = delto.customer_id\n" + 
									"  and delto.salesarea_id = sa.salesarea_id " : "") +
									"   and ih.invoiceheader_id = ? \n" + 
									"";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, invoiceID);
			rs = stmt.executeQuery();
			// Only the first row is read, so the returned list holds at most one ARTransaction; an
			// unknown invoice ID gives an empty list, not null.
			if (rs.next()) {
				idx = 1;
				ih = new InvoiceHeader(invoiceID);
				ar = new ARTransaction(rs.getLong(idx++));
				ar.setArtransactionDate(rs.getDate(idx++));
				// The client column decides isClient, and isClient later decides whether the
				// client-only columns are read or skipped, so this read must stay ahead of them.
				long clientID = rs.getLong(idx++);
				// wasNull is checked right after getLong because getLong returns 0 for SQL NULL,
				// and a 0 must not be taken as a client ID.
				if (!rs.wasNull()) {
					ar.setClientLink(new ClientLink(clientID));
					isClient = true;
					ih.setInvoiceHeaderClient(new InvoiceHeaderClient());
					ih.getInvoiceHeaderClient().setClient((new Client(clientID)));
				}
				ar.setProcessBusinessUnitID(new BusinessUnit());
				ar.getProcessBusinessUnit().setCode(rs.getString(idx++));
				Customer debtor = new Customer(rs.getLong(idx++));
				debtor.setNumber(rs.getLong(idx++));
				ih.setBillToCustomer(debtor);
				Customer customer = new Customer(rs.getLong(idx++));
				customer.setNumber(rs.getLong(idx++));
				ih.setCustomer(customer);
				ar.setBusinessUnit(new BusinessUnit());
				ar.getBusinessUnit().setCode(rs.getString(idx++));
				// Column 10 (clientbi.debtornumber) is always in the select list, so for
				// non-client rows the index still has to move past it to keep later reads aligned.
				if (isClient) {
					ClientBillingInfo clientBI = new ClientBillingInfo();
					clientBI.setDebtorNr(rs.getLong(idx++));
					ih.getInvoiceHeaderClient().getClient().setBillingInfo(clientBI);
				} else {
					// Skipping keeps idx in step with the select list; leaving this out would
					// shift every later read by one column.
					idx++;
				}
				debtor.setLegacyCustomerNumber(rs.getString(idx++));
				debtor.setTaxable("Y".equals(rs.getString(idx++)));
				debtor.setCountry(new Country(rs.getLong(idx++)));
				ih.setInvoiceDate(rs.getDate(idx++));
				ih.setPayThisAmount(rs.getDouble(idx++));
				Currency currency = new Currency();
				ih.setCurrency(currency);
				ih.getCurrency().setCode(rs.getString(idx++));
				ih.getCurrency().setInvoiceAmountDecimals(rs.getInt(idx++));
				debtor.setCustomerBillingInfo(new CustomerBillingInfo());
				debtor.getCustomerBillingInfo().setPaymentTerms(new PaymentTerms(rs.getLong(idx++)));
				debtor.getCustomerBillingInfo().getPaymentTerms().setCode(rs.getString(idx++));
				// payment terms discount percentage / expensepercentage
				debtor.getCustomerBillingInfo().setCreditSqueezePerc(rs.getDouble(idx++));
				// The three category payment-term day columns come from outer joins and are read
				// only for client rows; for other rows they are skipped so the debtor payment-term
				// days line up.
				if (isClient) {
					ih.getInvoiceHeaderClient().getClient().getBillingInfo().setInvoiceCategory((new ClientInvoiceCategory()));
					ih.getInvoiceHeaderClient().getClient().getBillingInfo().getInvoiceCategory().setPaymentTerms(new PaymentTerms());
					ih.getInvoiceHeaderClient().getClient().getBillingInfo().getInvoiceCategory().getPaymentTerms().setDiscountDays(rs.getInt(idx++));
					ih.getInvoiceHeaderClient().getClient().getBillingInfo().getInvoiceCategory().getPaymentTerms().setDiscountDays2(rs.getInt(idx++));
					ih.getInvoiceHeaderClient().getClient().getBillingInfo().getInvoiceCategory().getPaymentTerms().setNetPaymentDays(rs.getInt(idx++));
				} else {
					idx++;
					idx++;
					idx++;
				}
				debtor.getCustomerBillingInfo().getPaymentTerms().setDiscountDays(rs.getInt(idx++));
				debtor.getCustomerBillingInfo().getPaymentTerms().setDiscountDays2(rs.getInt(idx++));
				debtor.getCustomerBillingInfo().getPaymentTerms().setNetPaymentDays(rs.getInt(idx++));
				// payment type
				debtor.setPaymentType(rs.getInt(idx++));
				ih.setSplitUpCode(rs.getString(idx++));
				ih.setSplitUpDesc(rs.getString(idx++));
				ih.setStartDate(rs.getDate(idx++));
				ih.setEndDate(rs.getDate(idx++));
				ih.setInvoiceType(rs.getInt(idx++));
				ih.getCustomer().setDefaultBU(new BusinessUnit());
				ih.getCustomer().getDefaultBU().setCode(rs.getString(idx++));
				// salesarea
				if (settingInternalBU == 1) {
					SalesArea sa = new SalesArea(rs.getLong(idx++));
					sa.setCode(rs.getString(idx++));
					customer.setSalesArea(sa);
				}
				ar.setInvoiceHeader(ih);
				al.add(ar);
			}
		} catch (Exception e) {
			// Errors go to ExceptionHandlerServer, and whatever is in al at that point is still
			// returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Any failure while checking for the module counts as the module being absent.
	 */
	private boolean hasCreditCardInterface() {
		boolean hasCreditCardInterface = false;
		try {
			hasCreditCardInterface = AppServer.getInstance().hasModule("CREDITCARDINTERFACE");
		} catch (Exception e) {
			hasCreditCardInterface = false;
		}
		return hasCreditCardInterface;
	}

	/* 
	 * (non-Javadoc)
	 * @see obvatia.dal.billing.IPDARTransaction#updateARTransWithClosingInfo(long,java.lang.String)
	 */
	@Override
	public void updateARTransWithClosingInfo(long arTrans_ID, String remark) throws ServerArchipelException {
		Connection con = Transaction.getConnection();		
		PreparedStatement stmt = null;
		try {
			// The REMARK assignment is added only for a non-null remark, so a null remark keeps
			// the stored value instead of clearing it. The bind order below must match: remark (if
			// present), timestamp, user, ID.
			String sqlStatement = "update ARTRANSACTION \n" + "set "
					+ (remark != null ? "    ARTRANSACTION.REMARK = ?,  \n" : " ")
					+ "    ARTRANSACTION.TIMESTAMP = ?, ARTRANSACTION.SYSTEMUSER_ID = ? where ARTRANSACTION.ARTRANSACTION_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			if (remark != null) {
				stmt.setString(idx++, remark);
			}
			stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, getSysUserID());
			stmt.setLong(idx++, arTrans_ID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);			
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
	/* 
	 * (non-Javadoc)
	 * @see obvatia.dal.billing.IPDARTransaction#updateRemitBatchForARTrans(long,long)
	 */
	@Override
	public void updateRemitBatchForARTrans(long arTrans_ID, long remitbatch_ID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			String sqlStatement = " update ARTRANSACTION \n" + "    set REMITBATCH_ID = ?, "
					+ "        TIMESTAMP = ?, SYSTEMUSER_ID = ?" + "    where ARTRANSACTION_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// -1 means no remit batch, so REMITBATCH_ID is set to NULL and the transaction is
			// unlinked from any batch.
			if (remitbatch_ID == -1) {
				stmt.setNull(idx++, java.sql.Types.NUMERIC);
			} else {
				stmt.setLong(idx++, remitbatch_ID);
			}
			stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, getSysUserID());
			stmt.setLong(idx++, arTrans_ID);
			stmt.executeUpdate();
		} catch (Exception e) {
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
	 * Gets the open debit transactions with a positive amount of an invoice header.
	 * @param invoiceHeader_ID
	 * @return the open debit transactions
	 * @throws ServerArchipelException
	 */
	@Override
	public List<ARTransaction> getOpenDebitArtransForCCTAcceptPayment(long invoiceHeader_ID) throws ServerArchipelException {
		// Calls the full version with isStatement false: open debit rows of this invoice header
		// with a positive amount.
		return getOpenDebitArtransForCCTAcceptPayment(invoiceHeader_ID, false);
	}
	/* 
	 * (non-Javadoc)
	 * @see obvatia.dal.billing.IPDARTransaction#getOpenDebitArtransForCCTAcceptPayment(long,boolean)
	 */
	@Override
	public List<ARTransaction> getOpenDebitArtransForCCTAcceptPayment(long invoiceHeader_ID, boolean isStatement) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Stays an immutable empty list if the query fails before the mutable list is created on
		// line 323.
		List<ARTransaction> al = Collections.emptyList();
		try {
			String sqlStatement = " SELECT A.ARTRANSACTION_ID," + "\n       A.ARTRANSACTIONDATE," + "\n       A.DEBITCREDIT," + "\n       A.CURRENCY_ID,"
					+ "\n       CURRENCY.INVOICEAMOUNTDECIMALS," + "\n       A.AMOUNT," + "\n       A.INVOICENUMBER," + "\n       A.ARTRANSACTIONTYPE_ID," + "\n       art.typenumber," + "\n"
					+ getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE", String.valueOf(getSession().getCurrentLanguage().getID())) + " DESCR," + "        A.ROUTE_ID," + "\n       A.INVOICEHEADER_ID,"
					+ "\n       IHEXTR.PAYMENTDISCOUNT," + "\n       IHEXTR.DISCOUNTDAYS," + "\n       A.PROCESSBUSINESSUNIT_ID," + "\n       A.BUSINESSUNIT_ID," + "\n       A.originaltransaction_id," + "\n       A.paymenttype,"
					+ "        (CASE\n" + "         WHEN (SELECT MIN(s.statementline_id)\n" + "                 FROM statementline s\n" + "                WHERE s.artransaction_id = a.artransaction_id) > 0 THEN\n"
					+ "          (SELECT MIN(s.statementline_id)\n" + "             FROM statementline s, invoiceheaderextrainfo ihei\n" + "            WHERE s.artransaction_id = a.artransaction_id\n" + "              AND ihei.invoiceheader_id = a.invoiceheader_id\n"
					+ "              AND getdatediff(SYSDATE,\n" + "                              (SELECT MIN(i.invoicedate)\n" + "                                 FROM invoiceheader i\n" + "                                WHERE i.invoiceheader_id = s.invoiceheader_id)) >\n"
					+ "                  ihei.discountdays)\n" + "         ELSE -1\n" + "       END) invoiceInEarlPpaymentterm, \n" + "      A.TOTALAPPLIEDAMOUNT, A.BILLTOCUSTOMER_LINK_ID, A.DELTOCUSTOMER_LINK_ID \n" + "  FROM ARTRANSACTION          A," + "\n       CURRENCY,"
					+ "\n       INVOICEHEADEREXTRAINFO IHEXTR," + "\n       ARTRANSACTIONTYPE      ART" + "\n" + (isStatement ? " ,STATEMENTLINE SL " : " ") + " WHERE A.CURRENCY_ID = CURRENCY.CURRENCY_ID" + "\n   AND A.ISOPEN_YN='Y' " + "\n   AND IHEXTR.INVOICEHEADER_ID = A.INVOICEHEADER_ID"
					+ "\n   AND ART.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID" + "\n ";
			// In invoice mode the rows are filtered on the AR transaction's own invoice header,
			// amount > 0 and debit 'D'. In statement mode they are found through STATEMENTLINE
			// debit lines of the given header, with no amount filter, smallest amount first.
			if (!isStatement) {
				sqlStatement = sqlStatement + " AND A.INVOICEHEADER_ID =  ? and A.AMOUNT > 0 \n" + " AND A.DEBITCREDIT = 'D' \n ";

			} else {
				sqlStatement = sqlStatement + " AND SL.INVOICEHEADER_ID = ? \n" + " AND SL.ARTRANSACTION_ID = A.ARTRANSACTION_ID " + " AND SL.DEBITCREDIT = 'D' ";

				sqlStatement = sqlStatement + " order by A.AMOUNT ASC ";
			}
			stmt = con.prepareStatement(sqlStatement);
			// Both branches end with exactly one ? placeholder, so one bind covers both modes.
			stmt.setLong(1, invoiceHeader_ID);

			rs = stmt.executeQuery();
			al = new ArrayList();
			ARTransaction artransaction = null;
			int idx = 1;
			while (rs.next()) {
				idx = 1;

				long artrans_id = rs.getLong(idx++);
				artransaction = new ARTransaction(artrans_id);
				artransaction.setArtransactionDate(rs.getDate(idx++));
				artransaction.setDebitCredit(rs.getString(idx++));
				artransaction.setCurrency(new Currency(rs.getLong(idx++)));
				artransaction.getCurrency().setInvoiceAmountDecimals(rs.getInt(idx++));
				artransaction.setAmount(rs.getDouble(idx++));
				artransaction.setInvoiceNumber(rs.getLong(idx++));
				artransaction.setARTransactionType(new ARTransactionType(rs.getLong(idx++)));
				artransaction.getARTransactionType().setTypeNumber(rs.getInt(idx++));
				ArrayList allDescriptions = new ArrayList();
				allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
				artransaction.getARTransactionType().setAllDescriptions(allDescriptions);
				long id = rs.getLong(idx++);
				if (rs.wasNull()) {
					artransaction.setRoute(null);
				} else {
					artransaction.setRoute(new Route(id, false));
				}
				id = rs.getLong(idx++);
				if (rs.wasNull()) {
					artransaction.setInvoiceHeader(null);
				} else {
					artransaction.setInvoiceHeader(new InvoiceHeader(id));
				}
				// Payment discount columns are read only when an invoice header ID is present;
				// otherwise both are skipped so the later indexes stay aligned.
				if (artransaction.getInvoiceHeader() != null) {
					artransaction.getInvoiceHeader().setPaymentDiscount(rs.getDouble(idx++));
					artransaction.getInvoiceHeader().setPaymentDiscountDays(rs.getInt(idx++));
				} else {
					idx++;
					idx++;
				}
				artransaction.setProcessBusinessUnitID(new BusinessUnit(rs.getLong(idx++)));
				artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
				artransaction.setOriginalArtransaction(rs.getLong(idx++));
				artransaction.setPaymenttype(rs.getInt(idx++));

				long statementlineID = rs.getLong(idx++);
				// The SQL returns -1 when the transaction has no statement line. Early payment
				// term is true for -1 or NULL (no matching line past the discount days) and false
				// when a statement line ID comes back.
				artransaction.setInvoiceInEarlyPaymentTerm((rs.wasNull() || statementlineID == -1 ? true : false));

				double totalAppliedAmount = rs.getDouble(idx++);
				// The remaining open amount goes into appliedAmount, while the sum already applied
				// goes into totalAppliedAmount. Example: amount 100, total applied 30 gives
				// appliedAmount 70.
				artransaction.setAppliedAmount(artransaction.getAmount() - totalAppliedAmount);
				artransaction.setTotalAppliedAmount(totalAppliedAmount);
				
				// wasNull keeps a NULL customer link as null rather than a link with ID 0.
				long billToCustID = rs.getLong(idx++);
				if(!rs.wasNull()) {
					artransaction.setBillToCustomerLinK(new CustomerLink(billToCustID));
				} else {
					artransaction.setBillToCustomerLinK(null);
				}
				long delToCustID = rs.getLong(idx++);
				if (!rs.wasNull()) {
					artransaction.setDelToCustomerLink(new CustomerLink(delToCustID));
				} else {
					artransaction.setDelToCustomerLink(null);
				}
								
				al.add(artransaction);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	
}
