package obvatia.dal.customer;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.StandardDeliveryAmntDetails;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.customer.TemporaryRentStop;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStandardDeliveryLine extends PDPOChild<StandardDeliveryLine> implements IPDStandardDeliveryLine
{
    private IPDSeason pdSeason;
    private IPDFreeOfChargeAdjustment pdFreeOfChargeAdjustment;
    
    /**
     * Builds StandardDeliveryLines from rs, whose columns come in the order of the select in getSDLToInvoice
     * (line, distribution point, product, delivery scheme, dates, season, free of charge quantities,
     * invoicefreqrelatedrentprice and the return-to-stock flag).
     */ 
    protected ArrayList getStandardDeliveryLinesFromRS(ResultSet rs, PreparedStatement stmtLoadAllSeasonWeeks, PreparedStatement stmtLoadAllFreeOfChargeAdjustmentLine, Date startDate, Date endDate, int invoiceFrequencyID) throws SQLException, ServerArchipelException 
    {
        // Returns an empty list, never null, when the result set has no rows.
        ArrayList result = new ArrayList();
        int index = 1;
        
        
        while (rs.next()) {
            // The column index restarts at 1 for every row; each read advances it, so the reads
            // below must stay in the exact order of the select list.
            index = 1;
            StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(index++));
            sdl.setProductListPerDistrPoint(new ProductListPerDistributionPoint(rs.getLong(index++)));
            sdl.getProductListPerDistrPoint().setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
            sdl.getProductListPerDistrPoint().getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(index++)));
            sdl.getProductListPerDistrPoint().setProduct(new Product(rs.getLong(index++)));
            sdl.getProductListPerDistrPoint().setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
            sdl.getProductListPerDistrPoint().setFinishingMethod(new FinishingMethod(rs.getLong(index++)));   
            sdl.setFixedRentQuantity(rs.getInt(index++));
            long dsID = rs.getLong(index++);
            // wasNull must be checked right after getLong, because getLong returns 0 for a SQL
            // NULL and 0 cannot be told apart from a real ID.
            if (rs.wasNull()) {                
                sdl.setDeliveryScheme(null);
                // With no delivery scheme, the frequency, offset week and code columns come back
                // null from the left outer join, so the index skips those three columns to stay
                // aligned with the date columns that follow.
                index += 3;
            }
            else {
                sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(dsID));
                sdl.getDeliveryScheme().setFrequency(rs.getInt(index++));
                sdl.getDeliveryScheme().setOffsetWeek(rs.getInt(index++));
                sdl.getDeliveryScheme().setCode(rs.getString(index++));
            }
            sdl.setDateActive(rs.getDate(index++));
            sdl.setDateInactive(rs.getDate(index++));
            long idSeason = rs.getLong(index++);
            if (rs.wasNull()) {
                sdl.setSeason(null);
            }
            else {
                sdl.setSeason(new Season(idSeason));
                // Without a prepared season-week statement, weeks are loaded per season through
                // pdSeason. The prepared statement is only created for in-advance runs, so it is
                // reused for every row there.
                if(stmtLoadAllSeasonWeeks==null)
                    sdl.getSeason().setAllWeeks(pdSeason.loadAllSeasonWeeks(sdl.getSeason().getID()));
                else
                    sdl.getSeason().setAllWeeks(pdSeason.loadAllSeasonWeeksAsInts(stmtLoadAllSeasonWeeks,sdl.getSeason().getID()));
            }
            sdl.setQtyFreeOfCharge(rs.getInt(index++));
            sdl.setFreeQtyFrequency(rs.getInt(index++));
            // Every line gets the same invoiceFrequencyID passed in by the caller, not a value
            // read from the row.
            sdl.getProductListPerDistrPoint().setFreeQtyFrequencyFromCustomerActivities(invoiceFrequencyID);
            sdl.setProductListPerCustomer(new ProductListPerCustomer());            
            // Only the exact value "Y" counts as true; null or any other value gives false.
            sdl.getProductListPerCustomer().setInvoiceFreqRelatedRentPrice("Y".equals(rs.getString(index++)));
            sdl.getProductListPerCustomer().setAllowReturnToStock(rs.getInt(index++));
            
            // Load all Collection<TemporaryDeliveryStop>
            sdl.setTemporaryDeliveryStops(genericLoadAll(sdl.getID(), TemporaryDeliveryStop.class));

            // Load all Collection<TemporaryRentStop>
            sdl.setTemporaryRentStops(genericLoadAll(sdl.getID(), TemporaryRentStop.class));
            
            //Load all Collection<FreeOfChargeAdjustmentPerWeek>
            if(stmtLoadAllFreeOfChargeAdjustmentLine!=null){
                
                sdl.getProductListPerDistrPoint().setAllFreeOfChargeAdjustmentsPerWeeks(pdFreeOfChargeAdjustment.loadAllFreeOfChargeAdjustmentsPerWeeks(stmtLoadAllFreeOfChargeAdjustmentLine, sdl.getProductListPerDistrPoint().getID(), startDate, endDate));
            }
            
            result.add(sdl);
        }

       return result;
    }

    /**
     * Get a list of StandardDelivery lines to invoice for the given ProductListPerCustomerID.
     * @param plpcID 
     * @return ArrayList of StandardDeliveryLines
     * @throws ServerArchipelException 
     */
    @Override
    public ArrayList getSDLToInvoice(long plpcID, Date startDate, Date endDate) throws ServerArchipelException {
    
        return getSDLToInvoice(plpcID, startDate, endDate, false, 0);
    }
    
    @Override
  public ArrayList getSDLToInvoice(long plpcID, Date startDate, Date endDate, boolean forInAdvanceBDE, int invoiceInactiveCPLProducts)
  throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    PreparedStatement stmtLoadAllSeasonWeeks = null;
    
    try {
      // The season-week statement is prepared once here and shared across all rows. The finally
      // block closes it.
      if(forInAdvanceBDE)
        stmtLoadAllSeasonWeeks = con.prepareStatement("select WEEKNUMBER from SEASONWEEK where SEASON_ID = ? order by WEEKNUMBER");
      String sqlStatement = "select SDL.STANDARDDELIVERYLINE_ID, " +
            "SDL.PRODUCTLISTPERDISTRIBPOINT_ID, " +
            "PLPDP.DISTRIBUTIONPOINT_ID, " +
            "DIP.COSTCENTER_ID, " +
            "PLPDP.PRODUCT_ID, " +
            "PLPDP.SIZEDEFINITION_ID, " +
            "PLPDP.FINISHINGMETHOD_ID, " +
            "SDL.FIXEDRENTQUANTITY, " +
            "SDL.DELIVERYSCHEME_ID, " +
            "DS.FREQUENCY, " +
            "DS.OFFSETWEEK, " +
            "DS.CODE, " +
            "SDL.DATEACTIVE, " +
            "SDL.DATEINACTIVE, " +
            "SDL.SEASON_ID, " +
            "SDL.QTYFREEOFCHARGE, " +
            "SDL.FREEQTYFREQUENCY," +
            "(select plpc.invoicefreqrelatedrentprice\n" +
            "                             from productlistpercustomer plpc\n" +
            "                             where sdl.productlistpercustomer_id = plpc.productlistpercustomer_id) \n" +
            (hasTextileControlling() ?
            ",(select 1 from nobudgetdepartment nb, productlistpercustomer plpc \n" +
            "                             where nb.customerbudgetdefinition_id = plpc.customerbudgetdefinition_id\n" +
            "                             and plpc.productlistpercustomer_id = SDL.PRODUCTLISTPERCUSTOMER_ID\n" +
            "                             and nb.department_id = dip.department_id) " : ", 0 ")+
            "from STANDARDDELIVERYLINE SDL " +
            " left outer join DELIVERYSCHEME DS " +
            " on SDL.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID , " +
            "PRODUCTLISTPERDISTRIBPOINT PLPDP, " +
            "DISTRIBUTIONPOINT DIP, " +
            "department dep, " +
            "productlistpercustomer plpc "+
            "where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID " +
            "and PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID  "+
            "and plpdp.product_id = plpc.product_id \n" +
            "   and (plpdp.sizedefinition_id = plpc.sizedefinition_id) \n" +
            "   and dip.department_id = dep.department_id \n" +
            "   and dep.customer_id = plpc.customer_id \n" +
            "   and plpdp.finishingmethod_id = plpc.finishingmethod_id \n" +
            "   and plpc.productlistpercustomer_id = ? " +
            " and ((SDL.DATEACTIVE <= ? and SDL.DATEINACTIVE >= ?) or " +
            "(SDL.DATEACTIVE >= ? ) " + 
            (invoiceInactiveCPLProducts == 1 ?  " or (select SUM(RQA.QUANTITY) from RENTALQTYADJUSTMENT " + 
                        "RQA where RQA.ADJUSTMENTDATE <= ? " + 
                        "and RQA.PRODUCTLISTPERDISTRIBPOINT_ID = SDL.PRODUCTLISTPERDISTRIBPOINT_ID " +
                        "and RQA.SAMPLEITEM = ?) > 0 " : "") + (invoiceInactiveCPLProducts == 2 ?  
                            " or (select SUM(OSIA.QUANTITY) from ONSITEINVENTORYADJUSTMENT OSIA where OSIA.INVENTORYDATE <= ? " +  
                               "and OSIA.PRODUCTLISTPERDISTRIBPOINT_ID = SDL.PRODUCTLISTPERDISTRIBPOINT_ID) > 0 " : "")+")"
            + " and sdl.dateactive >= plpc.dateactive and sdl.dateactive < plpc.dateinactive "
            + (forInAdvanceBDE ? "and DIP.ACTIVE = 'Y' " : "")
            + " order by " + (forInAdvanceBDE ? "DS.CODE" : "DS.FREQUENCY");
      // Parameter order follows the placeholders: plpcID, startDate three times, then the extra
      // ones for the chosen invoiceInactiveCPLProducts mode.
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, plpcID);
      stmt.setDate(2, startDate);
      stmt.setDate(3, startDate);
      stmt.setDate(4, startDate);
      
      // Mode 1 binds two more parameters (a date and the sample-item flag "N"). Mode 2 binds one
      // date. Any other value binds none, matching the SQL built above.
      int index = 5;
      if (invoiceInactiveCPLProducts == 1) {
        // The adjustment cutoff is moved to the last day of endDate's week, so adjustments made
        // later in that week are still counted.
        stmt.setDate(index++, ABSUtil.getDateLastDayOfWeek(endDate));
        stmt.setString(index++, "N");    
      }
      else if (invoiceInactiveCPLProducts == 2) {
        stmt.setDate(index++, ABSUtil.getDateLastDayOfWeek(endDate));  
      }

      rs = stmt.executeQuery();
      return getStandardDeliveryLinesFromRS(rs, stmtLoadAllSeasonWeeks);
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        DbUtils.close(rs, stmt);
        if(stmtLoadAllSeasonWeeks!=null)
            stmtLoadAllSeasonWeeks.close();
      } catch(Exception e) { ExceptionHandlerServer.handle(e); }
    }
    // Reached only when an SQLException was passed to the handler without being rethrown.
    return null;
  }

    /**
     * With line false, ID is a STANDARDDELIVERY ID, resolved to a customer through its
     * distribution point and department. With line true, ID is a PRODUCTLISTPERCUSTOMER ID.
     */
    public long findCustomerID(long ID, boolean line) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList resultArrayList = null;
        String sqlStatement = null;

        try {
            if (!line) {
                sqlStatement="select DEPARTMENT.CUSTOMER_ID from STANDARDDELIVERY, DISTRIBUTIONPOINT, " +
                        "DEPARTMENT where STANDARDDELIVERY.STANDARDDELIVERY_ID = ? " +
                        "and STANDARDDELIVERY.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID " +
                        "and DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID ";
            }
            else {
                sqlStatement="select CUSTOMER_ID from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ? ";
            }

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, ID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getLong(1);
            }
            else {
                // Returns -1 when no row matches, and also after a handled exception.
                return -1;
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return -1;
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        throw new UnsupportedOperationException("Method PDStandardDeliveryLine.getCollection() not implemented");
    }

  /**
   * Binds the insert or update parameters in column order. On create the new ID takes the first
   * slot. On update the line's own ID takes the last slot, for the where clause.
   */
  public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {
    long id = 0;
    int index = 1;
    StandardDeliveryLine sdl = (StandardDeliveryLine)po;
    if (createOperation) {
      try {
        // The new ID is taken before binding. Any failure here, including while relinking amount
        // details, is reported as a failure to get the next ID.
        id = getTableNextID(Transaction.getConnection(), "STANDARDDELIVERYLINE");
        if(sdl.getAllAmountsDetails() != null){
          Iterator amountsIterator = sdl.getAllAmountsDetails().iterator();
          while(amountsIterator.hasNext()){
            StandardDeliveryAmntDetails sdld = (StandardDeliveryAmntDetails)amountsIterator.next();
            sdld.setStandardDeliveryLine(sdl);
            // Amount details are pointed at this line and reset to ID -1, so they count as new
            // records under the new line.
            sdld.setID(-1);
          }
        }
      } catch(Exception ex) {
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));}

      stmt.setLong(index++, id);
      po.setID(id);
    }
    stmt.setLong(index++, sdl.getStandardDelivery().getID());
    stmt.setLong(index++, sdl.getProductListPerDistrPoint().getID());
    stmt.setString(index++, sdl.getLocation());
    stmt.setString(index++, sdl.getRemarkForPackingInstructions());
    if (sdl.getSeason() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, sdl.getSeason().getID());
    }
    stmt.setInt(index++, sdl.getFixedRentQuantity());
    stmt.setDate(index++, sdl.getDateActive());
    stmt.setDate(index++, sdl.getDateInactive());
    
    if (sdl.getDeliveryScheme() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, sdl.getDeliveryScheme().getID());
    }
    // -1 marks a line with no product list per customer and is stored as NULL.
    if (sdl.getProductListPerCustomerID() == -1L) {
        stmt.setNull(index++, Types.NUMERIC);        
    }
    else {
        stmt.setLong(index++, sdl.getProductListPerCustomerID());        
    }
    
    stmt.setLong(index++, sysUserID);
    // The change timestamp is taken from the server clock at the moment of binding.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    stmt.setInt(index++, sdl.getQtyFreeOfCharge());
    stmt.setInt(index++, sdl.getFreeQtyFrequency());
    
    stmt.setString(index++, sdl.isAverageBasedStandard() ? "Y" : "N");//AVERAGEBASEDSTANDARD,
    stmt.setString(index++, sdl.isRenewal() ? "Y" : "N");
    stmt.setDate(index++, sdl.getRenewalStartDate());
    stmt.setDate(index++, sdl.getRenewalEndDate());
    // A renewal line ID of 0 means no renewal source and is stored as NULL.
    if(sdl.getRenewalStandardDeliveryLineID() == 0)
        stmt.setNull(index++, Types.NUMERIC);
    else
        stmt.setLong(index++, sdl.getRenewalStandardDeliveryLineID());
    
    if (sdl.getWebUser() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, sdl.getWebUser().getID());
    }

    stmt.setString(index++, sdl.isRecalculateMinStockQty() ? "Y" : "N");
    stmt.setString(index++, sdl.isRecalculateStdDeliveryQty() ? "Y" : "N");

    // Null min or max stock quantities are stored as NULL rather than 0.
    if (sdl.getMinStockQty() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setInt(index++, (Integer)sdl.getMinStockQty());
    }

    if (sdl.getMaxStockQty() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setInt(index++, (Integer)sdl.getMaxStockQty());
    }

    if (!createOperation)
      stmt.setLong(index++, po.getID());
    int rows = stmt.executeUpdate();
    // An update that touches no rows is raised as NO_DATA_FOUND, so a line that no longer exists
    // is not silently ignored.
    if (!createOperation && rows == 0)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    // Returns 0 for updates. Only creates return the new ID.
    return id;
  }

    @Override
    public long create(PreparedStatement stmt, long parentID, StandardDeliveryLine po, long sysUserID) throws SQLException
    {
        return createOrStore(stmt, parentID, po, sysUserID, true);
    }
    
    @Override
    public void store(PreparedStatement stmt, long parentID, StandardDeliveryLine po, long sysUserID) throws SQLException
    {
        createOrStore(stmt, parentID, po, sysUserID, false);
    }

    @Override
    protected String getErrorMessage(PersistentObject po)
    {
        StandardDeliveryLine sdl = (StandardDeliveryLine) po;
        // The message key text is followed directly by the line's ID.
        return getResourceBundle().getString("StandardDeliveryHist")+ sdl.getID();
    }

    @Override
    protected long getParentID(PersistentObject po)
    {
        StandardDeliveryLine sdl = (StandardDeliveryLine) po;
        // The parent of a delivery line is its standard delivery.
        return sdl.getStandardDelivery().getID();
    }
}
