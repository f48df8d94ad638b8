/*
 * Survey score entry panel that hands its field work to a JSurveyScore presentation object, which
 * createPresentationObject creates and keeps in a field. Saving asks the presentation to prepare
 * and to update the customer survey type date before the base save. Cancelling clears the current
 * object and sets mode 3. Modifying disables some fields unless the access level is 1.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;

import java.awt.Frame;

public class ScoreCardEntryForm extends JDataEntryPanel {
  private JSurveyScore presentation;

  public ScoreCardEntryForm(Frame f) {
    // Defaults the access type to 0.
    this(0, f);
  }

  public ScoreCardEntryForm(int AccessType, Frame f) {
    super(AccessType, f, "", 2);
    setTitle("Survey Score Entry");
  }

  protected JABSPresentationObject createPresentationObject() {
    presentation = new JSurveyScore();
    return presentation;
  }

  public void enableKeyFields() {
    // presentation is null until createPresentationObject has run, so calling this earlier throws
    // a NullPointerException.
    presentation.enableKeyFields();
  }

  public void firstKeyFieldGetFocus() {
  }

  public void firstModifiableFieldGetFocus() {
  }

  protected void actionEnterPressed() {
    // do nothing
  }

  public PersistentObject getParentObject() {
    return null;
  }

  public void clearAllFields() {
    // do nothing
  }

  public void actionCancel() {
    // Nothing is reset when canChangeRecord refuses.
    if (canChangeRecord()) {
    absPresentationObject.setCurrentObject(null);
     absPresentationObject.setMode(3);
    clearAllFields();
    presentation.cancel();
    }
  }

  public void actionModify() {
    super.actionModify();

    if (this.getAccessLevel() != 1) {
      presentation.disableSomeFields();
    }
  }

  public boolean actionSave() {
    // A failed preparation ends the save here, so neither the date update nor the base save runs.
    if (!presentation.prepare4Save()) {
      return false;
    }    

    presentation.updateCustomerSurveyTypeDate();

    return super.actionSave();
  }
}
