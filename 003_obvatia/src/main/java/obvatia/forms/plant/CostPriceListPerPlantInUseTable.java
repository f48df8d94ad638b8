package obvatia.forms.plant;

import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.models.plant.CostPriceListPerPlantTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Read-only list of the plants that use one cost price list (its CostPriceListPerPlant rows).
 */
public class CostPriceListPerPlantInUseTable extends JABSTablePanel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("PlantCostPriceDefinition_Res");

	/** the cost price list whose uses are shown, -1 before populate */
	private long costPriceListID = -1;

	public CostPriceListPerPlantInUseTable(JABSPresentationObject parentDataEntryForm) {
		super(false, CONFIG_PRINT);
		setTitle(res.getString("titleCostPriceListInUse"));
		setAccessLevel(DataEntryFormIC.ACCESS_LEVEL_READ_ONLY);
	}

	/**
	 * Loads the plants using the cost price list; a list not stored yet (ID 0 or below) has none.
	 *
	 * @param selectFirstLine whether the first row is selected after loading
	 */
	public void populate(long costPriceListID, boolean selectFirstLine) {
		this.costPriceListID = costPriceListID;
		setSelectFirstLineAfterPopulate(selectFirstLine);
		if (costPriceListID <= 0) {
			clearTable();
			return;
		}
		populate();
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		if (costPriceListID <= 0) {
			return null;
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("costPriceList", SelectionCriteria.EQUAL, Long.valueOf(costPriceListID), SelectionCriteria.AND);
		return ProxyAppServer.getInstance().getPlantMgr().genericGetAll(sc, CostPriceListPerPlant.class);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new CostPriceListPerPlantTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(4, 60));
		tcm.addColumn(new TableColumn(5, 90));
		tcm.addColumn(new TableColumn(6, 90));
		return tcm;
	}
}
