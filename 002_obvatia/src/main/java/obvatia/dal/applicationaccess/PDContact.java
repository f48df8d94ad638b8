/*
 * Maps Contact objects to and from the CONTACT table with plain JDBC, using the statement strings
 * and hooks of PersistenceDelegate. The constructor fills the CREATE, STORE, LOAD, REMOVE and lock
 * statements, and createOrStore and loadInfo must follow their placeholder and column order
 * position by position. There are two list readers. getCollection runs one fixed join.
 * dynamicGetCollection builds its FROM and WHERE from the visible, extra and ordered columns in
 * the SelectionCriteria, then binds parameters in the exact order those clauses place them. The
 * other methods run targeted queries and updates for counters, reassignment between users, stop
 * cancellation, contact person replacement and export of non-closed contacts to ContactDTOs. Most
 * methods pass SQL errors to ExceptionHandlerServer.handle instead of throwing them, so callers
 * may get null or a partial result.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactCause;
import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.bl.applicationaccess.ContactWav;
import obvatia.bl.applicationaccess.IContactColumns;
import obvatia.bl.applicationaccess.ReassignContacts;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dto.ra.ContactDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContact extends PersistenceDelegate<Contact> implements IPDContact
{
	/**
	 * Compared with names in createOrStore so that an empty contact person name or created-by name
	 * counts as missing; also the fallback value of getDBColumnNameByIndex.
	 */
	private static final String EMPTY_STRING = "";
	/**
	 * Yes value for SHOWONROUTELIST and CONTACTPERSON.ACTIVE; createOrStore writes "N" for the
	 * opposite case.
	 */
	private static final String YES = "Y";

    /**
     * Customer delegate used only by the export that runs after each create and store.
     */
    private IPDCustomer pdCustomer;

	/**
	 * Fills the statement strings inherited from PersistenceDelegate; createOrStore and loadInfo
	 * depend on the placeholder and column orders set here, position by position.
	 */
	public PDContact()
	{
		// contact_id comes first, then 30 data columns, giving 31 placeholders; createOrStore
		// binds the new id at 1 and the data from 2.
		CREATE = "insert into CONTACT "
			+ "(contact_id, customer_link_id, department_link_id, businessunit_id, contactcategory_id, createdbyuser_id "
			+ "	, followupbyuser_id, newdate, callnumber, followupdate, inprogressdate, closedate "
			+ "	, status, contactpersonname, contactperson_id, followupbyusername, createdbyusername, contactnotes "
			+ "	, followupnotes, attachment, systemuser_id, timestamp, showonroutelist, inprogressbyuser_id, closedbyuser_id, priority, stop_id, contactcause_id, contactresolution_id, inprogressbyusername, closedbyusername "
			+ ") values (" + getParams(31) + ") ";

		// The 30 data columns keep the same order as in CREATE and the key is the 31st
		// placeholder, so createOrStore can share its binding code and append the id last on
		// update.
		STORE = "update CONTACT set customer_link_id = ?, department_link_id = ?, businessunit_id = ?, contactcategory_id = ?, "
			+ " 	createdbyuser_id = ?, followupbyuser_id = ?, newdate = ?, callnumber = ?, followupdate = ?, inprogressdate = ?, "
			+ " 	closedate = ?, status = ?, contactpersonname = ?, contactperson_id = ?, followupbyusername = ?, createdbyusername = ?, "
			+ " 	contactnotes = ?, followupnotes = ?, attachment = ?, systemuser_id = ?, timestamp = ?, showonroutelist = ? "
		  	+ " ,inprogressbyuser_id =?, closedbyuser_id = ? , priority = ?, stop_id = ?, contactcause_id = ?, contactresolution_id = ?, inprogressbyusername = ?, closedbyusername = ?  "
			+ " where contact_id = ? ";

		// Column order is contact id, customer link, department link with its number and
		// description, business unit with its code, the contact fields, contact person number,
		// email and active flag, cause, resolution and the two user names; loadInfo reads exactly
		// this order from column 2. The inner join to BUSINESSUNIT means a contact without a
		// matching business unit row returns no row, which loadInfo reports as NO_DATA_FOUND.
		LOAD = "select c.contact_id, c.customer_link_id, c.department_link_id, dl.departmentnumber, dl.description, c.businessunit_id, bu.code, c.contactcategory_id, c.createdbyuser_id "
			+ "	, c.followupbyuser_id, c.newdate, c.callnumber, c.followupdate, c.inprogressdate, c.closedate "
			+ "	, c.status, c.contactpersonname, c.contactperson_id, c.followupbyusername, c.createdbyusername, c.contactnotes "
			+ "	, c.followupnotes, c.attachment, c.systemuser_id, c.timestamp, c.showonroutelist , c.priority , c.stop_id, cp.contactpersonnumber, cp.email, cp.active, contactcause_id, contactresolution_id, c.inprogressbyusername, c.closedbyusername"
			+ " from CONTACT c left outer join CONTACTPERSON cp on c.contactperson_id = cp.contactperson_id "
			+ "left outer join department_link dl on c.department_link_id = dl.department_link_id, "
			+ "BUSINESSUNIT bu where c.businessunit_id = bu.businessunit_id and contact_id = ? ";

    	REMOVE = "delete from CONTACT where contact_id = ?";

    	// Locks the row with FOR UPDATE and reads the last-change user and timestamp that
    	// createOrStore writes on every save.
    	LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from CONTACT where contact_id = ?  for update";

    	// Each row lists column indexes of getDBColumnNameByIndex, followed by the id expression
    	// they depend on; for example, 3 and 4 (customer number and name) go with
    	// CONTACT.CUSTOMER_LINK_ID. The row order matches the order in which dynamicGetCollection
    	// reads extraColumns 0 to 15: customer link, category, department link, business unit,
    	// stop, route control, route, day, district, driver, route manager, contact person id,
    	// active, email, created-by user and follow-up user. Adding or moving a row shifts those
    	// reads.
    	additionalColumnsByRowNum = new Object[][] {{ 3, 4, "CONTACT.CUSTOMER_LINK_ID" }, { 7, 8, "CONTACT.CONTACTCATEGORY_ID" }, { 13, 14, "CONTACT.DEPARTMENT_LINK_ID" },
    			{ 15, "CONTACT.BUSINESSUNIT_ID" }, { 20, 21, 22, 23, 24, 25, 26, 27, 28, "stop.stop_id" }, 
    			{ 20, 21, 22, 23, 24, 25, 26, 27, 28, "rc.routecontrol_id" }, { 20, 21, 22, 23, 24, 25, 26, 27, 28, "route.route_id" }, 
    			{ 20, 21, 22, "day.day_id" }, { 23, 24, "DISTRICT.DISTRICT_ID" }, { 25, 26, "e.employee_id" }, { 27, 28, "rm.employee_id" }, { 5, "CONTACT.CONTACTPERSON_ID" },
    			{ 5,"(SELECT CP.ACTIVE    FROM CONTACTPERSON CP    WHERE CP.CONTACTPERSON_ID = CONTACT.CONTACTPERSON_ID)"},
    			{ 5,"(SELECT CP.EMAIL    FROM CONTACTPERSON CP    WHERE CP.CONTACTPERSON_ID = CONTACT.CONTACTPERSON_ID)"},
    			{33, "CONTACT.CREATEDBYUSER_ID"},
    			{34, "CONTACT.FOLLOWUPBYUSER_ID"}    			
    						};

	}

	/**
	 * Loads all contacts matching sc through one fixed join and fills each with its ids, dates,
	 * notes, customer, department, category code and current-language description, business unit
	 * code and plant. Two special conditions are taken out of sc first. USERID_OR_CONDITION
	 * becomes an OR over four user columns. SHOW_EXTRACOL makes every row run a second query for
	 * its stop's route, driving day, district, driver and route manager. On error the handler runs
	 * and the list built so far, or null, is returned.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
    	PreparedStatement stmtForRoute = null;
		ResultSet rs = null;
    	ResultSet rsForRoute = null;
	    ArrayList al = null;
		try
		{
			// The inner joins to CUSTOMER_LINK, CONTACTCATEGORY, BUSINESSUNIT and PLANT leave out
			// contacts that lack any of them; department and contact person are outer joined and
			// may come back null.
			String sqlStatement ="SELECT CONTACT.CONTACT_ID,CONTACT.CUSTOMER_LINK_ID,CONTACT.DEPARTMENT_LINK_ID, "
			+"CONTACT.BUSINESSUNIT_ID,CONTACT.CONTACTCATEGORY_ID,CONTACT.CREATEDBYUSER_ID,"
			+"CONTACT.FOLLOWUPBYUSER_ID,CONTACT.NEWDATE,CONTACT.CALLNUMBER,CONTACT.FOLLOWUPDATE,"
			+"CONTACT.INPROGRESSDATE,CONTACT.CLOSEDATE,CONTACT.STATUS,CONTACT.CONTACTPERSONNAME,"
			+"CONTACT.CONTACTPERSON_ID,CONTACT.FOLLOWUPBYUSERNAME,CONTACT.CREATEDBYUSERNAME,"
			+"CONTACT.CONTACTNOTES,CONTACT.FOLLOWUPNOTES,CONTACT.ATTACHMENT,CONTACT.SYSTEMUSER_ID,CONTACT.TIMESTAMP, "
			+"CUSTOMER_LINK.CUSTOMERNUMBER,CUSTOMER_LINK.NAME,DEPARTMENT_LINK.DEPARTMENTNUMBER,DEPARTMENT_LINK.DESCRIPTION,CONTACTCATEGORY.CODE, "
			+ PersistenceDelegate.getCFsDescriptionSubSelect("CONTACTCATEGORY.CONTACTCATEGORY_ID", "CONTACTCATEGORY") +
			" DESCR,BUSINESSUNIT.CODE, CONTACT.SHOWONROUTELIST, CP.CONTACTPERSONNUMBER , CONTACT.PRIORITY, CONTACT.STOP_ID, PLANT.PLANT_ID, CP.ACTIVE, CONTACT.CONTACTCAUSE_ID, CONTACT.CONTACTRESOLUTION_ID "
			+" FROM CONTACT left outer join DEPARTMENT_LINK on CONTACT.DEPARTMENT_LINK_ID = DEPARTMENT_LINK.DEPARTMENT_LINK_ID " 
			+" left outer join CONTACTPERSON CP on CONTACT.CONTACTPERSON_ID = CP.CONTACTPERSON_ID, "
			+"CUSTOMER_LINK,CONTACTCATEGORY,BUSINESSUNIT, PLANT " 
			+" WHERE CONTACT.CUSTOMER_LINK_ID=CUSTOMER_LINK.CUSTOMER_LINK_ID " 
			+" AND CONTACT.BUSINESSUNIT_ID = BUSINESSUNIT.BUSINESSUNIT_ID "				
			+" AND CONTACT.CONTACTCATEGORY_ID = CONTACTCATEGORY.CONTACTCATEGORY_ID AND BUSINESSUNIT.PLANT_ID = PLANT.PLANT_ID ";
			
			// -1 means no user filter; a present condition must carry a Long value.
			long userID = -1;
			if (sc != null)
			{
				/*
				 * query the selection criteria for the USER ID special condition
				 */
				SelectionCriteria.ConditionObject co = sc.getConditionForField("USERID_OR_CONDITION");
				if(co != null)
				{
					userID = ((Long)co.value).longValue();
					// Removed so that getSQLWhere and doBindVariables see only ordinary
					// conditions.
					sc.removeCondition(co);
				}
			}
			boolean showExtraCol = false;
			if (sc != null)
			{
				/*
				 * query the selection criteria for the SHOW_EXTRACOL special condition
				 */
				SelectionCriteria.ConditionObject co = sc.getConditionForField("SHOW_EXTRACOL");
				if(co != null)
				{
					showExtraCol = ((Boolean)co.value).booleanValue();
					// Same removal for the flag that turns on the per-row route lookup.
					sc.removeCondition(co);
				}
			}

			// A null result means no extra WHERE text and nothing to bind from index 2.
			String sqlWhere = getSQLWhere(sc);
			if(sqlWhere != null || userID != -1)
			{
				if(sqlWhere != null)
					sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
				// The user OR-filter is added whenever sc held a user id, with or without other
				// conditions. The id is written into
				// the SQL as a number, not bound, so it does not shift the parameter indexes.
				if(userID != -1)
				{
					sqlStatement +=
						" AND ( CONTACT.FOLLOWUPBYUSER_ID = " + String.valueOf(userID)
						+ " OR CONTACT.CREATEDBYUSER_ID = " + String.valueOf(userID)
						+ " OR CONTACT.CLOSEDBYUSER_ID = " + String.valueOf(userID)
						+ " OR CONTACT.INPROGRESSBYUSER_ID = " + String.valueOf(userID)
						+ " ) ";
				}			
			}
			stmt = con.prepareStatement(sqlStatement);
	    	// Parameter 1 is the language used by the category description sub-select in the
	    	// select list; condition values follow from 2.
	    	stmt.setLong(1, getSession().getCurrentLanguage().getID());
			if(sqlWhere != null)
				doBindVariables(2, stmt, sc);
			rs = stmt.executeQuery();
			// getFetchSize only sizes the initial list; it is a driver hint, not a row count.
			al =new ArrayList(rs.getFetchSize());
			if (showExtraCol)
			{
		    	String sql = "";
		    	// Prepared once before the loop and run again per contact with its stop id and the
		    	// language. The inner joins to route control, district and DAY_DESC mean a stop
		    	// lacking any of them yields no route data. Driver and route manager are outer
		    	// joined.
		    	sql = "select r.route_id, r.routenumber, r.description, DAY_DESC.Description, d.district_id, d.code, d.description, \n" +
		    			"      e.employee_id, e.employeenumber, e.name , rm.employee_id, rm.employeenumber, rm.name\n" + 
		    			"  from stop s,\n" +
		    			"       route r left outer join employee e on r.driver_id = e.employee_id \n" +
		    			"       left outer join employee rm on rm.employee_id = r.routemanager_id,\n" +
		    			"       routecontrol rc, district d, DAY_DESC, DAY\n" +
		    			"   where s.routecontrol_id = rc.routecontrol_id and rc.route_id = r.route_id\n" +
		    			"      and s.stop_id = ? \n" +
		    			"        and r.district_id = d.district_id and r.drivingday_id = DAY.DAY_ID AND DAY.DAY_ID = DAY_DESC.DAY_ID\n" +
		    			"        and DAY_DESC.language_id = ? ";
		    			
		    	stmtForRoute = con.prepareStatement(sql);
			}
			while (rs.next())
			{
				// Contact id and customer link are always set; the wasNull checks below leave
				// department link, business unit, category and the two users null when their
				// columns are null.
				long id = rs.getLong(1);
				Contact contact = new Contact(id);
				contact.setCustomerLink(new CustomerLink(rs.getLong(2)));
				id = rs.getLong(3);
				if(rs.wasNull())
					contact.setDepartmentLink(null);
				else
					contact.setDepartmentLink(new DepartmentLink(rs.getLong(3)));
				
				id = rs.getLong(4);
				if(rs.wasNull())
					contact.setBusinessUnit(null);
				else
					contact.setBusinessUnit(new BusinessUnit(id));
				id = rs.getLong(5);
				if(rs.wasNull())
					contact.setContactCategory(null);
				else
					contact.setContactCategory(new ContactCategory(id));
				id = rs.getLong(6);
				if(rs.wasNull())
					contact.setCreatedByUser(null);
				else
					contact.setCreatedByUser(new SysUserProfile(id));
				id = rs.getLong(7);
				if(rs.wasNull())
					contact.setFollowUpByUser(null);
				else
					contact.setFollowUpByUser(new SysUserProfile(id));
				contact.setNewDate(rs.getDate(8));
				contact.setCallNumber(rs.getLong(9));
				contact.setFollowUpdate(rs.getTimestamp(10));
				contact.setInprogressDate(rs.getDate(11));
				contact.setCloseDate(rs.getDate(12));
				contact.setStatus(rs.getInt(13));
				
	            contact.setContactPersonName(rs.getString(14));
	            id = rs.getLong(15);
	            if(rs.wasNull())
	                contact.setContactPerson(null);
	            else
	                contact.setContactPerson(new ContactPerson(id));
				// Copies the stored free-text name onto the contact person object so both carry
				// the same name.
				if(contact.getContactPerson() != null)
					contact.getContactPerson().setName(contact.getContactPersonName());
				contact.setFollowUpByUserName(rs.getString(16));
				contact.setCreatedByUserName(rs.getString(17));
				contact.setContactNotes(rs.getString(18));
				contact.setFollowUpNotes(rs.getString(19));
				contact.setAttachment(rs.getString(20));
				contact.setSystemUserID(rs.getLong(21));
				contact.setTimestamp(rs.getTimestamp(22));
				contact.getCustomerLink().setCustomerNumber(rs.getLong(23));
				contact.getCustomerLink().setName(rs.getString(24));
				if (contact.getDepartmentLink() != null)
				{
					contact.getDepartmentLink().setDepartmentNumber(rs.getLong(25));
					contact.getDepartmentLink().setDescription(rs.getString(26));
				}
				// Category and business unit are used without a null check; the inner joins in the
				// query ensure their ids are present.
				contact.getContactCategory().setCode(rs.getString(27));
				ArrayList allDescriptions = new ArrayList();
				// Only the current-language description is loaded, as the single entry of the
				// description list.
				allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(28)));
				contact.getContactCategory().setAllDescriptions(allDescriptions);
				contact.getBusinessUnit().setCode(rs.getString(29));
				// True only for an exact "Y".
				contact.setShowOnRouteList(rs.getString(30).equals(YES));
				if (contact.getContactPerson() != null)
					contact.getContactPerson().setContactPersonNumber(rs.getInt(31));
				contact.setPriority(rs.getInt(32));
				// A Stop is created even when stop_id is null, with id 0 from getLong, so getStop
				// is never null in this method and the route query runs for every contact when
				// extra columns are on.
				contact.setStop(new Stop(rs.getLong(33)));
				// The plant id comes through the inner join on BUSINESSUNIT.PLANT_ID.
				contact.getBusinessUnit().setPlant(new Plant(rs.getLong(34)));
				if(contact.getContactPerson() != null)
				{					
					String active = rs.getString(35);
					// Do not set the active in contact person when this one is null (can be null on left outer join)
					if (!rs.wasNull())
						contact.getContactPerson().setActive(active.equals(YES));
				}
				
				id = rs.getLong(36);
				if(rs.wasNull())
					contact.setContactCause(null);
				else
					contact.setContactCause(new ContactCause(id));
				id = rs.getLong(37);
				if(rs.wasNull())
					contact.setContactResolution(null);
				else
					contact.setContactResolution(new ContactResolution(id));
								
				if (showExtraCol && contact.getStop() != null)
				{
					stmtForRoute.setLong(1, contact.getStop().getID());
					stmtForRoute.setLong(2, getSession().getCurrentLanguage().getID());
					rsForRoute = stmtForRoute.executeQuery();
					// If the route query returns several rows, each row replaces the route control
					// built by the previous one, so the last row wins; with no rows the stop gets
					// no route control.
					while (rsForRoute.next())
					{
						contact.getStop().setRouteControl(new RouteControl());
						contact.getStop().getRouteControl().setRoute(new Route(rsForRoute.getLong(1)));
						contact.getStop().getRouteControl().getRoute().setRouteNumber(rsForRoute.getInt(2));
						contact.getStop().getRouteControl().getRoute().setDescription(rsForRoute.getString(3));
						contact.getStop().getRouteControl().getRoute().setDrivingDay(new Day());
						contact.getStop().getRouteControl().getRoute().getDrivingDay().addDescription(
												new DescriptionObject('X', getSession().getCurrentLanguage(), rsForRoute.getString(4)));
						contact.getStop().getRouteControl().getRoute().setDistrictPlant(new DistrictPlant(rsForRoute.getLong(5)));
						contact.getStop().getRouteControl().getRoute().getDistrictPlant().setCode(rsForRoute.getString(6));		    						
						contact.getStop().getRouteControl().getRoute().getDistrictPlant().setDescription(rsForRoute.getString(7));
						
						// The driver object is always created, with id 0 when the outer join found
						// no driver.
						contact.getStop().getRouteControl().getRoute().setDriver(new Employee(rsForRoute.getLong(8)));
						contact.getStop().getRouteControl().getRoute().getDriver().setEmployeeNumber(rsForRoute.getLong(9));
						contact.getStop().getRouteControl().getRoute().getDriver().setName(rsForRoute.getString(10));
						
						// The route manager object is created only when its outer-joined id is
						// non-null.
						long routemanager_id = rsForRoute.getLong(11);
						if (!rsForRoute.wasNull())
						{
							contact.getStop().getRouteControl().getRoute().setRouteManager(new Employee(routemanager_id));
							contact.getStop().getRouteControl().getRoute().getRouteManager().setEmployeeNumber(rsForRoute.getLong(12));
							contact.getStop().getRouteControl().getRoute().getRouteManager().setName(rsForRoute.getString(13));
						}
					}
				}
				al.add(contact);
			}
		}
	    catch (Exception ex)
		{
			// Errors go to the handler instead of being rethrown; al may then hold only the rows
			// read before the failure, or be null if the failure came earlier.
			ExceptionHandlerServer.handle(ex);
		}					
		finally
		{
			try {
				// Closes the main result set and statement first, then the route ones; running the
				// route statement again already closed each earlier route result set, so only the
				// last one is still open here.
				DbUtils.close(rs, stmt);
				if (rsForRoute != null)
					rsForRoute.close();				
				if (stmtForRoute != null)
					stmtForRoute.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}

	/**
	 * Fills an existing Contact from the single row of LOAD, with the contact id bound as its only
	 * parameter. No row raises an SQLException carrying NO_DATA_FOUND. Reading walks a running
	 * index from column 2, and every nullable reference that is skipped must still advance the
	 * index so later columns stay aligned. Only the result set is closed; the statement belongs to
	 * the caller.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, Contact po) throws Exception
	{
		Contact contact = (Contact)po;
		stmt.setLong(1, contact.getID());
		ResultSet rs = null;
		try
		{
			rs = stmt.executeQuery();
			if(!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// Column 1 is the contact id, already known from po.
			int idx = 2;
			contact.setCustomerLink(new CustomerLink(rs.getLong(idx ++)));
			long id = rs.getLong(idx ++);
			if(rs.wasNull())
				contact.setDepartmentLink(null);
			else
				contact.setDepartmentLink(new DepartmentLink(id));
			// Example: with department_link_id null, idx is 4 after reading that column, the two
			// increments skip number and description, and the business unit id is read from column
			// 6.
			if (contact.getDepartmentLink() != null)
			{
				contact.getDepartmentLink().setDepartmentNumber(rs.getLong(idx ++));
				contact.getDepartmentLink().setDescription(rs.getString(idx ++));
			}
			else
			{
				idx ++;
				idx ++;
			}
			id = rs.getLong(idx ++);
			if(rs.wasNull())
				contact.setBusinessUnit(null);
			else
				contact.setBusinessUnit(new BusinessUnit(id));
			// The business unit code at column 7 is skipped the same way when the id is null.
			if (contact.getBusinessUnit() != null)
				contact.getBusinessUnit().setCode(rs.getString(idx ++));
			else
				idx ++;
			id = rs.getLong(idx ++);
			if(rs.wasNull())
				contact.setContactCategory(null);
			else
				contact.setContactCategory(new ContactCategory(id));
			id = rs.getLong(idx ++);
			if(rs.wasNull())
				contact.setCreatedByUser(null);
			else
				contact.setCreatedByUser(new SysUserProfile(id));
			id = rs.getLong(idx ++);
			if(rs.wasNull())
				contact.setFollowUpByUser(null);
			else
				contact.setFollowUpByUser(new SysUserProfile(id));
			contact.setNewDate(rs.getDate(idx ++));
			contact.setCallNumber(rs.getLong(idx ++));
			contact.setFollowUpdate(rs.getTimestamp(idx ++));
			contact.setInprogressDate(rs.getDate(idx ++));
			contact.setCloseDate(rs.getDate(idx ++));
			contact.setStatus(rs.getInt(idx ++));

			contact.setContactPersonName(rs.getString(idx ++));
			id = rs.getLong(idx ++);
			if(rs.wasNull())
				contact.setContactPerson(null);
			else
				contact.setContactPerson(new ContactPerson(id));
			contact.setFollowUpByUserName(rs.getString(idx ++));
			contact.setCreatedByUserName(rs.getString(idx ++));
			contact.setContactNotes(rs.getString(idx ++));
			contact.setFollowUpNotes(rs.getString(idx ++));
			contact.setAttachment(rs.getString(idx ++));
			contact.setSystemUserID(rs.getLong(idx ++));
			contact.setTimestamp(rs.getTimestamp(idx ++));
			// True only for an exact "Y".
			contact.setShowOnRouteList(rs.getString(idx ++).equals(YES));
			contact.setPriority(rs.getInt(idx ++));
			id = rs.getLong(idx ++);
			if(rs.wasNull())
				contact.setStop(null);
			else
				contact.setStop(new Stop(id));
			// Contact person number, email and active flag come from the outer-joined
			// CONTACTPERSON row and are null when there is no contact person; each value is copied
			// only when its column is non-null.
			int contactPersonNumber = rs.getInt(idx ++);
			if (!rs.wasNull())
			{
				contact.getContactPerson().setContactPersonNumber(contactPersonNumber);
				// The person's name is taken from the free-text CONTACTPERSONNAME read above.
				contact.getContactPerson().setName(contact.getContactPersonName());
			}
			
			String contactPersonEmail = rs.getString(idx ++);
			if (!rs.wasNull())
				contact.getContactPerson().setEMail(contactPersonEmail);
			
			String contactPersonActive = rs.getString(idx ++);
			// Do not set the active in contact person when this one is null (can be null on left outer join)
			if (!rs.wasNull())
				contact.getContactPerson().setActive(contactPersonActive.equals(YES));
			
			id = rs.getLong(idx ++); // contact cause
			if (rs.wasNull())
				contact.setContactCause(null);
			else
				contact.setContactCause(new ContactCause(id));
			
			id = rs.getLong(idx ++); // contact resolution
			if (rs.wasNull())
				contact.setContactResolution(null);
			else
				contact.setContactResolution(new ContactResolution(id));
			
			contact.setInProgressByUserName(rs.getString(idx ++));
			contact.setClosedByUserName(rs.getString(idx ++));
		}
		finally
		{
			DbUtils.close(rs);
		}
	}
	
	/**
	 * Adds the related objects a detail view needs, working from the reference ids already set on
	 * the contact: the ContactWav with the same id, cause, resolution, customer name and number,
	 * route data for the stop, created-by user, category and follow-up user. If no ContactWav row
	 * is found, the unloaded ContactWav is still attached. A NullPointerException during its load
	 * leaves the contact's ContactWav unchanged. Created-by user and category are loaded without a
	 * null check, so both must be set.
	 */
	@Override
	public void loadDetails(Contact po) throws ServerArchipelException 
	{
		Contact contact = (Contact) po;
		ContactWav contactWav = new ContactWav(contact.getID());
		boolean exceptionOcured = false;
		try
		{
			genericLoadInfo(contactWav, false);
			genericLoadDetails(contactWav);
		}
		catch (NoDataFoundException e1)
		{
		}
		catch (NullPointerException e2)
		{
			exceptionOcured = true;
		}

		if (!exceptionOcured)
			contact.setContactWav((ContactWav)contactWav);
		if (contact.getContactCause() != null)
			genericLoad(contact.getContactCause());
		if (contact.getContactResolution() != null)
			genericLoad(contact.getContactResolution());
		// Only ids above 0 are looked up; name and number are copied from a freshly loaded
		// Customer with the same id as the customer link.
		if (contact.getCustomerLink() != null && contact.getCustomerLink().getID() > 0)
		{
			Customer cust = new Customer(contact.getCustomerLink().getID());
			genericLoadInfo(cust);
			contact.getCustomerLink().setName(cust.getName());
			contact.getCustomerLink().setCustomerNumber(cust.getNumber());
		}
		
		loadRouteInfo(contact);
		
		genericLoadInfo(contact.getCreatedByUser());
		genericLoadInfo(contact.getContactCategory());
		if (contact.getFollowUpByUser() != null)
			genericLoadInfo(contact.getFollowUpByUser());
	}
	
	/**
	 * Runs the same route lookup as getCollection's extra columns, once, for the contact's stop in
	 * the current language. Nothing happens when the contact or its stop is null. When several
	 * rows come back, each overwrites the previous one. Errors go to the handler.
	 */
	private void loadRouteInfo(Contact contact) throws ServerArchipelException
	{
		if (contact != null && contact.getStop() != null)
		{
		   Connection con = null;

		   PreparedStatement stmtForRoute = null;
    	   ResultSet rsForRoute = null;
    	   
       	   try
    	   {
               con = Transaction.getConnection();
		    	String sql = "";
		    	sql = "select r.route_id, r.routenumber, r.description, DAY_DESC.Description, d.district_id, d.code, d.description, \n" +
		    			"      e.employee_id, e.employeenumber, e.name , rm.employee_id, rm.employeenumber, rm.name\n" + 
		    			"  from stop s,\n" +
		    			"       route r left outer join employee e on r.driver_id = e.employee_id \n" +
		    			"       left outer join employee rm on rm.employee_id = r.routemanager_id,\n" +
		    			"       routecontrol rc, district d, DAY_DESC, DAY\n" +
		    			"   where s.routecontrol_id = rc.routecontrol_id and rc.route_id = r.route_id\n" +
		    			"      and s.stop_id = ? \n" +
		    			"        and r.district_id = d.district_id and r.drivingday_id = DAY.DAY_ID AND DAY.DAY_ID = DAY_DESC.DAY_ID\n" +
		    			"        and DAY_DESC.language_id = ? ";
		    	stmtForRoute = con.prepareStatement(sql);
		    	stmtForRoute.setLong(1, contact.getStop().getID());
		    	stmtForRoute.setLong(2, getSession().getCurrentLanguage().getID());
		    	rsForRoute = stmtForRoute.executeQuery();
				while (rsForRoute.next())
				{
		    			contact.getStop().setRouteControl(new RouteControl());
						contact.getStop().getRouteControl().setRoute(new Route(rsForRoute.getLong(1)));
						contact.getStop().getRouteControl().getRoute().setRouteNumber(rsForRoute.getInt(2));
						contact.getStop().getRouteControl().getRoute().setDescription(rsForRoute.getString(3));
						contact.getStop().getRouteControl().getRoute().setDrivingDay(new Day());
						contact.getStop().getRouteControl().getRoute().getDrivingDay().addDescription(
												new DescriptionObject('X', getSession().getCurrentLanguage(), rsForRoute.getString(4)));
						contact.getStop().getRouteControl().getRoute().setDistrictPlant(new DistrictPlant(rsForRoute.getLong(5)));
						contact.getStop().getRouteControl().getRoute().getDistrictPlant().setCode(rsForRoute.getString(6));		    						
						contact.getStop().getRouteControl().getRoute().getDistrictPlant().setDescription(rsForRoute.getString(7));
						
						contact.getStop().getRouteControl().getRoute().setDriver(new Employee(rsForRoute.getLong(8)));
						contact.getStop().getRouteControl().getRoute().getDriver().setEmployeeNumber(rsForRoute.getLong(9));
						contact.getStop().getRouteControl().getRoute().getDriver().setName(rsForRoute.getString(10));
						
						long routemanager_id = rsForRoute.getLong(11);
						if (!rsForRoute.wasNull())
						{
							contact.getStop().getRouteControl().getRoute().setRouteManager(new Employee(routemanager_id));
							contact.getStop().getRouteControl().getRoute().getRouteManager().setEmployeeNumber(rsForRoute.getLong(12));
							contact.getStop().getRouteControl().getRoute().getRouteManager().setName(rsForRoute.getString(13));
						}
				}
    	   } 
    	   catch (Exception ex)
    	   {
    		   ExceptionHandlerServer.handle(ex);
    	   }				
    	   finally
    	   {
    		   // Closes the statement and result set only; the connection comes from Transaction
    		   // and stays open.
    		   try {
    			   if (stmtForRoute != null)
    				   stmtForRoute.close();
    			   if (rsForRoute != null)
    				   rsForRoute.close();
    		   } catch (Exception e) {
    			   ExceptionHandlerServer.handle(e);
    		   }
    	   }
		}
	}

	/**
	 * Shared binder for CREATE and STORE. On create, getTableNextID supplies a new id, which is
	 * bound first and set on po before the data columns. On update, the same 30 data values are
	 * bound from 1 and the contact id is bound last. Returns the new id, or 0 on update. An update
	 * that changes no row raises NO_DATA_FOUND as an SQLException.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
			throws Exception
	{
		long id = 0;
		Contact contact = (Contact) po;

		int index = 1;
		if(createOperation)
		{
			// The id is set on po before executeUpdate runs, so po keeps it even if the insert
			// then fails.
			id = getTableNextID(Transaction.getConnection(), "CONTACT");
			stmt.setLong(index ++, id);
			po.setID(id);
		}

        // The customer link is required: it is used without a null check.
        stmt.setLong(index ++, contact.getCustomerLink().getID());
		if(contact.getDepartmentLink() == null)
            stmt.setNull(index ++, java.sql.Types.NUMERIC);
        else
            stmt.setLong(index ++, contact.getDepartmentLink().getID());
		if(contact.getBusinessUnit() == null)
            stmt.setNull(index ++, java.sql.Types.NUMERIC);
        else
            stmt.setLong(index ++, contact.getBusinessUnit().getID());
		if(contact.getContactCategory() == null)
            stmt.setNull(index ++, java.sql.Types.NUMERIC);
        else
            stmt.setLong(index ++, contact.getContactCategory().getID());
		if(contact.getCreatedByUser() == null)
            stmt.setNull(index ++, java.sql.Types.NUMERIC);
        else
            stmt.setLong(index ++, contact.getCreatedByUser().getID());
		if(contact.getFollowUpByUser() == null)
            stmt.setNull(index ++, java.sql.Types.NUMERIC);
        else
            stmt.setLong(index ++, contact.getFollowUpByUser().getID());
        stmt.setDate(index ++, contact.getNewDate());
        stmt.setLong(index ++, contact.getCallNumber());
        stmt.setTimestamp(index ++, contact.getFollowUpdate());
        stmt.setDate(index ++, contact.getInprogressDate());
        stmt.setDate(index ++, contact.getCloseDate());
        stmt.setInt(index ++, contact.getStatus());
        // If a contact person is linked, its name is stored, cut to its first 30 characters; for
        // example, a 35-character name is stored as its first 30 characters. Without a person, the
        // free-text name is stored, and a null or empty one becomes SQL NULL.
        if(contact.getContactPerson() == null)
        {
            if(contact.getContactPersonName() != null && !EMPTY_STRING.equals(contact.getContactPersonName()))
                stmt.setString(index ++, contact.getContactPersonName());
            else
                stmt.setNull(index ++, java.sql.Types.VARCHAR);
        }
        else
		{
			String contactPersonName = contact.getContactPerson().getName();
			if (contactPersonName.length() > 30)
				contactPersonName = contactPersonName.substring(0, 30);
            stmt.setString(index ++, contactPersonName);
		}
        if(contact.getContactPerson() == null)
            stmt.setNull(index ++, java.sql.Types.NUMERIC);
        else
            stmt.setLong(index ++, contact.getContactPerson().getID());
        // The follow-up name prefers the user profile's non-empty name over the stored text. The
        // created-by name below does the reverse: it prefers the stored text and falls back to the
        // user profile, which must then be set.
        if(contact.getFollowUpByUser() != null && contact.getFollowUpByUser().getName() != null && !contact.getFollowUpByUser().getName().equals(""))
        	stmt.setString(index ++, contact.getFollowUpByUser().getName());
        else
        	stmt.setString(index ++, contact.getFollowUpByUserName());
        if(contact.getCreatedByUserName() != null && !contact.getCreatedByUserName().equals(""))
        	stmt.setString(index ++, contact.getCreatedByUserName());
        else
        	stmt.setString(index ++, contact.getCreatedByUser().getName());
        stmt.setString(index ++, contact.getContactNotes());
        stmt.setString(index ++, contact.getFollowUpNotes());
        stmt.setString(index ++, contact.getAttachment());
        // SYSTEMUSER_ID and TIMESTAMP record who saved last and when; LOCK_AND_GET_UPD_INFO reads
        // these two back.
        stmt.setLong(index ++, sysUserID);
        stmt.setTimestamp(index ++, new Timestamp(System.currentTimeMillis()));
        // Writes "Y" or "N", the pair the readers compare against YES.
        stmt.setString(index ++, contact.isShowOnRouteList() ? YES : "N");
        if(contact.getInProgressByUser() == null)
            stmt.setNull(index ++, java.sql.Types.NUMERIC);
        else
            stmt.setLong(index ++, contact.getInProgressByUser().getID());
        if(contact.getClosedByUser() == null)
            stmt.setNull(index ++, java.sql.Types.NUMERIC);
        else
            stmt.setLong(index ++, contact.getClosedByUser().getID());
        stmt.setInt(index ++, contact.getPriority());
        
        if (contact.getStop() == null)
        	stmt.setNull(index ++, java.sql.Types.NUMERIC);
        else
        	stmt.setLong(index ++, contact.getStop().getID());
        
        if (contact.getContactCause() == null)
        	stmt.setNull(index ++, java.sql.Types.NUMERIC);
        else
        	stmt.setLong(index ++, contact.getContactCause().getID());
        
        if (contact.getContactResolution() == null)
        	stmt.setNull(index ++, java.sql.Types.NUMERIC);
        else
        	stmt.setLong(index ++, contact.getContactResolution().getID());
        
        stmt.setString(index ++, contact.getInProgressByUserName());
        stmt.setString(index ++, contact.getClosedByUserName());
        
		// On update the key fills the 31st placeholder of STORE, right after closedbyusername.
		if(!createOperation)
			stmt.setLong(index ++, po.getID());
		int rows = stmt.executeUpdate();
		if(!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	/**
	 * Inserts through createOrStore and returns the id it assigned.
	 */
	@Override
	public long create(PreparedStatement stmt, Contact po, long sysUserID)
			throws Exception
	{
		return createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * Updates through createOrStore; the returned 0 is dropped.
	 */
	@Override
	public void store(PreparedStatement stmt, Contact po, long sysUserID)
			throws Exception
	{
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Translates a property name into the SQL expression it stands for. The category description
	 * embeds the current language id as literal text, while the cause and resolution descriptions
	 * pass it to getCFsDescriptionSubSelect. createdByFullName and followedUpByFullName reuse
	 * indexes 33 and 34 of getDBColumnNameByIndex. Route, day, district, driver (E) and route
	 * manager (RM) names rely on the aliases dynamicGetCollection joins in when conditions on them
	 * are present. USERID_OR_CONDITION maps to a pseudo name, and any unknown property throws
	 * IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property)
	{
		if(property.equals("newDate"))
			return "CONTACT.NEWDATE";
		else
		if(property.equals("callNumber"))
			return "CONTACT.CALLNUMBER";
		else
		if(property.equals("status"))
			return "CONTACT.STATUS";
		else
        if(property.equals("customerLink"))
            return "CONTACT.CUSTOMER_LINK_ID";
        else
			if(property.equals("customerNumber"))
				return "CUSTOMER_LINK.CUSTOMERNUMBER";
        else
			if(property.equals("name"))
				return "CUSTOMER_LINK.NAME";
        else
			if(property.equals("contactPersonName"))
				return "CONTACT.CONTACTPERSONNAME";
        else
			if(property.equals("createdByUserName"))
				return "CONTACT.CREATEDBYUSERNAME";
        else
			if(property.equals("code"))
				return "CONTACTCATEGORY.CODE";
        else
			if(property.equals("category_description"))
				return	" (select DESCRIPTION " +
	                    "          from CONTACTCATEGORY_DESC " + 
	                    "         where CONTACTCATEGORY_DESC.CONTACTCATEGORY_ID = " +
	                    "               CONTACTCATEGORY.CONTACTCATEGORY_ID " +
	                    "           and LANGUAGE_ID = " + getSession().getCurrentLanguage().getID() + ") ";
        else
			if(property.equals("followUpdate"))
				return "CONTACT.FOLLOWUPDATE";
        else
			if(property.equals("inprogressDate"))
				return "CONTACT.INPROGRESSDATE";
        else
			if(property.equals("closeDate"))
				return "CONTACT.CLOSEDATE";
        else
			if(property.equals("followUpByUserName"))
				return "CONTACT.FOLLOWUPBYUSERNAME";
        else
			if(property.equals("departmentNumber"))
				return "DEPARTMENT_LINK.DEPARTMENTNUMBER";
        else
			if(property.equals("description"))
				return "DEPARTMENT_LINK.DESCRIPTION";
        else
			if(property.equals("bu_code"))
				return "BUSINESSUNIT.CODE";
        else
			if(property.equals("showonroutelist"))
				return "CONTACT.SHOWONROUTELIST";
        else
			if(property.equals("followUpByUser"))
				return "CONTACT.FOLLOWUPBYUSER_ID";
        else
			if(property.equals("createdByUser"))
				return "CONTACT.CREATEDBYUSER_ID";
        else
			if(property.equals("closedByUser"))
				return "CONTACT.CLOSEDBYUSER_ID";
        else
			if(property.equals("inProgressByUser"))
				return "CONTACT.INPROGRESSBYUSER_ID";
        else
	    	if(property.equals("priority"))
	    		return "CONTACT.PRIORITY";
        else
			if(property.equals("USERID_OR_CONDITION"))
				return "USER_OR_CONDITION";
			else
		    	if(property.equals("routenumber"))
					return "ROUTE.ROUTENUMBER";
			else
			if(property.equals("routeDescription"))
				return "ROUTE.DESCRIPTION";
			else
			if(property.equals("drivingDay"))
				return "DAY.DAYNUMBER";
			else
			if(property.equals("districtCode"))
				return "DISTRICT.CODE";
			else
			if(property.equals("districtDescription"))
				return "DISTRICT.DESCRIPTION";
			else
			if(property.equals("driverNumber"))
				return "E.EMPLOYEENUMBER";
			else
			if(property.equals("driverName"))
				return "E.NAME";
			else
			if(property.equals("routemanagerNumber"))
				return "RM.EMPLOYEENUMBER";
			else
			if(property.equals("routemanagerName"))
				return "RM.NAME";
			else
		    	if(property.equals("createdByFullName"))
		    		return getDBColumnNameByIndex(33);		    		
		    	else
		    	if(property.equals("followedUpByFullName"))
		    		return getDBColumnNameByIndex(34);		    		
			else
				if(property.equals("causecode"))
					return "CONTACTCAUSE.CODE";
			else 
				if (property.equals("contact_cause_description"))
				return PersistenceDelegate.getCFsDescriptionSubSelect("CONTACTCAUSE.CONTACTCAUSE_ID", "CONTACTCAUSE", String.valueOf(getSession().getCurrentLanguage().getID()));
			else
				if(property.equals("resolutioncode"))
				return "CONTACTRESOLUTION.CODE";
			else 
				if (property.equals("contact_resolution_description"))
				return PersistenceDelegate.getCFsDescriptionSubSelect("CONTACTRESOLUTION.CONTACTRESOLUTION_ID", "CONTACTRESOLUTION", String.valueOf(getSession().getCurrentLanguage().getID()));
			else
			throw new IllegalArgumentException("Wrong property : " + property);
	}
	
	/**
	 * Counts the current user's pending contacts: new ones (status 1) the user created, follow-up
	 * ones (status 2) assigned to the user and in-progress ones (status 3) the user holds. The
	 * union gives at most one row per status. The result is always ordered new, follow-up, in
	 * progress, with 0 for a status that has no row. Example: rows (1, 4) and (3, 2) give [4, 0,
	 * 2]. On error the handler runs and null is returned.
	 */
	@Override
	public ArrayList<Integer> getCountersPendingContacts() throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Integer> counters = new ArrayList<Integer>();
	    try
		{
		    String sqlStatement = "select x.status, x.counter \n" +
	    			"from   (select a.status, count(a.contact_id) counter \n" +
	    			"         from   contact a \n" +
	    			"         where  (a.status = 1 and a.createdbyuser_id = ?) \n" +
	    			"         group  by status \n" +
	    			"         union all \n" +
	    			"         select a.status, count(a.contact_id) counter \n" +
	    			"         from   contact a \n" +
	    			"         where  (a.status = 3 and a.inprogressbyuser_id = ? ) \n" +
	    			"         group  by status \n" +
	    			"         union all \n" +
	    			"         select a.status, count(a.contact_id) counter \n" +
	    			"         from   contact a \n" +
	    			"         where  (a.status = 2 and a.followupbyuser_id = ? ) \n" +
	    			"         group  by status) x ";	    			
	    	stmt = con.prepareStatement(sqlStatement);
	    	// The same user id fills all three placeholders, one per union branch.
	    	stmt.setLong(1, getSession().getSysUserProfile().getID());	    	
	    	stmt.setLong(2, getSession().getSysUserProfile().getID());
	    	stmt.setLong(3, getSession().getSysUserProfile().getID());
	    	rs = stmt.executeQuery();
	    	int qty1 = 0;
	    	int qty2 = 0;
	    	int qty3 = 0;
	    	while (rs.next())
	    	{
	    		int status = rs.getInt(1);
	    		if (status == 1)
	    			qty1 = rs.getInt(2);
	    		if (status == 2)
	    			qty2 = rs.getInt(2);
	    		if (status == 3)
	    			qty3 = rs.getInt(2);
	    	}
	    	// The order is status 1, 2, 3, not the order in which rows arrived.
	    	counters.add(qty1);
	    	counters.add(qty2);
	    	counters.add(qty3);	    	
	    	return counters;
		}
	    catch (Exception ex) 
	    {
	    	ExceptionHandlerServer.handle(ex);
	    	return null;
	    }
		finally
		{
			 DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Maps a column index of the dynamic list to its SQL select expression; unknown indexes yield
	 * an empty string. The indexes match the columns[] slots that dynamicGetCollection reads back.
	 * Customer, department, business unit, cause and resolution values are scalar sub-selects and
	 * need no join in the main FROM. Indexes 7 and 8 need CONTACTCATEGORY. Indexes 20 to 28 need
	 * the route, DAY_DESC, district and employee aliases.
	 */
	@Override
	public String getDBColumnNameByIndex(int index)
	{
		switch(index)
		{			
			case 0 : return "CONTACT.NEWDATE";
						
			case 1 : return "CONTACT.CALLNUMBER";
			
			case 2 : return "CONTACT.STATUS";
			
			case 3 : return "(SELECT CUST.CUSTOMERNUMBER     FROM CUSTOMER_LINK CUST    WHERE CUST.CUSTOMER_LINK_ID = CONTACT.CUSTOMER_LINK_ID)";
			
			case 4 : return " (SELECT CUST.NAME     FROM CUSTOMER_LINK CUST    WHERE CUST.CUSTOMER_LINK_ID = CONTACT.CUSTOMER_LINK_ID )";
			
			case 5 : return "CONTACT.CONTACTPERSONNAME";
			
			case 6 : return "CONTACT.CREATEDBYUSERNAME";
			
			case 7 : return "CONTACTCATEGORY.CODE";
			
			// The description sub-selects at 8, 30 and 32 carry a language placeholder, which is
			// why dynamicGetCollection binds the language for each of them when it is visible.
			case 8 : return PersistenceDelegate.getCFsDescriptionSubSelect("CONTACTCATEGORY.CONTACTCATEGORY_ID", "CONTACTCATEGORY");
			
			case 9 : return "CONTACT.FOLLOWUPDATE";
						
			case 10 : return "CONTACT.INPROGRESSDATE";
			
			case 11 : return "CONTACT.CLOSEDATE";
				
			case 12 : return "CONTACT.FOLLOWUPBYUSERNAME";
			
			case 13 : return "(select DEPARTMENT_LINK.DEPARTMENTNUMBER " + 
							 " from DEPARTMENT_LINK " + 
							" where CONTACT.DEPARTMENT_LINK_ID = DEPARTMENT_LINK.DEPARTMENT_LINK_ID)";
			
			case 14 : return "(select DEPARTMENT_LINK.DESCRIPTION  " + 
							 " from DEPARTMENT_LINK  " + 
							 " where CONTACT.DEPARTMENT_LINK_ID = DEPARTMENT_LINK.DEPARTMENT_LINK_ID)";
			
							
			case 15 : return "(SELECT BU.CODE     FROM BUSINESSUNIT BU    WHERE BU.BUSINESSUNIT_ID = CONTACT.BUSINESSUNIT_ID)";
			
			case 16 : return "CONTACT.SYSTEMUSER_ID";
				  
			case 17 :  return "CONTACT.TIMESTAMP";
			
			case 18 : return "CONTACT.SHOWONROUTELIST";
			
			case 19 : return "CONTACT.PRIORITY";
								
			case 20 : return "route.routenumber"; 
		    
		    case 21 : return "route.description"; 
		    
		    case 22 : return "DAY_DESC.Description";

		    case 23 : return "district.code"; 
		    case 24 : return "district.description"; 

		    case 25 : return "e.employeenumber"; 
		    case 26 : return "e.name"; 
		    
		    case 27 : return "rm.employeenumber"; 
		    case 28 : return "rm.name";
		    
		    case 29 : return "(SELECT CONTACTCAUSE.CODE "+
			  "  FROM CONTACTCAUSE "+
			  "  WHERE CONTACT.CONTACTCAUSE_ID = CONTACTCAUSE.CONTACTCAUSE_ID) ";
		    
			case 30 : return PersistenceDelegate.getCFsDescriptionSubSelect("CONTACT.CONTACTCAUSE_ID", "CONTACTCAUSE");
			
			case 31 : return "(SELECT CONTACTRESOLUTION.CODE   "+
							 "        FROM CONTACTRESOLUTION "+
							 "         WHERE CONTACT.CONTACTRESOLUTION_ID = CONTACTRESOLUTION.CONTACTRESOLUTION_ID)";			
			
			case 32 : return PersistenceDelegate.getCFsDescriptionSubSelect("CONTACT.CONTACTRESOLUTION_ID", "CONTACTRESOLUTION");
			
			case 33 : return "(SELECT CUSER.FULLNAME FROM SYSTEMUSER CUSER WHERE CUSER.SYSTEMUSER_ID = CONTACT.CREATEDBYUSER_ID)";
			// Relies on the SYSTEMUSER alias su, which every dynamicGetCollection query joins on
			// the follow-up user.
			case 34 : return "su.fullname";			
			
			default:
			return EMPTY_STRING;			
		}
		
	}
	
	/**
	 * True when anything reached through the route is needed: extra columns 6 to 10 (route, day,
	 * district, driver and route manager ids), visible columns 20 to 28, or a condition on a
	 * route, driving day, district, driver or route manager property. dynamicGetCollection uses it
	 * to decide whether to join route control and route under the stop.
	 */
	public boolean isRouteJoinNeeded(boolean[] columns, boolean[] extraColumns, SelectionCriteria sc)
	{	    
	    if (!extraColumns[8] && !columns[23] && !columns[24] && 
	    	!extraColumns[9] && !columns[25] && !columns[26] && 
	    	!extraColumns[10] && !columns[27] && !columns[28] && 
		    !columns[22] && !extraColumns[7] && 
		    !extraColumns[6] && !columns[20] && !columns[21] &&
		    !isColumnUsedForSelectionCriteria(sc, "drivingDay") && !isColumnUsedForSelectionCriteria(sc, "routemanagerNumber") && 
		    !isColumnUsedForSelectionCriteria(sc, "routemanagerName") && !isColumnUsedForSelectionCriteria(sc, "driverName") && 
		    !isColumnUsedForSelectionCriteria(sc, "driverNumber") && !isColumnUsedForSelectionCriteria(sc, "districtCode") && 		    
		    !isColumnUsedForSelectionCriteria(sc, "districtDescription") && !isColumnUsedForSelectionCriteria(sc, "routenumber") &&
		    !isColumnUsedForSelectionCriteria(sc, "routeDescription")) 
	    {
	    	return false;	    	
	    }
	    else
	    	return true;	    
	}
	
	/**
	 * Only checks whether sc has a condition for the field; a null sc counts as not used.
	 */
	public boolean isColumnUsedForSelectionCriteria(SelectionCriteria sc, String columnValue)
	{
		SelectionCriteria.ConditionObject co;
		if(sc != null)
		{
			co = sc.getConditionForField(columnValue);
			if(co != null)
				return true;
		}
		return false;
	}
	
	/**
	 * Builds a list query shaped by sc. Only the visible columns, the extra id columns and the
	 * ordered columns are selected, and only the tables they or the conditions need are joined.
	 * The FROM and WHERE text built here goes to prepareDynamicSql, and the placeholders are then
	 * bound in the order they occur in the final SQL. Each row is read back positionally: contact
	 * id, created-by name and follow-up employee email, then extra columns 0 to 15, then visible
	 * columns 0 to 34. A count select returns a list holding one Long instead of contacts.
	 */
	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc)	throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
    	PreparedStatement stmtForRoute = null;
		ResultSet rs = null;
    	ResultSet rsForRoute = null;
	    ArrayList al = null;
		try {
						
			// One flag for each constant of IContactColumns, so the column count follows that
			// interface.
			int nrCols = IContactColumns.class.getFields().length;			
			boolean columns[] = getVisibleColumns(sc, nrCols);
			boolean[] extraColumns = getVisibleAdditionalColumns(sc);
			boolean[] orderedColumns = getOrdereredColumns(sc, nrCols);
			String sqlStatement = " FROM CONTACT ";			
			// The stop join is nested. Stop comes first, then route control when route data or
			// extra column 5 is needed, then route with its optional district, driver, route
			// manager and day joins. Each level is opened only as deep as needed and closed with
			// its own ON clause. Example: extra column 4 alone gives "left outer join(stop stop )
			// on CONTACT.stop_id = stop.stop_id".
			if (isRouteJoinNeeded(columns, extraColumns, sc) || extraColumns[5] || extraColumns[4])
			{
				sqlStatement += "  left outer join(stop stop ";
				if (isRouteJoinNeeded(columns, extraColumns, sc) || extraColumns[5])
				{
					sqlStatement += "  join(routecontrol rc\n";
					if (isRouteJoinNeeded(columns, extraColumns, sc))
					{
						sqlStatement += "  join(route route ";
						// District is an inner join inside the nested group; driver and route
						// manager are outer joins, so routes without them still match.
						if (extraColumns[8] || columns[23] || columns[24] || isColumnUsedForSelectionCriteria(sc, "districtCode") || 
								isColumnUsedForSelectionCriteria(sc, "districtDescription"))
							sqlStatement += "  join district DISTRICT on route.district_id = DISTRICT.district_id ";
						if (extraColumns[9] || columns[25] || columns[26] || 
								isColumnUsedForSelectionCriteria(sc, "driverName") || isColumnUsedForSelectionCriteria(sc, "driverNumber"))
							sqlStatement += "  left outer join employee e on route.driver_id = e.employee_id ";
										
						if (extraColumns[10] || columns[27] || columns[28] || 
								isColumnUsedForSelectionCriteria(sc, "routemanagerNumber") || isColumnUsedForSelectionCriteria(sc, "routemanagerName"))
							sqlStatement +=  "  left outer join employee rm on rm.employee_id = route.routemanager_id ";
					
						if (columns[22] || extraColumns[7] || isColumnUsedForSelectionCriteria(sc, "drivingDay")) {
							sqlStatement += "  join(day ";
							// DAY_DESC is joined only for the visible day description or a
							// driving-day condition, and its language placeholder is bound after
							// the select-list placeholders; an extra day id alone joins DAY
							// without it.
							if (columns[22] || isColumnUsedForSelectionCriteria(sc, "drivingDay"))
								sqlStatement += "  join DAY_DESC on DAY.DAY_ID = DAY_DESC.DAY_ID " + 
								               "               and DAY_DESC.language_id = ? ";
							sqlStatement += " ) on route.drivingday_id = DAY.DAY_ID ";
						}
						sqlStatement += " ) on rc.route_id = route.route_id ";
					}
					sqlStatement += " ) on stop.routecontrol_id = rc.routecontrol_id ";
				}
				sqlStatement += ") on CONTACT.stop_id = stop.stop_id ";
			}
			// Always joined: the follow-up user and its employee supply FOLLOWBY_EMPL.EMAIL for
			// every row and the su alias used by column 34.
			sqlStatement +=	" left outer join (SYSTEMUSER su " +
							" left outer join EMPLOYEE FOLLOWBY_EMPL on SU.EMPLOYEE_ID=FOLLOWBY_EMPL.EMPLOYEE_ID) " +
							"   on SU.SYSTEMUSER_ID=CONTACT.FOLLOWUPBYUSER_ID ";			
			
			// Category, business unit, customer link and department link are added as comma joins
			// only when a visible column or a condition needs them; each gets its join predicate
			// in the WHERE below.
			if (columns[7] || columns[8] || 
					isColumnUsedForSelectionCriteria(sc, "code") || isColumnUsedForSelectionCriteria(sc, "category_description"))
				sqlStatement += ", CONTACTCATEGORY ";			
			if (isColumnUsedForSelectionCriteria(sc, "bu_code"))
				sqlStatement += ", BUSINESSUNIT ";			
			if (isColumnUsedForSelectionCriteria(sc, "name") || isColumnUsedForSelectionCriteria(sc, "customerNumber"))
				sqlStatement += ", CUSTOMER_LINK ";
			if (isColumnUsedForSelectionCriteria(sc, "departmentNumber") || isColumnUsedForSelectionCriteria(sc, "description"))
				sqlStatement += ", DEPARTMENT_LINK ";

			// Without a bu_code condition the list is limited to the session's business unit,
			// which is bound later. With one, "0 = 0" only opens the WHERE so that every later
			// piece can begin with AND.
			String sqlWhereDinamically = " WHERE " +
									     (!isColumnUsedForSelectionCriteria(sc, "bu_code") ? " CONTACT.BUSINESSUNIT_ID = ? " : " 0 = 0 ");				
			if (isColumnUsedForSelectionCriteria(sc, "bu_code"))
				sqlWhereDinamically +=  " AND CONTACT.BUSINESSUNIT_ID = BUSINESSUNIT.BUSINESSUNIT_ID  ";				

			if (columns[7] || columns[8] || 
				isColumnUsedForSelectionCriteria(sc, "code") || isColumnUsedForSelectionCriteria(sc, "category_description"))				
				sqlWhereDinamically += " AND CONTACT.CONTACTCATEGORY_ID = CONTACTCATEGORY.CONTACTCATEGORY_ID ";			

			if (isColumnUsedForSelectionCriteria(sc, "name") || isColumnUsedForSelectionCriteria(sc, "customerNumber"))
				sqlWhereDinamically += " AND CONTACT.CUSTOMER_LINK_ID = CUSTOMER_LINK.CUSTOMER_LINK_ID ";

			if (isColumnUsedForSelectionCriteria(sc, "departmentNumber") || isColumnUsedForSelectionCriteria(sc, "description"))
				sqlWhereDinamically += " AND CONTACT.DEPARTMENT_LINK_ID = DEPARTMENT_LINK.DEPARTMENT_LINK_ID ";
						
			sqlStatement += sqlWhereDinamically;
			
			long userID = -1;
			if (sc != null)
			{
				/*
				 * query the selection criteria for the USER ID special condition
				 */
				SelectionCriteria.ConditionObject co = sc.getConditionForField("USERID_OR_CONDITION");
				if(co != null)
				{
					userID = ((Long)co.value).longValue();
					// Removed so that getSQLWhere and doBindVariables see only ordinary
					// conditions.
					sc.removeCondition(co);
				}
			}
			
			
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			
			// prepareDynamicSql receives the FROM/WHERE text, the three fixed leading columns and
			// the contact id column; the row reader below expects those three columns first.
			String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, "CONTACT.CONTACT_ID, CONTACT.CREATEDBYUSERNAME, FOLLOWBY_EMPL.EMAIL", 
					"CONTACT.CONTACT_ID", this);
					
	    	stmt = con.prepareStatement(sqlToExecute);

	    	// The bind order must follow placeholder order in the final SQL. The select-list
	    	// description sub-selects (8, 30, 32) come first and are absent in a count select,
	    	// then the DAY_DESC join (driving-day column or condition), then the business unit.
	    	int index = 1;
	    	if (columns[8] && !isCountSelect(sc))	    		 
	    		stmt.setLong(index ++, getSession().getCurrentLanguage().getID());
	    	
		    if (columns[30] && !isCountSelect(sc))
		    	stmt.setLong(index ++, getSession().getCurrentLanguage().getID());

		    if (columns[32] && !isCountSelect(sc))
		    	stmt.setLong(index ++, getSession().getCurrentLanguage().getID());
		    
		    if (columns[22])
		    	stmt.setLong(index ++, getSession().getCurrentLanguage().getID());
	    	else if (isColumnUsedForSelectionCriteria(sc, "drivingDay"))
	    		stmt.setLong(index ++, getSession().getCurrentLanguage().getID());

	    	// Example: with columns 8 and 22 visible and no bu_code condition, the language goes
	    	// to 1 and 2 and the business unit id to 3, so condition values start at 4.
	    	if (!isColumnUsedForSelectionCriteria(sc, "bu_code"))
	   		 	stmt.setLong(index ++, getSession().getCurrentBusinessUnit().getID()); 
	    	
			// Language values for ordering by column 8 go after the conditions. The stored values
			// 9 and -9 both give 8 after the shift by one, and each is bound at its running slot
			// plus the number of conditions.
			int orderedColumnIndex = index;					  	            	
		    for (Integer value: sc.getOrderedColumns())
		    {		    	 
		    	if (value.intValue() - 1 == 8 || value.intValue() + 1 == -8) 
		    		stmt.setLong(orderedColumnIndex ++ + sc.getNoConditions(), getSession().getCurrentLanguage().getID());
		    }		    
			
		    // Conditions start right after the select-list and join placeholders; index itself is
		    // moved past them on the next line.
		    if (sqlWhere != null)
				doBindVariables(index, stmt, sc);
		    
	    	// index now points past the conditions; ordered columns 9, 31 and 33 each take one
	    	// more language value, in that order.
	    	index += sc.getNoConditions();
    		
    		if (orderedColumns[9])
		    	stmt.setLong(index ++, getSession().getCurrentLanguage().getID());

		    if (orderedColumns[31])
		    	stmt.setLong(index ++, getSession().getCurrentLanguage().getID());
		    
		    if (orderedColumns[33])
		    	stmt.setLong(index ++, getSession().getCurrentLanguage().getID());
			
	    	// The row-load values are bound last, after every other placeholder.
	    	doBindRowLoadVariables(stmt, sc);
	    	
	    	rs = stmt.executeQuery();
			al =new ArrayList(rs.getFetchSize());
			
			// A count select yields one Long; an empty result returns the empty list.
			if (isCountSelect(sc))
			{
				if (rs.next())
					al.add(rs.getLong(1));
				else
					return al;
			}
			else
			{			
				while (rs.next())
				{
					// Columns are read by position, so the flag checks here must follow the order
					// in which the select list was built.
					int idx = 1;
					long id1 = rs.getLong(idx ++);
					Contact contact = new Contact(id1);
					contact.setCreatedByUserName(rs.getString(idx ++));					
					// The customer link always exists, with id -1, so columns 3 and 4 can be set
					// without extra column 0.
					contact.setCustomerLink( new CustomerLink(-1));
					String email = rs.getString(idx ++);
					// A follow-up user and an employee, both with id -1, are created only to hold
					// the email; extra column 15 later replaces the user with the real id or null.
					if (!rs.wasNull()) {
						contact.setFollowUpByUser( new SysUserProfile(-1) );					
						contact.getFollowUpByUser().setEmployee(new Employee(-1));
						contact.getFollowUpByUser().getEmployee().setEmail(email);
					}
					
					if (extraColumns[0])
						contact.setCustomerLink(new CustomerLink(rs.getLong(idx ++)));
					
					if (extraColumns[1])
						contact.setContactCategory(new ContactCategory(rs.getLong(idx ++)));

					if (extraColumns[2]) {
						id1 = rs.getLong(idx ++);
						if (!rs.wasNull())
							contact.setDepartmentLink(new DepartmentLink(id1));
						else
							contact.setDepartmentLink(null);
					}
					
					if (extraColumns[3])
						contact.setBusinessUnit(new BusinessUnit(rs.getLong(idx ++)));

					if (extraColumns[4]) {
						id1 = rs.getLong(idx ++);
						if(rs.wasNull())
							contact.setStop(null);
						else
							contact.setStop(new Stop(id1));
					}
					// Extra columns 5 to 10 always consume their column but are attached only when
					// a stop exists. Each one reaches through getRouteControl and getRoute, so the
					// levels above it must have been requested too.
					if (extraColumns[5]) {
						id1 = rs.getLong(idx ++);
						if (contact.getStop() != null)  
							contact.getStop().setRouteControl(new RouteControl(id1));
					}
					
					if (extraColumns[6]) {
						id1 = rs.getLong(idx ++);
						if (contact.getStop() != null)  
							contact.getStop().getRouteControl().setRoute(new Route(id1));
					}

					if (extraColumns[7]) {
						id1 = rs.getLong(idx ++);
						if (contact.getStop() != null)  
							contact.getStop().getRouteControl().getRoute().setDrivingDay(new Day(id1));
					}

					if (extraColumns[8]) {
						id1 = rs.getLong(idx ++);
						if (contact.getStop() != null)  
							contact.getStop().getRouteControl().getRoute().setDistrictPlant(new DistrictPlant(id1));
					}

					if (extraColumns[9]) {
						id1 = rs.getLong(idx ++);
						if (contact.getStop() != null)  
							contact.getStop().getRouteControl().getRoute().setDriver(new Employee(id1));
					}

					if (extraColumns[10]) {
						id1 = rs.getLong(idx ++);
						if (contact.getStop() != null)  
							contact.getStop().getRouteControl().getRoute().setRouteManager(new Employee(id1));
					}
					if (extraColumns[11])
					{
						id1 = rs.getLong(idx ++);
						if(rs.wasNull())
							contact.setContactPerson(null);
						else
							contact.setContactPerson(new ContactPerson(id1));
					}
					if (extraColumns[12])
					{
						// The comparison here ignores case, unlike the exact match in
						// getCollection and loadInfo.
						String active = rs.getString(idx ++);
						// Do not set the active in contact person when this one is null (can be null on left outer join)
						if(contact != null && contact.getContactPerson() != null)
							contact.getContactPerson().setActive(active.equalsIgnoreCase(YES));
					}
					
					if (extraColumns[13])
					{
						String email1 = rs.getString(idx ++);
						if(contact != null && contact.getContactPerson() != null)
							contact.getContactPerson().setEMail(email1);
					}
					
					if(extraColumns[14])
						contact.setCreatedByUser( new SysUserProfile(rs.getLong(idx ++)));
					
					if(extraColumns[15])
					{
						long iduser =  rs.getLong(idx ++);
						if (rs.wasNull())
							contact.setFollowUpByUser(null);
						else
							contact.setFollowUpByUser( new SysUserProfile(iduser));
					}					
					
				    if(columns[0])
						contact.setNewDate(rs.getDate(idx ++));
					
					if(columns[1])
						contact.setCallNumber(rs.getLong(idx ++));
					
					if(columns[2])
						contact.setStatus(rs.getInt(idx ++));
					
					if(columns[3])
						contact.getCustomerLink().setCustomerNumber(rs.getLong(idx ++));

					if(columns[4]) 
						contact.getCustomerLink().setName(rs.getString(idx ++));
	
					if(columns[5]) {
						contact.setContactPersonName(rs.getString(idx ++));	
						if(contact != null && contact.getContactPerson() != null)
							contact.getContactPerson().setName(contact.getContactPersonName());
					}
					
					if (columns[6])
						contact.setCreatedByUserName(rs.getString(idx ++));
					
					// Category code and description need extra column 1, because only that column
					// creates the category; in the same way, column 15 needs extra column 3 and
					// column 33 needs extra column 14.
					if(columns[7])
						contact.getContactCategory().setCode(rs.getString(idx ++));
					
					if(columns[8])
					{
						DescriptionObject descObj = new DescriptionObject();
						descObj.setLanguage(getSession().getCurrentLanguage());
						descObj.setDescription(rs.getString(idx ++));
						contact.getContactCategory().addDescription(descObj);						
					}
					
					if(columns[9])
						contact.setFollowUpdate(rs.getTimestamp(idx ++));
					
					if(columns[10])
						contact.setInprogressDate(rs.getDate(idx ++));
					
					if(columns[11])
						contact.setCloseDate(rs.getDate(idx ++));
					
					if(columns[12])
						contact.setFollowUpByUserName(rs.getString(idx ++));

					// Department and route columns skip their value with idx++ when the owning
					// object is missing, which keeps later columns aligned.
					if(columns[13])
					{
						if (contact.getDepartmentLink() != null)
							contact.getDepartmentLink().setDepartmentNumber(rs.getLong(idx ++));
						else
							idx ++;
					}
					
					if(columns[14])
					{
						if (contact.getDepartmentLink() != null)
							contact.getDepartmentLink().setDescription(rs.getString(idx ++));
						else
							idx ++;
					}
					
					if(columns[15]) 
						contact.getBusinessUnit().setCode(rs.getString(idx ++));
					
					if(columns[16])
						contact.setSystemUserID(rs.getLong(idx ++));
					
					if(columns[17])
						contact.setTimestamp(rs.getTimestamp(idx ++));
					
					if(columns[18])
						contact.setShowOnRouteList(YES.equalsIgnoreCase(rs.getString(idx ++)));
					
					if(columns[19])
						contact.setPriority(rs.getInt(idx ++));
					
					if(columns[20])
					{
						if (contact.getStop() != null)
							contact.getStop().getRouteControl().getRoute().setRouteNumber(rs.getInt(idx ++));
						else
							idx ++;
					}
					
					if(columns[21])
					{
						if (contact.getStop() != null)
							contact.getStop().getRouteControl().getRoute().setDescription(rs.getString(idx ++));
						else
							idx ++;
					}
					
					if(columns[22])
					{
						if (contact.getStop() != null)
						{
							DescriptionObject descObj = new DescriptionObject();
							descObj.setLanguage(getSession().getCurrentLanguage());
							descObj.setDescription(rs.getString(idx ++));			
							contact.getStop().getRouteControl().getRoute().getDrivingDay().addDescription(descObj);
						}
						else
							idx ++;
					}
					
					if(columns[23])
					{
						if (contact.getStop() != null)
							contact.getStop().getRouteControl().getRoute().getDistrictPlant().setCode(rs.getString(idx ++));
						else
							idx ++;
					}
					
					if(columns[24]) 
					{
						if (contact.getStop() != null)
							contact.getStop().getRouteControl().getRoute().getDistrictPlant().setDescription(rs.getString(idx ++));
						else
							idx ++;
					}
					
					if(columns[25]) 
					{
						if (contact.getStop() != null)
							contact.getStop().getRouteControl().getRoute().getDriver().setEmployeeNumber(rs.getLong(idx ++));
						else
							idx ++;
					}

					if(columns[26])
					{
						if (contact.getStop() != null)
							contact.getStop().getRouteControl().getRoute().getDriver().setName(rs.getString(idx ++));
						else
							idx ++;
					}
					
					if(columns[27]) 
					{
						if (contact.getStop() != null)
							contact.getStop().getRouteControl().getRoute().getRouteManager().setEmployeeNumber(rs.getLong(idx ++));
						else
							idx ++;
					}
					
					if(columns[28])
					{
						if (contact.getStop() != null)
							contact.getStop().getRouteControl().getRoute().getRouteManager().setName(rs.getString(idx ++));
						else
							idx ++;						
					}
					
					contact.setContactCause(new ContactCause(-1));
					contact.setContactResolution(new ContactResolution(-1));
					
					if(columns[29])
						contact.getContactCause().setCode(rs.getString(idx ++));

					if(columns[30])
					{
						DescriptionObject descObj = new DescriptionObject();
						descObj.setLanguage(getSession().getCurrentLanguage());
						descObj.setDescription(rs.getString(idx ++));			
						contact.getContactCause().addDescription(descObj);						
					}
					
					if(columns[31])
						contact.getContactResolution().setCode(rs.getString(idx ++));

					if(columns[32])
					{
						DescriptionObject descObj = new DescriptionObject();
						descObj.setLanguage(getSession().getCurrentLanguage());
						descObj.setDescription(rs.getString(idx ++));			
						contact.getContactResolution().addDescription(descObj);						
					}
					
					if (columns[33]) {
						contact.getCreatedByUser().setFullName(rs.getString(idx++));
					}
					
					// Column 34 is read even without a follow-up user, so the index stays aligned.
					if (columns[34]) {
						String name = rs.getString(idx++);
						if (contact.getFollowUpByUser() != null)
							contact.getFollowUpByUser().setFullName(name);
					}
					
					al.add(contact);
				}
			}
		}
		catch (SQLException ex)
		{
			// Only SQLException is caught here; other exceptions reach the caller after the
			// finally block closes the resources.
			ExceptionHandlerServer.handle(ex);
		}					
		finally
		{
			try {
				DbUtils.close(rs, stmt);
				if (rsForRoute != null)
					rsForRoute.close();				
				if (stmtForRoute != null)
					stmtForRoute.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}
	
	/**
	 * Single-stop form: wraps the id in a list for the batch version.
	 */
	@Override
	public void updateContactForCancelStop(long stopID) throws ServerArchipelException
	{
		ArrayList stopList = new ArrayList();
		stopList.add(new Stop(stopID));
		updateContactForCancelStop(stopList);
	}

	/**
	 * Detaches every contact from the given stops by setting STOP_ID to NULL and stamping the
	 * session user and the current time. A null or empty list does nothing. Example: two stops
	 * give an IN list of two placeholders, bound at 3 and 4 after the user at 1 and the timestamp
	 * at 2.
	 */
	@Override
	public void updateContactForCancelStop(ArrayList stopList) throws ServerArchipelException
	{
		if (stopList == null || stopList.size() == 0)
			return;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
        String sqlStatement = null;
        
        try
        {    
    	    sqlStatement = "UPDATE CONTACT SET STOP_ID     = NULL, "
         		 + "SYSTEMUSER_ID   = ?, "
				 + "TIMESTAMP       = ? "
				 + "WHERE STOP_ID  in (" + getParams(stopList.size()) + ")";		
    		
    		stmt = con.prepareStatement(sqlStatement);
    	    stmt.setLong(1, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            for (int i = 0; i < stopList.size(); i++)
            	stmt.setLong(3 + i, ((Stop) stopList.get(i)).getID());
    	    stmt.executeUpdate();
        }
        catch(SQLException ex)
        {
            ExceptionHandlerServer.handle(ex);
        }
        finally
        {
            DbUtils.close(stmt);
        }
	}
	
	/**
	 * After a contact is stored, the customer export runs with it.
	 */
	@Override
	protected void actionsAfterStorePO(Contact obj) throws ServerArchipelException {
		exportCustomerAxaptaDK(obj);
	}
	
	/**
	 * After a contact is created, the same customer export runs as after a store.
	 */
	@Override
	protected void actionsAfterCreatePO(Contact obj) throws ServerArchipelException {
		exportCustomerAxaptaDK(obj);
	}
	
	/**
	 * Loads the full Customer behind the contact's customer link and passes it, together with the
	 * contact, to pdCustomer's export routine.
	 */
	private void exportCustomerAxaptaDK(PersistentObject obj) throws ServerArchipelException 
	{
		Contact contact = (Contact) obj;		
		Customer customer = new Customer(contact.getCustomerLink().getID());
		genericLoad(customer);
		
		pdCustomer.export_AxaptaDK(customer, contact);	
	}
	
	/**
	 * Moves the contacts of one system user to another and writes a text report to
	 * reassignContacts, one line per contact. A contact is selected when the from-user created it,
	 * follows it up or has it in progress, narrowed by optional customer, category, status and
	 * priority filters. updateContactSetUserBy then rewrites each role the from-user held. A
	 * contact whose business unit is not in the to-user's user group is reported as an error and
	 * left unchanged. canCommit only chooses between the OK and test-run labels; the update is
	 * issued either way.
	 */
	@Override
	public void updateContactsForReassign(ReassignContacts reassignContacts, long fromSystemUserID, long toSystemUserID, 
			long customerID, long contactCategoryID, boolean isStatusNew, boolean isStatusFollowUp, boolean isStatusInProgress, 
			boolean isPriorityHigh, boolean isPriorityMedium, boolean isPriorityLow, boolean canCommit) throws ServerArchipelException
	{				
		 Connection con = Transaction.getConnection();
		 PreparedStatement stmt = null;
		 ResultSet rs = null;
		 String line = EMPTY_STRING;
		 long noOfErrors = 0;
		 long totalContacts = 0;
		 try
		 {
		  	 // Header widths of 15, 15, 50, 15 and 30 line up with the row layout, where customer
		  	 // number (10) and name (40) together fill the 50-wide customer slot.
		  	 String msg = ABSUtil.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgCall"), 15, ' ') + " " +
		  	  			  ABSUtil.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgDate"), 15, ' ') + " " +
		  	  	 		  ABSUtil.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgCustomer"), 50, ' ') + " " +
			  	  		  ABSUtil.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgStatus"), 15, ' ') + " " +
			  	  		  ABSUtil.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgMessage"), 30, ' ');
		  	  reassignContacts.showMessage(msg);
		  	  reassignContacts.showMessage(ABSUtil.rightPad(EMPTY_STRING, 120, '-'));
			  String toUserName = AppServer.getInstance().getSysUserName(toSystemUserID);
		     // BU is the contact's own business unit id when the to-user's user group lists it,
		     // and NULL otherwise, since MIN over no rows gives NULL; this column decides between
		     // error and update for each row.
		     String sqlStatement ="SELECT CONTACT.CONTACT_ID, CONTACT.CREATEDBYUSER_ID, " +
		            			  "       CONTACT.INPROGRESSBYUSER_ID, CONTACT.FOLLOWUPBYUSER_ID, " +
		            			  "       CONTACT.CALLNUMBER, CONTACT.STATUS, CONTACT.NEWDATE, CONTACT.FOLLOWUPDATE, CONTACT.INPROGRESSDATE, " +
		            			  "       CUSTOMER_LINK.CUSTOMERNUMBER, CUSTOMER_LINK.NAME, " +
		            			  "       (SELECT MIN(BUG.BUSINESSUNIT_ID) FROM BUSINESSUNITSPERUSERGROUP BUG, SYSTEMUSER SYSU " +
		            			  "           WHERE BUG.USERGROUP_ID = SYSU.USERGROUP_ID " +
		            			  "           AND SYSU.SYSTEMUSER_ID = ? " +            			  
		            			  "           AND BUG.BUSINESSUNIT_ID = CONTACT.BUSINESSUNIT_ID) BU " +
								  " FROM CONTACT, CUSTOMER_LINK " +
								  " WHERE CONTACT.CUSTOMER_LINK_ID = CUSTOMER_LINK.CUSTOMER_LINK_ID " +								  
								  " AND (CONTACT.CREATEDBYUSER_ID = ? " +             
								  "     OR CONTACT.INPROGRESSBYUSER_ID = ? " +
								  "     OR CONTACT.FOLLOWUPBYUSER_ID = ?) ";
			 // Ids of zero or below mean no filter on customer or category.
			 if (customerID > 0)
				 sqlStatement += " AND CONTACT.CUSTOMER_LINK_ID = ? ";
			 if (contactCategoryID > 0)
				 sqlStatement += " AND CONTACT.CONTACTCATEGORY_ID = ? ";
			 int noOfStatus = 0;
			 if (isStatusFollowUp) 
				 noOfStatus += 1;
			 if (isStatusInProgress)
				 noOfStatus += 1;
			 if (isStatusNew)
				 noOfStatus += 1;
			 // One mark per chosen status; if none is chosen, no status filter applies. Example:
			 // follow-up and new give two marks, later bound with 2 and 1.
			 if (noOfStatus > 0) 
				 sqlStatement += " AND CONTACT.STATUS IN " + ABSUtil.addMarksInSQLStatement(noOfStatus);
			 int noOfPriority = 0;
			 if (isPriorityHigh) 
				 noOfPriority += 1;
			 if (isPriorityMedium)
				 noOfPriority += 1;
			 if (isPriorityLow)
				 noOfPriority += 1;
			 if (noOfPriority > 0)
				 sqlStatement += " AND CONTACT.PRIORITY IN " + ABSUtil.addMarksInSQLStatement(noOfPriority);
			 
			 sqlStatement += " ORDER BY CONTACT.CALLNUMBER ";
				 
		     stmt = con.prepareStatement(sqlStatement);
		     int index = 1;
		     // Placeholders are bound in text order: the to-user in the BU sub-select, then the
		     // from-user three times, then the optional filters in the order they were appended.
		     stmt.setLong(index ++, toSystemUserID);
		     stmt.setLong(index ++, fromSystemUserID);
		     stmt.setLong(index ++, fromSystemUserID);
		     stmt.setLong(index ++, fromSystemUserID);
			 if (customerID > 0)
			     stmt.setLong(index ++, customerID);
			 if (contactCategoryID > 0)
			     stmt.setLong(index ++, contactCategoryID);
			 // Status codes follow the resource names: 1 new, 2 follow-up, 3 in progress.
			 // Priorities bind 3 for high, 2 for medium and 1 for low. Within each IN list only
			 // the count of values must match, not their order.
			 if (isStatusFollowUp)			 
			     stmt.setInt(index ++, 2);
			 if (isStatusInProgress)
			     stmt.setInt(index ++, 3);
			 if (isStatusNew)
			     stmt.setInt(index ++, 1);
			 if (isPriorityHigh)
			     stmt.setInt(index ++, 3);
			 if (isPriorityMedium)
			     stmt.setInt(index ++, 2);
			 if (isPriorityLow)
			     stmt.setInt(index ++, 1);
			 rs = stmt.executeQuery();
		     SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
			 while (rs.next())
			 {
				 // NEWDATE, FOLLOWUPDATE and INPROGRESSDATE sit in positions 7 to 9. Only the one
				 // for the row's status is read, and index skips the others, so customer number
				 // and name land at 10 and 11. For any other status, no date is read and index
				 // is set to 10 before the customer reads.
				 index = 1;
				 long contactID = rs.getLong(index ++);
				 long createdByUserID = rs.getLong(index ++);
				 long inProgressByUserID = rs.getLong(index ++);
				 long followUpByUserID = rs.getLong(index ++);				 
				 String callNumber = rs.getString(index ++);
				 int status = rs.getInt(index ++);
				 Date date = null;
				 String statusDesc = EMPTY_STRING;
				 if (status == 1)
				 {
					 date = rs.getDate(index ++);
					 statusDesc = getResourceBundle("ReassignContacts_Res").getString("msgContactStatusNew");
					 index ++;
					 index ++;
				 }
				 else
				 if (status == 2)
				 {
					 index ++;
					 date = rs.getDate(index ++);
					 statusDesc = getResourceBundle("ReassignContacts_Res").getString("msgContactStatusFollowUp");
					 index ++;
				 }
				 else
				 if (status == 3)
				 {
					 index ++;
					 index ++;
					 date = rs.getDate(index ++);
					 statusDesc = getResourceBundle("ReassignContacts_Res").getString("msgContactStatusInProgress");
				 }			 
				 index = 10;
				 String customerNumber = rs.getString(index ++);
				 String customerName = rs.getString(index ++);			 	   
				 line = ABSUtil.rightPad(callNumber, 15, ' ') +  
						ABSUtil.rightPad(date == null ? EMPTY_STRING : dateFormat.format(date), 15, ' ') +  
						ABSUtil.rightPad(customerNumber, 10, ' ') +
						ABSUtil.rightPad(customerName, 40, ' ') +
						ABSUtil.rightPad(statusDesc, 15, ' ') ;												
				 // The BU value at column 12 is read only for its null test.
				 rs.getLong(index ++);
				 if (rs.wasNull())
				 {
					 line += ABSUtil.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgErrorContactBU"), 30, ' ');
					 noOfErrors += 1;
				 }
				 else
				 {
					 totalContacts += 1;
					 boolean createdBy = false;
					 boolean followUpBy = false;
					 boolean inProgressBy = false;
					 // Each role is compared separately, so a contact that the from-user both
					 // created and follows up has both columns changed.
					 if (createdByUserID == fromSystemUserID)
						 createdBy = true;
					 if (followUpByUserID == fromSystemUserID)
						 followUpBy = true;
					 if (inProgressByUserID == fromSystemUserID)
						 inProgressBy = true;
					 
				     updateContactSetUserBy(contactID, toSystemUserID, toUserName, createdBy, followUpBy, inProgressBy);
					if (canCommit)
						 line += ABSUtil.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgOK"), 5, ' ');
					else
						 line += ABSUtil.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgTestRun"), 20, ' ');
				 }
			 	 reassignContacts.showMessage(line);
			 }
			 // Totals are printed only when at least one contact was updated; if every row failed
			 // the BU check, the no-lines message is shown instead.
			 if (totalContacts > 0)
			 {
			 	 reassignContacts.showMessage(ABSUtil.rightPad(EMPTY_STRING, 120, '-'));
				 reassignContacts.showMessage(getResourceBundle("ReassignContacts_Res").getString("msgTotalContacts") + ": " + totalContacts);			 	 
				 reassignContacts.showMessage(getResourceBundle("ReassignContacts_Res").getString("msgTotalErrors") + ": " + noOfErrors);
			 }
			 else
				 reassignContacts.showMessage(getResourceBundle("ReassignContacts_Res").getString("msgNoLines"));
		 }
		 catch(Exception e)
		 {
	         ExceptionHandlerServer.handle(e);
		 }
	     finally
	     {
	         try
	         {
	            DbUtils.close(rs, stmt);
	         }
	         catch(Exception e)
	         {
	             ExceptionHandlerServer.handle(e);
	         }
	     }
	 }
	
	/**
	 * Rewrites the chosen user roles of one contact to the given user id and name and refreshes
	 * TIMESTAMP. Each flag adds an id/name pair to SET, and binding walks the same flags in the
	 * same order. Example: createdBy and inProgressBy give six placeholders: user and name twice,
	 * then the timestamp and the contact id. With no flag set, only TIMESTAMP changes.
	 * SYSTEMUSER_ID is left as it is.
	 */
	public void updateContactSetUserBy(long contactID, long toSystemUserID, String toUserName, boolean createdBy, 
			boolean followUpBy, boolean inProgressBy) throws ServerArchipelException 
	{		
		 Connection con = Transaction.getConnection();
	     PreparedStatement stmt = null;
	     ResultSet rs = null;	     
		 String sqlUpdate = EMPTY_STRING;	     
		 try
		 {
			 sqlUpdate = "UPDATE CONTACT C SET ";
			 if (createdBy)
				 sqlUpdate += "C.CREATEDBYUSER_ID = ?, C.CREATEDBYUSERNAME = ?, ";
			 if (followUpBy)
				 sqlUpdate += "C.FOLLOWUPBYUSER_ID = ?, C.FOLLOWUPBYUSERNAME = ?, ";
			 if (inProgressBy)
				 sqlUpdate += "C.INPROGRESSBYUSER_ID = ?, C.INPROGRESSBYUSERNAME = ?, ";
		     sqlUpdate += "C.TIMESTAMP = ? WHERE C.CONTACT_ID = ? ";				 
			 
			 stmt = con.prepareStatement(sqlUpdate);
		     int index = 1;
			 if (createdBy)
			 {
			     stmt.setLong(index ++, toSystemUserID);
			     stmt.setString(index ++, toUserName);
			 }
			 if (followUpBy)
			 {
			     stmt.setLong(index ++, toSystemUserID);
			     stmt.setString(index ++, toUserName);
			 }
			 if (inProgressBy)
			 {
			     stmt.setLong(index ++, toSystemUserID);
			     stmt.setString(index ++, toUserName);
			 }
		     stmt.setTimestamp(index ++, new Timestamp(System.currentTimeMillis()));
			 stmt.setLong(index ++, contactID);
			 stmt.executeUpdate();			 
		 }
		 catch (SQLException ex)
		 {					
			 ExceptionHandlerServer.handle(ex);
		 }					
		 finally
		 {
			 DbUtils.close(stmt);
		 }			
	}
	
	/**
	 * True when the user still created, follows up or has in progress any contact whose status is
	 * not 4, the closed status that getContactsForRA also leaves out. Errors go to the handler and
	 * give false.
	 */
	@Override
	public boolean hasSystemUserConnectedContacts(long systemUserID) throws ServerArchipelException 
	{
		Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;	    
		String sqlStatement = null;
	    try
		{
		    sqlStatement = "SELECT 1 " + 
		    		       " FROM CONTACT " + 
						   " WHERE (CONTACT.CREATEDBYUSER_ID = ? " +
						   "     OR CONTACT.INPROGRESSBYUSER_ID = ? " +
						   "     OR CONTACT.FOLLOWUPBYUSER_ID = ?) " + 
						   " AND CONTACT.STATUS <> ? ";	    			
	    	stmt = con.prepareStatement(sqlStatement);
	    	stmt.setLong(1, systemUserID);
	    	stmt.setLong(2, systemUserID);
	    	stmt.setLong(3, systemUserID);
	    	stmt.setInt(4, 4);	    	
	    	rs = stmt.executeQuery();
	    	if (!rs.next())
	    		return false;
	    	else
	    		return true;
		}
	    catch (Exception ex) 
	    {
	    	ExceptionHandlerServer.handle(ex);
	    	return false;
	    }
		finally
		{
			 DbUtils.close(rs, stmt);
		}
	}	
	
	/**
	 * Returns the contacts whose business unit belongs to the user group. Without full
	 * contact-manager rights, the list is narrowed to contacts the user created, follows up, has
	 * in progress or closed. Each id becomes a Contact filled by loadInfo(contact), one extra load
	 * per row. The same flag sets the parameter count: 1 with full rights, 5 without. Returns null
	 * if the query fails before the list exists.
	 */
	@Override
	public ArrayList<Contact> getContactForCallNumberAndSystemUser(long systemUserID, long userGroupID, boolean hasContactMgrFullRights) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Contact> al = null;
		Contact contact = null;
		try
		{
			
			String sqlStatement ="select c.contact_id " +
								  "  from contact c " +
								  " where exists (select 1 from businessunitsperusergroup bupug where bupug.businessunit_id = c.businessunit_id and bupug.usergroup_id = ?) " +
								  (hasContactMgrFullRights ? "" : "   and (c.createdbyuser_id = ? or " +
								  "         c.followupbyuser_id = ? or " +
								  "        c.inprogressbyuser_id = ? or " +
								  "         c.closedbyuser_id = ?) ") ;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1,userGroupID);
			if(!hasContactMgrFullRights)
			{
				stmt.setLong(2, systemUserID);
				stmt.setLong(3, systemUserID);
				stmt.setLong(4, systemUserID);
				stmt.setLong(5, systemUserID);
			}
			
			rs = stmt.executeQuery();
			al = new ArrayList<Contact>(rs.getFetchSize());
			while (rs.next())
			{
				contact = new Contact(rs.getLong(1));
				loadInfo(contact);
				al.add(contact);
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
	 * Looks up the contact with this call number in the business unit; if several match, only the
	 * first row returned is used. Returns null when none match or on error.
	 */
	@Override
	public Contact getContactForCallNumberAndBusinessUnit(long callNumber, long businessUnitID) throws ServerArchipelException 
	{
		Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;	    
		String sqlStatement = null;
	    try
		{
		    sqlStatement = 
		    		"select c.contact_id " +
					"  from contact c " +
					" where c.callnumber = ? " +
					" and c.businessunit_id = ? ";	    			
	    	stmt = con.prepareStatement(sqlStatement);
	    	stmt.setLong(1, callNumber);
	    	stmt.setLong(2, businessUnitID);
	    	rs = stmt.executeQuery();
	    	if (!rs.next())
	    		return null;
	    	else {
	    		Contact contact = new Contact(rs.getLong(1));
	    		loadInfo(contact);
	    		return contact;
	    	}
		}
	    catch (Exception ex) 
	    {
	    	ExceptionHandlerServer.handle(ex);
	    	return null;
	    }
		finally
		{
			 DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Points every non-closed contact (status not 4) of one contact person at the replacement
	 * person, and copies the replacement's current name from CONTACTPERSON in the same statement.
	 */
	@Override
	public void updateContactForReplacedPerson(long contactPersonID, long replaceContactPersonID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try
		{
			sqlStatement = "update contact c\n" +
						   "   set c.contactperson_id  = ?,\n" +
					       "       c.contactpersonname = (select cp.name\n" +
					       "                                from contactperson cp\n" +
					       "                               where cp.contactperson_ID = ?)\n" +
					       " where c.contactperson_id = ?\n" +
					       "   and status <> ?";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, replaceContactPersonID);
			stmt.setLong(2, replaceContactPersonID);
			stmt.setLong(3, contactPersonID);
			stmt.setInt(4, 4);
			stmt.executeUpdate();
		}
		catch (SQLException ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

	/**
	 * Builds ContactDTOs for the given customer link ids, limited to contacts that are not closed
	 * (status below 4) and are flagged for the route list. Null or empty input returns null; an
	 * error returns the list read so far, or null. Null reference ids such as contact person,
	 * cause or resolution come back as 0 from getLong.
	 */
	@Override
	public List<ContactDTO> getContactsForRA(List<Long> customerIDList) throws ServerArchipelException
	{
		if(customerIDList != null && !customerIDList.isEmpty()) 
		{
			Connection con = Transaction.getConnection();
			PreparedStatement stmt = null;
			ResultSet rs = null;
			List<ContactDTO> contactDTOList = null;
			try
			{
				// The customer ids are written into the SQL text by
				// prepareConditionsForSqlInSplitted, so only the status and the flag are bound, at
				// 1 and 2.
				String sqlStatement =	"select CO.CONTACT_ID,\r\n" + 
										"       CO.CUSTOMER_LINK_ID,\r\n" + 
										"       CO.CALLNUMBER,\r\n" + 
										"       CO.NEWDATE,\r\n" + 
										"       CO.PRIORITY,\r\n" + 
										"       CO.CONTACTPERSON_ID,\r\n" + 
										"       CO.CONTACTCATEGORY_ID,\r\n" + 
										"       CO.CONTACTCAUSE_ID,\r\n" + 
										"       CO.CONTACTRESOLUTION_ID,\r\n" + 
										"       CO.CONTACTNOTES,\r\n" + 
										"       CO.FOLLOWUPNOTES,\r\n" + 
										"       CO.STATUS\r\n" + 
										"  from CONTACT CO\r\n" + 
										" where " + ABSUtil.prepareConditionsForSqlInSplitted("CO.CUSTOMER_LINK_ID", customerIDList, customerIDList.size()) +
										" 	and CO.STATUS < ? \r\n" + // do NOT get closed contacts for RA
										"   and CO.SHOWONROUTELIST = ?";

				stmt = con.prepareStatement(sqlStatement);
				stmt.setInt(1, 4); //will send all contacts except of closed ones
				stmt.setString(2, YES);
				rs = stmt.executeQuery();
				contactDTOList = new ArrayList<ContactDTO>(rs.getFetchSize());
				ContactDTO contactDTO = null;
				while (rs.next())
				{
					int idx = 1;
					contactDTO = new ContactDTO();
					contactDTO.setOriginalID(rs.getLong(idx++));
					contactDTO.setCustomerID(rs.getLong(idx++));
					contactDTO.setNumber(rs.getLong(idx++));
					contactDTO.setNewDate(ABSUtil.fromDateToLong(rs.getDate(idx++)));
					contactDTO.setPrioriy(rs.getInt(idx++));
					contactDTO.setContactPerson_ID(rs.getLong(idx++));
					contactDTO.setCategory_ID(rs.getLong(idx++));
					contactDTO.setCause_ID(rs.getLong(idx++));
					contactDTO.setResolution_ID(rs.getLong(idx++));
					contactDTO.setContactNotes(rs.getString(idx++));
					contactDTO.setFollowUpNotes(rs.getString(idx++));
					contactDTO.setStatus(rs.getInt(idx++));
					contactDTOList.add(contactDTO);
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
			return contactDTOList;
		}
		
		return null;
	}
	
	/**
	 * Calls the stored procedure wo_outofservice_contact with buID, woID, custID and systemUserID
	 * in that order; the procedure in the database decides what it writes. Errors go to the
	 * handler.
	 */
	@Override
	public void createWoOOSContact(long buID, long woID, long custID, long systemUserID) throws ServerArchipelException
	{
		CallableStatement stmt = null;
		try
		{
			Connection conn = Transaction.getConnection();
			stmt = conn.prepareCall("{call wo_outofservice_contact(?, ?, ?, ?)}");
			int idx = 1;
			stmt.setLong(idx++, buID);
			stmt.setLong(idx++, woID);
			stmt.setLong(idx++, custID);
			stmt.setLong(idx++, systemUserID);
			stmt.execute();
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

}
