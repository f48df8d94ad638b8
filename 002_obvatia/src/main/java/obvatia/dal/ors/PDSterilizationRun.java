/*
 * Maps sterilization runs between the STERILIZATIONRUN table and SterilizationRun objects, and
 * carries the targeted updates and lookups that other modules run against that table. Writes go
 * through createOrStore, whose positional binds follow the column order of the insert and update
 * SQL built in the constructor. Reads take two routes: getCollection runs a joined, filtered query
 * that fills names, codes and descriptions in one pass, while loadInfo reads one plain row of IDs
 * that loadDetails then expands through the employee and reason-code delegates. Every method takes
 * its connection from Transaction.getConnection() and closes only its own statements and result
 * sets.
 */
package obvatia.dal.ors;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.ors.Sterilizer;
import obvatia.bl.ors.UniqueORPackSterile;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.TreatmentType;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDEmployee;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Spring repository for sterilization runs. Every SQL string here binds by position, so a column
 * added to a statement must be added at the same position in the code that binds or reads that
 * statement.
 */
@Repository
public final class PDSterilizationRun extends PersistenceDelegate<SterilizationRun> implements IPDSterilizationRun {

    /**
     * Business-unit delegate; getCollection calls it once for each returned row that has a
     * business unit, to attach that unit's plant.
     */
    private IPDBusinessUnit pdBusinessUnit;
    /**
     * Employee and reason-code delegates used only by loadDetails to swap ID-only references for
     * objects with names, numbers, codes and descriptions.
     */
    private IPDEmployee pdEmployee;
    private IPDReasonCode pdReasonCode;

    /**
     * Fills the inherited CREATE, STORE, REMOVE, LOAD and LOCK_AND_GET_UPD_INFO statement fields
     * with this table's SQL, so they are set before any generic persistence call reaches this
     * delegate.
     */
    public PDSterilizationRun() {
        super();
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    /**
     * Builds the query from getSQLSelectAll, adds status, recall-employee, business-unit and
     * generic criteria, binds them in the same order they were appended, and maps every row into a
     * fully populated run. The criteria object passed in is changed: its RECALLEMPLOYEE_ID and
     * STATUS conditions are removed because this method binds them itself.
     */
    @Override
    public ArrayList<SterilizationRun> getCollection(SelectionCriteria sc) throws ServerArchipelException {

        // The connection belongs to the current transaction, so the finally block closes only the
        // result set and statement.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<SterilizationRun> al = null;

        try {
            String sqlStatement = getSQLSelectAll();
            ArrayList statuses = null;

            // The RECALLEMPLOYEE_ID condition value must be a Long; another type raises a
            // ClassCastException, which the RuntimeException handler rethrows. A missing condition
            // leaves recallEmployee at -1, and every later recall branch needs a value above zero.
            SelectionCriteria.ConditionObject co = ((sc != null) ? sc.getConditionForField("RECALLEMPLOYEE_ID") : null);
            long recallEmployee = -1;

            if (co != null) {
                recallEmployee = ((Long) co.value).longValue();

                // Removed so getSQLWhere and doBindVariables do not add and bind this condition a
                // second time.
                sc.removeCondition(co);
            }

            if (sc != null) {
                // lets see if we searching by status
                co = sc.getConditionForField("STATUS");

                // The STATUS condition value is expected to be a list of Integer statuses, and
                // each element is later bound with setInt.
                if (co != null) {
                    statuses = (ArrayList) co.value;

                    sc.removeCondition(co);

                    // the recalled status is bound separately together with the recall employee
                    if (recallEmployee > 0) {
                        // Status 3 is dropped from the plain status list when a recall employee is
                        // given, so a recalled run matches only if its recall employee is that
                        // one. With statuses [1, 3] and recall employee 42, the list becomes [1]
                        // and the pair (3, 42) is bound separately.
                        if (statuses.indexOf(3) >= 0) {
                            statuses.remove(statuses.indexOf(3));
                        }
                    }
                }
            }

            // With statuses left, the clause becomes AND ( <status condition> OR (SR.STATUS = ?
            // AND SR.RECALLEMPLOYEE_ID = ?) ), with the OR part only when a recall employee is
            // set. The status condition's placeholders receive the list elements in order further
            // down.
            if (statuses != null && statuses.size() > 0) {
                sqlStatement = sqlStatement.concat(" AND ("
                        + ABSUtil.prepareConditionsForSqlInSplitted("SR.STATUS", statuses.size()));

                if (recallEmployee > 0) {
                    sqlStatement = sqlStatement.concat(" OR (SR.STATUS = ? AND SR.RECALLEMPLOYEE_ID = ?)");
                }

                sqlStatement = sqlStatement.concat(")");
            } else {
                // This branch covers an empty list after the removal too. With statuses [3] and
                // recall employee 42, the list empties and the query requires STATUS = 3 and
                // RECALLEMPLOYEE_ID = 42.
                if (recallEmployee > 0) {
                    sqlStatement = sqlStatement.concat(" AND SR.STATUS = ? AND SR.RECALLEMPLOYEE_ID = ?");
                }
            }

            // Results are always limited to the session's current business unit, whatever the
            // criteria say.
            sqlStatement = sqlStatement.concat(" and SR.BUSINESSUNIT_ID = ? ");

            // Called only after the two conditions have been removed, so the generic WHERE text
            // holds the remaining criteria alone.
            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);

            int bindIndex = 1;

            // The three description subselects in the select list come before any WHERE
            // placeholder, so the first three binds give them the current language ID, one each,
            // in select-list order.
            stmt.setLong(bindIndex++, getSession().getCurrentLanguage().getID());

            stmt.setLong(bindIndex++, getSession().getCurrentLanguage().getID());

            stmt.setLong(bindIndex++, getSession().getCurrentLanguage().getID());

            // Bound in list order to match the placeholders from
            // prepareConditionsForSqlInSplitted. An element that is not an Integer fails here with
            // a ClassCastException.
            if (statuses != null && statuses.size() > 0) {
                for (int i = 0, j = statuses.size(); i < j; i++) {
                    stmt.setInt(bindIndex++, ((Integer) statuses.get(i)).intValue());
                }
            }
            // Fills the recalled-status pair, which the SQL built above places after the status
            // list in both branches.
            if (recallEmployee > 0) {
                stmt.setInt(bindIndex++, 3);
                stmt.setLong(bindIndex++, recallEmployee);
            }

            // The business-unit placeholder follows every status and recall placeholder, which
            // matches the order in which those clauses were concatenated.
            stmt.setLong(bindIndex++, getSession().getCurrentBusinessUnit().getID());

            if (sqlWhere != null) {
                // Generic criteria placeholders are appended last, so their binding starts at the
                // index left after the business unit.
                doBindVariables(bindIndex, stmt, sc);
            }

            rs = stmt.executeQuery();

            // The driver's fetch size serves only as the initial capacity, and the list grows as
            // rows are added.
            al = new ArrayList<SterilizationRun>(rs.getFetchSize());

            while (rs.next()) {
                long sterilizationRunID = rs.getLong(1);
                // Column 1 is the run ID, already read, so mapping starts at column 2. From here
                // on, every branch must advance index by exactly the number of columns its entity
                // holds in getSQLSelectAll.
                int index = 1;
                index++;

                SterilizationRun sterilizationRun = new SterilizationRun(sterilizationRunID);

                long businessUnitID = rs.getLong(index++);

                if (rs.wasNull()) {
                    sterilizationRun.setBusinessUnit(null);
                } else {
                    sterilizationRun.setBusinessUnit(new BusinessUnit(businessUnitID));
                    // One delegate call per row with a business unit, so large results cost one
                    // plant lookup per run.
                    long plantID = pdBusinessUnit.getPlantIdForBusinessUnitId(businessUnitID);
                    sterilizationRun.getBusinessUnit().setPlant(new Plant(plantID));
                }

                sterilizationRun.setChargeNumber(rs.getString(index++));
                long employeeID = rs.getLong(index++);

                if (rs.wasNull()) {
                    sterilizationRun.setEmployee(null);
                } else {
                    sterilizationRun.setEmployee(new Employee(employeeID));
                }

                // Employee number and name come from the left-joined EMPLOYEE SE. When the run has
                // no employee those two columns are skipped, so the sterilizer ID is still read
                // from the right position.
                if (sterilizationRun.getEmployee() != null) {
                    sterilizationRun.getEmployee().setEmployeeNumber(rs.getLong(index++));
                    sterilizationRun.getEmployee().setName(rs.getString(index++));
                } else {
                    // Move index to the next one since this Employee is Null
                    index++;
                    index++;
                }
                long sterilizerID = rs.getLong(index++);

                if (rs.wasNull()) {
                    sterilizationRun.setSterilizer(null);
                } else {
                    sterilizationRun.setSterilizer(new Sterilizer(sterilizerID));
                }

                if (sterilizationRun.getSterilizer() != null) {
                    sterilizationRun.getSterilizer().setCode(rs.getString(index++));
                    sterilizationRun.getSterilizer().setDescription(rs.getString(index++));
                } else {
                    // Skips the sterilizer code and description columns when no sterilizer ID is
                    // present.
                    index++;
                    index++;
                }
                long treatmentTypeID = rs.getLong(index++);

                if (rs.wasNull()) {
                    sterilizationRun.setTreatmentType(null);
                } else {
                    sterilizationRun.setTreatmentType(new TreatmentType(treatmentTypeID));
                }

                // Treatment-type code, color, localized description and cooldown time follow its
                // ID. The description comes from the first language subselect and is tagged with
                // the session language.
                if (sterilizationRun.getTreatmentType() != null) {
                    sterilizationRun.getTreatmentType().setCode(rs.getString(index++));
                    sterilizationRun.getTreatmentType().setColor(rs.getString(index++));
                    DescriptionObject desc = new DescriptionObject();
                    desc.setLanguage(getSession().getCurrentLanguage());
                    desc.setDescription(rs.getString(index++));
                    sterilizationRun.getTreatmentType().addDescription(desc);
                    sterilizationRun.getTreatmentType().setCooldowntime(rs.getInt(index++));
                } else {
                    index++;
                    index++;
                    index++;
                }

                long rejectReasonCodeID = rs.getLong(index++);

                if (rs.wasNull()) {
                    sterilizationRun.setRejectReasonCode(null);
                } else {
                    sterilizationRun.setRejectReasonCode(new ReasonCode(rejectReasonCodeID));
                }

                // Reject reason code and its description from the second language subselect. A
                // null ID skips both columns.
                if (sterilizationRun.getRejectReasonCode() != null) {
                    sterilizationRun.getRejectReasonCode().setCode(rs.getString(index++));

                    DescriptionObject desc = new DescriptionObject();
                    desc.setLanguage(getSession().getCurrentLanguage());
                    desc.setDescription(rs.getString(index++));
                    sterilizationRun.getRejectReasonCode().addDescription(desc);
                } else {
                    index++;
                    index++;
                }
                // The sterilization time is read as a full timestamp, but the reject time is read
                // as a date only.
                java.sql.Timestamp timeStamp = rs.getTimestamp(index++);
                sterilizationRun.setSterilizationTimestamp(timeStamp);
                java.sql.Date date = rs.getDate(index++);
                sterilizationRun.setRejectTimestamp(date);
                long entityID = rs.getLong(index++);
                /*
                 * Reject Employee
                 */
                if (rs.wasNull()) {
                    sterilizationRun.setRejectEmployee(null);
                    // With no reject employee, the joined employee number and name columns are
                    // skipped.
                    index++;
                    index++;
                } else {
                    sterilizationRun.setRejectEmployee(new Employee(entityID));
                    sterilizationRun.getRejectEmployee().setEmployeeNumber(rs.getLong(index++));
                    sterilizationRun.getRejectEmployee().setName(rs.getString(index++));
                }
                date = rs.getDate(index++);
                sterilizationRun.setRecallTimestamp(date);
                /*
                 * Recall Employee
                 */ entityID = rs.getLong(index++);

                if (rs.wasNull()) {
                    sterilizationRun.setRecallEmployee(null);
                    index++;
                    index++;
                } else {
                    sterilizationRun.setRecallEmployee(new Employee(entityID));
                    sterilizationRun.getRecallEmployee().setEmployeeNumber(rs.getLong(index++));
                    sterilizationRun.getRecallEmployee().setName(rs.getString(index++));
                }
                entityID = rs.getLong(index++);

                if (rs.wasNull()) {
                    sterilizationRun.setRecallReasonCode(null);
                    index++;
                    index++;
                } else {
                    sterilizationRun.setRecallReasonCode(new ReasonCode(entityID));

                    sterilizationRun.getRecallReasonCode().setCode(rs.getString(index++));

                    DescriptionObject desc = new DescriptionObject();
                    desc.setLanguage(getSession().getCurrentLanguage());
                    desc.setDescription(rs.getString(index++));
                    sterilizationRun.getRecallReasonCode().addDescription(desc);
                }

                // Stored as a Y/N string; any value other than Y or y, including null, maps to
                // false.
                sterilizationRun.setRecallReportPrinted("Y".equalsIgnoreCase(rs.getString(index++)));
                sterilizationRun.setStatus(rs.getInt(index++));

                // Charge type is read as a byte. getSterilizationRunForSterilizerScan compares
                // this column with the cart type category.
                sterilizationRun.setChargeType(rs.getByte(index++));
                java.sql.Timestamp timestamp = rs.getTimestamp(index++);

                // Both cooldown times stay null until updateCoolDownTime has set them for the run.
                if (!rs.wasNull()) {
                    sterilizationRun.setCoolDownStartTime(timestamp);
                } else {
                    sterilizationRun.setCoolDownStartTime(null);
                }

                timestamp = rs.getTimestamp(index++);

                if (!rs.wasNull()) {
                    sterilizationRun.setCoolDownEndTime(timestamp);
                } else {
                    sterilizationRun.setCoolDownEndTime(null);
                }

                // Approval and confirmation employees arrive as bare IDs, because getSQLSelectAll
                // has no join that supplies their names.
                entityID = rs.getLong(index++);
                /*
                 * Approval Employee
                 */
                if (rs.wasNull()) {
                    sterilizationRun.setApprovalEmployee(null);
                } else {
                    sterilizationRun.setApprovalEmployee(new Employee(entityID));
                }
                entityID = rs.getLong(index++);
                /*
                 * Confirmation Employee
                 */
                if (rs.wasNull()) {
                    sterilizationRun.setConfirmationEmployee(null);
                } else {
                    sterilizationRun.setConfirmationEmployee(new Employee(entityID));
                }

                /*
                 * System User
                 */

                sterilizationRun.setSystemUserID(rs.getLong(index++));

                /*
                 * Timestamp
                 */

                sterilizationRun.setTimestamp(rs.getTimestamp(index++));

                /*
                 * Cart code: "<count>*<first cart number>"
                 */
                String numberOfCarts = rs.getString(index++);
                // The cart subselect returns the cart count, an asterisk and the lowest cart
                // number. For example, "1*17" sets cart code 17, "3*5" sets "Multiple", and a
                // count of 0 leaves it null. Text without an asterisk or with a non-numeric count
                // raises a runtime exception that the handler below rethrows.
                if (!rs.wasNull()) {
                    int noCarts = Integer.parseInt(numberOfCarts.substring(0, numberOfCarts.indexOf('*')));

                    if (noCarts == 1) {
                        sterilizationRun.setCartCode(numberOfCarts.substring(numberOfCarts.indexOf('*') + 1,
                                numberOfCarts.length()));
                    } else if (noCarts > 1) {
                        sterilizationRun.setCartCode("Multiple");
                    } else {
                        sterilizationRun.setCartCode(null);
                    }
                } else {
                    sterilizationRun.setCartCode(null);
                }

                sterilizationRun.setProgramStartTime(rs.getTimestamp(index++));
                sterilizationRun.setProgramEndTime(rs.getTimestamp(index++));

                sterilizationRun.setExpirationDate(rs.getDate(index++));

                sterilizationRun.setF0Cycle(rs.getDouble(index++));

                al.add(sterilizationRun);
            }
        } catch (RuntimeException e) {
            // Runtime exceptions pass through unchanged, while checked SQL exceptions go to the
            // server exception handler.
            throw e;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        // If the handler returns instead of throwing, this is the partly built list, or null when
        // the failure came before the query ran.
        return al;
    }

    /**
     * Reads one row from the LOAD statement (getSQLSelectOneRecord), setting plain fields and
     * creating ID-only reference objects. Names, codes and descriptions are left for loadDetails.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, SterilizationRun po) throws Exception {
        int index = 1;

        SterilizationRun sterilizationRun = ((SterilizationRun) po);

        // The only placeholder is the run ID in the WHERE clause.
        stmt.setLong(1, sterilizationRun.getID());

        ResultSet rs = null;

        try {
            rs = stmt.executeQuery();

            if (rs.next()) {
                // Column 1 is the ID the caller already supplied, so reading starts at column 2.
                index = 2;
                long businessUnitID = rs.getLong(index++);

                if (rs.wasNull()) {
                    sterilizationRun.setBusinessUnit(null);
                } else {
                    sterilizationRun.setBusinessUnit(new BusinessUnit(businessUnitID));
                }

                sterilizationRun.setChargeNumber(rs.getString(index++));
                long employeeID = rs.getLong(index++);

                if (rs.wasNull()) {
                    sterilizationRun.setEmployee(null);
                } else {
                    sterilizationRun.setEmployee(new Employee(employeeID));
                }
                long sterilizerID = rs.getLong(index++);

                if (rs.wasNull()) {
                    sterilizationRun.setSterilizer(null);
                } else {
                    sterilizationRun.setSterilizer(new Sterilizer(sterilizerID));
                }
                long treatmentTypeID = rs.getLong(index++);

                if (rs.wasNull()) {
                    sterilizationRun.setTreatmentType(null);
                } else {
                    sterilizationRun.setTreatmentType(new TreatmentType(treatmentTypeID));
                }
                long rejectReasonCodeID = rs.getLong(index++);

                if (rs.wasNull()) {
                    sterilizationRun.setRejectReasonCode(null);
                } else {
                    sterilizationRun.setRejectReasonCode(new ReasonCode(rejectReasonCodeID));
                }
                java.sql.Timestamp timeStamp = rs.getTimestamp(index++);
                sterilizationRun.setSterilizationTimestamp(timeStamp);
                java.sql.Date date = rs.getDate(index++);
                sterilizationRun.setRejectTimestamp(date);
                long entityID = rs.getLong(index++);
                /*
                 * Reject Employee
                 */
                if (rs.wasNull()) {
                    sterilizationRun.setRejectEmployee(null);
                } else {
                    sterilizationRun.setRejectEmployee(new Employee(entityID));
                }

                date = rs.getDate(index++);
                sterilizationRun.setRecallTimestamp(date);
                /*
                 * Recall Employee
                 */ entityID = rs.getLong(index++);

                if (rs.wasNull()) {
                    sterilizationRun.setRecallEmployee(null);
                } else {
                    sterilizationRun.setRecallEmployee(new Employee(entityID));
                }

                entityID = rs.getLong(index++);

                if (rs.wasNull()) {
                    sterilizationRun.setRecallReasonCode(null);
                } else {
                    sterilizationRun.setRecallReasonCode(new ReasonCode(entityID));
                }

                sterilizationRun.setRecallReportPrinted("Y".equalsIgnoreCase(rs.getString(index++)));
                sterilizationRun.setStatus(rs.getInt(index++));

                sterilizationRun.setChargeType(rs.getByte(index++));
                java.sql.Timestamp timestamp = rs.getTimestamp(index++);

                if (!rs.wasNull()) {
                    sterilizationRun.setCoolDownStartTime(timestamp);
                } else {
                    sterilizationRun.setCoolDownStartTime(null);
                }

                timestamp = rs.getTimestamp(index++);

                if (!rs.wasNull()) {
                    sterilizationRun.setCoolDownEndTime(timestamp);
                } else {
                    sterilizationRun.setCoolDownEndTime(null);
                }

                entityID = rs.getLong(index++);
                /*
                 * Approval Employee
                 */
                if (rs.wasNull()) {
                    sterilizationRun.setApprovalEmployee(null);
                } else {
                    sterilizationRun.setApprovalEmployee(new Employee(entityID));
                }
                entityID = rs.getLong(index++);
                /*
                 * Confirmation Employee
                 */
                if (rs.wasNull()) {
                    sterilizationRun.setConfirmationEmployee(null);
                } else {
                    sterilizationRun.setConfirmationEmployee(new Employee(entityID));
                }

                // In the single-record select, the program times, expiration and F0 cycle come
                // before system user and timestamp. That order differs from getSQLSelectAll, and
                // the reads here follow getSQLSelectOneRecord.
                sterilizationRun.setProgramStartTime(rs.getTimestamp(index++));
                sterilizationRun.setProgramEndTime(rs.getTimestamp(index++));

                sterilizationRun.setExpirationDate(rs.getDate(index++));

                sterilizationRun.setF0Cycle(rs.getDouble(index++));

                /**
                 * System User
                 */
                sterilizationRun.setSystemUserID(rs.getLong(index++));

                /**
                 * Timestamp
                 */
                sterilizationRun.setTimestamp(rs.getTimestamp(index++));
            } else {
                // A missing row is reported as an SQLException whose vendor code is
                // ExceptionHandlerServer.NO_DATA_FOUND.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            // Only the result set is closed here, and the statement is left to whoever passed it
            // in.
            if (rs != null) {
                rs.close();
                rs = null;
            }
        }
    }

    /**
     * Replaces each ID-only reference that loadInfo created with a fully read object from the
     * employee or reason-code delegate. Null references stay null. Business unit and sterilizer
     * are not expanded here.
     */
    @Override
    public void loadDetails(SterilizationRun po) throws ServerArchipelException {

        SterilizationRun sterilizationRun = ((SterilizationRun) po);

        if (sterilizationRun.getEmployee() != null) {
            // The returned object replaces the reference, so whatever the delegate returns,
            // including null, becomes the run's employee.
            sterilizationRun.setEmployee(pdEmployee.getEmployeeNameNumberDate(sterilizationRun.getEmployee().getID()));
        }

        if (sterilizationRun.getRecallEmployee() != null) {
            sterilizationRun.setRecallEmployee(pdEmployee.getEmployeeNameNumberDate(sterilizationRun.getRecallEmployee().getID()));
        }

        if (sterilizationRun.getRejectEmployee() != null) {
            sterilizationRun.setRejectEmployee(pdEmployee.getEmployeeNameNumberDate(sterilizationRun.getRejectEmployee().getID()));
        }

        if (sterilizationRun.getRecallReasonCode() != null) {
            sterilizationRun.setRecallReasonCode(pdReasonCode.getReasonCodeAndDesc(sterilizationRun.getRecallReasonCode().getID()));
        }

        if (sterilizationRun.getRejectReasonCode() != null) {
            sterilizationRun.setRejectReasonCode(pdReasonCode.getReasonCodeAndDesc(sterilizationRun.getRejectReasonCode().getID()));
        }

        if (sterilizationRun.getApprovalEmployee() != null) {
            sterilizationRun.setApprovalEmployee(pdEmployee.getEmployeeNameNumberDate(sterilizationRun.getApprovalEmployee().getID()));
        }

        if (sterilizationRun.getConfirmationEmployee() != null) {
            sterilizationRun.setConfirmationEmployee(pdEmployee.getEmployeeNameNumberDate(sterilizationRun.getConfirmationEmployee().getID()));
        }

        // The treatment type is loaded in place through the inherited generic load, not swapped
        // for a new object.
        if (sterilizationRun.getTreatmentType() != null) {
            this.genericLoad(sterilizationRun.getTreatmentType());
        }

    }

    /**
     * Shared by create and store. Values are bound in the column order of getSQLInsert or
     * getSQLUpdate, and the two differ only in the leading ID, bound first on insert, and the
     * trailing ID, bound last for the update's WHERE. Returns the new ID on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID,
            boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;

        SterilizationRun sterilizationRun = (SterilizationRun) po;

        // The next STERILIZATIONRUN ID is taken before the insert and written to the run, so the
        // caller's object has its ID even though the row exists only once executeUpdate succeeds.
        // Any failure to get the ID becomes an SQLException with the localized
        // msgFail_to_get_nextID text.
        if (createOperation) {
            try {
                id = super.getTableNextID(Transaction.getConnection(), "STERILIZATIONRUN");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            sterilizationRun.setID(id);
            stmt.setLong(1, sterilizationRun.getID());
            // Moves past the ID placeholder, so business unit is bound at 2 on insert and at 1 on
            // update.
            index++;
        }

        if (sterilizationRun.getBusinessUnit() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, sterilizationRun.getBusinessUnit().getID());
        }
        index++;

        stmt.setString(index++, sterilizationRun.getChargeNumber());

        if (sterilizationRun.getEmployee() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, sterilizationRun.getEmployee().getID());
        }
        index++;

        if (sterilizationRun.getSterilizer() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, sterilizationRun.getSterilizer().getID());
        }
        index++;

        if (sterilizationRun.getTreatmentType() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, sterilizationRun.getTreatmentType().getID());
        }
        index++;

        if (sterilizationRun.getRejectReasonCode() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, sterilizationRun.getRejectReasonCode().getID());
        }
        index++;

        // The sterilization time is copied into a new java.sql.Timestamp from its millisecond
        // value.
        if (sterilizationRun.getSterilizationTimestamp() == null) {
            stmt.setNull(index++, Types.TIMESTAMP);
        } else {
            stmt.setTimestamp(index++, new java.sql.Timestamp(sterilizationRun.getSterilizationTimestamp().getTime()));
        }

        if (sterilizationRun.getRejectTimestamp() == null) {
            stmt.setNull(index++, Types.DATE);
        } else {
            stmt.setDate(index++, sterilizationRun.getRejectTimestamp());
        }

        if (sterilizationRun.getRejectEmployee() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, sterilizationRun.getRejectEmployee().getID());
        }

        if (sterilizationRun.getRecallTimestamp() == null) {
            stmt.setNull(index++, Types.DATE);
        } else {
            stmt.setDate(index++, sterilizationRun.getRecallTimestamp());
        }

        if (sterilizationRun.getRecallEmployee() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, sterilizationRun.getRecallEmployee().getID());
        }

        if (sterilizationRun.getRecallReasonCode() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, sterilizationRun.getRecallReasonCode().getID());
        }

        // Written as Y or N, the same encoding that both readers decode.
        stmt.setString(index++, (sterilizationRun.isRecallReportPrinted()) ? "Y" : "N");
        stmt.setInt(index++, sterilizationRun.getStatus());

        stmt.setByte(index++, sterilizationRun.getChargeType());

        if (sterilizationRun.getCoolDownStartTime() != null) {
            stmt.setTimestamp(index++, sterilizationRun.getCoolDownStartTime());
        } else {
            stmt.setNull(index++, java.sql.Types.TIMESTAMP);
        }
        if (sterilizationRun.getCoolDownEndTime() != null) {
            stmt.setTimestamp(index++, sterilizationRun.getCoolDownEndTime());
        } else {
            stmt.setNull(index++, java.sql.Types.TIMESTAMP);
        }
        if (sterilizationRun.getApprovalEmployee() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, sterilizationRun.getApprovalEmployee().getID());
        }
        if (sterilizationRun.getConfirmationEmployee() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, sterilizationRun.getConfirmationEmployee().getID());
        }

        // Program times, expiration date and F0 cycle are bound without null checks, unlike the
        // nullable columns above.
        stmt.setTimestamp(index++, sterilizationRun.getProgramStartTime());
        stmt.setTimestamp(index++, sterilizationRun.getProgramEndTime());

        stmt.setDate(index++, sterilizationRun.getExpirationDate());

        stmt.setDouble(index++, sterilizationRun.getF0Cycle());

        // Every insert and update records the given system user and the current server time as the
        // row timestamp.
        stmt.setLong(index++, sysUserID);

        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));

        // On store, the run's own ID fills the WHERE placeholder, the 26th bind after the 25 SET
        // values.
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }

        int rows = stmt.executeUpdate();

        // An update that matches no row raises an SQLException with the NO_DATA_FOUND vendor code.
        // An insert always continues.
        if (!createOperation && rows == 0) {
            throw new SQLException("",
                    "",
                    ExceptionHandlerServer.NO_DATA_FOUND);
        }

        return id;
    }

    /**
     * Delegates to createOrStore in create mode. A positive system user already set on the run
     * wins over the caller's: a run carrying 7 and a call with 12 writes 7.
     */
    @Override
    public long create(PreparedStatement stmt, SterilizationRun po, long sysUserID) throws Exception {

        SterilizationRun sr = po;

        /*
         * Keep the system user already set on the run instead of the current one.
         */

        if (sr.getSystemUserID() > 0 && (sr.getSystemUserID() != sysUserID)) {
            sysUserID = sr.getSystemUserID();
        }

        return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * Delegates to createOrStore in update mode and ignores the returned 0.
     */
    @Override
    public void store(PreparedStatement stmt, SterilizationRun po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Joined select for getCollection. The column order fixes how getCollection reads rows. Reason
     * codes and employees are left outer joins and may be null, while STERILIZER and TREATMENTTYPE
     * are joined in the WHERE clause, so only runs that match both are returned. Because the
     * statement already ends in a WHERE condition, callers append further filters with AND.
     */
    private static String getSQLSelectAll() {
        return " select SR.STERILIZATIONRUN_ID, "
                + "			        SR.BUSINESSUNIT_ID, "
                + "			        SR.CHARGENUMBER, "
                + "			        SR.EMPLOYEE_ID, "
                + "			        SE.EMPLOYEENUMBER, "
                + "     			SE.NAME, "
                + "		     		SR.STERILIZER_ID, "
                + "					S.CODE, "
                + "					S.DESCRIPTION, "
                + "			        SR.TREATMENTTYPE_ID, "
                + "					TT.CODE, "
                + "					TT.COLOR, "
                + "		     		" + PersistenceDelegate.getCFsDescriptionSubSelect("SR.TREATMENTTYPE_ID",
                "TREATMENTTYPE") + ", "
                + "					TT.COOLDOWNTIME , "
                + "			        SR.REJECTREASONCODE_ID, "
                + "					REJRC.CODE, "
                + "		     		" + PersistenceDelegate.getCFsDescriptionSubSelect("SR.REJECTREASONCODE_ID",
                "REASONCODE") + ", "
                + "			        SR.STERILIZATIONTIMESTAMP, "
                + "			        SR.REJECTTIMESTAMP, "
                + "			        SR.REJECTEMPLOYEE_ID, "
                + "					REJE.EMPLOYEENUMBER, "
                + "     			REJE.NAME, "
                + "			        SR.RECALLTIMESTAMP, "
                + "			        SR.RECALLEMPLOYEE_ID, "
                + "					RECE.EMPLOYEENUMBER, "
                + "     			RECE.NAME, "
                + "			        SR.RECALLREASONCODE_ID, "
                + "					RECRC.CODE, "
                + "		     		" + PersistenceDelegate.getCFsDescriptionSubSelect("SR.RECALLREASONCODE_ID",
                "REASONCODE") + ", "
                + "			        SR.RECALLREPORTPRINTED, "
                + "			        SR.STATUS, "
                + "			        SR.CHARGETYPE, "
                + "			        SR.COOLDOWNSTARTTIME, "
                + "			        SR.COOLDOWNENDTIME, "
                + "                     SR.APPROVALEMPLOYEE_ID, "
                + "                     CONFIRMATIONEMPLOYEE_ID, "
                + "                     SR.SYSTEMUSER_ID, "
                + "                     SR.TIMESTAMP , "
                + "                     (SELECT COUNT(1) || '*'||  MIN(C.CARTNUMBER) "
                + "                     FROM CART C WHERE  C.STERILIZATIONRUN_ID  =  SR.STERILIZATIONRUN_ID) , "
                + " SR.PROGRAMSTARTTIME, SR.PROGRAMENDTIME, SR.EXPIRATIONDATE, SR.F0CYCLE "

                + " from STERILIZATIONRUN SR " + "			left outer join REASONCODE REJRC "
                + "							on SR.REJECTREASONCODE_ID=REJRC.REASONCODE_ID " + "			left outer "
                + "				join EMPLOYEE REJE " + "							on SR.REJECTEMPLOYEE_ID=REJE.EMPLOYEE_ID "
                + "			left outer join EMPLOYEE RECE " + "							on SR.RECALLEMPLOYEE_ID=RECE.EMPLOYEE_ID "
                + "			left outer join REASONCODE RECRC "
                + "							on SR.RECALLREASONCODE_ID=RECRC.REASONCODE_ID "
                + "			left outer join EMPLOYEE SE " + "							on SR.EMPLOYEE_ID=SE.EMPLOYEE_ID "
                + "			, STERILIZER S, TREATMENTTYPE TT " + " where SR.STERILIZER_ID=S.STERILIZER_ID "
                + "		and SR.TREATMENTTYPE_ID=TT.TREATMENTTYPE_ID";
    }

    /**
     * Plain select of one run's own columns without joins, read positionally by loadInfo.
     */
    private static String getSQLSelectOneRecord() {
        return " select STERILIZATIONRUN_ID," + "			        BUSINESSUNIT_ID," + "			        CHARGENUMBER,"
                + "			        EMPLOYEE_ID," + "			        STERILIZER_ID,"
                + "			        TREATMENTTYPE_ID," + "			        REJECTREASONCODE_ID,"
                + "			        STERILIZATIONTIMESTAMP," + "			        REJECTTIMESTAMP,"
                + "			        REJECTEMPLOYEE_ID," + "			        RECALLTIMESTAMP,"
                + "			        RECALLEMPLOYEE_ID," + "			        RECALLREASONCODE_ID,"
                + "			        RECALLREPORTPRINTED," + "			        STATUS," + "			        CHARGETYPE,"
                + "			        COOLDOWNSTARTTIME," + "			        COOLDOWNENDTIME,"
                + "                     APPROVALEMPLOYEE_ID," + "                     CONFIRMATIONEMPLOYEE_ID,"
                + " PROGRAMSTARTTIME, PROGRAMENDTIME, EXPIRATIONDATE, F0CYCLE, "
                + "SYSTEMUSER_ID, " + "			        TIMESTAMP "
                + " from STERILIZATIONRUN "
                + " where STERILIZATIONRUN_ID = ? ";

    }

    /**
     * Insert with 26 placeholders in the order createOrStore binds them in create mode: ID first,
     * then the data columns, system user and timestamp.
     */
    private static String getSQLInsert() {
        return " insert into STERILIZATIONRUN " + " (STERILIZATIONRUN_ID, " + "			        BUSINESSUNIT_ID, "
                + "			        CHARGENUMBER, " + "			        EMPLOYEE_ID, " + "			        STERILIZER_ID, "
                + "			        TREATMENTTYPE_ID, " + "			        REJECTREASONCODE_ID, "
                + "			        STERILIZATIONTIMESTAMP, " + "			        REJECTTIMESTAMP, "
                + "			        REJECTEMPLOYEE_ID, " + "			        RECALLTIMESTAMP, "
                + "			        RECALLEMPLOYEE_ID, " + "			        RECALLREASONCODE_ID, "
                + "			        RECALLREPORTPRINTED, " + "			        STATUS,"
                + "			        CHARGETYPE, " + "			        COOLDOWNSTARTTIME, "
                + "			        COOLDOWNENDTIME, " + "			        APPROVALEMPLOYEE_ID, "
                + "			        CONFIRMATIONEMPLOYEE_ID , PROGRAMSTARTTIME, PROGRAMENDTIME ,EXPIRATIONDATE, F0CYCLE ,"
                + "                     SYSTEMUSER_ID, "
                + "			        TIMESTAMP ) " + " values ( " + getParams(26) + " )";
    }

    /**
     * Update of the 25 data, system-user and timestamp columns, followed by the run ID in the
     * WHERE clause, matching createOrStore in store mode.
     */
    private static String getSQLUpdate() {
        return " update STERILIZATIONRUN "
                + " set  BUSINESSUNIT_ID = ?, "
                + "			        CHARGENUMBER = ?, "
                + "			        EMPLOYEE_ID = ?, "
                + "			        STERILIZER_ID = ?, "
                + "			        TREATMENTTYPE_ID = ?, "
                + "			        REJECTREASONCODE_ID = ?, "
                + "			        STERILIZATIONTIMESTAMP = ?, "
                + "			        REJECTTIMESTAMP = ?, "
                + "			        REJECTEMPLOYEE_ID = ?, "
                + "			        RECALLTIMESTAMP = ?, "
                + "			        RECALLEMPLOYEE_ID = ?, "
                + "			        RECALLREASONCODE_ID = ?, "
                + "			        RECALLREPORTPRINTED = ?, "
                + "			        STATUS = ?, "
                + " CHARGETYPE = ?, " +
                " COOLDOWNSTARTTIME = ?," +
                " COOLDOWNENDTIME = ?," +
                " APPROVALEMPLOYEE_ID= ?," +
                "CONFIRMATIONEMPLOYEE_ID = ?, PROGRAMSTARTTIME = ?, PROGRAMENDTIME = ?, EXPIRATIONDATE = ?, F0CYCLE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                + " where STERILIZATIONRUN_ID = ? ";
    }

    /**
     * Deletes a single run by ID.
     */
    private static String getSQLDelete() {
        return " delete from STERILIZATIONRUN where STERILIZATIONRUN_ID = ? ";
    }

    /**
     * Reads the row's last system user and timestamp with FOR UPDATE, so the row stays locked
     * until the current transaction ends.
     */
    private static String getLockAndGetUpdateInfo() {
        return " select SYSTEMUSER_ID, TIMESTAMP from STERILIZATIONRUN where STERILIZATIONRUN_ID = ? for update ";
    }

    /**
     * Counts runs with the given charge number across the whole table, with no business-unit
     * condition. Returns true only when the count converts to exactly zero.
     */
    @Override
    public boolean isChargeNumberUnique(String chargeNumber) throws ServerArchipelException {
        long count = 0;
        String sqlString = " SELECT count ('A')  "

                + " FROM STERILIZATIONRUN SR " + " WHERE 0 = 0 ";

        SelectionCriteria sc = new SelectionCriteria();

        // The charge-number condition on SR.CHARGENUMBER is the only filter, since 0 = 0 is always
        // true.
        sc.addCondition("SR.CHARGENUMBER", 1, chargeNumber, 9);

        // A result that does not convert falls back to -1, which makes the method return false.
        count = ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), -1);

        return count == 0;
    }

    /**
     * Marks a Sterilization Run as recalled and stores its recall data.
     * 
     * @param sr
     */
    @Override
    public void updateSterilizationRunForRecallPacks(SterilizationRun sr) throws ServerArchipelException {

        // A null run is ignored and nothing is written.
        if (sr == null) {
            return;
        }

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            String sqlUpdate = "update sterilizationrun set status = ?, recalltimestamp = ?, recallemployee_id = ?, " +
                    "recallreasoncode_id = ?, recallreportprinted = ? where sterilizationrun_id = ?";

            stmt = con.prepareStatement(sqlUpdate);

            int bindIndex = 1;

            // Status 3 is the recalled status that getCollection pairs with the recall employee.
            // The recall date is today as a java.sql.Date, so the time of day is lost.
            stmt.setInt(bindIndex++, 3);
            java.sql.Date d = new java.sql.Date((new java.util.Date()).getTime());

            stmt.setDate(bindIndex++, d);

            // The recall employee and reason code must be set. A null one throws inside the try
            // and goes to the exception handler like any SQL failure.
            stmt.setLong(bindIndex++, sr.getRecallEmployee().getID());
            stmt.setLong(bindIndex++, sr.getRecallReasonCode().getID());
            stmt.setString(bindIndex++, (sr.isRecallReportPrinted()) ? "Y" : "N");
            stmt.setLong(bindIndex++, sr.getID());

            stmt.executeUpdate();

        } catch (Exception e) {
            // Failures are passed to the handler, and the method returns without rethrowing
            // itself. System user and timestamp columns are not touched by this update.
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }

        return;
    }

    /**
     * Updates the stay and batch number of the [UniqueItem] of a pack.
     * 
     * @param uorps
     * @param status
     * @param chargeNumber
     */
    @Override
    public void updatePackForSterilizationRun(UniqueORPackSterile uorps, long status, String chargeNumber)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            String sqlUpdateUI = "UPDATE UNIQUEITEM UI " +
                    "SET UI.Prevstay_Id = ?, UI.Stay_Id = ?, UI.Staychangedate = ?, UI.Batchnumber = ? " +
                    "WHERE UI.Uniqueitem_Id = ?";

            stmt = con.prepareStatement(sqlUpdateUI);

            int index = 1;

            // The item's current stay is copied to PrevStay_Id, the status argument is written as
            // the new Stay_Id, the change date is today, and the charge number becomes the batch
            // number.
            stmt.setLong(index++, uorps.getStay().getID());
            stmt.setLong(index++, status);
            stmt.setDate(index++, new java.sql.Date(System.currentTimeMillis()));
            stmt.setString(index++, chargeNumber);

            stmt.setLong(index++, uorps.getID());

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }

        return;
    }

    /**
     * Update the Status of Sterilization Run for Rejection Module
     * 
     * @param srID
     * @param status
     */
    @Override
    public void updateStatusSRForRejection(long srID, long status) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            String sqlUpdateSR = "UPDATE STERILIZATIONRUN SR " +
                    "SET SR.Status = ? " +
                    "WHERE SR.Sterilizationrun_Id = ? ";

            stmt = con.prepareStatement(sqlUpdateSR);

            int index = 1;

            // Writes the status alone, with no reject data and no change to system user or
            // timestamp.
            stmt.setLong(index++, status);

            stmt.setLong(index++, srID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }

        return;
    }

    /**
     * Maps criteria property names, compared case-insensitively, to qualified STERILIZATIONRUN
     * columns, and returns null for any name not listed.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if ("CHARGENUMBER".equalsIgnoreCase(property)) {
            return "SR.CHARGENUMBER";
        }
        if ("STERILIZER_ID".equalsIgnoreCase(property)) {
            return "SR.STERILIZER_ID";
        }
        if ("STERILIZATIONTIMESTAMP".equalsIgnoreCase(property)) {
            // The sterilization timestamp is wrapped in trunc, so criteria on it compare only the
            // date part.
            return "trunc(SR.STERILIZATIONTIMESTAMP)";
        }
        if ("TREATMENTTYPE_ID".equalsIgnoreCase(property)) {
            return "SR.TREATMENTTYPE_ID";
        }
        if ("RECALLTIMESTAMP".equalsIgnoreCase(property)) {
            return "SR.RECALLTIMESTAMP";
        }
        if ("EMPLOYEE_ID".equalsIgnoreCase(property)) {
            return "SR.EMPLOYEE_ID";
        }
        // The approval and confirmation property names carry an underscore that the column names
        // lack.
        if ("APPROVAL_EMPLOYEE_ID".equalsIgnoreCase(property)) {
            return "SR.APPROVALEMPLOYEE_ID";
        }
        if ("CONFIRMATION_EMPLOYEE_ID".equalsIgnoreCase(property)) {
            return "SR.CONFIRMATIONEMPLOYEE_ID";
        }
        if ("RECALLEMPLOYEE_ID".equalsIgnoreCase(property)) {
            return "SR.RECALLEMPLOYEE_ID";
        }
        if ("CHARGETYPE".equalsIgnoreCase(property)) {
            return "SR.CHARGETYPE";
        }

        return null;
    }

    /**
     * Sets the recall-report flag to Y for one run and leaves every other column unchanged.
     */
    @Override
    public void updateSterilizationRunReprintRecallReport(long sterilizationRunID)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlUpdate = "update sterilizationrun set recallreportprinted = ? where sterilizationrun_id = ?";

        try {
            stmt = con.prepareStatement(sqlUpdate);

            int bindIndex = 1;

            stmt.setString(bindIndex++, "Y");
            stmt.setLong(bindIndex++, sterilizationRunID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }

        return;
    }

    /**
     * Writes the given status alone and does not check whether the run exists.
     */
    @Override
    public void updateStatus(long sterilizationRunID, int status)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlUpdate = "update sterilizationrun set status = ? where sterilizationrun_id = ?";

        try {
            stmt = con.prepareStatement(sqlUpdate);

            int bindIndex = 1;

            stmt.setInt(bindIndex++, status);
            stmt.setLong(bindIndex++, sterilizationRunID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }

        return;
    }

    /**
     * Starts the cooldown now and ends it coolDownTime minutes later, and also records the current
     * system user and timestamp.
     */
    @Override
    public void updateCoolDownTime(long sterilizationRunID, int coolDownTime)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        Timestamp todayTimestamp = new Timestamp(System.currentTimeMillis());
        PreparedStatement stmt = null;
        String sqlUpdate = "update sterilizationrun sr " +
                "set sr.cooldownstarttime = ?, sr.cooldownendtime = ?, sr.systemuser_id = ?, sr.timestamp = ?\n" +
                "where sr.sterilizationrun_id = ?";

        // Minutes become milliseconds in int arithmetic before being added to the long clock: 30
        // gives 1,800,000 ms. The product stays exact only up to 35,791 minutes.
        long lcoolDownEndTime = System.currentTimeMillis() + (coolDownTime * 1000 * 60);
        Timestamp coolDownEndTime = new Timestamp(lcoolDownEndTime);

        try {
            stmt = con.prepareStatement(sqlUpdate);

            int bindIndex = 1;

            stmt.setTimestamp(bindIndex++, todayTimestamp);
            stmt.setTimestamp(bindIndex++, coolDownEndTime);
            // Unlike most single-field updates here, this one also writes the writer and timestamp
            // columns.
            stmt.setLong(bindIndex++, getSysUserID());
            stmt.setTimestamp(bindIndex++, todayTimestamp);
            stmt.setLong(bindIndex++, sterilizationRunID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }

        return;
    }

    /**
     * Marks a run rejected in one statement: status 2, reject employee, reject reason code and the
     * current time.
     */
    @Override
    public void updateRejectionStatusReasonCodeAndEmployee(long sterilizationRunID, long reasonCodeID, long empID)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        Timestamp todayTimestamp = new Timestamp(System.currentTimeMillis());
        PreparedStatement stmt = null;
        String sqlUpdate = " update sterilizationrun sr\n" +
                "       set sr.status = ? , sr.rejectemployee_id = ?, sr.rejectreasoncode_id = ?, sr.rejecttimestamp = ?\n"
                +
                "       where sr.sterilizationrun_id = ?";

        try {
            stmt = con.prepareStatement(sqlUpdate);

            int bindIndex = 1;

            stmt.setInt(bindIndex++, 2);
            stmt.setLong(bindIndex++, empID);
            stmt.setLong(bindIndex++, reasonCodeID);
            // Bound as a full timestamp, while both readers fetch this column with getDate.
            stmt.setTimestamp(bindIndex++, todayTimestamp);
            stmt.setLong(bindIndex++, sterilizationRunID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }

        return;
    }

    /**
     * Sets only the approval employee. Writer and timestamp columns are not touched.
     */
    @Override
    public void updateApprovalEmp(long sterilizationRunID, long approvalEmpID)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlUpdate = "update sterilizationrun sr set sr.approvalemployee_id = ?\n" +
                "where sr.sterilizationrun_id = ?";

        try {
            stmt = con.prepareStatement(sqlUpdate);

            int bindIndex = 1;

            stmt.setLong(bindIndex++, approvalEmpID);
            stmt.setLong(bindIndex++, sterilizationRunID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }

        return;
    }

    /**
     * Replaces the run's main employee, the one getCollection joins as SE, and changes nothing
     * else.
     */
    @Override
    public void updateSterilizationEmp(long sterilizationRunID, long sterilizationEmpID)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlUpdate = "update sterilizationrun sr set sr.employee_id = ?\n" +
                "where sr.sterilizationrun_id = ?";

        try {
            stmt = con.prepareStatement(sqlUpdate);

            int bindIndex = 1;

            stmt.setLong(bindIndex++, sterilizationEmpID);
            stmt.setLong(bindIndex++, sterilizationRunID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }

        return;
    }

    /**
     * Finds a run on the sterilizer with the given code that has status 0 and charge type 1.
     * Returns an ID-only run or null. With several matches, the query has no ORDER BY, so which
     * one comes first is up to the database.
     */
    @Override
    public SterilizationRun findSterilizationRunCleanRoomChargeForSterilizer(String sterilizerCode)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        SterilizationRun sr = null;

        try {
            String sql = "SELECT SR.STERILIZATIONRUN_ID \n" +
                    "  FROM STERILIZATIONRUN SR\n" +
                    " WHERE SR.STERILIZER_ID IN\n" +
                    "       (SELECT S.STERILIZER_ID FROM STERILIZER S WHERE S.CODE = ?)\n" +
                    "       AND SR.Status = ?\n" +
                    "       AND SR.Chargetype = ?";

            stmt = con.prepareStatement(sql);
            stmt.setString(1, sterilizerCode);
            // Status and charge type are bound as long constants 0 and 1.
            stmt.setLong(2, 0L);
            stmt.setLong(3, 1L);

            rs = stmt.executeQuery();

            if (rs.next()) {
                sr = new SterilizationRun(rs.getLong(1));
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return sr;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return sr;
    }

    /**
     * Returns the run linked to the cart if that run's status is 4 or 5, as an ID-only object, or
     * null when there is none.
     */
    @Override
    public SterilizationRun getSterilizationRunForDock(long cartID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        SterilizationRun sr = null;

        try {
            String sql = "SELECT SR.STERILIZATIONRUN_ID\n" +
                    "  FROM STERILIZATIONRUN SR, CART C\n" +
                    " WHERE C.Sterilizationrun_Id = SR.Sterilizationrun_Id\n" +
                    "   AND SR.Status IN (?, ?)\n" +
                    "   AND C.CART_ID = ?\n";

            stmt = con.prepareStatement(sql);
            stmt.setLong(1, 4L);
            stmt.setLong(2, 5L);
            stmt.setLong(3, cartID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                sr = new SterilizationRun(rs.getLong(1));
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return sr;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return sr;
    }

    /**
     * Returns the run's status, or -1 when no row exists or a handled failure occurs.
     */
    @Override
    public int getSRStatus(long srID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sql = "SELECT SR.STATUS \n" +
                    "  FROM STERILIZATIONRUN SR\n" +
                    " WHERE SR.STERILIZATIONRUN_ID = ?\n";

            stmt = con.prepareStatement(sql);
            stmt.setLong(1, srID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                return rs.getInt(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return -1;
    }

    /**
     * Resolves the workstation by IP address and port, then its sterilizers, and picks status-1
     * runs whose charge type equals the category of the given cart's type. The newest
     * sterilization time wins, with the higher ID breaking ties.
     */
    @Override
    public SterilizationRun getSterilizationRunForSterilizerScan(String ipAddress, long port, long cartID)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        SterilizationRun sr = null;

        try {
            // The cart is not joined to the run here: it only supplies its cart type's category
            // for the charge-type match.
            String sql = "SELECT sr.sterilizationrun_id\n" +
                    "  FROM WORKSTATION W, STERILIZER S, STERILIZATIONRUN SR, CART C, CARTTYPE CT\n" +
                    " WHERE w.workstation_id = s.workstation_id\n" +
                    "   AND sr.sterilizer_id = s.sterilizer_id\n" +
                    "   AND sr.status = ?\n" +
                    "   AND w.ipaddress = ?\n" +
                    "   AND w.portnumber = ?\n" +
                    "   AND C.CART_ID = ?\n" +
                    "   AND SR.CHARGETYPE = CT.CATEGORY\n" +
                    "   AND C.CARTTYPE_ID = CT.CARTTYPE_ID\n" +
                    " ORDER BY SR.STERILIZATIONTIMESTAMP DESC, sr.sterilizationrun_id DESC";

            stmt = con.prepareStatement(sql);
            stmt.setLong(1, 1L);
            stmt.setString(2, ipAddress);
            stmt.setLong(3, port);
            stmt.setLong(4, cartID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                sr = new SterilizationRun(rs.getLong(1));
                // Only the first, newest match is loaded in full through the inherited load.
                load(sr);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return sr;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return sr;
    }

    /**
     * Returns the charge number of the highest run ID linked to the unique item, or null when it
     * has no linked run.
     */
    @Override
    public String getChargeNumberForUniqueItem(long uniqueItemID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String chargeNumber = null;

        try {
            // The subselect picks the largest run ID in uniqueitemspersterilizationrun, and the
            // outer query reads that run's charge number.
            String sql = "select sr.chargenumber\n" +
                    "  from sterilizationrun sr\n" +
                    " where sr.sterilizationrun_id =\n" +
                    "       (select max(sterilizationrun_id)\n" +
                    "          from uniqueitemspersterilizationrun\n" +
                    "         where uniqueitem_id = ?)";

            stmt = con.prepareStatement(sql);
            stmt.setLong(1, uniqueItemID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                chargeNumber = rs.getString(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return chargeNumber;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return chargeNumber;
    }

    /**
     * Overwrites the charge number alone. isChargeNumberUnique is not consulted here.
     */
    @Override
    public void updateChargeNumber(long sterilizationRunID, String chargeNumber)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlUpdate = "update sterilizationrun set chargenumber = ? where sterilizationrun_id = ?";

        try {
            stmt = con.prepareStatement(sqlUpdate);

            int bindIndex = 1;

            stmt.setString(bindIndex++, chargeNumber);
            stmt.setLong(bindIndex++, sterilizationRunID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }

        return;
    }

    /**
     * Counts the carts linked to the run. The join with STERILIZATIONRUN gives 0 when the run does
     * not exist.
     */
    @Override
    public int getNumberOfCarts(long sterRunID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int count = 0;

        try {
            String sql = "select count(1)\n" +
                    "  from sterilizationrun sr, cart c\n" +
                    " where c.sterilizationrun_id = sr.sterilizationrun_id\n" +
                    "   and sr.sterilizationrun_id = ?";

            stmt = con.prepareStatement(sql);
            stmt.setLong(1, sterRunID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                count = rs.getInt(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return count;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return count;
    }

    /**
     * Loads the run with the highest ID linked to the cleanroom batch, or returns null when none
     * is linked.
     */
    @Override
    public SterilizationRun findSterilizationRunForCleanroomBatch(long cleanroomBatchID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        SterilizationRun sterilizationRun = null;

        String sql = "select SRC.STERILIZATIONRUN_ID from STERILIZATIONRUNPERCRB SRC\n" +
                "where SRC.CLEANROOMBATCH_ID = ? order by SRC.STERILIZATIONRUN_ID desc";

        try {
            stmt = con.prepareStatement(sql);

            stmt.setLong(1, cleanroomBatchID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                sterilizationRun = new SterilizationRun(rs.getLong(1));
                load(sterilizationRun);
            }
        } catch (SQLException e) {
            // Only SQLException is handled here, and any other exception from load reaches the
            // caller.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return sterilizationRun;
    }

    /**
     * Loads the first run found with this business unit and charge number. The query has no ORDER
     * BY, so with duplicates the choice is up to the database.
     */
    @Override
    public SterilizationRun findSterilizationRunForChargeNumberAndBU(long businessUnitID, String chargeNumber) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        SterilizationRun sterilizationRun = null;

        String sql = "select SR.STERILIZATIONRUN_ID from STERILIZATIONRUN SR\n" +
                "where SR.BUSINESSUNIT_ID = ? and SR.CHARGENUMBER = ?";

        try {
            stmt = con.prepareStatement(sql);

            stmt.setLong(1, businessUnitID);
            stmt.setString(2, chargeNumber);

            rs = stmt.executeQuery();

            if (rs.next()) {
                sterilizationRun = new SterilizationRun(rs.getLong(1));
                load(sterilizationRun);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return sterilizationRun;
    }
}
