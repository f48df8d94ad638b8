/*
 * Edits which plants a product is linked to, using an available list and a selected list of Plant
 * rows. A radio group in the header controls the available list. Value 0 limits it to the current
 * business unit's plant, value 1 to the plants for the activity of the product's group, and value
 * 2 adds no condition. The selected list is rebuilt from the product's PlantProductSettings.
 * Saving turns each newly chosen plant into a new PlantProductSettings on the product, then saves
 * the parent data entry form. Changing the radio option first drops all of the product's plant
 * links.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.Product;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SelectActivePlants extends JABSAvailableOptions
{
	/**
	 * Instance initializers run only after the super constructor returns, and createHeaderPanel
	 * runs inside that constructor. So this field is still null there, hence the local bundles and
	 * the null guards in the nested classes.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");
	private JLabel 	lblSetProdActive;
	/**
	 * Snapshots of both table models' data, taken at the end of the constructor.
	 */
	private ArrayList availOrg;
	private ArrayList selectOrg;
	private Product parentProduct;
	/**
	 * Assigned in createHeaderPanel during the super constructor; having no initializer, it keeps
	 * that value afterwards.
	 */
	private ABSRBBtnGroup rbActivePlants;
	private boolean bCancel;
	private JDataEntryPanel parentDataEntryForm;
	private boolean bSelectAndSaved;
	
	public SelectActivePlants(int accessLevel, JABSTablePanel tablePanel, PersistentObject parentProduct) {
		super(accessLevel, tablePanel);
		ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");
		setTitleForm(res.getString("titileSelectActivePlants"));
		setTitleAvailable(res.getString("titleAvailable"));
		setTitleSelected(res.getString("titleSelected"));

		this.parentProduct = (Product)parentProduct;
		// The header is built by the super constructor, before the product is known.
		if (this.parentProduct != null)
			rbActivePlants.getRBButton(1).setVisible(this.parentProduct.getProductGroup() != null &&
					this.parentProduct.getProductGroup().getActivity() != null);
		
		initialSettings();
		
		availOrg = getTableModelAvailable().getDataArray();
		selectOrg = getTableModelSelected().getDataArray();
		bCancel = false;
	}
	protected IABSTableModel initTableModel() {
		return new myTableModel();
	}
	
	/**
	 * Two columns, model indices 0 and 1 with widths 80 and 150, matching myTableModel's code and
	 * name columns.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		
		tcm.addColumn(new TableColumn(0,80));
		tcm.addColumn(new TableColumn(1,150));
		return tcm;
	}

	public void fillHeaderPanelControls() {}
	
	/**
	 * Available means the initial list minus anything already selected, matched with contains. For
	 * example, initial P1, P2, P3 with P2 selected gives P1, P3.
	 */
	public ArrayList getCollectionAvailable() {
		ArrayList actualCollectionAvailable = new ArrayList();
		ArrayList collectionSelected = getCollectionSelected();
		
		for (Iterator it = initialCollectionAvailable.iterator();it.hasNext(); ) {
			PersistentObject po = (PersistentObject) it.next();
			if (!collectionSelected.contains(po)) {
				actualCollectionAvailable.add(po);
			}
		}
		return actualCollectionAvailable;
	}

	/**
	 * Empties both table models, then queries Plant rows with criteria chosen by the radio value.
	 * Value 0 filters on plant_id and value 1 on plantsForBU with the activity ID. Value 2, or
	 * value 1 when the product's group or activity is missing, leaves sc null. If the query
	 * throws, the handler reports it and an empty list is stored and returned. The result is kept
	 * in initialCollectionAvailable for getCollectionAvailable.
	 */
	public ArrayList getInitialCollectionAvailable() {
		
		getTableModelAvailable().setDataArray(null);
		getTableModelSelected().setDataArray(null);
		
		ArrayList allData = new ArrayList();
		
		// seleccionar solo la planta actual
		SelectionCriteria sc = null;
		// rbActivePlants stays null until createHeaderPanel has run, so an early call adds neither
		// condition.
		if (rbActivePlants != null && rbActivePlants.getSelectedValue() == 0) {
			if (sc == null) sc = new SelectionCriteria();
			sc.addCondition("plant_id", 1, 
			 Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
		}
		
		// seleccionar plantas para una unidad de negocio en particular
		if (rbActivePlants != null && rbActivePlants.getSelectedValue() == 1 &&
				parentProduct.getProductGroup()!= null && parentProduct.getProductGroup().getActivity()!=null) {
			if (sc == null) sc = new SelectionCriteria();
			sc.addCondition("plantsForBU", 1, 
			 Long.valueOf(parentProduct.getProductGroup().getActivity().getID()), 9);
		}
		try {
			allData = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, Plant.class);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		initialCollectionAvailable = allData;
		return allData;
	}
	
	/**
	 * Without a product the selected side is empty. Otherwise it lists the product's linked plants
	 * and marks the form as changed whenever there is at least one.
	 */
	public ArrayList getCollectionSelected() {
		if (parentProduct != null) {
			ArrayList list = getSelectedPlants();
			if (list != null && list.size() > 0)
				setSomethingChanged(true);
			return list;
		}
		else {
			return new ArrayList();	
		}
	}

	/**
	 * Replaces the product's settings list with an empty one, so getSelectedPlants returns nothing
	 * afterwards.
	 */
	public void removeLinkedPlantsFromParentProduct() {
		parentProduct.setPlantsProdSettings (new ArrayList());
	}

	/**
	 * Builds the label and the three radio buttons, stacked one per row, and selects value 0. It
	 * loads its own bundle because the res field is not yet initialized at this point.
	 */
	@Override
	protected void createHeaderPanel() {
    	ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");
    	ABSGridBagPanel panel = new ABSGridBagPanel();
    	
    	headerPanel = new JPanel();

		lblSetProdActive = new JLabel();
		lblSetProdActive.setText(res.getString("lblSetProdActive"));
		rbActivePlants = new RBSelectPlants().createABSRBBtnGroup();
		// Switching option unlinks every plant from the product before initialSettings, so
		// getCollectionSelected then returns an empty list and earlier choices are lost.
		rbActivePlants.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeLinkedPlantsFromParentProduct();
				initialSettings();
		}});
		int idx = 1;
		panel.addComponent(lblSetProdActive,         	idx++, 1, 1, 1);
		panel.addComponent(rbActivePlants.getRBButton(0),  idx++, 1, 1, 1);
		panel.addComponent(rbActivePlants.getRBButton(1),  idx++, 1, 1, 1);
		panel.addComponent(rbActivePlants.getRBButton(2),  idx++, 1, 1, 1);
		
		headerPanel.setLayout(new BorderLayout());
		headerPanel.add(panel, BorderLayout.WEST);
		
		rbActivePlants.setSelectedValue(0);
	}



	/**
	 * Wraps a chosen Plant in a new active PlantProductSettings for parentProduct, with dbFlag 'I'
	 * and a null packing sequence and null maximum cart quantity.
	 */
	public PersistentObject selectedObject2TableObject(PersistentObject po) {
		Plant plant = (Plant)po;
		PlantProductSettings pps = new PlantProductSettings();
		pps.setActive(true);
		pps.setPlant(plant);
		pps.setDbFlag('I');
		pps.setProduct(parentProduct);
		pps.setPackingSequence(null);
		pps.setMaxCartQty(null);
		
		return pps;
	}
	/**
	 * Collects the distinct plants referenced by the product's settings: two settings for the same
	 * plant give one entry, and a null settings list gives an empty result.
	 */
	private ArrayList getSelectedPlants() {
		ArrayList listSel = new ArrayList();
		ArrayList list = parentProduct.getPlantsProductSetting ();
		if (list != null) {
			for (Iterator it = list.iterator();it.hasNext();) {
				Plant pl = ((PlantProductSettings)it.next()).getPlant();
				if (!listSel.contains(pl))
					listSel.add(pl);
			}
		}
		return listSel;
	}
	
	/**
	 * Shows one Plant per row: its code in column 0 and its name in column 1.
	 */
	private class myTableModel extends ABSPOTableModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");
		public myTableModel () {
			super();
		}

		private myTableModel(ArrayList objectList) {
			super(objectList);
		}
		
		public int getColumnCount() {
			return 2;
		}
		
		public String getColumnName(int col) {
			if(res==null) res = ABSResourceBundle.getBundle("Product_Res");
			switch(col) {
				case 0: return res.getString("lblCode_Text");
				case 1: return res.getString("lblName_Text");
			}
			return null;
		}
		
		public Class getColumnClass(int col) {
			switch(col) {
				case 0: return String.class;
				case 1: return String.class;
			}
			return null;
		}
		
		/**
		 * A row equal to nullValue shows blank, and any other row is cast to Plant. A column other
		 * than 0 or 1 gives null, as does any exception, which is printed first.
		 */
		public Object getValueAt(int row, int col){
			try {
				if (getObjectAt(row).equals(nullValue))
						return null;
				Plant p = (Plant)getObjectAt(row);
				String name;
				switch(col) {
					case 0: return p.getCode(); 
					case 1: name = p.getName();
						return name;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	/**
	 * Clears the changed flag, then appends a PlantProductSettings for each selected plant not
	 * already linked, before the superclass save runs. linked is read once before the loop, so
	 * settings added inside the loop do not show up in it.
	 */
	protected boolean saveSelectedItems() {
		
		setSomethingChanged(false);
		
		ArrayList selectedRec = getTableModelSelected().getDataArray();
		ArrayList linked = parentProduct != null ? getSelectedPlants() : new ArrayList();
		Plant p;
		for (Iterator it = selectedRec.iterator(); it.hasNext();) {
			p = (Plant)it.next();
			// Each save appends rows for plants not yet linked; clearing earlier links happens only
			// on a radio change.
			if (parentProduct != null && !linked.contains(p))
				parentProduct.addPlantsProductSetting ((PlantProductSettings)selectedObject2TableObject(p));
		}
		return super.saveSelectedItems();
	}
	
	public boolean isSelectedAndSaved() {
		return bSelectAndSaved;
	}
	/**
	 * Stores the superclass result for isSelectedAndSaved, then saves the parent form whatever
	 * that result was. It uses the panel from setParentDataEntryForm if one was set, otherwise the
	 * table panel's entry form cast to JDataEntryDialog.
	 */
	public boolean actionSave() {
		boolean bRet = super.actionSave();
		bSelectAndSaved = bRet;
		if (parentDataEntryForm != null)
			parentDataEntryForm.actionSave();
		else
			((JDataEntryDialog)getParentTablePanel().getDataEntryFormIC()).actionSave();
		return bRet;
	}
	public void setParentDataEntryForm (JDataEntryPanel parentEntryForm) {
		parentDataEntryForm = parentEntryForm;
	}

	/**
	 * After closing, focus returns to the parent presentation object when both parent references
	 * are set.
	 */
	public boolean actionClose() {
		boolean bRet = super.actionClose();
		if (parentTablePanel != null && parentPresentationObject != null) {
			parentPresentationObject.requestFocus();
		}
		
		return bRet;
	}

	/**
	 * Option values 0, 1 and 2 are the values getInitialCollectionAvailable tests. This model is
	 * built inside createHeaderPanel while the outer res is still null, so it loads the bundle
	 * itself first.
	 */
	private class RBSelectPlants extends ABSRBBtnGroupModel {
		public RBSelectPlants () {
			if(res==null) res = ABSResourceBundle.getBundle("Product_Res");
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 0;
			optionText[0] = res.getString("rbCurrentPlantOnly");
			optionValues[1] = 1;
			optionText[1] = res.getString("rbAllPlants");
			optionValues[2] = 2;
			optionText[2] = res.getString("rbSelectedPlants");
		}
	}
}
