/*
 * Edits a single customer department in a form: it loads the department from the application
 * server and copies its fields into Swing controls. After validation it copies the controls back
 * and saves it as an update, a new record or a deletion. The form is built in a fixed order:
 * jbInit reads the module flags, then initialize creates the components, then jbInit lays them
 * out. The flags USEBUNDLES, BATCHJOB, PWBBASIS, AMTSORT, FLEXFIELDS, FLEXIBLEUSAGEDAYS and the
 * EUT database code decide which components exist, so code touching an optional component first
 * checks its flag. The load, mapObjectToScreen, validateObject and store steps share the fields
 * active, prevBulk, response, inactivateSDL, lastCostCenter and days.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.forms.pwb.RoomsPerDepartmentTable;
import obvatia.models.customer.DepartmentTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAllWeek;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSLegacyCodeTextField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSUsageDayPanel;
import obvatia.swing.JFlexComponent;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Controls are created only in initialize, which jbInit calls, so none of them exist before jbInit
 * runs; the optional ones stay null when their module flag is false.
 */
public class JDepartment extends JABSPresentationObject {
    /**
     * Loaded from the Department_Res bundle in initialize; every message and label text in this
     * form is looked up here, so it is null until initialize has run.
     */
    private transient ABSResourceBundle res;

    private JLabel lblCustomer;
    private JABSRedisplayField txtCustomer;
    private JLabel lblCode;
    private JABSNumberTextField txtCode;
    private JLabel lblLegacyCode;
    private JABSStringTextField txtLegacyCode;
    private JLabel lblDescription;
    private JABSStringTextField txtDescription;
    private JLabel lblDefaultCostCenter;
    private CostCenterComboBox cmbDefaultCostCenter;
    private JLabel lblContactPerson;
    private ContactPersonComboBox cmbContactPerson;
    private JABSCheckBox cbSendByEMail;
    private JLabel lblCurrentOccupancy;
    private JABSSpinField spCurrentOccupancy;
    private JLabel lblPercentage;
    private JABSCheckBox cbActive;
    private JLabel lblSortAddress;
    private JABSStringTextField txtSortAddress;
    private JABSFaddingLabel lblGeneral;
    private JABSFaddingLabel lblDelivery;
    private JABSFaddingLabel lblUsageAt;
    private JABSUsageDayPanel usageDaysPannel;
    private JABSCheckBox cbUsingStdPackAmount;
    private JABSCheckBox cbBulkDeliveries;
    private JABSCheckBox cbExcludeFromBulk;
    private JABSAllWeek cbDays;
    private JABSButton btnNonBusinessdays;
    private DistributionPointTable distributionPointsTable;
    // shared listener, registered on several components
    private transient MyActionListener myActionListener;

    /**
     * Cost center the department had when it was put on screen; store compares the saved value
     * against it to decide whether to ask about updating the distribution points.
     */
    private CostCenter lastCostCenter = null;

    /**
     * LEGACY_CODE setting: 0 leaves the legacy code field out of the layout, 1 shows it disabled,
     * and any other value makes it editable at access level 0 outside mode 3.
     */
    private int useLegacyCode;

    /** true when the "USEBUNDLES" setting is not used as default */
    boolean fixedSettingUsesBundles;
    /** bulk delivery state of the department when it was loaded */
    boolean prevBulk;

    // used for PWBBASIS
    boolean usePwb;
    /**
     * Created only when usePwb is true; it is then the second tab, index 1, of tabbedPane.
     */
    RoomsPerDepartmentTable roomsTable;
    JTabbedPane tabbedPane;
    /**
     * This check box and cmbPlantDepartment exist only when useBatchJob is true; every use of them
     * is guarded by that flag.
     */
    JABSCheckBox cbSpecificLine;
    PlantDepartmentComboBox cmbPlantDepartment;
    boolean useBatchJob;

    /**
     * Set from the AMTSORT module; when false the sort address label and field are never created
     * and the sort address is neither shown nor written back.
     */
    boolean useAMTSort;
    /**
     * Set from the FLEXIBLEUSAGEDAYS module; it adds the usage column header, chooses which day
     * list is shown outside add mode, and enables the usage day validation.
     */
    boolean hasModuleFlexibleUsageDays;

    /**
     * Active flag as loaded; validateObject compares it with the check box to detect the change
     * from active to inactive.
     */
    private boolean active;
    /**
     * Button chosen in InactivateDepartmentOptionPane, written by its listeners; load resets it to
     * CLOSED_OPTION.
     */
    private int response;
  /** boolean to determine whether to inactivate department or to inactivate department and all associated
   * Slow moving disposable profiles
   */
    private boolean inactivateSDL;
    /**
     * Seven entries, index 0 to 6 for Day(1) to Day(7), holding Boolean or null; set from outside
     * through setDays and merged into the delivery days by mapObjectToScreen.
     */
    private ArrayList days;

    private JABSCheckBox cbSendConsignmentnoteByEmail;

    /**
     * Used as the owning customer when the form has no parent object, both for display and for the
     * customer ID in validateObject.
     */
    private Customer customer;
    /**
     * Bulk delivery state shown on screen last; actionBulkDeliveryChange uses it to undo unticking
     * of the current bulk department.
     */
    private boolean isCurrentBulkDelivery;

    /**
     * True when the database code equals the EUT customer code; only then does the item type radio
     * group exist.
     */
    private boolean isEUT;
    private JABSFaddingLabel lblAllowedItemsForWearers;
    private JLabel lblItemType;
    private ABSRBBtnGroup btnGroupItemType;
    
    /**
     * Set in jbInit from the FLEXFIELDS module; jFlexComp is created only when it is true, so
     * every use of jFlexComp checks this flag.
     */
    private boolean hasFlexFields;
	protected JFlexComponent jFlexComp;

    /**
     * Starts with an empty Department as the current object so the form has something to map
     * before any load.
     */
    public JDepartment() {
        super();
        setCurrentObject(new Department());
        useLegacyCode = ProxyAppServer.getInstance()
                                      .getIntegerSettingValue("LEGACY_CODE");
        try {
            // USEBUNDLES counts as fixed when it is not used as default; a fixed setting disables
            // the standard pack amount check box.
            fixedSettingUsesBundles = !ProxyAppServer.getInstance()
                                                     .isSettingUsedAsDefault("USEBUNDLES");
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex,
                                              res.getString("msgErrorSystemSettings"));
        }
    }

    /**
     * Loads the department by ID and records the loaded state needed later by validateObject and
     * store.
     */
    @Override
    public PersistentObject load(long id) throws Exception {
        Department departm = (Department) (ProxyAppServer.getInstance()
                                                         .getCustomerMgr()
                                                         .genericLoad(id,
                                                                      Department.class));

        // In mode 4 the previous bulk state counts as false, so a loaded bulk department is
        // treated as a bulk change and checked again in validateObject.
        if (getMode() == 4) {
            prevBulk = false;
        } else {
            prevBulk = departm.isBulkDeliveries();
        }
        active = departm.isActive();
        // Clears any dialog answer and inactivation choice from a previous record so they are not
        // reused.
        response = JOptionPane.CLOSED_OPTION;
        inactivateSDL = false;
        return departm;
    }

    /**
     * Saves the current department; when its cost center differs from the one shown on load, the
     * user is asked whether to update all distribution points as well.
     */
    @Override
    public void store() throws Exception {
        Department dep = (Department) getCurrentObject();
        //get confirmation from user if Cost Center changed in department and then
        //call updateDepartment with param updateAllDip.
        boolean updateAllDip = false;

        if (!dep.getCostCenter()
                .equals(lastCostCenter)) {
            // Only a Yes answer (value 0) sets updateAllDip; No or closing the dialog returns
            // another value and leaves it false.
            updateAllDip = (0 == JOptionPane.showConfirmDialog(this,
                                                               res.getString("msgUpdDip"),
                                                               res.getString(
                                                                       "titleQuestion"),
                                                               JOptionPane.YES_NO_OPTION,
                                                               JOptionPane.QUESTION_MESSAGE));
        }
        // inactivateSDL carries the choice made in the inactivation dialog during validation.
        ProxyAppServer.getInstance()
                      .getCustomerMgr()
                      .updateDepartment(dep, updateAllDip, inactivateSDL);
    }

    /**
     * Adds the department on the server and stores the returned ID in the object so later updates
     * and deletes use it.
     */
    @Override
    public void create() throws Exception {
        Department po = (Department) getCurrentObject();

        po.setID(ProxyAppServer.getInstance()
                               .getCustomerMgr()
                               .addDepartment(po));
    }

    /**
     * Deletes by the ID of the current object, so the object must have been loaded or created
     * first.
     */
    @Override
    public void remove() throws Exception {
        // Delete department
        ProxyAppServer.getInstance()
                      .getCustomerMgr()
                      .deleteDepartment(getCurrentObject().getID());
    }

    @Override
    public void fillDefaultValues() {
        super.fillDefaultValues();
    }

    /**
     * Copies the controls into the department; fields whose controls exist only with a module are
     * copied only when that module flag is set.
     */
    @Override
    protected void mapScreenToObject(PersistentObject po) {
        Department dep = (Department) po;

        dep.setNumber(txtCode.getValue());
        dep.setLegacyDepartmentCode(txtLegacyCode.getText());
        dep.setDescription(txtDescription.getText());
        dep.setCostCenter((CostCenter) cmbDefaultCostCenter.getSelectedItem());
        dep.setContactPerson((ContactPerson) cmbContactPerson.getSelectedItem());
        dep.setDelNoteToEmail(cbSendByEMail.isSelected());
        // The cast to short is lossless because the spinner limits the value to 0 through 999.
        dep.setOccupancy((short) spCurrentOccupancy.getIntValue());
        dep.setActive(cbActive.isSelected());
        dep.setStandardPackAmount(cbUsingStdPackAmount.isSelected());
        dep.setBulkDeliveries(cbBulkDeliveries.isSelected());
        dep.setExcludeFromBulkDelivery(cbExcludeFromBulk.isSelected());

        if (useBatchJob) {
            dep.setPlantDepartment((PlantDepartment) cmbPlantDepartment.getSelectedItem());
        }

        if (useAMTSort) {
            dep.setSortAddress(txtSortAddress.getText());
        }

        // Both day lists come from the usage day panel; the first holds all selected delivery
        // days, the second the usage days chosen for them.
        dep.setAllDeliveryDays(usageDaysPannel.getSelectedDaysValues());
        dep.setDeliveryUsageDays(usageDaysPannel.getSelectedUsageDaysValues());

        // In add mode the department carries the default distribution point built in
        // mapObjectToScreen, and this block completes it before creation.
        if (getMode() == 1 &&
                dep.getDistributionPoints() != null) { //If it is Add mode
            Iterator it = dep.getDistributionPoints()
                             .iterator();
            boolean found = false;

            // The first point is numbered 1 and so sets found, which ends the loop; later points
            // in the list are never visited.
            while (it.hasNext() && (!found)) {
                DistributionPoint dp = (DistributionPoint) it.next();

                dp.setDistributionPointNumber(1);

                if (dp.getDistributionPointNumber() == 1) {
                    found = true;

                    // A point without its own cost center takes the department's default cost
                    // center.
                    if (dp.getCostCenter() == null) {
                        dp.setCostCenter(dep.getCostCenter());
                    }

                    // A point without a delivery point gets the first delivery point the server
                    // returns for the parent customer, linked back to that customer.
                    if (dp.getDeliveryPoint() == null) {
                        Customer cust = (Customer) getParentObject();

                        // With no parent customer, or an empty result, the point keeps a null
                        // delivery point.
                        if (cust != null) {
                            try {
                                ArrayList al = ProxyAppServer.getInstance()
                                                             .getCustomerMgr()
                                                             .getAllDeliveryPointsPerCustomer(cust.getID(),
                                                                                              "Y",
                                                                                              false);

                                if ((al != null) && (al.size() > 0)) {
                                    dp.setDeliveryPoint((DeliveryPoint) al.get(
                                                                0));
                                    dp.getDeliveryPoint()
                                      .setCustomer(cust);
                                }
                            } catch (Exception ex) {
                                // Errors are only reported, so the mapping still completes and the
                                // point may stay without a delivery point.
                                ExceptionHandler.handle(ex);
                            }
                        }
                    }
                }
            }
        }
        dep.setConsignmentnoteToEmail(cbSendConsignmentnoteByEmail.isSelected());
        // The item type group exists only for EUT databases.
        if (isEUT) {
            dep.setOnlyRentOrSalesItems(btnGroupItemType.getSelectedValue());
        }
        
        if (hasFlexFields) {
        	jFlexComp.mapScreenToObject(dep);
    	}
    }

    /**
     * Fills the controls from the department and sets their enabled and visible state from mode,
     * access level, customer settings and modules; in add mode it also fills in defaults on the
     * object.
     */
    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        // LEGACY_CODE set to 1 always disables the field; otherwise it is editable only at access
        // level 0 and outside mode 3.
        if (useLegacyCode == 1) {
            txtLegacyCode.setEnabled(false);
        } else {
            txtLegacyCode.setEnabled((getAccessLevel() == 0) &&
                                     (getMode() != 3));
        }

        Department dep = (Department) po;

        // Remembered for store, which asks about updating distribution points when the cost center
        // changes.
        lastCostCenter = dep.getCostCenter();

        // The parent object takes precedence; the customer set through setCustomer is the
        // fallback, and the result is written into the department.
        Customer cust = (Customer) getParentObject();

        if (cust == null) {
            cust = getCustomer();
        }
        dep.setCustomer(cust);
        if (cust != null) {
            txtCustomer.setText(String.valueOf(cust.getNumber()),
                                cust.getName(),
                                cmbDefaultCostCenter);

            txtCustomer.setDisplayInactiveHighlighted(cust.isDisplayInactive());
            // Both combo boxes are reloaded with the items of this customer before their selection
            // is set further down.
            cmbContactPerson.refresh(cust.getID());
            cmbDefaultCostCenter.refresh(cust.getID());
            
            // The customer's delivery days are fetched for type 1 and type 2 and joined into one
            // list.
            ArrayList al = null;
            try {
            	al = ProxyAppServer.getInstance().getCustomerMgr().getDeliveryDaysPerCustomer(cust.getID(),1);
            	al.addAll(ProxyAppServer.getInstance().getCustomerMgr().getDeliveryDaysPerCustomer(cust.getID(),2));
       
            } catch (Exception ex) {
            	ExceptionHandler.handle(ex);
            }
            	// At access level 0 the panel enables only the customer's delivery days; at any
            	// other level it is fully disabled.
            	if (getAccessLevel() == 0) {
            		usageDaysPannel.setEnabledFields(al);
            	} else {
            		usageDaysPannel.setEnabled(false);
            	}
            	
            // A new department starts with the customer's delivery days and bundle setting, and
            // any pending days list is dropped.
            if (getMode() == 1) {
                dep.setAllDeliveryDays(al);
                dep.setStandardPackAmount(cust.isUsesBundles());
                days = null;
            }
            
        } else {
            txtCustomer.setText(null);
        }

        // E-mailing the delivery note needs a contact person and access level 0.
        cbSendByEMail.setEnabled((dep.getContactPerson() != null) &&
                                 (getAccessLevel() == 0));
        txtCode.setValue(dep.getNumber());
        
        // Without ERP integration a new department shows an empty code field instead of its
        // default number.
        if ((getMode() == 1) &&
                  !ErpSettings.getInstance()
                              .hasErpIntegrationModule()) {
              txtCode.setText("");
        }

        // With ERP integration the code is editable in modes 1, 6 and 4 only at access level 0
        // when the ERP customer integration setting is 1, and is always read-only in mode 2.
        if ( ErpSettings.getInstance().hasErpIntegrationModule() ) {
            if( getMode()==1 || getMode()==6 || getMode()==4 )
                txtCode.setEnabled( getAccessLevel() == 0 &&
                  ErpSettings.getInstance().getErpCustomerIntegrationSysSetting() == 1 );
            if ( getMode()==2 ) {
                txtCode.setEnabled( false );
            }
          }
        
        txtLegacyCode.setText(dep.getLegacyDepartmentCode());
        txtDescription.setText(dep.getDescription());
        cmbDefaultCostCenter.setSelectedItem(dep.getCostCenter());
        cmbContactPerson.setSelectedItem(dep.getContactPerson());
        cbSendByEMail.setSelected(dep.isDelNoteToEmail());
        spCurrentOccupancy.setIntValue(dep.getOccupancy());
        cbActive.setSelected(dep.isActive());
        cbUsingStdPackAmount.setSelected(dep.isStandardPackAmount());
        // A fixed USEBUNDLES setting locks the standard pack amount check box.
        cbUsingStdPackAmount.setEnabled(!fixedSettingUsesBundles &&
                                        getAccessLevel() == 0);

        cbBulkDeliveries.setSelected(dep.isBulkDeliveries());
        // Recorded so actionBulkDeliveryChange can undo an attempt to untick the current bulk
        // department.
        isCurrentBulkDelivery = dep.isBulkDeliveries();
        cbExcludeFromBulk.setSelected(dep.isExcludeFromBulkDelivery());
        //If the department is bulkdelivery then disable the exclude from bulk
        cbExcludeFromBulk.setEnabled(!dep.isBulkDeliveries() &&
                                     getAccessLevel() == 0);
        // show bulkdelivery-related check boxes if Customer is set to bulkdelivery
        if (cust != null) {
            // Both bulk check boxes are visible only for a customer with bulk delivery or an
            // allocation method above 0; with no customer their visibility is left as it was.
            cbBulkDeliveries.setVisible((cust.isBulkDelivery()) ||
                                        (cust.getAllocationMethod() > 0));

            cbExcludeFromBulk.setVisible((cust.isBulkDelivery()) ||
                                         (cust.getAllocationMethod() > 0));
        }

        // Set specific line
        if (useBatchJob) {
            // Check if the user wanted a specific department
            cbSpecificLine.setSelected(dep.getPlantDepartment() != null);
            // Called after the tick is set so the plant department combo's enabled and required
            // state follow the check box.
            actionSpecificLineSelected();
            cmbPlantDepartment.setSelectedItem(dep.getPlantDepartment());
        }

        // set sortAddress
        if (useAMTSort) {
            txtSortAddress.setText(dep.getSortAddress());
        }

        // Outside add mode the FLEXIBLEUSAGEDAYS module shows the stored usage days; otherwise the
        // panel shows all delivery days.
        if ( (hasModuleFlexibleUsageDays) && !(getMode()==1)) {
        	usageDaysPannel.setSelectedValues(dep.getDeliveryUsageDays());
        }else {
        	usageDaysPannel.setSelectedValues(dep.getAllDeliveryDays());
        }

        //add a default DP without delivery point
        if ((getMode() == 1) &&
                !ErpSettings.getInstance()
                            .hasErpIntegrationModule()) {
            // Without ERP integration a new department gets one default distribution point, number
            // 1, that takes over the department's cost center and has no delivery point yet;
            // mapScreenToObject fills in the delivery point before creation.
            DistributionPoint dp = new DistributionPoint();

            // The point is marked with database flag 'I' and is active, with both remark end dates
            // set to the maximum date.
            dp.setDbFlag('I');
            dp.setDistributionPointNumber(1);
            dp.setDescription(res.getString(" dp_Description"));
            dp.setCostCenter(dep.getCostCenter());
            dp.setDeliveryPoint(null);
            dp.setActive(true);
            dp.setDeliverRemarkEndDate(ABSUtil.getABSMaxDate());
            dp.setPackRemarkEndDate(ABSUtil.getABSMaxDate());

            ArrayList<DistributionPoint> distributionPoints = new ArrayList<DistributionPoint>();

            distributionPoints.add(dp);
            dep.setDistributionPoints(distributionPoints);
        }

        // With ERP integration a department in mode 1 or 6 starts with an empty distribution point
        // list.
        if ( ErpSettings.getInstance().hasErpIntegrationModule() &&
             (getMode() == 1 || getMode()==6) ) 
                dep.setDistributionPoints(new ArrayList<DistributionPoint>()); 

        if (isEUT) {
            btnGroupItemType.setSelectedValue(dep.getOnlyRentOrSalesItems());
        }
        
        // Consignmentnote to email
        cbSendConsignmentnoteByEmail.setEnabled(dep.getContactPerson() != null &&
                                                cust != null &&
                                                cust.getConsignmentNoteLevel() == 2 &&
                                                getAccessLevel() == 0);
        // The check box may be ticked from the stored value even when it was disabled just above.
        cbSendConsignmentnoteByEmail.setSelected(dep.isConsignmentnoteToEmail());
        
        if (hasFlexFields) {
        	jFlexComp.mapObjectToScreen(dep);
    	}

        // Populated after the distribution point list has been set up for add mode.
        distributionPointsTable.populate();

        // Fill the roomsTable only when the customer's residential settings allow rooms
        if (usePwb) {
            // Tab index 1 is the rooms tab, which exists only when usePwb is true; it is disabled
            // when the customer has no residential settings or its client setting is 1, and only
            // otherwise filled.
            if ((cust != null) && ((cust.getCustomerResidentialSettings() == null) ||
                        (cust.getCustomerResidentialSettings().getCustomerClients() == 1))) {
                tabbedPane.setEnabledAt(1, false);
            } else {
                tabbedPane.setEnabledAt(1, true);
                roomsTable.populate();
            }
        }

        // The non-business days button works only for a department that already exists, so it is
        // disabled in modes 1 and 4.
        if ((getMode() == 1) ||
                (getMode() == 4)) {
            btnNonBusinessdays.setEnabled(false);
        } else {
            btnNonBusinessdays.setEnabled(true);
        }
        // Merges a days list set through setDays: each null entry i takes whether the department's
        // delivery days contain Day(i+1). Example: entries [true, null, false, null, null, null,
        // null] with stored days 2 and 4 become [true, true, false, true, false, false, false],
        // the panel shows them, and the delivery days are replaced by days 1, 2 and 4.
        if ( this.days != null )
        {
            for (int i=0; i < 7; i++)
            {
                if (this.days.get(i)==null)
                this.days.set(i, dep.getAllDeliveryDays().contains(new Day(i+1)));
            }
            this.usageDaysPannel.setTableDaysSelected(this.days);
            ArrayList<Day> daysSel = new ArrayList<Day>();
            for (int i=0; i<7; i++)
            {
                if( (Boolean) this.days.get(i) )
                    daysSel.add(new Day(i+1));
            }
            dep.setAllDeliveryDays(daysSel);
        }
    }

    /**
     * Creates all components; jbInit calls it after reading the module flags it does not read
     * itself and lays the components out afterwards.
     */
    protected void initialize() {
        res = ABSResourceBundle.getBundle("Department_Res");
        myActionListener = new MyActionListener();
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblCustomer.setLabelFor(txtCustomer);

        lblCode = new JLabel();
        lblCode.setText(res.getString("lblCode_Text"));
        // The code is required, positive and at most 6 characters.
        txtCode = new JABSNumberTextField();
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(6);
        txtCode.setPositive(true);
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblCode.setLabelFor(txtCode);

        lblLegacyCode = new JLabel();
        lblLegacyCode.setText(res.getString("lblLegacyCode_Text"));
        // This field is given its label, so the label is not set through setLabelFor here.
        txtLegacyCode = new JABSLegacyCodeTextField(lblLegacyCode);
        txtLegacyCode.setNoOfChars(12);
        txtLegacyCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription_Text"));
        txtDescription = new JABSStringTextField();
        txtDescription.setNotNull(true);
        txtDescription.setNoOfChars(40);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDescription.setLabelFor(txtDescription);

        lblDefaultCostCenter = new JLabel();
        lblDefaultCostCenter.setText(res.getString("lblDefaultCostCenter_Text"));
        cmbDefaultCostCenter = CostCenterComboBox.createComboBox();
        cmbDefaultCostCenter.setNotNull(true);
        cmbDefaultCostCenter.setOptimiseCombo(false);
        lblDefaultCostCenter.setLabelFor(cmbDefaultCostCenter);

        lblContactPerson = new JLabel();
        lblContactPerson.setText(res.getString("lblContactPerson_Text"));
        cmbContactPerson = ContactPersonComboBox.createComboBox();
        cmbContactPerson.setNotNull(false);
        lblContactPerson.setLabelFor(cmbContactPerson);
        // The shared listener keeps both e-mail check boxes in line with the chosen contact
        // person.
        cmbContactPerson.addActionListener(myActionListener);

        cbSendByEMail = new JABSCheckBox();
        cbSendByEMail.setText(res.getString("cbSendByEMail_Text"));
        cbSendByEMail.addActionListener(myActionListener);

        lblCurrentOccupancy = new JLabel();
        lblCurrentOccupancy.setText(res.getString(
                                            "lblCurrentOccupancy_Text"));
        spCurrentOccupancy = new JABSSpinField();
        spCurrentOccupancy.setNotNull(true);
        // Occupancy is limited to 0 through 999, which keeps the short cast in mapScreenToObject
        // lossless.
        spCurrentOccupancy.setMinMaxValues(0, 999);
        lblCurrentOccupancy.setLabelFor(spCurrentOccupancy);

        lblPercentage = new JLabel(res.getString("KEY"));
        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("cbActive_Text"));

        lblDelivery = new JABSFaddingLabel();
        lblDelivery.setText(res.getString("lblDeliverAt_Text"));

        lblUsageAt = new JABSFaddingLabel();
        lblUsageAt.setText(res.getString("usageOn"));

        usageDaysPannel = new JABSUsageDayPanel();
        
        lblGeneral = new JABSFaddingLabel();
        lblGeneral.setText(res.getString("lblGeneral_Text"));
        cbUsingStdPackAmount = new JABSCheckBox();
        cbUsingStdPackAmount.setText(
                res.getString("cbUsingStdPackAmount_Text"));

        cbBulkDeliveries = new JABSCheckBox();
        cbBulkDeliveries.setText(res.getString("cbBulkDeliveries"));
        // Any click on the bulk check box goes through actionBulkDeliveryChange, which may undo
        // it.
        cbBulkDeliveries.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionBulkDeliveryChange();
            }

        });
        cbExcludeFromBulk = new JABSCheckBox();
        cbExcludeFromBulk.setText(res.getString("cbExcludeFromBulk"));

        cbDays = new JABSAllWeek(1, 1);

        
        btnNonBusinessdays = new JABSButton();
        btnNonBusinessdays.setText(res.getString("btnNonBusinessdays_Text"));
        btnNonBusinessdays.addActionListener(myActionListener);

        // Each module check that fails reports the error and leaves its flag false, so the
        // optional components are not created.
        try {
            useBatchJob = ProxyAppServer.getInstance()
                                        .hasModule(ABSSettings.getCurrentBusinessUnit()
                                                              .getPlant()
                                                              .getCode(),
                                                   "BATCHJOB");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        if (useBatchJob) {
            cbSpecificLine = new JABSCheckBox();
            cbSpecificLine.setText(res.getString("cbSpecificLine"));
            cbSpecificLine.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionSpecificLineSelected();
                }
            });

            cmbPlantDepartment = PlantDepartmentComboBox.createComboBox();
            // Plant departments are listed for the plant of the current business unit.
            cmbPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit()
                                                  .getPlant()
                                                  .getID());
            cmbPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            // The combo has no label of its own, so it takes the check box text as its accessible
            // name.
            cmbPlantDepartment.getAccessibleContext()
                              .setAccessibleName(cbSpecificLine.getText());
        }

        // The table gets this form, and refreshDepartmentRoomGrid later reads its model.
        distributionPointsTable = new DistributionPointTable(this);
        distributionPointsTable.setPreferredSize(new Dimension(600, 200));

        // PWBBASIS check and init
        try {
            usePwb = ProxyAppServer.getInstance()
                                   .hasModule(ABSSettings.getCurrentBusinessUnit()
                                                         .getPlant()
                                                         .getCode(),
                                              "PWBBASIS");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        if (usePwb) {
            roomsTable = new RoomsPerDepartmentTable(this);
            roomsTable.setPreferredSize(new Dimension(600, 200));
        }

        try {
            useAMTSort = ProxyAppServer.getInstance()
                                       .hasModule(ABSSettings.getCurrentBusinessUnit()
                                                             .getPlant()
                                                             .getCode(),
                                                  "AMTSORT");
        } catch (Exception ex) {
            useAMTSort = false;
            ExceptionHandler.handle(ex);
        }

        if (useAMTSort) {
            lblSortAddress = new JLabel();
            lblSortAddress.setText(res.getString("lblSortAddress_Text"));
            txtSortAddress = new JABSStringTextField();
            txtSortAddress.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
            txtSortAddress.setNoOfChars(6);
            lblSortAddress.setLabelFor(txtSortAddress);
        }
        
        cbSendConsignmentnoteByEmail = new JABSCheckBox();
        cbSendConsignmentnoteByEmail.setText(res.getString("cbSendConsignmentnoteByEmail"));
        cbSendConsignmentnoteByEmail.addActionListener(myActionListener);

        try {
            // EUT mode follows from comparing the database code with the EUT customer code,
            // ignoring case.
            isEUT = CustomerCode.EUT.getCode()
                                    .equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        if (isEUT) { //add item type RB Button GROUP
            lblAllowedItemsForWearers = new JABSFaddingLabel();
            lblAllowedItemsForWearers.setText(res.getString("titleAllowedItemsForWearers"));
            lblItemType = new JLabel();
            lblItemType.setText(res.getString("colItemType"));
            btnGroupItemType =
                    new DepartmentTableModel.ItemTypeRBBtnGroup().createABSRBBtnGroup();
        }
    }

    /**
     * Children may close only when the superclass allows it and any open non-business days form
     * agrees to close.
     */
    @Override
    public boolean canCloseChildDialogs() {
        boolean retValue = super.canCloseChildDialogs();

        if (!retValue) {
            return false;
        }
        if ((depNBDForm != null) && (!depNBDForm.actionClose())) {
            return false;
        }
        return true;
    }

    /**
     * Also disposes the non-business days form if one was opened.
     */
    @Override
    public void actionDestroy() {
        super.actionDestroy();
        if (depNBDForm != null) {
            depNBDForm.dispose();
        }
    }

    /**
     * checkBulkSetting
     *
     * @return boolean : returns bulksetting is allowed or not.
     * Setting the bulk setting is allowed as long as there is no
     * packing note for the department.
     */
    private boolean checkBulkSetting(long custID, long departmentID) {
        boolean ok = false;

        try {
            ok = !ProxyAppServer.getInstance()
                                .getDeliveryMgr()
                                .existsBulkPackingNotes(custID, departmentID);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        return ok;
    }

    // prevents unselecting a department that is currently the bulk department
    private void actionBulkDeliveryChange() {
        String message;

        if (cbBulkDeliveries.isSelected()) {
            cbExcludeFromBulk.setSelected(false);
            cbExcludeFromBulk.setEnabled(false);
        } else {
            // Exclude from bulk becomes editable again only when the department was not already
            // the bulk department.
            cbExcludeFromBulk.setEnabled((getAccessLevel() != 1) &&
                                         !isCurrentBulkDelivery);
            cbBulkDeliveries.setSelected(isCurrentBulkDelivery);
            if (isCurrentBulkDelivery) {
                message = res.getString("msgBulkDeliveryDeselection");
                JOptionPane.showMessageDialog(null, message,
                                              res.getString("Warning"),
                                              JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Reads the module flags and LEGACY_CODE first, because initialize and the layout below depend
     * on them.
     */
    @Override
    protected void jbInit() {
        hasFlexFields = false;
        try {
        	hasFlexFields = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "FLEXFIELDS");
        } catch (Exception ex) {
        	ExceptionHandler.handle(ex);
        	hasFlexFields = false;
        }
        
        useLegacyCode = ProxyAppServer.getInstance()
                                      .getIntegerSettingValue("LEGACY_CODE");
        hasModuleFlexibleUsageDays = false;
        try {
            hasModuleFlexibleUsageDays = ProxyAppServer.getInstance()
                                        .hasModule(ABSSettings.getCurrentBusinessUnit()
                                                              .getPlant()
                                                              .getCode(),
                                                   "FLEXIBLEUSAGEDAYS");
        } catch (Exception ex) {
            hasModuleFlexibleUsageDays = false;
            ExceptionHandler.handle(ex);
        }
        
        // Creates the components; the layout below uses both the flags read here and the ones
        // initialize reads.
        initialize();

        ABSGridBagPanel panel = new ABSGridBagPanel();

        panel.addComponent(lblCustomer, 1, 1);
        panel.addFilledComponent(txtCustomer, 1, 2, 4, 1,
                                 GridBagConstraints.HORIZONTAL);
        lblDelivery.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
        lblGeneral.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
        lblUsageAt.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        panel.addFilledComponent(lblGeneral, 2, 1, 5, 1,
                                 GridBagConstraints.HORIZONTAL);
        panel.addFilledComponent(lblDelivery, 2, 6, 1, 1,
                                 GridBagConstraints.HORIZONTAL);
        // The usage column header is added only with the FLEXIBLEUSAGEDAYS module.
        if(this.hasModuleFlexibleUsageDays) {
        	panel.addFilledComponent(lblUsageAt, 2, 7, 1, 1,
                                 GridBagConstraints.HORIZONTAL);
        }
        panel.addComponent(lblCode, 3, 1);
        panel.addComponent(txtCode, 3, 2, 2, 1);

        // LEGACY_CODE 0 leaves the legacy code label and field out of the form.
        if (useLegacyCode != 0) {
            panel.addAnchoredComponent(lblLegacyCode, 3, 4,
                                       GridBagConstraints.EAST);
            panel.addComponent(txtLegacyCode, 3, 5, GridBagConstraints.EAST, 1);
        }

        panel.addComponent(lblDescription, 4, 1);
        panel.addFilledComponent(txtDescription, 4, 2, 4, 1,
                                 GridBagConstraints.HORIZONTAL);
        panel.addComponent(lblDefaultCostCenter, 5, 1);
        panel.addFilledComponent(cmbDefaultCostCenter, 5, 2, 4, 1,
                                 GridBagConstraints.HORIZONTAL);
       
        panel.addComponent(lblContactPerson, 6, 1);
        panel.addFilledComponent(cmbContactPerson, 6, 2, 2, 1,
                                 GridBagConstraints.HORIZONTAL);
       
        panel.addComponent(cbSendByEMail, 6, 4, 2, 1, 
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL);
        panel.addComponent(cbSendConsignmentnoteByEmail, 7, 4, 2, 1,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL);
        
        panel.addComponent(lblCurrentOccupancy, 7, 1);
        panel.addComponent(spCurrentOccupancy, 7, 2, 1, 1);

        panel.addAnchoredComponent(lblPercentage, 7, 3, 1, 1,
                                   GridBagConstraints.WEST);
        panel.addComponent(cbActive, 8, 2, 3, 1);
       
        if (useAMTSort) {
            panel.addAnchoredComponent(lblSortAddress, 8, 4,
                                       GridBagConstraints.EAST);
            panel.addComponent(txtSortAddress, 8, 5, GridBagConstraints.EAST, 1);
        }
        panel.addComponent(cbUsingStdPackAmount, 9, 2, 3, 1);
        panel.addComponent(cbBulkDeliveries, 10, 2, 3, 1);
        panel.addComponent(cbExcludeFromBulk, 11, 2, 3, 1);

        if (useBatchJob) {
            panel.addComponent(cbSpecificLine, 12, 1);
            panel.addComponent(cmbPlantDepartment, 12, 2, 3, 1);
        }
        // EUT rows start at 13, below the batch job row; lineNo feeds the first coordinate, so the
        // header and each of the three radio buttons take their own line.
        int lineNo = 13;

        if (isEUT) {
            panel.addFilledComponent(lblAllowedItemsForWearers, lineNo, 1, 7, 1, 
                    GridBagConstraints.HORIZONTAL);
            lineNo++;
            panel.addComponent(lblItemType, lineNo, 1, 1, 1);
            panel.addComponent(btnGroupItemType.getRBButton(1), lineNo, 2, 5, 1);
            lineNo++;
            panel.addComponent(btnGroupItemType.getRBButton(2), lineNo, 2, 5, 1);
            lineNo++;
            panel.addComponent(btnGroupItemType.getRBButton(3), lineNo, 2, 5, 1);
            lineNo++;
        }

        ABSGridBagPanel deliverAtPanel = new ABSGridBagPanel();

        deliverAtPanel.addComponent(usageDaysPannel,1,1,1,7) ;
        deliverAtPanel.addFilledComponent(btnNonBusinessdays, 8, 1, 1, 1,GridBagConstraints.SOUTH);
        // The usage days panel and the non-business days button go in their own panel placed to
        // the right of the general fields.
        panel.addFilledComponent(deliverAtPanel, 3, 6, 2, 8,GridBagConstraints.HORIZONTAL);

        // The first tab always holds the distribution points; rooms and flex fields tabs follow
        // only with their modules.
        tabbedPane = new JTabbedPane();
        tabbedPane.addTab(res.getString("tabConsumptionPoints"),
                          distributionPointsTable);

        if (usePwb) {
            tabbedPane.addTab(res.getString("tabRooms"), roomsTable);
        }   
        if (hasFlexFields) {
        	jFlexComp = new JFlexComponent("Department", this);
        	JPanel panelFlexComp = jFlexComp.initialize();      	
        	// The flex fields tab is added only when the component returns a panel.
        	if (panelFlexComp != null) {
	        	JPanel panelFlex = new JPanel(new BorderLayout());
	        	panelFlex.add(panelFlexComp, BorderLayout.NORTH);
	        	tabbedPane.addTab(res.getString("titleFlexFields"), panelFlex);
        	}
    	}
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);
    }
    /**
     * At most one non-business days form is open: the listener disposes the previous one before
     * creating another.
     */
    DepartmentNonBusinessDaysForm depNBDForm;

    /**
     * The list is read as seven Boolean or null entries when mapObjectToScreen next runs.
     */
    public void setDays(ArrayList days) {
        this.days = days;
    }

    public ArrayList getDays() {
        return this.days;
    }

    /**
     * Used when the form has no parent object, as in mapObjectToScreen and validateObject.
     */
    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Customer getCustomer() {
        return this.customer;
    }

    /** ActionListener internal class
    */
    private class MyActionListener implements ActionListener {

        /**
         * One handler for several sources, told apart by the event source; each branch below
         * handles one component.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // Opens a fresh non-business days form for the shown department with the current
            // access level.
            if (e.getSource() == btnNonBusinessdays) {
                if (depNBDForm != null)
                    depNBDForm.dispose();
                depNBDForm = new DepartmentNonBusinessDaysForm(getAccessLevel(),(Department)getObject());
                depNBDForm.setVisible(true);
            }
            // Changing the contact person re-enables the delivery note check box only when someone
            // is chosen, and the consignment note one only when the parent customer's consignment
            // note level is 2. A box that gets disabled is cleared, and both are cleared for a
            // contact person without an e-mail address.
            if (e.getSource() == cmbContactPerson) {
                ContactPerson cp = (ContactPerson) cmbContactPerson.getSelectedItem();
                cbSendByEMail.setEnabled(cp != null);
                if (!cbSendByEMail.isEnabled())
                    cbSendByEMail.setSelected(false);

                Customer cust = (Customer)getParentObject();
                if (cust != null &&
                    cust.getConsignmentNoteLevel() == 2) {
                    cbSendConsignmentnoteByEmail.setEnabled(cp != null);
                } else {
                    cbSendConsignmentnoteByEmail.setEnabled(false);
                }
                if (!cbSendConsignmentnoteByEmail.isEnabled())
                    cbSendConsignmentnoteByEmail.setSelected(false);
                
                if (cp != null && cp.getEMail() == null) {
                    cbSendConsignmentnoteByEmail.setSelected(false);
                    cbSendByEMail.setSelected(false);
                }              
            }
            // Ticking delivery note by e-mail is undone with an error when the chosen contact
            // person has no e-mail address; the box is enabled only while a contact person is
            // chosen.
            if ((e.getSource() == cbSendByEMail) && cbSendByEMail.isSelected()) {
                ContactPerson cp =
                    (ContactPerson) cmbContactPerson.getSelectedItem();
                
                if (cp.getEMail() == null) {
                    JOptionPane.showMessageDialog(getParent(),
                                                  res.getString("msgNoContactPersonEmail") +
                                                  "\n" +
                                                  res.getString("msgNoSendingDeliveryNote"),
                                                      res.getString("Error"),
                                                  JOptionPane.ERROR_MESSAGE);
                    cbSendByEMail.setSelected(false);
                }
            }
            
            // Same check for the consignment note check box.
            if ((e.getSource() == cbSendConsignmentnoteByEmail) && cbSendConsignmentnoteByEmail.isSelected()) {
                ContactPerson cp = (ContactPerson) cmbContactPerson.getSelectedItem();
                
                if (cp.getEMail() == null) {
                    JOptionPane.showMessageDialog(getParent(),
                                                  res.getString("msgNoContactPersonEmail") +
                                                  "\n" +
                                                  res.getString("msgNoSendingConsignmentNote"),
                                                      res.getString("Error"),
                                                  JOptionPane.ERROR_MESSAGE);
                    cbSendConsignmentnoteByEmail.setSelected(false);
                }                
            }
        }
    }

    /**
     * Check if department can be inactivated, meaning no slowmoving
     * disposable SDL's and no bulk packings if department is bulkdepartment
     */
    @Override
    protected boolean validateObject() {
        // Checks run in a fixed order and the first failure stops with false: flex fields,
        // inactivation with active SDLs, web users on the department, inactive bulk department,
        // bulk packing notes in mode 4, a changed bulk setting, usage days, then the delivery note
        // e-mail.
        if (super.validateObject()) {
            long custID = -1;

            // The customer ID comes from the parent object, or from the customer set through
            // setCustomer when there is no parent.
            if ((getParentObject() == null) && (getCustomer() != null)) {
                custID = getCustomer().getID();
            } else {
                custID = getParentObject().getID();
            }

            long bulkDepartmentID = -1;
            boolean ok = false;
            if (this.hasFlexFields) {
            	boolean isValidateObject = jFlexComp.validateObject();
            	if (!isValidateObject) {
            		return false;
            	}
            }
            // active -> inactive
            if (active && !cbActive.isSelected()) {
                boolean activeSdl = false;

                //First check if department is used in SDL's
                try {
                    // A server error here blocks validation instead of letting the inactivation
                    // pass unchecked.
                    activeSdl = ProxyAppServer.getInstance()
                                              .getDeliveryMgr()
                                              .existsActiveSDLForDepartmentDistributionPoint(((Department) getCurrentObject()).getID(),
                                                                                             -1);
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                    return false;
                }

                if (activeSdl) {
                    // The dialog is modal and shown in its own constructor, so this line returns
                    // only after a button has set response or the dialog was closed.
                    new InactivateDepartmentOptionPane(getParentFrame(),
                                                       res.getString("msgInactivateDepartmentSDL"),
                                                       res.getString("titleInactivateDepartment"));

                    // Yes inactivates only the department, No also the SDLs, and Cancel stops
                    // saving; any other value leaves inactivateSDL unchanged.
                    switch (response) {
                    case JOptionPane.YES_OPTION:
                        inactivateSDL = false;
                        break;

                    case JOptionPane.NO_OPTION:
                        inactivateSDL = true;
                        break;

                    case JOptionPane.CANCEL_OPTION:
                        return false;

                    default:
                        break;
                    }
                }
            }

            // Any inactive department, not only one that just changed, is refused while web users
            // are linked to it; the returned text names those departments in the message.
            if (!cbActive.isSelected()) {
                String webDepartments = null;

                //First check if web users are active on the department
                try {
                	webDepartments = ProxyAppServer.getInstance()
                              .getCustomerMgr()
                              .existsDepartmentsForWebUsers(
                                                             custID, ((Department) getCurrentObject()).getID());
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }

                if (webDepartments != null) {
                    JOptionPane.showMessageDialog(this,
                    		res.getString("webdepmessage1") +" " +webDepartments +" "+res.getString("webdepmessage2"),
                                                      res.getString("Error"),
                                                  JOptionPane.ERROR_MESSAGE);

                    return false;
                 
                }
            }

            // A bulk department must stay active.
            if (!cbActive.isSelected() && cbBulkDeliveries.isSelected()) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgDepartmentForbulkShouldBeActive"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // In mode 4 a bulk department is checked against the customer's current bulk
            // department, which must have no bulk packing notes.
            if ((getMode() == 4) &&
                    ((Department) getCurrentObject()).isBulkDeliveries()) {
                try {
                    bulkDepartmentID = ProxyAppServer.getInstance()
                                                     .getCustomerMgr()
                                                     .getBulkDeliveryDepartment(custID);
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                }

                ok = checkBulkSetting(custID, bulkDepartmentID);

                if (!ok) {
                    JOptionPane.showMessageDialog(this,
                                                  res.getString("msgUseBulkDelivery1") +
                                                  " " +
                                                  res.getString("msgUseBulkDelivery2"),
                                                      res.getString("Error"),
                                                  JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }

            // bulk delivery setting changed
            if (prevBulk != ((Department) getCurrentObject()).isBulkDeliveries()) {
                // When bulk is newly ticked, the customer's existing bulk department must have no
                // bulk packing notes; when it is unticked, this department must have none.
                long currentDepID = ((Department) getCurrentObject()).getID();

                ok = false;
                if (((Department) getCurrentObject()).isBulkDeliveries()) {
                    try {
                        bulkDepartmentID = ProxyAppServer.getInstance()
                                                         .getCustomerMgr()
                                                         .getBulkDeliveryDepartment(custID);
                    } catch (Exception ex) {
                        ExceptionHandler.handle(ex);
                    }

                    ok = checkBulkSetting(custID, bulkDepartmentID);
                    bulkDepartmentID = currentDepID;
                } else {
                    ok = checkBulkSetting(custID, currentDepID);
                }

                if (!ok) {
                    if (((Department) getCurrentObject()).isBulkDeliveries())
                        JOptionPane.showMessageDialog(this,
                                                      res.getString("msgUseBulkDelivery1") +
                                                      " " +
                                                      res.getString("msgUseBulkDelivery2"),
                                                          res.getString("Error"),
                                                      JOptionPane.ERROR_MESSAGE);
                    else
                        JOptionPane.showMessageDialog(this,
                                                      res.getString("msgUseBulkDelivery") +
                                                      " " +
                                                      res.getString("msgUseBulkDelivery2"),
                                                      res.getString("Error"),
                                                      JOptionPane.ERROR_MESSAGE);
                }

                // Both failure cases stop here, after their own message.
                if (!ok) {
                    return false;
                }
            }

            //If it has the module FLEXIBLEUSAGEDAYS then the selected usage days must be valid.
            if (this.hasModuleFlexibleUsageDays) {
            	// The panel itself decides whether the usage days are valid.
            	if (!usageDaysPannel.validateSelectedUsageDaysValues()) {
	                JOptionPane.showMessageDialog(this,
	                                              res.getString("msgUsageDeliveryDay"),
	                                              res.getString("Error"),JOptionPane.ERROR_MESSAGE);
	                return false;
            	}
            }
            // A ticked delivery note e-mail needs a contact person with an e-mail address; this
            // covers a state loaded from the object, which the listener never saw.
            ContactPerson contactPerson = (ContactPerson) cmbContactPerson.getSelectedItem();
           	if (cbSendByEMail.isSelected() && (contactPerson == null || contactPerson.getEMail() == null) ) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgNoContactPersonEmail"),
                                              res.getString("Warning"),
                                              JOptionPane.WARNING_MESSAGE);
                return false;
            }

            return true;
        }

        // The superclass validation failed, so none of the checks above ran.
        return false;
    }

    /** Option pane for selection which kind of inactivation:
     * Inactivate department or Inactivate department and SDL
     **/
    class InactivateDepartmentOptionPane extends JDialog {
        /**
         * Each button stores its answer in the form's response field and closes the dialog.
         */
        private JABSOKButton btnDepartment = new JABSOKButton(false);
        private JABSOKButton btnDepSDL;
        private JABSCancelButton btnCancel;
        private JLabel lblMessage;
        private JDialog parentDlg;

        /**
         * Builds the dialog and shows it at once; the caller reads response after the constructor
         * returns.
         */
        public InactivateDepartmentOptionPane(Frame parentFrame,
                                              String message, String title) {
            // Created non-modal but made modal before setVisible, so setVisible blocks until a
            // button calls dispose.
            super(parentFrame, title, false);

            btnDepartment.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    response = JOptionPane.YES_OPTION;
                    dispose();
                }
            });
            btnDepartment.setText(res.getString("btnInactivateDepartment"));

            btnDepSDL = new JABSOKButton(false);
            btnDepSDL.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    response = JOptionPane.NO_OPTION;
                    dispose();
                }
            });
            btnDepSDL.setText(res.getString("btnInactivateDepartmentSDL"));
            // The combined department and SDL button gets its own icon to tell it from the plain
            // department button.
            btnDepSDL.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Okplus.gif"));

            btnCancel = new JABSCancelButton(false);
            btnCancel.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    response = JOptionPane.CANCEL_OPTION;
                    dispose();
                }
            });

            lblMessage = new JLabel(message);

            getContentPane().setLayout(new BorderLayout());

            JPanel textPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

            textPanel.add(lblMessage);
            getContentPane().add(textPanel, BorderLayout.NORTH);

            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

            buttonPanel.add(btnDepartment);
            buttonPanel.add(btnDepSDL);
            buttonPanel.add(btnCancel);
            getContentPane().add(buttonPanel, BorderLayout.CENTER);
            validate();
            pack();
            setModal(true);
            setLocationRelativeTo(parentFrame);
            setVisible(true);
        }
    }

    /**
     * The plant department combo is editable and required only while the specific line box is
     * ticked and enabled; unticking also clears the selection. It is used only when useBatchJob is
     * true.
     */
    private void actionSpecificLineSelected() {
        cmbPlantDepartment.setEnabled(cbSpecificLine.isSelected() &&
                                      cbSpecificLine.isEnabled());
        cmbPlantDepartment.setNotNull(cmbPlantDepartment.isEnabled());

        if (!cbSpecificLine.isSelected()) {
            cmbPlantDepartment.setSelectedItem(null);
        }
    }

    /**
     * Points each room at the distribution point instance held by the distribution point table, so
     * both tables share one object per point; matching uses equals through contains and indexOf.
     */
    public void refreshDepartmentRoomGrid() {
       if (usePwb){
            ArrayList rooms = roomsTable.getTableModel().getDataArray();
            ArrayList distributionpoints = distributionPointsTable.getTableModel().getDataArray();

            // Rooms whose distribution point is not in the table keep their reference; nothing
            // changes when either list is null.
            if ((rooms != null) && (distributionpoints != null)) {
                Iterator it = rooms.iterator();

                while (it.hasNext()) {
                    DepartmentRoom dr = (DepartmentRoom) it.next();
                    if (distributionpoints.contains(dr.getDistributionPoint())) {
                        dr.setDistributionPoint((DistributionPoint) distributionpoints.get(distributionpoints.indexOf(dr.getDistributionPoint())));
                    }
                }
                // Writes the list back to the model so the rooms table shows the relinked points.
                roomsTable.getTableModel().setDataArray(rooms);
            }
        }
    }
}
