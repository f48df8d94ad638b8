/*
 * Stores WEBUser objects in the WEBUSER table and answers the login, session, customer, department
 * and distribution point lookups built on that table. The constructor fills the inherited CREATE,
 * STORE, LOAD, REMOVE and LOCK_AND_GET_UPD_INFO strings. createOrStore binds and loadInfo reads
 * those statements strictly by position, so a column added to one string must be added at the same
 * position in the matching method. The other methods each prepare their own statement on the
 * connection from Transaction.getConnection, pass failures to ExceptionHandlerServer and close
 * their result set and statement in a finally block. Passwords are written as hashes from an
 * ABSEncryption chosen by scheme name, with the user ID as an extra input, and are checked with
 * the scheme name stored on the row. After the main row is written, actionsAfterCreatePO and
 * actionsAfterStorePO write the customer links and menu dialog links.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WebUserDialog;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.customer.WEBUserCustomer;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDWebUserDialog;
import obvatia.dto.ga.GAWebUserDTO;
import obvatia.dto.ga.GAWebUserDepartmentDTO;
import obvatia.dto.la.LAWebUserDTO;
import obvatia.dto.la.LAWebUserDepartmentDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSEncryption;
import obvatia.util.ABSEncryptionFactory;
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
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWEBUser extends PersistenceDelegate<WEBUser> implements IPDWEBUser {

	/**
	 * Department delegate whose only use here is loading delivery days for each department in
	 * getAllDepartmentsForWEBUserAndCustomer. Nothing in this class assigns it, so it must be set
	 * before that method runs.
	 */
	private IPDDepartment pdDepartment;
	/**
	 * Used only by actionsAfterStorePO, to delete the menu dialog links flagged 'D'. Like
	 * pdDepartment, it gets no value inside this class.
	 */
	private IPDWebUserDialog pdWebUserDialog;
	
	/**
	 * Builds only the SQL strings; no database access happens here. The column lists differ on
	 * purpose: CREATE writes the password columns and STORE does not, and LOAD adds two
	 * plant-language subqueries that neither write statement has.
	 */
	public PDWEBUser() {
		
		// Names 68 columns, and getParams(68) supplies the VALUES list, so the number passed must
		// change whenever a column is added or removed. createOrStore binds in exactly this order:
		// the new ID, the login name, the password hash and its scheme name, then the remaining
		// columns down to PAYINVOICES.
		CREATE = "insert into WEBUSER (webuser_id, loginname, password, passwordencryption, active, accessgarments, accessnongarments " 
			+ "\t, accesssalesitems, readonly, language_id, welcomemessage, systemuser_id, timestamp " 
			+ "\t, allowdeliveryrealloc, allowpatientdayentry, allowbudgetentry, allowcostreports, allowlockerentry " 
			+ " , ACCESSFINANCIALDETAILS " 
			+ " , SHOWGARMENTS, emailaddress, plant_id, lastinlogtimestamp, passwordchanged, passwordexpiresdays, changepasswordnextlogin " 
			+ " , showgarmentgrade, showgarmentissuedate, showgarmentstay, showgarmentwashesissue, showgarmentwashestotal " 
			+ " , showgarmentrepairsissue,showgarmentrepairstotal, showgarmentrewashesissue,showgarmentrewashestotal " 
			+ " , showgarmentweeksinuseissue, showgarmentweeksinusetotal, showgarmentfreeofcharge, ProductDescriptionOnly, AllowSales " 
			+ " , webReportPreviewer " 
			+ " , LAUNDRYREPRESENT, CUSTOMINFOACCESS, USERFOLDERACCESS, SECUREFOLDERACCESS, lastLogoutTimestamp, phoneid " 
			+ " , allowcreatebudgettransactions " 
			+ " , convertedpassword " 
			+ " , wearerAccess, emblemTemplateAccess, extendedWearerSearch, SIZESELECTION, WEBREPORTCUSTOMERSELECTION " 
			+ " , allowMoveWearer, allowMoveClient, useforwearerweb " 
			+ " , itemdispenseinuse, itemdispenseinquiryonly, itemdispensedefaultdp_id, itemdispensesizerule, itemdispenseoverissuerule " 
			+ " , itemdispensesoildscan " 
			+ " , ALLOWCHANGEPASSWORD, ALLOWCHANGEEMAIL, AUTOCONFIRMWEBORDER, FAILEDLOGINS, PAYINVOICES" 
			+ ")" 
			+ "values (" + getParams(68) + ")";
		
		// Has the same columns as CREATE minus webuser_id, password and passwordencryption, so an
		// ordinary store never changes the stored hash; a new password reaches the row only
		// through updatePassword, which actionsAfterStorePO calls. The 65 SET placeholders come
		// first and the ID for the WHERE clause is bound last, as createOrStore does when
		// createOperation is false.
		STORE = "update WEBUSER set loginname = ?, active = ?, accessgarments = ?, " 
			+ " \taccessnongarments = ?, accesssalesitems = ?, readonly = ?, language_id = ?, welcomemessage = ?, systemuser_id = ?, " 
			+ " \ttimestamp = ?, allowdeliveryrealloc = ?, allowpatientdayentry = ?, allowbudgetentry = ?, allowcostreports = ?, allowlockerentry = ? " 
			+ " , ACCESSFINANCIALDETAILS = ?, SHOWGARMENTS = ? " 
			+ " , emailaddress = ?, plant_id = ?, lastinlogtimestamp = ?, passwordchanged = ?, passwordexpiresdays = ?, changepasswordnextlogin = ? " 
			+ " , showgarmentgrade = ?, showgarmentissuedate = ?, showgarmentstay = ?, showgarmentwashesissue = ?, showgarmentwashestotal = ? " 
			+ " , showgarmentrepairsissue = ?, showgarmentrepairstotal = ?, showgarmentrewashesissue = ?,showgarmentrewashestotal = ? " 
			+ " , showgarmentweeksinuseissue = ?, showgarmentweeksinusetotal = ?, showgarmentfreeofcharge = ? " 
			+ ", ProductDescriptionOnly = ?, AllowSales = ? " 
			+ " , webReportPreviewer = ? " 
			+ ", LAUNDRYREPRESENT = ?, CUSTOMINFOACCESS = ?, USERFOLDERACCESS = ?, SECUREFOLDERACCESS = ?, lastLogoutTimestamp = ?, phoneid = ? " 
			+ " , allowcreatebudgettransactions = ? " 
			+ " , convertedpassword = ? " 
			+ " , wearerAccess = ?, emblemTemplateAccess = ?, extendedWearerSearch = ?, SIZESELECTION = ?, WEBREPORTCUSTOMERSELECTION = ? " 
			+ " , allowMoveWearer = ?, allowMoveClient = ?, useforwearerweb = ? " 
			+ " , itemdispenseinuse = ?, itemdispenseinquiryonly = ?, itemdispensedefaultdp_id = ?, itemdispensesizerule = ? " 
			+ " , itemdispenseoverissuerule = ?, itemdispensesoildscan = ? " 
			+ " , ALLOWCHANGEPASSWORD = ?, ALLOWCHANGEEMAIL = ?, AUTOCONFIRMWEBORDER = ?, FAILEDLOGINS = ?, PAYINVOICES = ? " 
			+ "  where webuser_id = ?";
		
		// Column order must match the reads in loadInfo: webuser_id, loginname, then
		// passwordencryption before password (the reverse of CREATE), the flags in CREATE order,
		// two scalar subqueries giving the language ID and language code of the user's plant, and
		// last the five columns from ALLOWCHANGEPASSWORD to PAYINVOICES. When plant_id is NULL,
		// both subqueries yield NULL.
		LOAD = "select webuser_id, loginname, passwordencryption, password, active, accessgarments, accessnongarments " 
			+ "\t, accesssalesitems, readonly, language_id, welcomemessage, systemuser_id, timestamp " 
			+ "\t, allowdeliveryrealloc, allowpatientdayentry, allowbudgetentry, allowcostreports, allowlockerentry" 
			+ " , ACCESSFINANCIALDETAILS" 
			+ ", SHOWGARMENTS " 
			+ " , emailaddress, plant_id, lastinlogtimestamp, passwordchanged, passwordexpiresdays, changepasswordnextlogin " 
			+ " , showgarmentgrade, showgarmentissuedate, showgarmentstay, showgarmentwashesissue, showgarmentwashestotal " 
			+ " , showgarmentrepairsissue,showgarmentrepairstotal, showgarmentrewashesissue,showgarmentrewashestotal " 
			+ " , showgarmentweeksinuseissue, showgarmentweeksinusetotal, showgarmentfreeofcharge, ProductDescriptionOnly, AllowSales" 
			+ "  , webReportPreviewer, LAUNDRYREPRESENT, CUSTOMINFOACCESS, USERFOLDERACCESS, SECUREFOLDERACCESS, lastLogoutTimestamp, phoneid " 
			+ " , allowcreatebudgettransactions " 
			+ " , convertedpassword, wearerAccess, emblemTemplateAccess, extendedWearerSearch, SIZESELECTION, WEBREPORTCUSTOMERSELECTION " 
			+ " , allowMoveWearer, allowMoveClient, useforwearerweb " 
			+ " , itemdispenseinuse, itemdispenseinquiryonly, itemdispensedefaultdp_id, itemdispensesizerule, itemdispenseoverissuerule " 
			+ " , itemdispensesoildscan" 
			+ ", " 
			+ " (select p.language_id from plant p where p.plant_id = webuser.plant_id),\n" 
			+ " (select l.code\n          from languages l\n         where l.language_id =\n               (select p.language_id\n                  from plant p\n                 where p.plant_id = webuser.plant_id))\n " 
			+ ", ALLOWCHANGEPASSWORD, ALLOWCHANGEEMAIL, AUTOCONFIRMWEBORDER, FAILEDLOGINS, PAYINVOICES " 
			+ "from WEBUSER where webuser_id = ? ";
		
		// This statement deletes from WEBUSER only; it names no other table.
		REMOVE = "delete from WEBUSER where webuser_id = ? ";
		
		// FOR UPDATE keeps the selected WEBUSER row locked until the surrounding transaction ends.
		// The two columns returned are the audit pair that createOrStore rewrites on every create
		// and store.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from WEBUSER where webuser_id = ?  for update";
	
	}

	/**
	 * Returns the users that match the criteria, after taking three control entries out of sc
	 * before the rest becomes a WHERE clause: "perfImprove" swaps the per-user customer load for
	 * one summary column, "newwebapp" adds a plant or business unit filter, and "showAllPlants"
	 * turns that filter off again. sc is changed in place, so the caller's criteria object no
	 * longer holds those entries afterwards.
	 */
	@Override public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		boolean selectBySysSetting = false;
		boolean isNewWebApp = false;
		boolean perfImprove = false;
		boolean showAllPlants = false;
		
		try {
			
			// Only the presence of "perfImprove" counts; its value is never read. Removing it
			// keeps it out of the WHERE clause that getSQLWhere builds, and getDBColumnByProperty
			// has no mapping for that name.
			SelectionCriteria.ConditionObject co = sc.getConditionForField("perfImprove");
			if (co != null) {
				perfImprove = true;
				sc.removeCondition(co);
			}
			// These columns differ from LOAD: there is no password hash, LANGUAGES.CODE follows
			// TIMESTAMP, and the plant code and name follow plant_id, so the read loop keeps its
			// own order. LANGUAGES and plant are inner joins, so a user whose language or plant is
			// NULL or unmatched is not returned. With perfImprove, the extra last column packs the
			// link count, the smallest customer name and the smallest customer number into one
			// '&'-separated string. The name and number may come from different customers, and
			// Oracle treats NULL as empty in ||, so a user without links gives "0&&".
			String sqlStatement = "SELECT A.WEBUSER_ID,A.LOGINNAME, A.PASSWORDENCRYPTION, A.ACTIVE,"
				+ "A.ACCESSGARMENTS,A.ACCESSNONGARMENTS,A.ACCESSSALESITEMS,A.READONLY,A.LANGUAGE_ID," 
				+ "A.WELCOMEMESSAGE,A.SYSTEMUSER_ID,A.TIMESTAMP,LANGUAGES.CODE, ALLOWDELIVERYREALLOC, "
				+ "ALLOWPATIENTDAYENTRY,ALLOWBUDGETENTRY,ALLOWCOSTREPORTS,ALLOWLOCKERENTRY,ACCESSFINANCIALDETAILS," 
				+ "SHOWGARMENTS " 
				+ " , emailaddress, a.plant_id, plant.code, plant.name, lastinlogtimestamp, passwordchanged, passwordexpiresdays, changepasswordnextlogin " 
				+ " , showgarmentgrade, showgarmentissuedate, showgarmentstay, showgarmentwashesissue, showgarmentwashestotal " 
				+ " , showgarmentrepairsissue,showgarmentrepairstotal, showgarmentrewashesissue,showgarmentrewashestotal " 
				+ " , showgarmentweeksinuseissue, showgarmentweeksinusetotal, showgarmentfreeofcharge, ProductDescriptionOnly, AllowSales" 
				+ "  , webReportPreviewer, A.LAUNDRYREPRESENT, A.CUSTOMINFOACCESS, A.USERFOLDERACCESS, A.SECUREFOLDERACCESS, a.lastLogoutTimestamp, a.phoneid, allowcreatebudgettransactions " 
				+ ", a.convertedpassword " 
				+ " , A.wearerAccess, A.emblemTemplateAccess, extendedWearerSearch, SIZESELECTION, WEBREPORTCUSTOMERSELECTION " 
				+ " , allowMoveWearer, allowMoveClient, useforwearerweb " 
				+ " , A.itemdispenseinuse, A.itemdispenseinquiryonly, A.itemdispensedefaultdp_id, A.itemdispensesizerule, A.itemdispenseoverissuerule " 
				+ " , A.itemdispensesoildscan " 
				+ " , A.ALLOWCHANGEPASSWORD, A.ALLOWCHANGEEMAIL, AUTOCONFIRMWEBORDER, A.FAILEDLOGINS, A.PAYINVOICES "
				+ (perfImprove ? ", (select count(1)||'&'||min(c.name)||'&'||min(c.customernumber) FROM WEBUSERCUSTOMER w left join customer c on c.customer_id = w.CUSTOMER_ID where w.webuser_id = a.webuser_id)" : "")
				+ "FROM WEBUSER A, LANGUAGES, plant WHERE A.LANGUAGE_ID = LANGUAGES.LANGUAGE_ID and a.plant_id = plant.plant_id";
			
			// "newwebapp" switches the business filter on, and its value must be a Boolean because
			// it is cast directly. A value of any other type throws ClassCastException, which the
			// catch below hands to ExceptionHandlerServer.
			co = sc.getConditionForField("newwebapp");
			if (co != null) {
				selectBySysSetting = true;
				isNewWebApp = (Boolean) co.value;
				sc.removeCondition(co);
			}
			// The value is unboxed to a primitive boolean, so a present "showAllPlants" entry must
			// hold a non-null Boolean. When true, it cancels the filter even if "newwebapp" was
			// given.
			co = sc.getConditionForField("showAllPlants");
			if (co != null) {
				showAllPlants = (boolean) co.value;
				sc.removeCondition(co);
			}
			
			// For the new web app, only users whose plant is the plant of the current business
			// unit are kept. Otherwise a user is kept if it has no customer link at all, or if at
			// least one linked customer has the current business unit as its default or has a
			// CUSTOMERACTIVITIES row processed by it. The two '?' in that second branch both
			// receive the current business unit ID.
			if (selectBySysSetting && !showAllPlants) {
				sqlStatement += (isNewWebApp ? " AND A.PLANT_ID = ? " :
					" AND " +
							"(" +
							    "(NOT EXISTS(SELECT 1 FROM WEBUSERCUSTOMER WEC WHERE WEC.WEBUSER_ID = A.WEBUSER_ID)) " +
							    "OR " +
							    "EXISTS(" +
							        "SELECT 1 " +
							          "FROM WEBUSERCUSTOMER WEC, CUSTOMER C " +
							         "WHERE WEC.WEBUSER_ID = A.WEBUSER_ID " +
							           "AND C.CUSTOMER_ID = WEC.CUSTOMER_ID " +
							           "AND (C.DEFAULTBUSINESSUNIT_ID = ? " +
							                "OR EXISTS(" +
							                      "SELECT 1 " +
							                        "FROM CUSTOMERACTIVITIES CA " +
							                       "WHERE CA.CUSTOMER_ID = C.CUSTOMER_ID " +
							                         "AND CA.PROCESSBUSINESSUNIT_ID = ? " +
							                         ")" +
							               ")" +
							    ")" +
							  ")");
			}
			
			// The criteria clause is appended after the business filter, so its placeholders come
			// later in the SQL text. The binding below must follow the same order: filter values
			// first, then doBindVariables from the next free index.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat (" AND " + sqlWhere);
			}
			
			stmt = con.prepareStatement(sqlStatement);
			
			// Worked example: old web app with extra criteria binds the business unit ID at 1 and
			// 2 and starts the criteria at 3; new web app binds the plant ID at 1 and starts the
			// criteria at 2; without the filter, the criteria start at 1.
			int idx = 1;
			if (selectBySysSetting && !showAllPlants) {
				if (isNewWebApp) {
					stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getPlant().getID());
				} else {
					stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
					stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
				}
				
			}
			
			if (sqlWhere != null) {
				doBindVariables(idx, stmt, sc);
			}
			
			rs = stmt.executeQuery();
			
			// getFetchSize is the driver's row fetch hint, not the row count. It only sets the
			// starting capacity, and the list grows past it as rows are added.
			al = new ArrayList(rs.getFetchSize());
			
			// Each row becomes a new WEBUser filled by position. index is moved to 2 before the
			// first read because column 1 was already taken as the ID.
			while (rs.next()) {
				long id = rs.getLong(1);
				int index = 1;
				index++;
				WEBUser webuser = new WEBUser(id);
				webuser.setLoginName(rs.getString(index++));
				webuser.setPasswordEncryption(rs.getString(index++));
				// "Y".equals maps NULL and any value other than "Y" to false. The
				// rs.getString(...).equals("Y") form used further down expects a non-null column,
				// since a NULL there throws NullPointerException and ends the whole loop in the
				// catch.
				webuser.setActive("Y".equals(rs.getString(index++)));
				webuser.setAccessGarments("Y".equals(rs.getString(index++)));
				webuser.setAccessNonGarments("Y".equals(rs.getString(index++)));
				webuser.setAccessSalesItems("Y".equals(rs.getString(index++)));
				webuser.setReadOnly("Y".equals(rs.getString(index++)));
				// getLong returns 0 for SQL NULL, so wasNull, not the value, decides between no
				// language and a Language with that ID.
				long languageId = rs.getLong(index++);
				if (rs.wasNull()) {
					webuser.setLanguage(null);
				} else {
					webuser.setLanguage(new Language(languageId));
				}
				webuser.setWelcomeMessage(rs.getString(index++));
				webuser.setSystemUserID(rs.getLong(index++));
				webuser.setTimestamp(rs.getTimestamp(index++));
				// Because of the inner join to LANGUAGES, every row from this query has a
				// language, so getLanguage() is non-null here and takes the code from column 13.
				webuser.getLanguage().setCode(rs.getString(index++));
				webuser.setAllowDeliveryRealoc(rs.getString(index++).equals("Y"));
				webuser.setAllowPatientDayEntry(rs.getString(index++).equals("Y"));
				webuser.setAllowBudgetEntry(rs.getString(index++).equals("Y"));
				webuser.setAllowCostReports(rs.getString(index++).equals("Y"));
				webuser.setAllowLockerEntry(rs.getString(index++).equals("Y"));
				webuser.setAccessFinancialDetails(rs.getString(index++).equals("Y"));
				webuser.setShowGarments(rs.getInt(index++));
				
				// Without perfImprove, each user costs one extra query to load its WEBUserCustomer
				// links. With perfImprove, the links are left unloaded and the packed summary
				// column read at the end stands in for them.
				if (!perfImprove) {
					webuser.setAllCustomers(genericLoadAll(webuser.getID(), WEBUserCustomer.class));
				}
				webuser.setEmailAddress(rs.getString(index++));
				long plantId = rs.getLong(index++);
				if (rs.wasNull()) {
					webuser.setPlant(null);
				} else {
					webuser.setPlant(new Plant(plantId));
				}
				// The inner join to plant likewise guarantees a plant for every row, so the code
				// and name from the joined PLANT row can be set directly.
				webuser.getPlant().setCode(rs.getString(index++));
				webuser.getPlant().setName(rs.getString(index++));
				// A NULL timestamp is kept as null rather than replaced by a default, for both the
				// last login and the password change time.
				Timestamp lastinLogTime = rs.getTimestamp(index++);
				if (rs.wasNull()) {
					webuser.setLastinLogTimestamp(null);
				} else {
					webuser.setLastinLogTimestamp(lastinLogTime);
				}
				Timestamp passwordChangedTime = rs.getTimestamp(index++);
				if (rs.wasNull()) {
					webuser.setPasswordChanged(null);
				} else {
					webuser.setPasswordChanged(passwordChangedTime);
				}
				// getInt returns 0 for NULL, so a missing expiry period reads as 0 days.
				webuser.setPasswordExpiresDays(rs.getInt(index++));
				webuser.setChangePasswordNextLogin(rs.getString(index++).equals("Y"));
				webuser.setShowGarmentGrade(rs.getString(index++).equals("Y"));
				webuser.setShowGarmentIssueDate(rs.getString(index++).equals("Y"));
				webuser.setShowGarmentStay(rs.getString(index++).equals("Y"));
				webuser.setShowGarmentWashesIssue(rs.getString(index++).equals("Y"));
				webuser.setShowGarmentWashesTotal(rs.getString(index++).equals("Y"));
				webuser.setShowGarmentRepairsIssue(rs.getString(index++).equals("Y"));
				webuser.setShowGarmentRepairsTotal(rs.getString(index++).equals("Y"));
				webuser.setShowGarmentRewashesIssue(rs.getString(index++).equals("Y"));
				webuser.setShowGarmentRewashesTotal(rs.getString(index++).equals("Y"));
				webuser.setShowGarmentWeeksInUseIssue(rs.getString(index++).equals("Y"));
				webuser.setShowGarmentWeeksInUseTotal(rs.getString(index++).equals("Y"));
				webuser.setShowGarmentFreeOfCharge(rs.getString(index++).equals("Y"));
				webuser.setProductDescriptionOnly(rs.getString(index++).equals("Y"));
				webuser.setAllowSales(rs.getString(index++).equals("Y"));
				webuser.setWebReportPreviewer(rs.getInt(index++));
				// These four flags use equalsIgnoreCase, so a stored "y" also counts as true,
				// unlike the case-sensitive checks above.
				webuser.setLaundryRepresent("Y".equalsIgnoreCase(rs.getString(index++)));
				webuser.setCustomInfoAccess("Y".equalsIgnoreCase(rs.getString(index++)));
				webuser.setUserFolderAccess("Y".equalsIgnoreCase(rs.getString(index++)));
				webuser.setSecureFolderAccess("Y".equalsIgnoreCase(rs.getString(index++)));
				webuser.setLastLogoutTimestamp(rs.getTimestamp(index++));
				webuser.setPhoneID(rs.getString(index++));
				// getByte returns 0 for NULL, so a missing value reads as 0 rather than null.
				webuser.setAllowCreateBudgetTransactions(rs.getByte(index++));

				
				String convertedPassword = rs.getString(index++);
				webuser.setConvertedPassword(convertedPassword);
				
				webuser.setWearerAccess(rs.getInt(index++));
				webuser.setEmblemTemplateAccess(rs.getInt(index++));
				webuser.setExtendedWearerSearch(rs.getInt(index++));
				webuser.setSizeSelection(rs.getInt(index++));
				webuser.setWebReportCustomerSelection(rs.getInt(index++));
				webuser.setAllowMoveWearer(rs.getInt(index++));
				webuser.setAllowMoveClient(rs.getInt(index++));
				webuser.setUseForWearerWeb(rs.getInt(index++));
				webuser.setItemDispenseInUse("Y".equalsIgnoreCase(rs.getString(index++)));
				webuser.setItemDispenseInquiryOnly("Y".equalsIgnoreCase(rs.getString(index++)));
				// A NULL default distribution point gives null; otherwise a DistributionPoint
				// holding only the ID is attached, without its number or description.
				long distributionPointID = rs.getLong(index++);
				if (rs.wasNull()) {
					webuser.setDistributionPoint(null);
				} else {
					webuser.setDistributionPoint(new DistributionPoint(distributionPointID));
				}
				webuser.setItemDispenseSizeRule(rs.getString(index++));
				webuser.setItemDispenseOverIssueRule(rs.getString(index++));
				webuser.setItemDispenseSoiledScanType(rs.getString(index++));
				
				webuser.setAllowChangePassword(rs.getInt(index++));
				webuser.setAllowChangeEmail(rs.getInt(index++));
				webuser.setAutoConfirmWebOrders(rs.getInt(index++));
				webuser.setFailedLogins(rs.getInt(index++));
				// Only the value 1 gives true; 0, any other number, and NULL (read as 0) all give
				// false.
				webuser.setPayInvoices(rs.getInt(index++) == 1 ? true : false);
				
				// The packed summary exists only when perfImprove added it as the last select
				// column, so this read must stay after PAYINVOICES.
				if (perfImprove) {
					webuser.setTextMultiple(rs.getString(index++));
				}
				
				al.add(webuser);
			}
		} catch (Exception e) {
			// If handle returns instead of throwing, the caller gets the rows collected so far, or
			// null when the failure came before the list was created; the finally block still
			// closes rs and stmt.
			ExceptionHandlerServer.handle(e);
			
			return al;	
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;

	}

	/**
	 * Fills an existing WEBUser from the single row LOAD returns for its ID. Values are read by
	 * position in LOAD order, so the statement passed in must be prepared from LOAD, and only the
	 * ID parameter is bound here. No matching row raises an SQLException carrying NO_DATA_FOUND.
	 * Unlike getCollection, this reads the password hash and the plant's language, but it does not
	 * load customer links; loadDetails does that.
	 */
	@Override public void loadInfo(PreparedStatement stmt, WEBUser po) throws Exception {
		
		ResultSet rs = null;
		try {
			int index = 1;
			WEBUser webuser = (WEBUser) po;
			stmt.setLong(1, webuser.getID());
			index++;
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Reading restarts at column 2 because column 1 is the ID the object already has. The
			// scheme name (column 3) is read before the hash (column 4), as LOAD orders them.
			index = 2;
			webuser.setLoginName(rs.getString(index++));
			webuser.setPasswordEncryption(rs.getString(index++));
			webuser.setEncryptedPassword(rs.getString(index++));
			webuser.setActive("Y".equals(rs.getString(index++)));
			webuser.setAccessGarments("Y".equals(rs.getString(index++)));
			webuser.setAccessNonGarments("Y".equals(rs.getString(index++)));
			webuser.setAccessSalesItems("Y".equals(rs.getString(index++)));
			webuser.setReadOnly("Y".equals(rs.getString(index++)));
			// The Language is built before the NULL check, but it is attached only when the column
			// was non-null; otherwise the user gets no language.
			long languageId = rs.getLong(index++);
			Language language = new Language(languageId);
			if (rs.wasNull()) {
				webuser.setLanguage(null);
			} else {
				webuser.setLanguage(language);
			}
			webuser.setWelcomeMessage(rs.getString(index++));
			webuser.setSystemUserID(rs.getLong(index++));
			webuser.setTimestamp(rs.getTimestamp(index++));
			
			// These flags use the equals("Y") form, so the columns are expected to be NOT NULL.
			webuser.setAllowDeliveryRealoc(rs.getString(index++).equals("Y"));
			webuser.setAllowPatientDayEntry(rs.getString(index++).equals("Y"));
			webuser.setAllowBudgetEntry(rs.getString(index++).equals("Y"));
			webuser.setAllowCostReports(rs.getString(index++).equals("Y"));
			webuser.setAllowLockerEntry(rs.getString(index++).equals("Y"));
			webuser.setAccessFinancialDetails(rs.getString(index++).equals("Y"));
			webuser.setShowGarments(rs.getInt(index++));
			webuser.setEmailAddress(rs.getString(index++));
			// A NULL plant_id leaves the plant null for now; the plant-language step further down
			// creates a bare Plant in that case.
			long plantId = rs.getLong(index++);
			if (rs.wasNull()) {
				webuser.setPlant(null);
			} else {
				webuser.setPlant(new Plant(plantId));
			}
			Timestamp lastinLogTime = rs.getTimestamp(index++);
			if (rs.wasNull()) {
				webuser.setLastinLogTimestamp(null);
			} else {
				webuser.setLastinLogTimestamp(lastinLogTime);
			}
			Timestamp passwordChangedTime = rs.getTimestamp(index++);
			if (rs.wasNull()) {
				webuser.setPasswordChanged(null);
			} else {
				webuser.setPasswordChanged(passwordChangedTime);
			}
			webuser.setPasswordExpiresDays(rs.getInt(index++));
			webuser.setChangePasswordNextLogin(rs.getString(index++).equals("Y"));
			webuser.setShowGarmentGrade(rs.getString(index++).equals("Y"));
			webuser.setShowGarmentIssueDate(rs.getString(index++).equals("Y"));
			webuser.setShowGarmentStay(rs.getString(index++).equals("Y"));
			webuser.setShowGarmentWashesIssue(rs.getString(index++).equals("Y"));
			webuser.setShowGarmentWashesTotal(rs.getString(index++).equals("Y"));
			webuser.setShowGarmentRepairsIssue(rs.getString(index++).equals("Y"));
			webuser.setShowGarmentRepairsTotal(rs.getString(index++).equals("Y"));
			webuser.setShowGarmentRewashesIssue(rs.getString(index++).equals("Y"));
			webuser.setShowGarmentRewashesTotal(rs.getString(index++).equals("Y"));
			webuser.setShowGarmentWeeksInUseIssue(rs.getString(index++).equals("Y"));
			webuser.setShowGarmentWeeksInUseTotal(rs.getString(index++).equals("Y"));
			webuser.setShowGarmentFreeOfCharge(rs.getString(index++).equals("Y"));
			webuser.setProductDescriptionOnly(rs.getString(index++).equals("Y"));
			webuser.setAllowSales(rs.getString(index++).equals("Y"));
			webuser.setWebReportPreviewer(rs.getInt(index++));
			webuser.setLaundryRepresent("Y".equalsIgnoreCase(rs.getString(index++)));
			webuser.setCustomInfoAccess("Y".equalsIgnoreCase(rs.getString(index++)));
			webuser.setUserFolderAccess("Y".equalsIgnoreCase(rs.getString(index++)));
			webuser.setSecureFolderAccess("Y".equalsIgnoreCase(rs.getString(index++)));
			webuser.setLastLogoutTimestamp(rs.getTimestamp(index++));
			webuser.setPhoneID(rs.getString(index++));
			webuser.setAllowCreateBudgetTransactions(rs.getByte(index++));

			String convertedPassword = rs.getString(index++);
			webuser.setConvertedPassword(convertedPassword);
			
			webuser.setWearerAccess(rs.getInt(index++));
			webuser.setEmblemTemplateAccess(rs.getInt(index++));
			webuser.setExtendedWearerSearch(rs.getInt(index++));
			webuser.setSizeSelection(rs.getInt(index++)); 
			webuser.setWebReportCustomerSelection(rs.getInt(index++));
			webuser.setAllowMoveWearer(rs.getInt(index++));
			webuser.setAllowMoveClient(rs.getInt(index++));
			webuser.setUseForWearerWeb(rs.getInt(index++));
			webuser.setItemDispenseInUse("Y".equalsIgnoreCase(rs.getString(index++)));
			webuser.setItemDispenseInquiryOnly("Y".equalsIgnoreCase(rs.getString(index++)));
			long distributionPointID = rs.getLong(index++);
			if (rs.wasNull()) {
				webuser.setDistributionPoint(null);
			} else {
				webuser.setDistributionPoint(new DistributionPoint(distributionPointID));
			}
			webuser.setItemDispenseSizeRule(rs.getString(index++));
			webuser.setItemDispenseOverIssueRule(rs.getString(index++));
			webuser.setItemDispenseSoiledScanType(rs.getString(index++));
			
			// When plant_id was NULL, the plant is still null here, so a bare Plant is created to
			// receive the plant-language columns. Those columns are NULL in that case, so the
			// plant's language ends up with ID 0 and a null code.
			if (webuser.getPlant() == null) {
				webuser.setPlant(new Plant());
			}
			// These two columns come from the scalar subqueries in LOAD: the language of the
			// user's plant, which can differ from the user's own language read earlier.
			webuser.getPlant().setLanguage(new Language(rs.getLong(index++)));
			webuser.getPlant().getLanguage().setCode(rs.getString(index++));
			
			webuser.setAllowChangePassword(rs.getInt(index++));
			webuser.setAllowChangeEmail(rs.getInt(index++));
			webuser.setAutoConfirmWebOrders(rs.getInt(index++));
			webuser.setFailedLogins(rs.getInt(index++));
			// Only the value 1 gives true; NULL reads as 0 and gives false.
			webuser.setPayInvoices(rs.getInt(index++) == 1 ? true : false);
			
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Completes a user already filled by loadInfo. The full language and plant records are loaded
	 * through genericLoadInfo, each skipped when null, and then the customer links are reloaded.
	 * The link list is replaced with what the database holds, so unsaved changes to it on this
	 * object are lost.
	 */
	@Override public void loadDetails(WEBUser po) throws ServerArchipelException {
		
		WEBUser webuser = (WEBUser) po;
		if (webuser.getLanguage() != null) {
			genericLoadInfo(webuser.getLanguage());	
		}
		if (webuser.getPlant() != null) { 
			genericLoadInfo(webuser.getPlant());
		}
		
		webuser.setAllCustomers(genericLoadAll(webuser.getID(), WEBUserCustomer.class));
		
	}
	
	/**
	 * Runs only the language part of loadDetails, and does nothing when the user has no language.
	 */
	@Override public void loadLanguagePerWebUser(WEBUser webuser) throws ServerArchipelException {
		
		if (webuser.getLanguage() != null) {
			genericLoadInfo(webuser.getLanguage());	
		}
	}
	
	
	/**
	 * Binds every column of CREATE (createOperation true) or STORE (false) with one running index
	 * and executes. On create, the new ID comes from getTableNextID, is bound first and is set on
	 * the object before hashing, because the hash takes the ID as input. On store, the ID is bound
	 * last for the WHERE clause. Returns the new ID on create and 0 on store. Example: active is
	 * parameter 5 on create, after ID, login, hash and scheme, and parameter 2 on store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		
		long id = 0;
		int index = 1;
		WEBUser webuser = (WEBUser) po;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "WEBUSER");
			stmt.setLong(index++, id);
			po.setID(id);
		}
		stmt.setString(index++, webuser.getLoginName());
		
		if (createOperation) {
			// Only create writes the password columns. The plain password is hashed with the user
			// ID as an extra input, and the scheme name is stored beside the hash so later checks
			// can pick the matching ABSEncryption.
			ABSEncryption absEncryption = new ABSEncryptionFactory().getABSEncryption("PBKDF2SHA256B64");
			stmt.setString(index++, absEncryption.encrypt(webuser.getPlainPassword(), id));
			stmt.setString(index++, absEncryption.getPasswordEncryption());
		}
		stmt.setString(index++, (webuser.isActive() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isAccessGarments() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isAccessNonGarments() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isAccessSalesItems() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isReadOnly() ? "Y" : "N"));
		// A missing language is bound as NUMERIC NULL. The index is advanced once after the if, so
		// both branches use the same position.
		if (webuser.getLanguage() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, webuser.getLanguage().getID());
		}
		index++;
		stmt.setString(index++, webuser.getWelcomeMessage());
		// The audit pair is the caller's sysUserID and the current time; LOCK_AND_GET_UPD_INFO
		// reads these two columns back.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(index++, (webuser.isAllowDeliveryRealoc() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isAllowPatientDayEntry() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isAllowBudgetEntry() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isAllowCostReports() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isAllowLockerEntry() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isAccessFinancialDetails() ? "Y" : "N"));
		stmt.setInt(index++, (webuser.getShowGarments()));
		stmt.setString(index++, webuser.getEmailAddress());
		// A missing plant is bound as NUMERIC NULL, so plant_id stays empty.
		if (webuser.getPlant() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, webuser.getPlant().getID());
		}
		// Missing login and password change times are bound as NULL with Types.DATE.
		if (webuser.getLastinLogTimestamp() == null) {
			stmt.setNull(index++, Types.DATE);
		} else {
			stmt.setTimestamp(index++, webuser.getLastinLogTimestamp());
		}
		if (webuser.getPasswordChanged() == null) {
			stmt.setNull(index++, Types.DATE);
		} else {
			stmt.setTimestamp(index++, webuser.getPasswordChanged());
		}
		stmt.setInt(index++, webuser.getPasswordExpiresDays());
		stmt.setString(index++, (webuser.isChangePasswordNextLogin() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isShowGarmentGrade() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isShowGarmentIssueDate() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isShowGarmentStay() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isShowGarmentWashesIssue() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isShowGarmentWashesTotal() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isShowGarmentRepairsIssue() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isShowGarmentRepairsTotal() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isShowGarmentRewashesIssue() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isShowGarmentRewashesTotal() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isShowGarmentWeeksInUseIssue() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isShowGarmentWeeksInUseTotal() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isShowGarmentFreeOfCharge() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isProductDescriptionOnly() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isAllowSales() ? "Y" : "N"));
		// Numeric settings are written as ints exactly as getCollection and loadInfo read them
		// back.
		stmt.setInt(index++, webuser.getWebReportPreviewer());
		stmt.setString(index++, (webuser.isLaundryRepresent() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isCustomInfoAccess() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isUserFolderAccess() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isSecureFolderAccess() ? "Y" : "N"));
		stmt.setTimestamp(index++, webuser.getLastLogoutTimestamp());
		stmt.setString(index++, webuser.getPhoneID());
		stmt.setByte(index++, webuser.getAllowCreateBudgetTransactions());
		stmt.setString(index++, webuser.getConvertedPassword());
		
		stmt.setInt(index++, webuser.getWearerAccess());
		stmt.setInt(index++, webuser.getEmblemTemplateAccess());
		stmt.setInt(index++, webuser.getExtendedWearerSearch());
		stmt.setInt(index++, webuser.getSizeSelection());
		stmt.setInt(index++, webuser.getWebReportCustomerSelection());
		stmt.setInt(index++, webuser.getAllowMoveWearer());
		stmt.setInt(index++, webuser.getAllowMoveClient());
		stmt.setInt(index++, webuser.getUseForWearerWeb());
		stmt.setString(index++, (webuser.isItemDispenseInUse() ? "Y" : "N"));
		stmt.setString(index++, (webuser.isItemDispenseInquiryOnly() ? "Y" : "N"));
		// A missing distribution point writes NULL to itemdispensedefaultdp_id.
		if (webuser.getDistributionPoint() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, webuser.getDistributionPoint().getID());
		}
		stmt.setString(index++, webuser.getItemDispenseSizeRule());
		stmt.setString(index++, webuser.getItemDispenseOverIssueRule());
		stmt.setString(index++, webuser.getItemDispenseSoiledScanType());
		
		stmt.setInt(index++, webuser.getAllowChangePassword());
		stmt.setInt(index++, webuser.getAllowChangeEmail());
		stmt.setInt(index++, webuser.getAutoConfirmWebOrders());
		stmt.setInt(index++, webuser.getFailedLogins());
		// PAYINVOICES is stored as 1 or 0, which matches the reads that treat only 1 as true.
		stmt.setInt(index++, webuser.isPayInvoices() ? 1 : 0);
		
		// Only STORE has the WHERE placeholder. On create, all 68 placeholders are already used by
		// this point.
		if (!createOperation) {
			stmt.setLong(index, po.getID());
		}
		
		int rows = stmt.executeUpdate();
		
		// On store, zero updated rows means no WEBUSER row has this ID, and that is reported as
		// NO_DATA_FOUND. On create the row count is not checked.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		
		return id;
	}
	
	
	/**
	 * The value returned is the new ID generated in createOrStore.
	 */
	@Override public long create(PreparedStatement stmt, WEBUser po, long sysUserID) throws Exception {
		
		return createOrStore(stmt, po, sysUserID, true);
		
	}

	/**
	 * Writes every column except the password columns, so the hash stays as stored.
	 */
	@Override public void store(PreparedStatement stmt, WEBUser po, long sysUserID) throws Exception {
		
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Authenticates by login name and password, then loads the full user. Only the first row for
	 * the name is used. An unknown name and a wrong password raise the same
	 * ExhaustedResultSetException with the same "No_data_found" text, so the caller cannot tell
	 * them apart. ACTIVE is not checked here, unlike in checkCredentialsForAuthentication. If
	 * handle returns, the method returns null.
	 */
	@Override
	public WEBUser getWEBUserByLoginInfo(String userName, String password) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "SELECT WEBUSER_ID, PASSWORDENCRYPTION, PASSWORD FROM WEBUSER WHERE LOGINNAME = ?";
			
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setString(1, userName);
			
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
			}
			WEBUser webUser = new WEBUser(rs.getLong(1));
			
			String passwordEncryption = rs.getString(2); 
			String encryptedPassword = rs.getString(3);
			// The scheme name stored on the row picks the ABSEncryption, so each row is verified
			// under the scheme it was written with. The user ID passed to verify must equal the
			// one used when the hash was made.
			ABSEncryption absEncryption = new ABSEncryptionFactory().getABSEncryption(passwordEncryption);
			
			if (!absEncryption.verify(password, encryptedPassword, webUser.getID())) {
				throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
			}
			
			// The complete record is read only after the password check succeeds, through the
			// inherited load.
			load(webUser);
			
			return webUser;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	
	/**
	 * Picks the lowest webuser_id among users linked to an active customer who also have an active
	 * menu dialog in an active menu group, where both group and dialog have a description. The
	 * description is taken in the user's language, and nvl falls back to factorydescription or
	 * endescription. Join fan-out does not matter because min collapses it to one value. The
	 * chosen user is then fully loaded.
	 */
	@Override public WEBUser getWEBUserForABSWEBTEST() throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select min(wu.webuser_id) \n" + 
					"from webuser wu, webusercustomer wuc, customer c, webuserdialog wud, webmenudialog wmd, webmenugroup  wmg, dialogs       d\n" + 
					"where wu.webuser_id=wuc.webuser_id \n" + 
					"      and c.customer_id = wuc.customer_id\n" + 
					"      and wud.webuser_id = wu.webuser_id\n" + 
					"     and wmd.webmenudialog_id = wud.webmenudialog_id\n" + 
					"     and wmg.webmenugroup_id = wmd.webmenugroup_id\n" + 
					"     and d.dialog_id = wmd.dialog_id\n" + 
					"     and wmd.active = 'Y'\n" + 
					"     and wmg.active = 'Y'\n" + 
					"     and c.active = 'Y'\n" + 
					"         and nvl((select wmgd.description\n" + 
					"             from webmenugroup_desc wmgd\n" + 
					"            where wmgd.webmenugroup_id = wmg.webmenugroup_id\n" + 
					"              and wmgd.language_id = wu.language_id),\n" + 
					"           wmg.factorydescription) is not null\n" + 
					"   and nvl((select wmdd.description\n" + 
					"             from webmenudialog_desc wmdd\n" + 
					"            where wmdd.webmenudialog_id = wmd.webmenudialog_id\n" + 
					"              and wmdd.language_id = wu.language_id),\n" + 
					"           d.endescription) is not null";
			
			stmt = con.prepareStatement(sqlStatement);
			
			rs = stmt.executeQuery();
			
			if (!rs.next()) {
				throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
			}
			
			WEBUser webUser = new WEBUser(rs.getLong(1));
			
			load(webUser);
			
			return webUser;
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	
	/**
	 * If a user with this login has a CONVERTEDPASSWORD equal to the given value, that value
	 * becomes the user's hashed password and the column is cleared by
	 * updatePasswordForConvertedWebUser. A second call with the same value then finds no row and
	 * does nothing. No match is silent; nothing is returned either way.
	 */
	@Override public void checkForConvertedPassword(String userName, String convertedPassword) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "SELECT WEBUSER_ID FROM WEBUSER WHERE LOGINNAME = ? AND CONVERTEDPASSWORD = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setString(1, userName);
			stmt.setString(2, convertedPassword);
			
			rs = stmt.executeQuery();
			if (rs.next()) {
				updatePasswordForConvertedWebUser(rs.getLong(1), convertedPassword);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
			return;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Lists the customers linked to the user, ordered by customer number, with a summary of their
	 * visit address. ADDRESS is an inner join, so a linked customer without a matching visit
	 * address is left out. fromWebPortal adds the STREET2 column and merges it into the street
	 * text.
	 */
	@Override	public ArrayList<Customer> getAllCustomersForWEBPortalUser(long webUserID, boolean fromWebPortal) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Customer> result = new ArrayList<Customer>();
		
		try {
			String sqlStatement = "select CUSTOMER.CUSTOMER_ID, CUSTOMER.CUSTOMERNUMBER, CUSTOMER.NAME, " +
									"CUSTOMER.Visitaddress_Id, ADDRESS.STREET, ";
									
			// Adding STREET2 shifts CITY from column 6 to column 7. The read loop advances its
			// index the same way, so the two conditions must stay in step.
			sqlStatement += (fromWebPortal ? "ADDRESS.STREET2," : "");
			
			sqlStatement += (" ADDRESS.CITY " +
										  "from WEBUSERCUSTOMER, CUSTOMER, ADDRESS " +
										  "where WEBUSERCUSTOMER.WEBUSER_ID = ? " +
										  "and WEBUSERCUSTOMER.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " +
										  "and CUSTOMER.Visitaddress_Id = ADDRESS.ADDRESS_ID order by CUSTOMER.CUSTOMERNUMBER");
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, webUserID);
			rs = stmt.executeQuery();
			while(rs.next()) {
				int idx = 1;
				Customer cust = new Customer(rs.getLong(idx++));
				cust.setNumber(rs.getLong(idx++));
				cust.setName(rs.getString(idx++));
				Address address = new Address(rs.getLong(idx++));
				// A NULL street becomes "" so that appending STREET2 never produces the text
				// "null".
				String street = rs.getString(idx++);
				if (rs.wasNull()) {
					street = "";
				}
				if(fromWebPortal) {
					String street2 = rs.getString(idx++);
					// Example: street "Main St 1" and street2 "Unit B" give "Main St 1,Unit B"; a
					// NULL street2 leaves the street unchanged; a NULL street with street2 "Unit
					// B" gives ",Unit B".
					street += (rs.wasNull() ? "" : ("," + street2));
				}
				address.setStreet(street);
				String city = rs.getString(idx++);
				// A NULL city is stored as "", matching the street handling.
				address.setCity(rs.wasNull() ? "" : city);
				cust.setVisitAddress(address);
				result.add(cust);
			}
			
			return result;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
			return result;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Lists the active departments explicitly linked to this user for this customer through
	 * WEBUSERDEPARTMENT. A customer link without department rows gives an empty list here. Each
	 * department also costs one extra query for its delivery days through pdDepartment.
	 */
	@Override public ArrayList<Department> getAllDepartmentsForWEBUserAndCustomer(long webUserID, long customerID) throws ServerArchipelException{
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Department> result = new ArrayList<Department>();
		
		try {
			String sqlStatement = "select DEP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DEP.LEGACYDEPARTMENTCODE, DEP.DESCRIPTION, DEP.COSTCENTER_ID, DEP.CONTACTPERSON_ID, DEP.DELNOTETOEMAIL, DEP.OCCUPANCY, DEP.ACTIVE, DEP.STANDARDPACKAMOUNT, DEP.SYSTEMUSER_ID, DEP.TIMESTAMP, DEP.BULKDELIVERIESDEPT from DEPARTMENT DEP, WEBUSERDEPARTMENT WDEP, WEBUSERCUSTOMER WCUST where "
									+ "WCUST.WEBUSER_ID = ? and WCUST.CUSTOMER_ID = ? and "
									+ "WDEP.WEBUSERCUSTOMER_ID = WCUST.WEBUSERCUSTOMER_ID and WDEP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and DEP.ACTIVE = 'Y'";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, webUserID);
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();
			while(rs.next()) {
				Department department = new Department(rs.getLong(1));
				department.setNumber(rs.getLong(2));
				department.setLegacyDepartmentCode(rs.getString(3));
				department.setDescription(rs.getString(4));
				// The cost center is attached without a NULL check, so a NULL COSTCENTER_ID gives
				// a CostCenter with ID 0.
				CostCenter cc = new CostCenter(rs.getLong(5));
				department.setCostCenter(cc);
				
				// wasNull refers to column 6, so a NULL contact person leaves the department
				// without one instead of with ID 0.
				ContactPerson cp = new ContactPerson(rs.getLong(6));
				if (rs.wasNull()) {
					department.setContactPerson(null);
				} else {
					department.setContactPerson(cp);
				}
				
				// These Y/N columns use the equals("Y") form and are expected to be NOT NULL.
				department.setDelNoteToEmail(rs.getString(7).equals("Y"));
				department.setOccupancy(rs.getShort(8));
				department.setActive(rs.getString(9).equals("Y"));
				department.setStandardPackAmount(rs.getString(10).equals("Y"));
				department.setSystemUserID(rs.getLong(11));
				department.setTimestamp(rs.getTimestamp(12));
				department.setBulkDeliveries(rs.getString(13).equals("Y"));
				
				// Delivery days come from the department delegate, one query per department row.
				department.setAllDeliveryDays(pdDepartment.loadDeliveryDays(department.getID()));
				
				result.add(department);
			}
			
			return result;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
			return result;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Runs after the main row has been updated. The customer links are written through
	 * genericStoreAll. Each menu dialog is handled by its dbFlag: 'D' deletes the link by user and
	 * dialog ID, 'I' creates a new link row, and any other flag leaves it alone. Last, a non-blank
	 * plain password is re-hashed through updatePassword; for example "  " trims to "" and keeps
	 * the stored hash.
	 */
	@Override protected void actionsAfterStorePO(WEBUser obj) throws ServerArchipelException {
		
		WEBUser webUser = (WEBUser) obj;
		
		genericStoreAll(webUser.getID(), webUser.getAllCustomers());
			
		if (webUser.getMenuDialogs() != null) {
			WebUserDialog wumd;
			for (Iterator it = webUser.getMenuDialogs().iterator(); it.hasNext();) {
				wumd = (WebUserDialog) it.next();
				if (wumd.getDbFlag() == 'D') {
					pdWebUserDialog.deleteWebUserDialog(webUser.getID(), wumd.getWebMenuDialog().getID());
				}
				if (wumd.getDbFlag() == 'I') {
					genericCreate(new WebUserDialog(webUser.getID(), wumd.getWebMenuDialog().getID()));
				}
				
			}
		}
		// STORE never writes the password columns, so this call is the only way a password edited
		// on a stored user reaches the row.
		if (webUser.getPlainPassword() != null && !"".equals(webUser.getPlainPassword().trim())) {
			updatePassword(webUser.getID(), webUser.getPlainPassword());
		}
		
	}

	/**
	 * Runs after the new row exists, so the ID in webUser is already set by createOrStore. Every
	 * menu dialog is inserted whatever its dbFlag. No password step is needed because
	 * createOrStore already wrote the hash.
	 */
	@Override protected void actionsAfterCreatePO(WEBUser obj) throws ServerArchipelException {
		
		WEBUser webUser = (WEBUser) obj;
		
		genericStoreAll(webUser.getID(), webUser.getAllCustomers());
		
		if (webUser.getMenuDialogs() != null) {
			WebUserDialog wumd;
			for (Iterator it = webUser.getMenuDialogs().iterator(); it.hasNext();) {
				wumd = (WebUserDialog) it.next();
				genericCreate(new WebUserDialog(webUser.getID(), wumd.getWebMenuDialog().getID()));
			}
		}
		
	}
	
	/**
	 * Maps criteria property names to column expressions that use getCollection's aliases A,
	 * LANGUAGES and PLANT. Matching is exact and case-sensitive, and the names mix styles:
	 * "plantcode" works but "plantCode" throws IllegalArgumentException, and names such as
	 * "ACCESSFINANCIALDETAILS" work only in upper case. "language" maps to the language code, not
	 * its ID. Properties not listed, such as allowMoveClient or phoneID, cannot be used in
	 * criteria.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("webUserID")) {
			return "A.WEBUSER_ID";
		} else if (property.equals("loginName")) {
			return "A.LOGINNAME";
		} else if (property.equals("active")) {
			return "A.ACTIVE";
		} else if (property.equals("accessGarments")) {
			return "A.ACCESSGARMENTS";
		} else if (property.equals("accessNonGarments")) {
			return "A.ACCESSNONGARMENTS";
		} else if (property.equals("accessSalesItems")) {
			return "A.ACCESSSALESITEMS";
		} else if (property.equals("readOnly")) {
			return "A.READONLY";
		} else if (property.equals("language")) {
			return "LANGUAGES.CODE";
		} else if (property.equals("allowDeliveryRealoc")) {
			return "A.ALLOWDELIVERYREALLOC";
		} else if (property.equals("allowPatientDayEntry")) {
			return "A.ALLOWPATIENTDAYENTRY";
		} else if (property.equals("allowBudgetEntry")) {
			return "A.ALLOWBUDGETENTRY";
		} else if (property.equals("allowCostReports")) {
			return "A.ALLOWCOSTREPORTS";
		} else if (property.equals("allowLockerEntry")) {
			return "A.ALLOWLOCKERENTRY";
		} else if (property.equals("ACCESSFINANCIALDETAILS")) {
			return "A.ACCESSFINANCIALDETAILS";
		} else if (property.equals("showGarments")) {
			return "A.SHOWGARMENTS";
		} else if (property.equals("emailAddress")) {
			return "A.EMAILADDRESS";
		} else if (property.equals("plantcode")) {
			return "PLANT.CODE";
		} else if (property.equals("plantname")) {
			return "PLANT.NAME";
		} else if (property.equals("lastinLogTimestamp")) {
			return "A.LASTINLOGTIMESTAMP";
		} else if (property.equals("passwordChanged")) {
			return "A.PASSWORDCHANGED";
		} else if (property.equals("passwordExpiresDays")) {
			return "A.PASSWORDEXPIRESDAYS";
		} else if (property.equals("changePasswordNextLogin")) {
			return "A.CHANGEPASSWORDNEXTLOGIN";
		} else if (property.equals("showGarmentGrade")) {
			return "A.SHOWGARMENTGRADE";
		} else if (property.equals("showGarmentIssueDate")) {
			return "A.SHOWGARMENTISSUEDATE";
		} else if (property.equals("showGarmentStay")) {
			return "A.SHOWGARMENTSTAY";
		} else if (property.equals("showGarmentWashesIssue")) {
			return "A.SHOWGARMENTWASHESISSUE";
		} else if (property.equals("showGarmentWashesTotal")) {
			return "A.SHOWGARMENTWASHESTOTAL";
		} else if (property.equals("showGarmentRepairsIssue")) {
			return "A.SHOWGARMENTREPAIRSISSUE";
		} else if (property.equals("showGarmentRepairsTotal")) {
			return "A.SHOWGARMENTREPAIRSTOTAL";
		} else if (property.equals("showGarmentRewashesIssue")) {
			return "A.SHOWGARMENTREWASHESISSUE";
		} else if (property.equals("showGarmentRewashesTotal")) {
			return "A.SHOWGARMENTREWASHESTOTAL";
		} else if (property.equals("showGarmentWeeksInUseIssue")) {
			return "A.SHOWGARMENTWEEKSINUSEISSUE";
		} else if (property.equals("showGarmentWeeksInUseTotal")) {
			return "A.SHOWGARMENTWEEKSINUSETOTAL";
		} else if (property.equals("showGarmentFreeOfCharge")) {
			return "A.SHOWGARMENTFREEOFCHARGE";
		} else if (property.equals("productDescriptionOnly")) {
			return "A.PRODUCTDESCRIPTIONONLY";
		} else if (property.equals("allowSales")) {
			return "A.ALLOWSALES";
		} else if (property.equals("webReportPreviewer")) {
			return "A.WEBREPORTPREVIEWER";
		} else if (property.equals("LAUNDRYREPRESENT")) {
			return "A.LAUNDRYREPRESENT";
		} else if (property.equals("CUSTOMINFOACCESS")) {
			return "A.CUSTOMINFOACCESS";
		} else if (property.equals("USERFOLDERACCESS")) {
			return "A.USERFOLDERACCESS";
		} else if (property.equals("SECUREFOLDERACCESS")) {
			return "A.SECUREFOLDERACCESS";
		} else if (property.equals("ALLOWCREATEBUDGETTRANSACTIONS")) {
			return "A.ALLOWCREATEBUDGETTRANSACTIONS";
		} else if (property.equals("WEARERACCESS")) {
			return "A.WEARERACCESS";
		} else if (property.equals("EMBLEMTEMPLATEACCESS")) {
			return "A.EMBLEMTEMPLATEACCESS";
		} else if (property.equals("EXTENDEDWEARERSEARCH")) {
			return "A.EXTENDEDWEARERSEARCH";
		} else if (property.equals("SIZESELECTION")) {
			return "A.SIZESELECTION";
		} else if (property.equals("WEBREPORTCUSTOMERSELECTION")) {
			return "A.WEBREPORTCUSTOMERSELECTION";
		} else if (property.equals("ALLOWMOVEWEARER")) {
			return "A.ALLOWMOVEWEARER";
		}
		throw new IllegalArgumentException("Wrong property : " + property);
	}
	
	/**
	 * Empties the whole session table of the chosen web app, with no condition. For the new app it
	 * then stamps the current time as logout on every user whose logout is still NULL, along with
	 * the audit pair. A NULL logout is what updateWebUserForLogInLogOff leaves after a login.
	 */
	@Override public void cleanUpWEBSessions(boolean newWebApp) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			String sqlStatement = "";
			
			if (newWebApp) {
				sqlStatement = "delete from WEBUSERSESSION";
			} else {
				sqlStatement = "delete from WEBSESSION";
			}
			stmt = con.prepareStatement(sqlStatement);
			stmt.execute();
			
			if (newWebApp) {
				// The delete statement is closed before the variable is reused for the update,
				// because the finally block closes only the last statement.
				stmt.close();
				sqlStatement = " UPDATE webuser w \n" + 
								" SET w.lastlogouttimestamp = ?, w.systemuser_id = ?, w.timestamp = ? \n" + 
								" WHERE w.lastlogouttimestamp IS NULL ";
				stmt = con.prepareStatement(sqlStatement);
				// One timestamp serves both the logout column and the audit timestamp, so the two
				// are identical for every row this update touches.
				Timestamp sysdate = new Timestamp(System.currentTimeMillis());
				stmt.setTimestamp(1, sysdate);
				stmt.setLong(2, getSysUserID());
				stmt.setTimestamp(3, sysdate);
				stmt.execute();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
		} finally {
			// Close failures are passed to the handler as well, so they do not escape the finally
			// block directly.
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
	/**
	 * Deletes one session row by its string ID. Both tables are matched on a WEBSESSION_ID column,
	 * and an unknown ID deletes nothing without any error.
	 */
	@Override public void cleanUpWEBSession(String sessionID, boolean newWebApp) throws ServerArchipelException	{
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			String sqlStatement = "";
			
			if (newWebApp) {
				sqlStatement = "delete from WEBUSERSESSION where WEBSESSION_ID = ?";
			} else {
				sqlStatement = "delete from WEBSESSION where WEBSESSION_ID = ?";
			}
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, sessionID);
			
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * A login sets LASTINLOGTIMESTAMP to now and clears LASTLOGOUTTIMESTAMP, which marks the user
	 * as logged in for cleanUpWEBSessions. A logoff sets only the logout time. Both update the
	 * audit pair with the same now.
	 */
	@Override	public void updateWebUserForLogInLogOff(long webUserId, boolean logIn) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			String sqlStatement = "";
			
			if (logIn) {
				sqlStatement = "UPDATE WEBUSER W \n" +
							   "SET W.LASTINLOGTIMESTAMP = ?, W.LASTLOGOUTTIMESTAMP = ?, W.SYSTEMUSER_ID = ?, W.TIMESTAMP = ? \n" + 
							   "WHERE W.WEBUSER_ID = ?";
			} else {
				sqlStatement = "UPDATE WEBUSER W \n" + 
							   "SET W.LASTLOGOUTTIMESTAMP = ?, W.SYSTEMUSER_ID = ?, W.TIMESTAMP = ? \n" + 
							   "WHERE W.WEBUSER_ID = ?";
			}
			
			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			Timestamp sysdate = new Timestamp(System.currentTimeMillis());
			
			// A login binds five parameters and a logoff four; the user ID is always last.
			// Example: login gives time, NULL, system user, time, ID.
			if (logIn) {
				stmt.setTimestamp(idx++, sysdate);
				stmt.setNull(idx++, Types.TIMESTAMP);
			} else {
				stmt.setTimestamp(idx++, sysdate);
			}
			
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, sysdate);	
			stmt.setLong(idx++, webUserId);
			
			stmt.executeUpdate();
			
		} catch (Exception e){
			ExceptionHandlerServer.handle(e);
			
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Stores the chosen customer on the WEBUSERSESSION row keyed by its numeric WEBUSERSESSION_ID,
	 * a different key from the WEBSESSION_ID used by cleanUpWEBSession. If no row matches, nothing
	 * changes, because the update count is ignored.
	 */
	@Override	public void webUserCustomerSelected(long webUserSessionId, long customerID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			String sqlStatement = " UPDATE WEBUSERSESSION W SET W.CUSTOMER_ID = ? WHERE W.WEBUSERSESSION_ID = ? ";   
			
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, customerID);
			stmt.setLong(2, webUserSessionId);
			
			stmt.executeUpdate();
			
		} catch (Exception ex) {
			 ExceptionHandlerServer.handle(ex);	
			
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Keeps one WEBSESSION row per session ID for the old web app. The insert is tried first, and
	 * any failure of the insert, not only a duplicate key, leads to the update. If the row is
	 * missing and the insert failed for another reason, the update changes zero rows and that goes
	 * unnoticed.
	 */
	@Override public void insertOrUpdateWEBSession(String sessionID, long customerID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			String sqlStatement = "insert into WEBSESSION (WEBSESSION_ID, CUSTOMER_ID) values (?, ?) ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setString(1, sessionID);
			stmt.setLong(2, customerID);
			
			stmt.executeUpdate();
		} catch (Exception e) {
			
			// the session row already exists, so update it instead
			try {
				// The failed insert statement is closed before the update statement replaces it;
				// the finally block then closes the update statement.
				DbUtils.close(stmt);
				
				String sqlStatement = "update WEBSESSION set CUSTOMER_ID = ? where WEBSESSION_ID = ? ";
				
				stmt = con.prepareStatement(sqlStatement);
				
				stmt.setLong(1, customerID);
				stmt.setString(2, sessionID);
				
				stmt.executeUpdate();
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(e);
			}
			
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}
	
	/**
	 * Re-hashes the given plain password under the fixed scheme name, with the user ID as extra
	 * input. It changes no other column: PASSWORDCHANGED, CHANGEPASSWORDNEXTLOGIN and the audit
	 * pair stay as they are, which is how it differs from changePassword.
	 */
	@Override public void updatePassword(long webUserID, String password) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			String sqlStatement = " UPDATE WEBUSER SET PASSWORD = ?, PASSWORDENCRYPTION = ? WHERE WEBUSER_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			ABSEncryption absEncryption = new ABSEncryptionFactory().getABSEncryption("PBKDF2SHA256B64");
			stmt.setString(idx++, absEncryption.encrypt(password, webUserID));
			stmt.setString(idx++, absEncryption.getPasswordEncryption());
			stmt.setLong(idx++, webUserID);
			
			stmt.executeUpdate();
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Writes the new hash and marks the password as freshly changed: the change-on-next-login flag
	 * becomes 'N', and PASSWORDCHANGED and the audit timestamp get the same now, along with the
	 * current system user.
	 */
	@Override	public void changePassword(long webUserID, String newPassword) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			String sqlStatement = " UPDATE WEBUSER SET PASSWORD = ?, PASSWORDENCRYPTION = ?, CHANGEPASSWORDNEXTLOGIN = ?, " +
									"PASSWORDCHANGED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
									"WHERE WEBUSER_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			Timestamp now = new Timestamp(System.currentTimeMillis());
			ABSEncryption absEncryption = new ABSEncryptionFactory().getABSEncryption("PBKDF2SHA256B64");
			stmt.setString(idx++, absEncryption.encrypt(newPassword, webUserID));
			stmt.setString(idx++, absEncryption.getPasswordEncryption());
			stmt.setString(idx++, "N");
			stmt.setTimestamp(idx++, now);
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, now);
			stmt.setLong(idx++, webUserID);
			
			stmt.executeUpdate();
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Writes the new address and the audit pair. The address is stored as given, with no format or
	 * uniqueness check here.
	 */
	@Override	public void changeEmailAddress(long webUserID, String newEmail) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			String sqlStatement = " UPDATE WEBUSER SET EMAILADDRESS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE WEBUSER_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			stmt.setString(idx++, newEmail);
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, webUserID);
			
			stmt.executeUpdate();
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
		} finally {
			DbUtils.close(stmt);
		}
		
	}
	
	/**
	 * Returns null for an unknown login; otherwise it loads the row through the one-argument
	 * loadInfo, which is not declared in this class. No password is checked. If loading fails
	 * after the object was created and handle returns, the partly filled object is still returned.
	 */
	@Override	public WEBUser getWEBUserByLoginName(String loginName) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		WEBUser webUser = null;
		
		try {
			String sqlStatement = "SELECT WEBUSER_ID FROM WEBUSER WHERE LOGINNAME = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setString(1, loginName);
			
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			
			webUser = new WEBUser(rs.getLong(1));
			
			loadInfo(webUser);
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
		} finally {
			DbUtils.close(rs, stmt);
		}
		return webUser;
	}
	
	
	/**
	 * Verifies the old password with the scheme stored on the row. Returns false for an unknown
	 * ID, a mismatch, or a failure that handle passes back.
	 */
	@Override	public boolean checkOldPassword(long webUserID, String oldPassword) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean isValidPassword = false;
		
		try {
			String sqlStatement = "SELECT PASSWORD, PASSWORDENCRYPTION FROM WEBUSER WHERE WEBUSER_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, webUserID);
			
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return isValidPassword;
			}
			String password = rs.getString(1);
			String passwordEncryption = rs.getString(2);
			
			ABSEncryption absEncryption = new ABSEncryptionFactory().getABSEncryption(passwordEncryption);
			isValidPassword = absEncryption.verify(oldPassword, password, webUserID);
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return isValidPassword;
	}
	
	/**
	 * Returns a summary of each user linked to the customer, ordered by login name. PLANT is an
	 * inner join, so users without a plant are left out. The plant object carries only code and
	 * name, with no ID. If the failure came before the list was created, the result is null.
	 */
	@Override public List<WEBUser> getWebUsersPerCustomer(long customerID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<WEBUser> webUserList = null;
		WEBUser webUser = null;
		
		try {
			String sqlStatement = "select WU.WEBUSER_ID,\n" + 
					"       WU.LOGINNAME,\n" + 
					"       WU.ACTIVE,\n" + 
					"       P.CODE,\n" + 
					"       WU.READONLY,\n" + 
					"       WU.ACCESSGARMENTS,\n" + 
					"       WU.ACCESSNONGARMENTS,\n" + 
					"       WU.ACCESSSALESITEMS,\n" + 
					"       WU.LASTINLOGTIMESTAMP,\n" + 
					"       P.NAME,\n" + 
					"       WU.SHOWGARMENTS,\n" + 
					"       WU.USEFORWEARERWEB,\n" + 
					"       WU.PHONEID,\n" + 
					"       WU.PAYINVOICES\n" + 
					"  from WEBUSER WU\n" + 
					"  join WEBUSERCUSTOMER WUC\n" + 
					"    on WU.WEBUSER_ID = WUC.WEBUSER_ID\n" + 
					"  join PLANT P\n" + 
					"    on P.PLANT_ID = WU.PLANT_ID\n" + 
					" where WUC.CUSTOMER_ID = ?\n" + 
					" order by WU.LOGINNAME";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			
			rs = stmt.executeQuery();
			
			// The fetch size serves only as the starting capacity, as in getCollection.
			webUserList = new ArrayList<WEBUser>(rs.getFetchSize());
			int idx = 1;
			
			while (rs.next()) {
				idx = 1;
				webUser = new WEBUser(rs.getLong(idx++));
				webUser.setLoginName(rs.getString(idx++));
				webUser.setActive("Y".equals(rs.getString(idx++)));
				
				webUser.setPlant(new Plant());
				webUser.getPlant().setCode(rs.getString(idx++));
				
				webUser.setReadOnly("Y".equals(rs.getString(idx++)));
				webUser.setAccessGarments("Y".equals(rs.getString(idx++)));
				webUser.setAccessNonGarments("Y".equals(rs.getString(idx++)));
				webUser.setAccessSalesItems("Y".equals(rs.getString(idx++)));
				webUser.setLastinLogTimestamp(rs.getTimestamp(idx++));
				webUser.getPlant().setName(rs.getString(idx++));
				webUser.setShowGarments(rs.getInt(idx++));
				webUser.setUseForWearerWeb(rs.getInt(idx++));
				webUser.setPhoneID(rs.getString(idx++));
				webUser.setPayInvoices(rs.getInt(idx++) == 1 ? true : false);
				
				webUserList.add(webUser);
			}
			
			return webUserList;
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
			return webUserList;
		} finally {
			DbUtils.close(rs, stmt);
		}
		
	}
	
	/**
	 * Lists the customers linked to the user, each with its visit address and a transferId.
	 * ADDRESS is an inner join on the visit address. The CASE column gives the customer's only
	 * department ID when it has exactly one department, and -1 for zero or several. Example: one
	 * department with ID 42 gives 42; three departments give -1.
	 */
	@Override	public ArrayList<Customer> getAllCustomersForLaundryOrder(long webUserID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Customer> result = new ArrayList<Customer>();
		
		try {
			String sqlStatement = " SELECT c.customer_id, " + 
						"\t\t\t\t c.name,         c.visitaddress_id,              a.Street,         a.Zipcode,         a.City,         a.State,         a.County," +
						"\t\t\t\t case\n" + 
						"        when (SELECT COUNT(1)\n" + 
						"                 FROM DEPARTMENT DEP\n" + 
						"               WHERE DEP.CUSTOMER_ID = C.CUSTOMER_ID ) = 1 then\n" + 
						"          (SELECT DEP.department_id\n" + 
						"             FROM DEPARTMENT DEP\n" + 
						"           WHERE DEP.CUSTOMER_ID = C.CUSTOMER_ID )\n" + 
						"         else\n" + 
						"          -1\n" + 
						"       end " +
						" FROM CUSTOMER C, WEBUSERCUSTOMER WUC, WEBUSER WU, address a" + 
						" WHERE WUC.WEBUSER_ID = WU.WEBUSER_ID" + 
						"   AND C.CUSTOMER_ID = WUC.CUSTOMER_ID" + 
						"   and a.address_id = c.visitaddress_id" +
						"   and wu.webuser_id = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, webUserID);
			
			rs = stmt.executeQuery();
			while(rs.next()) {
				int idx = 1;
				Customer cust = new Customer(rs.getLong(idx++));
				cust.setName(rs.getString(idx++));
				
				long idVisitAddress = rs.getLong(idx++);
				// The address fields and transferId are set only when the visit address ID is not
				// NULL.
				if (!rs.wasNull()) {
					cust.setVisitAddress(new Address(idVisitAddress));
					cust.getVisitAddress().setStreet(rs.getString(idx++));
					cust.getVisitAddress().setZipCode(rs.getString(idx++));
					cust.getVisitAddress().setCity(rs.getString(idx++));
					cust.getVisitAddress().setState(rs.getString(idx++));
					cust.getVisitAddress().setCounty(rs.getString(idx++));
					
					cust.setTransferId(rs.getLong(idx++));				
				} else {
					idx++;
					idx++;
					idx++;
					idx++;
					idx++;
				}
				
				result.add(cust);
			}
			
			return result;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
			return result;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Lists the active distribution points of the user's active departments for one customer where
	 * a laundry order is possible on deliveryDate. Each point carries its department and customer,
	 * and is flagged as counted when web order lines already exist for that date. Rows are ordered
	 * by customer, department number and point number.
	 */
	@Override public ArrayList<DistributionPoint> getAllDistributionPointsForLaundryOrder(long customerID, long webUserID, Date deliveryDate) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DistributionPoint> result = new ArrayList<DistributionPoint>();
		
		try {
			// Filters: the point has a PRODUCTLISTPERDISTRIBPOINT row. Department links restrict
			// the result only if the user's customer link has any: with none, all departments
			// count; otherwise only the linked ones do. The department has no NONBUSINESSDAY row
			// for the date and no DELIVERYDAY row for that weekday number. The count subquery
			// counts lines of web orders with this delivery date on the point, for any customer.
			String sqlStatement = " SELECT C.CUSTOMER_ID, C.NAME,  DEP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION,  " + 
					" DP.DISTRIBUTIONPOINT_ID, DP.DISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION,   " + 
					" (SELECT COUNT(WO.WEBORDER_ID) FROM WEBORDER WO, WEBORDERLINE WOL " + 
					"       WHERE WOL.WEBORDER_ID = WO.WEBORDER_ID " + 
					"       AND WOL.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID " + 
					"       AND WO.DELIVERYDATE = ? ) NROFWEBORDERLINES " + 
					" FROM CUSTOMER C, DEPARTMENT DEP, DISTRIBUTIONPOINT DP, WEBUSERCUSTOMER WUC, WEBUSER WU " +
					" WHERE  " + 
					" WUC.WEBUSER_ID = ? " + 
					" AND  C.CUSTOMER_ID = ? " + 
					" AND WUC.WEBUSER_ID = WU.WEBUSER_ID " + 
					" AND  C.CUSTOMER_ID = WUC.CUSTOMER_ID " + 
					" AND  DEP.CUSTOMER_ID = WUC.CUSTOMER_ID  " + 
					"  AND DP.DEPARTMENT_ID=DEP.DEPARTMENT_ID " + 
					" AND DEP.ACTIVE = 'Y'  " +
					"  AND DP.ACTIVE = 'Y'" +
					" AND  " + 
					"EXISTS (SELECT PLDP.PRODUCTLISTPERDISTRIBPOINT_ID " + 
					"    FROM  PRODUCTLISTPERDISTRIBPOINT PLDP " + 
					"   WHERE PLDP.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID)  " + 
					"  AND EXISTS  " + 
					"  (SELECT PLDP.PRODUCTLISTPERDISTRIBPOINT_ID " + 
					"             FROM PRODUCTLISTPERDISTRIBPOINT PLDP " + 
					"            WHERE PLDP.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID) " + 
					"    AND ((NOT EXISTS " + 
					"         (SELECT 1 " + 
					"             FROM WEBUSERDEPARTMENT WUDD " + 
					"            WHERE WUDD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID)) OR " + 
					"        (EXISTS (SELECT 1 " + 
					"                    FROM WEBUSERDEPARTMENT WUD " + 
					"                   WHERE WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID " + 
					"                     AND WUD.DEPARTMENT_ID = DEP.DEPARTMENT_ID)))" + 
					"            AND " + 
					" EXISTS  " + 
					"  (SELECT 1 " + 
					"           FROM PRODUCTLISTPERDISTRIBPOINT PLDP " + 
					"          WHERE PLDP.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID " + 
					"            AND (NOT EXISTS (SELECT 1 " + 
					"                               FROM NONBUSINESSDAY NBD " + 
					"                              WHERE NBD.DEPARTMENT_ID = DEP.DEPARTMENT_ID " + 
					"                                AND NBD.NONBUSINESSDAY = ? )) " + 
					"            AND (NOT EXISTS (SELECT 1 " + 
					"                               FROM DELIVERYDAY DDY " + 
					"                              WHERE DDY.DEPARTMENT_ID = DEP.DEPARTMENT_ID " + 
					"                                AND DDY.DAY_ID = ? )))" + 
					"    ORDER BY C.CUSTOMER_ID, " + 
					"        DEP.DEPARTMENTNUMBER, " + 
					"        DP.DISTRIBUTIONPOINTNUMBER";
			
			stmt = con.prepareStatement(sqlStatement);
			
			// Placeholders are bound in text order: the date for the count subquery in the select
			// list comes first, then user, customer, the date for NONBUSINESSDAY, and the weekday
			// number from ABSUtil.getABSDayOfWeek for DELIVERYDAY.
			stmt.setDate(1, deliveryDate);
			stmt.setLong(2, webUserID);
			stmt.setLong(3, customerID);
			stmt.setDate(4, deliveryDate);
			stmt.setInt(5, ABSUtil.getABSDayOfWeek(deliveryDate));
			
			rs = stmt.executeQuery();
			while(rs.next()) {
				int idx = 1;
				Customer cust = new Customer(rs.getLong(idx++));
				cust.setName(rs.getString(idx++));
				Department dep = new Department(rs.getLong(idx++));
				dep.setNumber(rs.getLong(idx++));
				dep.setDescription(rs.getString(idx++));
				DistributionPoint dp = new DistributionPoint(rs.getLong(idx++));
				dp.setDistributionPointNumber(rs.getLong(idx++));
				dp.setDescription(rs.getString(idx++));
				int noWebOrderLines = rs.getInt(idx++);
				// counted is only ever set to true. When no lines exist, it keeps whatever a new
				// DistributionPoint starts with.
				if (noWebOrderLines > 0) {
					dp.setCounted(true);
				}
				// Each row builds its own Customer and Department objects, so points of the same
				// customer do not share instances.
				dep.setCustomer(cust);
				dp.setDepartment(dep);
				
				result.add(dp);
			}
			
			return result;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
			// Unlike most lookups here, a handled failure returns null rather than the rows
			// collected so far.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Returns the systemuser_id stored on the user's row, found by login name. The always-true
	 * WHERE gives the loginname condition added through sc a clause to join onto. -1 is passed to
	 * ABSUtil.toLong as the fallback value.
	 */
	@Override public long getSystemUserByWebUser(String webUser) throws ServerArchipelException {
		
		String sqlString = "SELECT systemuser_id \n" +
						   "FROM webuser \n" +
						   "WHERE 1 = 1 \n";
						   
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("loginname", 1, webUser, 9);
		return ABSUtil.toLong(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), -1L);
	}
	
	
	/**
	 * Returns -1 for an unknown user or a handled failure. A NULL plant_id reads as 0 through
	 * getLong, so 0 and -1 mean different cases.
	 */
	@Override public long getWEBUserPlantID(long webUserID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String sqlStatement = "SELECT PLANT_ID FROM WEBUSER WHERE WEBUSER_ID = ?  ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, webUserID);
			
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return -1;
			}
			
			return rs.getLong(1);	
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Passes -1 as the department ID, which adds no department filter, because only IDs above 0
	 * add the extra clause.
	 */
	@Override	public boolean existsDepartmentsForWEBUserAndCustomer(long webUserID, long customerID) throws ServerArchipelException {
		
		return existsDepartmentsForWEBUserAndCustomer(webUserID, customerID, -1);
		
	}
	
	/**
	 * True when at least one active department is explicitly linked to this user for this
	 * customer. Example: departmentId 0 or -1 accepts any such department; 57 accepts only
	 * department 57. Unknown IDs and handled failures give false.
	 */
	@Override	public boolean existsDepartmentsForWEBUserAndCustomer(long webUserID, long customerID, long departmentId) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String sqlStatement = "select count(1) from DEPARTMENT DEP, WEBUSERDEPARTMENT WDEP, WEBUSERCUSTOMER WCUST where "
					+ "WCUST.WEBUSER_ID = ? and WCUST.CUSTOMER_ID = ? and "
					+ "WDEP.WEBUSERCUSTOMER_ID = WCUST.WEBUSERCUSTOMER_ID and WDEP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and DEP.ACTIVE = 'Y'";
			
			if (departmentId > 0) {
				sqlStatement += (" AND DEP.DEPARTMENT_ID = ? ");
			}
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, webUserID);
			stmt.setLong(2, customerID);
			if (departmentId > 0) {
				stmt.setLong(3, departmentId);
			}
			
			rs = stmt.executeQuery();
			
			if (rs.next() && rs.getInt(1) > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Hashes the converted value as the real password under the fixed scheme and clears
	 * CONVERTEDPASSWORD by binding a null string, so checkForConvertedPassword matches that value
	 * only once.
	 */
	@Override public void updatePasswordForConvertedWebUser(long webuserID, String convertedPassword) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {	
			String sqlStatement = " update webuser wu set wu.password = ?, wu.passwordencryption = ?, " +
								 "    wu.convertedpassword = ? " +
								 " where wu.webuser_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			
			ABSEncryption absEncryption = new ABSEncryptionFactory().getABSEncryption("PBKDF2SHA256B64");
			stmt.setString(1, absEncryption.encrypt(convertedPassword, webuserID));
			stmt.setString(2, absEncryption.getPasswordEncryption());
			stmt.setString(3, null);
			stmt.setLong(4, webuserID);
			
			stmt.executeUpdate();
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
		} finally {
			DbUtils.close(stmt);
		}
		
	}

	/**
	 * Builds the LA login DTO from the user, its plant and several plant settings.
	 * PRIMARYORSECONDARYIDLA is joined as a row in FROM, so a user whose plant lacks that setting
	 * gets no row and null is returned, just like an unknown login. The DTO carries the hash and
	 * scheme for the caller to verify; ACTIVE is reported as a flag, not enforced.
	 */
	@Override public LAWebUserDTO getWebUserLALogin(String webUserUsername) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			// decode gives 'N' when the PRIMARYORSECONDARYIDLA value is 2 and 'Y' for anything
			// else, including NULL; that becomes the third argument of fsget_idcodelengths. Each
			// other setting is a scalar subquery that gives NULL when missing and fails when a
			// plant has two rows with the same name. to_number fails on a non-numeric grace time.
			String	sqlStatement =
					"select w.webuser_id,                                                                   w.loginname,                                                                    w.password,                                                                     w.passwordencryption,                                                                     w.active,                                                                       w.readonly,                                                                     w.accessnongarments,                                                            w.accessgarments,                                                               w.accesssalesitems,                                                             w.plant_id,                                                                     p.code plantcode,                                                               (select min(d.code) from databasesettings d) laundry_code,                      (select s.value\n" +
					"                                                                   from systemsetting s                                                           where s.plant_id = w.plant_id                                                     and s.name = 'CUSTOMERSERVICEPHONE') CustServicePhone,                      (select s.value\n" +
					"                                                                   from systemsetting s                                                           where s.plant_id = w.plant_id                                                     and s.name = 'CUSTOMERSERVICEEMAIL') CustServiceEmail,                      to_number((select s.value\n" +
					"                                                                  from systemsetting s                                                           where s.plant_id = w.plant_id                                                     and s.name = 'ORDERAPPGRACETIME')) OrderAppGraceTime,              (select s.value\n" +
					"                                                                   from systemsetting s                                                           where s.plant_id = w.plant_id                                                     and s.name = 'ALLOWREMEMBCREDENTIALSLA') AllowRememberCredentials,          (select s.value\n" +
					"                                                                   from systemsetting s                                                           where s.plant_id = w.plant_id                                                     and s.name = 'SETTINGSPASSWORDLA') SettingPassword,                         fsget_idcodelengths(w.plant_id, 1, decode(s.value,2,'N','Y')) IDCodeLengths,        (select count(1)\n" +
					"                                                                  from webusercustomer wc                                                        where wc.webuser_id = w.webuser_id) nrofcustomers                        from webuser w, plant p, systemsetting s                                       where p.plant_id = w.plant_id                                                   and s.plant_id = w.plant_id                                                     and s.name = 'PRIMARYORSECONDARYIDLA'                                             and w.loginname = ?                                                          ";

			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setString(1, webUserUsername);
			
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			
			LAWebUserDTO webUser = new LAWebUserDTO();
			
			int index = 1;
			
			webUser.setWebUserID(rs.getLong(index++));
			webUser.setUsername(rs.getString(index++));
			webUser.setPassword(rs.getString(index++));
			webUser.setPasswordEncryption(rs.getString(index++));
			webUser.setActive("Y".equalsIgnoreCase(rs.getString(index++)));
			webUser.setReadOnly("Y".equalsIgnoreCase(rs.getString(index++)));
			webUser.setAccessNonGarments("Y".equalsIgnoreCase(rs.getString(index++)));
			webUser.setAccessGarments("Y".equalsIgnoreCase(rs.getString(index++)));
			webUser.setAccessSalesItems("Y".equalsIgnoreCase(rs.getString(index++)));
			
			webUser.setPlantID(rs.getLong(index++));
			webUser.setPlantCode(rs.getString(index++));
			webUser.setLaundryCode(rs.getString(index++));
			webUser.setCustomerServicePhone(rs.getString(index++));
			webUser.setCustomerServiceEmail(rs.getString(index++));
			// getLong reads a missing grace time as 0.
			webUser.setOrderAppGraceTime(rs.getLong(index++));
			
			// wasNull checks the setting column just read, so a missing ALLOWREMEMBCREDENTIALSLA
			// setting allows remembering credentials, while any stored value other than Y or y
			// denies it.
			boolean allowRememberCredentials = "Y".equalsIgnoreCase(rs.getString(index++));
			if (rs.wasNull()) {
				webUser.setAllowRememberCredentials(true);
			} else {
				webUser.setAllowRememberCredentials(allowRememberCredentials);
			}
			
			// A missing SETTINGSPASSWORDLA setting falls back to a fixed default value.
			String pdaSettingsPassword = rs.getString(index++);
			if (rs.wasNull()) {
				webUser.setPdaSettingsPassword("123");
			} else {
				webUser.setPdaSettingsPassword(pdaSettingsPassword);
			}
			
			webUser.setIdCodeLengths(rs.getString(index++));
			
			webUser.setNoOfCustomers(rs.getInt(index++));
			
			return webUser;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		
	}
	
	/**
	 * Builds the GA login DTO in the same way as the LA variant, with three differences. No
	 * setting is joined in FROM, so only the user and its plant must exist. fsget_idcodelengths
	 * always receives 'B'. There is no grace time column. The DTO also reports whether the
	 * TEMPASSIGNPOOLGARMENTS module is present.
	 */
	@Override public GAWebUserDTO getWebUserGALogin(String webUserUsername) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String sqlStatement =
					"select w.webuser_id,                                                                   w.loginname,                                                                    w.password,                                                                     w.passwordencryption,                                                           w.active,                                                                       w.readonly,                                                                     w.accessnongarments,                                                            w.accessgarments,                                                               w.accesssalesitems,                                                             w.plant_id,                                                                     p.code plantcode,                                                               (select min(d.code) from databasesettings d) laundry_code,                      (select s.value\n" +
					"                                                                   from systemsetting s                                                           where s.plant_id = w.plant_id                                                     and s.name = 'CUSTOMERSERVICEPHONE') CustServicePhone,                      (select s.value\n" +
					"                                                                   from systemsetting s                                                           where s.plant_id = w.plant_id                                                     and s.name = 'CUSTOMERSERVICEEMAIL') CustServiceEmail,                      (select s.value\n" +
					"                                                                   from systemsetting s                                                           where s.plant_id = w.plant_id                                                     and s.name = 'ALLOWREMEMBCREDENTIALSGA') AllowRememberCredentials,          (select s.value\n" +
					"                                                                   from systemsetting s                                                           where s.plant_id = w.plant_id                                                     and s.name = 'SETTINGSPASSWORDGA') SettingPassword,                         fsget_idcodelengths(w.plant_id, 1, 'B') IDCodeLengths,                          (select count(1)\n" +
					"                                                                  from webusercustomer wc                                                        where wc.webuser_id = w.webuser_id) nrofcustomers                        from webuser w, plant p                                                        where p.plant_id = w.plant_id                                                         and w.loginname = ?                                                      ";

			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setString(1, webUserUsername);
			
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			
			GAWebUserDTO webUser = new GAWebUserDTO();
			
			int index = 1;
			
			webUser.setWebUserID(rs.getLong(index++));
			webUser.setUsername(rs.getString(index++));
			webUser.setPassword(rs.getString(index++));
			webUser.setPasswordEncryption(rs.getString(index++));
			webUser.setActive("Y".equalsIgnoreCase(rs.getString(index++)));
			webUser.setReadOnly("Y".equalsIgnoreCase(rs.getString(index++)));
			webUser.setAccessNonGarments("Y".equalsIgnoreCase(rs.getString(index++)));
			webUser.setAccessGarments("Y".equalsIgnoreCase(rs.getString(index++)));
			webUser.setAccessSalesItems("Y".equalsIgnoreCase(rs.getString(index++)));
			
			webUser.setPlantID(rs.getLong(index++));
			webUser.setPlantCode(rs.getString(index++));
			webUser.setLaundryCode(rs.getString(index++));
			webUser.setCustomerServicePhone(rs.getString(index++));
			webUser.setCustomerServiceEmail(rs.getString(index++));
			
			// As in the LA variant, a missing ALLOWREMEMBCREDENTIALSGA setting means true.
			boolean allowRememberCredentials = "Y".equalsIgnoreCase(rs.getString(index++));
			if (rs.wasNull()) {
				webUser.setAllowRememberCredentials(true);
			} else {
				webUser.setAllowRememberCredentials(allowRememberCredentials);
			}
			
			String pdaSettingsPassword = rs.getString(index++);
			if (rs.wasNull()) {
				webUser.setPdaSettingsPassword("123");
			} else {
				webUser.setPdaSettingsPassword(pdaSettingsPassword);
			}
			
			webUser.setIdCodeLengths(rs.getString(index++));
			
			webUser.setNoOfCustomers(rs.getInt(index++));
			
			// The module check never fails the login, because hasTempAssignPoolGarments turns its
			// own exception into false.
			webUser.setTempAssignPoolGarmentsModule(hasTempAssignPoolGarments());
			
			return webUser;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		
	}
	
	/**
	 * Records the phone ID and sets LASTINLOGTIMESTAMP to now. Each assistant flag adds its own
	 * column and can only be set to 'Y'; nothing here sets it back to 'N'. Example: with both
	 * flags the parameters are phone, time, 'Y', 'Y', ID; with only the garment flag they are
	 * phone, time, 'Y', ID.
	 */
	@Override	public void updatePhoneId(long webUserID, String phoneID, boolean usesLinenAssistant, boolean usesGarmentAssistant) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			String sqlStatement = "UPDATE WEBUSER WU SET WU.PHONEID = ?, WU.LASTINLOGTIMESTAMP = ? " +
								 (usesLinenAssistant ? ", WU.LINENASSISTANTINUSE = ? " : "") +
								 (usesGarmentAssistant ? ", WU.GARMENTASSISTANTINUSE = ? " : "") +
								 " WHERE WU.WEBUSER_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			
			stmt.setString(index++, phoneID);
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			if (usesLinenAssistant) {
				stmt.setString(index++, "Y");
			}
			if (usesGarmentAssistant) {
				stmt.setString(index++, "Y");
			}
			stmt.setLong(index++, webUserID);
			
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Returns one flat (user, customer, department) triple per explicit department link of the
	 * user. Customers linked without department rows do not appear at all.
	 */
	@Override public ArrayList<LAWebUserDepartmentDTO> getWebUserDepartments(long webUserId) throws ServerArchipelException {
		
		ArrayList<LAWebUserDepartmentDTO> webUserDepartments = new ArrayList<LAWebUserDepartmentDTO>();
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement =
						"select wc.webuser_id, wc.customer_id, wd.department_id\n" +
						"  from webuserdepartment wd, webusercustomer wc\n" +
						" where wc.webusercustomer_id = wd.webusercustomer_id\n" +
						"   and wc.webuser_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, webUserId);	
			rs = stmt.executeQuery();
						
			LAWebUserDepartmentDTO webUserDepartment = null;
			
			while (rs.next()) {
				
				webUserDepartment = new LAWebUserDepartmentDTO();
				
				webUserDepartment.setWebUserID(rs.getLong(1));
				webUserDepartment.setCustomerID(rs.getLong(2));
				webUserDepartment.setDepartmentID(rs.getLong(3));
				
				webUserDepartments.add(webUserDepartment);
			}
						
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
			return webUserDepartments;
		} finally {
			DbUtils.close(rs, stmt);
		}
		

		return webUserDepartments;
		
	}
	
	/**
	 * Runs the same query as getWebUserDepartments; only the DTO type in the result differs.
	 */
	@Override public ArrayList<GAWebUserDepartmentDTO> getWebUserDepartmentsGA(long webUserId) 
			throws ServerArchipelException {
		
		ArrayList<GAWebUserDepartmentDTO> webUserDepartments = 
				new ArrayList<GAWebUserDepartmentDTO>();
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement =
						"select wc.webuser_id, wc.customer_id, wd.department_id\n" +
						"  from webuserdepartment wd, webusercustomer wc\n" +
						" where wc.webusercustomer_id = wd.webusercustomer_id\n" +
						"   and wc.webuser_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, webUserId);	
			rs = stmt.executeQuery();
						
			GAWebUserDepartmentDTO webUserDepartment = null;
			
			while (rs.next()) {
				
				webUserDepartment = new GAWebUserDepartmentDTO();
				
				webUserDepartment.setWebUserID(rs.getLong(1));
				webUserDepartment.setCustomerID(rs.getLong(2));
				webUserDepartment.setDepartmentID(rs.getLong(3));
				
				webUserDepartments.add(webUserDepartment);
			}
						
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
			return webUserDepartments;
		} finally {
			DbUtils.close(rs, stmt);
		}
		

		return webUserDepartments;
		
	}
	
	/**
	 * Finds another user, never the given one, that is linked to the same customer and has
	 * useforwearerweb = 1, taking the first by login name. Only its ID and login name are set, and
	 * null means there is none.
	 */
	@Override 
	public WEBUser getWebUserCustomerLinked(long customerID, long webUserId) 
			throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		WEBUser wb = null;
		
		try {
			// Oracle applies ROWNUM before an ORDER BY at the same level, so the sort sits in the
			// inline view and rownum = 1 then picks the first login name.
			String sqlStatement = 
					" select x.webuser_id, x.loginname\n" +
					"  from (select wu.webuser_id, wu.loginname\n" +
					"          from webusercustomer wuc, webuser wu\n" +
					"         where wu.webuser_id = wuc.webuser_id\n" +
					"           and wuc.customer_id = ?\n" +
					"           and wuc.webuser_id <> ?\n" +
					"           and wu.useforwearerweb = 1\n" +
					"         order by wu.loginname asc) x\n" +
					" where rownum = 1\n";
			
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, customerID);
			stmt.setLong(2, webUserId);
			
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				wb = new WEBUser(rs.getLong(1));
				wb.setLoginName(rs.getString(2));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
			return wb;	
		} finally {
			DbUtils.close(rs, stmt);
		}

		return wb;
		
	}
	
	/**
	 * Like getAllDepartmentsForWEBUserAndCustomer, but keeps only departments whose cost center
	 * has BUDGETRELEVANT = 'Y'. COSTCENTER is an inner join, so departments without a cost center
	 * drop out. The cost center code and description are filled, and no delivery days are loaded.
	 */
	@Override 	public ArrayList getAllDepartmentsForWEBUserAndCustomerBudgetRelevant(long webUserID, long customerID) 
			throws ServerArchipelException{
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();
		
		try {
			String sqlStatement = "select DEP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION, DEP.COSTCENTER_ID, CC.CODE, CC.DESCRIPTION from DEPARTMENT DEP, WEBUSERDEPARTMENT WDEP, WEBUSERCUSTOMER WCUST,COSTCENTER CC where "
									+ "WCUST.WEBUSER_ID = ? and WCUST.CUSTOMER_ID = ? and "
									+ "WDEP.WEBUSERCUSTOMER_ID = WCUST.WEBUSERCUSTOMER_ID and WDEP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and DEP.ACTIVE = 'Y' AND CC.COSTCENTER_ID = DEP.COSTCENTER_ID\n" + 
									"   AND CC.BUDGETRELEVANT = 'Y'";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, webUserID);
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();
			while(rs.next()) {
				Department department = new Department(rs.getLong(1));
				department.setNumber(rs.getLong(2));
				department.setDescription(rs.getString(3));
				CostCenter cc = new CostCenter(rs.getLong(4));
				cc.setCode(rs.getString(5));
				cc.setDescription(rs.getString(6));
				department.setCostCenter(cc);

				result.add(department);
			}
			
			return result;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
			return result;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Loads a minimal user by login name for the SI login: ID, login, hash, scheme and two flags.
	 * Returns null for an unknown name. No password check happens here.
	 */
	@Override public WEBUser getWebUserSILogin(String webUserUsername) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String sqlStatement = 
					"      select w.webuser_id,  \n" +
					"             w.loginname,  \n" +
					"             w.password,  \n" +
					"             w.passwordencryption,  \n" +
					"             w.active,  \n" +
					"             w.readonly,\n" +
					"             (select count(*) from webusercustomer wu where wu.webuser_id = w.webuser_id) nrOfCustomers\n" +
					"             from webuser w where  \n" +
					"             w.loginname = ?";

			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setString(1, webUserUsername);
			
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			
			WEBUser webUser = new WEBUser();
			
			int index = 1;
			
			webUser.setID(rs.getLong(index++));
			webUser.setLoginName(rs.getString(index++));
			webUser.setEncryptedPassword(rs.getString(index++));
			webUser.setPasswordEncryption(rs.getString(index++));
			webUser.setActive("Y".equalsIgnoreCase(rs.getString(index++)));
			webUser.setReadOnly("Y".equalsIgnoreCase(rs.getString(index++)));
			webUser.setUseForWearerWeb(rs.getInt(index++));
			
			return webUser;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		
	}
	
	/**
	 * Loads a user by login name with the fields the item dispense login needs, or null if the
	 * name is unknown. Language, plant and default distribution point objects are built without
	 * NULL checks, so a NULL ID becomes an object with ID 0. The plant code comes from a scalar
	 * subquery.
	 */
	@Override public WEBUser getWebUserItemDispLogin(String webUsername) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String sqlStatement = 
					"select W.WEBUSER_ID, \r\n" + 
					"       W.LOGINNAME, \r\n" + 
					"       W.PASSWORD, \r\n" + 
					"       W.PASSWORDENCRYPTION, \r\n" + 
					"       W.ACTIVE, \r\n" + 
					"       W.READONLY, \r\n" + 
					"       W.LANGUAGE_ID, \r\n" + 
					"       W.PLANT_ID, \r\n" + 
					"\t\t\t\t(select P.CODE from PLANT P where P.PLANT_ID = W.PLANT_ID) PLANTCODE, \r\n" + 
					"       W.ITEMDISPENSEINUSE, \r\n" + 
					"       W.ITEMDISPENSEINQUIRYONLY, \r\n" + 
					"       W.ITEMDISPENSEDEFAULTDP_ID, \r\n" + 
					"       W.ITEMDISPENSESIZERULE, \r\n" + 
					"       W.ITEMDISPENSEOVERISSUERULE, \r\n" + 
					"       W.ITEMDISPENSESOILDSCAN \r\n" + 
					"  from WEBUSER W \r\n" + 
					" where W.LOGINNAME = ? \r\n";

			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setString(1, webUsername);
			
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			
			WEBUser webUser = new WEBUser();
			
			int index = 1;
			
			webUser.setID(rs.getLong(index++));
			webUser.setLoginName(rs.getString(index++));
			webUser.setEncryptedPassword(rs.getString(index++));
			webUser.setPasswordEncryption(rs.getString(index++));
			webUser.setActive("Y".equalsIgnoreCase(rs.getString(index++)));
			webUser.setReadOnly("Y".equalsIgnoreCase(rs.getString(index++)));
			webUser.setLanguage(new Language(rs.getLong(index++)));
			webUser.setPlant(new Plant(rs.getLong(index++)));
			webUser.getPlant().setCode(rs.getString(index++));
			webUser.setItemDispenseInUse("Y".equalsIgnoreCase(rs.getString(index++)));
			webUser.setItemDispenseInquiryOnly("Y".equalsIgnoreCase(rs.getString(index++)));
			webUser.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
			webUser.setItemDispenseSizeRule(rs.getString(index++));
			webUser.setItemDispenseOverIssueRule(rs.getString(index++));
			webUser.setItemDispenseSoiledScanType(rs.getString(index++));
			
			return webUser;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		
	}
	
	/**
	 * Returns bare WEBUser objects holding only the ID, for users of the plant whose
	 * ITEMDISPENSEINUSE is exactly 'Y'.
	 */
	@Override public List<WEBUser> getWebUsersThatUseItemDispense(long plantID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<WEBUser> result = new ArrayList<>();
		
		try {
			
			String sqlStatement =
			  "select U.WEBUSER_ID \r\n" + 
			  "  from WEBUSER U \r\n" + 
			  " where U.PLANT_ID = ? \r\n" + 
			  " and U.ITEMDISPENSEINUSE = 'Y'";
			
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, plantID);
			
			rs = stmt.executeQuery();
			while (rs.next()) {
				
				result.add(new WEBUser(rs.getLong(1)));
			}
			
		} catch (Exception e) {

			ExceptionHandlerServer.handle(e);
			return result;
	
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
		
	}
	
	/**
	 * Returns the points under any department of the listed customers, together with the points
	 * under the listed departments; UNION drops duplicate rows. customerIDList must not be null
	 * because its size is read. A null or empty departmentIDList leaves out the second part. The
	 * ID conditions are written into the SQL text by ABSUtil.prepareConditionsForSqlInSplitted, so
	 * no parameters are bound.
	 */
	@Override public List<DistributionPoint> getAllDistributionPointsForWebUser(
		List<Long> departmentIDList, List<Long> customerIDList) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DistributionPoint> result = new ArrayList<>();
		
		try {
		
			String sqlStatement = 
					  "select DP.DISTRIBUTIONPOINT_ID, DP.DISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION \r\n" + 
					  "  from DEPARTMENT DEP, DISTRIBUTIONPOINT DP, CUSTOMER C \r\n" + 
					  " where DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID \r\n" + 
					  " and DEP.CUSTOMER_ID = C.CUSTOMER_ID \r\n" + 
					  " and "+ ABSUtil.prepareConditionsForSqlInSplitted("C.CUSTOMER_ID", customerIDList, customerIDList.size()) + 
					  (((departmentIDList != null) && !departmentIDList.isEmpty()) 
					      ? " UNION " 
					        + " select DP.DISTRIBUTIONPOINT_ID, DP.DISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION \r\n" + 
							  "  from DEPARTMENT DEP, DISTRIBUTIONPOINT DP \r\n" + 
							  " where DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID \r\n" + 
							  " and "+ ABSUtil.prepareConditionsForSqlInSplitted("DEP.DEPARTMENT_ID", departmentIDList, departmentIDList.size()) 
					      : "");
			
			stmt = con.prepareStatement(sqlStatement);
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				
				DistributionPoint dp = new DistributionPoint(rs.getLong(1));
				dp.setDistributionPointNumber(rs.getLong(2));
				dp.setDescription(rs.getString(3));
				
				result.add(dp);
			}
		} 
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);	
		} 
		finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
	
	/**
	 * Returns true only for an active user whose password verifies with the stored scheme. An
	 * unknown or inactive user, a wrong password, or any exception gives false. Exceptions are not
	 * passed to ExceptionHandlerServer here, and nothing is declared as thrown.
	 */
	@Override public boolean checkCredentialsForAuthentication(String userName, String password) {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String query = "select W.WEBUSER_ID, W.PASSWORD, W.PASSWORDENCRYPTION from WEBUSER W where W.LOGINNAME = ? and W.ACTIVE = 'Y' ";
			
			stmt = con.prepareStatement(query);
			stmt.setString(1, userName);
			
			rs = stmt.executeQuery();
			
			if (!rs.next()) {
				return false;
			}
			
			long webUserID = rs.getLong(1);
			String encryptedPassword = rs.getString(2);
			String passwordEncryption = rs.getString(3);
			
			ABSEncryption absEncryption = new ABSEncryptionFactory().getABSEncryption(passwordEncryption);
			return absEncryption.verify(password, encryptedPassword, webUserID);
		} 
		catch (Exception ex) {
			return false;
		}
		finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Returns a Language holding only the ID, or null for an unknown user. A NULL LANGUAGE_ID
	 * still gives a Language, with ID 0.
	 */
	@Override
	public Language getLanguage(long webUserId) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		Language lang = null;
		
		try {
			String query = "select W.LANGUAGE_ID from WEBUSER W where W.WEBUSER_ID = ?\r\n";
			
			stmt = con.prepareStatement(query);
			stmt.setLong(1, webUserId);
			
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				lang = new Language();
				lang.setID(rs.getLong(1));
			}	
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);	
		} 
		finally	{
			DbUtils.close(rs, stmt);
		}	
		return lang;
	}
	
	/**
	 * Returns the plant's ID and code, or null when the user is unknown or its plant has no
	 * matching PLANT row, because of the inner join.
	 */
	@Override
	public Plant getWEBUserPlant(long webUserID) throws ServerArchipelException {
	
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	Plant plant = null; 
	
	try {
		String sqlStatement = 
				  "select P.PLANT_ID, P.CODE \r\n" + 
				  "  from WEBUSER WU, PLANT P \r\n" + 
				  " where P.PLANT_ID = WU.PLANT_ID \r\n" + 
				  " and WU.WEBUSER_ID = ?";
		stmt = con.prepareStatement(sqlStatement);
		
		stmt.setLong(1, webUserID);
		
		rs = stmt.executeQuery();
		
		if (rs.next()) {
			plant = new Plant();
			plant.setID(rs.getLong(1));
			plant.setCode(rs.getString(2));
		}
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
		
		return plant;
	} finally {
		DbUtils.close(rs, stmt);
	}
	
	return plant;
	
}
	
	
	/**
	 * Asks AppServer whether the TEMPASSIGNPOOLGARMENTS module is present. A
	 * ServerArchipelException from that check counts as false, so getWebUserGALogin still returns
	 * its DTO.
	 */
	private boolean hasTempAssignPoolGarments() {
		try {
			return AppServer.getInstance().hasModule("TEMPASSIGNPOOLGARMENTS");
		} catch (ServerArchipelException sae) {
			return false;
		}
	}
	
}
