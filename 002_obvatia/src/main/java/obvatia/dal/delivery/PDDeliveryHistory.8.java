package obvatia.dal.delivery;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.delivery.DeliveryHistory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.delivery.DTODeliveredAmountPerStatusCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

@Repository
public class PDDeliveryHistory extends PersistenceDelegate<DeliveryHistory> implements IPDDeliveryHistory {


	@Override
	public void updateForClientDeliveryNotesClientResident(long clientID,
			long clientDeliveryNoteID, long customerID, Date oldDeliveryDate,
			Date newDeliveryDate) throws ServerArchipelException {

		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
	
		try {

			// Rows fully covered by the note's quantities are removed, the remaining ones are reduced below.
			String sqlStatement = "delete from deliveryhistory dh2 where dh2.deliveryhistory_id in (\n"+
					"  select dh.deliveryhistory_id\n"+
					"  from deliveryhistory dh, clientdeliverynoteline cdnl\n"+
					"  where dh.customer_link_id = ?\n"+
					"  and cdnl.clientdeliverinote_id = ?\n"+
					"  and dh.department_link_id = (select dr.department_id from departmentroom dr where\n"+
					"        dr.departmentroom_id = ( select cr.departmentroom_id from clientresident cr\n"+
					"        where cr.client_id = ?))\n"+
					"  and dh.distributionpoint_link_id = (select dr.distributionpoint_id from departmentroom dr where\n"+
					"        dr.departmentroom_id = ( select cr.departmentroom_id from clientresident cr\n"+
					"        where cr.client_id = ?))\n"+
					"  and dh.product_link_id = cdnl.product_link_id\n"+
					"  and cdnl.finishingmethod_id = dh.finishingmethod_id\n"+
					"  and cdnl.sizedefinition_link_id = dh.sizedefinition_link_id\n"+
					"  and dh.deliverydate = ?\n"+
					"  and dh.amountdelivered <=( cdnl.qtyscannedout + cdnl.qtycountedout ))";

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong   (idx++, customerID);
			stmt.setLong   (idx++, clientDeliveryNoteID);
			stmt.setLong   (idx++, clientID);
			stmt.setLong   (idx++, clientID);
			
			stmt.setDate (idx++, oldDeliveryDate);

			stmt.executeUpdate();
			stmt.close();
			
			
			
			// Runs after the delete on purpose, so it only reduces rows whose delivered amount
			// exceeds the note's quantity. If it ran first, reduced rows could then match the
			// delete's "<=" test and be removed as well.
			sqlStatement = "update deliveryhistory dh2 set dh2.amountdelivered = dh2.amountdelivered - \n"+
					"        (select cdl.qtyscannedout + cdl.qtycountedout\n"+
					"         from clientdeliverynoteline cdl \n"+
					"         where cdl.clientdeliverinote_id = ?\n"+
					"         and cdl.finishingmethod_id=dh2.finishingmethod_id\n"+
					"         and cdl.sizedefinition_link_id = dh2.sizedefinition_link_id\n"+
					"         and cdl.product_link_id = dh2.product_link_id \n"+
					"        )\n"+
					"where dh2.deliveryhistory_id in \n"+
					"(\n"+
					"  select dh.deliveryhistory_id\n"+
					"  from deliveryhistory dh, clientdeliverynoteline cdnl\n"+
					"  where dh.customer_link_id = ?\n"+
					"  and cdnl.clientdeliverinote_id = ?\n"+
					"  and dh.department_link_id = (select dr.department_id from departmentroom dr where\n"+
					"        dr.departmentroom_id = ( select cr.departmentroom_id from clientresident cr\n"+
					"        where cr.client_id = ?))\n"+
					"  and dh.distributionpoint_link_id = (select dr.distributionpoint_id from departmentroom dr where\n"+
					"        dr.departmentroom_id = ( select cr.departmentroom_id from clientresident cr\n"+
					"        where cr.client_id = ?))\n"+
					"  and dh.product_link_id = cdnl.product_link_id\n"+
					"  and cdnl.finishingmethod_id = dh.finishingmethod_id\n"+
					"  and cdnl.sizedefinition_link_id = dh.sizedefinition_link_id\n"+
					"  and dh.deliverydate = ?\n"+
					"  and dh.amountdelivered > ( cdnl.qtyscannedout + cdnl.qtycountedout )\n"+
					")";

			stmt = con.prepareStatement(sqlStatement);

			idx = 1;		
			// The note ID is bound first because the placeholder in the SET subquery comes before
			// those in the WHERE clause. The remaining order matches the delete statement.
			stmt.setLong   (idx++, clientDeliveryNoteID);
			stmt.setLong   (idx++, customerID);
			stmt.setLong   (idx++, clientDeliveryNoteID);
			// The client ID is bound twice, once for the department lookup and once for the
			// distribution point lookup, both through the client's department room.
			stmt.setLong   (idx++, clientID);
			stmt.setLong   (idx++, clientID);
			
			// Rows are matched on the old delivery date. The new date is not used by these
			// statements.
			stmt.setDate (idx++, oldDeliveryDate);

			stmt.executeUpdate();

		} catch (Exception e) {
			// Failures from either statement go to the handler. If the delete succeeded before the
			// failure, its effect stays inside the caller's transaction.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}	
		
	}

	@Override
	public void updateForClientDeliveryNotesClientPrivatePerson(
			long clientID, long clientDeliveryNoteID, long customerID,
			Date oldDeliveryDate, Date newDeliveryDate)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			
			// Rows fully covered by the note's quantities are removed, the remaining ones are reduced below.
			String sqlStatement = "delete from deliveryhistory dh2 where dh2.deliveryhistory_id in (\n"+
					"  select dh.deliveryhistory_id\n"+
					"  from deliveryhistory dh, clientdeliverynoteline cdnl\n"+
					"  where dh.customer_link_id = ?\n"+
					"  and cdnl.clientdeliverinote_id = ?\n"+
					" and dh.department_link_id = (select dp.department_id from distributionpoint dp \n"+
					"            where dp.distributionpoint_id = (\n"+
					"            select cp.distributionpoint_id from clientprivateperson cp\n"+
					"            where cp.client_id = ?))\n"+
					"  and dh.distributionpoint_link_id = (select cp.distributionpoint_id from clientprivateperson cp\n"+
					"            where cp.client_id = ?)\n"+
					"  and dh.product_link_id = cdnl.product_link_id\n"+
					"  and cdnl.finishingmethod_id = dh.finishingmethod_id\n"+
					"  and cdnl.sizedefinition_link_id = dh.sizedefinition_link_id\n"+
					"  and dh.deliverydate = ?\n"+
					"  and dh.amountdelivered <=( cdnl.qtyscannedout + cdnl.qtycountedout ))";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;

			stmt.setLong   (idx++, customerID);
			stmt.setLong   (idx++, clientDeliveryNoteID);
			stmt.setLong   (idx++, clientID);
			stmt.setLong   (idx++, clientID);
			
			stmt.setDate (idx++, oldDeliveryDate);

			stmt.executeUpdate();
			stmt.close();
			
			// Runs after the delete for the same reason as the resident variant: reduced rows must
			// not be caught by the delete's "<=" test.
			sqlStatement = "update deliveryhistory dh2 set dh2.amountdelivered = dh2.amountdelivered - \n"+
					"        (select cdl.qtyscannedout + cdl.qtycountedout\n"+
					"         from clientdeliverynoteline cdl \n"+
					"         where cdl.clientdeliverinote_id = ?\n"+
					"         and cdl.finishingmethod_id=dh2.finishingmethod_id\n"+
					"         and cdl.sizedefinition_link_id = dh2.sizedefinition_link_id\n"+
					"         and cdl.product_link_id = dh2.product_link_id \n"+
					"        )\n"+
					"where dh2.deliveryhistory_id in \n"+
					"(\n"+
					"  select dh.deliveryhistory_id\n"+
					"  from deliveryhistory dh, clientdeliverynoteline cdnl\n"+
					"  where dh.customer_link_id = ?\n"+
					"  and cdnl.clientdeliverinote_id = ?\n"+
					"  and dh.department_link_id = (select dp.department_id from distributionpoint dp \n"+
					"            where dp.distributionpoint_id = (\n"+
					"            select cp.distributionpoint_id from clientprivateperson cp\n"+
					"            where cp.client_id = ?))\n"+
					"  and dh.distributionpoint_link_id = (select cp.distributionpoint_id from clientprivateperson cp\n"+
					"            where cp.client_id = ?)\n"+
					"  and dh.product_link_id = cdnl.product_link_id\n"+
					"  and cdnl.finishingmethod_id = dh.finishingmethod_id\n"+
					"  and cdnl.sizedefinition_link_id = dh.sizedefinition_link_id\n"+
					"  and dh.deliverydate = ?\n"+
					"  and dh.amountdelivered > ( cdnl.qtyscannedout + cdnl.qtycountedout )\n"+
					")";

			stmt = con.prepareStatement(sqlStatement);

			idx = 1;		
			stmt.setLong   (idx++, clientDeliveryNoteID);
			stmt.setLong   (idx++, customerID);
			stmt.setLong   (idx++, clientDeliveryNoteID);
			// For a private person the department comes from the client's distribution point
			// rather than a department room, so the client ID again fills both lookups.
			stmt.setLong   (idx++, clientID);
			stmt.setLong   (idx++, clientID);
			
			stmt.setDate (idx++, oldDeliveryDate);

			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
	}

	@Override
	public boolean existsDHForFinMethod(long finMethodID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = "select 1 from deliveryhistory dh where dh.finishingmethod_id = ?";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, finMethodID);	
			rs = stmt.executeQuery();

			// One row is enough to prove that a history row exists for the finishing method.
			if( !rs.next())
				return false;

			return true;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}	

		// Reached only when the handler returns instead of throwing, which makes a handled error
		// report false.
		return false;
	}
	
	@Override
	public void processDeliveredQuantitiesPlannedData(long plantId, long plantProcessId, long systemUserId) throws SQLException {

		Connection conn = Transaction.getConnection();
		CallableStatement stmt = null;

		try {
		stmt = conn.prepareCall("{call processDelQtysPlannedData(?, ?, ?)}");
		int idx = 1;
		stmt.setLong(idx++, plantId);
		stmt.setLong(idx++, plantProcessId);
		stmt.setLong(idx++, systemUserId);

		stmt.execute();
		} finally {
		try {
			DbUtils.close(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		}
	}
	
	@Override
	public void processRecalculateNormStockLevels(PlantProcess plantprocess) throws SQLException, ServerArchipelException {

		Connection conn = Transaction.getConnection();
		CallableStatement stmt = null;
		AbsLogProcessJobPart absLogProcessJobPart = null;
		int err;

		try {
			
			absLogProcessJobPart = new AbsLogProcessJobPart();
			absLogProcessJobPart.setAbsLogProcessJob(new AbsLogProcessJob(plantprocess.getAbsLogProcessJob().getID()));
			absLogProcessJobPart.setProcessName(plantprocess.getProcess().getDescription());
			// The job part is created before the call because its ID is passed to the procedure as
			// the second argument.
			absLogProcessJobPart = Main.getBean(LogProcessJob.class).createAbsLogProcessJobPart(absLogProcessJobPart);

			stmt = conn.prepareCall("{call recalculatenormstockqty(?, ?, ?, ?)}");
			int idx = 1;
			stmt.setLong(idx++, plantprocess.getPlant().getID());
			stmt.setLong(idx++, absLogProcessJobPart.getID());
			stmt.setLong(idx++, plantprocess.getSystemUserID());
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);

			stmt.execute();
			
			// the procedure reports its error count in the out parameter
			err = stmt.getInt(4);
			if( err > 0) {
				plantprocess.setStatus(6);				
			}  
			
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
	}
	
	@Override
	public void processRecalculateStandardDeliveries(PlantProcess plantprocess) throws SQLException, ServerArchipelException {

		Connection conn = Transaction.getConnection();
		CallableStatement stmt = null;
		AbsLogProcessJobPart absLogProcessJobPart = null;
		int err;

		try {
			
			absLogProcessJobPart = new AbsLogProcessJobPart();
			absLogProcessJobPart.setAbsLogProcessJob(new AbsLogProcessJob(plantprocess.getAbsLogProcessJob().getID()));
			absLogProcessJobPart.setProcessName(plantprocess.getProcess().getDescription());
			// The job part is created first so the procedure receives its ID.
			absLogProcessJobPart = Main.getBean(LogProcessJob.class).createAbsLogProcessJobPart(absLogProcessJobPart);
			
			stmt = conn.prepareCall("{call recalculatestddeliveryqty(?, ?, ?, ?)}");
			int idx = 1;
			stmt.setLong(idx++, plantprocess.getPlant().getID());
			stmt.setLong(idx++, absLogProcessJobPart.getID());
			stmt.setLong(idx++, plantprocess.getSystemUserID());
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);

			stmt.execute();
			
			// the procedure reports its error count in the out parameter
			err = stmt.getInt(4);
			if( err > 0) {
				plantprocess.setStatus(6);				
			}  
			
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
	}
	
	@Override
	public DTODeliveredAmountPerStatusCode getSumDeliveryHistoryForProcessingNote( long deliveryhistoryID, long packingNoteLineID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DTODeliveredAmountPerStatusCode result = null;
		try {

			// Sums delivered amounts per status code of the matching packing notes. Only the first
			// group is read, so when several status codes match, one of them is returned and the
			// others are ignored.
			String sqlStatement = " select st.code, sum(pnl.deliveredamount)   from deliveryhistory dh, packingnote pn,  packingnoteline pnl, status st\n"+
					" where pn.packingnote_id = pnl.packingnote_id\n"+
					"   and pn.distributionpoint_id = dh.distributionpoint_link_id\n"+
					"   and pnl.product_id = dh.product_link_id\n"+
					"   and pnl.sizedefinition_id = dh.sizedefinition_link_id\n"+
					"   and pnl.finishingmethod_id = dh.finishingmethod_id\n"+
					"   and pn.deliverydate = dh.deliverydate\n"+
					"   and pn.processbusinessunit_id = dh.processbusinessunit_id\n"+
					"   and pn.status_id = st.status_id\n"+
					" \tand dh.deliveryhistory_id = ?\n"+
					" \tand pnl.packingnoteline_id=?\n"+
					"group by st.code ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, deliveryhistoryID);
			stmt.setLong(2, packingNoteLineID);
			 rs = stmt.executeQuery();
			// With no matching row the result stays null.
			if( rs.next()) {
				result = new DTODeliveredAmountPerStatusCode(rs.getString(1), rs.getLong(2));
			}

		} catch (Exception e) {
			// Errors are only logged here, so callers receive null rather than an exception.
			ExceptionHandlerServer.handleWithLogOnly(e, "Error on getSumDeliveryHistoryForProcessingNote"+e.getMessage() );
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
		return result;
	}
	
	
}
