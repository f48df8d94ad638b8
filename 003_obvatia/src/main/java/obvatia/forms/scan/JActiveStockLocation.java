/*
 * A Swing form that edits one active stock location belonging to the parent business unit, built
 * on the presentation base class that drives loading, mapping, validating and storing. jbInit
 * calls initialize to create the controls, then lays them out with three tabs: days, delivery
 * schemes and the actual stock held at the location. mapObjectToScreen copies the object into the
 * controls and asks the scan manager whether the stored stock already mixes customers or product
 * sizes, which decides whether the storage check boxes can be edited. The actual stock tab is
 * fetched lazily, at most once per load, and a unique ID is accepted only when no other location
 * in the business unit uses it.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.ActiveStockLocation;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.IScanListener;
import obvatia.scan.JIDCodeField;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JActiveStockLocation extends JABSPresentationObject {
	// UI Controls
	private JLabel lblBusinessUnit;
	/**
	 * Shows the parent business unit as code plus description; it is filled from getParentObject
	 * rather than from the edited object.
	 */
	private JABSRedisplayField txtBusinessUnit;
	
	private JLabel lblSection;
	private JABSStringTextField txtSection;
	
	private JLabel lblLocation;
	private JABSStringTextField txtLocation;
	
	private JLabel lblUniqueID;
	/**
	 * Scanner-backed field for the location's unique ID; it owns the com ports that openComports,
	 * closeComports and actionDestroy manage.
	 */
	public JIDCodeField txtUniqueID;
	
	private JLabel lblPriority;
	private JABSNumberTextField txtPriority;
	
	private JABSCheckBox cbActive;
	
	private JLabel lblMaximumLength;
	private JABSRealTextField txtMaximumLength;
	
	private JLabel lblMaximumWidth;
	private JABSRealTextField txtMaximumWidth;
	
	private JABSCheckBox cbMultipleStorageAllowed;
	private JABSCheckBox cbMultipleCustomersAllowed;
	private JABSCheckBox cbMultipleProductSizeAllowed;
	
	private ABSResourceBundle res;
	
	// Tabs
	private JTabbedPane tab;
	/**
	 * Days tab; its rows are copied back into the object through the table model's data array.
	 */
	private ActiveStockLocationDayTable tableDays;
	private ActiveStockLocationDelSchemeTable tableDelSchemes;
	/**
	 * Third tab, index 2, listing the stock held at this location; filled on demand by
	 * populateActualStock.
	 */
	private UniqueItemTableSmallTable tableActiveStock;
	
	/**
	 * Set once the actual stock tab has been queried, so switching tabs again does not repeat the
	 * query; load clears it for the next object.
	 */
	private boolean actualStockPopulated;
	/**
	 * True when the stored stock already spans more than one customer; while true the multiple
	 * customers box stays disabled.
	 */
	private boolean multipleCustomersStored = false;
	/**
	 * Same as multipleCustomersStored, but for product sizes.
	 */
	private boolean multipleProductSizedStored = false;
	/**
	 * Primary unique ID configurations handed to txtUniqueID; null or empty leaves the unique ID
	 * field disabled.
	 */
	private ArrayList primaryConfigurations;
	/**
	 * Last object seen by populateActualStock or mapObjectToScreen; mapScreenToObject writes to
	 * its own parameter and does not update this field.
	 */
	protected ActiveStockLocation activestocklocation;
	
	/**
	 * Creates a new instance of the form setting it's object strongly typized 
	 * to a <code>ActiveStockLocation</code> object.
	 * A new <code>ActiveStockLocation</code> object is also allocated as the current object of the screen.
	 */
	public JActiveStockLocation() {
		// The listener below needs tab to exist already, and tab is assigned only in jbInit, so
		// jbInit must have run before this point.
		setCurrentObject(new ActiveStockLocation());
		// Adding listener for tabbed panel
    tab.addChangeListener(new ChangeListener() {
    	public void stateChanged(ChangeEvent e) {
    		int index = ((JTabbedPane)e.getSource()).getSelectedIndex();
    		// Index 2 is the third tab added in jbInit, the actual stock table, so the query runs
    		// only when that tab is opened.
    		if (index == 2) populateActualStock();
    	}
    });
	}

	/**
	 * Open comports
	 * @throws Exception
	 */
	public void openComports() throws Exception {
		// Delegates to the unique ID field, which holds the scanner ports.
		txtUniqueID.openComPorts();
	}
	
	/**
	 * Close comports
	 */
	public void closeComports() {
		// Unlike actionDestroy, any failure here reaches the caller instead of being shown in a
		// dialog.
		txtUniqueID.closeComPorts();
	}
	
	/**
	 * Method that populates the contents of actual stock table.
	 */
	protected void populateActualStock() {
		activestocklocation = (ActiveStockLocation)getObject();
		// In modes 1 and 4 the rows left from an earlier object are cleared and nothing is
		// queried; this does not set actualStockPopulated, so it repeats on each visit.
		if(getMode() == 1 || getMode() == 4) {
			tableActiveStock.getTableModel().removeAllRows();
		} else if(! actualStockPopulated && activestocklocation != null) {
			SelectionCriteria sc = new SelectionCriteria();
      // Selects the unique items whose activeStockLocation equals this location's ID.
      sc.addCondition("activeStockLocation", 1, Long.valueOf(activestocklocation.getID()), 9);
      tableActiveStock.populate(sc);
      actualStockPopulated = true;
		}
	}

	/**
	 * @see JABSPresentationObject#mapObjectToScreen(obvatia.bl.PersistentObject)
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		activestocklocation = (ActiveStockLocation)po;
		BusinessUnit bu = (BusinessUnit)getParentObject();
		// With no object or no parent business unit the controls keep whatever they showed before.
		if (activestocklocation != null && bu != null) {
			
			if (this.getMode() == 1) {
				// Mode 1 writes defaults into the object itself before display: priority 9999,
				// active, and 999.99 for both maximum length and width.
				activestocklocation.setPriority(9999);
				activestocklocation.setActive(true);
				activestocklocation.setMaximumLength(999.99);
				activestocklocation.setMaximumWidth(999.99);
			} else if (this.getMode() == 4) {
				// In mode 4 the unique ID is cleared, because a copied ID would fail the duplicate
				// check in checkForUniqueIDField.
				activestocklocation.setUniqueID(null);
			}
			txtBusinessUnit.setText(bu.getCode(), bu.getDescription());
			txtSection.setText(activestocklocation.getSection());
			txtLocation.setText(activestocklocation.getLocation());
			txtUniqueID.setText(activestocklocation.getUniqueID());
			txtPriority.setValue(activestocklocation.getPriority());
			cbActive.setSelected(activestocklocation.isActive());
			txtMaximumLength.setValue(activestocklocation.getMaximumLength());
			txtMaximumWidth.setValue(activestocklocation.getMaximumWidth());
			
			cbMultipleStorageAllowed.setSelected(activestocklocation.isMultipleStorageAllowed());
			cbMultipleCustomersAllowed.setSelected(activestocklocation.isMultipleCustomersAllowed());
			cbMultipleProductSizeAllowed.setSelected(activestocklocation.isMultipleProductSizeAllowed());
			
			tableDays.populate(activestocklocation.getAllDays());
			tableDelSchemes.populate(activestocklocation.getAllDelSchemes());
			
			// Refreshes the actual stock only when its tab is already showing; otherwise the tab
			// listener fills it when the tab is opened.
			if (tab.getSelectedIndex() == 2) populateActualStock();
			
			// Each of these calls the scan manager, so every mapping costs two server round trips;
			// on failure they report false and the boxes stay editable.
			multipleCustomersStored = allowMultipleCustomers();
			multipleProductSizedStored = allowMultipleProductSizes();
                                    
      // Example: stored stock from 3 customers gives multipleCustomersStored true, so the storage
      // box is locked and cannot be unchecked while that mix exists.
      cbMultipleStorageAllowed.setEnabled ((multipleCustomersStored || multipleProductSizedStored)? false: true);
                                        
                                        
			// Same rule as refreshAllowCheckBoxes, except the dependent boxes are only disabled,
			// not cleared, so stored values survive a display.
			if(!cbMultipleStorageAllowed.isSelected()) {
				cbMultipleCustomersAllowed.setEnabled(false);
				cbMultipleProductSizeAllowed.setEnabled(false);
			}else {
				cbMultipleCustomersAllowed.setEnabled(!multipleCustomersStored);
				cbMultipleProductSizeAllowed.setEnabled(!multipleProductSizedStored);
			}
		}
	}

	/**
	 * @see JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
	 */
	protected void mapScreenToObject(PersistentObject po) {
		// This local shadows the activestocklocation field, so only the object passed in is
		// changed.
		ActiveStockLocation activestocklocation = (ActiveStockLocation)po;
		// The business unit always comes from the parent object, never from a control.
		activestocklocation.setBusinessUnit((BusinessUnit)getParentObject());
		activestocklocation.setSection(txtSection.getText());
		activestocklocation.setLocation(txtLocation.getText());
		// An empty field is written as it stands; validateObject lets a blank unique ID through.
		activestocklocation.setUniqueID(txtUniqueID.getText());
		activestocklocation.setPriority((int)txtPriority.getValue());
		activestocklocation.setActive(cbActive.isSelected());
		activestocklocation.setMaximumLength(txtMaximumLength.getValue());
		activestocklocation.setMaximumWidth(txtMaximumWidth.getValue());
		activestocklocation.setMultipleStorageAllowed(cbMultipleStorageAllowed.isSelected());
		activestocklocation.setMultipleCustomersAllowed(cbMultipleCustomersAllowed.isSelected());
		activestocklocation.setMultipleProductSizeAllowed(cbMultipleProductSizeAllowed.isSelected());
		activestocklocation.setAllDays(tableDays.getTableModel().getDataArray());
		activestocklocation.setAllDelSchemes(tableDelSchemes.getTableModel().getDataArray());
	}
	
	public PersistentObject load(long oID) throws Exception {
		// Cleared before the load so the actual stock tab queries again for the newly loaded
		// object.
		actualStockPopulated = false;		
		return ProxyAppServer.getInstance().getScanMgr().genericLoad(oID, ActiveStockLocation.class);
	}
	
	public void store() throws Exception {	 	
		ProxyAppServer.getInstance().getScanMgr().genericUpdate(getCurrentObject());
	}
	
	public void create() throws Exception {
		ActiveStockLocation activeStockLocation = (ActiveStockLocation)getCurrentObject();
		// The server assigns the ID on create; storing it on the current object lets later store
		// calls update that same record.
		activeStockLocation.setID(ProxyAppServer.getInstance().getScanMgr().genericCreate(activeStockLocation));
	}
	
	public void remove() {}
	
	/**
	 * Method where the resource bundle is initialized and where all the UI Controls are created.
	 */
	protected void initialize() {
		// Loaded first, because the label texts below and the error message in
		// getUniqueIdPrimaryConfigurations both read from res.
		res = ABSResourceBundle.getBundle("ActiveStockLocation_Res");
		
		lblBusinessUnit = new JLabel();
		lblBusinessUnit.setText(res.getString("cmbBusinessUnit"));
		txtBusinessUnit = new JABSRedisplayField();
		txtBusinessUnit.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblBusinessUnit.setLabelFor(txtBusinessUnit);
		
		lblSection = new JLabel();
		lblSection.setText(res.getString("lblSection"));
		txtSection = new JABSStringTextField();
		((JABSStringTextField)txtSection).setNotNull(true);
		txtSection.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblSection.setLabelFor(txtSection);
		
		lblLocation = new JLabel();
		lblLocation.setText(res.getString("lblLocation"));
		txtLocation = new JABSStringTextField();
		txtLocation.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtLocation.setNotNull(true);
		lblLocation.setLabelFor(txtLocation);
		
		lblUniqueID = new JLabel();
		lblUniqueID.setText(res.getString("lblUniqueID"));
		// Returning true from isManagingFocus makes Swing send Tab to the field instead of moving
		// focus itself, so actionsAfterPressingTAB decides where focus goes next: the priority
		// field.
		txtUniqueID = new JIDCodeField() {
			public boolean isManagingFocus() { return true; }
			protected void actionsAfterPressingTAB() {
				txtPriority.requestFocus();
			}
		};
		((JIDCodeField)txtUniqueID).setFont(txtLocation.getFont());
		( (JIDCodeField)txtUniqueID).setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		( (JIDCodeField)txtUniqueID).setShowErrorMsg(true);
		((JIDCodeField)txtUniqueID).setPerformOnFocusLost(true);

		// Fetched here, before the editable check below, which depends on the result.
		this.primaryConfigurations = getUniqueIdPrimaryConfigurations();
		((JIDCodeField)txtUniqueID).addScanListener(new IScanListener() {
			public void scanPerformed(ScanEvent event) {
				// A scan marks the form changed only when the scanned ID is not already used by
				// another location; a duplicate leaves the changed flag alone and shows an error
				// dialog.
				if(checkForUniqueIDField()) {
					setSomethingChanged(true);
				}
			}
		});
		((JIDCodeField)txtUniqueID).setUniqueIdConfigurations(primaryConfigurations);

		lblUniqueID.setLabelFor(txtUniqueID);
		
		// The unique ID can be edited only with at least one primary configuration and access
		// level 0; null from a failed fetch also disables it.
		if(primaryConfigurations != null && primaryConfigurations.size() > 0 &&
			this.getAccessLevel() == 0) {
			txtUniqueID.setEditable(true);
			txtUniqueID.setEnabled(true);
		} else {
			txtUniqueID.setEditable(false);
			txtUniqueID.setEnabled(false);
		}
		
		lblPriority = new JLabel();
		lblPriority.setText(res.getString("lblPriority"));
		txtPriority = new JABSNumberTextField(4);
		lblPriority.setLabelFor(txtPriority);
		
		cbActive = new JABSCheckBox();
		cbActive.setText(res.getString("cbActive"));
		
		lblMaximumLength = new JLabel();
		lblMaximumLength.setText(res.getString("lblMaximumLength"));
		txtMaximumLength = new JABSRealTextField(6, 2);
		(txtMaximumLength).setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		(txtMaximumLength).setNotNull(true);
		lblMaximumLength.setLabelFor(txtMaximumLength);
		
		lblMaximumWidth = new JLabel();
		lblMaximumWidth.setText(res.getString("lblMaximumWidth"));
		txtMaximumWidth = new JABSRealTextField(6, 2);
		(txtMaximumWidth).setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		(txtMaximumWidth).setNotNull(true);
		lblMaximumWidth.setLabelFor(txtMaximumWidth);
		
		cbMultipleStorageAllowed = new JABSCheckBox();
		cbMultipleStorageAllowed.setText(res.getString("cbMultipleStorageAllowed"));
		
		cbMultipleCustomersAllowed = new JABSCheckBox();
		cbMultipleCustomersAllowed.setText(res.getString("cbMultipleCustomersAllowed"));
		
		cbMultipleProductSizeAllowed = new JABSCheckBox();
		cbMultipleProductSizeAllowed.setText(res.getString("cbMultipleProductSizeAllowed"));
		
		// Each table receives this form as its argument.
		tableDays = new ActiveStockLocationDayTable(this);
		tableDays.setPreferredSize(new Dimension(200,200));
		tableDelSchemes = new ActiveStockLocationDelSchemeTable(this);
		tableDelSchemes.setPreferredSize(new Dimension(200,200));
		tableActiveStock = new UniqueItemTableSmallTable(this);
		tableActiveStock.setPreferredSize( new Dimension(200, 200));
		
	}
	
	/**
	 * Method to fill the list with the primary configurations, i.e. the
	 * configurations with packageType = 2.
	 * @return The list of unique id configurations to be sent to the unique id field,
	 * 				 or null if they could not be retrieved
	 * @see JIDCodeField#setUniqueIdConfigurations
	 */
	public ArrayList getUniqueIdPrimaryConfigurations() {
		//retrieve all primary unique ids
			ArrayList primaryCodeConfigs;
			// Restricts the configurations to packageType 2.
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("packageType", 1, 
			Integer.valueOf(2), 9);
			
			try {
				primaryCodeConfigs = ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc);
			} catch(Exception e) {
				// The failure is shown in a dialog and null returned instead of rethrowing, so the
				// form still opens with the unique ID field disabled.
				ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_retrievePr"));
				return null;
			}
		return primaryCodeConfigs;
	}
	
	/**
	 * @see JABSPresentationObject#jbInit()
	 */
	protected void jbInit() {
		// The controls must exist before they are placed on the panel.
		initialize();
		
		ABSGridBagPanel headerPanel = new ABSGridBagPanel();		

		headerPanel.addComponent(lblBusinessUnit, 1, 1);
		headerPanel.addFilledComponent(txtBusinessUnit, 1, 2, 3, 1, GridBagConstraints.HORIZONTAL);

		headerPanel.addComponent(lblSection, 2, 1);
		headerPanel.addFilledComponent(txtSection, 2, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		
		headerPanel.addComponent(lblPriority, 2, 3);
		headerPanel.addAnchoredComponent(txtPriority, 2, 4, 1, 1, GridBagConstraints.EAST);

		headerPanel.addComponent(lblLocation, 3, 1);
		headerPanel.addFilledComponent(txtLocation, 3, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		
		headerPanel.addComponent(cbActive, 3, 3);
		
		headerPanel.addComponent(lblUniqueID, 4, 1);
		headerPanel.addFilledComponent(txtUniqueID, 4, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		
		headerPanel.addComponent(cbMultipleStorageAllowed, 4, 3, 2, 1);
		
		headerPanel.addComponent(lblMaximumWidth, 5, 1);
		headerPanel.addComponent(txtMaximumWidth, 5, 2);
		
		// The 20 pixel left inset indents this box and the product size box below the storage box
		// they depend on.
		headerPanel.addComponent(cbMultipleCustomersAllowed, 5, 3, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 20, 2, 2));
		
		headerPanel.addComponent(lblMaximumLength, 6, 1);
		headerPanel.addComponent(txtMaximumLength, 6, 2);

		headerPanel.addComponent(cbMultipleProductSizeAllowed, 6, 3, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 20, 2, 2));
		
		// The tab order sets the indexes tested elsewhere: 0 days, 1 delivery schemes, 2 actual
		// stock.
		tab = new JTabbedPane();
		tab.addTab(res.getString("titleDays"), tableDays);
		tab.addTab(res.getString("titleDelivSchemes"), tableDelSchemes);
		tab.addTab(res.getString("titleActStock"), tableActiveStock);
		
		
		// The tab pane is added last, under all the header rows.
		headerPanel.addFilledComponent(tab, 7, 1, 4, 10, 1);

		this.setLayout(new java.awt.BorderLayout());
		this.add(headerPanel, BorderLayout.CENTER);
	}

	
	/**
	 * Method that checks if multiple customers are allowed for actual stock managed by this active stock location.
	 * @return multipleCustomersAllowed 
	 */
	protected boolean allowMultipleCustomers() {
		try{
			ActiveStockLocation activestocklocation = (ActiveStockLocation)getObject();
			SelectionCriteria sc = new SelectionCriteria();
			// Counts over the unique items stored at this location, not over the location's own
			// settings.
			sc.addCondition("activeStockLocation", 1, Long.valueOf(activestocklocation.getID()), 9);
		
			long noOfCustomers = ProxyAppServer.getInstance().getScanMgr().noOfCustomersInUniqueItems(sc);
			// The result tells whether more than one customer is already stored: 0 or 1 gives
			// false, 2 or more true.
			if(noOfCustomers > 1) return true;
			else return false;		
		}catch (Exception e){
			// Errors are shown with an empty message and reported as false, which leaves the
			// dependent boxes editable.
			ExceptionHandler.handleWithDialog(e, "");
			return false;
		}			
	}		
	
	/**
	 * Method that checks if multiple product sizes are allowed for actual stock managed by this active stock location.
	 * @return multipleProductSizesAllowed 	 
	 */
	protected boolean allowMultipleProductSizes() {
		try{
			ActiveStockLocation activestocklocation = (ActiveStockLocation)getObject();
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("activeStockLocation", 1, Long.valueOf(activestocklocation.getID()), 9);
		
			// Example: items in sizes A and B give a count of 2, so this returns true and the
			// product size box is locked.
			long noOfProductSizes = ProxyAppServer.getInstance().getScanMgr().noOfProductSizesInUniqueItems(sc);
			if(noOfProductSizes > 1) return true;
			else return false;
		}catch (Exception e){
			ExceptionHandler.handleWithDialog(e, "");
			return false;
		}
	}	
	
	/**
	 * Method that enables or disables AllowMultiple check boxes, based on the selected/deselected
	 * storage allowed check box.
	 */
	protected void refreshAllowCheckBoxes() {
		// Unchecking storage also clears both dependent boxes, so a location saved without
		// multiple storage never keeps either flag set.
		if(!cbMultipleStorageAllowed.isSelected()) {
			cbMultipleCustomersAllowed.setEnabled(false);
			cbMultipleCustomersAllowed.setSelected(false);
			
			cbMultipleProductSizeAllowed.setEnabled(false);
			cbMultipleProductSizeAllowed.setSelected(false);
		}else {
			// When storage is checked again, a box stays disabled while the stored stock already
			// needs it.
			cbMultipleCustomersAllowed.setEnabled(!multipleCustomersStored);
			cbMultipleProductSizeAllowed.setEnabled(!multipleProductSizedStored);
		}	
	}
	
	protected boolean validateObject() {		
		// The base checks run first, and a failure there stops before any server query.
		if(!super.validateObject()) return false;
		//This will happen only if the text field is enabled and there is unique id 
		//and it is different from blank string. So in the case that the primary
		//unique id config was not set, we will allow the code to be blank. 
		//If the user enters something then a scan will take place.
		if( txtUniqueID.isEnabled() && txtUniqueID.getText() != null &&
			txtUniqueID.getText().trim().equals("") == false &&
			!txtUniqueID.isScanOk() ){
			return false;
		}
		// Runs even when the check above is skipped, but it returns true at once for a blank ID.
		if(! checkForUniqueIDField()) return false;
		return true;
	}
	
	/**
	 * Verifies the unique id field.
	 * @return true if the specified unique id does not exist or if the text is empty
	 */
	protected boolean checkForUniqueIDField() {
		String uniqueID = txtUniqueID.getText();
		// Blank or null IDs pass without a server call.
		if(uniqueID == null || uniqueID.trim().equals("")) return true;
		
		try{
			ActiveStockLocation activeStockLocation = (ActiveStockLocation)getObject();
			SelectionCriteria sc = new SelectionCriteria();
			// Mode 2 searches within the object's own business unit; other modes use the business
			// unit from ABSSettings.
			if(getMode() == 2)
				sc.addCondition("businessUnit", 1, Long.valueOf(activeStockLocation.getBusinessUnit().getID()), 9);
			else 
				sc.addCondition("businessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
			sc.addCondition("uniqueID", 1, uniqueID, 9);
			// In mode 2 the query also filters on the location's own ID, with operator 2.
			if(getMode() == 2) 
				sc.addCondition("id", 2, Long.valueOf(activeStockLocation.getID()), 9);
			ArrayList activeStockLocations = ProxyAppServer.getInstance().getScanMgr().genericGetAll(sc, ActiveStockLocation.class);
			// Any match, even one, rejects the ID, and the user sees the error dialog before false
			// is returned.
			if (activeStockLocations != null && activeStockLocations.size() >= 1) {
		  	JOptionPane.showMessageDialog(this, res.getString("msgUniqueIDEx"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE); 
		  	return false;
		  }
		} catch(Exception e) {
			// A failed query also rejects the ID, so validation fails and nothing is stored.
			ExceptionHandler.handleWithDialog(e, "");
			return false;
		}
		return true;
	}

	/**
	 * @see JABSPresentationObject#propertyChange(PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		// Storage box changes update the dependent boxes only at access level 0; at other levels
		// they keep their state.
		if(getAccessLevel() == 0) {
			if(evt.getSource() == cbMultipleStorageAllowed) refreshAllowCheckBoxes();
		}
	}
	
	/**
	 * Method that performs all actions the forms need to process before the form is destroyed.
	 */
	public void actionDestroy() {
		try{
		  // Ports are closed before the base teardown; a failure is shown but super.actionDestroy
		  // still runs.
		  txtUniqueID.closeComPorts();
		}catch(Exception ex){
			ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_close_comports1"));			
		}
		super.actionDestroy();
	}

}
