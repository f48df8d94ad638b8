/*
 * Maps rows of the MOBILEDEVICE table to MobileDevice objects and back, and adds a few targeted
 * queries, updates and one stored procedure call on device data. The constructor stores insert,
 * update, delete, single-row select and lock statements in inherited fields. The stmt arguments of
 * loadInfo, create and store must be prepared from those strings, because binds and reads go by
 * position in their column order. getCollection runs its own joined query, filtered through
 * getSQLWhere and the column names from getDBColumnByProperty. Flags are stored as "Y" or "N"
 * strings, and all JDBC work uses the current Transaction's connection, closing only statements
 * and result sets.
 */
package obvatia.dal.garment;

import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDMobileDevice extends PersistenceDelegate<MobileDevice> implements IPDMobileDevice
{
	/**
	 * The five strings are fixed at construction. createOrStore and loadInfo bind and read them by
	 * position, so a column added to one must be added to the others at the same place.
	 */
	public PDMobileDevice()
    {
    	CREATE = getSQLInsert();
    	STORE = getSQLUpdate();
    	REMOVE = getSQLDelete();
    	LOAD = getSQLSelectOneRecord();
    	LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    /**
     * Asks the server for the "LVM" module. Any exception while asking is logged and treated as
     * the module being absent, which makes getMobileDeviceDescriptions leave out customer lines.
     */
    private boolean hasLinenAssistantModule()
    {
    	boolean hasLinenAssistantModule = false;
    	try {
			hasLinenAssistantModule = AppServer.getInstance().hasModule("LVM");
    	} 
    	catch (Exception ex) {
    		ExceptionHandler.handleWithLogOnly(ex, "");
    	}

    	return hasLinenAssistantModule;
    
    }
    
    /**
     * Same pattern for the "ROUTEASSISTANTEU" module: an exception is logged and yields false.
     */
    private boolean hasRouteAssistantModuleEU()
    {
    	boolean hasRouteAssistantModuleEU = false;
    	try {
			hasRouteAssistantModuleEU = AppServer.getInstance().hasModule("ROUTEASSISTANTEU");
    	} 
    	catch (Exception ex) {
    		ExceptionHandler.handleWithLogOnly(ex, "");
    	}

    	return hasRouteAssistantModuleEU;
    }
    
    /**
     * Checks the "ROUTEASSISTANT" module through hasOneOfModules, with errors logged and read as
     * false. Together with the EU check, it decides whether employee lines appear in the
     * descriptions.
     */
    private boolean hasRouteAssistantModule()
    {
    	boolean hasRouteAssistantModuleUS = false;
    	try {
    		hasRouteAssistantModuleUS = AppServer.getInstance().hasOneOfModules("ROUTEASSISTANT", "ROUTEASSISTANT");
    	} 
    	catch (Exception ex) {
    		ExceptionHandler.handleWithLogOnly(ex, "");
    	}
    	
    	return hasRouteAssistantModuleUS;
    }
    
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try
        {
        	// Both joins are outer, so a device with no packing workstation or business unit still
        	// appears, with NULLs in the WK and BU columns. The trailing "where 0 = 0" lets an
        	// optional filter be appended with a plain " AND ".
        	String sqlStatement = 
        		"select MB.MOBILEDEVICE_ID,\n" +
        		"       MB.PLANT_ID,\n" +
        		"       MB.CODE,\n" +
        		"       MB.DESCRIPTION,\n" +
        		"       MB.ROUTEASSISTANT,\n" +
        		"       MB.ROUTEASSISTANTVERSION,\n" +
        		"       MB.LINNENASSISTANT,\n" +
        		"       MB.LINNENASSISTANTVERSION,\n" +
        		"       MB.ACTIVE,\n" +
        		"       MB.SYSTEMUSER_ID,\n" +
        		"       MB.TIMESTAMP,\n" +
        		"       MB.LASTLOADTIMESTAMP,\n" +
        		"       MB.INITIALLOADREQUIRED,\n" +
        		"       MB.PACKINGASSISTANT,\n" +
        		"       MB.PACKINGASSISTANTVERSION,\n" +
        		"       MB.PACKINGASSISTANTWORKSTATION_ID,\n" +
        		"       WK.CODE,\n" +
        		"       WK.DESCRIPTION,\n" +
        		"       MB.PICKINGASSISTANT,\n" +
        		"       MB.PICKINGASSISTANTVERSION,\n" +
        		"       BU.BUSINESSUNIT_ID, \n" +
        		"       BU.CODE, \n" +
        		"       BU.DESCRIPTION, \n" +
        		"       MB.IPADDRESS\n, \n" +
        		"       MB.LOADOFFCYCLECUSTOMERS \n" +
        		"  from MOBILEDEVICE MB\n" +
        		"  LEFT OUTER JOIN WORKSTATION WK\n" +
        		"    ON MB.PACKINGASSISTANTWORKSTATION_ID = WK.WORKSTATION_ID\n" +
        		"  LEFT OUTER JOIN BUSINESSUNIT BU\n" +
        	 	"    ON MB.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID\n" +
        		" where 0 = 0";

            // getSQLWhere builds the filter from the criteria using names from
            // getDBColumnByProperty, so those must use this query's MB and WK aliases. Variables
            // are bound only when a filter text was produced; otherwise the statement has no
            // placeholders.
            String sqlWhere = getSQLWhere(sc);
            if(sqlWhere != null){ sqlStatement = sqlStatement.concat(" AND " + sqlWhere); }

            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) { doBindVariables(stmt , sc); }
            
            rs = stmt.executeQuery();
            // The fetch size is only an initial capacity; the list grows as rows are read.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next())
            {
                long id = rs.getLong(1);
                int index = 1;
                
                // Column 1 is the ID already read, so index moves to 2 before PLANT_ID. Every
                // later read depends on the select list order above.
                index++;
                MobileDevice mobiledevice = new MobileDevice(id);
                mobiledevice.setPlant(new Plant(rs.getLong(index++))); 
                mobiledevice.setCode(rs.getString(index++));
                mobiledevice.setDescription(rs.getString(index++));
                
                // Flag columns hold "Y" or "N"; any other value, including NULL, reads as false.
                mobiledevice.setRouteAssistant("Y".equals(rs.getString(index++)));
                mobiledevice.setRouteAssistantVersion(rs.getString(index++));
                
                mobiledevice.setLinenAssistant("Y".equals(rs.getString(index++)));
                mobiledevice.setLinenAssistantVersion(rs.getString(index++));
                
                mobiledevice.setActive("Y".equals(rs.getString(index++)));
                mobiledevice.setSystemUserID(rs.getLong(index++));
                mobiledevice.setTimestamp(rs.getTimestamp(index++));  
                mobiledevice.setLastLoadStartTimestamp(rs.getTimestamp(index++));
                
                mobiledevice.setInitialLoadRequired("Y".equals(rs.getString(index++))); 

                mobiledevice.setPackingAssistant("Y".equals(rs.getString(index++)));
                mobiledevice.setPackingAssistantVersion(rs.getString(index++));
                // getLong returns 0 for SQL NULL, so wasNull is what detects a missing
                // workstation. In that case WK.CODE and WK.DESCRIPTION (columns 17 and 18) are
                // skipped by adding 2, so PICKINGASSISTANT is still read from column 19.
                long paWorkstationID = rs.getLong(index++);
                if(rs.wasNull()) {
					mobiledevice.setPackingAssistantWorkstation(null);
					index += 2;
				}
				else {
					mobiledevice.setPackingAssistantWorkstation(new Workstation(paWorkstationID));
					mobiledevice.getPackingAssistantWorkstation().setCode(rs.getString(index++));
					mobiledevice.getPackingAssistantWorkstation().setDescription(rs.getString(index++));
				}
					
                mobiledevice.setPickingAssistant("Y".equals(rs.getString(index++)));
                mobiledevice.setPickingAssistantVersion(rs.getString(index++));
                
                // A BusinessUnit is always created; without a matching row its ID reads as 0 and
                // its code and description as null.
                mobiledevice.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
                mobiledevice.getBusinessUnit().setCode(rs.getString(index++));
                mobiledevice.getBusinessUnit().setDescription(rs.getString(index++));
                mobiledevice.setIPAddress(rs.getString(index++));
                mobiledevice.setLoadOffCycleCustomers("Y".equals(rs.getString(index++)));
                al.add(mobiledevice);
            }
        }
        catch (Exception e)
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
     * Fills an existing MobileDevice from the single-row LOAD statement, whose only parameter is
     * the device ID. That select has no joins, so only the workstation and business unit IDs are
     * set here, and loadDetails fetches the rest.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, MobileDevice po) throws Exception
    {
    	int index = 1;
    	MobileDevice mobiledevice = (MobileDevice)po;
        stmt.setLong(1, mobiledevice.getID());
        ResultSet rs = null;
        try
        {
            rs = stmt.executeQuery();
            if(rs.next()) 
            {
            	// Reading starts at column 2 and follows getSQLSelectOneRecord, where IPADDRESS is
            	// column 20 and LOADOFFCYCLECUSTOMERS is column 21.
            	index = 2;
                mobiledevice.setPlant(new Plant(rs.getLong(index++))); 
                mobiledevice.setCode(rs.getString(index++));
                mobiledevice.setDescription(rs.getString(index++));
                mobiledevice.setRouteAssistant("Y".equals(rs.getString(index++)));
                mobiledevice.setRouteAssistantVersion(rs.getString(index++));
                mobiledevice.setLinenAssistant("Y".equals(rs.getString(index++)));
                mobiledevice.setLinenAssistantVersion(rs.getString(index++));
                mobiledevice.setActive("Y".equals(rs.getString(index++)));
                mobiledevice.setSystemUserID(rs.getLong(index++));
                mobiledevice.setTimestamp(rs.getTimestamp(index++));  
                mobiledevice.setLastLoadStartTimestamp(rs.getTimestamp(index++));
                mobiledevice.setInitialLoadRequired("Y".equals(rs.getString(index++))); 
                mobiledevice.setPackingAssistant("Y".equals(rs.getString(index++)));
                mobiledevice.setPackingAssistantVersion(rs.getString(index++));
                // No code or description columns follow the workstation ID here, so unlike
                // getCollection the null branch does not advance index.
                long paWorkstationID = rs.getLong(index++);
                if(rs.wasNull())
					mobiledevice.setPackingAssistantWorkstation(null);
				else
					mobiledevice.setPackingAssistantWorkstation(new Workstation(paWorkstationID));
                mobiledevice.setPickingAssistant("Y".equals(rs.getString(index++)));
                mobiledevice.setPickingAssistantVersion(rs.getString(index++));
                mobiledevice.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
                mobiledevice.setIPAddress(rs.getString(index++));
                mobiledevice.setLoadOffCycleCustomers("Y".equals(rs.getString(index++)));
            }
            else
            {
                // A missing row is raised as an SQLException carrying NO_DATA_FOUND as its vendor
                // code, which separates it from other SQL failures.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }
        finally
        {
        	DbUtils.close(rs);
        }
    }
    
    /**
     * Runs after loadInfo has left the workstation and business unit holding only IDs, and
     * genericLoadInfo fills them in. The business unit is loaded without a null check because
     * loadInfo always creates one, even when its ID was NULL and read as 0.
     */
    @Override
    public void loadDetails(MobileDevice po) throws ServerArchipelException
    {
    	MobileDevice mobiledevice = (MobileDevice)po;
    	
    	// load the description list
    	mobiledevice.setDescriptionList(getMobileDeviceDescriptions(po.getID()));
    	
    	// load the workstation info
    	if(mobiledevice.getPackingAssistantWorkstation() != null)
    		genericLoadInfo(mobiledevice.getPackingAssistantWorkstation());
    		
    	// Always load the BusinessUnit info
		genericLoadInfo(mobiledevice.getBusinessUnit());
    }
    
    /**
     * Binds one field list for both INSERT and UPDATE, in the order of getSQLInsert and
     * getSQLUpdate. On create the new ID is parameter 1, so the fields fill 2 to 21. On store the
     * fields fill 1 to 20 and the ID fills parameter 21 in the WHERE clause. Returns the new ID on
     * create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
    {
        long id = 0;
        int index = 1;
        MobileDevice mobiledevice = (MobileDevice)po;
    	if (createOperation)
        {
            // The new ID is written into the object before binding, so the caller's object carries
            // it after the insert. A failure to get it becomes an SQLException with a localized
            // message.
            try { id = getTableNextID(Transaction.getConnection(), "MOBILEDEVICE"); }
            catch (Exception ex) { throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID")); }
            mobiledevice.setID(id);
            stmt.setLong(index++, mobiledevice.getID());
      	}
        
        // A missing plant is stored as NULL; the packing workstation below is handled the same
        // way.
        if(mobiledevice.getPlant() == null) stmt.setNull(index++, Types.INTEGER);
        else
            stmt.setLong(index++, mobiledevice.getPlant().getID());

        stmt.setString(index++, mobiledevice.getCode());
        stmt.setString(index++, mobiledevice.getDescription());
        stmt.setString(index++, mobiledevice.isRouteAssistant() ? "Y" : "N");
        stmt.setString(index++, mobiledevice.getRouteAssistantVersion());
        stmt.setString(index++, mobiledevice.isLinenAssistant() ? "Y" : "N");
        stmt.setString(index++, mobiledevice.getLinenAssistantVersion());
        stmt.setString(index++, mobiledevice.isActive() ? "Y" : "N");
        // The audit columns take the caller's sysUserID and the current server time on every
        // create and store, not the values held in the object.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setTimestamp(index++, mobiledevice.getLastLoadStartTimestamp());
        stmt.setString(index++, mobiledevice.isInitialLoadRequired() ? "Y" : "N"); 
        
        stmt.setString(index++, mobiledevice.isPackingAssistant() ? "Y" : "N");
        stmt.setString(index++, mobiledevice.getPackingAssistantVersion());
        if(mobiledevice.getPackingAssistantWorkstation() == null)
            stmt.setNull(index++, Types.INTEGER);
        else
        	stmt.setLong(index++, mobiledevice.getPackingAssistantWorkstation().getID());

        stmt.setString(index++, mobiledevice.isPickingAssistant() ? "Y" : "N");
        stmt.setString(index++, mobiledevice.getPickingAssistantVersion());
        // The business unit has no null branch, so the object must have one set before create or
        // store.
        stmt.setLong(index++, mobiledevice.getBusinessUnit().getID());
        stmt.setString(index++, mobiledevice.getIPAddress());
        stmt.setString(index++, mobiledevice.isLoadOffCycleCustomers() ? "Y" : "N");
		if (!createOperation)     
	        stmt.setLong(index++, po.getID());

	        
        // Only store checks the row count: zero rows means no record has this ID, which is
        // reported as NO_DATA_FOUND.
        int rows = stmt.executeUpdate(); 
        if(!createOperation && rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, MobileDevice po, long sysUserID) throws Exception
    {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, MobileDevice po, long sysUserID) throws Exception
    {
        createOrStore(stmt, po, sysUserID, false);
    }   
    
    // Returns descriptions of the customers (with schedule) and employees linked to the mobile device
	@Override
	public ArrayList getMobileDeviceDescriptions(long mobileDeviceID) throws ServerArchipelException
	{
        ArrayList al = new ArrayList();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
        	// Employees and stock count schedules are both joined to the device, so the rows are
        	// their product. For example, 2 employees and 3 schedules give 6 rows, and each
        	// customer line is then added twice and each employee line three times. A device with
        	// neither gives one row of NULLs and adds nothing.
        	String sqlStatement = 
				"select c.customernumber, c.name, scs.code, e.employeenumber, e.name "+
				"   from "+
				" mobiledevice md "+
				"   left outer join employee e on md.mobiledevice_id=e.mobiledevice_id "+ 
				"   left outer join stockcountdevice scd on md.mobiledevice_id = scd.mobiledevice_id "+
				"   left outer join stockcountschedule scs on scd.stockcountschedule_id = scs.stockcountschedule_id "+
				"   left outer join customer c on scs.customer_id = c.customer_id "+
				" where "+
				" md.mobiledevice_id=? "+
      	    	" order by scs.code , e.employeenumber, e.name ";	
			stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, mobileDeviceID);
            rs = stmt.executeQuery();
            while (rs.next())
            {
            	String description = "";
            	// The module checks are repeated for every row, each one querying AppServer. A
            	// single row can add both a customer line and an employee line.
            	if (hasLinenAssistantModule())
            	{
            		// customer (schedule)
            		rs.getLong(1);
            		// The earlier getLong result is discarded and only wasNull matters, since a
            		// NULL customer number would read as 0. For example, customer 1042 named
            		// "Main" on schedule "W1" gives "1042 Main schedule W1"; a null name or code
            		// becomes an empty string.
            		if (!rs.wasNull())
            		{
	            		description = rs.getLong(1) + " " + (rs.getString(2)!= null?rs.getString(2):"") + 
			            				" schedule " + (rs.getString(3)!= null?rs.getString(3):"");
	            		al.add(description);
            		}
            	}
            	if (hasRouteAssistantModuleEU() || hasRouteAssistantModule())
            	{
            		// employee	
            		long empNumber = rs.getLong(4);
            		// Same NULL test for the employee number. Employee 7 with a null name gives "7
            		// " with a trailing space.
            		if (!rs.wasNull())
            		{
	            		description = empNumber + " " + (rs.getString(5)!= null?rs.getString(5):"");
	            		al.add(description);
            		}
            	}	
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
        return al;
	}

	@Override
	public MobileDevice getMobileDevice(String code, Long plantId) throws ServerArchipelException
	{
		// Resolves the ID by upper(CODE) within the plant, then fills the object through the
		// inherited load. A NullPointerException in either step is swallowed and null is returned.
		// A ServerArchipelException passes through unchanged, and any other exception goes to the
		// handler with a localized message.
		try {
			long idMobileDevice = 0;
			
			idMobileDevice = HelperService.getIDByCode("MOBILEDEVICE", "MOBILEDEVICE_ID", "upper(CODE)", code, "PLANT_ID", plantId);
			MobileDevice md = new MobileDevice(idMobileDevice);
			load(md);
			return md;
			
		} catch (NullPointerException e) {
			// ignore this
		} catch (ServerArchipelException sae) {
			// rethrow as is
			throw sae;
		} catch (Exception ex) { 
			ExceptionHandlerServer.handle(ex, getResourceBundle().getString("Fail_to_retrieve_the"));
		}  
		return null;
	}
	
	// returns the routeassistant mobile devices that are not associated with any employee other than the passed employeeID
	@Override
	public ArrayList getAllMobileDevicesForEmployee(long empID) throws ServerArchipelException
	{
        // A route assistant device held by nobody, or only by empID, is listed; one held by any
        // other employee is left out. Only the ID, code and description are filled.
        ArrayList al = new ArrayList();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
        	String sqlStatement = 
				"select md.mobiledevice_id , md.code, md.description"+
				"  from mobiledevice md"+ 
				" where md.routeassistant = 'Y'"+
				" and  not exists"+  
				" (select e.mobiledevice_id from employee e where e.employee_id <> ? and e.mobiledevice_id = md.mobiledevice_id) ";
		
        	stmt = con.prepareStatement(sqlStatement);
        	stmt.setLong(1, empID);
            rs = stmt.executeQuery();
            while (rs.next())
            {
            	MobileDevice md = new MobileDevice(rs.getLong(1));
            	md.setCode(rs.getString(2));
            	md.setDescription(rs.getString(3));
            	al.add(md);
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
        return al;
	}
	

	// Find if the mobile device with the passed id is used by any employee or not
	@Override
	public boolean isUsedByWS(long mobileDeviceID) throws ServerArchipelException
	{
        // Returns true only when the device is flagged as a route assistant and at least one
        // employee references it. Other devices, or an unknown ID, give false, and the first row
        // decides.
        ArrayList al = new ArrayList();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
        	String sqlStatement = 
				"select md.mobiledevice_id , md.code, md.description"+
				"  from mobiledevice md"+ 
				" where md.routeassistant = 'Y'"+
				" and   exists"+  
				" (select e.mobiledevice_id from employee e where   e.mobiledevice_id = md.mobiledevice_id) and mobiledevice_id = ?";
		
        	stmt = con.prepareStatement(sqlStatement);
        	stmt.setLong(1, mobileDeviceID);
            rs = stmt.executeQuery();
            if (rs.next())
            {
            	return true;
            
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
        return false;
	}
    
    @Override
    public String getDBColumnByProperty(String property)
    {
		// Names must match exactly, case included, and any name not listed throws
		// IllegalArgumentException. The results use the MB and WK aliases, so they fit only
		// queries shaped like the one in getCollection.
		if (property.equals("plant")) return "MB.PLANT_ID";
	    if (property.equals("code")) return "MB.CODE";
	    if (property.equals("description")) return "MB.DESCRIPTION";
	    if (property.equals("active")) return "MB.active";
	    
	    if (property.equals("routeAssistant")) return "MB.routeAssistant";
	    if (property.equals("routeAssistantVersion")) return "MB.routeAssistantVersion";
	    
	    if (property.equals("linenAssistant")) return "MB.LINNENASSISTANT";
	    if (property.equals("linenAssistantVersion")) return "MB.LINNENASSISTANTVERSION";
	    
	    if (property.equals("lastloadtimestamp")) return "MB.LASTLOADTIMESTAMP";
	    if (property.equals("initialloadrequired")) return "MB.INITIALLOADREQUIRED";
	    if (property.equals("packingAssistant")) return "MB.PACKINGASSISTANT";
	    if (property.equals("packingAssistantVersion")) return "MB.PACKINGASSISTANTVERSION";
	    if (property.equals("packingAssistWorkstationCode")) return "WK.CODE";
	    if (property.equals("packingAssistWorkstationDesc")) return "WK.DESCRIPTION";
	    if (property.equals("pickingAssistant")) return "MB.PICKINGASSISTANT";
	    if (property.equals("pickingAssistantVersion")) return "MB.PICKINGASSISTANTVERSION";
 
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * Columns must stay in the order loadInfo reads them. Without joins, this select carries only
     * the workstation and business unit IDs.
     */
    private static String getSQLSelectOneRecord()
    {
        return "select MOBILEDEVICE_ID, PLANT_ID, CODE, DESCRIPTION, " +
    			"ROUTEASSISTANT, ROUTEASSISTANTVERSION, " +
    			"LINNENASSISTANT, LINNENASSISTANTVERSION, " +
    			"ACTIVE, SYSTEMUSER_ID, TIMESTAMP," +
    			"LASTLOADTIMESTAMP, INITIALLOADREQUIRED," +
    			" PACKINGASSISTANT, PACKINGASSISTANTVERSION," +
    			" PACKINGASSISTANTWORKSTATION_ID,  PICKINGASSISTANT, PICKINGASSISTANTVERSION, " +
    			"BUSINESSUNIT_ID, IPADDRESS, LOADOFFCYCLECUSTOMERS " +
    			"from MOBILEDEVICE " +
    			"where MOBILEDEVICE_ID = ?";
    }

    /**
     * The placeholder count of 21 must equal both the column list length and the number of values
     * createOrStore binds on create.
     */
    private static String getSQLInsert()
    {
        return "insert into MOBILEDEVICE " +
            "(MOBILEDEVICE_ID, PLANT_ID, CODE, DESCRIPTION, " +
			"ROUTEASSISTANT, ROUTEASSISTANTVERSION, " +
			"LINNENASSISTANT, LINNENASSISTANTVERSION, " +
			"ACTIVE, SYSTEMUSER_ID, TIMESTAMP, " +
			"LASTLOADTIMESTAMP, INITIALLOADREQUIRED, " +
			"PACKINGASSISTANT, PACKINGASSISTANTVERSION," +
			" PACKINGASSISTANTWORKSTATION_ID,  PICKINGASSISTANT, PICKINGASSISTANTVERSION, " +
			"BUSINESSUNIT_ID, IPADDRESS, LOADOFFCYCLECUSTOMERS) " +
            "values ( " + getParams(21)+ " )";
    }

    /**
     * There are 20 SET placeholders, plus the ID in the WHERE clause as parameter 21, matching the
     * order createOrStore binds on store.
     */
    private static String getSQLUpdate()
    {
        return "update MOBILEDEVICE set " +
        	"PLANT_ID = ?, CODE = ?, DESCRIPTION = ?, " +
        	"ROUTEASSISTANT = ?, ROUTEASSISTANTVERSION = ?, " +
        	"LINNENASSISTANT = ?, LINNENASSISTANTVERSION = ?, " +
        	"ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? ," +
        	"LASTLOADTIMESTAMP = ?, INITIALLOADREQUIRED = ?, " +
        	"PACKINGASSISTANT = ?, PACKINGASSISTANTVERSION = ?, " +
        	"PACKINGASSISTANTWORKSTATION_ID = ?, PICKINGASSISTANT = ?, PICKINGASSISTANTVERSION = ?, " +
        	"BUSINESSUNIT_ID = ?, IPADDRESS = ?, LOADOFFCYCLECUSTOMERS = ? " +
            "where MOBILEDEVICE_ID = ? ";
    }

    private static String getSQLDelete()
    {
        return "delete from MOBILEDEVICE where MOBILEDEVICE_ID = ? ";
    }

    /**
     * FOR UPDATE locks the row until the current transaction ends, and returns the last-modifier
     * and timestamp columns.
     */
    private static String getLockAndGetUpdateInfo()
    {
        return "select SYSTEMUSER_ID, TIMESTAMP from MOBILEDEVICE where MOBILEDEVICE_ID = ? for update ";
    }
    
    /**
     * Changes only the packing assistant version and the audit columns, using the session user
     * from getSysUserID and the current server time. The row count is not checked, so an ID with
     * no row changes nothing and raises no error, unlike store.
     */
    @Override
    public void updatePackingAssistantVersion(String version, long mobileDeviceID) throws ServerArchipelException
	{
		String sqlStatement = null; 
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try
		{
			sqlStatement = "UPDATE MOBILEDEVICE " +
						   "SET PACKINGASSISTANTVERSION = ?,  " +
						   "SYSTEMUSER_ID = ?, TIMESTAMP = ?  " +
						   "WHERE MOBILEDEVICE_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1,version);
			stmt.setLong(2,getSysUserID());
			stmt.setTimestamp(3,new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4,mobileDeviceID);
			stmt.executeUpdate();
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}
    
    /**
     * Same as updatePackingAssistantVersion, but for the picking assistant version column.
     */
    @Override
    public void updatePickingAssistantVersion(String version, long mobileDeviceID) throws ServerArchipelException
	{
		String sqlStatement = null; 
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try
		{
			sqlStatement = "UPDATE MOBILEDEVICE " +
						   "SET PICKINGASSISTANTVERSION = ?,  " +
						   "SYSTEMUSER_ID = ?, TIMESTAMP = ?  " +
						   "WHERE MOBILEDEVICE_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1,version);
			stmt.setLong(2,getSysUserID());
			stmt.setTimestamp(3,new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4,mobileDeviceID);
			stmt.executeUpdate();
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}
    
 
    /**
     * Follows the stop to its route control's plant and finds the device with the given code
     * there. Because the joins are inner, a device with no packing workstation, or no match at
     * all, leaves the empty string. With several matches the first row returned wins. Only the
     * result set and statement are closed; the connection stays with the transaction.
     */
    @Override
    public String getWorkstationCodeForMobileDevice(long stopID, String MobileDeviceCode)throws ServerArchipelException
    {
			java.sql.Connection conn = null ;
			java.sql.PreparedStatement stmtWS = null ;
			java.sql.ResultSet rsWS  = null;
			String wsCode = "";
			try {
				conn = Transaction.getConnection();
				
				String selectWS = "SELECT WS.CODE FROM MOBILEDEVICE MD, WORKSTATION WS, STOP S,  ROUTECONTROL RC "+
						"WHERE MD.PACKINGASSISTANTWORKSTATION_ID = WS.WORKSTATION_ID AND MD.PLANT_ID = RC.PLANT_ID "+
						"AND S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID AND S.STOP_ID = ? AND MD.CODE = ?";
				stmtWS = conn.prepareStatement(selectWS);
				stmtWS.setLong(1, stopID);
				stmtWS.setString(2, MobileDeviceCode);

				rsWS = stmtWS.executeQuery();
				if (rsWS.next())
				{
					wsCode = rsWS.getString(1);
				}
				
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex, false);
			} finally {
				try{
					if (rsWS != null){
						rsWS.close();
					}
					if (stmtWS != null){
						stmtWS.close();
					}
				}catch(Exception e){
					ExceptionHandlerServer.handle(e);
				}
			}
			
		return wsCode;
  }
    
    
    /**
     * Calls the export procedure with the plant ID, the device code and the count date, converted
     * from a long by ABSUtil.fromLongToDate. plant must be non-null because its ID is read
     * directly.
     */
    @Override
    public void callExportBGGStockCount(Plant plant, String mobileDeviceCode,  String BUCode, long lCountDate)
    	throws ServerArchipelException
	{
    	CallableStatement stmt = null;
		Connection conn = null;
	
		try
		{
			conn = Transaction.getConnection();
			stmt = conn.prepareCall("{call PACK_BGGSTOCKCOUNT.EXPORT_BGG_STOCKCOUNT(?, ?, ?)}");
			stmt.setLong(1, plant.getID());
			stmt.setString(2, mobileDeviceCode);
			stmt.setDate(3, ABSUtil.fromLongToDate(lCountDate));
			stmt.execute();
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	
	}
	
	
	/*
	Find if the mobile device is supposed to load off cycle customers
   @return "true" or "false"
	*/
	@Override
	public String getLoadOffCycleCustomer(long mobileDeviceID)throws ServerArchipelException
	{
		// Returns the flag as text: "Y" gives "true", while "N", NULL or a missing device row all
		// give "false".
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
		boolean loadOffCycleCustomer = false;
		try
        {
        	String sqlStatement = 
				"select md.loadoffcyclecustomers\r\n"+				 
				" from mobiledevice md\r\n"+ 
			    " where md.mobiledevice_id = ?";
		
        	stmt = con.prepareStatement(sqlStatement);
        	stmt.setLong(1, mobileDeviceID);
            rs = stmt.executeQuery();
            if (rs.next())
            {
            	// check for off cycle customer
    			loadOffCycleCustomer = "Y".equals(rs.getString(1)) ? true : false;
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
        return Boolean.toString(loadOffCycleCustomer);	
	}

}
