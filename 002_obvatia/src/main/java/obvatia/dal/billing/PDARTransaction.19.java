package obvatia.dal.billing;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {

	@Override
	public void updateARTransactionTotalAmount(long arTransactionID, double openAmount) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "update ARTRANSACTION ART\n" + 
					"   set ART.TOTALAPPLIEDAMOUNT = ART.TOTALAPPLIEDAMOUNT + ?,\n" + 
					"       ART.ISOPEN_YN = case\n" + 
					"                         when ART.TOTALAPPLIEDAMOUNT + ? = ART.AMOUNT then?\n" + 
					"                         else ?\n" + 
					"                       end,\n" + 
					"       ART.TIMESTAMP = ?,\n" + 
					"       ART.SYSTEMUSER_ID = ?\n" + 
					" where ART.ARTRANSACTION_ID = ?\n";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setDouble(index++, openAmount);
			stmt.setDouble(index++, openAmount);
			stmt.setString(index++, "N");
			stmt.setString(index++, "Y");
			stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
			// The timestamp and user are stamped on every call, even when openAmount is 0.
			stmt.setLong(index++, getSysUserID());
			stmt.setLong(index++, arTransactionID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public ARTransaction getARTransactionIDByInvoiceHeaderId(long invoiceHeaderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Returned even when no row matches, and then its ID is left unset. If several rows share
		// the invoice, only the first returned is used.
		ARTransaction arTransaction = new ARTransaction();
		try {
			String sqlStatement = "select ART.ARTRANSACTION_ID\n" + "  from ARTRANSACTION ART\n"
					+ " where ART.INVOICEHEADER_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				arTransaction.setID(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return arTransaction;
	}
	
	@Override
	public double getOpenCreditAmount(long billToCustomerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double openCredit = 0;
		try {
			// Only original transactions (ARTRANSACTION_ID = ORIGINALTRANSACTION_ID) that are open
			// credits of type number 5 or non-predefined types are summed, as AMOUNT minus
			// TOTALAPPLIEDAMOUNT.
			String sqlStatement = "select sum(AR.AMOUNT - AR.TOTALAPPLIEDAMOUNT)\n" + 
					"  from ARTRANSACTION AR, ARTRANSACTIONTYPE ART\n" + 
					" where AR.ARTRANSACTIONTYPE_ID = ART.ARTRANSACTIONTYPE_ID\n" + 
					" and AR.ARTRANSACTION_ID = AR.ORIGINALTRANSACTION_ID\n" + 
					" and AR.BILLTOCUSTOMER_LINK_ID = ?\n" + 
					" and AR.DEBITCREDIT = ?\n" + 
					" and AR.ISOPEN_YN = ?\n" + 
					"	and (ART.TYPENUMBER = ? or ART.PREDEFINED = ?)";
			stmt = con.prepareStatement(sqlStatement);
			int i = 1;
			stmt.setLong(i++, billToCustomerID);
			stmt.setString(i++, "C");
			stmt.setString(i++, "Y");
			stmt.setInt(i++, 5);
			stmt.setString(i++, "N");
			rs = stmt.executeQuery();
			// An aggregate with no matching rows still returns one row holding SQL NULL, and
			// getDouble reads that NULL as 0, so a customer with no open credit gets 0.
			rs.next();
			openCredit = rs.getDouble(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return openCredit;
	}

	@Override
	public double getDiscountAmount(List<Long> arTransactionIDList) throws ServerArchipelException {
		double discountAmount = 0;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The setting is read as a float and then widened, so the cap carries float precision
			// into the comparison.
			double maxDiscountCahsAppl = AppServer.getFloatSettingValue("MAXDISCOUNTCASHAPPL").floatValue();
			// Caps each transaction's discount at MAXDISCOUNTCASHAPPL. With AMOUNT 1000,
			// PAYMENTDISCOUNT 2 and a cap of 15, the raw 20 becomes 15. Only rows still before
			// their due date and with nothing applied yet count. If no row qualifies, SUM is NULL
			// and the result is 0.
			String sqlStatement = "select sum(case when ART.AMOUNT * IHE.PAYMENTDISCOUNT / 100 > ? then ?\n" + 
					"           else ART.AMOUNT * IHE.PAYMENTDISCOUNT / 100\n" + 
					"           end)\n" + 
					"  from ARTRANSACTION ART, INVOICEHEADEREXTRAINFO IHE\n" + 
					" where ART.INVOICEHEADER_ID = IHE.INVOICEHEADER_ID\n" + 
					"   and IHE.PAYMENTTERMSDUEDATE > ?\n" + 
					"   and NVL(ART.TOTALAPPLIEDAMOUNT, 0) = ? "
					+ "  and ART.ARTRANSACTION_ID in ";
			// build the "(id1,id2,...)" list, the trailing comma is replaced by the closing parenthesis
			StringBuilder arTransactionIDStr = new StringBuilder("(");
			for (long artID : arTransactionIDList)
					ABSUtil.concatenateStringsToStringBuilder(arTransactionIDStr, artID + ",");
			// Turns the trailing comma into the closing parenthesis: ids 7 and 9 give "(7,9)". If
			// the list is empty, the builder stays "(" and lastIndexOf returns -1, so replace
			// throws before any query runs.
			arTransactionIDStr = arTransactionIDStr.replace(arTransactionIDStr.lastIndexOf(","), arTransactionIDStr.lastIndexOf(",") + 1, ")");
			sqlStatement = sqlStatement + arTransactionIDStr.toString();
			stmt = con.prepareStatement(sqlStatement);
			int i = 1;
			stmt.setDouble(i++, maxDiscountCahsAppl);
			stmt.setDouble(i++, maxDiscountCahsAppl);
			stmt.setDate(i++, Date.valueOf(LocalDate.now()));
			stmt.setDouble(i++, 0.00);
			rs = stmt.executeQuery();
			if (rs.next()) {
				discountAmount = rs.getDouble(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return discountAmount;
	}
	
	@Override
	public List<ARTransaction> getOpenCreditARTransactionList(long billToCustomerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ARTransaction> openCreditTransactionList = new ArrayList<ARTransaction>();
		try {
			// Uses the same filter as getOpenCreditAmount, so the sum of this list matches that
			// total. Rows come oldest first by ARTRANSACTIONDATE.
			String sqlStatement = "select AR.ARTRANSACTION_ID, AR.AMOUNT, AR.TOTALAPPLIEDAMOUNT\n" + 
					"  from ARTRANSACTION AR, ARTRANSACTIONTYPE ART\n" + 
					" where AR.ARTRANSACTIONTYPE_ID = ART.ARTRANSACTIONTYPE_ID\n" + 
					" and AR.ARTRANSACTION_ID = AR.ORIGINALTRANSACTION_ID\n" + 
					" and AR.BILLTOCUSTOMER_LINK_ID = ?\n" + 
					" and AR.DEBITCREDIT = ?\n" + 
					" and AR.ISOPEN_YN = ?\n" + 
					"	and (ART.TYPENUMBER = ? or ART.PREDEFINED = ?)\n" + 
					" order by AR.ARTRANSACTIONDATE";
			stmt = con.prepareStatement(sqlStatement);
			int i = 1;
			stmt.setLong(i++, billToCustomerID);
			stmt.setString(i++, "C");
			stmt.setString(i++, "Y");
			stmt.setInt(i++, 5);
			stmt.setString(i++, "N");
			rs = stmt.executeQuery();
			while (rs.next()) {
				i = 1;
				ARTransaction art = new ARTransaction(rs.getLong(i++));
				art.setAmount(rs.getDouble(i++));
				art.setTotalAppliedAmount(rs.getDouble(i));
				// The query only returns rows with ISOPEN_YN 'Y', so the flag is set directly
				// instead of being read.
				art.setIsOpen_YN(true);
				openCreditTransactionList.add(art);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return openCreditTransactionList;
	}
	
	@Override
	public double getDiscountAmountART(long arTransactionID) throws ServerArchipelException {
		double discountAmount = 0;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			double maxDiscountCahsAppl = AppServer.getFloatSettingValue("MAXDISCOUNTCASHAPPL").floatValue();
			// Same cap rule as getDiscountAmount, for a single transaction, but without the
			// condition that nothing has been applied. Returns 0 when the due date has passed or
			// no row matches.
			String sqlStatement = "select case when ART.AMOUNT * IHE.PAYMENTDISCOUNT / 100 > ? then ?\n" + 
					"           else ART.AMOUNT * IHE.PAYMENTDISCOUNT / 100\n" + 
					"           end\n" + 
					"  from ARTRANSACTION ART, INVOICEHEADEREXTRAINFO IHE\n" + 
					" where ART.INVOICEHEADER_ID = IHE.INVOICEHEADER_ID\n" + 
					"   and IHE.PAYMENTTERMSDUEDATE > ?\n" + 
					"   and ART.ARTRANSACTION_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int i = 1;
			stmt.setDouble(i++, maxDiscountCahsAppl);
			stmt.setDouble(i++, maxDiscountCahsAppl);
			stmt.setDate(i++, Date.valueOf(LocalDate.now()));
			stmt.setLong(i, arTransactionID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				discountAmount = rs.getDouble(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return discountAmount;
	}

}
