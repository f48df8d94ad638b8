package obvatia.dal.billing;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineCurrency;
import obvatia.bl.billing.InvoiceLineVariousCurrency;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ws.taxhu.DTOInvoiceLineRequest;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public final class PDInvoiceLine extends PersistenceDelegate<InvoiceLine> implements IPDInvoiceLine {

	/**
	 * Merges activity lines with the same business unit, week, year and invoice line,
	 * summing their billed quantities and amounts.
	 */
	private ArrayList<InvoiceLineActivity> collapsLinesForUniqueConstraint(ArrayList<InvoiceLineActivity> invoiceLineActivities) {
		// Returns null, not an empty list, for null or empty input; callers must check for null.
		if(invoiceLineActivities == null || invoiceLineActivities.size() == 0) {
			return null;
		}

		boolean removed = false;
		ArrayList<InvoiceLineActivity> lineCollapsed = new ArrayList();
		// Each incoming line is either merged into the first matching entry already kept or added
		// as a new entry; the kept objects are the input objects themselves, so their quantity and
		// amount are changed in place.
		for(Iterator it = invoiceLineActivities.iterator(); it.hasNext();) {
			InvoiceLineActivity ila = (InvoiceLineActivity) it.next();
			boolean found = false;
			for(InvoiceLineActivity il : lineCollapsed) {
				// IDs are compared with ==, which is a value comparison only while getID returns a
				// primitive.
				if(ila.getProcessingBusinessUnit().getID() == il.getProcessingBusinessUnit().getID()
						&& ila.getWeek() == il.getWeek()
						&& ila.getYear() == il.getYear()
						&& ila.getInvoiceLine().getID() == il.getInvoiceLine().getID()) {
					// Example: two lines for the same unit, week 12, year and invoice line with
					// quantities 3 and 4 and amounts 30 and 40 collapse into one with quantity 7
					// and amount 70.
					il.setBilledQty(il.getBilledQty() + ila.getBilledQty());
					il.setAmount(il.getAmount() + ila.getAmount());
					found = true;
				}
			}
			if(found == false) {
				lineCollapsed.add(ila);
			}
		}

		return lineCollapsed;
	}

	private boolean hasInvoiceCurrency() {
		boolean hasInvoiceCurrency = false;
		try {
			// A lookup failure is only logged, and the method then answers false as if the module
			// were absent.
			hasInvoiceCurrency = AppServer.getInstance().hasModule("INVOICECURRENCY");
		}
		catch(Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return hasInvoiceCurrency;
	}

	@Override
	public void createInvoiceLineCurrency(long invoiceLineID, ArrayList invoiceLineCurrencies) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try{

			String sqlStatement = "insert into INVOICELINECURRENCY " +
					"(" +
					"INVOICELINE_ID, " + //1
					"CURRENCY_ID, " + //2
					"INVOICECURRENCYTYPE, " +//3
					"PRICE, " +//4
					"AMOUNT, " +//5
					"REPAIRPRICEPERMINUTE, " +//6
					"SYSTEMUSER_ID, " + //7
					"TIMESTAMP " + //8
					") " +
					"values (?, ?, ?, ?, ?, ?, ?, ?) ";

			stmt = con.prepareStatement(sqlStatement);

			// Elements are cast to InvoiceLineCurrency; a list holding any other type fails with a
			// ClassCastException routed to the handler.
			for(Iterator it = invoiceLineCurrencies.iterator(); it.hasNext();) {

				InvoiceLineCurrency ilc = (InvoiceLineCurrency)it.next();

				// Parameters are cleared per row so a value left from the previous row can never
				// leak into the next insert.
				stmt.clearParameters();
				int index = 1;
				stmt.setLong(index++, invoiceLineID);
				stmt.setLong(index++, ilc.getCurrency().getID());
				stmt.setInt(index++, ilc.getInvoiceCurrencyType());
				stmt.setDouble(index++, ilc.getPrice());
				stmt.setDouble(index++, ilc.getAmount());
				stmt.setDouble(index++, ilc.getRepairPricePerMinute());
				// Every row gets the current session user and a fresh timestamp, so rows in one
				// batch may differ by milliseconds.
				stmt.setLong(index++, getSysUserID());
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
				// Each row is executed on its own; a failure part-way leaves earlier rows inserted
				// within the surrounding transaction, and the error goes to the central handler.
				stmt.execute();
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void createInvoiceLineVariousCurrency(long invoiceLineID, ArrayList invoiceLineCurrencies) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {

			String sqlStatement = "insert into INVOICELINEVARIOUSCURRENCY " +
					"(" +
					"INVOICELINE_ID, " + //1
					"CURRENCY_ID, " + //2
					"INVOICECURRENCYTYPE, " +//3
					"OVERAMOUNT, " +//4
					"VATAMOUNT, " +//5
					"MINIMUMAMOUNT, " +//6
					"MAXIMUMAMOUNT, " +//7
					"PRICE, " +//8
					"SYSTEMUSER_ID, " + //9
					"TIMESTAMP" + //10
					")  " +
					"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

			stmt = con.prepareStatement(sqlStatement);

			for(Iterator it = invoiceLineCurrencies.iterator(); it.hasNext();) {

				// Elements must be InvoiceLineVariousCurrency; the raw list type gives no
				// compile-time check.
				InvoiceLineVariousCurrency ilc = (InvoiceLineVariousCurrency)it.next();

				stmt.clearParameters();
				int index = 1;
				stmt.setLong(index++, invoiceLineID);
				stmt.setLong(index++, ilc.getCurrency().getID());
				stmt.setInt(index++, ilc.getInvoiceCurrencyType());
				stmt.setDouble(index++, ilc.getOverAmount());
				stmt.setDouble(index++, ilc.getVatAmount());
				stmt.setDouble(index++, ilc.getMinimumAmount());
				stmt.setDouble(index++, ilc.getMaximumAmount());
				stmt.setDouble(index++, ilc.getPrice());
				stmt.setLong(index++, getSysUserID());
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
				stmt.execute();
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public List<DTOInvoiceLineRequest> getAllLinesForConsolidatedHUTaxExport(long parentInvoiceHeaderID, long languageID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<DTOInvoiceLineRequest> lines = new ArrayList();

		try {
			String sqlStatement =
					"select  IL.INVOICELINE_ID, \n" +
					"       IL.DESCRIPTION, \n" +
					"       IL.PRICE, \n" +
					"       IL.BILLEDQTY,\n" +
					"       IL.AMOUNT,\n" +
					"\t\t(select ILV.PERCENTAGE\n" +
					"          from INVOICELINEVARIOUS ILV\n" +
					"         where ILV.INVOICELINE_ID =\n" +
					"               (select IL2.INVOICELINE_ID\n" +
					"                  from INVOICELINE IL2\n" +
					"                 where IL2.INVOICEHEADER_ID = ?\n" +
					"                   and IL2.CODE = IL.TAXGROUPCODE)),\n" +
					"\t\tCOALESCE((select RUDESC.DESCRIPTION\n" +
					"          from REGISTRATIONUNIT      RU,\n" +
					"               REGISTRATIONUNIT_DESC RUDESC,\n" +
					"               PRODUCT               P,\n" +
					"               INVOICELINEPRODUCT    ILP\n" +
					"         where ILP.PRODUCT_LINK_ID = P.PRODUCT_ID\n" +
					"           and P.REGISTRATIONUNIT_ID = RU.REGISTRATIONUNIT_ID\n" +
					"           and RUDESC.REGISTRATIONUNIT_ID = RU.REGISTRATIONUNIT_ID\n" +
					"           and ILP.INVOICELINE_ID = IL.INVOICELINE_ID\n" +
					"           and RUDESC.LANGUAGE_ID = ?),\n" +
					"\t\t\t\t\t\t(select RUDESC.DESCRIPTION\n" +
					"                   from REGISTRATIONUNIT      RU,\n" +
					"                        REGISTRATIONUNIT_DESC RUDESC,\n" +
					"                        WEIGHINGCATEGORY      WC,\n" +
					"                        INVOICELINEPRODUCT    ILP\n" +
					"                  where ILP.WEIGHINGCATEGORY_LINK_ID = WC.WEIGHINGCATEGORY_ID\n" +
					"                    and WC.REGISTRATIONUNIT_ID = RU.REGISTRATIONUNIT_ID\n" +
					"                    and RUDESC.REGISTRATIONUNIT_ID = RU.REGISTRATIONUNIT_ID\n" +
					"                    and ILP.INVOICELINE_ID = IL.INVOICELINE_ID\n" +
					"                    and RUDESC.LANGUAGE_ID = ?))\n" +
					"  from INVOICEHEADER IH, INVOICELINE IL, INVOICELINETYPE ILT \n" ;

					sqlStatement += 
							" where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID \n" +
							"   and IL.INVOICELINETYPE_ID = ILT.INVOICELINETYPE_ID \n" +
							"   and ILT.TYPE <> ?\n" +
							"   and IL.EXTEND = ?\n" +
							"   and IH.PARENTINVOICEHEADER_ID = ? order by IL.INVOICEHEADER_ID, IL.LINENUMBER ";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// The tax-rate subquery looks up the tax group line under this header ID, while the
			// outer filter matches child headers by PARENTINVOICEHEADER_ID, so the two IDs play
			// different roles.
			stmt.setLong(index++, parentInvoiceHeaderID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			// Line types whose TYPE equals 18 are left out of the export; the same filter is bound
			// in the regular and credited queries, so change all three together.
			stmt.setInt(index++, 18);
			stmt.setString(index++, "Y");
			stmt.setLong(index++, parentInvoiceHeaderID);
			int lineNumber = 1;
			rs = stmt.executeQuery();
			while(rs.next()) {
				
				index = 1;

					DTOInvoiceLineRequest line = new DTOInvoiceLineRequest();

					line.setInvoiceLineID(rs.getLong(index++));
					line.setDescription(rs.getString(index++));
					line.setPrice(rs.getDouble(index++));
					line.setBilledQty(rs.getDouble(index++));
					line.setAmount(rs.getDouble(index++));
					// getDouble returns 0 when no tax group line matches, so a missing rate is
					// indistinguishable from a zero rate.
					line.setTaxRate(rs.getDouble(index++));
					// COALESCE prefers the product's registration unit description and falls back
					// to the weighing category's; null when neither exists in the requested
					// language.
					line.setRegistrationUnit(rs.getString(index++));
					line.setLineNumber(lineNumber++);
					lines.add(line);
			}

		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}

	@Override
	public List<DTOInvoiceLineRequest> getAllLinesForRegularInvoicesHUTaxExport(long invoiceHeaderID, long languageID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<DTOInvoiceLineRequest> lines = new ArrayList();

		try {
			String sqlStatement =
					"select IL.INVOICELINE_ID,\n" +
					"       IL.DESCRIPTION,\n" +
					"       IL.PRICE,\n" +
					"       IL.BILLEDQTY,\n" +
					"       IL.AMOUNT,\n" +
					"\t\t(select ILV.PERCENTAGE\n" +
					"          from INVOICELINEVARIOUS ILV\n" +
					"         where ILV.INVOICELINE_ID =\n" +
					"               (select IL2.INVOICELINE_ID\n" +
					"                  from INVOICELINE IL2\n" +
					"                 where IL2.INVOICEHEADER_ID = ?\n" +
					"                   and IL2.CODE = IL.TAXGROUPCODE)),\n" +
					"\t\tCOALESCE((select RUDESC.DESCRIPTION\n" +
					"          from REGISTRATIONUNIT      RU,\n" +
					"               REGISTRATIONUNIT_DESC RUDESC,\n" +
					"               PRODUCT               P,\n" +
					"               INVOICELINEPRODUCT    ILP\n" +
					"         where ILP.PRODUCT_LINK_ID = P.PRODUCT_ID\n" +
					"           and P.REGISTRATIONUNIT_ID = RU.REGISTRATIONUNIT_ID\n" +
					"           and RUDESC.REGISTRATIONUNIT_ID = RU.REGISTRATIONUNIT_ID\n" +
					"           and ILP.INVOICELINE_ID = IL.INVOICELINE_ID\n" +
					"           and RUDESC.LANGUAGE_ID = ?),\n" +
					"\t\t\t\t\t\t(select RUDESC.DESCRIPTION\n" +
					"                   from REGISTRATIONUNIT      RU,\n" +
					"                        REGISTRATIONUNIT_DESC RUDESC,\n" +
					"                        WEIGHINGCATEGORY      WC,\n" +
					"                        INVOICELINEPRODUCT    ILP\n" +
					"                  where ILP.WEIGHINGCATEGORY_LINK_ID = WC.WEIGHINGCATEGORY_ID\n" +
					"                    and WC.REGISTRATIONUNIT_ID = RU.REGISTRATIONUNIT_ID\n" +
					"                    and RUDESC.REGISTRATIONUNIT_ID = RU.REGISTRATIONUNIT_ID\n" +
					"                    and ILP.INVOICELINE_ID = IL.INVOICELINE_ID\n" +
					"                    and RUDESC.LANGUAGE_ID = ?))\n" +
					"  from INVOICELINE IL, INVOICELINETYPE ILT\n" +
					" where IL.INVOICELINETYPE_ID = ILT.INVOICELINETYPE_ID\n" +
					"   and ILT.TYPE <> ?\n" +
					"   and IL.EXTEND = ?\n" +
					"   and IL.INVOICEHEADER_ID = ? order by IL.LINENUMBER ";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, invoiceHeaderID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setInt(index++, 18);
			stmt.setString(index++, "Y");
			stmt.setLong(index++, invoiceHeaderID);
			int lineNumber = 1;
			rs = stmt.executeQuery();
			while(rs.next()) {

				index = 1;
				DTOInvoiceLineRequest line = new DTOInvoiceLineRequest();

				line.setInvoiceLineID(rs.getLong(index++));
				line.setDescription(rs.getString(index++));
				line.setPrice(rs.getDouble(index++));
				line.setBilledQty(rs.getDouble(index++));
				line.setAmount(rs.getDouble(index++));
				line.setTaxRate(rs.getDouble(index++));
				line.setRegistrationUnit(rs.getString(index++));
				line.setLineNumber(lineNumber++);
				lines.add(line);

			}


		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}

	@Override
	public List<DTOInvoiceLineRequest> getAllLinesForCreditedInvoicesHUTaxExport(long invoiceHeaderID, long creditedInvoiceHeaderID, long languageID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<DTOInvoiceLineRequest> lines = new ArrayList();

		try {
			String sqlStatement =
					"select IL.INVOICELINE_ID,\n" +
					"       IL.DESCRIPTION,\n" +
					"       IL.PRICE,\n" +
					"       IL.BILLEDQTY,\n" +
					"       IL.AMOUNT,\n" +
					"\t\t(select ILV.PERCENTAGE\n" +
					"          from INVOICELINEVARIOUS ILV\n" +
					"         where ILV.INVOICELINE_ID =\n" +
					"               (select IL2.INVOICELINE_ID\n" +
					"                  from INVOICELINE IL2\n" +
					"                 where IL2.INVOICEHEADER_ID = ?\n" +
					"                   and IL2.CODE = IL.TAXGROUPCODE)),\n" +
					"\t\tCOALESCE((select RUDESC.DESCRIPTION\n" +
					"          from REGISTRATIONUNIT      RU,\n" +
					"               REGISTRATIONUNIT_DESC RUDESC,\n" +
					"               PRODUCT               P,\n" +
					"               INVOICELINEPRODUCT    ILP\n" +
					"         where ILP.PRODUCT_LINK_ID = P.PRODUCT_ID\n" +
					"           and P.REGISTRATIONUNIT_ID = RU.REGISTRATIONUNIT_ID\n" +
					"           and RUDESC.REGISTRATIONUNIT_ID = RU.REGISTRATIONUNIT_ID\n" +
					"           and ILP.INVOICELINE_ID = IL.INVOICELINE_ID\n" +
					"           and RUDESC.LANGUAGE_ID = ?),\n" +
					"\t\t\t\t\t\t(select RUDESC.DESCRIPTION\n" +
					"                   from REGISTRATIONUNIT      RU,\n" +
					"                        REGISTRATIONUNIT_DESC RUDESC,\n" +
					"                        WEIGHINGCATEGORY      WC,\n" +
					"                        INVOICELINEPRODUCT    ILP\n" +
					"                  where ILP.WEIGHINGCATEGORY_LINK_ID = WC.WEIGHINGCATEGORY_ID\n" +
					"                    and WC.REGISTRATIONUNIT_ID = RU.REGISTRATIONUNIT_ID\n" +
					"                    and RUDESC.REGISTRATIONUNIT_ID = RU.REGISTRATIONUNIT_ID\n" +
					"                    and ILP.INVOICELINE_ID = IL.INVOICELINE_ID\n" +
					"                    and RUDESC.LANGUAGE_ID = ?)),\n" +
// for credited original lines linked to tax export line
					"\t\t  ORIGINALLINES.INVOICELINE_ID,\n" +
					"       ILTAX.LINENUMBER,\n" +
					"       (select max(LEXP.LINENUMBER)\n" +
					"          from INVOICELINETAXEXPORT LEXP\n" +
					"         where LEXP.INVOICEHEADER_ID = ?)\n" +
					"  from INVOICEHEADER        IH,\n" +
					"       INVOICELINE          IL,\n" +
					"       INVOICELINETYPE      ILT,\n" +
					"       INVOICELINE          ORIGINALLINES,\n" +
					"       INVOICELINETAXEXPORT ILTAX\n" +
					" where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID\n" +
					"   and IL.INVOICELINETYPE_ID = ILT.INVOICELINETYPE_ID\n"+
					"   and ILTAX.INVOICELINE_ID = ORIGINALLINES.INVOICELINE_ID\n" +
					"   and ORIGINALLINES.CREDITINVOICELINE_ID = IL.INVOICELINE_ID\n" +
					"   and ILT.TYPE <> ?\n" +
					"   and IL.EXTEND = ?\n" +
					"   and IH.INVOICEHEADER_ID = ?\n order by IL.LINENUMBER ";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Binding order must follow the placeholders in the SQL text: tax-rate subquery
			// header, two language IDs for the COALESCE branches, credited header, line type,
			// EXTEND flag, then the credit note header.
			stmt.setLong(index++, invoiceHeaderID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			// The fourth placeholder is the max-line-number subquery on INVOICELINETAXEXPORT, so
			// it is scoped to the credited invoice, not to the credit note being exported.
			stmt.setLong(index++, creditedInvoiceHeaderID);
			stmt.setInt(index++, 18);
			stmt.setString(index++, "Y");
			stmt.setLong(index++, invoiceHeaderID);
			int lineNumber = 1;
			rs = stmt.executeQuery();
			while(rs.next()) {


				index = 1;
				DTOInvoiceLineRequest line = new DTOInvoiceLineRequest();

				line.setInvoiceLineID(rs.getLong(index++));
				line.setDescription(rs.getString(index++));
				line.setPrice(rs.getDouble(index++));
				line.setBilledQty(rs.getDouble(index++));
				line.setAmount(rs.getDouble(index++));
				line.setTaxRate(rs.getDouble(index++));

				line.setRegistrationUnit(rs.getString(index++));

				// ORIGINALLINES is joined through CREDITINVOICELINE_ID, so a credit line credited
				// against several original lines yields one row per original line, each with its
				// own export line number.
				line.setOriginalInvoiceLineID(rs.getLong(index++));
				// The ninth column, the max export line number of the credited invoice, is
				// selected but never read here.
				line.setOriginalLineNumber(rs.getInt(index++));
				// Line numbers are renumbered from 1 in result order rather than copied from
				// IL.LINENUMBER; in the consolidated export they keep counting across all child
				// invoices.
				line.setLineNumber(lineNumber++);
				lines.add(line);

			}




		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}

	@Override
	public void changeContractPO(long contractPurchaseOrderID, long newContractPurchaseOrderID, long invoiceHeaderID)throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try{
			// Only lines of the given header that point at the old purchase order are moved; lines
			// with no purchase order are untouched.
			String sqlStatement = "update INVOICELINE IL set IL.CONTRACTPURCHASEORDER_ID = ? where IL.CONTRACTPURCHASEORDER_ID = ? and IL.INVOICEHEADER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, newContractPurchaseOrderID);
			stmt.setLong(2, contractPurchaseOrderID);
			stmt.setLong(3, invoiceHeaderID);
			stmt.executeUpdate();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public double getInvoiceAmountForPO(long contractPurchaseOrderID, long invoiceHeaderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try{
			String sqlStatement = "select sum(IL.AMOUNT) from INVOICELINE IL where IL.CONTRACTPURCHASEORDER_ID = ? and IL.INVOICEHEADER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractPurchaseOrderID);
			stmt.setLong(2, invoiceHeaderID);
			rs = stmt.executeQuery();
			// An aggregate query always returns one row, so this branch is not reached in
			// practice; with no matching lines sum yields null, which getDouble reads as 0.
			if(rs.next() == false){
				return 0;
			}
			return rs.getDouble(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only after the handler returns without throwing; the caller then sees 0 rather
		// than an error.
		return 0;
	}

	@Override
	public String getInvoiceLinesAndDescriptionConnectedToCPO(long contractPurchaseOrderID, long invoiceHeaderID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try{
			// LISTAGG joins "line number description" pairs with "; "; ordering by 1 orders by a
			// constant, so the pair order is not guaranteed.
			String sqlStatement = " select LISTAGG(IL.LINENUMBER || ' ' || ILTD.DESCRIPTION, '; ' ) within group (order by 1)  from INVOICELINE IL, INVOICELINETYPE_DESC ILTD  where IL.CONTRACTPURCHASEORDER_ID = ?   and IL.INVOICEHEADER_ID = ?   and ILTD.INVOICELINETYPE_ID = IL.INVOICELINETYPE_ID   and ILTD.LANGUAGE_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractPurchaseOrderID);
			stmt.setLong(2, invoiceHeaderID);
			// Descriptions use the session's current language, not a parameter.
			stmt.setLong(3, getSession().getCurrentLanguage().getID());
			rs = stmt.executeQuery();
			if(rs.next() == false){
				return "";
			}
			// With no matching lines LISTAGG yields null, so this can return null rather than "".
			return rs.getString(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return "";
	}

	@Override
	public double getAmountOfInvoiceLinesWithNoAttachedPO(long invoiceHeaderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try{
			String sqlStatement = "select sum(IL.AMOUNT)\n" +
					"  from INVOICEHEADER IH\n" +
					"  join INVOICELINE IL\n" +
					"    on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID\n" +
					" where IL.CONTRACTPURCHASEORDER_ID is null\n" +
					"   and IH.INVOICEHEADER_ID = ?\n" ;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			rs = stmt.executeQuery();
			if(rs.next() == false){
				return 0;
			}
			return rs.getDouble(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}
}
