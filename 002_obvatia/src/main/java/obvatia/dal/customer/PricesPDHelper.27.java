package obvatia.dal.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerResidentialRentPrice;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service @Scope(value="prototype") 
public class PricesPDHelper implements IPricesPDHelper, MethodObject {

    private boolean hasPriceRatification;

    /**
     * Builds the easy care price query for one customer, product and size definition. When
     * searchPriorTo is false the date is ignored and prices with any start date are returned. The
     * caller owns the returned statement and must close it.
     */
    private PreparedStatement  selectCustomerEasyCarePrice(ProductListPerCustomer plpc, Date date, boolean searchPriorTo, boolean searchAny) throws ServerArchipelException {

      Connection con = Transaction.getConnection();
            PreparedStatement stmt       = null;

            try {

                String sqlStatement = "SELECT cecp.customereasycareprice_id,\n" +
"       cecp.productlistpercustomer_id,\n" +
"       cecp.price,\n" +
"       cecp.startdate,\n" +
"       cecp.systemuser_id,\n" +
"       cecp.timestamp, 1\n" +
"  FROM customereasycareprice cecp, productlistpercustomer plpc\n" +
" where cecp.productlistpercustomer_id = plpc.productlistpercustomer_id\n" +
"   and plpc.customer_id = ?\n" +
"   and plpc.product_id = ?\n" +
"   and plpc.sizedefinition_id = ? ";
                if (searchPriorTo) {
                    sqlStatement += "and cecp.startdate <= ? ";
                }

                if (searchAny) {
                    // The fallback branch repeats the first query with the size taken from
                    // getSpecialSizeStarID() instead of the product list's own size definition, so
                    // a caller reading only the first row gets the exact size when one exists and
                    // the special size otherwise.
                    sqlStatement += " UNION ALL SELECT cecp.customereasycareprice_id,\n" +
"       cecp.productlistpercustomer_id,\n" +
"       cecp.price,\n" +
"       cecp.startdate,\n" +
"       cecp.systemuser_id,\n" +
"       cecp.timestamp, 2\n" +
"  FROM customereasycareprice cecp, productlistpercustomer plpc\n" +
" where cecp.productlistpercustomer_id = plpc.productlistpercustomer_id\n" +
"   and plpc.customer_id = ?\n" +
"   and plpc.product_id = ?\n" +
"   and plpc.sizedefinition_id = ?";
                    if (searchPriorTo) {
                        sqlStatement += "and cecp.startdate <= ? ";
                    }
                    // Both branches of the UNION ALL end in a literal seventh column, 1 for the
                    // exact size and 2 for the special size star, so ordering by column 7 first
                    // returns every exact-size row ahead of any fallback row, and column 4
                    // (startdate) descending then puts the newest price first within each group.
                    sqlStatement += "order by 7 asc, 4 desc";
                } else {
                    sqlStatement += "order by cecp.startdate desc";
                }
                stmt = con.prepareStatement(sqlStatement);

                int index = 1;
                stmt.setLong(index++, plpc.getCustomerID());
                stmt.setLong(index++, plpc.getProduct().getID());
                stmt.setLong(index++, plpc.getSizeDefinition().getID());
                // The date is bound only when searchPriorTo added its placeholder; binding it
                // unconditionally would shift every later index by one.
                if (searchPriorTo) {
                    stmt.setDate(index++, date);
                }

                // Parameters are bound in the same order the placeholders were appended: three
                // ids, an optional date, then three more ids and an optional date for the fallback
                // branch. With both flags set there are eight parameters; with only searchAny
                // there are six.
                if (searchAny) {
                    stmt.setLong(index++, plpc.getCustomerID());
                    stmt.setLong(index++, plpc.getProduct().getID());
                    stmt.setLong(index++, getSpecialSizeStarID());
                    if (searchPriorTo) {
                    stmt.setDate(index++, date);
                    }
                }
                
                // The statement is returned open; findCustomerEasyCarePrice closes it together
                // with its result set.
                return stmt;

            } catch (Exception e) {

                ExceptionHandlerServer.handle(e);
                // When ExceptionHandlerServer.handle returns instead of throwing, the caller
                // receives null.
                return null;
            }
    }

    /**
     * @param date Date
     * @throws ServerArchipelException
     * @return GenericPrice
     */
    @Override
    public GenericPrice findCustomerEasyCarePrice(ProductListPerCustomer plpc, Date date, boolean searchPriorTo, boolean searchAny) throws ServerArchipelException {

        ResultSet         rs         = null;
        PreparedStatement stmt       = null;

            try {
                // A null statement from selectCustomerEasyCarePrice would make executeQuery throw,
                // and that exception goes to the catch block below.
                stmt = selectCustomerEasyCarePrice(plpc, date, searchPriorTo, searchAny);
                rs = stmt.executeQuery();
                // Only the first row is used, which is the newest price after the ordering built
                // above, taking the exact size before the special size when searchAny is set.
                if (!rs.next()) {
                    return null;
                }

                GenericPrice po = null;
                CustomerEasyCarePrice cecp = new CustomerEasyCarePrice(rs.getLong(1));
                cecp.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(2)));
                cecp.setPrice(rs.getDouble(3));
                cecp.setStartDate(rs.getDate(4));
                po = cecp;
                po.setSystemUserID(rs.getLong(5));
                po.setTimestamp(rs.getTimestamp(6));

                return po;

            } catch (Exception e) {

                ExceptionHandlerServer.handle(e);
                return null;
            } finally {
              DbUtils.close(rs, stmt);
            }
        
    }
    /**
     * Returns the newest customer rent price of rent type 10 for this product list per customer
     * that starts on or before startDate, or null when none exists.
     */
    private  GenericPrice findCustomerLoanPrice (ProductListPerCustomer plpc, Date startDate) throws ServerArchipelException {

       Connection con = Transaction.getConnection();
       PreparedStatement stmt = null;
       ResultSet         rs   = null;
       GenericPrice po   = null;
       try {

            String sqlStatement = "select " +
"CUSTOMERRENTPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERRENTPRICE where " +
"PRODUCTLISTPERCUSTOMER_ID = ? and STARTDATE <= ? and TYPEOFRENT = ? order by STARTDATE desc";
            stmt =  con.prepareStatement(sqlStatement);
            stmt.setLong(1, plpc.getID());
            stmt.setDate(2, startDate);
            // Rent type 10 is also written into the returned object below, so both values must
            // change together.
            stmt.setInt(3, 10);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }

            CustomerRentPrice crp = new CustomerRentPrice(rs.getLong(1));
            crp.setPrice(rs.getDouble(2));
            crp.setStartDate(rs.getDate(3));
            crp.setProductListPerCustomer(plpc);
            crp.setTypeOfRent(10);
            crp.setSystemUserID(rs.getLong(4));
            crp.setTimestamp(rs.getTimestamp(5));

            po = crp;
            return po;

      } catch (Exception e) {

        ExceptionHandlerServer.handle(e);
        return po;

      }  finally {
          DbUtils.close(rs, stmt);
      }
    }

    /**
     * Falls back to the general price list price of rent type 10 for the product, size definition
     * and finishing method of plpc, taking the newest price that starts on or before the date.
     */
    private GenericPrice findGeneralLoanRentPrice(GeneralPriceList gpl, ProductListPerCustomer plpc, Date date) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt       = null;
        ResultSet         rs         = null;
        GenericPrice po         = null;
        try {

              String sqlStatement = "select " +
"GENERALRENTPRICE_ID, GENERALPRICELIST_ID, TIMESTAMP, SYSTEMUSER_ID, PRICE, STARTDATE " +
"from GENERALRENTPRICE where GENERALPRICELIST_ID = ? and " +
"PRODUCT_ID = ? and SIZEDEFINITION_ID =? and FINISHINGMETHOD_ID = ? and STARTDATE <= ? and TYPEOFRENT = ? order by STARTDATE desc";
                stmt =  con.prepareStatement(sqlStatement);

                stmt.setLong(1, gpl.getID());
                stmt.setLong(2, plpc.getProduct().getID());
                stmt.setLong(3, plpc.getSizeDefinition().getID());
                stmt.setLong(4, plpc.getFinishingMethod().getID());
                stmt.setDate(5, date);
                stmt.setInt(6, 10);
                rs = stmt.executeQuery();

                if (!rs.next()) {
                    return null;
                }

                GeneralRentPrice grp = new GeneralRentPrice(rs.getLong(1));
                grp.setGeneralPriceList(gpl);
                grp.setProduct(plpc.getProduct());
                grp.setSizeDefinition(plpc.getSizeDefinition());
                grp.setFinishingMethod(plpc.getFinishingMethod());
                grp.setTimestamp(rs.getTimestamp(3));
                grp.setSystemUserID(rs.getLong(4));
                grp.setPrice(rs.getDouble(5));
                grp.setStartDate(rs.getDate(6));
                grp.setTypeOfRent(10);
                // The product, size and finishing method are copied from plpc rather than read
                // back, because the query already filtered on those same ids.
                po = grp;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        }  finally {
            DbUtils.close(rs, stmt);
        }
        return po;

    }

/**
 * @param startDate Date
 * @throws ServerArchipelException
 * @return GenericPrice
 */
@Override
public GenericPrice findCustomerResidentialRentPrice(ResidentialRent rentParent, Date startDate) throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt       = null;
    ResultSet         rs         = null;
    CustomerResidentialRentPrice price = null;

    try {

         // The id column is spelled CUSTOMERRESIDENTALRENTPRICE_ID while the table is
         // CUSTOMERRESIDENTIALRENTPRICE; the query must keep the column name exactly as the schema
         // has it.
         String sqlStatement = "select CUSTOMERRESIDENTALRENTPRICE_ID, PRICE, STARTDATE, " +
                                 "SYSTEMUSER_ID, TIMESTAMP from CUSTOMERRESIDENTIALRENTPRICE where CUSTOMER_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ? AND " +
                                 "FINISHINGMETHOD_ID = ? and STARTDATE <= ? order by STARTDATE desc";

           stmt  = con.prepareStatement(sqlStatement);

           stmt.setLong(1, rentParent.getCustomer().getID());
           stmt.setLong(2, rentParent.getProduct().getID());
           stmt.setLong(3, rentParent.getSizedefinition().getID());
           stmt.setLong(4, rentParent.getFinishingMethod().getID());
           stmt.setDate(5, startDate);
           rs  = stmt.executeQuery();

           if (!rs.next()) {
              return null;
           }

           CustomerResidentialRentPrice crp = new CustomerResidentialRentPrice(rs.getLong(1));
           crp.setPrice(rs.getDouble(2));
           crp.setStartDate(rs.getDate(3));
           crp.setSystemUserID(rs.getLong(4));
           crp.setTimestamp(rs.getTimestamp(5));
           crp.setProduct(rentParent.getProduct());
           crp.setSizeDefinition(rentParent.getSizedefinition());
           crp.setFinishingMethod(rentParent.getFinishingMethod());
           crp.setCustomer(rentParent.getCustomer());

           return crp;

    } catch (Exception e) {

        ExceptionHandlerServer.handle(e);
        // price is never assigned, so the catch path returns null whenever the exception handler
        // returns.
        return  (GenericPrice) price;

    }  finally {
        DbUtils.close(rs, stmt);
    }
  }

  /**
   * Same lookup as findGeneralLoanRentPrice but with rent type 9 and the keys taken from the
   * residential rent parent.
   */
  private GenericPrice findGeneralResidentialRentPrice(GeneralPriceList gpl, ResidentialRent rentParent, Date date) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt       = null;
        ResultSet         rs         = null;
        GenericPrice po         = null;
        try {
              String sqlStatement = "select " +
                                     "GENERALRENTPRICE_ID, GENERALPRICELIST_ID, TIMESTAMP, SYSTEMUSER_ID, PRICE, STARTDATE " +
                                     "from GENERALRENTPRICE where GENERALPRICELIST_ID = ? and " +
                                     "PRODUCT_ID = ? and SIZEDEFINITION_ID =? and FINISHINGMETHOD_ID = ? " +
                                     "and STARTDATE <= ? and TYPEOFRENT = ? order by STARTDATE desc";

                stmt =  con.prepareStatement(sqlStatement);

                stmt.setLong(1, gpl.getID());
                stmt.setLong(2, rentParent.getProduct().getID());
                stmt.setLong(3, rentParent.getSizedefinition().getID());
                stmt.setLong(4, rentParent.getFinishingMethod().getID());
                stmt.setDate(5, date);
                // Rent type 9 is bound here and set on the result below; the two values must stay
                // equal.
                stmt.setInt(6, 9);
                rs = stmt.executeQuery();

                if (!rs.next()) {
                  return null;
                }

                GeneralRentPrice grp = new GeneralRentPrice(rs.getLong(1));
                grp.setGeneralPriceList(gpl);
                grp.setProduct(rentParent.getProduct());
                grp.setSizeDefinition(rentParent.getSizedefinition());
                grp.setFinishingMethod(rentParent.getFinishingMethod());
                grp.setTimestamp(rs.getTimestamp(3));
                grp.setSystemUserID(rs.getLong(4));
                grp.setPrice(rs.getDouble(5));
                grp.setStartDate(rs.getDate(6));
                grp.setTypeOfRent(9);
                po = grp;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        }  finally {
           DbUtils.close(rs, stmt);
        }
        return po;
  }
    /**
     * Prepares the query for the easy care price update at the anniversary date
     * @param connection Connection
     * @throws SQLException
     * @return PreparedStatement
     */
    private PreparedStatement preparePriceUpdateAtAnniversaryDateEasyCare(Connection connection) throws
        SQLException { 
        // Selects, for one customer, the latest easy care price that started before the reference
        // date of each product list per customer, but only when no price starts on or after that
        // date and the product list per customer is active on it. Every placeholder is expected to
        // take the same date except the last, which takes the customer id, so there are six
        // parameters in total.
        PreparedStatement query = connection.prepareStatement("" + 
                                                              "select plpc.productlistpercustomer_id, sd.sizedefinition_id,cecp.price, \n" +
                                                              "       pro.code, \n"+ 
                                                              PersistenceDelegate.getCFsDescriptionSubSelect("pro.PRODUCT_ID", "PRODUCT") +
                                                              "      , sd.code, fm.code \n" +
                                                              "  from customereasycareprice  cecp,\n" +                                                                
                                                              "       productlistpercustomer plpc,\n" +
                                                              "       product                pro,\n" +
                                                              "       sizedefinition         sd, \n" +
                                                              "       finishingmethod        fm \n" +
                                                              " where cecp.productlistpercustomer_id = plpc.productlistpercustomer_id\n" +
                                                              "   and plpc.product_id = pro.product_id\n" +
                                                              "   and plpc.sizedefinition_id = sd.sizedefinition_id\n" +
                                                              "   and plpc.finishingmethod_id = fm.finishingmethod_id \n" +
                                                              "   and cecp.startdate < ?\n" +                                                              
                                                              "   and cecp.startdate =\n" +
                                                              "       (select max(y.startdate) --//      this is the maximum start date less than today\n" +
                                                              "          from customereasycareprice y\n" +
                                                              "         where y.productlistpercustomer_id = cecp.productlistpercustomer_id\n" +
                                                              "           and y.startdate < ?)\n" +
                                                              "   and not exists\n" +
                                                              " (select x.customereasycareprice_id -- //   // there is no other price in the future\n" +
                                                              "          from customereasycareprice x\n" +
                                                              "         where x.productlistpercustomer_id = cecp.productlistpercustomer_id\n" +
                                                              "           and x.startdate >= ?)\n" +                                                                   
                                                              "   and exists\n" +
                                                              " (select z.productlistpercustomer_id --/ // plpc is active\n" +
                                                              "          from productlistpercustomer z\n" +
                                                              "         where cecp.productlistpercustomer_id = z.productlistpercustomer_id\n" +
                                                              "           and z.dateactive <= ?\n" +
                                                              "           and ? <= z.dateinactive)\n" +
                                                              "   and plpc.customer_id = ?");

        return query;

    }
    /**
     * Returns every wash price of the given price type for the product list per customer, in no
     * set order. The result is null only when the exception handler returns before the list is
     * created; otherwise an empty list means no rows.
     */
    public ArrayList getAllCustomerWashPricesType(ProductListPerCustomer plpc, int washType) throws ServerArchipelException {

        Connection con                = Transaction.getConnection();
        PreparedStatement stmt        = null;
        ResultSet         rs          = null;
        ArrayList         al          = null;

        try {

            String sqlStatement = "select CUSTOMERWASHPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP  , CREATIONUSER_ID \n" +
                                        " , CREATIONTIMESTAMP \n" +
                                        (hasPriceRatification() ? " , RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP " : "" ) +
                                        "from CUSTOMERWASHPRICE where PRODUCTLISTPERCUSTOMER_ID = ? and PRICETYPE = ?";


            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plpc.getID());
            stmt.setInt(2, washType);
            rs = stmt.executeQuery();

            // The fetch size is only a capacity hint for the list; the number of rows is what the
            // loop adds.
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                // The column counter restarts at 1 on each row. A byte is enough because a row has
                // at most ten columns.
                byte i = 1;
                CustomerWashPrice crp = new CustomerWashPrice(rs.getLong(i++));
                crp.setPrice(rs.getDouble(i++));
                crp.setStartDate(rs.getDate(i++));
                crp.setProductListPerCustomer(plpc);
                crp.setPriceType(washType);
                crp.setSystemUserID(rs.getLong(i++));
                crp.setTimestamp(rs.getTimestamp(i++));
                crp.setCreationUserID(rs.getLong(i++));
                crp.setCreationTimestamp(rs.getTimestamp(i++));
                if (hasPriceRatification()) {
                    crp.setRatificationStartDate(rs.getDate(i++));
                    crp.setRatificationUserID(rs.getLong(i++));
                    crp.setRatificationTimestamp(rs.getTimestamp(i++));
                }
                al.add(crp);
            }

        } catch (Exception e) {

            ExceptionHandlerServer.handle(e);

        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;

    }
    /**
     * Returns every residential rent price for the customer, product, size definition and
     * finishing method of the rent parent, each marked with rent type 9. The list is null if an
     * exception is handled before it is created.
     */
    public ArrayList<CustomerResidentialRentPrice> getAllCustomerResidentialRentPrices(ResidentialRent rentParent)
    throws ServerArchipelException {
        Connection con                = Transaction.getConnection();
        PreparedStatement stmt        = null;
        ResultSet         rs          = null;
        ArrayList<CustomerResidentialRentPrice>  al                  = null;

        try {

            String sqlStatement = "select CUSTOMERRESIDENTALRENTPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP  , CREATIONUSER_ID \n" +
                                        " , CREATIONTIMESTAMP \n" +
                                        (hasPriceRatification() ? " , RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP " : "" ) +
                                        "from CUSTOMERRESIDENTIALRENTPRICE where CUSTOMER_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ? AND FINISHINGMETHOD_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, rentParent.getCustomer().getID());
            stmt.setLong(2, rentParent.getProduct().getID());
            stmt.setLong(3, rentParent.getSizedefinition().getID());
            stmt.setLong(4, rentParent.getFinishingMethod().getID());
            rs = stmt.executeQuery();

            al = new ArrayList<CustomerResidentialRentPrice>(rs.getFetchSize());

            while (rs.next()) {
                byte i = 1;
                CustomerResidentialRentPrice crp = new CustomerResidentialRentPrice(rs.getLong(i++));
                crp.setPrice(rs.getDouble(i++));
                crp.setStartDate(rs.getDate(i++));
                // This table has no rent type column, so type 9 is set here to match the general
                // residential rent prices.
                crp.setTypeOfRent(9);
                crp.setSystemUserID(rs.getLong(i++));
                crp.setTimestamp(rs.getTimestamp(i++));
                crp.setProduct(rentParent.getProduct());
                crp.setSizeDefinition(rentParent.getSizedefinition());
                crp.setFinishingMethod(rentParent.getFinishingMethod());
                crp.setCustomer(rentParent.getCustomer());
                crp.setCreationUserID(rs.getLong(i++));
                crp.setCreationTimestamp(rs.getTimestamp(i++));
                if (hasPriceRatification()) {
                    crp.setRatificationStartDate(rs.getDate(i++));
                    crp.setRatificationUserID(rs.getLong(i++));
                    crp.setRatificationTimestamp(rs.getTimestamp(i++));
                }
                al.add(crp);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;

    }

  @Override
  public ArrayList loadBothPricelists(final long contractID,final int pricelTypeFilter,final long customerID,final Date date) throws ServerArchipelException {

            Connection con = Transaction.getConnection();
            PreparedStatement stmt       = null;
            ResultSet         rs         = null;
            ArrayList         all        = new ArrayList();
            GeneralPriceList  gpl        = null;
            int               index;


            try {

                String sqlStatement =
                               "select cpl.generalpricelist_id,\n" +
                               "       gpl.pricetype,\n" +
                               "       gpl.code,\n" +
                               "       gpl.description,\n" +
                               "       gpl.active,\n" +
                               "       gpl.autopriceupdate,\n" +
                               "       gpl.priceindexcode,\n" +
                               "       gpl.currency_id,\n" +
                               "       gpl.systemuser_id,\n" +
                               "       gpl.timestamp,\n" +
                               "       gpl.USAGE,\n" +
                               "       gpl.USERGROUP_ID,\n" +
                               "       gpl.AUTHORISED_ID,\n" +
                               "       gpl.AUTHORISEDTIMESTAMP \n" +
                               "  from contractpricelist cpl, GENERALPRICELIST gpl, pricelistpercustomer pricelpc\n" +
                               " where cpl.contract_id = ?\n" +
                               "   and gpl.generalpricelist_id = cpl.generalpricelist_id\n" +
                               "   and pricelpc.generalpricelist_id = gpl.generalpricelist_id\n" +
                               "   and pricelpc.customer_id = ?\n" +
                               "   and cpl.startdate <= ?" +
                               "   and cpl.enddate >= ?"+(pricelTypeFilter>-1?" and gpl.pricetype = ? ":"")+
                               "   order by pricelpc.priority asc, cpl.startdate desc";

                stmt = con.prepareStatement(sqlStatement);
                index = 1;
                stmt.setLong(index++, contractID);
                stmt.setLong(index++, customerID);
                stmt.setDate(index++, date);
                stmt.setDate(index++, date);
                if (pricelTypeFilter>-1){
                    stmt.setInt(index++, pricelTypeFilter);
                }
                rs = stmt.executeQuery();

                while (rs.next()) {

                    index = 1;
                    // The second constructor argument is false, and the lists are flagged with 'X'
                    // before they are added, so these objects are never new in-memory lists.
                    gpl = new GeneralPriceList(rs.getLong(index++), false);
                    gpl.setPriceType(rs.getShort(index++));
                    gpl.setCode(rs.getString(index++));
                    gpl.setDescription(rs.getString(index++));
                    // active and autopriceupdate are stored as "Y" or other values; a null in
                    // either column makes equals throw here, and the remaining rows are then not
                    // read.
                    gpl.setActive(rs.getString(index++).equals("Y"));
                    gpl.setAutoPriceUpdate(rs.getString(index++).equals("Y"));
                    gpl.setPriceIndexCode(rs.getString(index++));
                    gpl.setCurrency(new Currency(rs.getLong(index++)));
                    gpl.setSystemUserID(rs.getLong(index++));
                    gpl.setTimestamp(rs.getTimestamp(index++));
                    gpl.setUsage(rs.getInt(index++));
                    // USERGROUP_ID and AUTHORISED_ID may be null; wasNull is checked so that a
                    // null column, which getLong reads as 0, does not become an object with id 0.
                    long id = rs.getLong(index++);
                    if (!rs.wasNull()) {
                        gpl.setUserGroup(new UserGroup(id));
                    }
                    id = rs.getLong(index++);
                    if (!rs.wasNull()) {
                        gpl.setAuthorisedUser(new SysUserProfile(id));
                    }
                    gpl.setAuthorisedTimestamp(rs.getTimestamp(index++));
                    gpl.setDbFlag('X');
                    all.add(gpl);
                }
            } catch (Exception e) {

                ExceptionHandlerServer.handle(e);

            } finally {
                DbUtils.close(rs, stmt);
            }
        return all;
  }
}
