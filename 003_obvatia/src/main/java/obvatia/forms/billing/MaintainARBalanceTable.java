/*
 * Shows the accounts-receivable balance rows for the current business unit's most recent financial
 * periods and lets a user close a period, reopen the latest one, or print a row's transactions.
 * The "show last N periods" field drives populate, which builds selection criteria for the base
 * panel's load. getCollection fetches the rows from the billing manager and records the first
 * row's end date in lastPeriod. The button states set in actionSelectionChanged and refreshToolbar
 * depend on that date, the access level and the period count. Close and reopen run on the server
 * behind a progress dialog, and processFinished reloads the table when they end.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.ARBalance;
import obvatia.bl.customer.Currency;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.models.billing.MaintainARBalanceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MaintainARBalanceTable extends JABSTablePanel implements ABSProcessListener, PropertyChangeListener
{
	JLabel 					lblBusinessUnit;
	JABSRedisplayField		txtBusinessUnit;
	JLabel					lblShowLast;
	/**
	 * Number of periods to list; a text change reloads the table, and zero empties it without
	 * calling the server.
	 */
	JABSNumberTextField		txtPeriods;
	JLabel					lblPeriods;
	JABSButton				btnClosePeriod;
	JABSButton              btnReopenLastPeriod;
	JABSButton              btnPrintTransactions;
	
	/**
	 * Fraction digits used by AmountCellRenderer; it starts at 2 and keeps that value if the
	 * currency lookup in the constructor fails.
	 */
	int                   decimals;
	/**
	 * End date of the first row from the last load, or null when that load returned nothing; the
	 * button checks compare it by string with today and with the selected row.
	 */
	Date                  lastPeriod;
	/**
	 * Last transactions report opened, kept so actionDestroy can dispose it with the panel.
	 */
	ReportARTransactions  dialog;
	
	ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");  
	
	public MaintainARBalanceTable(Frame f)
	{
		super(true, 96);
		ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");
		setTitle(res.getString("Financial_Periods"));
		// This default stays in effect when the lookup below throws, because the exception is
		// handled and construction goes on.
		decimals = 2;
		try
		{
			// Follows business unit, then plant, then country, then default currency, and loads
			// that currency through the customer manager to read its invoice amount decimals.
			Currency currency = (Currency)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getDefaultCurrency().getID(), Currency.class);
			decimals = currency.getInvoiceAmountDecimals();
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		// Each selection change recomputes which of the close and reopen buttons are enabled.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					actionSelectionChanged();
				}
			}
		);

		// The first load uses the period count already in txtPeriods, which the header sets to 10.
		populate();
		
	}
	
	public void actionSelectionChanged()
	{
		// Converts the view index to a model index so the right object is found when the table is
		// sorted.
		int row = (int)getTable().convertViewRowToModelRow(getTable().getSelectedRow());
		ARBalance ab  = (ARBalance)getTableModel().getObjectAt(row);
		
		// Closing needs full access and a period count above zero.
		btnClosePeriod.setEnabled(getAccessLevel() == ACCESS_FULL && txtPeriods.getValue() > 0  );
		// java.sql.Date.toString yields yyyy-mm-dd, so this compares calendar days only; if the
		// latest period ends today, closing stays disabled.
		if (lastPeriod != null && lastPeriod.toString().equals(new Date(System.currentTimeMillis()).toString()))
		{
			btnClosePeriod.setEnabled(false);
		}
		
		if (ab == null )
		{
			btnReopenLastPeriod.setEnabled(false);
		}
		else
		{
			// Reopen is offered only on the row whose end date matches lastPeriod, that is, the
			// row whose date was recorded from the first loaded row.
			if (ab.getEndDate().toString().equals( lastPeriod.toString()))
			{
				btnReopenLastPeriod.setEnabled(getAccessLevel() == ACCESS_FULL);
			}
			else
			{
				btnReopenLastPeriod.setEnabled(false);
			}
		}
	}
	
	
	public void propertyChange(java.beans.PropertyChangeEvent evt) 
	{
		// Only "text" changes from txtPeriods reload the table; other property events are ignored.
		if (evt.getPropertyName().equals("text"))
			populate();
	}
    /**
     * Builds the header: a read-only business unit display on the first grid row, and "show last
     * [n] periods" on the second.
     */
    protected void createHeaderPanel()
    {
		ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");
     	headerPanel = new JPanel(new BorderLayout());
		lblBusinessUnit = new JLabel();
		lblBusinessUnit.setText(res.getString("Business_Unit"));
		txtBusinessUnit = new JABSRedisplayField();
		txtBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblShowLast = new JLabel();
		lblShowLast.setText(res.getString("Show_Last"));
		txtPeriods = new JABSNumberTextField();
		// Allows at most four digits and only positive values in the period count.
		txtPeriods.setNoOfChars(4);
		txtPeriods.setPositive(true);
		txtPeriods.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		// The listener is registered before the default is set, so this panel receives the field's
		// later property changes.
		txtPeriods.addPropertyChangeListener(this);
		txtPeriods.setValue(10L);
		
		lblPeriods = new JLabel();
		lblPeriods.setText(res.getString("Periods"));
        
		//set default value
		txtBusinessUnit.setText(ABSSettings.getCurrentBusinessUnit().getCode(), ABSSettings.getCurrentBusinessUnit().getDescription());
		
        ABSGridBagPanel panel = new ABSGridBagPanel();  
	        panel.addComponent(lblBusinessUnit,       1, 1);
	        panel.addComponent(txtBusinessUnit,       1, 2, 4, 1);
	        panel.addComponent(lblShowLast,           2, 1);
	        panel.addComponent(txtPeriods,            2, 2, 1, 1);
	        panel.addComponent(lblPeriods,            2, 3, 1, 1);
	           
        headerPanel.add(panel, BorderLayout.WEST);
    }
	/**
	 * Opens a progress dialog with this panel as its process listener, so processFinished reloads
	 * the table. It then starts a CallbackThread bound to a new CallbackObject and passes that
	 * object to the billing manager's close call.
	 */
	public void actionClosePeriod()
	{
		try
		{
			JGenerationProgress progressDlg = new JGenerationProgress(res.getString("Close_financial_period"));
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			progressDlg.addABSProcessListener(this);
			
			// Disabled while the close runs; refreshToolbar and actionSelectionChanged recompute
			// its state later.
			btnClosePeriod.setEnabled(false);

			// The callback object is identified by this panel's hash code as a string.
			CallbackObject callbackObj = new CallbackObject(this.hashCode()+"");
			progressDlg.setCallbackObject(callbackObj);	
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
			
			ProxyAppServer.getInstance().getBillingMgr().closeFinancialPeriod(progressDlg.getCallbackObject());
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
	}
	public void actionReopenLastPeriod()
	{
		// Only Yes (value 0, JOptionPane.YES_OPTION) goes on; No, Cancel or closing the dialog
		// returns without any change.
		int ret = JOptionPane.showConfirmDialog(this, res.getString("msgAreyousure"), "Question", JOptionPane.YES_NO_CANCEL_OPTION );
		if (ret != 0 )
		{
			return;
		}
		try
		{
			JGenerationProgress progressDlg = new JGenerationProgress(res.getString("Reopen_financial_period"));
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			progressDlg.addABSProcessListener(this);
			// The selected row, mapped to the model, supplies the ID of the balance the server
			// reopens.
			int row = table.getSelectedRow();
			ARBalance ab = (ARBalance)tableModel.getObjectAt((int)table.convertViewRowToModelRow(row));
			
			btnReopenLastPeriod.setEnabled(false);

			CallbackObject callbackObj = new CallbackObject(this.hashCode()+"");
			progressDlg.setCallbackObject(callbackObj);	
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
			
			ProxyAppServer.getInstance().getBillingMgr().reopenFinancialPeriod(progressDlg.getCallbackObject(), ab.getID() );
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
	}
	
    /**
     * Creates the three extra toolbar buttons, each passing its click to an action method;
     * actionSelectionChanged and refreshToolbar read these fields.
     */
    protected ArrayList getButtonsToolBarSpecial()
    {
        ArrayList listToolBar = new ArrayList();  
		ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");
		btnClosePeriod = new JABSButton(true);
		btnClosePeriod.setText(res.getString("Close_Period"));
		btnClosePeriod.setTABTraverseable(false);
		btnClosePeriod.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
		btnClosePeriod.setToolTipText(res.getString("Close_Period"));	
		btnClosePeriod.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					actionClosePeriod();
				}
			}
		);
		
		btnReopenLastPeriod = new JABSButton(true);
		btnReopenLastPeriod.setText(res.getString("Re-open"));
		btnReopenLastPeriod.setTABTraverseable(false);
		btnReopenLastPeriod.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/CancelProcess.gif"));
		btnReopenLastPeriod.setToolTipText(res.getString("Re-open"));	
		btnReopenLastPeriod.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					actionReopenLastPeriod();
				}
			}
		);
		
		btnPrintTransactions = new JABSButton(true);
		btnPrintTransactions.setText(res.getString("PrintTransactions"));
		btnPrintTransactions.setTABTraverseable(false);
		btnPrintTransactions.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/PrintHot.gif"));
		btnPrintTransactions.setToolTipText(res.getString("PrintTransactions"));	
		btnPrintTransactions.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					actionPrintTransactions();
				}
			}
		);
		
        listToolBar.add(btnClosePeriod);
        listToolBar.add(btnReopenLastPeriod);
        listToolBar.add(btnPrintTransactions);
		            
        return listToolBar;
    }        

	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// This panel supplies no data-entry dialog for its rows.
		return null;
	}

	public void deleteRecord(long id) throws Exception
	{
		ProxyAppServer.getInstance().getGarmentMgr().genericDelete(id, StatusQuoHeader.class);
	}

	protected IABSTableModel initTableModel()
	{
		return new MaintainARBalanceTableModel();
	}

	/**
	 * Nine columns over model indices 0 to 8, all 80 wide except column 3 at 60.
	 */
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		
		tcm.addColumn(new TableColumn(0, 80));
		tcm.addColumn(new TableColumn(1, 80));
		tcm.addColumn(new TableColumn(2, 80));
		tcm.addColumn(new TableColumn(3, 60));
		tcm.addColumn(new TableColumn(4, 80));
		tcm.addColumn(new TableColumn(5, 80));
		tcm.addColumn(new TableColumn(6, 80));
		tcm.addColumn(new TableColumn(7, 80));
		tcm.addColumn(new TableColumn(8, 80));
		
		return tcm;
	}
	
	 public Collection getCollection(SelectionCriteria sc) 
        {
           
        
            try{
            	// The criteria carry the period count and business unit set in populate.
            	ArrayList data = ProxyAppServer.getInstance().getBillingMgr().getAllARBalances(sc);                
                if ((data != null) && (data.size() > 0))
                {
                	// The first row's end date becomes lastPeriod, which the reopen and close
                	// checks treat as the latest period.
                	lastPeriod = ((ARBalance)data.get(0)).getEndDate();
                }
                else
                	lastPeriod = null; 
                return data;
                
            }catch(Exception ex){
                ExceptionHandler.handle(ex);
                // On failure the error is handled and null is returned, and lastPeriod keeps its
                // previous value.
                return null;
            }
        }
	
	public void populate() 
	{	
		// A count of zero clears the rows and refreshes the toolbar without asking the server.
		if (txtPeriods.getValue() == 0)
		{
			tableModel.removeAllRows();
			refreshToolbar();
			return;
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("periods", 1, new Integer((int)txtPeriods.getValue()), 9);
		sc.addCondition("businessUnit", 1, new Long(ABSSettings.getCurrentBusinessUnit().getID()), 9);
	
		populate(sc);
	}
	public ArrayList getHeaderForPrint()
	{
		ArrayList header = new ArrayList();
		
		return header;
	}
	
	public void processStarted() {		
	}
	
	/**
	 * Reloads after a close or reopen so the table and lastPeriod reflect the new state.
	 */
	public void processFinished() {
		populate();
	} 
	
	/**
	 * Columns 2 to 8 are shown as amounts; columns 0 and 1 keep the default renderer.
	 */
	protected void configureTable()
	{
		table.setCellRenderer(5,       new   AmountCellRenderer());
		table.setCellRenderer(4,        new   AmountCellRenderer());
		table.setCellRenderer(2,        new   AmountCellRenderer());
		table.setCellRenderer(3,        new   AmountCellRenderer());
		table.setCellRenderer(6,        new   AmountCellRenderer());
		table.setCellRenderer(7,        new   AmountCellRenderer());
		table.setCellRenderer(8,        new   AmountCellRenderer());
	}
	
	
	
	
	  
	  /**
	   * Formats amount cells with the enclosing panel's decimals field, so every amount column
	   * follows the business unit's currency.
	   */
	  class AmountCellRenderer extends DefaultTableCellRenderer
	  {

	   /**
	    * Returns the renderer component showing the amount right-aligned
	    * with the currency's invoice decimals.
	    * 
	    * @param table  the <code>JTable</code>.
	    * @param value  the value to assign to the cell at <code>[row, column]</code>.
	    * @param isSelected true if cell is selected.
	    * @param hasFocus  true if cell has focus.
	    * @param row  the row of the cell to render.
	    * @param col the column of the cell to render.
	    * @return the renderer component.
	    */
	   public Component getTableCellRendererComponent( JTable     table, 
	                                                  Object     value,
	                                                  boolean    isSelected,
	                                                  boolean    hasFocus,
	                                                  int        row,
	                                                  int        col)

	   {
		  this.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
	      JABSTable  absTable = (JABSTable)table;
	      
	      
	      // A null cell renders blank and clears any tooltip left from an earlier cell.
	      if (value == null)
	      {
	         Component c = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
	     
	         this.setToolTipText(null);
	       
	         return c;
	      }
	      
	     
	      // Any non-null value must be a Double, or this cast throws.
	      Double amount = (Double)value;
	   		
	      // Setting minimum and maximum to the same count pads or rounds to it; for example,
	      // 1234.5 with decimals 2 shows as 1,234.50 in an English locale.
	      NumberFormat numberFormat = NumberFormat.getInstance();
	      numberFormat.setMaximumFractionDigits(decimals);
	      numberFormat.setMinimumFractionDigits(decimals);
	      	
	      Component c = super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()), isSelected, hasFocus, row, col);

	      return c;

	   }
	}        
	
	/**
	 * Print transactions follows the base print button, reopen is switched off when the table is
	 * empty, and close gets the same access and count rule as in actionSelectionChanged, without
	 * the today check.
	 */
	protected void refreshToolbar()
    {
		super.refreshToolbar();
        btnPrintTransactions.setEnabled(btnPrint.isEnabled());
        if (tableModel.getRowCount() == 0)
        	btnReopenLastPeriod.setEnabled(false);
		btnClosePeriod.setEnabled(getAccessLevel() == ACCESS_FULL && txtPeriods.getValue() > 0  );
    }
	/**
	 * Opens the transactions report for the selected balance and keeps it so actionDestroy can
	 * dispose it.
	 */
	public void actionPrintTransactions()
	{
		int row = table.getSelectedRow();
		ARBalance ab = (ARBalance)tableModel.getObjectAt((int)table.convertViewRowToModelRow(row));
		dialog = new ReportARTransactions(this.getParentFrame(), ab);
		dialog.show();
	}
	/**
	 * Disposes any open report before the base teardown.
	 */
	public boolean actionDestroy(boolean poolJPO)
	{
		if (dialog != null)
		{
			dialog.dispose();
		}
		return super.actionDestroy(poolJPO);
	}
}
