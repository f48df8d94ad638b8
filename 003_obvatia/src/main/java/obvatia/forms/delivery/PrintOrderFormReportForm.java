/*
 * Collects a delivery date and nested range filters, then prints an order form or pick-up form
 * report for the matching customers on a background thread. A three-way selection mode (date only,
 * depot and route, customer) decides which ranges the user may narrow. The enable helpers and the
 * check methods cascade so that a detail range (route, department, distribution point) can only be
 * opened when the from and to values of its parent range are the same item. actionOk validates the
 * open ranges, replaces every other range with full-span bounds and hands all values to MyThread.
 * MyThread queries the customers, stores one ReportParam row per customer on the server, and
 * passes the returned run ID with plant details and flags to the report engine for printing or
 * preview.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.CommunicationMethod;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Plant;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.CommunicationMethodComboBox;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.LanguageComboBox;
import obvatia.forms.plant.DepotComboBox;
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
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Widgets are created in initializeMainPanel rather than in the constructor, so every helper below
 * assumes that method has built the fields it touches; the null guards in setRouteSelectionEnabled
 * and checkDepotSelection cover calls made while that build is still in progress.
 */
public class PrintOrderFormReportForm extends ABSReportFormSelectionDialog{

    /**
     * Resource bundle for every label, option text and message; it is assigned only in
     * initializeMainPanel, so each use, including the constructor's setTitle and the option model
     * constructors, depends on that method having run first.
     */
    ABSResourceBundle res;
    private JLabel lblSelectionOn ;
	private ABSRBBtnGroup btnGroupSelectionOn;

    private JLabel lblDeliveryDate ;
    private JABSDateField dfDeliveryDate;
    private JABSRedisplayDate txtRedisplayDeliveryDate;

    private JABSFaddingLabel lblDepotSelection;
    private JLabel lblFromDepot ;
    private JLabel lblToDepot ;
    private DepotComboBox cmbFromDepot;
    private DepotComboBox cmbToDepot;
    private JABSCheckBox cbAllDepots;

    private JLabel lblFromRoute ;
    private JLabel lblToRoute ;
    private RouteComboBox cmbFromRoute ;
    private RouteComboBox cmbToRoute ;
    private JABSCheckBox cbAllRoutes ;

    private JABSFaddingLabel lblCustomerSelection;
    private JLabel lblFromCustomer ;
    private JLabel lblToCustomer ;
    private JABSCustomerSearchField srfFromCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    private JLabel lblFromDepartment ;
    private JLabel lblToDepartment ;
    private DepartmentComboBox cmbFromDepartment;
    private DepartmentComboBox cmbToDepartment;
    private JABSCheckBox cbAllDepartments;
    private JLabel lblFromDistributionPoint ;
    private JLabel lblToDistributionPoint ;
    private DistributionPointComboBox cmbFromDistributionPoint;
    private DistributionPointComboBox cmbToDistributionPoint;
    private JABSCheckBox cbAllDistributionPoints;

    private JABSFaddingLabel lblCommMethod;
    private JLabel lblFromCommMethod ;
    private JLabel lblToCommMethod ;
    private CommunicationMethodComboBox cmbFromCommMethod ;
    private CommunicationMethodComboBox cmbToCommMethod ;
    private JABSCheckBox cbAllCommMethods ;

    private JLabel lblLayout;
    private JABSOptionsComboBox cmbLayout;

    private JABSFaddingLabel lblMiscellaneous;
    private JABSCheckBox cbPagePerDepartment;
    private JABSCheckBox cbPreview;
    private JABSCheckBox cbPrintDeliveryDate;
    private JABSCheckBox cbCustomerLanguage;
    private LanguageComboBox cmbLanguage;
    /**
     * All Day records, loaded once in the constructor; repopulateRoutes scans this list for the
     * Day whose number matches the weekday of the delivery date. It is not assigned if the load
     * fails.
     */
    private ArrayList days;

	/**
	 * Values written into the from and to customer search fields each time customer selection is
	 * enabled in setCustomerSelectionEnabled.
	 */
	Customer minCustomer;
	Customer maxCustomer;

    /**
     * Set from the company short name in initializeMainPanel; isSMG decides whether the layout
     * chooser is shown and isANG whether the print-delivery-date checkbox is shown. Any failure
     * while reading the name leaves the flag false.
     */
    boolean isANG;
    boolean isSMG;

	/**
	* Constructor
	*/
	public PrintOrderFormReportForm(Frame f) throws Exception{

        super(f);
        // Reads res, which is assigned only in initializeMainPanel; that method must have run by
        // this point or this call fails.
        setTitle(res.getString("titleReprint_Delivery"));
        try {
      	  // Loaded once per dialog; a failure is reported through ExceptionHandler and the dialog
      	  // is still created, but repopulateRoutes then has no Day list to search.
      	  days = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Day.class);
        } catch (Exception e) {
      	  ExceptionHandler.handle(e);
        }
	}

//	------------------------------------------------------------------------------
    private static final String reportNameOrderForm = "OrderForm.rpt";
    /**
     * Report file names; layout option 1 selects reportNameOrderForm and any other option
     * reportNamePickUpForm, both for the preview default in initializeMainPanel and for the engine
     * in MyThread.
     */
    private static final String reportNamePickUpForm = "PickUpForm.rpt";

	/**
	 * Resets the department and distribution point ranges to all with their checkboxes locked; it
	 * is called last in initializeMainPanel, so these ranges start locked whatever the mode
	 * handler left behind.
	 */
	private void fillDefaults(){
		cbAllDepartments.setSelected(true);
		cbAllDepartments.setEnabled(false);
		setDepartmentSelectionEnabled(false);

		cbAllDistributionPoints.setSelected(true);
		cbAllDistributionPoints.setEnabled(false);
		setDistributionPointSelectionEnabled(false);
       }

	/**
	 * Enables or disables the route range; on enable it reloads routes for the current date and
	 * depot and preselects the first and last entries, which gives the widest span by default.
	 */
	private void setRouteSelectionEnabled(boolean enabled) {

       // Returns quietly when called before the route combos have been created in
       // initializeMainPanel.
       if (cmbFromRoute == null) return;

		// Clearing the selection before disabling means no route stays visible while the range is
		// locked to all.
		if (!enabled) {
			cmbFromRoute.setSelectedItem(null);
			cmbToRoute.setSelectedItem(null);
		}

		cmbFromRoute.setEnabled(enabled);
		cmbToRoute.setEnabled(enabled);
		if (enabled) {
			// If repopulateRoutes exits early (no date, different depots or no matching Day), the
			// combos keep their previous contents and the indexes below pick from those.
			repopulateRoutes();
         
			cmbFromRoute.setSelectedIndex(0);
			// First and last entries form the default span; for example routes 10, 20 and 30
			// preselect 10 as from and 30 as to.
			cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize()-1);
		}
	}

	/**
	 * Disabling clears both depots and forces routes back to all and locked, since routes can only
	 * be narrowed inside one chosen depot. Enabling reloads the depots of the current business
	 * unit's plant, preselects first to last, and re-evaluates whether routes may be narrowed.
	 */
	private void setDepotSelectionEnabled(boolean enabled) {

        cmbFromDepot.setEnabled(enabled);
        cmbToDepot.setEnabled(enabled);
		if (!enabled) {
			cmbFromDepot.setSelectedItem(null);
			cmbToDepot.setSelectedItem(null);
			cbAllRoutes.setSelected(true);
			cbAllRoutes.setEnabled(false);
			setRouteSelectionEnabled(false);
		} else {
            cmbFromDepot.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
            cmbFromDepot.setSelectedIndex(0);
            cmbToDepot.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
            cmbToDepot.setSelectedIndex(cmbToDepot.getModel().getSize()-1);

			// With first and last preselected, routes stay locked unless the plant has exactly one
			// depot, in which case from and to are the same item and the all-routes box becomes
			// usable.
			checkDepotSelection();
		}
	}

   /**
    * Disabling clears both departments and locks distribution points to all, keeping the
    * department to distribution point cascade consistent; enabling loads the departments and
    * preselects the full span.
    */
   private void setDepartmentSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);
		}
       
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);
		if (enabled) {
			// Enabling without both customers chosen leaves the combos enabled but not reloaded.
			if (srfFromCustomer.getSelectedCustomer() == null) return;
                
            if (srfToCustomer.getSelectedCustomer() == null) return;
            
            // Both lists load the departments of the from customer by its ID; the all-departments
            // box is only enabled when from and to customer are equal (checkCustomerSelection), so
            // one customer serves both lists.
            cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(),false,true);
			cmbFromDepartment.setSelectedIndex(0);
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(),false,true);
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);

			// Re-evaluates the distribution point range for the freshly preselected from and to
			// departments.
			checkDepartmentSelection();
		}    
    }

	/**
	 * Distribution points depend on customer and department, so enabling reloads them only when
	 * both customers and both departments are chosen; otherwise the combos are enabled but left as
	 * they were.
	 */
	private void setDistributionPointSelectionEnabled(boolean enabled) {
		cmbFromDistributionPoint.setEnabled(enabled);
		cmbToDistributionPoint.setEnabled(enabled);
		if (!enabled) {
			cmbFromDistributionPoint.setSelectedItem(null);
			cmbToDistributionPoint.setSelectedItem(null);
		}
		if (enabled) {
			if (srfFromCustomer.getSelectedCustomer() == null) return;

			if (srfToCustomer.getSelectedCustomer() == null) return;

			if (cmbFromDepartment.getSelectedItem() == null) return;

			if (cmbToDepartment.getSelectedItem() == null) return;

			// Loads by customer number and department number rather than IDs; both lists use the
			// from customer and from department, which equal the to values whenever this range can
			// be opened.
			cmbFromDistributionPoint.refresh(
								srfFromCustomer.getSelectedCustomer().getNumber(),
								((Department)cmbFromDepartment.getSelectedItem()).getNumber());
			cmbFromDistributionPoint.setSelectedIndex(0);
			cmbToDistributionPoint.refresh(
								srfFromCustomer.getSelectedCustomer().getNumber(),
								((Department)cmbFromDepartment.getSelectedItem()).getNumber());
			cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize()-1);
		}
	}

	/**
	 * Disabling clears both search fields and locks the department and distribution point ranges
	 * to all. Enabling fills the fields from minCustomer and maxCustomer and lets
	 * checkCustomerSelection decide whether departments may be narrowed.
	 */
	private void setCustomerSelectionEnabled(boolean enabled) {

       if (!enabled) {
           srfFromCustomer.clearField();
           srfToCustomer.clearField();
           cbAllDepartments.setSelected(true);
           cbAllDepartments.setEnabled(false);
           setDepartmentSelectionEnabled(false);
           cbAllDistributionPoints.setSelected(true);
           cbAllDistributionPoints.setEnabled(false);
           setDistributionPointSelectionEnabled(false);
       }
       srfFromCustomer.setEnabled(enabled);
       srfToCustomer.setEnabled(enabled);
       if (enabled) {
    	   srfFromCustomer.setPersistentObject(minCustomer);
    	   srfToCustomer.setPersistentObject(maxCustomer);
           checkCustomerSelection();
       }
   }

	/**
	 * Works independently of the selection mode, because actionOk applies the communication method
	 * range in every mode. Enabling preselects the first and last entries, the widest span.
	 */
	private void setCommMethodSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromCommMethod.clearField();
			cmbToCommMethod.clearField();
		}
		cmbFromCommMethod.setEnabled(enabled);
		cmbToCommMethod.setEnabled(enabled);
		if (enabled) {
			cmbFromCommMethod.setSelectedIndex(0);
			cmbToCommMethod.setSelectedIndex(cmbToCommMethod.getModel().getSize()-1);
		}
	}

	/** (non-Javadoc)
	* @see obvatia.forms.ABSReportFormSelectionDialog#initializeMainPanel()
	*/
	@Override
	public void initializeMainPanel() throws Exception {

		// The bundle must be loaded before any widget text and before the option models below,
		// whose constructors read res.
		res = ABSResourceBundle.getBundle("PrintOrderFormReportForm_Res");
		isANG = false;
		try{
			// Compares the server's company short name case-insensitively with the ANG code; any
			// exception, including a failing server call, counts as not ANG. The SMG check below
			// works the same way.
			isANG = CustomerCode.ANG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName());
		}catch(Exception e){isANG = false;}
		
		isSMG = false;
		try{
			isSMG = CustomerCode.SMG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName());
		}catch(Exception e){isSMG = false;}
		
		lblSelectionOn = new JLabel();
		lblSelectionOn.setText(res.getString("lblSelectionOn_Text"));
		// The group model supplies the values 1 to 3; MyRBChangeListener applies the widget state
		// for whichever mode becomes selected.
		btnGroupSelectionOn = new SelectionOnRBBtnGroup().createABSRBBtnGroup();
		btnGroupSelectionOn.addPropertyChangeListener(new MyRBChangeListener());

		lblDeliveryDate = new JLabel();
		lblDeliveryDate.setText(res.getString("lblDeliveryDate_Text"));
		dfDeliveryDate = new JABSDateField();
		dfDeliveryDate.setNotNull(true);
		// Routes depend on the weekday of the delivery date, so a date change in mode 2 reloads
		// them; when the user has narrowed routes, the range is reset to the first and last
		// entries of the new list.
		dfDeliveryDate.addDateChangeListener(
				new DateChangeListener() {
					@Override
                    public void dateChanged(DateChangeEvent e) {
						if (btnGroupSelectionOn.getSelectedValue()==2) {
							repopulateRoutes();
							
							if (!cbAllRoutes.isSelected()) {
								cmbFromRoute.setSelectedIndex(0);
								cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize() - 1);
							}
						}
					}
    
		 });                                      

		txtRedisplayDeliveryDate = new JABSRedisplayDate();
		txtRedisplayDeliveryDate.setRedisplayFor(dfDeliveryDate);

		lblDepotSelection = new JABSFaddingLabel();
		lblDepotSelection.setText(res.getString("lblDepotSelection_Text"));

		lblFromDepot = new JLabel();
		lblFromDepot.setText(res.getString("lblFromDepot_Text"));
		cmbFromDepot = DepotComboBox.createComboBox();
		cmbFromDepot.setNotNull(true);
		// Any change of either depot re-checks whether the route range may be narrowed.
		cmbFromDepot.addActionListener(new ActionListener() {
				@Override
                public void actionPerformed(ActionEvent e) {
					checkDepotSelection();
				}              
		});  
		cmbFromDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToDepot = new JLabel();
		lblToDepot.setText(res.getString("lblMaxDeliveryDate_Text"));
		cmbToDepot = DepotComboBox.createComboBox();
		cmbToDepot.setNotNull(true);
		cmbToDepot.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				checkDepotSelection();
			}
		}); 
		cmbToDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		// Pairs the from and to depot combos through the base dialog's linkFromToField; every
		// range pair below is paired the same way.
		linkFromToField(cmbFromDepot, cmbToDepot);

		cbAllDepots = new JABSCheckBox();
		cbAllDepots.setText(res.getString("cbAll_Text"));
		// Checked means all depots and locked combos; unchecking enables the combos and preselects
		// the full span.
		cbAllDepots.addActionListener(new ActionListener() {
			
				@Override
                public void actionPerformed(ActionEvent e) {
					setDepotSelectionEnabled(! cbAllDepots.isSelected());
				}
		});                    

		lblFromRoute = new JLabel();
		lblFromRoute.setText(res.getString("lblFromRoute_Text"));
		// The route combos have no action listener, since nothing depends on the chosen route;
		// their values are read only in actionOk.
		cmbFromRoute = RouteComboBox.createComboBox();
		cmbFromRoute.setNotNull(true);
		cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToRoute = new JLabel();
		lblToRoute.setText(res.getString("lblMaxDeliveryDate_Text"));
		cmbToRoute = RouteComboBox.createComboBox();
		cmbToRoute.setNotNull(true);
		cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(cmbFromRoute, cmbToRoute);

		cbAllRoutes = new JABSCheckBox();
		cbAllRoutes.setText(res.getString("cbAll_Text"));
		cbAllRoutes.addActionListener(new ActionListener() {
				@Override
                public void actionPerformed(ActionEvent e) {
					setRouteSelectionEnabled(! cbAllRoutes.isSelected());
				}
		});                    

		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));

		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		// Both customer fields restrict the search to the processed business unit and to active
		// customers.
		srfFromCustomer.setFilterForProcessedBU(true);
		srfFromCustomer.setFilterForActive(true);
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Any change of either customer re-checks whether departments may be narrowed.
		srfFromCustomer.addActionListener(new ActionListener() {
				@Override
                public void actionPerformed(ActionEvent e) {
					checkCustomerSelection();
				}              
		});  

		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblMaxDeliveryDate_Text"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setFilterForProcessedBU(true);
		srfToCustomer.setFilterForActive(true);
		srfToCustomer.setNotNull(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.addActionListener(new ActionListener() {
				@Override
                public void actionPerformed(ActionEvent e) {
					checkCustomerSelection();
				}
		}); 
		linkFromToField(srfFromCustomer, srfToCustomer);

		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("cbAll_Text"));
		cbAllCustomers.addActionListener(new ActionListener() {
				@Override
                public void actionPerformed(ActionEvent e) {
					setCustomerSelectionEnabled(! cbAllCustomers.isSelected());
				}
		});                    

		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromDepartment.setNotNull(true);
		// Department changes re-check whether distribution points may be narrowed.
		cmbFromDepartment.addActionListener(new ActionListener() {
				@Override
                public void actionPerformed(ActionEvent e) {
					checkDepartmentSelection();
				}              
		});                    

		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("lblMaxDeliveryDate_Text"));
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDepartment.setNotNull(true);
		cmbToDepartment.addActionListener(new ActionListener() {
				@Override
                public void actionPerformed(ActionEvent e) {
					checkDepartmentSelection();
				}
		}); 

		linkFromToField(cmbFromDepartment, cmbToDepartment);

		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("cbAll_Text"));
		cbAllDepartments.addActionListener(new ActionListener() {
				@Override
                public void actionPerformed(ActionEvent e) {
					setDepartmentSelectionEnabled(! cbAllDepartments.isSelected());
				}
		});                    

		lblFromDistributionPoint = new JLabel();
		lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));
		// Like the route combos, the distribution point combos end a cascade and have no listener;
		// actionOk reads them directly.
		cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbFromDistributionPoint.setNotNull(true);
		cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
		lblToDistributionPoint = new JLabel();
		lblToDistributionPoint.setText(res.getString("lblMaxDeliveryDate_Text"));
        
		cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbToDistributionPoint.setNotNull(true);
		cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);

		cbAllDistributionPoints = new JABSCheckBox();
		cbAllDistributionPoints.setText(res.getString("cbAll_Text"));
		cbAllDistributionPoints.addActionListener(new ActionListener() {
				@Override
                public void actionPerformed(ActionEvent e) {
					setDistributionPointSelectionEnabled(! cbAllDistributionPoints.isSelected());
				}
		});                    

		lblCommMethod = new JABSFaddingLabel();
		lblCommMethod.setText(res.getString("lblCommMethod_Text"));

		lblFromCommMethod = new JLabel();
		lblFromCommMethod.setText(res.getString("lblFromCommMethod_Text"));
		cmbFromCommMethod = CommunicationMethodComboBox.createComboBox();
		cmbFromCommMethod.setNotNull(true);
		cmbFromCommMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToCommMethod = new JLabel();
		lblToCommMethod.setText(res.getString("lblMaxDeliveryDate_Text"));
		cmbToCommMethod = CommunicationMethodComboBox.createComboBox();
		cmbToCommMethod.setNotNull(true);
		cmbToCommMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(cmbFromCommMethod, cmbToCommMethod);

		cbAllCommMethods = new JABSCheckBox();
		cbAllCommMethods.setText(res.getString("cbAll_Text"));
		cbAllCommMethods.addActionListener(new ActionListener() {
				@Override
                public void actionPerformed(ActionEvent e) {
					setCommMethodSelectionEnabled(! cbAllCommMethods.isSelected());
				}
		});
		
		lblLayout = new JLabel();
		lblLayout.setText(res.getString("lblLayout"));
		// The layout chooser is a combo built from the LayoutRBBtnGroup options: 1 order form, 2
		// pick-up form.
		cmbLayout = new LayoutRBBtnGroup().createComboBox();
		cmbLayout.setNotNull(true);
		cmbLayout.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblLayout.setLabelFor(cmbLayout);

		lblMiscellaneous = new JABSFaddingLabel();
		lblMiscellaneous.setText(res.getString("lblMiscellaneous_Text"));

		cbPagePerDepartment = new JABSCheckBox();
		cbPagePerDepartment.setSelected(false);
		cbPagePerDepartment.setText(res.getString("cbPagePerDepartment_Text"));

		cbPreview = new JABSCheckBox();
		// The preview default comes from the saved print configuration of whichever report the
		// layout selects at build time, and is true when none exists; changing the layout later
		// does not re-read it.
		if (cmbLayout.getSelectedOption()==1){
			FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("PrintOrderFormReport", reportNameOrderForm, ABSSettings.getWorkstationSettings());
			cbPreview.setSelected((fpc != null) ? fpc.isPreview() : true) ;
		}
		else{
			FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("PrintOrderFormReport", reportNamePickUpForm, ABSSettings.getWorkstationSettings());
			cbPreview.setSelected((fpc != null) ? fpc.isPreview() : true) ;
		}
		cbPreview.setText(res.getString("cbPreview_Text"));

		cbPrintDeliveryDate = new JABSCheckBox();
		cbPrintDeliveryDate.setSelected(true);
		cbPrintDeliveryDate.setText(res.getString("cbPrintDeliveryDate_Text"));

		cbCustomerLanguage = new JABSCheckBox();
		cbCustomerLanguage.setText(res.getString("cbCustomerLanguage_Text"));
		// Checking the box makes a language required and preselects the current application
		// language if it translates descriptions, otherwise the plant's language; unchecking
		// clears and disables the combo. The listener refers to cmbLanguage, which is created just
		// after it.
		cbCustomerLanguage.addActionListener(new ActionListener() {
				@Override
                public void actionPerformed(ActionEvent e) {
					if (cbCustomerLanguage.isSelected()) {
						cmbLanguage.setEnabled(true);
						cmbLanguage.setNotNull(true);
						cmbLanguage.refresh(new SelectionCriteria());
						if (ABSSettings.getCurrentLanguage().isTranslateDescription())
							cmbLanguage.setSelectedItem(
								ABSSettings.getCurrentLanguage());
						else 
							cmbLanguage.setSelectedItem(
								ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage());
					} else {
						cmbLanguage.setNotNull(false);
						cmbLanguage.setSelectedItem(null);
						cmbLanguage.setEnabled(false); 
					}
				}
		});                    

		cmbLanguage = LanguageComboBox.createComboBox();
		cmbLanguage.setNotNull(false);
		cmbLanguage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		mainPanel = new ABSGridBagPanel();

		mainPanel.addComponent(lblSelectionOn,1,1);
		mainPanel.addComponent(btnGroupSelectionOn.getRBButton(1),1,2,2,1);
		mainPanel.addComponent(btnGroupSelectionOn.getRBButton(2),3,2,2,1);
		mainPanel.addComponent(btnGroupSelectionOn.getRBButton(3),2,2,2,1);
		
		mainPanel.addComponent(lblDeliveryDate,4,1);
		mainPanel.addComponent(dfDeliveryDate,4,2,1,1);
		txtRedisplayDeliveryDate.setPreferredSize(ABSGridBagPanel.DIMENSION_140);
		mainPanel.addFilledComponent(txtRedisplayDeliveryDate,4,3,1,1,GridBagConstraints.HORIZONTAL);

		mainPanel.addFilledComponent(lblDepotSelection,9,1,7,1,GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblFromDepot,10,1);
		mainPanel.addComponent(cmbFromDepot,10,2,2,1);
		mainPanel.addComponent(lblToDepot,10,4);
		mainPanel.addComponent(cmbToDepot,10,5,2,1);
		mainPanel.addComponent(cbAllDepots,10,7,1,1);

		mainPanel.addComponent(lblFromRoute,11,1);
		mainPanel.addComponent(cmbFromRoute,11,2,2,1);
		mainPanel.addComponent(lblToRoute,11,4);
		mainPanel.addComponent(cmbToRoute,11,5,2,1);
		mainPanel.addComponent(cbAllRoutes,11,7,1,1);

		mainPanel.addFilledComponent(lblCustomerSelection,5,1,7,1,GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblFromCustomer,6,1);
		mainPanel.addComponent(srfFromCustomer,6,2,2,1);
		mainPanel.addComponent(lblToCustomer,6,4);
		mainPanel.addComponent(srfToCustomer,6,5,2,1);
		mainPanel.addComponent(cbAllCustomers,6,7,1,1);

		mainPanel.addComponent(lblFromDepartment,7,1);
		mainPanel.addComponent(cmbFromDepartment,7,2,2,1);
		mainPanel.addComponent(lblToDepartment,7,4);
		mainPanel.addComponent(cmbToDepartment,7,5,2,1);		
		mainPanel.addComponent(cbAllDepartments,7,7,1,1);

		mainPanel.addComponent(lblFromDistributionPoint,8,1);
		mainPanel.addComponent(cmbFromDistributionPoint,8,2,2,1);
		mainPanel.addComponent(lblToDistributionPoint,8,4);
		mainPanel.addComponent(cmbToDistributionPoint,8,5,2,1);
		mainPanel.addComponent(cbAllDistributionPoints,8,7,1,1);

		mainPanel.addComponent(lblFromCommMethod,13,1);
		mainPanel.addComponent(cmbFromCommMethod,13,2,2,1);
		mainPanel.addComponent(lblToCommMethod,13,4);
		mainPanel.addComponent(cmbToCommMethod,13,5,2,1);
		mainPanel.addComponent(cbAllCommMethods,13,7,1,1);

		// The layout chooser is shown only when isSMG is set; otherwise cmbLayout stays hidden but
		// its selected option still picks the report in actionOk.
		if (isSMG){		
			mainPanel.addComponent(lblLayout,14,1);	
			mainPanel.addComponent(cmbLayout,14,2,2,1);		
		}

		mainPanel.addFilledComponent(lblMiscellaneous,12,1,7,1,GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(cbPagePerDepartment,15,2,2,1);
		mainPanel.addComponent(cbPreview,16,2,2,1);
		mainPanel.addComponent(cbCustomerLanguage,14,5,2,1);
		mainPanel.addComponent(cmbLanguage,15,5,2,1);
		
		// The print-delivery-date checkbox is shown only when isANG is set; since it starts
		// checked, every other company always passes true.
		if (isANG){
			mainPanel.addComponent(cbPrintDeliveryDate,17,2,2,1);		
		}

		// Start state: no customer language, so the language combo is optional, empty and
		// disabled.
		cbCustomerLanguage.setSelected(false);
		cmbLanguage.setNotNull(false);
		cmbLanguage.setSelectedItem(null);
		cmbLanguage.setEnabled(false);

		// Starts in date-only mode; MyRBChangeListener, attached earlier, sets the depot and
		// customer widgets for that mode when the group reports the change.
		btnGroupSelectionOn.setSelectedValue(1);

        // Communication methods start as all, with both range combos cleared and disabled.
        cbAllCommMethods.setSelected(true);
		setCommMethodSelectionEnabled(false);

		// Runs last so the department and distribution point ranges end up locked to all
		// regardless of what the earlier steps left.
		fillDefaults();
    }

	//===================================================================================================
	// to tell the radio button group how many buttons there are, their
 	// display body and their value-int-equivalent. For this reason I
 	// use the subclass, which needs 2 parameters: array on values, array of text. 
	//===================================================================================================

	private class SelectionOnRBBtnGroup extends ABSRBBtnGroupModel {

       /**
        * The values 1 to 3 are the selection modes tested in MyRBChangeListener, actionOk and the
        * delivery date listener; changing them requires changing those checks too.
        */
       SelectionOnRBBtnGroup() {
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 1;
			optionText[0] = res.getString("1Date_only_all_routes");
			optionValues[1] = 2;
			optionText[1] = res.getString("2Route_Depot");
			optionValues[2] = 3;
			optionText[2] = res.getString("3Customer");

		}
	}   

	private class LayoutRBBtnGroup extends ABSRBBtnGroupModel {
    
		/**
		 * Value 1 maps to the order form report and 2 to the pick-up form, matching the layout==1
		 * tests in MyThread and in the preview default.
		 */
		LayoutRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 1;
			optionText[0] = res.getString("lblOrderForm");
			optionValues[1] = 2;
			optionText[1] = res.getString("lblPickUpForm");
		}
	}   

    /**
     * Mode 1 locks depots and customers to all; mode 2 also starts with all depots but leaves that
     * box usable so the user can narrow depots; mode 3 locks depots and opens customer selection.
     * Events from any source other than btnGroupSelectionOn are ignored.
     */
    private class MyRBChangeListener implements PropertyChangeListener
    {
		@Override
        public void propertyChange(PropertyChangeEvent evt)
        {
			if (evt.getSource()==btnGroupSelectionOn)
             switch(btnGroupSelectionOn.getSelectedValue()) {
							case 1: // All, 
								cbAllDepots.setSelected(true);
								cbAllDepots.setEnabled(false);
								setDepotSelectionEnabled(false);
								cbAllCustomers.setSelected(true);
								cbAllCustomers.setEnabled(false);
								setCustomerSelectionEnabled(false);
								break;
							case 2: // Route, Depot
								cbAllDepots.setSelected(true);
								cbAllDepots.setEnabled(true);
								setDepotSelectionEnabled(false);
								cbAllCustomers.setSelected(true);
								cbAllCustomers.setEnabled(false);
								setCustomerSelectionEnabled(false);
								break;
							case 3: // Customer
								cbAllDepots.setSelected(true);
								cbAllDepots.setEnabled(false);
								setDepotSelectionEnabled(false);
								cbAllCustomers.setSelected(false);
								cbAllCustomers.setEnabled(true);
								setCustomerSelectionEnabled(true);
								break;
							default:
								break;
						}                    
		 } // end of PropertyChangeListener
	}
      
	/**
	* Invoked when the user clicks the report's OK button.
	*/
	@Override
    public boolean actionOk() {

    	// default values for selection parameters:
		String minDepotCode = " ";
		// Fallback bounds; every mode branch below overwrites the depot, route, customer,
		// department and distribution point values, so the -1 values only survive when the mode is
		// none of 1, 2 or 3.
		String maxDepotCode = "ZZZZZZZZZZZZ";
		long minRouteNo = -1;
		long maxRouteNo = -1;
		long minCustomerNo = -1;
		long maxCustomerNo = -1;
		long minDepartmentCode = -1;
		long maxDepartmentCode = -1;
		long minDistributionPointNo = -1;
		long maxDistributionPointNo = -1;
		String minCommMeth = " ";
		String maxCommMeth = "ZZZZZZ";

		// A delivery date is required in every mode; without one an error is shown and false is
		// returned.
		if (dfDeliveryDate.getSQLDate()==null) {
			JOptionPane.showMessageDialog(this,
			res.getString("msgMinimum_date"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Date deliveryDate = dfDeliveryDate.getSQLDate();
		
		int SortOrder;
		// Customer mode passes sort order 0 and every other mode 1; the value reaches the report
		// as PARAM_SORTORDER.
		if (btnGroupSelectionOn.getSelectedValue()==3)
			SortOrder = 0;
		else
			SortOrder = 1;

		int selectionOn;
		selectionOn = btnGroupSelectionOn.getSelectedValue();
		switch (selectionOn) {
				// Full spans: 0 to 999999 for route, department and distribution point numbers, 0
				// to 999999999999 for customer numbers, and a single space to twelve Z characters
				// for depot codes.
				case 1: // date only: all depots, routes and customers
					minDepotCode = " ";
					maxDepotCode = "ZZZZZZZZZZZZ";
					minRouteNo = 0;
					maxRouteNo = 999999;
					minCustomerNo = 0;
					maxCustomerNo = 999999999999L;
					minDepartmentCode = 0;
					maxDepartmentCode = 999999;
					minDistributionPointNo = 0;
					maxDistributionPointNo = 999999;
					break;             
				case 2: //route between + depot,route between
					// Each from and to value is checked for presence and then for order, in from,
					// to, compare sequence, and the first problem found ends the method with its
					// own message.
					if (!cbAllDepots.isSelected()) {
						if (cmbFromDepot.getSelectedItem()==null){ 
							JOptionPane.showMessageDialog(this, 
							res.getString("msgMinimum_depot"), 
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							return false;
						}
						minDepotCode = ((Depot)cmbFromDepot.getSelectedItem()).getCode();
						if (cmbToDepot.getSelectedItem()==null){ 
							JOptionPane.showMessageDialog(this, 
							res.getString("msgMaximum_depot"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							return false;
						}
						maxDepotCode = ((Depot)cmbToDepot.getSelectedItem()).getCode();
						// Depot codes compare as strings, so from "9" to "10" is rejected because
						// "10" sorts before "9".
						if (minDepotCode.compareTo(maxDepotCode) > 0) {
							JOptionPane.showMessageDialog(this, 
							res.getString("msgMaximum_depot1"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							return false;
						}
						// Routes can only have been narrowed when both depots are the same one
						// (checkDepotSelection); otherwise the box is still checked and the full
						// route span is used.
						if (!cbAllRoutes.isSelected()) {
							if (cmbFromRoute.getSelectedItem() == null){ 
								JOptionPane.showMessageDialog(this, 
								res.getString("msgMinimum_route"), 
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
								return false;
							}
							minRouteNo = ((Route)cmbFromRoute.getSelectedItem()).getRouteNumber();
							if (cmbToRoute.getSelectedItem() == null){ 
								JOptionPane.showMessageDialog(this, 
								res.getString("msgMaximum_route"), 
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
								return false;
							}
							maxRouteNo =((Route)cmbToRoute.getSelectedItem()).getRouteNumber();
							if (maxRouteNo < minRouteNo) {
								JOptionPane.showMessageDialog(this, 
								res.getString("msgMaximum_route1"), 
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
								return false;
							}
						} else {
							minRouteNo = 0;
							maxRouteNo = 999999;
						}
					} 
					else {
						// selection All depots = all.
						minDepotCode = " ";
						maxDepotCode = "ZZZZZZZZZZZZ";
						minRouteNo = 0;
						maxRouteNo = 999999;
					}
					// Mode 2 never filters customers, so the customer-side ranges are always full
					// spans here.
					minCustomerNo = 0;
					maxCustomerNo = 999999999999L;
					minDepartmentCode = 0;
					maxDepartmentCode = 999999;
					minDistributionPointNo = 0;
					maxDistributionPointNo = 999999;
					break;
				case 3: //customer between
					// Department and distribution point ranges are read only when their checkboxes
					// were unchecked, which checkCustomerSelection and checkDepartmentSelection
					// allow only for a single customer and a single department.
					if (!cbAllCustomers.isSelected()) {
						if (srfFromCustomer.getSelectedCustomer() == null){ 
							JOptionPane.showMessageDialog(this, 
							res.getString("msgMinimum_customer"), 
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							return false;
						}
						minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
						if (srfToCustomer.getSelectedCustomer() == null){ 
							JOptionPane.showMessageDialog(this, 
							res.getString("msgMaximum_customer"), 
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							return false;
						}
						maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
						// Numeric order check: from customer 500 to 200 shows an error, while 200
						// to 500 or 200 to 200 passes.
						if (maxCustomerNo < minCustomerNo) {
							JOptionPane.showMessageDialog(this, 
							res.getString("msgMaximum_customer1"), 
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							return false;
						}                    
						if (!cbAllDepartments.isSelected()) {
							if (cmbFromDepartment.getSelectedItem() == null){ 
								JOptionPane.showMessageDialog(this, 
								res.getString("msgMinimum_department"), 
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
								return false;
							}
							minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
							if (cmbToDepartment.getSelectedItem() == null){ 
								JOptionPane.showMessageDialog(this, 
								res.getString("msgMaximum_department"), 
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
								return false;
							}
							maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
							if (maxDepartmentCode < minDepartmentCode) {
								JOptionPane.showMessageDialog(this, 
								res.getString("msgMaximum_department1"), 
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
								return false;
							}
							if (!cbAllDistributionPoints.isSelected()) {
								if (cmbFromDistributionPoint.getSelectedItem()==null){ 
									JOptionPane.showMessageDialog(this, 
									res.getString("msgMinimum_distributionpoint"), 
									res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
									return false;
								}
								minDistributionPointNo = ((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();
								if (cmbToDistributionPoint.getSelectedItem()==null){ 
									JOptionPane.showMessageDialog(this, 
									res.getString("msgMaximum_distributionpoint"), 
									res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
									return false;
								}
								maxDistributionPointNo =((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();
								if (maxDistributionPointNo < minDistributionPointNo) {
									JOptionPane.showMessageDialog(this, 
									res.getString("msgMaximum_distributionpoint1"), 
									res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
									return false;
								}
							} 
                                else {
								// selection All distribution points = all.
								minDistributionPointNo = 0;
								maxDistributionPointNo = 999999;
							}
						} 
                            else {
							// selection All departments = all.
							minDepartmentCode = 0;
							maxDepartmentCode = 999999;    
							minDistributionPointNo = 0;
							maxDistributionPointNo = 999999;                    
						}
					} 
                        else {
						// selection All customers = all.
						minCustomerNo = 0;
						maxCustomerNo = 999999999999L;
						minDepartmentCode = 0;
						maxDepartmentCode = 999999;    
						minDistributionPointNo = 0;
						maxDistributionPointNo = 999999;                    
					}
					// Customer mode never filters by depot or route, so those bounds are always
					// full spans.
					minDepotCode = " ";
					maxDepotCode = "ZZZZZZZZZZZZ";
					minRouteNo = 0;
					maxRouteNo = 999999;
					break;             
				default:
					break;
			}      

		// The communication method range applies in every mode and compares codes as strings, like
		// depot codes.
		if (!cbAllCommMethods.isSelected()){ 
			if (cmbFromCommMethod.getSelectedItem() == null){ 
				JOptionPane.showMessageDialog(this, 
				res.getString("msgMin_Comm_Meth"), 
				res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCommMeth = ((CommunicationMethod)cmbFromCommMethod.getSelectedItem()).getCode();
			if (cmbToCommMethod.getSelectedItem() == null){ 
				JOptionPane.showMessageDialog(this, 
				res.getString("msgMax_Comm_Meth"), 
				res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCommMeth = ((CommunicationMethod)cmbToCommMethod.getSelectedItem()).getCode();
			if (minCommMeth.compareTo(maxCommMeth) > 0) {
				JOptionPane.showMessageDialog(this, 
				res.getString("msgMax_Comm_Meth1"), 
				res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} 
		else {
			// selection All communication methods = all.
			minCommMeth = " ";
			maxCommMeth = "ZZZZZZ";
		}                                

        boolean pagePerDepartment = cbPagePerDepartment.isSelected();
        boolean preview = cbPreview.isSelected();
        boolean printDeliveryDate = cbPrintDeliveryDate.isSelected();
        
        long languageID;
        boolean useCustomerLanguage = cbCustomerLanguage.isSelected();
        // With customer language on, a language must be chosen and its ID goes to the customer
        // query; otherwise -1 is passed.
        if (cbCustomerLanguage.isSelected()) {
			if (cmbLanguage.getSelectedItem() == null){ 
				JOptionPane.showMessageDialog(this, 
				res.getString("Language_should_be"), 
                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
            languageID = ((Language)cmbLanguage.getSelectedItem()).getID();
        } else
            languageID = -1;
		int layout = cmbLayout.getSelectedOption();

		// Printing runs on MyThread, so this method returns as soon as the thread starts; true
		// means the job was handed off, not that it printed. Only failures while creating or
		// starting the thread are caught here.
		try {
			new MyThread(selectionOn,
				deliveryDate, 
				minDepotCode, maxDepotCode, 
				minRouteNo, maxRouteNo,
				minCustomerNo, maxCustomerNo, 
				minDepartmentCode, maxDepartmentCode, 
				minDistributionPointNo, maxDistributionPointNo, 
				minCommMeth, maxCommMeth, 
				pagePerDepartment, 
                useCustomerLanguage, languageID,
				SortOrder, preview, 
				printDeliveryDate, layout).start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		return true;
	}

	

	/*
	 * check selection from and to customer selection on distribution point
	 */
    public void checkCustomerSelection(){
       // Departments may only be narrowed for one customer: when from and to are the same customer
       // the all-departments box becomes usable (still checked), and in every other case it is
       // locked. Distribution points always go back to all and locked, since a department range
       // must be chosen first.
       if (srfFromCustomer.getSelectedCustomer() != null) {
           if (srfToCustomer.getSelectedCustomer() != null) {
               if  (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
					cbAllDepartments.setSelected(true);
					cbAllDepartments.setEnabled(true);
					setDepartmentSelectionEnabled(false);
					cbAllDistributionPoints.setSelected(true);
					cbAllDistributionPoints.setEnabled(false);
					setDistributionPointSelectionEnabled(false);
               } else {
					cbAllDepartments.setSelected(true);
					cbAllDepartments.setEnabled(false);
					setDepartmentSelectionEnabled(false);
					cbAllDistributionPoints.setSelected(true);
					cbAllDistributionPoints.setEnabled(false);
					setDistributionPointSelectionEnabled(false);
               }                   
               // Skips the fallback below, which handles a missing from or missing to customer the
               // same way as different customers.
               return;
           }
       }
       cbAllDepartments.setSelected(true);
       cbAllDepartments.setEnabled(false);
       setDepartmentSelectionEnabled(false);
	   cbAllDistributionPoints.setSelected(true);
	   cbAllDistributionPoints.setEnabled(false);
	   setDistributionPointSelectionEnabled(false);
    }

   /**
    * Mirrors checkCustomerSelection one level down: the all-distribution-points box becomes usable
    * only when from and to department are equal items, and in every case the range is reset to
    * all.
    */
   public void checkDepartmentSelection(){
       if (cmbFromDepartment.getSelectedItem()!= null) {
           if (cmbToDepartment.getSelectedItem()!= null) {
               if  (cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem())) {
					cbAllDistributionPoints.setSelected(true);
					cbAllDistributionPoints.setEnabled(true);
					setDistributionPointSelectionEnabled(false);
               } else {
					cbAllDistributionPoints.setSelected(true);
					cbAllDistributionPoints.setEnabled(false);
					setDistributionPointSelectionEnabled(false);
               }                   
               return;
           }
       }
       cbAllDistributionPoints.setSelected(true);
       cbAllDistributionPoints.setEnabled(false);
       setDistributionPointSelectionEnabled(false);
	}
      
   /**
    * Routes may be narrowed only when from and to depot are the same item; a missing depot or two
    * different depots lock routes to all. In every case the route range is reset to all, so the
    * user has to uncheck the box to choose routes.
    */
   public void checkDepotSelection(){
	   // Skips calls made before cbAllRoutes exists; the depot combos and their listeners are
	   // created earlier in initializeMainPanel than this checkbox.
	   if (cbAllRoutes==null) return;

       if (cmbFromDepot.getSelectedItem()== null) {
           cbAllRoutes.setSelected(true);
           cbAllRoutes.setEnabled(false);
           setRouteSelectionEnabled(false);
           return;
       }
       if (cmbToDepot.getSelectedItem()== null) {
           cbAllRoutes.setSelected(true);
           cbAllRoutes.setEnabled(false);
           setRouteSelectionEnabled(false);
           return;
       }
       if  (cmbFromDepot.getSelectedItem().equals(cmbToDepot.getSelectedItem())) {
       cbAllRoutes.setSelected(true);
       cbAllRoutes.setEnabled(true);
       setRouteSelectionEnabled(false);
       } else {
       cbAllRoutes.setSelected(true);
       cbAllRoutes.setEnabled(false);
       setRouteSelectionEnabled(false);
       }                   
   }
	
	/**
	 * Loads both route combos with the routes of the chosen depot for the weekday of the delivery
	 * date. It does nothing unless a date is set, both depots are set and equal, and days holds a
	 * Day with that weekday number.
	 */
	public void repopulateRoutes(){
		Day day = null;
		
		if (dfDeliveryDate.getDate()==null) return;
 
        if (cmbFromDepot.getSelectedItem() == null)
			return;

		if (cmbToDepot.getSelectedItem() == null)
			return;

		if (!cmbFromDepot.getSelectedItem().equals(cmbToDepot.getSelectedItem())) 
			return;

		int dayNr = ABSUtil.getABSDayOfWeek(dfDeliveryDate.getDate());

		// The loop does not stop at the first hit, so if days held two entries with the same
		// number the later one would be used.
		for (Iterator it=days.iterator();it.hasNext();){
			Day d = (Day)it.next();
			if (d.getDayNumber() == dayNr)
				day = d;
		}
		
		if (day == null) return;

		// Both combos load with the from depot, which equals the to depot after the checks above.
		cmbFromRoute.refresh(day, ((Depot)cmbFromDepot.getSelectedItem()).getID());
		cmbToRoute.refresh(day, ((Depot)cmbFromDepot.getSelectedItem()).getID());
		
	}

	/**
	 * Carries the validated selection off the event thread and runs the customer query and the
	 * report there. It is a daemon thread, so an unfinished job does not keep the JVM running on
	 * exit.
	 */
	private class MyThread extends Thread {

		int selectionOn;
		Date minDeliveryDate;
		String minDepotCode;
		String maxDepotCode;
		long minRouteNo;
		long maxRouteNo;
		long minCustomerNo;
		long maxCustomerNo;
		long minDepartmentCode;
		long maxDepartmentCode;
		long minDistribPoint;
		long maxDistribPoint;
		String minCommMeth;
		String maxCommMeth;
		boolean preview;
		boolean pagePerDepartment;
		boolean printDeliveryDate;
		long languageID;
		int SortOrder; 
		int layout; 

		/**
		 * Only copies the arguments into fields; nothing is queried or printed until start() runs
		 * run().
		 */
		MyThread(int selectionOn,
               Date minDeliveryDate, 
               String minDepotCode, String maxDepotCode, 
               long minRouteNo, long maxRouteNo,
               long minCustomerNo, long maxCustomerNo, 
               long minDepartmentCode, long maxDepartmentCode, 
               long minDistribPoint, long maxDistribPoint, 
               String minCommMeth, String maxCommMeth, 
               boolean pagePerDepartment, 
               boolean useCustomerLanguage, long languageID,
               int SortOrder, boolean preview, 
               boolean printDeliveryDate, int layout) throws RemoteException {
			
			
				super();
				setDaemon(true);
				this.selectionOn = selectionOn;
				this.minDeliveryDate = minDeliveryDate;
				this.minDepotCode = minDepotCode;
				this.maxDepotCode = maxDepotCode;
				this.minRouteNo = minRouteNo;
				this.maxRouteNo = maxRouteNo;
				this.minCustomerNo = minCustomerNo;
				this.maxCustomerNo = maxCustomerNo;
				this.minDepartmentCode = minDepartmentCode;
				this.maxDepartmentCode = maxDepartmentCode;
				this.minDistribPoint = minDistribPoint;
				this.maxDistribPoint = maxDistribPoint;
				this.minCommMeth = minCommMeth;
				this.maxCommMeth = maxCommMeth;
		this.preview = preview;
				this.pagePerDepartment = pagePerDepartment;
		this.printDeliveryDate = printDeliveryDate;
				this.languageID = languageID;
		this.SortOrder = SortOrder;
				this.layout = layout;
		}

		@Override
        public void run() {
			try{
				// Starts as an empty list, so a failed query below leaves it empty and the user
				// sees the no-customers message after the error report.
				ArrayList customers = new ArrayList();
				// 1. Select customers...
				String path = "";

				// Layout 1 gives the order form report and any other value the pick-up form.
				ReportEngineNew ren = new ReportEngineNew(
						layout==1?
								reportNameOrderForm:reportNamePickUpForm);

				try {

					// The department, distribution point and sort values are not part of this
					// customer query; they reach the report only as parameters further down.
					Plant plant = (Plant)ProxyAppServer.getInstance().getPlantMgr().genericLoad(ABSSettings.getCurrentBusinessUnit().getPlant().getID(), Plant.class);
					long plantID = plant.getID();

					//now, get the customers:
					customers = ProxyAppServer.getInstance().getCustomerMgr().getCustomersToPrintOrderForm(
							ABSUtil.fromDateToLong(minDeliveryDate),
							selectionOn,
							minDepotCode,maxDepotCode,
							minRouteNo,maxRouteNo,
							minCustomerNo,maxCustomerNo,
							minCommMeth,maxCommMeth,
							languageID,plantID);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}

				if (customers==null || customers.size()==0){
					JOptionPane.showMessageDialog(null, res.getString("msgNoCustomers"),
													res.getString("msgMessage"), JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				Language language = null;
					/** 
					 * first prio: If language translation in use then use the application language
					 */
				if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
						language = ABSSettings.getCurrentLanguage();
						/** 
						 * second prio: If language translation not in use then use plant's language
					 */
					} else
						language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
				// Reloads the chosen language from the server by ID before its code is read as the
				// fallback report language.
				language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
							language.getID(),Language.class);

				// construct report parameters: ---------------------------------------------------
				//
				// a. DoubleParams (customerIDs):

				ArrayList parameters = new ArrayList();

				Customer c;
				long id;
				ReportParam rp;
				// k numbers the rows 1, 2, 3 and so on in the order the query returned the
				// customers.
				int k=1;

				Iterator it = customers.iterator();
				while (it.hasNext()){

					c = (Customer)it.next();
					id = c.getID();
					// Each row carries the customer ID, the delivery date, per-customer values in
					// number fields 1, 2 and 4 and string field 2, and the business unit ID in
					// number field 5.
					rp = new ReportParam(id, k++);

					rp.setDateValue1(minDeliveryDate);

					rp.setNumber1Value(c.getTdcCode());
					rp.setNumber2Value(c.getContractWeeksLeft());
					rp.setNumber4Value(c.getIlnNumber());
					rp.setStringValue2(c.getExtraname1()); 
					rp.setNumber5Value(ABSSettings.getCurrentBusinessUnit().getID());
					
					parameters.add(rp);
				}

                String lang = null;
                // With exactly one customer the report uses that customer's language when the
                // server returns one, and lookup errors are only logged; otherwise, or as a
                // fallback, the language chosen above is used.
                if (customers.size() == 1) {
                   c =(Customer)customers.get(0);
                   long idOneCust = c.getID();  

                   try {
                       Language oneLang = ProxyAppServer.getInstance().getCustomerMgr().getLanguageForCustomer(idOneCust);
		               if (oneLang!=null)
			             lang = oneLang.getCode();    
                   } catch (Exception ex) {
						ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
                   }
                }
                if (lang==null) 
				    lang = language.getCode();
					
				// b. Constant Params :----------        
				// run_id
				long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				ren.setParameter("{?PARAM_REPORT_RUN_ID}",String.valueOf(reportRunID));

                // The plant is loaded again for its name, address and contact data; a null state,
                // street, phone or fax becomes an empty string, and hlpStr is reset before each so
                // no earlier value carries over.
                Plant plant = (Plant)ProxyAppServer.getInstance().getPlantMgr().genericLoad(ABSSettings.getCurrentBusinessUnit().getPlant().getID(), Plant.class);
                String hlpStr;
             	ren.setParameter("{?PARAM_PLANT}",plant.getName());
				ren.setParameter("{?PARAM_PLANT_CITY}",plant.getAddress().getCity());
				ren.setParameter("{?PARAM_PLANT_ZIPCODE}",plant.getAddress().getZipCode());
				hlpStr = "";
				if (plant.getAddress().getState()!=null) hlpStr = plant.getAddress().getState();
                ren.setParameter("{?PARAM_PLANT_STATE}",hlpStr);      
				hlpStr = "";
                ren.setParameter("{?PARAM_MIN_DEPARTMENT}",String.valueOf(minDepartmentCode));      
                ren.setParameter("{?PARAM_MAX_DEPARTMENT}",String.valueOf(maxDepartmentCode));      
                ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}",String.valueOf(minDistribPoint));      
                ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}",String.valueOf(maxDistribPoint));      
ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(lang));      
				// The distribution point ID is always sent as -1; the min and max distribution
				// point values are sent separately above.
				ren.setParameter("{?PARAM_DISTRIBUTIONPOINT_ID}",String.valueOf(String.valueOf(-1)));      
				if (plant.getAddress().getStreet()!=null) hlpStr =plant.getAddress().getStreet(); 
				ren.setParameter("{?PARAM_PLANT_ADDRESS}",hlpStr);      
                hlpStr="";
				if (plant.getPhoneNo()!=null) hlpStr = plant.getPhoneNo();
                ren.setParameter("{?PARAM_PLANT_PHONE}",hlpStr);      
                hlpStr = "";
				if (plant.getFaxNo()!=null) hlpStr = plant.getFaxNo();
				ren.setParameter("{?PARAM_PLANT_FAX}",hlpStr);
                // Booleans are sent as the strings "true" or "false" and the sort order as "0" or
                // "1".
                ren.setParameter("{?PARAM_PAGE_PER_DEPARTMENT}",String.valueOf(pagePerDepartment));      
                ren.setParameter("{?PARAM_SORTORDER}",String.valueOf(SortOrder));      
                ren.setParameter("{?PARAM_PRINTDELIVERYDATE}",String.valueOf(printDeliveryDate));      

				// The preview flag only chooses between printing directly and showing a preview of
				// the same prepared engine.
				if (!preview)
					PrintingEngineManager.getInstance().print(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);
			} catch(Exception e){
				// Any failure in the report steps is reported through ExceptionHandler, after
				// which the thread ends without printing.
				ExceptionHandler.handle(e);
			}
					
        }     
    }

}
