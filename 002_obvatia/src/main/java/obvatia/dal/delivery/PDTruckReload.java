/*
 * Reads and writes TRUCKRELOAD rows as TruckReload objects, and runs related queries for reload
 * planning. The constructor fills the inherited CREATE, STORE, LOAD, REMOVE and lock SQL strings.
 * create, store and loadInfo receive a statement that is already prepared, so their placeholder
 * and column order must match those strings. The other methods build their own SQL on
 * Transaction.getConnection(), so they join the current transaction, and they close what they open
 * in finally blocks. Those methods cover filtered collections, a lookup by natural key, route
 * control reload totals, truck-based view rows, a baseline reset tied to a pick list, and a stock
 * quantity on a location.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Truck;
import obvatia.bl.delivery.TruckReload;
import obvatia.bl.delivery.VReloadTotals;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.VTruckReload;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * 
 * The <code>PDTruckReload</code> class handles persistence of TruckReload objects.
 */
@Repository
public class PDTruckReload extends PersistenceDelegate<TruckReload> implements
		IPDTruckReload {
	
  /**
   * The column order written here is the contract for the index order in createOrStore and
   * loadInfo. CREATE has 12 placeholders with TRUCKRELOAD_ID first. STORE binds the same 11 data
   * columns and puts the ID last in its WHERE clause, so one binding routine can serve both
   * statements.
   */
  public PDTruckReload() {

    CREATE = "INSERT INTO TRUCKRELOAD (" 
      + "TRUCKRELOAD_ID, TRUCK_ID, PRODUCT_ID, SIZEDEFINITION_ID, STANDARDQTYINTRUCK " 
    	+ " , VIRTUALQTYINTRUCK, VARIATIONQTYINTRUCK, SYSTEMUSER_ID, TIMESTAMP " 
    	+ " , BASELINETYPE, BASELINETABLE_LINK_ID, BASELINETABLE " 
    + ")" 
      + " VALUES ( " + getParams(12) + ")";  
    
    STORE = "UPDATE TRUCKRELOAD "      
      + " SET TRUCK_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, STANDARDQTYINTRUCK = ?"  
      + "  , VIRTUALQTYINTRUCK = ?, VARIATIONQTYINTRUCK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
      + ", BASELINETYPE = ?, BASELINETABLE_LINK_ID = ?, BASELINETABLE = ? "
    + " WHERE TRUCKRELOAD_ID = ? ";

    LOAD = "SELECT TRUCKRELOAD_ID, TRUCK_ID, PRODUCT_ID, SIZEDEFINITION_ID, STANDARDQTYINTRUCK " 
      + " , VIRTUALQTYINTRUCK, VARIATIONQTYINTRUCK, SYSTEMUSER_ID, TIMESTAMP " 
      + ", BASELINETYPE, BASELINETABLE_LINK_ID, BASELINETABLE "
    + " FROM TRUCKRELOAD WHERE TRUCKRELOAD_ID = ? ";

    REMOVE = "DELETE FROM TRUCKRELOAD WHERE TRUCKRELOAD_ID = ?";

    // FOR UPDATE row-locks the selected record until the surrounding transaction commits or rolls
    // back.
    LOCK_AND_GET_UPD_INFO
    	= "SELECT SYSTEMUSER_ID, TIMESTAMP"
    	+ " FROM TRUCKRELOAD "
    	+ " WHERE TRUCKRELOAD_ID = ? FOR UPDATE";
  }

  @Override
  public long create(PreparedStatement stmt, TruckReload po, long sysUserID)
		  throws Exception
  {
	  return createOrStore(stmt, po, sysUserID, true);
  }

  @Override
  public void store(PreparedStatement stmt, TruckReload po, long sysUserID)
		  throws Exception
  {
	  createOrStore(stmt, po, sysUserID, false);
  }

  /**
   * Binds the shared columns in CREATE/STORE order and runs the statement. It returns the new ID
   * on create and 0 on store.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po,
		  long sysUserID, boolean createOperation)
		  throws Exception
  {
	  long id = 0;
	  int index = 1;
	  TruckReload truckReload = (TruckReload)po;

	  if (createOperation)
	  {
		  // The new key comes from getTableNextID and is set on the object before the insert runs.
		  // If executeUpdate then fails, the object still holds that ID.
		  id = getTableNextID(Transaction.getConnection(), "TRUCKRELOAD");
		  stmt.setLong(index++, id);
		  po.setID(id);
	  }

	  // Truck, product and size definition must be non-null, or a NullPointerException is thrown
	  // before any SQL runs.
	  stmt.setLong(index++, truckReload.getTruck().getID());
	  stmt.setLong(index++, truckReload.getProduct().getID());
	  stmt.setLong(index++, truckReload.getSizeDefinition().getID());
	  stmt.setInt(index++, truckReload.getStandardQtyInTruck());
	  stmt.setInt(index++, truckReload.getVirtualQtyInTruck());
	  stmt.setInt(index++, truckReload.getVariationQtyInTruck());      
	  // The user and timestamp columns take the caller's user ID and the JVM clock. Whatever
	  // values the object itself holds are not written.
	  stmt.setLong(index++, sysUserID);
	  stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
	  stmt.setInt(index++, truckReload.getBaseLineType());

	  // A null link ID is stored as SQL NULL. Otherwise the Long is unboxed into the parameter.
	  if (truckReload.getBaseLineTableLinkID() == null)
		  stmt.setNull(index++, Types.NUMERIC);
	  else
		  stmt.setLong(index++, truckReload.getBaseLineTableLinkID());

	  stmt.setString(index++, truckReload.getBaseLineTable());

	  if (!createOperation)
	  {
		  // For an update this is parameter 12, the WHERE key, placed after the 11 data columns.
		  stmt.setLong(index++, po.getID());
	  }

	  int rows = stmt.executeUpdate();

	  // An update that matches no row is turned into a SQLException with the NO_DATA_FOUND code.
	  // An insert's row count is not checked.
	  if ((!createOperation) && (rows == 0))
		  throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

	  return id;
  }


  /**
   * Returns every row matching the selection criteria, or all rows when getSQLWhere yields null.
   * In that case no parameters are bound either.
   */
  @Override
  public java.util.ArrayList getCollection(SelectionCriteria sc)
		  throws ServerArchipelException
  {
	  Connection con = Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
	  String sqlStatement = null;
	  ArrayList al = null;

	  try
	  {
		  sqlStatement = "SELECT TRUCKRELOAD_ID, TRUCK_ID, PRODUCT_ID, SIZEDEFINITION_ID, STANDARDQTYINTRUCK "
			  + " , VIRTUALQTYINTRUCK, VARIATIONQTYINTRUCK, SYSTEMUSER_ID, TIMESTAMP "
			  + ", BASELINETYPE, BASELINETABLE_LINK_ID, BASELINETABLE "
			  + " FROM TRUCKRELOAD ";
		  String sqlWhere = getSQLWhere(sc);
                  
		  if (sqlWhere != null)
		  {
			  sqlStatement = sqlStatement.concat((" WHERE " + sqlWhere));
		  }

		  //create a PreparedStatement
		  stmt = con.prepareStatement(sqlStatement);

		  if (sqlWhere != null)
		  {
			  doBindVariables(stmt, sc);
		  }

		  rs = stmt.executeQuery();

		  // The fetch size is only a starting capacity for the list, which still grows for any
		  // number of rows.
		  al = new ArrayList(rs.getFetchSize());

		  while (rs.next()) {
			  // Truck, product and size definition are created from their IDs alone, and none of
			  // their other fields are loaded here.
			  TruckReload t = new TruckReload(rs.getLong(1));
			  t.setTruck(new obvatia.bl.delivery.Truck(rs.getLong(2)));
			  t.setProduct(new obvatia.bl.product.Product(rs.getLong(3)));
			  t.setSizeDefinition(new SizeDefinition(rs.getLong(4)));
			  t.setStandardQtyInTruck(rs.getInt(5));
			  t.setVirtualQtyInTruck(rs.getInt(6));
			  t.setVariationQtyInTruck(rs.getInt(7));
			  t.setSystemUserID(rs.getLong(8));
			  t.setTimestamp(rs.getTimestamp(9));

			  t.setBaseLineType(rs.getInt(10));
			  // getLong returns 0 for SQL NULL, so wasNull is what tells a missing link apart from
			  // a stored 0.
			  long linkID = rs.getLong(11);

			  if (!rs.wasNull())
				  t.setBaseLineTableLinkID(linkID);
			  else
				  t.setBaseLineTableLinkID(null);

			  t.setBaseLineTable(rs.getString(12));

			  al.add(t);
		  }
	  }
	  catch (Exception e)
	  {
		  ExceptionHandlerServer.handle(e);
	  }
	  finally
	  {
		  DbUtils.close(rs, stmt);
	  }

	  // al is still null if the failure happens before the query ran and the handler returns
	  // instead of throwing.
	  return al;
  }

  /**
   * Binds the object's ID to the LOAD statement and copies the row back onto the same object.
   */
  @Override
  public void loadInfo(PreparedStatement stmt, TruckReload obj)
		  throws Exception
  {
	  ResultSet rs = null;

	  try
	  {
		  TruckReload trl = ((TruckReload)obj);
		  stmt.setLong(1, trl.getID());
		  rs = stmt.executeQuery();
		  // Reading starts at column 2 because column 1 is TRUCKRELOAD_ID, which the object
		  // already has.
		  int idx = 2;

		  if (rs.next())
		  {
			  trl.setTruck(new Truck(rs.getLong(idx++))); 
			  trl.setProduct(new Product(rs.getLong(idx++))); 
			  trl.setSizeDefinition(new SizeDefinition(rs.getLong(idx++))); 
			  trl.setStandardQtyInTruck(rs.getInt(idx++));
			  trl.setVirtualQtyInTruck(rs.getInt(idx++));
			  trl.setVariationQtyInTruck(rs.getInt(idx++));
			  trl.setSystemUserID(rs.getLong(idx++));         
			  trl.setTimestamp(rs.getTimestamp(idx++));
			  trl.setBaseLineType(rs.getInt(idx++));
			  long linkID = rs.getLong(idx++);

			  if (!rs.wasNull())
				  trl.setBaseLineTableLinkID(linkID);
			  else
				  trl.setBaseLineTableLinkID(null);

			  trl.setBaseLineTable(rs.getString(idx++));
		  }
		  else
			  throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	  }
	  finally
	  {
		  // Only the result set is closed here, because the statement belongs to the caller.
		  DbUtils.close(rs);
	  }
  }

  @Override
  public void loadByUniqueIndex(PersistentObject po)
		  throws ServerArchipelException
  {
	  // Looks up the record by truck, product, size and baseline
	  TruckReload trl = ((TruckReload)po);
	  Connection con = Transaction.getConnection();
	  PreparedStatement stmt = null;
	  String sqlStatement = null;
	  ResultSet rs = null;

	  try
	  {
		  sqlStatement = "SELECT TRUCKRELOAD_ID, STANDARDQTYINTRUCK" 
			  + ", VIRTUALQTYINTRUCK, VARIATIONQTYINTRUCK" 
			  + ", SYSTEMUSER_ID, TIMESTAMP"
			  + ", BASELINETYPE, BASELINETABLE_LINK_ID, BASELINETABLE "
			  + " FROM TRUCKRELOAD "
			  + " WHERE TRUCK_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ? " 
			  + "   AND BASELINETYPE = ? ";

		  // With no link ID, rows whose link is NULL or 0 both match through nvl, and only four
		  // parameters are bound. Otherwise a fifth placeholder is added and bound below.
		  if (trl.getBaseLineTableLinkID() == null)
			  sqlStatement += " AND nvl(BASELINETABLE_LINK_ID, 0) = 0 ";
		  else
			  sqlStatement += " AND BASELINETABLE_LINK_ID = ? ";

		  stmt = con.prepareStatement(sqlStatement);

		  stmt.setLong(1, trl.getTruck().getID());
		  stmt.setLong(2, trl.getProduct().getID());
		  stmt.setLong(3, trl.getSizeDefinition().getID());
		  // The int baseline type is bound with setLong, which widens it without change.
		  stmt.setLong(4, trl.getBaseLineType());

		  if (trl.getBaseLineTableLinkID() != null)
			  stmt.setLong(5, trl.getBaseLineTableLinkID());

		  rs = stmt.executeQuery();

		  // Only the first matching row is used. It overwrites the ID, quantities, user, timestamp
		  // and baseline fields on the passed object.
		  if (rs.next())
		  {
			  trl.setID(rs.getLong(1));  
			  trl.setStandardQtyInTruck(rs.getInt(2));
			  trl.setVirtualQtyInTruck(rs.getInt(3));
			  trl.setVariationQtyInTruck(rs.getInt(4));
			  trl.setSystemUserID(rs.getLong(5));         
			  trl.setTimestamp(rs.getTimestamp(6));
			  trl.setBaseLineType(rs.getInt(7));
			  long linkID = rs.getLong(8);

			  if (!rs.wasNull())
				  trl.setBaseLineTableLinkID(linkID);
			  else
				  trl.setBaseLineTableLinkID(null);

			  trl.setBaseLineTable(rs.getString(9));
		  }
		  else
			  throw new NoDataFoundException("", "");
	  }
	  catch (Exception e)
	  {
		  ExceptionHandlerServer.handle(e);
	  }
	  finally
	  {
		  DbUtils.close(rs, stmt);
	  }
  }

  /**
   * Builds one VReloadTotals per group from V_RELOAD_TOTALS for a single route control. It sums
   * DELIVERED and TOBEDELIVERED per truck, stock room, location, product and size, and the rows
   * are ordered by product code, then size code.
   */
  @Override
  public ArrayList getSelectedRouteControl(long routeControlID)
		  throws ServerArchipelException
  {
	  Connection con = Transaction.getConnection();
	  PreparedStatement stmt = null;
	  String sqlStatement = null;
	  ResultSet rs = null;
	  ArrayList al = new ArrayList();

	  try
	  {
          // The scalar subquery picks the standard truck load from the product's standard location
          // of LOCATIONTYPE_ID 8. If no per-size row exists, it takes the product-level value. If
          // a per-size row exists and DEFINEPERSIZE is 'Y', it takes the size value, otherwise the
          // product value. For example, a size row holding 30 with a product value of 40 gives 30
          // when DEFINEPERSIZE is 'Y' and 40 when it is 'N'. The route control filter sits in
          // HAVING, so it is applied after grouping.
          sqlStatement =
              "SELECT T.ROUTECONTROL_ID, " +
              "				       T.TRUCK_ID,   " +
              "				       T.STOCKROOMLOCATION_ID, " +
              "				       T.PRODUCT_ID, " +
              "				       T.SIZEDEFINITION_ID, " +
              "				       SUM(T.DELIVERED) AS DELIVERED, " +
              "				       SUM(T.TOBEDELIVERED) AS TOBEDELIVERED, " +
              "				       T.DRIVINGDATE, " +
              "				       T.DESCRIPTION, " +
              "				       T.CODE, " +
              "				       T.NAME, " +
              "				       T.EMPLOYEENUMBER, " +
              "				       DD.DESCRIPTION, " +
              "								P.CODE, " +
              "								S.CODE, " +
              "								R.ROUTENUMBER," +
              "                R.DESCRIPTION, " +
              "								(SELECT DECODE (NVL(SPL.STANDARDLOCATIONPERPRODUCT_ID,0),0,SP.STANDARDTRUCKLOAD,DECODE(SP.DEFINEPERSIZE,'Y', SPL.STANDARDTRUCKLOAD,SP.STANDARDTRUCKLOAD)) " +
              " 								  FROM  STANDARDLOCATIONPERPRODUCT SP LEFT OUTER JOIN STANDARDLOCATIONPERSIZE SPL " +
              " 								  ON SP.STANDARDLOCATIONPERPRODUCT_ID = SPL.STANDARDLOCATIONPERPRODUCT_ID , " +
              " 									STOCKROOMLOCATION SL " +
              " 								  WHERE " +
              " 								  SP.STOCKROOMLOCATION_ID  = T.STOCKROOMLOCATION_ID  AND  " +
              " 									SP.PRODUCT_ID = T.PRODUCT_ID AND " +
              " 									SP.STOCKROOMLOCATION_ID = SL.STOCKROOMLOCATION_ID AND" +
              " 									SL.LOCATIONTYPE_ID = 8 AND " +
              " 							   (SPL.SIZEDEFINITION_ID = T.SIZEDEFINITION_ID OR nvl(SPL.STANDARDLOCATIONPERPRODUCT_ID, 0) = 0)) , " +
              "								T.STOCKROOM_ID " +
              "				 FROM V_RELOAD_TOTALS T " +
              "				  JOIN ROUTE R ON T.ROUTE_ID = R.ROUTE_ID" +
              "				  JOIN PRODUCT P ON P.PRODUCT_ID = T.PRODUCT_ID" +
              "					JOIN SIZEDEFINITION S ON S.SIZEDEFINITION_ID = T.SIZEDEFINITION_ID " +
              "				  JOIN DAY_DESC DD ON DD.DAY_ID = R.DRIVINGDAY_ID AND DD.LANGUAGE_ID = ?" +
              "         GROUP BY T.ROUTECONTROL_ID, " +
              "				          T.TRUCK_ID,                   " +
              "                   T.STOCKROOM_ID, " +
              "				          T.STOCKROOMLOCATION_ID, " +
              "				          T.PRODUCT_ID, " +
              "				          T.DRIVINGDATE, " +
              "				          T.SIZEDEFINITION_ID, " +
              "				          T.DESCRIPTION, " +
              "				          T.CODE, " +
              "				          T.NAME, " +
              "				          T.EMPLOYEENUMBER, " +
              "				          DD.DESCRIPTION, " +
              "                   P.CODE, " +
              "								  S.CODE, " +
              "									R.ROUTENUMBER, " +
              "									R.DESCRIPTION " +
              "           HAVING T.ROUTECONTROL_ID = ? " +
              "           ORDER BY P.CODE,S.CODE" ;
		  stmt = con.prepareStatement(sqlStatement);
		  // Parameter 1 is the language of the session's current business unit plant, which
		  // selects the day description. Parameter 2 is the route control.
		  stmt.setLong(1, getSession().getCurrentBusinessUnit().getPlant().getLanguage().getID());
		  stmt.setLong(2, routeControlID);
		  rs = stmt.executeQuery();
		 
		  while (rs.next()) 
		  {
			  VReloadTotals vrt = new VReloadTotals(rs.getLong(1));
			  long trId = rs.getLong(2);

			  // A NULL truck or stock room location is stored as -1 rather than the 0 that getLong
			  // would return.
			  if (rs.wasNull())
			  {
				  trId = -1;
			  }
			  vrt.setTruckID(trId);
			  long srlID = rs.getLong(3);

			  if (rs.wasNull())
			  {
				  srlID = -1;
			  }
			  vrt.setStockRoomLocationID(srlID);
			  vrt.setProductID(rs.getLong(4));
			  vrt.setSizeDefinitionID(rs.getLong(5));
			  vrt.setDelivered(rs.getInt(6));  
			  vrt.setToBeDelivered(rs.getInt(7));  
			  vrt.setDrivingDate(rs.getDate(8));  
			  vrt.setTruckDesc(rs.getString(9));
			  vrt.setTruckCode(rs.getString(10));  
			  vrt.setEmpName(rs.getString(11));
			  vrt.setEmpNumber(rs.getLong(12));
			  vrt.setDay(rs.getString(13));
			  vrt.setProductCode(rs.getString(14));
			  vrt.setSizeDefinitionCode(rs.getString(15));
			  vrt.setRouteNumber(rs.getLong(16));
			  vrt.setRouteDesc(rs.getString(17));
			  // If the subquery finds no standard location, it yields NULL and getInt turns that
			  // into 0.
			  vrt.setStandardTruckLoad(rs.getInt(18));
			  vrt.setStockRoomID(rs.getLong(19));
			  al.add(vrt);
		  }
	  }
	  catch (Exception e)
	  {
		  ExceptionHandlerServer.handle(e);
	  }
	  finally
	  {
		  DbUtils.close(rs, stmt);
	  }

	  return al;
  }


  /**
   * Reads the V_TRUCKRELOAD rows of one truck into VTruckReload holders. Each holder's entities
   * carry only the ID and the few fields copied below.
   */
  @Override
  public java.util.ArrayList getCollectionFromVCreatePickListRscPnps(long truckId)
		  throws ServerArchipelException
  {
	  Connection con = Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
	  ArrayList al = null;

	  try
	  {
		  String sqlString = " SELECT TRUCKRELOAD_ID, VARIATIONQTYINTRUCK, TRUCK_ID, "
			  + " TRUCKCODE, PRODUCT_ID, PRODUCT_CODE, "
			  + " RECORDPASSIVESTOCK, DELIVERFROMONPICKLISTRSC, SIZEDEFINITION_ID, "
			  + " SIZEDEFINITION_CODE "
			  + " FROM V_TRUCKRELOAD "
			  + "  WHERE TRUCK_ID = ? ";

		  stmt = con.prepareStatement(sqlString);
		  stmt.setLong(1, truckId);

		  rs = stmt.executeQuery();

		  al = new ArrayList(rs.getFetchSize());

		  while (rs.next()) 
		  {
			  int idx = 1;
			  VTruckReload vTruckReload = new VTruckReload();

			  vTruckReload.setTruckReload(new TruckReload(rs.getLong(idx++)));
			  vTruckReload.getTruckReload().setVariationQtyInTruck(rs.getInt(idx++));
			  vTruckReload.setTruck(new Truck(rs.getLong(idx++)));
			  vTruckReload.getTruck().setCode(rs.getString(idx++));
			  vTruckReload.setProduct(new Product(rs.getLong(idx++)));
			  vTruckReload.getProduct().setCode(rs.getString(idx++));
			  // Only the exact string "Y" gives true; NULL and any other value give false.
			  vTruckReload.getProduct().setRecordPassiveStock("Y".equals(rs.getString(idx++)));
			  vTruckReload.getProduct().setDeliverFromOnPickListRSC(rs.getInt(idx++));
			  vTruckReload.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
			  vTruckReload.getSizeDefinition().setCode(rs.getString(idx++));
			  al.add(vTruckReload);
		  }
	  }
	  catch (Exception e)
	  {
		  ExceptionHandlerServer.handle(e);
	  }
	  finally
	  {
		  DbUtils.close(rs, stmt);
	  }

	  return al;
  }

  /**
   * Resets the baseline of the TRUCKRELOAD rows linked through type 2 and table 'PICKLISTLINE' to
   * the given ID. It sets BASELINETYPE 0 and clears the link and table.
   */
  @Override
  public void updateTruckReloadForGenerateTruckLoadList(long pickListID, int qtyTruckDifference, int qtyToPick)
		  throws ServerArchipelException
  {
	  Connection con = Transaction.getConnection();
	  PreparedStatement stmt = null;
	  String sqlStatement = null;

	  try
	  {
		  sqlStatement = " UPDATE TRUCKRELOAD TRL "
			  + " SET TRL.BASELINETYPE = 0, TRL.BASELINETABLE_LINK_ID = null, TRL.BASELINETABLE = null ";

		  // The variation is rewritten only when the quantity to pick fits in the difference. With
		  // a difference of 10 and 4 to pick it becomes 6, but with 12 to pick the variation is
		  // left unchanged. The int value is written into the SQL text, and only the link ID is a
		  // bound parameter.
		  if (qtyToPick <= qtyTruckDifference)
			  sqlStatement += " ,TRL.VARIATIONQTYINTRUCK = " + (qtyTruckDifference - qtyToPick);

		  sqlStatement += " WHERE TRL.BASELINETYPE = 2 "
			  + " AND TRL.BASELINETABLE_LINK_ID = ? " 
			  + " AND TRL.BASELINETABLE = 'PICKLISTLINE'";

		  stmt = con.prepareStatement(sqlStatement);
		  stmt.setLong(1, pickListID);
		  // The row count is ignored, so a pick list with no linked rows changes nothing and
		  // raises nothing.
		  stmt.executeUpdate();
	  }
	  catch (Exception e)
	  {
		  ExceptionHandlerServer.handle(e);
	  }
	  finally
	  {
		  DbUtils.close(stmt);
	  }
  }

  /**
   * Finds the truck whose code and plant match the route control's TRUCKCODE and PLANT_ID. It
   * returns null when none matches and uses the first row if several do.
   */
  @Override
  public Truck getTruckStdLocationPerRouteControl(long routeCtrId)
		  throws ServerArchipelException
  {
	  Connection con = Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
	  Truck truck = null;

	  try
	  {
		  String sqlString = " SELECT B.TRUCK_ID, B.CODE, B.STOCKROOMLOCATION_ID " 
			  + " FROM ROUTECONTROL A, TRUCK B " 
			  + "  WHERE A.ROUTECONTROL_ID = ? AND "  
			  + " A.TRUCKCODE = B.CODE AND "  
			  + " A.PLANT_ID = B.PLANT_ID ";

		  stmt = con.prepareStatement(sqlString);
		  stmt.setLong(1, routeCtrId);

		  rs = stmt.executeQuery();

		  if (rs.next()) 
		  {
			  truck = new Truck(rs.getLong(1));
			  truck.setCode(rs.getString(2));
			  long stockLocID = rs.getLong(3);

			  // The stock room location is set only when the column is not NULL, so otherwise the
			  // truck keeps whatever location its constructor gives it.
			  if (! rs.wasNull())
				  truck.setStockRoomLocation(new StockRoomLocation(stockLocID));
		  }
	  }
	  catch (Exception e)
	  {
		  ExceptionHandlerServer.handle(e);
	  }
	  finally
	  {
		  DbUtils.close(rs, stmt);
	  }

	  return truck;
  }

  /**
   * Returns the quantity on the given location, or -999 when it cannot be determined.
   */
  @Override
  public int getTruckQty(long stockRoomID, long productID, long sizeID, 
		  boolean customerOwned, long customerID, long locationID)
		  throws ServerArchipelException
  {
	  // The quantity is found in three steps, each feeding its key to the next. The first finds
	  // the stock definition for stock room, product, size, ownership and customer. The second
	  // finds that definition's reservation for the new-garment grade at the lowest priority. The
	  // third sums the three quantity columns for that reservation on the location.
	  Connection con = Transaction.getConnection();
	  PreparedStatement stmt = null;
	  String sqlStatement = null;
	  ResultSet rs = null;
	  int truckQty = -999;
	  long sdiID = -1;
	  long srgID = -1;

	  try
	  {
		  sqlStatement = "SELECT A.STOCKDEFINITIONPERITEM_ID "
			  + " FROM STOCKDEFINITIONPERITEM A"
			  + " WHERE A.STOCKROOM_ID = ? AND A.PRODUCT_ID = ? " 
			  + "AND A.SIZEDEFINITION_ID = ? AND A.CUSTOMEROWNED = ? ";

		  // A customerID above 0 filters on that customer. Zero or a negative value matches only
		  // rows whose customer is NULL or 0.
		  if (customerID > 0)
			  sqlStatement += " AND A.CUSTOMER_ID = ? ";  
		  else
			  sqlStatement += " AND nvl(A.CUSTOMER_ID, 0) = 0 ";

		  stmt = con.prepareStatement(sqlStatement);
		  stmt.setLong(1, stockRoomID);
		  stmt.setLong(2, productID);
		  stmt.setLong(3, sizeID);
		  stmt.setString(4, customerOwned ? "Y" : "N");

		  if (customerID > 0)
			  stmt.setLong(5, customerID);

		  rs = stmt.executeQuery();

		  if (rs.next()) 
		  {
			  sdiID = rs.getLong(1);
		  }
		  else
		  {
			  // The messages "1", "2" and "3" mark which of the three lookups found no row. These
			  // exceptions go to the handler in the catch block, and truckQty stays -999 unless
			  // the third query returns a row.
			  throw new ServerArchipelException("1");
		  }

		  // The first pair is closed before the variables are reused, because the finally block
		  // closes only the last result set and statement.
		  rs.close();
		  stmt.close();
		  sqlStatement = "SELECT SRG.STOCKRESERVATIONPERGRADE_ID "
			  + " FROM STOCKRESERVATIONPERGRADE SRG , QUALITYGRADE Q , STOCKDEFINITIONPERITEM A "
			  + " WHERE SRG.STOCKDEFINITIONPERITEM_ID = ?  AND SRG.QUALITYGRADE_ID = Q.QUALITYGRADE_ID "
			  + " AND A.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID "
			  + " AND Q.NEWGARMENT = 'Y' "
			  + " AND Q.PRIORITY = (SELECT MIN(QQ.PRIORITY) "
			  + " FROM QUALITY QQ ) ";

		  // The same customer condition is repeated on the joined definition row, so the second
		  // query binds a second parameter only for a positive customerID.
		  if  (customerID > 0)
			  sqlStatement += " and a.customer_id = ? ";
		  else
			  sqlStatement += " and nvl(a.customer_id, 0) = 0 ";

		  stmt = con.prepareStatement(sqlStatement);
		  stmt.setLong(1, sdiID);

		  if (customerID > 0)
			  stmt.setLong(2, customerID);

		  rs = stmt.executeQuery();

		  if (rs.next()) 
		  {
			  srgID = rs.getLong(1);  
		  }
		  else
		  {
			  throw new ServerArchipelException("2");
		  }

		  rs.close();
		  stmt.close();
		  // In SQL, a NULL in any of the three columns makes the sum NULL, and getInt then returns
		  // 0.
		  sqlStatement = " SELECT SQ.QTYUNIQUE + SQ.QTYUNIQUEWITHMODIFICATIONS + SQ.QTYNONUNIQUE "
			  + " FROM STOCKQUANTITY SQ  " 
			  + " WHERE SQ.STOCKRESERVATIONPERGRADE_ID = ? "
			  + " AND SQ.STOCKROOMLOCATION_ID = ? ";

		  stmt = con.prepareStatement(sqlStatement);
		  stmt.setLong(1, srgID);
		  stmt.setLong(2, locationID);

		  rs = stmt.executeQuery();

		  if (rs.next()) 
		  {
			  truckQty = rs.getInt(1);
		  }
		  else
		  {
			  throw new ServerArchipelException("3");
		  }
	  }
	  catch (Exception e)
	  {
		  ExceptionHandlerServer.handle(e);
	  }
	  finally
	  {
		  DbUtils.close(rs, stmt);
	  }

	  return truckQty;
  }
  

}
