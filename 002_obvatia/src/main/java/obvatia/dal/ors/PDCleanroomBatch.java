/*
 * Reads and writes cleanroom batches in the CLEANROOMBATCH table over plain JDBC, together with
 * the content, customer and count tables that hang off a batch. The constructor puts the generic
 * insert, update, delete, single-row select and row-lock statements into fields inherited from
 * PersistenceDelegate. create and store share createOrStore, which binds the object's fields in
 * the exact column order of those statements, while loadInfo and getCollection read rows back in
 * the matching select order. The rest are targeted updates that move batches between statuses and
 * stamp the session user, workstation and current time, searches that build DTOCleanroomBatch
 * lists and then run several small follow-up queries per row, and yes/no validation queries used
 * while scanning garments. Most methods pass a caught SQLException to
 * ExceptionHandlerServer.handle (a few use ExceptionHandler.handle) and, if that call returns,
 * fall through to a default result such as null, false, -1, 0 or "".
 */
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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import obvatia.dto.DTODouble;
import obvatia.dto.ors.DTOCleanroomBatchContent;
import obvatia.bl.session.AppServer;
import obvatia.dto.ors.DTOCleanroomBatch;
import java.sql.Date;
import obvatia.exceptions.WarningException;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.util.ExceptionHandler;

/**
 * Spring repository bean that maps CleanroomBatch objects to rows. Every method takes its
 * connection from Transaction.getConnection() and never closes it; each method closes only the
 * statements and result sets it opens itself, so the surrounding transaction owns the connection
 * and its commit or rollback.
 */
@Repository
public final class PDCleanroomBatch
extends PersistenceDelegate<CleanroomBatch>
implements IPDCleanroomBatch {

	/**
	 * Size definition persistence delegate, used to look up the size star ID.
	 */
    private IPDSizeDefinition pdSizeDefinition;

	/**
	 * Fills the inherited statement templates once per instance. The insert and the update each
	 * carry 43 placeholders: the insert puts the ID first, and the update puts the ID last in its
	 * WHERE clause. createOrStore depends on both layouts, so a column added to one statement must
	 * be added to the other, to both selects and to every reader and binder.
	 */
	public PDCleanroomBatch() {
       CREATE = getSQLInsert();
       STORE = getSQLUpdate();
       REMOVE = getSQLDelete();
       LOAD = getSQLSelectOneRecord();
       LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }


    /**
     * Base query for isWearerInventoryInBatch. The first two placeholders exclude two batch
     * statuses. The join to UNIQUEITEMNONPOOL keeps only items that have a non-pool record. The
     * caller appends exactly one entry of sqlForBatchWhere, which adds the third placeholder and
     * fixes the column that the searched ID is compared with.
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
     * Maps the search field name to an index into sqlForBatchWhere, then runs the same statement
     * once for each ID and stops at the first match. Example: field "wearerEmployment" with IDs
     * {10, 20} adds " and UINP.WEAREREMPLOYMENT_ID=?" and runs with (2, 3, 10), then with (2, 3,
     * 20). The method returns true as soon as either run finds a row. An empty ID array returns
     * false without running the query.
     */
    @Override
    public boolean isWearerInventoryInBatch(String strSearchField,
        long[] searchIds) throws ServerArchipelException {
      // identify searchField by index
     int condition = 0; //wearerInventory
     // equalsIgnoreCase makes the match case-insensitive, so "WEARERINVENTORY" also selects index
     // 0. Any other spelling falls through to the final else branch.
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
        // One prepared statement is reused for every ID. i restarts at 1 on each pass, so all
        // three positions are bound again before each execution.
        for (long idField : searchIds){
            int i = 1;
            stmt.setInt(i++, 2); // excluded batch status
            stmt.setInt(i++, 3); // excluded batch status
            stmt.setLong(i++, idField); //wID
            // Each execution opens a new result set. The one from the previous pass is closed at
            // the end of the loop body, so at most one is open at a time.
            rs = stmt.executeQuery();
            result = rs.next(); // if result true return
            // An early return skips the close in the loop body. The finally block then closes that
            // last result set together with the statement.
            if (result) return result;
            DbUtils.close(rs);
        }
    }
    catch (SQLException e) {
       // After a failure, result keeps the value of the last completed pass, which is false,
       // because a true value would already have returned.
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
	    // Builds the batch search in stages. The idcode and status conditions are taken out of sc
	    // and turned into SQL here; everything left in sc is rendered by getSQLWhere and bound by
	    // doBindVariables. The removals change the caller's SelectionCriteria, so the same object
	    // cannot be reused afterwards with those conditions still in it.
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt=null;
	    ResultSet rs = null;
        ArrayList<CleanroomBatch> al = null;
        try  {
            String sqlStatement = getSQLSelectAll();
            SelectionCriteria.ConditionObject co = null;
            
            String idCode = null;
    		// The idcode condition is removed so that getSQLWhere does not render it as well;
    		// getDBColumnByProperty maps "idcode" to an empty column anyway.
    		co = sc.getConditionForField("idcode");
    		if (co != null) {
    			idCode = co.value.toString();
    			sc.removeCondition(co);
    		}
    		// Status conditions are turned into SQL here only when no idcode was given. When an
    		// idcode is present, they stay in sc and are left to getSQLWhere.
    		if (idCode == null && sc.getConditionForField("status") != null) {
	    		sqlStatement = sqlStatement + " AND (";
	    		StringBuilder sb = new StringBuilder(sqlStatement);
	    		co = sc.getConditionForField("status");
	    		
	            // Each status value is trimmed, parsed as a long and written into the SQL as
	            // literal text, so status values never take a placeholder. Removing each condition
	            // after use ends the loop and keeps getSQLWhere from rendering it again. A value
	            // that cannot be parsed raises NumberFormatException, which the broad catch below
	            // receives.
	            while (co != null) {
	            	ABSUtil.concatenateStringsToStringBuilder(sb, new String[] {"BATCHSTATUS", " = ", String.valueOf(Long.parseLong(co.value.toString().trim())), " OR "});
	            	sc.removeCondition(co);
	            	co = sc.getConditionForField("status");
	            }
	            // Each status condition appends " OR ", so the last four characters are that
	            // trailing separator and are cut off here. With statuses 1 and 4 the text becomes
	            // "BATCHSTATUS = 1 OR BATCHSTATUS = 4". This block runs only when at least one
	            // status condition is present.
	            sqlStatement = sb.toString().substring(0, sb.toString().length() - 4);
	            
	            // Closes the parenthesis opened before the OR chain, so the whole chain is
	            // combined with AND as one condition.
	            sqlStatement = sqlStatement + " ) ";
    		}
            // An idcode matches in two ways: as the batch number itself, or as the primary ID of
            // any unique item in the batch's content. The same idCode text is bound to both
            // placeholders.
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

            // Whatever conditions are left after the removals above are rendered here. The base
            // select ends in "where 0=0", so every added condition can safely start with AND.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere!=null) {
               sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);
            int i=1;
            // Bind order follows text order: the two idcode placeholders come before any
            // placeholder produced by getSQLWhere. The status values need no binding because they
            // were inlined as literals.
            if (idCode != null) {
            	stmt.setString(i++, idCode);
            	stmt.setString(i++, idCode);
            }
            if (sqlWhere!=null) {
               doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            // getFetchSize only sets the list's starting capacity; the list still grows to hold
            // every row.
            al = new ArrayList<CleanroomBatch>(rs.getFetchSize());
            while (rs.next()) {
               long id = rs.getLong(1); // retrieve id
               // index is moved past column 1, which holds the ID already read, so the reads below
               // start at BUSINESSUNIT_ID. From here on, the order of the reads must follow
               // getSQLSelectAll column by column.
               int index = 1;
               index++; // id
             CleanroomBatch cleanroombatch = new CleanroomBatch(id);

                 // Business unit and plant department are wrapped without a NULL check. getLong
                 // returns 0 for SQL NULL, so a NULL column would give an object with ID 0.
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

                 // getLong cannot report NULL by itself, so wasNull is checked right after the
                 // read. This turns a NULL foreign key into a null reference instead of an object
                 // with ID 0. The same pattern is repeated for every optional link below.
                 long treatmentTypeId = rs.getLong(index++); // treatmentType
                 if (rs.wasNull()) {
                    cleanroombatch.setTreatmentType(null);
                 } else {
                    cleanroombatch.setTreatmentType(
                        new TreatmentType(treatmentTypeId)
                    );
                 }

                 // The object's workstation is filled from CREATIONWORKSTATION_ID, the tenth
                 // column of the select, without a NULL check.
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

                 // Only the exact text "Y" counts as a repair batch. "N", NULL or any other value
                 // gives false, which mirrors the "Y"/"N" that createOrStore writes.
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
                 
                 // Unlike loadInfo, these last three links have no else branch. When the column is
                 // NULL the setter is not called at all, and the field keeps whatever the
                 // CleanroomBatch(long) constructor left in it.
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

                 // The system user and timestamp are read last, as in the select. They are the
                 // same two columns that the LOCK_AND_GET_UPD_INFO statement reads under a row
                 // lock.
                 cleanroombatch.setSystemUserID(
                     rs.getLong(index++)
                  );

                 cleanroombatch.setTimestamp(
                     rs.getTimestamp(index++)
                );
                al.add(cleanroombatch);
            }
        } catch (Exception e) {
           ExceptionHandlerServer.handle(e);
        } finally {
           try {
              DbUtils.close(rs, stmt);
           } catch (Exception e) {
        	   ExceptionHandlerServer.handle(e);
           }
        }
        // The result is null if the failure happened before the list was created; otherwise it
        // holds the rows mapped before the failure.
        return al;
    }

    /**
     * Loads the instance data from a database row to the instance fields.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, CleanroomBatch cleanroombatch)
        throws Exception {
        // Fills an existing object from the single-row LOAD statement that the caller prepared.
        // The ID taken from the object is the only parameter.
        int index = 1;
        ResultSet rs = null;
        try {
            stmt.setLong(index++, cleanroombatch.getID()); // objectid
            rs = stmt.executeQuery();
            // A missing row is reported as an SQLException that carries
            // ExceptionHandlerServer.NO_DATA_FOUND as its vendor code. createOrStore uses the same
            // code when an update touches no row.
            if (!rs.next()) {
               // no record found for this id
               throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            // Column 1 is the ID the caller already knows, so reading starts at column 2. The read
            // order below must match getSQLSelectOneRecord.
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

                 // In this method every optional link gets an explicit null when its column is
                 // NULL. Reloading an object therefore clears a link that was removed in the
                 // database, instead of keeping the old reference.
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
                 // Unlike getCollection, these three links also get null in their else branches,
                 // so an earlier value on the object is overwritten.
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
           // Only the result set is closed here; the statement was passed in by the caller, who
           // remains responsible for closing it.
           DbUtils.close(rs);
        }
    }


    /**
     * Completes the seven linked objects the batch refers to (washing process, machine
     * compartment, batch card employee, cancelled employee, rejected employee, creation employee
     * and internal cart) through genericLoadInfo, skipping any that are null. Other links, such as
     * the workstations, treatment type or closing employee, keep only their IDs.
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

    /**
     * Binds every column for both create and store. With createOperation set, a new ID is fetched
     * and bound at position 1, so the remaining fields take positions 2 to 41, the system user 42
     * and the timestamp 43. For store, the fields take positions 1 to 40, the system user 41, the
     * timestamp 42 and the ID 43 for the WHERE clause. Any change to the binding order must match
     * getSQLInsert and getSQLUpdate exactly.
     */
    public long createOrStore(final PreparedStatement stmt, final CleanroomBatch cleanroombatch,
            final long sysUserID, final boolean createOperation) throws Exception
    {

        int rows;
        long id = 0;

        int index = 1;

        if (createOperation)
        {
            try
            {
                // Any failure to get the next ID is turned into an SQLException with the localized
                // "msgFail_to_get_nextID" text. The new ID is written into the object before the
                // insert runs.
                id = getTableNextID(Transaction.getConnection(), "CLEANROOMBATCH");
            } catch (Exception ex)
            {
                throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            cleanroombatch.setID(id);
            stmt.setLong(1, cleanroombatch.getID());
            index++;
        }

        // Business unit and plant department are used without a null check, so both must be set
        // before create or store; otherwise a NullPointerException is thrown.
        stmt.setLong(index++, cleanroombatch.getBusinessUnit().getID());
        stmt.setLong(index++, cleanroombatch.getPlantDepartment().getID());
        stmt.setLong(index++, cleanroombatch.getCleanRoomBatchNumber());
        stmt.setInt(index++, cleanroombatch.getBatchStatus());
        stmt.setTimestamp(index++, cleanroombatch.getCreationDate());
        stmt.setTimestamp(index++, cleanroombatch.getClosingDate());
        stmt.setString(index++, cleanroombatch.getRemark());

        if (cleanroombatch.getTreatmentType() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getTreatmentType().getID());
        }

        // The object's workstation is written to CREATIONWORKSTATION_ID, the same column that
        // getCollection and loadInfo read into setWorkstation.
        if (cleanroombatch.getWorkstation() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getWorkstation().getID());
        }

        if (cleanroombatch.getRejectionReasonCode() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getRejectionReasonCode().getID());
        }

        if (cleanroombatch.getCharacteristicsFile() == null)
        {
            stmt.setNull(index++, Types.VARCHAR);
        } else
        {
            stmt.setString(index++, cleanroombatch.getCharacteristicsFile());
        }

        // User IDs are primitive longs, so they are always written as numbers. An unset user is
        // stored as 0, never as NULL.
        stmt.setLong(index++, cleanroombatch.getCreationUser());
        stmt.setLong(index++, cleanroombatch.getClosingUser());

        if (cleanroombatch.getClosingWorkstation() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getClosingWorkstation().getID());
        }

        stmt.setLong(index++, cleanroombatch.getCompletionUser());
        stmt.setTimestamp(index++, cleanroombatch.getCompletionDate());

        if (cleanroombatch.getCompletionWorkstation() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getCompletionWorkstation().getID());
        }

        stmt.setString(index++, cleanroombatch.getWashCycleNumber());

        if (cleanroombatch.getInternalCart() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getInternalCart().getID());
        }

        if (cleanroombatch.getMachineCompartment() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getMachineCompartment().getID());
        }

        if (cleanroombatch.getWashingProcess() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getWashingProcess().getID());
        }

        // The boolean is stored as the text "Y" or "N", which the readers compare with "Y".
        stmt.setString(index++, cleanroombatch.isRepairBatch() ? "Y" : "N");

        if (cleanroombatch.getRejectedEmployee() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getRejectedEmployee().getID());
        }

        stmt.setTimestamp(index++, cleanroombatch.getRejectedDate());
        stmt.setLong(index++, cleanroombatch.getWashedUser());
        stmt.setTimestamp(index++, cleanroombatch.getWashedDate());
        stmt.setLong(index++, cleanroombatch.getDriedUser());
        stmt.setTimestamp(index++, cleanroombatch.getDriedDate());

        if (cleanroombatch.getBatchCardPrintedEmployee() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getBatchCardPrintedEmployee().getID());
        }
        stmt.setTimestamp(index++, cleanroombatch.getBatchCardPrintedDate());

        stmt.setLong(index++, cleanroombatch.getFoldedUser());
        stmt.setTimestamp(index++, cleanroombatch.getFoldedDate());
        stmt.setLong(index++, cleanroombatch.getOutOfCleanroomUser());
        stmt.setTimestamp(index++, cleanroombatch.getOutOfCleanroomDate());

        if (cleanroombatch.getClonedFromBatch() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getClonedFromBatch().getID());
        }

        if (cleanroombatch.getCancelledEmployee() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getCancelledEmployee().getID());
        }
        
        stmt.setTimestamp(index++, cleanroombatch.getCancelledDate());
        
        if (cleanroombatch.getLastUpdatedWorkstation() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getLastUpdatedWorkstation().getID());
        }
        
        if (cleanroombatch.getCreationEmployee() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getCreationEmployee().getID());
        }

        if (cleanroombatch.getClosingEmployee() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getClosingEmployee().getID());
        }

        // The audit columns always come from the sysUserID argument and the application server's
        // clock at bind time, on both insert and update. Any timestamp already on the object is
        // ignored.
        stmt.setLong(index++, sysUserID);

        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        // Only the update has the trailing WHERE placeholder, so the ID is bound last only when
        // storing.
        if (!createOperation)
        {
            stmt.setLong(index++, cleanroombatch.getID());
        }

        rows = stmt.executeUpdate();

        // An update that touches no row means the ID does not exist. It is reported with the
        // NO_DATA_FOUND code, just as loadInfo reports a missing row.
        if (!createOperation && rows == 0)
        {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        // Returns the newly assigned ID after a create, and 0 after a store because id is never
        // set on that path.
        return id;

    }

    @Override
    public long create(final PreparedStatement stmt, final CleanroomBatch cleanroombatch, final long sysUserID)
            throws Exception
    {
        return createOrStore(stmt, cleanroombatch, sysUserID, true);
    }

    @Override
    public void store(final PreparedStatement stmt, final CleanroomBatch cleanroombatch, final long sysUserID)
            throws Exception
    {
        createOrStore(stmt, cleanroombatch, sysUserID, false);
    }

    /**
     * Gets the next batch number from a sequence named per business unit: the prefix plus the code
     * of the session's current business unit. For example, code "BU1" uses
     * SEQ_CLEANROOMBATCHNR_BU1, so each unit numbers its batches independently.
     */
    @Override
    public long getMaxBatchNumber() throws SQLException, ServerArchipelException
    {
        return getCleanroomBatchNumber(getSession().getCurrentBusinessUnit().getCode());
    }

    private long getCleanroomBatchNumber(String buCode) throws ServerArchipelException
    {
        return super.getSequenceNextVal("SEQ_CLEANROOMBATCHNR_" + buCode);
    }

    @Override
    public void changeCleanroomBatchStatus(final CleanroomBatch cb) throws ServerArchipelException
    {
        // Writes only the status and the audit columns. The number of affected rows is not
        // checked, so an unknown batch ID changes nothing and raises nothing. try-with-resources
        // closes the statement.
        Connection con = Transaction.getConnection();

        String sql = "UPDATE CLEANROOMBATCH CB "
                + "SET CB.BATCHSTATUS = ?, CB.SYSTEMUSER_ID = ?, "
                + "CB.TIMESTAMP = ? "
                + "WHERE CB.CLEANROOMBATCH_ID = ?";

        try (PreparedStatement stmt = con.prepareStatement(sql))
        {
            int i = 1;
            stmt.setInt(i++, cb.getBatchStatus());
            stmt.setLong(i++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(i++, cb.getID());
            stmt.executeUpdate();

        } catch (SQLException e)
        {
            ExceptionHandlerServer.handle(e);
        }
    }

    @Override
    public void setClosingDate(final CleanroomBatch cb) throws ServerArchipelException
    {
        // Stamps the closing data. The date, closing user and closing workstation come from the
        // current time and the session; only the closing employee comes from the object, and is
        // written as NULL when the object has none. The batch status is not changed by this
        // statement.
        Connection con = Transaction.getConnection();

        String sql = "UPDATE CLEANROOMBATCH CB "
                + "SET CB.CLOSINGDATE = ?, CB.CLOSINGUSER_ID = ?, CB.CLOSINGWORKSTATION_ID = ?,  CB.CLOSINGEMPLOYEE_ID = ?, "
                + "CB.SYSTEMUSER_ID = ?, CB.TIMESTAMP = ? "
                + "WHERE CB.CLEANROOMBATCH_ID = ?";

        try (PreparedStatement stmt = con.prepareStatement(sql))
        {
            int i = 1;
            // Two separate Timestamp objects are created for CLOSINGDATE and TIMESTAMP, so the two
            // values can differ by a few milliseconds.
            stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(i++, getSession().getSysUserProfile().getID());
            stmt.setLong(i++, getSession().getWorkstation().getID());
            if (cb.getClosingEmployee() != null)
            {
                stmt.setLong(i++, cb.getClosingEmployee().getID());
            } else
            {
                stmt.setNull(i++, Types.NUMERIC);
            }
            stmt.setLong(i++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));

            stmt.setLong(i++, cb.getID());

            stmt.executeUpdate();

        } catch (SQLException e)
        {
            ExceptionHandlerServer.handle(e);
        }

    }

    @Override
    public void setCompletionDate(final CleanroomBatch cb) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();

        // Sets the status to 2 and stamps the completion date, user and workstation from the
        // session in one statement. The status is bound with setLong even though it is read back
        // with getInt.
        String sql = "UPDATE CLEANROOMBATCH CB "
                + "SET CB.BATCHSTATUS = ?, CB.COMPLETIONDATE = ?, CB.COMPLETIONUSER_ID = ?, CB.COMPLETIONWORKSTATION_ID = ?,"
                + "CB.SYSTEMUSER_ID = ?, CB.TIMESTAMP = ? "
                + "WHERE CB.CLEANROOMBATCH_ID = ?";

        try (PreparedStatement stmt = con.prepareStatement(sql))
        {
            int i = 1;
            stmt.setLong(i++, 2L);
            stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(i++, getSession().getSysUserProfile().getID());
            stmt.setLong(i++, getSession().getWorkstation().getID());
            stmt.setLong(i++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));

            stmt.setLong(i++, cb.getID());

            stmt.executeUpdate();

        } catch (SQLException e)
        {
            ExceptionHandlerServer.handle(e);
        }

    }

    /**
     * Returns the batches with the given status that hold a unique item with the given primary ID.
     * Only the ID and number are filled. The join works per content row, so a batch that holds the
     * item in several rows appears once for each row. The list is created up front, so the result
     * is empty rather than null when nothing matches.
     */
    @Override
    public List<CleanroomBatch> findCleanroomBatchForUIAndStatus(final int batchstatus, final String primaryid)
            throws ServerArchipelException
    {
        List<CleanroomBatch> list = new ArrayList<>();
        CleanroomBatch crBatch = null;
        Connection con = Transaction.getConnection();

        String sql = "SELECT CB.CLEANROOMBATCH_ID, CB.CLEANROOMBATCHNUMBER\n"
                + "  FROM CLEANROOMBATCH CB, CLEANROOMBATCHCONTENT CBC, UNIQUEITEM UI\n"
                + " WHERE CB.CLEANROOMBATCH_ID = CBC.CLEANROOMBATCH_ID\n"
                + "   AND UI.UNIQUEITEM_ID = CBC.UNIQUEITEM_ID\n"
                + "   AND CB.BATCHSTATUS = ?\n"
                + "   AND UI.PRIMARYID = ?";

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, batchstatus);
            stmt.setString(2, primaryid);

            rs = stmt.executeQuery();

            while (rs.next())
            {
                int i = 1;
                crBatch = new CleanroomBatch(rs.getLong(i++));
                crBatch.setCleanRoomBatchNumber(rs.getLong(i++));
                list.add(crBatch);
            }
        } catch (SQLException e)
        {
            ExceptionHandlerServer.handle(e);
        } finally
        {
            // Closing the statement also closes its current result set under JDBC rules. The
            // explicit rs.close() that follows is then a harmless repeat.
            try
            {
                DbUtils.close(stmt);
                if (rs != null)
                {
                    rs.close();
                }
            } catch (SQLException e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }

        return list;
    }

    /**
     * Stores the file name in CHARACTERISTICSFILE, the column that the readers map to
     * characteristicsFile, and refreshes the audit columns.
     */
    @Override
    public void changeTreatmentDocumentFileName(final CleanroomBatch cb, final String filename)
            throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();

        String sql = "UPDATE cleanroombatch cb "
                + "SET cb.characteristicsfile = ?, cb.systemuser_id = ? ,cb.timestamp = ? "
                + "WHERE cb.cleanroombatch_id = ?";

        try (PreparedStatement stmt = con.prepareStatement(sql))
        {
            int i = 1;
            stmt.setString(i++, filename);
            stmt.setLong(i++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(i++, cb.getID());
            stmt.executeUpdate();
        } catch (SQLException e)
        {
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * Looks for a treatment scan linked to this batch. The scan must carry the batch's number as
     * its batch number and the same business unit, its item must be in the batch's content, the
     * batch status must be at least 1, and at least one TREATMENTSCANCHARACTERISTIC row must
     * exist. The method returns the first ID found or -1. SQLExceptions are not handled here and
     * go to the caller.
     */
    @Override
    public long findTreatmentScanForCleanroomBatch(CleanroomBatch cleanroomBatch) throws SQLException
    {
        Connection con = Transaction.getConnection();
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        // On Oracle, rownum < 2 limits the join to one row before the GROUP BY is applied, so at
        // most one scan ID is ever returned.
        String sql = "SELECT ts.treatmentscan_id\n"
                + "  FROM TREATMENTSCAN               TS,\n"
                + "       SCAN                        S,\n"
                + "       UNIQUEITEM                  UI,\n"
                + "       CLEANROOMBATCHCONTENT       CBC,\n"
                + "       CLEANROOMBATCH              CB,\n"
                + "       TREATMENTSCANCHARACTERISTIC TSC\n"
                + " WHERE S.SCAN_ID = TS.SCAN_ID\n"
                + "   AND UI.PRIMARYID = S.PRIMARYID\n"
                + "   AND CBC.UNIQUEITEM_ID = UI.UNIQUEITEM_ID\n"
                + "   AND CB.CLEANROOMBATCH_ID = CBC.CLEANROOMBATCH_ID\n"
                + "   AND TS.TREATMENTSCAN_ID = TSC.TREATMENTSCAN_ID\n"
                + "   AND S.BATCHNUMBER = ? \n"
                + "\t\tAND S.BUSINESSUNIT_ID = ?\n"
                + "   AND CB.BATCHSTATUS >= ?\n"
                + "   AND CB.Cleanroombatch_Id = ?\n"
                + "   AND rownum < 2\n"
                + " group by CB.CLEANROOMBATCH_ID, ts.treatmentscan_id";
        try
        {
            stmt = con.prepareStatement(sql);
            int index = 1;
            // SCAN.BATCHNUMBER is compared as text, so the numeric batch number is converted to
            // its decimal string first; for example, 1234 becomes "1234".
            stmt.setString(index++, String.valueOf(cleanroomBatch.getCleanRoomBatchNumber()));
            stmt.setLong(index++, cleanroomBatch.getBusinessUnit().getID());
            stmt.setLong(index++, 1L);
            stmt.setLong(index++, cleanroomBatch.getID());
            rs = stmt.executeQuery();
            if (rs.next())
            {
                return rs.getLong(1);
            }
            return -1;
        } finally
        {
            DbUtils.close(rs, stmt);
        }
    }

	/**
	 * Translates a SelectionCriteria property name into the SQL expression that getSQLWhere
	 * compares. Matching is case-sensitive and follows the mixed spellings below exactly; any
	 * other name throws IllegalArgumentException. "idcode" maps to an empty string because the
	 * collection methods remove that condition and build its SQL themselves.
	 */
	@Override
	public String getDBColumnByProperty(String property)
	{
		if (property.equals("businessUnit"))
        {
            // Entries prefixed with CB. depend on the outer statement aliasing CLEANROOMBATCH as
            // CB, as the DTO select and the search-field select do.
            return "CB.BUSINESSUNIT_ID";
        } else if (property.equals("plantDepartment"))
        {
            return "PLANTDEPARTMENT_ID";
        } else if (property.equals("cleanroombatchnumber"))
        {
            return "CLEANROOMBATCHNUMBER";
        } else if (property.equals("status"))
        {
            return "CB.BATCHSTATUS";
        }else if (property.equals("idcode"))
        {
            return "";
        } else if (property.equals("TREATMENTTYPE"))
        {
            return "TREATMENTTYPE_ID";
        } else if (property.equals("CREATIONDATE"))
        {
            return "CREATIONDATE";
        } else if (property.equals("DELIVERYDATE"))
        {
            return "DELIVERYDATE";
        } else if (property.equals("CLOSINGDATE"))
        {
            return "CLOSINGDATE";
        } else if (property.equals("WASHEDATE"))
        {
            return "WASHEDDATE";
        } else if (property.equals("DRIEDDATE"))
        {
            return "DRIEDDATE";
        } else if (property.equals("OUTOFCLEANROOMDATE"))
        {
            return "OUTOFCLEANROOMDATE";
        } else if (property.equals("FOLDEDDATE"))
        {
            return "FOLDEDDATE";
        } else if (property.equals("CREATIONUSER"))
        {
            // User properties are compared by user name through a correlated subselect rather than
            // by user ID, so a filter value for these must be a name.
            return "(SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = CREATIONUSER_ID) ";
        } else if (property.equals("CLOSINGUSER"))
        {
            return "(SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = CLOSINGUSER_ID) ";
        } else if (property.equals("OUTOFCLEANROOMUSER"))
        {
            return "(SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = OUTOFCLEANROOMUSER_ID) ";
        } else if (property.equals("FOLDEDUSER"))
        {
            return "(SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = FOLDEDUSER_ID) ";
        } else if (property.equals("WASHEDUSER"))
        {
            return "(SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = WASHEDUSER_ID) ";
        } else if (property.equals("DRIEDUSER"))
        {
            return "(SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = DRIEDUSER_ID) ";
        } else if (property.equals("REPAIRBATCH"))
        {
            return "REPAIRBATCH";
        } 
        
        else
        {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
	}


	/**
	 * Column order here is the contract for the reads in getCollection: the ID first and the 42
	 * data and audit columns after it. "where 0=0" is always true, so callers can add any number
	 * of " AND ..." conditions.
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

	/**
	 * The same 43 columns as getSQLSelectAll, restricted to one ID. It serves as the LOAD
	 * statement, and loadInfo binds its single placeholder.
	 */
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
	 * getParams(43) builds the placeholder list for the 43 listed columns, with the ID in first
	 * position.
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
	 * 42 assignments followed by the ID in the WHERE clause, which gives the 43 positions that
	 * createOrStore fills when storing.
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

	private static String getLockAndGetUpdateInfo() {
		// FOR UPDATE locks the batch row until the transaction ends and returns the audit pair
		// that the last writer stored.
		return " select SYSTEMUSER_ID, TIMESTAMP from CLEANROOMBATCH where "
				+ "CLEANROOMBATCH_ID = ? for update ";
	}

	@Override
	public void storeWashCycleNumber(long batchID, String washCycleNumber) throws ServerArchipelException {
		// Updates only the wash cycle number and the audit columns for the given ID. The statement
		// is closed in finally because it is not opened with try-with-resources.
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
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

    @Override
    public List<DTOCleanroomBatchContent> getCleanroomBatchContent(long cleanroomBatchID) throws ServerArchipelException {
        // Builds one summary row per group of batch content, for display. The first half of the
        // UNION ALL counts scanned unique items with count(1); the second half sums the QUANTITY
        // of counted content. Both halves group by customer, delivery date, route, parent product,
        // size, finishing method, container, department, distribution point and batch customer
        // row, so an item type that was both scanned and counted gives two rows.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<DTOCleanroomBatchContent> al = null;
        try {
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
             // Each half has a language placeholder in its select list (from
             // getCFsDescriptionSubSelect) before its batch-ID placeholder in the WHERE clause.
             // That is why the binding alternates language, batch, language, batch.
             stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			final long languageID = getSession().getCurrentLanguage().getID();
			stmt.setLong(index++, languageID);
             stmt.setLong(index++, cleanroomBatchID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, cleanroomBatchID);
			rs = stmt.executeQuery();
             al = new ArrayList<>();
             // The reads follow the 20 select columns in order. The route number becomes 0 when
             // the route subselect is NULL, because getInt returns 0 for SQL NULL.
             while (rs.next()) {
                 index = 1;
                 DTOCleanroomBatchContent dto = new DTOCleanroomBatchContent();
				dto.setCustomerID(rs.getLong(index++));
				dto.setCustomerNumber(rs.getLong(index++));
				dto.setCustomerName(rs.getString(index++));
				dto.setDeliveryDate(rs.getDate(index++));
				dto.setRouteNumber(rs.getInt(index++));
				// The product ID, code and description are those of the parent product, not of the
				// item's own product.
				dto.setProductID(rs.getLong(index++));
				dto.setProductCode(rs.getString(index++));
				dto.setProductDescription(rs.getString(index++));
				// The first half takes the size code from SIZEDEFINITION through the unique item,
				// while the second half takes it from SIZEDEFINITION_LINK through the count row.
				dto.setSizeCode(rs.getString(index++));
				dto.setFinishingMethodCode(rs.getString(index++));
				dto.setQuantity(rs.getInt(index++));
				dto.setCustomerContainer(rs.getString(index++));
				dto.setDepartmentID(rs.getLong(index++));
				dto.setDepartmentNo(rs.getLong(index++));
				dto.setDepartmentName(rs.getString(index++));
				dto.setConsPointID(rs.getLong(index++));
				dto.setConsPointNo(rs.getLong(index++));
				dto.setConsPointName(rs.getString(index++));
				// The DTO ID is the CLEANROOMBATCHCUSTOMER_ID of the group, not the batch ID.
				dto.setID(rs.getLong(index++));
				// The minimum required sterilization date within each group is used, so the
				// earliest date wins when items in one group differ.
				dto.setMinSterilizationDate(rs.getDate(index++));
				al.add(dto);
             }
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
             DbUtils.close(rs, stmt);
		}
        return al;
    }

	@Override
	public DTODouble getPiecesAndWeight(long cleanroomBatchID, boolean onlyWeight) throws ServerArchipelException {
		// Adds up pieces and weight from two sources into one DTODouble. Counted content
		// contributes sum(QUANTITY) and sum(QUANTITY * PRODUCTWEIGHT); scanned content contributes
		// the number of rows with an in-scan record and the sum of their PRODUCTWEIGHT. Example:
		// 10 counted pieces of 0.5 and 3 scanned items of 0.4 give a number of 13 and a number2 of
		// 6.2.
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
		DTODouble result = new DTODouble(0L, 0L, 0.0, null);
        try {
            // With onlyWeight set, the count column is left out, so the weight is read from column
            // 1 and the piece count stays 0.
            String sqlStatement = (onlyWeight ? "select " : "select sum(QUANTITY), ") +
				" sum(QUANTITY * CBCC.PRODUCTWEIGHT)\n" +
				"  from CLEANROOMBATCHCOUNTCONTENT CBCC\n" +
				"  join CLEANROOMBATCHCUSTOMER C\n" +
				"    on CBCC.CLEANROOMBATCHCUSTOMER_ID = C.CLEANROOMBATCHCUSTOMER_ID\n" +
				" where C.CLEANROOMBATCH_ID = ? ";
             stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cleanroomBatchID);
			rs = stmt.executeQuery();
             // An aggregate without GROUP BY always returns exactly one row. For an empty batch
             // the sums are NULL, and getLong or getDouble turn them into 0.
             if (rs.next()) {
				int index = 1;
				if (!onlyWeight)
					result.setNumber(result.getNumber() + rs.getLong(index++));
				result.setNumber2(result.getNumber2() + rs.getDouble(index++));
             }
            // The first statement is closed before the variables are reused. The finally block
            // closes only the second statement and its result set.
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


	@Override
	public List<DTOCleanroomBatch> getCollectionForCleanroomBatchControl(SelectionCriteria sc) throws ServerArchipelException {
		// Batch search for the control screen. A series of known conditions is removed from sc,
		// each is turned into its own SQL fragment, and the values are bound in the same order.
		// Whatever remains in sc goes through getSQLWhere. Each returned row then triggers several
		// further queries: machine compartment, pieces and weight, routes, delivery dates and
		// containers.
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
			// Status is ignored as a separate filter whenever a batch ID or batch number was
			// given, because those pick one batch directly. The status conditions then stay in sc
			// for getSQLWhere.
			if (batchNumber == null && cleanroomBatchID == null) {
				if (sc.getConditionForField("status") != null) {
					sqlStatement = sqlStatement + " AND (";					
					StringBuilder sb = new StringBuilder(sqlStatement);
					// Unlike getCollection, status values take placeholders here and are bound
					// later from statusValues. Example: statuses 4 and 5 give " AND (BATCHSTATUS =
					// ? OR BATCHSTATUS = ? ) " with values [4, 5].
					while ((co = sc.getConditionForField("status")) != null) {
						ABSUtil.concatenateStringsToStringBuilder(sb, new String[] { "BATCHSTATUS", " = ", "?", " OR " });
						statusValues.add(co.value);
						sc.removeCondition(co);					
					}
					// Removes the trailing " OR " that the last loop pass appended.
					sqlStatement = sb.toString()
							.substring(0, sb.toString().length() - 4);
					sqlStatement = sqlStatement + " ) ";					
				}				
			}

			// Se c'è lo stato per OUTSCAN allora filtro sui rispettivi stati
			if ((co = sc.getConditionForField("statusForOutscan")) != null) {
				// Only the presence of this condition matters; its value is not read, and it adds
				// a fixed filter on statuses 7 and 8.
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
 			// Each field is taken out of sc up to twice, so a from/to pair works. Example:
 			// CREATIONDATE with two conditions, one using >= and one using <=, gives two TRUNC
 			// comparisons that bracket a day range. The operator text comes from
 			// getRelationalOperator. The value must be a java.sql.Date; any other type raises a
 			// ClassCastException, which the catch for SQLException does not handle.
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
 				// The batch number is compared with TRUNC of the bound value, which is passed as a
 				// long parsed from the condition's text.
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
 			
 			// Here the distribution point gets its own EXISTS subquery. If a delivery date filter
 			// is also present, the same ID is repeated inside the delivery subquery and bound a
 			// second time.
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
				// Matches batches that have a customer row whose distribution point carries the
				// given proof-of-visit barcode. The link ID is compared with
				// DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID.
				sqlStatement += " and exists\n" +
						" (select 1\n" +
						"          from CLEANROOMBATCHCUSTOMER CBC, DISTRIBUTIONPOINT DP\n" +
						"         where CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID\n" +
						"           and CBC.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID\n" +
						"           and DP.Proofofvisitbarcode = ?) ";  
			}

			// Delivery dates are only collected here, together with their operators; their SQL is
			// written later into one combined subquery.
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
 			// -1 marks "no filter", and only values greater than 0 are applied later, so a
 			// customer or route number of 0 is ignored. The customer value must be a Long and the
 			// route value an Integer, or the casts fail.
 			long customerNumber1 = -1;
			String customerNumber1Operator = null;
 			if(cond!=null){ 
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
 			if ( (deliveryDate1 != null || deliveryDate2 != null)) {
 				sqlStatement += " and exists "+
       										"       (select 1"+
      										"           from CLEANROOMBATCHCUSTOMER CBC"+
      										"          where CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID "+
      										(deliveryDate1 != null ? " and CBC.DELIVERYDATE "+date1Operator+" ? " : "")+
      										(deliveryDate2 != null ? " and CBC.DELIVERYDATE "+date2Operator+" ? " : "")+
 											(distributionPointID!=null?"and CBC.DISTRIBUTIONPOINT_LINK_ID =  ? ":"") +
      										")";
 			}
 			
 			// subquery per piu filtri
			if ( (customerNumber1 >0 || customerNumber2 > 0) ) {
				// Customer numbers are reached through the distribution point, department and
				// customer link tables, and up to two comparisons are combined on the same
				// customer row.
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
				(customerNumber1 > 0 ? " \t\t\t\t\tand C.CUSTOMERNUMBER "+customerNumber1Operator+" ? " : "")+
				(customerNumber2 > 0 ? " \t\t\t\t\tand C.CUSTOMERNUMBER "+customerNumber2Operator+" ? " : "")+" )";  
			}

			// subquery per piu filtri
			if ((routeNumber1 > 0 || routeNumber2 > 0) ) {
				// Route numbers are matched through the delivery route of a batch customer row,
				// again with up to two comparisons on one row.
				sqlStatement += " and exists "+
				"       ( select 1 "+
				"\tfrom CLEANROOMBATCHCUSTOMER CBC, "+
				"\tROUTE R  where CBC.DELIVERYROUTE_ID = R.ROUTE_ID "+
				"  and CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID "+
				(routeNumber1 > 0 ? " \t\t\t\t\tand R.ROUTENUMBER "+routeNumber1Operator+" ? " : "")+
				(routeNumber2 > 0 ? " \t\t\t\t\tand R.ROUTENUMBER "+routeNumber2Operator+" ? " : "")+" )";
			}
 			
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			int i = 1;
			long languageID = getSession().getCurrentLanguage().getID();
			// The two language placeholders sit in the select list (washing process and rejection
			// reason descriptions), so they take positions 1 and 2 before any WHERE value.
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
 			if ( (deliveryDate1!=null || deliveryDate2!=null)) {
				if (deliveryDate1!=null)
					stmt.setDate(i++, deliveryDate1); 
				if (deliveryDate2!=null)
					stmt.setDate(i++, deliveryDate2);
				if (distributionPointID!=null)
	 				stmt.setLong(i++, Long.parseLong(distributionPointID));
 			}

  			if ((customerNumber1 > 0 || customerNumber2 > 0) ) {
  				if (customerNumber1 > 0)
  					stmt.setLong(i++, customerNumber1);
  				if (customerNumber2 > 0)
  					stmt.setLong(i++, customerNumber2);
  			}

  			if ((routeNumber1 > 0 || routeNumber2 > 0)) {
  				if (routeNumber1 > 0)
  					stmt.setLong(i++, routeNumber1);
  				if (routeNumber2 > 0)
  					stmt.setLong(i++, routeNumber2);
  			}

  			// The position-aware overload continues binding the remaining criteria from i, after
  			// all values bound by hand.
  			if (sqlWhere != null) 
				doBindVariables(i, stmt, sc);

			rs = stmt.executeQuery();

			dtoCleanroomBatchList = new ArrayList<DTOCleanroomBatch>(rs.getFetchSize());

			while (rs.next()) {

				int index = 1;
				// The reads follow the 40 columns of getSQLSelectAllForDTOCleanroomBatch in order.
				// User columns arrive as user names and employee columns as employee names, not
				// IDs.
				DTOCleanroomBatch cleanroomBatchDTO = new DTOCleanroomBatch(rs.getLong(index++));
				cleanroomBatchDTO.setBatchNumber(rs.getLong(index++));
				cleanroomBatchDTO.setCreationDate(rs.getTimestamp(index++));
				cleanroomBatchDTO.setCreationUserName(rs.getString(index++));
				cleanroomBatchDTO.setPlantDepartmentCode(rs.getString(index++));
				cleanroomBatchDTO.setPlantDepartmentDescription(rs.getString(index++));
				cleanroomBatchDTO.setBatchStatus(rs.getInt(index++));
				
				// The machine compartment ID is stored even when it is NULL, in which case it is
				// 0. Machine and compartment codes are looked up only when the column was not
				// NULL.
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
				// The INTERNALCART_ID column is stored as the internal batch card ID.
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
				
				// The two minima come from the scanned content and the counted content, the last
				// two columns of the select, and are merged into one date.
				Date minSterilizationDate = ABSUtil.getMinDateAcceptNull(minContentDate, minCountContentDate);

				cleanroomBatchDTO.setMinSterilizationDate(minSterilizationDate);

				// Each row runs the pieces and weight query (two statements) and then the route,
				// delivery date and container queries, so a result of n batches costs at least 5n
				// extra statements.
				DTODouble quantityAndWeightForBatch = getPiecesAndWeight(cleanroomBatchDTO.getID(), false);
				cleanroomBatchDTO.setBatchQuantity(quantityAndWeightForBatch.getNumber());
				cleanroomBatchDTO.setBatchWeight(quantityAndWeightForBatch.getNumber2());
				loadRoute(con, cleanroomBatchDTO);
				loadDeliveryDate(con, cleanroomBatchDTO);
				loadCustomerContainerNumber(con, cleanroomBatchDTO);
				dtoCleanroomBatchList.add(cleanroomBatchDTO);
			}

		} catch (SQLException e) {			
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return dtoCleanroomBatchList;
	}

	@Override
	public String getSQLWhere(SelectionCriteria sc) {
		return super.getSQLWhere(sc);
	}

	@Override
	public void doBindVariables(PreparedStatement stmt, SelectionCriteria sc) throws SQLException {
		super.doBindVariables(stmt, sc);
	}


	/**
	 * Returns the cleanroom batches matching the selection criteria, with
	 * quantity, weight, route, delivery date and customer container loaded.
	 * 
	 * @param sc SelectionCriteria selection criteria
	 * @return list of DTOCleanroomBatch
	 * @throws ServerArchipelException
	 */
	@Override
	public List<DTOCleanroomBatch> getCollectionForCleanroomBatchPacking( final SelectionCriteria sc )
			throws ServerArchipelException
	{
		// Packing search with no special conditions: every criterion in sc goes through
		// getSQLWhere after the two language bindings. The row mapping and the follow-up loads are
		// the same as in getCollectionForCleanroomBatchControl.
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOCleanroomBatch> dtoCleanroomBatchList = null;
		try
		{
			String sqlStatement = getSQLSelectAllForDTOCleanroomBatch();
			final String sqlWhere = getSQLWhere( sc );
			if ( sqlWhere != null )
				sqlStatement = sqlStatement.concat( " AND " + sqlWhere );
			stmt = con.prepareStatement( sqlStatement );
			int i = 1;
			final long languageID = getSession().getCurrentLanguage().getID();
			stmt.setLong( i++ , languageID );
			stmt.setLong( i++ , languageID );
			if ( sqlWhere != null )
				doBindVariables( i , stmt , sc );
			rs = stmt.executeQuery();
			dtoCleanroomBatchList = new ArrayList<DTOCleanroomBatch>( rs.getFetchSize() );
			while ( rs.next() )
			{
				int index = 1;
				final DTOCleanroomBatch cleanroomBatchDTO = new DTOCleanroomBatch( rs.getLong( index++ ) );
				cleanroomBatchDTO.setBatchNumber( rs.getLong( index++ ) );
				cleanroomBatchDTO.setCreationDate( rs.getTimestamp( index++ ) );
				cleanroomBatchDTO.setCreationUserName( rs.getString( index++ ) );
				cleanroomBatchDTO.setPlantDepartmentCode( rs.getString( index++ ) );
				cleanroomBatchDTO.setPlantDepartmentDescription( rs.getString( index++ ) );
				cleanroomBatchDTO.setBatchStatus( rs.getInt( index++ ) );

				final long id = rs.getLong( index++ );
				cleanroomBatchDTO.setMachineCompartmentID( id );
				if ( !rs.wasNull() )
					loadMachineCompartmentInfo( con , cleanroomBatchDTO , id );

				cleanroomBatchDTO.setClosedUser( rs.getString( index++ ) );
				cleanroomBatchDTO.setClosedDate( rs.getTimestamp( index++ ) );
				cleanroomBatchDTO.setWashingUser( rs.getString( index++ ) );
				cleanroomBatchDTO.setWashingDate( rs.getTimestamp( index++ ) );
				cleanroomBatchDTO.setDryingUser( rs.getString( index++ ) );
				cleanroomBatchDTO.setDryingDate( rs.getTimestamp( index++ ) );
				cleanroomBatchDTO.setFoldingUser( rs.getString( index++ ) );
				cleanroomBatchDTO.setFoldingDate( rs.getTimestamp( index++ ) );
				cleanroomBatchDTO.setOutOfCleanroomUser( rs.getString( index++ ) );
				cleanroomBatchDTO.setOutOfCleanroomDate( rs.getTimestamp( index++ ) );
				cleanroomBatchDTO.setCompletionUser( rs.getString( index++ ) );
				cleanroomBatchDTO.setCompletionDate( rs.getTimestamp( index++ ) );
				cleanroomBatchDTO.setRejectedEmployee( rs.getString( index++ ) );
				cleanroomBatchDTO.setRejectedDate( rs.getTimestamp( index++ ) );

				cleanroomBatchDTO.setInternalBatchCardID( rs.getLong( index++ ) );
				cleanroomBatchDTO.setBatchCardPrintedDate( rs.getTimestamp( index++ ) );
				cleanroomBatchDTO.setRemark( rs.getString( index++ ) );
				cleanroomBatchDTO.setWashingProcessDescription( rs.getString( index++ ) );
				cleanroomBatchDTO.setWashingProcessID( rs.getLong( index++ ) );
				cleanroomBatchDTO.setBatchCardEmployeeName( rs.getString( index++ ) );
				cleanroomBatchDTO.setBatchCardEmployeeID( rs.getLong( index++ ) );
				cleanroomBatchDTO.setRejectedReasonDescription( rs.getString( index++ ) );
				cleanroomBatchDTO.setClonedBatchNumber( rs.getLong( index++ ) );
				cleanroomBatchDTO.setWashingProcessDuration( rs.getInt( index++ ) );
				cleanroomBatchDTO.setRepairBatch( "Y".equals( rs.getString( index++ ) ) );
				cleanroomBatchDTO.setCancelledEmployee( rs.getString( index++ ) );
				cleanroomBatchDTO.setCancelledDate( rs.getTimestamp( index++ ) );
				final long readyForDeliveryStatusID = AppServer
						.getInstance().getStatusID( "PN" ,
								"30" , getSession().getLocale() );
				cleanroomBatchDTO.setLastUpdatedWorkstationDesc( rs.getString( index++ ) );
				cleanroomBatchDTO.setSystemUserID( rs.getLong( index++ ) );
				cleanroomBatchDTO.setTimestamp( rs.getTimestamp( index++ ) );

				final Date minContentDate = rs.getDate( index++ );
				final Date minCountContentDate = rs.getDate( index++ );
				final Date minSterilizationDate = ABSUtil.getMinDateAcceptNull( minContentDate , minCountContentDate );
				cleanroomBatchDTO.setMinSterilizationDate( minSterilizationDate );

				// load quantity for batch and weight
				final DTODouble quantityAndWeightForBatch = getPiecesAndWeight( cleanroomBatchDTO.getID() , false );
				cleanroomBatchDTO.setBatchQuantity( quantityAndWeightForBatch.getNumber() );
				cleanroomBatchDTO.setBatchWeight( quantityAndWeightForBatch.getNumber2() );

				/* load route */
				loadRoute( con , cleanroomBatchDTO );

				/* load delivery date of batch */
				loadDeliveryDate( con , cleanroomBatchDTO );

				/* load customer container for batch */
				loadCustomerContainerNumber( con , cleanroomBatchDTO );

				dtoCleanroomBatchList.add( cleanroomBatchDTO );
			}
		}
		catch ( final SQLException e )
		{
			ExceptionHandlerServer.handle( e );
			// After a handled SQLException, the list built so far is returned; it is null if the
			// failure came before the query returned.
			return dtoCleanroomBatchList;
		}
		finally
		{
			DbUtils.close( rs , stmt );
		}
		return dtoCleanroomBatchList;
	}

	/**
	 * Builds the select statement for a full DTOCleanroomBatch. The two
	 * placeholders in the select list take the language ID.
	 * 
	 * @return String
	 */
	private static String getSQLSelectAllForDTOCleanroomBatch()
	{
		// Select used by the control and packing searches. Its 40 columns are read by position, so
		// the order here, including the two getCFsDescriptionSubSelect entries whose "?" take the
		// language ID, must not change without changing both readers. The last two subselects give
		// the earliest required sterilization date from scanned and from counted content.
		String sqlStatement =
				" SELECT CB.CLEANROOMBATCH_ID, "
						+ "CB.CLEANROOMBATCHNUMBER, "
						+ "CB.CREATIONDATE, "
						+ "(SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = CB.CREATIONUSER_ID), "
						+ " (SELECT PD.CODE FROM PLANTDEPARTMENT PD WHERE PD.PLANTDEPARTMENT_ID = CB.PLANTDEPARTMENT_ID), "
						+ "(SELECT PD.DESCRIPTION FROM PLANTDEPARTMENT PD WHERE PD.PLANTDEPARTMENT_ID = CB.PLANTDEPARTMENT_ID), "
						+ "CB.BATCHSTATUS, "
						+ "CB.MACHINECOMPARTMENT_ID, "
						+ " (SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = CB.CLOSINGUSER_ID), "
						+ " CB.CLOSINGDATE, "
						+ " (SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = CB.WASHEDUSER_ID), "
						+ " CB.WASHEDDATE, "
						+ " (SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = CB.DRIEDUSER_ID), "
						+ " CB.DRIEDDATE, "
						+ " (SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = CB.FOLDEDUSER_ID), "
						+ " CB.FOLDEDDATE, "
						+ " (SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = CB.OUTOFCLEANROOMUSER_ID), "
						+ " CB.OUTOFCLEANROOMDATE, "
						+ " (SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = CB.COMPLETIONUSER_ID), "
						+ " CB.COMPLETIONDATE, "
						+ " (SELECT E.NAME FROM EMPLOYEE E WHERE E.EMPLOYEE_ID = CB.REJECTEDEMPLOYEE_ID), "
						+ " CB.REJECTEDDATE, "
						+ " CB.INTERNALCART_ID, "
						+ " CB.BATCHCARDPRINTEDDATE, "
						+ " CB.REMARK, "
						+ getCFsDescriptionSubSelect( "CB.WASHINGPROCESS_ID" , "WASHINGPROCESS" , String.valueOf( "?" ) )
						+ ", CB.WASHINGPROCESS_ID, "
						+ " (SELECT E.NAME FROM EMPLOYEE E WHERE E.EMPLOYEE_ID = CB.BATCHCARDPRINTEDEMPLOYEE_ID), "
						+ " CB.BATCHCARDPRINTEDEMPLOYEE_ID, "
						+ getCFsDescriptionSubSelect( "CB.REJECTIONREASONCODE_ID" , "REASONCODE" , String.valueOf( "?" ) )
						+ ", "
						+ "(SELECT CB1.CLEANROOMBATCHNUMBER FROM CLEANROOMBATCH CB1 WHERE CB1.CLEANROOMBATCH_ID = CB.CLONEDFROMBATCH_ID), "
						+ " (SELECT WP.DURATION FROM WASHINGPROCESS WP WHERE WP.WASHINGPROCESS_ID = CB.WASHINGPROCESS_ID), "
						+ " CB.REPAIRBATCH, "
						+ " (SELECT E.NAME FROM EMPLOYEE E WHERE E.EMPLOYEE_ID = CB.CANCELLEDEMPLOYEE_ID), "
						+ " CB.CANCELLEDDATE, "

						+ " (SELECT WS.DESCRIPTION FROM WORKSTATION WS WHERE WS.WORKSTATION_ID = CB.LASTUPDATEDWORKSTATION_ID), "
						+ " CB.SYSTEMUSER_ID, "
						+ " CB.TIMESTAMP, "
						+ " (SELECT MIN(CBC.REQUIREDSTERILIZATIONDATE) "
						+ "    \tFROM CLEANROOMBATCHCONTENT CBC "
						+ "  WHERE CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID), "
						+ " (SELECT MIN(CBCC.REQUIREDSTERILIZATIONDATE) "
						+ "\t\t\tFROM CLEANROOMBATCHCOUNTCONTENT CBCC, CLEANROOMBATCHCUSTOMER CBCUST "
						+ "  WHERE CBCC.CLEANROOMBATCHCUSTOMER_ID = CBCUST.CLEANROOMBATCHCUSTOMER_ID "
						+ "    AND CBCUST.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID) "
						+ " FROM CLEANROOMBATCH CB where 0 = 0 ";

		return sqlStatement;
	}

	/**
	 * Returns a collection of DTOCleanroomBatch classes according to the
	 * selection criteria parameter.
	 * 
	 * @param sc SelectionCriteria selection criteria
	 * @return collection of DTOCleanroomBatch. Can be empty collection if no
	 *         DTOCleanroomBatch match the selection criteria.
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList<DTOCleanroomBatch> getCollectionForSearchField( SelectionCriteria sc ) throws ServerArchipelException
	{
		// Light-weight search for a search field. It handles creation date, delivery date,
		// customer, distribution point and proof of visit here, and leaves everything else to
		// getSQLWhere. If nothing matches and the criteria name one batch number, it checks
		// whether that batch exists in a status that was not requested and, if so, raises a
		// WarningException that names its status.
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOCleanroomBatch> collection = null;
		try
		{
			// One language placeholder sits in the select list, for the washing process
			// description, so it is bound first at position 1.
			String sqlStatement =
					"select CB.CLEANROOMBATCH_ID,\n" + "       CB.CLEANROOMBATCHNUMBER,\n" + "       CB.CREATIONDATE,\n"
							+ "       (select SU.USERNAME from SYSTEMUSER SU where SU.SYSTEMUSER_ID = CB.CREATIONUSER_ID),\n"
							+ "       (select PD.CODE\n" + "          from PLANTDEPARTMENT PD\n"
							+ "         where PD.PLANTDEPARTMENT_ID = CB.PLANTDEPARTMENT_ID),\n"
							+ "       CB.BATCHSTATUS,\n" + "       CB.REPAIRBATCH,\n" + "       CB.MACHINECOMPARTMENT_ID,\n"
							+ "       (select SU.USERNAME from SYSTEMUSER SU where SU.SYSTEMUSER_ID = CB.CLOSINGUSER_ID),\n"
							+ "       CB.CLOSINGDATE,\n" + "       (select WP.DURATION\n"
							+ "          from WASHINGPROCESS WP\n"
							+ "         where WP.WASHINGPROCESS_ID = CB.WASHINGPROCESS_ID),\n" +
							getCFsDescriptionSubSelect( "CB.WASHINGPROCESS_ID" , "WASHINGPROCESS" , String.valueOf( "?" ) )
									+ " , (select c.cartnumber from cart c where c.cart_id = cb.internalcart_id) " +
									"  from CLEANROOMBATCH CB\n"
							+ "\twhere 0 = 0\n";

			// Only one condition per field is taken here. A second CREATIONDATE or DELIVERYDATE
			// condition stays in sc and reaches getSQLWhere.
			SelectionCriteria.ConditionObject cond = sc.getAndRemoveCondition( "CREATIONDATE" );
			Date creationDate = null;
			if ( cond != null )
			{
				creationDate = ( Date ) cond.value;
				sqlStatement +=
						" and TRUNC(CREATIONDATE) "
								+ getRelationalOperator( cond.relOperator )
								+ " TRUNC(?) ";
			}

			cond = sc.getAndRemoveCondition( "DELIVERYDATE" );
			Date deliveryDate = null;
			int relationalOperatorForDeliveryDate = 1;
			if ( cond != null )
			{
				deliveryDate = ( Date ) cond.value;
				relationalOperatorForDeliveryDate = cond.relOperator;
			}

			cond = sc.getAndRemoveCondition( "CUSTOMER" );
			// -1 means "not given"; only positive IDs add a filter.
			long customerID = -1;
			if ( cond != null )
			{
				customerID = ( ( Long ) cond.value ).longValue();
			}

			cond = sc.getAndRemoveCondition( "DISTRIBUTIONPOINT" );
			long distributionPointID = -1;
			if ( cond != null )
			{
				distributionPointID = ( ( Long ) cond.value ).longValue();
			}

			cond = sc.getAndRemoveCondition( "consumptionPointProofOfVisit" );
			String proofOfVisit = null;
			if ( cond != null )
			{
				proofOfVisit = String.valueOf( cond.value );
				sqlStatement +=
						" and exists\n (select 1\n"
								+ "          from CLEANROOMBATCHCUSTOMER CBC, DISTRIBUTIONPOINT DP\n"
								+ "         where CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID\n"
								+ "           and CBC.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID\n"
								+ "           and DP.Proofofvisitbarcode = ?) ";
			}

			if ( deliveryDate != null
					|| customerID > 0
					|| distributionPointID > 0 )
			{
				// Customer, delivery date and distribution point share one EXISTS on the same
				// batch customer row. The customer test sits in the join's ON clause, so its
				// placeholder comes before the date and distribution point placeholders in the
				// text.
				sqlStatement +=
						" and exists "
								+ "       (select 1 "
								+ "          from CLEANROOMBATCHCUSTOMER CBC "
								+ ( customerID > 0 ?
										"          join DISTRIBUTIONPOINT_LINK DP "
												+ "            on CBC.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_LINK_ID "
												+ "          join DEPARTMENT_LINK D "
												+ "            on DP.DEPARTMENT_LINK_ID = D.DEPARTMENT_LINK_ID  "
												+ "\t\t\t\t\tand D.CUSTOMER_LINK_ID = ? " :
										"" )
								+ "         where CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID "
								+ ( deliveryDate != null ?
										" and CBC.DELIVERYDATE " + getRelationalOperator( relationalOperatorForDeliveryDate )
												+ " ? "
										: "" )
								+ ( distributionPointID > 0 ? " and CBC.DISTRIBUTIONPOINT_LINK_ID = ? " : "" )
								+ "\t\t\t\t) ";
			}

			final String sqlWhere = getSQLWhere( sc );
			if ( sqlWhere != null )
				sqlStatement += " and " + sqlWhere;
			stmt = con.prepareStatement( sqlStatement );
			int index = 1;
			stmt.setLong( index++ , getSession().getCurrentLanguage().getID() );

			if ( creationDate != null )
				stmt.setDate( index++ , creationDate );

			// bound in the order the placeholders appear in the statement
			if ( proofOfVisit != null )
				stmt.setString( index++ , proofOfVisit );

			if ( customerID > 0 )
				stmt.setLong( index++ , customerID );

			if ( deliveryDate != null )
				stmt.setDate( index++ , deliveryDate );

			if ( distributionPointID > 0 )
				stmt.setLong( index++ , distributionPointID );

			if ( sqlWhere != null )
				doBindVariables( index , stmt , sc );

			rs = stmt.executeQuery();
			collection = new ArrayList<DTOCleanroomBatch>();
			while ( rs.next() )
			{
				index = 1;
				final DTOCleanroomBatch dto = new DTOCleanroomBatch( rs.getLong( index++ ) );
				dto.setBatchNumber( rs.getLong( index++ ) );
				dto.setCreationDate( rs.getTimestamp( index++ ) );
				dto.setCreationUserName( rs.getString( index++ ) );
				dto.setPlantDepartmentCode( rs.getString( index++ ) );
				dto.setBatchStatus( rs.getInt( index++ ) );
				dto.setRepairBatch( "Y".equals( rs.getString( index++ ) ) );

				// Only the machine and compartment codes are loaded here; the compartment ID
				// itself is not stored on the DTO.
				final long id = rs.getLong( index++ );
				if ( !rs.wasNull() )
					loadMachineCompartmentInfo( con , dto , id );

				final String closingUserName = rs.getString( index++ );
				if ( !rs.wasNull() )
					dto.setClosedUser( closingUserName );

				final Timestamp closingDate = rs.getTimestamp( index++ );
				if ( !rs.wasNull() )
					dto.setClosedDate( closingDate );

				// The description column is read only when a duration exists. Otherwise index is
				// moved past it, so the cart number is still read from column 13.
				final int washingProcessDuration = rs.getInt( index++ );
				if ( !rs.wasNull() )
				{
					dto.setWashingProcessDuration( washingProcessDuration );
					dto.setWashingProcessDescription( rs.getString( index++ ) );
				}
				else
					index++;

				// The cart number, not the cart ID, is stored as the internal batch card number,
				// and only when it is not NULL.
				final long internalCart = rs.getLong( index++ );
				if ( !rs.wasNull() )
					dto.setInternalBatchCardNumber( internalCart );

				/* load route */
				loadRoute( con , dto );

				/* load delivery date of batch */
				loadDeliveryDate( con , dto );

				/* load customer container for batch */
				loadCustomerContainerNumber( con , dto );

				collection.add( dto );
			}

			if ( ABSUtil.isEmpty( collection ) )
			{
				// The batch number condition is only inspected, not removed, since getSQLWhere
				// already used it. Only a condition whose relOperator is 1 triggers the check, and
				// its value must be a String.
				final SelectionCriteria.ConditionObject conditionForCleanroomBatchNumber =
						sc.getConditionForField( "cleanroombatchnumber" );
				if ( conditionForCleanroomBatchNumber != null
						&& conditionForCleanroomBatchNumber.relOperator == 1 )
				{
					final String cleanroomBatchNumber = ( String ) conditionForCleanroomBatchNumber.value;
					sqlStatement = "select CB.BATCHSTATUS from CLEANROOMBATCH CB where CB.CLEANROOMBATCHNUMBER = ?";
					// The empty search result and its statement are closed before the variables
					// are reused; finally closes the status lookup.
					DbUtils.close( rs , stmt );
					stmt = con.prepareStatement( sqlStatement );
					stmt.setString( 1 , cleanroomBatchNumber );
					rs = stmt.executeQuery();

					if ( rs.next() )
					{
						final int status = rs.getInt( 1 );
						boolean found = false;
						final List<SelectionCriteria.ConditionObject> conditionsForStatus = sc.getConditionsForField( "status" );
						for ( final SelectionCriteria.ConditionObject co : conditionsForStatus )
						{
							// The batch counts as requested only if its status equals the value of
							// some status condition whose relOperator is also 1. Status values
							// must be Integers.
							if ( status == ( ( Integer ) co.value ).intValue() && co.relOperator == 1 )
							{
								found = true;
								break;
							}
						}
						// The warning text is the localized "srfMsgStatusIs" message followed by
						// the status description, for example the message text followed by the
						// name of the batch's actual status.
						if ( !found )
							throw new WarningException( getResourceBundle( "CleanroomBatch_Res" )
									.getString( "srfMsgStatusIs" ) + " " + CleanroomBatch.getStatusDescription( status ) ,
									"" );
					}
				}
			}
		}
		catch ( final SQLException e )
		{
			ExceptionHandlerServer.handle( e );
			return collection;
		}
		finally
		{
			DbUtils.close( rs , stmt );
		}
		return collection;
	}


	@Override
	public String getCustomerContainerForOutscan(final UniqueItemScanInfo uisi, final long cbId,
			final long customerNumber) throws ServerArchipelException {

		// Finds the customer container of counted content that matches the batch, the customer
		// number, and the scanned item's product, finishing method and size. It returns the value
		// from the first row, or "" when there is no row or the column is NULL.
		final String sqlStatement =
				"SELECT CRBCC.CUSTOMERCONTAINER\n"
						+ "  FROM CLEANROOMBATCHCOUNTCONTENT CRBCC\n"
						+ "  JOIN CLEANROOMBATCHCUSTOMER CRBCUST\n"
						+ "    ON CRBCUST.CLEANROOMBATCHCUSTOMER_ID = CRBCC.CLEANROOMBATCHCUSTOMER_ID\n"
						+ "  JOIN CLEANROOMBATCH CB\n"
						+ "    ON CB.CLEANROOMBATCH_ID = CRBCUST.CLEANROOMBATCH_ID\n"
						+ "  JOIN DISTRIBUTIONPOINT_LINK DP\n"
						+ "    ON CRBCUST.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_LINK_ID\n"
						+ "  JOIN DEPARTMENT_LINK D\n"
						+ "    ON DP.DEPARTMENT_LINK_ID = D.DEPARTMENT_LINK_ID\n"
						+ "    JOIN CUSTOMER_LINK CUST\n"
						+ "    ON CUST.CUSTOMER_LINK_ID = D.CUSTOMER_LINK_ID\n"
						+ " WHERE CB.CLEANROOMBATCH_ID = ?\n"
						+ " AND CUST.CUSTOMERNUMBER = ?\n"
						+ " AND CRBCC.PRODUCT_LINK_ID = ?\n"
						+ " AND CRBCC.FINISHINGMETHOD_ID = ?\n"
						+ " AND CRBCC.SIZEDEFINITION_LINK_ID = ?";

		PreparedStatement stmt = null;
		ResultSet rs = null;
		final Connection con = Transaction.getConnection();

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cbId);
			stmt.setLong(2, customerNumber);
			stmt.setLong(3, uisi.getProductID());
			stmt.setLong(4, uisi.getFinishingMethodID());
			stmt.setLong(5, uisi.getSizeID());
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getString(1) == null ? "" : rs.getString(1);
			else
				return "";
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return "";
	}

	@Override
	public String getCustomerContainerForOutscanFromContent(final UniqueItemScanInfo uisi, final long cbId,
			final long customerNumber) throws ServerArchipelException {
		// Same container lookup, but against scanned content, matched on the exact unique item ID
		// instead of product, finishing and size.
		final String sqlStatement = "select CRBC.CUSTOMERCONTAINER from CLEANROOMBATCHCONTENT CRBC \n"
				+ "join CLEANROOMBATCHCUSTOMER CRBCUST on CRBC.CLEANROOMBATCHCUSTOMER_ID = CRBCUST.CLEANROOMBATCHCUSTOMER_ID\n"
				+ " join DISTRIBUTIONPOINT_LINK DPL\n"
				+ "    on DPL.DISTRIBUTIONPOINT_LINK_ID = CRBCUST.DISTRIBUTIONPOINT_LINK_ID\n"
				+ "  join DEPARTMENT_LINK DEPL\n"
				+ "    on DEPL.DEPARTMENT_LINK_ID = DPL.DEPARTMENT_LINK_ID\n"
				+ "  join CUSTOMER_LINK CUSTL\n"
				+ "    on CUSTL.CUSTOMER_LINK_ID = DEPL.CUSTOMER_LINK_ID\n"
				+ "where CRBC.CLEANROOMBATCH_ID = ?  and CUSTL.CUSTOMERNUMBER = ? \n"
				+ "and  CRBC.UNIQUEITEM_ID = ?";

		PreparedStatement stmt = null;
		ResultSet rs = null;
		final Connection con = Transaction.getConnection();

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cbId);
			stmt.setLong(2, customerNumber);
			stmt.setLong(3, uisi.getId());
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getString(1) == null ? "" : rs.getString(1);
			else
				return "";
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return "";
	}

	@Override
	public String getCustomerContainerForCleanroombatch(final long cleanroomBatchId, final long customerNo)
			throws ServerArchipelException {
		// Returns the container of the most recently stamped content row for that customer number
		// in the batch, by ORDER BY TIMESTAMP DESC, or "" when there is none.
		final String sqlStatement = "SELECT CRBC.CUSTOMERCONTAINER FROM CLEANROOMBATCHCONTENT CRBC \n"
				+ "JOIN CLEANROOMBATCHCUSTOMER CRBCUST ON CRBC.CLEANROOMBATCHCUSTOMER_ID = CRBCUST.CLEANROOMBATCHCUSTOMER_ID\n"
				+ " JOIN DISTRIBUTIONPOINT_LINK DPL\n"
				+ "    ON DPL.DISTRIBUTIONPOINT_LINK_ID = CRBCUST.DISTRIBUTIONPOINT_LINK_ID\n"
				+ "  JOIN DEPARTMENT_LINK DEPL\n"
				+ "    ON DEPL.DEPARTMENT_LINK_ID = DPL.DEPARTMENT_LINK_ID\n"
				+ "  JOIN CUSTOMER_LINK CUSTL\n"
				+ "    ON CUSTL.CUSTOMER_LINK_ID = DEPL.CUSTOMER_LINK_ID\n"
				+ "WHERE CRBC.CLEANROOMBATCH_ID = ?  AND CUSTL.CUSTOMERNUMBER = ? \n"
				+ "ORDER BY CRBC.TIMESTAMP DESC";

		PreparedStatement stmt = null;
		ResultSet rs = null;
		final Connection con = Transaction.getConnection();

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cleanroomBatchId);
			stmt.setLong(2, customerNo);
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getString(1) == null ? "" : rs.getString(1);
			else
				return "";
		} catch (SQLException se) {
			ExceptionHandlerServer.handle(se);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return "";
	}

	@Override
	public long getCleanroomBatchID(final long cleanroomBatchNo, final long businessunitID)
			throws ServerArchipelException {
		// A business unit ID of -1 or lower drops the unit filter. In that case the first row
		// returned is used, and if several units share the number, which batch comes first is not
		// defined. Returns -1 when nothing is found.
		final String sqlStatement = "\tSELECT CRB.CLEANROOMBATCH_ID FROM CLEANROOMBATCH CRB WHERE CRB.CLEANROOMBATCHNUMBER = ? "
				+ (businessunitID > -1 ? " AND CRB.BUSINESSUNIT_ID= ? " : "");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final Connection con = Transaction.getConnection();
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cleanroomBatchNo);
			if (businessunitID > -1) {
				stmt.setLong(2, businessunitID);

			}

			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getLong(1);
			}

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	@Override
	public boolean existItemsInBatchWithSterilizationDate(final long cleanroomBatchId) throws ServerArchipelException {
		// The UNION looks at the non-null required sterilization dates of both scanned and counted
		// content, and a single row is enough to return true.
		final String sqlStatement = "\tselect CBC.REQUIREDSTERILIZATIONDATE\n" + "  from CLEANROOMBATCHCONTENT CBC\n"
				+ " where CBC.CLEANROOMBATCH_ID = ?\n" + "   and CBC.REQUIREDSTERILIZATIONDATE is not null\n"
				+ "union\n" + "select CBCC.REQUIREDSTERILIZATIONDATE\n"
				+ "  from CLEANROOMBATCHCOUNTCONTENT CBCC, CLEANROOMBATCHCUSTOMER CBCUST\n"
				+ " where CBCUST.CLEANROOMBATCH_ID = ?\n"
				+ "   and CBCC.CLEANROOMBATCHCUSTOMER_ID = CBCUST.CLEANROOMBATCHCUSTOMER_ID\n"
				+ "   and CBCC.REQUIREDSTERILIZATIONDATE is not null";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final Connection con = Transaction.getConnection();
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cleanroomBatchId);
			stmt.setLong(2, cleanroomBatchId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return true;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * Validates if the scanned garment is linked with the cleanroom batch
	 * 
	 * @param uisi Unique Item of the scanned garment
	 * @param cb   Cleanroom Batch
	 * @return true if is inside
	 */
	@Override
	public boolean validateScanInGarmentInCleanroomBatchScanned(final UniqueItemScanInfo uisi, final CleanroomBatch cb)
			throws SQLException {
		// Checks whether the batch's scanned content contains this exact unique item. Errors go to
		// ExceptionHandler.handle rather than the server handler, and false is returned if that
		// call returns.
		final String sqlStatement = "select 1 " + "  from CLEANROOMBATCHCONTENT CBCONT "
				+ " where CBCONT.CLEANROOMBATCH_ID = ? " + "   and CBCONT.UNIQUEITEM_ID = ? ";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final Connection con = Transaction.getConnection();
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cb.getID());
			stmt.setLong(2, uisi.getId());
			rs = stmt.executeQuery();
			if (rs.next()) {
				return true;
			}
		} catch (SQLException e) {
			ExceptionHandler.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * Validates if the scanned garment is linked with the cleanroom batch
	 * 
	 * @param uisi                Unique Item of the scanned garment
	 * @param cleanroomBatchID    Cleanroom Batch ID
	 * @param distributionPointID DistributionPointID, the one of the scanned
	 *                            garment is used if not positive
	 * @param fromFlagScanPool    match on the related customer instead of the
	 *                            distribution point
	 * @return true if it is in the cleanroombatchcount
	 */
	@Override
	public boolean validateScanInGarmentInCleanroomBatchCounted(final UniqueItemScanInfo uisi,
			final long cleanroomBatchID, final long distributionPointID, final boolean fromFlagScanPool)
			throws SQLException {
		// Checks counted content for the item's product, finishing method and size in this batch.
		// With fromFlagScanPool set, the batch customer's distribution point must belong to a
		// customer whose OTHERCUSTOMER_ID equals the item's related customer. Otherwise the
		// distribution point is compared directly.
		final String sqlStatement = "select 1 " + "  from CLEANROOMBATCHCOUNTCONTENT CBCOUNT " + 
				"\t\t\tjoin CLEANROOMBATCHCUSTOMER CRBC " + 
				"\t\t\t\ton CRBC.CLEANROOMBATCHCUSTOMER_ID = CBCOUNT.CLEANROOMBATCHCUSTOMER_ID "
				
				+ (fromFlagScanPool ? ", DISTRIBUTIONPOINT DIP, DEPARTMENT D, CUSTOMER C " :"")
				
				+" \twhere CBCOUNT.PRODUCT_LINK_ID = ? "
				+ "   \tand CBCOUNT.FINISHINGMETHOD_ID = ? " + "  \t \tand CBCOUNT.SIZEDEFINITION_LINK_ID = ? "
				+ "\t\t\tand CRBC.CLEANROOMBATCH_ID = ?"
				
				+(fromFlagScanPool ? " and CRBC.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID "
						+ " and DIP.DEPARTMENT_ID = D.DEPARTMENT_ID "
						+ " and D.CUSTOMER_ID = C.CUSTOMER_ID "
						+ " and C.OTHERCUSTOMER_ID =  ? "
						: " and CRBC.DISTRIBUTIONPOINT_LINK_ID = ? ");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 1;
		final Connection con = Transaction.getConnection();
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, uisi.getProductID());
			stmt.setLong(index++, uisi.getFinishingMethodID());
			stmt.setLong(index++, uisi.getSizeID());
			stmt.setLong(index++, cleanroomBatchID);
			if (fromFlagScanPool) {
				stmt.setLong(index++, uisi.getRelatedCustomerID());
			} else {
				// A non-positive distributionPointID falls back to the item's own; for example, 0
				// uses uisi.getDistributionPointID().
				stmt.setLong(index++, distributionPointID > 0 ? distributionPointID : uisi.getDistributionPointID());
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				return true;
			}
		} catch (SQLException e) {
			ExceptionHandler.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * Collects the batch's distinct non-null customer containers from scanned and counted content.
	 * UNION also removes values that appear in both tables. An SQLException is left to the calling
	 * search to handle.
	 */
	private void loadCustomerContainerNumber(final Connection con, final DTOCleanroomBatch dto) throws SQLException {
		final String sqlStatement = "select distinct CBC.CUSTOMERCONTAINER\n"
				+ "  from CLEANROOMBATCHCONTENT CBC\n"
				+ " where CBC.CLEANROOMBATCH_ID = ? \n"
				+ " and CBC.CUSTOMERCONTAINER IS NOT NULL \n"
				+ " union select distinct CBC.CUSTOMERCONTAINER\n"
				+ "  from CLEANROOMBATCHCOUNTCONTENT CBC, CLEANROOMBATCHCUSTOMER C\n"
				+ " where CBC.CLEANROOMBATCHCUSTOMER_ID = C.CLEANROOMBATCHCUSTOMER_ID\n"
				+ "   and C.CLEANROOMBATCH_ID = ? "
				+"   and CBC.CUSTOMERCONTAINER IS NOT NULL";
		PreparedStatement stmt2 = null;
		ResultSet rs2 = null;
		try {
			stmt2 = con.prepareStatement(sqlStatement);
			stmt2.setLong(1, dto.getID());
			stmt2.setLong(2, dto.getID());
			rs2 = stmt2.executeQuery();
			final List<String> customerContainerNumberList = new ArrayList<String>();
			while (rs2.next()) {
				customerContainerNumberList.add(rs2.getString(1));
			}
			dto.setCustomerContainerNumberList(customerContainerNumberList);
		} finally {
			DbUtils.close(rs2, stmt2);
		}
	}

	private void loadDeliveryDate(final Connection con, final DTOCleanroomBatch dto) throws SQLException {
		// DISTINCT keeps one entry per date. A NULL delivery date on a customer row shows up as
		// one null element in the list.
		final String sqlStatement = "select distinct C.DELIVERYDATE\n" + "  from CLEANROOMBATCHCUSTOMER C\n"
				+ " where C.CLEANROOMBATCH_ID = ?\n";
		PreparedStatement stmt2 = null;
		ResultSet rs2 = null;
		try {
			stmt2 = con.prepareStatement(sqlStatement);
			stmt2.setLong(1, dto.getID());
			rs2 = stmt2.executeQuery();
			final List<Date> deliveryDateList = new ArrayList<Date>();
			while (rs2.next()) {
				deliveryDateList.add(rs2.getDate(1));
			}
			dto.setDeliveryDateList(deliveryDateList);
		} finally {
			DbUtils.close(rs2, stmt2);
		}
	}

	private void loadRoute(final Connection con, final DTOCleanroomBatch dto) throws SQLException {
		// Customer rows without a delivery route drop out of the join, so the list holds only
		// existing route numbers, without repeats.
		final String sqlStatement = "select distinct R.ROUTENUMBER\n"
				+ "  from CLEANROOMBATCHCUSTOMER C, ROUTE R\n"
				+ " where C.CLEANROOMBATCH_ID = ?\n"
				+ "   and C.DELIVERYROUTE_ID = R.ROUTE_ID ";
		PreparedStatement stmt2 = null;
		ResultSet rs2 = null;
		try {
			stmt2 = con.prepareStatement(sqlStatement);
			stmt2.setLong(1, dto.getID());
			rs2 = stmt2.executeQuery();
			final List<Integer> routeNumberList = new ArrayList<Integer>();
			while (rs2.next()) {
				routeNumberList.add(rs2.getInt(1));
			}
			dto.setRouteNumberList(routeNumberList);
		} finally {
			DbUtils.close(rs2, stmt2);
		}
	}

	private void loadMachineCompartmentInfo(final Connection con, final DTOCleanroomBatch dto,
			final long machineCompartmentID) throws SQLException {
		PreparedStatement stmt2 = null;
		ResultSet rs2 = null;
		// Machine code and compartment code are set only when the compartment exists. Otherwise
		// the DTO fields keep their previous values.
		final String sqlStatement = "select M.CODE, MC.CODE\n" + "  from MACHINE M, MACHINECOMPARTMENT MC\n"
				+ " where M.MACHINE_ID = MC.MACHINE_ID\n" + "   and MC.MACHINECOMPARTMENT_ID = ? ";
		try {
			stmt2 = con.prepareStatement(sqlStatement);
			stmt2.setLong(1, machineCompartmentID);
			rs2 = stmt2.executeQuery();
			if (rs2.next()) {
				dto.setMachineCode(rs2.getString(1));
				dto.setMachineCompartmentCode(rs2.getString(2));
			}
		} finally {
			DbUtils.close(rs2, stmt2);
		}
	}

	@Override
	public void updateCleanroomBatch(final DTOCleanroomBatch cleanroomBatchDto) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Writes machine compartment, remark and internal cart from the DTO along with the
			// audit columns. The IDs are bound with setLong, so a DTO value of 0 is stored as 0
			// rather than NULL.
			final String sqlStatement = " UPDATE CLEANROOMBATCH CB SET MACHINECOMPARTMENT_ID = ?, CB.REMARK = ?,  CB.INTERNALCART_ID = ?, CB.TIMESTAMP = ?, CB.SYSTEMUSER_ID = ?  WHERE  CB.CLEANROOMBATCH_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, cleanroomBatchDto.getMachineCompartmentID());
			stmt.setString(index++, cleanroomBatchDto.getRemark());
			stmt.setLong(index++, cleanroomBatchDto.getInternalBatchCardID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setLong(index++, cleanroomBatchDto.getID());
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateCleanroomBatchWorkstation(final long cleanroomBatchid, final long workstationId)
			throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Only the last-updated workstation is written; TIMESTAMP and SYSTEMUSER_ID keep their
			// previous values.
			final String sqlStatement = " UPDATE CLEANROOMBATCH CB\n" + "   SET CB.LASTUPDATEDWORKSTATION_ID = ?\n"
					+ " WHERE CB.CLEANROOMBATCH_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, workstationId);
			stmt.setLong(index++, cleanroomBatchid);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateRejectedCleanroomBatch(final CleanroomBatch cleanroomBatch) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Marks the batch rejected in one statement: status, rejecting employee, rejection
			// time, reason code, and the link to the internal cart is cleared. The rejected
			// employee and the reason code must be set on the object, or a NullPointerException is
			// thrown while binding.
			final String sqlStatement = " UPDATE CLEANROOMBATCH CB "
					+ "SET CB.BATCHSTATUS = ?, CB.REJECTEDEMPLOYEE_ID = ?,  CB.REJECTEDDATE = ?, CB.REJECTIONREASONCODE_ID = ?, CB.INTERNALCART_ID = NULL ,  CB.TIMESTAMP = ?, CB.SYSTEMUSER_ID = ?  "
					+ "WHERE  CB.CLEANROOMBATCH_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// batch status for a rejected batch
			stmt.setInt(index++, 3);
			stmt.setLong(index++, cleanroomBatch.getRejectedEmployee().getID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, cleanroomBatch.getRejectionReasonCode().getID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setLong(index++, cleanroomBatch.getID());
			stmt.execute();

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}


    @Override
    public void clearInternalCartForCleanroomBatch(final CleanroomBatch cleanroomBatch) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            // status id of an available cart
            long statusAvailableCart = AppServer.getInstance().getStatusID("CA", "10", getSession().getLocale());
            // Updates the CART row, not the batch. The cart gets the available status looked up
            // for the session locale and loses its link to the batch. The batch's own
            // INTERNALCART_ID is left as it is, and the batch must have an internal cart.
            String sqlStatement = "UPDATE CART C SET C.STATUS_ID = ?, C.CLEANROOMBATCH_ID = NULL , C.SYSTEMUSER_ID = ?, C.TIMESTAMP = ? \n" +
                    "WHERE C.CART_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, statusAvailableCart);
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

            stmt.setLong(index++, cleanroomBatch.getInternalCart().getID());
            stmt.executeUpdate();

        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public boolean removeCartFromCleanroomBatch(final long cleanRoomBatchID, final long cartID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // The cart link is cleared only if the batch still points at the given cart. true is
            // returned even when that condition matched no row; false only follows a handled
            // SQLException.
            String sqlStatement = " UPDATE CLEANROOMBATCH CB  " + " SET CB.INTERNALCART_ID = ?, CB.TIMESTAMP = ?, CB.SYSTEMUSER_ID = ?  " + " WHERE  CB.CLEANROOMBATCH_ID = ?  and CB.INTERNALCART_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setNull(index++, Types.NUMERIC);
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, cleanRoomBatchID);
            stmt.setLong(index++, cartID);
            stmt.execute();
            return true;
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(stmt);
        }

    }

    @Override
    public void updatePrintedCleanroomBatch(final CleanroomBatch cleanroomBatch) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // Records the batch card print: time, employee, cart and session workstation. The
            // object must carry both a batch card employee and an internal cart.
            String sqlStatement = " UPDATE CLEANROOMBATCH CB  " + " SET CB.BATCHCARDPRINTEDDATE = ?, CB.BATCHCARDPRINTEDEMPLOYEE_ID = ?, CB.INTERNALCART_ID = ? , " + " CB.LASTUPDATEDWORKSTATION_ID = ?, CB.TIMESTAMP = ?, CB.SYSTEMUSER_ID = ? " + " WHERE  CB.CLEANROOMBATCH_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, cleanroomBatch.getBatchCardPrintedEmployee().getID());
            stmt.setLong(index++, cleanroomBatch.getInternalCart().getID());
            stmt.setLong(index++, getSession().getWorkstationID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, cleanroomBatch.getID());
            stmt.execute();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }

    }

    @Override
    public boolean validateMarketSegment(final long customerID, final long cleanroomBatchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean valid = true;

        try {
            // Reads the customer's market segment and its BATCHCHECK flag. An unknown customer, or
            // a flag other than "Y", leaves the result valid.
            String sqlStatement = "select M.BATCHCHECK, M.MARKETSEGMENT_ID \n" + "  from CUSTOMER C, MARKETSEGMENT M\n" + " where M.MARKETSEGMENT_ID = C.MARKETSEGMENT_ID\n" + "   and C.CUSTOMER_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                boolean batchCheck = "Y".equals(rs.getString(1));
                long marketSegmentID = rs.getLong(2);

                // if yes than check the other customers in the batch, if one has the
                // same market segment don't allow to link customer to batch
                if (batchCheck) {
                    // Example: customer 5 in segment 9 with BATCHCHECK "Y"; if the batch already
                    // holds customer 7, also in segment 9, a row is found and linking is refused.
                    // Customer 5's own rows are excluded by the <> test.
                    sqlStatement = "select C.MARKETSEGMENT_ID\n" + "  from CLEANROOMBATCHCUSTOMER CBC,\n" + "       DISTRIBUTIONPOINT      DP,\n" + "       DEPARTMENT             DEP,\n" + "       CUSTOMER               C\n" + " where CBC.CLEANROOMBATCH_ID = ?\n" + "   and CBC.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID\n" + "   and DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID\n" + "   and DEP.CUSTOMER_ID = C.CUSTOMER_ID\n" + "   and C.CUSTOMER_ID <> ?\n" + "   and C.MARKETSEGMENT_ID = ? ";

                    DbUtils.close(rs, stmt);
                    stmt = con.prepareStatement(sqlStatement);
                    stmt.setLong(1, cleanroomBatchID);
                    stmt.setLong(2, customerID);
                    stmt.setLong(3, marketSegmentID);
                    rs = stmt.executeQuery();
                    if (rs.next()) {
                        valid = false;
                    }
                }
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return valid;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return valid;
    }

    @Override
    public boolean validateOwnBatchCustomer(final long customerID, final long cleanroomBatchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean valid = true;

        try {
            // Reads the OWNBATCH flag of the customer's debtor, not of the customer itself. A NULL
            // flag counts as not "Y" and leaves the result valid.
            String sqlStatement = "select D.OWNBATCH \n" + "  from CUSTOMER C, CUSTOMER D \n" + "  where C.CUSTOMER_ID = ?\n" + "  and D.CUSTOMER_ID = C.Debtor_Id";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                boolean ownBatch = "Y".equals(rs.getString(1));

                // if yes than check all debitors in the batch, if other debitor don't allow to
                // linkCustomer to
                // batch
                if (ownBatch) {
                    // Example: the new customer's debtor is 100 with OWNBATCH "Y"; a batch that
                    // already holds any customer of debtor 200 returns a row, so the result
                    // becomes false.
                    sqlStatement = "select 1\n" + "  from CLEANROOMBATCHCUSTOMER CBC,\n" + "       DISTRIBUTIONPOINT      DP,\n" + "       DEPARTMENT             DEP,\n" + "       CUSTOMER               C\n" + " where CBC.CLEANROOMBATCH_ID = ?\n" + "   and CBC.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID\n" + "   and DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID\n" + "   and DEP.CUSTOMER_ID = C.CUSTOMER_ID\n" + "   and C.Debtor_Id <> (select c2.debtor_id from customer c2 where c2.customer_id = ?)";

                    DbUtils.close(rs, stmt);
                    stmt = con.prepareStatement(sqlStatement);
                    stmt.setLong(1, cleanroomBatchID);
                    stmt.setLong(2, customerID);
                    rs = stmt.executeQuery();
                    if (rs.next()) {
                        valid = false;
                    }
                }
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return valid;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return valid;
    }

    @Override
    public boolean validateNotOwnBatchCustomer(final long customerID, final long cleanroomBatchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean valid = true;

        try {
            String sqlStatement = "select D.OWNBATCH \n" + "  from CUSTOMER C, CUSTOMER D \n" + "  where C.CUSTOMER_ID = ?\n" + "  and D.CUSTOMER_ID = C.Debtor_Id";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                // The local flag is true when the debtor's OWNBATCH is exactly "N". A NULL flag
                // matches neither "Y" nor "N", so no further check runs and the result stays
                // valid.
                boolean ownBatch = "N".equals(rs.getString(1));

                // if not an own batch debitor, check the batch for own batch customers of
                // another debitor; if there is one don't allow to link the customer to the
                // batch
                if (ownBatch) {
                    // The second query tests the OWNBATCH column of each customer already in the
                    // batch, not of its debtor, and only counts customers whose debtor differs
                    // from the new customer's.
                    sqlStatement = "select 1\n" + "  from CLEANROOMBATCHCUSTOMER CBC,\n" + "       DISTRIBUTIONPOINT      DP,\n" + "       DEPARTMENT             DEP,\n" + "       CUSTOMER               C\n" + " where CBC.CLEANROOMBATCH_ID = ?\n" + "   and CBC.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID\n" + "   and DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID\n" + "   and DEP.CUSTOMER_ID = C.CUSTOMER_ID\n" + "   and C.OWNBATCH = 'Y'\n" + "   and C.Debtor_Id <> (select c2.debtor_id from customer c2 where c2.CUSTOMER_ID = ?)";
                    DbUtils.close(rs, stmt);
                    stmt = con.prepareStatement(sqlStatement);
                    stmt.setLong(1, cleanroomBatchID);
                    stmt.setLong(2, customerID);
                    rs = stmt.executeQuery();
                    if (rs.next()) {
                        valid = false;
                    }
                }
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return valid;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return valid;
    }

    @Override
    public boolean validateWashingProcess(final String washingProcessCode, final String cleanroomBatchWashingProcessCode) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean valid = false;

        try {
            // Resolves the batch's washing process code to its ID. An unknown code leaves the
            // result false without a second query.
            String sqlStatement = "SELECT WP.WASHINGPROCESS_ID FROM WASHINGPROCESS WP WHERE WP.CODE = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, cleanroomBatchWashingProcessCode);
            rs = stmt.executeQuery();
            if (rs.next()) {
                long washProcessId = rs.getLong(1);
                // Lists the codes of the processes registered as alternatives for the batch's
                // process. The check passes only if the requested code is among them; the batch's
                // own process code is not accepted unless it is also listed as its own
                // alternative.
                sqlStatement = "SELECT WP.CODE\n" +
                        "  FROM WASHINGPROCESSALTERNATIVE WPA\n" +
                        "  JOIN WASHINGPROCESS WP\n" +
                        "    ON WPA.ALTERNATIVEWASHINGPROCESS_ID = WP.WASHINGPROCESS_ID\n" +
                        " WHERE WPA.WASHINGPROCESS_ID = ?\n ";
                DbUtils.close(rs, stmt);
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, washProcessId);
                rs = stmt.executeQuery();
                while (rs.next()) {
                    String wpCode = rs.getString(1);
                    if (wpCode.equals(washingProcessCode)) {
                        valid = true;
                        break;
                    }
                }
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return valid;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return valid;
    }

    @Override
    public void updateCleanroomBatchStatusToWashed(final List<Long> cleanroomBatchIDList) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {

            // A null or empty list must return before argumentsListForStatusUpdate runs, because
            // that helper cuts two characters from what it builds and an empty builder has none to
            // cut.
            if (cleanroomBatchIDList == null || cleanroomBatchIDList.isEmpty()) {
                return;
            }

            String list = argumentsListForStatusUpdate(cleanroomBatchIDList);

            String sqlStatement = " UPDATE CLEANROOMBATCH CB  "
                    + " SET CB.WASHEDDATE = ?, CB.BATCHSTATUS = ?, CB.WASHEDUSER_ID = ?,  CB.LASTUPDATEDWORKSTATION_ID = ?, CB.TIMESTAMP = ?, CB.SYSTEMUSER_ID = ? "
                    + " WHERE  CB.CLEANROOMBATCH_ID in ( " + list + " )";

            stmt = con.prepareStatement(sqlStatement);
            // Status 4 is bound at position 2; setParametersForNextStatus fills the other five
            // stamp values and then the IDs.
            setParametersForNextStatus(cleanroomBatchIDList, stmt, 4);
            stmt.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }

    }

    @Override
    public void updateCleanroomBatchStatusToDried(final List<Long> cleanroomBatchIDList) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {

            if (cleanroomBatchIDList == null || cleanroomBatchIDList.isEmpty()) {
                return;
            }

            String list = argumentsListForStatusUpdate(cleanroomBatchIDList);

            String sqlStatement = " UPDATE CLEANROOMBATCH CB  "
                    + " SET CB.DRIEDDATE = ?, CB.BATCHSTATUS = ?, CB.DRIEDUSER_ID = ?,  CB.LASTUPDATEDWORKSTATION_ID = ?, CB.TIMESTAMP = ?, CB.SYSTEMUSER_ID = ? "
                    + " WHERE  CB.CLEANROOMBATCH_ID in ( " + list + " )";

            stmt = con.prepareStatement(sqlStatement);
            // The same pattern with status 5, stamping DRIEDDATE and DRIEDUSER_ID.
            setParametersForNextStatus(cleanroomBatchIDList, stmt, 5);
            stmt.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }

    }

    @Override
    public void updateCleanroomBatchStatusToFolded(final List<Long> cleanroomBatchIDList) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {

            if (cleanroomBatchIDList == null || cleanroomBatchIDList.isEmpty()) {
                return;
            }

            String list = argumentsListForStatusUpdate(cleanroomBatchIDList);

            String sqlStatement = " UPDATE CLEANROOMBATCH CB  "
                    + " SET CB.FOLDEDDATE = ?, CB.BATCHSTATUS = ?, CB.FOLDEDUSER_ID = ?,  CB.LASTUPDATEDWORKSTATION_ID = ?, CB.TIMESTAMP = ?, CB.SYSTEMUSER_ID = ? "
                    + " WHERE  CB.CLEANROOMBATCH_ID in ( " + list + " )";

            stmt = con.prepareStatement(sqlStatement);
            // The same pattern with status 6, stamping FOLDEDDATE and FOLDEDUSER_ID.
            setParametersForNextStatus(cleanroomBatchIDList, stmt, 6);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }

    }

    @Override
    public void updateCleanroomBatchStatusToCompleted(final List<Long> cleanroomBatchIDList) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {

            if (cleanroomBatchIDList == null || cleanroomBatchIDList.isEmpty()) {
                return;
            }

            String list = argumentsListForStatusUpdate(cleanroomBatchIDList);

            // This statement has seven SET placeholders, with COMPLETIONWORKSTATION_ID in second
            // place, so the shared helper's six-slot layout does not fit and the values are bound
            // inline. The batch IDs start at position 8.
            String sqlStatement = " UPDATE CLEANROOMBATCH CB  "
                    + " SET CB.COMPLETIONDATE = ?, CB.COMPLETIONWORKSTATION_ID = ?, CB.BATCHSTATUS = ?, CB.COMPLETIONUSER_ID = ?,  CB.LASTUPDATEDWORKSTATION_ID = ?, CB.TIMESTAMP = ?, CB.SYSTEMUSER_ID = ? "
                    + " WHERE  CB.CLEANROOMBATCH_ID in ( " + list + " )";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSession().getWorkstationID());
            // Status 2 is written, the same value that setCompletionDate uses for a single batch.
            stmt.setInt(index++, 2);
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, getSession().getWorkstationID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            for (Long cleanroomBatchID : cleanroomBatchIDList) {
                stmt.setLong(index++, cleanroomBatchID);
            }
            stmt.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }

    }

    /**
     * Builds one placeholder per batch ID for the IN list. Example: three IDs give " ?,  ?,  ?, ",
     * and cutting the last two characters leaves " ?,  ?,  ?". The list must not be empty.
     */
    private String argumentsListForStatusUpdate(final List<Long> cleanroomBatchIDList) {
        StringBuilder batchIds = new StringBuilder();
        for (Long cleanroomBatchID : cleanroomBatchIDList) {
            batchIds.append(" ?, ");
        }
        String list = batchIds.substring(0, batchIds.length() - 2);
        return list;
    }

    @Override
    public void updateCleanroomBatchStatusToOutOfCleanroom(final List<Long> cleanroomBatchIDList) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {

            if (cleanroomBatchIDList == null || cleanroomBatchIDList.isEmpty()) {
                return;
            }

            String list = argumentsListForStatusUpdate(cleanroomBatchIDList);

            String sqlStatement = " UPDATE CLEANROOMBATCH CB  "
                    + " SET CB.OUTOFCLEANROOMDATE = ?, CB.BATCHSTATUS = ?, CB.OUTOFCLEANROOMUSER_ID = ?,  CB.LASTUPDATEDWORKSTATION_ID = ?, CB.TIMESTAMP = ?, CB.SYSTEMUSER_ID = ? "
                    + " WHERE  CB.CLEANROOMBATCH_ID in ( " + list + " )";

            stmt = con.prepareStatement(sqlStatement);
            // The same pattern with status 7, stamping OUTOFCLEANROOMDATE and
            // OUTOFCLEANROOMUSER_ID.
            setParametersForNextStatus(cleanroomBatchIDList, stmt, 7);
            stmt.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }

    }

    /**
     * Fills the six SET placeholders shared by the forward status updates, in order: stamp date,
     * status, acting user, session workstation, timestamp and system user. The batch IDs follow
     * from position 7; for example, two IDs take positions 7 and 8. The first and fifth values are
     * separate Timestamps and can differ by milliseconds.
     */
    private void setParametersForNextStatus(final List<Long> cleanroomBatchIDList, final PreparedStatement stmt, final int status) throws SQLException {
        int index = 1;
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setInt(index, status);
        index++;
        stmt.setLong(index++, getSession().getSysUserProfile().getID());
        stmt.setLong(index++, getSession().getWorkstationID());
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(index++, getSession().getSysUserProfile().getID());
        for (Long cleanroomBatchID : cleanroomBatchIDList) {
            stmt.setLong(index++, cleanroomBatchID);
        }
    }


    /**
     * By sending a list of CleanroomBatch IDs through the cleanroom batch ID list, we update the BATCHSTATUS to the previous status, namely WASHED, and reset the driedDate and driedUserID to NULL.
     *
     * @param cleanroomBatchIDList
     */
    @Override
    public void updateCleanroomBatchStatusBackToWashed(List<Long> cleanroomBatchIDList) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            if (cleanroomBatchIDList == null || cleanroomBatchIDList.isEmpty()) {
                return;
            }
            String list = argumentsListForStatusUpdate(cleanroomBatchIDList);
            String sqlStatement = " UPDATE CLEANROOMBATCH CB " +
                    "  SET CB.DRIEDDATE = NULL" +
                    ", CB.BATCHSTATUS = ?" +
                    ", CB.DRIEDUSER_ID = NULL" +
                    ",  CB.LASTUPDATEDWORKSTATION_ID = ?" +
                    ", CB.TIMESTAMP = ?" +
                    ", CB.SYSTEMUSER_ID = ? " +
                    " WHERE  CB.CLEANROOMBATCH_ID in ( "
                    + list + " )";
            stmt = con.prepareStatement(sqlStatement);
            // The date and user of the drying step are set to NULL in the SQL text, so only four
            // values plus the IDs are bound.
            setParametersforPreviousStatus(cleanroomBatchIDList, stmt, 4); //in this case it is the WASHED status which is ID 4
            stmt.execute();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }

    }

    /**
     * By sending a list of CleanroomBatch IDs through the cleanroom batch ID list, we update the BATCHSTATUS to the previous status, namely DRIED, and reset the foldedDate and foldedUserID to NULL.
     *
     * @param cleanroomBatchIDList
     */
    @Override
    public void updateCleanroomBatchStatusBackToDried(List<Long> cleanroomBatchIDList) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            if (cleanroomBatchIDList == null || cleanroomBatchIDList.isEmpty()) {
                return;
            }
            String list = argumentsListForStatusUpdate(cleanroomBatchIDList);
            String sqlStatement = " UPDATE CLEANROOMBATCH CB " +
                    "  SET CB.FOLDEDDATE = NULL" +
                    ", CB.BATCHSTATUS = ?" +
                    ", CB.FOLDEDUSER_ID = NULL" +
                    ",  CB.LASTUPDATEDWORKSTATION_ID = ?" +
                    ", CB.TIMESTAMP = ?" +
                    ", CB.SYSTEMUSER_ID = ? " +
                    " WHERE  CB.CLEANROOMBATCH_ID in ( "
                    + list + " )";
            stmt = con.prepareStatement(sqlStatement);
            setParametersforPreviousStatus(cleanroomBatchIDList, stmt, 5); //in this case it is the DRIED status which is ID 5
            stmt.execute();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }

    }

    /**
     * By sending a list of CleanroomBatch IDs through the cleanroom batch ID list, we update the BATCHSTATUS to the previous status, namely OPEN, and reset the closing date, closing user ID, closing employee ID and closing workstation ID to NULL.
     *
     * @param cleanroomBatchIDList
     */
    @Override
    public void updateCleanroomBatchStatusBackToOpen(List<Long> cleanroomBatchIDList) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            if (cleanroomBatchIDList == null || cleanroomBatchIDList.isEmpty()) {
                return;
            }
            String list = argumentsListForStatusUpdate(cleanroomBatchIDList);
            String sqlStatement = " UPDATE CLEANROOMBATCH CB " +
                    "  SET CB.CLOSINGDATE = NULL" +
                    ", CB.BATCHSTATUS = ?" +
                    ", CB.CLOSINGUSER_ID = NULL" +
                    ",  CB.CLOSINGEMPLOYEE_ID = NULL" +
                    ",  CB.CLOSINGWORKSTATION_ID = NULL" +
                    ",  CB.LASTUPDATEDWORKSTATION_ID = ?" +
                    ", CB.TIMESTAMP = ?" +
                    ", CB.SYSTEMUSER_ID = ? " +
                    " WHERE  CB.CLEANROOMBATCH_ID in ( "
                    + list + " )";
            stmt = con.prepareStatement(sqlStatement);
            // The closing date, user, employee and workstation are cleared in the SQL text itself,
            // leaving the same four bound values as the other backward updates.
            setParametersforPreviousStatus(cleanroomBatchIDList, stmt, 0); //in this case it is the OPEN status which is ID 0 (zero)
            stmt.execute();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }

    }

    /**
     * Fills the four SET placeholders shared by the backward status updates, in order: status,
     * session workstation, timestamp and system user. The IDs follow from position 5; for example,
     * three IDs take positions 5 to 7.
     */
    private void setParametersforPreviousStatus(List<Long> cleanroomBatchIDList, PreparedStatement stmt, int status) throws SQLException {
        int index = 1;
        stmt.setInt(index++, status);
        stmt.setLong(index++, getSession().getWorkstationID());
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
        stmt.setLong(index++, getSession().getSysUserProfile().getID());
        //set IDs
        for (Long cleanroomBatchID : cleanroomBatchIDList) {
            stmt.setLong(index++, cleanroomBatchID);
        }
    }

    /**
     * updates the input field of cleanroom batch from repair batch to not (or vice versa)
     * also updates the audit fields (workstation, timestamp, system user)!
     *
     * @param cleanroomBatchID
     * @param isRepairBatch
     */
    @Override
    public void updateRepairBatch(long cleanroomBatchID, boolean isRepairBatch) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = " UPDATE CLEANROOMBATCH CB " +
                    "  SET CB.REPAIRBATCH = ?" +
                    ",  CB.LASTUPDATEDWORKSTATION_ID = ?" +
                    ", CB.TIMESTAMP = ?" +
                    ", CB.SYSTEMUSER_ID = ? " +
                    " WHERE  CB.CLEANROOMBATCH_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // Uses the same "Y"/"N" encoding that createOrStore writes and the readers test for.
            stmt.setString(index++, isRepairBatch ? "Y" : "N");
            stmt.setLong(index++, getSession().getWorkstationID());
            stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, cleanroomBatchID);
            stmt.execute();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }

    }

    /**
     * reopens a closed batch: sets the status to open and resets the fields CLOSINGUSER_ID, CLOSINGWORKSTATION_ID and CLOSINGEMPLOYEE_ID
     *
     * @param cleanroomBatchID
     * @throws ServerArchipelException
     */
    @Override
    public void updateBatchWhenReopen(long cleanroomBatchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // Clears the closing user, workstation and employee and sets status 0. CLOSINGDATE is
            // not part of this statement, whereas updateCleanroomBatchStatusBackToOpen also sets
            // it to NULL.
            String sqlStatement =
                    " update CLEANROOMBATCH CB " +
                            "   set CB.BATCHSTATUS               = ?," +
                            "        CB.CLOSINGUSER_ID            = ?," +
                            "        CB.CLOSINGWORKSTATION_ID     = ?," +
                            "        CB.CLOSINGEMPLOYEE_ID        = ?," +
                            "        CB.LASTUPDATEDWORKSTATION_ID = ?, " +
                            "\t\t\t\tCB.TIMESTAMP                 = ?, " +
                            "\t\t\t\tCB.SYSTEMUSER_ID             = ? "
                            + " where CB.CLEANROOMBATCH_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, 0);//BATCHSTATUS == 0 => OPEN
            stmt.setNull(index++, Types.NUMERIC); //CLOSINGUSER_ID
            stmt.setNull(index++, Types.NUMERIC); //CLOSINGWORKSTATION_ID
            stmt.setNull(index++, Types.NUMERIC); //CLOSINGEMPLOYEE_ID
            stmt.setLong(index++, this.getSession().getWorkstationID());//LASTUPDATEDWORKSTATION_ID
            stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));//TIMESTAMP
            stmt.setLong(index++, this.getSession().getSysUserProfile().getID());//SYSTEMUSER_ID
            stmt.setLong(index++, cleanroomBatchID);//CLEANROOMBATCH_ID
            stmt.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * checks all cleanroom batch items once again to see whether they are still valid for the new washing process chosen.
     *
     * @param cleanroomBatchID
     * @param washingProcessID This is either 0L or an actual ID. 0L indicates that the user has left blank the washing process,
     *                         thus choosing NULL. A negative check on ID is also applied for extra safety.
     * @return
     * @throws ServerArchipelException
     */
    @Override
    public boolean validateWashingProcessForBatchItems(long cleanroomBatchID, long washingProcessID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Finds content items whose effective washing process conflicts with the target. The
            // effective process is the customer product list entry's own process if set, else the
            // product's (NVL). The target is washingProcessID when positive, otherwise the batch's
            // current process. A row conflicts when the effective process differs from the target
            // and the target is not among the processes that list the effective one as an
            // alternative. If the effective process is NULL, the comparison is not true and the
            // item is not reported.
            String sqlStatement =
                    "select CBC.UNIQUEITEM_ID " +
                    " from  CLEANROOMBATCHCONTENT  CBC, " +
                    "\t\t\tUNIQUEITEM             UI, " +
                    "\t\t\tPRODUCTLISTPERCUSTOMER PLPC, " +
                    "\t\t\tPRODUCT                P, " +
                    "\t\t\tCLEANROOMBATCHCUSTOMER CBCUST, " +
                    "\t\t\tDISTRIBUTIONPOINT DP, " +
                    "\t\t\t\tDEPARTMENT        D,  " +
                    "\t\t\tCLEANROOMBATCH    CB " +
                    " where CBC.CLEANROOMBATCH_ID = ? " +
                    " \tand CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID " +
                    "\tand CBC.UNIQUEITEM_ID = UI.UNIQUEITEM_ID" +
                    "\t\tand UI.PRODUCT_ID = PLPC.PRODUCT_ID" +
                    " \tand P.PRODUCT_ID = PLPC.PRODUCT_ID " +
                    "  and CBCUST.CLEANROOMBATCHCUSTOMER_ID = CBC.CLEANROOMBATCHCUSTOMER_ID " +
                    "\t\tand CBCUST.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID " +
                    "\t\tand DP.DEPARTMENT_ID = D.DEPARTMENT_ID " +
                    "\t\tand D.CUSTOMER_ID= PLPC.CUSTOMER_ID  " +
                    "\tand (UI.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID or PLPC.SIZEDEFINITION_ID = ?)" +
                    " \tand UI.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID " +
                    " \tand ((NVL(PLPC.WASHINGPROCESS_ID, P.WASHINGPROCESS_ID) != " + (washingProcessID > 0 ? "?)" : "CB.WASHINGPROCESS_ID)") +
                    " \tand " + (washingProcessID > 0 ? "?" : "CB.WASHINGPROCESS_ID") + " not in " +
                    "\t(select WPA.WASHINGPROCESS_ID " +
                    "  \tfrom WASHINGPROCESSALTERNATIVE WPA" +
                    "  \t\twhere WPA.ALTERNATIVEWASHINGPROCESS_ID = NVL(PLPC.WASHINGPROCESS_ID, P.WASHINGPROCESS_ID)))";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, cleanroomBatchID);
            // The size-star ID lets a product list entry without a specific size match items of
            // any size.
            stmt.setLong(index++, pdSizeDefinition.getSizeStarID());

            //we need these two, because in case washingProcessID is a number >0, we now will use it as negative check in the WHERE sub-clauses
            if (washingProcessID > 0) {
                stmt.setLong(index++, washingProcessID);
                stmt.setLong(index++, washingProcessID);
            }

            rs = stmt.executeQuery();
            // One conflicting scanned item is enough to return false. The counted content is
            // checked only when no scanned item conflicts.
            if (rs.next()) {
                return false;
            } else {
                //let's clean the junk to avoid complications
                DbUtils.close(rs, stmt);


                //a second check on the counted batch content
                sqlStatement = "select CBC.CLEANROOMBATCHCOUNTCONTENT_ID " +
                        " from  CLEANROOMBATCHCOUNTCONTENT  CBC, " +
                        "\t\t\tPRODUCTLISTPERCUSTOMER PLPC, " +
                        "\t\t\tPRODUCT                P, " +
                        "\t\t\tCLEANROOMBATCHCUSTOMER CBCUST, " +
                        "\t\t\tDISTRIBUTIONPOINT DP, " +
                        "\t\t\t\tDEPARTMENT        D,  " +
                        "\t\t\tCLEANROOMBATCH    CB " +
                        " where CB.CLEANROOMBATCH_ID = ?" +
                        "\t\tand CBC.PRODUCT_LINK_ID = PLPC.PRODUCT_ID " +
                        "\tand P.PRODUCT_ID = PLPC.PRODUCT_ID " +
                        "  and CBCUST.CLEANROOMBATCHCUSTOMER_ID = CBC.CLEANROOMBATCHCUSTOMER_ID " +
                        "  \tand CBCUST.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID" +
                        "\t\tand CBCUST.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID " +
                        "\t\tand DP.DEPARTMENT_ID = D.DEPARTMENT_ID " +
                        "\t\tand D.CUSTOMER_ID= PLPC.CUSTOMER_ID  " +
                        "\tand (CBC.SIZEDEFINITION_LINK_ID = PLPC.SIZEDEFINITION_ID or PLPC.SIZEDEFINITION_ID = ?)" +
                        " \tand CBC.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID " +
                        " \tand ((NVL(PLPC.WASHINGPROCESS_ID, P.WASHINGPROCESS_ID) != " + (washingProcessID > 0 ? "?)" : "CB.WASHINGPROCESS_ID)") +
                        " \tand " + (washingProcessID > 0 ? "?" : "CB.WASHINGPROCESS_ID") + " not in " +
                        "\t(select WPA.WASHINGPROCESS_ID " +
                        "  \tfrom WASHINGPROCESSALTERNATIVE WPA" +
                        "  \t\twhere WPA.ALTERNATIVEWASHINGPROCESS_ID = NVL(PLPC.WASHINGPROCESS_ID, P.WASHINGPROCESS_ID)))";

                stmt = con.prepareStatement(sqlStatement);

                index = 1;
                stmt.setLong(index++, cleanroomBatchID);
                stmt.setLong(index++, pdSizeDefinition.getSizeStarID());

                //we need these two, because in case washingProcessID is a number >0, we now will use it as negative check in the WHERE sub-clauses
                if (washingProcessID > 0) {
                    stmt.setLong(index++, washingProcessID);
                    stmt.setLong(index++, washingProcessID);
                }

                rs = stmt.executeQuery();
                if (rs.next()) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only after a handled SQLException, in which case the batch counts as valid.
        return true;
    }

    /**
     * This method is meant to return the corresponding number (CLEANROOMBATCHNUMBER) of a cleanroom batch.
     *
     * @param cleanroomBatchID
     * @return
     * @throws ServerArchipelException
     */
    @Override
    public long getNumber(long cleanroomBatchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long number = 0;
        try {
            // Returns 0 when no batch has this ID, or after a handled error.
            String sqlStatement =
                    "select CLEANROOMBATCHNUMBER " +
                            "  from CLEANROOMBATCH " +
                            " where CLEANROOMBATCH_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, cleanroomBatchID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                number = rs.getLong(1);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return number;
    }

    /**
     * removes the records saved in the DELIVERYVARIATIONS table for the given cleanroom batch.
     *
     * @param cleanroomBatchID
     * @throws ServerArchipelException
     */
    public void deleteDeliveryVariations(long cleanroomBatchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // Removes every delivery variation row of the batch; an empty result is not an error.
            String sqlStatement =
                    //rows linked to the given cleanroom batch
                    " DELETE"
                            + " FROM DELIVERYVARIATIONS DV " +
                            " where DV.CLEANROOMBATCH_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, cleanroomBatchID);
            stmt.executeUpdate();

        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * A simple query to show us whether a certain item has been outscanned in another batch whose status is not 2 or 3.
     *
     * @param uisiId               Unique Item ID
     * @param cleanroomBatchID     existing CleanroomBatch ID
     * @return returns the number of the cleanroom batch where the unique item was outscanrecorded before, or -1 if there is none.
     * @throws ServerArchipelException All sql exceptions are caught and are revealed in the customized serverArchipelException
     */
    @Override
    public long isItemOutscanedInOtherBatch(long uisiId, long cleanroomBatchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Looks in other batches, not in statuses 2 or 3, for a content row of this item with
            // an out-scan record. If several exist, which batch number comes first is not defined.
            String sqlStatement =
                    "select CB.CLEANROOMBATCHNUMBER " +
                            "  from CLEANROOMBATCHCONTENT CRBC, CLEANROOMBATCH CB " +
                            " where CRBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID " +
                            "   and CRBC.CLEANROOMBATCH_ID <> ? " +
                            "   and CRBC.UNIQUEITEM_ID = ? " +
                            "   and CB.BATCHSTATUS <> ? " +
                            "   and CB.BATCHSTATUS <> ? " +
                            "\t  and CRBC.OUTSCANRECORD_ID IS NOT NULL";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, cleanroomBatchID);
            stmt.setLong(2, uisiId);
            stmt.setLong(3, 2L);
            stmt.setLong(4, 3L);

            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getLong(1);
            } else {
                return -1;
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return -1;
    }

    /**
     * returns the cleanroom batches (ID and status) that include a certain item
     *
     * @param uisiId uniqueItem ID
     * @return
     * @throws ServerArchipelException
     */
    @Override
    public List<CleanroomBatch> getCleanroomBatchForUniqueItem(long uisiId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<CleanroomBatch> cleanroomBatchList = new ArrayList<CleanroomBatch>();
        try {
            // Returns one entry per content row, so a batch that holds the item in two rows
            // appears twice. Only the ID and status are filled.
            String sqlStatement =
                    "select CB.CLEANROOMBATCH_ID, CB.BATCHSTATUS " +
                            "  from CLEANROOMBATCH CB, CLEANROOMBATCHCONTENT CBC " +
                            " where " +
                            "   CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID " +
                            "   and CBC.UNIQUEITEM_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, uisiId);

            rs = stmt.executeQuery();
            int index = 1;
            while (rs.next()) {
                index = 1;
                CleanroomBatch cleanroomBatch = new CleanroomBatch(rs.getLong(index++));
                cleanroomBatch.setBatchStatus(rs.getInt(index++));
                cleanroomBatchList.add(cleanroomBatch);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return cleanroomBatchList;
    }

    /**
     * returns the cleanroom batches (ID and status) that include a certain ragged item.
     * This is a similar method to {@link #getCleanroomBatchForUniqueItem(long)} but for ragged items.
     *
     * @param raggedItemID ragged item ID
     * @return
     * @throws ServerArchipelException
     */
    @Override
    public List<CleanroomBatch> getCleanroomBatchForRaggedItem(long raggedItemID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<CleanroomBatch> cleanroomBatchList = new ArrayList<CleanroomBatch>();
        try {
            // Same lookup as for unique items, but matched on RAGGEDITEM_ID.
            String sqlStatement =
                    "select CB.CLEANROOMBATCH_ID, CB.BATCHSTATUS " +
                            "  from CLEANROOMBATCH CB, CLEANROOMBATCHCONTENT CBC " +
                            " where " +
                            "   CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID " +
                            "   and CBC.RAGGEDITEM_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, raggedItemID);

            rs = stmt.executeQuery();
            int index = 1;
            while (rs.next()) {
                index = 1;
                CleanroomBatch cleanroomBatch = new CleanroomBatch(rs.getLong(index++));
                cleanroomBatch.setBatchStatus(rs.getInt(index++));
                cleanroomBatchList.add(cleanroomBatch);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return cleanroomBatchList;
    }

    /**
     * looks up the ID and status of a cleanroom batch by its number within a business unit.
     *
     * @param cleanroomBatchNumber
     * @param buID
     * @return the batch, or null if none is found
     * @throws ServerArchipelException
     */
    @Override
    public CleanroomBatch getCleanroomBatchIDAndStatusByNumber(long cleanroomBatchNumber, long buID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        CleanroomBatch cb = null;
        String sqlStatement = null;
        try {
            // Both number and business unit must match. When several rows match, the first one
            // returned by the database is used.
            sqlStatement = "\tSELECT CRB.CLEANROOMBATCH_ID, CRB.BATCHSTATUS " +
                    "\tFROM CLEANROOMBATCH CRB " +
                    " WHERE CRB.CLEANROOMBATCHNUMBER = ? and CRB.BUSINESSUNIT_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, cleanroomBatchNumber);
            stmt.setLong(2, buID);

            rs = stmt.executeQuery();
            if (rs.next()) {
                cb = new CleanroomBatch(rs.getLong(1));
                cb.setBatchStatus(rs.getInt(2));

            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return cb;
    }


	@Override
	public Date getMaxSoilCountDateForCleanRoomBatch(long businessUnitID, long dpID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Date countDate = null;
		
		try{

			// Gets the latest soil count date among the non-repair batches of the business unit
			// that were created today by the database clock, for one distribution point. The NOT
			// EXISTS keeps only count rows with no later count date, which gives the maximum. A
			// batch whose REPAIRBATCH is NULL fails the <> 'Y' test and is left out. Returns null
			// when nothing matches.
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
		
		// Looks in batches with status 7 or 8 for this item under the item's customer number. The
		// item must have been scanned in but not out, and the row with the highest in-scan record
		// ID is used first.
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
			stmt.setLong(3, 7L);
			stmt.setLong(4, 8L);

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
	public String getOpenCRBforPN(long pnID) throws ServerArchipelException {
		
		// LISTAGG joins the matching batch numbers with ';' in ascending order, for example
		// "1001;1005". The batches must be non-repair, not in statuses 2, 3 or 10, and match the
		// packing note's distribution point, delivery date and processing business unit. A batch
		// with several matching customer rows is listed once per row.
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
			
			stmt.setLong(1, 2L);
			stmt.setLong(2, 3L);
			stmt.setLong(3, 10L);
			stmt.setString(4, "N");
			stmt.setLong(5, pnID);

	        rs = stmt.executeQuery();
	        
	        // An aggregate always returns one row, and its NULL value for "no batch" becomes "".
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
		
		// Checks whether the batch has a customer row whose distribution point is allowed for the
		// garment at the given allowance level. The WHERE tail comes from getSQLAllowanceCRB, and
		// the switch below must bind exactly the placeholders that the same level produced there.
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

			// Level 0 needs three values (customer, related customer, customer again for the
			// debtor lookup); levels 1 to 3 need one each: customer, department or distribution
			// point.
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
				// Only level 3 uses the explicit distributionPointID; a value that is not positive
				// falls back to the garment's own distribution point.
				stmt.setLong(index++, distributionPointID > 0 ? distributionPointID : uisi.getDistributionPointID());
				break;
			}
						
			rs = stmt.executeQuery();

			if (rs.next()){
				return true;
			} else {
				// The counted-content query is closed before its variables are reused for the
				// scanned-content check; finally closes whichever pair is open last.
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
		
		// Any level other than 0 to 3 returns this empty clause.
		String sqlStatementClause = "";
		
		switch (ssUnexpAllowanceCRBOutScan) {
		case 0:
			// Level 0 allows the distribution points of departments that belong to the customer,
			// to the related customer, or to the customer's debtor found by a subselect. This
			// gives the three placeholders that the callers bind.
			sqlStatementClause = "\tin (select DIP.DISTRIBUTIONPOINT_ID"
					+ "\t   from DEPARTMENT DEP, DISTRIBUTIONPOINT DIP"
					+ "\t  where DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID"
					+ "\t    and (DEP.CUSTOMER_ID = ? or DEP.CUSTOMER_ID = ? or DEP.CUSTOMER_ID = (select C.DEBTOR_ID from CUSTOMER C where C.CUSTOMER_ID = ?) ))";
			break;
		case 1:
			// Level 1 allows only distribution points of departments owned by the customer itself.
			sqlStatementClause = " in (select DIP.DISTRIBUTIONPOINT_ID"
					+ "\t   from DEPARTMENT DEP, DISTRIBUTIONPOINT DIP"
					+ "\t  where DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID"
					+ "\t    and DEP.CUSTOMER_ID = ? )";
			break;
		case 2:
			// Level 2 allows any distribution point of the garment's department.
			sqlStatementClause = " in "
					+ "\t(select DIP.DISTRIBUTIONPOINT_ID"
					+ "\t   from DISTRIBUTIONPOINT DIP"
					+ "\t  where DIP.DEPARTMENT_ID = ? )";
			break;
		case 3:
			// Level 3 requires the exact distribution point.
			sqlStatementClause = "\t= ? ";
			break;
		}
		
		return sqlStatementClause;
	}

}
