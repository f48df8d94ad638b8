package obvatia.dal.customer;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.customer.TemporaryRentStop;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStandardDeliveryLine extends PDPOChild<StandardDeliveryLine> implements
        IPDStandardDeliveryLine {
    private IPDSeason pdSeason;
    
    
    
    
    /**
     * Moves the start and end dates of every standard delivery line of this customer at this route
     * stop from prevDateActive to newActiveDate. Lines whose start and end dates then fall on the
     * same day are deleted. All steps use the connection from Transaction, so they share its
     * commit or rollback.
     */
    @Override
    public void updateAllDeliveryStandardLinesStartDate(long customerID, long routeStopID, long drivingDayID, Date newActiveDate, Date prevDateActive) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {            
            //Actiondatum steeds verleggen
            String sqlStatement = /*@formatter:off*/
               "update standarddeliveryline sdll\n" +
               "   set sdll.timestamp     = ?,\n" +
               "       sdll.systemuser_id = ?,\n" +
               "       sdll.dateactive    = LEAST(?, sdll.dateinactive)\n" +
               " where sdll.standarddeliveryline_id in\n" +
               "       (select sdl.standarddeliveryline_id\n" +
               "          from standarddelivery       sd,\n" +
               "               standarddeliveryline   sdl,\n" +
               "               productlistpercustomer plpc,\n" +
               "               routestop rs\n" +
               "         where sdl.standarddelivery_id = sd.standarddelivery_id\n" +
               "           and sdl.productlistpercustomer_id = plpc.productlistpercustomer_id\n" +
               "           and ( nvl(rs.deliverypoint_id,0)=0 \n"+
               "                 or (select dp.deliverypoint_id from distributionpoint dp where dp.distributionpoint_id = sd.distributionpoint_id) = rs.deliverypoint_id\n"+
               "               )\n" +
               "           and rs.routestop_id = ?\n" +
               "           and plpc.customer_id = ?\n" +
               "           and sdl.deliveryscheme_id in\n" +
               "               (select dss.deliveryscheme_id\n" +
               "                  from deliveryschemesperstop dss\n" +
               "                 where dss.routestop_id = rs.routestop_id\n" +
               "                   and dss.customer_id = ?)\n" +
               "           and (sdl.dateactive = ?            or (sdl.dateactive <= ? and sdl.dateactive>= ?)))";
             /*@formatter:on*/
            stmt = con.prepareStatement(sqlStatement);
            // The order of these binds must follow the placeholders: timestamp, user, new date,
            // route stop, then customer twice (plan customer and scheme-per-stop customer), then
            // the three date filters.
            int idx = 1;
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, getSession().getSysUserProfile().getID());
            stmt.setDate(idx++, newActiveDate);
            stmt.setLong(idx++, routeStopID);
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, customerID);
            stmt.setDate(idx++, prevDateActive);
            stmt.setDate(idx++, prevDateActive);
            stmt.setDate(idx++, newActiveDate);
            stmt.executeUpdate();
            stmt.close();         
            
            //Ook inactiedatum verleggen
            sqlStatement =
             /*@formatter:off*/
            "update standarddeliveryline sdll\n" +
            "   set sdll.timestamp     = ?,\n" +
            "       sdll.systemuser_id = ?,\n" +
            "       sdll.dateinactive    = GREATEST(?, sdll.dateactive)\n" +
            " where sdll.standarddeliveryline_id in\n" +
            "       (select sdl.standarddeliveryline_id\n" +
            "          from standarddelivery       sd ,\n" +
            "               standarddeliveryline   sdl,\n" +
            "               productlistpercustomer plpc, \n" +
            "               routestop rs\n" +
            "         where sdl.standarddelivery_id = sd.standarddelivery_id\n" +
            "           and sdl.productlistpercustomer_id = plpc.productlistpercustomer_id\n" +
            "           and ( nvl(rs.deliverypoint_id,0)=0 \n"+
            "                 or (select dp.deliverypoint_id from distributionpoint dp where dp.distributionpoint_id = sd.distributionpoint_id) = rs.deliverypoint_id\n"+
            "               )\n" +
            "           and rs.routestop_id = ?\n" +
            "           and plpc.customer_id = ?\n" +
            "           and sdl.deliveryscheme_id in\n" +
            "               (select dss.deliveryscheme_id\n" +
            "                  from deliveryschemesperstop dss\n" +
            "                 where dss.routestop_id = rs.routestop_id\n" +
            "                   and dss.customer_id = ?)\n" +
            "           and (sdl.dateinactive = ?           or (sdl.dateinactive <=? and sdl.dateinactive>=?)))";
             /*@formatter:on*/
            stmt = con.prepareStatement(sqlStatement);
            idx = 1;
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, getSession().getSysUserProfile().getID());
            // One day before the new start date, the value written as the new end date.
            stmt.setDate(idx++, ABSUtil.getDatePlusDays(newActiveDate, -1));    
            stmt.setLong(idx++, routeStopID);
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, customerID);
            // The exact-match filter looks for ends one day before the old start. The range filter
            // still uses the undecremented prevDateActive and newActiveDate.
            stmt.setDate(idx++, ABSUtil.getDatePlusDays(prevDateActive, -1));   
            stmt.setDate(idx++, prevDateActive);
            stmt.setDate(idx++, newActiveDate);
            stmt.executeUpdate();
            stmt.close();
                    
            //De start en einddatum zijn gelijk geworden bij het verleggen, indien de beide datums verschuld werden.
            //Verwijder in dit geval een ook al de tijdelijke rentedinges, die nu onnodig worden.
            sqlStatement = "delete from temporarydeliverystop tds\n" +
                    " where tds.standarddeliveryline_id in\n" +
                    "       (select sdl.standarddeliveryline_id\n" +
                    "          from standarddelivery       sd,\n" +
                    "               standarddeliveryline   sdl,\n" +
                    "               productlistpercustomer plpc,\n" +
                    "               routestop              rs\n" +
                    "         where sdl.standarddelivery_id = sd.standarddelivery_id\n" +
                    "           and sdl.productlistpercustomer_id =\n" +
                    "               plpc.productlistpercustomer_id\n" +
                    "           and (nvl(rs.deliverypoint_id, 0) = 0 or\n" +
                    "               (select dp.deliverypoint_id\n" +
                    "                   from distributionpoint dp\n" +
                    "                  where dp.distributionpoint_id = sd.distributionpoint_id) =\n" +
                    "               rs.deliverypoint_id)\n" +
                    "           and rs.routestop_id = ?\n" +
                    "           and plpc.customer_id = ?\n" +
                    "           and sdl.deliveryscheme_id in\n" +
                    "               (select dss.deliveryscheme_id\n" +
                    "                  from deliveryschemesperstop dss\n" +
                    "                 where dss.routestop_id = rs.routestop_id\n" +
                    "                   and dss.customer_id = ?)\n" +
                    "           and trunc(sdl.dateactive) = trunc(sdl.dateinactive))";          
            stmt = con.prepareStatement(sqlStatement);
            idx = 1;
            stmt.setLong(idx++, routeStopID);
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, customerID);
            stmt.executeUpdate();
            
            sqlStatement = "delete from temporaryrentstop trs\n" +
                    " where trs.standarddeliveryline_id in\n" +
                    "       (select sdl.standarddeliveryline_id\n" +
                    "          from standarddelivery       sd,\n" +
                    "               standarddeliveryline   sdl,\n" +
                    "               productlistpercustomer plpc,\n" +
                    "               routestop              rs\n" +
                    "         where sdl.standarddelivery_id = sd.standarddelivery_id\n" +
                    "           and sdl.productlistpercustomer_id =\n" +
                    "               plpc.productlistpercustomer_id\n" +
                    "           and (nvl(rs.deliverypoint_id, 0) = 0 or\n" +
                    "               (select dp.deliverypoint_id\n" +
                    "                   from distributionpoint dp\n" +
                    "                  where dp.distributionpoint_id = sd.distributionpoint_id) =\n" +
                    "               rs.deliverypoint_id)\n" +
                    "           and rs.routestop_id = ?\n" +
                    "           and plpc.customer_id = ?\n" +
                    "           and sdl.deliveryscheme_id in\n" +
                    "               (select dss.deliveryscheme_id\n" +
                    "                  from deliveryschemesperstop dss\n" +
                    "                 where dss.routestop_id = rs.routestop_id\n" +
                    "                   and dss.customer_id = ?)\n" +
                    "           and trunc(sdl.dateactive) = trunc(sdl.dateinactive))";
            DbUtils.close(stmt);
            stmt = con.prepareStatement(sqlStatement);
            idx = 1;
            stmt.setLong(idx++, routeStopID);
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, customerID);
            stmt.executeUpdate();   
           
            // Runs last, after the temporary stop rows that reference these lines are gone. trunc
            // compares calendar days only, so a time part does not keep a line alive.
            sqlStatement = "delete from standarddeliveryline sdl2 where \n"+
                    "sdl2.standarddeliveryline_id in (                     \n"+
                    "        select sdl.standarddeliveryline_id\n" +
                    "  from standarddelivery       sd,\n" +
                    "       standarddeliveryline   sdl,\n" +
                    "       productlistpercustomer plpc,\n" +
                    "       routestop              rs\n" +
                    " where sdl.standarddelivery_id = sd.standarddelivery_id\n" +
                    "   and sdl.productlistpercustomer_id = plpc.productlistpercustomer_id\n" +
                    "   and (nvl(rs.deliverypoint_id, 0) = 0 or\n" +
                    "       (select dp.deliverypoint_id\n" +
                    "           from distributionpoint dp\n" +
                    "          where dp.distributionpoint_id = sd.distributionpoint_id) =\n" +
                    "       rs.deliverypoint_id)\n" +
                    "   and rs.routestop_id = ?\n" +
                    "   and plpc.customer_id = ?\n" +
                    "   and sdl.deliveryscheme_id in\n" +
                    "       (select dss.deliveryscheme_id\n" +
                    "          from deliveryschemesperstop dss\n" +
                    "         where dss.routestop_id = rs.routestop_id\n" +
                    "           and dss.customer_id = ?)    \n" +
                    "   and trunc(sdl.dateactive) = trunc(sdl.dateinactive)\n" +               
                    ")";
            DbUtils.close(stmt);
            stmt = con.prepareStatement(sqlStatement);
            idx = 1;
            stmt.setLong(idx++, routeStopID);
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, customerID);
            stmt.executeUpdate();       
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
        
    }
       
    
    /**
     * Any failure while asking the server for the module counts as the module being absent.
     */
    private boolean hasRelatedLoanBilling(){
        boolean hasRelatedLoanBilling = false;
        try{
            hasRelatedLoanBilling = AppServer.getInstance().hasModule("RELATEDLOANBILLING");
        }
        catch(Exception e){
            hasRelatedLoanBilling = false;
        }
        return hasRelatedLoanBilling;
    }
   
    
    /**
     * Return text (RemarkForPackingInstructions), or null if not found
     */
    @Override
    public String getPackingInstructionsForProduct(long distributionPointID, long productID,  long sizeDefinitionID, long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Date today = new Date(System.currentTimeMillis());
        try {
            try {
                String sqlStatement = /*@formatter:off*/
                    "select sdl.remarkforpackinginstructions\n" +
                    "  from standarddeliveryline sdl, productlistperdistribpoint plpd\n" +
                    " where sdl.productlistperdistribpoint_id =\n" +
                    "       plpd.productlistperdistribpoint_id\n" +
                    "   and plpd.product_id = ?\n" +
                    "   and plpd.sizedefinition_id = ?\n" +
                    "   and (? between sdl.dateactive and sdl.dateinactive)";/*@formatter:on*/
                // The fourth placeholder is either the given distribution point or, when the ID is
                // 0 or negative, the customer whose departments own the distribution point.
                if (distributionPointID > 0){
                    sqlStatement += " and plpd.distributionpoint_id =? "; 
                }
                else{
                    //hier moet je van de customer ID distributiepointen bepalen. 
                    sqlStatement +=  /*@formatter:off*/
                    " and plpd.distributionpoint_id in\n" +
                    "       (select dp.distributionpoint_id\n" +
                    "           from distributionpoint dp\n" +
                    "          where dp.distributionpoint_id = plpd.distributionpoint_id\n" +
                    "          and dp.department_id in\n" +
                    "                (select dep.department_id\n" +
                    "                   from department dep\n" +
                    "                  where dep.customer_id = ?)) ";
                    /*@formatter:on*/
                }
              
                stmt = con.prepareStatement(sqlStatement);    
                stmt.setLong(1, productID);
                stmt.setLong(2, sizeDefinitionID);
                stmt.setDate(3, today);
                if (distributionPointID > 0){
                    stmt.setLong(4, distributionPointID);    
                }
                else{
                    stmt.setLong(4, customerID);    
                }                
                rs = stmt.executeQuery();
                String instructions = null;
                // No ORDER BY, so when several lines match, which non-empty remark comes back
                // first is up to the database. Null and empty remarks are skipped. A failure
                // returns null, the same as no match.
                while (rs.next()) {
                   instructions =  rs.getString(1);
                   if ( instructions!= null &&  instructions.length()>0) return     instructions;      
                }      
                return null;
            } catch (Exception e) {
               ExceptionHandlerServer.handle(e);
               return null;
            }
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * selectIn is pasted into the IN list as text, so it must be SQL that yields standard delivery
     * line IDs.
     */
    private String getSqlDelAmount(String selectIn){
        return "select STANDARDDELIVERYLINE_ID, STANDARDDELIVERYAMOUNT.DAY_ID, DAY.DAYNUMBER, STANDARDDELIVERYAMOUNT.AMOUNT, STANDARDDELIVERYAMOUNT.PREVIOUSAMOUNT," +
                "  STANDARDDELIVERYAMOUNT.SYSTEMUSER_ID, STANDARDDELIVERYAMOUNT.TIMESTAMP" +
                "  from STANDARDDELIVERYAMOUNT , DAY" +
                " where   STANDARDDELIVERYAMOUNT.DAY_ID = DAY.DAY_ID AND  STANDARDDELIVERYLINE_ID in ("+  selectIn+")";
    }
    
    /**
     * Controleer of de SDL geactiveerd moet worden.
     */
    @Override
    public boolean isSDLOnlyNotActive(long stdDeliveryID, DeliveryVariations dv, Date deliveryDate)  throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;        
        boolean res = false;
        try {
              //maar als er een is actief is en de andere niet, dan geef je true terug.             
            String sqlStatement =  /*@formatter:off*/
              "SELECT 1, COUNT(1) " +                   
              "  FROM STANDARDDELIVERYLINE SDL, PRODUCTLISTPERDISTRIBPOINT PLPD " +
              " WHERE SDL.STANDARDDELIVERY_ID = ? " +
              "   AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID " +
              "   AND PLPD.DISTRIBUTIONPOINT_ID = ? " +
              "   AND PLPD.PRODUCT_ID = ? " +
              "   AND PLPD.SIZEDEFINITION_ID = ? " +
              "   AND PLPD.FINISHINGMETHOD_ID = ? " +
              "   AND SDL.DATEACTIVE <= ? " +
              "   AND SDL.DATEINACTIVE >= ? " +
              " UNION ALL " +  
              "SELECT 2, COUNT(1) " +
              "  FROM STANDARDDELIVERYLINE SDL, PRODUCTLISTPERDISTRIBPOINT PLPD " +
              " WHERE SDL.STANDARDDELIVERY_ID = ? " +
              "   AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID " +
              "   AND PLPD.DISTRIBUTIONPOINT_ID = ? " +
              "   AND PLPD.PRODUCT_ID = ? " +
              "   AND PLPD.SIZEDEFINITION_ID = ? " +
              "   AND PLPD.FINISHINGMETHOD_ID = ? " +
              "   AND NOT(SDL.DATEACTIVE <= ? AND SDL.DATEINACTIVE >= ?) " +
              " ORDER BY 1 ASC ";
               /*@formatter:on*/
                stmt = con.prepareStatement(sqlStatement);
                int idx = 1;
                stmt.setLong(idx++, stdDeliveryID);
                stmt.setLong(idx++, dv.getDistributionPoint().getID());  
                stmt.setLong(idx++, dv.getProduct().getID());  
                stmt.setLong(idx++, dv.getSizeDefinition().getID());  
                stmt.setLong(idx++, dv.getFinishingMethod().getID());  
                stmt.setDate(idx++, deliveryDate);
                stmt.setDate(idx++, deliveryDate);  
                
                stmt.setLong(idx++, stdDeliveryID);
                stmt.setLong(idx++, dv.getDistributionPoint().getID());  
                stmt.setLong(idx++, dv.getProduct().getID());  
                stmt.setLong(idx++, dv.getSizeDefinition().getID());  
                stmt.setLong(idx++, dv.getFinishingMethod().getID());  
                stmt.setDate(idx++, deliveryDate);
                stmt.setDate(idx++, deliveryDate);  
                
                rs = stmt.executeQuery();
                rs.next();
                // With any active line the answer is false and the second row is never read.
                res = rs.getInt(2)==0; // zijn er 0 actieve SDL's dan kan er niets worden geactiveerd. 
                
                if (res){
                    rs.next();
                    res = rs.getInt(2)>0; // zijn er wel niet actieve SDL's dan moet er wel iets worden geactiveerd. 
                }                
        } catch (SQLException sqle) {
            // The error is passed to the handler and res keeps its value so far, false if the
            // query itself failed.
            ExceptionHandlerServer.handle(sqle);   
        } finally {
            DbUtils.close(rs, stmt);
        }   
        return res;
    }
    
    

    
           
    /**
     * Fetches all SDL's of the given delivery point that are active on the given date,
     * including their product group with its description in the given language.
     * 
     * @param deliveryPointID ID of the delivery point from which you want SDLs
     * @param date date to check validity of SDLs
     * @param languageID language of the product group description
     */
    @Override
    public List<StandardDeliveryLine> getMatchingSDLForDeliverypoint(long deliveryPointID, Date date, long languageID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;        
        try {
            try {
                String sqlStatement = "" /*@formatter:off*/
                    + " select SDL.STANDARDDELIVERYLINE_ID, SDL.PRODUCTLISTPERDISTRIBPOINT_ID, " 
                        + " PLPDP.DISTRIBUTIONPOINT_ID, DIP.COSTCENTER_ID, "
                        + " PLPDP.PRODUCT_ID, PLPDP.SIZEDEFINITION_ID, PLPDP.FINISHINGMETHOD_ID, SDL.FIXEDRENTQUANTITY, "
                        + " SDL.DELIVERYSCHEME_ID, DS.FREQUENCY, DS.OFFSETWEEK, DS.CODE, "
                        + " SDL.DATEACTIVE, SDL.DATEINACTIVE, SDL.SEASON_ID, " 
                        + " SDL.QTYFREEOFCHARGE, SDL.FREEQTYFREQUENCY, "
                        + " DIP.Department_ID,  "
                        + " PG.PRODUCTGROUP_ID, pg.code,   "+getCFsDescriptionSubSelect("PG.PRODUCTGROUP_ID", "PRODUCTGROUP")  
                        + "from STANDARDDELIVERYLINE SDL, DELIVERYSCHEME DS ," 
                        + " PRODUCTLISTPERDISTRIBPOINT PLPDP, DISTRIBUTIONPOINT DIP, DELIVERYPOINT DEVP, " 
                        + " product p, productgroup pg where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and "
                        + " SDL.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID and " 
                        + " PLPDP.product_id = p.product_id and " 
                        + " p.productgroup_id = pg.productgroup_id and "                         
                        + " PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID and "
                        + " SDL.DATEACTIVE <= ? and SDL.DATEINACTIVE >= ? and "
                        + " DEVP.DELIVERYPOINT_ID = ? and "
                        + " devp.deliverypoint_id=dip.deliverypoint_id";                        
                /*@formatter:on*/
                stmt = con.prepareStatement(sqlStatement);
                int idx = 1;
                // The language ID is bound first because the description subselect sits in the
                // select list, before the WHERE placeholders.
                stmt.setLong(idx++, languageID);           
                // The date is included at both ends: a line active from or until this day matches.
                stmt.setDate(idx++, date);
                stmt.setDate(idx++, date);
                stmt.setLong(idx++, deliveryPointID);
                rs = stmt.executeQuery();
                List<StandardDeliveryLine> result = new ArrayList<StandardDeliveryLine>();
                int index = 1;
                while (rs.next()) {
                    index = 1;
                    StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(index++));
                    sdl.setProductListPerDistrPoint(new ProductListPerDistributionPoint(rs.getLong(index++)));
                    sdl.getProductListPerDistrPoint().setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
                    sdl.getProductListPerDistrPoint().getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(index++)));
                    sdl.getProductListPerDistrPoint().setProduct(new Product(rs.getLong(index++)));
                    sdl.getProductListPerDistrPoint().setSizeDefinition(new SizeDefinition((rs.getLong(index++))));
                    sdl.getProductListPerDistrPoint().setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
                    sdl.setFixedRentQuantity(rs.getInt(index++));
                    long dsID = rs.getLong(index++);
                    // Without a delivery scheme, the frequency, offset week and code columns are
                    // skipped so the following columns keep their positions.
                    if (rs.wasNull()) {
                        sdl.setDeliveryScheme(null);
                        index += 3;
                    } else {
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
                    } else {
                        sdl.setSeason(new Season(idSeason));
                        // Season weeks are loaded with an extra query for each line that has a
                        // season.
                        sdl.getSeason().setAllWeeks(pdSeason.loadAllSeasonWeeks(sdl.getSeason().getID()));
                    }
                    sdl.setQtyFreeOfCharge(rs.getInt(index++));
                    sdl.setFreeQtyFrequency(rs.getInt(index++));
                    sdl.getProductListPerDistrPoint().getDistributionPoint().setDepartment(new Department(rs.getLong(index++)));
                    ProductGroup pg = new ProductGroup(rs.getLong(index++));
                    pg.setCode(rs.getString(index++));
                    String desc = rs.getString(index++); 
                    // The description is stored under the requested language. A null description
                    // from the subselect is stored as it is.
                    pg.addDescription(new DescriptionObject('X', new Language(languageID), desc));
                    sdl.getProductListPerDistrPoint().getProduct().setProductGroup(pg);
                  
                    // Temporary delivery and rent stops are loaded per line, so a delivery point
                    // with many lines causes two extra queries per line.
                    sdl.setTemporaryDeliveryStops(genericLoadAll(sdl.getID(), TemporaryDeliveryStop.class));
                    sdl.setTemporaryRentStops(genericLoadAll(sdl.getID(), TemporaryRentStop.class));
                    result.add(sdl);
                }
                return result;
            } catch (Exception e) {
                // Any failure, including ones from the per-line loads, is passed to the handler
                // and gives null instead of a partial list.
                ExceptionHandlerServer.handle(e);
                return null;
            }
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    

}
