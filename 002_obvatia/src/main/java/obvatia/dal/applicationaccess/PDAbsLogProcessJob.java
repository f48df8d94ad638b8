/*
 * Reads and writes log records of process jobs in the ABSLOGPROCESSJOB table over JDBC, always on
 * the connection held by Transaction. The constructor stores the insert, update, delete and
 * single-row select texts in inherited fields, and create and store both bind their parameters
 * through createOrStore. loadInfo fills a record with bare ID references that loadDetails then
 * expands through genericLoadInfo, while getCollection reads a wide join that already carries
 * codes, descriptions and line counts. Two extra operations stamp a job's end time and purge old
 * records of a plant in committed chunks.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Plant;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
final public class PDAbsLogProcessJob extends PersistenceDelegate<AbsLogProcessJob> implements IPDAbsLogProcessJob    {

												  /**
												   * The SQL texts come from the static builders below;
												   * the placeholder order in each must match the
												   * binding order in createOrStore and loadInfo, or
												   * values land in the wrong columns.
												   */
												  public  PDAbsLogProcessJob() 
												{
													             CREATE  = getSQLInsert();
										          			         STORE   = getSQLUpdate();
												                    REMOVE   = getSQLDelete();
												                      LOAD   = getSQLSelectOneRecord();
												
		}  



		@Override
		public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

			// The connection belongs to the transaction, so only the result set and statement are
			// closed in the finally block.
			Connection con = Transaction.getConnection();
			PreparedStatement stmt = null;
			ResultSet rs = null;
			ArrayList al = null;

			try {

				String sqlStatement = getSQLSelectAll();
				// The columns returned by getDBColumnByProperty use the aliases A and pp of this
				// query's FROM clause, so filters fit this select only.
				String sqlWhere = getSQLWhere(sc);
				// The filter is added with AND before the ORDER BY, since the base query already has
				// a WHERE clause. Variables are bound only when a filter exists.
				if (sqlWhere != null)
					sqlStatement = sqlStatement.replace(" order by ", " AND " + sqlWhere + " order by ");

				stmt = con.prepareStatement( sqlStatement );
				if (sqlWhere != null) 
					doBindVariables(stmt,  sc);
				rs = stmt.executeQuery();
				// If anything fails before this line, al stays null and the method returns null
				// unless ExceptionHandlerServer.handle throws.
				al = new ArrayList();





				while (rs.next()) {
					// index walks the 22 columns of getSQLSelectAll in order; when a nullable
					// reference is absent, its trailing columns are skipped so later reads stay
					// aligned.
					int index = 1;

					long id = rs.getLong(index++);

					AbsLogProcessJob absLogProcessJob = new AbsLogProcessJob(id);

					long plant_id = rs.getLong(index++);
					if(rs.wasNull()){
						absLogProcessJob.setPlant(null);
						// Skips the plant code column; the inner join on PLANT means this branch
						// is not reached in practice.
						index++;
					}
					else{
						absLogProcessJob.setPlant( new Plant( plant_id) );
						absLogProcessJob.getPlant().setCode(rs.getString(index++));
					}
					absLogProcessJob.setStartTimestamp( rs.getTimestamp(index++));
					Timestamp endTimestamp = rs.getTimestamp(index++);
					if(rs.wasNull()){
						absLogProcessJob.setEndTimestamp(null);
					}else{
						absLogProcessJob.setEndTimestamp(endTimestamp);
					}
					long workstation_id = rs.getLong(index++);
					if (rs.wasNull()){
						absLogProcessJob.setWorkstation(null);
						index++;
					}
					else{
						absLogProcessJob.setWorkstation( new Workstation( workstation_id ) );
						absLogProcessJob.getWorkstation().setCode(rs.getString(index++) );
					}
					long dialog_id = rs.getLong(index++);
					if (rs.wasNull()){
						absLogProcessJob.setDialog(null);
						// Skips the dialog code and its three descriptions: a null dialog ID read
						// at column 8 leaves index at 9, and adding 4 gives 13, the plant process
						// ID.
						index=index+4;
					}
					else{
						absLogProcessJob.setDialog( new Dialogs(dialog_id));
						absLogProcessJob.getDialog().setCode(rs.getString(index++));
						// nldescription, gedescription and endescription fill Description2,
						// Description3 and Description4 in that order.
						absLogProcessJob.getDialog().setDescription2( rs.getString(index++));
						absLogProcessJob.getDialog().setDescription3( rs.getString(index++));
						absLogProcessJob.getDialog().setDescription4( rs.getString(index++));
					}
					long plantprocess_id = rs.getLong(index++);
					if (rs.wasNull()) {
						absLogProcessJob.setPlantProcess(null);
						index++;
					}
					else {
						absLogProcessJob.setPlantProcess( new PlantProcess(plantprocess_id));

						// The Process gets no ID here, only the description from the left join,
						// which may be null.
						absLogProcessJob.getPlantProcess().setProcess(new obvatia.bl.applicationaccess.Process());
						absLogProcessJob.getPlantProcess().getProcess().setDescription(rs.getString(index++));
					}


					absLogProcessJob.setSystemUserID( rs.getLong(index++) );
					absLogProcessJob.setTimestamp( rs.getTimestamp(index++) );

					// Columns 17 to 19: lines of priority 2 are counted as warnings, priority 3 as
					// errors, and every line of every part of the job as the line total.
					absLogProcessJob.setNoOfWarnings( rs.getLong(index++));
					absLogProcessJob.setNoOfErrors(rs.getLong(index++));
					absLogProcessJob.setNoOfLines(rs.getLong(index++));


					// Mobile device columns come last, so no skip is needed when the ID is null.
					long mobileDevice_id = rs.getLong(index++);
					if (rs.wasNull()){
						absLogProcessJob.setMobileDevice(null);
					}
					else{
						absLogProcessJob.setMobileDevice( new MobileDevice(mobileDevice_id));
						absLogProcessJob.getMobileDevice().setCode(rs.getString(index++));
						absLogProcessJob.getMobileDevice().setDescription( rs.getString(index++));
					}


					al.add(absLogProcessJob);
				}
			}
			catch( Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
			finally {
				DbUtils.close(rs, stmt);
			}
			return al;
		}

		@Override
		public void loadInfo(PreparedStatement stmt, AbsLogProcessJob po) throws Exception {

			// Binding the ID uses index 1 and leaves index at 2, so the first read takes column 2,
			// PLANT_ID, and column 1 (the ID) is never read back.
			int index = 1;
			AbsLogProcessJob absLogProcessJob = (AbsLogProcessJob) po;

			stmt.setLong (index++, absLogProcessJob.getID() );
			ResultSet rs = null;
			try {
				rs = stmt.executeQuery();
				// A missing row raises an SQLException whose vendor code is NO_DATA_FOUND.
				if (!rs.next()) throw new SQLException("","",  ExceptionHandlerServer.NO_DATA_FOUND );


				long plantId = rs.getLong(index++);
				if (rs.wasNull()){
					absLogProcessJob.setPlant(null);
				}else{
					// Only ID shells are set here; loadDetails fills in their other fields.
					absLogProcessJob.setPlant( new Plant(plantId ));
				}

				Timestamp startTimestamp = rs.getTimestamp (index++);
				if(rs.wasNull()){
					absLogProcessJob.setStartTimestamp(null);
				}else{
					absLogProcessJob.setStartTimestamp(startTimestamp);
				}

				Timestamp endTimestamp = rs.getTimestamp (index++);
				if(rs.wasNull()){
					absLogProcessJob.setEndTimestamp(null);
				}else{
					absLogProcessJob.setEndTimestamp(endTimestamp);
				}

				long workstation_id = rs.getLong(index++);
				if (rs.wasNull()){
					absLogProcessJob.setWorkstation(null);
				}
				else{
					absLogProcessJob.setWorkstation( new Workstation( workstation_id ) );
				}

				long dialog_id = rs.getLong(index++);
				if (rs.wasNull()){
					absLogProcessJob.setDialog( null);
				}
				else{
					absLogProcessJob.setDialog( new Dialogs(dialog_id));
				}

				long plantprocess_id = rs.getLong(index++);
				if (rs.wasNull()) {
					absLogProcessJob.setPlantProcess( null);
				}
				else {
					absLogProcessJob.setPlantProcess( new PlantProcess(plantprocess_id));
				}

				long mobileDevice_id = rs.getLong(index++);
				if (rs.wasNull()) {
					absLogProcessJob.setMobileDevice( null);
				}
				else {
					absLogProcessJob.setMobileDevice( new MobileDevice(mobileDevice_id));
				}

				absLogProcessJob.setSystemUserID(rs.getLong(index++));
				absLogProcessJob.setTimestamp ( rs.getTimestamp(index++) );

			} finally {
				DbUtils.close(rs);
			}

		}

		@Override
		public void loadDetails(AbsLogProcessJob po) throws ServerArchipelException {

			// loadInfo never sets a Process on the plant process, so that check only passes if
			// loading the plant process supplied one.
			AbsLogProcessJob absLogProcessJob = (AbsLogProcessJob) po;
			if ( absLogProcessJob.getPlant() !=  null )
				genericLoadInfo( absLogProcessJob.getPlant() );

			if ( absLogProcessJob.getDialog() !=  null )
				genericLoadInfo( absLogProcessJob.getDialog() );

			if ( absLogProcessJob.getWorkstation() !=  null )
				genericLoadInfo( absLogProcessJob.getWorkstation() );

			if ( absLogProcessJob.getPlantProcess() !=  null ) {
				genericLoadInfo( absLogProcessJob.getPlantProcess() );
				if ( absLogProcessJob.getPlantProcess().getProcess() !=  null )
					genericLoadInfo( absLogProcessJob.getPlantProcess().getProcess() );
			}
			if ( absLogProcessJob.getMobileDevice() !=  null )
				genericLoadInfo( absLogProcessJob.getMobileDevice() );


		}

		public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
				throws Exception {

			// Stays 0 for an update, so store's result carries no ID.
			long id = 0;

			int index = 1;
			AbsLogProcessJob absLogProcessJob = (AbsLogProcessJob) po;

			if(createOperation){
				try {
					// An SQL failure while fetching the next ID is rethrown with a message from
					// the resource bundle.
					id = getTableNextID( Transaction.getConnection(), "ABSLOGPROCESSJOB" );
				} catch (Exception ex) {

					if (ex instanceof SQLException){
						throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
					}

				}
				absLogProcessJob.setID(id);
				// For an insert the ID takes parameter 1 and the remaining fields shift to 2 to
				// 10; for an update they take 1 to 9 and the ID takes 10 at the end.
				stmt.setLong (1, absLogProcessJob.getID() ); 
				index++;
			}

			if ( absLogProcessJob.getPlant() == null )
				stmt.setNull( index, Types.NUMERIC);
			else
				stmt.setLong ( index, absLogProcessJob.getPlant().getID() );
			index++;

			if ( absLogProcessJob.getStartTimestamp() == null )
				stmt.setNull( index, Types.DATE);
			else
				stmt.setTimestamp( index, absLogProcessJob.getStartTimestamp());
			index++;

			if ( absLogProcessJob.getEndTimestamp() == null )
				stmt.setNull( index, Types.DATE);
			else
				stmt.setTimestamp( index, absLogProcessJob.getEndTimestamp());
			index++;		

			if ( absLogProcessJob.getWorkstation() == null )
				stmt.setNull( index, Types.NUMERIC);
			else
				stmt.setLong ( index, absLogProcessJob.getWorkstation().getID() );
			index++;

			if ( absLogProcessJob.getDialog() == null )
				stmt.setNull( index, Types.NUMERIC);
			else
				stmt.setLong ( index, absLogProcessJob.getDialog().getID() );
			index++;		

			if ( absLogProcessJob.getPlantProcess() == null )
				stmt.setNull( index, Types.NUMERIC);
			else
				stmt.setLong ( index, absLogProcessJob.getPlantProcess().getID() );
			index++;	

			if ( absLogProcessJob.getMobileDevice() == null )
				stmt.setNull( index, Types.NUMERIC);
			else
				stmt.setLong ( index, absLogProcessJob.getMobileDevice().getID() );
			index++;

			// A user ID of 0 or more on the object wins; -1 or below falls back to the caller's
			// sysUserID.
			if ( absLogProcessJob.getSystemUserID() > -1 )
				stmt.setLong ( index++, absLogProcessJob.getSystemUserID() );
			else
				stmt.setLong ( index++, sysUserID );




			// The TIMESTAMP column always gets the current time, whatever the object holds.
			stmt.setTimestamp ( index++, new Timestamp(System.currentTimeMillis()));

			if (!createOperation)
				stmt.setLong (index++, po.getID() );

			int rows = stmt.executeUpdate();
			if (!createOperation) {
				// An update that matches no row raises NO_DATA_FOUND; an insert does not check the
				// row count.
				if (rows == 0) throw new SQLException("","", ExceptionHandlerServer.NO_DATA_FOUND );
			}

			return id;
		}

		@Override
		public long create(PreparedStatement stmt, AbsLogProcessJob po, long sysUserID) throws Exception {

			return createOrStore(stmt, po, sysUserID, true);
		}

		@Override
		public void store(PreparedStatement stmt, AbsLogProcessJob po, long sysUserID) throws Exception {

			createOrStore(stmt, po, sysUserID, false);

		}


		private static String getSQLSelectAll() {

			// The comma join and WHERE on PLANT drop records without a plant, and the literal "
			// order by " with its spaces is what getCollection replaces to insert a filter.
			return    "select A.ABSLOGPROCESSJOB_ID, \n " +  
					"       P.PLANT_ID, P.Code, \n " + 
					"       A.STARTTIMESTAMP,  \n " + 
					"       A.ENDTIMESTAMP,  \n " + 
					"       w.workstation_id, w.code,  \n " +
					"       d.dialog_id, d.code, d.nldescription, d.gedescription, d.endescription,  \n " + 
					"       pp.plantprocess_id, pr.description,   \n " +
					"       A.SYSTEMUSER_ID,  \n " +
					"       A.TIMESTAMP, \n " +
					"       (select count(*) from abslogprocessjobpart AP, abslogprocessjobline L where AP.Abslogprocessjob_Id = A.Abslogprocessjob_Id \n " +
					"           and L.Abslogprocessjobpart_Id = AP.Abslogprocessjobpart_Id and L.priority = 2), \n " +
					"       (select count(*) from abslogprocessjobpart AP, abslogprocessjobline L where AP.Abslogprocessjob_Id = A.Abslogprocessjob_Id \n " +
					"           and L.Abslogprocessjobpart_Id = AP.Abslogprocessjobpart_Id and L.priority = 3), \n " +
					"       (select count(*) from abslogprocessjobpart AP, abslogprocessjobline L where AP.Abslogprocessjob_Id = A.Abslogprocessjob_Id \n " +
					"           and L.Abslogprocessjobpart_Id = AP.Abslogprocessjobpart_Id), \n " +
					"       A.MOBILEDEVICE_ID, md.code, md.description    \n " +
					"  from ABSLOGPROCESSJOB A  \n " +
					"       left outer join workstation w on A.Workstation_Id = w.workstation_id  \n " + 
					"       left outer join dialogs d on A.Dialog_Id = d.dialog_id  \n " +     	
					"       left outer join plantprocess pp on A.Plantprocess_Id =  pp.plantprocess_id   \n " + 
					"       left outer join process pr on pr.process_id = pp.process_id   \n " + 
					"       left outer join mobiledevice md on A.mobiledevice_Id =  md.mobiledevice_id   \n " + 
					"       , PLANT P \n" +
					" where A.Plant_Id = P.Plant_Id \n" +
					" order by A.Abslogprocessjob_Id ";

		}

		private static String getSQLSelectOneRecord() {

			return    "select ABSLOGPROCESSJOB_ID, PLANT_ID, STARTTIMESTAMP, ENDTIMESTAMP, " +
					"WORKSTATION_ID, DIALOG_ID, PLANTPROCESS_ID, " +
					"MOBILEDEVICE_ID , " +
					" SYSTEMUSER_ID, TIMESTAMP " +                        
					" from ABSLOGPROCESSJOB where ABSLOGPROCESSJOB_ID = ? ";
		}

		private static String getSQLInsert() {

			// getParams(10) must yield one placeholder for each of the ten listed columns, in the
			// order createOrStore binds them.
			return    "insert into ABSLOGPROCESSJOB (ABSLOGPROCESSJOB_ID, PLANT_ID, STARTTIMESTAMP, ENDTIMESTAMP, " +
					"WORKSTATION_ID, DIALOG_ID, PLANTPROCESS_ID, " +
					"MOBILEDEVICE_ID, " +
					" SYSTEMUSER_ID, TIMESTAMP ) " +
					"values ( " + getParams(10)+   " )";	 
		}

		private static String getSQLUpdate() {

			return    "update ABSLOGPROCESSJOB set " +  
					"PLANT_ID = ?, STARTTIMESTAMP = ?, ENDTIMESTAMP = ?, " +
					"WORKSTATION_ID = ?, DIALOG_ID = ?, PLANTPROCESS_ID = ?, " +
					"MOBILEDEVICE_ID = ? , " +
					"SYSTEMUSER_ID = ?,  " +  
					"TIMESTAMP = ? " +
					" where ABSLOGPROCESSJOB_ID = ? ";
		}

		private static String getSQLDelete() {

			return    "delete from ABSLOGPROCESSJOB where ABSLOGPROCESSJOB_ID = ? ";
		}

		private static String getLockAndGetUpdateInfo() {

			// FOR UPDATE locks the selected row until the transaction ends.
			return    "select SYSTEMUSER_ID, TIMESTAMP from ABSLOGPROCESSJOB where ABSLOGPROCESSJOB_ID = ? for update ";
		}

		@Override
		public void updateAbsLogProcessJobForEndTimestamp(long absLogProcessJobID) throws ServerArchipelException {

			Connection con = Transaction.getConnection();
			PreparedStatement stmt = null;
			try{

				// Only three parameters are bound, because the systemuser_id assignment sits
				// inside an SQL comment.
				String sqlStatement = " update abslogprocessjob \n" +
						"                       set endtimestamp = ?, /* systemuser_id = ? , */  timestamp = ? \n" +
						"                     where abslogprocessjob_id = ? ";
				stmt = con.prepareStatement( sqlStatement );

				int idx = 1;
				// End time and audit timestamp each read the clock separately, so they can differ
				// by a millisecond.
				stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()) );
				stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()) );
				stmt.setLong(idx++, absLogProcessJobID);

				// The row count is not checked, so an unknown ID changes nothing and raises no
				// error.
				stmt.executeUpdate();

			} catch (Exception e){

				ExceptionHandlerServer.handle(e);
			} finally{
				DbUtils.close( stmt);
			}

		}


		@Override
		public String getDBColumnByProperty(String property){

			// property.equals throws a NullPointerException for a null property; any name not
			// listed raises IllegalArgumentException.
			if (property.equals("PLANT")){
				return "A.PLANT_ID";

			}else if (property.equals("END_TIMESTAMP")){
				return "A.ENDTIMESTAMP";

			}else if (property.equals("START_TIMESTAMP")){
				return "A.STARTTIMESTAMP";

			}else if (property.equals("DIALOG")){
				return "A.Dialog_Id";

			}else if (property.equals("PROCESS_ID")){
				return "pp.process_id";

			}else if (property.equals("MOBILEDEVICE_ID")){
				return "a.mobiledevice_id";

			}else{
				throw new IllegalArgumentException("Wrong property : " + property);
			}

		}

		@Override
		public int deleteAbsProcessLog(java.sql.Date cleanUpDateForAbsProcessLog, PlantProcess plantProcess) throws ServerArchipelException {

			Connection con = Transaction.getConnection();
			PreparedStatement stmt = null;
			// Starting at Integer.MAX_VALUE makes the loop run at least once.
			int x = Integer.MAX_VALUE;  //contains the number of lines affected
			int nrOfLinesDeleted = 0;
			try {

				// Records are selected by plant and by their last-change TIMESTAMP, not by start
				// time, and rownum caps each pass at 1500 rows.
				String sqlStatement = " delete abslogprocessjob ajob\n" +
						" where ajob.plant_id = ?\n" +
						"   and ajob.timestamp < ? " +
						"   and rownum <= 1500 ";
				stmt = con.prepareStatement( sqlStatement );

				// Repeats until a pass deletes nothing: with 3200 matching rows the passes delete
				// 1500, 1500, 200 and 0, and the method returns 3200.
				while (x > 0){

					// Only the plant of plantProcess is used; a null plant process or plant throws
					// before any delete.
					stmt.setLong(1, plantProcess.getPlant().getID());
					stmt.setDate(2, cleanUpDateForAbsProcessLog);

					x = stmt.executeUpdate(); //keep deleting chunk of 1500
					nrOfLinesDeleted = nrOfLinesDeleted + x;

					// Committing after each chunk keeps every transaction small, and rows deleted
					// before a later failure stay deleted.
					Transaction.commit(); //commit after every chunk of 1500

				}

				DbUtils.close(stmt);

			}
			catch (Exception e){
				ExceptionHandlerServer.handle(e);
			}
			finally {
				DbUtils.close(stmt);
			}

			return nrOfLinesDeleted;
		}

	}
