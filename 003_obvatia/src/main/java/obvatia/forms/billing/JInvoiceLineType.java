/*
 * Provides the Swing maintenance form for a single InvoiceLineType record, loaded, stored, created
 * and removed through the billing manager of ProxyAppServer. jbInit calls initialize, which reads
 * system settings and module flags and then builds the widgets; jbInit then lays them out.
 * mapObjectToScreen copies the record into the widgets and decides which ones may be edited from
 * the line type, access level and settings, and mapScreenToObject copies them back. Listeners on
 * the tax type and tax group keep the tax-group and turnover-group combos consistent while
 * editing, and validateObject can refuse a tax-group change that the server reports would affect
 * customers.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.EDIFactNumber;
import obvatia.bl.plant.BusinessUnit;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

public class JInvoiceLineType extends JABSPresentationObject 
{
    ABSResourceBundle res;
    private JLabel lblType;
    private JABSRedisplayField txtType;
    private JLabel lblFactoryDescription;
    private JABSRedisplayField txtFactoryDescription;
    private JLabel lblDescription;
    private JABSDescriptionField txtDescription;
    private JABSCheckBox cbIncludeInMinimumCalc;
 
    private JABSCheckBox cbIncludePOCheck;
    
    
    private JTabbedPane tab;
    private JABSDescriptionsGrid descriptionsGrid;

    private JLabel lblTaxGroup;
    private TaxGroupComboBox cmbTaxGroup;

    private JLabel lblTurnoverGroup;
    private TurnoverGroupComboBox cmbTurnoverGroup;
    /**
     * Read once from the USETURNOVERGROUP setting in initialize; when false, cmbTurnoverGroup and
     * its label are never created, so every use of them is guarded by this flag or a null check.
     */
    private boolean useTurnoverGroup;
    /**
     * Tax group ID for which the turnover combo was last refreshed; -2 differs from the 0 and -1
     * markers that refreshTurnoverGroupCombo stores, so the first call always refreshes.
     */
    long lastTaxGroup = -2;
    
    private boolean taxDefinitionUS;
    
    protected SpecialChargeChildTable specialChargesTable;
    JLabel lblTaxType;
    ABSRBBtnGroup rbTaxType;
    
    JLabel lblSuppressPrinting;
    ABSRBBtnGroup rbSuppressPrinting;

	private JLabel lblEAN;
	private JABSRedisplayField txtILNNumber;
	private JABSStringTextField dfEANNumber;
	protected JABSRedisplayField dfCheckDigit;
	private BusinessUnit bu;
	/**
	 * Tax group as loaded by mapObjectToScreen, compared in validateObject to detect a change.
	 */
	private TaxGroup oldTaxGroup;
	private long invoiceLineTypeID;
	boolean hasTrade;
	/**
	 * Integer setting ALLOWDEFMISCTURNOVERGRP, 0 when it cannot be read; the value 1 unlocks the
	 * tax and turnover group combos for type 15.
	 */
	private int allowDefMiscTurnoverGrp;
	private InvoiceLineSubTypeTable subTypeTable;
	InvoiceLineType invoicelinetype;
   
    private boolean hasContractPo;
    
    
    /**
     * If the full business unit cannot be fetched from the server, the one cached in ABSSettings
     * is used, so bu is not left null for the ILN and check-digit code.
     */
    public JInvoiceLineType() 
    {
    	try {
			bu = (BusinessUnit) ProxyAppServer.getInstance().getPlantMgr().getBusinessUnitInfo(ABSSettings.getCurrentBusinessUnit().getID());
		} catch (Exception ex) {
			bu = ABSSettings.getCurrentBusinessUnit();
			ExceptionHandler.handleWithLogOnly(ex, "");
		}
		
		hasTrade = false;
    	try {
			hasTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRADE");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		
		setCurrentObject( new InvoiceLineType() );
    }
    
    /**
     * Asks the server on every call and treats any exception as the module being absent;
     * initialize and jbInit both call it, so the listener setup and the layout depend on the same
     * answer.
     */
    public boolean hasEdiFakt()
    {
    	try{
    		return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EDIFAKT");
    	} catch(Exception ex) {
    		return false;
    	}
    }
 
    /**
     * A null object leaves every widget as it is.
     */
    protected void mapObjectToScreen( PersistentObject po )
    {
    	if( po == null )
			return;
		
		invoicelinetype = (InvoiceLineType)po;
		txtType.setText(""+invoicelinetype.getType());
		txtFactoryDescription.setText(invoicelinetype.getFactoryDescription());
		cbIncludeInMinimumCalc.setSelected(invoicelinetype.isIncludeInMinimumCalc());
		// Editable only for types other than 16, 17, 18 and 29, and only when the access level is
		// not 1, the level the other checks in this form also use to lock editing.
		cbIncludeInMinimumCalc.setEnabled(invoicelinetype.getType()!=17 && invoicelinetype.getType()!=29 && invoicelinetype.getType()!=16 && invoicelinetype.getType()!=18 && getAccessLevel()!=1);
		txtDescription.setDescriptionObject(invoicelinetype.getDescription(ABSSettings.getCurrentLanguage()));
		if(descriptionsGrid != null)
		{
			ArrayList foreignDesc = (ArrayList)invoicelinetype.getForeignDescriptions(ABSSettings.getCurrentLanguage());
			descriptionsGrid.setAllDescriptions(foreignDesc);
		}
		// The tax type radio group uses option values 1 to 4 while the stored tax type is 0 to 3,
		// hence the +1; for example a stored tax type of 2 selects option value 3, labelled Rent.
		// Type 18 is forced to value 1 and locked.
		if(taxDefinitionUS) {
			if(invoicelinetype.getType() == 18) {
				rbTaxType.setSelectedValue(1);
				rbTaxType.setEnabled(false);
			} else {
				rbTaxType.setSelectedValue(invoicelinetype.getTaxType() + 1 );
				rbTaxType.setEnabled( getAccessLevel() != 1 );
			}
		}
		rbSuppressPrinting.setSelectedValue(invoicelinetype.getSuppressPrinting());

		// The tax group is set before the turnover group below because the tax-group listener
		// refreshes the turnover combo and, outside US tax definition, clears its selection.
		cmbTaxGroup.setSelectedItem(invoicelinetype.getTaxGroup());
		oldTaxGroup = invoicelinetype.getTaxGroup();
		invoiceLineTypeID = invoicelinetype.getID();
		// && binds tighter than ||, so type 15 with allowDefMiscTurnoverGrp equal to 1 enables the
		// combo even at access level 1; otherwise types 14, 15, 18 and 29 stay disabled.
		boolean enableTG = getAccessLevel() != 1 && invoicelinetype.getType() != 14
	                && invoicelinetype.getType() != 15 && invoicelinetype.getType() != 18 && invoicelinetype.getType() != 29 ||
	                invoicelinetype.getType() == 15 && allowDefMiscTurnoverGrp == 1;
		// Under US tax definition the combo is also locked when it has no entries, when the tax
		// type is 0, or for types 1 to 5, 7 and 16.
		if(taxDefinitionUS && (cmbTaxGroup.getItemCount() == 0 || invoicelinetype.getTaxType() == 0 || 
				(invoicelinetype.getType() >= 1 && invoicelinetype.getType() <= 5) ||
					invoicelinetype.getType() == 7 || invoicelinetype.getType() == 16) )
			enableTG = false;
		cmbTaxGroup.setEnabled(enableTG);
		// The required flag follows the enabled flag so that a locked, empty combo does not fail
		// validation.
		cmbTaxGroup.setNotNull(enableTG);
		
		if(useTurnoverGroup)
		{
			cmbTurnoverGroup.setSelectedItem(invoicelinetype.getTurnoverGroup());
			// Enabled when the record allows its own turnover group (except types 15 and 18, and
			// not at access level 1), for types 5 and 16 when the TRADE module is present, or for
			// type 15 when allowDefMiscTurnoverGrp is 1.
			boolean enableTurnoverGroup = ( ( (invoicelinetype.isDefineTurnoverGroup() && getAccessLevel() != 1 && invoicelinetype.getType() != 15 &&
					invoicelinetype.getType() != 18) ||
					(hasTrade && (invoicelinetype.getType() == 5 || invoicelinetype.getType() == 16)) ||
					(invoicelinetype.getType() == 15 && allowDefMiscTurnoverGrp == 1) ) );
			cmbTurnoverGroup.setEnabled(enableTurnoverGroup);
			cmbTurnoverGroup.setNotNull(enableTurnoverGroup);
		}

		specialChargesTable.getTableModel().setDataArray(invoicelinetype.getSpecialCharges());
		
		subTypeTable.getTableModel().setDataArray(invoicelinetype.getSubType());
		
		// disable table for special invoiceLineTypes that are not allowed to have subLines 
		boolean canDefineSpecialCharges = invoicelinetype.isDefineSpecialCharge();
		
		// A type 16 line may carry at most one special charge: once one exists, adding is switched
		// off.
		if ( canDefineSpecialCharges && (16 == invoicelinetype.getType()) && invoicelinetype.getSpecialCharges() != null && invoicelinetype.getSpecialCharges().size() >= 1 )
		{
				canDefineSpecialCharges = false;
		}
		
		specialChargesTable.setSpecialInvoiceLineTypeParent( 16 == invoicelinetype.getType() );
		
		// disable table for special invoiceLineTypes that are not allowed to have subLines
		specialChargesTable.setEnabled( canDefineSpecialCharges );

		// Set accessLevel
		int accessLevel = ( 16 == invoicelinetype.getType() )? getAccessLevel() : (canDefineSpecialCharges ? getAccessLevel() : 1);
		specialChargesTable.setAccessLevel(accessLevel);
		specialChargesTable.refreshToolbar();
		
		// Integer division by 1,000,000 drops the last six digits of the ILN and shows the rest
		// padded to seven; for example 4012345000009 becomes 4012345.
		txtILNNumber.setText(ABSUtil.getFixLengthLong(bu.getILNNumber()/1000000, 7, true));	
    	// An EAN number of 0 is shown as an empty field, matching mapScreenToObject, which stores
    	// 0 for an empty field.
    	if(invoicelinetype.getEANNumber() == 0)
		{
			dfEANNumber.setText("");
		}
    	else
    	{
    		dfEANNumber.setText(ABSUtil.getFixLengthLong(invoicelinetype.getEANNumber(), 5, true));
    	}	
    	
		// Types 14 and 18 have no EAN part: the ILN prefix is blanked and the EAN field is neither
		// editable nor required.
		if(invoicelinetype.getType() == 18 || invoicelinetype.getType() == 14)
		{
			txtILNNumber.setText("");
			dfEANNumber.setEnabled(false);
			dfEANNumber.setNotNull(false);
		}
		else
		{
			// Unlike the other widgets, the EAN field is editable only at access level 0.
			dfEANNumber.setEnabled(getAccessLevel()==0);
	    	dfEANNumber.setNotNull(true);
		}
		
		// The PO-check checkbox exists only when the CONTRACTPO module was found in initialize;
		// types 14 and 18 always show it unchecked and locked.
		if(hasContractPo) {
			cbIncludePOCheck.setSelected(invoicelinetype.isIncludePOCheck() && invoicelinetype.getType() != 14 && invoicelinetype.getType() != 18);
			cbIncludePOCheck.setEnabled(invoicelinetype.getType() != 14 && invoicelinetype.getType() != 18 && getAccessLevel() != 1);
		}
    }
    
    protected void mapScreenToObject( PersistentObject po ){
    	if( po == null )
			return;
		
		InvoiceLineType ilt = (InvoiceLineType)po;
		ilt.setIncludeInMinimumCalc(cbIncludeInMinimumCalc.isSelected());
		// The foreign descriptions are written first and the current-language description is added
		// afterwards, so it is applied last.
		if(descriptionsGrid != null)
		{
			ilt.setAllDescriptions(descriptionsGrid.getAllDescriptions());
		}
		
		ilt.addDescription(txtDescription.getDescriptionObject());
		
		if(taxDefinitionUS) {
			// Reverses the +1 offset of mapObjectToScreen: option value 3 is stored as tax type 2.
			ilt.setTaxType( rbTaxType.getSelectedValue() - 1 );
		}
		ilt.setSuppressPrinting(rbSuppressPrinting.getSelectedValue());
		
		
    	// The tax group is written even when its combo was locked, so the record receives whatever
    	// item the combo currently shows, possibly null.
    	ilt.setTaxGroup((TaxGroup) cmbTaxGroup.getSelectedItem());
    	if(useTurnoverGroup)
    	{
    		ilt.setTurnoverGroup((TurnoverGroup) cmbTurnoverGroup.getSelectedItem());
    	}
    	
    	ilt.setSpecialCharges(specialChargesTable.getTableModel().getDataArray());
		specialChargesTable.refreshToolbar();
		
		ilt.setSubType(subTypeTable.getTableModel().getDataArray());
    	if(dfEANNumber.isFilled())
    	{
    		// The field is set to digits only and five characters in initialize, which keeps this
    		// parse within a five-digit number.
    		ilt.setEANNumber(Long.parseLong(dfEANNumber.getText()));
    	}
    	else
    		ilt.setEANNumber(0);
    	if(hasContractPo)
			ilt.setIncludePOCheck(cbIncludePOCheck.isSelected());
    }
    
    public PersistentObject load(long oID) throws java.lang.Exception {
		
		return ProxyAppServer.getInstance().getBillingMgr().genericLoad( oID, InvoiceLineType.class);
	}
    
    public void store() throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().genericUpdate( getCurrentObject());
	}
    public void create() throws Exception {
    	PersistentObject po  = getCurrentObject(); 
		// The ID returned by the server is placed on the current object so later stores and
		// removes address the new row.
		po.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(po));
	}
    public void remove() throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().genericDelete( getCurrentObject().getID(), InvoiceLineType.class );
	}
    
    /**
     * Called by the EAN field's document listener on every edit, so the check-digit display
     * follows each keystroke.
     */
    private void updateCheckDigit()
  	{
  		if(!dfEANNumber.isFilled())
  		{
  			dfCheckDigit.setText("");
  			return;
  		}
  		   		
  		// Builds the full number as the seven-digit ILN prefix followed by the five-digit EAN
  		// number; for example prefix 4012345 and EAN 42 give 4012345 * 100000 + 42 = 401234500042,
  		// which is passed to EDIFactNumber for the check digit.
  		long number = bu.getILNNumber()/1000000;
  		number*=100000;
  		number+=Long.parseLong(dfEANNumber.getText());
  		dfCheckDigit.setText(""+EDIFactNumber.calculateCheckDigit(number));
  	}
    
    protected void initialize(){
        res = ABSResourceBundle.getBundle("InvoiceLineType_Res");
        lblType = new JLabel ();  
        lblType.setText( res.getString("Type"));
        txtType = new JABSRedisplayField();  
        txtType.setPreferredSize( ABSGridBagPanel.TINY_FIELD );
        lblType.setLabelFor( txtType );
        
        // The three settings and the CONTRACTPO flag are read before any widget is built because
        // they decide which widgets exist; a failed read keeps the false or 0 default.
        useTurnoverGroup = false;
        try {
    		useTurnoverGroup = ProxyAppServer.getInstance().getBooleanSettingValue( "USETURNOVERGROUP" );
    	} catch( Exception ex ) {
    		ex.printStackTrace();
    		ExceptionHandler.handle( ex, res.getString("Error_getting") + "USETURNOVERGROUP" + res.getString("systemsetting_") );
    	}

        taxDefinitionUS = false;
        try {
    		// Only the exact string US turns on US tax definition.
    		taxDefinitionUS = ProxyAppServer.getInstance().getStringSettingValue( "TAXDEFINITION" ).equals("US");
    	} catch( Exception ex ) {
    		ExceptionHandler.handle( ex, res.getString( "Error_getting" ) + " " + "TAXDEFINITION" + " " + res.getString( "systemsetting_" ));
    	}
        
        allowDefMiscTurnoverGrp = 0;
       try {
    	   	allowDefMiscTurnoverGrp = ProxyAppServer.getInstance().getIntegerSettingValue( "ALLOWDEFMISCTURNOVERGRP" );
    	} catch( Exception ex ) {
    		ExceptionHandler.handle( ex, res.getString( "Error_getting" ) + " " + "ALLOWDEFMISCTURNOVERGRP" + " " + res.getString( "systemsetting_" ));
    		allowDefMiscTurnoverGrp = 0;
    	}
       
       
       try {
 			hasContractPo = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTPO");
 		} catch (Exception e) {
 			ExceptionHandler.handleWithLogOnly(e, "");
 			hasContractPo = false;
 		}
       
        
        lblFactoryDescription = new JLabel ();  
        lblFactoryDescription.setText( res.getString("Factory_Description"));
        txtFactoryDescription = new JABSRedisplayField();  
        txtFactoryDescription.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        lblFactoryDescription.setLabelFor( txtFactoryDescription );
        
        cbIncludeInMinimumCalc = new JABSCheckBox ();  
        cbIncludeInMinimumCalc.setText( res.getString("Include_In_Minimum"));
        cbIncludeInMinimumCalc.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        
        lblDescription = new JLabel ();  
        lblDescription.setText( res.getString("Description"));
        txtDescription = new JABSDescriptionField();  
        txtDescription.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        txtDescription.setNoOfChars( 40 );
        lblDescription.setLabelFor( txtDescription );
        
        // This listener calls refreshTurnoverGroupCombo on tax-group changes, which is the only
        // path that narrows the turnover combo by tax group.
        TaxGroupPropertyChangeListener myActionListener = new TaxGroupPropertyChangeListener();      
        lblTaxGroup = new JLabel ();  
        lblTaxGroup.setText( res.getString("Tax_Group"));
        cmbTaxGroup = TaxGroupComboBox.createComboBox();
        cmbTaxGroup.setNotNull( true );
        cmbTaxGroup.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        cmbTaxGroup.addPropertyChangeListener(myActionListener );
        
        lblTaxGroup.setLabelFor( cmbTaxGroup );
        
        if(useTurnoverGroup)
        {
	        lblTurnoverGroup = new JLabel ();  
	        lblTurnoverGroup.setText( res.getString("Turnover_Group"));
	        // The turnover combo starts as a list excluding groups defined for taxes;
	        // refreshTurnoverGroupCombo later reloads it for the selected tax group.
	        cmbTurnoverGroup = TurnoverGroupComboBox.createComboBoxExcludingDefinedForTaxes();
	        cmbTurnoverGroup.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
	        lblTurnoverGroup.setLabelFor( cmbTurnoverGroup );
        }
        
        lblTaxType = new JLabel();
        lblTaxType.setText( res.getString("Tax_Type"));
        rbTaxType =
        	new TaxTypeRBBtnGroup()
            .createABSRBBtnGroup();
        rbTaxType.addPropertyChangeListener(new TaxTypeChangeListener());
        
        lblSuppressPrinting = new JLabel();
        lblSuppressPrinting.setText( res.getString("lblSuppressPrinting"));
        rbSuppressPrinting =
        	new SuppressPrintingRBBtnGroup()
            .createABSRBBtnGroup();

        tab = new JTabbedPane();
        
        // The foreign-descriptions grid is created only when more than one language is configured;
        // otherwise it stays null and the map methods skip it.
        if( ABSSettings.getAllConfiguredLanguages().size() > 1 )
        	descriptionsGrid = new JABSDescriptionsGrid();
        
        specialChargesTable = new SpecialChargeChildTableSpecialChargeInvoiceLineType(this);
        
        lblEAN = new JLabel ();
        lblEAN.setText(res.getString("lblEAN_Text"));
        txtILNNumber = new JABSRedisplayField();
        txtILNNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        
        dfEANNumber = new JABSStringTextField();
        dfEANNumber.setNoOfChars(5);
        dfEANNumber.setAllowOnlyDigits(true);
        dfEANNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        // The listener and required flag are added only with the EDIFAKT module, matching jbInit,
        // which lays out the EAN row under the same check.
        if(hasEdiFakt())
        {
          	dfEANNumber.getDocument().addDocumentListener(
        			new javax.swing.event.DocumentListener() 
        			{
        			   public void changedUpdate(javax.swing.event.DocumentEvent e) 
        			   {
        				   updateCheckDigit();
        			   }
          			   public void insertUpdate(javax.swing.event.DocumentEvent e) 
          			   {
           				   updateCheckDigit();
           			   }
       			       public void removeUpdate(javax.swing.event.DocumentEvent e) 
       			       {
       			    	   updateCheckDigit();
       			       }
        			});
          	dfEANNumber.setNotNull(true);
        }
        lblEAN.setLabelFor(dfEANNumber);
        
        dfCheckDigit = new JABSRedisplayField();
        // The check-digit field is as wide as a short field minus a short-2 field, less two
        // pixels.
        int width = (int) (ABSGridBagPanel.SHORT_FIELD.getWidth() - ABSGridBagPanel.SHORT_2_FIELD.getWidth() -2.0); 
		int heigth = (int) (ABSGridBagPanel.SHORT_FIELD.getHeight());
		dfCheckDigit.setPreferredSize(new Dimension(width,heigth));
		
		subTypeTable = new InvoiceLineSubTypeTable(this); 
		 
		if(hasContractPo) {
	        cbIncludePOCheck = new JABSCheckBox();
	        cbIncludePOCheck.setText(res.getString("cbIncludePOCheck"));
	        cbIncludePOCheck.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        }
    }
    
    protected void jbInit(){
        // initialize must run first because the layout below reads the widgets and flags it sets.
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        
        gridBagPanel.addComponent(lblType,1,1);
        gridBagPanel.addComponent(txtType,1,2,1,1);
        
        gridBagPanel.addComponent(lblFactoryDescription,2,1);
        gridBagPanel.addFilledComponent(txtFactoryDescription,2,2,4,1,2);
        
        gridBagPanel.addComponent(lblDescription,3,1);
        gridBagPanel.addFilledComponent(txtDescription,3,2,5,1,2);
        
        gridBagPanel.addComponent(cbIncludeInMinimumCalc,4,2,5,1);
        
        gridBagPanel.addComponent(lblTaxGroup,5,1,1,1);
        gridBagPanel.addFilledComponent(cmbTaxGroup,5,2,4,1,2);
        
        if(useTurnoverGroup)
        {
	        gridBagPanel.addComponent(lblTurnoverGroup,6,1,1,1);
	        gridBagPanel.addFilledComponent(cmbTurnoverGroup,6,2,4,1,2);
        }
        
        gridBagPanel.addComponent(lblSuppressPrinting,7,1);
        
        gridBagPanel.addComponent(rbSuppressPrinting.getRBButton(2),7,2,2,1);
        gridBagPanel.addComponent(rbSuppressPrinting.getRBButton(1),8,2,2,1);
        gridBagPanel.addComponent(rbSuppressPrinting.getRBButton(0),9,2,2,1);

        // Running grid row for the optional rows: US tax type takes rows 7 to 10, so optional rows
        // start at 11 instead of 10; the EAN and PO rows each advance it, and the tab pane fills
        // from the final value.
        int line = 10;
        if(taxDefinitionUS) {
        	gridBagPanel.addComponent(lblTaxType,7,4);
            gridBagPanel.addComponent(rbTaxType.getRBButton(1),7,5);
            gridBagPanel.addComponent(rbTaxType.getRBButton(2),8,5);
            gridBagPanel.addComponent(rbTaxType.getRBButton(3),9,5);
            gridBagPanel.addComponent(rbTaxType.getRBButton(4),10,5);
            line = 11;
        }
        
        if(hasEdiFakt())
        {
	        gridBagPanel.addComponent(lblEAN,line,1);
	        gridBagPanel.addComponent(txtILNNumber,line,2);
	        gridBagPanel.addComponent(dfEANNumber,line,3);
	        gridBagPanel.addComponent(dfCheckDigit,line,4);
	        line++;
        }
        
        if(hasContractPo) {
        	gridBagPanel.addComponent(cbIncludePOCheck, line, 2,2,1);
        	line++;
        }
        
        tab.addTab( res.getString("SpecialCharges"), specialChargesTable );
        tab.addTab( res.getString("SubType"), subTypeTable );
        
        if( ABSSettings.getAllConfiguredLanguages().size() > 1 )
        {

            tab.addTab( res.getString("Foreign_Descriptions"), descriptionsGrid );
        }
        gridBagPanel.addFilledComponent(tab,line,1,5,7,1);
        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.CENTER);
    }

    private class TaxTypeRBBtnGroup extends ABSRBBtnGroupModel
    {
	/**
	 * Option values run from 1 to 4, one above the stored tax type; mapObjectToScreen and
	 * mapScreenToObject apply that offset.
	 */
	TaxTypeRBBtnGroup()
	    {
		optionValues = new int[4];
		optionText = new String[4];

		optionValues[0] = 1;
		optionText[0] = res.getString("Not_applicable");
		
		optionValues[1] = 2;
		optionText[1] = res.getString("Sales");
		
		optionValues[2] = 3;
		optionText[2] = res.getString("Rent");
		
		optionValues[3] = 4;
		optionText[3] = res.getString("Miscellaneous");
	    }
    }
    
    private class SuppressPrintingRBBtnGroup extends ABSRBBtnGroupModel
    {
	/**
	 * Option values here equal the stored suppress-printing value, so they are copied with no
	 * offset.
	 */
	SuppressPrintingRBBtnGroup()
	    {
		optionValues = new int[3];
		optionText =  new String[3];

		optionValues[0] = 0;
		optionText[0] = res.getString("AlwaysWithAmountZero");
		
		optionValues[1] = 1;
		optionText[1] = res.getString("OnlyQuantityZero");
		
		optionValues[2] = 2;
		optionText[2] = res.getString("Never");

	    }
    }    
    
   private class TaxTypeChangeListener implements PropertyChangeListener
    {
		/**
		 * Reads the type of the record last passed to mapObjectToScreen; a tax type of 0 (option
		 * value 1) disables the tax group, any higher one enables it unless the line type locks
		 * it.
		 */
		public void propertyChange(PropertyChangeEvent evt){
		    if(evt.getSource() == rbTaxType) {
		    	int value = rbTaxType.getSelectedValue() - 1;
		    	boolean enabled = (value > 0);
		    	// Types 14, 18 and 29 are always locked; type 15 is locked when
		    	// allowDefMiscTurnoverGrp is 0; under US tax definition, types 1 to 5, 7 and 16
		    	// and an empty combo are also locked.
		    	if ( ( invoicelinetype.getType() == 18 || invoicelinetype.getType() == 14 || invoicelinetype.getType() == 29 ) ||
		    			((invoicelinetype.getType() == 15 && allowDefMiscTurnoverGrp == 0)) ||
		    			(taxDefinitionUS && ((invoicelinetype.getType() >= 1 && invoicelinetype.getType() <= 5) ||
		    					invoicelinetype.getType() == 7 || invoicelinetype.getType() == 16 ||
		    					cmbTaxGroup.getItemCount() == 0)) ) {
		    		cmbTaxGroup.setEnabled(false);
		    		cmbTaxGroup.setNotNull(false);
		    	} else {
			        cmbTaxGroup.setEnabled(enabled);
			        cmbTaxGroup.setNotNull(enabled);
		    	}
			}
		}
    }
   
    /**
     * Reloads the turnover combo only when the key differs from lastTaxGroup: the tax group ID, 0
     * for no tax group, or -1 for every selection under US tax definition.
     */
    private void refreshTurnoverGroupCombo()
    {
    	TaxGroup tg = (TaxGroup)cmbTaxGroup.getSelectedItem();
    	if(!taxDefinitionUS)
    	{
    		if(tg == null)
    		{
    			if(lastTaxGroup != 0)
    			{
    				lastTaxGroup = 0l;
    				cmbTurnoverGroup.refreshExcludingDefinedForTaxes(0l);
    			}
    		}
    		else
    		{
	    		if(lastTaxGroup != tg.getID())
	    		{
	    			lastTaxGroup = tg.getID();
	    			cmbTurnoverGroup.refreshExcludingDefinedForTaxes(tg.getID());
	    		}
    		}
    		// Outside US tax definition every tax-group change clears the turnover selection, even
    		// when the list was not reloaded.
    		cmbTurnoverGroup.setSelectedItem(null);
    	}
    	else
    	{
    		if(lastTaxGroup != -1l)
    		{
    			lastTaxGroup = -1l;
    			cmbTurnoverGroup.refreshExcludingDefinedForTaxes(-1l);
    		}
    	}
    }
    
    private class TaxGroupPropertyChangeListener implements PropertyChangeListener
    {
    	@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			if(evt.getPropertyName().equals("selectedItem"))
			{
				// cmbTurnoverGroup is null when turnover groups are off, so the refresh is skipped
				// then.
				if(cmbTurnoverGroup != null && evt.getSource() == cmbTaxGroup)
				{
					refreshTurnoverGroupCombo();
				}
			}
		}
    }
    
    protected boolean validateObject(){
    	if(!super.validateObject())
    	{
    		return false;
    	}
    	
    	// Applies only outside US tax definition with turnover groups in use, and only when both
    	// old and new tax groups are set.
    	if(!taxDefinitionUS && useTurnoverGroup)
    	{
    		if(oldTaxGroup != null && cmbTaxGroup.getSelectedItem() != null)
    		{
    			long noOfCustomers = 0;
    			long newTaxGroupID = ((TaxGroup)cmbTaxGroup.getSelectedItem()).getID();
    			if(oldTaxGroup.getID() != newTaxGroupID)
    			{
    				// If the count cannot be fetched, the error is shown and the change is refused.
    				try
    				{
    					// Asks the server how many customers would be affected by moving this line
    					// type to the new tax group; any positive count refuses the save with a
    					// message showing that number.
    					noOfCustomers = ProxyAppServer.getInstance().getBillingMgr().getNoOfCustGDefTaxChangedForInvoiceLineType(invoiceLineTypeID, newTaxGroupID);
    				}
    				catch(Exception ex)
    				{
    					ExceptionHandler.handleWithDialog(ex, "");
    					return false;
    				}
    				
    				if(noOfCustomers > 0)
	    			{
	    				JOptionPane.showMessageDialog(this, res.getString("msgTaxGroup1") + " " + noOfCustomers + " " + res.getString("msgTaxGroup2"));
	   					return false;
	    			}
    			}
    		}
    	}
    	
    	return true;
    }
    
}
