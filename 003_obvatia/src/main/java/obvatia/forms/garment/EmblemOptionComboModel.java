package obvatia.forms.garment;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.util.ABSResourceBundle;

/********************************************************************************
 * This is the actual model containing the potential values for this option
 * combo. It instructs the JABSOptionsComboBox what values to use in the
 * combo box.
 *******************************************************************************/
public class EmblemOptionComboModel extends ABSRBBtnGroupModel{

  /**
   * Text for the options comes from the Wearer resource bundle.
   */
  ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");


  public EmblemOptionComboModel(){
    // Stored values run from 1 to 7 with no 0, and they are indexed separately from the array
    // slots 0 to 6. A change to a value alters what gets saved for the choice.
    this.optionValues = new int[7];
    this.optionText = new String[7];
    this.optionValues[0] = 1;
    this.optionText[0] = res.getString("lblFirstNameOnly");
    this.optionValues[1] = 2;
    this.optionText[1] = res.getString("lblLastNameOnly");
    this.optionValues[2] = 3;
    this.optionText[2] = res.getString("lblFirstAndLast");
    this.optionValues[3] = 4;
    this.optionText[3] = res.getString("lblLastAndFirst") ;
    this.optionValues[4] = 5;
    this.optionText[4] = res.getString("lblFirstLetterAndLastName");
    this.optionValues[5] = 6;
    this.optionText[5] = res.getString("lblFirstLetterAndFirstName");
    this.optionValues[6] = 7;
    this.optionText[6] = res.getString("lblManual");
  }

  /**
   * Column 0 is the numeric value and column 1 the label; this must agree with getValueAt below.
   */
  public Class getColumnClass(int col){
    switch(col){
      case 0:
        return Integer.class;
      case 1:
        return String.class;
      default:
        return null;
    }
  }

  /**
   * pure virtual method to allow classes overriding ABSRBBtnGroupModel to specify the implementation
   * of the JABSOptionsComboBox to use.
   */
  public JABSOptionsComboBox createComboBox() {
    return new MyComboBox(new MyTableModel(){
      public int getColumnCount(){
        return 2;
      }

      public Object getValueAt(int row, int col) {
        // A missing row object gives null for every column, not an exception.
        MyOption poCodeDescription = (MyOption)getObjectAt(row);
        if(poCodeDescription == null)
          return null;
        switch(col){
          case 0:
            return poCodeDescription.getValue();
          case 1:
            return poCodeDescription.getText();
        default:
          return null;
        }
      }
    });
  }
}
