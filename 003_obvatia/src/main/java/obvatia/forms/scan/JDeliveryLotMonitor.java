/*
 * A Swing form where the user picks a customer, optionally one of its delivery points, and a
 * period, then loads three tabbed tables of delivery lots. jbInit calls initialize to build and
 * wire the widgets, then places them in rows; initDefaults then fills the business unit and plant
 * department fields and starts with all delivery points and the first period option. The Load
 * button checks the choices and refreshes all three tables, each built with this form as its
 * argument. getSelectionsForLoadingRecords turns the same choices into a DTODeliveryLotMonitor, or
 * null when they are incomplete.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.dto.scan.DTODeliveryLotMonitor;
import obvatia.forms.customer.DeliveryPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JDeliveryLotMonitor extends JABSPresentationObject {
	ABSResourceBundle res;
	private JLabel lblBusinessUnit;
	private JABSRedisplayField txtBusinessUnit;
	private JLabel lblPlantDepartment;
	private JABSRedisplayField txtPlantDepartment;
	//Informacje o wybieranym kliencie oraz punkcie dostawy, którego dotyczy analizowany zestaw dostaw
	private JABSFaddingLabel titleCustomerSelection; 
	private JLabel lblCustomer;
	private JABSCustomerSearchField srfCustomer;
	private JLabel lblDeliveryPoint;
	private DeliveryPointComboBox cmbDeliveryPoint;
    private JABSCheckBox cbAll;
	//Informacje o wybieranym okresie czasu, którego mają dotyczyæ wyœwietlane dostawy
	private JABSFaddingLabel titlePeriodSelection; 
    private ABSRBBtnGroup periodSelectionRBBtnGroup;
    private JABSSpinField dfYear; 
    private JABSSpinField dfWeek;
    private JABSDateField dfSpecificDate;
    private JABSButton btnLoad;
    JTabbedPane tabbedPanel;
    DeliveryLotMonitorNewTable newDeliveryLots;
    DeliveryLotMonitorInitializedTable initializedDeliveryLots;
    DeliveryLotMonitorOutscanedTable outscanedDeliveryLots;
	/**
	 * Last customer taken from the search field, or null; customerSelected compares its ID with
	 * the new selection to skip reloading the same delivery points.
	 */
	Customer customer;

	 /**
	  * Creates and configures every widget and its listeners but places none of them; jbInit calls
	  * this first because its layout uses these fields.
	  */
	 protected void initialize() {
		 res = ABSResourceBundle.getBundle("DeliveryLotMonitor_Res");
	     lblBusinessUnit = new JLabel(res.getString("lblBusinessUnit_Text"));
	     txtBusinessUnit = new JABSRedisplayField();
	     txtBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	     lblBusinessUnit.setLabelFor(txtBusinessUnit);
	     lblPlantDepartment = new JLabel(res.getString("lblPlantDepartment_Text"));
	     txtPlantDepartment = new JABSRedisplayField();
	     txtPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	     lblPlantDepartment.setLabelFor(txtPlantDepartment);
		 titleCustomerSelection = new JABSFaddingLabel();
		 titleCustomerSelection.setText(res.getString("titleCustomerSelection_Text"));
	     lblCustomer = new JLabel();
	     lblCustomer.setText(res.getString("lblCustomer_Text"));
	     srfCustomer = new JABSCustomerSearchField();
	     srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	     srfCustomer.addActionListener(e -> customerSelected());
		 // Limits the customer search to the current business unit's ID and to
		 // guaranteed-minimum-delivery customers.
		 srfCustomer.setFilterDefaultBUOrCustActivitiesProcessingBU(ABSSettings.getCurrentBusinessUnit().getID());
		 srfCustomer.setFilterForGuaranteedMinimumDelivery(true);
	     lblCustomer.setLabelFor(srfCustomer);
	     lblDeliveryPoint = new JLabel();
	     lblDeliveryPoint.setText(res.getString("lblDeliveryPoint_Text"));
	     cmbDeliveryPoint = DeliveryPointComboBox.createComboBox();
	     cmbDeliveryPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	     lblDeliveryPoint.setLabelFor(cmbDeliveryPoint);
	     cbAll = new JABSCheckBox();
	     cbAll.setText(res.getString("lblAll_Text"));
	     cbAll.addActionListener(e -> cbAllAction());
		 titlePeriodSelection = new JABSFaddingLabel();
		 titlePeriodSelection.setText(res.getString("titlePeriodSelection_Text"));
	     // The inner model supplies three options whose values 0, 1 and 2 match their button
	     // indexes.
	     periodSelectionRBBtnGroup = new JDeliveryLotMonitor.PeriodSelectionRBBtnGroup().createABSRBBtnGroup();
	     periodSelectionRBBtnGroup.addActionListener(e -> actionPeriodSelectionRBBtnGroup());
	     dfYear = new JABSSpinField(); 
	     dfYear.setMinMaxValues(1980, 2099);  
	     // Each year change resets the week range to 1 up to that year's week count from ABSUtil,
	     // so a 52-week year caps the week at 52; until then the range is 1 to 53.
	     dfYear.addChangeListener(e -> dfWeek.setMinMaxValues(1, ABSUtil.getWeeksInYear(dfYear.getIntValue()))); 
	     dfWeek = new JABSSpinField();
	     dfWeek.setMinMaxValues(1, 53);  
	     dfSpecificDate =  new JABSDateField();
	     dfSpecificDate.setName("rbSpecificDate");
	     btnLoad = new JABSButton(false);
	     btnLoad.setText(res.getString("btnLoad"));
	     btnLoad.setTABTraverseable(false);
	     btnLoad.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/LoadAll.gif"));
	     // Needs a customer, and also a delivery point unless All is ticked; a failed check shows
	     // a warning and returns before any table is refreshed. On success the new, initialized
	     // and outscanned tables refresh in that order.
	     btnLoad.addActionListener( new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	            	if (srfCustomer.getSelectedCustomer()==null) {
	                    JOptionPane.showMessageDialog(
	                        JDeliveryLotMonitor.this,
	                        res.getString("msgCustomerNotSelected"),
	                        res.getString("msgWarning"),
	                        JOptionPane.WARNING_MESSAGE
	                    );
	            		return;
	            	}
	            	if (!cbAll.isSelected()&&cmbDeliveryPoint.getSelectedItem()==null) {
	                    JOptionPane.showMessageDialog(
	                        JDeliveryLotMonitor.this,
	                        res.getString("msgDeliveryPointNotSelected"),
	                        res.getString("msgWarning"),
	                        JOptionPane.WARNING_MESSAGE
	                    );
	            		return;
	            	}
	            	newDeliveryLots.actionRefresh();
	            	initializedDeliveryLots.actionRefresh();
	            	outscanedDeliveryLots.actionRefresh();
	            }
	         });
	     // Each table gets this form as its argument; preferred and minimum size are both 600 by
	     // 300.
	     newDeliveryLots = new DeliveryLotMonitorNewTable(this);
	     newDeliveryLots.setPreferredSize(new Dimension(600,300));
	     newDeliveryLots.setMinimumSize(new Dimension(600,300));
	     initializedDeliveryLots = new DeliveryLotMonitorInitializedTable(this);
	     initializedDeliveryLots.setPreferredSize(new Dimension(600,300));
	     initializedDeliveryLots.setMinimumSize(new Dimension(600,300));
	     outscanedDeliveryLots = new DeliveryLotMonitorOutscanedTable(this);
	     outscanedDeliveryLots.setPreferredSize(new Dimension(600,300));
	     outscanedDeliveryLots.setMinimumSize(new Dimension(600,300));
	 }
	    
    /**
     * Disabling the delivery point combo while ticking All matches the state cbAllAction leaves
     * when All is ticked. The period handler is then called directly, so the enabled states and
     * today's values are set along with option 0.
     */
    public void initDefaults() {
        txtBusinessUnit.setText(
	            ABSSettings.getCurrentBusinessUnit().getCode(), 
	            ABSSettings.getCurrentBusinessUnit().getDescription()
	        );
        txtPlantDepartment.setText(
	            ABSSettings.getWorkstationSettings().getPlantDepartment().getCode(), 
	            ABSSettings.getWorkstationSettings().getPlantDepartment().getDescription()
	        );
        cmbDeliveryPoint.setEnabled(false);
        cbAll.setSelected(true);
        periodSelectionRBBtnGroup.getRBButton(0).setSelected(true);
        actionPeriodSelectionRBBtnGroup();
    }
    
	/**
	 * These overrides are empty, so the form maps and stores no persistent object.
	 */
	@Override
	protected void mapObjectToScreen(PersistentObject po) {
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
	}

	@Override
	public void store() throws Exception {
	}

	@Override
	public void create() throws Exception {
	}

	@Override
	public void remove() throws Exception {
	}

	/**
	 * Returns at once when the newly selected customer has the same ID as the stored one.
	 * Otherwise the selection, possibly null, is stored; delivery points are reloaded or cleared
	 * only while All is unticked, since unticking All reloads them through cbAllAction.
	 */
	protected void customerSelected() {
		if (customer!=null&&srfCustomer.getSelectedCustomer()!=null
			&&customer.getID()==srfCustomer.getSelectedCustomer().getID()) {
			return;
		}
		customer = srfCustomer.getSelectedCustomer();
		if (!cbAll.isSelected()) {
			if (customer!=null)
				cmbDeliveryPoint.refresh(customer.getID());
			else
				cmbDeliveryPoint.clearField();
		}
	}
    
	/**
	 * Loads the customer's delivery points only when All is unticked and the stored customer has a
	 * positive ID; in every other case the combo is emptied. The combo is enabled exactly when All
	 * is unticked, so with no customer it is enabled but empty and Load warns about the delivery
	 * point.
	 */
	private void cbAllAction() {
		if (customer!=null&&customer.getID()>0
			&&!cbAll.isSelected()) {
			cmbDeliveryPoint.refresh(customer.getID());
		}
		else {
			cmbDeliveryPoint.clearField();
		}
		cmbDeliveryPoint.setEnabled(!cbAll.isSelected());
	}

    /**
     * Option 1 enables year and week, option 2 enables the date, and option 0 disables all three.
     * Every call resets year, week and date to today whatever option is chosen, so switching
     * options discards values the user typed.
     */
    private void actionPeriodSelectionRBBtnGroup() {
        dfYear.setEnabled(periodSelectionRBBtnGroup.getRBButton(1).isSelected());
        dfWeek.setEnabled(periodSelectionRBBtnGroup.getRBButton(1).isSelected());
        dfSpecificDate.setEnabled(periodSelectionRBBtnGroup.getRBButton(2).isSelected());
		Calendar cal = Calendar.getInstance(Locale.getDefault());
        dfYear.setIntValue(cal.get(Calendar.YEAR));
        dfWeek.setIntValue(cal.get(Calendar.WEEK_OF_YEAR));
        dfSpecificDate.setDate(new Date(System.currentTimeMillis()));
    }

	/**
	 * index moves to the next row on the last component of each row: business unit and plant
	 * department, customer title, customer, delivery point with All, period title, period buttons
	 * with year, week, date and Load, then the tabs.
	 */
	protected void jbInit() {
		initialize();
	    ABSGridBagPanel panel = new ABSGridBagPanel();
	    int index = 1;
		panel.addComponent(lblBusinessUnit, index, 1, 1, 1);
		panel.addComponent(txtBusinessUnit, index, 2, 3, 1);
		panel.addComponent(lblPlantDepartment, index, 5, 1, 1);
		panel.addComponent(txtPlantDepartment, index++, 6, 2, 1);
		panel.addFilledComponent(titleCustomerSelection, index++, 1, 7, 1, 2);
		panel.addComponent(lblCustomer, index, 1);
		panel.addComponent(srfCustomer, index++, 2, 3, 1);
		panel.addComponent(lblDeliveryPoint, index, 1);
		panel.addComponent(cmbDeliveryPoint, index, 2, 3, 1);
		panel.addComponent(cbAll, index++, 5);
		panel.addFilledComponent(titlePeriodSelection, index++, 1, 7, 1, 2);
		panel.addComponent(periodSelectionRBBtnGroup.getRBButton(0), index, 1);
		panel.addComponent(periodSelectionRBBtnGroup.getRBButton(1), index, 2);
		panel.addComponent(dfYear, index, 3);
		panel.addComponent(dfWeek, index, 4);
		panel.addComponent(periodSelectionRBBtnGroup.getRBButton(2), index, 5);
		panel.addComponent(dfSpecificDate, index, 6);
		panel.addComponent(btnLoad, index++, 7);
		tabbedPanel = new JTabbedPane();
		tabbedPanel.addTab(res.getString("tabNew"), newDeliveryLots);
		tabbedPanel.addTab(res.getString("tabInitialized"), initializedDeliveryLots);
		tabbedPanel.addTab(res.getString("tabOutscanClosed"), outscanedDeliveryLots);
		panel.addFilledComponent(tabbedPanel, index++, 1, 8, 3, 1);
	    JPanel panel1 = new JPanel(new BorderLayout());
	    panel1.add(panel, BorderLayout.CENTER);
	    setLayout(new BorderLayout());
	    add(panel);
	}
    
    /**
     * Returns the superclass result unchanged: false when it is false, true otherwise.
     */
    public boolean canCloseChildDialogs() {
        boolean retValue = super.canCloseChildDialogs();
        if (!retValue) 
        	return false;
		return true;
    }
    
    /**
     * Option values line up with button indexes: 0 current week, 1 chosen year and week, 2
     * specific date. getSelectionsForLoadingRecords compares getSelectedValue with these values,
     * while actionPeriodSelectionRBBtnGroup and initDefaults pick buttons by these indexes.
     */
    private class PeriodSelectionRBBtnGroup extends ABSRBBtnGroupModel {
    	PeriodSelectionRBBtnGroup() {
    		super();
    	    optionValues = new int[3];
    	    optionText = new String[3];
    	    optionValues[0] = 0;
    	    optionText[0] = res.getString("rbCurrentWeek");
    	    optionValues[1] = 1;
    	    optionText[1] = res.getString("rbSelectYearWeek");
    	    optionValues[2] = 2;
    	    optionText[2] = res.getString("rbSpecificDate");
    	}
    }

    /**
     * Returns null under the same two conditions the Load button warns about. Business unit and
     * plant department IDs come from the settings, then either the customer ID (All ticked) or the
     * delivery point ID (All unticked) is set, never both.
     */
    public DTODeliveryLotMonitor getSelectionsForLoadingRecords() {
    	if (srfCustomer.getSelectedCustomer()==null
			||(!cbAll.isSelected()&&cmbDeliveryPoint.getSelectedItem()==null)) {
    		return null;
    	}
    	DTODeliveryLotMonitor dtoDeliveryLotMonitor = new DTODeliveryLotMonitor();
    	dtoDeliveryLotMonitor.setBusinessUnitID(ABSSettings.getCurrentBusinessUnit().getID());
    	dtoDeliveryLotMonitor.setPlantDepartmentID(ABSSettings.getWorkstationSettings().getPlantDepartment().getID());
    	if (cbAll.isSelected()) 
    		dtoDeliveryLotMonitor.setCustomerID(srfCustomer.getSelectedCustomer().getID());
    	else 
    		dtoDeliveryLotMonitor.setDeliveryPointID(((DeliveryPoint)cmbDeliveryPoint.getSelectedItem()).getID());
        dtoDeliveryLotMonitor.setSelectPeriod(periodSelectionRBBtnGroup.getSelectedValue());
        if (periodSelectionRBBtnGroup.getSelectedValue()==0) {
    		Calendar cal = Calendar.getInstance(Locale.getDefault());
    		// Uses the week year when the calendar supports it, so a week spanning New Year is
    		// paired with the year that owns it; where 30 December falls in week 1, the year sent
    		// is the following one.
    		dtoDeliveryLotMonitor.setYearNo(cal.isWeekDateSupported() ? cal.getWeekYear() : cal.get(Calendar.YEAR));
    		dtoDeliveryLotMonitor.setWeekNo(cal.get(Calendar.WEEK_OF_YEAR));
        }
        else if (periodSelectionRBBtnGroup.getSelectedValue()==1) {
        	// Takes the spin field values as they stand; the week range follows the year through
        	// the listener set in initialize.
        	dtoDeliveryLotMonitor.setYearNo(dfYear.getIntValue());
        	dtoDeliveryLotMonitor.setWeekNo(dfWeek.getIntValue());
        } 
        else if (periodSelectionRBBtnGroup.getSelectedValue()==2) {
           // Sends only the date, converted to a long by ABSUtil; year and week stay unset for
           // this option.
           dtoDeliveryLotMonitor.setSpecificDate(ABSUtil.fromDateToLong(new Date(dfSpecificDate.getDate().getTime())));
        }
    	return dtoDeliveryLotMonitor;
    }

	/**
	 * Getters exist for the initialized and outscanned tables only; the new lots table has none.
	 */
	public DeliveryLotMonitorInitializedTable getInitializedDeliveryLots() {
		return initializedDeliveryLots;
	}

	public DeliveryLotMonitorOutscanedTable getOutscanedDeliveryLots() {
		return outscanedDeliveryLots;
	}
}
