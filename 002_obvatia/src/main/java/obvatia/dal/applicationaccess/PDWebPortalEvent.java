/*
 * Maps WebPortalEvent objects to the WEBPORTALEVENT table and reads them back in several list
 * forms. The instance initializer builds the fixed insert, update, delete, select and lock
 * statements for the base delegate, and loadInfo and createOrStore bind or read columns in exactly
 * the order those strings list them. The list queries (getCollection, dynamicGetCollection,
 * getActiveWebUserSessions) join customer, dialog and event type data, bind the current session
 * language first and read results by position. The two mobile-app methods find or create a web
 * user session, load the web user for its plant, and then write an event through create.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.WebEventType;
import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.bl.applicationaccess.WebPortalEvent;
import obvatia.bl.applicationaccess.WebUserSession;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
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
public final class PDWebPortalEvent
    extends PersistenceDelegate<WebPortalEvent>
    implements IPDWebPortalEvent
{

	/**
	 * Used by both mobile-app methods to persist a newly built WebUserSession.
	 */
	private HelperService helperService ;
	
	/**
	 * Used only to record the selected customer on an existing session in
	 * createWebPortalEventForMobileApp.
	 */
	private IPDWEBUser pdWEBUser;
    
	/**
	 * Looks up an existing session for a customer before the mobile-app method falls back to
	 * creating one.
	 */
	private IPDWebUserSession pdWebUserSession;


	/**
     * Initializes the constant SQL statements
     */
    {
        // Runs for every instance before the constructor body and fills the statement fields of
        // the PersistenceDelegate base, so the SQL is in place before any create, store, load or
        // lock call.
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();

        // Pairs visible column 2 with DLG.DIALOGTYPE as an additional column; dynamicGetCollection
        // reads a dialog type as its first column after the ID when extraColumns[0] is set.
        additionalColumnsByRowNum = new Object[][]{
            { 2, "DLG.DIALOGTYPE" },
        };
    }

    /**
    *   This method creates a new instance of the Persistance Delegate class
    */
    public PDWebPortalEvent() { }

    /**
     *
     * switch is used to identify what column user has clicked to order by
     *
     */
    public String getDBColumnNameByIndex(int rowNum)
    {
        // Maps a clicked list column index to its SQL sort expression; the aliases wpe, we, c,
        // DLG, wmd and wu come from the FROM clause in dynamicGetCollection. Any index outside 0
        // to 7 gives an empty string.
        switch (rowNum) {
        case 0:
        	return "wpe.sessionnumber";
        case 1:
            return "wpe.timestamp";
        case 2:
            // The sort expression for column 2 is a scalar subquery with its own ? placeholder for
            // the language ID, falling back to the dialog's English description when no
            // translation exists.
            return "(SELECT nvl(wmdd.description, DLG.endescription)\n"
                      + "          FROM webmenudialog_desc wmdd\n"
                      + "         WHERE wmdd.webmenudialog_id = wmd.webmenudialog_id\n"
                      + "           AND wmdd.language_id = ?)";
        case 3:
            return "we.description";
        case 4:
            return "c.name";
        case 5:
            return "c.customernumber";
        case 6:
            return "wpe.details";
        case 7:
        	return "wu.loginname";

        default:
            return "";
        }
    }

    /**
     * Maps a bean property name to a column for building conditions. A null property throws
     * NullPointerException from equals, and an unknown name throws IllegalArgumentException. The
     * wu alias is joined only in dynamicGetCollection, so loginName and plant fit that query
     * alone.
     */
    public String getDBColumnByProperty(String property)
    {
    	if (property.equals("sessionNumber"))
    		return "wpe.sessionnumber";
    	if (property.equals("webEventType"))
    		return "wpe.webeventtype_id";
    	if (property.equals("webEventTypeDesc"))
    		return "we.description";
    	if (property.equals("webUser"))
    		return "wpe.webuser_id";
    	if (property.equals("eventDate"))
    		return "wpe.eventDate";
    	if (property.equals("customer"))
    		return "wpe.customer_link_id";
    	if (property.equals("customerNumber"))
    		return "c.customernumber";
    	if (property.equals("customerName"))
    		return "c.name";
    	if (property.equals("webMenuDialog"))
    		return "wpe.webmenudialog_id";
    	if (property.equals("details"))
    		return "wpe.details";
    	if (property.equals("loginName"))
    		return "wu.loginname";
    	if (property.equals("plant"))
    		return "wu.plant_id";
    	
    	throw new IllegalArgumentException("Wrong column property " + property);
    }

	/**
	 *
	 * retrieves from ResultSet and sets up a WebPortalEvent object
	 *
	 * @param stmt - SQL query to retrieve field values from database
	 * @param po - WebPortalEvent object to be filled
	 * @exception Exception is thrown if some database fault occurred
	 */
	public void loadInfo(PreparedStatement stmt, WebPortalEvent po)
	    throws Exception
	{	
		// Position 1 is the only placeholder in LOAD, the event ID.
		int index = 1;
		WebPortalEvent webportalevent = (WebPortalEvent) po;

	    ResultSet rs = null;

	    try {
	        stmt.setLong(index, webportalevent.getID());
	        rs = stmt.executeQuery();
	        if (rs.next()) {
	            // Restarts at column 2 to skip WEBPORTALEVENT_ID, so reads follow the LOAD column
	            // order from EVENTDATE through TIMESTAMP.
	            index = 2;
	            webportalevent.setEventDate(rs.getDate(index++));
	            webportalevent.setSessionNumber(rs.getLong(index++));
	            webportalevent.setPlant(new Plant(rs.getLong(index++)));
	            webportalevent.setWebUser(new WEBUser(rs.getLong(index++)));
	            // getLong returns 0 for SQL NULL, so wasNull must be checked right after this read
	            // to tell a missing customer from ID 0.
	            long customerLinkID = rs.getLong(index++);
	            if(rs.wasNull()){
	            	webportalevent.setCustomer(null);
		        }else{
		        	webportalevent.setCustomer(new Customer(customerLinkID));
		        }
	            webportalevent.setWebEventType(new WebEventType(rs.getLong(index++)));
	            // Same NULL check for the optional menu dialog; a NULL link leaves the event with
	            // no dialog.
	            long webMenuDialogID = rs.getLong(index++);
	            if(rs.wasNull()){
	            	webportalevent.setWebMenuDialog(null);
		        }else{
		        	webportalevent.setWebMenuDialog(new WebMenuDialog(webMenuDialogID));
		        }
	            webportalevent.setDetails(rs.getString(index++));
	            webportalevent.setSystemUserID(rs.getLong(index++));
	            webportalevent.setTimestamp(rs.getTimestamp(index++));

	        } else {
	            // raise the 100 (NDF) OracleException directly
	            throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
	        }
	    } finally {
	        // Only the result set is closed here; the statement belongs to the caller.
	        DbUtils.close(rs);
	    }
	}


	/**
	 * Loads the full linked menu dialog through genericLoadInfo when the event has one; an event
	 * without a dialog is left unchanged, and no other linked object is loaded here.
	 */
	public void loadDetails(WebPortalEvent po) throws ServerArchipelException
	{
        WebPortalEvent webportalevent = (WebPortalEvent) po;

        if (webportalevent.getWebMenuDialog() != null) {
            genericLoadInfo(webportalevent.getWebMenuDialog());
        }

	}

	/**
	 *
	 * method is used for creating or storing given WebPortalEvent
	 *
	 * @param stmt - SQL statement
	 * @param po - WebPortalEvent to be created or stored
	 * @param sysUserID - identifier of the system user performing the change
	 * @param createOperation - boolean value indicates if creating or storing should be used
	 * @return - ID of the created WebPortalEvent, 0 when storing
	 * @exception Exception is thrown if some database fault occurred or if
	 *  the object to be stored was not found
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po,
                              long sysUserID, boolean createOperation)
	    throws Exception
	{
		// Stays 0 for a store, which is the value returned in that case.
		long id = 0;
		int index = 1;
		WebPortalEvent webportalevent = (WebPortalEvent) po;

	    // set values for fields
	    if (createOperation) {
	        try {
	            // Any failure to get the next table ID becomes an SQLException carrying the
	            // localized message, and the original exception is dropped.
	            id = getTableNextID(Transaction.getConnection(), "WEBPORTALEVENT");
	        } catch (Exception ex) {
	            throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
	        }
	        webportalevent.setID(id);
	        // On insert the ID fills position 1, so EVENTDATE goes to 2 and TIMESTAMP to 11,
	        // matching the 11 placeholders in CREATE; on update EVENTDATE starts at 1.
	        stmt.setLong(index++, webportalevent.getID());
	    }
        stmt.setDate(index++, webportalevent.getEventDate());
        stmt.setLong(index++, webportalevent.getSessionNumber());
        // Plant, web user and web event type must be set, since their getters are dereferenced
        // with no null check; customer and menu dialog may be null.
        stmt.setLong(index++, webportalevent.getPlant().getID());
        stmt.setLong(index++, webportalevent.getWebUser().getID());
        if(webportalevent.getCustomer() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        }else
        {
            stmt.setLong(index++, webportalevent.getCustomer().getID());
        }
        stmt.setLong(index++, webportalevent.getWebEventType().getID());
        if(webportalevent.getWebMenuDialog() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        }else
        {
            stmt.setLong(index++, webportalevent.getWebMenuDialog().getID());
        }
        String hlp = webportalevent.getDetails();
        // Details are cut to the first 1000 characters, so a 1500-character text is stored as
        // characters 0 to 999; null is bound as is.
        if (hlp != null && hlp.length() > 1000) {
        	hlp = hlp.substring(0, 1000);
        }
        stmt.setString(index++, hlp);
        stmt.setLong(index++, sysUserID);
        // The row timestamp is always the current server time, not a value from the object;
        // LOCK_AND_GET_UPD_INFO reads SYSTEMUSER_ID and TIMESTAMP back.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation) {
            // For an update the ID goes last, at position 11, into the WHERE clause of STORE.
            stmt.setLong(index++, po.getID());
        }

        int rows = stmt.executeUpdate();
        // Zero rows on update means the row no longer exists and is reported as NO_DATA_FOUND; the
        // insert row count is not checked.
        if(!createOperation && rows == 0)
        {
            //fail_70 (A BO has been updated by another user)
            // raise the 100 (NDF) OracleException directly
            throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
        }

        return id;
	}

	public long create(PreparedStatement stmt, WebPortalEvent po, long sysUserID)
	    throws Exception
	{
	    return createOrStore(stmt, po, sysUserID, true);
	}

	public void store(PreparedStatement stmt, WebPortalEvent po,
                      long sysUserID)
	    throws Exception
	{
	    createOrStore(stmt, po, sysUserID, false);
	}
	
	/**
	 * Method gets last web active timestamp
	 * 
	 * @param wearerID - wearers identifier
	 * 
	 * @return long timestamp last active time
	 * 
	 * @throws ServerArchipelException
	 */
	public long getLastWebActiveTimestamp(long wearerID) throws ServerArchipelException
	{
		long lastWebActiveTimestampLong = -1;
		
		// The 0=0 predicate gives a valid WHERE clause to which conditions can be joined with AND.
		String sqlString = "select MAX(wpe.EVENTDATE) from WEBPORTALEVENT wpe where 0=0";
		
		SelectionCriteria sc = new SelectionCriteria();

		sc.addCondition("wpe.WEARER_ID", 1, Long.valueOf(wearerID), 9);
		
		// Takes the latest EVENTDATE for the wearer and converts it to a long through ABSUtil; the
		// -1 above is always overwritten by this result.
		lastWebActiveTimestampLong = ABSUtil.fromTimestampToLong((Timestamp) selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc));
		
		return lastWebActiveTimestampLong;
	}

	/*
		Method returns string used as SELECT SQL statement to retrieve single object WebPortalEvent
	*/
	private static String getSQLSelectOneRecord()
	{
		// Column order here is the read order in loadInfo: ID, EVENTDATE, SESSIONNUMBER, PLANT_ID,
		// WEBUSER_ID, CUSTOMER_LINK_ID, WEBEVENTTYPE_ID, WEBMENUDIALOG_ID, DETAILS, SYSTEMUSER_ID,
		// TIMESTAMP.
		return " select WEBPORTALEVENT_ID, EVENTDATE, SESSIONNUMBER, PLANT_ID, WEBUSER_ID, CUSTOMER_LINK_ID, WEBEVENTTYPE_ID, WEBMENUDIALOG_ID, DETAILS, SYSTEMUSER_ID, TIMESTAMP  from WEBPORTALEVENT  where WEBPORTALEVENT_ID = ? ";
	}

	/*
		Method returns string used as INSERT SQL statement for WebPortalEvent
	*/
	private static String getSQLInsert()
	{
		// The 11 placeholders are bound by createOrStore with create set, in this column order.
		return " insert into WEBPORTALEVENT  (WEBPORTALEVENT_ID, EVENTDATE, SESSIONNUMBER, PLANT_ID, WEBUSER_ID, CUSTOMER_LINK_ID, WEBEVENTTYPE_ID, WEBMENUDIALOG_ID, DETAILS, SYSTEMUSER_ID, TIMESTAMP )  values ( " + getParams(11) + " )";
	}

	/*
		Method returns string used as UPDATE SQL statement for WebPortalEvent
	*/
	private static String getSQLUpdate()
	{
		// Ten SET placeholders followed by the ID; createOrStore binds the ID last when storing.
		return " update WEBPORTALEVENT  set  EVENTDATE = ?, SESSIONNUMBER = ?, PLANT_ID = ?, WEBUSER_ID = ?, CUSTOMER_LINK_ID = ?, WEBEVENTTYPE_ID = ?, WEBMENUDIALOG_ID = ?, DETAILS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where WEBPORTALEVENT_ID = ? ";
	}

	/*
		Method returns string used as DELETE SQL statement for WebPortalEvent
	*/
	private static String getSQLDelete()
	{
		return " delete from WEBPORTALEVENT where WEBPORTALEVENT_ID = ? ";
	}

	/*
		Method returns string used as SELECT FOR UPDATE SQL statement to get object details
	*/
	private static String getLockAndGetUpdateInfo()
	{
		// FOR UPDATE locks the row until the transaction ends while its change information is
		// read.
		return " select SYSTEMUSER_ID, TIMESTAMP from WEBPORTALEVENT where WEBPORTALEVENT_ID = ? for update ";
	}


    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        int index;

        try{
            // The language placeholder in the description subquery is the first ? in the
            // statement, so it is bound at position 1 and criteria start at 2. Dialogs are
            // inner-joined inside the outer join, so events without a menu dialog still appear,
            // with NULL dialog columns.
            String sqlStatement = " SELECT wpe.webportalevent_id, wpe.timestamp, wpe.webeventtype_id, we.description \n"
            + "       , wpe.customer_link_id, c.customernumber, c.name \n"
            + "       , WPE.WEBMENUDIALOG_ID, DLG.DIALOGTYPE \n"
            + "       , (SELECT nvl(wmdd.description, DLG.endescription) FROM webmenudialog_desc wmdd \n"
            + "          WHERE wmdd.webmenudialog_id = wmd.webmenudialog_id AND wmdd.language_id = ?) \n"
            + "       , wpe.details \n"
            + " FROM WEBPORTALEVENT wpe "
            + "        LEFT OUTER JOIN customer c ON wpe.customer_link_id = c.customer_id\n"
            + "        LEFT OUTER JOIN webmenudialog wmd \n"
            + "             JOIN dialogs dlg ON dlg.dialog_id = wmd.dialog_id \n"
            + "        ON wpe.webmenudialog_id = wmd.webmenudialog_id \n"
            + "      , webeventtype we \n"
            + " WHERE wpe.webeventtype_id = we.webeventtype_id ";

            String sqlWhere = getSQLWhere(sc);

            // A null WHERE fragment means no criteria, and then no criteria variables are bound
            // either.
            if(sqlWhere != null){
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement( sqlStatement );

            index = 1;

            Language language = getSession().getCurrentLanguage();
            stmt.setLong(index++, language.getID());

            if(sqlWhere != null){
                doBindVariables(index, stmt, sc);
            }

            rs = stmt.executeQuery();

            // The fetch size is only an initial capacity hint; the list grows as rows are added.
            al = new ArrayList(rs.getFetchSize());

            WebPortalEvent webportalevent = null;
            while(rs.next()){
                index = 1;
                webportalevent = new WebPortalEvent(rs.getLong(index++));
                webportalevent.setTimestamp(rs.getTimestamp(index++));
                webportalevent.setWebEventType(new WebEventType(rs.getLong(index++)));
                webportalevent.getWebEventType().setDescription(rs.getString(index++));

            	// Result columns are 1 ID, 2 timestamp, 3 type ID, 4 type description, 5 customer
            	// link, 6 number, 7 name, 8 dialog ID, 9 dialog type, 10 dialog description, 11
            	// details.
            	long id = rs.getLong(index++);
		        if(!rs.wasNull()){
		            webportalevent.setCustomer(new Customer(id));
		            webportalevent.getCustomer().setNumber(rs.getLong(index++));
		        	webportalevent.getCustomer().setName(rs.getString(index++));
                } else {
                    webportalevent.setCustomer(null);
                    // With no customer, columns 6 and 7 are skipped by advancing the index twice,
                    // so details are still read from column 11.
                    index++;
                    index++;
                }
            	
		        id = rs.getLong(index++);
		        if(!rs.wasNull()){
        	        webportalevent.setWebMenuDialog( new WebMenuDialog(id) );
                    webportalevent.getWebMenuDialog().setDialog(new Dialogs());
        	        webportalevent.getWebMenuDialog().getDialog().setDialogType(rs.getInt(index++));
            	    // The description is stored under the session's current language, the same one
            	    // bound to the subquery.
            	    webportalevent.getWebMenuDialog().addDescription(new DescriptionObject('X', language, rs.getString(index++)));
                } else {
                    // With no dialog, columns 9 and 10 are skipped so the details column stays
                    // aligned.
                    index++;
                    index++;
                }

            	
                webportalevent.setDetails(rs.getString(index++));
                al.add(webportalevent);
            }

        }catch (Exception e){
            // Errors go to ExceptionHandlerServer; if it returns normally, the list built so far
            // is returned, or null when the failure came before the list was made.
            ExceptionHandlerServer.handle(e);
        }finally{
            try{
                DbUtils.close(rs , stmt);
            }catch(Exception e){
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }

    /**
     * getCollection with dynamically selected columns.
     *
     */
    public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {
        	    // Only the FROM and WHERE part is built here; prepareDynamicSql adds the select
        	    // list. Unlike getCollection, webuser is inner-joined as wu, so events whose user
        	    // has no webuser row are left out.
        	    String fromAndWhereClause = " FROM WEBPORTALEVENT wpe "
        	                              + "        LEFT OUTER JOIN customer c ON wpe.customer_link_id = c.customer_id\n"
        	                              + "        LEFT OUTER JOIN webmenudialog wmd \n"
        	                              + "             JOIN dialogs dlg ON dlg.dialog_id = wmd.dialog_id \n"
        	                              + "        ON wpe.webmenudialog_id = wmd.webmenudialog_id \n"
        	                              + "\t\t\t\t JOIN webuser wu on wpe.webuser_id = wu.webuser_id \n"
        	                              + "      , webeventtype we \n"
        	                              + " WHERE wpe.webeventtype_id = we.webeventtype_id ";

        		//if VisibleColumn 8 or 9 is requested then VisibleColumn 1 has to be added as well
            	if ((sc.getVisibleColumns().contains(8) || sc.getVisibleColumns().contains(9)) &&
            			!sc.getVisibleColumns().contains(1)) {
            		// Adds column 1 to the caller's SelectionCriteria itself, so the change
            		// remains after this call.
            		sc.getVisibleColumns().add(1);
            	}
        		
            	String sqlWhere = getSQLWhere(sc);
            	if (sqlWhere != null) {
            		fromAndWhereClause += " AND " + sqlWhere;
            	}

            // Flags for the ten standard columns; only indexes 0 to 7 are read below.
            boolean[] columns = getVisibleColumns(sc, 10);
            boolean[] extraColumns = getVisibleAdditionalColumns(sc);
            
            String sqlToExecute =
                persistenceDelegateHelper.prepareDynamicSql(
                    sc, fromAndWhereClause, "wpe.webportalevent_id", "wpe.webportalevent_id", this);

            stmt = con.prepareStatement(sqlToExecute);

            int index = 1;
            Language language = getSession().getCurrentLanguage();

            //the language bind variable belongs to VisibleColumn 2 (dialog description),
            //so it is needed only if that column is visible
            if (columns[2] && !isCountSelect(sc)) {
                stmt.setLong(index++, language.getID());
            }

            if(sqlWhere != null){
                doBindVariables(index, stmt, sc);
            }

            // Bind order is language, then criteria, then the row-load variables, matching the
            // placeholder order in the built SQL.
            doBindRowLoadVariables(stmt, sc);

            rs = stmt.executeQuery();

            al = new ArrayList(rs.getFetchSize());

            // In count mode the single count row is returned as one Long; if no row comes back,
            // the loop below finds none and the list is empty.
            if (isCountSelect(sc)) {
                if (rs.next()) {
                    al.add(Long.valueOf(rs.getLong(1)));
                    return al;
                }
            }

            WebPortalEvent wpe = null;
            int idx;
            while (rs.next()) {
            	idx = 1;
            	// Column 1 is always the event ID, the key passed to prepareDynamicSql.
            	long id = rs.getLong(idx++);
            	wpe = new	WebPortalEvent(id);

            	// Columns are read in a fixed order (dialog type, then visible columns 0 to 7),
            	// which must match the select list order from prepareDynamicSql. A NULL dialog
            	// type is stored as -1.
            	if (extraColumns[0]) {
            		wpe.setWebMenuDialog( new WebMenuDialog());
            		wpe.getWebMenuDialog().setDialog(new Dialogs());
            		int type = rs.getInt(idx++);
            		if(!rs.wasNull()){
        		        wpe.getWebMenuDialog().getDialog().setDialogType(type);
            		}else{
            			wpe.getWebMenuDialog().getDialog().setDialogType(-1);
            		}
            	}

            	if (columns[0]) {
            		wpe.setSessionNumber(rs.getLong(idx++));
            	}

            	if (columns[1]) {
            		wpe.setTimestamp(rs.getTimestamp(idx++));
            	}

            	// The description is attached to the menu dialog created in the dialog-type step;
            	// NULL descriptions add nothing.
            	if (columns[2]) {
            		String desc = rs.getString(idx++);
        		    if(!rs.wasNull()){
        			    wpe.getWebMenuDialog().addDescription(new DescriptionObject('X', language, desc));
        			}
            	}

            	if (columns[3]) {
            		wpe.setWebEventType(new WebEventType());
            		wpe.getWebEventType().setDescription(rs.getString(idx++));
            	}

            	// The customer is created by whichever of name or number is non-null first and
            	// carries no ID; if both are NULL the event has no customer.
            	if (columns[4]) {
            		String name = rs.getString(idx++);
        		    if(!rs.wasNull()){
        			    if(wpe.getCustomer() == null){
        				    wpe.setCustomer(new Customer());
        				}
                        wpe.getCustomer().setName(name);
                    }
            	}
            	
            	if (columns[5]) {
            		long number = rs.getLong(idx++);
        		    if(!rs.wasNull()){
        			    if(wpe.getCustomer() == null){
        				    wpe.setCustomer(new Customer());
        				}
                        wpe.getCustomer().setNumber(number);
                    }
            	}
            	

            	if (columns[6]) {
            		wpe.setDetails(rs.getString(idx++));
            	}
            	
            	if (columns[7]) {
            		// Only the login name is filled on this web user; its ID is not selected.
            		wpe.setWebUser(new WEBUser());
            		wpe.getWebUser().setLoginName(rs.getString(idx++));
            	}

            	al.add(wpe);

            }
        }catch (Exception e){
            ExceptionHandlerServer.handle(e);
        }finally{
            try{
                DbUtils.close(rs , stmt);
            }catch(Exception e){
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }
    
/**
	 * this method used to get the last event of each active web user session,
	 * optionally restricted to the current plant
	 *
	 * @return ArrayList, a set of WebPortalEvent objects
	 * @throws ServerArchipelException
	 */
	
    public ArrayList getActiveWebUserSessions(boolean onlyCurrentPlant)
	    throws ServerArchipelException
	{
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList ret = null;
	    int idx = 1;

	    try {
	        // The lastevent subquery picks the highest event ID per session number that has a
	        // webusersession row, and the join keeps only that event per session. Only users with
	        // a login time and no logout time are listed, newest session first. The language ? in
	        // the select list comes before the optional plant ? in the WHERE clause.
	        String sqlStatement = " SELECT wpe.webportalevent_id, wpe.sessionnumber, wpe.webuser_id, wusr.Lastinlogtimestamp, wusr.loginname \n"
	                     		+ "       , we.webeventtype_id, we.description \n"
	                     		+ "       , wpe.timestamp \n"
	                     		+ "       , wpe.customer_link_id, c.customernumber, c.name \n"
	                     		+ "       , wusr.plant_id, plnt.name \n"
	                     		+ "       , WPE.WEBMENUDIALOG_ID, DLG.DIALOGTYPE \n"
	                     		+ "       , (SELECT nvl(wmdd.description, DLG.endescription) FROM webmenudialog_desc wmdd \n"
	                     		+ "          WHERE wmdd.webmenudialog_id = wmd.webmenudialog_id AND wmdd.language_id = ?) \n"
	                     		+ " FROM webportalevent wpe \n"
	                     		+ "        LEFT OUTER JOIN customer_link c ON wpe.customer_link_id = c.customer_link_id \n"
	                     		+ "        LEFT OUTER JOIN webmenudialog wmd \n"
	                     		+ "             JOIN dialogs dlg ON dlg.dialog_id = wmd.dialog_id \n"
	                     		+ "        ON wpe.webmenudialog_id = wmd.webmenudialog_id \n"
	                     		+ "     , webeventtype we, \n"
	                     		+ "     webuser wusr, plant plnt, webusersession wses \n"
	                     		+ "     , (SELECT MAX(wpex.webportalevent_id) webportalevent_id, wpex.sessionnumber \n"
	                     		+ "        FROM webportalevent wpex, webusersession wsesx \n"
	                     		+ "        WHERE wpex.sessionnumber = wsesx.webusersession_id \n"
	                     		+ "        GROUP BY wpex.sessionnumber) lastevent \n"
	                     		+ " WHERE wpe.webeventtype_id = we.webeventtype_id \n"
	                     		+ "      AND wusr.webuser_id = wpe.webuser_id \n"
	                     		+ "      AND wusr.plant_id = plnt.plant_id \n"
	                     		+ ((onlyCurrentPlant) ? " and wusr.plant_id = ? " : " ")
	                     		+ "      AND wusr.LASTINLOGTIMESTAMP IS NOT NULL \n"
	                     		+ "      AND wusr.LASTLOGOUTTIMESTAMP IS NULL \n" 
	                     		+ "      AND wpe.sessionnumber = wses.webusersession_id \n"
	                     		+ "      AND wpe.webportalevent_id = lastevent.webportalevent_id \n"
	                     		+ " ORDER BY wpe.sessionnumber DESC, wpe.webportalevent_id DESC ";

	        stmt = con.prepareStatement( sqlStatement );

	        Language language = getSession().getCurrentLanguage();
            idx = 1;
	        stmt.setLong(idx++, language.getID());
	        if (onlyCurrentPlant) {
	          // The plant comes from the session's current business unit and is bound only when
	          // the plant filter was added to the SQL.
	          stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getPlant().getID());
	        }
	        rs = stmt.executeQuery();

	        ret = new ArrayList();

	        WebPortalEvent wpe = null;
	        long id;
	        while (rs.next()) {
	        	idx = 1;

	        	// Columns are 1 ID, 2 session, 3 user ID, 4 last login, 5 login name, 6 type ID, 7
	        	// type description, 8 timestamp, 9 to 11 customer, 12 and 13 plant, 14 to 16
	        	// dialog.
	        	wpe = new WebPortalEvent(rs.getLong(idx++));
	        	wpe.setSessionNumber(rs.getLong(idx++));
	        	
	        	wpe.setWebUser(new WEBUser(rs.getLong(idx++)));
	        	wpe.getWebUser().setLastinLogTimestamp(rs.getTimestamp(idx++));
	        	wpe.getWebUser().setLoginName(rs.getString(idx++));

	        	wpe.setWebEventType(new WebEventType(rs.getLong(idx++)));
	        	wpe.getWebEventType().setDescription(rs.getString(idx++));
	        	
            	wpe.setTimestamp(rs.getTimestamp(idx++));

            	id = rs.getLong(idx++);
		        if(!rs.wasNull()){
		            wpe.setCustomer(new Customer(id));
		            wpe.getCustomer().setNumber(rs.getLong(idx++));
		        	wpe.getCustomer().setName(rs.getString(idx++));
                } else {
		            // With no customer, columns 10 and 11 are skipped so the plant is still read
		            // from 12.
		            idx++;
		            idx++;
                }
            	
            	// The plant is set on the web user, not on the event.
            	wpe.getWebUser().setPlant(new Plant(rs.getLong(idx++)));
            	wpe.getWebUser().getPlant().setName(rs.getString(idx++));
            	
            	id = rs.getLong(idx++);
		        if(!rs.wasNull()){
        	        wpe.setWebMenuDialog( new WebMenuDialog(id) );
                    wpe.getWebMenuDialog().setDialog(new Dialogs());
        	        wpe.getWebMenuDialog().getDialog().setDialogType(rs.getInt(idx++));
            	    wpe.getWebMenuDialog().addDescription(new DescriptionObject('X', language, rs.getString(idx++)));
                } else {
                    // With no dialog, columns 15 and 16 are skipped.
                    idx++;
                    idx++;
                }
	        	
	        	ret.add(wpe);
	        }
	    }catch (Exception e){
	        ExceptionHandlerServer.handle(e);
	    }finally{
	        DbUtils.close(rs , stmt);
	    }
	    
	    return ret;
	}
    
    

	public long createWebPortalEventForMobileApp(long webUserID, long customerID, WebEventType webEventType, String details) throws ServerArchipelException {
		
		// Remains -1 when any step fails, which callers get back instead of an ID.
		long wpeID = -1;
		try{
			
			//get webusersession 
	        WebUserSession webUserSession = pdWebUserSession.getFirstWebuserSessionForCustomer(customerID);
	        
	        //set currently selected customer
	        if(webUserSession != null){
	        	// An existing session for the customer gets that customer marked as selected on
	        	// it.
	        	pdWEBUser.webUserCustomerSelected(webUserSession.getID(),customerID);
	        }else{
	        	logger.debug("could not find webUserSession for custID = " + customerID);
	        }
	        
	        //if no session was found create empty web user session
	        if(webUserSession == null){
	        	webUserSession = new WebUserSession();
	        	// A new session uses the current time in milliseconds as its web session ID and is
	        	// tied to the customer.
	        	webUserSession.setWebSessionID(String.valueOf(System.currentTimeMillis()));
	        	webUserSession.setCustomer(new Customer(customerID));
	        	helperService.genericCreate(webUserSession);
	        }
	        
	        if (webUserSession != null) {
	    	    WEBUser webUser = new WEBUser(webUserID);
	    	    // The web user is loaded so that its plant can be copied onto the event.
	    	    genericLoadInfo(webUser);
	    	    WebPortalEvent wpe = new WebPortalEvent();
	          // A customer ID of 0 or less leaves the event with no customer.
	          wpe.setCustomer((customerID>0 ? new Customer(customerID) : null));
	          wpe.setDetails(details);
	          wpe.setEventDate(new Date(System.currentTimeMillis()));
	          wpe.setPlant(webUser.getPlant());
	          wpe.setSessionNumber(webUserSession.getID());
	          wpe.setWebEventType(webEventType);
	          wpe.setWebMenuDialog(null);
	          wpe.setWebUser(webUser);
	          // The ID is read back from the event after the create call.
	          create(wpe);
	          wpeID = wpe.getID();
	        }
     	}catch(Exception e){
     		ExceptionHandlerServer.handle(e);
     		// Errors are handled and logged, and the debug line below is still written, showing -1
     		// after a failure.
     		logger.debug("ERR:  Cannot create WebPortalEvent for customer " + customerID);
     	}
     	logger.debug("created WebPortalEvent, wpeID = " + wpeID);
     	return wpeID;
	}



	public long createWebPortalEventForSITagMobileApp(long webUserID, WebEventType webEventType, String details) throws ServerArchipelException {
		// Remains -1 if creating the session or the event fails.
		long wpeID = -1;
		try{
				
			//create empty webusersession
	       	WebUserSession webUserSession = new WebUserSession();
	       	webUserSession.setWebSessionID(String.valueOf(System.currentTimeMillis()));
	       	helperService.genericCreate(webUserSession);
	        
	        if (webUserSession != null) {
	    	    WEBUser webUser = new WEBUser(webUserID);
	    	    genericLoadInfo(webUser);
	    	    WebPortalEvent wpe = new WebPortalEvent();
	          wpe.setDetails(details);
	          wpe.setEventDate(new Date(System.currentTimeMillis()));
	          wpe.setPlant(webUser.getPlant());
	          wpe.setSessionNumber(webUserSession.getID());
	          wpe.setWebEventType(webEventType);
	          wpe.setWebMenuDialog(null);
	          wpe.setWebUser(webUser);
	          create(wpe);
	          wpeID = wpe.getID();
	        }
     	}catch(Exception e){
     		ExceptionHandlerServer.handle(e);
     	}
     	return wpeID;
	}

}
