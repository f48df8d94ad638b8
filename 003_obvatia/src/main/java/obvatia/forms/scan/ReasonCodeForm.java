/*
 * Data entry panel showing reason codes, and customer reason codes when that table exists, in a
 * JReasonCodes presentation. Construction focuses the first field, loads the tables, sets the
 * title and enters modify mode; the other hooks are empty.
 */
package obvatia.forms.scan;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class ReasonCodeForm extends JDataEntryPanel {
  ABSResourceBundle res = ABSResourceBundle.getBundle("ReasonCode_Res");
  protected JReasonCodes presentation;
  
  public ReasonCodeForm(Frame f) {
		this(0, f);
	}

  public ReasonCodeForm(int accessType, Frame f) {
      super(accessType, f, "", false);
      presentation.setFocusOnFirstField();
      presentation.getTabReasonCodeTable().populate();
      // The customer table is loaded only when the presentation supplies one.
      if (presentation.getTabCustomerReasonCodeTable() != null)
          presentation.getTabCustomerReasonCodeTable().populate();
      setTitle(res.getString("Title"));
      // Modify mode is entered only when a presentation object exists.
      if (absPresentationObject != null) {
        actionModify();
      }
  
  }

  @Override
  protected JABSPresentationObject createPresentationObject() {
      presentation = new JReasonCodes();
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
