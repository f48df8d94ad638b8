/*
 * Builds a dialog that selects a customer-number range (or all customers), a date and two flags,
 * then produces the "OnsiteInventoryCheck.rpt" report. initializeMainPanel builds the fields and
 * calls fillDefaults, which loads the lowest and highest customers as the default range. The
 * all-customers box clears and disables the range fields and later restores them. actionOk
 * validates the input, resolves the report language and starts a daemon thread. That thread stores
 * a selection record to obtain a report run id, passes it with the other parameters, and prints or
 * previews the report.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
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

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * <p>Title: ReportOnSiteInventoryCheckForm</p>
 *
 * <p>Description: Report onsite inventory check</p>
 *
 */
public class ReportOnSiteInventoryCheckForm extends
ABSReportFormSelectionDialog {
ABSResourceBundle res;
JABSFaddingLabel lblCustomerSelection;
JABSFaddingLabel lblDateSelection;
JABSFaddingLabel lblMiscellaneousSelection;
private JLabel lblDate;
private JABSDateField dfDate;
private JLabel lblFromCustomer;
private JABSCustomerSearchField srfFromCustomer;
private JLabel lblToCustomer;
private JABSCustomerSearchField srfToCustomer;
private JABSCheckBox cbAllCustomers;
private JABSCheckBox cbSelections;
private JABSCheckBox cbPreview;

/**
 * These hold the lowest and highest customers loaded in fillDefaults. They stay null if that load
 * failed and are reused each time the range fields are re-enabled.
 */
Customer minCustomer;
Customer maxCustomer;

/**
 * fillDefaults repeats this file name as a literal when it looks up the print configuration, so
 * renaming the report means changing both places.
 */
private static final String reportName = "OnsiteInventoryCheck.rpt";

public ReportOnSiteInventoryCheckForm(Frame f) throws Exception {
super(f);
setTitle(res.getString("titleOnSiteInventoryCheckReport"));
}

/**
 * When disabling, the fields are cleared before they are disabled. When enabling, they are
 * refilled with the loaded defaults rather than with whatever the user had typed before.
 */
private void setCustomerSelectionEnabled(boolean enabled) {
if (!enabled) {
srfFromCustomer.clearField();
srfToCustomer.clearField();
}
srfFromCustomer.setEnabled(enabled);
srfToCustomer.setEnabled(enabled);
if (enabled) {
srfFromCustomer.setPersistentObject(minCustomer);
srfToCustomer.setPersistentObject(maxCustomer);
}
}

/**
 * If the customer load throws, the error is shown and the method goes on, so the check boxes and
 * the preview default are still set.
 */
private void fillDefaults() {
try {
minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr(
).getMinCustomer(true, false, ABSSettings.getCurrentBusinessUnit().
   getID(), true, null);
maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr(
).getMaxCustomer(true, false, ABSSettings.getCurrentBusinessUnit().
  getID(), true, null);
srfFromCustomer.setPersistentObject(minCustomer);
srfToCustomer.setPersistentObject(maxCustomer);
} catch (Exception e) {
ExceptionHandler.handle(e);
}
cbAllCustomers.setSelected(false);
cbSelections.setSelected(true);
// A stored print configuration for this form, report and workstation decides the preview default.
// Without one, preview defaults to on.
FormPrintConfiguration fpc = PrintingEngineManager.getInstance().
             hasPrintConfiguration("ReportOnSiteInventoryCheck",
                "OnsiteInventoryCheck.rpt",ABSSettings.getWorkstationSettings());
cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
}

/**
* Builds the selection panel of this form.
* @throws Exception
*/
public void initializeMainPanel() throws Exception {
//#########################################
// Retrieve the ResourceBundle of this form:
//#########################################
res = ABSResourceBundle.getBundle("ReportOnSiteInventoryCheckForm_Res");

//__________Customer selection panel_________________________________
lblCustomerSelection = new JABSFaddingLabel();
lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));

lblFromCustomer = new JLabel();
lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
srfFromCustomer = new JABSCustomerSearchField();
srfFromCustomer.setNotNull(true);
srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
lblToCustomer = new JLabel();
lblToCustomer.setText(res.getString("lblToCustomer_Text"));
srfToCustomer = new JABSCustomerSearchField();
srfToCustomer.setNotNull(true);
srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

linkFromToField(srfFromCustomer, srfToCustomer);

cbAllCustomers = new JABSCheckBox();
cbAllCustomers.setText(res.getString("cbAllCustomers_Text"));
// The listener is registered on the box's action events, so it reacts to the user's clicks. The
// setSelected(false) in fillDefaults does not trigger it, and the range fields stay enabled at
// start.
cbAllCustomers.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
        }
});

//________Date selection panel____________________________________
lblDateSelection = new JABSFaddingLabel();
lblDateSelection.setText(res.getString("lblDateSelection_Text"));

lblDate = new JLabel();
lblDate.setText(res.getString("lblDate_Text"));
dfDate = new JABSDateField();
dfDate.setNotNull(true);

//________ Miscellaneous selection panel ___________________________
lblMiscellaneousSelection = new JABSFaddingLabel();
lblMiscellaneousSelection.setText(res.getString(
"lblMiscellaneousSelection_Text"));

cbSelections = new JABSCheckBox();
cbSelections.setText(res.getString("cbSelections_Text"));

cbPreview = new JABSCheckBox();
cbPreview.setText(res.getString("cbPreview_Text"));

//________ create main panel for this form ________________________
mainPanel = new ABSGridBagPanel();

mainPanel.addFilledComponent(lblCustomerSelection, 1, 1, 9, 1,
                      GridBagConstraints.HORIZONTAL);
mainPanel.addComponent(lblFromCustomer, 2, 1);
mainPanel.addComponent(srfFromCustomer, 2, 2, 3, 1);
mainPanel.addComponent(lblToCustomer, 2, 5);
mainPanel.addComponent(srfToCustomer, 2, 6, 3, 1);
mainPanel.addComponent(cbAllCustomers, 2, 9);

mainPanel.addFilledComponent(lblDateSelection, 3, 1, 9, 1,
                      GridBagConstraints.HORIZONTAL);
mainPanel.addComponent(lblDate, 4, 1);
mainPanel.addComponent(dfDate, 4, 2, 1, 1);

mainPanel.addFilledComponent(lblMiscellaneousSelection, 5, 1, 9, 1,
                      GridBagConstraints.HORIZONTAL);
mainPanel.addComponent(cbSelections, 6, 6, 3, 1);
mainPanel.addComponent(cbPreview, 7, 6, 3, 1);

//********************************************************************
this.fillDefaults();
}

/**
* Validates the selection and starts the report thread.
* @return true if the report thread was started
*/
public boolean actionOk() {
long minCustomerNo;
long maxCustomerNo;
Date date = null;

// Check the customer selection:
if (!cbAllCustomers.isSelected()) {
if (srfFromCustomer.getSelectedCustomer() == null) {
JOptionPane.showMessageDialog(this,
                              res.getString("msgMinimumCustomer"),
                              res.getString("msgError"),
                              JOptionPane.ERROR_MESSAGE);
return false;
} else {
minCustomerNo = srfFromCustomer.getSelectedCustomer().
     getNumber();
}
if (srfToCustomer.getSelectedCustomer() == null) {
JOptionPane.showMessageDialog(this,
                              res.getString("msgMaximumCustomer"),
                              res.getString("msgError"),
                              JOptionPane.ERROR_MESSAGE);
return false;
} else {
maxCustomerNo = srfToCustomer.getSelectedCustomer().
     getNumber();
}

// Check wether maxCustomerNo < minCustomerNo:
if (maxCustomerNo < minCustomerNo) {
JOptionPane.showMessageDialog(this,
                      res.getString("msgMaximumCustomer1"),
                      res.getString("msgError"),
                      JOptionPane.ERROR_MESSAGE);
return false;
}
} else { // cbAllCustomers.isSelected()
// Selecting all customers replaces the range with 0 to 999999999999, which the report receives in
// the same way as a user-chosen range.
minCustomerNo = 0;
maxCustomerNo = 999999999999L;
}

// Check the date selection:
if (dfDate.getDate() == null) {
JOptionPane.showMessageDialog(this,
              res.getString("msgDate"),
              res.getString("msgError"),
              JOptionPane.ERROR_MESSAGE);
return false;
} else {
date = dfDate.getSQLDate();
}

// Miscellaneous selection:
boolean selections = cbSelections.isSelected();
boolean preview = cbPreview.isSelected();

// The language comes from the current language if it translates descriptions, and otherwise from
// the plant language. It is then reloaded, and if the reload throws, the object chosen here is
// used.
Language language = null;
if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
        language = ABSSettings.getCurrentLanguage();
}
else {
        language = ABSSettings.getCurrentBusinessUnit().getPlant().
                   getLanguage();
}
try {
    language = (Language)ProxyAppServer.getInstance().getCustomerMgr().
                           genericLoad(language.getID(), Language.class);
} catch (Exception e) {
}
String languageCode = language.getCode();

// Start reporting thread:
try {
// The report runs on its own daemon thread, so this dialog's thread is not held up and the thread
// does not keep the JVM alive.
new MyThread(minCustomerNo, maxCustomerNo, date, selections, preview,
     languageCode).
start();
} catch (Exception e) {
ExceptionHandler.handle(e);
return false;
}
return true;
}

/**
* Daemon class for starting the onsite inventory check report.
*/

private class MyThread extends Thread {
long minCustomerNo;
long maxCustomerNo;
Date date;
boolean selections;
boolean preview;
String languageCode;


MyThread(long minCustomerNo, long maxCustomerNo, Date date,
 boolean selections, boolean preview, String languageCode) throws
RemoteException {
setDaemon(true);
this.minCustomerNo = minCustomerNo;
this.maxCustomerNo = maxCustomerNo;
this.date = date;
this.selections = selections;
this.preview = preview;
this.languageCode = languageCode;
}

/**
 * Any error raised after the run id has been obtained is shown through ExceptionHandler. actionOk
 * has already returned by this time, so the error cannot reach the dialog.
 */
public void run() {
try {
ReportEngineNew ren = new ReportEngineNew(reportName);
ren.setParameter("{?PARAM_MIN_CUSTOMER}",
            String.valueOf(minCustomerNo));
ren.setParameter("{?PARAM_MAX_CUSTOMER}",
              String.valueOf(maxCustomerNo));
// java.sql.Date's toString gives the yyyy-mm-dd text sent to the report.
ren.setParameter("{?PARAM_DATE}", String.valueOf(date));
ren.setParameter("{?PARAM_SHOW_SELECTIONS}",
             String.valueOf(selections));
ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
ren.setParameter("{?PARAM_PLANT}",
             ABSSettings.getCurrentBusinessUnit().getPlant().getName());
// PARAMETER FOR SELECTION INFORMATION ON THE REPORT
ReportParam rp = new ReportParam();
rp.setDateValue1(date);
ArrayList parameters = new ArrayList();
parameters.add(rp);
// If storing the parameters fails, the error is shown and the report is not run.
long reportRunID = -1;
try {
reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr()
     .
           createReportParams(parameters);
} catch (Exception ex) {
ExceptionHandler.handle(ex);
return;
}
// The id returned by createReportParams links this report run to the stored ReportParam. It is
// only set here, after that call has succeeded.
ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
// The preview flag captured when OK was pressed picks between printing directly and opening a
// preview.
if (!preview) {
PrintingEngineManager.getInstance().print(ren);
} else {
PrintingEngineManager.getInstance().printPreview(ren);
}
} catch (Exception e) {
ExceptionHandler.handle(e);
}
}
}
}
