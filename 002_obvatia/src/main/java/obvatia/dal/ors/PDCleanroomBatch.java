package obvatia.dal.ors;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.ors.Cart;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.MachineCompartment;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.product.WashingProcess;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCleanroomBatch
extends PersistenceDelegate<CleanroomBatch>
implements IPDCleanroomBatch {

    private IPDSizeDefinition pdSizeDefinition;

	/**
	 * Each SQL text is built once per instance and stored in the fields the base class uses for
	 * create, store, remove, load and lock.
	 */
	public PDCleanroomBatch() {
       CREATE = getSQLInsert();
       STORE = getSQLUpdate();
       REMOVE = getSQLDelete();
       LOAD = getSQLSelectOneRecord();
       LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }


    /**
     * This base query joins batch, content and non-pool item. One of the conditions below is
     * appended to it, and the two placeholders take the batch statuses to exclude.
     */
    private static final String sqlWearerInvInBatch =
            "select 1\n" +
            "from CLEANROOMBATCH CB, CLEANROOMBATCHCONTENT CBC, UNIQUEITEM UI, UNIQUEITEMNONPOOL UINP\n" +
            "where CB.CLEANROOMBATCH_ID=CBC.CLEANROOMBATCH_ID\n" +
            "and CB.BATCHSTATUS not in (?,?)\n" +
            "and CBC.UNIQUEITEM_ID=UI.UNIQUEITEM_ID \n" +
            "and UI.UNIQUEITEM_ID=UINP.UNIQUEITEM_ID\n";
      // where condition per search field, selected by index
      private static String[] sqlForBatchWhere = new String[] {
          " and UINP.WEARERINVENTORY_ID=?",
          " and UINP.WEAREREMPLOYMENT_ID=?",
          " and UI.UNIQUEITEM_ID=?",
      };

    /**
     * Reports whether any of the given ids appears in a batch whose status is not one of the two
     * excluded values. Each id is tried in turn with the same statement, and the search stops at
     * the first match. An empty id array returns false.
     */
    @Override
    public boolean isWearerInventoryInBatch(String strSearchField,
        long[] searchIds) throws ServerArchipelException {
      // identify searchField by index
     int condition = 0; //wearerInventory
     if (strSearchField.equalsIgnoreCase("wearerInventory")) {
        condition = 0;
     } else if (strSearchField.equalsIgnoreCase("wearerEmployment")) {
         condition = 1;
     } else if (strSearchField.equalsIgnoreCase("UNIQUEITEM_ID")) {
         condition = 2;
     } else {
        condition = -1; // none
     }
     Connection con = Transaction.getConnection();
     PreparedStatement stmt = null;
     ResultSet rs = null;
     boolean result = false;
    // try with one where condition
    String sql = sqlWearerInvInBatch + sqlForBatchWhere[condition];
    try {
        stmt = con.prepareStatement(sql);
        for (long idField : searchIds){
            // The index restarts at 1 for each id because the statement is reused with fresh
            // bindings.
            int i = 1;
            // Statuses 2 and 3 fill the "not in (?,?)" placeholders and are set again on every
            // pass, so each loop run binds all three parameters in order.
            stmt.setInt(i++, 2); // excluded batch status
            stmt.setInt(i++, 3); // excluded batch status
            stmt.setLong(i++, idField); //wID
            rs = stmt.executeQuery();
            result = rs.next(); // if result true return
            // Returning here leaves rs open until the finally block closes it. Result sets from
            // earlier, non-matching ids are closed in the loop.
            if (result) return result;
            DbUtils.close(rs);
        }
    }
    catch (SQLException e) {
       // A SQL failure is passed to the handler; if the handler does not throw, false is returned.
       ExceptionHandlerServer.handle(e);
    }
    finally {
       DbUtils.close(rs, stmt);
    }
    return result;
}

    /**
     * Returns a collection of the records matching the selection criteria.
     */
    @Override
    public ArrayList<CleanroomBatch> getCollection(SelectionCriteria sc)
          throws ServerArchipelException {
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt=null;
	    ResultSet rs = null;
        ArrayList<CleanroomBatch> al = null;
        try  {
            String sqlStatement = getSQLSelectAll();
            SelectionCriteria.ConditionObject co = null;
            
            String idCode = null;
    		co = sc.getConditionForField("idcode");
    		if (co != null) {
    			idCode = co.value.toString();
    			// The id code condition is removed here so that getSQLWhere does not also build a
    			// clause and a bind for it.
    			sc.removeCondition(co);
    		}
    		// When an id code is given, the status conditions are left in the criteria and are not
    		// turned into the OR group. The id code then replaces the status filter as the main
    		// restriction.
    		if (idCode == null) {
	    		sqlStatement = sqlStatement + " AND (";
	    		StringBuilder sb = new StringBuilder(sqlStatement);
	    		co = sc.getConditionForField("status");
	    		
	            while (co != null) {
	            	// Each status value is parsed to a long before being written into the SQL
	            	// text, so a value that is not numeric throws and never reaches the statement.
	            	// The value is inlined rather than bound, so only numeric text can pass.
	            	ABSUtil.concatenateStringsToStringBuilder(sb, new String[] {"BATCHSTATUS", " = ", String.valueOf(Long.parseLong(co.value.toString().trim())), " OR "});
	            	sc.removeCondition(co);
	            	co = sc.getConditionForField("status");
	            }
	            // Each status condition appends " OR ", so the last four characters are that
	            // trailing separator and are cut off here. With statuses 1 and 4 the text becomes
	            // "BATCHSTATUS = 1 OR BATCHSTATUS = 4". If no status condition is present, the cut
	            // removes the " AND (" just added instead, which changes the statement.
	            sqlStatement = sb.toString().substring(0, sb.toString().length() - 4);
	            
	            sqlStatement = sqlStatement + " ) ";
    		}
            if (idCode != null) {
            	sqlStatement = sqlStatement + 
            		" AND (CLEANROOMBATCHNUMBER = ? OR CLEANROOMBATCH_ID IN\n" +
            		"       (SELECT CB.CLEANROOMBATCH_ID\n" +
            		"          FROM CLEANROOMBATCH CB, CLEANROOMBATCHCONTENT CBC, UNIQUEITEM UI\n" +
            		"         WHERE UI.Uniqueitem_Id = CBC.UNIQUEITEM_ID\n" + 
            		"         AND CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID\n" +
            		"         AND UI.PRIMARYID = ?\n" +
            		"         ))";
            }

            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere!=null) {
               sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);
            int i=1;
            // These two binds must come before doBindVariables because the id code placeholders
            // appear in the SQL ahead of the generic where clause. The same code is matched
            // against the batch number and against an item's primary id.
            if (idCode != null) {
            	stmt.setString(i++, idCode);
            	stmt.setString(i++, idCode);
            }
            if (sqlWhere!=null) {
               doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            // getFetchSize is only a driver hint, used here as the starting capacity, not a row
            // count.
            al = new ArrayList<CleanroomBatch>(rs.getFetchSize());
            while (rs.next()) {
               long id = rs.getLong(1); // retrieve id
               // Column 1 holds the id, already read above, so mapping starts at column 2. The
               // column order must match getSQLSelectAll exactly.
               int index = 1;
               index++; // id
             CleanroomBatch cleanroombatch = new CleanroomBatch(id);

                 cleanroombatch.setBusinessUnit(
                     new BusinessUnit(rs.getLong(index++))
                );

                 cleanroombatch.setPlantDepartment(
                     new PlantDepartment(rs.getLong(index++))
                 );

                 cleanroombatch.setCleanRoomBatchNumber(
                     rs.getLong(index++)
                );

                 cleanroombatch.setBatchStatus(
                     rs.getInt(index++)
                 );

                 cleanroombatch.setCreationDate(
                     rs.getTimestamp(index++)
                 );

                 cleanroombatch.setClosingDate(
                     rs.getTimestamp(index++)
                 );

                 cleanroombatch.setRemark(
                     rs.getString(index++)
                );

                 long treatmentTypeId = rs.getLong(index++); // treatmentType
                 // For a nullable link, wasNull is checked right after getLong, because getLong
                 // returns 0 for SQL NULL. A NULL becomes a null reference rather than an object
                 // with id 0.
                 if (rs.wasNull()) {
                    cleanroombatch.setTreatmentType(null);
                 } else {
                    cleanroombatch.setTreatmentType(
                        new TreatmentType(treatmentTypeId)
                    );
                 }

                 cleanroombatch.setWorkstation(
                     new Workstation(rs.getLong(index++))
                );

                 long rejectionReasonCodeId = rs.getLong(index++); // rejectionCode
                 if (rs.wasNull()) {
                    cleanroombatch.setRejectionReasonCode(null);
                 } else {
                    cleanroombatch.setRejectionReasonCode(
                        new ReasonCode(rejectionReasonCodeId)
                    );
                 }

                 cleanroombatch.setCharacteristicsFile(
                     rs.getString(index++)
                );

                 cleanroombatch.setCreationUser(
                     rs.getLong(index++)
                 );

                 cleanroombatch.setClosingUser(
                     rs.getLong(index++)
                 );

                 long closingWorkstationId = rs.getLong(index++); // closing Workstation
                 if (rs.wasNull()) {
                    cleanroombatch.setClosingWorkstation(null);
                 } else {
                    cleanroombatch.setClosingWorkstation(
                        new Workstation(closingWorkstationId)
                    );
                 }

                 cleanroombatch.setCompletionUser(
                     rs.getLong(index++)
                 );

                 cleanroombatch.setCompletionDate(
                     rs.getTimestamp(index++)
                );

                 long completionWorkstationId = rs.getLong(index++); // completion workstation
                 if (rs.wasNull()) {
                    cleanroombatch.setCompletionWorkstation(null);
                 } else {
                    cleanroombatch.setCompletionWorkstation(
                        new Workstation(completionWorkstationId)
                    );
                 }

                 cleanroombatch.setWashCycleNumber(
                     rs.getString(index++)
                );

                 long cartId = rs.getLong(index++); // cart
                 if (rs.wasNull()) {
                    cleanroombatch.setInternalCart(null);
                 } else {
                    cleanroombatch.setInternalCart(
                        new Cart(cartId)
                    );
                 }

                 long machineCompartmentId = rs.getLong(index++); // machineCompartment
                 if (rs.wasNull()) {
                    cleanroombatch.setMachineCompartment(null);
                 } else {
                    cleanroombatch.setMachineCompartment(
                        new MachineCompartment(machineCompartmentId)
                    );
                 }

                 long washingProcessId = rs.getLong(index++); // washingProcess
                 if (rs.wasNull()) {
                    cleanroombatch.setWashingProcess(null);
                 } else {
                    cleanroombatch.setWashingProcess(
                        new WashingProcess(washingProcessId)
                    );
                 }

                 // Only the exact string "Y" marks a repair batch; NULL or any other value gives
                 // false.
                 cleanroombatch.setRepairBatch(
                     "Y".equals(rs.getString(index++))
                );

                 long rejectedEmployeeId = rs.getLong(index++); // rejected employee
                 if (rs.wasNull()) {
                    cleanroombatch.setRejectedEmployee(null);
                 } else {
                    cleanroombatch.setRejectedEmployee(
                        new Employee(rejectedEmployeeId)
                    );
                 }

                 cleanroombatch.setRejectedDate(
                     rs.getTimestamp(index++)
                );

                 cleanroombatch.setWashedUser(
                     rs.getLong(index++)
                 );

                 cleanroombatch.setWashedDate(
                     rs.getTimestamp(index++)
                );

                 cleanroombatch.setDriedUser(
                     rs.getLong(index++)
                 );

                 cleanroombatch.setDriedDate(
                     rs.getTimestamp(index++)
                );

                 long batchCardPrintedEmployeeId = rs.getLong(index++); // batch card printed
                 if (rs.wasNull()) {
                    cleanroombatch.setBatchCardPrintedEmployee(null);
                 } else {
                    cleanroombatch.setBatchCardPrintedEmployee(
                        new Employee(batchCardPrintedEmployeeId)
                    );
                 }

                 cleanroombatch.setBatchCardPrintedDate(
                     rs.getTimestamp(index++)
                );

                 cleanroombatch.setFoldedUser(
                     rs.getLong(index++)
                 );

                 cleanroombatch.setFoldedDate(
                     rs.getTimestamp(index++)
                );

                 cleanroombatch.setOutOfCleanroomUser(
                     rs.getLong(index++)
                 );

                 cleanroombatch.setOutOfCleanroomDate(
                     rs.getTimestamp(index++)
                );

                 long clonedFromBatchId = rs.getLong(index++); // cloned from batch
                 if (rs.wasNull()) {
                    cleanroombatch.setClonedFromBatch(null);
                 } else {
                    cleanroombatch.setClonedFromBatch(
                        new CleanroomBatch(clonedFromBatchId)
                    );
                 }

                 long linkedId = rs.getLong(index++); // cancelled employee
                 if (!rs.wasNull()) {
                    cleanroombatch.setCancelledEmployee(new Employee(linkedId));
                 } else {
                    cleanroombatch.setCancelledEmployee(null);
                 }

                 cleanroombatch.setCancelledDate(
                     rs.getTimestamp(index++)
                );
                 
                 // Unlike loadInfo, these three links are only set when the value is non-null. A
                 // NULL leaves whatever the new object started with.
                 linkedId = rs.getLong(index++); // last updated workstation
                 if (!rs.wasNull()) {
                	cleanroombatch.setLastUpdatedWorkstation(
                      new Workstation(linkedId));
                 }
                 linkedId = rs.getLong(index++); // creation employee
                 if (!rs.wasNull()) {
                	cleanroombatch.setCreationEmployee(
                      new Employee(linkedId));
                 }
                 linkedId = rs.getLong(index++); // closing employee
                 if (!rs.wasNull()) {
                	cleanroombatch.setClosingEmployee(
                      new Employee(linkedId));
                 }

                 cleanroombatch.setSystemUserID(
                     rs.getLong(index++)
                  );

                 cleanroombatch.setTimestamp(
                     rs.getTimestamp(index++)
                );
                al.add(cleanroombatch);
            }
        } catch (Exception e) {
           // Every exception, including parse errors from the status values, goes to the handler.
           // If the handler returns, al may still be null or only partly filled.
           ExceptionHandlerServer.handle(e);
        } finally {
           // Closing has its own try so that a close failure is passed to the handler and does not
           // hide the original exception.
           try {
              DbUtils.close(rs, stmt);
           } catch (Exception e) {
        	   ExceptionHandlerServer.handle(e);
           }
        }
        return al;
    }

    /**
     * Loads the instance data from a database row to the instance fields.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, CleanroomBatch cleanroombatch)
        throws Exception {
        int index = 1;
        ResultSet rs = null;
        try {
            stmt.setLong(index++, cleanroombatch.getID()); // objectid
            rs = stmt.executeQuery();
            // An id with no row is reported as a SQLException carrying the NO_DATA_FOUND code, so
            // callers can tell a missing row apart from other failures.
            if (!rs.next()) {
               // no record found for this id
               throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            // Column 1 is the id that was bound, so reading starts at column 2.
            index = 2; // index starting with 2 to skip id

                 cleanroombatch.setBusinessUnit(
                     new BusinessUnit(rs.getLong(index++))
                );

                 cleanroombatch.setPlantDepartment(
                     new PlantDepartment(rs.getLong(index++))
                 );

                 cleanroombatch.setCleanRoomBatchNumber(
                     rs.getLong(index++)
                );

                 cleanroombatch.setBatchStatus(
                     rs.getInt(index++)
                 );

                 cleanroombatch.setCreationDate(
                     rs.getTimestamp(index++)
                 );

                 cleanroombatch.setClosingDate(
                     rs.getTimestamp(index++)
                 );

                 cleanroombatch.setRemark(
                     rs.getString(index++)
                );

                 long treatmentTypeId = rs.getLong(index++); // treatmentType
                 if (rs.wasNull()) {
                    cleanroombatch.setTreatmentType(null);
                 } else {
                    cleanroombatch.setTreatmentType(
                        new TreatmentType(treatmentTypeId)
                    );
                 }

                 cleanroombatch.setWorkstation(
                     new Workstation(rs.getLong(index++))
                );

                 long rejectionReasonCodeId = rs.getLong(index++); // rejectionCode
                 if (rs.wasNull()) {
                    cleanroombatch.setRejectionReasonCode(null);
                 } else {
                    cleanroombatch.setRejectionReasonCode(
                        new ReasonCode(rejectionReasonCodeId)
                    );
                 }

                 cleanroombatch.setCharacteristicsFile(
                     rs.getString(index++)
                );

                 cleanroombatch.setCreationUser(
                     rs.getLong(index++)
                 );

                 cleanroombatch.setClosingUser(
                     rs.getLong(index++)
                 );

                 long closingWorkstationId = rs.getLong(index++); // closing Workstation
                 if (rs.wasNull()) {
                    cleanroombatch.setClosingWorkstation(null);
                 } else {
                    cleanroombatch.setClosingWorkstation(
                        new Workstation(closingWorkstationId)
                    );
                 }

                 cleanroombatch.setCompletionUser(
                     rs.getLong(index++)
                 );

                 cleanroombatch.setCompletionDate(
                     rs.getTimestamp(index++)
                );

                 long completionWorkstationId = rs.getLong(index++); // completion workstation
                 if (rs.wasNull()) {
                    cleanroombatch.setCompletionWorkstation(null);
                 } else {
                    cleanroombatch.setCompletionWorkstation(
                        new Workstation(completionWorkstationId)
                    );
                 }

                 cleanroombatch.setWashCycleNumber(
                     rs.getString(index++)
                );

                 long cartId = rs.getLong(index++); // cart
                 if (rs.wasNull()) {
                    cleanroombatch.setInternalCart(null);
                 } else {
                    cleanroombatch.setInternalCart(
                        new Cart(cartId)
                    );
                 }

                 long machineCompartmentId = rs.getLong(index++); // machineCompartment
                 if (rs.wasNull()) {
                    cleanroombatch.setMachineCompartment(null);
                 } else {
                    cleanroombatch.setMachineCompartment(
                        new MachineCompartment(machineCompartmentId)
                    );
                 }

                 long washingProcessId = rs.getLong(index++); // washingProcess
                 if (rs.wasNull()) {
                    cleanroombatch.setWashingProcess(null);
                 } else {
                    cleanroombatch.setWashingProcess(
                        new WashingProcess(washingProcessId)
                    );
                 }

                 cleanroombatch.setRepairBatch(
                     "Y".equals(rs.getString(index++))
                );

                 long rejectedEmployeeId = rs.getLong(index++); // rejected employee
                 if (rs.wasNull()) {
                    cleanroombatch.setRejectedEmployee(null);
                 } else {
                    cleanroombatch.setRejectedEmployee(
                        new Employee(rejectedEmployeeId)
                    );
                 }

                 cleanroombatch.setRejectedDate(
                     rs.getTimestamp(index++)
                );

                 cleanroombatch.setWashedUser(
                     rs.getLong(index++)
                 );

                 cleanroombatch.setWashedDate(
                     rs.getTimestamp(index++)
                );


                 cleanroombatch.setDriedUser(
                     rs.getLong(index++)
                 );

                 cleanroombatch.setDriedDate(
                     rs.getTimestamp(index++)
                );

                 long batchCardPrintedEmployeeId = rs.getLong(index++); // batch card printed
                 if (rs.wasNull()) {
                    cleanroombatch.setBatchCardPrintedEmployee(null);
                 } else {
                    cleanroombatch.setBatchCardPrintedEmployee(
                        new Employee(batchCardPrintedEmployeeId)
                    );
                 }

                 cleanroombatch.setBatchCardPrintedDate(
                     rs.getTimestamp(index++)
                );

                 cleanroombatch.setFoldedUser(
                     rs.getLong(index++)
                 );

                 cleanroombatch.setFoldedDate(
                     rs.getTimestamp(index++)
                );

                 cleanroombatch.setOutOfCleanroomUser(
                     rs.getLong(index++)
                 );

                 cleanroombatch.setOutOfCleanroomDate(
                     rs.getTimestamp(index++)
                );

                 long clonedFromBatchId = rs.getLong(index++); // cloned from batch
                 if (rs.wasNull()) {
                    cleanroombatch.setClonedFromBatch(null);
                 } else {
                    cleanroombatch.setClonedFromBatch(
                        new CleanroomBatch(clonedFromBatchId)
                    );
                 }

                 long linkedId = rs.getLong(index++); // cancelled employee
                 if (!rs.wasNull()) {
                    cleanroombatch.setCancelledEmployee(new Employee(linkedId));
                 } else {
                    cleanroombatch.setCancelledEmployee(null);
                 }

                 cleanroombatch.setCancelledDate(
                     rs.getTimestamp(index++)
                );
                 // Here a NULL explicitly clears the link, so reloading an existing object does
                 // not keep a stale value.
                 linkedId = rs.getLong(index++); // last updated workstation
                 if (!rs.wasNull()) {
                	cleanroombatch.setLastUpdatedWorkstation(
                      new Workstation(linkedId));
                 } else {
                	cleanroombatch.setLastUpdatedWorkstation(
                      null);
                 }
                 linkedId = rs.getLong(index++); // creation employee
                 if (!rs.wasNull()) {
                	cleanroombatch.setCreationEmployee(
                      new Employee(linkedId));
                 } else {
                	 cleanroombatch.setCreationEmployee(null);
                 }
                 linkedId = rs.getLong(index++); // closing employee
                 if (!rs.wasNull()) {
                	cleanroombatch.setClosingEmployee(
                      new Employee(linkedId));
                 } else {
                	 cleanroombatch.setClosingEmployee(null);
                 }

                 cleanroombatch.setSystemUserID(
                     rs.getLong(index++)
                  );

                 cleanroombatch.setTimestamp(
                     rs.getTimestamp(index++)
                );
        } finally {
           DbUtils.close(rs);
        }
    }


    /**
     * Loads full data only for the linked objects that are set; links left null are skipped. Other
     * links, such as treatment type or the closing workstation, are not loaded here.
     */
    @Override
    public void loadDetails(CleanroomBatch cleanroombatch)
       throws ServerArchipelException {
           if (cleanroombatch.getWashingProcess()!=null) {
              genericLoadInfo(cleanroombatch.getWashingProcess());
           }
           if (cleanroombatch.getMachineCompartment()!=null) {
              genericLoadInfo(cleanroombatch.getMachineCompartment());
           }
           if (cleanroombatch.getBatchCardPrintedEmployee()!=null) {
              genericLoadInfo(cleanroombatch.getBatchCardPrintedEmployee());
           }
           if (cleanroombatch.getCancelledEmployee()!=null) {
               genericLoadInfo(cleanroombatch.getCancelledEmployee());
            }
           if (cleanroombatch.getRejectedEmployee()!=null) {
               genericLoadInfo(cleanroombatch.getRejectedEmployee());
            }
           if (cleanroombatch.getCreationEmployee() != null) {
                  genericLoadInfo(cleanroombatch.getCreationEmployee());
            }
           if (cleanroombatch.getInternalCart()!=null) {
               genericLoadInfo(cleanroombatch.getInternalCart());
            }
    }
}
