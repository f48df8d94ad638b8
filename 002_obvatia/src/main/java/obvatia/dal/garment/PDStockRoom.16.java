package obvatia.dal.garment;

import obvatia.bl.HelperService;
import obvatia.bl.garment.StockLabels;
import obvatia.bl.garment.StockRoom;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import org.springframework.stereotype.Repository;

@SuppressWarnings({"rawtypes", "unchecked"})
@Repository
public final class PDStockRoom extends PersistenceDelegate<StockRoom> implements IPDStockRoom {

    @Override
    public void fillTable(boolean isNew, long stockRoomID) throws ServerArchipelException {

        Connection con = null;
        PreparedStatement stmt = null;
        PreparedStatement stmtPrintingReceptionStickers = null;
        ResultSet rs = null;

        try {
            con = Transaction.getConnection();

            String sqlStockroomPrintingStickers = 
                  "INSERT INTO STOCKROOMPRINTINGSTICKERS"
                + "(PRINTINGRECEPTIONSTICKERS_ID, STOCKROOM_ID, AUTOPRINT, "
                +      "SYSTEMUSER_ID, TIMESTAMP"
                + ") "
                + "VALUES(?, ?, 'N', ?, ?)";
            
            // This selects every sticker definition for the given grade ("Y" for new, "N"
            // otherwise). Each one gets a stockroom row with autoprint 'N'.
            String sqlPRS = "SELECT PRS.PRINTINGRECEPTIONSTICKERS_ID\n"
                    + "  FROM PRINTINGRECEPTIONSTICKERS PRS\n"
                    + " WHERE PRS.NEW = ?";

            stmtPrintingReceptionStickers = con.prepareStatement(sqlPRS);
            stmtPrintingReceptionStickers.setString(1, (isNew ? "Y" : "N"));
            rs = stmtPrintingReceptionStickers.executeQuery();
            ArrayList printingReceptionStickers = new ArrayList();

            while (rs.next())
                printingReceptionStickers.add(Long.valueOf(rs.getLong(1)));
                     
            if (rs != null) {
                rs.close();
                rs = null;
            }
            // The lookup statement is closed and nulled here so the finally block does not close
            // it a second time after the insert loop.
            if (stmtPrintingReceptionStickers != null) {
                stmtPrintingReceptionStickers.close();
                stmtPrintingReceptionStickers =  null;
            }
           
            stmt = con.prepareStatement(sqlStockroomPrintingStickers);
            
            for(int i = 0;i<printingReceptionStickers.size();i++)
            {
                stmt.setLong(1, ((Long)printingReceptionStickers.get(i)).longValue());
                stmt.setLong(2, stockRoomID);
                stmt.setLong(3, getSysUserID());
                stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
                // Each sticker row is committed on its own, so the rows inserted before a later
                // failure stay in place even when a later insert throws.
                try
                {
                     stmt.execute();
                     Transaction.commit(); 
                }
                catch(SQLException sqle)
                {

                   //we need to continue as it may be the case that it exists
                   if(sqle.getErrorCode() != ExceptionHandlerServer.DUP_VAL_ON_INDEX &&
                      sqle.getErrorCode() != ExceptionHandlerServer.PRIMARY_KEY_VIOLATED )
                   {
                      // Any SQL error other than a duplicate key or primary key violation stops
                      // the loop and goes to the outer handler; rows committed earlier are kept.
                      throw sqle;
                   }          
                   // A row that already exists for this sticker and stockroom is skipped: the
                   // failed insert is rolled back and the loop moves on to the next sticker.
                   Transaction.rollback();
                }  
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            try {
                DbUtils.close(rs, stmt);
                if(stmtPrintingReceptionStickers!=null){
                    stmtPrintingReceptionStickers.close();
                }
            }
            catch (Exception e) {
            	ExceptionHandlerServer.handle(e);
            }
        }
    }

    @Override
    public void updateStockLabels(ArrayList stockLabels) throws ServerArchipelException {

        Connection con = null;
        PreparedStatement stmt = null;

        try {

            con = Transaction.getConnection();
            
            // The subquery must return at most one sticker definition per dialog, grade and
            // merchandise type; otherwise the database rejects the single-row comparison.
            String sqlStockroomPrintingStickers = 
                  "update stockroomprintingstickers spr\n" 
                + "   set spr.autoprint = ?, systemuser_id = ?, timestamp = ?\n"
                + " where spr.printingreceptionstickers_id =\n" 
                + "       (select prs.printingreceptionstickers_id\n"  
                + "          from printingreceptionstickers prs\n"     
                + "         where prs.dialog_id = ?\n"       
                + "           and prs.new = ?\n"       
                + "           and prs.typeofmerchandise = ?)\n"        
                + " and spr.stockroom_id = ?";

            stmt = con.prepareStatement(sqlStockroomPrintingStickers);
                      
             Iterator it = stockLabels.iterator();   
             StockLabels stockLabel;
             while (it.hasNext())
             {
                 stockLabel = (StockLabels)it.next();
                 
                 // one row per type of merchandise
                 for (int i=1;i<=4;i++)
                 {
                     // Only parameters 1 and 6 change per type. The rest are set again on each
                     // pass with the same values, apart from the timestamp.
                     switch (i)
                     {
                         case 1 :
                             stmt.setString(1,(stockLabel.isGeneral()?"Y":"N"));
                             stmt.setInt(6,1);
                             break;
                         case 2 :
                             stmt.setString(1,(stockLabel.isGarments()?"Y":"N"));
                             stmt.setInt(6,2); 
                             break;
                         case 3 :
                             stmt.setString(1,(stockLabel.isSales()?"Y":"N")); 
                             stmt.setInt(6,3); 
                             break;
                         case 4 :
                             stmt.setString(1,(stockLabel.isEmblems()?"Y":"N")); 
                             stmt.setInt(6,4); 
                             break;
                     }
                     stmt.setLong(2, getSysUserID());
                     stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                     // getID is bound as the dialog id of the sticker definition that the subquery
                     // matches.
                     stmt.setLong(4, stockLabel.getID());
                     stmt.setString(5, (stockLabel.isNew()?"Y":"N"));
                     stmt.setLong(7, stockLabel.getStockRoomID());
                
                     stmt.execute();
                 }
             }
            
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            try {
                DbUtils.close(stmt);
            }
            catch (Exception e) {
            	ExceptionHandlerServer.handle(e);
            }
        }
    }
    
    @Override
    public boolean isAutoPrintStockReceptionSticker(long stockRoomID, String dialogCode, int typeOfMerchandise, boolean isGradeNew) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        // If the dialog code cannot be resolved, the failure is only logged and -1 is used as the
        // id, which normally matches no rows, so the query returns false.
        long dialogID = -1;
        try
        {
              dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", dialogCode);
        }
        catch(Exception ex){
        	ExceptionHandlerServer.handleWithLogOnly(ex, "Dialog Code " + dialogCode + " was not found into database");
        }

        try
        {
            String sqlStatement =
               "select 1\n" +
               "  from printingreceptionstickers prs, stockroomprintingstickers sps\n" +
               " where prs.printingreceptionstickers_id = sps.printingreceptionstickers_id\n" +
               "   and sps.stockroom_id = ?\n" +
               "   and prs.dialog_id = ?\n" +
               "   and prs.typeofmerchandise = ?\n" +
               "   and prs.new = ?\n" +
               "   and sps.autoprint = 'Y'";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, stockRoomID);
            stmt.setLong(idx++, dialogID);
            stmt.setInt(idx++, typeOfMerchandise);
            stmt.setString(idx++, isGradeNew ? "Y" : "N");

            rs = stmt.executeQuery();
            if (!rs.next())
            {
                return false;
            }

            return true;
        }
        catch (Exception e)
        {
        	ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        // Reached only when the query throws and the handler returns without rethrowing.
        return false;
    }

    @Override
    public long getPlantForStockroom(long stockroomID) throws ServerArchipelException
    {
        long plantID = -1;
        String sqlString      = 
            " SELECT BU.PLANT_ID" +
            " FROM STOCKROOM S, BUSINESSUNIT BU" +
            " WHERE S.MANAGEDBYBU_ID=BU.BUSINESSUNIT_ID ";
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("S.STOCKROOM_ID", 1, Long.valueOf(stockroomID), 9);  
		// An empty or unconvertible result becomes -1; a plant id is read through an int
		// conversion, so ids beyond the int range do not survive.
		plantID = ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(),sqlString,sc), -1);
        return plantID;
    }
    
    @Override
    public boolean supplierProductDefined(long supplierID, long productID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try
        {
            stmt = con.prepareStatement("select 1 from SUPPLIERPRODUCT,PRODUCTSIZEPERSUPPRODUCT WHERE " +
                                        "  SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID = PRODUCTSIZEPERSUPPRODUCT.SUPPLIERPRODUCT_ID " +
                                        "      and SUPPLIERPRODUCT.ACTIVE = 'Y' "  +
					                    "\t\t\t\t\t    and PRODUCTSIZEPERSUPPRODUCT.PRODUCT_ID = ? " +
					                    "  and SUPPLIERPRODUCT.SUPPLIER_ID = ?          ");

	        stmt.setLong(1, productID);
	        stmt.setLong(2,supplierID);
	        
	        rs = stmt.executeQuery();
            
            if(!rs.next())
                return false;
            
            return true;
        }
        catch (Exception e)
        {
        	ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        
        return false;
    }

    @Override
    public ArrayList<StockLabels> getAutoPrintPerStockroom(long stockRoomID, String dialogCode) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        // As in the autoprint check, an unknown dialog code is only logged and -1 is used as the
        // id.
        long dialogID = -1;
        try
        {
            dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", dialogCode);
        }
        catch(Exception ex){
        	ExceptionHandlerServer.handleWithLogOnly(ex, "Dialog Code " + dialogCode + " was not found into database");
        }

        try
        {
            String sqlStatement =
               "select prs.TYPEOFMERCHANDISE, sps.autoprint, prs.NEW" +
               "   from printingreceptionstickers prs, stockroomprintingstickers sps" +
               "   where prs.printingreceptionstickers_id = sps.printingreceptionstickers_id" +
               "   and sps.stockroom_id = ?" +
               "   and prs.dialog_id = ?" +
               "   order by prs.NEW DESC ";
            
            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, stockRoomID);
            stmt.setLong(idx++, dialogID);

            rs = stmt.executeQuery();
            boolean autoPrint;

            al = new ArrayList(2);
            StockLabels stockLabels = new StockLabels();
            
            while (rs.next())
            {
                // When the first row is already a used-grade row, no new-grade rows exist; an
                // empty StockLabels is added first so that index 0 always stands for the new
                // grade.
                if(al.size() == 0 && !rs.getString(3).equals("Y"))
                {
                    al.add(stockLabels);
                    stockLabels = new StockLabels();
                }

                autoPrint = rs.getString(2).equals("Y");
             
                // The type codes match the ones written in updateStockLabels: 1 general, 2
                // garments, 3 sales, 4 emblems. Unknown codes are ignored.
                switch (rs.getInt(1)) {
	                case 3 :
	                     stockLabels.setEmblems(autoPrint);
	                     break; 
	                case 1 :
	                	stockLabels.setGeneral(autoPrint);
	                     break; 
	                case 2 :
	                	stockLabels.setGarments(autoPrint);
	                     break;
	                case 4 :
	                	stockLabels.setSales(autoPrint);
	                     break;
                }
                stockLabels.setNew(rs.getString(3).equals("Y"));
              
            }
            // The entry being filled is always appended, even when no rows came back, so a
            // successful call returns at least one element. Used-grade rows that follow new-grade
            // ones are merged into the same entry, because the list only splits when it is empty.
            al.add(stockLabels);              
                        
        }
        catch (Exception e)
        {
        	ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        // Stays null if the query fails before the list is created and the handler does not
        // rethrow.
        return al;
    }


    @Override
    public ArrayList getStockRoomAreaCodes(long stockRoomID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList areas = new ArrayList();
        
        try {
            String sqlStatement = "select distinct srl.areacode from stockroomlocation srl where srl.stockroom_id = ? order by srl.areacode";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomID);
            rs = stmt.executeQuery();

            while (rs.next()) {
                String code = rs.getString(1);
                // Null area codes from the distinct query are left out of the result.
                if(code != null)
                    areas.add(code);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }

        return areas;
    }
    
    @Override
    public long getDefaultStockRoomIDForPickListForPlant(long plantID, long mobileDeviceID) throws ServerArchipelException{
    	Connection con = Transaction.getConnection();

        PreparedStatement stmtWork = null, stmtStock = null;
        ResultSet rsWork = null, rsStock = null;
        
        try {
            String sqlStatement;

        	sqlStatement = 
          "select ws.stockroom_id\n" +
        	"  from mobiledevice md, workstation ws\n" +
          " where ws.plant_id = md.plant_id\n" + 
          "   and ws.workstation_id = md.packingassistantworkstation_id\n" + 
          "   and md.plant_id = ?\n" +
          "   and md.mobiledevice_id = ?\n" +
          "  and ws.stockroom_id is not null";

            stmtWork = con.prepareStatement(sqlStatement);
            stmtWork.setLong(1, plantID);       
            stmtWork.setLong(2, mobileDeviceID);
            rsWork = stmtWork.executeQuery();

            // A stockroom set on the packing-assistant workstation of the mobile device takes
            // precedence over the plant-wide default.
            if(rsWork.next())
            {
               return rsWork.getLong(1);                
            }

            // The fallback picks, among picking-enabled stockrooms of the plant, the business unit
            // with the lowest code. Within that unit it takes the stockroom servicing it with the
            // lowest priority. If several tie, whichever row comes first is returned.
            sqlStatement = 
            "select ssb.stockroom_id\n" +
            "  from businessunit b, stockroom s, stockroomsservicingbu ssb\n" +
            " where s.managedbybu_id = b.businessunit_id\n" +
            "   and ssb.businessunit_id = b.businessunit_id\n" +
            "   and ssb.stockroom_id = s.stockroom_id\n" +                            
            "   and s.registerpickingfromstock = 'Y'\n" +          
            "   and b.plant_id = ?\n" +            
            "   and b.code =\n" +
            "       (select min(b.code)\n" +
            "          from businessunit b, stockroom s, stockroomsservicingbu ssb\n" +
            "         where s.managedbybu_id = b.businessunit_id\n" +
            "           and ssb.businessunit_id = b.businessunit_id\n" +
            "           and ssb.stockroom_id = s.stockroom_id\n" +                            
            "           and s.registerpickingfromstock = 'Y'\n" +          
            "           and b.plant_id = ?)\n" +
            "   and ssb.priority =\n" +
            "       (select min(ssb.priority)\n" +
            "          from businessunit b, stockroom s, stockroomsservicingbu ssb\n" +
            "         where s.managedbybu_id = b.businessunit_id\n" +
            "           and ssb.businessunit_id = b.businessunit_id\n" +
            "           and ssb.stockroom_id = s.stockroom_id\n" +                            
            "           and s.registerpickingfromstock = 'Y'\n" +          
            "           and b.plant_id = ?\n" +            
            "           and b.code =\n" +
            "               (select min(b.code)\n" +
            "                  from businessunit b, stockroom s, stockroomsservicingbu ssb\n" +
            "                 where s.managedbybu_id = b.businessunit_id\n" +
            "                   and ssb.businessunit_id = b.businessunit_id\n" +
            "                   and ssb.stockroom_id = s.stockroom_id\n" +                            
            "                   and s.registerpickingfromstock = 'Y'\n" +          
            "                   and b.plant_id = ?))";
                                
            // All four placeholders are the same plant id: the outer query and its three nested
            // subqueries.
            stmtStock = con.prepareStatement(sqlStatement);
            stmtStock.setLong(1,plantID);            
            stmtStock.setLong(2,plantID);
            stmtStock.setLong(3,plantID);  
            stmtStock.setLong(4,plantID);
            rsStock = stmtStock.executeQuery();

            if(rsStock.next())
                return rsStock.getLong(1);
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            try{
                if(rsWork != null){
                    rsWork.close();
                }
                if(stmtWork != null){
                    stmtWork.close();
                }
                if(rsStock != null){
                    rsStock.close();
                }
                if(stmtStock != null){
                    stmtStock.close();
                }
            }catch(Exception e){
                ExceptionHandlerServer.handle(e);
            }
        }
        
        // -1 means neither the workstation nor the plant fallback produced a stockroom, or the
        // lookup failed.
        return -1;
    } 
    
    
    @Override
    public ArrayList getStockRoomsForPickListForPlant(long plantID)throws ServerArchipelException
    {
    
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        ArrayList stocks = new ArrayList();
        try
        {
            String sqlStatement = 
               " select s.stockroom_id, s.code, s.name, s.createpicklistperarea\n" +
               "   from businessunit b, stockroom s\n" +
               "  where s.managedbybu_id = b.businessunit_id\n" +
               "    and s.registerpickingfromstock = 'Y'\n" +          
               "    and b.plant_id = ?\n" +
               "  order by s.code";
        
            stmt = con.prepareStatement(sqlStatement);          
            stmt.setLong(1,plantID);
            rs = stmt.executeQuery();
        
            int index = 1;
            StockRoom stock = null;
            
            while(rs.next())
            {
                // The column index is reset for each row because the columns are read positionally
                // in the order of the select list.
                index= 1;
                stock = new StockRoom(rs.getLong(index++));
                stock.setCode( rs.getString(index++) ); 
                stock.setName( rs.getString(index++) ); 
                stock.setCreatePickListPerArea(rs.getInt(index++));
                
                stocks.add(stock);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs,stmt);
        }        
        return stocks;  
    }
}
