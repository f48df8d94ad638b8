package obvatia.dal.billing;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDUnrelatedLoan;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public final class PDInvoiceLine extends PersistenceDelegate<InvoiceLine> implements IPDInvoiceLine {

	private IPDUnrelatedLoan pdUnrelatedLoan;
	
   private IPDWearerInventory pdWearerInventory;	
    
    /**
     * Recalculates a percentage tax line from the base amount over the invoice's tax group. The
     * line is deleted and -1 returned when the rounded amount is zero; otherwise the line amount
     * and the base (OVERAMOUNT) are stored and the line id returned.
     */
    @Override
    public long updateAmountForTaxInvoiceLine( 
        InvoiceLineVarious taxInvoiceLine, 
        int taxType,  
        String taxGroupCode,   
        int roundTotalAmntInvoice  
        ) throws ServerArchipelException 	{
           double overAmount;
           AppServer.getInstance().isTaxDefinitionUS(getSession());
           overAmount = 
             getAmountForTax(
                 taxInvoiceLine.getInvoiceHeader().getID(), 
                 taxType,  
                 taxGroupCode);
             
           Connection con = Transaction.getConnection();
           PreparedStatement stmt = null;
           try {
             int decimals = 
                 taxInvoiceLine.getInvoiceHeader().getCurrency().
                     getInvoiceAmountDecimals(); 			
             double amount;
             // roundTotalAmntInvoice 3 rounds to whole units instead of the currency's invoice
             // decimals. Example: base 123.45 at 8% gives 9.876, stored as 10 with mode 3 or 9.88
             // with 2 decimals.
             if ( roundTotalAmntInvoice == 3 )
                 amount = ABSUtil.round(overAmount*taxInvoiceLine.getPercentage()/100,0);
             else
                 amount = ABSUtil.round(overAmount*taxInvoiceLine.getPercentage()/100,decimals);
             // Only the INVOICELINE row is deleted; the INVOICELINEVARIOUS row is not touched
             // here.
             if (amount == 0) {
                 // delete the invoice line
                 String sqlStatement = "DELETE INVOICELINE " + 
                     "WHERE INVOICELINE.INVOICELINE_ID = ? " ;   
                 stmt = con.prepareStatement( sqlStatement );    

                 stmt.setLong(1, taxInvoiceLine.getID()); 
                 stmt.execute();
                 return -1;
             } else {
                 String sqlStatement = "UPDATE INVOICELINE SET " + 
                   "INVOICELINE.SYSTEMUSER_ID = ?, " + 
                   " INVOICELINE.TIMESTAMP = ?, " + 
                   "INVOICELINE.AMOUNT = ? " + 
                   " WHERE INVOICELINE.INVOICELINE_ID = ? " ;   
                 stmt = con.prepareStatement(sqlStatement);                    
                 stmt.setLong(1, getSysUserID()); 
                 stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));        
                 stmt.setDouble(3, amount); 
                 stmt.setLong(4,taxInvoiceLine.getID());                               
                 stmt.execute();
                 // Closed before reuse so the first statement does not stay open; the finally
                 // block closes the second.
                 DbUtils.close(stmt);
                 sqlStatement = "UPDATE INVOICELINEVARIOUS SET " + 
                     "INVOICELINEVARIOUS.SYSTEMUSER_ID = ?, " + 
                     " INVOICELINEVARIOUS.TIMESTAMP = ?, " + 
                     "INVOICELINEVARIOUS.OVERAMOUNT = ? " + 
                     " WHERE INVOICELINEVARIOUS.INVOICELINE_ID = ? " ;   
                 stmt = con.prepareStatement(sqlStatement);                    
                 stmt.setLong(1, getSysUserID()); 
                 stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));        
                 stmt.setDouble(3, overAmount); 
                 stmt.setLong(4,taxInvoiceLine.getID());                               
                 stmt.execute();
                 return taxInvoiceLine.getID();
             }       
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return taxInvoiceLine.getID();
        }
        finally {
            try {
               DbUtils.close(stmt);
            } catch (Exception e) {
               ExceptionHandlerServer.handle(e);
            }
        }        
    }

    /**
     * Keeps the currency's decimal rounding (mode 0).
     */
    @Override
    public long updateAmountForStatesTaxInvoiceLine( 
        InvoiceLineVarious taxInvoiceLine, 
        double overAmountForStates 
        ) throws ServerArchipelException {
        return updateAmountForStatesTaxInvoiceLine(
               taxInvoiceLine, overAmountForStates, 0);       
    }
    
    /**
     * Unlike the method above, the given base amount is rounded first and the zero test applies to
     * the base, not to the resulting tax. A nonzero base with a tax that rounds to 0 still keeps
     * the line with amount 0.
     */
    @Override
    public long updateAmountForStatesTaxInvoiceLine( 
        InvoiceLineVarious taxInvoiceLine, 
        double overAmountForStates,
        int roundTotalAmntInvoice 
        ) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            int decimals = 
                taxInvoiceLine.getInvoiceHeader().getCurrency().
                    getInvoiceAmountDecimals(); 			
            if ( roundTotalAmntInvoice == 3 )
               overAmountForStates = ABSUtil.round(overAmountForStates,0);
            else 
               overAmountForStates = ABSUtil.round(overAmountForStates,decimals);
            if (overAmountForStates == 0) {
                // delete the invoice line
                String sqlStatement = "DELETE INVOICELINE " + 
                    "WHERE INVOICELINE.INVOICELINE_ID = ? " ;   
                stmt = con.prepareStatement( sqlStatement );    

                stmt.setLong(1, taxInvoiceLine.getID()); 
                stmt.execute();
                return -1;
            } else {
                String sqlStatement = "UPDATE INVOICELINE SET " + 
                  "INVOICELINE.SYSTEMUSER_ID = ?, " + 
                  " INVOICELINE.TIMESTAMP = ?, " + 
                  "INVOICELINE.AMOUNT = ? " + 
                  " WHERE INVOICELINE.INVOICELINE_ID = ? " ;   
                stmt = con.prepareStatement(sqlStatement);                    
                stmt.setLong(1, getSysUserID()); 
                stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));        
                // The tax amount is computed from the already rounded base. Example: base 100.004
                // with 2 decimals becomes 100.00, and 6% gives 6.00.
                if ( roundTotalAmntInvoice == 3 )
                   stmt.setDouble(3, ABSUtil.round(
                       overAmountForStates*taxInvoiceLine.getPercentage()/100,0)); 
                else
                   stmt.setDouble(3, ABSUtil.round(
                       overAmountForStates*taxInvoiceLine.getPercentage()/100,decimals)); 
                stmt.setLong(4,taxInvoiceLine.getID());                               
                stmt.execute();
                DbUtils.close(stmt);
                sqlStatement = "UPDATE INVOICELINEVARIOUS SET " + 
                    "INVOICELINEVARIOUS.SYSTEMUSER_ID = ?, " + 
                    " INVOICELINEVARIOUS.TIMESTAMP = ?, " + 
                    "INVOICELINEVARIOUS.OVERAMOUNT = ? " + 
                    " WHERE INVOICELINEVARIOUS.INVOICELINE_ID = ? " ;   
                stmt = con.prepareStatement(sqlStatement);                    
                stmt.setLong(1, getSysUserID()); 
                stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));        
                stmt.setDouble(3, overAmountForStates); 
                stmt.setLong(4,taxInvoiceLine.getID());                               
                stmt.execute();
                return taxInvoiceLine.getID();
            }       
        }
        catch (Exception e ) {
           ExceptionHandlerServer.handle(e);
           return taxInvoiceLine.getID();
        }
        finally {
           try {
              DbUtils.close(stmt);
           } catch (Exception e) {
              ExceptionHandlerServer.handle(e);
           }
        }
        
    }
    
    /**
     * Only for garmentInsurance 2 or 3; otherwise null is returned. Returns null as well when
     * processLossInSettlement is false, even though the rows are updated.
     */
    @Override
    public ArrayList processPossibleLossInvoiceLine(
        long customerID,
        Date invoiceDate, 
        int garmentInsurance, 
        int weeksWarnLossCharge,  
        boolean processLossInSettlement        
        ) throws ServerArchipelException {
        
        ArrayList wiLines = null;
        
        if ( !(garmentInsurance == 2 || garmentInsurance == 3) )
            return wiLines;
        
        // The cutoff date lies weeksWarnLossCharge weeks before the invoice date. Example: 4 weeks
        // gives invoiceDate minus 28 days.
        List<WearerInventory> wiList = pdWearerInventory.getOldWearerInvOrWithReplacedItemsToInvoice(customerID, 
              ABSUtil.getDatePlusDays(invoiceDate,-1*weeksWarnLossCharge*7),              
	      weeksWarnLossCharge,true);
        
        if ( wiList == null || wiList.size() < 1 )
            return wiLines;
        
        if ( processLossInSettlement )
            wiLines = new ArrayList(wiList.size());  
        
        Iterator it = wiList.iterator();          
        while (it.hasNext()) {
            WearerInventory wi = (WearerInventory) it.next();
            // Sets RETURNEDQTY to the full circulating inventory, marking every circulating piece
            // of that record as returned.
            updateColumn(
                      "WEARERINVENTORY", 
                      "RETURNEDQTY", 
                      wi.getID(), 
                      Integer.valueOf(wi.getCircInventory()), 
                      java.sql.Types.INTEGER);     
            if ( processLossInSettlement )           
                wiLines.add(wi);          
        }
        
        return wiLines;    
    
    }
    
    @Override
    public ArrayList processLossInvoiceLine(
         long customerID, long productID, 
         long sizeID, long finMethID, long wearerEmploymentID, 
         Date invoiceDate, double billedQty, 
         long subType, int relatedProduct, 
         String referenceNumber, 
         int processLossInSettlement, 
         boolean weeksLossChargePeriod, 
         boolean isManualInvoice, 
         long invoiceLineID) throws ServerArchipelException {
      ArrayList wiLines = null;      
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      int rows = 0;	
	    int processLossManualInvoice = 0;
	    // A missing or unreadable setting is only logged and treated as 0, so losses are then
	    // always booked on the product list.
	    try {
	      processLossManualInvoice = AppServer.getIntSettingValue("PROCESSLOSSMANUALINVOICE");
	    } catch( Exception e ) {
	       ExceptionHandlerServer.handleWithLogOnly(e, "");
		     processLossManualInvoice = 0;
	    }
      try {
        // The returned quantity on the customer's product list is only adjusted for the main
        // product (subType 0, not a related product). With setting PROCESSLOSSMANUALINVOICE = 1 a
        // manual invoice only counts when its line has been credited.
        if (subType == 0 && relatedProduct == 0 &&
           (processLossManualInvoice == 0 ||
           (processLossManualInvoice == 1 && (!isManualInvoice || isInvoiceLineCredited(invoiceLineID)))) ) {
            // Only the product list row with the latest dateinactive for this customer, product,
            // size and finishing method is updated, and only if that date lies before the invoice
            // date; otherwise no row matches and nothing changes.
            stmt = con.prepareStatement(
                "update productlistpercustomer " + 
                "\tset quantityreturned = quantityreturned + ?, " + 
                "systemuser_id = ?, " + 
                "timestamp = ? " + 
                "\twhere customer_id = ? and " + 
                "       product_id = ? and " + 
                "       sizedefinition_id = ? and " + 
                "       finishingmethod_id = ? and " + 
                "\t\t\t\tdateinactive < ? and " + 
                "       dateinactive = (select max(dateinactive) " + 
                "                       from productlistpercustomer " + 
                "                       where customer_id = ? and " + 
                "                             product_id = ? and " + 
                "                             sizedefinition_id = ? and " + 
                "                             finishingmethod_id = ?) ");
            stmt.setDouble(1, billedQty);  
            stmt.setLong(2, getSysUserID()); 
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis())); 
            stmt.setLong(4, customerID);
            stmt.setLong(5, productID);
            stmt.setLong(6, sizeID);
            stmt.setLong(7, finMethID);
            stmt.setDate(8, invoiceDate);
            stmt.setLong(9, customerID);
            stmt.setLong(10, productID);
            stmt.setLong(11, sizeID);
            stmt.setLong(12, finMethID);
            rows = stmt.executeUpdate();
            stmt.close();
            // to prevent that quantityreturned stays negative, reset it to 0 
            // if it has become negative
            stmt = con.prepareStatement(
                "update productlistpercustomer " + 
                "\tset quantityreturned = 0 " + 
                "\twhere customer_id = ? and " + 
                "       product_id = ? and " + 
                "       sizedefinition_id = ? and " + 
                "       finishingmethod_id = ? and " + 
                "       quantityreturned < 0 and " + 
                "\t\t\t\tdateinactive < ? and " + 
                "       dateinactive = (select max(dateinactive) " + 
                "                       from productlistpercustomer " + 
                "                       where customer_id = ? and " + 
                "                             product_id = ? and " + 
                "                             sizedefinition_id = ? and " + 
                "                             finishingmethod_id = ?) ");
            stmt.setLong(1, customerID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);
            stmt.setLong(4, finMethID);
            stmt.setDate(5, invoiceDate);
            stmt.setLong(6, customerID);
            stmt.setLong(7, productID);
            stmt.setLong(8, sizeID);
            stmt.setLong(9, finMethID);
            rows = stmt.executeUpdate();   
            stmt.close();                        
        }
        // Wearer inventory is only touched for the listed loss subtypes and never for related
        // products.
        if ((subType == 33 || subType == 36 || subType == 35 || subType == 34 || 
                             subType == 39 || subType == 1) && relatedProduct == 0) {         

            // The amount added to returnedqty depends on processLossInSettlement: with 2 (and
            // subType not 36 or 39) the SQL adds the row's own CIRCINVENTORY and binds no value,
            // so the parameter indexes below shift by one; in every other case a "?" is bound
            // first.
            stmt = con.prepareStatement(
                "update wearerinventory  " + 
                "\tset returnedqty = returnedqty + " + 
                (processLossInSettlement == 2 && subType != 36 && subType
                     != 39 ? " CIRCINVENTORY " : " ? ") + ", " + 
                "systemuser_id = ?, " + 
                "timestamp = ? " + 
                (subType != 36 ? " " : "") +    
                 "  where exists (select 1\n"   
                + "          from uniqueitemfixedinfo, uniqueitemnonpool unp\n"  
                + "         where uniqueitemfixedinfo.losschargeinvoiceline_id = ?\n"      
                + "         and uniqueitemfixedinfo.uniqueitem_id = unp.uniqueitem_id\n"   
                + "         and unp.wearerinventory_id = wearerinventory.wearerinventory_id\n"
                + "        union\n"
                + "        select 1\n"    
                + "          from nonuniqueitem non\n"           
                + "         where non.losschargeinvoiceline_id = ?\n" 
                + "         and non.wearerinventory_id = wearerinventory.wearerinventory_id ) ");                    
            // Parameter binding must mirror the SQL built above. For processLossInSettlement 0
            // billedQty is added, for 1 zero is added, and for 2 only subTypes 36 and 39 bind a
            // zero; any other value with subType 36 or 39 would leave the placeholder unbound.
            int i = 1;
            if (processLossInSettlement == 0)
               stmt.setDouble(i++, billedQty); 
            else if (processLossInSettlement == 1)
               stmt.setDouble(i++, 0);
            else { 
               if (subType == 36 || subType == 39)
                   stmt.setDouble(i++, 0);
            }
            stmt.setLong(i++, getSysUserID()); 
            stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis())); 
            // The same invoice line id is bound twice, once for the unique-item branch and once
            // for the non-unique-item branch of the union.
            stmt.setLong(i++, invoiceLineID);
            stmt.setLong(i++, invoiceLineID);
            rows = stmt.executeUpdate();
            stmt.close();              
            i = 1;

            // The loss charge date is set to the invoice date only when a loss charge period
            // applies; subTypes 36 and 39 are excluded here as in the SQL above.
            if (weeksLossChargePeriod && (subType != 36 && subType != 39)) {
                String updateUIF =
                   "update uniqueitemfixedinfo\n" +
                   "set systemuser_id = ?, timestamp = ? , " +
                   "losschargedate = ? " + 
                   " where uniqueitemfixedinfo.losschargeinvoiceline_id = ?";
                stmt = con.prepareStatement(updateUIF);                
                stmt.setLong(i++, getSysUserID());          
                stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis())); 
                stmt.setDate(i++, invoiceDate);               
                stmt.setLong(i++, invoiceLineID);                
                rows = stmt.executeUpdate();
                stmt.close(); 
            }

            // to prevent that returnedqty becomes more than circinventory 
            // set returnedqty = circinventory (as the case that it is more occurs)                      
            stmt = con.prepareStatement(
                "update wearerinventory  " + 
                "\tset returnedqty = circinventory " + 
                "\twhere returnedqty > circinventory and " 
                + "  exists (select 1\n"   
                + "          from uniqueitemfixedinfo, uniqueitemnonpool unp\n"  
                + "         where uniqueitemfixedinfo.losschargeinvoiceline_id = ?\n"      
                + "         and uniqueitemfixedinfo.uniqueitem_id = unp.uniqueitem_id\n"   
                + "         and unp.wearerinventory_id = wearerinventory.wearerinventory_id\n"
                + "        union\n"
                + "        select 1\n"    
                + "          from nonuniqueitem non\n"           
                + "         where non.losschargeinvoiceline_id = ?\n" 
                + "         and non.wearerinventory_id = wearerinventory.wearerinventory_id) ");              
            i = 1;
            stmt.setLong(i++, invoiceLineID);
            stmt.setLong(i++, invoiceLineID);
            rows = stmt.executeUpdate();
                     
            stmt.close();        
            
            // to prevent that returnedqty becomes negative
            // set returnedqty = 0 (as the case that it is less occurs)                      
            stmt = con.prepareStatement(
                "update wearerinventory  " + 
                "\tset returnedqty = 0 " +
                "\twhere returnedqty < 0 and "
                + "  exists (select 1\n"   
                + "          from uniqueitemfixedinfo, uniqueitemnonpool unp\n"  
                + "         where uniqueitemfixedinfo.losschargeinvoiceline_id = ?\n"      
                + "         and uniqueitemfixedinfo.uniqueitem_id = unp.uniqueitem_id\n"   
                + "         and unp.wearerinventory_id = wearerinventory.wearerinventory_id\n"
                + "        union\n"
                + "        select 1\n"    
                + "          from nonuniqueitem non\n"           
                + "         where non.losschargeinvoiceline_id = ?\n" 
                + "         and non.wearerinventory_id = wearerinventory.wearerinventory_id)");              
            i = 1;
            stmt.setLong(i++, invoiceLineID);
            stmt.setLong(i++, invoiceLineID);
            rows = stmt.executeUpdate();
            stmt.close();              
            
            // when losses are processed in the settlement, or a loss charge period
            // applies and it is not the loss of not-paid circulars, collect the
            // wearer's inventory records for this product and size
            if ( processLossInSettlement > 0 || (weeksLossChargePeriod && 
                   (subType != 36 && subType != 39 )) ) {
                 stmt = con.prepareStatement(
                     "select wi.wearerinventory_id " + 
                     "\tfrom weareremployment we, wearerinventory wi " + 
                     "\twhere we.weareremployment_id = wi.weareremployment_id and " + 
                     "\twe.weareremployment_id = ? and " + 
                     "\twi.product_id = ? and " + 
                     "\twi.sizedefinition_id = ? ");
                 stmt.setLong(1, wearerEmploymentID);
                 stmt.setLong(2, productID);
                 stmt.setLong(3, sizeID);
                 rs = stmt.executeQuery();
                 wiLines = new ArrayList();
                 while ( rs.next() )
                     wiLines.add(Long.valueOf(rs.getLong(1)));
            }
            
        }
	   // Related product 2 is booked as an unrelated loan, independent of the subType branches
	   // above.
	   if ( relatedProduct == 2 )
	      pdUnrelatedLoan.processUnrelatedLoan(customerID, productID, sizeID,
           billedQty, referenceNumber, 
           "billedforlossqty", true);
        
      } catch (Exception e ) {      
         ExceptionHandlerServer.handle(e);
      }
      finally {
            try {
               DbUtils.close(rs);
               DbUtils.close(stmt);
            } catch (Exception e) {
               ExceptionHandlerServer.handle(e);
            }
      }
      return wiLines;
    }
  
  

  /**
   * The overloads below each pass null for the next added parameter until the full variant is
   * reached; updateInvoiceLine defaults to true.
   */
  @Override
  public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, ArrayList taxes, boolean isTaxDefinitionUS, TurnoverGroup[] turnoverGroups, Customer customer, Currency currency, boolean turnoverGroupObligated, boolean getTurnoverGroupOnCustomerLevel) throws ServerArchipelException {
    updateTurnoverGroupForInvoiceLine(invoiceline, taxes, isTaxDefinitionUS, turnoverGroups, customer, currency, turnoverGroupObligated, getTurnoverGroupOnCustomerLevel, true);
  }

  @Override
  public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, ArrayList taxes, boolean isTaxDefinitionUS, TurnoverGroup[] turnoverGroups, Customer customer, Currency currency, boolean turnoverGroupObligated, boolean getTurnoverGroupOnCustomerLevel, boolean updateInvoiceLine) throws ServerArchipelException {
    updateTurnoverGroupForInvoiceLine(invoiceline, taxes, isTaxDefinitionUS, turnoverGroups, customer, currency, turnoverGroupObligated, getTurnoverGroupOnCustomerLevel, updateInvoiceLine, null);
  }

  @Override
  public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, ArrayList taxes, boolean isTaxDefinitionUS, TurnoverGroup[] turnoverGroups, Customer customer, Currency currency, boolean turnoverGroupObligated, boolean getTurnoverGroupOnCustomerLevel, boolean updateInvoiceLine, ArrayList taxAuthoritiesUS) throws ServerArchipelException {
    updateTurnoverGroupForInvoiceLine(invoiceline, taxes, isTaxDefinitionUS, turnoverGroups, customer, currency, turnoverGroupObligated, getTurnoverGroupOnCustomerLevel, updateInvoiceLine, taxAuthoritiesUS, null);
  }

  @Override
  public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, ArrayList taxes, boolean isTaxDefinitionUS, TurnoverGroup[] turnoverGroups, Customer customer, Currency currency, boolean turnoverGroupObligated, boolean getTurnoverGroupOnCustomerLevel, boolean updateInvoiceLine, ArrayList taxAuthoritiesUS, TurnoverGroup[] turnoverGroupsPerSubtypesRepair) throws ServerArchipelException {
    updateTurnoverGroupForInvoiceLine(invoiceline, taxes, isTaxDefinitionUS, turnoverGroups, customer, currency, turnoverGroupObligated, getTurnoverGroupOnCustomerLevel, updateInvoiceLine, taxAuthoritiesUS, turnoverGroupsPerSubtypesRepair, null);
  }
  
  @Override
  public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, 
      ArrayList taxes, boolean isTaxDefinitionUS, 
      TurnoverGroup[] turnoverGroups, Customer customer, Currency currency, 
      boolean turnoverGroupObligated, boolean getTurnoverGroupOnCustomerLevel, 
      boolean updateInvoiceLine, ArrayList taxAuthoritiesUS, 
      TurnoverGroup[] turnoverGroupsPerSubtypesRepair, 
      TurnoverGroup[] turnoverGroupsPerSubtypesServiceCosts) throws ServerArchipelException {         
    updateTurnoverGroupForInvoiceLine(invoiceline, taxes, isTaxDefinitionUS, 
                                      turnoverGroups, customer, currency, 
                                      turnoverGroupObligated, getTurnoverGroupOnCustomerLevel, 
                                      updateInvoiceLine, taxAuthoritiesUS, 
                                      turnoverGroupsPerSubtypesRepair, turnoverGroupsPerSubtypesServiceCosts, null);
  }
  
   @Override
   public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, 
      ArrayList taxes, boolean isTaxDefinitionUS, 
      TurnoverGroup[] turnoverGroups, Customer customer, Currency currency, 
      boolean turnoverGroupObligated, boolean getTurnoverGroupOnCustomerLevel, 
      boolean updateInvoiceLine, ArrayList taxAuthoritiesUS, 
      TurnoverGroup[] turnoverGroupsPerSubtypesRepair, 
      TurnoverGroup[] turnoverGroupsPerSubtypesServiceCosts,
      HashMap turnoverGroupsPerSubtypesLoss ) throws ServerArchipelException {         
   updateTurnoverGroupForInvoiceLine(invoiceline, taxes, isTaxDefinitionUS, 
                                      turnoverGroups, customer, currency, 
                                      turnoverGroupObligated, getTurnoverGroupOnCustomerLevel, 
                                      updateInvoiceLine, taxAuthoritiesUS, 
                                      turnoverGroupsPerSubtypesRepair, 
                                      turnoverGroupsPerSubtypesServiceCosts, 
                                      turnoverGroupsPerSubtypesLoss,null);
   }

  @Override
  public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, 
      ArrayList taxes, boolean isTaxDefinitionUS, 
      TurnoverGroup[] turnoverGroups, Customer customer, Currency currency, 
      boolean turnoverGroupObligated, boolean getTurnoverGroupOnCustomerLevel, 
      boolean updateInvoiceLine, ArrayList taxAuthoritiesUS, 
      TurnoverGroup[] turnoverGroupsPerSubtypesRepair, 
      TurnoverGroup[] turnoverGroupsPerSubtypesServiceCosts,
      HashMap turnoverGroupsPerSubtypesLoss ,
      TurnoverGroup[] turnoverGroupsPerSubtypesBudget) throws ServerArchipelException {
    updateTurnoverGroupForInvoiceLine(invoiceline, taxes, isTaxDefinitionUS, 
                                      turnoverGroups, customer, currency, 
                                      turnoverGroupObligated, getTurnoverGroupOnCustomerLevel, 
                                      updateInvoiceLine, taxAuthoritiesUS, 
                                      turnoverGroupsPerSubtypesRepair, 
                                      turnoverGroupsPerSubtypesServiceCosts, 
                                      turnoverGroupsPerSubtypesLoss, 
                                      turnoverGroupsPerSubtypesBudget, null);
  }
  
}
