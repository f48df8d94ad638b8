/*
 * Edits customer-specific prices and discounts for one customer chosen in the presentation's
 * customer selector. Picking a customer fires an action that loads the customer's currency. If the
 * plant has the master account module, it also reloads the full customer, then shows it in
 * JPriceListPerCustomer. Three dialog flags record open price-list-priority, repair and discount
 * dialogs, so setCustomerSelectionEnabled keeps the selector locked until all are closed. fromPLPC
 * stops enableKeyFields and setCustomerSelectionEnabled from enabling the selector, and
 * getTableToExport maps the selected tab pair to its table.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PriceListPerCustomerForm extends JDataEntryPanel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
    JPriceListPerCustomer presentation;

    /**
     * Each flag is true while its dialog has disabled customer selection; only
     * setCustomerSelectionEnabled and the constructors change them.
     */
    private boolean dialogPriceListPrioritiesOpenned;
    private boolean dialogPriceListRepairOpenned;
    private boolean dialogDiscountListOpenned;
    /**
     * Whether the current plant has the master account management module; decides whether
     * actionEnterPressed reloads the full customer.
     */
    private boolean hasMASTERACCOUNTMANAGEMENT;

    public boolean fromPLPC;

    private Customer lastCustomer;
    
    public PriceListPerCustomerForm(Frame f) {
        this(0, f);
        dialogPriceListPrioritiesOpenned = false;
        dialogPriceListRepairOpenned = false;
        dialogDiscountListOpenned = false;
    }
    
    public PriceListPerCustomerForm(int accessType, Frame f) {
    	this(accessType, f, false);
    }

    public PriceListPerCustomerForm(int accessType, Frame f, boolean fromPLPC){
        super(accessType,f,"",false);
        setTitle(res.getString("titleCustomerSpecificPrices"));
        this.fromPLPC = fromPLPC;

        // All flags start false, so no dialog is holding the customer selector locked.
        dialogPriceListPrioritiesOpenned = false;
        dialogPriceListRepairOpenned = false;
        dialogDiscountListOpenned = false;

        // Any exception while resolving the plant or querying modules counts as the module being
        // absent.
        try {
            hasMASTERACCOUNTMANAGEMENT
                = ProxyAppServer.getInstance().hasModule
                (ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MASTERACCOUNTMANAGEMENT");
        } catch (Exception e){
            hasMASTERACCOUNTMANAGEMENT = false;
        }

    }

    public void enabledExtendedRadioButtons(){
        if (presentation == null) return;
        presentation.enabledExtendedRadioButtons();
    }

  protected void actionEnterPressed(){
	  try{
		  Customer po = presentation.srfCustomer.getSelectedCustomer();
		  // Compares by reference, so firing the action again with the same selected object does
		  // nothing; lastCustomer is updated before loading and cleared again if the load fails,
		  // so a failed load can be retried for the same object.
		  if(lastCustomer == po) return;
		  lastCustomer = po;
		  if(po != null){
			  // The currency is fetched by ID before any reload and then set on whichever object
			  // is shown, so a reloaded customer also carries it.
			  Currency currency =
                  ProxyAppServer.getInstance().getCustomerMgr().getCustomerCurrency(po.getID());
			  if(hasMASTERACCOUNTMANAGEMENT){
				  // If the full load fails, the error is reported and the object taken from the
				  // selector is used unchanged.
				  try{
					  po = (Customer)
						  ProxyAppServer.getInstance().getCustomerMgr().
						  genericLoad(po.getID(), Customer.class);
				  }catch(Exception e){
					  ExceptionHandler.handle(e);
				  }
			  }
			  po.setCurrency(currency);
			  presentation.setCurrentObject(po);
			  actionAfterLoad();
			  enabledExtendedRadioButtons();
		  } else {
			  // With no selection the form shows an empty Customer with default values and
			  // modifying is disabled.
			  presentation.setCurrentObject(new Customer());
			  presentation.fillDefaultValues();
			  disableModifyingButtons();
		  }
	  } catch (Exception e){
		  // Any other failure clears lastCustomer and resets the form to the same empty state as a
		  // null selection.
		  lastCustomer = null;
		  ExceptionHandler.handle(e);
		  presentation.setCurrentObject(new Customer());
		  presentation.fillDefaultValues();
		  disableModifyingButtons();
	  }
  }

  protected JABSPresentationObject createPresentationObject(){
      presentation = new JPriceListPerCustomer();
      presentation.setParentPresentationObject(this);
      // Every action from the customer selector runs a load through actionEnterPressed.
      presentation.srfCustomer.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e){
              actionEnterPressed();
          }
      });
      return presentation;
  }

  public void firstKeyFieldGetFocus(){
    // Selects the selector's default only when both presentation and selector exist; otherwise
    // nothing happens.
    if(presentation != null)
        if(presentation.srfCustomer != null)
            presentation.srfCustomer.selectDefaultValue();
        else return;
    else return;
  }

  public void firstModifiableFieldGetFocus(){
  }

    public void enableKeyFields() {
        if (presentation == null) return;
        if (presentation.srfCustomer == null) return;
        
        // With fromPLPC the selector's enabled state is left alone, but the radio buttons are
        // still updated.
        if(!fromPLPC)
        	presentation.srfCustomer.setEnabled(true);
        
        presentation.enabledExtendedRadioButtons();
    }

    public JABSTablePanel getTableToExport() {
        // Indices follow the tab order of the presentation's panels: main tab 0 is prices, any
        // other main tab is discounts. Example: prices tab 3 returns the replacement price table,
        // and an index outside the listed cases returns null.
        if (presentation.mainPanel.getSelectedIndex()==0) {
            switch (presentation.pricesPanel.getSelectedIndex()) {
                case 0: return presentation.priceListPrioritiesTable;
                case 1: return presentation.customerWashPriceTable;
                case 2: return presentation.customerRentPriceTable;
                case 3: return presentation.customerReplacementPriceTable;
                case 4: return presentation.customerSalesPriceTable;
                case 5: return presentation.customerWeightPriceTable;
                case 6: return presentation.emblemTemplateLinePriceTable;
                case 7: return presentation.customerRepairPriceTable;
                default: return null;
            }
        } else {
            switch (presentation.discountsPanel.getSelectedIndex()) {
                case 0: return presentation.discountListPrioritiesTable;
                case 1: return presentation.customerWashDiscountTable;
                case 2: return presentation.customerRentDiscountTable;
                case 3: return presentation.customerWeightDiscountTable;
                default: return null;
            }
        }
    }

    public void setCustomerSelectionEnabled(boolean p_value, int p_dialogType) {
        if (presentation != null) {
            // dialog types: 1 = price list priorities, 2 = price repair, 3 = discounts
            switch (p_dialogType) {
                case 1:
                    dialogPriceListPrioritiesOpenned = !p_value; break;
                case 2:
                    dialogPriceListRepairOpenned = !p_value; break;
                case 3:
                    dialogDiscountListOpenned = !p_value; break;
            }
            // Disabling always applies, but enabling only happens once no dialog flag is set, and
            // fromPLPC keeps it disabled. Example: dialogs 1 and 3 open, so both flags are true;
            // closing dialog 1 clears its flag, but dialog 3 keeps the selector disabled until it
            // closes too. An unknown dialog type changes no flag.
            if (
                    !p_value
                || (
                    p_value
                    && !dialogPriceListPrioritiesOpenned
                    && !dialogPriceListRepairOpenned
                    && !dialogDiscountListOpenned
                )
            )
                presentation.srfCustomer.setEnabled(p_value && !fromPLPC);
        }
    }

    public boolean setCustomer(boolean p_select, Customer p_cust) {
        if(presentation != null && presentation.srfCustomer != null){
            // Returns false when the selector already holds a customer equal to p_cust, or when
            // the presentation or selector is missing.
            if(presentation.srfCustomer.getSelectedCustomer() != null
            && (presentation.srfCustomer.getSelectedCustomer() == null
            || presentation.srfCustomer.getSelectedCustomer().equals(p_cust)))
                return false;
        } else {
            return false;
        }
        // p_cust's number, used as a code, must resolve in the selector; otherwise nothing changes
        // and false is returned.
        if (presentation.srfCustomer.getPersistentObjectForCode(String.valueOf(p_cust.getNumber())) == null)
            return false;
        // On success the customer is set and the selector enabled according to p_select,
        // regardless of fromPLPC.
        presentation.srfCustomer.setPersistentObject(p_cust);
        presentation.srfCustomer.setEnabled(p_select);
        return true;
    }
}
