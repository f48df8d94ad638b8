/*
 * Combo box offering three fixed access-right choices, with labels taken from the
 * AccessRightsList_Res bundle. The constructor fills the model through refresh, and createComboBox
 * pairs a new RightComboModel with a new box.
 */
package obvatia.forms.applicationaccess;

import obvatia.swing.JABSComboBox;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class RightComboBox extends JABSComboBox{
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("AccessRightsList_Res");
    public RightComboModel model;

    public RightComboBox(RightComboModel model) {
        super(model);
        // Assigned before refresh, which writes into it.
        this.model = model;
        refresh();
    }
    public static RightComboBox createComboBox(){
        RightComboModel ccTableModel = new RightComboModel();
        RightComboBox cmb = new RightComboBox(ccTableModel);
        return cmb;
    }
	public void refresh(){
      // The entries appear in the order they are added here.
      ArrayList<Right> rightsList = new ArrayList<Right>();
        Right right = new Right(res.getString("FullAccessAllModes"));
        rightsList.add(right);
        right = new Right(res.getString("ReadOnlyModifyFullAccessAdd"));
        rightsList.add(right);

        right = new Right(res.getString("NotVisibleAllModes"));
        rightsList.add(right);

		try{
			model.setDataArray(rightsList);
		}catch(Exception ex){
			ExceptionHandler.handle(ex);
			// If the model rejects the list, the error is reported and the combo is left empty.
			model.removeAllRows();
		}
	}
}
