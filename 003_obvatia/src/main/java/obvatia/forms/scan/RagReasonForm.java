/*
 * Data entry panel showing rag reasons, and customer rag reasons when that table exists, in a
 * JRagReasons presentation. Construction focuses the first field, loads the tables, sets the title
 * and enters modify mode; the other hooks are empty.
 */
package obvatia.forms.scan;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class RagReasonForm extends JDataEntryPanel {
  private transient ABSResourceBundle res =
  ABSResourceBundle.getBundle("RagReason_Res");
  protected JRagReasons presentation;

  //*********************************************************************************
  // Constructors & Initialization
  //*********************************************************************************
  public RagReasonForm(Frame f) {
    this(0, f);
  }

  public RagReasonForm(int accessType, Frame f) {
      super(accessType, f, "", false);
      // Relies on presentation having been set by createPresentationObject, since this constructor
      // never assigns it.
      presentation.setFocusOnFirstField();
      presentation.getTabRagReasonTable().populate();
      // The customer table is optional, so it is loaded only when the presentation provides one.
      if (presentation.getTabCustomerRagReasonTable() != null)
          presentation.getTabCustomerRagReasonTable().populate();

      setTitle(res.getString("Title"));
      // Modify mode is entered only when a presentation object exists.
      if (absPresentationObject != null) {
        actionModify();
      }
  
  }

  @Override
  protected JABSPresentationObject createPresentationObject() {
      presentation = new JRagReasons();
      presentation.setParentPresentationObject(this);
      return presentation;
  }

  @Override
  protected void actionEnterPressed() { }

  @Override
  public void firstKeyFieldGetFocus() { }

  @Override
  public void enableKeyFields() { }

  @Override
  public void firstModifiableFieldGetFocus() { }

}
