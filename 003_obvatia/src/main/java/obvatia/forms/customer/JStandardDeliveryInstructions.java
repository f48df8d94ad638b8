/*
 * Edits one StandardDeliveryAmntDetails of a parent line: item number, quantity and instruction
 * text. mapScreenToObject also stamps the day from JStandardDeliveryHistory.dayNumber and the
 * parent line, then calls validateQuantities. That check sums the quantities in myModel and sets
 * the public flags isValidated and enableAdd for the hosting table to read. setMyModel must be
 * called beforehand, or the check lets everything through.
 */
package obvatia.forms.customer;

import obvatia.bl.AmountPerDay;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.StandardDeliveryAmntDetails;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTextField;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import java.awt.BorderLayout;

/**
 * One delivery instruction of a day of a standard delivery line: the quantities of a day's
 * instructions together may not exceed the day's delivery amount; once they reach it, no further
 * instruction can be added.
 */
public class JStandardDeliveryInstructions extends JABSPresentationObject {

  /** set when an instruction was added, changed or removed since the line was last saved */
  public static boolean isChanged = false;

  /**
   * Both flags start true and stay true until a quantity check with a known day amount and a model
   * sets them.
   */
  public boolean isValidated = true;
  public boolean enableAdd = true;
  JABSTextField txtDeliveryInstructions;

  private ABSResourceBundle res;
  private JABSNumberTextField txtItemNumber;
  private JABSNumberTextField txtQuantity;
  private StandardDeliveryLine parentLine;
  private IABSTableModel myModel;
  private StandardDeliveryAmntDetailsTable myTable;

  public JStandardDeliveryInstructions(StandardDeliveryLine parentLine) {
    this.parentLine = parentLine;
    setCurrentObject(new StandardDeliveryAmntDetails());
  }

  public void setMyModel(IABSTableModel myModel) {
    this.myModel = myModel;
  }

  public void setMyTable(StandardDeliveryAmntDetailsTable myTable) {
    this.myTable = myTable;
  }

  protected void jbInit() {
    res = ABSResourceBundle.getBundle("StandardDeliveryAmntDetails_Res");
    txtItemNumber = new JABSNumberTextField(6);
    txtQuantity = new JABSNumberTextField(6);
    txtDeliveryInstructions = new JABSTextField(40);
    ABSGridBagPanel panel = new ABSGridBagPanel();
    panel.addComponent(new JLabel(res.getString("lblItemNumber")), 1, 1);
    panel.addComponent(txtItemNumber, 1, 2);
    panel.addComponent(new JLabel(res.getString("lblQuantity")), 2, 1);
    panel.addComponent(txtQuantity, 2, 2);
    panel.addComponent(new JLabel(res.getString("lblInstructions")), 3, 1);
    panel.addComponent(txtDeliveryInstructions, 3, 2);
    setLayout(new BorderLayout());
    add(panel, BorderLayout.CENTER);
  }

  protected void mapObjectToScreen(PersistentObject po) {
    StandardDeliveryAmntDetails details = (StandardDeliveryAmntDetails) po;
    txtItemNumber.setValue(details.getItemNumber());
    txtQuantity.setValue(details.getQuantity());
    txtDeliveryInstructions.setText(details.getInstructions());
  }

  protected void mapScreenToObject(PersistentObject po) {
    StandardDeliveryAmntDetails details = (StandardDeliveryAmntDetails) po;
    details.setItemNumber((int) txtItemNumber.getValue());
    details.setQuantity((int) txtQuantity.getValue());
    details.setInstructions(txtDeliveryInstructions.getText());
    // The instruction takes whichever day window was opened or activated last.
    details.setDayID(JStandardDeliveryHistory.dayNumber);
    details.setStandardDeliveryLine(parentLine);
    validateQuantities(details);
  }

  /** Sets isValidated and enableAdd from the sum of the day's quantities against the day's amount. */
  private void validateQuantities(StandardDeliveryAmntDetails edited) {
    // -1 stands for "day not found". If several amounts match, the last one wins.
    int dayAmount = -1;
    if (parentLine != null && parentLine.getAllAmounts() != null)
      for (AmountPerDay amount : parentLine.getAllAmounts())
        if (amount.getID() == JStandardDeliveryHistory.dayNumber)
          dayAmount = amount.getAmount();
    // With an unknown day or no model, nothing is checked and both flags allow saving and adding.
    if (dayAmount < 0 || myModel == null) {
      isValidated = true;
      enableAdd = true;
      return;
    }
    // The sum starts with the edited quantity and adds every other row in the model.
    int sum = edited.getQuantity();
    for (int row = 0; row < myModel.getRowCount(); row++) {
      Object other = myModel.getObjectAt(row);
      // Skipping the edited object and the current object keeps a row being edited from counting
      // twice, with its old and its new quantity.
      if (other != edited && other != getCurrentObject())
        sum += ((StandardDeliveryAmntDetails) other).getQuantity();
    }
    // For example, with a day amount of 10 and other rows summing to 6, a quantity of 4 gives 10:
    // the row is valid but enableAdd is false. A quantity of 5 gives 11, which is invalid and
    // shows the message.
    isValidated = sum <= dayAmount;
    enableAdd = sum < dayAmount;
    if (!isValidated)
      JOptionPane.showMessageDialog(this, res.getString("msgQuantityExceeded"));
  }
}
