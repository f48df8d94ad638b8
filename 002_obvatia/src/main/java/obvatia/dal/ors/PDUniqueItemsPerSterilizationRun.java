package obvatia.dal.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.ors.OrLabelsPerWorkstation;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.ors.UniqueItemsPerSterilizationRun;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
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
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDUniqueItemsPerSterilizationRun extends PersistenceDelegate<UniqueItemsPerSterilizationRun> implements IPDUniqueItemsPerSterilizationRun {
	public PDUniqueItemsPerSterilizationRun() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
	}
	/**
	 * this operation cannot be performed on this table. use disconnect uniqueitem instead
	 */
	public void removeObject(PersistentObject obj) throws ServerArchipelException{
		
	}
	/**
	 * Builds one object per link row; a null criteria result means every row in the table is
	 * returned.
	 */
	public ArrayList<UniqueItemsPerSterilizationRun> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueItemsPerSterilizationRun> al = null;
		try {
			String sqlStatement = " select US.STERILIZATIONRUN_ID, US.PRODUCT_ID, US.SIZEDEFINITION_ID, US.FINISHINGMETHOD_ID, US.UNIQUEITEM_ID, US.TIMESTAMP,  US.SYSTEMUSER_ID from UNIQUEITEMSPERSTERILIZATIONRUN US ";
			//The search criteria, if any, become the "WHERE" clause 
			String sqlWhere = getSQLWhere(sc);
			//If a where clause exists 
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat("WHERE " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			//Set the variable values, if a where clause exists
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size is only a capacity hint for the list; it does not limit how many rows
			// are read.
			al = new ArrayList<UniqueItemsPerSterilizationRun>(rs.getFetchSize());
			int idx = 1;
			while(rs.next()) {
				// Column positions restart at 1 for each row and must follow the order of the
				// select list above.
				idx = 1;
				UniqueItemsPerSterilizationRun uniqueItemsPerSterilizationRun = new UniqueItemsPerSterilizationRun();
				uniqueItemsPerSterilizationRun.setSterilizationRun(new SterilizationRun( rs.getLong(idx++) ) );
				uniqueItemsPerSterilizationRun.setProduct( new Product( rs.getLong(idx++ ) ) );
				uniqueItemsPerSterilizationRun.setSizeDefinition(new SizeDefinition(rs.getLong(idx++) ) );
				uniqueItemsPerSterilizationRun.setFinishingMethod( new FinishingMethod(rs.getLong(idx++) ) );
				UniqueItemPool uniqueitem;
				//since we have the uniqueid, we load it as
				//a generic object, without specifying if it is
				//pool or not
				uniqueitem = new UniqueItemPool( rs.getLong(idx++) );
				//and then we load its info as a UniqueItem
				genericLoadInfo(uniqueitem, UniqueItem.class);
				uniqueItemsPerSterilizationRun.setUniqueItem(uniqueitem);
				uniqueItemsPerSterilizationRun.setTimestamp( rs.getTimestamp(idx++) );
				uniqueItemsPerSterilizationRun.setSystemUserID( rs.getLong(idx++) );
				al.add(uniqueItemsPerSterilizationRun);	
			}
		}
		catch (SQLException e) {
			//a problem occurred     
			ExceptionHandlerServer.handle(e);
		}
		finally{
			DbUtils.close(rs,stmt);
		}
		// Stays null if the query fails and the handler returns instead of throwing.
		return al;
	}
	public long create( final PreparedStatement stmt, final UniqueItemsPerSterilizationRun po, final long sysUserID ) throws Exception{
		return createOrStore(stmt, po, sysUserID, true );
	}
	public void store( final PreparedStatement stmt, final UniqueItemsPerSterilizationRun po, final long sysUserID ) throws Exception{
		createOrStore(stmt, po, sysUserID, false );	
	}
	private static String getSQLSelectOneRecord(){
		return(	"select sterilizationrun_id, uniqueitem_id, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "+
				" timestamp, systemuser_id "+
				" from uniqueitemspersterilizationrun "+
				"where sterilizationrun_id = ? "+
				"  and uniqueitem_id = ?");
	}
	private static String getSQLInsert(){
		return (
				"INSERT INTO UNIQUEITEMSPERSTERILIZATIONRUN (STERILIZATIONRUN_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "+
				" UNIQUEITEM_ID, TIMESTAMP, SYSTEMUSER_ID) values ( "+
				getParams(7) + " )"
		);
	}
	private static String getSQLUpdate()
	{
		// The where clause limits the statement to the row with the given run and unique item.
		return (
				"update uniqueitemspersterilizationrun "+
				"  set sterilizationrun_id = ?, "+
				"      uniqueitem_id       = ?, "+
				"PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, "+
				" FINISHINGMETHOD_ID = ?, "+
				"       timestamp           = ?, "+
				"      systemuser_id       = ? "+
				"where sterilizationrun_id = ? and uniqueitem_id = ?"
		);
	}
	private static String getSQLDelete()
	{
		return (
				"delete from uniqueitemspersterilizationrun "+
				"where sterilizationrun_id = ? and uniqueitem_id = ?"
		);	
	}	
	/**
	 * Only the four listed properties may be used as criteria; any other name, uniqueitem
	 * included, throws.
	 */
	public String getDBColumnByProperty(String property) 
	{
		if (property.equals("sterilizationrun"))
		{
			return "STERILIZATIONRUN_ID";
		}
		else if (property.equals("product"))
		{
			return "PRODUCT_ID";
		}
		else if (property.equals("sizedefinition"))
		{
			return "SIZEDEFINITION_ID";
		}
		else if (property.equals("finishingmethod"))
		{
			return "FINISHINGMETHOD_ID";
		}
		else
		{
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}
	/**
	 * Always returns 0 because the table has a composite key and no generated id.
	 */
	public long createOrStore( final PreparedStatement stmt, final PersistentObject po, final long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		UniqueItemsPerSterilizationRun uniqueItemsPerSterilizationRun = (UniqueItemsPerSterilizationRun )po;
		if (createOperation) {
			index = 1;
			// The binding order must match the column list in getSQLInsert: run, product, size,
			// finishing method, unique item, timestamp, user.
			stmt.setLong(index++, uniqueItemsPerSterilizationRun.getSterilizationRun().getID() );
			stmt.setLong(index++, uniqueItemsPerSterilizationRun.getProduct().getID() );
			stmt.setLong(index++, uniqueItemsPerSterilizationRun.getSizeDefinition().getID() );
			stmt.setLong(index++, uniqueItemsPerSterilizationRun.getFinishingMethod().getID() );
			stmt.setLong(index++, uniqueItemsPerSterilizationRun.getUniqueItem().getID()); 
			// The timestamp is taken from the server clock at write time; any value on the object
			// is ignored.
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, sysUserID);			
		}	
		else {
			// The binding order must match getSQLUpdate: the seven set columns, then the two key columns.
			stmt.setLong(index++, uniqueItemsPerSterilizationRun.getSterilizationRun().getID() );
			stmt.setLong(index++, uniqueItemsPerSterilizationRun.getUniqueItem().getID());
			stmt.setLong(index++, uniqueItemsPerSterilizationRun.getProduct().getID() );
			stmt.setLong(index++, uniqueItemsPerSterilizationRun.getSizeDefinition().getID() );
			stmt.setLong(index++, uniqueItemsPerSterilizationRun.getFinishingMethod().getID() );
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, sysUserID);     
			stmt.setLong(index++, uniqueItemsPerSterilizationRun.getSterilizationRun().getID() );
			stmt.setLong(index++, uniqueItemsPerSterilizationRun.getUniqueItem().getID());
		}
		int rows = stmt.executeUpdate();
		// A store that changes no rows is reported as NO_DATA_FOUND; a create relies on the driver
		// to fail.
		if (!createOperation) {
			if( rows == 0 ){
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}    
		}		
		return id;
	}

	/*-----------------------------------------------------------------------
    ** Method Name: getQtyIDCodesPerSterilizationRun
    **
    ** Description
    ** ===========
    ** Gets the number of ID Codes per SterilizationRun
    **
    ** Input Parameters
    ** ==============
    ** SterilizationRun object - sr
    ** long product ID - productID
    ** long size ID    - sizeID
    ** long FinishingMethod ID - fmID
	** -----------------------------------------------------------------*/ 	
	public int getQtyIDCodesPerSterilizationRun( SterilizationRun sr, long productID, long sizeID,
		long fmID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		//count the unique items per sterilization run that have the same product, size and fm.
		String sqlUnique = "select count(1)"+
		                      " from uniqueitemspersterilizationrun ur"+
		                     " where ur.sterilizationrun_id = ?"+
		                       " and ur.product_id = ?"+
		                       " and ur.sizedefinition_id = ?"+
		                       " and ur.finishingmethod_id = ?";
		try
		{
			stmt = con.prepareStatement(sqlUnique);		
			stmt.setLong(1,sr.getID());
			stmt.setLong(2,productID);
			stmt.setLong(3,sizeID);
			stmt.setLong(4,fmID);				
			rs = stmt.executeQuery();
			// An aggregate count always returns one row, so -1 signals a handled error rather than
			// an empty run.
			if(rs.next() == false)
			{
				return -1;
			}
			return rs.getInt(1);
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e,false);
			return -1;
		}
		finally
		{				
			DbUtils.close(rs,stmt);
		}									
	}	
	/*-----------------------------------------------------------------------
    ** Method Name: storeIDCodePerSterilizationRun
    **
    ** Description
    ** ===========
    ** Stores an ID Code per SterilizationRun
    **
    ** Input Parameters
    ** ==============
    ** String ID Code - IDCode
    ** SterilizationRun object - sr
    ** Workstation object - ws    
	** -----------------------------------------------------------------*/	
	public UniqueItemsPerSterilizationRun storeIDCodePerSterilizationRun( String IDCode, SterilizationRun sr, Workstation ws )
	  throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		UniqueItemsPerSterilizationRun uniqueItemsPerSterilizationRun = null;
		UniqueItem uniqueItem = null;
		String sqlUnique = "select u.uniqueitem_id, u.poolitem, p.product_id, u.sizedefinition_id, u.finishingmethod_id,"+
		                   " p.packtype "+ 
		                    "from uniqueitem u, product p "+
		                    "where u.primaryid = ? and p.product_id = u.product_id";		                       		                                 
  		uniqueItemsPerSterilizationRun = new UniqueItemsPerSterilizationRun();
		try
		{
			//first, we need to find the unique ID, the productID, the sizeID and the fm id
			//for the id code we received
			//get the uniqueID based on the primary id
			DbUtils.close(stmt);		
			stmt = con.prepareStatement(sqlUnique);		
			stmt.setString(1,IDCode);
			rs = stmt.executeQuery();
			//not found by primary id, search now in secondaryuniqueitem
			if (rs.next() == false )
			{
				sqlUnique = "select u.uniqueitem_id,\r\n" + 
						"       u.poolitem,\r\n" + 
						"       p.product_id,\r\n" + 
						"       u.sizedefinition_id,\r\n" + 
						"       u.finishingmethod_id,\r\n" + 
						"       p.packtype\r\n" + 
						"  from uniqueitem u, secondaryuniqueitem su, product p\r\n" + 
						" where su.secondaryid = ? \r\n" + 
						"   and u.uniqueitem_id = su.uniqueitem_id\r\n" + 
						"   and p.product_id = u.product_id";		                       		                                 
				
				DbUtils.close(stmt);		
				stmt = con.prepareStatement(sqlUnique);		
				stmt.setString(1,IDCode);
				rs = stmt.executeQuery();
				if(rs.next() == false)
				{
					//if it is again null, no secondaryid with that code exists
					throw new ServerArchipelException("IDDoesNotExist");
			  }
			}
			// If the code matches more than one row, only the first returned row is used.
			long id = rs.getLong(1);
			int type = rs.getInt(2);
			long productID = rs.getLong(3);
			long sizeID = rs.getLong(4);
			long fmID = rs.getLong(5);
			int packType = rs.getInt(6);
			// Only pack type 3 is accepted here; any other pack type aborts the connect before any
			// row is written, even though the item was found.
			if (packType!= 3)			
			{
			   throw new ServerArchipelException("noCleanRoomProduct"); 			
			}
			//check for steriles
			sqlUnique = "SELECT p.sterile FROM productorpack p WHERE p.product_id = ?";
			DbUtils.close(stmt);		
			stmt = con.prepareStatement(sqlUnique);		
			stmt.setLong(1,productID);
			rs = stmt.executeQuery();
			// If the product has no productorpack row, the sterile check is skipped and the item
			// is still connected.
			if (rs.next() == true)
			{
				int sterile = rs.getInt(1);
			    if (sterile != 1)			
			    {
			       throw new ServerArchipelException("noSterileProduct"); 			
			    }
			}
			//now load this uniqueitem; pool item types 1 and 3 are pool items
			if (type != 1 && type != 3)
			{
				uniqueItem = new UniqueItemNonPool(id);
			}
			else
			{
				uniqueItem = new UniqueItemPool(id);
			}
			uniqueItem.setIdCodeSequenceNumber(1);
			uniqueItem.setPoolItem(type);
			Product product = new Product(productID);
			SizeDefinition size = new SizeDefinition (sizeID);
			FinishingMethod fm = new FinishingMethod(fmID);
			//now check to see if it has been already imported
			sqlUnique = "select usr.uniqueitem_id"+
					                     " from uniqueitemspersterilizationrun usr, uniqueitem u"+
					                     " where u.primaryid = ?"+
					                     " and u.uniqueitem_id = usr.uniqueitem_id"+
					                     " and usr.sterilizationrun_id = ?";
			DbUtils.close(stmt);		
			stmt = con.prepareStatement(sqlUnique);		
			stmt.setString(1, IDCode);
			stmt.setLong(2,sr.getID());
			rs = stmt.executeQuery();
			if (rs.next() == true)
			{
				//this id exists in the database. Return an error
				throw new ServerArchipelException("IDAlreadyConnected"); 			
			}
			//check to see if it has been already imported by scanning
			//a secondary id
			sqlUnique =  "select usr.uniqueitem_id"+
					                     " from uniqueitemspersterilizationrun usr, secondaryuniqueitem su\r\n"+
					                     " where su.secondaryid = ? and su.uniqueitem_id = usr.uniqueitem_id"+
					                     " and usr.sterilizationrun_id = ?";
			DbUtils.close(stmt);		
			stmt = con.prepareStatement(sqlUnique);		
			stmt.setString(1,IDCode);
			stmt.setLong(2,sr.getID());
			rs = stmt.executeQuery();
			if (rs.next() == true)
			{
				//this id exists in the database. Return an error
				throw new ServerArchipelException("IDAlreadyConnected"); 
			}
			//not connected yet, connect it to the sterilization run
			uniqueItemsPerSterilizationRun.setUniqueItem(uniqueItem );
			uniqueItemsPerSterilizationRun.setSterilizationRun(sr);
			uniqueItemsPerSterilizationRun.setProduct( product );
			uniqueItemsPerSterilizationRun.setSizeDefinition( size );
			uniqueItemsPerSterilizationRun.setFinishingMethod( fm );
			// The link row is inserted before the label count is touched, so a failure in the
			// label update below still leaves the item connected.
			createInfo(uniqueItemsPerSterilizationRun);
			//now update the orlabelsperworkstationtable
			//first load the one with the info we need, if it exists
			sqlUnique = "select ows.quantity from orlabelsperworkstation ows "+
					                      "where ows.sterilizationrun_id = ? "+
					        		  "and ows.workstation_id = ? "+
					        		  "and ows.product_id = ? "+
					        		  "and ows.sizedefinition_id = ? " +
					        		  "and ows.finishingmethod_id = ?\r\n";
			DbUtils.close(stmt);		
			stmt = con.prepareStatement(sqlUnique);		
			stmt.setLong(1, sr.getID());
			stmt.setLong(2, ws.getID());
			stmt.setLong(3, productID);
			stmt.setLong(4, sizeID);
			stmt.setLong(5, fmID);
			
			rs = stmt.executeQuery();
			OrLabelsPerWorkstation orLabelsPerWorkstation = new OrLabelsPerWorkstation();
			//create the OrLabels object
			orLabelsPerWorkstation.setSterilizationRun(sr);
		    orLabelsPerWorkstation.setWorkstation(ws);
		    orLabelsPerWorkstation.setProduct(product);
		    orLabelsPerWorkstation.setSize(size);
		    orLabelsPerWorkstation.setFinishingMethod(fm);
			if (rs.next() == true)
			{
				// The quantity fetched by the select is not read; the current value comes from
				// loading the object, then is raised by one, e.g. 4 becomes 5.
				genericLoadInfo(orLabelsPerWorkstation);
				//it exists. Update its quantity
				int qty = orLabelsPerWorkstation.getQuantity();
				qty = qty + 1;
				orLabelsPerWorkstation.setQuantity(qty);
				genericStore(orLabelsPerWorkstation);
			}
			else
			{
				//it does not exist. Create it.
				orLabelsPerWorkstation.setQuantity(1);
				genericCreate(orLabelsPerWorkstation,OrLabelsPerWorkstation.class );
				
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e,false);
		}
		finally
		{				
			DbUtils.close(rs,stmt);
		}									
		return uniqueItemsPerSterilizationRun;	
	}	
	/*-----------------------------------------------------------------------
    ** Method Name: disconnectUniqueItem
    **
    ** Description
    ** ===========
    ** disconnects a unique item from a Sterilization Run
    **
    ** Input Parameters
    ** ==============
    ** Sterilization run id - sterilizationRunID
    ** unique item id   - uniqueItemID
    ** product id -      productID
    ** size           - sizeID
    ** finishing method - fmID
    ** 
	** -----------------------------------------------------------------*/	
	public void disconnectUniqueItem( long sterilizationRunID, long uniqueItemID, long productID, long sizeID, long fmID )
	  throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlString = "delete from uniqueitemspersterilizationrun ur"+
		                   " where ur.sterilizationrun_id = ? and ur.uniqueitem_id = ?";
	
		try
		{
			DbUtils.close(stmt);
			stmt = con.prepareStatement( sqlString );
			stmt.setLong(1, sterilizationRunID );
			stmt.setLong(2, uniqueItemID );
			stmt.executeQuery();
			// Unlike the connect path, this lookup has no workstation filter, so it can match
			// label rows from several workstations and only the first row returned is examined.
			sqlString = "select ow.quantity from orlabelsperworkstation ow "+
			              "where ow.sterilizationrun_id = ?         \t\t  "+
    		        	  "and ow.product_id = ? \r\n        \t\t  "+
    		        	  "and ow.sizedefinition_id = ? \r\n        \t\t  "+
    		        	  "and ow.finishingmethod_id = ?";
			//need to check the number of quantities for or labels per workstation record
			DbUtils.close(stmt);
			stmt = con.prepareStatement( sqlString );
			stmt.setLong(1, sterilizationRunID );
			stmt.setLong(2, productID );
			stmt.setLong(3, sizeID );
			stmt.setLong(4, fmID );			
			rs = stmt.executeQuery();
			if (rs.next())
			{
				int qty = rs.getInt(1);
				// The count is lowered only while it is above 1; a row at 1 is left at 1 rather
				// than dropped to 0 or deleted.
				if (qty > 1)
				{
					//updated the or labels per workstation field
					sqlString = "update orlabelsperworkstation ow\r\n"+
								"   set ow.quantity = ow.quantity - 1\r\n"+
								" where ow.sterilizationrun_id = ?\r\n"+
								"   and ow.product_id = ?\r\n"+
								"   and ow.sizedefinition_id = ?\r\n"+
								"   and ow.finishingmethod_id = ?";
					DbUtils.close(stmt);
					stmt = con.prepareStatement( sqlString );
					stmt.setLong(1, sterilizationRunID );
					stmt.setLong(2, productID );
					stmt.setLong(3, sizeID );
					stmt.setLong(4, fmID );			
					stmt.executeQuery();

				}			
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e,false);
		}
		finally
		{			
			DbUtils.close(rs,stmt);
		}									
	}
	@Override
	@Deprecated
	public void loadInfo( PreparedStatement stmt,  UniqueItemsPerSterilizationRun obj ) throws Exception{
	}
}
