/*
 * Reads and writes label printer rows in the LABELPRINTER table through the SQL templates of
 * PersistenceDelegate, and answers several printer lookups. createOrStore binds parameters in the
 * column order of CREATE and STORE, while loadInfo and getCollection read result columns in the
 * order of their select lists, so each pair must change together. After every create or store of a
 * default printer, actionsAfterStorePO clears the default flag on the other printers with the same
 * plant and print engine. getConfiguredLabelPrinter tries a workstation assignment first and falls
 * back to the plant default, and the other lookups filter on the ACTIVE and GENERATEPRINTFILE
 * columns. Errors inside the lookups are passed to ExceptionHandlerServer.handle rather than
 * thrown directly.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrintEngine;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDLabelPrinter extends PersistenceDelegate<LabelPrinter> implements IPDLabelPrinter {

    /**
     Basic Constructor
     */
    public PDLabelPrinter() {
        // The column list here fixes the binding order in createOrStore: the new ID first, then
        // plant, engine, code, description, directory, default flag, user, timestamp, active flag
        // and GENERATEPRINTFILE, eleven columns in all, matching the count passed to getParams.
        CREATE = "insert into LABELPRINTER (labelprinter_id, plant_id, labelprintengine_id, code, description " +
                "	, printdirectory, defaultlabelprinter, systemuser_id, timestamp, active, GENERATEPRINTFILE) values (" + getParams(11) +
                ")";
        // labelprinter_id comes last in the update, so createOrStore binds the ID after the other
        // ten values only when it is not creating.
        STORE = "update LABELPRINTER set plant_id = ?, labelprintengine_id = ?, code = ?, description = ?,  " +
                "	printdirectory = ?, defaultlabelprinter = ?, systemuser_id = ?, timestamp = ?, active = ?, GENERATEPRINTFILE = ? " +
                "  where labelprinter_id = ? ";
        // The ID is both the first selected column and the only parameter; loadInfo uses this so
        // that its single counter starts reading at column 2.
        LOAD = "select labelprinter_id, plant_id, labelprintengine_id, code, description " +
                "	, printdirectory, defaultlabelprinter, systemuser_id, timestamp, active, GENERATEPRINTFILE from LABELPRINTER " +
                "where labelprinter_id = ? ";
        REMOVE = "delete from LABELPRINTER where labelprinter_id = ? ";

    }

    /**
    * Inheritated, See PersistenceDelegate
    */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        // The connection belongs to the current Transaction and is not closed here; only the
        // result set and statement are released in finally.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try
        {
            // The plant and engine tables are joined with inner joins, so a printer row whose
            // plant_id or labelprintengine_id has no matching row, or is null, is left out of the
            // result.
            String sqlStatement = "SELECT  LABELPRINTER.labelprinter_id, LABELPRINTER.plant_id, LABELPRINTER.labelprintengine_id" +
                    ", LABELPRINTER.code " +
                    ", LABELPRINTER.description, LABELPRINTER.printdirectory, LABELPRINTER.defaultlabelprinter, " +
                    "LABELPRINTER.systemuser_id, LABELPRINTER.timestamp, LABELPRINTENGINE.description, p.code, p.name, LABELPRINTER.active, LABELPRINTER.GENERATEPRINTFILE" +
                    " FROM LABELPRINTER, LABELPRINTENGINE, plant p" +
                    " WHERE LABELPRINTER.labelprintengine_id = LABELPRINTENGINE.labelprintengine_id AND p.plant_id=LABELPRINTER.plant_id ";
            // A null where clause means the criteria add no filter; variables are bound only when
            // the clause was appended, so the placeholders and bound values stay in step.
            String sqlWhere = getSQLWhere(sc);
            if(sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            stmt = con.prepareStatement(sqlStatement);
            if(sqlWhere != null)
                doBindVariables(stmt, sc);
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            LabelPrinter labelprinter;
            int idx;
            while(rs.next())
            {
                // The counter restarts at 1 for each row and must advance once per selected
                // column, even for columns that are not stored, to stay aligned with the select
                // list.
                idx = 1;
                long id = rs.getLong(idx++);
                labelprinter = new LabelPrinter(id);

                // getLong returns 0 for SQL NULL, so wasNull is what tells a missing plant apart
                // from a plant with ID 0.
                id = rs.getLong(idx++);
                if(rs.wasNull())
                    labelprinter.setPlant(null);
                else
                    labelprinter.setPlant(new Plant(id));
                id = rs.getLong(idx++);
                if(rs.wasNull())
                    labelprinter.setLabelPrintEngine(null);
                else
                    labelprinter.setLabelPrintEngine(new LabelPrintEngine(id));
                labelprinter.setCode(rs.getString(idx++));
                labelprinter.setDescription(rs.getString(idx++));
                labelprinter.setPrintDirectory(rs.getString(idx++));
                // Only the exact string "Y" gives true; "N", any other text or null all give
                // false.
                labelprinter.setDefaultLabelPrinter("Y".equals(rs.getString(idx++)));
                labelprinter.setSystemUserID(rs.getLong(idx++));
                labelprinter.setTimestamp(rs.getTimestamp(idx++));
                // Column 10 is the engine description; when there is no engine object the counter
                // still moves on so that column 11 is read as the plant code.
                if(labelprinter.getLabelPrintEngine() != null)
                    labelprinter.getLabelPrintEngine().setDescription(rs.getString(idx++));
                else
                    idx++;
                // Columns 11 to 13 are plant code, plant name and the printer's active flag; the
                // else branch skips all three so GENERATEPRINTFILE is still read from column 14.
                if(labelprinter.getPlant()!= null) {
                    labelprinter.getPlant().setCode(rs.getString(idx++));
                    labelprinter.getPlant().setName(rs.getString(idx++));
                    labelprinter.setActiveLabelPrinter("Y".equals(rs.getString(idx++)));
                } else {
                    idx++;
                    idx++;
                    idx++;
                }
                // getInt returns 0 when GENERATEPRINTFILE is NULL.
                labelprinter.setGeneratePrintFile(rs.getInt(idx++));
                al.add(labelprinter);
            }
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
    * Inheritated, See PersistenceDelegate
    */
    @Override
    public void loadInfo(PreparedStatement stmt, LabelPrinter po) throws Exception
    {
        LabelPrinter labelprinter = po;
        int idx = 1;
        // Binding the ID as parameter 1 leaves the counter at 2, so the reads below start at
        // plant_id and skip the ID column that the object already holds.
        stmt.setLong(idx++, labelprinter.getID());
        ResultSet rs = null;
        try
        {
            rs = stmt.executeQuery();
            // An empty result raises an SQLException carrying NO_DATA_FOUND as its vendor code,
            // which is the same signal createOrStore uses for an update that touched no row.
            if(!rs.next())
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            long id = rs.getLong(idx++);
            if(rs.wasNull())
                labelprinter.setPlant(null);
            else
                labelprinter.setPlant(new Plant(id));
            id = rs.getLong(idx++);
            if(rs.wasNull())
                labelprinter.setLabelPrintEngine(null);
            else
                labelprinter.setLabelPrintEngine(new LabelPrintEngine(id));
            labelprinter.setCode(rs.getString(idx++));
            labelprinter.setDescription(rs.getString(idx++));
            labelprinter.setPrintDirectory(rs.getString(idx++));
            labelprinter.setDefaultLabelPrinter("Y".equals(rs.getString(idx++)));
            labelprinter.setSystemUserID(rs.getLong(idx++));
            labelprinter.setTimestamp(rs.getTimestamp(idx++));
            // Unlike getCollection, the active flag is read here regardless of whether a plant is
            // set.
            labelprinter.setActiveLabelPrinter("Y".equals(rs.getString(idx++)));
            labelprinter.setGeneratePrintFile(rs.getInt(idx++));
        }
        finally
        {
            // Only the result set is closed; the statement is supplied by the caller and stays
            // open.
            DbUtils.close(rs);
        }
    }

    /**
    * Inheritated, See PersistenceDelegate
    */
    @Override
    public void loadDetails(LabelPrinter po) throws ServerArchipelException
    {
        LabelPrinter lp = po;
        // The plant is loaded only when one is set, while the print engine is passed to
        // genericLoadInfo without a null check.
        if(lp.getPlant() != null)
            genericLoadInfo(lp.getPlant());
        genericLoadInfo(lp.getLabelPrintEngine());
     }

    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
    {
        // id stays 0 for an update, so store receives 0 and create receives the newly generated
        // key.
        long id = 0;
        int idx = 1;
        LabelPrinter labelprinter = (LabelPrinter)po;
        if(createOperation)
        {
            // The key is drawn before the insert and written back into the object, so that
            // actionsAfterCreatePO and the caller see the new ID.
            id = getTableNextID(Transaction.getConnection(), "LABELPRINTER");
            stmt.setLong(idx++, id);
            po.setID(id);
        }
        // A missing plant or engine is written as a NUMERIC NULL instead of an ID.
        if(labelprinter.getPlant() == null)
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        else
            stmt.setLong(idx++, labelprinter.getPlant().getID());
        if(labelprinter.getLabelPrintEngine() == null)
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        else
            stmt.setLong(idx++, labelprinter.getLabelPrintEngine().getID());
        stmt.setString(idx++, labelprinter.getCode());
        stmt.setString(idx++, labelprinter.getDescription());
        stmt.setString(idx++, labelprinter.getPrintDirectory());
        stmt.setString(idx++, labelprinter.getDefaultLabelPrinter() ? "Y" : "N");
        stmt.setLong(idx++, sysUserID);
        // The row timestamp comes from the server clock at bind time, not from the object's own
        // timestamp.
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setString(idx++, labelprinter.isActiveLabelPrinter() ? "Y" : "N");
        stmt.setInt(idx++, labelprinter.getGeneratePrintFile());
        // For an update, the eleventh parameter is the where clause key; for an insert, the key
        // was already bound first.
        if(!createOperation)
            stmt.setLong(idx++, po.getID());
        int rows = stmt.executeUpdate();
        // Only updates are checked for row count: updating an ID that does not exist fails with
        // NO_DATA_FOUND, while an insert's count is not inspected.
        if(!createOperation && rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, LabelPrinter po, long sysUserID) throws Exception
    {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, LabelPrinter po, long sysUserID) throws Exception
    {
        createOrStore(stmt, po, sysUserID, false);
    }

    @Override
    protected void actionsAfterCreatePO(LabelPrinter obj) throws ServerArchipelException
    {
        // Creation reuses the store follow-up, so the single-default rule applies to new printers
        // as well.
        actionsAfterStorePO(obj);
    }

    @Override
    protected void actionsAfterStorePO(LabelPrinter obj) throws ServerArchipelException {
        LabelPrinter labelprinter = obj;

        // Nothing changes unless the saved printer is marked as default.
        if (!labelprinter.getDefaultLabelPrinter())
            return;

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        // Example: saving printer 7 as default with plant 3 and engine 5 sets defaultlabelprinter
        // to 'N' on every other printer with plant 3 and engine 5, leaving printer 7 as the only
        // default of that pair. Plant and engine must both be set; a null one fails inside the try
        // and reaches the handler.
        String sqlStatement = "UPDATE LABELPRINTER SET defaultlabelprinter = 'N' " +
                "WHERE plant_id=? and labelprintengine_id=? and labelprinter_id <> ? ";
        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, labelprinter.getPlant().getID());
            stmt.setLong(2, labelprinter.getLabelPrintEngine().getID());
            stmt.setLong(3, labelprinter.getID());
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Closing is wrapped separately so that a failure while closing is also routed to the
            // handler.
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    @Override
    public String getDBColumnByProperty(String property)
    {
        // Translates SelectionCriteria property names into qualified columns; matching is case
        // sensitive, and an unknown name throws IllegalArgumentException. "workstation" names a
        // WORKSTATIONPRINTER column, which only a query joining that table, such as the one in
        // isAnyLabelPrinterDefined, can use.
        if (property.equals("plant"))
            return "LABELPRINTER.plant_id";
        else if (property.equals("workstation"))
            return "WORKSTATIONPRINTER.WORKSTATION_ID";
        else if (property.equals("labelPrintEngine"))
            return "LABELPRINTER.labelprintengine_id";
        else if (property.equals("defaultLabelPrinter"))
            return "LABELPRINTER.defaultlabelprinter";
        else if (property.equals("defaultLabelPrinter"))
            return "LABELPRINTER.defaultlabelprinter";
        else if (property.equals("active"))
            return "LABELPRINTER.active";
        else if (property.equals("GENERATEPRINTFILE"))
            return "LABELPRINTER.GENERATEPRINTFILE";
        else
            throw new IllegalArgumentException("Wrong property : " + property);
    }

    @Override
    public LabelPrinter
    getConfiguredLabelPrinter(long labelLayoutID, long workStationID) throws ServerArchipelException
    {
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        LabelPrinter labelPrinter;
        String sqlStatement;

        try
        {
            // The first query keeps printers that are assigned to the workstation, belong to the
            // workstation's plant, use an engine configured for the layout in that plant, are
            // active and have GENERATEPRINTFILE other than 2; with ascending priority, the first
            // row is returned.
            con = Transaction.getConnection();
            // label printer assigned to the workstation, highest priority first
            sqlStatement = "select B.LABELPRINTER_ID, B.CODE, B.DESCRIPTION " +
                    "  from WORKSTATIONPRINTER A, " +
                    "       LABELPRINTER       B, " +
                    "       LABELLAYOUTENGINE  C, " +
                    "       WORKSTATION        D " +
                    " where A.WORKSTATION_ID = ? " +
                    "   and A.WORKSTATION_ID = D.WORKSTATION_ID " +
                    "   and A.LABELPRINTER_ID = B.LABELPRINTER_ID " +
                    "   and B.PLANT_ID = D.PLANT_ID " +
                    "   and C.PLANT_ID = D.PLANT_ID " +
                    "   and C.LABELLAYOUT_ID = ? " +
                    "   and B.LABELPRINTENGINE_ID = C.LABELPRINTENGINE_ID " +
                    "   and B.ACTIVE = 'Y' " +
                    "   and B.GENERATEPRINTFILE <> 2 " +
                    " order by A.PRIORITY asc";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workStationID);
            stmt.setLong(2, labelLayoutID);
            rs = stmt.executeQuery();
            if(rs.next()) {
                labelPrinter = new LabelPrinter(rs.getLong(1));
                labelPrinter.setCode(rs.getString(2));
                labelPrinter.setDescription(rs.getString(3));
                return labelPrinter;
            }

            // The first query's resources are closed before the variables are reused; the finally
            // block then closes the fallback query's result set and statement.
            DbUtils.close(rs,stmt);

            // fallback : default labelprinter of the plant of the current workstation
            // that uses the default labellayoutengine for the label layout
            sqlStatement = " select B.LABELPRINTER_ID, B.CODE, B.DESCRIPTION " +
                    "  from LABELPRINTER B, LABELLAYOUTENGINE C " +
                    " where B.PLANT_ID = C.PLANT_ID " +
                    "   and C.PLANT_ID in (select WORKSTATION.PLANT_ID " +
                    "                        from WORKSTATION " +
                    "                       where WORKSTATION.WORKSTATION_ID = ?) " +
                    "   and C.LABELLAYOUT_ID = ? " +
                    "   and B.LABELPRINTENGINE_ID = C.LABELPRINTENGINE_ID " +
                    "   and B.ACTIVE = 'Y' " +
                    "   and B.GENERATEPRINTFILE <> 2 " +
                    " 	and C.DEFAULTLABELLAYOUTENGINE = 'Y' " +
                    "   and B.DEFAULTLABELPRINTER = 'Y' ";
            // The fallback takes the same two parameters in the same order, workstation first and
            // layout second, and requires both the engine and the printer to be flagged as
            // defaults.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workStationID);
            stmt.setLong(2, labelLayoutID);
            rs = stmt.executeQuery();
            // Only the first row is used; if several printers match, which one comes first is left
            // to the database.
            if(rs.next())
            {
                labelPrinter = new LabelPrinter(rs.getLong(1));
                labelPrinter.setCode(rs.getString(2));
                labelPrinter.setDescription(rs.getString(3));
                return labelPrinter;
            }
        }
        catch(Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
            // When the handler returns instead of throwing, the caller gets null, exactly as if no
            // printer had matched.
            return null;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        // Reached when neither query returns a row.
        return null;
    }

    @Override
    public LabelPrinter getCurrentLabelPrinter(long id) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Only the ID, the engine with its description and GENERATEPRINTFILE are filled;
            // because of the inner join with LABELPRINTENGINE, a printer without a matching engine
            // gives null.
            String sqlStatement = "SELECT  LABELPRINTER.labelprinter_id, LABELPRINTER.labelprintengine_id, " +
                    "LABELPRINTENGINE.description ," +
                    " LABELPRINTER.GENERATEPRINTFILE " +
                    "   FROM LABELPRINTER, LABELPRINTENGINE " +
                    "     WHERE LABELPRINTER.labelprintengine_id = LABELPRINTENGINE.labelprintengine_id " +
                    "          and LABELPRINTER.labelprinter_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, id);
            rs = stmt.executeQuery();
            if (!rs.next())
                return null;
            LabelPrinter labelPrinter = new LabelPrinter(rs.getLong(1));
            labelPrinter.setLabelPrintEngine(new LabelPrintEngine(rs.getLong(2)));
            labelPrinter.getLabelPrintEngine().setDescription(rs.getString(3));
            labelPrinter.setGeneratePrintFile(rs.getInt(4));
            return labelPrinter;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return null;
    }

    @Override
    public boolean isAnyLabelPrinterDefined(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The join with WORKSTATIONPRINTER counts only active printers that are assigned to at
            // least one workstation, which is also what makes the "workstation" criterion usable
            // here.
            String sqlStatement = "SELECT LABELPRINTER.LABELPRINTER_ID FROM LABELPRINTER, WORKSTATIONPRINTER" +
                    " WHERE WORKSTATIONPRINTER.LABELPRINTER_ID = LABELPRINTER.LABELPRINTER_ID" +
                    " AND LABELPRINTER.ACTIVE = 'Y' ";
            String sqlWhere = getSQLWhere(sc);
            if(sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            stmt = con.prepareStatement(sqlStatement);
            if(sqlWhere != null)
                doBindVariables(stmt, sc);
            rs = stmt.executeQuery();
            // Only the existence of a first row matters; the ID is never read.
            if (!rs.next())
                return false;
            else
                return true;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    @Override
    public ArrayList getAllLabelPrintersForPlant(long plantID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        LabelPrinter labelPrinter = null;
        try
        {
            // This selects the complement of the lookups above: active printers whose
            // GENERATEPRINTFILE equals 2. A plantID of zero or less drops the plant filter and
            // returns such printers for all plants.
            String sqlStatement = "select lp.labelprinter_id, lp.code, lp.description " +
                    "from labelprinter lp where lp.active = 'Y' and lp.GENERATEPRINTFILE = ? " + ((plantID>0) ? " and lp.plant_id = ? " : "");
            stmt = con.prepareStatement(sqlStatement);
            // Parameter 1 is always the constant 2; parameter 2 exists only when the plant filter
            // was appended, and it is bound under the same plantID test.
            stmt.setInt(1, 2);
            if(plantID>0)
                stmt.setLong(2,plantID);
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while(rs.next())
            {
                labelPrinter = new LabelPrinter(rs.getLong(1));
                labelPrinter.setCode(rs.getString(2));
                labelPrinter.setDescription(rs.getString(3));
                al.add(labelPrinter);
            }
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        // The list holds printers with only ID, code and description filled; it may be null if the
        // failure happened before the list was created and the handler returned.
        return al;
    }
    
}
