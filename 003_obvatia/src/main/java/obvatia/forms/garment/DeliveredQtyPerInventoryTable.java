/*
 * Shows and edits delivered quantities per wearer inventory for one customer on one delivery date.
 * The header's date and customer fields drive loading: a date change, a customer pick or an action
 * event all end in populate, which fetches the rows from the app server's garment manager and puts
 * them into the table model. Edits mark the panel as changed, which enables save and cancel;
 * actionSave sends the kept rows back with the chosen date and reloads. Before any reload or
 * close, unsaved changes bring up a yes/no/cancel prompt that can save, discard or stop the step.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.DeliveredQtyPerInventory;
import obvatia.exceptions.RecordChangedException;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.models.garment.DeliveredQtyPerInventoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.ABSPOTableModel;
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
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DeliveredQtyPerInventoryTable extends JABSTablePanel
    implements   PropertyChangeListener, ActionListener, DateChangeListener
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveredQtyPerInventory_Res");
    private JLabel lblDate;
    private JABSDateField dfDate;
    private JLabel lblCustomer;
    private JABSCustomerSearchField srfCustomer;

    private  JABSButton btnCancel;
    private  JABSButton btnSave;
    /**
     * True once an edit has been seen since the last load, save or discard; setSomethingChanged
     * keeps the save and cancel buttons enabled exactly while it is true.
     */
    private boolean somethingChanged;

    public DeliveredQtyPerInventoryTable(Frame parent)
    {
		// dfDate, btnSave and btnCancel must already exist when this body runs, because the calls
		// below use them without null checks; they are created in createHeaderPanel and
		// getButtonsToolBarSpecial.
		super(true, 96);
		setTitle(res.getString("titleDeliveredQuantitiesPerWearerInventory"));
		titleLabel.setVisible(false);
		table.addPropertyChangeListener(this);
		dfDate.addDateChangeListener(this);
		setSomethingChanged(false);
    }
    public void setTitle(String title) {

		// The update is skipped when the title is unchanged; the inner title label always gets the
		// fixed wearer-inventories text, not the passed title.
		if (this.title == null || !this.title.equals(title)) {
		    this.title = title;
		    if (titleLabel != null) titleLabel.setText(title);
		    if (innerTitleLabel != null) innerTitleLabel.setText(res.getString("titleWearerInventories"));
		}
    }
    /**
     * populate returns early while no customer is chosen, so a date change alone loads nothing.
     */
    public void dateChanged(DateChangeEvent event) {
        populate();
    }
    public void actionPerformed(ActionEvent e) {
        populate();
    }

    @Override
	public void cancelEditing() {
		// With an editor open, JTable.editCellAt first stops it, which commits its value through
		// setValueAt; if the stop fails, editing stays open and nothing else happens. On success
		// editCellAt starts a fresh editor on the same cell and editingCanceled removes it again,
		// so the net effect is to commit and leave edit mode.
		if (table.isEditing()){
		if (!table.editCellAt(table.getEditingRow(),
				table.getEditingColumn())) { return;}
			table.editingCanceled(null);
		}
	}

	@Override
	public void actionRefreshGrid() {
	}

	@Override
	protected void createHeaderPanel() {
		headerPanel = new JPanel();
		// Instance field initializers run only after the superclass constructor returns, so if
		// this method is called from it, res is still null here and must be loaded; fields without
		// initializers, such as dfDate, keep what is assigned here.
		if (res == null) {
			res = ABSResourceBundle.getBundle("DeliveredQtyPerInventory_Res");
		}
		lblDate = new JLabel();
		lblDate.setText(res.getString("lblDeliveryDate"));

		dfDate = new JABSDateField();
		dfDate.setNotNull(true);
		lblDate.setLabelFor(dfDate);

	    lblCustomer = new JLabel();
	    lblCustomer.setText(res.getString("lblCustomer"));
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setFilterForActive(true);
		srfCustomer.setFilterForDefaultBU(true);
		srfCustomer.setFilterForProcessedBU(true);
		srfCustomer.setRememberLastCustomer(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCustomer.setLabelFor(srfCustomer);

	    // Picking a customer reloads only when a date is set too; populate then asks about unsaved
	    // changes before replacing the rows.
	    srfCustomer.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
				if (srfCustomer.getSelectedCustomer() == null) return;
				if (dfDate.getDate() == null) return;
				populate(dfDate.getSQLDate(), srfCustomer.getSelectedCustomer().getID());
	        }
	    });
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblDate, 1, 1);
		gridBagPanel.addComponent(dfDate,1, 2, 1, 1);
		gridBagPanel.addComponent(lblCustomer, 2, 1, 1, 1);
		gridBagPanel.addComponent(srfCustomer, 2, 2, 1, 1);

		headerPanel.setLayout(new BorderLayout());
		headerPanel.add(gridBagPanel, BorderLayout.WEST);
	}

	@Override
	protected ArrayList getButtonsToolBarSpecial() {
		ArrayList listToolBar = new ArrayList();

		btnSave = new JABSSaveButton(true);
		btnSave.setToolTipText("Save");
		btnSave.setFocusPainted(false);
		btnSave.setTABTraverseable(false);
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionSave();
			}
		});
		AbstractAction saveAction = new AbstractAction("save") {
			@Override
            public void actionPerformed(ActionEvent e)
		    {
				actionSave();
		    }
		};
		// The true flag binds F10 on key release, and WHEN_IN_FOCUSED_WINDOW makes it work
		// anywhere in the window, not only when the button has focus; the name "save" links this
		// input map entry to the action map entry below.
		btnSave.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke
				.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
		btnSave.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);
		listToolBar.add(btnSave);

		btnCancel = new JABSCancelButton(true);
		btnCancel.setToolTipText("Cancel");
		btnCancel.setFocusPainted(false);
		btnCancel.setTABTraverseable(false);
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionCancel();
			}
		});
		AbstractAction cancelAction = new AbstractAction("cancel") {
			@Override
            public void actionPerformed(ActionEvent e)
		    {
				actionCancel();
		    }
		};
		// Escape is bound the same way to cancel.
		btnCancel.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke
				.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
		btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);
		listToolBar.add(btnCancel);
		return listToolBar;
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {

	    if (dfDate.getSQLDate() == null) return null;
	    if (srfCustomer.getSelectedCustomer() == null) return null;

	    return null;
	}

	@Override
	protected IABSTableModel initTableModel() {

	    return new DeliveredQtyPerInventoryTableModel() {
	        @Override
            public void setValueAt(Object value, int row, int col) {
	            if (getTable().isEditing()){
	                getTable().requestFocus();
	            }
			    // The old value is read before super.setValueAt overwrites it; only clearing a
			    // cell that held a value, e.g. old 3 and new null, marks a change here, and other
			    // edits are flagged only through propertyChange.
			    Object v = getValueAt(row, col);
			    super.setValueAt(value, row, col);
		        if (value == null && v != null) {
		            setSomethingChanged(true);
		        }
	        }
		};
	}
    @Override
    protected TableColumnModel initTableColumnModel()
    {
        // The first TableColumn argument is the model index and the second the width, so the view
        // shows model columns 0 to 4, 8, 9 and 15 in that order; model column 15 becomes view
        // column 7, the one populate selects.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 70));     //Code
        tcm.addColumn(new TableColumn(1, 120));    //Wearer
        tcm.addColumn(new TableColumn(2, 70));
        tcm.addColumn(new TableColumn(3, 180));    //Employment
        tcm.addColumn(new TableColumn(4, 70));
        tcm.addColumn(new TableColumn(8, 70));     //Quantity
        tcm.addColumn(new TableColumn(9, 70));     //Next Size
        tcm.addColumn(new TableColumn(15, 100));   //Delivery Qty
        return tcm;
    }
	@Override
	public void deleteRecord(long ID) throws Exception {
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
	    return null;
	}
    public boolean isSomethingChanged()
    {
            // Asking first commits any open cell edit, so a half-typed value counts; the commit
            // can itself call setValueAt and flip the flag.
            cancelEditing();
    	return somethingChanged;
    }
    public void setSomethingChanged(boolean somethingChanged)
    {
    	this.somethingChanged = somethingChanged;
		btnSave.setEnabled(somethingChanged);
		btnCancel.setEnabled(somethingChanged);
		if (somethingChanged) {
		    if (ABSSettings.isShowToolbarText()) {
				btnSave.setABSText();
		    }
		}
    }
    public void populate()
    {
        // Returns silently unless both a customer and a date are chosen.
        if (srfCustomer.getSelectedCustomer() == null) return;
        Date date = dfDate.getSQLDate();
        if (date == null) return;

        populate(date, srfCustomer.getSelectedCustomer().getID());
    }
    public void populate(Date date, long customerID)
    {
	    // False means the user cancelled the prompt or the save failed, and the current rows stay
	    // as they are.
	    if (!canChangeRecord()) return;
	    ABSPOTableModel poTM = (ABSPOTableModel)tableModel;
	    try
	    {
	    	ArrayList<DeliveredQtyPerInventory> data = ProxyAppServer.getInstance().getGarmentMgr().getDeliveredQuantitiesPerInventoryPerCustomer(customerID, ABSUtil.fromDateToLong(date));
            poTM.populate(data);
            // With at least one row, the first row and the delivery quantity cell are selected and
            // focused so typing can start at once; convertColumnIndexToView gives -1 when model
            // column 15 is not in the view, and then only the row is selected.
            if(poTM.getRowCount() != 0)
            {
            	table.setRowSelectionInterval(0, 0);
                int viewCol = table.convertColumnIndexToView(15);
                if( viewCol != -1)
                {
                	table.setColumnSelectionInterval(viewCol, viewCol);
                	table.requestFocus();
                }
            }
        } catch (Exception e) {
	    	// Load errors go to ExceptionHandler and are not rethrown, and the changed flag is
	    	// left as it was.
	    	ExceptionHandler.handle(e);
	    }
    }

    protected boolean canChangeRecord()
    {
		// Yes allows the reload only if the save succeeds, No discards the edits by clearing the
		// flag, and Cancel or closing the dialog blocks the reload.
		if (isSomethingChanged())
		{
	    	int option = JOptionPane.showConfirmDialog(this, res.getString("msgYouMadeSomeChanges"), res.getString("msgConfirmation"), JOptionPane.YES_NO_CANCEL_OPTION);
	    	if(JOptionPane.CANCEL_OPTION == option || JOptionPane.CLOSED_OPTION == option)
	    	{
		    	return false;
	    	}

	    	if(JOptionPane.NO_OPTION == option)
	    	{
		    	setSomethingChanged(false);
	            return true;
	    	}
	    	if(JOptionPane.YES_OPTION == option)
	    	{
				// actionSave itself calls populate, which passes this check without a prompt
				// because the flag is cleared by then; the caller then loads again with its own
				// arguments.
				return actionSave();
	    	}
		}
		return true;
    }
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Any "text" property change from the table counts as an edit; the value is not compared
        // with the old one.
        if (evt.getPropertyName().equals("text"))
        {
	    	setSomethingChanged(true);
        }
    }

    @Override
    protected void configureTable() {
        //set number cell editor on delivery quantity column
        NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(4, true);
        // Column 15 is the same delivery quantity column populate selects and the column model
        // shows last.
        table.setCellEditor(15, nce);
    }
    protected boolean actionSave() {
        try
        {
			// Commits the open edit so the value being typed is part of the rows sent.
			cancelEditing();

			ArrayList<DeliveredQtyPerInventory> lines = new ArrayList<DeliveredQtyPerInventory>();
		    DeliveredQtyPerInventory dqi = null;
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                dqi = (DeliveredQtyPerInventory)tableModel.getObjectAt(i);
                // Rows whose db flag is 'X' are left out of the update.
                if (dqi.getDbFlag() == 'X') {
	            	continue;
                }
                lines.add(dqi);
            }
            // With no rows to send, no server call is made, but the flag is still cleared and the
            // grid reloaded.
            if(lines != null && lines.size() != 0) {
                ProxyAppServer.getInstance().getGarmentMgr().updateDeliveredQuantitiesPerInventory(lines, ABSUtil.fromDateToLong(dfDate.getSQLDate()));
            }

			setSomethingChanged(false);
			populate();
			return true;
        }
        catch(RecordChangedException rce)
        {
            // The exception carries who made the conflicting update and when, both shown in the
            // message; returning false keeps the flag set, so canChangeRecord and actionDestroy
            // stop.
            ExceptionHandler.handleWithDialog(rce
                    , res.getString("msgCannotSave") + " "
                    + res.getString("msgRecordChangedBy") + " "
                    + ProxyAppServer.getInstance().getSysUserName(rce.getPOUpdateInfo().getSystemUserID())
                    + " " + res.getString("at") + " "
                    + rce.getPOUpdateInfo().getTimestamp()
                    , getParentFrame()
                );
            return false;
        }
        catch(Exception e)
        {
            ExceptionHandler.handleWithDialog(e,res.getString("msgCannotSave"));
            return false;
        }
    }
    protected void actionCancel()
    {
		cancelEditing();
		// Cancel reloads the same customer and date, so the edits are dropped only after
		// populate's prompt: No there discards them, Yes saves them after all. Without a customer
		// or date, null and -1 are passed on.
		if ((this.srfCustomer.getSelectedCustomer() == null) 
	    		|| (this.dfDate.getSQLDate() == null)) 
	    {
	    	populate(null, -1);
	    }
	    else
	    {
	    	java.sql.Date date = this.dfDate.getSQLDate();
	    	populate(date, this.srfCustomer.getSelectedCustomer().getID());
	    }
    }

    @Override
	public boolean actionDestroy(boolean poolJPO)
	{
		// Same prompt as in canChangeRecord: No closes without saving, Yes closes only when the
		// save succeeds because && skips super.actionDestroy after a failed save, and Cancel keeps
		// the panel open.
		if (isSomethingChanged())
		{
	    	int option = JOptionPane.showConfirmDialog(this, res.getString("msgYouMadeSomeChanges"), res.getString("msgConfirmation"), JOptionPane.YES_NO_CANCEL_OPTION);
	    	if(JOptionPane.CANCEL_OPTION == option || JOptionPane.CLOSED_OPTION == option)
	    	{
		    	return false;
	    	}
	    	if(JOptionPane.NO_OPTION == option)
	    	{
	            return super.actionDestroy(poolJPO);
	    	}
	    	if(JOptionPane.YES_OPTION == option)
	    	{
				return this.actionSave() && super.actionDestroy(poolJPO);
	    	}
		}
		return super.actionDestroy(poolJPO);
	}
	@Override
	public ArrayList getHeaderForPrint() {
		java.sql.Date date = this.dfDate.getSQLDate();
		Customer customer = srfCustomer.getSelectedCustomer();
		ArrayList header = new ArrayList();
	    // The date row is added even when no date is set; the customer row only when a customer is
	    // selected.
	    header.add(new ABSPrintGridHeaderRow(res.getString("lblDeliveryDate"), date));
	    if (customer != null) {
	        header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer"), customer.getNumber(), customer.getName()));
	    }
		return header;
	}
}
