/*
 * Lists the customers that use the contract held by the parent presentation object and colours
 * each cell by a compliancy status. Rows come from the contract manager's
 * getContractInUseByCustomers, queried by contract code and, while the only-active check box is
 * ticked, by start and end dates against today; changing the box reloads the rows. configureTable
 * installs renderers that all pass through getCompliancyColoredComponent, which asks the
 * CompliancyDelegate for a status per column and customer number. The delegate must be set before
 * cells render, because the colouring step calls it without a null check.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.models.customer.ContractInUseByTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.MyBooleanRenderer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContractInUseByTable extends JABSTablePanel implements ListSelectionListener {
	
	private ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
	/**
	 * Last loaded rows, set by getCollection and populate.
	 */
	private ArrayList data;
	private JABSCheckBox cbOnlyShowActive;
	private CompliancyDelegate compliancyDelegate;
	private AmountCellRenderer acrAmount;
	private AmountCellRenderer acrPrice;
	
	public ContractInUseByTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 96, true, true, true, true);
		this.setTitle(res.getString("ContractInUseBy"));
		this.setAccessLevel(parentDataEntryForm.getAccessLevel());
		this.setParentPresentationObject(parentDataEntryForm);
		setDisplayCounterInStatusBar(false);
		// The panel listens to its own selection and removes itself again in actionDestroy.
		table.getSelectionModel().addListSelectionListener(this);
	}
	
	/**
	 * Each column is given as a model index and a preferred width.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();

		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 200));
		tcm.addColumn(new TableColumn(4, 75));
		tcm.addColumn(new TableColumn(9, 100));
		tcm.addColumn(new TableColumn(10, 75));
		tcm.addColumn(new TableColumn(11, 100));
		tcm.addColumn(new TableColumn(16, 100));
		tcm.addColumn(new TableColumn(17, 100));
		tcm.addColumn(new TableColumn(18, 100));
		
		
		return tcm;
		
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}
	

	protected IABSTableModel initTableModel() {
		return new ContractInUseByTableModel();
	}
	
	/**
	 * Builds the query in the caller's criteria and then removes its own additions, so the same
	 * criteria object can be reused. Any old code condition is dropped first, then code and, while
	 * the box is ticked, date conditions are added for the query and taken out again. With no
	 * parent object nothing is queried, and the previously loaded rows are returned.
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		if (conditions == null) {
			conditions = super.encapsulateIndexes(null);
		}
		
		SelectionCriteria.ConditionObject co = null;
		co = conditions.getConditionForField("code");
		if (co != null) {
			conditions.removeCondition(co);
		}
		if (getParentObject() != null) {
			conditions.addCondition("code", 1, ((Contract)getParentObject()).getCode(), 9);
			if (cbOnlyShowActive.isSelected()) {
				// Both date conditions compare against the date at the time of the call.
				conditions.addCondition("startDate", 5, new Date(System.currentTimeMillis()), 9);
				conditions.addCondition("endDate", 3, new Date(System.currentTimeMillis()), 9);
	
			}
			data = ProxyAppServer.getInstance().getContractMgr().getContractInUseByCustomers(conditions);

			if (cbOnlyShowActive.isSelected()) {
				conditions.removeCondition(conditions.getConditionForField("startDate"));
				conditions.removeCondition(conditions.getConditionForField("endDate"));
			}

			co = conditions.getConditionForField("code");
			if (co != null) {
				conditions.removeCondition(co);
			}
		
		}
		return data;
	}

	public void deleteRecord(long id) throws Exception {
	}



	/**
	 * The tool panel holds only the only-active check box; res is loaded again if the field is
	 * still null when this runs.
	 */
	protected void createAddToolPanel() {
		addToolPanel = new JPanel();
		if(res == null)
			res = ABSResourceBundle.getBundle("Contract_Res");
	
			cbOnlyShowActive = new JABSCheckBox(res.getString("Show_Only_Active1"));
			cbOnlyShowActive.addItemListener(new MyItemListener2());
		
        addToolPanel.add(cbOnlyShowActive);
	}
	
	/**
	 * Any change of the check box, ticked or cleared, reloads the table.
	 */
	private class MyItemListener2 implements ItemListener
	{
	    public void itemStateChanged(ItemEvent ie)
	    {
	      populate();
	    }
	}
	
	/**
	 * Unlike getCollection, this builds fresh criteria, stores the result on the contract itself
	 * and fills the table from it; failures in the query or the fill are only logged.
	 */
	public void populateGrid() {
		Contract contract = (Contract) getParentObject();

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("code", 1, 
				contract.getCode(), 9);
		if (cbOnlyShowActive.isSelected()) {
			sc.addCondition("startDate", 5, new Date(System.currentTimeMillis()), 9);
			sc.addCondition("endDate", 3, new Date(System.currentTimeMillis()), 9);
		}
		
		try {

			contract.setContractCustomer(ProxyAppServer.getInstance().getContractMgr().getContractInUseByCustomers(sc)); 
			populate(contract.getContractCustomer());
			
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
	}
	
	/**
	 * Assumes the table model is an ABSPOChildTableModel; the rows are kept in data as well.
	 */
	public void populate(ArrayList data) {
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
		this.data = data;
		poChildTM.populate(data);
	}
	
	public void actionsAfterShowColumns() {
		populate();
	}

	public void valueChanged(ListSelectionEvent e) {
	}

	/**
	 * The delegate is shared with the table model and used by every cell renderer.
	 */
	public void setCompliancyDelegate(CompliancyDelegate compliancyDelegate) {
		this.compliancyDelegate = compliancyDelegate;
		((ContractInUseByTableModel)getTableModel()).setCompliancyDelegate(compliancyDelegate);
	}
	
	/**
	 * Sets renderers for columns 27 to 42: 32, 33, 39, 40 and 42 get check box renderers, 29 the
	 * amount renderer, 27 the price renderer, and every other one a label renderer, so column 30,
	 * for example, gets a label renderer. The two amount renderers are kept in fields so their
	 * fraction digits can be set later.
	 */
	protected void configureTable() {
		acrAmount = new MyAmountCellRenderer();
		acrPrice = new MyAmountCellRenderer();
		for (int i = 27;
			i <= 42;
			i++) {
			
			if (i == 32
					|| i == 33
					|| i == 39
					|| i == 40
					|| i == 42) {
				table.setCellRenderer(i, new MyColorCheckboxCellRenderer());
			} else if (i == 29)
				table.setCellRenderer(i, acrAmount);
			else if (i == 27)
				table.setCellRenderer(i, acrPrice);
			else 
				table.setCellRenderer(i, new MyColorLabelCellRenderer());
		}
	}
	
	/**
	 * Does nothing before configureTable has created the renderer.
	 */
	public void setAmountFractionDigits(int noOfDigits) {
		if (acrAmount != null)
			acrAmount.setFractionDigits(noOfDigits);
	}
	
	public void setPriceFractionDigits(int noOfDigits) {
		if (acrPrice != null)
			acrPrice.setFractionDigits(noOfDigits);
	}
	
	/**
	 * Columns for which isColumnSuposeToShow is false are removed from the column model before the
	 * parent refresh runs.
	 */
	public void actionsAfterRefresh() {
		TableColumn[] dataModelColumns = table.getDataModelColumns();
		for (int i = 0; i < dataModelColumns.length; i++)
		{
			TableColumn tc = dataModelColumns[i];
			if (!isColumnSuposeToShow(tc.getModelIndex()))
			{
				table.getColumnModel().removeColumn(table.getDataModelColumn(tc.getModelIndex()));
			}
		}
		super.actionsAfterRefresh();
	}
	
	/**
	 * Each renderer lets its parent build the cell, then passes it to
	 * getCompliancyColoredComponent.
	 */
	private class MyColorLabelCellRenderer extends DefaultTableCellRenderer {
		
		public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row, 
				int col) {

			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

			return getCompliancyColoredComponent(comp,
					table,
					value,
					isSelected,
					hasFocus,
					row,
					col);
		}		
	}
	
	public class MyColorCheckboxCellRenderer extends MyBooleanRenderer {
		
		public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row, 
				int col) {

		
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			
			return getCompliancyColoredComponent(comp,
					table,
					value,
					isSelected,
					hasFocus,
					row,
					col);
		}		
	}

	private class MyAmountCellRenderer extends AmountCellRenderer {
		
		public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row, 
				int col) {

			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

			return getCompliancyColoredComponent(comp,
					table,
					value,
					isSelected,
					hasFocus,
					row,
					col);
		}		
	}

	/**
	 * Converts the view row and column to model indexes when the table is a JABSTable, looks up
	 * the ContractCustomer for the row, and asks the delegate for the status of that column's
	 * internal name and the customer number. Status 0 hides the cell; 1, 2, 4 and 5 set a green,
	 * red, yellow or darker blue background, with white or black text except on check boxes. Any
	 * other value keeps the default look.
	 */
	private Component getCompliancyColoredComponent(Component comp,
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row, 
			int col) {

		int modelRow = table instanceof JABSTable ? ((JABSTable)table).convertViewRowToModelRow(row) : row;
		int modelColumn = table instanceof JABSTable ? ((JABSTable)table).convertColumnIndexToModel(col) : col;
		
		// A reused renderer starts each cell from the default state.
		comp.setVisible(true);
		// A selected cell keeps the table's selection colours.
		if (!isSelected) {
			comp.setBackground(null);
			comp.setForeground(null);
		}
		ContractCustomer cc = (ContractCustomer)getTableModel().getObjectAt(modelRow);
		if (cc != null && cc.getCustomer() != null) {
			String internalName = ContractInUseByTableModel.getInternalNameForModelColumn(modelColumn);
			
			int status = compliancyDelegate.getCompliancyStatus(internalName, cc.getCustomer().getNumber());
			
			// Example: status 4 on a label cell gives a yellow background, black text and the
			// overruled tooltip.
			switch (status) {
			case 0:
				comp.setVisible(false);
				break;
			case 1:
				comp.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
				if(!(comp instanceof JABSCheckBox))
					comp.setForeground(Color.WHITE);
				break;
			case 2:
				comp.setBackground(ABSStyleProperties.NEW_RED_COLOR);
				if(!(comp instanceof JABSCheckBox))
					comp.setForeground(Color.WHITE);
				break;
			case 4 : 
				comp.setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
				if(!(comp instanceof JABSCheckBox))
					comp.setForeground(Color.BLACK);
				break;
				
			case 5 : 
				comp.setBackground(ABSStyleProperties.freshBlue.darker());
				if(!(comp instanceof JABSCheckBox))
					comp.setForeground(Color.WHITE);
			}
			// The tooltip is set after the colours, from the same status.
			setFieldToolTipText(comp, status);
		}
		
		// a check box cell without a boolean value is rendered as plain text
		if (comp instanceof JABSCheckBox) {
			// Such a cell is drawn by the table's String renderer, so the colouring above does not
			// apply to the returned component.
			if (value == null || value instanceof String)
				return (JComponent)table.getDefaultRenderer(String.class).getTableCellRendererComponent(
																			table,
																			value,
																			isSelected,
																			hasFocus,
																			row,
																			col);
		}
		
		return comp;
	}
	
	/**
	 * Only statuses 1, 2, 4 and 5 have a text; for any other status no tooltip is set, and the
	 * component keeps whatever it had.
	 */
	private void setFieldToolTipText(Component comp, int status) {
		String text = ""; 
		
		switch (status) {
		case 1: text = res.getString("msgContractCompliant");
											break;
		case 2:
											text = res.getString("msgContractNotCompliant");
											break;
		case 4: 
											text = res.getString("msgContractOverruled");
											break;
		case 5: 
											text = res.getString("msgContractSuggested");
											break;
		}
		if (comp instanceof JLabel) {
			if (!"".equals(text))
				((JLabel)comp).setToolTipText(text);
		} else if (comp instanceof JCheckBox) {
			if (!"".equals(text))
				((JCheckBox)comp).setToolTipText(text);
		}
	}
	
	/**
	 * Removes the selection listener added in the constructor before the parent destroy.
	 */
	public boolean actionDestroy(boolean poolJPO) {
		table.getSelectionModel().removeListSelectionListener(this);
		return super.actionDestroy(poolJPO);
	}
}
