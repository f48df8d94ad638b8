package obvatia.dal.billing;
import obvatia.bl.billing.ARAgingControlDTO;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.CashApplication;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ra.OpenInvoiceDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {

    private final DescriptionObjectPDHelper pdDescriptionObject;

	@Override
	public ArrayList getARTransactionForComboBox(long cct_artransID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {

			String sqlStatement =
				" SELECT CA.DEBITARTRANSACTION_ID,\n" +
				"             AR.INVOICENUMBER,\n" +
				"             AR.ARTRANSACTIONTYPE_ID,\n" +
				"             AR.INVOICEHEADER_ID,\n" +
				"             CA.AMOUNT \n" +
				"              FROM CASHAPPLICATION CA,\n" +
				"             ARTRANSACTION AR, CREDITCARDTRANSACTION CCT \n" +
				"             WHERE CA.DEBITARTRANSACTION_ID = AR.ARTRANSACTION_ID\n" +
				"                  AND CA.CREDITARTRANSACTION_ID = CCT.ARTRANSACTION_ID\n" +
				"                  AND CCT.CREDITCARDTRANSACTION_ID = ?\n" +
				"                  AND CA.UNAPPLIED_YN = 'N'";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, cct_artransID);
			rs = stmt.executeQuery();

			al = new ArrayList();
			ARTransaction artransaction = null;
			int i = 0;
			while (rs.next()) {
				// Column order must match the SELECT list: debit ID, invoice number, header ID,
				// type ID, then amount.
				i = 1;
				artransaction = new ARTransaction(rs.getLong(i++));
				artransaction.setInvoiceNumber(rs.getLong(i++));
				long invID = rs.getLong(i++);
				// wasNull must be checked right after the getLong it refers to. A null invoice
				// header reads as 0, so without this check a header with ID 0 would be set.
				if (!rs.wasNull())
					artransaction.setInvoiceHeader(new InvoiceHeader(invID));

				// The fourth column in the SELECT is the transaction type ID, which is read after
				// the header ID.
				long artransType_id = rs.getLong(i++);

				artransaction.setARTransactionType(new ARTransactionType(artransType_id));
				// This runs one description lookup per row.
				artransaction.getARTransactionType().setAllDescriptions(pdDescriptionObject.loadDescriptions(artransType_id));
				artransaction.setAppliedAmount(rs.getDouble(i++));
				al.add(artransaction);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs,stmt);
		}
		return al;
	}

	@Override
	public long getMaxInvNumberForDebitsInApplyCash(ArrayList arDebitIDs) throws ServerArchipelException {

		// Null or empty input returns -1 without querying, which is the same value as when no row
		// is found or an error is handled.
		if (arDebitIDs == null || arDebitIDs.size() == 0)
			return -1L;

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {

			String debitArtransactionIDs = "";
			StringBuilder builder = new StringBuilder("(");

			// The IN list is built inline from the given values, so each element's String.valueOf
			// decides what goes into the SQL text.
			for (int i = 0; i < arDebitIDs.size(); i++) {

				ABSUtil.concatenateStringsToStringBuilder(builder,
						new String[]{" ", String.valueOf(arDebitIDs.get(i)), (i == arDebitIDs.size() - 1) ? "" : ", "});
				debitArtransactionIDs = builder.toString();
				debitArtransactionIDs = debitArtransactionIDs.substring(0, debitArtransactionIDs.length() - 1) + ")";
			}
			

			String sqlStatement = " SELECT MAX(AR.INVOICENUMBER)\n" +
					" FROM ARTRANSACTION AR\n" +
					" WHERE AR.ARTRANSACTION_ID IN " + debitArtransactionIDs;

			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();

			// An aggregate returns one row even when nothing matches. In that case the MAX is SQL
			// null and getLong returns 0, not -1.
			if(rs.next()) {
				return rs.getLong(1);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs,stmt);
		}
		return -1L;
	}

	/** @see IPDARTransaction#getDriverForInvoiceHeaderRoute(long)
	 */
	@Override
	public long getDriverForInvoiceHeaderRoute(long routeID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		long driverID = -1L;
		try {

			String sqlStatement = " select r.driver_id\n" +
					"  from route r, invoiceheader ih\n" +
					" where r.route_id = ih.route_id\n" +
					"   and r.commissionpayabledriver = 'Y'\n" +
					"   and ih.route_id = ?";

			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, routeID);

			rs = stmt.executeQuery();

			// Only the first driver is taken if more than one commission-payable route matches. -1
			// means none.
			if(rs.next()) {
				driverID = rs.getLong(1);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs,stmt);
		}

		return driverID;
	}
	
	/** @see IPDARTransaction#getDriverForRoute(long, Date)
	 */
	@Override
	public long getDriverForRoute(long delToCustomerID, Date arTransactionDate) throws ServerArchipelException {

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		long driverID = -1L;
		try {

			String sqlStatement = " select r.driver_id\n" +
					"  from route r, routestop rs\n" +
					" where r.route_id = rs.route_id\n" +
					"   and r.commissionpayabledriver = 'Y'\n" +
					"   and rs.customer_id = ?\n" +
					"   and rs.dateactive <= ?\n" +
					"   and rs.dateinactive > ?";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, delToCustomerID);
			stmt.setDate(2, arTransactionDate);
			stmt.setDate(3, arTransactionDate);

			rs = stmt.executeQuery();

			if(rs.next()) {
				driverID = rs.getLong(1);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs,stmt);
		}

		return driverID;
	}

	@Override
	public ARAgingControlDTO getAgingAmountsForAUS(long debtorID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		ARAgingControlDTO arAgingDTO = null;
		try {

			String sqlStatement = " select earb.current_balance,\n" +
						"       earb.\"30DAYS\",\n" +
						"       earb.\"60DAYS\",\n" +
						"       earb.\"90DAYS\",\n" +
						"        earb.\"120DAYS\" + earb.\"120DAYSPLUS\",\n" +
						"       earb.open_balance \n" +
						"  from external_ar_balances earb\n" +
						" where earb.customer_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1,debtorID);
			rs = stmt.executeQuery();

			// Returns null when the customer has no external balance row or an error is handled.
			if(rs.next()) {
				arAgingDTO = new ARAgingControlDTO();
				arAgingDTO.setAmountCurrent(rs.getDouble(1));
				arAgingDTO.setAmount30(rs.getDouble(2));
				arAgingDTO.setAmount60(rs.getDouble(3));
				arAgingDTO.setAmount90(rs.getDouble(4));
				arAgingDTO.setAmount120(rs.getDouble(5));

				// The open balance column is stored as the unapplied amount.
				arAgingDTO.setAmountUnapplied(rs.getDouble(6));
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs,stmt);
		}

		return arAgingDTO;
	}

	/**
	 * Updates timestamp, isOpen, totalAppliedAmount for the debit
	 * after a CashApplication INSERT
	 * 
	 * @param arTrans
	 * @param cashApplication
	 * @throws ServerArchipelException
	 * 
	 */
	@Override
	public void updateAfterCreateCashApplication(ARTransaction arTrans, CashApplication cashApplication) throws ServerArchipelException {

		// Currency and current totals must be loaded first, because the rounding and the open test
		// below read them.
		loadInfo(arTrans);

		int noOfDecimals = arTrans.getCurrency().getInvoiceAmountDecimals();

		// The sum is rounded before it is compared and stored, so repeated applications do not
		// drift. For example, 10.005 + 0 with 2 decimals gives a stored value that ABSUtil.round
		// makes exact to 2 places.
		double totalAppliedAmount = ABSUtil.round(arTrans.getTotalAppliedAmount()+cashApplication.getAmount(), noOfDecimals);
		// The transaction stays open until the rounded amount equals the rounded applied total;
		// any mismatch, over or under, keeps it open.
		arTrans.setIsOpen_YN(ABSUtil.round(arTrans.getAmount(), noOfDecimals)!=totalAppliedAmount);
		arTrans.setTotalAppliedAmount(totalAppliedAmount);

		arTrans.setTimestamp(cashApplication.getApplyTimestamp());
		arTrans.setSystemUserID(cashApplication.getApplySystemUserID());

		store(arTrans);
	}

	/**
	 * Updates timestamp, isOpen, totalAppliedAmount for the debit
	 * after a CashApplication DELETE
	 * 
	 * @param arTrans
	 * @param cashApplication
	 * @throws ServerArchipelException
	 * 
	 */
	@Override
	public void updateAfterDeleteCashApplication(ARTransaction arTrans, CashApplication cashApplication) throws ServerArchipelException {

		// Currency and current totals must be loaded first, because the rounding and the open test
		// below read them.
		loadInfo(arTrans);

		int noOfDecimals = arTrans.getCurrency().getInvoiceAmountDecimals();

		double totalAppliedAmount = ABSUtil.round(arTrans.getTotalAppliedAmount()+cashApplication.getAmount(), noOfDecimals);
		arTrans.setIsOpen_YN(ABSUtil.round(arTrans.getAmount(), noOfDecimals)!=totalAppliedAmount);
		arTrans.setTotalAppliedAmount(totalAppliedAmount);

		// This path stamps the server's current time and leaves the system user unchanged.
		arTrans.setTimestamp(new Timestamp(System.currentTimeMillis()));

		store(arTrans);
	}
	
	/**
	 * Updates timestamp, isOpen, totalAppliedAmount for the debit
	 * after a CashApplication UPDATE
	 * 
	 * @param arTrans
	 * @param newCashApplication
	 * @param oldCashApplication
	 * @throws ServerArchipelException
	 * 
	 */
	@Override
	public void updateAfterStoreCashApplication(ARTransaction arTrans, CashApplication newCashApplication, CashApplication oldCashApplication) throws ServerArchipelException {

		loadInfo(arTrans);

		int noOfDecimals = arTrans.getCurrency().getInvoiceAmountDecimals();

		double totalAppliedAmount = 0;
		// Three cases: applied before and after (the old amount is replaced by the new), applied
		// before but unapplied now (the old amount is removed), and every other combination (the
		// new amount is added to the total).
		if(!oldCashApplication.isUnapplied_YN() && !newCashApplication.isUnapplied_YN()) {
			// Both sides are rounded to the currency's invoice decimals before the != test, so
			// float noise does not leave a transaction open. For example, with 2 decimals, 100.00
			// - 40.00 + 60.004 gives 100.00 and closes an amount of 100.00.
			totalAppliedAmount = ABSUtil.round(arTrans.getTotalAppliedAmount() - oldCashApplication.getAmount() + newCashApplication.getAmount(), noOfDecimals);
			arTrans.setIsOpen_YN(ABSUtil.round(arTrans.getAmount(), noOfDecimals)!=totalAppliedAmount);
			arTrans.setTotalAppliedAmount(totalAppliedAmount);

			arTrans.setTimestamp(newCashApplication.getApplyTimestamp());
			arTrans.setSystemUserID(newCashApplication.getApplySystemUserID());
		} else if(!oldCashApplication.isUnapplied_YN() && newCashApplication.isUnapplied_YN()) {
			totalAppliedAmount = ABSUtil.round(arTrans.getTotalAppliedAmount() - oldCashApplication.getAmount(), noOfDecimals);

			// a zero-amount transaction is never closed here
			boolean arTransClose = false;
			// When the unapplied entry leaves a zero-amount transaction, the transaction is marked
			// open, so closing needs a non-zero rounded amount equal to the rounded applied total.
			if(ABSUtil.round(arTrans.getAmount(), noOfDecimals) != 0)
				arTransClose = (ABSUtil.round(arTrans.getAmount(), noOfDecimals)==totalAppliedAmount);

			arTrans.setIsOpen_YN(!arTransClose);
			arTrans.setTotalAppliedAmount(totalAppliedAmount);
			// The unapply timestamp and user are recorded here; the other branches use the apply
			// pair.
			arTrans.setTimestamp(newCashApplication.getUnapplyTimestamp());
			arTrans.setSystemUserID(newCashApplication.getUnapplySystemUserID());
		} else {
			totalAppliedAmount = ABSUtil.round(arTrans.getTotalAppliedAmount() + newCashApplication.getAmount(), noOfDecimals);
			arTrans.setIsOpen_YN(ABSUtil.round(arTrans.getAmount(), noOfDecimals)!=totalAppliedAmount);
			arTrans.setTotalAppliedAmount(totalAppliedAmount);

			arTrans.setTimestamp(newCashApplication.getApplyTimestamp());
			arTrans.setSystemUserID(newCashApplication.getApplySystemUserID());
		}

		store(arTrans);
	}

	@Override
	public ARTransaction getArTransactionForCreditCardPortal(long buID, long billToCustID, Date arTransDate, String debitCredit, long arTransTypeID,
			String remitIdent, boolean isSetAlreadyPaid) throws ServerArchipelException {

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			String sqlStatement = "select ar.artransaction_id " +
					"  from artransaction ar, remitbatch rb " +
					" where ar.businessunit_id = ? " +
					"   and ar.billtocustomer_link_id = ? " +
					"   and ar.artransactiondate = ? " +
					"   and ar.debitcredit = ? " +
					"   and ar.artransactiontype_id = ? " +
					"   and rb.remitbatch_id = ar.remitbatch_id " +
					"   and rb.status_id = ? ";
			// The remit identification condition comes after the status parameter, so it is bound
			// last. A null value matches rows with a null column, since "= null" would match
			// nothing.
			if(remitIdent != null) 
				sqlStatement = sqlStatement + "   and ar.remitidentification = ? ";
			else 
				sqlStatement = sqlStatement + "   and ar.remitidentification is null ";

			// This adds no placeholder, so the binding order below stays the same.
			if(isSetAlreadyPaid)
				sqlStatement = sqlStatement + "   and ar.isopen_yn = 'Y' ";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, buID);
			stmt.setLong(index++, billToCustID);
			stmt.setDate(index++, arTransDate);
			stmt.setString(index++, debitCredit);
			stmt.setLong(index++, arTransTypeID);

			// The status bound depends on isSetAlreadyPaid: the "2" status when it is set,
			// otherwise the "1" status. It always fills the sixth placeholder.
			if(isSetAlreadyPaid) {
				long statusCompletedID = AppServer.getInstance().getStatusID("RB","2",getSession().getLocale());
				stmt.setLong(index++, statusCompletedID);
			}else {
				long statusInProgressID = AppServer.getInstance().getStatusID("RB","1",getSession().getLocale());
				stmt.setLong(index++, statusInProgressID);
			}

			if(remitIdent != null) 
				stmt.setString(index++, remitIdent);

			rs = stmt.executeQuery();

			// Only the first matching row is used. If several rows match, the one picked depends
			// on the database's row order.
			if(!rs.next())
				return null;

			ARTransaction arTrans = new ARTransaction(rs.getLong(1));
			// The transaction is fully loaded only after a match; no match returns null.
			load(arTrans);
			return arTrans;
		}catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs,stmt);
		}

		return null;
	}	
	
	@Override
	public long getARTransBillToCustID(long invoicenr) throws ServerArchipelException {


		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			String sqlStatement = "SELECT ar.billtocustomer_link_id FROM artransaction ar WHERE ar.invoicenumber = ?";


			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, invoicenr);

			rs = stmt.executeQuery();

			// Only the first matching row is used if the invoice number is not unique. -1 means
			// none.
			if(!rs.next())
				return -1L;

			return rs.getLong(1);


		}catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs,stmt);
		}

		return -1L;	
		
	}
	
	@Override
	public List<ARTransaction> getAllArTransactionForCustomerForRa(long customerID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<ARTransaction> arTransactionList = new ArrayList<ARTransaction>();
		try {

			String sqlStatement = "select AT.ARTRANSACTION_ID,\r\n" + 
					"\t\t\t\t\tAT.ARTRANSACTIONDATE,\r\n" + 
					"\t\t\t\t\tAT.REMITIDENTIFICATION,\r\n" + 
					"   \t\t\tAT.AMOUNT\r\n" + 
					" from ARTRANSACTION AT, ARTRANSACTIONTYPE ATT\r\n" + 
					" where AT.ARTRANSACTIONTYPE_ID = ATT.ARTRANSACTIONTYPE_ID\r\n" + 
					" and AT.BILLTOCUSTOMER_LINK_ID = ?\r\n" + 
					" and ATT.TYPENUMBER = 5\r\n" + 
					" and AT.DEBITCREDIT = 'C'";
	
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, customerID);

			rs = stmt.executeQuery();


			while (rs.next()) {

				int index = 1;

				ARTransaction arTransaction = new ARTransaction(rs.getLong(index++));
				arTransaction.setArtransactionDate(rs.getDate(index++));
				arTransaction.setRemitIdentification(rs.getString(index++));
				arTransaction.setAmount(rs.getDouble(index++));
				arTransactionList.add(arTransaction);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs,stmt);
		}

		return arTransactionList;
	}
	
	@Override
	public List<OpenInvoiceDTO> getOpenedInvoices(List<Long> customerIDList) throws ServerArchipelException {

		// Null or empty input returns null rather than an empty list, so callers must check for
		// null.
		if (customerIDList == null || customerIDList.isEmpty()) {
			return null;
		}

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<OpenInvoiceDTO> openInvoiceDTOList = new ArrayList<OpenInvoiceDTO>();
		try {

			String sqlStatement = "select A.ARTRANSACTION_ID,\r\n" + 
					"       A.BILLTOCUSTOMER_LINK_ID,\r\n" + 
					"       NVL(TO_CHAR(INVOICENUMBER), ART.CODE) as DESCRIPTION,\r\n" + 
					"       A.ARTRANSACTIONDATE,\r\n" + 
					"       A.DEBITCREDIT,\r\n" + 
					"       case\r\n" + 
					"         when A.DEBITCREDIT = ? then\r\n" + 
					"          (A.AMOUNT - A.TOTALAPPLIEDAMOUNT) * -1\r\n" + 
					"         else\r\n" + 
					"          A.AMOUNT - A.TOTALAPPLIEDAMOUNT\r\n" + 
					"       end as OPENAMOUNT,\r\n" + 
					"       case\r\n" + 
					"         when ART.TYPENUMBER = ? then\r\n" + 
					"          'Y'\r\n" + 
					"         else\r\n" + 
					"          'N'\r\n" + 
					"       end as INVOICEYN"
					+ "  from ARTRANSACTION A, ARTRANSACTIONTYPE ART\r\n" + 
					" where ART.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID\r\n" + 
					"   and A.ISOPEN_YN = ?\r\n" + "   and "+
					ABSUtil.prepareConditionsForSqlInSplitted("A.BILLTOCUSTOMER_LINK_ID",customerIDList,customerIDList.size());
			stmt = con.prepareStatement(sqlStatement);

			// The three bindings follow placeholder order: the debit/credit flag, the type number
			// that counts as an invoice, and the open flag. The customer condition adds no
			// placeholders.
			stmt.setString(1, "C");
			stmt.setInt(2, 1);
			stmt.setString(3, "Y");
			rs = stmt.executeQuery();


			while (rs.next()) {

				int index = 1;

				OpenInvoiceDTO openInvoiceDTO = new OpenInvoiceDTO();
				openInvoiceDTO.setId(rs.getLong(index++));
				openInvoiceDTO.setCustomerID(rs.getLong(index++));
				openInvoiceDTO.setDescription(rs.getString(index++));
				openInvoiceDTO.setTransactionDate(ABSUtil.fromDateToLong(rs.getDate(index++)));
				openInvoiceDTO.setDebitCredit(rs.getString(index++));
				openInvoiceDTO.setOpenAmount(rs.getDouble(index++));
				openInvoiceDTO.setInvoiceYN("Y".equalsIgnoreCase(rs.getString(index++)));
				openInvoiceDTOList.add(openInvoiceDTO);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs,stmt);
		}

		return openInvoiceDTOList;
	}

	@Override
	public ARTransaction getARTransactionByID(long aRTransactionID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ARTransaction arTransaction = null;
		try {

			String sqlStatement = "select A.ARTRANSACTION_ID from ARTRANSACTION A where A.ARTRANSACTION_ID = ?\r\n";
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, aRTransactionID);

			rs = stmt.executeQuery();

			// Only existence is checked. The returned object carries just the ID and no other
			// fields; null means not found.
			if(rs.next()) {
				arTransaction = new ARTransaction();
				arTransaction.setID(aRTransactionID);
			}

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs,stmt);
		}
		return arTransaction;
	}
}
