/*
 * Moves the ContractCustomerQM rows selected in a table panel to another ContractQM of the same
 * contract. initializeMainPanel builds the current-code field and a required combo box.
 * initControls records the selected rows and fills the combo box with criteria built from the
 * current ContractQM's contract ID and code. actionOk then writes the new code and ID to each row,
 * updates it on the application server and removes it from the table, stopping at the first
 * failure.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractCustomerQM;
import obvatia.bl.contract.ContractQM;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class MoveQMDialog extends ABSSelectionDialog{

	private static final long serialVersionUID = 1L;
	private ABSResourceBundle res;
	
	private JLabel lblQM;
	private JABSRedisplayField txtQM;
	private JABSTablePanel tablePanel;
	private QMComboBox cmbNewQM;
	private JLabel lblNewQM;
	/**
	 * Keyed by model row index in descending order, as set up in initControls.
	 */
	private TreeMap<Integer, ContractCustomerQM> qmGroups;
	
	public MoveQMDialog(Frame f, JABSTablePanel tblQM, ContractQM po) throws Exception{
		super(f);
		// res is assigned only in initializeMainPanel, so this call relies on the superclass
		// constructor having invoked it.
		setTitle(res.getString("titleMoveTo_Text"));
		tablePanel = tblQM;
		initControls(po);
	}

	public void initializeMainPanel() throws Exception{
		res = ABSResourceBundle.getBundle("ContractQM_Res");
		lblQM = new JLabel();	
		lblQM.setText(res.getString("lblCurrentQM"));
		txtQM = new JABSRedisplayField();
		txtQM.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblNewQM = new JLabel();
		lblNewQM.setText(res.getString("lblNewQM"));
		cmbNewQM = QMComboBox.createComboBox();
		cmbNewQM.setNotNull(true);
		cmbNewQM.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbNewQM.setEnabled(true);
		cmbNewQM.setSelectedNullItem();

		int idx = 1;
		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblQM, idx, 1);
		mainPanel.addFilledComponent(txtQM, idx, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		
		idx++;
		mainPanel.addComponent(lblNewQM, idx, 1);
		mainPanel.addComponent(cmbNewQM, idx, 2, 2, 1);
		idx++;
	}
	
	private void initControls( ContractQM po){
		// getSelectedRows returns view indices, so each one is converted to a model index before
		// the object is fetched.
		int[] rows = tablePanel.getTable().getSelectedRows();
		// reverse order so rows can be removed from the table without shifting the remaining indices
		qmGroups = new TreeMap<Integer, ContractCustomerQM>(Collections.reverseOrder());
		for(int i=0; i<rows.length; i++){
			
			int modelRow = tablePanel.getTable().convertViewRowToModelRow(rows[i]);
			// Example: selected model rows 2, 5 and 7 iterate as 7, 5, 2, so removing row 7 leaves
			// the indices of rows 5 and 2 valid.
			qmGroups.put(modelRow, (ContractCustomerQM)tablePanel.getTableModel().getObjectAt(modelRow) );
		}
		
		txtQM.setText(String.valueOf(po.getCode()) );
		
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("contractID", 1, po.getContractID(), 9);
		sc.addCondition("code", 2, po.getCode(), 9);
		cmbNewQM.refresh(sc);
	}

	
	/**
	 * Returns false without any server call when no new value is chosen.
	 */
	public boolean actionOk(){
			if(!validateSelections()) return false;
			
			try {
				// The combo box's selected item must be a ContractQM; its code and ID are copied
				// to every row.
				ContractQM cic = (ContractQM)cmbNewQM.getSelectedItem();
				
				// Updates each row on the server and then removes it from the table. If an update
				// fails, the error is reported, the row stays in the table and the dialog does not succeed.
				for(Map.Entry<Integer, ContractCustomerQM> row: qmGroups.entrySet()){
					ContractCustomerQM p = row.getValue();
					p.setContractQMCode(cic.getCode());
					p.setContractQMID(cic.getID());
					try {
						ProxyAppServer.getInstance()
						.getContractMgr()
						.genericUpdate(p);
					} catch (Exception e) {
						ExceptionHandler.handle(e);
						tablePanel.repaint();
						return false;
					}
					
					((ContractCustomerGenericTable)tablePanel).removeObj(row.getValue(), row.getKey());
				}
				
			} catch (Exception ex) {
				// This outer handler catches failures outside the per-row server update, such as
				// the cast above or removing a row, and shows a localized "Cannot_move" message.
				ExceptionHandler.handleWithDialog(ex, res
						.getString("Cannot_move"));
				return false;
			}
			
			tablePanel.repaint();
			
			return true;
	}
	
	private boolean validateSelections(){
		// The error message is the label text followed by the localized "should_be_filled" text.
		if(!cmbNewQM.isFilled()){
			JOptionPane.showMessageDialog(this, lblNewQM.getText()+" "+res.getString("should_be_filled"),
					res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}


}
