/*
 * Writes report parameter rows to REPORTPARAM and deletes them again. createReportParams draws one
 * id from SEQ_REPORTPARAM, gives it to every row of a batch and inserts them through one statement
 * in a new transaction that it commits, so that id names the batch.
 * loadReportParamsForPrintReportWebService reads a batch back by that id, and the two
 * cleanUpReportParam methods delete rows by id or by age. The single-object store, loadInfo,
 * getCollection and create(obj) overrides do no database work.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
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
public class PDReportParam
        extends PersistenceDelegate<ReportParam>
        implements IPDReportParam {

    /**
     * CREATE lists 28 columns, matched by getParams(28); create binds positions 1-28 in exactly
     * this column order, so a new column needs a bind at the same position.
     */
    public PDReportParam() {
        CREATE =
                "insert into REPORTPARAM (reportparam_id, number_value, string_value, copy_number, " +
                "number_value1, number_value2, number_value3, number_value4, number_value5, date_value1, " +
                "date_value2, systemuser_id, timestamp, number_value6, string_value1, string_value2, " +
                "string_value3, string_value4, date_value3, date_value4, date_value5, number_value7 " +
                ", string_value5, string_value6, string_value7, string_value8, number_value8, " +
                "number_value9 )  values (" + getParams(28) + ")";

        // Deletes by reportparam_id, which removes every row of a batch because the batch's rows
        // share that id.
        REMOVE = "delete from REPORTPARAM where reportparam_id = ? ";

    }

    /**
     * createReportParams prepares this once and reuses it for every row of the batch.
     */
    @Override
    public PreparedStatement prepareCreateStatement(Connection conn) throws
            SQLException {
        return conn.prepareStatement(CREATE);
    }


    @Override
    public long create(PreparedStatement stmt, ReportParam obj,
                       long sysUserID) throws Exception {

        ReportParam reportParam = (ReportParam) obj;
        // Position 1 is the batch id set by the caller; numbered values 3, 5, 6, 7, 8 and 9 are
        // bound as doubles, 1, 2, 4 and the plain number value as longs.
        stmt.setLong(1, reportParam.getID());
        stmt.setLong(2, reportParam.getNumberValue());
        stmt.setString(3, reportParam.getStringValue());
        stmt.setInt(4, reportParam.getCopyNumber());
        stmt.setLong(5, reportParam.getNumber1Value());
        stmt.setLong(6, reportParam.getNumber2Value());
        stmt.setDouble(7, reportParam.getNumber3Value());
        stmt.setLong(8, reportParam.getNumber4Value());
        stmt.setDouble(9, reportParam.getNumber5Value());
        stmt.setDate(10, reportParam.getDateValue1());
        stmt.setDate(11, reportParam.getDateValue2());
        stmt.setLong(12, sysUserID);
        // This creation time at position 13 is what the age-based cleanUpReportParam compares
        // against.
        stmt.setTimestamp(13, new Timestamp(System.currentTimeMillis()));
        stmt.setDouble(14, reportParam.getNumber6Value());
        stmt.setString(15, reportParam.getStringValue1());
        stmt.setString(16, reportParam.getStringValue2());
        stmt.setString(17, reportParam.getStringValue3());
        stmt.setString(18, reportParam.getStringValue4());
        stmt.setDate(19, reportParam.getDateValue3());
        stmt.setDate(20, reportParam.getDateValue4());
        stmt.setDate(21, reportParam.getDateValue5());
        stmt.setDouble(22, reportParam.getNumber7Value());
        stmt.setString(23, reportParam.getStringValue5());
        stmt.setString(24, reportParam.getStringValue6());
        stmt.setString(25, reportParam.getStringValue7());
        stmt.setString(26, reportParam.getStringValue8());
        stmt.setDouble(27, reportParam.getNumber8Value());
        stmt.setDouble(28, reportParam.getNumber9Value());

        // The returned id is the batch id, the same for every row.
        stmt.execute();
        return reportParam.getID();
    }

    /** @deprecated
     * Does nothing.
     */
    @Override
    @Deprecated
    public void store(PreparedStatement stmt, ReportParam obj,
                      long sysUserID) throws Exception {
    	
        // ReportParam records are never updated.
    }

    @Override
    public long getSequenceNextVal(Connection conn) throws Exception {
        return super.getSequenceNextVal(conn, "SEQ_REPORTPARAM");
    }

    /**
     * Does nothing.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, ReportParam obj) throws
            Exception {
        // ReportParam records are not loaded through this method.
    }

    /**
     * @return null
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) {
        return null;
    }

    /**
     * @return -1
     */
    @Override
    public long create(ReportParam obj) throws ServerArchipelException {
        return -1;
    }

    
    /*
     * Deletes all report parameters whose timestamp is more than 2 days
     * before the current time.
     */

    @Override
    public void cleanUpReportParam ()
    	throws ServerArchipelException
    {
    	Connection conn = null;
        PreparedStatement stmt = null;

        try {
        	conn = Transaction.getConnection();
            stmt = conn.prepareStatement(
            	"delete from reportparam where timestamp < ? - 2");
            // The bound value is the server's current time, the same clock create uses; no commit
            // is issued here.
            stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            stmt.executeUpdate ();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
        	try
        	{
        		// A failure while closing the statement is ignored, unlike in the load method,
        		// where it goes to the handler.
        		DbUtils.close(stmt);
        	}
        	catch( Exception ex )
        	{
        	}
        }
    	    	
    }

    
    /*
     * Deletes the report parameters with the given id.
     */

    @Override
    public void cleanUpReportParam (long reportParamId)
    	throws ServerArchipelException
    {
    	Connection conn = null;
        PreparedStatement stmt = null;

        try {
        	conn = Transaction.getConnection();
            // Removes every row of one batch; an id without rows deletes nothing and raises no
            // error.
            stmt = conn.prepareStatement(
            	"delete from reportparam where reportparam_id = ?");
            stmt.setLong( 1, reportParamId );
            stmt.executeUpdate ();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
        	try
        	{
        		DbUtils.close(stmt);
        	}
        	catch( Exception ex )
        	{
        	}
        }
    }

    
    /**
    *
    * @param reportRunId id of the report parameters to load
    *
    * @return ArrayList of all ReportParam objects stored under the given
    * reportRunId, or null if reportRunId is not positive.
    *
    */
   @Override
   public ArrayList<ReportParam> loadReportParamsForPrintReportWebService (long reportRunId)
       throws ServerArchipelException
   {
      ArrayList<ReportParam> ret = null;
      // Zero or negative ids return null without a query. An exception before the list is created
      // also leaves null; a later one returns the rows read so far.
      if( reportRunId <= 0 )
      {
         return ret;
      }

      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;

      try
      {
         conn = Transaction.getConnection();
         String sqlStatement =
               "SELECT r.number_value, r.number_value2, r.string_value, r.string_value1, r.string_value2 \n" +
               "FROM reportparam r \n" +
               "WHERE r.reportparam_id = ?";

         stmt = conn.prepareStatement( sqlStatement );

         int idx = 1;
         stmt.setLong( idx++, reportRunId );

         rs = stmt.executeQuery();
         ret = new ArrayList<ReportParam>( rs.getFetchSize() );
         ReportParam r = null;

         while ( rs.next() )
         {
            // Only five columns are read, so all other fields of each ReportParam keep their
            // defaults.
            idx = 1;
            // The first column, number_value, fills the ReportParam's number value.
            r = new ReportParam( rs.getLong( idx++ ) );
            r.setNumber2Value( rs.getLong( idx++ ) );
            r.setStringValue( rs.getString( idx++ ) );
            r.setStringValue1( rs.getString( idx++ ) );
            r.setStringValue2( rs.getString( idx++ ) );
            ret.add( r );
         }
      }
      catch( Exception e )
      {
         ExceptionHandlerServer.handle( e );
      }
      finally
      {
         try
         {
            DbUtils.close( rs, stmt );
         }
         catch( Exception ex )
         {
            ExceptionHandlerServer.handle( ex );
         }
      }

      return ret;
   }
   
   /*
    * Creates all given report parameters under one new sequence id and commits.
    */
   @Override
   @AbsTransactional( doCommit=true, propagation=AbsPropagation.REQUIRES_NEW )
   public long createReportParams (ArrayList<ReportParam> reportParams)
    	  throws ServerArchipelException {
      // Null or empty input returns -1 without drawing a sequence value.
      if(reportParams== null || reportParams.size()<=0){
         return -1L;
      }
      Connection conn = null;
      PreparedStatement stmt = null;
      try {

        // create new ReportParam  
        conn = Transaction.getConnection();
        long sysUserID = getSysUserID();
        // One sequence value serves the whole batch; setID below writes it into each of the
        // caller's objects.
        long nextSeq = getSequenceNextVal(conn);
        stmt = prepareCreateStatement(conn);
        for (ReportParam reportParam : reportParams) {
        	reportParam.setID(nextSeq);
        	create(stmt, reportParam, sysUserID);
        }
        // The transaction is new, so this commit covers only these inserts; on failure the
        // rollback discards all of them and -1 is returned.
        Transaction.commit ();
        return nextSeq;
      } catch (Exception e) {
        Transaction.rollback ();
        ExceptionHandlerServer.handle(e);
        return -1L;
      } finally {        
        DbUtils.close(stmt);

      }
      
      
    }


}
