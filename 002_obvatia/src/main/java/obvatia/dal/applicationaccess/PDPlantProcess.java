/*
 * Reads and writes PLANTPROCESS rows, which tie a process to a plant and an application server
 * with a schedule, status, active flag and three optional database scripts, and runs the stored
 * procedures that carry out those processes. The constructor fills the inherited CREATE, STORE,
 * LOAD and REMOVE statements, and their column order must match the fixed bind positions in
 * createOrStore and the read positions in loadInfo and getCollection. Before a create or store,
 * the actionsBefore hooks stop a second active row with the same plant and a process ID from 1 to
 * 4. The remaining methods each run a single query, update or stored call on the connection taken
 * from Transaction, pass failures to ExceptionHandlerServer or up to the caller, and close only
 * their own statements. exportHTSFinancial, exportLine and updateTimestampForHTSFinancial form one
 * export path: select unexported isapexport rows, write the rows without an error, then mark the
 * collected IDs as exported.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.io.BufferedWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.springframework.stereotype.Repository;

/**
 * @description The PersistenceDelegate class of PlantProcess.
 * <br /> Used to load/save a PlantProcess from/to the DB
 * <br /> Used to get a PlantProcess collection from the DB
 */
@Repository
public final class PDPlantProcess extends PersistenceDelegate<obvatia.bl.applicationaccess.PlantProcess>
                        implements IPDPlantProcess
{
  /**
   * Constructor
   */
  public PDPlantProcess()
  {
    // Column order here sets the bind order in createOrStore for a create: plantprocess_id first,
    // then fourteen values ending with timestamp. getParams(15) supplies one placeholder per
    // listed column, so a column added or removed here must change that count and the binding code
    // together.
    String sCreate =
      "insert into PLANTPROCESS (" + 
            "plantprocess_id, " + 
            "process_id, " + 
            "plant_id, " + 
            "frequency, " + 
            "starttime, " + 
            "status " + 
            "\t, scheduleddatetime, " + 
            "lastrun, " + 
            "applicationserver_id, " + 
            "active, " + 
            "scheduledscript_id, " + 
            "prescript_id, " + 
            "postscript_id, " + 
            "systemuser_id, " + 
            "timestamp" + 
      ") values ("
            + getParams(15) +
            ")";

    // Binds the same fourteen values in the same order as CREATE, with plantprocess_id moved to
    // the last placeholder. createOrStore appends the ID only when it is not creating, so the
    // WHERE placeholder has to stay at the end.
    String sStore =
      "update PLANTPROCESS set " + 
            "process_id = ?, " + 
            "plant_id = ?, " + 
            "frequency = ?, " +  
            "starttime = ?, " + 
            " \tstatus = ?, " + 
            "scheduleddatetime = ?, " + 
            "lastrun = ?, " + 
            "applicationserver_id = ?, " + 
            "active = ?, " + 
            " " + 
            "scheduledscript_id = ?, " + 
            "prescript_id = ?, " + 
            "postscript_id = ?, " + 
            "systemuser_id = ?, " + 
            " " + 
            "\ttimestamp = ?  " + 
        " where " +
            "plantprocess_id = ? ";

    // loadInfo reads the result by position, 2 to 15, in this order. Column 1 is selected but not
    // read back, because the object being loaded already carries its ID.
    String sLoad =
      "select " +
            "plantprocess_id, " +
            "process_id, " +
            "plant_id, " +
            "frequency, " +
            "starttime, " +
            "status " + 
            "\t, scheduleddatetime, " + 
            "lastrun, " + 
            "applicationserver_id, " + 
            "active, " + 
            "scheduledscript_id, " + 
            "prescript_id, " + 
            "postscript_id, " + 
            "systemuser_id, " + 
            "timestamp " +
          "from PLANTPROCESS where "
            + "plantprocess_id = ? ";

    // Deletes by primary key only.
    String sRemove =
      "delete from PLANTPROCESS where "
            + "plantprocess_id = ? ";

    // Fills the inherited statement fields. storePlantProcessInfo prepares STORE directly, so its
    // placeholder order must stay in step with createOrStore.
    CREATE = sCreate;
    STORE = sStore;
    LOAD = sLoad;
    REMOVE = sRemove;
  }

  /* (non-Javadoc)
   * @see obvatia.bl.PersistenceDelegate#getCollection(obvatia.util.SelectionCriteria)
   */
  public ArrayList getCollection(SelectionCriteria sc)
				 throws ServerArchipelException
  {
    /*
     * Pattern:
     * 1. Declare necessary variables (Connection, PreparedStatement,
     *    ResultSet, ArrayList).
     * 2. Prepare the SELECT statement String.
     * 3. If any parameters in SelectionCriteria, add WHERE condition.
     * 4. Instantiate a PreparedStatement (stmt) using a Connection
     *    (con) and bind the parameters if they exist.
     * 5. Execute the PreparedStatement and use a while loop to get
     *    each record from the corresponding ResultSet (rs).
     * 6. Inside the loop, bind each column of the current record of the 
     *    ResultSet to the variables of the parameterized constructor
     *    of the corresponding domain object. For the foreign key
     *    variables, we instantiate the corresponding object using the
     *    ID of the corresponding domain object. This operation has to
     *    be repeated for all fields of interest each time a cursor
     *    gets activated on the ResultSet. Each complete domain object
     *    is added into an ArrayList (collection). Finally, the
     *    collection is returned to the caller.
     * 7. In the Finally clause, close ResultSet and PreparedStatement.
     */

    // 1
    Connection con = obvatia.dal.Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // al stays null until the query has run. If an exception is raised before it is created and
    // the handler returns instead of throwing, the method returns null rather than an empty list.
    ArrayList al = null;

    // Positions 1 to 15 of the query below match LOAD, and positions 16 to 21 hold code and
    // description of the scheduled, pre and post scripts. Those come from three LEFT OUTER JOINs,
    // so a row without scripts is still returned, with NULL in those columns. The comma join with
    // APPLICATIONSERVER plus the WHERE equality acts as an inner join, so rows whose server ID has
    // no APPLICATIONSERVER row, or is NULL, are left out. Columns that exist in both tables carry
    // the PLANTPROCESS prefix.
    try
    {
      // 2
      String sqlStatement =
								"SELECT plantprocess_id, " +
								"process_id, " +
								"plant_id, " +
								"frequency, " +
								"starttime, " +
								"status, " +
								"       scheduleddatetime, " +
								"lastrun, " +
								"PLANTPROCESS.applicationserver_id, " +
								"PLANTPROCESS.active, " +
								"scheduledscript_id, " +
								"prescript_id, " +
								"postscript_id, " +
								"PLANTPROCESS.systemuser_id, " +
								"PLANTPROCESS.timestamp " +
								" " +
                ", s.code, s.description, pre.code, pre.description, post.code, post.description " +
								" FROM PLANTPROCESS " +
                " LEFT OUTER JOIN DATABASESCRIPT S ON PLANTPROCESS.SCHEDULEDSCRIPT_ID=S.DATABASESCRIPT_ID " +
                " LEFT OUTER JOIN DATABASESCRIPT PRE ON PLANTPROCESS.PRESCRIPT_ID=PRE.DATABASESCRIPT_ID " +
                " LEFT OUTER JOIN DATABASESCRIPT POST ON PLANTPROCESS.POSTSCRIPT_ID=POST.DATABASESCRIPT_ID " +
								", APPLICATIONSERVER a " +
								" WHERE PLANTPROCESS.applicationserver_id = a.applicationserver_id ";
      // The fixed query already ends in a WHERE clause, so any criteria are joined with AND.
      // getSQLWhere returns null when there is nothing to filter on.
      String sqlWhere = this.getSQLWhere(sc);
      if (sqlWhere != null)
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

      // 3
      stmt = con.prepareStatement(sqlStatement);
      // Uses the same null test as the AND above, so placeholders are bound only when the criteria
      // text that holds them was appended.
      if (sqlWhere != null)
        this.doBindVariables(stmt, sc);

      // 4
      // Execute our SQL statement.
      rs = stmt.executeQuery();

      // Loop through the results.
      // Instantiate the returning collection.
      al = new ArrayList(rs.getFetchSize());
      // Builds one fully populated PlantProcess per row. Unlike loadInfo, referenced objects are
      // loaded here as each row is read.
      while (rs.next())
      {
        // 5
        // Instantiate the current PlantProcess object and bind all columns of
        // the ResultSet to the parameterized constructor.
        long tempID1 = rs.getLong(1);
        // Column 1 is the primary key. It is not NULL, so no wasNull check is needed.
        PlantProcess currentPlantProcess = new PlantProcess(tempID1);

        // Foreign key.
        long tempID2 = rs.getLong(2);
        // getLong returns 0 for SQL NULL, so wasNull must be called right after it, before any
        // other column is read, to tell a NULL key from an ID of 0.
        if (rs.wasNull())
          currentPlantProcess.setProcess(null);
        else
        {
          currentPlantProcess.setProcess(new obvatia.bl.applicationaccess.
          		  Process(tempID2));
          // Loads the referenced Process through its own delegate. This runs for each row, so a
          // list of n rows costs up to three extra loads per row (process, plant, server).
          this.genericLoadInfo(currentPlantProcess.getProcess());
        }
        // Foreign key.
        long tempID3 = rs.getLong(3);
        if (rs.wasNull())
          currentPlantProcess.setPlant(null);
        else
        {
          // Same NULL handling as the process key, and the plant is filled in through
          // genericLoadInfo as well.
          currentPlantProcess.setPlant(new Plant(tempID3));
          this.genericLoadInfo(currentPlantProcess.getPlant());
        }
        // Constant.
        currentPlantProcess.setFrequency(rs.getInt(4));
        // Constant.
        java.sql.Time tempTime5 = rs.getTime(5);
        // getTime returns null for SQL NULL, so both branches store null in that case. The wasNull
        // test only makes the NULL case explicit.
        if (rs.wasNull())
          currentPlantProcess.setStartTime(null);
        else
        {
          // Mutation.
        	currentPlantProcess.setStartTime(tempTime5);
        }
        // Constant.
        currentPlantProcess.setStatus(rs.getInt(6));
        // Mutation.
        java.sql.Timestamp tempTimestamp7 = rs.getTimestamp(7);
        // Same pattern for the scheduled date and time at column 7.
        if (rs.wasNull())
          currentPlantProcess.setScheduledDateTime(null);
        else
        {
          // Mutation.
        	currentPlantProcess.setScheduledDateTime(tempTimestamp7);
        }
        // Mutation.
        java.sql.Timestamp tempTimestamp8 = rs.getTimestamp(8);
        // Same pattern for the last run timestamp at column 8.
        if (rs.wasNull())
          currentPlantProcess.setLastRun(null);
        else
        {
          // Mutation.
        	currentPlantProcess.setLastRun(tempTimestamp8);
        }
        // Foreign key.
        long tempID9 = rs.getLong(9);
         // No wasNull check is needed here. The inner join with APPLICATIONSERVER only returns
         // rows with a matching, non-NULL server ID. On the next column, active is true only for
         // exactly "Y", so "N", NULL or any other value gives false.
         currentPlantProcess.setApplicationServer(new ApplicationServer(tempID9));
        // Additional informations might be needed, defined in the corresponding
        // loadInfo method.
        genericLoadInfo(currentPlantProcess.getApplicationServer());
        // Constant.
        currentPlantProcess.setActive("Y".equals(rs.getString(10)));
        // Foreign key.
        long tempID11 = rs.getLong(11);
        // Scripts are created as ID-only objects and are not loaded through genericLoadInfo. Their
        // code and description are filled from the joined columns after column 15 below.
        if (rs.wasNull())
          currentPlantProcess.setScheduledScript(null);
        else
        {
          // A non-NULL script key means the left join found a DATABASESCRIPT row, so columns 16
          // and 17 describe this script.
          currentPlantProcess.setScheduledScript(new DatabaseScript(tempID11));
        }
        // Foreign key.
        long tempID12 = rs.getLong(12);
        if (rs.wasNull())
          currentPlantProcess.setPreScript(null);
        else
        {
          // Pre script, described by columns 18 and 19.
          currentPlantProcess.setPreScript(new DatabaseScript(tempID12));
        }
        // Foreign key.
        long tempID13 = rs.getLong(13);
        if (rs.wasNull())
          currentPlantProcess.setPostScript(null);
        else
        {
          // Post script, described by columns 20 and 21.
          currentPlantProcess.setPostScript(new DatabaseScript(tempID13));
        }
        // Constant.
        currentPlantProcess.setSystemUserID(rs.getLong(14));
        // Constant.
        currentPlantProcess.setTimestamp(rs.getTimestamp(15));

        // Reading 16 and 17 only when a scheduled script exists keeps the object's script null
        // rather than an empty shell. The left join returns NULL in these columns when there is no
        // script.
        if(currentPlantProcess.getScheduledScript() != null) {
        	currentPlantProcess.getScheduledScript().setCode(rs.getString(16));
        	currentPlantProcess.getScheduledScript().setDescription(rs.getString(17));
        }
        // Columns 18 and 19 belong to the PRE alias of DATABASESCRIPT.
        if(currentPlantProcess.getPreScript() != null) {
        	currentPlantProcess.getPreScript().setCode(rs.getString(18));
        	currentPlantProcess.getPreScript().setDescription(rs.getString(19));
        }
        // Columns 20 and 21 belong to the POST alias.
        if(currentPlantProcess.getPostScript() != null) {
        	currentPlantProcess.getPostScript().setCode(rs.getString(20));
        	currentPlantProcess.getPostScript().setDescription(rs.getString(21));
        }
        // 6
        // We add the current PlantProcess into the collection (al).
        al.add(currentPlantProcess);
      }
    }
    // 7
    catch (Exception sqle)
    {
      // Any failure, whether from the SQL or from a genericLoadInfo call inside the loop, goes to
      // the handler. The closing in finally still runs.
      ExceptionHandlerServer.handle(sqle);
    }
    finally
    {
      // Closes the result set and the statement but not the connection, which belongs to
      // Transaction and is shared with other calls in the same unit of work.
      DbUtils.close(rs, stmt);
    }
    // 8
    // We return the selected collection od objets.
    return al;
  }

  /* (non-Javadoc)
   * @see obvatia.bl.PersistenceDelegate#loadInfo
   * 		(PreparedStatement, PersistentObject)
   */
  public void loadInfo(PreparedStatement stmt, PlantProcess po)
			throws Exception
  {
    // stmt comes from the caller and is closed by it. The column indices below follow LOAD, with
    // the object's ID as the only parameter. Referenced objects are left as ID-only shells here,
    // and loadDetails fills them in.
    PlantProcess plantprocess = po;

    // 1
		stmt.setLong(1, plantprocess.getID());

		// Declare necessary variables.
		ResultSet rs = null;

		// Attempt to get the results result set from the statement.
		try
		{
			// Only the first row is used, since the key is unique. A missing row raises
			// SQLException with the NO_DATA_FOUND vendor code, so a stale ID is reported instead
			// of leaving the object half filled. The finally block closes only the result set.
			rs = stmt.executeQuery();

			// Advance the cursor to the next ResultSet row.
			if (rs.next())
			{
		    // Foreign key.
		    long tempID2 = rs.getLong(2);
		    // As in getCollection, wasNull right after getLong separates a NULL foreign key from
		    // ID 0. The same test is repeated for each nullable column below.
		    if (rs.wasNull())
		      plantprocess.setProcess(null);
		    else
		      plantprocess.setProcess(new obvatia.bl.applicationaccess.
		      		Process(tempID2));
		    // Foreign key.
		    long tempID3 = rs.getLong(3);
		    if (rs.wasNull())
		      plantprocess.setPlant(null);
		    else
		      plantprocess.setPlant(new Plant(tempID3));
		    // Constant.
		    plantprocess.setFrequency(rs.getInt(4));
		    // Constant.
		    java.sql.Time tempTime5 = rs.getTime(5);
		    if (rs.wasNull())
		      plantprocess.setStartTime(null);
		    else
		      // Mutation.
		    	plantprocess.setStartTime(tempTime5);
		    // Constant.
		    plantprocess.setStatus(rs.getInt(6));
		    // Mutation.
		    java.sql.Timestamp tempTimestamp7 = rs.getTimestamp(7);
		    if (rs.wasNull())
		      plantprocess.setScheduledDateTime(null);
		    else
		      // Mutation.
		    	plantprocess.setScheduledDateTime(tempTimestamp7);
		    // Mutation.
		    java.sql.Timestamp tempTimestamp8 = rs.getTimestamp(8);
		    if (rs.wasNull())
		      plantprocess.setLastRun(null);
		    else
		      // Mutation.
		    	plantprocess.setLastRun(tempTimestamp8);
		    // Foreign key.
		    long tempID9 = rs.getLong(9);
		    // No NULL check here, unlike the other keys. A NULL server ID would come through as an
		    // ApplicationServer with ID 0.
		    plantprocess.setApplicationServer(
		      		new ApplicationServer(tempID9));
		    // Constant.
		    plantprocess.setActive("Y".equals(rs.getString(10)));
		    // Foreign key.
		    long tempID11 = rs.getLong(11);
		    // The three script keys are optional. A NULL key leaves the script reference null,
		    // which loadDetails and createOrStore both test for.
		    if (rs.wasNull())
		      plantprocess.setScheduledScript(null);
		    else
		      plantprocess.setScheduledScript(
		      		new DatabaseScript(tempID11));
		    // Foreign key.
		    long tempID12 = rs.getLong(12);
		    if (rs.wasNull())
		      plantprocess.setPreScript(null);
		    else
		      plantprocess.setPreScript(
		      		new DatabaseScript(tempID12));
		    // Foreign key.
		    long tempID13 = rs.getLong(13);
		    if (rs.wasNull())
		      plantprocess.setPostScript(null);
		    else
		      plantprocess.setPostScript(
		      		new DatabaseScript(tempID13));
		    // Constant.
		    plantprocess.setSystemUserID(rs.getLong(14));
		    // Constant.
		    plantprocess.setTimestamp(rs.getTimestamp(15));
		    // Additional informations might be needed, defined in the corresponding
		    // loadDetails method.

			  // 2
			}
			else
			{
					// This domain object wasn't found in the database, (probable
					// inconsistency between objects and databases existing into the
					// system).
					throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}
		finally
		{
			 // 3
			 DbUtils.close(rs);
		}
  }

  /* (non-Javadoc)
   * @see obvatia.bl.PersistenceDelegate#loadDetails(PersistentObject)
   */
  public void loadDetails(PlantProcess po)
		  throws ServerArchipelException
  {
    // Declare necessary variables
    PlantProcess plantprocess = po;

    // Load the referenced objects; the scripts are optional.
    this.genericLoadInfo(plantprocess.getProcess());
    // Process, plant and server are passed on exactly as loadInfo set them. Only the three scripts
    // below are guarded with null checks.
    this.genericLoadInfo(plantprocess.getPlant());
    this.genericLoadInfo(plantprocess.getApplicationServer());
    // Scripts load only when their key was set, since each of them may be absent.
    if (plantprocess.getScheduledScript()!= null) {
    	this.genericLoadInfo(plantprocess.getScheduledScript());
    }
    if (plantprocess.getPreScript() != null) {
    	this.genericLoadInfo(plantprocess.getPreScript());
    }
    if (plantprocess.getPostScript()!= null) {
    	this.genericLoadInfo(plantprocess.getPostScript());
    }
  }

  /* (non-Javadoc)
   * @see obvatia.bl.PersistenceDelegate#actionsBeforeCreatePO(obvatia.bl.PersistentObject)
   */
  protected void actionsBeforeCreatePO(obvatia.bl.applicationaccess.PlantProcess obj)
  		throws ServerArchipelException
  {
    // Passes true for a create, so no existing row is excluded from the duplicate search.
    checkExistAnotherScheduledSQProcess(obj, true);
  }

  /* (non-Javadoc)
   * @see obvatia.bl.PersistenceDelegate#actionsBeforeStorePO(obvatia.bl.PersistentObject)
   */
  protected void actionsBeforeStorePO(obvatia.bl.applicationaccess.PlantProcess obj)
  		throws ServerArchipelException
  {
    // Passes false for a store, so the row being saved is excluded and does not count as its own
    // duplicate.
    checkExistAnotherScheduledSQProcess(obj, false);
  }

  /**
   * @description Save in the DB a PlantProcess or update its DB status
   * @param stmt - The SQL statement we use
   * @param po - The PlantProcess
   * @param sysUserID - The ID of the current system user
   * @param createOperation - true for create operation; false for store operation
   * @exception Exception
   * @return long - The ID of the saved PlantProcess, 0 if Store operation
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
  {
  	// id stays 0 for a store, which is what the method returns in that case.
  	long id = 0;
  	// index moves forward after each bind. On a create the extra ID shifts every later value one
  	// position, so the same code serves both the 15-placeholder CREATE and the 15-placeholder
  	// STORE.
  	int index = 1;
  	// The argument must be a PlantProcess, or the cast throws ClassCastException before anything
  	// is bound.
  	PlantProcess plantprocess = (PlantProcess) po;

    // Set DB fields
  	if (createOperation)
    {
      // 01
      id = this.getTableNextID(obvatia.dal.Transaction.getConnection(),
      					"PLANTPROCESS");
      // The new key comes from getTableNextID and is set on po before executeUpdate runs. po
      // therefore already carries the new ID even if the insert later fails.
      stmt.setLong(index++, id);
      po.setID(id);
    }
    // Process and plant are optional here and are bound as a typed NUMERIC NULL when absent.
    if (plantprocess.getProcess() == null)
      // Foreign key.
      stmt.setNull(index++, java.sql.Types.NUMERIC);
    else
      stmt.setLong(index++, plantprocess.getProcess().getID());
    if (plantprocess.getPlant() == null)
      // Foreign key.
      stmt.setNull(index++, java.sql.Types.NUMERIC);
    else
      stmt.setLong(index++, plantprocess.getPlant().getID());
    // Constant.
    stmt.setInt(index++, plantprocess.getFrequency());
    // Reference Constant.
    if (plantprocess.getStartTime() == null)
      stmt.setNull(index++, java.sql.Types.TIME);
    else
      stmt.setTime(index++, plantprocess.getStartTime());
    // Constant.
    stmt.setInt(index++, plantprocess.getStatus());
    // Reference Constant.
    if (plantprocess.getScheduledDateTime() == null)
      stmt.setNull(index++, java.sql.Types.TIMESTAMP);
    else
      stmt.setTimestamp(index++, plantprocess.getScheduledDateTime());
    // Reference Constant.
    if (plantprocess.getLastRun() == null)
      stmt.setNull(index++, java.sql.Types.TIMESTAMP);
    else
      stmt.setTimestamp(index++, plantprocess.getLastRun());
    // Foreign key.
    stmt.setLong(index++, plantprocess.getApplicationServer().getID());
    // Reference Constant.
    stmt.setString(index++, plantprocess.isActive() ? "Y" : "N");
    // Nullable Foreign key.
    if (plantprocess.getScheduledScript() == null)
      stmt.setNull(index++, java.sql.Types.NUMERIC);
    else
      stmt.setLong(index++, plantprocess.getScheduledScript().getID());
    // Nullable Foreign key.
    if (plantprocess.getPreScript() == null)
      stmt.setNull(index++, java.sql.Types.NUMERIC);
    else
      stmt.setLong(index++, plantprocess.getPreScript().getID());
    // Nullable Foreign key.
    if (plantprocess.getPostScript() == null)
      stmt.setNull(index++, java.sql.Types.NUMERIC);
    else
      stmt.setLong(index++, plantprocess.getPostScript().getID());
    // Constant.
    stmt.setLong(index++, sysUserID);
    // Reference Constant.
    Timestamp operationTS = new Timestamp(System.currentTimeMillis());
    // The row timestamp is always the current time of this call, not the value held by the object.
    // po's own timestamp field is not changed here.
    stmt.setTimestamp(index++, operationTS);
    // On a store the ID fills the final WHERE placeholder of STORE, position 15.
    if (!createOperation) {
      stmt.setLong(index++, po.getID());
    }
    // 02
    int rows = stmt.executeUpdate();
    // A store that matches no row (for example, one deleted in the meantime) raises the same
    // NO_DATA_FOUND SQLException as loadInfo. A create does not check the row count.
    if (!createOperation && (rows == 0))
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

    return id;
  }

  /**
   * @description Save in the DB a PlantProcess
   * @param stmt - The SQL statement we use
	 * @param po - The PlantProcess
	 * @param sysUserID - The ID of the current system user
	 * @exception Exception
	 * @return long - The ID of the saved PlantProcess
   */
  public long create(PreparedStatement stmt, PlantProcess po, long sysUserID)
    throws Exception
	{
    // Returns the ID assigned inside createOrStore, which is also set on po.
    return createOrStore(stmt, po, sysUserID, true);
	}

  /* (non-Javadoc)
   * @see obvatia.dal.PersistenceDelegate#store(java.sql.PreparedStatement, obvatia.bl.PersistentObject, long)
   */
  public void store(PreparedStatement stmt, PlantProcess po, long sysUserID)
      throws Exception
  {
    // Store discards the 0 that createOrStore returns.
    createOrStore(stmt, po, sysUserID, false);
  }

  /* (non-Javadoc)
   * @see obvatia.bl.applicationaccess.IPDPlantProcess#storePlantProcessInfo(obvatia.bl.PersistentObject, long)
   */
  public void storePlantProcessInfo(PersistentObject po, long sysUserID) throws ServerArchipelException
  {
    // Uses the transaction's shared connection. Only the statement prepared here is closed
    // afterwards.
    Connection con = obvatia.dal.Transaction.getConnection();
    PreparedStatement stmt = null;

    try
    {
      // The statement prepared here is closed in the finally block.
      stmt = con.prepareStatement(STORE);

      // Same binding as store, with STORE prepared here rather than by a caller, and all failures
      // go to the handler.
      createOrStore(stmt, po, sysUserID, false);
    }
    catch (Exception sqle)
    {
      ExceptionHandlerServer.handle(sqle);
    }
    finally
    {
      DbUtils.close(stmt);
    }
  }

  /**
	 * @description Get the name of a column from its corresponding property name.
	 * @param	property - The name of the property
	 * @return String - The name of the column corresponding to the property
	 */
  public String getDBColumnByProperty(String property)
  {
  	// Matches the property name exactly and case-sensitively. A null property throws
  	// NullPointerException, and an unknown name throws IllegalArgumentException. The a. and
  	// PLANTPROCESS. prefixes match the aliases in getCollection's query, where ACTIVE would
  	// otherwise be ambiguous between the two tables.
  	if (property.equals("plant"))
  		return "PLANT_ID";
  	else if (property.equals("appServerName"))
  		return "a.SERVERNAME";
  	else if (property.equals("appServerPort"))
  		return "a.SERVERPORT";
  	else if (property.equals("active"))
  		return "PLANTPROCESS.ACTIVE";
  	else if (property.equals("process"))
  		return "PROCESS_ID";
  	else
  		throw new IllegalArgumentException("Wrong property : " +  property);
  }

  /**
   * Reads only the status column of one row.
   */
  public int getPlantProcessStatus(long plantProcessID) throws ServerArchipelException {
    Connection con = obvatia.dal.Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    // Stays 0 if an exception reaches the handler and the handler returns.
    int status = 0;
    try {
      // 01
      stmt = con.prepareStatement("SELECT status FROM plantprocess WHERE plantprocess_id = ?");
      stmt.setLong(1, plantProcessID);


      rs = stmt.executeQuery();
      // A missing row is turned into ExhaustedResultSetException. The generic catch below catches
      // it and passes it to the handler, the same as an SQL error.
      if (!rs.next())
        throw new ExhaustedResultSetException(getResourceBundle().
                                              getString("No_data_found"));
      status = rs.getInt(1);
    }
    catch (Exception sqle) {
      ExceptionHandlerServer.handle(sqle);
    }
    finally {
      DbUtils.close(rs, stmt);
    }

    return status;
    }

  /**
   * @description Check if another scheduled SQ process is defined for the current plant
   *
   * @param obj - reference to the PlantProcess object
   * @param createOperation - true if Create operation; false if Store operation
   */
  private void checkExistAnotherScheduledSQProcess(PersistentObject obj, boolean createOperation) throws ServerArchipelException
  {
    // The argument must be a PlantProcess, or the cast throws ClassCastException.
    PlantProcess plantprocess = (PlantProcess)obj;

    // The check applies only to active rows whose process ID is 1, 2, 3 or 4. Other processes may
    // have any number of active rows per plant. getProcess() must not be null for an active row,
    // or this throws NullPointerException.
    if (plantprocess.isActive() &&
        (plantprocess.getProcess().getID() == 1 || plantprocess.getProcess().getID() == 2 ||
         plantprocess.getProcess().getID() == 3 || plantprocess.getProcess().getID() == 4)
       )
    {
      // The guard above limits the ID to 1 to 4, so each value picks exactly one message part, and
      // sqType is always replaced.
      String sqType = "";

      // The cast to int is safe for this switch because the guard already limits the ID to 1 to 4.
      switch ((int)plantprocess.getProcess().getID()) {
        case 1:
        {
          // The resource text picked here goes between msgPDPlantProcess_1 and msgPDPlantProcess_2
          // in the exception message, which is raised when another active row exists.
          sqType = getResourceBundle().getString("msgPDPlantProcess_3");
          break;
        }
        case 2:
        {
          sqType = getResourceBundle().getString("msgPDPlantProcess_4");
          break;
        }
        case 3:
        {
          sqType = getResourceBundle().getString("msgPDPlantProcess_5");
          break;
        }
        case 4:
        {
          sqType = getResourceBundle().getString("msgPDPlantProcess_6");
          break;
        }
      }

      // see if another SQ process is already scheduled for run
      if (checkForAnotherSQProcess(plantprocess, createOperation))
        throw new ServerArchipelException("\n" + getResourceBundle().getString("msgPDPlantProcess_1") + " " + sqType + " " + getResourceBundle().getString("msgPDPlantProcess_2"),
                                          "");
    }
  }

  /**
   * @description Check if another SQ process (type = plantprocess.process) is already activated for the current plant
   * @param plantprocess   The plant delivery process (scheduled process for run)
   * @param createOperation  true if this is a Create operation; false if this is a Store operation
   * @return boolean
   */
  private boolean checkForAnotherSQProcess(PlantProcess plantprocess, boolean createOperation) throws ServerArchipelException
  {
    // Returns true when another active row for the same plant and process exists. getPlant() must
    // not be null, or binding throws before the query runs.
    Connection con = obvatia.dal.Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    boolean exists = false;
    try
    {
      String sqlStatement = "select plantprocess_id from plantprocess where plant_id = ? and process_id = ? and active = 'Y'";
      // On a store the saved row's own ID is excluded. Example: storing row 7 for plant 3 and
      // process 2 finds only row 7, which is filtered out, so the result is false and the save
      // goes ahead.
      if (!createOperation)
        sqlStatement += " and plantprocess_id != ?";
      stmt = con.prepareStatement(sqlStatement);
      // Placeholder 3 exists only on a store, so the third bind uses the same createOperation test
      // as the SQL text.
      stmt.setLong(1, plantprocess.getPlant().getID());
      stmt.setLong(2, plantprocess.getProcess().getID());
      if (!createOperation)
        stmt.setLong(3, plantprocess.getID());

      rs = stmt.executeQuery();
      // An empty result raises ExhaustedResultSetException. The empty catch below catches it, so
      // exists stays false, which means no duplicate. Other errors go to the handler.
      if (!rs.next())
        throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
      rs.getLong(1);
      // Reached only when at least one matching row came back.
      exists = true;
    }
    catch (ExhaustedResultSetException erse) {}
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }

    return exists;
  }

  /**
   * @description Check if any process is in progress for the plants belonging to the current AS
   * @return boolean - True if there is a process in progress; False if no process in progress
   * @exception ServerArchipelException
   */
  public boolean isAnyProcessInProgress()
      throws ServerArchipelException
  {
    Connection con = obvatia.dal.Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    boolean exists = false;
    try
    {
      // Matches servers by this application server's upper-cased host name and port, and counts
      // their rows with status 1.
      String sqlStatement =
      	"select count(*) from plantprocess, applicationserver a "
          + "where plantprocess.applicationserver_id = a.applicationserver_id and a.servername=? "
          + "and a.serverport=? and status = ?";

      stmt = con.prepareStatement(sqlStatement);
      // The host name is upper-cased before the compare, so servername in APPLICATIONSERVER must
      // be stored upper-cased for a match.
      stmt.setString(1, AppServer.getInstance().getHostName().toUpperCase());
      stmt.setInt(2, AppServer.getInstance().getPortNumber());
      stmt.setLong(3, 1);

      rs = stmt.executeQuery();
      // count(*) without GROUP BY returns one row, so rs.next() normally succeeds. Any count above
      // zero makes the result true.
      if (rs.next())
      {
        long temp = rs.getLong(1);
        if (temp > 0)
          exists = true;
      }
      // Key not found.
      else
      {
        throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
      }
    }
    catch (Exception sqle)
    {
      // exists stays false if the handler returns after an error.
      ExceptionHandlerServer.handle(sqle);
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
    return exists;
  }

  /**
   * @description Set all running plantprocess objects of this appserver_id
   *							and of this server to FAILED(3).
   * @exception ServerArchipelException
   */
  public void setToFailedProcessesInProgress() throws ServerArchipelException {
  	Connection con = obvatia.dal.Transaction.getConnection();
	  PreparedStatement stmt = null;

	  try
	  {
	    // Moves every active row in status 1 on this host and port to status 3 in one update.
	    // Inactive rows and rows in other statuses are left as they are.
	    stmt = con.prepareStatement("update plantprocess set status = ? where status = ? and active = 'Y' and applicationserver_id in " +
	    		"(select applicationserver_id from applicationserver where servername=? " +
          "and serverport=?)");
	    // Status values are bound with setLong into the numeric column.
	    stmt.setLong(1, 3);
	    stmt.setLong(2, 1);
	    stmt.setString(3, AppServer.getInstance().getHostName().toUpperCase());
      stmt.setInt(4, AppServer.getInstance().getPortNumber());
	    stmt.executeUpdate();
	  }
	  catch (Exception sqle)
	  {
	    ExceptionHandlerServer.handle(sqle);
	  }
	  finally
	  {
	  	// A failure while closing is handled inside finally itself, so it does not escape
	  	// unhandled from the finally block.
	  	try
	  	{
	  		DbUtils.close(stmt);
      }
      catch (Exception sqle)
      {
        ExceptionHandlerServer.handle(sqle);
      }
	  }
  }

  /**
   * @description Get number of failed processes in progress for the plants belonging to the current AS
   * @return int - number of failed processes in progress for the plants belonging to the current AS
   * @exception ServerArchipelException
   */
  public int getCountFailedProcesses(long plantID) throws ServerArchipelException
  {
    Connection con = obvatia.dal.Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    // Starts at -1 and is replaced only when the count row is read, so -1 comes back only if the
    // handler returns after an error.
    int count = -1;
    try
    {
      // Counts active rows with a status above 2, that is 3 or higher. The server is matched by
      // the registered server object's ID, not by host and port as in the two methods above.
      String sqlStatement =
      	"select count(*) from plantprocess "
      	+ "where status > ?"
      	+ " and applicationserver_id = ? "
      	+ "     and active = 'Y' ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setInt(1, 2);
      // getRegisteredDBObject() must return a registered server, or this line throws and the
      // handler takes over.
      stmt.setLong(2, AppServer.getInstance().getRegisteredDBObject().getID());

      rs = stmt.executeQuery();
      if (rs.next())
      	count = rs.getInt(1);
      // Key not found.
      else
      {
        throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
      }
    }
    catch (Exception sqle)
    {
      ExceptionHandlerServer.handle(sqle);
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
    return count;
  }

  /**
   * @description Get number of scheduled in the past processes for the plants belonging to the current AS
   * @return int - number of scheduled in the past processes for the plants belonging to the current AS
   * @exception ServerArchipelException
   */
  public int getCountScheduledInThePastProcesses(long plantID) throws ServerArchipelException
  {
     Connection con = obvatia.dal.Transaction.getConnection();
     PreparedStatement stmt = null;
     ResultSet rs = null;

     // Same -1 start value as in getCountFailedProcesses.
     int count = -1;
     try
     {
       // A NULL scheduleddatetime never compares less than the bound time, so rows without a
       // schedule are not counted.
       String sqlStatement =
       	"select count(*) from plantprocess "
       	+ "where scheduleddatetime < ?"
       	+ " and applicationserver_id = ? "
       	+ "      and active = 'Y' ";

       stmt = con.prepareStatement(sqlStatement);
       // "Now" is taken on the application server's clock and bound as a parameter, not taken from
       // the database clock.
       stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
       stmt.setLong(2, AppServer.getInstance().getRegisteredDBObject().getID());

       rs = stmt.executeQuery();
       if (rs.next())
       	count = rs.getInt(1);
       // Key not found.
       else
       {
         throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
       }
     }
     catch (Exception sqle)
     {
       ExceptionHandlerServer.handle(sqle);
     }
     finally
     {
       DbUtils.close(rs, stmt);
     }
     return count;
  }

  /**
   * @description Check if Scrutiny alreay scheduled for refernce KPI data
   * @param plantprocess plantPrcess  Object
   * @param processID Long process ID
   * @return boolean refernce data scheduled or not
   */
  public boolean checkForRegRefSQProcess(PlantProcess plantprocess, long processID)
    throws ServerArchipelException {
    Connection con = obvatia.dal.Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      // Looks for an active row with the given plant and process and the frequency value 43.
      String sqlStatement = "select plantprocess_id from plantprocess where plant_id = ? and process_id = ? and active = 'Y' and "
      + " frequency = ? ";
      stmt = con.prepareStatement(sqlStatement);
      // getPlant() must be set on the argument, or this throws before the query runs.
      stmt.setLong(1, plantprocess.getPlant().getID());
      stmt.setLong(2, processID);
      stmt.setLong(3, 43);

      rs = stmt.executeQuery();
      // Any row at all gives true. Returning from inside try still runs the finally block, which
      // closes the statement.
      if(rs.next()) {
          return true;
      } else {
        return false;
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    // Reached only when the handler returns after an exception.
    return false;
  }

  /**
   * @description Check if PlantProcess is defined for plant already or not
   * @param plantID long
   * @param processID long
   * @return boolean
   */
  public boolean isProcessDefinedPerPlant(long processID, long plantID) throws ServerArchipelException {
    Connection con = obvatia.dal.Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    int status = 0;
    try {
      // 01
      stmt = con.prepareStatement("SELECT plantprocess_id FROM plantprocess WHERE process_id = ? and plant_id = ? ");
      stmt.setLong(1, processID);
      stmt.setLong(2, plantID);


      rs = stmt.executeQuery();
      // The finally block still closes the result set and statement after this early return.
      if (rs.next())
        return true;
    }
    catch (Exception sqle) {
      ExceptionHandlerServer.handle(sqle);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
    return false;
    }

    /**
   * @description The whole process of exporting the weights from the given ISAP view
   */
  public ArrayList exportHTSFinancial(ScheduledProcessLogFile log, BufferedWriter exportFile, long plantID) throws ServerArchipelException
  {
    Connection con = obvatia.dal.Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    //IDs of the exported lines, followed by the error count
    ArrayList allNoError = new ArrayList();

    //count total errors;
    long errorCount = 0;

    // Selects rows not yet exported for all business units of the plant, ordered by business unit
    // and then ID, so the file lines follow that order. nvl maps a NULL exporttimestamp to the
    // same fixed date it is compared with. A row therefore qualifies when its timestamp is NULL or
    // equals that date, and also exported is 'N'.
    String sqlStatement =
      "  select *"
      + "     from isapexport isap"
      + "    where nvl(isap.exporttimestamp, to_date('01/01/0001','dd/mm/yyyy')) = to_date('01/01/0001','dd/mm/yyyy') "
      + "     and isap.exported = 'N' "
      + "     and isap.businessunit_id in (select bu.businessunit_id "
      + "                                   from businessunit bu "
      + "                                   where bu.plant_id = ?)"
      + "    order by isap.businessunit_id, isap.isapexport_id ";

    try
    {
      stmt = con.prepareStatement(sqlStatement);
      // The plant ID is the only parameter, used inside the businessunit subquery.
      stmt.setLong(1, plantID);

      rs = stmt.executeQuery();
      // Each row is either written to the file or logged as an error, never both.
      while (rs.next())
      {
        /*error should be set previously in the view */
        String error = getStrFromReader(rs.getCharacterStream(SKIP_FIELDS_NO - 1));
        // The error text is read as a character stream from column SKIP_FIELDS_NO - 1, which is
        // column 7. Column 1 is the row's ID. Only rows with a null or empty error go to the file.
        if (error == null || error.length() == 0)
        {
          // The ID is recorded before the line is written, so if exportLine throws, the list
          // already holds this ID.
          allNoError.add(Long.valueOf(rs.getLong(1)));
          exportLine(log, exportFile, rs);
        }
        //error
        else
        {
          // Rows with an error are reported in the log by ID and skipped.
          log.addMessageLine("ID = " + rs.getLong(1) + ": " + " " + error);
          errorCount ++ ;
        }
      }
      // Once the loop finishes, the last element is the error count, appended after all IDs.
      // Example: row 10 clean, 11 with an error, 12 clean gives [10, 12, 1].
      allNoError.add(Long.valueOf(errorCount));
      // An empty line after the error messages separates them in the log.
      if (errorCount>0)
        log.addMessageLine("");
    }
    catch (Exception sqle)
    {
      ExceptionHandlerServer.handle(sqle);
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
    return allNoError;
  }

    /**
   * @description Write the line into the export file
   */
  private void exportLine(ScheduledProcessLogFile log, BufferedWriter exportFile, ResultSet rs) throws Exception
  {
    // The capacity is only an initial size. StringBuffer grows if a row needs more.
    StringBuffer sbuff = new StringBuffer(1024);

    /* set the initial buffer capacity to 1024
    which is enough to store the most generated message */

    /*  name of the column to be converted to the custom format**/
    final String BTBU_COLUMN_NAME = "BTBU";

    sbuff.delete(0, sbuff.length());

    ResultSetMetaData metaData = rs.getMetaData();

    // Writes columns SKIP_FIELDS_NO through 89 inclusive, that is 8 to 89, or 82 fields. The
    // result set must have at least 89 columns, or getString throws SQLException.
    for (int i = SKIP_FIELDS_NO; i < 90; i++)
    {
      // A NULL column adds nothing, but the separator below is still added, so field positions
      // stay aligned in the file.
      if (rs.getString(i) != null)
      {
        String value = rs.getString(i);
        // The column name is compared exactly with BTBU. In that column every '.' becomes ',', so
        // "12.50" is written as "12,50".
        if (metaData.getColumnName(i).equals(BTBU_COLUMN_NAME))
          value = value.replace (".",",");
        sbuff.append(value);
      }
      sbuff.append(";");
    }

    // Removes the trailing separator after the last field. Example: fields "a", NULL and BTBU
    // "1.5" give "a;;1,5" followed by a newline.
    sbuff.delete(sbuff.length() - 1, sbuff.length());
    sbuff.append("\n");
    // Only writes to the buffered writer. Flushing and closing are left to the caller.
    exportFile.write(sbuff.toString());
  }

  /**
   * @description Set the update timestamp to the exported (sysdate)
   */
  public void updateTimestampForHTSFinancial(ArrayList allNoError) throws ServerArchipelException
  {
    // An empty list returns without touching the database.
    if (allNoError.size()==0) return;

    Connection con = obvatia.dal.Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try
    {
      long linesCount = allNoError.size();
      int idx = 1;

      // The IN list is split into chunks of at most 1000 placeholders, since Oracle rejects an IN
      // list longer than that. Example: 2500 IDs run as chunks of 1000, 1000 and 500.
      String sqlStatement =
        "  update isapexport isap "
        + "     set isap.exporttimestamp = ?, exported = 'Y'"
        + "    where isap.isapexport_id in ("
      + this.getParams((int) ((linesCount > 1000L) ? 1000L : linesCount))
        + ")";

      stmt = con.prepareStatement(sqlStatement);
      // Placeholder 1 is always the export timestamp, so the IDs of a chunk fill positions 2 to
      // 1001.
      stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
      for (int i = 1; i <= linesCount; i++)
      {
        stmt.setLong(idx++, ((Long)allNoError.get(i - 1)).longValue());
        // At each multiple of 1000 that is not the final element, the full chunk is run and a new
        // statement is prepared for min(1000, linesCount - i) remaining IDs. Example with 2500: at
        // i=1000 the next size is 1000, and at i=2000 it is 500.
        if ((i % 1000 == 0) && (i != linesCount))
        {
          rs = stmt.executeQuery();
          try {
            // The statement of the chunk just run is closed here, before stmt is replaced with the
            // next one.
            DbUtils.close(rs, stmt);
            sqlStatement =
              "  update isapexport isap "
              + "     set isap.exporttimestamp = ?, exported = 'Y'"
              + "    where isap.isapexport_id in ("
            + this.getParams((int) ((linesCount - i > 1000L) ? 1000L : linesCount - i))
                + ")";

            stmt = con.prepareStatement(sqlStatement);

            // The position counter restarts for the new statement, and placeholder 1 again gets a
            // fresh timestamp.
            idx = 1;
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

          }
          catch (Exception sqle)
          {
            ExceptionHandlerServer.handle(sqle);
          }
        } else if (i == linesCount)
        {
          rs = stmt.executeQuery();
        }
      }
    }
    catch (Exception sqle)
    {
      ExceptionHandlerServer.handle(sqle);
    }
    finally
    {
      // Closes whichever statement and result set are current at the end.
      DbUtils.close(rs, stmt);
    }
  }

    /**
   * @description Check if a plant associated with the invoice job has
   * a plant process of type 2, 6 or 1 with status 1 (or 0 when useOldSQ is set)
   */
  public boolean checkExistSQProcessForInvoiceJob(InvoiceJob invoiceJob, boolean useOldSQ) throws ServerArchipelException
  {
    Connection con = obvatia.dal.Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try
    {
      // The status and process ID values are written into the SQL text as literals. With useOldSQ
      // the status test becomes status 1 or 0. The invoice job ID and the invoice frequency ID are
      // the only bound parameters.
      String sqlStatement =
          "select pp.plant_id from invoicejob ij, invoicejobbusinessunit ijbu, " +
          "    businessunit bu, plantprocess pp, plantinvoicefrequency pif " +
          "    where ij.invoicejob_id=ijbu.invoicejob_id " +
          "    and ijbu.businessunit_id=bu.businessunit_id " +
          "    and bu.plant_id=pp.plant_id " +
          "    and (pp.status=" + 1 +
               (useOldSQ ? " or pp.status=" + 0 : "") + " ) "  +
          "    and pif.plant_id=pp.plant_id " +
          "    and ij.invoicejob_id=? " +
          "    and pif.invoicefrequency_id=? " +
          "    and pp.process_id in (" + 2 + "," +
               6 + "," +
               1 + ") ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, invoiceJob.getID());
      // Uses the job's own invoice frequency when it has one, and otherwise the frequency of the
      // job's cluster. If both are missing, this throws and the handler takes over.
      if (invoiceJob.getInvoiceFrequency() != null)
      {
        stmt.setLong(2, invoiceJob.getInvoiceFrequency().getID());
      }
      else
      {
        stmt.setLong(2, invoiceJob.getCluster().getInvoiceFrequency().getID());
      }
      rs = stmt.executeQuery();
      // Any matching plant is enough to return true.
      if (rs.next())
      {
        return true;
      }
      return false;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return false;
  }

  /**
   * @description Get the log process's id related with a plant process
   */
  public long getAbsLogProcessForPlantProcess(long plantprocessID) throws ServerArchipelException
  {
    Connection con = obvatia.dal.Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // Stays -1 when no row matches or the ID column is NULL.
    long absLogProcessJob_id = -1;

    try
    {
      // The "--" part is a SQL line comment, and the \n after it ends the comment. Without that
      // newline the rest of the query would be commented out. The order by desc puts the highest
      // log job ID first, and only that first row is read.
      String sqlStatement = "select alog.abslogprocessjob_id from  plantprocess pp, abslogprocessjob alog\n" +
                            " where pp.plantprocess_id = alog.plantprocess_id and \n" +
                            "      -- pp.starttime = alog.starttimestamp and \n" +
                            "       pp.plantprocess_id = ?  order by alog.abslogprocessjob_id desc ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, plantprocessID);

      rs = stmt.executeQuery();
      if (rs.next())
      {
        absLogProcessJob_id = rs.getLong(1);
        // getLong returns 0 for NULL, so wasNull turns a NULL ID into the -1 "not found" value.
        if (rs.wasNull())
        //Key not found.
          absLogProcessJob_id = -1;
      }
    }
    catch (Exception sqle)
    {
      ExceptionHandlerServer.handle(sqle);
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
    return absLogProcessJob_id;
  }

  /**
   * @description Set newStatus to all process belonging to plant with status oldStatus
   */
  public void updateStatusForPlantProcess(long plantID, int oldStatus, int newStatus)
        throws ServerArchipelException {
    Connection con = obvatia.dal.Transaction.getConnection();
    PreparedStatement stmt = null;
    int rows = 0;

    try
    {
      int idx = 1;
      // Changes every row of the plant that is in oldStatus, whether active or not.
      String sqlStatement = " UPDATE PLANTPROCESS PP SET PP.STATUS = ?" +
                            " WHERE PP.PLANT_ID = ? AND PP.STATUS = ?";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setInt(idx++, newStatus);
      stmt.setLong(idx++, plantID);
      stmt.setInt(idx++, oldStatus);

      rows = stmt.executeUpdate();
    }
    catch (Exception sqle)
    {
      ExceptionHandlerServer.handle(sqle);
    }
    finally
    {
      try
      {
        // Closes the statement directly instead of through DbUtils, and passes a close failure to
        // the handler.
        if (stmt != null)
          stmt.close();
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handle(e);
      }
    }
  }

  /**
   * SQL errors are not handled here and are passed to the caller.
   */
  public void processFillSizeRatio(long plantId, long plantProcessId) throws SQLException {
    Connection conn = obvatia.dal.Transaction.getConnection();
    CallableStatement stmt = null;

    try
    {
      stmt = conn.prepareCall("{call FillSizeRatio(?, ?)}");
      int idx = 1;
      stmt.setLong(idx++, plantId);
      // An ID of zero or less is sent as NULL for the second argument.
      if (plantProcessId > 0)
        stmt.setLong(idx++, plantProcessId);
      else
        stmt.setNull(idx++, java.sql.Types.NUMERIC);
      stmt.execute();
    }
    finally
    {
      try
      {
        DbUtils.close(stmt);
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  public int processUpdateDeliveryDate(long plantProcessId) throws SQLException {
    Connection conn = obvatia.dal.Transaction.getConnection();
    CallableStatement stmt = null;
    int processingResult = 0;

    try
    {
      // Function call form: placeholder 1 is the return value and placeholder 2 the plant process
      // ID.
      stmt = conn.prepareCall("{? = call pack_lossforpool.lossforpoolprocess(?)}");

      // The OUT parameter has to be registered before execute, and its value can be read only
      // after it.
      stmt.registerOutParameter(1, Types.NUMERIC);
      stmt.setLong(2, plantProcessId);
      stmt.execute();
      processingResult = stmt.getInt(1);
    }
    finally
    {
      try
      {
        DbUtils.close(stmt);
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
    return processingResult;
  }

  public void processUpdateDeliveryVariationsLLG(long plantProcessId) throws SQLException {
    Connection conn = obvatia.dal.Transaction.getConnection();
    CallableStatement stmt = null;
    int processingResult = 0;

    try
    {
      // Takes only the plant process ID.
      stmt = conn.prepareCall("{call UpdateDeliveryVariationsLLG(?)}");
      stmt.setLong(1, plantProcessId);
      stmt.execute();
    }
    finally
    {
      try
      {
        DbUtils.close(stmt);
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  public void processScrutiny(long plantId, long plantProcessId) throws SQLException {
    Connection conn = obvatia.dal.Transaction.getConnection();
    CallableStatement stmt = null;

    try
    {
      // Positional call with eight arguments: plant, stop ID array, plant process, three NULLs,
      // system user, NULL. The overload further down fills the same procedure's parameters
      // differently.
      stmt = conn.prepareCall("{call pack_scrutiny.scrutinyProcess(?, ?, ?, ?, ?, ?, ?, ?)}");
      int idx = 1;
      stmt.setLong(idx++, plantId);
      // A NULL ARRAY needs the SQL type name, NUMBERS_ARRAY, so the driver can type the argument.
      stmt.setNull(idx++, java.sql.Types.ARRAY, "NUMBERS_ARRAY");
      stmt.setLong(idx++, plantProcessId);
      stmt.setNull(idx++, java.sql.Types.NUMERIC);
      stmt.setNull(idx++, java.sql.Types.NUMERIC);
      stmt.setNull(idx++, java.sql.Types.NUMERIC);
      // The user comes from the current session, so this needs a session with a system user
      // profile.
      stmt.setLong(idx++, getSession().getSysUserProfile().getID());
      stmt.setNull(idx++, java.sql.Types.NUMERIC);
      stmt.execute();
    }
    finally
    {
      try
      {
        DbUtils.close(stmt);
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  public void processAddORDVToExistingPN(long plantId) throws SQLException {
    Connection conn = obvatia.dal.Transaction.getConnection();
    CallableStatement stmt = null;

    try
    {
      // Single argument: the plant ID.
      stmt = conn.prepareCall("{call SP_ADDDVTOEXISTINGPN(?)}");
      int idx = 1;
      stmt.setLong(idx++, plantId);
      stmt.execute();
    }
    finally
    {
      try
      {
        DbUtils.close(stmt);
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  public void processAutoCompleteCleanroomCharges(PlantProcess plantProcess) throws
       SQLException, ServerArchipelException {
    Connection conn = obvatia.dal.Transaction.getConnection();
    CallableStatement stmt = null;

    try
    {
      stmt = conn.prepareCall("{call autocompletecleanroomcharges(?, ?, ?)}");
      int idx = 1;
      stmt.setLong(idx++, plantProcess.getID());
      // The plant process must already have a log job, or this throws NullPointerException before
      // the part is created.
      long absLogProcessJobID = plantProcess.getAbsLogProcessJob().getID();
      //create part for AutoCompleteCleanroomCharges
      AbsLogProcessJobPart absLogProcessJobPart = new AbsLogProcessJobPart();
      absLogProcessJobPart.setAbsLogProcessJob(new AbsLogProcessJob(absLogProcessJobID));
      absLogProcessJobPart.setProcessName("AutoCompleteCleanroomCharges");
      // The part is created before the call so its ID can be passed as the second argument. The
      // returned object replaces the local one because the ID comes from it.
      absLogProcessJobPart =
           Main.getBean(LogProcessJob.class).createAbsLogProcessJobPart(absLogProcessJobPart);
       stmt.setLong(idx++, absLogProcessJobPart.getID());
       stmt.setLong(idx++, getSession().getSysUserProfile().getID());
       stmt.execute();
    }
    finally
    {
      try
      {
        DbUtils.close(stmt);
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  public void processDetermineSlowFastMovers(long plantProcessId) throws SQLException {
    Connection conn = obvatia.dal.Transaction.getConnection();
    CallableStatement stmt = null;

    try
    {
      // Third argument is an IN OUT parameter.
      stmt = conn.prepareCall("{call pack_stockroom.determineSlowFastMovers(?, ?, ?)}");
      int idx = 1;
      stmt.setLong(idx++, plantProcessId);
      stmt.setLong(idx++, this.getSession().getSysUserProfile().getID());
      // idx is not advanced, so position 3 is both set to NULL and registered as an OUT parameter,
      // which makes it IN OUT. Its output is not read after execute.
      stmt.setNull(idx, java.sql.Types.NUMERIC);
      stmt.registerOutParameter(idx, Types.NUMERIC);

      stmt.execute();
    }
    finally
    {
      try
      {
        DbUtils.close(stmt);
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  public void processFillWeightBasedDeliveryHistory(long plantId, long systemUserID, long plantProcessId) throws SQLException {
    Connection conn = obvatia.dal.Transaction.getConnection();
    CallableStatement stmt = null;

    try
    {
      // Arguments in order: plant, plant process, NULL, system user. This differs from the order
      // of the method's own parameters.
      String sqlStatement = "{call pack_fillWeightDeliveryHist.fillWeightBasedDeliveryHistory(?, ?, ?, ?)}";
      stmt = conn.prepareCall(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, plantId);
      stmt.setLong(idx++, plantProcessId);
      stmt.setNull(idx++, java.sql.Types.NUMERIC);
      stmt.setLong(idx++, systemUserID);
      stmt.execute();
    }
    finally
    {
      try
      {
        DbUtils.close(stmt);
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  public void processImportPERLStockCounts(long plantId) throws Exception{
    Connection conn = obvatia.dal.Transaction.getConnection();
    CallableStatement stmt = null;

    try
    {
      // Single argument: the plant ID. This method declares Exception rather than SQLException.
      String sqlStatement = "{call PACK_BGGSTOCKCOUNT.IMPORT_BGG_STOCKCOUNT(?)}";
      stmt = conn.prepareCall(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, plantId);
      stmt.execute();
    }
    finally
    {
      try
      {
        DbUtils.close(stmt);
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  public void runRevenueGrowthProcess(obvatia.bl.applicationaccess.PlantProcess plantProcess) throws Exception
  {
    Connection conn = Transaction.getConnection();
    CallableStatement stmt = null;
    try
    {
      stmt = conn.prepareCall("{call pack_exportgrowth.exportgrowth(?, ?, ?, ?)}");
      // The date argument is built from today's year, month and day-of-month fields of the default
      // Calendar.
      Calendar cal = Calendar.getInstance();
      stmt.setDate(1, ABSUtil.getDateFromYearMonthDay(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
        cal.get(Calendar.DAY_OF_MONTH)));
      // Plant and log job must both be set on the plant process.
      stmt.setLong(2, plantProcess.getPlant().getID());
      long sysUserID = getSysUserID();
      stmt.setLong(3, sysUserID);
      stmt.setLong(4, plantProcess.getAbsLogProcessJob().getID());
      stmt.execute();
      // Commits the whole current transaction right after the call, including any earlier work on
      // the same connection, unlike the other procedure calls here.
      Transaction.commit();
    }
    finally
    {
      // The close is not wrapped here, so a close failure can leave this method as well.
      DbUtils.close(stmt);
    }
  }

  public void processImportCustomersOnHoldFromGP(obvatia.bl.applicationaccess.PlantProcess plantProcess) throws SQLException {
    Connection conn = Transaction.getConnection();
    CallableStatement stmt = null;

    try
    {
      // Same single-argument pattern as the next four methods: each passes the plant process ID to
      // its own procedure.
      stmt = conn.prepareCall("{call pack_ciw_integration.importcustomersonhold(?)}");
      stmt.setLong(1, plantProcess.getID());
      stmt.execute();
    }
    finally
    {
      try
      {
        DbUtils.close(stmt);
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  public void processImportSalesItemCostFromGP(obvatia.bl.applicationaccess.PlantProcess plantProcess) throws SQLException {
    Connection conn = Transaction.getConnection();
    CallableStatement stmt = null;

    try
    {
      stmt = conn.prepareCall("{call pack_ciw_integration.importsalesitemcost(?)}");
      stmt.setLong(1, plantProcess.getID());
      stmt.execute();
    }
    finally
    {
      try
      {
        DbUtils.close(stmt);
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  public void processExportInvoicesToGP(obvatia.bl.applicationaccess.PlantProcess plantProcess) throws SQLException {
    Connection conn = Transaction.getConnection();
    CallableStatement stmt = null;

    try
    {
      stmt = conn.prepareCall("{call pack_ciw_integration.exportinvoices(?)}");
      stmt.setLong(1, plantProcess.getID());
      stmt.execute();
    }
    finally
    {
      try
      {
        DbUtils.close(stmt);
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  public void processImportDirectSalesItemFromGP(obvatia.bl.applicationaccess.PlantProcess plantProcess) throws SQLException {
    Connection conn = Transaction.getConnection();
    CallableStatement stmt = null;

    try
    {
      // The newline inside the call text is only whitespace between the procedure name and its
      // argument list.
      stmt = conn.prepareCall("{call pack_ciw_integration.importdirectsalesitems\n(?)}");
      stmt.setLong(1, plantProcess.getID());
      stmt.execute();
    }
    finally
    {
      try
      {
        DbUtils.close(stmt);
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  public void processExportDispatchedSalesItemToGP(obvatia.bl.applicationaccess.PlantProcess plantProcess) throws SQLException {
    Connection conn = Transaction.getConnection();
    CallableStatement stmt = null;

    try
    {
      stmt = conn.prepareCall("{call pack_ciw_integration.exportdispatchedsalesitems(?)}");
      stmt.setLong(1, plantProcess.getID());
      stmt.execute();
    }
    finally
    {
      try
      {
        DbUtils.close(stmt);
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  /**
   * Returns the log process job ID written by the procedure, or 0 if the handler returns after an
   * error.
   */
  public long processScrutiny(long[] stopIds, long plantProcessId, long dialogId, boolean fromProcess) throws ServerArchipelException {
    Connection conn = null;
    CallableStatement stmt = null;
    long abslogprocessjobId = 0;

    try
    {
      conn = Transaction.getConnection();
      stmt = conn.prepareCall("{call pack_scrutiny.scrutinyProcess(?, ?, ?, ?, ?, ?, ?, ?)}");
      int idx = 1;

      // fromProcess chooses between a run for a plant process (plant NULL, plant process set) and
      // a session run (current plant, stop array, dialog). Each argument below follows the same
      // choice.
      if (fromProcess) {
        stmt.setNull(idx++, java.sql.Types.NUMERIC);
      }
      else {
        stmt.setLong(idx++, this.getSession().getCurrentBusinessUnit().getPlant().getID());
      }

      if (fromProcess)
        stmt.setNull(idx++, java.sql.Types.ARRAY, "NUMBERS_ARRAY");
      else {
        // The Oracle ARRAY has to be built against the named SQL type NUMBERS_ARRAY on this same
        // connection.
        ArrayDescriptor des = ArrayDescriptor.createDescriptor("NUMBERS_ARRAY", conn);
        ARRAY stops = new ARRAY(des, conn, stopIds);
        stmt.setArray(idx++, stops);
      }

      // Only the process run passes the plant process ID. A session run passes NULL here and the
      // dialog ID in the next position.
      if (fromProcess)
        stmt.setLong(idx++, plantProcessId);
      else
        stmt.setNull(idx++, java.sql.Types.NUMERIC);

      if (fromProcess)
        stmt.setNull(idx++, java.sql.Types.NUMERIC);
      else
        stmt.setLong(idx++, dialogId);

      // IN OUT parameter: returns the log process job id
      stmt.setNull(idx, java.sql.Types.NUMERIC);
      // Position 5 is IN OUT. It is sent as NULL and later read back as the log job ID.
      stmt.registerOutParameter(idx++, Types.NUMERIC);

      // Position 6 is always NULL.
      stmt.setNull(idx++, java.sql.Types.NUMERIC);

      // User and workstation come from the session only for a session run. A process run sends
      // NULL for both.
      if (fromProcess)
        stmt.setNull(idx++, java.sql.Types.NUMERIC);
      else
        stmt.setLong(idx++, this.getSession().getSysUserProfile().getID());

      if (fromProcess)
        stmt.setNull(idx++, java.sql.Types.NUMERIC);
      else
        stmt.setLong(idx++, this.getSession().getWorkstation().getID());

      stmt.execute();
      // Reads position 5 by its fixed number, so an argument added before it must change this
      // index too.
      abslogprocessjobId = stmt.getLong(5);

    } catch (SQLException e) {
      // Only SQLException is caught here. Runtime exceptions, for example from a missing session
      // plant, propagate.
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
      return abslogprocessjobId;
  }

  /**
   * @description Check if the process 12 is active and activated for the current plant
   */
  public boolean isProcessActivatedForCurrPlant() throws ServerArchipelException{
    Connection con = obvatia.dal.Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int result = 0;

    try {
      // Returns true only when process 12 exists and is active and the current session's plant has
      // an active row for it.
      String sqlStatement = " select 1 from plantprocess pp, process p " +
          "  where p.process_id = pp.process_id and p.process_id = ? " +
          "     and p.active = 'Y' and pp.active = 'Y' " +
          "      and pp.plant_id = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, 12L);
      // The plant comes from the session's current business unit, so this needs a session with a
      // plant.
      stmt.setLong(2, this.getSession().getCurrentBusinessUnit().getPlant().getID());
      rs = stmt.executeQuery();
      if (rs.next())
      {
        result = rs.getInt(1);
        if (rs.wasNull())
          result = 0;
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    // The query selects the constant 1, so result is 1 when a matching row exists and 0 otherwise.
    if (result == 1)
      return true;
    return false;
  }

  /**
   * @description The whole process of running the collect process
   */
  public int runCollectProcess(obvatia.bl.applicationaccess.PlantProcess plantProcess) throws SQLException{
    Connection conn = Transaction.getConnection();
    CallableStatement stmt = null;

    try
    {
      // Function call: placeholder 1 receives the integer result, 2 is the plant process ID and 3
      // the current time.
      stmt = conn.prepareCall("{? = call pack_isapexport.export(? , ?)}");
      stmt.registerOutParameter(1, Types.INTEGER);
      stmt.setLong(2, plantProcess.getID());
      stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
      stmt.execute();
      // The result is read before the finally block closes the statement.
      return stmt.getInt(1);

    }
    finally
    {
      DbUtils.close(stmt);
    }
  }

  /**
   * Number of the first column exportLine writes. The column before it, 7, holds the row's error
   * text.
   */
  private static final int SKIP_FIELDS_NO = 8;


/**
 * @description Run the delivery efficiency check of the customers for a plant
 * (the current plant when plantId is negative)
 */
  public void processDeliveryEfficiencyCheck(long plantId) throws Exception{
    Connection conn = obvatia.dal.Transaction.getConnection();
    CallableStatement stmt = null;

    try
    {
      stmt = conn.prepareCall("{call pack_deliveryefficiency.customers_check(?, ?)}");
      // Any negative plant ID is replaced with the current session's plant. Zero is passed through
      // as is.
      if (plantId<0) {
        plantId = this.getSession().getCurrentBusinessUnit().getPlant().getID();
      }
      stmt.setLong(1,plantId) ;
      stmt.setLong(2, getSession().getSysUserProfile().getID());

      stmt.execute();
    }
    finally
    {
      DbUtils.close(stmt);
    }
  }

  public void processChargeToProductWeekly(PlantProcess plantProcess)
      throws SQLException {

    Connection conn = obvatia.dal.Transaction.getConnection();
    CallableStatement stmt = null;
    try {
      //Prepare command to execute 'pack_changetoproduct.chargetoproductweekly' procedure from the corresponding package.
      stmt = conn.prepareCall(
          "{call pack_changetoproduct.chargetoproductweekly(?, ?, ?)}");

      int idx = 1;
      // Plant, log job and session user must all be available. The same three arguments, in this
      // order, are used by the next three methods.
      stmt.setLong(idx++, plantProcess.getPlant().getID());
      stmt.setLong(idx++, plantProcess.getAbsLogProcessJob().getID());
      stmt.setLong(idx++, getSession().getSysUserProfile().getID());

      stmt.execute();
    } finally {
      try {
        DbUtils.close(stmt);
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  

  public void processChargeToProductDaily(PlantProcess plantProcess)
      throws SQLException {

    Connection conn = obvatia.dal.Transaction.getConnection();
    CallableStatement stmt = null;
    try {
      //Prepare command to execute 'pack_changetoproduct.chargetoproductdaily' procedure from the corresponding package.
      stmt = conn.prepareCall(
          "{call pack_changetoproduct.chargetoproductdaily(?, ?, ?)}");

      int idx = 1;
      // Same arguments as the weekly version, for the daily procedure.
      stmt.setLong(idx++, plantProcess.getPlant().getID());
      stmt.setLong(idx++, plantProcess.getAbsLogProcessJob().getID());
      stmt.setLong(idx++, getSession().getSysUserProfile().getID());

      stmt.execute();
    } finally {
      try {
        DbUtils.close(stmt);
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  /**
   * @description The whole process of filling production proc. buffer snapshot report
   * @param plantProcess  obvatia.bl.applicationaccess.PlantProcess
   * @exception SQLException
   */
   public void processFillProdProcBufferSnapshot(PlantProcess plantProcess)
        throws SQLException {

     Connection conn = obvatia.dal.Transaction.getConnection();
     CallableStatement stmt = null;
     try {
       //Prepare command to execute the 'FillProdProcBufferSnapshot' procedure.
       stmt = conn.prepareCall(
           "{call FillProdProcBufferSnapshot(?, ?, ?)}");

       int idx = 1;
       // Plant, log job and current user, in this order.
       stmt.setLong(idx++, plantProcess.getPlant().getID());
       stmt.setLong(idx++, plantProcess.getAbsLogProcessJob().getID());
       stmt.setLong(idx++, getSession().getSysUserProfile().getID());

       stmt.execute();
     } finally {
       try {
         DbUtils.close(stmt);
       } catch (Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e, "");
       }
     }
   }

  /** @description The whole process of generating the delivery weight loads
   * @param plantProcess  obvatia.bl.applicationaccess.PlantProcess
   * @exception SQLException
   */
  public void processGenerateDeliveryLot(PlantProcess plantProcess) throws SQLException {
    Connection conn = obvatia.dal.Transaction.getConnection();
    CallableStatement stmt = null;
    try {
      stmt = conn.prepareCall("{call guaranteedminimumdelivery.createdeliveryload(?, ?, ?)}");

      int index = 1;
      // Plant and log job must be set on the plant process, and the user comes from the session.
      stmt.setLong(index++, plantProcess.getPlant().getID());
      stmt.setLong(index++, plantProcess.getAbsLogProcessJob().getID());
      stmt.setLong(index++, this.getSession().getSysUserProfile().getID());
      stmt.execute();
    } catch (Exception ex) {
      // Failures are logged here and passed on to the caller.
      ExceptionHandlerServer.handleWithLogOnly(ex, "");
      // The catch declares Exception, yet the method only declares SQLException. Java's precise
      // rethrow allows this because the try block can throw only SQLException or unchecked
      // exceptions.
      throw ex;
    } finally {
      DbUtils.close(stmt);
    }
  }
}
