package obvatia.dal.scan;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItemLink;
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
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan {
	
	
	@Override
	public void updateDS_Outscannodelivery(long buID, long dsID, Timestamp scanTimestamp, int value)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpd = null;
		try {
			// The row is found by business unit, unique item and scan timestamp. The dsID argument
			// is bound as the unique item link ID.
			String sqlStatement = 
					"update deliveryscan ds set \n" +
					"ds.outscannodelivery = ?\n" +
					"where ds.businessunit_id = ? and ds.uniqueitem_link_id = ? and ds.scantimestamp = ?";
			stmtUpd = con.prepareStatement( sqlStatement);
			int index = 1;
			stmtUpd.setInt( index++, value );
			stmtUpd.setLong( index++, buID);
			stmtUpd.setLong( index++, dsID);
			stmtUpd.setTimestamp( index++, scanTimestamp);
			stmtUpd.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally{
			try {
				if(stmtUpd!=null) stmtUpd.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle( e );
			}
		}
	}
			
	
	@Override
	public boolean existsDeliveryScanForPackingNoteAndUniqueItem( long packingNoteID, String IDCode ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// count() always returns a row, so the next() check below only guards the call. A
			// count of zero gives false.
			String sqlStatement = 
					"select count(ds.uniqueitem_link_id) from deliveryscan ds, packingnote pn, uniqueitem ui\n" +
					"where ds.packingnote_id = pn.packingnote_id\n" +
					"and ds.uniqueitem_link_id = ui.uniqueitem_id\n" +
					"and pn.packingnote_id = ? \n" +
					"and ui.primaryid = ? " ;

			stmt = con.prepareStatement( sqlStatement );
			
			stmt.setLong( 1, packingNoteID );
			stmt.setString( 2, IDCode);
			
			rs = stmt.executeQuery();

			if ( !rs.next() )
				return false;
				
			return rs.getLong(1) > 0;

		}
		catch (Exception e) 
		{
			// If the handler returns, the query counts as "not found".
			ExceptionHandlerServer.handle( e );
			return false;
		}
		finally 
		{
			DbUtils.close( rs, stmt );
		}
	}
	

	@Override
	public boolean existsDeliveryScanOrScanForPackingNoteAndUniqueItem( long packingNoteID, String IDCode ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// The two counts are added, so one match in either DELIVERYSCAN or SCAN makes this
			// true. If no unique item has this primary ID, no row comes back and the result is
			// false.
			String sqlStatement = 
					"select (select count(DS.UNIQUEITEM_LINK_ID) " + 
					"          from DELIVERYSCAN DS " + 
					"         where DS.PACKINGNOTE_ID = ? " + 
					"           and DS.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID) " + 
					"          + " + 
					"       (select count(S.UNIQUEITEM_LINK_ID) " + 
					"          from SCAN S, PACKINGNOTE PN " + 
					"         where S.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID " + 
					"           and S.TRANSACTIONTYPE_ID = ? " + 
					"           and S.DELIVERYNOTENUMBER = PN.NOTENUMBER " + 
					"           and PN.PACKINGNOTE_ID = ?) " + 
					"  from UNIQUEITEM UI " + 
					" where UI.PRIMARYID = ?" ;

			stmt = con.prepareStatement( sqlStatement );

			int index = 1;
			stmt.setLong( index++, packingNoteID );
			// transaction type of delivery scans
			stmt.setLong( index++, 2L);
			stmt.setLong( index++, packingNoteID );
			stmt.setString( index++, IDCode);
			
			rs = stmt.executeQuery();

			if ( !rs.next() )
				return false;
				
			return rs.getLong(1) > 0;

		}
		catch (Exception e) 
		{
			ExceptionHandlerServer.handle( e );
			return false;
		}
		finally 
		{
			DbUtils.close( rs, stmt );
		}
	}
	

	
	@Override
	public boolean existsDeliveryScanForFreeCleanChange( long uniqueItemID, Timestamp scanTimestamp ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// A uniqueItemID of -1 or less leaves out the item filter, so any delivery scan before
			// the timestamp in the same week counts. The bind index below has to follow the same
			// condition.
			String sqlStatement =
							"select DS.SCANTIMESTAMP from DELIVERYSCAN DS WHERE " +
							((uniqueItemID > -1) ? "DS.UNIQUEITEM_LINK_ID = ? AND \n " : "") +
							" DS.SCANTIMESTAMP < ? AND \n " +
							" DS.OUTSCANNODELIVERY in ( 0, 2 ) ";

			int index = 1;
			stmt = con.prepareStatement( sqlStatement );
			if( uniqueItemID > -1 )
				stmt.setLong( index++, uniqueItemID );
			stmt.setTimestamp( index++, scanTimestamp);
			
			rs = stmt.executeQuery();
			
			Timestamp scanTime = null;
			// Scans come back in no set order, so this loop looks past any earlier scan from
			// another week and stops at the first one in the same calendar week as scanTimestamp.
			// Both the week-year and the week number must match, so week 1 of two different years
			// is not taken as a hit.
			do{
				if ( !rs.next() )
					return false;
				
				scanTime = rs.getTimestamp(1); 
			}while( ABSUtil.getYearNumberOfWeek( scanTime ) != ABSUtil.getYearNumberOfWeek( scanTimestamp ) || 
					ABSUtil.getWeekNumber( scanTime ) != ABSUtil.getWeekNumber( scanTimestamp ) );
			// a scan was found in the same week
			return true;
		}
		catch (Exception e) 
		{
			ExceptionHandlerServer.handle( e );
			return false;
		}
		finally 
		{
			DbUtils.close( rs, stmt );
		}

	}	
	
	
	@Override
	public boolean isFromStock( long uniqueitemID ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean isFromStock = false;
		try
		{
			// Only the latest scan of the item is read, and only if it has no packing note. If the
			// latest scan is linked to a packing note, no row matches and the result is false.
			String sqlStatement =
							"select nvl(max(ds.FROMSTOCK),'N')\n" +
							"from   DELIVERYSCAN ds\n" + 
							"where  ds.UNIQUEITEM_LINK_ID = ?\n" +
							"and    ds.PACKINGNOTE_ID is null\n" + 
							"and    ds.SCANTIMESTAMP = (select max(ds2.SCANTIMESTAMP) from DELIVERYSCAN ds2 where ds2.UNIQUEITEM_LINK_ID = ds.UNIQUEITEM_LINK_ID)";

			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, uniqueitemID);
			rs = stmt.executeQuery();
			// The max() aggregate always returns exactly one row, and nvl turns "no matching scan"
			// into 'N'. That is why next() is not checked here.
			rs.next();
			isFromStock = "Y".equals( rs.getString(1) );
		}
		catch (Exception e) 
		{
			ExceptionHandlerServer.handle( e );
		}
		finally 
		{
			DbUtils.close( rs, stmt );

		}
		
		return isFromStock;
	}
	

	@Override
	public boolean existsWearerEmploymentForDeliveryScan( long uniqueItemID, long packingNoteID ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;
		
		try
		{
			String sqlStatement =
							"select ds.weareremployment_link_id " +
							"  from deliveryscan ds\n" +
							" where uniqueitem_link_id = ? " +
							(packingNoteID > 0 ? 	"   and nvl(packingnote_id, 0) = ? " :
									                "   and nvl(packingnote_id, 0) = 0  order by ds.scantimestamp desc ");
			
			stmt = con.prepareStatement( sqlStatement );
			int index = 1;
			stmt.setLong( index++, uniqueItemID );
			if( packingNoteID > 0 ){
				stmt.setLong( index++, packingNoteID );
			}
			rs = stmt.executeQuery();
			if( rs.next() ){
				// The value is read only so that wasNull() can report whether the column was null.
				rs.getLong(1);
				result = !rs.wasNull();
			}   			
		}
		catch (Exception e) 
		{
			ExceptionHandlerServer.handle( e );
		}
		finally 
		{
			DbUtils.close( rs, stmt );
		}
		
		return result;
	}	

	
	@Override
	public void batchInsertDeliveryScans( ArrayList<DeliveryScan> deliveryScans ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int count = 0; int batchSize = 100;
		try{
			// One statement is reused for every row. Rows are sent every batchSize adds, and the
			// final executeBatch sends the rest, which may be an empty batch.
			stmt = con.prepareStatement( CREATE );
			for (DeliveryScan ds : deliveryScans) {
				// The same system user ID is written on every row of the batch.
				createStatament( stmt, getSession().getSysUserProfile().getID(), true, ds );
				stmt.addBatch();
				// execute every 100 rows
				if(++count % batchSize == 0) {
					stmt.executeBatch();
					stmt.clearBatch();
				}
			}
			stmt.executeBatch();
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally{
			try {
				if(stmt!=null)  stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle( e );
			}
		}
	}	
	
	
	@Override
	public ArrayList<DeliveryScan> getAllDeliveryScansForBatchAndDistributionPoint( long batchNumber, long distributionPointLinkId,
																					long cleanroomBatchCustomerID ) throws ServerArchipelException{
    	return getAllDeliveryScansForBatchAndDistributionPoint(batchNumber, distributionPointLinkId, cleanroomBatchCustomerID, true);
    }
    
    
	@Override
    public ArrayList<DeliveryScan> getAllDeliveryScansForBatchAndDistributionPoint( long batchNumber, long distributionPointLinkId, 
    																				long cleanroomBatchCustomerID,
    																				boolean notLinkedOnPackingNote ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryScan> deliveryScanList = new ArrayList<DeliveryScan>();
		try
		{
			String sqlStatement = "";
			sqlStatement =
							"SELECT DS.BUSINESSUNIT_ID, DS.SCANTIMESTAMP, DS.UNIQUEITEM_LINK_ID, DS.CUSTOMER_LINK_ID, DS.WEAREREMPLOYMENT_LINK_ID, \n" +
							"       DS.DISTRIBUTIONPOINT_LINK_ID, DS.DELIVERYPOINT_LINK_ID, DS.PRODUCT_LINK_ID, DS.SIZEDEFINITION_LINK_ID, DS.FINISHINGMETHOD_ID, \n" +
							"       DS.ROUTECONTROL_ID, DS.PACKINGNOTE_ID, DS.FROMSTOCK, DS.PREVIOUSSTAY_ID, \n" +
							"       DS.SYSTEMUSER_ID, DS.TIMESTAMP, DS.REASONCODE_ID,  DS.PLANTDEPARTMENT_ID, \n" +
							"\t\t\t\tDS.CHARGEWASHING, DS.LOCKER_ID, DS.BATCHNUMBER, DS.OUTSCANNODELIVERY, DS.INTERNALPROCESSINGBU_ID, DS.PLANNEDDELIVERYDATE \n"+
							" from DELIVERYSCAN DS \n" +
							" where \n" +
							" DS.BATCHNUMBER = ? and DS.DISTRIBUTIONPOINT_LINK_ID = ? \n" +
							(notLinkedOnPackingNote?
							" and DS.PACKINGNOTE_ID is null \n":" ");
			// The cleanroom filter is added only for a positive customer ID, and its bind below
			// must follow the same test so the parameter positions stay aligned.
			if( cleanroomBatchCustomerID > 0L ){
				sqlStatement = sqlStatement + 
							" and exists(SELECT 1 from UNIQUEITEM UI, CLEANROOMBATCHCONTENT CBC \n" +
							" where DS.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID \n" +
							"   and CBC.UNIQUEITEM_ID = UI.UNIQUEITEM_ID  \n" +
							"   and nvl(CBC.OUTSCANRECORD_ID,0) >0 \n" +
							"   and CBC.CLEANROOMBATCHCUSTOMER_ID = ? ) \n";
			}
			// The rows are sorted by distribution point, delivery point, product, size and
			// finishing method, so equal keys come out next to each other.
			sqlStatement = sqlStatement + 
							" order by DS.DISTRIBUTIONPOINT_LINK_ID, DS.DELIVERYPOINT_LINK_ID, DS.PRODUCT_LINK_ID, DS.SIZEDEFINITION_LINK_ID, DS.FINISHINGMETHOD_ID"; 
			stmt = con.prepareStatement( sqlStatement);
			int idx = 1;
			stmt.setLong( idx++,  batchNumber);
			stmt.setLong( idx++,  distributionPointLinkId);
			if( cleanroomBatchCustomerID > 0L ){
				stmt.setLong( idx++,  cleanroomBatchCustomerID);
			}
			rs = stmt.executeQuery();
			setDeliveryScansFields( rs, deliveryScanList );
		} 
		catch (Exception e) 
		{
			// On failure the caller gets null rather than an empty list, so callers must tell "no
			// scans" apart from "error".
			deliveryScanList = null;
			ExceptionHandlerServer.handle( e );
		}
		finally 
		{
			DbUtils.close( rs, stmt );

		}
		return deliveryScanList;
	}
	
	
	@Override
	public boolean isUniqueItemDelivered( long uniqueItemID, long wearerEmploymentID ) throws ServerArchipelException
	{
		long countProcessed = 0L;
		// Only scans linked to a packing note count as delivered.
		String sqlString = " SELECT COUNT(1) FROM DELIVERYSCAN DS JOIN UNIQUEITEM UI ON DS.UNIQUEITEM_LINK_ID=UI.UNIQUEITEM_ID WHERE DS.PACKINGNOTE_ID IS NOT NULL"; // NOT NULL is mandatory !
        SelectionCriteria sc = new SelectionCriteria();
        // Both item and wearer employment must match. A scan for the same item under another
        // wearer employment does not count.
        sc.addCondition( "DS.UNIQUEITEM_LINK_ID", 1, Long.valueOf( uniqueItemID ), 9 );
        sc.addCondition( "DS.WEAREREMPLOYMENT_LINK_ID", 1, Long.valueOf( wearerEmploymentID ), 9 );
        countProcessed = ABSUtil.toInt( selectOneColumnGeneric( Transaction.getConnection(), sqlString, sc ), 0 );        
        return (countProcessed > 0L);
	}
	
    
	@Override
	public DeliveryScan getDeliveryScanForPackingNoteAndUniqueItem(long packingNoteID, long uniqueItemID) throws ServerArchipelException{

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DeliveryScan ds = null;
		try{
			String sqlStatement =
							"select DS.UNIQUEITEM_LINK_ID, DS.BUSINESSUNIT_ID, DS.SCANTIMESTAMP \n" +
							"  from DELIVERYSCAN DS \n" +
							" where DS.PACKINGNOTE_ID = ? \n" +
							"   and DS.UNIQUEITEM_LINK_ID = ? ";

			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, packingNoteID);
			stmt.setLong( 2, uniqueItemID);
			rs = stmt.executeQuery();
			// Only the first matching row is used. If the item has several scans on the note,
			// which one is returned depends on the database's row order.
			if( rs.next() )
			{
				ds = new DeliveryScan();
		    	ds.setUniqueItemLink( new UniqueItemLink( rs.getLong(1) ) );
		    	ds.setBusinessUnit( new BusinessUnit( rs.getLong(2) ) );
		    	ds.setScanTimeStamp( rs.getTimestamp(3) );
		    	// Only the key fields are set from the row. loadInfo is called on the DeliveryScan
		    	// after they are set.
		    	loadInfo( ds );
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			DbUtils.close( rs, stmt );
		}
		return ds;
	}
		
	
	@Override
	public boolean existsDeliveryScanForChildCustomerPackingNotes( long customerPackingNoteID, int scanLevel)
			throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean exists = false;
		try
		{
			// Packing notes whose status is the "40" status of type "PN" are left out of the
			// check. The status ID is looked up in the session locale.
			long cancelledPNStatus = AppServer.getInstance().getStatusID( "PN", "40", getSession().getLocale() );

			String sqlStatement =
							"select 1\n" +
							"  from DELIVERYSCAN DS, PACKINGNOTE PN\n" +
							" where DS.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\n" +
							"   and PN.BULKPACKINGNOTE_ID = ?\n" +
							"   and PN.STATUS_ID <> ?\n" +
							"   and DS.SCANLEVEL = ?\n" +
							"   and ROWNUM < 2";

			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, customerPackingNoteID );	
			stmt.setLong( 2, cancelledPNStatus );	
			stmt.setInt( 3, scanLevel );	
			rs = stmt.executeQuery();

			exists = rs.next();
		} 
		catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			DbUtils.close( rs, stmt );

		}
		
		return exists;
	}
	
	
	@Override
	public boolean existsDeliveryScanForLinkedCustomerPackingNoteAndUniqueItem( long packingNoteID, String IDCode ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// This checks scans on the child packing notes of the given bulk packing note, not on
			// the note itself.
			String sqlStatement = 
					"select 1 from deliveryscan ds, uniqueitem ui\n" +
					"where ds.packingnote_id in "+
					" (select childpn.packingNote_ID from packingnote childpn where childpn.bulkPackingNote_ID = ?)\n" +
					"and ds.uniqueitem_link_id = ui.uniqueitem_id\n" +
					"and ui.primaryid = ? " ;

			stmt = con.prepareStatement( sqlStatement );
			
			stmt.setLong( 1, packingNoteID );
			stmt.setString( 2, IDCode);
			
			rs = stmt.executeQuery();

			if ( !rs.next() )
				return false;
				
			return true;

		}
		catch (Exception e) 
		{
			ExceptionHandlerServer.handle( e );
			return false;
		}
		finally 
		{
			DbUtils.close( rs, stmt );
		}
	}
	
	
	
}
