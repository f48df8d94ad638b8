/*
 * Maps GridColumn objects to and from the GRIDCOLUMN table over JDBC, always using the connection
 * held by Transaction. The constructor hands insert, update and delete SQL to PDPOChild, and
 * createOrStore fills the parameters of those statements, with create and store choosing the
 * insert or update layout. Reads come in four shapes: all columns of a grid with user and
 * timestamp, one record by ID, one by name within a grid, and a lighter list of ID, grid and name.
 * The read methods route exceptions to ExceptionHandlerServer.handle and close their result set
 * and statement in finally.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Grid;
import obvatia.bl.applicationaccess.GridColumn;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Data Access Object of GridColumn.
 * All database operations concerning GridColumn are isolated here.
 */
@Repository
public final class PDGridColumn extends PDPOChild<GridColumn> implements IPDGridColumn
{
    /**
     * Built once when the class loads. Its first selected column is the ID the caller already
     * knows, which is why load starts reading at index 2.
     */
    private static final  String LOAD = getSQLSelectOneRecord();

    public PDGridColumn()
    {
        // The parameter order of these three SQL strings must match the order in which
        // createOrStore binds values; reordering a column in one without the other shifts every
        // later value.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
    }


    @SuppressWarnings("unchecked")
    public ArrayList loadAll(long parentID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<GridColumn> al = null;
        try
        {
          String sqlStatement ="" +
                " select GRIDCOLUMN_ID, NAME, SYSTEMUSER_ID, TIMESTAMP \n" +
                " from GRIDCOLUMN \n" +
                " where GRID_ID = ? \n";
            stmt = con.prepareStatement(sqlStatement);
            int i = 1;

            stmt.setLong(i++, parentID);        
            Grid grid = new Grid(parentID);            
            GridColumn gridColumn = null;
            rs = stmt.executeQuery();
            al = new ArrayList<GridColumn>();
            while (rs.next())
            {
                // The column index runs 1 to 4 within a row and must restart for each row.
                i=1;
                gridColumn = new GridColumn(rs.getLong(i++));
                gridColumn.setGrid(grid); 
                gridColumn.setName(rs.getString(i++));
                gridColumn.setSystemUserID(rs.getLong(i++));
                gridColumn.setTimestamp(rs.getTimestamp(i++));
                al.add(gridColumn);
            }
            
        }
        catch (Exception e)
        {
            
			ExceptionHandlerServer.handle(e);
        }
        finally
        {
            try
            {
                DbUtils.close(rs,stmt);      
            }
            catch (Exception e)
            {
                
				ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }
    /**
     * Fills the given object in place from LOAD. A missing row becomes an SQLException carrying
     * NO_DATA_FOUND, which passes through the catch below to ExceptionHandlerServer.
     */
    public void load(GridColumn po) throws ServerArchipelException
    {
        
	    int i = 1;
	    GridColumn gridcolumn = po;
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = con.prepareStatement(LOAD);
            stmt.setLong(i++, gridcolumn.getID());
 
            rs = stmt.executeQuery();
            if (!rs.next())
            {                
                throw new SQLException("","", ExceptionHandlerServer.NO_DATA_FOUND);
            }
	        // Index 1 is GRIDCOLUMN_ID, already known from the object, so reading resumes at
	        // GRID_ID.
	        i=2;
	        gridcolumn.setGrid(new Grid(rs.getLong(i++)));
	        gridcolumn.setName(rs.getString(i++));
	        gridcolumn.setSystemUserID(rs.getLong(i++));
	        gridcolumn.setTimestamp(rs.getTimestamp(i++));
        }
        catch (Exception e)
        {
	    	ExceptionHandlerServer.handle(e);
        }
        finally
        {
            try
            {
                DbUtils.close(rs,stmt);         
            }
            catch (Exception e)
            {
                
				ExceptionHandlerServer.handle(e);
            }
        }
    }

    
    /**
     * Binds both statement layouts with one running index. Insert: ID, GRID_ID, NAME,
     * SYSTEMUSER_ID, TIMESTAMP at positions 1 to 5. Update: GRID_ID, NAME, SYSTEMUSER_ID,
     * TIMESTAMP at 1 to 4, then GRIDCOLUMN_ID for the where clause at 5.
     */
    public long createOrStore(PreparedStatement stmt, long parentID,PersistentObject po, long sysUserID, boolean createOperation) throws java.sql.SQLException
    {
        long id = 0;
        GridColumn gridcolumn = (GridColumn) po;
        int i = 1;
        if (createOperation)
        {
            try
            {
                // Any failure to get the next ID is rethrown as an SQLException with a message
                // from the resource bundle, so callers only see SQLException.
                id = getTableNextID(Transaction.getConnection(), "GRIDCOLUMN");
            }
            catch(Exception ex)
            {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The new ID is set on the object before the insert runs, so the caller's object
            // carries it afterwards.
            gridcolumn.setID(id);
            stmt.setLong(i++, gridcolumn.getID());
        } 
        stmt.setLong(i++, gridcolumn.getGrid().getID());
        stmt.setString(i++, gridcolumn.getName());
        stmt.setLong(i++, sysUserID);
        // The stored timestamp is always the current server time, not the object's own timestamp.
        stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis())); 
        if (!createOperation)
        {
           stmt.setLong(i++, po.getID());
        }    
        int rows = stmt.executeUpdate();
        // An update that matches no row means the ID is not in the table, and it is reported as
        // NO_DATA_FOUND. An insert is not checked this way.
        if (!createOperation && rows == 0)
        {
            throw new SQLException("","", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        // Updates return 0 because id is assigned only on the create path.
        return id;
    }
    public long create(PreparedStatement stmt, long parentID, GridColumn po, long sysUserID) throws java.sql.SQLException
    {
        return createOrStore(stmt, parentID, po, sysUserID, true);
    }
    
    public void store(PreparedStatement stmt, long parentID, GridColumn po, long sysUserID) throws java.sql.SQLException
    {
        createOrStore(stmt, parentID, po, sysUserID, false);
    }

    public long getParentID(PersistentObject po)
    {
    	GridColumn gridcolumn = (GridColumn)po;
    	return -1;
    }
    /**
     * Describes the object through its toString.
     */
    public String getErrorMessage(PersistentObject po)
    {
    	GridColumn gridcolumn = (GridColumn)po;
    	return gridcolumn.toString();
    }
    private static String getSQLSelectOneRecord()
    {
        return   " select GRIDCOLUMN_ID, GRID_ID, NAME, SYSTEMUSER_ID, TIMESTAMP " +
                 " from GRIDCOLUMN " +
                 " where GRIDCOLUMN_ID = ? ";
    }

    private static String getSQLInsert()
    {
        return   " insert into GRIDCOLUMN " +
                 " (GRIDCOLUMN_ID, GRID_ID, NAME, SYSTEMUSER_ID, TIMESTAMP ) " +
                 " values ( " + getParams(5) + " )";
    }

    private static String getSQLUpdate()
    {
        return   " update GRIDCOLUMN " +
                 " set  GRID_ID = ?, NAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                 " where GRIDCOLUMN_ID = ? ";
    }

    private static String getSQLDelete()
    {
        return   " delete from GRIDCOLUMN where GRIDCOLUMN_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo()
    {
        return   " select SYSTEMUSER_ID, TIMESTAMP from GRIDCOLUMN where GRIDCOLUMN_ID = ? for update ";
    }

    /**
     * Returns the first column with this name in the given grid, or null when none matches. If
     * several rows match, only the first is read.
     */
    public GridColumn getGridColumnByName(String name,long gridID) throws ServerArchipelException
    {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        GridColumn gridColumn = null;
        String sqlStatement = "SELECT GC.GRIDCOLUMN_ID, GC.GRID_ID, GC.NAME, GC.SYSTEMUSER_ID, GC.TIMESTAMP " +
        		"FROM GRIDCOLUMN GC " +
        		"WHERE GC.NAME = ? " +
        		"AND GC.GRID_ID = ?";
        try
        {

            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, name);
            stmt.setLong(2, gridID);
            rs = stmt.executeQuery();
            int i = 1;
            if (rs.next())
            {
            	gridColumn = new GridColumn();
            	gridColumn.setID(rs.getLong(i++));
            	gridColumn.setGrid(new Grid(rs.getLong(i++)));
            	gridColumn.setName(rs.getString(i++));
            	gridColumn.setSystemUserID(rs.getLong(i++));
            	gridColumn.setTimestamp(rs.getTimestamp(i++));
            }      
        }
        catch (Exception e)
        {

            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            // Unlike loadAll and load, the close here has no try/catch of its own.
            DbUtils.close(rs,stmt);
        }
        return gridColumn;
    }

    @Override
    public ArrayList<GridColumn> getGridColumnsForGrid(long gridID) throws ServerArchipelException
    {
        
         Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        GridColumn gridColumn = null;
        ArrayList<GridColumn> gridColumns = new ArrayList<GridColumn>();
        String sqlStatement = "SELECT GC.GRIDCOLUMN_ID, GC.GRID_ID, GC.NAME " +
        		"FROM GRIDCOLUMN GC " +
        		"WHERE GC.GRID_ID = ?";
        try
        {

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, gridID);            
            rs = stmt.executeQuery();
            int i = 1;
            while (rs.next())
            {
            	i = 1;
            	gridColumn = new GridColumn();
            	gridColumn.setID(rs.getLong(i++));
            	gridColumn.setGrid(new Grid(rs.getLong(i++)));
            	gridColumn.setName(rs.getString(i++));
                gridColumns.add(gridColumn);
            }      
        }
        catch (Exception e)
        {

            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs,stmt);
        }
        return gridColumns;
    }



}
