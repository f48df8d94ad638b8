/*
 * Builds the selection dialog for an accounts-receivable invoice details report, checks the
 * entered ranges when the user confirms, and hands the resulting bounds to a background thread
 * that prints or previews the report. initializeMainPanel creates every component, lays it out and
 * then calls fillDefaults, which reads those same fields, so it must come last. Each selection row
 * is a from/to pair with an All check box: ticking All clears and disables the pair, and actionOk
 * then swaps in wide fixed bounds. actionOk checks the rows in a set order, stops at the first
 * invalid one, and on success copies all values into a MyThread. MyThread turns them into string
 * parameters for ReportEngineNew.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.LedgerAccount;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.ChainComboBox;
import obvatia.forms.customer.ClusterComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Report dialog whose component fields are shared by initializeMainPanel, fillDefaults, the All
 * listeners, the radio-button listener and actionOk.
 */
public class ReportARInvoiceDetailsForm extends ABSReportFormSelectionDialog {

	/**
	 * Assigned only in initializeMainPanel and read in the constructor and actionOk. It has no
	 * initializer, so declaring it does not reset a value that method has already stored.
	 */
	ABSResourceBundle res; 

	/**
	 * Fading labels that act as section headings, one above the range rows and one above the
	 * output options.
	 */
	JABSFaddingLabel lblMainSelections;
	JABSFaddingLabel lblMiscSelections;
	
	/**
	 * Caption and radio group for the report type. The group holds the values 1 and 2 defined in
	 * ChoiceSelectionRBBtnGroup, and actionOk passes the selected value to the report as
	 * PARAM_REPORT_TYPE.
	 */
	private JLabel lblChoiceSelection;
	private ABSRBBtnGroup btnGroupChoiceSelection;

	/**
	 * Business unit range row. Both combos list the business units available to the current system
	 * user and are paired through linkFromToField.
	 */
	private JLabel lblFromBusinessUnit;
	private JLabel lblToBusinessUnit;
	private BusinessUnitComboBox cmbFromBusinessUnit;
	private BusinessUnitComboBox cmbToBusinessUnit;
	/**
	 * Its listener turns the range combos on when this box is cleared and off when it is ticked.
	 * While it is ticked, actionOk sends " " to "ZZZZZZ" as the bounds.
	 */
	private JABSCheckBox cbAllBusinessUnits;
	
	/**
	 * Second business unit range, filled from the same per-user list. Its bounds go to the
	 * PRCBUSINESSUNIT parameters instead of the BUSINESSUNIT ones.
	 */
	private JLabel lblFromPrcBusinessUnit;
	private JLabel lblToPrcBusinessUnit;
	private BusinessUnitComboBox cmbFromPrcBusinessUnit;
	private BusinessUnitComboBox cmbToPrcBusinessUnit;
	private JABSCheckBox cbAllPrcBusinessUnits;
	
	/**
	 * Date range. It has no All box, so both dates are always required.
	 */
	private JLabel lblFromDate;
	private JLabel lblToDate;
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;
	
	/**
	 * Invoice frequency range. Frequencies are compared by their number, not by their text.
	 */
	private JLabel lblFromInvoiceFrequency;
	private JLabel lblToInvoiceFrequency;
	private InvoiceFrequencyComboBox cmbFromInvoiceFrequency;
	private InvoiceFrequencyComboBox cmbToInvoiceFrequency;
	private JABSCheckBox cbAllInvoiceFrequencies;

	/**
	 * Cluster range, compared by cluster code.
	 */
	private JLabel lblFromCluster;
	private JLabel lblToCluster;
	private ClusterComboBox cmbFromCluster;
	private ClusterComboBox cmbToCluster;
	private JABSCheckBox cbAllClusters;

	/**
	 * Chain range, compared by chain code.
	 */
	private JLabel lblFromChain;
	private JLabel lblToChain;
	private ChainComboBox cmbFromChain;
	private ChainComboBox cmbToChain;
	private JABSCheckBox cbAllChains;

	/**
	 * Customer range, picked through search fields rather than combos and compared by customer
	 * number.
	 */
	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;	
	private JABSCheckBox cbAllCustomers;

	/**
	 * Turnover group range. It can only be narrowed while report type 1 is selected, because
	 * MyRBChangeListener enables its All box only then.
	 */
	private JLabel lblFromTurnovergroup;
	private JLabel lblToTurnovergroup;
	private TurnoverGroupComboBox cmbFromTurnovergroup;
	private TurnoverGroupComboBox cmbToTurnovergroup;
	private JABSCheckBox cbAllTurnovergroups;

	/**
	 * Ledger account range. It can only be narrowed while report type 2 is selected, and its All
	 * box starts disabled because the default type is 1.
	 */
	private JLabel lblFromLedgerAccount;
	private JLabel lblToLedgerAccount;
	private LedgerAccountsComboBox cmbFromLedgerAccount;
	private LedgerAccountsComboBox cmbToLedgerAccount;
	private JABSCheckBox cbAllLedgerAccounts;
	
	/**
	 * Output options. cbShowCondensed is only placed on the panel for the SGS company code.
	 */
	private JABSCheckBox cbShowCustomers;
	private JABSCheckBox cbShowCondensed;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;

	/**
	 * Report file name. fillDefaults uses it to look up the stored print configuration, and
	 * MyThread uses it to build the report engine.
	 */
	private static final String reportName = "ARInvoiceDetails.rpt";
	/**
	 * Worked out again on every actionOk call. When true, the date range may span at most 31 days.
	 */
	private boolean isPCO;
	/**
	 * Set once in initializeMainPanel. It decides whether cbShowCondensed is added to the layout,
	 * and it stays false if the company lookup throws.
	 */
	private boolean isSGS;
	
	/**
	 * Throws whatever the base dialog's construction throws.
	 */
	public ReportARInvoiceDetailsForm(Frame f) throws Exception {
		super(f);
		// res is assigned only in initializeMainPanel, so that method must already have run by
		// this point. If it has not, this line throws a NullPointerException.
		setTitle(res.getString("titleARInvoiceDetails_Text"));
	}

	/**
	 * Resets every row to its starting state. The selection helper is called with false first,
	 * which clears and disables the pair, and only then is the All box ticked. That way the fields
	 * and the box agree without relying on the box's action listener, which setSelected does not
	 * fire.
	 */
	private void fillDefaults() {
		// Value 1 is the turnover group report type. This matches the ledger All box being
		// disabled further down.
		btnGroupChoiceSelection.setSelectedValue(1);
		setBusinessUnitSelectionEnabled(false);
		cbAllBusinessUnits.setSelected(true);
		cbAllBusinessUnits.setEnabled(true);
		setPrcBusinessUnitSelectionEnabled(false);
		cbAllPrcBusinessUnits.setSelected(true);
		cbAllPrcBusinessUnits.setEnabled(true);
		setInvoiceFrequencySelectionEnabled(false);
		cbAllInvoiceFrequencies.setSelected(true);
		cbAllInvoiceFrequencies.setEnabled(true);
		setClusterSelectionEnabled(false);
		cbAllClusters.setSelected(true);
		cbAllClusters.setEnabled(true);
		setChainSelectionEnabled(false);
		cbAllChains.setSelected(true);
		cbAllChains.setEnabled(true);
		setCustomerSelectionEnabled(false);
		cbAllCustomers.setSelected(true);
		cbAllCustomers.setEnabled(true);
		setLedgerAccountSelectionEnabled(false);
		cbAllLedgerAccounts.setSelected(true);
		// Disabled because the ledger row only applies to report type 2. MyRBChangeListener
		// enables it again when type 2 is chosen.
		cbAllLedgerAccounts.setEnabled(false);
		setTurnovergroupSelectionEnabled(false);
		cbAllTurnovergroups.setSelected(true);
		cbAllTurnovergroups.setEnabled(true);

		// A null result means no configuration is stored for this form, report and workstation. In
		// that case preview defaults to on; otherwise the stored preview flag is used.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportARInvoiceDetails", reportName, ABSSettings.getWorkstationSettings());
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
	
		// Showing the selections is on by default. The customer and condensed options are off.
		cbSelections.setSelected(true);
		cbShowCustomers.setSelected(false);
		cbShowCondensed.setSelected(false);
	}

	/**
	 * Disabling clears both combos first, so no stale choice is kept behind the All box. Enabling
	 * preselects the first and the last item of the list, so the pair starts out covering the
	 * whole range. For example, with 5 chains the from combo gets index 0 and the to combo gets
	 * index 4.
	 */
	private void setChainSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromChain.clearField();
			cmbToChain.clearField();
		}
		cmbFromChain.setEnabled(enabled);
		cmbToChain.setEnabled(enabled);
		if (enabled) {
			cmbFromChain.setSelectedIndex(0);
			cmbToChain.setSelectedIndex(cmbToChain.getModel().getSize() - 1);
		}
	}

	/**
	 * Same pattern as the chain row. Enabling selects the first and the last business unit in the
	 * per-user list.
	 */
	private void setBusinessUnitSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromBusinessUnit.clearField();
			cmbToBusinessUnit.clearField();
		}
		cmbFromBusinessUnit.setEnabled(enabled);
		cmbToBusinessUnit.setEnabled(enabled);
		if (enabled) {
			cmbFromBusinessUnit.setSelectedIndex(0);
			cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() - 1);
		}
	}

	/**
	 * Same pattern for the second business unit pair.
	 */
	private void setPrcBusinessUnitSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromPrcBusinessUnit.clearField();
			cmbToPrcBusinessUnit.clearField();
		}
		cmbFromPrcBusinessUnit.setEnabled(enabled);
		cmbToPrcBusinessUnit.setEnabled(enabled);
		if (enabled) {
			cmbFromPrcBusinessUnit.setSelectedIndex(0);
			cmbToPrcBusinessUnit.setSelectedIndex(cmbToPrcBusinessUnit.getModel().getSize() - 1);
		}
	}

	/**
	 * Same pattern for invoice frequencies. Enabling spans the whole list.
	 */
	private void setInvoiceFrequencySelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromInvoiceFrequency.clearField();
			cmbToInvoiceFrequency.clearField();
		}
		cmbFromInvoiceFrequency.setEnabled(enabled);
		cmbToInvoiceFrequency.setEnabled(enabled);
		if (enabled) {
			cmbFromInvoiceFrequency.setSelectedIndex(0);
			cmbToInvoiceFrequency.setSelectedIndex(cmbToInvoiceFrequency.getModel().getSize() -1);
		}
	}

	/**
	 * Same pattern for clusters.
	 */
	private void setClusterSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromCluster.clearField();
			cmbToCluster.clearField();
		}
		cmbFromCluster.setEnabled(enabled);
		cmbToCluster.setEnabled(enabled);
		if (enabled) {
			cmbFromCluster.setSelectedIndex(0);
			cmbToCluster.setSelectedIndex(cmbToCluster.getModel().getSize() - 1);
		}
	}

	/**
	 * Unlike the combos, the customer search fields get no preset when enabled. The user has to
	 * pick both customers, or actionOk stops with a missing-customer message.
	 */
	private void setCustomerSelectionEnabled(boolean enabled) {
		if (!enabled) {
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
		}
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
	}

	/**
	 * Clears the turnover group combos by selecting null instead of calling clearField. Enabling
	 * then selects the first and the last group, like the other rows.
	 */
	@SuppressWarnings("unchecked")
	private void setTurnovergroupSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromTurnovergroup.setSelectedItem(null);
			cmbToTurnovergroup.setSelectedItem(null);
		}
		cmbFromTurnovergroup.setEnabled(enabled);
		cmbToTurnovergroup.setEnabled(enabled);
		if (enabled) {
			cmbFromTurnovergroup.setSelectedIndex(0);
			cmbToTurnovergroup.setSelectedIndex(cmbToTurnovergroup.getModel().getSize() - 1);
		}
	}

	/**
	 * Same pattern for ledger accounts. Both fillDefaults and MyRBChangeListener call it with
	 * false to reset the row.
	 */
	private void setLedgerAccountSelectionEnabled(boolean enabled) {
		if (!enabled) { 
			cmbFromLedgerAccount.clearField();
			cmbToLedgerAccount.clearField();
		}
		cmbFromLedgerAccount.setEnabled(enabled);
		cmbToLedgerAccount.setEnabled(enabled);
		if (enabled) {
			cmbFromLedgerAccount.setSelectedIndex(0);
			cmbToLedgerAccount.setSelectedIndex(cmbToLedgerAccount.getModel().getSize() - 1);
		}
	}
	
	/**
	 * Loads the resource bundle first because every caption below reads from it. Then it detects
	 * the SGS company, builds each row's label, fields and All listener, lays everything out, and
	 * finally applies the defaults.
	 */
	@Override
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportARInvoiceDetailsForm_Res");

		// Compares the company short name from the application server with the SGS code, ignoring
		// case. Any failure is only logged, and isSGS then stays false.
		try {
			isSGS = CustomerCode.SGS.getCode().equalsIgnoreCase((ProxyAppServer.getInstance()).getCompanyShortName());
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "" + e.getMessage());
		}

		
		lblMainSelections = new JABSFaddingLabel();
		lblMainSelections.setText(res.getString("lblMainSelections_Text"));

		lblChoiceSelection = new JLabel();
		lblChoiceSelection.setText(res.getString("lblShow_Text"));
		
		// Builds the group from the two-option model. The listener is added right away, so
		// selections made later, including the one in fillDefaults, run MyRBChangeListener.
		btnGroupChoiceSelection = new ChoiceSelectionRBBtnGroup().createABSRBBtnGroup();
		btnGroupChoiceSelection.addPropertyChangeListener(new MyRBChangeListener());
		
		lblFromBusinessUnit = new JLabel();
		lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
		
		cmbFromBusinessUnit = new BusinessUnitComboBox();
		// The from and to combos of each row are marked not-null. actionOk still checks for a null
		// selection itself before reading any code.
		cmbFromBusinessUnit.setNotNull(true);
		cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToBusinessUnit = new JLabel(); 
		lblToBusinessUnit.setText(res.getString("lblTo"));       
		
		cmbToBusinessUnit = new BusinessUnitComboBox(); 
		cmbToBusinessUnit.setNotNull(true); 
		cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser(); 
		cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
		// Ties the from combo to the to combo through the inherited linkFromToField.
		linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);

		cbAllBusinessUnits = new JABSCheckBox();
		cbAllBusinessUnits.setText(res.getString("lblAll"));
		// The listener reads the box state after the click, so ticking it passes false and
		// clearing it passes true.
		cbAllBusinessUnits.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
			}
		});

		lblFromPrcBusinessUnit = new JLabel();
		lblFromPrcBusinessUnit.setText(res.getString("lblFromPrcBusinessUnit_Text"));
		
		cmbFromPrcBusinessUnit = new BusinessUnitComboBox();
		cmbFromPrcBusinessUnit.setNotNull(true);
		cmbFromPrcBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbFromPrcBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToPrcBusinessUnit = new JLabel(); 
		lblToPrcBusinessUnit.setText(res.getString("lblTo"));       
		
		cmbToPrcBusinessUnit = new BusinessUnitComboBox(); 
		cmbToPrcBusinessUnit.setNotNull(true); 
		cmbToPrcBusinessUnit.populateWithBusinessUnitsPerSystemUser(); 
		cmbToPrcBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
		linkFromToField(cmbFromPrcBusinessUnit, cmbToPrcBusinessUnit);
		
		cbAllPrcBusinessUnits = new JABSCheckBox();
		cbAllPrcBusinessUnits.setText(res.getString("lblAll"));
		cbAllPrcBusinessUnits.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setPrcBusinessUnitSelectionEnabled(!cbAllPrcBusinessUnits.isSelected());
			}
		});

		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate_Text"));
		
		// Both date fields are required. actionOk also rejects a null date before it converts
		// either one.
		dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);
		dfFromDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblFromDate.setLabelFor(dfFromDate);

		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblTo"));
		
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);
		dfToDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblToDate.setLabelFor(dfToDate);

		lblFromInvoiceFrequency = new JLabel();
		lblFromInvoiceFrequency.setText(res.getString("lblFromFrequency_Text"));
		
		// Frequency combos come from a factory method and need no explicit refresh, unlike the
		// cluster and ledger combos.
		cmbFromInvoiceFrequency = InvoiceFrequencyComboBox.createComboBox();
		cmbFromInvoiceFrequency.setNotNull(true);
		cmbFromInvoiceFrequency.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToInvoiceFrequency = new JLabel(); 
		lblToInvoiceFrequency.setText(res.getString("lblTo"));    
		
		cmbToInvoiceFrequency = InvoiceFrequencyComboBox.createComboBox();
		cmbToInvoiceFrequency.setNotNull(true);
		cmbToInvoiceFrequency.setPreferredSize(ABSGridBagPanel.LONG_FIELD); 
		
		linkFromToField(cmbFromInvoiceFrequency, cmbToInvoiceFrequency);
		
		cbAllInvoiceFrequencies = new JABSCheckBox(); 
		cbAllInvoiceFrequencies.setText(res.getString("lblAll")); 
		cbAllInvoiceFrequencies.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				setInvoiceFrequencySelectionEnabled(!cbAllInvoiceFrequencies.isSelected()); 
			}
		});

		lblFromCluster = new JLabel();
		lblFromCluster.setText(res.getString("lblFromCluster_Text"));
		
		// Each cluster combo is refreshed right after it is created so it holds the cluster list
		// before setNotNull and sizing.
		cmbFromCluster = ClusterComboBox.createComboBox();
		cmbFromCluster.refresh();
		cmbFromCluster.setNotNull(true);
		cmbFromCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToCluster = new JLabel(); 
		lblToCluster.setText(res.getString("lblTo"));       
		
		cmbToCluster = ClusterComboBox.createComboBox(); 
		cmbToCluster.refresh(); 
		cmbToCluster.setNotNull(true); 
		cmbToCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
		linkFromToField(cmbFromCluster, cmbToCluster);

		cbAllClusters = new JABSCheckBox();
		cbAllClusters.setText(res.getString("lblAll"));
		cbAllClusters.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setClusterSelectionEnabled(!cbAllClusters.isSelected());
			}
		});

		lblFromChain = new JLabel();
		lblFromChain.setText(res.getString("lblFromChain"));

		// Chain combos are built the same way but without a refresh call.
		cmbFromChain = ChainComboBox.createComboBox();
		cmbFromChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromChain.setNotNull(true);
        
		lblToChain = new JLabel();
		lblToChain.setText(res.getString("lblTo"));

		cmbToChain = ChainComboBox.createComboBox();
		cmbToChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToChain.setNotNull(true);

		linkFromToField(cmbFromChain, cmbToChain);

		cbAllChains = new JABSCheckBox(); 
		cbAllChains.setText(res.getString("lblAll"));
		cbAllChains.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setChainSelectionEnabled(!cbAllChains.isSelected());
			}
		});
		
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFrom_Customer_Text"));
		
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Limits the customer search to the business units of the current user group.
		srfFromCustomer.setFilterForBUOfCurrentUserGroup(true);

		lblToCustomer = new JLabel(); 
		lblToCustomer.setText(res.getString("lblTo"));       
		
		srfToCustomer = new JABSCustomerSearchField(); 
		srfToCustomer.setNotNull(true); 
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.setFilterForBUOfCurrentUserGroup(true);
        
		linkFromToField(srfFromCustomer, srfToCustomer);

		cbAllCustomers = new JABSCheckBox(); 
		cbAllCustomers.setText(res.getString("lblAll"));
		cbAllCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});
		
		lblFromTurnovergroup = new JLabel();
		lblFromTurnovergroup.setText(res.getString("lblFromTurnovergroup_Text"));
		
		cmbFromTurnovergroup = TurnoverGroupComboBox.createComboBox();
		cmbFromTurnovergroup.setNotNull(true);
		cmbFromTurnovergroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToTurnovergroup = new JLabel();
		lblToTurnovergroup.setText(res.getString("lblTo"));
		
		cmbToTurnovergroup = TurnoverGroupComboBox.createComboBox();
		cmbToTurnovergroup.setNotNull(true);
		cmbToTurnovergroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(cmbFromTurnovergroup, cmbToTurnovergroup);

		cbAllTurnovergroups = new JABSCheckBox(); 
		cbAllTurnovergroups.setText(res.getString("lblAll"));
		cbAllTurnovergroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setTurnovergroupSelectionEnabled(!cbAllTurnovergroups.isSelected());
			}
		});
		
		lblFromLedgerAccount = new JLabel(); 
		lblFromLedgerAccount.setText(res.getString("lblFromLedgerAccount_Text")); 
		
		// Ledger combos are refreshed with false before use.
		cmbFromLedgerAccount = LedgerAccountsComboBox.createComboBox(); 
		cmbFromLedgerAccount.refresh(false); 
		cmbFromLedgerAccount.setNotNull(true); 
		cmbFromLedgerAccount.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToLedgerAccount = new JLabel();
		lblToLedgerAccount.setText(res.getString("lblTo"));

		cmbToLedgerAccount = LedgerAccountsComboBox.createComboBox();
		cmbToLedgerAccount.refresh(false);
		cmbToLedgerAccount.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToLedgerAccount.setNotNull(true);

		linkFromToField(cmbFromLedgerAccount, cmbToLedgerAccount);
		
		cbAllLedgerAccounts = new JABSCheckBox(); 
		cbAllLedgerAccounts.setText(res.getString("lblAll"));
		cbAllLedgerAccounts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setLedgerAccountSelectionEnabled(!cbAllLedgerAccounts.isSelected());
			}
		});
		
		lblMiscSelections = new JABSFaddingLabel();
		lblMiscSelections.setText(res.getString("lblMiscSelections_Text"));
		
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview"));
		
	    cbSelections =  new JABSCheckBox();
		cbSelections.setText(res.getString("cbShowSel") );
		
		cbShowCustomers = new JABSCheckBox();
		cbShowCustomers.setText(res.getString("cbShowCustomers") );
		
		cbShowCondensed = new JABSCheckBox();
		cbShowCondensed.setText(res.getString("cbShowCondensed"));
		
		// A new panel is built on each call. Rows 3 to 11 each put their from label, from field,
		// to label, to field and All box at positions 1, 2, 5, 6 and 9.
		mainPanel = new ABSGridBagPanel(); 
		
		mainPanel.addFilledComponent(lblMainSelections, 1, 1, 9, 1, 2);		
		mainPanel.addComponent(lblChoiceSelection, 2, 1);
		// The two radio buttons are taken from the group by their option values, 1 and 2.
		mainPanel.addComponent(btnGroupChoiceSelection.getRBButton(1), 2, 2, 3, 1);
		mainPanel.addComponent(btnGroupChoiceSelection.getRBButton(2), 2, 6, 3, 1);
		mainPanel.addComponent(lblFromBusinessUnit, 3, 1);
		mainPanel.addComponent(cmbFromBusinessUnit, 3, 2, 3, 1);
		mainPanel.addComponent(lblToBusinessUnit, 3, 5);
		mainPanel.addComponent(cmbToBusinessUnit, 3, 6, 3, 1);
		mainPanel.addComponent(cbAllBusinessUnits, 3, 9, 1, 1);
		mainPanel.addComponent(lblFromPrcBusinessUnit, 4, 1);
		mainPanel.addComponent(cmbFromPrcBusinessUnit, 4, 2, 3, 1);
		mainPanel.addComponent(lblToPrcBusinessUnit, 4, 5);
		mainPanel.addComponent(cmbToPrcBusinessUnit, 4, 6, 3, 1);
		mainPanel.addComponent(cbAllPrcBusinessUnits, 4, 9, 1, 1);
		mainPanel.addComponent(lblFromDate, 5, 1);
		mainPanel.addComponent(dfFromDate, 5, 2, 3, 1);
		mainPanel.addComponent(lblToDate, 5, 5);
		mainPanel.addComponent(dfToDate, 5, 6, 3, 1);
		mainPanel.addComponent(lblFromInvoiceFrequency, 6, 1);
		mainPanel.addComponent(cmbFromInvoiceFrequency, 6, 2, 3, 1);
		mainPanel.addComponent(lblToInvoiceFrequency, 6, 5);
		mainPanel.addComponent(cmbToInvoiceFrequency, 6, 6, 3, 1);
		mainPanel.addComponent(cbAllInvoiceFrequencies, 6, 9, 1, 1);
		mainPanel.addComponent(lblFromCluster, 7, 1);
		mainPanel.addComponent(cmbFromCluster, 7, 2, 3, 1);
		mainPanel.addComponent(lblToCluster, 7, 5);
		mainPanel.addComponent(cmbToCluster, 7, 6, 3, 1);
		mainPanel.addComponent(cbAllClusters, 7, 9, 1, 1);
		mainPanel.addComponent(lblFromChain, 8, 1);
		mainPanel.addComponent(cmbFromChain, 8, 2, 3, 1);
		mainPanel.addComponent(lblToChain, 8, 5);
		mainPanel.addComponent(cmbToChain, 8, 6, 3, 1);
		mainPanel.addComponent(cbAllChains, 8, 9, 1, 1);
		mainPanel.addComponent(lblFromCustomer, 9, 1, 1, 1);
		mainPanel.addComponent(srfFromCustomer, 9, 2, 3, 1);		
		mainPanel.addComponent(lblToCustomer, 9, 5, 1, 1);
		mainPanel.addComponent(srfToCustomer, 9, 6, 3, 1);		
		mainPanel.addComponent(cbAllCustomers, 9, 9, 1, 1);
		mainPanel.addComponent(lblFromTurnovergroup, 10, 1);
		mainPanel.addComponent(cmbFromTurnovergroup, 10, 2, 3, 1);
		mainPanel.addComponent(lblToTurnovergroup, 10, 5);
		mainPanel.addComponent(cmbToTurnovergroup, 10, 6, 3, 1);
		mainPanel.addComponent(cbAllTurnovergroups, 10, 9, 1, 1);
		mainPanel.addComponent(lblFromLedgerAccount, 11, 1);
		mainPanel.addComponent(cmbFromLedgerAccount, 11, 2, 3, 1);
		mainPanel.addComponent(lblToLedgerAccount, 11, 5);
		mainPanel.addComponent(cmbToLedgerAccount, 11, 6, 3, 1);
		mainPanel.addComponent(cbAllLedgerAccounts, 11, 9, 1, 1);
		
		// Rows 13 and 14 hold the output options. The condensed option shares row 14 with preview
		// only when isSGS is true.
		mainPanel.addFilledComponent(lblMiscSelections, 12, 1, 9, 1, 2);			
		mainPanel.addComponent(cbShowCustomers, 13, 1, 4, 1);
		// When the box is not added it keeps the false value from fillDefaults, so
		// PARAM_SHOW_CONDENSED is sent as false.
		if (isSGS)
			mainPanel.addComponent(cbShowCondensed , 14,1,4,1);
		mainPanel.addComponent(cbSelections, 13,6,3, 1);
		mainPanel.addComponent(cbPreview, 14,6,3, 1);
		
		// Must come last, because fillDefaults reads every component created above.
		fillDefaults();
	}

	/**
	 * Checks the rows in this order: business unit, second business unit, dates, PCO date span,
	 * invoice frequency, cluster, chain, customer, turnover group, ledger account. At the first
	 * problem it shows an error dialog and returns false without starting the report. Otherwise it
	 * starts the report thread and returns true; it only returns false at that point if creating
	 * or starting the thread throws.
	 */
	@Override
	public boolean actionOk() {
		
		String minBusinessUnitCode;
		String maxBusinessUnitCode;
		if (!cbAllBusinessUnits.isSelected()) {
			if (cmbFromBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minBusinessUnitCode = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
			if (cmbToBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxBusinessUnitCode = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();
			// Codes are compared as strings, character by character. For example, "B2" against
			// "B10" gives a positive result because '2' > '1', so that range is rejected even
			// though 2 is less than 10.
			if ((minBusinessUnitCode.compareTo(maxBusinessUnitCode)) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			// Fixed bounds for All. They cover any code that sorts between a single space and
			// "ZZZZZZ".
			minBusinessUnitCode = " ";
			maxBusinessUnitCode = "ZZZZZZ";
		}
		
		String minPrcBusinessUnitCode;
		String maxPrcBusinessUnitCode;
		if (!cbAllPrcBusinessUnits.isSelected()) {
			if (cmbFromPrcBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minPrcBusinessUnitCode = ((BusinessUnit) cmbFromPrcBusinessUnit.getSelectedItem()).getCode();
			if (cmbToPrcBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxPrcBusinessUnitCode = ((BusinessUnit) cmbToPrcBusinessUnit.getSelectedItem()).getCode();
			if ((minPrcBusinessUnitCode.compareTo(maxPrcBusinessUnitCode)) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			minPrcBusinessUnitCode = " ";
			maxPrcBusinessUnitCode = "ZZZZZZ";
		}

		if (dfFromDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMinDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}  
			
		if (dfToDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Safe to convert here because both dates were checked for null just above.
		java.sql.Date minDate = dfFromDate.getSQLDate();
		java.sql.Date maxDate = dfToDate.getSQLDate();
		
		// Rejects a from date that is later than the to date. Equal dates are allowed.
		if ((minDate.compareTo(maxDate)) > 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		try {	
			// The company check runs on every confirmation. If it throws, isPCO keeps its previous
			// value, which is false the first time.
			isPCO = CustomerCode.PCO.getCode().equalsIgnoreCase((ProxyAppServer.getInstance()).getCompanyShortName());
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "" + e.getMessage());
		}
		
		if (isPCO){
			// Moves the to date back 31 days and rejects the range if the from date is still
			// earlier. For example, with the to date on day 40, dateDiff is day 9: a from date on
			// day 5 fails, and a from date on day 9 passes.
			java.sql.Date dateDiff =ABSUtil.getDatePlusDays(maxDate, - 31);
			if ((dateDiff.compareTo(minDate)) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		int minInvoiceFrequency;
		int maxInvoiceFrequency;
		if (!cbAllInvoiceFrequencies.isSelected()) {
			if (cmbFromInvoiceFrequency.getSelectedItem() == null){
				JOptionPane.showMessageDialog(this, res.getString("msgMinInvoiceFrequency"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}   
			minInvoiceFrequency = ((InvoiceFrequency) cmbFromInvoiceFrequency.getSelectedItem()).getInvoiceFrequencyNumber();
			if (cmbToInvoiceFrequency.getSelectedItem() == null){
				JOptionPane.showMessageDialog(this, res.getString("msgMaxInvoiceFrequency"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}  
			maxInvoiceFrequency = ((InvoiceFrequency) cmbToInvoiceFrequency.getSelectedItem()).getInvoiceFrequencyNumber();
			// Frequencies are compared by number. The All bounds of 0 and 9999 cover every
			// frequency number in that range.
			if (minInvoiceFrequency > maxInvoiceFrequency){
				JOptionPane.showMessageDialog(this, res.getString("msgMaxInvoiceFrequency1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			minInvoiceFrequency = 0;
			maxInvoiceFrequency = 9999;
		}
		
		String minCluster;
		String maxCluster;
		if (!cbAllClusters.isSelected()) {
			if (cmbFromCluster.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinCluster"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}   
			minCluster = ((Cluster) cmbFromCluster.getSelectedItem()).getCode();
			if (cmbToCluster.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCluster"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			} 
			maxCluster = ((Cluster) cmbToCluster.getSelectedItem()).getCode();
			if ((minCluster.compareTo(maxCluster)) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCluster1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			minCluster = " ";
			maxCluster = "ZZZZZZ";
		}
		
		String minChainCode;
		String maxChainCode;
		if (!cbAllChains.isSelected()) {
			if (cmbFromChain.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinChain"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minChainCode = ((Chain)cmbFromChain.getSelectedItem()).getCode();
			if (cmbToChain.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxChain"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxChainCode = ((Chain)cmbToChain.getSelectedItem()).getCode();
			// Chain codes are ordered by string comparison, the same way as business units and
			// clusters.
			if (minChainCode.compareTo(maxChainCode) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxChain1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			minChainCode = " ";
			maxChainCode = "ZZZZZZ";
		}

		long minCustomer;
		long maxCustomer;
		if (!cbAllCustomers.isSelected()) {
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomer = srfFromCustomer.getSelectedCustomer().getNumber();
			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomer = srfToCustomer.getSelectedCustomer().getNumber();
			// Customer numbers are compared as longs. Equal numbers, meaning a single customer,
			// are accepted.
			if (maxCustomer < minCustomer) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			// Customer All bounds are 0 to 999999999.
			minCustomer = 0l;
			maxCustomer = 999999999l;
		}

		String minTurnovergroup;
		String maxTurnovergroup;
		if (!cbAllTurnovergroups.isSelected()){
			if (cmbFromTurnovergroup.getSelectedItem() == null){
				JOptionPane.showMessageDialog(this, res.getString("msgMinTurnover"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}   
			minTurnovergroup = ((TurnoverGroup)cmbFromTurnovergroup.getSelectedItem()).getCode(); 
			if (cmbToTurnovergroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxTurnover"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}  
			maxTurnovergroup = ((TurnoverGroup)cmbToTurnovergroup.getSelectedItem()).getCode(); 
			if ((minTurnovergroup.compareTo(maxTurnovergroup)) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxTurnover1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			minTurnovergroup = " ";
			// The turnover group upper bound is twelve Z characters, longer than the six used for
			// the other code ranges.
			maxTurnovergroup = "ZZZZZZZZZZZZ";
		}

		long minLedgerAccount;
		long maxLedgerAccount;
		if (!cbAllLedgerAccounts.isSelected()) {
			if (cmbFromLedgerAccount.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinLedgerAccount"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minLedgerAccount = ((LedgerAccount) cmbFromLedgerAccount.getSelectedItem()).getAccountNumber();
			if (cmbToLedgerAccount.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxLedgerAccount"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxLedgerAccount = ((LedgerAccount) cmbToLedgerAccount.getSelectedItem()).getAccountNumber();
			if (minLedgerAccount > maxLedgerAccount) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxLedgerAccount1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			minLedgerAccount = 0L;
			// Ledger account All bounds are 0 to 999999999999, passed as a long.
			maxLedgerAccount = 999999999999l;
		}

		// 1 means turnover group and 2 means ledger account, as set in ChoiceSelectionRBBtnGroup.
		int reportType = btnGroupChoiceSelection.getSelectedValue();
		boolean preview = cbPreview.isSelected();
		boolean showSelections = cbSelections.isSelected();
		boolean showCustomers = cbShowCustomers.isSelected();
		boolean showCondensed = cbShowCondensed.isSelected();
		
		//start thread which will call ReportEngine
		try {
			// Copies every validated value into the thread before it starts, so the report works
			// from these values even if the dialog's fields change afterwards.
			MyThread mt = new MyThread(reportType, 
					minBusinessUnitCode, maxBusinessUnitCode, minPrcBusinessUnitCode, maxPrcBusinessUnitCode, minDate, maxDate, minInvoiceFrequency, maxInvoiceFrequency,
				    minCluster, maxCluster, minChainCode, maxChainCode, minCustomer, maxCustomer, minTurnovergroup, maxTurnovergroup,
				    minLedgerAccount, maxLedgerAccount, preview, showSelections, showCustomers, showCondensed);
			mt.start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}

		return true;
	}
	
	/**
	 * Holds one report run's parameters and runs the report off the calling thread. Errors are
	 * handled inside run, because actionOk has already returned true by then.
	 */
	private class MyThread extends Thread {
		
		int reportType;
		String minBusinessUnitCode;
		String maxBusinessUnitCode;
		String minPrcBusinessUnitCode;
		String maxPrcBusinessUnitCode;
		Date minDate;
		Date maxDate;
		int minInvoiceFrequency;
		int maxInvoiceFrequency;
		String minCluster;
		String maxCluster;
		String minChainCode;
		String maxChainCode;
		long minCustomer;
		long maxCustomer;
		String minTurnovergroup;
		String maxTurnovergroup;
		long minLedgerAccount;
		long maxLedgerAccount;
		boolean preview;
		boolean showSelections;
		boolean showCustomers;
		boolean showCondensed;
		
		MyThread(int	reportType, 
				 String	minBusinessUnitCode, 
				 String	maxBusinessUnitCode, 
				 String	minPrcBusinessUnitCode, 
				 String	maxPrcBusinessUnitCode, 
				 Date	minDate, 
				 Date	maxDate, 
				 int	minInvoiceFrequency, 
				 int	maxInvoiceFrequency,				 
				 String	minCluster, 
				 String	maxCluster, 
				 String	minChainCode, 
				 String	maxChainCode, 
				 long	minCustomer, 
				 long	maxCustomer, 
				 String	minTurnovergroup, 
				 String	maxTurnovergroup, 
				 long	minLedgerAccount, 
				 long	maxLedgerAccount, 
				 boolean preview, 
				 boolean showSelections, 
				 boolean showCustomers, 
				 boolean showCondensed
				 ) throws RemoteException 
		{
			// Marked as a daemon, so it does not keep the JVM alive when all non-daemon threads
			// have ended.
			setDaemon(true);			

			this.reportType			= reportType;
			this.minBusinessUnitCode = minBusinessUnitCode;
			this.maxBusinessUnitCode = maxBusinessUnitCode;
			this.minPrcBusinessUnitCode = minPrcBusinessUnitCode;
			this.maxPrcBusinessUnitCode = maxPrcBusinessUnitCode;
			this.minDate			= minDate;
			this.maxDate			= maxDate;
			this.minInvoiceFrequency = minInvoiceFrequency; 
			this.maxInvoiceFrequency = maxInvoiceFrequency;
			this.minCluster 		 = minCluster;
			this.maxCluster			= maxCluster;
			this.minCustomer 		= minCustomer;
			this.minChainCode       = minChainCode;
			this.maxChainCode       = maxChainCode;
			this.maxCustomer 		= maxCustomer;
			this.minTurnovergroup	= minTurnovergroup;
			this.maxTurnovergroup	= maxTurnovergroup;
			this.minLedgerAccount	= minLedgerAccount;
			this.maxLedgerAccount	= maxLedgerAccount;
			this.preview			= preview;
			this.showSelections		= showSelections;
			this.showCustomers		= showCustomers;
			this.showCondensed		= showCondensed;
		}
		
		/**
		 * Sets each range as a string parameter, works out the language code and plant, then
		 * previews or prints. Numbers and dates go through String.valueOf, so a java.sql.Date is
		 * sent in its yyyy-mm-dd form.
		 */
		public void run() {
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);
				ren.setParameter("{?PARAM_REPORT_TYPE}", String.valueOf(reportType));
				ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", minBusinessUnitCode);
				ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", maxBusinessUnitCode);
				ren.setParameter("{?PARAM_MIN_PRCBUSINESSUNIT}", minPrcBusinessUnitCode);
				ren.setParameter("{?PARAM_MAX_PRCBUSINESSUNIT}", maxPrcBusinessUnitCode);
				ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
				ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
				ren.setParameter("{?PARAM_MIN_FREQUENCY}", String.valueOf(minInvoiceFrequency));
				ren.setParameter("{?PARAM_MAX_FREQUENCY}", String.valueOf(maxInvoiceFrequency));
				ren.setParameter("{?PARAM_MIN_CLUSTER}", minCluster);
				ren.setParameter("{?PARAM_MAX_CLUSTER}", maxCluster);
				ren.setParameter("{?PARAM_MIN_CHAIN}", minChainCode);
				ren.setParameter("{?PARAM_MAX_CHAIN}", maxChainCode);
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomer));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomer));
				ren.setParameter("{?PARAM_MIN_TURNOVER}", minTurnovergroup);
				ren.setParameter("{?PARAM_MAX_TURNOVER}", maxTurnovergroup);
				ren.setParameter("{?PARAM_MIN_LEDGERACCOUNT}", String.valueOf(minLedgerAccount));
				ren.setParameter("{?PARAM_MAX_LEDGERACCOUNT}", String.valueOf(maxLedgerAccount));

				// Uses the current language when it translates descriptions, and otherwise the
				// language of the current business unit's plant.
				Language language = null;
				if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
					language = ABSSettings.getCurrentLanguage();
				}
				else {
					language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
				}
				// Reloads the language from the server by its ID, and the reloaded object supplies
				// the code passed as PARAM_LANGUAGECODE.
				language = (Language) (ProxyAppServer.getInstance()).getCustomerMgr().genericLoad(language.getID(), Language.class);
				ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());

				ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(showSelections));
				// Receives the value of the show-customers check box.
				ren.setParameter("{?PARAM_DONT_SHOW_CUSTOMERS}", String.valueOf(showCustomers));
				ren.setParameter("{?PARAM_SHOW_CONDENSED}", String.valueOf(showCondensed));

				
				// The plant name comes from the current business unit at run time, not from any
				// range in the dialog.
				ren.setParameter("{?PARAM_PLANT}",  ABSSettings.getCurrentBusinessUnit().getPlant().getName());

				// The choice comes from the preview check box, whose default was set from the
				// stored print configuration.
				if (preview) {
					PrintingEngineManager.getInstance().printPreview(ren);
				}
				else {
					PrintingEngineManager.getInstance().print(ren);
				}
			} catch (Exception e) {
				// Any failure while setting parameters, loading the language or printing ends up
				// here. It is not reported back to actionOk.
				ExceptionHandler.handle(e);
			}
		}
	}
	

	/**
	 * Defines the two report type options, value 1 for turnover group and value 2 for ledger
	 * account. It loads its own bundle instance instead of using the outer res field.
	 */
	private class ChoiceSelectionRBBtnGroup extends ABSRBBtnGroupModel {

		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportARInvoiceDetailsForm_Res");
		
		ChoiceSelectionRBBtnGroup() {
			optionValues	= new int[2];
			optionText		= new String[2];

			optionValues[0] = 1;
			optionText[0]   = res.getString("rbTurnover_Group_Text");
			optionValues[1] = 2;
			optionText[1]   = res.getString("rbLedger_Account_Text");
		}
	}

	/**
	 * Resets both type-dependent rows on every property change whose source is the choice group.
	 * It does not check the property name.
	 */
	private class MyRBChangeListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {

			// For each change, both All boxes are ticked and both range pairs are cleared and
			// disabled. The turnover group All box is then enabled only for value 1 and the ledger
			// All box only for value 2, so only the row that matches the current type can be
			// narrowed.
			if (evt.getSource() == btnGroupChoiceSelection) {
				cbAllTurnovergroups.setSelected(true);
				cbAllTurnovergroups.setEnabled(btnGroupChoiceSelection.getSelectedValue() == 1);
				setTurnovergroupSelectionEnabled(false);
				cbAllLedgerAccounts.setSelected(true);
				cbAllLedgerAccounts.setEnabled(btnGroupChoiceSelection.getSelectedValue() == 2);
				setLedgerAccountSelectionEnabled(false);
			}
		}
	}

}
