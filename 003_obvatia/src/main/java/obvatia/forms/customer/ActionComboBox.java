/*
 * Combo box of inventory-action labels whose choices depend on an action code passed to refresh.
 * Each refresh clears and refills one shared ArrayList and hands it to a one-column model that
 * shows each entry as its string. Codes 1 to 4 offer all four actions, 5 and 6 offer actions 2 and
 * 3, 7 offers only action 4, 8 offers actions 1 and 3, and 9 offers actions 1 and 2. Any other
 * code leaves the list empty.
 */
package obvatia.forms.customer;

import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;

import java.util.ArrayList;

public class ActionComboBox extends JABSComboBox{
  private ActionComboModel sdTableModel;
  ArrayList data = null;
  public ActionComboBox() {
    this(new ActionComboModel());
  }

  public ActionComboBox(ABSPOTableModel sdTableModel){
    super(sdTableModel);
    // The model must be an ActionComboModel, or this cast throws ClassCastException.
    this.sdTableModel = (ActionComboModel)sdTableModel;
  }

  public static ActionComboBox createComboBox(){
    ActionComboModel sdTableModel = new ActionComboModel();
    return new ActionComboBox(sdTableModel);
  }

  public void refresh(int action) {
    if(data == null){
      data = new ArrayList();
    }else{
      data.clear();
    }
    // These are separate if statements, but no code matches more than one, so each call produces
    // exactly one of the option sets.
    if( action == 1 || action == 2 || action == 3 || action == 4 ){
      data.add("1 - No action");
      data.add("2 - Adjust Nominal / Circulating inventory");
      data.add("3 - Adjust Real inventory");
      data.add("4 - Adjust Both inventories");
    }
    if( action == 7 ){
      data.add("4 - Adjust Both inventories");
    }
    if( action == 5 || action == 6 ){
      data.add("2 - Adjust Nominal / Circulating inventory");
      data.add("3 - Adjust Real inventory");
    }
    if( action == 8 ){
      data.add("1 - No action");
      data.add("3 - Adjust Real inventory");
    }
    if( action == 9 ){
      data.add("1 - No action");
      data.add("2 - Adjust Nominal / Circulating inventory");
    }

    sdTableModel.setDataArray(data);
  }

  private static class ActionComboModel extends ABSPOTableModel  {

    public int getColumnCount() {
      return 1;
    }

    public String getColumnName(int col) {
      switch(col){
        case 0:
          return "Action";
        default:
          return null;
      }
    }

    /**
     * Each row object is the label string itself; a null row object gives null.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
      String obj = (String) getObjectAt(rowIndex);
      if(obj == null)
        return null;
      return obj;
    }
  }
}
