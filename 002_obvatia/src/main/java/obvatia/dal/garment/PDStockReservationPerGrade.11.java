package obvatia.dal.garment;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStockReservationPerGrade extends PersistenceDelegate<StockReservationPerGrade> implements IPDStockReservationPerGrade {
	private IPDQualityGrade				pdQualityGrade; 
	private StockRoomService 			stockRoomService;
	
	/**
	 * Returns the IDs of stock items in one stock room whose physical quantity, minus the reserved
	 * quantity, plus the quantity already on order, is below the minimum. Physical, reserved and
	 * ordered quantities are each summed over grades that are at least as high in priority as the
	 * row's grade.
	 */
	public ArrayList getSDIListForPurchasingInternal( int supplierType, long stockRoomID, int genPurchaseReqForGrades, int purchaseType, SelectionCriteria sc ) throws ServerArchipelException {
		Connection 				con                				= Transaction.getConnection();
		PreparedStatement       stmt               				= null;
        ResultSet               rs                 				= null;
        ArrayList 				sdiList 						= new ArrayList();
        long 					productID 						= -1;
        
        // An optional product filter limits the query to one product; without it every item in the
        // stock room is checked.
        SelectionCriteria.ConditionObject co 						= sc.getConditionForField( "filterProductID" );
        if ( co != null ) {
        	productID 			    = ( (Long) co.value ).longValue();
        }
        
		try {
			// Status codes are resolved to IDs in the session locale and bound as parameters
			// further down.
			long 					statusPO_WaitingForApproval 	= AppServer.getInstance().getStatusID( "PO", "05", getSession().getLocale() );
			long 					statusPOCompleted 				= AppServer.getInstance().getStatusID( "PO", "40", getSession().getLocale() );
			long 					statusPOCancelled 				= AppServer.getInstance().getStatusID( "PO", "50", getSession().getLocale() );
			
			// Highest-priority new and used grades, used below to create a missing reservation row
			// for an item found short of stock.
			long 					firstQgIDNew					= this.pdQualityGrade.getQualityGradeForHighPriority( true,  false, false ).getID();
			long 					firstQgIDUsed					= this.pdQualityGrade.getQualityGradeForHighPriority( false, false, false ).getID();
			
			// stock items whose physical minus reserved plus ordered quantity is below the minimum quantity
			String 					sqlStatement 				    = "SELECT DISTINCT "
				   +  "                SDI_ID, "
				   +  "                case "
				   +  "                  when MINQTYNEW > 0 Then "
				   +  "                   (select min(minsrgnew.qualitygrade_id) "
				   +  "                      from STOCKRESERVATIONPERGRADE minsrgnew, "
				   +  "                           qualitygrade             minqgnew "
				   +  "                     where minsrgnew.stockdefinitionperitem_id = SDI_ID "
				   +  "                       and minqgnew.newgarment = 'Y' "
				   +  "                       and minsrgnew.qualitygrade_id = "
				   +  "                           minqgnew.qualitygrade_id) "
				   +  "                  else "
				   +  "                   null "
				   +  "                end if, "
				   +  "                case "
				   +  "                  when MINQTYUSED > 0 Then "
				   +  "                                      (select min(minsrgnew.qualitygrade_id) "
				   +  "                      from STOCKRESERVATIONPERGRADE minsrgnew, "
				   +  "                           qualitygrade             minqgnew "
				   +  "                     where minsrgnew.stockdefinitionperitem_id = SDI_ID "
				   +  "                       and minqgnew.newgarment = 'N' "
				   +  "                       and minsrgnew.qualitygrade_id = "
				   +  "                           minqgnew.qualitygrade_id) "
				   +  "                  else "
				   +  "                  null "
				   +  "                end if "

				   +  "  FROM ( "
				   +  "                 SELECT "
				   +  "                   P.CODE                         PCODE, "
				   +  "          SD.CODE                        SDCODE, "
				   +  "          SDPI.STOCKDEFINITIONPERITEM_ID SDI_ID, "
				   +  "          SDPI.STOCKROOM_ID, "
				   +  "          SDPI.DEFAULTSUPPLIER_ID, "
				   +  "          SDPI.MINQTYNEW, SDPI.MINQTYUSED, "
				   +  "          SDPI.CUSTOMER_ID, "
				   +  "          SDPI.PRODUCT_ID, "
				   +  "          SDPI.SIZEDEFINITION_ID, "
				   +  "          QG.NEWGARMENT, "
				   +  "                     "
				   +  "          SRPG.QTYUNIQUERESERVED \n"
				   +  "          ,	SRPG.QTYNONUNIQUERESERVED \n"
				   +  "          ,	SRPG.QTYUNIQUEWIITHMODIFRESERVED \n"
				   +  "          ,	SRPG.QTYNONUNIQUE \n"
				   +  "          ,	SRPG.QTYUNIQUEORDERED \n"
				   +  "          ,	SRPG.QTYNONUNIQUEORDERED \n"
				   +  "          ,	SRPG.QTYUNIQUEORDEREDDIRECTISSUE \n"
				   +  "          ,	SRPG.QTYNONUNIQUEORDEREDDIRECTISSUE,  "
				   + 	(this.isStoreNonUniquePerLocation() ?
								" (select SUM(SQ.QTYNONUNIQUE + SQ.QTYUNIQUE)/* IF NONUNIQUEPERLOCATION */ " 
								:
								"          (select SUM(SRPG.QTYNONUNIQUE + SQ.QTYUNIQUE) /* ELSE */ "
						)
				   +  "          from STOCKRESERVATIONPERGRADE SRG, "
				   +  "               STOCKDEFINITIONPERITEM   SDI, "
				   +  "               QUALITYGRADE             QG_PHYSICAL, "
				   +  "               STOCKQUANTITY            SQ "
				   +  "         where SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID "
				   +  "           and SDI.STOCKDEFINITIONPERITEM_ID = SDPI.Stockdefinitionperitem_Id "
				   +  "           and SRG.QUALITYGRADE_ID = QG_PHYSICAL.QUALITYGRADE_ID "
				   +  "           and QG_PHYSICAL.PRIORITY <= QG.PRIORITY "
				   +  "           AND SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID) QTY_PHYSICAL "
				   +  "                                   , NVL( (select sum(SRG.QtyUniqueReserved + SRG.QtyNonUniqueReserved) "
				   +  "              from STOCKRESERVATIONPERGRADE SRG, "
				   +  "                   STOCKDEFINITIONPERITEM   SDI, "
				   +  "                   QUALITYGRADE             QG_RESERVED "
				   +  "             where SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID "
				   +  "               and SDI.STOCKDEFINITIONPERITEM_ID = SDPI.Stockdefinitionperitem_Id "
				   +  "               and SRG.QUALITYGRADE_ID = QG_RESERVED.QUALITYGRADE_ID "
				   +  "               and QG_RESERVED.PRIORITY <=  QG.PRIORITY), 0) QTY_RESERVED "
				   +  "                        , SRPG.QtyUniqueOrdered + SRPG.QtyNonUniqueOrdered -\n" +
                      "                SRPG.QtyUniqueOrderedDirectIssue -\n" +
                      "                SRPG.QtyNonUniqueOrderedDirectIssue +\n" +
                      "                nvl((SELECT SUM(A.QUANTITYORDERED -\n" +
                      "                               A.QUANTITYORDEREDDIRECTISSUE)\n" +
                      "                      FROM PURCHASEORDERLINE A, PURCHASEORDERHEADER\n" +
                      "                     WHERE A.PURCHASEORDERHEADER_ID =\n" +
                      "                           PURCHASEORDERHEADER.PURCHASEORDERHEADER_ID\n" +
                      "                       AND A.PRODUCT_LINK_ID = sdpi.product_id\n" +
                      "                       AND A.SIZEDEFINITION_LINK_ID = sdpi.sizedefinition_id\n" +
                      "                       AND PURCHASEORDERHEADER.STATUS_ID = ?\n" +
                      "                       AND PURCHASEORDERHEADER.STOCKROOM_ID =\n" +
                      "                           sdpi.stockroom_id\n" +
                      "                       AND PURCHASEORDERHEADER.PRIORITY < ? /* PRIORITY_DIRECT_ORDERS */\n" +
                      "                       AND nvl(PURCHASEORDERHEADER.CUSTOMER_LINK_ID, 0) =\n" +
                      "                           nvl(SDPI.Stockroom_Id, 0)),\n" +
                      "                    0) +\n" +
                      "               \n" +
                      "                nvl((SELECT SUM(greatest(NVL(POL.QuantityOrdered -\n" +
                      "                                            POL.QuantityOrderedDirectIssue -\n" +
                      "                                            POL.QuantityReceived -\n" +
                      "                                            POL.QuantityReceivedDirectIssue -\n" +
                      "                                            POL.QuantityCancelled,\n" +
                      "                                            0),\n" +
                      "                                        0))\n" +
                      "                      FROM PURCHASEORDERLINE   POL,\n" +
                      "                           PURCHASEORDERHEADER POH,\n" +
                      "                           QUALITYGRADE        QG_POL_ORDERED\n" +
                      "                     WHERE POL.PURCHASEORDERHEADER_ID =\n" +
                      "                           POH.PURCHASEORDERHEADER_ID\n" +
                      "                       AND POL.PRODUCT_LINK_ID = sdpi.product_id\n" +
                      "                       AND POL.SIZEDEFINITION_LINK_ID =\n" +
                      "                           sdpi.sizedefinition_id\n" +
                      "                       AND POL.REQUESTEDGRADE_ID = QG.QUALITYGRADE_ID\n" +
                      "                       AND QG_POL_ORDERED.PRIORITY < QG.PRIORITY\n" +
                      "                       AND poh.status_id  not in (?, ?) /* COMPLETED, CANCELLED */\n" +
                      "                       AND POH.STOCKROOM_ID = sdpi.stockroom_id\n" +
                      "                       AND POH.PRIORITY < ? /* PRIORITY_DIRECT_ORDERS */\n" +
                      "                       AND nvl(POH.CUSTOMER_LINK_ID, 0) =\n" +
                      "                           nvl(SDPI.Stockroom_Id, 0)),\n" +
                      "                    0)\n" +
                      "               \n" +
                      "                +\n" +
                      "               \n" +
                      "                nvl((SELECT SUM(PR.QuantityToOrder)\n" +
                      "                      FROM PURCHASEREQUEST PR, QUALITYGRADE QG_PR\n" +
                      "                     WHERE PR.PRODUCT_ID = sdpi.product_id\n" +
                      "                       AND PR.SIZEDEFINITION_ID = sdpi.sizedefinition_id\n" +
                      "                       AND PR.STOCKROOM_ID = sdpi.stockroom_id\n" +
                      "                       AND PR.REQUESTEDGRADE_ID = QG_PR.QUALITYGRADE_ID\n" +
                      "                       AND QG_PR.PRIORITY < QG.PRIORITY\n" +
                      "                       AND PR.PRIORITY < ? /* PRIORITY_DIRECT_ORDERS */\n" +
                      "                       AND PR.CUSTOMER_ID IS NULL),\n" +
                      "                    0) QTY_ORDERED "
				   +  "                   FROM STOCKDEFINITIONPERITEM   SDPI, "
				   +  "                STOCKRESERVATIONPERGRADE SRPG, "
				   +  "                QUALITYGRADE             QG, "
				   +  "                SUPPLIER                 SDPIS, "
				   +  "                PRODUCT                  P, "
				   +  "                SIZEDEFINITION           SD, "
				   +  "                PRODUCTSIZE                  PS "
							
				   +  "         WHERE SDPI.STOCKDEFINITIONPERITEM_ID = "
				   +  "               SRPG.STOCKDEFINITIONPERITEM_ID "
				   +  "           AND SRPG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID "
				   +  "           AND SDPI.DEFAULTSUPPLIER_ID = SDPIS.SUPPLIER_ID "
				   + ( ( supplierType > -1 ) ? // IF SUPPLIER TYPE IS SPECIFIED INSERT A CONDITION FOR IT
						   "           AND SDPIS.SUPPLIERTYPE = ?  " : " ")
				   + ( ( purchaseType == 1 ) ? 
						   " AND EXISTS (select 1 from stockdefinitionperitem sdi, stockroom sr, supplier su, stockroomsupplier srsu "
				         + " where srsu.stockroom_id = SDPI.STOCKROOM_ID "
				         + " and srsu.supplier_id = su.supplier_id "
				         + " and su.suppliertype = 1 "
				         + " and su.supplyingstockroom_id = sr.stockroom_id "
				         + " and sr.internalsupplier = 'Y' "
				         + " and sdi.stockroom_id = sr.stockroom_id "
				         + " and sdi.product_id = SDPI.PRODUCT_ID "
				         + " and sdi.sizedefinition_id = SDPI.SIZEDEFINITION_ID "
				         + " and sdi.customerowned = SDPI.customerowned "
				         + " and nvl(sdi.customer_id, 0) = nvl(SDPI.customer_id, 0) "
				         + " and sdi.stockroom_id != SDPI.STOCKROOM_ID)" :
				         "")
				         
				   +  "           AND P.PRODUCT_ID = SDPI.PRODUCT_ID "
				   +  "           AND SD.SIZEDEFINITION_ID = SDPI.SIZEDEFINITION_ID "
				   +  "           and PS.PRODUCT_ID = P.PRODUCT_ID "
				   +  "           and PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID "
				   +  " AND SDPI.STOCKROOM_ID = ? "
				   + (productID > 0 ? 
						   "   and p.product_id=? " : " ")
				   +  "                   ORDER BY SDPI.STOCKROOM_ID, "
				   +  "                    SDPI.DEFAULTSUPPLIER_ID, "
				   +  "                    SDPI.PRODUCT_ID, "
				   +  "                    SDPI.SIZEDEFINITION_ID    "
				   +  "                                                                             	) " +
							 										" WHERE 0 = 0 "
							+  "    AND  nvl(QTY_PHYSICAL, 0) /* =PHYSICAL */ "
							+  "       -  nvl(QTY_RESERVED, 0) /* = RESERVED */ "
							+  "       +  nvl(QTY_ORDERED, 0) /* = ORDERED*/  "
							+  "        <  "
							;
			
			// The outer filter compares available quantity against this threshold; when grades are
			// generated per grade, new-garment rows use MINQTYNEW and used-garment rows use
			// MINQTYUSED, otherwise every row is measured against MINQTYNEW alone.
			sqlStatement                    += ( ( genPurchaseReqForGrades == 1 ) ? " decode (NEWGARMENT, 'Y', Minqtynew, 'N', Minqtyused) " : "Minqtynew" );
			
			stmt 												= con.prepareStatement( sqlStatement );
    		
			{	int   idx = 1;

				// Bind order must follow the placeholders in the SQL text: the
				// waiting-for-approval status and its priority limit, then the two excluded
				// statuses and a priority limit for open order lines, then the priority limit for
				// purchase requests, then the optional supplier type, the stock room and the
				// optional product.
				stmt.setLong(           idx++,                                          statusPO_WaitingForApproval );  // PO ORDERED   STATUS = WAITING FOR APPROVAL
				// The same limit of 3 is bound to every PRIORITY_DIRECT_ORDERS placeholder, so
				// orders and requests with priority 3 or higher are left out of the ordered
				// quantity.
				stmt.setLong(           idx++,                                                                    3 );  // PO ORDERED   PRIORITY_DIRECT_ORDERS
				stmt.setLong(           idx++,                                                     statusPOCompleted );  // PO ON ORDERS STATUS = COMPLETED
				stmt.setLong(           idx++,                                                     statusPOCancelled );  // PO ON ORDERS STATUS = CANCELLED
				stmt.setLong(           idx++,                                                                    3 );  // PO ON ORDERS PRIORITY_DIRECT_ORDERS
				stmt.setLong(           idx++,                                                                    3 );  // PR           PRIORITY_DIRECT_ORDERS
				
				// Bound only when the supplier type condition was appended to the SQL; binding it
				// regardless would move every later parameter to the wrong index.
				if ( supplierType > -1 ) {
					stmt.setInt(		idx++, 											  supplierType );
				}
				
				stmt.setLong(           idx++,                                                         stockRoomID );
				// Mirrors the optional product condition in the SQL, which is added only for a
				// positive product ID; zero or a negative value means all products of the stock
				// room.
				if ( productID > 0 ) {
					stmt.setLong(		idx++, 											   productID);
				}
			}
			
			rs 													= stmt.executeQuery();
			
			while ( rs.next() ) {
				// An item can be returned once for each grade that falls short, so the same ID may
				// appear more than once in the list.
				long sdiID										= rs.getLong( 1 );
				sdiList.add( Long.valueOf( sdiID ) );
				// create the missing reservation for the highest-priority new / used grade
				rs.getLong( 2 ); if ( rs.wasNull() ) stockRoomService.createOrGetStockReservationPerGrade( sdiID, firstQgIDNew,  true );
				rs.getLong( 3 ); if ( rs.wasNull() ) stockRoomService.createOrGetStockReservationPerGrade( sdiID, firstQgIDUsed, true );
			}
		} catch( Exception e ) {
			// Errors go to the shared handler, and whatever IDs were collected up to that point
			// are still returned.
			ExceptionHandlerServer.handle( e );
		} finally {
			DbUtils.close( rs, stmt );
		}
		
		return sdiList;
	}    

	/**
	 * Loads the stock item, stock room, managing business unit, product, size, grade and customer
	 * IDs for a single reservation; returns null when no row matches the ID or the query fails.
	 */
	public StockReservationPerGrade getStockInfoForPickingAssistant( long stockReservationPerGradeID ) throws ServerArchipelException {
		Connection 				con                	= Transaction.getConnection();
		PreparedStatement       stmt               	= null;
        ResultSet               rs                 	= null;
        
        try {
        	String sqlStatement 						= "select sdpi.stockdefinitionperitem_id, s.stockroom_id, s.managedbybu_id, \n"
        												+ "                      sdpi.product_id,\n"
        												+ "                      sdpi.sizedefinition_id,\n"
        												+ "                      srpg.qualitygrade_id,\n"
        												+ "                      sdpi.customer_id,\n"
        												+ "                      sdpi.customerowned\n"
        												+ "              from stockreservationpergrade srpg,\n"
        												+ "                   stockdefinitionperitem   sdpi,\n"
        												+ "                   stockroom                s\n"
        												+ "              where srpg.stockdefinitionperitem_id = sdpi.stockdefinitionperitem_id\n"
        												+ "                and sdpi.stockroom_id = s.stockroom_id\n"
        												+ "                and srpg.stockreservationpergrade_id = ? ";
        	
        	stmt 										= con.prepareStatement( sqlStatement );
        	stmt.setLong(								  1, stockReservationPerGradeID );
        	// The column index advances in the order of the select list, so each setter below must
        	// stay in line with the SQL.
        	int index									= 1;
        	rs 											= stmt.executeQuery();
        	if ( ! rs.next() ) return null;
        	
        	StockReservationPerGrade srg				= new StockReservationPerGrade( stockReservationPerGradeID );
        	srg.setStockDefinitionPerItem( 				    new StockDefinitionPerItem( rs.getLong(  index++ ) ) );
         	srg.getStockDefinitionPerItem().setStockRoom( 	 new StockRoom( 			rs.getLong(  index++ ) ) );
        	srg.getStockDefinitionPerItem().getStockRoom().setManagedByBU( new BusinessUnit(   	rs.getLong(  index++ ) ) );
         	srg.getStockDefinitionPerItem().setProduct( 	 new Product( 				rs.getLong(  index++ ) ) );
         	srg.getStockDefinitionPerItem().setSizeDefinition( new SizeDefinition(	rs.getLong(  index++ ) ) );
         	srg.setQualityGrade( 					     new QualityGrade(			rs.getLong(  index++ ) ) );
         	// A NULL customer ID reads as 0, so an item with no customer still gets a Customer
         	// object, with ID 0.
         	srg.getStockDefinitionPerItem().setCustomer(     new Customer( 				rs.getLong(	 index++ ) ) );
         	// Any value other than "Y", NULL included, is read as not owned by the customer.
         	srg.getStockDefinitionPerItem().setCustomerOwned( ("Y".equals( rs.getString( index++ ) ) ) );
         	
        	return srg;
        } catch( Exception e ) {
        	ExceptionHandlerServer.handle( e );
        } finally {
        	DbUtils.close( rs, stmt );
        }
        
        return null;
	}
	
	/**
	 * True only when the latest out-of-service entry for the matching reservation has a status
	 * above zero; with no entry the fallback of -1 gives false.
	 */
	public boolean checkOutOfService( long stockRoomID, long productID, long sizeID, long qualityGradeID, Boolean isRelatedCustomer, long relatedCustomerID ) throws ServerArchipelException {
		long oosID											= -1;
		
		String sqlString									= " select nvl( ofsp.status, -1 )\n" +
	  			"from \n" +
	  			"outofserviceproduct ofsp, stockreservationpergrade srg, stockdefinitionperitem sdi, qualitygrade qg\n" +
	  			"where ofsp.stockreservationpergrade_id=srg.stockreservationpergrade_id\n" +
	  			"and srg.stockdefinitionperitem_id=sdi.stockdefinitionperitem_id\n" +
	  			"and qg.qualitygrade_id=srg.qualitygrade_id\n\n" +
	  			" and ofsp.sequencenumber = (\n" + 
	  			" select max( ofspmax.sequencenumber ) from outofserviceproduct ofspmax\n" + 
	  			" where ofspmax.stockreservationpergrade_id=ofsp.stockreservationpergrade_id\n" + 
	  			" )  \n"
	  			;

		// With a positive customer ID, only items of that customer are matched; with zero or less
		// there is no customer filter at all.
		if (relatedCustomerID > 0 ) {
			sqlString += " and ((" + relatedCustomerID + "= sdi.customer_id) \n" + 
	         "or ((nvl(" + relatedCustomerID + ", 0) = 0) and (nvl(sdi.customer_id, 0) = 0))) ";
		}
		
		SelectionCriteria		sc 							= new SelectionCriteria();
		sc.addCondition( 				  "sdi.stockroom_id", 1, (Long) 			stockRoomID, 		9 );
		sc.addCondition( 					  "sdi.product_id", 1, (Long) 		  	  productID, 		9 );
		sc.addCondition(					"sdi.sizedefinition_id", 1, (Long) 		sizeID, 		9 );
		sc.addCondition( 					  "qg.qualitygrade_id", 1, (Long) 	 qualityGradeID, 		9 );
		// A null flag leaves the customer-owned condition out, so items are matched whether or not
		// they are customer owned.
		if ( isRelatedCustomer != null ) {
			sc.addCondition( 				     "sdi.customerowned", 1, isRelatedCustomer, 		9 );
		}

		// An empty or non-numeric result becomes -1 and counts as not out of service.
		oosID 												= ABSUtil.toInt( selectOneColumnGeneric( Transaction.getConnection(), sqlString, sc ), -1 );
		return 												( oosID > 0 ); 
	}
	
	/**
	 * Returns the restriction set up for this action in this stock room, and only when the item is
	 * currently out of service; null otherwise, or when no action row exists.
	 */
	public OOSRestriction getRestrictionForOOSAction( long stockRoomID, long productID, long sizeID, long qualityGradeID, Boolean isRelatedCustomer, long relatedCustomerID, long actionID ) throws ServerArchipelException {
		Connection con                = Transaction.getConnection();
		PreparedStatement stmt        = null;
		ResultSet rs                 = null;
		
		boolean isOutOfService								= checkOutOfService( stockRoomID, productID, sizeID, qualityGradeID, isRelatedCustomer, relatedCustomerID );
		if ( ! isOutOfService ) return null;
		
		try {
			String              sqlStatement =                "SELECT oor.oosrestriction_id, oor.factorydescription\n" +
			"  FROM stockroomoosactions sooa\n" +
			"  LEFT OUTER JOIN oosrestriction oor\n" +
			"    ON sooa.oosrestriction_id = oor.oosrestriction_id\n" +
			" WHERE sooa.stockroom_id = ?\n" +
			"   AND sooa.oosaction_id = ?";
			
			stmt                          = con.prepareStatement(sqlStatement);
			
			stmt.setLong(                     1,                  stockRoomID  );
			stmt.setLong(                     2,                     actionID     );
		
			rs                            = stmt.executeQuery();
			
			if (!rs.next())
				return null;
			
			OOSRestriction oor            = new OOSRestriction(   rs.getLong(    1));
			                                  oor.setFactoryDescription(          rs.getString(  2));
			
			return oor;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return null;
	}

	/**
	 * Reserved quantity, leaving out what is already covered by orders.
	 */
	public long getQtyReserved(final StockReservationPerGrade srpg, int supplierType, boolean fixedGradeReservation, int genPurchaseReqForGrades) throws ServerArchipelException
	{
		return getQtyReserved(srpg, supplierType, fixedGradeReservation,genPurchaseReqForGrades, false);
	}
	
	/**
	 * The same lookup as above, but it counts only the reserved quantity that has already been
	 * ordered.
	 */
	public long getQtyReservedAlreadyOrdered(final StockReservationPerGrade srpg, int supplierType, boolean fixedGradeReservation, int genPurchaseReqForGrades) throws ServerArchipelException
	{
		return getQtyReserved(srpg, supplierType, fixedGradeReservation,genPurchaseReqForGrades, true);
	}
			
}
