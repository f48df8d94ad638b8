/*
 * Manages the purge configuration rows of one plant, with a plant combo in the header that selects
 * whose rows the grid shows. Choosing a plant makes it the parent object and repopulates the grid;
 * getCollection filters PurgePlantConfig records by that plant, and clearing the combo empties the
 * grid. The list of all purge tables is loaded once with the header and caps the rows: add and
 * duplicate are turned off once the grid holds as many rows as there are purge tables. A copy
 * button is offered only when more than one plant exists; it opens
 * CopyPurgePlantConfigurationsForm for the current plant.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.PurgePlantConfig;
import obvatia.bl.applicationaccess.PurgeTable;
import obvatia.bl.plant.Plant;
import obvatia.forms.plant.PlantComboBox;
import obvatia.models.applicationaccess.PurgePlantConfigTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PurgePlantConfigTable extends JABSTablePanel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("PurgePlantConfig_Res");

	private JLabel lblPlant;
	private PlantComboBox cmbPlant;
	private Plant plant; 
	/**
	 * Every purge table, loaded in createHeaderPanel; its size is the upper bound on rows for one
	 * plant. It stays null if loading failed, which keeps add disabled.
	 */
	private ArrayList allPurgeTables;
	
	private JABSButton btnCopyFromPlant;
	
	private CopyPurgePlantConfigurationsForm dlgCopySettings;
	
	public PurgePlantConfigTable(Frame f) {
		super(true, 111);
		setTitle(res.getString("titlePurgeConfiguration"));
	}
	
	protected void refreshToolbar(){
		super.refreshToolbar();
		refreshBtnAdd();
	}
	
	private void refreshBtnAdd(){
		//overwritten so btnAdd will be disabled if all plants purge tables are added
		//(for logged user plant)
		boolean btnAddEnabled = (getAccessLevel() == 0 && plant != null);
		// Example: with 12 purge tables and 12 rows, or with the table list missing,
		// hasAvailableTables is false and add is off even at access level 0.
		boolean hasAvailableTables = (allPurgeTables != null) ? allPurgeTables.size() > tableModel.getRowCount() : false;
		if(btnAdd != null){
			btnAdd.setEnabled(btnAddEnabled && hasAvailableTables);
		}
		if(btnDuplicate != null){
			// Duplicate also needs at least one existing row to copy from.
			btnDuplicate.setEnabled(
					btnAddEnabled && 
					hasAvailableTables && 
					tableModel.getRowCount() != 0);
		}
		
		// At access level 1 the copy button is kept disabled; at other levels its state is left
		// unchanged here.
		if(btnCopyFromPlant != null && getAccessLevel() == 1){
			btnCopyFromPlant.setEnabled(false);
		}
		
	}

	@Override
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		String strCode = "";
		String strName = "";
		// Without a plant, the header row prints with an empty code and name.
		if (plant != null) {
			strCode = plant.getCode();
			strName = plant.getName();
		}
		header.add(new ABSPrintGridHeaderRow(res.getString("lblPlant_Text"),strCode,strName));
		return header;
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// With no plant there is no query, and the result is null.
		if (plant == null) return null;
		SelectionCriteria sc = conditions;
		// A null criteria is replaced by a new one. Otherwise the plant condition is added to the
		// caller's own criteria object.
		if (sc == null) {
			sc = new SelectionCriteria();
		}
		sc.addCondition("purgePlantConfig.plant", 1, Long.valueOf(plant.getID()), 9);
		return ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, PurgePlantConfig.class);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id, PurgePlantConfig.class);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new PurgePlantConfigDialog(getAccessLevel(), tableModel);		
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new PurgePlantConfigTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 250));//Code
		tcm.addColumn(new TableColumn(1, 100));//Purge used over
		tcm.addColumn(new TableColumn(2, 300));//Name
		return tcm;
	}
	
	protected ArrayList getButtonsToolBarOthers() {
		ArrayList btns = super.getButtonsToolBarOthers();
		
		// Any failure while counting plants leaves the count at 0, which hides the copy button.
		int noOfPlantsInDb = 0;
		try {
			ArrayList data = ProxyAppServer.getInstance().getPlantMgr().genericGetAll(null, Plant.class);
			noOfPlantsInDb = (data != null) ? data.size() : 0;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		//if there's only one plant we don't need to display this button
		if(noOfPlantsInDb <= 1){
			return btns;
		}
		
		btnCopyFromPlant = new JABSButton(true);
		btnCopyFromPlant.setText(res.getString("btnCopyFromOtherPlantText"));
		btnCopyFromPlant.setToolTipText(res.getString("btnCopyFromOtherPlantText"));
		btnCopyFromPlant.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
		btnCopyFromPlant.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openCopyDialog();
			}
		});
		
		if(getAccessLevel() == 1){
			btnCopyFromPlant.setEnabled(false);
		}
		
		btns.add(btnCopyFromPlant);
		return btns;
	}

	@Override
	protected void createHeaderPanel() {
		super.createHeaderPanel();
		// createHeaderPanel may run from the superclass constructor, before field initializers
		// run, so the bundle is loaded here if it is still null.
		if (res == null) res = ABSResourceBundle.getBundle("PurgePlantConfig_Res");
		
		//Get all Purge Tables
		try {
			// A failure leaves allPurgeTables null, so add and duplicate stay disabled.
			allPurgeTables = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(null, PurgeTable.class);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
				
		//Create Header Panel
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		//Master fields
		lblPlant = new JLabel();
		lblPlant.setText(res.getString("lblPlant_Text"));
		cmbPlant = PlantComboBox.createEmptyComboBox();
		cmbPlant.refreshForSystemUser(null);
		if (cmbPlant.getModel().getSize() == 1) {
			//one value only in the combo - set it
			cmbPlant.setSelectedIndex(0);
			//in this case, disable the combo, to avoid any select / deselect
			cmbPlant.setEnabled(false);			
		} else {
			// With several plants, preselects the plant of the current business unit.
			cmbPlant.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant());
		}
		cmbPlant.setNotNull(true);
		cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		cmbPlant.setABSToolTipText(res.getString("cmbPlant_ABSToolTipText"));
		lblPlant.setLabelFor(cmbPlant);
		// Keeps plant and the parent object in step with the combo's selection state and
		// re-evaluates add and duplicate. The grid reload happens in the action listener, through
		// checkPlantSelection.
		cmbPlant.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					plant = null;
					setParentObject(plant);
					refreshBtnAdd();
				} else if (e.getStateChange() == ItemEvent.SELECTED) {
					plant = (Plant) e.getItem();
					setParentObject(plant);
					refreshBtnAdd();
				}
			}
		});
		cmbPlant.addActionListener(new PlantComboActionListener());
		// Runs once now, so the grid is loaded for the preselected plant before any user action.
		checkPlantSelection();
		headerPanel.add(lblPlant);
		headerPanel.add(cmbPlant);
	}
	
	protected void openCopyDialog(){
		// dialogOpened runs before the dialog is built. The reference is kept so that
		// actionDestroy can dispose the dialog.
		dialogOpened();
		dlgCopySettings = new CopyPurgePlantConfigurationsForm(getParentFrame(), this, plant);
	}
	
	public boolean actionDestroy(boolean poolJPO) {
		// Disposes the copy dialog, if one was opened, before the panel itself is destroyed.
		if(dlgCopySettings != null){
			dlgCopySettings.dispose();
		}
		return super.actionDestroy(poolJPO);
	}
	
	private class PlantComboActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			checkPlantSelection();
		}
	}

	private void checkPlantSelection() {
		// Reads the combo's current item. A non-null plant becomes the parent object and the grid
		// is repopulated; null clears every row.
		plant = (Plant) cmbPlant.getSelectedItem();
		if (plant != null) {
			setParentObject(plant);
			//plant selected --> populate list
			populate();
		} else {
			//plant is null, remove all purge plant config rows
			tableModel.removeAllRows();
		}		
	}

	@Override
	protected void setHeaderControlsEnabled(boolean enabled) {
		super.setHeaderControlsEnabled(enabled);
		// After the superclass enables the header controls, a combo with a single entry is
		// disabled again.
		if (enabled && cmbPlant != null && (cmbPlant.getModel().getSize() == 1)) {
			//one value only in the combo: disable it, to avoid any select / deselect
			cmbPlant.setEnabled(false);			
		}
	}

	private class PurgePlantConfigDialog extends JDataEntryDialog {

		public PurgePlantConfigDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titlePurgeConfiguration"));
		}
		
		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JPurgePlantConfig();
		}
		
        public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
        	boolean b = super.actionOpen(mode, tablePanel, parentPresentationObject);
        	// Only a successful open in mode 1 or 6 flags the presentation as changed; other modes
        	// and failed opens leave the flag alone.
        	if (b && (mode == 1 || mode == 6)) {
         		absPresentationObject.setSomethingChanged(true);        		
        	}
        	return b;
        }


	}	
}
