/*
 * A data-entry panel that hosts a FlagFormPresentationObject. It creates the presentation object,
 * links it back to itself, gives it the panel's access level and passes key-field enabling on to
 * it. After the base initialization it lets the presentation finish its setup. The Enter and focus
 * hooks are left empty.
 */
package obvatia.forms.garment;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class FlagForm
    extends JDataEntryPanel {

  private ABSResourceBundle res = ABSResourceBundle.getBundle("Flag_Res");

  private FlagFormPresentationObject presentation;

  public FlagForm(Frame f) {
    // Access type 0 is the default when only a frame is given.
    this(0, f);
  }

  public FlagForm(int accessType, Frame f) {
    super(accessType, f, "", false);
    setTitle(res.getString("formTitle"));
  }

  protected JABSPresentationObject createPresentationObject() {
    presentation = new FlagFormPresentationObject();
    presentation.setParentPresentationObject(this);
    presentation.setAccessLevel(getAccessLevel());
    return presentation;
  }

  public void enableKeyFields() {
    presentation.enableKeyFields();
  }

  protected void actionEnterPressed() {
    //do Nothing
  }

  public void firstKeyFieldGetFocus() {
    //do Nothing
  }

  public void firstModifiableFieldGetFocus() {
    //do Nothing
  }

  protected void jbInit() {
    super.jbInit();

    // Guarded because presentation is assigned only once createPresentationObject has run.
    if (presentation != null) {
      presentation.actionsAfterInit();
    }
  }
}
