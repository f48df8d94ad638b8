/*
 * Edits one plant's setting for an invoice line type: which line type it is and when its lines are
 * left off printouts, always for the plant of the current business unit. `initialize` builds the
 * widgets, fetches every invoice line type once into `allData` and wires two listeners that keep
 * the radio group in step with the checkbox and combo. `jbInit` must call it before laying the
 * widgets out. `mapObjectToScreen` fills the combo, with the full list when editing or only unused
 * types when adding, and sets the suppress controls. `mapScreenToObject` writes them back, and
 * `create`, `load` and `store` pass the object to the billing manager.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.PlantInvoiceLineType;
import obvatia.bl.plant.Plant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

public class JModifyPlantInvoicelineType extends JABSPresentationObject {

	/**
	 * Read once when the form is built, so every load, display and save uses this plant even if
	 * the current business unit changes later.
	 */
	private Plant plant = 				ABSSettings.getCurrentBusinessUnit().getPlant();
	
	private JABSRedisplayField txtPlant;
	private JLabel lblPlant;
	
	private InvoiceLineTypeComboBox cmbInvoiceLineType;
	private JLabel lblInvoiceLineType;
	
	private ABSRBBtnGroup bntGroupSuppressPrinting;
	private JLabel lblNever, lblQtyZero, lblAmountZero;

	private ABSResourceBundle res;
	protected boolean isAddMode;
	
	private JLabel lblSuppressPrinting;
	
	private JABSCheckBox  cbSuppressPrinting;
		
	/**
	 * All invoice line types fetched in `initialize`; reused by the combo refreshes, the item
	 * listener and `getCollectionAvailable` without fetching again.
	 */
	ArrayList allData;
	
	public JModifyPlantInvoicelineType(){
		// Starts with an object whose ID is -1; `create` replaces that with the ID the server
		// returns.
		setCurrentObject(new PlantInvoiceLineType(-1L));
	}

	/**
	 * The UI is created in the jbInit Method
	 */
	protected void jbInit() {
		// Must run first: the layout below adds the components `initialize` creates, and they are
		// null until then.
		initialize();

		// The first argument is the row and the second the column, so labels sit in column 1 and
		// fields in column 3; the radio buttons take rows 3 to 5, in index order 2, 1, 0 from top
		// to bottom.
		int idx = 1;
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
			
		gridBagPanel.addComponent(lblPlant, 1, idx);
		gridBagPanel.addFilledComponent(txtPlant, 1, idx+2);
		gridBagPanel.addComponent(lblInvoiceLineType, 2, idx);
		gridBagPanel.addFilledComponent(cmbInvoiceLineType, 2, idx + 2 );
		
		gridBagPanel.addComponent(cbSuppressPrinting, 3, idx);
		gridBagPanel.addComponent(bntGroupSuppressPrinting.getRBButton(2), 3, idx + 2, 2, 1);
		gridBagPanel.addComponent(bntGroupSuppressPrinting.getRBButton(1), 4, idx + 2, 2, 1);
		gridBagPanel.addComponent(bntGroupSuppressPrinting.getRBButton(0), 5, idx + 2, 2, 1);

		
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.CENTER);
		
	}

	/** Each line type added is a new one: the table keeps the ones added before until the settings are saved. */
	public void fillDefaultValues() {
		super.fillDefaultValues();
		// Mode 1 is treated as add mode throughout the form; other modes keep the current object.
		if (getMode() == 1)
			setCurrentObject(new PlantInvoiceLineType(-1L));
	}

	public void create() throws Exception {
		PlantInvoiceLineType po = (PlantInvoiceLineType)getCurrentObject();
		// The server's ID is written back so that a later `store` updates that record.
		po.setID(ProxyAppServer.getInstance().getBillingMgr().addPlantInvoiceLineType(po));
	}

	public PersistentObject load(long invoiceLineTypeID) throws Exception {
		// The record is keyed by plant and line type together, so the `long` passed in is an
		// invoice line type ID, not an ID of the plant record.
		long plantID = plant.getID();
		PersistentObject po = ProxyAppServer.getInstance().getBillingMgr().getPlantInvoiceLineType(plantID, invoiceLineTypeID);
		return po;
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().updatePlantInvoiceLineType((PlantInvoiceLineType)getCurrentObject());
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("PlantInvoiceSettings_Res");
		
		txtPlant = new JABSRedisplayField();
		lblPlant = new JLabel();
		lblPlant.setText(res.getString("lblPlant_Text"));
		lblPlant.setLabelFor(txtPlant);
		txtPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		cmbInvoiceLineType = InvoiceLineTypeComboBox.createComboBox();
		lblInvoiceLineType = new JLabel();
		lblInvoiceLineType.setText(res.getString("lblInvoiceLineType_Text"));
		lblInvoiceLineType.setLabelFor(cmbInvoiceLineType);
		cmbInvoiceLineType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
				
		// Both map methods read the mode again, so this value only holds until the first mapping.
		isAddMode = getMode() == 1;
		
		
		cbSuppressPrinting = new JABSCheckBox(res.getString("lblSuppressPrinting_Text"));
		cbSuppressPrinting.setEnabled(true);
		cbSuppressPrinting.setSelected(false);
		
		// The group's options come from the three entries built in the `SelectSuppressPrinting`
		// constructor.
		bntGroupSuppressPrinting = new SelectSuppressPrinting().createABSRBBtnGroup();

		allData = new ArrayList();
		
		// If the fetch throws, the handler reports it and `allData` stays the empty list from
		// above, so the loop below runs over nothing instead of failing.
		try {
			allData =  ProxyAppServer.getInstance().getBillingMgr().genericGetAll(null, InvoiceLineType.class);
		
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		
		// Every element is copied with no filter, so the combo gets its own list holding the same
		// line types as `allData`.
		Iterator it = allData.iterator();
		InvoiceLineType act = null;
		ArrayList acceptedLineType = new ArrayList(); 
		while(it.hasNext())
       	{
			act = (InvoiceLineType)it.next();
			
			acceptedLineType.add(act);
       	}
		
		this.cmbInvoiceLineType.refreshAllInvoiceLine(acceptedLineType);
		
		// Ticking the box enables the radio group and preselects the chosen line type's own
		// suppress value, or clears the selection if no type is chosen; unticking disables the
		// group but still resets it the same way.
		cbSuppressPrinting.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
          
            	bntGroupSuppressPrinting.setEnabled(cbSuppressPrinting.isSelected());
            	if (cmbInvoiceLineType.getSelectedItem()==null)
                 	bntGroupSuppressPrinting.setSelectedValueNone();
                else 
                {
                	bntGroupSuppressPrinting.setSelectedValue(((InvoiceLineType)cmbInvoiceLineType.getSelectedItem()).getSuppressPrinting());
                }
            }
        });
		
		
		cmbInvoiceLineType.addItemListener(new ItemListener() {
		    public void itemStateChanged(ItemEvent e) {
		    	
		    	try{
			    	// Nothing to show when the data is empty or the combo selection was cleared.
			    	if (allData == null || allData.isEmpty() || cmbInvoiceLineType.getSelectedItem()==null)
			    		return;
			    		// Finds the combo item in `allData` through `equals`; an item not in the
			    		// list gives index -1, `get` throws, and the catch hands that to
			    		// `ExceptionHandler`. Each change of line type overwrites the radio choice
			    		// with that type's own value.
			    		InvoiceLineType ilt = (InvoiceLineType)allData.get(allData.indexOf((InvoiceLineType)cmbInvoiceLineType.getSelectedItem()));
		                bntGroupSuppressPrinting.setSelectedValue(ilt.getSuppressPrinting());
		    	}catch(Exception ex)
                {
             	   ExceptionHandler.handle(ex);
                }
		    	
		    }
		});
		
		
	}

	protected void mapScreenToObject(PersistentObject po) {
		if (po == null) return;
		isAddMode = getMode() == 1;
		// Unchecked box stores `SUPPRESS_NEVER` (3) whatever the radio shows; checked stores the
		// radio value, for example 1 for `SUPPRESS_QTY_ZERO`.
		int setSuppress = SelectSuppressPrinting.SUPPRESS_NEVER;
		if (cbSuppressPrinting.isSelected())
			setSuppress = bntGroupSuppressPrinting.getSelectedValue();
		else 
			setSuppress = SelectSuppressPrinting.SUPPRESS_NEVER;
		PlantInvoiceLineType plinv = (PlantInvoiceLineType)po;
		plinv.setInvoiceLineType((InvoiceLineType)this.cmbInvoiceLineType.getSelectedItem());
		plinv.setSuppressPrinting(setSuppress);
		// The plant always comes from this form, not from the object passed in.
		plinv.setPlant(plant);
		
	}
	

	/**
	 * Returns the invoice line types from allData that are not in the given collection.
	 */
	public ArrayList getCollectionAvailable(ArrayList collectionSelected) {
		// Returns null when there is no data. `collectionSelected` must not be null, and matching
		// uses `equals`: with `allData` [A, B, C] and [B] selected, the result is [A, C].
		if(allData == null)
			return null;
				
		ArrayList actualCollectionAvailable = new ArrayList();
		Iterator it = allData.iterator();
		PersistentObject po = null;
		while(it.hasNext()) {
			po = (PersistentObject)it.next();
			if(!collectionSelected.contains(po))
				actualCollectionAvailable.add(po);
		}
		return  actualCollectionAvailable;
	}

	
	
	protected void mapObjectToScreen(PersistentObject po) {
		if (po == null) return;
		
		
		
		isAddMode = getMode() == 1;
		PlantInvoiceLineType plinv = (PlantInvoiceLineType)po;
				
		// Shows the form's own plant, not one read from the object.
		txtPlant.setText(plant.getCode(), plant.getName());
		
		// In add mode the combo offers only types not yet chosen in the parent form; under any
		// other parent it keeps its previous list.
		if (isAddMode) {
			DataEntryFormIC parent = getParentDataEntryForm();
			if (parent != null && parent instanceof PlantInvoiceLineTypeTable.ModifyPlantInvoicelineType){
				ArrayList data2 = ((PlantInvoiceLineTypeTable.ModifyPlantInvoicelineType)parent).getCollectionSelected();
				this.cmbInvoiceLineType.refreshAllInvoiceLine(this.getCollectionAvailable(data2));
			}
			
		}else {
			this.cmbInvoiceLineType.refreshAllInvoiceLine(allData);
				
		}
		cmbInvoiceLineType.setSelectedItem(plinv.getInvoiceLineType());
		if(!isAddMode){
		// A stored 3 means never: the box is unticked and the group is disabled, but it shows the
		// line type's own value. Any other stored value ticks the box and shows that value.
		if (plinv.getSuppressPrinting() == SelectSuppressPrinting.SUPPRESS_NEVER){
			cbSuppressPrinting.setSelected(false);
			bntGroupSuppressPrinting.setEnabled(cbSuppressPrinting.isSelected());
			bntGroupSuppressPrinting.setSelectedValue(((InvoiceLineType)this.cmbInvoiceLineType.getSelectedItem()).getSuppressPrinting());
		}else 
		{ 
			cbSuppressPrinting.setSelected(true);
			bntGroupSuppressPrinting.setEnabled(cbSuppressPrinting.isSelected());
			bntGroupSuppressPrinting.setSelectedValue(plinv.getSuppressPrinting());
		}
		} else {
			
			// Adding always starts with the box enabled, unticked and the group disabled.
			cbSuppressPrinting.setEnabled(isAddMode);
			cbSuppressPrinting.setSelected(false);
			bntGroupSuppressPrinting.setEnabled(cbSuppressPrinting.isSelected());
			
			if (this.cmbInvoiceLineType.getSelectedItem()==null)
             	bntGroupSuppressPrinting.setSelectedValueNone();
			else 
				bntGroupSuppressPrinting.setSelectedValue(((InvoiceLineType)this.cmbInvoiceLineType.getSelectedItem()).getSuppressPrinting());
		}
		
		// The line type is fixed outside add mode because `load` looks the record up by plant and
		// line type.
		cmbInvoiceLineType.setEnabled(isAddMode);
				
		
	}
	
	/**
	 * Values 0 to 2 are the radio options; 3 (`SUPPRESS_NEVER`) has no button and stands for the
	 * unticked box.
	 */
	private class SelectSuppressPrinting extends ABSRBBtnGroupModel 
	{

		public static final int SUPPRESS_NEVER = 3;
		public static final int SUPPRESS_AMOUNT_ZERO = 0;
		public static final int SUPPRESS_QTY_ZERO = 1;
		public static final int SUPPRESS_OPEN_ORDER_DETAIL = 2;
		

		ABSResourceBundle res = ABSResourceBundle.getBundle("PlantInvoiceSettings_Res");
         
        SelectSuppressPrinting() {
                // Three options, where entry i holds the value i.
                optionValues = new int[3];
                optionText = new String[3];
                optionValues[0] = SUPPRESS_AMOUNT_ZERO; optionText[0] = res.getString("lblAmountZero_Text");
                optionValues[1] = SUPPRESS_QTY_ZERO; optionText[1] = res.getString("lblQtyZero_Text");
                optionValues[2] = SUPPRESS_OPEN_ORDER_DETAIL; optionText[2] = res.getString("lblNever_Text");
        }
           
	}
	
	
	
		 
}
