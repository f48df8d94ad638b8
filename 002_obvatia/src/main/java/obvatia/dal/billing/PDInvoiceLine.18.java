package obvatia.dal.billing;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dto.ws.taxhu.DTOInvoiceVATSummary;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public final class PDInvoiceLine extends PersistenceDelegate<InvoiceLine> implements IPDInvoiceLine {

    private IPDProductListPerCustomer pdProductListPerCustomer;

    @Override
    public List<DTOInvoiceVATSummary> getAllTaxLinesforHUTaxExport(long invoiceHeaderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<DTOInvoiceVATSummary> taxLines = new ArrayList<>();
        try {
            // Inner joins drop any line without an INVOICELINEVARIOUS row, and ROUNDINGAMOUNT
            // comes from the header, so every row of one invoice carries the same value.
            String sqlStatement = "select IL.INVOICELINE_ID, IL.AMOUNT, ILV.OVERAMOUNT, ILV.PERCENTAGE, IH.ROUNDINGAMOUNT\n" +
                    "  from INVOICEHEADER      IH,\n" +
                    "       INVOICELINE        IL,\n" +
                    "       INVOICELINEVARIOUS ILV,\n" +
                    "       INVOICELINETYPE    ILT\n" +
                    " where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID\n" +
                    "   and IL.INVOICELINE_ID = ILV.INVOICELINE_ID\n" +
                    "   and IL.INVOICELINETYPE_ID = ILT.INVOICELINETYPE_ID\n" +
                    "   and ILT.TYPE = ?\n" +
                    "   and IH.INVOICEHEADER_ID = ?" +
                    " ";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // Binds line type 18 to ILT.TYPE, then the header; keep this order in step with the
            // placeholders.
            stmt.setInt(index++, 18);
            stmt.setLong(index++, invoiceHeaderID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // The reset keeps column reads aligned with the select list order.
                index = 1;
                DTOInvoiceVATSummary taxLine = new DTOInvoiceVATSummary();
                taxLine.setInvoiceLineID(rs.getLong(index++));
                taxLine.setVatAmount(rs.getDouble(index++));
                taxLine.setOverAmount(rs.getDouble(index++));
                taxLine.setVatPercentage(rs.getDouble(index++));
                taxLine.setRoundingAmount(rs.getDouble(index++));
                taxLines.add(taxLine);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // An empty list means either no matching lines or a failure the handler did not rethrow.
        return taxLines;
    }

    @Override
    public boolean existsReplacementInvoicedForCustomer(long delToCustomerID) throws ServerArchipelException {

        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = conn.prepareStatement(
                    "SELECT 1\n" +
                            "  FROM INVOICEHEADER IH, INVOICELINE IL\n" +
                            " WHERE IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID\n" +
                            "   AND IH.DOCUMENTTYPE = ? \n" +
                            "   AND IH.INVOICETYPE = ?\n" +
                            "   AND IH.INVOICEFREQUENCY_ID = ? \n" +
                            "   AND IH.STATUS_ID <> ?\n" +
                            "   AND IH.DELTOCUSTOMER_LINK_ID = ?\n" +
                            "   AND IL.INVOICELINETYPE_ID = ?\n" +
                            "   AND IL.EXTEND = ?\n");
            int idx = 1;

            // Binds in SQL order: document type 1, invoice type 1, frequency 0, status not
            // cancelled, the customer, line type 7, EXTEND 'Y'.
            stmt.setInt(idx++, 1);
            stmt.setInt(idx++, 1);
            stmt.setLong(idx++, 0);
            stmt.setLong(idx++, getCancelledInvoiceStatusID());
            stmt.setLong(idx++, delToCustomerID);
            stmt.setInt(idx++, 7);
            stmt.setString(idx++, "Y");
            rs = stmt.executeQuery();
            // Any single matching line is enough; the row count and content are not read.
            return rs.next();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // Reached only when the exception handler returns without throwing, so a failed query
        // reads as no replacement found.
        return false;
    }


    @Override
    public int sumOfDeliveredQtysForGarmentWash(
            long delToCustomer,
            long productID,
            long sizeID,
            long fmID,
            Date invoiceDate,
            boolean isLog
    ) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            long settledStatusID = AppServer.getInstance().getStatusID("IN", "2", getSession().getLocale());
            String sqlStatement = " select sum(ilp.deliveredqty) " +
                    " from invoiceline il, invoicelineproduct ilp, invoicelinetype ilt, invoiceheader ih, " +
                    "packingnoteline pnl, packingnote pn, PACKINGNOTELINEDELIVINV pld " +
                    "where il.invoicelinetype_id = ilt.invoicelinetype_id " +
                    " \tand ilp.invoiceline_id = il.invoiceline_id " +
                    " \tand ih.invoiceheader_id = il.invoiceheader_id " +
                    "\t and pld.invoiceheader_id = ih.invoiceheader_id " +
                    " and pnl.packingnoteline_id = pld.packingnoteline_id " +
                    " \tand pnl.packingnote_id = pn.packingnote_id " +
                    "\t \tand ilt.type = ? " +
                    " \tand il.extend = 'N' " +
                    "\tand ih.deltocustomer_link_id = ? " +
                    "\tand pnl.product_id = ? " +
                    (sizeID != pdProductListPerCustomer.getSpecialSizeID() ? "and pnl.sizedefinition_id = ? " : "") +
                    "\tand pnl.product_id = ilp.product_link_id " +
                    "\t\tand pnl.sizedefinition_id = ilp.sizedefinition_link_id " +
                    "\t\tand pnl.finishingmethod_id = ilp.finishingmethod_id " +
                    " \tand pnl.finishingmethod_id = ? " +
                    "\t\tand pnl.invoiceheader_id is null " +
                    "\t " +
                    "\tand ih.status_id != ? " +
                    "\t \tand ih.status_id = ? " +
                    " \tand ih.invoicedate < ? " +
                    (isLog ? "   and pnl.DELIVEREDCOGQTY <=0 " : "");

            stmt = con.prepareStatement(sqlStatement);

            int count = 0;
            int idx = 1;
            stmt.setLong(idx++, 2L);
            stmt.setLong(idx++, delToCustomer);
            stmt.setLong(idx++, productID);
            // This condition must match the one used to build the SQL above, or every later
            // placeholder shifts by one and binds to the wrong column.
            if (sizeID != pdProductListPerCustomer.getSpecialSizeID()) {
                stmt.setLong(idx++, sizeID);
            }
            stmt.setLong(idx++, fmID);
            stmt.setLong(idx++, getCancelledInvoiceStatusID());
            stmt.setLong(idx++, settledStatusID);
            stmt.setDate(idx++, invoiceDate);

            rs = stmt.executeQuery();
            // SUM over no rows yields one row holding SQL NULL, which getInt reads as 0, so no
            // match and a zero total look the same.
            if (rs.next()) {
                count = rs.getInt(1);
            }

            return count;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {

            // Closed by hand instead of through DbUtils, so a close failure is passed to the
            // handler too.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }

        }

        // Reached only after the exception handler returns instead of throwing; -1 lets callers
        // tell a failure from a real zero sum.
        return -1;

    }

    @Override
    public void removeCreditInvoiceLineIDFromOriginalLines(long creditInvoiceheaderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            // Clears the back-link on original lines that point to any line of the given credit
            // invoice, so those lines no longer show as credited; the credit's own lines are not
            // changed.
            String sqlStatement = " update INVOICELINE " +
                    " set CREDITINVOICELINE_ID = null " +
                    " where CREDITINVOICELINE_ID in " +
                    " (select IL.INVOICELINE_ID from INVOICELINE IL where IL.INVOICEHEADER_ID = ?) ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, creditInvoiceheaderID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }
}
