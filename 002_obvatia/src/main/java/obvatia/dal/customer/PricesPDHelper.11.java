package obvatia.dal.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.CustomerRentDiscount;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PricesPDHelper implements IPricesPDHelper, MethodObject {
    private boolean hasUnderUse;

    @Override
    public GenericRentPrice findCustomerCWPrice(int typeOfRent, int noOfChanges, long customerID,
                                                long productID, long sizeDefinitionID, long finishingMethodID,
                                                Date date, boolean searchPriorTo, boolean searchAny,
                                                boolean orderStartDateDesc, boolean findBestFitPriceForGivenNoOfChanges,
                                                boolean useSysSettingSetPricePerChange) throws ServerArchipelException {
        return findCustomerCWPrice(typeOfRent, noOfChanges, customerID, productID, sizeDefinitionID,
                finishingMethodID, date, searchPriorTo, searchAny, orderStartDateDesc, findBestFitPriceForGivenNoOfChanges,
                useSysSettingSetPricePerChange, false);
    }

    /**
     * Returns only the first row of the query, so ordering and the best fit flags decide which
     * price wins. Null means either no row or an exception already passed to
     * ExceptionHandlerServer.
     */
    public GenericRentPrice findCustomerCWPrice(int typeOfRent, int noOfChanges, long customerID,
                                                long productID, long sizeDefinitionID, long finishingMethodID,
                                                Date date, boolean searchPriorTo, boolean searchAny,
                                                boolean orderStartDateDesc, boolean findBestFitPriceForGivenNoOfChanges,
                                                boolean useSysSettingSetPricePerChange, boolean exactMatchStartDate) throws ServerArchipelException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            stmt = this.selectCustomerCWPrice(typeOfRent, noOfChanges, customerID, productID, sizeDefinitionID,
                    finishingMethodID, date, searchPriorTo, searchAny, orderStartDateDesc, findBestFitPriceForGivenNoOfChanges, useSysSettingSetPricePerChange, exactMatchStartDate);
            rs = stmt.executeQuery();
            if (rs.next()) {
                // Columns follow the select built by selectCustomerCWPrice: 1 id, 2 price, 3 start
                // date, 4 user, 5 timestamp, 6 product list per customer id, 7 changes per week, 8
                // coefficient.
                CustomerRentPrice crp = new CustomerRentPrice(rs.getLong(1));
                crp.setPrice(rs.getDouble(2));
                crp.setStartDate(rs.getDate(3));
                crp.setTypeOfRent(typeOfRent);
                crp.setSystemUserID(rs.getLong(4));
                crp.setTimestamp(rs.getTimestamp(5));
                crp.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(6)));
                crp.setChangesPerWeek(rs.getInt(7));
                crp.setCoefficient(rs.getDouble(8));
                return crp;
            } else {
                return null;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    public ArrayList findCustomerCWPrice(int typeOfRent, int noOfChanges,
                                         long customerID, long productID, long sizeDefinitionID,
                                         long finishingMethodID, Date date, boolean searchPriorTo,
                                         boolean searchAny, Date endDate, int priority) throws ServerArchipelException {
        return findCustomerCWPrice(typeOfRent, noOfChanges, customerID, productID, sizeDefinitionID, finishingMethodID, date,
                searchPriorTo, searchAny, endDate, priority, true);
    }

    public ArrayList findCustomerCWPrice(int typeOfRent, int noOfChanges,
                                         long customerID, long productID, long sizeDefinitionID,
                                         long finishingMethodID, Date date, boolean searchPriorTo,
                                         boolean searchAny, Date endDate, int priority, boolean orderStartDateDesc) throws ServerArchipelException {
        return findCustomerCWPrice(typeOfRent, noOfChanges, customerID, productID, sizeDefinitionID, finishingMethodID, date,
                searchPriorTo, searchAny, endDate, priority, orderStartDateDesc, false);
    }


    /**
     * Returns the price history covering a period. The query is bound to endDate, not date, so
     * every price starting up to the end is read. Rows are collected until one starts before date,
     * which sets the price in force at the period's start.
     */
    @Override
    public ArrayList findCustomerCWPrice(int typeOfRent, int noOfChanges,
                                         long customerID, long productID, long sizeDefinitionID,
                                         long finishingMethodID, Date date, boolean searchPriorTo,
                                         boolean searchAny, Date endDate, int priority, boolean orderStartDateDesc, boolean useSysSettingSetPricePerChange) throws ServerArchipelException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            stmt = this.selectCustomerCWPrice(typeOfRent, noOfChanges, customerID, productID, sizeDefinitionID,
                    finishingMethodID, endDate, searchPriorTo, searchAny, orderStartDateDesc, false, useSysSettingSetPricePerChange, false);
            rs = stmt.executeQuery();
            ArrayList result = new ArrayList();
            CustomerRentPrice crp = null;
            // With ascending order the stop rule fires at the first row, so callers are expected
            // to pass orderStartDateDesc true for a full period list.
            boolean found = false;
            // collect prices until the first one starting before the given date
            while (rs.next() && !found) {
                crp = new CustomerRentPrice(rs.getLong(1));
                crp.setPrice(rs.getDouble(2));
                crp.setStartDate(rs.getDate(3));
                crp.setTypeOfRent(typeOfRent);
                crp.setSystemUserID(rs.getLong(4));
                crp.setTimestamp(rs.getTimestamp(5));
                crp.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(6)));
                // Priority comes from the caller and column 7 is not read here, so changes per
                // week stays unset on these objects.
                crp.setPriority(priority);
                crp.setCoefficient(rs.getDouble(8));
                result.add(crp);
                if (ABSUtil.compareSQLDates(crp.getStartDate(), date) < 0) {
                    found = true;
                }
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
     * Convenience lookup that passes the boolean flags positionally as searchPriorTo and
     * searchAny.
     */
    private PersistentObject findCustomerRentPriceDiscount(ProductListPerCustomer plpc, Date date, boolean price) throws ServerArchipelException {
        return this.findCustomerRentPriceDiscount(plpc, date, price, true, true);
    }

    private PreparedStatement selectCustomerRentPriceDiscount(ProductListPerCustomer plpc, Date date,
                                                              boolean price, boolean searchPriorTo, boolean searchAny, int typeOfRent,
                                                              boolean orderStartDateDesc) throws ServerArchipelException {
        // Passing -999 means no invoice frequency filter and a <= start date comparison.
        return selectCustomerRentPriceDiscount(plpc, date, price, searchPriorTo, searchAny, typeOfRent, orderStartDateDesc, -999, false);
    }


    /**
     * Builds one select over CUSTOMERRENTPRICE or CUSTOMERRENTDISCOUNT, chosen by price. Bind
     * order must mirror the text exactly: customer, product, optional size, optional finishing
     * method, type of rent unless specialDiscount, invoice frequency when price and not -999, date
     * when searchPriorTo, PLPC id when price and id > 0. Any clause added to one union branch
     * needs the same bind added, in the same position, to the matching block below.
     */
    private PreparedStatement selectCustomerRentPriceDiscount(ProductListPerCustomer plpc, Date date,
                                                              boolean price, boolean searchPriorTo, boolean searchAny, int typeOfRent,
                                                              boolean orderStartDateDesc, int invoiceFrequencyNumber, boolean exactMatchStartDate) throws ServerArchipelException {
        PreparedStatement stmt = null;
        Connection con = Transaction.getConnection();
        String text = price ? "PRICE" : "DISCOUNT";
        // Discounts for rent type 7 or 1 match either type, so the type clause is a literal list
        // and no type parameter is bound in any branch.
        boolean specialDiscount = (!price && (typeOfRent == 7 || typeOfRent == 1));

        try {
            // Column 7 is a literal rank (1 to 4) naming which union branch produced the row; the
            // searchAny ordering sorts on it. Price rows also carry invoice frequency as column 8
            // and contract coefficient as column 9, so column numbers differ between prices and
            // discounts.
            String sqlStatement = "select CRP.CUSTOMERRENT" + text + "_ID, CRP." + text + ", CRP.STARTDATE, " +
                    "CRP.SYSTEMUSER_ID, CRP.TIMESTAMP, PLPC.PRODUCTLISTPERCUSTOMER_ID, 1 " + (price ? ",crp.invoicefrequencynumber, CRP.CONTRACTCOEFFICIENT " : " ") +
                    "from CUSTOMERRENT" + text + " CRP, PRODUCTLISTPERCUSTOMER PLPC where " +
                    "CRP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID and " +
                    "PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and " +
                    ((plpc.getSizeDefinition() == null && plpc.getDTOSizeDefinition() == null) ? "" : "PLPC.SIZEDEFINITION_ID = ? and ") +
                    ((plpc.getFinishingMethod() == null && plpc.getDTOFinMethod() == null) ? "" : "PLPC.FINISHINGMETHOD_ID = ? and ") +
                    (specialDiscount ? " CRP.TYPEOFRENT in ( 7, 1) " : " CRP.TYPEOFRENT = ? ") +
                    (price && invoiceFrequencyNumber != -999 ? " and CRP.INVOICEFREQUENCYNUMBER = ? " : " ");
            if (searchPriorTo) {
                sqlStatement += "and CRP.STARTDATE " + (exactMatchStartDate ? "=" : "<=") + " ? ";
            }
            if (plpc.getID() > 0 && price) {
                sqlStatement += " and PLPC.PRODUCTLISTPERCUSTOMER_ID = ?";
            }
            // Fallback branches. Rank 2 replaces the size with the id from getSpecialSizeStarID
            // and always binds a size, even when plpc has no size definition.
            if (searchAny) {
                sqlStatement += (" UNION ALL select CRP.CUSTOMERRENT" + text + "_ID, CRP." + text + ", CRP.STARTDATE, " +
                        "CRP.SYSTEMUSER_ID, CRP.TIMESTAMP, PLPC.PRODUCTLISTPERCUSTOMER_ID, 2  " + (price ? ",crp.invoicefrequencynumber, CRP.CONTRACTCOEFFICIENT " : " ") +
                        "from CUSTOMERRENT" + text + " CRP, PRODUCTLISTPERCUSTOMER PLPC where " +
                        "CRP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID and " +
                        "PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and PLPC.SIZEDEFINITION_ID = ? and " +
                        ((plpc.getFinishingMethod() == null && plpc.getDTOFinMethod() == null) ? "" : "PLPC.FINISHINGMETHOD_ID = ? and ") +
                        (specialDiscount ? " CRP.TYPEOFRENT in ( 7, 1) " : " CRP.TYPEOFRENT = ? ") +
                        (price && invoiceFrequencyNumber != -999 ? " and CRP.INVOICEFREQUENCYNUMBER = ? " : " "));
                if (searchPriorTo) {
                    sqlStatement += "and CRP.STARTDATE " + (exactMatchStartDate ? "=" : "<=") + " ? ";
                }

                if (plpc.getID() > 0 && price) {
                    sqlStatement += " and PLPC.PRODUCTLISTPERCUSTOMER_ID = ?";
                }

                // Ranks 3 and 4 are added only when a finishing method is present. Rank 3 keeps
                // the real size and uses getSpecialFinishingMethodID; rank 4 uses both special
                // ids. Without a finishing method there are only ranks 1 and 2.
                if (!(plpc.getFinishingMethod() == null && plpc.getDTOFinMethod() == null)) {
                    sqlStatement += (" UNION ALL select CRP.CUSTOMERRENT" + text + "_ID, CRP." + text + ", CRP.STARTDATE, " +
                            "CRP.SYSTEMUSER_ID, CRP.TIMESTAMP, PLPC.PRODUCTLISTPERCUSTOMER_ID, 3  " + (price ? ",crp.invoicefrequencynumber, CRP.CONTRACTCOEFFICIENT " : " ") +
                            "from CUSTOMERRENT" + text + " CRP, PRODUCTLISTPERCUSTOMER PLPC where " +
                            "CRP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID and " +
                            "PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and " +
                            ((plpc.getSizeDefinition() == null && plpc.getDTOSizeDefinition() == null) ? "" : "PLPC.SIZEDEFINITION_ID = ? and ") +
                            ((plpc.getFinishingMethod() == null && plpc.getDTOFinMethod() == null) ? "" : "PLPC.FINISHINGMETHOD_ID = ? and ") +
                            (specialDiscount ? " CRP.TYPEOFRENT in ( 7, 1) " : " CRP.TYPEOFRENT = ? ") +
                            (price && invoiceFrequencyNumber != -999 ? " and CRP.INVOICEFREQUENCYNUMBER = ? " : " "));
                    if (searchPriorTo) {
                        sqlStatement += "and CRP.STARTDATE " + (exactMatchStartDate ? "=" : "<=") + " ? ";
                    }

                    if (plpc.getID() > 0 && price) {
                        sqlStatement += " and PLPC.PRODUCTLISTPERCUSTOMER_ID = ?";
                    }

                    sqlStatement += (" UNION ALL select CRP.CUSTOMERRENT" + text + "_ID, CRP." + text + ", CRP.STARTDATE, " +
                            "CRP.SYSTEMUSER_ID, CRP.TIMESTAMP, PLPC.PRODUCTLISTPERCUSTOMER_ID, 4 " + (price ? ",crp.invoicefrequencynumber, CRP.CONTRACTCOEFFICIENT " : " ") +
                            "from CUSTOMERRENT" + text + " CRP, PRODUCTLISTPERCUSTOMER PLPC where " +
                            "CRP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID and " +
                            "PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and PLPC.SIZEDEFINITION_ID = ? and " +
                            ((plpc.getFinishingMethod() == null && plpc.getDTOFinMethod() == null) ? "" : "PLPC.FINISHINGMETHOD_ID = ? and ") +
                            (specialDiscount ? " CRP.TYPEOFRENT in ( 7, 1) " : " CRP.TYPEOFRENT = ? ") +
                            (price && invoiceFrequencyNumber != -999 ? " and CRP.INVOICEFREQUENCYNUMBER = ? " : " "));
                    if (searchPriorTo) {
                        sqlStatement += "and CRP.STARTDATE " + (exactMatchStartDate ? "=" : "<=") + " ? ";
                    }

                    if (plpc.getID() > 0 && price) {
                        sqlStatement += " and PLPC.PRODUCTLISTPERCUSTOMER_ID = ?";
                    }

                }
                // Sorting by rank first makes the exact product list row win over the fallbacks,
                // then start date decides within a rank. For example, a rank 1 row from March
                // comes before a rank 2 row from May even when ordering dates descending.
                sqlStatement += "order by 7 asc, 3 " + (orderStartDateDesc ? "desc " : "asc ");

            } else {
                // Without unions the real column name can be used; with unions only positional
                // ordering applies to the combined result.
                sqlStatement += "order by CRP.STARTDATE " + (orderStartDateDesc ? "desc " : "asc ");
            }
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, plpc.getCustomerID());
            // The product comes from the entity if set, otherwise from the DTO, and one of them
            // must be non-null.
            stmt.setLong(index++, plpc.getProduct() != null ? plpc.getProduct().getID() : plpc.getDTOProduct().getID());
            if (plpc.getSizeDefinition() != null) {
                stmt.setLong(index++, plpc.getSizeDefinition().getID());
            } else if (plpc.getDTOSizeDefinition() != null) {
                stmt.setLong(index++, plpc.getDTOSizeDefinition().getID());
            }
            if (plpc.getFinishingMethod() != null) {
                stmt.setLong(index++, plpc.getFinishingMethod().getID());
            } else if (plpc.getDTOFinMethod() != null) {
                stmt.setLong(index++, plpc.getDTOFinMethod().getID());
            }
            if (!specialDiscount) {
                stmt.setInt(index++, typeOfRent);
            }
            if (price && invoiceFrequencyNumber != -999) {
                stmt.setInt(index++, InvoiceFrequency.getInvoiceFrequencyWeeklyN_Monthly4_Weekly(invoiceFrequencyNumber));
            }
            if (searchPriorTo) {
                stmt.setDate(index++, date);
            }
            if (plpc.getID() > 0 && price) {
                stmt.setLong(index++, plpc.getID());
            }
            if (searchAny) {
                stmt.setLong(index++, plpc.getCustomerID());
                stmt.setLong(index++, plpc.getProduct() != null ? plpc.getProduct().getID() : plpc.getDTOProduct().getID());
                // Binds the special size id for the rank 2 branch in place of the real size.
                stmt.setLong(index++, getSpecialSizeStarID());
                if (plpc.getFinishingMethod() != null) {
                    stmt.setLong(index++, plpc.getFinishingMethod().getID());
                } else if (plpc.getDTOFinMethod() != null) {
                    stmt.setLong(index++, plpc.getDTOFinMethod().getID());
                }
                if (!specialDiscount) {
                    stmt.setInt(index++, typeOfRent);
                }
                if (price && invoiceFrequencyNumber != -999) {
                    stmt.setInt(index++, InvoiceFrequency.getInvoiceFrequencyWeeklyN_Monthly4_Weekly(invoiceFrequencyNumber));
                }
                if (searchPriorTo) {
                    stmt.setDate(index++, date);
                }
                if (plpc.getID() > 0 && price) {
                    stmt.setLong(index++, plpc.getID());
                }

                if (!(plpc.getFinishingMethod() == null && plpc.getDTOFinMethod() == null)) {
                    stmt.setLong(index++, plpc.getCustomerID());
                    stmt.setLong(index++, plpc.getProduct() != null ? plpc.getProduct().getID() : plpc.getDTOProduct().getID());
                    if (plpc.getSizeDefinition() != null) {
                        stmt.setLong(index++, plpc.getSizeDefinition().getID());
                    } else if (plpc.getDTOSizeDefinition() != null) {
                        stmt.setLong(index++, plpc.getDTOSizeDefinition().getID());
                    }
                    // Rank 3 keeps the real size bind and replaces the finishing method with the
                    // special id.
                    stmt.setLong(index++, getSpecialFinishingMethodID());
                    if (!specialDiscount) {
                        stmt.setInt(index++, typeOfRent);
                    }
                    if (price && invoiceFrequencyNumber != -999) {
                        stmt.setInt(index++, InvoiceFrequency.getInvoiceFrequencyWeeklyN_Monthly4_Weekly(invoiceFrequencyNumber));
                    }
                    if (searchPriorTo) {
                        stmt.setDate(index++, date);
                    }
                    if (plpc.getID() > 0 && price) {
                        stmt.setLong(index++, plpc.getID());
                    }

                    stmt.setLong(index++, plpc.getCustomerID());
                    stmt.setLong(index++, plpc.getProduct() != null ? plpc.getProduct().getID() : plpc.getDTOProduct().getID());
                    stmt.setLong(index++, getSpecialSizeStarID());
                    stmt.setLong(index++, getSpecialFinishingMethodID());
                    if (!specialDiscount) {
                        stmt.setInt(index++, typeOfRent);
                    }
                    if (price && invoiceFrequencyNumber != -999) {
                        stmt.setInt(index++, InvoiceFrequency.getInvoiceFrequencyWeeklyN_Monthly4_Weekly(invoiceFrequencyNumber));
                    }
                    if (searchPriorTo) {
                        stmt.setDate(index++, date);
                    }
                    if (plpc.getID() > 0 && price) {
                        stmt.setLong(index++, plpc.getID());
                    }

                }
            }
            // The caller owns the statement and must close it. On error the handler runs and null
            // is returned, so a caller calling executeQuery on null would fail.
            return stmt;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        }
    }

    @Override
    public PersistentObject findCustomerRentPriceDiscount(ProductListPerCustomer plpc, Date date, boolean price,
                                                          boolean searchPriorTo, boolean searchAny) throws ServerArchipelException {
        return findCustomerRentPriceDiscount(plpc, date, price, searchPriorTo, searchAny, false, true, false);
    }

    /**
     * Returns the first matching row, which is the best ranked one and, with desc ordering, the
     * latest start date not after date.
     */
    public PersistentObject findCustomerRentPriceDiscount(ProductListPerCustomer plpc, Date date, boolean price,
                                                          boolean searchPriorTo, boolean searchAny, boolean exactMatchPLPC,
                                                          boolean orderStartDateDesc, boolean exactMatchStartDate) throws ServerArchipelException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        // The rent type comes from the product list and is affected by hasUnderUse, so the same
        // plpc can resolve to different rows.
        int typeOfRent = plpc.getRentType(hasUnderUse());
        try {
            stmt = selectCustomerRentPriceDiscount(plpc, date, price, searchPriorTo, searchAny, typeOfRent, orderStartDateDesc, -999, exactMatchStartDate);
            rs = stmt.executeQuery();
            PersistentObject po = null;
            while (rs.next()) {
                long plpcID = rs.getLong(6);
                // With exactMatchPLPC, rows from other product lists, including union fallback
                // ranks, are skipped, and the next row is tried.
                if (exactMatchPLPC && plpcID != plpc.getID()) {
                    continue;
                }
                if (price) {
                    CustomerRentPrice crp = new CustomerRentPrice(rs.getLong(1));
                    crp.setPrice(rs.getDouble(2));
                    crp.setStartDate(rs.getDate(3));
                    // The caller's plpc is reused only for its own row. A fallback row gets a new
                    // object that holds only its id.
                    if (plpcID != plpc.getID()) {
                        crp.setProductListPerCustomer(new ProductListPerCustomer(plpcID));
                    } else {
                        crp.setProductListPerCustomer(plpc);
                    }
                    crp.setTypeOfRent((byte) typeOfRent);
                    // Columns 8 and 9 exist only in the price variant of the select. Discounts
                    // must not read them.
                    crp.setInvoiceFrequencyNumber(rs.getInt(8));
                    crp.setCoefficient(rs.getDouble(9));
                    po = crp;
                } else {
                    CustomerRentDiscount crd = new CustomerRentDiscount(rs.getLong(1));
                    crd.setDiscount(rs.getDouble(2));
                    crd.setStartDate(rs.getDate(3));
                    if (plpcID != plpc.getID()) {
                        crd.setProductListPerCustomer(new ProductListPerCustomer(plpcID));
                    } else {
                        crd.setProductListPerCustomer(plpc);
                    }
                    crd.setTypeOfRent((byte) typeOfRent);
                    po = crd;
                }
                // Common fields are set after the branch, so both price and discount objects
                // receive the user and timestamp.
                po.setSystemUserID(rs.getLong(4));
                po.setTimestamp(rs.getTimestamp(5));
                return po;
            }
            return null;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }


}
