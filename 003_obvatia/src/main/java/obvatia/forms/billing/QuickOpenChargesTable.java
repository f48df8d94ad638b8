/*
 * Shows a two-column editable table of open charges for quick cash entry. The table is filled only
 * from a list the caller passes in, not from a query. populate appends one empty ARTransaction so
 * there is always a blank row to type into, and configureTable installs right-aligned renderers
 * and number editors for both columns. The standard data-entry hooks return null or do nothing.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.models.billing.QuickOpenChargesTableModel;
import obvatia.swing.ABSDefaultCellEditor;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RealCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class QuickOpenChargesTable extends JABSTablePanel
{
	/**
	 * The list last given to populate, including the blank row it appended.
	 */
	private ArrayList selectedOpenCharges;
	


	private ABSResourceBundle res = ABSResourceBundle.getBundle("ApplyCashQuickEntry_Res");
	
	public QuickOpenChargesTable()
	{	
	}


	
	public QuickOpenChargesTable(JABSPresentationObject parentDataEntryForm, int config)
	{
		super(false, config);
		setTitle(res.getString("lblOpenCharges"));
		setAccessLevel(0);
		setParentPresentationObject(parentDataEntryForm);
	}
	
	/*********************************************************************************
	 *  Overridden methods
	 ********************************************************************************/
	protected IABSTableModel initTableModel()
	{
		return new QuickOpenChargesTableModel();
	}
	
	
	public void populate(ArrayList data)
	{
		// The caller's own list is stored and changed: a list of 3 charges becomes 4, the last one
		// empty, and an empty list gets a single empty row. A null list is passed on to the model
		// unchanged.
		this.selectedOpenCharges = data;
		if (data != null)
		{
			if(data.size() == 0)
			{
				data.add(0, new ARTransaction());
			}
			else
			{
				data.add(data.size(), new ARTransaction());
			}
		}
		tableModel.populate(data);
		
	}
	
	protected void configureTable()
	{
		table.setCellRenderer(0, new InvCellRenderer());
		// This is the inner AmountCellRenderer below, not a library class.
		table.setCellRenderer(1, new AmountCellRenderer());
		
		JTextField editor = new JABSNumberTextField();
		RealCellEditor paidAmountEditor = RealCellEditor.createRealCellEditor(20, 2, false);	
		
		table.setCellEditor(0, new ABSDefaultCellEditor(editor));
		table.setCellEditor(1, paidAmountEditor);
		
		table.setEditingAllowed(true);
		table.setEnabled(true);
	}
	
	class AmountCellRenderer extends DefaultTableCellRenderer
	{
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
			{
				
				setHorizontalAlignment(SwingConstants.RIGHT);

				int decimals = 2;
				if (value == null)
				{
					// A null value shows as an empty cell with no tooltip.
					Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
					setToolTipText(null);
					return comp;
				}
				else
				{
					// Non-null values must be Double. They are shown with exactly two decimals in
					// the default locale, e.g. 1234.5 as 1,234.50 in an English locale.
					Double amount = (Double)value;
					NumberFormat numberFormat = NumberFormat.getInstance();
					numberFormat.setMaximumFractionDigits(decimals);
					numberFormat.setMinimumFractionDigits(decimals);
					Component comp = super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()), isSelected, hasFocus, row, col);
					return comp;					
				}
			}
	}
	
	class InvCellRenderer extends DefaultTableCellRenderer
	{
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
			{
				setHorizontalAlignment(SwingConstants.RIGHT);
				if (value == null)
				{
					Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
					setToolTipText(null);
					return comp;
				}
				else
				{
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
					return comp;					
				}
			}
	}
	
	
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 200));		
		tcm.addColumn(new TableColumn(1, 200));
	
		return tcm;
	}
	




	public Collection getCollection(SelectionCriteria conditions)
	{
		// Rows come only from populate(ArrayList); this query hook has nothing to return.
		return null;
	}

	public void deleteRecord(long id){}

	public void propertyChange(PropertyChangeEvent evt)
	{
	}

	protected DataEntryFormIC createDataEntryDialog(){return null;}

	public PersistentObject mapRowToObject(int row, PersistentObject po)
	{
		return null;
	}

	

	/** Starts editing the first cell of the selected row, so the user can type at once. */
	public void selectFirstEditableCell()
	{
		int row = table.getSelectedRow();
		// getSelectedRow gives -1 when no row is selected, and editCellAt returns false when the
		// cell cannot be edited; in either case focus is left alone.
		if (row >= 0 && table.editCellAt(row, 0))
		{
			table.getEditorComponent().requestFocusInWindow();
		}
	}
}
