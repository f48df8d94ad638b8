/*
 * Swing form for editing one InvoiceJob. It lays out the job fields plus two tabs, copies a loaded
 * job onto the screen, and copies the screen back before the inherited create or store, all
 * through the billing manager of ProxyAppServer. jbInit runs initialize to build the widgets and
 * listeners, then places them, so every field exists before either mapping method runs.
 * mapObjectToScreen counts the job's InvoiceJobSchedule records and uses the counts to lock
 * cluster, frequency, invoice type, exclude flag and run-day choices once schedules exist.
 * Listeners keep the generation and simulation run combos in step with the chosen cluster or base
 * invoice frequency.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.bl.billing.JobDay;
import obvatia.bl.customer.Cluster;
import obvatia.forms.GenericEmailAddressPanel;
import obvatia.forms.customer.ClusterComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Presentation object whose current object is an InvoiceJob; its persistence hooks each make one
 * generic billing-manager call, and its protected fields are the widgets that initialize creates.
 */
public class JInvoiceJob extends JABSPresentationObject {

	/**
	 * Bundle for every caption and message; set at the start of initialize, so RBInvoiceType and
	 * validateObject depend on initialize having run.
	 */
	private transient ABSResourceBundle res;

	protected ABSGridBagPanel panelMain;

	protected JLabel lblJobCode;
	protected JLabel lblDescription;
	protected JLabel lblActive;
	protected JABSStringTextField txtCode;
	protected JABSStringTextField txtDescription;
	protected JABSCheckBox cbActive;

	protected JTabbedPane tab;
	protected JPanel tabIS;
	protected JPanel tabBU;
	protected ABSGridBagPanel tabISPanel;
	protected JABSFaddingLabel lblInvoiceSettings;
	protected JABSFaddingLabel lblJobSchedule;
	protected JABSFaddingLabel lblSendSummary;

	protected JCheckBox cbCluster;
	protected ClusterComboBox cmbCluster;

	protected JLabel lblInvoiceFrequency;
	protected InvoiceFrequencyComboBox cmbInvoiceFrequency;

	protected JABSCheckBox cbExcludeCustomersInCluster;
	
	protected JLabel lblInvoiceType;
	protected ABSRBBtnGroup rbInvoiceType;

	protected JCheckBox cbAutoScheduleNextGenerationRun;
	protected JLabel lblGenerationRunFrequency;
	protected JLabel lblGenerationRunDay;
	protected InvoiceFrequencyComboBox cmbGenerationRunFrequency;
	protected JobDaysComboBox cmbGenerationRunDay;

	protected JCheckBox cbAutoScheduleNextSimulationRun;
	protected JLabel lblSimulationRunFrequency;
	protected JLabel lblSimulationRunDay;
	protected InvoiceFrequencyComboBox cmbSimulationRunFrequency;
	protected JobDaysComboBox cmbSimulationRunDay;

	protected JLabel lblEmailAddress;

	protected InvoiceJobBusinessUnitTable BUIJTable;

	/**
	 * Number of schedules with typeRun 1 and the status condition on 5, taken by the last
	 * mapObjectToScreen; any non-zero value keeps the generation day combo disabled, also after
	 * the auto-schedule box is toggled.
	 */
	int countIJSGeneration;
	/**
	 * Same count for typeRun 0, which locks the simulation day combo; it is forced to 0 in mode 4.
	 */
	int countIJSSimulation;
	
	private transient GenericEmailAddressPanel emailAddressPanel;

	//
	// Constructors
	// ------------
	public JInvoiceJob() {
		super();
		// Starts with a new, unsaved job so there is always a current object to map.
		setCurrentObject(new InvoiceJob());
	}

	//
	// JABSPresentationObject abstract methods
	// ---------------------------------------
	@Override
	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The id returned by genericCreate is written back so later store or remove calls address
		// the new record.
		po.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(po));
	}

	@Override
	public PersistentObject load(long id) throws Exception {
		// The class argument tells the generic load which type to read for the id.
		PersistentObject po = ProxyAppServer.getInstance().getBillingMgr().genericLoad(id, InvoiceJob.class);
		return po;
	}

	@Override
	public void remove() throws Exception {
		// Deletes by the current object's id and class.
		ProxyAppServer.getInstance().getBillingMgr().genericDelete(getCurrentObject().getID(), InvoiceJob.class);
	}

	@Override
	public void store() throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
		InvoiceJob invoiceJob = (InvoiceJob) po;
		if (po == null) {
			return;
		}

		invoiceJob.setCode(txtCode.getText());
		invoiceJob.setDescription(txtDescription.getText());
		invoiceJob.setActive(cbActive.isSelected());
		// Cluster and invoice frequency are exclusive in the stored job: with the cluster box
		// ticked only the cluster is kept and the frequency shown beside it, which came from the
		// cluster, is not saved.
		if (cbCluster.isSelected()) {
			invoiceJob.setCluster((Cluster) cmbCluster.getSelectedItem());
			invoiceJob.setInvoiceFrequency(null);
		} else {
			invoiceJob.setCluster(null);
			invoiceJob.setInvoiceFrequency((InvoiceFrequency) cmbInvoiceFrequency.getSelectedItem());
		}
		// The selected radio value is 1, 2 or 3 (see RBInvoiceType), narrowed to byte.
		invoiceJob.setInvoiceType((byte) rbInvoiceType.getSelectedValue());

		if (cmbGenerationRunFrequency.getSelectedItem() == null) {
			invoiceJob.setGenerationRunFrequency(null);
		} else {
			invoiceJob.setGenerationRunFrequency((InvoiceFrequency) cmbGenerationRunFrequency.getSelectedItem());
		}

		// An empty day selection is stored as 0; otherwise the JobDay id is narrowed to int, e.g.
		// a day with id 3 stores 3.
		if(cmbGenerationRunDay.getSelectedItem() == null) {
			invoiceJob.setGenerationRunJobDay(0);
		} else {
			invoiceJob.setGenerationRunJobDay((int) ((JobDay) cmbGenerationRunDay.getSelectedItem()).getID());			
		}

		if(cmbSimulationRunFrequency.getSelectedItem() == null) {
			invoiceJob.setSimulationRunFrequency(null);
		} else {
			invoiceJob.setSimulationRunFrequency((InvoiceFrequency) cmbSimulationRunFrequency.getSelectedItem());			
		}

		if(cmbSimulationRunDay.getSelectedItem() == null) {
			invoiceJob.setSimulationRunJobDay(0);
		} else {
			invoiceJob.setSimulationRunJobDay((int) ((JobDay) cmbSimulationRunDay.getSelectedItem()).getID());			
		}
		
		invoiceJob.setEmailAddressSummary(emailAddressPanel.getEmailAddress());
		// The business-unit rows are taken directly from the table model on the second tab.
		invoiceJob.setAllInvoiceJobBusinessUnits(BUIJTable.getTableModel().getDataArray());
		invoiceJob.setExcludeCustomersIncluster(cbExcludeCustomersInCluster.isSelected());
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		if (po == null) {
			return;
		}
		InvoiceJob invoiceJob = (InvoiceJob) po;
		
		// Three counts are taken: all schedules of the job, generation schedules (typeRun 1,
		// status condition 5) and simulation schedules (typeRun 0, same status); the simulation
		// count is skipped and left at 0 in mode 4.
		int countIJS = countInvoiceJobSchedules(invoiceJob, -999, -999);
		countIJSGeneration = countInvoiceJobSchedules(invoiceJob, 1, 5);
		countIJSSimulation = getMode()!= 4 ? countInvoiceJobSchedules(invoiceJob, 0, 5):0;

		txtCode.setText(invoiceJob.getCode());
		txtDescription.setText(invoiceJob.getDescription());
		cbActive.setSelected(invoiceJob.isActive());

		// A job with any schedule keeps its cluster choice, because the box cannot be toggled.
		cbCluster.setEnabled(countIJS == 0);
		if (invoiceJob.getCluster() != null) {
			cbCluster.setSelected(true);
			cmbCluster.setSelectedItem(invoiceJob.getCluster());
			// With a cluster, the frequency combo shows the cluster's own frequency, selected by
			// id.
			cmbInvoiceFrequency.setSelectedItemByID(((Cluster) cmbCluster.getSelectedItem())
					.getInvoiceFrequency().getID());
		} else {
			cmbCluster.setSelectedNullItem();
			cbCluster.setSelected(false);
			cmbInvoiceFrequency.setSelectedItem(invoiceJob.getInvoiceFrequency());
		}
		
		// Enablement is set after the selection so it reflects the restored box: a job with a
		// cluster and no schedules gets an enabled cluster combo and a disabled frequency combo.
		cmbCluster.setEnabled(cbCluster.isSelected() && countIJS==0);
		cmbInvoiceFrequency.setEnabled(!cbCluster.isSelected() && countIJS == 0);

		// Mode 1 overwrites the mapped values with defaults: active, no cluster, invoice type 1,
		// no frequencies and both auto-schedule boxes ticked.
		if (getMode() == 1) {
			cbActive.setSelected(true);
			cmbCluster.setSelectedNullItem();
			rbInvoiceType.setSelectedValue(1);
			cmbInvoiceFrequency.setSelectedNullItem();
			cbAutoScheduleNextGenerationRun.setSelected(true);
			cbAutoScheduleNextSimulationRun.setSelected(true);
			cmbGenerationRunFrequency.setSelectedNullItem();
			cmbSimulationRunFrequency.setSelectedNullItem();
		} else {
			rbInvoiceType.setSelectedValue(invoiceJob.getInvoiceType());
			// Outside mode 1 each auto-schedule box is ticked exactly when that run frequency is
			// stored.
			cbAutoScheduleNextGenerationRun.setSelected(invoiceJob.getGenerationRunFrequency() != null);
			cbAutoScheduleNextSimulationRun.setSelected(invoiceJob.getSimulationRunFrequency() != null);
		}

		rbInvoiceType.setEnabled(countIJS == 0);
	
		// Frequency combos depend only on their boxes, but day combos also need a zero count; e.g.
		// generation ticked with countIJSGeneration 2 leaves the frequency editable and the day
		// fixed.
		cmbGenerationRunFrequency.setEnabled(cbAutoScheduleNextGenerationRun.isSelected());
		cmbGenerationRunDay.setEnabled(cbAutoScheduleNextGenerationRun.isSelected() && countIJSGeneration==0 );
		cmbSimulationRunFrequency.setEnabled(cbAutoScheduleNextSimulationRun.isSelected());
		cmbSimulationRunDay.setEnabled(cbAutoScheduleNextSimulationRun.isSelected() && countIJSSimulation==0);

		// Generation Run
		// --------------
		
		// If a generation frequency is stored, restrict the frequencies to the selected
		// invoice frequency and select the stored one
		if (invoiceJob.getGenerationRunFrequency() != null) {
			// The refresh must come before the selection because it reloads the item list; it also
			// clears the day, which is restored further down.
			refreshGenerationRunComboBox();
			cmbGenerationRunFrequency.setSelectedItem(invoiceJob.getGenerationRunFrequency());
		}
		
		// Simulation Run
		// --------------
		cmbSimulationRunFrequency.refreshRunFrequency(-1L);
		
		// Simulation frequencies are reloaded with -1 rather than a base frequency number, and the
		// stored one is selected by id.
		if (invoiceJob.getSimulationRunFrequency() != null) {
			cmbSimulationRunFrequency.setSelectedItemByID(invoiceJob.getSimulationRunFrequency().getID());
		}
		
		// Day lists are rebuilt from each selected run frequency's number, or 0 when none is
		// selected. Only after that are the stored days selected by id, so the lookup runs against
		// the rebuilt lists.
		cmbGenerationRunDay.refresh(cmbGenerationRunFrequency.getSelectedItem() == null ? 0:((InvoiceFrequency)cmbGenerationRunFrequency.getSelectedItem()).getInvoiceFrequencyNumber());
		cmbSimulationRunDay.refresh(cmbSimulationRunFrequency.getSelectedItem() == null ? 0:((InvoiceFrequency)cmbSimulationRunFrequency.getSelectedItem()).getInvoiceFrequencyNumber());
		cmbGenerationRunDay.setSelectedItemByID(invoiceJob.getGenerationRunJobDay());
		cmbSimulationRunDay.setSelectedItemByID(invoiceJob.getSimulationRunJobDay());

		emailAddressPanel.setEmailAddress(invoiceJob.getEmailAddressSummary());
		emailAddressPanel.enableBtnOpenEmailClient();
		BUIJTable.populate(invoiceJob.getAllInvoiceJobBusinessUnits());
		cbExcludeCustomersInCluster.setSelected(invoiceJob.isExcludeCustomersIncluster());
		// The exclude flag is editable only while the job has no schedules at all.
		cbExcludeCustomersInCluster.setEnabled(countIJS == 0);
	}
	
	/**
	 * Reloads the generation frequency list from the selected invoice frequency's number and
	 * leaves the list unchanged when no frequency is selected. It always clears the generation
	 * day, so any caller that needs a day must select it again afterwards.
	 */
	private void refreshGenerationRunComboBox() {
		if (cmbInvoiceFrequency.getSelectedItem() != null) { // Just to prevent a NPE, maybe not needed
			long baseFrequencyNumber = ((InvoiceFrequency) cmbInvoiceFrequency.getSelectedItem()).getInvoiceFrequencyNumber();
			cmbGenerationRunFrequency.refreshRunFrequency(baseFrequencyNumber);
		}
		cmbGenerationRunDay.setSelectedNullItem();
	}

	@Override
	protected boolean validateObject() {
		if (!super.validateObject()) {
			return false;
		}
		// This checks the combo selections, not the cluster box, so a ticked box with no cluster
		// and no frequency fails here.
		if (cmbCluster.getSelectedItem() == null && cmbInvoiceFrequency.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgCluster_or_InvoiceFrequency"));
			return false;
		}
		
		// A null data array skips the question. An empty one asks, and any answer but Yes (0),
		// including closing the dialog, keeps the form open.
		if (BUIJTable.getTableModel().getDataArray() != null && BUIJTable.getTableModel().getDataArray().size()==0) {
			int ret = JOptionPane.showConfirmDialog(this, res.getString("msgInvJob_NoBU"),
					res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
				if (ret != 0) {
				return false;
				}	
		}

		return true;
	}

	@Override
	public JComponent getFocusedComponent(int mode) {
		return null;
	}

	//
	// JInvoiceJob Initialization methods
	// ----------------------------------
	protected void initialize() {

		// Resource Bundle
		res = ABSResourceBundle.getBundle("InvoiceJob_Res");

		// Top panel
		panelMain = new ABSGridBagPanel();

		lblJobCode = new JLabel(res.getString("lblJobCode"));
		lblDescription = new JLabel(res.getString("lblDescription"));
		cbActive = new JABSCheckBox(res.getString("cbActive"));

		// The code field is short, uppercased, required and limited to 6 characters through
		// setNoOfChars.
		txtCode = new JABSStringTextField();
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtCode.setUppercase(true);
		txtCode.setToolTipText(res.getString("lblJobCode"));
		txtCode.setNotNull(true);
		txtCode.getAccessibleContext().setAccessibleName(res.getString("lblJobCode"));
		txtCode.setNoOfChars(6);

		txtDescription = new JABSStringTextField();
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		txtDescription.setNotNull(true);
		txtDescription.getAccessibleContext().setAccessibleName(res.getString("lblDescription"));

		// Tabbed Pane "Invoice Settings"
		lblInvoiceSettings = new JABSFaddingLabel();
		lblInvoiceSettings.setText(res.getString("lblInvoiceSettings"));

		lblJobSchedule = new JABSFaddingLabel();
		lblJobSchedule.setText(res.getString("lblJobSchedule"));

		cbCluster = new JCheckBox(res.getString("cbCluster"));
		// Ticking the box enables the cluster combo and clears and disables the frequency and
		// exclude flag, because the frequency then comes from the cluster. Unticking clears both
		// combos and re-enables frequency and exclude.
		cbCluster.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cmbCluster.setEnabled(cbCluster.isSelected());
				if (cbCluster.isSelected()) {
					cmbInvoiceFrequency.setEnabled(false);
					cmbInvoiceFrequency.setSelectedNullItem();
					cbExcludeCustomersInCluster.setEnabled(false);
					cbExcludeCustomersInCluster.setSelected(false);
				} else {
					cmbInvoiceFrequency.setEnabled(true);
					cmbCluster.setSelectedNullItem();
					cmbInvoiceFrequency.setSelectedNullItem();
					cbExcludeCustomersInCluster.setEnabled(true);
					cbExcludeCustomersInCluster.setSelected(false);
				}
			}
		});

		// Only Clusters with a Periodical Invoice Frequency
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("invoiceFrequency", 2, Long.valueOf(0L), 9);
		sc.addCondition("invoiceFrequency", 2, Long.valueOf(200L), 9);
		cmbCluster = ClusterComboBox.createComboBox();

		cmbCluster.refreshForPeriodicalInvFrequency();
		// Choosing a cluster drives the invoice frequency through clusterChanged.
		cmbCluster.addItemListener(ev -> clusterChanged());
		cmbCluster.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

		lblInvoiceFrequency = new JLabel(res.getString("lblInvoiceFrequency"));
		cmbInvoiceFrequency = InvoiceFrequencyComboBox.createComboBoxForCluster();
		// Every frequency item event reloads the generation combos through
		// invoiceFrequencyChanged.
		cmbInvoiceFrequency.addItemListener(ev -> invoiceFrequencyChanged());
		cmbInvoiceFrequency.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		cbExcludeCustomersInCluster = new JABSCheckBox(res.getString("cbExcludeCustomersInCluster"));
		// The exclude flag starts disabled; the listeners or mapObjectToScreen enable it later.
		cbExcludeCustomersInCluster.setEnabled(false);
		cbExcludeCustomersInCluster.setSelected(false);

		lblInvoiceType = new JLabel(res.getString("lblInvoiceType"));
		// RBInvoiceType reads res in its constructor, so it must be built after the bundle is
		// loaded.
		rbInvoiceType = new RBInvoiceType().createABSRBBtnGroup();

		cbAutoScheduleNextGenerationRun = new JCheckBox(res.getString("cbAutoScheduleNextGenerationRun"));
		// Unticking resets the day to index 0 and clears the frequency. Ticking reloads
		// frequencies from the base invoice frequency but selects none. The day stays disabled
		// whenever countIJSGeneration is non-zero.
		cbAutoScheduleNextGenerationRun.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cmbGenerationRunFrequency.setEnabled(cbAutoScheduleNextGenerationRun.isSelected());
				cmbGenerationRunDay.setEnabled(cbAutoScheduleNextGenerationRun.isSelected() && countIJSGeneration==0);
				if (!cbAutoScheduleNextGenerationRun.isSelected()) {
					cmbGenerationRunDay.setSelectedIndex(0);
					cmbGenerationRunFrequency.setSelectedNullItem();
				} else {
					// Check to prevent a NPE, maybe not needed
					if (cmbInvoiceFrequency.getSelectedItem() != null) {
						long baseFrequencyNumber = ((InvoiceFrequency) cmbInvoiceFrequency.getSelectedItem())
								.getInvoiceFrequencyNumber();
						cmbGenerationRunFrequency.refreshRunFrequency(baseFrequencyNumber);
					}
				}
			}
		});

		lblGenerationRunFrequency = new JLabel(res.getString("lblGenerationRunFrequency"));
		lblGenerationRunDay = new JLabel(res.getString("lblGenerationRunDay"));

		cmbGenerationRunFrequency = InvoiceFrequencyComboBox.createEmptyComboBox();
		// Each generation frequency change rebuilds the day list from the new frequency number, or
		// 0 when the selection is empty.
		cmbGenerationRunFrequency.addItemListener(ev -> cmbGenerationRunDay.refresh(
				cmbGenerationRunFrequency.getSelectedItem() != null
				? ((InvoiceFrequency) cmbGenerationRunFrequency.getSelectedItem()).getInvoiceFrequencyNumber()
				: 0)
		);
		cmbGenerationRunFrequency.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		// The listener above reads this field when it fires, so it has to be assigned before any
		// generation frequency change.
		cmbGenerationRunDay = JobDaysComboBox.createComboBox();
		cmbGenerationRunDay.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		cbAutoScheduleNextSimulationRun = new JCheckBox(res.getString("cbAutoScheduleNextSimulationRun"));
		// Unticking clears both simulation combos. Ticking reloads the frequencies with -1,
		// independent of the invoice frequency.
		cbAutoScheduleNextSimulationRun.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				cmbSimulationRunFrequency.setEnabled(cbAutoScheduleNextSimulationRun.isSelected());
				cmbSimulationRunDay.setEnabled(cbAutoScheduleNextSimulationRun.isSelected() && countIJSSimulation==0);
				if (!cbAutoScheduleNextSimulationRun.isSelected()) {
					cmbSimulationRunFrequency.setSelectedNullItem();
					cmbSimulationRunDay.setSelectedNullItem();
				} else {
					cmbSimulationRunFrequency.refreshRunFrequency(-1L);
				}
			}

		});
		
		lblSimulationRunFrequency = new JLabel(res.getString("lblSimulationRunFrequency"));
		lblSimulationRunDay = new JLabel(res.getString("lblSimulationRunDay"));

		cmbSimulationRunFrequency = InvoiceFrequencyComboBox.createEmptyComboBox();
		cmbSimulationRunFrequency.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		cmbSimulationRunDay = JobDaysComboBox.createComboBox();
		cmbSimulationRunDay.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Added after the day combo exists, so the listener always finds it set.
		cmbSimulationRunFrequency.addItemListener(ev -> cmbSimulationRunDay.refresh(
						cmbSimulationRunFrequency.getSelectedItem() != null
						? ((InvoiceFrequency) cmbSimulationRunFrequency.getSelectedItem()).getInvoiceFrequencyNumber()
						: 0)
		);

		lblSendSummary = new JABSFaddingLabel();
		lblSendSummary.setText(res.getString("lblSendSummary"));
		lblEmailAddress = new JLabel(res.getString("lblEmailAddress"));
		emailAddressPanel = new GenericEmailAddressPanel();
		// Ties the label to the panel's text field for accessibility and mnemonics.
		lblEmailAddress.setLabelFor(emailAddressPanel.getTxtEmailAddress());

		tab = new JTabbedPane();

	}

	/**
	 * Runs on each item event of the invoice frequency combo. It reloads the generation
	 * frequencies and clears the generation day, then preselects the new frequency as run
	 * frequency for each ticked auto-schedule box. Finally it resets the exclude flag to unticked.
	 */
	private void invoiceFrequencyChanged() {
		refreshGenerationRunComboBox();
		if (cbAutoScheduleNextGenerationRun.isSelected()) {
			cmbGenerationRunFrequency.setSelectedItem((InvoiceFrequency)cmbInvoiceFrequency.getSelectedItem());
		}
		if (cbAutoScheduleNextSimulationRun.isSelected()) {
			cmbSimulationRunFrequency.setSelectedItem((InvoiceFrequency)cmbInvoiceFrequency.getSelectedItem());
		}
		// Without a cluster the exclude flag is enabled here even while schedules exist, regardless
		// of the lock set in mapObjectToScreen.
		cbExcludeCustomersInCluster.setEnabled(!cbCluster.isSelected());
		cbExcludeCustomersInCluster.setSelected(false);
	}
	
	/**
	 * With a cluster selected, it selects that cluster's invoice frequency by id, reloads the
	 * generation combos and preselects the frequency for each ticked auto-schedule box; with none,
	 * it clears the invoice frequency.
	 */
	private void clusterChanged() {
		if (cmbCluster.getSelectedItem() != null) {
			cmbInvoiceFrequency.setSelectedItemByID(
					((Cluster) cmbCluster.getSelectedItem()).getInvoiceFrequency().getID());
			refreshGenerationRunComboBox();
			if (cbAutoScheduleNextGenerationRun.isSelected()) {
				cmbGenerationRunFrequency.setSelectedItem((InvoiceFrequency) cmbInvoiceFrequency.getSelectedItem());
			}
			if (cbAutoScheduleNextSimulationRun.isSelected()) {
				cmbSimulationRunFrequency.setSelectedItem((InvoiceFrequency) cmbInvoiceFrequency.getSelectedItem());
			}
		} else
			cmbInvoiceFrequency.setSelectedItem(null);
	}

	/**
	 * Calls initialize first because the layout below adds the widgets it creates; the
	 * business-unit table is built here instead, with this form as its owner.
	 */
	@Override
	protected void jbInit() {
		initialize();
		// Grid row counter for the main panel: code on row 1, description on 2, the tab pane on 3.
		int line = 1;
		panelMain.addComponent(lblJobCode, line, 1);
		panelMain.addComponent(txtCode, line, 2);
		panelMain.addComponent(cbActive, line, 3);
		line++;
		panelMain.addComponent(lblDescription, line, 1);
		panelMain.addComponent(txtDescription, line, 2, 2, 1);
		line++;
		tabIS = new JPanel(new BorderLayout());
		tabISPanel = new ABSGridBagPanel();
		tabBU = new JPanel(new BorderLayout());
		// The tab pane spans the three columns used by code, description and the active box.
		panelMain.addFilledComponent(tab, line, 1, 3, 1, 1);
		line++;

		// Tab Invoice Settings

		line = 1;
		// Section headers: invoice settings over columns 1–2 and job schedule over columns 3–4, on
		// the same row.
		tabISPanel.addFilledComponent(lblInvoiceSettings, line, 1, 2, 1, 2);
		tabISPanel.addFilledComponent(lblJobSchedule, line, 3, 2, 1, 2);
		line++;
		tabISPanel.addComponent(cbCluster, line, 1);
		tabISPanel.addAnchoredComponent(cmbCluster, line, 2, 13);

		line++;
		tabISPanel.addComponent(lblInvoiceFrequency, line, 1);
		tabISPanel.addAnchoredComponent(cmbInvoiceFrequency, line, 2, 13);
		line++;
		tabISPanel.addComponent(cbExcludeCustomersInCluster, line, 2);
		line++;
		tabISPanel.addComponent(lblInvoiceType, line, 1);
		tabISPanel.addComponent(rbInvoiceType.getRBButton(1), line, 2);
		line++;
		tabISPanel.addComponent(rbInvoiceType.getRBButton(2), line, 2);
		line++;
		tabISPanel.addComponent(rbInvoiceType.getRBButton(3), line, 2);
		line++;

		// The row is reset to 2 so the schedule column starts beside the cluster row instead of
		// below the invoice-type buttons.
		line = 2;
		tabISPanel.addComponent(cbAutoScheduleNextGenerationRun, line, 3, 2, 1);
		line++;
		tabISPanel.addComponent(lblGenerationRunFrequency, line, 3);
		tabISPanel.addAnchoredComponent(cmbGenerationRunFrequency, line, 4, 13);
		line++;
		tabISPanel.addComponent(lblGenerationRunDay, line, 3);
		tabISPanel.addAnchoredComponent(cmbGenerationRunDay, line, 4, 13);

		line++;
		tabISPanel.addComponent(cbAutoScheduleNextSimulationRun, line, 3, 2, 1);
		line++;
		tabISPanel.addComponent(lblSimulationRunFrequency, line, 3);
		tabISPanel.addAnchoredComponent(cmbSimulationRunFrequency, line, 4, 13);
		line++;
		tabISPanel.addComponent(lblSimulationRunDay, line, 3);
		tabISPanel.addAnchoredComponent(cmbSimulationRunDay, line, 4, 13);
		line++;

		// Both columns end on row 7 (third radio button, simulation day), so the summary header
		// lands on row 8 across all four columns and the email row on 9.
		tabISPanel.addFilledComponent(lblSendSummary, line, 1, 4, 1, 2);
		line++;
		tabISPanel.addComponent(lblEmailAddress, line, 1);
		// The email panel places its own components into tabISPanel, starting at column 2 of this
		// row.
		emailAddressPanel.setComponentsOnPanel(tabISPanel, line, 2, 3, 2);
		line++;

		// Tab Business Unit

		BUIJTable = new InvoiceJobBusinessUnitTable(this);
	
		// Add components to main panel

		tabIS.add(tabISPanel, BorderLayout.NORTH);
		// Both tab panels use NORTH so their content keeps its preferred height instead of
		// stretching.
		tabBU.add(BUIJTable, BorderLayout.NORTH);
		tab.add(res.getString("tabInvoiceJobSettings"), tabIS);
		tab.add(res.getString("tabBusinessUnit"), tabBU);

		this.setLayout(new BorderLayout());
		// Only panelMain is added, because the tab pane already sits inside it.
		this.add(panelMain, BorderLayout.NORTH);
	}

	/**
	 * Radio model with three options whose values 1, 2 and 3 are what mapScreenToObject stores as
	 * invoice type; the captions come from res.
	 */
	private class RBInvoiceType extends ABSRBBtnGroupModel {

		RBInvoiceType() {
			// Identify the number of RB Buttons
			optionValues = new int[3];
			optionText = new String[3];

			// Set the values and captions
			optionValues[0] = 1;
			optionText[0] = res.getString("rbNotYetInvoicedPeriod");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbAdditionalInvoice");
			optionValues[2] = 3;
			optionText[2] = res.getString("rbInvoiceInAdvance");
		}
	}

	/**
	 * Returns how many schedules of this job match; -999 for both type and status drops those
	 * conditions. Any server error is printed and counted as 1, which keeps the dependent fields
	 * locked.
	 */
	private int countInvoiceJobSchedules(InvoiceJob invoiceJob, int typeRun, int status) {
		SelectionCriteria sc = new SelectionCriteria();
		// Every query is limited to schedules of this job's id.
		sc.addCondition("invoiceJob", 1,
				Long.valueOf(invoiceJob.getID()),
				9);

		// -999 for both counts all schedules of the job
		if(typeRun != -999 && status != -999) {
			// Both conditions are added only when neither argument is -999, so passing -999 for
			// just one of them also drops both.
			sc.addCondition("typeRun", 1, Long.valueOf(typeRun), 9);
			sc.addCondition("status", 2, Long.valueOf(status), 9);
		}
		
		try {
			@SuppressWarnings("unchecked")
			ArrayList<InvoiceJobSchedule> invoiceJobSchedules = (ArrayList<InvoiceJobSchedule>) ProxyAppServer
					.getInstance().getBillingMgr().genericGetAll(sc, InvoiceJobSchedule.class);
			return invoiceJobSchedules.size();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Returning 1 on failure makes callers treat the job as having schedules.
			return 1;
		}
	}

}
