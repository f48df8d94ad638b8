/*
 * Container form for the data warehouse settings, built around one JDataWarehouseSettings
 * presentation object held in presentation. Giving focus to the first key field puts that object
 * into its initial mode.
 */
package obvatia.forms.applicationaccess;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class DataWarehouseSettingsForm extends JDataEntryPanel {

  protected JDataWarehouseSettings presentation;
  ABSResourceBundle res = ABSResourceBundle.getBundle(
      "DataWarehouseSettings_Res");


  public DataWarehouseSettingsForm(Frame f) {
    this(0, f);
  }

  public DataWarehouseSettingsForm(int accessType, Frame f) {
    super(accessType, f, "", false);
    setTitle(res.getString("txtTitle"));
  }

  protected void actionEnterPressed() {
    //EMPTY
  }

  protected JABSPresentationObject createPresentationObject() {
    presentation = new JDataWarehouseSettings();
    presentation.setParentPresentationObject(this);
    return presentation;
  }

  public void firstKeyFieldGetFocus() {
    // presentation is set only in createPresentationObject, so that method must have run before
    // this call.
    presentation.setInitialMode();
  }

  public void enableKeyFields() {
  }

  public void firstModifiableFieldGetFocus() {
  }
}
