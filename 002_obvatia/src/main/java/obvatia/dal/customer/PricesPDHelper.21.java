package obvatia.dal.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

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

    /**
     * Returns a STARTDATE filter fragment only when a date is given. The caller must bind one
     * extra parameter in that case.
     */
    private String getUndoPriceDateSQL(Date undoPriceUpdateDate)
    {
        String sql = "";

        if (undoPriceUpdateDate != null)
            sql = " and x.STARTDATE=? ";

        return (sql);
    }


    /**
     * Adds a TYPEOFRENT filter for rent prices (simplePriceType 2), except for list types 2 and
     * 28, which get no filter. List type 3 without allChangesPerWeek, and list type 4, add two
     * CHANGESPERWEEK bounds the caller must bind. List types not in the switch leave a dangling
     * "x.TYPEOFRENT = ".
     */
    private String getRentPriceTypeSql(int simplePriceType, int simplePriceListType, boolean allChangesPerWeek, String sqlStatement
    )
    {
        String sql = sqlStatement;

        if ((simplePriceType == 2)
                && (simplePriceListType != 28)
                && (simplePriceListType != 2))
        {
            sql += " and x.TYPEOFRENT = ";

            switch (simplePriceListType)
            {
                case 3:
                    sql += 2 + (allChangesPerWeek ? "" : " and x.CHANGESPERWEEK>=? and x.CHANGESPERWEEK<=? ");
                    break;
                case 4:
                    sql += 4 + " and x.CHANGESPERWEEK>=? and x.CHANGESPERWEEK<=? ";
                    break;
                case 14:
                    sql += 6;
                    break;
                case 16:
                    sql += 7;
                    break;
                case 17:
                    sql += 5;
                    break;
                case 21:
                    sql += 8;
                    break;
                case 22:
                    sql += 9;
                    break;
                case 23:
                    sql += 10;
                    break;
            }
        }

        sql += " ";

        return (sql);
    }

    /**
     * Adds a PRICETYPE filter for list types 13, 15 and 24. Other types leave the SQL unchanged
     * apart from the trailing space.
     */
    private String setWashPriceTypeSql(int simplePriceListType, String sqlStatement
    )
    {
        String sql = sqlStatement;

        switch (simplePriceListType)
        {
            case 13:
                sql += "and x.PRICETYPE = " + 2;
                break;
            case 15:
                sql += "and x.PRICETYPE = " + 4;
                break;
            case 24:
                sql += "and x.PRICETYPE = " + 5;
                break;
        }

        sql += " ";

        return (sql);
    }

    @Override
    public int getLastPriceForUpdateGPL(long generalPriceListID
            , long productID
            , long sizeDefinitionID
            , long finishingMethodID
            , boolean bPriorTo
            , GenericPrice genericPrice
            , int simplePriceType
            , int simplePriceListType
            , boolean applyCurrencyCode
            , long currencyID
            , Date startDate
    ) throws ServerArchipelException
    {
        // Delegates with bgProtectionComponent -1, which is only bound when price type 9 takes the
        // budget-protection branch.
        return getLastPriceForUpdateGPL(generalPriceListID, productID, sizeDefinitionID, finishingMethodID, bPriorTo, genericPrice, simplePriceType, simplePriceListType, applyCurrencyCode, currencyID, startDate, -1);
    }


    // Returns 2 when a price was found and filled in, 1 when none was found or an error occurred.
    @Override
    public int getLastPriceForUpdateGPL(long generalPriceListID, long productID, long sizeDefinitionID, long finishingMethodID, boolean bPriorTo, GenericPrice genericPrice, int simplePriceType, int simplePriceListType, boolean applyCurrencyCode, long currencyID, Date startDate, int bgProtectionComponent) throws ServerArchipelException
    {
        int next = 1;
        int res = 1;
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rsPrice = null;
        String sqlStatement = "", sqlStatement2 = "", priorTo = null;
        String priceType = "err";

        // Each price type picks its own GENERAL<type>PRICE table and key columns. sqlStatement
        // holds the outer filter and sqlStatement2 the open subquery that selects the newest
        // STARTDATE for the same key. An unlisted simplePriceType leaves both empty, giving
        // invalid SQL that ends in the catch and returns 1.
        switch (simplePriceType)
        {
            case 1:
                priceType = "WASH";
                sqlStatement = "select x.price, x.STARTDATE, l.CURRENCY_ID from GENERAL" + priceType + "PRICE x , GENERALPRICELIST l, PRODUCT p, SIZEDEFINITION s , FINISHINGMETHOD f where x.GENERALPRICELIST_ID=l.GENERALPRICELIST_ID and x.GENERALPRICELIST_ID=? and x.PRODUCT_ID=? and x.PRODUCT_ID=p.PRODUCT_ID and x.SIZEDEFINITION_ID=? and x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID and x.FINISHINGMETHOD_ID=? and x.FINISHINGMETHOD_ID=f.FINISHINGMETHOD_ID ";
                // The PRICETYPE filter is applied to both the outer query and the subquery, so the
                // max date is taken among rows of the same price type.
                if (simplePriceListType == 1)
                    sqlStatement += "and x.PRICETYPE = " + 1 + " ";
                if (simplePriceListType == 13)
                    sqlStatement += "and x.PRICETYPE = " + 2 + " ";
                if (simplePriceListType == 15)
                    sqlStatement += "and x.PRICETYPE = " + 4 + " ";
                sqlStatement2 += "and x.STARTDATE = (select max(STARTDATE) from GENERAL" + priceType + "PRICE where GENERALPRICELIST_ID=? and PRODUCT_ID=? and SIZEDEFINITION_ID=? and FINISHINGMETHOD_ID=? ";
                if (simplePriceListType == 1)
                    sqlStatement2 += "and PRICETYPE = " + 1 + " ";
                if (simplePriceListType == 13)
                    sqlStatement2 += "and PRICETYPE = " + 2 + " ";
                if (simplePriceListType == 15)
                    sqlStatement2 += "and PRICETYPE = " + 4 + " ";
                break;
            case 2:
                priceType = "RENT";
                sqlStatement = "select x.price, x.STARTDATE, l.CURRENCY_ID from GENERAL" + priceType + "PRICE x , GENERALPRICELIST l, PRODUCT p, SIZEDEFINITION s , FINISHINGMETHOD f where x.GENERALPRICELIST_ID=l.GENERALPRICELIST_ID and x.GENERALPRICELIST_ID=? and x.PRODUCT_ID=? and x.PRODUCT_ID=p.PRODUCT_ID and x.SIZEDEFINITION_ID=? and x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID and x.FINISHINGMETHOD_ID=? and x.FINISHINGMETHOD_ID=f.FINISHINGMETHOD_ID and x.TYPEOFRENT=? ";
                if (simplePriceListType == 3 || simplePriceListType == 4)
                    sqlStatement += "and x.CHANGESPERWEEK=? ";
                sqlStatement2 += "and x.STARTDATE = (select max(STARTDATE) from GENERAL" + priceType + "PRICE where GENERALPRICELIST_ID=? and PRODUCT_ID=? and SIZEDEFINITION_ID=? and FINISHINGMETHOD_ID=? and TYPEOFRENT=? ";
                if (simplePriceListType == 3 || simplePriceListType == 4)
                    sqlStatement2 += "and CHANGESPERWEEK=? ";
                break;
            case 4:
                priceType = "SALES";
                sqlStatement = "select x.price, x.STARTDATE, l.CURRENCY_ID from GENERAL" + priceType + "PRICE x , GENERALPRICELIST l, PRODUCT p, SIZEDEFINITION s where x.GENERALPRICELIST_ID=l.GENERALPRICELIST_ID and x.GENERALPRICELIST_ID=? and x.PRODUCT_ID=? and x.PRODUCT_ID=p.PRODUCT_ID and x.SIZEDEFINITION_ID=? and x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID ";
                sqlStatement2 += "and x.STARTDATE = (select max(STARTDATE) from GENERAL" + priceType + "PRICE where GENERALPRICELIST_ID=? and PRODUCT_ID=? and SIZEDEFINITION_ID=? ";
                break;
            case 3:
                priceType = "REPLACEMENT";
                sqlStatement = "select x.price, x.STARTDATE, l.CURRENCY_ID from GENERAL" + priceType + "PRICE x , GENERALPRICELIST l, PRODUCT p, SIZEDEFINITION s where x.GENERALPRICELIST_ID=l.GENERALPRICELIST_ID and x.GENERALPRICELIST_ID=? and x.PRODUCT_ID=? and x.PRODUCT_ID=p.PRODUCT_ID and x.SIZEDEFINITION_ID=? and x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID ";
                sqlStatement2 += "and x.STARTDATE = (select max(STARTDATE) from GENERAL" + priceType + "PRICE where GENERALPRICELIST_ID=? and PRODUCT_ID=? and SIZEDEFINITION_ID=? ";
                break;
            case 7:
                priceType = "EMBLEM";
                sqlStatement = "select x.price, x.STARTDATE, l.CURRENCY_ID from GENERAL" + priceType + "PRICE x , GENERALPRICELIST l, PRODUCT p, SIZEDEFINITION s where x.GENERALPRICELIST_ID=l.GENERALPRICELIST_ID and x.GENERALPRICELIST_ID=? and x.PRODUCT_ID=? and x.PRODUCT_ID=p.PRODUCT_ID and x.SIZEDEFINITION_ID=? and x.SIZEDEFINITION_ID=s.SIZEDEFINITION_ID ";
                sqlStatement2 += "and x.STARTDATE = (select max(STARTDATE) from GENERAL" + priceType + "PRICE where GENERALPRICELIST_ID=? and PRODUCT_ID=? and SIZEDEFINITION_ID=? ";
                break;
            case 6:
                priceType = "REPAIR";
                sqlStatement = "select x.price, x.STARTDATE, l.CURRENCY_ID, x.PRICEPERMINUTE from GENERAL" + priceType + "PRICE x , GENERALPRICELIST l , REPAIRTYPE t where x.GENERALPRICELIST_ID=l.GENERALPRICELIST_ID and x.GENERALPRICELIST_ID=? and x.REPAIRTYPE_ID=? and t.REPAIRTYPE_ID=x.REPAIRTYPE_ID ";
                sqlStatement2 += "and x.STARTDATE = (select max(STARTDATE) from GENERAL" + priceType + "PRICE where GENERALPRICELIST_ID=? and REPAIRTYPE_ID=? ";
                break;
            case 9:
                // hasBudgetProtection() decides both the SQL here and the bindings below. It must
                // return the same value on each call within one invocation.
                if (hasBudgetProtection())
                {
                    priceType = "BGPROTECTION";
                    sqlStatement = "select x.price, x.STARTDATE, l.CURRENCY_ID from GENERAL" + priceType + "PRICE x " +
                            "     , GENERALPRICELIST l, PRODUCT p, SIZEDEFINITION s where x.GENERALPRICELIST_ID=l.GENERALPRICELIST_ID " +
                            "      and x.GENERALPRICELIST_ID = ? " +
                            "      and x.PRODUCT_ID = ? " +
                            "      and x.PRODUCT_ID = p.PRODUCT_ID " +
                            "      and x.SIZEDEFINITION_ID = ? " +
                            "      and x.SIZEDEFINITION_ID = s.SIZEDEFINITION_ID " +
                            "      and x.PRICECOMPONENT = ? ";

                    sqlStatement2 += "and x.STARTDATE = (select max(STARTDATE) from GENERAL" + priceType + "PRICE " +
                            "                   where GENERALPRICELIST_ID = ? " +
                            "                   and PRODUCT_ID = ? " +
                            "                   and SIZEDEFINITION_ID = ? " +
                            "\t\t\t\t\t\t\t\t\t\tand PRICECOMPONENT = ? ";
                }
                else
                {
                    priceType = "INSURANCE";
                    sqlStatement = "select x.price, x.STARTDATE, l.CURRENCY_ID from GENERAL" + priceType + "PRICE x " +
                            "     , GENERALPRICELIST l, PRODUCT p, SIZEDEFINITION s, FINISHINGMETHOD f where x.GENERALPRICELIST_ID=l.GENERALPRICELIST_ID " +
                            "      and x.GENERALPRICELIST_ID = ? " +
                            "      and x.PRODUCT_ID = ? " +
                            "      and x.PRODUCT_ID = p.PRODUCT_ID " +
                            "      and x.SIZEDEFINITION_ID = ? " +
                            "      and x.SIZEDEFINITION_ID = s.SIZEDEFINITION_ID " +
                            "      and x.FINISHINGMETHOD_ID = ? and x.FINISHINGMETHOD_ID = f.FINISHINGMETHOD_ID ";

                    sqlStatement2 += "and x.STARTDATE = (select max(STARTDATE) from GENERAL" + priceType + "PRICE " +
                            "                   where GENERALPRICELIST_ID = ? " +
                            "                   and PRODUCT_ID = ? " +
                            "                   and SIZEDEFINITION_ID = ? " +
                            "                   and FINISHINGMETHOD_ID = ? ";
                }

                break;
        }

        // The currency filter is added only for a positive currencyID. The binding below uses the
        // same condition, so the marker count stays in step.
        if (applyCurrencyCode == true && currencyID > 0)
            sqlStatement += " and l.CURRENCY_ID=? ";

        sqlStatement += sqlStatement2;
        priorTo = " and STARTDATE <= ?";

        try
        {
            // The closing parenthesis ends the max(STARTDATE) subquery opened in sqlStatement2.
            // With bPriorTo the latest price is restricted to STARTDATE on or before startDate.
            if (bPriorTo == true)
                sqlStatement += priorTo + ")";
            else
                sqlStatement += ")";

            con = Transaction.getConnection();
            stmt = con.prepareStatement(sqlStatement);

            // Parameters bind in the exact order the ? markers were appended: the outer filter
            // first, then the currency marker, then the max(STARTDATE) subquery, then the optional
            // start date. Any change to the SQL built above must be mirrored here and again in the
            // subquery block below.
            next = 1;
            stmt.setLong(next++, generalPriceListID);
            if (simplePriceType == 1 || simplePriceType == 2 || simplePriceType == 4 || simplePriceType == 3 || simplePriceType == 7 || simplePriceType == 9)
            {
                stmt.setLong(next++, productID);
                stmt.setLong(next++, sizeDefinitionID);
            }
            if (simplePriceType == 1 || simplePriceType == 2)
                stmt.setLong(next++, finishingMethodID);
            if (simplePriceType == 9)
            {
                if (hasBudgetProtection())
                    stmt.setInt(next++, bgProtectionComponent);
                else
                    stmt.setLong(next++, finishingMethodID);
            }
            // The rent SQL always contains a TYPEOFRENT marker, but it is only bound when
            // genericPrice is a GeneralRentPrice. With any other GenericPrice, the positions shift
            // and the query fails or matches wrongly.
            if (simplePriceType == 2 && genericPrice instanceof GeneralRentPrice)
            {
                GeneralRentPrice grp = (GeneralRentPrice) genericPrice;
                stmt.setLong(next++, grp.getTypeOfRent());
                if (simplePriceListType == 3 || simplePriceListType == 4)
                    stmt.setLong(next++, grp.getChangesPerWeek());
            }
            // For repair prices (type 6) productID is bound to the REPAIRTYPE_ID marker. Repair
            // has no product, size or finishing-method columns.
            if (simplePriceType == 6)
                stmt.setLong(next++, productID);

            //put the currencyId but not where currency id is -1 because it finds nothing
            if (applyCurrencyCode == true && currencyID > 0)
                stmt.setLong(next++, currencyID);

            // Second pass binds the max(STARTDATE) subquery with the same key values as the outer
            // filter, so the row returned is the latest price for that key.
            stmt.setLong(next++, generalPriceListID);
            if (simplePriceType == 1 || simplePriceType == 2 || simplePriceType == 4 || simplePriceType == 3 || simplePriceType == 7 || simplePriceType == 9)
            {
                stmt.setLong(next++, productID);
                stmt.setLong(next++, sizeDefinitionID);
            }
            if (simplePriceType == 1 || simplePriceType == 2)
                stmt.setLong(next++, finishingMethodID);
            if (simplePriceType == 9)
            {
                if (hasBudgetProtection())
                    stmt.setInt(next++, bgProtectionComponent);
                else
                    stmt.setLong(next++, finishingMethodID);
            }
            if (simplePriceType == 2 && genericPrice instanceof GeneralRentPrice)
            {
                GeneralRentPrice grp = (GeneralRentPrice) genericPrice;
                stmt.setLong(next++, grp.getTypeOfRent());
                if (simplePriceListType == 3 || simplePriceListType == 4)
                    stmt.setLong(next++, grp.getChangesPerWeek());
            }
            if (simplePriceType == 6)
                stmt.setLong(next++, productID);

            if (bPriorTo == true)
                stmt.setDate(next++, startDate);

            rsPrice = stmt.executeQuery();

            // Only the first row is used. Several rows can share the maximum STARTDATE, for
            // example across currencies when no currency filter is applied.
            if (rsPrice.next() == true)
            {
                next = 1;
                genericPrice.setPrice(rsPrice.getDouble(next++));
                genericPrice.setStartDate(rsPrice.getDate(next++));
                // Column order follows the select list: price, STARTDATE, CURRENCY_ID, then
                // PRICEPERMINUTE for repair only.
                genericPrice.getGeneralPriceList().setCurrency( new Currency( rsPrice.getLong( next++ ) ) );

                if (simplePriceType == 6 && genericPrice instanceof GeneralRepairPrice)
                {
                    GeneralRepairPrice grp = (GeneralRepairPrice) genericPrice;
                    grp.setPricePerMinute(rsPrice.getDouble(next++));
                }

                res = 2;
            } // end if

            else
                res = 1;

        } // end try

        catch (Exception ex1)
        {
            ExceptionHandlerServer.handle(ex1);

            res = 1;
        }
        finally
        {
            try
            {
                if (rsPrice != null)
                    rsPrice.close();
                rsPrice = null;
                DbUtils.close(stmt);
            }
            catch (Exception ex2)
            {
                ExceptionHandlerServer.handle(ex2);
            }
        } // end finally

        return (res);
    }

    /**
     * Returns the active customers of a business unit matching the given ranges, ordered by number
     * and name. On a query error, the error is reported and null or a partly filled list is
     * returned.
     */
    @Override
    public ArrayList getCustomersForPriceUpdate(long businessUnitID, boolean allSegments, String fromSegmentCode, String toSegmentCode, boolean allChains, String fromChainCode, String toChainCode, boolean allCustomers, long fromCustomerNumber, long toCustomerNumber, boolean equalCurrency, long currencyID, Date startDate, boolean updateMoreCustomerPriceListType, boolean allIndex, String index, int indexType) throws ServerArchipelException
    {
        ArrayList<Customer> al = null;
        Connection con;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int next = 0;
        String sqlStatement = null;

        con = Transaction.getConnection();

        // With updateMoreCustomerPriceListType the query reads PRICELISTPERCUSTOMER rows, one per
        // matching customer price list, and skips the date and segment filters. Otherwise it
        // checks that the customer is active on startDate and joins the market segment. A non-null
        // index filters on that code. A null index with allIndex false selects rows without a
        // code.
        sqlStatement = "select c.CUSTOMER_ID, c.CUSTOMERNUMBER, c.NAME, c.CURRENCY_ID " + (updateMoreCustomerPriceListType ? ", plc.PRICEUPDATELOCKDATE, plc.PRICELISTPERCUSTOMER_ID, plc.PRICETYPE, plc.PRICEINDEXCODE, plc.GENERALPRICELIST_ID " : "") + " from CUSTOMER c left outer join CHAIN ch on c.chain_id = ch.chain_id,  V_CUSTOMERSPERBUSINESSUNITDI cb, " + (updateMoreCustomerPriceListType ? "PRICELISTPERCUSTOMER plc " : "MARKETSEGMENT m ") +
                "where c.CUSTOMER_ID=cb.CUSTOMER_ID and c.ACTIVE='Y' " + (!updateMoreCustomerPriceListType ? " and c.DATEACTIVE <= ? and c.DATEINACTIVE >= ? " : "") + "and cb.BUSINESSUNIT_ID = ? " + (updateMoreCustomerPriceListType ? " and plc.CUSTOMER_ID=c.CUSTOMER_ID and plc.PRICETYPE=? " + (index != null ? " and plc.PRICEINDEXCODE=? " : (!allIndex ? " and plc.PRICEINDEXCODE is null " : "")) : " and c.MARKETSEGMENT_ID=m.MARKETSEGMENT_ID ");

        // Segment bounds only make sense when MARKETSEGMENT is joined, so they are skipped in the
        // price-list mode.
        if (((allSegments == false) || (allChains == false)) && !updateMoreCustomerPriceListType)
        {
            if (allSegments == false)
                sqlStatement += "and m.CODE>=? and m.CODE<=? ";
        } // end outer if

        if (equalCurrency == true && currencyID > 0)
            sqlStatement += "and c.CURRENCY_ID = ? ";

        if (allCustomers == false)
            sqlStatement += "and c.CUSTOMERNUMBER>=? and c.CUSTOMERNUMBER<=? ";

        // CHAIN is left-outer-joined, so this range filter drops customers without a chain.
        if (allChains == false)
            sqlStatement += " and ch.CODE>=? and ch.CODE<=? ";

        String orderby = " order by c.CUSTOMERNUMBER, c.NAME ";

        sqlStatement += orderby;

        try
        {
            try
            {
                stmt = con.prepareStatement(sqlStatement);

                // Binding order must match the order in which fragments were appended to
                // sqlStatement above.
                next = 1;

                if ( !updateMoreCustomerPriceListType )
                {
                    // startDate is bound twice, for DATEACTIVE and DATEINACTIVE.
                    stmt.setDate( next++, startDate );
                    stmt.setDate( next++, startDate );
                }

                stmt.setLong( next++, businessUnitID );

                if ( updateMoreCustomerPriceListType )
                {
                    stmt.setInt( next++, indexType );
                    if ( index != null )
                        stmt.setString( next++, index );
                }

                if ( ( ( allSegments == false ) || ( allChains == false ) ) && !updateMoreCustomerPriceListType )
                {
                    if ( allSegments == false )
                    {
                        stmt.setString( next++, fromSegmentCode );
                        stmt.setString( next++, toSegmentCode );
                    }
                }

                if ( equalCurrency == true && currencyID > 0 )
                    stmt.setLong( next++, currencyID );

                if ( allCustomers == false )
                {
                    stmt.setLong( next++, Long.valueOf( fromCustomerNumber ) );
                    stmt.setLong( next++, Long.valueOf( toCustomerNumber ) );
                }

                if ( allChains == false )
                {
                    stmt.setString( next++, fromChainCode );
                    stmt.setString( next++, toChainCode );
                }

                rs = stmt.executeQuery();

                // The fetch size is only a capacity hint. The list still grows as rows are added.
                al = new ArrayList<Customer>( rs.getFetchSize() );

                while ( rs.next() )
                {
                    Customer c = new Customer();

                    c.setID(rs.getLong(1));
                    c.setNumber(rs.getLong(2));
                    c.setName(rs.getString(3));
                    c.setCurrency(new Currency(rs.getLong(4)));

                    // In price-list mode the extra columns are stored in Customer fields named for
                    // other purposes: lock date in LostDate, PRICELISTPERCUSTOMER_ID in
                    // TransferId, PRICETYPE in AssociationType, index code in LoadingProgram, and
                    // GENERALPRICELIST_ID in SicCodeId. Readers of these customers must use the
                    // same mapping.
                    if (updateMoreCustomerPriceListType == true)
                    {
                        c.setLostDate(rs.getDate(5));
                        c.setTransferId(rs.getLong(6));
                        c.setAssociationType(rs.getInt(7));
                        c.setLoadingProgram(rs.getString(8));
                        c.setSicCodeId(rs.getLong(9));
                    }

                    al.add(c);

                } // end while

            } // end try

            catch ( Exception ex1 )
            {
                ExceptionHandlerServer.handle(ex1);
            } // end catch

        } // end try

        finally
        {
            DbUtils.close(rs, stmt);
        }

        return (al);

    }

}
