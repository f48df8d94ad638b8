package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineAddition;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.OutOfCirculationHistory;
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

/**
 * Reads invoice lines and the rows attached to them for cost center reports, line additions and
 * the EDIFakt Seeburger export. Every method works on the connection of the current Transaction,
 * closes only its own statement and result set, and passes failures to
 * ExceptionHandlerServer.handle; if that returns, the method returns null, or 0 for the tax query.
 */
@Repository
public final class PDInvoiceLine extends PersistenceDelegate<InvoiceLine> implements IPDInvoiceLine {

    /**
     * Returns the cost center report rows of the line, ordered by year and week. Rows whose cost
     * center link has no COSTCENTER match are left out by the join.
     */
    @Override
    public ArrayList getCostCenterReportLines(long invoiceLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            final String sqlStatement = "select CRI.COSTCENTER_LINK_ID, CC.CODE, CC.DESCRIPTION, CRI.QUANTITY, CRI.YEAR, CRI.WEEK, CRI.SYSTEMUSER_ID, CRI.TIMESTAMP, CRI.AMOUNT, CRI.MINIMUMQTY, CRI.DELIVEREDQTY from COSTREPORTINFO CRI, COSTCENTER CC"
                    + " where CRI.INVOICELINE_ID = ? and CRI.COSTCENTER_LINK_ID = CC.COSTCENTER_ID order by CRI.YEAR, CRI.WEEK ";
            stmt = con.prepareStatement(sqlStatement);
            int j = 1;
            stmt.setLong(j++, invoiceLineID);
            rs = stmt.executeQuery();
            ArrayList result = new ArrayList();
            while (rs.next()) {
                CostCenterReport cri = new CostCenterReport();
                j = 1;
                cri.setCostCenter(new CostCenter(rs.getLong(j++)));
                cri.getCostCenter().setCode(rs.getString(j++));
                cri.getCostCenter().setDescription(rs.getString(j++));
                cri.setQuantity(rs.getDouble(j++));
                cri.setYear(rs.getInt(j++));
                cri.setWeek(rs.getInt(j++));
                cri.setSystemUserID(rs.getLong(j++));
                cri.setTimestamp(rs.getTimestamp(j++));
                cri.setAmount(rs.getDouble(j++));
                cri.setMinimumQty(rs.getDouble(j++));
                cri.setDeliveredQty(rs.getDouble(j++));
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
     * Returns the additions of the line in the order the database delivers them, since the query
     * has no order by.
     */
    @Override
    public ArrayList getInvoiceLinesAddition(long invoiceLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            final String sqlStatement = "select ILA.WEAREREMPLOYMENT_LINK_ID, ILA.QUANTITY, ILA.YEAR, ILA.WEEK, ILA.SYSTEMUSER_ID, ILA.TIMESTAMP, ILA.SEQUENCENUMBER from INVOICELINEADDITION ILA"
                    + " where ILA.INVOICELINE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            int j = 1;
            stmt.setLong(j++, invoiceLineID);
            rs = stmt.executeQuery();
            ArrayList result = new ArrayList();
            while (rs.next()) {
                InvoiceLineAddition ila = new InvoiceLineAddition();
                j = 1;
                long weID = rs.getLong(j++);
                // A null employment link leaves the addition without a WearerEmployment, rather
                // than creating one with id 0.
                if (!rs.wasNull()) {
                    ila.setWearerEmployment(new WearerEmployment(weID));
                }
                ila.setQuantity(rs.getDouble(j++));
                ila.setYear(rs.getInt(j++));
                ila.setWeek(rs.getInt(j++));
                ila.setSystemUserID(rs.getLong(j++));
                ila.setTimestamp(rs.getTimestamp(j++));
                ila.setSequenceNumber(rs.getInt(j++));
                result.add(ila);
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
     * Returns one copy of the header per billing year/week, each holding the product lines for
     * that week. The list is empty when nothing qualifies.
     */
    @Override
    public ArrayList getLinesForEDIFaktSeeburger(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select CRI.YEAR, CRI.WEEK, IL.INVOICELINE_ID, IL.INVOICELINETYPE_ID, IL.LINENUMBER, IL.CODE, IL.DESCRIPTION, IL.PRICE, IL.DISCOUNTPERCENTAGE, ILP.PRODUCT_LINK_ID, ILP.SIZEDEFINITION_LINK_ID, ILP.FINISHINGMETHOD_ID, IL.TAXGROUPCODE, sum(CRI.QUANTITY), sum(CRI.AMOUNT)"
                    + " from COSTREPORTINFO CRI, INVOICELINE IL, INVOICELINEPRODUCT ILP"
                    + " where CRI.INVOICELINE_ID = IL.INVOICELINE_ID and IL.INVOICELINE_ID = ILP.INVOICELINE_ID and IL.INVOICEHEADER_ID = ? and IL.EXTEND = 'Y' and IL.INVOICELINETYPE_ID in ( 1, 2, 5 )"
                    + " group by CRI.YEAR, CRI.WEEK, IL.INVOICELINE_ID, IL.INVOICELINETYPE_ID, IL.LINENUMBER, IL.CODE, IL.DESCRIPTION, IL.PRICE, IL.DISCOUNTPERCENTAGE, ILP.PRODUCT_LINK_ID, ILP.SIZEDEFINITION_LINK_ID, ILP.FINISHINGMETHOD_ID, IL.TAXGROUPCODE order by 1, 2 ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceHeader.getID());
            rs = stmt.executeQuery();
            ArrayList result = new ArrayList();
            int lastYear = 0;
            int lastWeek = 0;
            InvoiceHeader ih = null;
            while (rs.next()) {
                double qty = rs.getDouble(14);
                // Lines without quantity are skipped, except those of line type 10
                if (qty == 0 && 10L != rs.getLong(4)) {
                    continue;
                }
                int year = rs.getInt(1);
                int week = rs.getInt(2);
                // Each year/week group gets its own copy of the invoice header
                if ((year != lastYear) || (week != lastWeek)) {
                    lastYear = year;
                    lastWeek = week;
                    ih = (InvoiceHeader)invoiceHeader.makeCopy();
                    // The invoice date of each group is day 2 of that year/week.
                    ih.setInvoiceDate(ABSUtil.getDateFromYearWeekDay(year, week, 2));
                    ih.setInvoiceLines(new ArrayList());
                    result.add(ih);
                }
                // Columns 1 and 2 (year and week) were read above, so the line fields start at
                // column 3.
                int j = 3;
                InvoiceLineProduct ilp = new InvoiceLineProduct(rs.getLong(j++));
                ilp.setInvoiceLineType(new InvoiceLineType(rs.getLong(j++)));
                ilp.setLineNumber(rs.getInt(j++));
                ilp.setCode(rs.getString(j++));
                ilp.setDescription(rs.getString(j++));
                ilp.setPrice(rs.getDouble(j++));
                ilp.setDiscountPercentage(rs.getDouble(j++));
                long id = rs.getLong(j++);
                // getLong returns 0 for SQL NULL, so wasNull is what decides whether a reference
                // object is created.
                ilp.setProduct((rs.wasNull()) ? null : new Product(id));
                id = rs.getLong(j++);
                ilp.setSizeDefinition((rs.wasNull()) ? null : new SizeDefinition(id));
                id = rs.getLong(j++);
                ilp.setFinishingMethod((rs.wasNull()) ? null : new FinishingMethod(id));
                String taxGroupCode = rs.getString(j++);
                if (!rs.wasNull()) {
                    ilp.setTaxGroup(new TaxGroup());
                    ilp.getTaxGroup().setCode(taxGroupCode);
                }
                ilp.setBilledQty(qty);
                ilp.setAmount(rs.getDouble(j++));
                // A type 10 line is sent as a single unit priced at its amount. For example, an
                // amount of 42.50 becomes price 42.50 with billed quantity 1.
                if (ilp.getInvoiceLineType().getID() == 10L) {
                    ilp.setPrice(ilp.getAmount());
                    ilp.setBilledQty(1);
                }
                ih.getInvoiceLines().add(ilp);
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
     * Only the first type 10 line of the header is returned, as one unit priced at its amount.
     * Returns null when there is none.
     */
    @Override
    public InvoiceLineProduct getResidualLineForEDIFaktSeeburger(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select IL.INVOICELINE_ID, IL.INVOICELINETYPE_ID, IL.LINENUMBER, IL.CODE, IL.DESCRIPTION, IL.PRICE, IL.DISCOUNTPERCENTAGE, IL.TAXGROUPCODE, IL.AMOUNT"
                    + " from INVOICELINE IL"
                    + " where IL.INVOICEHEADER_ID = ? and IL.EXTEND = 'Y' and IL.INVOICELINETYPE_ID = 10 ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceHeader.getID());
            rs = stmt.executeQuery();
            InvoiceLineProduct ilp = null;
            // Any further type 10 rows are ignored.
            if (rs.next()) {
                int j = 1;
                ilp = new InvoiceLineProduct(rs.getLong(j++));
                ilp.setInvoiceLineType(new InvoiceLineType(rs.getLong(j++)));
                ilp.setLineNumber(rs.getInt(j++));
                ilp.setCode(rs.getString(j++));
                ilp.setDescription(rs.getString(j++));
                ilp.setPrice(rs.getDouble(j++));
                ilp.setDiscountPercentage(rs.getDouble(j++));
                String taxGroupCode = rs.getString(j++);
                if (!rs.wasNull()) {
                    ilp.setTaxGroup(new TaxGroup());
                    ilp.getTaxGroup().setCode(taxGroupCode);
                }
                ilp.setAmount(rs.getDouble(j++));
                ilp.setPrice(ilp.getAmount());
                ilp.setBilledQty(1);
            }
            return ilp;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Returns one header copy per out-of-circulation year/week, each holding
     * OutOfCirculationHistory entries in place of regular invoice lines.
     */
    @Override
    public ArrayList getResValueLinesForEDIFaktSeeburger(InvoiceHeader invoiceHeader, long plantLanguageID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "SELECT och.outofcircyear, och.outofcircweek, och.outofcircdate, och.outofcirculationhistory_id,"
                    + "        och.quantity, och.amount, och.residualvalue,"
                    + "        och.product_link_id, p.code , (select pd.description from product_link_desc pd, languages l  "
                    + "                where pd.product_link_id = p.product_link_id and pd.language_id = l.language_id and l.code = cl.languagecode) c_desc , (select pd.description from product_link_desc pd where pd.product_link_id = p.product_link_id and pd.language_id = "+ plantLanguageID +") p_desc , sl.sizedefinition_link_id, sl.code ,"
                    + " cu.currency_id, cu.invoiceamountdecimals, cu.decimals ,"
                    + " och.weareremployment_link_id, we.wearer_id, wel.wearername"
                    + " FROM outofcirculationhistory och  left outer join (weareremployment_link wel "
                    + "        left outer join weareremployment we on we.weareremployment_id = wel.weareremployment_id) "
                    + "        on wel.weareremployment_link_id = och.weareremployment_link_id ,"
                    + " product_link p, customer_link cl, sizedefinition_link sl, currency cu , invoiceheader ih"
                    + " where och.invoiceheader_id = ? and"
                    + "        och.status = " + 0 + " and och.chargetype = " + 1 + " and"
                    + "        p.product_link_id = och.product_link_id and"
                    + "        sl.sizedefinition_link_id = och.sizedefinition_link_id and"
                    + "       cl.customer_link_id = och.customer_link_id"
                    + "       and cu.currency_id = ih.currency_id"
                    + "       and ih.invoiceheader_id = och.invoiceheader_id"
                    + "       and och.amount > 0 order by 1, 2 ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceHeader.getID());
            rs = stmt.executeQuery();
            ArrayList result = new ArrayList();
            int lastYear = 0;
            int lastWeek = 0;
            InvoiceHeader ih = null;
            while (rs.next()) {
                int year = rs.getInt(1);
                int week = rs.getInt(2);
                // Each year/week group gets its own copy of the invoice header
                if ((year != lastYear) || (week != lastWeek)) {
                    lastYear = year;
                    lastWeek = week;
                    ih = (InvoiceHeader)invoiceHeader.makeCopy();
                    Date ocdate = rs.getDate(3);
                    // The group date comes from the out-of-circulation date itself, converted to
                    // its year-of-week and week and then to day 2 of that week. It does not come
                    // from the year and week columns.
                    ih.setInvoiceDate(ABSUtil.getDateFromYearWeekDay(ABSUtil.getYearNumberOfWeek(ocdate), ABSUtil.getWeekNumber(ocdate), 2));
                    ih.setInvoiceLines(new ArrayList());
                    result.add(ih);
                }
                // Columns 1 to 3 are read separately (year, week, date), so the history fields
                // start at column 4.
                int j = 4;
                OutOfCirculationHistory och = new OutOfCirculationHistory(rs.getLong(j++));
                och.setOutOfCircYear(year);
                och.setOutOfCircWeek(week);
                och.setOutOfCircDate(rs.getTimestamp(3));
                och.setQuantity(rs.getInt(j++));
                och.setAmount(rs.getDouble(j++));
                och.setResidualValue(rs.getDouble(j++));
                Product p = new Product(rs.getLong(j++));
                p.setCode(rs.getString(j++));
                // Customer language description first, plant language description as fallback
                String hlpDesc = rs.getString(j++);
                // wasNull refers to the description just read. When the customer language has no
                // description, or it is empty, the plant language description in the next column
                // is used instead.
                if (rs.wasNull() || hlpDesc == null || hlpDesc.equals("")) {
                    hlpDesc = rs.getString(j);
                }
                // The column index moves past the plant description whether or not it was read, so
                // the columns after it stay aligned.
                j++;
                // If the fallback was not read, wasNull still refers to the customer description;
                // in both cases a null or empty result becomes "".
                if (rs.wasNull() || hlpDesc==null || hlpDesc.equals("")) {
                    hlpDesc = "";
                }
                p.addDescription(new DescriptionObject('X', new Language(plantLanguageID), hlpDesc));
                och.setProduct(p);
                SizeDefinition s = new SizeDefinition(rs.getLong(j++));
                s.setCode(rs.getString(j++));
                och.setSizeDefinition(s);
                Currency cu = new Currency(rs.getLong(j++));
                cu.setInvoiceAmountDecimals(rs.getInt(j++));
                cu.setDecimals(rs.getInt(j++));
                och.setCurrency(cu);
                long id = rs.getLong(j++);
                // The wearer id and name columns are read only when a wearer employment link
                // exists.
                if (!rs.wasNull()) {
                    och.setWearerEmployment(new WearerEmployment(id));
                    id = rs.getLong(j++);
                    // An employment without a wearer gets a Wearer with id -1 instead of 0.
                    if (rs.wasNull()) {
                        id = -1;
                    }
                    och.getWearerEmployment().setWearer(new Wearer(id));
                    och.getWearerEmployment().getWearer().setFullName(rs.getString(j++));
                }
                ih.getInvoiceLines().add(och);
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
     * Returns the highest percentage on type 18 lines of invoices that have status code '2', fall
     * within the given dates (both ends inclusive), and belong to the current business unit and
     * the given master account.
     */
    @Override
    public double getTaxPercForEDIFaktSeeburger(long masterAccountID, Date startDate, Date endDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select max(ILV.PERCENTAGE)"
                    + " from INVOICELINE IL, INVOICELINEVARIOUS ILV, INVOICEHEADER IH, CUSTOMER DEBT, STATUS"
                    + " where ILV.INVOICELINE_ID = IL.INVOICELINE_ID and IL.INVOICELINETYPE_ID = 18 and IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID and IH.INVOICEBUSINESSUNIT_ID = ? and IH.INVOICEDATE >= ? and IH.INVOICEDATE <= ? and IH.STATUS_ID = STATUS.STATUS_ID "
                    + "and STATUS.CODE = '2' "
                    + "and IH.BILLTOCUSTOMER_LINK_ID = DEBT.CUSTOMER_ID "
                    + "and DEBT.MASTERACCOUNT_ID = ? and DEBT.MASTERACCOUNT <> 1 ";
            stmt = con.prepareStatement(sqlStatement);
            // The business unit is taken from the session, not from a parameter.
            stmt.setLong(1, getSession().getCurrentBusinessUnit().getID());
            stmt.setDate(2, startDate);
            stmt.setDate(3, endDate);
            stmt.setLong(4, masterAccountID);
            rs = stmt.executeQuery();
            // max over no rows still yields one row holding NULL, and getDouble turns that into 0.
            if (rs.next()) {
                return rs.getDouble(1);
            } else {
                return 0;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

}
