package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RemitBatch;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.billing.DTOInvoiceHeaderForCustomerFinancialDetails;
import obvatia.dto.customer.DTOCustomer;
import obvatia.dto.delivery.DTORoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

/**
 * Data access for AR transactions. Rows are filled by column position, so the select lists built
 * here and the readers below must keep the same column order.
 */
@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction>
        implements IPDARTransaction {

    private IPDCustomer pdCustomer;

    /**
     * Builds the union part that selects the debit transactions paid by the given customer.
     * Returns an empty string when the customer is not a debtor.
     *
     * @param isCustomerDebtor is customerDebtor
     */
    private String getSqlForInvoicesTabFromCustFinDetailForPayByCust(Date date, long businessUnitID,
                                                                     boolean withInvoiceHeaderExtraInfo, boolean selectOnlyInvoiceTransactions,
                                                                     boolean includePwbTransactions, boolean isCustomerDebtor) {

        String sqlStatement = "";
        // Non-debtors get an empty string, so the outer query is only the first select.
        if (isCustomerDebtor) {

            sqlStatement += " union ";

            sqlStatement += "select "
                    + "a.invoicenumber, "
                    + "a.totalappliedamount, "
                    + "a.amount, "
                    + "a.artransaction_id, "
                    + "a.businessunit_id, "
                    + "a.billtocustomer_link_id, "
                    + " a.deltocustomer_link_id, "
                    + "a.artransactiondate, "
                    + "a.debitcredit, "
                    + " a.artransactiontype_id, "
                    + "a.currency_id, "
                    + " a.route_id, "
                    + "a.paymenttype, "
                    + "a.remitidentification, "
                    + "null, "
                    + "a.remark, "
                    + "null, "
                    + "a.timestamp, "
                    + "a.systemuser_id, "
                    + "a.remitbatch_id, "
                    + "a.invoiceheader_id, "
                    + "ih.parentinvoiceheader_id, "
                    + "ih.splitupcode, "
                    + "ih.splitupdescription, "
                    + "ih.deltocity, "
                    + "a1.typenumber, "
                    + "" + getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE", String.valueOf(getSession().getCurrentLanguage().getID())) + " DESCR, "
                    + "cl.customernumber, "
                    + "cl.name "
                    + ", (select c.invoiceamountdecimals from currency c where a.currency_id = c.currency_id) invoiceamountdecimals ";

            // Columns 31 to 42: new debtor id, invoice frequency number, payment terms due date,
            // route info, bill-to number and name, plant code and name, discount, open flag,
            // applied flag and document type.
            sqlStatement += ", (select c.debtor_id" +
                    " from customer c where" +
                    " c.customer_id = a.deltocustomer_link_id) newDebtorID, (select ifg.invoicefrequencynumber from" +
                    " invoicefrequency ifg where ifg.invoicefrequency_id = ih.invoicefrequency_id) invoicefrequencynumber ," +
                    " ihe.paymenttermsduedate ,(select r.Routenumber||'*'||r.drivingday_id||'*'||r.description from route r where" +
                    " r.route_id = a.route_id) routeinfo, (select billTo.Custo" +
                    "mernumber from customer_link billTo where " +
                    "billTo.customer_link_id = a.billtocustomer_link_id) billToCustomernumber, " +
                    " (select billTo.Name from customer_link billTo where" +
                    " billTo.customer_link_id = a.billtocustomer_link_id) billToName,\n" +
                    " (select p.code from  businessunit processedBU, plant p where processedBU.businessunit_id = a.processbusinessunit_id \n" +
                    "                                                            and  processedBU.Plant_Id = p.plant_id) plantCode, (select p.name from businessunit processedBU," +
                    " plant p where processedBU.businessunit_id = a.processbusinessunit_id \n" +
                    "                                                            and processedBU.Plant_Id = p.plant_id) plantName \n" +
                    "       ,(select sum(ac.amount) \n" +
                    "         from cashapplication c, artransaction ac, artransactiontype art \n" +
                    "         where art.artransactiontype_id = ac.artransactiontype_id \n" +
                    "         and ac.artransaction_id = c.creditartransaction_id\n" +
                    "         and  art.typenumber = 4 and art.debitcredit = 'C'\n" +
                    "         and c.debitartransaction_id = a.artransaction_id \n" +
                    "         and c.unapplied_yn = 'N' ) discount," +
                    "           a.isopen_yn, case (select count(ca.cashapplication_id)\n" +
                    "              from cashapplication ca\n" +
                    "             where ca.debitartransaction_id = a.artransaction_id\n" +
                    "               and ca.unapplied_yn = 'N') when 0 then 'N'\n" +
                    "               else 'Y' end, ih.documenttype" +
                    " from artransaction a " +
                    "    " +
                    "left outer join (route join day on day.day_id = route.drivingday_id) on a.route_id = route.route_id " +
                    "   left outer join customer_link cl on a.deltocustomer_link_id = cl.customer_link_id,  " +
                    "  invoiceheader ih,  " +
                    "  invoiceheaderextrainfo ihe,  " +
                    "  artransactiontype a1 ";

            sqlStatement += " where ";

            // Check if date is not null
            if (date != null) {
                // With a date, rows are taken from that date on. Without one, only open
                // transactions are taken.
                sqlStatement += " a.artransactiondate >= ? and  ";
            } else {
                sqlStatement += " a.isopen_yn = 'Y' and ";
            }
            sqlStatement += " ih.invoiceheader_id = a.invoiceheader_id "
                    + " and ihe.invoiceheader_id = ih.invoiceheader_id "
                    + " and ihe.paybycustomer_link_id = ? and ";

            // -1 means all business units
            if (businessUnitID != -1) {
                sqlStatement += " a.businessunit_id = ? and  ";
            }

            sqlStatement += " a.artransactiontype_id = a1.artransactiontype_id and  "
                    + "a.debitcredit = 'D' and "
                    + (selectOnlyInvoiceTransactions ? " a1.typenumber = 1 and " : (" a1.typenumber <> 4 and a1.typenumber <> 2 and "))
                    + " (a.parentartransaction_id is null or a.parentartransaction_id = a.artransaction_id)  ";

            // Keeps only rows that are their own original transaction.
            sqlStatement += " and  a.originaltransaction_id = a.artransaction_id ";

            if (!includePwbTransactions) {
                sqlStatement += " and a.client_link_id IS NULL ";
            }
        }

        return sqlStatement;

    }

    @Override
    public ArrayList getFromDateDebitARTransactions(long customerLinkID, Date date, boolean allBu,
                                                    boolean memoryImprove)
            throws ServerArchipelException {

        // -1 is the marker for all business units, so no business unit filter is added to the SQL.
        if (allBu) {
            return getFromDateDebitARTransactions(customerLinkID, date, -1, memoryImprove);
        }

        return getFromDateDebitARTransactions(customerLinkID, date, getSession()
                .getCurrentBusinessUnit().getID(), memoryImprove);
    }

    @Override
    public ArrayList getFromDateDebitARTransactions(long customerLinkID, Date date,
                                                    long businessUnitID) throws ServerArchipelException {
        return getFromDateDebitARTransactions(customerLinkID, date, businessUnitID, false, false);
    }

    public ArrayList getFromDateDebitARTransactions(long customerLinkID, Date date,
                                                    long businessUnitID, boolean memoryImprove) throws ServerArchipelException {
        return getFromDateDebitARTransactions(customerLinkID, date, businessUnitID,
                memoryImprove, false);
    }

    @Override
    public ArrayList getFromDateDebitARTransactions(long customerLinkID, Date date,
                                                    long businessUnitID, boolean memoryImprove,
                                                    boolean selectOnlyInvoiceTransactions) throws ServerArchipelException {

        return getFromDateDebitARTransactions(customerLinkID, date, businessUnitID,
                memoryImprove, selectOnlyInvoiceTransactions, true);
    }

    /**
     * Returns debit transactions for the customer, with the related objects filled either as DTOs
     * (memoryImprove) or as business objects. On SQLException the handler is called and the result
     * may be null.
     */
    @Override
    public ArrayList getFromDateDebitARTransactions(long customerLinkID, Date date,
                                                    long businessUnitID, boolean memoryImprove, boolean selectOnlyInvoiceTransactions,
                                                    boolean includePwbTransactions)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtForPaidAmount = null;
        ResultSet rs = null;
        ResultSet rsForPaidAmount = null;
        ArrayList result = null;

        try {
            // Decides whether the pay-by-customer union part is appended. That changes how many
            // placeholders the statement has.
            boolean isCustomerDebtor = pdCustomer.isCustDebtor(customerLinkID);

            String sqlStatement = getSqlForInvoicesTabFromCustFinDetail(date,
                    businessUnitID, selectOnlyInvoiceTransactions, includePwbTransactions,
                    isCustomerDebtor);
            stmt = con.prepareStatement(sqlStatement);

            // Values are bound in placeholder order: date, customer and the optional business unit
            // for the first part, then the same three again for the union part. The business unit
            // is skipped on both sides when it is -1.
            int index = 1;
            stmt.setDate(index++, date);
            stmt.setLong(index++, customerLinkID);

            if (businessUnitID != -1) {
                stmt.setLong(index++, businessUnitID);
            }

            stmt.setDate(index++, date);
            stmt.setLong(index++, customerLinkID);

            if (businessUnitID != -1) {
                stmt.setLong(index++, businessUnitID);
            }
            rs = stmt.executeQuery();
            result = new ArrayList();
            // invHeader_id is overwritten for each row and is not used after that.
            long id = -1, invNo = -1, invHeader_id = -1;
            ARTransaction artrans = new ARTransaction(-1);

            while (rs.next()) {
                invNo = rs.getLong(1);
                invHeader_id = rs.getLong(21);
                ARTransaction artransaction = new ARTransaction(-1, null);
                artransaction.setInvoiceNumber(invNo);
                artransaction.setTotalAppliedAmount(rs.getDouble(2));
                artransaction.setAmount(rs.getDouble(3));
                artransaction.setID(rs.getLong(4));

                if (memoryImprove) {
                    DTOCodeDesc bu = new DTOCodeDesc(rs.getLong(5), "");
                    artransaction.setBusinessUnit(bu);
                } else {
                    artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(5)));
                }

                if (memoryImprove) {
                    DTOCustomer billCustomer = new DTOCustomer(rs.getLong(6));
                    artransaction.setBillToCustomerLinK(billCustomer);
                } else {
                    artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(6)));
                }

                // wasNull separates SQL NULL from 0, so a missing deliver-to stays a null link
                // rather than id 0.
                id = rs.getLong(7);
                if (rs.wasNull()) {
                    artransaction.setDelToCustomerLink(null);
                } else {
                    if (memoryImprove) {
                        DTOCustomer delCustomer = new DTOCustomer(id);
                        artransaction.setDelToCustomerLink(delCustomer);
                    } else {
                        artransaction.setDelToCustomerLink(new CustomerLink(id));
                    }
                }

                artransaction.setArtransactionDate(rs.getDate(8));
                artransaction.setDebitCredit(rs.getString(9));
                artransaction
                        .setARTransactionType(new ARTransactionType(rs.getLong(10)));
                artransaction.setCurrency(new Currency(rs.getLong(11)));
                id = rs.getLong(12);
                if (rs.wasNull()) {
                    artransaction.setRoute(null);
                } else {
                    if (memoryImprove) {
                        DTORoute route = new DTORoute(id, 0);
                        artransaction.setRoute(route);
                    } else {
                        artransaction.setRoute(new Route(id));
                    }
                }

                artransaction.setPaymenttype(rs.getInt(13));
                artransaction.setRemitIdentification(rs.getString(14));
                // Columns 15 and 17 are the null placeholders in the select list and are not read.
                artransaction.setRemark(rs.getString(16));
                artransaction.setTimestamp(rs.getTimestamp(18));
                artransaction.setSystemUserID(rs.getLong(19));

                id = rs.getLong(20);
                if (rs.wasNull()) {
                    artransaction.setRemitBatch(null);
                } else {
                    artransaction.setRemitBatch(new RemitBatch(id));
                }

                id = rs.getLong(21);
                if (rs.wasNull()) {
                    artransaction.setInvoiceHeader(null);
                } else {
                    if (memoryImprove) {
                        DTOInvoiceHeaderForCustomerFinancialDetails invoiceHeader = new DTOInvoiceHeaderForCustomerFinancialDetails(id);
                        // A parent header of NULL is stored as -1.
                        id = rs.getLong(22);

                        if (rs.wasNull()) {
                            invoiceHeader.setParentInvoiceHeaderID(-1);
                        } else {
                            invoiceHeader.setParentInvoiceHeaderID(id);
                        }
                        invoiceHeader.setSplitUpCode(rs.getString(23));
                        invoiceHeader.setSplitUpDesc(rs.getString(24));
                        invoiceHeader.setCityAddress(rs.getString(25)); //deltocity
                        artransaction.setInvoiceHeader(invoiceHeader);
                    } else {
                        artransaction.setInvoiceHeader(new InvoiceHeader(id));

                        id = rs.getLong(22);
                        if (rs.wasNull()) {
                            artransaction.getInvoiceHeader().setParentInvoiceHeaderID(-1);
                        } else {
                            artransaction.getInvoiceHeader().setParentInvoiceHeaderID(id);
                        }
                        artransaction.getInvoiceHeader().setSplitUpCode(rs.getString(23));
                        artransaction.getInvoiceHeader().setSplitUpDesc(rs.getString(24));

                        artransaction.getInvoiceHeader().setDeliveryAddress(new Address());
                        artransaction.getInvoiceHeader().getDeliveryAddress()
                                .setCity(rs.getString(25));
                    }
                }
                // Column 26 is a1.typenumber, read after the header so the type object already
                // exists.
                artransaction.getARTransactionType().setTypeNumber(rs.getInt(26));

                ArrayList allDescriptions = new ArrayList();
                allDescriptions.add(new DescriptionObject('U',
                        getSession().getCurrentLanguage(), rs.getString(27)));
                artransaction.getARTransactionType()
                        .setAllDescriptions(allDescriptions);

                // Customer number and name (28, 29) are only copied when a deliver-to link exists.
                // Otherwise the columns are ignored.
                if (memoryImprove) {
                    if (artransaction.getDTODelToCustomerLink() != null) {
                        artransaction.getDTODelToCustomerLink()
                                .setNumber(rs.getLong(28));
                        artransaction.getDTODelToCustomerLink().setName(rs.getString(29));
                    }
                } else {
                    if (artransaction.getDelToCustomerLink() != null) {
                        artransaction.getDelToCustomerLink()
                                .setCustomerNumber(rs.getLong(28));
                        artransaction.getDelToCustomerLink().setName(rs.getString(29));
                        // The new debtor id is only set for business-object rows with a deliver-to
                        // link. NULL becomes -999.
                        id = rs.getLong(31);
                        if (rs.wasNull()) {
                            artransaction.setNewDebtorID(-999);
                        } else {
                            artransaction.setNewDebtorID(id);
                        }
                    }
                }

                // Column 30: the currency's invoice amount decimals.
                int noOfDecimals = rs.getInt(30);
                artransaction.getCurrency().setInvoiceAmountDecimals(noOfDecimals);

                if (memoryImprove) {
                    if (artransaction.getDTORoute() != null) {
                        // Only parsed when route_id was non-null. The format is
                        // number*day*description, e.g. "12*3*North" gives route 12, day 3,
                        // description "North".
                        String s = rs.getString(34);
                        int firstpoz = s.indexOf('*');
                        int secondpoz = s.indexOf('*', firstpoz + 1);
                        artransaction.getDTORoute()
                                .setNumber(Integer.parseInt(s.substring(0, firstpoz)));

                        artransaction.getDTORoute()
                                .setDrivingDay(new DTOCodeDesc(Long.parseLong(s
                                        .substring(firstpoz + 1, secondpoz)), ""));

                        artransaction.getDTORoute()
                                .setDescription(s.substring(secondpoz + 1, s.length()));
                    }
                } else {
                    if (artransaction.getRoute() != null) {
                        String s = rs.getString(34);
                        int firstpoz = s.indexOf('*');
                        int secondpoz = s.indexOf('*', firstpoz + 1);

                        artransaction.getRoute()
                                .setRouteNumber(Integer.parseInt(s.substring(0, firstpoz)));
                        artransaction.getRoute().setDrivingDay(new Day(Long.parseLong(s
                                .substring(firstpoz + 1, secondpoz))));
                        artransaction.getRoute()
                                .setDescription(s.substring(secondpoz + 1, s.length()));
                    }
                }

                // Columns 35 and 36 are the bill-to number and name. idx only moves forward when a
                // bill-to link is present.
                int idx = 35; // bill-to customer number column
                if (memoryImprove) {
                    if (artransaction.getDTOBillToCustomerLinK() != null) {
                        artransaction.getDTOBillToCustomerLinK().setNumber(rs.getLong(idx++));
                        artransaction.getDTOBillToCustomerLinK().setName(rs.getString(idx++));
                    }
                } else {
                    if (artransaction.getBillToCustomerLinK() != null) {
                        artransaction.getBillToCustomerLinK()
                                .setCustomerNumber(rs.getLong(idx++));
                        artransaction.getBillToCustomerLinK().setName(rs.getString(idx++));
                    }
                }

                /* set the process Business Unit*/
                // plant code and plant name
                artransaction.setProcessBusinessUnitID(new BusinessUnit());
                artransaction.getProcessBusinessUnit().setPlant(new Plant());
                artransaction.getProcessBusinessUnit().getPlant().setCode(rs.getString(idx++));
                artransaction.getProcessBusinessUnit().getPlant().setName(rs.getString(idx++));

                artransaction.setDiscount(rs.getDouble(idx++));
                /*above we set object data*/

                artrans = artransaction;
                // Column 32 is the invoice frequency number, 33 the payment terms due date and 42
                // the document type. They are only set when an invoice header exists.
                if (memoryImprove) {
                    if (artrans.getDTOInvoiceHeader() != null) {
                        artrans.getDTOInvoiceHeader()
                                .setInvoiceFrequency(rs.getInt(32));
                        artrans.getDTOInvoiceHeader()
                                .setPaymentTermsDueDate(rs.getDate(33));
                        artrans.getDTOInvoiceHeader().setDocumentType(rs.getInt(42));
                    }
                } else {
                    if (artrans.getInvoiceHeader() != null) {

                        artrans.getInvoiceHeader().setInvoiceFrequency(new InvoiceFrequency());
                        artrans.getInvoiceHeader().getInvoiceFrequency()
                                .setInvoiceFrequencyNumber(rs.getInt(32));

                        artrans.getInvoiceHeader()
                                .setPaymentTermsDueDate(rs.getDate(33));

                        artrans.getInvoiceHeader().setDocumentType(rs.getInt(42));
                    }
                }

                // idx is reset to a fixed position so the discount, open flag and applied flag are
                // read from columns 39 to 41 whatever idx reached above.
                idx = 39;

                /* set the discount*/
                artrans.setDiscount(rs.getDouble(idx++));
                // Any value other than "Y" (case ignored), including NULL, counts as not open.
                artrans.setIsOpen_YN("Y".equalsIgnoreCase(rs.getString(idx++)));

                artrans.setAppliedArtransaction("Y".equalsIgnoreCase(rs.getString(idx)));
                result.add(artrans);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                // Closes rs and stmt. A failure while closing goes to the handler instead of
                // hiding the result.
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return result;
    }

    @Override
    public ArrayList getFromDateCreditARTransactions(long customerLinkID, Date date,
                                                     boolean allBu, boolean memoryImpr)
            throws ServerArchipelException {
        // With no current business unit, or when allBu is set, -1 is passed so every business unit
        // is included.
        return getFromDateCreditARTransactions(customerLinkID, date,
                ((getSession().getCurrentBusinessUnit() == null || allBu) ? -1 : getSession()
                        .getCurrentBusinessUnit().getID()), memoryImpr);
    }

    @Override
    public ArrayList getFromDateCreditARTransactions(long customerLinkID, Date date,
                                                     long businessUnitID) throws ServerArchipelException {
        return getFromDateCreditARTransactions(customerLinkID, date, businessUnitID, false);
    }


}
