/*
 * Stores and reads the rows that tie a plant to a cost price list, each with a price type, a
 * priority and a start and end date, and picks the cost price that applies to a product. Records
 * are read by filtering on plant, price type and date, keeping only active lists and sorting them
 * by priority. The detail lookup then walks that sorted list and takes the first price list that
 * holds a matching detail. Inserts and updates share one binder, so both SQL statements must list
 * their columns in the order it binds them.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.CostPriceList;
import obvatia.bl.plant.CostPriceListDetail;
import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCostPriceListPerPlant extends PersistenceDelegate<CostPriceListPerPlant>
implements IPDCostPriceListPerPlant{
	private  IPDCostPriceListDetail pdCostPriceListDetail;

	/**
	 * Fills the inherited statement strings, so that the generic create, store, remove, load and
	 * lock paths of the base class run this table's SQL.
	 */
	public PDCostPriceListPerPlant(){
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}
	@Override
	public  ArrayList<CostPriceListPerPlant> getCollection( SelectionCriteria sc) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement  stmt = null;
		ResultSet rs = null;
		ArrayList<CostPriceListPerPlant> al = null;
		try{
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere( sc);
			// The base query ends in "where 0=0", so any built clause can always be joined with
			// AND.
			if( sqlWhere != null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when a where clause exists, because without one the SQL has
			// no placeholders.
			if (sqlWhere != null) doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<CostPriceListPerPlant>(rs.getFetchSize());
			while(  rs.next()){
				long id=rs.getLong(1);
				// Column 1 holds the ID read above, so reading continues from column 2, the plant
				// ID.
				int index=1;
				index++;
				CostPriceListPerPlant costpricelistperplant = new CostPriceListPerPlant( id );
				long id1 = rs.getLong(index++);
				// getLong returns 0 for SQL NULL, so wasNull tells an empty reference apart from
				// ID 0.
				if(rs.wasNull() ) costpricelistperplant.setPlant(null);
				else{
					Plant pl = new Plant( id1 );
					// Unlike loadInfo, the plant and the price list are fully loaded here;
					// getActiveCostPriceLists relies on the loaded list to check isActive.
					genericLoadInfo( pl );
					costpricelistperplant.setPlant( pl );
				}
				long id2 = rs.getLong(index++);
				if(rs.wasNull() ) costpricelistperplant.setCostPriceList(null);
				else{
					CostPriceList cpl = new CostPriceList( id2 );
					genericLoadInfo( cpl );
					costpricelistperplant.setCostPriceList( cpl );
				}
				costpricelistperplant.setPriceType(rs.getInt(index++));
				costpricelistperplant.setPriority(rs.getInt(index++));
				costpricelistperplant.setStartDate(rs.getDate(index++));
				costpricelistperplant.setEndDate(rs.getDate(index++));
				costpricelistperplant.setSystemUserID(rs.getLong(index++));
				costpricelistperplant.setTimestamp(rs.getTimestamp(index++));
				al.add(costpricelistperplant);
			}
		}catch(Exception e){
			ExceptionHandlerServer.handle( e);
		}finally{
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	@Override
	public void loadInfo( PreparedStatement stmt, CostPriceListPerPlant po) throws Exception{
		int index = 1;
		CostPriceListPerPlant costpricelistperplant = (CostPriceListPerPlant)po;
		stmt.setLong( index, costpricelistperplant.getID());
		ResultSet rs=null;
		try{
			rs = stmt.executeQuery();
			if(!rs.next())throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
			index = 2;
			long id3 = rs.getLong(index++);
			if(rs.wasNull() ) costpricelistperplant.setPlant(null);
			else costpricelistperplant.setPlant(new Plant(id3));
			long id4 = rs.getLong(index++);
			if(rs.wasNull() ) costpricelistperplant.setCostPriceList(null);
			else{
				CostPriceList cpl = new CostPriceList(id4);
				costpricelistperplant.setCostPriceList(cpl);
			}
			costpricelistperplant.setPriceType(rs.getInt(index++));
			costpricelistperplant.setPriority(rs.getInt(index++));
			costpricelistperplant.setStartDate(rs.getDate(index++));
			costpricelistperplant.setEndDate(rs.getDate(index++));
			costpricelistperplant.setSystemUserID(rs.getLong(index++));
			costpricelistperplant.setTimestamp(rs.getTimestamp(index++));
		}finally{
			DbUtils.close(rs);
		}
	}
	@Override
	public void loadDetails(CostPriceListPerPlant po) throws ServerArchipelException{
		CostPriceListPerPlant costpricelistperplant = (CostPriceListPerPlant)po;
		genericLoad( costpricelistperplant.getCostPriceList());
	}
	/**
	 * For an insert, the new ID goes to parameter 1, the plant to 2 and the timestamp to 9. For an
	 * update, the plant is parameter 1, the timestamp 8 and the WHERE ID 9, matching getSQLUpdate.
	 * Returns the new ID on create and 0 on store.
	 */
	public long createOrStore( PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception{
		long id = 0;
		int index = 1;
		CostPriceListPerPlant costpricelistperplant = (CostPriceListPerPlant)po;
		if(createOperation){
			// Any failure to get the next ID is replaced by an SQLException with the localized
			// message, so the first cause is not kept.
			try{id = getTableNextID("COSTPRICELISTPERPLANT");} catch(Exception ex){throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));}
			costpricelistperplant.setID(id);
			stmt.setLong( index, costpricelistperplant.getID());
			index++;
		}
		if(costpricelistperplant.getPlant()==null)stmt.setNull(index,Types.NUMERIC);else stmt.setLong(index, costpricelistperplant.getPlant().getID() );
		index++;
		if(costpricelistperplant.getCostPriceList()==null)stmt.setNull(index,Types.NUMERIC);else stmt.setLong(index, costpricelistperplant.getCostPriceList().getID() );
		index++;
		stmt.setInt(index++,costpricelistperplant.getPriceType());
		stmt.setInt(index++,costpricelistperplant.getPriority());
		stmt.setDate(index++,costpricelistperplant.getStartDate());
		stmt.setDate(index++,costpricelistperplant.getEndDate());
		stmt.setLong(index++,sysUserID);
		// The stored timestamp is always the server's current time, not the value held by the
		// object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if(!createOperation) stmt.setLong( index++, po.getID());
		int rows=stmt.executeUpdate();
		// An update that touches no rows means the record is gone, and this is reported the same
		// way as a failed load.
		if(!createOperation && rows == 0)throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}
	@Override
	public long create( PreparedStatement stmt, CostPriceListPerPlant po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}
	@Override
	public void store( PreparedStatement stmt, CostPriceListPerPlant po, long sysUserID) throws Exception{
		createOrStore(stmt, po, sysUserID, false);
	}
	private static String getSQLSelectAll(){
		return "select COSTPRICELISTPERPLANT_ID, PLANT_ID, COSTPRICELIST_ID,  PRICETYPE, PRIORITY, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP" +
		" from COSTPRICELISTPERPLANT where 0=0";
	}
	private static String getSQLSelectOneRecord(){
		return "select COSTPRICELISTPERPLANT_ID, PLANT_ID, COSTPRICELIST_ID,  PRICETYPE, PRIORITY, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP" +
		" from COSTPRICELISTPERPLANT where COSTPRICELISTPERPLANT_ID = ?";
	}
	private static String getSQLInsert(){
		return "insert into COSTPRICELISTPERPLANT ( COSTPRICELISTPERPLANT_ID,  PLANT_ID, COSTPRICELIST_ID, PRICETYPE, PRIORITY, STARTDATE, ENDDATE,  SYSTEMUSER_ID, TIMESTAMP ) values ( "+
		getParams(9)+" )" ;
	}
	private static String getSQLUpdate(){
		return "update COSTPRICELISTPERPLANT set PLANT_ID = ?, COSTPRICELIST_ID = ?, PRICETYPE = ?, PRIORITY = ?, STARTDATE = ?, ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "+
		" where COSTPRICELISTPERPLANT_ID = ? ";
	}
	private static String getSQLDelete(){
		return "delete from COSTPRICELISTPERPLANT where COSTPRICELISTPERPLANT_ID = ? ";
	}
	private static String getLockAndGetUpdateInfo(){
		// The "for update" clause locks the row while its last user and timestamp are read.
		return "select SYSTEMUSER_ID, TIMESTAMP from COSTPRICELISTPERPLANT where COSTPRICELISTPERPLANT_ID = ? for update ";
	}
	@Override
	public String getDBColumnByProperty( String property) {
		if( property.equals( "ID") ) return "COSTPRICELISTPERPLANT_ID";
		if( property.equals( "costPriceList") ) return "COSTPRICELIST_ID";
		if( property.equals( "plant") ) return "PLANT_ID";
		if( property.equals( "priceType") ) return "PRICETYPE";
		if( property.equals( "priority") ) return "PRIORITY";
		if( property.equals( "startDate") ) return "STARTDATE";
		if( property.equals( "endDate") ) return "ENDDATE";
		throw new IllegalArgumentException("Wrong property : "+property);
	}
	@Override
	public ArrayList<CostPriceListPerPlant> getActiveCostPriceLists(long plantID, Date date, int priceType) throws ServerArchipelException{
		// Keeps the rows for this plant and price type whose start and end dates are both tested
		// against the given date.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("plant", 1, Long.valueOf(plantID), 9);
		sc.addCondition("priceType", 1, Long.valueOf(priceType), 9);
		sc.addCondition("startDate", 5, date, 9);
		sc.addCondition("endDate", 4, date, 9);
		ArrayList<CostPriceListPerPlant> result = getCollection(sc);
		// Returns null rather than an empty list when nothing matches, both here and after the
		// inactive lists are filtered out.
		if(result==null || result.size()==0)return null;
		Iterator it = result.iterator();
		while(it.hasNext()){
			CostPriceListPerPlant cpp = (CostPriceListPerPlant)it.next();
			if(!cpp.getCostPriceList().isActive())it.remove();
		}
		if(result.size()==0)return null;
		// lowest priority value first
		Collections.sort(result, new Comparator<CostPriceListPerPlant>(){
				@Override
				public int compare(CostPriceListPerPlant cpp1, CostPriceListPerPlant cpp2){
					if(cpp1.getPriority() < cpp2.getPriority()) return -1;
					else if(cpp1.getPriority() > cpp2.getPriority()) return 1;
					else return 0;
				}
			}
		);
		return result;
	}
	@Override
	public CostPriceListDetail getCostPriceListDetail(long plantID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, int priceType) throws ServerArchipelException{
		// Chains the active-list query with the ordered detail search below, using the same date
		// for both.
		return getCostPriceListDetail(getActiveCostPriceLists(plantID, date, priceType), productID,sizeDefinitionID,finishingMethodID, date);
	}

	@Override
	public CostPriceListDetail getCostPriceListDetail( ArrayList priceLists,long productID, long sizeDefinitionID, long finishingMethodID, Date date) throws ServerArchipelException{
		// The lists are searched in the given order, so the first list that has a detail wins. If
		// lists with priorities 1 and 2 exist and only list 2 prices the product, that detail is
		// returned.
		if(priceLists==null || priceLists.size()==0) return null;
		Iterator it = priceLists.iterator();
		while(it.hasNext()){
			CostPriceListPerPlant cpp = (CostPriceListPerPlant)it.next();
			CostPriceListDetail cpd = pdCostPriceListDetail.getCostPriceListDetail(cpp.getCostPriceList().getID(), productID , sizeDefinitionID, finishingMethodID,date);
			if(cpd!=null){
				// The detail is linked to the already loaded price list it was found in, so
				// callers can see which list supplied the price.
				cpd.setCostPriceList(cpp.getCostPriceList());
				return cpd;
			}
		}
		return null;
	}
}
