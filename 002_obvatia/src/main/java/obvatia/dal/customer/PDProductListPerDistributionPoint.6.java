package obvatia.dal.customer;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.product.Activity;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for product lists per distribution point.
 */
@Repository
public final class PDProductListPerDistributionPoint extends PersistenceDelegate<ProductListPerDistributionPoint> implements IPDProductListPerDistributionPoint {

  @Override
  public int transferSoil(long custID, long productID, long sizeDefinitionID, long finishingMethodID, long distrPointID, long delPointID, long plpcID, long plpdID
  , int delayedEvenExchangeVal, long deeDelSchemeID, int typeMerc, int lichtFrameCount, int keyPadCount, int absUsedCount, long systemID, long currentDate, String currentTime)
      throws ServerArchipelException {
    Connection conn = Transaction.getConnection();
    CallableStatement stmt = null;
    try {
      stmt = conn.prepareCall("{ call  undstransfersoil(?, ?, ?, ?, ?,?, ?,?, ?,?, ?,?, ?,?, ?,?, ?,? ) }");
      stmt.setLong(1, custID);
      stmt.setLong(2, productID);
      stmt.setLong(3, sizeDefinitionID);
      stmt.setLong(4, finishingMethodID);
      stmt.setLong(5, distrPointID);      
      stmt.setLong(6, delPointID);
      stmt.setLong(7, plpcID);
      stmt.setLong(8, plpdID);
      stmt.setInt (9, delayedEvenExchangeVal);
      stmt.setLong(10, deeDelSchemeID);
      stmt.setInt(11, typeMerc);
      stmt.setInt(12, lichtFrameCount);
      stmt.setInt(13, keyPadCount);
      stmt.setInt(14, absUsedCount);
      stmt.setLong(15, systemID);
      stmt.setLong(16, currentDate);
      stmt.setString(17, currentTime);
      stmt.registerOutParameter(18, java.sql.Types.INTEGER);
      // The result comes back in output parameter 18, read only after the call runs; input slots 1
      // to 17 must keep the procedure's argument order.
      stmt.executeQuery();
      return (stmt.getInt(18));

    } catch (Exception e) {
      // Failures are only logged here, not rethrown, so callers get 0 on any error and cannot tell
      // it from a real 0 result.
      ExceptionHandlerServer.handleWithLogOnly(e, "");
    } finally {
      DbUtils.close(stmt);
    }
    return 0;
  }

  @Override
  public ArrayList<ProductListPerDistributionPoint> getAllProductSequencesForWeb(long distributionPointId, long webUserLanguageId) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<ProductListPerDistributionPoint> data = null;
    String sqlStatement = null;
    try {
      sqlStatement =
      " SELECT plpd.productlistperdistribpoint_id, plpd.countsequence, plpd.product_id, plpd.sizedefinition_id, plpd.finishingmethod_id, \n" +
      "        p.code, (SELECT pd.description FROM product_desc pd WHERE pd.product_id = p.product_id AND pd.language_id = ?), \n" +
      "        s.code, (SELECT sd.description FROM sizedefinition_Desc sd WHERE sd.sizedefinition_id = s.sizedefinition_id AND sd.language_id = ?), \n" +
      "        fm.code, (SELECT fd.description FROM finishingmethod_desc fd WHERE fd.finishingmethod_id = fm.finishingmethod_id AND fd.language_id = ?) \n" +
      " FROM productlistperdistribpoint plpd, product p, sizedefinition s, finishingmethod fm\n" +
      " WHERE plpd.distributionpoint_id = ? \n" +
      "       AND plpd.product_id = p.product_id \n" +
      "       AND plpd.sizedefinition_id = s.sizedefinition_id \n" +
      "       AND plpd.finishingmethod_id = fm.finishingmethod_id \n" +
      "       AND ( (plpd.orderingmethod = 2) OR \n" +
      "            ((plpd.orderingmethod = 1) AND \n" +
      "             (EXISTS (SELECT 1 FROM normstockamount n WHERE n.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id))) ) \n" +
      " ORDER BY plpd.countsequence ";

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      // The same language id fills the three description subqueries, which come before the
      // distribution point placeholder in the statement.
      stmt.setLong(idx++, webUserLanguageId);
      stmt.setLong(idx++, webUserLanguageId);
      stmt.setLong(idx++, webUserLanguageId);
      stmt.setLong(idx++, distributionPointId);

      data = new ArrayList<ProductListPerDistributionPoint>();
      rs = stmt.executeQuery();
      while (rs.next()) {
        idx = 1;
        // Reads columns in select-list order. A missing description in that language comes back as
        // a null description, not a skipped row.
        ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint(rs.getLong(idx++));
        plpdp.setCountSequence(rs.getShort(idx++));
        plpdp.setProduct(new Product(rs.getLong(idx++)));
        plpdp.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
        plpdp.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
        
        plpdp.getProduct().setCode(rs.getString(idx++));
        plpdp.getProduct().addDescription(new DescriptionObject('X', new Language(webUserLanguageId), rs.getString(idx++)));
        plpdp.getSizeDefinition().setCode(rs.getString(idx++));
        plpdp.getSizeDefinition().addDescription(new DescriptionObject('X', new Language(webUserLanguageId), rs.getString(idx++)));
        plpdp.getFinishingMethod().setCode(rs.getString(idx++));
        plpdp.getFinishingMethod().addDescription(new DescriptionObject('X', new Language(webUserLanguageId), rs.getString(idx++)));
        data.add(plpdp);
      }
    } catch (Exception e) {
      // After handle, the method returns null if the failure happened before the list was created,
      // or the partial list otherwise.
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return data;
  }

  // For laundry Orders
  @Override
  public ArrayList getAllProductForLaudryOrder(long distributionPointId, Date deliveryDate, long webUserID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList data = null;
    String sqlStatement = null;
    String laundryCode = "";
    try {
	    // The database code picks the query shape. The same value must be checked again when
	    // binding and reading, so all three places stay in step.
	    laundryCode = AppServer.getInstance().getDatabaseCode();
	    
	    sqlStatement =
	                   "SELECT wu.language_id, "
	                  +"       pldp.productlistperdistribpoint_id, "
	                  +"       pldp.product_id, "
	                  +"       pldp.sizedefinition_id, "
	                  +"       pldp.finishingmethod_id, "
	                  +"       p.code, "
	                  +"       (SELECT pd.description "
	                  +"          FROM product_desc pd "
	                  +"         WHERE pd.product_id = p.product_id "
	                  +"           AND pd.language_id = wu.language_id), "
	                  +"       sd.code, "
	                  +"       (SELECT sdd.description "
	                  +"          FROM sizedefinition_Desc sdd "
	                  +"         WHERE sdd.sizedefinition_id = sd.sizedefinition_id "
	                  +"           AND sdd.language_id = wu.language_id), "
	                  +"       fm.code, "
	                  +"       (SELECT fd.description "
	                  +"          FROM finishingmethod_desc fd "
	                  +"         WHERE fd.finishingmethod_id = fm.finishingmethod_id "
	                  +"           AND fd.language_id = wu.language_id), "
	                  +"       (SELECT SUM(WOL.QUANTITYORDERED) "
	                  +"          FROM WEBORDER WO, WEBORDERLINE WOL "
	                  +"         WHERE WO.DELIVERYDATE = ? "
	                  +"           AND WO.WEBORDER_ID = WOL.WEBORDER_ID "
	                  +"           AND WOL.DISTRIBUTIONPOINT_LINK_ID = PLDP.DISTRIBUTIONPOINT_ID "
	                  +"           AND WOL.PRODUCT_LINK_ID = PLDP.PRODUCT_ID "
	                  +"           AND WOL.SIZEDEFINITION_LINK_ID = PLDP.SIZEDEFINITION_ID "
	                  +"           AND WOL.FINISHINGMETHOD_ID = PLDP.FINISHINGMETHOD_ID "
	                  +"           AND WOL.QUANTITYORDERED IS NOT NULL) ORDERED, "
	                  +"       (select decode(PLPC.Maxqtytodeliver, "
	                  +"                      NULL, "
	                  +"                      decode(p.maxqtytodeliver, "
	                  +"                             NULL, "
	                  +"                             0, "
	                  +"                             0, "
	                  +"                             0, "
	                  +"                             p.maxqtytodeliver), "
	                  +"                      0, "
	                  +"                      decode(p.maxqtytodeliver, "
	                  +"                             NULL, "
	                  +"                             0, "
	                  +"                             0, "
	                  +"                             0, "
	                  +"                             p.maxqtytodeliver), "
	                  +"                      PLPC.Maxqtytodeliver) "
	                  +"          from ProductListPerCustomer PLPC "
	                  +"         Where PLPC.Customer_ID = wuc.CUSTOMER_ID "
	                  +"           And PLPC.Product_ID = PLDP.Product_ID "
	                  +"           And ((PLPC.SizeDefinition_ID = PLDP.SizeDefinition_ID) Or "
	                  +"               (PLDP.SizeDefinition_ID = "
	                  +"               (select sdstar.sizedefinition_id "
	                  +"                    from sizedefinition sdstar "
	                  +"                   where sdstar.code = '*'))) "
	                  +"           And PLPC.FinishingMethod_ID = PLDP.Finishingmethod_Id "
	                  +"           And PLPC.DateActive <= ? "
	                  +"           And PLPC.DateInactive >= ?) maxqtytodeliver, "
	                  +"(GetAverageDeliveryLastWeeks(DP.DISTRIBUTIONPOINT_ID, "  
	                  +"                                     p.product_id, "  
                      +"                                     sd.sizedefinition_id, "
                      +"                                     fm.finishingmethod_id, "
                      +"                                     ?," 
                      +"                                     (select ss.value + 1 "
                      +"                                      from systemsetting ss "
                      +"                                      where ss.plant_id = wu.plant_id "
                      +"                                        and upper(ss.name) = 'WEBWKSAVERAGEDELIVERY'),"
                      +"                                     wu.language_id)) averagedeliveryweeks "                    
                      +(laundryCode.equals("BDE") ? ",(Select nvl(WOL.QuantityOrdered, 0) "
                      +"          From WebOrder WO, WebOrderLine WOL "
                      +"         Where WO.DeliveryDate < ? "
                      +"           And WO.WebOrder_ID = WOL.WebOrder_ID "
                      +"           And WOL.Distributionpoint_Link_Id = PLDP.DISTRIBUTIONPOINT_ID "
                      +"           And WOL.Product_Link_Id = PLDP.PRODUCT_ID "
                      +"           And WOL.Sizedefinition_Link_Id = PLDP.SizeDefinition_ID "
                      +"           And WOL.FinishingMethod_ID = PLDP.Finishingmethod_Id "
                      +"           And WO.WebOrderNumber = "
                      +"               (Select Max(WO2.WebOrderNumber) "
                      +"                  From WebOrder WO2, Weborderline WOL2 "
                      +"                 Where WO2.DeliveryDate < ? "
                      +"                   And WO2.WebOrder_ID = WOL2.WebOrder_ID "
                      +"                   And WOL2.Distributionpoint_Link_Id = "
                      +"                       PLDP.DISTRIBUTIONPOINT_ID)) lastordered " : " ")
                      +"  FROM CUSTOMER                   C, "
                      +"       DEPARTMENT                 DEP, "
                      +"       DISTRIBUTIONPOINT          DP, "
                      +"       WEBUSERCUSTOMER            WUC, "
                      +"       WEBUSER                    WU, "
                      +"       CustomerInternetOptions    cio, "
                      +"       product                    p, "
                      +"       productlistperdistribpoint pldp, "
                      +"       standarddeliveryline       sdl, "
                      +"       standarddeliveryamount     sda, "
                      +"       sizedefinition             sd, "
                      +"       finishingmethod            fm "
                      +" WHERE WUC.WEBUSER_ID = WU.WEBUSER_ID "
                      +"   AND C.CUSTOMER_ID = WUC.CUSTOMER_ID "
                      +"   AND DEP.CUSTOMER_ID = WUC.CUSTOMER_ID "
                      +"   AND DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID "
                      +"   AND DEP.ACTIVE = 'Y' "
                      +"   AND DP.ACTIVE = 'Y' "
                      +"   AND P.ACTIVE = 'Y' "
                      +"   AND PLDP.ORDERINGMETHOD = 2 "
                      +"   AND DP.DISTRIBUTIONPOINT_ID = ? "
                      +"   and cio.customer_id = c.customer_id "
                      +"   and p.product_id = pldp.product_id "
                      +"   and sd.sizedefinition_id = pldp.sizedefinition_id "
                      +"   and fm.finishingmethod_id = pldp.finishingmethod_id "
                      +"   and pldp.distributionpoint_id = dp.distributionpoint_id "
                      +"   And ((cio.OrderLinen = 'Y' and wu.AccessNonGarments = 'Y' and "
                      +"       P.TypeOfMerchandise = 1) Or "
                      +"       (cio.OrderGarments = 'Y' and wu.AccessGarments = 'Y' and "
                      +"       P.TypeOfMerchandise = 2) Or "
                      +"       (cio.OrderSalesItems = 'Y' and wu.AccessSalesItems = 'Y' and "
                      +"       P.TypeOfMerchandise = 3)) "
                      +"   and sdl.productlistperdistribpoint_id = "
                      +"       pldp.productlistperdistribpoint_id "
                      +"   and sdl.dateactive <= ? "
                      +"   and sdl.dateinactive >= ? "
                      +"   and sda.standarddeliveryline_id = sdl.standarddeliveryline_id "
                      +"   and sda.day_id = ? "
                      +"   and Exists "
                      +" (select 1 "
                      +"          from ProductListPerCustomer PLPC "
                      +"         Where PLPC.Customer_ID = wuc.CUSTOMER_ID "
                      +"           And PLPC.Product_ID = PLDP.Product_ID "
                      +"           And ((PLPC.SizeDefinition_ID = PLDP.SizeDefinition_ID) Or "
                      +"               (PLDP.SizeDefinition_ID = "
                      +"               (select sdstar.sizedefinition_id "
                      +"                    from sizedefinition sdstar "
                      +"                   where sdstar.code = '*'))) "
                      +"           And PLPC.FinishingMethod_ID = PLDP.Finishingmethod_Id "
                      +"           And PLPC.DateActive <= ? "
                      +"           And PLPC.DateInactive >= ? )"
                      +"   and wu.webuser_id = ? "
                      +" order by pldp.countsequence, p.code";

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      // The first four placeholders, in select-list order, are the ordered-sum delivery date, the
      // two ProductListPerCustomer date-range bounds for maxqtytodeliver, and the date passed to
      // GetAverageDeliveryLastWeeks.
      stmt.setDate(idx++, deliveryDate);
      stmt.setDate(idx++, deliveryDate);
      stmt.setDate(idx++, deliveryDate);
      stmt.setDate(idx++, deliveryDate);
      // The BDE branch adds two extra date placeholders to the select list, both before the
      // distribution point id, so these binds must stay here in this order; moving them after the
      // distribution point id shifts every later parameter.
      if (laundryCode.equals("BDE")){
        stmt.setDate(idx++, deliveryDate);
        stmt.setDate(idx++, deliveryDate);
      }
      stmt.setLong(idx++, distributionPointId);

      // These two dates bound the standard delivery line's active range, and the two after the day
      // id bound the ProductListPerCustomer range in the EXISTS clause.
      stmt.setDate(idx++, deliveryDate);
      stmt.setDate(idx++, deliveryDate);
      // Binds sda.day_id, which the query compares with the day number returned for the delivery
      // date by ABSUtil.getABSDayOfWeek.
      stmt.setLong(idx++, ABSUtil.getABSDayOfWeek(deliveryDate));
      stmt.setDate(idx++, deliveryDate);
      stmt.setDate(idx++, deliveryDate);
      stmt.setLong(idx++, webUserID);
      

      data = new ArrayList();
      rs = stmt.executeQuery();
      while (rs.next()) {
        idx = 1;
        // The language comes from the web user's row rather than a parameter, so descriptions are
        // tagged with that user's language.
        long webUserLanguageId = rs.getLong(idx++);
        ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint(rs.getLong(idx++));
        plpdp.setProduct(new Product(rs.getLong(idx++)));
        plpdp.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
        plpdp.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
        plpdp.getProduct().setCode(rs.getString(idx++));
        plpdp.getProduct().addDescription(new DescriptionObject('X', new Language(webUserLanguageId), rs.getString(idx++)));
        plpdp.getSizeDefinition().setCode(rs.getString(idx++));
        plpdp.getSizeDefinition().addDescription(new DescriptionObject('X', new Language(webUserLanguageId), rs.getString(idx++)));
        plpdp.getFinishingMethod().setCode(rs.getString(idx++));
        plpdp.getFinishingMethod().addDescription(new DescriptionObject('X', new Language(webUserLanguageId), rs.getString(idx++)));
        // Columns are read by position. The ordered sum lands in the on-site quantity,
        // maxqtytodeliver in the adjust-circ-inventory field, the average delivery in the
        // free-of-charge quantity and lastordered in the holiday usage factor. getInt turns a SQL
        // NULL, such as a sum over no order lines, into 0.
        plpdp.setOnSiteQuantity(rs.getInt(idx++));
        plpdp.setAdjustCircInventory(rs.getInt(idx++));
        plpdp.setFreeOfChargeQuantity(rs.getInt(idx++));
        // The lastordered column exists only when the database code is BDE, so it is read only
        // then; reading it otherwise would run past the last column.
        if (laundryCode.equals("BDE")){
        	plpdp.setHolydayUsageFactor(rs.getInt(idx++));
        }
        data.add(plpdp);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return data;
  }

  @Override
  public ProductListPerDistributionPoint getProductListPerDistributionPointForLaudryOrder(long plpdId) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ProductListPerDistributionPoint plpdp = null;
    String sqlStatement = null;
    try {
      sqlStatement =
      " SELECT PLDP.PRODUCTLISTPERDISTRIBPOINT_ID, DP.DISTRIBUTIONPOINT_ID, DEP.DEPARTMENT_ID, C.CUSTOMER_ID, "
      + "  PLDP.PRODUCT_ID, P.PRODUCTGROUP_ID, PG.ACTIVITY_ID, PLDP.SIZEDEFINITION_ID, PLDP.FINISHINGMETHOD_ID "
      + "   FROM CUSTOMER                   C, "
      + "       DEPARTMENT                 DEP, "
      + "       DISTRIBUTIONPOINT          DP, "
      + "       PRODUCT                    P, "
      + " \t\t\t PRODUCTGROUP               PG, "
      + "      PRODUCTLISTPERDISTRIBPOINT PLDP, "
      + "       SIZEDEFINITION             SD, "
      + "       FINISHINGMETHOD            FM "
      + " WHERE  "
      + " DEP.ACTIVE = 'Y' "
      + " AND DP.ACTIVE = 'Y' "
      + " AND C.CUSTOMER_ID = DEP.CUSTOMER_ID "
      + " AND DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID "
      + " AND PLDP.PRODUCTLISTPERDISTRIBPOINT_ID = ? "
      + "  AND P.PRODUCT_ID = PLDP.PRODUCT_ID "
      + " AND SD.SIZEDEFINITION_ID = PLDP.SIZEDEFINITION_ID "
      + " AND FM.FINISHINGMETHOD_ID = PLDP.FINISHINGMETHOD_ID "
      + " AND PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID "
      + " AND PLDP.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID ";

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, plpdId);

      rs = stmt.executeQuery();
      // Only the first row is used; the id condition is meant to give at most one.
      if (rs.next()) {
        idx = 1;
        plpdp = new ProductListPerDistributionPoint(rs.getLong(idx++));
        plpdp.setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
        plpdp.getDistributionPoint().setDepartment(new Department(rs.getLong(idx++)));
        plpdp.getDistributionPoint().getDepartment().setCustomer(new Customer(rs.getLong(idx++)));
        plpdp.setProduct(new Product(rs.getLong(idx++)));
        plpdp.getProduct().setProductGroup(new ProductGroup(rs.getLong(idx++)));
        plpdp.getProduct().getProductGroup().setActivity(new Activity(rs.getLong(idx++)));
        plpdp.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
        plpdp.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return plpdp;
  }

  @Override
  public long getDepartmentFromPLPD(long plpdID) throws ServerArchipelException{
    long depID = -1;
    String sqlString = " SELECT DEPT.DEPARTMENT_ID FROM "
        + " PRODUCTLISTPERDISTRIBPOINT PLPD, DISTRIBUTIONPOINT DP, DEPARTMENT DEPT "
        + " WHERE PLPD.DISTRIBUTIONPOINT_ID=DP.DISTRIBUTIONPOINT_ID "
        + " AND DP.DEPARTMENT_ID=DEPT.DEPARTMENT_ID ";
    SelectionCriteria sc = new SelectionCriteria();
    // Filters on the entry id through SelectionCriteria, so no placeholder is written in the base
    // query text.
    sc.addCondition("PLPD.PRODUCTLISTPERDISTRIBPOINT_ID", 1, plpdID, 9);

    depID=ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), -1);

    return depID;
  }


  @Override
  public ProductListPerDistributionPoint getPLPD(long distrPointID, long productID, long sizeDefID, long finMethID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ProductListPerDistributionPoint plpd = null;
    try {
      String sqlStatement = "select PLPD.PRODUCTLISTPERDISTRIBPOINT_ID, PLPD.ADJUSTCIRCINVENTORY, PLPD.ORDERINGMETHOD, PLPD.FREEQTYFREQUENCY, PLPD.FREEQTYPERIOD " +
                            "from PRODUCTLISTPERDISTRIBPOINT PLPD where PLPD.DISTRIBUTIONPOINT_ID = ? and PLPD.PRODUCT_ID = ? and PLPD.SIZEDEFINITION_ID = ? " +
                            (finMethID > 0 ? "and PLPD.FINISHINGMETHOD_ID = ? " : "");
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, distrPointID);
      stmt.setLong(2, productID);
      stmt.setLong(3, sizeDefID);
      // Parameter 4 exists only when the finishing method condition was added to the query above,
      // so this check must match that one.
      if (finMethID > 0) {
        stmt.setLong(4, finMethID);
      }
      rs = stmt.executeQuery();
      if (rs.next()) {
        plpd = new ProductListPerDistributionPoint(rs.getLong(1));
        plpd.setAdjustCircInventory(rs.getInt(2));
        // Ordering method is stored as a byte; other queries in this class treat 1 and 2 as the
        // known values.
        plpd.setOrderingMethod(rs.getByte(3));
        plpd.setFreeQtyFrequency(rs.getInt(4));
        plpd.setFreeQtyPeriod(rs.getInt(5));
      }
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return plpd;
  }
}
