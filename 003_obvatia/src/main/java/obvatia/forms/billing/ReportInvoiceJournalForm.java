/*
 * Builds a selection dialog for the invoice journal report: a required invoice date range, plus
 * from/to ranges over business units, clusters, market segments, sales areas, chains and
 * customers, each with an All checkbox, and options for sort order, grouping and a page break per
 * group. initializeMainPanel creates and lays out the components, then calls fillDefaults, which
 * ticks every All box and disables the range fields. When confirmed, actionOk validates the input
 * and replaces each ticked range with fixed wide bounds. It then picks a language code and passes
 * copies of all values to a daemon thread, which sets the report parameters and opens a print
 * preview. The shared res bundle is assigned in initializeMainPanel, and both the constructor's
 * title and actionOk's messages read it.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.ChainComboBox;
import obvatia.forms.customer.ClusterComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.MarketSegmentComboBox;
import obvatia.forms.customer.SalesAreaComboBox;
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
import obvatia.swing.JABSOneColumnComboBox;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Form for computing the Invoice Journal report.
 */
public class ReportInvoiceJournalForm extends obvatia.forms.ABSReportFormSelectionDialog
{
	/**
	 * Resource bundle for labels and error messages. It is assigned only in initializeMainPanel,
	 * so every other use depends on that method having run first.
	 */
	ABSResourceBundle res;
	
	JABSFaddingLabel lblMainSelection;
	JABSFaddingLabel lblSortSelection;
	JABSFaddingLabel lblGroupSelection;

	private JLabel lblFromDate, lblToDate;
	private JABSDateField dfFromDate, dfToDate;
	private JLabel lblFromBusinessUnit, lblToBusinessUnit;
	private BusinessUnitComboBox cmbFromBusinessUnit;
	private BusinessUnitComboBox cmbToBusinessUnit;
	private JABSCheckBox cbAllBusinessUnits;
	private JLabel lblFromCluster, lblToCluster;
	private ClusterComboBox cmbFromCluster, cmbToCluster;
	private JABSCheckBox cbAllClusters;
	private JLabel lblFromMarketSegment, lblToMarketSegment;
	private MarketSegmentComboBox cmbFromMarketSegment, cmbToMarketSegment;
	private JABSCheckBox cbAllMarketSegments;
	protected JLabel lblFromSalesArea, lblToSalesArea;
	protected SalesAreaComboBox cmbFromSalesArea, cmbToSalesArea;
	protected JABSCheckBox cbAllSalesAreas;
	private JLabel lblFromChain, lblToChain;
	private ChainComboBox cmbFromChain, cmbToChain;
	private JABSCheckBox cbAllChains;
	private JLabel lblFromCustomer, lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer, srfToCustomer;
	private JABSCheckBox cbAllCustomers;
	/**
	 * Radio group for the sort order; its selected value (1, 2 or 3 from SortingRBBtnGroup) is
	 * passed unchanged as the report's sort parameter.
	 */
	private ABSRBBtnGroup btnGroupSorting;
	/**
	 * Group-by choice; actionOk adds one to its selected index to get the report's group-by value.
	 */
	private GroupByComboBox groupByCombo;
	private JLabel lblSortBy, lblGroupBy;
	private JABSCheckBox cbPageBreakPerGroup;

	/**
	 * Lowest and highest customers, fetched once in fillDefaults. They become the from/to
	 * customers each time the customer range is re-enabled, so unticking All starts from the full
	 * customer range.
	 */
	Customer minCustomer;
	Customer maxCustomer;

	/**
	 * Only the title is set here; the components are built in initializeMainPanel. res must
	 * already be assigned when setTitle runs, or res.getString throws a NullPointerException.
	 */
	public ReportInvoiceJournalForm(Frame f) throws Exception
	{
		super(f);
		setTitle(res.getString("titleInvoiceJournal"));
	}


	/**
	 * Sets the starting state: every range is set to All with its fields cleared and disabled, and
	 * sort option 1 is chosen. It touches every field, which is why initializeMainPanel calls it
	 * only after creating them all.
	 */
	private void fillDefaults()
	{
		try
		{
			// A failure while fetching is passed to ExceptionHandler and the remaining defaults
			// still apply. The customer bounds then keep their earlier values, which are null on
			// first use.
			minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0, false, null);
			maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, 0, false, null);
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
		}
		// The business unit and cluster combos are filled before the All boxes are applied, so
		// that a later re-enable has entries to pick the first and last from. The other combos get
		// no fill call here.
		cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbFromCluster.refresh();
		cmbToCluster.refresh();
		// For a standard Swing checkbox, setSelected fires no ActionListener, so each matching
		// set...SelectionEnabled(false) call is what actually clears and disables the fields.
		cbAllBusinessUnits.setSelected(true);
		setBusinessUnitSelectionEnabled(false);
		cbAllClusters.setSelected(true);
		setClusterSelectionEnabled(false);
		cbAllMarketSegments.setSelected(true);
		setMarketSegmentSelectionEnabled(false);
		cbAllSalesAreas.setSelected(true);
		setSalesAreaSelectionEnabled(false);
		cbAllChains.setSelected(true);
		setChainSelectionEnabled(false);
		cbAllCustomers.setSelected(true);
		setCustomerSelectionEnabled(false);
		// Selects option value 1, the invoice date/number sort defined in SortingRBBtnGroup.
		btnGroupSorting.setSelectedValue(1);
	}

	/**
	 * Supplies the sort radio options as parallel arrays of values 1, 2 and 3 and their localized
	 * texts. actionOk reads the value, not the position.
	 */
	private class SortingRBBtnGroup extends ABSRBBtnGroupModel
	{
		/**
		 * This field shadows the outer res and loads the same bundle name on its own.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportInvoiceJournalForm_Res");

		SortingRBBtnGroup()
		{
			// Both arrays are sized 3 and filled entry by entry. The panel places getRBButton(1)
			// to getRBButton(3), so the option count and those layout calls must change together.
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbInvoiceDateNumber");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbBillToDelTo");
			optionValues[2] = 3;
			optionText[2] = res.getString("rbDelTo");
		}
	}

	/**
	 * Disabling clears both fields before disabling them. Enabling selects the first entry in From
	 * and the last in To, so the range starts out covering every entry in model order. For
	 * example, with five units, From gets index 0 and To gets index 4.
	 */
	private void setBusinessUnitSelectionEnabled(boolean enabled)
	{
		if(!enabled)
		{
			cmbFromBusinessUnit.clearField();
			cmbToBusinessUnit.clearField();
		}
		cmbFromBusinessUnit.setEnabled(enabled);
		cmbToBusinessUnit.setEnabled(enabled);
		if(enabled)
		{
			cmbFromBusinessUnit.setSelectedIndex(0);
			cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() - 1);
		}
	}

	/**
	 * Same clear, enable and first/last pattern as the business unit pair, applied to the cluster
	 * combos.
	 */
	private void setClusterSelectionEnabled(boolean enabled)
	{
		if(!enabled)
		{
			cmbFromCluster.clearField();
			cmbToCluster.clearField();
		}
		cmbFromCluster.setEnabled(enabled);
		cmbToCluster.setEnabled(enabled);
		if(enabled)
		{
			cmbFromCluster.setSelectedIndex(0);
			cmbToCluster.setSelectedIndex(cmbToCluster.getModel().getSize() - 1);
		}
	}

	/**
	 * Same clear, enable and first/last pattern, applied to the market segment combos.
	 */
	private void setMarketSegmentSelectionEnabled(boolean enabled)
	{
		if(!enabled)
		{
			cmbFromMarketSegment.clearField();
			cmbToMarketSegment.clearField();
		}
		cmbFromMarketSegment.setEnabled(enabled);
		cmbToMarketSegment.setEnabled(enabled);
		if(enabled)
		{
			cmbFromMarketSegment.setSelectedIndex(0);
			cmbToMarketSegment.setSelectedIndex(cmbToMarketSegment.getModel().getSize() - 1);
		}
	}

	/**
	 * Same clear, enable and first/last pattern, applied to the sales area combos. These fields
	 * are protected, so subclasses may touch them too.
	 */
	private void setSalesAreaSelectionEnabled(boolean enabled)
	{
		if(!enabled)
		{
			cmbFromSalesArea.clearField();
			cmbToSalesArea.clearField();
		}
		cmbFromSalesArea.setEnabled(enabled);
		cmbToSalesArea.setEnabled(enabled);
		if(enabled)
		{
			cmbFromSalesArea.setSelectedIndex(0);
			cmbToSalesArea.setSelectedIndex(cmbToSalesArea.getModel().getSize() - 1);
		}
	}

	/**
	 * Same clear, enable and first/last pattern, applied to the chain combos.
	 */
	private void setChainSelectionEnabled(boolean enabled)
	{
		if(!enabled)
		{
			cmbFromChain.clearField();
			cmbToChain.clearField();
		}
		cmbFromChain.setEnabled(enabled);
		cmbToChain.setEnabled(enabled);
		if(enabled)
		{
			cmbFromChain.setSelectedIndex(0);
			cmbToChain.setSelectedIndex(cmbToChain.getModel().getSize() - 1);
		}
	}

	/**
	 * Customer search fields have no list index, so enabling fills them with the minCustomer and
	 * maxCustomer fetched in fillDefaults instead.
	 */
	private void setCustomerSelectionEnabled(boolean enabled)
	{
		if(!enabled)
		{
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
		}
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		if(enabled)
		{
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		}
	}

	/**
	 * Creates every component, wires each All checkbox to its set...SelectionEnabled method,
	 * places everything on mainPanel and finally applies the defaults. res is assigned first
	 * because every label text below reads it.
	 */
	public void initializeMainPanel() throws Exception
	{
		res = ABSResourceBundle.getBundle("ReportInvoiceJournalForm_Res");

		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("lblMain"));

		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromInvoiceDate"));
		dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);
		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblTo"));
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);

		lblFromBusinessUnit = new JLabel();
		lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit"));
		cmbFromBusinessUnit = new BusinessUnitComboBox();
		cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromBusinessUnit.setNotNull(true);
		lblToBusinessUnit = new JLabel();
		lblToBusinessUnit.setText(res.getString("lblTo"));
		cmbToBusinessUnit = new BusinessUnitComboBox();
		cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToBusinessUnit.setNotNull(true);
		linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
		cbAllBusinessUnits = new JABSCheckBox();
		cbAllBusinessUnits.setText(res.getString("lblAll"));
		// Ticking All clears and disables the pair; unticking enables it with the first and last
		// entries selected.
		cbAllBusinessUnits.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
			}
		});

		lblFromCluster = new JLabel();
		lblFromCluster.setText(res.getString("lblFromCluster"));
		cmbFromCluster = ClusterComboBox.createComboBox();
		cmbFromCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromCluster.setNotNull(true);
		lblToCluster = new JLabel();
		lblToCluster.setText(res.getString("lblTo"));
		cmbToCluster = ClusterComboBox.createComboBox();
		cmbToCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToCluster.setNotNull(true);
		linkFromToField(cmbFromCluster, cmbToCluster);
		cbAllClusters = new JABSCheckBox();
		cbAllClusters.setText(res.getString("lblAll"));
		// Same toggle wiring as for business units, for the cluster pair.
		cbAllClusters.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setClusterSelectionEnabled(!cbAllClusters.isSelected());
			}
		});

		lblFromMarketSegment = new JLabel();
		lblFromMarketSegment.setText(res.getString("lblFromMarketSegment"));
		cmbFromMarketSegment = MarketSegmentComboBox.createComboBox();
		cmbFromMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromMarketSegment.setNotNull(true);
		lblToMarketSegment = new JLabel();
		lblToMarketSegment.setText(res.getString("lblTo"));
		cmbToMarketSegment = MarketSegmentComboBox.createComboBox();
		cmbToMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToMarketSegment.setNotNull(true);
		linkFromToField(cmbFromMarketSegment, cmbToMarketSegment);
		cbAllMarketSegments = new JABSCheckBox();
		cbAllMarketSegments.setText(res.getString("lblAll"));
		// Same toggle wiring, for the market segment pair.
		cbAllMarketSegments.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setMarketSegmentSelectionEnabled(!cbAllMarketSegments.isSelected());
			}
		});

		lblFromSalesArea = new JLabel();
		lblFromSalesArea.setText(res.getString("lblFromSalesArea"));
		cmbFromSalesArea = SalesAreaComboBox.createComboBox();
		cmbFromSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromSalesArea.setNotNull(true);
		lblToSalesArea = new JLabel();
		lblToSalesArea.setText(res.getString("lblTo"));
		cmbToSalesArea = SalesAreaComboBox.createComboBox();
		cmbToSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToSalesArea.setNotNull(true);
		linkFromToField(cmbFromSalesArea, cmbToSalesArea);
		cbAllSalesAreas = new JABSCheckBox();
		cbAllSalesAreas.setText(res.getString("lblAll"));
		// Same toggle wiring, for the sales area pair.
		cbAllSalesAreas.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setSalesAreaSelectionEnabled(!cbAllSalesAreas.isSelected());
			}
		});

		lblFromChain = new JLabel();
		lblFromChain.setText(res.getString("lblFromChain"));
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
		// Same toggle wiring, for the chain pair.
		cbAllChains.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setChainSelectionEnabled(!cbAllChains.isSelected());
			}
		});

		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setNotNull(true);
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblTo"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.setNotNull(true);
		linkFromToField(srfFromCustomer, srfToCustomer);
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("lblAll"));
		// Same toggle wiring, for the customer pair. Re-enabling restores the stored min and max
		// customers.
		cbAllCustomers.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});

		lblSortSelection = new JABSFaddingLabel();
		lblSortSelection.setText(res.getString("lblSort"));
		lblSortBy = new JLabel();
		lblSortBy.setText(res.getString("lblSortBy"));
		// The radio buttons are built from SortingRBBtnGroup's value and text arrays.
		btnGroupSorting = new SortingRBBtnGroup().createABSRBBtnGroup();

		lblGroupSelection = new JABSFaddingLabel();
		lblGroupSelection.setText(res.getString("lblGroup"));
		lblGroupBy = new JLabel();
		lblGroupBy.setText(res.getString("lblGroupBy"));
		groupByCombo = new GroupByComboBox();
		groupByCombo.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// refresh installs the six group-by entries on a new model.
		groupByCombo.refresh();

		cbPageBreakPerGroup = new JABSCheckBox();
		cbPageBreakPerGroup.setText(res.getString("cbPageBreakPerGroup"));

		// Header labels span nine cells. Each filter gets its own row (2 to 8) with its from
		// label, from field, to label and to field, and its All box in the ninth position. The
		// sort radio buttons take rows 10 to 12, and the group-by combo and page-break box share
		// row 14.
		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblFromDate, 2, 1);
		mainPanel.addComponent(dfFromDate, 2, 2, 3, 1);
		mainPanel.addComponent(lblToDate, 2, 5);
		mainPanel.addComponent(dfToDate, 2, 6, 3, 1);
		mainPanel.addComponent(lblFromBusinessUnit, 3, 1);
		mainPanel.addComponent(cmbFromBusinessUnit, 3, 2, 3, 1);
		mainPanel.addComponent(lblToBusinessUnit, 3, 5);
		mainPanel.addComponent(cmbToBusinessUnit, 3, 6, 3, 1);
		mainPanel.addComponent(cbAllBusinessUnits, 3, 9, 1, 1);
		mainPanel.addComponent(lblFromCluster, 4, 1);
		mainPanel.addComponent(cmbFromCluster, 4, 2, 3, 1);
		mainPanel.addComponent(lblToCluster, 4, 5);
		mainPanel.addComponent(cmbToCluster, 4, 6, 3, 1);
		mainPanel.addComponent(cbAllClusters, 4, 9, 1, 1);
		mainPanel.addComponent(lblFromMarketSegment, 5, 1);
		mainPanel.addComponent(cmbFromMarketSegment, 5, 2, 3, 1);
		mainPanel.addComponent(lblToMarketSegment, 5, 5);
		mainPanel.addComponent(cmbToMarketSegment, 5, 6, 3, 1);
		mainPanel.addComponent(cbAllMarketSegments, 5, 9, 1, 1);
		mainPanel.addComponent(lblFromSalesArea, 6, 1);
		mainPanel.addComponent(cmbFromSalesArea, 6, 2, 3, 1);
		mainPanel.addComponent(lblToSalesArea, 6, 5);
		mainPanel.addComponent(cmbToSalesArea, 6, 6, 3, 1);
		mainPanel.addComponent(cbAllSalesAreas, 6, 9, 1, 1);
		mainPanel.addComponent(lblFromChain, 7, 1);
		mainPanel.addComponent(cmbFromChain, 7, 2, 3, 1);
		mainPanel.addComponent(lblToChain, 7, 5);
		mainPanel.addComponent(cmbToChain, 7, 6, 3, 1);
		mainPanel.addComponent(cbAllChains, 7, 9, 1, 1);
		mainPanel.addComponent(lblFromCustomer, 8, 1);
		mainPanel.addComponent(srfFromCustomer, 8, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, 8, 5);
		mainPanel.addComponent(srfToCustomer, 8, 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, 8, 9, 1, 1);
		mainPanel.addFilledComponent(lblSortSelection, 9, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblSortBy, 10, 1);
		mainPanel.addComponent(btnGroupSorting.getRBButton(1), 10, 2, 8, 1);
		mainPanel.addComponent(btnGroupSorting.getRBButton(2), 11, 2, 8, 1);
		mainPanel.addComponent(btnGroupSorting.getRBButton(3), 12, 2, 8, 1);
		mainPanel.addFilledComponent(lblGroupSelection, 13, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblGroupBy, 14, 1);
		mainPanel.addComponent(groupByCombo, 14, 2, 3, 1);
		mainPanel.addComponent(cbPageBreakPerGroup, 14, 6, 3, 1);
		// Must stay after every component is created, since fillDefaults reads and changes them.
		fillDefaults();
	}

	/**
	 * Validates in a fixed order: dates, then business units, clusters, market segments, sales
	 * areas, chains and customers. The first problem shows an error dialog and returns false
	 * without starting a report. On success it collects the values, starts MyThread and returns
	 * true at once, without waiting for the report.
	 */
	public boolean actionOk()
	{
		String minBusinessUnitCode, maxBusinessUnitCode;
		String minClusterCode, maxClusterCode;
		String minMarketSegmentCode, maxMarketSegmentCode;
		String minSalesAreaCode, maxSalesAreaCode;
		String minChainCode, maxChainCode;

		long minCustomerNr, maxCustomerNr;

		int sortBy;
		int groupBy;

		boolean pageBreakPerGroup;

		// Each date's getDate is checked for null before getSQLDate is used, so both dates are
		// required.
		if(dfFromDate.getDate() == null)
		{
			javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMinDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Date minDate = dfFromDate.getSQLDate();
		if(dfToDate.getDate() == null)
		{
			javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Date maxDate = dfToDate.getSQLDate();
		// Equal dates pass; only a from-date later than the to-date is rejected.
		if(minDate.compareTo(maxDate) > 0)
		{
			javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Each selected item is checked for null before it is cast to BusinessUnit and its code is
		// read.
		if(!cbAllBusinessUnits.isSelected())
		{
			if(cmbFromBusinessUnit.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minBusinessUnitCode = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();
			if(cmbToBusinessUnit.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxBusinessUnitCode = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();
			// Codes are compared with String.compareTo, so the order is lexicographic. For
			// example, From "B10" and To "B9" pass, because "B10" sorts before "B9".
			if(minBusinessUnitCode.compareTo(maxBusinessUnitCode) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// With All ticked, the fields are not read; the fixed bounds " " and "ZZZZZZ" are sent
			// instead. The cluster, market segment, sales area and chain ranges below use the same
			// pair.
			minBusinessUnitCode = " ";
			maxBusinessUnitCode = "ZZZZZZ";
		}

		// Same null and order checks as for business units, each with its own message keys. The
		// market segment, sales area and chain blocks below repeat this pattern.
		if(!cbAllClusters.isSelected())
		{
			if(cmbFromCluster.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinCluster"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minClusterCode = ((Cluster)cmbFromCluster.getSelectedItem()).getCode();
			if(cmbToCluster.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCluster"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxClusterCode = ((Cluster)cmbToCluster.getSelectedItem()).getCode();
			if(minClusterCode.compareTo(maxClusterCode) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCluster1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minClusterCode = " ";
			maxClusterCode = "ZZZZZZ";
		}

		if(!cbAllMarketSegments.isSelected())
		{
			if(cmbFromMarketSegment.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinMarketSegment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minMarketSegmentCode = ((MarketSegment)cmbFromMarketSegment.getSelectedItem()).getCode();
			if(cmbToMarketSegment.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxMarketSegment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxMarketSegmentCode = ((MarketSegment)cmbToMarketSegment.getSelectedItem()).getCode();
			if(minMarketSegmentCode.compareTo(maxMarketSegmentCode) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxMarketSegment1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minMarketSegmentCode = " ";
			maxMarketSegmentCode = "ZZZZZZ";
		}

		if(!cbAllSalesAreas.isSelected())
		{
			if(cmbFromSalesArea.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinSalesArea"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minSalesAreaCode = ((SalesArea)cmbFromSalesArea.getSelectedItem()).getCode();
			if(cmbToSalesArea.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxSalesArea"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxSalesAreaCode = ((SalesArea)cmbToSalesArea.getSelectedItem()).getCode();
			if(minSalesAreaCode.compareTo(maxSalesAreaCode) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxSalesArea1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minSalesAreaCode = " ";
			maxSalesAreaCode = "ZZZZZZ";
		}

		if(!cbAllChains.isSelected())
		{
			if(cmbFromChain.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinChain"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minChainCode = ((Chain)cmbFromChain.getSelectedItem()).getCode();
			if(cmbToChain.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxChain"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxChainCode = ((Chain)cmbToChain.getSelectedItem()).getCode();
			if(minChainCode.compareTo(maxChainCode) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxChain1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minChainCode = " ";
			maxChainCode = "ZZZZZZ";
		}

		// Customers are compared by number, not by code, so the order is numeric. Equal numbers
		// pass; only a To number below the From number is rejected.
		if(!cbAllCustomers.isSelected())
		{
			if(srfFromCustomer.getSelectedCustomer() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNr = srfFromCustomer.getSelectedCustomer().getNumber();
			if(srfToCustomer.getSelectedCustomer() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNr = srfToCustomer.getSelectedCustomer().getNumber();
			if(maxCustomerNr < minCustomerNr)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// With All ticked, the customer fields are not read and the bounds 0 and a fixed large
			// number are sent instead.
			minCustomerNr = 0;
			maxCustomerNr = 999999999999L;
		}

		// sortBy is the radio value 1 to 3. groupBy turns the zero-based combo index into the
		// values 1 to 6 stored in GroupByComboBox, so index 3 (sales area) gives 4.
		sortBy = btnGroupSorting.getSelectedValue();
		groupBy = groupByCombo.getSelectedIndex() + 1;

		pageBreakPerGroup = cbPageBreakPerGroup.isSelected();

		Language language = null;

		// Uses the current language when it is marked for translated descriptions; otherwise uses
		// the language of the current business unit's plant.
		if(ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

		try
		{
			// Reloads the language by its ID through the customer manager. If that fails, the
			// error is handled and the object chosen above is kept, so its code is still used.
			language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		}
		catch(Exception ex)
		{
			ExceptionHandler.handle(ex);
		}

		String languageCode = language.getCode();

		// Every selection is passed in as a value, so the worker thread reads no form fields after
		// it starts. Any exception while creating or starting the thread is handled and makes
		// actionOk return false.
		try
		{
			(new MyThread(minDate, maxDate, minBusinessUnitCode, maxBusinessUnitCode, minClusterCode, maxClusterCode, minMarketSegmentCode, maxMarketSegmentCode, minSalesAreaCode, maxSalesAreaCode, minChainCode, maxChainCode, minCustomerNr, maxCustomerNr, sortBy, groupBy, pageBreakPerGroup, languageCode)).start();
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
			return false;
		}

		return true;
	}

	/**
	 * Worker thread holding a copy of every selection made in actionOk. run turns them into report
	 * parameters and opens the preview away from the caller's thread.
	 */
	private class MyThread extends Thread
	{
		Date minDate, maxDate;
		String minBusinessUnitCode, maxBusinessUnitCode;
		String minClusterCode, maxClusterCode;
		String minMarketSegmentCode, maxMarketSegmentCode;
		String minSalesAreaCode, maxSalesAreaCode;
		String minChainCode, maxChainCode;
		long minCustomerNr, maxCustomerNr;
		int sortBy;
		int groupBy;
		boolean pageBreakPerGroup;
		String languageCode;

		MyThread(Date minDate, Date maxDate, String minBusinessUnitCode, String maxBusinessUnitCode, String minClusterCode, String maxClusterCode, String minMarketSegmentCode, String maxMarketSegmentCode, String minSalesAreaCode, String maxSalesAreaCode, String minChainCode, String maxChainCode, long minCustomerNr, long maxCustomerNr, int sortBy, int groupBy, boolean pageBreakPerGroup, String languageCode) throws java.rmi.RemoteException
		{
			// Marked as a daemon, so this thread alone does not keep the JVM running.
			setDaemon(true);
			this.minDate = minDate;
			this.maxDate = maxDate;
			this.minBusinessUnitCode = minBusinessUnitCode;
			this.maxBusinessUnitCode = maxBusinessUnitCode;
			this.minClusterCode = minClusterCode;
			this.maxClusterCode = maxClusterCode;
			this.minMarketSegmentCode = minMarketSegmentCode;
			this.maxMarketSegmentCode = maxMarketSegmentCode;
			this.minSalesAreaCode = minSalesAreaCode;
			this.maxSalesAreaCode = maxSalesAreaCode;
			this.minChainCode = minChainCode;
			this.maxChainCode = maxChainCode;
			this.minCustomerNr = minCustomerNr;
			this.maxCustomerNr = maxCustomerNr;
			this.sortBy = sortBy;
			this.groupBy = groupBy;
			this.pageBreakPerGroup = pageBreakPerGroup;
			this.languageCode = languageCode;
		}

	/**
	 * Every parameter is passed as a string. String.valueOf turns a java.sql.Date into yyyy-mm-dd
	 * and a boolean into "true" or "false". The plant name and system user ID are read when run
	 * executes, not when OK was pressed. Any exception goes to ExceptionHandler, after actionOk
	 * has already returned true.
	 */
	public void run()
		{
		try
		{

			// Report definition file that the engine fills with the parameters below.
			ReportEngineNew ren = new ReportEngineNew("InvoiceJournal.rpt");
			ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
			ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
			ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBusinessUnitCode));
			ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBusinessUnitCode));
			ren.setParameter("{?PARAM_MIN_CLUSTER}", String.valueOf(minClusterCode));
			ren.setParameter("{?PARAM_MAX_CLUSTER}", String.valueOf(maxClusterCode));
			ren.setParameter("{?PARAM_MIN_MARKETSEGMENT}", String.valueOf(minMarketSegmentCode));
			ren.setParameter("{?PARAM_MAX_MARKETSEGMENT}", String.valueOf(maxMarketSegmentCode));
			ren.setParameter("{?PARAM_MIN_SALESAREA}", String.valueOf(minSalesAreaCode));
			ren.setParameter("{?PARAM_MAX_SALESAREA}", String.valueOf(maxSalesAreaCode));
			ren.setParameter("{?PARAM_MIN_CHAIN}", String.valueOf(minChainCode));
			ren.setParameter("{?PARAM_MAX_CHAIN}", String.valueOf(maxChainCode));
			ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNr));
			ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNr));
			ren.setParameter("{?PARAM_SORT_ORDER}", String.valueOf(sortBy));
			ren.setParameter("{?PARAM_GROUPBY}", String.valueOf(groupBy));
			ren.setParameter("{?PARAM_PAGEPERGROUP}", String.valueOf(pageBreakPerGroup));
			ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
			ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
			ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String.valueOf(ProxyAppServer.getInstance().getCurrentSysUserID()));

			// The preview is requested only after every parameter has been set on the engine.
			PrintingEngineManager.getInstance().printPreview(ren);
			}
			catch(Exception e)
			{
				ExceptionHandler.handle(e);
			}
		}
	}

	/**
	 * Combo with a fixed list of six group-by choices. The elements array holds the values 1 to 6
	 * beside their texts, while the visible model holds only the texts.
	 */
	private class GroupByComboBox extends JABSOneColumnComboBox
	{

		public GroupByComboBox()
		{
			super();
		}
		public GroupByComboBox(DefaultComboBoxModel defTableModel)
		{
			super(defTableModel);
		}

		/**
		 * Guards against out-of-range indexes: -1 (no selection) and valid indexes pass through,
		 * anything else selects index 0. For example, with six entries, 6 or -2 both select entry
		 * 0. dataModel is JComboBox's protected model field.
		 */
		public void setSelectedIndex(int anIndex)
		{
			if(anIndex >= -1 && anIndex < dataModel.getSize())
				super.setSelectedIndex(anIndex);
			else
				super.setSelectedIndex(0);
		}

		/**
		 * Rebuilds the list on each call: a new model with six localized texts in group-by value
		 * order, replacing whatever model was there.
		 */
		protected void refresh()
		{
			ABSResourceBundle res = ABSResourceBundle.getBundle("ReportInvoiceJournalForm_Res");

			String settingValue = "";
			int numberOfElements = 6;
			DefaultComboBoxModel cmbModel = new DefaultComboBoxModel();

			// The inherited elements and elementsText arrays are filled so that index i holds
			// value i+1 and its text. This order must match actionOk's index-plus-one mapping.
			elements = new Object[6];
			elementsText = new String[6];

			elements[0] = Integer.valueOf(1);
			elementsText[0] = res.getString("cmbBusinessUnit");
			cmbModel.addElement(elementsText[0]);

			elements[1] = Integer.valueOf(2);
			elementsText[1] = res.getString("cmbCluster");
			cmbModel.addElement(elementsText[1]);

			elements[2] = Integer.valueOf(3);
			elementsText[2] = res.getString("cmbMarketSegment");
			cmbModel.addElement(elementsText[2]);

			elements[3] = Integer.valueOf(4);
			elementsText[3] = res.getString("cmbSalesArea");
			cmbModel.addElement(elementsText[3]);

			elements[4] = Integer.valueOf(5);
			elementsText[4] = res.getString("cmbChain");
			cmbModel.addElement(elementsText[4]);

			elements[5] = Integer.valueOf(6);
			elementsText[5] = res.getString("cmbBillToCustomer");
			cmbModel.addElement(elementsText[5]);

			// Swapping in a fresh model means repeated refresh calls never duplicate entries.
			setModel(cmbModel);
		}
	}
}
