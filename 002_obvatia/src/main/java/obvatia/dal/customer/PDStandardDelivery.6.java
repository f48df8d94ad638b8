package obvatia.dal.customer;

import obvatia.bl.HelperService;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.product.IPDWeighingCategory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
@SuppressWarnings("rawtypes")
public class PDStandardDelivery extends PersistenceDelegate<StandardDelivery> implements IPDStandardDelivery {
	
	private IPDPlantDepartment pdPlantDepartment;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDDepartment pdDepartment;
	private IPDWeighingCategory pdWeighingCategory;
	
  	@Override
	public ArrayList<StandardDelivery> getStandardDeliveries(long customerID, Date deliveryDate, boolean cleanReturn,
			String minPackingDepartmentCode, String maxPackingDepartmentCode,
			long minDepartmentNo, long maxDepartmentNo, long minDipNo,
			long maxDipNo, boolean truckLoadSort, final long deliveryPointID) throws ServerArchipelException
    {
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<StandardDelivery> resultArrayList = null;
        String sqlStatement = null;
        boolean isAllocationMethod = false;
        
        try {
        	// Any failure here is handed to the exception handler and leaves the allocation method
        	// off, so the bulk department filter is then skipped.
        	isAllocationMethod = ((BigDecimal) HelperService
					.getObjectByCode("customer", "allocationmethod", 1,
							new String[] { "customer_id" }, new Object[] { customerID })).intValue() > 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
        
        int allowNonBulkDepDelVar = getAllowNonBulkDepDelVarSS();
        
        boolean hasLoadOptimiser = hasLoadOptimiser();
        
        try
        {
          sqlStatement = "select DIP.DEPARTMENT_ID, SDL.DISTRIBUTIONPOINT_ID, SDL.STANDARDDELIVERY_ID, " +
              "SDL.SEQUENCENUMBER, SDL.PLANTDEPARTMENT_ID, SDL.TRANSPORTARTICLE_ID, SDL.DELIVERSTERILE, " +
              "SDL.GENERATEZEROLINES, SDL.NUMBEROFTRANSPORTARTICLES, SDL.LASTPACKINGDATE, " +
              "SDL.CORRECTSHORTAGES, SDL.CORRECTOVERDELIVERIES, SDL.TRUCKLOADPOSITION, SDL.WEIGHINGCATEGORY_ID, " +
              "SDL.COMBINEDTRANSPORTATIONNR, SDL.LINENREDUCTION, SDL.CONSUMPTIONDAYS, " + 
              "SDL.recalculateminstockqty, SDL.recalculatestddeliveryqty, SDL.allowrecalcplanneddata," +
              " SDL.MAXDAYSBEFORETOGENPACKN ";
          if(hasLoadOptimiser)
        	  sqlStatement += " , (SELECT TR.MAXFILLPERCENTAGE FROM TRANSPORTARTICLE TR " +
        	  		"WHERE TR.TRANSPORTARTICLE_ID = SDL.TRANSPORTARTICLE_ID), " +
        	  		" (SELECT TR.VOLUMEFACTOR FROM TRANSPORTARTICLE TR WHERE TR.TRANSPORTARTICLE_ID = SDL.TRANSPORTARTICLE_ID) ";
          String shortDipFieldString = getGenericTableFields("DIP", DistributionPoint.class);
          String shortDipDepFieldString = getGenericTableFields("DEP", Department.class);
          sqlStatement += ", " 
    		  		+ shortDipFieldString
    		  		+  ", " 
    		  		+ shortDipDepFieldString;
            // The select list ends without a trailing space after the generic field lists, so this
            // string must begin with "from" directly after the last field name; the DELIVERYDAY
            // subquery drops departments that have a delivery day on the weekday of the delivery
            // date.
            sqlStatement += "from STANDARDDELIVERY SDL left outer join PLANTDEPARTMENT PD on " +
                  "SDL.PLANTDEPARTMENT_ID = PD.PLANTDEPARTMENT_ID , DISTRIBUTIONPOINT DIP, " +
                  "DEPARTMENT DEP, DELIVERYPOINT DP  where SDL.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID " +
                  "and DIP.ACTIVE = 'Y' and DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and DEP.ACTIVE = 'Y' " +
                  "and DIP.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID and DEP.CUSTOMER_ID = ? and SDL.CLEANRETURN = ? " +
                  "and (nvl(PD.CODE, ' ') = ' ' or ( PD.CODE >= ? and PD.CODE <= ?)) and not exists " +
                  "(select DELIVERYDAY.DAY_ID from DELIVERYDAY, DAY where DELIVERYDAY.DEPARTMENT_ID = DEP.DEPARTMENT_ID " +
                  "and DELIVERYDAY.DAY_ID = DAY.DAY_ID and DAY.DAYNUMBER = ?) ";
            if (minDepartmentNo != -1)
              {
                  // The distribution point range is only applied inside the department range, so
                  // minDipNo is ignored whenever minDepartmentNo is -1.
                  sqlStatement += " and DEP.DEPARTMENTNUMBER >= ? and DEP.DEPARTMENTNUMBER <= ? ";
                  if (minDipNo != -1)
                  {
                      sqlStatement += " and DIP.DISTRIBUTIONPOINTNUMBER >= ? and DIP.DISTRIBUTIONPOINTNUMBER <= ? ";
                  }
              }
            
            if (deliveryPointID != -1) {
            	sqlStatement += " and DIP.DELIVERYPOINT_ID = ? ";
            }         	
            
            if(isAllocationMethod){
				// With the allocation method on and the setting at 0, only bulk delivery
				// departments or departments excluded from bulk delivery are returned; any other
				// setting value adds no filter.
				sqlStatement +=  (allowNonBulkDepDelVar == 0)?"and (DEP.BULKDELIVERIESDEPT = 'Y' or DEP.EXCLUDEFROMBULKDELIVERY = 'Y')":"";
			}
          if (truckLoadSort)
              sqlStatement += " order by SDL.TRUCKLOADPOSITION, DP.CODE, SDL.COMBINEDTRANSPORTATIONNR, " +
                      "DEP.DEPARTMENTNUMBER, DIP.DISTRIBUTIONPOINTNUMBER, SDL.SEQUENCENUMBER ";
          else
              sqlStatement += " order by DP.CODE, SDL.COMBINEDTRANSPORTATIONNR, DEP.DEPARTMENTNUMBER, " +
                      "DIP.DISTRIBUTIONPOINTNUMBER, SDL.SEQUENCENUMBER ";

          stmt = con.prepareStatement(sqlStatement);
          stmt.setLong(1, customerID);
          stmt.setString(2, cleanReturn?"Y":"N");
          stmt.setString(3, minPackingDepartmentCode);
          stmt.setString(4, maxPackingDepartmentCode);
          stmt.setInt(5, ABSUtil.getABSDayOfWeek(deliveryDate));
          // Bind positions must follow the exact order in which the optional conditions were
          // appended to the SQL; adding a condition in one place without the other shifts every
          // later parameter.
          int nextBind = 6;
          if (minDepartmentNo != -1)
          {
              stmt.setLong(nextBind, minDepartmentNo);
              nextBind++;
              stmt.setLong(nextBind, maxDepartmentNo);
              nextBind++;
              if (minDipNo != -1)
              {
                  stmt.setLong(nextBind, minDipNo);
                  nextBind++;
                  stmt.setLong(nextBind, maxDipNo);
                  nextBind++;
              }
          }
          
          if (deliveryPointID != -1) {
        	  stmt.setLong(nextBind, deliveryPointID);
              nextBind++;  
          }               
          rs = stmt.executeQuery();
          // The fetch size is only a capacity hint for the list, not the row count; zero still
          // yields an empty list.
          resultArrayList = new ArrayList<StandardDelivery>(rs.getFetchSize());
          long depID, dipID;
          Department dep = new Department(-1);
          DistributionPoint dip = new DistributionPoint(-1);
          StandardDelivery sd;
          long id;
          int idx = 0;
          while (rs.next())
          {
              idx = 1;
              depID = rs.getLong(idx++);
              dipID = rs.getLong(idx++);
              sd = new StandardDelivery(rs.getLong(idx++));
              sd.setSequenceNumber(rs.getByte(idx++));
              id = rs.getLong(idx++);
              // Plant department, weighing category, combined transportation number and
              // consumption days are set only when the column is not NULL, because getLong and
              // getInt return 0 for NULL.
              if (!rs.wasNull())
                  sd.setPlantDepartment(new PlantDepartment(id));

              sd.setTransportArticle(new TransportArticle(rs.getLong(idx++)));

              // These flag columns are compared as "Y" strings; a NULL value would throw here and
              // end the whole read through the catch block.
              sd.setDeliverSterile(rs.getString(idx++).equals("Y"));
              // The clean return flag is taken from the parameter because the query only returns
              // rows matching it.
              sd.setCleanReturn(cleanReturn);
              sd.setGeneratingZeroLines(rs.getString(idx++).equals("Y"));
              sd.setNumberOfTransportArticles(rs.getByte(idx++));
              sd.setLastPackingDate(rs.getDate(idx++));
              sd.setCorrectShortages(rs.getString(idx++).equals("Y"));
              sd.setCorrectOverDeliveries(rs.getString(idx++).equals("Y"));
              sd.setTruckLoadPosition(rs.getString(idx++));
              long wighingCategoryId = rs.getLong(idx++);
              if(!rs.wasNull()){
            	  sd.setWeighingCategory(new WeighingCategory(wighingCategoryId));
              }
              int nr = rs.getInt(idx++);
              if(!rs.wasNull()){
            	  sd.setCombinedTransportationNr(nr);
              }
              sd.setLinenReduction(rs.getInt(idx++));
              int day = rs.getInt(idx++);
              if (!rs.wasNull()) { 
            	  sd.setConsumptionDays(day);
              }
              sd.setRecalculateMinStockQty(rs.getString(idx++).equals("Y"));
              sd.setRecalculateStdDeliveryQty(rs.getString(idx++).equals("Y"));
              sd.setAllowRecalcPlannedData(rs.getInt(idx++));
              sd.setMaxDaysBeforeToGenPackN(rs.getInt(idx++));
              
              // The two transport article columns sit right after the fixed columns only when the
              // load optimiser subselects were added, so this read must stay under the same flag
              // as the select.
              if(hasLoadOptimiser){
            	  sd.getTransportArticle().setMaxFillPercentage(rs.getInt(idx++));
            	  sd.getTransportArticle().setVolumeFactor(rs.getDouble(idx++));
              }
              
              // department fields follow the distribution point fields in the select list
              if(dep.getID() != depID){
            	  dep = new Department(depID);
            	  // The department block starts after all distribution point columns, so its
            	  // offset is idx plus the distribution point field count; changing the select
            	  // order of the two generic field lists breaks both reads.
            	  pdDepartment.readDataIntoObject(rs,dep, idx + pdDistributionPoint.getTableFieldsCount() );	
              }
              if(dip.getID() != dipID){
            	  dip = new DistributionPoint(dipID);
            	  pdDistributionPoint.readDataIntoObject(rs, dip,idx);
            	  dip.setDepartment(dep);
              }
	          sd.setDistributionPoint(dip);
	          resultArrayList.add(sd);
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

        // On any exception the handler is called and null may be returned instead of a list.
        return resultArrayList;
    }

    /**
     * Reads the setting ALLOWNONBULKDEPDELVAR and falls back to 0 if it cannot be read, logging
     * only.
     */
    private int getAllowNonBulkDepDelVarSS() {
		int allowNonBulkDepDelVar = 0;
		try {
			allowNonBulkDepDelVar = AppServer.getIntSettingValue("ALLOWNONBULKDEPDELVAR");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		return allowNonBulkDepDelVar;
	}

	/**
	 * Returns the first matching standard delivery ID of any distribution point of the customer,
	 * or -1 when there is none; no ordering is applied.
	 */
	@Override
	public long getDeliveryStandardForCustomer(long customerID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try
        {
            sqlStatement = "SELECT STANDARDDELIVERY_ID from STANDARDDELIVERY, DISTRIBUTIONPOINT, DEPARTMENT " + 
                        "where STANDARDDELIVERY.distributionpoint_id = DISTRIBUTIONPOINT.distributionpoint_id " + 
            			"and DISTRIBUTIONPOINT.department_id = DEPARTMENT.department_id " + 
                        "and DEPARTMENT.customer_id = ? ";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (rs.next())
            {
                return rs.getLong(1);
            }

        }
        catch (SQLException e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return -1;
    }

    /**
     * Returns the standard deliveries of one distribution point and sequence whose last packing
     * date equals the given date, each filled through loadInfo.
     */
    @Override
    public ArrayList getDeliveryStandardsForPackingNote(long distributionpoint_id, int sequence, final Date date) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList resultArrayList = null;
        String sqlStatement = null;
        long id = 0;
        try
        {
            sqlStatement = "SELECT STANDARDDELIVERY_ID FROM STANDARDDELIVERY " + 
                        "WHERE DISTRIBUTIONPOINT_ID = ? AND SEQUENCENUMBER = ? AND LASTPACKINGDATE = ? ";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, distributionpoint_id);
            stmt.setInt(2, sequence);
            stmt.setDate(3, date);
            rs = stmt.executeQuery();
            resultArrayList = new ArrayList();

            StandardDelivery sd;
            while (rs.next())
            {
                sd = new StandardDelivery(rs.getLong(1));
                loadInfo(sd);
                resultArrayList.add(sd);
            }
        }

        catch (SQLException e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return resultArrayList;
    }

    /**
     * Same as the three argument form without loading the plant department.
     */
    @Override
    public StandardDelivery getDeliveryStandard(long distributionpoint_id, byte sequence)
            throws ServerArchipelException
    {
    	return getDeliveryStandard(distributionpoint_id,sequence,false);
    }
    
    @Override
    public StandardDelivery getDeliveryStandard(long distributionpoint_id, byte sequence, boolean loadPlantDept)
            throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StandardDelivery sd = null;
        String sqlStatement = null;
        long id = 0;
        try
        {
            sqlStatement = "SELECT SD.STANDARDDELIVERY_ID, SD.WEIGHINGCATEGORY_ID,  " +  
            			   getGenericTableFields("W", WeighingCategory.class) + 
            			   (loadPlantDept?","+getGenericTableFields("PD", PlantDepartment.class):"") + 
            			   " FROM STANDARDDELIVERY SD " +
            			   "left outer join WEIGHINGCATEGORY W ON W.WEIGHINGCATEGORY_ID = SD.WEIGHINGCATEGORY_ID" +  
            			   (loadPlantDept?" left outer join PLANTDEPARTMENT PD ON PD.PLANTDEPARTMENT_ID = SD.PLANTDEPARTMENT_ID":"") +
                           " WHERE SD.DISTRIBUTIONPOINT_ID = ? AND SD.SEQUENCENUMBER = ? ";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, distributionpoint_id);
            stmt.setInt(2, sequence);
            rs = stmt.executeQuery();
            if (rs.next())
            {
                sd = new StandardDelivery(rs.getLong(1));
                // wasNull must be checked before loadInfo, which may run other reads; the weighing
                // category columns start at column 3.
                long weighingCategoryID = rs.getLong(2);
                loadInfo(sd);
                if(!rs.wasNull()){
                	sd.setWeighingCategory(new WeighingCategory(weighingCategoryID));
	                pdWeighingCategory.readDataIntoObject(rs, sd.getWeighingCategory(), 3);
                }
                if(loadPlantDept) {
                	// Plant department columns follow the weighing category columns, so their
                	// offset is 3 plus that field count.
                	long plantDeptID = rs.getLong(3 + pdWeighingCategory.getTableFieldsCount());
	                if(!rs.wasNull()){
	                	sd.setPlantDepartment(new PlantDepartment(plantDeptID));
	                	pdPlantDepartment.readDataIntoObject(rs, sd.getPlantDepartment(), 3 + pdWeighingCategory.getTableFieldsCount());
	                }
                }
            // When no row matches, sd stays null and is returned as null.
            if(sd.getTransportArticle() != null)
            	genericLoadInfo(sd.getTransportArticle());
            }

        }
        catch (SQLException e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return sd;
    }

    /**
	 * This method might return first product by sorting UNSORTED!
	 */
	@Override
	public long getFirstProductOfDeliveryStandard(final long distributionPointID, final byte sequenceNumber) 
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
         String sqlStatement = null;
         try{
        	 sqlStatement = "select p.product_id  from productlistperdistribpoint p, standarddelivery s, " + 
        	 				"standarddeliveryline l where s.distributionpoint_id = ? and " + 
        	 				"s.sequencenumber = ? and  s.standarddelivery_id = l.standarddelivery_id and " + 
        	 				" l.productlistperdistribpoint_id = p.productlistperdistribpoint_id ";
        	 stmt = con.prepareStatement(sqlStatement);
        	 stmt.setLong(1, distributionPointID);
        	 stmt.setByte(2, sequenceNumber);
 			 rs = stmt.executeQuery();
 			 if(rs.next()){
 				return rs.getLong(1);
 			 }
         }
         catch (SQLException e)
         {
             ExceptionHandlerServer.handle(e);
         }
         finally
         {
             DbUtils.close(rs, stmt);
         }
         return -1;
	}

	/**
	 * Returns one standard delivery ID of the distribution point, or -1; with several rows the
	 * choice is not ordered.
	 */
	@Override
	public long getDeliveryStandardForDistributionPoint(long distributionpointID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
         String sqlStatement = null;
         try{
        	 sqlStatement = "SELECT STANDARDDELIVERY_ID from STANDARDDELIVERY where STANDARDDELIVERY.distributionpoint_id = ? ";
        	 stmt = con.prepareStatement(sqlStatement);
        	 stmt.setLong(1, distributionpointID);
        	 rs = stmt.executeQuery();
        	 if(rs.next()){
        		 return rs.getLong(1);
        	 }
         }
         catch (SQLException e)
         {
             ExceptionHandlerServer.handle(e);
         }
         finally
         {
             DbUtils.close(rs, stmt);
         }
         return -1;
	}


    /**
     * Maps a property name to its qualified column name; matching is case sensitive and an unknown
     * name throws IllegalArgumentException.
     */
    @Override
    public String getDBColumnByProperty(String property)
    {
        if (property.equals("distributionpoint_id"))
            return "STANDARDDELIVERY.DISTRIBUTIONPOINT_ID";
        else if (property.equals("sequencenumber"))
            return "STANDARDDELIVERY.SEQUENCENUMBER";
        else if(property.equals("DEPARTMENTNUMBER"))
            return "DEPARTMENT.DEPARTMENTNUMBER";
        else if(property.equals("DEPARTMENTDESCRIPTION"))
            return "DEPARTMENT.DESCRIPTION";
        else if(property.equals("DISTRIBUTIONPOINTNUMBER"))
            return "DISTRIBUTIONPOINT.DISTRIBUTIONPOINTNUMBER";
        else if(property.equals("DISTRIBUTIONPOINTDESCRIPTION"))
            return "DISTRIBUTIONPOINT.DESCRIPTION";
        else if(property.equals("SEQUENCENUMBER"))
            return "STANDARDDELIVERY.SEQUENCENUMBER";
        else if(property.equals("DELIVERSTERILE"))
            return "STANDARDDELIVERY.DELIVERSTERILE";
        else if(property.equals("CLEANRETURN"))
            return "STANDARDDELIVERY.CLEANRETURN";
        else if(property.equals("GENERATEZEROLINES"))
            return "STANDARDDELIVERY.GENERATEZEROLINES";
        else if(property.equals("NUMBEROFTRANSPORTARTICLES"))
            return "STANDARDDELIVERY.NUMBEROFTRANSPORTARTICLES";
        else if(property.equals("LASTPACKINGDATE"))
            return "STANDARDDELIVERY.LASTPACKINGDATE";
        else if(property.equals("CORRECTSHORTAGES"))
            return "STANDARDDELIVERY.CORRECTSHORTAGES";
        else if(property.equals("NUMBEROFTRANSPORTARTICLES"))
            return "STANDARDDELIVERY.NUMBEROFTRANSPORTARTICLES";
        else if(property.equals("CORRECTOVERDELIVERIES"))
            return "STANDARDDELIVERY.CORRECTOVERDELIVERIES";
        else if(property.equals("TRUCKLOADPOSITION"))
            return "STANDARDDELIVERY.TRUCKLOADPOSITION";
        else if(property.equals("PLANTDEPARTMENTCODE"))
            return "PLANTDEPARTMENT.CODE";
        else if(property.equals("PLANTDEPARTMENTDESCRIPTION"))
            return "PLANTDEPARTMENT.DESCRIPTION";
        else if(property.equals("TRANSPORTARTICLECODE"))
        	return "TRANSPORTARTICLE.CODE";
        else if(property.equals("WeighingCategory"))
            return "WEIGHINGCATEGORY.CODE";
        else if(property.equals("AllowRecalcPlannedData"))
        	return "STANDARDDELIVERY.ALLOWRECALCPLANNEDDATA";
        else if(property.equals("CombinedTransportationNr"))
            return "STANDARDDELIVERY.COMBINEDTRANSPORTATIONNR";
        else if(property.equals("CostCenterCode"))
        	return "COSTCENTER.CODE";
        else if(property.equals("CostCenterDesc"))
        	return "COSTCENTER.DESCRIPTION";
        else if(property.equals("CostCenterGroupCode"))
        	return "COSTCENTERGROUP.CODE";
        else if(property.equals("CostCenterGroupDesc"))
        	return "COSTCENTERGROUP.DESCRIPTION";
        else
        	throw new IllegalArgumentException("Wrong property : " + property);
    }
 
}
