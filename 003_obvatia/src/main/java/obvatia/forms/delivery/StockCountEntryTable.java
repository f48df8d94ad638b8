/*
 * Swing panel for entering stock counts: the header picks a customer, a count date and a stock
 * count schedule, and the table lists the internet orders the server returns for that combination.
 * Choosing a customer sets the date to the customer's next or most recent count date, depending on
 * the COUNTDAYCANBEINADVANCE setting. A date change reloads the schedule combo for that weekday,
 * and a schedule choice loads the orders through loadStockCountEntries, which caches the last
 * query. The process button, switched on by tableChanged, starts MyThread; it runs server-side
 * order processing behind a progress dialog and reloads the table in processFinished.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.InternetOrder;
import obvatia.bl.delivery.StockCountSchedule;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.models.delivery.InternetOrderTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table panel whose rows are InternetOrder objects from InternetOrderTableModel; new and edited
 * entries go through the inner InternetOrderDialog.
 */
public class StockCountEntryTable extends JABSTablePanel implements ActionListener, DateChangeListener
{
    protected transient ABSResourceBundle res;
    protected JLabel lblCustomer;
    protected JABSCustomerSearchField srfCustomer ;
    protected JLabel lblCountSchedule;
    protected StockCountScheduleComboBox cmbCountSchedule;
    protected JLabel lblDate;
    protected JABSDateField dfDate;
    protected JABSRedisplayDate txtDate;
    protected JABSButton btnProcess;
    /**
     * Last date accepted by dateChanged and the customer it was accepted for; together they let
     * dateChanged ignore a repeated event for the same customer and date, with -1 meaning no
     * customer recorded yet.
     */
    private Date previousDateSelected;
    private long previousDateCustomerID = -1;
    /**
     * The three previous* keys cache the last query for loadStockCountEntries; -1 means nothing
     * loaded yet or the list is out of date, so the next call reaches the server.
     */
    private long previousCustomerID = -1;
    private long previousStockCountScheduleID = -1;
    private long previousDate = -1;
    /**
     * Result of the last server query in loadStockCountEntries, returned unchanged while the cache
     * keys still match.
     */
    private ArrayList<InternetOrder> stockCountEntries = null;
    /**
     * Read once in the constructor from the COUNTDAYCANBEINADVANCE setting; if reading fails it
     * stays false, so dates after today are refused and the most recent count date is the default.
     */
    private boolean ssCountDayCanBeInAdvance;

    public StockCountEntryTable(Frame f)
    {    
        super(true, 34, false,true,false);
        // res and btnProcess are created in createHeaderPanel and createFooterPanel, which must
        // already have run when the constructor body reaches these lines, or they would be null
        // here.
        setTitle(res.getString("Stock_Count_Entry"));
        // The process button starts disabled; tableChanged turns it on once the loaded orders
        // include one with status 2.
        btnProcess.setEnabled(false);
        try
        {
            ssCountDayCanBeInAdvance = ProxyAppServer.getInstance().getBooleanSettingValue("COUNTDAYCANBEINADVANCE");
        }
        catch(Exception e)
        {
            ExceptionHandler.handleWithLogOnly(e, "");
        }
    }

    public void setFocusFields() 
    {
        srfCustomer.selectDefaultValue();
    }
    /**
     * Table refreshes use the same cache as the schedule combo, so an unchanged selection does not
     * call the server again.
     */
    public Collection<InternetOrder> getCollection(SelectionCriteria conditions)
        throws Exception
    {
        return loadStockCountEntries();
    }
    /**
     * Does nothing, so rows are never removed through this panel.
     */
    public void deleteRecord(long id)
        throws Exception
    {
    }
    /**
     * Handles events from the customer field and the schedule combo; both source checks run in
     * turn, and any server error is shown in a dialog.
     */
    public void actionPerformed(ActionEvent e)
    {
        try
        {                            
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));        
            if(e.getSource() == srfCustomer)
            {                                   
                // An open data entry dialog is kept in step with the header, so new entries use
                // the current customer and schedule.
                if(dataEntryDialog != null)
                    ((InternetOrderDialog)dataEntryDialog).setCustomerAndStockCountSchedule(srfCustomer.getSelectedCustomer(), (StockCountSchedule)cmbCountSchedule.getSelectedItem());                
                // Clearing the customer also clears the schedule list and the rows, because both
                // depend on the customer.
                if(srfCustomer.getSelectedCustomer() == null)
                {
                    cmbCountSchedule.removeAllItems();
                    tableModel.removeAllRows();                    
                }
                else
                {                                        
                    Date newDate = null;
                    // When count days may lie ahead the default is the customer's next count date,
                    // otherwise the most recent one; dateChanged, registered on dfDate, is where
                    // the schedules for the new date are loaded.
                    if (ssCountDayCanBeInAdvance)
                    {
                        newDate = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getStockCountingMgr().
                        getNextCountDateForCustomer(srfCustomer.getSelectedCustomer().getID(), 0));
                    }
                    else
                    {
                        newDate = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getStockCountingMgr().
                        getMostRecentCountDateForCustomer(srfCustomer.getSelectedCustomer().getID(), 0));
                    }
                    dfDate.setDate(newDate);
                }
            }
            if(e.getSource() == cmbCountSchedule)
            {
                if(dataEntryDialog != null)
                    ((InternetOrderDialog)dataEntryDialog).setCustomerAndStockCountSchedule(srfCustomer.getSelectedCustomer(), (StockCountSchedule)cmbCountSchedule.getSelectedItem());                
                // With no schedule selected, for example after the combo is emptied, the table is
                // cleared instead of queried.
                if(cmbCountSchedule.getSelectedItem() == null)
                {
                    tableModel.removeAllRows();
                }
                else
                {
                    tableModel.setDataArray(loadStockCountEntries());
                }                
            }
        }
        catch(Exception ex)
        {
            ExceptionHandler.handleWithDialog(ex, res.getString("Error"));
        }
        finally
        {
            // Runs even after an error, so the wait cursor is always reset and focus goes back to
            // the date redisplay field.
            txtDate.requestFocus();
            setCursor(Cursor.getDefaultCursor());
        }
    }
    /**
     * Returns the orders for the selected customer, schedule and date, calling the server only
     * when one of the three differs from the previous call. Example: after customer 12 with
     * schedule 5 is loaded, a second call with the same date returns the same list object without
     * a server call. A customer and a schedule must be selected, because their IDs are read
     * directly.
     */
    public ArrayList<InternetOrder> loadStockCountEntries()
     throws Exception
    {
        if(previousCustomerID != srfCustomer.getSelectedCustomer().getID() || 
            previousStockCountScheduleID != ((StockCountSchedule)cmbCountSchedule.getSelectedItem()).getID() ||
            previousDate != ABSUtil.fromDateToLong(dfDate.getSQLDate()))
        {
            previousCustomerID = srfCustomer.getSelectedCustomer().getID();
            previousStockCountScheduleID = ((StockCountSchedule)cmbCountSchedule.getSelectedItem()).getID();
            previousDate = ABSUtil.fromDateToLong(dfDate.getSQLDate());
            stockCountEntries = ProxyAppServer.getInstance().getStockCountingMgr().
            getAllInternetOrders(ABSUtil.fromDateToLong(dfDate.getSQLDate()),                             
                             srfCustomer.getSelectedCustomer().getID(),
                             ((StockCountSchedule)cmbCountSchedule.getSelectedItem() != null)?((StockCountSchedule)cmbCountSchedule.getSelectedItem()).getID():-1,
                             ABSSettings.getCurrentLanguage().getID(),
							 ABSSettings.getCurrentLanguage().getID(),
                             -1L);
        }
        return stockCountEntries;
    }
    /**
     * Reacts to the date field. A null date is replaced by the customer's default count date. Any
     * other date is checked against today when count days may not lie ahead, and the schedule
     * combo is then reloaded for the weekday of the resulting date.
     */
    public void dateChanged(DateChangeEvent ev)
    {
        try
        {
            Calendar cal = (Calendar)ev.getNewValue();
            Date newDate = null;
            // A cleared date with no customer stays empty; with a customer the default date is put
            // back and recorded as previous, and the method returns before the schedules are
            // reloaded.
            if (cal == null)
            {
                if (srfCustomer.getSelectedCustomer() == null)
                    return;
            	if (ssCountDayCanBeInAdvance)
            	{
                	newDate = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getStockCountingMgr().
                    getNextCountDateForCustomer(srfCustomer.getSelectedCustomer().getID(), 0));
                }
                else
                {
                	newDate = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getStockCountingMgr().
                    getMostRecentCountDateForCustomer(srfCustomer.getSelectedCustomer().getID(), 0));
                }
                dfDate.setDate(newDate);
                previousDateSelected = newDate;
                previousDateCustomerID = srfCustomer.getSelectedCustomer().getID();
                return;
            }
            newDate = new Date(((Calendar)ev.getNewValue()).getTime().getTime());
            if(srfCustomer.getSelectedCustomer() != null)
            {            
                // A repeated event for the same customer and an equal date returns early, so
                // setting the field to its current value does not reload schedules or show the
                // warnings a second time.
                if(previousDateCustomerID == srfCustomer.getSelectedCustomer().getID() && 
                    previousDateSelected != null && 
                    ABSUtil.compareSQLDates(newDate, 
										   previousDateSelected) == 0)
                    return;
            }
            previousDateSelected = newDate;
            // With no customer selected the date is accepted without further checks.
            if(srfCustomer.getSelectedCustomer() == null)
                return;
            previousDateCustomerID = srfCustomer.getSelectedCustomer().getID();       
            // Example: with the setting off and tomorrow chosen, compareSQLDates returns a
            // positive value, the user is warned and the field is reset to the most recent count
            // date.
            if (!ssCountDayCanBeInAdvance)
            {
	            Date currentDate = new Date(System.currentTimeMillis());
	            if(ABSUtil.compareSQLDates(newDate, currentDate) > 0)
	            {
	                JOptionPane.showMessageDialog(this,
	                                              res.getString("countDayInAdvance"),
	                                              res.getString("Warning"),
	                                              JOptionPane.INFORMATION_MESSAGE);
	                newDate = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getStockCountingMgr().
	                getMostRecentCountDateForCustomer(srfCustomer.getSelectedCustomer().getID(), 0));
	                dfDate.setDate(newDate);
	            }
            }  
            if(srfCustomer.getSelectedCustomer() == null)
                return;
            // Schedules are fetched for the weekday of the date now in the field, which may have
            // just been reset, with replenishment type 0.
            cmbCountSchedule.refresh(srfCustomer.getSelectedCustomer().getID(), ABSUtil.getABSDayOfWeek(dfDate.getSQLDate()), 0);
            // When no schedule exists for that day the user is told and the table gets a null data
            // array.
            if(cmbCountSchedule.getItemCount() == 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("No_Count_Schedules"), res.getString("Warning"), JOptionPane.INFORMATION_MESSAGE);
                tableModel.setDataArray(null);
            }
            // If the reloaded combo has no selection the rows are removed, so orders from the
            // previous schedule do not stay visible.
            if(cmbCountSchedule.getSelectedItem() == null)
                tableModel.removeAllRows();
        }
        catch(Exception ex)
        {
            ExceptionHandler.handleWithDialog(ex, res.getString("Error"));
        }
    }
    /**
     * The dialog starts with the header's current customer and schedule; actionPerformed keeps it
     * updated after that.
     */
    protected DataEntryFormIC createDataEntryDialog() 
     throws Exception
    {
        InternetOrderDialog dlg = new InternetOrderDialog(getAccessLevel(), tableModel);
        dlg.setCustomerAndStockCountSchedule(srfCustomer.getSelectedCustomer(), (StockCountSchedule)cmbCountSchedule.getSelectedItem());
        return dlg;
    }
    protected IABSTableModel initTableModel() 
    {
        return new InternetOrderTableModel();
    }
    /**
     * Five columns for model indices 0 to 4, with preferred widths 75, 160, 100, 160 and 100.
     */
    protected TableColumnModel initTableColumnModel() 
    {
        TableColumnModel tcm = new DefaultTableColumnModel();     
        TableColumn tc = new TableColumn(0, 75);
        tcm.addColumn(tc);
        tc = new TableColumn(1, 160);
        tcm.addColumn(tc);
        tc = new TableColumn(2, 100);
        tcm.addColumn(tc);
        tc = new TableColumn(3, 160);
        tcm.addColumn(tc);
        tc = new TableColumn(4, 100);
        tcm.addColumn(tc);       
        return tcm;
    }
    
    /**
     * Builds the header controls and loads the resource bundle that the constructor and the other
     * methods read through res.
     */
    protected void createHeaderPanel()
	{
	    // Creates header panel
	    
	    // Resource bundle
		res = ABSResourceBundle.getBundle("InternetOrder_Res");
		
		// Create header
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				
		// Customer label
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		
        // Customer select field
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setFilterForBusinessUnit(true);
        srfCustomer.setNotNull(true);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCustomer.setLabelFor(srfCustomer);
        // This panel receives the customer field's action events, which actionPerformed handles.
        srfCustomer.addActionListener(this);
        srfCustomer.setResetAfterCalendarClose(false);
        lblCountSchedule = new JLabel();
		lblCountSchedule.setText(res.getString("lblCountSchedule_Text"));
		cmbCountSchedule = StockCountScheduleComboBox.createComboBox();
		cmbCountSchedule.addActionListener(this);		
								 
		lblCountSchedule.setLabelFor(cmbCountSchedule);
		
		lblDate = new JLabel();
        lblDate.setText(res.getString("lblDate_Text"));
        dfDate = new JABSDateField();
        // Changes to this field arrive in dateChanged.
        dfDate.addDateChangeListener(this);
        lblDate.setLabelFor(dfDate);
        // txtDate shows dfDate's date again; it is the component given focus after each header
        // action.
        txtDate = new JABSRedisplayDate(2);
        txtDate.setRedisplayFor(dfDate);        
		
		// Gridbag layout panel
		ABSGridBagPanel panel = new ABSGridBagPanel();
		// Row 1 holds customer, glue, date and redisplay; row 2 holds the schedule combo,
		// stretched to fill its cell.
		panel.addComponent(lblCustomer, 1, 1);
		panel.addComponent(srfCustomer, 1, 2);        
		panel.addFilledComponent(Box.createHorizontalGlue(), 1, 3);  
		panel.addComponent(lblDate, 1, 4);
        panel.addComponent(dfDate, 1, 5);
        panel.addComponent(txtDate, 1, 6);
		panel.addComponent(lblCountSchedule,2,1); 
		panel.addFilledComponent(cmbCountSchedule,2,2);       
		
		headerPanel.add(panel);		

	} //  createHeaderPanel()	
	
	/**
	 * Builds the footer with the process button, which runs generateVariations when clicked or
	 * when F8 is pressed.
	 */
	protected void createFooterPanel()
	{
		footerPanel = new JPanel();
		footerPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
        btnProcess = new JABSButton();
		btnProcess.setText(res.getString("btnProcess_Text"));
		AbstractAction generateAction = 
				new AbstractAction("generate")
				{
					public void actionPerformed(ActionEvent e)
					{
						generateVariations();
						
					} 
				}; 
		
        		btnProcess.setTABTraverseable(false);
        
        		// F8 is bound in the WHEN_IN_FOCUSED_WINDOW map and fires on key release, so it
        		// works wherever focus is in the window; the action name links the input map entry
        		// to the action map entry.
        		btnProcess.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true),
																			  							 generateAction.getValue(Action.NAME));
				btnProcess.getActionMap().put(generateAction.getValue(Action.NAME),
											  generateAction);
				btnProcess.addActionListener(
						new ActionListener()
			            {
			                public void actionPerformed (ActionEvent aEv)
			                {
                                generateVariations();							
			                }
			            });
			    footerPanel.add(btnProcess);		
		
	} 
	/**
	 * Starts MyThread with the current customer, schedule and date; MyThread's constructor shows
	 * the progress dialog. With no customer or schedule selected, the exception from reading the
	 * ID is reported in the Cannot_generate_ dialog.
	 */
	private void generateVariations()
	{
		try
					{
						
							new MyThread(srfCustomer.getSelectedCustomer().getID(), 
								     ((StockCountSchedule)cmbCountSchedule.getSelectedItem()).getID(),
									 dfDate.getSQLDate()).start();
										 
								
						
					}
					catch(Exception ex)
					{
						ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_generate_"));
					}
	}
	/**
	 * Recomputes the process button after every model change: it is enabled only when at least one
	 * loaded order has status 2 and the access level is 0.
	 */
	public void tableChanged(TableModelEvent e)
	{
		super.tableChanged(e);
		boolean enable = false;
		if(tableModel.getDataArray() != null)
		{
			Iterator it = tableModel.getDataArray().iterator();
            while(it.hasNext())
            {
            	InternetOrder io = (InternetOrder)it.next();
            	if(io.getStatus() == 2)
            		enable = true;
            }
		}
		btnProcess.setEnabled(enable && getAccessLevel() == 0);
	}
    protected void openDialog(int mode)
     throws Exception
    {
        super.openDialog(mode);
    }
    /**
     * While the process button is enabled, closing asks a question first; answering Yes returns
     * false without calling the superclass, and any other answer lets the superclass decide.
     */
    public boolean actionDestroy(boolean poolJPO) {
		if(btnProcess.isEnabled())
		{
			if(JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this,
															res.getString("msgDo_You_Want"),
															res.getString("titleQuestion"),
															JOptionPane.YES_NO_OPTION,
															JOptionPane.WARNING_MESSAGE))
			{
				return false;
			}
		}
		return super.actionDestroy(poolJPO);

    } 	
	/**
	 * Background run of processInternetOrders for one customer; progress arrives through a
	 * callback object shown in a JGenerationProgress dialog, and processFinished reloads the table
	 * afterwards.
	 */
	private class MyThread extends Thread implements ABSProcessListener
		{
			
			ABSResourceBundle res = ABSResourceBundle.getBundle("InternetOrder_Res");
			JGenerationProgress progressDlg;
			/**
			 * Value of the STOCKCOUNTPROCESSING setting; run passes the order date to the server
			 * only when it is 1.
			 */
			int stockCountProcessing = 0;
			Date orderDate = null;
			/**
			 * Customer and schedule are copied at the start, so the reload in processFinished uses
			 * the selection made when processing began, even if the header has changed since.
			 */
			long customerID;
			long countScheduleID;
			
			
			
			/**
			 * Runs on the caller's thread. It shows the dialog, registers this thread as the
			 * dialog's process listener, reads the setting and starts a CallbackThread tied to a
			 * callback object named after this thread's hash code.
			 */
			MyThread(long customerID,
					 long countScheduleID,
					 Date orderDate)
			  throws RemoteException
			{
				this.customerID = customerID;
				this.countScheduleID = countScheduleID;
				progressDlg = 
					new JGenerationProgress(res.getString("Generate_Delivery"), false, true, true);
				progressDlg.setSize(600, 300);
				progressDlg.setVisible(true);
				progressDlg.addABSProcessListener(this);
				
				stockCountProcessing = ProxyAppServer.getInstance().getIntegerSettingValue("STOCKCOUNTPROCESSING");
				this.orderDate = orderDate;
				CallbackObject callbackObj  = new CallbackObject("" + this.hashCode());
				progressDlg.setCallbackObject(callbackObj);
				
				CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
				callbackThread.start();
			}
			/**
			 * Resets previousStockCountScheduleID to -1 so the next loadStockCountEntries call
			 * goes to the server instead of returning the list from before processing. It then
			 * reloads the rows for the stored customer, schedule and date, or clears them if
			 * either ID is not positive.
			 */
			public void processFinished()
			{
				try
				{
				previousStockCountScheduleID = -1;
				if(tableModel != null) 
				{
					if(customerID > 0 && countScheduleID > 0)
					{
					    
						tableModel.setDataArray(ProxyAppServer.getInstance().getStockCountingMgr().
							getAllInternetOrders(ABSUtil.fromDateToLong(orderDate), 
								                 customerID,
								                 countScheduleID,
												 ABSSettings.getCurrentLanguage().getID(),
												 ABSSettings.getCurrentLanguage().getID(),
												 -1L));
					}
					else
					{
				   
					    tableModel.removeAllRows();
					}
				}
				}
				catch(Exception e)
				{
					ExceptionHandler.handleWithDialog(e, res.getString("Cannot_refresh_"));
				}
			} 
			public void processStarted()
			{
			}
			/**
			 * When STOCKCOUNTPROCESSING is 1 the order date is sent as a long, otherwise -999 is
			 * sent in its place. A ProcessCancelledException ends the thread silently; other
			 * errors close the progress dialog and show an error.
			 */
			public void run()
		{
			try
			{
				if(stockCountProcessing == 1)
				{
					
					ProxyAppServer.getInstance().getStockCountingMgr().
								processInternetOrders(progressDlg.getCallbackObject(),
												  customerID,
												  "",
												  -1,
												  true,
												  "StockCountEntry",
												  ABSUtil.fromDateToLong(orderDate));
												  
				}
				else
				{
					ProxyAppServer.getInstance().getStockCountingMgr().
													  processInternetOrders(progressDlg.getCallbackObject(),
																	    customerID,
																	    "",
																	    -1,
																	    true,
																	    "StockCountEntry",
																	    -999);
													    
												  
				}
			}
			catch(ProcessCancelledException e)
			{
			}
			catch(Exception ex)
			{
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_Generate"));
			}
		} 
	}
    /**
     * Data entry dialog for the orders; its presentation object is always the JInternetOrder made
     * in createPresentationObject, which is what lets setCustomerAndStockCountSchedule cast it.
     */
    private class InternetOrderDialog extends JDataEntryDialog
    {
		private transient ABSResourceBundle res = ABSResourceBundle.getBundle("InternetOrder_Res");
	    public InternetOrderDialog(int accessLevel, IABSTableModel model) throws Exception
	    {
			super(accessLevel, model, true);
			setTitleForm(res.getString("Stock_Count"));
	    }

	    public void setCustomerAndStockCountSchedule(Customer cust, StockCountSchedule stockCountSchedule)
	    {
	        ((JInternetOrder)absPresentationObject).setCustomerAndStockCountSchedule(cust, stockCountSchedule);
	    }
	    protected JABSPresentationObject createPresentationObject()
        {
            return new JInternetOrder();
        }
	}
}
