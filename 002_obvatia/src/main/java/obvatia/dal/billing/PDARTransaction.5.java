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
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

@Repository
public final class PDARTransaction
        extends PersistenceDelegate<ARTransaction>
        implements IPDARTransaction {

    private IPDCustomer pdCustomer;

    @Override
    public ArrayList getFromDateCreditARTransactions(long customerLinkID, Date date, long businessUnitID, boolean memoryImpr) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null, stmtForOpenAmount = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String sqlStatement;
            // Only credit rows are selected that are original transactions, meaning
            // artransaction_id equals originaltransaction_id. They must have type number 5 or a
            // non-predefined type. Columns 15 and 17 are null placeholders, so the positional
            // indexes used below stay fixed.
            sqlStatement = "select a.invoicenumber, a.totalappliedamount, a.amount,  a.artransaction_id, a.businessunit_id, a.billtocustomer_link_id,  a.deltocustomer_link_id, a.artransactiondate, a.debitcredit,  a.artransactiontype_id, a.currency_id,  a.route_id, a.paymenttype, a.remitidentification,  null, a.remark,  null, a.timestamp, a.systemuser_id, a.remitbatch_id, a.invoiceheader_id, a1.typenumber, "
                    + getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE", String.valueOf(getSession().getCurrentLanguage().getID())) + " DESCR  ,cc.invoiceamountdecimals, remitbatch.batchnumber \n, a1.predefined, a.isopen_yn from artransaction a    left outer join remitbatch on a.remitbatch_id = remitbatch.remitbatch_id,\n"
                    + " artransactiontype a1, currency cc\n where a.debitcredit = 'C'\n"
                    + "   and a.billtocustomer_link_id = ?\n"
                    + "   and cc.currency_id = a.currency_id\n"
                    + "   and a.artransactiondate >= ?\n   and a.artransactiontype_id = a1.artransactiontype_id\n"
                    + "   and (a1.typenumber = 5  or a1.predefined = \'N\') \n"
                    + "   and a.artransaction_id = a.originaltransaction_id ";

            // A businessUnitID of -1 means no business-unit filter. The parameter binding below
            // must follow the same condition, or the placeholder count will not match.
            if (businessUnitID != -1) {
                sqlStatement += " and a.businessunit_id = ?   ";
            }
            // Rows come back ordered by transaction ID, and within one ID by type number
            // descending.
            sqlStatement += "order by a.artransaction_id, a1.typenumber desc ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerLinkID);
            int index = 2;
            stmt.setDate(index++, date);
            if (businessUnitID != -1) {
                stmt.setLong(index++, businessUnitID);
            }
            rs = stmt.executeQuery();
            al = new java.util.ArrayList();
            long idd = -1;

            ARTransaction artransaction;
            while (rs.next()) {
                artransaction = new ARTransaction(-1);
                artransaction.setInvoiceNumber(rs.getLong(1));
                artransaction.setTotalAppliedAmount(rs.getDouble(2));
                artransaction.setAmount(rs.getDouble(3));

                artransaction.setID(rs.getLong(4));
                artransaction.setAmount(rs.getDouble(3));
                // With memoryImpr, lightweight DTOs holding only the ID are attached instead of
                // business objects.
                if (memoryImpr) {
                    DTOCodeDesc bu = new DTOCodeDesc(rs.getLong(5), "");
                    artransaction.setBusinessUnit(bu);
                } else {
                    artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(5)));
                }
                if (memoryImpr) {
                    DTOCustomer billCustomer = new DTOCustomer(rs.getLong(6));
                    artransaction.setBillToCustomerLinK(billCustomer);
                } else {
                    artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(6)));
                }
                // The same variable is reused for every nullable ID column. wasNull must be
                // checked right after each getLong, because getLong returns 0 for SQL NULL.
                idd = rs.getLong(7);
                if (rs.wasNull()) {
                    artransaction.setDelToCustomerLink(null);
                } else {
                    if (memoryImpr) {
                        DTOCustomer delCustomer = new DTOCustomer(idd);
                        artransaction.setDelToCustomerLink(delCustomer);
                    } else {
                        artransaction.setDelToCustomerLink(new CustomerLink(idd));
                    }
                }
                artransaction.setArtransactionDate(rs.getDate(8));
                artransaction.setDebitCredit(rs.getString(9));
                artransaction.setARTransactionType(new ARTransactionType(rs.getLong(10)));
                artransaction.setCurrency(new Currency(rs.getLong(11), false));
                idd = rs.getLong(12);
                if (rs.wasNull()) {
                    artransaction.setRoute(null);
                } else {
                    if (memoryImpr) {
                        DTORoute route = new DTORoute(idd, 0);
                        artransaction.setRoute(route);
                    } else {
                        artransaction.setRoute(new Route(idd));
                    }
                }
                artransaction.setPaymenttype(rs.getInt(13));
                artransaction.setRemitIdentification(rs.getString(14));
                artransaction.setRemark(rs.getString(16));
                artransaction.setTimestamp(rs.getTimestamp(18));
                artransaction.setSystemUserID(rs.getLong(19));
                idd = rs.getLong(20);
                if (rs.wasNull()) {
                    artransaction.setRemitBatch(null);
                } else {
                    artransaction.setRemitBatch(new obvatia.bl.billing.RemitBatch(idd, false));
                }

                idd = rs.getLong(21);
                if (rs.wasNull()) {
                    artransaction.setInvoiceHeader(null);
                } else {
                    if (memoryImpr) {
                        DTOInvoiceHeaderForCustomerFinancialDetails invoiceHeader = new DTOInvoiceHeaderForCustomerFinancialDetails(idd);
                        artransaction.setInvoiceHeader(invoiceHeader);
                    } else {
                        artransaction.setInvoiceHeader(new InvoiceHeader(idd));
                    }
                }

                // voor query is ARTransaction.getDiscount() nog niet ondersteund
                artransaction.setDiscount(0d);
                java.util.ArrayList allDescriptions = new ArrayList();
                // Column 23 is the type description in the session's current language, stored as
                // the single description of the transaction type.
                allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(23)));
                artransaction.getARTransactionType().setAllDescriptions(allDescriptions);
                artransaction.getCurrency().setInvoiceAmountDecimals(rs.getInt(24));
                if (artransaction.getRemitBatch() != null) {
                    // The batch number is applied only when a remit batch ID was present, because
                    // the left outer join leaves column 25 null otherwise.
                    artransaction.getRemitBatch().setBatchNumber(rs.getLong(25));
                }
                artransaction.setIsOpen_YN("Y".equalsIgnoreCase(rs.getString(27)));
                al.add(artransaction);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        // Null is possible here if an exception was handled before the list was created.
        return al;
    }


    @Override
    public ArrayList getOpenDebitARTransactions(long customerLinkID, boolean allBu,
            boolean memoryImpr) throws ServerArchipelException {
        // allBu maps to -1, which means no business-unit filter. Otherwise the session's current
        // business unit is used, also falling back to -1 when none is set.
        if (allBu) {
            return getOpenDebitARTransactions(customerLinkID, -1, memoryImpr);
        } else {
            return getOpenDebitARTransactions(customerLinkID,
                    getSession().getCurrentBusinessUnit() != null ? getSession().getCurrentBusinessUnit().getID() : -1,
                    memoryImpr);
        }
    }

    @Override
    public ArrayList getOpenDebitARTransactions(long customerLinkID, long businessUnitID)
            throws ServerArchipelException {

        // Defaults to full business objects rather than DTOs.
        return getOpenDebitARTransactions(customerLinkID, businessUnitID, false);

    }

    @Override
    public ArrayList getOpenDebitARTransactions(long customerLinkID, long businessUnitID,
            boolean memoryImprove) throws ServerArchipelException {
        return getOpenDebitARTransactions(customerLinkID, businessUnitID, memoryImprove,
                false);
    }

    @Override
    public ArrayList getOpenDebitARTransactions(long customerLinkID, long businessUnitID,
            boolean memoryImprove, boolean selectOnlyInvoiceTransactions)
            throws ServerArchipelException {
        // By default PWB transactions are included and all transaction kinds are selected.
        return getOpenDebitARTransactions(customerLinkID, businessUnitID, memoryImprove, selectOnlyInvoiceTransactions, true);
    }

    @Override
    public ArrayList getOpenDebitARTransactions(long customerLinkID, long businessUnitID,
            boolean memoryImprove, boolean selectOnlyInvoiceTransactions,
            boolean includePwbTransactions) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtForPaidAmount = null;
        ResultSet rs = null;
        ResultSet rsC4 = null;
        ResultSet rsForPaidAmount = null;
        ArrayList al = null;
        try {
            // This decides whether the SQL contains the second set of customer and business unit
            // placeholders bound below.
            boolean isCustomerDebtor = pdCustomer.isCustDebtor(customerLinkID);
            String sqlStatement = this.getSqlForInvoicesTabFromCustFinDetail(null,
                    businessUnitID, selectOnlyInvoiceTransactions,
                    includePwbTransactions, isCustomerDebtor);

            stmt = con.prepareStatement(sqlStatement);
            int indx = 1;
            stmt.setLong(indx++, customerLinkID);
            // -1 means all business units, so no placeholder is generated for it and no parameter
            // is bound.
            if (businessUnitID != -1) {
                stmt.setLong(indx++, businessUnitID);
            }
            // The SQL for a debtor customer repeats the customer and business unit filters, so the
            // parameters are bound twice in the same order. This order must match the placeholders
            // produced by getSqlForInvoicesTabFromCustFinDetail.
            if (isCustomerDebtor) {
                stmt.setLong(indx++, customerLinkID);
                if (businessUnitID != -1) {
                    stmt.setLong(indx++, businessUnitID);
                }
            }
            rs = stmt.executeQuery();
            al = new java.util.ArrayList();

            DTOCodeDesc bu;
            DTOCustomer billCustomer;
            DTOCustomer delCustomer;
            DTORoute route;
            DTOInvoiceHeaderForCustomerFinancialDetails invoiceHeader;
            long invNo = -1, invHeader_id = -1;
            int typeNo = 0;
            long arTransID = -1;
            Date arTransDate = ABSUtil.getABSMinDate();
            int noOfDecimals = 0;
            long id = -1;
            // artrans is only an alias of the current row's object. Each row still adds a fresh
            // ARTransaction to the list.
            ARTransaction artrans = new ARTransaction(-1), artransaction;
            while (rs.next()) {
                invNo = rs.getLong(1);
                invHeader_id = rs.getLong(21);
                arTransID = rs.getLong(4);
                arTransDate = rs.getDate(8);
                artransaction = new ARTransaction(-1);
                artransaction.setInvoiceNumber(invNo);
                artransaction.setTotalAppliedAmount(rs.getDouble(2));
                artransaction.setAmount(rs.getDouble(3));

                artransaction.setID(arTransID);
                if (memoryImprove) {
                    bu = new DTOCodeDesc(rs.getLong(5), "");
                    artransaction.setBusinessUnit(bu);
                } else {
                    artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(5)));
                }
                if (memoryImprove) {
                    billCustomer = new DTOCustomer(rs.getLong(6));
                    artransaction.setBillToCustomerLinK(billCustomer);
                } else {
                    artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(6)));
                }
                id = rs.getLong(7);
                if (rs.wasNull()) {
                    artransaction.setDelToCustomerLink(null);
                } else {
                    if (memoryImprove) {
                        delCustomer = new DTOCustomer(id);
                        artransaction.setDelToCustomerLink(delCustomer);
                    } else {
                        artransaction.setDelToCustomerLink(new CustomerLink(id));
                    }
                }
                artransaction.setArtransactionDate(rs.getDate(8));
                artransaction.setDebitCredit(rs.getString(9));
                artransaction.setARTransactionType(new ARTransactionType(rs.getLong(10)));
                artransaction.setCurrency(new Currency(rs.getLong(11), false));
                id = rs.getLong(12);
                if (rs.wasNull()) {
                    artransaction.setRoute(null);
                } else {
                    if (memoryImprove) {
                        route = new DTORoute(id, 0);
                        artransaction.setRoute(route);
                    } else {
                        artransaction.setRoute(new Route(id));
                    }
                }
                artransaction.setPaymenttype(rs.getInt(13));
                artransaction.setRemitIdentification(rs.getString(14));
                artransaction.setRemark(rs.getString(16));
                artransaction.setTimestamp(rs.getTimestamp(18));
                artransaction.setSystemUserID(rs.getLong(19));
                id = rs.getLong(20);
                if (rs.wasNull()) {
                    artransaction.setRemitBatch(null);
                } else {
                    artransaction.setRemitBatch(new RemitBatch(id, false));
                }
                id = rs.getLong(21);
                if (rs.wasNull()) {
                    artransaction.setInvoiceHeader(null);
                } else {
                    if (memoryImprove) {
                        invoiceHeader = new DTOInvoiceHeaderForCustomerFinancialDetails(id);

                        // Column 22 is the parent invoice header ID. A null value is stored as -1.
                        id = rs.getLong(22);
                        if (rs.wasNull()) {
                            invoiceHeader.setParentInvoiceHeaderID(-1);
                        } else {
                            invoiceHeader.setParentInvoiceHeaderID(id);
                        }
                        invoiceHeader.setSplitUpCode(rs.getString(23));
                        invoiceHeader.setSplitUpDesc(rs.getString(24));
                        invoiceHeader.setCityAddress(rs.getString(25));

                        artransaction.setInvoiceHeader(invoiceHeader);
                    } else {
                        // In the business-object path, the city from column 25 goes on a
                        // placeholder delivery address with ID -1, rather than a city field on the
                        // header.
                        artransaction.setInvoiceHeader(new InvoiceHeader(id));
                        id = rs.getLong(22);
                        if (rs.wasNull()) {
                            artransaction.getInvoiceHeader().setParentInvoiceHeaderID(-1);
                        } else {
                            artransaction.getInvoiceHeader().setParentInvoiceHeaderID(id);
                        }
                        artransaction.getInvoiceHeader().setSplitUpCode(rs.getString(23));
                        artransaction.getInvoiceHeader().setSplitUpDesc(rs.getString(24));
                        artransaction.getInvoiceHeader().setDeliveryAddress(
                                new Address(-1, false));
                        artransaction.getInvoiceHeader().getDeliveryAddress()
                                .setCity(rs.getString(25));
                    }
                }
                artransaction.getARTransactionType().setTypeNumber(rs.getInt(26));

                java.util.ArrayList allDescriptions = new ArrayList();
                allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(27)));
                artransaction.getARTransactionType().setAllDescriptions(allDescriptions);
                if (memoryImprove) {
                    if (artransaction.getDTODelToCustomerLink() != null) {
                        artransaction.getDTODelToCustomerLink().setNumber(rs.getLong(28));
                        artransaction.getDTODelToCustomerLink().setName(rs.getString(29));
                    }
                } else {
                    if (artransaction.getDelToCustomerLink() != null) {
                        artransaction.getDelToCustomerLink().setCustomerNumber(rs.getLong(28));
                        artransaction.getDelToCustomerLink().setName(rs.getString(29));
                    }
                }
                noOfDecimals = rs.getInt(30);
                artransaction.getCurrency().setInvoiceAmountDecimals(noOfDecimals);
                // A new debtor ID is read only when a delivery customer exists. A null column 31
                // is stored as -999, not -1.
                if (artransaction.getDelToCustomerLink() != null) {
                    id = rs.getLong(31);
                    if (rs.wasNull()) {
                        artransaction.setNewDebtorID(-999);
                    } else {
                        artransaction.setNewDebtorID(id);
                    }

                }
                if (artransaction.getInvoiceHeader() != null) {
                    artransaction.getInvoiceHeader().setPaymentTermsDueDate(rs.getDate(33));
                }
                // column 34 holds "routeNumber*drivingDayID*description"
                if (memoryImprove) {
                    // Column 34 must be non-null whenever a route is set, since it is read without
                    // a null check. It must hold at least two '*' separators, or substring throws
                    // StringIndexOutOfBoundsException. The number and day parts must parse as
                    // numbers, or a NumberFormatException is thrown. For "12*3*North", 12 is the
                    // route number, 3 the driving day ID and "North" the description. Everything
                    // after the second '*' is kept as is, including any further '*'.
                    if (artransaction.getDTORoute() != null) {
                        String s = rs.getString(34);
                        int firstpoz = s.indexOf(42);
                        int secondpoz = s.indexOf(42, firstpoz + 1);
                        artransaction.getDTORoute().setNumber(Integer.parseInt(s.substring(0, firstpoz)));
                        artransaction.getDTORoute().setDrivingDay(new DTOCodeDesc(
                                Long.parseLong(s.substring(firstpoz + 1, secondpoz)), ""));
                        artransaction.getDTORoute().setDescription(s.substring(secondpoz + 1, s.length()));
                    }
                } else {
                    // Same parsing as the DTO branch: "12*3*North" gives route number 12, day ID 3
                    // and description "North". A null column 34 or fewer than two '*' throws here
                    // as well.
                    if (artransaction.getRoute() != null) {
                        String s = rs.getString(34);
                        int firstpoz = s.indexOf(42);
                        int secondpoz = s.indexOf(42, firstpoz + 1);
                        artransaction.getRoute().setRouteNumber(Integer.parseInt(s.substring(0, firstpoz)));
                        artransaction.getRoute().setDrivingDay(new Day(
                                Long.parseLong(s.substring(firstpoz + 1, secondpoz))));
                        artransaction.getRoute().setDescription(s.substring(secondpoz + 1, s.length()));
                    }
                }
                // Columns 35 to 38 are read by position through idx. The customer name and number
                // advance idx only when a bill-to customer link is present. If it were ever
                // absent, the plant code and name would be read from 35 and 36 instead of 37 and
                // 38.
                int idx = 35;

                if (memoryImprove) {
                    if (artransaction.getDTOBillToCustomerLinK() != null) {
                        artransaction.getDTOBillToCustomerLinK().setNumber(rs.getLong(idx++));
                        artransaction.getDTOBillToCustomerLinK().setName(rs.getString(idx++));
                    }
                } else {
                    if (artransaction.getBillToCustomerLinK() != null) {
                        artransaction.getBillToCustomerLinK().setCustomerNumber(rs.getLong(idx++));
                        artransaction.getBillToCustomerLinK().setName(rs.getString(idx++));
                    }
                }
                // The process business unit is built empty and carries only the plant code and
                // name from the query.
                artransaction.setProcessBusinessUnitID(new BusinessUnit());
                artransaction.getProcessBusinessUnit().setPlant(new Plant());
                artransaction.getProcessBusinessUnit().getPlant().setCode(rs.getString(idx++));
                artransaction.getProcessBusinessUnit().getPlant().setName(rs.getString(idx++));

                artrans = artransaction;

                // Invoice frequency, due date and document type are set only when the row has an
                // invoice header. The due date from column 33 is written again here, after already
                // being set above.
                if (memoryImprove) {
                    if (artrans.getDTOInvoiceHeader() != null) {
                        artrans.getDTOInvoiceHeader().setInvoiceFrequency(rs.getInt(32));
                        artrans.getDTOInvoiceHeader().setPaymentTermsDueDate(rs.getDate(33));
                        // The document type sits at column 42, after the discount, open flag and
                        // applied flag in 39 to 41.
                        artrans.getDTOInvoiceHeader().setDocumentType(rs.getInt(42));
                    }
                } else {
                    if (artrans.getInvoiceHeader() != null) {
                        artrans.getInvoiceHeader().setInvoiceFrequency(new InvoiceFrequency());
                        artrans.getInvoiceHeader().getInvoiceFrequency().setInvoiceFrequencyNumber(rs.getInt(32));
                        artrans.getInvoiceHeader().setPaymentTermsDueDate(rs.getDate(33));
                        artrans.getInvoiceHeader().setDocumentType(rs.getInt(42));
                    }
                }
                artrans.setDiscount(rs.getDouble(39));
                // Flags count as true only for "Y" in either case. Null or any other value gives
                // false.
                artrans.setIsOpen_YN("Y".equalsIgnoreCase(rs.getString(40)));
                artrans.setAppliedArtransaction("Y".equalsIgnoreCase(rs.getString(41)));
                al.add(artrans);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                // Only the result set and statement are closed. The connection belongs to
                // Transaction and stays open.
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }
}
