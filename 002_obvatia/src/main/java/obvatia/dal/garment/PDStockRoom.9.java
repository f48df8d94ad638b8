package obvatia.dal.garment;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.garment.OOSAction;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.product.ProductSize;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductSize;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

/**
 * Stock availability queries built from settings and modules; each optional SQL fragment has a
 * matching parameter bind further down, in the same order.
 */
@Repository
public final class PDStockRoom extends PersistenceDelegate<StockRoom> implements IPDStockRoom {
    private IPDProduct pdProduct;
    private IPDProductSize pdProductSize;
    private IPDWorkOrderLine pdWorkOrderLine;
    private IPDWorkOrder pdWorkOrder;
	
    @Override
    public long getAvailableStock(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority,
       boolean onlyNonUnique, boolean addModif, boolean isBillToCustomer, long prefferedStockroomID, int originWO, boolean woForWearers) throws ServerArchipelException {
    	Connection con = Transaction.getConnection();
        PreparedStatement stmt	= null;
        ResultSet rs 			= null;
        long actualStock 		= 0;
        long actualStockNU 		= 0;
        long actualStockReserved = 0;
        int index = 1;
        boolean usePickingLocation = false;
        boolean useStockroomPriority = false;
        // -1 means no fixed stockroom, so the queries cover every stockroom servicing the current
        // business unit; otherwise they are limited to one stockroom.
        long stockroomID = -1;
        long standardSizeID = -1;
        boolean hasPSPOOS = false;
        try {
            hasPSPOOS = AppServer.getInstance().hasModule("PSPOOS");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }        
        try {
        	usePickingLocation = AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");		
        	useStockroomPriority = AppServer.getBooleanSettingValue("USESTOCKROOMPRIORITY");
        	// Origins 8 and 9 always ignore stockroom priority, so a preferred stockroom given
        	// with them is used.
        	if (originWO == 8 || originWO == 9)
        		useStockroomPriority = false;
            boolean settingAlternativeSizeReservation = AppServer.getBooleanSettingValue("ALLOWALTERNATIVESIZES");
            boolean isAlternativeSizeReservation = settingAlternativeSizeReservation 
            			&& pdProduct.isAlternativeSizeReservation(productID)
            			&& woForWearers;
            if (settingAlternativeSizeReservation) {
            	ProductSize standardSize = pdProductSize.getStandardSizeForProductSize(productID, sizeDefinitionID);
            	if (standardSize != null)
            		standardSizeID = standardSize.getID();
            }
            // A preferred stockroom applies only when stockroom priority is off; with priority on,
            // all servicing stockrooms are summed.
            if (!useStockroomPriority && prefferedStockroomID > 0)
        		stockroomID = prefferedStockroomID;
            
            if (usePickingLocation == true || !onlyNonUnique) {
        	    String sqlStatement = 
        		"SELECT sum(SQ.QTYUNIQUE" 
                    + (addModif ? " + SQ.QTYUNIQUEWITHMODIFICATIONS) " : ")") 
                    + " , sum(SQ.QTYNONUNIQUE) " 
        		+ " FROM STOCKROOMLOCATION SRL, STOCKDEFINITIONPERITEM SDPI, STOCKRESERVATIONPERGRADE SRPG, STOCKQUANTITY SQ, QUALITYGRADE QG ";
        	    // Check upon a priori warehouse or not
			   	if (stockroomID == -1)
				   	sqlStatement += ", STOCKROOMSSERVICINGBU SRBU ";
					   
				if (usePickingLocation)
					   sqlStatement += " , LOCATIONTYPE LT ";
			   
				sqlStatement += "WHERE ";
				
				if (stockroomID == -1)
					sqlStatement += " SRBU.BUSINESSUNIT_ID = ? AND SRL.STOCKROOM_ID = SRBU.STOCKROOM_ID  ";
				else
					sqlStatement += " SRL.STOCKROOM_ID = ? ";
				        	   
			   	sqlStatement += " AND SRL.STOCKROOMLOCATION_ID = SQ.STOCKROOMLOCATION_ID AND SRPG.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID AND  SDPI.STOCKROOM_ID = SRL.STOCKROOM_ID AND SDPI.PRODUCT_ID = ?  AND ((SDPI.SIZEDEFINITION_ID = ?) ";
			   	
			   	// Without a standard size, also match the unfinished size
			   	if (!settingAlternativeSizeReservation || standardSizeID <= 0)
			   		sqlStatement += " OR ( SDPI.SIZEDEFINITION_ID = " +
					   				" (select ss.unfinishedsizedefinition_id" +
					   				" from sizedefinition ss" +
					   				" where ss.sizedefinition_id = " +
					   				" ?)) ";
			   	
			   	if (isAlternativeSizeReservation)
			   		sqlStatement += " OR (SDPI.SIZEDEFINITION_ID IN " +
			   						" (SELECT A.ALTERNATIVESIZEDEFINITION_ID FROM ALTERNATIVESIZEDEFINITION A WHERE A.SIZEDEFINITION_ID = ?))";
			   	
			   	// A standard size found for the product size is matched as well as the requested
			   	// size.
			   	if (settingAlternativeSizeReservation && standardSizeID > 0)
			   		sqlStatement += " OR (SDPI.SIZEDEFINITION_ID = ?) ";
			   	sqlStatement +=") AND SQ.STOCKRESERVATIONPERGRADE_ID = SRPG.STOCKRESERVATIONPERGRADE_ID AND SRPG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID" +
					" AND (nvl(SDPI.CUSTOMER_ID, 0) = 0 " + (isBillToCustomer ? " OR SDPI.CUSTOMER_ID = ?) " : ")") + 
					"AND QG.PRIORITY <= ? ";
			   	if (usePickingLocation)
			   		sqlStatement += " AND SRPG.STOCKRESERVATIONPERGRADE_ID = SQ.STOCKRESERVATIONPERGRADE_ID " +
			   						" AND SQ.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID " +
			   						" AND SRL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID " +
			   						" AND LT.PICKINGLOCATION = 'Y'";
			   	
			   	  // With the out-of-service module, a grade is excluded only when its latest
			   	  // out-of-service status matches and its stockroom has the matching restriction
			   	  // for reserving items. Either condition failing keeps it.
			   	  if (hasPSPOOS)
		              sqlStatement += " AND (NOT exists\n" +
							        "        (SELECT osp.status\n" +
							        "           FROM outofserviceproduct osp\n" +
							        "          WHERE osp.status = ? AND osp.stockreservationpergrade_id =\n" +
							        "                SRPG.stockreservationpergrade_id\n" +
							        "            AND osp.sequencenumber =\n" +
							        "                (SELECT max(osp.sequencenumber)\n" +
							        "                   FROM outofserviceproduct osp\n" +
							        "                  WHERE osp.stockreservationpergrade_id =\n" +
							        "                        SRPG.stockreservationpergrade_id)) OR NOT exists\n" +
							        "        (SELECT sa.oosrestriction_id\n" +
							        "           FROM stockroomoosactions sa\n" +
							        "          WHERE sa.stockroom_id = SDPI.stockroom_id\n" +
							        "            AND sa.oosaction_id = ?\n" +
							        "            AND sa.oosrestriction_id = ?))";                            		
			   	  stmt = con.prepareStatement(sqlStatement);
			   	  index = 1;
			   	  // Binds must follow the placeholder order of the SQL above exactly: location,
			   	  // product, size, unfinished size, alternative sizes, standard size, customer,
			   	  // priority, then the three out-of-service values. Adding or reordering a
			   	  // fragment without doing the same here shifts every later parameter.
			   	  if (stockroomID == -1)
			   		  stmt.setLong(index ++, getSession().getCurrentBusinessUnit().getID()); 
			   	  else
			   		  stmt.setLong(index ++, stockroomID);
			   	  stmt.setLong(index ++, productID);
			   	  stmt.setLong(index ++, sizeDefinitionID);
			   	  if (!settingAlternativeSizeReservation || standardSizeID <= 0)
			   		  stmt.setLong(index ++, sizeDefinitionID);
			   	  
			   	  if (isAlternativeSizeReservation)
			   		  stmt.setLong(index ++, sizeDefinitionID);
			   	  if (settingAlternativeSizeReservation && standardSizeID > 0) 
			   		  stmt.setLong(index ++, standardSizeID);
			   	  
			   	  if (isBillToCustomer)
				   stmt.setLong(index ++, customerID);
			   	  stmt.setInt(index ++, priority);
			   	  if (hasPSPOOS) {
				    stmt.setLong(index ++, 1);
				    stmt.setLong(index ++, OOSAction.ACTION_RESERVE_ITEMS_FROM_STOCKROOM);
				    stmt.setLong(index ++, 2);
			      }
			   	  rs = stmt.executeQuery();
			   	  if (rs.next()) {
			   		// Column 1 (unique stock) counts only when unique items are wanted, and column
			   		// 2 only when non-unique stock is kept per picking location.
			   		if (!onlyNonUnique)
			   			actualStock = rs.getLong(1);
				    if (usePickingLocation)
					    actualStockNU = rs.getLong(2);
			   	  }
            }
       	    // Reserved
    	   	if (rs != null)
    		   rs.close();
    	   	DbUtils.close(stmt);
    	   	
       	    String sqlStatement = 
				"SELECT sum(SRPG.QTYNONUNIQUE-srpg.qtynonuniquereserved " + (onlyNonUnique ? "" : "-srpg.qtyuniquereserved ") 
				+ (addModif ? "-srpg.qtyuniquewiithmodifreserved " : "") + ") " +
				" , sum(-srpg.qtynonuniquereserved " + (onlyNonUnique ? "" : "-srpg.qtyuniquereserved ") 
				+ (addModif ? "-srpg.qtyuniquewiithmodifreserved " : "") + ")" +
				" FROM STOCKDEFINITIONPERITEM SDPI, STOCKRESERVATIONPERGRADE SRPG, QUALITYGRADE QG ";
			   	// Check upon a priori warehouse or not
			   	if (stockroomID == -1)
				   sqlStatement += ", STOCKROOMSSERVICINGBU SRBU ";
			   	
			   	sqlStatement += "WHERE ";
			   	if (stockroomID == -1)
				   sqlStatement += " SRBU.BUSINESSUNIT_ID = ? AND SDPI.STOCKROOM_ID = SRBU.STOCKROOM_ID  ";
			   	else
				   sqlStatement += " SDPI.STOCKROOM_ID = ? ";    
			   	
			   	sqlStatement += " AND SRPG.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID AND SDPI.PRODUCT_ID = ?  AND ((SDPI.SIZEDEFINITION_ID = ?) ";
			    
			   	// Without a standard size, also match the unfinished size
			   	if (!settingAlternativeSizeReservation || standardSizeID <= 0)
    			   	sqlStatement += " OR ( SDPI.SIZEDEFINITION_ID = " +
			   						" (select ss.unfinishedsizedefinition_id" +
			   						" from sizedefinition ss" +
			   						" where ss.sizedefinition_id = " +
			   						" ?)) ";    
    		  	if (isAlternativeSizeReservation)
    		  		sqlStatement += " OR (SDPI.SIZEDEFINITION_ID IN " +
    		  						" (SELECT A.ALTERNATIVESIZEDEFINITION_ID FROM ALTERNATIVESIZEDEFINITION A WHERE A.SIZEDEFINITION_ID = ?))";
    		  	
    		  	if (settingAlternativeSizeReservation && standardSizeID > 0)
    		  		sqlStatement += " OR (SDPI.SIZEDEFINITION_ID = ?) ";
    		  	
    		  	sqlStatement +=")  AND (nvl(SDPI.CUSTOMER_ID, 0) = 0 " + (isBillToCustomer ? " OR SDPI.CUSTOMER_ID = ?) " : ")") +
			   		"AND SRPG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID AND QG.PRIORITY <= ? ";
			   	if (hasPSPOOS)
		              sqlStatement += " AND (NOT exists\n" +
							        "        (SELECT osp.status\n" +
							        "           FROM outofserviceproduct osp\n" +
							        "          WHERE osp.status = ? AND osp.stockreservationpergrade_id =\n" +
							        "                SRPG.stockreservationpergrade_id\n" +
							        "            AND osp.sequencenumber =\n" +
							        "                (SELECT max(osp.sequencenumber)\n" +
							        "                   FROM outofserviceproduct osp\n" +
							        "                  WHERE osp.stockreservationpergrade_id =\n" +
							        "                        SRPG.stockreservationpergrade_id)) OR NOT exists\n" +
							        "        (SELECT sa.oosrestriction_id\n" +
							        "           FROM stockroomoosactions sa\n" +
							        "          WHERE sa.stockroom_id = SDPI.stockroom_id\n" +
							        "            AND sa.oosaction_id = ?\n" +
							        "            AND sa.oosrestriction_id = ?))";
			   	stmt = con.prepareStatement(sqlStatement);
			   	index = 1;
			   	// Same bind order as the first query; the two statements share placeholders, so a
			   	// fragment changed in one query must be changed in the other and in both bind
			   	// blocks.
			   	if (stockroomID == -1)
					stmt.setLong(index ++, getSession().getCurrentBusinessUnit().getID());
			   	else
			   		stmt.setLong(index ++, stockroomID);
			   	stmt.setLong(index ++, productID);
			   	stmt.setLong(index ++, sizeDefinitionID);
			   	if (!settingAlternativeSizeReservation || standardSizeID <= 0)
    			  	stmt.setLong(index ++, sizeDefinitionID);    		  	
    		  	
    		  	if (isAlternativeSizeReservation)
    		  		stmt.setLong(index ++, sizeDefinitionID);
    		  	if (settingAlternativeSizeReservation && standardSizeID > 0) 
    		  		stmt.setLong(index ++, standardSizeID);
    		  	
    		  	if (isBillToCustomer)
    		  		stmt.setLong(index ++, customerID);    		  	
    		   stmt.setInt(index ++, priority);
    		   if (hasPSPOOS) {
				 stmt.setLong(index ++, 1);
				 stmt.setLong(index ++, OOSAction.ACTION_RESERVE_ITEMS_FROM_STOCKROOM);
				 stmt.setLong(index ++, 2);
			   }
    		   rs = stmt.executeQuery();
    		   if (rs.next()) {
    		  	// Without picking locations, the first column is the non-unique stock left after
    		  	// reservations, added to the unique total. If onlyNonUnique is set, actualStock is
    		  	// still 0 here, so only this column counts.
    		  	if (!usePickingLocation)
    			   actualStock += rs.getLong(1);
    		  	else {
    		  		// With picking locations, the second column holds only the reserved quantities
    		  		// with a negative sign. The total is unique stock plus picking-location
    		  		// non-unique stock plus that negative value, e.g. 5 + 10 + (-3) = 12.
    		  		actualStockReserved = rs.getLong(2);
				    actualStock = actualStock + actualStockNU + actualStockReserved;
    		  	}
    		   }
            
    	   	} catch (Exception e) {
    	   		// Any failure, including a failure to read settings, makes the method report no
    	   		// available stock.
    	   		ExceptionHandlerServer.handle(e);
    	   		return 0;
    	   	} 
    	   	finally {
	    	   	 DbUtils.close(rs,stmt);
    	   	}    		     	   	
    	   	return actualStock;
    }
    @Override
    public ArrayList getPhysicalAndReservedStock(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority,
        boolean addUnique, long processingStockRoomID, long workorderLineID)
        throws ServerArchipelException {
    	// Callers read index 0 and 1. If an exception is thrown before the computation returns,
    	// the list stays empty.
    	ArrayList<Long> result = new ArrayList<>();
        boolean storeNonUnique = false;
        boolean useStockroomPriority = false;
        long stockroomID = -1;
        boolean settingAlternativeSizeReservation = false;
        boolean lineHasModification = false;
        
        // For the AMM company, customer stock that is not customer-owned is handled the same way
        // as customer-owned stock.
        boolean isAMM =	CustomerCode.AMM.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
        // condOnCustId and condOnCustOwned are exact complements for any customerID and flag
        // combination, so exactly one applies.
        boolean condOnCustId = customerID > 0 && !customerOwned && !isAMM;
        boolean condOnCustOwned = customerID <= 0 || 
									(customerID > 0 && customerOwned) || 
									(customerID > 0 && !customerOwned && isAMM);
        boolean hasPSPOOS = false;
        // A failed module lookup is handled and treated as the module being absent, so
        // availability is still computed.
        try {
            hasPSPOOS = AppServer.getInstance().hasModule("PSPOOS");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        boolean hasPHASEINOUTPLPC = false;
        try {
        	hasPHASEINOUTPLPC = AppServer.getInstance().hasModule("PHASEINOUTPLPC");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        
        try {
            lineHasModification = pdWorkOrderLine.existsWorkOrderLineModification(workorderLineID);
        	storeNonUnique =  AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");		
        	useStockroomPriority = AppServer.getBooleanSettingValue("USESTOCKROOMPRIORITY");
        	if (!useStockroomPriority && processingStockRoomID > 0)
        		stockroomID = processingStockRoomID;
        	  
        	settingAlternativeSizeReservation = AppServer.getBooleanSettingValue("ALLOWALTERNATIVESIZES");
        	WorkOrder wo = null;
        	boolean checkAlternativeSizes = false;
        	// The work order is loaded only when alternative sizes or phase-in/out may apply.
        	// Otherwise wo stays null and alternative sizes are not checked.
        	if (settingAlternativeSizeReservation || hasPHASEINOUTPLPC) {
        		wo = pdWorkOrder.getMinimumInfoForAvailability(workorderLineID);
        		// Alternative sizes are considered only for work orders with a wearer employment.
        		checkAlternativeSizes = wo.getWearerEmployment() != null;
        	}
        	result = computePhysicalAndReservedStock(customerID, 
											customerOwned, 
											productID, 
											sizeDefinitionID, 
											priority, 
											addUnique, 
											storeNonUnique, 
											stockroomID, 
											settingAlternativeSizeReservation, 
											checkAlternativeSizes,
											lineHasModification, 
											condOnCustId, 
											condOnCustOwned, 
											hasPSPOOS,
											false);
            // With phase-in/out, stock of the conversion's destination product and size is added
            // to both totals, so the caller sees old and new product together.
            if (hasPHASEINOUTPLPC && wo != null) {
       	  	   ReserveProductSizeGradeOnStock reserveProduct = Main.getBean(ReserveProductSizeGradeOnStock.class);
       	  	   reserveProduct.initialize(getSession().getCurrentBusinessUnit().getPlant());
	       	   ProductConversionSize pcs = reserveProduct.getProductConversionSize(wo, workorderLineID, productID);
	       	   if (pcs != null) {
	            	ArrayList<Long> resultPhaseIn = computePhysicalAndReservedStock(customerID, 
	    											customerOwned, 
	    											pcs.getProductConversion().getDestinationProduct().getID(), 
	    											pcs.getDestinationSizeDefinition().getID(), 
	    											priority, 
	    											addUnique, 
	    											storeNonUnique, 
	    											stockroomID, 
	    											settingAlternativeSizeReservation, 
	    											checkAlternativeSizes,
	    											lineHasModification, 
	    											condOnCustId, 
	    											condOnCustOwned, 
	    											hasPSPOOS,
	    											true);
	            	// Both lists are indexed the same way, and the destination figures are added
	            	// element by element.
	            	result.set(0, result.get(0) + resultPhaseIn.get(0));
	            	result.set(1, result.get(1) + resultPhaseIn.get(1));
	       	   }
            }
    	} catch (Exception e) {
    		ExceptionHandlerServer.handle(e);
    	}
    	return result;
    }
}
