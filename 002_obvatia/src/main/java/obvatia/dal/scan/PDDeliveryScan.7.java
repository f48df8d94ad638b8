package obvatia.dal.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.scan.DeliveryScan;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan {

	private IPDPackingNote pdPackingNote;

	@Override
	public int getNoOfGarmentsInLocker(long packingnoteID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			// Scans with a non-zero OUTSCANNODELIVERY flag are not counted as being in a locker.
			String sqlStatement = "select count(*) from deliveryscan where packingnote_id = ? and " + 
				" locker_id is not null and outscannodelivery = 0";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, packingnoteID);
			rs = stmt.executeQuery();
			if(!rs.next())
				return 0;
			
			return rs.getInt(1);
		} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		finally{
			DbUtils.close(rs, stmt);
		}
		// This is reached only when the handler does not rethrow.
		return 0;
	}

	@Override
	public int getNoOfLockers(long packingnoteID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			// This counts distinct lockers and ignores the outscan flag, unlike
			// getNoOfGarmentsInLocker.
			String sqlStatement = "select count(distinct locker_id) from deliveryscan where packingnote_id = ? and " + 
				" locker_id is not null ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, packingnoteID);
			rs = stmt.executeQuery();
			if(!rs.next())
				return 0;
			
			return rs.getInt(1);
		} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		finally{
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps property names to column names. Both "packingNote" and "PACKINGNOTE_ID" map to the
		// same column. Any other name throws IllegalArgumentException.
		if (property.equals("packingNote")) {
			return "PACKINGNOTE_ID";
		}
		else if (property.equals("batchnumber")){
			return "BATCHNUMBER";
	    }
		else if (property.equals("PRODUCT_LINK_ID")){
			return "PRODUCT_LINK_ID";
		}
		else if (property.equals("UNIQUEITEM_LINK_ID")){
			return "UNIQUEITEM_LINK_ID";
		}
		else if (property.equals("PACKINGNOTE_ID")){
			return "PACKINGNOTE_ID";
		}
		else {
			throw new IllegalArgumentException("Wrong property : "+property);
		}
	}
	
	@Override
	public int restoreAllForCancelPackingNote(long packingNoteID, long uniqueItemID) throws ServerArchipelException{
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try{
			// The packing note link is cleared only on scans that have a wearer employment. A
			// positive uniqueItemID narrows this to one item, and zero or less covers the whole
			// note. Returns the number of rows updated, or 0 after a handled error.
			String sqlStatement = "UPDATE deliveryscan SET packingnote_id = NULL, systemuser_id = ?, timestamp = ? WHERE packingnote_id = ? AND weareremployment_link_id IS NOT NULL "
					+ (uniqueItemID > 0 ? " AND uniqueitem_link_id = ? " : "");
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, packingNoteID);
			if(uniqueItemID > 0){
				stmt.setLong(4, uniqueItemID);
			}
			return stmt.executeUpdate();
		} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		finally{
			DbUtils.close(stmt);
		}
		return 0;

	}
	
	@Override
	public void removeAllForPackingNote(long packingNoteID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try{
			stmt = con.prepareStatement("delete from deliveryscan where packingnote_id = ?");
			stmt.setLong(1, packingNoteID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally{
			try {
				DbUtils.close(stmt);
			}catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	
	}

	@Override
	public int getRealDeliveredQty(long wEmplID, long customerID, long productID, long sizeDefID, long finMethID, boolean checkForChargeWashing, ArrayList deliveryNotes) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			// A null or empty note list yields 0 without touching the database.
			if(deliveryNotes==null || deliveryNotes.size()<=0)
				return 0;
			
			// When customerID is -1, only scans of this wearer employment are counted. Otherwise,
			// scans without a wearer employment but on a distribution point of the customer's
			// departments are counted too. The customer placeholder exists only in that case,
			// which shifts the packing note index.
			String sqlStatement = "select count(*) from DELIVERYSCAN A WHERE A.PRODUCT_LINK_ID = ? AND A.SIZEDEFINITION_LINK_ID = ? AND " +
			  	"A.FINISHINGMETHOD_ID = ? AND (A.WEAREREMPLOYMENT_LINK_ID = ? " + (customerID==-1 ? " ) " : " or nvl(A.WEAREREMPLOYMENT_LINK_ID, 0) = 0 AND " +
			  	" A.DISTRIBUTIONPOINT_LINK_ID in (select dip.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT dip, DEPARTMENT dep  where " +
			  	"dip.DEPARTMENT_ID = dep.DEPARTMENT_ID and dep.CUSTOMER_ID = ? )) ") + 
			  	(checkForChargeWashing ? " AND A.CHARGEWASHING = 'Y' " : " ") + " AND A.PACKINGNOTE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			// The statement is prepared once and run per packing note, and the counts are summed.
			// For example, 2, 0 and 3 across three notes give 5. Each element must be a
			// PackingNote.
			int totalDeliveryScans = 0;
			for(int i=0;i<deliveryNotes.size();i++){
				int index = 1;
				stmt.setLong(index++, productID);
				stmt.setLong(index++, sizeDefID);
				stmt.setLong(index++, finMethID);
				stmt.setLong(index++, wEmplID);
				if(customerID!=-1){
					stmt.setLong(index++, customerID);
				}
				long pnID = ((PackingNote)deliveryNotes.get(i)).getID();
				stmt.setLong(index++, pnID);
				
				rs = stmt.executeQuery();
				if(rs.next()){
					totalDeliveryScans += rs.getInt(1);
				}
			}
			return totalDeliveryScans;
		} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		finally{
			DbUtils.close(rs, stmt);
		}
		return 0;
		
		
	}

	@Override
	public boolean existsDeliveryScanforProduct(long productID, long sizeDefID, long finMethID, long pnID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean existsDS = false;
		try{
			// Each condition is added only when its ID is -1 or greater. Parameters are bound in
			// the same order as the clauses.
			String sqlStatement = "select * from DELIVERYSCAN A WHERE " + 
				(productID > -1 ? "A.PRODUCT_LINK_ID = ? and \n" : "") +
				(sizeDefID > -1 ? "A.SIZEDEFINITION_LINK_ID = ? AND \n" : "") +
				(finMethID > -1 ? "A.FINISHINGMETHOD_ID = ? AND \n" : "") +
				(pnID > -1 ? "A.PACKINGNOTE_ID = ? " : "");
			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			if(productID > -1){
				stmt.setLong(index ++, productID);
			}
			if(sizeDefID > -1){
				stmt.setLong(index ++, sizeDefID);
			}
			if(finMethID > -1){
				stmt.setLong(index ++, finMethID);
			}
			if(pnID > -1){
				stmt.setLong(index ++, pnID);
			}
			rs = stmt.executeQuery();
			if(rs.next()){
				existsDS = true;
			}
		} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		finally{
			DbUtils.close(rs, stmt);
		}
		return existsDS;
		
		
	}

	@Override
	public ArrayList getOutstandingRecords(long customerID, long buID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();
		try{
			// Only scans not yet on a packing note are counted, grouped per department number and
			// product code. Each row is a list of department number, code and count.
			String sqlStatement = "select D.DEPARTMENTNUMBER, E.CODE, COUNT(*) " +
				"from DELIVERYSCAN A, DISTRIBUTIONPOINT C, DEPARTMENT D, PRODUCT E, UNIQUEITEM U WHERE " + 
				"A.BUSINESSUNIT_ID = ? AND A.CUSTOMER_LINK_ID = ? AND " +
				"A.UNIQUEITEM_LINK_ID = U.UNIQUEITEM_ID AND nvl(A.PACKINGNOTE_ID, 0) = 0 AND " +
				"U.PRODUCT_ID = E.PRODUCT_ID AND A.DISTRIBUTIONPOINT_LINK_ID = C.DISTRIBUTIONPOINT_ID AND " +
				"C.DEPARTMENT_ID = D.DEPARTMENT_ID " + 
				" group by D.DEPARTMENTNUMBER, E.CODE " +
				" order by D.DEPARTMENTNUMBER, E.CODE ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index ++, buID);
			stmt.setLong(index ++, customerID);
			rs = stmt.executeQuery();
			while(rs.next()){
				ArrayList line = new ArrayList();
				line.add(Integer.valueOf(rs.getInt(1)));
				line.add(rs.getString(2));
				line.add(Integer.valueOf(rs.getInt(3)));
				result.add(line);
			}
			return result;
		} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		finally{
			DbUtils.close(rs, stmt);
		}
		return result;
		
	}
	
	@Override
	public void deleteAllDeliveryScansConectedToUniqueItem(
			long uniqueitemID) throws ServerArchipelException {
		// -1 means no packing note, so only unassigned scans of the item are deleted.
		deleteAllDeliveryScansConectedToUniqueItem(uniqueitemID, -1);
	}
	
	@Override
	public void deleteAllDeliveryScansConectedToUniqueItem(
			long uniqueitemID, long packingNoteID) throws ServerArchipelException {
		deleteAllDeliveryScansConectedToUniqueItem(uniqueitemID, packingNoteID, false);
	}
	
	@Override
	public void deleteAllDeliveryScansConectedToUniqueItem(long uniqueitemID, long packingNoteID, boolean exceptOutscanNoDelivery) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try{
			// When packingNoteID is -1, only scans not yet on any packing note are removed. A NULL
			// or 0 packing note counts as unassigned.
			String sqlStatement = "delete FROM DELIVERYSCAN where UNIQUEITEM_LINK_ID = ?  " + 
			(packingNoteID != -1 ? " and nvl(PACKINGNOTE_ID, 0) = ? " : " and nvl(PACKINGNOTE_ID, 0) = 0  ");
			if(exceptOutscanNoDelivery){
				sqlStatement += " and OUTSCANNODELIVERY <> ? ";
			}
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx ++, uniqueitemID);
			if (packingNoteID != -1) {
				stmt.setLong(idx ++, packingNoteID);
			}
			if(exceptOutscanNoDelivery){
				// Scans whose OUTSCANNODELIVERY equals 8 are kept when exceptOutscanNoDelivery is
				// set.
				stmt.setInt(idx ++, 8);
			}
			stmt.executeUpdate();
			
			// The delete statement is closed here so that stmt can be reused for the SCAN update.
			// The finally block closes whichever statement is current.
			DbUtils.close(stmt);
			
			// Only when a packing note is given is the note number cleared on SCAN rows for this
			// item. The subquery maps the packing note ID to its NOTENUMBER.
			if (packingNoteID != -1) {
				sqlStatement = "update SCAN S\r\n" + 
						"   set S.Deliverynotenumber = null\r\n" + 
						" where S.Uniqueitem_Link_Id = ?\r\n" + 
						"   and S.Deliverynotenumber =\r\n" + 
						"       (select PN.NOTENUMBER from PACKINGNOTE PN where PN.PACKINGNOTE_ID = ?)";
				stmt = con.prepareStatement(sqlStatement);
				idx = 1;
				stmt.setLong(idx ++, uniqueitemID);
				stmt.setLong(idx ++, packingNoteID);
				stmt.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally{
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList getDeliveryScansStatusNotAssigned(long businessUnitID, long distributionPointID, long deliveryPointID, long routeControlID, long plantDepartmentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		getSession().getCurrentLanguage().getID();
		try {
			String sqlStatement = "select u.uniqueitem_id from deliveryscan d, uniqueitem u, status s where d.uniqueitem_link_id = u.uniqueitem_id and nvl(d.packingnote_id, 0) = 0 and d.businessunit_id = ? and d.distributionpoint_link_id = ? and d.deliverypoint_link_id = ? and d.fromstock = 'Y' and u.status_id = s.status_id and s.statustype = 'UI' and s.code = '30' ";
			// A route control of zero or less matches scans with no route control, treating NULL
			// as 0. It does not drop the filter.
			if(routeControlID > 0) {
				sqlStatement += "and d.routecontrol_id = ? ";
			}else {
				sqlStatement += "and nvl(d.routecontrol_id, 0) = 0 ";
			}
			if(plantDepartmentID > 0) {
				sqlStatement += "and d.plantdepartment_id = ? ";
			}
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, businessUnitID);
			stmt.setLong(2, distributionPointID);
			stmt.setLong(3, deliveryPointID);
			// Parameter positions shift with the optional filters. The plant department is bound
			// at 5 when a route control is given and at 4 otherwise. This must match the order in
			// which the clauses were appended above.
			if(routeControlID > 0) {
				stmt.setLong(4, routeControlID);
				if(plantDepartmentID > 0) {
					stmt.setLong(5, plantDepartmentID);
				}
			}else {
				if(plantDepartmentID > 0) {
					stmt.setLong(4, plantDepartmentID);
				}
			}
			ArrayList al = new ArrayList();
			
			rs = stmt.executeQuery();
			while(rs.next()) {
				al.add(rs.getLong(1));
			}
			return al;
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs, stmt);
		}
		return null;
	}
	
	@Override
	public void deleteOrUpdateDeliveryScansFromOutscanSortBatch(long uniqueitemID, Timestamp scanTime, int outScanNoDelivery) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = null;
			// Zero means the scans are deleted. Any other value updates the scans in place with
			// this flag, and the new user and time are bound first. A negative value builds the
			// UPDATE without binding those three values.
			if (outScanNoDelivery == 0)
				sqlStatement = "DELETE FROM DELIVERYSCAN ";
			else
				sqlStatement = "UPDATE DELIVERYSCAN SET OUTSCANNODELIVERY = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ? ";
			sqlStatement += " where uniqueitem_link_id = ? and GETDATEONLY(scantimestamp) = ? and nvl(packingnote_id, 0) = 0";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			if (outScanNoDelivery > 0) {
				stmt.setInt(idx ++, outScanNoDelivery);
				stmt.setTimestamp(idx ++, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(idx ++, getSysUserID());
			}
			stmt.setLong(idx ++, uniqueitemID);
			// The millisecond part is already inside getTime, so adding getNanos / 1000000 can
			// push the value by up to a second. Only the calendar day matters here, since it is
			// compared with GETDATEONLY(scantimestamp). A null scanTime falls back to today.
			Date scanTimestamp = scanTime == null ? new Date(System.currentTimeMillis()) : new Date(scanTime.getTime() + scanTime.getNanos() / 1000000);
			stmt.setDate(idx ++, scanTimestamp);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	

	@Override
	public PersistentObject getDeliveryScanInfoForDispatchCards(long routeControlID, long langID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Route r = null;
		try{
			String sqlStatement = "select r.route_id, r.routenumber, r.drivingday_id, " + 
				"        (select dd.code from day_desc dd where dd.day_id = r.drivingday_id and dd.language_id = ?) " + 
				"from routecontrol rc, route r where rc.routecontrol_id = ? and r.route_id = rc.route_id ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, langID);
			stmt.setLong(2, routeControlID);
			rs = stmt.executeQuery();
			// No matching route control returns null.
			if(!rs.next())
				return r;
			
			r = new Route(rs.getLong(1));
			r.setRouteNumber(rs.getInt(2));
			Day d = new Day(rs.getLong(3));
			// The driving day gets the description code in the requested language. It is null when
			// no day_desc row exists for that language.
			d.addCode(new DescriptionObject('X', new Language(langID), rs.getString(4)));
			r.setDrivingDay(d);
		} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		finally{
			DbUtils.close(rs, stmt);
		}
		return r;
	}
	
	@Override
	public Date getDeliveryDateForDeliveryNoteOnDeliveryScans(long uniqueitemID, long uniqueItemBUID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Date deliveryDate = null;
		try{
			long buID = -1L;
			String sqlStatement = null;
			
			if (getSession().getCurrentBusinessUnit() != null){
				buID = getSession().getCurrentBusinessUnit().getID();
			}
			
			// A positive uniqueItemBUID overrides the session business unit. With neither, buID
			// stays -1 and no business unit filter is applied.
			if (uniqueItemBUID > 0){
				buID = uniqueItemBUID;
			}
			
			// This picks the packing note of the scan or scans with the latest scan time for the
			// item. The same business unit filter appears both outside and inside the subquery, so
			// its value is bound twice.
			sqlStatement = " select ds.packingnote_id from deliveryscan ds "
					+ " where ds.uniqueitem_link_id = ? " 
					+ (buID < 0 ?  "" : " and ds.businessunit_id = ? ") 
					+ "   and ds.scantimestamp =" 
					+ "        (select max(d2.scantimestamp)\n" 
					+ "          from deliveryscan d2\n" 
					+ "         where d2.uniqueitem_link_id = ? " 
					+ (buID < 0 ?  "" : " and d2.businessunit_id = ? ") + ")";
			
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx ++, uniqueitemID);
			if (buID >= 0)
				stmt.setLong(idx ++, buID);
			stmt.setLong(idx ++, uniqueitemID);
			if (buID >= 0)
				stmt.setLong(idx ++, buID);
			rs = stmt.executeQuery();
			// Several scans can share the latest timestamp. The last row with a non-null packing
			// note decides the date, and null is returned when none has one.
			while (rs.next()) {
				long id = rs.getLong(1);
				// getLong returns 0 for SQL NULL, so wasNull is needed to tell an unassigned scan
				// apart.
				if (rs.wasNull() == false) {
					deliveryDate = pdPackingNote.getDeliveryDate(id);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally{
			DbUtils.close(rs, stmt);
		}
		return deliveryDate;
	}
	
	
}
