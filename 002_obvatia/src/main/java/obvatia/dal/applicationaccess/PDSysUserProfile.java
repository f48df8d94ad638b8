/*
 * Maps system user profiles to and from the SYSTEMUSER table as a persistence delegate. The
 * constructor fills the inherited CREATE, STORE, LOAD and REMOVE statements, and create, store and
 * loadInfo bind or read their columns strictly by position. Passwords pass through ABSCripto: a
 * null or empty password is written as the encrypted EMPTY marker and read back as null. Loading
 * happens in two steps: loadInfo sets plain values and ID-only references, then loadDetails loads
 * the language, user group, last workstation, last application server, employee, access rights and
 * app defaults. The after-create and after-store hooks rewrite access rights and app defaults, the
 * before-remove hook clears saved selection criteria, and the other methods run standalone queries
 * and updates on the connection from Transaction.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemUserAppDefaults;
import obvatia.bl.applicationaccess.UserAccessRightsList;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDSelectionCriteria;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.PDLanguage;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCripto;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Repository;

/**
 * A specific Persistence Delegate class for system users. <br>
 * Used for performing persistence operations over the database table SYSTEMUSER.
 *
 */
@Repository
public class PDSysUserProfile extends PersistenceDelegate<SysUserProfile> implements IPDSysUserProfile {

   /**
    * SQL command finding a system user.
    */
   private static final String FIND =
         "select SYSTEMUSER_ID from SYSTEMUSER where USERNAME=? and PASSWORD=? ";

   /**
    * SQL command for finding a system user by name.
    */
   private static final String FIND_BY_NAME =
         "select SYSTEMUSER_ID from SYSTEMUSER where USERNAME=? ";

   /**
    * Constant used for null password
    */
   public static final String NULL_PASSWORD = "EMPTY";

   /**
    * ABS user name.
    */
   private static final String ABSADM_USER = "ABSADM";

   /**
    * Removes a user's saved selection criteria in actionsBeforeRemovePO, before the SYSTEMUSER row
    * itself is deleted.
    */
   private IPDSelectionCriteria pdSelectionCriteria;

   /**
    * Supplies the business units of the current system user to firstBusinessUnit.
    */
   private IPDBusinessUnit pdBusinessUnit;

   /**
    * Tells loadDetails and actionsAfterStorePO whether a defaults row exists for a user ID, and
    * creates or stores that row; the defaults share the user's ID.
    */
   private IPDSystemUserAppDefaults pdSystemUserAppDefaults;

   /**
	 * Default constructor.
	 */
   public PDSysUserProfile() {
      // The insert lists 39 columns with the primary key first, so create must bind exactly 39
      // values in this order. Adding a column means changing this list, the parameter count, the
      // STORE and LOAD lists, and the index-based binding and reading in create, store and
      // loadInfo, all together.
      CREATE =
            "insert into SYSTEMUSER (systemuser_id, usergroup_id, language_id, username, password, fullname "
                  + "\t, active, sysadmin, remark, contactmgrfullrights, "
                  + "creditcardauthorised, showcontactlogin, LASTLOGINTIMESTAMP,  passwordchangetimestamp, "
                  + "lockedout, lastloginatworkstation, lastloginatappserver, lastincorrectlogintimestamp, "
                  + "incorrectloginssincepwchange, loggedin, passwordexpires, changepasswordnexlogin, employee_id,  "
                  + "maychangedeliverywo, maychangedeliverysn, maychangestockroomforwo, maychangestockroomformo, "
                  + "maychangepriorityforwo,weightoverride,mayundostockreception, debugonserver, mayrundbscripts, "
                  + "oosallowed, ratificationauthorization, domainUser, overridepreqotherusers, updatedbysystemuser_id, timestamp, "
                  + "MANAGELICENSES ) values ("
                  + getParams(39) + ") ";
      // Deletes by primary key only; dependent selection criteria are cleared beforehand by
      // actionsBeforeRemovePO.
      REMOVE = "delete from SYSTEMUSER where systemuser_id = ? ";
      // Sets 38 columns and keys on systemuser_id, so store binds positions 1 to 38 for values and
      // position 39 for the ID. MANAGELICENSES is the last set column, after timestamp.
      STORE =
            "update SYSTEMUSER set   usergroup_id = ?, language_id = ?, username = ?, password = ?, "
                  + " \tfullname = ?, active = ?, sysadmin = ?, remark = ?, contactmgrfullrights = ?, "
                  + "creditcardauthorised = ?, showcontactlogin = ?, LASTLOGINTIMESTAMP = ?,  passwordchangetimestamp = ?, "
                  + "lockedout = ?, lastloginatworkstation = ?, lastloginatappserver = ?, lastincorrectlogintimestamp = ?, "
                  + "incorrectloginssincepwchange = ?, loggedin = ?, passwordexpires = ?, changepasswordnexlogin = ?, employee_id = ?,  "
                  + "maychangedeliverywo = ?, maychangedeliverysn = ?, maychangestockroomforwo = ?, maychangestockroomformo = ? , "
                  + "maychangepriorityforwo = ?,weightoverride = ?, mayundostockreception = ?, debugonserver = ?, mayrundbscripts = ?, "
                  + "oosallowed = ?, ratificationauthorization = ?, domainUser = ?, overridepreqotherusers = ? , "
                  + "updatedbysystemuser_id = ?, timestamp = ?, MANAGELICENSES = ?  where systemuser_id = ? ";
      // Reads the same 39 columns in insert order, so loadInfo reads column 1 as the ID, column 5
      // as the encrypted password and column 39 as MANAGELICENSES. The user ID is the only
      // parameter.
      LOAD =
            "select systemuser_id, usergroup_id, language_id, username, password, fullname "
                  + "\t, active, sysadmin, remark, contactmgrfullrights, "
                  + "creditcardauthorised, showcontactlogin, LASTLOGINTIMESTAMP,  passwordchangetimestamp, "
                  + "lockedout, lastloginatworkstation, lastloginatappserver, lastincorrectlogintimestamp, "
                  + "incorrectloginssincepwchange, loggedin, passwordexpires, changepasswordnexlogin, employee_id,  "
                  + "maychangedeliverywo, maychangedeliverysn, maychangestockroomforwo, maychangestockroomformo, "
                  + "maychangepriorityforwo,weightoverride, mayundostockreception, debugonserver, mayrundbscripts, "
                  + "oosallowed, ratificationauthorization, domainUser, overridepreqotherusers, "
                  + "updatedbysystemuser_id, timestamp, MANAGELICENSES  from SYSTEMUSER where systemuser_id = ? ";
   }

   /**
    * Stores a system user database object in the database.
    * @param po the database user object.
    * @param sysUserID the identifier of the user requesting the operation.
    * @throws Exception if a database access error occurs or the SQL statement is
    *            incorrect.
    */
   @Override
   public void store(PreparedStatement stmt, SysUserProfile po, long sysUserID)
         throws Exception {

      // Binds every SET column of STORE with a running index, so the order of the setter calls
      // below must match the column list exactly; the final parameter is the user ID for the where
      // clause. An update that touches no row throws an SQLException carrying NO_DATA_FOUND, so a
      // deleted or never-created user surfaces as an error rather than passing silently.
      SysUserProfile user = po;

      // JDBC parameters are one-based, hence the start at 1. Each setter post-increments idx, so
      // inserting or dropping one binding shifts every later column.
      int idx = 1;

      // User group and language are required: a null reference here throws NullPointerException
      // before anything is executed.
      stmt.setLong(idx++, user.getUserGroup().getID());
      stmt.setLong(idx++, user.getLanguage().getID());
      stmt.setString(idx++, user.getName());
      // A null or empty password is replaced by the EMPTY marker on the passed object itself, so
      // after the call getPassword returns EMPTY, not null. On reload a decrypted EMPTY becomes
      // null again, so a password of "" that is stored and read back comes back as null.
      if (user.getPassword() == null || user.getPassword().equals("")) {
         user.setPassword(NULL_PASSWORD);
      }
      // The column holds the encrypted text. findSysUser and the no-password queries compare
      // against encryptPassword output, so they depend on the same plain text always encrypting to
      // the same stored text.
      stmt.setString(idx++, ABSCripto.encryptPassword(user.getPassword()));
      stmt.setString(idx++, user.getFullName());
      // Booleans are stored as the characters Y and N. The readers test for exactly "Y", so any
      // other stored value reads back as false.
      if (user.isActive()) {
         stmt.setString(idx++, "Y");				   /*active*/
      } else {
         stmt.setString(idx++, "N");				   /*active*/
      }
      stmt.setString(idx++, user.isSysadmin() ? "Y" : "N");
      stmt.setString(idx++, user.getRemark());
      stmt.setString(idx++, user.isContactManagerFullRights() ? "Y" : "N");
      stmt.setString(idx++, user.isCreditCardAuthorised() ? "Y" : "N");
      stmt.setString(idx++, user.isShowContactAtLogin() ? "Y" : "N");
      // Optional timestamps are written as SQL NULL when absent; getTimestamp returns null for
      // them on read, so null survives the round trip.
      if (user.getLastLoginTimeStamp() != null) {
         stmt.setTimestamp(idx++, user.getLastLoginTimeStamp());
      } else {
         stmt.setNull(idx++, Types.TIMESTAMP);
      }
      if (user.getPasswordChangeTimeStamp() != null) {
         stmt.setTimestamp(idx++, user.getPasswordChangeTimeStamp());
      } else {
         stmt.setNull(idx++, Types.TIMESTAMP);
      }
      stmt.setString(idx++, user.isLockedOut() ? "Y" : "N");

      // Workstation and application server references are stored by ID only, or as NULL when
      // unset.
      if (user.getLastLoginWorkStation() == null) {
         stmt.setNull(idx++, Types.NUMERIC);
      } else {
         stmt.setLong(idx++, user.getLastLoginWorkStation().getID());
      }
      if (user.getLastLoginAppServer() == null) {
         stmt.setNull(idx++, Types.NUMERIC);
      } else {
         stmt.setLong(idx++, user.getLastLoginAppServer().getID());
      }
      if (user.getLastIncorrectLoginTimeStamp() != null) {
         stmt.setTimestamp(idx++, user.getLastIncorrectLoginTimeStamp());
      } else {
         stmt.setNull(idx++, Types.TIMESTAMP);
      }
      // Counters and level values are written as plain numbers, not as Y/N flags.
      stmt.setShort(idx++, user.getIncorrectLoginsSincePwChange());
      stmt.setLong(idx++, user.getLoggedIn());
      stmt.setShort(idx++, user.getPasswordExpires());
      stmt.setString(idx++, user.isChangePasswordNexLogin() ? "Y" : "N");
      // Here an employee with ID 0 is still written as 0, whereas create writes NULL unless the ID
      // is above zero. Readers treat any ID of 0 or less as no employee.
      if (user.getEmployee() != null) {
         stmt.setLong(idx++, user.getEmployee().getID());
      } else {
         stmt.setNull(idx++, Types.NUMERIC);
      }

      stmt.setString(idx++, user.isMayChangeDeliveryWO() ? "Y" : "N");
      stmt.setString(idx++, user.isMayChangeDeliverySN() ? "Y" : "N");
      stmt.setString(idx++, user.isMayChangeStockroomForWO() ? "Y" : "N");
      stmt.setString(idx++, user.isMayChangeStockroomForMO() ? "Y" : "N");
      stmt.setString(idx++, user.isMayChangePriorityForWO() ? "Y" : "N");
      stmt.setInt(idx++, user.getWeightOverride());
      stmt.setString(idx++, user.isMayUndoStockReception() ? "Y" : "N");
      stmt.setString(idx++, user.isMayDebugAndMaintainServer() ? "Y" : "N");
      stmt.setString(idx++, user.isMayRunDBScripts() ? "Y" : "N");
      stmt.setInt(idx++, user.getOosAllowed());
      stmt.setInt(idx++, user.getRatificationAuthorization());
      stmt.setString(idx++, user.getDomainUser());
      stmt.setInt(idx++, user.getOverridePreqOtherUsers());
      // The updater and the row timestamp come from the caller's user ID and the current clock,
      // not from values on the profile.
      stmt.setLong(idx++, sysUserID);
      stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
      stmt.setString(idx++, user.isManageLicenses() ? "Y" : "N");

      // Binds the key for the where clause at position 39, after all set columns.
      stmt.setLong(idx++, po.getID());

      int rows = stmt.executeUpdate();

      if (rows == 0) {
         throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
   }

   /**
    * Retrieves a collection of SYSTEMUSER database records.
    * @param sc the selection criteria to apply.
    * @return the resulting collection of system users.
    * @throws ServerArchipelException if the collection cannot be retrieved.
    */
   @Override
   public ArrayList<SysUserProfile> getCollection(SelectionCriteria sc)
         throws ServerArchipelException {

      // Builds one query from fixed columns and joins plus the where text derived from the
      // selection criteria. Each row is then mapped into a profile whose language, last
      // workstation, last application server and employee are loaded right away. MANAGELICENSES is
      // not selected, so this method never sets the manage-licenses flag on the profiles it
      // returns.
      ArrayList<SysUserProfile> dataArray = new ArrayList<SysUserProfile>();
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      // Column positions matter: FULLNAME is column 5, PASSWORD column 6 and the user group
      // DESCRIPTION column 11, which differs from LOAD, and the row mapping below reads by these
      // numbers. The two subqueries yield the workstation and application server IDs only when the
      // referenced row exists, otherwise NULL.
      String sqlStatement =
            "select distinct SYSTEMUSER.SYSTEMUSER_ID, SYSTEMUSER.USERGROUP_ID, SYSTEMUSER.LANGUAGE_ID, USERNAME, FULLNAME, PASSWORD, SYSTEMUSER.ACTIVE, SYSTEMUSER.SYSADMIN, SYSTEMUSER.REMARK, CONTACTMGRFULLRIGHTS, "
                  + " USERGROUP.DESCRIPTION, CREDITCARDAUTHORISED, SYSTEMUSER.SHOWCONTACTLOGIN, SYSTEMUSER.LASTLOGINTIMESTAMP, "
                  + "SYSTEMUSER.passwordchangetimestamp, SYSTEMUSER.lockedout, "
                  + " ( SELECT WS.WORKSTATION_ID FROM WORKSTATION WS WHERE SYSTEMUSER.LASTLOGINATWORKSTATION = WS.WORKSTATION_ID ), "
                  + " ( SELECT APPS.APPLICATIONSERVER_ID FROM APPLICATIONSERVER APPS WHERE SYSTEMUSER.LASTLOGINATAPPSERVER = APPS.APPLICATIONSERVER_ID ), "
                  + " SYSTEMUSER.lastincorrectlogintimestamp, SYSTEMUSER.incorrectloginssincepwchange, SYSTEMUSER.loggedin, "
                  + "SYSTEMUSER.passwordexpires, SYSTEMUSER.changepasswordnexlogin, "
                  + " SYSTEMUSER.employee_id, "
                  + " SYSTEMUSER.MAYCHANGEDELIVERYWO, SYSTEMUSER.MAYCHANGEDELIVERYSN, SYSTEMUSER.MAYCHANGESTOCKROOMFORWO, "
                  + "SYSTEMUSER.MAYCHANGESTOCKROOMFORMO, SYSTEMUSER.MAYCHANGEPRIORITYFORWO,SYSTEMUSER.weightoverride, SYSTEMUSER.MAYUNDOSTOCKRECEPTION, "
                  + "SYSTEMUSER.debugonserver, SYSTEMUSER.mayrundbscripts, "
                  + " SYSTEMUSER.OOSALLOWED, "
                  + "SYSTEMUSER.RATIFICATIONAUTHORIZATION, SYSTEMUSER.DOMAINUSER, SYSTEMUSER.OVERRIDEPREQOTHERUSERS, "
                  + "SYSTEMUSER.UPDATEDBYSYSTEMUSER_ID, SYSTEMUSER.TIMESTAMP ";
      // The left join to BUSINESSUNITSPERUSERGROUP gives one row per business unit of the user's
      // group. That is why the select is distinct, and why a criterion on the businessunit
      // property can filter on BUSINESSUNIT_ID. The employee join lets criteria on EMPLOYEE.NAME
      // and EMPLOYEE.EMPLOYEENUMBER work.
      String tables =
            " SYSTEMUSER left outer join EMPLOYEE on SYSTEMUSER.EMPLOYEE_ID = EMPLOYEE.EMPLOYEE_ID, USERGROUP left outer join BUSINESSUNITSPERUSERGROUP on "
                  + " USERGROUP.USERGROUP_ID = BUSINESSUNITSPERUSERGROUP.USERGROUP_ID ";
      // The SYSTEMUSER to USERGROUP join is an inner join written in the where clause, so a user
      // whose group row is missing is never returned.
      String linkWhere = " WHERE USERGROUP.USERGROUP_ID = SYSTEMUSER.USERGROUP_ID ";

      // A null result means there is no where text to append; the query then lists all users and
      // no variables are bound.
      String sqlWhere = getSQLWhere(sc);

      if (sqlWhere != null) {
         // The join condition always comes first, so the criteria are added behind an AND.
         linkWhere = linkWhere.concat(" AND ");

         // if LANGUAGES table is used in sqlWhere adding the table and the join whereCondition
         if (sqlWhere.indexOf("LANGUAGES") > -1) {
            // LANGUAGES is joined only when the generated where text mentions it. For example, a
            // criterion on LANGUAGES.CODE adds the table plus LANGUAGES.LANGUAGE_ID =
            // SYSTEMUSER.LANGUAGE_ID in front of the criteria, so the query never names a table
            // missing from its from clause.
            tables = tables.concat(", LANGUAGES ");
            linkWhere =
                  linkWhere.concat(" LANGUAGES.LANGUAGE_ID = SYSTEMUSER.LANGUAGE_ID AND ");
         }

         linkWhere = linkWhere.concat(sqlWhere);
      }
      // Rows come back ordered by USERNAME, after the group and language joins.
      sqlStatement = sqlStatement.concat(" from ").concat(tables).concat(linkWhere).concat(" ORDER BY USERNAME ");
      // OVERRIDEPREQOTHERUSERS is stored as an integer, so Y/N criteria are converted to 1/0
      if (sc != null) {
         // The conversion changes the condition object inside sc, so the caller's criteria hold 1
         // or 0 afterwards. It runs after getSQLWhere and before doBindVariables, so only the
         // bound value changes. Values other than Y or N are left as they are, and a non-String
         // value makes the cast throw ClassCastException.
         SelectionCriteria.ConditionObject co = sc.getConditionForField("OVERRIDEPREQOTHERUSERS");
         if (co != null) {
            String value = (String) co.value;
            if ("Y".equals(value)) {
               co.value = 1;
            } else if ("N".equals(value)) {
               co.value = 0;
            }
         }
      }
      try {
         stmt = con.prepareStatement(sqlStatement);
         if (sqlWhere != null) {
            // Variables are bound only when the criteria produced where text, matching the
            // placeholders that text contains.
            doBindVariables(stmt, sc);
         }
         rs = stmt.executeQuery();

         while (rs.next()) {
            // Each row gets a fresh profile. The user group gets only its ID and description,
            // while the language is loaded in full for every row.
            SysUserProfile user = new SysUserProfile();
            user.setID(rs.getLong(1));
            user.setUserGroup(new UserGroup(rs.getLong(2)));
            user.getUserGroup().setDescription(rs.getString(11));
            Language lan = new Language(rs.getLong(3));
            genericLoad(lan);
            user.setLanguage(lan);
            user.setName(rs.getString(4));
            user.setFullName(rs.getString(5));
            // Here the password is column 6; a decrypted EMPTY marker becomes null, as in
            // loadInfo.
            String pwd = ABSCripto.decryptPassword(rs.getString(6));
            if (pwd.equals(NULL_PASSWORD)) {
               pwd = null;
            }
            user.setPassword(pwd);
            // Only the exact string Y counts as active.
            if (rs.getString(7).equals("Y")) {
               user.setActive(true);					  /*active*/
            } else {
               user.setActive(false);					  /*active*/
            }
            user.setSysadmin(rs.getString(8).equals("Y"));
            user.setRemark(rs.getString(9));
            user.setContactManagerFullRights(rs.getString(10).equals("Y"));
            user.setCreditCardAuthorised(rs.getString(12).equals("Y"));
            user.setShowContactAtLogin(rs.getString(13).equals("Y"));
            user.setLastLoginTimeStamp(rs.getTimestamp(14));
            user.setPasswordChangeTimeStamp(rs.getTimestamp(15));
            user.setLockedOut(rs.getString(16).equals("Y"));

            // getLong returns 0 for NULL, so wasNull and the positive-ID check together treat both
            // NULL and 0 as no workstation. A referenced workstation that fails to load is logged
            // and cleared instead of failing the whole collection.
            long workstationID = rs.getLong(17); //lastloginatworkstation
            if (!rs.wasNull() && workstationID > 0) {
               user.setLastLoginWorkStation(new Workstation(workstationID));
               try {
                  genericLoadInfo(user.getLastLoginWorkStation(), false);
               } catch (Exception e) {
                  logger.error("ERROR on pdWorkstation.loadInfo() method. ID "
                        + user.getLastLoginWorkStation().getID() + " does not exist on WORKSTATION table!!!");
                  user.setLastLoginWorkStation(null);
               }
            } else {
               user.setLastLoginWorkStation(null);
            }

            // Same rule as for the workstation: NULL or a non-positive ID means none, and a failed
            // load clears the reference.
            long appServerID = rs.getLong(18); //lastloginatappserver
            if (!rs.wasNull() && appServerID > 0) {
               user.setLastLoginAppServer(new ApplicationServer(appServerID));
               try {
                  genericLoadInfo(user.getLastLoginAppServer(), false);
               } catch (Exception e) {
                  logger.error("ERROR on pdApplicationServer.loadInfo() method. ID "
                        + user.getLastLoginAppServer().getID() + " does not exist on APPLICATIONSERVER table!!!");
                  user.setLastLoginAppServer(null);
               }
            } else {
               user.setLastLoginAppServer(null);
            }
            user.setLastIncorrectLoginTimeStamp(rs.getTimestamp(19));
            user.setIncorrectLoginsSincePwChange(rs.getShort(20));
            user.setLoggedIn(rs.getLong(21));
            user.setPasswordExpires(rs.getShort(22));
            user.setChangePasswordNexLogin(rs.getString(23).equals("Y"));
            // An employee ID of 0, a negative value or NULL means no employee; a failed employee
            // load is logged and the employee cleared.
            long emp_id = rs.getLong(24);
            if (!rs.wasNull() && emp_id > 0) {
               user.setEmployee(new Employee(emp_id));
               try {
                  genericLoadInfo(user.getEmployee(), false);
               } catch (Exception e) {
                  logger.error("ERROR on pdEmployee.loadInfo method. ID " + user.getEmployee().getID()
                        + " does not exist on EMPLOYEE table!!!");
                  user.setEmployee(null);
               }
            } else {
               user.setEmployee(null);
            }

            user.setMayChangeDeliveryWO(rs.getString(25).equals("Y"));
            user.setMayChangeDeliverySN(rs.getString(26).equals("Y"));
            user.setMayChangeStockroomForWO(rs.getString(27).equals("Y"));
            user.setMayChangeStockroomForMO(rs.getString(28).equals("Y"));
            user.setMayChangePriorityForWO(rs.getString(29).equals("Y"));
            // Weight override, OOS allowed, ratification authorization and the preq override are
            // numeric columns read as ints, not Y/N flags.
            user.setWeightOverride(rs.getInt(30));
            user.setMayUndoStockReception(rs.getString(31).equals("Y"));

            user.setMayDebugAndMaintainServer(rs.getString(32).equals("Y"));
            user.setMayRunDBScripts(rs.getString(33).equals("Y"));

            user.setOosAllowed(rs.getInt(34));
            user.setRatificationAuthorization(rs.getInt(35));
            user.setDomainUser(rs.getString(36));
            user.setOverridePreqOtherUsers(rs.getInt(37));

            // The updater ID and the timestamp are the last two columns, 38 and 39.
            user.setUpdatedBySystemUserID(rs.getLong(38));
            user.setTimestamp(rs.getTimestamp(39));

            dataArray.add(user);
         }
      } catch (Exception e) {
         // Any failure, including a failing language load, goes to the central handler; the
         // statement and result set are closed in finally either way.
         ExceptionHandlerServer.handle(e);
      } finally {
         try {
            DbUtils.close(rs, stmt);
         } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
         }
      }
      return dataArray;
   }

   /** {@inheritDoc} */
   @Override
   public SysUserProfile loadSysUser(long userId) throws ServerArchipelException {
      // Builds a profile with the requested ID and fills it through the inherited loadInfo. Any
      // failure, including a missing row, is rethrown as InvalidSysUserException with the original
      // message.
      SysUserProfile sysUser = null;
      try {
         sysUser = new SysUserProfile(userId);
         loadInfo(sysUser);
      } catch (Exception sqle) {
         throw new InvalidSysUserException(sqle.getMessage());
      }
      return sysUser;
   }

   /**
    * Executes the prepared LOAD statement for the profile's ID and copies the columns onto that
    * same object. User group, language, workstation, application server and employee are created
    * with their ID only; loadDetails fills them in later. When no row matches it throws an
    * SQLException with NO_DATA_FOUND. The result set is closed in finally, and the statement is
    * left to the caller.
    */
   @Override
   public void loadInfo(PreparedStatement stmt, SysUserProfile po)
         throws Exception {

      SysUserProfile user = po;

      // The profile ID must be set before the call, since it is the only parameter of LOAD.
      stmt.setLong(1, user.getID());

      ResultSet rs = null;
      try {
         rs = stmt.executeQuery();
         if (rs.next()) {
            // Column 1, the ID, is skipped because the profile already holds it.
            user.setUserGroup(new UserGroup(rs.getLong(2)));
            Language lan = new Language(rs.getLong(3));
            user.setLanguage(lan);
            user.setName(rs.getString(4));
            // Column 5 holds the encrypted password; the EMPTY marker written for null or empty
            // passwords comes back as null.
            String pwd = ABSCripto.decryptPassword(rs.getString(5));
            if (pwd.equals(NULL_PASSWORD)) {
               pwd = null;
            }
            user.setPassword(pwd);
            user.setFullName(rs.getString(6));

            if (rs.getString(7).equals("Y")) {
               user.setActive(true);					  /*active*/
            } else {
               user.setActive(false);					  /*active*/
            }
            user.setSysadmin(rs.getString(8).equals("Y"));
            user.setRemark(rs.getString(9));
            user.setContactManagerFullRights(rs.getString(10).equals("Y"));
            user.setCreditCardAuthorised(rs.getString(11).equals("Y"));
            user.setShowContactAtLogin(rs.getString(12).equals("Y"));

            user.setLastLoginTimeStamp(rs.getTimestamp(13));
            user.setPasswordChangeTimeStamp(rs.getTimestamp(14));
            user.setLockedOut(rs.getString(15).equals("Y"));
            // NULL and non-positive IDs both mean no workstation. getLong yields 0 for NULL, so
            // the wasNull check alone would not cover a stored 0.
            long workstationID = rs.getLong(16); //lastloginatworkstation
            if (!rs.wasNull() && workstationID > 0) {
               user.setLastLoginWorkStation(new Workstation(workstationID));
            } else {
               user.setLastLoginWorkStation(null);
            }
            long appServerID = rs.getLong(17); //lastloginatappserver
            if (!rs.wasNull() && appServerID > 0) {
               user.setLastLoginAppServer(new ApplicationServer(appServerID));
            } else {
               user.setLastLoginAppServer(null);
            }
            user.setLastIncorrectLoginTimeStamp(rs.getTimestamp(18));
            user.setIncorrectLoginsSincePwChange(rs.getShort(19));
            user.setLoggedIn(rs.getLong(20));
            user.setPasswordExpires(rs.getShort(21));
            user.setChangePasswordNexLogin(rs.getString(22).equals("Y"));
            // Only a positive, non-null employee ID creates an ID-only employee reference.
            long emp_id = rs.getLong(23);
            if (!rs.wasNull() && emp_id > 0) {
               user.setEmployee(new Employee(emp_id));
            } else {
               user.setEmployee(null);
            }
            user.setMayChangeDeliveryWO(rs.getString(24).equals("Y"));
            user.setMayChangeDeliverySN(rs.getString(25).equals("Y"));
            user.setMayChangeStockroomForWO(rs.getString(26).equals("Y"));
            user.setMayChangeStockroomForMO(rs.getString(27).equals("Y"));
            user.setMayChangePriorityForWO(rs.getString(28).equals("Y"));
            user.setWeightOverride(rs.getInt(29));
            user.setMayUndoStockReception(rs.getString(30).equals("Y"));
            user.setMayDebugAndMaintainServer(rs.getString(31).equals("Y"));
            user.setMayRunDBScripts(rs.getString(32).equals("Y"));

            user.setOosAllowed(rs.getInt(33));
            user.setRatificationAuthorization(rs.getInt(34));
            user.setDomainUser(rs.getString(35));
            user.setOverridePreqOtherUsers(rs.getInt(36));

            user.setUpdatedBySystemUserID(rs.getLong(37));
            user.setTimestamp(rs.getTimestamp(38));
            // MANAGELICENSES is read here, as the last LOAD column.
            user.setManageLicenses(rs.getString(39).equals("Y"));

         } else {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
         }
      } finally {
         DbUtils.close(rs);
      }
   }

   /**
    * Method loads object details,from  other tables .
    */
   @Override
   public void loadDetails(SysUserProfile obj) throws ServerArchipelException {
      // Expects loadInfo to have run: language and user group must be non-null, since they are
      // loaded without a check. Missing workstation, application server or employee rows are
      // logged and the reference cleared, so a dangling ID does not stop the load. Access rights
      // are then loaded for the user ID, and app defaults only when a row exists for it.
      SysUserProfile user = obj;
      Language lan = user.getLanguage();
      genericLoad(lan);
      UserGroup userGroup = user.getUserGroup();
      genericLoadInfo(userGroup);

      // The outer catch only logs, so a failure inside it never stops the access rights and
      // defaults from loading.
      try {
         if (user.getLastLoginWorkStation() != null) {
            try {
               genericLoadInfo(user.getLastLoginWorkStation(), false);
            } catch (Exception e) {
               logger.error("ERROR on pdWorkstation.loadInfo() method. ID "
                     + user.getLastLoginWorkStation().getID() + " does not exist on WORKSTATION table!!!");
               user.setLastLoginWorkStation(null);
            }
         }
         if (user.getLastLoginAppServer() != null) {
            try {
               genericLoadInfo(user.getLastLoginAppServer());
            } catch (Exception ex) {
               logger.error("ERROR on pdApplicationServer.loadInfo() method. ID "
                     + user.getLastLoginAppServer().getID() + " does not exist on APPLICATIONSERVER table!!!");
               user.setLastLoginAppServer(null);
            }
         }
         if (user.getEmployee() != null) {
            try {
               genericLoadInfo(user.getEmployee(), false);
            } catch (Exception e) {
               logger.error("ERROR on pdEmployee.loadInfo method. ID " + user.getEmployee().getID()
                     + " does not exist on EMPLOYEE table!!!");
               user.setEmployee(null);
            }
         }
      } catch (Exception e) {
         logger.error("ERROR on system ueser.loadDetails() ");
      }
      //load access rights list
      user.setGeneralAccessRightsList(genericLoadAll(user.getID(), UserAccessRightsList.class));
      // The existence check avoids a failing load for users without a defaults row; for them the
      // defaults reference is left as it was.
      if (pdSystemUserAppDefaults.existsRecordForCurrentSystemUser(user.getID())) {
         user.setSystemUserAppDefaults(new SystemUserAppDefaults(user.getID()));
         genericLoad(user.getSystemUserAppDefaults());
      }
   }

   /**
    * Creates a new database object.
    * @param po database object containing values to initialize the new table record.
    * @param sysUserID current application user identifier.
    * @return the primarykey value just inserted into the DB.
    * @throws Exception if a database access error occurs or the SQL statement is
    *            incorrect.
    */
   @Override
   public long create(PreparedStatement stmt, SysUserProfile po, long sysUserID)
         throws Exception {

      // Allocates the next SYSTEMUSER ID and binds the 39 insert values in CREATE column order.
      // The password, Y/N flags and NULL handling follow store, except that an employee is written
      // only when its ID is above zero. The returned value is the newly allocated ID, which the
      // profile also carries afterwards.
      SysUserProfile user = po;
      int idx = 1;
      long id = 0;

      // The ID is set on po right away, before the insert runs, so the after-create hook and the
      // caller see it.
      id = getTableNextID("SYSTEMUSER");
      stmt.setLong(idx++, id);
      po.setID(id);

      stmt.setLong(idx++, user.getUserGroup().getID());
      stmt.setLong(idx++, user.getLanguage().getID());
      stmt.setString(idx++, user.getName());
      // Same EMPTY marker rule as in store: the profile's password is changed in place to EMPTY.
      if (user.getPassword() == null || user.getPassword().equals("")) {
         user.setPassword(NULL_PASSWORD);
      }
      stmt.setString(idx++, ABSCripto.encryptPassword(user.getPassword()));
      stmt.setString(idx++, user.getFullName());

      if (user.isActive()) {
         stmt.setString(idx++, "Y");				   /*active*/
      } else {
         stmt.setString(idx++, "N");				   /*active*/
      }
      stmt.setString(idx++, user.isSysadmin() ? "Y" : "N");
      stmt.setString(idx++, user.getRemark());
      stmt.setString(idx++, user.isContactManagerFullRights() ? "Y" : "N");
      stmt.setString(idx++, user.isCreditCardAuthorised() ? "Y" : "N");
      stmt.setString(idx++, user.isShowContactAtLogin() ? "Y" : "N");
      if (user.getLastLoginTimeStamp() != null) {
         stmt.setTimestamp(idx++, user.getLastLoginTimeStamp());
      } else {
         stmt.setNull(idx++, Types.TIMESTAMP);
      }
      if (user.getPasswordChangeTimeStamp() != null) {
         stmt.setTimestamp(idx++, user.getPasswordChangeTimeStamp());
      } else {
         stmt.setNull(idx++, Types.TIMESTAMP);
      }
      stmt.setString(idx++, user.isLockedOut() ? "Y" : "N");

      if (user.getLastLoginWorkStation() == null) {
         stmt.setNull(idx++, Types.NUMERIC);
      } else {
         stmt.setLong(idx++, user.getLastLoginWorkStation().getID());
      }
      if (user.getLastLoginAppServer() == null) {
         stmt.setNull(idx++, Types.NUMERIC);
      } else {
         stmt.setLong(idx++, user.getLastLoginAppServer().getID());
      }
      if (user.getLastIncorrectLoginTimeStamp() != null) {
         stmt.setTimestamp(idx++, user.getLastIncorrectLoginTimeStamp());
      } else {
         stmt.setNull(idx++, Types.TIMESTAMP);
      }
      stmt.setShort(idx++, user.getIncorrectLoginsSincePwChange());
      stmt.setLong(idx++, user.getLoggedIn());
      stmt.setShort(idx++, user.getPasswordExpires());
      stmt.setString(idx++, user.isChangePasswordNexLogin() ? "Y" : "N");
      // Both a null employee and an employee with ID 0 or less are written as NULL.
      if (user.getEmployee() != null && user.getEmployee().getID() > 0) {
         stmt.setLong(idx++, user.getEmployee().getID());
      } else {
         stmt.setNull(idx++, Types.NUMERIC);
      }
      stmt.setString(idx++, user.isMayChangeDeliveryWO() ? "Y" : "N");
      stmt.setString(idx++, user.isMayChangeDeliverySN() ? "Y" : "N");
      stmt.setString(idx++, user.isMayChangeStockroomForWO() ? "Y" : "N");
      stmt.setString(idx++, user.isMayChangeStockroomForMO() ? "Y" : "N");
      stmt.setString(idx++, user.isMayChangePriorityForWO() ? "Y" : "N");
      stmt.setInt(idx++, user.getWeightOverride());
      stmt.setString(idx++, user.isMayUndoStockReception() ? "Y" : "N");
      stmt.setString(idx++, user.isMayDebugAndMaintainServer() ? "Y" : "N");
      stmt.setString(idx++, user.isMayRunDBScripts() ? "Y" : "N");
      stmt.setInt(idx++, user.getOosAllowed());
      stmt.setInt(idx++, user.getRatificationAuthorization());
      stmt.setString(idx++, user.getDomainUser());
      stmt.setInt(idx++, user.getOverridePreqOtherUsers());
      stmt.setLong(idx++, sysUserID);
      stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
      stmt.setString(idx++, user.isManageLicenses() ? "Y" : "N");
      // execute is used rather than executeUpdate, so no row count is checked; a failing insert
      // throws.
      stmt.execute();

      return user.getID();
   }

   /**
    * Finds a SysUserProfile user, given the user name and password.
    * @param userName user login name.
    * @param password user password.
    * @return The selected system user.
    * @throws ServerArchipelException if not able to retrieve system user.
    */
   @Override
   public SysUserProfile findSysUser(String userName, String password)
         throws ServerArchipelException {

      // Looks up the ID by user name and encrypted password, then loads that profile and, when a
      // name was filled in, its details. A null or empty password matches users stored with an
      // empty password, since both are written as the encrypted EMPTY marker. Any exception from
      // the query or the loads is rethrown as InvalidSysUserException.
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try {
         stmt = con.prepareStatement(FIND);
         stmt.setString(1, userName);
         // change empty passwords to "EMPTY"
         if (password == null || password.equals("")) {
            password = NULL_PASSWORD;
         }
         stmt.setString(2, ABSCripto.encryptPassword(password));
         rs = stmt.executeQuery();
         // -1 marks no match. If several rows match, only the first ID is used.
         long id = -1;
         if (rs.next()) {
            id = rs.getLong(1);
         }

         SysUserProfile user = new SysUserProfile();
         user.setID(id);
         // A name that is still null after the load is taken as no user found, so details are
         // loaded only when a row filled the profile.
         loadInfo(user, false);

         if (user.getName() != null) {
            loadDetails(user);
         }

         return user;
      } catch (Exception sqle) {
         throw new InvalidSysUserException(sqle.getMessage());
      } finally {
         DbUtils.close(rs, stmt);
      }
   }

   /**
    * Same lookup as the password variant, but by user name alone with no password check. The
    * result set and statement are closed before the nested loads and closed again in finally. A
    * failure anywhere becomes an InvalidSysUserException.
    */
   @Override
   public SysUserProfile findSysUser(String userName)
         throws ServerArchipelException {

      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      SysUserProfile user = null;
      try {
         stmt = con.prepareStatement(FIND_BY_NAME);
         stmt.setString(1, userName);
         rs = stmt.executeQuery();
         long id = -1;
         if (rs.next()) {
            id = rs.getLong(1);
         }
         rs.close();
         stmt.close();
         user = new SysUserProfile();
         user.setID(id);
         loadInfo(user, false);

         if (user.getName() != null) {
            loadDetails(user);
         }

      } catch (Exception sqle) {
         throw new InvalidSysUserException(sqle.getMessage());
      } finally {
         DbUtils.close(rs, stmt);
      }
      return user;

   }

   /* {@inheritDoc} */
   @Override
   public boolean isSingleTaskSysUser(long sysUserID, long plantID) throws ServerArchipelException {
      // Always throws; callers cannot get a result from this method.
      throw new ServerArchipelException("Do not call obsolete function PDSysUserProfile.isSingleTaskSysUser()", "");
   }

   /**
    * Checks whether the dialog with the given id is a full-task dialog.
    * @param dialogs list with dialogs
    * @param dialogID id to be compared
    * @return true if the matching dialog is not single-task, false if it is or no dialog matches
    */
   private boolean isFullTaskDialog(List<Dialogs> dialogs, long dialogID) {
      // Scans in list order and decides on the first dialog whose ID matches. A matching
      // single-task dialog returns false, and so does no match, so the two cases cannot be told
      // apart.
      for (int i = 0; i < dialogs.size(); i++) {
         Dialogs dlg = dialogs.get(i);
         if (dialogID == dlg.getID()) {
            return !dlg.isSingleTask();
         }
      }
      return false;
   }

   /** {@inheritDoc} */
   @Override
   public BusinessUnit firstBusinessUnit() throws ServerArchipelException {
      // get the business units available to the current system user

      ArrayList businessUnits = pdBusinessUnit.getCollectionPerSystemUser();
      // Returns the first business unit available to the current user; an empty collection makes
      // get(0) throw IndexOutOfBoundsException.
      return (BusinessUnit) businessUnits.get(0);
   }

   @Override
   public SysUserProfile getABSSysUser() throws ServerArchipelException {
      // Starts with ID 0 for both the user and its group, and these zeros are returned when no
      // ABSADM row exists. The group object is shared with the profile, so setting its ID below
      // also updates the profile's group.
      SysUserProfile absUser = new SysUserProfile(0);
      UserGroup obvaTia = new UserGroup(0);
      absUser.setUserGroup(obvaTia);

      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;

      try {
         stmt =
               con.prepareStatement("select SYSTEMUSER_ID, USERGROUP_ID from SYSTEMUSER where USERNAME = ?");
         stmt.setString(1, ABSADM_USER);
         rs = stmt.executeQuery();
         if (rs.next()) {
            absUser.setID(rs.getLong(1));
            obvaTia.setID(rs.getLong(2));
         } else {
            // The no-row case is signalled with an exception that the catch just below swallows,
            // keeping the zero IDs; other failures go to the central handler.
            throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
         }
      } catch (ExhaustedResultSetException e) {
         // no ABS user found: the default IDs are kept
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         try {
            DbUtils.close(rs, stmt);
         } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
         }
      }
      return absUser;
   }

   @Override
   public void updateUserForLogOut(long systemUserID) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      try {
         // Decrements the login counter in a single statement and never goes below zero: 3 becomes
         // 2, 1 becomes 0, and 0 or any negative value becomes 0. An unknown ID updates no row and
         // raises no error.
         stmt =
               con.prepareStatement("update SYSTEMUSER set LOGGEDIN = "
                     + "(case when LOGGEDIN < 1 then 0 else LOGGEDIN - 1 end)"
                     + " where SYSTEMUSER_ID = ?");
         stmt.setLong(1, systemUserID);
         stmt.executeUpdate();
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(stmt);
      }
   }

   /**
    * Maps a property name to the column used in selection criteria, matching case-sensitively; for
    * example lastLogin gives SYSTEMUSER.LASTLOGINTIMESTAMP. Some results carry no table prefix.
    * Unknown names throw IllegalArgumentException, and a null property throws
    * NullPointerException.
    */
   public static String getDBColumnByPropertyName(String property) {
      if (property.equals("fullname")) {
         return "SYSTEMUSER.FULLNAME";
      } else if (property.equals("loginname")) {
         return "SYSTEMUSER.USERNAME";
      } else if (property.equals("active")) {
         return "SYSTEMUSER.ACTIVE";
      } else if (property.equals("sysadmin")) {
         return "SYSTEMUSER.SYSADMIN";
      } else if (property.equals("lastLogin")) {
         return "SYSTEMUSER.LASTLOGINTIMESTAMP";
      } else if (property.equals("contactmanagerfullrights")) {
         return "CONTACTMGRFULLRIGHTS";
      } else if (property.equals("businessunit")) {
         return "BUSINESSUNITSPERUSERGROUP.BUSINESSUNIT_ID";
      } else if (property.equals("creditcardauthorised")) {
         return "CREDITCARDAUTHORISED";
      } else if (property.equals("showcontactatlogin")) {
         return "SHOWCONTACTLOGIN";
      } else if (property.equals("empName")) {
         return "EMPLOYEE.NAME";
      } else if (property.equals("empNumber")) {
         return "EMPLOYEE.EMPLOYEENUMBER";
      } else if (property.equals("MAYCHANGEDELIVERYWO")) {
         return "SYSTEMUSER.MAYCHANGEDELIVERYWO";
      } else if (property.equals("MAYCHANGEDELIVERYSN")) {
         return "SYSTEMUSER.MAYCHANGEDELIVERYSN";
      } else if (property.equals("MAYCHANGESTOCKROOMFORWO")) {
         return "SYSTEMUSER.MAYCHANGESTOCKROOMFORWO";
      } else if (property.equals("MAYCHANGESTOCKROOMFORMO")) {
         return "SYSTEMUSER.MAYCHANGESTOCKROOMFORMO";
      } else if (property.equals("MAYCHANGEPRIORITYFORWO")) {
         return "SYSTEMUSER.MAYCHANGEPRIORITYFORWO";
      } else if (property.equals("WEIGHTOVERRIDE")) {
         return "SYSTEMUSER.WEIGHTOVERRIDE";
      } else if (property.equals("MAYUNDOSTOCKRECEPTION")) {
         return "SYSTEMUSER.MAYUNDOSTOCKRECEPTION";
      } else if (property.equals("DEBUGONSERVER")) {
         return "SYSTEMUSER.DEBUGONSERVER";
      } else if (property.equals("PRICERATIFICATION")) {
         return "SYSTEMUSER.RATIFICATIONAUTHORIZATION";
      } else if (property.equals("DomainUser")) {
         return "SYSTEMUSER.DOMAINUSER";
      } else if (property.equals("OVERRIDEPREQOTHERUSERS")) {
         return "SYSTEMUSER.OVERRIDEPREQOTHERUSERS";
      } else if (property.equals("UPDATEDBYSYSTEMUSER_ID")) {
         return "SYSTEMUSER.UPDATEDBYSYSTEMUSER_ID";
      } else if (property.equals("TIMESTAMP")) {
         return "SYSTEMUSER.TIMESTAMP";
      } else {
         throw new IllegalArgumentException("Wrong property : " + property);
      }
   }

   @Override
   public String getDBColumnByProperty(String property) {
      // Properties of related objects are dispatched by prefix. usergroup. is 10 characters and
      // language. is 9, so usergroup.description hands description to PDUserGroup. Anything
      // without these prefixes falls back to this class's own map.
      if (property.startsWith("usergroup.")) {
         return PDUserGroup.getDBColumnByPropertyName(property.substring(10));
      } else if (property.startsWith("language.")) {
         return PDLanguage.getDBColumnByPropertyName(property.substring(9));
      } else {
         return getDBColumnByPropertyName(property);
      }

   }

   /** {@inheritDoc} */
   @Override
   public int getNumberOfUsersWithNoPasswordSetForUserGroup(long userGroupID) throws ServerArchipelException {
      // Counts the group's users whose stored password equals the encrypted EMPTY marker, meaning
      // users saved with a null or empty password. Errors are passed to the handler and the count
      // is set to 0.
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      int noOfUsers = 0;
      try {

         stmt =
               con.prepareStatement("select count(su.systemuser_id) \n" + "from systemuser su \n"
                     + "where su.usergroup_id = ? and su.password = ? ");

         stmt.setLong(1, userGroupID);
         stmt.setString(2, ABSCripto.encryptPassword(NULL_PASSWORD));

         rs = stmt.executeQuery();

         if (rs.next()) {
            noOfUsers = rs.getInt(1);
            // The wasNull guard keeps the result at 0 if the driver reports NULL.
            if (rs.wasNull()) {
               noOfUsers = 0;
            }
         }

      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
         noOfUsers = 0;
      } finally {
         DbUtils.close(rs, stmt);
      }
      return noOfUsers;
   }

   /** {@inheritDoc} */
   @Override
   public ArrayList getPlantsForUserGroup(long userGroupID) throws ServerArchipelException {
      // Returns the distinct plant IDs of the business units assigned to the group, as Long values
      // in a raw list. The join goes through SYSTEMUSER, so a group with no users yields an empty
      // list even if it has business units.
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList plantIDs = new ArrayList();
      try {

         stmt =
               con
                     .prepareStatement("select distinct bu.plant_id \n"
                           + "from businessunitsperusergroup bug, businessunit bu, systemuser su\n"
                           + "where bug.businessunit_id = bu.businessunit_id\n"
                           + "and bug.usergroup_id = su.usergroup_id\n" + "and su.usergroup_id = ?");

         stmt.setLong(1, userGroupID);

         rs = stmt.executeQuery();

         while (rs.next()) {
            plantIDs.add(rs.getLong(1));
         }

      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
      return plantIDs;
   }

   /** {@inheritDoc} */
   @Override
   public void updateUsersForChangePasswordNextLogin(long userGroupID) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      try {
         // Flags every user of the group stored with the EMPTY marker password to change it at the
         // next login. Each row is stamped with the ID from getSysUserID and the current time;
         // users with a real password are untouched.
         stmt =
               con.prepareStatement("update systemuser \n"
                     + "set systemuser.changepasswordnexlogin = 'Y', \n"
                     + "    systemuser.updatedbysystemuser_id = ?, systemuser.timestamp = ? \n"
                     + "where systemuser.systemuser_id in \n" + "      (select su.systemuser_id from systemuser su \n"
                     + "       where su.usergroup_id = ? and su.password = ?) ");
         stmt.setLong(1, this.getSysUserID());
         stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
         stmt.setLong(3, userGroupID);
         stmt.setString(4, ABSCripto.encryptPassword(NULL_PASSWORD));
         stmt.executeUpdate();
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(stmt);
      }
   }

   /**
    * Runs after a profile update. Access rights are rewritten, then the app defaults are stored if
    * a row exists for the user ID, or created with that ID otherwise. A null defaults object
    * leaves any existing defaults row as it is.
    */
   @Override
   protected void actionsAfterStorePO(SysUserProfile systemUser) throws ServerArchipelException {
      removeAndStoreAllAccessRights(systemUser);

      if (systemUser.getSystemUserAppDefaults() != null) {

         if (pdSystemUserAppDefaults.existsRecordForCurrentSystemUser(systemUser.getID())) {
            pdSystemUserAppDefaults.store(systemUser.getSystemUserAppDefaults());
         } else {
            systemUser.getSystemUserAppDefaults().setID(systemUser.getID());
            pdSystemUserAppDefaults.create(systemUser.getSystemUserAppDefaults());
         }
      }
   }

   /**
    * Runs after an insert: access rights are written and, when present, the defaults are created
    * under the new user's ID, which create has already set.
    */
   @Override
   protected void actionsAfterCreatePO(SysUserProfile systemUser) throws ServerArchipelException {
      removeAndStoreAllAccessRights(systemUser);

      if (systemUser.getSystemUserAppDefaults() != null) {
         systemUser.getSystemUserAppDefaults().setID(systemUser.getID());
         pdSystemUserAppDefaults.create(systemUser.getSystemUserAppDefaults());
      }
   }

   /**
    * A null list leaves the existing rights rows untouched. A non-null list, even an empty one,
    * first removes all rights rows of the user and then writes the list, so an empty list clears
    * them.
    */
   private void removeAndStoreAllAccessRights(SysUserProfile systemUser) throws ServerArchipelException {
      if (systemUser.getGeneralAccessRightsList() == null) {
         return;
      }

      genericRemoveAll(systemUser.getID(), UserAccessRightsList.class);

      storeAllUserAccessRights(systemUser);
   }

   private void storeAllUserAccessRights(SysUserProfile systemUser) throws ServerArchipelException {
      // Every entry gets the 'I' flag, overwriting whatever flag it carried, before the whole list
      // is saved under the user ID; the caller removed the old rows just before.
      Iterator<UserAccessRightsList> it = systemUser.getGeneralAccessRightsList().iterator();
      while (it.hasNext()) {
         ((UserAccessRightsList) it.next()).setDbFlag('I');
      }

      genericStoreAll(systemUser.getID(), systemUser.getGeneralAccessRightsList());
   }

   @Override
   protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
      // Runs before the SYSTEMUSER row is deleted, so the user's saved selection criteria are
      // removed first.
      pdSelectionCriteria.removeRecordsForSystemUser(id);
   }

   /** {@inheritDoc} */
   @Override
   public long findSysUserForEmployee(long employeeID) throws ServerArchipelException {
      // Returns the highest system user ID linked to the employee, so when several users share one
      // employee the largest ID wins. -1 is both the initial value and the fallback handed to
      // toLong.
      long sysUserID = -1;

      String sqlString =
            " SELECT MAX(SU.SYSTEMUSER_ID) FROM SYSTEMUSER SU, EMPLOYEE EMP WHERE EMP.EMPLOYEE_ID=SU.EMPLOYEE_ID ";
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("EMP.EMPLOYEE_ID", 1, employeeID, 9);
      sysUserID =
            ABSUtil.toLong(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), -1);

      return sysUserID;
   }

   /** {@inheritDoc} */
   @Override
   public String getUserNameByID(long sysUserID) throws ServerArchipelException {
      // Delegates with fullName set to false, so the login name is returned.
      return getUserNameByID(sysUserID, false);
   }

   /** {@inheritDoc} */
   @Override
   public String getUserNameByID(long sysUserID, boolean fullName) throws ServerArchipelException {
      // The flag selects FULLNAME or USERNAME. The ID filter is added as a selection criterion
      // behind the always-true WHERE 1 = 1.
      String sqlString =
            "SELECT " + (fullName ? "FULLNAME " : "USERNAME ") + "FROM SYSTEMUSER \n" + "WHERE 1 = 1 \n";
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("SYSTEMUSER_ID", 1, sysUserID, 9);
      return (String) selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc);
   }

   /** {@inheritDoc} */
   @Override
   public long getEmployeeByID(long sysUserID) throws ServerArchipelException {
      // Returns the user's employee_id column, with -1 given to toLong as the fallback.
      String sqlString = "SELECT employee_id \n" + "FROM SYSTEMUSER \n" + "WHERE 1 = 1 \n";
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("SYSTEMUSER_ID", 1, sysUserID, 9);
      return ABSUtil.toLong(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), -1);
   }

   /** {@inheritDoc} */
   @Override
   public void updateUsersForChangePasswordForWebService(long userID, String newPasswordEncryped, Boolean active,
         Boolean lockedOut) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      try {
         // Builds the SET clause from the non-null arguments only. The no-op username = username
         // assignment gives the clause a fixed first item, so every optional part can start with a
         // comma. The updater ID, timestamp and user ID are always bound last.
         stmt =
               con.prepareStatement("update systemuser \n" + "set systemuser.username = systemuser.username \n"
                     + (newPasswordEncryped != null
                           ? " , systemuser.password = ? , systemuser.passwordchangetimestamp = ? " : "")
                     + (active != null ? " , systemuser.active = ? " : "")
                     + (lockedOut != null ? " , systemuser.lockedout = ? " : "")
                     + " , systemuser.updatedbysystemuser_id = ?, systemuser.timestamp = ? "
                     + "where systemuser.systemuser_id = ? ");

         // Placeholders are numbered in the order the optional parts were added. With only active
         // given, active is 1, the updater 2, the timestamp 3 and the user ID 4. With all three
         // given, the password and its change time take 1 and 2, and the user ID becomes 7.
         int idx = 1;
         Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
         if (newPasswordEncryped != null) {
            // The password is written as passed, without encryptPassword, so it has to be in the
            // same encrypted form that store writes. The same timestamp is used for the password
            // change and the row timestamp.
            stmt.setString(idx++, newPasswordEncryped);
            stmt.setTimestamp(idx++, currentTimestamp);
         }
         if (active != null) {
            stmt.setString(idx++, active.booleanValue() ? "Y" : "N");
         }
         if (lockedOut != null) {
            stmt.setString(idx++, lockedOut.booleanValue() ? "Y" : "N");
         }
         stmt.setLong(idx++, getSysUserID());
         stmt.setTimestamp(idx++, currentTimestamp);
         stmt.setLong(idx++, userID);

         int rows = stmt.executeUpdate();
         // Zero updated rows is only logged at debug level; no error is raised for an unknown user
         // ID.
         logger.debug((rows <= 0 ? "un-" : "") + "successfuly changed pasword for userID = " + userID);

      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(stmt);
      }
   }

   /** {@inheritDoc} */
   @Override
   public Language getLanguageFromSystemUser(String userName) throws ServerArchipelException {

      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String sqlString = "";
      // A language built by the default constructor is returned when no user matches or when an
      // error is handled.
      Language language = new Language();

      try {

         // The user name is compared case-insensitively, so ADMIN and admin find the same user;
         // with several matches only the first row is used.
         sqlString =
               " SELECT L.LANGUAGE_ID, \n"
                     + " L.CODE, L.DESCRIPTION, L.LEGACYLANGUAGECODE, L.TRANSLATEDESCRIPTION, \n"
                     + " L.SYSTEMUSER_ID, L.TIMESTAMP, L.USEFORSYSTEMUSER \n"
                     + "  FROM SYSTEMUSER SU, LANGUAGES L \n"
                     + "  WHERE UPPER(SU.USERNAME) = UPPER(?) \n"
                     + "  AND L.LANGUAGE_ID = SU.LANGUAGE_ID ";

         stmt = con.prepareStatement(sqlString);
         stmt.setString(1, userName);

         rs = stmt.executeQuery();

         if (rs.next()) {
            language.setID(rs.getLong(1));
            language.setCode(rs.getString(2));
            language.setDescription(rs.getString(3));
            language.setLegacyLanguageCode(rs.getString(4));
            language.setTranslateDescription(rs.getString(5).equals("Y"));
            language.setSystemUserID(rs.getLong(6));
            language.setTimestamp(rs.getTimestamp(7));
            language.setUseForSystemUser(rs.getString(8).equals("Y"));
         }
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
      return language;
   }

   /** {@inheritDoc} */
   @Override
   public SysUserProfile getSystemUserByEmployee(long value, boolean checkMobileDevice)
         throws ServerArchipelException {
      SysUserProfile systemUser = null;
      long systemUserID = -1;
      String sqlString =
            "SELECT SU.SYSTEMUSER_ID\n" + "FROM SYSTEMUSER SU, EMPLOYEE E\n"
                  + "WHERE SU.EMPLOYEE_ID = E.EMPLOYEE_ID\n";
      SelectionCriteria sc = new SelectionCriteria();
      // The value is matched against the employee's mobile device ID when checkMobileDevice is
      // true, and against the employee number otherwise.
      sc.addCondition(checkMobileDevice ? "E.MOBILEDEVICE_ID" : "E.EMPLOYEENUMBER", 1, value, 9);
      systemUserID =
            ABSUtil.toLong(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), -1);
      // A found user is fully loaded through load; with no match the method returns null.
      if (systemUserID != -1) {
         systemUser = new SysUserProfile(systemUserID);
         load(systemUser);
      }
      return systemUser;
   }

   /** {@inheritDoc} */
   @Override
   public int getNumberOfUsersForUserGroup(long userGroupID) throws ServerArchipelException {
      // Counts all users of the group, with or without a password; errors are handled and give 0.
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      int noOfUsers = 0;
      try {

         String sqlStatement =
               "select count(su.systemuser_id) \n" + "from systemuser su \n" + "where su.usergroup_id = ? ";

         stmt = con.prepareStatement(sqlStatement);

         stmt.setLong(1, userGroupID);

         rs = stmt.executeQuery();

         if (rs.next()) {
            noOfUsers = rs.getInt(1);
            if (rs.wasNull()) {
               noOfUsers = 0;
            }
         }

      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
         noOfUsers = 0;
      } finally {
         DbUtils.close(rs, stmt);
      }
      return noOfUsers;
   }

   @Override
   public List<String> getAllABSUsersThatDontHaveDomainUsers() throws ServerArchipelException {
      PreparedStatement stmt = null;
      Connection conn = Transaction.getConnection();
      ResultSet rs = null;
      // Stays null if preparing or running the query throws before the list is created and the
      // handler returns. Otherwise it holds the login names of users with no domain user, possibly
      // none.
      List<String> absUsers = null;

      String sqlStatement = "select su.username from systemuser su where su.domainuser is null";
      try {
         stmt = conn.prepareStatement(sqlStatement);
         rs = stmt.executeQuery();
         absUsers = new ArrayList<String>();
         while (rs.next()) {
            absUsers.add(rs.getString(1));
         }
      } catch (SQLException e) {
          ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }

      return absUsers;
   }

   @Override
   public Set<String> getDomainUsersThatHaveABSUsers(Set<String> allDomainUsers) throws ServerArchipelException {
      // An empty input returns an empty set without touching the database; a null input throws
      // NullPointerException.
      if (allDomainUsers.size() == 0) {
         return new HashSet<String>();
      }
      Set<String> domainUsersThatHaveABSUsers = new HashSet<String>();
      PreparedStatement stmt = null;
      Connection conn = Transaction.getConnection();
      ResultSet rs = null;
      String sqlStatement = "select su.domainuser from systemuser su where ";
      // The helper builds the condition on upper(su.domainuser) for the given number of values,
      // and the loop below binds them as 1 to n in the set's iteration order.
      sqlStatement =
            sqlStatement
                  + ABSUtil.prepareConditionsForSqlInSplitted("upper(su.domainuser)",
                        allDomainUsers.size());

      try {
         stmt = conn.prepareStatement(sqlStatement);
         int index = 0;
         for (String domainUsers : allDomainUsers) {
            index++;
            // Each value is upper-cased, so matching ignores case: ann and ANN both match a stored
            // Ann. The returned set holds the stored spelling, not the input.
            stmt.setString(index, domainUsers.toUpperCase());
         }
         rs = stmt.executeQuery();

         while (rs.next()) {
            domainUsersThatHaveABSUsers.add(rs.getString(1));
         }
      } catch (SQLException e) {
          ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }

      return domainUsersThatHaveABSUsers;
   }

   /** {@inheritDoc} */
   @Override
   public void updateSystemUserAndTimestamp(long systemUserID, long updatedBySystemUserID, Timestamp timestamp)
         throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      try {
         // Sets only the updater ID and the timestamp, both taken from the caller rather than from
         // getSysUserID or the clock.
         stmt =
               con.prepareStatement("update systemuser \n"
                     + "set systemuser.updatedbysystemuser_id = ?, systemuser.timestamp = ? \n"
                     + "where systemuser.systemuser_id = ? ");
         stmt.setLong(1, updatedBySystemUserID);
         stmt.setTimestamp(2, timestamp);
         stmt.setLong(3, systemUserID);
         stmt.executeUpdate();
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(stmt);
      }
   }

   @Override
   public SysUserProfile getRouteMangerSystemUserForRouteControl(long routeControlID) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      SysUserProfile systemUser = null;
      try {
         // Follows the route control to its route, the route's manager employee and the system
         // user linked to that employee. Only the ID and user name are set on the returned
         // profile. The result is null when any link is missing, and the first row wins if several
         // users share the employee.
         String sqlStatement =
               "select SU.SYSTEMUSER_ID, \t\t\t\t\t"
                     + "SU.USERNAME\r\n"
                     + "  from ROUTECONTROL RC, ROUTE R, SYSTEMUSER SU\r\n"
                     + "  where RC.ROUTE_ID = R.ROUTE_ID\r\n"
                     + "  and R.ROUTEMANAGER_ID = SU.EMPLOYEE_ID\r\n"
                     + "  and RC.ROUTECONTROL_ID = ?\r\n";

         stmt = con.prepareStatement(sqlStatement);
         stmt.setLong(1, routeControlID);
         rs = stmt.executeQuery();
         if (rs.next()) {
            systemUser = new SysUserProfile(rs.getLong(1));
            systemUser.setName(rs.getString(2));
         }
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
      return systemUser;
   }

   @Override
   public void updateLanguageFromSystemUser(String languageCode) throws ServerArchipelException {

      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;

      try {

         // Changes the language of the session's own user, who is also recorded as the updater.
         // The code is upper-cased before matching languages.code; when no language has that code,
         // the subquery gives NULL for language_id.
         String sqlStatement =
               "update systemuser s\r\n"
                     + "   set s.language_id = (select l.language_id from languages l where l.code = upper(?) ),\r\n"
                     + "       s.updatedbysystemuser_id = ?,\r\n"
                     + "       s.timestamp              = ?\r\n"
                     + " where s.systemuser_id = ?";

         stmt = con.prepareStatement(sqlStatement);
         stmt.setString(1, languageCode);
         stmt.setLong(2, getSession().getSysUserProfile().getID());
         stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
         stmt.setLong(4, getSession().getSysUserProfile().getID());

         stmt.executeUpdate();
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(stmt);
      }
   }

   @Override
   public void updateIncorrectLogins(long sysUserID, int logins) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;

      try {

         // Overwrites the incorrect-login counter with the given value rather than adding to it,
         // so passing 0 resets it. The updater is the ID from getSysUserID.
         String sqlStatement =
               "UPDATE SYSTEMUSER SET INCORRECTLOGINSSINCEPWCHANGE = ?, "
                     + "TIMESTAMP = ? ,  UPDATEDBYSYSTEMUSER_ID = ? " + "WHERE SYSTEMUSER_ID = ?";

         stmt = con.prepareStatement(sqlStatement);
         stmt.setInt(1, logins);
         stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
         stmt.setLong(3, getSysUserID());
         stmt.setLong(4, sysUserID);

         stmt.executeUpdate();
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(stmt);
      }
   }


}
