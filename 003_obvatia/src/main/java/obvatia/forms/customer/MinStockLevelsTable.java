package obvatia.forms.customer;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.models.customer.MinimumStockLevelsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table of minimum stock levels whose row order comes only from each row's count sequence. The
 * user reorders rows with the Up and Down buttons, which swap the sequences of two neighbouring
 * rows.
 */
public class MinStockLevelsTable extends StandardDeliveryHistoryTable implements ListSelectionListener{

	/**
	 * This field must stay without an initializer. A field initializer runs after the super
	 * constructor and would overwrite the bundle that getButtonsToolBarSpecial() assigns during
	 * it.
	 */
	ABSResourceBundle res;
	/**
	 * The buttons are also assigned during the super constructor, so they need no initializer
	 * either.
	 */
	private JABSButton btnUp;
	private JABSButton btnDown;

	public MinStockLevelsTable() {
		super(null, 98, false);	//res is initialized by getButtonsToolBarSpecial() during the super constructor
		setReportTitle(res.getString("Minimum_Stock_Levels"));
	}

	public void deleteRecord(long id) throws Exception {
	}
	protected IABSTableModel initTableModel() {
		return new MinimumStockLevelsTableModel();
	}
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Model columns 3 and 5 to 7 are not shown.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(4, 100));
		// Adds model columns 8 to 14 (i = 0 gives 8, i = 6 gives 14), each 35 wide.
		// configureTable() edits the same columns.
		for (int i=0; i<7; i++)
			tcm.addColumn(new TableColumn(8 + i, 35));
		return tcm;
	}
	/**
	 * Called from the super constructor, so it runs before this class's constructor body. It must
	 * set res before that body uses it.
	 */
	protected ArrayList getButtonsToolBarSpecial() {
		res = ABSResourceBundle.getBundle("StandardDelivery_Res");
		btnUp = new JABSButton(true);
		btnUp.setText(res.getString("btnUp_Text"));
		btnUp.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveUp.gif"));
		btnUp.setToolTipText(res.getString("btnUp_ToolTipText"));
		btnUp.addActionListener(new ActionMoveRow(true));
		btnUp.setEnabled(false);	//By default the "Up" and "Down" buttons are disabled so they can only be enabled when a row is selected

		btnDown = new JABSButton(true);
		btnDown.setText(res.getString("btnDown_Text"));
		btnDown.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveDown.gif"));
		btnDown.setToolTipText(res.getString("btnDown_ToolTipText"));
		btnDown.addActionListener(new ActionMoveRow(false));
		btnDown.setEnabled(false);	//By default the "Up" and "Down" buttons are disabled so they can only be enabled when a row is selected
		
		ArrayList tbList = new ArrayList();
		tbList.add(btnUp);
		tbList.add(btnDown);
		return tbList;
	}

	protected void createGrid() {
		super.createGrid();
		
		//Change the default sorting (that will always be applied to most columns)...
		((ABSTableSorter)table.getModel()).addSortingColumn(17, true, false); //Column 17 is the count sequence/position of the row (we enforce ordering on this column only)
		//...disable sorting on table
		table.setSortingAllowed(false);
		//Add the list selection listener for the table
		table.getSelectionModel().addListSelectionListener(this);
	}
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) {	//If the event is fired multiple times - just ignore all of them but the last
			return;
		}
		
		//Something got selected/deselected on the form's table
		//Enable/disable the action toolbar's buttons accordingly
		int selectedRow = table.getSelectedRow();
		
		if (selectedRow == -1) {
			//No record is selected
			//Disable all action buttons
			btnUp.setEnabled(false);
			btnDown.setEnabled(false);
		} else {
			//A record is selected
			//Enable all action buttons that fit the selection scenario
			boolean fullAccess = (getAccessLevel() == 0);
			//We should not be able to 'move up' the first row, nor to 'move down' the last row
			btnUp.setEnabled(selectedRow != 0 && fullAccess);
			// Both buttons also need access level 0. Without it they stay disabled even when a row
			// is selected.
			btnDown.setEnabled(selectedRow != tableModel.getRowCount() - 1 && fullAccess);
		}
	}
	protected void configureTable() {
		// One shared number editor serves the seven columns 8 to 14.
		NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(5);
		for (int i=0; i<7; i++) {
			table.setCellEditor(8 + i, nce);			
		}				
	}
	/**	The implementation swaps the count sequences of the 2 appropriate rows
	 **/
	private class ActionMoveRow extends AbstractAction {
		ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res");
		boolean up = true;
		ActionMoveRow(boolean moveUp) {
			up = moveUp;
		}
		public void actionPerformed(ActionEvent e) {
			int selectedIndex = table.getSelectedRow();
			// This relies on the buttons being disabled at the first row, at the last row and with
			// no selection. Otherwise newIndex falls outside the table.
			int newIndex = selectedIndex + (up ? -1 : 1);
			//IMPORTANT: The above actually means that we use the VIEW row numbers and not the MODEL row numbers
			try {
				//Retrieve the 2 PLPDP objects
				int selectedModelIndex = table.convertViewRowToModelRow(selectedIndex);
				int newModelIndex = table.convertViewRowToModelRow(newIndex);
				ProductListPerDistributionPoint plpdp1 = ((StandardDeliveryLine)tableModel.getObjectAt(selectedModelIndex)).getProductListPerDistrPoint();
				ProductListPerDistributionPoint plpdp2 = ((StandardDeliveryLine)tableModel.getObjectAt(newModelIndex)).getProductListPerDistrPoint();

				//Swap the sequence order of the 2 PLPDPs
				POUpdateInfo poUpdateInfo = ProxyAppServer.getInstance().getContractMgr().swapPLPDPCountSequences(plpdp1.getID(), plpdp2.getID());
				
				//Refresh the count sequence of the PLPDPs
				short savedSeq = plpdp1.getCountSequence();
				plpdp1.setCountSequence(plpdp2.getCountSequence());
				// Both objects take the user ID and timestamp returned by the swap.
				plpdp1.setSystemUserID(poUpdateInfo.getSystemUserID());
				plpdp1.setTimestamp(poUpdateInfo.getTimestamp());
				plpdp2.setCountSequence(savedSeq);
				plpdp2.setSystemUserID(poUpdateInfo.getSystemUserID());
				plpdp2.setTimestamp(poUpdateInfo.getTimestamp());
								
				//Now reorder the table
				table.sort();
				//Select the row we moved to
				table.setRowSelectionInterval(newIndex, newIndex);
				return;
			} catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_swap_rows"));
			}
		}
	}
	public boolean actionDestroy(boolean poolJPO) {
		// Detaches this form from the selection model before the base class tears down the table.
		table.getSelectionModel().removeListSelectionListener(this);
		return super.actionDestroy(poolJPO);
	}
}
