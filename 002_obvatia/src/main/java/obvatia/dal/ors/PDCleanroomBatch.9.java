package obvatia.dal.ors;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ExceptionHandler;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCleanroomBatch extends PersistenceDelegate<CleanroomBatch> implements IPDCleanroomBatch{

	@Override
	public Date getMaxSoilCountDateForCleanRoomBatch(long businessUnitID, long dpID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Date countDate = null;
		
		try{

			// Returns the latest count date for today's non-repair batches of the business unit at
			// this distribution point. The not exists keeps only rows with no later count, so
			// several rows can come back when counts tie; only the first is read.
			String sqlStatement = 
					"select sc.countdate\n" + 
					"  FROM CLEANROOMBATCHCOUNTCONTENT CBCC,\n" + 
					"       cleanroombatchcustomer     cbc,\n" + 
					"       cleanroombatch             cb,\n" + 
					"       soilcount                  sc\n" + 
					" where cbcc.cleanroombatchcustomer_id = cbc.cleanroombatchcustomer_id\n" + 
					"   and cb.cleanroombatch_id = cbc.cleanroombatch_id\n" + 
					"   and cb.businessunit_id = ?\n" + 
					"   and trunc(cb.creationdate) = trunc(sysdate)\n" + 
					"   and cbcc.soilcount_id = sc.soilcount_id\n" + 
					"   and sc.distributionpoint_link_id = ?\n" + 
					"   and cb.repairbatch <> 'Y'\n" + 
					"   and not exists\n" + 
					" (select 1\n" + 
					"          from CLEANROOMBATCHCOUNTCONTENT CBCC2,\n" + 
					"               cleanroombatchcustomer     cbc2,\n" + 
					"               cleanroombatch             cb2,\n" + 
					"               soilcount                  sc2\n" + 
					"         where cbcc2.cleanroombatchcustomer_id =\n" + 
					"               cbc2.cleanroombatchcustomer_id\n" + 
					"           and cb2.cleanroombatch_id = cbc2.cleanroombatch_id\n" + 
					"           and cb2.businessunit_id = cb.businessunit_id\n" + 
					"           and trunc(cb2.creationdate) = trunc(sysdate)\n" + 
					"           and cbcc2.soilcount_id = sc2.soilcount_id\n" + 
					"           and sc2.distributionpoint_link_id = sc.distributionpoint_link_id\n" + 
					"           and cb2.repairbatch <> 'Y'\n" + 
					"           and sc2.countdate > sc.countdate)";

			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setLong(index++, businessUnitID);
			stmt.setLong(index++, dpID);
			
			rs = stmt.executeQuery();
			
			// No matching count today leaves countDate null, which is also what is returned after
			// a handled exception.
			if (rs.next()){
				countDate = rs.getDate(1);
			}
			
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs, stmt);
		}
		
		return countDate;
	
	}
	
	@Override
	public String getCustomerContainerForOutscanFromContentFromOtherBatch(UniqueItemScanInfo uisi) throws ServerArchipelException{
		
		// Picks the container of an item scanned in but not yet scanned out in a batch with status
		// 7 or 8, most recent inscan first; only the first row is used.
		String sqlStatement = "select CRBC.CUSTOMERCONTAINER from CLEANROOMBATCHCONTENT CRBC \n" + 
				"join CLEANROOMBATCHCUSTOMER CRBCUST on CRBC.CLEANROOMBATCHCUSTOMER_ID = CRBCUST.CLEANROOMBATCHCUSTOMER_ID \n" + 
				" join DISTRIBUTIONPOINT_LINK DPL on DPL.DISTRIBUTIONPOINT_LINK_ID = CRBCUST.DISTRIBUTIONPOINT_LINK_ID \n" + 
				" join DEPARTMENT_LINK DEPL on DEPL.DEPARTMENT_LINK_ID = DPL.DEPARTMENT_LINK_ID \n" + 
				" join CUSTOMER_LINK CUSTL on CUSTL.CUSTOMER_LINK_ID = DEPL.CUSTOMER_LINK_ID \n" + 
				" join CLEANROOMBATCH CRB ON CRB.CLEANROOMBATCH_ID  = CRBC.CLEANROOMBATCH_ID \n" + 
				" where CUSTL.CUSTOMERNUMBER = ? and CRBC.UNIQUEITEM_ID = ? and CRB.BATCHSTATUS in (?,?) and CRBC.INSCANRECORD_ID is not null and CRBC.OUTSCANRECORD_ID is null order by CRBC.INSCANRECORD_ID DESC";
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = Transaction.getConnection();
		
		try {
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, uisi.getCustomerNumber());
			stmt.setLong(2, uisi.getId());
			// Status values 7 and 8 fill the two placeholders of the "in (?,?)" list.
			stmt.setLong(3, 7L);
			stmt.setLong(4, 8L);

	        rs = stmt.executeQuery();
	        
	        if (rs.next()){
	        	// A null container and no matching row both yield an empty string, so callers
	        	// cannot tell them apart.
	        	return rs.getString(1) == null ? "" : rs.getString(1);
	        }
	        return "";
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return "";
	}
	
	
	@Override
	public String getOpenCRBforPN(long pnID) throws ServerArchipelException {
		
		// LISTAGG aggregates to a single row, so rs.next() is true even with no open batch and the
		// value is null, mapped to "".
		String sqlStatement = "select LISTAGG(CB.CLEANROOMBATCHNUMBER, ';') WITHIN group(order by CB.CLEANROOMBATCHNUMBER) CBLIST " + 
				" from CLEANROOMBATCHCUSTOMER CBC, CLEANROOMBATCH CB, PACKINGNOTE PN" + 
				" where CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID  " + 
				" and CB.BATCHSTATUS not in (?, ?, ?) and CB.REPAIRBATCH = ?  " + 
				" and CBC.DISTRIBUTIONPOINT_LINK_ID = PN.DISTRIBUTIONPOINT_ID  " + 
				" and CBC.DELIVERYDATE = PN.DELIVERYDATE and CB.BUSINESSUNIT_ID = PN.PROCESSBUSINESSUNIT_ID" + 
				" and PN.PACKINGNOTE_ID = ?";
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = Transaction.getConnection();
		
		try {
			stmt = con.prepareStatement(sqlStatement);
			
			// Statuses 2, 3 and 10 are excluded and only non-repair batches ("N") are listed,
			// matched to the packing note by distribution point, delivery date and process
			// business unit.
			stmt.setLong(1, 2L);
			stmt.setLong(2, 3L);
			stmt.setLong(3, 10L);
			stmt.setString(4, "N");
			stmt.setLong(5, pnID);

	        rs = stmt.executeQuery();
	        
	        if (rs.next()){
	        	return rs.getString(1) == null ? "" : rs.getString(1);
	        }
	        return "";
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return "";
	}
	
	@Override
	public boolean validateScanInGarmentInCRBC(UniqueItemScanInfo uisi, long cleanroomBatchID, int ssUnexpAllowanceCRBOutScan) throws ServerArchipelException{
		
		// The distribution point condition is appended last, so its parameters are bound after the
		// batch id.
		String sqlStatement = "select 1"
				+ "   from CLEANROOMBATCHCUSTOMER CRBC "
				+ " \twhere CRBC.CLEANROOMBATCH_ID = ?"
				+ "\t\t\tand CRBC.DISTRIBUTIONPOINT_LINK_ID " 
				+ getSQLAllowanceCRB(ssUnexpAllowanceCRBOutScan);
						
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 1;
		Connection con = Transaction.getConnection();
		try {
			
			stmt = con.prepareStatement(sqlStatement);

			index = 1;

			stmt.setLong(index++, cleanroomBatchID);

			// Bind order must follow getSQLAllowanceCRB for the same level; a level outside 0 to 3
			// binds nothing extra.
			switch (ssUnexpAllowanceCRBOutScan) {
			case 0:
				stmt.setLong(index++, uisi.getCustomerID());
				stmt.setLong(index++, uisi.getRelatedCustomerID());
				stmt.setLong(index++, uisi.getCustomerID());
				break;
			case 1:
				stmt.setLong(index++, uisi.getCustomerID());
				break;
			case 2:
				stmt.setLong(index++, uisi.getDepartmentID());
				break;
			case 3:
				stmt.setLong(index++, uisi.getDistributionPointID());
				break;
			}
						
			rs = stmt.executeQuery();

			if (rs.next()){
				return true;
			}

		} catch (SQLException e) {
			// On a database error the scan is treated as not matching rather than propagated.
			ExceptionHandler.handle(e);
			return false;
		} finally {

			DbUtils.close(rs, stmt);
		}
	
		return false;
	}

	@Override
	public boolean validateScanInGarmentInCRBCountContent(UniqueItemScanInfo uisi, long cleanroomBatchID, long distributionPointID, int ssUnexpAllowanceCRBOutScan) throws ServerArchipelException{
		//1. Check the counted content of the batch
		
		String sqlStatement = "select 1 "
				+ "  from CLEANROOMBATCHCOUNTCONTENT CBCOUNT "
				+ "\t\t\tjoin CLEANROOMBATCHCUSTOMER CRBC "
				+ "\t\t\t\ton CRBC.CLEANROOMBATCHCUSTOMER_ID = CBCOUNT.CLEANROOMBATCHCUSTOMER_ID "
				+ " \twhere CBCOUNT.PRODUCT_LINK_ID = ? "
				+ "   \tand CBCOUNT.FINISHINGMETHOD_ID = ? "
				+ "  \t \tand CBCOUNT.SIZEDEFINITION_LINK_ID = ? "
				+ "\t\t\tand CRBC.CLEANROOMBATCH_ID = ?"
				+ "\t\t\tand CRBC.DISTRIBUTIONPOINT_LINK_ID "
				+ getSQLAllowanceCRB(ssUnexpAllowanceCRBOutScan);
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 1;
		Connection con = Transaction.getConnection();
		try {
			
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(index++, uisi.getProductID());
			stmt.setLong(index++, uisi.getFinishingMethodID());
			stmt.setLong(index++, uisi.getSizeID());
			stmt.setLong(index++, cleanroomBatchID);

			switch (ssUnexpAllowanceCRBOutScan) {
			case 0:
				stmt.setLong(index++, uisi.getCustomerID());
				stmt.setLong(index++, uisi.getRelatedCustomerID());
				stmt.setLong(index++, uisi.getCustomerID());
				break;
			case 1:
				stmt.setLong(index++, uisi.getCustomerID());
				break;
			case 2:
				stmt.setLong(index++, uisi.getDepartmentID());
				break;
			case 3:
				// A positive distributionPointID passed in takes precedence over the one on the
				// scan info; zero or negative falls back to the scan info.
				stmt.setLong(index++, distributionPointID > 0 ? distributionPointID : uisi.getDistributionPointID());
				break;
			}
						
			rs = stmt.executeQuery();

			if (rs.next()){
				return true;
			} else {
				// The first statement and result set are closed here because the variables are
				// reused for the second query; the finally block only closes the last pair.
				DbUtils.close(rs, stmt);
				
				//2. Check the scanned content of the batch
				
				sqlStatement = "select 1 "
					+ "  from CLEANROOMBATCHCONTENT  CBC, "
					+ "      CLEANROOMBATCHCUSTOMER CRBC1, "
					+ "      UNIQUEITEM             UI"
					+ " where CBC.CLEANROOMBATCHCUSTOMER_ID = CRBC1.CLEANROOMBATCHCUSTOMER_ID"
					+ "   and CBC.UNIQUEITEM_ID = UI.UNIQUEITEM_ID"
					+ "   and UI.PRODUCT_ID = ?"
					+ "   and UI.FINISHINGMETHOD_ID = ?"
					+ "   and UI.SIZEDEFINITION_ID = ?"
					+ "   and CRBC1.CLEANROOMBATCH_ID = ?"
					+ "   and CRBC1.DISTRIBUTIONPOINT_LINK_ID "
					+ getSQLAllowanceCRB(ssUnexpAllowanceCRBOutScan);
					
				// Parameter index restarts at 1 for the new statement; the second query binds in
				// the same order as the first.
				index = 1;
				stmt = con.prepareStatement(sqlStatement);

				stmt.setLong(index++, uisi.getProductID());
				stmt.setLong(index++, uisi.getFinishingMethodID());
				stmt.setLong(index++, uisi.getSizeID());
				stmt.setLong(index++, cleanroomBatchID);

				switch (ssUnexpAllowanceCRBOutScan) {
				case 0:
					stmt.setLong(index++, uisi.getCustomerID());
					stmt.setLong(index++, uisi.getRelatedCustomerID());
					stmt.setLong(index++, uisi.getCustomerID());
					break;
				case 1:
					stmt.setLong(index++, uisi.getCustomerID());
					break;
				case 2:
					stmt.setLong(index++, uisi.getDepartmentID());
					break;
				case 3:
					stmt.setLong(index++,
							distributionPointID > 0 ? distributionPointID : uisi.getDistributionPointID());
					break;
				}
				
				rs = stmt.executeQuery();
				
				if (rs.next()) {
					return true;
				}
				
			}

		} catch (SQLException e) {
			ExceptionHandler.handle(e);
			return false;
		} finally {

			DbUtils.close(rs, stmt);
		}
	
		return false;
	}
	
	// Builds the distribution point condition for the given unexpected-article allowance level
	private String getSQLAllowanceCRB(int ssUnexpAllowanceCRBOutScan){
		
		String sqlStatementClause = "";
		
		// The placeholder count of each clause must match the switch in every caller: level 0
		// binds three values (customer, related customer, customer whose debtor is also accepted),
		// levels 1 to 3 bind one each. Any other level returns an empty string, so the caller's
		// SQL ends at "DISTRIBUTIONPOINT_LINK_ID " and preparing it fails.
		switch (ssUnexpAllowanceCRBOutScan) {
		case 0:
			sqlStatementClause = "\tin (select DIP.DISTRIBUTIONPOINT_ID"
					+ "\t   from DEPARTMENT DEP, DISTRIBUTIONPOINT DIP"
					+ "\t  where DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID"
					+ "\t    and (DEP.CUSTOMER_ID = ? or DEP.CUSTOMER_ID = ? or DEP.CUSTOMER_ID = (select C.DEBTOR_ID from CUSTOMER C where C.CUSTOMER_ID = ?) ))";
			break;
		case 1:
			sqlStatementClause = " in (select DIP.DISTRIBUTIONPOINT_ID"
					+ "\t   from DEPARTMENT DEP, DISTRIBUTIONPOINT DIP"
					+ "\t  where DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID"
					+ "\t    and DEP.CUSTOMER_ID = ? )";
			break;
		case 2:
			sqlStatementClause = " in "
					+ "\t(select DIP.DISTRIBUTIONPOINT_ID"
					+ "\t   from DISTRIBUTIONPOINT DIP"
					+ "\t  where DIP.DEPARTMENT_ID = ? )";
			break;
		case 3:
			sqlStatementClause = "\t= ? ";
			break;
		}
		
		return sqlStatementClause;
	}

}
