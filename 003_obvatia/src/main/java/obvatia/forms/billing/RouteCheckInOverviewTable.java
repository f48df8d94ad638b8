/*
 * Shows the stops of one route control in a table and lets a user with full access settle that
 * route from the toolbar. getCollection loads the stops from the billing manager, filtered by the
 * parent route control's id, and the two inner renderers format the amount columns and color the
 * stop status. The settle button, kept up to date by refreshToolbar, calls
 * actionSettleSelectedRoute. That method checks for open transactions, asks for confirmation and
 * starts CompleteSettlementThread. The thread runs the server settlement behind a progress dialog
 * and exports a PDF for each returned invoice. It then marks the route settled on the event thread
 * and refreshes the toolbar.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Language;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.models.billing.RouteCheckInOverviewTableModel;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.FooterAmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.JABSProgressBar;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RouteCheckInOverviewTable extends JABSTablePanel
{
  /**
   * Loaded from the RouteCheckIn_Res bundle in getButtonsToolBarSpecial when still null; the
   * constructor and the settle action read it without a null check.
   */
  private ABSResourceBundle res;
  private JABSButton btnSettleSelectedRoute;
  /**
   * Number of fraction digits used by both the footer renderer and AmountCellRenderer, so every
   * amount column and the footer show the same precision.
   */
  private int decimals;
  
  /**
   * Shared with CompleteSettlementThread: each new settlement thread creates a dialog and stores
   * it here, replacing the previous one, and run() reads its callback object from this field.
   */
  private JGenerationProgress progressDlg;
  
  /**
   * Captured once in the constructor and handed to PrintInvoiceReportNew for each exported
   * invoice.
   */
  String formName;

  public RouteCheckInOverviewTable(JABSPresentationObject parentDataEntryForm)
  {
    super(true, 112, false, true, false);

      setTitle(res.getString("titleRouteCheckInOverview_Text"));
      setParentPresentationObject(parentDataEntryForm);

    // Precision comes from the default currency of the current business unit's plant country, e.g.
    // 2 decimals gives amounts such as 1,234.50.
    decimals = ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getDefaultCurrency().getInvoiceAmountDecimals();
    
    formName = getFormName();

      populate();
  }

  /**
   * Returning null means the table has no edit dialog for a stop.
   */
  protected DataEntryFormIC createDataEntryDialog() throws Exception 
  {
      //no child dialogs will be created
      return null;
  }


  /**
   * Builds the extra toolbar with a single settle button bound to F4; the true flag makes the
   * stroke fire on key release rather than on press.
   */
  protected ArrayList getButtonsToolBarSpecial() 
  {
    if (res == null)
    {
        res = ABSResourceBundle.getBundle("RouteCheckIn_Res");
    }

    ArrayList list = new ArrayList();

    btnSettleSelectedRoute = new JABSButton(true);
    btnSettleSelectedRoute.setToolTipText(res.getString("btnSettleSelectedRouteJustOne"));
    btnSettleSelectedRoute.setText(res.getString("btnSettleSelectedRouteJustOne"));
    btnSettleSelectedRoute.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Complete.gif"));
    
    AbstractAction actionReprocess = new AbstractAction()
    {
      public void actionPerformed(ActionEvent e) { actionSettleSelectedRoute(); }
    };
    linkActionToButton(actionReprocess, btnSettleSelectedRoute,KeyStroke.getKeyStroke(KeyEvent.VK_F4,0,true));
    
    list.add(btnSettleSelectedRoute);
    
    return list;
  }
  
  /**
   * The model supplies the stop rows returned by getCollection and the stop status option texts
   * used by StopStatusCellRenderer.
   */
  protected IABSTableModel initTableModel() 
  {
    return new RouteCheckInOverviewTableModel();
  }

  /**
   * Each TableColumn takes a model index and a preferred width in pixels, so the view shows model
   * columns 0 to 13 in model order.
   */
  protected TableColumnModel initTableColumnModel() 
  {
    TableColumnModel tcm;
    tcm = new DefaultTableColumnModel();
    
    //id
    tcm.addColumn(new TableColumn(0, 60));
    
    //customer no
    tcm.addColumn(new TableColumn(1, 90));
    
    //customer name
    tcm.addColumn(new TableColumn(2, 160));
    
    //stop no
    tcm.addColumn(new TableColumn(3, 100));
    
    //base
    tcm.addColumn(new TableColumn(4, 80));
    
    //rev
    tcm.addColumn(new TableColumn(5, 80));
    
    //equipment no
    tcm.addColumn(new TableColumn(6, 140));
    
    //exp collected
    tcm.addColumn(new TableColumn(7, 90));
    
    //act collected
    tcm.addColumn(new TableColumn(8, 100));
    
    //difference
    tcm.addColumn(new TableColumn(9, 100));
    
    //consumption
    tcm.addColumn(new TableColumn(10, 80));
    
    //unit price
    tcm.addColumn(new TableColumn(11, 100));
    
    //settlement amount
    tcm.addColumn(new TableColumn(12, 80));
      
    //settlement invoice no
    tcm.addColumn(new TableColumn(13, 80));

    return tcm;

  }

  // amount and stop status renderers
  protected void configureTable() 
  {
    // AmountCellRenderer casts non-null values to Double, so each column given it must hold Double
    // values or null.
    table.setCellRenderer(7, new AmountCellRenderer());
    table.setCellRenderer(8, new AmountCellRenderer());
    table.setCellRenderer(9, new AmountCellRenderer());
    table.setCellRenderer(10, new AmountCellRenderer());
    table.setCellRenderer(11, new AmountCellRenderer());
    // Stop status values are Integer codes that StopStatusCellRenderer turns into text and a
    // color.
    table.setCellRenderer(18, new StopStatusCellRenderer());
    table.setCellRenderer(27, new AmountCellRenderer());
    table.setCellRenderer(28, new AmountCellRenderer());
    table.setCellRenderer(29, new AmountCellRenderer());
    table.setCellRenderer(30, new AmountCellRenderer());
    table.setCellRenderer(31, new AmountCellRenderer());
    table.setCellRenderer(32, new AmountCellRenderer());
    table.setCellRenderer(33, new AmountCellRenderer());
    table.setCellRenderer(34, new AmountCellRenderer());
    table.setCellRenderer(35, new AmountCellRenderer());
  }

  /**
   * Returns null when there is no parent route control, and also when the server call fails, since
   * the exception is only reported.
   */
  public Collection getCollection(SelectionCriteria conditions) throws Exception 
  {
    ArrayList data = null;

    RouteControl rc = (RouteControl)getParentObject();
    if (rc == null)
    {
      return null;
    }

    if (conditions == null)
    {
      conditions = new SelectionCriteria();
    }

    //remove the default clause for the settlementstatus
    SelectionCriteria.ConditionObject co = conditions.getConditionForField("settlementstatus");
    if(co != null)
    {
      conditions.removeCondition(co);
    }
    
    // Restricts the query to the parent route control's id.
    conditions.addCondition("routeControl", 1, new Long(rc.getID()), 9);

    // The footer renderer uses the same decimals as the amount columns.
    addFooter(new FooterAmountCellRenderer(this, decimals), true);
    
    try
    {
        data = ProxyAppServer.getInstance().getBillingMgr().getStopsPerRouteForCheckInScreen(conditions);
    } 
    catch (Exception ex) 
    {
        ExceptionHandler.handle(ex);
    }

    return data;
  }
  
  public void deleteRecord(long id) throws Exception 
  {
  }
  
  /**
   * The settle button is enabled only when all of these hold: settlement status 1, access level 0,
   * PocketPC status 2, and a successful server check that finds no pending orders. With no parent
   * the method returns and leaves the button as it was.
   */
  protected void refreshToolbar() 
  {
    boolean fullAccess = (getAccessLevel() == 0);
    boolean shouldSettleBeEnabled = true;
    
    RouteControl rc = (RouteControl)getParentObject();
      if (rc == null)
      {
          return;
      }

    //settle stays disabled as long as orders are pending for this route control
    try
    {
        boolean hasOrderPending = ProxyAppServer.getInstance().getBillingMgr().hasOrdersPending(new Long(rc.getID()), new Long(2)) > 0;
        if (hasOrderPending)
        {
            shouldSettleBeEnabled = false;
        }
    }
    catch (Exception ex)
    {
        // A failed pending-order query disables settling rather than allowing it.
        shouldSettleBeEnabled = false;
        ExceptionHandler.handle(ex);
    }
    
    boolean enableSettleBtn = ((rc.getSettlementstatus() == 1)
                               && (fullAccess)
                               && (rc.getPocketPCStatus() == 2) 
                               &&  (shouldSettleBeEnabled))
                                ? true : false;

    btnSettleSelectedRoute.setEnabled(enableSettleBtn);
  }
  
  //table renderer
  class StopStatusCellRenderer extends DefaultTableCellRenderer 
  {
    /**
     * Supplies the display text for each status code.
     */
    private RouteCheckInOverviewTableModel.StopStatusRBBtnGroup stopStatusRBBtnGroup = new RouteCheckInOverviewTableModel.StopStatusRBBtnGroup();

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) 
    {
       // The code's color is set before calling super. DefaultTableCellRenderer keeps that color
       // as the unselected foreground, so selected rows still use the table's selection color.
       // Codes outside 0 to 4 keep whatever foreground the renderer last had.
       Color color = getForeground();
       
       if (value != null)
       {
          int priority = ((Integer)value).intValue();
          // The Integer code is replaced by its option text before rendering, while the code
          // itself still picks the color.
          value = stopStatusRBBtnGroup.getOptionText(priority);

          switch(priority)
          {
          case 0:
             color = Color.BLACK;
             break;
          case 1:
              color = Color.GRAY;
              break;
          case 2:
              color = ABSStyleProperties.NEW_RED_COLOR;
              break;
          case 3:
              color = ABSStyleProperties.NEW_GREEN_COLOR;
              break;
          case 4:
              color = Color.BLUE;
              break;
          }
          
          this.setForeground(color);
       }
       
      Component comp = super.getTableCellRendererComponent (table, value, isSelected, hasFocus, row, col);            

      return comp;        
    }
  }
  
  /**
   * Right-aligns amounts and formats them with exactly decimals fraction digits in the default
   * locale; null cells render empty with no tooltip.
   */
  class AmountCellRenderer extends DefaultTableCellRenderer 
  {
    public AmountCellRenderer() 
    {

    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) 
    {
       setHorizontalAlignment(SwingConstants.RIGHT);

    if (value == null)
    {
        Component comp = super.getTableCellRendererComponent (table, "", isSelected, hasFocus, row, col);  
        setToolTipText(null);
        return comp;
    }

    // A non-Double value here throws ClassCastException.
    Double amount = (Double)value;

    // With decimals 2, 1234.5 becomes "1,234.50" in an English locale: the minimum forces the
    // trailing zero and the maximum rounds longer fractions.
    NumberFormat numberFormat = NumberFormat.getInstance();
    numberFormat.setMaximumFractionDigits(decimals);
    numberFormat.setMinimumFractionDigits(decimals);
      
    Component comp = super.getTableCellRendererComponent (table, numberFormat.format(amount.doubleValue()), isSelected, hasFocus, row, col);            

    return comp;        
  }

  }
  
  /**
   * Checks run in this order: parent present, no open transactions, user confirms. Only then does
   * the settlement thread start. Its constructor shows the progress dialog on the event thread
   * before the work moves off it.
   */
  private void actionSettleSelectedRoute()
  {
      RouteControl rc = (RouteControl)getParentObject();
      if (rc == null)
      {
          return;
      }
      
      // check before doing settlement that there are no open transactions involved
      if (existOpenTransForContract(rc.getID()) == true)
      {
          JOptionPane.showMessageDialog(this, res.getString("msgContractRouteTransPending"), res.getString("msgWarning1"), JOptionPane.WARNING_MESSAGE);
          return;
      }
      
    if (JOptionPane.showConfirmDialog(this, res.getString("msgCompleteRoute"), res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
    {
      return;
    }
    
    try
    {
       new CompleteSettlementThread(rc.getID()).start();
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
    }
  }

  /**
   * Wraps the single id in a list for the billing manager call. If the call fails, the method
   * returns true, so the settle action shows the warning and stops instead of settling.
   */
  private boolean existOpenTransForContract(long routeControlID)
  {
      try
      {
          List<Long> routeControlIDList = new ArrayList<Long>();
          routeControlIDList.add(new Long(routeControlID));
          return ProxyAppServer.getInstance().getBillingMgr().existOpenTransactionsForContract(routeControlIDList);
      }
      catch (Exception ex)
      {
          ExceptionHandler.handle(ex);
      }
      return true;
  }
    
    /**
     * The thread is built on the event thread, where it creates and shows the progress dialog and
     * starts a CallbackThread that feeds server progress into it. run() then does the server work.
     * processStarted and processFinished are empty, so registering as listener adds no behavior
     * here.
     */
    private class CompleteSettlementThread extends Thread implements ABSProcessListener
    {
      /**
       * This Settlement_Res bundle hides the outer res, so messages in this class come from the
       * settlement bundle.
       */
      ABSResourceBundle res = ABSResourceBundle.getBundle("Settlement_Res");
        long rcID;
      
        CompleteSettlementThread(long rcID) throws RemoteException
        {
            // make sure this is not a user thread
            setDaemon(true);

            this.rcID = rcID;
            progressDlg = new JGenerationProgress(res.getString("titleComplete_Settlement"),
                                                  false,              //usesSenderAndReceipentColumns,
                                                  true,               //addRefreshButton,
                                                  true);              //addExtraButtons)
        
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
     
            // attach this thread as ABSProcessListener
            progressDlg.addABSProcessListener(this);
            // The thread's hash code, as text, serves as the callback object's identifier. The
            // same object is given to the dialog, which run() passes to the server, and to the
            // CallbackThread.
            CallbackObject callbackObj = new CallbackObject(Integer.toString(hashCode()));

            progressDlg.setCallbackObject(callbackObj);         
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }

        public void run()
        {
          try
          {
            // Returns the invoices created by settling route rcID; a null or empty list skips the
            // PDF export.
            ArrayList printInvoices = ProxyAppServer.getInstance().getBillingMgr().completeSettlement(progressDlg.getCallbackObject(), rcID, "Settlement");
            if (printInvoices != null && printInvoices.size() > 0)
            {
                //export the PDFs from here
                JABSProgressBar progressBar = new JABSProgressBar(progressDlg);
                progressBar.setTitle(res.getString("msgExport_invoices_PDF"));
                // The bar has one unit per invoice and advances once per invoice, even when that
                // invoice's export fails.
                progressBar.setNoOfUnitsBar(printInvoices.size());
                progressBar.setSize(new Dimension(300, 50));
                progressBar.validate();

                //current language if descriptions are translated, otherwise the plant language
                Language language = null;
                try
                {
                    if (ABSSettings.getCurrentLanguage().isTranslateDescription())
                    {
                        language = ABSSettings.getCurrentLanguage();
                    }
                    else
                    {
                        language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                        // The plant language is reloaded through the customer manager so the full
                        // Language record is used for its code.
                        language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
                    }
                }
                catch (Exception ex)
                {
                    ExceptionHandler.handle(ex);
                    // Without a language the loop below does not run, so no PDFs are exported; the
                    // bar is still disposed and settlement still counts as complete.
                    language = null;
                }

                Iterator it = printInvoices.iterator();
                ReportEngineNew ren = null;

                while (language != null && it.hasNext())
                {
                    // A fresh report engine is created for each invoice. An exception for one
                    // invoice is reported and the loop continues with the next.
                    ren = new ReportEngineNew(null);
                    InvoiceHeader ih = (InvoiceHeader)it.next();
                    try
                    {
                        PrintInvoiceReportNew pir = new PrintInvoiceReportNew(formName, 3);
                        pir.printDirectInvoiceRpt(ren, ih, language.getCode(), true);
                    }
                    catch (Exception e)
                    {
                        ExceptionHandler.handle(e);
                    }

                    progressBar.increment();
                }

                progressBar.dispose();
            }


            // The settled status and toolbar refresh are then queued on the event thread, because
            // Swing components must not be changed from this worker thread.
            printInvoices = null;

            //Complete is ready so now do all actions afterwards


            SwingUtilities.invokeLater(() -> actionAfterCompleteSettlement(true));

            progressDlg.requestFocus();
          }
          
          catch(Exception ex)
          {
            // Any failure before that point skips actionAfterCompleteSettlement, so the route
            // keeps its status and the button stays as it was.
            ExceptionHandler.handle(ex, res.getString("msgCannot_complete"));
          }
         
        }

        public void processStarted()
        {
        }

        public void processFinished()
        {
        }
    }
    
    /**
     * Sets the parent route control's settlement status to 3 on the client side only. Because
     * refreshToolbar requires status 1, the following refresh disables the settle button.
     */
    public void actionAfterCompleteSettlement(boolean completeSuceeded)
    {
        if (completeSuceeded == true)
        {
            ((RouteControl)getParentObject()).setSettlementstatus(3);
            refreshToolbar();
        }
    }
}
