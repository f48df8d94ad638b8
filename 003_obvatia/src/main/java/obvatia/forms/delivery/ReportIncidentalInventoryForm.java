/*
 * Builds a dialog that collects an inventory date, a customer-number range and a preview flag,
 * then produces the "IncidentalInventory.rpt" report. initializeMainPanel creates and lays out the
 * fields and fills the defaults. actionOk checks the input in a fixed order and stops at the first
 * error with a message. Only when every check passes does it resolve the report language and hand
 * the values to a daemon thread, which fills the report parameters and either prints or previews.
 */
package obvatia.forms.delivery;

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
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * <p>Title: ReportIncidentalInventoryForm</p>
 *
 * <p>Description: Report incidental inventory</p>
 *
 */
public class ReportIncidentalInventoryForm extends ABSReportFormSelectionDialog {
	/**
	 * None of these fields has an initializer, so values assigned while the superclass constructor
	 * is still running are not reset afterwards.
	 */
	ABSResourceBundle res;
	JABSFaddingLabel lblDateSelection;
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	private JLabel lblInventoryDate;
	private JABSDateField dfInventoryDate;
	private JABSRedisplayDate rdInventoryDate;
	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbPreview;

	/**
	 * setTitle reads res, which is only assigned in initializeMainPanel, so that method must
	 * already have run by the time super(f) returns.
	 */
	public ReportIncidentalInventoryForm(Frame f) throws Exception {
		super(f);
		setTitle(res.getString("titleReport"));
	}

	/**
	 * Preview is switched on every time the panel is built, so the report opens in a preview
	 * unless the user clears the box.
	 */
	private void fillDefaults() {
		cbPreview.setSelected(true);
	}

	/**
	 * Builds the selection panel of this form.
	 * @throws Exception
	 */
	public void initializeMainPanel() throws Exception {
		// Retrieve the ResourceBundle of this form:
		res = ABSResourceBundle.getBundle("ReportIncidentalInventoryForm_Res");

		//________ Date selection panel ____________________________________
		lblDateSelection = new JABSFaddingLabel();
		lblDateSelection.setText(res.getString("lblDateSelection_Text"));

		lblInventoryDate = new JLabel();
		lblInventoryDate.setText(res.getString("lblInventoryDate_Text"));
		dfInventoryDate = new JABSDateField();
		dfInventoryDate.setNotNull(true);
		rdInventoryDate = new JABSRedisplayDate();
		rdInventoryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdInventoryDate.setRedisplayFor(dfInventoryDate);

		//__________Customer selection panel________________________________
		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
		
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setNotNull(true);
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblTo"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(srfFromCustomer, srfToCustomer);

		//________ Miscellaneous selection panel ___________________________
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString(
			"lblMiscellaneousSelection_Text"));

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));

		//________ create main panel for this form ________________________
		mainPanel = new ABSGridBagPanel();

		mainPanel.addFilledComponent(lblDateSelection, 1, 1, 9, 1,
									 GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblInventoryDate, 2, 1);
		mainPanel.addComponent(dfInventoryDate, 2, 2, 1, 1);
		mainPanel.addComponent(rdInventoryDate, 2, 3, 2, 1);

		mainPanel.addFilledComponent(lblCustomerSelection, 3, 1, 9, 1,
									 GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblFromCustomer, 4, 1);
		mainPanel.addComponent(srfFromCustomer, 4, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, 4, 5);
		mainPanel.addComponent(srfToCustomer, 4, 6, 3, 1);

		mainPanel.addFilledComponent(lblMiscellaneousSelection, 11, 1, 9, 1,
									 GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(cbPreview, 13, 2, 3, 1);

		//********************************************************************
		this.fillDefaults();
	}

	/**
	 * Validates the selection and starts the report thread.
	 * @return true if the report thread was started
	 */
	public boolean actionOk() {
		// Returns false while leaving the dialog open whenever a check fails, and returns true
		// only once the report thread has been started.
		Date inventoryDate = null;
		long minCustomerNo;
		long maxCustomerNo;

		// Check the inventory date:
		if (dfInventoryDate.getDate() == null) {
			JOptionPane.showMessageDialog(this,
										  res.getString("msgInventory_date"),
										  res.getString("msgError"),
										  JOptionPane.ERROR_MESSAGE);
			return false;
		} else {
			inventoryDate = dfInventoryDate.getSQLDate();
		}

		// Check the customer selection:
		if (srfFromCustomer.getSelectedCustomer() == null) {
			JOptionPane.showMessageDialog(this,
										  res.getString("msgMinCustomer"),
										  res.getString("msgError"),
										  JOptionPane.ERROR_MESSAGE);
			return false;
		} else {
			minCustomerNo = srfFromCustomer.getSelectedCustomer().
				getNumber();
		}
		if (srfToCustomer.getSelectedCustomer() == null) {
			JOptionPane.showMessageDialog(this,
										  res.getString("msgMaxCustomer"),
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
										  res.getString("msgMaxCustomer1"),
										  res.getString("msgError"),
										  JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Miscellaneous selection:
		boolean preview = cbPreview.isSelected();

		Language language;
		// If the current language is flagged to translate descriptions, that language is used;
		// otherwise the language of the current business unit's plant is used.
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
		  language=ABSSettings.getCurrentLanguage();
		else
		  language=ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		try {
			// The chosen language is reloaded through the customer manager before its code is
			// read. If the load throws, the error is shown and the unreloaded object is used
			// instead.
			language = (Language) ProxyAppServer.getInstance().
					   getCustomerMgr().genericLoad(
						   language.getID(), Language.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		String languageCode = language.getCode();
		
		// Start reporting thread:
		try {
			// The report is built on a separate thread, so this dialog's thread is not held up
			// while it prints or previews.
			new MyThread(inventoryDate, minCustomerNo, maxCustomerNo, preview,
						 languageCode).
				start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		return true;
	}

	/**
	 * Daemon class for starting the incidental inventory report.
	 */
	private class MyThread extends Thread {
		Date inventoryDate;
		long minCustomerNo;
		long maxCustomerNo;
		boolean preview;
		String languageCode;
		

		/**
		 * As a daemon thread, it does not keep the JVM running on its own if the application exits
		 * while a report is still in progress.
		 */
		MyThread(Date inventoryDate, long minCustomerNo, long maxCustomerNo,
				 boolean preview, String languageCode) throws RemoteException {
			setDaemon(true);
			this.inventoryDate = inventoryDate;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.preview = preview;
			this.languageCode = languageCode;
		}

		/**
		 * Any failure while building or printing the report is passed to ExceptionHandler here,
		 * because by this point actionOk has already returned true.
		 */
		public void run() {
			try {
				ReportEngineNew re = new ReportEngineNew("IncidentalInventory.rpt");
				re.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
				// String.valueOf on a java.sql.Date gives its toString text in yyyy-mm-dd form,
				// which is what the report parameter receives.
				re.setParameter("{?PARAM_INVENTORY_DATE}",String.valueOf(inventoryDate));
				re.setParameter("{?PARAM_MIN_CUSTOMERNUMBER}",String.valueOf(minCustomerNo));
				re.setParameter("{?PARAM_MAX_CUSTOMERNUMBER}",String.valueOf(maxCustomerNo));
				re.setParameter("{?PARAM_LANGUAGE}",String.valueOf(languageCode));
				// The preview flag captured at OK time decides between printing directly and
				// opening the preview.
				if (!preview) {
					PrintingEngineManager.getInstance().print(re);
				} else {
					PrintingEngineManager.getInstance().printPreview(re);
				}
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}
}
