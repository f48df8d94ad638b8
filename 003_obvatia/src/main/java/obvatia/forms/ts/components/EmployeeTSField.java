package obvatia.forms.ts.components;

import obvatia.forms.ts.TSUtils;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPasswordField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;
import java.sql.Date;

import javax.swing.JTextField;

 /**
 * Panel for selection of employee in TS clients.
 * 
 * 
 */
public class EmployeeTSField extends ABSGridBagPanel {

  /** The Constant NOT_EXIST. */
  private static final int NOT_EXIST = -1;

  /** The Constant NOT_WORKING_IN_PLANT. */
  private static final int NOT_WORKING_IN_PLANT = -2;

  /** The Constant INACTIVE. */
  private static final int INACTIVE = -3;

  /** The Constant NOT_ALLOWED_IN_DIALOG. */
  private static final int NOT_ALLOWED_IN_DIALOG = -4;

  /** The dialog code used in the checkEmployee function. */
  private String dialogCode;

  /**
   * Holds -1 until a search succeeds; the lookup also returns negative error codes.
   */
  private long employeeID;

  /** The resource bundle used for getting texts. */
  private ABSResourceBundle res;

  private JABSPasswordField txtEmployee;

  /**
   * Instantiates a new employee TS field.
   *
   * @param dialogCode - the dialog code
   */
  public EmployeeTSField(String dialogCode) {
    this.dialogCode = dialogCode;
    init();
  }

  private void init() {
    initializeComponents();
    addComponents();
  }

  private void initializeComponents() {
    res = ABSResourceBundle.getBundle("PackingNoteOverviewTS_Res");
    txtEmployee = new JABSPasswordField();
    // Input is limited to six characters.
    txtEmployee.setNoOfChars(6);
    txtEmployee.setColumns(6);
    txtEmployee.setPreferredSize(new Dimension(360, 60));
    txtEmployee.setFont(TSUtils.FIELD_PREFERRED_FONT);
    employeeID = -1;
  }

  private void addComponents() {

    addComponent(txtEmployee, 1, 2);
  }

  /**
   * Check employee ID. If it is invalid show the error message and reset the
   * input field
   *
   * @param employeeID the employee ID
   */
  private void checkEmployeeID(long employeeID) {
    String message = null;

    // The negative results come from checkEmployeeDialog; each has its own message.
    if (employeeID == NOT_EXIST) {
      message = res.getString("msgEmpNotExist");
    } else if (employeeID == NOT_WORKING_IN_PLANT) {
      message = res.getString("msgEmpNotInPlant");
    } else if (employeeID == INACTIVE) {
      message = res.getString("msgEmpInactive");
    } else if (employeeID == NOT_ALLOWED_IN_DIALOG) {
      message = res.getString("msgEmpNotAllowed");
    }
    if (message != null) {
      TSUtils.showErrorMessageForTS(this, message);
      // After an error the ID goes back to -1, so isEmployeeSelected returns false.
      resetField();
    }
  }

  /**
   * Gets the employee ID from input.
   *
   * @param employeeInput - the employee input
   * @return the employee ID from input
   */
  private long getEmployeeIDFromInput(String employeeInput) {
    // If the call throws, the exception is handled and -1 is returned, which is reported as not
    // existing.
    long eID = -1;
    Date currentDate = new Date(System.currentTimeMillis());
    try {
      // The check is made for the current plant and today's date against this field's dialog code.
      eID = ProxyAppServer.getInstance().getPlantMgr().checkEmployeeDialog(employeeInput, ABSSettings.getCurrentBusinessUnit().getPlant().getID(),
              ABSUtil.fromDateToLong(currentDate), dialogCode);
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }
    return eID;
  }

  /**
   * Reset field.
   */
  private void resetField() {
    employeeID = -1;
    txtEmployee.clearField();
  }


  public JTextField getInputTextField() {
    return txtEmployee;
  }

  /**
   * Gets the selected employee ID.
   *
   * @return the selected employee ID
   */
  public long getSelectedEmployeeID() {
    return employeeID;
  }

  
  /**
   * Check if the selected employee has the rights in the current dialog.
   */
  public void searchAction() {
    employeeID = getEmployeeIDFromInput(txtEmployee.getText());
    checkEmployeeID(employeeID);
  }
  
  /**
   * Check if an employee is selected.
   *
   * @return true, if the employee selected
   */
  public boolean isEmployeeSelected() {
    // It also needs a non-empty field, so text cleared after a search counts as no selection.
    return employeeID > 0 && !txtEmployee.getText().equals("");
  }
}
