/*
 * Stores touch-screen pages (TOUCHSCREENPAGE rows plus per-language descriptions) and builds
 * page-and-button trees for the touch-screen screens. The constructor fills the inherited SQL
 * fields, and initialize binds the two description helpers to their tables. create and store both
 * go through createOrStore, and the after-create/after-store hooks then save the page's buttons
 * under the page id. The three bulk readers each run one joined query ordered by page number. They
 * fold consecutive rows with the same page id into one TouchScreenPage holding its
 * TouchScreenButtons. getPagesAndTSB chooses between two of them by mode.
 */
package obvatia.dal.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Color;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.pwb.TouchScreenButton;
import obvatia.bl.pwb.TouchScreenPage;
import obvatia.bl.scan.RepairType;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.scan.IPDRepairType;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean; each reader takes its connection from Transaction.getConnection and
 * closes only the statements and result sets it opens itself.
 */
@Repository
  public final class PDTouchScreenPage extends PersistenceDelegate<TouchScreenPage> implements IPDTouchScreenPage {

    /**
     * Page description helper, bound to TOUCHSCREENPAGE_DESC in initialize; it loads descriptions
     * for every page built here and stores them in createOrStore.
     */
    private final DescriptionObjectPDHelper pdDescriptionObject;
    /**
     * Button description helper, bound to TOUCHSCREENBUTTON_DESC in initialize; it is read per
     * button by getAllForBagTagSoilCount and getAllForTouchScreenServiceRegistration.
     */
    private final DescriptionObjectPDHelper pdDescriptionObjectTSButton;

    /**
     * Used by getAllForTouchScreen to fetch the customer's product-list entry for each button when
     * the customer does not accept all products.
     */
    private IPDProductListPerCustomer pdProductListPerCustomer;
    /**
     * Used by getAllForTouchScreen to ask whether a customer with a positive id accepts all
     * products.
     */
    private IPDCustomer pdCustomer;
    /**
     * Used by getAllForTouchScreenServiceRegistration to read the repair-type columns of each row
     * into the button's RepairType and to report the next column index.
     */
    private IPDRepairType pdRepairType;

    /**
     * Both helpers share one type but are bound to different description tables in initialize, so
     * the two arguments must be distinct instances.
     */
    @Autowired
    public PDTouchScreenPage(DescriptionObjectPDHelper pdDescriptionObject, DescriptionObjectPDHelper pdDescriptionObjectTSButton) {
      this.pdDescriptionObject = pdDescriptionObject;
      this.pdDescriptionObjectTSButton = pdDescriptionObjectTSButton;

      // Placeholder order here must match createOrStore: CREATE takes the id first and five values
      // after it, while STORE takes the same five values and the id last.
      CREATE = "insert into TOUCHSCREENPAGE (touchscreenpage_id, pagenumber, color, systemuser_id, timestamp,application) values (?, ?, ?, ?, ?, ?)";
      STORE = "update TOUCHSCREENPAGE set pagenumber = ?, color= ? , systemuser_id = ?, timestamp = ?,application = ?   where touchscreenpage_id = ?";
      // LOAD returns the id as column 1, which is why loadInfo starts reading at column 2.
      LOAD = "select touchscreenpage_id, pagenumber, color, systemuser_id, timestamp,application from TOUCHSCREENPAGE where touchscreenpage_id = ? ";
      REMOVE = "delete from TOUCHSCREENPAGE where touchscreenpage_id = ?";
      // Lock query that selects the last user and timestamp of the row with FOR UPDATE, so the row
      // stays locked for the rest of the transaction.
      LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();

    }

    /**
     * Runs after construction, so both helpers know their tables before any load or store uses
     * them.
     */
    @PostConstruct
    public void initialize() {
      pdDescriptionObject.initialize("TOUCHSCREENPAGE_DESC");
      pdDescriptionObjectTSButton.initialize("TOUCHSCREENBUTTON_DESC");
    }

    /**
     * Maps a lower-case property name to its column with exact, case-sensitive matching; for
     * example "pagenumber" gives "PAGENUMBER" but "pageNumber" gives null. A null argument throws
     * NullPointerException because equals is called on it.
     */
    @Override
    public String getDBColumnByProperty(String propertyName) {
      if (propertyName.equals("application")) {
        return "APPLICATION";
      } else if (propertyName.equals("color")) {
        return "COLOR";
      } else if (propertyName.equals("description")) {
        return "DESCRIPTION";
      } else if (propertyName.equals("pagenumber")) {
        return "PAGENUMBER";
      } else if (propertyName.equals("touchscreenpage_id")) {
        return "TOUCHSCREENPAGE_ID";
      }
      return null;
    }

    /**
     * Loads pages without their buttons, optionally filtered by criteria, sorted by page number.
     * It issues one extra description query per page. On any exception it reports through
     * ExceptionHandlerServer and returns what was built so far, or null if the list was never
     * created.
     */
    @Override
    public ArrayList<TouchScreenPage> getCollection(SelectionCriteria sc) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList al = null;
      String sqlStatement;

      try {
        sqlStatement = getSQLSelectAll();
        String sqlWhere = getSQLWhere(sc);
        // getSQLSelectAll ends in "where 0=0", so the criteria can always be appended with a
        // leading AND.
        if (sqlWhere != null) {
          sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
        }
        // The ordering is added after the optional criteria, so it always ends the statement.
        stmt = con.prepareStatement(sqlStatement + " order by pagenumber");
        // Variables are bound only when criteria produced a WHERE fragment; without one the
        // statement has no placeholders.
        if (sqlWhere != null) {
          doBindVariables(stmt, sc);
        }
        rs = stmt.executeQuery();
        // The fetch size is only a driver hint and serves here just as the initial capacity.
        al = new ArrayList(rs.getFetchSize());
        int index;
        while (rs.next()) {
          long id = rs.getLong(1);
          // Column 1 is the id already read above, so reading resumes at column 2.
          index = 1;
          index++;
          TouchScreenPage touchscreenpage = new TouchScreenPage(id);
          touchscreenpage.setPageNumber(rs.getInt(index++));
          touchscreenpage.setColor(rs.getString(index++));
          touchscreenpage.setSystemUserID(rs.getLong(index++));
          touchscreenpage.setTimestamp(rs.getTimestamp(index++));
          touchscreenpage.setApplicationCode(rs.getInt(index++));
          touchscreenpage.setAllDescriptions(pdDescriptionObject.loadDescriptions(touchscreenpage.getID()));
          al.add(touchscreenpage);
        }
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
        // Returns the partially filled list (or null) after the exception has been handed to
        // ExceptionHandlerServer.
        return al;
      } finally {
        DbUtils.close(rs, stmt);
      }
      return al;
    }

    /**
     * Mode 6 selects the service-registration layout, which ignores excludeSales and
     * allProductsSetting. Every other mode goes to getAllForTouchScreen, which handles modes 4 and
     * 5 itself. If the chosen reader throws, the error is reported and null is returned.
     */
    @Override
    @SuppressWarnings("unchecked")
    public ArrayList getPagesAndTSB(SelectionCriteria sc, long customerID, boolean excludeSales, boolean allProductsSetting, int mode) throws ServerArchipelException {
      ArrayList al = null;
      try {
        if (mode == 6) {
          al = getAllForTouchScreenServiceRegistration(customerID, sc);
        } else {
          al = getAllForTouchScreen(customerID, excludeSales, allProductsSetting, mode, sc);
        }

      } catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
      return al;
    }

    /**
     * Fills an existing page from a statement built from LOAD, binding the page id at position 1.
     * A missing row raises an SQLException whose vendor code is
     * ExceptionHandlerServer.NO_DATA_FOUND. Only the result set is closed here; the statement
     * stays with the caller.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, TouchScreenPage po) throws Exception {
      int index = 1;
      TouchScreenPage touchscreenpage = po;
      ResultSet rs = null;
      try {
        stmt.setLong(1, touchscreenpage.getID());
        rs = stmt.executeQuery();
        if (!rs.next())
          throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        index = 2;
        touchscreenpage.setPageNumber(rs.getInt(index++));
        touchscreenpage.setColor(rs.getString(index++));
        touchscreenpage.setSystemUserID(rs.getLong(index++));
        touchscreenpage.setTimestamp(rs.getTimestamp(index++));
        touchscreenpage.setApplicationCode(rs.getInt(index++));
        touchscreenpage.setAllDescriptions(pdDescriptionObject.loadDescriptions(touchscreenpage.getID()));
      } finally {
        DbUtils.close(rs);
      }
    }

    /**
     * Loads the page's buttons through the generic loader, keyed by the page id.
     */
    @Override
    public void loadDetails(TouchScreenPage po) throws ServerArchipelException {
      TouchScreenPage touchscreenpage = po;
      touchscreenpage.setAllTouchScreenButton((ArrayList) genericLoadAll(touchscreenpage.getID(), TouchScreenButton.class));
    }

    /**
     * Writes all buttons under the page id; for a new page this relies on createOrStore having
     * already set the freshly allocated id on the object.
     */
    @Override
    protected void actionsAfterCreatePO(TouchScreenPage po) throws ServerArchipelException {
      TouchScreenPage touchscreenpage = po;
      genericStoreAll(touchscreenpage.getID(), touchscreenpage.getAllTouchScreenButton());
    }

    /**
     * Same button write as after a create, so an update also saves the current button list.
     */
    @Override
    protected void actionsAfterStorePO(TouchScreenPage po) throws ServerArchipelException {
      TouchScreenPage touchscreenpage = po;
      genericStoreAll(touchscreenpage.getID(), touchscreenpage.getAllTouchScreenButton());
    }

    /**
     * Binds the page values for both CREATE and STORE. On create it allocates the next
     * TOUCHSCREENPAGE id and writes it into the object first. The stored timestamp is the server
     * clock at call time, not the object's own timestamp. Returns the new id on create and 0 on
     * store.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
      long id = 0;
      int index = 1;

      TouchScreenPage touchscreenpage = (TouchScreenPage) po;

      if (createOperation) {
        try {
          // Any failure while allocating the id becomes an SQLException carrying the localized
          // "msgFail_to_get_nextID" message.
          id = getTableNextID(Transaction.getConnection(), "TOUCHSCREENPAGE");
        } catch (Exception ex) {
          throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
        }
        touchscreenpage.setID(id);
        stmt.setLong(index++, touchscreenpage.getID());
      }

      stmt.setInt(index++, touchscreenpage.getPageNumber());
      stmt.setString(index++, touchscreenpage.getColor());
      stmt.setLong(index++, sysUserID);
      stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
      stmt.setInt(index++, touchscreenpage.getApplicationCode());

      // For an update the id fills the last placeholder of STORE; for a create it was bound first,
      // and the object gets the same id again.
      if (!createOperation)
        stmt.setLong(index++, po.getID());
      else
        po.setID(id);

      int rows = stmt.executeUpdate();
      // An update that touches no row means the page is gone, and this is reported with the
      // NO_DATA_FOUND vendor code.
      if (!createOperation && rows == 0)
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

      // Descriptions are saved only after the page row is written, under the same id in both
      // branches.
      if (createOperation)
        pdDescriptionObject.storeDescriptions(id, sysUserID, touchscreenpage.getAllDescriptions());
      else
        pdDescriptionObject.storeDescriptions(touchscreenpage.getID(), sysUserID, touchscreenpage.getAllDescriptions());

      return id;
    }

    /**
     * Returns the next free page number for an application as max(pagenumber)+1. For example,
     * pages 1, 2 and 5 give 6. With no pages, MAX yields NULL, getInt reads it as 0, and the
     * method returns 1. Errors are reported and also give 1.
     */
    @Override
    public int getMaxPageNumber(int applicationId) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String sqlStatement;
      try {
        sqlStatement = "select max(tsp.pagenumber) + 1 from touchscreenpage tsp where tsp.application=?";
        stmt = con.prepareStatement(sqlStatement);
        stmt.setInt(1, applicationId);
        rs = stmt.executeQuery();
        if (!rs.next()) {
          return 1;
        } else {
          // A computed value of 0, whether from NULL or from a maximum of -1, is replaced by 1.
          if (rs.getInt(1) == 0) {
            return 1;
          } else {
            return rs.getInt(1);
          }
        }
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
        return 1;
      } finally {
        DbUtils.close(rs, stmt);
      }
    }

    /**
     * Returns true as soon as one page row exists for the application. Errors are reported and
     * treated as false.
     */
    @Override
    public boolean existsTouchScreenPageForApplication(int application_id) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String sqlStatement;
      try {

        try {
          sqlStatement = "select 1 from touchscreenpage tsp where tsp.application = ? ";
          stmt = con.prepareStatement(sqlStatement);
          stmt.setInt(1, application_id);
          rs = stmt.executeQuery();
          if (!rs.next()) {
            return false;
          } else {
            return true;
          }
        } catch (Exception e) {
          ExceptionHandlerServer.handle(e);
          return false;
        }
      } finally {
        DbUtils.close(rs, stmt);
      }
    }

    @Override
    public long create(PreparedStatement stmt, TouchScreenPage po, long sysUserID) throws Exception {
      return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, TouchScreenPage po, long sysUserID) throws Exception {
      createOrStore(stmt, po, sysUserID, false);
    }

    // CRUD String statements
    private static String getSQLSelectAll() {
      // The always-true "0=0" lets callers add any number of conditions, each prefixed with AND.
      return "select TOUCHSCREENPAGE_ID, PAGENUMBER, COLOR, SYSTEMUSER_ID, TIMESTAMP,APPLICATION from TOUCHSCREENPAGE where 0=0";
    }

    private static String getSQLSelectOneRecord() {
      return "select TOUCHSCREENPAGE_ID, PAGENUMBER, COLOR, SYSTEMUSER_ID, TIMESTAMP,APPLICATION from TOUCHSCREENPAGE where TOUCHSCREENPAGE_ID = ?";
    }

    /**
     * FOR UPDATE locks the selected page row until the transaction ends; the result becomes
     * LOCK_AND_GET_UPD_INFO in the constructor.
     */
    private static String getLockAndGetUpdateInfo() {
      return "select SYSTEMUSER_ID, TIMESTAMP from TOUCHSCREENPAGE where TOUCHSCREENPAGE_ID = ? for update ";
    }

    private static String getSQLInsertDesc() {
      return "insert into TOUCHSCREENPAGE_DESC (TOUCHSCREENPAGE_ID, LANGUAGE_ID, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP ) values ( " +
          getParams(5) + " )";
    }

    private static String getSQLUpdateDesc() {
      return "update TOUCHSCREENPAGE_DESC set DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where TOUCHSCREENPAGE_ID = ? ";
    }

    private static String getSQLDeleteDesc() {
      return "delete from TOUCHSCREENPAGE_DESC where TOUCHSCREENPAGE_ID = ? ";
    }

    private static String getSQLSelectOneRecordDesc() {
      return "select TOUCHSCREENPAGE_ID, LANGUAGE_ID, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from TOUCHSCREENPAGE_DESC where TOUCHSCREENPAGE_ID = ?";
    }

    /**
     * Builds the pages of application 2 for bag-tag soil counting. Unless the
     * ALLSOILPRODUCTSALLOWED setting is on, buttons are limited to products on the customer's
     * product list that qualify for soil counting at the distribution point. Duplicate rows from
     * several list entries are collapsed. Only SQLException is caught; it is reported and the list
     * built so far is returned.
     */
    @Override
    public ArrayList<TouchScreenPage> getAllForBagTagSoilCount(long customerID, long distributionPointID) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList al = null;


      boolean allProductsSetting = AppServer.getBooleanSettingValue("ALLSOILPRODUCTSALLOWED");
      // A grid is configured when rows × columns is positive, for example 4 × 5 = 20. In that case
      // buttons are ordered by product rather than by their stored row and column.
      int tsRows = AppServer.getIntSettingValue("TOUCHSCREENBUTTONSROW");
      int tsCols = AppServer.getIntSettingValue("TOUCHSCREENBUTTONSCOLUMN");

      String sqlStatement;
      try {

        // The two description subselects each take the session language, followed by customer and
        // today's date twice for the delayed-even-exchange subselect, then the application. When
        // the product list is joined, a row qualifies in one of three ways. Its list entry has
        // soil-count method 1 and is active today. Or the entry is inactive with soil-count method
        // 1 and positive summed rental adjustments up to today at the distribution point. Or there
        // are positive summed adjustments with origin 2 at that point.
        sqlStatement = "SELECT TSP.TOUCHSCREENPAGE_ID,\n" +
            "       TSP.PAGENUMBER,\n" +
            "       TSP.COLOR,\n" +
            "       TSP.SYSTEMUSER_ID,\n" +
            "       TSP.TIMESTAMP,\n" +
            "       TSP.APPLICATION,\n" +
            "       TSB.TOUCHSCREENBUTTON_ID,\n" +
            "       TSB.ROWNUMBER,\n" +
            "       TSB.COLUMNNUMBER,\n" +
            "       TSB.COLOR,\n" +
            "       TSB.SYSTEMUSER_ID,\n" +
            "       TSB.TIMESTAMP,\n" +
            "       TSB.PRODUCT_ID,\n" +
            "       PRODUCT.CODE,\n" +
            "       PRODUCT.ACTIVE,\n" +
            "       PRODUCT.COLOR_ID,\n" +
            "       (SELECT C.CODE FROM COLOR C WHERE C.COLOR_ID = PRODUCT.COLOR_ID),\n" +
            "       PRODUCT.SIZEBREAKDOWN,\n" +
            "       TSB.SIZEDEFINITION_ID,\n" +
            "       SIZEDEFINITION.CODE,\n" +
            getCFsDescriptionSubSelect("TSB.SIZEDEFINITION_ID",
                "SIZEDEFINITION") +
            ",        TSB.FINISHINGMETHOD_ID,\n" +
            "       FINISHINGMETHOD.CODE,\n" +
            getCFsDescriptionSubSelect("TSB.FINISHINGMETHOD_ID",
                "FINISHINGMETHOD") +
            ",        (SELECT PLPC2.DELAYEDEVENEXCHANGE FROM PRODUCTLISTPERCUSTOMER PLPC2                                          WHERE PLPC2.PRODUCT_ID = TSB.PRODUCT_ID AND                                          PLPC2.SIZEDEFINITION_ID = TSB.SIZEDEFINITION_ID AND                                          PLPC2.FINISHINGMETHOD_ID = TSB.FINISHINGMETHOD_ID AND                                          PLPC2.CUSTOMER_ID = ? AND                                          PLPC2.DATEACTIVE <= ? AND                                          ? < PLPC2.DATEINACTIVE)   " +
            "FROM TOUCHSCREENBUTTON TSB\n" +
            "  LEFT JOIN SIZEDEFINITION\n" +
            "    ON TSB.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID,\n" +
            " TOUCHSCREENPAGE TSP, PRODUCT, FINISHINGMETHOD\n" +
            (!allProductsSetting ? ", PRODUCTLISTPERCUSTOMER PLPC\n" : "") +

            " WHERE TSB.TOUCHSCREENPAGE_ID = TSP.TOUCHSCREENPAGE_ID\n" +
            "   AND TSP.APPLICATION = ?\n" +
            "   AND TSB.PRODUCT_ID = PRODUCT.PRODUCT_ID\n" +
            "   AND TSB.FINISHINGMETHOD_ID = FINISHINGMETHOD.FINISHINGMETHOD_ID\n" +
            (!allProductsSetting ?
                "   AND TSB.PRODUCT_ID = PLPC.PRODUCT_ID\n" +
                "   AND TSB.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID\n" +
                "   AND TSB.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID\n" +
                "   AND PLPC.CUSTOMER_ID = ?\n" +
                "   AND ( (PLPC.SOILCOUNTMETHOD = ? AND PLPC.DATEACTIVE <= ? AND\n" +
                "         ? < PLPC.DATEINACTIVE)\n" +
                "         OR" +
                "          (PLPC.DATEINACTIVE <= ? AND PLPC.SOILCOUNTMETHOD = ? AND\n" +
                "         (0 <\n" +
                "         (SELECT SUM(RQA.QUANTITY)\n" +
                "               FROM RENTALQTYADJUSTMENT RQA\n" +
                "             WHERE RQA.ADJUSTMENTDATE <= ?\n" +
                "               AND RQA.PRODUCTLISTPERDISTRIBPOINT_ID IN\n" +
                "                   (SELECT PLPD2.PRODUCTLISTPERDISTRIBPOINT_ID\n" +
                "                       FROM PRODUCTLISTPERDISTRIBPOINT PLPD2\n" +
                "                     WHERE PLPD2.DISTRIBUTIONPOINT_ID = ?\n" +
                "                       AND PLPD2.PRODUCT_ID = TSB.PRODUCT_ID\n" +
                "                       AND PLPD2.SIZEDEFINITION_ID = TSB.SIZEDEFINITION_ID\n" +
                "                       AND PLPD2.FINISHINGMETHOD_ID = TSB.FINISHINGMETHOD_ID))))\n" +
                "         OR 0 <\n" +
                "         (SELECT SUM(RQA.QUANTITY)\n" +
                "           FROM RENTALQTYADJUSTMENT RQA\n" +
                "           WHERE RQA.ADJUSTMENTDATE <= ?\n" +
                "             AND RQA.ORIGIN = ?\n" +
                "             AND RQA.PRODUCTLISTPERDISTRIBPOINT_ID IN\n" +
                "                 (SELECT PLPD2.PRODUCTLISTPERDISTRIBPOINT_ID\n" +
                "                   FROM PRODUCTLISTPERDISTRIBPOINT PLPD2\n" +
                "                   WHERE PLPD2.DISTRIBUTIONPOINT_ID = ?\n" +
                "                     AND PLPD2.PRODUCT_ID = TSB.PRODUCT_ID\n" +
                "                     AND PLPD2.SIZEDEFINITION_ID = TSB.SIZEDEFINITION_ID\n" +
                "                     AND PLPD2.FINISHINGMETHOD_ID = TSB.FINISHINGMETHOD_ID)) )\n" :
                "");


        // With a grid, rows of one product, size and finishing method come together, and with the
        // product list joined the latest DATEINACTIVE comes first. The duplicate check below
        // relies on that ordering.
        sqlStatement += (tsRows * tsCols > 0 ? " ORDER BY TSP.PAGENUMBER ASC, PRODUCT.PRODUCTGROUP_ID ASC, PRODUCT.CODE ASC, PRODUCT.SIZETYPE_ID ASC, SIZEDEFINITION.SIZEDEFINITION_ID ASC, FINISHINGMETHOD.FINISHINGMETHOD_ID ASC" +
            (!allProductsSetting ? ", PLPC.DATEINACTIVE DESC " : " ") :
            " ORDER BY TSP.PAGENUMBER, TSB.ROWNUMBER, TSB.COLUMNNUMBER ");

        stmt = con.prepareStatement(sqlStatement);
        int idx = 1;

        // Binding order follows the placeholders: 1–2 language, 3 customer, 4–5 today, 6
        // application 2. When the list is joined, 7 is the customer, then the soil-count and date
        // values, and the distribution point twice, in SQL text order.
        stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
        stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
        stmt.setLong(idx++, customerID);
        stmt.setDate(idx++, new java.sql.Date(System.currentTimeMillis()));
        stmt.setDate(idx++, new java.sql.Date(System.currentTimeMillis()));
        stmt.setInt(idx++, 2);

        if (!allProductsSetting) {
          stmt.setLong(idx++, customerID);

          stmt.setInt(idx++, 1);
          stmt.setDate(idx++, new java.sql.Date(System.currentTimeMillis()));
          stmt.setDate(idx++, new java.sql.Date(System.currentTimeMillis()));
          stmt.setDate(idx++, new java.sql.Date(System.currentTimeMillis()));

          stmt.setInt(idx++, 1);
          stmt.setDate(idx++, new java.sql.Date(System.currentTimeMillis()));
          stmt.setLong(idx++, distributionPointID);
          stmt.setDate(idx++, new java.sql.Date(System.currentTimeMillis()));
          stmt.setInt(idx++, 2);
          stmt.setLong(idx++, distributionPointID);
        }
        rs = stmt.executeQuery();
        al = new ArrayList();
        // Grouping relies on all rows of one page arriving together; a page id of 0 marks that no
        // page has been started yet.
        long nextTspId = 0, prevTspId = 0;
        TouchScreenPage touchscreenpage = null;
        ArrayList<TouchScreenButton> tsButtons = null;
        // Ids of size-breakdown products already given a button; later buttons of the same product
        // anywhere in the result are skipped.
        ArrayList productSizeBreak = new ArrayList<Long>();
        // Holds, per product, the last "sizeDefinitionId, finishingMethodId" pair kept. For
        // example, a second row for product 7 with "3, 1" right after another "3, 1" is skipped,
        // while a following "4, 1" replaces the entry.
        Map<Long, String> associationProductSizeDefinition = new HashMap<Long, String>();
        while (rs.next()) {
          idx = 1;

          // Columns 13, 19 and 22 are the product, size definition and finishing method ids of the
          // button.
          Long productID = rs.getLong(13);
          Long sizeDefinitionID = rs.getLong(19);
          Long finishingMethodID = rs.getLong(22);
          String sizeDefinitionAndFinishingMethodIDs = Long.toString(sizeDefinitionID) + ", " + Long.toString(finishingMethodID);

          // The check runs before page handling, so a skipped row never starts a new page, and the
          // same combination on a later page is also skipped if nothing else for that product came
          // in between.
          if (associationProductSizeDefinition.containsKey(productID) &&
              associationProductSizeDefinition.get(productID).equals(sizeDefinitionAndFinishingMethodIDs)) {
            continue;
          }else {
            associationProductSizeDefinition.put(productID, sizeDefinitionAndFinishingMethodIDs);
          }

          nextTspId = rs.getLong(idx++);
          // A changed page id closes the previous page with its collected buttons before the next
          // one is started.
          if (nextTspId != prevTspId) {
            if (!(prevTspId == 0)) {
              // not the first record
              touchscreenpage.setAllTouchScreenButton(tsButtons);
              al.add(touchscreenpage);
            }
            tsButtons = new ArrayList<TouchScreenButton>();
            touchscreenpage = new TouchScreenPage(nextTspId);
            // tspage variables
            touchscreenpage.setPageNumber(rs.getInt(idx++));
            touchscreenpage.setColor(rs.getString(idx++));
            touchscreenpage.setSystemUserID(rs.getLong(idx++));
            touchscreenpage.setTimestamp(rs.getTimestamp(idx++));
            touchscreenpage.setApplicationCode(rs.getInt(idx++));
            touchscreenpage.setAllDescriptions(pdDescriptionObject.loadDescriptions(touchscreenpage.getID()));
            prevTspId = nextTspId;
          } else {
            // Same page as the previous row, so reading jumps past the six page columns to the
            // button id at column 7.
            idx = 7;
          }
          // tsb variables
          long id = rs.getLong(idx++);
          // Each button refers back to the shared page object built for its page.
          TouchScreenButton touchscreenbutton = new TouchScreenButton(id);
          touchscreenbutton.setTouchScreenPage(touchscreenpage);
          touchscreenbutton.setRowNumber(rs.getInt(idx++));
          touchscreenbutton.setColumnNumber(rs.getInt(idx++));
          touchscreenbutton.setColor(rs.getString(idx++));
          touchscreenbutton.setSystemUserID(rs.getLong(idx++));
          touchscreenbutton.setTimestamp(rs.getTimestamp(idx++));
          // product variables
          long productId = rs.getLong(idx++);
          if (rs.wasNull()) {
            touchscreenbutton.setProduct(null);
            idx += 4;
          } else {
            touchscreenbutton.setProduct(new Product(productId));
            touchscreenbutton.getProduct().setCode(rs.getString(idx++));
            touchscreenbutton.getProduct().setActive(rs.getString(idx++).equalsIgnoreCase("Y"));
            touchscreenbutton.getProduct().setColor(new Color(rs.getLong(idx++)));
            touchscreenbutton.getProduct().getColor().setCode(rs.getString(idx++));
            touchscreenbutton.getProduct().setSizeBreakDown("Y".equals(rs.getString(idx++)));
            // For size-breakdown products only the first button met survives; the continue drops
            // the later button after it has been partly built.
            if (touchscreenbutton.getProduct().isSizeBreakDown() && productSizeBreak.contains(touchscreenbutton.getProduct().getID())) {
              continue;
            } else if (touchscreenbutton.getProduct().isSizeBreakDown()) {
              productSizeBreak.add(touchscreenbutton.getProduct().getID());
            }

          }
          long sizeDefinitionId = rs.getLong(idx++);
          if (rs.wasNull()) {
            touchscreenbutton.setSizeDefinition(null);
            idx += 2;
          } else {
            touchscreenbutton.setSizeDefinition(new SizeDefinition(sizeDefinitionId));
            touchscreenbutton.getSizeDefinition().setCode(rs.getString(idx++));
            touchscreenbutton.getSizeDefinition().addDescription(
                new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
          }
          long finishingMethodId = rs.getLong(idx++);
          if (rs.wasNull()) {
            touchscreenbutton.setFinishingMethod(null);
            idx += 2;
          } else {
            touchscreenbutton.setFinishingMethod(new FinishingMethod(finishingMethodId));
            touchscreenbutton.getFinishingMethod().setCode(rs.getString(idx++));
            touchscreenbutton.getFinishingMethod().addDescription(
                new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
          }

          // Loads the button's stored descriptions; for a size-breakdown product, the text at
          // position 1 of the first description object is blanked.
          ArrayList desc = (ArrayList) pdDescriptionObjectTSButton.loadDescList(touchscreenbutton.getID());
          if (touchscreenbutton.getProduct().isSizeBreakDown()) {
            ((DescriptionObject) desc.get(0)).getDescriptionList().set(1, "");
          }
          touchscreenbutton.setAllDescriptions(desc);


          tsButtons.add(touchscreenbutton);
        }
        // The last page is added here because the loop only adds a page when the next one starts.
        if (touchscreenpage != null) {
          touchscreenpage.setAllTouchScreenButton(tsButtons);
          al.add(touchscreenpage);
        }
      } catch (SQLException exc) {
        ExceptionHandlerServer.handle(exc);
        return al;
      } finally {
        DbUtils.close(rs, stmt);
      }
      return al;
    }


    /**
     * Builds the touch-screen pages with their buttons, limited by the query to active products
     * and active finishing methods valid for the product's sizes and finishing methods.
     * allProducts decides whether each button is checked against the customer's product list. Mode
     * 4 always checks, mode 5 checks when a grid is configured or the setting denies all products,
     * and otherwise a positive customer id asks the customer record. With customerID 0 or less in
     * other modes, no check is made.
     */
    @Override
    public ArrayList getAllForTouchScreen(long customerID, boolean excludeSales, boolean allProductsSetting, int mode, SelectionCriteria sc) throws
        ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList al = null;
      boolean allProducts = true;
      String sqlStatement, orderByClause = "";

      int tsRows = AppServer.getIntSettingValue("TOUCHSCREENBUTTONSROW");
      int tsCols = AppServer.getIntSettingValue("TOUCHSCREENBUTTONSCOLUMN");

      if (mode == 4) {
        allProducts = false;
      } else if (mode == 5) {
        allProducts = ((tsRows * tsCols > 0) ? false : allProductsSetting);
      } else if (customerID > 0) {
        allProducts = pdCustomer.isCustomerAcceptAllProducts(customerID);
      }

      try {
        // The inner joins with productsize and productfinishingmethod drop buttons whose size or
        // finishing method is not defined for their product. The five description subselects, the
        // business-unit count and the three button description texts carry placeholders.
        sqlStatement =
            "SELECT tsp.TOUCHSCREENPAGE_ID, tsp.PAGENUMBER, tsp.COLOR, tsp.SYSTEMUSER_ID, tsp.TIMESTAMP, tsp.APPLICATION, A.TOUCHSCREENBUTTON_ID,\n" +
                "       (SELECT T.APPLICATION\n" +
                "          FROM TOUCHSCREENPAGE T\n" +
                "         WHERE T.TOUCHSCREENPAGE_ID = A.TOUCHSCREENPAGE_ID),\n" +
                "       A.ROWNUMBER,\n" +
                "       A.COLUMNNUMBER,\n" +
                "       A.COLOR,\n" +
                "       A.SYSTEMUSER_ID,\n" +
                "       A.TIMESTAMP,\n" +
                "       A.PRODUCT_ID,\n" +
                "       PRODUCT.CODE,\n" +
                "       PRODUCT.ACTIVE,\n" +
                getCFsDescriptionSubSelect("A.PRODUCT_ID", "PRODUCT") +
                ",        PRODUCT.COLOR_ID,\n" +
                "       (SELECT C.CODE FROM COLOR C WHERE C.COLOR_ID = PRODUCT.COLOR_ID),\n" +
                getCFsDescriptionSubSelect("PRODUCT.COLOR_ID", "COLOR") +
                ",        PRODUCT.WASHINGPROCESS_ID,\n" +
                "       WASHINGPROCESS.CODE,\n" +
                getCFsDescriptionSubSelect("PRODUCT.WASHINGPROCESS_ID",
                    "WASHINGPROCESS") +
                ",        WASHINGPROCESS.COLOR,\n" +
                "       PRODUCT.soilcountmethod,\n" +
                "       A.SIZEDEFINITION_ID,\n" +
                "       SIZEDEFINITION.CODE,\n" +
                getCFsDescriptionSubSelect("A.SIZEDEFINITION_ID", "SIZEDEFINITION") +
                ",        A.FINISHINGMETHOD_ID,\n" +
                "       f.CODE,\n" +
                getCFsDescriptionSubSelect("A.FINISHINGMETHOD_ID", "FINISHINGMETHOD") +
                ",        A.REPAIRTYPE_ID,\n" +
                "       (SELECT RT.CODE\n" +
                "          FROM REPAIRTYPE RT\n" +
                "         WHERE RT.REPAIRTYPE_ID = A.REPAIRTYPE_ID),\n" +
                "       A.CUSTOMEROWNED,\n" +
                "       (select sum(1)\n" +
                "          from BUSINESSUNITACTIVITIES, PRODUCTGROUP pg\n" +
                "         where BUSINESSUNIT_ID = ?\n" +
                "           and BUSINESSUNITACTIVITIES.ACTIVITY_ID = pg.ACTIVITY_ID\n" +
                "           and pg.PRODUCTGROUP_ID = PRODUCT.PRODUCTGROUP_ID) hasActivity, product.typeofmerchandise, \n" +
                "       (SELECT description1 FROM TOUCHSCREENBUTTON_DESC where TOUCHSCREENBUTTON_ID = A.TOUCHSCREENBUTTON_ID AND LANGUAGE_ID = ?), \n" +
                "       (SELECT description2 FROM TOUCHSCREENBUTTON_DESC where TOUCHSCREENBUTTON_ID = A.TOUCHSCREENBUTTON_ID AND LANGUAGE_ID = ?), \n" +
                "       (SELECT description3 FROM TOUCHSCREENBUTTON_DESC where TOUCHSCREENBUTTON_ID = A.TOUCHSCREENBUTTON_ID AND LANGUAGE_ID = ?) \n" +
                "         from touchscreenbutton      a\n" +
                "  LEFT JOIN SIZEDEFINITION ON A.SIZEDEFINITION_ID =\n" +
                "                              SIZEDEFINITION.SIZEDEFINITION_ID,\n" +
                "       PRODUCT \n" +
                "  LEFT JOIN WASHINGPROCESS ON WASHINGPROCESS.WASHINGPROCESS_ID =\n" +
                "                              PRODUCT.WASHINGPROCESS_ID, productsize ps, productfinishingmethod pf, finishingmethod f, " +
                "touchscreenpage tsp where a.touchscreenpage_id = tsp.touchscreenpage_id and a.product_id = PRODUCT.product_id and PRODUCT.active = 'Y' and " +
                "ps.product_id = PRODUCT.product_id and ps.sizedefinition_id = a.sizedefinition_id and " +
                "pf.product_id = PRODUCT.product_id and pf.finishingmethod_id = a.finishingmethod_id and " +
                "a.finishingmethod_id = f.finishingmethod_id and f.active = 'Y' ";
        // leave out sale products
        if (excludeSales) {
          // Merchandise type 3 is excluded only when excludeSales is set.
          sqlStatement += "and PRODUCT.typeofmerchandise <> " + 3;
        }

        String sqlWhere = this.getSQLWhere(sc);
        if (sqlWhere != null) {
          sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
        }

        // With a grid the stored row and column are not used for ordering; without one they are,
        // which keeps buttons in screen order.
        orderByClause = (tsRows * tsCols > 0 ? " order by tsp.pagenumber, PRODUCT.productgroup_id,PRODUCT.code, PRODUCT.sizetype_id " :
            " order by tsp.pagenumber, a.rownumber, a.columnnumber ");
        stmt = con.prepareStatement(sqlStatement + orderByClause);

        // Positions 1–5 are the session language for the five description subselects, 6 is the
        // current business unit, and 7–9 are the language for the button description texts;
        // criteria variables start at 10.
        stmt.setLong(1, getSession().getCurrentLanguage().getID());
        stmt.setLong(2, getSession().getCurrentLanguage().getID());
        stmt.setLong(3, getSession().getCurrentLanguage().getID());
        stmt.setLong(4, getSession().getCurrentLanguage().getID());
        stmt.setLong(5, getSession().getCurrentLanguage().getID());
        stmt.setLong(6, getSession().getCurrentBusinessUnit().getID());
        stmt.setLong(7, getSession().getCurrentLanguage().getID());
        stmt.setLong(8, getSession().getCurrentLanguage().getID());
        stmt.setLong(9, getSession().getCurrentLanguage().getID());

        if (sqlWhere != null) {
          doBindVariables(10, stmt, sc);
        }
        rs = stmt.executeQuery();
        al = new ArrayList();
        long nextTspId = 0, prevTspId = 0;
        TouchScreenPage touchscreenpage = null;
        ArrayList tsButtons = null;
        while (rs.next()) {
          int idx = 1;

          nextTspId = rs.getLong(idx++);
          if (nextTspId != prevTspId) {
            if (!(prevTspId == 0)) {
              // not the first record
              touchscreenpage.setAllTouchScreenButton(tsButtons);
              al.add(touchscreenpage);
            }
            tsButtons = new ArrayList();
            touchscreenpage = new TouchScreenPage(nextTspId);
            // tspage variables
            touchscreenpage.setPageNumber(rs.getInt(idx++));
            touchscreenpage.setColor(rs.getString(idx++));
            touchscreenpage.setSystemUserID(rs.getLong(idx++));
            touchscreenpage.setTimestamp(rs.getTimestamp(idx++));
            touchscreenpage.setApplicationCode(rs.getInt(idx++));
            touchscreenpage.setAllDescriptions(pdDescriptionObject.loadDescriptions(touchscreenpage.getID()));
            prevTspId = nextTspId;
          } else {
            // Same page as the previous row, so reading resumes at column 7, the button id.
            idx = 7;
          }

          // tsb variables
          long id = rs.getLong(idx++);
          TouchScreenButton touchscreenbutton = new TouchScreenButton(id);
          touchscreenbutton.setTouchScreenPage(touchscreenpage);
          // Writes the application read through the button's own page into the shared page object;
          // it comes from the same page row as column 6.
          touchscreenbutton.getTouchScreenPage().setApplicationCode(rs.getInt(idx++));
          touchscreenbutton.setRowNumber(rs.getInt(idx++));
          touchscreenbutton.setColumnNumber(rs.getInt(idx++));
          touchscreenbutton.setColor(rs.getString(idx++));
          touchscreenbutton.setSystemUserID(rs.getLong(idx++));
          touchscreenbutton.setTimestamp(rs.getTimestamp(idx++));
          // product variables
          long productId = rs.getLong(idx++);
          // A NULL product skips the eleven product columns, from code through soil-count method.
          if (rs.wasNull()) {
            touchscreenbutton.setProduct(null);
            idx += 11;
          } else {
            touchscreenbutton.setProduct(new Product(productId));
            touchscreenbutton.getProduct().setCode(rs.getString(idx++));
            touchscreenbutton.getProduct().setActive(rs.getString(idx++).equalsIgnoreCase("Y"));
            touchscreenbutton.getProduct().addDescription(
                new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
            touchscreenbutton.getProduct().setColor(new Color(rs.getLong(idx++)));
            touchscreenbutton.getProduct().getColor().setCode(rs.getString(idx++));
            touchscreenbutton.getProduct().getColor().addDescription(
                new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
            touchscreenbutton.getProduct().setWashingProcess(new WashingProcess(rs.getLong(idx++)));
            touchscreenbutton.getProduct().getWashingProcess().setCode(rs.getString(idx++));
            touchscreenbutton.getProduct().getWashingProcess().addDescription(
                new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
            touchscreenbutton.getProduct().getWashingProcess().setColor(rs.getString(idx++));
            touchscreenbutton.getProduct().setSoilCountMethod(rs.getInt(idx++));
          }
          long sizeDefinitionId = rs.getLong(idx++);
          if (rs.wasNull()) {
            touchscreenbutton.setSizeDefinition(null);
            idx += 2;
          } else {
            touchscreenbutton.setSizeDefinition(new SizeDefinition(sizeDefinitionId));
            touchscreenbutton.getSizeDefinition().setCode(rs.getString(idx++));
            touchscreenbutton.getSizeDefinition().addDescription(
                new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
          }
          long finishingMethodId = rs.getLong(idx++);
          if (rs.wasNull()) {
            touchscreenbutton.setFinishingMethod(null);
            idx += 2;
          } else {
            touchscreenbutton.setFinishingMethod(new FinishingMethod(finishingMethodId));
            touchscreenbutton.getFinishingMethod().setCode(rs.getString(idx++));
            touchscreenbutton.getFinishingMethod().addDescription(
                new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
          }

          // The repair type is created only for a non-null id, and its code is set only when the
          // code column is not NULL.
          long idRepair = rs.getLong(idx++);
          if (!rs.wasNull()) {
            touchscreenbutton.setRepairType(new RepairType(idRepair));
          }
          String codeRepair = rs.getString(idx++);
          if (!rs.wasNull()) {
            touchscreenbutton.getRepairType().setCode(codeRepair);
          }
          touchscreenbutton.setCustomerOwned(rs.getString(idx++).equalsIgnoreCase("Y"));
          // The count of the current business unit's activities matching the product group; with
          // no match SUM gives NULL, read as 0, so the button is deactivated.
          boolean hasActivityInCurrentBU = 1 <= rs.getInt(idx++);
          if (!hasActivityInCurrentBU) {
            touchscreenbutton.setActive(false);
          }

          // The button is deactivated when the customer has no list entry, the entry is not active
          // today, in mode 5 the soil-count method is not 1, or in mode 4 the entry is not
          // code-unique.
          if (!allProducts) { // not all products accepted by current customer
            ProductListPerCustomer plpc =
                pdProductListPerCustomer.getProductListPerCustomer(null, customerID, touchscreenbutton.getProduct().getID(),
                    touchscreenbutton.getSizeDefinition().getID(), touchscreenbutton.getFinishingMethod().getID(), -1, false);
            touchscreenbutton.setProductListPerCustomer(plpc);
            if ((plpc == null) ||
                (mode == 5 && plpc.getSoilCountMethod() != 1) ||
                (!plpc.isActive(new java.sql.Date(System.currentTimeMillis()))) ||
                (mode == 4 && !plpc.isCodeUniquely())) {
              touchscreenbutton.setActive(false);
            }
          }

          boolean residential;
          // Only mode 4 reads the merchandise type, treating 5 as residential; other modes count
          // every button as residential and skip the column.
          if (mode == 4) {
            residential = (5 == rs.getInt(idx++));
          } else {
            residential = true;
            idx++;
          }

          // Builds a single description object for the session language from description1..3, with
          // NULL texts stored as empty strings at positions 0–2.
          DescriptionObject descrObj = new DescriptionObject();
          Language language = new Language();
          language.setID(getSession().getCurrentLanguage().getID());
          descrObj.setLanguage(language);
          String description = rs.getString(idx++);
          if (rs.wasNull()) {
            description = "";
          }
          descrObj.setDescriptionListAtPos(description, 0);
          description = rs.getString(idx++);
          if (rs.wasNull()) {
            description = "";
          }
          descrObj.setDescriptionListAtPos(description, 1);
          description = rs.getString(idx++);
          if (rs.wasNull()) {
            description = "";
          }
          descrObj.setDescriptionListAtPos(description, 2);
          Collection descrObjectsList = new ArrayList();
          descrObjectsList.add(descrObj);
          touchscreenbutton.setAllDescriptions(descrObjectsList);

          // With a grid configured only active buttons are kept; without one, mode 4 also drops
          // inactive non-residential buttons. For example, rows 0 gives a product of 0, so an
          // inactive residential button is still added. A page whose buttons are all dropped is
          // still returned with an empty list.
          if ((tsRows * tsCols) == 0 && residential || touchscreenbutton.isActive()) {
            // without a button grid, residential buttons are kept whether active or not
            tsButtons.add(touchscreenbutton);
          }
        }
        // Closes the last open page, which the loop never reaches on its own.
        if (touchscreenpage != null) {
          touchscreenpage.setAllTouchScreenButton(tsButtons);
          al.add(touchscreenpage);
        }
      } catch (
          SQLException exc
          )

      {
        // Only SQLException is caught here; it is reported and the list built so far is returned.
        ExceptionHandlerServer.handle(exc);
        return al;
      }

      finally

      {
        DbUtils.close(rs, stmt);
      }

      return al;
    }

    /**
     * Builds pages whose buttons carry a repair type, for service registration by a customer.
     * Buttons are never dropped, only marked inactive. A button is marked inactive when the
     * customer has no activity for the repair type's activity, when it fails the customer-owned
     * filter, or, for customers with variable services 2, when no repair price applies today.
     */
    @Override
    public ArrayList getAllForTouchScreenServiceRegistration(long customerID, SelectionCriteria sc) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList al = null;
      String sqlStatement = null;
      HashMap result = null;
      try {
        // A CUSTOMEROWNED condition is removed from the caller's criteria so that it is applied to
        // each button in Java rather than in SQL; the criteria object is changed by this call.
        Boolean customerOwned = null;
        if (sc != null) {
          SelectionCriteria.ConditionObject co = sc.getConditionForField("CUSTOMEROWNED");
          if (co != null) {
            customerOwned = (Boolean) co.value;
            sc.removeCondition(co);
          }
        }
        // The customer's variable-services value decides whether the price check is added; an
        // unknown customer gives 0.
        int custVarServices = 0;
        sqlStatement = "SELECT c.variableservices FROM customer c WHERE c.customer_id = ?";
        stmt = con.prepareStatement(sqlStatement);
        int idx = 1;
        stmt.setLong(idx++, customerID);
        rs = stmt.executeQuery();
        custVarServices = (rs.next() ? rs.getInt(1) : 0);
        // Closed at once because rs and stmt are reused for the main query; the finally block
        // closes only the second pair.
        DbUtils.close(rs, stmt);

        // One date value is taken once and bound to every date placeholder, so all checks use the
        // same day.
        Date cDate = new java.sql.Date(System.currentTimeMillis());

        // The inner join with repairtype keeps only buttons that have a repair type, while
        // product, washing process, size and finishing method are optional. minActId is the
        // smallest invoice business unit among the customer's activities for the repair type's
        // activity. With variable services 2, COALESCE returns the repair type when it has a
        // customer price, or otherwise a general price-list price valid today, and NULL when
        // neither exists.
        sqlStatement =
            "SELECT tsp.TOUCHSCREENPAGE_ID, tsp.PAGENUMBER, tsp.COLOR, tsp.SYSTEMUSER_ID, tsp.TIMESTAMP, tsp.APPLICATION, a.touchscreenbutton_id, \n" +
                "       (SELECT T.APPLICATION\n" +
                "          FROM TOUCHSCREENPAGE T\n" +
                "         WHERE T.TOUCHSCREENPAGE_ID = A.TOUCHSCREENPAGE_ID),\n" +
                "       A.ROWNUMBER,\n" +
                "       A.COLUMNNUMBER,\n" +
                "       A.COLOR,\n" +
                "       A.SYSTEMUSER_ID,\n" +
                "       A.TIMESTAMP,\n" +
                "       A.PRODUCT_ID,\n" +
                "       PRODUCT.CODE,\n" +
                "       PRODUCT.ACTIVE,\n" +
                getCFsDescriptionSubSelect("A.PRODUCT_ID", "PRODUCT") +
                ",        PRODUCT.COLOR_ID,\n" +
                "       (SELECT C.CODE FROM COLOR C WHERE C.COLOR_ID = PRODUCT.COLOR_ID),\n" +
                getCFsDescriptionSubSelect("PRODUCT.COLOR_ID", "COLOR") +
                ",        PRODUCT.WASHINGPROCESS_ID,\n" +
                "       WASHINGPROCESS.CODE,\n" +
                getCFsDescriptionSubSelect("PRODUCT.WASHINGPROCESS_ID", "WASHINGPROCESS") +
                ",        WASHINGPROCESS.COLOR,\n" +
                "       PRODUCT.soilcountmethod,\n" +
                "       A.SIZEDEFINITION_ID,\n" +
                "       SIZEDEFINITION.CODE,\n" +
                getCFsDescriptionSubSelect("A.SIZEDEFINITION_ID", "SIZEDEFINITION") +
                ",        A.FINISHINGMETHOD_ID,\n" +
                "       FINISHINGMETHOD.CODE,\n" +
                getCFsDescriptionSubSelect("A.FINISHINGMETHOD_ID", "FINISHINGMETHOD") +
                ",        A.REPAIRTYPE_ID,\n" +
                "       (SELECT RT.CODE\n" +
                "          FROM REPAIRTYPE RT\n" +
                "         WHERE RT.REPAIRTYPE_ID = A.REPAIRTYPE_ID),\n" +
                "       A.CUSTOMEROWNED\n" +
                "       , " + getGenericTableFields("rt", RepairType.class) + " \n" +
                "       , (select MIN(ca.invoicebusinessunit_id) from customeractivities ca where ca.customer_id = ? and ca.activity_id = rt.activity_id) minActId \n" +
                ((custVarServices == 2) ?
                    "       , COALESCE (\n" +
                        "           (\n" +
                        "             select MIN(crp.repairtype_id) from customerrepairprice crp where crp.customer_id = ? and crp.repairtype_id = a.repairtype_id and crp.startdate <= ?\n" +
                        "           ) ,\n" +
                        "           (\n" +
                        "             select MIN(grp.repairtype_id) from PriceListPerCustomer plc, generalrepairprice grp\n" +
                        "             where plc.customer_id = ? and plc.dateactive <= ? and plc.dateinactive > ? \n" +
                        "             and plc.generalpricelist_id = grp.generalpricelist_id and grp.repairtype_id = a.repairtype_id and grp.startdate <= ?\n" +
                        "           )\n" +
                        "        )" :
                    " ") +

                "FROM touchscreenbutton a " +
                " LEFT JOIN PRODUCT  ON A.PRODUCT_ID = PRODUCT.PRODUCT_ID\n" +
                "  LEFT JOIN WASHINGPROCESS ON WASHINGPROCESS.WASHINGPROCESS_ID =\n" +
                "                              PRODUCT.WASHINGPROCESS_ID\n" +
                "  LEFT JOIN SIZEDEFINITION ON A.SIZEDEFINITION_ID =\n" +
                "                              SIZEDEFINITION.SIZEDEFINITION_ID\n" +
                "  LEFT JOIN FINISHINGMETHOD ON A.FINISHINGMETHOD_ID =\n" +
                "                               FINISHINGMETHOD.FINISHINGMETHOD_ID,\n" +
                " repairtype rt, touchscreenpage tsp \n" +
                "WHERE a.touchscreenpage_id = tsp.touchscreenpage_id \n" +
                "      AND a.repairtype_id = rt.repairtype_id \n";

        String sqlWhere = this.getSQLWhere(sc);
        if (sqlWhere != null) {
          sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
        }
        // Buttons always appear in stored page, row and column order here, regardless of grid
        // settings.
        sqlStatement = sqlStatement.concat(" ORDER BY tsp.pagenumber, a.rownumber, a.columnnumber ");
        stmt = con.prepareStatement(sqlStatement);

        // Positions 1–5 are the session language and the next is the customer for minActId. With
        // variable services 2 come customer and date for the customer price, then customer and
        // three dates for the price list. Criteria variables follow at the index reached.
        idx = 1;
        stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
        stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
        stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
        stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
        stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
        stmt.setLong(idx++, customerID);
        if (custVarServices == 2) {
          stmt.setLong(idx++, customerID);
          stmt.setDate(idx++, cDate);
          stmt.setLong(idx++, customerID);
          stmt.setDate(idx++, cDate);
          stmt.setDate(idx++, cDate);
          stmt.setDate(idx++, cDate);
        }

        if (sqlWhere != null) {
          doBindVariables(idx, stmt, sc);
        }

        rs = stmt.executeQuery();
        al = new ArrayList();
        long nextTspId = 0, prevTspId = 0;
        TouchScreenPage touchscreenpage = null;
        ArrayList tsButtons = null;


        // Rows are folded into pages as in the other readers: a new page id closes the previous
        // page, and the same id jumps to column 7.
        while (rs.next()) {
          idx = 1;
          nextTspId = rs.getLong(idx++);
          if (nextTspId != prevTspId) {
            if (!(prevTspId == 0)) {
              // not the first record
              touchscreenpage.setAllTouchScreenButton(tsButtons);
              al.add(touchscreenpage);
            }
            tsButtons = new ArrayList();
            touchscreenpage = new TouchScreenPage(nextTspId);
            // tspage variables
            touchscreenpage.setPageNumber(rs.getInt(idx++));
            touchscreenpage.setColor(rs.getString(idx++));
            touchscreenpage.setSystemUserID(rs.getLong(idx++));
            touchscreenpage.setTimestamp(rs.getTimestamp(idx++));
            touchscreenpage.setApplicationCode(rs.getInt(idx++));
            touchscreenpage.setAllDescriptions(pdDescriptionObject.loadDescriptions(touchscreenpage.getID()));
            prevTspId = nextTspId;
          } else {
            idx = 7;
          }

          // tsb variables
          TouchScreenButton touchscreenbutton = new TouchScreenButton(rs.getLong(idx++));
          touchscreenbutton.setTouchScreenPage(touchscreenpage);
          // Overwrites the shared page's application with the value looked up through the button's
          // page row, which matches column 6.
          touchscreenbutton.getTouchScreenPage().setApplicationCode(rs.getInt(idx++));
          touchscreenbutton.setRowNumber(rs.getInt(idx++));
          touchscreenbutton.setColumnNumber(rs.getInt(idx++));
          touchscreenbutton.setColor(rs.getString(idx++));
          touchscreenbutton.setSystemUserID(rs.getLong(idx++));
          touchscreenbutton.setTimestamp(rs.getTimestamp(idx++));
          // product variables
          long productId = rs.getLong(idx++);
          // A NULL product skips the eleven product columns, as in getAllForTouchScreen.
          if (rs.wasNull()) {
            touchscreenbutton.setProduct(null);
            idx += 11;
          } else {
            touchscreenbutton.setProduct(new Product(productId));
            touchscreenbutton.getProduct().setCode(rs.getString(idx++));
            touchscreenbutton.getProduct().setActive(rs.getString(idx++).equalsIgnoreCase("Y"));
            touchscreenbutton.getProduct().addDescription(
                new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
            touchscreenbutton.getProduct().setColor(new Color(rs.getLong(idx++)));
            touchscreenbutton.getProduct().getColor().setCode(rs.getString(idx++));
            touchscreenbutton.getProduct().getColor().addDescription(
                new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
            touchscreenbutton.getProduct().setWashingProcess(new WashingProcess(rs.getLong(idx++)));
            touchscreenbutton.getProduct().getWashingProcess().setCode(rs.getString(idx++));
            touchscreenbutton.getProduct().getWashingProcess().addDescription(
                new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
            touchscreenbutton.getProduct().getWashingProcess().setColor(rs.getString(idx++));
            touchscreenbutton.getProduct().setSoilCountMethod(rs.getInt(idx++));
          }
          long sizeDefinitionId = rs.getLong(idx++);
          if (rs.wasNull()) {
            touchscreenbutton.setSizeDefinition(null);
            idx += 2;
          } else {
            touchscreenbutton.setSizeDefinition(new SizeDefinition(sizeDefinitionId));
            touchscreenbutton.getSizeDefinition().setCode(rs.getString(idx++));
            touchscreenbutton.getSizeDefinition().addDescription(
                new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
          }
          long finishingMethodId = rs.getLong(idx++);
          if (rs.wasNull()) {
            touchscreenbutton.setFinishingMethod(null);
            idx += 2;
          } else {
            touchscreenbutton.setFinishingMethod(new FinishingMethod(finishingMethodId));
            touchscreenbutton.getFinishingMethod().setCode(rs.getString(idx++));
            touchscreenbutton.getFinishingMethod().addDescription(
                new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
          }

          // The repairtype inner join ensures this id is present, so getRepairType() is set before
          // readDataIntoObject fills it below.
          long idRepair = rs.getLong(idx++);
          if (!rs.wasNull()) {
            touchscreenbutton.setRepairType(new RepairType(idRepair));
          }
          String codeRepair = rs.getString(idx++);
          if (!rs.wasNull()) {
            touchscreenbutton.getRepairType().setCode(codeRepair);
          }
          touchscreenbutton.setCustomerOwned(rs.getString(idx++).equalsIgnoreCase("Y"));

          // Button descriptions come from the description helper here rather than from query
          // columns.
          ArrayList desc = (ArrayList) pdDescriptionObjectTSButton.loadDescList(touchscreenbutton.getID());
          touchscreenbutton.setAllDescriptions(desc);
          // The repair-type table fields follow the customer-owned flag, and the helper returns
          // the index of the first column after them, where minActId sits.
          idx = pdRepairType.readDataIntoObject(rs, touchscreenbutton.getRepairType(), idx);

          // A NULL minActId means the customer has no activity for this repair type, so the button
          // is inactive.
          long id = rs.getLong(idx++);
          if (rs.wasNull()) {
            touchscreenbutton.setActive(false);
          } else {
            touchscreenbutton.setFinishingMethod(new FinishingMethod(id));
          }
          // With the filter set to TRUE, only customer-owned buttons stay active; with FALSE, only
          // those not customer-owned. For example, filter TRUE on a non-owned button deactivates
          // it.
          if (touchscreenbutton.isActive() && customerOwned != null) {
            touchscreenbutton.setActive(
                customerOwned.booleanValue() ? touchscreenbutton.isCustomerOwned() : !touchscreenbutton.isCustomerOwned());
          }

          // The price column is read only for still-active buttons of customers with variable
          // services 2; NULL means no applicable repair price today.
          if (touchscreenbutton.isActive() && (custVarServices == 2)) {
            id = rs.getLong(idx++);
            if (rs.wasNull()) {
              touchscreenbutton.setActive(false);
            }
          }

          // Inactive buttons are still added, so callers see every repair button with its active
          // flag.
          tsButtons.add(touchscreenbutton);
        }
        // Adds the last page, which the loop never closes itself.
        if (touchscreenpage != null) {
          touchscreenpage.setAllTouchScreenButton(tsButtons);
          al.add(touchscreenpage);
        }

      } catch (SQLException exc) {
        // Only SQLException is caught; it is reported and the list built so far is returned, or
        // null if the failure came before it was created.
        ExceptionHandlerServer.handle(exc);
        return al;
      } finally {
        DbUtils.close(rs, stmt);
      }
      return al;
    }
  }
