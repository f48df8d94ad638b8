package obvatia.dal.billing;
import obvatia.bl.billing.ARTransLedgerAccounts;
import obvatia.bl.billing.ARTransaction;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {

	/**
	 * Sums the unclosed cash debits (payment type 0) of either of the two transaction types for
	 * the customer.
	 */
	@Override
	public double getSumOfCashDelays(long customerID, long arTypeD1, long arTypeD2) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double amount = 0.0;
		try {
			String sqlStatement = "select sum(amount) \t" +
					"from artransaction a \t" +
					"where a.billtocustomer_link_id = ? and \t\t\t\t" +
					"a.debitcredit = 'D' and \t\t\t\t" +
					"(a.artransactiontype_id = ? or a.artransactiontype_id = ?) and \t\t\t\t" +
					"a.paymenttype = 0 and \t\t\t\t" +
					"nvl(a.closingtransaction_id, 0) = 0";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setLong(2, arTypeD1);
			stmt.setLong(3, arTypeD2);
			rs = stmt.executeQuery();

			// An aggregate sum without group by always returns one row, so this branch is not
			// reached for a customer with no matching rows; getDouble then reads the SQL null sum
			// as 0.0.
			if (!rs.next()) {
				throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
			} else
				amount = rs.getDouble(1);

		} catch (Exception e) {
			// Errors are passed to the handler; if it returns normally the method yields 0.0.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return amount;
	}

	/**
	 * Fills cashDelays with the open debits of type arTypeD1 for the customer other than
	 * debitTransID; a null list is replaced by a local one that the caller never sees.
	 */
	@Override
	public boolean canCloseCashDelaysTransactions(long customerID, long arTypeD1, double amount, long debitTransID, ArrayList cashDelays)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		if (cashDelays == null) {
			cashDelays = new ArrayList<ARTransaction>();
		}
		try {
			String sqlStatement = "select artransaction_id, amount, totalAppliedAmount  \n" +
					"from artransaction  \n" +
					"\twhere billtocustomer_link_id = ? and \t\t\t\t" +
					"debitcredit = 'D' and \t\t\t\t" +
					"(artransactiontype_id = ? ) and \t\t\t\t" +
					"isOpen_yn = 'Y' and " +
					"      paymenttype = 0 and " +
					"      artransaction_id <> ? and " +
					"      paymentType = 0 ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, arTypeD1);
			stmt.setLong(idx++, debitTransID);
			rs = stmt.executeQuery();
			double remainingValueToPay = 0.0;
			while (rs.next()) {
				ARTransaction ar = new ARTransaction();
				ar.setID(rs.getLong(1));
				ar.setAmount(rs.getDouble(2));
				ar.setTotalAppliedAmount(rs.getDouble(3));
				// Open amount of each debit is amount minus applied; for example 100.0 with 40.0
				// applied adds 60.0.
				remainingValueToPay += ar.getAmount() - ar.getTotalAppliedAmount();
				cashDelays.add(ar);
			}

			// Closing is allowed only when the open amounts of the other open debits of this type
			// add up to the given amount, compared through ABSUtil.compareDoubles instead of ==.
			return ABSUtil.compareDoubles(remainingValueToPay, amount) == 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public boolean isVATLineFIBU(long atLedgerAccID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;

		try {
			// True as soon as the ledger account's turnover groups have at least one tax group.
			String sqlStatement = "select taxgroup.taxgroup_id from taxgroup \n" +
					"where taxgroup.turnovergroup_id in \n" +
					"(select ledgeracctsperturnovergroup.turnovergroup_id \n" +
					"from ledgeraccounts, ledgeracctsperturnovergroup \n" +
					"where ledgeraccounts.ledgeraccounts_id = ledgeracctsperturnovergroup.ledgeraccounts_id \n" +
					"and ledgeraccounts.ledgeraccounts_id = ?)";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, atLedgerAccID);
			rs = stmt.executeQuery();

			if (rs.next())
				result = true;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}

	/**
	 * Returns [export code, tax rate, VAT-line flag] as String, Double and Integer, or an empty
	 * list when no row matches.
	 */
	@Override
	public ArrayList getTaxInfo(long arTransactionId, long ledgerAccountId, boolean isConsolidated)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList taxInfo = new ArrayList();

		String sqlStatement = "select la.taxgroup_id, " +
				"      c.country_id, " +
				"      tg1.exportcode, " +
				"      tg1.taxrate, " +
				"      tg1.country_id, " +
				"      (select tg2.exportcode " +
				"         from taxgroup tg2 " +
				"        where tg2.code = tg1.code " +
				"          and tg2.country_id = c.country_id) foreign_cust_tgCode, " +
				"      (select tg2.taxrate " +
				"         from taxgroup tg2 " +
				"        where tg2.code = tg1.code " +
				"          and tg2.country_id = c.country_id) foreign_cust_tgRate,  " +
				"      (select 1 " +
				"         from taxgroup tg3, ledgeracctsperturnovergroup latg " +
				"         where latg.ledgeraccounts_id = la.ledgeraccounts_id " +
				"           and latg.turnovergroup_id = tg3.turnovergroup_id and rownum = 1) isVATLine " +
				"    from artransaction         ar, " +
				"      artransledgeraccounts atla, " +
				"      customer              c, " +
				"      ledgeraccounts        la  left outer join taxgroup tg1 on tg1.taxgroup_id = la.taxgroup_id" +
				" where ar.artransaction_id = atla.artransaction_id " +
				"  and atla.ledgeraccounts_id = la.ledgeraccounts_id " +
				"  and ar.billtocustomer_link_id = c.customer_id" +
				(isConsolidated ? "   and ar.parentartransaction_id = ?" : " and ar.artransaction_id = ?") +
				"   and la.ledgeraccounts_id = ?";

		try {
			stmt = con.prepareStatement(sqlStatement);
			// The first parameter binds either the parent transaction id or the transaction id
			// itself, depending on isConsolidated; only the first matching row is read.
			stmt.setLong(1, arTransactionId);
			stmt.setLong(2, ledgerAccountId);
			rs = stmt.executeQuery();

			if (!rs.next()) {
				return taxInfo;
			} else {
				long taxId = rs.getLong(1);
				/*
				 * - Get country_id from the customer's address - Get the the country_id of the
				 * country linked to the TaxGroup - If address country = assigned TaxGroup country =>
				 * we use the tax data of the LedgerAccount's TaxGroup - Else => we get the TaxGroup
				 * related to the invoice address country with the same code of the TaxGroup linked to
				 * the LedgerAccount and we use this TaxGroup's data
				 */
				if (!rs.wasNull() && taxId != 0 && rs.getLong(2) != rs.getLong(5)) {
					String exportCode = rs.getString(6);
					// wasNull refers to the column just read, so this check must directly follow
					// getString; a missing code is reported as "0".
					if (rs.wasNull())
						taxInfo.add("0");
					else
						taxInfo.add(exportCode);
					taxInfo.add(new Double(rs.getDouble(7)));
				} else {
					String exportCode = rs.getString(3);
					if (rs.wasNull())
						taxInfo.add("0");
					else
						taxInfo.add(exportCode);
					taxInfo.add(new Double(rs.getDouble(4)));
				}
				// Column 8 is 1 when the ledger account belongs to a turnover group with a tax
				// group, and SQL null otherwise, which getInt reads as 0.
				taxInfo.add(new Integer(rs.getInt(8)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return taxInfo;
	}

	@Override
	public ArrayList getTaxInfoLedgerAccount(ARTransLedgerAccounts atLedgerAcc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = " select  taxgroup.exportcode, taxgroup.taxrate from taxgroup";
		sqlStatement = sqlStatement + ", ledgeraccounts " +
				"where ledgeraccounts.ledgeraccounts_id = ? and ledgeraccounts.taxgroup_id = taxgroup.taxgroup_id ";

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, atLedgerAcc.getLedgerAccount().getID());
			rs = stmt.executeQuery();

			// Null means the ledger account has no tax group; otherwise the list is [export code,
			// tax rate].
			if (!rs.next()) {
				return null;
			}

			ArrayList taxInfo = new ArrayList(2);

			String code = rs.getString(1);
			double rate = rs.getDouble(2);

			taxInfo.add(0, code);
			taxInfo.add(1, new Double(rate));

			return taxInfo;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return null;
	}

	@Override
	public ArrayList getTaxInfoViaTurnoverGroup(ARTransLedgerAccounts atLedgerAcc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = " select tx.exportcode, tx.taxrate " +
				" from taxgroup tx " +
				" where tx.turnovergroup_id in " +
				"       (select lat.turnovergroup_id " +
				"           from ledgeracctsperturnovergroup lat " +
				"          where lat.ledgeraccounts_id = ?)";

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, atLedgerAcc.getLedgerAccount().getID());
			rs = stmt.executeQuery();

			// Only the first matching tax group is used when several turnover groups match; null
			// when none.
			if (!rs.next()) {
				return null;
			}

			ArrayList taxInfo = new ArrayList(2);

			String code = rs.getString(1);
			double rate = rs.getDouble(2);

			taxInfo.add(0, code);
			taxInfo.add(1, new Double(rate));

			return taxInfo;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return null;
	}

	@Override
	public double getNotInBalanceAmount(long arTransactionID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double result = 0.0;

		try {
			// Returns the amount minus the sum of its details only when they differ by more than
			// 1e-7; a balanced transaction, or one without detail rows, gives 0.0.
			String sqlStatement = "select a.amount - sum(ad.amount) " +
					"\tfrom artransaction a, artransactiondetail ad " +
					"\twhere a.artransaction_id = ad.artransaction_id and " +
					"       a.artransaction_id = ? " +
					"\tgroup by a.artransaction_id, a.amount " +
					"\thaving abs(a.amount - sum(ad.amount)) > 0.0000001";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, arTransactionID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				result = rs.getDouble(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}

	/**
	 * Uses the caller's connection rather than the transaction one, and sums the children of the
	 * parent while leaving out the parent row itself; no children give 0.0.
	 */
	public double getAmountChildRecords(Connection con, long arTransactionID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double result = 0.0;

		try {
			String sqlStatement = "select sum(a.amount) " +
					"\tfrom artransaction a " +
					"\twhere a.parentartransaction_id <> a.artransaction_id and " +
					" a.parentartransaction_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, arTransactionID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				result = rs.getDouble(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}

	@Override
	public ArrayList getARTransactionsforChildInvoiceOfConsolidatedInvoice(long parentARTransactionID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Stays null if the query fails before the list is created, so callers can get null
		// instead of an empty list.
		ArrayList data = null;

		try {
			// Rows of the child invoices' transactions are locked for update; the lock lasts until
			// the surrounding transaction ends, so the caller must commit or roll back.
			String sqlStatement = "select ar.artransaction_id " +
					"\tfrom artransaction arp, invoiceheader ih, artransaction ar " +
					"\twhere arp.invoiceheader_id = ih.parentinvoiceheader_id and " +
					"\t\t\t\tih.parentinvoiceheader_id != ih.invoiceheader_id and " +
					"\t\t\t\tih.invoiceheader_id = ar.invoiceheader_id and " +
					"\t\t\t\tarp.artransaction_id = ? for update of ar.artransaction_id";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, parentARTransactionID);
			rs = stmt.executeQuery();

			data = new ArrayList();

			while (rs.next()) {
				ARTransaction arTrans = new ARTransaction(rs.getLong(1));
				data.add(arTrans);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return data;
	}

	@Override
	public ArrayList getAllForCreditCardTransaction(long invoiceHeaderID, String creditDebit) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList data = null;

		try {
			// Results are in statement-line transaction date order, oldest first; only
			// transactions not yet closed are returned.
			String sqlStatement = "select a.artransaction_id from artransaction a, statementline b " +
					"where b.invoiceheader_id = ? and b.artransaction_id = a.artransaction_id and " +
					"nvl(a.closingtransaction_id, 0) = 0 and a.debitcredit = ? order by b.transactiondate asc ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			stmt.setString(2, creditDebit);
			rs = stmt.executeQuery();

			data = new ArrayList();

			while (rs.next()) {
				ARTransaction artransaction = new ARTransaction(rs.getLong(1));
				loadInfo(artransaction);
				data.add(artransaction);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return data;
	}

	@Override
	public ArrayList getAllOpenForInvoiceHeader(long invoiceHeaderID, String creditDebit) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList data = null;

		try {
			// Returns each unclosed transaction of the given debit/credit side for the invoice
			// header, with its data loaded.
			String sqlStatement = "select a.artransaction_id from artransaction a " +
					"where a.invoiceheader_id = ? and " +
					"nvl(a.closingtransaction_id, 0) = 0 and a.debitcredit = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			stmt.setString(2, creditDebit);
			rs = stmt.executeQuery();

			data = new ArrayList();

			while (rs.next()) {
				ARTransaction artransaction = new ARTransaction(rs.getLong(1));
				loadInfo(artransaction);
				data.add(artransaction);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return data;
	}

	/**
	 * True only if the customer has at least one credit of type number 5 in the business unit and
	 * at least one open transaction there.
	 */
	@Override
	public boolean existsOpenCreditsDebits(long customerID, long buID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement;

			sqlStatement = "SELECT AR.ARTRANSACTION_ID " +
					"FROM  ARTRANSACTION AR, ARTRANSACTIONTYPE ART " +
					"WHERE AR.BILLTOCUSTOMER_LINK_ID = ? " +
					"AND AR.BUSINESSUNIT_ID = ? " +
					"AND AR.DEBITCREDIT = 'C' " +
					"AND AR.ARTRANSACTIONTYPE_ID = ART.ARTRANSACTIONTYPE_ID " +
					"AND ART.TYPENUMBER = ? " +
					"AND ART.DEBITCREDIT = 'C' ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setLong(2, buID);
			// Type number 5 selects the credit transaction type used here and in
			// getLastCollectedARTransaction.
			stmt.setInt(3, 5);
			rs = stmt.executeQuery();
			if (rs.next() && rs.getLong(1) > 0) {
				// The first statement is closed before stmt is replaced; the first result set is
				// left for the driver to close along with its statement.
				stmt.close();
				sqlStatement = "SELECT AR.ARTRANSACTION_ID " +
						"FROM  ARTRANSACTION AR  " +
						"WHERE AR.BILLTOCUSTOMER_LINK_ID = ? " +
						"AND AR.BUSINESSUNIT_ID = ?  " +
						"AND AR.ISOPEN_YN = 'Y' ";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, customerID);
				stmt.setLong(2, buID);
				rs = stmt.executeQuery();
				if (rs.next() && rs.getLong(1) > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	@Override
	public ARTransaction getLastCollectedARTransaction(long customerID) throws ServerArchipelException {
		return getLastCollectedARTransaction(customerID, false);
	}

	/**
	 * Returns the customer's latest type-5 credit transaction, fully loaded, or null if there is
	 * none; isWMU is not used in the query.
	 */
	@Override
	public ARTransaction getLastCollectedARTransaction(long customerID, boolean isWMU) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			String sqlStatement = "select a.artransaction_id " +
					"from artransaction a,artransactiontype b,customer_link cl " +
					"where a.billtocustomer_link_id = cl.customer_link_id and " +
					"cl.customer_id = ? and " +
					"a.artransactiontype_id = b.artransactiontype_id and  " +
					"b.typenumber = 5 and  " +
					"a.debitcredit = 'C' ";

			// Newest date first, with the higher id breaking ties between transactions on the same
			// date, so the first row is the latest.
			sqlStatement = sqlStatement + " order by a.artransactiondate desc, a.artransaction_id desc ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);

			rs = stmt.executeQuery();

			if (!rs.next()) {
				return null;
			} else {
				long artransaction_id = rs.getLong(1);

				ARTransaction artrans = new ARTransaction(artransaction_id);
				loadInfo(artrans);
				return artrans;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

}
