package obvatia.dal.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerRentDiscount;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.bl.product.Product;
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
public class PricesPDHelper
    implements IPricesPDHelper, MethodObject {
  private IPDSizeBillingGroup pdSizeBillingGroup;
  private boolean hasUnderUse;

  @Override
public ArrayList findCustomerRentPriceDiscount(ProductListPerCustomer
    plpc, Date date, boolean price, boolean searchPriorTo, boolean searchAny,
    Date endDate) throws ServerArchipelException {
    ResultSet rs = null;
    PreparedStatement stmt = null;
    PersistentObject po = null;
    int typeOfRent = plpc.getRentType(hasUnderUse());
    try {
      stmt = selectCustomerRentPriceDiscount(plpc, endDate, price,
          searchPriorTo, searchAny, typeOfRent, true);
      rs = stmt.executeQuery();
      ArrayList result = new ArrayList();
      boolean found = false;
      // Rows are read until one is found whose start date lies before the given date. For prices,
      // the rows whose start date is on or after that date are kept too, along with the first
      // earlier one that ends the search. A discount always stops after the first row.
      while (rs.next() && !found) {
        if (price) {
          CustomerRentPrice crp = new CustomerRentPrice(rs.getLong(1));
          crp.setPrice(rs.getDouble(2));
          crp.setStartDate(rs.getDate(3));
          long plpcID = rs.getLong(6);
          // The caller's plpc instance is reused when the row belongs to it. Otherwise only an
          // ID-bearing placeholder is attached.
          if (plpcID != plpc.getID()) {
            crp.setProductListPerCustomer(new ProductListPerCustomer(plpcID));
          }
          else {
            crp.setProductListPerCustomer(plpc);
          }
          // The rent type is stored as a byte, so values outside -128..127 would wrap.
          crp.setTypeOfRent( (byte) typeOfRent);
          crp.setInvoiceFrequencyNumber(rs.getInt(8));
          crp.setCoefficient(rs.getDouble(9));
          if (ABSUtil.compareSQLDates(crp.getStartDate(), date) < 0) {
            found = true;
          }
          po = crp;
        }
        else {
          found = true;
          CustomerRentDiscount crd = new CustomerRentDiscount(rs.getLong(1));
          crd.setDiscount(rs.getDouble(2));
          crd.setStartDate(rs.getDate(3));
          long plpcID = rs.getLong(6);
          if (plpcID != plpc.getID()) {
            crd.setProductListPerCustomer( (new ProductListPerCustomer(plpcID)));
          }
          else {
            crd.setProductListPerCustomer(plpc);
          }
          crd.setTypeOfRent( (byte) typeOfRent);
          po = crd;
        }
        po.setSystemUserID(rs.getLong(4));
        po.setTimestamp(rs.getTimestamp(5));
        result.add(po);
      }
      return result;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      // On any failure the handler is called and null, not an empty list, is returned.
      return null;
    }
    finally {
      DbUtils.close(rs, stmt);
    }
  }

  private PreparedStatement selectGeneralCWPrice(int typeOfRent,
                                                 int noOfChanges,
                                                 GeneralPriceList priceList,
                                                 long productID,
                                                 long sizeDefinitionID,
                                                 long finishingMethodID,
                                                 Date date,
                                                 boolean orderStartDateDesc,
                                                 boolean
                                                 findBestFitPriceForGivenNoOfChanges,
                                                 boolean
                                                 useSysSettingSetPricePerChange,
                                                 boolean exactMatchStartDate) throws
      ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try {
      boolean checkStandardSizeBilling = PriceTypeBySSChargeSpecialSize.
          isForRentPrice(
          getSSSizeSpecialChargeOptions());
      long standardSizeBillingGroupID = (checkStandardSizeBilling) ?
          pdSizeBillingGroup.getStandardSizeBillingGroup().
          getID() : -1;
      // Each UNION ALL branch tags its rows with a constant rank in column 7 (1 to 4), and the
      // final "order by 7 asc" puts branches in that order. Branch 1 matches the given size
      // definition and finishing method, 2 uses getSpecialSizeStarID() for the size, 3 uses
      // getSpecialFinishingMethodID() for the finishing method, and 4 uses both. The most specific
      // match therefore comes first.
      String sqlStatement =
          "select GENERALRENTPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, CHANGESPERWEEK, 1 " +
          (checkStandardSizeBilling ? ", nvl(SIZEBILLINGGROUP_ID , 0) as SBG " : "") +
          "from GENERALRENTPRICE where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and TYPEOFRENT = ? " +
          ( (orderStartDateDesc) ? " and STARTDATE <= ? " :
           ( (exactMatchStartDate) ? " and STARTDATE = ? " : " ")) +
          (checkStandardSizeBilling ? "and nvl(SIZEBILLINGGROUP_ID, 0) in (?, ?) " : "");
      // The CHANGESPERWEEK clause must be added to every branch in the same form, because the
      // binding code below sets exactly one noOfChanges parameter per branch. A CHANGESPERWEEK of
      // -1 is accepted as a match for any number of changes only in the system-setting mode.
      if (!findBestFitPriceForGivenNoOfChanges) {
        if (useSysSettingSetPricePerChange) {
          sqlStatement += "   and (CHANGESPERWEEK = ? or CHANGESPERWEEK = -1) ";
        }
        else {
          sqlStatement += "   and CHANGESPERWEEK = ? ";
        }
      }
      else {
        sqlStatement += "   and CHANGESPERWEEK <= ? ";
      }

      sqlStatement +=
          " UNION ALL select GENERALRENTPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, CHANGESPERWEEK, 2 " +
          (checkStandardSizeBilling ? ", nvl(SIZEBILLINGGROUP_ID , 0) as SBG " : "") +
          "from GENERALRENTPRICE where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and TYPEOFRENT = ? " +
          ( (orderStartDateDesc) ? " and STARTDATE <= ? " :
           ( (exactMatchStartDate) ? " and STARTDATE = ? " : " ")) +
          (checkStandardSizeBilling ? "and nvl(SIZEBILLINGGROUP_ID, 0) in (?, ?) " : "");
      if (!findBestFitPriceForGivenNoOfChanges) {
        if (useSysSettingSetPricePerChange) {
          sqlStatement += "   and (CHANGESPERWEEK = ? or CHANGESPERWEEK = -1) ";
        }
        else {
          sqlStatement += "   and CHANGESPERWEEK = ? ";
        }
      }
      else {
        sqlStatement += "   and CHANGESPERWEEK <= ? ";
      }

      sqlStatement +=
          " UNION ALL select GENERALRENTPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, CHANGESPERWEEK, 3 " +
          (checkStandardSizeBilling ? ", nvl(SIZEBILLINGGROUP_ID , 0) as SBG " : "") +
          "from GENERALRENTPRICE where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and TYPEOFRENT = ? " +
          ( (orderStartDateDesc) ? " and STARTDATE <= ? " :
           ( (exactMatchStartDate) ? " and STARTDATE = ? " : " ")) +
          (checkStandardSizeBilling ? "and nvl(SIZEBILLINGGROUP_ID, 0) in (?, ?) " : "");
      if (!findBestFitPriceForGivenNoOfChanges) {
        if (useSysSettingSetPricePerChange) {
          sqlStatement += "   and (CHANGESPERWEEK = ? or CHANGESPERWEEK = -1) ";
        }
        else {
          sqlStatement += "   and CHANGESPERWEEK = ? ";
        }
      }
      else {
        sqlStatement += "   and CHANGESPERWEEK <= ? ";
      }

      sqlStatement +=
          " UNION ALL select GENERALRENTPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, CHANGESPERWEEK, 4 " +
          (checkStandardSizeBilling ? ", nvl(SIZEBILLINGGROUP_ID , 0) as SBG " : "") +
          "from GENERALRENTPRICE where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and TYPEOFRENT = ? " +
          ( (orderStartDateDesc) ? " and STARTDATE <= ? " :
           ( (exactMatchStartDate) ? " and STARTDATE = ? " : " ")) +
          (checkStandardSizeBilling ? "and nvl(SIZEBILLINGGROUP_ID, 0) in (?, ?) " : "");
      // The last branch also carries the ORDER BY, which in a UNION applies to the whole result.
      // Sorting is by rank, then start date (newest first when searching up to a date), then, in
      // system-setting mode, CHANGESPERWEEK descending so a specific value sorts before -1.
      if (!findBestFitPriceForGivenNoOfChanges) {
        if (useSysSettingSetPricePerChange) {
          sqlStatement += "   and (CHANGESPERWEEK = ? or CHANGESPERWEEK = -1) ";
        }
        else {
          sqlStatement += "   and CHANGESPERWEEK = ? ";
        }
        sqlStatement += " order by 7 asc" + ", 3 " + ( (orderStartDateDesc) ?
            "desc " : "asc ") +
            (useSysSettingSetPricePerChange ? ", 6 desc" : "");
        sqlStatement += (checkStandardSizeBilling ?
                         ", nvl(SIZEBILLINGGROUP_ID , 0) " : "");
      }
      else {
        // In best-fit mode, rows with CHANGESPERWEEK up to noOfChanges are sorted by descending
        // CHANGESPERWEEK within each rank. The nearest lower range comes first: for noOfChanges 3
        // with rows 1, 2 and 5, the row with 2 leads.
        sqlStatement += "   and CHANGESPERWEEK <= ? order by 7 asc, 6 desc, " +
            " 3 " + ( (orderStartDateDesc) ? "desc " : "asc ");
        sqlStatement += (checkStandardSizeBilling ? ", SBG " : "");
      }
      stmt = con.prepareStatement(sqlStatement);
      // The binding order must mirror the SQL text exactly. For each of the four branches it binds
      // list, product, size, finishing method, type of rent, an optional date, an optional pair
      // 0/standard group, then noOfChanges. Each branch only swaps in the special size and/or
      // special finishing method IDs. Adding a clause to one branch means adding its parameter to
      // all four blocks.
      int index = 1;
      stmt.setLong(index++, priceList.getID());
      stmt.setLong(index++, productID);
      stmt.setLong(index++, sizeDefinitionID);
      stmt.setLong(index++, finishingMethodID);
      stmt.setInt(index++, typeOfRent);
      if (orderStartDateDesc || exactMatchStartDate) {
        stmt.setDate(index++, date);
      }
      if (checkStandardSizeBilling) {
        stmt.setLong(index++, 0);
        stmt.setLong(index++, standardSizeBillingGroupID);
      }
      stmt.setInt(index++, noOfChanges);
      stmt.setLong(index++, priceList.getID());
      stmt.setLong(index++, productID);
      stmt.setLong(index++, getSpecialSizeStarID());
      stmt.setLong(index++, finishingMethodID);
      stmt.setInt(index++, typeOfRent);
      if (orderStartDateDesc || exactMatchStartDate) {
        stmt.setDate(index++, date);
      }
      if (checkStandardSizeBilling) {
        stmt.setLong(index++, 0);
        stmt.setLong(index++, standardSizeBillingGroupID);
      }
      stmt.setInt(index++, noOfChanges);
      stmt.setLong(index++, priceList.getID());
      stmt.setLong(index++, productID);
      stmt.setLong(index++, sizeDefinitionID);
      stmt.setLong(index++, getSpecialFinishingMethodID());
      stmt.setInt(index++, typeOfRent);
      if (orderStartDateDesc || exactMatchStartDate) {
        stmt.setDate(index++, date);
      }
      if (checkStandardSizeBilling) {
        stmt.setLong(index++, 0);
        stmt.setLong(index++, standardSizeBillingGroupID);
      }
      stmt.setInt(index++, noOfChanges);
      stmt.setLong(index++, priceList.getID());
      stmt.setLong(index++, productID);
      stmt.setLong(index++, getSpecialSizeStarID());
      stmt.setLong(index++, getSpecialFinishingMethodID());
      stmt.setInt(index++, typeOfRent);
      if (orderStartDateDesc || exactMatchStartDate) {
        stmt.setDate(index++, date);
      }
      if (checkStandardSizeBilling) {
        stmt.setLong(index++, 0);
        stmt.setLong(index++, standardSizeBillingGroupID);
      }
      stmt.setInt(index++, noOfChanges);
      // The caller owns the returned statement and must close it. If an error occurs, null is
      // returned after the handler runs.
      return stmt;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
  }

  //Finds one rent price for given product, sizedef, finishing method, typeofrent, date
  private GeneralRentPrice findGeneralCWPrice(int typeOfRent, int noOfChanges,
                                              GeneralPriceList priceList,
                                              long productID,
                                              long sizeDefinitionID,
                                              long finishingMethodID, Date date,
                                              boolean orderStartDateDesc) throws
      ServerArchipelException {
    return findGeneralCWPrice(typeOfRent, noOfChanges, priceList, productID,
                              sizeDefinitionID, finishingMethodID, date,
                              orderStartDateDesc, false, false, false);
  }

  /**
   * Finds one rent price for given product, sizedef, finishing method, typeofrent, date
   *
   * @param date Date
   * @param orderStartDateDesc boolean
   * @param findBestFitPriceForGivenNoOfChanges boolean
   * @param useSysSettingSetPricePerChange boolean
   * @param exactMatchStartDate boolean
   * @return GeneralRentPrice
   */
  private GeneralRentPrice findGeneralCWPrice(int typeOfRent, int noOfChanges,
                                              GeneralPriceList priceList,
                                              long productID,
                                              long sizeDefinitionID,
                                              long finishingMethodID, Date date,
                                              boolean orderStartDateDesc,
                                              boolean
                                              findBestFitPriceForGivenNoOfChanges,
                                              boolean
                                              useSysSettingSetPricePerChange,
                                              boolean
                                              exactMatchStartDate) throws
      ServerArchipelException {
    ResultSet rs = null;
    PreparedStatement stmt = null;
    GeneralRentPrice price = null;
    GeneralRentPrice firstFound = null;
    try {
      stmt = selectGeneralCWPrice(typeOfRent, noOfChanges, priceList, productID,
                                  sizeDefinitionID,
                                  finishingMethodID, date, orderStartDateDesc,
                                  findBestFitPriceForGivenNoOfChanges,
                                  useSysSettingSetPricePerChange,
                                  exactMatchStartDate);
      rs = stmt.executeQuery();
      while (rs.next()) {
        GeneralRentPrice grp = new GeneralRentPrice(rs.getLong(1));
        grp.setPrice(rs.getDouble(2));
        grp.setStartDate(rs.getDate(3));
        grp.setProduct(new Product(productID));
        grp.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
        grp.setFinishingMethod(new FinishingMethod(finishingMethodID));
        grp.setGeneralPriceList(priceList);
        grp.setSystemUserID(rs.getLong(4));
        grp.setTimestamp(rs.getTimestamp(5));
        grp.setChangesPerWeek(rs.getInt(6));
        // The first row in query order is kept as the fallback in case no row matches noOfChanges
        // exactly or carries -1.
        if (firstFound == null) {
          firstFound = grp;
          //If not searching for the best price as per no. of changes and
          //the system setting price per change is used,
          //the first row is taken without iterating through other ranges
          if (!findBestFitPriceForGivenNoOfChanges &&
              useSysSettingSetPricePerChange) {
            break;
          }
        }
        // An exact CHANGESPERWEEK match, or -1 meaning any number of changes, is preferred over
        // the fallback. Rows are scanned in rank and date order, so the first such row wins.
        if (noOfChanges == grp.getChangesPerWeek() ||
            grp.getChangesPerWeek() == -1) {
          price = grp;
          break;
        }
      }
      if (price == null) {
        price = firstFound;
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
    // This returns null if no rows were found or the query failed; errors are handled here and not
    // rethrown.
    return price;
  }

  private ArrayList findGeneralCWPrice(int typeOfRent, int noOfChanges,
                                       GeneralPriceList priceList,
                                       long productID, long sizeDefinitionID,
                                       long finishingMethodID, Date date,
                                       Date endDate, int priority,
                                       boolean useSysSettingSetPricePerChange) throws
      ServerArchipelException {
    ResultSet rs = null;
    PreparedStatement stmt = null;
    try {
      // endDate, not date, bounds the query ("STARTDATE <= endDate", newest first). date only
      // decides where collection stops, so the list holds every price starting within the period
      // plus the first one starting before it.
      stmt = selectGeneralCWPrice(typeOfRent, noOfChanges, priceList, productID,
                                  sizeDefinitionID,
                                  finishingMethodID, endDate, true, false,
                                  useSysSettingSetPricePerChange, false);
      rs = stmt.executeQuery();
      GeneralRentPrice grp = null;
      ArrayList result = new ArrayList();
      boolean found = false;
      while (rs.next() && !found) {
        grp = new GeneralRentPrice(rs.getLong(1));
        grp.setPrice(rs.getDouble(2));
        grp.setStartDate(rs.getDate(3));
        grp.setProduct(new Product(productID));
        grp.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
        grp.setFinishingMethod(new FinishingMethod(finishingMethodID));
        grp.setGeneralPriceList(priceList);
        grp.setSystemUserID(rs.getLong(4));
        grp.setTimestamp(rs.getTimestamp(5));
        // Every row returned by this query gets the same caller-supplied priority, not the rank
        // computed in column 7.
        grp.setPriority(priority);
        result.add(grp);
        if (ABSUtil.compareSQLDates(grp.getStartDate(), date) < 0) {
          found = true;
        }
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

  private PreparedStatement selectGeneralRentPriceDiscount(PersistentObject
      priceDiscountList, ProductListPerCustomer plpc, Date date, boolean price,
      int typeOfRent, boolean orderStartDateDesc) throws
      ServerArchipelException {
    // This overload passes -999 and false as fixed values for the extra parameters of the full
    // variant.
    return selectGeneralRentPriceDiscount(priceDiscountList, plpc, date, price,
                                          typeOfRent, orderStartDateDesc, -999,
                                          false);
  }

  /**
   * Creates select statement for general replacement price
   * @param priceDiscountList PersistentObject
   * @param plpc ProductListPerCustomer
   * @param date Date
   * @param exactMatchStartDate boolean
   * @throws ServerArchipelException
   * @return PreparedStatement
   */
  private PreparedStatement selectGeneralReplacePrice(PersistentObject
      priceDiscountList, ProductListPerCustomer plpc, Date date,
      boolean exactMatchStartDate) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try {
      String sqlStatement =
          "select GENERALREPLACEMENTPRICE_ID, STARTDATE, SYSTEMUSER_ID, " +
          "TIMESTAMP, 1, CREATIONTIMESTAMP, CREATIONUSER_ID from GENERALREPLACEMENTPRICE " +
          "where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and STARTDATE " +
          (exactMatchStartDate ? "=" : "<=") +
          " ? ";
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, priceDiscountList.getID());
      // The product ID is taken from the product when it is set, and otherwise from the DTO
      // product. If both are null, a NullPointerException occurs and is passed to the handler.
      stmt.setLong(index++,
        (plpc.getProduct() != null ? plpc.getProduct().getID() :
      plpc.getDTOProduct().getID()));
      stmt.setDate(index++, date);

      // The caller is responsible for executing and closing this statement.
      return stmt;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
  }

}
