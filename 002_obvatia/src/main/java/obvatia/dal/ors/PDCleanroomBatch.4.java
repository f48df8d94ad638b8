package obvatia.dal.ors;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTODouble;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCleanroomBatch extends PersistenceDelegate<CleanroomBatch> implements
		IPDCleanroomBatch {

	@Override
	public List<DTOCleanroomBatch> getCollectionForCleanroomBatchControl(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOCleanroomBatch> dtoCleanroomBatchList = null;
		try {
			String sqlStatement = getSQLSelectAllForDTOCleanroomBatch();
			SelectionCriteria.ConditionObject co = null;

			//Controllo se nella WHERE sono presenti, e se si li rimuovo, i filtri 
			//di tipo esistenza in subquery
			String idCode = null;
			// These three conditions are taken out of sc before getSQLWhere runs, so they are
			// bound by hand below and not a second time by doBindVariables.
			co = sc.getConditionForField("idcode");
			if (co!= null){
				idCode = co.value.toString();
				sc.removeCondition(co);
			}

			String cleanroomBatchID = null;
			co = sc.getConditionForField("CLEANROOMBATCH_ID");
			if (co!= null){
				cleanroomBatchID = co.value.toString();
				sc.removeCondition(co);
			}
			
			String batchNumber = null;
			co = sc.getConditionForField("batchnumber");
			if (co!= null){
				batchNumber = co.value.toString();
				sc.removeCondition(co);
			}
			
			// Se non ho indicato id o batchnumber allora considero lo stato
			List<Object> statusValues = new ArrayList<Object>();
			// Status conditions are consumed only when neither a batch id nor a batch number was
			// given; otherwise they stay in sc and reach getSQLWhere further down.
			if (batchNumber == null && cleanroomBatchID == null) {
				if (sc.getConditionForField("status") != null) {
					sqlStatement = sqlStatement + " AND (";					
					StringBuilder sb = new StringBuilder(sqlStatement);
					while ((co = sc.getConditionForField("status")) != null) {
						ABSUtil.concatenateStringsToStringBuilder(sb, new String[] { "BATCHSTATUS", " = ", "?", " OR " });
						statusValues.add(co.value);
						sc.removeCondition(co);					
					}
					// Each status adds "BATCHSTATUS = ? OR " and the last four characters, the
					// trailing " OR ", are cut before closing the bracket; two statuses give
					// "(BATCHSTATUS = ? OR BATCHSTATUS = ? )".
					sqlStatement = sb.toString()
							.substring(0, sb.toString().length() - 4);
					sqlStatement = sqlStatement + " ) ";					
				}				
			}

			// Se c'è lo stato per OUTSCAN allora filtro sui rispettivi stati
			if ((co = sc.getConditionForField("statusForOutscan")) != null) {
				sqlStatement = sqlStatement
						+ " AND (BATCHSTATUS = 7 OR BATCHSTATUS = 8) ";
				sc.removeCondition(co);
			}

			if (idCode != null)
				sqlStatement = sqlStatement
						+ " AND (CLEANROOMBATCH_ID IN\n"
						+ "       (SELECT CB.CLEANROOMBATCH_ID\n"
						+ "          FROM CLEANROOMBATCH CB, CLEANROOMBATCHCONTENT CBC, UNIQUEITEM UI\n"
						+ "         WHERE UI.Uniqueitem_Id = CBC.UNIQUEITEM_ID\n"
						+ "         AND CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID\n"
						+ "         AND UI.PRIMARYID = ? ))";

			if (cleanroomBatchID != null) {
				sqlStatement = sqlStatement + " AND CB.CLEANROOMBATCH_ID = ? ";
			}

			if (batchNumber != null) {
				sqlStatement = sqlStatement + " AND CB.CLEANROOMBATCHNUMBER = ? ";
			}
			
			SelectionCriteria.ConditionObject cond = null;
 			// Two CREATIONDATE conditions are taken in turn so a range can be expressed, for
 			// example one lower and one upper bound; each adds its own TRUNC comparison, ignoring
 			// the time of day.
 			cond = sc.getAndRemoveCondition("CREATIONDATE");
			Date creationDate1 = null;
 			if(cond!=null){ 
 				creationDate1 = (Date)cond.value;
 				sqlStatement += " and TRUNC(CREATIONDATE) "+getRelationalOperator(cond.relOperator)+" TRUNC(?) ";
 			}

 			cond = sc.getAndRemoveCondition("CREATIONDATE");
			Date creationDate2 = null;
 			if(cond!=null){ 
 				creationDate2 = (Date)cond.value;
 				sqlStatement += " and TRUNC(CREATIONDATE) "+getRelationalOperator(cond.relOperator)+" TRUNC(?) ";
 			}
 			
 			cond = sc.getAndRemoveCondition("cleanroombatchnumber");
			String cleanroomBatchNumber1 = null;
 			if(cond!=null){ 
 				cleanroomBatchNumber1 = cond.value.toString();
 				sqlStatement += " and CLEANROOMBATCHNUMBER "+getRelationalOperator(cond.relOperator)+" TRUNC(?) ";
 			}
 			
 			cond = sc.getAndRemoveCondition("cleanroombatchnumber");
			String cleanroomBatchNumber2 = null;
 			if(cond!=null){ 
 				cleanroomBatchNumber2 = cond.value.toString();
 				sqlStatement += " and CLEANROOMBATCHNUMBER "+getRelationalOperator(cond.relOperator)+" TRUNC(?) ";
 			}
			
 			cond = sc.getAndRemoveCondition("plantDepartment");
			String plantDepartmentID = null;
 			if(cond!=null){ 
 				plantDepartmentID = cond.value.toString();
 				sqlStatement += " and PLANTDEPARTMENT_ID "+getRelationalOperator(cond.relOperator)+" TRUNC(?) ";
 			}
 			
 			cond = sc.getAndRemoveCondition("distributionPoint");
			String distributionPointID = null;
 			if(cond!=null){ 
 				distributionPointID = String.valueOf(cond.value);
 				sqlStatement += " and exists \n (select 1 \n"+
						"          from CLEANROOMBATCHCUSTOMER CBC \n"+
						"         where CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID \n"+
						"           and CBC.DISTRIBUTIONPOINT_LINK_ID = ?) ";
 			}
 			
			cond = sc.getAndRemoveCondition("consumptionPointProofOfVisit"); 
			String proofOfVisit = null;
			if (cond!=null) {
				proofOfVisit = String.valueOf(cond.value);
				sqlStatement += " and exists\n" +
						" (select 1\n" +
						"          from CLEANROOMBATCHCUSTOMER CBC, DISTRIBUTIONPOINT DP\n" +
						"         where CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID\n" +
						"           and CBC.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID\n" +
						"           and DP.Proofofvisitbarcode = ?) ";  
			}

			cond = sc.getAndRemoveCondition("DELIVERYDATE");
			Date deliveryDate1 = null;
			String date1Operator = null;
 			if(cond!=null){
 				deliveryDate1 = (Date)cond.value;
 				date1Operator = getRelationalOperator(cond.relOperator);
 			}
 			
 			cond = sc.getAndRemoveCondition("DELIVERYDATE");
			Date deliveryDate2 = null;
			String date2Operator = null;
 			if(cond!=null){
 				deliveryDate2 = (Date)cond.value;
 				date2Operator = getRelationalOperator(cond.relOperator);
 			}
 			
 			cond = sc.getAndRemoveCondition("CUSTOMER"); 
 			long customerNumber1 = -1;
			String customerNumber1Operator = null;
 			if(cond!=null){ 
 				// The cast needs the condition value to be a Long here and an Integer for
 				// ROUTENUMBER; any other type throws ClassCastException.
 				customerNumber1 = (Long)cond.value;
 				customerNumber1Operator = getRelationalOperator(cond.relOperator);
 			}

 			cond = sc.getAndRemoveCondition("CUSTOMER"); 
 			long customerNumber2 = -1;
 			String customerNumber2Operator = null;
 			if(cond!=null){
 				customerNumber2 = (Long)cond.value;
 				customerNumber2Operator = getRelationalOperator(cond.relOperator);
 			}
 			
 			cond = sc.getAndRemoveCondition("ROUTENUMBER"); 
			long routeNumber1 = -1;
 			String routeNumber1Operator = null;
 			if(cond!=null){
 				routeNumber1 = (Integer)cond.value;
 				routeNumber1Operator = getRelationalOperator(cond.relOperator);
 			}
 			
 			cond = sc.getAndRemoveCondition("ROUTENUMBER");
 			long routeNumber2 = -1;
 			String routeNumber2Operator = null;
 			if(cond!=null){
 				routeNumber2 = (Integer)cond.value;
 				routeNumber2Operator = getRelationalOperator(cond.relOperator);
 			}
 			
 			// subquery per piu filtri
 			if ( (deliveryDate1 != null && deliveryDate2 != null)) {
 				sqlStatement += " and exists "+
       										"       (select 1"+
      										"           from CLEANROOMBATCHCUSTOMER CBC"+
      										"          where CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID "+
      										" and CBC.DELIVERYDATE "+date1Operator+" ? "+
      										" and CBC.DELIVERYDATE "+date2Operator+" ? "+
 											(distributionPointID!=null?"and CBC.DISTRIBUTIONPOINT_LINK_ID =  ? ":"") +
      										")";
 			}
 			
 			// subquery per piu filtri
			if ( (customerNumber1 >0 && customerNumber2 > 0) ) {
				sqlStatement += " and exists "+
				"       ( select 1 "+
				"\tfrom CLEANROOMBATCHCUSTOMER CBC, "+
				"\tDISTRIBUTIONPOINT_LINK DP, "+
				"\tDEPARTMENT_LINK        D, "+
				"\tCUSTOMER_LINK          C "+
				"  where CBC.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_LINK_ID "+
				"  and DP.DEPARTMENT_LINK_ID = D.DEPARTMENT_LINK_ID "+
				"  and C.CUSTOMER_ID = D.CUSTOMER_LINK_ID "+
				"  and CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID "+
				" \t\t\t\t\tand C.CUSTOMERNUMBER "+customerNumber1Operator+" ? "+
				" \t\t\t\t\tand C.CUSTOMERNUMBER "+customerNumber2Operator+" ? )";  
			}

			// subquery per piu filtri
			if ((routeNumber1 > 0 && routeNumber2 > 0) ) {
				sqlStatement += " and exists "+
				"       ( select 1 "+
				"\tfrom CLEANROOMBATCHCUSTOMER CBC, "+
				"\tROUTE R  where CBC.DELIVERYROUTE_ID = R.ROUTE_ID "+
				"  and CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID "+
				" \t\t\t\t\tand R.ROUTENUMBER "+routeNumber1Operator+" ? "+
				" \t\t\t\t\tand R.ROUTENUMBER "+routeNumber2Operator+" ? )";
			}
 			
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			// Placeholders are filled strictly in the order their SQL fragments were appended
			// above; adding a filter means adding its binding at the same position below, or every
			// later value shifts onto the wrong parameter.
			stmt = con.prepareStatement(sqlStatement);
			int i = 1;
			long languageID = getSession().getCurrentLanguage().getID();
			// The base query from getSQLSelectAllForDTOCleanroomBatch carries two language
			// placeholders ahead of any filter, so filter binding always starts at index 3.
			stmt.setLong(i++, languageID);
			stmt.setLong(i++, languageID);
			// bound in the same order as the placeholders were appended
			for (Object statusValue : statusValues) {
				stmt.setObject(i++, statusValue);
			}
			if (idCode != null) {
				stmt.setString(i++, idCode);
			}
			if (cleanroomBatchID != null) {
				// The id and batch number arrive as strings from the condition value and must
				// parse as long, otherwise NumberFormatException escapes, since only SQLException
				// is caught.
				stmt.setLong(i++, Long.parseLong(cleanroomBatchID));
			}
			if (batchNumber!= null) {				
				stmt.setLong(i++, Long.parseLong(batchNumber));
			}
			if (creationDate1!=null)
 				stmt.setDate(i++, creationDate1); 
 			if (creationDate2!=null)
 				stmt.setDate(i++, creationDate2);
 			if (cleanroomBatchNumber1!=null)
 				stmt.setLong(i++, Long.parseLong(cleanroomBatchNumber1)); 
 			if (cleanroomBatchNumber2!=null)
 				stmt.setLong(i++, Long.parseLong(cleanroomBatchNumber2));
 			if (plantDepartmentID!=null)
 				stmt.setLong(i++, Long.parseLong(plantDepartmentID)); 
 			if (distributionPointID!=null)
 				stmt.setLong(i++, Long.parseLong(distributionPointID));
 			if (proofOfVisit!=null)
 				stmt.setString(i++, proofOfVisit); 
 			if ( (deliveryDate1!=null && deliveryDate2!=null)) {
				stmt.setDate(i++, deliveryDate1); 
				stmt.setDate(i++, deliveryDate2);
				if (distributionPointID!=null)
	 				stmt.setLong(i++, Long.parseLong(distributionPointID));
 			}

  			if ((customerNumber1 > 0 && customerNumber2 > 0) ) {
  				stmt.setLong(i++, customerNumber1);
  				stmt.setLong(i++, customerNumber2);
  			}

  			if ((routeNumber1 > 0 && routeNumber2 > 0)) {
  				stmt.setLong(i++, routeNumber1);
  				stmt.setLong(i++, routeNumber2);
  			}

  			// Remaining generic conditions are bound last, continuing from index i, matching
  			// getSQLWhere being appended at the end of the statement.
  			if (sqlWhere != null) 
				doBindVariables(i, stmt, sc);

			rs = stmt.executeQuery();

			// The fetch size is used only as the initial capacity of the list.
			dtoCleanroomBatchList = new ArrayList<DTOCleanroomBatch>(rs.getFetchSize());

			while (rs.next()) {

				int index = 1;
				DTOCleanroomBatch cleanroomBatchDTO = new DTOCleanroomBatch(rs.getLong(index++));
				cleanroomBatchDTO.setBatchNumber(rs.getLong(index++));
				cleanroomBatchDTO.setCreationDate(rs.getTimestamp(index++));
				cleanroomBatchDTO.setCreationUserName(rs.getString(index++));
				cleanroomBatchDTO.setPlantDepartmentCode(rs.getString(index++));
				cleanroomBatchDTO.setPlantDepartmentDescription(rs.getString(index++));
				cleanroomBatchDTO.setBatchStatus(rs.getInt(index++));
				
				// getLong returns 0 for a NULL column, so wasNull is checked before loading
				// compartment details; the id is stored either way.
				long id = rs.getLong(index++);
				cleanroomBatchDTO.setMachineCompartmentID(id);
				if (!rs.wasNull()) {
					loadMachineCompartmentInfo(con, cleanroomBatchDTO, id);
					
				} 
				cleanroomBatchDTO.setClosedUser(rs.getString(index++));
				cleanroomBatchDTO.setClosedDate(rs.getTimestamp(index++));
				cleanroomBatchDTO.setWashingUser(rs.getString(index++));
				cleanroomBatchDTO.setWashingDate(rs.getTimestamp(index++));
				cleanroomBatchDTO.setDryingUser(rs.getString(index++));
				cleanroomBatchDTO.setDryingDate(rs.getTimestamp(index++));
				cleanroomBatchDTO.setFoldingUser(rs.getString(index++));
				cleanroomBatchDTO.setFoldingDate(rs.getTimestamp(index++));
				cleanroomBatchDTO.setOutOfCleanroomUser(rs.getString(index++));
				cleanroomBatchDTO.setOutOfCleanroomDate(rs.getTimestamp(index++));
				cleanroomBatchDTO.setCompletionUser(rs.getString(index++));
				cleanroomBatchDTO.setCompletionDate(rs.getTimestamp(index++));
				cleanroomBatchDTO.setRejectedEmployee(rs.getString(index++));
				cleanroomBatchDTO.setRejectedDate(rs.getTimestamp(index++));
				cleanroomBatchDTO.setInternalBatchCardID(rs.getLong(index++));
				cleanroomBatchDTO.setBatchCardPrintedDate(rs.getTimestamp(index++));
				cleanroomBatchDTO.setRemark(rs.getString(index++));
				cleanroomBatchDTO.setWashingProcessDescription(rs.getString(index++));
				cleanroomBatchDTO.setWashingProcessID(rs.getLong(index++));
				cleanroomBatchDTO.setBatchCardEmployeeName(rs.getString(index++));
				cleanroomBatchDTO.setBatchCardEmployeeID(rs.getLong(index++));
				cleanroomBatchDTO.setRejectedReasonDescription(rs.getString(index++));
				cleanroomBatchDTO.setClonedBatchNumber(rs.getLong(index++));
				cleanroomBatchDTO.setWashingProcessDuration(rs.getInt(index++));
				// The repair flag is true only for the exact string "Y"; NULL or any other value
				// means false.
				cleanroomBatchDTO.setRepairBatch("Y".equals(rs.getString(index++)));
				cleanroomBatchDTO.setCancelledEmployee(rs.getString(index++));
				cleanroomBatchDTO.setCancelledDate(rs.getTimestamp(index++));

				AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale());
				cleanroomBatchDTO
						.setLastUpdatedWorkstationDesc(rs.getString(index++));
				cleanroomBatchDTO.setSystemUserID(rs.getLong(index++));
				cleanroomBatchDTO.setTimestamp(rs.getTimestamp(index++));

				// Faccio la getMin tra data massima prevista di sterilizzazione
				// contenuto e dintorni
				Date minContentDate = rs.getDate(index++);
				
				// Data minima usabile del conteggio del batch
				Date minCountContentDate = rs.getDate(index++);
				
				// The minimum sterilization date is the earlier of the two dates, and either one
				// may be null.
				Date minSterilizationDate = ABSUtil.getMinDateAcceptNull(minContentDate, minCountContentDate);

				cleanroomBatchDTO.setMinSterilizationDate(minSterilizationDate);

				// For every row further queries run for pieces, weight, route, delivery date and
				// container number, so the cost grows with the number of batches returned.
				DTODouble quantityAndWeightForBatch = getPiecesAndWeight(cleanroomBatchDTO.getID(), false);
				cleanroomBatchDTO.setBatchQuantity(quantityAndWeightForBatch.getNumber());
				cleanroomBatchDTO.setBatchWeight(quantityAndWeightForBatch.getNumber2());
				loadRoute(con, cleanroomBatchDTO);
				loadDeliveryDate(con, cleanroomBatchDTO);
				loadCustomerContainerNumber(con, cleanroomBatchDTO);
				dtoCleanroomBatchList.add(cleanroomBatchDTO);
			}

		} catch (SQLException e) {			
			// After a SQLException the method returns whatever the list holds at that point, null
			// if the failure came before the query ran.
			ExceptionHandlerServer.handle(e);
		} finally {
			// Only the result set and statement are closed here; the connection belongs to the
			// current Transaction.
			DbUtils.close(rs, stmt);
		}
		return dtoCleanroomBatchList;
	}


	/**
	 * Delegates to the superclass; it yields null when no generic conditions are left in sc, and
	 * then nothing is appended.
	 */
	@Override
	public String getSQLWhere(SelectionCriteria sc) {
		return super.getSQLWhere(sc);
	}

	@Override
	public void doBindVariables(PreparedStatement stmt, SelectionCriteria sc) throws SQLException {
		super.doBindVariables(stmt, sc);
	}

	
}
