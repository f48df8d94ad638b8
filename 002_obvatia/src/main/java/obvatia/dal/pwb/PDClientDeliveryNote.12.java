package obvatia.dal.pwb;
import obvatia.bl.billing.Stop;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ra.ProductCountsDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDClientDeliveryNote extends PersistenceDelegate<ClientDeliveryNote> implements IPDClientDeliveryNote {

	@Override
	public void batchUpdateClientDeliveryNotesForCustomerRouteDate(ArrayList<Stop> stops) throws ServerArchipelException {

		// Nothing to update for a null or empty list, so no connection work is done.
		if(stops == null || stops.isEmpty())
			return;

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int count = 0;
		int batchSize = 100;
		// Only notes with no stop yet (stop_id null or 0) for the route and delivery date are
		// touched, so rerunning for the same stops leaves already assigned notes unchanged.
		String sql = "update clientdeliverynote\r\n"+
		"   set stop_id         = ?,\r\n"+
		"       routecontrol_id = ?,\r\n"+
		"       stopnumber      = ?,\r\n"+
		"       systemuser_id   = ?,\r\n"+
		"       timestamp       = ?\r\n"+
		" where clientdeliverynote_id in      \r\n"+
		"       (select cdn.clientdeliverynote_id\r\n"+
		"          from clientdeliverynote cdn, deliverypoint delp\r\n"+
		"         where cdn.deliverydate = ?\r\n"+
		"           and cdn.route_id = ?\r\n"+
		"           and nvl(cdn.stop_id, 0) = 0\r\n"+
		"           and delp.deliverypoint_id =\r\n"+
		"               (select dp.deliverypoint_id\r\n"+
		"                  from clientresident    cr,\r\n"+
		"                       departmentroom    de,\r\n"+
		"                       department        d,\r\n"+
		"                       distributionpoint dp\r\n"+
		"                 where cdn.client_link_id = cr.client_id\r\n"+
		"                   and cr.departmentroom_id = de.departmentroom_id\r\n"+
		"                   and de.department_id = d.department_id\r\n"+
		"                   and de.distributionpoint_id = dp.distributionpoint_id\r\n"+
		"\t\t\t\t\t\t\t\t\t\tand cdn.customer_link_id = ?\r\n"+
		"                union \r\n"+
		"                select cp.deliverypoint_id\r\n"+
		"                  from clientprivateperson cp\r\n"+
		"                 where cdn.client_link_id = cp.client_id\r\n"+
		"\t\t\t\t\t\t\t\t\t\tand cdn.customer_link_id = ?)\r\n"+
		" and (delp.deliverypoint_id = ? OR 1 = ?) )";

		try {
			stmt = con.prepareStatement(sql);

			for (Stop stop : stops) {
				// -1 when the stop has no delivery point
				long deliveryPointID = (stop.getRouteStop() != null && stop.getRouteStop().getDeliveryPoint() != null) ? stop.getRouteStop().getDeliveryPoint().getID() : -1; 

				int idx = 1;

				stmt.setLong(idx++, stop.getID());
				stmt.setLong(idx++, stop.getRouteControl().getID());                      
				stmt.setInt(idx++, stop.getStopNumber());                                       
				stmt.setLong(idx++, getSession().getSysUserProfile().getID());
				stmt.setTimestamp(idx++,new Timestamp(System.currentTimeMillis()));
				stmt.setDate(idx++, stop.getRouteControl().getDrivingDate());
				// Reads the route through the route stop without a null check, unlike the delivery
				// point lookup above, so every stop needs a route stop.
				stmt.setLong(idx++, stop.getRouteStop().getRoute().getID());                   
				// The customer ID fills both customer placeholders, one in each branch of the
				// union that finds the client's delivery point (resident or private person).
				stmt.setLong(idx++, stop.getCustomer().getID());
				stmt.setLong(idx++, stop.getCustomer().getID());
				stmt.setLong(idx++, deliveryPointID);
				// The subquery ends with "delp.deliverypoint_id = ? OR 1 = ?": binding 2 makes "1
				// = 2" false, so only notes whose client delivery point equals the stop's point
				// match; binding 1 makes it true and the point filter is ignored.
				if(deliveryPointID > 0)
					stmt.setLong(idx++, 2); // restrict to the stop's delivery point
				else
					stmt.setLong(idx++, 1); // any delivery point
				stmt.addBatch();
				count++;
				// Sends the batch every 100 stops to bound the number of queued statements; with
				// 250 stops, batches go out after 100 and 200 and the final call sends the last
				// 50.
				if(count % batchSize == 0){
					stmt.executeBatch();
				}

			}
			//executes all remaining PreparedStatements that were not executed when count (mod batchSize) != 0  
			stmt.executeBatch();

		} catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
	}

	@Override
	public ClientDeliveryNote getClientDelNoteForResidentialItem(long uniqueResidentialItemID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ClientDeliveryNote cdn = null;

		try {

			// Finds the open note of the item's latest in-scan that has not been scanned out;
			// ordered newest first so the first row read is the most recent one.
			String sqlStatement = " select CDN.CLIENTDELIVERYNOTE_ID, CDN.NAME, CDN.CLIENTDELIVERYNOTENUMBER, CDN.CLIENT_LINK_ID\n"+
				  "  from CLIENTDELNOTELINESCAN CDLS,\n"+
				  "       CLIENTDELIVERYNOTELINE    CDL,\n"+
				  "       CLIENTDELIVERYNOTE    CDN\n"+
				  " where CDLS.UNIQUERESIDENTIALITEM_LINK_ID = ?\n"+
				  "   and CDLS.OUTSCANCLIENTDELNOTELINE_ID is null\n"+
				  "   and CDL.CLIENTDELIVERYNOTELINE_ID = CDLS.INSCANCLIENTDELNOTELINE_ID\n"+
				  "   and CDN.CLIENTDELIVERYNOTE_ID = CDL.CLIENTDELIVERINOTE_ID\n"+
				  "   and CDN.CLOSINGDATE is null\n" + 
				  "\torder by CDLS.INSCANTIMESTAMP desc ";



            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx, uniqueResidentialItemID);
            rs = stmt.executeQuery();

            // Returns null when the item has no open in-scan on an unclosed note.
            if (!rs.next()) {
                return cdn;
            }

            idx = 1;
            cdn = new ClientDeliveryNote(rs.getLong(idx++));
            cdn.setName(rs.getString(idx++));
            cdn.setNoteNumber(rs.getLong(idx++));
            cdn.setClient(new Client(rs.getLong(idx)));
           
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return cdn;
	}

	@Override
	public ClientDeliveryNote getClientDelNoteForURI(long uniqueResidentialItemID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ClientDeliveryNote cdn = null;

		try {

			// Picks the note of the item's most recent out-scan; ordering inside the inline view
			// before rownum = 1 is required, since rownum is assigned before an outer order by
			// would apply.
			String sqlStatement = "select * from (\r\n"+
					"select CDN.CLIENTDELIVERYNOTE_ID,\r\n"+
					"       CDN.NAME,\r\n"+
					"       CDN.CLIENTDELIVERYNOTENUMBER,\r\n"+
					"       CDN.CLIENT_LINK_ID,\r\n"+
					"       CDN.CLOSINGDATE\r\n"+
					"  from CLIENTDELNOTELINESCAN  CDLS,\r\n"+
					"       CLIENTDELIVERYNOTELINE CDL,\r\n"+
					"       CLIENTDELIVERYNOTE     CDN\r\n"+
					" where CDLS.UNIQUERESIDENTIALITEM_LINK_ID = ?\r\n"+
					"   and CDL.CLIENTDELIVERYNOTELINE_ID = CDLS.OUTSCANCLIENTDELNOTELINE_ID\r\n"+
					"   and CDN.CLIENTDELIVERYNOTE_ID = CDL.CLIENTDELIVERINOTE_ID\r\n"+
					" order by CDLS.OUTSCANTIMESTAMP desc) x\r\n"+
					" where rownum =1 ";



			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx, uniqueResidentialItemID);
			rs = stmt.executeQuery();

			// Returns null when the item has never been scanned out.
			if (!rs.next()) {
				return cdn;
			}

			idx = 1;
			cdn = new ClientDeliveryNote(rs.getLong(idx++));
			cdn.setName(rs.getString(idx++));
			cdn.setNoteNumber(rs.getLong(idx++));
			cdn.setClient(new Client(rs.getLong(idx++)));
			cdn.setClosingDate(rs.getTimestamp(idx++));

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return cdn;
	}


	@Override
	public ArrayList<ProductCountsDTO> getProductCountsForCDNList(
			ArrayList<Long> cdnIDlist, long langID) 
		throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductCountsDTO> list = new ArrayList<ProductCountsDTO>();
		
		try {

			// The IN list gets one mark per ID in cdnIDlist; the list's size is read while the SQL
			// is built, so a null list fails there rather than at the later null check.
			String sqlStatement = "select SORTAD.SORTADDRESS,\r\n"+
					"       P.CODE as PRODUCTCODE,\r\n"+
					"       NVL(PD.DESCRIPTION,P.CODE) DESCRIPTION, \r\n"+
					"       count(CDS.CLIENTDELNOTELINESCAN_ID) as MISSINGSCANS, \r\n"+
					"\t\t\t\tSORTAD.FINISHINGMETHOD_ID \r\n"+
					"  from CLIENTDELIVERYNOTE CDN\r\n"+
					"  join CLIENTDELIVERYNOTELINE CDL\r\n"+
					"    on CDL.CLIENTDELIVERINOTE_ID = CDN.CLIENTDELIVERYNOTE_ID\r\n"+
					"  join CLIENTDELNOTELINESCAN CDS\r\n"+
					"    on CDS.INSCANCLIENTDELNOTELINE_ID = CDL.CLIENTDELIVERYNOTELINE_ID\r\n"+
					"   and CDS.OUTSCANCLIENTDELNOTELINE_ID is null\r\n"+
					"  join PRODUCT P\r\n"+
					"    on P.PRODUCT_ID = CDL.PRODUCT_LINK_ID\r\n"+
					"  left outer join PRODUCT_DESC PD\r\n"+
					"    on PD.PRODUCT_ID = CDL.PRODUCT_LINK_ID\r\n"+
					"   and PD.LANGUAGE_ID = ? \r\n"+
					"  join UNIQUERESIDENTIALITEM URI\r\n"+
					"    on URI.UNIQUERESIDENTIALITEM_ID = CDS.UNIQUERESIDENTIALITEM_LINK_ID\r\n"+ 
					"  join STAY S\r\n"+
					"    on S.STAY_ID = URI.STAY_ID\r\n"+
					"   and S.STAYNR <> 40\r\n"+
					"   and S.STAYNR <> 50\r\n"+
					"  join SORTADDRESSPERFINISHINGMETH SORTAD\r\n"+
					"    on SORTAD.FINISHINGMETHOD_ID = CDL.FINISHINGMETHOD_ID and SORTAD.SORTADDRESS is not null \r\n"+
					" where CDN.CLIENTDELIVERYNOTE_ID in " + ABSUtil.addMarksInSQLStatement(cdnIDlist.size()) +
					" group by SORTAD.SORTADDRESS, P.CODE, PD.DESCRIPTION, SORTAD.FINISHINGMETHOD_ID \r\n"+
					"order by 1,2";



			stmt = con.prepareStatement(sqlStatement);
			// Placeholder 1 is the language in the PRODUCT_DESC join, which comes before the IN
			// list in the SQL text, so the note IDs start at index 2.
			stmt.setLong(1, langID);
			int idx = 2;
			if(cdnIDlist!=null && cdnIDlist.size()>0){
				for (Long noteID : cdnIDlist) {
					stmt.setLong(idx++, noteID);
				}

			}
            rs = stmt.executeQuery();

            // Rows come grouped by sort address, product code, description and finishing method,
            // sorted by sort address then product code; MISSINGSCANS counts in-scans without an
            // out-scan.
            while (rs.next()) {
            	idx = 1;
            	ProductCountsDTO po = new ProductCountsDTO();
            	po.setSortAddress(rs.getString(idx++));
            	po.setCode(rs.getString(idx++));
            	po.setDescription(rs.getString(idx++));
            	po.setCounts(rs.getInt(idx++));
            	po.setFinishingMethodID(rs.getLong(idx++));
            	list.add(po);
            }
           
           
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return list;

	}

	@Override
	public int getResidentialInscansForCDNList(ArrayList<Long> templist)
			throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {

			String sqlStatement = "select count(CDS.CLIENTDELNOTELINESCAN_ID)\r\n"+
					"  from CLIENTDELIVERYNOTE     CDN,\r\n"+
					"       CLIENTDELIVERYNOTELINE CDL,\r\n"+
					"       CLIENTDELNOTELINESCAN  CDS\r\n"+
					"  left outer join CLIENTDELIVERYNOTELINE CDLOUT\r\n"+
					"    on CDLOUT.CLIENTDELIVERYNOTELINE_ID = CDS.OUTSCANCLIENTDELNOTELINE_ID\r\n"+ 
					" where CDN.CLIENTDELIVERYNOTE_ID in " + ABSUtil.addMarksInSQLStatement(templist.size()) +
					"   and CDL.CLIENTDELIVERINOTE_ID = CDN.CLIENTDELIVERYNOTE_ID\r\n"+
					"   and CDS.INSCANCLIENTDELNOTELINE_ID = CDL.CLIENTDELIVERYNOTELINE_ID\r\n"+
					"   and ((CDS.OUTSCANCLIENTDELNOTELINE_ID is null) or\r\n"+
					"       (CDLOUT.CLIENTDELIVERINOTE_ID = ?))\r\n";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			if(templist!=null && templist.size()>0){
				for (Long noteID : templist) {
					stmt.setLong(idx++, noteID);
				}

			}
			// The last placeholder matches notes whose out-scan line belongs to a note; it is
			// bound to the first ID of the list, so out-scans are counted only when they went to
			// templist.get(0). Order matters: the IN-list marks come first, this one last.
			stmt.setLong(idx++, templist.get(0));
            rs = stmt.executeQuery();

            // A count query always yields one row; the check only guards the read.
            if(!rs.next()){
            	return 0;
            }
            
            return rs.getInt(1);
           
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when the exception handler returns instead of throwing.
		return 0;
	}
}
