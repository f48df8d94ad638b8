/*
 * Reads and writes rows of the AGGSUPPLIERPRODUCTSIZE table and maps them to
 * AggSupplierProductSize objects. The read paths are a criteria-driven list, a list for one parent
 * aggregated supplier product, a single-record load, and several lookups that reach the table
 * through the PRODSIZEAGGSUPPLPRODSIZE link table, backorders, work order lines and supplier
 * models. Inserts and updates bind a statement built from the SQL handed to PDPOSequence in the
 * constructor, and the after-create and after-store hooks then save the ordering and price terms
 * held on the object. The query methods take their connection from Transaction.getConnection, so
 * they share the caller's transaction. Most of them pass failures to
 * ExceptionHandlerServer.handle.
 */
package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SupplierModel;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOSequence;
import obvatia.dal.Transaction;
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
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Spring repository bean for the aggregated supplier product size table, built on PDPOSequence.
 * The constructor passes the insert, update and delete statements, and createOrStore binds
 * parameters in the column order those statements define.
 */
@Repository
public final class PDAggSupplierProductSize extends PDPOSequence<AggSupplierProductSize> 
       implements IPDAggSupplierProductSize {

  public PDAggSupplierProductSize() {
    // The three statement builders are static because they run before the superclass constructor
    // has finished.
    super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
  }

  /**
   * Returns the rows that match the selection criteria, with the size code and its description in
   * the session language filled in. The parent product is set by ID only.
   */
  @Override
  @SuppressWarnings("unchecked")
  public ArrayList<AggSupplierProductSize> getAllAggSupplierProductSizes(SelectionCriteria sc)
    throws ServerArchipelException 
  {
    Connection con = Transaction.getConnection();

    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;

    ArrayList<AggSupplierProductSize> al = null;
    try {
      // The description subselect sits before the WHERE clause, and its placeholder is bound
      // first. The "WHERE 0=0" lets criteria be appended with a plain " AND " whether or not any
      // are present.
      String loadAll = "SELECT AGGSPS.AGGSUPPLIERPRODUCTSIZE_ID, AGGSPS.AGGSUPPLIERPRODUCT_ID," +
       "AGGSPS.SIZEDEFINITION_ID, " +
       "(SELECT SZ.CODE FROM SIZEDEFINITION SZ WHERE SZ.SIZEDEFINITION_ID = AGGSPS.SIZEDEFINITION_ID), " +
       PDPOSequence.getCFsDescriptionSubSelect("AGGSPS.SIZEDEFINITION_ID", "SIZEDEFINITION") + 
       ", AGGSPS.SEQUENCENUMBER, " + 
       "AGGSPS.REMARK, AGGSPS.DATEACTIVE, AGGSPS.DATEINACTIVE, AGGSPS.ORDERTERMSLEVEL, AGGSPS.PRICETERMSLEVEL, " +
       "AGGSPS.SYSTEMUSER_ID, AGGSPS.TIMESTAMP FROM AGGSUPPLIERPRODUCTSIZE AGGSPS WHERE 0=0 ";

      // getSQLWhere returns null when the criteria produce no condition. In that case nothing is
      // appended and only the language parameter is bound.
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) loadAll = loadAll.concat(" AND " + sqlWhere);
      
      stmtLoadAll = con.prepareStatement(loadAll);
      // Parameter 1 belongs to the description subselect in the column list, so it must be bound
      // with the current language ID before any criteria values.
      stmtLoadAll.setLong(1, this.getSession().getCurrentLanguage().getID());
      // Criteria values start at index 2 because index 1 is taken by the language parameter.
      if (sqlWhere != null) this.doBindVariables(2, stmtLoadAll, sc);

      rs = stmtLoadAll.executeQuery();

      al = new ArrayList<AggSupplierProductSize>();
      while (rs.next()) {
        AggSupplierProductSize aggSupplierProductSize = new AggSupplierProductSize();
        // The column reads follow the SELECT order exactly: ID, parent ID, size ID, size code,
        // size description, sequence number, remark, active and inactive dates, ordering and
        // pricing term levels, user and timestamp. Adding a column means shifting every read after
        // it.
        int index = 1;

        aggSupplierProductSize.setID(rs.getLong(index++));

        aggSupplierProductSize.setAggSupplierProduct(new AggSupplierProduct(rs.getLong(index++)));

        aggSupplierProductSize.setSize(new SizeDefinition(rs.getLong(index++)));
        aggSupplierProductSize.getSize().setCode(rs.getString(index++));
        // The description is added under the session's current language because the subselect was
        // bound with that language's ID.
        aggSupplierProductSize.getSize().addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), 
           rs.getString(index++)));
        aggSupplierProductSize.setSequenceNumber(rs.getShort(index++));
        aggSupplierProductSize.setRemark(rs.getString(index++));
        aggSupplierProductSize.setDateActive(rs.getDate(index++));
        aggSupplierProductSize.setDateInactive(rs.getDate(index++));
        aggSupplierProductSize.setOrderTermsLevel(rs.getInt(index++));
        aggSupplierProductSize.setPriceTermsLevel(rs.getInt(index++));
        aggSupplierProductSize.setSystemUserID(rs.getLong(index++));
        aggSupplierProductSize.setTimestamp(rs.getTimestamp(index++));

        al.add(aggSupplierProductSize);
      }
        
    } catch (Exception e) {  
      ExceptionHandlerServer.handle(e);
    } finally { 
      try {
        DbUtils.close(rs);
        if (stmtLoadAll != null) stmtLoadAll.close();
      } catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
    
    // The list is empty when no rows match.
    return al;
  }

  /**
   * Loads every size row of one aggregated supplier product, sorted by SEQUENCENUMBER.
   */
  @Override
  @SuppressWarnings("unchecked")
  public ArrayList<AggSupplierProductSize> loadAll(long parentID)
    throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;
    ArrayList<AggSupplierProductSize> al = null;
    try {
      // Unlike getAllAggSupplierProductSizes, this query does not select AGGSUPPLIERPRODUCT_ID,
      // because the parent ID is already known. As a result the size ID is column 2 here instead
      // of column 3.
      String loadAll = "SELECT AGGSPS.AGGSUPPLIERPRODUCTSIZE_ID, AGGSPS.SIZEDEFINITION_ID, " +
       "(SELECT SZ.CODE FROM SIZEDEFINITION SZ WHERE SZ.SIZEDEFINITION_ID = AGGSPS.SIZEDEFINITION_ID), " +
       PDPOSequence.getCFsDescriptionSubSelect("AGGSPS.SIZEDEFINITION_ID", "SIZEDEFINITION") + 
       ", AGGSPS.SEQUENCENUMBER, " + 
       "AGGSPS.REMARK, AGGSPS.DATEACTIVE, AGGSPS.DATEINACTIVE, AGGSPS.ORDERTERMSLEVEL, AGGSPS.PRICETERMSLEVEL, " +
       "AGGSPS.SYSTEMUSER_ID, AGGSPS.TIMESTAMP FROM AGGSUPPLIERPRODUCTSIZE AGGSPS WHERE AGGSPS.AGGSUPPLIERPRODUCT_ID = ? " +
       "ORDER BY AGGSPS.SEQUENCENUMBER ";

      stmtLoadAll = con.prepareStatement(loadAll);

      // The language ID binds the description subselect at index 1. The parent ID binds the WHERE
      // placeholder at index 2, since the subselect comes first in the statement text.
      stmtLoadAll.setLong(1, this.getSession().getCurrentLanguage().getID());
      stmtLoadAll.setLong(2, parentID);  

      rs = stmtLoadAll.executeQuery();      

      al = new ArrayList<AggSupplierProductSize>();

      while (rs.next()) {
        AggSupplierProductSize aggSupplierProductSize = new AggSupplierProductSize();
        int index = 1;

        aggSupplierProductSize.setID(rs.getLong(index++));

        // The parent reference is built from the argument, which matches every row because of the
        // WHERE clause.
        aggSupplierProductSize.setAggSupplierProduct(new AggSupplierProduct(parentID));

        aggSupplierProductSize.setSize(new SizeDefinition(rs.getLong(index++)));
        aggSupplierProductSize.getSize().setCode(rs.getString(index++));
        aggSupplierProductSize.getSize().addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), 
           rs.getString(index++)));
        aggSupplierProductSize.setSequenceNumber(rs.getShort(index++));
        aggSupplierProductSize.setRemark(rs.getString(index++));
        aggSupplierProductSize.setDateActive(rs.getDate(index++));
        aggSupplierProductSize.setDateInactive(rs.getDate(index++));
        aggSupplierProductSize.setOrderTermsLevel(rs.getInt(index++));
        aggSupplierProductSize.setPriceTermsLevel(rs.getInt(index++));
        aggSupplierProductSize.setSystemUserID(rs.getLong(index++));
        aggSupplierProductSize.setTimestamp(rs.getTimestamp(index++));

        al.add(aggSupplierProductSize);
      }
    } catch (Exception e) {  
      ExceptionHandlerServer.handle(e);
    } finally { 
      try {
        DbUtils.close(rs);
        if (stmtLoadAll != null) stmtLoadAll.close();
      } catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
  
    return al;
  }

  /**
   * Fills an object that already carries its ID with the stored column values. It also loads the
   * full parent product and size definition through genericLoadInfo. When no row has that ID, a
   * NO_DATA_FOUND SQLException is raised and handed to ExceptionHandlerServer.
   */
  @Override
  public void loadInfo(AggSupplierProductSize aggsupplierproductsize)
     throws ServerArchipelException {

    int index = 1;

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    try {
      sqlStatement = getSQLSelectOneRecord();
      stmt = con.prepareStatement(sqlStatement);

      // Only the ID placeholder is bound. getSQLSelectOneRecord has no language subselect.
      stmt.setLong(1, aggsupplierproductsize.getID());index++;
      rs = stmt.executeQuery();
      
      
      if (rs.next()) {
        // Reading starts at column 2, because column 1 is the ID the caller already set on the
        // object.
        index = 2;

        aggsupplierproductsize.setAggSupplierProduct(new AggSupplierProduct(rs.getLong(index++)));
        // genericLoadInfo fills the parent product, and then the size, beyond the bare IDs read
        // from the row.
        this.genericLoadInfo(aggsupplierproductsize.getAggSupplierProduct());

        aggsupplierproductsize.setSize(new SizeDefinition(rs.getLong(index++)));
        this.genericLoadInfo(aggsupplierproductsize.getSize());

        aggsupplierproductsize.setSequenceNumber(rs.getShort(index++));
        aggsupplierproductsize.setRemark(rs.getString(index++));
        aggsupplierproductsize.setDateActive(rs.getDate(index++));
        aggsupplierproductsize.setDateInactive(rs.getDate(index++));
        aggsupplierproductsize.setOrderTermsLevel(rs.getInt(index++));
        aggsupplierproductsize.setPriceTermsLevel(rs.getInt(index++));
        aggsupplierproductsize.setSystemUserID(rs.getLong(index++));
        aggsupplierproductsize.setTimestamp(rs.getTimestamp(index++));

      } else throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        DbUtils.close(rs, stmt);
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
  }

  /**
   * Shared binder for insert and update statements prepared by the caller. On create it fetches
   * the next table ID, stores it on the object and binds it at 1, so the ten data columns take 2
   * to 11. On store the same ten columns take 1 to 10 and the object's ID goes to 11 for the WHERE
   * clause. It returns the new ID on create and 0 on store.
   */
  public long createOrStore(PreparedStatement stmt, long parentID, AggSupplierProductSize aggsupplierproductsize, 
                            long sysUserID, boolean createOperation)
     throws SQLException {

    long id = 0L;
    int index = 1;
    if (createOperation) {
      try {
        // Any failure to get the next ID is rethrown as an SQLException with a localized message,
        // so callers only deal with SQLException.
        id = getTableNextID(Transaction.getConnection(), "AGGSUPPLIERPRODUCTSIZE");
      } catch (Exception ex) {
        throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"));
      }
      aggsupplierproductsize.setID(id);
      // The ID must be bound at 1 because AGGSUPPLIERPRODUCTSIZE_ID is the first column in the
      // insert list.
      stmt.setLong(1, aggsupplierproductsize.getID());
      index++;
    }

    // getAggSupplierProduct() and getSize() must be non-null here, or a NullPointerException is
    // thrown before execution.
    stmt.setLong(index++, aggsupplierproductsize.getAggSupplierProduct().getID());
    stmt.setLong(index++, aggsupplierproductsize.getSize().getID());
    stmt.setShort(index++, aggsupplierproductsize.getSequenceNumber());
    stmt.setString(index++, aggsupplierproductsize.getRemark());
    stmt.setDate(index++, aggsupplierproductsize.getDateActive());
    stmt.setDate(index++, aggsupplierproductsize.getDateInactive());
    stmt.setInt(index++, aggsupplierproductsize.getOrderTermsLevel());
    stmt.setInt(index++, aggsupplierproductsize.getPriceTermsLevel());
    stmt.setLong(index++, sysUserID);
    // The TIMESTAMP column always receives the current time, not the timestamp held on the object.
    // The same applies to SYSTEMUSER_ID, which receives the sysUserID argument.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

    // On update, the ID is bound last to match the "where AGGSUPPLIERPRODUCTSIZE_ID = ?" at the
    // end of getSQLUpdate.
    if (!createOperation) {
      stmt.setLong(index++, aggsupplierproductsize.getID());    
    }

    int rows = stmt.executeUpdate();
    // An update that changes no row means the ID no longer exists, and this is reported as
    // NO_DATA_FOUND. An insert is not checked this way.
    if (!createOperation && rows == 0) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
    return id;
  }

  /**
   * Inserts a row through createOrStore and returns the newly assigned ID.
   */
  @Override
  public long create(PreparedStatement stmt, long parentID, AggSupplierProductSize aggsupplierproductsize, 
                    long sysUserID)
     throws SQLException {
     return createOrStore(stmt, parentID, aggsupplierproductsize, sysUserID, true);
  }

  /**
   * Updates a row through createOrStore. It throws NO_DATA_FOUND when no row has the object's ID.
   */
  @Override
  public void store(PreparedStatement stmt, long parentID, AggSupplierProductSize aggsupplierproductsize, 
                    long sysUserID)
     throws SQLException {
     createOrStore(stmt, parentID, aggsupplierproductsize, sysUserID, false);
  }

  /**
   * Always returns -1L, so this class reports no parent ID for any object.
   */
  @Override
  public long getParentID(PersistentObject po) {
    return -1L;
  }

  /**
   * Uses the object's toString as the error text. Non-AggSupplierProductSize arguments fail the
   * cast.
   */
  @Override
  public String getErrorMessage(PersistentObject po) {
    AggSupplierProductSize aggsupplierproductsize = (AggSupplierProductSize)po;
    return aggsupplierproductsize.toString();
  }

  private static String getSQLSelectAll() {
    return
     " select " +
     "AGGSUPPLIERPRODUCTSIZE_ID, " +
     "AGGSUPPLIERPRODUCT_ID, " +
     "SIZEDEFINITION_ID, " +
     "SEQUENCENUMBER, " +
     "REMARK, " +
     "DATEACTIVE, " +
     "DATEINACTIVE, " +
     "ORDERTERMSLEVEL, " +
     "PRICETERMSLEVEL, " +
     "SYSTEMUSER_ID, " +
     "TIMESTAMP " +
     " from AGGSUPPLIERPRODUCTSIZE " +
     " where 0=0";
  }

  /**
   * Selects all eleven table columns for one ID. Column 1 is the ID, which loadInfo skips.
   */
  private static String getSQLSelectOneRecord() {
    return
     " select " +
     "AGGSUPPLIERPRODUCTSIZE_ID, " +
     "AGGSUPPLIERPRODUCT_ID, " +
     "SIZEDEFINITION_ID, " +
     "SEQUENCENUMBER, " +
     "REMARK, " +
     "DATEACTIVE, " +
     "DATEINACTIVE, " +
     "ORDERTERMSLEVEL, " +
     "PRICETERMSLEVEL, " +
     "SYSTEMUSER_ID, " +
     "TIMESTAMP " +
     " from AGGSUPPLIERPRODUCTSIZE " +
     " where AGGSUPPLIERPRODUCTSIZE_ID = ? ";
   }

  /**
   * getParams(11) provides the value list for the eleven named columns. createOrStore binds them
   * in exactly this column order, starting with the ID.
   */
  private static String getSQLInsert() {
    return
     " insert into AGGSUPPLIERPRODUCTSIZE " +
     " (AGGSUPPLIERPRODUCTSIZE_ID, AGGSUPPLIERPRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, REMARK, DATEACTIVE, DATEINACTIVE, ORDERTERMSLEVEL, PRICETERMSLEVEL, SYSTEMUSER_ID, TIMESTAMP ) " +
     " values ( "+ getParams(11) +" )" ;
   }

  /**
   * The ten SET columns come before the WHERE ID, which is why createOrStore binds the ID at
   * position 11 on update.
   */
  private static String getSQLUpdate() {
    return
     " update AGGSUPPLIERPRODUCTSIZE " +
     " set  AGGSUPPLIERPRODUCT_ID = ?, SIZEDEFINITION_ID = ?, SEQUENCENUMBER = ?, REMARK = ?, DATEACTIVE = ?, DATEINACTIVE = ?, ORDERTERMSLEVEL = ?, PRICETERMSLEVEL = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
     " where AGGSUPPLIERPRODUCTSIZE_ID = ? ";
  }

  private static String getSQLDelete() {
    return
     " delete from AGGSUPPLIERPRODUCTSIZE" +
     " where AGGSUPPLIERPRODUCTSIZE_ID = ? ";
  }

  /**
   * Reads the audit columns of one row with FOR UPDATE, which locks that row until the surrounding
   * transaction ends.
   */
  private static String getLockAndGetUpdateInfo() {
    return " select SYSTEMUSER_ID, TIMESTAMP from AGGSUPPLIERPRODUCTSIZE where" +
           " AGGSUPPLIERPRODUCTSIZE_ID = ?" +   
           " for update ";
  }
  
  /**
   * Deletes the row with the object's ID in the current transaction. Deleting a row that does not
   * exist raises NO_DATA_FOUND through ExceptionHandlerServer.
   */
  @Override
  public void remove(AggSupplierProductSize po)
    throws ServerArchipelException {

    Connection con = Transaction.getConnection();

    PreparedStatement stmt = null;
    String sqlStatement = null;
    try {
      sqlStatement = getSQLDelete();
      stmt = con.prepareStatement(sqlStatement); 
      AggSupplierProductSize ps = po;
      stmt.setLong(1, ps.getID());
      int rows = stmt.executeUpdate();

      // Zero affected rows means the ID was not found, for example because another transaction
      // already deleted it.
      if (rows == 0) {
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);      
    } finally {
      DbUtils.close(stmt);
    }
  }

  /**
   * Saves the ordering terms and then the price terms held on the object through genericStoreAll,
   * passing -1L as the parent ID.
   */
  @Override
  protected void actionsAfterCreate(AggSupplierProductSize po)
      throws ServerArchipelException {
    AggSupplierProductSize supplierProductSize = po;
    ArrayList<AggSupplierOrderingTerms> supplierOrderingTerms = supplierProductSize.getAllSupplierOrderingTerms();
    this.genericStoreAll(-1L, supplierOrderingTerms);

    ArrayList<AggSupplierPriceTerms> supplierPricingTerms = supplierProductSize.getAllSupplierPricingTerms();
    this.genericStoreAll(-1L, supplierPricingTerms);
  }

  /**
   * Saves the ordering terms and then the price terms held on the object. Unlike
   * actionsAfterCreate, it passes this row's own ID as the parent ID.
   */
  @Override
  protected void actionsAfterStore(AggSupplierProductSize po)
      throws ServerArchipelException {
    AggSupplierProductSize supplierProductSize = po;
    ArrayList<AggSupplierOrderingTerms> supplierOrderingTerms = 
        supplierProductSize.getAllSupplierOrderingTerms();
    this.genericStoreAll(supplierProductSize.getID(), supplierOrderingTerms);

    ArrayList<AggSupplierPriceTerms> supplierPricingTerms = 
        supplierProductSize.getAllSupplierPricingTerms();
    this.genericStoreAll(supplierProductSize.getID(), supplierPricingTerms);
  }

  /**
   * Finds the aggregated supplier product size for a backorder work order line and a supplier. It
   * goes from the line's linked product and size, through the link table, to the supplier model.
   * It returns the first matching ID, or -1L when no row matches.
   */
  @Override
  public long getAggSupplierProductSizeForBackOrderWOL(long boWOLID, long supplierID) 
    throws ServerArchipelException 
  {
    Connection con = Transaction.getConnection();
    
    PreparedStatement stmt = null;
    ResultSet rs = null;
    long aggSupplierProductSizeID = -1L;
    try {
      // The supplier filter in the WHERE clause drops every row whose outer joins found no
      // supplier model, because sm.supplier_id is then NULL. In effect the LEFT JOINs act as inner
      // joins.
      String sqlStatement = 
        " SELECT aggsps.aggsupplierproductsize_id" + 
        "   FROM backorderwol bo" + 
        "  INNER JOIN workorderline wol     ON bo.workorderline_id = wol.workorderline_id" + 
        "   LEFT JOIN prodsizeaggsupplprodsize psps     ON (wol.product_link_id = psps.product_id AND" + 
        "        wol.sizedefinition_link_id = psps.sizedefinition_id)" + 
        "   LEFT JOIN aggsupplierproductsize aggsps     ON psps.aggsupplierproductsize_id = aggsps.aggsupplierproductsize_id" + 
        "   LEFT JOIN aggsupplierproduct aggsp     ON aggsps.aggsupplierproduct_id = aggsp.aggsupplierproduct_id" +
        "   LEFT JOIN suppliermodel sm     ON aggsp.suppliermodel_id = sm.suppliermodel_id" +
        "  WHERE bo.backorderwol_id = ? AND sm.supplier_id = ?";
      
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, boWOLID);
      stmt.setLong(2, supplierID);

      rs = stmt.executeQuery();
      // Only the first row is read. Without an ORDER BY, the query does not fix which row that is
      // when several sizes match.
      if (rs.next()) {
        aggSupplierProductSizeID = rs.getLong(1);
      }
        
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return aggSupplierProductSizeID;
  }

  /**
   * Same lookup as getAggSupplierProductSizeForBackOrderWOL, but for an emblem work order line. It
   * tries two routes: the emblem line's own product and size, and the product and size of its
   * emblem template line. It returns the first ID found, or -1L.
   */
  @Override
  public long getAggSupplierProductSizeForBackOrderWOLE(long boWOLEID, long supplierID) 
    throws ServerArchipelException 
  {
    Connection con = Transaction.getConnection();
    
    PreparedStatement stmt = null;
    ResultSet rs = null;
    long aggSupplierProductSizeID = -1L;
    try {
      // UNION combines both routes and removes duplicate IDs. Each half has its own pair of
      // placeholders, so the same two values are bound twice.
      String sqlStatement = 
        " SELECT aggsps.aggsupplierproductsize_id \n" + 
        "  FROM backorderwole bo \n" + 
        " INNER JOIN workorderlineemblem wole  \n" + 
        "    ON bo.workorderlineemblem_id = wole.workorderlineemblem_id \n" + 
        "  LEFT JOIN prodsizeaggsupplprodsize psps \n" + 
        "    ON (wole.product_id = psps.product_id AND \n" + 
        "       wole.sizedefinition_id = psps.sizedefinition_id) \n" + 
        "  LEFT JOIN aggsupplierproductsize aggsps \n" + 
        "    ON psps.aggsupplierproductsize_id = aggsps.aggsupplierproductsize_id \n" + 
        "  LEFT JOIN aggsupplierproduct aggsp \n" + 
        "    ON aggsps.aggsupplierproduct_id = aggsp.aggsupplierproduct_id \n" +
        "  LEFT JOIN suppliermodel sm \n" +
        "    ON aggsp.suppliermodel_id = sm.suppliermodel_id \n" +
        " WHERE bo.backorderwole_id = ? \n" +
        "   AND sm.supplier_id = ? \n" +
        "UNION \n" +
        "SELECT aggsps.aggsupplierproductsize_id \n" + 
        "  FROM backorderwole bo \n" +
        " INNER JOIN workorderlineemblem wole \n" +
        "    ON bo.workorderlineemblem_id = wole.workorderlineemblem_id \n" +
        "  LEFT OUTER JOIN emblemtemplateline emb \n" +
        "    ON wole.emblemtemplateline_id = emb.emblemtemplateline_id \n" +
        "  LEFT JOIN prodsizeaggsupplprodsize psps \n" + 
        "    ON (emb.product_id = psps.product_id AND \n" + 
        "       emb.sizedefinition_id = psps.sizedefinition_id) \n" + 
        "  LEFT JOIN aggsupplierproductsize aggsps \n" + 
        "    ON psps.aggsupplierproductsize_id = aggsps.aggsupplierproductsize_id \n" + 
        "  LEFT JOIN aggsupplierproduct aggsp \n" + 
        "    ON aggsps.aggsupplierproduct_id = aggsp.aggsupplierproduct_id \n" +
        "  LEFT JOIN suppliermodel sm \n" +
        "    ON aggsp.suppliermodel_id = sm.suppliermodel_id \n" +
        " WHERE bo.backorderwole_id = ? \n" +
        "   AND sm.supplier_id = ? \n"; 
        
      
      // The parameters are the backorder ID and supplier ID for the first SELECT (1 and 2), then
      // again for the second SELECT after UNION (3 and 4).
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, boWOLEID);
      stmt.setLong(2, supplierID);
      stmt.setLong(3, boWOLEID);
      stmt.setLong(4, supplierID);
      

      rs = stmt.executeQuery();
      // The first row is taken regardless of which UNION branch produced it.
      if (rs.next()) {
        aggSupplierProductSizeID = rs.getLong(1);
      }
        
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return aggSupplierProductSizeID;
  }
  
  /**
   * Maps criteria property names to SQL column expressions. The prefixes are the table aliases
   * AGGSPS, ASP and PSAS. An unknown name throws IllegalArgumentException, and a null name throws
   * NullPointerException from equals.
   */
  @Override
  public String getDBColumnByProperty(String property) {
    if (property.equals("AGGSUPPLIERPRODUCT"))
      return "AGGSPS.AGGSUPPLIERPRODUCT_ID";
    // "SUPPLIER" and "filterForSupplier" map to the same supplier column.
    if (property.equals("SUPPLIER") || property.equals("filterForSupplier"))
      return "ASP.SUPPLIER_ID";
    if (property.equals("LAUNDRYPRODUCT"))
      return "PSAS.PRODUCT_ID";
    if (property.equals("LAUNDRYPRODUCTSIZE"))
      return "PSAS.SIZEDEFINITION_ID";
    throw new IllegalArgumentException("Wrong property : " + property);
  }

  /**
   * Lists the currently active aggregated supplier product sizes that a supplier offers for one
   * laundry product and size. It can be narrowed to one aggregated supplier product. Each result
   * carries its supplier model's code and description and a loaded size definition. The four
   * recognised conditions are taken out of the caller's criteria object.
   */
  @Override
  public ArrayList<AggSupplierProductSize> getAggSupplierProductSizeCollectionForPurchaseOrderLine(
                                              SelectionCriteria condition)
    throws ServerArchipelException
  {  
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    
    ArrayList<AggSupplierProductSize> result = new ArrayList<AggSupplierProductSize>();
    
    try {
      String sqlStatement = 
                          " SELECT DISTINCT ASPS.AGGSUPPLIERPRODUCTSIZE_ID,\n" +
                          "                ASPS.AGGSUPPLIERPRODUCT_ID,\n" +
                          "\t\t\t\t\t\t\t\t ASP.SUPPLIERMODEL_ID,\n" +
                          "                (SELECT SM.CODE\n" + 
                          "                   FROM SUPPLIERMODEL SM\n" + 
                          "                  WHERE SM.SUPPLIERMODEL_ID = ASP.SUPPLIERMODEL_ID),\n" +
                          "                (SELECT SM.DESCRIPTION\n" + 
                          "                   FROM SUPPLIERMODEL SM\n" + 
                          "                  WHERE SM.SUPPLIERMODEL_ID = ASP.SUPPLIERMODEL_ID)," +
                          "                ASPS.SIZEDEFINITION_ID,\n" + 
                          "                ASPS.SEQUENCENUMBER,\n" + 
                          "                ASPS.REMARK,\n" + 
                          "                ASPS.DATEACTIVE,\n" + 
                          "                ASPS.DATEINACTIVE,\n" + 
                          "                ASPS.ORDERTERMSLEVEL,\n" + 
                          "                ASPS.PRICETERMSLEVEL,\n" + 
                          "                ASPS.SYSTEMUSER_ID,\n" + 
                          "                ASPS.TIMESTAMP\n" + 
                          "  FROM AGGSUPPLIERPRODUCT       ASP,\n" + 
                          "       AGGSUPPLIERPRODUCTSIZE   ASPS,\n" + 
                          "       PRODSIZEAGGSUPPLPRODSIZE PSAS\n" + 
                          " WHERE ASP.SUPPLIER_ID = ?\n" + 
                          "   AND ASP.DATEACTIVE <= ?\n" + 
                          "   AND ASP.DATEINACTIVE > ?\n" + 
                          "   AND ASP.AGGSUPPLIERPRODUCT_ID = ASPS.AGGSUPPLIERPRODUCT_ID\n" + 
                          "   AND ASPS.AGGSUPPLIERPRODUCTSIZE_ID = PSAS.AGGSUPPLIERPRODUCTSIZE_ID\n" + 
                          "   AND PSAS.PRODUCT_ID = ?\n" + 
                          "   AND PSAS.SIZEDEFINITION_ID = ?";
        
      // Each recognised condition is read as a Long and then removed from the criteria, which
      // changes the caller's object. A missing condition leaves its value at -1L.
      SelectionCriteria.ConditionObject co = null;
      long supplierID = -1L;
      co = condition.getConditionForField("SUPPLIER");
      if (co != null) {
        supplierID = (Long) co.value;
        condition.removeCondition(co);
      }
    
      long productID = -1L;
      co = condition.getConditionForField("LAUNDRYPRODUCT");
      if (co != null) {
        productID = (Long) co.value;
        condition.removeCondition(co);
      }
    
      long sizeID = -1L;
      co = condition.getConditionForField("LAUNDRYPRODUCTSIZE");
      if (co != null) {
        sizeID = (Long) co.value;
        condition.removeCondition(co);
      }

      long supplierProductID = -1L;
      co = condition.getConditionForField("AGGSUPPLIERPRODUCT");
      if (co != null) {
        supplierProductID = (Long) co.value;
        condition.removeCondition(co);
      }
      // The extra filter is added only for a positive ID. Its placeholder is bound last, as
      // position 6.
      if (supplierProductID > 0L)
        sqlStatement +=" AND ASP.AGGSUPPLIERPRODUCT_ID = ? ";
      
      stmt = con.prepareStatement(sqlStatement);

      int index = 1;
      stmt.setLong(index++, supplierID);
      // Both date placeholders get today's date, selecting products whose DATEACTIVE is on or
      // before today and whose DATEINACTIVE is after today.
      stmt.setDate(index++, new Date(System.currentTimeMillis()));
      stmt.setDate(index++, new Date(System.currentTimeMillis()));
      stmt.setLong(index++, productID);
      stmt.setLong(index++, sizeID);
      if (supplierProductID > 0L) {
        stmt.setLong(index++, supplierProductID);
      }
      rs = stmt.executeQuery();
      
      while (rs.next()) {
        index = 1;
        
        AggSupplierProductSize aggsupplierproductsize = new AggSupplierProductSize(rs.getLong(index++));

        aggsupplierproductsize.setAggSupplierProduct(new AggSupplierProduct(rs.getLong(index++)));
        // Columns 4 and 5 are the supplier model code and description. When the model ID in column
        // 3 is NULL, the index skips from 4 to 6 so the size ID is still read from column 6.
        // Otherwise the code is read from 4, the description from 5, and the index ends at 6.
        long supplierModelID = rs.getLong(index++);
        if (rs.wasNull()) {
          index += 2;
        } else {
          SupplierModel sm = new SupplierModel(supplierModelID);
          sm.setCode(rs.getString(index++));
          sm.setDescription(rs.getString(index++));
          aggsupplierproductsize.getAggSupplierProduct().setSupplierModel(sm);
        }
        // The size definition is created from the row's ID and then filled through
        // genericLoadInfo, not from columns in this query.
        aggsupplierproductsize.setSize(new SizeDefinition(rs.getLong(index++)));
        this.genericLoadInfo(aggsupplierproductsize.getSize());

        this.genericLoadInfo(aggsupplierproductsize.getSize());

        aggsupplierproductsize.setSequenceNumber(rs.getShort(index++));
        aggsupplierproductsize.setRemark(rs.getString(index++));
        aggsupplierproductsize.setDateActive(rs.getDate(index++));
        aggsupplierproductsize.setDateInactive(rs.getDate(index++));
        aggsupplierproductsize.setOrderTermsLevel(rs.getInt(index++));
        aggsupplierproductsize.setPriceTermsLevel(rs.getInt(index++));
        aggsupplierproductsize.setSystemUserID(rs.getLong(index++));
        aggsupplierproductsize.setTimestamp(rs.getTimestamp(index++));

        result.add(aggsupplierproductsize);        
      }
    
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);  
    }
    return result;
  }

  /**
   * Loads the full parent aggregated supplier product and replaces the object's price terms with
   * those stored for this row's ID. The object must already carry its ID and parent reference.
   */
  @Override
  public void loadDetails(AggSupplierProductSize obj) 
    throws ServerArchipelException 
  {
    AggSupplierProductSize supplierProductSize = obj;
    this.genericLoadInfo(supplierProductSize.getAggSupplierProduct());

    SelectionCriteria sc = new SelectionCriteria();
    // The condition selects price terms by this size row's ID.
    sc.addCondition("AGGSUPPLIERPRODUCTSIZE", 1, Long.valueOf(supplierProductSize.getID()), 9);
    ArrayList<AggSupplierPriceTerms> priceTermsList = this.genericGetAll(sc, AggSupplierPriceTerms.class);
    supplierProductSize.setAllSupplierPricingTerms(priceTermsList);
  }
  
  /**
   * Returns every size row of one aggregated supplier product that is linked to the given laundry
   * product and size. Rows are mapped as in getAllAggSupplierProductSizes, with the size
   * description in the session language. The list is empty when nothing matches.
   */
  @Override  
  public List<AggSupplierProductSize> getAggSupplierProductSizesForManualPREQ(long aggSupplierProductID, 
      long laundryProductID, long laundrySizeID) 
    throws ServerArchipelException 
  {
    Connection con = Transaction.getConnection();

    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;

    List<AggSupplierProductSize> al = new ArrayList<AggSupplierProductSize>();
    try {
      String loadAll = 
          " SELECT AGGSPS.AGGSUPPLIERPRODUCTSIZE_ID,\n" +
          "        AGGSPS.AGGSUPPLIERPRODUCT_ID,\n" +
          "        AGGSPS.SIZEDEFINITION_ID,\n" +
          "        (SELECT SZ.CODE\n" + 
          "           FROM SIZEDEFINITION SZ\n" + 
          "          WHERE SZ.SIZEDEFINITION_ID = AGGSPS.SIZEDEFINITION_ID),\n" + 
          PDPOSequence.getCFsDescriptionSubSelect("AGGSPS.SIZEDEFINITION_ID", "SIZEDEFINITION") + 
          ",         AGGSPS.SEQUENCENUMBER,\n" +
          "        AGGSPS.REMARK,\n" + 
          "        AGGSPS.DATEACTIVE,\n" + 
          "        AGGSPS.DATEINACTIVE,\n" + 
          "        AGGSPS.ORDERTERMSLEVEL,\n" + 
          "        AGGSPS.PRICETERMSLEVEL,\n" + 
          "        AGGSPS.SYSTEMUSER_ID,\n" + 
          "        AGGSPS.TIMESTAMP\n" + 
          "   FROM AGGSUPPLIERPRODUCTSIZE AGGSPS, PRODSIZEAGGSUPPLPRODSIZE PSAS\n" + 
          "  WHERE AGGSPS.AGGSUPPLIERPRODUCTSIZE_ID = PSAS.AGGSUPPLIERPRODUCTSIZE_ID\n" + 
          "    AND AGGSPS.AGGSUPPLIERPRODUCT_ID = ?\n" + 
          "    AND PSAS.PRODUCT_ID = ?\n" + 
          "    AND PSAS.SIZEDEFINITION_ID = ?";

      stmtLoadAll = con.prepareStatement(loadAll);
      int index = 1;
      // The language ID comes first for the description subselect in the column list, followed by
      // the three WHERE values in their textual order.
      stmtLoadAll.setLong(index++, this.getSession().getCurrentLanguage().getID());
      stmtLoadAll.setLong(index++, aggSupplierProductID);
      stmtLoadAll.setLong(index++, laundryProductID);
      stmtLoadAll.setLong(index++, laundrySizeID);  

      rs = stmtLoadAll.executeQuery();
      while (rs.next()) {
        AggSupplierProductSize aggSupplierProductSize = new AggSupplierProductSize();
        index = 1;

        aggSupplierProductSize.setID(rs.getLong(index++));

        aggSupplierProductSize.setAggSupplierProduct(new AggSupplierProduct(rs.getLong(index++)));

        aggSupplierProductSize.setSize(new SizeDefinition(rs.getLong(index++)));
        aggSupplierProductSize.getSize().setCode(rs.getString(index++));
        aggSupplierProductSize.getSize().addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), 
           rs.getString(index++)));
        aggSupplierProductSize.setSequenceNumber(rs.getShort(index++));
        aggSupplierProductSize.setRemark(rs.getString(index++));
        aggSupplierProductSize.setDateActive(rs.getDate(index++));
        aggSupplierProductSize.setDateInactive(rs.getDate(index++));
        aggSupplierProductSize.setOrderTermsLevel(rs.getInt(index++));
        aggSupplierProductSize.setPriceTermsLevel(rs.getInt(index++));
        aggSupplierProductSize.setSystemUserID(rs.getLong(index++));
        aggSupplierProductSize.setTimestamp(rs.getTimestamp(index++));

        al.add(aggSupplierProductSize);
      }
        
    } catch (Exception e) {  
      ExceptionHandlerServer.handle(e);
    } finally { 
      try {
        DbUtils.close(rs);
        if (stmtLoadAll != null) stmtLoadAll.close();
      } catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
    
    return al;

  }
  
  /**
   * Returns the ID of a size row whose aggregated supplier product belongs to the supplier and is
   * linked to the given laundry product and size. It does not check active dates, and when several
   * rows match it returns whichever the database gives first.
   */
  @Override  
  public long getAggSupplierProductSizesForSupplier(long supplierID, long laundryProductID, long laundrySizeID) 
    throws ServerArchipelException 
  {
    Connection con = Transaction.getConnection();

    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;
    try {
      String loadAll = 
          " SELECT AGGSPS.AGGSUPPLIERPRODUCTSIZE_ID \n" +
          "   FROM AGGSUPPLIERPRODUCT AGGSP, AGGSUPPLIERPRODUCTSIZE AGGSPS, PRODSIZEAGGSUPPLPRODSIZE PSAS \n" + 
          "  WHERE AGGSP.AGGSUPPLIERPRODUCT_ID = AGGSPS.AGGSUPPLIERPRODUCT_ID \n" + 
          "    AND AGGSPS.AGGSUPPLIERPRODUCTSIZE_ID = PSAS.AGGSUPPLIERPRODUCTSIZE_ID \n" + 
          "    AND AGGSP.SUPPLIER_ID = ? \n" +
          "    AND PSAS.PRODUCT_ID = ? \n" +
          "    AND PSAS.SIZEDEFINITION_ID = ? ";

      stmtLoadAll = con.prepareStatement(loadAll);
      int index = 1;
      stmtLoadAll.setLong(index++, supplierID);
      stmtLoadAll.setLong(index++, laundryProductID);
      stmtLoadAll.setLong(index++, laundrySizeID);  

      rs = stmtLoadAll.executeQuery();
      if (rs.next()) {
        // Returning from inside the try still runs the finally block, so the result set and
        // statement are closed on this path too.
        return rs.getLong(1);
      }
        
    } catch (Exception e) {  
      ExceptionHandlerServer.handle(e);
    } finally { 
      try {
        DbUtils.close(rs);
        if (stmtLoadAll != null) stmtLoadAll.close();
      } catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
    
    // -1L means no matching row was found.
    return -1L;

  }
}
