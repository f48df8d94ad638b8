package obvatia.forms.billing;

import obvatia.bl.billing.TurnoverForecastHeader;
import obvatia.models.billing.MaintainTurnoverForecastDataTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table that will contain the functionality to list <STRONG>Turnover Forecast</STRONG> informations.<BR>
 * <STRONG>Title:</STRONG> Maintain Turnover Forecast<BR>
 * <STRONG>Description:</STRONG> The table will allow user to view, delete selections from the list.
 * Also will allow to generate a new turnover forecast.<BR>
 * Default time criteria displayed is the previous 3 months till current date.<BR>
 *
 * Look at <STRONG>MaintainTurnoverForecastDataTableModel</STRONG> for the actual fields used on this table.<BR>
 * @see MaintainTurnoverForecastDataTableModel
 */
public class MaintainTurnoverForecastDataTable extends JABSTablePanel implements ABSProcessListener
{
    private ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainTurnoverForecastData_Res");
    
    /** Text label for field Date */
    private JLabel lblDateFrom;
    
    /** The date field to enter the date from which the list will be displayed. */    
    private JABSDateField dfDateFrom;
    
    /** Triggers the display of GenerateTurnoverForecastForm dialog. */
    JABSButton btnGenerate;

    /** The dialog which generates the turnover forecast. */
    private GenerateTurnoverForecastForm dlgGenerateTurnoverForecast;
        
    public MaintainTurnoverForecastDataTable(Frame f)
    {
        // The arguments true and 100 are passed to JABSTablePanel as they are.
        super(true, 100);
        setTitle(res.getString("titleMaintainTurnoverForecast"));
        // Multiple interval selection lets several forecasts be deleted at once.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    /**
     * This method returns the collection of persistent objects that this table will display.
     * @param sc the selection criteria; when empty, the date and business unit criteria are used.
     * @return Collection the collection of persistent objects.
     */
    @Override
    public Collection getCollection(SelectionCriteria sc) throws Exception
    {
        // Only empty criteria get the default date and business unit conditions; criteria passed
        // in by the caller are used unchanged.
        if(sc.getConditions().size() == 0)
        {
            sc.addCondition("date", 4, dfDateFrom.getSQLDate(), 9);
            sc.addCondition("invoiceBU", 1, ABSSettings.getCurrentBusinessUnit().getID(), 9);
        }
        return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, TurnoverForecastHeader.class);
    }

    /**
     * This method deletes a persistent object that is passed as ID.
     */
    @Override
    public void deleteRecord(long id) throws Exception
    {
        ProxyAppServer.getInstance().getBillingMgr().genericDelete(id, TurnoverForecastHeader.class);
    }

    /**
     * Dummy method. No data entry dialog is used for this table.
     * @return null
     */
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        // Returning null means no data entry dialog is opened for rows; forecasts are created only
        // through Generate.
        return null;
    }

    /**
     * @return ITableModel The table model.
     */
    @Override
    protected IABSTableModel initTableModel()
    {
        return new MaintainTurnoverForecastDataTableModel();
    }

    /**
     * @return TableColumnModel The column model containing the appropriate TableColumn for the fields that are returned to this form.
     */
   @Override
   protected TableColumnModel initTableColumnModel()
   {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // The column widths are given in the same order as the model's five columns, 0 to 4.
        tcm.addColumn(new TableColumn(0,120));
        tcm.addColumn(new TableColumn(1,50));
        tcm.addColumn(new TableColumn(2,50));
        tcm.addColumn(new TableColumn(3,75));
        tcm.addColumn(new TableColumn(4,150));
        return tcm;
    }


    /**
    * Creates a panel that contains a date field to enter the date from which the list will be displayed.
    */
    @Override
    protected void createHeaderPanel()
    {
        // The superclass constructor calls this before field initializers run, so res may still be
        // null here.
        if(res == null) res = ABSResourceBundle.getBundle("MaintainTurnoverForecastData_Res");
        headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        lblDateFrom = new JLabel();
        lblDateFrom.setText(res.getString("lblDateFrom"));
        dfDateFrom = new JABSDateField();
        // The from date is required. actionRefreshGrid still clears the grid if the date is empty.
        dfDateFrom.setNotNull(true);
        lblDateFrom.setLabelFor(dfDateFrom);

        dfDateFrom.addDateChangeListener(new DateChangeListener()
        {
            @Override
            public void dateChanged(DateChangeEvent e)
            {
                // Every change to the date reloads the grid with the new from date.
                populate(dfDateFrom.getSQLDate());
            }
        });
        headerPanel.add(lblDateFrom);
        headerPanel.add(dfDateFrom);
        java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
        // The default date is set after the listener is attached, so this first setDate already
        // triggers a load of the last 3 months.
        dfDateFrom.setDate(ABSUtil.getDatePlusMonths(currentDate, -3));
    }

    /**
     * Creates the buttons <STRONG>Generate</STRONG>.<BR>
     * <STRONG>Generate:</STRONG> Triggers the display of GenerateTurnoverForecastForm dialog.
     */
    @Override
    protected ArrayList getButtonsToolBarSpecial()
    {
        ArrayList listToolBar = new ArrayList();
        // The bundle is reloaded unconditionally because this can also run during superclass
        // construction, before res is initialized.
        res = ABSResourceBundle.getBundle("MaintainTurnoverForecastData_Res");
        btnGenerate = new JABSButton(true);
        btnGenerate.setText(res.getString("lblGenerate"));
        btnGenerate.setToolTipText(res.getString("titleGenerate"));
        btnGenerate.setTABTraverseable(false);
        btnGenerate.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
        btnGenerate.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                actionGenerate();
            }
        });
        listToolBar.add(btnGenerate);
        return listToolBar;
    }

    @Override
    public ArrayList getHeaderForPrint()
    {
        java.util.Date dateFrom = dfDateFrom.getSQLDate();

        ArrayList list = new ArrayList();
        list.add( new ABSPrintGridHeaderRow(res.getString("lblDateFrom"), dateFrom));
        return list;
    }

    public void populate(java.util.Date dateFrom)
    {
        SelectionCriteria sc = new SelectionCriteria();
        // Condition codes 4 and 9 are kept the same as in getCollection so both load paths filter
        // the same way.
        sc.addCondition("date",
                        4,
                        dateFrom,
                        9);
        sc.addCondition("invoiceBU", 1, ABSSettings.getCurrentBusinessUnit().getID(), 9);
        populate(sc);
    }
    
    @Override
    public void actionRefreshGrid()
    {
        // With no from date the grid is emptied instead of running a query without a date.
        if(dfDateFrom.getDate() == null)
            tableModel.removeAllRows();
        else
            super.actionRefreshGrid();
        actionsAfterRefresh();
    }

    @Override
    protected void actionsAfterDelete()
    {
        populate(dfDateFrom.getSQLDate());
    }
    
    /**
    * Open a dialog GenerateTurnoverForecastForm instance.
    */
    public void actionGenerate()
    {
        try
        {
            // Any earlier generate dialog is disposed so only one is open. This table is passed to
            // it as the listener that gets processFinished.
            if(dlgGenerateTurnoverForecast != null)
                dlgGenerateTurnoverForecast.dispose();
            dlgGenerateTurnoverForecast = new GenerateTurnoverForecastForm(this.getParentFrame(), this, "MaintainTurnoverForecastData");
            dlgGenerateTurnoverForecast.setVisible(true);
        }
        catch(Exception e)
        {
            ExceptionHandler.handle(e);
        }
    }

    /**
    * Refresh Turnover Forecast data when the generation finished.
    */
    @Override
    public void processFinished()
    {
        // After generation the list is reloaded with the current from date so new forecasts
        // appear.
        populate(dfDateFrom.getSQLDate());
    }

    /** Dummy method. */
    @Override
    public void processStarted()
    {
    }
}
