/*
 * Edits one customer's garment-dispenser configuration as a data-entry panel. initialize builds
 * the widgets and their listeners, and jbInit lays them out as a settings grid above a three-tab
 * pane. mapObjectToScreen fills the widgets from a CustomerGarmentDispenser, mapScreenToObject
 * writes them back, and store sends the object to the garment manager. The selected interface
 * option (values 1 to 6 from InterfaceComboModel) decides which import fields, pool options and
 * tabs are enabled, both when a record is mapped and when the user changes the combo. Two module
 * flags, queried from the app server for the current plant, decide whether the scan and
 * general-pool controls appear.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.CustomerGarmentDispenser;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.scan.RagReason;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.scan.RagReasonComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The current object is a CustomerGarmentDispenser; create and remove are empty, so this panel
 * only loads and updates existing records.
 */
public class JGarmentDispenser extends JABSPresentationObject {
    private static final long serialVersionUID = 1L;

	/**
	 * Holds all label and message texts. It is assigned in initialize, so the inner option models,
	 * which read it in their constructors, can only be built after that assignment.
	 */
	private transient ABSResourceBundle res;
	
	JLabel lblCustomer;
	JABSRedisplayField txtCustomer;
	JABSFaddingLabel titleSettings;
	
	JLabel lblInterface;
	JABSOptionsComboBox cmbInterface;
	JABSCheckBox cbUseObligated;
	
	
	JABSCheckBox cbProcessOutScan;
	JABSCheckBox cbNoRegularOutscan;
	JABSCheckBox cbNoRegularOutscanGenPool;
	JABSCheckBox cbNoRegularOutscanCustPool;
	
	JABSCheckBox cbProcessInScan;
	
	JABSCheckBox cbImportWearerTrans;
	JABSCheckBox cbImportGarmTrans;
	JABSCheckBox cbCustomerRelatedPool;
	JABSCheckBox cbGeneralPool;
	JABSCheckBox cbOrderUponIssue;
	JLabel lblImportIDCodeLength;
	JABSNumberTextField txtImportIDCodeLength;
	JLabel lblImportReasonCode;
	ReasonCodeComboBox cmbImportReasonCode; 
	JLabel lblImportRagReason;
	RagReasonComboBox cmbImportRagReason; 
	
	JLabel lblStartInterface;
	JABSDateField dfStartInterface;

	JButton btnInitialUpload;
	
	JABSFaddingLabel titleExport;
	JABSFaddingLabel titleImport;
	
	JLabel lblLastExport;
	JABSRedisplayDate txtLastExport;
	JLabel lblNrTransExported;
	JABSRedisplayField txtNrTransExported;
	
	JLabel lblLastImport; 
	JABSRedisplayDate txtLastImport;
	JLabel lblNrTransImported;
	JABSRedisplayField txtNrTransImported;
	JLabel lblNrErrors;
	JABSRedisplayField txtNrErrors;
	
	/**
	 * The row count of this table gates the initial-upload button, and validateObject reads column
	 * 1 of each row as a Boolean.
	 */
	CustomerGarmentDispenserTable garmentDispenserTable;
	
	/**
	 * Taken from the last mapped record that had a customer. While it is null, the admin-number
	 * check in actionRbUseWearerIDChanged is skipped.
	 */
	Customer customer;
	
	/**
	 * The last initial-upload dialog opened. It is disposed before a new one opens and when the
	 * panel is destroyed.
	 */
	InitialUploadDialog dialog;
	
	/**
	 * Set from the app server's module list. Each flag stays false if the lookup throws, which
	 * hides the controls that depend on it.
	 */
	boolean hasKuaAdvanced = false; 
	boolean hasGdGeneralPool = false;
	
	/**
	 * The interface option last handled. The starting value -1 matches no option, so the first
	 * real combo event is always processed; the combo listener returns early while the option
	 * equals this value.
	 */
	protected int prevSelectedInterface = -1; 
	
    private JLabel lblDescription;
    private JABSStringTextField txtRemark;

	JABSFaddingLabel titleKannegiesserSettings;
	JABSCheckBox cbEnhanced;
	JLabel lblUseWearerID;
	ABSRBBtnGroup rbUseWearerID;
	JABSCheckBox cbExportToGD;
	
	protected JTabbedPane tab;
	protected JPanel tabGarmentDispenser;
	protected JPanel tabMessages;
	protected JPanel tabKannegiesser;
	
	protected GarmentDispenserMessagesTable garmentDispenserMessagesTable;
	
	
	/**
	 * Starts with an empty CustomerGarmentDispenser and queries both module flags. A failed query
	 * is passed to ExceptionHandler and leaves that flag false.
	 */
	public JGarmentDispenser() {
		super();
		setCurrentObject(new CustomerGarmentDispenser());
		
		hasKuaAdvanced = false;
        try {
            hasKuaAdvanced = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "KUAADVANCED");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        
        hasGdGeneralPool = false;
        try {
            hasGdGeneralPool = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "GDGENERALPOOL");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
	}
	
    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        CustomerGarmentDispenser cgd = (CustomerGarmentDispenser) po;
        
        // A record without a customer leaves every widget, the tables and the customer field
        // untouched.
        if (cgd.getCustomer() == null) {
            return; 
        }
        
        customer = cgd.getCustomer();
        
		txtRemark.setText(cgd.getRemark());
        
        txtCustomer.setText(String.valueOf(cgd.getCustomer().getNumber()), cgd.getCustomer().getName());
        cmbInterface.setSelectedOption(cgd.getInterfaceI());
        dfStartInterface.setDate(cgd.getStartInterface());
        cbUseObligated.setSelected(cgd.isUseDispenserObligated());
        txtLastExport.setDate(cgd.getLastExport());
        txtNrTransExported.setText(String.valueOf(cgd.getNumberTransExported()));
        txtLastImport.setDate(cgd.getLastImport());
        txtNrTransImported.setText(String.valueOf(cgd.getNumberTransImported()));
        txtNrErrors.setText(String.valueOf(cgd.getNumberErrors()));
        
        cbProcessOutScan.setSelected(cgd.isProcessOutscan());
        cbProcessInScan.setSelected(cgd.isProcessInscan());
        // The stored value is an int: any positive value checks this box, while the two pool
        // variants below are checked only by exactly 1, which is the value mapScreenToObject
        // writes.
        cbNoRegularOutscan.setSelected(cgd.getNoRegularOutscan() > 0);
        cbNoRegularOutscan.setEnabled(cgd.isProcessOutscan());
        
        // These two boxes show only when the advanced module is present and the interface is
        // option 5 or 6. They are enabled only while outscan processing is on.
        cbNoRegularOutscanGenPool.setVisible(hasKuaAdvanced && (cgd.getInterfaceI() == 5 || cgd.getInterfaceI() == 6));
        cbNoRegularOutscanGenPool.setSelected(cgd.getNoRegularOutscanGenPool() == 1);
        cbNoRegularOutscanGenPool.setEnabled(cgd.isProcessOutscan());
        
        cbNoRegularOutscanCustPool.setVisible(hasKuaAdvanced && (cgd.getInterfaceI() == 5 || cgd.getInterfaceI() == 6));
        cbNoRegularOutscanCustPool.setSelected(cgd.getNoRegularOutscanCustPool() == 1);
        cbNoRegularOutscanCustPool.setEnabled(cgd.isProcessOutscan());
        
        setAdvancedFeatures();
        
        // Options 1, 5 and 6 allow both wearer and garment import. The garment-import details are
        // loaded only when garment import is set; otherwise they are cleared and disabled.
        if (cmbInterface.getSelectedOption() == 1 || cmbInterface.getSelectedOption() == 5 || cmbInterface.getSelectedOption() == 6) {
	        cbImportWearerTrans.setEnabled(true);
	        cbImportWearerTrans.setSelected(cgd.isImportWearerTrans());
	        cbImportGarmTrans.setEnabled(true);
	        cbImportGarmTrans.setSelected(cgd.isImportGarmTrans());
	        if (cgd.isImportGarmTrans()) {
		        txtImportIDCodeLength.setEnabled(true);
		        txtImportIDCodeLength.setValue(cgd.getImportIDCodeLength());
		        cmbImportReasonCode.setEnabled(true);
		        cmbImportReasonCode.setSelectedItem(cgd.getImportReasonCode());
		        cmbImportRagReason.setEnabled(true);
		        cmbImportRagReason.setSelectedItem(cgd.getImportRagReason()); 	        
	        } else {
		        txtImportIDCodeLength.clearField();
		        txtImportIDCodeLength.setEnabled(false);
		        cmbImportReasonCode.clearField();
		        cmbImportReasonCode.setEnabled(false);
		        cmbImportRagReason.clearField();
		        cmbImportRagReason.setEnabled(false);
	        }
        } else if (cmbInterface.getSelectedOption() == 2) {
	        cbImportWearerTrans.setEnabled(true);
	        cbImportWearerTrans.setSelected(cgd.isImportWearerTrans());
	        cbImportGarmTrans.setSelected(false);
	        cbImportGarmTrans.setEnabled(false);
	        txtImportIDCodeLength.setValue(0L);
	        txtImportIDCodeLength.setEnabled(false);
	        cmbImportReasonCode.clearField();
	        cmbImportReasonCode.setEnabled(false);
	        cmbImportRagReason.clearField();
	        cmbImportRagReason.setEnabled(false);
        } else {
            cbImportWearerTrans.setSelected(false);
            cbImportWearerTrans.setEnabled(false);
            cbImportGarmTrans.setSelected(false);
            cbImportGarmTrans.setEnabled(false);
            txtImportIDCodeLength.setValue(0L);
            txtImportIDCodeLength.setEnabled(false);
            cmbImportReasonCode.clearField();
            cmbImportReasonCode.setEnabled(false);
            cmbImportRagReason.clearField();
            cmbImportRagReason.setEnabled(false);
        }
        // Updated after the import fields are filled, so a later combo event for the same option
        // returns early instead of clearing the values just loaded.
        prevSelectedInterface = cmbInterface.getSelectedOption(); 
        
        cbCustomerRelatedPool.setSelected(cgd.isCustomerRelatedPool());
        
        cbGeneralPool.setSelected(cgd.isGeneralPool());
        // Re-queried on every mapping, so the general-pool rule below uses the flag as it stands
        // now.
        try {
			hasGdGeneralPool = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "GDGENERALPOOL");
		} catch (Exception e) {
            ExceptionHandler.handle(e);
		} 
		
        // The general pool is possible only with the module and interface option 5 or 6. Otherwise
        // it is unchecked even if the record had it, and the next save writes false.
        if(!hasGdGeneralPool || !(cmbInterface.getSelectedOption() == 5 || cmbInterface.getSelectedOption() == 6)) {
        	cbGeneralPool.setSelected(false);
        	cbGeneralPool.setEnabled(false);
        }
        else {
        	cbGeneralPool.setEnabled(true);
        }
        
        // Any positive ordering value checks the box. The box is then cleared and disabled unless
        // the general pool is checked, so it can never be saved as 1 without a general pool.
        cbOrderUponIssue.setSelected(cgd.getGeneralPoolOrdering() > 0);
        if (cbGeneralPool.isSelected()) {
			cbOrderUponIssue.setEnabled(true);
		} else {
			cbOrderUponIssue.setSelected(false);
			cbOrderUponIssue.setEnabled(false);
		}
        
        // Passing the record copies the third tab's settings when the interface is option 2.
        enableKannegiesserTab(cgd); 
        
        garmentDispenserTable.populate();
        
        garmentDispenserMessagesTable.populate();
        
        // The upload needs access level 0 and at least one dispenser row.
        btnInitialUpload.setEnabled(getAccessLevel() == 0 && garmentDispenserTable.getTableModel().getRowCount() > 0);
        
		// Switches back to the first tab so that a tab disabled on the next line is not left
		// selected. The messages tab (index 1) is enabled only for options 5 and 6.
		tab.setSelectedIndex(0);
		tab.setEnabledAt(1, cmbInterface.getSelectedOption() == 5 || cmbInterface.getSelectedOption() == 6);
		if (cmbInterface.getSelectedOption() == 5 || cmbInterface.getSelectedOption() == 6) {
			// Marks the freshly populated messages table as unchanged when that tab is in use.
			garmentDispenserMessagesTable.setSomethingChanged(false);
		}
    }
    
    /**
     * Enables tab index 2 only for interface option 2, copying its three settings from cgd when
     * one is given. The combo listener passes null, which keeps the current values. For any other
     * option the tab is disabled and the settings are reset to not enhanced, wearer-ID value 0 and
     * export checked, so mapScreenToObject saves those defaults.
     */
    public void enableKannegiesserTab(CustomerGarmentDispenser cgd) {
        if (cmbInterface.getSelectedOption() == 2) {
        	tab.setEnabledAt(2, true);
        	if (cgd != null) {
        		cbEnhanced.setSelected(cgd.isEnhanced());
        		rbUseWearerID.setSelectedValue(cgd.getUseWearerIDField());
        		cbExportToGD.setSelected(cgd.isExportToGD());
        	}
        } else {
        	tab.setEnabledAt(2, false);
        	cbEnhanced.setSelected(false);
        	// Setting value 0 can fire the radio group's listener, but actionRbUseWearerIDChanged
        	// acts only on value 1.
        	rbUseWearerID.setSelectedValue(0);
        	cbExportToGD.setSelected(true);
        }
    }

    @Override
    protected void mapScreenToObject(PersistentObject po) {
		CustomerGarmentDispenser cgd = (CustomerGarmentDispenser) po;
	    cgd.setInterfaceI(cmbInterface.getSelectedOption());
	    cgd.setStartInterface(dfStartInterface.getSQLDate());
	    cgd.setProcessOutscan(cbProcessOutScan.isSelected()); 
	    cgd.setProcessInscan(cbProcessInScan.isSelected());
	    // Checkboxes that the record keeps as ints are stored as 1 or 0.
	    cgd.setNoRegularOutscan(cbNoRegularOutscan.isSelected() ? 1 : 0);
	    cgd.setNoRegularOutscanGenPool(cbNoRegularOutscanGenPool.isSelected() ? 1 : 0);
	    cgd.setNoRegularOutscanCustPool(cbNoRegularOutscanCustPool.isSelected() ? 1 : 0);
	    cgd.setUseDispenserObligated(cbUseObligated.isSelected());
	    cgd.setRemark(txtRemark.getText());
	    
        if (cmbInterface.getSelectedOption() == 1 || cmbInterface.getSelectedOption() == 5 || cmbInterface.getSelectedOption() == 6) {
		    cgd.setImportWearerTrans(cbImportWearerTrans.isSelected());
	        cgd.setImportGarmTrans(cbImportGarmTrans.isSelected());
	        if (cbImportGarmTrans.isSelected()) {
	            // The field's long value is narrowed with intValue. validateObject has already
	            // rejected values of 0 or below when garment import is checked.
	            cgd.setImportIDCodeLength(Long.valueOf(txtImportIDCodeLength.getValue()).intValue());
	            // Both casts rely on the combos holding ReasonCode and RagReason items.
	            // validateObject rejects a null selection in this case.
	            cgd.setImportReasonCode((ReasonCode) cmbImportReasonCode.getSelectedItem());
			    cgd.setImportRagReason((RagReason) cmbImportRagReason.getSelectedItem());	        	
	        } else {
	            cgd.setImportIDCodeLength(0);
	            cgd.setImportReasonCode(null); 
			    cgd.setImportRagReason(null);	        	
	        }
        } else if (cmbInterface.getSelectedOption() == 2) {
		    cgd.setImportWearerTrans(cbImportWearerTrans.isSelected());
		    cgd.setImportGarmTrans(false);
            cgd.setImportIDCodeLength(0);
            cgd.setImportReasonCode(null); 
		    cgd.setImportRagReason(null);
        } else {
		    cgd.setImportWearerTrans(false);
		    cgd.setImportGarmTrans(false);
            cgd.setImportIDCodeLength(0);
            cgd.setImportReasonCode(null); 
		    cgd.setImportRagReason(null);
        }
	    
	    cgd.setCustomerRelatedPool(cbCustomerRelatedPool.isSelected());
	    cgd.setGeneralPool(cbGeneralPool.isSelected());
	    if(cbOrderUponIssue.isSelected()) {
	    	cgd.setGeneralPoolOrdering(1);
	    }
	    else {
	    	cgd.setGeneralPoolOrdering(0);
	    }
	    
	    cgd.setEnhanced(cbEnhanced.isSelected());
	    cgd.setUseWearerIDField(rbUseWearerID.getSelectedValue());
	    cgd.setExportToGD(cbExportToGD.isSelected());
    }

	@Override
	public PersistentObject load(long id) throws Exception {
		PersistentObject po = ProxyAppServer.getInstance().getGarmentMgr().loadWithInsertCustomerGarmentDispenser(id);
		((JDataEntryDialog) getParentDataEntryForm()).getTablePanel().getTableModel().updateObject(((JDataEntryDialog) getParentDataEntryForm()).getCurrentRowInModel(), po);
		return po;
	}

	@Override
	public void store() throws Exception {
		// Sends the current object through the garment manager's generic update.
		ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
	}

	@Override
	public void create() throws Exception { }

	@Override
	public void remove() throws Exception { }

	protected void initialize() {
		// Must come first, because the option models and every label below read res.
		res = ABSResourceBundle.getBundle("GarmentDispenser_Res");
		
		// Both module flags are queried again here, since the visibility set below and the layout
		// in jbInit read them.
		hasKuaAdvanced = false;
        try {
            hasKuaAdvanced = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "KUAADVANCED");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        
        hasGdGeneralPool = false;
        try {
            hasGdGeneralPool = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "GDGENERALPOOL");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }		

	    lblCustomer = new JLabel();
	    lblCustomer.setText(res.getString("lblCustomer_Text1"));
	    
	    txtCustomer = new JABSRedisplayField();
	    txtCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
	    
	    titleSettings = new JABSFaddingLabel();
	    titleSettings.setText(res.getString("titleSettings_Text"));
	    
	    lblInterface = new JLabel();
	    lblInterface.setText(res.getString("lblInterface_Text"));
	    
	    // InterfaceComboModel reads res in its constructor, which is why the bundle is loaded
	    // before this call.
	    cmbInterface = new InterfaceComboModel().createComboBox();
	    cmbInterface.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
	    cmbInterface.setNotNull(true);
	    // Reacts to a real change of interface by resetting the import fields, the tabs and the
	    // pool options to suit the new option.
	    cmbInterface.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Returning on an unchanged option keeps repeated events, including those raised
				// while a record is mapped, from wiping fields that were just loaded.
				if (prevSelectedInterface == cmbInterface.getSelectedOption()) {
					return;
				}
				prevSelectedInterface = cmbInterface.getSelectedOption();
				// Clears both import checkboxes and their detail fields on every real change, so
				// the user has to set the import options again for the new interface.
				setAdvancedImportFeaturesWhenInterfaceChanged();
				
				tab.setSelectedIndex(0);
				tab.setEnabledAt(1, cmbInterface.getSelectedOption() == 5 || cmbInterface.getSelectedOption() == 6);			
				// Null keeps the third tab's settings when switching to option 2 and resets them
				// for any other option.
				enableKannegiesserTab(null); 
				
				// Leaving options 5 and 6 unchecks and hides every pool option. Entering them
				// enables only the general pool; order-upon-issue stays disabled until the general
				// pool's own listener enables it.
				if(!(cmbInterface.getSelectedOption() == 5 || cmbInterface.getSelectedOption() == 6)) {
					cbGeneralPool.setSelected(false);
					cbGeneralPool.setEnabled(false);
					cbOrderUponIssue.setSelected(false);
					cbOrderUponIssue.setEnabled(false);
					cbNoRegularOutscanGenPool.setVisible(false);
					cbNoRegularOutscanCustPool.setVisible(false);
					cbNoRegularOutscanGenPool.setSelected(false);
					cbNoRegularOutscanCustPool.setSelected(false);
				}
				else {
					cbGeneralPool.setEnabled(true);
					// Shown only with the advanced module, and usable only while outscan
					// processing is on.
					cbNoRegularOutscanGenPool.setVisible(hasKuaAdvanced);
					cbNoRegularOutscanCustPool.setVisible(hasKuaAdvanced);
					cbNoRegularOutscanGenPool.setEnabled(cbProcessOutScan.isSelected());
					cbNoRegularOutscanCustPool.setEnabled(cbProcessOutScan.isSelected());
				}
			}
		});
	    lblInterface.setLabelFor(cmbInterface);

	    lblStartInterface = new JLabel();
	    lblStartInterface.setText(res.getString("lblStartInterface_Text"));
	    
	    dfStartInterface = new JABSDateField();
	    dfStartInterface.setNotNull(true);
	    lblStartInterface.setLabelFor(dfStartInterface);
	    
	    cbUseObligated = new JABSCheckBox();
	    cbUseObligated.setText(res.getString("cbUseObligated_Text"));
	    cbUseObligated.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setAdvancedFeatures();
			}
		});
	    
	    cbProcessOutScan = new JABSCheckBox();
	    cbProcessOutScan.setText(res.getString("cbProcessOutScan_Text"));
	    // The three no-regular-outscan boxes follow outscan processing. Unchecking outscan also
	    // unchecks them, so mapScreenToObject cannot save them as 1 while outscan is off.
	    cbProcessOutScan.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cbNoRegularOutscan.setEnabled(cbProcessOutScan.isSelected());
				cbNoRegularOutscanGenPool.setEnabled(cbProcessOutScan.isSelected());
				cbNoRegularOutscanCustPool.setEnabled(cbProcessOutScan.isSelected());
				if(!cbProcessOutScan.isSelected()) {
					cbNoRegularOutscan.setSelected(false);
					cbNoRegularOutscanGenPool.setSelected(false);
					cbNoRegularOutscanCustPool.setSelected(false);
				}
			}
		});
	    
	    cbProcessInScan = new JABSCheckBox();
	    cbProcessInScan.setText(res.getString("cbProcessInScan_Text"));	    

	    cbNoRegularOutscan = new JABSCheckBox(res.getString("cbNoRegularOutscan_Text"));
	    
	    cbNoRegularOutscanGenPool = new JABSCheckBox(res.getString("cbNoRegularOutscanGenPool"));
	    
	    cbNoRegularOutscanCustPool = new JABSCheckBox(res.getString("cbNoRegularOutscanCustPool"));

	    cbImportWearerTrans = new JABSCheckBox();
	    cbImportWearerTrans.setText(res.getString("cbImportWearerTrans"));

	    cbImportGarmTrans = new JABSCheckBox();
	    cbImportGarmTrans.setText(res.getString("cbImportGarmTrans"));
	    // Toggling garment import enables or clears and disables the ID length, reason code and
	    // rag reason fields.
	    cbImportGarmTrans.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setAdvancedImportFeatures();
			}
		});
	    
	    cbCustomerRelatedPool = new JABSCheckBox();
	    cbCustomerRelatedPool.setText(res.getString("cbCustomerRelatedPool"));
	    
	    cbGeneralPool = new JABSCheckBox();
	    cbGeneralPool.setText(res.getString("cbGeneralPool"));
	    // Order-upon-issue is usable only with the general pool, and is unchecked whenever the
	    // general pool is turned off.
	    cbGeneralPool.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (cbGeneralPool.isSelected()) {
					cbOrderUponIssue.setEnabled(true);				
				} else {
					cbOrderUponIssue.setSelected(false);
					cbOrderUponIssue.setEnabled(false);
				}
			}
		});
	    // Hidden without the general-pool module; mapObjectToScreen also keeps it disabled in that
	    // case.
	    cbGeneralPool.setVisible(hasGdGeneralPool);
	    
	    cbOrderUponIssue = new JABSCheckBox();
	    cbOrderUponIssue.setText(res.getString("cbOrderUponIssue"));
	    
	    lblImportIDCodeLength = new JLabel();
	    lblImportIDCodeLength.setText(res.getString("txtImportIDCodeLength")); 
	    
	    txtImportIDCodeLength = new JABSNumberTextField(2);
	    txtImportIDCodeLength.setNotNull(true);
	    txtImportIDCodeLength.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
	    
	    lblImportReasonCode = new JLabel();
	    lblImportReasonCode.setText(res.getString("lblImportReasonCode")); 
		
	    // The reason codes are limited to the "GarmentDispenser" context, and the rag reasons
	    // below are refreshed for the same context.
	    cmbImportReasonCode = ReasonCodeComboBox.createComboBoxForRagBatch("GarmentDispenser", false); 
	    cmbImportReasonCode.setNotNull(true);
	    cmbImportReasonCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
	    
	    lblImportRagReason = new JLabel();
	    lblImportRagReason.setText(res.getString("lblImportRagReason")); 
		
		cmbImportRagReason = RagReasonComboBox.createComboBox(true);
		cmbImportRagReason.refreshForGarmentDispenser("GarmentDispenser");
		cmbImportRagReason.setNotNull(true);
		cmbImportRagReason.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);	    
	    
	    btnInitialUpload = new JButton();
	    btnInitialUpload.setText(res.getString("btnInitialUpload_Text"));
	    btnInitialUpload.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionInitialUpload();
			}
		});
	    
	    titleExport = new JABSFaddingLabel();
	    titleExport.setText(res.getString("titleExport_Text"));
	    
	    lblLastExport = new JLabel();
	    lblLastExport.setText(res.getString("lblLastExport_Text"));
	    
	    txtLastExport = new JABSRedisplayDate(SwingConstants.RIGHT);
	    txtLastExport.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

	    lblNrTransExported = new JLabel();
	    lblNrTransExported.setText(res.getString("lblNrTransExported_Text"));
	    
	    txtNrTransExported = new JABSRedisplayField();
	    txtNrTransExported.setHorizontalAlignment(SwingConstants.RIGHT);
	    txtNrTransExported.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
	    
	    titleImport = new JABSFaddingLabel();
	    titleImport.setText(res.getString("titleImport_Text"));
	    
	    lblLastImport = new JLabel();
	    lblLastImport.setText(res.getString("lblLastImport_Text"));
	    
	    txtLastImport = new JABSRedisplayDate(SwingConstants.RIGHT);
	    txtLastImport.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

	    lblNrTransImported = new JLabel();
	    lblNrTransImported.setText(res.getString("lblNrTransExported_Text"));
	    
	    txtNrTransImported = new JABSRedisplayField();
	    txtNrTransImported.setHorizontalAlignment(SwingConstants.RIGHT);
	    txtNrTransImported.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

	    lblNrErrors = new JLabel();
	    lblNrErrors.setText(res.getString("lblNrErrors_Text"));
	    
	    txtNrErrors = new JABSRedisplayField();
	    txtNrErrors.setHorizontalAlignment(SwingConstants.RIGHT);
	    txtNrErrors.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
	    
	    garmentDispenserTable = new CustomerGarmentDispenserTable(this);
	    garmentDispenserTable.setPreferredSize(new Dimension(500, 400));
	    // The button follows the row count on every table change.
	    garmentDispenserTable.getTableModel().addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				btnInitialUpload.setEnabled(garmentDispenserTable.getTableModel().getRowCount() > 0);				
			}
		});
	    
	    garmentDispenserMessagesTable = new GarmentDispenserMessagesTable(this); 
	    
	    
	    lblDescription = new JLabel();
	    lblDescription.setText(res.getString("lblRemark"));

	    txtRemark = new JABSStringTextField();
	    // The remark is limited to 60 characters and may stay empty.
	    txtRemark.setNoOfChars(60);
	    txtRemark.setNotNull(false);
	    txtRemark.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
	    lblDescription.setLabelFor(txtRemark);
	    
	    
	    titleKannegiesserSettings = new JABSFaddingLabel();
	    titleKannegiesserSettings.setText(res.getString("titleKannegiesserSettings"));
	    
	    cbEnhanced = new JABSCheckBox();
	    cbEnhanced.setText(res.getString("cbEnhanced"));
	    
	    lblUseWearerID = new JLabel();
	    lblUseWearerID.setText(res.getString("lblUseWearerID"));
	    
	    // Starts at value 0. Every change fires actionRbUseWearerIDChanged, which can refuse value
	    // 1.
	    rbUseWearerID = new UseWearerIDRBGroup().createABSRBBtnGroup();
	    rbUseWearerID.setSelectedValue(0);
	    rbUseWearerID.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				actionRbUseWearerIDChanged();
			}
		});
	    
	    cbExportToGD = new JABSCheckBox();
	    cbExportToGD.setText(res.getString("cbExportToGD"));
	    
	    // The tabs are added only in jbInit. Their order there fixes the indexes 1 and 2 that the
	    // enable calls use.
	    tab = new JTabbedPane();
	}
	
	@Override
	protected void jbInit() {
		initialize();
		
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		
		
		int idx = 1; 

		gridBagPanel.addComponent(lblCustomer, idx, 1);
		gridBagPanel.addComponent(txtCustomer, idx++, 2, 2, 1);
		
		gridBagPanel.addFilledComponent(titleSettings, idx++, 1, 7, 1, GridBagConstraints.HORIZONTAL);
		
		gridBagPanel.addComponent(lblInterface, idx, 1);
		gridBagPanel.addComponent(cmbInterface, idx, 2, 2, 1);
		// Without the advanced module the outscan box is not added, but its row is still used up
		// by the increment.
		if (hasKuaAdvanced) {
			gridBagPanel.addComponent(cbProcessOutScan, idx++, 4, 4, 1);
		} else { 
			idx++;
		}
		
		gridBagPanel.addComponent(lblStartInterface, idx, 1);
		gridBagPanel.addComponent(dfStartInterface, idx, 2, 1, 1);
		if (hasKuaAdvanced) {
			gridBagPanel.addComponent(cbNoRegularOutscan, idx++, 5, 3, 1);
			gridBagPanel.addComponent(cbNoRegularOutscanGenPool, idx++, 5, 3, 1);
			gridBagPanel.addComponent(cbNoRegularOutscanCustPool, idx++, 5, 3, 1);
		} else {
			// Reserves the three rows that the no-regular-outscan boxes would take.
			idx += 3;
		}
		
		gridBagPanel.addComponent(cbUseObligated, idx, 2, 2, 1);
		if (hasKuaAdvanced) {
			gridBagPanel.addComponent(cbProcessInScan, idx++, 4, 4, 1);
		} else {
			idx++;
		}

		gridBagPanel.addComponent(lblImportIDCodeLength, idx, 1);
		gridBagPanel.addComponent(txtImportIDCodeLength, idx, 2, 1, 1);
		gridBagPanel.addComponent(cbImportWearerTrans, idx++, 4, 4, 1);

		gridBagPanel.addComponent(lblImportReasonCode, idx, 1);
		gridBagPanel.addComponent(cmbImportReasonCode, idx, 2, 2, 1);
		gridBagPanel.addComponent(cbImportGarmTrans, idx++, 4, 4, 1);
		
		gridBagPanel.addComponent(lblImportRagReason, idx, 1);
		gridBagPanel.addComponent(cmbImportRagReason, idx, 2, 2, 1);
		gridBagPanel.addComponent(cbCustomerRelatedPool, idx++, 4, 4, 1);
		
		gridBagPanel.addComponent(cbGeneralPool, idx++, 4, 4, 1);
		
		gridBagPanel.addComponent(cbOrderUponIssue, idx++, 4, 4, 1);
		
	    gridBagPanel.addComponent(lblDescription, idx, 1);
		gridBagPanel.addFilledComponent(txtRemark, idx++, 2, 6, 1, GridBagConstraints.HORIZONTAL);
		
		gridBagPanel.addFilledComponent(titleExport, idx, 1, 3, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addFilledComponent(titleImport, idx++, 4, 4, 1, GridBagConstraints.HORIZONTAL);
		
		gridBagPanel.addComponent(lblLastExport, idx, 1);
		gridBagPanel.addComponent(txtLastExport, idx, 2, 1, 1);
	    gridBagPanel.addComponent(btnInitialUpload, idx, 3);
		gridBagPanel.addComponent(lblLastImport, idx, 4);
		gridBagPanel.addComponent(txtLastImport, idx++, 5, 1, 1);
		
		gridBagPanel.addComponent(lblNrTransExported, idx, 1);
		gridBagPanel.addComponent(txtNrTransExported, idx, 2, 1, 1);
		gridBagPanel.addComponent(lblNrTransImported, idx, 4);
		gridBagPanel.addComponent(txtNrTransImported, idx, 5, 1, 1);
		gridBagPanel.addComponent(lblNrErrors, idx, 6, 1, 1);
		gridBagPanel.addComponent(txtNrErrors, idx++, 7, 1, 1);

		tabGarmentDispenser = new JPanel(new BorderLayout());
		tabMessages = new JPanel(new BorderLayout());
		// The tab pane takes the row below the export and import counters, spanning the grid's
		// width.
		gridBagPanel.addFilledComponent(tab, idx, 1, 8, 4, 1);
		
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.NORTH);
		tabGarmentDispenser.add(garmentDispenserTable, BorderLayout.NORTH);
		tabMessages.add(garmentDispenserMessagesTable, BorderLayout.NORTH);
		
		tabKannegiesser = new JPanel(new BorderLayout());
		JPanel panelKR = new JPanel(); 
		panelKR.setLayout(new BoxLayout(panelKR, BoxLayout.LINE_AXIS));
		
		ABSGridBagPanel panelKR2 = new ABSGridBagPanel(); 
		
		panelKR2.addFilledComponent(titleKannegiesserSettings, 1, 1, 2, 1, GridBagConstraints.HORIZONTAL);
		panelKR2.addComponent(cbEnhanced, 2, 2);
		panelKR2.addComponent(lblUseWearerID, 3, 1);
		panelKR2.addComponent(rbUseWearerID.getRBButton(0), 3, 2);
		panelKR2.addComponent(rbUseWearerID.getRBButton(1), 4, 2);
		panelKR2.addComponent(cbExportToGD, 5, 2);
		
		panelKR.add(panelKR2); 
		tabKannegiesser.add(panelKR, BorderLayout.NORTH);


		// Tab order is dispensers (index 0), messages (1), then the third tab (2), matching the
		// indexes passed to setEnabledAt.
		tab.add(res.getString("titleGarment_Dispensers"), tabGarmentDispenser);
		tab.add(res.getString("titleMessages"), tabMessages);
		tab.add(res.getString("titleKannegiesser"), tabKannegiesser);
		
	}

	/**
	 * Unchecks both import boxes. Wearer import is enabled for options 1, 2, 5 and 6, and garment
	 * import for 1, 5 and 6. The final call then clears and disables the detail fields, since
	 * garment import is now unchecked.
	 */
	private void setAdvancedImportFeaturesWhenInterfaceChanged() {
		cbImportWearerTrans.setSelected(false);
		cbImportWearerTrans.setEnabled(cmbInterface.getSelectedOption() == 1 || cmbInterface.getSelectedOption() == 2 || cmbInterface.getSelectedOption() == 5 || cmbInterface.getSelectedOption() == 6);
		
		cbImportGarmTrans.setSelected(false);
		cbImportGarmTrans.setEnabled(cmbInterface.getSelectedOption() == 1 || cmbInterface.getSelectedOption() == 5 || cmbInterface.getSelectedOption() == 6);
		
		setAdvancedImportFeatures();
	}

	
	/**
	 * When garment import is checked, the details are enabled but reset to an ID length of 0 and
	 * empty combos. validateObject rejects exactly those values, so the user must fill all three
	 * before saving. Otherwise the details are cleared and disabled.
	 */
	private void setAdvancedImportFeatures() { 
		if (cbImportGarmTrans.isSelected()) {
	        txtImportIDCodeLength.setValue(0L);
	        txtImportIDCodeLength.setEnabled(true);
	        cmbImportReasonCode.clearField();
	        cmbImportReasonCode.setEnabled(true);
	        cmbImportRagReason.clearField();
	        cmbImportRagReason.setEnabled(true);			
		} else {
	        txtImportIDCodeLength.clearField();
	        txtImportIDCodeLength.setEnabled(false);
	        cmbImportReasonCode.clearField();
	        cmbImportReasonCode.setEnabled(false);
	        cmbImportRagReason.clearField();
	        cmbImportRagReason.setEnabled(false);
		}	
	}
	
	private void setAdvancedFeatures() {
	}

	// Interface codes: 1 LCT_GD, 2 KNG_R, 3 UNIMAT, 4 UNIMAT_CHECKIN, 5 ABS_STANDARD, 6 walknclosetSmartGarment
	public class InterfaceComboModel extends ABSRBBtnGroupModel {
        public InterfaceComboModel() {
            optionValues = new int[6];
            optionText = new String[6];

            optionValues[0] = 1;
            optionText[0] = res.getString("LCT_GD");

            optionValues[1] = 2;
            optionText[1] = res.getString("KNG_R");

            optionValues[2] = 3;
            optionText[2] = res.getString("UNIMAT");

            optionValues[3] = 4;
            optionText[3] = res.getString("UNIMAT_CHECKIN");

            optionValues[4] = 5;
            optionText[4] = res.getString("ABS_STANDARD");

            optionValues[5] = 6;
            optionText[5] = res.getString("walknclosetSmartGarment");

        }
    }
	
	/**
	 * Closes any open upload dialog first, so at most one is tracked. The new dialog receives the
	 * mapped customer, which is null if no record with a customer has been mapped, and the
	 * interface option currently selected.
	 */
	public void actionInitialUpload()  {
		if (dialog != null)
			dialog.dispose(); 
		dialog = new InitialUploadDialog(getParentFrame(), customer, cmbInterface.getSelectedOption());

		dialog.show(); 		
	}
	
	@Override
    public void actionDestroy() {
		if (dialog != null)
			dialog.dispose();
	    super.actionDestroy();
		
	}

	@Override
	protected boolean validateObject() {
		if (cmbInterface.getSelectedOption() == 2) {
			return true; 
		}
	
		if (cbImportGarmTrans.isSelected()) {
			if (txtImportIDCodeLength.getValue() <= 0) {
				JOptionPane.showMessageDialog( this, res.getString("msgIDCodeLength"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (cmbImportReasonCode.getSelectedItem() == null) {
				JOptionPane.showMessageDialog( this, res.getString("msgImportReasonCode"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (cmbImportRagReason.getSelectedItem() == null) {
				JOptionPane.showMessageDialog( this, res.getString("msgImportRagReason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		if (cbCustomerRelatedPool.isSelected()) {
			boolean usedForPool = false; 
			if (garmentDispenserTable.getTableModel().getRowCount() > 0) { 
				for (int i = 0; i < garmentDispenserTable.getTableModel().getRowCount(); i++) { 
					// View rows are converted to model rows, so a sorted table still reads the
					// right record.
					ArrayList record = (ArrayList) garmentDispenserTable.getTableModel().getObjectAt(garmentDispenserTable.getTable().convertViewRowToModelRow(i));  
					Boolean b = (Boolean) record.get(1);
					usedForPool = b;
					if (usedForPool) {
						break;
					}
				}
			}
			if (!usedForPool) {
				JOptionPane.showMessageDialog( this, res.getString("msgCustomerRelatedPool"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}				
		}
		
		
		return true;
	}
	
	public void actionRbUseWearerIDChanged() {
		// Only a switch to the admin-number option (value 1) with a known customer asks the server
		// for a wearer whose admin number is empty or duplicated. If one is found, its wearer
		// number is shown and the option reverts to 0; that revert fires this method again, which
		// then does nothing. A server exception is reported and the selection is kept.
		if (rbUseWearerID.getSelectedValue() == 1 && customer !=  null) { 
	        try {
	        	Wearer wearer = ProxyAppServer.getInstance().getCustomerMgr().getWearerWithEmptyOrDuplicateAdminNumber(customer.getID());
	        	
	        	if (wearer != null) {
	        		String msg = res.getString("msgWearersWithEmptyOrDuplicateAdminNumber") + " " + wearer.getWearerNumber() + ".\n" + res.getString("msgAdminNumberFilledAndUnique");  
		            JOptionPane.showMessageDialog(this, msg, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
		            rbUseWearerID.setSelectedValue(0);
	        	}
	        } catch (ServerArchipelException e) {
	            ExceptionHandler.handle(e);
	        }
		}
	}
	
	/**
	 * Value 0 is labelled with the wearer-number text and value 1 with the admin-number text.
	 * jbInit places button 0 above button 1.
	 */
	protected class UseWearerIDRBGroup extends ABSRBBtnGroupModel {
		public UseWearerIDRBGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			
			optionValues[0] = 0;
			optionText[0] = res.getString("lblWearerNumber");
			optionValues[1] = 1;
			optionText[1] = res.getString("lblAdminNumber");
		}
	}
}
