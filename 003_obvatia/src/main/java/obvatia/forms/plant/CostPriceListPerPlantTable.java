package obvatia.forms.plant;

import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.models.plant.CostPriceListPerPlantTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Lists the cost price lists linked to one plant (CostPriceListPerPlant rows); a row is added or
 * changed in JCostPriceListPerPlant.
 */
public class CostPriceListPerPlantTable extends JABSTablePanel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("PlantCostPriceDefinition_Res");

	/** the plant whose price lists are shown, -1 before populate */
	private long plantID = -1;
	/** further conditions on the rows, null for none */
	private SelectionCriteria extraCriteria;

	public CostPriceListPerPlantTable(JABSPresentationObject parentDataEntryForm) {
		super(false, CONFIG_ADD | CONFIG_MODIFY | CONFIG_DELETE | CONFIG_PRINT);
		setTitle(res.getString("titleCostPriceListPerPlant"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
		// Nothing can be changed until a plant is loaded.
		disableControls();
	}

	/**
	 * Loads the price lists of the plant.
	 *
	 * @param selectFirstLine whether the first row is selected after loading
	 * @param enableControls whether the add, modify and delete buttons are enabled afterwards
	 * @param sc further conditions on the rows, null for none
	 */
	public void populate(long plantID, boolean selectFirstLine, boolean enableControls, SelectionCriteria sc) {
		this.plantID = plantID;
		this.extraCriteria = sc;
		setSelectFirstLineAfterPopulate(selectFirstLine);
		adjustToolbarButtons(!enableControls);
		populate();
	}

	/**
	 * Leaves the rows shown but turns the add, modify and delete buttons off.
	 */
	public void disableControls() {
		cancelEditing();
		adjustToolbarButtons(true);
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		if (plantID <= 0) {
			return null;
		}
		SelectionCriteria sc = extraCriteria == null ? new SelectionCriteria() : extraCriteria.makeCopy();
		sc.addCondition("plant", SelectionCriteria.EQUAL, Long.valueOf(plantID), SelectionCriteria.AND);
		return ProxyAppServer.getInstance().getPlantMgr().genericGetAll(sc, CostPriceListPerPlant.class);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getPlantMgr().genericDelete(id, CostPriceListPerPlant.class);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new CostPriceListPerPlantTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(3, 200));
		tcm.addColumn(new TableColumn(4, 60));
		tcm.addColumn(new TableColumn(5, 90));
		tcm.addColumn(new TableColumn(6, 90));
		return tcm;
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new CostPriceListPerPlantDialog(getAccessLevel(), tableModel);
	}

	private class CostPriceListPerPlantDialog extends JDataEntryDialog {

		public CostPriceListPerPlantDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleCostPriceListPerPlantDialog"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JCostPriceListPerPlant();
		}
	}
}
