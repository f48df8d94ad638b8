/*
 * Shows one customer's invoicing budgets for a chosen year in an editable table and saves them
 * back through the customer manager. The year spinner and customer search field form a header.
 * When a customer is picked, the code checks that budget definitions exist for it. When the table
 * first gains focus, the rows load through getCollection and the header is locked. Any "text"
 * property change on the table sets the somethingChanged flag. Save, cancel and a year change all
 * go through canChange, which asks about unsaved edits. After a save or cancel, enableHeader
 * clears the rows and unlocks the header.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.models.customer.CustomerInvoiceBudgetTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JABSTextField;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CustomerInvoiceBudgetTable extends JABSTablePanel implements FocusListener, PropertyChangeListener
{

	private JLabel lblYear;
	private JABSSpinField spYear;

	private JLabel lblCustomer;
	private JABSCustomerSearchField srfCustomer;

	private ABSResourceBundle res;
	private JABSButton btnCancel;
	private JABSButton btnSave;

	private boolean somethingChanged;
	private int year;
	private Customer customer;

	/**
	 * The constructor body relies on res and btnSave already existing, since setTitle and
	 * setSomethingChanged both use them. They are built by getButtonsToolBarSpecial during
	 * construction.
	 */
	public CustomerInvoiceBudgetTable(Frame f)
	{
		super(true, 12 * 4);

		setTitle(res.getString("CustomerInvoiceBudgets"));
		setSomethingChanged(false);
		table.addPropertyChangeListener(this);
		table.addFocusListener(this);
	}

	@Override
	public void setFocusFields()
	{
		srfCustomer.selectDefaultValue();
	}

	/**
	 * Returns null, meaning no rows, while the customer field exists but has nothing selected.
	 * Otherwise it adds filters for year, customer, budget type 0, invoicing use and an overlap of
	 * the start and end dates with the selected year.
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception
	{
		if (srfCustomer != null)
		{
			if (srfCustomer.getPersistentObject() == null)
				return null;
		}
		if (conditions == null)
		{
			conditions = new SelectionCriteria();
		}

		conditions.addCondition("cib.year", 1, spYear.getIntValue(), 9);
		conditions.addCondition("CUSTOMER_ID", 1, srfCustomer.getPersistentObject().getID(), 9);
		conditions.addCondition("BUDGETTYPE", 1, 0, 9);
		conditions.addCondition("USEDFORINVOICING", 1, Boolean.TRUE, 9);
		// For spinner year Y, the first calendar becomes the last day of Y and the second the
		// first day of Y. Both keep the current time of day. Calendar resolves its fields only
		// when read, so setting DATE 31 before MONTH still gives 31 December.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DATE, 31);
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		calendar.set(Calendar.YEAR, spYear.getIntValue());
		conditions.addCondition("STARTDATE", 5, new java.sql.Date(calendar.getTimeInMillis()), 9);
		calendar = Calendar.getInstance();
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.YEAR, spYear.getIntValue());
		conditions.addCondition("ENDDATE", 4, new java.sql.Date(calendar.getTimeInMillis()), 9);

		return ProxyAppServer.getInstance().getCustomerMgr().getAllCustomerInvoiceBudgetsPerYear(conditions);

	}

	protected void createHeaderPanel()
	{
		// The header components must exist before they are placed, so initialize runs first.
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		int idx = 1;

		panel.addComponent(lblYear, idx, 1);
		// The post-increment leaves the year pair at index 1 and moves the customer pair to index
		// 2.
		panel.addComponent(spYear, idx++, 2);
		panel.addComponent(lblCustomer, idx, 1);
		panel.addComponent(srfCustomer, idx, 2);

		headerPanel = new JPanel();
		headerPanel.setLayout(new BorderLayout());
		headerPanel.add("West", panel);
	}

	@Override
	protected ArrayList getButtonsToolBarSpecial()
	{
		ArrayList listToolBar = new ArrayList();
		// the tool bar comes before the header panel, where the bundle is loaded too
		if (res == null)
			res = ABSResourceBundle.getBundle("CustomerInvoiceBudget_Res");

		btnSave = new JABSSaveButton(true);
		btnSave.setToolTipText(res.getString("btnSave"));
		btnSave.setFocusPainted(false);
		btnSave.setTABTraverseable(false);
		btnSave.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				actionSave();
			}
		});

		// Key bindings
		AbstractAction saveAction = new AbstractAction("save")
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				actionSave();
			}
		};
		// Passing true binds the release of F10, not the press, in any focused part of the window.
		// The "save" key must match the action's name registered in the action map below.
		btnSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true),
				"save");
		btnSave.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);

		listToolBar.add(btnSave);

		// cancel button
		btnCancel = new JABSCancelButton(true);
		btnCancel.setToolTipText(res.getString("btnCancel"));
		btnCancel.setFocusPainted(false);
		btnCancel.setTABTraverseable(false);
		btnCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				actionCancel();
			}
		});

		// Key bindings
		AbstractAction cancelAction = new AbstractAction("cancel")
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				actionCancel();
			}
		};
		// Escape is bound on release, window-wide, under the key "cancel", which matches
		// cancelAction's name.
		btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
				"cancel");
		btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);

		listToolBar.add(btnCancel);

		return listToolBar;

	}

	public void deleteRecord(long id) throws Exception
	{
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{

		return null;

	}

	/**
	 * Initialize the table model
	 * 
	 */ 
	protected IABSTableModel initTableModel()
	{
		return new CustomerInvoiceBudgetTableModel();
	}

	protected TableColumnModel initTableColumnModel()
	{
		// Model columns 0 and 1 come first, followed by model columns 5 to 16. Model columns 2 to
		// 4 get no view column, so they are not displayed.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(5, 35));
		tcm.addColumn(new TableColumn(6, 35));
		tcm.addColumn(new TableColumn(7, 35));
		tcm.addColumn(new TableColumn(8, 35));
		tcm.addColumn(new TableColumn(9, 35));
		tcm.addColumn(new TableColumn(10, 35));
		tcm.addColumn(new TableColumn(11, 35));
		tcm.addColumn(new TableColumn(12, 35));
		tcm.addColumn(new TableColumn(13, 35));
		tcm.addColumn(new TableColumn(14, 35));
		tcm.addColumn(new TableColumn(15, 35));
		tcm.addColumn(new TableColumn(16, 35));
		return tcm;
	}

	@Override
	protected void configureTable()
	{
		// One NumberCellEditor instance is shared by every column from index 2 onward. For a model
		// of 17 columns, k runs from 0 to 14 and covers columns 2 to 16.
		NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(6, true);
		for (int k = 0; k < tableModel.getColumnCount() - 2; k++)
		{
			table.setCellEditor(k + 2, nce);
		}
	}

	protected void initialize()
	{
		if (res == null)
		{
			res = ABSResourceBundle.getBundle("CustomerInvoiceBudget_Res");
		}
		lblYear = new JLabel();
		lblYear.setText(res.getString("lblYear"));
		spYear = new JABSSpinField();
		// The spinner is limited to 1950–2099 and starts at the current year.
		spYear.setMinMaxValues(1950, 2099);

		spYear.setIntValue(ABSUtil.getYearNumber(Calendar.getInstance().getTime()));
		spYear.addChangeListener(new MyValueChangeListener());

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer"));
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setNotNull(Boolean.TRUE);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		srfCustomer.setFilterForInvoicedOrDefaultBU(Boolean.TRUE);
		// Fires when a customer is chosen. It runs the same query as getCollection, minus the year
		// condition, to check whether any invoicing budget exists. If none does, it shows an
		// error, clears the selection and triggers the cancel button's action as a click would.
		srfCustomer.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (srfCustomer.getPersistentObject() == null)
				{
					return;
				}
				try
				{
					SelectionCriteria sc = new SelectionCriteria();
					sc.addCondition("CUSTOMER_ID", 1, srfCustomer.getPersistentObject()
							.getID(), 9);
					sc.addCondition("BUDGETTYPE", 1, 0, 9);
					sc.addCondition("USEDFORINVOICING", 1, Boolean.TRUE, 9);
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.DATE, 31);
					calendar.set(Calendar.MONTH, Calendar.DECEMBER);
					calendar.set(Calendar.YEAR, spYear.getIntValue());
					sc.addCondition("STARTDATE", 5, new java.sql.Date(calendar
							.getTimeInMillis()), 9);
					calendar = Calendar.getInstance();
					calendar.set(Calendar.DATE, 1);
					calendar.set(Calendar.MONTH, Calendar.JANUARY);
					calendar.set(Calendar.YEAR, spYear.getIntValue());
					sc.addCondition("ENDDATE", 4, new java.sql.Date(calendar
							.getTimeInMillis()), 9);

					if (!ProxyAppServer.getInstance().getCustomerMgr().existCustomerBudgetUnit(sc))
					{
						JOptionPane.showMessageDialog(getParentFrame(), res.getString("DoesNotHaveBudgetDefinitions"),
								res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						srfCustomer.setPersistentObject(null);
						btnCancel.doClick();
					}
				}
				catch (Exception e)
				{
					ExceptionHandler.handle(e);
				}

			}
		});
	}

	/**
	 * Returns without changes if canChange answers false. Otherwise it re-enables the header,
	 * clears all rows and focuses the customer editor, which is cast to JABSTextField.
	 */
	private void enableHeader()
	{
		if (!canChange())
			return;
		spYear.setEnabled(true);
		srfCustomer.setEnabled(true);
		this.btnCancel.setEnabled(false);
		tableModel.removeAllRows();
		JABSTextField txt = ((JABSTextField) srfCustomer.getEditor().getEditorComponent());
		txt.grabFocus();
	}

	/**
	 * The save button is enabled exactly while the flag is true. Its label is reset only when the
	 * flag turns on.
	 */
	public void setSomethingChanged(boolean somethingChanged)
	{
		this.somethingChanged = somethingChanged;
		btnSave.setEnabled(somethingChanged);
		if (somethingChanged)
		{
			btnSave.setText(res.getString("btnSave"));
			if (ABSSettings.isShowToolbarText())
				btnSave.setABSText();

		}
	}

	/**
	 * Save modifications.
	 */
	protected boolean actionSave()
	{
		try
		{
			// Any active cell edit is ended before the model's data array is read and sent to the
			// server.
			cancelEditing();
			java.util.List<Collection> invoicesVector = new ArrayList<Collection>();
			ProxyAppServer.getInstance().getCustomerMgr().saveCustomerInvoiceBudgets(getTableModel().getDataArray());

			setSomethingChanged(false);
			// The flag is cleared first, so the canChange inside enableHeader finds no unsaved
			// changes and does not ask again.
			enableHeader();
			return true;
		}
		catch (Exception e)
		{
			// On failure the flag stays set and the rows stay loaded, so the edits can be saved
			// again.
			ExceptionHandler.handleWithDialog(e, res.getString("msgCannot_save"));
			return false;
		}
	}

	public void actionCancel()
	{
		if (canChange())
		{
			cancelEditing();
			setSomethingChanged(false);
			enableHeader();
		}
	}

	/**
	 * Asks the user only when there are unsaved changes. Yes saves before continuing. A failed save
	 * returns false, and every other path, a closed dialog included, returns true.
	 */
	public boolean canChange()
	{
		if (somethingChanged)
		{
			int option = JOptionPane.showConfirmDialog(this, res.getString("msgSave"), res.getString("msgQuestion"),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			// OK_OPTION has the same value as YES_OPTION, so this branch is the Yes answer.
			if (option == JOptionPane.OK_OPTION)
			{
				return actionSave();
			}
			else if (option == JOptionPane.NO_OPTION)
			{
				return true;
			}
		}
		return true;
	}

	public class MyValueChangeListener implements ChangeListener
	{
		public void stateChanged(ChangeEvent e)
		{
			if (e == null)
				return;
			// The model's year is updated before canChange runs. The table is reloaded only if
			// canChange answers true.
			if (e.getSource() == spYear)
			{
				JABSSpinField spinField = (JABSSpinField) e.getSource();
				year = spinField.getIntValue();
				((CustomerInvoiceBudgetTableModel) getTableModel()).setYear(year);
				if (canChange())
					populate();
			}
		}

	}

	public class MyActionListener extends AbstractAction
	{
		public void actionPerformed(ActionEvent ae)
		{
			if (canChange())
				populate();
		}
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		// Every "text" property change on the table marks the data as unsaved.
		if (evt.getPropertyName().equals("text"))
		{
			setSomethingChanged(true);
		}
	}

	public void focusGained(FocusEvent e)
	{
		if (srfCustomer.getSelectedCustomer() == null)
		{
			return;
		}
		// An enabled customer field means the header is not locked yet, so this is the first focus
		// after choosing a customer and the rows are loaded now. Later focus events skip
		// reloading, because the header is then locked until enableHeader unlocks it.
		if (srfCustomer.isEnabled())
			populate();
		((CustomerInvoiceBudgetTableModel) getTableModel()).setYear(spYear.getIntValue());
		spYear.setEnabled(false);
		srfCustomer.setEnabled(false);
		this.btnCancel.setEnabled(true);

	}

	public void focusLost(FocusEvent e)
	{
		// Editing stops only when focus moves to a known component that is not a
		// JABSNumberTextField. Moving into a number field, or losing focus to nothing, keeps the
		// edit open.
		if (e.getOppositeComponent() != null && !(e.getOppositeComponent() instanceof JABSNumberTextField))
			this.cancelEditing();
	}

}
