package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.POSplitCriterionStockroom;
import obvatia.bl.garment.POSplitCriterionType;
import obvatia.bl.garment.ProductPerStock;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import org.springframework.stereotype.Repository;

@Repository
public final class PDStockRoom extends PersistenceDelegate<StockRoom> implements IPDStockRoom
{
    private IPDPOSplitCriterionStockroom pdPOSplitCriterionStockroom;
 
    //--------------------------------------------------------------------------
    @Override
    public Workstation getPRGenLockingWorkstation(long stockRoomID, long workstationId) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtUpdateStockroom = null;
        ResultSet rs = null;
        long lockingWsId = 0;
        Timer timer = new Timer();
        final AtomicBoolean attemptLocking = new AtomicBoolean(true);

        
        try
        {                        
        	// Delay in seconds after which the locking attempts stop
			int pReqLockingDelay = AppServer.getIntSettingValue("PREQLOCKINGDELAY");
            String sqlStatement = "select s.lockedforpurchreqgeneration_id from stockroom s where s.stockroom_id = ? for update";

            stmt = con.prepareStatement(sqlStatement);

            String sqlStatementUpdateStockroom = "update stockroom s set s.lockedforpurchreqgeneration_id = ? where s.stockroom_id = ?";
            stmtUpdateStockroom = con.prepareStatement(sqlStatementUpdateStockroom);
            
            stmt.setLong(1, stockRoomID);

            // Schedule a timer that will stop the locking at the maximum delay
            timer.schedule(new TimerTask() {            	
				@Override
				public void run() {
					attemptLocking.set(false);
				}
			}, pReqLockingDelay * 1000);
        	 
        	
        	// Poll until the row is free or this workstation already holds it, or until the timer
        	// clears the flag after PREQLOCKINGDELAY seconds. With a delay of 5, polling stops
        	// after 5000 ms. If no row exists for the stockroom, the loop keeps spinning until the
        	// timer fires.
        	while (attemptLocking.get()) {        		        		
        		// Try to get lock
        		rs = stmt.executeQuery();
        		
        		if (rs.next())
                {
        			lockingWsId = rs.getLong(1);
        				
        			// A null lock column, or one that already holds this workstation's id, counts
        			// as acquired. Any other id means the stockroom belongs to another
        			// workstation.
        			if ( !rs.wasNull() && lockingWsId != workstationId)
        			{
        				// Locked by another workstation: release and retry
        				rs.close();
        				// Rolling back releases the select-for-update row lock, so the holder can
        				// finish before the next poll.
        				Transaction.rollback();
        			}else{
                            attemptLocking.set(false);
                            //we have a lock! set the workstation ID in the transaction information
                            stmtUpdateStockroom.setLong(1, workstationId);
                            stmtUpdateStockroom.setLong(2, stockRoomID);
                            stmtUpdateStockroom.execute();
                            // The commit makes the lock owner visible to other sessions and ends
                            // the row lock taken by the select.
                            Transaction.commit();
                            lockingWsId = workstationId;
        			}
                }
            }                                   
            
        }                
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {        
            // Cancel the timer so its thread does not outlive the call, on success and on failure.
            timer.cancel();
            DbUtils.close(rs, stmt);
            DbUtils.close(stmtUpdateStockroom);
        }
        
        // If the timeout ends the polling, the returned workstation is the one found holding the
        // lock; if no row was found, it is 0. Callers compare the result with their own id to
        // learn whether they won.
        return new Workstation(lockingWsId);
    }
    
    //--------------------------------------------------------------------------
    @Override
    public void releaseStockRoomForPRGeneration(long stockRoomID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        
        try
        {
            String sqlStatement = "update stockroom s set s.lockedforpurchreqgeneration_id = null where s.stockroom_id = ?";             

            stmt = con.prepareStatement(sqlStatement);            
           
            stmt.setLong(1, stockRoomID);                        
            
            stmt.execute();                        
        }        
        catch(Exception e)
        {            
            ExceptionHandlerServer.handle(e);            
            // On failure the statement is still closed by finally; no commit is done here, so
            // clearing the lock depends on the surrounding transaction.
            return;
        }
        finally
        {
            DbUtils.close(stmt);
        }
    }

    //-------------------------------------------------------------------------
    @Override
    public boolean isStockRegisterPicking(long srgID) throws ServerArchipelException
    {
        SelectionCriteria sc = new SelectionCriteria();
        String sql = " select st.registerpickingfromstock from stockroom st, stockdefinitionperitem sdi, stockreservationpergrade srg\n" +
                      " where st.stockroom_id=sdi.stockroom_id\n" +
                      " and sdi.stockdefinitionperitem_id=srg.stockdefinitionperitem_id\n ";
        sc.addCondition("SRG.STOCKRESERVATIONPERGRADE_ID", 1, Long.valueOf(srgID), 9);
        
        // Only the exact value "Y" counts as picking; null or any other value gives false.
        return "Y".equals(selectOneColumnGeneric(sql, sc));

    }

     /**
     * this method gets all PoSplittingCritera for a stockroom as ArrayList
     *
     * @param stockroomID The id of the stockroom
     * @param type the item type of the splitting criteria
     * @return ArrayList with POSplitCriterionStockroom objects
     */
    public ArrayList getAllPoSplittingCriteria(long stockroomID, long type) throws
            ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        
        try
        {
            String sqlStatement =
                    " select PSCS.POSPLITCRITERIONSTOCKROOM_ID, " +
                    "PSCS.ITEMTYPE, PSCS.STOCKROOM_ID, " +
                    "PSCS.POSPLITCRITERIONTYPE_ID, " +
                    " pst.code, " +
                    " nvl( (select DESCRIPTION \n" +
            "             from posplitcriteriontype_DESC " +
                    "            where posplitcriteriontype_DESC.posplitcriteriontype_id = " +
                    "                  pst.posplitcriteriontype_id " +
                    "              and LANGUAGE_ID = ?)," +
                    "           pst.factorydescription) , " +
                    " PSCS.SYSTEMUSER_ID, PSCS.TIMESTAMP " +                             
                    " from POSPLITCRITERIONSTOCKROOM PSCS, posplitcriteriontype pst " +
                    " where pscs.POSPLITCRITERIONTYPE_ID = pst.posplitcriteriontype_id " +
                    " and STOCKROOM_ID = ? and pst.itemtype = ? ";
            
            stmt = con.prepareStatement(sqlStatement);
            long languageID = getSession().getCurrentLanguage().getID();
            
            stmt.setLong(1, languageID);
            stmt.setLong(2, stockroomID);
            stmt.setLong(3, type);

            rs = stmt.executeQuery();
            // getFetchSize is only a driver hint used as the starting capacity; the list still
            // grows as rows are added.
            al = new ArrayList(rs.getFetchSize());
            
            while (rs.next())
            {   
                long id = rs.getLong(1);
                // Column 1, the id, is read above, so reading continues from column 2.
                int index = 1;
                index++;
                POSplitCriterionStockroom posplitcriterionstockroom = new POSplitCriterionStockroom(id);
                posplitcriterionstockroom.setPoSplitCriterionStockroom_ID(id);
                posplitcriterionstockroom.setItemType(rs.getInt(index++));
                posplitcriterionstockroom.setStockroom(new StockRoom(rs.getLong(index++)));

                posplitcriterionstockroom.setPoSplitCriterionType(new POSplitCriterionType(rs.getLong(index++)));
                posplitcriterionstockroom.getPoSplitCriterionType().setCode(rs.getString(index++));
                
                ArrayList descrType = new ArrayList(1);
                DescriptionObject dobType = new DescriptionObject();
                dobType.setLanguage(getSession().getCurrentLanguage());
                dobType.setDescription(rs.getString(index++));
                descrType.add(dobType);
                posplitcriterionstockroom.getPoSplitCriterionType().setAllDescriptions(descrType);
                posplitcriterionstockroom.setSystemUserID(rs.getLong(index++));
                posplitcriterionstockroom.setTimestamp(rs.getTimestamp(index++));                
                
                al.add(posplitcriterionstockroom);               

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

		// Returns null if the query failed before the list was created.
		return al;
    }


    protected void storeAllPOSplitCriterionStockroom(PersistentObject po) throws ServerArchipelException
	{
        StockRoom stockroom = (StockRoom) po;           
        if(stockroom.getAllPoSplittingCriteriaGarments() != null ) 
        {
            Iterator it = stockroom.getAllPoSplittingCriteriaGarments().iterator();                                                
            
            while(it.hasNext())
            {
                POSplitCriterionStockroom psc = (POSplitCriterionStockroom)it.next();                                    
                
                // The flags are checked one after another; a criterion is removed for 'D', created
                // for 'I' and stored for 'U'. Any other flag leaves it unchanged.
                if (psc.getDbFlag() == 'D')
                {
                    pdPOSplitCriterionStockroom.removePoSplitCriterionStockroom(stockroom.getID(), psc.getPoSplitCriterionType().getID());
                }
                if ( psc.getDbFlag() == 'I')
                {
                    insertUpdatePOSplitCriterionStockroom(psc, stockroom.getID(), true);
                }
                if( psc.getDbFlag() == 'U' )
                {
                	insertUpdatePOSplitCriterionStockroom(psc, stockroom.getID(), false);
                }
            } // while
        }           
        
        if(stockroom.getAllPoSplittingCriteriaEmblems() != null )
        {
			Iterator it = stockroom.getAllPoSplittingCriteriaEmblems().iterator();

			while(it.hasNext())
			{
	        	POSplitCriterionStockroom psc = (POSplitCriterionStockroom)it.next();

                if (psc.getDbFlag() == 'D')
                {
                    pdPOSplitCriterionStockroom.removePoSplitCriterionStockroom(stockroom.getID(), psc.getPoSplitCriterionType().getID());
                }
                if ( psc.getDbFlag() == 'I')
				{
                	insertUpdatePOSplitCriterionStockroom(psc, stockroom.getID(), true);
				}
                if( psc.getDbFlag() == 'U' )
                {
                	insertUpdatePOSplitCriterionStockroom(psc, stockroom.getID(), false);
				}
			}
        }
   }

 /**
   * With this method the posplitcriterionstockroom can be inserted or updated in the database
   *  
   * @param po The POSplitCriterionStockroom
   * @param parentID The ID of the stockroom
   * @param insert If insert=true then insert the posplitcriterionstockroom to the database else update
   */
   public void insertUpdatePOSplitCriterionStockroom(POSplitCriterionStockroom po, long parentID, boolean insert) throws
			ServerArchipelException
   {		
   		if (insert)
		{
            genericCreate(po);
                  			
   		}
		else
		{
    		genericStore(po);
		}
   }
   
   //--------------------------------------------------------------------------
   @Override
   public ArrayList getProdPerStockRoomDefineSupp(long stockroomID, boolean laundryOwned, long customerRelatedID, SelectionCriteria sc, long productID, boolean allProducts) throws  ServerArchipelException
   {
   		
		// If selection for one product, also get stockdefinitionperitem
		boolean singleSelection = false;
		if (productID > 0)
		{
			singleSelection = true;
		}

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;        

		ArrayList al = new ArrayList();

		// The return value is discarded; the language is fetched again when the parameters are
		// bound.
		getSession().getCurrentLanguage().getID();

		try
		{
			Customer customer = null;
			if (customerRelatedID > 0)
			{
				// Customer or division
				String sqlCustomer = "SELECT C.CUSTOMERNUMBER, C.NAME FROM CUSTOMER C WHERE C.CUSTOMER_ID = ? ";
				stmt = con.prepareStatement(sqlCustomer);
				stmt.setLong(1, customerRelatedID);

				rs = stmt.executeQuery();

				if (rs.next())
				{
					customer = new Customer(customerRelatedID);
					customer.setNumber(rs.getLong(1));
					customer.setName(rs.getString(2));
				}

				rs.close();
				stmt.close();
			}

			// Get flag for advanced purchasing to decide if suppliers must be retrieved
			boolean hasAdvancedPurchasing = false;
			try
			{
				hasAdvancedPurchasing = AppServer.getInstance().hasModule("ADVANCEDPURCHASING");
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handle(ex);
			}                                        									
			
			String sqlResults = "select table1.product_id, table1.codep, " +
					"(select description from product_desc where product_desc.product_id = table1.product_id and language_id = ?) descp, " +
					"table1.modelp, table1.codef, table1.fabric_id, (select description from fabric_desc where fabric_desc.fabric_id = table1.fabric_id and language_id = ?) descf, " +
					"table1.codec, table1.color_id, (select description from color_desc where color_desc.color_id = table1.color_id and language_id =?) descc, " +
					"table1.newgarment, table1.defectitem, table1.customer_id, " +
					"sum(table1.sum1) totalQty, " +
					"sum(table1.qtynonuniquereserved + table1.qtyuniquereserved + table1.qtyuniquewiithmodifreserved) sumreserv, " +
					"sum(table1.qtynonuniqueordered + table1.qtyuniqueordered - table1.qtyuniqueordereddirectissue - table1.qtynonuniqueordereddirectissue) sumordered ";
			
			// The stockdefinitionperitem_id column is only selected and grouped when one product
			// is requested. The row reader below reads it under the same flag, so the column
			// positions stay aligned.
			if (singleSelection)
			{
				sqlResults += " , table1.stockdefinitionperitem_id ";
			}

			// The supplier columns come after the optional stockdefinitionperitem column. The read
			// order further down, which reads the definition id first and then the supplier
			// fields, depends on this.
			if (!hasAdvancedPurchasing)
			{
				sqlResults += ", table1.defaultsupplier_id , table1.names, table1.suppliernumber, table1.suppliertype, table1.suppNo ";
			}

			// The hint comment is part of the SQL text; it must stay directly after select, inside
			// this subquery.
			sqlResults += "from (select --+ordered index(a XIF1STOCKDEFINITIONPERITEM) index(b XIF1STOCKRESERVATIONPERGRADE)\n" +
					" a.customer_id, a.product_id, a.defaultsupplier_id, b.qtynonuniquereserved, b.qtyuniquereserved, b.qtyuniquewiithmodifreserved, " +
					"b.qtynonuniqueordered, b.qtyuniqueordered, a.stockdefinitionperitem_id, b.qtyuniqueordereddirectissue, b.qtynonuniqueordereddirectissue, " +
					"(select q.newgarment from qualitygrade q where q.qualitygrade_id = b.qualitygrade_id) newgarment, " +
					"(select q.defectitem from qualitygrade q where q.qualitygrade_id = b.qualitygrade_id) defectitem, " +
					"(select sum(c.qtyunique + c.qtyuniquewithmodifications + c.qtynonunique)" +
					"from stockquantity c where b.stockreservationpergrade_id = c.stockreservationpergrade_id) sum1, ";
			
			sqlResults += " product.code codep, product.model modelp, product.fabric_id, product.color_id, fabric.code codef, color.code codec ";
			
			if (!hasAdvancedPurchasing)
			{
				sqlResults += ", supplier.name names , " +
						"supplier.suppliernumber suppliernumber, supplier.suppliertype suppliertype,  " +
						" (select count(distinct supp.supplier_id) from supplier supp, stockdefinitionperitem sd where supp.supplier_id = sd.defaultsupplier_id and " +
						" sd.product_id = a.product_id and sd.stockroom_id = a.stockroom_id and sd.customerowned = ? ";

				if (customerRelatedID > 0)
				{
					sqlResults += " and sd.customer_id = a.customer_id ";
				}

				sqlResults += ") suppNo ";

			}
			
			sqlResults += "from stockdefinitionperitem a " +
					" left outer join stockreservationpergrade b on a.stockdefinitionperitem_id = b.stockdefinitionperitem_id " +
					" join (product join fabric on product.fabric_id = fabric.fabric_id " +
					"        join color on product.color_id = color.color_id) on a.product_id = product.product_id ";

			/*
			* only supplier declared in stockdefinitionperitem_id can be defined for computing order quantity
			*/
			if (!hasAdvancedPurchasing)
			{
				sqlResults += " join supplier on a.defaultsupplier_id = supplier.supplier_id ";
			}

			// add where clause
			sqlResults += "where  a.stockroom_id = ? and a.customerowned = ? and product.recordpassivestock = ?";

			if (customerRelatedID > 0)
			{
				sqlResults += " and a.customer_id = ? ";
			}

			// For laundry-owned stock on a single product with no customer given, only definitions
			// without a customer are kept; nvl treats a null customer_id the same as 0.
			if (laundryOwned && singleSelection && customerRelatedID <= 0)
			{
				sqlResults += " and nvl(a.customer_id, 0) = 0 ";
			}

			if (productID > 0)
			{
				sqlResults += " and a.product_id = ? ";
			}

			// add selectedcriteria
			String sqlWhere = getSQLWhere(sc);

			if (sqlWhere != null)
			{
				sqlResults = sqlResults.concat(
						" and " + sqlWhere);
			}

			// close the subquery, group per product and order by product code
			sqlResults += ") table1 ";
			sqlResults += " group by table1.product_id,table1.newgarment, table1.defectitem, table1.codep, table1.modelp, table1.fabric_id, " +
					"table1.color_id, table1.customer_id, table1.codef, table1.codec ";

			if (!hasAdvancedPurchasing)
			{
				sqlResults += ", table1.defaultsupplier_id,table1.names , table1.suppliernumber, table1.suppliertype,table1.suppNo ";
			}
			
			if (singleSelection)
			{
				sqlResults += " , table1.stockdefinitionperitem_id ";
			}
			
			sqlResults += "order  by table1.codep";
			            

			stmt = con.prepareStatement(sqlResults);            
			
			int i=1;

			// Languages for description columns
			stmt.setLong(i++, getSession().getCurrentLanguage().getID());
			stmt.setLong(i++, getSession().getCurrentLanguage().getID());
			stmt.setLong(i++, getSession().getCurrentLanguage().getID());

			if (!hasAdvancedPurchasing)
			{
				// laundryOwned maps to customerowned 'N'. This value must equal the one bound for
				// the outer filter so that the supplier count looks at the same set of
				// definitions.
				stmt.setString(i++, laundryOwned ? "N" : "Y");
			}                    

			stmt.setLong(i++, stockroomID);
			stmt.setString(i++, laundryOwned ? "N" : "Y");
			stmt.setString(i++, "Y");
			
			if (customerRelatedID > 0)
			{
				stmt.setLong(i++, customerRelatedID);
			}
			
			if (productID > 0)
			{
				stmt.setLong(i++, productID);
			}

			// adding selection criteria
			if (sqlWhere != null)
			{   
				// Binding of the selection criteria starts at the next free index, i, once the
				// fixed parameters above are bound.
				doBindVariables(i, stmt, sc);                
			}

			rs = stmt.executeQuery();

			long prevProductID = 0;
			long currentProductID;  

			long qtyInStock = 0;
			long notCustomerRelated = 0;
			long customerRelated = 0;
			long qtyNew = 0;
			long qtyUsed = 0;			
			long qtyNewReserved = 0;
			long qtyUsedReserved = 0;
			long qtyNewOrdered = 0;
			long qtyUsedOrdered = 0;

			ProductPerStock pps = null;           
			
			while (rs.next())
			{

				int idx = 1;
								
				// Check if product changed
				currentProductID = rs.getLong(idx++);                    
				
				if (prevProductID != currentProductID)
				{
					// Group per product
					if (prevProductID != 0)
					{
						// Flush the finished product's running totals before a new ProductPerStock
						// is started; this relies on the rows arriving grouped by product. The
						// query orders by product code, so two products that share a code could
						// interleave and split into several entries.
						pps.setTotalQtyInStock(qtyInStock);                                
						pps.setNotCustomerRelated(notCustomerRelated);
						pps.setCustomerRelated(customerRelated);
						pps.setQtyNew(qtyNew);
						pps.setQtyUsed(qtyUsed);                                
						pps.setQtyNewReserved(qtyNewReserved);
						pps.setQtyUsedReserved(qtyUsedReserved);
						pps.setQtyNewOrdered(qtyNewOrdered);
						pps.setQtyUsedOrdered(qtyUsedOrdered);
						pps.setCustomerID(customerRelatedID);                                
					}

					pps = new ProductPerStock();
					al.add(pps);
					prevProductID = currentProductID;                          

					qtyInStock = 0;
					notCustomerRelated = 0;
					customerRelated = 0;             
					qtyNew = 0;
					qtyUsed = 0;                   
					qtyNewReserved = 0;
					qtyUsedReserved = 0;
					qtyNewOrdered = 0;
					qtyUsedOrdered = 0;                    
				}

				pps.setProductID(currentProductID);
				pps.setProductCode(rs.getString(idx++));
				pps.setProductDescription(rs.getString(idx++));
				// The model column must not be null, since equals is called on the value read.
				pps.setModel(rs.getString(idx++).equals("Y"));
				pps.setFabricCode(rs.getString(idx++));
				// fabric ID, not used
				idx++;
				pps.setFabricDescription(rs.getString(idx++));                    
				pps.setColorCode(rs.getString(idx++));
				// color ID, not used
				idx++;
				pps.setColorDescription(rs.getString(idx++));

				// A null newgarment grade, for example a definition with no reservation row from
				// the left outer join, counts as a new garment. wasNull refers to the column just
				// read, so it must stay right after this getString.
				boolean newGarment = "Y".equals(rs.getString(idx++)) || rs.wasNull();
				boolean defectGarment = "Y".equals(rs.getString(idx++));
				// customerID, not used to display but to determine if customer related
				rs.getLong(idx++);
				// wasNull must follow the getLong on customer_id directly; any read placed in
				// between would change which column the null test applies to.
				boolean isCustomerRelated = !rs.wasNull();                   
				long qtyTotal = rs.getLong(idx++); 
				long qtyReserved = rs.getLong(idx++);
				long qtyOrdered = rs.getLong(idx++);

				if (singleSelection)
				{
					pps.addStockDefinitionItem(rs.getLong(idx++));
				}
				
				if (!hasAdvancedPurchasing)
				{
					pps.setSupplier(new Supplier(rs.getLong(idx++)));
					pps.setSupplierName(rs.getString(idx++));
					pps.setSupplierNumber(rs.getLong(idx++));
					pps.getSupplier().setSupplierType(rs.getInt(idx++));
					int suppNo = rs.getInt(idx++);
					// More than one distinct default supplier for the product means no single
					// supplier can be shown, so the supplier fields are cleared and the supplier
					// number is set to -1.
					if (suppNo > 1)
					{
						pps.setSupplier(null);
						pps.setSupplierName(null);
						pps.setSupplierNumber(-1);
					}
				}
				else
				{
					pps.setSupplier(null);
				}

				qtyInStock += qtyTotal;

				// When the caller gives a customer, non-customer rows are not added to
				// notCustomerRelated. They still count toward qtyInStock, because this filter is
				// only applied here.
				if (!isCustomerRelated && customerRelatedID <= 0)
				{
					notCustomerRelated += qtyTotal;
				}

				if (isCustomerRelated)
				{
					customerRelated += qtyTotal;
				}

				if (newGarment){
					qtyNew += qtyTotal;                 
					qtyNewReserved += qtyReserved;
					qtyNewOrdered += qtyOrdered;
				}
				else if (!newGarment && !defectGarment){
					qtyUsed += qtyTotal;                    
					qtyUsedReserved += qtyReserved;
					qtyUsedOrdered += qtyOrdered;
				}
				
				if (isCustomerRelated && customer != null)
				{
					// Add customer
					pps.setCustomerNr(customer.getNumber());
					pps.setCustomerName(customer.getName());
					pps.addCustomer(customer);
				}
				
				pps.setNewGarment(newGarment);

				if (pps != null)
				{                      
					// The totals are written back after every row, so the last product is complete
					// when the loop ends without a separate flush after it. The flush at the top
					// of the loop is therefore repeated work for every product except the last.
					pps.setTotalQtyInStock(qtyInStock);                                
					pps.setNotCustomerRelated(notCustomerRelated);
					pps.setCustomerRelated(customerRelated);
					pps.setQtyNew(qtyNew);
					pps.setQtyUsed(qtyUsed);                                
					pps.setQtyNewReserved(qtyNewReserved);
					pps.setQtyUsedReserved(qtyUsedReserved);
					pps.setQtyNewOrdered(qtyNewOrdered);
					pps.setQtyUsedOrdered(qtyUsedOrdered);	
					pps.setCustomerID(customerRelatedID);
				}              

			}                
			
			// If all supplied, get products not in stock and just add to ArrayList 
			if (allProducts)
			{
				// Products with no stock come after the stocked ones and are not merged with them,
				// so the caller gets a list with two parts.
				al.addAll(
						getAllAvailableProducts(stockroomID, laundryOwned, customerRelatedID, sc));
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
        
		return al;

   }

	

}
