package obvatia.dal.plant;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.plant.DTOEmployee;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.util.ABSCripto;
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
import java.util.List;
import java.util.regex.Pattern;

import org.springframework.stereotype.Repository;

/**
 * The CREATE, LOAD, STORE and REMOVE strings set in the constructor and the parameter orders bound
 * in create, store and loadInfo match position by position, so a column added to one must be added
 * at the same place in the other.
 */
@Repository
public class PDEmployee extends PersistenceDelegate<Employee> implements IPDEmployee
{

   // stored (encrypted) in place of an empty PO approval pin code
   public static final String NULL_PASSWORD = "EMPTY";

   // comma separated list of quoted dialog codes
   private static final Pattern DIALOG_CODE_LIST =
      Pattern.compile("\\s*'(?:[^']|'')*'(?:\\s*,\\s*'(?:[^']|'')*')*\\s*");

   // column name, optionally followed by the sort direction
   private static final Pattern ORDER_BY_COLUMN =
      Pattern.compile("\\s*[A-Za-z0-9_$#.]+(?:\\s+(?i:ASC|DESC))?\\s*");

   public PDEmployee()
   {
      // Twenty columns and twenty placeholders; create binds them in exactly this order, from the
      // new id to the relief driver flag, so inserting a column here means inserting a set call at
      // the same position there.
      CREATE =
      "insert into EMPLOYEE (employee_id, plant_id, employeenumber, name, searchname, dateactive " +
      "	, systemuser_id, dateinactive, timestamp, pdanumber, mobiledevice_id, WORKSPOT, EMPLOYEEFUNCTION_ID " +
      ", PHONENO, MOBILENO, FAXNO, EMAIL, REMARK, POAPPROVALPINCODE, RELIEFDRIVER )" +
      " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

      // The id is the first selected column; loadInfo binds the id as parameter 1 and then reads
      // with the same counter from column 2 on, so column 2 must stay plant_id and the rest must
      // keep this order.
      LOAD =
      "select employee_id, plant_id, employeenumber, name, searchname, dateactive " +
      "	, systemuser_id, dateinactive, timestamp, pdanumber, mobiledevice_id, WORKSPOT, EMPLOYEEFUNCTION_ID " +
      ", PHONENO, MOBILENO, FAXNO, EMAIL, REMARK, POAPPROVALPINCODE, RELIEFDRIVER  " +
      "from EMPLOYEE where employee_id = ? ";

      // The nineteen assignments come first and employee_id is the twentieth placeholder, which is
      // why store binds obj.getID() last, after the relief driver flag.
      STORE =
      "update EMPLOYEE set plant_id = ?, employeenumber = ?, name = ?, searchname = ?, " +
      " 	dateactive = ?, systemuser_id = ?, dateinactive = ?, timestamp = ?, pdanumber = ? " +
      " , mobiledevice_id = ?  , WORKSPOT = ?, EMPLOYEEFUNCTION_ID = ? " +
      " , PHONENO = ?, MOBILENO = ?, FAXNO = ?, EMAIL = ?, REMARK = ?, POAPPROVALPINCODE = ?, RELIEFDRIVER = ? " +
      "  where employee_id = ?";

      REMOVE = "delete from EMPLOYEE where employee_id = ?";
   }

   @Override
   public long create(PreparedStatement stmt, Employee obj, long sysUserID) throws Exception
   {
      Employee empl = obj;
      long id = 0;
      // The id comes from getTableNextID on the transaction's connection before any value is
      // bound; it is returned to the caller, and this method does not set it on the Employee.
      id = getTableNextID(Transaction.getConnection(), "EMPLOYEE");

      int idx = 1;

      stmt.setLong(idx++, id);
      // The plant and the employee function are required: getPlant() and getEmployeeFunction() are
      // dereferenced without a null check, so an employee lacking either fails with a
      // NullPointerException before the insert runs.
      stmt.setLong(idx++, empl.getPlant().getID());
      stmt.setLong(idx++, empl.getEmployeeNumber());
      stmt.setString(idx++, empl.getName());
      stmt.setString(idx++, empl.getSearchName());

      stmt.setDate(idx++, empl.getDateActive());
      // The system user column takes the sysUserID passed in, not anything held on the Employee,
      // and the timestamp column is set from the JVM clock on every insert.
      stmt.setLong(idx++, sysUserID);
      stmt.setDate(idx++, empl.getDateInactive());
      stmt.setTimestamp(idx++,new java.sql.Timestamp(System.currentTimeMillis()));
      stmt.setInt(idx++, empl.getPDANumber());

      // A missing mobile device is written as SQL NULL of type NUMERIC; the readers use wasNull to
      // turn that back into a null device rather than a device with id 0.
      if(empl.getMobileDevice()!= null)
        stmt.setLong(idx++, empl.getMobileDevice().getID());
      else
        stmt.setNull(idx++, Types.NUMERIC);
      stmt.setInt(idx++, empl.getWorkspot());
      stmt.setLong(idx++, empl.getEmployeeFunction().getID());
      stmt.setString(idx++, empl.getPhoneNo());
      stmt.setString(idx++, empl.getMobileNo());
      stmt.setString(idx++, empl.getFaxNo());
      stmt.setString(idx++, empl.getEmail());
      stmt.setString(idx++, empl.getRemark());
      // An empty or null pin is replaced by NULL_PASSWORD on the passed Employee itself before
      // encryption, so after create returns the caller's object holds NULL_PASSWORD instead of
      // null. A pin of "" is stored as the encryption of EMPTY, and the loaders map the decrypted
      // EMPTY back to null.
      if (empl.getPoApprovalPincode() == null || "".equals(empl.getPoApprovalPincode()))
         empl.setPoApprovalPincode(NULL_PASSWORD);
      stmt.setString(idx++, ABSCripto.encryptPassword(empl.getPoApprovalPincode()));

       // The boolean is stored as the one-letter text Y or N; the readers treat Y in any case as
       // true and anything else, NULL included, as false.
       stmt.setString(idx++, empl.isReliefDriver() ? "Y" : "N");

      // execute is used rather than executeUpdate, so no row count is checked on insert; a failure
      // surfaces as the SQLException thrown by the driver.
      stmt.execute();

      return id;
   }

   @Override
   public void store(PreparedStatement stmt, Employee obj, long sysUserID) throws Exception
   {
      Employee empl = obj;
      int idx = 1;
      // Binds the same values as create minus the id, in the STORE order; sysUserID and a fresh
      // timestamp again replace whatever the Employee carries.
      stmt.setLong(idx++, empl.getPlant().getID());
      stmt.setLong(idx++, empl.getEmployeeNumber());
      stmt.setString(idx++, empl.getName());
      stmt.setString(idx++, empl.getSearchName());

      stmt.setDate(idx++, empl.getDateActive());
      stmt.setLong(idx++, sysUserID);
      stmt.setDate(idx++, empl.getDateInactive());
      stmt.setTimestamp(idx++,new java.sql.Timestamp(System.currentTimeMillis()));
      stmt.setInt(idx++, empl.getPDANumber());

      if(empl.getMobileDevice()!= null)
           stmt.setLong(idx++, empl.getMobileDevice().getID());
        else
            stmt.setNull(idx++, Types.NUMERIC);

      
      stmt.setInt(idx++, empl.getWorkspot());
      stmt.setLong(idx++, empl.getEmployeeFunction().getID());
      stmt.setString(idx++, empl.getPhoneNo());
      stmt.setString(idx++, empl.getMobileNo());
      stmt.setString(idx++, empl.getFaxNo());
      stmt.setString(idx++, empl.getEmail());
      stmt.setString(idx++, empl.getRemark());
      // As in create, the Employee passed in ends up holding NULL_PASSWORD when its pin was empty,
      // so an object stored twice is encrypted from EMPTY both times.
      if (empl.getPoApprovalPincode() == null || "".equals(empl.getPoApprovalPincode()))
         empl.setPoApprovalPincode(NULL_PASSWORD);
      stmt.setString(idx++, ABSCripto.encryptPassword(empl.getPoApprovalPincode()));
      stmt.setString(idx++, empl.isReliefDriver() ? "Y" : "N");
      stmt.setLong(idx++, obj.getID());

      // Zero updated rows means no EMPLOYEE row has this id; it is reported as an SQLException
      // whose vendor code is ExceptionHandlerServer.NO_DATA_FOUND, the same signal loadInfo gives
      // for a missing row.
      int rows = stmt.executeUpdate();
      if (rows == 0 )
         throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
   }
    
   /**
    * Load details of an employee
    *
    * @param obj
    * @throws ServerArchipelException
    *
    */
   @Override
   public void loadDetails(Employee obj) throws ServerArchipelException
   {
      // The base class's loadDetails runs before the references are followed; then the plant and
      // the employee function, which loadInfo creates from bare IDs, are filled through
      // genericLoadInfo. The mobile device is optional and is loaded only when present, since
      // loadInfo sets it to null for a NULL column.
      super.loadDetails(obj);
      Employee e =  obj;
      //load details of plant
      genericLoadInfo(e.getPlant());

      // load details of function
      genericLoadInfo(e.getEmployeeFunction());
      MobileDevice mobileDevice = e.getMobileDevice();
      if (mobileDevice != null)
         genericLoadInfo (mobileDevice);
   }
    
   @Override
   public void loadInfo(PreparedStatement stmt, Employee obj) throws Exception
   {
      Employee empl = obj;
      int idx = 1;
      // idx is shared by binding and reading: it is 2 once the id is bound, so the first column
      // read is column 2, plant_id, skipping the employee_id column the object already carries.
      stmt.setLong(idx++, empl.getID());
      ResultSet rs = null;
      try
      {
         rs = stmt.executeQuery();

         // No row for the id is reported as an SQLException with the NO_DATA_FOUND vendor code
         // instead of leaving the employee half filled.
         if (!rs.next())
            throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);

         empl.setPlant(new Plant(rs.getLong(idx++)));
         empl.setEmployeeNumber(rs.getLong(idx++));
         empl.setName(rs.getString(idx++));
         empl.setSearchName(rs.getString(idx++));

         empl.setDateActive(rs.getDate(idx++));
         empl.setSystemUserID(rs.getLong(idx++));
         empl.setDateInactive(rs.getDate(idx++));
         empl.setTimestamp(rs.getTimestamp(idx++));
         empl.setPDANumber(rs.getInt(idx++));
         // getLong returns 0 for a NULL column, so wasNull is checked right after the read to tell
         // a missing device from id 0; the explicit setMobileDevice(null) also clears a device
         // left on a reused object.
         long id = rs.getLong(idx++);
         if(!rs.wasNull())
         {
            empl.setMobileDevice(new MobileDevice(id));
         }else{
            empl.setMobileDevice(null);
         }

         empl.setWorkspot(rs.getInt(idx++));
         empl.setEmployeeFunction(new EmployeeFunction(rs.getLong(idx++)));
          empl.setPhoneNo(rs.getString(idx++));
          empl.setMobileNo(rs.getString(idx++));
          empl.setFaxNo(rs.getString(idx++));
          empl.setEmail(rs.getString(idx++));
          empl.setRemark(rs.getString(idx++));
         // The stored pin is decrypted, and a decrypted NULL_PASSWORD becomes null again, undoing
         // the substitution made in create and store.
         String poApprovalPincode = ABSCripto.decryptPassword(rs.getString(idx++));
         if (NULL_PASSWORD.equals(poApprovalPincode))
           poApprovalPincode = null;
         empl.setPoApprovalPincode(poApprovalPincode);
         empl.setReliefDriver("Y".equalsIgnoreCase(rs.getString(idx++)));
      }
      finally
      {
         // Only the result set is closed here; the statement was passed in by the caller and stays
         // the caller's to close.
         DbUtils.close(rs);
      }
   }

   /**
    * Finds all employees for a specific plant
    *
    * @param plantID The plant ID
    * @return all employees for plant
    * @throws ServerArchipelException
    *
    */
   @Override
   public ArrayList getAllEmployeesForPlant(long plantID) throws ServerArchipelException
   {
      SelectionCriteria sc = new SelectionCriteria();
      // Wraps the plant id in a Long condition on plant_id and delegates to getCollection with
      // both join flags off, so the list comes back ordered by plant and employee number.
      sc.addCondition("plant_id", 1, Long.valueOf(plantID), 9);
      return getCollection(sc);
   }

   /**
    *
    * @param sc
    * @return employees for plant
    * @throws ServerArchipelException
    */
   @Override
   public ArrayList getAllEmployeesForPlant(SelectionCriteria sc) throws ServerArchipelException
   {
      // The criteria object is passed straight through, so getCollection may remove its
      // pseudo-conditions and the caller sees them gone afterwards.
      return  getCollection(sc);
   }

   @Override
   public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
   {
      return getCollection(sc,false,false);
   }
   
   @Override
   public ArrayList getCollection(SelectionCriteria sc, boolean justCollectionResponsibles, boolean justDrivers) throws ServerArchipelException
   {
      // Builds one query over EMPLOYEE with a left outer join to MOBILEDEVICE, so employees
      // without a device still appear with NULL device columns, and inner joins to
      // EMPLOYEEFUNCTION and PLANT, so an employee whose function or plant row is missing does not
      // appear at all.
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList al = null;
      Employee empl = new Employee();
      Plant plant = new Plant();

      try
      {
         // The loop below reads these 26 columns by position, so their order is fixed. DISTINCT
         // matters when CUSTOMERBILLINGINFO or ROUTE is joined: an employee named by several
         // billing or route rows would otherwise be listed once per row.
         String sqlStatement = "SELECT DISTINCT EMPLOYEE.EMPLOYEE_ID, EMPLOYEE.PLANT_ID, EMPLOYEE.EMPLOYEENUMBER, " +
                                   "EMPLOYEE.NAME, EMPLOYEE.SEARCHNAME,  EMPLOYEE.DATEACTIVE, EMPLOYEE.DATEINACTIVE, " +
                                   "EMPLOYEE.SYSTEMUSER_ID, EMPLOYEE.TIMESTAMP,  EMPLOYEE.WORKSPOT, " +
                                   "EMPLOYEE.EMPLOYEEFUNCTION_ID, EMPLOYEEFUNCTION.CODE, EMPLOYEEFUNCTION.DESCRIPTION,  " +
                                   "EMPLOYEE.PDANUMBER, EMPLOYEE.MOBILEDEVICE_ID,  MD.CODE, MD.DESCRIPTION " +
					       " , PLANT.CODE, PLANT.NAME ";
          sqlStatement = sqlStatement + " , EMPLOYEE.PHONENO, EMPLOYEE.MOBILENO, " +
          "EMPLOYEE.FAXNO, EMPLOYEE.EMAIL, EMPLOYEE.REMARK, EMPLOYEE.POAPPROVALPINCODE, EMPLOYEE.RELIEFDRIVER ";

          sqlStatement = sqlStatement + "FROM EMPLOYEE ";

          sqlStatement = sqlStatement + "  left outer join MOBILEDEVICE MD on EMPLOYEE.MOBILEDEVICE_ID = MD.MOBILEDEVICE_ID ";
            
          sqlStatement = sqlStatement + " , EMPLOYEEFUNCTION, PLANT ";
          // The extra tables are added to the FROM list here and their join conditions only after
          // the criteria's WHERE text; adding a table without its condition would pair every
          // employee with every row of that table.
          if (justCollectionResponsibles)
             sqlStatement += ", CUSTOMERBILLINGINFO ";
          if (justDrivers)
             sqlStatement += ", ROUTE ";
         
          sqlStatement += " WHERE EMPLOYEE.EMPLOYEEFUNCTION_ID = EMPLOYEEFUNCTION.EMPLOYEEFUNCTION_ID " +
                          "     AND EMPLOYEE.PLANT_ID = PLANT.PLANT_ID ";

           SelectionCriteria.ConditionObject co = null;
           long plantID = -1; 
          // A null criteria is allowed here and skips every pseudo-condition lookup.
          // plantOrAllWorkspots is a pseudo-condition: its Long value is taken out and removed
          // before getSQLWhere runs, so it never becomes a column test and is added further down
          // as a plant-or-workspot clause instead.
          if (sc != null)
             co = sc.getConditionForField("plantOrAllWorkspots");
          if (co != null)
          {
             plantID = ((Long)co.value).longValue();
             sc.removeCondition(co);
          }
          
          // sterilizerEmployees and recallEmployees are Boolean pseudo-conditions removed the same
          // way; when true they add EXISTS tests on STERILIZATIONRUN by EMPLOYEE_ID and by
          // RECALLEMPLOYEE_ID, and both may apply at once.
          boolean onlySterilizerEmployees = false;
          if (sc != null)
          {
              co = sc.getConditionForField("sterilizerEmployees");
              if (co != null)
              {
                 onlySterilizerEmployees = (Boolean)co.value;
                 sc.removeCondition(co);
              }
          }   
          
          boolean onlyRecallEmployees = false;
          if (sc != null)
          {
              co = sc.getConditionForField("recallEmployees");
              if (co != null)
              {
                 onlyRecallEmployees = (Boolean)co.value;
                 sc.removeCondition(co);
              }
          }      
          
          // Only the conditions left after the removals become WHERE text; doBindVariables, which
          // binds its placeholders, is called only when getSQLWhere returned text, and the
          // statement has no other placeholders.
          String sqlWhere = getSQLWhere(sc);
          if (sqlWhere != null)
            sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

          if (justCollectionResponsibles)
             sqlStatement += " and CUSTOMERBILLINGINFO.COLLECTIONRESPONSIBLE_ID = EMPLOYEE_ID ";
          if (justDrivers)
             sqlStatement += " and ROUTE.DRIVER_ID = EMPLOYEE_ID ";
          // The plant id is written into the text as a number instead of being bound, so
          // doBindVariables stays the only binder. An id of 0 or less, including the default -1
          // when the pseudo-condition is absent, adds nothing; with id 5 the clause is
          // EMPLOYEE.PLANT_ID = 5 OR EMPLOYEE.WORKSPOT = 1, which also takes in workspot 1
          // employees of every plant.
          if (plantID > 0)
             sqlStatement += " and (EMPLOYEE.PLANT_ID = " + plantID + 
             " OR EMPLOYEE.WORKSPOT = " +  1 +  " ) ";
          
              if (onlySterilizerEmployees)
            sqlStatement = sqlStatement.concat(" and EXISTS (SELECT 1 FROM STERILIZATIONRUN SR WHERE SR.EMPLOYEE_ID = EMPLOYEE.EMPLOYEE_ID)");  
          
          if (onlyRecallEmployees)
            sqlStatement = sqlStatement.concat(" and EXISTS (SELECT 1 FROM STERILIZATIONRUN SR WHERE SR.RECALLEMPLOYEE_ID = EMPLOYEE.EMPLOYEE_ID)");  
          

          // This fixed ordering by plant id and employee number applies to every call; the
          // criteria's ordered columns are not consulted here.
          sqlStatement = sqlStatement.concat(" ORDER BY EMPLOYEE.PLANT_ID, EMPLOYEE.EMPLOYEENUMBER");

          stmt = con.prepareStatement(sqlStatement);
          if (sqlWhere != null)
             doBindVariables(stmt, sc);

          rs = stmt.executeQuery();

         // getFetchSize only sizes the list at the start; the list still grows to hold every row.
         al = new ArrayList(rs.getFetchSize());

         while (rs.next())
         {
            int idx = 1;
            empl = new Employee(rs.getLong(idx++));
            
            plant = new Plant(rs.getLong(idx++));
            empl.setPlant(plant);
            
            empl.setEmployeeNumber(rs.getLong(idx++));
            empl.setName(rs.getString(idx++));
            empl.setSearchName(rs.getString(idx++));
            
            empl.setDateActive(rs.getDate(idx++));
            empl.setDateInactive(rs.getDate(idx++));
            
            empl.setSystemUserID(rs.getLong(idx++));
            empl.setTimestamp(rs.getTimestamp(idx++));
            empl.setWorkspot(rs.getInt(idx++));
            
            empl.setEmployeeFunction(new EmployeeFunction(rs.getLong(idx++)));
            empl.getEmployeeFunction().setCode(rs.getString(idx++));
            empl.getEmployeeFunction().setDescription(rs.getString(idx++));
            
            empl.setPDANumber(rs.getInt(idx++));
            long idMD = rs.getLong(idx++);
            // When the device id is NULL the two device columns are skipped by advancing idx
            // twice, so the plant code is read from column 18 on both branches.
            if(!rs.wasNull())
            {
                empl.setMobileDevice(new MobileDevice(idMD));
                empl.getMobileDevice().setCode(rs.getString(idx++));
                empl.getMobileDevice().setDescription(rs.getString(idx++));
            }else{
                empl.setMobileDevice(null);
                idx++;
                idx++;
            }
            empl.getPlant().setCode(rs.getString(idx++));
            empl.getPlant().setName(rs.getString(idx++));
            empl.setPhoneNo(rs.getString(idx++));
            empl.setMobileNo(rs.getString(idx++));
            empl.setFaxNo(rs.getString(idx++));
            empl.setEmail(rs.getString(idx++));
            empl.setRemark(rs.getString(idx++));
            String poApprovalPincode = ABSCripto.decryptPassword(rs.getString(idx++));
            if (NULL_PASSWORD.equals(poApprovalPincode))
              poApprovalPincode = null;
            empl.setPoApprovalPincode(poApprovalPincode);

             empl.setReliefDriver("Y".equalsIgnoreCase(rs.getString(idx++)));

             al.add(empl);
         }
      }
      catch (Exception e)
      {
          // Any failure goes to ExceptionHandlerServer.handle; if that returns, the method returns
          // the list as built so far, which is still null when the failure came before
          // executeQuery.
          ExceptionHandlerServer.handle(e);
      }
      finally
      {
         DbUtils.close(rs, stmt);
      }

      return al;
   }

    /** The condition filterForActivePlantAndDialog filters active employees for the plant, date and dialog
     * given in its values.
     * 
     * @param sc
     * @param dialogCode
     */
    @Override
    public ArrayList dynamicGetCollection(SelectionCriteria sc, String dialogCode) throws ServerArchipelException
    {
        // The statement text built here starts at FROM;
        // persistenceDelegateHelper.prepareDynamicSql combines it with fixedColumns and
        // employee.employee_id as key column to give the statement that is actually prepared.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmt2 = null;
        ResultSet rs = null;
        ResultSet rs2 = null;
        ArrayList al = null;
        // Reason codes carried by the WarningException: 1 no employee with the number, 2 outside
        // the active window, 3 another plant and workspot not 1, 4 function denied for the dialog.
        // When several apply, the last one assigned wins.
        final int ERR_PLANT_NOT_WORKER = 1;
        final int ERR_EMPLOYEE_DATES = 2;
        final int ERR_EMPLOYEE_PLANT = 3;
        final int ERR_EMPLOYEE_DENIED = 4;
        
        try
        {
            int idx = 1;
            Employee empl = null;
            Plant plant = null;
            SelectionCriteria.ConditionObject co = null;
            boolean justFirstRecord = false;
            boolean allPlants = false;
            String orderByColumn = null;
            
            // justFirstRecord stops the read loop after one employee, and AllPlants, removed
            // through getAndRemoveCondition, only decides whether an empty result leads to the
            // diagnostic pass; both are removed before getSQLWhere so they add no column test.
            co = sc.getConditionForField("justFirstRecord");
            if (co != null)
            {
                justFirstRecord = ((Boolean)co.value).booleanValue();
                sc.removeCondition(co);
            }

            if (sc.getAndRemoveCondition("AllPlants") != null)
            {
                allPlants = true;
            }

            // orderType is read only when orderByColumnName is present and is appended after a
            // space, so EMPLOYEE.NAME with DESC becomes EMPLOYEE.NAME DESC; the joined text goes
            // through checkedOrderByColumn before it reaches the ORDER BY.
            co = sc.getConditionForField("orderByColumnName");
            if (co != null)
            {
               orderByColumn = (String)co.value;
               sc.removeCondition(co);    

               co = sc.getConditionForField("orderType");
               if (co != null)
               {
                  orderByColumn += " " + (String)co.value;
                  sc.removeCondition(co);
               }
            }
            
            boolean filterForActivePlantAndDialog = false;
            long valuesPlantID = -1;
            Date valuesDate = null;
            String valuesDialogCode = null;
            // The value must be a list of exactly three items: a Long plant id, a Long converted
            // to a date by ABSUtil.fromLongToDate, and a String dialog code. With any other size
            // the flag is still set, so the filter binds plant -1 and a null date.
            co = sc.getConditionForField("filterForActivePlantAndDialog");
            if (co != null)
            {
               filterForActivePlantAndDialog = true;
               ArrayList values = (ArrayList)co.value;
               if (values != null && values.size() == 3)
               {
                  valuesPlantID = ((Long)values.get(0)).longValue();
                  valuesDate = ABSUtil.fromLongToDate(((Long)values.get(1)).longValue());
                  valuesDialogCode = (String)values.get(2);
               }
               sc.removeCondition(co);
            }


            // The filter adds four placeholders ahead of the criteria's own, in the order plant,
            // workspot, date, date. The window is half-open: an employee whose dateactive equals
            // the chosen day is included, one whose dateinactive equals it is not.
            String sqlStatement = "FROM employee, EMPLOYEEFUNCTION, PLANT \n" +
                           "WHERE employee.plant_id = PLANT.plant_id \n" +
                           "      and employee.EMPLOYEEFUNCTION_ID = EMPLOYEEFUNCTION.EMPLOYEEFUNCTION_ID \n" ;
          if (filterForActivePlantAndDialog)
             sqlStatement += " and (employee.plant_id = ? or employee.workspot = ?)  and (employee.dateactive <= ? and employee.dateinactive > ?) ";

            // fixedColumns fixes the order the loop reads: plant id and code, six employee columns
            // with searchname before name, then function id, code and description, eleven columns
            // in all.
            String fixedColumns = "PLANT.plant_id, PLANT.code PCODE "+
                                  "      , employee.employee_id, employee.employeenumber, employee.searchname, employee.name "+
                                  "        , employee.dateactive, employee.dateinactive "+
                                  "        , EMPLOYEEFUNCTION.EMPLOYEEFUNCTION_ID, EMPLOYEEFUNCTION.CODE ECODE, EMPLOYEEFUNCTION.DESCRIPTION ";



          String sqlWhere = getSQLWhere(sc);
          if (sqlWhere != null)
            sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
           
           // employees whose function is allowed for the dialog, or has no setting for it
           if ((dialogCode != null) || (valuesDialogCode != null))
           {
              // The dialogCode argument wins over the code from the filter values. The code list
              // is spliced into the SQL text after checkedDialogCodes rather than bound, so it
              // adds no placeholder; the one function excluded is one that has rows for those
              // dialogs but none with SELECTABLE = 'Y'.
              sqlStatement += " AND (" + 
                 " EXISTS(" + 
                 "        (select efd.EMPLOYEEFUNCTION_ID from EMPLOYEEFUNCTIONDIALOG efd, DIALOGS d \n" +
                 "         where EFD.EMPLOYEEFUNCTION_ID = employee.EMPLOYEEFUNCTION_ID \n" +
                 "         AND efd.dialog_id = d.dialog_id and d.code in( " + checkedDialogCodes(dialogCode == null ? valuesDialogCode : dialogCode) + ") and efd.SELECTABLE = 'Y') " +
                 "       ) \n" +
                 "   OR " + 
                 " NOT EXISTS (" + 
                 "        (select efd.EMPLOYEEFUNCTION_ID from EMPLOYEEFUNCTIONDIALOG efd, DIALOGS d \n" +
                 "         where EFD.EMPLOYEEFUNCTION_ID = employee.EMPLOYEEFUNCTION_ID \n" +
                 "         AND efd.dialog_id = d.dialog_id and d.code in( " + checkedDialogCodes(dialogCode == null ? valuesDialogCode : dialogCode) + ")) " +
                 "            )" +
                 "    )";
           }

            // The criteria's ordered columns are cleared right after, so the only ordering is this
            // text: an optional checked column first, then plant code and employee number as tie
            // breakers.
            sqlStatement += " ORDER BY " + (orderByColumn != null ? (checkedOrderByColumn(orderByColumn) + ", ") : "") + " PLANT.CODE ASC, EMPLOYEE.EMPLOYEENUMBER ASC ";
            sc.setOrderedColumns(null);
            String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, fixedColumns, "employee.employee_id", this);
            stmt = con.prepareStatement(sqlToExecute);
            idx = 1;
            // Binding runs in three steps in this order: the four filter values from position 1,
            // the criteria's WHERE values from position idx, which is 5 after the filter and 1
            // without it, then doBindRowLoadVariables.
            if (filterForActivePlantAndDialog)
            {
                stmt.setLong(idx++, valuesPlantID);
                stmt.setInt(idx++, 1);
                stmt.setDate(idx++, valuesDate);
                stmt.setDate(idx++, valuesDate);
            }            
            if (sqlWhere != null)
               doBindVariables(idx, stmt, sc);

            doBindRowLoadVariables(stmt, sc);

            
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());

            // For a count query the first column of the first row is returned as a single Long in
            // the list; the early return still runs the finally block, which closes the
            // statements.
            if (isCountSelect(sc))
            {
                if (rs.next())
                {
                    al.add(Long.valueOf(rs.getLong(1)));
                    return al;
                }
            }


            // Each row is read in the fixedColumns order; with justFirstRecord the loop breaks
            // after the first row, so at most one employee is returned.
            while (rs.next())
            {
                idx = 1;
                plant = new Plant(rs.getLong(idx++));
                plant.setCode(rs.getString(idx++));
                
                empl = new Employee(rs.getLong(idx++));
                empl.setPlant(plant);
                empl.setEmployeeNumber(rs.getLong(idx++));
                empl.setSearchName(rs.getString(idx++));
                empl.setName(rs.getString(idx++));
                empl.setDateActive(rs.getDate(idx++));
                empl.setDateInactive(rs.getDate(idx++));
                
                empl.setEmployeeFunction(new EmployeeFunction(rs.getLong(idx++)));
                empl.getEmployeeFunction().setCode(rs.getString(idx++));
                empl.getEmployeeFunction().setDescription(rs.getString(idx++));
                
               al.add(empl);
               if (justFirstRecord)
                  break;
            }

            // Trace of the two returns: a first-record search with a row returns it; any other
            // search returns its list as is unless AllPlants was set and nothing was found. Only
            // an empty first-record search or an empty AllPlants search goes on.
            if (justFirstRecord && !al.isEmpty())
               return al;

            if (!justFirstRecord && (!allPlants || !al.isEmpty()))
               return al;

            // The diagnostic pass below runs only when the where clause filters on the employee
            // number; a search without column conditions returns the empty list here.
            if (sqlWhere == null || sqlWhere.indexOf("EMPLOYEE.EMPLOYEENUMBER = ?") < 0)
               return al;

            // nothing found for the employee number: collect the reasons why
            String errorMsg = "";
            int reasonNotFound = 0;
            Object employeeNumberToSearchFor = null;

            String selectPart = " SELECT PLANT.CODE ";

            String fromPart = " FROM EMPLOYEE, PLANT ";
            String wherePart = " WHERE EMPLOYEE.PLANT_ID = PLANT.PLANT_ID ";

            // The select list becomes PLANT.CODE plus one column for each remaining condition
            // except number, in condition order; a property getDBColumnByProperty does not know
            // makes it throw IllegalArgumentException. The value of the number condition is kept
            // as the only value to bind.
            int noOfCond = sc.getNoConditions();

            StringBuilder sb = new StringBuilder(selectPart);
            for (int i = 0; i < noOfCond; i++)
            {
                if (sc.getField(i).equals("number"))
                    employeeNumberToSearchFor = sc.getConditionForField(sc.getField(i)).value;
                else
                {

                    sb.append(", " + getDBColumnByProperty(sc.getField(i)));
                }
            }
            selectPart = String.valueOf(sb);

    
            // EMPLOYEEFUNCTION is joined only when its code or description column was selected;
            // otherwise the query reads EMPLOYEE and PLANT alone.
            if (selectPart.indexOf("EMPLOYEEFUNCTION.CODE") > -1 || selectPart.indexOf("EMPLOYEEFUNCTION.DESCRIPTION") > -1)
            {
                fromPart = fromPart + ", EMPLOYEEFUNCTION ";
                wherePart = wherePart + " and EMPLOYEE.EMPLOYEEFUNCTION_ID = EMPLOYEEFUNCTION.EMPLOYEEFUNCTION_ID ";
            }

            // Every wanted value except the employee number is left out of the WHERE, so the query
            // returns the stored row for that number and each selected column is compared with the
            // wanted value in Java, adding one message per mismatch.
            String newestSql = selectPart + " \n" + fromPart + " \n" + wherePart + " \n" +
                          " and " + getDBColumnByProperty("number") + " = ? ";

            // The first statement is closed before the variables are reused, since the finally
            // block only closes what stmt and rs hold at the end.
            DbUtils.close(rs, stmt);
            stmt = con.prepareStatement(newestSql);
            stmt.setObject(1, employeeNumberToSearchFor);
            rs = stmt.executeQuery();

            // Only the first row for the number is compared, even when the number exists in
            // several plants.
            if (rs.next())
            {
               int posToTakeObject = 2;
                for (int i = 0; i < noOfCond; i++)
                {
                    if (!sc.getField(i).equals("number"))
                    {
                        Object dbObj = rs.getObject(posToTakeObject);
                        Object wantedObg = sc.getValue(i);

                        // plant_id is compared as a long and reported with the plant code from
                        // column 1; dateactive and dateinactive go to realValueMatchWantedValue
                        // with the condition's own operator, wanted value and the stored date.
                        if (sc.getField(i).equals("plant_id"))
                        {
                            long dbPlantID = rs.getLong(posToTakeObject);
                            if (dbPlantID != ((Long)wantedObg).longValue())
                                errorMsg += "\n - " + getResourceBundle().getString("msgPDEmployee4") + " " + rs.getString(1);
                        }
                        else if (sc.getField(i).equals("dateactive"))
                        {
                            Date dbDate = rs.getDate(posToTakeObject);
                            if (!realValueMatchWantedValue(sc.getRelOperator(i), sc.getValue(i), dbDate))
                                errorMsg += "\n - " + getResourceBundle().getString("msgPDEmployee2") + " " + dbDate;
                        }
                        else if (sc.getField(i).equals("dateinactive"))
                        {
                            Date dbDate = rs.getDate(posToTakeObject);
                            if (!realValueMatchWantedValue(sc.getRelOperator(i), sc.getValue(i), dbDate))
                                errorMsg += "\n - " + getResourceBundle().getString("msgPDEmployee3") + " " + dbDate;
                        }


                        // These two if chains are separate from the plant and date chain, but each
                        // field name matches at most one branch across all three, so no condition
                        // is reported twice.
                        if (sc.getField(i).equals("FUNCTION"))
                        {
                                if (!wantedObg.equals(dbObj))
                                    errorMsg += "\n - " + getResourceBundle().getString("msgPDEmployee5") + " " + dbObj;
                        }
                        else
                            if (sc.getField(i).equals("FUNCTIONCODE"))
                            {
                                if (!wantedObg.equals(dbObj))
                                    errorMsg += "\n - " + getResourceBundle().getString("msgPDEmployee6") + " " + dbObj;
                            }

                        if (sc.getField(i).equals("FUNCTIONDESC"))
                        {
                                if (!wantedObg.equals(dbObj))
                                    errorMsg += "\n - " + getResourceBundle().getString("msgPDEmployee7") + " " + dbObj;
                        }
                        else
                            if (sc.getField(i).equals("WORKSPOT"))
                            {
                                // The message names the wanted workspot setting, msgPDEmployee10
                                // when the wanted value is 0 and msgPDEmployee9 otherwise; the
                                // wanted value must be an Integer for that cast.
                                if (!wantedObg.equals(dbObj))
                                    errorMsg += "\n - " + getResourceBundle().getString("msgPDEmployee8") + " '" + (((Integer)wantedObg).intValue() == 0 ? getResourceBundle().getString("msgPDEmployee10") : getResourceBundle().getString("msgPDEmployee9")) + "'" ;
                            }


                        // posToTakeObject advances only for conditions other than number, in the
                        // same loop order that appended the columns, so column 2 belongs to the
                        // first such condition, column 3 to the second, and so on.
                        posToTakeObject++;
                   }
                }

                // With the filter on, the stored plant, workspot and dates are read again for the
                // number to name the part of the filter that failed: another plant without
                // workspot 1 gives reason 3, a date outside the window gives reason 2, which
                // replaces 3 when both hold.
                if (filterForActivePlantAndDialog)
                {
                    String newSql =" select e.plant_id, e.workspot, e.dateactive, e.dateinactive " +
                                     " from employee e " +
                                   " where e.employeenumber = ? ";                          
                    stmt2 = con.prepareStatement(newSql); 
                    stmt2.setObject(1, employeeNumberToSearchFor);
                    rs2 = stmt2.executeQuery();
                    if (rs2.next())
                    {
                        long dbPlant = rs2.getLong(1);
                        int dbWorkspot = rs2.getInt(2);
                        Date dbDateActive = rs2.getDate(3);
                        Date dbDateInactive = rs2.getDate(4);
                        if (dbPlant != valuesPlantID && dbWorkspot != 1)
                        {
                           errorMsg += "\n - " + getResourceBundle().getString("msgPDEmployee12");
                           reasonNotFound = ERR_EMPLOYEE_PLANT;
                        }
                        // The same half-open window as the SQL filter, tested through
                        // ABSUtil.compareSQLDates: a chosen date before dateactive, or on or after
                        // dateinactive, counts as outside.
                        if (ABSUtil.compareSQLDates(valuesDate, dbDateActive) < 0 ||
                            ABSUtil.compareSQLDates(valuesDate, dbDateInactive) >= 0)
                        {
                           errorMsg += "\n - " + getResourceBundle().getString("msgPDEmployee13");
                           reasonNotFound = ERR_EMPLOYEE_DATES;
                        }
                    }
                    
                }

                // Reads SELECTABLE for the employee's function and the dialog codes; only a first
                // row of N counts as denied and sets reason 4, replacing any earlier reason. A
                // function with no row for the dialogs is not reported, in line with the NOT
                // EXISTS branch of the search.
                if ((dialogCode != null) || (valuesDialogCode != null))
                {
                    String newSql = 
                    "    select efd.SELECTABLE from EMPLOYEE, EMPLOYEEFUNCTIONDIALOG efd, DIALOGS d \n" +
                    "   where EFD.EMPLOYEEFUNCTION_ID = EMPLOYEE.EMPLOYEEFUNCTION_ID \n" +
                    "         AND efd.dialog_id = d.dialog_id and d.code in( " + checkedDialogCodes(dialogCode == null ? valuesDialogCode : dialogCode) + ") " +
                    "          AND EMPLOYEE.EMPLOYEENUMBER = ? ";
                    // Closing the previous statement also closes the result set it produced, as
                    // JDBC defines, before stmt2 and rs2 are replaced.
                    if (stmt2 != null)
                      stmt2.close();
                    stmt2 = con.prepareStatement(newSql);  
                    stmt2.setObject(1, employeeNumberToSearchFor);
                    rs2 = stmt2.executeQuery();
                    if (rs2.next() && rs2.getString(1).equals("N"))
                    {    
                      errorMsg += "\n - " + getResourceBundle().getString("msgPDEmployee11");
                      reasonNotFound = ERR_EMPLOYEE_DENIED;
                    }    
                }
            }
                else
                {
                    // No stored row for the number gives msgPDEmployee1 and reason 1; no mismatch
                    // messages can exist at this point, since they are only gathered when a row
                    // was found.
                    errorMsg = "\n - " + getResourceBundle().getString("msgPDEmployee1");
                    reasonNotFound = ERR_PLANT_NOT_WORKER;
                }
            // The warning is thrown inside the try, so it reaches the catch below and goes to
            // ExceptionHandlerServer.handle like any other exception; its text starts with a line
            // break and holds one line per reason.
            throw new WarningException(errorMsg, "", reasonNotFound);

        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            // Closing runs in its own try so a failure while closing goes to
            // ExceptionHandlerServer.handle as well; rs2 and stmt2 are closed only when a
            // diagnostic query opened them.
            try
            {
               DbUtils.close(rs, stmt);
               if (rs2 != null)
                  rs2.close();
               if (stmt2 != null)
                  stmt2.close();
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }
        // Reached after the handler returns from an exception, or never on the normal paths, which
        // return inside the try; the list is null when the failure came before executeQuery.
        return al;
    }
    
    
    
    /**
     * retrieves all employees for filter
     *
     * @param sc the selection criteria
     * @param dialogCode
     * @return ArrayList
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList getCollectionForSearchField(SelectionCriteria sc, String dialogCode) throws ServerArchipelException
    {
        // Takes the same steps as dynamicGetCollection, with the same pseudo-conditions, dialog
        // clause and diagnostic warning, but prepares a complete SELECT itself instead of going
        // through prepareDynamicSql, binds no row-load variables, has no count branch and leaves
        // the criteria's ordered columns as they are.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmt2 = null;
        ResultSet rs = null;
        ResultSet rs2 = null;
        ArrayList al = null;
        final int ERR_PLANT_NOT_WORKER = 1;
        final int ERR_EMPLOYEE_DATES = 2;
        final int ERR_EMPLOYEE_PLANT = 3;
        final int ERR_EMPLOYEE_DENIED = 4;
        
        try
        {
            int idx = 1;
            Employee empl = null;
            Plant plant = null;
            SelectionCriteria.ConditionObject co = null;
            boolean justFirstRecord = false;
            boolean allPlants = false;
            String orderByColumn = null;
            
            co = sc.getConditionForField("justFirstRecord");
            if (co != null)
            {
                justFirstRecord = ((Boolean)co.value).booleanValue();
                sc.removeCondition(co);
            }

            if (sc.getAndRemoveCondition("AllPlants") != null)
            {
                allPlants = true;
            }

            co = sc.getConditionForField("orderByColumnName");
            if (co != null)
            {
               orderByColumn = (String)co.value;
               sc.removeCondition(co);    

               co = sc.getConditionForField("orderType");
               if (co != null)
               {
                  orderByColumn += " " + (String)co.value;
                  sc.removeCondition(co);
               }
            }
            
            boolean filterForActivePlantAndDialog = false;
            long valuesPlantID = -1;
            Date valuesDate = null;
            String valuesDialogCode = null;
            co = sc.getConditionForField("filterForActivePlantAndDialog");
            if (co != null)
            {
               filterForActivePlantAndDialog = true;
               ArrayList values = (ArrayList)co.value;
               if (values != null && values.size() == 3)
               {
                  valuesPlantID = ((Long)values.get(0)).longValue();
                  valuesDate = ABSUtil.fromLongToDate(((Long)values.get(1)).longValue());
                  valuesDialogCode = (String)values.get(2);
               }
               sc.removeCondition(co);
            }

            // Eleven columns in the same order as the fixedColumns of dynamicGetCollection, and
            // the read loop below depends on it; searchname precedes name here as well.
            String sqlStatement = "SELECT PLANT.plant_id, PLANT.code \n" +
                           "       , employee.employee_id, employee.employeenumber, employee.searchname, employee.name \n" +
                           "       , employee.dateactive, employee.dateinactive \n" +
                           "       , EMPLOYEEFUNCTION.EMPLOYEEFUNCTION_ID, EMPLOYEEFUNCTION.CODE, EMPLOYEEFUNCTION.DESCRIPTION \n" +
                           "FROM employee, EMPLOYEEFUNCTION, PLANT \n" +
                           "WHERE employee.plant_id = PLANT.plant_id \n" +
                           "      and employee.EMPLOYEEFUNCTION_ID = EMPLOYEEFUNCTION.EMPLOYEEFUNCTION_ID \n" ;
           // Four placeholders: plant id, workspot 1, then the chosen date twice for the half-open
           // active window.
           if (filterForActivePlantAndDialog)
              sqlStatement += " and (employee.plant_id = ? or employee.workspot = ?)  and (employee.dateactive <= ? and employee.dateinactive > ?) ";
              
           String sqlWhere = getSQLWhere(sc);
           if (sqlWhere != null)
           {
              sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
           }

           // employees whose function is allowed for the dialog, or has no setting for it
           if ((dialogCode != null) || (valuesDialogCode != null))
           {
              sqlStatement += " AND (" + 
                 " EXISTS(" + 
                 "        (select efd.EMPLOYEEFUNCTION_ID from EMPLOYEEFUNCTIONDIALOG efd, DIALOGS d \n" +
                 "         where EFD.EMPLOYEEFUNCTION_ID = employee.EMPLOYEEFUNCTION_ID \n" +
                 "         AND efd.dialog_id = d.dialog_id and d.code in( " + checkedDialogCodes(dialogCode == null ? valuesDialogCode : dialogCode) + ") and efd.SELECTABLE = 'Y') " +
                 "       ) \n" +
                 "   OR " + 
                 " NOT EXISTS (" + 
                 "        (select efd.EMPLOYEEFUNCTION_ID from EMPLOYEEFUNCTIONDIALOG efd, DIALOGS d \n" +
                 "         where EFD.EMPLOYEEFUNCTION_ID = employee.EMPLOYEEFUNCTION_ID \n" +
                 "         AND efd.dialog_id = d.dialog_id and d.code in( " + checkedDialogCodes(dialogCode == null ? valuesDialogCode : dialogCode) + ")) " +
                 "            )" +
                 "    )";
           }

            // The optional order column passes checkedOrderByColumn before it is spliced in:
            // orderByColumnName EMPLOYEE.NAME with orderType DESC passes as EMPLOYEE.NAME DESC,
            // while text holding a comma or parenthesis throws IllegalArgumentException.
            sqlStatement += " ORDER BY " + (orderByColumn != null ? (checkedOrderByColumn(orderByColumn) + ", ") : "") + " PLANT.CODE ASC, EMPLOYEE.EMPLOYEENUMBER ASC ";
            stmt = con.prepareStatement(sqlStatement);
            idx = 1;
            if (filterForActivePlantAndDialog)
            {
                stmt.setLong(idx++, valuesPlantID);
                stmt.setInt(idx++, 1);
                stmt.setDate(idx++, valuesDate);
                stmt.setDate(idx++, valuesDate);
            }            
            // doBindVariables starts at idx, which is 5 when the filter took positions 1 to 4 and
            // 1 otherwise.
            if (sqlWhere != null)
               doBindVariables(idx, stmt, sc);

            rs = stmt.executeQuery();

            al = new ArrayList(rs.getFetchSize());

            while (rs.next())
            {
                idx = 1;
                plant = new Plant(rs.getLong(idx++));
                plant.setCode(rs.getString(idx++));
                
                empl = new Employee(rs.getLong(idx++));
                empl.setPlant(plant);
                empl.setEmployeeNumber(rs.getLong(idx++));
                empl.setSearchName(rs.getString(idx++));
                empl.setName(rs.getString(idx++));
                empl.setDateActive(rs.getDate(idx++));
                empl.setDateInactive(rs.getDate(idx++));
                
                empl.setEmployeeFunction(new EmployeeFunction(rs.getLong(idx++)));
                empl.getEmployeeFunction().setCode(rs.getString(idx++));
                empl.getEmployeeFunction().setDescription(rs.getString(idx++));
                
               al.add(empl);
               if (justFirstRecord)
                  break;
            }

            if (justFirstRecord && !al.isEmpty())
               return al;

            // The same return rules as in dynamicGetCollection: the diagnostic pass is reached
            // only when a first-record or AllPlants search found nothing.
            if (!justFirstRecord && (!allPlants || !al.isEmpty()))
               return al;

            // A search without column conditions that found nothing returns the empty list here.
            if (sqlWhere == null || sqlWhere.indexOf("EMPLOYEE.EMPLOYEENUMBER = ?") < 0)
               return al;

            // nothing found for the employee number: collect the reasons why
            String errorMsg = "";
            int reasonNotFound = 0;
            Object employeeNumberToSearchFor = null;

            String selectPart = " SELECT PLANT.CODE ";

            String fromPart = " FROM EMPLOYEE, PLANT ";
            String wherePart = " WHERE EMPLOYEE.PLANT_ID = PLANT.PLANT_ID ";

            int noOfCond = sc.getNoConditions();

            StringBuilder sb = new StringBuilder(selectPart);
            for (int i = 0; i < noOfCond; i++)
            {
                if (sc.getField(i).equals("number"))
                    employeeNumberToSearchFor = sc.getConditionForField(sc.getField(i)).value;
                else
                {

                    sb.append(", " + getDBColumnByProperty(sc.getField(i)));
                }
            }
            selectPart = String.valueOf(sb);

    
            if (selectPart.indexOf("EMPLOYEEFUNCTION.CODE") > -1 || selectPart.indexOf("EMPLOYEEFUNCTION.DESCRIPTION") > -1)
            {
                fromPart = fromPart + ", EMPLOYEEFUNCTION ";
                wherePart = wherePart + " and EMPLOYEE.EMPLOYEEFUNCTION_ID = EMPLOYEEFUNCTION.EMPLOYEEFUNCTION_ID ";
            }

            String newestSql = selectPart + " \n" + fromPart + " \n" + wherePart + " \n" +
                          " and " + getDBColumnByProperty("number") + " = ? ";

            // The search's result set and statement are closed before stmt is prepared again for
            // the lookup by number.
            DbUtils.close(rs, stmt);
            stmt = con.prepareStatement(newestSql);
            stmt.setObject(1, employeeNumberToSearchFor);
            rs = stmt.executeQuery();

            if (rs.next())
            {
               int posToTakeObject = 2;
                for (int i = 0; i < noOfCond; i++)
                {
                    if (!sc.getField(i).equals("number"))
                    {
                        Object dbObj = rs.getObject(posToTakeObject);
                        Object wantedObg = sc.getValue(i);

                        if (sc.getField(i).equals("plant_id"))
                        {
                            long dbPlantID = rs.getLong(posToTakeObject);
                            if (dbPlantID != ((Long)wantedObg).longValue())
                                errorMsg += "\n - " + getResourceBundle().getString("msgPDEmployee4") + " " + rs.getString(1);
                        }
                        else if (sc.getField(i).equals("dateactive"))
                        {
                            Date dbDate = rs.getDate(posToTakeObject);
                            if (!realValueMatchWantedValue(sc.getRelOperator(i), sc.getValue(i), dbDate))
                                errorMsg += "\n - " + getResourceBundle().getString("msgPDEmployee2") + " " + dbDate;
                        }
                        else if (sc.getField(i).equals("dateinactive"))
                        {
                            Date dbDate = rs.getDate(posToTakeObject);
                            if (!realValueMatchWantedValue(sc.getRelOperator(i), sc.getValue(i), dbDate))
                                errorMsg += "\n - " + getResourceBundle().getString("msgPDEmployee3") + " " + dbDate;
                        }


                        if (sc.getField(i).equals("FUNCTION"))
                        {
                                if (!wantedObg.equals(dbObj))
                                    errorMsg += "\n - " + getResourceBundle().getString("msgPDEmployee5") + " " + dbObj;
                        }
                        else
                            if (sc.getField(i).equals("FUNCTIONCODE"))
                            {
                                if (!wantedObg.equals(dbObj))
                                    errorMsg += "\n - " + getResourceBundle().getString("msgPDEmployee6") + " " + dbObj;
                            }

                        if (sc.getField(i).equals("FUNCTIONDESC"))
                        {
                                if (!wantedObg.equals(dbObj))
                                    errorMsg += "\n - " + getResourceBundle().getString("msgPDEmployee7") + " " + dbObj;
                        }
                        else
                            if (sc.getField(i).equals("WORKSPOT"))
                            {
                                if (!wantedObg.equals(dbObj))
                                    errorMsg += "\n - " + getResourceBundle().getString("msgPDEmployee8") + " '" + (((Integer)wantedObg).intValue() == 0 ? getResourceBundle().getString("msgPDEmployee10") : getResourceBundle().getString("msgPDEmployee9")) + "'" ;
                            }


                        posToTakeObject++;
                   }
                }

                if (filterForActivePlantAndDialog)
                {
                    String newSql =" select e.plant_id, e.workspot, e.dateactive, e.dateinactive " +
                                     " from employee e " +
                                   " where e.employeenumber = ? ";                          
                    if (stmt2 != null)
                       stmt2.close();
                    stmt2 = con.prepareStatement(newSql); 
                    stmt2.setObject(1, employeeNumberToSearchFor); 
                    rs2 = stmt2.executeQuery();
                    if (rs2.next())
                    {
                        long dbPlant = rs2.getLong(1);
                        int dbWorkspot = rs2.getInt(2);
                        Date dbDateActive = rs2.getDate(3);
                        Date dbDateInactive = rs2.getDate(4);
                        // Workspot 1 exempts an employee from the plant match here as in the SQL
                        // filter, so reason 3 is raised only for an employee of another plant
                        // whose workspot is not 1.
                        if (dbPlant != valuesPlantID && dbWorkspot != 1)
                        {
                           errorMsg += "\n - " + getResourceBundle().getString("msgPDEmployee12");
                           reasonNotFound = ERR_EMPLOYEE_PLANT;
                        }
                        if (ABSUtil.compareSQLDates(valuesDate, dbDateActive) < 0 ||
                            ABSUtil.compareSQLDates(valuesDate, dbDateInactive) >= 0)
                        {
                           errorMsg += "\n - " + getResourceBundle().getString("msgPDEmployee13");
                           reasonNotFound = ERR_EMPLOYEE_DATES;
                        }
                    }
                    
                }

                // check whether the employee's function may use the dialog
                if ((dialogCode != null) || (valuesDialogCode != null))
                {
                    String newSql = 
                    "    select efd.SELECTABLE from EMPLOYEE, EMPLOYEEFUNCTIONDIALOG efd, DIALOGS d \n" +
                    "   where EFD.EMPLOYEEFUNCTION_ID = EMPLOYEE.EMPLOYEEFUNCTION_ID \n" +
                    "         AND efd.dialog_id = d.dialog_id and d.code in( " + checkedDialogCodes(dialogCode == null ? valuesDialogCode : dialogCode) + ") " +
                    "          AND EMPLOYEE.EMPLOYEENUMBER = ? ";
                    if (stmt2 != null)
                       stmt2.close();
                    stmt2 = con.prepareStatement(newSql);  
                    stmt2.setObject(1, employeeNumberToSearchFor);
                    rs2 = stmt2.executeQuery();
                    // Only the first returned row is checked; with several dialog codes in the
                    // list, the row order decides which setting is seen, and no row leaves the
                    // reason unchanged.
                    if (rs2.next() && rs2.getString(1).equals("N"))
                    {    
                      errorMsg += "\n - " + getResourceBundle().getString("msgPDEmployee11");
                      reasonNotFound = ERR_EMPLOYEE_DENIED;
                    }    
                }
            }
                else
                {
                    errorMsg = "\n - " + getResourceBundle().getString("msgPDEmployee1");
                    reasonNotFound = ERR_PLANT_NOT_WORKER;
                }
            throw new WarningException(errorMsg, "", reasonNotFound);

        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            try
            {
               DbUtils.close(rs, stmt);
               if (rs2 != null)
                  rs2.close();
               if (stmt2 != null)
                  stmt2.close();
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }


   @Override
   public ArrayList getRCDrivers(long plantID) throws ServerArchipelException
   {
       // The one-argument form keeps employees that have a mobile device.
       return getRCDrivers(plantID, true);
   }

   @Override
   public ArrayList getRCDrivers(long plantID, boolean includeWebServiceTransfer) throws ServerArchipelException
   {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList al = null;

      try
      {
         // Drivers are matched to route controls by plant and by EMPLOYEENUMBER equal to
         // DRIVERNUMBER, not by employee id; DISTINCT keeps one row per employee when several
         // route controls name the same driver. With includeWebServiceTransfer false, nvl maps a
         // NULL device to 0, so only employees with no device or device 0 are kept.
         String sqlStatement = "select distinct EMPLOYEE_ID, EMPLOYEE.PLANT_ID, EMPLOYEENUMBER, NAME, " +
            "SEARCHNAME, DATEACTIVE, DATEINACTIVE, EMPLOYEE.SYSTEMUSER_ID, EMPLOYEE.TIMESTAMP, EMPLOYEE.PDANUMBER " +
            "from EMPLOYEE, ROUTECONTROL " +
            "where EMPLOYEE.PLANT_ID = ? and " +
            "EMPLOYEE.PLANT_ID = ROUTECONTROL.PLANT_ID and " +
            "EMPLOYEE.EMPLOYEENUMBER = ROUTECONTROL.DRIVERNUMBER " +
                (!includeWebServiceTransfer ? " AND nvl(EMPLOYEE.MOBILEDEVICE_ID, 0) = 0 " : " ") + " ";

         stmt = con.prepareStatement(sqlStatement);
         stmt.setLong(1, plantID);

         rs = stmt.executeQuery();

         al = new ArrayList(rs.getFetchSize());

         while (rs.next())
         {
            Employee empl = new Employee(rs.getLong(1));
            empl.setPlant(new Plant(rs.getLong(2)));
            empl.setEmployeeNumber(rs.getLong(3));
            empl.setName(rs.getString(4));

            empl.setSearchName(rs.getString(5));
            empl.setDateActive(rs.getDate(6));
            empl.setDateInactive(rs.getDate(7));

            empl.setSystemUserID(rs.getLong(8));
            empl.setTimestamp(rs.getTimestamp(9));

            empl.setPDANumber(rs.getInt(10));

            al.add(empl);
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

    
   @Override
   public Employee getRCDriver( Connection con, long rcID) throws ServerArchipelException
   {
      // Uses the connection given by the caller and leaves it open; only the statement and result
      // set are closed. Returns the first employee matching the route control's plant and driver
      // number, or null when no row matches or when ExceptionHandlerServer.handle returns after a
      // failure.
      PreparedStatement stmt = null;
      ResultSet rs = null;
      Employee driver = null;

      try
      {
         String sqlStatement =
"select EMPLOYEE_ID, EMPLOYEE.PLANT_ID, EMPLOYEENUMBER, NAME, SEARCHNAME, DATEACTIVE, \n" +
" DATEINACTIVE, EMPLOYEE.SYSTEMUSER_ID, EMPLOYEE.TIMESTAMP, EMPLOYEE.PDANUMBER \n" +
" from EMPLOYEE, ROUTECONTROL \n" +
" where ROUTECONTROL.ROUTECONTROL_ID = ? and \n" +
"       EMPLOYEE.PLANT_ID = ROUTECONTROL.PLANT_ID and \n" +
"       EMPLOYEE.EMPLOYEENUMBER = ROUTECONTROL.DRIVERNUMBER ";
         stmt = con.prepareStatement(sqlStatement);
         stmt.setLong(1, rcID);
         rs = stmt.executeQuery();

         if ( rs.next() )
         {
            driver = new Employee(rs.getLong(1));
            driver.setPlant(new Plant(rs.getLong(2)));
            driver.setEmployeeNumber(rs.getLong(3));
            driver.setName(rs.getString(4));

            driver.setSearchName(rs.getString(5));
            driver.setDateActive(rs.getDate(6));
            driver.setDateInactive(rs.getDate(7));

            driver.setSystemUserID(rs.getLong(8));
            driver.setTimestamp(rs.getTimestamp(9));

            driver.setPDANumber(rs.getInt(10));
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

      return driver;
   }

   @Override
   public Employee getRCDriver( long rcID) throws ServerArchipelException
   {
       // The same lookup on the transaction's connection.
       return getRCDriver( Transaction.getConnection(), rcID);
   }

   
   /**
     * Return the database column name that corresponds to the property
     * key passed in.
     * @param property the property key.
     * @return the database column name.
     */
   @Override
   public String getDBColumnByProperty(String property)
   {
      // Maps a criteria property to a table-qualified column with case-sensitive comparisons; keys
      // mix lower case such as plant_id and number with upper case such as FUNCTION and WORKSPOT,
      // so the exact spelling matters. The FUNCTION keys name EMPLOYEEFUNCTION columns and
      // mobileDeviceCode names the MD alias, which exist only in queries that join those tables; a
      // property not listed throws IllegalArgumentException, and a null one fails on equals.
      String dbCol;

      if (property.equals("EMPLOYEE_ID"))
         dbCol = "EMPLOYEE.EMPLOYEE_ID";
      else
      if (property.equals("plant_id"))
         dbCol = "EMPLOYEE.PLANT_ID";
      else
      if (property.equals("mobiledevice_id"))
         dbCol = "EMPLOYEE.MOBILEDEVICE_ID";
      else
      if (property.equals("number"))
         dbCol = "EMPLOYEE.EMPLOYEENUMBER";
      else
      if (property.equals("name"))
         dbCol = "EMPLOYEE.NAME";
      else
      if (property.equals("searchname"))
         dbCol = "EMPLOYEE.SEARCHNAME";
      else
      if (property.equals("dateactive"))
         dbCol = "EMPLOYEE.DATEACTIVE";
      else
      if (property.equals("dateinactive"))
         dbCol = "EMPLOYEE.DATEINACTIVE";
      else
      if (property.equals("FUNCTION"))
         dbCol = "EMPLOYEEFUNCTION.EMPLOYEEFUNCTION_ID";
      else
      if (property.equals("FUNCTIONCODE"))
         dbCol = "EMPLOYEEFUNCTION.CODE";
      else
      if (property.equals("FUNCTIONDESC"))
         dbCol = "EMPLOYEEFUNCTION.DESCRIPTION";
      else
      if (property.equals("WORKSPOT"))
         dbCol = "EMPLOYEE.WORKSPOT";
      else 
      if (property.equals("EMPL_PHONENO"))
         dbCol = "EMPLOYEE.PHONENO";
      else
      if (property.equals("EMPL_MOBILENO"))
         dbCol = "EMPLOYEE.MOBILENO";
      else
      if (property.equals("EMPL_FAXNO"))
         dbCol = "EMPLOYEE.FAXNO";
      else
      if (property.equals("EMPL_EMAIL"))
         dbCol = "EMPLOYEE.EMAIL";
      else
      if (property.equals("EMPL_REMARK"))
         dbCol = "EMPLOYEE.REMARK";
      else
          if (property.equals("EMPL_POAPPROVALPINCODE"))
         dbCol = "EMPLOYEE.POAPPROVALPINCODE";
      else 
      if (property.equals("systemuser"))
         dbCol = "EMPLOYEE.SYSTEMUSER_ID";
      else
      if (property.equals("timestamp"))
         dbCol = "EMPLOYEE.TIMESTAMP";
      else
      if (property.equals("mobileDeviceCode"))
         dbCol = "MD.CODE";
      else
      if (property.equals("pdanumber"))
         dbCol = "EMPLOYEE.PDANUMBER";
      else 
         throw (new IllegalArgumentException("Wrong property : " + property));

       return dbCol;
   }

   @Override
   public Plant getPlantForEmployeeAndWorkspot(long plantID, long employeeNumber, int workspotType, long employeeID) throws ServerArchipelException
   {

      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      Plant plant = null;

      try
      {
         // Looks for another employee with the same number, excluding employeeID, and returns the
         // plant of the first match or null. The plant test is added only for plantID > 0 and the
         // workspot test only when workspotType is 0, and the binds follow the same conditions, so
         // with plantID 0 and workspotType 0 the parameters are number, id and 1.
         String sqlStatement =
"select p.plant_id, p.code, p.name \n" +
"from employee e, plant p \n" +
"where e.employeenumber = ? \n" +
"and e.plant_id=p.plant_id \n" +
" and e.employee_id <> ? \n " +
(plantID > 0 ? "      and e.plant_id = ? \n" : "") +
( workspotType ==  0 ? "      and e.workspot = ? " : "");

         stmt = con.prepareStatement(sqlStatement);

         int idx = 1;
         stmt.setLong(idx++, employeeNumber);
         stmt.setLong(idx++, employeeID);
         if (plantID > 0 )
            stmt.setLong(idx++, plantID);
         if ( workspotType ==  0 )
            stmt.setInt(idx++, 1);

         rs = stmt.executeQuery();

         // Only the first row is used; with no ORDER BY, which plant comes back among several
         // matches is not fixed.
         if ( rs.next() )
         {
            idx = 1;
            plant = new Plant(rs.getLong(idx++));
            plant.setCode(rs.getString(idx++));
            plant.setName(rs.getString(idx++));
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

      return plant;
   }

    /**
     * Checks whether an employee exists for the given number and plant
     * @param employeeNumber
     * @param plantID
     * @throws ServerArchipelException
     */
    @Override
    public boolean existsEmployeeForNumberAndPlant(long employeeNumber, long plantID) throws ServerArchipelException
    {
        // Without checkActive, inactive employees count too.
        return existsEmployeeForNumberAndPlant(employeeNumber, plantID, false);
    }

    @Override
    public boolean existsEmployeeForNumberAndPlant(long employeeNumber, long plantID, boolean checkActive) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Plant plant = null;
        try
        {
            // The result is whether at least one row exists; with checkActive the current JVM
            // time, as a java.sql.Date, is bound to both bounds of the half-open active window.
            String sqlStatement =
                 " select 1 " +
                 "   from employee e " +
                 "  where e.employeenumber = ? " +
                 "    and e.plant_id = ? ";

            if (checkActive)
            {
                sqlStatement += " and e.dateactive <= ? and e.dateinactive > ? ";

            }
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, employeeNumber);
            stmt.setLong(idx++, plantID);
            if (checkActive)
            {
                Date sysDate = new Date(System.currentTimeMillis());
                stmt.setDate(idx++, sysDate);
                stmt.setDate(idx++, sysDate);

            }
            rs = stmt.executeQuery();
            return rs.next();
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        // Reached only when the handler returns after an exception; the normal path returns from
        // inside the try.
        return false;
    }

    /** Finds an employee by number, preferring one from the plant of business unit businessUnitID
     * 
     * @param employeeNumber
     * @param businessUnitID
     * @param checkActive
     * @throws ServerArchipelException 
     */
    @Override
    public Employee getEmployeeForNumberAndPlantOfBU(long employeeNumber, long businessUnitID, boolean checkActive) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Employee empl = null;
        try
        {
            // The business unit is loaded first through genericLoadInfo to learn its plant, whose
            // id is bound as the DECODE argument.
            BusinessUnit bu = new BusinessUnit(businessUnitID);
            genericLoadInfo(bu);
            // DECODE yields 0 for employees of that plant and 1 for any other, and ORDER BY 6
            // sorts on that column, so the first row is from the business unit's plant when one
            // exists. For example, with rows in plants 4 and 7 and the unit in plant 7, the plant
            // 7 row is taken; with only the plant 4 row, that one is.
            String sqlStatement =
                 " select e.employee_id, e.employeenumber, e.name, e.poapprovalpincode, e.employeefunction_id, decode(e.plant_id, ?, 0, 1) a " +
                 "   from employee e " +
                 "  where e.employeenumber = ? ";

            if (checkActive)
            {
                sqlStatement += " and e.dateactive <= ? and e.dateinactive > ? ";

            }
            sqlStatement += " order by 6 ";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, bu.getPlant().getID());
            stmt.setLong(idx++, employeeNumber);
            if (checkActive)
            {
                Date sysDate = new Date(System.currentTimeMillis());
                stmt.setDate(idx++, sysDate);
                stmt.setDate(idx++, sysDate);

            }
            rs = stmt.executeQuery();
            // Only id, number, name, decrypted pin and function id are set; plant and dates stay
            // unset on the returned employee.
            if (rs.next())
            {
                empl = new Employee(rs.getLong(1));
               empl.setEmployeeNumber(rs.getLong(2));
                empl.setName(rs.getString(3));
                String poApprovalPincode = ABSCripto.decryptPassword(rs.getString(4));
                if (NULL_PASSWORD.equals(poApprovalPincode))
                  poApprovalPincode = null;
                empl.setPoApprovalPincode(poApprovalPincode);
                empl.setEmployeeFunction(new EmployeeFunction(rs.getLong(5)));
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
        return empl;
    }

    @Override
    public Employee getEmployeeNameNumberDate(long employeeID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // The employee is created before the query, so a returned object always carries the given
        // id; when no row exists its number, name and dates keep their defaults rather than the
        // method returning null.
        Employee empl = new Employee(employeeID);
        try
        {
            String sqlStatement =
                 " select e.employeenumber, e.name, e.dateactive, e.dateinactive " +
                 "   from employee e " +
                 "  where e.employee_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, employeeID);
            rs = stmt.executeQuery();
            if (rs.next())
            {
                empl.setEmployeeNumber(rs.getLong(1));
                empl.setName(rs.getString(2));
                empl.setDateActive(rs.getDate(3));
                empl.setDateInactive(rs.getDate(4));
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
        return empl;
    }
    /**
     * Verify that in a plant exists an employee, that he is active and has the dialog
    * 
    * @param employeeNumber
    * @param plantId
    * @param theDate
    * @param dialogCode
    * @return 
    * -1 no employee exists for the number
    * -2 an employee exists but not for the plant
    * -3 an employee exists for the plant but is not active on the given date
    * -4 an employee exists for the plant but has no rights for the dialog
    * otherwise the employee ID
    * @throws ServerArchipelException
    */
   @Override
   public long checkEmployeeDialog(String employeeNumber, long plantId, Date theDate, String dialogCode) throws ServerArchipelException
   {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      boolean atLeastOne = false;

      try
      {
         // The sixth column is 0 only when the scalar subquery returns N for the employee's
         // function and the dialog; no setting gives NULL, which is not equal to N, so the CASE
         // yields 1 and the dialog counts as allowed.
         String sqlStatement =
               " select e.employee_id, e.plant_id, e.workspot, e.dateactive, e.dateinactive , " +
               "   ( case when 'N' = " +
               "        ( select efd.selectable " +
               "         from employeefunctiondialog efd, dialogs d " +
               "         where efd.employeefunction_id = e.employeefunction_id " +
               "         and d.code = ? and d.dialog_id = efd.dialog_id" +
               "       ) " +
               "      then 0 else 1 end " +
               "   )  from employee e  where e.employeenumber = ?";
         stmt = con.prepareStatement(sqlStatement);
         // The employee number is bound as a String and compared with the employeenumber column by
         // the database.
         stmt.setString(1, dialogCode);
         stmt.setString(2, employeeNumber);
         rs = stmt.executeQuery();

         // Rows of another plant whose workspot is not 1 are skipped; the first qualifying row
         // decides the result, in the order active and allowed, active but denied, inactive.
         // Example: rows in plants 3 and 8, both workspot 0, with plantId 8: the plant 3 row is
         // skipped and the plant 8 row is checked against theDate.
         while( rs.next() )
         {
            atLeastOne = true;
            if (rs.getLong(2) == plantId || rs.getLong(3)  == 1)
            {
                if(ABSUtil.compareSQLDates( theDate, rs.getDate(4)) >= 0 &&
                   ABSUtil.compareSQLDates( theDate, rs.getDate(5)) < 0 )
                {
                    if (rs.getInt(6) == 0)
                       return -4;

                    return rs.getLong(1);
                }
                return -3;
            }
         }
         // Rows found but none qualifying give -2, no row gives -1; the -1 after the finally block
         // is returned only when the exception handler returns.
         if (!atLeastOne)
            return -1;
         else
             return -2;
      }
      catch (Exception e)
      {
         ExceptionHandlerServer.handle(e);
      }
      finally
      {
         DbUtils.close(rs, stmt);
      }

      return -1;
   }

    /**
     * Get language of an employee.
    * 
    * @param employeeID
    */
   @Override
   public Language getEmployeeLanguage(long employeeID) throws ServerArchipelException
   {
      long langID = -1;
      // selectOneColumnGeneric runs this query with the condition on EMP.EMPLOYEE_ID;
      // ABSUtil.toInt is given -1 as fallback, and -1 gives null instead of a Language.
      String sqlString =
            " SELECT P.LANGUAGE_ID " +
            " FROM EMPLOYEE EMP, PLANT P " +
            " WHERE EMP.PLANT_ID = P.PLANT_ID ";
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("EMP.EMPLOYEE_ID", 1,
            Long.valueOf(employeeID), 9);

      langID = ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), -1);

      return  langID != -1 ? new Language(langID) : null;
   }

   /**
    * Set minimal info (number + name) for an employee for packing assistant purposes
    * @param employee 
    */
   @Override
   public void loadMinInfoForPackingAssistant(Employee employee) throws ServerArchipelException
   {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;

      try
      {
         // Fills number and name on the passed employee in place; with no row for its id the
         // object is left unchanged.
         String sqlStatement =
" select e.employeenumber, e.name \n" +
"   from employee e \n" +
"   where e.employee_id = ? ";

         stmt = con.prepareStatement(sqlStatement);
         stmt.setLong(1, employee.getID());

         rs = stmt.executeQuery();

         if ( rs.next() )
         {
            employee.setEmployeeNumber(rs.getLong(1));
            employee.setName(rs.getString(2));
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
   }
    
	/**
     * getting mail address based on employee number and plant
     * @param employeeNumber
     * @param plantID
     * @return account mail address
     * @throws ServerArchipelException
     */
	@Override
	public String getEmployeeEmailAddressForEmpNumberAndPlant(long employeeNumber, long plantID) throws ServerArchipelException
    {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String mailAddress = null;
        
    	try
    	{
	   		// Returns the e-mail of the first row for the number and plant, or null when none
	   		// matches or the column is NULL.
	   		String sqlStatement =
	   				" select e.email\n" +
	   				"  from employee e\n" +
	   				" where e.employeenumber = ?\n" +
	   				"   and e.plant_id = ?\n ";
	         stmt = con.prepareStatement(sqlStatement);
	         int idx = 1;
	         stmt.setLong(idx++, employeeNumber);
	         stmt.setLong(idx++, plantID);
	         rs = stmt.executeQuery();
	         
	         if (rs.next())
	        	 mailAddress = rs.getString(1);
    	}
    	catch (Exception e)
    	{
			ExceptionHandlerServer.handle(e);
		}
    	finally
    	{
            DbUtils.close(rs, stmt);
		}
    	
        return mailAddress;	
	}
    
    @Override
    public ArrayList<Employee> getAllEmployeeForCommissionReport(long plantID,String langCode, Date minDate, Date maxDate) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList employeeList = new ArrayList();
      try
      {
        // Reads distinct number and name pairs from V_COMMISSIONBYSALESPERSON for one plant and
        // language code, both date bounds inclusive; the Employee objects carry only number and
        // name, no id. The list exists before the query, so nothing found gives an empty list.
        String sqlStatement  = 
"SELECT DISTINCT V_COMM.EMPLOYEENUMBER,\n" +
"                V_COMM.EMPLOYEENAME\n" +
"  FROM V_COMMISSIONBYSALESPERSON V_COMM\n" +
" WHERE ((V_COMM.PLANT_ID = ?))\n" +
"   AND ((V_COMM.LANGUAGE_CODE = ?))\n" +
"   AND ((V_COMM.ARTRANSACTIONDATE >= ?) AND (V_COMM.ARTRANSACTIONDATE <= ?))\n";
       stmt = con.prepareStatement(sqlStatement);
       
       int idx = 1;
       stmt.setLong(idx++, plantID);
       stmt.setString(idx++,langCode);
       stmt.setDate(idx++,minDate);
       stmt.setDate(idx++,maxDate);
       
       rs = stmt.executeQuery();
       
       while(rs.next())
       {
           Employee empl = new Employee();
           empl.setEmployeeNumber(rs.getLong(1));
           empl.setName(rs.getString(2));
           employeeList.add(empl);
       }
      }
      catch(Exception e)
      {
          ExceptionHandlerServer.handle(e);
      }
      finally
      {
          DbUtils.close(rs, stmt);
      }
      return employeeList;
    }

    @Override
    public List<Employee> getReliefDriversForExportToPDA(RouteControl routeControl) throws SQLException
    {
        // Takes the route control's plant and driving date, so the relief drivers returned are
        // those active on that day.
        return getAllReliefDriversForExportToPDA(routeControl.getPlant().getID(), routeControl.getDrivingDate());
    }

    @Override
    public List<Employee> getAllReliefDriversForExportToPDA(Plant plant) throws SQLException
    {
        // The current JVM time is the reference date here.
        return getAllReliefDriversForExportToPDA(plant.getID(), new Date(System.currentTimeMillis()));
    }

    private List<Employee> getAllReliefDriversForExportToPDA(long plantID, Date date) throws SQLException
    {
        List<Employee> employees = new ArrayList<Employee>();
        Connection con = Transaction.getConnection();
        // Relief drivers are employees flagged Y that belong to the plant or have workspot 1, and
        // whose half-open active window contains the date.
        String sql = "select e.employee_id, e.employeenumber, e.name\n" +
            "  from employee e\n" +
            " where ((e.plant_id = ?) or\n" +
            "       (e.workspot = 1))\n" +
            "   and e.reliefdriver = 'Y'\n" +
            "   and e.dateactive <= ?\n" +
            "   and e.dateinactive > ?";
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Employee emp = null;
        // No catch here: an SQLException goes to the caller, unlike most methods of this class,
        // while the finally block still closes the statement.
        try
        {
            stmt =con.prepareStatement( sql);
            stmt.setLong(1,plantID);
            stmt.setDate(2,date);
            stmt.setDate(3,date);

            rs = stmt.executeQuery();
            while(rs.next())
            {
                emp = new Employee(rs.getLong(1));
                emp.setEmployeeNumber(rs.getLong(2));
                emp.setName(rs.getString(3));
                employees.add(emp);
            }
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
      return employees;
    }

    @Override
    public Employee getEmployeeForSystemUser(long systemUserID) throws ServerArchipelException
    {
        Employee employee = null;
        Connection con = Transaction.getConnection();

        // Follows SYSTEMUSER.EMPLOYEE_ID to the employee; a system user without a linked employee
        // gives null.
        String sql = " SELECT EM.EMPLOYEE_ID, EM.EMPLOYEENUMBER, EM.NAME \n" +
                "  FROM EMPLOYEE EM, SYSTEMUSER SU \n" +
                " WHERE EM.EMPLOYEE_ID = SU.EMPLOYEE_ID \n" +
                "   AND SU.SYSTEMUSER_ID = ? ";
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt =con.prepareStatement( sql);
            stmt.setLong(1,systemUserID);
            rs = stmt.executeQuery();
            if(rs.next())
            {
                employee = new Employee(rs.getLong(1));
                employee.setEmployeeNumber(rs.getLong(2));
                employee.setName(rs.getString(3));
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
        return employee;
    }

    /**
     * Finds a driver for a specific route
     *
     * @param routeID The route ID
     * @return employee that is driver for route
     * @throws ServerArchipelException
     *
     */
    @Override
    public Employee getDriverForRoute(long routeID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Employee driver = null;
        try
        {
            // The driver is the route's DRIVER_ID and must also belong to the route's plant; a
            // driver of another plant yields null.
            String sqlStatement = "select E.EMPLOYEE_ID, E.PLANT_ID, E.EMPLOYEENUMBER, E.NAME, E.SEARCHNAME " +
                "from EMPLOYEE E, ROUTE R " +
                "where R.ROUTE_ID = ? and " +
                "      E.PLANT_ID = R.PLANT_ID and " +
                "      E.EMPLOYEE_ID = R.DRIVER_ID";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routeID);

            rs = stmt.executeQuery();
            if (rs.next())
            {
                driver = new Employee(rs.getLong(1));
                driver.setPlant(new Plant(rs.getLong(2)));
                driver.setEmployeeNumber(rs.getLong(3));
                driver.setName(rs.getString(4));
                driver.setSearchName(rs.getString(5));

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

        return driver;
    }

   @Override
   public void updateEmployeeToInactive(long employeeID) throws ServerArchipelException
   {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      try
      {
         // dateinactive takes the database's sysdate while timestamp comes from the JVM clock and
         // systemuser_id from getSysUserID; the active-window tests elsewhere then compare against
         // this new end date. An unknown id updates nothing and raises nothing.
         String sqlStatement =
            " update employee\n" +
            "   set dateinactive = sysdate, timestamp = ?, systemuser_id = ?\n" +
            " where employee_id = ?";
         stmt = con.prepareStatement(sqlStatement);
         int idx = 1;
         stmt.setTimestamp(idx++,new java.sql.Timestamp(System.currentTimeMillis()));
         stmt.setLong(idx++, getSysUserID());
         stmt.setLong(idx++, employeeID);
         stmt.executeUpdate();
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

    @Override
    public Employee getEmployeeForReliefDriverAndPlant(long reliefDriverNumber, long plantID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Employee empl = null;
        try
        {
            // Returns id and number of the first employee with this number at the plant, or null;
            // the relief driver flag is not tested.
            String sqlStatement =
                 " select e.employee_id, e.employeenumber  " +
                 "   from employee e " +
                 "  where e.employeenumber = ? " +
                 "    and e.plant_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, reliefDriverNumber);
            stmt.setLong(idx++, plantID);
            rs = stmt.executeQuery();
            if (rs.next())
            {
                empl = new Employee(rs.getLong(1));
                empl.setEmployeeNumber(rs.getLong(2));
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
        return empl;
    }

    @Override
    public Employee getServiceEmployeeForCustomer(long customerID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Employee empl = null;
        try
        {
            // The subquery takes the customer's SERVICEEMPLOYEE_ID; a customer without one, or no
            // customer with the id, gives no row and a null result.
            String sqlStatement =
                 " select E.EMPLOYEE_ID, E.EMAIL, E.NAME " +
                 " from EMPLOYEE E where E.EMPLOYEE_ID = " +
                    "(select C.SERVICEEMPLOYEE_ID from CUSTOMER C where C.CUSTOMER_ID = ?)";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (rs.next())
            {
                empl = new Employee(rs.getLong(1));
                empl.setEmail(rs.getString(2));
                empl.setName(rs.getString(3));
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
        return empl;
    }

   /**
    * Finds employees by partial name
    *
    * @param partialName
    * @return employee list
    * @throws ServerArchipelException
    *
    */
   @Override
   public ArrayList<DTOEmployee> getEmployeesByName(String partialName) throws ServerArchipelException
   {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList<DTOEmployee> result = new ArrayList<DTOEmployee>();

      try
      {
         // Only the stored name is upper-cased, so the argument must already be upper case to
         // match letters, and LIKE wildcards in it keep their meaning. Function description and
         // plant name come from scalar subqueries, so an employee whose function or plant row is
         // missing is still listed, with null there.
         String sqlStatement = "select E.EMPLOYEE_ID, " +
            "       E.EMPLOYEENUMBER, " +
            "       E.NAME, " +
            "       (select EF.DESCRIPTION " +
            "          from EMPLOYEEFUNCTION EF " +
            "         where EF.EMPLOYEEFUNCTION_ID = E.EMPLOYEEFUNCTION_ID), " +
            "       (select P.NAME from PLANT P where P.PLANT_ID = E.PLANT_ID) " +
            "  from EMPLOYEE E " +
            " where UPPER(E.NAME) like '%'||?||'%'";
         stmt = con.prepareStatement(sqlStatement);
         stmt.setString(1, partialName);

         rs = stmt.executeQuery();

         while (rs.next())
         {
            int index = 1;
            DTOEmployee employee = new DTOEmployee(rs.getLong(index++));
            employee.setNumber(rs.getLong(index++));
            employee.setName(rs.getString(index++));
            employee.setFunctionDesc(rs.getString(index++));
            employee.setPlantName(rs.getString(index++));

            result.add(employee);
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

      return result;
   }

   /**
    * Accepts only a comma separated list of single-quoted literals, a quote inside a literal being
    * doubled, as in 'A','B''C'; anything else, or null, throws IllegalArgumentException. The list
    * is concatenated into the IN ( ) text instead of bound, so only this shape is let through.
    */
   private static String checkedDialogCodes(String dialogCodes)
   {
      if (dialogCodes == null || !DIALOG_CODE_LIST.matcher(dialogCodes).matches())
         throw new IllegalArgumentException("Wrong dialog code : " + dialogCodes);
      return dialogCodes;
   }

   /**
    * Accepts one column name of letters, digits, _, $, # and dots, optionally followed by ASC or
    * DESC in any case, with whitespace around: PLANT.CODE desc passes, PLANT.CODE, NAME throws
    * IllegalArgumentException, and a null argument fails in the matcher with NullPointerException.
    */
   private static String checkedOrderByColumn(String orderByColumn)
   {
      if (!ORDER_BY_COLUMN.matcher(orderByColumn).matches())
         throw new IllegalArgumentException("Wrong order by column : " + orderByColumn);
      return orderByColumn;
   }

}
