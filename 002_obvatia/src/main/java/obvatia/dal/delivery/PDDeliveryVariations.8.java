package obvatia.dal.delivery;

import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDDeliveryVariations extends PersistenceDelegate<DeliveryVariations> implements IPDDeliveryVariations
{
	private IPDBusinessUnit pdBusinessUnit;
	
	/**
	* Find out if a 'New', 'Update' or 'Remove' should be done on deliveryvariations for the incoming webmessage.
	* @param dipID long
	* @param productID long
	* @param sizeID long
	* @param finishingID long
	* @param deliveryDate Date
	* @param transactionType String being "New", "Update", "Remove"
	* @return Deliveryvariations object, or null if none was found
	*/
	public DeliveryVariations getDeliveryVariationsForWS( long dipID, long productID, long sizeID, long finishingID, Date deliveryDate, String transactionType ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DeliveryVariations dv = null;
		String sqlStatement = null;
		int idx = 1;
		
    	try
    	{
			// search for an existing delivery variation (origin 6) with the given keys
			
			sqlStatement = " select dv.deliveryvariations_id, dv.processed  \n " + 
			               " from deliveryvariations dv \n " + 
			               " where dv.distributionpoint_id = ? \n " + 
			               "      and dv.product_id = ? \n " + 
			               "      and dv.sizedefinition_id = ? \n " + 
			               "      and dv.finishingmethod_id = ? \n " +
			               "      and dv.deliverydate = ? \n " + 
			               "      and dv.origin = ? \n ";
    	
			stmt = con.prepareStatement( sqlStatement ); 
			idx = 1;
			stmt.setLong( idx++, dipID );
		    stmt.setLong( idx++, productID );
		    stmt.setLong( idx++, sizeID );
		    stmt.setLong( idx++, finishingID );
		    stmt.setDate( idx++, deliveryDate );
		    stmt.setInt( idx++, 6 );
			rs = stmt.executeQuery();
			if( rs.next() )
			{
				dv = new DeliveryVariations( rs.getLong(1) );
				
				// For "New", a matching row is returned at once without loading its details. A
				// non-null result therefore means the key already exists.
				if( transactionType.equals("New") )
				{
					return dv;//New can be done
				}
			
				loadInfo( dv );
			}
			
			// No match, or an already processed match, is returned as found. The re-query below
			// runs only for unprocessed rows.
			if( dv == null || dv.isProcessed() )
			{
				return dv;
			}
			
			//Update can be done

			if( transactionType.equals("Update") || transactionType.equals("Remove") )
			{
				// The same query is repeated with processed = 'N' appended. This is why the first
				// statement has no trailing clause and its first six parameters are rebound in the
				// same order.
				sqlStatement = sqlStatement + " and processed = ? " ;            
				
				stmt.close();
				stmt = con.prepareStatement( sqlStatement ); 
				idx = 1;
				stmt.setLong( idx++, dipID );
			    stmt.setLong( idx++, productID );
			    stmt.setLong( idx++, sizeID );
			    stmt.setLong( idx++, finishingID );
			    stmt.setDate( idx++, deliveryDate );
			    stmt.setInt( idx++, 6 );
			    stmt.setString( idx++, "N" );
			    DbUtils.close( rs );
				rs = stmt.executeQuery();
				if( rs.next() )
				{
					dv.setProcessed(false);
				}
			}
						
			return dv;
			
    	}
    	catch (Exception e)
    	{
    		ExceptionHandlerServer.handle( e );
    		// On failure the exception is passed to the handler, and whatever was read so far is
    		// returned, possibly null.
    		return dv;
    	}
    	finally
    	{
    		DbUtils.close( rs, stmt );	 
    	}
	}	
	
	/**
	 * Gets the sum of the amounts for an add to delivery note action
	 * @param distributionPointID long id
	 * @param date Date
	 * @param productID long id
	 * @param sizeID long id
	 * @param finishingMethodID long id
	 * @return a int contains the fixed amount, or else the sum of the amount fields
	 */    
	public int getAmountForAddToDelNote(long distributionPointID, Date date, long productID, long sizeID, 
	                           long finishingMethodID )	throws ServerArchipelException
	{
		String sqlStatement = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
    	int amount = 0;  
    	
		try 
		{	
			// See if there is a delivery variation with fixed amount
			sqlStatement = "select a.amount from deliveryvariations a " + 
						   " where a.distributionpoint_id = ?" +
						   " and nvl(a.packingnote_id, 0) = 0" +
						   " and a.deliverydate <= ?" +
						   " and a.product_id = ?" +
						   " and a.sizedefinition_id = ?" +
						   " and a.finishingmethod_id = ?" +
						   " and a.processed = 'N'" +
						   " and a.fixedamount = 'Y' " ;

			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, distributionPointID );
			stmt.setDate( 2, date );
			stmt.setLong( 3, productID );
			stmt.setLong( 4, sizeID );
			stmt.setLong( 5, finishingMethodID );
			rs = stmt.executeQuery();
    		if (rs.next())
    		{
    			amount = rs.getInt(1);
    		}

			// if no amount with fixed amount found, check all delivery variations
			if (amount == 0)
			{
				sqlStatement = "select sum(a.amount) from deliveryvariations a " + 
							   " where a.distributionpoint_id = ?" +
							   " and nvl(a.packingnote_id, 0) = 0" +
							   " and a.deliverydate <= ?" +
							   " and a.product_id = ?" +
							   " and a.sizedefinition_id = ?" +
							   " and a.finishingmethod_id = ?" +
							   " and a.processed = 'N' " ;

				stmt.close();
				stmt = con.prepareStatement( sqlStatement );
				stmt.setLong( 1, distributionPointID );
				stmt.setDate( 2, date );
				stmt.setLong( 3, productID );
				stmt.setLong( 4, sizeID );
				stmt.setLong( 5, finishingMethodID );
				DbUtils.close( rs );
				rs = stmt.executeQuery();
				if (rs.next())
				{
					// SUM over no rows yields NULL, which getInt turns into 0. So the result is 0
					// when nothing is pending, and also after an error.
					amount = rs.getInt(1);
				}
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
	    		DbUtils.close( rs, stmt );
	    	}
	    	catch (Exception ex)
	    	{
	    		ExceptionHandlerServer.handle(ex);
	    	}
	    }
	    return amount;
	}

	/**The summation of all Product Amounts (DeliveryVariations) for a customer, a department or a route
	 *
	 */
	public int getAllDeliveryVariationsProductSum(Date date, long customer_id, long department_id, long route_id, long product_id) throws ServerArchipelException
    {
		String sqlSelect = "select sum(DV.Amount) ";
		String fromSql = "from deliveryvariations DV, DISTRIBUTIONPOINT ";
		// Origins 1 to 8 are included except 7. Negative amounts that update rent quantity are
		// left out, matching the outscan query below.
		String sqlWhere = "where DV.Origin  between 1 and 8 and DV.Processed = 'N' and DV.Origin != 7 and nvl(DV.PackingNote_ID, 0) = 0 " +
						  "and DV.DeliveryDate <= ? " +
						  "and not ( DV.Amount < 0 AND DV.UpdateRentQty='Y' ) " +
						  "and DV.Distributionpoint_Id = DISTRIBUTIONPOINT.distributionpoint_id ";
		
		// The product filter applies only for IDs above 0. The customer, department and route
		// filters take the first ID not equal to -1, in that order of priority, so 0 counts as a
		// real ID for them.
		if ( product_id > 0 )
        {
            sqlWhere = sqlWhere + "and DV.Product_Id = ? ";
        }
		if ( customer_id != -1 )
		{
			fromSql = fromSql + ",DEPARTMENT ";
			sqlWhere = sqlWhere + "and  DISTRIBUTIONPOINT.department_id = DEPARTMENT.department_id " +
							      " and  DEPARTMENT.customer_id = ? ";
		}
        else if( department_id != -1 )
		{
			sqlWhere = sqlWhere + "and DISTRIBUTIONPOINT.DEPARTMENT_ID = ? ";
		}
        else if( route_id != -1 )
        {
        	fromSql = fromSql + ", DEPARTMENT ";
        	sqlWhere = sqlWhere + " AND DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID " +
        						  " AND DEPARTMENT.CUSTOMER_ID IN (SELECT ROUTESTOP.CUSTOMER_ID" + 
        														    " FROM ROUTESTOP" + 
        														    " WHERE ROUTESTOP.ROUTE_ID = ? ) ";
        }
		sqlSelect = sqlSelect + fromSql + sqlWhere;
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
    	int amount = 0;  
    	
		try 
		{			
			// Binding order must match the clauses added above: date, optional product, then at
			// most one of customer, department or route.
			stmt = con.prepareStatement( sqlSelect );
			int index = 1;
			stmt.setDate( index++, date );
			if ( product_id > 0 )
            {
                stmt.setLong( index++, product_id );
            }
			if ( customer_id != -1 )
			{
				stmt.setLong( index++, customer_id );
			}
	        else if( department_id != -1 )
			{
				stmt.setLong( index++, department_id );
			}
	        else if( route_id != -1 )
	        {
	     	    stmt.setLong( index++, route_id );
	        }
			rs = stmt.executeQuery();
    		if (rs.next())
    		{
    			amount = rs.getInt(1);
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
	    		DbUtils.close( rs, stmt );
	    	}
	    	catch (Exception ex)
	    	{
	    		ExceptionHandlerServer.handle(ex);
	    	}
	    }
	    return amount;
    }

	/**
	 * Retrieves all DeliveryVariationScans for a given date, customerID and/or departmentID for Piecescanning 
	 * 
	 * @param date Date value for the deliveryDates
	 * @param customerID long 
	 * @param departmentID long 
	 * @param calledFromScansAndCountsDialog boolean 
	 * @param processingBusinessUnitID long business unit where the uniqueitems are processed
	 * @param processingPlantDepartmentID long plant department where the uniqueitems are processed
	 * @param internalBusinessUnitID long business unit for wich the uniqueitems are processed
	 * @param internalPlantDepartmentID long plant department where the uniqueitems are processed if internalcalc module is enabled
	 * @throws ServerArchipelException
	 * @return ArrayList containing DeliveryScan objects
	 */
    public ArrayList getAllDeliveryVariationScansForOutscanSort( Date date, long customerID, long departmentID,
    		                                                     boolean calledFromScansAndCountsDialog,
    		                                                     long processingBusinessUnitID, long processingPlantDepartmentID,
    		                                                     long internalBusinessUnitID, long internalPlantDepartmentID )
		throws ServerArchipelException
	{

    	boolean hasInternalCalc = AppServer.getInstance().hasModule( "INTERNALCALC" );
    	long processingPlantID = pdBusinessUnit.getPlantIdForBusinessUnitId( processingBusinessUnitID );
		// Without the INTERNALCALC module the internal plant is never looked up and stays -1; it
		// is bound only inside the hasInternalCalc branches below.
		long internalPlantId = hasInternalCalc ? pdBusinessUnit.getPlantIdForBusinessUnitId( internalBusinessUnitID ) : -1;
    	
		String sqlStatement = " select d1.customer_id, a1.distributionpoint_id, a1.deliverydate, b1.deliverypoint_id, a1.product_id, \n" +
		                      "        a1.sizedefinition_id, a1.finishingmethod_id, dpy.code, p1.packingsequence, b1.distributionpointnumber, \n" +
		                      "        b1.remarkondeliverynote, b1.remarkonpackingnote, c1.departmentnumber, d1.customernumber, r1.inventorytrigger, a1.deliveryvariations_id \n" +
                              " from deliveryvariations a1 left outer join reasoncode r1 on r1.reasoncode_id = a1.adjustmentreason_id \n" + 
		                      "      , distributionpoint b1, department c1, customer d1, product p1 \n" +  
		                      "      , deliverypoint dpy \n" +
                              " where (a1.origin between 2 and 8) \n" + 
                              "       and nvl(a1.packingnote_id, 0) = 0 \n" +
                              "       and a1.Processed = 'N' \n" +
                              "       and a1.deliverydate <= ? \n" +
                              "       and not ( a1.Amount < 0 AND a1.UpdateRentQty = 'Y') \n" +
                              "       and a1.distributionpoint_id = b1.distributionpoint_id \n" +
                              "       and dpy.deliverypoint_id = b1.deliverypoint_id \n" +
                              "       and b1.department_id = c1.department_id \n" +
                              "       and c1.customer_id = d1.customer_id \n" +
                              "       and a1.product_id = p1.product_id \n" ;

        if( hasInternalCalc )
        {
            // With internal calculation the variation's plant department is the internal one, so
            // it is filtered by the internal IDs and not by the processing ones.
            if( internalPlantDepartmentID > 0 )
            {
            	sqlStatement += "                            and a1.plantdepartment_id = ? \n"; 
            }
            else if( calledFromScansAndCountsDialog )
            {
            	// When no plant department is given, the dialog filters by plant via the
            	// variation's plant department. A variation whose plant department is NULL then
            	// never matches.
            	sqlStatement += "      AND ? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = a1.plantdepartment_id) \n";
            }
        }
        else // hasInternalCalc == false
        {
            if( processingPlantDepartmentID > 0 )
            {
            	sqlStatement += "                            and a1.plantdepartment_id = ? \n";
            }
            else if( calledFromScansAndCountsDialog )
            {
            	sqlStatement += "      AND ? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = a1.plantdepartment_id) \n";
            }
        }
        
        if (calledFromScansAndCountsDialog)
        {
        	sqlStatement += " \n" +
        	                "      and EXISTS (SELECT ca.processbusinessunit_id \n" +
        	                "                  FROM customeractivities ca, productgroup pg \n" +
        	                "                  WHERE ca.customer_id = d1.customer_id \n" +
        	             	"                        AND ca.activity_id = pg.activity_id \n" +
        	             	"                        AND pg.productgroup_id = p1.productgroup_id \n" +
        	             	"                        AND ca.processbusinessunit_id = ?" +
        	             	(hasInternalCalc ? "                        AND ca.internalprocessingbu_id = ?" : "") +
        	             	"                 ) \n";
        }
        // Customer and department filters apply only for positive IDs. When both are given, both
        // conditions are combined.
        if (customerID > 0)
        {
        	sqlStatement += "       and d1.customer_id = ? \n" ;
        }
        if (departmentID > 0)
        {
        	sqlStatement += "       and c1.department_id = ? \n" ;
        }
		// A variation is excluded once a delivery scan not yet on a packing note exists for the
		// same distribution point, product, size and finishing method in this business unit. That
		// keeps it from being listed twice.
		sqlStatement += "       AND NOT EXISTS (select 1 from deliveryscan ds, uniqueitem ui where \n" +
		                "                       ds.distributionpoint_link_id = a1.distributionpoint_id \n" +
		                "                       and nvl(ds.packingnote_id, 0) = 0 \n" ;
		if( processingPlantDepartmentID > 0 )
        {
			sqlStatement += "                       and ds.plantdepartment_id = ? \n";
        }
        else if( calledFromScansAndCountsDialog )
        {
        	sqlStatement += "      AND ? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = ds.plantdepartment_id) \n";
        }
        
		sqlStatement += "                       and ds.businessunit_id = ? \n" +
	                    (calledFromScansAndCountsDialog && hasInternalCalc ?
	                    "                       and ds.internalprocessingbu_id = ? \n" : "") +
		                "                       and ds.uniqueitem_link_id = ui.uniqueitem_id \n" +
		                "                       and ui.product_id = a1.product_id \n" +
		                "                       and ui.sizedefinition_id = a1.sizedefinition_id \n" +
		                "                       and ui.finishingmethod_id = a1.finishingmethod_id) \n";

		ArrayList list = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try 
		{			
			stmt = con.prepareStatement( sqlStatement );
			int index = 1;
			// Parameters must be bound in the same order and under the same conditions as the
			// clauses appended to the SQL above. The order is: date, then the plant-department or
			// plant filter, the business-unit filter for the EXISTS subquery, customer,
			// department, then the NOT EXISTS filters. A condition added to one side without the
			// other shifts every later index.
			stmt.setDate( index++, date );
			if( hasInternalCalc )
			{
				if( internalPlantDepartmentID > 0 )
				{
					stmt.setLong( index++, internalPlantDepartmentID );
				}
				else if( calledFromScansAndCountsDialog )
				{
					stmt.setLong( index++, internalPlantId );
				}
			}
			else
			{
				if( processingPlantDepartmentID > 0 )
				{
					stmt.setLong( index++, processingPlantDepartmentID );
				}
				else if( calledFromScansAndCountsDialog )
				{
					stmt.setLong( index++, processingPlantID );
				}
			}

			if( calledFromScansAndCountsDialog )
			{
				stmt.setLong( index++, processingBusinessUnitID );
				if( hasInternalCalc )
				{
					stmt.setLong( index++, internalBusinessUnitID );
				}
			}
			
			if( customerID > 0 )
			{
				stmt.setLong( index++, customerID );
			}
			if( departmentID > 0 )
			{
				stmt.setLong( index++, departmentID );
			}
			// This binds the NOT EXISTS plant filter. It always uses the processing IDs, even when
			// the outer filter used the internal ones.
			if( processingPlantDepartmentID > 0 )
			{
				stmt.setLong( index++, processingPlantDepartmentID );
			}
			else if( calledFromScansAndCountsDialog )
			{
				stmt.setLong( index++, processingPlantID );
			}
			stmt.setLong( index++, processingBusinessUnitID );
			
			if( calledFromScansAndCountsDialog && hasInternalCalc )
			{
				stmt.setLong( index++, internalBusinessUnitID );
			}
			
			rs = stmt.executeQuery();
			
			// An empty result returns null rather than an empty list, so callers must handle null.
			// The loop is reached only when the driver reports a fetch size above zero.
			int size = rs.getFetchSize();
			if (size <= 0)
			{
				return list;
			}

			list = new ArrayList( rs.getFetchSize() );

			while ( rs.next() )
			{
				int idx = 1;
				DeliveryScan ds = new DeliveryScan();

				CustomerLink cl = new CustomerLink( rs.getLong( idx++ ) );
				ds.setUniqueItemLink( new UniqueItemLink( 0L ) );
				ds.setCustomerLink( cl );
				DistributionPointLink dpl = new DistributionPointLink( rs.getLong( idx++ ) );
				// Column 3 is a1.deliverydate, read as a timestamp into the scan time. The order
				// of these reads must follow the select list exactly.
				ds.setScanTimeStamp( rs.getTimestamp( idx++ ) );
				long id = rs.getLong( idx++ );
				// The deliverypoint_id comes from an inner join, but wasNull still guards the
				// link. When it is null the code is not applied either.
				if ( rs.wasNull())
				{
					ds.setDeliveryPointLink( null );
				}
				else
				{
					ds.setDeliveryPointLink( new DeliveryPointLink( id ) );
				}
				ds.setProductLink( new ProductLink( rs.getLong( idx++ ) ) );
				ds.setSizeDefinitionLink( new SizeDefinitionLink( rs.getLong( idx++ ) ) );
				ds.setFinishingMethod( new FinishingMethod( rs.getLong( idx++ ) ) );
				String code = rs.getString( idx++ );
				if ( ds.getDeliveryPointLink() != null )
				{
					ds.getDeliveryPointLink().setCode( code );
				}
				// Column 9 is p1.packingsequence, stored as the total number of pieces.
				ds.setTotalNumberOfPieces( rs.getInt( idx++ ) );
				dpl.setDistributionPointNumber( rs.getLong( idx++ ) );
				// The delivery-note remark is carried in the description field and the
				// packing-note remark in the legacy number field. Consumers of these links depend
				// on that mapping.
				dpl.setDescription( rs.getString( idx++ ) ); //remarkondeliverynote
				dpl.setLegacyDistributionPointNumber( rs.getString( idx++ ) ); //remarkonpackingnote
				DepartmentLink dl = new DepartmentLink( -1L );
				dl.setDepartmentNumber( rs.getLong( idx++ ) );
				cl.setCustomerNumber( rs.getLong( idx++ ) );
				dl.setCustomerLink( cl );
				dpl.setDepartmentLink( dl );
				ds.setDistributionPointLink( dpl );
				// Rows built from variations are fixed as washing-charged, not from stock, not
				// customer-owned, origin 1. Their unique item link is id 0, since no physical item
				// was scanned.
				ds.setChargeWashing( true );
				ds.setFromStock( false );
				ds.getUniqueItemLink().setCustomerOwned( false );
				ds.setDelNotAdjustment(-1);
				ds.setOutScanNoDelivery(0);
				ds.setOrigin(1);

				// Check if deliveryvariation is for loan to customer (inventory trigger 3)
				int inventoryTrigger = rs.getInt( idx++ );
				// A NULL inventorytrigger reads as 0, so wasNull is checked before comparing
				// against 3.
				if ( !rs.wasNull() && inventoryTrigger == 3 )
				{
					ds.setDeliveryvariationForLoan( true );
					ds.setDeliveryVariationId( rs.getLong( idx++ ) );
				}
				else
				{
					// The deliveryvariations_id column is read only for loan rows. Otherwise the
					// index is advanced past it so any column appended later still lines up.
					idx++; //skip the deliveryvariations_id column
				}
				
				ds.setBusinessUnit( new BusinessUnit( processingBusinessUnitID ) );
				
				list.add( ds );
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
	    		DbUtils.close( rs, stmt );
	    	}
	    	catch (Exception ex)
	    	{
	    		ExceptionHandlerServer.handle(ex);
	    	}
	    }
		return list;
	}		
}
