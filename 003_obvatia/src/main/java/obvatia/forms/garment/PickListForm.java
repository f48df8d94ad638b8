/*
 * Hosts a JPickList presentation in a data entry panel that has no key fields, focus handling or
 * export table. Its enter action is empty, so the constructor's call to actionEnterPressed does
 * nothing unless a subclass overrides it.
 */
package obvatia.forms.garment;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;

import java.awt.Frame;

public class PickListForm extends JDataEntryPanel {

  JPickList presentation;

  public PickListForm(Frame f) {
    this(0, f);
  }

  public PickListForm(int accessType, Frame f) {
    super(accessType, f, "", false);
    actionEnterPressed();
  }

  public JABSTablePanel getTableToExport() {
    return null;
  }


  protected void actionEnterPressed() {
  }

  protected JABSPresentationObject createPresentationObject() {
    presentation = new JPickList();
    presentation.setParentPresentationObject(this);
    return presentation;
  }

  public void firstKeyFieldGetFocus() {
  }

  public void enableKeyFields() {
  }

  public void firstModifiableFieldGetFocus() {
  }

}
