/*
 * Swing data-entry form for a plant record. jbInit builds a header (code, name, active box,
 * non-business-days button) above a tabbed pane. Its general tab holds address and contact fields,
 * and its other tabs hold child tables and panels that depend on licence flags. mapObjectToScreen
 * copies a Plant into the widgets and sets visibility by mode and licence flags, and
 * mapScreenToObject copies the widgets back. create, load, store and remove send the Plant through
 * ProxyAppServer. State captured on display (oldSubcontractorValue,
 * prevCustomerExcludedFromCustomer, currentPlant) is compared on save, so the object must be shown
 * before it is mapped back or stored.
 */
package obvatia.forms.plant;

import obvatia.bl.MyUniformAssistantImage;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.FirstDeliveryScheme;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.forms.garment.SortingDefinitionPerPlantTable;
import obvatia.bl.plant.PlantDepartment;
import obvatia.forms.GenericAddressPanel;
import obvatia.forms.GenericEmailAddressPanel;
import obvatia.forms.customer.CountryComboBox;
import obvatia.forms.customer.LanguageComboBox;
import obvatia.models.plant.PlantTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTimeField;
import obvatia.swing.JABSTimeZoneComboBox;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.JImageComponent;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Time;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JPlant extends JABSPresentationObject
{

	/**
	 * Resource bundle "Plant_Res", loaded at the start of jbInit; every label and tab title built
	 * afterwards reads from it, so it must be set before any initialize method runs.
	 */
	protected transient ABSResourceBundle res;
	
	JLabel                lblCode;
	JABSStringTextField      txtCode;
	/**
	 * Plant picker shown instead of txtCode in mode 1; it shares txtCode's grid cell and only one
	 * of the two is made visible.
	 */
	PlantComboBox cmbPlant;
	JLabel                lblName;
	JABSStringTextField      txtName;               
	JABSCheckBox             cbActive;
	GenericAddressPanel deliveryAddress;
	JLabel                lblCountry;
	CountryComboBox cmbCountry;
	JLabel                lblPhone;
	JABSStringTextField      txtPhone;
	JLabel                lblFax;
	JABSStringTextField      txtFax;
	JLabel                lblEmail;
	JLabel                lblWebSite;
	JABSStringTextField      txtWebSite;
	JLabel                lblHeadOffice;
	PlantComboBox cmbHeadOffice;
	JLabel                lblLanguage;
	LanguageComboBox cmbLanguage;
	JLabel				  lblTimezone;
	JABSTimeZoneComboBox   cmbTimezone;
	JABSCheckBox		  cbSubcontractor;
	JLabel				  lblProcessSchedulerDeadline;
	JABSTimeField	      txtProcessSchedulerDeadline;
	JTabbedPane			  tabbedPane;
	JPanel				  panelGeneral;
	/**
	 * Child tables shown as tabs; each is created in initializeTables and filled from the current
	 * plant in mapObjectToScreen.
	 */
	PlantDepartmentTable  plantDepartmentTable;
	DepotTable			  depotsTable;
	ServiceteamTable	  serviceTeamTable;
	PlantCompanyTable     plantCompanyTable;
	/** the sort fields of the plant's sorting definition */
	SortingDefinitionPerPlantTable sortingDefinitionTable;
	DistrictPlantTable    districtPlantTable;
	PlantPDFExportTable   plantPDFExportTable;
	private JLabel                lblKeywordFileFormat;
    private JABSOptionsComboBox       cmbKeyword;
    
    /**
     * Licence flag for module WEARERSERVICE, passed to the logo component in initializeLogoTab.
     */
    @LicenseModuleAvailable(moduleCode = "WEARERSERVICE")
	private boolean hasWEARERSERVICE;
    
    private JImageComponent jImageComp;
	
	JButton btnNonBusinessDays;
	/**
	 * Non-business-days window opened from the header button; the form keeps at most one,
	 * disposing the previous one before opening another.
	 */
	PlantNonBusinessDaysForm nonBDForm;
	/**
	 * Subcontractor value (0 or 1) as last shown; mapScreenToObject compares the checkbox against
	 * it to set the plant's subcontractor-changed flag.
	 */
	private int oldSubcontractorValue = 0;  //default is 0 (no)
	
	/**
	 * Licence flag that adds the subcontractor checkbox to the general tab and lets the form read
	 * and write the subcontractor value.
	 */
	@LicenseModuleAvailable(moduleCode = "CONTRACTPOSUBCONTRACTOR")
	private boolean hasContractPOSubcontractor;    
	
	/**
	 * Licence flag that adds the PDF export tab and keyword format combo; when false, cmbKeyword
	 * and plantPDFExportTable stay null and every use of them is guarded by this flag.
	 */
	@LicenseModuleAvailable(moduleCode = "PDFARCHIVING")
	boolean hasPDFArchiving;
	
	/**
	 * Licence flag controlling whether the Defaults tab with the first delivery scheme stays in
	 * the tab pane.
	 */
	@LicenseModuleAvailable(moduleCode = "ROUTEASSISTANTCONTRACT")
	private boolean hasRouteAssistantContract;
	/**
	 * Licence flag that shows the process scheduler deadline field and maps it to the plant's RB
	 * limit time.
	 */
	@LicenseModuleAvailable(moduleCode = "CREDITCARDPORTAL")
	private boolean hasCreditCardPortal;
	/**
	 * Ten scrutiny checkboxes, created only when the scrutiny module exists; index 0 is a master
	 * box that clears and disables the other nine when ticked.
	 */
	JABSCheckBox[] cbChecks;
	/**
	 * State of scrutiny box 0 when the plant was shown; store compares it with the current state
	 * to decide whether all customers of the plant must be updated.
	 */
	boolean prevCustomerExcludedFromCustomer;
	private JABSFaddingLabel titleBagsCheck;
	private JABSFaddingLabel titleDVCheck;
	/**
	 * Plant last passed to mapObjectToScreen; enableAndSelectCbChecks restores the nine dependent
	 * boxes from its stored scrutiny checks.
	 */
	private Plant currentPlant;
	/**
	 * Setting PHONEFAXLENGTH: 1 widens phone and fax to 30 characters, any other value (including
	 * the fallback 0) gives 15.
	 */
	private int phoneFaxLength;
	private GlobalDeliveryNoteRemarksTable remarksTable;
	
	private transient GenericEmailAddressPanel emailAddressPanel;
	//***PREFERRED FIRST DELIVERY SCHEME***//
	private FirstDeliverySchemeComboBox cmbDefaultFirstDeliveryScheme;
	private JLabel lblDefaultFirstDeliveryScheme;
	private JABSFaddingLabel titlePlantDefaults;
	/**
	 * Index of the Defaults tab, recomputed in mapObjectToScreen when the tab is inserted or
	 * looked up for removal.
	 */
	private int indexOfTabDefaults;
	private JPanel panelDefaults;
	private CreditCardUsaEPayPanel creditCardPanel;
	private HUTaxPanel huTaxPanel;
	private JLabel lblSourcePlant;
	private PlantComboBox cmbSourcePlant;
	private JABSCheckBox cbExcludePathSettings;
	//**********************************//
		
	public JPlant()
	{
		// Delegates with no data-entry controller.
		this(null);	
	}

	public JPlant(DataEntryFormIC dataEntryFormIC)
	{
		super(dataEntryFormIC);		
		// Starts with an empty Plant so the form always has a current object before anything is
		// loaded.
		setCurrentObject(new Plant());
		// Fixes the width at 550 pixels while keeping whatever preferred height the layout
		// computed.
		this.setPreferredSize(new Dimension(550, (int) this.getPreferredSize().getHeight()));
		initializeSystemSettings();
	}

	//********************************************************************************************
	/**
	 * @throws java.lang.Exception
	 * @see   obvatia.bl.PersistentObject
	 */
	@Override
	public void create() throws Exception
	{
		// Creates the plant on the server, then copies system settings and refreshes licence info
		// for it.
		Plant po = (Plant)getCurrentObject();

		// A plant must have at least one department: with none, a default "-" department flagged
		// 'I' and linked back to the plant is added before the create call.
		if( (po.getAllPlantDepartments() == null) || (po.getAllPlantDepartments().isEmpty()) )
		{
			PlantDepartment pd = new PlantDepartment();
			pd.setCode("-");
			pd.setDescription("-");
			pd.setDefault(true);
			pd.setDbFlag('I');
			pd.setPlant(po);
			po.addPlantDepartment(pd);
		}
		
		// The server returns the new identifier, which is written back so the later settings and
		// licence calls can use it.
		po.setID(ProxyAppServer.getInstance().getPlantMgr().createPlant(po, ((Plant)getCurrentObject()).getImageData()));
		
		// Settings are copied from the plant chosen in cmbSourcePlant, optionally without path
		// settings; a failure is only shown in a dialog, so the plant stays created.
		try 
		{
			ProxyAppServer.getInstance().getConfigurationMgr().
					insertSystemSettings((Plant)cmbSourcePlant.getSelectedItem(), po, cbExcludePathSettings.isSelected());
		} 
		catch (Exception e) { ExceptionHandler.handleWithDialog(e, ""); }
		
		// Licence info is refreshed with the new ID and code; as above, a failure is reported but
		// does not undo the create.
		try 
		{
			ProxyAppServer.getInstance().getApplicationAccessMgr().
				updateLatestLicInfo(po.getID(), po.getCode());		
		} 
		catch (Exception e) { ExceptionHandler.handleWithDialog(e, ""); }
	}

	//********************************************************************************************
	@Override
	public PersistentObject load(long id) throws Exception 
	{
		// Loads the plant, attaches its logo bytes from the server image call, and lets the image
		// component load the assistant image before the object is returned.
		Plant loadObj = (Plant)ProxyAppServer.getInstance().getPlantMgr().genericLoad(id,Plant.class);
	    InternalImage logo = ((InternalImage)ProxyAppServer.getInstance().getAppServerMgr().getImage(id));
	    loadObj.setImage(logo.getInternalImageData());
	    
	    jImageComp.loadMyUniformAssistantImage(loadObj);
	    
	    return loadObj;
	}

	//********************************************************************************************
	/**
	 * @throws java.lang.Exception
	 * @see obvatia.bl.PersistentObject
	 */
	@Override
	public void remove() throws Exception
	{
		// Deletes the plant on the server by the current object's ID.
		ProxyAppServer.getInstance().getPlantMgr().genericDelete(
				getCurrentObject().getID(), Plant.class);
	}

	//********************************************************************************************
	/**
	 * @throws java.lang.Exception
	 * @see obvatia.bl.PersistentObject
	 */
	@Override
	public void store() throws Exception
	{
		// Saves the plant, then syncs dependent state: sort fields, the session plant's time zone,
		// customer scrutiny flags, and the credit card and HU tax panels.
		Plant currObj = (Plant)getCurrentObject();
		// The changed flag was set by mapScreenToObject; a value of 1 shows the marked message, 0
		// shows the removed one. The warning is shown before the update call is made.
		if (currObj.isSubcontractorChanged())
		{
			JOptionPane.showMessageDialog(this, (currObj.getSubcontractor()== 1 ? 
				res.getString("msgMarkedAsSubcontractor"): res.getString("msgSubcontractorRemoved")) ,
				res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
		}
		
		// Sends the plant with its logo data and its assistant image data;
		// getMyUniformAssistantImage must not be null here.
		ProxyAppServer.getInstance().getPlantMgr().
			updatePlant(currObj, currObj.getImageData(), currObj.getMyUniformAssistantImage().getData());
		// the sort fields chosen for the plant
		sortingDefinitionTable.saveAllLines();
		// Reloads the sort field table from the stored plant after its lines are saved.
		sortingDefinitionTable.populate(currObj);

		String plantTimezone = currObj.getTimezone();
		String abssetingsTimezone = ABSSettings.getCurrentBusinessUnit().getPlant().getTimezone();
		
		// When the edited plant is the session's current plant and its time zone is set and
		// differs, the session copy is updated too, so the running client uses the new zone
		// without reloading.
		if( currObj.equals(ABSSettings.getCurrentBusinessUnit().getPlant()) && 
		    plantTimezone != null &&
		    !plantTimezone.equals(abssetingsTimezone) )
		{
			ABSSettings.getCurrentBusinessUnit().getPlant().setTimezone(currObj.getTimezone());
		}
		
		// Only when scrutiny is licensed for the plant and master box 0 differs from its state
		// when shown (for example false at display, ticked now) are all of the plant's customers
		// updated with the new value.
		if ( hasScrutiny(currObj.getCode()) && prevCustomerExcludedFromCustomer != cbChecks[0].isSelected())
		{
			ProxyAppServer.getInstance().getCustomerMgr().
			updateAllCustomersForCurrentPlant(currObj.getID(), cbChecks[0].isSelected());				
		}
		
		// These panels are created in jbInit, so the null checks only guard against store running
		// before jbInit.
		if( creditCardPanel != null ) {
			creditCardPanel.store();
		}
		if( huTaxPanel != null ) {
			huTaxPanel.createOrstore();
		}
	}

	//********************************************************************************************
	/**
	 * @see obvatia.swing.JABSPresentationObject
	 */
	@Override
	public JComponent getFocusedComponent(int mode)
	{
		// Mode 1 focuses the plant picker, mode 2 the name field, and any other mode the code
		// field.
		switch(mode)
		{
			case 1: return cmbPlant;
			case 2: return txtName;
			default:return txtCode;

		}
	}

	//********************************************************************************************
	/**
	 * @param po
	 * @see obvatia.swing.JABSPresentationObject
	 */
	@Override
	protected void mapScreenToObject(PersistentObject po)
	{
		// Copies widget values into the plant; mode 1 takes code and name from the selected
		// cmbPlant entry instead of the text fields.
		Plant plant = (Plant)po;

		if(getMode()==1 )
		{
			// With no plant selected in mode 1, the code becomes null, and so does the name below.
			plant.setCode( cmbPlant.getSelectedItem()!= null  ? ((Plant)cmbPlant.getSelectedItem()).getCode() : null);
		}
		else
		{
			plant.setCode(txtCode.getText());
		}

		if(getMode()==1 )
		{
			plant.setName( cmbPlant.getSelectedItem()!= null  ? ((Plant)cmbPlant.getSelectedItem()).getName() : null);
		}
		else
		{
			plant.setName(txtName.getText());
		}

		plant.setActive(cbActive.isSelected());

		//add address for new Plant
		Address address = (plant.getAddress()!= null)? plant.getAddress(): new Address();
		deliveryAddress.mapPanelToObject(address);
		plant.setAddress(address);
		
		plant.setCountry( (Country)cmbCountry.getSelectedItem());
		plant.setPhoneNo (txtPhone.getText());
		plant.setFaxNo (txtFax.getText());
		plant.setEMail(emailAddressPanel.getEmailAddress());
		plant.setWebSite(txtWebSite.getText());
		plant.setHeadOffice((Plant)cmbHeadOffice.getSelectedItem());
		plant.setLanguage( (Language)cmbLanguage.getSelectedItem() );
		plant.setTimezone( (String)cmbTimezone.getSelectedItem());
		// Without the subcontractor licence, neither the subcontractor value nor its changed flag
		// is touched.
		if( hasContractPOSubcontractor ) 
		{
			plant.setSubcontractor( cbSubcontractor.isSelected() ?  1 : 0 );
		    // Example: shown with value 0, box ticked now gives 1, which differs from 0, so the
		    // flag is true and store shows the marked-as-subcontractor warning.
		    plant.setSubcontractorChanged((plant.getSubcontractor() == oldSubcontractorValue) ? false : true);
		}
		if( hasPDFArchiving )
		{			
			// The PDF export table and keyword combo exist only with the PDF archiving licence, so
			// they are read only under that flag.
			plant.setPlantPDFExports(plantPDFExportTable.getTableModel().getDataArray());
			plant.setKeywordFileFormat(cmbKeyword.getSelectedOption());
		}
		// Stores all ten scrutiny boxes as a list of Integer 1 or 0 in box order; the loop relies
		// on the array holding exactly ten boxes, as initializeScrutinyChecksTab builds it.
		if (hasScrutiny(plant.getCode()) && cbChecks != null && cbChecks.length > 0)
		{
			ArrayList scrutinyChecks = new ArrayList();
			for (int i =0; i < 10; i++)
			{
				scrutinyChecks.add(cbChecks[i].isSelected() ? 1 : 0 );
			}
			plant.setPlantScrutinyChecks(scrutinyChecks);
		}
		if( hasCreditCardPortal )
		{
			plant.setRbLimitTime(txtProcessSchedulerDeadline.getTime());
		}
		// The default first delivery scheme is only overwritten when one is selected, so an empty
		// combo leaves the plant's existing value.
		if(hasRouteAssistantContract && cmbDefaultFirstDeliveryScheme.getSelectedItem() != null)
		{
			plant.setDefaultFirstDeliveryScheme((FirstDeliveryScheme) cmbDefaultFirstDeliveryScheme.getSelectedItem());
		}
	}

	//********************************************************************************************
	/**
	 * @param po
	 * @see obvatia.swing.JABSPresentationObject
	 */
	@Override
	protected void mapObjectToScreen(PersistentObject po)
	{
		// Fills the widgets from the plant and sets visibility and enabling by mode and licence
		// flags.
		Plant plant = (Plant)po;	
		// Remembered for enableAndSelectCbChecks, which restores the dependent scrutiny boxes from
		// this plant.
		currentPlant = plant;
		
		// The credit card and HU tax panels add or remove their own tabs for this plant, so they
		// are refreshed before the fields.
		creditCardPanel.setParentPresObj(this);
		creditCardPanel.addRemoveCreditCardTab();
		
		huTaxPanel.setParentPresObj(this);
		huTaxPanel.addRemoveHUTaxTab();
	
		txtCode.setText( plant.getCode() );
		txtName.setText( plant.getName() );
		cbActive.setSelected( plant.isActive() );

		//plant.getAddress() - is address available, after creating a new plant?
		Address address = (plant.getAddress()!= null)? plant.getAddress(): new Address();
		deliveryAddress.mapObjectToPanel(address);
		cmbCountry.setSelectedItem(plant.getCountry());
		txtPhone.setText( plant.getPhoneNo() );
		txtFax.setText( plant.getFaxNo() );
		emailAddressPanel.setEmailAddress(plant.getEMail());
		emailAddressPanel.enableBtnOpenEmailClient();
		txtWebSite.setText( plant.getWebSite() );
		// The head office list is refreshed relative to the shown plant before its head office is
		// selected.
		cmbHeadOffice.refresh((Plant) po);
		cmbHeadOffice.setSelectedItem(plant.getHeadOffice());
		cmbLanguage.setSelectedItem( plant.getLanguage() );
		cmbTimezone.setSelectedItem(plant.getTimezone()); 
		
		if( hasContractPOSubcontractor ) 
		{			
			cbSubcontractor.setVisible(true);
			cbSubcontractor.setSelected( plant.getSubcontractor()== 1 ? true : false );

			// Captured for the change comparison in mapScreenToObject; without the licence it is
			// reset to 0.
			oldSubcontractorValue = plant.getSubcontractor();
		}
		else
		{
			cbSubcontractor.setVisible(false);
			oldSubcontractorValue = 0;
		}
		if( hasPDFArchiving )
		{
			cmbKeyword.setSelectedOption(plant.getKeywordFileFormat());
		}
		// With scrutiny licensed and stored checks present, box 0 is always enabled and the other
		// nine are enabled only when box 0 is clear. Their stored values are still shown. Example:
		// stored [1,0,1,...] ticks box 0, disables boxes 1 to 9, and shows box 2 ticked.
		if (hasScrutiny(plant.getCode()) && plant.getPlantScrutinyChecks() != null && !plant.getPlantScrutinyChecks().isEmpty())
		{
			cbChecks[0].setEnabled(true);
			cbChecks[0].setSelected(((Integer)plant.getPlantScrutinyChecks().get(0)).intValue() == 1); 			
			// Reads indexes 1 to 9, so a non-empty stored list must hold at least ten entries.
			for (int i =1; i< 10; i++)
			{
				cbChecks[i].setEnabled(!cbChecks[0].isSelected());
				cbChecks[i].setSelected(((Integer)plant.getPlantScrutinyChecks().get(i)).intValue() == 1);
			}
			
			prevCustomerExcludedFromCustomer = cbChecks[0].isSelected();
		}
		else if (!hasScrutiny(plant.getCode()) && cbChecks != null && cbChecks.length > 0 )
		{
			for (int i =0; i < 10; i++)
			{
				cbChecks[i].setEnabled(false);
				cbChecks[i].setSelected(false);
			}
			
			prevCustomerExcludedFromCustomer = cbChecks[0].isSelected();
		}
		if( hasCreditCardPortal ) {
			lblProcessSchedulerDeadline.setVisible(true);
			txtProcessSchedulerDeadline.setVisible(true);
			
			// A missing deadline is shown as a Time of zero milliseconds since the epoch, not as
			// an empty field.
			if( plant.getRbLimitTime() != null ) {
				txtProcessSchedulerDeadline.setTime(plant.getRbLimitTime());
			} else {
				Time time = new Time(Long.valueOf(0));
				txtProcessSchedulerDeadline.setTime(time);
			}
		} 
		else  {
			lblProcessSchedulerDeadline.setVisible(false);
			txtProcessSchedulerDeadline.setVisible(false);
		}
		plantDepartmentTable.populate(plant);
        districtPlantTable.populate(plant);
        depotsTable.populate(plant);
        serviceTeamTable.populate( );
        if( hasPDFArchiving )
        {
        	plantPDFExportTable.populate();
			cmbKeyword.setSelectedOption(plant.getKeywordFileFormat());
        }
        plantCompanyTable.populate(plant);
        sortingDefinitionTable.populate(plant);
        remarksTable.populate();
        // Tab 0 (General) stays usable in every mode; all later tabs are disabled in mode 1 and
        // enabled otherwise.
        for( int i = 1; i < tabbedPane.getTabCount(); i++ )
        {
            tabbedPane.setEnabledAt(i, getMode() != 1 );
        }
        if( getMode() == 1 )
        {  
        	btnNonBusinessDays.setEnabled(false);
        	
        	// In mode 1 the source plant list is refreshed with -1 as the plant to leave out.
        	cmbSourcePlant.refreshForOtherPlants(-1L);
        	
            // The plant picker is filled only when the form sits in the plant table dialog, with
            // the licensed plants that are not yet defined.
            if(((JDataEntryDialog)getParentDataEntryForm()) instanceof PlantTable.PlantDialog) 
            {
                cmbPlant.refreshPlantsNotInDB(((PlantTable.PlantDialog)getParentDataEntryForm()).getAllPlantsFromLicenseNotDefined()); 
            }
        }
        else
        {   
        	btnNonBusinessDays.setEnabled(true);
            txtCode.setEnabled(false);
        }
        
        // Mode 1 shows the picker, source plant and exclude-path box, and hides the code field;
        // other modes do the opposite. Required-field flags follow the same split.
        txtCode.setVisible(getMode() != 1);
        txtCode.setNotNull(getMode() != 1);
        txtName.setNotNull(getMode() != 1);
        txtName.setEnabled(getMode() != 1);
        cmbPlant.setVisible(getMode() == 1);
        lblSourcePlant.setVisible(getMode() == 1);
        cmbSourcePlant.setVisible(getMode() == 1);
    	cbExcludePathSettings.setVisible(getMode() == 1);
        cmbSourcePlant.setNotNull(getMode() == 1);
        
        // ROUTEASSISTANTCONTRACT
        if(hasRouteAssistantContract)
        {
        	// With the route assistant licence, the Defaults panel is inserted at the end of the
        	// tab list and its scheme combo is required.
        	indexOfTabDefaults = tabbedPane.getTabCount();
        	tabbedPane.insertTab(res.getString("tabDefaults"), null, panelDefaults, null, indexOfTabDefaults);
        	cmbDefaultFirstDeliveryScheme.setNotNull(true);
        	cmbDefaultFirstDeliveryScheme.setSelectedItem(plant.getDefaultFirstDeliveryScheme());
        }
        else
        {
        	// Without the licence, the Defaults tab is looked up by title and removed when it is
        	// found after the first tab, and the scheme combo is no longer required.
        	indexOfTabDefaults = tabbedPane.indexOfTab(res.getString("tabDefaults"));
        	if(indexOfTabDefaults > 0) { tabbedPane.removeTabAt(tabbedPane.indexOfTab(res.getString("tabDefaults"))); }
        	cmbDefaultFirstDeliveryScheme.setNotNull(false);
        }
        
        // The image component shows the logo of the plant last mapped.
        jImageComp.mapObjectToScreen(plant);
	}

	
	/**
	 * Asks the server whether the plant code has the SCRUTINY module; any exception is passed to
	 * the handler and the answer is false.
	 */
	private boolean hasScrutiny(String plantCode)
	{
		boolean hasScrutiny = false;
		try
		{
			hasScrutiny = ProxyAppServer.getInstance().hasModule(plantCode,"SCRUTINY");
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
		}
		
		return hasScrutiny;
	}

	//********************************************************************************************
	public void actionDestroy()
	{
		// Besides the base cleanup, disposes the non-business-days window if one was opened.
		super.actionDestroy();
		if (nonBDForm != null)
		{
			nonBDForm.dispose();
		}
		
	}
	//********************************************************************************************
	/**
	 * Component initialization.
	 */
	@Override
	protected void jbInit()
	{
		// Builds all widgets. The order matters: res first, then header and general tab, then the
		// tables sized from the general tab, then addTabs, which creates tabbedPane before the
		// PDF, scrutiny, logo and Defaults tabs are added to it.
		res = ABSResourceBundle.getBundle("Plant_Res");
		// Scrutiny checks
		boolean existsScrutinyModule = false;
		// Whether scrutiny checks exist is read from the parent dialog's table model; outside
		// PlantTable.PlantDialog it stays false and no scrutiny tab or boxes are built.
		if(((JDataEntryDialog)getParentDataEntryForm()) instanceof PlantTable.PlantDialog) 
        {
			IABSTableModel tableModel = ((JDataEntryDialog)getParentDataEntryForm()).getTableModel();			
			existsScrutinyModule =  ((PlantTableModel)tableModel).existsScrutinyModule(); 
       }	
        
		ABSGridBagPanel panelHeader = initializePlantHeader();
		ABSGridBagPanel panelGeneral = initializeGeneralTab();
        initializeTables(panelGeneral);
        
        addTabs( panelGeneral );
        initializePDFArchivingTab(panelGeneral);
		initializeScrutinyChecksTab(existsScrutinyModule);
		
		initializeLogoTab();
		
		initializeFirstDelScheme();
		this.setLayout(new BorderLayout());
		
		// Wrapping the header in a BorderLayout panel at WEST keeps it at its preferred width
		// instead of stretching across the form.
		JPanel panelDummy = new JPanel();
		panelDummy.setLayout(new BorderLayout());
		panelDummy.add(panelHeader, BorderLayout.WEST);
		this.add(panelDummy, BorderLayout.NORTH);
		
		this.add(tabbedPane, BorderLayout.CENTER);
		
		// credit card portal 
		creditCardPanel = new CreditCardUsaEPayPanel(this);
		
		// magyar addon
		huTaxPanel = new HUTaxPanel(this);
	}

	public JTabbedPane getTabbedPane()
	{
		return tabbedPane;
	}
	
	/**
	 * @param panelGeneral
	 */
	private void initializeTables(ABSGridBagPanel panelGeneral)
	{
		// Each table gets the general panel's preferred size so that switching tabs does not
		// resize the dialog.
		plantDepartmentTable = new PlantDepartmentTable(this, res.getString("titleDepartments"));
        plantDepartmentTable.setPreferredSize(panelGeneral.getPreferredSize());        
		
		depotsTable = new DepotTable(this, res.getString("titleDepots"));
		depotsTable.setPreferredSize(panelGeneral.getPreferredSize());
		
		districtPlantTable = new DistrictPlantTable(this);
		districtPlantTable.setPreferredSize(panelGeneral.getPreferredSize());
        
        serviceTeamTable = new ServiceteamTable(this);
        serviceTeamTable.setPreferredSize(panelGeneral.getPreferredSize());
        
        plantCompanyTable = new PlantCompanyTable(this, res.getString("tabCompanies"));
        plantCompanyTable.setPreferredSize( panelGeneral.getPreferredSize() );
        sortingDefinitionTable = new SortingDefinitionPerPlantTable(this);
        
        remarksTable = new GlobalDeliveryNoteRemarksTable (this, res.getString("tabRemarks"));
        remarksTable.setPreferredSize( panelGeneral.getPreferredSize() );
	}

	/**
	 * @param panelGeneral
	 */
	private void initializePDFArchivingTab(ABSGridBagPanel panelGeneral)
	{
		if(hasPDFArchiving)
		{	
			ABSGridBagPanel panel = new ABSGridBagPanel();
			lblKeywordFileFormat = new JLabel();
	        lblKeywordFileFormat.setText(res.getString("lblKeywordFileFormat"));
	        // The combo's options come from KeywordRBBtnGroup (values 0 to 2).
	        cmbKeyword = new KeywordRBBtnGroup().createComboBox();
	        cmbKeyword.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
	        lblKeywordFileFormat.setLabelFor(cmbKeyword);
	        
			plantPDFExportTable = new PlantPDFExportTable(this, res.getString("titlePlantPDFExport"));
			plantPDFExportTable.setPreferredSize(panelGeneral.getPreferredSize());
			
		    // Changing the keyword format repopulates the PDF export table.
		    cmbKeyword.addActionListener(ev -> plantPDFExportTable.populate());
		    
		    panel.addComponent(lblKeywordFileFormat,1,1);
	     	panel.addComponent(cmbKeyword,1,2);
	     	panel.addFilledComponent(plantPDFExportTable,2,1,2,1,1);
	     	
			tabbedPane.addTab(res.getString("tabPlantPDFExportTable"), panel);
		}
	}
	
	private void initializeLogoTab()
	{
		// The logo tab is added for every licence; only the WEARERSERVICE flag passed here
		// differs.
		jImageComp = new JImageComponent(MyUniformAssistantImage.Code.PLANT, hasWEARERSERVICE, this);
		tabbedPane.addTab(res.getString("tabLogo"), jImageComp.initialize());
	}
	
	private void initializeScrutinyChecksTab(boolean existsScrutinyModule)
	{
		ABSGridBagPanel panelChecks = null;
		
		if (existsScrutinyModule)
		{
			cbChecks = new JABSCheckBox[10];
						
			for (int i = 0; i < 10; i++)						
			{
				cbChecks[i] = new JABSCheckBox();
				cbChecks[i].setText(res.getString("check" + (i+1)));
			}
			
			// Box 0 acts as a master switch; each click re-runs enableAndSelectCbChecks.
			cbChecks[0].addActionListener(item -> enableAndSelectCbChecks());
			
			
			panelChecks = new ABSGridBagPanel();
			
			titleBagsCheck = new JABSFaddingLabel();
			titleBagsCheck.setText(res.getString("titleBagsCheck"));
			
			titleDVCheck = new JABSFaddingLabel();
			titleDVCheck.setText(res.getString("titleDVCheck"));
		
			// Layout: box 0 on row 1 and box 1 on row 3 under their titles, then rows 5 to 8 pair
			// box i in column 1 with box i+4 in column 4. For example, i = 2 puts boxes 2 and 6 on
			// row 5, and i = 5 puts boxes 5 and 9 on row 8.
			panelChecks.addAnchoredComponent(cbChecks[0], 1, 1, 2, 1, GridBagConstraints.WEST);
			panelChecks.addFilledComponent(titleBagsCheck, 2, 1, 4, 1, GridBagConstraints.HORIZONTAL);
			
			panelChecks.addAnchoredComponent(cbChecks[1], 3, 1, 2, 1, GridBagConstraints.WEST);
			panelChecks.addFilledComponent(titleDVCheck, 4, 1, 4, 1, GridBagConstraints.HORIZONTAL);
			
			for(int i = 2; i < 6; i++)
			{
				panelChecks.addAnchoredComponent(cbChecks[i], i+3, 1, 2, 1, GridBagConstraints.WEST);
				panelChecks.addComponent(cbChecks[i+4], i+3, 4);
			}
			
			JLabel dummyLabel = new JLabel();
			// The empty label fills the remaining space so the boxes stay packed at the top.
			panelChecks.addFilledComponent(dummyLabel, 9, 1, 2, 6, GridBagConstraints.BOTH);
			
			JPanel dd = new JPanel();
			dd.setLayout(new BorderLayout());			
			dd.add(panelChecks, BorderLayout.WEST, 0);
			
			tabbedPane.addTab(res.getString("tabScrutinyChecks"), dd);
		}
		
		
	}
	
	private void enableAndSelectCbChecks()
	{
		// Ticking box 0 clears and disables boxes 1 to 9. Unticking enables them again and
		// restores each value from the current plant's stored checks, falling back to unticked
		// when the list is missing or shorter than the index.
		if (cbChecks[0].isSelected())
		{
			for (int i = 1; i< 10; i++)
			{
				cbChecks[i].setEnabled(false);
				cbChecks[i].setSelected(false);
			}
		}
		else
		{
			for (int i = 1; i< 10; i++)
			{
				cbChecks[i].setEnabled(true);
				cbChecks[i].setSelected(currentPlant.getPlantScrutinyChecks() != null
						&& currentPlant.getPlantScrutinyChecks().size() > i
						&& ((Integer)currentPlant.getPlantScrutinyChecks().get(i)).intValue() == 1);
			}
		}
	}
	
	public Plant getCurrentPlant()
	{
		return this.currentPlant;
	}

	private void initializeFirstDelScheme()
	{
		// Builds the Defaults panel and always adds it as a tab; mapObjectToScreen later keeps or
		// removes it depending on the route assistant licence.
		ABSGridBagPanel tabDefaults = new ABSGridBagPanel();
		
		titlePlantDefaults = new JABSFaddingLabel();
		titlePlantDefaults.setText(res.getString("titlePlantDefaults"));
		
		lblDefaultFirstDeliveryScheme = new JLabel();
		lblDefaultFirstDeliveryScheme.setText(res.getString("lblDefaultFirstDeliveryScheme"));
		
		cmbDefaultFirstDeliveryScheme = FirstDeliverySchemeComboBox.createComboBox();
		cmbDefaultFirstDeliveryScheme.refresh();
		cmbDefaultFirstDeliveryScheme.setNotNull(true);
		cmbDefaultFirstDeliveryScheme.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDefaultFirstDeliveryScheme.setLabelFor(cmbDefaultFirstDeliveryScheme);
		
		tabDefaults.addFilledComponent(titlePlantDefaults, 1, 1, 3, 1, GridBagConstraints.HORIZONTAL);
		tabDefaults.addComponent(lblDefaultFirstDeliveryScheme, 2, 1);
		tabDefaults.addComponent(cmbDefaultFirstDeliveryScheme, 2, 2, 1, 1);
		
		panelDefaults = new JPanel(new BorderLayout());
		
		panelDefaults.add(tabDefaults, BorderLayout.NORTH);
		tabbedPane.addTab(res.getString("tabDefaults"), panelDefaults);
	}
	
	private ABSGridBagPanel initializeGeneralTab()
	{
		ABSGridBagPanel panelGeneral = new ABSGridBagPanel();
		// Init. Address from the ABSSettings
		deliveryAddress = new GenericAddressPanel(ABSSettings.getCurrentBusinessUnit().getPlant().getCountry());
		
		lblCountry = new JLabel();
        lblCountry.setText(res.getString("lblCountry_Text"));
        cmbCountry = CountryComboBox.createComboBox();
        cmbCountry.setNotNull(true);
        cmbCountry.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblCountry.setLabelFor(cmbCountry);
        
        lblPhone = new JLabel();
        lblPhone.setText(res.getString("lblPhone_Text"));
        txtPhone = new JABSStringTextField();
        // phoneFaxLength decides both the character limit and the field width for phone and fax.
        txtPhone.setNoOfChars(phoneFaxLength == 1 ? 30 : 15);
		txtPhone.setPreferredSize(phoneFaxLength == 1 ? ABSGridBagPanel.MEDIUM_2_FIELD : ABSGridBagPanel.MEDIUM_FIELD);
        lblPhone.setLabelFor(txtPhone);
        
        lblFax = new JLabel();
        lblFax.setText(res.getString("lblFax_Text"));
        txtFax = new JABSStringTextField();
        txtFax.setNoOfChars(phoneFaxLength == 1 ? 30 : 15);
		txtFax.setPreferredSize(phoneFaxLength == 1 ? ABSGridBagPanel.MEDIUM_2_FIELD : ABSGridBagPanel.MEDIUM_FIELD);
        lblFax.setLabelFor(txtFax);
        
       lblEmail = new JLabel();
        lblEmail.setText(res.getString("lblEmail_Text"));
        emailAddressPanel = new GenericEmailAddressPanel();
        lblEmail.setLabelFor(emailAddressPanel.getTxtEmailAddress());
        
        lblWebSite = new JLabel();
        lblWebSite.setText(res.getString("lblWebsite_Text"));
        txtWebSite = new JABSStringTextField();
        txtWebSite.setNoOfChars(40);
        txtWebSite.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblWebSite.setLabelFor(txtWebSite);
        
		lblHeadOffice = new JLabel();
	    lblHeadOffice.setText(res.getString("lblHeadOffice_Text"));
	    cmbHeadOffice = PlantComboBox.createComboBox(true);
	    cmbHeadOffice.setNotNull(false);
	    cmbHeadOffice.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
	    lblHeadOffice.setLabelFor(cmbHeadOffice);
	    
	    lblLanguage = new JLabel();
        lblLanguage.setText(res.getString("lblLanguage"));
        cmbLanguage = LanguageComboBox.createComboBox();
        cmbLanguage.setNotNull(true);
        cmbLanguage.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblLanguage.setLabelFor(cmbLanguage);
        
        SelectionCriteria sc = new SelectionCriteria();
        // The language list is limited by the condition on translatedescription with value "Y".
        sc.addCondition("translatedescription", 1, "Y", 9);
		cmbLanguage.refresh(sc);
        
        lblTimezone = new JLabel();
        lblTimezone.setText(res.getString("lblTimezone"));
        cmbTimezone =  new JABSTimeZoneComboBox();
        cmbTimezone.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // Choosing a time zone marks the form as changed.
        cmbTimezone.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{ 
				setSomethingChanged(true); 
			}
		});
        lblTimezone.setLabelFor(cmbTimezone);
        
        cbSubcontractor = new JABSCheckBox();       
 	    cbSubcontractor.setText(res.getString("cbSubcontractor_Text"));
 	   
 	    lblProcessSchedulerDeadline = new JLabel();
 	    lblProcessSchedulerDeadline.setText(res.getString("txtRBTimeLimit"));
 	    txtProcessSchedulerDeadline = new JABSTimeField();
 	    txtProcessSchedulerDeadline.setNotNull(false);
 	    txtProcessSchedulerDeadline.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
 	    lblProcessSchedulerDeadline.setLabelFor(txtProcessSchedulerDeadline);
 	    lblSourcePlant = new JLabel();
 	    lblSourcePlant.setText(res.getString("cmbFromPlant"));
 	    cmbSourcePlant = PlantComboBox.createEmptyComboBox();
 	    cmbSourcePlant.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
 	    lblSourcePlant.setLabelFor(cmbSourcePlant);  
 	    
 	    cbExcludePathSettings = new JABSCheckBox();
 	    cbExcludePathSettings.setText(res.getString("cbExcludePath"));
		
        JLabel dummyField = new JLabel();
        dummyField.setPreferredSize(ABSGridBagPanel.DUMMY_FIELD);
        
		int idx = 1;
		// idx is the running grid row; the address panel places its fields from row 1 and returns
		// the next free row, and each later idx++ moves one row down.
		idx = deliveryAddress.setComponentsOnPanel( panelGeneral, 1, 1, 4 );
		panelGeneral.addComponent(lblCountry, idx, 1);		
		panelGeneral.addFilledComponent(cmbCountry, idx++, 2, 3 , 1, GridBagConstraints.HORIZONTAL);
		panelGeneral.addComponent(lblPhone, idx, 1);		
		panelGeneral.addComponent(txtPhone, idx++, 2);		
		panelGeneral.addComponent(lblFax, idx, 1);		
		panelGeneral.addComponent(txtFax, idx++, 2);		
		panelGeneral.addComponent(lblEmail, idx, 1);
        emailAddressPanel.setComponentsOnPanel(panelGeneral, idx++, 2, 3, 2);
		panelGeneral.addComponent(lblWebSite, idx, 1);
		panelGeneral.addFilledComponent(txtWebSite, idx++, 2, 3, 1, GridBagConstraints.HORIZONTAL);

		panelGeneral.addComponent(lblHeadOffice, idx, 1);
		panelGeneral.addFilledComponent(cmbHeadOffice, idx++, 2, 3, 1, GridBagConstraints.HORIZONTAL);
		
		panelGeneral.addComponent(lblLanguage, idx, 1);
		panelGeneral.addComponent( cmbLanguage, idx++, 2 );
		panelGeneral.addComponent(lblTimezone, idx, 1);
		panelGeneral.addComponent( cmbTimezone, idx++, 2 );
		panelGeneral.addFilledComponent(dummyField, idx++, 1, 4, 2, GridBagConstraints.BOTH);
		
		// Rows for the licence-dependent fields are added only when the licence is present, so
		// later rows move up when a licence is missing.
		if( hasContractPOSubcontractor ) {		
			panelGeneral.addComponent( cbSubcontractor, idx++, 2 );
		}
		if( hasCreditCardPortal )
		{
			panelGeneral.addComponent(lblProcessSchedulerDeadline, idx, 1);
			panelGeneral.addComponent(txtProcessSchedulerDeadline, idx++, 2);		
		}
		
		panelGeneral.addComponent(lblSourcePlant, idx, 1);
		panelGeneral.addComponent( cmbSourcePlant, idx++, 2 );
		
		panelGeneral.addComponent(cbExcludePathSettings, idx, 2);
		
		return panelGeneral;
	}

	private ABSGridBagPanel initializePlantHeader()
	{
		ABSGridBagPanel panelHeader = new ABSGridBagPanel();
		lblCode = new JLabel();
        lblCode.setText(res.getString("lblCode_Text"));
        txtCode = new JABSStringTextField();
        txtCode.setNoOfChars(6);
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblCode.setLabelFor(txtCode);

        cmbPlant = PlantComboBox.createEmptyComboBox();
        cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        // Choosing a plant in the picker copies its name into the name field, or clears it when
        // nothing is selected.
        cmbPlant.addActionListener(e-> txtName.setText(cmbPlant.getSelectedItem()!= null  ? ((Plant)cmbPlant.getSelectedItem()).getName() : null));

        lblName = new JLabel();
        lblName.setText(res.getString("lblName_Text"));
        txtName = new JABSStringTextField();
        txtName.setNoOfChars(60);
        txtName.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblName.setLabelFor(txtName);

        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("cbActive_Text"));       
       
        btnNonBusinessDays = new JButton();
        btnNonBusinessDays.setText(res.getString("lblGeneral_Non_Business_Days")); 

        // Only one non-business-days window is kept: any earlier one is disposed, and a new one
        // opens for the current object with the form's access level.
        btnNonBusinessDays.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent e)
			{
				if (nonBDForm != null)
				{
					 nonBDForm.dispose();
				}
				nonBDForm =  new PlantNonBusinessDaysForm(getAccessLevel(), (Plant) getObject());
				nonBDForm.setVisible(true); 
			}
		});  
         
        int yCoord = 1;
        panelHeader.addComponent(lblCode, yCoord, 1);
        panelHeader.addComponent(txtCode, yCoord, 2);
        // Shares the code field's cell; mapObjectToScreen makes exactly one of them visible by
        // mode.
        panelHeader.addComponent(cmbPlant, yCoord, 2);
        yCoord++;
        panelHeader.addComponent(lblName, yCoord, 1);
        panelHeader.addComponent(txtName, yCoord, 2);
        panelHeader.addAnchoredComponent( cbActive, yCoord, 3, GridBagConstraints.EAST );   
        yCoord++;
        panelHeader.addComponent(btnNonBusinessDays, yCoord, 2);
        
        return panelHeader;
	}
	
	private void addTabs( ABSGridBagPanel panelGeneral )
	{
		// Creates the tab pane; these eight tabs come first, in this order. The sort field title
		// comes from the SortingDefinition_Res bundle rather than Plant_Res.
		tabbedPane = new JTabbedPane();
		tabbedPane.addTab(res.getString("tabGeneral"), panelGeneral );
        tabbedPane.addTab(res.getString("tabDepartments"), plantDepartmentTable );        
        tabbedPane.addTab(res.getString("tabServiceTeams"), serviceTeamTable );
        tabbedPane.addTab(res.getString("tabDistricts"), districtPlantTable  );
        tabbedPane.addTab(res.getString("tabDepots"), depotsTable );
        tabbedPane.addTab(res.getString("tabCompanies"), plantCompanyTable);
        tabbedPane.addTab(ABSResourceBundle.getBundle("SortingDefinition_Res").getString("lblSort_Fields"), sortingDefinitionTable);
        tabbedPane.addTab(res.getString("tabRemarks"), remarksTable);
	}   

	private void initializeSystemSettings() {
		try{
			// Reads PHONEFAXLENGTH from the server; on failure the error is only logged and 0
			// selects the shorter phone and fax fields.
			phoneFaxLength = ProxyAppServer.getInstance().getIntegerSettingValue("PHONEFAXLENGTH");
		} catch(Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			phoneFaxLength = 0;
		}
	}

	/**
	 * Option model for the keyword file format combo: values 0, 1 and 2, each with a text from
	 * Plant_Res.
	 */
	public static  class KeywordRBBtnGroup extends ABSRBBtnGroupModel
	{
		private ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");
			
		public KeywordRBBtnGroup()
		{
			optionValues = new int[3];
			optionText = new  String[3];
			optionValues[0] = 0;
			optionText[0] =  res.getString("lblNotApplicable");
			optionValues[1] = 1;
			optionText[1] =  res.getString("lblSaperion");
			optionValues[2] = 2;
			optionText[2] =  res.getString("lblD3");
		}
	}
	
	@Override
	public boolean canCloseChildDialogs() {
		// The form can close only if the base child dialogs close and an open non-business-days
		// window agrees to close.
		boolean retValue = super.canCloseChildDialogs();
		if(!retValue) {
			return false;
		}
		if(nonBDForm != null && !nonBDForm.actionClose()) {
			 return false;
		}
		return true;
	}
	
	@Override
	protected boolean validateObject() {
		// Base and address checks run first. Each add-on panel is validated even when ok is
		// already false, and a failing panel switches to its tab. When both panels fail, the HU
		// tax tab is the one left showing.
		boolean ok = super.validateObject() && deliveryAddress.checkNotNullFields();
		if( creditCardPanel != null ) {
			boolean b = creditCardPanel.validateObject();
			if( !b ) {
				super.switchTabsToShowComponent(creditCardPanel.getFirstComponent());
			}
			ok = ok && b;
		}
		
		if( huTaxPanel != null ) {
			boolean b = huTaxPanel.validateObject();
			if( !b ) {
				super.switchTabsToShowComponent(huTaxPanel.getFirstComponent());
			}
			ok = ok && b;
		}
		
		return ok;
	}
}
