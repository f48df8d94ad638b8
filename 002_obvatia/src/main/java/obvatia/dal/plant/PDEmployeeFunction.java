package obvatia.dal.plant;

import obvatia.bl.plant.Employee;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.EmployeeFunctionAuth;
import obvatia.bl.plant.EmployeeFunctionDialogs;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public class PDEmployeeFunction extends PersistenceDelegate<EmployeeFunction> implements IPDEmployeeFunction {

  public PDEmployeeFunction() {
    CREATE = 
        "insert into EMPLOYEEFUNCTION "+
        "(EMPLOYEEFUNCTION_ID, CODE, DESCRIPTION, ACTIVE, " +
        "systemuser_id, timestamp) " +
        "values (?, ?, ?, ?, ?, ?)";

    LOAD = 
        "select EMPLOYEEFUNCTION_ID, CODE, DESCRIPTION, ACTIVE, "+
        "systemuser_id, timestamp " +
        "from EMPLOYEEFUNCTION " +
        "where EMPLOYEEFUNCTION_ID = ? ";

    STORE = 
        "update EMPLOYEEFUNCTION "+
        "set CODE = ?, DESCRIPTION = ?, ACTIVE = ?, " +
        "systemuser_id = ?, timestamp = ?   "+
        "where EMPLOYEEFUNCTION_ID = ?";

    REMOVE = "delete from EMPLOYEEFUNCTION "+
             "where EMPLOYEEFUNCTION_ID = ?";
  }

  @Override
  public long create(PreparedStatement stmt, EmployeeFunction obj, long sysUserID) throws Exception {
    EmployeeFunction ef = (EmployeeFunction) obj;
    long id = 0;
    // The id is taken from the table's sequence before binding, so the caller receives the same id
    // that is written to the row.
    id = getTableNextID(Transaction.getConnection(), "EMPLOYEEFUNCTION");
    int idx=1;
    stmt.setLong(idx++, id);
    stmt.setString(idx++, ef.getCode());
    stmt.setString(idx++, ef.getDescription());
    // ACTIVE is stored as "Y" or "N"; loading treats anything other than "Y", including null, as
    // inactive.
    stmt.setString(idx++, ef.isActive() ? "Y" : "N");
    stmt.setLong(idx++, sysUserID);      
    // The timestamp is always the server's current time, not the value held by the object.
    stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
    stmt.execute();
    return id;
  }

  @Override
  public void store(PreparedStatement stmt, EmployeeFunction obj, long sysUserID) throws Exception {
    EmployeeFunction ef = (EmployeeFunction) obj;
    int idx = 1;
    stmt.setString(idx++, ef.getCode());
    stmt.setString(idx++, ef.getDescription());
    stmt.setString(idx++, ef.isActive() ? "Y" : "N");
    stmt.setLong(idx++, sysUserID);      
    stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
    // The id is bound last because the where clause follows the five set columns in STORE.
    stmt.setLong(idx++, obj.getID());
    int rowCount = stmt.executeUpdate();
    // No matched row means the function was deleted or never stored; this is reported as no data
    // found instead of silently succeeding.
    if ( rowCount == 0 ) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }

  }

  @Override
  public void loadInfo(PreparedStatement stmt, EmployeeFunction obj) throws Exception {
    EmployeeFunction ef = (EmployeeFunction) obj;
    int idx = 1;
    stmt.setLong(idx++, ef.getID());
    ResultSet rs = null;
    try {
      rs = stmt.executeQuery();
      if (rs.next()){
        idx = 1;
        ef.setID(rs.getLong(idx++));
        ef.setCode(rs.getString(idx++));
        ef.setDescription(rs.getString(idx++));
        ef.setActive("Y".equals( rs.getString(idx++)));
        ef.setSystemUserID(rs.getLong(idx++));
        ef.setTimestamp(rs.getTimestamp(idx++));
      } else {
        // A missing row is raised as no data found so callers can tell it apart from other SQL
        // errors.
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
    } finally {
      DbUtils.close(rs);
    }
  }
  
  @Override
  public void actionsAfterCreatePO(EmployeeFunction ef) throws ServerArchipelException {
    // Runs after the function row is inserted, so each authorization can reference the new
    // function id.
    if (ef.getEmployeeFunctionAuthorizations() != null && ef.getEmployeeFunctionAuthorizations().size() > 0 ) {
      Iterator it = ef.getEmployeeFunctionAuthorizations().iterator();
      EmployeeFunctionAuth efa;
      while (it.hasNext()) {
        efa = (EmployeeFunctionAuth) it.next();
        genericCreate(efa);
      }
    }
  }
  
  @Override
  public void actionsAfterStorePO(EmployeeFunction ef) throws ServerArchipelException {
    // Only stores existing authorizations; entries removed from the list are not deleted here, and
    // new ones are not created here.
    if (ef.getEmployeeFunctionAuthorizations() != null && ef.getEmployeeFunctionAuthorizations().size() > 0 ) {
      Iterator it = ef.getEmployeeFunctionAuthorizations().iterator();
      EmployeeFunctionAuth efa;
      while (it.hasNext()) {
        efa = (EmployeeFunctionAuth) it.next();
        genericStore(efa);
      }
    }
  }
  
  /**
   * load the {@link obvatia.bl.plant.EmployeeFunctionDialogs EmployeeFunctionDialogs} object related to
   * the the given {@link obvatia.bl.plant.EmployeeFunction EmployeeFunction}.
   * @param obj the given {@link obvatia.bl.plant.EmployeeFunction EmployeeFunction}
   *
   * @throws ServerArchipelException
   */
  @Override
  public void loadDetails(EmployeeFunction obj)  throws ServerArchipelException {
    super.loadDetails(obj);
    EmployeeFunction ef = (EmployeeFunction) obj;
    SelectionCriteria scDlg = new SelectionCriteria();
    // Dialogs are matched on EMPLOYEEFUNCTION_ID while authorizations below use the property name
    // "employeefunction"; each string must match what its own class's column lookup accepts.
    scDlg.addCondition( "EMPLOYEEFUNCTION_ID", 1, Long.valueOf(ef.getID()), 9);
    ef.setEmployeeFunctionDialogs(genericGetAll(scDlg, EmployeeFunctionDialogs.class));
    // Related employees are loaded without the active filter, so inactive employees are included.
    ef.setRelatedEmployees(getRelatedEmployees(ef.getID()));
    // Load EmployeeFunctionAuths
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("employeefunction", 1, Long.valueOf(ef.getID()), 9);
    ef.setEmployeeFunctionAuthorizations( genericGetAll(sc, EmployeeFunctionAuth.class) );
        
        
  }

  
  /**
   * get the collection of {@link obvatia.bl.plant.EmployeeFunction EmployeeFunction}
   *  populated by {@link obvatia.bl.plant.EmployeeFunction EmployeeFunction}
   *  which satisfing the given {@link obvatia.util.SelectionCriteria SelectionCriteria}
   * <p><b>Warning:</b> The result will not contain the related {@link EmployeeFunctionDialogs EmployeeFunctionDialogs}.
   * @param sc the given {@link obvatia.util.SelectionCriteria SelectionCriteria}
   * @return a collection (of {@link obvatia.bl.plant.EmployeeFunction EmployeeFunction}).
   *
   * @throws ServerArchipelException
   */
  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // Without the flags, neither dialogs nor related employees are loaded.
    return getCollection(sc, false);
  }
  
  /**
   * get the collection of {@link obvatia.bl.plant.EmployeeFunction EmployeeFunction}
   *  populated by {@link obvatia.bl.plant.EmployeeFunction EmployeeFunction}
   *  which satisfing the given {@link obvatia.util.SelectionCriteria SelectionCriteria}.
   * The related {@link EmployeeFunctionDialogs EmployeeFunctionDialogs} will be 
   * included in the resulting collection (if they are requested in the parameter passed).
   * @param sc the given {@link obvatia.util.SelectionCriteria SelectionCriteria}
   * @param loadDialogs if <code>true</code> the related {@link EmployeeFunctionDialogs EmployeeFunctionDialogs} will be loaded
   * @return a collection (of {@link obvatia.bl.plant.EmployeeFunction EmployeeFunction}).
   *
   * @throws ServerArchipelException
   */
  public ArrayList getCollection(SelectionCriteria sc, boolean loadDialogs) throws ServerArchipelException {
    return getCollection(sc, loadDialogs, false);
  }
  
  /**
   * get the collection of {@link obvatia.bl.plant.EmployeeFunction EmployeeFunction}
   *  populated by {@link obvatia.bl.plant.EmployeeFunction EmployeeFunction}
   *  which satisfing the given {@link obvatia.util.SelectionCriteria SelectionCriteria}.
   * The related {@link EmployeeFunctionDialogs EmployeeFunctionDialogs} will be 
   * included in the resulting collection (if they are requested in the parameter passed).
   * @param sc the given {@link obvatia.util.SelectionCriteria SelectionCriteria}
   * @param loadDialogs if <code>true</code> the related {@link EmployeeFunctionDialogs EmployeeFunctionDialogs} will be loaded
   * @param loadRelatedEmployees if <code>true</code> the related {@link obvatia.bl.plant.Employee Employee} will be loaded
   * @return a collection (of {@link obvatia.bl.plant.EmployeeFunction EmployeeFunction}).
   *
   * @throws ServerArchipelException
   */
  public ArrayList getCollection(SelectionCriteria sc, boolean loadDialogs, boolean loadRelatedEmployees) throws ServerArchipelException {
    Connection con = obvatia.dal.Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    try {
      String sqlStatement =  
      "select EMPLOYEEFUNCTION.EMPLOYEEFUNCTION_ID, EMPLOYEEFUNCTION.CODE, EMPLOYEEFUNCTION.DESCRIPTION, EMPLOYEEFUNCTION.ACTIVE, \n"+
      "       EMPLOYEEFUNCTION.systemuser_id, EMPLOYEEFUNCTION.timestamp \n"+
      "FROM EMPLOYEEFUNCTION \n"+
      "where 0 = 0 ";
  
      String sqlWhere = getSQLWhere( sc);
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }
      sqlStatement = sqlStatement + " ORDER BY CODE ";
    
      stmt = (PreparedStatement)con.prepareStatement( sqlStatement);
      // Variables are bound only when a where clause was added; with no criteria the statement has
      // no placeholders.
      if (sqlWhere != null){
        doBindVariables( stmt, sc );
      }
      
      rs = stmt.executeQuery();
      EmployeeFunction ef = null;
      // The fetch size is only a capacity hint for the list; it does not limit how many rows are
      // read.
      al = new ArrayList(rs.getFetchSize());
      int idx = 1;
      SelectionCriteria scDlg = null;
      while (rs.next()){
        idx = 1;
        ef = new EmployeeFunction(rs.getLong(idx++));
        ef.setCode(rs.getString(idx++));
        ef.setDescription(rs.getString(idx++));
        ef.setActive("Y".equals( rs.getString(idx++)));
        ef.setSystemUserID(rs.getLong(idx++));
        ef.setTimestamp(rs.getTimestamp(idx++));
        // Each requested detail load runs one extra query per row, so loading dialogs and
        // employees for n functions costs up to 2n additional queries.
        if (loadDialogs) {
          scDlg = new SelectionCriteria();
          scDlg.addCondition( "EMPLOYEEFUNCTION_ID", 1, Long.valueOf(ef.getID()), 9);
          ef.setEmployeeFunctionDialogs(genericGetAll(scDlg, EmployeeFunctionDialogs.class));            
        }
        if (loadRelatedEmployees) {
          ef.setRelatedEmployees(getRelatedEmployees(ef.getID()));
        }
        al.add( ef );
      }
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);

      // If the handler returns instead of throwing, the caller gets the rows read so far, or null
      // if the failure came before the list was created.
      return al;
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }

  @Override
  public String getDBColumnByProperty(String property) {
    // Only these three property names can be used in selection criteria or sorting; any other
    // name, including lower-case spellings, raises IllegalArgumentException.
    if (property.equals("CODE")) return "EMPLOYEEFUNCTION.CODE";
    if (property.equals("ACTIVE")) return "EMPLOYEEFUNCTION.ACTIVE";
    if (property.equals("DESCRIPTION")) return "EMPLOYEEFUNCTION.DESCRIPTION";
    throw new IllegalArgumentException("Wrong property : " + property);
  }

  /**
   * returns all {@link obvatia.bl.plant.Employee Employee} related to the given fucntion
   * @param employeeFunctionID id of the function
   * @return list of {@link obvatia.bl.plant.Employee Employee}
   * @throws ServerArchipelException
   */
  @Override
  public ArrayList getRelatedEmployees(long employeeFunctionID) throws ServerArchipelException {
    return getRelatedEmployees(employeeFunctionID, false);
  }
  
  /**
   * returns related {@link obvatia.bl.plant.Employee Employee} to the given function
   * @param employeeFunctionID id of the function
   * @param onlyActiveEmployees if <code>true</code> just the active {@link obvatia.bl.plant.Employee Employee} will be loaded
   * @return list of {@link obvatia.bl.plant.Employee Employee}
   * @throws ServerArchipelException
   */
  @Override
  public ArrayList getRelatedEmployees(long employeeFunctionID, boolean onlyActiveEmployees) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList all = null;
    
    try {
      // The same date bounds both ends, so an employee counts as active on the day dateactive
      // equals today but not on the day dateinactive equals today.
      Date cDate = new Date(Calendar.getInstance().getTimeInMillis());
      String sqlStatement =
          "select e.employee_id, e.plant_id, p.code, p.name \n"+
          "from employee e, plant p \n"+ 
          "where e.employeefunction_id = ? \n"+ 
          "      and e.plant_id = p.plant_id \n"+
          (onlyActiveEmployees ? " and e.dateactive <= ? and e.dateinactive > ? " : " ") +
          " \n"+ 
          "order by e.employeenumber "; 
          
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      // The function id is always the first placeholder, before the optional date bounds.
      stmt.setLong(idx++, employeeFunctionID );
      if (onlyActiveEmployees) {
        stmt.setDate(idx++, cDate);
        stmt.setDate(idx++, cDate);
      }

      Employee e = null;
      rs = stmt.executeQuery();
      while (rs.next()){
        idx = 1;
        e = new Employee( rs.getLong(idx++) );
        // Loads the full employee record first; the plant set on the next lines then replaces
        // whatever plant that load put there with one built from this query's columns.
        genericLoadInfo(e);
        e.setPlant(new Plant(rs.getLong(idx++)));
        e.getPlant().setCode(rs.getString(idx++));
        e.getPlant().setName(rs.getString(idx++));
        // Returns null, not an empty list, when the function has no employees or when the query
        // fails and the handler does not throw.
        if ( all == null ) {
          all = new ArrayList();
        }
        all.add(e);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return all;
  }



}
