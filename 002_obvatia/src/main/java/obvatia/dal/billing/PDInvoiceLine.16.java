package obvatia.dal.billing;

import obvatia.bl.billing.CostReportExtraInfo;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineClientRent;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import org.springframework.stereotype.Repository;

@Repository
public final class PDInvoiceLine extends PersistenceDelegate<InvoiceLine> implements IPDInvoiceLine {

	@Override
	public ArrayList getCostReportExtraInfoLines(long invoiceLineID)throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Rows come back ordered by year and then week, so callers receive the entries in
			// chronological order.
			String sqlStatement =
				"select INVOICELINE_ID, " +
					"COSTCENTER_LINK_ID, " +
					"WEEK, " +
					"YEAR, " +
					"STANDARDQUANTITY, " +
					"SYSTEMUSER_ID, " +
					"TIMESTAMP " +
					"from COSTREPORTEXTRAINFO CREI " +
					"where INVOICELINE_ID = ? "+
					"order by YEAR, WEEK ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceLineID);
			rs = stmt.executeQuery();

			ArrayList result = new ArrayList();
			while (rs.next()) {
				CostReportExtraInfo cri = new CostReportExtraInfo();
				// The second column is the cost center link, not the INVOICELINE_ID; it is what
				// ends up as the ID of each CostReportExtraInfo.
				cri.setID(rs.getLong(2)); //set costCenter to costReportLines
				cri.setWeek(rs.getInt(3));
				cri.setYear(rs.getInt(4));
				cri.setStandardQuantity(rs.getDouble(5));
				cri.setSystemUserID(rs.getLong(6));
				cri.setTimestamp(rs.getTimestamp(7));
				result.add(cri);
			}
			return result;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Returns false both when the TRADE module is absent and when the check itself throws; the
	 * exception is only logged.
	 */
	private boolean hasTrade() {
		boolean hasTrade = false;
		try {
			hasTrade = AppServer.getInstance().hasModule("TRADE");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return hasTrade;
	} //hasTrade

	@Override
	public void createInvoiceLineClientRents(long invoiceLineID, ArrayList invoiceLineClientRents)throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		// All client rent rows from one call share this single timestamp.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		try {
			String sqlStatement =
				"insert into INVOICELINECLIENTRENT(INVOICELINE_ID, " +
					"CLIENT_LINK_ID, " +
					"QUANTITY, " +
					"SYSTEMUSER_ID, " +
					"TIMESTAMP) " +
					"values " +
					"(?, ?, ?, ?, ?) ";

			stmt = con.prepareStatement(sqlStatement);
			InvoiceLineClientRent ilcr;
			for (Iterator it = invoiceLineClientRents.iterator(); it.hasNext();) {
				ilcr = (InvoiceLineClientRent)it.next();
				// Parameters are cleared per row, so no value from the previous line can carry
				// over into the next insert.
				stmt.clearParameters();

				stmt.setLong(1, invoiceLineID);
				stmt.setLong(2, ilcr.getClient().getID());
				stmt.setDouble(3, ilcr.getQuantity());
				stmt.setLong(4, getSysUserID());
				stmt.setTimestamp(5, timestamp);
				stmt.execute();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Creates all invoicelineactivity lines for given invoiceline
	 */
	@Override
	public void createInvoiceLineActivitiesPerProcBU(long invoiceLineID,
	                                                 ArrayList invoiceLineActivitiesPerProcBU) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		// One timestamp is taken before the loop, so all rows inserted by this call carry the same
		// TIMESTAMP value.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		try {
			String sqlStatement = "insert into INVOICELINEACTIVITY(INVOICELINEACTIVITY_ID," +
			" INVOICELINE_ID,"+
			" PROCESSINGBUSINESSUNIT_ID,"+
			" YEAR," +
			" WEEK," +
			" BILLEDQTY," +
			" AMOUNT," +
			" SYSTEMUSER_ID," +
			" TIMESTAMP)" +
			" values"+
			" (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			
			stmt = con.prepareStatement(sqlStatement);
			InvoiceLineActivity ilA;
			long id = 0;
			// Lines are merged first so that no two inserted rows break the table's unique
			// constraint; the list is then replaced by the collapsed result, and every later step
			// sees only the merged lines.
			invoiceLineActivitiesPerProcBU = collapsLinesForUniqueConstraint(invoiceLineActivitiesPerProcBU);
			for (Iterator it = invoiceLineActivitiesPerProcBU.iterator(); it.hasNext();) {
				ilA = (InvoiceLineActivity)it.next();
				stmt.clearParameters();
				
				if(ilA.getProcessingBusinessUnit() == null){
					ExceptionHandlerServer.addToLogOnly("InvoiceGeneration error : ProcessBu is not set up on the invoicelineactivity, default is taken!!!!" +
							" invoicelineID : "+invoiceLineID);
				}
				// A fresh ID is fetched from the table sequence for every row, on the same
				// connection, so IDs come from the same transaction as the inserts; a failure here
				// becomes an SQLException with a localized message and goes to the handler.
				try{
					id = getTableNextID(con, "INVOICELINEACTIVITY");
				}catch(Exception ex){
					throw new SQLException(getResourceBundle("InvoiceLineType_Res").getString("msgFail_to_get_nextID"));
				}
				stmt.setLong(1, id); 
				stmt.setLong(2, invoiceLineID);
				// A missing processing business unit does not abort the insert: the current
				// session's business unit is written instead, and the warning logged above is the
				// only trace of it.
				stmt.setLong(3, (ilA.getProcessingBusinessUnit()!=null? 
						ilA.getProcessingBusinessUnit().getID()
						:getSession().getCurrentBusinessUnit().getID()));
				stmt.setInt(4, ilA.getYear());
				stmt.setInt(5, ilA.getWeek());
				stmt.setDouble(6, ilA.getBilledQty());
				stmt.setDouble(7, ilA.getAmount());
				stmt.setLong(8, getSysUserID());
				stmt.setTimestamp(9, timestamp);
				stmt.execute();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList getWearerInventoriesToCreditLossChargeLine(long productID, long sizeID, long wearerEmploymentID) throws
		ServerArchipelException {
		ArrayList wiLines = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(
				"select wi.wearerinventory_id " +
				" from weareremployment we, wearerinventory wi " +
				" where we.weareremployment_id = wi.weareremployment_id " +
					"and  we.weareremployment_id = ? " +
					"and  wi.product_id = ? " +
					"and  wi.sizedefinition_id = ? ");
			stmt.setLong(1, wearerEmploymentID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeID);
			rs = stmt.executeQuery();

			wiLines = new ArrayList();
			while (rs.next())
				wiLines.add(rs.getLong(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Null is returned only when the handler swallows an exception before the list is created;
		// otherwise the list may be empty.
		return wiLines;
	}

	@Override
	public int getDeliveredQtyForSoilTicketLine(long soilTicketLineID) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// decode returns 0 when the soil ticket line has invoice line number 0, and the
			// invoiced delivered quantity otherwise; only the first matching row is read.
			stmt = conn.prepareStatement(
				"select decode(stl.invoicelinenumber, 0, 0, ilp.deliveredqty)\n" +
				"  from soilticket         st,\n" +
				"       invoiceheader      ih,\n" +
				"       soilticketline     stl,\n" +
				"       invoiceline        il,\n" +
				"       invoicelineproduct ilp\n" +
				" where st.processbusinessunit_id = ih.invoicebusinessunit_id\n" +
				"   and st.invoicenumber = ih.invoicenumber\n" +
				"   and stl.soilticket_id = st.soilticket_id\n" +
				"   and ih.invoiceheader_id = il.invoiceheader_id\n" +
				"   and stl.product_id = ilp.product_link_id\n" +
				"   and stl.sizedefinition_id = ilp.sizedefinition_link_id\n" +
				"   and stl.finishingmethod_id = ilp.finishingmethod_id\n" +
				"   and il.invoiceline_id = ilp.invoiceline_id\n" +
				"   and stl.soilticketline_id = ?");
			stmt.setLong(1, soilTicketLineID);
			rs = stmt.executeQuery();
			// No matching invoice gives 0, the same value returned after a handled exception.
			if(!rs.next()) return 0;
			
			return rs.getInt(1);
		}
		catch(Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		
		return 0;
	}
	
	@Override
	public void removeAllInvoiceLineAdjustments(long invoiceID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(
					"UPDATE INVOICELINE INV " +
					"SET INV.ADJUSTEDAMOUNT = 0, " +
					"INV.ADJUSTMENTBILLEDQTY = 0, " +
					"INV.ADJUSTMENTREASON_ID = NULL, " +
					"INV.SYSTEMUSER_ID = ?, " +
					"INV.TIMESTAMP = ? " +
					" WHERE INV.INVOICEHEADER_ID = ? "
			);
			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, invoiceID);
			stmt.executeUpdate();
			// The first statement is closed here before the variable is reused; the finally block
			// only closes whichever statement is assigned last.
			stmt.close();
			
			// Product-level adjustments are reset for every line of the same header, so the line
			// and product adjustments are cleared together.
			stmt = con.prepareStatement(
					"UPDATE INVOICELINEPRODUCT INVP " +
					"SET INVP.ADJUSTMENTDELIVEREDQTY = 0, " +
					"INVP.SYSTEMUSER_ID = ?, " +
					"INVP.TIMESTAMP = ? " +
					"WHERE INVP.INVOICELINE_ID IN " +
					"(SELECT INL.INVOICELINE_ID " +
					"FROM INVOICELINE INL " +
					"WHERE INL.INVOICEHEADER_ID = ?) "
			);
			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, invoiceID);
			stmt.executeUpdate();
			stmt.close();
		}
		catch(Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			DbUtils.close(stmt);
		}
	}
	
	@Override
	public InvoiceLineProduct getInvoiceLineProductTypeAutoReplacement(long invoiceHeaderID,
	                                                                   long productID,
	                                                                   long sizeID,
	                                                                   long fmID,
	                                                                   int lineNumber) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(
					" select il.invoiceline_id " +
					" from invoiceline il, invoicelineproduct ilp, invoicelinetype ilt " +
					" where il.invoiceheader_id = ? " +
					"  and il.invoicelinetype_id = ilt.invoicelinetype_id " +
					" and ilt.type = 8 " +
					" and ilp.invoiceline_id = il.invoiceline_id " +
					" and ilp.product_link_id = ? " +
					" and ilp.sizedefinition_link_id = ? " +
					" and ilp.finishingmethod_id = ? " +
					"and il.linenumber = ? "
			);
			stmt.setLong(1, invoiceHeaderID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeID);
			stmt.setLong(4, fmID);
			stmt.setInt(5, lineNumber);
			rs = stmt.executeQuery();
			// Null means no line was found; null is also returned after a handled exception.
			if(!rs.next()) return null;
			
			InvoiceLineProduct ilp = new InvoiceLineProduct(rs.getLong(1));
			load(ilp);
			
			return ilp;
		}
		catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
	
	@Override
	public int getBilledAmountReplacementGenerated(long delToCustomerID, long productID,
			long sizeDefinitionID, long finishingMethodID, int invoiceLineSubType, Date startDate, Date endDate, boolean extend) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			// The leading comment is an optimizer hint that steers the query to the delivered-to
			// index on the invoice header.
			stmt = conn.prepareStatement("select --+index(ih XSPINVOICEHEADER_DELTO) \n"+
				"  sum(ILP.DELIVEREDQTY) from INVOICELINE IL, INVOICELINEPRODUCT ILP, INVOICEHEADER IH "+
				"where IL.INVOICELINE_ID = ILP.INVOICELINE_ID and IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID " +
				"and IH.DOCUMENTTYPE = ? and IH.INVOICETYPE = ? and IH.STATUS_ID <> ? and IL.INVOICELINETYPE_ID = ? and IL.INVOICELINESUBTYPE = ? " +
				"and IL.EXTEND = ? "+
				" and ILP.PRODUCT_LINK_ID = ? and ILP.SIZEDEFINITION_LINK_ID = ? and ILP.FINISHINGMETHOD_ID = ? "+
				"and IH.DELTOCUSTOMER_LINK_ID = ? and IH.INVOICEDATE >= ? and IH.INVOICEDATE <= ? ");
			int idx = 1;
			// The document type and invoice type are both bound to 1, cancelled invoices are
			// excluded, and the line type is fixed at 7.
			stmt.setInt(idx++, 1);
			stmt.setInt(idx++, 1);
			stmt.setLong(idx++, getCancelledInvoiceStatusID());
			stmt.setInt(idx++, 7);
			stmt.setInt(idx++, invoiceLineSubType);	
			// The boolean is stored as the character flag 'Y' or 'N' in EXTEND.
			stmt.setString(idx++, extend ? "Y" : "N");	
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeDefinitionID);
			stmt.setLong(idx++, finishingMethodID);
			stmt.setLong(idx++, delToCustomerID);
			stmt.setDate(idx++, startDate);
			stmt.setDate(idx++, endDate);
			rs = stmt.executeQuery();
			// An aggregate always returns one row, so this branch is not expected to run; SUM over
			// no rows yields null, which getInt reads as 0.
			if(!rs.next()) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			
			// The summed quantity is read as an int, so any fractional part of DELIVEREDQTY is
			// dropped.
			return rs.getInt(1);
		}
		catch(Exception ex) {
			ExceptionHandlerServer.handle( ex );
		}
		finally{
			DbUtils.close(rs, stmt);
		}
		return 0;
	}
	
	
	@Override
	public Date getLastInvoicedBillingDateForPLPC(long delToCustomerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Date lastInvoicedBillingDateForPLPC = null;
		try{
			stmt = conn.prepareStatement(
				"SELECT MAX(IH.INVOICEDATE)\n" +
					"  FROM INVOICEHEADER IH, INVOICELINE IL, INVOICELINEPRODUCT ILP\n" +
					" WHERE IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID\n" +
					"   AND IL.INVOICELINE_ID = ILP.INVOICELINE_ID\n" +
					"   AND IH.DOCUMENTTYPE = ?\n" +
					"   AND IH.INVOICETYPE = ?\n" +
					"   AND IH.INVOICEFREQUENCY_ID = ? \n" +
					"   AND IH.STATUS_ID <> ?\n" +
					"   AND IL.INVOICELINETYPE_ID = ?\n" +
					"   AND IL.EXTEND = ?\n" +
					"   AND ILP.PRODUCT_LINK_ID = ?\n" +
					"   AND ILP.SIZEDEFINITION_LINK_ID = ?\n" +
					"   AND ILP.FINISHINGMETHOD_ID = ?\n" +
					"   AND IH.DELTOCUSTOMER_LINK_ID = ?");
			int idx = 1;
			stmt.setInt(idx++, 1);
			stmt.setInt(idx++, 1);
			// The invoice frequency ID is bound to 0, and only lines with EXTEND set to 'Y' count.
			stmt.setLong(idx++, 0L);
			stmt.setLong(idx++, getCancelledInvoiceStatusID());
			stmt.setInt(idx++, 7);
			stmt.setString(idx++, "Y");
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeDefinitionID);
			stmt.setLong(idx++, finishingMethodID);
			stmt.setLong(idx++, delToCustomerID);
			rs = stmt.executeQuery();
			if(!rs.next()) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			
			// MAX over no rows returns null, so a product that was never invoiced gives null, not
			// an exception.
			return rs.getDate(1);
		}
		catch(Exception ex) {
			ExceptionHandlerServer.handle( ex );
		}
		finally{
			DbUtils.close(rs, stmt);
		}
		return null;
	}
	
	@Override
	public boolean existsInvoiceLineForContractPOCustomer(long contractPurchaseOrderID, long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(
					" select 1 " +
					" from invoiceline il, invoiceheader ih " +
					" where il.invoiceheader_id = ih.invoiceheader_id " +
					" and il.contractpurchaseorder_id = ? " +
					" and ih.deltocustomer_link_id = ? "
			);
			
			stmt.setLong(1, contractPurchaseOrderID);
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();
			// Only existence is checked: the first row answers, and the rest are never read.
			if(!rs.next()) return false;
			
			return true;
		}
		catch(Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		
		return false;
	}
	
	@Override
	public double getSumInvoiceLineAmountWithoutPO(long invoiceHeaderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double totalAmounts = 0;
		try {
			// Only extended lines of types flagged INCLUDEPOCHECK that have no contract purchase
			// order are summed; a null sum reads as 0.
			String sqlStatement = " SELECT SUM(A.AMOUNT) FROM INVOICELINE A, INVOICELINETYPE ILT WHERE A.INVOICEHEADER_ID = ? AND A.INVOICELINETYPE_ID = ILT.INVOICELINETYPE_ID AND ILT.INCLUDEPOCHECK = 'Y' AND CONTRACTPURCHASEORDER_ID IS NULL AND A.EXTEND = 'Y'";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				totalAmounts += rs.getDouble(1);
			}

			return totalAmounts;
		}
		catch(Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}
	
	@Override
	public boolean existsInvoiceLineWithoutContractPO(long invoiceHeaderID, long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(
					" select 1 " +
					" from invoiceline il, invoiceheader ih " +
					" where il.invoiceheader_id = ih.invoiceheader_id " +
					"and ih.invoiceheader_id = ? "+
					" and il.contractpurchaseorder_id is null " +
					"and il.extend = 'Y' " +
					" and il.invoicelinetype_id <> ? and il.invoicelinetype_id <> ? " +
					" and ih.deltocustomer_link_id = ?");
			
			stmt.setLong(1, invoiceHeaderID);
			// Invoice line types 14 and 18 are left out of the check.
			stmt.setLong(2, 14L);
			stmt.setLong(3, 18L);
			stmt.setLong(4, customerID);
			rs = stmt.executeQuery();
			if(!rs.next()) return false;
			
			return true;
		}
		catch(Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		
		return false;
	}
	
	private ABSResourceBundle getServerResourceBundle() {
		return getResourceBundle("ServerMessages_Res");
	}
	
	private ABSResourceBundle getSettlementResourceBundle() {
		return getResourceBundle("CompleteSettlement_Res");
	}

	@Override
	public boolean hasSpecialChargeLinePercForLoss(long invoiceLineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(
					"select 1\r\n" +
					"  from invoiceline             il,\r\n" +
					"       specialchargeperinvline spl,\r\n" +
					"       specialcharge           sp,\r\n" +
					"       invoicelinetypecharge   ilc\r\n" +
					" where il.invoiceline_id = ?\r\n" +
					"   and spl.invoiceline_id = il.invoiceline_id\r\n" +
					"   and spl.specialchargecode = sp.code\r\n" +
					"   and sp.fixedamount = 'N'\r\n" +
					"   and ilc.specialcharge_id = sp.specialcharge_id\r\n" +
					"   and ilc.invoicelinetype_id = ?\r\n");
			int idx = 0;
			stmt.setLong(++idx, invoiceLineID);
			// The line type of the charge link is fixed at 9; only special charges that are not
			// fixed amounts match.
			stmt.setLong(++idx, 9L);
			rs = stmt.executeQuery();
			if(!rs.next()) return false;
			
			return true;
		}
		catch(Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	@Override
	public long getWearerInventoryIdForInvoiceLine(long invoiceLineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String stmtString = "select WI.WEARERINVENTORY_ID\r\n" +
					"  from INVOICELINE IL, INVOICELINEPRODUCT ILP, WEARERINVENTORY WI\r\n" +
					" where IL.INVOICELINE_ID = ILP.INVOICELINE_ID\r\n" +
					"   and WI.PRODUCT_ID = ILP.PRODUCT_LINK_ID\r\n" +
					"   and WI.SIZEDEFINITION_ID = ILP.SIZEDEFINITION_LINK_ID\r\n" +
					"   and WI.FINISHINGMETHOD_ID = ILP.FINISHINGMETHOD_ID\r\n" +
					"   and WI.WEAREREMPLOYMENT_ID = ILP.WEAREREMPLOYMENT_LINK_ID\r\n" +
					"   and IL.INVOICELINE_ID = ? \r\n";
			stmt = con.prepareStatement(stmtString);
			stmt.setLong(1, invoiceLineID);
			rs = stmt.executeQuery();
			// -1 marks "no wearer inventory found" and is also returned after a handled exception;
			// only the first matching row is used.
			if(!rs.next())
				return -1L;
			
			return rs.getLong(1);
		}
		catch(Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return -1L;
	}
}
