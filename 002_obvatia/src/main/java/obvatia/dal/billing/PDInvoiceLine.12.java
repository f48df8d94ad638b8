package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineAddition;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

@Repository
public final class PDInvoiceLine extends PersistenceDelegate<InvoiceLine> implements IPDInvoiceLine {

    /**
     * Reads the lines of one invoice header for the Rotaform export, leaving out type 18 lines and
     * ordering them by type, subtype and line number. Errors are passed to ExceptionHandlerServer,
     * and whatever lines were read are still returned.
     */
    @Override
    public ArrayList getLinesRotaformExport_NormalInvoice(final long invoiceHeaderID, final Language language) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final ArrayList invLines = new ArrayList();
        try {
			final String sqlStatement = "select il.invoiceline_id, il.linenumber, il.code, il.description, " +
			" il.invoicelinetype_id, ilt.type, " +
			" (select iltd.description from invoicelinetype_desc iltd " +
			"    where iltd.invoicelinetype_id = ilt.invoicelinetype_id and iltd.language_id = ?),  " +
			" il.invoicelinesubtype, il.billedqty, il.price, il.amount, il.discountpercentage " +
			", ilp.pricefactor, " +
			" (select pli.suppressprinting \n " +
								"from plantinvoicelinetype pli, businessunit bu, " +
								"invoiceheader h " +
								" where h.invoicebusinessunit_id=bu.businessunit_id \n " +
								"and bu.plant_id=pli.plant_id \n " +
								"and pli.invoicelinetype_id=il.invoicelinetype_id \n " +
								"and h.invoiceheader_id=il.invoiceheader_id)" +
			"from invoiceline il left outer join invoicelineproduct ilp on il.invoiceline_id = ilp.invoiceline_id " +
			"     , invoicelinetype ilt " +
			"where il.invoiceheader_id = ? " +
			"  and il.invoicelinetype_id = ilt.invoicelinetype_id " +
			"  and ilT.Type <> 18" +
			" order by ilT.Type, il.invoicelinesubtype, IL.LINENUMBER ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, language.getID());
            stmt.setLong(idx++, invoiceHeaderID);
        	int pf   = 0;
            InvoiceLineProduct line = null;
            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;
                line = new InvoiceLineProduct(rs.getLong(idx++));
                line.setLineNumber(rs.getInt(idx++));
                line.setCode(rs.getString(idx++));
                line.setDescription(rs.getString(idx++));
                line.setInvoiceLineType(new InvoiceLineType(rs.getLong(idx++)));
                line.getInvoiceLineType().setType(rs.getInt(idx++));
                if (line.getInvoiceLineType().getType() == 11 && hasEasyCare()) {
                    line.getInvoiceLineType().addDescription(new DescriptionObject('X', language, getResourceBundle("InvoiceLineType_Res").getString("invoiceLineTypeEasyCare")));
                    // The easy-care label replaces the database description for type 11, so the
                    // description column must still be stepped over to keep idx aligned with the
                    // select list.
                    idx++;
                } else {
                    line.getInvoiceLineType().addDescription(new DescriptionObject('X', language, rs.getString(idx++)));
                }
                line.setInvoiceLineSubType(rs.getLong(idx++));
                line.setBilledQty(rs.getDouble(idx++));
                line.setPrice(rs.getDouble(idx++));
                line.setAmount(rs.getDouble(idx++));
                line.setDiscountPercentage(rs.getDouble(idx++));

                // -999 marks a line without a price factor
                pf = rs.getInt(idx++);
                // getInt returns 0 for a SQL null, so wasNull is the only way to tell "no price
                // factor" apart from a factor of 0.
                if (rs.wasNull()) {
                    line.setPriceFactor(-999);
                } else {
                    line.setPriceFactor(pf);
                }
                // The last column is the plant's suppressprinting flag for this line type, taken
                // from the invoice's business unit; it is stored as the line's service value.
                line.setService(rs.getInt(idx++));
                invLines.add(line);
            }
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return invLines;
    }

    /**
     * Reads the lines of the child invoices of a consolidated invoice. The header given itself is
     * left out by the parentinvoiceheader_id <> invoiceheader_id condition, and every line gets
     * the next-period and week data of its own child header.
     */
    @Override
    public ArrayList getLinesRotaformExport_ConsInvoice(final long invoiceHeaderID, final Language language) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final ArrayList invLines = new ArrayList();
        try {
			final String sqlStatement = "select il.invoiceline_id, il.linenumber, il.code, il.description, " +
			" il.invoicelinetype_id, ilt.type, " +
			" (select iltd.description from invoicelinetype_desc iltd " +
			"    where iltd.invoicelinetype_id = ilt.invoicelinetype_id and iltd.language_id = ?),  " +
			" il.invoicelinesubtype, il.billedqty, il.price, il.amount, il.discountpercentage " +
			", h.nextperiodstartdate, h.nextperiodstartweek, h.nextperiodendweek, h.nextperiodnoweeks " +
			", h.startweek, h.endweek " +
			", ilp.pricefactor, " +
			" (select pli.suppressprinting \n " +
								"from plantinvoicelinetype pli, businessunit bu \n " +
								"where h.invoicebusinessunit_id=bu.businessunit_id \n " +
								"and bu.plant_id=pli.plant_id \n " +
								"and pli.invoicelinetype_id=il.invoicelinetype_id \n " +
								"and h.invoiceheader_id=il.invoiceheader_id)" +
			"from invoiceline il left outer join invoicelineproduct ilp on il.invoiceline_id = ilp.invoiceline_id " +
			"     , invoicelinetype ilt, invoiceheader h " +
			"where il.invoiceheader_id = h.invoiceheader_id " +
			"  and h.parentinvoiceheader_id = ? " +
			"  and h.parentinvoiceheader_id <> h.invoiceheader_id " +
			"  and il.invoicelinetype_id = ilt.invoicelinetype_id " +
			"  and ilT.Type <> 18" +
			" order by ilT.Type, il.invoicelinesubtype, IL.LINENUMBER ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, language.getID());
            stmt.setLong(idx++, invoiceHeaderID);
            InvoiceLineProduct line = null;
            Date dDate = null;
        	int pf   = 0;
            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;
                line = new InvoiceLineProduct(rs.getLong(idx++));
                line.setLineNumber(rs.getInt(idx++));
                line.setCode(rs.getString(idx++));
                line.setDescription(rs.getString(idx++));
                line.setInvoiceLineType(new InvoiceLineType(rs.getLong(idx++)));
                line.getInvoiceLineType().setType(rs.getInt(idx++));
                if (line.getInvoiceLineType().getType() == 11 && hasEasyCare()) {
                    line.getInvoiceLineType().addDescription(new DescriptionObject('X', language, getResourceBundle("InvoiceLineType_Res").getString("invoiceLineTypeEasyCare")));
                    // The description column is skipped here as well, so that the later reads stay
                    // on their own columns.
                    idx++;
                } else {
                    line.getInvoiceLineType().addDescription(new DescriptionObject('X', language, rs.getString(idx++)));
                }
                line.setInvoiceLineSubType(rs.getLong(idx++));
                line.setBilledQty(rs.getDouble(idx++));
                line.setPrice(rs.getDouble(idx++));
                line.setAmount(rs.getDouble(idx++));
                line.setDiscountPercentage(rs.getDouble(idx++));
                // The header object carries the parent id passed in, not the child header id,
                // while the period and week values come from the child header of the row.
                line.setInvoiceHeader(new InvoiceHeader(invoiceHeaderID));
                dDate = rs.getDate(idx++);
                if (rs.wasNull()) {
                    line.getInvoiceHeader().setNextPeriodStartDate(null);
                } else {
                    line.getInvoiceHeader().setNextPeriodStartDate(dDate);
                }
                line.getInvoiceHeader().setNextPeriodStartWeek(rs.getInt(idx++));
                line.getInvoiceHeader().setNextPeriodEndWeek(rs.getInt(idx++));
                line.getInvoiceHeader().setNextPeriodNoWeeks(rs.getInt(idx++));
                line.getInvoiceHeader().setStartWeek(rs.getInt(idx++));
                line.getInvoiceHeader().setEndWeek(rs.getInt(idx++));

                pf = rs.getInt(idx++);
                // As in the normal invoice export, -999 marks a line whose left-joined product row
                // gives no price factor.
                if (rs.wasNull()) {
                    line.setPriceFactor(-999);
                } else {
                    line.setPriceFactor(pf);
                }
                // Stores the plant suppressprinting flag of the line type as the line's service
                // value, as in the normal invoice export.
                line.setService(rs.getInt(idx++));

                invLines.add(line);
            }
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return invLines;
    }

    /**
     * Same column layout as the consolidated export, but for one header and without the
     * suppressprinting column, so nothing is read after the price factor.
     */
    @Override
    public ArrayList getLinesRotaformExport_ConsInvoiceLayout3(final long invoiceHeaderID, final Language language) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final ArrayList invLines = new ArrayList();
        try {
			final String sqlStatement = "select il.invoiceline_id, il.linenumber, il.code, il.description, " +
			" il.invoicelinetype_id, ilt.type, " +
			" (select iltd.description from invoicelinetype_desc iltd " +
			"    where iltd.invoicelinetype_id = ilt.invoicelinetype_id and iltd.language_id = ?),  " +
			" il.invoicelinesubtype, il.billedqty, il.price, il.amount, il.discountpercentage " +
			", h.nextperiodstartdate, h.nextperiodstartweek, h.nextperiodendweek, h.nextperiodnoweeks " +
			", h.startweek, h.endweek " +
			", ilp.pricefactor " +
			"from invoiceline il left outer join invoicelineproduct ilp on il.invoiceline_id = ilp.invoiceline_id " +
			"     , invoicelinetype ilt, invoiceheader h " +
			"where il.invoiceheader_id = h.invoiceheader_id " +
			"  and h.invoiceheader_id = ? " +
			"  and il.invoicelinetype_id = ilt.invoicelinetype_id " +
			"  and ilT.Type <> 18" +
			" order by ilT.Type, il.invoicelinesubtype, IL.LINENUMBER ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, language.getID());
            stmt.setLong(idx++, invoiceHeaderID);
            InvoiceLineProduct line = null;
            Date dDate = null;
        	int pf = 0;
            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;
                line = new InvoiceLineProduct(rs.getLong(idx++));
                line.setLineNumber(rs.getInt(idx++));
                line.setCode(rs.getString(idx++));
                line.setDescription(rs.getString(idx++));
                line.setInvoiceLineType(new InvoiceLineType(rs.getLong(idx++)));
                line.getInvoiceLineType().setType(rs.getInt(idx++));
                if (line.getInvoiceLineType().getType() == 11 && hasEasyCare()) {
                    line.getInvoiceLineType().addDescription(new DescriptionObject('X', language, getResourceBundle("InvoiceLineType_Res").getString("invoiceLineTypeEasyCare")));
                    // The description column is skipped even when the easy-care label is used, so
                    // that the subtype and later columns are read from the right positions.
                    idx++;
                } else {
                    line.getInvoiceLineType().addDescription(new DescriptionObject('X', language, rs.getString(idx++)));
                }
                line.setInvoiceLineSubType(rs.getLong(idx++));
                line.setBilledQty(rs.getDouble(idx++));
                line.setPrice(rs.getDouble(idx++));
                line.setAmount(rs.getDouble(idx++));
                line.setDiscountPercentage(rs.getDouble(idx++));
                line.setInvoiceHeader(new InvoiceHeader(invoiceHeaderID));
                dDate = rs.getDate(idx++);
                if (rs.wasNull()) {
                    line.getInvoiceHeader().setNextPeriodStartDate(null);
                } else {
                    line.getInvoiceHeader().setNextPeriodStartDate(dDate);
                }
                line.getInvoiceHeader().setNextPeriodStartWeek(rs.getInt(idx++));
                line.getInvoiceHeader().setNextPeriodEndWeek(rs.getInt(idx++));
                line.getInvoiceHeader().setNextPeriodNoWeeks(rs.getInt(idx++));
                line.getInvoiceHeader().setStartWeek(rs.getInt(idx++));
                line.getInvoiceHeader().setEndWeek(rs.getInt(idx++));

                pf = rs.getInt(idx++);
                // -999 marks a line without a price factor, since getInt alone would give 0 for
                // null.
                if (rs.wasNull()) {
                    line.setPriceFactor(-999);
                } else {
                    line.setPriceFactor(pf);
                }

                invLines.add(line);
            }
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return invLines;
    }
    
    /**
     * Returns one addition per invoice line, wearer employment and sequence number. The quantity
     * is the minimum over the grouped weeks, and the number of weeks counts distinct yyyyww
     * values. Rows are sorted by wearer name, employment link, code, minyearweek and year.
     */
    @Override
    public ArrayList getLinesRotaformExport_Additions(final long invoiceHeaderID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final ArrayList additions = new ArrayList();
        try {
			final String sqlStatement = " select il.linenumber, ILADD.weareremployment_link_id, " +
			"       (CASE WHEN (welk.wearername is null) THEN '' " +
			"               ELSE welk.wearername END) wearername, " +
			"        il.code, il.description, iladd.minyearweek, iladd.year, iladd.week, ILADD.NO_OF_WEEKS, " +
			"        iladd.quantity, il.price, ILADD.sequencenumber, \t\t\t\t(select pli.suppressprinting \n " +
			"                                        from plantinvoicelinetype pli, invoiceheader ih, businessunit bu \n " +
			"                     where ih.invoicebusinessunit_id=bu.businessunit_id \n " +
			"                     and bu.plant_id=pli.plant_id \n " +
			"                     and pli.invoicelinetype_id=il.invoicelinetype_id \n " +
			"                     and ih.invoiceheader_id=il.invoiceheader_id), il.extend \n" +
			"from invoiceline il, " +
			"     (select ia.invoiceline_id, ia.weareremployment_link_id, ia.sequencenumber, \t" +
			"      MIN(ia.year) YEAR, MIN(ia.week) WEEK, MIN(ia.year*100+ia.week) minyearweek, " +
			"        MIN(ia.quantity) QUANTITY, COUNT(distinct (IA.YEAR*100+IA.WEEK)) NO_OF_WEEKS" +
			"      from invoicelineaddition ia  " +
			"      group by ia.invoiceline_id, ia.weareremployment_link_id, ia.sequencenumber) " +
			"      iladd    " +
			" left outer join weareremployment_link welk " +
			"      on iladd.weareremployment_link_id = welk.weareremployment_link_id" +
			" where il.invoiceheader_id = ? " +
			" and il.invoiceline_id = iladd.invoiceline_id " +
			" order by 3, 2, 4, 6, 7, 10 ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            long id = -1;
            stmt.setLong(idx++, invoiceHeaderID);
        	int minyearweek = 0;
            InvoiceLineAddition line = null;
            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;
                line = new InvoiceLineAddition();
                line.setInvoiceLine(new InvoiceLineProduct());
                line.getInvoiceLine().setLineNumber(rs.getInt(idx++));
                line.setWearerEmployment(new WearerEmployment());
                id = rs.getLong(idx++);
                // A null wearer employment link is stored as -1, because getLong would give 0.
                if (rs.wasNull()) {
                    id = -1;
                }
                line.getWearerEmployment().setID(id);
                line.getWearerEmployment().setWearer(new Wearer());
                line.getWearerEmployment().getWearer().setFullName(rs.getString(idx++));
                line.getInvoiceLine().setCode(rs.getString(idx++));
                line.getInvoiceLine().setDescription(rs.getString(idx++));
                // year and week are taken from minyearweek (yyyyww); their own columns are skipped
                minyearweek = rs.getInt(idx++);
                int week = minyearweek % 100;
                // Splits a yyyyww value into its parts, e.g. 202407 gives week 7 and year 2024.
                // The year and week columns are skipped because the separately taken minimums of
                // year and week can come from different rows, while minyearweek is the earliest
                // real week.
                int year = (minyearweek - minyearweek % 100) / 100;
                line.setYear(year); idx++;
                line.setWeek(week); idx++;
                line.setNumberOfDistinctWeeks(rs.getInt(idx++));
                line.setQuantity(rs.getDouble(idx++));
                line.getInvoiceLine().setPrice(rs.getDouble(idx++)); 
                line.setSequenceNumber(rs.getInt(idx++));
                line.setPlantSuppressPrinting(rs.getInt(idx++));
                // Only an extend value of exactly "Y" counts as extended, so null or any other
                // value gives false.
                line.setExtended("Y".equals(rs.getString(idx++)));
                additions.add(line);
            }
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return additions;
    }
    
    /**
     * Sums quantity and amount of the extended, non-type-18 lines over all child invoices of the
     * parent, with one row for each line type, subtype, code, description, tax group, price and
     * discount.
     */
    @Override
    public ArrayList getAllLinesForConsolidatedVolvoExport(final long parentInvoiceHeaderID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final ArrayList lines = new ArrayList();
        try {
			final String sqlStatement = "select il.code, il.description, il.price, il.discountpercentage, " +
			"        sum(il.billedqty), sum(il.amount), " +
			"        il.taxgroupcode " +
			" from invoiceheader ih, invoiceline il, invoicelinetype ilt " +
			" where ih.invoiceheader_id = il.invoiceheader_id " +
			"       and il.invoicelinetype_id = ilt.invoicelinetype_id " +
			"       and ilt.type <> ? " +
			"       and il.extend = 'Y' " +
			"       and ih.parentinvoiceheader_id = ? " +
			"group by il.invoicelinetype_id, il.invoicelinesubtype, il.code, il.description, il.taxgroupcode, il.price, il.discountpercentage ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            double price = 0;
            String str = null;
            // Type 18 lines are left out here and are read separately by
            // getAllTaxLinesForVolvoExport.
            stmt.setInt(idx++, 18);
            stmt.setLong(idx++, parentInvoiceHeaderID);
            InvoiceLineProduct line = null;
            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;
                line = new InvoiceLineProduct();
                line.setCode(rs.getString(idx++));
                line.setDescription(rs.getString(idx++));
                price = rs.getDouble(idx++);
                // A null price becomes 0, since price is part of the grouping and may be null.
                if (!rs.wasNull()) {
                    line.setPrice(price);
                } else {
                    line.setPrice(0);
                }
                line.setDiscountPercentage(rs.getDouble(idx++));
                line.setBilledQty(rs.getDouble(idx++));
                line.setAmount(rs.getDouble(idx++));
                str = rs.getString(idx++);
                // Lines without a tax group code get a null TaxGroup instead of one with an empty
                // code.
                if (!rs.wasNull() && str != null) {
                    line.setTaxGroup(new TaxGroup());
                    line.getTaxGroup().setCode(str);
                } else {
                    line.setTaxGroup(null);
                }
                lines.add(line);
            }
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return lines;
    }
    
    /**
     * Same as the consolidated export, but per line for a single header, and the product, size and
     * finishing ids are added when an invoicelineproduct row exists.
     */
    @Override
    public ArrayList getAllLinesForVolvoExport(final long invoiceHeaderID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final ArrayList lines = new ArrayList();
        try {
			final String sqlStatement = "select ilp.invoiceline_id, ilp.product_link_ID, ilp.sizedefinition_link_id, ilp.finishingmethod_id, il.code, il.description, il.price, il.discountpercentage, \n" +
			"        il.billedqty, il.amount, \n" +
			"        il.taxgroupcode \n" +
			" from invoiceheader ih, invoiceline il left outer join invoicelineproduct ilp on il.invoiceline_id = ilp.invoiceline_id, invoicelinetype ilt \n" +
			" where ih.invoiceheader_id = il.invoiceheader_id \n" +
			"       and il.invoicelinetype_id = ilt.invoicelinetype_id \n" +
			"       and ilt.type <> ? \n" +
			"       and il.extend = 'Y' \n" +
			"       and ih.invoiceheader_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            double price = 0;
            String str = null;
            stmt.setInt(idx++, 18);
            stmt.setLong(idx++, invoiceHeaderID);
            InvoiceLineProduct line = null;
            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;
                // The invoiceline_id column of invoicelineproduct is read as a string so that null
                // can be told apart from zero before parsing.
                if (rs.getString(idx) != null) {// null when the line has no product row
                    line = new InvoiceLineProduct(Integer.parseInt(rs.getString(idx++)));
                    line.setProduct(new Product(rs.getLong(idx++)));
                    line.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                    line.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
                } else {
                    line = new InvoiceLineProduct();
                    // Skips the four invoicelineproduct columns, which the left outer join leaves
                    // null for lines without a product row, so that code is read from the fifth
                    // column.
                    idx = idx + 4;
                }
                line.setCode(rs.getString(idx++));
                line.setDescription(rs.getString(idx++));
                price = rs.getDouble(idx++);
                if (!rs.wasNull()) {
                    line.setPrice(price);
                } else {
                    line.setPrice(0);
                }
                line.setDiscountPercentage(rs.getDouble(idx++));
                line.setBilledQty(rs.getDouble(idx++));
                line.setAmount(rs.getDouble(idx++));
                str = rs.getString(idx++);
                if (!rs.wasNull() && str != null) {
                    line.setTaxGroup(new TaxGroup());
                    line.getTaxGroup().setCode(str);
                } else {
                    line.setTaxGroup(null);
                }
                lines.add(line);
            }
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return lines;
    }

    /**
     * Reads only the type 18 lines of one header with their over-amount and percentage, and null
     * values become 0. The inner join means type 18 lines without an invoicelinevarious row are
     * not returned.
     */
    @Override
    public ArrayList getAllTaxLinesForVolvoExport(final long invoiceHeaderID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final ArrayList lines = new ArrayList();
        try {
			final String sqlStatement = "select il.code, il.description, il.amount, ilv.overamount, ilv.percentage \n" +
			" from invoiceheader ih, invoiceline il, invoicelinevarious ilv, invoicelinetype ilt \n" +
			" where ih.invoiceheader_id = il.invoiceheader_id \n" +
			"       and il.invoiceline_id = ilv.invoiceline_id \n" +
			"       and il.invoicelinetype_id = ilt.invoicelinetype_id \n" +
			"       and ilt.type = ? \n" +
			"       and ih.invoiceheader_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            double price = 0;
            String str = null;
            stmt.setInt(idx++, 18);
            stmt.setLong(idx++, invoiceHeaderID);
            InvoiceLineVarious line = null;
            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;
                line = new InvoiceLineVarious();
                line.setCode(rs.getString(idx++));
                line.setDescription(rs.getString(idx++));
                line.setAmount(rs.getDouble(idx++));
                price = rs.getDouble(idx++);
                if (!rs.wasNull()) {
                    line.setOverAmount(price);
                } else {
                    line.setOverAmount(0);
                }
                price = rs.getDouble(idx++);
                if (!rs.wasNull()) {
                    line.setPercentage(price);
                } else {
                    line.setPercentage(0);
                }
                lines.add(line);
            }
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return lines;
    }
}
