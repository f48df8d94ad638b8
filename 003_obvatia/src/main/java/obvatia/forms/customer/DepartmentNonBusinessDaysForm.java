/*
 * Non-business-days form tied to one department, built with mode 3 and the caller's access level.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Department;

public class DepartmentNonBusinessDaysForm extends NonBusinessDaysForm
{
  public DepartmentNonBusinessDaysForm(int accessLevel, Department department)
  {
    super(3);
    setParentPO(department);
    setAccessLevel(accessLevel);
  }
}
