package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

/**
 * Container for two tabbed tables; load, store, create and remove are no-ops because the tables
 * save their own rows.
 */
public class EmployeeFormPresentationObject extends JABSPresentationObject
{

  private ABSResourceBundle res;
  private EmployeeTable employeeTable;
  private EmployeeFunctionTable employeeFunctionTable;

  public int getMode()
  {
    return 2;
  }

  /**
   * The form stays in modify mode, as getMode tells, whatever mode its panel sets (it starts in inquiry mode): its
   * tables take the form's access level and save their own rows.
   */
  public void setMode(int mode)
  {
    super.setMode(getMode());
  }

  protected void mapObjectToScreen(PersistentObject po)
  {
  }

  protected void mapScreenToObject(PersistentObject po)
  {
  }

  public PersistentObject load(long oID)
  {
    return null;
  }

  public void store()
  {
  }

  public void create()
  {
  }

  public void remove()
  {
  }

  protected void initialize()
  {
    // The bundle and the tables must exist before jbInit adds the tabs, so initialize runs first.
    res = ABSResourceBundle.getBundle("Employee_Res");
    employeeTable=new EmployeeTable(this);
    employeeFunctionTable=new EmployeeFunctionTable(this);
  }

  void populateTable()
  {
    employeeTable.populate();
    employeeFunctionTable.populate();
  }

  protected void jbInit()
  {
    initialize();
    setLayout(new BorderLayout());
    JTabbedPane pnlEmployeeGroup=new JTabbedPane();
    pnlEmployeeGroup.addTab(res.getString("employeeTabTitle"), employeeTable );
    pnlEmployeeGroup.addTab(res.getString("employeeFunctionTabTitle"), employeeFunctionTable );
    add(pnlEmployeeGroup,BorderLayout.CENTER);
  }

}
