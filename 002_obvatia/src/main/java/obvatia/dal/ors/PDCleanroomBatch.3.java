package obvatia.dal.ors;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTODouble;
import obvatia.dto.ors.DTOCleanroomBatchContent;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Handles persistence for cleanroom batches.
 */

@Repository
public final class PDCleanroomBatch extends PersistenceDelegate<CleanroomBatch> implements IPDCleanroomBatch {

	/**
	 * The trailing "where 0=0" lets callers append further conditions, each starting with "and",
	 * without checking whether a where clause already exists.
	 */
	private static String getSQLSelectAll() {
		return " select CLEANROOMBATCH_ID, BUSINESSUNIT_ID, PLANTDEPARTMENT_ID, CLEANROOMBATCHNUMBER, BATCHSTATUS, "
				+ "CREATIONDATE, CLOSINGDATE, REMARK, TREATMENTTYPE_ID, CREATIONWORKSTATION_ID, "
				+ "REJECTIONREASONCODE_ID, CHARACTERISTICSFILE, CREATIONUSER_ID, CLOSINGUSER_ID, "
				+ "CLOSINGWORKSTATION_ID, COMPLETIONUSER_ID, COMPLETIONDATE, COMPLETIONWORKSTATION_ID, "
				+ "WASHCYCLENUMBER, INTERNALCART_ID,  MACHINECOMPARTMENT_ID, WASHINGPROCESS_ID, "
				+ "REPAIRBATCH, REJECTEDEMPLOYEE_ID, REJECTEDDATE, WASHEDUSER_ID, WASHEDDATE, "
				+ "DRIEDUSER_ID, DRIEDDATE, BATCHCARDPRINTEDEMPLOYEE_ID, BATCHCARDPRINTEDDATE, "
				+ "FOLDEDUSER_ID, FOLDEDDATE, OUTOFCLEANROOMUSER_ID, OUTOFCLEANROOMDATE, "
				+ "CLONEDFROMBATCH_ID, CANCELLEDEMPLOYEE_ID, CANCELLEDDATE, LASTUPDATEDWORKSTATION_ID, "
				+ "CREATIONEMPLOYEE_ID, CLOSINGEMPLOYEE_ID, SYSTEMUSER_ID, TIMESTAMP  from CLEANROOMBATCH  where 0=0";
	}

	private static String getSQLSelectOneRecord() {
		return " select CLEANROOMBATCH_ID, BUSINESSUNIT_ID, PLANTDEPARTMENT_ID, CLEANROOMBATCHNUMBER, BATCHSTATUS, "
				+ "CREATIONDATE, CLOSINGDATE, REMARK, TREATMENTTYPE_ID, CREATIONWORKSTATION_ID, "
				+ "REJECTIONREASONCODE_ID, CHARACTERISTICSFILE, CREATIONUSER_ID, CLOSINGUSER_ID, "
				+ "CLOSINGWORKSTATION_ID, COMPLETIONUSER_ID, COMPLETIONDATE, COMPLETIONWORKSTATION_ID, "
				+ "WASHCYCLENUMBER, INTERNALCART_ID, MACHINECOMPARTMENT_ID, WASHINGPROCESS_ID, "
				+ "REPAIRBATCH, REJECTEDEMPLOYEE_ID, REJECTEDDATE, WASHEDUSER_ID, WASHEDDATE, "
				+ "DRIEDUSER_ID, DRIEDDATE, BATCHCARDPRINTEDEMPLOYEE_ID, BATCHCARDPRINTEDDATE, "
				+ "FOLDEDUSER_ID, FOLDEDDATE, OUTOFCLEANROOMUSER_ID, OUTOFCLEANROOMDATE, "
				+ "CLONEDFROMBATCH_ID, CANCELLEDEMPLOYEE_ID, CANCELLEDDATE, LASTUPDATEDWORKSTATION_ID, "
				+ "CREATIONEMPLOYEE_ID, CLOSINGEMPLOYEE_ID,  SYSTEMUSER_ID, TIMESTAMP  from CLEANROOMBATCH  where "
				+ "CLEANROOMBATCH_ID = ? ";
	}

	/**
	 * The column list has 43 entries and getParams(43) must match it. Adding a column means
	 * changing both, and the binding code, in the same order.
	 */
	private static String getSQLInsert() {
		return " insert into CLEANROOMBATCH  (CLEANROOMBATCH_ID, BUSINESSUNIT_ID, PLANTDEPARTMENT_ID, CLEANROOMBATCHNUMBER, BATCHSTATUS, "
				+ " CREATIONDATE, CLOSINGDATE, REMARK, TREATMENTTYPE_ID, CREATIONWORKSTATION_ID, "
				+ "REJECTIONREASONCODE_ID, CHARACTERISTICSFILE, CREATIONUSER_ID, CLOSINGUSER_ID, "
				+ "CLOSINGWORKSTATION_ID, COMPLETIONUSER_ID, COMPLETIONDATE, COMPLETIONWORKSTATION_ID, "
				+ "WASHCYCLENUMBER, INTERNALCART_ID, MACHINECOMPARTMENT_ID, WASHINGPROCESS_ID, "
				+ "REPAIRBATCH, REJECTEDEMPLOYEE_ID, REJECTEDDATE, WASHEDUSER_ID, WASHEDDATE, "
				+ "DRIEDUSER_ID, DRIEDDATE, BATCHCARDPRINTEDEMPLOYEE_ID, BATCHCARDPRINTEDDATE, "
				+ "FOLDEDUSER_ID, FOLDEDDATE, OUTOFCLEANROOMUSER_ID, OUTOFCLEANROOMDATE, "
				+ "CLONEDFROMBATCH_ID, CANCELLEDEMPLOYEE_ID, CANCELLEDDATE, LASTUPDATEDWORKSTATION_ID, "
				+ "CREATIONEMPLOYEE_ID, CLOSINGEMPLOYEE_ID,  SYSTEMUSER_ID, TIMESTAMP) "
				+ " values ( " + getParams(43) + " )";
	}

	/**
	 * The ID is the last placeholder, after the 42 set columns, so its value is bound after all
	 * the others.
	 */
	private static String getSQLUpdate() {
		return " update CLEANROOMBATCH  set " + " BUSINESSUNIT_ID = ?, PLANTDEPARTMENT_ID = ?, CLEANROOMBATCHNUMBER = ?, BATCHSTATUS = ?, "
				+ "CREATIONDATE = ?, CLOSINGDATE = ?, "
				+ "REMARK = ?, TREATMENTTYPE_ID = ?, CREATIONWORKSTATION_ID = ?, "
				+ "REJECTIONREASONCODE_ID = ?, CHARACTERISTICSFILE = ?, "
				+ "CREATIONUSER_ID = ?, CLOSINGUSER_ID = ?,  "
				+ "CLOSINGWORKSTATION_ID = ?, COMPLETIONUSER_ID = ?, "
				+ "COMPLETIONDATE = ?, COMPLETIONWORKSTATION_ID = ?, "
				+ "WASHCYCLENUMBER = ?, INTERNALCART_ID = ?, "
				+ "MACHINECOMPARTMENT_ID = ?, WASHINGPROCESS_ID = ?, "
				+ "REPAIRBATCH = ?, REJECTEDEMPLOYEE_ID = ?, "
				+ "REJECTEDDATE = ?, WASHEDUSER_ID = ?, "
				+ "WASHEDDATE = ?, DRIEDUSER_ID = ?, "
				+ "DRIEDDATE = ?, BATCHCARDPRINTEDEMPLOYEE_ID = ?, "
				+ "BATCHCARDPRINTEDDATE = ?, FOLDEDUSER_ID = ?, "
				+ "FOLDEDDATE = ?, OUTOFCLEANROOMUSER_ID = ?, "
				+ "OUTOFCLEANROOMDATE = ?, CLONEDFROMBATCH_ID = ?, "
				+ "CANCELLEDEMPLOYEE_ID = ?, CANCELLEDDATE = ?,  "
				+ " LASTUPDATEDWORKSTATION_ID = ?, CREATIONEMPLOYEE_ID = ?, CLOSINGEMPLOYEE_ID = ?, "
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = ?  where CLEANROOMBATCH_ID = ? ";
	}

	private static String getSQLDelete() {
		return " delete from CLEANROOMBATCH where CLEANROOMBATCH_ID = ? ";
	}

	/**
	 * The row lock is held until the surrounding transaction ends; the user and timestamp returned
	 * can be compared against the caller's copy before an update.
	 */
	private static String getLockAndGetUpdateInfo() {
		return " select SYSTEMUSER_ID, TIMESTAMP from CLEANROOMBATCH where "
				+ "CLEANROOMBATCH_ID = ? for update ";
	}

	/**
	 * Changes only the wash cycle number plus the audit columns, leaving the rest of the row as
	 * is. The timestamp is taken from the server clock at call time. No error is raised if the
	 * batch ID does not exist, since the updated row count is not checked.
	 */
	@Override
	public void storeWashCycleNumber(long batchID, String washCycleNumber) throws ServerArchipelException {
		// Uses the connection of the current transaction, so the update commits or rolls back with
		// it. Only the statement is closed here, never the connection.
		Connection con = Transaction.getConnection();
		String sql = "UPDATE CLEANROOMBATCH CB" +
				" SET CB.WASHCYCLENUMBER = ?," +
				" CB.SYSTEMUSER_ID = ?, " +
				" CB.TIMESTAMP = ? " +
				" WHERE CB.CLEANROOMBATCH_ID = ?";
		PreparedStatement stmt = null;
		try {
			int i = 1;
			stmt = con.prepareStatement(sql);
			stmt.setString(i++, washCycleNumber);
			stmt.setLong(i++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(i++, batchID);
			stmt.executeUpdate();
		} catch (Exception e) {
			// All exceptions, including SQL errors, go through the shared handler, which is
			// declared to throw ServerArchipelException.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

    @Override
    public List<DTOCleanroomBatchContent> getCleanroomBatchContent(long cleanroomBatchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<DTOCleanroomBatchContent> al = null;
        try {
            // Two branches joined with union all: the first counts individual scanned items
            // (count(1) per unique item), the second sums QUANTITY from counted content. Both must
            // keep the same column count, order and types, because rows are read with a single
            // positional mapping below. The first branch filters on the content's batch ID, the
            // second on the customer's batch ID.
            String sqlStatement =
				"select C.CUSTOMER_ID, " +
						"       C.CUSTOMERNUMBER, " +
						"       C.NAME, " +
						"       CBCUST.DELIVERYDATE, " +
						"       (select R.ROUTENUMBER " +
						"           from ROUTE R " +
						"          where R.ROUTE_ID = CBCUST.DELIVERYROUTE_ID), " +
						"			P.PARENTPRODUCT_ID, " +
						"       (select PP.CODE " +
						"           from PRODUCT PP " +
						"          where PP.PRODUCT_ID = P.PARENTPRODUCT_ID), " +
						getCFsDescriptionSubSelect("P.PARENTPRODUCT_ID", "PRODUCT", String.valueOf("?")) +
						",       (select S.CODE " +
						"           from SIZEDEFINITION S " +
						"          where S.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID), " +
						"       (select FM.CODE " +
						"           from FINISHINGMETHOD FM " +
						"          where FM.FINISHINGMETHOD_ID = UI.FINISHINGMETHOD_ID), " +
						"       count(1), " +
						"       CBCONT.CUSTOMERCONTAINER, " +
						"       D.DEPARTMENT_ID, " +
						"			 	D.DEPARTMENTNUMBER, " +
						" 				D.DESCRIPTION, " +
						"       DP.DISTRIBUTIONPOINT_ID, " +
						" 				DP.DISTRIBUTIONPOINTNUMBER, " +
						" 				DP.DESCRIPTION, "+
						"       CBCUST.CLEANROOMBATCHCUSTOMER_ID, " +
					    "       MIN(CBCONT.REQUIREDSTERILIZATIONDATE)  " +
				 "  from CLEANROOMBATCHCONTENT CBCONT " +
						"  join CLEANROOMBATCHCUSTOMER CBCUST " +
						"    on CBCONT.CLEANROOMBATCHCUSTOMER_ID = CBCUST.CLEANROOMBATCHCUSTOMER_ID " +
						"  join DISTRIBUTIONPOINT_LINK DP " +
						"    on CBCUST.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_LINK_ID " +
						"  join DEPARTMENT_LINK D " +
						"    on DP.DEPARTMENT_LINK_ID = D.DEPARTMENT_LINK_ID " +
						"  join CUSTOMER_LINK C " +
						"    on D.CUSTOMER_LINK_ID = C.CUSTOMER_LINK_ID " +
						"  join UNIQUEITEM UI " +
						"    on CBCONT.UNIQUEITEM_ID = UI.UNIQUEITEM_ID " +
						"  join PRODUCT P " +
						"    on UI.PRODUCT_ID = P.PRODUCT_ID " +
						" where CBCONT.CLEANROOMBATCH_ID = ? " +
						" group by C.CUSTOMER_ID, " +
						"          C.CUSTOMERNUMBER, " +
						"          C.NAME, " +
						"          CBCUST.DELIVERYDATE, " +
						"          CBCUST.DELIVERYROUTE_ID, " +
						"					 P.PARENTPRODUCT_ID, " +
						"          UI.SIZEDEFINITION_ID, " +
						"          UI.FINISHINGMETHOD_ID, " +
						"          CBCONT.CUSTOMERCONTAINER, " +
						"       	 D.DEPARTMENT_ID, " +
						" 					 D.DEPARTMENTNUMBER, " +
						" 					 D.DESCRIPTION, " +
						"       	 DP.DISTRIBUTIONPOINT_ID, " +
						" 					 DP.DISTRIBUTIONPOINTNUMBER, " +
						" 					 DP.DESCRIPTION, "+
						"       	 CBCUST.CLEANROOMBATCHCUSTOMER_ID " +
						" union all " +
						"select C.CUSTOMER_ID, " +
						"       C.CUSTOMERNUMBER, " +
						"       C.NAME, " +
						"       CBCUST.DELIVERYDATE, " +
						"       (select R.ROUTENUMBER " +
						"           from ROUTE R " +
						"          where R.ROUTE_ID = CBCUST.DELIVERYROUTE_ID), " +
						"				P.PARENTPRODUCT_ID, " +
						"	      (select PP.CODE " +
						"           from PRODUCT PP " +
						"          where PP.PRODUCT_ID = P.PARENTPRODUCT_ID), " +
						getCFsDescriptionSubSelect("P.PARENTPRODUCT_ID", "PRODUCT", String.valueOf("?")) +
						",       (select S.CODE " +
						"           from SIZEDEFINITION_LINK S " +
						"          where S.SIZEDEFINITION_LINK_ID = CBCONT.SIZEDEFINITION_LINK_ID), " +
						"       (select FM.CODE " +
						"           from FINISHINGMETHOD FM " +
						"          where FM.FINISHINGMETHOD_ID = CBCONT.FINISHINGMETHOD_ID), " +
						"       sum(CBCONT.QUANTITY), " +
						"       CBCONT.CUSTOMERCONTAINER, " +
						"       	 D.DEPARTMENT_ID, " +
						" 					D.DEPARTMENTNUMBER, " +
						" 					D.DESCRIPTION, " +
						"       DP.DISTRIBUTIONPOINT_ID, " +
						" 					DP.DISTRIBUTIONPOINTNUMBER, " +
						" 					DP.DESCRIPTION, "+
						"       CBCUST.CLEANROOMBATCHCUSTOMER_ID, " +
						" 					MIN(CBCONT.REQUIREDSTERILIZATIONDATE)  " +
						"  from CLEANROOMBATCHCOUNTCONTENT CBCONT " +
						"  join CLEANROOMBATCHCUSTOMER CBCUST " +
						"    on CBCONT.CLEANROOMBATCHCUSTOMER_ID = CBCUST.CLEANROOMBATCHCUSTOMER_ID " +
						"  join DISTRIBUTIONPOINT_LINK DP " +
						"    on CBCUST.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_LINK_ID " +
						"  join DEPARTMENT_LINK D " +
						"    on DP.DEPARTMENT_LINK_ID = D.DEPARTMENT_LINK_ID " +
						"  join CUSTOMER_LINK C " +
						"    on D.CUSTOMER_LINK_ID = C.CUSTOMER_LINK_ID " +
						"  join PRODUCT P " +
						"    on CBCONT.PRODUCT_LINK_ID = P.PRODUCT_ID " +
						" where CBCUST.CLEANROOMBATCH_ID = ? " +
						" group by C.CUSTOMER_ID, " +
						"          C.CUSTOMERNUMBER, " +
						"          C.NAME, " +
						"          CBCUST.DELIVERYDATE, " +
						"          CBCUST.DELIVERYROUTE_ID, " +
						"					 P.PARENTPRODUCT_ID, " +
						"          CBCONT.SIZEDEFINITION_LINK_ID, " +
						"          CBCONT.FINISHINGMETHOD_ID, " +
						"          CBCONT.CUSTOMERCONTAINER, " +
						"       	 D.DEPARTMENT_ID, " +
						" 					 D.DEPARTMENTNUMBER, " +
						" 					 D.DESCRIPTION, " +
						"       	 DP.DISTRIBUTIONPOINT_ID, " +
						" 					 DP.DISTRIBUTIONPOINTNUMBER, " +
						" 					 DP.DESCRIPTION, "+
						"       	 CBCUST.CLEANROOMBATCHCUSTOMER_ID ";
             stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Parameter order must follow the placeholders in the SQL text: each union branch has
			// a language placeholder inside the description sub-select before its batch
			// placeholder, so the order is language, batch, language, batch. Reordering the select
			// list or branches means reordering these bindings.
			final long languageID = getSession().getCurrentLanguage().getID();
			stmt.setLong(index++, languageID);
             stmt.setLong(index++, cleanroomBatchID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, cleanroomBatchID);
			rs = stmt.executeQuery();
             al = new ArrayList<>();
             while (rs.next()) {
                 // Column positions here mirror the select list of both union branches; adding or
                 // moving a select column shifts every index after it.
                 index = 1;
                 DTOCleanroomBatchContent dto = new DTOCleanroomBatchContent();
				dto.setCustomerID(rs.getLong(index++));
				dto.setCustomerNumber(rs.getLong(index++));
				dto.setCustomerName(rs.getString(index++));
				dto.setDeliveryDate(rs.getDate(index++));
				// getInt and getLong return 0 for SQL NULL, so a missing route, product or
				// department shows up as 0 rather than null.
				dto.setRouteNumber(rs.getInt(index++));
				dto.setProductID(rs.getLong(index++));
				dto.setProductCode(rs.getString(index++));
				dto.setProductDescription(rs.getString(index++));
				dto.setSizeCode(rs.getString(index++));
				dto.setFinishingMethodCode(rs.getString(index++));
				// Quantity comes from count(1) in one branch and sum(QUANTITY) in the other; it is
				// read as int, so larger sums do not fit.
				dto.setQuantity(rs.getInt(index++));
				dto.setCustomerContainer(rs.getString(index++));
				dto.setDepartmentID(rs.getLong(index++));
				dto.setDepartmentNo(rs.getLong(index++));
				dto.setDepartmentName(rs.getString(index++));
				dto.setConsPointID(rs.getLong(index++));
				dto.setConsPointNo(rs.getLong(index++));
				dto.setConsPointName(rs.getString(index++));
				dto.setID(rs.getLong(index++));
				dto.setMinSterilizationDate(rs.getDate(index++));
				al.add(dto);
             }
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
             DbUtils.close(rs, stmt);
		}
        // The list is still null if an exception was handled before it was created. It is empty
        // when the batch has no content.
        return al;
    }

	@Override
	public DTODouble getPiecesAndWeight(long cleanroomBatchID, boolean onlyWeight) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
		// Starts at zero so that an empty batch yields 0 pieces and 0.0 weight rather than null.
		// The two queries below only add to these values.
		DTODouble result = new DTODouble(0L, 0L, 0.0, null);
        try {
            // Both sums run twice, once over counted content (quantity rows) and once over scanned
            // content, and are added together. With onlyWeight the first column is dropped, so the
            // weight moves to column 1 and the index logic below must skip the piece count.
            String sqlStatement = (onlyWeight ? "select " : "select sum(QUANTITY), ") +
				" sum(QUANTITY * CBCC.PRODUCTWEIGHT)\n" +
				"  from CLEANROOMBATCHCOUNTCONTENT CBCC\n" +
				"  join CLEANROOMBATCHCUSTOMER C\n" +
				"    on CBCC.CLEANROOMBATCHCUSTOMER_ID = C.CLEANROOMBATCHCUSTOMER_ID\n" +
				" where C.CLEANROOMBATCH_ID = ? ";
             stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cleanroomBatchID);
			rs = stmt.executeQuery();
             if (rs.next()) {
				int index = 1;
				if (!onlyWeight)
					result.setNumber(result.getNumber() + rs.getLong(index++));
				// sum() over no rows is NULL, which getDouble reads as 0.0, so a batch with no
				// counted content adds nothing.
				result.setNumber2(result.getNumber2() + rs.getDouble(index++));
             }
            // Closed here because the same variables are reused for the second query; the finally
            // block only closes the last pair.
            DbUtils.close(rs, stmt);
			sqlStatement = (onlyWeight ? "select " : "select count(1), ") +
				" sum(CBC.PRODUCTWEIGHT)\n" +
				"  from CLEANROOMBATCHCONTENT CBC\n" +
				" where CBC.CLEANROOMBATCH_ID = ? and CBC.INSCANRECORD_ID is not null  ";
			stmt = con.prepareStatement(sqlStatement);
			 stmt.setLong(1, cleanroomBatchID);
			 rs = stmt.executeQuery();
			 if (rs.next()) {
				 int index = 1;
				 if (!onlyWeight)
					result.setNumber(result.getNumber() + rs.getLong(index++));
				 result.setNumber2(result.getNumber2() + rs.getDouble(index++));
			 }
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

}
