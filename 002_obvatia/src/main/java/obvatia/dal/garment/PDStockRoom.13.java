package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.customer.Address;
import obvatia.bl.garment.LocationType;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockValueDTO;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for stock rooms. Each query takes the connection of the current transaction
 * and closes only its own statement and result set.
 */
@Repository
public final class PDStockRoom extends PersistenceDelegate<StockRoom> implements IPDStockRoom {

    private final DescriptionObjectPDHelper pdDescriptionObject;

    @Override
	public ArrayList getAvailableLocationTypesStockroom(long stockroomID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		
		try {
			
			// Active location types that are not yet linked to the given stock room, i.e. the ones
			// that can still be added to it.
			String sqlStatement = "SELECT A.LOCATIONTYPE_ID, A.CODE, A.PICKINGLOCATION, " + 
			" A.VALUECONTRIBUTION, A.PRIORITY, A.FACTORYDESCRIPTION, " + 
			" A.USEFORPURCHREQCALCULATION  " + 
			" FROM LOCATIONTYPE A " + 
			" WHERE  A.ACTIVE = 'Y'  " +
			" AND A.LOCATIONTYPE_ID NOT IN (" + 
			" SELECT LOCATIONTYPE_ID  " +
			" FROM LOCATIONTYPEPERSTOCKROOM  " +
			" WHERE STOCKROOM_ID =?)"; 
			
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, stockroomID );	

			rs = stmt.executeQuery();			

			// The fetch size is only used as the initial capacity. The list still grows as rows
			// are added.
			al = new ArrayList( rs.getFetchSize() );
			LocationType lts;
			// The helper is set up for the LOCATIONTYPE_DESC table and loads all descriptions per
			// location type, which is one extra lookup per row.
			DescriptionObjectPDHelper pdDescriptionObject = Main.getBean(DescriptionObjectPDHelper.class);
	        pdDescriptionObject.initialize("LOCATIONTYPE_DESC");

                        
			while( rs.next() ){
				int ii = 1;
				lts = new LocationType();
				lts.setID(rs.getLong(ii++));
				lts.setCode((rs.getString(ii++)));
				// Any value other than exactly "Y", including null, maps to false.
				lts.setPickingLocation(("Y".equals(rs.getString(ii++)) ? true : false));
				lts.setValueContribution(("Y".equals(rs.getString(ii++)) ? true : false));
				lts.setPriority(rs.getInt(ii++));
				lts.setFactoryDescription(rs.getString(ii++));
				lts.setUseForPurchReqCalculation(rs.getInt(ii++));

				lts.setAllDescriptions(pdDescriptionObject.loadDescriptions(lts.getID()));
				al.add(lts);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}	finally {
			DbUtils.close(rs, stmt);
		}
		
		return( al );
	}
	
	@Override
	public boolean isBUServicingStockroom(long stockRoomID, long businessUnitID) throws ServerArchipelException{

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			String sqlStatement = 
				" select sbu.stockroom_id " +
				" from stockroomsservicingbu sbu " +
				" where sbu.stockroom_id = ? " +
				" and sbu.businessunit_id = ? ";
			stmt = con.prepareStatement( sqlStatement );
			int idx = 1;
			stmt.setLong( idx++, stockRoomID );
			stmt.setLong( idx++, businessUnitID );
			rs = stmt.executeQuery();
			// A single link row is enough for the business unit to count as servicing the stock
			// room.
			if( !rs.next() ) {
				return( false );
			} else {
				return( true );
			}

		} catch (Exception e) {
            ExceptionHandlerServer.handle(e);
		}	finally {
			DbUtils.close(rs, stmt);
		}

		// Reached only after an exception was handled, so a failed lookup reports the stock room
		// as not servicing the business unit.
		return( false );

	}
	
	@Override
	public ArrayList getAllLocationTypesPerStockroom(long stockroomID)
								throws ServerArchipelException {
		
		// Without the flag, location types of every code are returned.
		return( getAllLocationTypesPerStockroom(stockroomID, false) );
		
	}
	
    @Override
	public ArrayList getAllLocationTypesPerStockroom(long stockroomID, boolean locationOverflowPick)
								throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;		
		ArrayList al = null;
		
		// A failed module check counts as the module being absent. The INSPECT placeholder is then
		// neither added nor bound, so the placeholder count and the bindings stay in step.
		boolean hasModuleStockInventoryScan = false;
		try {
			hasModuleStockInventoryScan = AppServer.getInstance().hasModule( "STOCKINVENTORYSCAN" );
		} catch (Exception ex) {
			hasModuleStockInventoryScan = false;
		}
		try {
			String sqlStatement = 
				" SELECT LT.LOCATIONTYPE_ID, LT.CODE, LT.FACTORYDESCRIPTION " + 
				"        , (SELECT LTD.DESCRIPTION " +
				"           FROM LOCATIONTYPE_DESC LTD " + 
				"           WHERE LTD.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID " + 
				"                 AND LTD.LANGUAGE_ID = ?) " +
				" FROM LOCATIONTYPEPERSTOCKROOM T, LOCATIONTYPE LT " +
				" WHERE T.STOCKROOM_ID = ? " + 
				"       AND LT.LOCATIONTYPE_ID = T.LOCATIONTYPE_ID ";
			// The extra code filter is appended after the join conditions. Its values are bound in
			// the same order below: OVERFLOW, PICK, then INSPECT.
			if( locationOverflowPick ) {
				sqlStatement += "AND (LT.CODE = ? " +
				                " OR LT.CODE = ? " +
				                (hasModuleStockInventoryScan ? " OR LT.CODE = ? ":" ") +
				                ")"; // Only overflow and pick location types (and inspect with the scan module)
			}
			stmt = con.prepareStatement( sqlStatement );
			int idx = 1;
			// The language is bound first because the description subselect's placeholder comes
			// before the stock room's in the SQL text.
			stmt.setLong( idx++, getSession().getCurrentLanguage().getID() );
			stmt.setLong( idx++, stockroomID );
			if( locationOverflowPick ) {
				stmt.setString( idx++, "OVERFLOW" );
				stmt.setString( idx++, "PICK" );
				if(hasModuleStockInventoryScan){
					stmt.setString( idx++, "INSPECT" );
				}
			}
			rs = stmt.executeQuery();			

			al = new ArrayList( rs.getFetchSize() );
			LocationType lts = null; 
			
			while( rs.next() ){
				
				idx = 1;
				lts = new LocationType();
				lts.setID( rs.getLong( idx++ ) );
				lts.setCode( rs.getString( idx++ ) );
				lts.setFactoryDescription( rs.getString( idx++ ) );
				// The description is null when the location type has no row for the current
				// language.
				lts.addDescription( new DescriptionObject( 'X', 
						                                   getSession().getCurrentLanguage(), 
				                                           rs.getString( idx++ ) ) );

				al.add( lts );
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}	finally {
			DbUtils.close(rs, stmt);
		}
		
		return( al );
	}

	@Override
	public boolean existDefectItemsInStock(long stockRoomID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
        // Counts only defect-grade stock whose unique, modified-unique and non-unique quantities
        // do not add up to zero.
        String sqlStatement = 
			"SELECT * " + 
			"FROM STOCKDEFINITIONPERITEM A, STOCKRESERVATIONPERGRADE B, STOCKQUANTITY C," + 
			"QUALITYGRADE Q " + 
			"WHERE A.STOCKROOM_ID = ? " +
			"AND A.STOCKDEFINITIONPERITEM_ID = B.STOCKDEFINITIONPERITEM_ID " +
			"AND B.STOCKRESERVATIONPERGRADE_ID = C.STOCKRESERVATIONPERGRADE_ID " +
			"AND B.QUALITYGRADE_ID = Q.QUALITYGRADE_ID " +
			"AND UPPER(Q.DEFECTITEM) = 'Y' " +
			"AND C.QTYUNIQUE + C.QTYUNIQUEWITHMODIFICATIONS + B.QTYNONUNIQUE <> 0 ";
		
		try {

			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, stockRoomID );
			
			rs = stmt.executeQuery();
			
			// True as soon as one such row exists.
			return rs.next();
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
	    }	finally {
			DbUtils.close(rs, stmt);
		}
		
		// Reached only after an exception was handled, so a failed check reports defect stock as
		// present.
		return true;
	}

	@Override
	public boolean canDeleteStockRoomLocationType(long stockRoomID, long locationTypeID) 
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try{

            String sqlStatement = 
                "SELECT A.STOCKROOM_ID "    + 
                "FROM STOCKROOMLOCATION A " +
                "WHERE A.STOCKROOM_ID = ? " + 
                "AND A.LOCATIONTYPE_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, stockRoomID);
			stmt.setLong(2, locationTypeID);
			rs = stmt.executeQuery();

			// Any existing location of this type in the stock room blocks deletion of the type.
			if(rs.next()){
				return(false);
			}
			else{
				rs.close();
				stmt.close();
			}

		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// When the check fails, deletion is reported as allowed.
			return(true);
		}	finally {
			DbUtils.close(rs, stmt);
		}
		return( true );
	}

	
	@Override
	public ArrayList getAllStockRoomsByPriorities(SelectionCriteria sc, BusinessUnit bu, boolean justFirstRecord) 
				throws ServerArchipelException {
					
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;		
		ArrayList al = null;
		
		// A null business unit becomes 0, which leaves out the business-unit filter and returns
		// every servicing pair.
		long idBU = bu != null ? bu.getID() : 0;
		
		try {
			String sqlStatement = 
				" SELECT A.STOCKROOM_ID,A.CODE,A.NAME,A.MANAGEDBYBU_ID,A.RESPONSIBLEEMPLOYEE_ID, A.REMARK, " +
				" A.SERVICETOOTHERBU,A.VOLUMECHECK,A.SERVICEGARMENT,A.SERVICENONGARMENT,A.SERVICEEMBLEM,A.SERVICEDISPOSIBLE, " + 
				" A.SYSTEMUSER_ID,A.TIMESTAMP,B.DESCRIPTION, C.NAME,A.PASSWORDAPPROVEPO,A.PASSWORDAPPROVEWO, " + 
				" A.DELIVERYADDRESS_ID, "+
				" A.USEGRADECATEGORYDEFECT ,A.INTERNALSUPPLIER, A.INTERNALCUSTOMER, " +
				" A.REGISTERPICKINGFROMSTOCK, A.REGISTERPICKINGFORWORKORDER, A.REGISTERPICKINGFORGENERALPOOL, " +
				" A.REGISTERPICKINGFORCUSTOMERPOOL, A.REGISTERPICKINGFORSALESNOTE, A.REGISTERPICKINGFORSTOCKDELIVER, " +
				" A.REGISTERPICKINGFORMOUNTING, A.CREATEPICKLISTPERAREA,  A.PICKGROUPMINBATCHQTY, A.PICKGROUPMAXBATCHQTY, D.PRIORITY " +
				" FROM STOCKROOM A, BUSINESSUNIT B, EMPLOYEE C, STOCKROOMSSERVICINGBU D " +
				" WHERE A.MANAGEDBYBU_ID = B.BUSINESSUNIT_ID " +
				" AND A.RESPONSIBLEEMPLOYEE_ID = C.EMPLOYEE_ID " +
				" AND A.STOCKROOM_ID = D.STOCKROOM_ID " +
				" AND B.BUSINESSUNIT_ID = D.BUSINESSUNIT_ID ";
			if ( idBU > 0 ) {
				sqlStatement += " AND B.BUSINESSUNIT_ID = " + idBU;
			}
			// Rows come sorted by the priority each business unit gives the stock room, so the
			// first row is the preferred stock room.
			sqlStatement += " ORDER BY D.PRIORITY";

			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();

			al = new ArrayList( rs.getFetchSize() );
			int index;

			while( rs.next() ){

				// Column 1 is read here, so the running index starts at column 2.
				long id = rs.getLong(1); index= 1; index++;

				StockRoom stockroom = new StockRoom(id);

				
				stockroom.setCode(rs.getString(index++));
				stockroom.setName(rs.getString(index++));


				long id99 = rs.getLong(index++);
				if(rs.wasNull())
					stockroom.setManagedByBU((BusinessUnit)null);
				else
					stockroom.setManagedByBU(new BusinessUnit(id99));

				long id100 = rs.getLong(index++);
				if(rs.wasNull())
					stockroom.setResponsibleEmployee((Employee)null);
				else
					stockroom.setResponsibleEmployee(new Employee(id100));
				
				stockroom.setRemark(rs.getString(index++));
				stockroom.setServiceToOtherBU("Y".equals(rs.getString(index++)) ? true : false);
				stockroom.setVolumeCheck("Y".equals(rs.getString(index++)) ? true : false);
				stockroom.setServiceGarment("Y".equals(rs.getString(index++)) ? true : false);
				stockroom.setServiceNonGarment("Y".equals(rs.getString(index++)) ? true : false);
				stockroom.setServiceEmblem("Y".equals(rs.getString(index++)) ? true : false);
				stockroom.setServiceDisposible("Y".equals(rs.getString(index++)) ? true : false);
				stockroom.setSystemUserID(rs.getLong(index++));
				stockroom.setTimestamp(rs.getTimestamp(index++));
				
				stockroom.getManagedByBU().setDescription(rs.getString(index++));
				stockroom.getResponsibleEmployee().setName(rs.getString(index++));
				stockroom.setPasswordApprovePo(rs.getString(index++));
				stockroom.setPasswordApproveWo(rs.getString(index++));
				
				stockroom.setDeliveryAddress(new Address(rs.getLong(index++)));
				
				// These flags accept "Y" in any case. The flags above need an exact "Y". A null
				// column gives false in both styles.
				stockroom.setUseGradecategoryDefect("Y".equalsIgnoreCase(rs.getString((index++))));
				stockroom.setInternalSupplier("Y".equalsIgnoreCase(rs.getString((index++))));
				stockroom.setInternalCustomer("Y".equalsIgnoreCase(rs.getString((index++))));
				stockroom.setRegisterPickingFromStock("Y".equalsIgnoreCase(rs.getString((index++))));
				stockroom.setRegisterPickingForWorkorder("Y".equalsIgnoreCase(rs.getString((index++))));
				stockroom.setRegisterPickingForGeneralPool("Y".equalsIgnoreCase(rs.getString((index++))));
				stockroom.setRegisterPickingForCustomerPool("Y".equalsIgnoreCase(rs.getString((index++))));
				stockroom.setRegisterPickingForSalesNote("Y".equalsIgnoreCase(rs.getString((index++))));
				stockroom.setRegisterPickingForStockDeliver("Y".equalsIgnoreCase(rs.getString((index++))));
				stockroom.setRegisterPickingForMounting("Y".equalsIgnoreCase(rs.getString((index++))));
				stockroom.setCreatePickListPerArea((int)rs.getInt(index++));
				stockroom.setPickGroupMinBatchQty((int)rs.getInt(index++));
				stockroom.setPickGroupMaxBatchQty((int)rs.getInt(index++));
				stockroom.setPriorityPerBu((int)rs.getInt(index++));
				
				genericLoadInfo(stockroom.getDeliveryAddress());
				
				al.add(stockroom);

				// With justFirstRecord set, only the highest-priority row is returned.
				if (justFirstRecord) {
					break;
				}
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}	finally {
			DbUtils.close(rs, stmt);
		}
		
		return( al );
	}
	
	@Override
	public long getTransitInOut(
			long stockRoomID
			,long customerRelatedID
			,long productID
			,long sizeID
			,long qualityGradeID
			,boolean newItem
			,boolean in
			,int unique
			,boolean defectItem
			)  throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
			
		try {

			// The amount still in transit per line is shipped minus accepted minus rejected.
			// Shipped 10, accepted 6 and rejected 1 leaves 3 in transit.
			String sqlStatement = 
					" SELECT SUM(STL.QTYSHIPPED - STL.QTYACCEPTED - STL.QTYREJECTED) "
					+ " FROM STOCKTRANSFERLINE STL, STOCKTRANSFERHEADER STH, QUALITYGRADE QG "
					+ " WHERE STL.STOCKTRANSFERHEADER_ID = STH.STOCKTRANSFERHEADER_ID " 
					+ " AND STL.QUALITYGRADE_ID = QG.QUALITYGRADE_ID ";
			// Only 0 and 2 narrow the query on UNIQUELYCODED. Any other value counts lines of both
			// kinds.
			if ( unique ==2 || unique == 0 ) {
				sqlStatement += " AND STL.UNIQUELYCODED =  " + unique;
			}
			
			if ( in ) {
				sqlStatement += " AND STH.TARGETSTOCKROOM_ID = ? ";
			} else {
				sqlStatement += " AND STH.SOURCESTOCKROOM_ID = ? ";
			}
			if ( customerRelatedID > 0 ) {
				sqlStatement += " AND STL.CUSTOMER_LINK_ID = ? ";
			}
			if ( sizeID > 0 ) {
				sqlStatement += " AND STL.SIZEDEFINITION_LINK_ID = ? ";
			}
			sqlStatement += " AND STL.PRODUCT_LINK_ID = ? ";
			if ( qualityGradeID > 0 ) {
				sqlStatement += " AND STL.QUALITYGRADE_ID = ? ";
			}

			sqlStatement += " AND QG.NEWGARMENT = ? AND QG.DEFECTITEM = ? ";
			
			stmt = con.prepareStatement( sqlStatement );

			// Binding order must follow the order in which the placeholders were appended above:
			// stock room, then optional customer, optional size, product, optional grade,
			// new-garment flag, defect flag.
			int i=1;  
			stmt.setLong( i++, stockRoomID );
			if( customerRelatedID > 0 ) {
				 stmt.setLong( i++, customerRelatedID );
			}
			if( sizeID > 0 ) {
				stmt.setLong( i++, sizeID );
			}
			stmt.setLong( i++, productID );
			if( qualityGradeID > 0 ) {
				stmt.setLong( i++, qualityGradeID );
			}
			stmt.setString( i++, newItem ? "Y" : "N" );
			stmt.setString( i++, defectItem ? "Y" : "N" );
			
			rs = stmt.executeQuery();
		
			long sum = 0;
			
			if ( rs.next() ) {	
				rs.getString( 1 );
				// SUM over no matching rows gives SQL NULL, which getLong reads as 0.
				sum = rs.getLong( 1 );
			}

			return( sum ); 
			
		}catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}	finally {
			DbUtils.close(rs, stmt);
		}
		
		// Reached only after an exception was handled, so a failed lookup reports no transit
		// quantity.
		return( 0 );
	}
    
	@Override
	public StockValueDTO getProductValue(ArrayList prodList, long defaultSupplierID) throws ServerArchipelException {
		// Delegates with the third argument set to false.
		return getProductValue(prodList, defaultSupplierID, false);
	}
}
