package obvatia.dal.delivery;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Data access for packing note lines.
 */
@Repository
public final class PDPackingNoteLine extends PDPOChild<PackingNoteLine> implements IPDPackingNoteLine {

	/**
	 * Searches and returns a list of packingnote lines based from the given parameters.
	 * If no results found, returns an empty list.
	 */
	@Override
  	public List<PackingNoteLine> getLinesForLinenReduction(long productID, long sizeID, 
		   ArrayList<Long> packingNotesIDs) throws ServerArchipelException
	{
		// Returns early because an IN condition built for zero ids is not valid SQL.
		if (ABSUtil.isEmpty(packingNotesIDs)) {
			return Collections.emptyList();
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PackingNoteLine> lines = null;
		try {
			String sqlStatement =
					  " SELECT PNL.PACKINGNOTELINE_ID,        "
					+ "        PNL.TOBEDELIVEREDAMOUNT,        "
					+ "        PNL.DELIVEREDAMOUNT,        "
					+ "        PNL.ACTUALDELIVERY,        "
					+ "        PNL.DELIVEREDCOGQTY,        "
					+ "        PNL.BUNDLEQTY,        "
					+ "        PNL.PACKINGNOTE_ID,        "
					+ "        PN.NOTENUMBER,        "
					+ "        PN.REDUCEFACTOR,        "
					+ "        PN.DELIVERYDATE, "
					+ "			   DP.DISTRIBUTIONPOINTNUMBER, "
					+ "			   DEP.DEPARTMENTNUMBER, "
					+ "			   DEP.STANDARDPACKAMOUNT, "
					+ "			   C.CUSTOMERNUMBER "
					+ "  FROM PACKINGNOTELINE PNL,        "
					+ "       PACKINGNOTE PN,  "
					+ "			   CUSTOMER C,        "
					+ "       DEPARTMENT DEP,        "
					+ "       DISTRIBUTIONPOINT DP "
					+ " WHERE PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID    "
					+ "   AND PNL.PRODUCT_ID = ?    "
					+ "   AND PNL.SIZEDEFINITION_ID = ?    "
					+ "   AND " + ABSUtil.prepareConditionsForSqlInSplitted("PNL.PACKINGNOTE_ID", packingNotesIDs.size())
					+ "   AND PN.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID    "
					+ "   AND DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID    "
					+ "   AND DEP.CUSTOMER_ID = C.CUSTOMER_ID  "
					+ " FOR UPDATE OF PN.NOTENUMBER";// Request lock until conclusion of transaction

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;

			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeID);

			for (Long id : packingNotesIDs) {
				stmt.setLong(index++, id);
			}

			rs = stmt.executeQuery();
			lines = new ArrayList<PackingNoteLine>();
			while (rs.next()) {
				// Columns are read by position, so this order must match the SELECT list exactly.
				index = 1;
				PackingNoteLine line = new PackingNoteLine(rs.getLong(index++));
				line.setToBeDeliveredAmount(rs.getInt(index++));
				line.setDeliveredAmount(rs.getInt(index++));
				line.setActualDelivery(rs.getInt(index++));
				line.setDeliveredCogQty(rs.getInt(index++));
				line.setBundleQty(rs.getInt(index++));

				line.setPackingNote(new PackingNote(rs.getLong(index++)));
				line.getPackingNote().setNoteNumber(rs.getLong(index++));
				line.getPackingNote().setReduceFactor(rs.getInt(index++));
				line.getPackingNote().setDeliveryDate(rs.getDate(index++));
				line.getPackingNote().setDistributionPoint(new DistributionPoint());
				line.getPackingNote().getDistributionPoint().setDistributionPointNumber(rs.getLong(index++));
				line.getPackingNote().getDistributionPoint().setDepartment(new Department());
				line.getPackingNote().getDistributionPoint().getDepartment().setNumber(rs.getLong(index++));
				// STANDARDPACKAMOUNT holds a flag, and only "Y" counts as true; any other value or
				// NULL is false.
				line.getPackingNote().getDistributionPoint().getDepartment().setStandardPackAmount("Y".equals(rs.getString(index++)));
				line.getPackingNote().getDistributionPoint().getDepartment().setCustomer(new Customer());
				line.getPackingNote().getDistributionPoint().getDepartment().getCustomer().setNumber(rs.getLong(index++));

				lines.add(line);
			}
		} catch(SQLException e) {
			// If the handler returns instead of throwing, lines can still be null here, so callers
			// may get null rather than an empty list.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return lines;
	}

	@Override
	public void updatePNLForLinenSmoothener(PackingNoteLine pnl) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdate = null;
		ResultSet rs = null;

		try {
			// DELIVEREDAMOUNT and ACTUALDELIVERY take the new to-be-delivered amount only when
			// they are already non-zero, so a line with nothing delivered stays at zero.
			// DELIVEREDCOGQTY is cut by the reduce quantity and floored at zero; with a COG qty of
			// 5 and a reduce quantity of 7 it becomes 0, not -2.
			String sqlUpdate =
					  "update PACKINGNOTELINE "
					+ "		 	 set REDUCEQUANTITY = ?, "
					+ "		 	 		TOBEDELIVEREDAMOUNT = ?, "
					+ "		 	 		DELIVEREDAMOUNT = (case"
					+ "                               when DELIVEREDAMOUNT <> 0 then "
					+ "                                ?"
					+ "                               else "
					+ "                                0"
					+ "                             end), "
					+ "		 	 		ACTUALDELIVERY = (case"
					+ "                               when ACTUALDELIVERY <> 0 then "
					+ "                                ?"
					+ "                               else "
					+ "                                0"
					+ "                             end), "
					+ "		 	 		DELIVEREDCOGQTY = (case"
					+ "                               when DELIVEREDCOGQTY <> 0 and DELIVEREDCOGQTY - ? > 0 then "
					+ "                                DELIVEREDCOGQTY - ?"
					+ "                               else "
					+ "                                0"
					+ "                             end), "
					+ "			   		SYSTEMUSER_ID = ?, "
					+ "			   		TIMESTAMP = ?  "
					+ " where PACKINGNOTELINE_ID = ? ";

			stmtUpdate = con.prepareStatement(sqlUpdate);
			int idx = 1;

			// The bind order must follow the placeholders: reduce quantity, then the
			// to-be-delivered amount for the three quantity columns, then the reduce quantity
			// twice for both DELIVEREDCOGQTY placeholders.
			stmtUpdate.setInt(idx++, pnl.getReduceQuantity());
			stmtUpdate.setInt(idx++, pnl.getToBeDeliveredAmount());
			stmtUpdate.setInt(idx++, pnl.getToBeDeliveredAmount());
			stmtUpdate.setInt(idx++, pnl.getToBeDeliveredAmount());
			stmtUpdate.setInt(idx++, pnl.getReduceQuantity());
			stmtUpdate.setInt(idx++, pnl.getReduceQuantity());
			stmtUpdate.setLong(idx++, getSysUserID());
			stmtUpdate.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmtUpdate.setLong(idx++, pnl.getID());

			stmtUpdate.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
		    try {
		    	if (stmtUpdate != null) 
		    		stmtUpdate.close();
		    } catch (Exception e) {
				ExceptionHandlerServer.handle(e);
		    }
		}
	}

	@Override
	public void updateBulkPNLForLinenSmoothener(long bulkPNID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdate = null;
		ResultSet rs = null;

		try {
			// Each bulk line takes the sum of the child lines with the same product, size and
			// finishing method. A bulk line with no matching child line gets NULL from SUM for the
			// reduce and to-be-delivered columns. The delivered columns are recomputed only where
			// they are already non-zero.
			String sqlUpdate = 
					"update PACKINGNOTELINE PNL\r\n" + 
					"   set PNL.REDUCEQUANTITY      = (select sum(L.REDUCEQUANTITY)\r\n" + 
					"                                    from PACKINGNOTELINE L, PACKINGNOTE P\r\n" + 
					"                                   where L.PACKINGNOTE_ID = P.PACKINGNOTE_ID\r\n" + 
					"                                     and P.BULKPACKINGNOTE_ID = ?\r\n" + 
					"                                     and P.PACKINGNOTE_ID <> P.BULKPACKINGNOTE_ID\r\n" + 
					"                                     and L.PRODUCT_ID = PNL.PRODUCT_ID\r\n" + 
					"                                     and L.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" + 
					"                                     and L.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID),\r\n" + 
					"       PNL.TOBEDELIVEREDAMOUNT = (select sum(L.TOBEDELIVEREDAMOUNT)\r\n" + 
					"                                    from PACKINGNOTELINE L, PACKINGNOTE P\r\n" + 
					"                                   where L.PACKINGNOTE_ID = P.PACKINGNOTE_ID\r\n" + 
					"                                     and P.BULKPACKINGNOTE_ID = ?\r\n" + 
					"                                     and P.PACKINGNOTE_ID <> P.BULKPACKINGNOTE_ID\r\n" + 
					"                                     and L.PRODUCT_ID = PNL.PRODUCT_ID\r\n" + 
					"                                     and L.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" + 
					"                                     and L.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID),\r\n" + 
					"       PNL.DELIVEREDAMOUNT = (case\r\n" + 
					"                           when PNL.DELIVEREDAMOUNT <> 0 then\r\n" + 
					"                            (select sum(L.DELIVEREDAMOUNT)  \r\n" + 
					"      						 from PACKINGNOTELINE L, PACKINGNOTE P  \r\n" + 
					"     						where L.PACKINGNOTE_ID = P.PACKINGNOTE_ID  \r\n" + 
					"       					  and P.BULKPACKINGNOTE_ID = ?  \r\n" + 
					"									  and P.PACKINGNOTE_ID <> P.BULKPACKINGNOTE_ID  \r\n" + 
					"									  and L.PRODUCT_ID = PNL.PRODUCT_ID  \r\n" + 
					"									  and L.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" + 
					"									  and L.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID)\r\n" + 
					"                           else\r\n" + 
					"                            0\r\n" + 
					"                         end),\r\n" + 
					"       PNL.ACTUALDELIVERY = (case\r\n" + 
					"                           when PNL.ACTUALDELIVERY <> 0 then\r\n" + 
					"                            (select sum(L.ACTUALDELIVERY)  \r\n" + 
					"   	 					from PACKINGNOTELINE L, PACKINGNOTE P  \r\n" + 
					"  						 where L.PACKINGNOTE_ID = P.PACKINGNOTE_ID  \r\n" + 
					"    						and P.BULKPACKINGNOTE_ID = ?  \r\n" + 
					"									 and P.PACKINGNOTE_ID <> P.BULKPACKINGNOTE_ID  \r\n" + 
					"									 and L.PRODUCT_ID = PNL.PRODUCT_ID  \r\n" + 
					"									 and L.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" + 
					"									 and L.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID)\r\n" + 
					"                           else\r\n" + 
					"                            0\r\n" + 
					"                         end),\r\n" + 
					"       PNL.DELIVEREDCOGQTY = (case\r\n" + 
					"                           when PNL.DELIVEREDCOGQTY <> 0 then\r\n" + 
					"                            (select sum(L.DELIVEREDCOGQTY)  \r\n" + 
					"   	 					 		 from PACKINGNOTELINE L, PACKINGNOTE P  \r\n" + 
					"  							 where L.PACKINGNOTE_ID = P.PACKINGNOTE_ID  \r\n" + 
					"    							 and P.BULKPACKINGNOTE_ID = ?  \r\n" + 
					"										 and P.PACKINGNOTE_ID <> P.BULKPACKINGNOTE_ID  \r\n" + 
					"										 and L.PRODUCT_ID = PNL.PRODUCT_ID  \r\n" + 
					"										 and L.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" + 
					"										 and L.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID)\r\n" +
					"                           else\r\n" + 
					"                            0\r\n" + 
					"                         end),\r\n" + 
					"       PNL.SYSTEMUSER_ID       = ?,\r\n" + 
					"       PNL.TIMESTAMP           = ?\r\n" + 
					" where PNL.PACKINGNOTE_ID = ?";
						
			// Every subquery sums only the child notes of this bulk note (rows whose
			// PACKINGNOTE_ID differs from BULKPACKINGNOTE_ID), so the bulk note's own lines never
			// feed back into their own totals.
			stmtUpdate = con.prepareStatement(sqlUpdate);
			int idx = 1;

			// The bulk id is bound five times for the five subqueries, then user and timestamp,
			// and last for the outer WHERE; adding a column or subquery shifts every later index.
			stmtUpdate.setLong(idx++, bulkPNID);
			stmtUpdate.setLong(idx++, bulkPNID);
			stmtUpdate.setLong(idx++, bulkPNID);
			stmtUpdate.setLong(idx++, bulkPNID);
			stmtUpdate.setLong(idx++, bulkPNID);
			stmtUpdate.setLong(idx++, getSysUserID());
			stmtUpdate.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmtUpdate.setLong(idx++, bulkPNID);

			stmtUpdate.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
		    try {
		    	if (stmtUpdate != null) 
		    		stmtUpdate.close();
		    } catch (Exception e) {
				ExceptionHandlerServer.handle(e);
		    }
		}
	}


	/**
	 * Unlike the other methods, SQLException is passed to the caller here instead of going to
	 * ExceptionHandlerServer.
	 */
	@Override
	public void sendIncidentalInventory(long fromCustomerNo, long toCustomerNo, long emailReceiverID, int sortOrder,
			long absLogProcessJobID, boolean exportToFolder) throws SQLException {
		Connection conn = null;
		CallableStatement stmt = null;
		conn = Transaction.getConnection();

		try {
			// When exportToFolder is true the call has seven parameters. Otherwise an eighth is
			// added and bound to NULL, so the number of placeholders and binds must change
			// together.
			stmt = conn.prepareCall("{call pack_incidentalinventory.send_incidental_inv(?, ?, ?, ?, ?, ?, ?"
					+(exportToFolder ? ")}" : ", ?)}"));

			int idx = 1;
			stmt.setLong(idx++, fromCustomerNo);
			stmt.setLong(idx++, toCustomerNo);
			stmt.setLong(idx++, emailReceiverID);
			stmt.setInt(idx++, sortOrder);
			stmt.setLong(idx++, absLogProcessJobID);
			stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
			stmt.setLong(idx++, getSession().getSysUserProfile().getID());
			// Fills only the eighth placeholder, which exists only when exportToFolder is false.
			if (!exportToFolder)
				stmt.setNull(idx++, Types.VARCHAR);

			stmt.execute();
		} finally {
			DbUtils.close(stmt);
		}
	}


	/**
	 * Removes the pnl lines of the given packing note.
	 * Meant to be invoked on bulk packing notes.
	 */
	@Override
	public void deleteLinesOnBulkPackingNote(PackingNote bulkPackingNote) throws ServerArchipelException {
		// Deletes every line of the given note, whatever kind of note it is; this method does not
		// check that it is a bulk note.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			String sql =
					  " DELETE FROM PACKINGNOTELINE PNL "
					+ "  WHERE PNL.PACKINGNOTE_ID = ?";

			stmt = con.prepareStatement(sql);
			stmt.setLong(1, bulkPackingNote.getID());
			stmt.executeUpdate();
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}


	@Override
	public void updateDeliveredWithOrderedAllPackingNoteLines(PackingNote packingNote) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			// Sets the delivered amount equal to the ordered amount only for lines whose product
			// and finishing method are on the customer's product list, active today and not coded
			// uniquely. The size must match too, unless the line's size code is '*'.
			String sql =
					  	  "UPDATE PACKINGNOTELINE PNL\r\n" + 
						  "   SET PNL.DELIVEREDAMOUNT = PNL.TOBEDELIVEREDAMOUNT\r\n" + 
						  " WHERE PNL.PACKINGNOTELINE_ID IN\r\n" + 
						  "       (SELECT PNL.PACKINGNOTELINE_ID\r\n" + 
						  "          FROM PACKINGNOTELINE        PNL,\r\n" + 
						  "               PRODUCTLISTPERCUSTOMER PLPC,\r\n" + 
						  "               PACKINGNOTE            PN,\r\n" + 
						  "               DISTRIBUTIONPOINT      DP,\r\n" + 
						  "               DEPARTMENT             D,\r\n" + 
						  "               SIZEDEFINITION         SD\r\n" + 
						  "         WHERE PNL.PRODUCT_ID = PLPC.PRODUCT_ID\r\n" + 
						  "           AND PNL.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\r\n" + 
						  "           AND PNL.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID\r\n" + 
						  "           AND PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\r\n" + 
						  "           AND PN.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID\r\n" + 
						  "           AND DP.DEPARTMENT_ID = D.DEPARTMENT_ID\r\n" + 
						  "           AND D.CUSTOMER_ID = PLPC.CUSTOMER_ID\r\n" + 
						  "           AND (PNL.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID OR\r\n" + 
						  "               SD.CODE = '*')\r\n" + 
						  "           AND PLPC.DATEACTIVE <= ?\r\n" + 
						  "           AND PLPC.DATEINACTIVE > ?\r\n" + 
						  "           AND PLPC.CODEUNIQUELY = 'N'\r\n" + 
						  "           AND PNL.PACKINGNOTE_ID = ?)\r\n";

			stmt = con.prepareStatement(sql);
			// The same date is bound to both bounds, so an entry active from today counts and one
			// inactive from today does not.
			Date today = new Date(System.currentTimeMillis());
			stmt.setDate(1, today);
			stmt.setDate(2, today);
			stmt.setLong(3, packingNote.getID());
			stmt.executeUpdate();
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}


	@Override
	public void updateOrderedQuantitiesOnPNL(int quantity, long pnlID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			// VARIATIONAMOUNT is the new quantity minus the stored standard amount; with a
			// standard amount of 10 and a quantity of 12 it becomes 2.
			String sqlStatement =
					  "UPDATE PACKINGNOTELINE PNL "
					+ "   SET PNL.VARIATIONAMOUNT     = ? - PNL.STANDARDAMOUNT,"
					+ "       PNL.TOBEDELIVEREDAMOUNT = ?,"
					+ "       PNL.TIMESTAMP           = ?,"
					+ "       PNL.SYSTEMUSER_ID       = ? "
					+ " WHERE PNL.PACKINGNOTELINE_ID = ? ";
	
		   stmt = con.prepareStatement(sqlStatement);
	
			int index = 1;
	
			// The quantity is bound twice, once for the variation and once for the to-be-delivered
			// amount.
			stmt.setInt(index++, quantity);
			stmt.setInt(index++, quantity);
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, getSysUserID());

			stmt.setLong(index++, pnlID);

			stmt.executeUpdate();
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}


	@Override
	public PackingNoteLine getNoChargeGDDeliveryForPool(long pnlID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		ResultSet rs = null;
		PreparedStatement stmt = null;
		// If no row matches, this empty line is returned, not null.
		PackingNoteLine pnl = new PackingNoteLine();
		
		try{
			String sqlStatement =  
					  " select PNL.PACKINGNOTELINE_ID, PNL.NOCHARGEGDDELIVERYFORPOOL, PNL.NOCHARGEGDDELIVERYFORPOOLCOG \n" + 
					  "   from PACKINGNOTELINE PNL \n" + 
					  "  where PNL.PACKINGNOTELINE_ID = ? ";
	
			stmt =  con.prepareStatement(sqlStatement);
			stmt.setLong(1, pnlID);
	
			rs = stmt.executeQuery();
	
			// PACKINGNOTELINE_ID is the key, so at most one row comes back and the first one is
			// returned.
			while (rs.next()) {
				int index = 1;
				pnl.setID(rs.getLong(index++));
				pnl.setNoChargeGDDeliveryForPool(rs.getInt(index++));
				pnl.setNoChargeGDDeliveryForPoolCOG(rs.getInt(index++));
	
				return pnl;
			}
	   } catch(Exception e) {
		   ExceptionHandlerServer.handle(e);
	   } finally {
			DbUtils.close(rs, stmt);
	   }
	
		return pnl;
	}

}
