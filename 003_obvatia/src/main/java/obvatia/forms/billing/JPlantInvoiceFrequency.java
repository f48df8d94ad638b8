package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.PlantInvoiceFrequency;
import obvatia.bl.plant.Plant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
* Presentation object for the invoice frequency settings of the current plant.
*@see  <p>{@link PlantInvoiceFrequencyTable}<br>
*         
*/
public class JPlantInvoiceFrequency extends JABSPresentationObject 
{
	/**
	 * The plant using the frequency
	 */
	private Plant plant = ABSSettings.getCurrentBusinessUnit().getPlant();

	/**
     * Plant field
     */    
	private JABSRedisplayField txtPlant;
	
	/**
     * Plant label
     */  
	private JLabel lblPlant;
	
	
	/**
     * Invoice frequency combo box
     */  
	
	private InvoiceFrequencyComboBox cmbInvoiceFrequency;
	/**
     * Line frequency label
     */       
	
	private JLabel lblInvoiceFrequency;
	
	JLabel lblCorrectionCutOffDate;
	JABSDateField dfCorrectionCutOffDate;
	
	private ABSResourceBundle res;	
	protected boolean isAddMode;	
	ArrayList allData;
	private JLabel lblKeepHistInvDataPeriods;
	private JABSSpinField spKeepHist;

    /**
     * Construct the presentation object and set the current version of the persistent object
     */  
	public JPlantInvoiceFrequency()
	{			
		// The form starts with a new PlantInvoiceFrequency built with id -1. The real record
		// replaces it through load.
		setCurrentObject(new PlantInvoiceFrequency(-1L));
	}

    /**
     * Initialise the plant invoice frequency presentation object
     */  
	protected void jbInit() 
	{	
		// The fields are created in initialize and are null until it runs, so it has to come
		// before they are added to the panel.
		initialize();
		
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		
		gridBagPanel.addComponent(lblPlant,1,1);
		gridBagPanel.addFilledComponent(txtPlant,1,3);
		
		gridBagPanel.addComponent(lblInvoiceFrequency,2,1);
		gridBagPanel.addFilledComponent(cmbInvoiceFrequency,2,3);
		
		gridBagPanel.addComponent(lblCorrectionCutOffDate,3,1);
		gridBagPanel.addFilledComponent(dfCorrectionCutOffDate,3,3);
				
		gridBagPanel.addComponent(lblKeepHistInvDataPeriods,4,1);
		gridBagPanel.addFilledComponent(spKeepHist,4,3);
				
		this.setLayout(new BorderLayout());		
		this.add(gridBagPanel, BorderLayout.CENTER);
	}
	
	
	
	/**
	 * Builds the fields and fills the frequency list once. In add mode, mapObjectToScreen narrows
	 * that list later.
	 */
	protected void initialize()
	{
		res = ABSResourceBundle.getBundle("PlantInvoiceSettings_Res");
		// test if the plant has the module to invoice all services
				
		boolean directInvoiceAllServices = false;	
		try {
			// If the module check throws, the error is reported and the form falls back to the
			// restricted list below.
			directInvoiceAllServices = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"DIRECTINVOICEALLSERVICES");
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
			directInvoiceAllServices = false; 
		}
					
		txtPlant= new JABSRedisplayField();
		lblPlant = new JLabel();
		lblPlant.setText(res.getString("lblPlant_Text")); 
		lblPlant.setLabelFor(txtPlant);
		txtPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		cmbInvoiceFrequency = InvoiceFrequencyComboBox.createComboBox();
		lblInvoiceFrequency = new JLabel();
		lblInvoiceFrequency.setText(res.getString("lblInvoiceLineFrequency_Text")); 
		lblInvoiceFrequency.setLabelFor(cmbInvoiceFrequency);
		cmbInvoiceFrequency.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblCorrectionCutOffDate = new JLabel();
		lblCorrectionCutOffDate.setText(res.getString("lblCorrection_Text"));
		dfCorrectionCutOffDate = new JABSDateField();
		lblCorrectionCutOffDate.setLabelFor(dfCorrectionCutOffDate);
		
		lblKeepHistInvDataPeriods = new JLabel();
		lblKeepHistInvDataPeriods.setText(res.getString("lblKeepHistInvDataPeriods_Text"));
		spKeepHist = new JABSSpinField();
		spKeepHist.setNotNull(true);
		// Keeps 0 to 99 periods, stepping by one, and the field may not be left empty.
		spKeepHist.setMinMaxValues(0,99);
		spKeepHist.setSpinStep(1);
		spKeepHist.setEditable(true);
		lblKeepHistInvDataPeriods.setLabelFor(spKeepHist);
		
		// allData is reset to an empty list before the fetch. If the fetch throws, the combo is
		// filled with nothing rather than stale entries.
		allData = new ArrayList();
		try 
		{
			if (directInvoiceAllServices)
			{				
				allData = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(null,InvoiceFrequency.class);
			}
			else
			{	
				// without the module only the frequency with id 5 is offered
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("id",2,Integer.valueOf(5),9);
				allData = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc,InvoiceFrequency.class);
			}		
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		
		Iterator it = allData.iterator();
		
		ArrayList acceptedLineType = new ArrayList();
		
		while (it.hasNext())
		{
			acceptedLineType.add((InvoiceFrequency)it.next());		
		}
		cmbInvoiceFrequency.refreshAllFrequencies(acceptedLineType);
	}

	/**
	 * Map the data on the screen to the persistent object 
	 */	
	protected void mapScreenToObject(PersistentObject po)
	{
		// Mode 1 is add mode. The same test is repeated in mapObjectToScreen.
		if (po == null) return;
		
		isAddMode = (getMode() == 1);
		
		PlantInvoiceFrequency plinv = (PlantInvoiceFrequency) po;
		
		plinv.setInvoiceFrequency((InvoiceFrequency)cmbInvoiceFrequency.getSelectedItem());
		plinv.setPlant(plant);	
		plinv.setCorrectionDate(dfCorrectionCutOffDate.getSQLDate());
		plinv.setDocumentType(1);
		plinv.setKeepHistInvDataPeriods(spKeepHist.getIntValue());		
	}


	/**
	 * Returns all the remaining invoice frequencies
	 * @param collectionSelected arraylist already selected
	 * @return all the unselected invoice frequencies
	 */	
	public ArrayList getCollectionAvailable(ArrayList collectionSelected)
	{
		// Keeps the frequencies in allData that do not equal any entry in collectionSelected. For
		// example, allData {A, B, C} with {B} selected gives {A, C}. collectionSelected must not
		// be null once allData is set.
		if (allData == null) return null;
		
		ArrayList actualCollectionAvailable = new ArrayList();
	
		Iterator it = allData.iterator();
		PersistentObject po = null;
		
		while (it.hasNext())
		{
			po = (PersistentObject)it.next();
			if (!collectionSelected.contains(po))
				actualCollectionAvailable.add(po);
		}		
		
		return actualCollectionAvailable;
	}

	/**
	 * Map the persistent object data to the screen  
	 */	
	protected void mapObjectToScreen(PersistentObject po)
	{
		if (po == null) return;
		
		isAddMode = (getMode() == 1);
		
		PlantInvoiceFrequency plf = (PlantInvoiceFrequency) po;		
		
		txtPlant.setText(plant.getCode(),plant.getName());

		// in add mode the lookup only offers the frequencies not yet selected
		
		if (isAddMode)
		{
			DataEntryFormIC parent = getParentDataEntryForm();
			
			if (parent != null) 
			{
				// Any other parent leaves the combo with the list it already had.
				if (parent instanceof PlantInvoiceFrequencyTable.PlantInvoiceFrequencyDialog)
				{
					// get the data already selected
					ArrayList data2 = ((PlantInvoiceFrequencyTable.PlantInvoiceFrequencyDialog)parent).getCollectionSelected();
					
					// refresh the combo
					cmbInvoiceFrequency.refreshAllFrequencies(getCollectionAvailable(data2));		
				}
			}			
		}
		else
		{
			cmbInvoiceFrequency.refreshAllFrequencies(allData);			
		}
		
		cmbInvoiceFrequency.setSelectedItem(plf.getInvoiceFrequency());
						
		// load finds a record by plant and frequency id, so the frequency can be chosen only while
		// adding.
		cmbInvoiceFrequency.setEnabled(isAddMode);			
				
		dfCorrectionCutOffDate.setDate(plf.getCorrectionDate());
		if (getMode()==2)
		{
			// In mode 2 the date stays editable only while it still equals the ABS maximum date.
			// Once another date is stored, it is locked. In other modes the enabled state is left
			// unchanged.
			dfCorrectionCutOffDate.setEnabled(ABSUtil.compareSQLDates(plf.getCorrectionDate(),ABSUtil.getABSMaxDate()) == 0);
		}
				
		spKeepHist.setIntValue(plf.getKeepHistInvDataPeriods());
		// Remembers the loaded value so validateObject can tell whether the user changed it.
		keepHistInvDataPeriods_old = plf.getKeepHistInvDataPeriods();
	}
	
	/**
	 * Sets the document type to invoice, and the database operation to 
	 * <code>Insert</code>. 
	 * @exception java.lang.Exception Thrown when the method fails.
	 */	
	public void create() throws java.lang.Exception 
	{
		PersistentObject po = getCurrentObject();	
		((PlantInvoiceFrequency)po).setDocumentType(1);
		((PlantInvoiceFrequency)po).setDbFlag('I');
	}
	
	/**
	 * Load the plant invoice frequency for the current plant and the given invoice frequency.
	 * @param invoiceFreqID id of the invoice frequency
	 * @exception java.lang.Exception Thrown when the method fails to load 
	 * the data.
	 */			
	public PersistentObject load(long invoiceFreqID) throws java.lang.Exception 
	{
		// Uses the plant taken from the current business unit when this object was built, not one
		// re-read at load time.
		long plantID = plant.getID();
		PersistentObject po = ProxyAppServer.getInstance().getBillingMgr().getPlantInvoiceFrequency(plantID,invoiceFreqID);
		return po;
	}
	
	
	/**
	 * Sets the database operation to <code>Delete</code>.
	 * @exception java.lang.Exception Thrown when the method fails.
	 */		
	public void remove() throws java.lang.Exception 
	{
		((PlantInvoiceFrequency)getCurrentObject()).setDbFlag('D');
	}
	
	/**
	 * Sets the database operation to <code>Update</code>.
	 * @exception java.lang.Exception Thrown when the method fails.
	 */	
	public void store() throws java.lang.Exception 
	{
		 ((PlantInvoiceFrequency)getCurrentObject()).setDbFlag('U');
	}
	

	
	private int keepHistInvDataPeriods_old;
	
	protected boolean validateObject()
	{
		// Confirmation is asked only in mode 2 and only when the value differs from the loaded
		// one. Any answer other than yes fails validation.
		if ((getMode() == 2) && (keepHistInvDataPeriods_old != spKeepHist.getIntValue()))
		{
			// ask for confirmation
			int op = JOptionPane.showConfirmDialog(this,res.getString("msgChangingKeepHistInvDataPeriods"),res.getString("msgWarning"),JOptionPane.YES_NO_OPTION);
			if (op != JOptionPane.YES_OPTION)
			{
				return false;
			}			
		}			
		return true;
	}
}
