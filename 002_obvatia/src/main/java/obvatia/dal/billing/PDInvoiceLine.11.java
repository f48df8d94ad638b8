package obvatia.dal.billing;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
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
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

@Repository
public final class PDInvoiceLine extends PersistenceDelegate<InvoiceLine> implements IPDInvoiceLine {

	

	/**
	 * Returns the invoice lines of one header for this export. When an exception is handled rather
	 * than rethrown, null is returned instead of a list, so callers must allow for null.
	 */
	@Override
	public ArrayList getLinesForEDIFaktRipplinger(InvoiceHeader pInvoiceHeader) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Two branches joined by UNION: product lines of types 1, 2 and 5 with their product
			// details, and type 10 lines padded with constants so both branches have the same
			// column count and order. Only lines with extend = 'Y' and a non-zero amount are
			// returned, sorted by line number (column 2).
			String sqlStatement = "" +
					"select il.invoiceline_id, il.linenumber, il.invoicelinetype_id, ilt.type, il.amount," +
					"        il.price, il.billedqty, il.code, il.description, " +
					"        ilp.inventoryqty, ilp.wearernumber, ilp.wearername," +
					"        (select MIN(cl.code) from costcenterinvoiceline cil, costcenter_link cl" +
					"        where cl.costcenter_link_id = cil.costcenter_link_id" +
					"               and cil.invoiceline_id = il.invoiceline_id) cc_code," +
					"        ilp.sizedefinition_link_id, ilp.sizecode, " +
					"        ilp.finishingmethod_id, ilp.finishingmethodcode," +
					"        ilp.weighingcategory_link_id, ilt.eannumber ilt_ean, ilp.PRODUCT_LINK_ID " +
					" from invoiceline il, invoicelineproduct ilp, invoicelinetype ilt " +
					" where il.invoicelinetype_id = ilt.invoicelinetype_id" +
					"        and il.invoiceline_id = ilp.invoiceline_id" +
					"        and il.extend = 'Y' and il.amount <> 0" +
					"       and il.invoiceheader_id = ?" +
					"        and ((ilt.type = " + String.valueOf(1) + ")" +
					"            or (ilt.type = " + String.valueOf(2) + ")" +
					"            or (ilt.type = " + String.valueOf(5) + "))" +
					"  " +
					"UNION " +
					"select il.invoiceline_id, il.linenumber, il.invoicelinetype_id, ilt.type, il.amount," +
					"        il.amount, 1, il.code, il.description, " +
					"        0, 0, '',"+
					"        (select MIN(cl.code) from costcenterinvoiceline cil, costcenter_link cl" +
					"        where cl.costcenter_link_id = cil.costcenter_link_id" +
					"               and cil.invoiceline_id = il.invoiceline_id) cc_code," +
					"        null, '', null, '', null, ilt.eannumber ilt_ean, null " +
					"from invoiceline il, invoicelinetype ilt " +
					"where il.invoicelinetype_id = ilt.invoicelinetype_id" +
					"        and il.extend = 'Y' and il.amount <> 0" +
					"       and il.invoiceheader_id = ?" +
					"        and (ilt.type = " + String.valueOf(10) + ") " +
					" order by 2 asc ";

			stmt = con.prepareStatement(sqlStatement);
			// The header id is bound twice because each UNION branch has its own placeholder; both
			// must stay in step if either branch changes.
			stmt.setLong(1, pInvoiceHeader.getID());
			stmt.setLong(2, pInvoiceHeader.getID());
			rs = stmt.executeQuery();
			InvoiceLine il = null;
			InvoiceLineProduct ilp = null;
			InvoiceLineVarious ilv = null;
			
			ArrayList result = new ArrayList();
			while (rs.next()) {
				int lineType = rs.getInt(4);
				long lineID = rs.getLong(1);
				// Type 10 rows come only from the second UNION branch, which has no product
				// columns, so they become InvoiceLineVarious; types 1, 2 and 5 come from the first
				// branch and become InvoiceLineProduct.
				if(lineType == 10) {
					ilv = new InvoiceLineVarious(lineID);
					il = ilv;
				} else {
					ilp = new InvoiceLineProduct(lineID);
					il = ilp;
				}
				il.setLineNumber(rs.getInt(2));
				il.setInvoiceLineType(new InvoiceLineType(rs.getLong(3)));
				il.getInvoiceLineType().setType(rs.getInt(4));
				il.setAmount(rs.getDouble(5));
				if(il instanceof InvoiceLineProduct) {
					il.setPrice(rs.getDouble(6));
					il.setBilledQty(rs.getDouble(7));
				} else {
					// For type 10 lines the price is the amount and the billed quantity is 1, the
					// same values the SQL branch selects, so price times quantity equals the
					// amount.
					il.setPrice(il.getAmount());
					il.setBilledQty(1);
				}
				il.setCode(rs.getString(8));
				il.setDescription(rs.getString(9));
				if(il instanceof InvoiceLineProduct) {
					((InvoiceLineProduct)il).setInventoryQty(rs.getDouble(10));

					((InvoiceLineProduct)il).setWearerEmployment(new WearerEmployment());
					((InvoiceLineProduct)il).getWearerEmployment().setWearer(new Wearer());
					((InvoiceLineProduct)il).getWearerEmployment().getWearer().setWearerNumber(rs.getLong(11));
					((InvoiceLineProduct)il).getWearerEmployment().getWearer().setFullName(rs.getString(12));
					// getLong returns 0 for SQL NULL, so wasNull is checked right after each read
					// to tell a missing link from id 0; it must directly follow the getLong it
					// refers to.
					long idSizeDefinition = rs.getLong(14);
					if (rs.wasNull()){
						((InvoiceLineProduct)il).setSizeDefinition(null);
					} else {
						((InvoiceLineProduct)il).setSizeDefinition(new SizeDefinition(idSizeDefinition));
						((InvoiceLineProduct)il).getSizeDefinition().setCode(rs.getString(15));
					}
					long idFinMeth = rs.getLong(16);
					if(rs.wasNull()) {
						((InvoiceLineProduct)il).setFinishingMethod(null);
					} else {
						((InvoiceLineProduct)il).setFinishingMethod(new FinishingMethod(idFinMeth));
						((InvoiceLineProduct)il).getFinishingMethod().setCode(rs.getString(17));
					}
					long idWeighCateg = rs.getLong(18);
					if(rs.wasNull()) {
						((InvoiceLineProduct)il).setWeighingCategory(null);
					} else {
						((InvoiceLineProduct)il).setWeighingCategory(new WeighingCategory(idWeighCateg));
					}
					((InvoiceLineProduct)il).setProduct(new Product(rs.getLong(20)));
				}
				// Column 19 is read outside the product branch because both UNION branches select
				// the line type EAN number.
				il.getInvoiceLineType().setEANNumber(rs.getLong(19));
				// Only one cost center is attached, with just its code: the subquery picks
				// MIN(code) when a line is split over several cost centers, and yields null when
				// it has none.
				ArrayList c = new ArrayList();
				CostCenterInvoiceLine cil = new CostCenterInvoiceLine();
				cil.setCostCenter(new CostCenter());
				cil.getCostCenter().setCode(rs.getString(13));
				c.add(cil);
				il.setAllCostCenterInvoiceLines(c);
				il.setInvoiceHeader(pInvoiceHeader);
				result.add(il);
			}
			return result;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return null;

	}

	/**
	 * Links a soil ticket line to its invoice line through the invoice number and line number.
	 * Returns 0 when no row matches; if several rows match, only the first is read.
	 */
	@Override
	public double getDeliveryQtyForSoilTicketLine(long soilTicketLineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select ilp.deliveredqty from invoiceline il, invoicelineproduct ilp, invoiceheader ih, soilticketline sl, soilticket sh" +
					" where sh.soilticket_id = sl.soilticket_id" +
					"       and sh.invoicenumber = ih.invoicenumber" +
					"       and ih.invoiceheader_id = il.invoiceheader_id" +
					"       and il.linenumber = sl.invoicelinenumber" +
					"       and ilp.invoiceline_id = il.invoiceline_id" +
					"       and sl.soilticketline_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, soilTicketLineID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return 0;
			return rs.getDouble(1);
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	/**
	 * Adds two sums for one header, counting only extend = 'Y' lines. The first covers every line
	 * whose type id is not 16, 17 or 18. The second covers type 16 lines whose code matches a
	 * special charge that either has no min or max invoice amount, or is linked once to the given
	 * charge code through INVOICELINETYPECHARGE. Example: 100 from normal lines plus 20 from
	 * matching type 16 lines gives 120.
	 */
	@Override
	public double getOverAmountForInvAmtDependentSpecialCharge(long invoiceHeaderID, String crtSpecialChargeCode)
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			double overAmt = 0;
			String sqlStatement = "select SUM(A.AMOUNT) FROM INVOICELINE A WHERE " + "A.INVOICEHEADER_ID = ? and  A.EXTEND = 'Y' " + "AND A.INVOICELINETYPE_ID <> ? "
			+ "AND  A.INVOICELINETYPE_ID <> ? and A.INVOICELINETYPE_ID <> ? ";
			String sqlStatement2 = "select SUM(A.AMOUNT) FROM INVOICELINE A,SPECIALCHARGE SP where "
			+ "A.INVOICEHEADER_ID = ? and A.EXTEND = 'Y' and A.INVOICELINETYPE_ID = ? "
			+ "AND  A.CODE = SP.CODE AND (nvl(SP.MININVOICEAMOUNT, 0) = 0 "
			+ "AND nvl(SP.MAXINVOICEAMOUNT, 0) = 0 or "
			+ " ((SP.MININVOICEAMOUNT IS NOT NULL or SP.MAXINVOICEAMOUNT IS NOT NULL) "
			+ "AND " + "  (select count(1) from INVOICELINETYPECHARGE ILTC, SPECIALCHARGE SC "
			+ " 	where ILTC.INVOICELINETYPE_ID = A.INVOICELINETYPE_ID " + "and ILTC.SPECIALCHARGE_ID = SC.SPECIALCHARGE_ID "
			+ "and SC.CODE = ?) = 1)) ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, invoiceHeaderID);
			stmt.setInt(index++, 16);
			stmt.setInt(index++, 18);
			stmt.setInt(index++, 17);
			rs = stmt.executeQuery();
			if (rs.next()) {
				double overAmtNormalLines = rs.getDouble(1);
				// SUM gives NULL when no row matches, so wasNull keeps a missing sum from being
				// added as 0 by accident while still leaving the total unchanged.
				if (!rs.wasNull())
					overAmt += overAmtNormalLines;
			}
			// The first statement is closed before the variable is reassigned, because the finally
			// block closes only the last statement.
			stmt.close();
			stmt = con.prepareStatement(sqlStatement2);
			index = 1;
			stmt.setLong(index++, invoiceHeaderID);
			stmt.setInt(index++, 16);
			stmt.setString(index++, crtSpecialChargeCode);
			rs = stmt.executeQuery();
			if (rs.next()) {
				double overAmtNormalLines = rs.getDouble(1);
				if (!rs.wasNull())
					overAmt += overAmtNormalLines;
			}
			return overAmt;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}



	/**
	 * Returns null when the line has no entry for that cost center. Only the first matching row is
	 * read.
	 */
	@Override
	public CostCenterInvoiceLine getCostCenterInvoiceLine(long invoiceLineID, long costCenterID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "" +
					"select CCIL.COSTCENTER_LINK_ID, CC.CODE, CC.DESCRIPTION, CCIL.QUANTITY, CCIL.AMOUNT," +
					" CCIL.ORIGINALAMOUNT, CCIL.SYSTEMUSER_ID, CCIL.TIMESTAMP from COSTCENTERINVOICELINE" +
					" CCIL, COSTCENTER CC where CCIL.INVOICELINE_ID = ? " + "and CCIL.COSTCENTER_LINK_ID = CC.COSTCENTER_ID and CC.COSTCENTER_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceLineID);
			stmt.setLong(2, costCenterID);
			rs = stmt.executeQuery();
			ArrayList costCenterInvoiceLines = new ArrayList();
			if (!rs.next())
				return null;
			CostCenterInvoiceLine ccil = new CostCenterInvoiceLine();
			ccil.setCostCenter(new CostCenter(rs.getLong(1)));
			ccil.getCostCenter().setCode(rs.getString(2));
			ccil.getCostCenter().setDescription(rs.getString(3));
			ccil.setQuantity(rs.getDouble(4));
			ccil.setAmount(rs.getDouble(5));
			ccil.setOriginalAmount(rs.getDouble(6));
			ccil.setSystemUserID(rs.getLong(7));
			ccil.setTimestamp(rs.getTimestamp(8));
			return ccil;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Same lookup against COSTREPORTINFO, which also carries the year and week plus the minimum
	 * and delivered quantities. Returns null when nothing matches.
	 */
	@Override
	public CostCenterReport getCostCenterReportLine(long invoiceLineID, long costCenterID)
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "" +
					"select CRI.COSTCENTER_LINK_ID, CC.CODE, CC.DESCRIPTION, CRI.QUANTITY, CRI.YEAR," +
					" CRI.WEEK, CRI.SYSTEMUSER_ID, CRI.TIMESTAMP, CRI.AMOUNT, CRI.MINIMUMQTY, CRI.DELIVEREDQTY" +
					" from COSTREPORTINFO CRI, COSTCENTER CC where CRI.INVOICELINE_ID = ?" +
					" and CRI.COSTCENTER_LINK_ID = CC.COSTCENTER_ID and CC.COSTCENTER_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceLineID);
			stmt.setLong(2, costCenterID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			CostCenterReport cri = new CostCenterReport();
			cri.setCostCenter(new CostCenter(rs.getLong(1)));
			cri.getCostCenter().setCode(rs.getString(2));
			cri.getCostCenter().setDescription(rs.getString(3));
			cri.setQuantity(rs.getDouble(4));
			cri.setYear(rs.getInt(5));
			cri.setWeek(rs.getInt(6));
			cri.setSystemUserID(rs.getLong(7));
			cri.setTimestamp(rs.getTimestamp(8));
			cri.setAmount(rs.getDouble(9));
			cri.setMinimumQty(rs.getDouble(10));
			cri.setDeliveredQty(rs.getDouble(11));
			return cri;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Returns a list of [sum of amounts, sum of quantities] for one header, tax group, cost center
	 * and year/week, or null when no extend = 'Y' line matches. The count query comes first
	 * because SUM over no rows still returns one row of NULLs, which getDouble would read as 0.
	 */
	@Override
	public ArrayList getSumAmountAndQtyForTaxAndCostCenter(long invoiceHeaderID, String taxGroupCode,
			long costCenterID, int year, int week) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select count(CRI.INVOICELINE_ID) from COSTREPORTINFO CRI, INVOICELINE IL where CRI.INVOICELINE_ID = IL.INVOICELINE_ID and " +
					"     IL.INVOICEHEADER_ID = ? and CRI.COSTCENTER_LINK_ID = ? and " +
					"     IL.TAXGROUPCODE = ? AND IL.EXTEND = 'Y' AND CRI.YEAR = ? AND CRI.WEEK = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			stmt.setLong(2, costCenterID);
			stmt.setString(3, taxGroupCode);
			stmt.setInt(4, year);
			stmt.setInt(5, week);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			if (rs.getInt(1) == 0)
				return null;
			// This is closed before the reassignment for the same reason as above: only the last
			// statement is closed in the finally block.
			stmt.close();
			sqlStatement = "select sum(CRI.AMOUNT), SUM(CRI.QUANTITY) from COSTREPORTINFO CRI, INVOICELINE IL where CRI.INVOICELINE_ID = IL.INVOICELINE_ID and " +
					"     IL.INVOICEHEADER_ID = ? and CRI.COSTCENTER_LINK_ID = ? and " +
					"     IL.TAXGROUPCODE = ? AND IL.EXTEND = 'Y' AND CRI.YEAR = ? AND CRI.WEEK = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			stmt.setLong(2, costCenterID);
			stmt.setString(3, taxGroupCode);
			stmt.setInt(4, year);
			stmt.setInt(5, week);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			ArrayList amtAndQty = new ArrayList();
			amtAndQty.add(Double.valueOf(rs.getDouble(1)));
			amtAndQty.add(Double.valueOf(rs.getDouble(2)));
			return amtAndQty;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}




	/**
	 * Same as the overload above, but over COSTCENTERINVOICELINE with no year/week filter. The
	 * result is null when nothing matches, otherwise [amount sum, quantity sum].
	 */
	@Override
	public ArrayList getSumAmountAndQtyForTaxAndCostCenter(long invoiceHeaderID, String taxGroupCode, long costCenterID)
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select count(CCIL.INVOICELINE_ID)  from COSTCENTERINVOICELINE CCIL, INVOICELINE IL where " +
					"CCIL.INVOICELINE_ID = IL.INVOICELINE_ID and " +
					"      IL.INVOICEHEADER_ID = ? and CCIL.COSTCENTER_LINK_ID = ? and " +
					"      IL.TAXGROUPCODE = ? AND IL.EXTEND = 'Y' ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			stmt.setLong(2, costCenterID);
			stmt.setString(3, taxGroupCode);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			if (rs.getInt(1) == 0)
				return null;
			stmt.close();

			sqlStatement = "select sum(CCIL.AMOUNT), SUM(CCIL.QUANTITY) from COSTCENTERINVOICELINE CCIL, INVOICELINE IL where " +
					"CCIL.INVOICELINE_ID = IL.INVOICELINE_ID and " +
					"      IL.INVOICEHEADER_ID = ? and CCIL.COSTCENTER_LINK_ID = ? and " +
					"      IL.TAXGROUPCODE = ? AND IL.EXTEND = 'Y' ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			stmt.setLong(2, costCenterID);
			stmt.setString(3, taxGroupCode);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			ArrayList amtAndQty = new ArrayList();
			amtAndQty.add(Double.valueOf(rs.getDouble(1)));
			amtAndQty.add(Double.valueOf(rs.getDouble(2)));
			return amtAndQty;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	@Override
	public ArrayList getLinesToRecordLostCustomer(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList invLines = new ArrayList();
		Date today = new Date(System.currentTimeMillis());
		// Year and week are encoded as year * 100 + week, matching 100 * CRI.YEAR + CRI.WEEK in
		// the SQL. Example: week 12 of 2024 gives 2023 * 100 + 12 = 202312, so the last 52 or 53
		// weeks are included.
		int yearWeek_OneYearInThePast = (ABSUtil.getYearNumberOfWeek(today) - 1) * 100 +
		ABSUtil.getWeekNumber(today);
		try {
			// The value per product is quantity times unit price (price divided by price factor)
			// minus the discount percentage. Example: 10 * (50 / 5) * (100 - 20) / 100 = 80. Rows
			// with a null price are excluded.
			String sqlStatement = "select ILP.PRODUCT_LINK_ID, P.CODE, SUM(CRI.QUANTITY * (IL.PRICE / ILP.PRICEFACTOR) * (100 - IL.DISCOUNTPERCENTAGE)/100), " +
					"MIN(100 * CRI.YEAR + CRI.WEEK), MAX(100 * CRI.YEAR + CRI.WEEK) from INVOICELINE IL, INVOICELINEPRODUCT ILP, COSTREPORTINFO CRI, " +
					" INVOICEHEADER IH, PRODUCT P where IH.DOCUMENTTYPE = ? AND " +
					" IH.DELTOCUSTOMER_LINK_ID = ? AND IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID AND " +
					" IL.INVOICELINETYPE_ID = ? AND " +
					" IL.INVOICELINE_ID = CRI.INVOICELINE_ID AND " +
					" IL.INVOICELINE_ID = ILP.INVOICELINE_ID AND " +
					" ILP.PRODUCT_LINK_ID = P.PRODUCT_ID AND IL.PRICE is not null AND 100 * CRI.YEAR + CRI.WEEK >= ? " + // Only last year
					"GROUP BY ILP.PRODUCT_LINK_ID, P.CODE" +
					"	 ORDER BY P.CODE ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// The parameters are bound in the order of the placeholders: document type, delivery
			// customer, line type id, then the earliest year-week.
			stmt.setInt(index++, 1);
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, 2L);
			stmt.setInt(index++, yearWeek_OneYearInThePast);
			rs = stmt.executeQuery();
			while (rs.next()){
				InvoiceLineProduct invoiceLineProduct = new InvoiceLineProduct();
				invoiceLineProduct.setProduct(new Product(rs.getLong(1)));
				invoiceLineProduct.getProduct().setCode(rs.getString(2));
				invoiceLineProduct.setAmount(rs.getDouble(3));
			    // The earliest and latest year-week values are stored in the abused-quantity and
			    // billing-method fields, so readers of these lines must decode them as year * 100
			    // + week.
			    invoiceLineProduct.setAbusedQuantity(rs.getInt(4));
				invoiceLineProduct.setBillingMethod(rs.getInt(5));
				invLines.add(invoiceLineProduct);
			}
			return invLines;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Any failure while checking for the module is treated as the module being absent.
	 */
	private boolean hasEasyCare(){
		try {
			return AppServer.getInstance().hasModule("EASYCARE");
		} catch (Exception e) {
			return false;
		}
	}
	}
