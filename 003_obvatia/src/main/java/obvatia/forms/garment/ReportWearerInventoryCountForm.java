/*
 * Collects a delivery date, an optional route range and an optional customer range for the wearer
 * inventory count report, then passes them to a background thread that fills the report parameters
 * and prints or previews the report. initializeMainPanel builds and lays out the controls and
 * applies defaults. The All check boxes turn the range fields off and on, and turning the customer
 * range back on preloads it with the lowest and highest customer numbers from the application
 * server. actionOk validates the input, replaces unused ranges with wide fixed bounds, resolves a
 * language code and starts MyThread. It returns before printing has finished.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportWearerInventoryCountForm extends ABSReportFormSelectionDialog
{

    /**
     * Resource bundle for every label and message. It is assigned only in initializeMainPanel, so
     * that method must have run before the constructor sets the title or any text is read.
     */
    ABSResourceBundle res;

    JABSFaddingLabel lblMiscellaneousSelection;

    private JLabel lblDeliveryDate;
    private JABSDateField dfDeliveryDate;

    private JLabel lblFromRoute;
    private JLabel lblToRoute;
    private JABSNumberTextField txtRouteMin;
    private JABSNumberTextField txtRouteMax;
    private JABSCheckBox cbAllRoutes;

    private JLabel lblFromCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;

    private JABSCheckBox cbPreview;
    private JABSCheckBox cbSelections;

    /**
     * Range bounds filled in by setCustomerSelectionEnabled(true). tempCust only holds the second
     * query result while the two results are compared.
     */
    Customer minCustomer;
    Customer maxCustomer;
    Customer tempCust;

    /**
     * Report template file handed to ReportEngineNew in MyThread.run.
     */
    private static final String reportName = "WearerInventoryCount.rpt";

    public ReportWearerInventoryCountForm(Frame f) throws Exception
    {
        super(f);
        // Reads res, which is null unless initializeMainPanel has already run by this point.
        setTitle(res.getString("Wearer_Inventory_Count"));
    }

     /**
      * Starting state: all routes and all customers, print selections on, preview off. The range
      * fields are disabled directly here rather than through the check box listeners, which handle
      * the user's clicks.
      */
     private void fillDefaults()
     {
         cbAllRoutes.setSelected(true);
         cbAllRoutes.setEnabled(true);
         setRouteSelectionEnabled(false);

         cbAllCustomers.setSelected(true);
         // Passing false clears and disables the customer fields without any server calls.
         setCustomerSelectionEnabled(false);

         cbSelections.setSelected(true);
         cbPreview.setSelected(false);
     }

     private void setRouteSelectionEnabled(boolean enabled)
     {
         txtRouteMin.setEnabled(enabled);
         txtRouteMax.setEnabled(enabled);
     }

     /**
      * Turning the range off clears both search fields before disabling them, so stale customers
      * are not left behind. Turning it on fills them with the widest range found on the server, so
      * the user starts from "everything" and narrows it.
      */
     private void setCustomerSelectionEnabled(boolean enabled)
     {
         if (!enabled)
         {
             srfFromCustomer.clearField();
             srfToCustomer.clearField();
         }

         srfFromCustomer.setEnabled(enabled);
         srfToCustomer.setEnabled(enabled);

         if (enabled)
         {
             try
             {
                 //Warning: Must distinguish IS wearer and is Not Wearer

                 minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true,false,ABSSettings.getCurrentBusinessUnit().getID(),false,null);
                 // The same lookup is made with a different flag combination, and the smaller
                 // customer number of the two results wins. For example, 120 from the first call
                 // and 45 from the second gives 45 as the lower bound.
                 tempCust = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false,false,ABSSettings.getCurrentBusinessUnit().getID(),true,null);

                   if (minCustomer.getNumber() > tempCust.getNumber())
                   {
                       minCustomer = tempCust;
                   }

                   maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true,false,ABSSettings.getCurrentBusinessUnit().getID(),false,null);
                   // This mirrors the minimum lookup: the larger of the two maximum results is
                   // kept. For example, 900 and 1350 give 1350.
                   tempCust = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false,false,ABSSettings.getCurrentBusinessUnit().getID(),true,null);

                   if(maxCustomer.getNumber() < tempCust.getNumber())
                   {
                       maxCustomer = tempCust;
                   }


                   srfFromCustomer.setPersistentObject(minCustomer);
                   srfToCustomer.setPersistentObject(maxCustomer);

             }
             catch (Exception e)
             {
                 // A failed server call or a null result only reaches the handler. Fields that
                 // were already assigned keep their new values, and the search fields stay empty
                 // but enabled.
                 ExceptionHandler.handle(e);
             }
         }
     }

    public void initializeMainPanel() throws Exception
    {
        res = ABSResourceBundle.getBundle("ReportWearerInventoryCountForm_Res");
        lblDeliveryDate = new JLabel();
        lblDeliveryDate.setText(res.getString("lblDeliveryDate"));
        dfDeliveryDate = new JABSDateField();

        lblFromRoute = new JLabel();
        lblFromRoute.setText(res.getString("lblFromRoute_Text"));
        txtRouteMin = new JABSNumberTextField();
        txtRouteMin.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Both route fields are configured alike, so a change to the route input rules must be
        // made to both.
        txtRouteMin.isPositive();
        lblToRoute = new JLabel();
        lblToRoute.setText(res.getString("to"));
        txtRouteMax = new JABSNumberTextField();
        txtRouteMax.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtRouteMax.isPositive();
        cbAllRoutes = new JABSCheckBox();
        cbAllRoutes.setText(res.getString("All"));
        cbAllRoutes.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Checking All empties and locks both route fields. Unchecking only unlocks them
                // and leaves them empty, so actionOk will then ask for both values.
                if( cbAllRoutes.isSelected() )
                {
                    txtRouteMin.clearField();
                    txtRouteMin.setEnabled(false);
                    txtRouteMax.clearField();
                    txtRouteMax.setEnabled(false);
                }
                else
                {
                    txtRouteMin.setEnabled(true);
                    txtRouteMax.setEnabled(true);
                }
            }
        });

        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("From_Customer"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.setNotNull(true);
        // Both customer search fields get the same not-null and business-unit filter settings, so
        // the two ends of the range search the same set of customers.
        srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("to"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setNotNull(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.setFilterForProcessedOrDefaultBU(true);
        linkFromToField(srfFromCustomer, srfToCustomer);
        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("All"));
        cbAllCustomers.addActionListener(new ActionListener()
         {
             public void actionPerformed(ActionEvent e)
             {
                 // The check box state is inverted because a selected All means the explicit range
                 // is off.
                 setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("Preview_Before_Print"));
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("Print_Selections"));

        mainPanel = new ABSGridBagPanel();

        mainPanel.addComponent(lblDeliveryDate, 1, 1);
        mainPanel.addComponent(dfDeliveryDate, 1, 2);
        mainPanel.addComponent(lblFromRoute, 2, 1);
        mainPanel.addComponent(txtRouteMin, 2, 2, 3, 1);
        mainPanel.addComponent(lblToRoute, 2, 5);
        mainPanel.addComponent(txtRouteMax, 2, 6, 3, 1);
        mainPanel.addComponent(cbAllRoutes, 2, 9, 1, 1);
        mainPanel.addComponent(lblFromCustomer, 3, 1);
        mainPanel.addComponent(srfFromCustomer, 3, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, 3, 5);
        mainPanel.addComponent(srfToCustomer, 3, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, 3, 9, 1, 1);
        mainPanel.addFilledComponent(lblMiscellaneousSelection, 4, 1, 9, 1, 2);
        mainPanel.addComponent(cbSelections, 5, 2, 3, 1);
        mainPanel.addComponent(cbPreview, 5, 6, 3, 1);

        // Defaults are applied only after every control exists, because fillDefaults touches the
        // check boxes and the range fields.
        fillDefaults();
    }

    /**
     * Validates in a fixed order: date, then route fields, then customer fields. The first failure
     * shows an error dialog and returns false. On success, the report runs on a separate thread
     * and true is returned at once.
     */
    public boolean actionOk()
    {
        long minRoute = 0;
        // Fallback route bounds used when All routes is selected.
        long maxRoute = 999999;

        Date DeliveryDate;

        if (dfDeliveryDate.getSQLDate() == null)
        {
            JOptionPane.showMessageDialog(this,res.getString("Delivery_Date_should_be"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else
        {
            DeliveryDate = dfDeliveryDate.getSQLDate();
        }

        if (!cbAllRoutes.isSelected())
        {
          // Only emptiness is checked here. The route values are not compared, so a minimum above
          // the maximum passes through to the report.
          if (txtRouteMin.getText().equals(""))
          {
                JOptionPane.showMessageDialog(this,res.getString("msgMinimum_route_should"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
          }
                else
                {
                    minRoute = txtRouteMin.getValue();
                }

          if (txtRouteMax.getText().equals(""))
          {
                JOptionPane.showMessageDialog(this,res.getString("msgMaximum_route_should"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
          }
                else
                {
                    maxRoute = txtRouteMax.getValue();
                }
        }

        long minCustomerNo;
        long maxCustomerNo;

        if (!cbAllCustomers.isSelected())
        {
            if (srfFromCustomer.getSelectedCustomer() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Customer_must"),
                                              res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

            if (srfToCustomer.getSelectedCustomer() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Customer_must"),
                                              res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();

            // A reversed customer range is rejected. Equal numbers are allowed, and select a
            // single customer.
            if(maxCustomerNo < minCustomerNo)
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Customer1"),
                                               res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            // With All customers, 0 to 999999999 stands in for the full customer range, so the
            // report always receives numeric bounds.
            minCustomerNo = 0; //needed for ALL customer-Range
            maxCustomerNo = 999999999;
        }

        final boolean preview = cbPreview.isSelected();
        final boolean selections = cbSelections.isSelected();
        //languageCode:

        Language language = null;
        // The user's own language is used only when it is marked for translated descriptions.
        // Otherwise the plant language of the current business unit is used.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription())
        {
            language = ABSSettings.getCurrentLanguage();
        }
        else
        {
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }

        //to fill language
        try
        {
            // Reloads the language by ID so its code is filled in. If the load fails, the handler
            // is called and the code is read from the object chosen above.
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        }
        String languageCode = language.getCode();

        try
        {
            (new MyThread(DeliveryDate, minRoute, maxRoute,minCustomerNo, maxCustomerNo, preview, selections, languageCode)).start();
            return true;
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * Carries a snapshot of the validated selection into a worker thread, so building and printing
     * the report does not block the dialog.
     */
    private class MyThread extends Thread
    {
        Date DeliveryDate;
        long minRoute;
        long maxRoute;
        long minCustomerNo;
        long maxCustomerNo;

        boolean preview;
        boolean selections;
        String languageCode;

        MyThread(Date DeliveryDate, long minRoute, long maxRoute, long minCustomerNo,long maxCustomerNo, boolean preview, boolean selections,String languageCode)
                throws RemoteException
        {
            // Daemon status means a report still running does not keep the JVM alive on exit.
            setDaemon(true);

            this.DeliveryDate = DeliveryDate;
            this.minRoute = minRoute;
            this.maxRoute = maxRoute;
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.preview = preview;
            this.selections = selections;
            this.languageCode = languageCode;
        }

        public void run()
        {
            try
            {
                // Every parameter is passed as a String. The delivery date becomes its
                // java.sql.Date text form, yyyy-mm-dd, and the day-of-week parameter is derived
                // from that same date.
                ReportEngineNew ren = new ReportEngineNew(reportName);

                ren.setParameter("{?PARAM_DELIVERYDATE}", String.valueOf(DeliveryDate));
                ren.setParameter("{?PARAM_DAYOFWEEK}", String.valueOf(ABSUtil.getABSDayOfWeek(DeliveryDate)));
                ren.setParameter("{?PARAM_FROM_ROUTENR}", String.valueOf(minRoute));
                ren.setParameter("{?PARAM_TO_ROUTENR}", String.valueOf(maxRoute));
                ren.setParameter("{?PARAM_FROM_CUSTNO}", String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_TO_CUSTNO}", String.valueOf(maxCustomerNo));
                // The business unit is read at run time rather than captured, so it reflects the
                // setting when the thread runs.
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
                ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));
                //languageCode:
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));

                // The preview check box decides between sending the report straight to the printer
                // and showing it first. With preview off, it prints directly.
                if (!preview)
                {
                    PrintingEngineManager.getInstance().print(ren);
                }
                else
                {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
            }
            catch (Exception e)
            {
                // Report or printing errors happen on this thread, after actionOk has already
                // returned true, so they only reach the handler.
                ExceptionHandler.handle(e);
            }

        }
    }
}
