/*
 * Lets the user export prices, either for chosen general price lists or for one customer, or start
 * an import of external prices; each job runs on the application server from a background thread.
 * initializeMainPanel builds two tabs. On the export tab, a radio group switches a CardLayout
 * between six price-list combos and a customer search field. A tab listener keeps isImport in step
 * with the selected tab. actionOk reads isImport and the radio value, checks the matching inputs,
 * and starts one of three worker threads. Each worker opens a progress dialog, calls the server,
 * and attaches the resulting job log file.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ExternalPriceUpdateForm extends ABSSelectionDialog {
	
	/**
	 * Bundle for all dialog texts; initializeMainPanel loads it again, and the radio model and
	 * each inner thread open their own copy of the same bundle.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("ExternalPriceUpdateForm_Res");
	
	/**
	 * These two values are both the radio-button values and, through String.valueOf, the
	 * CardLayout card names "1" and "2", so adding and showing cards must use the same conversion.
	 */
	private final static int EXPORT_GENERAL_PRICES = 1;
	private final static int EXPORT_CUSTOMER_PRICES = 2;
	
	private JPanel cardPanel;
	private CardLayout cardLayout;
	
	private JTabbedPane tabPanel;
	private ABSGridBagPanel panelExport;
	private ABSGridBagPanel cardPanelGeneral;
	private ABSGridBagPanel cardPanelCustomer;
	private ABSGridBagPanel panelImport;
	
	private JABSFaddingLabel titlePriceType;
	private JABSFaddingLabel titlePriceTable;
	private ABSRBBtnGroup btnGroupPrice;
	
	private JLabel lblWash;
	private JLabel lblRent;
	private JLabel lblReplacement;
	private JLabel lblSales;
	private JLabel lblWeights;
	private JLabel lblRepair;
	private JLabel lblCustomer;
	private JLabel lblStartImport;
	
	private GeneralPriceListComboBox cmbWash;
	private GeneralPriceListComboBox cmbRent;
	private GeneralPriceListComboBox cmbReplacement;
	private GeneralPriceListComboBox cmbSales;
	private GeneralPriceListComboBox cmbWeights;
	private GeneralPriceListComboBox cmbRepair;
	
	private JABSCustomerSearchField srfCustomer;
	
	/**
	 * True while the second tab (import) is selected; only the tab change listener sets it, and
	 * actionOk reads it to skip export validation.
	 */
	private boolean isImport;


	/**
	 * res is assigned by its field initializer, which runs after super(f) returns, so it is ready
	 * for the title lookup here.
	 */
	public ExternalPriceUpdateForm(Frame f) throws Exception {
		super(f);
		this.setTitle(res.getString("titlePrice_Update"));
	}

	/**
	 * Radio model with two options in a fixed order, general first and customer second; its values
	 * are the EXPORT_* constants that actionOk and MyRBChangeListener compare against.
	 */
	private class GeneralCustomerRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ExternalPriceUpdateForm_Res");
		
		GeneralCustomerRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = EXPORT_GENERAL_PRICES;
			optionText[0] = res.getString("titleUpdateGeneral");
			optionValues[1] = EXPORT_CUSTOMER_PRICES;
			optionText[1] = res.getString("titleUpdateCustomer");
		}
	}
	
	private class MyComboActionListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
		}
	}
	
	@Override
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ExternalPriceUpdateForm_Res");
		tabPanel = new JTabbedPane();
		cardPanelGeneral = new ABSGridBagPanel();
		cardPanelCustomer = new ABSGridBagPanel();
		
		cardPanel = new JPanel();
		cardLayout = new CardLayout();
		cardPanel.setLayout(cardLayout);
		
		// The south panel is cleared and refilled so that only OK and Cancel appear, in that
		// order.
		southPanel.removeAll();
		southPanel.add(btnOk);
		southPanel.add(btnCancel);
		
		// Registered on the radio group so that a selection change can switch the visible card.
		MyRBChangeListener myRBChangeListener = new MyRBChangeListener();
		btnGroupPrice = new GeneralCustomerRBBtnGroup().createABSRBBtnGroup();
		btnGroupPrice.addPropertyChangeListener(myRBChangeListener);
		
		titlePriceType = new JABSFaddingLabel();
		titlePriceType.setText(res.getString("titlePriceType"));
		titlePriceType.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
		titlePriceTable = new JABSFaddingLabel();
		titlePriceTable.setText(res.getString("titlePriceTable"));
		lblWash = new JLabel();
		lblWash.setText(res.getString("lblWash"));
		// Each combo is created, sized, refreshed with its own argument from 1 to 6, then cleared
		// with setSelectedItem(null) so no price list starts selected; actionOk treats a null
		// selection as not chosen and sends -1 for it.
		cmbWash = GeneralPriceListComboBox.createComboBox();
		cmbWash.setPreferredSize(ABSGridBagPanel.DIMENSION_235);
		cmbWash.addActionListener(new MyComboActionListener());
		cmbWash.refresh(1);
		cmbWash.setSelectedItem(null);
		lblWash.setLabelFor(cmbWash);
		lblRent = new JLabel();
		lblRent.setText(res.getString("lblRent"));
		cmbRent = GeneralPriceListComboBox.createComboBox();
		cmbRent.setPreferredSize(ABSGridBagPanel.DIMENSION_235);
		cmbRent.addActionListener(new MyComboActionListener());
		cmbRent.refresh(2);
		cmbRent.setSelectedItem(null);
		lblRent.setLabelFor(cmbRent);
		lblReplacement = new JLabel();
		lblReplacement.setText(res.getString("lblReplacement"));
		cmbReplacement = GeneralPriceListComboBox.createComboBox();
		cmbReplacement.setPreferredSize(ABSGridBagPanel.DIMENSION_235);
		cmbReplacement.addActionListener(new MyComboActionListener());
		cmbReplacement.refresh(3);
		cmbReplacement.setSelectedItem(null);
		lblReplacement.setLabelFor(cmbReplacement);
		lblSales = new JLabel();
		lblSales.setText(res.getString("lblSales"));
		cmbSales = GeneralPriceListComboBox.createComboBox();
		cmbSales.setPreferredSize(ABSGridBagPanel.DIMENSION_235);
		cmbSales.addActionListener(new MyComboActionListener());
		cmbSales.refresh(4);
		cmbSales.setSelectedItem(null);
		lblSales.setLabelFor(cmbSales);
		lblWeights = new JLabel();
		lblWeights.setText(res.getString("lblWeights"));
		cmbWeights = GeneralPriceListComboBox.createComboBox();
		cmbWeights.setPreferredSize(ABSGridBagPanel.DIMENSION_235);
		cmbWeights.addActionListener(new MyComboActionListener());
		cmbWeights.refresh(5);
		cmbWeights.setSelectedItem(null);
		lblWeights.setLabelFor(cmbWeights);
		lblRepair = new JLabel();
		lblRepair.setText(res.getString("lblRepair"));
		cmbRepair = GeneralPriceListComboBox.createComboBox();
		cmbRepair.setPreferredSize(ABSGridBagPanel.DIMENSION_235);
		cmbRepair.addActionListener(new MyComboActionListener());
		cmbRepair.refresh(6);
		cmbRepair.setSelectedItem(null);
		lblRepair.setLabelFor(cmbRepair);
		
		panelImport = new ABSGridBagPanel();
		panelExport = new ABSGridBagPanel();
		
		// The current business unit's ID restricts which customers the search field offers,
		// through the filter set below.
		long buID = ABSSettings.getCurrentBusinessUnit().getID();
		
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer"));
		// Anonymous subclass: after the inherited handling of a picked customer, focus moves to OK
		// so the user can confirm straight away.
		srfCustomer = new JABSCustomerSearchField() {
			public void returnToField(PersistentObject pobj) {
				super.returnToField(pobj);
				btnOk.grabFocus();
			}
		};
		srfCustomer.setFilterForDefaultOrProcessingOrInvoicingBusinessUnitId(buID);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblCustomer.setLabelFor(srfCustomer);
		
		
		panelExport.addFilledComponent(btnGroupPrice.getRBButton(1), 1, 1, 1, 1, GridBagConstraints.HORIZONTAL);
		panelExport.addFilledComponent(btnGroupPrice.getRBButton(2), 1, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		
		cardPanelGeneral.addFilledComponent(titlePriceType, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL);
		cardPanelGeneral.addFilledComponent(titlePriceTable, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		cardPanelGeneral.addComponent(lblWash, 2, 1);
		cardPanelGeneral.addFilledComponent(cmbWash, 2, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		cardPanelGeneral.addComponent(lblRent, 3, 1);
		cardPanelGeneral.addFilledComponent(cmbRent, 3, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		cardPanelGeneral.addComponent(lblReplacement, 4, 1);
		cardPanelGeneral.addFilledComponent(cmbReplacement, 4, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		cardPanelGeneral.addComponent(lblSales, 5, 1);
		cardPanelGeneral.addFilledComponent(cmbSales, 5, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		cardPanelGeneral.addComponent(lblWeights, 6, 1);
		cardPanelGeneral.addFilledComponent(cmbWeights, 6, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		cardPanelGeneral.addComponent(lblRepair, 7, 1);
		cardPanelGeneral.addFilledComponent(cmbRepair, 7, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		
		cardPanelCustomer.addComponent(lblCustomer, 1, 1);
		cardPanelCustomer.addFilledComponent(srfCustomer, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		
		// Card names are the string forms of the EXPORT_* constants, "1" and "2", matching what
		// addExportGeneralControls and addExportCustomerControls pass to show.
		cardPanel.add(cardPanelGeneral, String.valueOf(EXPORT_GENERAL_PRICES));
		cardPanel.add(cardPanelCustomer, String.valueOf(EXPORT_CUSTOMER_PRICES));
		
		panelExport.addFilledComponent(cardPanel, 3, 1, 2, 1, GridBagConstraints.HORIZONTAL);
		
		// Shows the general card directly so the visible card matches the default radio value that
		// fillDefaults sets at the end.
		addExportGeneralControls();
		
    	lblStartImport = new JLabel();
    	lblStartImport.setText(res.getString("lblStartImport"));
    	panelImport.addFilledComponent(lblStartImport, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL);
			
		tabPanel.addTab(res.getString("tabExport"), panelExport);
		tabPanel.addTab(res.getString("tabImport"), panelImport);
		
		// Tab index 1 is the import tab only because it was added second; changing the tab order
		// means changing this comparison too.
		tabPanel.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				int index = ((JTabbedPane) e.getSource()).getSelectedIndex();
				isImport = (index == 1);
            }
         });
		
		// mainPanel is inherited from ABSSelectionDialog and is replaced here with a panel that
		// holds only the tab pane.
		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(tabPanel, 1, 1, 3, 1, GridBagConstraints.BOTH);
		
		fillDefaults();
	}
	
	private void fillDefaults() {
		btnGroupPrice.setSelectedValue(EXPORT_GENERAL_PRICES);
	}
	
	private void addExportGeneralControls() {
		cardLayout.show(cardPanel, String.valueOf(EXPORT_GENERAL_PRICES));
	}
	
	private void addExportCustomerControls() {
		cardLayout.show(cardPanel, String.valueOf(EXPORT_CUSTOMER_PRICES));
	}
	
	/**
	 * Import needs no input. General export needs at least one of the six combos set, and customer
	 * export needs a selected customer. Each failed check shows an error message and returns
	 * false. The method returns true once a worker thread has been started.
	 */
	public boolean actionOk() {
		boolean isGeneral = (btnGroupPrice.getSelectedValue() == EXPORT_GENERAL_PRICES);
		if (!isImport) {
			if (isGeneral) {
				if (cmbWash.getSelectedItem() == null &&
					cmbRent.getSelectedItem() == null &&
					cmbReplacement.getSelectedItem() == null &&
					cmbSales.getSelectedItem() == null &&
					cmbWeights.getSelectedItem() == null &&
					cmbRepair.getSelectedItem() == null) {
						JOptionPane.showMessageDialog(this, res.getString("msgPleaseSelectAtLeastOne"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						return false;
				}
			} else {
				if (srfCustomer.getSelectedCustomer() == null) {
					JOptionPane.showMessageDialog(this, res.getString("msgPleaseSelectACustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		
		// Worker constructors can throw RemoteException while building their progress dialogs;
		// that failure goes to ExceptionHandler and the method returns false. Errors inside run
		// occur on the worker thread and never reach this catch.
		try {
			if (isImport) {
				new ImportPricesThread().start();
			} else if (isGeneral) {
				// Unselected combos are sent as -1. For example, with only Wash and Sales chosen,
				// their IDs fill the first and fourth arguments and the other four are -1.
				new ExportGeneralPricesThread(
					cmbWash.getSelectedItem() != null ? ((GeneralPriceList) cmbWash.getSelectedItem()).getID() : -1L
					,cmbRent.getSelectedItem() != null ? ((GeneralPriceList) cmbRent.getSelectedItem()).getID() : -1L
					,cmbReplacement.getSelectedItem() != null ? ((GeneralPriceList) cmbReplacement.getSelectedItem()).getID() : -1L
					,cmbSales.getSelectedItem() != null ? ((GeneralPriceList) cmbSales.getSelectedItem()).getID() : -1L
					,cmbWeights.getSelectedItem() != null ? ((GeneralPriceList) cmbWeights.getSelectedItem()).getID() : -1L
					,cmbRepair.getSelectedItem() != null ? ((GeneralPriceList) cmbRepair.getSelectedItem()).getID() : -1L
				).start();
			} else {
				// getSelectedCustomer is non-null here because the validation above returns early
				// otherwise.
				new ExportCustomerPricesThread(srfCustomer.getSelectedCustomer().getID()).start();
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		return true;
	}
	
	/**
	 * The constructor runs on the caller's thread and prepares the progress dialog and callback
	 * channel; run makes the server call. Daemon status means a running export does not keep the
	 * JVM alive.
	 */
	private class ExportCustomerPricesThread extends Thread implements ABSProcessListener {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ExternalPriceUpdateForm_Res");
		JGenerationProgress progressDlg;
		long customerID;
		
		ExportCustomerPricesThread(long customerID) throws RemoteException {
			setDaemon(true);
			this.customerID=customerID;
		    progressDlg = new JGenerationProgress(res.getString("titleExternalPriceUpdate"), false, false, false);
		    progressDlg.setSize(800, 400);
		    // The callback object is named after this thread's hash code. The CallbackThread that
		    // feeds progressDlg is started before the worker itself, so it is already listening
		    // when the server call begins.
		    CallbackObject callbackObj = new CallbackObject(""+this.hashCode());
		    progressDlg.setCallbackObject(callbackObj);
		    CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
		    callbackThread.start();
		}
		
		public void processFinished() {
		}
		
		public void processStarted() {
		}
		
		/**
		 * A job ID above zero means the server logged the process; that log is then written to a
		 * file and handed to the progress dialog. On any failure, including Errors caught by the
		 * Throwable branch, the dialog is ended and disposed before the error dialog appears.
		 */
		public void run() {
			try {
				long absLogProcessJobID = ProxyAppServer.getInstance().getCustomerMgr().externalUpdatePrices(customerID);
			    if (absLogProcessJobID > 0L) {
			    	File fileToSave = ProxyAppServer.getInstance().getApplicationAccessMgr().writeAbsLogProcessJob(progressDlg.getCallbackObject(), absLogProcessJobID, -1L);
			    	progressDlg.setFileToSave(fileToSave);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				progressDlg.endProcess();
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex, ex.getMessage());
			} catch (Throwable thr) {
				thr.printStackTrace();
				progressDlg.endProcess();
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(thr, thr.getMessage());
			}
		}
	}
	
	/**
	 * Same pattern as ExportCustomerPricesThread, but it carries the six general price-list IDs,
	 * any of which may be -1 for not chosen.
	 */
	private class ExportGeneralPricesThread extends Thread implements ABSProcessListener {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ExternalPriceUpdateForm_Res");
		JGenerationProgress progressDlg;
		long generalWashPriceListID;
		long generalRentPriceListID;
		long generalReplacementPriceListID;
		long generalSalesPriceListID;
		long generalWeightsPriceListID;
		long generalRepairPriceListID;
		
		ExportGeneralPricesThread(
				long generalWashPriceListID
				,long generalRentPriceListID
				,long generalReplacementPriceListID
				,long generalSalesPriceListID
				,long generalWeightsPriceListID
				,long generalRepairPriceListID) throws RemoteException {
			setDaemon(true);
			this.generalWashPriceListID=generalWashPriceListID;
			this.generalRentPriceListID=generalRentPriceListID;
			this.generalReplacementPriceListID=generalReplacementPriceListID;
			this.generalSalesPriceListID=generalSalesPriceListID;
			this.generalWeightsPriceListID=generalWeightsPriceListID;
			this.generalRepairPriceListID=generalRepairPriceListID;
		    progressDlg = new JGenerationProgress(res.getString("titleExternalPriceUpdate"), false, false, false);
		    progressDlg.setSize(800, 400);
		    CallbackObject callbackObj = new CallbackObject(""+this.hashCode());
		    progressDlg.setCallbackObject(callbackObj);
		    CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
		    callbackThread.start();
		}
		
		public void processFinished() {
		}
		
		public void processStarted() {
		}
		
		public void run() {
			try {
				// The six IDs are passed in the order actionOk gathered them: wash, rent,
				// replacement, sales, weights, repair.
				long absLogProcessJobID = ProxyAppServer.getInstance().getCustomerMgr().externalUpdatePrices(
					generalWashPriceListID
					,generalRentPriceListID
					,generalReplacementPriceListID
					,generalSalesPriceListID
					,generalWeightsPriceListID
					,generalRepairPriceListID
				);
			    if (absLogProcessJobID > 0L) {
			    	File fileToSave = ProxyAppServer.getInstance().getApplicationAccessMgr().writeAbsLogProcessJob(progressDlg.getCallbackObject(), absLogProcessJobID, -1L);
			    	progressDlg.setFileToSave(fileToSave);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				progressDlg.endProcess();
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex, ex.getMessage());
			} catch (Throwable thr) {
				thr.printStackTrace();
				progressDlg.endProcess();
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(thr, thr.getMessage());
			}
		}
	}
	
	/**
	 * Same pattern again, without arguments; the server import call takes no input from this
	 * dialog.
	 */
	private class ImportPricesThread extends Thread implements ABSProcessListener {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ExternalPriceUpdateForm_Res");
		JGenerationProgress progressDlg;
		ImportPricesThread() throws RemoteException {
			setDaemon(true);
			progressDlg = new JGenerationProgress(res.getString("titleExternalPriceUpdate"), false, false, false);
		    progressDlg.setSize(800, 400);
		    CallbackObject callbackObj = new CallbackObject(""+this.hashCode());
		    progressDlg.setCallbackObject(callbackObj);
		    CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
		    callbackThread.start();
		}
		
		public void processFinished() {
		}
		
		public void processStarted() {
		}
		
		public void run() {
			try {
				long absLogProcessJobID = ProxyAppServer.getInstance().getCustomerMgr().importExternalPrices();
			    if (absLogProcessJobID > 0L) {
			    	File fileToSave = ProxyAppServer.getInstance().getApplicationAccessMgr().writeAbsLogProcessJob(progressDlg.getCallbackObject(), absLogProcessJobID, -1L);
			    	progressDlg.setFileToSave(fileToSave);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				progressDlg.endProcess();
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex, ex.getMessage());
			} catch (Throwable thr) {
				thr.printStackTrace();
				progressDlg.endProcess();
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(thr, thr.getMessage());
			}
		}
	}
	
	/**
	 * Keeps the visible card in step with the radio group: the general value shows the combos, and
	 * any other value shows the customer search field.
	 */
	private class MyRBChangeListener implements PropertyChangeListener {
		public MyRBChangeListener() {
		}

		public void propertyChange (PropertyChangeEvent evt) {
	        if (evt.getSource() == btnGroupPrice) {
	        	boolean isGeneral = (btnGroupPrice.getSelectedValue() == EXPORT_GENERAL_PRICES);
	        	if (isGeneral)
	        		addExportGeneralControls();
	        	else
	        		addExportCustomerControls();
	        }
	    }
	}
}
