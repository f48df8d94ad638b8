package obvatia.dal.delivery;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.AllocationTransaction;
import obvatia.bl.delivery.DeliveryHistory;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public class PDDeliveryHistory extends PersistenceDelegate<DeliveryHistory>  implements IPDDeliveryHistory {
    private IPDProduct pdProduct;

    /**
     * Orders allocation transactions by system user, then by product, size definition and
     * finishing method codes. A null code sorts before any non-null code.
     */
    private static class MyDummyComparator implements Comparator
    {
      public int compare(Object o1, Object o2)
      {
        AllocationTransaction h1 = (AllocationTransaction)o1;
        AllocationTransaction h2 = (AllocationTransaction)o2;

        if (h1.getSystemUserID()>h2.getSystemUserID())
          return 1;
        if (h1.getSystemUserID()<h2.getSystemUserID())
          return -1;

        int i = compareStrings(h1.getProduct().getCode(), h2.getProduct().getCode());
        if (i != 0)
          return i;

        i = compareStrings(h1.getSizeDefinitionLink().getCode(), h2.getSizeDefinitionLink().getCode());
        if (i != 0)
          return i;

        i = compareStrings(h1.getFinishingMethod().getCode(), h2.getFinishingMethod().getCode());
        if (i != 0)
          return i;

        return 0;
      }

      private int compareStrings(String s1, String s2)
      {
        if (s1 == null && s2 == null)
          return 0;
        if (s1 == null)
          return -1;
        if (s2 == null)
          return 1;
        return s1.compareTo(s2);
      }
    }

    /**
     * Same ordering as above for delivery history, with the day number added as the last
     * tiebreaker.
     */
    private static class MyDummyComparatorForDeliveryHistory implements Comparator
    {
      public int compare(Object o1, Object o2) 
      {
        DeliveryHistory h1 = (DeliveryHistory)o1;
        DeliveryHistory h2 = (DeliveryHistory)o2;
        
        if (h1.getSystemUserID()>h2.getSystemUserID())
          return 1;
        if (h1.getSystemUserID()<h2.getSystemUserID())
          return -1;

        int i = compareStrings(h1.getProductLink().getCode(), h2.getProductLink().getCode());
        if (i != 0)
          return i;

        i = compareStrings(h1.getSizeDefinitionLink().getCode(), h2.getSizeDefinitionLink().getCode());
        if (i != 0)
          return i;
        
        i = compareStrings(h1.getFinishingMethod().getCode(), h2.getFinishingMethod().getCode());
        if (i != 0)
          return i;
        
        if (h1.getDayNumber()>h2.getDayNumber())
            return 1;
        if (h1.getDayNumber()<h2.getDayNumber())
            return -1;

        return 0;
      }
      
      private int compareStrings(String s1, String s2)
      {
        if (s1 == null && s2 == null)
          return 0;
        if (s1 == null)
          return -1;
        if (s2 == null)
          return 1;
        return s1.compareTo(s2);
      }      
  }
    
  // sqlType 1: the given distribution point only, otherwise all distribution points of the department;
  // 99999999 is returned when no count sequence is found
  private int getSeqNr(int sqlType, long toDipID, long fromDepID, long prodID, long sizeID, long finMethID) throws ServerArchipelException
  {    
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement;

    try
    {      
          sqlStatement = "select MIN(plpd.countsequence) " +
                         "from productlistperdistribpoint plpd " +
                         "where plpd.product_id = ? " +
                         "and plpd.sizedefinition_id = ? " +
                         "and plpd.finishingmethod_id = ? " +
                         "      and plpd.distributionpoint_id ";
          
          if (sqlType == 1)
              sqlStatement += " = ? ";
          else
              sqlStatement += " in (select dp.distributionpoint_id from distributionpoint dp where dp.department_id = ?) ";

        stmt = con.prepareStatement(sqlStatement);
        int idx=1;
        
        stmt.setLong(idx++, prodID);
        stmt.setLong(idx++, sizeID);
        stmt.setLong(idx++, finMethID);
        
        if (sqlType == 1)
            stmt.setLong(idx++, toDipID);
        else
            stmt.setLong(idx++, fromDepID);

      rs = stmt.executeQuery();

      // MIN over no rows still gives one row with SQL NULL, so wasNull is the real check for "not
      // found"; rs.next() is false only in unusual cases.
      if (rs.next())
      {
          int i = rs.getInt(1);
          if (!rs.wasNull())
              return i;
          else
              return 99999999;
      }
      else
          return 99999999;
    } catch(Exception e)
    {
      // After a handled exception the method falls through to the same 99999999 as "not found".
      ExceptionHandlerServer.handle(e);
    } finally
    {
      DbUtils.close(rs, stmt);
    }
    return 99999999;
  }
  
  
  /**
   * zoek delivery history entry op basis van:
   * @param customerID
   * @param departmentID: '-1' wildcard
   * @param dipID: '-1' wildcard
   * @param productID
   * @param sizeDefinitionID
   * @param finishingMethodID
   * @param date: alleen op de dag, NIET op de tijd!
   * @return null of de DeliveryHistory
   * @throws ServerArchipelException
   */
  @Override
  public DeliveryHistory findDH(long customerID, long departmentID, long dipID, long productID, long sizeDefinitionID, long finishingMethodID, Date date) throws ServerArchipelException
  {    
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement;
    DeliveryHistory dh;

    try
    {
      sqlStatement = "select /*+index(h XAK1DELIVERYHISTORY) */ h.deliveryhistory_id " +
                     "from deliveryhistory h " +
                     "where h.CUSTOMER_LINK_ID = ? " +
                     "       and h.PRODUCT_LINK_ID = ? " +
                     "      and h.SIZEDEFINITION_LINK_ID = ? " +
                     "       and h.FINISHINGMETHOD_ID = ? " +
                     "      and h.DELIVERYDATE = ? " +
                     "      and h.PROCESSBUSINESSUNIT_ID = (select c.defaultbusinessunit_id from customer c where c.customer_id = h.customer_link_id) " + 
                     "      and h.PARENTPACKPRODUCT_LINK_ID = h.product_link_id " +
                     "      and h.PACKINDICATION <> 2 ";
      // The optional filters are appended in the order distribution point, then department, and
      // the binds below must follow that same order, or the IDs land in the wrong placeholders.
      if (dipID != -1)
        sqlStatement += "      and h.DISTRIBUTIONPOINT_LINK_ID = ? ";
      if (departmentID != -1)
        sqlStatement += "      and h.DEPARTMENT_LINK_ID = ? ";
      
      stmt = con.prepareStatement(sqlStatement);

      // set values
      int idx=1;
      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, productID);
      stmt.setLong(idx++, sizeDefinitionID);
      stmt.setLong(idx++, finishingMethodID);
      // The date is compared for equality, so a stored delivery date with a time part other than
      // midnight would not match.
      stmt.setDate(idx++, date);

      if (dipID != -1)
        stmt.setLong(idx++, dipID);
      if (departmentID != -1)
        stmt.setLong(idx++, departmentID);
      
      rs = stmt.executeQuery();
      
      dh = null;
      // Only the first matching row is used if more than one fits.
      if (rs.next())
      {
        dh = new DeliveryHistory(rs.getLong(1));
        loadInfo(dh);
      }
      return dh;
    } catch(Exception e)
    {
      ExceptionHandlerServer.handle(e);
    } 
    finally
    {
      DbUtils.close(rs, stmt);
    }
    return null;
  }
  
  
  /**
   * Moves the delivery history of every eligible packing note on a stop to destDate and returns
   * the IDs of the notes that qualified. Each line is taken off its original-date row and added to
   * the destDate row, which is created if it does not exist.
   */
  @Override
  public ArrayList<Long> updateDeliveryHistoryForRouteStop(long stopID, Date destDate) throws ServerArchipelException
  {
    DeliveryHistory dhOrigDate;
    DeliveryHistory dhDestDate;
    PackingNoteLine pnl;
    ArrayList pnlLines;

    ArrayList<Long> ret = new ArrayList<>();
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("stopNumber", 1, Long.valueOf(stopID), 9);
    ArrayList allPN = genericGetAll(sc, PackingNote.class);
    Iterator it1 = allPN.iterator();
    while (it1.hasNext())
    {
        PackingNote pn = (PackingNote)it1.next();
        pnlLines = genericLoadAll(pn.getID(), PackingNoteLine.class);
        // Only packing notes with invoice status 2 or 0 that have at least one line are moved, and
        // only their IDs are returned. Notes whose lines are skipped by the status check below are
        // still in that list.
        if ((pn.getInvoiceStatus() == 2 || pn.getInvoiceStatus() == 0) && pnlLines != null && pnlLines.size() > 0)
        {
          ret.add(pn.getID());
          // haal tegelijkertijd de eventuele factuur op:
          PackingNoteLine pnLine = (PackingNoteLine)pnlLines.get(0);
          if (pnLine.getInvoiceHeader() != null)
          {
            InvoiceHeader invoiceHeader = new InvoiceHeader(pnLine.getInvoiceHeader().getID());
            pn.setInvoiceHeaderShortCut(invoiceHeader);
          }
          
          // laadt de shortcut van dit obj
          if (pn.getInvoiceHeaderShortCut() != null)
            genericLoad(pn.getInvoiceHeaderShortCut());

          
          // Delivery history is shifted only for packing note status "30" when there is no
          // invoice, or its invoice status is not "2".
          if (pn.getStatus().getCode().equals("30") && (pn.getInvoiceHeaderShortCut() == null ||
                  pn.getInvoiceHeaderShortCut() != null && !pn.getInvoiceHeaderShortCut().getStatus().getCode().equals("2")))
          {
              // doorloop
              Iterator it2 = pnlLines.iterator();
            while (it2.hasNext())
            {
              pnl = (PackingNoteLine)it2.next();
              
              // haal de DeliveryHistory record voor de originele delivery date op
              long idCust = pn.getCustomer().getID();
              long idDept = pn.getDepartment().getID();
              long idDP   = pn.getDistributionPoint().getID();
              long idProd = pnl.getProduct().getID();
              long idSize = pnl.getSizeDefinition().getID();

              // The original-date row is matched with the packing note's process business unit,
              // the product itself as parent pack product, and pack indication 3 for a pack
              // product or 1 otherwise; the new row created below uses the same values so a later
              // lookup finds it again.
              dhOrigDate = (DeliveryHistory)getUnique(idCust, idDept, idDP, idProd, idSize, pnl.getFinishingMethod().getID(), pn.getDeliveryDate(), pn.getProcessBU().getID(), idProd, (pnl.getProduct()).isPack()?(short) 3:(short) 1);
              if (dhOrigDate != null)
              {
                // Reverses this line's booking on the original date: ordered goes up by standard
                // plus variation, delivered goes down. Example: delivered 10 on the row, line
                // delivered 4, so the row keeps 6.
                dhOrigDate.setAmountOrdered(dhOrigDate.getAmountOrdered() + pnl.getStandardAmount() + pnl.getVariationAmount());
                dhOrigDate.setAmountDelivered(dhOrigDate.getAmountDelivered() - pnl.getDeliveredAmount());
                // Shortage was only booked when delivered fell short of to-be-delivered, so it is
                // taken back under the same condition. Example: to-be-delivered 5, delivered 3, so
                // shortage drops by 2.
                if (pnl.getDeliveredAmount() < pnl.getToBeDeliveredAmount()) 
                    dhOrigDate.setAmountShortage(dhOrigDate.getAmountShortage() - pnl.getToBeDeliveredAmount() + pnl.getDeliveredAmount());
                
                dhOrigDate.setAmountStandard(dhOrigDate.getAmountStandard() + pnl.getStandardAmount());
                dhOrigDate.setPackingNoteLineID(pnl.getID());  
                
                // A row whose delivered amount reaches exactly zero is deleted rather than stored;
                // any nonzero result, negative included, is kept.
                if (dhOrigDate.getAmountDelivered() == 0)
                    remove(dhOrigDate.getID());
                else
                    store(dhOrigDate);
              
                // haal de destination delivery date geschiedenis op, maak een nieuwe aan indien deze niet bestaat:
                dhDestDate = (DeliveryHistory)getUnique(idCust, idDept, idDP, idProd, idSize, pnl.getFinishingMethod().getID(), destDate, pn.getProcessBU().getID(), idProd, (pnl.getProduct()).isPack()?(short) 3:(short) 1);
                if (dhDestDate == null)
                {
                    long parentID;
    	              parentID = pdProduct.getParentProductId(pnl.getProduct().getID());
    	              
          	        dhDestDate = new DeliveryHistory();
          	        dhDestDate.setCustomerLink(new CustomerLink(idCust));
          	        dhDestDate.setDepartmentLink(new DepartmentLink(idDept));
          	        dhDestDate.setDistributionPointLink(new DistributionPointLink(idDP));
          	        dhDestDate.setProductLink(new ProductLink(idProd));
          	        dhDestDate.setParentPackProductID(idProd);
          	        dhDestDate.setParentProductID(parentID);
          	        dhDestDate.setSizeDefinitionLink(new SizeDefinitionLink(idSize));
          	        dhDestDate.setFinishingMethod(new FinishingMethod(pnl.getFinishingMethod().getID()));
          	        dhDestDate.setCurrency(new Currency(pn.getCustomer().getCurrency().getID()));
          	        dhDestDate.setDeliveryDate(destDate);
          	        dhDestDate.setDayNumber(ABSUtil.getABSDayOfWeek(destDate));
          	        dhDestDate.setWeek(ABSUtil.getWeekNumber(destDate)); 
          	        dhDestDate.setYear(ABSUtil.getYearNumberOfWeek(destDate));
          	        dhDestDate.setAmountOrdered(pnl.getStandardAmount() + pnl.getVariationAmount());
          	        dhDestDate.setAmountDelivered(pnl.getDeliveredAmount());
          	        if (pnl.getProduct().isPack())
          	            dhDestDate.setPackIndication((short) 3);
          	        else	        
          	            dhDestDate.setPackIndication((short) 1);
                  
          	        // Origin 3 never books a shortage on a new row. Otherwise a shortage is booked
          	        // only for a nonnegative delivered amount below to-be-delivered.
          	        if (pn.getOrigin() == 3)
          	            dhDestDate.setAmountShortage(0);
          	        else if (pnl.getDeliveredAmount() >= 0 && pnl.getDeliveredAmount() < pnl.getToBeDeliveredAmount())
          	            dhDestDate.setAmountShortage(pnl.getToBeDeliveredAmount() - pnl.getDeliveredAmount());
          	        else
          	            dhDestDate.setAmountShortage(0);
          	        
          	        // A row created by moving a stop carries no price, discount or internal price.
          	        dhDestDate.setPrice(0.0);
          	        dhDestDate.setDiscount(0.0);
          	        dhDestDate.setInternalPrice(0.0);
          	        dhDestDate.setProcessBusinessUnit(new BusinessUnit(pn.getProcessBU().getID()));
          	        dhDestDate.setInvoiceBusinessUnit(new BusinessUnit(pn.getInvoiceBU().getID()));
          	        dhDestDate.setPackingNoteLineID(pnl.getID());
          	        dhDestDate.setAmountStandard(pnl.getStandardAmount());
          	        
          	        create(dhDestDate);
                }
                else
                {
                    // Adds onto an existing destination row with the signs reversed from the
                    // original-date update above.
                    dhDestDate.setAmountOrdered(dhDestDate.getAmountOrdered() + pnl.getStandardAmount() + pnl.getVariationAmount());
                    dhDestDate.setAmountDelivered(dhDestDate.getAmountDelivered() + pnl.getDeliveredAmount());
                    if (pnl.getDeliveredAmount() < pnl.getToBeDeliveredAmount()) 
                        dhDestDate.setAmountShortage(dhDestDate.getAmountShortage() + pnl.getToBeDeliveredAmount() - pnl.getDeliveredAmount());
                    
                    dhDestDate.setAmountStandard(dhDestDate.getAmountStandard() + pnl.getStandardAmount());
                    dhDestDate.setPackingNoteLineID(pnl.getID());
                    
                    store(dhDestDate);
                }				                          
              }    
            }                   
          } 
                            
        }
    }
    return ret;
  }

  /** 
   * deze dummy-method verschaft de qty delivered, tussen 2 data, voor een bepaalde stop, product, sizedef en finmeth
   * @param customerID
   * @param departmentID: '-1' wildcard
   * @param dipID: '-1' wildcard
   * @param productID
   * @param sizeDefinitionID
   * @param finishingMethodID
   * @param dateStart
   * @param dateFin
   * @return de qty delivered, 0 als er geen data zijn binnen het tijdsbestek
   * @throws ServerArchipelException
   */
  @Override
  public int findQtyDelivered(long customerID, long departmentID, long dipID, long productID, long sizeDefinitionID, long finishingMethodID, Date dateStart, Date dateFin) throws ServerArchipelException
  {    
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement;
    int qty = 0;

    try
    {
      sqlStatement = "select  SUM(h.AMOUNTDELIVERED) " +
                   "from deliveryhistory h " +
                   "where h.CUSTOMER_LINK_ID = ? " +
                   "       and h.PRODUCT_LINK_ID = ? " +
                   "      and h.SIZEDEFINITION_LINK_ID = ? " +
                   "       and h.FINISHINGMETHOD_ID = ? " +
                   "      and h.DELIVERYDATE >= ? " +
                   "      and h.DELIVERYDATE <= ? ";
      if (dipID != -1)
        sqlStatement += "      and h.DISTRIBUTIONPOINT_LINK_ID = ? ";
      if (departmentID != -1)
        sqlStatement += "      and h.DEPARTMENT_LINK_ID = ? ";
      
      stmt = con.prepareStatement(sqlStatement);

      // set values
      int idx=1;
      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, productID);
      stmt.setLong(idx++, sizeDefinitionID);
      stmt.setLong(idx++, finishingMethodID);
      stmt.setDate(idx++, dateStart);
      stmt.setDate(idx++, dateFin);

      if (dipID != -1)
        stmt.setLong(idx++, dipID);
      if (departmentID != -1)
        stmt.setLong(idx++, departmentID);
      
      rs = stmt.executeQuery();
      
      // SUM always returns exactly one row, and it is NULL when nothing matches; getInt then gives
      // 0, which matches the documented result.
      rs.next();
      qty = rs.getInt(1);
    } catch(Exception e)
    {
      ExceptionHandlerServer.handle(e);
    } 
    finally
    {
      DbUtils.close(rs, stmt);
    }
    return qty;
  }
  
  /** 
   * zoek laatst gesupplied entry voor een bepaalde stop, assortment en soort order
   * @param customerID
   * @param departmentID
   * @param dipID
   * @param productID
   * @param sizeDefinitionID
   * @param finishingMethodID
   * @return de laatste DeliveryHistory, of null
   * @throws ServerArchipelException
   */
  @Override
  public DeliveryHistory findLastDelivery(long customerID, long departmentID, long dipID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException
  {    
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement;
    DeliveryHistory dh = null;

    try
    {
      sqlStatement = "SELECT DH.DELIVERYHISTORY_ID, DH.DELIVERYDATE, DH.AMOUNTDELIVERED " +
                     "FROM DELIVERYHISTORY DH " +
                     "WHERE DH.CUSTOMER_LINK_ID = ? " + 
                     "  AND DH.PRODUCT_LINK_ID = ? " +
                     " AND DH.SIZEDEFINITION_LINK_ID = ? " +
                     "  AND DH.FINISHINGMETHOD_ID = ? " +
                     " AND DH.DISTRIBUTIONPOINT_LINK_ID = ? " +
                     " AND DH.DEPARTMENT_LINK_ID = ? " +
                     " ORDER BY DH.DELIVERYDATE DESC ";  
      stmt = con.prepareStatement(sqlStatement);

      // set values
      int idx=1;
      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, productID);
      stmt.setLong(idx++, sizeDefinitionID);
      stmt.setLong(idx++, finishingMethodID);
      stmt.setLong(idx++, dipID);
      stmt.setLong(idx++, departmentID);
      
      rs = stmt.executeQuery();
      // Rows are sorted by delivery date descending, so the first row is the latest one. Only the
      // ID, date and delivered amount are filled in; the rest of the object is not loaded.
      if (rs.next())
      {
          dh = new DeliveryHistory(rs.getLong(1));
          dh.setDeliveryDate(rs.getDate(2));
          dh.setAmountDelivered(rs.getLong(3));
      }
    } catch(Exception e)
    {
      ExceptionHandlerServer.handle(e);
    } 
    finally
    {
      DbUtils.close(rs, stmt);
    }
    return dh;
  }

  /** 
   * geeft de gemiddelde afname terug van een bepaald product over een aantal deliveries (niet over een aantal dagen)
   * @param dipID
   * @param productID
   * @param sizeID
   * @param finMethID
   * @param noOfDeliveries
   * @return de gemiddelde afname, 0 als er niets gevonden is
   * @throws ServerArchipelException
   */
  @Override
  public int getAverageAmount(long dipID, long productID, long sizeID, long finMethID, int noOfDeliveries) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;

    try
    {
      // Rows are sorted by timestamp in the inner query before rownum is applied, so the limit
      // picks the most recent deliveries, not the first ones read. Example: amounts 3, 4 and 4
      // give an average of 3.67, which ceil rounds up to 4.
      sqlStatement =  "(select ceil(avg(dha.amountdelivered)) amount\n" + 
                      "          from (select dh.amountdelivered\n" + 
                      "                  from deliveryhistory dh\n" + 
                      "                 where dh.distributionpoint_link_id = ?\n" + 
                      "                   and dh.product_link_id = ?\n" + 
                      "                   and dh.sizedefinition_link_id = ?\n" + 
                      "                   and dh.finishingmethod_id = ?\n" + 
                      "                 order by dh.timestamp desc) dha\n" + 
                      "         where rownum <= ?)";
        
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      
      stmt.setLong(idx++, dipID);
      stmt.setLong(idx++, productID);
      stmt.setLong(idx++, sizeID);
      stmt.setLong(idx++, finMethID);      
      // noOfDeliveries counts delivery rows, not days. A value of 0 or less leaves no rows, so avg
      // is NULL and getInt returns 0.
      stmt.setInt(idx++, noOfDeliveries);
      
      rs = stmt.executeQuery();
      
      if (rs.next())
        return rs.getInt(1);
      
    } catch(Exception e)
    {
      ExceptionHandlerServer.handle(e);
    } finally
    {
      DbUtils.close(rs, stmt);
    }   
    return 0;
  }
}
