/*
 * Persists soil counts, a header row in SOILCOUNT plus its SoilCountLine children, through the SQL
 * templates inherited from PersistenceDelegate, and adds browse queries and an in-memory
 * size-ratio split. createOrStore binds the header columns for both insert and update, and the
 * after-create and after-store hooks link the lines to the header and save them. getCollection
 * turns a SelectionCriteria into a browse query, first taking out marker conditions that add
 * route, plant and internal-processing filters. For the split, getSoilLinesSizeRatio calls
 * getSoilLinesOrderedBySizeRatio to attach ratios, sort the lines and gather entered counts onto
 * each product and finishing-method group's first line, then spreads those counts over the group's
 * lines.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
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
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Spring repository for SoilCount headers and their lines.
 */
@Repository
public class PDSoilCount extends PersistenceDelegate<SoilCount> implements IPDSoilCount{
	/**
	 * Fills the inherited SQL templates; the placeholder order of CREATE and STORE must match the
	 * bind order in createOrStore, with the ID first for an insert and last for an update.
	 */
	public PDSoilCount(){
		CREATE = "insert into SOILCOUNT "
				+ "(soilcount_id, distributionpoint_link_id, processbusinessunit_id, countdate, bagtag_id, "
				+ "systemuser_id, timestamp ) "
				+ " values (?, ?, ?, ?, ?, ?, ?)";
		STORE = "update SOILCOUNT set " 
				+ "distributionpoint_link_id = ?, "
				+ "processbusinessunit_id = ?, "
				+ "countdate = ?, "
				+ "bagtag_id = ?, "
				+ "systemuser_id = ?, " 
				+ " 	timestamp = ? "
				+ "where soilcount_id = ?";
		
		LOAD = "select soilcount_id,"
				+ " distributionpoint_link_id, "
				+ "processbusinessunit_id, "
				+ "countdate, "
				+ "bagtag_id, "
				+ "systemuser_id, "
				+ "timestamp "
				+ "from SOILCOUNT "
				+ "where soilcount_id = ? ";
		
		REMOVE = "delete from SOILCOUNT where soilcount_id = ?";
		// Reads the audit columns with FOR UPDATE, so the row stays locked until the transaction
		// ends.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from SOILCOUNT where soilcount_id = ? for update";
	}
	
	
	/**
	 * After the header insert, points every line back at its parent and saves the whole line list
	 * under the header's ID, which createOrStore set on the object during the insert.
	 */
	@Override
	protected void actionsAfterCreatePO(SoilCount obj) throws ServerArchipelException{
		SoilCount soilcount = (SoilCount)obj;
		
		// treate POList for input lines
		if (soilcount.getAllSoilLines() != null){
			//Association with father...
			ArrayList<SoilCountLine> lines = soilcount.getAllSoilLines();
			Iterator<SoilCountLine> it = lines.iterator();
			while (it.hasNext()) {
				SoilCountLine stl = (SoilCountLine) it.next();
				stl.setSoilCount(soilcount);
			} //end while
		}
		genericStoreAll(soilcount.getID(), soilcount.getAllSoilLines());
	}
	
	/**
	 * An update reuses the create hook, so lines are re-linked and saved the same way after every
	 * store.
	 */
	@Override
	protected void actionsAfterStorePO(SoilCount obj) throws ServerArchipelException{
		actionsAfterCreatePO(obj);
	}
	


	/*********************************************************************************************
	WARN : when a routeID is in the selectionCriteria, then find all SoilCount that belong 
	to the route => we need to use all the DB criteria that we need about the SoilCount.
	
	So we firstly remove from the selectionCriteria the CO for "routeID" and others to update the
	method's behaviour
	
	Then, the selectionCriteria does not contains the CO for the 'routeID' => we modify the 
	statement by adding the route control :
		where SoilCount.distributionpoint_link_id = Distributionpoint.distributionpoint_id 
		and   Distributionpoint.department_id = Department.department_id
		and   Department.customer_id = RouteStop.customer_id
		and   RouteStop.route_id = ?
	*********************************************************************************************/
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException{ // Browse mode
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		// Route, plant and internal-calc filters come in as marker conditions rather than real
		// columns; they are read and removed here because getDBColumnByProperty throws for any
		// property it does not map.
		boolean fromARouteControl = false;
		long routeID = -1;
		SelectionCriteria.ConditionObject co = null;
		try {
			//-- BEGIN routeID
			// get the 'routeID', and remove from selectionCriteria
			if (sc != null)
				co = sc.getConditionForField("fromARouteControl");
			// routeID is looked up only when the fromARouteControl marker is present; without the
			// marker a routeID condition stays in sc.
			if (co !=null){
				fromARouteControl = true;
				sc.removeCondition(co);
				
				co = sc.getConditionForField("routeID");
				if (co != null){
					routeID = ((Long)co.value).longValue();
					sc.removeCondition(co);	
				}
			}
			//-- END routeID
					
			// if the bu is belonging to a plant => search check on bu
			boolean checkBUForPlant = sc.getAndRemoveCondition("checkonBUForPlant") != null
					&& this.getSession().getCurrentBusinessUnit() != null 
					&& this.getSession().getCurrentBusinessUnit().getPlant() != null
					&& this.getSession().getCurrentBusinessUnit().getPlant().getID() > 0;
			
			//-- BEGIN forInternalCalc
			boolean forInternalCalc = false;
			// getAndRemoveCondition runs first in the checkBUForPlant test above, so the
			// checkonBUForPlant marker is dropped even when the session has no plant; the plant ID
			// is written into the SQL text, not bound.
			co = sc.getConditionForField("forInternalCalc");
			if (co !=null){
				forInternalCalc = true;
				sc.removeCondition(co);				
			}
			// NOTES: When "forInternalCalc" == true, a soilcount whose businessunit_id is not the currentbusinessunit
			// 		is only kept when the customer of its distribution point has a customeractivity 
			//		whose internal processing businessunit is the currentbusinessunit
			//-- END forInternalCalc
			
			String sqlStatement = "select SC.SOILCOUNT_ID, SC.DISTRIBUTIONPOINT_LINK_ID, SC.PROCESSBUSINESSUNIT_ID, SC.COUNTDATE, SC.BAGTAG_ID, SC.SYSTEMUSER_ID, SC.TIMESTAMP FROM SOILCOUNT SC " +
									( fromARouteControl ? ", DISTRIBUTIONPOINT DIP, DEPARTMENT DEP, ROUTESTOP RS " : "") +				
									"WHERE " +
									( fromARouteControl ? "DIP.DISTRIBUTIONPOINT_ID = SC.DISTRIBUTIONPOINT_LINK_ID AND DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID AND DEP.CUSTOMER_ID = RS.CUSTOMER_ID AND RS.ROUTE_ID = ? ": " 0 = 0 ")
									+ ( checkBUForPlant ?  " and SC.PROCESSBUSINESSUNIT_ID in (select businessunit_id from   businessunit bu where bu.plant_id = " + this.getSession().getCurrentBusinessUnit().getPlant().getID() + ") " :  " and 0 = 0 ")
									+ ( forInternalCalc ?  " and (SC.PROCESSBUSINESSUNIT_ID = ? or SC.PROCESSBUSINESSUNIT_ID IN (select distinct CA.PROCESSBUSINESSUNIT_ID from CUSTOMERACTIVITIES CA, DISTRIBUTIONPOINT DIP, DEPARTMENT DEP  where DIP.DISTRIBUTIONPOINT_ID = SC.DISTRIBUTIONPOINT_LINK_ID and "
									+ "       DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and "
									+ "       DEP.CUSTOMER_ID = CA.CUSTOMER_ID and "
									+ "				CA.INTERNALPROCESSINGBU_ID = ? ))" : 
									"");
			
			// Add in the SQL statement the WHERE clause generated by the SelectionCriteria object
			String sqlWhere = getSQLWhere(sc);
			// The 0 = 0 fillers in the statement keep the WHERE clause valid whichever filters are
			// off, so the criteria clause can always be appended with AND.
			if(sqlWhere != null) 
				sqlStatement = sqlStatement.concat(" AND "+sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			
			// Placeholders are bound in the order they appear in the text: the route ID, then the
			// two business unit IDs of the internal-calc filter, then the criteria values from the
			// next index on.
			int index = 1;
			
			// bind the 'routeID' if it is not null
			if (routeID > 0)
				stmt.setLong(index++, routeID);
			
			// Both internal-calc placeholders take the current business unit: one for a direct
			// match on the count, one for customers whose activity names it as internal processing
			// unit.
			if (forInternalCalc){
				stmt.setLong(index++,this.getSession().getCurrentBusinessUnit().getID());
				stmt.setLong(index++,this.getSession().getCurrentBusinessUnit().getID());
			}
			
			// bind the others attributs by the selectionCriteria
			if (sqlWhere != null)
				doBindVariables(index,stmt,sc);
			rs = stmt.executeQuery();
			// The fetch size only sets the list's initial capacity; the list grows as rows are
			// read.
			al = new ArrayList(rs.getFetchSize());
			while(rs.next()) {
				SoilCount soilcount = new SoilCount(rs.getLong(1));
				// Related objects are built from their IDs alone; callers load them if they need
				// more.
				soilcount.setDistributionPoint(new DistributionPoint(rs.getLong(2)));
				soilcount.setProcessBusinessUnit(new BusinessUnit(rs.getLong(3)));
				soilcount.setCountDate(rs.getDate(4));
				// getLong returns 0 for SQL NULL, so wasNull is what tells a missing bag tag
				// apart.
				long bagTagID = rs.getLong(5);
				if (!rs.wasNull())
					soilcount.setBagTag(new BagTag(bagTagID));
				else
					soilcount.setBagTag(null);
				soilcount.setSystemUserID(rs.getLong(6));
				soilcount.setTimestamp(rs.getTimestamp(7));
				al.add(soilcount);
			}
		} catch (Exception e) {
			// If the failure happens before the list is created, null is returned unless the
			// handler throws.
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs,stmt);
		}
		return al;
	}
	/**
	 * Fills an existing SoilCount from the LOAD statement, reading columns 2 to 7 because column 1
	 * is the ID already bound; when no row comes back a SQLException with the NO_DATA_FOUND code
	 * is thrown.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, SoilCount po) throws Exception {
		ResultSet rs = null;
		try{
			SoilCount soilcount = (SoilCount)po;
			stmt.setLong(1,soilcount.getID());
			rs = stmt.executeQuery();
			//place the cursor on the first row of the ResultSet
			if (rs.next()) {
				soilcount.setDistributionPoint(new DistributionPoint(rs.getLong(2)));
				soilcount.setProcessBusinessUnit(new BusinessUnit(rs.getLong(3)));
				soilcount.setCountDate(rs.getDate(4));
				long bagTagID = rs.getLong(5);
				if (!rs.wasNull())
					soilcount.setBagTag(new BagTag(bagTagID));
				else
					soilcount.setBagTag(null);	
				soilcount.setSystemUserID(rs.getLong(6));
				soilcount.setTimestamp(rs.getTimestamp(7));
			return;
			}
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		finally{
			DbUtils.close(rs);
		}
	}
	/**********************************************************************************************
	Loading the details means loading all the SoilCount lines.
	This corresponds to a value list					
	**********************************************************************************************/
	@Override
	public void loadDetails(SoilCount po) throws ServerArchipelException{
		SoilCount soilcount = (SoilCount)po;
		soilcount.setAllSoilLines(genericLoadAll(soilcount.getID(), SoilCountLine.class));
	}
	
	/**********************************************************************************************************************
	 * Set the parameter in function of the PreparedStatement given in input.
	 * **********************************************************************************************************************/
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
		throws Exception{

		long id=0;
		SoilCount soilcount = (SoilCount)po;
		int index = 1;
		// For an insert a fresh ID is taken, bound first and set on the object so
		// actionsAfterCreatePO can store the lines under it; an update binds the ID last for its
		// WHERE clause.
		if (createOperation){
			id = getTableNextID(Transaction.getConnection(),"SOILCOUNT");
			stmt.setLong(index++,id);
			//Modifying the ID of current object
			po.setID(id);
		}

		stmt.setLong(index++,soilcount.getDistributionPoint().getID());
		stmt.setLong(index++,soilcount.getProcessBusinessUnit().getID());
		stmt.setDate(index++,soilcount.getCountDate());
		// A missing bag tag is stored as NULL, not 0, which getUnique relies on when it tests
		// BAGTAG_ID is null.
		if (soilcount.getBagTag() != null)
			stmt.setLong(index++,soilcount.getBagTag().getID());
		else
			stmt.setNull(index++,Types.NUMERIC);
		stmt.setLong(index++,sysUserID);
		// The stored timestamp is always the current time, not the object's own timestamp.
		stmt.setTimestamp(index++,new Timestamp(System.currentTimeMillis()));
		
		if (!createOperation) stmt.setLong(index++, po.getID());
		int rows = stmt.executeUpdate();
		// Zero rows on an update means the ID no longer exists; inserts are not checked this way.
		if (!createOperation && rows == 0){
			// no row was updated for this ID
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// Returns the new ID for an insert and 0 for an update.
		return id;
		
	}
	/**********************************************************************************************************************
	 *				 Adds a SoilCount in the RDBMS. This is the DB_adapter version.
	 * **********************************************************************************************************************/
	@Override
	public long create(PreparedStatement stmt, SoilCount po, long sysUserID) throws Exception{
		return createOrStore(stmt, po, sysUserID, true);
	}
	/**********************************************************************************************************************
	 * Assign the values of the input object in the output stream in order to update the object in the RDBMS.
	 * **********************************************************************************************************************/
	@Override
	public void store(PreparedStatement stmt, SoilCount po, long sysUserID) 
		throws Exception{
		createOrStore(stmt, po, sysUserID, false);
	}
	
	/**
	 * Maps SelectionCriteria property names to columns of the browse query's SC alias; any other
	 * name throws. Example: the bagtag_id condition used by getOrCreateSoilCountForBagTagScan
	 * becomes SC.BAGTAG_ID.
	 */
	@Override
	public String getDBColumnByProperty(String property){
		if (property.equals("distributionPointLink")) {
			return "SC.DISTRIBUTIONPOINT_LINK_ID";
		}else if (property.equals("bagtag_id")){
			return "SC.BAGTAG_ID";
		}else if (property.equals("processBusinessUnit")){
			return "SC.PROCESSBUSINESSUNIT_ID";
		}else if (property.equals("countDate")){
			return "COUNTDATE";
		}else{
			throw new IllegalArgumentException("Wrong property : "+property);
		}
	}

	/**
	 * Finds a count with the same distribution point, date, processing business unit and bag tag,
	 * returning its ID, or -1 when none exists or po is null.
	 */
	@Override
	public long getUnique(SoilCount po)  throws ServerArchipelException{
		if(po == null) return -1;
		
		SoilCount soilCount = (SoilCount) po;
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A null bag tag needs is null, since an equality test never matches NULL; that case
			// also has only three placeholders to bind.
			String sqlStatement = "select SOILCOUNT_ID "+
					"from SOILCOUNT " +
					"where DISTRIBUTIONPOINT_LINK_ID = ? and COUNTDATE = ? and PROCESSBUSINESSUNIT_ID = ? "+ (soilCount.getBagTag() != null ? " and BAGTAG_ID = ? " : " and BAGTAG_ID is null ");
		
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, soilCount.getDistributionPoint().getID());
			stmt.setDate(2,soilCount.getCountDate());
			stmt.setLong(3, soilCount.getProcessBusinessUnit().getID());
			if (soilCount.getBagTag() != null)
				stmt.setLong(4,soilCount.getBagTag().getID());
			
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				return rs.getLong(1);
			}
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs,stmt);
		}
		return -1;
	}
	
	/*******************************************************************************************************************************************
	 * Returns the SoilCount linked to the bagTag (with its lines loaded).
	 * When none exists, a new SoilCount is created for the bagTag and the distributionPoint, dated today.
	 ********************************************************************************************************************************************/
	@Override
	public SoilCount getOrCreateSoilCountForBagTagScan(long bagTagID, long distributionPointID) throws ServerArchipelException{
		SoilCount soilCount = null;

		try{		
			SelectionCriteria sc = new SelectionCriteria();

			// Searches by bag tag only, so an existing count is reused even when its distribution
			// point differs from distributionPointID.
			sc.addCondition("bagtag_id", 1, Long.valueOf(bagTagID), 9);
			ArrayList list = getCollection(sc); // BROWSE mode
	
			if (list != null && list.size() > 0) {
				soilCount = (SoilCount) list.get(0);
				// Browse rows carry no lines, so they are loaded before returning.
				loadDetails(soilCount);
				return soilCount;
			}else{
				// The new count takes the session's current business unit and user and today's
				// date; after the inherited create, the line list is set empty so callers can add
				// lines.
				soilCount = new SoilCount();
				soilCount.setBagTag(new BagTag(bagTagID));
				soilCount.setDistributionPoint(new DistributionPoint(distributionPointID));
				soilCount.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
				soilCount.setCountDate(new Date(System.currentTimeMillis()));
				soilCount.setSystemUserID(getSession().getSysUserProfile().getID());
				soilCount.setTimestamp(new Timestamp(System.currentTimeMillis()));
				create(soilCount);
				soilCount.setAllSoilLines(new ArrayList<>());
			}
		}catch(UniqueConstrainedException ex){
			// created concurrently: read the existing one
			SelectionCriteria sc = new SelectionCriteria();
			// The insert failed on a unique constraint, so the row that already exists is read
			// instead; if this read finds nothing, null is returned.
			sc.addCondition("bagtag_id", 1, Long.valueOf(bagTagID), 9);
			ArrayList list = getCollection(sc); // BROWSE mode
			
			if (list != null && list.size() > 0) {
				soilCount = (SoilCount) list.get(0);
				loadDetails(soilCount);
			}
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		return soilCount;
	}
	/*****************************************************************************************************************************
	 * Returns the sum of the ProcessedSoilCount of the SoilCountLines (first product / FM group)
	 * for a given distributionPoint
	 * AND a given processBusinessUnit
	 * AND a given countDate
	 * AND a NULL bagTag
	 *****************************************************************************************************************************/
	public int getQtyCountedPerProductFM(SoilCount soilCount) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// NVL(BAGTAG_ID, 0) = 0 keeps only counts without a bag tag. Grouping yields one sum
			// per product and finishing method and only the first row read is returned; the query
			// has no ORDER BY.
			String sqlStatement = "SELECT SUM (SCL.PROCESSEDSOILCOUNT) FROM SOILCOUNT SC, SOILCOUNTLINE SCL WHERE SC.SOILCOUNT_ID = SCL.SOILCOUNT_ID AND SC.DISTRIBUTIONPOINT_LINK_ID = ? AND SC.PROCESSBUSINESSUNIT_ID = ? AND SC.COUNTDATE = ? AND NVL(SC.BAGTAG_ID, 0) = 0 GROUP BY SCL.PRODUCT_LINK_ID, SCL.FINISHINGMETHOD_ID ";
		
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, soilCount.getDistributionPoint().getID());
			stmt.setLong(2,soilCount.getProcessBusinessUnit().getID());
			stmt.setDate(3, soilCount.getCountDate());
			
			rs = stmt.executeQuery();			
			// With no matching lines the method returns 0.
			if (rs.next()) {
				return rs.getInt(1);
			}
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs,stmt);
		}
		return 0;
	}

	/******************************************************************************************************************************************************
	 * Get the Size Ratio calculations based on SizeRatio 
	 * Get Soil Lines ordered by largest Size Ratio
	 * Recalculate the Soil Lines
	 * 
	 * Notes: All data manipulation will be in memory
	 * 
	 * ****************************************************************************************************************************************************/
	@Override
	public SoilCount getSoilLinesSizeRatio(SoilCount soilCount, long customerID) throws ServerArchipelException {

		PreparedStatement stmtSizeRatio = null;
		PreparedStatement stmSoilQty = null;
		ResultSet rs = null;
		
		long productID = 0;
		long fmId = 0;
		
		// Nothing to split: a missing or empty line list is returned unchanged.
		if(soilCount.getAllSoilLines()==null || soilCount.getAllSoilLines().size()==0)
			return soilCount;
		
		try {
			//get the lines ordered by big first for size ratio
			soilCount = getSoilLinesOrderedBySizeRatio(soilCount);
		
			Iterator it = soilCount.getAllSoilLines().iterator();
			
			// firsLinePerProduct is the line that takes rounding differences, firstEntered values
			// hold the group's entered counts, the Qty values are the bases the ratios multiply,
			// and the InSplit totals sum the amounts handed out so far in the group.
			SoilCountLine firsLinePerProduct = null;
			int firstEnteredSoilQty = 0;
			int firstEnteredHeavyQty = 0;
			int firstEnteredCleanQty = 0;
			
			int soilQty = 0;
			int heavyQty = 0;
			int cleanQty = 0;
			
			int totalSoilCounterInSplit = 0;
			int totalHeavyCounterInSplit = 0;
			int totalCleanCounterInSplit = 0;
	
			int index = 0;
			
			while (it.hasNext()) {
				SoilCountLine scl = (SoilCountLine) it.next();
				
				// Same group as the previous line: if the amounts handed out already exceed the
				// entered count, the excess comes off the absorbing line, which then moves to this
				// line; this line's own count is added to the base.
				if (productID == scl.getProduct().getID() && fmId == scl.getFinishingMethod().getID()){
					if (totalSoilCounterInSplit > 0 && firstEnteredSoilQty < totalSoilCounterInSplit ){
						int pos = soilCount.getAllSoilLines().indexOf(firsLinePerProduct);
						SoilCountLine scl1 = (SoilCountLine) soilCount.getAllSoilLines().get(pos);
						int soilAmount = scl1.getCountKeyPad();
						soilAmount -= totalSoilCounterInSplit - firstEnteredSoilQty;
						scl1.setCountKeyPad(soilAmount);
						firsLinePerProduct = scl; // to keep the rest after to adjust (in case of future size for same product)
					}
					//check heavy
					if (totalHeavyCounterInSplit > 0 && firstEnteredHeavyQty < totalHeavyCounterInSplit ){
						int pos = soilCount.getAllSoilLines().indexOf(firsLinePerProduct);
						SoilCountLine scl1 = (SoilCountLine) soilCount.getAllSoilLines().get(pos);
						int heavyAmount = scl1.getCountHeavySoil();
						heavyAmount -= totalHeavyCounterInSplit - firstEnteredHeavyQty;
						scl1.setCountHeavySoil(heavyAmount);
						firsLinePerProduct = scl; // to keep the rest after to adjust (in case of future size for same product)
					}
					//check clean
					if (totalCleanCounterInSplit > 0 && firstEnteredCleanQty < totalCleanCounterInSplit ){
						int pos = soilCount.getAllSoilLines().indexOf(firsLinePerProduct);
						SoilCountLine scl1 = (SoilCountLine) soilCount.getAllSoilLines().get(pos);
						int cleanAmount = scl1.getCountCleanReturn();
						cleanAmount -= totalCleanCounterInSplit - firstEnteredCleanQty;
						scl1.setCountCleanReturn(cleanAmount);
						firsLinePerProduct = scl; // to keep the rest after to adjust (in case of future size for same product)
					}
					//add the next amount
					soilQty += scl.getCountKeyPad();
					heavyQty += scl.getCountHeavySoil();
					cleanQty += scl.getCountCleanReturn();

				} else {
					// adjusting the last line if there was a split
					if (firsLinePerProduct != null){
						// soil
						if (totalSoilCounterInSplit == 0){
							// A new group starts, so the previous one is closed first; a zero
							// total means none of its lines had a ratio, and the absorbing line
							// gets the entered count back.
							soilQty = firstEnteredSoilQty;
							int pos = soilCount.getAllSoilLines().indexOf(firsLinePerProduct);
							SoilCountLine scl1 = (SoilCountLine) soilCount.getAllSoilLines().get(pos);
							scl1.setCountKeyPad(soilQty);
						}
						// heavy
						if (totalHeavyCounterInSplit == 0){
							heavyQty = firstEnteredHeavyQty;
							int pos = soilCount.getAllSoilLines().indexOf(firsLinePerProduct);
							SoilCountLine scl1 = (SoilCountLine) soilCount.getAllSoilLines().get(pos);
							scl1.setCountHeavySoil(heavyQty);
						}
						// clean
						if (totalCleanCounterInSplit == 0){
							cleanQty = firstEnteredCleanQty;
							int pos = soilCount.getAllSoilLines().indexOf(firsLinePerProduct);
							SoilCountLine scl1 = (SoilCountLine) soilCount.getAllSoilLines().get(pos);
							scl1.setCountCleanReturn(cleanQty);
						}
						
						//check if need to adjust
						// soil
						if (totalSoilCounterInSplit > 0 && firstEnteredSoilQty != totalSoilCounterInSplit ) {
							// Otherwise the difference between the amounts handed out and the
							// entered count is taken off the absorbing line so the group sums to
							// the entry.
							int pos = soilCount.getAllSoilLines().indexOf(firsLinePerProduct);
							SoilCountLine scl1 = (SoilCountLine) soilCount.getAllSoilLines().get(pos);
							int soilAmount = scl1.getCountKeyPad();
							soilAmount -= totalSoilCounterInSplit - firstEnteredSoilQty;
							scl1.setCountKeyPad(soilAmount);
						}
						//check heavy
						if (totalHeavyCounterInSplit > 0 && firstEnteredHeavyQty != totalHeavyCounterInSplit ){
							int pos = soilCount.getAllSoilLines().indexOf(firsLinePerProduct);
							SoilCountLine scl1 = (SoilCountLine) soilCount.getAllSoilLines().get(pos);
							int heavyAmount = scl1.getCountHeavySoil();
							heavyAmount -= totalHeavyCounterInSplit - firstEnteredHeavyQty;
							scl1.setCountHeavySoil(heavyAmount);
						}
						//check clean
						if (totalCleanCounterInSplit > 0 && firstEnteredCleanQty != totalCleanCounterInSplit ){
							int pos = soilCount.getAllSoilLines().indexOf(firsLinePerProduct);
							SoilCountLine scl1 = (SoilCountLine) soilCount.getAllSoilLines().get(pos);
							int cleanAmount = scl1.getCountCleanReturn();
							cleanAmount -= totalCleanCounterInSplit - firstEnteredCleanQty;
							scl1.setCountCleanReturn(cleanAmount);
						}
						
					}

					// This line opens the new group: its counts become both the entered totals and
					// the bases, and it becomes the absorbing line.
					firstEnteredSoilQty = scl.getCountKeyPad();
					totalSoilCounterInSplit = 0;
					
					firstEnteredHeavyQty = scl.getHeavySoil();
					totalHeavyCounterInSplit = 0;
					
					firstEnteredCleanQty = scl.getCountCleanReturn();
					totalCleanCounterInSplit = 0;
					
					firsLinePerProduct = scl;
					
					soilQty = scl.getCountKeyPad();
					heavyQty = scl.getCountHeavySoil();
					cleanQty = scl.getCountCleanReturn();
					
					// The group key is product ID plus finishing-method ID, the same grouping the
					// sort produced.
					productID = scl.getProduct().getID();
					fmId = scl.getFinishingMethod().getID();
				}
				
				// this is for new records that doesn't have a auto generated ID
				if (scl.getID() == -1)
					scl.setID(-1-index);
				// index counts every line, so new lines get distinct negative IDs: the third line
				// (index 2) with ID -1 becomes -3.
				index++;
				
				// Only lines with a positive ratio get a share. Example: 5 entered with two ratios
				// of 0.5 gives round(2.5) = 3 on each line, a total of 6, and closing the group
				// takes 1 off the first line, leaving 2 and 3.
				if(scl.getSizeRatio()>0){
					
					// Each ratio multiplies the whole group base, not what is left over, so ratios
					// that sum to 1 split the entire entry.
					int soilAmount = (int)Math.round(soilQty * scl.getSizeRatio());
					int heavyAmount = (int)Math.round(heavyQty * scl.getSizeRatio());
					int cleanAmount = (int)Math.round(cleanQty * scl.getSizeRatio());
					
					//avoid to break ratio rules is user keypads has negative (go back)
					if (soilAmount<0) soilAmount = 0;
					if (heavyAmount<0) heavyAmount = 0;
					if (cleanAmount<0) cleanAmount = 0;
					
					totalSoilCounterInSplit += soilAmount;
					totalHeavyCounterInSplit += heavyAmount;
					totalCleanCounterInSplit += cleanAmount;
							
					scl.setCountKeyPad(soilAmount);
					scl.setCountHeavySoil(heavyAmount);
					scl.setCountCleanReturn(cleanAmount);
					
					//to persist 
					scl.setDbFlag('I');
				}
			}
			
			// -- Adjusting all split lines for last product
			// soil
			if (totalSoilCounterInSplit == 0){
				// No later line closes the final group, so the same closing steps run once more
				// after the loop, starting with the no-ratio reset.
				soilQty = firstEnteredSoilQty;
				int pos = soilCount.getAllSoilLines().indexOf(firsLinePerProduct);
				SoilCountLine scl1 = (SoilCountLine) soilCount.getAllSoilLines().get(pos);
				scl1.setCountKeyPad(soilQty);
			}
			// heavy
			if (totalHeavyCounterInSplit == 0){
				heavyQty = firstEnteredHeavyQty;
				int pos = soilCount.getAllSoilLines().indexOf(firsLinePerProduct);
				SoilCountLine scl1 = (SoilCountLine) soilCount.getAllSoilLines().get(pos);
				scl1.setCountHeavySoil(heavyQty);
			}
			// clean
			if (totalCleanCounterInSplit == 0){
				cleanQty = firstEnteredCleanQty;
				int pos = soilCount.getAllSoilLines().indexOf(firsLinePerProduct);
				SoilCountLine scl1 = (SoilCountLine) soilCount.getAllSoilLines().get(pos);
				scl1.setCountCleanReturn(cleanQty);
			}
			
			//check if need to adjust
			// soil
			if (totalSoilCounterInSplit > 0 && firstEnteredSoilQty != totalSoilCounterInSplit ) {
				// Rounding difference of the final group goes onto its absorbing line, as for the
				// earlier groups.
				int pos = soilCount.getAllSoilLines().indexOf(firsLinePerProduct);
				SoilCountLine scl1 = (SoilCountLine) soilCount.getAllSoilLines().get(pos);
				int soilAmount = scl1.getCountKeyPad();
				soilAmount -= totalSoilCounterInSplit - firstEnteredSoilQty;
				scl1.setCountKeyPad(soilAmount);
			}
			//check heavy
			if (totalHeavyCounterInSplit > 0 && firstEnteredHeavyQty != totalHeavyCounterInSplit ){
				int pos = soilCount.getAllSoilLines().indexOf(firsLinePerProduct);
				SoilCountLine scl1 = (SoilCountLine) soilCount.getAllSoilLines().get(pos);
				int heavyAmount = scl1.getCountHeavySoil();
				heavyAmount -= totalHeavyCounterInSplit - firstEnteredHeavyQty;
				scl1.setCountHeavySoil(heavyAmount);
			}
			//check clean
			if (totalCleanCounterInSplit > 0 && firstEnteredCleanQty != totalCleanCounterInSplit ){
				int pos = soilCount.getAllSoilLines().indexOf(firsLinePerProduct);
				SoilCountLine scl1 = (SoilCountLine) soilCount.getAllSoilLines().get(pos);
				int cleanAmount = scl1.getCountCleanReturn();
				cleanAmount -= totalCleanCounterInSplit - firstEnteredCleanQty;
				scl1.setCountCleanReturn(cleanAmount);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs);
				if (stmtSizeRatio != null)
					stmtSizeRatio.close();
				if (stmSoilQty != null)
					stmSoilQty.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		// The returned object is the caller's SoilCount, whose line list has been replaced by the
		// sorted one.
		return soilCount;
	}

	/******************************************************************************************************************************************************
	 * Get Soil Lines from SizeRatio ordered from largest product and size to smallest 
	 * i.e Returns the Soil Lines order by size ratio per product
	 * Notes: The lines are sorted by product code, finishing method code, size ratio (largest first) and size code
	 * ****************************************************************************************************************************************************/
	@Override
	public SoilCount getSoilLinesOrderedBySizeRatio(SoilCount soilCount)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtSoilLines = null;
		ResultSet rs = null;
		
		if(soilCount.getAllSoilLines()==null || soilCount.getAllSoilLines().size()==0)
			return soilCount;
		
		try {
			StringBuilder prodIDs = new StringBuilder("");
			Iterator itLines = soilCount.getAllSoilLines().iterator();
			
			long productID = -1;
			long sizeDefID = -1;
			long fmID = -1;
			
			// Collects product IDs for the IN list, skipping only repeats of the previous line's
			// product; a repeat further away is listed again, which the IN test tolerates.
			while (itLines.hasNext()) {

				SoilCountLine scl = (SoilCountLine) itLines.next();
				if (productID == scl.getProduct().getID() )
					continue;
					
					productID = scl.getProduct().getID();
					prodIDs.append(productID).append(",");
			}
			
			// The line list is not empty here, so at least one ID was appended and the trailing
			// comma can be cut.
			String prodIDsString = prodIDs.toString().substring(0,prodIDs.toString().length()-1);
			
			// Ratios come from the customer that owns the count's distribution point through its
			// department, ordered by product code, largest ratio first.
			String sqlSoilLines = "SELECT SZR.PRODUCT_ID, SZR.SIZEDEFINITION_ID, SZR.SIZERATIO " +
					" FROM SOILCOUNT         SC, " +
					"       SIZERATIO         SZR, " +
					"       DISTRIBUTIONPOINT DP, " +
					"       DEPARTMENT        DT, " +
					"        PRODUCT P," +
					" SIZEDEFINITION SZ " +
					" WHERE SC.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID " +
					"   AND DP.DEPARTMENT_ID = DT.DEPARTMENT_ID " +
					"   AND DT.CUSTOMER_ID = SZR.CUSTOMER_ID " +
					"   AND SZR.PRODUCT_ID = P.PRODUCT_ID " +
					"   AND SZR.SIZEDEFINITION_ID = SZ.SIZEDEFINITION_ID " +
					"   AND SZR.PRODUCT_ID IN ( "+prodIDsString+" ) " +
					"   AND SC.SOILCOUNT_ID = ? " + 
					" ORDER BY P.CODE, SZR.SIZERATIO DESC, SZ.CODE " + 
					" ";

			stmtSoilLines = con.prepareStatement(sqlSoilLines);
			stmtSoilLines.setLong(1, soilCount.getID());

			rs = stmtSoilLines.executeQuery();

			ArrayList lines = new ArrayList(soilCount.getAllSoilLines().size());
			productID = -1;
			sizeDefID = -1;
			
			// Holds, per product ID, the last scanned line with a count other than 0 or -999 in
			// any of its three fields; it is keyed by product only and filled only while ratio
			// rows are read.
			HashMap productQty = new HashMap();

			// For each ratio row the remaining lines are scanned; a line matching product and size
			// takes the ratio and moves to lines, so each line is matched at most once.
			while (rs.next()) {
				itLines = soilCount.getAllSoilLines().iterator();

				productID = rs.getLong(1);
				sizeDefID = rs.getLong(2);

				while (itLines.hasNext()) {
					SoilCountLine scl = (SoilCountLine) itLines.next();
					
					// Save the original product and quantity
					if ((scl.getCountKeyPad() != 0 &&  scl.getCountKeyPad() != -999) || (scl.getCountHeavySoil() != 0 && scl.getCountHeavySoil() != -999) || (scl.getCountCleanReturn() != 0 && scl.getCountCleanReturn() != -999))
						productQty.put(scl.getProduct().getID(),scl);
					
					if (scl.getProduct().getID() == productID
							&& scl.getSizeDefinition().getID() == sizeDefID){
						scl.setSizeRatio(rs.getDouble(3));
						lines.add(scl);
						itLines.remove();
					}
				}
				
				
				
			}

			// Lines still in the original list had no ratio row; they are appended after the
			// matched ones.
			ArrayList noSZRLines = soilCount.getAllSoilLines();

			soilCount.setAllSoilLines(lines);
			soilCount.getAllSoilLines().addAll(noSZRLines);

			// The sort is stable and brings each product and finishing-method group together,
			// largest ratio first.
			Collections.sort(soilCount.getAllSoilLines(), new MySizeBreakLinesComparator());
			
			lines = soilCount.getAllSoilLines();
			
			Iterator itLines1 = lines.iterator();
			
			productID = -1;
			sizeDefID = -1;
			fmID = -1;
			
			boolean firstLineProd = true;

			while (itLines1.hasNext()) {
				SoilCountLine scl = (SoilCountLine) itLines1.next();
				
				// Only the first line of each group is handled; the group's later lines are
				// skipped.
				if (scl.getProduct().getID() == productID && fmID == scl.getFinishingMethod().getID()){
					firstLineProd = false;
					continue;
				}
				
				firstLineProd = true;
				
				productID = scl.getProduct().getID();
				fmID = scl.getFinishingMethod().getID();
				
				// move the entered quantities to the first line of the product
				if (firstLineProd){
					SoilCountLine sclFirst = (SoilCountLine) productQty.get(scl.getProduct().getID());
					
					// Skip when the product had no entered count or the count already sits on this
					// first line's size.
					if (sclFirst == null || sclFirst.getSizeDefinition().getID() == scl.getSizeDefinition().getID())
						continue;
					
					Iterator itLines2 = lines.iterator();
					
					// The counts are read before the zeroing below, because sclFirst is one of the
					// lines zeroed. Example: 10 entered on a 0.3 line, with a 0.5 line first,
					// leaves 0 on the 0.3 line and 10 on the 0.5 line.
					int count = sclFirst.getCountKeyPad();
					int countHeavy = sclFirst.getCountHeavySoil();
					int countClean = sclFirst.getCountCleanReturn();

					while (itLines2.hasNext()) {
						SoilCountLine scl2 = (SoilCountLine) itLines2.next();
						// Zeroing matches sclFirst's product and finishing method, which can
						// differ from the current group's because productQty is keyed by product
						// only.
						if (scl2.getProduct().getID() == sclFirst.getProduct().getID() && scl2.getFinishingMethod().getID() == sclFirst.getFinishingMethod().getID()){
							
							// Save as empty
							scl2.setCountKeyPad(0);
							scl2.setCountHeavySoil(0);
							scl2.setCountCleanReturn(0);
						}
					}
		
					scl.setCountKeyPad(count);
					scl.setCountHeavySoil(countHeavy);
					scl.setCountCleanReturn(countClean);
				}
			}
			
			rs.close();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs);
				if (stmtSoilLines != null)
					stmtSoilLines.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return soilCount;
	}

	/**
	 * Lists, as ProductSize objects with ID and code, the sizes the count's customer has a ratio
	 * for on one product, largest ratio first with size ID breaking ties; an empty list comes back
	 * when there are none.
	 */
	@Override
	public ArrayList getSizeRatioLines(SoilCount soilCount, long productID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLines = null;
		ResultSet rs = null;
		ArrayList lines = new ArrayList();

		String sqlLines = "SELECT SZR.SIZEDEFINITION_ID, SZ.CODE "
				+ "  FROM SOILCOUNT         SC, "
				+ "       SIZERATIO         SZR, "
				+ "       DISTRIBUTIONPOINT DP, "
				+ "       DEPARTMENT        DT, "
				+ "        SIZEDEFINITION SZ       "
				+ " WHERE SC.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID "
				+ "   AND DP.DEPARTMENT_ID = DT.DEPARTMENT_ID "
				+ "   AND DT.CUSTOMER_ID = SZR.CUSTOMER_ID "
				+ "   AND SZR.PRODUCT_ID = ? "
				+ "   AND SZR.SIZEDEFINITION_ID = SZ.SIZEDEFINITION_ID "
				+ "   AND SC.SOILCOUNT_ID = ? " + " ORDER BY SZR.SIZERATIO DESC, SZR.SIZEDEFINITION_ID " 
				+ " ";

		try {
			stmtLines = con.prepareStatement(sqlLines);
			stmtLines.setLong(1, productID);
			stmtLines.setLong(2, soilCount.getID());

			rs = stmtLines.executeQuery();
			while (rs.next()) {
				ProductSize ps = new ProductSize(rs.getLong(1));
				ps.setCode(rs.getString(2));
				lines.add(ps);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs);
				if (stmtLines != null)
					stmtLines.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return lines;
	}

	/**
	 * Orders lines by product code, finishing-method code, size ratio descending and size code,
	 * the grouping the split code relies on.
	 */
	private static class MySizeBreakLinesComparator implements
			Comparator<SoilCountLine> {
		@Override
		public int compare(SoilCountLine o1, SoilCountLine o2) {

			Product prod1 = (Product) o1.getProduct();
			Product prod2 = (Product) o2.getProduct();

			// Codes are compared as strings, so the order is lexical.
			int val = prod1.getCode().compareTo(prod2.getCode());

			if (val != 0)
				return val;

			FinishingMethod fm1 = (FinishingMethod) o1.getFinishingMethod();
			FinishingMethod fm2 = (FinishingMethod) o2.getFinishingMethod();

			val = fm1.getCode().compareTo(fm2.getCode());

			if (val != 0)
				return val;

			double qty1 = o1.getSizeRatio();
			double qty2 = o2.getSizeRatio();

			// Any difference in ratio puts the larger first; only equal ratios fall through to the
			// size code.
			if (qty1 != qty2)
				return (qty1 >= qty2 ? -1 : 1);

			SizeDefinition sz1 = (SizeDefinition) o1.getSizeDefinition();
			SizeDefinition sz2 = (SizeDefinition) o2.getSizeDefinition();

			return sz1.getCode().compareTo(sz2.getCode());

		}
	}
}
