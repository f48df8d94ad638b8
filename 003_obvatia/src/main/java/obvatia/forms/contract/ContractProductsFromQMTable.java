/*
 * Shows the products of a QM contract in a single-selection table and lets the user edit
 * per-product quantity limits in a dialog that is created once and reused. Rows come straight from
 * the parent ContractQM's product list, not from a server query. The table model extends the
 * generic contract product model with three Integer limit columns. Opening the dialog links the
 * selected row to the parent contract. Saving stores the edited object and copies its limits and
 * ID back into the selected row, so the grid shows them without a reload.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractProductQMGLimit;
import obvatia.bl.contract.ContractQM;
import obvatia.models.customer.ContractProductsTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContractProductsFromQMTable extends JABSTablePanel{
  public ABSResourceBundle res  = ABSResourceBundle.getBundle("ContractQM_Res");

	private ArrayList<ContractProductQMGLimit> data;
	protected JCheckBox cbOnlyShowActive;

	ContractProductFromQMDialog dlgContractProductFromQM;
	
	public ContractProductsFromQMTable(JABSPresentationObjectGeneric<?> jPresObj) {
		super(false, 98);

		setTitle(res.getString("titleProducts"));
		setAccessLevel(jPresObj.getAccessLevel());
		setParentPresentationObject(jPresObj);

		setDisplayCounterInStatusBar(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}	
	/**
	 * Columns refer to model indexes: 0, 1, 2, 4, 12, 13 and 14 are shown, so 3, 5 to 11 and 15
	 * (max billing quantity) stay in the model without a view column.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();

		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(4, 75));
		tcm.addColumn(new TableColumn(12, 75));
		tcm.addColumn(new TableColumn(13, 75));
		tcm.addColumn(new TableColumn(14, 75));

		return tcm;
	}

	/**
	 * Built on first use and reused after that; it gets this panel's table model, which
	 * saveCurrentRecord later reads through the dialog's iterator.
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		 if (dlgContractProductFromQM == null) {
			 dlgContractProductFromQM = new ContractProductFromQMDialog(getAccessLevel(), tableModel);
	      }
		 return dlgContractProductFromQM;
	}

	protected IABSTableModel initTableModel() {
		return new ContractProductsTableModel() {
			 public String getColumnName(int col) {
				// Reloads the bundle if the outer field is null, so header lookups never
				// dereference null.
				if ( ContractProductsFromQMTable.this.res == null )   ContractProductsFromQMTable.this.res = ABSResourceBundle.getBundle("ContractQM_Res");
				switch (col) {
					case 15:
					  return ContractProductsFromQMTable.this.res.getString("colMaxBillQty");
					 case   13 :
			             return  ContractProductsFromQMTable.this.res.getString("colMaxDelQty");
					 case   14 :
			             return  ContractProductsFromQMTable.this.res.getString("colMaxCircInv");
					default:
						return super.getColumnName(col);
				}
			}
			 // The count is fixed at 16 so that indexes 13, 14 and 15, which the overrides here
			 // answer, fall inside the model.
			 public int getColumnCount() {
			        return 16;
			  }
			 public Class getColumnClass(int col) {
			      	switch (col) {
			             case   13 :
			              case   15 :
			              case   14 :
				              return Integer.class;
					default:
						return super.getColumnClass(col);
				}
			  }
	        public Object getValueAt(int rowIndex, int columnIndex) {
				// The cast runs for every column, so each row must be a ContractProductQMGLimit or
				// a ClassCastException is thrown even for base columns.
				ContractProductQMGLimit cp = (ContractProductQMGLimit)getObjectAt(rowIndex);
				switch (columnIndex) {
					case 13:
				      return cp.getMaxDeliveryQuantity();
					case 14:
					  return cp.getMaxCirculatingInventory();
					case 15:
					  return cp.getMaxBillingQuantity();
					default:
						return super.getValueAt(rowIndex, columnIndex);
				}
			}
		};
	}
	

	/**
	 * Ignores the criteria and returns the parent ContractQM's product collection as it is.
	 */
	public Collection getCollection(SelectionCriteria criteria) throws Exception {
		return ((ContractQM)getParentObject()).getContractProducts();
	}

	public void deleteRecord(long id) throws Exception {
	}
	/**
	 * The dialog's parent is the panel's parent ContractQM, which actionOpen then attaches to the
	 * selected limit row.
	 */
	protected void openDialog(int mode) throws Exception{
			dataEntryDialog = createDataEntryDialog();
			dataEntryDialog.setParentObject(getParentObject());
			dataEntryDialog.setAccessLevel(getAccessLevel());
			dataEntryDialog.actionOpen(mode, this);
	}	


	/**
	 * Destroys the cached dialog before the panel, so its edit form is destroyed as well.
	 */
	public boolean actionDestroy(boolean poolJPO) {
		if (dlgContractProductFromQM != null) dlgContractProductFromQM.actionDestroy();
		return super.actionDestroy(poolJPO);
	}
	
	public class ContractProductFromQMDialog extends JDataEntryDialog {
		private JContractProductForQM myJContractProductForQM;
		private ContractProductQMGLimit curentQMGLimit;
	
		public ContractProductFromQMDialog(int accessLevel,  IABSTableModel myModel)throws Exception{
			super(accessLevel, myModel , false);
			setTitleForm(ContractProductsFromQMTable.this.res.getString("titleContractProductForQM"));
			pack();
		}
	
		/**
		 * Requires a selected row. The selected limit is linked to the parent contract, and if
		 * that contract's ID is not positive it gets db flag 'I'. It is then handed to the edit
		 * form before the base open.
		 */
		public boolean actionOpen(int mode, JABSTablePanel tablePanel){
			  this.tablePanel = tablePanel;
			  this.curentQMGLimit = (ContractProductQMGLimit) tablePanel.getSelectedObject();
			  curentQMGLimit.setContractQM( (ContractQM) getParentObject() );
			  if (curentQMGLimit.getContractQM().getID() <= 0 )
				  curentQMGLimit.setDbFlag('I');
			  myJContractProductForQM.setCurrentObject(curentQMGLimit);
			  return super.actionOpen( mode, tablePanel);
		}
			
        /**
         * Runs when the dialog shows another model row: the row is mapped to its persistent object
         * and relinked to the parent contract, as actionOpen does for the first row.
         */
        protected void updatePresentationObject(int modelIndex)  throws Exception {
    	    ContractProductQMGLimit currentObj = 
    	    						(ContractProductQMGLimit)tablePanel.mapToPersistentObject(tableModel.getObjectAt(modelIndex));
    	    currentObj.setContractQM((ContractQM) getParentObject());
    	    absPresentationObject.setCurrentObject( currentObj ); 
        }
		
		public boolean actionDestroy() {
			if (myJContractProductForQM != null) myJContractProductForQM.actionDestroy();
			return super.actionDestroy();
		}
		
		/**
		 * The selected row is read before populate() rebuilds the rows and is reselected
		 * afterwards. Repopulation happens only when the base close returned true.
		 */
		public synchronized boolean actionClose() {
			boolean ret = super.actionClose();
			if (tablePanel == null) return ret;
			int row = getTablePanel().getTable().getSelectedRow();
			if (ret == true) tablePanel.populate();
			tablePanel.getTable().setRowSelectionInterval(row, row);
			return ret;
		}
		
		
	
		/**
		 * Hides the dialog only on a successful save; on failure it stays open and the error has
		 * already been shown.
		 */
		public boolean actionSave() {
			if (saveCurrentRecord()) {
				setVisible(false);
				return true;
			} else
			return false;
		}
		
	    /**
	     * Stores the edited form object, copies it into the row at the iterator's current index
	     * and repaints the grid. Any exception is shown in a dialog and yields false, and the
	     * finally block restores the cursor on both paths.
	     */
	    public boolean saveCurrentRecord() {
	    	ContractProductQMGLimit obj = (ContractProductQMGLimit) myJContractProductForQM.getCurrentObject();
	        setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
	        try {
	          myJContractProductForQM.store();
	          fromObjToSelectedObj(obj, (ContractProductQMGLimit) tableModel.getObjectAt(iterator.getCurrentIndex()));
	          table.repaint();
	          
	          return true;
	        }
	        catch (Exception ex) {
	          ExceptionHandler.handleWithDialog(ex, ContractProductsFromQMTable.this.res.getString("msgCannot_save_records_"), this);
	          return false;
	        }
	        finally {
	        	 setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
	        }
	    }
		 /**
		  * Copies only the contract link, the three limits and the ID; other fields of the
		  * selected row keep their values.
		  */
		 private void fromObjToSelectedObj(ContractProductQMGLimit obj, ContractProductQMGLimit selectedObj) {
			selectedObj.setContractQM(obj.getContractQM());
			selectedObj.setMaxBillingQuantity(obj.getMaxBillingQuantity());
			selectedObj.setMaxCirculatingInventory(obj.getMaxCirculatingInventory());
			selectedObj.setMaxDeliveryQuantity(obj.getMaxDeliveryQuantity());
			selectedObj.setID(obj.getID());
		}
		
		protected JContractProductForQM createPresentationObject() {
		    myJContractProductForQM = new JContractProductForQM();
		    return myJContractProductForQM;
		}

   }
	
}
