/*
 * Shows a selection dialog for the excess-charged report and runs that report on a background
 * thread. initializeMainPanel builds and places these widgets: a From/To business-unit pair with
 * an All box, a from-invoice-date field, a customer search field with its own All box, and a
 * preview box. It then resets them all through fillDefaults. actionOk validates the widgets, works
 * out the language code and passes plain values to a daemon MyThread. That thread fills the
 * report's named parameters, stores the date on the application server as a ReportParam to obtain
 * a run ID, adds that ID as one more parameter and opens the print preview.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportExcessChargedForm extends ABSReportFormSelectionDialog {

	  // Main labels..........................................................
	  ABSResourceBundle res;
	  JABSFaddingLabel lblMainSelections;
	  JABSFaddingLabel lblMiscSelections;
	  
	  // Business Unit selection
	  private JLabel lblFromBusinessUnit;
	  private JLabel lblToBusinessUnit;
	  private BusinessUnitComboBox cmbFromBusinessUnit;
	  private BusinessUnitComboBox cmbToBusinessUnit;
	  private JABSCheckBox cbAllBusinessUnits;

	  // Date selection 
	  private JLabel lblFromDate;
	  private JABSDateField dfFromDate;

	  // Customer selection
	  private JLabel lblFromCustomer;
	  /**
	   * Criteria that actionAllCustomerSelected hands to the customer search field when the All
	   * customers box is cleared.
	   */
	  SelectionCriteria scCustomer;
	  private JABSCustomerSearchField srfFromCustomer;
	  /**
	   * Customer object put back into the search field when the All customers box is unchecked. In
	   * actionOk it is shadowed by a local long of the same name.
	   */
	  Customer CustomerNr;
	  private JABSCheckBox cbAllCustomers;

	  // Print Preview 
	  private JABSCheckBox cbPreview;
	  
	  //Report name
	  private static final String reportName = "ExcessCharged.rpt";

	  /**
	   * res is assigned only in initializeMainPanel, so that method must have run before this
	   * setTitle call reads the bundle.
	   */
	  public ReportExcessChargedForm(Frame f) throws Exception {
		super(f);
		setTitle(res.getString("titleExcessCharge"));          
	  }

	  /**
	   * Reloads both business-unit lists and then sets the defaults: all business units, today's
	   * date, all customers, and preview as stored for this report and workstation.
	   */
	  private void fillDefaults() {
	    cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
	    cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
	    cbAllBusinessUnits.setSelected(true);
	    // Runs after the All box is checked, so the disabled, cleared combos agree with the box.
	    setBusinessUnitSelectionEnabled(false);

	    Date today = new Date(System.currentTimeMillis());
	    dfFromDate.setDate(today);

	    cbAllCustomers.setSelected(true);
	    cbAllCustomers.setEnabled(true);
	    setCustomerSelectionEnabled(false);

	    // A null result means no stored configuration for this report name on this workstation,
	    // and preview then defaults to on.
	    FormPrintConfiguration fpc = (FormPrintConfiguration) PrintingEngineManager.getInstance().
	            hasPrintConfiguration("ReportExcessCharged",reportName, ABSSettings.getWorkstationSettings());
	    cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
	  }

	  /*******************************************************************************************
	   * Business unit selection
	   *******************************************************************************************/
	  private void setBusinessUnitSelectionEnabled(boolean b) {
		    // Disabling clears both combos so no old range stays selected. Enabling selects the
		    // first entry in From and the last in To, so the range spans the whole list. With four
		    // units, for example, From gets index 0 and To gets index 3.
		    if (!b) {
		      cmbFromBusinessUnit.clearField();
		      cmbToBusinessUnit.clearField();
		    }
		    cmbFromBusinessUnit.setEnabled(b);
		    cmbToBusinessUnit.setEnabled(b);

		    if (b) {
		      cmbFromBusinessUnit.setSelectedIndex(0);
		      cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() - 1);
		    }
		  }


	  /**
	   * Called on every action event of either combo. The customer search field gets a
	   * DPbusinessunit_id condition for that unit's ID only when both sides hold the same unit.
	   * Otherwise the extra criteria are set to null, and that includes the case where either side
	   * is empty.
	   */
	  private void checkBUSelection() {
		    // Restrict the customer search to the business unit when from and to are the same
		    if ((cmbFromBusinessUnit.getSelectedItem() != null) &&
		        (cmbToBusinessUnit.getSelectedItem() != null) &&
		        (cmbToBusinessUnit.getSelectedItem().equals(cmbFromBusinessUnit.getSelectedItem()))) {
		      long buID = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getID();
		      SelectionCriteria sc = new SelectionCriteria();
		      sc.addCondition("DPbusinessunit_id",
		                      1,
		                      Long.valueOf(buID),
		                      9);
		      
		      srfFromCustomer.setAdditionalSelectionCriteria(sc);
		            
		    }else{
		      srfFromCustomer.setAdditionalSelectionCriteria(null);
		    }
		  }

	  /*******************************************************************************************
	   *
	   * * Customer selection
	   *
	   *******************************************************************************************/
	  protected void actionAllCustomerSelected() {
		    // Checked removes the chosen customer and locks the field. Unchecked unlocks it and
		    // passes scCustomer as its additional criteria.
		    if (cbAllCustomers.isSelected()) {
		      srfFromCustomer.setPersistentObject(null);
		      srfFromCustomer.setEnabled(false);
		    }
		    else {
		      srfFromCustomer.setEnabled(true);
		      srfFromCustomer.setAdditionalSelectionCriteria(scCustomer);
		    }
		  }
	  
	  
	  private void setCustomerSelectionEnabled(boolean b) {
		    // Clearing before disabling keeps a locked field from still holding a customer that
		    // actionOk could read.
		    if (!b) {
		      srfFromCustomer.clearField();
		    }
		    srfFromCustomer.setEnabled(b);
		  }

	  
	  
	  
	  /**
	   * Every widget is created before fillDefaults touches it, and res is loaded first because
	   * all label texts come from it. The listeners refer to the fields, so those fields must be
	   * assigned before any event fires.
	   */
	  @Override
	  public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportExcessChargedForm_Res");

	    lblMainSelections = new JABSFaddingLabel();
	    lblMainSelections.setText(res.getString("lblMainSelections_Text"));

	    lblMiscSelections = new JABSFaddingLabel();
	    lblMiscSelections.setText(res.getString("lblMiscSelections_Text"));

	    cbPreview = new JABSCheckBox();
	    cbPreview.setText(res.getString("cbPreview_Text"));

	    mainPanel = new ABSGridBagPanel();
	    mainPanel.addFilledComponent(lblMainSelections, 1, 1, 9, 1, 2);

	    lblFromBusinessUnit = new JLabel();
	    lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit"));

	    cmbFromBusinessUnit = new BusinessUnitComboBox();
	    cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
	    cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    cmbFromBusinessUnit.setNotNull(true);
	    // Every change of the From unit re-evaluates the customer-search restriction.
	    cmbFromBusinessUnit.addActionListener(new ActionListener() {

	      public void actionPerformed(ActionEvent e) {
	        checkBUSelection();
	      }
	    });
	    lblToBusinessUnit = new JLabel();
	    lblToBusinessUnit.setText(res.getString("lblTo"));

	    cmbToBusinessUnit = new BusinessUnitComboBox();
	    cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
	    cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    cmbToBusinessUnit.setNotNull(true);

	    linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);

	    // The To combo triggers the same check, so the restriction follows whichever side changes
	    // last.
	    cmbToBusinessUnit.addActionListener(new ActionListener() {

	      public void actionPerformed(ActionEvent e) {
	        checkBUSelection();
	      }
	    });

	    cbAllBusinessUnits = new JABSCheckBox();
	    cbAllBusinessUnits.setText(res.getString("lblAll"));
	    // The checkbox and the combos work inversely: checking All disables and clears the range,
	    // and unchecking it enables the full default range.
	    cbAllBusinessUnits.addActionListener(new ActionListener() {
	      public void actionPerformed(ActionEvent e) {
	        setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
	      }
	    });
	    
	    lblFromDate = new JLabel();
	    lblFromDate.setText(res.getString("lblFromInvoiceDate"));

	    dfFromDate = new JABSDateField();
	    dfFromDate.setNotNull(true);
	    dfFromDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

	    lblFromCustomer = new JLabel();
	    lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
	    
	    srfFromCustomer = new JABSCustomerSearchField();
	    srfFromCustomer.setNotNull(true);
	    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    srfFromCustomer.setFilterForBUOfCurrentUserGroup(true);

	    cbAllCustomers = new JABSCheckBox();
	    cbAllCustomers.setText(res.getString("lblAll"));
	    // Checking All clears and nulls the customer. Unchecking it puts the CustomerNr field's
	    // object back into the search field.
	    cbAllCustomers.addActionListener(new ActionListener() {
	      public void actionPerformed(ActionEvent e) {
	        setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
	        if (cbAllCustomers.isSelected() == true) {
	          srfFromCustomer.clearField();
	          srfFromCustomer.setPersistentObject(null);
	        }
	        else {
	          srfFromCustomer.setPersistentObject(CustomerNr);
	        }
	      }
	    });

	    
	    mainPanel.addComponent(lblFromBusinessUnit, 3, 1);
	    mainPanel.addComponent(cmbFromBusinessUnit, 3, 2, 3, 1);

	    mainPanel.addComponent(lblToBusinessUnit, 3, 5);
	    mainPanel.addComponent(cmbToBusinessUnit, 3, 6, 3, 1);

	    mainPanel.addComponent(cbAllBusinessUnits, 3, 9, 1, 1);

	    mainPanel.addComponent(lblFromDate, 4, 1);
	    mainPanel.addComponent(dfFromDate, 4, 2, 3, 1);
	    
	    mainPanel.addComponent(lblFromCustomer, 6, 1);
	    mainPanel.addComponent(srfFromCustomer, 6, 2, 3, 1);
	    mainPanel.addComponent(cbAllCustomers, 6, 5, 1, 1);
	    
	    // Überschrift
	    mainPanel.addFilledComponent(lblMiscSelections, 9, 1, 9, 1, 2);    
	    mainPanel.addComponent(cbPreview, 10, 2, 9, 1);

	    fillDefaults();
	  }
	  


	  /**
	   * Returns false and keeps the dialog open on the first failed check. It returns true once
	   * the report thread has started. The customer number stays 0 and allCustomers stays true
	   * unless one customer is chosen.
	   */
	  @Override
	  public boolean actionOk() {
		  long CustomerNr = 0;
		  boolean allCustomers = true;
	      
		  Language language = null;
	      // Uses the user's current language when it translates descriptions, and otherwise the
	      // language of the current business unit's plant.
	      if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
	        language = ABSSettings.getCurrentLanguage();
	      }else {
	        language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
	      }
	      // Make sure a fully loaded language is given to the language printing manager
	      try {
	          // Reloads the language by its ID. If that fails, the error is handled and the
	          // language found above is used as it is.
	          language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
	      }catch(Exception ex) {
	          ExceptionHandler.handle(ex);
	      }
	      String languageCode = language.getCode();
	      
	      String minBusinessUnitCode;
	      String maxBusinessUnitCode;
	      if (!cbAllBusinessUnits.isSelected()) {
	        if (cmbFromBusinessUnit.getSelectedItem() == null) {
	          JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"), res.getString("msgError"),
	                                        JOptionPane.ERROR_MESSAGE);
	          return false;
	        }
	        minBusinessUnitCode = ( (BusinessUnit) (cmbFromBusinessUnit.getSelectedItem())).getCode();
	        if (cmbToBusinessUnit.getSelectedItem() == null) {
	          JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"), res.getString("msgError"),
	                                        JOptionPane.ERROR_MESSAGE);
	          return false;
	        }
	        maxBusinessUnitCode = ( (BusinessUnit) (cmbToBusinessUnit.getSelectedItem())).getCode();
	        // The codes are compared as strings, not numbers. For example, "20".compareTo("100")
	        // is positive, so the range 20 to 100 is refused.
	        if (minBusinessUnitCode.compareTo(maxBusinessUnitCode) > 0) {
	          JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"), res.getString("msgError"),
	                                        JOptionPane.ERROR_MESSAGE);
	          return false;
	        }
	      }
	      else {
	        // A space sorts below digits and letters, and "ZZZZZZ" sorts above any code of up to
	        // six digits or upper-case letters, so this pair spans those codes.
	        minBusinessUnitCode = " ";
	        maxBusinessUnitCode = "ZZZZZZ";
	      }
	     
	      Date date1 = dfFromDate.getSQLDate();
	      Date today = new Date(System.currentTimeMillis());
	      // A from-date later than the current moment is refused.
	      if (date1.compareTo(today) > 0) {
	          JOptionPane.showMessageDialog(this, res.getString("msgFromInvoiceDate") , res.getString("Error"), JOptionPane.ERROR_MESSAGE);
	          return false;
	      }
	      // With All customers unchecked, a customer must be chosen, and its number replaces the
	      // default 0.
	      if (!cbAllCustomers.isSelected()) {
	          if (srfFromCustomer.getSelectedCustomer() == null) {
	            JOptionPane.showMessageDialog(this, res.getString("msgCustomerNr"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
	            return false;
	          }
	          else {
	        	  CustomerNr = srfFromCustomer.getSelectedCustomer().getNumber();
	          }
	          allCustomers = false; 
	      }
	     
	      boolean preview = cbPreview.isSelected();
	

	      
		  try {
			  // The preview flag is passed to the thread as its parameter b.
			  new MyThread(minBusinessUnitCode, maxBusinessUnitCode, date1, CustomerNr, allCustomers, preview, languageCode).start();
			  return true;
		  }  catch (Exception e) {
			  ExceptionHandler.handle(e);
		  }
		  return false;
	  }
		  
	  /**
	   * Holds copies of the validated values so the report runs off the event thread after the
	   * dialog returns.
	   */
	  private class MyThread extends Thread {
		    long CustomerNr;
		    String minBusinessUnitCode;
			String maxBusinessUnitCode;	
			boolean allCustomers;
			String languageCode;
			Date date1;

		    MyThread(String minBusinessUnitCode, String maxBusinessUnitCode, Date date1, long CustomerNr, boolean allCustomers, boolean b, String languageCode) throws RemoteException {
		      // As a daemon, this thread does not keep the JVM alive if the application exits
		      // while the report is running.
		      setDaemon(true);
		      this.minBusinessUnitCode = minBusinessUnitCode;
		      this.maxBusinessUnitCode = maxBusinessUnitCode;
		      this.date1 = date1;
		      this.CustomerNr = CustomerNr;
		      this.allCustomers = allCustomers;
		      this.languageCode = languageCode;
		    }

		    public void run() {
		      try {
		        ReportEngineNew ren = new ReportEngineNew(reportName);
		        ren.setParameter("{?PARAM_MIN_BUCODE}", String.valueOf(minBusinessUnitCode));
		        ren.setParameter("{?PARAM_MAX_BUCODE}", String.valueOf(maxBusinessUnitCode));
		        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
		        // 0 when all customers are selected. The PARAM_ALLCUSTOMERS flag tells the two
		        // cases apart.
		        ren.setParameter("{?PARAM_CUSTOMER}", String.valueOf(CustomerNr));
		        ren.setParameter("{?PARAM_ALLCUSTOMERS}", String.valueOf(allCustomers));
		        // String.valueOf on a java.sql.Date gives its yyyy-mm-dd form.
		        ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(date1));
	        
		        // The date is also stored on the server. The run ID returned by createReportParams
		        // is passed to the report so it can find the stored values.
		        ReportParam rp = new ReportParam();
		        rp.setDateValue1(date1);
		        

		        ArrayList parameters = new ArrayList();
		        parameters.add(rp);
		        long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
		        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
		        PrintingEngineManager.getInstance().printPreview(ren);

		      }
		      catch (Exception e) {
		        // Errors are only reported here, because actionOk has already returned true by the
		        // time this code runs.
		        ExceptionHandler.handle(e);
		      }
		    }
	  }
}
