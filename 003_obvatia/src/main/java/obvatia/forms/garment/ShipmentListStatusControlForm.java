/*
 * Hosts a JShipmentListStatusControl as a data entry panel. Key-field and focus hooks are empty.
 * setFocusFields fills default values and refreshes table permissions after the superclass setup,
 * and export is handed to the presentation.
 */
package obvatia.forms.garment;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;

import java.awt.Frame;

public class ShipmentListStatusControlForm extends JDataEntryPanel {

  protected JShipmentListStatusControl presentation;

  public ShipmentListStatusControlForm(Frame f) {
    // The frame-only constructor uses access type 0.
    this(0, f);
  }

  public ShipmentListStatusControlForm(int accessType, Frame f) {
    super(accessType, f, "", false);
    // actionEnterPressed is empty here, so this call does nothing unless a subclass overrides it.
    actionEnterPressed();
  }

  protected JABSPresentationObject createPresentationObject() {
    // Kept in a field so setFocusFields and getTableToExport can reach it.
    presentation = new JShipmentListStatusControl();
    presentation.setParentPresentationObject(this);
    return presentation;
  }

  public void enableKeyFields() {}
  public void firstKeyFieldGetFocus() {}
  public void firstModifiableFieldGetFocus() {}

  protected void actionEnterPressed() {}

  public void setFocusFields() {
    super.setFocusFields();

    presentation.fillDefaultValues();
    presentation.refreshTablePermissions();
  }

  public JABSTablePanel getTableToExport() {
    if (presentation != null) {
      return presentation.getTableToExport();
    } else {
      // Null when the presentation has not been created yet.
      return null;
    }
  }

}
