/*
 * Shows the no-budget clients for a client, customer and department in a three-column table,
 * loading them from the PWB manager with the three IDs held in fields, each -1 until set.
 * setCustomerID and setDepartmentID only store their value, while setClientID also reloads, so the
 * other two should be set first for the load to use them. The header radio group marks the parent
 * form as changed. Choosing the budget option reloads the rows, and the other options clear the
 * in-budget flag on every row already shown.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.NoBudgetClient;
import obvatia.models.pwb.NoBudgetClientTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class NoBudgetClientTable extends JABSTablePanel {
	
	private ABSResourceBundle res;
	
	private ABSRBBtnGroup clientRbButton;
	
	private JLabel lblClientIs;
	
	private long clientID = -1;
	
	private long customerID = -1;
	
	private long departmentID = -1;
	
	private boolean populated = false;
	
	public NoBudgetClientTable(JABSPresentationObject parentDataEntryForm) {
		super(true, 96);
		
		res = ABSResourceBundle.getBundle("NoBudgetClient_Res");
		
		setTitle(res.getString("titleNoBudgetClients"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		// Rows are not deleted through this table: deleteRecord is empty and no entry dialog is
		// created.
		setDelFromDatabase(false);
		setParentPresentationObject(parentDataEntryForm);
		
		setDisplayCounterInStatusBar(false);
	}
	
	public Collection getCollection(SelectionCriteria conditions)
	throws Exception {
		// The criteria argument is not read; only the three stored IDs select the rows.
		return ProxyAppServer.getInstance().getPWBMgr().getAllNoBudgetClient(clientID,
				customerID, departmentID);
	}
	
	public void deleteRecord(long id) throws Exception {
	}
	
	protected DataEntryFormIC createDataEntryDialog()
	throws Exception {
		return null;
	}
	
	protected void createHeaderPanel() {
		// res is loaded again here, so the labels and ClientIsRBGroup built below find it set when
		// the header is created.
		res = ABSResourceBundle.getBundle("NoBudgetClient_Res");
		
		lblClientIs = new JLabel();
		lblClientIs.setText(res.getString("lblClientIs")); 
		
		clientRbButton = new ClientIsRBGroup().createABSRBBtnGroup();
		clientRbButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				getParentPresentationObject().setSomethingChanged(true);
				
				// 2 = budgeted client
				if (clientRbButton.getRBButton(2).isSelected())
					populate();
				else
					markForDelete();
			}
		});
		
		ABSGridBagPanel gbPanel = new ABSGridBagPanel();
		
		gbPanel.addComponent(lblClientIs, 1, 1);
		// Buttons are laid out in the order 2, 0, 1, which are the option values of the budget,
		// not-in-budget and self-payer texts in ClientIsRBGroup.
		gbPanel.addComponent(clientRbButton.getRBButton(2), 1, 2 );
		gbPanel.addComponent(clientRbButton.getRBButton(0), 1, 3);
		gbPanel.addComponent(clientRbButton.getRBButton(1), 1, 4);
		
		headerPanel = new JPanel();
		headerPanel.setLayout(new BorderLayout());
		headerPanel.add(gbPanel, BorderLayout.WEST);
	}
	
	public void markForDelete() {
		// The empty list is replaced at once by the model's own array. Each row keeps its place
		// and only its in-budget flag is cleared before the array is written back.
		ArrayList<NoBudgetClient> allNoBudgets = new ArrayList<NoBudgetClient>();
		
		allNoBudgets = getTableModel().getDataArray();
		
		for(NoBudgetClient nbc:allNoBudgets)
			nbc.setInBudget(false);
		
		getTableModel().setDataArray(allNoBudgets);
	}
	
	public class ClientIsRBGroup extends ABSRBBtnGroupModel {
		public ClientIsRBGroup() {
			// Positions 0, 1 and 2 hold the values 2, 0 and 1, with the budget, not-in-budget and
			// self-payer texts.
			optionValues = new int[3];
			optionText = new String[3];
			
			optionValues[0] = 2;
			optionText[0] = res.getString("lblBudgetClient");
			optionValues[1] = 0;
			optionText[1] = res.getString("lblNotInBudgetClient");
			optionValues[2] = 1;
			optionText[2] = res.getString("lblSelfPayer");
		}
		
	}
	
	protected IABSTableModel initTableModel() {
		return new NoBudgetClientTableModel();
	}
	
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Model columns 0 to 2 are shown at widths 75, 300 and 75.
		tcm.addColumn(new TableColumn(0, 75));
		
		tcm.addColumn(new TableColumn(1, 300));
		
		tcm.addColumn(new TableColumn(2, 75));
		
		return tcm;
	}
	
	public void setClientID(long clientID) {
		this.clientID = clientID;
		
		populate();
	}
	
	public long getClientID() {
		return clientID;
	}
	
	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}
	
	public long getCustomerID() {
		return customerID;
	}
	
	public ABSRBBtnGroup getClientRbButton() {
		return clientRbButton;
	}
	
	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}
	
	public long getDepartmentID() {
		return departmentID;
	}
}
