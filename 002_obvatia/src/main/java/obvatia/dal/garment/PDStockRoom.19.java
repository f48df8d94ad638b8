package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.garment.DTOStockRoom;
import obvatia.bl.garment.OOSAction;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.ProductPerStock;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.StockroomOOSActions;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import org.springframework.stereotype.Repository;

/**
 * This class contains methods for PersistentDeligate of StockRoom object
 */
@Repository
public final class PDStockRoom extends PersistenceDelegate<StockRoom> implements IPDStockRoom 
{
    private StockRoomService stockRoomService;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDStockRoomLocation pdStockRoomLocation;
	private IPDLocationType pdLocationType;

  
   @Override
   public long getStockroomLegalEntity(long stockRoomID) throws ServerArchipelException 
   {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = " SELECT S.LEGALENTITY_ID FROM STOCKROOM S " +
                              " WHERE S.STOCKROOM_ID = ?\t ";
        // 0 is returned both when the stockroom has no row and when the query fails, so callers
        // cannot tell those cases apart.
        long legalEntityID = 0;
        try 
        {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomID);
            rs = stmt.executeQuery();
            if (rs.next())
                legalEntityID = rs.getLong(1);

        } catch (Exception e) 
        {
            ExceptionHandlerServer.handle(e); 
            return legalEntityID;
        }
        finally 
        {
            DbUtils.close(rs, stmt);
        }
        return legalEntityID;
    }    
   

	@Override
	public DTOStockRoom getStockroomInfoForWOReplenishment(long stockRoomID) throws ServerArchipelException 
	{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = 
        " SELECT SR.BACKORDERSINAVAILABLECALC, SR.MANAGEDBYBU_ID,(SELECT BU.CODE FROM BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID =  SR.MANAGEDBYBU_ID) " +
        " FROM STOCKROOM SR " +
        "WHERE SR.STOCKROOM_ID = ?";            
        // Null means no stockroom row or a failed query. The business unit code comes from a
        // subselect and is null when the managing unit has no matching row.
        DTOStockRoom dtoStockRoom = null;
         try 
        {
            stmt = con.prepareStatement(sqlStatement);            
            stmt.setLong(1, stockRoomID);
            rs = stmt.executeQuery();
            if(rs.next()) 
             {               
              int i = 1;
              dtoStockRoom = new DTOStockRoom();
              dtoStockRoom.setBackOrdersInAvailableCalc(rs.getInt(i++));
              dtoStockRoom.setManagedByBUID(rs.getLong(i++));
              dtoStockRoom.setBusinessUnitCode(rs.getString(i++));
              // The id is copied from the argument because the query does not select it.
              dtoStockRoom.setStockRoomID(stockRoomID);
             }
              
        } catch (Exception e) 
        {	
            ExceptionHandlerServer.handle(e); 
            return dtoStockRoom;
        }
        finally 
        {
            DbUtils.close(rs, stmt);
        }
        
        return dtoStockRoom;
    } 
    
    
    /**
     * Method returns an ArrayList with all StockroomOOSActions objects for a
     * given stock room except the "allocate items for backorders" and the
     * "order items for stock replenishment" actions.
     * 
     * @param stockRoomID id of StockRoom
     *
     * @exception ServerArchipelException
     */
    @Override
    public ArrayList<StockroomOOSActions> getAllStockroomOOSActionsWithoutAdvancedPurchasing(long stockRoomID)
            throws ServerArchipelException 
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // This stays null until the query has run, so a failure during prepare or execute returns
        // null.
        ArrayList al = null;
        try 
        {

            String sqlStatement =
                "select soos.stockroomoosactions_id, soos.stockroom_id, " + "\n" +
                "soos.oosaction_id, " + "\n" +
                " nvl(" + PersistenceDelegate.getCFsDescriptionSubSelect("soos.oosaction_id", "OOSACTION") 
                	+ ", oosa.factorydescription) action_desc, " + "\n" +
                "soos.oosrestriction_id, " + "\n" +
                "nvl(" + PersistenceDelegate.getCFsDescriptionSubSelect("soos.oosrestriction_id", "OOSRESTRICTION")
                	+ ", oosr.factorydescription) restriction_desc," + "\n" +
                "soos.systemuser_id, " + "\n" +
                "soos.timestamp " + "\n" +
                "from stockroomoosactions soos " + "\n" +
                "left outer join oosaction oosa on oosa.oosaction_id = soos.oosaction_id " + "\n" +
                "left outer join oosrestriction oosr on oosr.oosrestriction_id = soos.oosrestriction_id" + "\n" +
                "where soos.stockroom_id = ? " + "\n" +
                "and soos.oosaction_id not in (?, ?)";
            stmt = con.prepareStatement(sqlStatement);
            // The two language placeholders come first because the description subselects sit in
            // the select list, ahead of the where clause. If the SQL text changes, this binding
            // order has to change with it.
            stmt.setLong(1, this.getSession().getCurrentLanguage().getID());
            stmt.setLong(2, this.getSession().getCurrentLanguage().getID());
            stmt.setLong(3, stockRoomID);
            stmt.setLong(4, OOSAction.ACTION_ALLOCATE_ITEMS_FOR_BACKORDERS);
            stmt.setLong(5, OOSAction.ORDER_ITEMS_FOR_STOCK_REPLENISHMENT);
            rs = stmt.executeQuery();
            // The fetch size is only a driver hint, so it serves here as the initial capacity and
            // not as a row count. If an exception occurs before this line, the caller gets null
            // instead of an empty list.
            al = new ArrayList(rs.getFetchSize());

            StockroomOOSActions soosaction = null;
            while (rs.next()) 
            {
                // Columns are read by a running index in select order, so any new column must be
                // inserted into the select and into this sequence at the same position.
                int idx = 1;

                long id = rs.getLong(idx++);
                soosaction = new StockroomOOSActions(id);

                soosaction.setStockRoom(
                    new StockRoom(
                        rs.getLong(idx++)));

                long actId = rs.getLong(idx++);
                soosaction.setOOSAction(new OOSAction(actId));

                soosaction.getOOSAction().setDescription(rs.getString(idx++));

                long resId = rs.getLong(idx++);
                soosaction.setOOSRestriction(new OOSRestriction(resId));

                soosaction.getOOSRestriction().setDescription(
                    rs.getString(idx++));

                soosaction.setSystemUserID(rs.getLong(idx++));
				soosaction.setTimestamp(rs.getTimestamp(idx++));
				
				soosaction.setDbFlag('X');

                al.add(soosaction);

            }

        } 
        catch (Exception e) 

        {
            ExceptionHandlerServer.handle(e); 
            return al;
        }
        finally 
        {
            DbUtils.close(rs, stmt);
        }
        return al;
    }
    
    


    /**
     * Method returns true if there is a standard location defined for the specified ship to and false otherwise.
     * 
     * @param stockroomID
     * @param shipTo ship-to type code
     * @return true if such a location exists
     * @throws ServerArchipelException 
     */
    @Override
    public boolean hasCheckInLocation(long stockroomID, int shipTo) throws ServerArchipelException 
    {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		try
		{
			
      // For shipTo 0 and 1, the check uses the standard check-in location flag. For 2 it uses the
      // stockroom's customer check-in area, and for 3 its special check-in area. Any other value
      // leaves the statement null, so prepareStatement throws and the catch path returns false.
      switch(shipTo)
      {
        case 0 :
        case 1 :
            sqlStatement = 
                            "select srl.stockroomlocation_id " + 
              "  from stockroomlocation srl " +
              " where srl.stockroom_id = ? " + 
              "   and srl.standardcheckinlocation = 'Y' ";

             break;

        case 2 :
                        sqlStatement = 
                            "select s.checkinareacust " + 
              "  from stockroom s " +
              " where s.stockroom_id = ? " + 
              "   and s.checkinareacust is not null ";     
          break;
          
        case 3 :
          sqlStatement = 
              "select s.checkinareaspec " + 
              "  from stockroom s " +
              " where s.stockroom_id = ? " + 
              "   and s.checkinareaspec is not null ";                         
          break;
         default :
                      break;
      }
			
			// The single placeholder is the stockroom id in every branch, so one binding serves
			// all the queries.
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, stockroomID);
			rs = stmt.executeQuery();
			
			if(rs.next())
				return true;
			else				
				return false;
		} 
		catch (Exception e)
		{
			 ExceptionHandlerServer.handle(e); 
	            return false;
		} 
        finally 
        {
            DbUtils.close(rs, stmt);
        }
	}
    
    
    
    /**
     * Method loads the given stockroom and returns an ArrayList holding the stockroom,
     * its standard check-in / prewash / WMS locations and a flag telling whether
     * blocked-item locations exist.
     *
     * @param stockRoom
     *
     * @return list of stockroom, locations and flag
     * @throws ServerArchipelException 
     */
    @Override
    public ArrayList loadStockRoomForScreen(StockRoom stockRoom)
            throws ServerArchipelException 
   {
		// The result holds three positions that callers rely on: 0 is the loaded stockroom, 1 is
		// the list of standard check-in, prewash and WMS locations, and 2 is the Boolean flag.
		ArrayList loactionInfoList = new ArrayList(3);
		// The stockroom is filled in place before it is stored, so callers receive the same
		// instance they passed in.
		load(stockRoom);
		loactionInfoList.add(0, stockRoom);

		ArrayList<StockRoomLocation> stockRoomLocations = pdStockRoomLocation.getStandardStockLocationsCheckInPrewashWMS(stockRoom.getID());		
		loactionInfoList.add(1, stockRoomLocations);

		// A non-empty location list is enough to set the flag, and in that case the location type
		// lookup below is skipped.
		Boolean existsBlockLocations = (stockRoomLocations != null && !stockRoomLocations.isEmpty()) ? true : false; 
		
		if(!existsBlockLocations) 
		{
			// location type 11: items for recheck
			existsBlockLocations = pdLocationType.existStockroomLocation(11L);
		}
		
		// The flag is stored as a Boolean object, not a primitive, so callers cast position 2
		// accordingly.
		loactionInfoList.add(2, existsBlockLocations); 
		
		return loactionInfoList; 
	}

    
    /**
     * method returns 0, if no, 1 if yes
     * 
     * @param stockRoomID
     * @return supply chain per grade category flag
     * @throws ServerArchipelException
     */
    
    @Override
    public int getSupplyChainPerGradeCategory(long stockRoomID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // 0 is both the "no" value and the result for a missing stockroom or a failed query.
        int supplyChainPerGradeCategory = 0;
        try {

            String sqlStatement =
                "SELECT SUPPLYCHAINPERGRADECATEGORY FROM STOCKROOM WHERE STOCKROOM_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                supplyChainPerGradeCategory = rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e); 
            return supplyChainPerGradeCategory;
        }
        finally 
        {
            DbUtils.close(rs, stmt);
        }
        return supplyChainPerGradeCategory;
    }
    
    
    /**
       *  Method returns the (default) ordering stockroom for a given customer 
       *
       *  
       * @param customerID
       * @return the ordering stockroom, or null if none
       * @throws ServerArchipelException
       */
      
      @Override
      public StockRoom getOrderingStockRoomForCustomer(long customerID) throws ServerArchipelException 
      {
              Connection con = Transaction.getConnection();
              PreparedStatement stmt = null;
              ResultSet rs = null;
              // Null covers a customer without an ordering stockroom, an unknown customer, and a
              // query failure. The inner join drops customers whose ordering stockroom id does not
              // match any stockroom.
              StockRoom sr = null;
              try 
              {
         
                  String sqlStatement = "SELECT SR.STOCKROOM_ID, SR.CODE, SR.NAME\r\n" + 
                  		"  FROM CUSTOMER C, STOCKROOM SR\r\n" + 
                  		" WHERE C.ORDERINGSTOCKROOM_ID = SR.STOCKROOM_ID\r\n" + 
                  		"   AND C.CUSTOMER_ID = ? ";
         
                  stmt = con.prepareStatement(sqlStatement);
                  stmt.setLong(1, customerID);
                  rs = stmt.executeQuery();
                  if (rs.next()) 
                  {
                	  
                     sr = new StockRoom(rs.getLong(1));
                     sr.setCode(rs.getString(2));
                     sr.setName(rs.getString(3));
                      
                  }
              } catch (Exception e) 
              {
                  ExceptionHandlerServer.handle(e); 
                  sr = null;
                  return sr;
              }
              finally 
              {
              DbUtils.close(rs, stmt);
              }
              return sr;
          }

      
      /**
       * Method returns the business unit (with its plant) that manages the given stockroom
       * 
       * @param stockRoomID
       * @return the managing business unit, or null if none
       * @throws ServerArchipelException
       */
      @Override
      public DTOBusinessUnit getManagedByBUForStockRoom(long stockRoomID) throws ServerArchipelException 
      {
             Connection con = Transaction.getConnection();
             PreparedStatement stmt = null;
             ResultSet rs = null;
             String sqlStatement = 
             " SELECT SR.MANAGEDBYBU_ID, " +
                       "       (SELECT BU.PLANT_ID FROM BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID = SR.MANAGEDBYBU_ID) " +
              "  FROM STOCKROOM SR " +
              " WHERE SR.STOCKROOM_ID = ? ";            
             // The plant id comes from a subselect. When the managing unit has no business unit
             // row, getLong turns the SQL null into 0.
             DTOBusinessUnit dtoBusinessUnit = null;
             try 
             {            
                 stmt = con.prepareStatement(sqlStatement);            
                 stmt.setLong(1, stockRoomID);
                 rs = stmt.executeQuery();
         
              if(rs.next()) 
              {               
                 int index = 1;
                 dtoBusinessUnit = new DTOBusinessUnit(rs.getLong(index++)); // id
                 dtoBusinessUnit.setPlantId(rs.getLong(index++));            // plant id
                   
              }                
                  
             } 
             catch (Exception e) 
             {	
                 ExceptionHandlerServer.handle(e); 
                 return dtoBusinessUnit;
             }
             finally 
             {
                 DbUtils.close(rs, stmt);
             }                
             return dtoBusinessUnit;
      }
      
     
  public int getBackOrdersInAvailabilityCalculation(long stockroomID) throws ServerArchipelException 
  {
     Connection con = Transaction.getConnection();
     PreparedStatement stmt = null;
     ResultSet rs = null;
     
      try 
      {
                  
          String sqlStatement =  
             "SELECT S.BACKORDERSINAVAILABLECALC \n" +
             "  FROM STOCKROOM S \n" +
             " WHERE S.STOCKROOM_ID = ?";
          
          stmt = con.prepareStatement(sqlStatement);
          stmt.setLong(1, stockroomID);
          
          rs = stmt.executeQuery(); 
          
           // A missing stockroom yields 0, the same value as a failure.
           if (!rs.next())   
             return 0;
          
          return rs.getInt(1);
                   
      } catch (Exception e) 
      {
          ExceptionHandlerServer.handle(e); 
          return 0;            
      }
      finally 
       {
           DbUtils.close(rs, stmt);
       }
  }
 
    
    /**
     * Method returns all sizes not in Stock per New Used Defect Supp for existing products
     * @param productID
     * @param stockroomID
     * @return list of ProductPerStock for the missing sizes
     * @throws ServerArchipelException
     */   
  
       @Override
       public List<ProductPerStock> getAllSizesNotInStockPerNewUsedDefSuppForExistingProduct(long productID, long stockroomID) throws ServerArchipelException 
       {

           Connection con = Transaction.getConnection();
           PreparedStatement stmt = null;
           ResultSet rs = null;
           List<ProductPerStock> list = new ArrayList<ProductPerStock>();
           try {
               String sqlStatement =
                   "SELECT SD.SIZEDEFINITION_ID, \n" +
                   "       SD.CODE, \n" +
                   PersistenceDelegate.getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION")+"\n" +
                   "   FROM PRODUCTSIZE PS \n" + 
                   "  JOIN SIZEDEFINITION SD \n" + 
                   "    ON PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID \n" +
                   "  LEFT JOIN STOCKDEFINITIONPERITEM SDI \n" +
                   "    ON (SDI.STOCKROOM_ID = ? AND SDI.PRODUCT_ID = PS.PRODUCT_ID AND SDI.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID) \n" +
                   " WHERE PS.PRODUCT_ID = ? \n" + 
                   "   AND SD.SIZEDEFINITION_ID <> ? \n" +
                   "   AND SDI.STOCKDEFINITIONPERITEM_ID IS NULL ";
               stmt = con.prepareStatement(sqlStatement);
               // Placeholder order follows the SQL text: the language for the description
               // subselect in the select list, then the stockroom in the join condition, then the
               // product, then the excluded size.
               int index = 1;               
               stmt.setLong(index++, this.getSession().getCurrentLanguage().getID());
               stmt.setLong(index++, stockroomID);
               stmt.setLong(index++, productID);
               // The star size is excluded, so it never appears among the missing sizes.
               stmt.setLong(index++, pdSizeDefinition.getSizeStarID());
               rs = stmt.executeQuery();
               while (rs.next()) {
                   index = 1;
                   SizeDefinition sd = new SizeDefinition(rs.getLong(index++));
                   sd.setCode(rs.getString(index++));
                   // The description is attached for the current language only, and the lookup
                   // below reads it back under that same language.
                   sd.addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), rs.getString(index++)));
                   ProductPerStock pps = new ProductPerStock();
                   // Every returned entry is flagged as a new garment and as not assigned. Sizes
                   // are listed only for the one product passed in.
                   pps.setNewGarment(true);
                   pps.setSizeID(sd.getID());
                   pps.setSizeCode(sd.getCode());
                   pps.setSizeDescription(sd.getDescription(this.getSession().getCurrentLanguage()).getDescription());
                   pps.setProductID(productID);
                   pps.setStockroomID(stockroomID);
                   pps.setAssignedProduct(false);
                   list.add(pps);

               }

           } catch (Exception e) 
           {
               ExceptionHandlerServer.handle(e); 
               return list;
           }
           finally 
           {
               DbUtils.close(rs, stmt);
           }
           return list;
       }
       
       
          
          /**
           * Method returns stockRoom PK according to the given stockRoom Code
           * @param stockRoomCode
           * @return the stockroom id, or -1 if not found
           * @throws ServerArchipelException
           */
          @Override
          public long getStockRoomByCode (String stockRoomCode) throws ServerArchipelException 
          {
              Connection con = Transaction.getConnection();
              PreparedStatement stmt = null;
              ResultSet rs = null;
              // -1 marks "not found". It is also returned when the query fails.
              long stockRoomID = -1;
              try 
              {
                  // Matching on code takes the first row returned. If several stockrooms share a
                  // code, which id comes back is not fixed.
                  String sqlStatement = "SELECT STOCKROOM_ID FROM STOCKROOM WHERE CODE = ? ";
                  stmt = con.prepareStatement(sqlStatement);
                  stmt.setString(1, stockRoomCode);
                  rs = stmt.executeQuery();
                  if (rs.next()) 
                  {
                      stockRoomID = rs.getLong(1);
                  }
              } catch (Exception e) 
              {
                  ExceptionHandlerServer.handle(e); 
                  return stockRoomID;
              }
              finally 
              {
                  DbUtils.close(rs, stmt);
              }
              return stockRoomID;
          }
          
       	 
	public double recalculateStockValueFIFO(long stockTransactionID , long stockReservationPerGradeID) throws ServerArchipelException {		
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// When no row matches, price 0 and currency id 0 are passed on to the conversion.
		double purchasePrice = 0;
		long currencyID = 0;
		
		try
		{			
			String sqlStatement = "select uif.purchaseprice, sup.currency_id \n" +
								  " from stocktransaction st join \n" +
								  "   uniqueitem ui on ui.uniqueitem_id = st.uniqueitem_link_id\n" +
								  "  join uniqueitemfixedinfo uif on uif.uniqueitem_id = ui.uniqueitem_id\n" +
								  "  join stockreservationpergrade srg on srg.stockreservationpergrade_id = st.stockreservationpergrade_id\n"+
								  " join stockdefinitionperitem sdi on srg.stockdefinitionperitem_id = sdi.stockdefinitionperitem_id\n" +
								  " join supplier sup on sup.supplier_id = sdi.defaultsupplier_id and st.stocktransaction_id = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, stockTransactionID);
			
			rs = stmt.executeQuery();
			if(rs.next())
			{
				purchasePrice = rs.getDouble(1);
				currencyID = rs.getLong(2);				
			}
			// The result set and statement are closed before the currency conversion call, so they
			// are not held open while it runs. The finally block closes them again.
			rs.close();
			stmt.close();
			// The price is converted from the default supplier's currency into the plant currency.
			// The second parameter is not used by this method.
			purchasePrice = stockRoomService.convertToPlantCurrency(purchasePrice , new Currency(currencyID)); 
		} 
		catch (Exception e) 
		{
			// If the failure happens after the row was read, the returned price is the unconverted
			// purchase price.
			ExceptionHandlerServer.handle(e);
			return purchasePrice;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return purchasePrice;
	}
	
}
