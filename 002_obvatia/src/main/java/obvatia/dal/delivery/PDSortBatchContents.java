/*
 * Maps SortBatchContents objects to and from the SORTBATCHCONTENTS table and runs the delivery
 * queries built around that table. The constructor stores the insert, update, delete, single-row
 * load and lock SQL in inherited fields; create and store share createOrStore, while getCollection
 * and loadInfo read rows back in the column order of the select builders. The query methods share
 * the connection returned by Transaction.getConnection(), close their own statements through
 * DbUtils, and most pass failures to ExceptionHandlerServer. Other methods merge sort batches and
 * renumber their rows after an export, move a row to another batch and route stop, and gather
 * contents and flags for an export. The rest find an item's latest row for inscan, outscan and
 * checkpoint scans, and the first free route-stop sort sequence.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.SortBatch;
import obvatia.bl.delivery.SortBatchContents;
import obvatia.bl.delivery.SortBatchDefinition;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Holds no fields of its own beyond the inherited statement strings set in the constructor, and
 * each query method opens and closes its own statements.
 */
@Repository
public final class PDSortBatchContents extends PersistenceDelegate<SortBatchContents> implements IPDSortBatchContents
{

    /**
     * Fills the inherited statement fields once from the SQL builders below; the placeholder order
     * of CREATE, STORE and LOAD must match the binds in createOrStore and loadInfo, which receive
     * already prepared statements.
     */
    public PDSortBatchContents()
    {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        // The lock statement selects the user and timestamp columns with FOR UPDATE, so running it
        // holds a row lock until the transaction ends.
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    /**
     * Only the sortBatch property maps to a column (SORTBATCH_ID); any other name, including one
     * that differs only in case, throws IllegalArgumentException.
     */
    @Override
    public String getDBColumnByProperty(String property)
    {
        if(property.equals("sortBatch"))
            return "SORTBATCH_ID";
        else
            throw new IllegalArgumentException("Wrong property : " + property + " in PDSortBatchContents");
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc)
        throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        boolean changeOrderByCustomerWearer = false;
        try
        {
            SelectionCriteria.ConditionObject co = null;
            // changeOrderByCustomerWearer acts as a switch, not a filter: only the presence of the
            // condition matters, and it is removed from sc before the WHERE clause is built, so it
            // never reaches getSQLWhere or doBindVariables. The removal changes the caller's
            // criteria object.
            co = sc.getConditionForField("changeOrderByCustomerWearer");
            if (co != null) {
            	changeOrderByCustomerWearer = true;
            	sc.removeCondition(co);
            }
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            // getSQLSelectAll ends in "where 0=0", so any generated condition can be appended with
            // AND; with no conditions the query returns every row of the table.
            if(sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            // The customer ordering sorts by customer, then by the locker bank and locker reached
            // through the outer joins from the unique item to its wearer employment, then by
            // wearer; rows with no locker still appear because the joins are outer. The default
            // orders by SORTSTRING.
            sqlStatement = sqlStatement + (changeOrderByCustomerWearer ? 
            				" ORDER BY  SBC.CUSTOMER_ID, LO.BANK, LO.LOCKER, SBC.WEARER_ID " :
            				" ORDER BY SORTSTRING");
            stmt = con.prepareStatement(sqlStatement);
            // Variables are bound only when a WHERE part was generated, matching the placeholders
            // it contains.
            if(sqlWhere != null)
                doBindVariables(stmt, sc);
            rs = stmt.executeQuery();
            // getFetchSize is only a driver hint, used here as the initial capacity; the list
            // still grows as rows are added.
            al = new ArrayList(rs.getFetchSize());
            while(rs.next())
            {
                // Column 1 is the id; reading then starts at column 2, and each later read must
                // follow the SELECT list of getSQLSelectAll, e.g. column 9 is ROUTESTOP_ID and
                // column 17 the wearer number subquery.
                long ID = rs.getLong(1);
                int index = 1;
                index++;
                SortBatchContents sortbatchcontents = new SortBatchContents(ID);
                long temp = rs.getLong(index++);
                // wasNull refers to the last getLong; a NULL foreign key leaves the reference null
                // instead of an object with id 0.
                if(rs.wasNull())
                    sortbatchcontents.setSortBatch(null);
                else
                    sortbatchcontents.setSortBatch(new SortBatch(temp));
                sortbatchcontents.setIdCode(rs.getString(index++));
                sortbatchcontents.setSequenceNumber(rs.getInt(index++));
                sortbatchcontents.setSortString(rs.getString(index++));
                sortbatchcontents.setAltSortPackingSequence(rs.getInt(index++));
                sortbatchcontents.setFinishingSelection(rs.getString(index++));
                sortbatchcontents.setExpectationLevel(rs.getInt(index++));
                temp = rs.getLong(index++);
                if(rs.wasNull())
                    sortbatchcontents.setRouteStop(null);
                else
                    sortbatchcontents.setRouteStop(new RouteStop(temp));
                temp = rs.getLong(index++);
                if(rs.wasNull())
                    sortbatchcontents.setCustomer(null);
                else
                    sortbatchcontents.setCustomer(new Customer(temp));
                sortbatchcontents.setLastScanTime(rs.getTimestamp(index++));
                sortbatchcontents.setSystemUserID(rs.getLong(index++));
                sortbatchcontents.setTimestamp(rs.getTimestamp(index++));
                sortbatchcontents.setUniqueItemID(rs.getLong(index++));
                // The wearer is always created: a NULL WEARER_ID reads as 0 and gives a Wearer
                // with id 0, and the setters for wearer number and names below rely on it being
                // non-null.
                sortbatchcontents.setWearer(new Wearer(rs.getLong(index++)));
                sortbatchcontents.setPosition(rs.getLong(index++));
                sortbatchcontents.getWearer().setWearerNumber(rs.getLong(index++));
                // The customer number is read in any case to keep the column position, but only
                // stored when a customer was set above.
                long customerNumber = rs.getLong(index++);
                if(sortbatchcontents.getCustomer() != null)
                    sortbatchcontents.getCustomer().setNumber(customerNumber);
                sortbatchcontents.getWearer().setSearchName(rs.getString(index++));
                sortbatchcontents.getWearer().setEmblemName(rs.getString(index++));
                al.add(sortbatchcontents);
            }

        }
        catch(Exception e)
        {
            // If the handler returns instead of throwing, the method returns whatever al holds,
            // which is null when the failure came before the query ran.
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            // The result set and statement are closed here; the connection is not.
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Fills po in place from the prepared LOAD statement, binding its id as the only parameter; no
     * row raises an SQLException carrying ExceptionHandlerServer.NO_DATA_FOUND. Unlike
     * getCollection it reads only the 16 table columns, so customer number and wearer number and
     * names stay unset.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, SortBatchContents po)
        throws Exception
    {
        int index = 1;
        ResultSet rs = null;
        try
        {
            SortBatchContents sortbatchcontents = po;
            stmt.setLong(1, sortbatchcontents.getID());
            rs = stmt.executeQuery();
            if(!rs.next())
            {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            else
            {
                // Column 1 is the id already known, so reading starts at column 2 as in
                // getCollection.
                index = 2;
                long temp = rs.getLong(index++);
                if(rs.wasNull())
                    sortbatchcontents.setSortBatch(null);
                else
                    sortbatchcontents.setSortBatch(new SortBatch(temp));
                sortbatchcontents.setIdCode(rs.getString(index++));
                sortbatchcontents.setSequenceNumber(rs.getInt(index++));
                sortbatchcontents.setSortString(rs.getString(index++));
                sortbatchcontents.setAltSortPackingSequence(rs.getInt(index++));
                sortbatchcontents.setFinishingSelection(rs.getString(index++));
                sortbatchcontents.setExpectationLevel(rs.getInt(index++));
                temp = rs.getLong(index++);
                if(rs.wasNull())
                    sortbatchcontents.setRouteStop(null);
                else
                    sortbatchcontents.setRouteStop(new RouteStop(temp));
                temp = rs.getLong(index++);
                if(rs.wasNull())
                    sortbatchcontents.setCustomer(null);
                else
                    sortbatchcontents.setCustomer(new Customer(temp));
                sortbatchcontents.setLastScanTime(rs.getTimestamp(index++));
                sortbatchcontents.setSystemUserID(rs.getLong(index++));
                sortbatchcontents.setTimestamp(rs.getTimestamp(index++));
                sortbatchcontents.setUniqueItemID(rs.getLong(index++));
                // As in getCollection, a NULL WEARER_ID yields a Wearer with id 0.
                sortbatchcontents.setWearer(new Wearer(rs.getLong(index++)));
                sortbatchcontents.setPosition(rs.getLong(index++));
            }
        }
        finally
        {
            // Only the result set is closed; the statement was supplied by the caller.
            DbUtils.close(rs);
        }
    }

    /**
     * Binds one SortBatchContents to either the INSERT (createOperation true) or the UPDATE
     * statement and executes it. The two differ only at the ends: the insert takes a freshly drawn
     * id at position 1 and the fields at 2 to 16, while the update binds the same fields at 1 to
     * 15 and the id for its WHERE at 16. Returns the new id on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
        throws Exception
    {
    	long ID = 0L;
        int index = 1;
        SortBatchContents sortbatchcontents = (SortBatchContents)po;
        
        // The id comes from getTableNextID for SORTBATCHCONTENTS and is set on the object before
        // the insert runs; a failure to get it is reported as an SQLException with the
        // msgFail_to_get_nextID message.
        if(createOperation){
            try{
    			ID = getTableNextID(Transaction.getConnection(), "SORTBATCHCONTENTS");
            } catch (Exception ex){
            	throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            sortbatchcontents.setID(ID);
            stmt.setLong(1, sortbatchcontents.getID());
            index++;
            }
        // Type code 2 is java.sql.Types.NUMERIC, used when binding NULL for an absent sort batch,
        // route stop or customer.
        if(sortbatchcontents.getSortBatch() == null)
            stmt.setNull(index, 2);
        else
            stmt.setLong(index, sortbatchcontents.getSortBatch().getID());
        // index is advanced separately because both branches above bind at the same position.
        index++;
        stmt.setString(index++, sortbatchcontents.getIdCode());
        stmt.setInt(index++, sortbatchcontents.getSequenceNumber());
        stmt.setString(index++, sortbatchcontents.getSortString());
        stmt.setInt(index++, sortbatchcontents.getAltSortPackingSequence());
        stmt.setString(index++, sortbatchcontents.getFinishingSelection());
        stmt.setInt(index++, sortbatchcontents.getExpectationLevel());
        if(sortbatchcontents.getRouteStop() == null)
            stmt.setNull(index, 2);
        else
            stmt.setLong(index, sortbatchcontents.getRouteStop().getID());
        index++;
        if(sortbatchcontents.getCustomer() == null)
            stmt.setNull(index, 2);
        else
            stmt.setLong(index, sortbatchcontents.getCustomer().getID());
        index++;
        stmt.setTimestamp(index++, sortbatchcontents.getLastScanTime());
        // SYSTEMUSER_ID and TIMESTAMP come from the sysUserID argument and the current server
        // time, not from the object, so each create or store stamps the row anew.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(index++, sortbatchcontents.getUniqueItemID());
        // A missing wearer is stored as 0 rather than NULL; since getCollection builds Wearer(0)
        // for a NULL column too, an absent wearer reads back as id 0 either way.
        stmt.setLong(index++, sortbatchcontents.getWearer() == null ? 0L : sortbatchcontents.getWearer().getID());
        stmt.setLong(index++, sortbatchcontents.getPosition());
        // Only the update has a WHERE placeholder; after the 15 field binds index is 16 here.
        if(!createOperation)
            stmt.setLong(index++, po.getID());
        int rows = stmt.executeUpdate();
        // An update that matches no row is reported as NO_DATA_FOUND; the row count of an insert
        // is not checked.
        if(!createOperation && rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        else
            return ID;
    }

    /**
     * Returns the id drawn in createOrStore, which is also set on po.
     */
    @Override
    public long create(PreparedStatement stmt, SortBatchContents po, long sysUserID)
        throws Exception
    {
    	return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * Runs createOrStore in update mode; its returned 0 is discarded, and a missing row surfaces
     * as the NO_DATA_FOUND SQLException.
     */
    @Override
    public void store(PreparedStatement stmt, SortBatchContents po, long sysUserID)
        throws Exception
    {
    	createOrStore(stmt, po, sysUserID, false);
    }

	/**
	 * The column order here fixes the read order in getCollection. The list has 16 table columns,
	 * then the wearer number, customer number, search name and emblem name.
	 */
	private static String getSQLSelectAll() {
		return "select SORTBATCHCONTENTS_ID, " +
			"SORTBATCH_ID, " +
			"IDCODE, " +
			"SBC.SEQUENCENUMBER, " +
			"SORTSTRING, " +
			"ALTSORTPACKINGSEQUENCE, " +
			"FINISHSELECTION, " +
			"EXPECTATIONLEVEL, " +
			"ROUTESTOP_ID, " +
			"SBC.CUSTOMER_ID, " +
			"LASTSCANTIME, " +
			"SBC.SYSTEMUSER_ID, " +
			"SBC.TIMESTAMP, " +
			"SBC.UNIQUEITEM_ID, " +
			" SBC.WEARER_ID, " +
			"POSITION, " +
			" (SELECT W.WEARERNUMBER FROM WEARER W WHERE W.WEARER_ID = SBC.WEARER_ID), " +
			" (SELECT C.CUSTOMERNUMBER FROM CUSTOMER C WHERE C.CUSTOMER_ID = SBC.CUSTOMER_ID), " +
			" (SELECT W.SEARCHNAME FROM WEARER W WHERE W.WEARER_ID = SBC.WEARER_ID), " +
			" (SELECT W.EMBLEMNAME FROM WEARER W WHERE W.WEARER_ID = SBC.WEARER_ID) " +
			"from SORTBATCHCONTENTS SBC " +
			"    LEFT OUTER JOIN UNIQUEITEMNONPOOL UINP ON UINP.UNIQUEITEM_ID = SBC.UNIQUEITEM_ID " +
			"    LEFT OUTER JOIN WEAREREMPLOYMENT WE ON WE.WEAREREMPLOYMENT_ID = UINP.WEAREREMPLOYMENT_ID " +
			"    LEFT OUTER JOIN LOCKER LO ON LO.LOCKER_ID = WE.LOCKER_ID " +
			"where 0=0";
	}

	/**
	 * Reads one row by id for loadInfo, with the same 16 table columns in the same order as
	 * getSQLSelectAll but without the joined lookups.
	 */
	private static String getSQLSelectOneRecord() {
		return "select SORTBATCHCONTENTS_ID, " +
				"SORTBATCH_ID, " +
				"IDCODE, " +
				"SEQUENCENUMBER, " +
				"SORTSTRING, " +
				"ALTSORTPACKINGSEQUENCE, " +
				"FINISHSELECTION, " +
				"EXPECTATIONLEVEL, " +
				"ROUTESTOP_ID, " +
				"CUSTOMER_ID, " +
				"LASTSCANTIME, " +
				"SYSTEMUSER_ID, " +
				"TIMESTAMP, " +
				"UNIQUEITEM_ID, " +
				" WEARER_ID, " +
				"POSITION " +
				"from SORTBATCHCONTENTS " +
				"where SORTBATCHCONTENTS_ID = ?";
	}

	/**
	 * The column order here is the bind order of createOrStore in create mode; getParams(16) must
	 * yield one placeholder per listed column.
	 */
	private static String getSQLInsert() {
		return "insert into SORTBATCHCONTENTS (SORTBATCHCONTENTS_ID, " +
				"SORTBATCH_ID, " +
				"IDCODE, " +
				"SEQUENCENUMBER, " +
				"SORTSTRING, " +
				"ALTSORTPACKINGSEQUENCE, " +
				"FINISHSELECTION, " +
				"EXPECTATIONLEVEL, " +
				"ROUTESTOP_ID, " +
				"CUSTOMER_ID, " +
				"LASTSCANTIME, " +
				"SYSTEMUSER_ID, " +
				"TIMESTAMP , "+
				"UNIQUEITEM_ID, " +
				"WEARER_ID, " +
				"POSITION) values ( " + getParams(16) + " )";
	}

	/**
	 * Sets the same 15 fields in the order createOrStore binds them in store mode, with the id as
	 * the 16th placeholder.
	 */
	private static String getSQLUpdate() {
		return "update SORTBATCHCONTENTS set " +
				"SORTBATCH_ID = ?, " +
				"IDCODE = ?, " +
				"SEQUENCENUMBER = ?, " +
				"SORTSTRING = ?, " +
				"ALTSORTPACKINGSEQUENCE = ?, " +
				"FINISHSELECTION = ?, " +
				"EXPECTATIONLEVEL = ?, " +
				"ROUTESTOP_ID = ?, " +
				"CUSTOMER_ID = ?, " +
				"LASTSCANTIME = ?, " +
				"SYSTEMUSER_ID = ?, " +
				"TIMESTAMP = ?, " +
				"UNIQUEITEM_ID = ?, " +
				"WEARER_ID = ?, " +
				"POSITION = ? " +
				" where SORTBATCHCONTENTS_ID = ? ";
	}

	private static String getSQLDelete() {
		return "delete from SORTBATCHCONTENTS where SORTBATCHCONTENTS_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, " +
				"TIMESTAMP " +
				"from SORTBATCHCONTENTS " +
				"where SORTBATCHCONTENTS_ID = ? " +
				"for update ";
	}

    /**
     * Finds the row linking the given unique item to the given sort batch and loads it fully; if
     * several rows match only the first returned is used, no match gives null, and if the
     * exception handler returns, null is returned as well.
     */
    @Override
    public SortBatchContents getSortBatchContentsForInscan(long sortBatchID, long uniqueItemID)
        throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try
        {
            sqlStatement = "select a.sortbatchcontents_id from sortbatchcontents a " +
            			   "where a.sortbatch_id = ? " + 
            			   "and a.uniqueitem_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, sortBatchID);
            stmt.setLong(2, uniqueItemID);

            rs = stmt.executeQuery();

            if(rs.next())
            {
                SortBatchContents sortBatchCont = new SortBatchContents(rs.getLong(1));
                // The first query only found the id; the inherited loadInfo fetches the remaining
                // columns for that id.
                loadInfo(sortBatchCont);
                return sortBatchCont;
            } 
            else
                return null;

        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return null;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }
    
   /**
    * Returns one more than the highest SEQUENCENUMBER in the batch. MAX over no rows yields a
    * single NULL row, which getInt reads as 0, so an empty batch gives 1; a batch whose highest
    * number is 7 gives 8.
    */
   @Override
   public int getNextSequenceNumber(long sortBatchID)
        throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try
        {
            sqlStatement = "select max(a.sequencenumber) from sortbatchcontents a " +
			               "where a.sortbatch_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, sortBatchID);

            rs = stmt.executeQuery();

            if(rs.next())
                return rs.getInt(1) + 1;
            return 1; 

        }
        catch(Exception e)
        {
            // On a handled failure the method still returns 1, the same as for an empty batch.
            ExceptionHandlerServer.handle(e);
            return 1;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }
   
    /**
     * Writes one row's sequence number and restamps its user from getSysUserID and its timestamp
     * with the current time; the update count is not checked, so an unknown id changes nothing and
     * raises nothing.
     */
    @Override
    public void updateSequenceNumber(int seqNr, long sortBatchContentsID)
		throws ServerArchipelException 
	{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

        try
        {
            sqlStatement = "UPDATE SORTBATCHCONTENTS SET SEQUENCENUMBER = ?,  " +
                               "SYSTEMUSER_ID = ?, TIMESTAMP = ? " + 
                           " WHERE SORTBATCHCONTENTS_ID = ? ";

            long lSysUserID = getSysUserID(); 
            stmt = con.prepareStatement(sqlStatement);

            stmt.setInt(1, seqNr);
            stmt.setLong(2, lSysUserID); 
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, sortBatchContentsID);

            stmt.executeUpdate();

        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(stmt);
        }
	}

    /**
     * Merges the rows of the given sort batches into sortbatchID and then renumbers the rows of
     * sortbatchID that have EXPECTATIONLEVEL 2. The merge is skipped for a null or empty list, but
     * the renumbering always runs, and it comes second so that it sees the merged rows.
     */
    @Override
    public void updateSortbatchContentsFromExport(ArrayList sortbatches, long sortbatchID, boolean alternatesorting)
        throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        String sqlDelete = null; 

        long lSysUserID = getSysUserID();
        StringBuffer sortbatchid = null; 
       
        try
        {
            if (sortbatches != null && sortbatches.size() > 0){

                // The batch ids are written into the SQL text rather than bound, e.g. batches 11
                // and 12 give "IN ( 11,12)"; only the target batch, user and time are
                // placeholders.
                sqlStatement = "update SORTBATCHCONTENTS set SORTBATCH_ID =  ?, " +
                                 "SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                                "where SORTBATCH_ID IN ( ";

                Iterator it = sortbatches.iterator();
                sortbatchid = new StringBuffer("");
                while (it.hasNext()){
                    SortBatch sortbatch = (SortBatch) it.next();
                    sortbatchid.append(String.valueOf(sortbatch.getID()));
                    if (it.hasNext())
                        sortbatchid.append(",");
                }

                sqlStatement = sqlStatement + sortbatchid.toString() + ")";

                stmt = con.prepareStatement(sqlStatement);

                stmt.setLong(1, sortbatchID);
                stmt.setLong(2, lSysUserID);
                stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));

                // A duplicate-key error (DUP_VAL_ON_INDEX) on the move makes the method delete all
                // rows of the listed batches instead of moving them; any other error goes to the
                // exception handler. The failed statement is closed before a new one is prepared
                // in the same variable.
                try{
                    stmt.executeUpdate();
                }
                catch(Exception ex){
                    DbUtils.close(stmt);
                    if (ex instanceof SQLException){
                        if (((SQLException)ex).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX){

                            sqlDelete = "delete SORTBATCHCONTENTS where SORTBATCH_ID IN ( " + sortbatchid.toString() + ")"; 
                            stmt = con.prepareStatement(sqlDelete);
                            stmt.executeUpdate();
                            DbUtils.close(stmt);
                        }else{
                            ExceptionHandlerServer.handle(ex);
                        }
                    } else {
                        ExceptionHandlerServer.handle(ex);
                    }
                } finally { 
                    // The finally closes whichever statement stmt refers to at that point; a close
                    // failure is passed to handleWithLogOnly.
                    try{
                        DbUtils.close(stmt);
                    }catch(Exception ex){ 
                        ExceptionHandlerServer.handleWithLogOnly(ex, "");
                    }
                }
            }

            // Get sortBatchContents which require a sequence number
            ArrayList sortrecords = null;
            SortBatchContents sb = null;
            int prevAltSortPacking = -1;
            int seqnr = 1;
            long id;
            boolean isCustomerAlternateSorting = false; 
            String prevSortBatch = ""; 

            // Selects the batch's rows with EXPECTATIONLEVEL 2 with their customer's
            // ALTERNATESORTING flag, ordered by sort string and alternative packing sequence and
            // locked FOR UPDATE until the transaction ends. The inner join to CUSTOMER leaves out
            // rows without a matching customer, so those are not renumbered.
            sqlStatement = " SELECT SORTSTRING, ALTSORTPACKINGSEQUENCE," + 
                                 " SORTBATCHCONTENTS_ID, ALTERNATESORTING" +
                           " FROM SORTBATCHCONTENTS, CUSTOMER WHERE "
                               + "SORTBATCHCONTENTS.CUSTOMER_ID = "
                               + "CUSTOMER.CUSTOMER_ID AND  "
                               + "      SORTBATCH_ID = ? AND  "
                               + "      EXPECTATIONLEVEL = 2 ORDER BY SORTSTRING, "
                               + "ALTSORTPACKINGSEQUENCE for update ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, sortbatchID);

            rs = stmt.executeQuery(); 
            sortrecords = new ArrayList(rs.getFetchSize());

            while (rs.next())
            {
                id = rs.getLong(3);
                // ALTERNATESORTING "Y" marks an alternate-sorting customer; any other value counts
                // as no.
                isCustomerAlternateSorting = rs.getString(4).equals("Y") ? true : false;
                sb = new SortBatchContents(id);
                // A NULL sort string becomes the empty string so the comparison with the previous
                // row's sort string works on it.
                sb.setSortString(rs.getString(1) != null ? rs.getString(1) : "");
                sb.setAltSortPackingSequence(rs.getInt(2));

                // For alternate-sorting customers seqnr counts up within a run of rows sharing
                // both sort string and packing sequence and restarts at 1 on any change; other
                // customers get 0. With alternate sorting, (A,1), (A,1), (A,2), (B,2) give 1, 2,
                // 1, 1. The run test compares with the previous row even when that row's customer
                // does not use alternate sorting.
                if (isCustomerAlternateSorting){
                    if (prevSortBatch.equals(sb.getSortString()) && rs.getInt(2) == prevAltSortPacking)
                        seqnr = seqnr + 1;
                    else 
                        seqnr = 1;
                }else
                    seqnr = 0;

                // This per-row number lives only on the in-memory objects; what is stored is the
                // position after the sort below.
                sb.setSequenceNumber(seqnr);
                sortrecords.add(sb);
                prevSortBatch = sb.getSortString();
                prevAltSortPacking = sb.getAltSortPackingSequence();
            }

            DbUtils.close(rs, stmt);

            if (sortrecords.size() > 0){
                // The list is reordered with SortBatchContents.AlternateSortComparator, then the
                // rows get 1, 2, 3 and so on in that order, each through its own
                // updateSequenceNumber call, which also restamps user and timestamp.
                Collections.sort(sortrecords, new SortBatchContents.AlternateSortComparator());
                Iterator it = sortrecords.iterator();
                int seqNr = 1;

                while (it.hasNext()){
                    sb = (SortBatchContents) it.next();
                    updateSequenceNumber(seqNr, sb.getID()); 
                    seqNr++; 
                }
            }
        }
        catch(SQLException e)
        {
            // Only SQLException is handled here; runtime exceptions pass on to the caller.
            ExceptionHandlerServer.handle(e); 
        }
        finally
        {
            // The final close covers an exit part-way through, when the last result set or
            // statement is still open.
            DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * Moves one row to another sort batch and route stop and restamps its user and time; both ids
     * are bound as plain longs, so NULL cannot be written here, and the update count is not
     * checked.
     */
    @Override
    public void updateSortBatchAndRS(long sortBatchContentsID, long sortBatchID, long routeStopID)
    	throws ServerArchipelException 
    {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        try{

			// Update the sortbatch, routestop of the current sortbatchcontents record 
			sqlStatement = "update SORTBATCHCONTENTS set Sortbatch_Id = ?, RouteStop_ID = ?, " +
							"SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
							"where SORTBATCHCONTENTS_ID = ? "; 

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, sortBatchID);
			stmt.setLong(2, routeStopID);
			stmt.setLong(3, getSysUserID());
			stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(5, sortBatchContentsID);

			stmt.executeUpdate();

        } catch (Exception e){
        	ExceptionHandlerServer.handle(e);
        }
        finally{
			try{
				DbUtils.close(stmt);
			} catch (Exception ex){ 
				ExceptionHandlerServer.handle(ex);
      		} 
       	}
    }
    
    /**
     * Locks and returns the SortBatchContents of the route stop that belong to
     * sort batches with status 0, optionally restricted to the given batch date.
     * Only the id and the sort batch are filled in.
     */
    @Override
    public ArrayList getNewSortBatchesForRouteStop(long routeStopID, Date date) 
    		throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList result = null;
        SortBatchContents sbc = null;
        try
        {
            sqlStatement = "select SBC.SORTBATCHCONTENTS_ID, SBC.Sortbatch_Id from SORTBATCHCONTENTS SBC, " +
							"SORTBATCH SB where SBC.Routestop_Id = ? and SBC.Sortbatch_Id = SB.Sortbatch_Id " +
							"and SB.Status = 0";

            // The date filter and its second placeholder are added together, so the bind at index
            // 2 only happens when the SQL has it.
            if (date != null)
            	sqlStatement += " and SB.Batchdate = ? ";
            
            // Ordering by sort batch id gives a fixed row order, and FOR UPDATE keeps the returned
            // rows locked until the transaction ends.
            sqlStatement += " order by SB.Sortbatch_Id for update";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routeStopID);
            if (date != null)
            	stmt.setDate(2, date);
            
            rs = stmt.executeQuery();
            
            result = new ArrayList(); 

            while(rs.next()){
            	sbc = new SortBatchContents(rs.getLong(1));
            	sbc.setSortBatch(new SortBatch(rs.getLong(2)));
            	result.add(sbc);
            }
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e); 
            // If the handler returns, null is returned instead of an empty list, so callers must
            // tell a failure apart from a route stop with no rows.
            return null;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return result;
    }
            
    /**
     * Loads the rows of one sort batch in sequence number order for an export, each with its
     * plant, customer number, non-pool item, wearer employment, distribution point, wearer number,
     * product, size and finishing method codes, plus up to three flags per item from the flag
     * query method below. Rows whose unique item lacks a product or size definition, or whose
     * customer has no match, are left out by the inner joins. The date only filters the flags.
     */
    @Override
    public ArrayList getSortBatcheContentsForExportToLuumaki(long sortBatchID, Date date)
    		throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList result = null;
        SortBatchContents sbc = null;
        String sqlStatement = null;
        String dialogCodeForFlags = "CheckPointScan";
        long id = -1L;
        long plantID = -1L;
        int idx = 1;
        try
        {
        	// The nested join returns the non-pool columns only when the non-pool row has a wearer
        	// employment that has a wearer; otherwise all five columns 8 to 12 are NULL. The
        	// finishing method is outer-joined too, so its two columns can be NULL.
        	sqlStatement = "select sb.plant_id, sbc.sortbatchcontents_id, sbc.uniqueitem_id, sbc.idcode, sbc.sequencenumber, \n" + 
        					"       sbc.customer_id, c.customernumber, \n" + 
        					"       uinp.uniqueitem_id, uinp.weareremployment_id, we.distributionpoint_id, we.wearer_id, w.wearernumber, \n" + 
        					"       ui.product_id, p.code, \n" + 
        					"       ui.sizedefinition_id, sz.code, \n" + 
        					"       ui.finishingmethod_id, fm.code \n" + 
        					"from sortbatch sb, sortbatchcontents sbc, customer c, \n" + 
        					"     uniqueitem ui \n" + 
        					"       LEFT OUTER JOIN uniqueitemnonpool uinp \n" + 
        					"         JOIN weareremployment we \n" + 
        					"           JOIN wearer w on we.wearer_id = w.wearer_id \n" + 
        					"         ON uinp.weareremployment_id = we.weareremployment_id \n" + 
        					"       ON ui.uniqueitem_id = uinp.uniqueitem_id \n" +
        					"       LEFT OUTER JOIN finishingmethod fm ON ui.finishingmethod_id = fm.finishingmethod_id \n" +  
        					"     , product p, sizedefinition sz \n" + 
        					"where sb.sortbatch_id = ? \n" + 
        					"      and sb.sortbatch_id = sbc.sortbatch_id \n" + 
        					"      and sbc.uniqueitem_id = ui.uniqueitem_id \n" + 
        					"      and sbc.customer_id = c.customer_id \n" +
        					"      and ui.product_id = p.product_id \n" + 
        					"      and ui.sizedefinition_id = sz.sizedefinition_id \n" +
        					"ORDER BY sbc.sequencenumber ";

            stmt = con.prepareStatement(sqlStatement);
            idx = 1; 
            stmt.setLong(idx++, sortBatchID);
            rs = stmt.executeQuery();
            result = new ArrayList();

            while(rs.next()){
            	idx = 1;

            	// Column positions: 1 plant, 2 to 6 the row's id, unique item, id code, sequence
            	// and customer id, 7 customer number, 8 to 12 the non-pool chain, 13 to 18 the
            	// product, size and finishing id and code pairs; idx restarts at 1 for each row.
            	plantID = rs.getLong(idx++);
            	// SortBatchContents
            	sbc = new SortBatchContents(rs.getLong(idx++));
            	sbc.setSortBatch(new SortBatch(sortBatchID));
            	sbc.getSortBatch().setPlant(new Plant(plantID)); 
            	sbc.setUniqueItemID(rs.getLong(idx++));
            	sbc.setIdCode(rs.getString(idx++));
            	sbc.setSequenceNumber(rs.getInt(idx++));
            	// Customer 
            	sbc.setCustomer(new Customer(rs.getLong(idx++)));
            	sbc.getCustomer().setNumber(rs.getLong(idx++));
            	
            	// UniqueItemNonPool
            	id = rs.getLong(idx++);
            	// wasNull tests column 8, the non-pool item id; when it is NULL a placeholder with
            	// id -1 is set and idx skips columns 9 to 12 so the product read lands on column
            	// 13.
            	if (!rs.wasNull()){
            		sbc.setUniqueItemNonPool(new UniqueItemNonPool(id));
            		sbc.getUniqueItemNonPool().setWearerEmployment(new WearerEmployment(rs.getLong(idx++)));
            		sbc.getUniqueItemNonPool().getWearerEmployment().setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
            		// Wearer
            		sbc.getUniqueItemNonPool().getWearerEmployment().setWearer(new Wearer(rs.getLong(idx++)));
            		sbc.getUniqueItemNonPool().getWearerEmployment().getWearer().setWearerNumber(rs.getLong(idx++));
            	} else {
            		sbc.setUniqueItemNonPool(new UniqueItemNonPool(-1));
            		idx++;
            		idx++;
            		idx++;
            		idx++;
            	}
            	// Product
            	sbc.getUniqueItemNonPool().setProduct(new Product(rs.getLong(idx++)));
            	sbc.getUniqueItemNonPool().getProduct().setCode(rs.getString(idx++));
            	// Sizedefinition
            	sbc.getUniqueItemNonPool().setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
            	sbc.getUniqueItemNonPool().getSizeDefinition().setCode(rs.getString(idx++));
            	// FinishingMethod
            	id = rs.getLong(idx++);
            	// With no finishing method the code in column 18 is skipped and the reference set
            	// to null.
            	if (!rs.wasNull()){
	            	sbc.getUniqueItemNonPool().setFinishingMethod(new FinishingMethod(id));
	            	sbc.getUniqueItemNonPool().getFinishingMethod().setCode(rs.getString(idx++));
            	} else {
	            	sbc.getUniqueItemNonPool().setFinishingMethod(null);
	            	idx++;
            	}

            	// Get the UniqueItemFlags
            	id = -1;
            	if (sbc.getUniqueItemNonPool().getWearerEmployment() != null)
            		id = sbc.getUniqueItemNonPool().getWearerEmployment().getWearer().getID();
            	// One extra query runs for each row, with the dialog code CheckPointScan and the
            	// batch's plant.
            	sbc.getUniqueItemNonPool().setAllUniqueItemFlags(getFlagsForExportToLuumaki(id, date, sbc.getUniqueItemID(), 
            			dialogCodeForFlags, plantID));
            	
            	result.add(sbc);
            }
        }
        catch(SQLException e)
        {
            // A handled SQLException returns the rows collected so far, which is null if the
            // failure came before the list was created.
            ExceptionHandlerServer.handle(e); 
            return result; 
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

   
    /**
     * Returns up to three flags that apply on the given date: the wearer's flag (only when
     * wearerID > 0) and the flags attached to the unique item, each kept only if its flag option
     * for the dialog with code dialogCode has show "Y". Each flag gets the sort address defined
     * for it at plantID, or null when there is none. Rows come by priority ascending and, within
     * one priority, newest start date first.
     */
    private ArrayList getFlagsForExportToLuumaki(long wearerID, Date date, long uniqueItemID, String dialogCode, long plantID) 
    		throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList result = null; 
        Flag f = null;
        int idx = 1; 

        try
        {
            // The wearer part and its UNION ALL are prepended only for a positive wearerID; the
            // ORDER BY at the end sorts the whole union by column positions 2 (priority) and 3
            // (start date).
            sqlStatement = 
            	(wearerID > 0 ? 
                "select f.flag_id, f.priority, w.flagstartdate \n" 
                + "        , (select saf.sortaddress from SORTADDRESSPERFLAG saf where saf.flag_id = f.flag_id and saf.plant_id = ?) \n" 
                + " from flag f, wearer w \n"
                + " where w.wearer_id = ? \n"
                + "       and f.flag_id = w.flag_id \n"
                + "       and w.flagstartdate <= ? \n"
                + "       and 'Y' = (select fo.show from flagoptions fo, dialogs d where fo.flag_id = f.flag_id "
                + "                  and d.dialog_id = fo.dialog_id and d.code = ?) \n"
                + " UNION ALL \n "
                : "")
               + "select f2.flag_id, f2.priority, uif.startdate \n"
               + "        , (select saf2.sortaddress from SORTADDRESSPERFLAG saf2 where saf2.flag_id = f2.flag_id and saf2.plant_id = ?) \n"
               + " from uniqueitemflag uif, flag f2 \n" 
               + " where uif.uniqueitem_id = ? \n"
               + "       and uif.flag_id = f2.flag_id \n"
               + "       and uif.startdate <= ? \n" 
               + "       and'Y' = (select fo.show from flagoptions fo, dialogs d where fo.flag_id = f2.flag_id "
               + "                 and d.dialog_id = fo.dialog_id and d.code = ?) \n"
               + " order by 2 ASC, 3 DESC "; 
            
            stmt = con.prepareStatement(sqlStatement);

            idx = 1; 
            // Binds follow the placeholder order: plant, wearer, date and dialog code for the
            // wearer part, then plant, unique item, date and dialog code for the item part, giving
            // 8 placeholders with a wearer and 4 without.
            if (wearerID > 0){
            	stmt.setLong(idx++, plantID);
	            stmt.setLong(idx++, wearerID);
	            stmt.setDate(idx++, date); 
	            stmt.setString(idx++, dialogCode);
            }
            stmt.setLong(idx++, plantID);
            stmt.setLong(idx++, uniqueItemID);
            stmt.setDate(idx++, date); 
            stmt.setString(idx++, dialogCode);
            rs = stmt.executeQuery();

            result = new ArrayList();

	        // At most three rows are kept, e.g. priorities 1, 1, 2, 3 keep the first three; the
	        // sort address from column 4 is set after genericLoadInfo has run on the flag.
	        while (rs.next() && result.size() < 3) {
	        	f = new Flag(rs.getLong(1));
	        	genericLoadInfo(f);
	        	f.setSortAddress(rs.getString(4));
	        	result.add(f);
	        }
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e); 
            return result;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return result;
    }
    
    /**
     * Runs the general lookup with no customer or wearer filter, which sends scan types 1, 2 and 6
     * to their dedicated queries.
     */
    @Override
    public SortBatchContents getSortBatchContentsForOutscan(long uniqueItemID, int scantype)
    	throws ServerArchipelException
    {
    	return getSortBatchContentsForOutscan(uniqueItemID, scantype, -1, -1); 
    }
    
    /**
     * Returns the SortBatchContents record with the highest SortBatchContents id
     * for the unique item, depending on the scan type.
     */
    @Override
    public SortBatchContents getSortBatchContentsForOutscan(long uniqueItemID, int scantype, long custID, long wearerNr)
            throws ServerArchipelException
    {
    	// scan types: 2 = outscan, 1 = inscan, 6 = checkpoint scan
    	if (scantype == 2 && custID <= 0 && wearerNr <= 0)
    		return getSortBatchContentsForOutscanImprv(uniqueItemID); 
    	else if (scantype == 1 && custID <= 0 && wearerNr <= 0)
    		return getSortBatchContentsForInscanImprv(uniqueItemID); 
    	else if (scantype == 6 && custID <= 0 && wearerNr <= 0)
    		return getSortBatchContentsForCheckpointScanImprv(uniqueItemID); 
    	
        // The general query below serves any other scan type, or any call where the customer or
        // wearer number is positive. The customer and wearer filter inside the count is added only
        // when neither argument is -1, e.g. custID 5 with wearerNr -1 runs the general query
        // without it.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        // The stayAtCustomer id comes from AppServer for the session locale; items with this stay
        // are left out of the count, and for scan type 6 the scanned item must not have it either.
        Stay stayAtCustomer = new Stay(AppServer.getInstance().getStayID(1, 20, getSession().getLocale()));
        
        try
        {
        	// The count gives the other items in the same batch that are not at the stayAtCustomer
        	// stay and whose wearer belongs to the row's customer; the subquery's own aliases sbc
        	// and ui shadow the outer ones, so only sb links it to the outer row. Scan type 2
        	// leaves out batches with status 5; scan type 6 returns as batch number the value of
        	// its last two characters, e.g. 12345 gives 45.
        	sqlStatement = " select sbc.SortBatchContents_id, ui.uniqueitem_id, sbc.Position, sb.sortbatch_id, sb.color, " + 
	        (scantype == 6 ? "to_number(substr(sb.batchnumber, length(sb.batchnumber)-1, 2) ), " : " sb.batchnumber, ") + 
			" \t\t\t  ( select count(1) " +
			"             from sortbatchcontents sbc,  wearer w, uniqueitem ui " +
			"             where sbc.sortbatch_id = sb.sortbatch_id " +
			"              and sbc.uniqueitem_id = ui.uniqueitem_id " +
			"              and sbc.wearer_id = w.wearer_id and w.customer_id =  sbc.customer_id " +
			"              and ui.stay_id <> ? " + 
			"              and sbc.uniqueitem_id <> ? " + (custID != -1 && wearerNr != -1 ? " and sbc.customer_id = ? and w.wearernumber = ?) " : ")") + 
			" ,sb.sortbatchdefinition_id " + 
			" from SortBatchContents sbc, uniqueitem ui, sortbatch sb" + 
			" where sbc.uniqueitem_id=ui.uniqueitem_id and sb.sortbatch_id=sbc.sortbatch_id and ui.uniqueitem_id = ?" + 
			(scantype == 2 ? " and sb.status != 5 " : " ") + 
			(scantype == 6 ? " and ui.stay_id != ? " : " ") + 
			" order by sbc.sortbatchcontents_id desc ";				
		
            // Binds: 1 the stay id, 2 the unique item excluded from the count, then the optional
            // customer and wearer number, then the unique item of the main WHERE and, for scan
            // type 6, the stay id again.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stayAtCustomer.getID());
            int idx = 2;
            stmt.setLong(idx++, uniqueItemID);
            if (custID != -1 && wearerNr != -1){
	            stmt.setLong(idx++, custID);
	            stmt.setLong(idx++, wearerNr);
            }
            stmt.setLong(idx++, uniqueItemID);
            if (scantype == 6)
                stmt.setLong(idx++, stayAtCustomer.getID());
    
            rs = stmt.executeQuery();

            // Only the first row, the one with the highest SortBatchContents id, is used; the
            // remaining columns go onto a new SortBatch with its color, batch number, count and
            // definition id.
            if(rs.next()) 
            {
            	SortBatchContents sortBatchContents = new SortBatchContents(rs.getLong(1));
            	sortBatchContents.setUniqueItemID(rs.getLong(2)); 
            	sortBatchContents.setPosition(rs.getLong(3)); 
            	sortBatchContents.setSortBatch(new SortBatch(rs.getLong(4))); 
            	sortBatchContents.getSortBatch().setColor(rs.getString(5)); 
            	sortBatchContents.getSortBatch().setBatchNumber(rs.getLong(6)); 
            	sortBatchContents.getSortBatch().setNumberOfGarmentsInscan(rs.getLong(7));
            	sortBatchContents.getSortBatch().setSortBatchDefinition(new SortBatchDefinition(rs.getLong(8)));
	            return sortBatchContents; 
            } 
            return null;             
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return null;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Outscan lookup without filters: the item's row with the highest id among batches with status
     * 0 to 3, plus its batch's color, batch number, definition id and count of other items in the
     * batch not at the stayAtCustomer stay. The count joins WEARER, so rows without a matching
     * wearer are not counted. Returns null when no such row exists.
     */
    private SortBatchContents getSortBatchContentsForOutscanImprv(long uniqueItemID)
            throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        Stay stayAtCustomer = new Stay(AppServer.getInstance().getStayID(1, 20, getSession().getLocale()));
        
        try
        {
        	sqlStatement = " select sbc.SortBatchContents_id, sbc.uniqueitem_id, sbc.Position, sb.sortbatch_id, sb.color,  sb.batchnumber, " +
        					"                                                                                    (select count(1) " +
        					"                                                                                      from   sortbatchcontents sbc2 " +
        					"                                                               join   wearer w2 " +
        					"                                                                            on     sbc2.wearer_id = w2.wearer_id " +
        					"                                                        join   uniqueitem ui2 " +
        					"                                                                       on     sbc2.uniqueitem_id = ui2.uniqueitem_id " +
        					"                                               where  sbc2.sortbatch_id = sb.sortbatch_id  " +
        					"                                                  and    ui2.stay_id <> ? " +
        					"                                                                     and    sbc2.uniqueitem_id <> ?) " +
        					"                                                       ,sb.sortbatchdefinition_id " +
        					"                                                                from   sortbatch sb " +
        					"                                                                         join   sortbatchcontents sbc " +
        					"                                                                on     sbc.sortbatch_id = sb.sortbatch_id " +
        					"                                                    where  sbc.uniqueitem_id = ? " +
        					"                                                                and    sb.status in (0, 1, 2, 3) " +
        					"                                                            order by sbc.sortbatchcontents_id desc ";				
		
            // Placeholders in order: the stay id, the item excluded from the count, the item
            // searched.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stayAtCustomer.getID());
            int idx = 2;
            stmt.setLong(idx++, uniqueItemID);
            stmt.setLong(idx++, uniqueItemID);
            rs = stmt.executeQuery();

            if(rs.next()) 
            {
            	SortBatchContents sortBatchContents = new SortBatchContents(rs.getLong(1));
            	sortBatchContents.setUniqueItemID(rs.getLong(2)); 
            	sortBatchContents.setPosition(rs.getLong(3)); 
            	sortBatchContents.setSortBatch(new SortBatch(rs.getLong(4))); 
            	sortBatchContents.getSortBatch().setColor(rs.getString(5)); 
            	sortBatchContents.getSortBatch().setBatchNumber(rs.getLong(6)); 
            	sortBatchContents.getSortBatch().setNumberOfGarmentsInscan(rs.getLong(7));
            	sortBatchContents.getSortBatch().setSortBatchDefinition(new SortBatchDefinition(rs.getLong(8)));
	            return sortBatchContents; 
            } 
            return null;             
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return null;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }   
    
    /**
     * Inscan lookup: takes the row with the highest SortBatchContents id for the item whatever the
     * batch status, and counts the batch's other items not at the stayAtCustomer stay, with no
     * wearer condition. Unlike the outscan query it does not set the sort batch definition.
     */
    private SortBatchContents getSortBatchContentsForInscanImprv(long uniqueItemID)
            throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        Stay stayAtCustomer = new Stay(AppServer.getInstance().getStayID(1, 20, getSession().getLocale()));
        
        try
        {
        	// The count compares with sbcb.uniqueitem_id inside the SQL, so only two placeholders
        	// are needed: the stay id and the item.
        	sqlStatement = "select sbcb.sortbatchcontents_id,\n" + 
        					"       sbcb.uniqueitem_id,\n" + 
        					"       sbcb.position,\n" + 
        					"       sb.sortbatch_id,\n" + 
        					"       sb.color,\n" + 
        					"       sb.batchnumber,\n" + 
        					"       (select count(1)\n" + 
        					"          from sortbatchcontents sbcc, uniqueitem ui\n" + 
        					"         where sbcc.sortbatch_id = sb.sortbatch_id\n" + 
        					"           and sbcc.uniqueitem_id = ui.uniqueitem_id\n" + 
        					"           and ui.stay_id <> ?\n" + 
        					"           and sbcc.uniqueitem_id <> sbcb.uniqueitem_id)\n" + 
        					"  from sortbatchcontents sbcb\n" + 
        					"  join sortbatch sb\n" + 
        					"    on sb.sortbatch_id = sbcb.sortbatch_id\n" + 
        					" where sbcb.sortbatchcontents_id =\n" + 
        					"       (select max(sbca.sortbatchcontents_id)\n" + 
        					"          from sortbatchcontents sbca\n" + 
        					"         where sbca.uniqueitem_id = ?)";
		
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stayAtCustomer.getID());
            int idx = 2;
            stmt.setLong(idx++, uniqueItemID);
            rs = stmt.executeQuery();

            if(rs.next()) 
            {
            	SortBatchContents sortBatchContents = new SortBatchContents(rs.getLong(1));
            	sortBatchContents.setUniqueItemID(rs.getLong(2)); 
            	sortBatchContents.setPosition(rs.getLong(3)); 
            	sortBatchContents.setSortBatch(new SortBatch(rs.getLong(4))); 
            	sortBatchContents.getSortBatch().setColor(rs.getString(5)); 
            	sortBatchContents.getSortBatch().setBatchNumber(rs.getLong(6)); 
            	sortBatchContents.getSortBatch().setNumberOfGarmentsInscan(rs.getLong(7));
	            return sortBatchContents; 
            } 
            return null;             
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return null;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    } 
    
    /**
     * Same lookup as the inscan query except that the batch number is the numeric value of its
     * last two characters, as in the general query for scan type 6; unlike that query, it does not
     * exclude an item at the stayAtCustomer stay from the lookup itself.
     */
    private SortBatchContents getSortBatchContentsForCheckpointScanImprv(long uniqueItemID)
            throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        Stay stayAtCustomer = new Stay(AppServer.getInstance().getStayID(1, 20, getSession().getLocale()));
        
        try
        {
        	sqlStatement = "select sbcb.sortbatchcontents_id,\n" + 
        					"       sbcb.uniqueitem_id,\n" + 
        					"       sbcb.position,\n" + 
        					"       sb.sortbatch_id,\n" + 
        					"       sb.color,\n" + 
        					"       to_number(substr(sb.batchnumber, length(sb.batchnumber)-1, 2) ),\n" + 
        					"       (select count(1)\n" + 
        					"          from sortbatchcontents sbcc, uniqueitem ui\n" + 
        					"         where sbcc.sortbatch_id = sb.sortbatch_id\n" + 
        					"           and sbcc.uniqueitem_id = ui.uniqueitem_id\n" + 
        					"           and ui.stay_id <> ?\n" + 
        					"           and sbcc.uniqueitem_id <> sbcb.uniqueitem_id)\n" + 
        					"  from sortbatchcontents sbcb\n" + 
        					"  join sortbatch sb\n" + 
        					"    on sb.sortbatch_id = sbcb.sortbatch_id\n" + 
        					" where sbcb.sortbatchcontents_id =\n" + 
        					"       (select max(sbca.sortbatchcontents_id)\n" + 
        					"          from sortbatchcontents sbca\n" + 
        					"         where sbca.uniqueitem_id = ?)";
		
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stayAtCustomer.getID());
            int idx = 2;
            stmt.setLong(idx++, uniqueItemID);
            rs = stmt.executeQuery();

            if(rs.next()) 
            {
            	SortBatchContents sortBatchContents = new SortBatchContents(rs.getLong(1));
            	sortBatchContents.setUniqueItemID(rs.getLong(2)); 
            	sortBatchContents.setPosition(rs.getLong(3)); 
            	sortBatchContents.setSortBatch(new SortBatch(rs.getLong(4))); 
            	sortBatchContents.getSortBatch().setColor(rs.getString(5)); 
            	// Column 6 is already the two-digit number computed in SQL.
            	sortBatchContents.getSortBatch().setBatchNumber(rs.getLong(6)); 
            	sortBatchContents.getSortBatch().setNumberOfGarmentsInscan(rs.getLong(7));
	            return sortBatchContents; 
            } 
            return null;             
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return null;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * The lowest sort sequence (from 1) that no stop of the route uses; a stop that became inactive
     * more than ssDeliverySortSeqReusage days ago frees its sequence
     */
    @Override
    public short getFirstUniqueSequence(long itemID, int ssDeliverySortSeqReusage) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            // itemID is bound as ROUTE_ID. Stops without DATEINACTIVE, or inactive on or after the
            // cutoff, keep their sequence; with 30 days, a stop inactive for 40 days frees its
            // number while one inactive for 10 days does not.
            String sqlStatement = "select distinct RS.SORTSEQUENCE from ROUTESTOP RS "
                    + " where RS.ROUTE_ID = ? and RS.SORTSEQUENCE is not null"
                    + "   and (RS.DATEINACTIVE is null or RS.DATEINACTIVE >= ?)";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, itemID);
            // The cutoff is the server's current date minus ssDeliverySortSeqReusage days; a
            // negative value moves it into the future.
            stmt.setDate(2, Date.valueOf(java.time.LocalDate.now().minusDays(ssDeliverySortSeqReusage)));
            rs = stmt.executeQuery();
            java.util.HashSet<Integer> used = new java.util.HashSet<Integer>();
            while (rs.next())
                used.add(rs.getInt(1));
            // Counts upward from 1 past used values, e.g. used {1, 2, 4} gives 3 and an empty set
            // gives 1.
            short sequence = 1;
            while (used.contains((int) sequence))
                sequence++;
            return sequence;
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
            // 0 marks a handled failure, since a found sequence starts at 1.
            return 0;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }
}
