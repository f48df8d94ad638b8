/*
 * Picker dialog for choosing which business units the parent business unit delivers to, built on
 * the JABSAvailableOptions pair of available and selected lists. The available list holds every
 * business unit from the ORS manager. The selected list holds the deliver-to units of the parent
 * table's rows whose DB flag is not 'D'. Choosing a unit wraps it in a new ORDeliverBusinessUnit
 * for the parent unit, and a successful save asks a DeliveryBusinessUnitTable parent to refresh
 * its deposit units.
 */
package obvatia.forms.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.ors.ORDeliverBusinessUnit;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.plant.DeliveryBusinessUnitTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AvailableDeliverBusinessUnits extends JABSAvailableOptions {

	
	/**
	 * Set in createHeaderPanel and, if still null, in getColumnName. The constructor reads it
	 * straight after super returns, so it must be set by then. Because it has no initializer, a
	 * value assigned during super construction is kept.
	 */
	private ABSResourceBundle res;

	/**
	 * Shows each BusinessUnit as three string columns: its code, its description and its plant's
	 * code.
	 */
	private class MyTableModel extends ABSPOTableModel {

		public MyTableModel() {
			super();
		}

		private MyTableModel(ArrayList objectList) {
			super(objectList);
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public String getColumnName(int col) {
			if (res == null) {
				res = ABSResourceBundle.getBundle("BusinessUnit_Res");
			}
			switch (col) {
			case 0:
				return res.getString("Code");
			case 1:
				return res.getString("Name");
			case 2:
				return res.getString("Plant");
			}
			return null;
		}

		@Override
		public Class getColumnClass(int col) {
			switch (col) {
			case 0:
				return String.class;
			case 1:
				return String.class;
			case 2:
				return String.class;
			}
			return null;
		}

		@Override
		public Object getValueAt(int row, int col) {
			BusinessUnit bu = (BusinessUnit) getObjectAt(row);

			switch (col) {
			case 0:
				return bu.getCode();
			case 1:
				return bu.getDescription();
			case 2:
				// Requires every listed unit to have a plant.
				return bu.getPlant().getCode();
			}
			return null;
		}

	}

	public AvailableDeliverBusinessUnits(int accessLevel,
			JABSTablePanel tablePanel) {
		super(accessLevel, tablePanel);
		setTitleForm(res.getString("titleAddDeliverBU"));
		setTitleAvailable(res.getString("lblAvailableBU"));
		setTitleSelected(res.getString("lblDeliverBU"));
	}

	

	@Override
	public ArrayList getInitialCollectionAvailable() {
		ArrayList allData = new ArrayList();
		try {
			allData = ProxyAppServer.getInstance().getOrsMgr()
					.getAllBusinessUnits();
		} catch (Exception ex) {
			// On failure the error goes to ExceptionHandler and the empty list is returned.
			ExceptionHandler.handle(ex);
		}
		return allData;
	}
	
	@Override
	protected IABSTableModel initTableModel() {
		return new MyTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Three columns of equal width, 80 each, matching the model's three columns.
		tcm.addColumn(new TableColumn(0, 80));
		tcm.addColumn(new TableColumn(1, 80));
		tcm.addColumn(new TableColumn(2, 80));
		return tcm;
	}
	@Override
	public ArrayList getCollectionSelected() {
		
		ArrayList selectedArray = new ArrayList();
		// Rows whose DB flag is 'D' are left out. Each remaining row contributes its deliver-to
		// unit, so this list holds BusinessUnits, the same type as the available list.
		Iterator it = parentTablePanel.getTableModel().getDataArray()
				.iterator();
		while (it.hasNext()) {
			ORDeliverBusinessUnit orDBu = (ORDeliverBusinessUnit) it.next();
			if (orDBu.getDbFlag() != 'D')
				selectedArray.add(orDBu.getDeliverToBU());
		}

		return selectedArray;
	}

	@Override
	public PersistentObject selectedObject2TableObject(PersistentObject po) {
		
		BusinessUnit bu = (BusinessUnit) po;

		ORDeliverBusinessUnit orDBu = new ORDeliverBusinessUnit();
		orDBu.setOrBU((BusinessUnit) getParentObject());
		// A new delivery link starts with one service day.
		orDBu.setServiceDays(1);
		orDBu.setDeliverToBU(bu);                                   
		
		return orDBu;
	}

	@Override
	public void fillHeaderPanelControls() {
	}

	@Override
	protected void createHeaderPanel() {
		res = ABSResourceBundle.getBundle("BusinessUnit_Res");
		headerPanel = new JPanel();
		
	}

	@Override
	protected boolean actionsBeforeDeselect(PersistentObject po) {
		BusinessUnit bu = (BusinessUnit) po;
		BusinessUnit currentBU = (BusinessUnit) getParentObject();
		// Units are compared by ID. Deselecting the parent unit itself is refused with an error
		// dialog.
		if(currentBU.getID()==bu.getID()){
			JOptionPane.showMessageDialog(this, res.getString("msgCurrentORDeliverBU"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	@Override
	public boolean actionSave() {
		
		// The parent-table refresh below runs only when this save reports success.
		boolean ret = super.actionSave();
		
		// Refresh the deposit business units of the parent table
		if(ret && getParentTablePanel()!=null && getParentTablePanel() instanceof  DeliveryBusinessUnitTable){
			((DeliveryBusinessUnitTable)getParentTablePanel()).refreshDepositBusinessUnits();
		}
		
		return ret;
	}
	
	
}
