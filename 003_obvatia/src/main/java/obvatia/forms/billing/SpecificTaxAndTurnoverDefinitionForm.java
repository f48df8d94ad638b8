/*
 * Data entry panel for customer-specific tax and turnover definitions, usable only when the server
 * setting TAXDEFINITION is EU. Choosing a customer in the presentation's srfCustomer field fires
 * actionEnterPressed. That call loads the customer into the presentation or, when none is
 * selected, shows a blank one with the modifying buttons disabled. The tab selected in the
 * presentation's main panel decides which table getTableToExport returns.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Customer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SpecificTaxAndTurnoverDefinitionForm extends JDataEntryPanel
{

    JSpecificTaxAndTurnoverDefinition presentation;

    public SpecificTaxAndTurnoverDefinitionForm(Frame f) throws Exception {
    	this(0, f);
		
    }

    public SpecificTaxAndTurnoverDefinitionForm(int accessType, Frame f) throws Exception {
		
	super(accessType, f, "", false);
	
  	boolean taxdefinition_eu=false; 
  	try {
		// If reading the setting fails, or it is null and equals throws, the error is reported and
		// the flag stays false. The constructor then still throws below.
		taxdefinition_eu = (ProxyAppServer.getInstance().getStringSettingValue("TAXDEFINITION")).equals("EU");
	}
	catch (Exception e) {
		ExceptionHandler.handle(e);
	}
  	
	if (taxdefinition_eu == false) 
		throw new Exception("Form is available only for TAXDEFINITION = EU ."); 
    }
    
    
    protected void actionEnterPressed()
    {
          try
          {
               Customer po = presentation.srfCustomer.getSelectedCustomer();

               if(po == null)
               {
                    // With no customer selected, a fresh Customer with default values is shown and
                    // the modifying buttons stay disabled.
                    presentation.setCurrentObject(new Customer());
	                presentation.fillDefaultValues();
                    disableModifyingButtons();
                    return;
               }
               presentation.setCurrentObject(po);
               actionAfterLoad();
          }
          catch(Exception e)
          {
               // Errors while loading are reported, reset the fields to defaults and disable modifying buttons.
               ExceptionHandler.handle(e);
               // The fields are reset to defaults even though the customer may already have been
               // set on the presentation before the failure.
               presentation.fillDefaultValues();
               disableModifyingButtons();
          }
    }
    
    protected JABSPresentationObject createPresentationObject()
    {
    	presentation = new JSpecificTaxAndTurnoverDefinition();
        presentation.setParentPresentationObject(this);
        // Every action on the customer field, such as a new selection, reloads the presentation
        // through actionEnterPressed.
        presentation.srfCustomer.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent ae)
        	{actionEnterPressed();}});
        return presentation;
    }
    
    public void firstKeyFieldGetFocus()
    {
      // The null checks let this run before createPresentationObject has built the presentation.
      if(presentation != null && presentation.srfCustomer != null){   
          presentation.srfCustomer.selectDefaultValue();      
      }
    } 
    
    public void enableKeyFields()
    {
      presentation.srfCustomer.setEnabled(true);
    }

    public void firstModifiableFieldGetFocus()
    {
    }
    
    public JABSTablePanel getTableToExport()
    {
    	// Tabs 0 to 3 map to productsTable, weighingsTable, specialChargesTable and
    	// invLineTypeTable. Any other index gives null.
    	switch(presentation.mainPanel.getSelectedIndex()){
    		case 0:
    			return presentation.productsTable;
    		case 1:
    			return presentation.weighingsTable;
    		case 2:
    			return presentation.specialChargesTable;
    		case 3:
    			return presentation.invLineTypeTable;
    		default:
    			return null;
    	}
    }    
}
