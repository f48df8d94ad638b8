/*
 * Lists the cost price lists of the price type given at construction and opens a
 * CostPriceListDialog to add or change one. getCollection adds a pricetype condition to the
 * incoming criteria before it fetches CostPriceList rows from the plant manager, and deleteRecord
 * removes a row by its ID. The table model and the two-column layout come from the two init
 * methods. The inner dialog is not static, so it reads priceType from the table that created it.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.CostPriceList;
import obvatia.models.plant.CostPriceListComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Shows the cost price lists of one price type; a list is maintained in JCostPriceList.
 */
public class CostPriceList_Table extends JABSTablePanel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("CostPriceList_Res");

	/** the price type of the lists shown and of those created here */
	private int priceType;

	public CostPriceList_Table(Frame parent, int priceType) {
		super(true, 127);
		this.priceType = priceType;
		// res is already set here, because field initializers run as soon as the super constructor
		// returns and before the rest of this body.
		setTitle(res.getString("titleCostPriceLists"));
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// A null sc starts from empty criteria; otherwise the condition goes onto the result of
		// makeCopy, not onto sc itself. With priceType 3, the fetch asks only for lists whose
		// pricetype equals 3.
		SelectionCriteria conditions = sc == null ? new SelectionCriteria() : sc.makeCopy();
		conditions.addCondition("pricetype", SelectionCriteria.EQUAL, Integer.valueOf(priceType), SelectionCriteria.AND);
		return ProxyAppServer.getInstance().getPlantMgr().genericGetAll(conditions, CostPriceList.class);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getPlantMgr().genericDelete(id, CostPriceList.class);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new CostPriceListComboModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Model columns 0 and 1 are shown, at widths 100 and 250.
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 250));
		return tcm;
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new CostPriceListDialog(getAccessLevel(), tableModel);
	}

	/**
	 * The dialog of one cost price list; JCostPriceList reads the price type from it.
	 */
	public class CostPriceListDialog extends JDataEntryDialog {

		public CostPriceListDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleCostPriceList"));
		}

		public int getPriceType() {
			// This reads the enclosing table's field when it is called, so a dialog opened from
			// the tab of price type 4 returns 4.
			return priceType;
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JCostPriceList();
		}
	}
}
