package obvatia.dal.billing;

import obvatia.bl.HelperService;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomerInvLineTypeTogDef;
import obvatia.dal.customer.IPDCustomerProductTogDef;
import obvatia.dal.customer.IPDCustomerSpecialChargeTogDef;
import obvatia.dal.customer.IPDCustomerWeighingCategTogDef;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import org.springframework.stereotype.Repository;

@Repository
public final class PDInvoiceLine extends PersistenceDelegate<InvoiceLine> implements IPDInvoiceLine {

    private IPDCustomerInvLineTypeTogDef pdCustomerInvLineTypeTogDef;

    private IPDCustomerProductTogDef pdCustomerProductTogDef;

    private IPDCustomerSpecialChargeTogDef pdCustomerSpecialChargeTogDef;

    private IPDCustomerWeighingCategTogDef pdCustomerWeighingCategTogDef;

    private IPDTurnoverGroup pdTurnoverGroup;

    /**
     * Bepaal turnovergroep voor de invoorlijn.
     */
    @Override
    public void determineTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, int invLineType,
                                                     TurnoverGroup turnoverGroups[]) throws ServerArchipelException {

        // Ophalen turnovergroup code van invoorlijn
        String tgCodeA = pdTurnoverGroup.getTurnoverGroupCodeForInvoiceLineType(invLineType);
        // Ophalen turnovergroup code van huurproduct
        String tgCodeB = "";
        // Only product lines with a product contribute the second half of the code; for all other
        // lines it stays empty.
        if (invoiceline instanceof InvoiceLineProduct && ((InvoiceLineProduct) invoiceline).getProduct() != null) {
            tgCodeB = pdTurnoverGroup.getRentTurnoverGroupCodeForProduct(((InvoiceLineProduct) invoiceline).getProduct().getID());
        }
        // Opbouw van nieuwe turnovergroup code
        String newTgCode = "";
        // Keeps only the first five characters of the line-type code, e.g. "ABCDE-X" gives
        // "ABCDE"; a shorter code leaves this part empty.
        if (tgCodeA.length() >= 5) {
            newTgCode = tgCodeA.substring(0, 5);
        }
        // Appends a dot and the last four characters of the rent product code, e.g. "ABCDE" and
        // "P0012345" give "ABCDE.2345". If either part is missing, the lookup runs with a partial
        // or empty code.
        if (tgCodeB.length() >= 4) {
            newTgCode = newTgCode + "." + tgCodeB.substring(tgCodeB.length() - 4);
        }
        // Bepaal id van nieuwe turnovergroup
        long tgID = -1;
        // Any lookup failure lands in the catch below, where the line gets the default group for
        // its line type instead.
        try {
            tgID = HelperService.getIDByCode(
                    "TURNOVERGROUP",
                    "CODE",
                    "TURNOVERGROUP_ID",
                    newTgCode);
            invoiceline.setTurnoverGroup(new TurnoverGroup(tgID));
        } catch (Exception ex) {
            // The defaults array is indexed by the line type, so it must hold an entry at every
            // type this method is called with, or this throws ArrayIndexOutOfBoundsException.
            invoiceline.setTurnoverGroup(turnoverGroups[invLineType]);
            // Turnover group {0} is niet gedefinieerd
            ExceptionHandlerServer.addToLog(getServerResourceBundle().getString("msgTurnoverGroup") + " " +
                    newTgCode + " " + getServerResourceBundle().getString("msgNotDefinedTg"), false, 2, true);
        }
    }

    /**
     * Geeft de turnovergroup van een bepaalde specialcharge
     *
     * @param specialChargeCode String
     * @return TurnoverGroup
     * @throws ServerArchipelException bij een fout
     */
    private TurnoverGroup getTGOfSpecialCharge(String specialChargeCode) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        TurnoverGroup tg = null;
        try {
            stmt = conn.prepareStatement(
                    "select turnovergroup_id" +
                            " from specialcharge" +
                            " where code = ?"
            );
            stmt.setString(1, specialChargeCode);
            rs = stmt.executeQuery();
            // A missing special charge row is raised as NO_DATA_FOUND and goes through the
            // handler. A row whose group column is NULL returns null, not an exception.
            if (rs.next()) {
                tg = new TurnoverGroup(rs.getLong(1));
                // getLong returns 0 for SQL NULL, so wasNull is the only way to tell "no group"
                // apart from group id 0.
                if (rs.wasNull()) {
                    tg = null;
                }
            } else {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Also null when the handler swallows the NO_DATA_FOUND raised above, so callers must
        // check for null.
        return tg;
    }

    /**
     * Vul de klant turnovergroep per factuurlijn.
     */
    @Override
    public void fillCustomerTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, Customer customer,
                                                        Currency currency, boolean isTaxDefinitionUS,
                                                        boolean getTurnoverGroupOnCustomerLevel)
            throws ServerArchipelException {
        // With the US tax definition, the whole amount goes to one key,
        // "turnoverGroupId||currentBuId", and customer-level definitions are never used. This path
        // needs a turnover group on the line.
        if (isTaxDefinitionUS) {
            HashMap map = new HashMap(1);
            map.put(invoiceline.getTurnoverGroup().getID() + "||" + getSession().getCurrentBusinessUnit().getID(), invoiceline.getAmount());
            invoiceline.setAmountPerCustomerTurnoverGroupAndBU(map);
        } else {
            // Default amount per customer turnover group, toepassen op invoiceline
            if (getTurnoverGroupOnCustomerLevel) {
                // Dispatches on the invoice line type id to the customer definition table for that
                // kind of line. Types not listed clear the map, so the fallback below applies.
                switch ((int) invoiceline.getInvoiceLineType().getID()) {
                    case 1:
                        // Type 1 lines whose header has a next period start date, and whose
                        // subtype is 8, 4 or 0, skip the customer product definition. All other
                        // type 1 lines fall through to the product handling of case 2.
                        if (invoiceline.getInvoiceHeader().getNextPeriodStartDate() != null &&
                                (invoiceline.getInvoiceLineSubType() == 8L ||
                                        invoiceline.getInvoiceLineSubType() == 4L ||
                                        invoiceline.getInvoiceLineSubType() == 0L)) {
                            invoiceline.setAmountPerCustomerTurnoverGroupAndBU(null);
                            break;
                        }
                        // fall through: verder per product
                    case 2:
                    case 5:
                    case 7:
                    case 8:
                        // The cast assumes every line of types 1, 2, 5, 7 and 8 is an
                        // InvoiceLineProduct; any other class throws ClassCastException.
                        if (((InvoiceLineProduct) invoiceline).getProduct() != null) {
                            // Bij een model wordt het bovenliggende product gebruikt
                            invoiceline.setAmountPerCustomerTurnoverGroupAndBU(
                                    pdCustomerProductTogDef.getCustomerProductTogForInvoiceLine(
                                            customer.getID(),
                                            ((InvoiceLineProduct) invoiceline).getProduct().isModel() ?
                                                    ((InvoiceLineProduct) invoiceline).getProduct().
                                                            getParentProduct().getID() :
                                                    ((InvoiceLineProduct) invoiceline).getProduct().getID(),
                                            invoiceline.getInvoiceLineType().getID(),
                                            invoiceline.getAmount(),
                                            currency.getInvoiceAmountDecimals(),
                                            invoiceline.getInvoiceLineSubType(),
                                            invoiceline.getAllInvoiceLineActivities(), invoiceline));
                        }
                        break;
                    // Weighing category lines are also cast to InvoiceLineProduct and need a
                    // weighing category, or this throws NullPointerException.
                    case 3:
                    case 4:
                        invoiceline.setAmountPerCustomerTurnoverGroupAndBU(
                                pdCustomerWeighingCategTogDef.getCustomerProductTogForInvoiceLine(
                                        customer.getID(),
                                        ((InvoiceLineProduct) invoiceline).getWeighingCategory().getID(),
                                        invoiceline.getAmount(),
                                        currency.getInvoiceAmountDecimals(),
                                        invoiceline.getAllInvoiceLineActivities()));
                        break;
                    case 6:
                    case 10:
                    case 11:
                    case 12:
                    case 17:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                        invoiceline.setAmountPerCustomerTurnoverGroupAndBU(
                                pdCustomerInvLineTypeTogDef.getCustomerProductTogForInvoiceLine(
                                        customer.getID(),
                                        invoiceline.getInvoiceLineType().getID(),
                                        invoiceline.getAmount(),
                                        currency.getInvoiceAmountDecimals(),
                                        invoiceline.getAllInvoiceLineActivities()));
                        break;
                    // Special charge lines are matched on the line code, not on an id.
                    case 16:
                        invoiceline.setAmountPerCustomerTurnoverGroupAndBU(
                                pdCustomerSpecialChargeTogDef.getCustomerProductTogForInvoiceLine(
                                        customer.getID(),
                                        invoiceline.getCode(),
                                        invoiceline.getAmount(),
                                        currency.getInvoiceAmountDecimals(),
                                        invoiceline.getAllInvoiceLineActivities()));
                        break;
                    default:
                        invoiceline.setAmountPerCustomerTurnoverGroupAndBU(null);
                }
            }
            // Invoerlijn heeft geen default amount per customer turnover group
            if (invoiceline.getAmountPerCustomerTurnoverGroupAndBU() == null && invoiceline.getTurnoverGroup() != null) {
                long buID = -1;
                if (invoiceline.getProcessingBusinessUnit() != null) {
                    buID = invoiceline.getProcessingBusinessUnit().getID();
                }
                // No BU set
                if (buID == -1 || buID == 0) {
                    buID = getSession().getCurrentBusinessUnit().getID();
                }
                HashMap map = new HashMap();
                ArrayList invoiceLineActivities = invoiceline.getAllInvoiceLineActivities();
                // When activities exist, each activity's own processing BU replaces buID. Amounts
                // with the same "group||bu" key are summed, e.g. activities of 10.0 and 5.5 on BU
                // 7 with group 3 give {"3||7": 15.5}.
                if (invoiceLineActivities != null && invoiceLineActivities.size() > 0) {
                    Iterator it = invoiceLineActivities.iterator();
                    InvoiceLineActivity ilA = null;
                    while (it.hasNext()) {
                        ilA = (InvoiceLineActivity) it.next();
                        // Every activity needs a processing business unit; unlike the line-level
                        // BU above, this one has no null check.
                        buID = ilA.getProcessingBusinessUnit().getID();
                        if (map.get(invoiceline.getTurnoverGroup().getID() + "||" + buID) != null) {
                            map.put(invoiceline.getTurnoverGroup().getID() + "||" + buID,
                                    ilA.getAmount() + ((Double) map.get(invoiceline.getTurnoverGroup().getID() +
                                            "||" + buID)).doubleValue());
                        } else {
                            map.put(invoiceline.getTurnoverGroup().getID() + "||" + buID, ilA.getAmount());
                        }
                    }
                } else {
                    // Without activities, the full line amount is booked on the line's, or the
                    // session's, business unit.
                    map.put(invoiceline.getTurnoverGroup().getID() + "||" + buID, invoiceline.getAmount());
                }
                invoiceline.setAmountPerCustomerTurnoverGroupAndBU(map);
            }
        }
    }

    /**
     * Geeft de code en description van een artikel uit een factuurlijn
     *
     * @param type                3 of 4 voor een weighingcategory,
     *                            1, 2, 5, 7, 9, 11, 26 of 30 voor een product
     * @param itemID              long
     * @param plpcID              long
     * @param customerLanguageID  long
     * @param plantLanguageID long
     * @return ArrayList
     * @throws ServerArchipelException bij fout
     */
    @Override
    public ArrayList getInvoiceLineCodeAndDescription(
            int type, long itemID, long plpcID, long customerLanguageID,
            long plantLanguageID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList codeAndDescr = new ArrayList();
        String code = "";
        String description = "";
        try {
            switch (type) {
                case 1:
                case 2:
                case 5:
                case 7:
                case 9:
                case 11:
                case 26:
                case 30:
                    // -1 means there is no per-customer product list entry, and the product table
                    // is used directly.
                    if (plpcID != -1) {
                        sqlStatement = "select CUSTOMCODE, CUSTOMDESCRIPTION from PRODUCTLISTPERCUSTOMER where " +
                                "PRODUCTLISTPERCUSTOMER_ID = ? ";
                        stmt = con.prepareStatement(sqlStatement);
                        stmt.setLong(1, plpcID);
                        rs = stmt.executeQuery();
                        if (rs.next()) {
                            code = rs.getString(1);
                            description = rs.getString(2);
                            // The product query below replaces rs and stmt, so the first result
                            // set is closed here, and its statement is closed just before the
                            // second prepare.
                            rs.close();
                        }
                    }
                    // The customer-specific code and description win. A blank value of either one
                    // triggers the product lookup, which fills only the blank ones.
                    if ((code == null || code.trim().equals("")) || (description == null || description.trim().equals(""))) {
                        DbUtils.close(stmt);
                        sqlStatement = "select PRODUCT.CODE, " +
                                getCFsDescriptionSubSelect(
                                        "PRODUCT.PRODUCT_ID",
                                        "PRODUCT",
                                        String.valueOf(customerLanguageID)) +
                                ", " +
                                getCFsDescriptionSubSelect(
                                        "PRODUCT.PRODUCT_ID",
                                        "PRODUCT",
                                        String.valueOf(plantLanguageID)) +
                                "   from PRODUCT " +
                                " where PRODUCT.PRODUCT_ID = ? ";
                        stmt = con.prepareStatement(sqlStatement);
                        stmt.setLong(1, itemID);
                        rs = stmt.executeQuery();
                        if (rs.next()) {
                            if (code == null || code.trim().equals("")) {
                                code = rs.getString(1);
                            }
                            // The description is taken in this order: customer language, then
                            // plant language, then a single space. The result is never blank when
                            // the product row exists.
                            if (description == null || description.trim().equals("")) {
                                description = rs.getString(2);
                            }
                            if (description == null || description.trim().equals("")) {
                                description = rs.getString(3);
                            }
                            if (description == null || description.trim().equals("")) {
                                description = " ";
                            }
                        }
                    }
                    break;
                case 3:
                case 4:
                    // stmt is always null on this path; the close only keeps the pattern of the
                    // product branch.
                    DbUtils.close(stmt);
                    sqlStatement = "select  WEIGHINGCATEGORY.CODE, " +
                            getCFsDescriptionSubSelect(
                                    "WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID",
                                    "WEIGHINGCATEGORY",
                                    String.valueOf(customerLanguageID)) +
                            ", " +
                            getCFsDescriptionSubSelect(
                                    "WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID",
                                    "WEIGHINGCATEGORY",
                                    String.valueOf(plantLanguageID)) +
                            "  from WEIGHINGCATEGORY " +
                            " where WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID = ? ";
                    stmt = con.prepareStatement(sqlStatement);
                    stmt.setLong(1, itemID);
                    rs = stmt.executeQuery();
                    if (rs.next()) {
                        code = rs.getString(1);
                        description = rs.getString(2);
                        if (description == null || description.trim().equals("")) {
                            description = rs.getString(3);
                        }
                        // Unlike the product branch, this check does not trim, so a description
                        // made only of spaces is kept as it is.
                        if (description == null || description.equals("")) {
                            description = " ";
                        }
                    }
                    break;
            }
            // The list always holds two entries, [code, description]. An unknown type, or an item
            // with no row, yields two empty strings. A failure yields two single spaces.
            codeAndDescr.add(code);
            codeAndDescr.add(description);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            codeAndDescr.add(" ");
            codeAndDescr.add(" ");
        } finally {
            DbUtils.close(rs, stmt);
        }
        return codeAndDescr;
    }

    /**
     * Haalt van een hurende partij, een product en een maat in een bepaalde
     * periode de gefactureerde huuraantallen op.
     */
    @Override
    public int getBilledAmountRentGenerated(
            long delToCustomerID, long productID, long sizeDefinitionID, long finishingMethodID,
            Date startDate, Date endDate, boolean extend)
            throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(
                    "select --+index(ih XSPINVOICEHEADER_DELTO) \n " +
                            " sum(ILP.DELIVEREDQTY) " +
                            "from INVOICELINE IL, INVOICELINEPRODUCT ILP, INVOICEHEADER IH " +
                            "where IL.INVOICELINE_ID = ILP.INVOICELINE_ID " +
                            "and IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID " +
                            "and IH.DOCUMENTTYPE = 1 " +
                            "and IH.INVOICETYPE = 1 " +
                            "and IH.STATUS_ID <> ? " +
                            "and IL.INVOICELINETYPE_ID = 1 " +
                            "and IL.EXTEND = " + (extend ? "'Y'" : "'N'") + " " +
                            "and ILP.PRODUCT_LINK_ID = ? " +
                            "and ILP.SIZEDEFINITION_LINK_ID = ? " +
                            "and ILP.FINISHINGMETHOD_ID = ? " +
                            "and IH.DELTOCUSTOMER_LINK_ID = ? " +
                            "and IH.INVOICEDATE >= ? " +
                            "and IH.INVOICEDATE <= ? ");
            // The binding order must follow the placeholders in the SQL: status, product, size,
            // finishing, customer, start date, end date.
            int idx = 1;
            stmt.setLong(idx++, getCancelledInvoiceStatusID());
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeDefinitionID);
            stmt.setLong(idx++, finishingMethodID);
            stmt.setLong(idx++, delToCustomerID);
            stmt.setDate(idx++, startDate);
            stmt.setDate(idx++, endDate);
            rs = stmt.executeQuery();
            // An aggregate without group by always returns one row. If nothing matches, the sum is
            // NULL, and getInt turns it into 0.
            if (rs.next()) {
                return rs.getInt(1);
            } else {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            // Errors are reported to the handler and this method returns 0, so 0 cannot tell
            // "nothing billed" apart from a failure.
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }


    // Haalt de gefactureerde hoeveelheden op uit de costreportinfo per week,
    // voor een klant, een product een maat en een afwerking in een bepaald jaar.
    @Override
    public HashMap<Integer, Integer> getBilledAmountRentGenerated(
            long delToCustomerID, long productID, long sizeDefinitionID,
            long finishingMethodID, int year)
            throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        HashMap<Integer, Integer> res = new HashMap<Integer, Integer>();
        // cancelledstatusID ophalen
        long cancelledStatusID = AppServer.getInstance().getStatusID(
                "IN",
                "3",
                getSession().getLocale());

        try {
            // Only uncredited invoices count: the not exists clause drops any header that another
            // header credits. The result maps week to summed quantity for the given year.
            String sqlStatement =
                    "select /*+ USE_NL(IL IH) INDEX(IH XIF56INVOICEHEADER) */ \n " +
                            "CRI.WEEK, sum(CRI.QUANTITY) \n " +
                            " from INVOICEHEADER IH, INVOICELINE IL \n " +
                            "inner join INVOICELINEPRODUCT ILP \n " +
                            "   on ILP.INVOICELINE_ID = IL.INVOICELINE_ID \n " +
                            "inner join COSTREPORTINFO CRI \n " +
                            "   on CRI.INVOICELINE_ID = IL.INVOICELINE_ID \n " +
                            "where IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID\n " +
                            "  and IH.DELTOCUSTOMER_LINK_ID = ? \n " +
                            "  and IH.DOCUMENTTYPE = ? \n " +
                            "  and IH.INVOICETYPE = ? \n " +
                            "  and IH.STATUS_ID != ? \n " +
                            "  and not exists \n " +
                            "      (select 1 \n " +
                            "         from INVOICEHEADER IHC \n " +
                            "        where IHC.CREDITEDINVOICEHEADER_ID = IH.INVOICEHEADER_ID) \n " +
                            "  and IL.INVOICELINETYPE_ID = ? \n " +
                            "  and IL.EXTEND = 'Y' \n " +
                            "  and ILP.PRODUCT_LINK_ID = ? \n " +
                            "  and ILP.SIZEDEFINITION_LINK_ID = ? \n " +
                            "  and ILP.FINISHINGMETHOD_ID = ? \n " +
                            "  and CRI.YEAR = ? \n " +
                            "  group by CRI.WEEK \n " +
                            "  order by WEEK";
            stmt = conn.prepareStatement(sqlStatement);
            // The three int parameters set to 1 are the document type, the invoice type and the
            // line type, in the placeholder order of the SQL.
            int index = 1;
            stmt.setLong(index++, delToCustomerID);
            stmt.setInt(index++, 1);
            stmt.setInt(index++, 1);
            stmt.setLong(index++, cancelledStatusID);
            stmt.setInt(index++, 1);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefinitionID);
            stmt.setLong(index++, finishingMethodID);
            stmt.setInt(index++, year);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // The SQL groups by week, so every key appears only once. The map is empty on no
                // data and also on failure.
                res.put(rs.getInt(1), rs.getInt(2));
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return res;
    }

    // Haalt de special charge codes op uit de factuurlijn.

    @Override
    public ArrayList getSpecChargeCodes(long invoiceLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement =
                    "select distinct SIL.SPECIALCHARGECODE " +
                            "from SPECIALCHARGEPERINVLINE SIL " +
                            "where SIL.INVOICELINE_ID = ? " +
                            "order by SIL.SPECIALCHARGECODE ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceLineID);
            ArrayList al = new ArrayList();
            rs = stmt.executeQuery();
            while (rs.next()) {
                al.add(rs.getString(1));
            }
            return al;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    // Haal de special charges van een factuurlijn op

    public ArrayList getSpecialChargesPerInvoiceLine(long invoiceLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Same query as getSpecChargeCodes; here each code is wrapped in a SpecialCharge with
            // only its code set.
            String sqlStatement =
                    "select distinct SIL.SPECIALCHARGECODE " +
                            "from SPECIALCHARGEPERINVLINE SIL " +
                            "where SIL.INVOICELINE_ID = ? " +
                            "order by SIL.SPECIALCHARGECODE ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceLineID);
            ArrayList al = new ArrayList();
            rs = stmt.executeQuery();
            while (rs.next()) {
                SpecialCharge sc = new SpecialCharge();
                sc.setCode(rs.getString(1));
                al.add(sc);
            }
            return al;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    // Haalt de kostenplaatssubregels op uit een factuurlijn
    @Override
    public ArrayList<CostCenterInvoiceLine> getCostCenterInvoiceLines(long invoiceLineID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The inner join drops lines whose cost center no longer exists. Null is returned
            // after a failure.
            String sqlStatement =
                    "select CCIL.COSTCENTER_LINK_ID, CC.CODE, CC.DESCRIPTION, " +
                            "CCIL.QUANTITY, CCIL.AMOUNT,CCIL.ORIGINALAMOUNT, " +
                            "CCIL.SYSTEMUSER_ID, CCIL.TIMESTAMP " +
                            "from COSTCENTERINVOICELINE CCIL, " +
                            "COSTCENTER CC " +
                            "where CCIL.INVOICELINE_ID = ? " +
                            "and CCIL.COSTCENTER_LINK_ID = CC.COSTCENTER_ID ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceLineID);
            rs = stmt.executeQuery();
            CostCenterInvoiceLine ccil = null;
            ArrayList result = new ArrayList();
            while (rs.next()) {
                ccil = new CostCenterInvoiceLine();
                ccil.setCostCenter(new CostCenter(rs.getLong(1)));
                ccil.getCostCenter().setCode(rs.getString(2));
                ccil.getCostCenter().setDescription(rs.getString(3));
                ccil.setQuantity(rs.getDouble(4));
                ccil.setAmount(rs.getDouble(5));
                ccil.setOriginalAmount(rs.getDouble(6));
                // getLong and getDouble give 0 for SQL NULL, so missing quantities, amounts or
                // users come back as 0.
                ccil.setSystemUserID(rs.getLong(7));
                ccil.setTimestamp(rs.getTimestamp(8));
                result.add(ccil);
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
     * Haal kostenplaats van deze factuur op.
     *
     * @param invoiceHeaderID ID van de factuur
     * @return -1 als er geen kostenplaats op de factuur wordt gevonden of
     * als de kostenplaatsen niet consistent zijn.
     */
    @Override
    public long getCostCenterIdFromCostCenterInvoiceLines(long invoiceHeaderID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement =
                    "select CCIL.COSTCENTER_LINK_ID " +
                            "from COSTCENTERINVOICELINE CCIL, " +
                            "INVOICELINE IL " +
                            "where CCIL.INVOICELINE_ID = IL.INVOICELINE_ID " +
                            "and IL.INVOICEHEADER_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceHeaderID);
            rs = stmt.executeQuery();
            // -1 is the marker for "not set yet". A real cost center id of -1 would break the
            // consistency check.
            long costCenterID = -1;
            while (rs.next()) {
                if (costCenterID == -1) {
                    costCenterID = rs.getLong(1);
                } else {
                    // The first differing cost center makes the answer -1 at once, as does having
                    // no cost center lines or a failure.
                    if (costCenterID != rs.getLong(1)) {
                        return -1;
                    }
                }
            }
            return costCenterID;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
}
