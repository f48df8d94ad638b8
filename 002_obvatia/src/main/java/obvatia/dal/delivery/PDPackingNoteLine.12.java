package obvatia.dal.delivery;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.Activity;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPackingNoteLine extends PDPOChild<PackingNoteLine> implements IPDPackingNoteLine {
    
    /**
     * Collects the lines of one route control whose product has finishing code RTSORT, for stops
     * with status 0, 3 or 4, each built with its note, stop, customer, product, group, activity
     * and distribution point.
     */
    @Override
    public ArrayList getLinesForExportMatSortInfo(long routeControl_ID) throws ServerArchipelException {
      Connection con = (Connection)Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList al = new ArrayList();
      try {
            String sqlStatement = 
  "select pcl.packingnoteline_id, coalesce(pnlpd.deliveredqty, coalesce(pnlpdsee.deliveredqty, pcl.deliveredamount)), pc.packingnote_id,s.stop_id, s.stopnumber,c.customer_id, c.customernumber,"+
         "       p.product_id, p.code product, pg.productgroup_id, a.activity_id, a.code activity,  "+
         "coalesce("+ 
         " (select DESCRIPTION from deliveryscheme_DESC where deliveryscheme_DESC.deliveryscheme_ID=pnlpd.deliveryscheme_id and LANGUAGE_ID = ? ), \n" +
         "             coalesce( (select DESCRIPTION from deliveryscheme_DESC where deliveryscheme_DESC.deliveryscheme_ID=pnlpdsee.deliveryscheme_id and LANGUAGE_ID = ?), \n" +
         "             '' ) ), " +
         "pc.distributionpoint_id, dp.distributionpointnumber  "+
  "from routecontrol rc, stop s, packingnote pc, distributionpoint dp, \n" +
         "      packingnoteline pcl left outer join packingnotelineperdelscheme pnlpd on pnlpd.packingnoteline_id = pcl.packingnoteline_id\n"+
         "                          left outer join pnlineperdelschemenonsee pnlpdsee on pnlpdsee.packingnoteline_id = pcl.packingnoteline_id\n"+
         "      , product p, finishingcode fc, \n" +
         "      customer c, productgroup pg, activity a   \n" +
         "   where s.routecontrol_id = rc.routecontrol_id and (s.status in (0,3,4)) and \n" +
         "         pc.stop_id= s.stop_id and pcl.packingnote_id = pc.packingnote_id and \n" +
         "         pcl.product_id = p.product_id and fc.finishingcode_id = p.finishingcode_id \n" +
         "         and fc.finishingcode = 'RTSORT' \n" +
         "         and s.customer_link_id = c.customer_id\n" +
         "         and p.productgroup_id = pg.productgroup_id and pg.activity_id = a.activity_id  \n" +
         "         and pc.distributionpoint_id = dp.distributionpoint_id \n" +
         "         and rc.routecontrol_id = ? \n" +
           "order by s.stopnumber desc, c.customernumber, pc.notenumber desc, p.code  ";

            stmt = con.prepareStatement(sqlStatement); 
            long currentLanguage_ID = getSession().getCurrentLanguage().getID();
            // The language id is bound twice because each scheme-description subquery has its own
            // placeholder; the route control id is the third.
            stmt.setLong(1,currentLanguage_ID);
            stmt.setLong(2,currentLanguage_ID);
            stmt.setLong(3,routeControl_ID);
            rs = stmt.executeQuery();        

            // Rows arrive ordered by stop number descending, then customer number, note number
            // descending and product code, so the list keeps that order for the caller.
            while (rs.next()) {
                PackingNoteLine pnl = new PackingNoteLine(rs.getLong(1));
                // getInt turns a SQL null into 0, but the coalesce already supplies the line
                // amount whenever both per-scheme quantities are missing.
                pnl.setDeliveredAmount(rs.getInt(2));
                pnl.setPackingNote(new PackingNote(rs.getLong(3)));
                pnl.getPackingNote().setStop(new Stop(rs.getLong(4)));
                pnl.getPackingNote().getStop().setStopNumber(rs.getInt(5));
                pnl.getPackingNote().getStop().setCustomer(new Customer(rs.getLong(6)));
                pnl.getPackingNote().getStop().getCustomer().setNumber(rs.getLong(7));
                pnl.setProduct(new Product(rs.getLong(8)));
                pnl.getProduct().setCode(rs.getString(9));
                pnl.getProduct().setProductGroup(new ProductGroup(rs.getLong(10)));
                pnl.getProduct().getProductGroup().setActivity(new Activity(rs.getLong(11)));
                pnl.getProduct().getProductGroup().getActivity().setCode(rs.getString(12));
                // The description is an empty string, not null, when neither scheme has a
                // description in the session language.
                pnl.setDeliverySchemeDesc(rs.getString(13));
                pnl.getPackingNote().setDistributionPoint(new DistributionPoint(rs.getLong(14)));
                pnl.getPackingNote().getDistributionPoint().setDistributionPointNumber(rs.getLong(15));
                al.add(pnl);
            }
            
        return al;
      } catch (Exception e) {
          // On any failure the handler is called and null is returned instead of a list, so
          // callers must tell null apart from an empty result.
          ExceptionHandlerServer.handle(e);
          return null;      
      } finally {
          DbUtils.close(rs, stmt);
      }
    }    

    	@Override
    public ArrayList getLinesForUNIAutoReplacement(long customerID, long productID, long sizeID, Date deliveryDate, long processBuID) throws ServerArchipelException {
	Connection con = null;
        PreparedStatement stmt = null;      
        ResultSet rs = null;      
        con = (Connection) Transaction.getConnection();
        ArrayList result = new ArrayList();                
        try {
            int qtyDelivered = 0, qtyReplace = 0;
            ArrayList lines = new ArrayList();
                                                
            String sqlStatement =
   "SELECT PNL.PACKINGNOTELINE_ID, PNL.DELIVEREDAMOUNT, PNL.AUTOREPLACEMENTQTY \n" + 
   "FROM PACKINGNOTE PN, PACKINGNOTELINE PNL, DISTRIBUTIONPOINT DIP, DEPARTMENT D, STATUS S \n" +
   "WHERE PN.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID \n" + 
   "      AND DIP.DEPARTMENT_ID = D.DEPARTMENT_ID \n" + 
   "      AND D.CUSTOMER_ID = ? \n" + 
   "      AND PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID \n" + 
   "      AND PNL.PRODUCT_ID = ? AND PNL.SIZEDEFINITION_ID = ? \n" +
   "      AND PN.DELIVERYDATE <= ? \n" +
   "      AND nvl(PNL.INVOICEHEADER_ID, 0) = 0 \n" +
   "      AND PN.PROCESSBUSINESSUNIT_ID = ? \n" +
   "      AND PN.STATUS_ID = S.STATUS_ID \n" +
   "      AND S.STATUSTYPE = 'PN' AND S.CODE IN ('10', '20', '30') " +
   "      AND (PNL.DELIVEREDAMOUNT <> 0 or PNL.AUTOREPLACEMENTQTY <> 0)"; 
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);
            stmt.setDate(4, deliveryDate);
            stmt.setLong(5, processBuID);
            int qty = 0, qty1 = 0;
            long id = 0;
            rs = stmt.executeQuery();
            while(rs.next()){
                id = rs.getLong(1);
                // Ids are added even when both quantities are null, so the id list can be longer
                // than the rows that changed a sum.
                lines.add(id);
                qty = rs.getInt(2);
                // A null column reads as 0 from getInt, so wasNull is checked to leave the sum
                // unchanged; for example, rows with amounts 5, null and 3 give a total of 8.
                if(!rs.wasNull())
                    qtyDelivered += qty;
                qty1 = rs.getInt(3);
                if(!rs.wasNull())
                    qtyReplace += qty1;
            }
            result.add(qtyDelivered);
            result.add(qtyReplace);
            result.add(lines);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // After an exception the list may be empty or partly filled, since the three entries are
        // only added after the loop ends.
        return result;   
    }      
        
	@Override
    public int updateLinesForUNIAutoReplacement(long routecontrolID, long pID, long sdID, long fmID, long custID, double m_autoReplQty, double m_minimumQty, long pnNumber) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try{

        String sqlStatement = 
           " update packingnoteline \n" +
           " set autoreplacementqty = ?, deliveredamount = ?, variationamount = ?, tobedeliveredamount = ?, " +
           " systemuser_id = ?, timestamp = ? \n" +
           " where packingnoteline_id in " +
   "\t( SELECT packingnoteline_id \n" +         	  
   " FROM PACKINGNOTE PN, PACKINGNOTELINE PNL, DISTRIBUTIONPOINT DIP, DEPARTMENT D \n" +
   " WHERE PN.ROUTECONTROL_ID = ? \n" +
   "       AND PN.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID \n" + 
   "       AND DIP.DEPARTMENT_ID = D.DEPARTMENT_ID \n" + 
   "       AND D.CUSTOMER_ID = ?\n" + 
   "       AND PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID  \n" + 
   "       AND PNL.PRODUCT_ID = ? \n" +
   "       AND PNL.SIZEDEFINITION_ID = ?    \n" +
   "       AND PNL.FINISHINGMETHOD_ID = ? and  " +
   "       PN.NOTENUMBER = ? )";
   
        stmt = con.prepareStatement(sqlStatement);
        long id = 0;
        // One timestamp is taken before the update so every changed row gets the same time.
        Timestamp cTime = new Timestamp(System.currentTimeMillis());
        stmt.setDouble(1, m_autoReplQty);
        // The same minimum quantity is bound to three columns, so parameters 2 to 4 must stay
        // equal in value.
        stmt.setDouble(2, m_minimumQty);
        stmt.setDouble(3, m_minimumQty);
        stmt.setDouble(4, m_minimumQty);
        stmt.setLong(5, getSysUserID());
        stmt.setTimestamp(6, cTime);
        stmt.setLong(7, routecontrolID);
        stmt.setLong(8,custID);
        stmt.setLong(9,pID);
        stmt.setLong(10,sdID);
        stmt.setLong(11,fmID);
        stmt.setLong(12,pnNumber);
        
        int result = stmt.executeUpdate();
        return result;
        } catch (Exception e) {
          ExceptionHandlerServer.handle(e);
        } finally {
          DbUtils.close(stmt);
        }	
     return 0;
    }

    
    /**
     * Fetches only the invoice number; if no row matches, the header is returned with just its id
     * set.
     */
    private InvoiceHeader getMinInvoiceHeaderInfo(long ihID) throws ServerArchipelException {
    	Connection con = null;
        PreparedStatement stmt = null;      
        ResultSet rs = null;      
        con = (Connection) Transaction.getConnection();
        InvoiceHeader ih = new InvoiceHeader(ihID);
        try {
            String sqlStatement = 
            "SELECT IH.INVOICENUMBER \n" +
            "FROM INVOICEHEADER IH \n" +
            "WHERE IH.INVOICEHEADER_ID = ?  ";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;          
            stmt.setLong(idx++, ihID);
            rs = stmt.executeQuery();
                        
            if (rs.next()) {
                idx = 1;                
                ih.setInvoiceNumber(rs.getLong(idx++));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return ih;        
     }     

}
