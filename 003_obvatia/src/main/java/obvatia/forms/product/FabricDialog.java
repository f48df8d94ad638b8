package obvatia.forms.product;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Data entry dialog for a fabric.
 * 
 */
public final class FabricDialog extends JDataEntryDialog {
  /**
   * Field initializers run after the superclass constructor returns. res is therefore ready at
   * line 657, but not for anything the superclass constructor calls.
   */
  ABSResourceBundle res = ABSResourceBundle.getBundle("Fabric_Res");

  /**
   * Creates the dialog.
   * 
   * @param accessLevel
   *          the access level
   * @param myModel
   *          the model
   */
  public FabricDialog(int accessLevel, IABSTableModel myModel) throws Exception {
    super(accessLevel, myModel);
    setTitleForm(res.getString("titleFabric"));
  }

  /**
   * @see obvatia.swing.JDataEntryDialog#createPresentationObject()
   */
  protected JABSPresentationObject createPresentationObject() {
    // Each call returns a new instance.
    return new JFabric();
  }
}
