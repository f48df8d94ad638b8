/*
 * Shows one customer's inventory-count lines as an editable grid, lets the user choose an
 * adjustment action per line, and sends the lines to the stock-counting server for saving and
 * processing. Rows load through getCollection using the date, customer and delivery dates held by
 * the parent JCustomerInventoryCount form. The anonymous table model recomputes each line's
 * difference from the parent's delivery and pick-up check boxes, and its edits raise the
 * somethingToSave and somethingToProcess flags that refreshButtons turns into button states.
 * Process saves pending edits first, gathers the processable lines and opens a dialog that runs
 * the server call on a background thread. When that run finishes, processFinished reloads the grid
 * and clears both flags.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.CustomerInventoryCount;
import obvatia.bl.garment.ReasonCode;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.models.customer.CustomerInventoryCountTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JABSTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.MyComboBoxCellEditor;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Listens to its own table's row selection to track currentRec, and acts as the process listener
 * handed to the processing dialog.
 */
public class CustomerInventoryCountTable extends JABSTablePanel implements ListSelectionListener, ABSProcessListener
{
	/**
	 * Resource bundle for all labels and messages; it is loaded in the constructor and loaded
	 * again in getButtonsToolBarSpecial.
	 */
	ABSResourceBundle res;
	private JABSButton btnSave, btnCancel, btnProcess;
	/**
	 * Rebuilt by every configureEditors call; the action column's cell editor reads currentRec
	 * through it.
	 */
	ActionComboBox actionCombo;
	/**
	 * Parent form, cast from the presentation object; it supplies the date, customer, delivery
	 * dates and column check boxes that nearly every method reads.
	 */
	JCustomerInventoryCount parentPres;
	/**
	 * somethingToSave enables Save and triggers the save-before-process step; somethingToProcess
	 * enables Process. Raising the process flag always raises the save flag as well.
	 */
	private boolean somethingToProcess, somethingToSave;
	/**
	 * Line the user last selected, or the line JTable last checked for editability; refreshButtons
	 * and the action combo editor both read it.
	 */
	CustomerInventoryCount currentRec;
	private ProcessCustomerInventoryCountDialog processDialog;

	public CustomerInventoryCountTable(JABSPresentationObject parentDataEntryForm)
	{
		super(false,119,false,true,false,false);
		setParentPresentationObject(parentDataEntryForm);
		// The parent must be a JCustomerInventoryCount, or this cast throws ClassCastException.
		parentPres = (JCustomerInventoryCount)getParentPresentationObject();
		res = ABSResourceBundle.getBundle("CustomerInventoryCount_Res");

		setTitle(res.getString("txtProducts"));
		
		// Keeps currentRec and the button states in step with the selected row.
		table.getSelectionModel().addListSelectionListener(this);
	}

	/**
	 * Builds the Save, Cancel and Process toolbar buttons and binds F10, Escape and F8 to them for
	 * the whole focused window. Each binding fires on key release.
	 */
	protected ArrayList getButtonsToolBarSpecial()
	{
		res = ABSResourceBundle.getBundle("CustomerInventoryCount_Res");
		final ArrayList listToolBar = new ArrayList();

		btnSave = new JABSSaveButton(true);
		btnSave.setText(res.getString("btnSave"));
		btnSave.setFocusPainted(false);
		btnSave.setTABTraverseable(false);
		btnSave.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e) 
					{
						// A failed save leaves the grid as it is, so the user's edits are not
						// lost. A successful save reloads the grid from the server.
						if(actionSave())
							actionRefreshGridData();
						refreshButtons();
					}				
				}
		);

		AbstractAction saveAction = new AbstractAction("save") {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(actionSave())
					actionRefreshGridData();
				refreshButtons();
			}
		};

		btnSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
		btnSave.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);
		listToolBar.add(btnSave);

		//a cancel button that simply refreshes the grid data.
		btnCancel = new JABSCancelButton(true);
		btnCancel.setFocusPainted(false);
		btnCancel.setTABTraverseable(false);
		btnCancel.addActionListener(new  ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e)
					{
						actionRefreshGridData();
					}
			});

		AbstractAction cancelAction = new AbstractAction("cancel") {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionRefreshGridData();
				refreshButtons();
			}
		};

		btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
		btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);
		listToolBar.add(btnCancel);

		btnProcess = new JABSButton(true);
		btnProcess.setText(res.getString("btnProcess"));
		btnProcess.setToolTipText(res.getString("btnProcess"));
		btnProcess.setTABTraverseable(false);
		btnProcess.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/AddWizard.gif"));
		btnProcess.addActionListener(new  ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					actionProcess();
				}
		});

		AbstractAction processAction = new AbstractAction("process") {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionProcess();
			}
		};

		btnProcess.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true), "process");
		btnProcess.getActionMap().put(processAction.getValue(Action.NAME), processAction);
		listToolBar.add(btnProcess);

		return listToolBar;
	}

	@Override
	public void deleteRecord(long id) throws Exception
	{
		// Deletes one count line on the server by its id.
		ProxyAppServer.getInstance().getStockCountingMgr().genericDelete(id, CustomerInventoryCount.class);		
	}

	/**
	 * Called when a processing run ends. It reloads the grid and clears both flags, so Save and
	 * Process stay off until the user makes a new edit.
	 */
	public void processFinished()
	{
		populate();
		setSomethingToSave(false);
		setSomethingToProcess(false);
	}

	public void processStarted()
	{}

	/**
	 * Sets only the save flag, without touching the process flag; the parameter name does not
	 * match the field it sets.
	 */
	public void setSomethingToSave(boolean somethingToProcess)
	{
		this.somethingToSave = somethingToProcess;
	}

	/**
	 * Marking work as processable also marks it as savable, because actionProcess saves pending
	 * edits before it processes.
	 */
	public void setSomethingToProcess(boolean somethingToProcess)
	{
		this.somethingToProcess = somethingToProcess;
		if(somethingToProcess)
			setSomethingToSave(true);
	}

    /*
     * (non-Javadoc)
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent e)
	{
		// Reads the selected model row through the table's view-to-model conversion, so sorting
		// does not pick the wrong line.
		currentRec = (CustomerInventoryCount)tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
		refreshButtons();
	}

	/**
	 * Derives every button state from the parent's current date and customer, the two flags and
	 * currentRec. Modify and Delete need a line that is already stored (id above zero). It returns
	 * early while the parent form is not yet attached.
	 */
	public void refreshButtons()
	{
		if(parentPres == null)
			return;

		btnAdd.setEnabled(parentPres.currDate != null && parentPres.currCustomer != null);
		btnSave.setEnabled(somethingToSave);
		btnModify.setEnabled(currentRec != null && currentRec.getID() > 0);
		btnDelete.setEnabled(currentRec != null && currentRec.getID() > 0);
		btnCancel.setEnabled(true);
		btnProcess.setEnabled(somethingToProcess);
	}

	@Override
	protected void refreshToolbar()
	{
		super.refreshToolbar();
		refreshButtons();
	}

	/**
	 * Opens the edit dialog only for a stored line that is not yet processed; for any other line
	 * the request does nothing.
	 */
	@Override
    protected void openDialogFromExistingRow(int mode) throws Exception
	{
		if(currentRec != null && !currentRec.isProcessed() && currentRec.getID() > 0)
		{
			super.openDialogFromExistingRow(mode);
			return;
		}
	}

	@Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return new CustomerInventoryCountDialog(getAccessLevel(),tableModel);
	}

    /**
     * Returns null when the parent has no delivery dates, customer or count date yet, so nothing
     * is queried. When the server call fails it shows the error and returns an empty list.
     */
    public Collection getCollection(SelectionCriteria sc) throws Exception 
	{
		ArrayList plpdList = new ArrayList();

		if(parentPres != null && parentPres.deliveryDates != null && parentPres.srfCustomer != null 
			&& parentPres.srfCustomer.getSelectedCustomer() != null && parentPres.dfCountDate != null 
			&& parentPres.dfCountDate.getSQLDate() != null)
		{
			try
			{
				// The count date goes to the server as a long from ABSUtil.fromDateToLong,
				// together with the customer id and the parent's delivery dates.
				plpdList = ProxyAppServer.getInstance().getStockCountingMgr().getCustomerInventoryCountForDates(parentPres.deliveryDates, parentPres.srfCustomer.getSelectedCustomer().getID(), ABSUtil.fromDateToLong(parentPres.dfCountDate.getSQLDate()), null);
			}
			catch(Exception e)
			{
				ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
			}
        }
		else
			return null;
		return plpdList;
    }

	/**
	 * Rebuilds the combo editors after each load, because configureEditors creates a new
	 * ActionComboBox every time.
	 */
	public void populate(ArrayList data)
	{
		ABSPOTableModel poChildTM = (ABSPOTableModel)tableModel;
		poChildTM.populate(data);
	
		configureEditors();
		
		refreshButtons();
	}

	@Override
    protected IABSTableModel initTableModel()
	{
		// The model's column indices stay fixed; initTableColumnModel and refreshColumns decide
		// which of them appear in the view.
		return new CustomerInventoryCountTableModel()
		{
			// Computes the signed gap between expected and counted stock. It starts from
			// circulating quantity (or chargeable quantity when isChargeable is set) plus loans
			// minus the count. It subtracts delivery and pick-up quantities whose parent check
			// boxes are ticked, adds the shortage, and negates the result. Example: circulating
			// 100, loans 5, count 90 gives 15; delivery 10 ticked gives 5; pick-up 1 of 3 ticked
			// gives 2; shortage 2 gives 4; the method returns -4.
			public long getDifference(CustomerInventoryCount cic, boolean isChargeable)
			{
				long diff = 0;
				
				if(!isChargeable)
					diff =  cic.getCirculatingQty() + cic.getLoansQty() - cic.getCount();
				else
					diff =  cic.getChargeableInvQty() + cic.getLoansQty() - cic.getCount();

				if(((JCustomerInventoryCount)getParentPresentationObject()).cbDelivery.isSelected())
					diff -= cic.getDeliveryQty();
				
				if(((JCustomerInventoryCount)getParentPresentationObject()).cbPickUp1.isSelected())
					diff -= (Long)cic.getPickUpQty().get(0);
				if(((JCustomerInventoryCount)getParentPresentationObject()).cbPickUp2.isSelected())
					diff -= (Long)cic.getPickUpQty().get(1);
				if(((JCustomerInventoryCount)getParentPresentationObject()).cbPickUp3.isSelected())
					diff -= (Long)cic.getPickUpQty().get(2);
				if(((JCustomerInventoryCount)getParentPresentationObject()).cbPickUp4.isSelected())
					diff -= (Long)cic.getPickUpQty().get(3);
				if(((JCustomerInventoryCount)getParentPresentationObject()).cbPickUp5.isSelected())
					diff -= (Long)cic.getPickUpQty().get(4);

				diff += cic.getShortage();
				return diff * (-1);
			}
				
			// Also stores the row's line in currentRec. JTable asks about editability before it
			// starts an edit, so the action combo editor then refreshes for the right line.
			public boolean isCellEditable(int row, int col)
			{
				CustomerInventoryCount cic = (CustomerInventoryCount)getObjectAt(row);
				currentRec = cic;
				// Count (19) and action (21) are editable unless the action is 7. The circulating
				// adjustment (22) is editable only for actions 2, 4 and 9, and the real adjustment
				// (27) only for actions 3, 4 and 8.
				if(col == 21 || col == 19)
					if(cic.getAction() != 7)
						return true;
				if(col == 22)
					if(cic.getAction() == 2 || cic.getAction() == 4 || cic.getAction() == 9)
						return true;
				if(col == 27)
					if(cic.getAction() == 3 || cic.getAction() == 4 || cic.getAction() == 8)
						return true;
				return false;
			}

        	// Writes an edited cell back into the line. Changing the action or the count resets or
        	// recomputes the circulating (CPL) and real (DV) adjustments for the chosen combo
        	// action, and marks the line for processing where the code says so.
        	public void setValueAt(Object value, int row, int col)
			{
				CustomerInventoryCount cic = (CustomerInventoryCount)getObjectAt(row);
				
				if(col == 21)
				{
					if(value == null)
						return;
					// The combo cell value is a label such as "3 - Adjust Real inventory", so its
					// first character holds the action number, here 3. The label must start with a
					// digit, or parseInt throws.
					int intValue = Integer.parseInt(((String)value).substring(0,1));
					// Nothing happens when the line's action is 7 or when the same combo action is
					// chosen again.
					if(cic.getAction() != 7 && cic.getActionInCombo() != intValue)
					{
						if(intValue != 1)
						{
							{
								cic.setProcessed(false);
								setSomethingToProcess(true);
							}
						}
						// Stored actions 5 and 6 move up by three to 8 and 9, and 8 and 9 move
						// back down to 5 and 6 and count as processed again. Only the other stored
						// actions take the chosen number directly.
						if(cic.getAction() == 5 || cic.getAction() == 6)
						{
								cic.setAction(cic.getAction()+3);
						}
						else if(cic.getAction() == 8 || cic.getAction() == 9)
						{
							cic.setAction(cic.getAction() - 3);
							cic.setProcessed(true);
						}
						else
							cic.setAction(intValue);

						// Combo actions 1 and 3 clear the circulating adjustment, but only while
						// the circulating inventory is unprocessed. Actions 1 and 2 always clear
						// the real adjustment.
						if(cic.getActionInCombo() == 1 || cic.getActionInCombo() == 3)
						{
							if(!cic.isCircInvProcessed())
							{
								cic.setAdjustmentCPL(0);
								cic.setDifference(0);
							}
						}
						if(cic.getActionInCombo() == 1 || cic.getActionInCombo() == 2)
						{
							cic.setDifferenceDV(0);
							cic.setAdjustmentDV(0);
						}

						// Default behaviour of the adjustments Circ/Real.
						if(cic.getActionInCombo() == 2 || cic.getActionInCombo() == 4)
						{
							if(!cic.isCircInvProcessed())
							{
								cic.setAdjustmentCPL(getDifference(cic, false));
								cic.setDifference(getDifference(cic, false));
							}
						}
						if(cic.getActionInCombo() == 3 || cic.getActionInCombo() == 4)
						{
							cic.setDifferenceDV(getDifference(cic, true));
							cic.setAdjustmentDV(-1 * getDifference(cic, true));
						}
					}
					else
						return;
				}

				if(col == 19)
				{
					// A new positive count that differs from the stored one resets the line's
					// processed state and recomputes its adjustments. This does not happen for
					// stored actions 1, 2 and 6.
					if(value != null && (Long)value > 0 && cic.getCount() != ((Long)value).longValue())
					{
						if(cic.getAction() != 1 && cic.getAction() != 2 && cic.getAction() != 6)
						{
							cic.setProcessed(false);
							cic.setCount(((Long)value).longValue());

							if(cic.getActionInCombo() == 1 || cic.getActionInCombo() == 3)
							{
								if(!cic.isCircInvProcessed())
								{
									cic.setAdjustmentCPL(0);
									cic.setDifference(0);
								}
							}
							if(cic.getActionInCombo() == 1 || cic.getActionInCombo() == 2)
							{
								cic.setDifferenceDV(0);
								cic.setAdjustmentDV(0);
							}
							// Default behaviour of the adjustments Circ/Real.
							if(cic.getActionInCombo() == 2 || cic.getActionInCombo() == 4)
							{
								if(!cic.isCircInvProcessed())
								{
									cic.setAdjustmentCPL(getDifference(cic, false));
									cic.setDifference(getDifference(cic, false));
								}
							}
							if(cic.getActionInCombo() == 3 || cic.getActionInCombo() == 4)
							{
								cic.setDifferenceDV(getDifference(cic, true));
								cic.setAdjustmentDV(-1 * getDifference(cic, true));
							}
							
							setSomethingToProcess(true);
						}
					}
					// The count is stored whether or not the block above ran; a null or negative
					// value becomes 0.
					if(value != null && (Long)value >= 0)
						cic.setCount(((Long)value).longValue());
					else
						cic.setCount(0);
				}
				
				if(col == 22)
				{
					// A new positive circulating adjustment marks the line for processing only
					// under combo actions 2 and 4. The value is stored in every case, and null
					// becomes 0.
					if(value != null && (Long)value > 0 && cic.getAdjustmentCPL() != ((Long)value).longValue())
					{
						if(cic.getActionInCombo() == 2 || cic.getActionInCombo() == 4)
						{
							cic.setProcessed(false);
							setSomethingToProcess(true);
						}
					}
					if(value != null)
						cic.setAdjustmentCPL(((Long)value).longValue());
					else
						cic.setAdjustmentCPL(0);
				}

				if(col == 27)
				{
					// Same rule for the real adjustment, under combo actions 3 and 4.
					if(value != null && (Long)value > 0 && cic.getAdjustmentDV() != ((Long)value).longValue())
					{
						if(cic.getActionInCombo() == 3 || cic.getActionInCombo() == 4)
						{
							cic.setProcessed(false);
							setSomethingToProcess(true);
						}
					}
					if(value != null)
						cic.setAdjustmentDV(((Long)value).longValue());
					else
						cic.setAdjustmentDV(0);
				}
							
				// Button states are refreshed only when the last row is edited.
				if(row+1 == getDataArray().size())
					refreshButtons();
			}

			// Maps each model column to a line field; a disabled delivery or pick-up box shows its
			// column as empty (null).
			public Object getValueAt(int row, int col)
			{ 
				CustomerInventoryCount cic = (CustomerInventoryCount)getObjectAt(row);
				switch(col)
				{	
					case 0:
						return cic.getID();
					case 1:
						return cic.getDistributionPoint().getDepartment().getNumber();
					case 2:
						return cic.getDistributionPoint().getDepartment().getDescription();
					case 3:
						return cic.getDistributionPoint().getDistributionPointNumber();
					case 4:
						return cic.getDistributionPoint().getDescription();
					case 5:
						return cic.getProduct().getCode();
					case 6:
						return cic.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
					case 7:
						return cic.getSizeDefinition().getCode();
					case 8:
						return cic.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
					case 9:
						return cic.getFinishingMethod().getCode();
					case 10:
						return cic.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
					case 11:
						// Once the circulating inventory is processed, the shown circulating
						// quantity already has the CPL adjustment subtracted, and column 20 shows
						// that adjustment in place of a live difference.
						if(cic.isCircInvProcessed())
							return cic.getCirculatingQty() - cic.getAdjustmentCPL();
						else
							return cic.getCirculatingQty();
					case 24:
						return cic.getChargeableInvQty();
					case 12:
						return cic.getLoansQty();
					case 13:
						if(((JCustomerInventoryCount)getParentPresentationObject()).cbDelivery.isSelected())
							return cic.getDeliveryQty();
						else
							return null;
					case 14:
						if(((JCustomerInventoryCount)getParentPresentationObject()).cbPickUp1.isSelected())
							return cic.getPickUpQty().get(0);
						else
							return null;
					case 15:
						if(((JCustomerInventoryCount)getParentPresentationObject()).cbPickUp2.isSelected())
							return cic.getPickUpQty().get(1);
						else
							return null;
					case 16:
						if(((JCustomerInventoryCount)getParentPresentationObject()).cbPickUp3.isSelected())
							return cic.getPickUpQty().get(2);
						else
							return null;
					case 17:
						if(((JCustomerInventoryCount)getParentPresentationObject()).cbPickUp4.isSelected())
							return cic.getPickUpQty().get(3);
						else
							return null;
					case 18:
						if(((JCustomerInventoryCount)getParentPresentationObject()).cbPickUp5.isSelected())
							return cic.getPickUpQty().get(4);
						else
							return null;
					case 19:
						return cic.getCount();
					case 20:
						if(cic.isCircInvProcessed())
							return cic.getAdjustmentCPL();
						else
						{
							return getDifference(cic, false);
						}
					case 21:
						if(cic.getActionInCombo() == 1)
							return "1 - No action";
						else if(cic.getActionInCombo() == 2)
							return "2 - Adjust Nominal / Circulating inventory";
						else if(cic.getActionInCombo() == 3)
							return "3 - Adjust Real inventory";
						else if(cic.getActionInCombo() == 4)
							return "4 - Adjust Both inventories";
						// any other action falls through to the circulating adjustment value
					case 22:
						// Reading this cell can also write to the line. For actions 2 and 4 on an
						// unprocessed line, the adjustment is filled from the current difference
						// when it is zero or the data is being re-checked, and Process and Save
						// are switched on. The re-check flag is cleared when the last row's cell is read,
						// so every row is evaluated under it first.
						boolean checked = ((JCustomerInventoryCount)getParentPresentationObject()).cbChecked;
						//Reset the checking mechanism for adjustments (Circ./DV.)
						if(row+1 == getDataArray().size())
							((JCustomerInventoryCount)getParentPresentationObject()).setDataChecked(false);
						if((cic.getActionInCombo() == 2 || cic.getActionInCombo() == 4) && !cic.isProcessed()
								&& (cic.getAdjustmentCPL() == 0 || checked))
							{
								long diff = getDifference(cic, false);
								if(cic.getAdjustmentCPL() != diff)
								{
									cic.setAdjustmentCPL(diff);
									setSomethingToProcess(true);
									btnProcess.setEnabled(true);
									btnSave.setEnabled(true);
								}
								return diff;
							}
						else
							return cic.getAdjustmentCPL();
					case 23:
						return cic.isProcessed();
					case 25:
						return getDifference(cic, true);
					case 26:
						return cic.getShortage();
					case 27:
						// Works like column 22 for the real adjustment under combo actions 3 and
						// 4, storing the negated real difference. This case reads the re-check
						// flag but does not clear it.
						if((cic.getActionInCombo() == 3 || cic.getActionInCombo() == 4) && !cic.isProcessed()
								&& (cic.getAdjustmentDV() == 0 || ((JCustomerInventoryCount)getParentPresentationObject()).cbChecked))
							{
								long diff = -1 * getDifference(cic, true);
								if(cic.getAdjustmentDV() != diff)
								{
									cic.setAdjustmentDV(diff);
									setSomethingToProcess(true);
									btnProcess.setEnabled(true);
									btnSave.setEnabled(true);
								}
								return diff;
							}
						else
							return cic.getAdjustmentDV();
					default:
						return null;
				}
			}
						
			// Model column 0 (the id) is never offered for display.
			public boolean isColumnSuposeToShow(int columnIndex)
			{
				if(columnIndex == 0)
					return false;
				else
					return true;
			}
		};
	}
	
	/**
	 * Shows the first visibleCol of model columns 13 to 18 (delivery, then the five pick-ups) and
	 * removes the rest. A column is kept while idx - visibleCol < 13, so visibleCol 2 keeps 13 and
	 * 14 and removes 15 to 18.
	 */
	public void refreshColumns(int visibleCol)
	{
		for(int idx=13; idx<19; idx++)
		{
			TableColumnModel tcm = table.getColumnModel();
			tcm.getColumnCount();
			int loansIdx = table.convertColumnIndexToView(12);
			if(idx-visibleCol<13)
			{
				if(table.convertColumnIndexToView(idx) == -1)
				{
				    // A newly added column moves to loansIdx + idx - 12, so the columns line up in
				    // order after the loans column. With loans at view index 6, column 13 lands at
				    // 7 and column 14 at 8. No move happens while the loans column is hidden.
				    tcm.addColumn(new TableColumn(idx,90));
				    int fromIndex = table.convertColumnIndexToView(idx);
					if(loansIdx >= 0 && fromIndex != loansIdx+idx-12)
						tableColumnModel.moveColumn(fromIndex, loansIdx+idx-12);
				}
			}
			else if(table.convertColumnIndexToView(idx) != -1)
			{
				tcm.removeColumn( tcm.getColumn( table.convertColumnIndexToView(idx)));
			}
			table.setColumnModel(tcm);
		}

	}

	/**
	 * Sets the starting view: delivery, pick-up, shortage, processed and real-adjustment columns
	 * are left out, and the action column is twice as wide as the others.
	 */
	@Override
    protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(1,90));
        tcm.addColumn(new TableColumn(3,90));
        tcm.addColumn(new TableColumn(6,90));
        tcm.addColumn(new TableColumn(7,90));
        tcm.addColumn(new TableColumn(11,90));
        tcm.addColumn(new TableColumn(24,90));
        tcm.addColumn(new TableColumn(12,90));
        tcm.addColumn(new TableColumn(19,90));
        tcm.addColumn(new TableColumn(20,90));
        tcm.addColumn(new TableColumn(25,90));
        tcm.addColumn(new TableColumn(21,180));
        tcm.addColumn(new TableColumn(22,90));

        return tcm;
	}

	/**
	 * Saves any pending edits first and reloads the grid; it stops there if the save fails. Then
	 * it collects every line that has something to process and opens a fresh processing dialog,
	 * closing any earlier one.
	 */
	protected void actionProcess()
	{
		if(somethingToSave)
		{
			if(!actionSave())
				return;
			actionRefreshGridData();
		}

		// These record whether any collected line wants a circulating adjustment (combo action 2
		// or 4) or a real one (3 or 4); the dialog uses them to enable its two check boxes.
		boolean action2 = false, action3 = false;
		
		if(processDialog != null)
			processDialog.dispose();
		ArrayList lines = new ArrayList();
		CustomerInventoryCount cic;
		for(int i=0; i<tableModel.getRowCount(); i++)
		{
			cic = (CustomerInventoryCount)tableModel.getObjectAt(i);
			// Check if a line is processable
			if(!cic.isProcessed() &&
			   ((cic.getAdjustmentCPL() != 0 && (cic.getActionInCombo() == 2 || cic.getActionInCombo() == 4))
			    || 
			    (cic.getAdjustmentDV() != 0 && (cic.getActionInCombo() == 3 || cic.getActionInCombo() == 4))) ||
			    (cic.getProductListPerDistributionPoint() == null || cic.getProductListPerDistributionPoint().getID() <= 0)
			  )
			{
				// The differences are stored on the line here because the server receives the
				// lines, not the live values the model computes.
				cic.setDifference(((CustomerInventoryCountTableModel)tableModel).getDifference(cic, false));
				cic.setDifferenceDV(((CustomerInventoryCountTableModel)tableModel).getDifference(cic, true));
				cic.setCountDate(parentPres.dfCountDate.getSQLDate());
				lines.add(cic);
				if(cic.getActionInCombo() == 2 || cic.getActionInCombo() == 4)
					action2 = true;
				if(cic.getActionInCombo() == 3 || cic.getActionInCombo() == 4)
					action3 = true;
			}
		}
		
		// Needs a customer selected on the parent form, or this line throws a
		// NullPointerException.
		processDialog = new ProcessCustomerInventoryCountDialog(getParentFrame(), this, parentPres.srfCustomer.getSelectedCustomer().getID(), lines, action2, action3);
		processDialog.setVisible(true);
	}
	
	/**
	 * Reloads through the parent form, which refills this table; any failure is shown in a dialog.
	 */
	protected void actionRefreshGridData()
	{
		try
		{
			parentPres.populateTable(parentPres.deliveryDates);
		}
		catch(Exception e)
		{
			ExceptionHandler.handleWithDialog(e,res.getString("msgError"));
		}
	}

	/**
	 * Sends the qualifying lines to the server and clears the save flag. It returns false after
	 * showing the error if the call fails, and the process flag stays as it was.
	 */
	protected boolean actionSave()
	{
		try
		{
			ArrayList<CustomerInventoryCount> lines = new ArrayList<CustomerInventoryCount>();
			CustomerInventoryCount cic;
			for(int i=0; i<tableModel.getRowCount(); i++)
			{
				cic = (CustomerInventoryCount)tableModel.getObjectAt(i);
				// Check if a line is processable
				if((!cic.isProcessed() && (cic.getCount() > 0 || cic.getAction() != 1)) ||
				    (cic.getProductListPerDistributionPoint() == null || cic.getProductListPerDistributionPoint().getID() <= 0))
				{
					// Each saved line carries the parent's checked dates.
					cic.setCheckedDates(parentPres.getCheckedDates());
					lines.add(cic);
				}
			}
			ProxyAppServer.getInstance().getStockCountingMgr().saveCustomerInventoryCount(parentPres.srfCustomer.getSelectedCustomer().getID(), ABSUtil.fromDateToLong(parentPres.dfCountDate.getSQLDate()), lines);
			setSomethingToSave(false);
			return true;
		}
		catch(Exception e)
		{
			ExceptionHandler.handleWithDialog(e,res.getString("msgCannot_save_"));
		}
		return false;
	}

	protected void configureTable() 
	{
		configureEditors();
	}

	/**
	 * Puts a combo editor and a plain renderer on the action column (model column 21).
	 */
	public void configureEditors()
	{
		actionCombo = new ActionComboBox();
		MyComboBoxCellEditor editorCB = new MyComboBoxCellEditor(actionCombo) {
			public Component getTableCellEditorComponent(JTable table,
	                Object value,boolean isSelected,int row,int column) {
		            super.getTableCellEditorComponent(table,value,isSelected,row,column);
		            ((Long)table.getModel().getValueAt(row,0)).longValue();
					// Refreshes the combo's choices for the line set by isCellEditable; when
					// currentRec is null the combo keeps its previous choices.
					if(currentRec != null)
						actionCombo.refresh(currentRec.getAction());
			        return editorComponent;
		     }			
		};

		table.setCellEditor(21, editorCB);
		table.setCellRenderer(21, new ComboBoxRenderer());
					
	    }

	/**
	 * Renders the action label text as it is; a null value shows as an empty cell.
	 */
	public class ComboBoxRenderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value,
	            boolean isSelected, boolean hasFocus, int row, int column)
		{
	        if (value != null)
			{
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	        }
			else
			{
				return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
			}
		}
	}

	/**
	 * Reports unsaved edits from the save flag alone.
	 */
	public boolean isSomethingChanged()
	{
		return somethingToSave;
	}

	/**
	 * Add and edit dialog for one count line, built around this table's model.
	 */
	public class CustomerInventoryCountDialog extends JDataEntryDialog
	{
		public CustomerInventoryCountDialog(int accessLevel, IABSTableModel myModel)throws Exception
		{
			super(accessLevel, myModel,true);
			setTitleForm(res.getString("titleProduct"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() 
		{
			// The detail form gets the parent's current date, customer and checked dates; its
			// setDefaults takes date and customer from the parent again each time it runs.
			return new JCustomerInventoryCountDetail(this, parentPres.currDate, parentPres.currCustomer, parentPres.getCheckedDates())
			{
				public void setDefaults()
				{
					countDate = parentPres.currDate;
					customer = parentPres.currCustomer;
				}							
			};
		}

		@Override
		public boolean actionAdd() 
		{
			if(super.actionAdd())
			{
				return true;
			}
			return false;
		}

		public boolean actionSave()
		{
			if(super.actionSave())
			{
				return true;
			}
			return false;
		}
	}
	
    /**
     * Asks which inventories to adjust, with a reason code for each and a reference, then starts
     * the background processing run.
     */
    private class ProcessCustomerInventoryCountDialog extends ABSSelectionDialog
    {
		/**
		 * The check boxes, labels, combos and reference field are created in initializeMainPanel;
		 * init and validateScreen depend on them existing.
		 */
		private JABSCheckBox cbAdjustCircInv, cbAdjustRealInv;
    	private JLabel lblCircReasonCode, lblRealReasonCode, lblReference;
		private ReasonCodeComboBox cmbCircReasonCode, cmbRealReasonCode;
		private JABSTextField txtReference;
		private ArrayList cicLines;
		private boolean action2, action3;
		private long customerId;
		private ABSProcessListener processListener;
		/**
		 * Server setting read once per dialog; the value 1 makes the reference required. If
		 * reading it fails, it stays 0 and the reference is optional.
		 */
		private int deliveryVarReference;
	    
		public ProcessCustomerInventoryCountDialog(Frame f, ABSProcessListener processListener, long customerId, ArrayList cicLines, boolean isAction2, boolean isAction3)
		{
			super( f );
			this.cicLines = cicLines;
			this.processListener = processListener;
			this.action2 = isAction2;
			this.action3 = isAction3;
			this.customerId = customerId;
			setTitle(res.getString("titleProcessAdjustments"));
			init();
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE); 
	    }
		
		/**
		 * Uses the components from initializeMainPanel, so that must have run before the
		 * constructor reaches this call. Each check box is ticked and enabled only when a
		 * collected line needs that kind of adjustment.
		 */
		private void init()
		{
			if(!action2)
			{
				cbAdjustCircInv.setSelected(false);
				cbAdjustCircInv.setEnabled(false);
			}
			else
			{
				cbAdjustCircInv.setSelected(true);
				cbAdjustCircInv.setEnabled(true);
			}
			
			if(!action3)
			{
				cbAdjustRealInv.setSelected(false);
				cbAdjustRealInv.setEnabled(false);			
			}
			else
			{
				cbAdjustRealInv.setSelected(true);
				cbAdjustRealInv.setEnabled(true);
			}
			
			cmbCircReasonCode.refresh(null);
			cmbRealReasonCode.refresh(null);
		}

	    public  void initializeMainPanel() throws Exception 
	    {
	    	try
	    	{
				deliveryVarReference = ProxyAppServer.getInstance().getIntegerSettingValue("DELIVERYVARREFERENCE");
	    	}
	    	catch(Exception e)
	    	{
	    		ExceptionHandler.handle(e);
	    	}
	    	

			cbAdjustCircInv = new JABSCheckBox();
	    	cbAdjustCircInv.setText(res.getString("cbAdjustCircInv"));
			// OK stays enabled while at least one inventory is ticked, and each reason combo is
			// usable only while its box is ticked.
			cbAdjustCircInv.addActionListener(new  ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e) 
					{
						if(!cbAdjustCircInv.isSelected() && !cbAdjustRealInv.isSelected())
							btnOk.setEnabled(false);
						else
							btnOk.setEnabled(true);

						if(cbAdjustCircInv.isSelected())
							cmbCircReasonCode.setEnabled(true);
						else
							cmbCircReasonCode.setEnabled(false);
					}
			});
	    	
			cbAdjustRealInv = new JABSCheckBox();
	    	cbAdjustRealInv.setText(res.getString("cbAdjustRealInv"));
			cbAdjustRealInv.addActionListener(new  ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e) 
					{
						if(!cbAdjustCircInv.isSelected() && !cbAdjustRealInv.isSelected())
							btnOk.setEnabled(false);
						else
							btnOk.setEnabled(true);
						if(cbAdjustRealInv.isSelected())
							cmbRealReasonCode.setEnabled(true);
						else
							cmbRealReasonCode.setEnabled(false);
					}
			});
			
			lblCircReasonCode = new JLabel();
			lblCircReasonCode.setText(res.getString("lblReasonCode"));
			cmbCircReasonCode = ReasonCodeComboBox.createComboBoxForLinenOrGarment();		
			cmbCircReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			lblCircReasonCode.setLabelFor(cmbCircReasonCode);			
			
			lblRealReasonCode = new JLabel();
			lblRealReasonCode.setText(res.getString("lblReasonCode"));
			cmbRealReasonCode = ReasonCodeComboBox.createComboBoxForLinenOrGarment();		
			cmbRealReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			lblRealReasonCode.setLabelFor(cmbRealReasonCode);			

			txtReference = new JABSStringTextField();
			txtReference.setNoOfChars(15);
			txtReference.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
			lblReference = new JLabel();
			lblReference.setText(res.getString("lblReference"));
			lblReference.setLabelFor(txtReference);
			
			txtReference.setNotNull(deliveryVarReference == 1 ? true : false);
			
	    	mainPanel = new ABSGridBagPanel();
			mainPanel.addComponent( cbAdjustCircInv, 1, 1);
	    	mainPanel.addComponent( lblCircReasonCode, 2, 1 );
	    	mainPanel.addComponent( cmbCircReasonCode, 2, 2);
			mainPanel.addComponent( cbAdjustRealInv, 3, 1);
	    	mainPanel.addComponent( lblRealReasonCode, 4, 1 );
	    	mainPanel.addComponent( cmbRealReasonCode, 4, 2);
	    	mainPanel.addComponent(lblReference, 5, 1);
	    	mainPanel.addComponent( txtReference, 5, 2);
		}

	    /**
	     * Checks in a fixed order: circulating reason, real reason, then reference. It stops at
	     * the first failure and moves focus to that field.
	     */
	    protected boolean validateScreen()
	    {
	    	
	    	if(cbAdjustCircInv.isSelected() && cmbCircReasonCode.getSelectedItem() == null)
	    	{
	    		JOptionPane.showMessageDialog(this, res.getString("CircReasonCode_Null"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	    		cmbCircReasonCode.requestFocus();
	    		return false;
	    	}
	    	
	    	if(cbAdjustRealInv.isSelected() && cmbRealReasonCode.getSelectedItem() == null)
	    	{
	    		JOptionPane.showMessageDialog(this, res.getString("RealReasonCode_Null"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	    		cmbRealReasonCode.requestFocus();
	    		return false;
	    	}
	    	
	    	if((deliveryVarReference == 1) && !txtReference.isFilled())
	    	{
	    		JOptionPane.showMessageDialog(this, res.getString("Reference_Null"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	    		txtReference.requestFocus();
	    		return false;
	    	}
	    	return true;
        }
	    
	    /**
	     * Returns true as soon as the thread starts; the result arrives later through the process
	     * listener.
	     */
	    public boolean actionOk()
		{
			try
			{
				if(!validateScreen())
					return false;
				
				new ProcessCustomerInventoryCountThread(processListener, customerId, cicLines, cbAdjustCircInv.isSelected(), cbAdjustRealInv.isSelected(), 
					(ReasonCode)cmbCircReasonCode.getSelectedItem(), (ReasonCode)cmbRealReasonCode.getSelectedItem(), txtReference.getText()).start();
							    
				return true;
			}
			catch(Exception e)
			{
				ExceptionHandler.handleWithDialog(e, res.getString("Error"));
				return false;
			}	
		}

    	/**
    	 * Runs the server call off the UI thread while a progress dialog shows feedback through a
    	 * callback object. It forwards start and finish events to the table.
    	 */
    	private class ProcessCustomerInventoryCountThread extends Thread implements ABSProcessListener
    	{
    		private JGenerationProgress progressDlg;
    		private ArrayList cicLines;
    		private boolean action2, action3;
    		private long customerId;
    		private ReasonCode circRC, realRC;
    		private String reference;
            ABSProcessListener processListener;
		    
    		/**
    		 * Shows the progress dialog and starts its callback thread before start() is called.
    		 * Both this thread and the table's listener are registered on the dialog, so either
    		 * can receive its finished event.
    		 */
    		ProcessCustomerInventoryCountThread(ABSProcessListener processListener, long customerId, ArrayList cicLines, boolean isAction2, boolean isAction3, ReasonCode circRC, ReasonCode realRC, String reference) throws RemoteException
    		{
    			this.cicLines = cicLines;
    			this.action2 = isAction2;
    			this.action3 = isAction3;
    			this.customerId = customerId;
    			this.circRC = circRC;
    			this.realRC = realRC;
    			this.reference = reference;
		    	this.processListener = processListener;
		    	this.progressDlg = new JGenerationProgress(res.getString("msgStockTakeProcess"), false, true, true);
		    	this.progressDlg.setSize(600,300);
		    	this.progressDlg.setVisible(true);
		    	this.progressDlg.addABSProcessListener(this);
		    	this.progressDlg.setCreateFinishedThread(true);
		    	
		    	if(processListener != null)
		    		this.progressDlg.addABSProcessListener(processListener);
		    	
	    		// The callback object is named by this thread's hash code, and the server reports
	    		// progress through it.
	    		CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
	    		this.progressDlg.setCallbackObject(callbackObj);
	    		CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
	    		callbackThread.start();
		    }
	
			/* (non-Javadoc)
			 * @see obvatia.util.ABSProcessListener#processFinished()
			 */
			public void processFinished()
			{
				if (processListener != null) 
					processListener.processFinished();

				if (progressDlg != null)
					progressDlg.dispose();
			}
		
			/* (non-Javadoc)
			 * @see obvatia.util.ABSProcessListener#processStarted()
			 */
			public void processStarted()
			{
				if (processListener != null)
					processListener.processStarted();
			}
		
			public void run()
			{
				try
				{
					// Sends the customer, the collected lines, the two adjustment choices, both
					// reason codes and the reference in a single server call.
					ProxyAppServer.getInstance().getStockCountingMgr().processCustomerInventoryCount(progressDlg.getCallbackObject(), customerId, cicLines, action2, action3, circRC, realRC, reference, "CustomerInventoryCount");
				}
				catch(ProcessCancelledException pce)
				{
					// cancelled by the user; nothing to report
				}
				catch(Exception ex)
				{
					// On failure the progress dialog is closed before the error is shown; this
					// path does not call processFinished, so the grid is not reloaded.
					progressDlg.dispose();
					ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_Process"));
				}
			}
		}
	}	
}
