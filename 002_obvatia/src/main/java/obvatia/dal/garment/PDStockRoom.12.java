package obvatia.dal.garment;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.LocationType;
import obvatia.bl.garment.LocationTypePerStockroom;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import org.springframework.stereotype.Repository;

@Repository
public final class PDStockRoom extends PersistenceDelegate<StockRoom> implements IPDStockRoom {

	/**
	 * Column order here must match the bind order in insertUpdateLocationType. The two key columns
	 * come first, then the seven values the update statement also sets, in the same order.
	 */
	private static final String INSERT_LOCTYPE = "insert into LOCATIONTYPEPERSTOCKROOM " +
			"(stockroom_id, locationtype_id, defaultlocation, pickinglocation, " +
			"valuecontribution, priority, systemuser_id, timestamp, useforpurchreqcalculation) values " +
			"("+ getParams(9) + ")";

	private final DescriptionObjectPDHelper pdDescriptionObject;

	/**
	 * Gets all stock reservations for processing a non-unique stock
	 * @throws ServerArchipelException
	 * @return list of stock reservations per grade, or null on error
	 */
	@Override
	public ArrayList getStockResForProcessNonUniqueStock(long fromStockRoomID, long toStockRoomID, long minLocationID, long maxLocationTo, String minProductCode, String maxProductCode,
																												String minSizeCode, String maxSizeCode, int stockGrade, boolean bStockCustRelated, boolean bStockCustOwned, long stockCustomerNo, boolean bOverflowLocation, boolean bChangeStockCustRelated, boolean bChangeStockCustOwned, 
																												long changeCustomerNo, boolean isStoreNonUniqueQtyPerLocation) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StockReservationPerGrade srg;		
		StockDefinitionPerItem sdi;
		Product p;
		SizeDefinition s;
		
		String sqlWhere;
		
		ArrayList aResult = new ArrayList();
		try {
			String sqlStatement = " select srg.stockdefinitionperitem_id, srg.stockreservationpergrade_id, sdi.product_id, sdi.sizedefinition_id," +
							"srg.qtynonunique, srg.qtyuniquewiithmodifreserved,"+
							"  srg.qualitygrade_id, sdi.defaultsupplier_id  "+
							((isStoreNonUniqueQtyPerLocation) ? ", sq.qtynonunique " : ", 0 ");
			String sqlTables =	" " +
											 		" from stockreservationpergrade srg, stockquantity sq , stockdefinitionperitem sdi, qualitygrade q, product p, sizedefinition s " ;

			sqlWhere = " " +
							 " where srg.stockdefinitionperitem_id = sdi.stockdefinitionperitem_id"+
							 " and   p.product_id = sdi.product_id"+
							 " and srg.qualitygrade_id = q.qualitygrade_id " +
							 "  and s.sizedefinition_id = sdi.sizedefinition_id" +
							 " and sq.stockreservationpergrade_id = srg.stockreservationpergrade_id and " +
							 " sq.stockroomlocation_id = " + String.valueOf(minLocationID) +
							 " and  sdi.stockroom_id =  " +	String.valueOf(fromStockRoomID);

			// code bounds are bound as statement parameters in the order they are added
			ArrayList<String> sqlParams = new ArrayList<>();
			// A single space means no product filter. Both bounds are inclusive string comparisons
			// on the code, and the max bound is only applied when a min bound is given.
			if(!minProductCode.equals(" ")){
				sqlWhere += " and  p.code >= ?" +  			
									" and p.code <= ?";
				sqlParams.add(minProductCode);
				sqlParams.add(maxProductCode);
			}
			// Same rule as the product range: a single space skips the size filter.
			if(!minSizeCode.equals(" ")){
				sqlWhere += " and s.code >= ?" + 
									" and s.code <= ?";
				sqlParams.add(minSizeCode);
				sqlParams.add(maxSizeCode);
			}
			// 3 selects every grade, 1 only new-garment grades, and any other value only grades
			// whose newgarment flag is 'N'.
			if(stockGrade == 3){
				//all grades
			}else if(stockGrade == 1){
				sqlWhere += " and q.newgarment  ='Y'";
			}else{
				sqlWhere += " and q.newgarment  ='N'";
			}

			// Customer-related stock is filtered on the given customer and owned flag, with no
			// quantity condition. Otherwise only stock without a customer is taken, where a null
			// customer counts as 0, and only rows with a positive quantity. That quantity comes
			// from the location row or from the reservation, depending on
			// isStoreNonUniqueQtyPerLocation.
			if(bStockCustRelated){
				sqlWhere += " and sdi.customer_id  = " + String.valueOf(stockCustomerNo);
				String stockCustOwned = "N";
				if(bStockCustOwned){
					stockCustOwned = "Y";					
				}
				sqlWhere += " and sdi.customerowned = '"+stockCustOwned+"'";
			}else{
				sqlWhere += " and nvl(sdi.customer_id, 0) = 0 and sdi.customerowned = 'N'   " +
				((isStoreNonUniqueQtyPerLocation) ? " and (sq.qtynonunique+sq.qtyuniquewithmodifications)>0 " : " and( ( srg.qtynonunique + srg.qtyuniquewiithmodifreserved )> 0)");
			}
			sqlStatement +=sqlTables + sqlWhere;
			stmt = con.prepareStatement( sqlStatement );
			// Placeholders are numbered in the order the filters were appended, product bounds
			// before size bounds. Example: with both filters, 1 and 2 are the product codes and 3
			// and 4 are the size codes.
			for (int i = 0; i < sqlParams.size(); i++) {
				stmt.setString(i + 1, sqlParams.get(i));
			}
			rs =  stmt.executeQuery();
			while ( rs.next() ){
				srg =  new StockReservationPerGrade(rs.getLong(2));
				sdi = new StockDefinitionPerItem(rs.getLong(1));
				p = new Product(rs.getLong(1));
				p.setCode(rs.getString(2));
				sdi.setProduct(p);
				s = new SizeDefinition(rs.getLong(3));
				s.setCode(rs.getString(4));
				sdi.setSizeDefinition(s);
				srg.setStockDefinitionPerItem(sdi);
				srg.setQtyNonUnique(rs.getLong(5));
				srg.setQtyUniqueWithModifReserved(rs.getLong(6));
				srg.setQualityGrade(new QualityGrade(rs.getLong(7)));
				sdi.setDefaultSupplier(new Supplier(rs.getLong(8)));
				srg.setQtyOnStock(rs.getLong(9));
				aResult.add(srg);
			}
		}catch (Exception e){
			// On any error the handler is called and null is returned, never a partial list.
			ExceptionHandlerServer.handle(e);
			return null;
		}finally{
			DbUtils.close(rs, stmt);
		}
		return aResult;
	}

	/**
	 * Gets the stockrooms managed by the business unit, or servicing it when the user's group
	 * has access to the business unit
	 * @throws ServerArchipelException
	 * @return list of stockrooms, or null on error
	 */
	@Override
	public ArrayList getAllStockRoomsServicedByOrManagedByBU(long userID, BusinessUnit bu) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StockRoom sr;
		ArrayList stockrooms;
		try {
			stockrooms = new ArrayList();
			// Returns stockrooms managed by the business unit. It also returns stockrooms
			// servicing that unit, but only when the user's group has access to the unit.
			String sqlStatement = 
								 " SELECT * FROM STOCKROOM SR WHERE  SR.MANAGEDBYBU_ID = ? OR (" +
								 " SR.STOCKROOM_ID in ( " + 
								" SELECT SBU.STOCKROOM_ID "+ 
								" FROM STOCKROOMSSERVICINGBU SBU, BUSINESSUNIT BU "+
								" WHERE BU.BUSINESSUNIT_ID = SBU.BUSINESSUNIT_ID " + 
								"        AND BU.BUSINESSUNIT_ID=? )"+ 
								"  "+
								" AND EXISTS " + 
								"  (SELECT BUUG.BUSINESSUNIT_ID"+
								" FROM BUSINESSUNITSPERUSERGROUP BUUG, "+
								"   USERGROUP UG, SYSTEMUSER S "+
								"WHERE BUUG.USERGROUP_ID = S.USERGROUP_ID"+
								" AND     S.USERGROUP_ID = UG.USERGROUP_ID "+
								"    AND S.SYSTEMUSER_ID = ?"+
								"    AND BUUG.BUSINESSUNIT_ID=?)" + 
								"  )  "+ 
								"  ";

			
			stmt = con.prepareStatement( sqlStatement );
			// The business unit id is bound three times, at placeholders 1, 2 and 4, and the user
			// id at 3. Their order must follow the placeholders in the text.
			stmt.setLong(1, bu.getID());
			stmt.setLong(2, bu.getID());
			stmt.setLong(3, userID);
			stmt.setLong(4, bu.getID());
			rs =  stmt.executeQuery();
			while ( rs.next() ){
				// SELECT * is read by position, so these indexes depend on the physical column
				// order of STOCKROOM.
				sr =  new StockRoom(rs.getLong(1));		
				sr.setCode(rs.getString(2));
				sr.setName(rs.getString(3));
				sr.setManagedByBU(new BusinessUnit(rs.getLong(4)));
				sr.setServiceToOtherBU(rs.getString(5).equals("Y"));
				sr.setUseGradecategoryDefect("Y".equalsIgnoreCase(rs.getString(6)));
				stockrooms.add(sr );
			}
		}catch (Exception e){
			ExceptionHandlerServer.handle(e);
			return null;
		}finally{
			DbUtils.close(rs, stmt);
		}
		return stockrooms;
	}


	/**
	 * Gets the stockrooms managed by bu
	 * @throws ServerArchipelException
	 * @return list of stockrooms, or null on error
	 */
	@Override
	public ArrayList getAllStockRoomsManagedByBU(BusinessUnit bu) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StockRoom sr;
		ArrayList stockrooms;
		try {
			stockrooms = new ArrayList();
			String sqlStatement = " SELECT DISTINCT SR.STOCKROOM_ID, SR.CODE, SR.NAME FROM STOCKROOM SR WHERE SR.MANAGEDBYBU_ID = ?";
								  
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong(1, bu.getID());
			rs =  stmt.executeQuery();
			while ( rs.next() ){
				sr =  new StockRoom(rs.getLong(1));		
				sr.setCode(rs.getString(2));
				sr.setName(rs.getString(3));
				// The passed-in unit is set on every stockroom, so they all share that one
				// instance.
				sr.setManagedByBU(bu);
				stockrooms.add(sr );
			}

		}catch (Exception e){
			ExceptionHandlerServer.handle(e);
			return null;
		}finally{
			DbUtils.close(rs, stmt);
		}
		return stockrooms;
	}


	/**
	 * Gets all location types for the stockroom
	* @param stockroomID 
	* @return list of the location types for the stockroom
   	* @throws ServerArchipelException
	 */
	@Override
	public ArrayList getAllLocationTypesStockroom(long stockroomID)throws ServerArchipelException {
		Connection con = Transaction.getConnection ();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		LocationTypePerStockroom lts ;
		ArrayList al = null;
		try {
			String sqlStatement =
			"select  A.STOCKROOM_ID,A.LOCATIONTYPE_ID ,A.PICKINGLOCATION,A.PRIORITY,"+
			" A.DEFAULTLOCATION,B.CODE,B.ACTIVE, B.FACTORYDESCRIPTION, A.USEFORPURCHREQCALCULATION "+
			" from LOCATIONTYPEPERSTOCKROOM A,LOCATIONTYPE B"+
			" where A.STOCKROOM_ID =  ? AND A.LOCATIONTYPE_ID=B.LOCATIONTYPE_ID ";

			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong(1, stockroomID);
			rs =  stmt.executeQuery();
			// The fetch size is only an initial capacity hint for the list. It does not limit how
			// many rows are read.
			al = new ArrayList(rs.getFetchSize());
			while(rs.next()){
				// Reading starts at column 2 because column 1 is the stockroom id, which is
				// already known from the parameter.
				int ii = 2;
				lts = new LocationTypePerStockroom();
				lts.setStockroom(new StockRoom(stockroomID));
				lts.setLocationType(new LocationType(rs.getLong(ii++)));
				lts.setPickingLocation("Y".equals(rs.getString(ii++)));
				lts.setPriority(rs.getInt(ii++));
				lts.setDefaultLocation("Y".equals(rs.getString(ii++)));
				lts.getLocationType().setCode(rs.getString(ii++));
				lts.getLocationType().setActive("Y".equals(rs.getString(ii++)));
				lts.getLocationType().setAllDescriptions(pdDescriptionObject.loadDescriptions(lts.getID()));
				lts.getLocationType().setFactoryDescription(rs.getString(ii++));
				lts.setUseForPurchReqCalculation(rs.getInt(ii++));
				
				al.add(lts);
			}

		}catch (Exception e){
			ExceptionHandlerServer.handle(e);
			// On error the rows read so far are returned. The result is null only if the failure
			// came before the list was created.
			return al;
		}finally{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Inserts or update a location type 
	* @param po a PersistentObject containing the location type
	* @param parentID the stockroom id
	* @param insert true to insert, false to update
	* @param stockStore true when storing the whole stockroom, which skips resetting other default locations
   	* @throws ServerArchipelException
	 * @return the location type id
	 */
	@Override
	public long insertUpdateLocationType(PersistentObject po , long parentID , boolean insert, boolean stockStore ) 
			throws ServerArchipelException {
			LocationTypePerStockroom lts = (LocationTypePerStockroom) po;
			Connection conn = null;
			PreparedStatement stmt = null;
			ResultSet rs = null;
			boolean hasDefault = false;
			long idDefaultLocation = 0;
			long id = 0;
			try {
				conn = Transaction.getConnection();
				long sysUserID = getSysUserID();
				id = lts.getLocationType().getID();
				stmt = conn.prepareStatement(insert
								? INSERT_LOCTYPE
								:
							"update LOCATIONTYPEPERSTOCKROOM set defaultlocation = ?, pickinglocation = ?, valuecontribution = ?, "+
							" priority = ?, systemuser_id = ?, timestamp = ?, useforpurchreqcalculation = ? where stockroom_id = ? and locationtype_id = ? ");
				// One running index serves both statements. On insert the two keys are bound
				// first, and on update they are bound last to fill the WHERE clause. Adding a
				// column means changing INSERT_LOCTYPE, the update text and this sequence
				// together.
				int index = 1;
				if (insert) {
					stmt.setLong(index++, parentID);
					stmt.setLong(index++, lts.getLocationType().getID());
				}
				stmt.setString(index++, (lts.isDefaultLocation() ? "Y" : "N"));
				stmt.setString(index++, (lts.isPickingLocation() ? "Y" : "N"));
				stmt.setString(index++, (lts.isValueContribution() ? "Y" : "N"));
				stmt.setInt(index++, lts.getPriority());
				stmt.setLong(index++, sysUserID);
				stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
				stmt.setInt(index++, lts.isUseForPurchReqCalculation());
				if (!insert) {
					stmt.setLong(index++, parentID);
					stmt.setLong(index++, lts.getLocationType().getID());
				}
				
				stmt.execute();
				stmt.close();
				// When one location type is saved as default, the previous default of the same
				// stockroom is set to 'N', so the stockroom keeps a single default. This is
				// skipped when the whole stockroom is stored, because each row then carries its
				// own flag. Only the first other default the query returns is reset.
				if (!stockStore && lts.isDefaultLocation()) {
					String sqlStatement =
					"select LOCATIONTYPE_ID from LOCATIONTYPEPERSTOCKROOM A where A.STOCKROOM_ID =  ? "+
					"AND A.LOCATIONTYPE_ID<> ? AND A.DEFAULTLOCATION = 'Y'  ";

					stmt = conn.prepareStatement( sqlStatement );
					stmt.setLong(1, parentID);
					stmt.setLong(2, lts.getLocationType().getID());
					rs =  stmt.executeQuery();
					if (rs.next()) {
						idDefaultLocation = rs.getLong(1);
						hasDefault = true;
					}
					rs.close();
					stmt.close();
					if (idDefaultLocation != 0 && idDefaultLocation != lts.getLocationType().getID()) {
						sqlStatement = "update LOCATIONTYPEPERSTOCKROOM A set A.DEFAULTLOCATION = 'N' where A.STOCKROOM_ID =  ? AND A.LOCATIONTYPE_ID= ?  ";
						stmt = conn.prepareStatement( sqlStatement);
						stmt.setLong(1, parentID);
						stmt.setLong(2, idDefaultLocation);
						stmt.executeUpdate();
						stmt.close();					
					}
				}
			}catch (Exception ex){
				// The returned id is the location type id read from the object, not a generated
				// key. It is returned even when the handler has processed an error.
				ExceptionHandlerServer.handle(ex);
			}finally{
				try{
					DbUtils.close(rs, stmt);
				}catch (Exception ex){
					ExceptionHandlerServer.handle(ex);
				}
			}
		return id;        
	}

	/**
	 * Removes the location type record for this stockroom and, when no default location
	 * remains, marks one of the remaining location types as default
	* @param stockRoomID 
	* @param locationTypeID 
   	* @throws ServerArchipelException
	 */
	@Override
	public void removeLocationTypeStockroom(long stockRoomID, long locationTypeID) 
			throws ServerArchipelException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement("delete from LOCATIONTYPEPERSTOCKROOM "+
			"where stockroom_id = ? and locationtype_id = ?");
			
			stmt.setLong(1, stockRoomID);
			stmt.setLong(2, locationTypeID);
			int rows = stmt.executeUpdate();
			// A delete that matches no row is turned into a NO_DATA_FOUND SQLException, so the
			// caller's handler sees a missing record instead of silent success.
			if(rows == 0){
				throw new SQLException("","", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			stmt.close();
			String sqlStatement =
			"select LOCATIONTYPE_ID from LOCATIONTYPEPERSTOCKROOM A where A.STOCKROOM_ID =  ? "+
			"AND A.DEFAULTLOCATION = 'Y'  ";

			stmt = conn.prepareStatement( sqlStatement );
			stmt.setLong(1, stockRoomID);
			rs =  stmt.executeQuery();
			// No default is left after the delete, so one remaining row is promoted. ROWNUM = 1
			// picks whichever row the database returns first, not a chosen one. If the stockroom
			// has no location types left, the update changes nothing.
			if (!rs.next()) {
				stmt.close();
				sqlStatement = "update LOCATIONTYPEPERSTOCKROOM A set A.DEFAULTLOCATION = 'Y' where A.STOCKROOM_ID =  ? "+
				"AND ROWNUM = 1  ";
				stmt = conn.prepareStatement( sqlStatement);
				stmt.setLong(1, stockRoomID);
				stmt.executeUpdate();
			}
		}catch (Exception ex){
			// Errors go to the server handler and are not rethrown from here, so the method
			// returns normally after the handler runs.
			ExceptionHandlerServer.handle(ex);
		}finally{
			try{
				DbUtils.close(rs, stmt);
			}catch (Exception ex){
				ExceptionHandlerServer.handle(ex);
			}
		}		

	}

	/**
	* Gets one location type assigned to this stockroom
	* @param stockroomID 
	* @param locationtypeID 
	* @return LocationTypePerStockroom
   	* @throws ServerArchipelException
	 */
   @Override
   public LocationTypePerStockroom getLocationTypeStockroom(long stockroomID, long locationtypeID) throws ServerArchipelException {
      	
		Connection con = Transaction.getConnection ();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		LocationTypePerStockroom lts = null;
      	try {
      		String sqlStatement =
      			"SELECT DISTINCT A.STOCKROOM_ID, A.LOCATIONTYPE_ID , A.PICKINGLOCATION, A.PRIORITY, "+
      			"A.DEFAULTLOCATION, A.VALUECONTRIBUTION, B.CODE, B.FACTORYDESCRIPTION, C.CODE, "+
      			"C.NAME, C.MANAGEDBYBU_ID, D.CODE, D.DESCRIPTION, A.USEFORPURCHREQCALCULATION "+
				"FROM LOCATIONTYPEPERSTOCKROOM A, LOCATIONTYPE B, "+
				"STOCKROOM C, BUSINESSUNIT D "+
				"WHERE A.LOCATIONTYPE_ID = B.LOCATIONTYPE_ID AND "+
				"A.STOCKROOM_ID = C.STOCKROOM_ID "+
				"AND C.MANAGEDBYBU_ID = D.BUSINESSUNIT_ID "+
				"AND A.STOCKROOM_ID =  ? AND A.LOCATIONTYPE_ID = ? ";
      			
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong(1, stockroomID);
			stmt.setLong(2, locationtypeID);
      		rs =  stmt.executeQuery();
      		if(rs.next()){
				// The index starts at 2 for the same reason as in getAllLocationTypesStockroom.
				// Following columns fill the location type, then the stockroom, then its managing
				// unit.
				int ii = 2;
				lts = new LocationTypePerStockroom();
				lts.setStockroom( new StockRoom(stockroomID));
				lts.setLocationType (new LocationType(rs.getLong(ii ++) ));
				lts.setPickingLocation("Y".equals(rs.getString(ii ++)) );
				lts.setPriority(rs.getInt(ii ++) );
				lts.setDefaultLocation("Y".equals(rs.getString(ii ++))  );
				lts.setValueContribution("Y".equals(rs.getString(ii ++)) );
				lts.getLocationType().setCode(rs.getString(ii ++) );
				lts.getLocationType().setFactoryDescription(rs.getString(ii ++) );
				lts.getLocationType().setAllDescriptions(pdDescriptionObject.loadDescriptions(lts.getID()));
				lts.getStockroom().setCode(rs.getString(ii ++) );
				lts.getStockroom().setName(rs.getString(ii ++) );
				lts.getStockroom().setManagedByBU(new BusinessUnit(rs.getLong(ii ++)));
				lts.getStockroom().getManagedByBU().setCode(rs.getString(ii ++));
				lts.getStockroom().getManagedByBU().setDescription(rs.getString(ii ++));
				lts.setUseForPurchReqCalculation(rs.getInt(ii ++));
      		}
      		rs.close();
			stmt.close();
		}catch (Exception e){
			ExceptionHandlerServer.handle(e);
			// The result is null when no row matches or when an error occurs before the row is
			// read.
			return lts;
		}finally{
			DbUtils.close(rs, stmt);
		}
		return lts;
   }
   
   /**
	* Stores all location types belonging to this object
	*/
	protected void storeAllLocationTypes(PersistentObject po) throws ServerArchipelException{
		// A null location type collection is treated as nothing to store.
		StockRoom stockroom = (StockRoom) po;
		LocationTypePerStockroom lts;
		
		if(stockroom.getAllLocationTypes() != null){
			Iterator it = stockroom.getAllLocationTypes().iterator();
			while(it.hasNext()){
				lts = (LocationTypePerStockroom)it.next();
				// Every location type is written with insert = true, so each must not already
				// exist for this stockroom. stockStore = true keeps the default flags exactly as
				// they are on the objects.
				insertUpdateLocationType(lts, stockroom.getID(), true, true);
			}
		}
	}

}
