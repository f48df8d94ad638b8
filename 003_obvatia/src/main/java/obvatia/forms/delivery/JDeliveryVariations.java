/*
 * A data-entry screen where the user picks a customer, one of its departments and a distribution
 * point, then edits the packing-note and delivery-note remarks, their end dates and a child table
 * of product variations. Choosing a customer refreshes the department combo. Choosing a department
 * refreshes the distribution point combo and asks the parent form to act as if Enter was pressed.
 * Data goes from load into mapObjectToScreen, and back through mapScreenToObject and store. Remark
 * text and dates are cached in fields so that remarks read from the screen can be put back onto a
 * freshly loaded object. A server setting can add a plant check on the chosen point's standard
 * delivery.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.plant.PlantDepartment;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.sql.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JDeliveryVariations extends JABSPresentationObject {
	ABSResourceBundle res1;
	JLabel lblCustomer;
	public JABSCustomerSearchField srfCustomer;
	JLabel lblDepartment;
	
	DepartmentComboBox cmbDepartment;
	JLabel lblDistributionPoint;
	DistributionPointComboBox cmbDistributionPoint;
	JLabel lblRemarkPack;
	JABSStringTextField txtRemarkPack;
	JLabel lblRemarkDeliv;
	JABSStringTextField txtRemarkDeliv;
	RemarkField efRemarkDeliv;
	RemarkField efRemarkPack;
	JLabel lblEndDate;
	JABSDateField txtEndDatePack;
	JABSDateField txtEndDateDeliv;
	DeliveryVariationsChildTable productsTable; 

	JLabel lblEndDatePack;
	JLabel lblEndDateDeliv;
	
	Customer customer;
	Department department;
	/**
	 * Read from the DELVARPACKINGDEPTCHECK setting in jbInit and left at 0 if the read fails. 1
	 * shows a warning and continues, 2 shows an error and cancels, and any other value skips the
	 * check.
	 */
	int settingDelVarPackingDeptCheck;
	
	/**
	 * While true, mapObjectToScreen returns at once without touching the screen; load sets it back
	 * to false.
	 */
	boolean fromGeneratePN;

	/**
	 * The four remark caches hold the values from the last load or mapScreenToObject, so the next
	 * mapScreenToObject can compare against them.
	 */
	String remarkPackTxt;
	String remarkDelivTxt;
	Date remarkPackDate;
	Date remarkDelivDate;
	/**
	 * Set by mapScreenToObject when a cached remark text differs from the object's text. It makes
	 * mapObjectToScreen write the cached remarks onto the object; load and store clear it.
	 */
	boolean remarkChanged;;
    /**
     * True while mapObjectToScreen fills the fields, so propertyChange does not mark the screen as
     * changed.
     */
    boolean comesFromMapObjectToScreen;
    /**
     * Set in jbInit from the INTERNALCALC module check for the current plant; buFilter uses it to
     * add a customer filter.
     */
    private boolean hasInternalCalcAndOverallUniqueID;
    /**
	 *  the processing BU passed to the child table
	 */
	private long processingBuID;
    
    /**
	 *  the internal BU passed to the child table
	 */
	private long internalBuID;
    
    // the distribution point currently mapped to the screen
	private DistributionPoint currentDistributionPoint;
	// used to avoid showing the check msg when no change in distributionPoint
	private long lastDistributionPointID;

	
	/**
	 * Starts with an empty DistributionPoint as the current object.
	 */
	public JDeliveryVariations() {
		setCurrentObject(new DistributionPoint());
	}
	
	/**
	 * The two BU IDs are handed to the child table when jbInit builds it.
	 */
	public JDeliveryVariations(long processingBuID,long internalBuID) {
		this();
		this.processingBuID=processingBuID;
		this.internalBuID=internalBuID;
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#create()
	 */
	public void create() throws Exception {
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#load(long)
	 */
	public PersistentObject load(long id) throws Exception {
		// Both flags are reset so that a freshly loaded point maps to the screen in full, with no
		// stale remarks restored.
		fromGeneratePN=false;
        	remarkChanged=false;
		DistributionPoint dp = 
			(DistributionPoint) ProxyAppServer.getInstance()
				.getCustomerMgr().genericLoad(id, DistributionPoint.class);
		
		// The loaded remarks become the baseline that the next mapScreenToObject compares against.
		remarkPackTxt=dp.getRemarkOnPackingNote();
		remarkDelivTxt=dp.getRemarkOnDeliveryNote();
		remarkPackDate=dp.getPackRemarkEndDate();
		remarkDelivDate=dp.getDeliverRemarkEndDate();
		return dp;
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#remove()
	 */
	public void remove() throws Exception {
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#store()
	 */
	public void store() throws Exception {
		// The point itself is updated before the child table saves its rows.
		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
		remarkChanged=false; //the remarks have just been stored
		productsTable.actionSave();
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#getFocusedComponent(int)
	 */
	public JComponent getFocusedComponent(int mode) {
		// Mode 2 puts focus on the packing remark; every other mode focuses the customer search.
		switch(mode) {
			case 2 :
				return efRemarkPack;
			default :
				return srfCustomer;
		}
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
	 */
	protected void mapScreenToObject(PersistentObject po) {
		// Null objects are ignored; otherwise the screen's customer is attached to the selected
		// department, and that department to the point.
		DistributionPoint dp = (DistributionPoint)po;
		if(dp==null) return;
		customer = (Customer) srfCustomer.getPersistentObject();
		department = (Department) cmbDepartment.getSelectedItem();
		
		if (department!=null)department.setCustomer(customer);
		dp.setDepartment(department);

		// The point takes the ID of the point selected in the combo, so the update targets that
		// record.
		if (cmbDistributionPoint.getSelectedItem()!=null)dp.setID(((DistributionPoint) cmbDistributionPoint.getSelectedItem()).getID());
		remarkChanged=false; //reinitialize
		
    		// The comparison runs before the screen values are written. Example: cached packing
    		// text "A" while the object holds "B" sets remarkChanged; a null cache never sets it.
    		if ((remarkPackTxt!=null && !remarkPackTxt.equals(dp.getRemarkOnPackingNote())) || (remarkDelivTxt!=null && !remarkDelivTxt.equals(dp.getRemarkOnDeliveryNote()))) remarkChanged=true;		
			// Each remark and end date is copied from its field, and the caches are then updated
			// to the values just written.
			dp.setPackRemarkEndDate(this.txtEndDatePack.getSQLDate());
    		dp.setRemarkOnPackingNote(this.efRemarkPack.getText());
    		remarkPackTxt=dp.getRemarkOnPackingNote();
    		remarkPackDate=dp.getPackRemarkEndDate();
    		
    		dp.setDeliverRemarkEndDate(this.txtEndDateDeliv.getSQLDate());
    		dp.setRemarkOnDeliveryNote(this.efRemarkDeliv.getText());
    		remarkDelivTxt=dp.getRemarkOnDeliveryNote();
    		remarkDelivDate=dp.getDeliverRemarkEndDate();
    		//current values are kept to compare next time with them
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(obvatia.bl.PersistentObject)
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		// Remarks set from outside (such as by redisplayRemarks) are left as they are while
		// fromGeneratePN is true.
		if(fromGeneratePN){
			return;
        	}
		comesFromMapObjectToScreen=true;
		DistributionPoint dp = (DistributionPoint) po;
		currentDistributionPoint=dp;
		
		// Only a stored point (ID > 0) is shown; anything else clears the customer, department and
		// product table.
		if (dp != null && dp.getID() > 0) { 
			// Re-attaches the customer and department chosen on the screen, since a freshly loaded
			// point may not carry them.
			if (customer!=null && department!=null){
				department.setCustomer(customer);
				dp.setDepartment(department);
			}
			
			// The plant check runs only with setting 1 or 2, when the point has a standard
			// delivery, and when the selected point differs from the last one checked.
			if(settingDelVarPackingDeptCheck==1 || settingDelVarPackingDeptCheck==2){
				if(currentDistributionPoint.getStandardDeliveryID()>0){
					DistributionPoint selectedDistributionPoint=(DistributionPoint)cmbDistributionPoint.getSelectedItem();
					if(selectedDistributionPoint!=null && lastDistributionPointID!=selectedDistributionPoint.getID()){
						PlantDepartment selectedPlantDepartment= ABSSettings.getWorkstationSettings().getPlantDepartment();
						DistributionPoint currentDistributionPoint = null;
						PlantDepartment currentPlantDepartment =null;
							try{
								// If loading the standard delivery fails, the handler reports it
								// and both locals stay null, so the condition below is false.
								StandardDelivery currentStandardDelivery = (StandardDelivery)ProxyAppServer.getInstance().getContractMgr()
								.genericLoad(selectedDistributionPoint.getStandardDeliveryID(),StandardDelivery.class);
								currentDistributionPoint=currentStandardDelivery.getDistributionPoint();
								currentPlantDepartment=currentStandardDelivery.getPlantDepartment();
							}catch(Exception ex){
								ExceptionHandler.handle(ex);
							}
							// All three must hold: the standard delivery's point is the selected
							// one, its plant department is the workstation's, and that
							// department's plant is not the current business unit's plant.
							if((currentDistributionPoint!=null  && selectedDistributionPoint!=null && currentDistributionPoint.getID()==selectedDistributionPoint.getID())
									&&(currentPlantDepartment!=null  && selectedPlantDepartment!=null && currentPlantDepartment.getID()==selectedPlantDepartment.getID())
									&&selectedPlantDepartment.getPlant().getID()!=ABSSettings.getCurrentBusinessUnit().getPlant().getID()){
								// Remembering the point stops the same message from repeating on
								// the next mapping of that point.
								lastDistributionPointID=selectedDistributionPoint.getID();
								// With setting 2, shows an error, clears every selection, field
								// and the table, re-enables the customer search and cancels the
								// parent form. With setting 1, it only warns and mapping goes on.
								if(settingDelVarPackingDeptCheck!=1){
									JOptionPane.showMessageDialog(
										getParent(), res1.getString("msgDistributionPointWarning")+" "+ABSSettings.getCurrentBusinessUnit().getPlant().getName(),
										res1.getString("Error")                                     ,JOptionPane.ERROR_MESSAGE);
									cmbDistributionPoint.setSelectedItem(null);
									cmbDistributionPoint.refresh (0,true,false );
									cmbDepartment.refreshConsiderAllocationMethodAndDeliveryDays(0,true,true,true);
									productsTable.refreshToolbar(false);
									productsTable.clearTable();
									clearAllFields();
									// Reset to -1 so that selecting the same point again repeats
									// the check.
									lastDistributionPointID=-1;
									srfCustomer.setEnabled(true);
									getParentDataEntryForm().actionCancel();
									return;
								}else{
									JOptionPane.showMessageDialog(
									        getParent(), res1.getString("msgDistributionPointWarning")+" "+ABSSettings.getCurrentBusinessUnit().getPlant().getName(),
									        res1.getString("Warning"),JOptionPane.WARNING_MESSAGE);
								}
							
						}
					}
				}

			}
			
			// Restores the remark values cached by mapScreenToObject, so edits made before a
			// reload are not lost.
			if(remarkChanged) {
				dp.setRemarkOnPackingNote(remarkPackTxt);
				dp.setPackRemarkEndDate(remarkPackDate);
				dp.setRemarkOnDeliveryNote(remarkDelivTxt);
				dp.setDeliverRemarkEndDate(remarkDelivDate);
			}
            efRemarkPack.setText(dp.getRemarkOnPackingNote());
            efRemarkPack.setToolTipText(ABSUtil.prepareToolTipText(dp.getRemarkOnPackingNote()));
			efRemarkPack.moveCaretAtTheBeginningNoSelectedText();
            
			// Each remark field also receives the point itself, not only its text.
			efRemarkPack.setDistributionPoint(dp);
            
            efRemarkDeliv.setText(dp.getRemarkOnDeliveryNote());
			efRemarkDeliv.moveCaretAtTheBeginningNoSelectedText();
            efRemarkDeliv.setToolTipText(ABSUtil.prepareToolTipText(dp.getRemarkOnDeliveryNote()));
			efRemarkDeliv.setDistributionPoint(dp);
            
			txtEndDatePack.setDate(dp.getPackRemarkEndDate());
			txtEndDateDeliv.setDate(dp.getDeliverRemarkEndDate());
			efRemarkPack.setEnabled(true);
			efRemarkDeliv.setEnabled(true);
			// The product table is filled for this point's ID and the current customer.
			productsTable.setCustomer(customer);
			productsTable.populate(dp.getID());
			comesFromMapObjectToScreen=false;
		}
		else{
			customer = null;
			department = null;
			productsTable.clearTable();
		}
	}
	
	/**
	 * Limits customer search to the processed or default BU; with the INTERNALCALC module it also
	 * filters on internal processing activities of the current BU.
	 */
	protected void buFilter(){
		srfCustomer.setFilterForProcessedOrDefaultBU(true);
		if(hasInternalCalcAndOverallUniqueID)
			srfCustomer.setFilterCustomerActivitiesInternalProcessingCurrentBU(true);  
	}
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#jbInit()
	 */
	protected void jbInit() {
		// The settings are read before the widgets are built, because buFilter and the customer
		// search depend on them.
		res1 = ABSResourceBundle.getBundle("DeliveryVariations_Res");
		//read module register
		settingDelVarPackingDeptCheck=0;
		
    		try {
			settingDelVarPackingDeptCheck = ProxyAppServer.getInstance().getIntegerSettingValue("DELVARPACKINGDEPTCHECK");
		} catch (Exception e) {
            		ExceptionHandler.handle(e);
		}
		try {
			// If the module check fails, the flag keeps its default of false.
			hasInternalCalcAndOverallUniqueID =ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"INTERNALCALC");
        } catch (Exception e) {
			ExceptionHandler.handle(e);
		}
			
    	lblCustomer = new JLabel();
		lblCustomer.setText(res1.getString("lblCustomer_Text"));
		// In inquiry mode, a request to disable the customer search is turned into enabling it.
		srfCustomer = new JABSCustomerSearchField (){
			public void setEnabled(boolean flag) {
				// the customer field stays enabled in inquiry mode
				if (!flag && JDeliveryVariations.this.isInquiryMode())
					super.setEnabled (true);
				else
					super.setEnabled (flag);
			}
		};
        	
 		srfCustomer.setFilterForActive(true);
 		buFilter();
 		srfCustomer.setNotNull(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);		
		lblCustomer.setLabelFor(srfCustomer);
		// A selection passes true, so the search field is re-enabled after the department chain
		// runs.
		srfCustomer.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				actionCustomerSelected(true);
			} 
		});
		srfCustomer.setRememberLastCustomer(true);
		srfCustomer.setEnableFieldOnClose(false);
		srfCustomer.setShowInstructions(true, this.getParentFrame(),true,"DeliveryVariations");
		lblDepartment = new JLabel();
		lblDepartment.setText(res1.getString("lblDepartment_Text"));

		cmbDepartment = DepartmentComboBox.createComboBox();
		cmbDepartment.setNotNull(true);
		cmbDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDepartment.setLabelFor(cmbDepartment);
		cmbDepartment.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				actionDepartmentSelected();
			} 
		});
		lblDistributionPoint=new JLabel();
		lblDistributionPoint.setText(res1.getString("lblConsumptionPoint_Text"));
		cmbDistributionPoint=DistributionPointComboBox.createComboBox();
		cmbDistributionPoint.setNotNull(true);
		cmbDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbDistributionPoint.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
			}
		});
		lblDistributionPoint.setLabelFor(cmbDistributionPoint);


        lblRemarkPack = new JLabel();
		lblRemarkPack.setText(res1.getString("lblRemarkPack_Text"));

		lblRemarkDeliv = new JLabel();
		lblRemarkDeliv.setText(res1.getString("lblRemarkDeliv_Text"));

		// Each RemarkField gets this screen and its note type; it is linked to its end-date field
		// further down.
		efRemarkPack = new RemarkField(this,RemarkField.TYPE_PACKINGNOTE);
		efRemarkPack.setNotNull(false);
		efRemarkPack.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblRemarkPack.setLabelFor(efRemarkPack);

		efRemarkDeliv = new RemarkField(this,RemarkField.TYPE_DELIVERYNOTE);
		efRemarkDeliv.setNotNull(false);
		efRemarkDeliv.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblRemarkDeliv.setLabelFor(efRemarkDeliv);
		lblEndDate = new JLabel();
		lblEndDate.setText(res1.getString("lblEndDate_Text"));
        txtEndDatePack = new JABSDateField();
        txtEndDatePack.setNotNull(true);
        // Both end-date fields start disabled.
        txtEndDatePack.setEndDateField();
        txtEndDatePack.setEnabled(false);
        txtEndDateDeliv = new JABSDateField();
        
        txtEndDateDeliv.setNotNull(true);

        txtEndDateDeliv.setEndDateField();
		
        txtEndDateDeliv.setEnabled(false);
        
        lblEndDatePack = new JLabel();
        lblEndDatePack.setText(res1.getString("lblEndDatePack_Text"));
        lblEndDatePack.setLabelFor(txtEndDatePack);
        
        lblEndDateDeliv = new JLabel();
        lblEndDateDeliv.setText(res1.getString("lblEndDateDeliv_Text"));
        lblEndDateDeliv.setLabelFor(txtEndDateDeliv);
        
        efRemarkPack.setDateField(txtEndDatePack);
        efRemarkDeliv.setDateField(txtEndDateDeliv);		
        
		// The child table gets the BU IDs and the ORS flag, which is always false in this class.
		productsTable = new DeliveryVariationsChildTable(this,getProcessingBuID(),getInternalBuID(),isCalledfromORS()); 
		ABSGridBagPanel panel = new ABSGridBagPanel();
		
		
		// Three selector rows with the end-date header in column 5, then two remark rows each with
		// its date field, then the product table filling row 6.
		panel.addComponent		(lblCustomer,1,1);
		panel.addComponent		(srfCustomer,1,2,2,1);

		panel.addComponent		(lblDepartment,2,1);
		panel.addComponent		(cmbDepartment,2,2,2,1);

		panel.addComponent		(lblDistributionPoint,3,1);
		panel.addComponent		(cmbDistributionPoint,3,2,2,1);

		
        panel.addComponent		(lblEndDate,3,5);

        panel.addComponent		(lblRemarkPack,4,1);
		panel.addComponent		(efRemarkPack,4,2,2,1);
		panel.addComponent		(txtEndDatePack,4,5,1,1);

		
		panel.addComponent		(lblRemarkDeliv,5,1);
		panel.addComponent		(efRemarkDeliv,5,2,2,1);
		panel.addComponent		(txtEndDateDeliv,5,5,1,1);

				panel.addFilledComponent(productsTable,6,1,5,7,1);
				productsTable.setPreferredSize(new Dimension(600,300));

		
		this.setLayout(new BorderLayout());
		this.add(panel,BorderLayout.CENTER);
	}

    /**
     * -1 stands for no selection; the two action handlers use these IDs to skip repeated events
     * for the same item.
     */
    private long prevCustomerId = -1;
    private long prevDepartmentId = -1;
    
	/**
	 * Does nothing if the customer ID (-1 for none) matches the last one. Otherwise it reloads
	 * departments (ID 0 when there is no customer), reselects the stored department and runs the
	 * department handler.
	 */
	public void actionCustomerSelected(boolean enabledCust){
        Customer cust = srfCustomer.getSelectedCustomer();
        
        if(prevCustomerId == (cust==null?-1:cust.getID())) 
            return;
        prevCustomerId = (cust==null?-1:cust.getID());
        
        if (cust==null) {
            cmbDepartment.refreshConsiderAllocationMethodAndDeliveryDays(0, true,true,true);
        } else {
        	customer = srfCustomer.getSelectedCustomer();
		    cmbDepartment.refreshConsiderAllocationMethodAndDeliveryDays( srfCustomer.getSelectedCustomer().getID(),true,true,true);
        }
		cmbDepartment.setSelectedItem(department);
		actionDepartmentSelected();
		// In mode 2, a missing department or distribution point switches the parent form to mode
		// 3.
		if (getMode()==2){
			if (cmbDepartment.getSelectedItem()==null || cmbDistributionPoint.getSelectedItem()==null)
		((JDataEntryPanel)getParentDataEntryForm()).setMode (3);
		}
		srfCustomer.setEnabled(enabledCust);
	}
    
	/**
	 * Skips repeated events for the same department ID, where -1 means none. A cleared department
	 * empties the point combo by refreshing it with ID 0.
	 */
	public void actionDepartmentSelected(){
        Department dep = (Department) cmbDepartment.getSelectedItem();
        
        if(prevDepartmentId == (dep==null?-1:dep.getID())) 
            return;
        prevDepartmentId = (dep==null?-1:dep.getID());
        
        if (dep==null) {
            cmbDistributionPoint.refresh(0,true,false);
        }
		
		// Points are reloaded only when the selection differs from the stored department, which
		// then takes the new value.
		if (cmbDepartment.getSelectedItem()!=null && 
				(department == null || !department.equals((Department) cmbDepartment.getSelectedItem()))){
			department = (Department) cmbDepartment.getSelectedItem();
		cmbDistributionPoint.refresh (((Department)cmbDepartment.getSelectedItem()).getID(),true,false );
		}
		// A lone distribution point is selected automatically.
		if(cmbDistributionPoint.getModel().getSize()==1) cmbDistributionPoint.setSelectedIndex(0);
		// The parent is cast to DeliveryVariationsForm and told Enter was pressed, which drives
		// loading for the current selection.
		if (this.getParentDataEntryForm()!=null)
			((DeliveryVariationsForm) this.getParentDataEntryForm()).actionEnterPressed();
	}
	
	public void actionDistributionPointSelected(){
		if (this.getParentDataEntryForm()!=null)
			((DeliveryVariationsForm) this.getParentDataEntryForm()).actionEnterPressed();
	}

	/**
	 * Events from the three selectors, or any event during mapObjectToScreen, are ignored. A
	 * "text" or "selectedItem" event marks the screen as changed, and every other event only
	 * refreshes the table toolbar.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getSource() == srfCustomer || evt.getSource() == cmbDepartment || evt.getSource() == cmbDistributionPoint 
			|| comesFromMapObjectToScreen ){
			return; 
		}
		else
			if(evt.getPropertyName() == "text" 
				|| evt.getPropertyName() == "selectedItem" ){
					setSomethingChanged(true);
					productsTable.refreshToolbar();
			} else 
				productsTable.refreshToolbar();
	}

	/**
	 * New rows in the product table also count as unsaved changes.
	 */
	public boolean isSomethingChanged() {
		return (  super.isSomethingChanged() || productsTable.areNewRowsInTable() );
	}

	/**
	 * Requests to enable or disable the screen take effect only at access level 1; all other
	 * levels ignore them.
	 */
	public void setEnabled(boolean flag){
	 	if(this.getAccessLevel()==1)
		        super.setEnabled(flag);
	}
   
 	/**
 	 * Null does nothing. The object's values are read before any field is touched, so field
 	 * listeners cannot change them midway.
 	 */
 	public void redisplayRemarks(DistributionPoint dp ) {		
		if (dp==null) return;
		java.util.Date packRemarkEndDate_save=dp.getPackRemarkEndDate();
		java.util.Date delivRemarkEndDate_save=dp.getDeliverRemarkEndDate();
		String packingRemark=dp.getRemarkOnPackingNote();
        	String deliveryRemark=dp.getRemarkOnDeliveryNote();
        	efRemarkPack.setToolTipText(ABSUtil.prepareToolTipText(dp.getRemarkOnPackingNote()));
        	efRemarkPack.moveCaretAtTheBeginningNoSelectedText();
        
        	efRemarkDeliv.setToolTipText(ABSUtil.prepareToolTipText(dp.getRemarkOnDeliveryNote()));
        	efRemarkDeliv.moveCaretAtTheBeginningNoSelectedText();
        
        	efRemarkPack.setText(packingRemark);
        	efRemarkDeliv.setText(deliveryRemark);

		// An end date is overwritten only when the object holds a non-null date that differs from
		// the field's date.
		if(packRemarkEndDate_save!=null && !packRemarkEndDate_save.equals(txtEndDatePack.getSQLDate())) 
			txtEndDatePack.setDate(packRemarkEndDate_save);
		if(delivRemarkEndDate_save!=null && !delivRemarkEndDate_save.equals(txtEndDateDeliv.getSQLDate())) 
			txtEndDateDeliv.setDate(delivRemarkEndDate_save);	
	}

	public void setFromGeneratePN(boolean fromGeneratePN) {
		this.fromGeneratePN = fromGeneratePN;
	}

	public boolean isFromGeneratePN() {
		return fromGeneratePN;
	}

	public void setRemarkChanged(boolean remarkChanged) {
		this.remarkChanged = remarkChanged;
	}

	public boolean isRemarkChanged() {
		return remarkChanged;
	}

    public void setProcessingBuID(long procBuID) {
        this.processingBuID = procBuID;
    }
    public long getProcessingBuID() {
        return processingBuID;
    }
    public void setInternalBuID(long internalBuID) {
        
        this.internalBuID = internalBuID;
        
    }
    public long getInternalBuID() {
        return internalBuID;
    }
    
    public boolean isCalledfromORS(){
        return false;
    }
}
