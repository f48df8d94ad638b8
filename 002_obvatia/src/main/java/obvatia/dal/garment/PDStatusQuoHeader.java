/*
 * Reads and writes STATUSQUOHEADER rows and their linked detail data over the connection of the
 * current Transaction. The constructor fills the inherited CREATE, STORE, LOAD and REMOVE
 * statements, and loadInfo and createOrStore bind their parameters in that same column order.
 * getCollection, existsStatusQuoForDate, getAllYearsWeeksForSQType and getLastSQForSQType query
 * headers by criteria or by period. duplicateStatusQuoHeaderLines copies detail lines from one
 * header to another. The remove hook undoes lease, commission and circulation effects, and the
 * store hook copies the header's year and week onto its item-circulation lines. Most methods pass
 * exceptions to ExceptionHandlerServer.handle and then return null, -1, a partial list or nothing.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Spring repository for StatusQuoHeader; the generic argument ties the inherited load, create,
 * store and remove flow to this entity type.
 */
@Repository
public final class PDStatusQuoHeader extends PersistenceDelegate<StatusQuoHeader> implements IPDStatusQuoHeader  {
/**
 * Used only by updateUniqueItemForLease, to move a unique item that was customer-owned back into
 * customer-related stock.
 */
private StockRoomService stockRoomService; 
/**
 * Used only by updateUniqueItemForLease, to persist the recalculated residual value of a unique
 * item.
 */
private IPDUniqueItem pdUniqueItem;

  /** Constructor */
  public PDStatusQuoHeader()  {
  	// Prepared INSERT statement
    CREATE  =  "insert into STATUSQUOHEADER " +
                  "(statusquoheader_id, processbusinessunit_id, invoicebusinessunit_id, statusquodate, statusquotype, totalquantity " +
                  "\t, year, week, month, systemuser_id, timestamp, subtype, abslogprocessjob_id) values (" + getParams(13) + ")";   
    
    // Prepared UPDATE statement
    STORE = "update STATUSQUOHEADER set " +
              "processbusinessunit_id = ?, invoicebusinessunit_id = ?, statusquodate = ?, statusquotype = ?, " +
              " \ttotalquantity = ?, year = ?, week = ?, month = ?, systemuser_id = ?, timestamp = ?, subtype = ?, abslogprocessjob_id = ? " +
              "  where statusquoheader_id = ?";
    
    // Prepared SELECT statement 
    LOAD =  "select statusquoheader_id, processbusinessunit_id, invoicebusinessunit_id, statusquodate, statusquotype, totalquantity " +
                  "\t, year, week, month, systemuser_id, timestamp, subtype, abslogprocessjob_id from STATUSQUOHEADER where statusquoheader_id = ? ";
    // Prepared DELETE statement
    REMOVE =  "delete from STATUSQUOHEADER where statusquoheader_id = ?"; 
  }

  /**
  * Method for Collection retrieval.
  * Constructs the final SELECT SQL statement with the specified Selection Criteria,
  * executes the SQL query, sets all properties of every single selected object and
  * puts this object into the result Collection.
  *
  * @param SelectionCriteria sc
  * @return Collection
  * @throws ServerArchipelException
  */
  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
    
    // The connection belongs to the current Transaction; the finally block closes only the result
    // set and statement and leaves the connection open.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs           = null;
    // Stays null if the failure happens before the list is created, so the caller can get null
    // rather than an empty list.
    ArrayList al = null;
    try {
    
      // The inner join on the invoice business unit means headers with a null invoice business
      // unit are never returned; column 12 is the BUSINESSUNIT description, so the column numbers
      // here differ from the LOAD statement.
      String sqlStatement =
    
        " SELECT A.STATUSQUOHEADER_ID," +
        "A.PROCESSBUSINESSUNIT_ID,A.INVOICEBUSINESSUNIT_ID,A.STATUSQUODATE, " +
        "A.STATUSQUOTYPE,A.TOTALQUANTITY,A.YEAR,A.WEEK,A.MONTH,A.SYSTEMUSER_ID,A.TIMESTAMP, B.DESCRIPTION, A.SUBTYPE, A.ABSLOGPROCESSJOB_ID" +
        " FROM STATUSQUOHEADER A, BUSINESSUNIT B" +
        " WHERE A.INVOICEBUSINESSUNIT_ID = B.BUSINESSUNIT_ID ";
    
       
      // The inherited getSQLWhere turns the criteria into a where fragment; null means the
      // criteria add no filter.
      String sqlWhere = getSQLWhere(sc);

      // ORDER BY is appended only together with the criteria, so a call without a filter returns
      // rows in no defined order.
      if (sqlWhere != null)
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere + " ORDER BY A.STATUSQUODATE");

       
      stmt = con.prepareStatement(sqlStatement);

      // Bind only when the fragment was appended; binding without it would set parameters the
      // statement does not have.
      if (sqlWhere != null)
        doBindVariables(stmt, sc);
      
      
      
      rs = stmt.executeQuery();
      
      
      // The fetch size is only a starting capacity; the list grows as rows are added.
      al = new ArrayList(rs.getFetchSize());

      while (rs.next()) {
      	StatusQuoHeader statusquoheader = null;
      	
        // PRIMARY KEY
        long statusQuoHeaderID = rs.getLong(1);
        // Column 1 is the primary key, so each row becomes a new header object carrying that ID.
        statusquoheader = new StatusQuoHeader(statusQuoHeaderID);
        long processBusinessUnitID = rs.getLong(2);
        // getLong returns 0 for SQL NULL, so wasNull is needed to tell a missing foreign key from
        // an ID of 0.
        if (rs.wasNull()) {
        	statusquoheader.setProcessBusinessUnit(null);
        } else {
        	statusquoheader.setProcessBusinessUnit(new BusinessUnit(processBusinessUnitID));
        }
        // Because of the join condition this column is never NULL in this query, so the else
        // branch always runs and the invoice business unit is always set.
        long invoiceBusinessUnitID = rs.getLong(3);
        if (rs.wasNull()) {
        	statusquoheader.setInvoiceBusinessUnit(null);
        } else {
        	statusquoheader.setInvoiceBusinessUnit(new BusinessUnit(invoiceBusinessUnitID));
        }
        // MANDATORY
        statusquoheader.setStatusQuoDate(rs.getDate(4));
        statusquoheader.setStatusQuoType(rs.getInt(5));
        statusquoheader.setTotalQuantity(rs.getInt(6));
        statusquoheader.setYear(rs.getInt(7));
        statusquoheader.setWeek(rs.getInt(8));
        statusquoheader.setMonth(rs.getInt(9));
        statusquoheader.setSystemUserID(rs.getLong(10));
        statusquoheader.setTimestamp(rs.getTimestamp(11));
        // Puts the joined BUSINESSUNIT description onto the invoice business unit object that was
        // just created from column 3.
        statusquoheader.getInvoiceBusinessUnit().setDescription(rs.getString(12));
        statusquoheader.setSubType(rs.getInt(13));
        // Column 14 is the optional log process job; NULL leaves the header without a job object.
        long abslogprocessjob_id = rs.getLong(14);
      	if(!rs.wasNull()) {      		
      		statusquoheader.setAbsLogProcessJob(new AbsLogProcessJob(abslogprocessjob_id));
      	}
      	else {
      		statusquoheader.setAbsLogProcessJob(null);
      	} 
     	
        // add to Collection
        al.add(statusquoheader);
      }
    } catch (Exception e) {
      // The exception is handled and not rethrown; the caller gets the rows added before the
      // failure, or null if the list was not created yet.
      ExceptionHandlerServer.handle(e);
      return al;
    } finally {
      // Runs on both the normal and the failure path, so the statement and result set are released
      // before the return.
      DbUtils.close(rs, stmt);
    }
    return al;
  }

  /**
  * Method for Object loading.
  * Executes the given PreparedStatement and sets all properties of the
  * passed object from the selected row.
  *
  * @param PreparedStatement stmt
  * @param StatusQuoHeader po
  * @throws Exception
  */
  @Override
  public void loadInfo(PreparedStatement stmt, StatusQuoHeader po) throws Exception {

    // The statement is the prepared LOAD query; its single placeholder is the header ID.
    StatusQuoHeader statusquoheader = po;
    // Binds the ID of the object being filled, so the same object is both the key and the target.
    stmt.setLong( 1, statusquoheader.getID() );
    java.sql.ResultSet rs  = null;
    // Only the result set is closed here; the statement itself is left to the caller that prepared
    // it.
    try {
      rs = stmt.executeQuery();
      // No matching row raises an SQLException whose vendor code is NO_DATA_FOUND, so callers can
      // tell a missing header from other SQL errors.
      if (!rs.next())
        throw new java.sql.SQLException("", "",ExceptionHandlerServer.NO_DATA_FOUND);
      else {
        // LOAD has no description column, so from column 12 on the positions are one lower than in
        // getCollection: 12 is subtype and 13 is the log process job.
        long processBusinessUnitID = rs.getLong(2);
        if (rs.wasNull()) {
        	statusquoheader.setProcessBusinessUnit(null);
        } else {
        	statusquoheader.setProcessBusinessUnit(new BusinessUnit(processBusinessUnitID));
        }
        long invoiceBusinessUnitID = rs.getLong(3);
        if (rs.wasNull()) {
        	statusquoheader.setInvoiceBusinessUnit(null);
        } else {
        	statusquoheader.setInvoiceBusinessUnit(new BusinessUnit(invoiceBusinessUnitID));
        }
        
        // MANDATORY
        statusquoheader.setStatusQuoDate(rs.getDate(4));
        statusquoheader.setStatusQuoType(rs.getInt(5));
        statusquoheader.setTotalQuantity(rs.getInt(6));
        statusquoheader.setYear(rs.getInt(7));
        statusquoheader.setWeek(rs.getInt(8));
        statusquoheader.setMonth(rs.getInt(9));
        statusquoheader.setSystemUserID(rs.getLong(10));
        statusquoheader.setTimestamp(rs.getTimestamp(11));
        // Column 12 in LOAD is subtype, unlike getCollection, where 12 is the business unit
        // description.
        statusquoheader.setSubType(rs.getInt(12));
        
        // wasNull separates a missing job from a job with ID 0, as with the business units above.
        long absLogProcessJobID = rs.getLong(13);
        
        if (rs.wasNull()) {
        	statusquoheader.setAbsLogProcessJob(null);
        } else {
        	statusquoheader.setAbsLogProcessJob(new AbsLogProcessJob(absLogProcessJobID));
        }
      }
    } finally {
      // close recordset
      DbUtils.close(rs);
    }
  }

  /**
  * Method for Object creating and storing
  * By fulfiling PreparedStatement object with properties of specified object and
  * passed parameters, executing prepared statement with create or store flag.
  *
  * @param PreparedStatement stmt
  * @param PersistentObject po
  * @param long sysUserID
  * @param boolean createOperation
  * @return long
  * @throws Exception
  */
  public long createOrStore(PreparedStatement stmt, PersistentObject po,
    long sysUserID, boolean createOperation) throws Exception {

  	// Stays 0 for an update, so store callers always receive 0.
  	long id = 0;
    StatusQuoHeader statusquoheader = (StatusQuoHeader) po;
    // Parameter positions differ by mode: for CREATE the ID takes position 1 and the job ends at
    // 13, matching getParams(13); for STORE the fields start at 1, the job is 12 and the ID is
    // bound last at 13 for the WHERE clause.
    int index = 1;
    if (createOperation) {
    	// The new key is taken before the insert and written into the object, so the caller sees
    	// the ID the row will be stored under.
    	id = getTableNextID(Transaction.getConnection(), "STATUSQUOHEADER");
    	stmt.setLong(index++, id);
    	po.setID(id);
    }

    	// A missing business unit is stored as a NUMERIC NULL instead of dereferencing a null
    	// object.
    	if (statusquoheader.getProcessBusinessUnit() == null) {
      	stmt.setNull(index++, java.sql.Types.NUMERIC);
    	} else {
      	stmt.setLong(index++, statusquoheader.getProcessBusinessUnit().getID());
    	}
    	if (statusquoheader.getInvoiceBusinessUnit() == null) {
      	stmt.setNull(index++, java.sql.Types.NUMERIC);
    	} else {
      	stmt.setLong(index++, statusquoheader.getInvoiceBusinessUnit().getID());
    	}
    
    // MANDATORY
    stmt.setDate( index++, statusquoheader.getStatusQuoDate() );
    stmt.setInt( index++, statusquoheader.getStatusQuoType() );
    stmt.setInt( index++, statusquoheader.getTotalQuantity() );
    // A year of 0 or less is replaced by ABSUtil.getYearNumberOfWeek on the status quo date, so
    // the stored year always belongs to a date when none was set.
    stmt.setInt( index++, statusquoheader.getYear() > 0 ? statusquoheader.getYear() : ABSUtil.getYearNumberOfWeek(statusquoheader.getStatusQuoDate()) );
    // A week of 0 or less is likewise derived with ABSUtil.getWeekNumber on the status quo date;
    // the month has no such fallback and is stored as given.
    stmt.setInt( index++, statusquoheader.getWeek() > 0 ? statusquoheader.getWeek() : ABSUtil.getWeekNumber(statusquoheader.getStatusQuoDate()) );
    stmt.setInt( index++, statusquoheader.getMonth() );
    // The user written is the sysUserID argument, not the user held on the object.
    stmt.setLong( index++, sysUserID );
    // The timestamp is always the current time on each insert or update; the object's own
    // timestamp is neither used nor updated.
    stmt.setTimestamp( index++, new Timestamp(System.currentTimeMillis()) );
    stmt.setLong( index++, statusquoheader.getSubType() );
    
    if (statusquoheader.getAbsLogProcessJob() == null) {
    	stmt.setNull(index++, java.sql.Types.NUMERIC);
    } else {
    	stmt.setLong(index++, statusquoheader.getAbsLogProcessJob().getID());
    }
    // For an update the key fills the last placeholder, the WHERE statusquoheader_id = ? of STORE.
    if (!createOperation)
      stmt.setLong( index++, po.getID() );

    int rows = stmt.executeUpdate();

    // An update that touched no rows means the header does not exist, and is reported with the
    // NO_DATA_FOUND vendor code; inserts are not checked this way.
    if (!createOperation && rows == 0) {
      throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
    
  	return id;

  }

  /**
  * Method for Object creating.
  * By fulfilling PreparedStatement object with properties of specified object and
  * passed parameters, executing prepared statement and setting the newly generated
  * ID on the specified object.
  *
  * @param PreparedStatement stmt
  * @param PersistentObject po
  * @param long sysUserID
  * @postcondition <code>PersistentObject</code> params are introduced in database
  * @return long
  * @throws Exception
  */
  @Override
  public long create(PreparedStatement stmt, StatusQuoHeader po, long sysUserID)
    throws Exception {
  	// Create mode: a new ID is generated, bound first and returned.
  	return createOrStore(stmt, po, sysUserID, true);
  }

  /**
  * Method for Object storing.
  * Obtained PreparedStatement object is fulfilled with specified parameters, and
  * prepared statement is executed.
  *
  * @param PreparedStatement stmt
  * @param PersistentObject po
  * @param long sysUserID
  * @throws Exception
  */
  @Override
  public void store(PreparedStatement stmt, StatusQuoHeader po, long sysUserID) throws Exception {
  	// Store mode: the ID is bound last and the return value of 0 is discarded.
  	createOrStore(stmt, po, sysUserID, false);
  }
  
@Override
public long existsStatusQuoForDate(Plant plant, Date date, int frequency, int type, long invoiceBU_id) throws ServerArchipelException{
	// A processBU of -1 fails the greater-than-zero checks, so no process business unit filter is
	// applied.
	return existsStatusQuoForDate(plant, date, frequency, type, invoiceBU_id, -1L);
}

@Override
public long existsStatusQuoForDate(Plant plant, Date date, int frequency, int type, long invoiceBU, long processBU) throws ServerArchipelException {
	// sqHeaderID -1 excludes no header, subType -1 selects the type-based subtype rule, and false
	// lets the status quo type be remapped before binding.
	return existsStatusQuoForDate(plant, date, frequency, type, invoiceBU, processBU, -1, -1, false);
}

@Override
public long existsStatusQuoForDate(Plant plant, Date date, int frequency, int type, long invoiceBU, long processBU, long sqHeaderID, long subType) throws ServerArchipelException {
	// Same as the full lookup with type remapping switched on.
	return existsStatusQuoForDate(plant, date, frequency, type, invoiceBU, processBU, sqHeaderID, subType, false);
}

  /**
  * Kijkt of er een statusquote is voor de meegegeven datum en frequentie en statusquotetype
  * Parameters: statusquotedate, frequentie, statusquotetype
  * returned: Id of -1 als er geen wordt gevonden
  */
  @Override
  public long existsStatusQuoForDate(Plant plant, Date date, int frequency, int type, long invoiceBU, long processBU, long sqHeaderID, long subType, boolean sqTypesFromDB) throws ServerArchipelException{
  	// Returns the ID of a matching header, or -1 both when none exists and when an error occurs.
  	Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // The plant setting CHECKINVOICEBUSINESSUNIT decides how business units are filtered; if it
    // cannot be read, the stricter true is used.
    boolean checkInvoicedBU = true;
    try {
    	checkInvoicedBU = AppServer.getInstance().getBooleanSettingValue(plant, "CHECKINVOICEBUSINESSUNIT");
    } catch (Exception ex){
    	ExceptionHandlerServer.handle(ex);
    	checkInvoicedBU = true;
    }
    // Frequency 31 to 37 is matched on year and week, 20 to 25 on the exact date, and any other
    // value on year and month; all three period values are computed from the date whatever the
    // frequency.
    boolean weekly = (frequency >= 31 && frequency <= 37);
    int weeknumber = ABSUtil.getWeekNumber(date);
    int year = ABSUtil.getYearNumberOfWeek(date);
    int monthnumber = ABSUtil.getMonthNumber(date);
    boolean daily = (frequency >= 20 && frequency <= 25);
  	try{
  		String sqlStatement;
  		// Only the ID and subtype are needed: the subtype decides below whether a second,
  		// date-exact lookup is made.
  		sqlStatement = "select statusquoheader_id, subtype from statusquoheader where statusquotype = ? ";
  		if(weekly)
  			sqlStatement += " and year = ? and week = ?";
  		else if(daily)
  			sqlStatement += " and STATUSQUODATE = ?";
  		else
  			sqlStatement += " and year = ? and month = ?";
  		// With the check on, each business unit filter is added only for an ID above 0, so 0 or -1
  		// means that unit is not filtered.
  		if(checkInvoicedBU) {
	  		if(invoiceBU > 0)	 
				sqlStatement += " and invoicebusinessunit_id = ? ";
	  		if(processBU > 0)
				sqlStatement += " and processbusinessunit_id = ? ";
  		} else {
  			//bij geen controle op invoiced BU alsnog controle op invoicedBU indien ook de processBU is meegegeven
  			//De controle op invoiceBU moet dan altijd op de processBU gebeuren
  			if(processBU > 0) {
  				sqlStatement += " and invoicebusinessunit_id = ? ";
  				sqlStatement += " and processbusinessunit_id = ? ";
  			}
  		}	
  		// Excluding the caller's own header lets an update check for other headers in the same
  		// period without finding itself.
  		if(sqHeaderID > 0)				
  			sqlStatement += " and statusquoheader_id != ? ";	
  		// Subtype 2 matches both 0 and 1; subType values other than -1, 0 and 1 add no filter.
  		// With -1, types 1 and 7 exclude subtypes 0 and 2, and types 14 and 15 exclude 1 and 2;
  		// this uses the type before the remapping below.
  		if(subType != -1){
  			if(subType == 0)
  				sqlStatement += " and (subtype = 0 or subtype = 2) ";
  			if(subType == 1)
  				sqlStatement += " and (subtype = 1 or subtype = 2) ";
  		} else {
  			if(type == 1 || type == 7)
  				sqlStatement += " and ( subtype <> 0 and subtype <> 2) ";
  			if(type == 14 || type == 15)
  				sqlStatement += " and ( subtype <> 1 and subtype <> 2) ";
  		}	
  		
  		// The placeholders are bound below in the order the SQL was built, so any change above
  		// needs the same change in the binding.
  		stmt = con.prepareStatement(sqlStatement);
      
      int paramIndex = 1;
      // Keeps the caller's type for the subtype decision after the result, because type itself may
      // be remapped next.
      int orgType = type;
      // The checks run in sequence, so 14 becomes 1, 15 becomes 7, and 16 becomes 14 without then
      // becoming 1, as the 14 check has already run. Example: type 14 with subType -1 looks for
      // statusquotype 1 rows whose subtype is neither 1 nor 2.
      if(!sqTypesFromDB) {
	  		if(type == 14 )
	  			type = 1;
	  		if(type == 15)
	  			type = 7;
	  		if(type == 16)
	  			type = 14;
      }
      // The possibly remapped type fills the statusquotype placeholder.
      stmt.setLong(paramIndex++, type);
      // Period values are bound in the same branch order as the SQL: year and week, the date, or
      // year and month.
      if(weekly) {
      	stmt.setInt(paramIndex++, year);
      	stmt.setInt(paramIndex++, weeknumber);
      } else if(daily) {
      	stmt.setDate(paramIndex++, date);
      } else {
      	stmt.setInt(paramIndex++, year);
    	stmt.setInt(paramIndex++, monthnumber);
      }  
      if(checkInvoicedBU) {
	      if(invoiceBU > 0)
	      	stmt.setLong(paramIndex++, invoiceBU);
	      if(processBU > 0)
	      	stmt.setLong(paramIndex++, processBU);
      } else {
    	  // processBU is bound twice because the SQL compared both the invoice and the process
    	  // business unit columns with it.
    	  if(processBU > 0) {
    		 stmt.setLong(paramIndex++, processBU);
    		 stmt.setLong(paramIndex++, processBU);
    	  }
      }
      if(sqHeaderID > 0)
      	stmt.setLong(paramIndex++, sqHeaderID);
      rs = stmt.executeQuery();
      // No header in the period: -1.
      if(!rs.next())
        return -1; 
      else {
      	// Only the first row returned is examined.
      	int subTypeFound = rs.getInt(2); 
      	// When a type 1 or 7 lookup finds subtype 1, or a type 14 or 15 lookup finds subtype 0,
      	// the search is repeated on the exact status quo date, with no period, header exclusion or
      	// subtype filter.
      	if(((orgType == 1 || orgType == 7) && subTypeFound == 1) || ((orgType == 14 || orgType == 15) && subTypeFound == 0)) {
	      	 sqlStatement = "select statusquoheader_id, subtype from statusquoheader where statusquotype = ?   and STATUSQUODATE = ? ";
		  		if(checkInvoicedBU) {
			  		if(invoiceBU > 0)	 
						sqlStatement += " and invoicebusinessunit_id = ? ";
			  		if(processBU > 0)
						sqlStatement += " and processbusinessunit_id = ? ";
		  		} else {
		  			//bij geen controle op invoiced BU alsnog controle op invoicedBU indien ook de processBU is meegegeven
		  			//De controle op invoiceBU moet dan altijd op de processBU gebeuren
		  			if(processBU > 0) {
		  				sqlStatement += " and invoicebusinessunit_id = ? ";
		  				sqlStatement += " and processbusinessunit_id = ? ";
		  			}
		  		}
		  		// The first result set and statement are closed before the variables are reused,
		  		// since the finally block closes only the last ones.
		  		DbUtils.close(rs, stmt);
		  		stmt = con.prepareStatement(sqlStatement);
		  		paramIndex = 1;
		      // Binds the remapped type, as in the first query.
		      stmt.setLong(paramIndex++, type);
		      stmt.setDate(paramIndex++, date);
		      if(checkInvoicedBU) {
			      if(invoiceBU > 0)
			      	stmt.setLong(paramIndex++, invoiceBU);
			      if(processBU > 0)
			      	stmt.setLong(paramIndex++, processBU);
		      } else {
		    	  if(processBU > 0) {
		    		 stmt.setLong(paramIndex++, processBU);
		    		 stmt.setLong(paramIndex++, processBU);
		    	  }
		      }
		      rs = stmt.executeQuery();
		      // If no header exists on that exact date the result is -1, even though the period
		      // query found one.
		      if(!rs.next()) {
		      	ExceptionHandlerServer.addToLog("not found !");
		        return -1; 
		      } else
		      	return rs.getLong(1);
      	}
      	
        // For every other type and subtype combination the ID found by the period query is
        // returned.
        return rs.getLong(1); 
      }
    } catch (Exception e){
    	// Errors are handled and reported to the caller as -1, the same as not found.
    	ExceptionHandlerServer.handle(e);
      return -1;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }
  

  /** @return String */
  @Override
  public String getDBColumnByProperty(String property) {
    // Maps criteria property names to columns with the A alias used in getCollection; only these
    // three properties are accepted and any other throws IllegalArgumentException.
    if (property.equals("statusQuoType"))
      return "A.STATUSQUOTYPE";
    else if (property.equals("statusQuoDate"))
      return "A.STATUSQUODATE";
    else if (property.equals("processBusinessUnit"))
      return "A.PROCESSBUSINESSUNIT_ID";
    else
      throw new IllegalArgumentException("Wrong property : " + property);
  }
	/*
	* 		For each lease sqlease in this status quote header (sqlease linked to status quote header),
	* 				Update residual value and residual value amount uniqueitem related with sqlease.uniqueitem_link.
	*/
	@Override
  protected void actionsBeforeRemovePO(long id) throws ServerArchipelException{
	// Runs before the header row is removed, so the detail rows its subqueries read still exist.
	Connection con = null;
	PreparedStatement stmt = null;
	ResultSet rs = null;
    try {
    	con = Transaction.getConnection();
    	// DISTINCT gives each price and unique item pair once; every pair is handed back to
    	// updateUniqueItemForLease to undo one lease charge on that item.
    	String sqlStatement = "select distinct a.price, b.uniqueitem_link_id from sqlease a, sqleasedetail b where a.sqlease_id = b.sqlease_id and a.statusquoheader_id = ?";
    	stmt = con.prepareStatement(sqlStatement);
    	stmt.setLong(1, id);
		rs = stmt.executeQuery();
		while (rs.next()) {
              double price = rs.getDouble(1);      
              long uniqueitemID = rs.getLong(2);  
              updateUniqueItemForLease(uniqueitemID, price);
		}
		// Closing the statement also closes its result set under JDBC, so the variable can be
		// reused for the next statement.
		stmt.close();
		// update ARTRansaction
		sqlStatement = " update artransaction art  set art.commissioncalculated = 'N'  where art.artransaction_id in  (select sqc.artransaction_id from sqcommission sqc where sqc.statusquoheader_id = ? ) ";
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, id);
		stmt.executeUpdate();
		stmt.close();

		// Removes the commission rows of the same AR transactions; it uses the same sqcommission
		// subquery, which still holds this header's rows at this point.
		sqlStatement = " delete ARTRANSACTIONCOMMISSION  where ARTRANSACTION_ID in  (select sqc.artransaction_id from sqcommission sqc where sqc.statusquoheader_id = ? ) ";
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, id);
		stmt.executeUpdate();
		stmt.close();

		// reset circulation totals of the customer product lists for the process business unit of this status quo
		stmt = con.prepareStatement("update productlistpercustomer plpc\n" +
			"set plpc.totalincirculation = 0, plpc.totalincirculationcharged = 0\n" +
			"   where 2 = (select p.typeofmerchandise\n" +
			"              from product p\n" +
			"             where plpc.product_id = p.product_id)\n" +
			"   and exists (select 1 \n" +
			"from product p, productgroup pg, customeractivities ca\n" +
			"where p.product_id = plpc.product_id\n" +
			"and pg.productgroup_id = p.productgroup_id\n" +
			"and pg.activity_id = ca.activity_id\n" +
			"and ca.customer_id = plpc.customer_id\n" +
			"and ca.processbusinessunit_id =(select sq.processbusinessunit_id\n" +
			"                                 from statusquoheader sq\n" +
			"                                 where sq.statusquoheader_id = ?" +
			"                                 and (sq.statusquotype = 1" +
			"                                      or sq.statusquotype = 14)))");
		stmt.setLong(1, id);
		stmt.executeUpdate();
		stmt.close();
	} catch (Exception ex) {
		// The exception is handled and not rethrown, so the caller sees a normal return even when
		// some of the steps above did not run.
		ExceptionHandlerServer.handle(ex);
		return;
	} finally {
      DbUtils.close(rs, stmt);
    }
  }
	
	/**
	 * Reverses one lease charge on a unique item; an item that cannot be loaded is silently
	 * skipped.
	 */
	public void updateUniqueItemForLease(long uniqueitemID, double price) throws ServerArchipelException{
		UniqueItemNonPool ui = new UniqueItemNonPool(uniqueitemID);
		try {
			// Loaded through the UniqueItem mapping into a UniqueItemNonPool object;
			// NoDataFoundException means there is nothing to update.
			genericLoadInfo(ui, UniqueItem.class);
		} catch (NoDataFoundException e) {
			return;
		}
		// Adds the lease price back to the residual value amount.
		ui.setResidualValueAmount(ui.getResidualValueAmount() + price);
		// The residual value is the amount as a rounded percentage of the replacement price: an
		// amount of 30 with a replacement price of 120 gives 25.
		ui.setResidualValue(Math.round((ui.getResidualValueAmount()* 100) / ui.getReplacementPrice()));
		// Without lease weeks the count is recomputed as replacement price divided by price,
		// rounded: 120 / 3 gives 40; otherwise the existing count drops by one.
		if(ui.getLeaseWeeks() == null)
			ui.setLeaseWeeks((int)Math.round(ui.getReplacementPrice()/price));
		else
			ui.setLeaseWeeks(ui.getLeaseWeeks().intValue() - 1);
		// The old flag is kept because the stock move below depends on it after the flag has been
		// cleared on the object.
		boolean customerOwned = ui.isCustomerOwned();
		ui.setCustomerOwned(false);
		// Persists the changed residual value, lease weeks and customer-owned flag.
		pdUniqueItem.updateResidualValueForLease(ui);
		// Looks up the status ID for group UI and code 10 in the session locale; only an item in
		// that status that was customer-owned is moved to the related customer's stock.
		long statusUIStock = AppServer.getInstance().getStatusID("UI", "10", getSession().getLocale());
		if(ui.getStatus().getID() == statusUIStock && customerOwned) {
			stockRoomService.moveUIFromCustomerOwnedStockToCustomerRelatedStock(ui, ui.getRelatedCustomer().getID());
		}
	}
	
	/**
	 * 
	 * @param oldId
	 * @param newId
	 * @param type : type of all tables of statusquote types (SQItemInCirculation, SQSetInCirculation, SQWearer, SQStockQuantity, SQStockCharge,SQMatInCirculation,SQCostsPBA,SQMaxItemInCirculation,SQARaging)
	 */
	@Override
	public void duplicateStatusQuoHeaderLines(long oldId, long newId, int type) throws ServerArchipelException {
		// Copies every detail line of header oldId to header newId with INSERT ... SELECT; new
		// line IDs come from the table's sequence, and the user and timestamp are set fresh. A
		// type with no case leaves stmtIns null, so nothing is copied.
		Connection con = null;
		PreparedStatement stmtIns = null;
		// Only type 1 needs the loaded header, because its yearweek column is computed from the
		// new header's year and week.
		StatusQuoHeader sqHeader = new StatusQuoHeader(newId);
		try {
			con = Transaction.getConnection();
			switch (type) {
				case 1 :
					// Loads the new header so its year and week are available when the parameters
					// are bound in the second switch.
					loadInfo(sqHeader);
					// Five placeholders: new header ID, user, timestamp, yearweek, and the old
					// header ID in the WHERE clause.
					stmtIns = con.prepareStatement("insert into sqitemincirculation " +
							           				"(sqitemincirculation_id, " +
					           								"  statusquoheader_id, " +
					           								" customer_link_id, " +
					           								" department_link_id, " +
					           								"  distributionpoint_link_id, " +
					           								" weareremployment_link_id, " +
					           								"  product_link_id, " +
					           								"  sizedefinition_link_id, " +
					           								" finishingmethod_id, " +
					           								"  maxinv, " +
					           								"  totalcircinv, " +
					           								" changesperweek, " +
					           								"maxfreeinv, " +
					           								" qtyrentedperpiece, " +
					           								"  freeissuedcircinv, " +
					           								"  cogcircinv, " +
					           								"  freeseasoncircinv, " +
					           								"  beyondlifetimecirc, " +
					           								"  variationmaxinv, " +
					           								"  variationtotalcircinv, " +
					           								"  variationchangesperweek, " +
					           								"variationmaxfreeinv, " +
					           								" variationrentedperpiece, " +
					           								"  variationfreeissuedcircinv, " +
					           								"  variationcogcircinv, " +
					           								"  variationfreeseasoncircinv, " +
					           								"  variationbeyondlifetimecirc, " +
					           								"  systemuser_id, " +
					           								" timestamp, " +
					           								"  qtyrentedother, " +
					           								" variationrentedother, " +
					           								"  qtycustomerrentstop, " +
					           								"  variationqtycustomerrentstop, " +
					           								"  qtyrentstop, " +
					           								" variationqtyrentstop, " +
					           								" emblemtemplate_id, " +
					           								" qtyrentemblem, " +
					           								"  variationqtyrentemblem, " +
					           								"  qtyreplacement, " +
					           								" variationqtyreplacement, " +
		    												"  qtyassigned, " +
		    												"  variationqtyassigned," +
		    												"qtyrenteddepositstock ," +
					  										"variationrenteddepositstock ," +
					  										"qtysubstitute ," +
					  										"variationqtysubstitute ," +
					  										"chargeafterdepreciation, " +
					  										"yearweek )" +
											            "      (select " +
											            "seq_sqitemincirculation.nextval, " +
														" ?, " +  // NB - set STATUSQUOHEADER_ID
														"sq.customer_link_id, " +
														"sq.department_link_id, " +
														"sq.distributionpoint_link_id, " +
														"sq.weareremployment_link_id, " +
														"sq.product_link_id, " +
														"sq.sizedefinition_link_id, " +
														"sq.finishingmethod_id, " +
														"sq.maxinv, " +
														"sq.totalcircinv, " +
														"sq.changesperweek, " +
														"sq.maxfreeinv, " +
														"sq.qtyrentedperpiece, " +
														"sq.freeissuedcircinv, " +
														"sq.cogcircinv, " +
														"sq.freeseasoncircinv, " +
														"sq.beyondlifetimecirc, " +
														"sq.variationmaxinv, " +
														"sq.variationtotalcircinv, " +
														"sq.variationchangesperweek, " +
														"sq.variationmaxfreeinv, " +
														"sq.variationrentedperpiece, " +
														"sq.variationfreeissuedcircinv, " +
														"sq.variationcogcircinv, " +
														"sq.variationfreeseasoncircinv, " +
														"sq.variationbeyondlifetimecirc, " +
														"?, " +  // NB - set SYSTEMUSER_ID
														"?, " +  // NB - set TIMESTAMP
														"sq.qtyrentedother, " +
														"sq.variationrentedother, " +
														"sq.qtycustomerrentstop, " +
														"sq.variationqtycustomerrentstop, " +
														"sq.qtyrentstop, " +
														"sq.variationqtyrentstop, " +
														"sq.emblemtemplate_id, " +
														"sq.qtyrentemblem, " +
														"sq.variationqtyrentemblem, " +
														"sq.qtyreplacement, " +
														"sq.variationqtyreplacement, " +
														"sq.qtyassigned, " +
														"sq.variationqtyassigned, " +
														"sq.qtyrenteddepositstock ," +
														"sq.variationrenteddepositstock ," +
														"sq.qtysubstitute ," +
														"sq.variationqtysubstitute ," +
														"sq.chargeafterdepreciation, " +
														"?" +  // NB - set YEARWEEK
														" from sqitemincirculation sq where sq.statusquoheader_id = ?) ");	
				break;
			case 2 :
					// Four placeholders in order: new header ID, user, timestamp, old header ID.
					stmtIns = con.prepareStatement("insert into sqsetincirculation " +
									            "(sqsetincirculation_id, " +
									            		"statusquoheader_id, " +
									            		"customer_link_id, " +
									            		"department_link_id, " +
									            		"distributionpoint_link_id, " +
									            		"product_link_id, " +
									            		"sizedefinition_link_id, " +
									            		"finishingmethod_id, " +
									            		"changesperweek, " +
									            		"numberemploymentscharge, " +
									            		"numberemploymentsfree, " +
									            		"maxinv, " +
									            		"totalcircinv, " +
									            		"freemaxinv, " +
									            		"freecircinv, " +
									            		"variationemploymentscharge, " +
									            		"variationemploymentsfree, " +
									            		"variationmaxinv, " +
									            		"variationfreemaxinv, " +
									            		"variationfreecircinv, " +
									            		"systemuser_id, " +
									            		"timestamp, " +
									            		"variationtotalcircinv, " +
									            		"numberemplcustrentstop, " +
									            		"variationemplcustrentstop, " +
									            		"numberemploymentsrentstop, " +
									            		"variationemploymentsrentstop, " +
									            		"weareremployment_link_id)  " +
										            "(select " +
										            "seq_sqsetincirculation.nextval, " +
										            "?, " +  // NB - set STATUSQUOHEADER_ID
													"sq.customer_link_id, " +
													"sq.department_link_id, " +
													"sq.distributionpoint_link_id, " +
													"sq.product_link_id, " +
													"sq.sizedefinition_link_id, " +
													"sq.finishingmethod_id, " +
													"sq.changesperweek, " +
													"sq.numberemploymentscharge, " +
													"sq.numberemploymentsfree, " +
													"sq.maxinv, " +
													"sq.totalcircinv, " +
													"sq.freemaxinv, " +
													"sq.freecircinv, " +
													"sq.variationemploymentscharge, " +
													"sq.variationemploymentsfree, " +
													"sq.variationmaxinv, " +
													"sq.variationfreemaxinv, " +
													"sq.variationfreecircinv, " +
													"?, " +  // NB - set SYSTEMUSER_ID
													"?, " +  // NB - set TIMESTAMP
													"sq.variationtotalcircinv, " +
													"sq.numberemplcustrentstop, " +
													"sq.variationemplcustrentstop, " +
													"sq.numberemploymentsrentstop, " +
													"sq.variationemploymentsrentstop, " +
													"sq.weareremployment_link_id" +
													" from sqsetincirculation sq where sq.statusquoheader_id = ?) ");
				break;
			case 3 :
					// Here the header ID placeholder comes after user and timestamp, which is why
					// case 3 below binds in a different order.
					stmtIns = con.prepareStatement("insert into sqwearer  " +
								            "(sqwearer_id, " +
								            		"customer_link_id, " +
								            		"department_link_id, " +
								            		"distributionpoint_link_id, " +
								            		"activewearers, " +
								            		"activewearerswithgarm, " +
								            		"inactivewearers, " +
								            		"lockersinuse, " +
								            		"variationactivewearers, " +
								            		"variationinactivewearers, " +
								            		"variationlockersinuse, " +
								            		"systemuser_id, " +
								            		"timestamp, " +
								            		"statusquoheader_id, " +
								            		"activeemployments, " +
								            		"activeemploymentswithgarm, " +
								            		"variationactivewearerswithgarm, " +
								            		"inactiveemployments, " +
								            		"variationactiveemployments, " +
								            		"variationactiveemploywithgarm, " +
								            		"variationinactiveemployments, " +
								            		"wearerfunction_id, " +
								            		"activewearerswithfunction, " +
								            		"variationactivewearerswithfunc) " +
									            "(select " +
									            "seq_sqwearer.nextval, " +
												"sq.customer_link_id, " +
												"sq.department_link_id, " +
												"sq.distributionpoint_link_id, " +
												"sq.activewearers, " +
												"sq.activewearerswithgarm, " +
												"sq.inactivewearers, " +
												"sq.lockersinuse, " +
												"sq.variationactivewearers, " +
												"sq.variationinactivewearers, " +
												"sq.variationlockersinuse, " +
												"?, " +  // NB - set SYSTEMUSER_ID
												"?, " +  // NB - set TIMESTAMP
												"?, " +  // NB - set STATUSQUOHEADER_ID
												"sq.activeemployments, " +
												"sq.activeemploymentswithgarm, " +
												"sq.variationactivewearerswithgarm, " +
												"sq.inactiveemployments, " +
												"sq.variationactiveemployments, " +
												"sq.variationactiveemploywithgarm, " +
												"sq.variationinactiveemployments, " +
												"sq.wearerfunction_id, " +
												"sq.activewearerswithfunction, " +
												"sq.variationactivewearerswithfunc " +
												"from sqwearer sq where sq.statusquoheader_id = ?) ");	
				break;
			case 4 :
					// Copies every stock quantity column unchanged; only the header, user and
					// timestamp are replaced.
					stmtIns = con.prepareStatement("insert into sqstockquantity " +
											"(sqstockquantity_id, " +
											"statusquoheader_id, " +
											"stockroom_id, " +
											"customer_link_id, " +
											"product_link_id, " +
											"sizedefinition_link_id, " +
											"stockunique, " +
											"qtyonstock, " +
											"qtyuniquewithmodif, " +
											"qtynew, " +
											"qtyused, " +
											"qtynewreserved, " +
											"qtyusedreserved, " +
											"qtyordered, " +
											
											"qtyassignednew, " +
											"qtyassignedused, " +
											"qtysalenew, " +
											"qtysaleused, " +
											"qtyreceivednew, " +
											"qtyreceivedused, " +
											"qtyreturnedfromcircnew, " +
											"qtyreturnedfromcircused, " +
											"qtyragfromstocknew, " +
											"qtyragfromstockused, " +
											"qtyreturntosuppliernew, " +
											"qtyreturntosupplierused, " +
											
											"systemuser_id, " +
											"timestamp, " +
											"customerowned) " +
											"(select " +
											"seq_sqstockquantity.nextval, " +
											"?, " +  // NB - set STATUSQUOHEADER_ID
											"sq.stockroom_id, " +
											"sq.customer_link_id, " +
											"sq.product_link_id, " +
											"sq.sizedefinition_link_id, " +
											"sq.stockunique, " +
											"sq.qtyonstock, " +
											"sq.qtyuniquewithmodif, " +
											"sq.qtynew, " +
											"sq.qtyused, " +
											"sq.qtynewreserved, " +
											"sq.qtyusedreserved, " +
											"sq.qtyordered, " +
											
											"sq.qtyassignednew, " +
											"sq.qtyassignedused, " +
											"sq.qtysalenew, " +
											"sq.qtysaleused, " +
											"sq.qtyreceivednew, " +
											"sq.qtyreceivedused, " +
											"sq.qtyreturnedfromcircnew, " +
											"sq.qtyreturnedfromcircused, " +
											"sq.qtyragfromstocknew, " +
											"sq.qtyragfromstockused, " +
											"sq.qtyreturntosuppliernew, " +
											"sq.qtyreturntosupplierused, " +
											
											"?, " +  // NB - set SYSTEMUSER_ID
											"?, " +  // NB - set TIMESTAMP
											"sq.customerowned" +
											" from sqstockquantity sq where sq.statusquoheader_id = ?) ");	
				break;
			case 6:
					// The invoice header link is copied as is, so the new lines point to the same
					// invoice as the old ones.
					stmtIns = con.prepareStatement("insert into sqstockcharge " +
							           "(sqstockcharge_id, statusquoheader_id, customer_link_id, product_link_id, sizedefinition_link_id, " +
							           "quantity, " +
							           "systemuser_id, " +
							           "timestamp, " +
							           "invoiceheader_id, " +
							           						"qtygeneralstocknew,   " +
							           						"qtygeneralstockused,    " +
							           						"qtycustomerrelatednew,    " +
							           						"qtycustomerrelatedused,    " +
							           						"qtycustomerownednew,    " +
							           						"qtycustomerownedused,    " +
							     						    "qtyleasedstocknew,    " +
							     						    "qtyleasedstockused) " +
								            "(select " +
								            "seq_sqstockcharge.nextval, " +
											"?, " +  // NB - set STATUSQUOHEADER_ID
											"sq.customer_link_id, " +
											"sq.product_link_id, " +
											"sq.sizedefinition_link_id, " +
											"sq.quantity, " +
											"?, " +  // NB - set SYSTEMUSER_ID
											"?, " +  // NB - set TIMESTAMP
											"sq.invoiceheader_id, " +
											"sq.qtygeneralstocknew, " +
									         "sq.qtygeneralstockused, " +
									         "sq.qtycustomerrelatednew, " +
									         "sq.qtycustomerrelatedused, " +
									         "sq.qtycustomerownednew, " +
									         "sq.qtycustomerownedused, " +
									         "sq.qtyleasedstocknew, " +
									         "sq.qtyleasedstockused" +	
											" from sqstockcharge sq where sq.statusquoheader_id = ?) ");	
				break;
			case 7:
					stmtIns = con.prepareStatement("insert into sqmatincirculation " +
							           "(sqmatincirculation_id, statusquoheader_id, customer_link_id, department_link_id, distributionpoint_link_id, " +
							           "product_link_id, sizedefinition_link_id, finishingmethod_id, qtyrented, qtyfreeseason, " +
							           "qtyrentstop, " +
							           "variationqtyrented, variationqtyfreeseason, variationqtyrentstop, " +
							           "systemuser_id, " +
							           "timestamp) " +
								            "(select " +
								            "seq_sqmatincirculation.nextval, " +
											"?, " +  // NB - set STATUSQUOHEADER_ID
											"sq.customer_link_id, " +
											"sq.department_link_id, " +
											"sq.distributionpoint_link_id, " +
											"sq.product_link_id, " +
											"sq.sizedefinition_link_id, " +
											"sq.finishingmethod_id, " +
											"sq.qtyrented, " +
											"sq.qtyfreeseason, " +
											"sq.qtyrentstop, " +
											"sq.variationqtyrented, " +
											"sq.variationqtyfreeseason, " +
											"sq.variationqtyrentstop, " +
											"?, " +  // NB - set SYSTEMUSER_ID
											"?" +  // NB - set TIMESTAMP
											" from sqmatincirculation sq where sq.statusquoheader_id = ?) ");	
				break;
			case 9:
					// Selects the columns without the sq prefix; the single table in the FROM
					// clause makes them unambiguous.
					stmtIns = con.prepareStatement("insert into sqcostspba " +
					           "(sqcostspba_id, statusquoheader_id," +
					           "customer_link_id, product_link_id, sizedefinition_link_id, finishingmethod_id, " +
					           "processedqty, processingcostprice, circulatinginventory, merchandisecostprice, " +
					           "soldqty, purchasecostprice, residualvalue, " +
					           
					           "systemuser_id, " +
					           "timestamp) " +
						            "(select " +
						            "seq_sqcostspba.nextval, " +
									"?, " +  // NB - set STATUSQUOHEADER_ID
									"customer_link_id, product_link_id, sizedefinition_link_id, finishingmethod_id, " +
					      			"processedqty, processingcostprice, circulatinginventory, merchandisecostprice, " +
					      			"soldqty, purchasecostprice, residualvalue, " +
					      			
									"?, " +  // NB - set SYSTEMUSER_ID
									"?" +  // NB - set TIMESTAMP
									" from sqcostspba sq where sq.statusquoheader_id = ?) ");	
					break;
				case 13:
					stmtIns = con.prepareStatement("insert into sqmaxitemincirculation " +
							           "(sqmaxitemincirculation_id, statusquoheader_id," +
							           "costcenter_link_id, product_link_id, sizedefinition_link_id, finishingmethod_id, " +
							           "qtyrentedperpiece, qtyplusadjust, " +
							           
							           "systemuser_id, " +
							           "timestamp) " +
								            "(select " +
								            "seq_sqmaxitemincirculation.nextval, " +
											"?, " +  // NB - set STATUSQUOHEADER_ID
											"costcenter_link_id, product_link_id, sizedefinition_link_id, finishingmethod_id, " +
							      			"qtyrentedperpiece, qtyplusadjust, " +
							      			
											"?, " +  // NB - set SYSTEMUSER_ID
											"?" +  // NB - set TIMESTAMP
											" from sqmaxitemincirculation sq where sq.statusquoheader_id = ?) ");	
					break;
				case 14:
					stmtIns = con.prepareStatement("insert into sqaraging " +
							           "(sqaraging_id, statusquoheader_id," +
							           "customer_link_id, currency_id, " +
							           "amountcurrent, amount30, amount60, amount90, amount120, unappliedcreditamount, " +
							           
							           "systemuser_id, " +
							           "timestamp) " +
								            "(select " +
								            "seq_sqaraging.nextval, " +
											"?, " +  // NB - set STATUSQUOHEADER_ID
											"customer_link_id, currency_id, " +
											"amountcurrent, amount30, amount60, amount90, amount120, unappliedcreditamount, " +
							      			
											"?, " +  // NB - set SYSTEMUSER_ID
											"?" +   // NB - set TIMESTAMP
											" from sqaraging sq where sq.statusquoheader_id = ?) ");	
					break;
			}
			// Binds parameters per type in the exact placeholder order of the statement chosen
			// above; both switches must list the same types.
			switch (type) {
				case 1 :
					stmtIns.setLong( 1, newId );
					stmtIns.setLong( 2, getSysUserID() );
					stmtIns.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
					// yearweek is year times 100 plus week, so the week fills the last two digits:
					// week 5 ends in 05.
					stmtIns.setInt(4, (sqHeader.getYear() * 100 + sqHeader.getWeek()));
					stmtIns.setLong( 5, oldId );		
					break;
				case 2 :
					stmtIns.setLong( 1, newId );
					stmtIns.setLong( 2, getSysUserID() );
					stmtIns.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
					stmtIns.setLong( 4, oldId );
					break;
				case 3 :
					// The sqwearer statement takes user and timestamp first, then the new header
					// ID, then the old one.
					stmtIns.setLong( 1, getSysUserID() );
					stmtIns.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
					stmtIns.setLong( 3, newId );
					stmtIns.setLong( 4, oldId );							
					break;
				case 4 :
					stmtIns.setLong( 1, newId );
					stmtIns.setLong( 2, getSysUserID() );
					stmtIns.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
					stmtIns.setLong( 4, oldId );
					break;
				case 6 :
					stmtIns.setLong( 1, newId );
					stmtIns.setLong( 2, getSysUserID() );
					stmtIns.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
					stmtIns.setLong( 4, oldId );
					break;
				case 7 :
					stmtIns.setLong( 1, newId );
					stmtIns.setLong( 2, getSysUserID() );
					stmtIns.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
					stmtIns.setLong( 4, oldId );
					break;
				case 9 :
					stmtIns.setLong( 1, newId );
					stmtIns.setLong( 2, getSysUserID() );
					stmtIns.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
					stmtIns.setLong( 4, oldId );
					break;
				case 13 :
					stmtIns.setLong( 1, newId );
					stmtIns.setLong( 2, getSysUserID() );
					stmtIns.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
					stmtIns.setLong( 4, oldId );
					break;
				case 14 :
					stmtIns.setLong( 1, newId );
					stmtIns.setLong( 2, getSysUserID() );
					stmtIns.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
					stmtIns.setLong( 4, oldId );
					break;
			}
			// Null when the type matched no case, so the copy is skipped instead of failing.
			if(stmtIns != null)
				stmtIns.executeUpdate();
		} catch (SQLException ex) {
			// Only SQLException is caught here; it is handled and the method returns without
			// copying.
			ExceptionHandlerServer.handle(ex);
			return;
		} finally {
			// The statement is closed on every path; an error while closing is handled and not
			// rethrown.
			try {
					if ( stmtIns != null ) stmtIns.close();
			} catch( Exception ex ) {
					ExceptionHandlerServer.handle(ex);
			}
		}
	}
	

	@Override
	public ArrayList getAllYearsWeeksForSQType(int sqType) throws ServerArchipelException {
    
	    // Returns the distinct year and week pairs for one status quo type, newest first.
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs           = null;
	    ArrayList al = null;
	    try {
	    
	      // The ordering puts the latest year first and, within a year, the highest week first.
	      String sqlStatement = "select distinct year,week from statusquoheader a where statusquotype = ? order by year desc, week desc ";  
	      stmt = con.prepareStatement(sqlStatement);
	      stmt.setInt(1, sqType);
	      rs = stmt.executeQuery();
	      al = new ArrayList(rs.getFetchSize());

	      while (rs.next()) {
	      	// Each returned header carries only year and week; ID and every other field are left
	      	// unset.
	      	StatusQuoHeader statusquoheader = new StatusQuoHeader();     	
	        // MANDATORY
	        statusquoheader.setYear(rs.getInt(1));
	        statusquoheader.setWeek(rs.getInt(2));
	        // add to Collection
	        al.add(statusquoheader);
	      }
	    } catch (Exception e) {
	      // Errors give back the list built so far, or null if it was not yet created.
	      ExceptionHandlerServer.handle(e);
	      return al;
	    } finally {
	      DbUtils.close(rs, stmt);
	    }
	    return al;
	  }	
	
	/**
	 * 
	 * @param sqType
	 * @param invoiceBusinessUnitID if zero then ignored
	 * @param fromDate may be null but don't use that
	 * @param toDate may be null but don't use that
	 * @param subTypes
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public StatusQuoHeader getLastSQForSQType(int sqType, long invoiceBusinessUnitID, Date fromDate, Date toDate, ArrayList subTypes) throws ServerArchipelException {
	    
	    // Returns year, week and date of the newest header of the type within the date range, or
	    // null when none matches or an error occurs.
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs           = null;
	    
	    try {
	      // Both date bounds are always bound and are inclusive; the invoice business unit filter
	      // is added only for an ID above 0.
	      String sqlStatement = "select a.year, a.week, a.statusquodate from statusquoheader a where a.statusquotype = ? and a.statusquodate >= ? and a.statusquodate <= ? " +
	      						(invoiceBusinessUnitID > 0 ? " and a.invoicebusinessunit_id = ? " : "");
	      // Builds one placeholder per subtype: three subtypes give "in ( ? , ? , ? )", because
	      // the loop adds size minus one extra markers after the first.
	      if(subTypes != null && subTypes.size() > 0) {
	      	sqlStatement += " and a.subtype in ( ? ";
	      	StringBuilder sb = new StringBuilder(sqlStatement);
	      	for (int i = 1; i <= subTypes.size() - 1 ; i++) {
	      		sb.append(", ? ");
	      	}
	      	sqlStatement = sb.toString() + " ) ";
	      	
	      }
	      // Ordering is by year and week only, so among headers in the same week the one returned
	      // is not determined by date.
	      sqlStatement += "order by year desc, week desc ";
	      stmt = con.prepareStatement(sqlStatement);
	      	// Binding follows the SQL order: type, from date, to date, optional business unit,
	      	// then the subtypes.
	      	int index = 1;
	        stmt.setInt(index++, sqType);
	        stmt.setDate(index++, fromDate);
		    stmt.setDate(index++, toDate);
	        if(invoiceBusinessUnitID > 0)
	        	stmt.setLong(index++, invoiceBusinessUnitID);
	        if(subTypes != null && subTypes.size() > 0) {
	      	for (int i = 0; i <= subTypes.size() - 1 ; i++) {
	        		// Each list element is cast to Integer, so the list must hold Integer values.
	        		stmt.setInt(index++, (Integer)subTypes.get(i));
	        	}
	        }
        rs = stmt.executeQuery();
	      new ArrayList(rs.getFetchSize());
	      
	      // Only the first row is read, which is the newest by year and week.
	      if (!rs.next())
	      	return null;
	      
	      // The returned header has no ID; only year, week and date are filled.
	      StatusQuoHeader statusquoheader = new StatusQuoHeader();     	
	      statusquoheader.setYear(rs.getInt(1));
	      statusquoheader.setWeek(rs.getInt(2));
	      statusquoheader.setStatusQuoDate(rs.getDate(3));
	      return statusquoheader;
	    } catch (Exception e) {
	      ExceptionHandlerServer.handle(e);
	      return null;
	    } finally {
	      DbUtils.close(rs, stmt);
	    }
	    
	  }
	
	/**
	 * Runs after a header is stored; for status quo type 1 it rewrites the yearweek of every
	 * sqitemincirculation line of that header, using the same year times 100 plus week value as
	 * the duplicate copy.
	 */
	@Override
	/**
	 * Zet de weeknummer van de statusquoheader naar de sqitemincirculation lijntjes
	 */
	protected void actionsAfterStorePO(StatusQuoHeader obj) throws ServerArchipelException {
	 // Other types have no item circulation lines to update, so they return at once.
	 StatusQuoHeader sqHeader = (StatusQuoHeader) obj;
	 //Alleen bij statusquoitemincirculation	
	 if(sqHeader.getStatusQuoType() != 1)
		 return;
	 Connection con = null;
	    PreparedStatement stmt = null;
	try {
      con = Transaction.getConnection();
      stmt = con.prepareStatement("update sqitemincirculation sqi set sqi.yearweek = ? where sqi.statusquoheader_id = ?");
      // Uses the year and week held on the object, which may still be 0 when createOrStore derived
      // the stored values from the date.
      stmt.setInt(1, sqHeader.getYear() * 100 + sqHeader.getWeek());
      stmt.setLong(2, sqHeader.getID());
      stmt.executeUpdate();
	} catch (Exception ex) {
	    // Failures are handled and not rethrown, so the store itself is not undone by this method.
	    ExceptionHandlerServer.handle(ex);
	} finally {
		DbUtils.close(stmt);
	}
	
	}
}
