package obvatia.dal.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeBillingGroup;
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

  private IPDSizeBillingGroup pdSizeBillingGroup;

  private PreparedStatement selectCustomerImageCarePrice(ProductListPerCustomer plpc, java.sql.Date date,
                                                         boolean searchPriorTo, boolean searchAny)
      throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    String text = "IMAGECARE";
    try {
      String sqlStatement =
          "select CUSTOMER" + text + "PRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, 1 " +
          " from CUSTOMER" + text + "PRICE " +
          "where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? " +
          (searchPriorTo ? "and STARTDATE <= ? " : "");

      if (searchAny) {
        sqlStatement +=
            " UNION ALL select CUSTOMER" + text + "PRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, 2 " +
            " from CUSTOMER" + text + "PRICE " +
            "where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? " +
            (searchPriorTo ? "and STARTDATE <= ? " : "");
        // Rows from the exact size carry 1 in column 7 and rows from the special size star carry
        // 2, so sorting on column 7 first always puts an exact-size price ahead of any star price,
        // and only then the latest STARTDATE; the caller reads just the first row.
        sqlStatement += "order by 7 asc, 3 desc";
      }
      else
        sqlStatement += "order by STARTDATE desc";
      stmt = con.prepareStatement(sqlStatement);
      // Parameters must be bound in the same order as the placeholders appear in the text; the
      // optional date appears once per branch, so each branch binds three or four values.
      int index = 1;
      stmt.setLong(index++, plpc.getCustomerID());
      stmt.setLong(index++, plpc.getProduct().getID());
      stmt.setLong(index++, plpc.getSizeDefinition().getID());
      if (searchPriorTo)
        stmt.setDate(index++, date);
      if (searchAny) {
        stmt.setLong(index++, plpc.getCustomerID());
        stmt.setLong(index++, plpc.getProduct().getID());
        // The second branch of the union looks up the same customer and product under the special
        // size star definition instead of the plan's own size, which makes the star rows a
        // fallback.
        stmt.setLong(index++, getSpecialSizeStarID());
        if (searchPriorTo)
          stmt.setDate(index++, date);
      }
      return stmt;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }

  }

  /**
   * Reads the current image care price of a customer product.
   * @param plpc ProductListPerCustomer
   * @param date Date
   * @param searchPriorTo only prices starting on or before the date
   * @param searchAny also search the special size star definition
   * @throws ServerArchipelException
   * @return GenericPrice
   */
  @Override
  public GenericPrice findCustomerImageCarePrice(ProductListPerCustomer plpc, java.sql.Date date,
                                                 boolean searchPriorTo, boolean searchAny) throws
      ServerArchipelException {
    ResultSet rs = null;
    PreparedStatement stmt = null;
    try {
      stmt = selectCustomerImageCarePrice(plpc, date, searchPriorTo, searchAny);
      rs = stmt.executeQuery();
      // No row means no image care price exists for this key, and null is returned rather than an
      // empty price object.
      if (!rs.next())
        return null;
      GenericPrice po = null;
      CustomerImageCarePrice cicp = new CustomerImageCarePrice(rs.getLong(1));
      cicp.setPrice(rs.getDouble(2));
      cicp.setStartDate(rs.getDate(3));
      cicp.setCustomer(plpc.getCustomer());
      cicp.setProduct(plpc.getProduct());
      cicp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
      po = cicp;
      po.setSystemUserID(rs.getLong(4));
      po.setTimestamp(rs.getTimestamp(5));
      return po;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
    finally {
      DbUtils.close(rs, stmt);
    }

  }

  /**
   * @param plpc ProductListPerCustomer
   * @param date Date
   * @param replacement replacement or sales
   * @param searchPriorTo only prices starting on or before the date
   * @param searchAny also search the special size star definition
   * @param sizeBillingGroupID sizeBillingGroupID
   * @throws ServerArchipelException
   * @return PreparedStatement
   */
  private PreparedStatement selectCustomerReplacementSalesPrice(ProductListPerCustomer plpc, java.sql.Date date,
                                                                boolean replacement,
                                                                boolean searchPriorTo, boolean searchAny,
                                                                long sizeBillingGroupID)
      throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    String text = replacement ? "REPLACEMENT" : "SALES";
    // For a replacement search with no explicit billing group the replacement option is checked;
    // in every other case, including replacement with a group above 0, the sales option decides.
    boolean checkStandardSizeBilling = (sizeBillingGroupID <= 0 && replacement) ? PriceTypeBySSChargeSpecialSize.
        isForReplacementPrice(
            getSSSizeSpecialChargeOptions()) : PriceTypeBySSChargeSpecialSize.isForSalesPrice(
            getSSSizeSpecialChargeOptions());
    // The standard group ID is fetched only when it will be bound, so pdSizeBillingGroup is
    // touched only when checkStandardSizeBilling is true.
    long standardSizeBillingGroupID = checkStandardSizeBilling ?
        pdSizeBillingGroup.getStandardSizeBillingGroup().getID() : -1;

    try {
      String sqlStatement =
          "select CUSTOMER" + text + "PRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, 1 " +

          (checkStandardSizeBilling ? ", nvl(SIZEBILLINGGROUP_ID , 0) " : "") +
          "from CUSTOMER" + text + "PRICE " +
          "where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? " +
          (searchPriorTo ? "and STARTDATE <= ? " : "") +
           ((sizeBillingGroupID > 0) ? "and SIZEBILLINGGROUP_ID = ? " :
            (checkStandardSizeBilling ? "and nvl(SIZEBILLINGGROUP_ID , 0) in (?, ?) " : ""));
      if (searchAny) {
        sqlStatement +=
            " UNION ALL select CUSTOMER" + text + "PRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, 2 " +
            (checkStandardSizeBilling ? ", nvl(SIZEBILLINGGROUP_ID , 0) " : "") +
            "from CUSTOMER" + text + "PRICE " +
            "where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? " +
            (searchPriorTo ? "and STARTDATE <= ? " : "") +
            ((sizeBillingGroupID > 0) ? " and SIZEBILLINGGROUP_ID = ? " :
            (checkStandardSizeBilling ? " and nvl(SIZEBILLINGGROUP_ID , 0) in (?, ?) " : ""));
        // Among equal rank and start date, rows without a billing group (0) come before
        // standard-group rows, provided the standard group ID is positive.
        sqlStatement += "order by 7 asc, 3 desc" + (checkStandardSizeBilling ? ", 8" : "");
      }
      else {
        // This ordering names SIZEBILLINGGROUP_ID directly rather than by position, so it also
        // works when that column is not selected.
        sqlStatement += "order by STARTDATE desc, nvl(SIZEBILLINGGROUP_ID , 0)";
      }
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, plpc.getCustomerID());//value(:CUSTOMER_ID)
      stmt.setLong(index++, plpc.getProduct().getID());//value(:PRODUCT_ID)
      stmt.setLong(index++, plpc.getSizeDefinition().getID());
      if (searchPriorTo)
        stmt.setDate(index++, date);//value(:STARTDATE)
      // The billing binds must follow the date bind to match where the filters sit in the text:
      // either one group value, or the pair 0 and the standard group ID for the "in (?, ?)" test.
      if (sizeBillingGroupID > 0)
        stmt.setLong(index++, sizeBillingGroupID);
      else if (checkStandardSizeBilling) {
        stmt.setLong(index++, 0);
        stmt.setLong(index++, standardSizeBillingGroupID);
      }
      // The star branch repeats the same bind sequence as the first branch, with the special size
      // star ID in place of the plan's size definition.
      if (searchAny) {
        stmt.setLong(index++, plpc.getCustomerID());//value(:CUSTOMER_ID)
        stmt.setLong(index++, plpc.getProduct().getID());//value(:PRODUCT_ID)
        stmt.setLong(index++, getSpecialSizeStarID());//value(:SIZEDEFINITION_ID)
        if (searchPriorTo)
          stmt.setDate(index++, date);
        if (sizeBillingGroupID > 0)
          stmt.setLong(index++, sizeBillingGroupID);
        else if (checkStandardSizeBilling) {
          stmt.setLong(index++, 0);
          stmt.setLong(index++, standardSizeBillingGroupID);
        }
      }
      return stmt;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
  }

  /**
   * @param plpc ProductListPerCustomer
   * @param date Date
   * @param replacement Replacement or Sales
   * @param searchPriorTo only prices starting on or before the date
   * @param searchAny also search the special size star definition
   * @throws ServerArchipelException
   * @return GenericPrice
   */
  @Override
  public GenericPrice findCustomerReplacementSalesPrice(ProductListPerCustomer plpc,
                                                        java.sql.Date date,
                                                        boolean replacement,
                                                        boolean searchPriorTo,
                                                        boolean searchAny)
      throws ServerArchipelException {
    ResultSet rs = null;
    PreparedStatement stmt = null;
    try {
      // Passing -1 means no explicit billing group, so the filter comes only from the
      // standard-size billing option.
      stmt = selectCustomerReplacementSalesPrice(plpc, date, replacement, searchPriorTo, searchAny, -1);
      rs = stmt.executeQuery();
      if (!rs.next())
        return null;
      GenericPrice po = null;
      if (replacement) {
        CustomerReplacementPrice crp = new CustomerReplacementPrice(rs.getLong(1));
        crp.setPrice(rs.getDouble(2));
        crp.setStartDate(rs.getDate(3));
        crp.setCustomerID(plpc.getCustomerID());
        crp.setProduct(plpc.getProduct());
        crp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
        po = crp;
      }
      else {
        CustomerSalesPrice csp = new CustomerSalesPrice(rs.getLong(1));
        csp.setPrice(rs.getDouble(2));
        csp.setStartDate(rs.getDate(3));
        csp.setCustomerID(plpc.getCustomerID());
        csp.setProduct(plpc.getProduct());
        csp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
        po = csp;
      }
      // These two fields are set through the common GenericPrice type so both branches share them.
      po.setSystemUserID(rs.getLong(4));
      po.setTimestamp(rs.getTimestamp(5));
      return po;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
    finally {
      DbUtils.close(rs, stmt);
    }
  }


  /**
   * Reads the customer sales price with volume price.
   * @param plpc ProductListPerCustomer
   * @param date Date
   * @param qty quantity
   * @throws ServerArchipelException
   * @return GenericPrice
   */
  public GenericPrice findCustomerSalesPriceWithVolume(ProductListPerCustomer plpc,
      Date date, int qty) throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    ResultSet rs = null;
    PreparedStatement stmt = null;
    String sqlStatement = "";
    try {
      sqlStatement = "select CUSTOMERSALESPRICE_ID,\n" +
          "       PRICE,\n" +
          "       STARTDATE,\n" +
          "       SYSTEMUSER_ID,\n" +
          "       TIMESTAMP,\n" +
          "       SIZEDEFINITION_ID,\n" +
          "       VOLUMEPRICE,\n" +
          "       1\n" +
          "  from CUSTOMERSALESPRICE\n" +
          " where CUSTOMER_ID = ?\n" +
          "   and PRODUCT_ID = ?\n" +
          "   and SIZEDEFINITION_ID = ?\n" +
          "   and STARTDATE <= ?\n" +
          "   and VOLUMEPRICE <= ?\n" +
          "UNION ALL\n" +
          "select CUSTOMERSALESPRICE_ID,\n" +
          "       PRICE,\n" +
          "       STARTDATE,\n" +
          "       SYSTEMUSER_ID,\n" +
          "       TIMESTAMP,\n" +
          "       SIZEDEFINITION_ID,\n" +
          "       VOLUMEPRICE,\n" +
          "       2\n" +
          "  from CUSTOMERSALESPRICE\n" +
          " where CUSTOMER_ID = ?\n" +
          "   and PRODUCT_ID = ?\n" +
          "   and SIZEDEFINITION_ID = ?\n" +
          "   and STARTDATE <= ?\n" +
          "   and VOLUMEPRICE <= ?\n" +
          " order by 8 asc, VOLUMEPRICE desc, 3 desc";

      // Ten parameters in all: five for the exact size and five for the special size star, in the
      // same order as the placeholders.
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, plpc.getCustomerID());
      stmt.setLong(idx++, plpc.getProduct().getID());
      stmt.setLong(idx++, plpc.getSizeDefinition().getID());
      stmt.setDate(idx++, date);
      // Only volume tiers whose threshold is at or below the ordered quantity qualify. For
      // example, with tiers 1, 10 and 50 and qty 20, tiers 1 and 10 match, and the descending
      // VOLUMEPRICE sort picks 10.
      stmt.setInt(idx++, qty);
      stmt.setLong(idx++, plpc.getCustomerID());
      stmt.setLong(idx++, plpc.getProduct().getID());
      stmt.setLong(idx++, getSpecialSizeStarID());
      stmt.setDate(idx++, date);
      stmt.setInt(idx++, qty);

      // Ranking is exact size before star, then the highest qualifying volume tier, then the
      // latest start date; only the first row is read.
      rs = stmt.executeQuery();
      if (!rs.next()) return null;
      idx = 1;
      CustomerSalesPrice csp = new CustomerSalesPrice(rs.getLong(idx++));
      csp.setPrice(rs.getDouble(idx++));
      csp.setStartDate(rs.getDate(idx++));
      csp.setCustomerID(plpc.getCustomerID());
      csp.setProduct(plpc.getProduct());
      csp.setSystemUserID(rs.getLong(idx++));
      csp.setTimestamp(rs.getTimestamp(idx++));
      csp.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
      // The column order here must match the select list, because idx runs through it in order.
      csp.setVolume(rs.getInt(idx++));
      return csp;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
    finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Collects the prices up to endDate, stopping after the first one that starts before date.
   * @param plpc ProductListPerCustomer
   * @param date Date
   * @param replacement boolean
   * @param searchPriorTo boolean
   * @param searchAny boolean
   * @param endDate Date
   * @throws ServerArchipelException
   * @return ArrayList
   */
  public ArrayList findCustomerReplacementSalesPrice(ProductListPerCustomer plpc,
                                                     java.sql.Date date,
                                                     boolean replacement,
                                                     boolean searchPriorTo,
                                                     boolean searchAny,
                                                     java.sql.Date endDate)
      throws ServerArchipelException {
    ResultSet rs = null;
    PreparedStatement stmt = null;
    try {
      // The query is bounded by endDate, not by date, so prices starting after date but no later
      // than endDate are included.
      stmt = selectCustomerReplacementSalesPrice(plpc, endDate,
          replacement, searchPriorTo, searchAny, -1);
      rs = stmt.executeQuery();
      GenericPrice po = null;
      ArrayList result = new ArrayList();
      boolean found = false;
      // dt is read once per row and reused both for the start date and for the stop test.
      Date dt = null;
      // found is tested after rs.next(), so one extra row is fetched from the cursor when the loop
      // stops, but that row is never added.
      while (rs.next() && !found) {
        dt = rs.getDate(3);
        if (replacement) {
          CustomerReplacementPrice crp = new CustomerReplacementPrice(rs.getLong(1));
          crp.setPrice(rs.getDouble(2));
          crp.setStartDate(dt);
          crp.setCustomerID(plpc.getCustomerID());
          crp.setProduct(plpc.getProduct());
          crp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
          po = crp;
        }
        else {
          CustomerSalesPrice csp = new CustomerSalesPrice(rs.getLong(1));
          csp.setPrice(rs.getDouble(2));
          csp.setStartDate(dt);
          csp.setCustomerID(plpc.getCustomerID());
          csp.setProduct(plpc.getProduct());
          csp.setSizeDefinition(new SizeDefinition(rs.getLong(6)));
          po = csp;
        }
        po.setSystemUserID(rs.getLong(4));
        po.setTimestamp(rs.getTimestamp(5));
        result.add(po);
        // Rows arrive newest first, so the list keeps every price inside the window and also the
        // first one starting strictly before date, which is the one in force on date. If no price
        // starts before date, all rows are returned.
        if (ABSUtil.compareSQLDates(dt, date) < 0)
          found = true;
      }
      return result;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
    finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * @param generalPriceList GeneralPriceList
   * @param plpc ProductListPerCustomer
   * @param sizeBillingGroupID if greater than 0 the billing criterion will be included in the search query
   * @param date Date
   * @param replacement SearchType
   * @throws ServerArchipelException
   * @return PreparedStatement
   */
  private PreparedStatement selectGeneralReplacementSalesPrice(GeneralPriceList generalPriceList,
                                                               ProductListPerCustomer plpc,
                                                               java.sql.Date date,
                                                               boolean replacement,
                                                               long sizeBillingGroupID)
      throws ServerArchipelException {
    // This overload always applies the billing-group filter when sizeBillingGroupID is above 0,
    // because forContractProduct is false.
    return selectGeneralReplacementSalesPrice(generalPriceList,
        plpc,
        date,
        replacement,
        sizeBillingGroupID,
        false);
  }

  /**
   * Version which constructs a different query if the called is getting a Price for a contract product
   * i.e., if the size billing criterion is ignored and the product is part of a contract.
   * @param generalPriceList GeneralPriceList
   * @param plpc ProductListPerCustomer
   * @param sizeBillingGroupID if greater than 0 the billing criterion will be included in the search query
   * @param date Date
   * @param replacement SearchType
   * @param forContractProduct boolean
   * @throws ServerArchipelException
   * @return PreparedStatement
   */
  private PreparedStatement selectGeneralReplacementSalesPrice(GeneralPriceList generalPriceList,
                                                               ProductListPerCustomer plpc,
                                                               java.sql.Date date,
                                                               boolean replacement,
                                                               long sizeBillingGroupID,
                                                               boolean forContractProduct)
      throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    String text = replacement ? "REPLACEMENT" : "SALES";
    try {
      String sqlStatement =
          "select GENERAL" + text + "PRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, SIZEDEFINITION_ID, " +

          "CREATIONTIMESTAMP, CREATIONUSER_ID, 1 , nvl(SIZEBILLINGGROUP_ID, 0) from GENERAL" + text + "PRICE " +
          "where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and STARTDATE <= ? " +
          (forContractProduct ? "" :
           sizeBillingGroupID > 0 ? " and SIZEBILLINGGROUP_ID = ? " : " ") +
          " UNION ALL select GENERAL" + text + "PRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, " +
          "SIZEDEFINITION_ID, CREATIONTIMESTAMP, CREATIONUSER_ID, 2, nvl(SIZEBILLINGGROUP_ID, 0) from GENERAL" + text + "PRICE " +
          "where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and STARTDATE <= ? " +
          (forContractProduct ? "" :
           sizeBillingGroupID > 0 ? " and SIZEBILLINGGROUP_ID = ? " : " ") +
          "order by 9 asc, 3 desc";
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, generalPriceList.getID());
      stmt.setLong(index++, plpc.getProduct().getID());
      stmt.setLong(index++, plpc.getSizeDefinition().getID());
      stmt.setDate(index++, date);
      // This guard must match the condition used when building the text, or the placeholder count
      // and the bound values would differ.
      if (!forContractProduct && sizeBillingGroupID > 0)
        stmt.setLong(index++, sizeBillingGroupID);

      stmt.setLong(index++, generalPriceList.getID());
      stmt.setLong(index++, plpc.getProduct().getID());
      // The second branch uses the same price list and product but the special size star
      // definition.
      stmt.setLong(index++, getSpecialSizeStarID());
      stmt.setDate(index++, date);
      if (!forContractProduct && sizeBillingGroupID > 0)
        stmt.setLong(index++, sizeBillingGroupID);

      return stmt;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
  }

  /*
   * Reads the general sales price with volume price.
   */
  private GenericPrice findGeneralSalesPriceWithVolume(GeneralPriceList generalPriceList,
                                                       ProductListPerCustomer plpc,
                                                       Date date, int qty) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    ResultSet rs = null;
    PreparedStatement stmt = null;
    String sqlStatement = "";
    try {
      sqlStatement =
          "select GENERALSALESPRICE_ID,\n" +
          "       PRICE,\n" +
          "       STARTDATE,\n" +
          "       SYSTEMUSER_ID,\n" +
          "       TIMESTAMP,\n" +
          "       SIZEDEFINITION_ID,\n" +
          "       VOLUMEPRICE,\n" +
          "       1\n" +
          "  from GENERALSALESPRICE\n" +
          " where GENERALPRICELIST_ID = ?\n" +
          "   and PRODUCT_ID = ?\n" +
          "   and SIZEDEFINITION_ID = ?\n" +
          "   and STARTDATE <= ?\n" +
          "   AND VOLUMEPRICE <= ?\n" +
          "UNION ALL\n" +
          "select GENERALSALESPRICE_ID,\n" +
          "       PRICE,\n" +
          "       STARTDATE,\n" +
          "       SYSTEMUSER_ID,\n" +
          "       TIMESTAMP,\n" +
          "       SIZEDEFINITION_ID,\n" +
          "       VOLUMEPRICE,\n" +
          "       2\n" +
          "  from GENERALSALESPRICE\n" +
          " where GENERALPRICELIST_ID = ?\n" +
          "   and PRODUCT_ID = ?\n" +
          "   and SIZEDEFINITION_ID = ?\n" +
          "   and STARTDATE <= ?\n" +
          "   AND VOLUMEPRICE <= ?\n" +
          " order by 8 asc, VOLUMEPRICE desc, 3 desc";
      // Binding follows the customer variant, with the price list ID where the customer ID would
      // be, five values per branch.
      stmt = con.prepareStatement(sqlStatement);

      int idx = 1;
      stmt.setLong(idx++, generalPriceList.getID());
      stmt.setLong(idx++, plpc.getProduct().getID());
      stmt.setLong(idx++, plpc.getSizeDefinition().getID());
      stmt.setDate(idx++, date);
      stmt.setInt(idx++, qty);
      stmt.setLong(idx++, generalPriceList.getID());
      stmt.setLong(idx++, plpc.getProduct().getID());
      stmt.setLong(idx++, getSpecialSizeStarID());
      stmt.setDate(idx++, date);
      stmt.setInt(idx++, qty);

      rs =  stmt.executeQuery();
      // Null means no general price qualifies for this quantity and date.
      if (!rs.next()) return null;
      idx = 1;
      GeneralSalesPrice gsp = new GeneralSalesPrice(rs.getLong(idx++));
      gsp.setPrice(rs.getDouble(idx++));
      gsp.setStartDate(rs.getDate(idx++));
      gsp.setGeneralPriceList(generalPriceList);
      gsp.setProduct(plpc.getProduct());
      gsp.setSystemUserID(rs.getLong(idx++));
      gsp.setTimestamp(rs.getTimestamp(idx++));
      gsp.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
      gsp.setVolume(rs.getInt(idx++));
      return gsp;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
    finally {
      DbUtils.close(rs, stmt);
    }
  }

}
