package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

/**
 * Filter row above a sort batch table: show all rows, or only rows for one customer.
 */
public class FilterPanel extends ABSGridBagPanel
{

	private ABSResourceBundle res = ABSResourceBundle.getBundle("SortBatchControl_Res"); //$NON-NLS-1$

	private JLabel lblShow;
	private ABSRBBtnGroup rbFilter;
	private JABSCustomerSearchField srfCustomer;

	private SortBatchControlTableDetail sortBatchTable;

	public FilterPanel(SortBatchControlTableDetail sortBatchTable)
	{
		this.sortBatchTable = sortBatchTable;
		init();
	}

	public void disableSearchField()
	{
		srfCustomer.setEnabled(false);
	}

	private void init()
	{
		lblShow = new JLabel(res.getString("lblShow")); //$NON-NLS-1$

		rbFilter = (new FilterRBBtnGroup()).createABSRBBtnGroup();
		rbFilter.getRBButton(1).setSelected(true);

		srfCustomer = new JABSCustomerSearchField();
		// Only customers present in sort batch contents are offered.
		srfCustomer.setFilterForExistsInSortBatchContents(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		srfCustomer.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Picking a customer refreshes the table only when a customer is actually
				// selected; clearing the field leaves the current filter as it is.
				if (srfCustomer.getSelectedCustomer() == null)
					return;
				SelectionCriteria sc = new SelectionCriteria();
				// Filter on column CUSTOMER by the customer's id; the codes 1 and 9 are passed on
				// to SelectionCriteria.
				sc.addCondition("CUSTOMER", 1, Long.valueOf(srfCustomer.getSelectedCustomer().getID()),
						9);
				sortBatchTable.setSelectionCriteria(sc);
				sortBatchTable.refreshAll();
			}
		});
		srfCustomer.setEnabled(false);

		rbFilter.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				// The search field is usable only while "with customer" is chosen.
				srfCustomer.setEnabled(rbFilter.getRBButton(2).isSelected());

				switch (rbFilter.getSelectedValue())
				{
					case 1:
						// null criteria drop the filter so every row is shown.
						sortBatchTable.setSelectionCriteria(null);
						sortBatchTable.refreshAll();
						break;
					case 2:
						// Switching to "with customer" with no customer picked leaves the table
						// unchanged until one is chosen.
						if (srfCustomer.getSelectedCustomer() == null)
							return;
						SelectionCriteria sc = new SelectionCriteria();
						sc.addCondition("CUSTOMER", 1, Long.valueOf(srfCustomer.getSelectedCustomer()
								.getID()), 9);
						sortBatchTable.setSelectionCriteria(sc);
						sortBatchTable.refreshAll();
						break;
				}
			}
		});

		addComponent(lblShow, 1, 1);
		addComponent(rbFilter.getRBButton(1), 1, 2);
		addComponent(rbFilter.getRBButton(2), 1, 3);
		addComponent(srfCustomer, 1, 4);
	}

	private class FilterRBBtnGroup extends ABSRBBtnGroupModel
	{

		FilterRBBtnGroup()
		{
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbAll");

			optionValues[1] = 2;
			optionText[1] = res.getString("rbWithCustomer");

		}
	}

	public Customer getSelectedCustomer()
	{
		return srfCustomer.getSelectedCustomer();
	}

	/**
	 * True when option 1, all rows, is selected.
	 */
	public boolean isAllSelected()
	{
		return rbFilter.getSelectedValue() == 1;
	}

}
