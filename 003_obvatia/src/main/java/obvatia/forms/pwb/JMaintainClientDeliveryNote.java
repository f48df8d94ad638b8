/*
 * A Swing screen for finding client delivery notes and showing them in a ClientDeliveryNotesTable.
 * The user narrows the list by note number, by batch (year, week and an optional batch), by
 * customer or client, and by residential delivery note when that module is on. When the
 * PWBSCANBYROUTE setting is on, a delivery date and route can also be used. jbInit builds the
 * controls in initialize and then resets them in fillDefaults. When the table gains focus,
 * mustPopulate compares the current filter with the last one it stored in the prev fields, and the
 * table is populated only when they differ. getConditionsForPopulate turns the same fields into a
 * SelectionCriteria. The standard load, store, create and remove hooks do nothing here.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.Client;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.delivery.JABSDeliveryNoteSearchField;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A presentation object that edits no persistent object of its own; its work is keeping the filter
 * controls consistent and deciding when the table must reload.
 */
public class JMaintainClientDeliveryNote extends JABSPresentationObject {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Loaded in initialize. It is transient, so it is not serialized with the panel.
	 */
	private transient ABSResourceBundle res;
	/**
	 * Each checkbox switches one filter on or off. cbSelectRoute exists only when ssPWBScanByRoute
	 * is true.
	 */
	protected JABSCheckBox cbNoteNumber, cbSelectBatch, cbSelectCustomer, cbSelectClient, cbSelectRoute;
	protected JLabel lblYear;
	protected JABSSpinField sfYear;
	protected JLabel lblWeek;
	protected JABSSpinField sfWeek;
	protected BatchComboBox cmbBatch;
	protected JLabel lblBatchStatus;
	protected JABSRedisplayField txtBatchStatus;
	protected JABSNumberTextField txtNoteNumber;
	protected JABSCustomerSearchField srfCustomer;
	protected JABSClientSearchField srfClient;
	protected JLabel lblSelect;
	/**
	 * In btnGroupSelect, value 1 means all notes and value 2 means only notes not completed; value
	 * 2 adds the closingDate condition. In btnGroupBatch, value 1 means no specific batch and
	 * value 2 means the batch picked in cmbBatch.
	 */
	protected ABSRBBtnGroup btnGroupSelect, btnGroupBatch;
	
	/**
	 * These residential delivery note controls are created only when hasRESIDENTDELNOTE is true.
	 */
	private JLabel lblShowResidentialDeliveryNote;
	private ABSRBBtnGroup btnShowResidentialDeliveryNotes;
	private JABSDeliveryNoteSearchField srfResidentialDeliveryNote;
	private JABSRedisplayField txtResidentialDeliveryNotes;
	
	/**
	 * These route controls are null unless ssPWBScanByRoute is true, so any code that uses them
	 * must only run in that mode.
	 */
	private JLabel lblDateRoute, lblRoute;
	private JABSDateField dfDateRoute;
	private RouteComboBox cmbRoute;
	/**
	 * routeControl keeps the object passed to setRouteControl and rc starts as its copy.
	 * actionPerformed later replaces rc with the route control loaded for the chosen route and
	 * date.
	 */
	protected RouteControl routeControl, rc;
	
	protected ClientDeliveryNotesTable clientDeliveryNotesTable;
	
	/**
	 * Computed from today's date in fillDefaults. They are written into the spinners each time
	 * batch selection is switched on.
	 */
	private int defaultYear, defaultWeek;
	/**
	 * The last filter that mustPopulate acted on. A value of -1 means "not set". prevRDNId starts
	 * at -2 so that it matches neither -1 nor the -999 that mustPopulate uses.
	 */
	private int prevYear = -1, prevWeek = -1;
	private long prevBatchID = -1, prevCustID = -1, prevClientID = -1;
	private int prevSelectedValue = 2;
	private long prevNoteNumber = -1;
	private int prevBatchValue = 1;
	private long prevRDNId = -2;
	private java.util.Date prevDate = null;
	private long prevRouteID = -1;

	/**
	 * Created on first use and only used to turn a batch status into its display text.
	 */
	private transient JBatch.StatusRBBtnGroup batchStatus = null;
	
	/**
	 * Read once in initialize. Each flag stays false if its module lookup throws.
	 */
	private boolean hasINTERNALCALC, hasRESIDENTDELNOTE;
	
	/**
	 * Value for residential delivery note logic.
	 * "Size" means not null and not empty. 
	 */
	private ArrayList<Long> residentialDeliveryNoteIds;
	
	/** Flag for indicating whether we are
	 * called by the dashboard . . . or by PWB. */
	private boolean calledFromDashboard;

	/** Flag for indicating whether we scan 
	 * by Route Control. */
	private boolean ssPWBScanByRoute;
	
	/**
	 * Builds no components. They are created in initialize, which jbInit runs. These assignments
	 * repeat the field initializers.
	 */
	public JMaintainClientDeliveryNote() {
		prevYear = -1;
		prevWeek = -1;
		prevBatchID = -1;
		prevCustID = -1;
		prevClientID = -1;
		prevSelectedValue = 2;
		prevDate = null;
		prevRouteID = -1;
	}
	
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(obvatia.bl.PersistentObject)
	 */
	public void mapObjectToScreen(PersistentObject po) {
		// The argument is ignored. Focusing the table and running the focus handler reloads the
		// table only if the filter changed, and then the counter display is refreshed.
		clientDeliveryNotesTable.requestFocus();
		clientDeliveryNotesTableFocusGained();
		clientDeliveryNotesTable.displayCounter();
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
	 */
	public void mapScreenToObject(PersistentObject po) { }

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#load(long)
	 */
	public PersistentObject load(long oID) {
		// This screen has no single object to load, so it returns null.
		return null;
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#store()
	 */
	public void store() { }

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#create()
	 */
	public void create() { }

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#remove()
	 */
	public void remove() { }

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#isSomethingChanged()
	 */
	public boolean isSomethingChanged() {
		// Always reports no unsaved changes, because store and mapScreenToObject are empty.
		return false;
	}
	
	/**
	 * @param accessLevel the AccessLevel to set
	 */
	public void setAccessLevel(int accessLevel) {
		// After forwarding the level to the table, every filter control is reset to its default.
		// Changing the access level therefore clears the current selections.
		super.setAccessLevel(accessLevel);
		clientDeliveryNotesTable.setAccessLevel(accessLevel);
		setDefaultControlsEnabled();
	}
	
	protected void initialize() {
		res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");
		
		try {
			// The module check uses the plant code of the current business unit. If the call
			// throws, the error is handled and the flag keeps its default of false.
			this.hasINTERNALCALC = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	
		try {
			this.hasRESIDENTDELNOTE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "RESIDENTDELNOTE");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		
		// Set to false first so that a failed settings lookup leaves the screen without route
		// controls, which keeps the route fields unused.
		this.ssPWBScanByRoute = false;
		try {
	        ssPWBScanByRoute = ProxyAppServer.getInstance().getBooleanSettingValue("PWBSCANBYROUTE");
		} catch (Exception e) {
	        ExceptionHandler.handle(e);
		}
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		
		ABSGridBagPanel northPanel = new ABSGridBagPanel();
		
		cbNoteNumber = new JABSCheckBox();
		cbNoteNumber.setText(res.getString("cbNoteNumber"));
		// Each checkbox listener passes the checkbox's new state to the matching enable method,
		// and that method clears the field when the filter is switched off.
		cbNoteNumber.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setNoteNumberSelectionEnabled(cbNoteNumber.isSelected());
			}
		});
			
		cbSelectBatch = new JABSCheckBox();
		cbSelectBatch.setText(res.getString("cbSelectBatch_Text"));
		cbSelectBatch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setBatchSelectionEnabled(cbSelectBatch.isSelected());
			}
		});
		
		cbSelectCustomer = new JABSCheckBox();
		cbSelectCustomer.setText(res.getString("cbSelectCustomer_Text"));
		cbSelectCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCustomerSelectionEnabled(cbSelectCustomer.isSelected());
			}
		});
		
		cbSelectClient = new JABSCheckBox();
		cbSelectClient.setText(res.getString("cbSelectClient_Text"));
		cbSelectClient.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setClientSelectionEnabled(cbSelectClient.isSelected());
			}
		});
		
		lblYear = new JLabel();
		lblYear.setText(res.getString("lblYear_Text"));
		
		sfYear = new JABSSpinField();
		sfYear.setMinMaxValues(1980, 2099);
		// Changing either spinner reloads the batch list. refreshBatchCombo does nothing unless
		// btnGroupBatch is on value 2.
		sfYear.addChangeListener(e -> {
			refreshBatchCombo(sfYear.getIntValue(), sfWeek.getIntValue());
		});
		
		lblWeek = new JLabel();
		lblWeek.setText(res.getString("lblWeek_Text"));
		
		sfWeek = new JABSSpinField();
		sfWeek.setMinMaxValues(1, 53);
		sfWeek.addChangeListener(e -> {
			refreshBatchCombo(sfYear.getIntValue(), sfWeek.getIntValue());
		});
	
		cmbBatch = BatchComboBox.createComboBox();
		// Picking a batch updates the status text and the customer through checkBatch. If the
		// batch brought no customer, the select option falls back to 1 (all).
		cmbBatch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkBatch();
				if(srfCustomer.getPersistentObject()==null)
					btnGroupSelect.setSelectedValue(1);
			}
		});
		
		lblBatchStatus = new JLabel();
		lblBatchStatus.setText(res.getString("lblBatchStatus_Text"));
		
		txtBatchStatus = new JABSRedisplayField();
		txtBatchStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);				
		
		txtNoteNumber = new JABSNumberTextField();
		txtNoteNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		srfCustomer = new JABSCustomerSearchField();
		// With INTERNALCALC the customer search is limited by the current business unit's id;
		// without it, the processed-or-default business unit filter is used.
		if(this.hasINTERNALCALC)
			srfCustomer.setFilterDefaultBUOrCustActivitiesProcessingBUOrInternalBU_ID(ABSSettings.getCurrentBusinessUnit().getID());
		else
			srfCustomer.setFilterForProcessedOrDefaultBU(true);
		srfCustomer.setNotNull(true);
		srfCustomer.setFilterForActive(false);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		srfCustomer.setRememberLastCustomer(true);
		srfCustomer.setFilterForPWB(true);
		srfCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCustomerSelected();
			}
		});
		
		// The client search starts unfiltered by customer. refreshClientField sets the customer
		// filter later.
		srfClient = new JABSClientSearchField();
		srfClient.setNotNull(true);
		srfClient.setFilterForActive(false);
		srfClient.setFilterForBusinessUnit(true);
		srfClient.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		srfClient.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionClientSelected();
			}
		});
		
		lblSelect = new JLabel();
		lblSelect.setText(res.getString("lblSelect_Text"));
		
		// The select option starts at 2 (not completed). fillDefaults still sets prevSelectedValue
		// to 9, so the first comparison sees a change.
		btnGroupSelect = (ABSRBBtnGroup) new SelectRBBtnGroup().createABSRBBtnGroup();
		btnGroupSelect.setSelectedValue(2);
		
		btnGroupBatch = (ABSRBBtnGroup) new BatchRBBtnGroup().createABSRBBtnGroup();
		btnGroupBatch.setSelectedValue(1);
		// Batch mode 1 disables and empties the combo. Mode 2 enables it, makes it required and
		// reloads it for the current year and week.
		btnGroupBatch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (btnGroupBatch.getSelectedValue() == 1) {
					cmbBatch.setEnabled(false);
					cmbBatch.clearField();
				}
				else {
					cmbBatch.setEnabled(true);
					cmbBatch.setNotNull(true);
					refreshBatchCombo(sfYear.getIntValue(), sfWeek.getIntValue());
				}
			}
		});
		
		// *** RouteControl components.
		if (this.ssPWBScanByRoute) {

			cbSelectRoute = new JABSCheckBox();
			cbSelectRoute.setText(res.getString("cbSelectRoute_Text"));
			cbSelectRoute.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionEnableDisableDateAndRoute(cbSelectRoute.isSelected());
				}
			});

			lblDateRoute = new JLabel(res.getString("lblDateRoute"));

			dfDateRoute = new JABSDateField();
			dfDateRoute.setDate(null);
			// Only the selectedItem property triggers a reload, so the route list follows the
			// chosen date.
			dfDateRoute.addPropertyChangeListener(new PropertyChangeListener() {
		 		public void propertyChange(PropertyChangeEvent evt) {
		 			if (evt.getPropertyName().equals("selectedItem"))
		 				cmbRoute.refreshForRouteControls(dfDateRoute.getSQLDate());
		 		}
		 	});
			// Leaving the date field, or changing the route, reloads the route control through
			// actionPerformed(null).
			dfDateRoute.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) { actionPerformed(null); }
			});

			cmbRoute = RouteComboBox.createComboBox();
			cmbRoute.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

			lblRoute = new JLabel(res.getString("lblRoute"));

			cmbRoute.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) { actionPerformed(null); }
			});
		}
		
		if (hasRESIDENTDELNOTE) {
			lblShowResidentialDeliveryNote = new JLabel();
			lblShowResidentialDeliveryNote.setText(res.getString("lblShowResidentialDeliveryNote"));
			btnShowResidentialDeliveryNotes = new ShowResidentialDeliveryNoteRBBtnGroup().createABSRBBtnGroup();
			btnShowResidentialDeliveryNotes.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionShowResidentialDeliveryNotes();
				}
			});
	
			// The search is limited to notes with origin 13 through setPossibleOrigins.
			srfResidentialDeliveryNote = new JABSDeliveryNoteSearchField();
			ArrayList<Integer> origins = new ArrayList<Integer>(1);
			origins.add(Integer.valueOf(13));
			srfResidentialDeliveryNote.setPossibleOrigins(origins);
			srfResidentialDeliveryNote.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	
			// Shows the "multiple" text in place of the search field when more than one
			// residential note id has been set.
			txtResidentialDeliveryNotes = new JABSRedisplayField();
			txtResidentialDeliveryNotes.setText(res.getString("multiple"));
			txtResidentialDeliveryNotes.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	
			// The screen starts in "all" mode. actionShowResidentialDeliveryNotes then clears and
			// disables the search field.
			btnShowResidentialDeliveryNotes.setSelectedValue(1);
			actionShowResidentialDeliveryNotes();
	
			txtResidentialDeliveryNotes.setVisible(false);
		}
		
		// idx is the grid row. Each optional block (route, residential) adds its own row after the
		// client row, so the rows below the client row shift when a block is absent.
		int idx = 1;
		northPanel.addComponent(cbNoteNumber, idx, 1, 1, 1);
		northPanel.addComponent(txtNoteNumber, idx, 3, 3, 1);
		
		idx++;
		northPanel.addComponent(cbSelectBatch, idx, 1, 1, 1);
		northPanel.addComponent(lblYear, idx, 2, 1, 1);
		northPanel.addComponent(sfYear, idx, 3, 1, 1);
		northPanel.addComponent(lblWeek, idx, 4, 1, 1);
		northPanel.addComponent(sfWeek, idx, 5, 1, 1);
		northPanel.addComponent(btnGroupBatch.getRBButton(1), idx, 6, 1, 1);
		northPanel.addComponent(btnGroupBatch.getRBButton(2), idx, 7, 1, 1);
		northPanel.addComponent(cmbBatch, idx, 8, 1, 1);
		northPanel.addComponent(lblBatchStatus, idx, 9, 1, 1);
		northPanel.addComponent(txtBatchStatus, idx, 10, 1, 1);
		
		idx++;
		northPanel.addComponent(cbSelectCustomer, idx, 1, 1, 1);
		northPanel.addComponent(srfCustomer, idx, 3, 6, 1);
		northPanel.addComponent(lblSelect, idx, 9, 1, 1);
		northPanel.addComponent(btnGroupSelect.getRBButton(1), idx, 10, 2, 1);
		
		idx++;
		northPanel.addComponent(cbSelectClient, idx, 1, 1, 1);
		northPanel.addComponent(srfClient, idx, 3, 6, 1);
		northPanel.addComponent(btnGroupSelect.getRBButton(2), idx, 10, 2, 1);

		// *** RouteControl components.
		if (this.ssPWBScanByRoute) {
			idx++;
			northPanel.addComponent(cbSelectRoute, idx, 1, 1, 1);
			northPanel.addComponent(lblDateRoute, idx, 2, 1, 1);
			northPanel.addComponent(dfDateRoute, idx, 3, 1, 1);
			northPanel.addAnchoredComponent(lblRoute, idx, 5, 1, 1, 13);
			northPanel.addComponent(cmbRoute, idx, 6, 1, 1);
		}
		
		if (hasRESIDENTDELNOTE) {
			idx++;
			northPanel.addAnchoredComponent(lblShowResidentialDeliveryNote, idx, 1, 2, 1, 13);
			northPanel.addComponent(btnShowResidentialDeliveryNotes.getRBButton(1), idx, 3, 1, 1);
			northPanel.addComponent(btnShowResidentialDeliveryNotes.getRBButton(2), idx, 4, 5, 1);
			// The search field and the multiple-notes text share the same grid cell.
			// setResidentialDeliveryNoteIds makes only one of them visible at a time.
			northPanel.addComponent(srfResidentialDeliveryNote, idx, 9, 2, 1);
			northPanel.addComponent(txtResidentialDeliveryNotes, idx, 9, 2, 1);
			idx++;
		}  

		JPanel clientNotesPanel = new JPanel();
		clientNotesPanel.setLayout(new BorderLayout());

		// The table gets this screen as its owner. Focus on its inner table is the trigger for
		// reloading.
		clientDeliveryNotesTable = new ClientDeliveryNotesTable(this);
		clientDeliveryNotesTable.getTable().addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				clientDeliveryNotesTableFocusGained();
			}
		});
		
		clientNotesPanel.add(clientDeliveryNotesTable, BorderLayout.CENTER);
	
		JPanel northPanel2 = new JPanel(new BorderLayout());
		northPanel2.add(northPanel, BorderLayout.WEST);
		
		panel.add(northPanel2, BorderLayout.NORTH);
		panel.add(clientNotesPanel, BorderLayout.CENTER);

		// Add a dummy text field out of the GridbagLayout onscreen
		// to make sure fields with the GridBagLayout don't get focus immediately
		// when the application is opened.
		JTextField txtDummy = new JTextField();
		// A zero-size field placed south, outside the grid.
		txtDummy.setPreferredSize(new Dimension(0, 0));
		this.add(txtDummy, BorderLayout.SOUTH);

		this.setLayout(new BorderLayout());
		this.add(panel, BorderLayout.CENTER);
	}

	public boolean isSelectionEnabled() {
		// The filter counts as editable exactly when the customer search field is enabled.
		return srfCustomer.isEnabled();
	}
	
	private void fillDefaults() {
		// Year and week both come from today's date. They are only applied to the spinners when
		// batch selection is switched on.
		java.sql.Date today = new java.sql.Date(Calendar.getInstance().getTime().getTime());
		defaultYear = ABSUtil.getYearNumberOfWeek(today);
		defaultWeek = ABSUtil.getWeekNumber(today);
		
		setDefaultControlsEnabled();
		// btnGroupSelect only has values 1 and 2, so 9 never matches it. The first mustPopulate
		// call that finds any condition therefore returns true.
		prevSelectedValue = 9; /* to arrive later at last condition of mustPopulate */	
	}

	/**
	 * Unchecks the batch, customer and client filters and empties their fields. It disables the
	 * batch mode radios and the note number field, and enables both select options.
	 */
	public void setDefaultControlsEnabled() {
		btnGroupSelect.getRBButton(1).setEnabled(true);
		btnGroupSelect.getRBButton(2).setEnabled(true);
		btnGroupBatch.getRBButton(1).setEnabled(false);
		btnGroupBatch.getRBButton(2).setEnabled(false);
		txtNoteNumber.setEnabled(false);
		
		cbSelectBatch.setSelected(false);
		cbSelectBatch.setEnabled(true);
		setBatchSelectionEnabled(false, true);
		
		cbSelectCustomer.setSelected(false);
		cbSelectCustomer.setEnabled(true);
		setCustomerSelectionEnabled(false, true);
		
		cbSelectClient.setSelected(false);
		cbSelectClient.setEnabled(true);
		setClientSelectionEnabled(false, true);
		
		cmbBatch.setSelectedItem(null);
		cmbBatch.setEnabled(false);

		// Reset state for RouteControl components.
		if (this.ssPWBScanByRoute) {
			cbSelectRoute.setEnabled(true);
			// The date and route fields are disabled only while no route control is held in rc.
			// When one is held, they keep their current state.
			if (rc == null) {
				dfDateRoute.setEnabled(false);
				cmbRoute.setEnabled(false);
			}
		}
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#jbInit()
	 */
	protected void jbInit() {
		// The order matters: fillDefaults calls setDefaultControlsEnabled, which uses the controls
		// that initialize creates.
		initialize();
		fillDefaults();
	}

	private void actionCustomerSelected() {
		// Narrows the client search to the chosen customer. If no batch is chosen, the view
		// switches to not-completed notes.
		refreshClientField();
		if(cmbBatch.getSelectedItem()==null)
			btnGroupSelect.setSelectedValue(2);
	}

	/**
	 * Updates the selection buttons, the batch status and the customer field
	 * for the selected batch.
	 */
	private void checkBatch(){
		// For a chosen batch, a status of 4 disables both select options, leaving value 1
		// selected. The batch's status text is shown.
		if(cbSelectBatch.isSelected() && cmbBatch.getSelectedItem()!=null){
			Batch batch = (Batch) cmbBatch.getSelectedItem();
			btnGroupSelect.getRBButton(1).setEnabled(batch.getStatus()!=4);
			btnGroupSelect.getRBButton(2).setEnabled(batch.getStatus()!=4);
			btnGroupSelect.setSelectedValue(1);
			if(batchStatus==null)batchStatus=new JBatch.StatusRBBtnGroup();
			txtBatchStatus.setText(batchStatus.getOptionText(batch.getStatus()));
			// The batch's customer, if it has one, becomes the customer filter. Otherwise the
			// customer filter is unchecked and cleared.
			if(batch.getCustomer()!=null){
				cbSelectCustomer.setSelected(true);
				srfCustomer.setPersistentObject(batch.getCustomer());
			}
			else{
				cbSelectCustomer.setSelected(false);
				srfCustomer.setPersistentObject(null);
			}
		}
		// With batch selection on but no batch picked, both select options are enabled again and
		// set to all.
		if(cbSelectBatch.isSelected() && cmbBatch.getSelectedItem()==null){
			btnGroupSelect.getRBButton(1).setEnabled(true);
			btnGroupSelect.getRBButton(2).setEnabled(true);
			btnGroupSelect.setSelectedValue(1);			
		}	
	}
	
	private void actionClientSelected() {
		// Before anything else, the client field's enabled state is made to follow the customer
		// checkbox.
		Client client = (Client)srfClient.getPersistentObject();
		if(cbSelectCustomer.isSelected()){
			srfClient.setEnabled(true);
		}else
			srfClient.setEnabled(false);
	
		if (client != null) {
			Customer cc = null;
			try {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Reloads the client, then its customer by id, and attaches the loaded customer
				// before it is used. On any failure the error is handled and the method returns
				// without locking the customer fields.
				client = (Client) ProxyAppServer.getInstance().getPWBMgr().getClient(client.getID());
				cc = (Customer) client.getCustomer();
				cc = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(cc.getID(), Customer.class);
				client.setCustomer(cc);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
				return;
			} finally {
				this.setCursor(Cursor.getDefaultCursor());
			}
			// Locks the customer filter to the client's customer. The field is enabled only long
			// enough to set the value, then disabled again.
			cbSelectCustomer.setSelected(true);
			cbSelectCustomer.setEnabled(false);
			srfClient.setCustomerToFilterFor(client.getCustomer());
			srfCustomer.setEnabled(true);
			srfCustomer.setPersistentObject(client.getCustomer());
			srfCustomer.setEnabled(false);				
		} else {
			// With no client chosen, the customer filter is unlocked again.
			srfCustomer.setEnabled(true);
			cbSelectCustomer.setEnabled(true);
		}
	}
	
	protected void clientDeliveryNotesTableFocusGained() {
		// Shows a wait cursor while it checks, and populates the table only when mustPopulate
		// reports a changed filter.
		setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
		if (mustPopulate())
			clientDeliveryNotesTable.populate();
		setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * Checks if the client notes table must be populated.
	 * 
	 * @return whether the client notes table must be populated.
	 */
	private boolean mustPopulate() {
		// A positive note number with its checkbox selected overrides batch, customer and client,
		// which keep -1. Route and residential conditions are checked either way.
		long bID = -1L, custID = -1L, clientID = -1L, noteNumber = -1L;
		boolean hasConditions = false;
		long rdnId = -1;
		java.util.Date date = null;
		long routeID = -1L;
		
		if (cbNoteNumber.isSelected() && (txtNoteNumber.getValue() > 0)) {
			noteNumber = txtNoteNumber.getValue();
			hasConditions = true;
		} else {
			// A checked batch filter counts as a condition when a batch is picked, or when batch
			// mode is 1 (all batches) even with no batch picked. Mode 2 with an empty combo adds
			// no condition.
			if (cbSelectBatch.isSelected()) {
				if(cmbBatch.getSelectedItem() != null){
					Batch batch = (Batch)cmbBatch.getSelectedItem();
					bID = batch.getID();
					hasConditions = true;
				} else if(btnGroupBatch.getSelectedValue()==1)
					hasConditions=true;
			}
			if (cbSelectCustomer.isSelected() && srfCustomer.getSelectedCustomer() != null) {
				custID = srfCustomer.getSelectedCustomer().getID();
				hasConditions = true;
			}
			if (cbSelectClient.isSelected() && srfClient.getPersistentObject() != null) {
				clientID = ((Client)srfClient.getPersistentObject()).getID();
				hasConditions = true;
			}
		}
		if (this.ssPWBScanByRoute && cbSelectRoute.isSelected() && dfDateRoute.getDate() != null && cmbRoute.getSelectedItem() != null) {
			date = dfDateRoute.getDate();
			routeID = ((Route)cmbRoute.getSelectedItem()).getID();
			hasConditions = true;
		}
		// A non-empty id list counts as a condition and leaves rdnId at -1. Mode 2 with a chosen
		// note stores that note's id. Mode 1 stores -999 and adds no condition.
		if (hasRESIDENTDELNOTE) {
			if (residentialDeliveryNoteIds != null && residentialDeliveryNoteIds.size() > 0) {
				hasConditions = true;
			}
			else if (btnShowResidentialDeliveryNotes.getSelectedValue() == 2) {
				PackingNote pn = srfResidentialDeliveryNote.getSelectedNote();
				if (pn != null) {
					rdnId = pn.getID();
					hasConditions = true;
				}
			}
			else
				rdnId = -999;
		}
		// With no condition the table is emptied and the snapshot reset. prevSelectedValue 9,
		// prevBatchValue -1 and prevRDNId -5 match no real value, so the next call that has a
		// condition always repopulates.
		if (!hasConditions) {
			clientDeliveryNotesTable.clearTable();
			prevBatchID = -1L;
			prevCustID = -1L;
			prevClientID = -1L;
			prevSelectedValue = 9;
			prevBatchValue = -1;
			prevNoteNumber = -1L;
			prevYear = -1;
			prevWeek = -1;
			prevRDNId = -5L;
			date = null;
			routeID = -1L;
			return false;
		}
		else if (noteNumber == prevNoteNumber &&
				bID == prevBatchID &&
				custID == prevCustID &&
				clientID == prevClientID &&
				btnGroupSelect.getSelectedValue() == prevSelectedValue &&
				btnGroupBatch.getSelectedValue() == prevBatchValue &&
				sfYear.getIntValue() == prevYear &&
				sfWeek.getIntValue() == prevWeek && 
				(residentialDeliveryNoteIds == null || residentialDeliveryNoteIds.size() <= 0) &&
				prevRDNId == rdnId &&
				(prevDate == null ? date == null : prevDate.equals(date)) && prevRouteID == routeID
		) {
			return false;
		}
		prevBatchID = bID;
		prevCustID = custID;
		prevClientID = clientID;
		prevSelectedValue =btnGroupSelect.getSelectedValue();
		prevBatchValue = btnGroupBatch.getSelectedValue();
		// Stores the field's value whenever it is positive, whether or not its checkbox is
		// selected.
		prevNoteNumber = txtNoteNumber.getValue() > 0 ? txtNoteNumber.getValue() : -1L;
		prevYear = sfYear.getIntValue();
		prevWeek = sfWeek.getIntValue();
		prevRDNId = rdnId;
		prevDate = date;
		prevRouteID = routeID;
		return true;
	}
	
	/**
	 * Enables or disables the customer selection field. 
	 * @param enabled
	 */
	public void setCustomerSelectionEnabled(boolean enabled) {
		// Delegates with firstTime set to false.
		setCustomerSelectionEnabled(enabled, false);
	}
	public void setCustomerSelectionEnabled(boolean enabled, boolean firstTime) {
		// Switching the customer filter off clears the customer, and refreshClientField then
		// updates the client search's customer filter to match.
		if (!enabled)
			srfCustomer.clearField();
		srfCustomer.setEnabled(enabled);
		refreshClientField();
	}
	
	/**
	 * Enables or disables the client selection field. 
	 * @param enabled
	 */
	public void setClientSelectionEnabled(boolean enabled){
		setClientSelectionEnabled(enabled,false);
	}
	
	/**
	 * Enables or disables the client selection field. 
	 * @param enabled
	 */
	public void setClientSelectionEnabled(boolean enabled,boolean firstTime) {
		// Switching the client filter off clears the client. If the customer checkbox was locked
		// by a chosen client, it is unlocked and the customer is cleared too.
		if (!enabled) {
			srfClient.clearField();
			if(!cbSelectCustomer.isEnabled()){
				cbSelectCustomer.setEnabled(true);		
				cbSelectCustomer.setSelected(false);
				srfCustomer.setEnabled(false);
				srfCustomer.clearField();
			}		
		}
		srfClient.setEnabled(enabled);
		// Only done when enabling, because refreshClientField returns at once for a disabled
		// client field.
		if(enabled)
			refreshClientField();
	}
	
	private void refreshClientField() {
		// The customer filter on the client search is updated only while the client field is
		// enabled.
		if (!srfClient.isEnabled())
			return;
		
		if (cbSelectCustomer.isSelected() && srfCustomer.getSelectedCustomer() != null)
			srfClient.setCustomerToFilterFor(srfCustomer.getSelectedCustomer());
		else
			srfClient.setCustomerToFilterFor(null);
	}
	
	/**
	 * Enables or disables the note number field.
	 */
	public void setNoteNumberSelectionEnabled(boolean enable) {
		// Note number search is exclusive. Enabling it unchecks, disables and clears the batch,
		// customer and client filters and the batch status. Disabling it only re-enables the
		// checkboxes and the select options, and the other fields then follow their own
		// checkboxes.
		if (enable) {
			txtNoteNumber.setEnabled(true);
			cbSelectBatch.setSelected(false);
			cbSelectBatch.setEnabled(false);
			cbSelectClient.setSelected(false);
			cbSelectClient.setEnabled(false);
			cbSelectCustomer.setSelected(false);
			cbSelectCustomer.setEnabled(false);
			btnGroupBatch.setEnabled(false);
			btnGroupSelect.setEnabled(false);
			sfWeek.setEnabled(false);
			sfYear.setEnabled(false);
			cmbBatch.setEnabled(false);
			srfCustomer.clearField();
			srfCustomer.setEnabled(false);
			srfClient.clearField();
			srfClient.setEnabled(false);
			cmbBatch.clearField();
			txtBatchStatus.clearField();
		} else {
			txtNoteNumber.setEnabled(false);
			cbSelectBatch.setEnabled(true);
			cbSelectClient.setEnabled(true);
			cbSelectCustomer.setEnabled(true);
			txtNoteNumber.clearField();
			btnGroupSelect.setEnabled(true);
		}
	}
	
	/**
	 * Enables or disables the batch selection field. 
	 * @param enabled
	 */
	public void setBatchSelectionEnabled(boolean enabled){
		setBatchSelectionEnabled(enabled,false);
	}
	
	/**
	 * Enables or disables the batch selection field.
	 * 
	 * @param enabled
	 */
	public void setBatchSelectionEnabled(boolean enabled, boolean firstTime) {
		// Switching off clears year, week, batch and status. Switching on loads the default year
		// and week and leaves the combo disabled. In mode 1 the combo is emptied; otherwise it is
		// reloaded.
		if (!enabled) {
			sfYear.clearField();
			sfWeek.clearField();
			cmbBatch.clearField();
			txtBatchStatus.setText("");
		}
		sfYear.setEnabled(enabled);
		sfWeek.setEnabled(enabled);
		if (enabled) {
			sfYear.setIntValue(defaultYear);
			sfWeek.setIntValue(defaultWeek);
			cmbBatch.setEnabled(false);
			btnGroupBatch.setEnabled(true);
			if(btnGroupBatch.getSelectedValue()==1)
				cmbBatch.setSelectedItem(null);
			else
				refreshBatchCombo(defaultYear, defaultWeek);
		}
	}

	public void refreshBatchCombo(int year, int week) {
		// Batches are listed only in mode 2. They are filtered by year, week and the current
		// business unit.
		if(btnGroupBatch.getSelectedValue()==2) {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("year", 1, new Integer(year), 9);
			sc.addCondition("week", 1, new Integer(week), 9);
			sc.addCondition("businessUnit", 1,
					new Long(ABSSettings.getCurrentBusinessUnit().getID()), 9);
			// With INTERNALCALC the batches are loaded with refresh; otherwise refreshMinInfo is
			// used.
			if(hasINTERNALCALC)
				cmbBatch.refresh(sc);
			else
				cmbBatch.refreshMinInfo(sc);
			// The prev year and week are reset here and stored again in mustPopulate. When the
			// spinners refresh the combo before the table gains focus, the year and week part of
			// mustPopulate's comparison no longer matches, so the table is reloaded.
			prevYear=-1;
			prevWeek=-1;
			// After the reload, the status text shows the selected batch's status, or is emptied
			// when there is none.
			if(cbSelectBatch.isSelected() && cmbBatch.getSelectedItem()!=null) {
				Batch batch = (Batch) cmbBatch.getSelectedItem();
				if(batchStatus==null)batchStatus=new JBatch.StatusRBBtnGroup();
				txtBatchStatus.setText(batchStatus.getOptionText(batch.getStatus()));
			}
			else
				txtBatchStatus.setText("");
		}
	}
	
	/**
	 * Builds the query from the same fields as mustPopulate. It returns null when there is no
	 * condition, or when note number search is on without a positive number.
	 */
	public SelectionCriteria getConditionsForPopulate() {
		long bID = -1, custID = -1, clientID = -1;
		boolean hasConditions = false;
		java.util.Date date = null;
		long routeID = -1L;
		
		if ((cbNoteNumber.isSelected() && (txtNoteNumber.getValue() <= 0))){
			return null;
		}
		SelectionCriteria sc = new SelectionCriteria();
		
		// Note number search returns only that condition, without the closingDate or business unit
		// filters.
		if(cbNoteNumber.isSelected()){
			sc.addCondition("noteNumber", 1, new Long(txtNoteNumber.getValue()), 9 );
			return sc;
		}		
		
		// This also updates the batch status text as a side effect. Without a chosen batch, year
		// and week are added when both are non-zero, and the batch filter still counts as a
		// condition.
		if (cbSelectBatch.isSelected()) {
			if(cmbBatch.getSelectedItem() != null) {
				Batch batch = (Batch)cmbBatch.getSelectedItem();
				bID = batch.getID();
				if(batchStatus==null)batchStatus=new JBatch.StatusRBBtnGroup();
				txtBatchStatus.setText(batchStatus.getOptionText(batch.getStatus()));
				sc.addCondition("batch", 1, new Long(bID), 9);
				hasConditions = true;
			} else {
				if (sfYear.getIntValue() != 0 && sfWeek.getIntValue() != 0) {
					sc.addCondition("batchYear", 1, new Integer(sfYear.getIntValue()), 9);
					sc.addCondition("batchWeek", 1, new Integer(sfWeek.getIntValue()), 9);
				}
				txtBatchStatus.setText("");
				hasConditions = true;
			}
		} else
			txtBatchStatus.setText("");

		if (cbSelectCustomer.isSelected() && srfCustomer.getSelectedCustomer() != null) {
			custID = srfCustomer.getSelectedCustomer().getID();
			sc.addCondition("customerID", 1, new Long(custID), 9);
			hasConditions = true;
		}

		if (cbSelectClient.isSelected() && srfClient.getPersistentObject() != null) {
			clientID = ((Client)srfClient.getPersistentObject()).getID();
			sc.addCondition("client", 1, new Long(clientID), 9);
			hasConditions = true;
		}

		// Route filtering adds both deliveryDate and route_id, and only when the checkbox, date
		// and route are all set.
		if (this.ssPWBScanByRoute && cbSelectRoute.isSelected() && dfDateRoute.getDate() != null && cmbRoute.getSelectedItem() != null) {
			date = dfDateRoute.getDate();
			sc.addCondition("deliveryDate", 1, date, 9);
			routeID = ((Route)cmbRoute.getSelectedItem()).getID();
			sc.addCondition("route_id", 1, new Long(routeID), 9);
			hasConditions = true;
		}
		
		// An id list set from outside takes priority. Otherwise, mode 2 with a chosen note sends a
		// one-element list, and mode 1 counts as a condition without adding one.
		if (residentialDeliveryNoteIds != null && residentialDeliveryNoteIds.size() > 0) {
			sc.addCondition("RESIDENTIAL_DELIVERY_NOTE_IDS", 1, residentialDeliveryNoteIds, 9);
			hasConditions = true;
		}
		else if (hasRESIDENTDELNOTE) {
			if (btnShowResidentialDeliveryNotes.getSelectedValue() == 2) {
				if (srfResidentialDeliveryNote.getSelectedNote() != null) {
					hasConditions = true;
					ArrayList<Long> ids = new ArrayList<Long>();
					ids.add(new Long(srfResidentialDeliveryNote.getSelectedNote().getID()));
					sc.addCondition("RESIDENTIAL_DELIVERY_NOTE_IDS", 1, ids, 9);
				}
			} else
				hasConditions = true;
		}
		
		/* Only processed or not-processed?*/
		if(this.btnGroupSelect.getSelectedValue() == 2)
			sc.addCondition("closingDate", 13, null, 9);
		if (!hasConditions)
			return null;
		/* Filter for the current BusinessUnit? */
		if(!isCalledFromDashboard()) {
			if(this.hasINTERNALCALC) {
				sc.addCondition("processBuorInternalBu", 1,
						new Long(ABSSettings.getCurrentBusinessUnit().getID()), 9);
			}
			else {
				sc.addCondition("processBU", 1, new Long(ABSSettings.getCurrentBusinessUnit().getID()),
				9);
			}
		}

		return sc;
	}

	public Batch getSelectedBatch(){
		// Returns null when no batch is selected.
		return (Batch) cmbBatch.getSelectedItem();
	}
	
	/**
	 * Maps option value 1 to all and value 2 to not completed, with labels from the same resource
	 * bundle.
	 */
	private class SelectRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");
		SelectRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbSelectAll");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbSelectNotCompleted");
		}
	}
	
	/**
	 * Maps option value 1 to all batches and value 2 to a specific batch number.
	 */
	private class BatchRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");
		BatchRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbAll");
			optionValues[1] = 2;
			optionText[1] = res.getString("lblBatchNumber_Text");
		}
	}
	
	/**
	 * Maps option value 1 to all notes and value 2 to residential delivery notes only.
	 */
	private class ShowResidentialDeliveryNoteRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");
		ShowResidentialDeliveryNoteRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbShowResidentialDelNote.All");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbShowResidentialDelNote.OnlyDelNotes");
		}
	}

	/**
	 * Value for residential delivery note logic.
	 * "Size" means not null and not empty.
	 */
	public void setResidentialDeliveryNoteIds(ArrayList<Long> ids) {
		// Ignored when the residential module is off, because the controls do not exist then.
		if (!hasRESIDENTDELNOTE)
			return;
		this.residentialDeliveryNoteIds = ids;
		// With two or more ids, mode 2 is selected and the "multiple" text replaces the search
		// field. Because the list is not null, the mode switch leaves the search field alone.
		if (residentialDeliveryNoteIds != null && residentialDeliveryNoteIds.size() > 1) {
			btnShowResidentialDeliveryNotes.setSelectedValue(2);
			actionShowResidentialDeliveryNotes();
			txtResidentialDeliveryNotes.setVisible(true);
			srfResidentialDeliveryNote.setVisible(false);
		} else {
			txtResidentialDeliveryNotes.setVisible(false);
			srfResidentialDeliveryNote.setVisible(true);
			// With exactly one id, that packing note is loaded and shown in mode 2. If loading
			// fails, the field is set to null.
			long pnId = -1L;
			if (residentialDeliveryNoteIds != null && residentialDeliveryNoteIds.size() == 1)
				pnId = residentialDeliveryNoteIds.get(0).longValue();
			PersistentObject pn = null;
			if (pnId > 0) {
				try {
					pn = ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(pnId, false, false, false);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				btnShowResidentialDeliveryNotes.setSelectedValue(2);
				actionShowResidentialDeliveryNotes();
				srfResidentialDeliveryNote.setPersistentObject(pn);
			} else {
				// With a null or empty list, mode 1 is selected and the search field is cleared.
				btnShowResidentialDeliveryNotes.setSelectedValue(1);
				actionShowResidentialDeliveryNotes();
				srfResidentialDeliveryNote.clearField();
			}
		}
	}

	private void actionShowResidentialDeliveryNotes() {
		// Mode 2 clears and enables the search field only when no id list was set from outside.
		// Any other mode clears and disables it.
		switch (btnShowResidentialDeliveryNotes.getSelectedValue()) {
		case 2: // only Res. Prep. Notes
			if (residentialDeliveryNoteIds == null && srfResidentialDeliveryNote != null) {
				srfResidentialDeliveryNote.clearField();
				srfResidentialDeliveryNote.setEnabled(true);
			}
			break;
		default:
			srfResidentialDeliveryNote.clearField();
			srfResidentialDeliveryNote.setEnabled(false);
			break;
		}
	}

	/**
	 * Turns off the note number, batch and client filters and selects all; the customer filter is
	 * left untouched. It forces residential mode 2 and locks both of its radios, then reloads the
	 * table if the filter changed.
	 */
	public void disableHeaderControls() {
		cbNoteNumber.setSelected(false);
		setNoteNumberSelectionEnabled(cbNoteNumber.isSelected());
		cbSelectBatch.setSelected(false);
		setBatchSelectionEnabled(cbSelectBatch.isSelected());
		cbSelectClient.setSelected(false);
		setClientSelectionEnabled(cbSelectClient.isSelected());
		btnGroupSelect.setSelectedValue(1);
		if (hasRESIDENTDELNOTE) {
			btnShowResidentialDeliveryNotes.setSelectedValue(2);
			btnShowResidentialDeliveryNotes.getRBButton(1).setEnabled(false);
			btnShowResidentialDeliveryNotes.getRBButton(2).setEnabled(false);
		}
		clientDeliveryNotesTable.requestFocus();
		clientDeliveryNotesTableFocusGained();
	}

	public void setCustomer(Customer cust) {
		// Ignores a null customer or one whose id is not positive.
		if (cust == null || cust.getID() <= 0)
			return;

		// Locks the customer filter to the given customer, then reloads the table if the filter
		// changed.
		cbSelectCustomer.setSelected(true);
		cbSelectCustomer.setEnabled(false);
		srfCustomer.setPersistentObject(cust);
		srfCustomer.setEnabled(false);
		clientDeliveryNotesTable.requestFocus();
		clientDeliveryNotesTableFocusGained();
	}

	public void setClient(Client client) {
		// Ignores a null client or one whose id is not positive. Unlike actionClientSelected, this
		// does not set the customer fields.
		if (client == null || client.getID() <= 0)
			return;

		cbSelectClient.setSelected(true);
		cbSelectClient.setEnabled(false);
		srfClient.setPersistentObject(client);
		srfClient.setEnabled(false);
		clientDeliveryNotesTable.requestFocus();
		clientDeliveryNotesTableFocusGained();
	}

	public void setCalledFromDashboard(boolean calledFromDashboard) {
		// When true, getConditionsForPopulate leaves out the business unit condition.
		this.calledFromDashboard = calledFromDashboard;
	}
	public boolean isCalledFromDashboard() {
		return calledFromDashboard;
	}

	/**
	 * Only reachable from cbSelectRoute's listener, so the route controls exist. Enabling fills in
	 * today's date; disabling clears both the route and the date. Either way, the route control is
	 * then reloaded.
	 */
	private void actionEnableDisableDateAndRoute(boolean enabled) {
		cmbRoute.setEnabled(enabled);
		if (!enabled) {
			cmbRoute.setSelectedItem(null);
		}
		dfDateRoute.setEnabled(enabled);
		dfDateRoute.setDate(enabled ? new java.sql.Date(System.currentTimeMillis()) : null);
		actionPerformed(null);
	}

	public void setRouteControl(RouteControl rc) {
		// Needs route mode on and a non-null argument. The given object is kept and rc holds its
		// copy until actionPerformed replaces it.
		this.routeControl = rc;
		this.rc = (RouteControl) this.routeControl.makeCopy();
	   	cbSelectRoute.setSelected(true);

	   	dfDateRoute.setDate(rc.getDrivingDate());
	   	dfDateRoute.setEnabled(true);

	   	dfDateRoute.setDate(rc.getDrivingDate());
	   	cmbRoute.setEnabled(true);
	   	// Routes are reloaded for the driving date before the route is selected, so the selection
	   	// is made against that date's list.
	   	if (dfDateRoute.getSQLDate() != null)
	   		cmbRoute.refreshForRouteControls(dfDateRoute.getSQLDate());
	   	cmbRoute.setSelectedItem(rc.getRoute());
		
		// Populates directly, without mustPopulate, so the prev snapshot is not updated. The next
		// table focus may therefore reload again.
		clientDeliveryNotesTable.populate();
	}

	/**
	 * Loads the route control for the selected route and date and passes it to the table.
	 */
	public void actionPerformed(ActionEvent e) {
 		// Loads the route control for the chosen route and date, with the date converted by
 		// fromDateToLong, and hands it to the table. Any failure, or a missing route or date,
 		// gives the table null instead. The assign button is refreshed in every case.
 		if (cbSelectRoute.isSelected() &&  cmbRoute.getSelectedItem() != null && dfDateRoute.getSQLDate() != null) {
			try {
				this.rc = (RouteControl)ProxyAppServer.getInstance().getBillingMgr().getRouteControlForRouteAndDate(((Route)cmbRoute.getSelectedItem()).getID(), ABSUtil.fromDateToLong(dfDateRoute.getSQLDate()));
		   		this.clientDeliveryNotesTable.setRouteControl(rc);
			} catch (Exception ex) {
				this.clientDeliveryNotesTable.setRouteControl(null);
			}
		} else {
			this.clientDeliveryNotesTable.setRouteControl(null);
		}
		this.clientDeliveryNotesTable.refreshbtnAssignToRouteControl();
	}
}
