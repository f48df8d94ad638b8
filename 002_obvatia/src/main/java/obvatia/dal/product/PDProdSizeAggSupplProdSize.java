/*
 * Persists rows of the PRODSIZEAGGSUPPLPRODSIZE table. Each row links an aggregate supplier
 * product size to a product and a size definition, and records the user ID and time of the last
 * write. The constructor hands the insert, update and delete SQL to the PDPOChild base class, and
 * create and store bind values into statements the caller prepares, both through createOrStore,
 * whose bind order must follow getSQLInsert and getSQLUpdate. The read methods take their
 * connection from Transaction.getConnection() and pass any exception to
 * ExceptionHandlerServer.handle. getCollection joins to the supplier product and size tables and
 * filters through the column aliases that getDBColumnByProperty returns.
 */
package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.ProdSizeAggSupplProdSize;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDProdSizeAggSupplProdSize 
  extends PDPOChild<ProdSizeAggSupplProdSize>
  implements IPDProdSizeAggSupplProdSize {
    
  public PDProdSizeAggSupplProdSize()
  {
    // The SQL strings are built once and given to the base class; createOrStore binds values by
    // the placeholder order in the insert and update strings, so the column lists and the bind
    // code must change together.
    super(PDProdSizeAggSupplProdSize.getSQLInsert(),
        PDProdSizeAggSupplProdSize.getSQLUpdate(),
        PDProdSizeAggSupplProdSize.getSQLDelete());
  }

  /**
   * Load all the < code > ProdSizeAggSupplProdSize < /code > objects from underlying
   * storage that belong to the given < code > AggSupplierProductSize < /code >.
   * @param parentID the < code > AggSupplierProductSize < /code > ID.
   * @return a collection of < code > ProdSizeAggSupplProdSize < /code > objects.
   * @throws ServerArchipelException
   */
  @Override
  public ArrayList<ProdSizeAggSupplProdSize> loadAll(long parentID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;
    ArrayList<ProdSizeAggSupplProdSize> al = null;
    try
    {
      // getSQLSelectAll ends in "where 0=0", so appending an AND clause always gives valid SQL;
      // the single placeholder takes the parent aggregate supplier product size ID.
      String loadAll = PDProdSizeAggSupplProdSize.getSQLSelectAll() + " AND  AGGSUPPLIERPRODUCTSIZE_ID = ? ";
      stmtLoadAll = con.prepareStatement(loadAll);
      stmtLoadAll.setLong(1, parentID);
      rs = stmtLoadAll.executeQuery();
      // The list is created only after the query has run, so if an exception reaches the catch and
      // handle does not rethrow, the method returns null rather than an empty list.
      al = new ArrayList<>();
      while ( rs.next() )
      {
        long id = rs.getLong(1);
        // Column 1 (the row's own ID) is already read, so index moves to 2 and columns 2 to 6 are
        // read in select-list order: aggregate size, product, size definition, user, timestamp.
        int index = 1;
        index++;
        ProdSizeAggSupplProdSize prodsizeaggsupplprodsize = new ProdSizeAggSupplProdSize(id);
        // The related objects get only their IDs here; unlike load, no genericLoad or
        // genericLoadInfo call fills them in.
        prodsizeaggsupplprodsize.setAggSupplierProductSize(new AggSupplierProductSize(rs.getLong(index++)));
        prodsizeaggsupplprodsize.setProduct(new Product(rs.getLong(index++)));
        prodsizeaggsupplprodsize.setSize(new SizeDefinition(rs.getLong(index++)));
        prodsizeaggsupplprodsize.setSystemUserID(rs.getLong(index++));
        prodsizeaggsupplprodsize.setTimestamp(rs.getTimestamp(index++));
        al.add(prodsizeaggsupplprodsize);
      }
    }
    catch(Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      try
      {
        // The result set is closed before the statement that produced it.
        DbUtils.close(rs);
        if(stmtLoadAll != null)
          stmtLoadAll.close();
      }
      catch(Exception e1)
      {
        ExceptionHandlerServer.handle(e1);
      }
    }
    return al;
  }

  /**
   * Retrieves persistent attributes for the underlying <code>ProdSizeAggSupplProdSize</code>object.
   * @param prodsizeaggsupplprodsize
   * @throws ServerArchipelException
   */
  @Override
  public void load(ProdSizeAggSupplProdSize prodsizeaggsupplprodsize) throws ServerArchipelException
  {
    int index = 1;
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      String sqlStatement = PDProdSizeAggSupplProdSize.getSQLSelectOneRecord();
      stmt = con.prepareStatement(sqlStatement);
      // The one placeholder in getSQLSelectOneRecord is the object's own ID, which the caller must
      // have set before calling load.
      stmt.setLong(1, prodsizeaggsupplprodsize.getID());
      index++;
      rs = stmt.executeQuery();
      if(rs.next())
      {
        // Column 1 holds the ID the object already has, so reading starts at column 2 with the
        // same order as getSQLSelectOneRecord.
        index = 2;
        prodsizeaggsupplprodsize.setAggSupplierProductSize(new AggSupplierProductSize(rs.getLong(index++)));
        // The aggregate supplier product size is filled through genericLoad, while product and
        // size definition go through genericLoadInfo; what each fills is decided by those
        // inherited methods.
        genericLoad(prodsizeaggsupplprodsize.getAggSupplierProductSize());
        prodsizeaggsupplprodsize.setProduct(new Product(rs.getLong(index++)));
        genericLoadInfo(prodsizeaggsupplprodsize.getProduct());
        prodsizeaggsupplprodsize.setSize(new SizeDefinition(rs.getLong(index++)));
        genericLoadInfo(prodsizeaggsupplprodsize.getSize());
        prodsizeaggsupplprodsize.setSystemUserID(rs.getLong(index++));
        prodsizeaggsupplprodsize.setTimestamp(rs.getTimestamp(index++));
      } else
      {
        // A missing row is raised as an SQLException carrying ExceptionHandlerServer.NO_DATA_FOUND
        // as its vendor code, and the catch below passes it to handle like any other failure.
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
    }
    catch(Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      try
      {
        DbUtils.close(rs, stmt);
      }
      catch(Exception e1)
      {
        ExceptionHandlerServer.handle(e1);
      }
    }
  }

  /**
   * This method either creates or stores a < code > ProdSizeAggSupplProdSize < /code > object
   * depending on the value of createOperation.
   * @param stmt  The prepared statement to use
   * @param parentID  The parent object
   * @param prodsizeaggsupplprodsize
   * @param sysUserID
   * @param createOperation
   * @return long
   * @throws SQLException
   */
  public long createOrStore(PreparedStatement stmt, long parentID, ProdSizeAggSupplProdSize prodsizeaggsupplprodsize, long sysUserID, boolean createOperation) throws SQLException
  {
     // id stays 0 on the update path, so only a create returns a real key.
     long id = 0;
     int index = 1;
     if(createOperation) {
       try
       {
         // The new key comes from getTableNextID for this table. Any failure there is replaced by
         // an SQLException with the resource bundle message msgFail_to_get_nextID, so the original
         // cause is not carried along.
         id = getTableNextID((Transaction.getConnection()), "PRODSIZEAGGSUPPLPRODSIZE");
       }
       catch(Exception ex)
       {
         throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
       }
       // The key is written back onto the object, so the caller sees the new ID after create
       // returns.
       prodsizeaggsupplprodsize.setID(id);
       stmt.setLong(1, prodsizeaggsupplprodsize.getID());
       // On create the ID fills placeholder 1 and the shared binds below start at 2. Insert order:
       // 1 ID, 2 aggregate size, 3 product, 4 size, 5 user, 6 timestamp. On store the shared binds
       // start at 1, and the ID goes last to placeholder 6 in the where clause.
       index++;
     }
    // parentID is not used; the aggregate size ID comes from the object itself, and its aggregate
    // size, product and size must all be non-null or getID throws a NullPointerException.
    stmt.setLong(index++, prodsizeaggsupplprodsize.getAggSupplierProductSize().getID() );
    stmt.setLong(index++, prodsizeaggsupplprodsize.getProduct().getID() );
    stmt.setLong(index++, prodsizeaggsupplprodsize.getSize().getID() );
    stmt.setLong(index++, sysUserID);
    // The stored timestamp is the server's current time, not the timestamp held on the object.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
     if(!createOperation) {
       stmt.setLong(index++, prodsizeaggsupplprodsize.getID());
     }
     int rows = stmt.executeUpdate();
     // An update that matches no row with this ID is raised as NO_DATA_FOUND; the row count of an
     // insert is not checked.
     if(!createOperation && rows == 0) {
       throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
     }
     return(id);
  }

  /**
   * Creates a new < code > ProdSizeAggSupplProdSize < /code > object.
   * @param stmt  The prepared statement to use
   * @param parentID  The parent object
   * @param prodsizeaggsupplprodsize
   * @param sysUserID
   * @return long
   * @throws SQLException
   */
  @Override
  public long create(PreparedStatement stmt, long parentID, ProdSizeAggSupplProdSize prodsizeaggsupplprodsize, long sysUserID) throws SQLException
  {
    // Runs createOrStore in insert mode and returns the key it assigns.
    return(createOrStore(stmt, parentID, prodsizeaggsupplprodsize, sysUserID, true));
  }

  /**
   * Stores a < code > ProdSizeAggSupplProdSize < /code > object.
   * @param stmt  The prepared statement to use
   * @param parentID  The parent object
   * @param prodsizeaggsupplprodsize
   * @param sysUserID
   * @throws SQLException
   */
  @Override
  public void store(PreparedStatement stmt, long parentID, ProdSizeAggSupplProdSize prodsizeaggsupplprodsize, long sysUserID) throws SQLException
  {
    // Runs createOrStore in update mode; the returned 0 is discarded.
    createOrStore(stmt, parentID, prodsizeaggsupplprodsize, sysUserID, false);
  }

  /**
   * Return the parent object ID
   * @param PO ProdSizeAggSupplProdSize
   * @return long
   */
  @Override
  public long getParentID(PersistentObject PO)  
  {
    ProdSizeAggSupplProdSize prodsizeaggsupplprodsize = (ProdSizeAggSupplProdSize)PO;
    // Returns -1 for every object, whatever its fields hold.
    return -1;
  }

  /**
   * Returns a formated error message.
   * @param PO ProdSizeAggSupplProdSize
   * @return String
   */
  @Override
  public String getErrorMessage(PersistentObject PO) 
  {
    ProdSizeAggSupplProdSize prodsizeaggsupplprodsize = (ProdSizeAggSupplProdSize)PO;
    // The message is whatever ProdSizeAggSupplProdSize.toString produces.
    return prodsizeaggsupplprodsize.toString();
  }

  /**
   * Returns the SQL select syntax for all the << code > ProdSizeAggSupplProdSize </code> records.
   * @return a < code > String < /code > containing the SQL select code.
   */
  private static String getSQLSelectAll()
  {
    // loadAll reads these columns by position, so their order must stay as listed.
    return " select PRODSIZEAGGSUPPLPRODSIZE_ID, AGGSUPPLIERPRODUCTSIZE_ID, PRODUCT_ID, SIZEDEFINITION_ID, SYSTEMUSER_ID, TIMESTAMP " +
    " from PRODSIZEAGGSUPPLPRODSIZE " +
    " where 0=0";
  }


  /**
   * Returns a formated string providing select syntax
   * @return a < code > String < /code > containing the SQL select code.
   */
  private static String getSQLSelectOneRecord()
  {
    // Same column order as getSQLSelectAll, so load can read the same positions.
    return " select PRODSIZEAGGSUPPLPRODSIZE_ID, AGGSUPPLIERPRODUCTSIZE_ID, PRODUCT_ID, SIZEDEFINITION_ID, SYSTEMUSER_ID, TIMESTAMP " +
    " from PRODSIZEAGGSUPPLPRODSIZE " +
    " where PRODSIZEAGGSUPPLPRODSIZE_ID = ? ";
  }
  
  /**
   * Returns the SQL insert syntax
   * @return a < code > String < /code > containing the SQL insert code for the object.
   */
  private static String getSQLInsert()
  {
    return " insert into PRODSIZEAGGSUPPLPRODSIZE " +
    " (PRODSIZEAGGSUPPLPRODSIZE_ID, AGGSUPPLIERPRODUCTSIZE_ID, PRODUCT_ID, SIZEDEFINITION_ID, SYSTEMUSER_ID, TIMESTAMP ) " +
    " values ( " + getParams(6) + " )";
  }
  /**
   * Returns the <code>ProdSizeAggSupplProdSize</code> SQL update syntax.
   * @return <code>String</code>
   */
  private static String getSQLUpdate()
  {
    // The ID is the last placeholder, which is why createOrStore binds it after the timestamp when
    // updating.
    return " update PRODSIZEAGGSUPPLPRODSIZE " +
    " set " +
    " AGGSUPPLIERPRODUCTSIZE_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
    " where PRODSIZEAGGSUPPLPRODSIZE_ID = ? ";
  }


  /**
   * Gets the << code > ProdSizeAggSupplProdSize < /code > SQL delete syntax.
   * @return a formatted < code > String < /code > containing
   *         the << code > ProdSizeAggSupplProdSize </code> SQL delete syntax.
   */
  private static String getSQLDelete()
  {
    return " delete from PRODSIZEAGGSUPPLPRODSIZE where PRODSIZEAGGSUPPLPRODSIZE_ID = ? ";
  }

  /**
   * Returns a formated string providing select syntax for locking and
   * retrieving information.
   * @return a < code > String < /code > containing the SQL select code.
   */
  private static String getLockAndGetUpdateInfo()
  {
    // FOR UPDATE makes the database lock the selected row until the enclosing transaction ends.
    return " select SYSTEMUSER_ID, TIMESTAMP from PRODSIZEAGGSUPPLPRODSIZE where PRODSIZEAGGSUPPLPRODSIZE_ID = ? for update ";
  }

  @Override
  public ArrayList<ProdSizeAggSupplProdSize> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<ProdSizeAggSupplProdSize> al = null;
    try
    {
      // The only placeholder in this text comes from the description subselect, which is why the
      // language ID is bound at position 1 before any criteria. Inner joins leave out links whose
      // aggregate size has no matching supplier product or size definition row.
      String sqlStatement = " SELECT PS.PRODSIZEAGGSUPPLPRODSIZE_ID, " +
                                   " PS.AGGSUPPLIERPRODUCTSIZE_ID, " +
                                   " ASP.AGGSUPPLIERPRODUCT_ID, " +
                                   " ASPS.SIZEDEFINITION_ID, " +
                                   " SD.CODE," +
                                   getCFsDescriptionSubSelect("sd.sizedefinition_id", "sizedefinition") +
                                   ", " +
                                   " PS.PRODUCT_ID, " +
                                   " PS.SIZEDEFINITION_ID, " +
                                   " PS.SYSTEMUSER_ID, " +
                                   " PS.TIMESTAMP " +
                              " FROM PRODSIZEAGGSUPPLPRODSIZE PS, " +
                                   " AGGSUPPLIERPRODUCTSIZE ASPS, " +
                                   " AGGSUPPLIERPRODUCT ASP, " +
                                   " SIZEDEFINITION SD " +
                             " WHERE PS.AGGSUPPLIERPRODUCTSIZE_ID = ASPS.AGGSUPPLIERPRODUCTSIZE_ID " +
                               " AND ASPS.AGGSUPPLIERPRODUCT_ID = ASP.AGGSUPPLIERPRODUCT_ID " +
                               " AND ASPS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID ";
      // getSQLWhere returns null when the criteria add no filter, and then only the join
      // conditions apply.
      String sqlWhere = getSQLWhere(sc);
      if(sqlWhere != null)
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, getSession().getCurrentLanguage().getID());
      if (sqlWhere != null) {
          // Criteria values are bound starting at position 2, after the language ID.
          doBindVariables(index, stmt, sc);
      }
      rs = stmt.executeQuery();
      al = new ArrayList<>();
      while ( rs.next() )
      {
          long id = 0;
          // index restarts for each row. Columns: 1 link ID, 2 aggregate size ID, 3 aggregate
          // supplier product ID, 4 aggregate size's size definition, 5 size code, 6 description, 7
          // product, 8 link's size definition, 9 user, 10 timestamp.
          index = 1;
          ProdSizeAggSupplProdSize prodSizeAggSupplProdSize = new ProdSizeAggSupplProdSize(rs.getLong(index++));
          id = rs.getLong(index++);
          AggSupplierProductSize ps = new AggSupplierProductSize(id);
          ps.setAggSupplierProduct(new AggSupplierProduct(rs.getLong(index++)));
          ps.setSize(new SizeDefinition(rs.getLong(index++)));
          ps.getSize().setCode(rs.getString(index++));
          // The description from column 6 is attached under the session's current language, the
          // same language bound into the subselect.
          ps.getSize().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
          prodSizeAggSupplProdSize.setAggSupplierProductSize(ps);
          id = rs.getLong(index++);
          Product p = new Product(id);
          // Each row triggers further loads through genericLoad and genericLoadInfo, so the work
          // grows with the number of rows returned.
          genericLoad(p);
          prodSizeAggSupplProdSize.setProduct(p);
          id = rs.getLong(index++);
          SizeDefinition sd = new SizeDefinition(id);
          genericLoadInfo(sd);
          prodSizeAggSupplProdSize.setSize(sd);
          prodSizeAggSupplProdSize.setSystemUserID(rs.getLong(index++));
          prodSizeAggSupplProdSize.setTimestamp(rs.getTimestamp(index++));
          al.add(prodSizeAggSupplProdSize);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      // Unlike loadAll and load, closing here is not wrapped in its own try, so an exception
      // during close leaves the method directly.
      DbUtils.close(rs, stmt);
    }
    return al;
  }
  
  @Override
  public String getDBColumnByProperty(String property) {
    // The returned names use the PS, ASP and ASPS aliases from getCollection's FROM clause. Any
    // other property throws IllegalArgumentException, and a null property throws
    // NullPointerException.
    if (property.equals("AGGSUPPLIERPRODUCT")) {
      return "ASP.AGGSUPPLIERPRODUCT_ID";
    } else if (property.equals("AGGSUPPLIERPRODUCTSIZE")) {
      return "ASPS.AGGSUPPLIERPRODUCTSIZE_ID";
    } else if (property.equals("PRODUCT")) {
      return "PS.PRODUCT_ID";
    }
    throw new IllegalArgumentException("Wrong property : " + property);
  }
  
  @Override
  public boolean existPSPSForProduct(long supplierID, long productID, long sizeDefinitionID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean result = false;
    
    try
    {
        // Joins through the supplier product and aggregate size tables, so the count covers every
        // link of this supplier for the given product and size, across all of its aggregate sizes.
        String sqlStatement = "SELECT COUNT(psps.prodsizeaggsupplprodsize_id) " +
                              "  FROM aggsupplierproduct       asp, " +
                              "       aggsupplierproductsize   asps, " +
                              "       prodsizeaggsupplprodsize psps " +
                              " WHERE asp.aggsupplierproduct_id = asps.aggsupplierproduct_id " +
                              "   AND asps.aggsupplierproductsize_id = psps.aggsupplierproductsize_id " +
                          	  "		AND asp.supplier_id = ? " +
                          	  "		AND psps.product_id = ? " +
                              "   AND psps.sizedefinition_id = ? ";
                              
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, supplierID);
      stmt.setLong(2, productID);
      stmt.setLong(3, sizeDefinitionID);
      rs = stmt.executeQuery();
      // COUNT without GROUP BY always returns exactly one row, so the result of next is not
      // checked.
      rs.next();
      result = rs.getInt(1) > 0;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    
    // result stays false when an exception is handled without being rethrown, so false can also
    // mean the check did not run.
    return result;
  }

    @Override
    public boolean existPSPSWithSDISupplyChainRule(long prodSizeAggProdSizeID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        
        try
        {
            // Counts supply chain rules reached through the stock definition per item that has the
            // same product and size definition as the given link.
            String sqlStatement = "SELECT COUNT(SCR.SUPPLYCHAINRULES_ID) \n" +
                                  "  FROM PRODSIZEAGGSUPPLPRODSIZE PSPS, \n" +
                                  "       STOCKDEFINITIONPERITEM   SDI, \n" +
                                  "       SUPPLYCHAINRULES         SCR \n" +
                                  " WHERE PSPS.PRODUCT_ID = SDI.PRODUCT_ID \n" +
                                  "   AND PSPS.SIZEDEFINITION_ID = SDI.SIZEDEFINITION_ID \n" +
                                  "   AND SDI.STOCKDEFINITIONPERITEM_ID = SCR.STOCKDEFINITIONPERITEM_ID \n" +
                                  "   AND SCR.DEFINITIONLEVEL = ?\n" +
                                  "   AND SDI.SUPPLYCHAINDEFINITION = ? \n" +
                                  "   AND PSPS.PRODSIZEAGGSUPPLPRODSIZE_ID = ? ";
                                  
          stmt = con.prepareStatement(sqlStatement);
          int index = 1;
          // definition level and supply chain definition codes
          stmt.setInt(index++, 3);
          stmt.setInt(index++, 1);
          // The link ID fills the third placeholder, after the two fixed codes.
          stmt.setLong(index++, prodSizeAggProdSizeID);
          rs = stmt.executeQuery();
          if(rs.next())
          {
            // result stays false if no row comes back or the query fails and handle returns.
            result = rs.getInt(1) > 0;
          }
        } catch (Exception e) {
          ExceptionHandlerServer.handle(e);
        } finally {
          DbUtils.close(rs, stmt);
        }
        
        return result;
    }

}
