/*
 * Form shell for budget definitions. JDataEntryPanel obtains its content through
 * createPresentationObject, which creates a CustomerBudgetDefinitionFormPresObject and links it
 * back to this form. The focus and key-field hooks then forward to that object, so they only work
 * once it exists.
 */
package obvatia.forms.customer;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

/**
 * Data entry form for customer budget definitions.
 */
public class CustomerBudgetDefinitionForm extends JDataEntryPanel {
  private ABSResourceBundle res = ABSResourceBundle.getBundle(
    "CustomerBudgetDefinition_Res");

  private CustomerBudgetDefinitionFormPresObject presentation;

  public CustomerBudgetDefinitionForm(Frame f) {
    // With no access type given, 0 is passed.
    this(0,f);
  }

  public CustomerBudgetDefinitionForm(int accessType,Frame f) {
    super(accessType,f,"",false);
    setTitle(res.getString("formTitle"));
  }

  protected void actionEnterPressed() {
  }

  protected JABSPresentationObject createPresentationObject() {
    presentation = new CustomerBudgetDefinitionFormPresObject();
    presentation.setParentPresentationObject(this);
    return presentation;
  }

  public void firstKeyFieldGetFocus() {
    presentation.setFocusOnFirstField();
  }
  
  public void enableKeyFields() {
    presentation.enableKeyFields();
  }
  
  public void firstModifiableFieldGetFocus(){
  }
}
