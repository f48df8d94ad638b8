/*
 * Shows a selection dialog for the FST work-at-factory report, narrowed only by a business-unit
 * range, and runs the report on a daemon thread. initializeMainPanel creates and places the From
 * and To combos, an All box and a preview box, then resets them through fillDefaults. actionOk
 * works out the language code, checks the range or uses bounds that span all codes, and starts
 * MyThread. That thread sets three report parameters and then either prints directly or opens a
 * preview, depending on the preview box.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportFSTWorkAtFactoryForm extends ABSReportFormSelectionDialog {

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
	  
	  // Print Preview 
	  private JABSCheckBox cbPreview;
	  
	  //Report name
	  private static final String reportName = "ReportFSTWorkAtFactory.rpt";

	  public ReportFSTWorkAtFactoryForm(Frame f) throws Exception {
		super(f);
		setTitle(res.getString("titleFSTWorkAtFactory"));          
	  }

	  /**
	   * Reloads both lists, selects all business units and sets preview from the stored
	   * configuration for this report and workstation. Preview defaults to on when none exists.
	   */
	  private void fillDefaults() {
	    cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
	    cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
	    cbAllBusinessUnits.setSelected(true);
	    setBusinessUnitSelectionEnabled(false);

	    FormPrintConfiguration fpc = (FormPrintConfiguration) PrintingEngineManager.getInstance().
	            hasPrintConfiguration("ReportFSTWorkAtFactory",reportName, ABSSettings.getWorkstationSettings());
	    cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
	  }

	  /**
	   * Disabling clears both combos. Enabling selects the first entry in From and the last in To;
	   * with five units, for example, that is index 0 and index 4.
	   */
	  private void setBusinessUnitSelectionEnabled(boolean b) {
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
	   * Creates every widget before fillDefaults or the listener can touch them, and loads res
	   * first because all label texts come from it.
	   */
	  @Override
	  public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportSacksNotGeneratedForm_Res");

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
	    
	    lblToBusinessUnit = new JLabel();
	    lblToBusinessUnit.setText(res.getString("lblTo"));

	    cmbToBusinessUnit = new BusinessUnitComboBox();
	    cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
	    cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    cmbToBusinessUnit.setNotNull(true);

	    linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);

	    cbAllBusinessUnits = new JABSCheckBox();
	    cbAllBusinessUnits.setText(res.getString("lblAll"));
	    // Checking All disables and clears the range, and unchecking it enables the full default
	    // range.
	    cbAllBusinessUnits.addActionListener(new ActionListener() {
	      public void actionPerformed(ActionEvent e) {
	        setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
	      }
	    });

	    mainPanel.addComponent(lblFromBusinessUnit, 3, 1);
	    mainPanel.addComponent(cmbFromBusinessUnit, 3, 2, 3, 1);

	    mainPanel.addComponent(lblToBusinessUnit, 3, 5);
	    mainPanel.addComponent(cmbToBusinessUnit, 3, 6, 3, 1);

	    mainPanel.addComponent(cbAllBusinessUnits, 3, 9, 1, 1);

	    // Überschrift
	    mainPanel.addFilledComponent(lblMiscSelections, 5, 1, 9, 1, 2);    
	    mainPanel.addComponent(cbPreview, 6, 2, 9, 1);

	    fillDefaults();
	  }

	  /**
	   * Returns false and keeps the dialog open on the first failed check, and returns true once
	   * the report thread has started.
	   */
	  @Override
	  public boolean actionOk() {
		  Language language = null;
	      // Uses the user's language when it translates descriptions, and otherwise the language
	      // of the current business unit's plant.
	      if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
	        language = ABSSettings.getCurrentLanguage();
	      }else {
	        language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
	      }
	      // Make sure a fully loaded language is given to the language printing manager
	      try {
	          // Reloads the language by its ID. If that fails, the error is handled and the
	          // language found above is kept.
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
	        // The codes are compared as strings. "9".compareTo("10") is positive, for example, so
	        // a From of 9 with a To of 10 is refused.
	        if (minBusinessUnitCode.compareTo(maxBusinessUnitCode) > 0) {
	          JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"), res.getString("msgError"),
	                                        JOptionPane.ERROR_MESSAGE);
	          return false;
	        }
	      }
	      else {
	        // A space sorts below digits and letters, and "ZZZZZZ" sorts above any code of up to
	        // six digits or upper-case letters, so the report covers all such units.
	        minBusinessUnitCode = " ";
	        maxBusinessUnitCode = "ZZZZZZ";
	      }
	      
	      boolean preview = cbPreview.isSelected();

		  try {
			  // Only plain values cross to the thread, so it reads no widgets while the dialog
			  // closes.
			  new MyThread(minBusinessUnitCode, maxBusinessUnitCode, preview, languageCode).start();
			  return true;
		  }  catch (Exception e) {
			  ExceptionHandler.handle(e);
		  }
		  return false;
	  }
		  
	  /**
	   * Holds the validated range, language code and preview choice for a background run.
	   */
	  private class MyThread extends Thread {
		    
		    String minBusinessUnitCode;
			String maxBusinessUnitCode;	
			String languageCode;
			boolean preview;

		    MyThread(String minBusinessUnitCode, String maxBusinessUnitCode, boolean b, String languageCode) throws RemoteException {
		      // As a daemon, this thread does not keep the JVM alive if the application exits
		      // during the run.
		      setDaemon(true);
		      this.minBusinessUnitCode = minBusinessUnitCode;
		      this.maxBusinessUnitCode = maxBusinessUnitCode;
		      this.preview = b;
		      this.languageCode = languageCode;
		    }

		    public void run() {
		      try {
		        ReportEngineNew ren = new ReportEngineNew(reportName);
		        ren.setParameter("{?PARAM_MIN_BUCODE}", String.valueOf(minBusinessUnitCode));
		        ren.setParameter("{?PARAM_MAX_BUCODE}", String.valueOf(maxBusinessUnitCode));
		        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
		        // With preview off the report goes straight to the printer. Otherwise it opens in
		        // the preview.
		        if (!preview)
		          PrintingEngineManager.getInstance().print(ren);
		        else
		          PrintingEngineManager.getInstance().printPreview(ren);

		      }
		      catch (Exception e) {
		        // Errors are only reported here, since actionOk has already returned true.
		        ExceptionHandler.handle(e);
		      }
		    }
	  }
}
