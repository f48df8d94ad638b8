package obvatia.dal.delivery;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteLinePerDelScheme;
import obvatia.bl.delivery.PnLinePerDelSchemeNonSee;
import obvatia.bl.delivery.Status;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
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
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Data access for packing note lines.
 */
@Repository
public final class PDPackingNoteLine extends PDPOChild<PackingNoteLine> implements IPDPackingNoteLine{
	
    /**
     * Sums delivered, replacement and auto-replacement quantities per product, size and finishing
     * method across all packing notes of the customer that are not yet on an invoice. The status
     * IDs are joined into an IN list, so an empty i_allowedStatusList gives "in ()" and the
     * statement fails; the failure goes to the exception handler and the method then returns null
     * instead of a list.
     */
    @Override
    public ArrayList getLinesToInvoice(long i_customer, ArrayList i_allowedStatusList, long i_invoiceBusinessUnitID, long i_routeControlID, java.sql.Date i_lastDeliveryDate) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt   = null;
        ResultSet         rs     = null;

        try
        {	        	       	            			
            // Builds the IN list as "id1,id2,..." by putting a comma before every ID except the
            // first; for statuses 3, 5 and 7 it yields "3,5,7".
            java.util.Iterator it = i_allowedStatusList.iterator();
            StringBuilder inClauseSB = new StringBuilder();

            while (it.hasNext())
            {
            	Status sts = (Status)it.next();
                if (inClauseSB.toString().equals(""))
                {
                    inClauseSB.append(sts.getID());
                }
                else
                {
                    inClauseSB.append(",");
                    inClauseSB.append(sts.getID());
                }
            }
            
            // Packing notes with no route control (null or 0) are picked up for every route,
            // together with those on i_routeControlID. Lines count as not invoiced when
            // INVOICEHEADER_ID is null or 0.
            String sqlStatement =    
                "select PACKINGNOTELINE.PRODUCT_ID, PACKINGNOTELINE.SIZEDEFINITION_ID, " +
                "PACKINGNOTELINE.FINISHINGMETHOD_ID, sum(PACKINGNOTELINE.DELIVEREDAMOUNT), " +
                "sum(PACKINGNOTELINE.REPLACEMENTQTY), sum(PACKINGNOTELINE.AUTOREPLACEMENTQTY) " +
                "from PACKINGNOTELINE, PACKINGNOTE, DISTRIBUTIONPOINT, DEPARTMENT " +
                "where PACKINGNOTELINE.PACKINGNOTE_ID = PACKINGNOTE.PACKINGNOTE_ID " +
                "and PACKINGNOTE.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID " +
                "and DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID " +
                "and DEPARTMENT.CUSTOMER_ID = ? " +
                "and PACKINGNOTE.STATUS_ID in (" + inClauseSB.toString() + ") " +
                "and PACKINGNOTE.INVOICEBUSINESSUNIT_ID = ? " +
                "and PACKINGNOTE.DELIVERYDATE <= ? " +
                "and nvl(PACKINGNOTELINE.INVOICEHEADER_ID, 0) = 0 " + 
            	"and ((PACKINGNOTE.ROUTECONTROL_ID = ?) or (nvl(PACKINGNOTE.ROUTECONTROL_ID, 0) = 0)) " +
                "group by PACKINGNOTELINE.PRODUCT_ID, PACKINGNOTELINE.SIZEDEFINITION_ID, " +
                "PACKINGNOTELINE.FINISHINGMETHOD_ID"; 

            stmt = con.prepareStatement(sqlStatement);

            // Parameter positions follow the placeholders in the SQL: customer, invoice business
            // unit, last delivery date, route control. The status IDs are in the SQL text itself
            // and take no position.
            stmt.setLong(1, i_customer);
            stmt.setLong(2, i_invoiceBusinessUnitID);
            stmt.setDate(3, i_lastDeliveryDate);
            stmt.setLong(4, i_routeControlID);	            
    	    ArrayList al = new ArrayList();
            
        	rs = stmt.executeQuery();
	            
        	while (rs.next())
        	{
                // The rows are aggregates, so the line gets no ID; it only carries the product,
                // size, finishing method and summed quantities.
                PackingNoteLine pnl = new PackingNoteLine();
                pnl.setProduct(new Product(rs.getLong(1)));
                pnl.setSizeDefinition(new SizeDefinition(rs.getLong(2)));
                pnl.setFinishingMethod(new FinishingMethod(rs.getLong(3)));
                pnl.setDeliveredAmount(rs.getInt(4));
                pnl.setReplacementQty(rs.getInt(5));
                pnl.setAutoReplacementQty(rs.getInt(6));
                al.add(pnl);
        	}
	            
        	return al;
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
            // On any error the caller gets null, not an empty list, so callers must check for
            // null.
            return null;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }	        
    }    
     
    // Gives the lines to invoice summed per costcenter
    @Override
    public ArrayList getLinesToInvoice(long i_customer, long i_allowedStatus, long i_invoiceBusinessUnitID, java.sql.Date i_startDate, java.sql.Date i_endDate) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt   = null;
        ResultSet         rs     = null;

        try
        {	        	       	            			
            String sqlStatement =    
                "select PACKINGNOTELINE.PRODUCT_ID, PACKINGNOTELINE.SIZEDEFINITION_ID, " +
                "PACKINGNOTELINE.FINISHINGMETHOD_ID, DISTRIBUTIONPOINT.COSTCENTER_ID, " +
                "sum(PACKINGNOTELINE.DELIVEREDAMOUNT), " +
                "sum(PACKINGNOTELINE.REPLACEMENTQTY), sum(PACKINGNOTELINE.AUTOREPLACEMENTQTY) " +
                "from PACKINGNOTELINE, PACKINGNOTE, DISTRIBUTIONPOINT, DEPARTMENT " +
                "where PACKINGNOTELINE.PACKINGNOTE_ID = PACKINGNOTE.PACKINGNOTE_ID " +
                "and PACKINGNOTE.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID " +
                "and DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID " +
                "and DEPARTMENT.CUSTOMER_ID = ? " +
                "and PACKINGNOTE.STATUS_ID = ? " +
                "and PACKINGNOTE.INVOICEBUSINESSUNIT_ID = ? " +
                "and PACKINGNOTE.DELIVERYDATE >= ? " +
                "and PACKINGNOTE.DELIVERYDATE <= ? " +
                "and nvl(PACKINGNOTELINE.INVOICEHEADER_ID, 0) = 0 " +
                "group by PACKINGNOTELINE.PRODUCT_ID, PACKINGNOTELINE.SIZEDEFINITION_ID, " +
                "PACKINGNOTELINE.FINISHINGMETHOD_ID, DISTRIBUTIONPOINT.COSTCENTER_ID " +
                "order by 1, 2, 3, 4 ";	            	                	                

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, i_customer);
            stmt.setLong(2, i_allowedStatus);
            stmt.setLong(3, i_invoiceBusinessUnitID);
            stmt.setDate(4, i_startDate);
            stmt.setDate(5, i_endDate);
    	    ArrayList al = new ArrayList();
            
        	rs = stmt.executeQuery();
	            
        	while (rs.next())
        	{
                // The cost center ID from column 4 is passed to the constructor; that is the only
                // place the grouping key reaches the result.
                PackingNoteLine pnl = new PackingNoteLine(rs.getLong(4));
                pnl.setProduct(new Product(rs.getLong(1)));
                pnl.setSizeDefinition(new SizeDefinition(rs.getLong(2)));
                pnl.setFinishingMethod(new FinishingMethod(rs.getLong(3)));	                
                pnl.setDeliveredAmount(rs.getInt(5));
                pnl.setReplacementQty(rs.getInt(6));
                pnl.setAutoReplacementQty(rs.getInt(7));	                
                al.add(pnl);
        	}
	            
        	return al;
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
            return null;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }	        
    }

    @Override
    public void fillLinesToInvoice(ArrayList al) throws ServerArchipelException
    {
    	fillLinesToInvoice(al, null);
    }

    /**
     * Loads the uninvoiced lines of each PackingNote in al, with their pack contents and delivery
     * schemes, and sets them on the note. A null or empty activitiesToInvoice loads lines of every
     * activity; otherwise only lines whose product group activity is in the list. Errors are
     * passed to the exception handler and are not rethrown, so a note may be left with no lines
     * set.
     */
    @Override
    public void fillLinesToInvoice(ArrayList al, ArrayList activitiesToInvoice) throws ServerArchipelException
    {	        	
        if (al == null || al.size() == 0)
        {
            return;
        }

        Connection con = Transaction.getConnection();

        PreparedStatement stmt    = null;
        ResultSet         rs      = null;
        PreparedStatement stmt1   = null;
        ResultSet         rs1     = null;
        
        // This flag decides the PRODUCT and PRODUCTGROUP joins and the activity IN list in the
        // SQL, and also whether activity IDs are bound. Both must agree, or the placeholder count
        // will not match.
        boolean isInvoicedPerActivity = (activitiesToInvoice != null) && activitiesToInvoice.size() > 0;
        
        try
        {
            // The outer joins to delivery scans and unique items only supply the substitute
            // product and size. A line with several scans gives one row per distinct substitute
            // pair, so the same line ID can come back more than once. Here "<= 0" treats null, 0
            // and negative invoice header IDs as not invoiced.
            String sqlStatement =    
                "select distinct PACKINGNOTELINE.PACKINGNOTELINE_ID, PACKINGNOTELINE.PRODUCT_ID, " +
                "PACKINGNOTELINE.SIZEDEFINITION_ID, PACKINGNOTELINE.FINISHINGMETHOD_ID, " +
                "PACKINGNOTELINE.DELIVEREDAMOUNT, PACKINGNOTELINE.REPLACEMENTQTY, " +
                "PACKINGNOTELINE.AUTOREPLACEMENTQTY, PACKINGNOTELINE.NOCHARGEFIRSTISSUE, " +
                "PACKINGNOTELINE.NOCHARGEACTIVESEASON, PACKINGNOTELINE.deliveredCogQty, PACKINGNOTELINE.NOCHARGEFIRSTISSUECOG, " +
                "PACKINGNOTELINE.NODELIVERYAMOUNT, UI.SUBSTITUTEFORPRODUCT_ID, UI.SUBSTITUTEFORSIZEDEFINITION_ID, "+
                "PACKINGNOTELINE.REPLACEMENTLOSSQTY, PACKINGNOTELINE.CLEANLOADQTY " +
                "from PACKINGNOTELINE " +
                " left outer join DELIVERYSCAN DS on (PACKINGNOTELINE.PACKINGNOTE_ID = DS.PACKINGNOTE_ID and\n" +
                "                                      PACKINGNOTELINE.PRODUCT_ID = DS.PRODUCT_LINK_ID and\n" +
                "                                      PACKINGNOTELINE.SIZEDEFINITION_ID = DS.SIZEDEFINITION_LINK_ID and\n" +
                "                                      PACKINGNOTELINE.FINISHINGMETHOD_ID = DS.FINISHINGMETHOD_ID)\n" +
                "                                      left outer join UNIQUEITEM UI on DS.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID\n" +
                (isInvoicedPerActivity ? " ,PRODUCT P ,PRODUCTGROUP PG " : " ") +
                "where PACKINGNOTELINE.PACKINGNOTE_ID = ? and \t\t\t" +
                " nvl(PACKINGNOTELINE.INVOICEHEADER_ID, 0) <= 0" + 
	    		(isInvoicedPerActivity ? " and PACKINGNOTELINE.PRODUCT_ID  = P.PRODUCT_ID and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID \n and PG.ACTIVITY_ID in " + ABSUtil.addMarksInSQLStatement(activitiesToInvoice.size()) : " ");
	    		
    		stmt = con.prepareStatement(sqlStatement);

            // select query for packing note line content items
            String sqlStatement1 = 
                "select PNLC.PRODUCT_ID, PNLC.SIZEDEFINITION_ID, PNLC.FINISHINGMETHOD_ID, " +
                "PNLC.QUANTITY from PACKINGNOTELINECONTENT PNLC " +
                "where PNLC.PACKINGNOTELINE_ID = ? ";
            // Prepared once and run again for every line to load its pack contents.
            stmt1 = con.prepareStatement(sqlStatement1);
            
            java.util.Iterator it = al.iterator();

            while (it.hasNext())
            {
                // Parameter index restarts at 1 for each note: the note ID first, then one
                // activity ID per entry, in list order.
                int index = 1;
                PackingNote pn = (PackingNote)it.next();
                ArrayList pnlIDs = new ArrayList();
                
                stmt.setLong(index++, pn.getID());
                
                if (isInvoicedPerActivity)
                {
                	Iterator cua = activitiesToInvoice.iterator();
   	    			while (cua.hasNext())
   	    			{
   	    				stmt.setLong(index++, ((CustomerActivities)cua.next()).getActivity().getID());
   	    			}
                }                
                
                rs = stmt.executeQuery();

                ArrayList pnls = new ArrayList();

                while (rs.next())
                {
                    PackingNoteLine pnl = new PackingNoteLine(rs.getLong(1));
                    pnl.setProduct(new Product(rs.getLong(2)));
                    pnl.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
                    pnl.setFinishingMethod(new FinishingMethod(rs.getLong(4)));
                    pnl.setDeliveredAmount(rs.getInt(5));
                    pnl.setReplacementQty(rs.getInt(6));
                    pnl.setAutoReplacementQty(rs.getInt(7));
                    pnl.setNoChargeFirstIssue(rs.getInt(8));
                    pnl.setNoChargeActiveSeason(rs.getInt(9));
                    pnl.setDeliveredCogQty(rs.getInt(10));
                    pnl.setNoChargeFirstIssueCog(rs.getInt(11));
                    pnl.setNoDeliveryAmount(rs.getInt(12));

                    long substituteProductID = rs.getLong(13);
                    // A missing substitute product (no scan or no unique item) is stored as -1.
                    if (!rs.wasNull()) 
                    {
                        pnl.setSubstituteProductID(substituteProductID);
                    }
                    else
                    {
                        pnl.setSubstituteProductID(-1L);
                    }
                    
                    long substituteSizeID = rs.getLong(14);
                    // A substitute size equal to the line's own size is stored as -1, the same as
                    // a missing one.
                    if (!rs.wasNull() && (substituteSizeID != pnl.getSizeDefinition().getID())) 
                    {
                    	pnl.setSubstituteSizeID(substituteSizeID);
                    }
                    else
                    {
                    	pnl.setSubstituteSizeID(-1L);
                    }
                    
                    pnl.setReplacementLossQty(rs.getInt(15));
                    pnl.setCleanLoadQty(rs.getInt(16));
                    
                    pnlIDs.add(Long.valueOf(pnl.getID()));

                    // select the content items for this packing note line
                    stmt1.clearParameters();
                    stmt1.setLong(1, pnl.getID());
                    rs1 = stmt1.executeQuery();
                    
                    ArrayList contents = new ArrayList();
                    
                    while (rs1.next())
                    {
                        PackContents pc = new PackContents();
                        pc.setProduct(new Product(rs1.getLong(1)));
                        pc.setSizeDefinition(new SizeDefinition(rs1.getLong(2)));
                        pc.setFinishingMethod(new FinishingMethod(rs1.getLong(3)));
                        pc.setAmount(rs1.getInt(4));
                        contents.add(pc);
                    }
                    
                    // A line with content rows is marked as a pack and given those contents; with
                    // none it is marked as not a pack. This overwrites the pack flag on the
                    // Product object built for this row.
                    if (contents.size() != 0)
                    {
                        pnl.getProduct().setPack(true);
                        pnl.getProduct().setAllPackContents(contents);
                    }
                    else
                    {
                        pnl.getProduct().setPack(false);                                
                    }
                
                    // Closed per line because rs1 is reassigned on the next line; the finally
                    // block only closes the last one.
                    rs1.close();
                    rs1 = null;
                    
                    pnl.setAllDeliverySchemes(genericLoadAll(pnl.getID(), PackingNoteLinePerDelScheme.class));
                    
                    pnl.setAllDeliverySchemesNonSee(genericLoadAll(pnl.getID(), PnLinePerDelSchemeNonSee.class));
                    pnls.add(pnl);
                }
                
                pn.setAllPackingNoteLines(pnls);
                pn.setPackingNoteLinesIds(pnlIDs);
                rs.close();
                rs = null;
            }
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
        }
        finally
        {
            try
            {
                if (rs1 != null) {rs1.close();}
                if (stmt1 != null) {stmt1.close();}
            	DbUtils.close(rs, stmt);
            }
            catch (Exception ex)
            {
            	ExceptionHandlerServer.handle(ex);
            }
        }	        
    }

	/**
	 * Convenience overload: i_counter false, no internal or invoice business unit filter, no
	 * lookup from the first scan.
	 */
	@Override
	public ArrayList getLinesFromDeliveryScans(long i_businessUnitID, long i_distributionPointID, 
			long i_deliveryPointID, long i_routeControlID, long i_packingNoteID, 
			long i_plantDepartmentID, long i_customerID, int i_weekNo, java.sql.Date i_currentDate) throws ServerArchipelException
	{
		return getLinesFromDeliveryScans(i_businessUnitID, i_distributionPointID, 
				i_deliveryPointID, i_routeControlID, i_packingNoteID, 
				i_plantDepartmentID, i_customerID, i_weekNo, i_currentDate, false);
	}	
    
	@Override
	public ArrayList getLinesFromDeliveryScans(long i_businessUnitID, long i_distributionPointID, 
			long i_deliveryPointID, long i_routeControlID, long i_packingNoteID, 
			long i_plantDepartmentID, long i_customerID, int i_weekNo, java.sql.Date i_currentDate,
			boolean i_counter) throws ServerArchipelException
	{
		return getLinesFromDeliveryScans(i_businessUnitID, i_distributionPointID, 
				i_deliveryPointID, i_routeControlID, i_packingNoteID, 
				i_plantDepartmentID, i_customerID, i_weekNo, i_currentDate, i_counter, -1L, -1L, false);		
	}
	
    /**
     * Convenience overload with fromCheckIn false, so the planned delivery date filter is applied.
     */
    @Override
    public ArrayList getLinesFromDeliveryScans(long i_businessUnitID, long i_distributionPointID, 
                                               long i_deliveryPointID,
                                               long i_routeControlID, long i_packingNoteID, long i_plantDepartmentID,
                                               long i_customer, int i_weekNo, java.sql.Date i_deliveryDate,
                                               boolean i_counter, long i_internalBusinessUnitID,
                                               long i_invoiceBusinessUnit, boolean bfindBUFromFirstDS) throws ServerArchipelException
    {
    	return getLinesFromDeliveryScans(i_businessUnitID, i_distributionPointID, i_deliveryPointID,
                 i_routeControlID,  i_packingNoteID, i_plantDepartmentID,
                 i_customer,  i_weekNo,  i_deliveryDate,
                 i_counter,  i_internalBusinessUnitID,
                 i_invoiceBusinessUnit,  bfindBUFromFirstDS, false);
    }
    
    /**
     * Reads delivery scans not yet on a packing note for a business unit, distribution point and
     * delivery point. It returns the lines built from them; with i_counter it returns a
     * one-element list [1] if any scan matches, else null. With bfindBUFromFirstDS it first finds
     * an internal processing business unit and then calls itself once with that flag off.
     */
    @Override
    public ArrayList getLinesFromDeliveryScans(long i_businessUnitID, long i_distributionPointID, 
                                                 long i_deliveryPointID,
                                                 long i_routeControlID, long i_packingNoteID, long i_plantDepartmentID,
                                                 long i_customerID, int i_weekNo, java.sql.Date i_currentDate,
                                                 boolean i_counter, long i_internalBusinessUnitID,
                                                 long i_invoiceBusinessUnit, boolean bfindBUFromFirstDS,
                                                 boolean fromCheckIn) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet         rs   = null;
        
        long languageID = getSession().getCurrentLanguage().getID();
        long internalBusinessUnitId = i_internalBusinessUnitID; 
        
        try
        {
            // Column 17, internalprocessingbu_id, is read by position in the first-scan lookup
            // below; adding or moving columns before it breaks that read.
            String sqlStatement = "select /*+ index(d XSPDELIVERYSCAN) */ d.product_link_id, " +
                "p.packingsequence, d.finishingmethod_id, d.sizedefinition_link_id, P.CODE, "+
                getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) +
                ", " + 
                PDPOChild.getCFsLongDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) +
                ", S.CODE, " + 
                getCFsDescriptionSubSelect("S.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf(languageID)) +
                ", F.CODE, " +
                getCFsDescriptionSubSelect("F.FINISHINGMETHOD_ID", "FINISHINGMETHOD", String.valueOf(languageID)) +
                ", D.CHARGEWASHING, "+
                "(select u.customerowned from uniqueitem u where u.uniqueitem_id = d.uniqueitem_link_id), "+
				" d.outscannodelivery "+
				", d.uniqueitem_link_id, d.scantimestamp"+ 
                ", d.internalprocessingbu_id " +
                "from deliveryscan d, product p, " +
                "sizedefinition s, finishingmethod f, productgroup pg " +
                "where d.product_link_id = p.product_id " +
                "and d.sizedefinition_link_id = s.sizedefinition_id " +
                "and d.finishingmethod_id = f.finishingmethod_id " +
                "and nvl(d.packingnote_id, 0) = 0 " +
                "and d.businessunit_id = ? " +
                "and d.distributionpoint_link_id = ? " +
                "and d.deliverypoint_link_id = ? " +
                (fromCheckIn == false ? " and NVL(d.planneddeliverydate, to_date('01-01-1900', 'dd-mm-yyyy')) <= ? \n" : " ") +
				" and pg.productgroup_id=p.productgroup_id ";
  
            if (i_plantDepartmentID > 0)
            {
                sqlStatement += "and d.plantdepartment_id = ? ";
            }
            
            // A positive internal business unit also keeps scans that have none set, unless the
            // first-scan lookup is running.
            if (i_internalBusinessUnitID > 0 && !bfindBUFromFirstDS)
            {
                sqlStatement += " and (d.internalprocessingbu_id = ? or d.internalprocessingbu_id is null) ";
            }
            
            if (i_internalBusinessUnitID > 0 && bfindBUFromFirstDS)
            {
                // In the first-scan lookup only one row is fetched; which one is up to the
                // database, because ROWNUM is applied before any order by.
                sqlStatement += " and ROWNUM = 1 ";
            }

            if (i_invoiceBusinessUnit > 0)
            {
                // Keeps only scans whose customer has an activity invoiced by
                // i_invoiceBusinessUnit, processed by the scan's business unit, and matching the
                // product group's activity. With internal calculation the activity's internal
                // processing unit must match too.
                sqlStatement += "    and exists\n" +
                " (select 1" +
                "           from CUSTOMERACTIVITIES ca" +
                "          where ca.CUSTOMER_ID = d.customer_link_id" +
                "            and ca.INVOICEBUSINESSUNIT_ID = ?" +
                "            and (ca.PROCESSBUSINESSUNIT_ID = d.businessunit_id " + 
                (hasInternalCalc() ? " AND ca.INTERNALPROCESSINGBU_ID = d.internalprocessingbu_id) " : ")") +
                "           and ca.ACTIVITY_ID = pg.ACTIVITY_ID) ";
            }
            
            if (fromCheckIn == true)
            {
                sqlStatement += " and d.scanstation = ? ";
            }
            
            if (!i_counter)
            {
                sqlStatement += "order by d.distributionpoint_link_id, d.deliverypoint_link_id, d.product_link_id, d.sizedefinition_link_id, d.finishingmethod_id, d.uniqueitem_link_id ";
            }
	            
            stmt = con.prepareStatement(sqlStatement);
            // The parameters must be bound in the same order and under the same conditions as the
            // clauses appended above. Note that the first-scan lookup adds no parameter.
            int i = 1;

            stmt.setLong(i++, i_businessUnitID);
            stmt.setLong(i++, i_distributionPointID);
            stmt.setLong(i++, i_deliveryPointID);
            if (!fromCheckIn) 
            {
                stmt.setDate(i++, i_currentDate);
            }
            
            if (i_plantDepartmentID > 0)
            {
                stmt.setLong(i++, i_plantDepartmentID);
            }

            if (i_internalBusinessUnitID > 0 && !bfindBUFromFirstDS)
            {
                stmt.setLong(i++, i_internalBusinessUnitID);
            }

            if (i_invoiceBusinessUnit > 0)
            {
                stmt.setLong(i++, i_invoiceBusinessUnit);
            }
            
            if (fromCheckIn == true)
            {
                stmt.setString(i++, getSession().getWorkstationCode());
            }
        	    
            rs = stmt.executeQuery();
            
            // If the lookup finds no scan, or its unit is null, the recursion keeps
            // i_internalBusinessUnitID. The recursive call passes false, so it recurses only once.
            if (bfindBUFromFirstDS)
            {
                // take the internal processing business unit of the first scan and load again with it
                if (rs.next())
                {
                    long idMB = rs.getLong(17);
                    if (!rs.wasNull()) internalBusinessUnitId = idMB;
                }
            
                return getLinesFromDeliveryScans(i_businessUnitID, i_distributionPointID, 
    					i_deliveryPointID, i_routeControlID, i_packingNoteID, 
    					i_plantDepartmentID, i_customerID, i_weekNo, i_currentDate,
    					i_counter, internalBusinessUnitId, i_invoiceBusinessUnit, false,
    					fromCheckIn);	            
            }
            
            // The count mode only tests for at least one row; no order by is added, to keep the
            // query cheap.
            if (i_counter)
            {
                if (rs.next())
                {
                    ArrayList al = new ArrayList();
                    al.add(Long.valueOf(1L));
                    return al;
                }
                
                return null;
            }
            
            // Uses internalBusinessUnitId, which is the caller's value here because the lookup
            // branch has already returned.
            return getDeliveryScansFromRS(rs, i_businessUnitID, 
        			i_distributionPointID, i_deliveryPointID, i_routeControlID, 
        			i_packingNoteID, i_plantDepartmentID, i_customerID, i_weekNo, 
        			i_currentDate, internalBusinessUnitId);        
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
            return null;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }	
}
