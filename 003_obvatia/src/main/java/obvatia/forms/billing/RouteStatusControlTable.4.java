package obvatia.forms.billing;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.delivery.ReportPlantMerchandiseRequirementForm;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionListener;

public class RouteStatusControlTable extends JABSTablePanel implements ABSProcessListener, ListSelectionListener
{
    public transient ABSResourceBundle res;
    boolean settingASCIIOrderForm;
    private JGenerationProgress progressDlg;
    private boolean allNotes;
    ReportPlantMerchandiseRequirementForm plantMerchandiseForm;

    boolean settingScanByRoute;

    boolean hasExtRouteOptimizing;
    
    private int deleteNotVisitedStops; // 0->nothing, 2->ask, 1->do automatically
    
    private int settingDeliveryScanOnRoutePrint; //1 -> yes, 0 -> no
    private int settingActionForBringStops; //0 -> nothing, 1 -> cancel stop, 2 ->delete stop, 3->ask

    public void actionRouteList()
    {

        ArrayList routeControlsToBePrinted = new ArrayList();

        ArrayList routeControls = getSelectedRoutes();
        String listOfRoutes = "";

        Iterator it = routeControls.iterator();
        boolean showMessage = false;
        while (it.hasNext())
        {
            RouteControl rc = (RouteControl) it.next();

            // Once the user has confirmed one route with optimizing status 1, later routes are not
            // asked about again; a No answer aborts the whole action before anything is changed.
            if (!showMessage && hasExtRouteOptimizing)
            {
                if (rc.getOptimizingStatus() == 1)
                {
                    if (0 != JOptionPane.showConfirmDialog(this, res.getString("lblValidStatusOpt"), res.getString("Question"), JOptionPane.YES_NO_OPTION))
                    {
                        return;
                    }
                    showMessage = true;
                }
            }
        }


    	//First remove all routes with stops zero
        it = routeControls.iterator();
        while (it.hasNext())
        {
            RouteControl rc = (RouteControl) it.next();

            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("routeControl", 1, new Long(rc.getID()), 9);
            try
            {
                ArrayList stops = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, Stop.class);
                Iterator it2 = stops.iterator();

            	int nrStopsZero = 0;
                while (it2.hasNext())
                {
                    Stop stop = (Stop)it2.next();
                    
                    if(stop.getStopNumber() == 0)
                    {
                    	nrStopsZero++;
                    }
                }
                
                if(nrStopsZero > 0)
                {
                	int ret = JOptionPane.showConfirmDialog(this,  res.getString("msgStopsWithZero") + " " + nrStopsZero + " " + res.getString("msgStopsWithZero2"), res.getString("Question"), JOptionPane.YES_NO_OPTION);
                			
                	if(ret == JOptionPane.YES_OPTION)
                	{
                		routeControlsToBePrinted.add(rc);
                	}
                	else
                	{
                		listOfRoutes= listOfRoutes.concat(res.getString("msgRouteNumber") + " " + rc.getRoute().getRouteNumber() + " " + res.getString("msgContains") + " " + nrStopsZero + " " + res.getString("NotCreated") + "\n");
                	}
                }	 
                else routeControlsToBePrinted.add(rc);
                
            }
            catch (Exception e)
            {
                // Any failure while loading stops aborts the whole action, so no route is marked
                // printed or printed.
                ExceptionHandler.handle(e);
                return;
            }
        }
        
        it = routeControlsToBePrinted.iterator();

        // With 0 the not-visited stops are left as they are and no server query is made.
        if(deleteNotVisitedStops != 0)
        {
	        ArrayList allStops = new ArrayList();
	        
	        try
	        {
				 while(it.hasNext())
				 {
					RouteControl rc = (RouteControl) it.next();
	
					SelectionCriteria sc = new SelectionCriteria();
					sc.addCondition("routeControl", 1, new Long(rc.getID()), 9);
					// Only stops of route stop type 1 are collected for removal.
					sc.addCondition("routeStopType", 2, new Integer(1), 9);
	
					ArrayList stops = ProxyAppServer.getInstance().getBillingMgr().getAllStops(sc, true, rc.getID(), false);
					allStops.addAll(stops);
				 }
				 
				 if(!allStops.isEmpty())
				 {
					if(deleteNotVisitedStops == 2)
					{
				        int ret = JOptionPane.showConfirmDialog(this,  res.getString("msgStopsNotVisited"), res.getString("Question"), JOptionPane.YES_NO_OPTION);
				        
				        if(ret == JOptionPane.YES_OPTION)
				        {
							ThreadRemoveNotVisitedStops thread = new ThreadRemoveNotVisitedStops(allStops);
						    thread.start();
				            // join blocks this thread until the removal thread ends, so route
				            // lists are printed only after the not-visited stops are gone.
				            thread.join(); // waiting previous process to finish
				        }
					}
					else if (deleteNotVisitedStops == 1 || deleteNotVisitedStops == 3)
					{
						ThreadRemoveNotVisitedStops thread = new ThreadRemoveNotVisitedStops(allStops);
					    thread.start();
			            thread.join(); // waiting previous process to finish

					}
				 }
	        }
	        catch (Exception e)
	        {
	            ExceptionHandler.handle(e);
	            return;
	        }
        
        }
        
        try
        {
        	// With 0 bring stops are not handled; with 3 the server returns the affected stops and
        	// the user picks cancel or delete through J3ButtonDialog.
        	if(settingActionForBringStops != 0)
        	{
        		ArrayList stopList = ProxyAppServer.getInstance().getBillingMgr().cancelBringStopNoDelivery(routeControlsToBePrinted, res.getString("wrgStop"), res.getString("wrgForCustomer"), res.getString("wrgMessage"), settingActionForBringStops);
        		
        		if(settingActionForBringStops == 3 && stopList != null && !stopList.isEmpty())
        		{
        			// Iteration runs over a copy because stopList itself is shrunk inside the
        			// loop.
        			ArrayList temp = (ArrayList)stopList.clone();
        			
        			it = temp.iterator();
        			J3ButtonDialog dlg = null;
        			
        			// The loop condition makes the first pass unconditional (dlg is still null)
        			// and then continues only while stops remain and no button has been chosen, so
        			// the user answers once for the first stop and that answer applies to every
        			// stop still in stopList.
        			while ((it.hasNext() && dlg != null && !dlg.isSelected()) || dlg == null)
        			{
        				Stop stop = (Stop)it.next();
        				
        				if(dlg == null)
        				{
        					dlg = new J3ButtonDialog(getParentFrame());
        				}
						
						dlg.setSize(600,180);
						dlg.setStop(stop);
						dlg.setVisible(true);
						
						// Each stop shown in the dialog is taken out of stopList, so the stop the
						// user decided on is not processed again by the bulk cancel or delete
						// below.
						stopList.remove(stop);
        			}
        			
        			// Option 0 leaves the remaining stops untouched; option 1 cancels them and any
        			// other non-zero option deletes them.
        			if(!stopList.isEmpty() && dlg.getOption() != 0)
        			{
        				ProxyAppServer.getInstance().getBillingMgr().cancelOrDeleteStop(stopList, dlg.getOption() == 1);
        			}
        		}
        	}
        }
        catch(Exception e)
        {
        	// A failure here is reported but does not stop the route lists from being marked and
        	// printed.
        	ExceptionHandler.handle(e);
        }
        

        //update the routeControl objects with routeListPrinted = true
        it = routeControlsToBePrinted.iterator();
        while (it.hasNext())
        {
            RouteControl rc = (RouteControl) it.next();
            // Routes are marked as printed before doPrintRouteList runs, and an update failure for
            // one route does not skip the rest.
            rc.setRouteListPrinted(true);
            try
            {
                ProxyAppServer.getInstance().getBillingMgr().updateRouteControl(rc);
            }
            catch (Exception e)
            {
                ExceptionHandler.handle(e);
            }
        }

        // print the route lists for the routes
        doPrintRouteList(routeControlsToBePrinted);

        // update Links for Out-Standing Straight-Even-ReturnRecords
        // update delivery scans for out-standing driver control

    	linkStraigthEvenReturnRecords(routeControlsToBePrinted);

    	if (settingScanByRoute)
        {
    		// Delivery scans are relinked here only when scanning by route is on and the setting
    		// for scans on route print is 0.
    		if(settingDeliveryScanOnRoutePrint == 0)
    		{
	            try
	            {
	                ProxyAppServer.getInstance().getDeliveryMgr().relinkOutStandingDelScansForAllRoutes(routeControlsToBePrinted);
	            }
	            catch (Exception ex)
	            {
	                ExceptionHandler.handle(ex);
	            }
    		}
        }

        ArrayList routeControlsWithPrintSoil = new ArrayList();

        it = routeControlsToBePrinted.iterator();
        while (it.hasNext())
        {
            RouteControl rc = (RouteControl) it.next();
            if (rc.getRoute().isPrintSoilTicket())
            {
                routeControlsWithPrintSoil.add(rc);
            }
        }

        // The progress dialog is used only as a message box listing the routes that were not
        // printed; it is opened and immediately ended.
        if (listOfRoutes != null && listOfRoutes.length() > 0)
        {
            progressDlg = new JGenerationProgress(res.getString("msgProcessingOfRoutes"), false, false, false);
            progressDlg.setSize(600, 250);
            progressDlg.startProcess();
            progressDlg.setMessage("\n");
            progressDlg.setMessage(res.getString("msgProcessingOfRoutes"));
            progressDlg.setMessage("------------------------------------------------");
            progressDlg.setMessage(listOfRoutes);
            progressDlg.endProcess();
            progressDlg.setVisible(true);
            progressDlg.setAlwaysOnTop(true);
        }

        if (routeControlsWithPrintSoil != null && !routeControlsWithPrintSoil.isEmpty())
        {
            //print soil ticket
            try
            {
                // Soil tickets are printed on a separate thread, so this method returns without
                // waiting for them.
                new CreateSoilTicketThread(routeControlsWithPrintSoil).start();
            }
            catch (Exception e)
            {
                ExceptionHandler.handle(e);
            }
        }

    }


    /**
     * Prints one route list report for all given route controls, then the order forms for routes
     * whose route has print order form set and only if the workstation allows order forms.
     */
    private void doPrintRouteList(ArrayList routeControlsToBePrinted)
    {
        try
        {
            String compName = ProxyAppServer.getInstance().getCompanyShortName();
            
            boolean isBNL = CustomerCode.BNL.getCode().equalsIgnoreCase(compName);
            boolean isNAF = CustomerCode.NAF.getCode().equalsIgnoreCase(compName);
            boolean isLST = CustomerCode.LST.getCode().equalsIgnoreCase(compName);

            String plantCode = ABSSettings.getCurrentBusinessUnit().getPlant().getCode();

            boolean isEDE_BNL = false;
            // Plant code "161" together with company BNL selects the EDE layout of the route list
            // report.
            if (plantCode.equals("161") && isBNL)
            {
                isEDE_BNL = true;
            }

            Language language = null;
            if (ABSSettings.getCurrentLanguage().isTranslateDescription())
            {
                language = (Language) ABSSettings.getCurrentLanguage();
            }
            else
            {
                language = (Language) ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            }

            // The language is reloaded from the server by ID before its code is read for the
            // report parameters.
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);

            ReportEngineNew ren = null;

            if (isEDE_BNL)
            {
                ren = new ReportEngineNew("RouteList.EDE.rpt");
            }
            else
            {
                ren = new ReportEngineNew("RouteList.rpt");
            }

            ArrayList parameters = new ArrayList();
            ReportParam rp = null;

            Iterator ite = null;
            boolean atLeastOne = false;

            // get here all routes for which the orderforms have to be printed
            ArrayList routeControlsForOrderForm = new ArrayList();

            ite = routeControlsToBePrinted.iterator();
            while (ite.hasNext())
            {
                RouteControl rc = (RouteControl) ite.next();
                rp = new ReportParam(rc.getID());
                parameters.add(rp);
                atLeastOne = true;
                if (rc.getRoute().getPrintOrderForm() != 0)
                {
                    routeControlsForOrderForm.add(rc);
                }
            }

            // With an empty list no report parameters are created and no route list is printed,
            // but the order form part still runs and returns at once because no routes were
            // collected.
            if (atLeastOne)
            {
                long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
                ren.setParameter("{?PARAM_PRINT_ALL_DELNOTES}", String.valueOf(allNotes));

                if (isLST)
                {
                    // For LST a single route uses mode 2 and several routes mode 0, both with
                    // false for the flag that non-LST companies print with true.
                    if (routeControlsToBePrinted.size() == 1)
                    {
                        PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 2, "RouteStatusControl", false, ren.getNoOfCopies(), (Workstation) ABSSettings.getWorkstationSettings());
                    }
                    else
                    {
                        PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 0, "RouteStatusControl", false, ren.getNoOfCopies(), (Workstation) ABSSettings.getWorkstationSettings());
                    }
                }
                else
                {
                    PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 0, "RouteStatusControl", true, ren.getNoOfCopies(), (Workstation) ABSSettings.getWorkstationSettings());
                }
            }

            // print orderform(s)
            Workstation ws = ABSSettings.getWorkstationSettings();
            
            if (routeControlsForOrderForm.isEmpty() || (ws.getPrintOrderForm() == 0))
            {
                return;
            }
            
            // one ASCII order form for all customers of all routes at the same time
            if (settingASCIIOrderForm)
            {
                ProxyAppServer.getInstance().getCustomerMgr().printASCIIOrderForm(routeControlsForOrderForm);
                return;
            }
            else if (!isNAF)
            {
                ite = routeControlsForOrderForm.iterator();

                ArrayList customers = new ArrayList();
                RouteControl rc2 = null;
                rp = null;
                parameters = new ArrayList();

                // k numbers the report parameters across all routes, so with two routes of 3 and 2
                // customers the parameters are numbered 1 to 5.
                int k = 1; // parameternumber
                atLeastOne = false;

                // Fill parameter(s) for orederform report
                while (ite.hasNext())
                {
                    rc2 = (RouteControl) ite.next();

                    ArrayList customersForThisRC = null;
                    customersForThisRC = ProxyAppServer.getInstance().getCustomerMgr().getCustomersToPrintOrderForm(rc2);
                    customers.addAll(customersForThisRC); // collect all customers
                    // for Languagecode

                    rp = null;

                    Iterator it = customersForThisRC.iterator();
                    while (it.hasNext())
                    {
                        Customer c = (Customer) it.next();

                        long id = c.getID();
                        rp = new ReportParam(id, k++);
                        rp.setDateValue1(rc2.getDrivingDate());
                        rp.setNumber1Value(c.getTdcCode());
                        rp.setNumber2Value(rc2.getRoute().getID());
                        rp.setNumber4Value(c.getIlnNumber());
                        rp.setStringValue2(c.getExtraname1());
                        rp.setNumber5Value(ABSSettings.getCurrentBusinessUnit().getID());
                        parameters.add(rp);
                        atLeastOne = true;
                    }
                }// while...(for RouteControl)

                String lang2 = null;
                // Only when exactly one customer is printed is that customer's language used;
                // otherwise, or when its lookup fails or returns null, the report uses the
                // language chosen above.
                if (customers != null && customers.size() == 1)
                {
                    Customer cu = (Customer) customers.get(0);
                    long idOneCust = cu.getID();
                    try
                    {
                        Language oneLang = ProxyAppServer.getInstance().getCustomerMgr().getLanguageForCustomer(idOneCust);
                        if (oneLang != null)
                        {
                            lang2 = oneLang.getCode();
                        }
                    }
                    catch (Exception ex)
                    {
                        ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
                    }

                }
                if (lang2 == null)
                {
                    lang2 = language.getCode();
                }

                if (atLeastOne) // Print Orderform OrderForm.rpt
                {
                    ren = new ReportEngineNew("OrderForm.rpt");

                    long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);

                    ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

                    // setting printing orderform
                    Plant plant = (Plant) ABSSettings.getCurrentBusinessUnit().getPlant();

                    // Null street, phone and fax are replaced by empty strings on the plant object
                    // itself, so the report never receives null for these.
                    if (plant.getAddress().getStreet() == null)
                    {
                        plant.getAddress().setStreet("");
                    }

                    if (plant.getPhoneNo() == null)
                    {
                        plant.setPhoneNo("");
                    }

                    if (plant.getFaxNo() == null)
                    {
                        plant.setFaxNo("");
                    }

                    ren.setParameter("{?PARAM_PLANT}", plant.getName());
                    ren.setParameter("{?PARAM_PLANT_CITY}", plant.getAddress().getCity());

                    ren.setParameter("{?PARAM_PLANT_ZIPCODE}", plant.getAddress().getZipCode());
                    ren.setParameter("{?PARAM_PLANT_STATE}", plant.getAddress().getState());

                    String hlpStr = "";
                    if (plant.getAddress().getStreet() != null)
                    {
                        hlpStr = plant.getAddress().getStreet();
                    }
                    ren.setParameter("{?PARAM_PLANT_ADDRESS}", hlpStr);

                    hlpStr = "";
                    if (plant.getPhoneNo() != null)
                    {
                        hlpStr = plant.getPhoneNo();
                    }
                    ren.setParameter("{?PARAM_PLANT_PHONE}", hlpStr);

                    hlpStr = "";
                    if (plant.getFaxNo() != null)
                    {
                        hlpStr = plant.getFaxNo();
                    }
                    ren.setParameter("{?PARAM_PLANT_FAX}", hlpStr);

                    // Department and distribution point ranges 0 to 999999 with distribution point
                    // ID -1 pass every customer through these report filters.
                    ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(0));
                    ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(999999));
                    ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}", String.valueOf(0));
                    ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}", String.valueOf(999999));
                    ren.setParameter("{?PARAM_PAGE_PER_DEPARTMENT}", String.valueOf(false));
                    ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(lang2));
                    ren.setParameter("{?PARAM_DISTRIBUTIONPOINT_ID}", String.valueOf(-1));
                    ren.setParameter("{?PARAM_PRINTDELIVERYDATE}", String.valueOf(true));

                    PrintingEngineManager.getInstance().doPrintConfigured(ren, "OrderForm.rpt", 0, "RouteStatusControl", false, ren.getNoOfCopies(), ws);
                }
            }
            else // Only for NAF special format for orderform
            {
                // For NAF the report engine is used only to resolve the configured printer name;
                // the order form itself is produced on the server.
                ren = new ReportEngineNew("OrderForm.rpt");

                PrintingEngineManager.getInstance().setPrintConfiguration(ren, ren.getReportFileName(), ws);
                String printerLocation = ren.getPrinterName();

                try
                {
                    ProxyAppServer.getInstance().getCustomerMgr().printXMLOrderForm(routeControlsForOrderForm, printerLocation);
                }
                catch (ServerArchipelException e)
                {
                    JOptionPane.showMessageDialog(this, e.getMessage(), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure in printing is shown in a dialog; the caller continues with linking and
            // scan updates regardless.
            ExceptionHandler.handleWithDialog(e, res.getString("Error"));
        }
    }


    public void actionMerchRequirementReport()
    {
        // Only one merchandise requirement form is kept open; an earlier one is cancelled and
        // disposed before a new one is created.
        if (plantMerchandiseForm != null)
        {
            plantMerchandiseForm.actionCancel();
            plantMerchandiseForm.dispose();
        }

        try
        {
            RouteControl rc = (RouteControl) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
            // Today's date is the fallback when no route control is returned for the selected row.
            java.sql.Date date = new java.sql.Date(System.currentTimeMillis()); // now
            if (rc != null)
            {
                date = rc.getDrivingDate();
            }

            plantMerchandiseForm = new ReportPlantMerchandiseRequirementForm(getParentFrame(), date);
            plantMerchandiseForm.setVisible(true);

        }
        catch (Exception e)
        {
            ExceptionHandler.handleWithDialog(e, res.getString("Error"));
        }

    }

}
