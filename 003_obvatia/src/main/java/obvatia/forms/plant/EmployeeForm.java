/*
 * A data-entry panel that holds the employee and employee-function tables through an
 * EmployeeFormPresentationObject.
 */
package obvatia.forms.plant;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class EmployeeForm extends JDataEntryPanel
{

  private ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");
  private EmployeeFormPresentationObject presentation;
  public EmployeeForm(Frame f)
  {
    // Without an access level, the form is opened with access level 0.
    this(0,f);
  }
  public EmployeeForm(int access,Frame f)
  {
    super(access,f, "", false);
    setTitle(res.getString("formTitle"));
  }

  protected void actionEnterPressed()
  {
  }

  protected JABSPresentationObject createPresentationObject()
  {
    // The reference is kept so enableKeyFields can reach the tables; that call depends on this
    // method having run first.
    presentation=new EmployeeFormPresentationObject();
    presentation.setParentPresentationObject(this);
    return presentation;
  }

  public void firstKeyFieldGetFocus()
  {
  }

  public void enableKeyFields()
  {
    presentation.populateTable();
  }

  public void firstModifiableFieldGetFocus()
  {
  }
  
}
