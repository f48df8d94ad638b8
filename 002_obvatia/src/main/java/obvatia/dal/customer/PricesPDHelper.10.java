package obvatia.dal.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.product.IPDSizeBillingGroup;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * PricesPDHelper is an implementation of the IPricesPDHelper interface. It can be used to fetch the price
 * for products based on certain criteria, like type of rent, invoice frequency, changes per weeks etc.
 */
@Service
@Scope("prototype")
public class PricesPDHelper implements IPricesPDHelper, MethodObject
{
    private IPDInvoiceFrequency pdInvoiceFrequency;
    private IPDSizeBillingGroup pdSizeBillingGroup;
    private boolean hasUnderUse;

    /**
     * Finds and returns a list of GeneralRentPrice objects for the product list line.<br>
     * The exact size and finishing method are searched first, then the special size star and finishing method star entries;<br>
     * the first search that yields prices ends the lookup. Prices not already in the result are added with the given priority.
     * @param priceDiscountList GeneralPriceList object
     * @param plpc product list per customer object
     * @param date start date to search for in the list
     * @param priority priority to set this price in result list
     * @param result result list
     * @param matchExactCustomerFrequency whether to perform Exact Frequency Match (based on INVOICEFREQUENCYNUMBER field) or not
     * @return general rent prices list, or null if the billing method does not use such prices
     * @throws ServerArchipelException if something is wrong
     */
    private ArrayList findGeneralChangesPerWeekPrices(PersistentObject priceDiscountList, ProductListPerCustomer plpc, Date date, int priority, ArrayList result, boolean matchExactCustomerFrequency) throws ServerArchipelException
    {
        // Only billing method 1 with changes per week or a frequency-based rent price, or billing
        // method 3 with an invoice-frequency-related rent price, uses general rent prices.
        if(
            (plpc.getBillingMethod() == 1 &&
                (plpc.isChangesPerWeek() ||
                plpc.isRentPriceFrequency())
            )
            ||
            (plpc.getBillingMethod() == 3 &&
                plpc.isInvoiceFreqRelatedRentPrice()
            )
        )
        {
            int customerInvoiceFreq = pdInvoiceFrequency.getInvoiceFrequencyForPLPC(plpc.getCustomerID(), plpc.getProduct().getID());
            // The exact invoice frequency filter stays on only if a matching row exists. Otherwise
            // the search falls back to prices of any frequency rather than finding nothing.
            matchExactCustomerFrequency = matchExactCustomerFrequency && existsExactCustomerFrequency(priceDiscountList, plpc, date, matchExactCustomerFrequency, customerInvoiceFreq);
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;
            String sqlStatement;
            try
            {
                sqlStatement = "select GENERALRENTPRICE_ID, PRICE, CHANGESPERWEEK, STARTDATE, " +
                        "SYSTEMUSER_ID, TIMESTAMP, INVOICEFREQUENCYNUMBER, CREATIONTIMESTAMP, CREATIONUSER_ID from GENERALRENTPRICE " +
                        "where GENERALPRICELIST_ID = ? " +
                        "and PRODUCT_ID = ? " +
                        "and SIZEDEFINITION_ID = ? " +
                        "and FINISHINGMETHOD_ID = ? " +
                        "and TYPEOFRENT = ? " +
                        "and STARTDATE <= ?" + (matchExactCustomerFrequency ? "  and INVOICEFREQUENCYNUMBER = ? " : " ") +
                        (isSetPricePerChange() && plpc.getBillingMethod() == 1 && plpc.isChangesPerWeek()?
                                "" :
                                " and CHANGESPERWEEK <> -1 ") +
                        "order by STARTDATE desc";

                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, priceDiscountList.getID());
                stmt.setLong(2, plpc.getProduct().getID());
                stmt.setLong(3, plpc.getSizeDefinition().getID());
                stmt.setLong(4, plpc.getFinishingMethod().getID());
                stmt.setLong(5, plpc.getRentType(hasUnderUse()));
                stmt.setDate(6, date);
                if(matchExactCustomerFrequency)
                {
                    stmt.setInt(7, customerInvoiceFreq);
                }
                rs = stmt.executeQuery();
                while(rs.next())
                {
                    GeneralRentPrice grp = new GeneralRentPrice(rs.getLong(1));
                    grp.setPrice(rs.getDouble(2));
                    grp.setChangesPerWeek(rs.getInt(3));
                    grp.setStartDate(rs.getDate(4));
                    grp.setProduct(plpc.getProduct());
                    grp.setSizeDefinition(plpc.getSizeDefinition());
                    grp.setFinishingMethod(plpc.getFinishingMethod());
                    grp.setGeneralPriceList((GeneralPriceList)priceDiscountList);
                    grp.setSystemUserID(rs.getLong(5));
                    grp.setTimestamp(rs.getTimestamp(6));
                    grp.setInvoiceFrequencyNumber(rs.getInt(7));
                    grp.setCreationTimestamp(rs.getTimestamp(8));
                    grp.setCreationUserID(rs.getLong(9));
                    // A price already in the list keeps its earlier, higher priority. Only new
                    // prices get this call's priority.
                    if(!isChangesPerWeekPriceFound(grp, result))
                    {
                        grp.setPriority(priority);
                        result.add(grp);
                    }
                }
                // The result list may already hold entries passed in by the caller. If it does,
                // the lookup ends here even when this query added nothing.
                if(result != null && result.size() > 0)
                {
                    return result;
                }
                // The same prepared statement is reused for each fallback search. Only the
                // parameters are rebound, so the previous result set is closed first.
                rs.close();

                stmt.setLong(1, priceDiscountList.getID());
                stmt.setLong(2, plpc.getProduct().getID());
                // First fallback: the special size star entry with the exact finishing method.
                stmt.setLong(3, getSpecialSizeStarID());
                stmt.setLong(4, plpc.getFinishingMethod().getID());
                stmt.setLong(5, plpc.getRentType(hasUnderUse()));
                stmt.setDate(6, date);
                if(matchExactCustomerFrequency)
                {
                    stmt.setInt(7, customerInvoiceFreq);
                }
                rs = stmt.executeQuery();
                while(rs.next())
                {
                    GeneralRentPrice grp = new GeneralRentPrice(rs.getLong(1));
                    grp.setPrice(rs.getDouble(2));
                    grp.setChangesPerWeek(rs.getInt(3));
                    grp.setStartDate(rs.getDate(4));
                    grp.setProduct(plpc.getProduct());
                    grp.setSizeDefinition(plpc.getSizeDefinition());
                    grp.setFinishingMethod(plpc.getFinishingMethod());
                    grp.setGeneralPriceList((GeneralPriceList)priceDiscountList);
                    grp.setSystemUserID(rs.getLong(5));
                    grp.setTimestamp(rs.getTimestamp(6));
                    grp.setInvoiceFrequencyNumber(rs.getInt(7));
                    grp.setCreationTimestamp(rs.getTimestamp(8));
                    grp.setCreationUserID(rs.getLong(9));
                    if(!isChangesPerWeekPriceFound(grp, result))
                    {
                        grp.setPriority(priority);
                        result.add(grp);
                    }
                }

                if(result != null && result.size() > 0)
                {
                    return result;
                }
                rs.close();

                stmt.setLong(1, priceDiscountList.getID());
                stmt.setLong(2, plpc.getProduct().getID());
                stmt.setLong(3, plpc.getSizeDefinition().getID());
                // Second fallback: the exact size with the special finishing method star.
                stmt.setLong(4, getSpecialFinishingMethodID());
                stmt.setLong(5, plpc.getRentType(hasUnderUse()));
                stmt.setDate(6, date);
                if(matchExactCustomerFrequency)
                {
                    stmt.setInt(7, customerInvoiceFreq);
                }
                rs = stmt.executeQuery();

                while(rs.next())
                {
                    GeneralRentPrice grp = new GeneralRentPrice(rs.getLong(1));
                    grp.setPrice(rs.getDouble(2));
                    grp.setChangesPerWeek(rs.getInt(3));
                    grp.setStartDate(rs.getDate(4));
                    grp.setProduct(plpc.getProduct());
                    grp.setSizeDefinition(plpc.getSizeDefinition());
                    grp.setFinishingMethod(plpc.getFinishingMethod());
                    grp.setGeneralPriceList((GeneralPriceList)priceDiscountList);
                    grp.setSystemUserID(rs.getLong(5));
                    grp.setTimestamp(rs.getTimestamp(6));
                    grp.setInvoiceFrequencyNumber(rs.getInt(7));
                    grp.setCreationTimestamp(rs.getTimestamp(8));
                    grp.setCreationUserID(rs.getLong(9));
                    if(!isChangesPerWeekPriceFound(grp, result))
                    {
                        grp.setPriority(priority);
                        result.add(grp);
                    }
                }

                if(result != null && result.size() > 0)
                {
                    return result;
                }
                rs.close();

                // Last fallback: both stars. The list is returned even when it is still empty.
                stmt.setLong(1, priceDiscountList.getID());
                stmt.setLong(2, plpc.getProduct().getID());
                stmt.setLong(3, getSpecialSizeStarID());
                stmt.setLong(4, getSpecialFinishingMethodID());
                stmt.setLong(5, plpc.getRentType(hasUnderUse()));
                stmt.setDate(6, date);
                if(matchExactCustomerFrequency)
                {
                    stmt.setInt(7, customerInvoiceFreq);
                }
                rs = stmt.executeQuery();

                while(rs.next())
                {
                    GeneralRentPrice grp = new GeneralRentPrice(rs.getLong(1));
                    grp.setPrice(rs.getDouble(2));
                    grp.setChangesPerWeek(rs.getInt(3));
                    grp.setStartDate(rs.getDate(4));
                    grp.setProduct(plpc.getProduct());
                    grp.setSizeDefinition(plpc.getSizeDefinition());
                    grp.setFinishingMethod(plpc.getFinishingMethod());
                    grp.setGeneralPriceList((GeneralPriceList)priceDiscountList);
                    grp.setSystemUserID(rs.getLong(5));
                    grp.setTimestamp(rs.getTimestamp(6));
                    grp.setInvoiceFrequencyNumber(rs.getInt(7));
                    grp.setCreationTimestamp(rs.getTimestamp(8));
                    grp.setCreationUserID(rs.getLong(9));
                    if(!isChangesPerWeekPriceFound(grp, result))
                    {
                        grp.setPriority(priority);
                        result.add(grp);
                    }
                }
                // An empty list here means the billing method uses these prices but none were
                // found. The null below means the billing method does not use them at all.
                return result;
            }
            catch(Exception e)
            {
                // After the handler runs, execution continues to return null unless the handler
                // throws.
                ExceptionHandlerServer.handle(e);
            }
            finally
            {
                // This runs on every early return as well, closing the last result set and the
                // statement.
                DbUtils.close(rs, stmt);
            }
        }
        return null;
    }

    /**
     * Helper method for selecting Customer Changes Per Week price ({@link CustomerRentPrice} object).
     * @param typeOfRent type of rent
     * @param noOfChanges number of changes per week for which to search price
     * @param customerID customer id
     * @param productID product id
     * @param sizeDefinitionID size definition id
     * @param finishingMethodID finishing method id
     * @param date date for which to search a price (should be include in the active and inactive date intervals of ProductListPerCustomer objects)
     * @param searchPriorTo to perform search in the past (true) or not (false)
     * @param searchAny whether to search for price with special product size star id as well
     * @param orderStartDateDesc whether to sort the result by start date desc (true) or asc (false)
     * @return  result prepared statement
     * @throws ServerArchipelException if something is wrong
     */
    private PreparedStatement selectCustomerCWPrice(int typeOfRent, int noOfChanges, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean searchPriorTo, boolean searchAny, boolean orderStartDateDesc, boolean findBestFitPriceForGivenNoOfChanges, boolean useSysSettingSetPricePerChange, boolean exactMatchStartDate) throws ServerArchipelException
    {
        PreparedStatement stmt = null;
        String sqlStatement;
        Connection con = Transaction.getConnection();
        try
        {
            // The size billing group filter and sort apply only when the standard size special
            // charge option covers rent prices.
            boolean checkStandardSizeBilling = PriceTypeBySSChargeSpecialSize.isForRentPrice(getSSSizeSpecialChargeOptions());
            // When the filter is off, -1 is never bound.
            long standardSizeBillingGroupID = checkStandardSizeBilling? pdSizeBillingGroup.getStandardSizeBillingGroup().getID() : -1;

            int idx = 1;
            // The literal idx is selected as column 9 so each UNION ALL branch carries its own
            // rank: 1 for the exact-size rows, then 2, 3 and 4 in the order the branches are
            // appended below. The "order by 9 asc" clauses rely on this rank to put exact-size
            // prices before the size star prices.
            sqlStatement = "select CRP.CUSTOMERRENTPRICE_ID, CRP.PRICE, CRP.STARTDATE, " +
                    "CRP.SYSTEMUSER_ID, CRP.TIMESTAMP, PLPC.PRODUCTLISTPERCUSTOMER_ID, CRP.CHANGESPERWEEK, CRP.CONTRACTCOEFFICIENT, " + idx +
                    (checkStandardSizeBilling? ", nvl(CRP.SIZEBILLINGGROUP_ID, 0)" : "") +
                    " from PRODUCTLISTPERCUSTOMER PLPC, CUSTOMERRENTPRICE CRP  " +
                    "where PLPC.CUSTOMER_ID = ? " +
                    "and PLPC.PRODUCT_ID = ? " +
                    "and PLPC.SIZEDEFINITION_ID = ? " +
                    "and PLPC.FINISHINGMETHOD_ID = ? ";
            // Without a date, the active and inactive window of the product list line is not
            // checked and its two parameters are skipped.
            if(date != null)
            {
                sqlStatement += "and PLPC.DATEACTIVE <= ? and PLPC.DATEINACTIVE >= ? ";
            }
            sqlStatement +=
                    "and PLPC.PRODUCTLISTPERCUSTOMER_ID = CRP.PRODUCTLISTPERCUSTOMER_ID " +
                    "and CRP.TYPEOFRENT = ? ";
            if(findBestFitPriceForGivenNoOfChanges)
            {
                sqlStatement += " and CRP.CHANGESPERWEEK <= ? ";
            }
            else
            {
                sqlStatement += " and CRP.CHANGESPERWEEK = ? ";
            }

            if(searchPriorTo)
            {
                // exactMatchStartDate asks for a price starting exactly on the date. Otherwise the
                // price must start on or before it.
                sqlStatement += "and CRP.STARTDATE " + (exactMatchStartDate ? "=" : "<=") + " ? ";
            }
            if(checkStandardSizeBilling)
            {
                // This keeps prices with no size billing group (read as 0) and prices of the
                // standard size billing group.
                sqlStatement += "and nvl(SIZEBILLINGGROUP_ID, 0) in (?, ?) ";
            }

            // This branch adds the customer's rent price per entry rows to the same result set.
            // They rank after the changes per week rows of the same size.
            if(useSysSettingSetPricePerChange)
            {
                //if price per change is enabled in the settings and the line found is for rent price per entry:
                idx++;
                sqlStatement +=  "UNION ALL ";
                sqlStatement += "select CRP.CUSTOMERRENTPRICE_ID, CRP.PRICE, CRP.STARTDATE, " +
                        "CRP.SYSTEMUSER_ID, CRP.TIMESTAMP, PLPC.PRODUCTLISTPERCUSTOMER_ID, CRP.CHANGESPERWEEK, CRP.CONTRACTCOEFFICIENT, " + idx +
                        (checkStandardSizeBilling? ", nvl(CRP.SIZEBILLINGGROUP_ID, 0)" : "") +
                        " from PRODUCTLISTPERCUSTOMER PLPC, CUSTOMERRENTPRICE CRP " +
                        "where PLPC.CUSTOMER_ID = ? " +
                        "and PLPC.PRODUCT_ID = ? " +
                        "and PLPC.SIZEDEFINITION_ID = ? " +
                        "and PLPC.FINISHINGMETHOD_ID = ? ";
                if(date != null)
                {
                    sqlStatement += "and PLPC.DATEACTIVE <= ? and PLPC.DATEINACTIVE >= ? ";
                }
                sqlStatement +=
                        "and PLPC.PRODUCTLISTPERCUSTOMER_ID = CRP.PRODUCTLISTPERCUSTOMER_ID " +
                        "and CRP.TYPEOFRENT = 2 " +
                        "and CRP.CHANGESPERWEEK = -1 ";
                if(searchPriorTo)
                {
                    sqlStatement += "and CRP.STARTDATE " + (exactMatchStartDate ? "=" : "<=") +  " ? ";
                }
                if(checkStandardSizeBilling)
                {
                    sqlStatement += "and nvl(SIZEBILLINGGROUP_ID, 0) in (?, ?) ";
                }
            }
            // The special size star branches are appended after the exact-size ones. Their larger
            // rank keeps them behind the exact-size prices in the ordering.
            if(searchAny)
            {
                idx++;
                sqlStatement +=  "UNION ALL ";
                sqlStatement += "select CRP.CUSTOMERRENTPRICE_ID, CRP.PRICE, CRP.STARTDATE, " +
                        "CRP.SYSTEMUSER_ID, CRP.TIMESTAMP, PLPC.PRODUCTLISTPERCUSTOMER_ID, CRP.CHANGESPERWEEK, CRP.CONTRACTCOEFFICIENT, " + idx +
                        (checkStandardSizeBilling? ", nvl(CRP.SIZEBILLINGGROUP_ID, 0)" : "") +
                        " from PRODUCTLISTPERCUSTOMER PLPC, CUSTOMERRENTPRICE CRP " +
                        "where PLPC.CUSTOMER_ID = ? " +
                        "and PLPC.PRODUCT_ID = ? " +
                        "and PLPC.SIZEDEFINITION_ID = ? " +
                        "and PLPC.FINISHINGMETHOD_ID = ? ";
                if(date != null)
                {
                    sqlStatement += "and PLPC.DATEACTIVE <= ? and PLPC.DATEINACTIVE >= ? ";
                }
                sqlStatement +=
                        "and PLPC.PRODUCTLISTPERCUSTOMER_ID = CRP.PRODUCTLISTPERCUSTOMER_ID " +
                        "and CRP.TYPEOFRENT = ? ";
                if(findBestFitPriceForGivenNoOfChanges)
                {
                    sqlStatement += " and CRP.CHANGESPERWEEK <= ? ";
                }
                else
                {
                    sqlStatement += " and CRP.CHANGESPERWEEK = ? ";
                }

                if(searchPriorTo)
                {
                    sqlStatement += "and CRP.STARTDATE " +  (exactMatchStartDate ? "=" : "<=") + " ? ";
                }
                if(checkStandardSizeBilling)
                {
                    sqlStatement += "and nvl(SIZEBILLINGGROUP_ID, 0) in (?, ?) ";
                }
                //if price per change is enabled in the settings and the line found is for rent price per entry:
                if(useSysSettingSetPricePerChange)
                {
                    idx++;
                    sqlStatement +=  "UNION ALL ";
                    sqlStatement += "select CRP.CUSTOMERRENTPRICE_ID, CRP.PRICE, CRP.STARTDATE, " +
                            "CRP.SYSTEMUSER_ID, CRP.TIMESTAMP, PLPC.PRODUCTLISTPERCUSTOMER_ID, CRP.CHANGESPERWEEK, CRP.CONTRACTCOEFFICIENT, " + idx +
                            (checkStandardSizeBilling? ", nvl(CRP.SIZEBILLINGGROUP_ID, 0)" : "") +
                            " from PRODUCTLISTPERCUSTOMER PLPC, CUSTOMERRENTPRICE CRP " +
                            "where PLPC.CUSTOMER_ID = ? " +
                            "and PLPC.PRODUCT_ID = ? " +
                            "and PLPC.SIZEDEFINITION_ID = ? " +
                            "and PLPC.FINISHINGMETHOD_ID = ? ";
                    if(date != null)
                    {
                        sqlStatement += "and PLPC.DATEACTIVE <= ? and PLPC.DATEINACTIVE >= ? ";
                    }
                    sqlStatement +=
                            "and PLPC.PRODUCTLISTPERCUSTOMER_ID = CRP.PRODUCTLISTPERCUSTOMER_ID " +
                            "and CRP.TYPEOFRENT = 2 " +
                            "and CRP.CHANGESPERWEEK = -1 ";

                    if(searchPriorTo)
                    {
                        sqlStatement += "and CRP.STARTDATE " + (exactMatchStartDate ? "=" : "<=") + " ? ";
                    }
                    if(checkStandardSizeBilling)
                    {
                        sqlStatement += "and nvl(SIZEBILLINGGROUP_ID, 0) in (?, ?) ";
                    }
                }
                if(findBestFitPriceForGivenNoOfChanges)
                {
                    // After UNION ALL the ordering uses column positions: 9 is the branch rank, 7
                    // is CHANGESPERWEEK and 3 is STARTDATE. Ranking by 7 desc puts the highest
                    // number of changes not above noOfChanges first within each branch. Column 10
                    // exists only when the size billing group column was selected.
                    sqlStatement += "order by 9 asc, 7 desc, 3 " + (orderStartDateDesc ? "desc " : "asc ");
                    if(checkStandardSizeBilling)
                    {
                        sqlStatement += ", 10";
                    }
                }
                else
                {
                    // Within each branch the start date decides, as orderStartDateDesc asks. With
                    // checkStandardSizeBilling the size billing group column breaks ties.
                    sqlStatement += "order by 9 asc, 3 " + (orderStartDateDesc ? "desc " : "asc ");
                    if(checkStandardSizeBilling)
                    {
                        sqlStatement += ", 10";
                    }
                }
            }
            else
            {
                // With a single branch, or only the per-change branch added, the ordering uses
                // column names and no branch rank.
                if(findBestFitPriceForGivenNoOfChanges)
                {
                    sqlStatement += "order by CRP.CHANGESPERWEEK desc, CRP.STARTDATE " + (orderStartDateDesc ? "desc " : "asc ");
                    if(checkStandardSizeBilling)
                    {
                        sqlStatement += ", nvl(SIZEBILLINGGROUP_ID , 0)";
                    }
                }
                else
                {
                    sqlStatement += "order by CRP.STARTDATE " + (orderStartDateDesc ? "desc " : "asc ");
                    if(checkStandardSizeBilling)
                    {
                        sqlStatement += ", nvl(SIZEBILLINGGROUP_ID , 0)";
                    }
                }
            }

            stmt = con.prepareStatement(sqlStatement);
            // Parameters must be bound in the exact order the fragments were appended above,
            // branch by branch, with the same date, searchPriorTo and checkStandardSizeBilling
            // conditions. Any new placeholder in the SQL needs a matching bind at the same
            // position here.
            int index = 1;
            stmt.setLong(index++, customerID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefinitionID);
            stmt.setLong(index++, finishingMethodID);
            if(date != null)
            {
                stmt.setDate(index++, date);
                stmt.setDate(index++, date);
            }
            stmt.setInt(index++, typeOfRent);
            // With findBestFitPriceForGivenNoOfChanges this value is an upper bound. Without it,
            // the value must match exactly.
            stmt.setInt(index++, noOfChanges);
            if(searchPriorTo)
            {
                stmt.setDate(index++, date);
            }
            if(checkStandardSizeBilling)
            {
                stmt.setLong(index++, 0);
                stmt.setLong(index++, standardSizeBillingGroupID);
            }
            // The per-change branches have TYPEOFRENT = 2 and CHANGESPERWEEK = -1 written into the
            // SQL. So, unlike the main branches, they bind no typeOfRent or noOfChanges values.
            if(useSysSettingSetPricePerChange)
            {
                stmt.setLong(index++, customerID);
                stmt.setLong(index++, productID);
                stmt.setLong(index++, sizeDefinitionID);
                stmt.setLong(index++, finishingMethodID);
                if(date != null)
                {
                    stmt.setDate(index++, date);
                    stmt.setDate(index++, date);
                }
                if(searchPriorTo)
                {
                    stmt.setDate(index++, date);
                }
                if(checkStandardSizeBilling)
                {
                    stmt.setLong(index++, 0);
                    stmt.setLong(index++, standardSizeBillingGroupID);
                }
            }

            if(searchAny)
            {
                stmt.setLong(index++, customerID);
                stmt.setLong(index++, productID);
                // The searchAny branches differ from the main ones only in size. They look up the
                // special size star entry in place of sizeDefinitionID.
                stmt.setLong(index++, getSpecialSizeStarID());
                stmt.setLong(index++, finishingMethodID);
                if(date != null)
                {
                    stmt.setDate(index++, date);
                    stmt.setDate(index++, date);
                }
                stmt.setInt(index++, typeOfRent);
                stmt.setInt(index++, noOfChanges);
                if(searchPriorTo)
                {
                    stmt.setDate(index++, date);
                }
                if(checkStandardSizeBilling)
                {
                    stmt.setLong(index++, 0);
                    stmt.setLong(index++, standardSizeBillingGroupID);
                }
                if(useSysSettingSetPricePerChange)
                {
                    stmt.setLong(index++, customerID);
                    stmt.setLong(index++, productID);
                    stmt.setLong(index++, getSpecialSizeStarID());
                    stmt.setLong(index++, finishingMethodID);
                    if(date != null)
                    {
                        stmt.setDate(index++, date);
                        stmt.setDate(index++, date);
                    }
                    if(searchPriorTo)
                    {
                        stmt.setDate(index++, date);
                    }
                    if(checkStandardSizeBilling)
                    {
                        stmt.setLong(index++, 0);
                        stmt.setLong(index++, standardSizeBillingGroupID);
                    }
                }
            }
            // The caller executes the statement and must close it. On an error that the handler
            // does not rethrow, null is returned.
            return stmt;
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        return null;
    }

    /**
     * Finds a customer changes per week rent price, without searching for the best fitting number of changes.
     * @throws ServerArchipelException if case of error
     */
    @Override
    public GenericRentPrice findCustomerCWPrice(int typeOfRent, int noOfChanges, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean searchPriorTo, boolean searchAny, boolean orderStartDateDesc) throws ServerArchipelException
    {
        // This overload does not search for the best fitting number of changes: noOfChanges must
        // match exactly.
        return findCustomerCWPrice(typeOfRent, noOfChanges, customerID, productID, sizeDefinitionID, finishingMethodID, date, searchPriorTo, searchAny, orderStartDateDesc, false);
    }

    /**
     * Finds a customer changes per week rent price.
     * @throws ServerArchipelException if case of error
     */
    @Override
    public GenericRentPrice findCustomerCWPrice(int typeOfRent, int noOfChanges, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean searchPriorTo, boolean searchAny, boolean orderStartDateDesc, boolean findBestFitPriceForGivenNoOfChanges) throws ServerArchipelException
    {
        // Both trailing flags are passed as false to the full overload.
        return findCustomerCWPrice(typeOfRent, noOfChanges, customerID, productID, sizeDefinitionID, finishingMethodID, date,
                searchPriorTo, searchAny, orderStartDateDesc, false, false);
    }

}
