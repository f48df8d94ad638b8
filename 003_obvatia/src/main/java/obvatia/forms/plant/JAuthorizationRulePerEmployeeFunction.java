/*
 * Edits one authorization rule (EmployeeFunctionAuthDef) of an employee function: its start date,
 * order priority category, authorization type with an optional time interval, and a per-currency
 * budget table. mapObjectToScreen takes the parent EmployeeFunction into ef, picks the function's
 * authorization with order type 1 into efa, and fills the widgets. mapScreenToObject writes the
 * widgets and table rows back into the rule and links the rule to efa. create and store persist
 * through the plant manager of ProxyAppServer and use the ef and efa that mapObjectToScreen set.
 * validateObject also asks the server whether a rule with the same start date already exists.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.EmployeeFunctionAuth;
import obvatia.bl.plant.EmployeeFunctionAuthDef;
import obvatia.bl.plant.EmployeeFunctionAuthDefDet;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JAuthorizationRulePerEmployeeFunction extends JABSPresentationObject
{
	protected ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");
	/**
	 * Authorization of ef whose order type is 1, chosen in mapObjectToScreen; mapScreenToObject
	 * attaches it to the rule and create and store persist it.
	 */
	protected EmployeeFunctionAuth efa;
	/**
	 * Parent object cast in mapObjectToScreen; create sends nothing to the server unless its ID is
	 * above 0.
	 */
	protected EmployeeFunction ef;
	
	protected JLabel lblEmployeeFunction;
	protected JABSRedisplayField  txtEmployeeFunction;
	protected JLabel lblApprovalAuthorization;
	protected JABSRedisplayField  txtApprovalAuthorization;
	protected JABSFaddingLabel  titleAuthorizationRule;
	protected JLabel lblStartDate;
	protected JABSDateField dfStartDate;
	protected JLabel lblOrderPriorityCategory;
	protected ABSRBBtnGroup rbPriorityCategory;
	protected JABSOptionsComboBox cmbPriorityCategory;
	protected JLabel lblAuthorizationLevel;
	protected ABSRBBtnGroup rbAuthorizationLevel;
	protected JABSOptionsComboBox cmbTimeInterval;
	protected EmployeeFunctionAuthDefDetTable budgetPerCurrencyTable;
	

	public JAuthorizationRulePerEmployeeFunction()
	{
		super();
		// Starts with an empty rule, so the screen has a current object before any load.
		setCurrentObject( new EmployeeFunctionAuthDef());
	}


    
	protected void initialize()
	{
		res = ABSResourceBundle.getBundle("Employee_Res");
		
		lblEmployeeFunction  = new JLabel();
		lblEmployeeFunction.setText( res.getString("cbEmployeeFunction_Text") );
		lblEmployeeFunction.setName( res.getString("lblEmployeeFunction_Name") );
		
		txtEmployeeFunction = new JABSRedisplayField();
        txtEmployeeFunction.setPreferredSize( ABSGridBagPanel.LONG_2_FIELD );
        
        lblApprovalAuthorization  = new JLabel();
        lblApprovalAuthorization.setText( res.getString("lblApprovalAuthorization") );
        lblApprovalAuthorization.setName( res.getString("lblApprovalAuthorization_Name") );
		
        txtApprovalAuthorization = new JABSRedisplayField();
        txtApprovalAuthorization.setPreferredSize( ABSGridBagPanel.LONG_2_FIELD );
        
        titleAuthorizationRule = new JABSFaddingLabel();
        titleAuthorizationRule.setText( res.getString("titleAuthorizationRule"));
                

        lblStartDate = new JLabel();
        lblStartDate.setText( res.getString("lblStartDate") );
        lblStartDate.setName( res.getString("lblStartDate_Name") );
        
        dfStartDate = new JABSDateField();
        dfStartDate.setNotNull(true);
        dfStartDate.getAccessibleContext().setAccessibleName(res.getString("lblStartDate"));
        lblStartDate.setLabelFor(dfStartDate);
        
        lblOrderPriorityCategory = new JLabel();
        lblOrderPriorityCategory.setText( res.getString("lblOrderPriorityCategory") );
        lblOrderPriorityCategory.setName( res.getString("lblOrderPriorityCategory_Name") );
        
        // Option 1 means all categories and option 2 a specific one; the listener keeps the
        // category combo in step with that choice.
        rbPriorityCategory = ( new PrioCategoryRBBtnGroup() ).createABSRBBtnGroup();
        rbPriorityCategory.addActionListener( new ActionListener()
        {
			public void actionPerformed( ActionEvent e )
			{
				// The combo is usable only for option 2 and never while getMode() returns 3; once
				// disabled it is cleared and no longer required, so validation cannot demand a
				// hidden value.
				cmbPriorityCategory.setEnabled( rbPriorityCategory.getSelectedValue() == 2 && getMode() != 3 );
				if ( !cmbPriorityCategory.isEnabled() )
					cmbPriorityCategory.setSelectedNullItem();
				cmbPriorityCategory.setNotNull( cmbPriorityCategory.isEnabled() );
			}
		});
        // Assigned after the listener is added; the listener reads the field only when an event
        // fires.
        cmbPriorityCategory = (new SpecificPriorityCategoryOptionRBGroup()).createComboBox(false);
        cmbPriorityCategory.setPreferredSize( ABSGridBagPanel.LONG_3_FIELD );
        lblOrderPriorityCategory.setLabelFor(cmbPriorityCategory);
        
        lblAuthorizationLevel = new JLabel();
        lblAuthorizationLevel.setText( res.getString("lblAuthorizationLevel") );
        lblAuthorizationLevel.setName( res.getString("lblAuthorizationLevel_Name") );
        
        // Option 1 is per purchase order and option 2 is per time interval; only option 2 enables
        // the interval combo.
        rbAuthorizationLevel = ( new LevelRBBtnGroup() ).createABSRBBtnGroup();
        rbAuthorizationLevel.addActionListener( new ActionListener()
        {
			public void actionPerformed( ActionEvent e )
			{
				cmbTimeInterval.setEnabled( rbAuthorizationLevel.getSelectedValue() == 2);
				if ( !cmbTimeInterval.isEnabled() )
					cmbTimeInterval.setSelectedNullItem();
				cmbTimeInterval.setNotNull( cmbTimeInterval.isEnabled() );
			}
		});
        // The radio-button model is shown as a combo box, so its six values 1 to 6 become
        // selectable options.
        cmbTimeInterval = (new TimeIntervalOptionRBGroup()).createComboBox(false);
        cmbTimeInterval.setPreferredSize( ABSGridBagPanel.LONG_3_FIELD );
        lblAuthorizationLevel.setLabelFor(cmbTimeInterval);        
        
        // Gets this screen so its table can work with the form; mapObjectToScreen fills it and
        // mapScreenToObject reads its rows back.
        budgetPerCurrencyTable = new EmployeeFunctionAuthDefDetTable(this);
	}

	protected void jbInit()
	{
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		//Setup the GUI layout
		//Labels & fields
		int line = 1;
		// Each row's label goes on the current line and the line advances after that row's last
		// field: employee function on 1, approval on 2, title on 3, start date on 4, priority
		// options on 5 and 6, level options on 7 and 8.
		panel.addComponent(lblEmployeeFunction,line,1,1,1);
		panel.addComponent(txtEmployeeFunction,line++,2,2,1);
		panel.addComponent(lblApprovalAuthorization,line,1,1,1);
		panel.addComponent(txtApprovalAuthorization,line++,2,2,1);
		panel.addFilledComponent(titleAuthorizationRule,line++,1,3,1,2);

		panel.addComponent(lblStartDate,line,1,1,1);
		panel.addComponent(dfStartDate,line++,2,1,1);
		panel.addComponent(lblOrderPriorityCategory,line,1,1,1);
		panel.addComponent(rbPriorityCategory.getRBButton(1),line++,2,1,1);
		// The second option shares its row with its combo in column 3, so the combo sits beside
		// the choice that enables it.
		panel.addComponent(rbPriorityCategory.getRBButton(2),line,2,1,1);
		panel.addComponent(cmbPriorityCategory,line++,3,1,1);
		panel.addComponent(lblAuthorizationLevel,line,1,1,1);
		panel.addComponent(rbAuthorizationLevel.getRBButton(1),line++,2,1,1);
		panel.addComponent(rbAuthorizationLevel.getRBButton(2),line,2,1,1);
		panel.addComponent(cmbTimeInterval,line++,3,1,1);
		
		
		// Final setup
		this.setLayout( new BorderLayout() );
		this.add(panel,BorderLayout.NORTH);
		this.add(budgetPerCurrencyTable,BorderLayout.CENTER);
	}

	/**
	 * With a null object this returns unless in add mode; otherwise every rule field is
	 * overwritten from the widgets.
	 */
	protected void mapScreenToObject( PersistentObject po )
	{
		EmployeeFunctionAuthDef efad = (EmployeeFunctionAuthDef)po;
		if ( efad == null )
		{
			if ( !isAddMode() )
				return;
			efad = new EmployeeFunctionAuthDef();
		}
		
		efad.setEmployeeFunctionAuth(efa);
		efad.setStartDate(dfStartDate.getSQLDate());
		// Option 1 stores category 1; option 2 stores the combo's value, e.g. 3 if that option is
		// selected.
		if ( rbPriorityCategory.getSelectedValue() == 1 )
			efad.setOrderPriorityCategory(1);
		else
			efad.setOrderPriorityCategory(cmbPriorityCategory.getSelectedOption());
		efad.setAuthorizationType(rbAuthorizationLevel.getSelectedValue());
		// A period only means something for per-interval rules; per-order rules store 0.
		if ( rbAuthorizationLevel.getSelectedValue() == 2 )
			efad.setPeriodDefinition( cmbTimeInterval.getSelectedOption());
		else
			efad.setPeriodDefinition(0);
		
		// The table model's row list is attached directly as the rule's detail list.
		ArrayList<EmployeeFunctionAuthDefDet> detList = budgetPerCurrencyTable.getTableModel().getDataArray();
		efad.setEmployeeFunctionAuthDefDetList(detList);

		return;
	}

	protected void mapObjectToScreen( PersistentObject po )
	{
		// Both the parent function and the rule are needed, so nothing is shown until both exist.
		if ( (getParentObject() == null) || (po == null) )
			return;
		EmployeeFunctionAuthDef efad = (EmployeeFunctionAuthDef)po;
		ef = (EmployeeFunction)getParentObject();
		
		// Select the authorization per purchase order
		search:{
			// Scans the function's authorizations and keeps the first with order type 1 in efa;
			// the labelled break stops at that match, and with no match efa keeps its earlier
			// value.
			if ( ef.getEmployeeFunctionAuthorizations() != null && ef.getEmployeeFunctionAuthorizations().size() > 0)
			{
				Iterator<EmployeeFunctionAuth> it = ef.getEmployeeFunctionAuthorizations().iterator();
				EmployeeFunctionAuth efaTemp;
				while ( it.hasNext() )
				{
					efaTemp = it.next();
					if (efaTemp.getOrderType() == 1 )
					{
						efa = efaTemp;
						break search;
					}
				}
			}
		}
		
		txtEmployeeFunction.setText(ef.getCode());
		
		// Levels 0, 1 and 2 map to none, limited and full; any other level leaves the field
		// unchanged.
		switch (efa.getAuthorizationLevel())
		{
		case 0:	txtApprovalAuthorization.setText(res.getString("lblNoAuthorization")); break;
		case 1: txtApprovalAuthorization.setText(res.getString("lblLimitedAuthorization")); break;
		case 2: txtApprovalAuthorization.setText(res.getString("lblFullAuthorization")); break;
		}
		
		dfStartDate.setDate(efad.getStartDate());
		// A category above 1 selects option 2 and shows that value in the combo, e.g. 4 gives
		// option 2 with 4 chosen; category 1 selects option 1 and clears the combo.
		rbPriorityCategory.setSelectedValue( efad.getOrderPriorityCategory() > 1 ? 2 : 1);
		if ( efad.getOrderPriorityCategory() != 1 )
		{
			cmbPriorityCategory.setSelectedOption( efad.getOrderPriorityCategory());
			cmbPriorityCategory.setEnabled( getMode() != 3 );
		}
		else
		{
			cmbPriorityCategory.setEnabled(false);
			cmbPriorityCategory.setSelectedNullItem();
		}
		rbAuthorizationLevel.setSelectedValue(efad.getAuthorizationType());
		
		// Type 1 is per purchase order, so the interval combo is disabled and cleared; any other
		// type shows the stored period.
		if ( efad.getAuthorizationType() == 1 )
		{
			cmbTimeInterval.setEnabled(false);
			cmbTimeInterval.setSelectedNullItem();
		}
		else
		{
			cmbTimeInterval.setSelectedOption(efad.getPeriodDefinition());
			cmbTimeInterval.setEnabled(true);
		}
		
		// The table is filled unless in modify mode with a function not yet saved (ID 0 or below).
		if ( !isModifyMode() || ef.getID() > 0)
			budgetPerCurrencyTable.populate(efad);

		return;
	}
	
	
	public PersistentObject load(long id) throws Exception
	{
		// IDs of 0 or below are treated as unsaved, so nothing is fetched and null is returned.
		if ( id > 0 )
			return ProxyAppServer.getInstance().getPlantMgr().genericLoad(id,EmployeeFunctionAuthDef.class);
		return null;
	}

	public void create() throws Exception 
	{
		EmployeeFunctionAuthDef efad = (EmployeeFunctionAuthDef)currentObject;
		
		// An unsaved parent function means neither the authorization nor the rule is sent.
		if ( ef.getID() > 0 )
		{
			// A negative ID marks efa as not stored yet; the authorization must exist before the
			// rule that refers to it is created.
			if (efa.getID() < 0)
			{
				// Create the authorization if it is not persisted yet
				long id = ProxyAppServer.getInstance().getPlantMgr().genericCreate(efa);
				// The new ID is written through the rule's own authorization reference, which
				// mapScreenToObject set to efa.
				efad.getEmployeeFunctionAuth().setID(id);
			}
			else
				// Update
				ProxyAppServer.getInstance().getPlantMgr().genericUpdate(efa);
				
			// Create EmployeeFunctionAuthDef
			long efadID = ProxyAppServer.getInstance().getPlantMgr().genericCreate(efad);
			// Stores the server-assigned ID on the rule so later calls refer to the saved record.
			efad.setID(efadID);
		}
	}
	
	/**
	 * Only the authorization is updated, and only once it has a positive ID; the passed object is
	 * not sent.
	 */
	public void store(PersistentObject po) throws Exception
	{ 
		// Update
		if ( efa.getID() > 0 )
		{
			ProxyAppServer.getInstance().getPlantMgr().genericUpdate(efa);
		}
	}
	
	public boolean validateObject()
	{
		// Required flags are refreshed from the enabled state first, so super.validateObject asks
		// for a combo value only where the combo can be used.
		cmbTimeInterval.setNotNull( cmbTimeInterval.isEnabled() );
		cmbPriorityCategory.setNotNull( cmbPriorityCategory.isEnabled() );
		boolean result = super.validateObject();
		
		// The start-date check runs only after basic validation passed, a current object exists
		// and getMode() is not 2.
		if ( result && getCurrentObject() != null && getMode() != 2)
			// Check if an authorization rule with the same start date already exists
			try
			{
				// Sends the start date as a long and efa's ID, or -1 when no authorization is set,
				// for the server to compare.
				if ( ProxyAppServer.getInstance().getPlantMgr().existsEFADWithSameStartDate( 
						ABSUtil.fromDateToLong(((EmployeeFunctionAuthDef)getCurrentObject()).getStartDate()) , efa != null ? efa.getID() : -1)  
				)
				{
					JOptionPane.showMessageDialog( this , this.res.getString("msgStartDateAlreadyExists"));
					result = false;
				}
			}
			catch (Exception e)
			{
				// A failing server check is only logged and leaves result as it was.
				ExceptionHandler.handleWithLogOnly( e ,e.getMessage());
			}	
		return result;
	}

	// Radio button options for the order priority category
	protected class PrioCategoryRBBtnGroup extends ABSRBBtnGroupModel
	{
		/**
		 * Value 1 is all categories and 2 a specific category; mapObjectToScreen and
		 * mapScreenToObject rely on these two values.
		 */
		PrioCategoryRBBtnGroup()
		{
			super();
			optionValues = new int[2];
			optionText = new String[2];
			
			optionValues[0] = 1;
			optionText[0] = res.getString("lblAllCategories");
			
			optionValues[1] = 2;
			optionText[1] = res.getString("lblSpecificCategory");
		}
	}
	protected class LevelRBBtnGroup extends ABSRBBtnGroupModel
	{
		/**
		 * Value 1 is per purchase order and 2 per time interval; the rule's authorization type
		 * takes these values directly.
		 */
		LevelRBBtnGroup()
		{
			super();
			optionValues = new int[2];
			optionText = new String[2];
			
			optionValues[0] = 1;
			optionText[0] = res.getString("lblPerPurchaseOrder");
			
			optionValues[1] = 2;
			optionText[1] = res.getString("lblTimeInterval");
		}
	}
	
	/**
	 * 
	 * Class used to display the time interval values as radio buttons
	 *
	 */
    public class TimeIntervalOptionRBGroup extends ABSRBBtnGroupModel
    {
        /** Creates a new instance of TimeIntervalOptionRBGroup */
    	public TimeIntervalOptionRBGroup()
        {
            super();
            // Values 1 to 6 are day, week, month, quarter, half year and year; the chosen one is
            // stored as the rule's period definition.
            optionValues=new int[6];
            optionText=new String[6];
            // Radio button description
            // Day
            optionValues[0]=1;
            optionText[0]= res.getString("periodDefinitionDay");
           
            // Week
            optionValues[1]=2;
            optionText[1]= res.getString("periodDefinitionWeek");
            
            // Month
            optionValues[2]=3;
            optionText[2]= res.getString("periodDefinitionMonth");
            
            // Three Month
            optionValues[3]=4;
            optionText[3]= res.getString("periodDefinitionQuarter");
            
            // Six Months
            optionValues[4]=5;
            optionText[4]= res.getString("periodDefinitionHalfYear");
            
            // Year
            optionValues[5]=6;
            optionText[5]= res.getString("periodDefinitionYear");
        } 
    }
}
