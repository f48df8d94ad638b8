/*
 * Collects the context of a driver sale at a stop, shows it as a grid of labelled fields, and
 * hands every choice to a work order or sales order form opened in its own window. The constructor
 * expects initializeMainPanel to have built the fields and the resource bundle already. It then
 * loads the route control if needed and fills in the route and customer text. fillInfo and
 * fillCmbConsPoint fill the combos from the stop and the route control, and choosing a delivery
 * point refills the consumption points. actionOk checks the required fields through
 * checkNotNullFields before openWorkOrderDialog builds the form window.
 */
package obvatia.forms.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Truck;
import obvatia.bl.garment.ReasonCode;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.DeliveryPointComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.garment.JWorkOrder;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.garment.SalesOrderForm;
import obvatia.forms.garment.WorkOrderForm;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSDataEntryField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DriverSalesDialog extends ABSSelectionDialog {

	private static final String SPACE = " "; //$NON-NLS-1$
    private ABSResourceBundle res;
    private JLabel lblRoute;
    private JLabel lblCustomer;
    private JLabel lblDeliverPoint;
    private JLabel lblConsPoint;
    private JLabel lblDriveDate;
    private JLabel lblTruck;
    private JLabel lblDriver;
    private JLabel lblReasonCode;
    private JABSRedisplayField txtRoute;
    private JABSRedisplayField txtCustomer;
    private DeliveryPointComboBox cmbDeliverPoint;
    private DistributionPointComboBox cmbConsPoint;
    private JABSDateField dfDriveDate;
    private TruckComboBox cmbTruck;
    private JABSEmployeeSearchField srfDriver;
    private ReasonCodeComboBox cmbReason;
    /**
     * fillInfo, fillCmbConsPoint and openWorkOrderDialog all dereference the stop and the route
     * control, so both must be set before any of these run.
     */
    private Stop stop;
    private RouteControl rc;
    /**
     * Read in initializeMainPanel; when true the truck becomes a required field, both in its
     * not-null flag and in checkNotNullFields.
     */
    private boolean isRecordPassiveTruckStock;
    /**
     * Created by openWorkOrderDialog; a cancel or a successful save disposes the window and sets
     * this field back to null.
     */
    protected JFrame addWorkOrderFrame;
    protected WorkOrderForm workOrderForm;
    /**
     * Chooses between SalesOrderForm and WorkOrderForm and sets the size of the window in
     * openWorkOrderDialog.
     */
    private boolean hasTradeModule; 

	/**
	 * Uses the main frame with no stop or route control, so the route and customer fields stay
	 * empty and fillInfo is not run.
	 */
	public DriverSalesDialog() {
        this(MainFrame.getInstance(),null,null);
    }

    /** Creates the driver sales wizard dialog for the given stop and route control */
    public DriverSalesDialog(Frame frame, Stop stop, RouteControl rc) {
        super(frame);
	    this.stop = stop;
	    this.rc = rc;
	    
	    // res is assigned in initializeMainPanel, so that method must already have run for this
	    // title lookup to work.
	    setTitle(res.getString("titleDriverSalesWiz")); //$NON-NLS-1$
        
        pack();
        centerDialog();
        setVisible(true);
        
        // A route control whose route is not loaded is reloaded by its ID. A failed load is only
        // logged, this.rc keeps the object that was passed in, and the route text below is then
        // skipped.
        if(this.rc != null && this.rc.getRoute() == null){
     	   try{
         	   this.rc = (RouteControl) ProxyAppServer.getInstance().getBillingMgr().genericLoad(rc.getID(), RouteControl.class);
            }catch(Exception ex){
           	 ExceptionHandler.handleWithLogOnly(ex,ex.getMessage());
            }
        }

        if (this.rc != null && this.rc.getRoute() != null){ 
        	// Shows the number, a bar, then the description; route 12 described as North gives "12
        	// | North".
        	txtRoute.setText(this.rc.getRoute().getRouteNumber() + " | " //$NON-NLS-1$
                + this.rc.getRoute().getDescription());
        }
        
        if (stop != null){
        	txtCustomer.setText(stop.getCustomer().getNumber() +" | "+stop.getCustomer().getName());  //$NON-NLS-1$
        }

        // fillInfo dereferences the stop's customer and the route control's plant, truck and
        // driver, so it runs only when both objects exist.
        if(this.stop != null && this.rc != null){ // prepopulate fields with stop and route control objects
    	   fillInfo();
        }

    }

    /**
     * @see obvatia.forms.ABSSelectionDialog#initializeMainPanel()
     */
    public void initializeMainPanel() throws Exception {

	    // Starts false, so a failed settings lookup leaves the truck optional.
	    isRecordPassiveTruckStock = false;
	    try {
            isRecordPassiveTruckStock = ProxyAppServer.getInstance().getBooleanSettingValue("RECORDPASSIVETRUCKSTOCK");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e,e.getMessage());
        }
	    
        hasTradeModule = false;
        try {
            // Checked for the plant of the current business unit; any failure counts as no trade
            // module.
            hasTradeModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRADE");
        } catch (Exception ex) {
            hasTradeModule = false;
        }	    
	    
        // Loaded here, before the labels below read their texts from it.
        res = ABSResourceBundle.getBundle("RouteStatusControl_Res");

        lblRoute = new JLabel();
        lblRoute.setText(res.getString("lblRoute_Text1")); //$NON-NLS-1$
        txtRoute = new JABSRedisplayField();
        txtRoute.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        txtCustomer= new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        lblConsPoint = new JLabel();
        lblConsPoint.setText(res.getString("lblConsumptionPoint")); //$NON-NLS-1$
        cmbConsPoint =  DistributionPointComboBox.createComboBox();
        cmbConsPoint.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        cmbConsPoint.setNotNull(true);
        
        lblDeliverPoint = new JLabel();
        lblDeliverPoint.setText(res.getString("lblDeliveryPoint")); //$NON-NLS-1$
        cmbDeliverPoint = DeliveryPointComboBox.createComboBox();
        cmbDeliverPoint.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // Each selection of a delivery point reloads the consumption points for that point and
        // applies the date and driver defaults again.
        cmbDeliverPoint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fillCmbConsPoint();
            }
        });        
        
        lblDriveDate = new JLabel();
        lblDriveDate.setText(res.getString("lblDrivingDate_Text1")); //$NON-NLS-1$
        dfDriveDate = new JABSDateField();
        dfDriveDate.addPropertyChangeListener(new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent evt) {
              if (evt.getPropertyName().equals("selectedItem")) {
              }
          }
      });
        dfDriveDate.setNotNull(true);
        
        lblTruck = new JLabel();
        lblTruck.setText(res.getString("lblTruck_Text")); //$NON-NLS-1$
        cmbTruck = TruckComboBox.createComboBox();
        cmbTruck.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // Required only when passive truck stock is recorded, matching the exception made for the
        // truck in checkNotNullFields.
        cmbTruck.setNotNull(isRecordPassiveTruckStock);
        
        lblDriver = new JLabel();
        lblDriver.setText(res.getString("lblDriver_Text")); //$NON-NLS-1$
        List<String> empl = new ArrayList<String>();
        empl.add("RouteStatusControl"); //$NON-NLS-1$
        empl.add("Route"); //$NON-NLS-1$
        empl.add("Truck"); //$NON-NLS-1$
        srfDriver = new JABSEmployeeSearchField(empl);
        // Only active employees of the current plant can be found as the driver.
        srfDriver.setFilterForActiveOnly(true);
        srfDriver.setFilterForCurrentPlantOnly(true);        

        lblReasonCode = new JLabel();
        lblReasonCode.setText(res.getString("lblReasonCode")); //$NON-NLS-1$
        cmbReason = ReasonCodeComboBox.createComboBox();
        cmbReason.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        cmbReason.setNotNull(true);

        // Rows 1 to 8 each hold a label in column 1 and its field in column 2; every field except
        // the date spans two columns and stretches horizontally.
        mainPanel = new ABSGridBagPanel();
        mainPanel.addComponent(lblRoute, 1, 1);
        mainPanel.addFilledComponent(txtRoute, 1, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblCustomer, 2, 1);
        mainPanel.addFilledComponent(txtCustomer, 2, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblDeliverPoint, 3, 1);
        mainPanel.addFilledComponent(cmbDeliverPoint, 3, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblConsPoint, 4, 1);
        mainPanel.addFilledComponent(cmbConsPoint, 4, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblDriveDate, 5, 1);
        mainPanel.addComponent(dfDriveDate, 5, 2);
        mainPanel.addComponent(lblTruck, 6, 1);
        mainPanel.addFilledComponent(cmbTruck, 6, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblDriver, 7, 1);
        mainPanel.addFilledComponent(srfDriver, 7, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblReasonCode, 8, 1);
        mainPanel.addFilledComponent(cmbReason, 8, 2, 2, 1, GridBagConstraints.HORIZONTAL);
    }

    public boolean actionOk() {
        // The work order window opens only when every required field is filled; otherwise false is
        // returned and nothing opens.
        if(checkNotNullFields()){
            openWorkOrderDialog();
            return true;
        }else{
        	return false;	
        }
    }


    public void fillInfo(){
        // Delivery points are loaded for the stop's customer before one is selected.
        cmbDeliverPoint.refresh(stop.getCustomer().getID());
        // A delivery point already set on the stop is selected and locked; otherwise the first
        // entry is preselected and left editable.
        if(stop.getDeliveryPoint() != null){
            cmbDeliverPoint.setSelectedItem(stop.getDeliveryPoint());
            cmbDeliverPoint.setEnabled(false);
        }else{
            cmbDeliverPoint.setSelectedIndex(0);
            cmbDeliverPoint.setEnabled(true);
        }
        
        // Runs after the delivery point is chosen, because the consumption points are looked up
        // for that point.
        fillCmbConsPoint();
        
        // Trucks are loaded for the route control's plant. A truck that has a code and is assigned
        // to the route control is selected and locked; otherwise the first entry is preselected
        // and left editable.
        cmbTruck.refresh(rc.getPlant().getID());
    	if(rc.getTruck() != null && rc.getTruck().getCode() != null){
    		cmbTruck.setSelectedItem(rc.getTruck());
    		cmbTruck.setEnabled(false);
    	}else{
    		cmbTruck.setSelectedIndex(0);
    		cmbTruck.setEnabled(true);
    	}
    	
        SelectionCriteria sc = new SelectionCriteria();
        // Restricts the reason codes to those whose driversales value is Y.
        sc.addCondition("driversales", 1, "Y", 9);
        cmbReason.refresh(sc);
    }    
    
    
    
    /**
     * Besides the consumption points this also fills an empty driving date and the driver from the
     * route control, so it needs rc and stop set.
     */
    public void fillCmbConsPoint(){
        // Starts empty, so with no delivery point selected, or after a failed lookup, the
        // consumption point combo ends up disabled.
        ArrayList list = new ArrayList();
        
        if (cmbDeliverPoint.getSelectedItem() != null) {
            try {
                // Consumption points are looked up for the stop's customer and the selected
                // delivery point, and the first one is preselected.
                list = ProxyAppServer.getInstance().getCustomerMgr().getDistributionPointForCustomerDelivPoint(
                        stop.getCustomer().getID(), 
                        ((DeliveryPoint) cmbDeliverPoint.getSelectedItem()).getID(),
                        true, true);
                cmbConsPoint.refresh(list);
                cmbConsPoint.setSelectedIndex(0);
                
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
        // Editable only when there is a real choice: a single consumption point stays selected but
        // locked, while three leave the combo open to the user.
        if (list.size() > 1) {
            cmbConsPoint.setEnabled(true);
        } else {
            cmbConsPoint.setEnabled(false);
        }
        
        // Only an empty date is set, so a date the user typed survives a later change of delivery
        // point.
        if (!dfDriveDate.isFilled()) {
            dfDriveDate.setDate(rc.getDrivingDate());
        }
        
        // A route control driver with a non-zero employee number is shown and locked; otherwise
        // the field is unlocked but keeps whatever it already held.
        if(rc.getDriver() != null && rc.getDriver().getEmployeeNumber() != 0){
        	srfDriver.setPersistentObject(rc.getDriver());
        	srfDriver.setEnabled(false);
        }else{
        	srfDriver.setEnabled(true);
        }
        
    }
    
    /**
     * Opens Sales order Dialog where work order is added
     */    
    protected void openWorkOrderDialog() {
        Customer currentCustomer = stop.getCustomer();
        // The sale is entered in a separate frame; closing it with the window button hides and
        // disposes it.
        addWorkOrderFrame = new JFrame(res.getString("msgSales_Note")) { //$NON-NLS-1$
            protected void processWindowEvent(WindowEvent e) {
                super.processWindowEvent(e);
                if (e.getID() == WindowEvent.WINDOW_CLOSING) {
                    setVisible(false);
                    dispose();
                }
            }
        };        
        
        addWorkOrderFrame.setIconImage(MainFrame.getInstance().getIconImage());
        JPanel contentPane = (JPanel) addWorkOrderFrame.getContentPane();
        contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
        contentPane.setLayout(new BorderLayout());
        // With the trade module the sales order form is used; without it, the work order form is
        // used and its presentation object is marked as opened from the wizard.
        if (hasTradeModule) {
            workOrderForm = new SalesOrderForm(addWorkOrderFrame) {
                public void actionCancel() {
                    // The window is disposed and released only when the base close succeeds, so a
                    // refused close keeps the form open.
                    if (super.actionClose()) {
                        addWorkOrderFrame.dispose();
                        addWorkOrderFrame = null;
                    }
                }

                public boolean actionSave() {
                    // The window closes only after a successful save, but true is returned in
                    // either case.
                    if (super.actionSave()) {
                        addWorkOrderFrame.dispose();
                        addWorkOrderFrame = null;
                    }
                    return true;
                }

                protected JABSPresentationObject createPresentationObject() {
                    JABSPresentationObject myPresentationObj = super.createPresentationObject();

                    return myPresentationObj;
                }
            };
        } else {
            workOrderForm = new WorkOrderForm(addWorkOrderFrame) {
                public void actionCancel() {
                    if (super.actionClose()) {
                        addWorkOrderFrame.dispose();
                        addWorkOrderFrame = null;
                    }
                }

                public boolean actionSave() {
                    if (super.actionSave()) {
                        addWorkOrderFrame.dispose();
                        addWorkOrderFrame = null;
                    }
                    return true;
                }

                protected JABSPresentationObject createPresentationObject() {
                    // Marks the JWorkOrder as opened from the wizard before the form uses it.
                    JABSPresentationObject myPresentationObj = super.createPresentationObject();

                    ((JWorkOrder) myPresentationObj).setCallFromWizz(true);

                    return myPresentationObj;
                }
            };
        }
        // Passes every wizard choice to the form; the driver may be null since it is not checked,
        // and the truck unless passive truck stock is recorded.
        workOrderForm.setWizzardDates(rc, currentCustomer, (DeliveryPoint) cmbDeliverPoint.getSelectedItem(),
        		(DistributionPoint) cmbConsPoint.getSelectedItem(), dfDriveDate.getSQLDate(),
        		(Truck) cmbTruck.getSelectedItem(), srfDriver.getSelectedEmployee(), (ReasonCode) cmbReason.getSelectedItem(),stop);
        contentPane.add(workOrderForm);
        // Packing lays out the form first; the fixed size then replaces the packed one, 850 by 700
        // with the trade module and 700 by 500 without.
        addWorkOrderFrame.pack();
        addWorkOrderFrame.setSize(hasTradeModule ? new Dimension(850, 700) : new Dimension(700, 500));
        addWorkOrderFrame.setLocationRelativeTo(this);
        addWorkOrderFrame.setVisible(true);
    }    
    
    /**
     * checks for all necessary fields
     * @return false if fields are empty.
     */
    protected boolean checkNotNullFields() {
        // The two arrays are parallel: the label key at index i names the field at index i in the
        // warning. The driver is not among the checked fields.
        ABSDataEntryField[] compL = {cmbDeliverPoint, cmbConsPoint, dfDriveDate, cmbTruck, cmbReason};
        String[] compNameL = {"lblDeliveryPoint", "lblConsumptionPoint", "lblDrivingDate_Text1", "lblTruck_Text", "lblReasonCode"};
        for (int i = 0; i < compL.length; i++) {
            // An empty truck is accepted unless passive truck stock is recorded; with the setting
            // off and only the truck empty, the loop finishes and true is returned.
            if (!compL[i].isFilled() && (compL[i] != cmbTruck || isRecordPassiveTruckStock)) {
                // Stops at the first empty field in array order. It warns with that field's label
                // followed by the "should be filled" text and moves the focus there if the field
                // does not already have it.
                JOptionPane.showMessageDialog(this, res.getString(compNameL[i]) + res.getString("msgshould_be_filled_"), res.getString("msgWarning"),
                    JOptionPane.WARNING_MESSAGE);
                if (!((Component) compL[i]).hasFocus()) {
                    ((Component) compL[i]).requestFocus();
                }
                return false;
            }
        }
        return true;
    }      
    
}
