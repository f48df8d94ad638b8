/*
 * Maps garment dispenser objects to the GARMENTDISPENSER table and answers customer-level queries
 * about dispensers and the wearers connected to them. The constructor fills the inherited CREATE,
 * LOAD, STORE and REMOVE statements, and create, loadInfo and store bind parameters by position in
 * exactly the column order those strings list, so a column change must be made in both places.
 * Boolean flags are stored as 'Y'/'N' strings. Methods that prepare their own statements take the
 * connection from Transaction, close only their statements and result sets, and pass failures to
 * ExceptionHandlerServer.handle, returning null, 0 or false where a value is due if that call
 * returns. Saving a dispenser marked for the pool clears the pool flag on the customer's other
 * dispensers.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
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

import org.springframework.stereotype.Repository;

@Repository
public class PDGarmentDispenser extends PersistenceDelegate<GarmentDispenser>
  implements IPDGarmentDispenser {

  public PDGarmentDispenser(){
  // Thirteen columns are listed, so the count given to getParams matches them; create binds
  // positions 1 to 13 in this order, with the new id first.
  CREATE = 
"insert into GARMENTDISPENSER (garmentdispenser_id, customer_id, code, description,"
+ " deliverypoint_id, dispensernumber, sortaddress1, sortaddress2, "
+ "systemuser_id, timestamp, interfacetype, usedforpool, usesecondaryid) values (" + getParams(13) + ")";

// Column 1 is the id, which loadInfo skips because the object already holds it; loadInfo reads
// columns 2 to 13 in this order.
LOAD = 
"select garmentdispenser_id, customer_id, code, description, " +
"deliverypoint_id, dispensernumber  , sortaddress1, sortaddress2, " +
"systemuser_id, timestamp, interfacetype, usedforpool, usesecondaryid "+
"from GARMENTDISPENSER where garmentdispenser_id = ? ";

// Unlike CREATE, the id comes last here as the WHERE parameter, which is why store binds it after
// the twelve data columns.
STORE = 
"update GARMENTDISPENSER set customer_id = ?, code = ?, description = ?, " +
"deliverypoint_id = ?, \tdispensernumber = ?, sortaddress1 = ?, sortaddress2 = ?, " +
"systemuser_id = ?, timestamp = ?, interfacetype = ?, usedforpool = ?, usesecondaryid = ? " +
"where garmentdispenser_id = ? ";

REMOVE = 
"delete from GARMENTDISPENSER where garmentdispenser_id = ? ";
}

  @Override
  public void store(PreparedStatement stmt, GarmentDispenser obj, long sysUserID)
    throws Exception{
    GarmentDispenser gd = obj;

    int index = 1;

    // Customer and delivery point must be set, since their IDs are dereferenced without a null
    // check.
    stmt.setLong(index++, gd.getCustomer().getID());
    stmt.setString(index++, gd.getCode());
    stmt.setString(index++, gd.getDescription());
    stmt.setLong(index++, gd.getDeliveryPoint().getID());
    stmt.setInt(index++, gd.getDispenserNumber());
    stmt.setString(index++, gd.getSortAddress1());
    stmt.setString(index++, gd.getSortAddress2());
    // The caller's user id and the current time are written on every update, overwriting whatever
    // the object carried.
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    stmt.setInt(index++, gd.getInterfaceType());
    stmt.setString(index++, gd.isUsedForPool() ? "Y" : "N");
    stmt.setString(index++, gd.isUseSecondaryID() ? "Y" : "N");
    // Position 13 is the WHERE key, bound from the object's own id.
    stmt.setLong(index++, obj.getID());

    int rows = stmt.executeUpdate();
    // Zero updated rows means no record has this id; it is reported as an SQLException carrying
    // NO_DATA_FOUND as its vendor code.
    if (rows == 0)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
  }

  /**
   * Access the database to load a collection of <CODE>GarmentDispenser</CODE>.<BR>
   * @param sc a <CODE>SelectionCriteria</CODE> object which says how to pick the data.
   * @return the <CODE>ArrayList</CODE> of loaded objects.
   * @throws ServerArchipelException is the root exception for exceptions that can happen in
   * this archipel trade app.
   */
  @Override
  public ArrayList getCollection(SelectionCriteria sc)
    throws ServerArchipelException{

    Connection con = Transaction.getConnection();

    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;

    try{
      // The inner join with DELIVERYPOINT returns only dispensers whose delivery point row exists,
      // and column 11 is that delivery point's description; USESECONDARYID is not selected, so it
      // is not read here.
      String sqlStatement = "SELECT GARMENTDISPENSER.GARMENTDISPENSER_ID, "
                            + "GARMENTDISPENSER.CUSTOMER_ID, "
                            + "GARMENTDISPENSER.CODE, "
                            + "GARMENTDISPENSER.DESCRIPTION, "
                            + "GARMENTDISPENSER.DELIVERYPOINT_ID, "
                            + "GARMENTDISPENSER.DISPENSERNUMBER, "
                            + "GARMENTDISPENSER.SORTADDRESS1, "
                            + "GARMENTDISPENSER.SORTADDRESS2, "
                            + "GARMENTDISPENSER.SYSTEMUSER_ID, "
                            + "GARMENTDISPENSER.TIMESTAMP, "
                            + "B.DESCRIPTION "
                            + "," + " GARMENTDISPENSER.INTERFACETYPE, "
                            + "GARMENTDISPENSER.USEDFORPOOL "
                            + " FROM GARMENTDISPENSER "
                            + ", DELIVERYPOINT B WHERE "
                            + "GARMENTDISPENSER.DELIVERYPOINT_ID = B.DELIVERYPOINT_ID ";

      // A null where clause means no criteria, so no AND is appended and no variables are bound;
      // both checks must agree or the statement's placeholders would go unbound.
      String sqlWhere = getSQLWhere(sc);
      if(sqlWhere != null)
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      stmt = con.prepareStatement(sqlStatement);

      if(sqlWhere != null)
        doBindVariables(stmt, sc);

      rs = stmt.executeQuery();

      // The fetch size only sets the starting capacity; the list still grows to the number of rows
      // read.
      al = new ArrayList(rs.getFetchSize());

      while(rs.next()){
        long id = rs.getLong(1);
        GarmentDispenser gd = new GarmentDispenser(id);
        gd.setCustomer(new Customer(rs.getLong(2)));
        gd.setCode(rs.getString(3));
        gd.setDescription(rs.getString(4));
        gd.setDeliveryPoint(new DeliveryPoint(rs.getLong(5)));
        gd.setDispenserNumber(rs.getInt(6));
        gd.setSortAddress1(rs.getString(7));
        gd.setSortAddress2(rs.getString(8));
        gd.setSystemUserID(rs.getLong(9));
        gd.setTimestamp(rs.getTimestamp(10));
        // The joined description is stored on the delivery point stub before genericLoadInfo runs
        // on it.
        gd.getDeliveryPoint().setDescription(rs.getString(11));
        genericLoadInfo(gd.getCustomer());
        genericLoadInfo(gd.getDeliveryPoint());
        gd.setInterfaceType(rs.getInt(12));
        // Columns 12 and 13 here differ from LOAD's numbering because column 11 is the joined
        // description.
        gd.setUsedForPool(rs.getString(13).equals("Y"));

        al.add(gd);
      }} catch (Exception e) {
        ExceptionHandlerServer.handle(e);}
        finally{DbUtils.close(rs, stmt);}
    return al;}

  @Override
  public String getFirstGarmentDispenserCode(long customerID, boolean usePool)
    throws ServerArchipelException{
    Connection con = Transaction.getConnection();

    PreparedStatement stmt = null;
    ResultSet rs = null;
    
    try{
      // With usePool a second placeholder is added and bound to 'Y'; rows sort by CODE as text, so
      // for codes "A9" and "A10" the first returned is "A10".
      String sqlStatement = "SELECT CODE FROM GARMENTDISPENSER WHERE CUSTOMER_ID = ? " +
                            (usePool ? " AND GARMENTDISPENSER.USEDFORPOOL = ? " : " ") +
                            "ORDER BY CODE";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      if (usePool)
        stmt.setString(2, "Y");

      rs = stmt.executeQuery();

      ArrayList al = new ArrayList(rs.getFetchSize());

      // Only the first row is read; no dispenser for the customer gives null.
      if (rs.next())
        return rs.getString(1);
      else
        return null;
    }catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }finally{
      DbUtils.close(rs, stmt);
  }}

  @Override
  public int getInterfaceTypeGarmentDispenser(long customerID)
    throws ServerArchipelException{
    Connection con = Transaction.getConnection();

    PreparedStatement stmt = null;
    ResultSet rs = null;

    try{
      // Zero interface types are filtered out, so for types 0, 3 and 2 the method returns 2, and a
      // customer with only zeros or no dispensers gives 0.
      String sqlStatement = "SELECT INTERFACETYPE FROM GARMENTDISPENSER WHERE CUSTOMER_ID = ? AND INTERFACETYPE <> 0 ORDER BY INTERFACETYPE";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      rs = stmt.executeQuery();

      ArrayList al = new ArrayList(rs.getFetchSize());

      if(rs.next())
        return rs.getInt(1);
      else
        return 0;
    }catch(Exception e){
      ExceptionHandlerServer.handle(e);
      return 0;}
      finally{
        DbUtils.close(rs, stmt);}} 

  @Override
  public void loadInfo(PreparedStatement stmt, GarmentDispenser obj) throws Exception{

    GarmentDispenser gd = obj;

    // The statement is the prepared LOAD query supplied by the caller, who keeps ownership of it;
    // only the result set is closed here.
    stmt.setLong(1, gd.getID());

    ResultSet rs = null;

    try{
      rs = stmt.executeQuery();

      // A missing row is turned into an SQLException with NO_DATA_FOUND rather than leaving the
      // object half filled.
      if (!rs.next())
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

      // Customer and delivery point are set as stubs holding only their IDs; loadDetails fills
      // them in.
      gd.setCustomer(new Customer(rs.getLong(2)));
      gd.setCode(rs.getString(3));
      gd.setDescription(rs.getString(4));
      gd.setDeliveryPoint(new DeliveryPoint(rs.getLong(5)));
      gd.setDispenserNumber(rs.getInt(6));
      gd.setSortAddress1(rs.getString(7));
      gd.setSortAddress2(rs.getString(8));
      gd.setSystemUserID(rs.getLong(9));
      gd.setTimestamp(rs.getTimestamp(10));
      gd.setInterfaceType(rs.getInt(11));
      gd.setUsedForPool(rs.getString(12).equals("Y"));
      gd.setUseSecondaryID(rs.getString(13).equals("Y"));

    }finally{
      DbUtils.close(rs);
  }}

  @Override
  public void loadDetails(GarmentDispenser obj) throws ServerArchipelException{
   // Expects customer and delivery point already set, as loadInfo does, since both are passed
   // straight to genericLoadInfo.
   GarmentDispenser gd = obj;

    genericLoadInfo(gd.getCustomer());
    genericLoadInfo(gd.getDeliveryPoint());
  }

  @Override
  public long create(PreparedStatement stmt, GarmentDispenser obj, long sysUserID)
    throws Exception{

    GarmentDispenser gd = obj;

    long id = 0;

    // The id is fetched before the insert and set on the object before execute runs, so the object
    // holds the new id even if the insert then fails.
    id = getTableNextID(Transaction.getConnection(), "GARMENTDISPENSER");

    stmt.setLong(1, id);
    obj.setID(id);
    stmt.setLong(2, gd.getCustomer().getID());
    stmt.setString(3, gd.getCode());
    stmt.setString(4, gd.getDescription());
    stmt.setLong(5, gd.getDeliveryPoint().getID());
    stmt.setInt(6, gd.getDispenserNumber());
    stmt.setString(7, gd.getSortAddress1());
    stmt.setString(8, gd.getSortAddress2());
    stmt.setLong(9, sysUserID);
    // As in store, the creating user and the current time are recorded regardless of the object's
    // own values.
    stmt.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
    stmt.setInt(11, gd.getInterfaceType());
    stmt.setString(12, gd.isUsedForPool() ? "Y" : "N");
    stmt.setString(13, gd.isUseSecondaryID() ? "Y" : "N");

    stmt.execute();

    return id;}

  @Override
  public String getDBColumnByProperty(String property){
    // be careful here in case of column name equal to property name
    if(property.equals("customer_id"))
      return "GARMENTDISPENSER.CUSTOMER_ID";
    else if(property.equals("deliveryPoint"))
      return "GARMENTDISPENSER.DELIVERYPOINT_ID";
    else
      throw new IllegalArgumentException("Wrong property : " + property);
  }

  @Override
  public boolean hasCustomerNotConnectedWearers(long customerID)
    throws ServerArchipelException{

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean has = false;

    // The same date is bound to both placeholders, so a wearer counts as active when DATEACTIVE is
    // on or before today and DATEINACTIVE on or after it; a NULL in either date makes the NOT(...)
    // test unknown and drops the wearer.
    Date currentDate = new Date(System.currentTimeMillis());

    try{
      // nvl(x, 0) = 0 treats NULL and zero alike, but NOT EXISTS then excludes any wearer with an
      // employment whose dispenser id is not null, including one holding 0.
      String sqlStatement = "select w.wearer_id from wearer w,weareremployment we where w.customer_id = ? and w.wearer_id = we.wearer_id and nvl(we.garmentdispenser_id, 0) = 0 and nvl(we.locker_id, 0) = 0 and not( w.dateinactive < ? or w.dateactive > ? ) and not exists (select a.weareremployment_id from weareremployment a  where a.wearer_id = w.wearer_id and a.garmentdispenser_id is not null)";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setDate(2, currentDate);
      stmt.setDate(3, currentDate);
      rs = stmt.executeQuery();
      // One matching row is enough; the wearer ids themselves are not used.
      if(rs.next())
        has = true;
    }catch(Exception e){
      ExceptionHandlerServer.handle(e);
      return false;}
      finally{DbUtils.close(rs, stmt);}
    return has;}


  @Override
  public ArrayList getGarmentDispensersForInitialUpload(long customerID, String minGDCode, String maxGDCode)
    throws ServerArchipelException{
    Connection con = Transaction.getConnection();

    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;

    try{
      // The code range is inclusive and compared as text, so with min "A" and max "C" the code
      // "B7" is included but "C1" is not; DISTINCT gives each dispenser number once.
      String sqlStatement = "SELECT DISTINCT GARMENTDISPENSER.DISPENSERNUMBER "
                            + "FROM GARMENTDISPENSER "
                            + "WHERE GARMENTDISPENSER.CUSTOMER_ID = ? "
                            + " AND GARMENTDISPENSER.CODE >= ? "
                            + " AND GARMENTDISPENSER.CODE <= ? ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setString(2, minGDCode);
      stmt.setString(3, maxGDCode);
      rs = stmt.executeQuery();

      al = new ArrayList(rs.getFetchSize());

      while(rs.next()){
        // Each returned object carries only a dispenser number, with no id, code or customer.
        GarmentDispenser gd = new GarmentDispenser();
        gd.setDispenserNumber(rs.getInt(1));
        
        al.add(gd);
      }} catch(Exception e) {
        ExceptionHandlerServer.handle(e);}
        finally{
          DbUtils.close(rs, stmt);}
    return al;}

  @Override
  public ArrayList getAllRecordsLinkedWithActivePLPC(long productID)
    throws ServerArchipelException{

    Connection con = Transaction.getConnection();

    PreparedStatement stmtGD = null;
    PreparedStatement stmt = null;
    ResultSet rsGD = null;
    ResultSet rs = null;

    try{
      // Selects customers that use garment dispensers and have this product under the size
      // definition coded '*', with a list entry active today (DATEACTIVE on or before and
      // DATEINACTIVE on or after the same date).
      String sqlStatement = "" +
         "select distinct PLPC.CUSTOMER_ID " +
         "from PRODUCTLISTPERCUSTOMER PLPC, CUSTOMER C, SIZEDEFINITION SD " +
         "where PLPC.CUSTOMER_ID = C.CUSTOMER_ID " +
         "and C.USESGARMENTDISPENSER = 'Y' " +
         "AND PLPC.PRODUCT_ID = ? " +
         "and PLPC.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID " +
         "and SD.CODE = '*' " +
         "AND PLPC.DATEACTIVE <= ? and PLPC.DATEINACTIVE >= ? ";

      stmt = con.prepareStatement(sqlStatement);

      // first garment dispenser code per customer
      stmtGD = con.prepareStatement("select CODE from GARMENTDISPENSER where CUSTOMER_ID = ? ORDER BY CODE ");

      Date today = new Date(System.currentTimeMillis());

      stmt.setLong(1, productID);
      stmt.setDate(2, today);
      stmt.setDate(3, today);
      rs = stmt.executeQuery();

      ArrayList allGarmentDispensers = new ArrayList();
      
      while(rs.next()){
        Customer customer = new Customer(rs.getLong(1));

        stmtGD.setLong(1, customer.getID());
        rsGD = stmtGD.executeQuery();
        // Customers with no dispenser at all add nothing, so the list can be shorter than the
        // customer result.
        if (rsGD.next()){
          GarmentDispenser garmentDispenser = new GarmentDispenser();
          garmentDispenser.setCustomer(customer);
          garmentDispenser.setCode(rsGD.getString(1));
          
          allGarmentDispensers.add(garmentDispenser);
        }}
      
      return allGarmentDispensers;
      
    }catch(SQLException sqle){
      ExceptionHandlerServer.handle(sqle);
      return null;}
    finally
    {
      // Both result sets and both statements are closed, since two statements were prepared.
      try{
        DbUtils.close(rs);
        if(rsGD != null)
          rsGD.close();
        DbUtils.close(stmt);
        if(stmtGD != null)
          stmtGD.close();
      }catch(SQLException sqle){
          ExceptionHandlerServer.handle(sqle);
    }}}

  @Override
  public int getMaxDispenserNumberForCustomer(long customerID)
    throws ServerArchipelException{
    Connection con = Transaction.getConnection();

    PreparedStatement stmt = null;
    ResultSet rs = null;

    try{
      // The query returns the next free number, one past the highest: with numbers 3 and 7 it
      // gives 8. With no dispensers MAX is NULL, the sum stays NULL and getInt reads it as 0.
      String sqlStatement = "select max(gd.dispensernumber) + 1 from garmentdispenser gd where gd.customer_id = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      rs = stmt.executeQuery();
     
      if(rs.next())
        return rs.getInt(1);
      else
        return 0;  
    }catch(Exception e){
      ExceptionHandlerServer.handle(e);
      return 0;}
    finally{
        DbUtils.close(rs, stmt);
  }}
  
  @Override
  public String getFirstGarmentDispenserCodeFromWearer(long  wearerID)
    throws ServerArchipelException{
    Connection con = Transaction.getConnection();

    PreparedStatement stmt = null;
    ResultSet rs = null;
    
    try{
      // Joins through the wearer's employments, so a wearer with several dispensers yields the
      // lowest code and one with none yields null.
      String sqlStatement = "SELECT G.CODE FROM GARMENTDISPENSER G, WEARER W, WEAREREMPLOYMENT WE WHERE W.WEARER_ID = ? AND  WE.WEARER_ID = W.WEARER_ID AND G.GARMENTDISPENSER_ID = WE.GARMENTDISPENSER_ID ORDER BY G.CODE"; 

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, wearerID);
      rs = stmt.executeQuery();

      ArrayList al = new ArrayList(rs.getFetchSize());

      if(rs.next())
        return rs.getString(1);
      else
        return null; 
    }catch(Exception e){
      ExceptionHandlerServer.handle(e);
      return null;}
    finally{
      DbUtils.close(rs, stmt);}} 
  
  @Override
  public GarmentDispenser getGarmentDispenserForCode(long customerID, String code)
    throws ServerArchipelException{
    Connection con = Transaction.getConnection();

    PreparedStatement stmt = null;
    ResultSet rs = null;
    GarmentDispenser gd = null;

    try{
      // Ordering by the first column makes the lowest id win when several dispensers share a code;
      // only id and dispenser number are filled.
      String sqlStatement = "SELECT GARMENTDISPENSER_ID, DISPENSERNUMBER " +
                            "FROM GARMENTDISPENSER " +
                            "WHERE CUSTOMER_ID = ? " + 
                            "AND CODE = ? " +
                            "ORDER BY 1";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setString(2, code);
      rs = stmt.executeQuery();

      if(rs.next()){
        gd = new GarmentDispenser(rs.getLong(1));
        gd.setDispenserNumber(rs.getInt(2));
      }
    }catch(Exception e){
      ExceptionHandlerServer.handle(e);
      return null;}
    finally
    {
      DbUtils.close(rs, stmt);
    }
      return gd;
    } 

  @Override
  protected void actionsAfterCreatePO(GarmentDispenser obj) throws ServerArchipelException{
    // Creation gets the same pool handling as an update.
    actionsAfterStorePO(obj);
  }

  @Override
  protected void actionsAfterStorePO(GarmentDispenser obj) throws ServerArchipelException{
    GarmentDispenser gd = obj;
    
    // Nothing is done unless this dispenser is marked for the pool.
    if (!gd.isUsedForPool())
      return;
    
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    String sqlStatement = "";
    try{
      // only one garment dispenser per customer may be used for the pool
      sqlStatement = "" +
        "UPDATE GARMENTDISPENSER SET USEDFORPOOL = 'N', SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
        "WHERE  GARMENTDISPENSER_ID <> ? " +
        "AND CUSTOMER_ID = ? " +
        "AND USEDFORPOOL ='Y' ";

      stmt = con.prepareStatement(sqlStatement);
      
      stmt.setLong(1, getSession().getSysUserProfile().getID());
      stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
      // Excluding the saved dispenser's own id keeps its flag at 'Y'.
      stmt.setLong(3, gd.getID());
      stmt.setLong(4, gd.getCustomer().getID());
      
      int rows = stmt.executeUpdate();
      logger.debug("GARMENTDISPENSER, actionsAfterStorePO, updated " + rows + " rows.");
    }catch(Exception e){
      ExceptionHandlerServer.handle(e);
      return;}
      finally{
        DbUtils.close(stmt);
  }}

  @Override
  public GarmentDispenser getGarmentDispenserForDeliveryPoint(long customerID, long deliveryPointID)
    throws ServerArchipelException{
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    GarmentDispenser gd = null;
    try{
      ArrayList garmentDispensers = new ArrayList();
      // There is no ORDER BY, so when several dispensers share the delivery point, which one's row
      // is read first is not fixed.
      sqlStatement = "select gd.GARMENTDISPENSER_ID, gd.DISPENSERNUMBER, gd.code " +
      "from garmentdispenser gd where gd.customer_id = ? and gd.deliverypoint_id = ?";
      
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setLong(2, deliveryPointID);
      rs = stmt.executeQuery();

      if (rs.next()){
        gd = new GarmentDispenser(rs.getLong(1));
        gd.setDispenserNumber(rs.getInt(2));
        gd.setCode(rs.getString(3));
      }}catch(Exception e) { 
        ExceptionHandlerServer.handle(e);
        return null;}
      finally{DbUtils.close(rs, stmt);}
    return gd;}

  @Override
  public GarmentDispenser getGarmentDispenserForCustomerPool(long customerID)
    throws ServerArchipelException{
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    GarmentDispenser gd = null;
    try{
      // The pool flag is kept on only one dispenser per customer by actionsAfterStorePO, so the
      // first row is normally the only one.
      sqlStatement = "select gd.GARMENTDISPENSER_ID, gd.DISPENSERNUMBER, gd.code, gd.USESECONDARYID \r\n " +
      " from garmentdispenser gd where gd.customer_id = ? and gd.usedforpool = 'Y'";
      
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      rs = stmt.executeQuery();

      if (rs.next()){
        gd = new GarmentDispenser(rs.getLong(1));
        gd.setDispenserNumber(rs.getInt(2));
        gd.setCode(rs.getString(3));
        gd.setUseSecondaryID("Y".equals(rs.getString(4)));
      }}catch(Exception e) { 
        ExceptionHandlerServer.handle(e);
        // On failure it returns whatever gd holds at that point, null unless the row was already
        // read.
        return gd;}
      finally{DbUtils.close(rs, stmt);}
    return gd;}

  @Override
  public boolean hasGarmentDispenserForSecondaryID(long customerID)
    throws ServerArchipelException{
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    try{
      sqlStatement = "select gd.GARMENTDISPENSER_ID, gd.DISPENSERNUMBER, gd.code, gd.USESECONDARYID \r\n " +
      " from garmentdispenser gd where gd.customer_id = ? and gd.USESECONDARYID = 'Y'";
      
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      rs = stmt.executeQuery();

      // Any dispenser of the customer flagged 'Y' for secondary id makes the result true; none
      // gives false.
      if (rs.next())
        return true;
    }catch(Exception e) { 
        ExceptionHandlerServer.handle(e);
        return false;}
      finally{DbUtils.close(rs, stmt);}
    return false;}  

	/**
	 * Connects to the garment dispenser the employments of the customer's active wearers that have
	 * neither a garment dispenser nor a locker (the wearers hasCustomerNotConnectedWearers finds).
	 */
	@Override
	public void connectNotConnectedWearers(long customerID, long garmentDispenserID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		Date currentDate = new Date(System.currentTimeMillis());
		try {
			// Uses the same selection as hasCustomerNotConnectedWearers, so every matching
			// employment of a qualifying wearer is pointed at the given dispenser, not just one
			// per wearer.
			stmt = con.prepareStatement("update WEAREREMPLOYMENT we set we.GARMENTDISPENSER_ID = ? "
					+ "where nvl(we.GARMENTDISPENSER_ID, 0) = 0 and nvl(we.LOCKER_ID, 0) = 0 "
					+ "and we.WEARER_ID in (select w.WEARER_ID from WEARER w where w.CUSTOMER_ID = ? "
					+ "and not (w.DATEINACTIVE < ? or w.DATEACTIVE > ?) "
					+ "and not exists (select a.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT a where a.WEARER_ID = w.WEARER_ID "
					+ "and a.GARMENTDISPENSER_ID is not null))");
			stmt.setLong(1, garmentDispenserID);
			stmt.setLong(2, customerID);
			// Today's date is bound twice for the same active-on-today test, where a NULL date
			// excludes the wearer.
			stmt.setDate(3, currentDate);
			stmt.setDate(4, currentDate);
			// The updated row count is not checked, so no wearers to connect is not an error.
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(null, stmt);
		}
	}
}
