/*
 * Reads and writes APPLICATIONSERVER rows for the persistence framework. It also bundles many
 * other database lookups and updates: database settings and their logging flags, NLS territory
 * checks, languages, plants, workstations, business units, licence-driven deactivation of plants
 * and dialogs, global settings, and generic ID lookups by field values. The database methods get
 * their connection from Transaction.getConnection and close only their own statements and result
 * sets; none of them closes the connection. Failures go to ExceptionHandlerServer, and whether a
 * caller then gets a default value or an exception depends on that handler. Whether
 * APPLICATIONSERVER has an ACTIVE column is probed at run time, and getPrepareStatement,
 * createOrStore and the readers must make the same choice so placeholders and bound values line
 * up.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.PlantInfo;
import obvatia.bl.ServerMgr;
import obvatia.bl.Version;
import obvatia.bl.VersionDto;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.DTODBDatabaseConsistencyCheck;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.DatabaseSettings;
import obvatia.bl.session.DatabaseSettingsLoggingInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCode;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.license.LicInfo;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for ApplicationServer. The constructor sets the SQL templates that the
 * inherited framework uses, and getPrepareStatement swaps in variants without ACTIVE when that
 * column is absent. The remaining public methods are stand-alone queries and updates that share
 * only the transaction's connection and the exception handler.
 */
@Repository
public final class PDApplicationServer extends PersistenceDelegate<ApplicationServer> implements IPDApplicationServer{		
	
	public PDApplicationServer(){
		// The insert lists six columns in exactly the order createOrStore binds them: ID, name,
		// port, key, ACTIVE flag, timestamp. getParams(6) builds the values list for those six
		// columns. This template is used only when existsActiveAttribute finds the ACTIVE column;
		// otherwise getPrepareStatement builds a five-column insert instead.
		CREATE = "insert into APPLICATIONSERVER\n" +
				"  (APPLICATIONSERVER_ID,\n" +
				"   SERVERNAME,\n" +
				"   SERVERPORT,\n" +
				"   SERVERKEY,\n" +
				"   ACTIVE,\n" +
				"   TIMESTAMP)\n" +
				"values\n" +
			"  ("+getParams(6)+")";
		// The update binds name, port, key, ACTIVE and timestamp, and then the ID last for the
		// where clause, which is the order createOrStore follows on its store path.
		STORE = "update APPLICATIONSERVER\n" +
			"   set SERVERNAME = ?,\n" +
			"       SERVERPORT = ?,\n" +
			"       SERVERKEY  = ?,\n" +
			"       ACTIVE     = ?,\n" +
			"       TIMESTAMP  = ?\n" +
			" where APPLICATIONSERVER_ID = ?";
		// The ID is selected first even though loadInfo already knows it, so loadInfo skips column
		// 1 and starts reading at column 2.
		LOAD = "select APPLICATIONSERVER_ID,\n" +
			"       SERVERNAME,\n" +
			"       SERVERPORT,\n" +
			"       SERVERKEY,\n" +
			"       ACTIVE,\n" +
			"       TIMESTAMP\n" +
			"  from APPLICATIONSERVER\n" +
			" where APPLICATIONSERVER_ID = ?";
		// Deletes by primary key only; rows in other tables that refer to the server are not
		// touched by this statement.
		REMOVE = "delete from APPLICATIONSERVER where APPLICATIONSERVER_ID = ?";
	}
	
	/**
	 * Returns the servers matching the selection criteria, ordered by server key. Each carries
	 * name, key, port, active flag and ID, but no timestamp. If an exception occurs before the
	 * list is created and the handler returns, the result is null.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
	    Connection           con  = Transaction.getConnection();
	    PreparedStatement    stmt = null;
	    ResultSet            rs   = null;
        ArrayList            al   = null;	    

        try{
        	// The always-true "0=0" lets an optional criteria clause be appended with " and "
        	// without checking whether a where already exists. For example, a clause "SERVERNAME =
        	// ?" yields "... where 0=0 and SERVERNAME = ?".
        	String sqlStatement = "select SERVERNAME, SERVERKEY,SERVERPORT, ACTIVE, APPLICATIONSERVER_ID  from APPLICATIONSERVER"+" where 0=0 ";
	        String sqlWhere     = getSQLWhere(sc);
	        if (sqlWhere != null) 
	        	sqlStatement = sqlStatement.concat(" and "+sqlWhere);
	        sqlStatement = sqlStatement+" order by SERVERKEY";
	        stmt = con.prepareStatement(sqlStatement);
	        // Variables are bound only when getSQLWhere produced a clause, because without one the
	        // statement has no placeholders.
	        if (sqlWhere != null) 
	        	doBindVariables(stmt,sc);	        
	        rs = stmt.executeQuery();
	        // The driver's fetch size only seeds the list's initial capacity; the list still grows
	        // to hold any number of rows.
	        al = new ArrayList(rs.getFetchSize());
	
	        while(rs.next()){   		
	               // This query's column order is name, key, port, active, ID, which differs from
	               // LOAD. Since reading uses a running index, the setters must follow this select
	               // list exactly.
	               int index          		 = 1;
	               ApplicationServer applicationserver = new ApplicationServer();
	               applicationserver.setServerName (rs.getString(index++));
	               applicationserver.setServerKey  (rs.getString(index++));
	               applicationserver.setServerPort(rs.getInt(index++));
	               // Only the exact string "Y" counts as active; "N", null or any other text gives
	               // false.
	               applicationserver.setActive	("Y".equals(rs.getString(index++)));
	               applicationserver.setID(rs.getLong(index++));
	               al.add(applicationserver);
	        }
	         
        }catch(Exception e){
    		ExceptionHandlerServer.handle(e);
        }
        finally{
            // Result set and statement are closed here, but not the connection, which belongs to
            // the current Transaction and is shared with the other methods.
            DbUtils.close(rs,stmt); 
        }
        return al;
	}
	
	//Lists the application servers not yet assigned to a cluster of the given type
    @Override
    public ArrayList<ApplicationServer> getAllAvailableApplicationServersForCluster (int type)  throws ServerArchipelException {
	    // The NOT EXISTS subquery excludes a server as soon as any content row links it to any
	    // cluster of the requested type. Membership in clusters of other types does not exclude
	    // it. The result is sorted by server name and includes the timestamp.
	    Connection          con  = Transaction.getConnection();
	    PreparedStatement   stmt = null;
	    ResultSet           rs   = null;
        ArrayList<ApplicationServer> al   = null;	    
        try{
	        String sqlStatement = "SELECT a.applicationserver_id, a.servername, a.serverport, a.serverkey, a.active, a.timestamp \n"+
                                  "FROM applicationserver a \n"+
                                  "WHERE NOT EXISTS (SELECT 1 FROM appserverclustercontent ascc, appservercluster apsc " +
                                                     "WHERE ascc.applicationserver_id = a.applicationserver_id "+
        		                                     "       and apsc.clustertype = ? \n"+
        		                                     "          and ascc.appservercluster_id = apsc.appservercluster_id) \n"+
                                  "order by a.servername \n";
	        stmt = con.prepareStatement(sqlStatement);
	        // The cluster type is the only bind variable, and it is used inside the subquery.
	        stmt.setInt(1, type);
	        rs = stmt.executeQuery();
	        al = new ArrayList<ApplicationServer>(rs.getFetchSize());
	        ApplicationServer applicationServer = null;
	                       
	        while(rs.next()){              	  	            	
	            int index = 1;
	            // Here the ID comes first and goes into the constructor, matching this query's
	            // select order rather than getCollection's.
	            applicationServer = new ApplicationServer(rs.getLong(index++));
	            applicationServer.setServerName(rs.getString(index++));
	            applicationServer.setServerPort(rs.getInt(index++));
	            applicationServer.setServerKey(rs.getString(index++));
	            applicationServer.setActive("Y".equals(rs.getString(index++)));
	            applicationServer.setTimestamp(rs.getTimestamp(index++));
	            al.add(applicationServer);
	        }	         
        }catch(Exception e){
			ExceptionHandlerServer.handle(e);
        }
        finally{
            DbUtils.close(rs,stmt);		
        }       
	    return al;
    }
   
	/**
	 * Binds po's ID into the LOAD statement prepared by the framework, then fills the other fields
	 * from the single expected row. A missing row raises an SQLException carrying NO_DATA_FOUND,
	 * so callers can tell "not found" apart from other database errors. Only the result set is
	 * closed here; the statement belongs to the caller.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, ApplicationServer po) throws Exception {
	    int index = 1;
	    ApplicationServer applicationserver = (ApplicationServer) po;
	    stmt.setLong(index++, applicationserver.getID());
	    ResultSet rs = null;
	    try{
		    rs = stmt.executeQuery();
		    if(!rs.next()){
		        throw new java.sql.SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
		    }
		    // Column 1 is the ID, which po already holds, so reading resumes at column 2: name,
		    // port, key, active, timestamp.
		    index = 2;
		    applicationserver.setServerName (rs.getString(index++));
		    applicationserver.setServerPort (rs.getInt(index++));
		    applicationserver.setServerKey (rs.getString(index++));
		    applicationserver.setActive ("Y".equals(rs.getString(index++)));
		    applicationserver.setTimestamp (rs.getTimestamp(index++));
		}
		finally{
		    DbUtils.close(rs);
		}
	}
	
    /**
     * loadDetails for an aplicationServer is not currently set... so we leave this method empty. 
     * @see obvatia.dal.PersistenceDelegate#loadDetails(obvatia.bl.PersistentObject)
     */
    @Override
    public void loadDetails (ApplicationServer po) throws ServerArchipelException{
      
    }
    
	/**
	 * Shared binding for insert and update, so both keep one column order. On create it draws a
	 * new ID from getTableNextID, binds it first, writes it into po and returns it. On update it
	 * returns 0 and binds po's ID last for the where clause. The ACTIVE flag is bound only when
	 * the column exists; this must match the statement getPrepareStatement chose, or the
	 * placeholder count would be off by one.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
	throws Exception {
	    long 		id 	  = 0;
	    int  		index = 1;
	    ApplicationServer applicationserver = (ApplicationServer) po;
	    // This probe runs again here, separately from the one in getPrepareStatement. Both query
	    // the same table, so they agree unless the schema changes between the two calls.
	    boolean existsActiveAttribute = existsActiveAttribute();
	    if (createOperation) {
	        //APPLICATIONSERVER_ID, //1
	    	id = getTableNextID(Transaction.getConnection(), "APPLICATIONSERVER"); 
    	  	stmt.setLong(index++, id); 
	        // The new ID is set on po before the insert runs, so po carries it even if
	        // executeUpdate then fails.
	        po.setID(id);
	    }
	    //SERVERNAME, //2
	    stmt.setString(index++, applicationserver.getServerName()); 
	    //SERVERPORT, //3
	    stmt.setInt(index++, applicationserver.getServerPort());
	    //SERVERKEY, //4
	    stmt.setString(index++, applicationserver.getServerKey()); 
	    //ACTIVE, //5
	    if (existsActiveAttribute) {
	        // The flag is stored as "Y" or "N", the encoding every reader in this class decodes
	        // with "Y".equals.
	        stmt.setString(index++, (applicationserver.isActive() ? "Y" : "N"));
	    }
	    //TIMESTAMP //6
	    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
	    if (!createOperation) {
	        stmt.setLong(index++, po.getID()); 
	    }
	    int rows = stmt.executeUpdate();
	    // An update that touched no row means the ID does not exist, and it is reported like a
	    // failed load, with NO_DATA_FOUND. An insert reporting zero rows is not checked.
	    if (!createOperation  &&  rows == 0) {
            throw new java.sql.SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
	    }
	    return id;	 
	}
	
	/**
	 * Delegates with createOperation true and returns the generated ID, which is also set on po.
	 */
	@Override
	public long create(PreparedStatement stmt, ApplicationServer po, long sysUserID)
	throws Exception { 
	    return createOrStore(stmt, po, sysUserID, true);
	}
	
    /**
     * Delegates with createOperation false; the 0 that createOrStore returns for updates is
     * discarded.
     */
    @Override
    public void store(PreparedStatement stmt, ApplicationServer po, long sysUserID)
    throws Exception { 
        createOrStore(stmt, po, sysUserID, false);
    }
	
	/**
     * In order to use 'SERVERNAME' in mind simply uppercase it.
     */
    @Override
    public void getRegisteredServer(PersistentObject po) throws ServerArchipelException{
        // Looks up the server by upper-cased name and port, then fills po's ID, key and, when the
        // column exists, active flag. When no row matches, po is left unchanged, so callers can
        // inspect its ID to see whether the server is registered. Only the first matching row is
        // read.
        ApplicationServer as       = (ApplicationServer) po;
        Connection conn            = Transaction.getConnection();
        PreparedStatement stmt     = null;
        ResultSet rs               = null;
        boolean existsActiveAttribute = existsActiveAttribute();
    
        try{
            // The select list follows the schema: ACTIVE is appended only when the column exists,
            // and the read below checks the same flag so the column index stays in step.
            String sqlStatement = "select APPLICATIONSERVER_ID, SERVERKEY"+(existsActiveAttribute ? ", ACTIVE " : "")+"\n"+ 
                                  "     from APPLICATIONSERVER\n"+
                                  "    where SERVERNAME = ?\n"+
                                  "      and SERVERPORT = ?";
            stmt = conn.prepareStatement(sqlStatement);
            // getServerName must not be null here, or toUpperCase throws and the
            // NullPointerException goes to the exception handler.
            stmt.setString(1,as.getServerName().toUpperCase());
            stmt.setInt(2,as.getServerPort());
            rs = stmt.executeQuery();
            
            if(rs.next()){
                int index = 1;
                as.setID(rs.getLong(index++));
                as.setServerKey(rs.getString(index++));
                if (existsActiveAttribute) {
                    as.setActive("Y".equals(rs.getString(index++)));
                }
            }
        }
        catch(Exception e){
            ExceptionHandlerServer.handle(e);
        }
        finally{	
            DbUtils.close(rs,stmt);
        }
    }
    
    /**
     * Returns null when no server matches name and port. Otherwise it returns an
     * AppServerClusterContent, linked to its loaded cluster, when the server belongs to a cluster
     * of type 0, and a plain ApplicationServer when it does not. The name is upper-cased as in the
     * other lookup, so it must not be null.
     */
    @Override
    public ApplicationServer getRegisteredServer(String serverName, int port) throws ServerArchipelException {
        ApplicationServer as       = null;
        Connection        conn            = Transaction.getConnection();
        PreparedStatement stmt     = null;
        ResultSet         rs               = null;
        boolean          existsActiveAttribute = existsActiveAttribute();
    
        try{
            // The left outer join keeps the server row even without cluster membership, and then
            // the cluster ID column is null. The type filter sits inside the join's on clause
            // rather than in the where clause, which is what keeps unclustered servers; a where
            // filter on ASCL would drop them.
            String sqlStatement = "select ASCC.APPSERVERCLUSTER_ID,\n" +
                                  "       A.APPLICATIONSERVER_ID,\n" +
                                  "       A.SERVERKEY\n" +
                                  (existsActiveAttribute ? ",        A.ACTIVE\n" : "") +
                                  "  from APPLICATIONSERVER A\n" +
                                  "  left outer join(APPSERVERCLUSTERCONTENT ASCC\n" +
                                  "  join APPSERVERCLUSTER ASCL\n" +
                                  "    on ASCL.APPSERVERCLUSTER_ID = ASCC.APPSERVERCLUSTER_ID\n" +
                                  "   and ASCL.CLUSTERTYPE = ?) on A.APPLICATIONSERVER_ID = ASCC.APPLICATIONSERVER_ID\n" +
                                  " where A.SERVERNAME = ?\n" +
                                  "   and A.SERVERPORT = ?";
            stmt = conn.prepareStatement(sqlStatement);
            // Cluster type 0 is fixed as the first bind value, so only clusters of that type are
            // joined.
            stmt.setInt(1, 0);
            stmt.setString(2,serverName.toUpperCase());
            stmt.setInt(3, port);
            rs = stmt.executeQuery();
            // Each row rebuilds as. A server in several joined clusters yields several rows, and
            // the last one read wins unless the break below fires first.
            while(rs.next()){
                int index = 1;
                long id = rs.getLong(index++);
                // wasNull reports whether the cluster ID just read was SQL NULL; getLong alone
                // would return 0 and hide that difference.
                if (!rs.wasNull()) {
                    as = new AppServerClusterContent();
                    AppServerCluster cluster = new AppServerCluster(id);
                    // appserver settings are in cluster, not clustercontent
                    genericLoadInfo(cluster);
                    ((AppServerClusterContent)as).setAppServerCluster(cluster);
                    // The remaining columns follow the cluster ID in both branches, so ID, key and
                    // ACTIVE are read at the same running indexes either way.
                    as.setID(rs.getLong(index++));
                    as.setServerKey(rs.getString(index++));
                    if (existsActiveAttribute) {
                        as.setActive("Y".equals(rs.getString(index++)));
                    }
                    // The type of the cluster loaded by genericLoadInfo decides whether to stop; a
                    // type-0 cluster ends the loop with this content object as the result.
                    if (cluster.getType() == 0) {
                        break;
                    }
                }
                else {
                    as = new ApplicationServer();
                    as.setID(rs.getLong(index++));
                    as.setServerKey(rs.getString(index++));
                    if (existsActiveAttribute) {
                        as.setActive("Y".equals(rs.getString(index++)));
                    }
                }
            }
        }
        catch(Exception e){
            ExceptionHandlerServer.handle(e);
        }
        finally{    
            DbUtils.close(rs,stmt);
        }
        return as;
    }
    
	/**
	 * Runs the caller's complete SQL text without binding anything and returns column 1 of the
	 * first row as a long, as suited to count queries. If there is no row, getLong fails on the
	 * exhausted result set and the error goes to the handler; if the handler returns, the result
	 * is 0.
	 */
	@Override
	public long getResult(String sqlCountStatement) throws ServerArchipelException{
        Connection con  = Transaction.getConnection();
        Statement stmt = null;
        ResultSet rs   = null;
        long  result= 0;
	    try{
	        stmt = con.createStatement();
	        rs = stmt.executeQuery(sqlCountStatement);
	    	rs.next();
	    	result = rs.getLong(1);
	        return result;
	    }catch(Exception e){
			ExceptionHandlerServer.handle(e);
	    }
	    finally{
            DbUtils.close(rs,stmt);			
	    }
     return 0;					
	}
	
    /**
     * Update TIMESTAMP property for {@link ApplicationServer}
     * @param server_id Id of {@link ApplicationServer} to update the TIMESTAMP property.
     */
    @Override
    public void updateServerTimestamp(long server_id) throws ServerArchipelException{
    	// Sets the row's TIMESTAMP to the current server time. An unknown ID updates no row and is
    	// not reported.
    	Connection con            = Transaction.getConnection(); 
		PreparedStatement stmt    = null;
		String sqlStatement = " update  applicationserver set "
			+"timestamp = ? WHERE ApplicationServer_ID = ?";
	  	try	{
  		  	stmt = con.prepareStatement(sqlStatement);
  		  	stmt.setTimestamp(1,new Timestamp(System.currentTimeMillis()));
	        stmt.setLong(2,server_id);
	        stmt.executeUpdate();
	    }
     	catch(Exception e)    {
 			ExceptionHandlerServer.handle(e);
 			return;
     	}
     	finally    {
            DbUtils.close(stmt);			
     	}
     	
    }
    
	/**
	 * Builds the list for choosing which consistency checks to run. A synthetic entry with ID 0
	 * and the text "All checks" comes first, followed by every active check in ID order, each
	 * carrying only its ID and description. On any error the list is set to null before the
	 * handler is called, so a caller that regains control sees null rather than a partial list.
	 */
	@Override
	public ArrayList<DTODBDatabaseConsistencyCheck> getDBConsistencyCheck() throws ServerArchipelException {
		PreparedStatement stmt                     = null;
		ResultSet         rs                      = null;
		ArrayList<DTODBDatabaseConsistencyCheck> dbConsistency = null;
		try{
		    Connection conn = Transaction.getConnection();
			stmt = conn.prepareStatement("select db.dbconsistencycheck_id, db.description, db.sqlstatement," +
			   "        db.errormessage, db.exactlyonerow, db.additionalerrormessage," +
			   "        (select count(*) from dbcheckonsystemsetting dbss where dbss.dbconsistencycheck_id = db.dbconsistencycheck_id) "+
			   " from dbconsistencycheck db "+ " where db.active = 'Y' " +
			   " order by db.dbconsistencycheck_id ");
			rs = stmt.executeQuery();
			dbConsistency = new ArrayList<DTODBDatabaseConsistencyCheck>();
			// ID 0 comes from no table row; it stands for the choice of running all checks.
			DTODBDatabaseConsistencyCheck dbConsistencyStr = new DTODBDatabaseConsistencyCheck(0, "All checks");
			dbConsistency.add(dbConsistencyStr);
			while(rs.next()){
				dbConsistencyStr = new DTODBDatabaseConsistencyCheck(rs.getLong(1), rs.getString(2));
				dbConsistency.add(dbConsistencyStr);
			}
		}catch(Exception e){
			dbConsistency = null;
			ExceptionHandlerServer.handle(e);
		}
		finally{
			try{ DbUtils.close(rs, stmt); }
			catch(Exception e){ ExceptionHandlerServer.handle(e);	}
		}
		return dbConsistency;
		
	}
	
    /**
     * The version is taken from the column names of ABSSOLUTEDBVERSION, and no row is read. Names
     * of columns 1 and 2 are passed in every case, and the third name only when the table has
     * exactly three columns; with two or four columns, null is passed for it. SQL errors reach the
     * caller.
     */
    @Override
    public VersionDto fillDatabaseVersion() throws SQLException, ServerArchipelException
    {
        // DATABASE Version
        Connection conn       = null;
        Statement  stmt       = null;
        ResultSet  rset       = null;
        ResultSetMetaData rsmd = null;
        VersionDto dbVersion  = new VersionDto();
        
        try {
          conn = Transaction.getConnection();
          // Select all rows
          stmt = conn.createStatement();
          // Executing the query is enough for getMetaData to describe the columns, even when the
          // table holds no rows.
          rset = stmt.executeQuery("select * from ABSSOLUTEDBVERSION");
          rsmd = rset.getMetaData();
          
          Version.getInstance().setDBVersion(dbVersion, rsmd.getColumnName(1), rsmd.getColumnName(2), (rsmd.getColumnCount()==3 ? rsmd.getColumnName(3) : null));
        } finally {
          // Close all resources
          if (rset != null) rset.close();
          DbUtils.close(stmt);
        }
        return dbVersion;
        
    }

    /**
     * Reads the version text of the component whose lower-cased product name starts with "oracle
     * database "; the like pattern requires the space after "database". Only the first matching
     * row is used. When no row matches, the VersionDto is returned as constructed, and SQL errors
     * reach the caller.
     */
    @Override
    public VersionDto fillOracleVersion() throws ServerArchipelException, SQLException {

        VersionDto oracleVersion = new VersionDto();
		Connection conn          = null;
		Statement  stmt          = null;
        ResultSet  rset          = null;
		try {
			conn = Transaction.getConnection();
            stmt = conn.createStatement();
            rset = stmt.executeQuery("select pc.version" +
            		                   " from product_component_version pc" +
            		                  " where lower(pc.product) like 'oracle database %'");
            if (rset.next()) {
            	Version.getInstance().setOracleVersion(oracleVersion, rset.getString(1));
            }
		}
		finally {
	          DbUtils.close(rset, stmt);
		}
  
        return oracleVersion;
    }

	/**
	 * Scans languages in ID order and returns the first whose code starts with lanCode. For
	 * example, "EN" matches both "EN" and "EN_US", and whichever has the lower ID is returned.
	 * When nothing matches, or anything else fails, including a null lanCode, the catch falls back
	 * to the language with the lowest ID. If that also fails, "No languages defined!" is thrown.
	 */
	@Override
	public Language getLanguageFromHiddenTable(String lanCode) throws ServerArchipelException{
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
        boolean hit = false;
        try{
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement("select l.language_id, l.code from  languages l order by l.language_id");
	        rs = stmt.executeQuery();
	        while(rs.next()&& !hit){
	        	String code = rs.getString(2);
		        if (code.startsWith(lanCode)){
	          		hit = true;
		           	Language lan = new Language(rs.getLong(1));
		        	lan.setCode(rs.getString(2));
		        	return lan;
		        }
	        }
	        // Throwing here routes the no-match case into the same fallback as a database error.
	        if (!hit) throw new ServerArchipelException ("No languages defined!", "");
       }catch(Exception e){
        	// fall back to the language with the lowest id
        	try{
        		// The first cursor is closed before the fallback query runs through the same
        		// statement variable.
        		DbUtils.close(rs);
        		rs = stmt.executeQuery("select language_id, code" +
        	                           " from languages where language_id = (select min(language_id)" +
        	                           " from languages)");
        		// On an empty table min(language_id) is NULL, the equality matches no row, and the
        		// not-found exception turns into "No languages defined!" in the catch below.
        		if(!rs.next()){
        			throw new ExhaustedResultSetException("No data found !");
        		}
	        	Language lan = new Language(rs.getLong(1));
	        	lan.setCode(rs.getString(2));
	        	return lan;
        	}catch(Exception e2){
        		throw new ServerArchipelException ("No languages defined!", "");      		
        	}
        }
        finally{
            DbUtils.close(rs,stmt);		
        }
	return null;
	}
	
	/**
	 * Returns a Language with default values whose ID comes from the table. A null code selects
	 * the lowest language ID; any other code needs an exact match. When no row is found, the
	 * ExhaustedResultSetException goes to the handler, and if the handler returns, the object
	 * keeps its default ID. With a null code and an empty table, min still yields one row holding
	 * NULL, so the ID becomes 0 instead of raising the exception.
	 */
	@Override
	public Language getLanguage(String code)throws ServerArchipelException{
    	Language lang = new Language();
    	lang.fillDefaultValues();
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
	    try{
	        conn = Transaction.getConnection();
	        String sqlStatement = null;
	        if (code == null) 
	        	sqlStatement = "select min(language_id) from languages";
	        else
	        	sqlStatement = "select language_id from languages where code=?";	
            stmt = conn.prepareStatement(sqlStatement);
            if (code != null) 
            	stmt.setString(1, code);
	        rs = stmt.executeQuery();
	        if(rs.next()){
	        	lang.setID(rs.getLong(1));
	        }else
        		throw new ExhaustedResultSetException("No language found !");
	        
	    }catch(Exception e){
            ExceptionHandlerServer.handle(e, " ");
	    }
	    finally{
	        try{ DbUtils.close(rs, stmt); }
	        catch(Exception e) { ExceptionHandlerServer.handle(e, " "); }
	    }
	    return lang;   
	}

	/**
	 * Returns a Plant with default values and the given code, and sets its ID when a plant with
	 * exactly that code exists. The not-found exception carries the code in its message. Only an
	 * ExhaustedResultSetException coming out of the handler is swallowed below; anything else the
	 * handler throws leaves the method.
	 */
	@Override
	public Plant getPlant(String code) throws ServerArchipelException{
    	Plant plant = new Plant();
    	plant.fillDefaultValues();
    	plant.setCode(code);
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
	    try{
	        conn = Transaction.getConnection();
	        String sqlStatement = null;
	        sqlStatement = "select PLANT_ID from PLANT where CODE=?";	
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setString(1, code);
	        rs = stmt.executeQuery();
	        if(rs.next()){
	        	plant.setID(rs.getLong(1));
	        }else
        		throw new ExhaustedResultSetException("No plant "+code+" found !");
	        
	    }catch(Exception e){
	    	try { ExceptionHandlerServer.handle(e, " ");
	    	}catch (ExhaustedResultSetException e1){
	    		// unknown plant: the plant keeps its default values
	    	}		
	    }
	    finally{
	        try{ DbUtils.close(rs, stmt); }
	        catch(Exception e) { ExceptionHandlerServer.handle(e, " "); }
	    }
	    return plant;   
	}	
	
	/**
	 * Takes the lowest address ID as the first address. An aggregate without group by returns one
	 * row even on an empty table, so the else branch is not reached that way; the minimum is then
	 * NULL, getLong gives 0, and the address keeps ID 0.
	 */
	@Override
	public Address getFirstAddress() throws ServerArchipelException{
    	Address firstAddress = new Address(0);
    	firstAddress.fillDefaultValues();
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
	    try{
	        conn = Transaction.getConnection();
            stmt = conn.prepareStatement("select min(address_id) from address");
	        rs = stmt.executeQuery();
	        if(rs.next()){
	        	firstAddress.setID(rs.getLong(1));
	        }else
        		throw new ExhaustedResultSetException("No address found !");
	        
	    }catch(Exception e){
            ExceptionHandlerServer.handle(e, " ");
	    }
	    finally{
	        try{ DbUtils.close(rs, stmt); }
	        catch(Exception e) { ExceptionHandlerServer.handle(e, " "); }
	    }
	    return firstAddress;   
	}

	/**
	 * Same scheme as getFirstAddress: the lowest country ID, and on an empty table min yields
	 * NULL, so the country ends with ID 0 rather than reaching the not-found branch.
	 */
	@Override
	public Country getFirstCountry() throws ServerArchipelException{
    	Country firstCountry = new Country(0);
    	firstCountry.fillDefaultValues();
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
	    try{
	        conn = Transaction.getConnection();
            stmt = conn.prepareStatement("select min(country_id) from country");
	        rs = stmt.executeQuery();
	        if(rs.next()){
	        	firstCountry.setID(rs.getLong(1));
	        }else
        		throw new ExhaustedResultSetException("No country found !");
	        
	    }catch(Exception e){
            ExceptionHandlerServer.handle(e, " ");
	    }
	    finally{
	        try{ DbUtils.close(rs, stmt); }
	        catch(Exception e) { ExceptionHandlerServer.handle(e, " "); }
	    }
	    return firstCountry;   
	}

	/**
	 * Sets inactive all plants whose code is not among the plants of the license.
	 * @param licInfo
	 * @throws Exception
	 */
	@Override
	public void setInactivePlants(LicInfo licInfo)throws Exception{		
		// Licensed plants are not set active here; only the unlicensed ones are changed, and each
		// is stamped with the current system user and time.
		List<PlantInfo> plants = licInfo.getPlants();
		if (plants.size()<=0) return; //no licensed plants: leave all plants as they are
		StringBuilder strCodes = new StringBuilder(); 
		// The first "?" is added alone and each further plant adds ",?", giving one placeholder
		// per licensed code with no stray comma. For three plants the list reads "?,?,?".
		ABSUtil.concatenateStringsToStringBuilder(strCodes, new String[]{"?"});
		for (int i=1; i<plants.size();i++)
			ABSUtil.concatenateStringsToStringBuilder(strCodes,new String[]{",?"});
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
	        conn = Transaction.getConnection();
		    String sqlStatement = "update Plant set Active='N', systemuser_id=?, timestamp=? where CODE not in ("+strCodes.toString()+")" ;
		    stmt = conn.prepareStatement(sqlStatement);
		    // User and timestamp come before the code list in the statement text, so the codes
		    // start at index 3; with three plants they are bound at 3, 4 and 5.
		    stmt.setObject(1, getSysUserID());
		    stmt.setObject(2, new Timestamp(System.currentTimeMillis()));
		    for (int i=0; i<plants.size(); i++)
		    	stmt.setString(3+i, plants.get(i).getCode());
		    stmt.executeUpdate();
		}catch(Exception e){
	        ExceptionHandlerServer.handle(e, " ");
		}
	    finally{
	        try{ DbUtils.close(stmt); }
	        catch(Exception e) { ExceptionHandlerServer.handle(e, " "); }
	    }
	}

	/**
	 * Both minimums are taken independently over all users except the one named ABSADM, so the
	 * returned group ID need not belong to the returned user ID. With no other users the aggregate
	 * still yields one row of NULLs and getLong turns both into 0. The initial -1 survives only
	 * when the query fails and the handler returns.
	 */
	@Override
	public SysUserProfile getFirstSysUserID() throws ServerArchipelException{
        Connection   conn = null;
        Statement    stmt = null;        
	    ResultSet       rs = null;
	    SysUserProfile sysUserProfile = new SysUserProfile(-1);
	    try{
	        conn = Transaction.getConnection();
            stmt = conn.createStatement();
	        rs = stmt.executeQuery("select min(systemuser_id), min(usergroup_id) from " +
	        		"systemuser where username != '" +
	        		"ABSADM' ");
	        if(rs.next()){
        		sysUserProfile.setID(rs.getLong(1));
        		sysUserProfile.setUserGroup(new UserGroup(rs.getLong(2)));
	        }else
        		throw new ExhaustedResultSetException("No sysuser found !");
	        
	    }catch(Exception e){
	    	ExceptionHandlerServer.handle(e, " ");
	    }
	    finally{
	        try{ DbUtils.close(rs, stmt); }
	        catch(Exception e) { ExceptionHandlerServer.handle(e, " "); }
	    }
	    return sysUserProfile;   
	}

    /**
     * Checks if the NLS_TERRITORY from DATABASESETTING is compatible with the current session NLS_TERRITORY and logs it. 
     * <BR>When DATABASESETTINGS.NLS_TERRITORY is unpopulated the current session NLS_TERRITORY is saved in it.  
     *  
     */
    @Override
    public void checkDatabaseSettingsNlsTerritory(){
        // Both values are fetched in one round trip through scalar subqueries selected from dual.
        // If DATABASESETTINGS has no row, its subquery yields NULL, which the check below treats
        // as unset.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String nlsTerritory = null;
        String nlsTerritoryDS = null;
        try {
            conn = Transaction.getConnection(); 
            stmt = conn.prepareStatement("select (select VALUE from NLS_SESSION_PARAMETERS where PARAMETER = 'NLS_TERRITORY'), " +
                                          " (select NLS_TERRITORY from DATABASESETTINGS), sys_context('USERENV', 'SID') from dual");
            rs = stmt.executeQuery();
            if(rs.next()){
                nlsTerritory = rs.getString(1);
                nlsTerritoryDS = rs.getString(2);
            }
            // An unset stored value, null or empty, is first filled with the session value and
            // then treated as equal, so a first run cannot warn. The update has no where clause,
            // so it writes every row of DATABASESETTINGS.
            if(nlsTerritoryDS == null || nlsTerritoryDS.equals("")){
                // The read cursor is closed before the statement variable is reused for the
                // update.
                DbUtils.close(rs, stmt);
                stmt = conn.prepareStatement(" UPDATE DATABASESETTINGS SET "+
                                             "NLS_TERRITORY = ? ");
                stmt.setString(1, nlsTerritory);
                stmt.executeUpdate();
                nlsTerritoryDS = nlsTerritory;
            }
            // A mismatch is reported as a warning message on ServerMgr and in the log, not as an
            // exception. Every failure in this method is only logged, so startup continues.
            if(!nlsTerritory.equals(nlsTerritoryDS)){
                String warning = "WARNING! Incompatible Databasesetting.NLS_TERRITORY value = "
                       +nlsTerritoryDS+". Session is using NLS_TERRITORY = "+nlsTerritory;
                ServerMgr.getInstance().addMessage(warning);
                ExceptionHandlerServer.addToLogOnly(warning, 1);
            }
        }catch (Exception ex){
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error checking DatabaseSettings!");
        }finally{
            DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * Returns the current session NLS_TERRITORY value followed by the DATABASESETTINGS.NLS_TERRITORY value
     * (which may be null), or an empty list when nothing could be read.
     */
    @Override
    public ArrayList<String> getNLSTerritory(){
        // Both values come from one row selected from dual, so the list holds two entries or none.
        // Errors are only logged, never thrown to the caller.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<String> nlsTerritories = new ArrayList<String>();
        try {
            conn = Transaction.getConnection(); 
            stmt = conn.prepareStatement("select (select VALUE from NLS_SESSION_PARAMETERS where PARAMETER = 'NLS_TERRITORY'), " +
                                          " (select NLS_TERRITORY from DATABASESETTINGS) from dual");
            rs = stmt.executeQuery();
            if(rs.next()){
                nlsTerritories.add(rs.getString(1));
                nlsTerritories.add(rs.getString(2));
            }
        }catch (Exception ex){
            ExceptionHandlerServer.handleWithLogOnly(ex, " ");
        }finally{
            try { DbUtils.close(rs, stmt); }
            catch (Exception ex1) { ExceptionHandlerServer.handleWithLogOnly(ex1, " "); }
        }
        return nlsTerritories;
    }
    
	/**
	 * Returns messageatlogin from the first DATABASESETTINGS row, or null when the table is empty
	 * or the column is null. SQL errors are not handled here and reach the caller.
	 */
	@Override
	public String getMessageAtLogin()throws ServerArchipelException, SQLException{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String s = null;
		try {
            conn = Transaction.getConnection(); 
            stmt = conn.prepareStatement(" SELECT messageatlogin FROM DATABASESETTINGS ");
            rs = stmt.executeQuery();
            if(rs.next()){
            	s = rs.getString(1); 
            }
		}finally{
			DbUtils.close(stmt);
			DbUtils.close(rs);
		}
		return s;
	}
	
	/**
	 * Locate the latest used workstation with this description.
	 * @param description
	 * @return The workstation, or null if not found or error
	 * @throws ServerArchipelException
	 */
	@Override
	public Workstation getExistingWorkstation(String description) throws ServerArchipelException{
		// Rows are sorted by datelastused descending and only the first is read, so among
		// workstations sharing a description the most recently used one is returned, with only its
		// ID filled. On error the result is set to null before the handler runs.
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Workstation workstation = null;
		try {
            conn = Transaction.getConnection();
            String sqlStatement = " SELECT w.workstation_id FROM workstation w WHERE w.description = ? ORDER BY w.datelastused DESC ";
            
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setString(1, description);
            rs = stmt.executeQuery();
            if(rs.next()){
               workstation = new Workstation(rs.getLong(1));
            }
		}catch(Exception ex){
			workstation = null;
			ExceptionHandlerServer.handle(ex, "");
		}finally{
			try{
				DbUtils.close(stmt);
				DbUtils.close(rs);
			}catch(Exception ex){
				ExceptionHandlerServer.handle(ex, "");
			}
		}
		return workstation;
	}
	
	/**
	 * Get the businessunits of the plants in the license
	 * @param plantIDsInLicense
	 * @return data (ArrayList), or null on error
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList<DTOBusinessUnit> getAllBusinessUnitsForLogin(List<Long> plantIDsInLicense) throws ServerArchipelException {
		 // Returns the business units of the given plants ordered by description, or null on any
		 // error. The in-list gets one placeholder per plant ID, bound in list order from index 1;
		 // for three IDs the clause becomes "in (?, ?, ?)". An empty list produces "()" with no
		 // placeholder.
		 Connection conn 		= null;
		 PreparedStatement stmt = null;
		 ResultSet rs 			= null;
		 ArrayList<DTOBusinessUnit> data = null;
		 try{
		 	conn = Transaction.getConnection();
			String sql = "select BU.BUSINESSUNIT_ID,\n" +
					"       BU.CODE,\n" +
					"       BU.DESCRIPTION,\n" +
					"       BU.PLANT_ID,\n" +
					"       BU.STATUSBARCOLOR\n" +
					"  from BUSINESSUNIT BU\n" +
					" where BU.PLANT_ID in ";
			
			StringBuilder bindVariables = new StringBuilder("(");
			for(int bindVariable = 0; bindVariable < plantIDsInLicense.size(); bindVariable++){
				// The builder's length is 1 while only "(" is present, so no comma precedes the
				// first "?".
				if (bindVariables.length()>1) bindVariables.append(", ");
				bindVariables.append("?");
			}bindVariables.append(")\n");
			sql += bindVariables.toString();
			//Order by business unit description
			sql+= " order by BU.DESCRIPTION";
			stmt = conn.prepareStatement(sql);

			int index = 1;
			for (Long plantIDInLicense : plantIDsInLicense) {
				stmt.setLong(index++,plantIDInLicense.longValue() );
			}			
			rs = stmt.executeQuery();
			DTOBusinessUnit bu = null;
			data = new ArrayList<DTOBusinessUnit>();
		    while(rs.next()){
		    	int idx = 1;
		    	bu  = new DTOBusinessUnit(rs.getLong(idx++), rs.getString(idx++), rs.getString(idx++), rs.getLong(idx++), rs.getString(idx++));
		    	data.add(bu);
		    }
		}catch(Exception ex){
			data = null;
		    ExceptionHandlerServer.handle(ex,"");
		}
		finally{
		    try{	
		    	DbUtils.close(stmt);
	            DbUtils.close(rs);
		    }catch(Exception ex){ ExceptionHandlerServer.handle(ex,""); }
		}
	    return data;
	}
	
	/**
	 * Get all workstations for the login window
	 * @return List<DTOCode>
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList<DTOCode> getAllWorkstationsForLogin() throws ServerArchipelException{
		 // Returns ID, code and description of every workstation ordered by code. The list is
		 // created before the try, so the result is never null; on an error mid-read the rows
		 // collected so far are returned if the handler returns.
		 Connection conn 		= null;
		 PreparedStatement stmt = null;
		 ResultSet rs 		= null;
		 ArrayList<DTOCode> data = new ArrayList<DTOCode>();
		 try{
			 conn = Transaction.getConnection();
			 String sqlStatement = "SELECT ws.workstation_id, ws.code, ws.description FROM workstation ws ORDER BY ws.code";
			 stmt = conn.prepareStatement(sqlStatement);
			 rs = stmt.executeQuery();
			 DTOCode ws = null;
			 data = new ArrayList<DTOCode>();
			 while (rs.next()) {
			   	int idx = 1;
		    	ws  = new DTOCode(rs.getLong(idx++), rs.getString(idx++), rs.getString(idx++));
		    	data.add(ws);
			 }
		}catch(Exception ex){ ExceptionHandlerServer.handle(ex,""); }
		finally{
		    try{
		    	DbUtils.close(rs,stmt);		    	
		    }catch(Exception ex){
		    	ExceptionHandlerServer.handle(ex,"");
		    }
		}
	    return data;
	}
	
	/**
	 * Update the DatabaseSettings.Environment
	 * @param environment
	 */
	@Override
	public void updateDatabaseEnvironmentSetting(String environment) {
		// ENVIRONMENT is written on every row, since the update has no where clause. The fallback
		// path of getDatabaseSettings reads this column as the environment name. Errors are only
		// logged.
		Connection conn             = null;
		PreparedStatement stmt = null;
		
		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(" UPDATE DATABASESETTINGS  SET ENVIRONMENT = ? ");
	    	int idx = 1;
	        stmt.setString(idx++, environment);
	        stmt.executeUpdate();
		}catch(Exception ex){
	    	ExceptionHandlerServer.handleWithLogOnly(ex,"Error updating DatabaseSettings!");
	    }
	    finally{
	        try{ DbUtils.close(stmt); }
	    	catch(Exception ex1){ ExceptionHandlerServer.handleWithLogOnly(ex1, " "); }
	    }	
	}
	
	/**
	 * SQL statement to test connection to database
	 * @throws SQLException
	 */
	@Override
	public void testDatabaseConnection() throws SQLException{
		// The value read is discarded; a successful round trip is the whole test. Any
		// SQLException, such as a missing table or a broken connection, reaches the caller.
		Connection conn             = null;
		PreparedStatement stmt      = null;
		ResultSet rs                = null;
		
		try{ 
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(" SELECT CODE FROM DATABASESETTINGS ");
			rs = stmt.executeQuery();
			if(rs.next()){
				rs.getString(1);
			}
		}
		finally {
			DbUtils.close(rs, stmt);	
		}
	}
	
	/**
	 * Stores the logging flags in DATABASESETTINGS.
	 * @param dsli
	 */
	@Override
	public void updateDatabaseLoggingSettings(DatabaseSettingsLoggingInfo dsli) {
		// Writes the four flags as "Y" or "N" in the order of the set clause, on every row.
		// retrieveDatabaseLoggingSettings reads the same columns back. Errors are only logged.
		Connection conn             = null;
		PreparedStatement stmt = null;
		
		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(" UPDATE DATABASESETTINGS  SET "+
					"LOGDBSESSIONAPPSERV = ?, LOGDBSESSIONREPSERV = ?," +
					"      LOGSTACKTRACEAPPSERV = ?, LOGSTACKTRACEREPSERV = ? ");
	    	int idx = 1;
	        stmt.setString(idx++, dsli.isLogDBSessionAppServer() ? "Y" : "N");
	        stmt.setString(idx++, dsli.isLogDBSessionRepServer() ? "Y" : "N");
	        stmt.setString(idx++, dsli.isLogStackTraceAppServer() ? "Y" : "N");
	        stmt.setString(idx++, dsli.isLogStackTraceRepServer() ? "Y" : "N");
	        stmt.executeUpdate();
		}catch(Exception ex){
	    	ExceptionHandlerServer.handleWithLogOnly(ex,"Error updating Database(Logging)Settings!");
	    }
	    finally{
	        try{ DbUtils.close(stmt); }
	    	catch(Exception ex1){ ExceptionHandlerServer.handleWithLogOnly(ex1, " "); }
	    }	
	}

	/**
	 * Fills the timezone of the plants that have none.
	 * @param timezone
	 * @throws ServerArchipelException
	 */
	@Override
	public void fillTimezoneInPlantTable(String timezone) throws ServerArchipelException {
		// nvl maps NULL to a single space, so the update matches plants with a null timezone and
		// plants holding exactly one space; plants with a real timezone keep it. Only SQLException
		// is caught here.
		Connection conn             = null;
		PreparedStatement stmt 		= null;

		try{
			conn = Transaction.getConnection();			
			stmt = conn.prepareStatement("update plant set timezone = ?" +
				" where nvl(timezone, ' ') = ' '");
			stmt.setString(1, timezone);
			stmt.executeUpdate();
		}catch(SQLException e){ 
			ExceptionHandlerServer.handle(e);
		}
		finally{
			try{ DbUtils.close(stmt); }
			catch(Exception ex1){ ExceptionHandlerServer.handle(ex1, " "); }
		}
	}
	
	/**
	 * Filter by license information: sets inactive all dialogs whose code is not in strCodes
	 * (a comma separated list of quoted codes)
	 * @param isDeliveryNote
	 * @param strCodes
	 * @throws ServerArchipelException
	 * @throws SQLException
	 */
    @Override
    public void updateWithInactiveDialogsThatDoNotHaveLicense(boolean isDeliveryNote, StringBuilder strCodes) throws ServerArchipelException, SQLException{
        // strCodes is pasted into the statement text as is, so it must already be a valid SQL
        // list, for example "'D1','D2'", which gives "where CODE not in ('D1','D2')". Only user
        // and timestamp are bound. When isDeliveryNote is false, the statement text is logged
        // through a wrapping exception before the update, which then runs anyway.
        Connection   conn = null;
        PreparedStatement stmt = null;
        try{
            conn = Transaction.getConnection();
		    String sqlStatement = "update Dialogs set Active='N', systemuser_id=?, timestamp=? where CODE not in ("+strCodes.toString()+")" ;
		    if (!isDeliveryNote) {
		    	ExceptionHandlerServer.handleWithLogOnly(new Exception("AppServer.setInactiveDialogs() DeliveryNote is turned to INACTIVE sqlStatement="+sqlStatement), "sqlStatement="+sqlStatement);
		    }
		    stmt = conn.prepareStatement(sqlStatement);
		    stmt.setObject(1, getSysUserID());
		    stmt.setObject(2, new Timestamp(System.currentTimeMillis()));
		    stmt.executeUpdate();
		}catch(Exception e){	
		        ExceptionHandlerServer.handle(e, " ");
		}finally{
			DbUtils.close(stmt);
		}
    }
    
   /**
    * Removes the flag options of dialogs that are already inactive, so it acts only on what an
    * earlier deactivation, such as the update above, has marked. SQL errors reach the caller, and
    * only the statement is closed.
    */
   @Override
   public void deleteFromFlagOptions() throws SQLException{
	   Connection conn = null;
       PreparedStatement stmt = null;
       try{  
           conn = Transaction.getConnection();
	       stmt = conn.prepareStatement("delete from flagoptions where "+
	       		"dialog_id in (select Dialog_id from Dialogs" +
	       		" where Active='N')");
		   stmt.executeUpdate();
       }
       finally {
			if (stmt != null) stmt.close();
       }
   }
	
   /**
    * Reads the first DATABASESETTINGS row. It tries the full fifteen-column select first. If that
    * fails with error 904, it reads the ten base columns and then each newer column in its own
    * query, so one missing column does not hide the others. In that path the environment name
    * comes from ENVIRONMENT, while the full select reads ENVIRONMENTNAME.
    */
   @Override
   public DatabaseSettings getDatabaseSettings() throws ServerArchipelException{
	   DatabaseSettings databaseSettings = new DatabaseSettings();
	   Connection conn             = null;
	   PreparedStatement stmt 		= null;
	   ResultSet rs                = null;
	   
	   
	   try {
		   conn = Transaction.getConnection();
		   try {
			   stmt = conn.prepareStatement("select code, lancode, menubaselanguage, referenceyear, referenceweek, "+ 
					   "       abshomepage, overalluniquegarmentid, locale, timezone, PRINTLABELSDIRECTLY, " +
					   "      environmentname, tablespacename, datatblspacename, nls_territory, environmentstage " +
					   "\tfrom databasesettings ");
			   rs = stmt.executeQuery();
			   if(rs.next()){
				   int i = 1;
				   databaseSettings.setDatabaseSettingsCode(rs.getString(i++));
				   databaseSettings.setDatabaseSettingsServerLanCode(rs.getString(i++));
				   databaseSettings.setDatabaseSettingsMenuLanCode(rs.getString(i++));
				   databaseSettings.setDatabaseSettingsReferenceYear(rs.getInt(i++));
				   databaseSettings.setDatabaseSettingsReferenceWeek(rs.getInt(i++));
				   databaseSettings.setDatabaseSettingsABSHomePage(rs.getString(i++));
				   // Each Y/N flag is checked with wasNull, so a NULL flag gives false instead of
				   // a NullPointerException from flagValue.equals.
				   String flagValue = rs.getString(i++);
				   if(rs.wasNull()){
					   databaseSettings.setDatabaseSettingsOverAllUniqueGarmentID(false);
				   }else{
					   databaseSettings.setDatabaseSettingsOverAllUniqueGarmentID(flagValue.equals("Y"));
				   }
				   databaseSettings.setDatabaseSettingsLocale(rs.getString(i++));
				   databaseSettings.setDatabaseSettingsTimeZone(rs.getString(i++));
				   flagValue = rs.getString(i++);
				   if(rs.wasNull()){
					   databaseSettings.setDatabaseSettingsPrintLabelsDirectly(false);
				   }else{
					   databaseSettings.setDatabaseSettingsPrintLabelsDirectly(flagValue.equals("Y"));
				   }
				   databaseSettings.setDatabaseSettingsEnvironmentName(rs.getString(i++));
				   databaseSettings.setDatabaseSettingsTablespaceName(rs.getString(i++));
				   databaseSettings.setDatabaseSettingsDataTblspaceName(rs.getString(i++));
				   databaseSettings.setDatabaseSettingsNlsTerritory(rs.getString(i++));
				   databaseSettings.setDatabaseSettingsEnvironmentStage(rs.getString(i++));
			   }else{
				   throw new ExhaustedResultSetException("No databasesettings found!");
			   }
		   }catch(SQLException sqle){
			   // 904: invalid column, older schema without the newer columns
			   if(sqle.getErrorCode()==904){
				   // Both cursors of the failed attempt are closed before stmt and rs are
				   // reassigned.
				   DbUtils.close(stmt);
				   DbUtils.close(rs);
				   boolean environmentMissing = false;
				   stmt = conn.prepareStatement("select code, lancode, menubaselanguage, referenceyear, referenceweek, "+ 
						   "       abshomepage, overalluniquegarmentid, locale, timezone, PRINTLABELSDIRECTLY from databasesettings ");
				   rs = stmt.executeQuery();
				   if(rs.next()){
					   int i = 1;
					   databaseSettings.setDatabaseSettingsCode(rs.getString(i++));
					   databaseSettings.setDatabaseSettingsServerLanCode(rs.getString(i++));
					   databaseSettings.setDatabaseSettingsMenuLanCode(rs.getString(i++));
					   databaseSettings.setDatabaseSettingsReferenceYear(rs.getInt(i++));
					   databaseSettings.setDatabaseSettingsReferenceWeek(rs.getInt(i++));
					   databaseSettings.setDatabaseSettingsABSHomePage(rs.getString(i++));
					   String flagValue = rs.getString(i++);
					   if(rs.wasNull()){
						   databaseSettings.setDatabaseSettingsOverAllUniqueGarmentID(false);
					   }else{
						   databaseSettings.setDatabaseSettingsOverAllUniqueGarmentID(flagValue.equals("Y"));
					   }
					   databaseSettings.setDatabaseSettingsLocale(rs.getString(i++));
					   databaseSettings.setDatabaseSettingsTimeZone(rs.getString(i++));
					   flagValue = rs.getString(i++);
					   if(rs.wasNull()){
						   databaseSettings.setDatabaseSettingsPrintLabelsDirectly(false);
					   }else{
						   databaseSettings.setDatabaseSettingsPrintLabelsDirectly(flagValue.equals("Y"));
					   }
					   // In this branch sqle carries error 904, so a failed read of any single
					   // newer column sets that field to null, and the next column is still tried.
					   try{
						   DbUtils.close(stmt);
						   stmt = conn.prepareStatement("select environment from databasesettings ");
						   rs = stmt.executeQuery();
						   rs.next();
						   databaseSettings.setDatabaseSettingsEnvironmentName(rs.getString(1));						  
					   }catch(SQLException sqlex){
						   if(sqle.getErrorCode()==904){
							   databaseSettings.setDatabaseSettingsEnvironmentName(null);
						   }				   
					   }
					   //tablespace
					   try{
						   DbUtils.close(stmt);
						   stmt = conn.prepareStatement("select tablespacename from databasesettings ");
						   rs = stmt.executeQuery();
						   rs.next();
						   databaseSettings.setDatabaseSettingsTablespaceName(rs.getString(1));						  
					   }catch(SQLException sqlex){
						   if(sqle.getErrorCode()==904){
							   databaseSettings.setDatabaseSettingsTablespaceName(null);
						   }				   
					   }  
					   //datatblspacename
					   try{
						   DbUtils.close(stmt);
						   stmt = conn.prepareStatement("select datatblspacename from databasesettings ");
						   rs = stmt.executeQuery();
						   rs.next();
						   databaseSettings.setDatabaseSettingsDataTblspaceName(rs.getString(1));						  
					   }catch(SQLException sqlex){
						   if(sqle.getErrorCode()==904){
							   databaseSettings.setDatabaseSettingsDataTblspaceName(null);
						   }				   
					   } 
					   //nls_territory
					   try{
						   DbUtils.close(stmt);
						   stmt = conn.prepareStatement("select nls_territory from databasesettings ");
						   rs = stmt.executeQuery();
						   rs.next();
						   databaseSettings.setDatabaseSettingsNlsTerritory(rs.getString(1));						  
					   }catch(SQLException sqlex){
						   if(sqle.getErrorCode()==904){
							   databaseSettings.setDatabaseSettingsNlsTerritory(null);
						   }
						   // Only for nls_territory does a failed read also try to add the column,
						   // as a nullable VARCHAR2(160), so later calls find it. A failure of
						   // that ALTER is only logged.
						   try{
				        	   stmt.close();
							   stmt = conn.prepareStatement("ALTER TABLE DATABASESETTINGS ADD (NLS_TERRITORY VARCHAR2(160) NULL)");
					           stmt.execute();
						   }catch(Exception ex1){
							   ExceptionHandlerServer.handleWithLogOnly(ex1, "Error creating DatabaseSettings.nls_territory!");
						   }
					   }
				   }else{
					   throw new ExhaustedResultSetException("No databasesettings found!");
				   }
			   }
		   }
	   }catch(SQLException | ServerArchipelException ex){
		   // Errors from either path go to the handler; if it returns, the settings object comes
		   // back with whatever fields were set before the error.
		   ExceptionHandlerServer.handle(ex, " ");
	   }finally{
		   DbUtils.close(rs, stmt);
	   }
	   return databaseSettings;
   }

	/**
	 * Reads the logging flags from DATABASESETTINGS; adds the columns when they do not exist yet.
	 * @return dsli
	 * @throws SQLException
	 */
	@Override
	public DatabaseSettingsLoggingInfo retrieveDatabaseLoggingSettings() throws SQLException {
		// Reads the four logging flags from the first row, where "y" and "Y" both count as true.
		// On error 904 it adds the four columns with defaults Y, Y, N, N and check constraints
		// limiting them to Y or N. The object returned in that case is not read from the new
		// columns and stays as constructed; the next call reads the defaults. Other errors are
		// only logged.
		Connection conn             = null;
		PreparedStatement stmt      = null;
		ResultSet rs                = null;
		DatabaseSettingsLoggingInfo dsli = new DatabaseSettingsLoggingInfo();
		
		try{
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(" SELECT LOGDBSESSIONAPPSERV, LOGDBSESSIONREPSERV, LOGSTACKTRACEAPPSERV, LOGSTACKTRACEREPSERV  FROM DATABASESETTINGS ");
			rs = stmt.executeQuery();
			if(rs.next()){
				int idx = 1;
				dsli.setLogDBSessionAppServer("Y".equalsIgnoreCase(rs.getString(idx++)));
				dsli.setLogDBSessionRepServer("Y".equalsIgnoreCase(rs.getString(idx++)));
				dsli.setLogStackTraceAppServer("Y".equalsIgnoreCase(rs.getString(idx++)));
				dsli.setLogStackTraceRepServer("Y".equalsIgnoreCase(rs.getString(idx++)));
			}
		}catch(Exception ex){
			// 904: invalid column, the logging columns are added with their defaults
			if(ex instanceof SQLException && ((SQLException)ex).getErrorCode()==904){
				try{
					stmt.close();
					stmt = conn.prepareStatement("ALTER TABLE DATABASESETTINGS ADD (LOGDBSESSIONAPPSERV  VARCHAR2(1) DEFAULT 'Y' NOT NULL\n                                   CONSTRAINT YN_ValidationNew188 CHECK (LOGDBSESSIONAPPSERV IN ('Y', 'N')),\nLOGDBSESSIONREPSERV  VARCHAR2(1) DEFAULT 'Y' NOT NULL\n                                   CONSTRAINT YN_ValidationNew189 CHECK (LOGDBSESSIONREPSERV IN ('Y', 'N')),\nLOGSTACKTRACEAPPSERV VARCHAR2(1) DEFAULT 'N' NOT NULL\n                                   CONSTRAINT YN_ValidationNew190 CHECK (LOGSTACKTRACEAPPSERV IN ('Y', 'N')),\nLOGSTACKTRACEREPSERV VARCHAR2(1) DEFAULT 'N' NOT NULL\n                                   CONSTRAINT YN_ValidationNew191 CHECK (LOGSTACKTRACEREPSERV IN ('Y', 'N')))");
					stmt.execute();
				}catch(Exception ex1){
					ExceptionHandlerServer.handleWithLogOnly(ex1, "Error reading Database(Logging)Settings!");
				}
			}else{
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error reading Database(Logging)Settings!");
			}
		}
		finally{
			DbUtils.close(rs, stmt);
		}
		return dsli;
	}
                                            
	/**
	 * @param tableName
	 * @param fieldName
	 * @param value
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public long getNumberOfLines(String tableName, String fieldName, Object value) throws ServerArchipelException{
		// Counts the rows of tableName, or only those where fieldName equals value. Table and
		// field names are concatenated into the SQL, so they must come from code, while the value
		// is bound by type. For example, ("PLANT", "CODE", "P1") runs "select count(1) from PLANT
		// where CODE = ?" with "P1". A null value counts all rows and ignores fieldName. An
		// unsupported value type throws an IllegalArgumentException, which is caught with
		// everything else and passed to the handler.
		long     id   = 0;
	    Connection con  = null;
	    PreparedStatement stmt = null;
	    ResultSet         rs = null;
	    try{
	        con = Transaction.getConnection();
	        String sqlStatement = "select count(1) from "+tableName;
		    if (value != null) {
		    	sqlStatement = sqlStatement+" where "+fieldName + " = ?";	
		    }
		    stmt = con.prepareStatement(sqlStatement);
		    if (value != null) {
			    if (value instanceof String) {
			        stmt.setString(1, (String)value);
			    }else if (value instanceof Long){
			        stmt.setLong(1, (Long)value);			
			    }else if (value instanceof Integer){
			        stmt.setInt(1, (Integer)value);		
			    }else if(value instanceof Timestamp){
			        stmt.setTimestamp(1, (Timestamp)value);
			    }else if(value instanceof java.sql.Date){
			        stmt.setDate(1, (java.sql.Date)value);
			    }else {
			        throw new IllegalArgumentException("Wrong argument type: value ");
			    }
		    }
	        rs = stmt.executeQuery();
	        if(rs.next()){
	            id = rs.getLong(1);
	        }else{
				throw new ExhaustedResultSetException("No data found !");
	        }
	    }catch(Exception sqle){
	        ExceptionHandlerServer.handle(sqle);
	    }
	    finally {
	            DbUtils.close(rs, stmt);
	    }
	    return id; 
	}
	
	
	/**
	 * Returns the id of the first row matching all field/operator/value triples.
	 * @param tableName
	 * @param idFieldName
	 * @param pairs
	 * @param fieldNames
	 * @param values
	 * @param operators
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public long getIDByCode(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values, Object[] operators) throws ServerArchipelException{
		// Returns the ID of the first row matching all field, operator and value triples, joined
		// with and. For example, fields {"CODE","NAME"} with operators {1,11} give "select ID from
		// T where CODE = ? and UPPER(NAME) LIKE ?". The three arrays must hold at least pairs
		// entries. Only SQLException is caught, so an IllegalArgumentException, or a
		// ClassCastException from a non-Integer operator, reaches the caller directly.
		long     id   = 0;
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet         rs  = null;
	    try{
	        String strSQL = "select "+idFieldName+" from "+tableName+" where ";
	        for(int i=0;i<pairs;i++) {
			    if(fieldNames[i] == null) 
			        throw new IllegalArgumentException("Wrong argument type: fieldNames["+i+"] contains an illegal null while calling getIDByCode().");
			    else {
				        int op = ((Integer)operators[i]).intValue();
				        String operator = "";
				        // Codes 7, 8, 11, 12 and 16 all map to LIKE, and no wildcards are added,
				        // so the caller puts them into the value. Codes 9, 10, 15 and any other
				        // unlisted code throw.
				        switch (op) {
						case 1: operator = "=";
				        		break;
						case 2: operator = "<>";
				        		break;
						case 3: operator = ">";
				        		break;
						case 4: operator = ">=";
				        		break;
						case 5: operator = "<=";
				        		break;
						case 6: operator = "<";
				        		break;
						case 7: operator = "LIKE";
				        		break;
						case 8: operator = "LIKE";
				        		break;
						case 11: operator = "LIKE";
				        		break;
						case 12: operator = "LIKE";
				        		break;
						case 13: operator = "IS NULL";
				        		break;
						case 14: operator = "IS NOT NULL";
				        		break;
						case 16: operator = "LIKE";
				        		break;
						default: throw new IllegalArgumentException("Wrong relational operator " + ((Integer)operators[i]).intValue());
				        }
				        
						// 11 and 12 compare on the upper-cased field, 13 and 14 take no parameter
						if(op == 11 || op == 12){
							// Only the field is upper-cased; the bound value is used as given, so
							// a case-insensitive match needs an upper-case value from the caller.
							strSQL +="UPPER("+fieldNames[i]+")"+" "+operator+" ?";
						}
						else if(op == 14 || op == 13){
							// IS NULL and IS NOT NULL write no placeholder, but
							// setStmtParametersForGetObjectByCode binds every non-null value. The
							// value for such a pair must therefore be null to keep indexes
							// aligned: fields {"CODE","ENDDATE"}, operators {1,13}, values {"X",
							// null} bind "X" at 1 only.
							strSQL +=fieldNames[i]+" "+operator;
						}
						else{
							strSQL +=fieldNames[i]+" "+operator+" ?";
						}				        	
			        	// " and " goes between pairs, never after the last one.
			        	if(i != pairs-1) 
			        		strSQL += " and ";
			    }
	        }
		    stmt = con.prepareStatement(strSQL);
		    setStmtParametersForGetObjectByCode(pairs, values, stmt);
	        rs = stmt.executeQuery();
	        // Only the first row's ID is used. Without ORDER BY, which matching row comes first is
	        // left to the database.
	        if(rs.next()){
	            id = rs.getLong(1);
	        }else{
				throw new ExhaustedResultSetException("No data found !");
	        }
	    }catch(SQLException sqle){
	        ExceptionHandlerServer.handle(sqle);
	    }
	    finally {
	            DbUtils.close(rs, stmt);
	    }
	    return id; 
	}	
	
	
	/**
	 * Returns the id of the first row, optionally filtered on fieldName = value.
	 * @param tableName
	 * @param idFieldName
	 * @param fieldName 
	 * @param value 
	 * @return id
	 * @throws ServerArchipelException	 
	 */
	@Override
	public long getFirstID(String tableName, String idFieldName, String fieldName, Object value) throws ServerArchipelException {
		// Works like getNumberOfLines but selects idFieldName and returns the first row's value. A
		// null value drops the where clause and ignores fieldName, and without ORDER BY any row
		// may come first. All exceptions are caught here, including IllegalArgumentException for
		// an unsupported value type, and go to the handler; if it returns, the result is 0.
		long     id   = 0;
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet         rs  = null;
	    try{
	        String sqlStatement = "select "+idFieldName+" from "+tableName;
	        if (value != null) {
	            sqlStatement = sqlStatement+" where "+fieldName + " = ?";	
	        }
	        stmt = con.prepareStatement(sqlStatement);
	        if (value != null) {
	            if (value instanceof String) {
	                stmt.setString(1, (String)value);
	            }else if (value instanceof Long){
	                stmt.setLong(1, (Long)value);			
	            }else if (value instanceof Integer){
	                stmt.setInt(1, (Integer)value);		
	            }else if(value instanceof Timestamp){
	                stmt.setTimestamp(1, (Timestamp)value);
	            }else if(value instanceof java.sql.Date){
	                stmt.setDate(1, (java.sql.Date)value);
	            }else {
	                throw new IllegalArgumentException("Wrong argument type: value ");
	            }
	        }
	        rs = stmt.executeQuery();
	        if(rs.next()){
	            id = rs.getLong(1);
	        }else{
				throw new ExhaustedResultSetException("No data found !");
	        }
		}catch(Exception sqle){
	        ExceptionHandlerServer.handle(sqle);
	    }
	    finally {
            DbUtils.close(rs, stmt);
	    }
	    return id; 
	}	
	
	/**
	 * Update existing records in the 'table' using the values from updatableFields HashMap.
	 * @param tableName
	 * @param idFieldName
	 * @param id
	 * @param updatableFieldsHM column names mapped to their new values
	 * @return rows
	 * @throws ServerArchipelException
	 */
	@Override
	public int updateColumns(String tableName, String idFieldName, long id, HashMap updatableFieldsHM) throws ServerArchipelException{
		// An empty map returns 0 without any database call. Null values are written as "= NULL"
		// and take no placeholder, while the others are bound by type, with Boolean stored as "Y"
		// or "N". The result is the number of updated rows, so 0 means no row has that ID.
		if (updatableFieldsHM.isEmpty()) return 0;
		final String COMMA = " , ";
		int     rows   = 0;
	    Connection con    = Transaction.getConnection();
	    PreparedStatement stmt   = null;
	    try{
	    	StringBuilder strSQL = new StringBuilder();
		    ABSUtil.concatenateStringsToStringBuilder(strSQL, new String[]{" update "+tableName+" set "});
		    Collection c = updatableFieldsHM.keySet();
		    for(Iterator<String> itr = c.iterator(); itr.hasNext();) {
		    	String colName = itr.next();
		    	Object colValue = updatableFieldsHM.get(colName);
		    	if (colValue == null) {
		    		ABSUtil.concatenateStringsToStringBuilder(strSQL, new String[]{colName + " = NULL "});
		    	}
		    	else {
		    		ABSUtil.concatenateStringsToStringBuilder(strSQL, new String[]{colName + " = ?"});
		    	} 
		    	// Every column is followed by " , ". For {A:"x", B:null} the text becomes " update
		    	// T set A = ? , B = NULL  , ", and the last separator is cut off below.
		    	ABSUtil.concatenateStringsToStringBuilder(strSQL, new String[]{COMMA});
		    }
		    String stringSQL = "";
		    // lastIndexOf is positive whenever at least one column was added, because the
		    // separator follows the "set" prefix; the substring drops the final separator.
		    if (strSQL.lastIndexOf(COMMA)>0) {
		    	stringSQL = strSQL.substring(0, strSQL.lastIndexOf(COMMA));
		    }
		    // The ID goes into the text as a literal rather than a bind variable; being a long, it
		    // renders as digits only.
		    stringSQL += " where "+idFieldName+" = " + id;
		    stmt = con.prepareStatement(stringSQL);
		    int j = 1;
		    // The second pass walks the same, unmodified key set, so it visits columns in the same
		    // order as the first pass and j matches the placeholders. Null values skip binding
		    // without advancing j, mirroring the "= NULL" text written for them.
		    for(Iterator<String> itr = c.iterator(); itr.hasNext();) {
		        String colName = itr.next();
		        Object colValue = updatableFieldsHM.get(colName);
		        if (colValue == null) continue;
		        else if (colValue instanceof String) stmt.setString(j, (String)colValue);
		        else if (colValue instanceof Long) stmt.setLong(j, ((Long)colValue).longValue());
		        else if (colValue instanceof Integer) stmt.setInt(j, ((Integer)colValue).intValue());
		        else if (colValue instanceof Timestamp) stmt.setTimestamp(j, (Timestamp)colValue);
		        else if (colValue instanceof java.sql.Date) stmt.setDate(j, (java.sql.Date)colValue);
		        else if (colValue instanceof Double) stmt.setDouble(j, ((Double)colValue).doubleValue());
		        else if (colValue instanceof Integer) stmt.setInt(j, ((Integer)colValue).intValue());
		        else if (colValue instanceof BigInteger) stmt.setInt(j, ((BigInteger)colValue).intValue());
		        else if (colValue instanceof Boolean) stmt.setString(j, ((Boolean)colValue).booleanValue()? "Y" : "N");
		        else throw new IllegalArgumentException("Wrong argument type: names["+colName+"], values["+colValue+"] while calling getIDbyCode()");
		        j++;
		    }
		    rows = stmt.executeUpdate();
	    }catch(Exception sqle){
	        ExceptionHandlerServer.handle(sqle);
	    }
	    finally {
	    	try {DbUtils.close(stmt); }
	    	catch (Exception sqle) { ExceptionHandlerServer.handleWithLogOnly(sqle, "Error on HelperMgr.updateColumns(), closing stmt: "+sqle.getMessage()); }
	    }
	    return rows; 
	}
	
    /**
     * Like getIdByCode, except for null values. With servweb false a null value gives "IS NULL";
     * with servweb true it gives " 1=1 ", which drops that condition. For fields
     * {"CODE","PLANT_ID"}, values {"A", null} and servweb true, the text is "where CODE = ? and
     * 1=1 ", matching any plant. Non-null values get "= ?", and binding skips nulls, so indexes
     * stay aligned.
     */
    @Override
    public long getIDByCode(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values, boolean servweb) throws ServerArchipelException{
        long     id   = 0;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet         rs  = null;
        try{
            StringBuilder strSQL = new StringBuilder(); 
            ABSUtil.concatenateStringsToStringBuilder(strSQL, new String[]{"select "+idFieldName+" from "+tableName+" where "});
            for(int i=0;i<pairs;i++) {
                if(fieldNames[i] == null) 
                    throw new IllegalArgumentException("Wrong argument type: fieldNames["+i+"] contains an illegal null while calling getIDByCode().");
                else {
                    if(values [i]==null && !servweb){
                       ABSUtil.concatenateStringsToStringBuilder(strSQL, new String[]{fieldNames[i]+" IS NULL "});
                    }else if (values[i]==null){
                        ABSUtil.concatenateStringsToStringBuilder(strSQL, new String[]{" 1=1 "});
                    }else{    
                        ABSUtil.concatenateStringsToStringBuilder(strSQL, new String[]{fieldNames[i]+" = ?"});
                    }
                    if(i != pairs-1) {
                        ABSUtil.concatenateStringsToStringBuilder(strSQL, new String[]{" and "});
                    }
                }
            }
            stmt = con.prepareStatement(strSQL.toString());
            setStmtParametersForGetObjectByCode(pairs, values, stmt);
            rs = stmt.executeQuery();
            if(rs.next()){
                id = rs.getLong(1);
            }else{
                throw new ExhaustedResultSetException("No data found !");
            }
        }catch(SQLException sqle){
            ExceptionHandlerServer.handle(sqle);
        }
        finally {
                DbUtils.close(rs, stmt);
        }
        return id; 
    }
	
	/**
	 * Uses the shared builder, so null values become IS NULL conditions and non-null values are
	 * bound in order. A missing row raises the not-found exception, and the result is 0 if the
	 * handler returns.
	 */
	@Override
	public long getIdByCode(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values) throws ServerArchipelException{
		long     id   = 0;
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet         rs  = null;
	    try{
			StringBuilder strSQL = createSQLStatementGetObjectByCode(tableName, idFieldName, pairs, fieldNames, values);
		    stmt = con.prepareStatement(strSQL.toString());
	        setStmtParametersForGetObjectByCode(pairs, values, stmt);
	        rs = stmt.executeQuery();
	        if(rs.next()){
	            id = rs.getLong(1);
	        }else{
				throw new ExhaustedResultSetException("No data found !");
	        }
	    }catch(SQLException sqle){
	        ExceptionHandlerServer.handle(sqle);
	    }
	    finally {
	            DbUtils.close(rs, stmt);
	    }
	    return id; 
	}	
	
	/**
	 * Passes a null class type, so the driver's default Java type for the column is returned.
	 */
	@Override
	public Object getObjectByCode(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values) throws ServerArchipelException {
		return getObjectByCode(tableName, idFieldName, pairs, fieldNames, values, null);
	}
	
	/**
	 * Returns the idFieldName value of the first matching row, converted to classType, or left to
	 * the driver when classType is null. Before querying, it looks in cache 2 of the current
	 * transaction under a key made of table, ID column and the hash of the generated SQL text.
	 * After a query, the value found is added to that cache. Caching applies only while
	 * Transaction.isCaching() is true.
	 */
	@Override
	public <T> T getObjectByCode(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values, Class<T> classType) 
	throws ServerArchipelException {
		T obj = null;
		String cacheKey = null;
		StringBuilder strSQL = createSQLStatementGetObjectByCode(tableName, idFieldName, pairs, fieldNames, values);
		//cache
		cacheKey = tableName+"#"+idFieldName+"#"+strSQL.hashCode();
		obj = getCachedInfo(cacheKey);
		// A cached value returns before any connection is fetched or SQL is run.
		if(obj!=null){
			return obj;
		}
			
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet         rs  = null;
	    try{
		    stmt = con.prepareStatement(strSQL.toString());
	        setStmtParametersForGetObjectByCode(pairs, values, stmt);
	        rs = stmt.executeQuery();
	        if(rs.next()){
	            // With classType null the cast to T is unchecked, so a type mismatch surfaces only
	            // where the caller uses the result.
	            if (classType == null) obj = (T) rs.getObject(1);
	            else obj = rs.getObject(1, classType);
	        }else{
				throw new ExhaustedResultSetException("No data found !");
	        }
	    }catch(SQLException sqle){
	        ExceptionHandlerServer.handle(sqle);
	    }
	    finally {
	            DbUtils.close(rs, stmt);
	    }
	    //cache
		addSearchedInfoToCache(obj);
	    return obj;
	}
	
	/**
	 * Adds obj to cache 2 of the current transaction when caching is on and obj is not null. Any
	 * cache error is logged and swallowed, so the lookup result still reaches the caller.
	 */
	private <T> void addSearchedInfoToCache (T obj){
		try {
			if (Transaction.isCaching()){
				if (obj!=null){
					AppServer.getCurrentTransaction().getCacheManager().getCache(2).addToCache(obj);
				}
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.addToLogOnly(ex.toString());
		}
	}

	/**
	 * @param cacheKey
	 * @return the cached object, or null if it is not cached
	 */
	 private <T> T getCachedInfo(String cacheKey){
		// isCached is checked before get, so an absent key yields null. Errors here are only
		// logged, and null then makes getObjectByCode query the database.
		T object = null;
		try {
			if (Transaction.isCaching()){
				if (AppServer.getCurrentTransaction().getCacheManager().getCache(2).isCached(cacheKey)){
					object = (T) AppServer.getCurrentTransaction().getCacheManager().getCache(2).get(cacheKey);
				}
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.addToLogOnly(ex.toString());
		}
		return object;
	}

	/**
	 * i walks the pairs and j the placeholders. Because the builders write no placeholder for a
	 * null value, j is stepped back for nulls. For values {"A", null, 7L} this binds
	 * setString(1,"A") and setLong(2,7). Byte is accepted here, unlike in the other binders. An
	 * unsupported type throws with the pair's 1-based position in the message.
	 */
	private void setStmtParametersForGetObjectByCode(int pairs, Object[] values, PreparedStatement stmt) throws SQLException {
		Object code = null;
		int j = 0;
		for (int i=1; i<=pairs; i++) {
			code =  values[i-1];
			j++;
			// null values take no parameter
			if(code == null){
				j--;
			}else if (code instanceof String){
				stmt.setString(j, (String)code); 
			}else if (code instanceof Long){		
				stmt.setLong(j, ((Long)code).longValue()); 			
			}else if (code instanceof Byte){		
				stmt.setByte(j, ((Byte)code).byteValue());
			}else if (code instanceof Integer){		
				stmt.setInt(j, ((Integer)code).intValue());
			}else if (code instanceof Timestamp){
				stmt.setTimestamp(j, (Timestamp)code); 			
			}else if (code instanceof java.sql.Date){
				stmt.setDate(j, (java.sql.Date)code); 			
			}else if (code instanceof Double){
				stmt.setDouble(j, ((Double)code).doubleValue()); 			
			}else if (code instanceof BigInteger){
				stmt.setInt(j, ((BigInteger)code).intValue()); 			
			}else{
			    throw new IllegalArgumentException("Wrong argument type: values["+i+"] while calling getIDbyCode()");
			}
		}
	}

	/**
	 * Builds the select of idFieldName for the given field/value pairs.
	 * @param tableName
	 * @param idFieldName
	 * @param pairs
	 * @param fieldNames
	 * @param values
	 * @return
	 */
	private StringBuilder createSQLStatementGetObjectByCode(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values) {
		// Builds "select <id> from <table> where" plus one condition per pair, joined with and.
		// For table PLANT, ID PLANT_ID, fields {"CODE","ACTIVE"} and values {"P1", null}, the text
		// is "select PLANT_ID from PLANT where CODE = ? and ACTIVE IS NULL". A null field name
		// throws before any SQL is run.
		StringBuilder strSQL = new StringBuilder(); 
		ABSUtil.concatenateStringsToStringBuilder(strSQL, new String[]{"select "+idFieldName+" from "+tableName+" where "});
		for(int i=0;i<pairs;i++) {
			if(fieldNames[i] == null) 
			    throw new IllegalArgumentException("Wrong argument type: fieldNames["+i+"] contains an illegal null while calling getIDByCode().");
			else {
				if(values[i] == null)
				 {
					ABSUtil.concatenateStringsToStringBuilder(strSQL, new String[]{fieldNames[i]+" IS NULL"});
				}
				else 
				{
					ABSUtil.concatenateStringsToStringBuilder(strSQL, new String[]{fieldNames[i]+" = ?"});
				}
				
				if(i != pairs-1) {
					ABSUtil.concatenateStringsToStringBuilder(strSQL, new String[]{" and "});
				}
			}
		}
		return strSQL;
	 }
	
    /**
     * Get GlobalSettings Value
     * @param globalSettingsName
     * @return
     * @throws ServerArchipelException
     */
     @Override
     public Object getGlobalSettingsValue(String globalSettingsName) throws ServerArchipelException{
        
        Connection conn            = null;
        PreparedStatement stmt     = null;
        ResultSet rs               = null;
        Object globalSettingsValue = null;
        
        try {
            conn = Transaction.getConnection();
            // index stays 1 throughout and serves both as the bind position and as the column
            // position of the single selected column.
            int index = 1;
            stmt = conn.prepareStatement("select GS.TYPEOFVALUE from GLOBALSETTING GS where GS."+
                                         "NAME = ?");
            stmt.setString(index, globalSettingsName);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            
            String typeOfValue = rs.getString(index);
            String sqlStatement = "";
            
            if ("S".equals(typeOfValue)) {
                sqlStatement = "select GS.STRINGVALUE from GLOBALSETTING GS where GS."+
                               "NAME = ?";
                
            }else if("I".equals(typeOfValue) || "F".equals(typeOfValue)){
                sqlStatement = "select GS.NUMBERVALUE from GLOBALSETTING GS where GS."+
                "NAME = ?";
            }else if ("B".equals(typeOfValue)){
                sqlStatement = "select GS.BOOLEANVALUE from GLOBALSETTING GS where GS."+
                "NAME = ?";
            }
            
            // The first cursor is closed before the variables are reused; the early returns still
            // pass through the finally block.
            DbUtils.close(rs, stmt);
            
            if (sqlStatement.isEmpty()) {
                return null;
            }
            
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setString(index, globalSettingsName);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            if ("S".equals(typeOfValue)) {
                globalSettingsValue = rs.getString(index);
            }else if("I".equals(typeOfValue)){
                // A NULL NUMBERVALUE comes back as 0 or 0.0, since JDBC maps SQL NULL to zero for
                // primitive getters; only a NULL string value surfaces as null.
                globalSettingsValue = rs.getInt(index);
            }else if("F".equals(typeOfValue)){
                globalSettingsValue = rs.getDouble(index);
            }else if ("B".equals(typeOfValue)){
                globalSettingsValue = "Y".equals(rs.getString(index));
            }
        }catch (SQLException ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
        }finally{
            DbUtils.close(rs, stmt);
        }
        return globalSettingsValue;
    }
    
   /**
    *  Get the keys of the active application servers
    * @return
    * @throws ServerArchipelException
    */
    @Override
    public List<String> getActiveApplicationServers() throws ServerArchipelException{
        // Returns the distinct keys of servers whose ACTIVE is "Y", so several rows sharing a key
        // appear once. The list is created before the query and is empty when no server is active.
        Connection        con  = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet         rs   = null;
        List<String> activeAppServers = new ArrayList<String>();
        try{
            String sqlStatement = " select distinct (A.SERVERKEY)"
                                +" from APPLICATIONSERVER A"
                                +" where A.ACTIVE = 'Y'";
            stmt = con.prepareStatement(sqlStatement);
            rs = stmt.executeQuery();
            while(rs.next()){
                activeAppServers.add(rs.getString(1));
            }
        }catch(SQLException sqe){
            ExceptionHandlerServer.handle(sqe);
        }finally{
            DbUtils.close(rs,stmt);
        }
        return activeAppServers;      
    }
	
   /**
    * Returns true only if attribute active exists!!!!!
    * @return
    * @throws ServerArchipelException
    */
    private boolean existsActiveAttribute() throws ServerArchipelException {
        // Probes for the column by running a select of it. Any SQLException counts as "column
        // missing", not only an unknown-column error. The probe runs on every call, so
        // createOrStore, the getRegisteredServer variants and getPrepareStatement each pay one
        // query. The result set is not read, and closing the statement releases it.
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "select ASRV.ACTIVE from APPLICATIONSERVER ASRV";
            stmt = conn.prepareStatement(sqlStatement);
            stmt.executeQuery();
        }catch(SQLException sqe){
            return false;
        }finally{
            DbUtils.close(stmt);
        }
    return true;
    }
    
    /**
     * Returns a statement that matches createOrStore's binding. Create uses CREATE, or a
     * five-column insert without ACTIVE. Store uses STORE, or an update whose set clause lacks
     * ACTIVE. On error the handler is called, and if it returns, the result is null.
     */
    @Override
    protected PreparedStatement getPrepareStatement(Connection conn, PersistentObject obj, boolean createOperation) throws ServerArchipelException{
    	boolean existsActiveAttribute = existsActiveAttribute();
        try {
    	if (createOperation){
    		if (!existsActiveAttribute){
    			final String createWithoutActive = "insert into APPLICATIONSERVER\n" +
    			"  (APPLICATIONSERVER_ID,\n" +
    			"   SERVERNAME,\n" +
    			"   SERVERPORT,\n" +
    			"   SERVERKEY,\n" +
    			"   TIMESTAMP)\n" +
    			"values\n" +
    			"  ("+getParams(5)+")";
    			return conn.prepareStatement(createWithoutActive);
    		}else{
    			return conn.prepareStatement(CREATE);
    		}
    	}else{
    		if (!existsActiveAttribute){
    			final String storeWithoutActive = "update APPLICATIONSERVER\n" +
    			"   set SERVERNAME = ?,\n" +
    			"       SERVERPORT = ?,\n" +
    			"       SERVERKEY  = ?,\n" +
    			"       TIMESTAMP  = ?\n" +
    			" where APPLICATIONSERVER_ID = ?";
    			return conn.prepareStatement(storeWithoutActive);
    		}else{
    			return conn.prepareStatement(STORE);
    		}
    	}
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        return null;
    }
    
	/**
	 * Removes every server row whose key equals the fixed key bound below; rows with other keys
	 * are untouched. Errors go to the handler.
	 */
	@Override
	public void deleteAllApplicationServersWithDummyKey() throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try{
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement("delete from APPLICATIONSERVER APP" +
					" where APP.SERVERKEY = ? ");
			stmt.setString(1, "22222120DC0B");
	        stmt.executeUpdate();
		}
		catch(Exception e){
	        ExceptionHandlerServer.handle(e, " ");
		}
		finally{
			DbUtils.close(stmt);
		}
	}

	/**
	 * Changes only SERVERKEY; TIMESTAMP and the other columns keep their values. An unknown ID
	 * updates no row and is not reported.
	 */
	@Override
	public void updateApplicationServerHardwareKey(long applicationServerID, String hardwareKey) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try{
			conn = Transaction.getConnection();
	    	String sqlStatement = "update APPLICATIONSERVER ASRV"+"\n"
	    		+"   set ASRV.SERVERKEY = ?"+"\n"
	    		+" where ASRV.APPLICATIONSERVER_ID = ?";
	    	stmt = conn.prepareStatement(sqlStatement);
		    int index = 1;
		    stmt.setString(index++, hardwareKey);
		    stmt.setLong(index++, applicationServerID);
		    stmt.executeUpdate();			
		}catch(SQLException sqle){
	        ExceptionHandlerServer.handle(sqle);
	        return;
	    }finally{
	        DbUtils.close(stmt);
	    }		
	}

	/**
	 * Each accepted property name maps to a column of APPLICATIONSERVER, and any name not listed
	 * throws IllegalArgumentException. A null property throws a NullPointerException from equals.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("APPLICATIONSERVER_ID")) return "APPLICATIONSERVER_ID";
		else if (property.equals("SERVERNAME")) return "SERVERNAME";
		else if (property.equals("SERVERORT"))  return "SERVERPORT";
		else if (property.equals("SERVERKEY"))  return "SERVERKEY";
		else if (property.equals("TIMESTAMP"))  return "TIMESTAMP";
		else if (property.equals("ACTIVE"))		return "ACTIVE";
		else throw new IllegalArgumentException("Wrong column property " + property);

	}
}
