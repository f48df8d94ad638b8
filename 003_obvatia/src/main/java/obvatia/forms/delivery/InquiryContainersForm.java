/*
 * Data-entry panel for container inquiries whose content is a JInquiryContainers presentation
 * linked back to this panel. The one-argument constructor uses access type 0 and an empty title,
 * and when a presentation object exists the panel switches to modify mode at once. The key and
 * focus hooks do nothing because the panel has no key or modifiable fields.
 */
package obvatia.forms.delivery;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class InquiryContainersForm extends JDataEntryPanel {

  ABSResourceBundle res;

  public InquiryContainersForm(Frame f) {
    this(0, f);
  }

  public InquiryContainersForm(int accessType, Frame f) {
    super(accessType, f, "", false);

    res = ABSResourceBundle.getBundle("Container_Res");

    if (absPresentationObject != null)
      actionModify();
  }

  @Override
  protected JABSPresentationObject createPresentationObject() {
    JInquiryContainers presentation = new JInquiryContainers();
    // The back link lets the presentation reach this panel as its parent.
    presentation.setParentPresentationObject(this);
    return presentation;
  }

  @Override
  protected void actionEnterPressed() {
  }

  @Override
  public void firstKeyFieldGetFocus() {
    //No keyfields present
  }

  @Override
  public void enableKeyFields() {
    //No keyfields present
  }

  @Override
  public void firstModifiableFieldGetFocus() {
    //No modifiable field present
  }

}
