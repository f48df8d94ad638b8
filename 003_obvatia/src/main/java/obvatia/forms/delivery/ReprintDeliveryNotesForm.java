/*
 * Dialog that collects criteria for reprinting delivery notes and runs the reprint on a background
 * thread. A four-option radio group decides, through MyRBChangeListener, which range fields are
 * active. The set...Enabled methods and the check...Selection listeners cascade, so a finer level
 * (routes under depots, departments and distribution points under customers) opens only when both
 * ends of the coarser range hold the same item. actionOk turns the fields into min/max bounds,
 * putting wide defaults in place of empty fields, and hands them to MyThread. MyThread calls the
 * server's delivery manager, groups the returned packing notes by delivery note layout and prints
 * them while a progress window follows the server callback.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.PlantDepartment;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.LanguageComboBox;
import obvatia.forms.plant.DepotComboBox;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Form for reprinting delivery notes.
 * User can choose between 4 selection options: <br>
 * 1) Date only (all routes)
 * 2) Route and depot
 * 3) Customer
 * 4) Note Number
 * and can choose for selection criteria (depending on
 * chosen selection option).
 */

public class ReprintDeliveryNotesForm extends ABSReportFormSelectionDialog {

     /**
      * Resource bundle for every label and message. It is assigned in initializeMainPanel and read
      * by the constructor, SelectionOnRBBtnGroup and MyThread, so it has to be set before any of
      * them runs.
      */
     ABSResourceBundle res;
     private JLabel lblSelectionOn;
     private ABSRBBtnGroup btnGroupSelectionOn;
     private JLabel lblDeliveryDate;
     private JABSDateField dfDeliveryDate;
     private JABSRedisplayDate txtRedisplayDeliveryDate;
     private JLabel lblMaxDeliveryDate;
     private JABSDateField dfMaxDeliveryDate;
     private JABSRedisplayDate txtRedisplayMaxDeliveryDate;
     private JABSFaddingLabel lblDepotSelection;
     private JLabel lblFromDepot;
     private DepotComboBox cmbFromDepot;
     private JLabel lblToDepot;
     private DepotComboBox cmbToDepot;
     private JLabel lblFromRoute;
     private RouteComboBox cmbFromRoute;
     private JLabel lblToRoute;
     private RouteComboBox cmbToRoute;
     private JABSFaddingLabel lblCustomerSelection;
     private JLabel lblFromCustomer;
     private JABSCustomerSearchField srfFromCustomer;
     private JLabel lblToCustomer;
     private JABSCustomerSearchField srfToCustomer;
     private JLabel lblFromDepartment;
     private DepartmentComboBox cmbFromDepartment;
     private JLabel lblToDepartment;
     private DepartmentComboBox cmbToDepartment;
     private JLabel lblFromDistributionPoint;
     private DistributionPointComboBox cmbFromDistributionPoint;
     private JLabel lblToDistributionPoint;
     private DistributionPointComboBox cmbToDistributionPoint;

     private JABSFaddingLabel lblNoteNumber;
     private JLabel lblFromNoteNumber;
     private JABSDeliveryNoteSearchField txtFromNoteNumber;
     private JLabel lblToNoteNumber;
     private JABSDeliveryNoteSearchField txtToNoteNumber;
     private JABSFaddingLabel lblMiscellaneous;
     private JLabel lblFromPlantDepartment;
     private PlantDepartmentComboBox cmbFromPlantDepartment;
     private JLabel lblToPlantDepartment;
     private PlantDepartmentComboBox cmbToPlantDepartment;
     private JABSCheckBox cbCustomerLanguage;
     private LanguageComboBox cmbLanguage;
     private JABSCheckBox cbMentionReprint;

     // Days of whole system
     private ArrayList days;
     /**
      * Lowest and highest customer of the current business unit. Both are reloaded from the server
      * each time customer selection is enabled and serve as the default customer range.
      */
     Customer minCustomer;
     Customer maxCustomer;
     /**
      * Shared with MyThread: each MyThread constructor stores and starts its callback thread here,
      * and that thread's run later waits on it through forSynchronize before it reports results.
      */
     private CallbackThread callbackThread;
    /**
     *
     * @param f Frame
     */
    public ReprintDeliveryNotesForm(Frame f) throws Exception {

        // The components used below (dfDeliveryDate, the route and depot boxes) must already exist
        // here; initializeMainPanel is what creates them.
        super(f);

        // Set the title of this dialog
        //
        setTitle(res.getString("titleReprint_Delivery"));
        // get the days       
        try {
           // All Day records are loaded once for the dialog, and repopulateRoutes matches the
           // delivery date against them. If loading fails, days stays null and repopulateRoutes
           // returns without filling any route box.
           days = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Day.class);         
        }
        catch (Exception e) {  
            
            ExceptionHandler.handle(e);
        }       
        
        // the defaults (today's delivery date), then the routes of its day
        fillDefaults();
        // Routes are loaded again now that days is known, because any call made while the panel
        // was being built found no days and returned early.
        repopulateRoutes();    
        getDialogName();
    }


    /**
     * This methos resets all the components to
     * their defaults
     */
    private void fillDefaults() {
            // Setting the date also fires the date change listener added in initializeMainPanel,
            // which calls repopulateRoutes for the new weekday.
            dfDeliveryDate.setDate(new Date(System.currentTimeMillis()));

    }
    
    /**
     * Routes are only offered when a single depot is chosen. Enabling them hides the maximum
     * delivery date, so the reprint covers one date. Disabling them clears the routes and shows
     * the maximum date again, so a date range can be given instead.
     */
    private void setRouteSelectionEnabled(boolean enabled) {
        // This guard returns early when the route boxes do not exist yet. That happens when depot
        // listeners fire during initializeMainPanel, before cmbFromRoute is created.
        if(cmbFromRoute == null)
            return;
        cmbFromRoute.setEnabled(enabled);
        cmbToRoute.setEnabled(enabled);
        
        if(!enabled) {
            // A cleared route makes actionOk send -1 as the route bound.
            cmbFromRoute.setSelectedItem(null);
            cmbToRoute.setSelectedItem(null);
            lblMaxDeliveryDate.setVisible(true);
            dfMaxDeliveryDate.setVisible(true);          
            txtRedisplayMaxDeliveryDate.setVisible(true);
            
        }
        
         if(enabled) {
             
            
            // Hidden date fields make actionOk send a null maximum date, because it reads
            // dfMaxDeliveryDate only while it is visible.
            lblMaxDeliveryDate.setVisible(false);
            dfMaxDeliveryDate.setVisible(false);
            
                   
            txtRedisplayMaxDeliveryDate.setVisible(false);
            
            
            // Routes are refilled for the current date and depot. repopulateRoutes only refreshes
            // boxes that are enabled, so it must run after the setEnabled calls above.
            repopulateRoutes();
                
             }
        
    }
    
    /**
     * Enabling preselects the full depot range (first to last). Disabling also switches routes off
     * and clears both depots, which makes actionOk fall back to its default depot codes.
     */
    private void setDepotSelectionEnabled(boolean enabled) {
        cmbFromDepot.setEnabled(enabled);
        cmbToDepot.setEnabled(enabled);        
        
        if(!enabled) {
            setRouteSelectionEnabled(false);
            cmbFromDepot.setSelectedItem(null);
            cmbToDepot.setSelectedItem(null);
        }
        else {
            // Changing the selection fires checkDepotSelection through the action listeners. With
            // one depot, index 0 and size-1 = 0 pick the same depot and routes open. With three
            // depots, indexes 0 and 2 differ and routes stay off.
            cmbFromDepot.setSelectedIndex(0);
            cmbToDepot.setSelectedIndex(cmbToDepot.getModel().getSize()-1);
            
            // When no depots exist at all, routes are enabled anyway, so route selection is not
            // blocked by an empty depot list.
            if((cmbFromDepot.getModel().getSize() == 0) && 
               (cmbToDepot.getModel().getSize()) == 0) {
                setRouteSelectionEnabled(true);
            }
            
                      
        }
        
    }
    
     /**
      * This is called from checkCustomerSelection, only when both customer ends hold the same
      * customer, so the departments are loaded for the from-customer. Disabling clears both ends
      * and switches distribution points off as well.
      */
     private void setDepartmentSelectionEnabled(boolean enabled) {
        cmbFromDepartment.setEnabled(enabled);
        cmbToDepartment.setEnabled(enabled);        
        
        if(!enabled) {
            cmbFromDepartment.setSelectedItem(null);
            cmbToDepartment.setSelectedItem(null);
            setDistributionPointSelectionEnabled(false);
        }
        if(enabled) {
            // The from-customer must be non-null here; its ID decides which departments both boxes
            // list.
            cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(),true);
            cmbFromDepartment.setSelectedIndex(0);
            cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(),true);
            // The last index is taken from cmbFromDepartment's size. Both boxes were just
            // refreshed for the same customer, so their sizes match, and the default range spans
            // every department.
            cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);                      
        }
        
    }
     /**
      * This works like the department level one step down. Both boxes are filled with the
      * distribution points of the from-department, and the full range is preselected when enabled.
      */
     private void setDistributionPointSelectionEnabled(boolean enabled) {
        cmbFromDistributionPoint.setEnabled(enabled);
        cmbToDistributionPoint.setEnabled(enabled);        
        
        if(!enabled) {
            cmbFromDistributionPoint.setSelectedItem(null);
            cmbToDistributionPoint.setSelectedItem(null);
            
        }
        if(enabled) {
            // A department must be selected at this point. checkDepartmentSelection only enables
            // this level after both department ends are found non-null and equal.
            cmbFromDistributionPoint.refresh(((Department)cmbFromDepartment.getSelectedItem()).getID());
            cmbFromDistributionPoint.setSelectedIndex(0);
            cmbToDistributionPoint.refresh(((Department)cmbFromDepartment.getSelectedItem()).getID());
            cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize()-1);                      
        }
        
    }
    /**
     * Disabling clears both customers and directly disables and clears the department and
     * distribution point boxes. Enabling asks the server for the business unit's first and last
     * customer and sets them as the default range.
     */
    private void setCustomerSelectionEnabled(boolean enabled) {
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);        
        
        if(!enabled) {
            // A cleared customer makes actionOk send -1 for that bound.
            srfFromCustomer.setPersistentObject(null);
            srfToCustomer.setPersistentObject(null);
            cmbFromDepartment.setEnabled(enabled);
            cmbToDepartment.setEnabled(enabled);
            cmbFromDistributionPoint.setEnabled(enabled);
            cmbToDistributionPoint.setEnabled(enabled);
            cmbFromDepartment.setSelectedItem(null);
            cmbToDepartment.setSelectedItem(null);
            cmbFromDistributionPoint.setSelectedItem(null);
            cmbToDistributionPoint.setSelectedItem(null);
        }
        else {
            try {
                // The customer manager is asked for the min and max customer of the current
                // business unit. If either call fails, the exception is handled and the customer
                // fields keep what they held before.
                minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), false, null);
                maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), false, null);    
                srfFromCustomer.setPersistentObject(minCustomer);
                srfToCustomer.setPersistentObject(maxCustomer);
                // The check is called explicitly after setting the range. When the min and max
                // customer are the same, this opens department selection; otherwise departments
                // stay off.
                checkCustomerSelection();           
            }
            catch (Exception e) { 
                ExceptionHandler.handle(e);
            }                       
                        
        }
        
    }
    /**
     * Builds every component, wires the listeners that drive the enable cascade, lays everything
     * out on a grid panel and finally applies the starting option and ranges. It must assign res
     * first, because every label text below comes from that bundle.
     */
    public void initializeMainPanel() throws Exception {
    	
    	res= ABSResourceBundle.getBundle("ReprintDeliveryNotes_Res"); //NOI18N

    	lblSelectionOn=new JLabel();
        lblSelectionOn.setText(res.getString("lblSelectionOn_Text"));

        btnGroupSelectionOn=new SelectionOnRBBtnGroup().createABSRBBtnGroup();
        btnGroupSelectionOn.addPropertyChangeListener(new MyRBChangeListener());

        lblDeliveryDate = new JLabel();
        lblDeliveryDate.setText(res.getString("lblDeliveryDate_Text"));

     
          dfDeliveryDate = new JABSDateField();
          // Each change of the delivery date may change the weekday, and the routes listed depend
          // on the weekday.
          dfDeliveryDate.addDateChangeListener(new DateChangeListener() {
            public void dateChanged(DateChangeEvent e) {
                repopulateRoutes();
            }
          });
          
          txtRedisplayDeliveryDate = new JABSRedisplayDate();
          txtRedisplayDeliveryDate.setRedisplayFor(dfDeliveryDate);


        lblMaxDeliveryDate = new JLabel();
        lblMaxDeliveryDate.setText(res.getString("lblMaxDeliveryDate_Text"));

      
          dfMaxDeliveryDate = new JABSDateField();
          txtRedisplayMaxDeliveryDate = new JABSRedisplayDate();
          txtRedisplayMaxDeliveryDate.setRedisplayFor(dfMaxDeliveryDate);
          linkFromToField(dfDeliveryDate,dfMaxDeliveryDate);


     
        lblDepotSelection = new JABSFaddingLabel();
        lblDepotSelection.setText(res.getString("lblDepotSelection_Text"));

        lblFromDepot = new JLabel();
        lblFromDepot.setText(res.getString("lblFromDepot_Text"));

        
        cmbFromDepot = DepotComboBox.createComboBox();
        // Each depot change checks whether both ends now hold the same depot, which decides if
        // routes can be chosen.
        cmbFromDepot.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {              
                  checkDepotSelection();
              }
        });


        cmbFromDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

         lblToDepot = new JLabel();
        lblToDepot.setText(res.getString("lblMaxDeliveryDate_Text"));

      
         cmbToDepot = DepotComboBox.createComboBox();
        cmbToDepot.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 checkDepotSelection();
              }
        });


        cmbToDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Both depot boxes list the depots of the current business unit's plant.
        cmbFromDepot.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        cmbToDepot.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());

        linkFromToField(cmbFromDepot, cmbToDepot);


        lblFromRoute = new JLabel();
        lblFromRoute.setText(res.getString("lblFromRoute_Text"));

      
        cmbFromRoute = RouteComboBox.createComboBox();

        cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToRoute = new JLabel();
        lblToRoute.setText(res.getString("lblMaxDeliveryDate_Text"));

       
        cmbToRoute = RouteComboBox.createComboBox();

        cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromRoute, cmbToRoute);


        lblCustomerSelection = new JABSFaddingLabel();
        lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));

        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));

     
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setFilterForProcessedBU(true);
        srfFromCustomer.setFilterForActive(true);

        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // When either customer end changes, checkCustomerSelection re-evaluates whether
        // departments can be chosen.
        srfFromCustomer.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                  checkCustomerSelection();
              }
        });

        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblMaxDeliveryDate_Text"));

  
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setFilterForProcessedBU(true);
        srfToCustomer.setFilterForActive(true);

        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 checkCustomerSelection();
              }
        });

        linkFromToField(srfFromCustomer, srfToCustomer);


        lblFromDepartment = new JLabel();
        lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));

      
        cmbFromDepartment = DepartmentComboBox.createComboBox();

        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // When either department end changes, checkDepartmentSelection re-evaluates whether
        // distribution points can be chosen.
        cmbFromDepartment.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 checkDepartmentSelection();
              }
        });

        lblToDepartment = new JLabel();
        lblToDepartment.setText(res.getString("lblMaxDeliveryDate_Text"));

     
        cmbToDepartment = DepartmentComboBox.createComboBox();

        cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToDepartment.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                  checkDepartmentSelection();
              }
        });

        linkFromToField(cmbFromDepartment, cmbToDepartment);

        
        lblFromDistributionPoint = new JLabel();
        lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));

        
        cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();

        cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);    

         lblToDistributionPoint = new JLabel();
        lblToDistributionPoint.setText(res.getString("lblMaxDeliveryDate_Text"));

      
        cmbToDistributionPoint = DistributionPointComboBox.createComboBox();

        cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);    

        linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);

        
        lblNoteNumber = new JABSFaddingLabel();
        lblNoteNumber.setText(res.getString("lblNoteNumber_Text"));

        lblFromNoteNumber = new JLabel();
        lblFromNoteNumber.setText(res.getString("lblFromNoteNumber_Text"));

   
        txtFromNoteNumber = new JABSDeliveryNoteSearchField();
        txtFromNoteNumber.setNotNull(true);

        txtFromNoteNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtFromNoteNumber.setNoOfChars(22);
        txtFromNoteNumber.setFilterForPackingNotes(false);
        txtFromNoteNumber.setFilterForPackingDepartment(false);
        txtFromNoteNumber.setFilterForDates(false);
        // Both note fields carry the same filter settings, so either end offers the same set of
        // notes.
        txtFromNoteNumber.setFilterForBusinessUnit(true);
        txtFromNoteNumber.setFilterForOutStandingNotes(false);
        txtFromNoteNumber.setFilterForPrintedNotes(true);
        lblToNoteNumber = new JLabel();
        lblToNoteNumber.setText(res.getString("lblMaxDeliveryDate_Text"));

      
         txtToNoteNumber = new JABSDeliveryNoteSearchField();
         txtToNoteNumber.setNotNull(true);

        txtToNoteNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtToNoteNumber.setNoOfChars(22);
        txtToNoteNumber.setFilterForPackingNotes(false);
        txtToNoteNumber.setFilterForPackingDepartment(false);
        txtToNoteNumber.setFilterForDates(false);
        txtToNoteNumber.setFilterForBusinessUnit(true);
        txtToNoteNumber.setFilterForOutStandingNotes(false);
        txtToNoteNumber.setFilterForPrintedNotes(true);

        linkFromToField(txtFromNoteNumber, txtToNoteNumber);


        lblMiscellaneous = new JABSFaddingLabel();
        lblMiscellaneous.setText(res.getString("lblMiscellaneous_Text"));

        lblFromPlantDepartment = new JLabel();
        lblFromPlantDepartment.setText(res.getString("lblFromPlantDepartment_Text"));

       
         cmbFromPlantDepartment = PlantDepartmentComboBox.createComboBox();

        cmbFromPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);


        lblToPlantDepartment = new JLabel();
        lblToPlantDepartment.setText(res.getString("lblMaxDeliveryDate_Text"));

     
        cmbToPlantDepartment = PlantDepartmentComboBox.createComboBox();

        cmbToPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromPlantDepartment, cmbToPlantDepartment);


        cbMentionReprint = new JABSCheckBox();
        cbMentionReprint.setSelected(false);
        cbMentionReprint.setText(res.getString("cbMentionReprint_Text"));

        cbCustomerLanguage = new JABSCheckBox();
        cbCustomerLanguage.setText(res.getString("cbCustomerLanguage_Text"));
        // Checking the box enables the language box, makes it required and preselects a language.
        // The user's language is used when its descriptions are translated; otherwise the plant's
        // language is used. Unchecking empties and disables the box.
        cbCustomerLanguage.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                
                 if(cbCustomerLanguage.isSelected()) {
                    cmbLanguage.setEnabled(true);
                    cmbLanguage.setNotNull(true);
                     
                    cmbLanguage.refresh(new SelectionCriteria());
                    if(ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                        cmbLanguage.setSelectedItem(ABSSettings.getCurrentLanguage());
                        
                    }
                    else
                          
                        cmbLanguage.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage());
                    
                }
                 else{
                    cmbLanguage.setNotNull(false);
                    cmbLanguage.setSelectedItem(null);
                    cmbLanguage.setEnabled(false);
                 }               
             
            }
         });
        // The language box is created after the listener above. That listener only runs on a
        // click, so cmbLanguage exists by the time it is used.
        cmbLanguage = LanguageComboBox.createComboBox();
        cmbLanguage.setNotNull(false);
        cmbLanguage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);       
                
        // The four selection options share the top rows. Each criteria group below (date,
        // depot/route, customer, note number, miscellaneous) gets a fading header and a from/to
        // row per level.
        this.mainPanel=new ABSGridBagPanel();

        mainPanel.addComponent(lblSelectionOn,1,1);
        mainPanel.addComponent(btnGroupSelectionOn.getRBButton(1),1,2,2,1);
        mainPanel.addComponent(btnGroupSelectionOn.getRBButton(2),2,2,2,1);
        mainPanel.addComponent(btnGroupSelectionOn.getRBButton(3),1,4,2,1);
        mainPanel.addComponent(btnGroupSelectionOn.getRBButton(4),2,4,2,1);


        mainPanel.addComponent(lblDeliveryDate,4,1);
        mainPanel.addComponent(dfDeliveryDate,4,2,1,1);
        txtRedisplayDeliveryDate.setPreferredSize(ABSGridBagPanel.DIMENSION_140);
        mainPanel.addFilledComponent(txtRedisplayDeliveryDate,4,3,1,1,2);
        mainPanel.addComponent(lblMaxDeliveryDate,4,4);
        mainPanel.addComponent(dfMaxDeliveryDate,4,5,1,1);
        txtRedisplayMaxDeliveryDate.setPreferredSize(ABSGridBagPanel.DIMENSION_140);
        mainPanel.addFilledComponent(txtRedisplayMaxDeliveryDate,4,6,1,1,2);


        mainPanel.addFilledComponent(lblDepotSelection,7,1,6,1,2);
        mainPanel.addComponent(lblFromDepot,8,1);
        mainPanel.addComponent(cmbFromDepot,8,2,2,1);
        mainPanel.addComponent(lblToDepot,8,4);
        mainPanel.addComponent(cmbToDepot,8,5,2,1);
        mainPanel.addComponent(lblFromRoute,9,1);
        mainPanel.addComponent(cmbFromRoute,9,2,2,1);
        mainPanel.addComponent(lblToRoute,9,4);
        mainPanel.addComponent(cmbToRoute,9,5,2,1);


        mainPanel.addFilledComponent(lblCustomerSelection,10,1,6,1,2);
        mainPanel.addComponent(lblFromCustomer,11,1);
        mainPanel.addComponent(srfFromCustomer,11,2,2,1);
        mainPanel.addComponent(lblToCustomer,11,4);
        mainPanel.addComponent(srfToCustomer,11,5,2,1);
        mainPanel.addComponent(lblFromDepartment,12,1);
        mainPanel.addComponent(cmbFromDepartment,12,2,2,1);
        mainPanel.addComponent(lblToDepartment,12,4);
        mainPanel.addComponent(cmbToDepartment,12,5,2,1);
        mainPanel.addComponent(lblFromDistributionPoint,13,1);
        mainPanel.addComponent(cmbFromDistributionPoint,13,2,2,1);
        mainPanel.addComponent(lblToDistributionPoint,13,4);
        mainPanel.addComponent(cmbToDistributionPoint,13,5,2,1);


        mainPanel.addFilledComponent(lblNoteNumber,14,1,6,1,2);
        mainPanel.addComponent(lblFromNoteNumber,15,1);
        mainPanel.addComponent(txtFromNoteNumber,15,2,2,1);
        mainPanel.addComponent(lblToNoteNumber,15,4);
        mainPanel.addComponent(txtToNoteNumber,15,5,2,1);


        mainPanel.addFilledComponent(lblMiscellaneous,16,1,6,1,2);
        mainPanel.addComponent(lblFromPlantDepartment,17,1);
        mainPanel.addComponent(cmbFromPlantDepartment,17,2,2,1);
        mainPanel.addComponent(lblToPlantDepartment,17,4);
        mainPanel.addComponent(cmbToPlantDepartment,17,5,2,1);
        mainPanel.addComponent(cbMentionReprint,18,2,2,1);
        mainPanel.addComponent(cbCustomerLanguage,18,5,2,1);
        mainPanel.addComponent(cmbLanguage,19,5,2,1);

        // The language choice starts off, so actionOk derives the language itself unless the user
        // checks the box.
        cbCustomerLanguage.setSelected(false);
        cmbLanguage.setNotNull(false);
        cmbLanguage.setSelectedItem(null);
        cmbLanguage.setEnabled(false);  
         
        // The starting option comes from the DEFAULT_PACKINGNOTE_SEL setting. Option 1 (date only)
        // is used when the setting is marked as default or cannot be read. The value is expected
        // to be one of 1 to 4 used by SelectionOnRBBtnGroup.
        int value = 1;
        // - is default value used?           
          if(ProxyAppServer.getInstance().isSettingUsedAsDefault("DEFAULT_PACKINGNOTE_SEL")){
                value=1;                    
            }
          else
             try {
                  // A NullPointerException means the setting could not be read, and value keeps 1.
                  value=ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULT_PACKINGNOTE_SEL");
             } catch (NullPointerException e) {
                     // setting not available => keep the default selection
        }                         
        // The listener registered on the group reacts to its selection changes, so the fields are
        // enabled to match the starting option.
        btnGroupSelectionOn.setSelectedValue(value);

        // Plant departments always start at the full range: first entry to last entry of the
        // current plant.
        cmbFromPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        cmbFromPlantDepartment.setSelectedIndex(0);
        cmbToPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        cmbToPlantDepartment.setSelectedIndex(cmbToPlantDepartment.getModel().getSize() - 1);
        // Both note fields start empty, which actionOk accepts only while they are disabled.
        txtFromNoteNumber.setPersistentObject(null);
        txtToNoteNumber.setPersistentObject(null);
    }

     /**
     * Predefined button group with selection options
     */
    private class SelectionOnRBBtnGroup extends ABSRBBtnGroupModel {

        /**
         * Builds four options whose values 1 to 4 match the cases in MyRBChangeListener and the
         * selectionOn value passed to the server.
         */
        SelectionOnRBBtnGroup() {
           optionValues=new int[4];
           optionText=new String[4];

           optionValues[0]=1;
           optionText[0]=res.getString("1Date_only_all_routes");
           optionValues[1]=2;
           optionText[1]=res.getString("2Route_Depot");
           optionValues[2]=3;
           optionText[2]=res.getString("3Customer");
           optionValues[3]=4;
           optionText[3]=res.getString("4Note_Number"); 
           
        }
    }

    /**
     * This listener enables/disables fields
     * depending on the chosen selection option.
     */
    private class MyRBChangeListener implements PropertyChangeListener {

      /**
       * Only events from the option group are handled. Each case switches on exactly one criteria
       * group and switches the others off, and disabling clears their values, so actionOk sends
       * defaults for every group except the chosen one.
       */
      public void propertyChange(PropertyChangeEvent evt) {
         if(evt.getSource()==btnGroupSelectionOn)
               switch (btnGroupSelectionOn.getSelectedValue()) {
                   // Date only: disabling depots also disables routes and shows the maximum date,
                   // so a date range can be given.
                   case 1: setDepotSelectionEnabled(false);
                           setCustomerSelectionEnabled(false);
                           txtFromNoteNumber.setEnabled(false);                     
                           txtToNoteNumber.setEnabled(false);                     
                           break;
                   case 2: setDepotSelectionEnabled(true);
                           setCustomerSelectionEnabled(false);
                           txtFromNoteNumber.setEnabled(false);                     
                           txtToNoteNumber.setEnabled(false);
                           break;
                   case 3: setDepotSelectionEnabled(false);
                           setCustomerSelectionEnabled(true);
                           txtFromNoteNumber.setEnabled(false);                     
                           txtToNoteNumber.setEnabled(false);                     
                           break;
                   case 4: setDepotSelectionEnabled(false);
                           setCustomerSelectionEnabled(false);
                           txtFromNoteNumber.setEnabled(true);                     
                           txtToNoteNumber.setEnabled(true);  
                           // The note fields are emptied whenever note selection is chosen, so
                           // actionOk's check forces both note numbers to be entered.
                           txtFromNoteNumber.setPersistentObject(null);
                           txtToNoteNumber.setPersistentObject(null);
                           break;

               }

      }
    } 


    /**
     * This action method collects the selection criteria and
     * calls the server method to perform the work.
     * @return boolean
     */
    public boolean actionOk() {         

        // Get selection criteria props
        int selectionOn=btnGroupSelectionOn.getSelectedValue();
        // The delivery date is always sent; the maximum date only while its field is shown,
        // meaning routes are not being narrowed.
        Date deliveryDate=dfDeliveryDate.getSQLDate();
        Date maxDeliveryDate=null;

        if (dfMaxDeliveryDate.isVisible())
            maxDeliveryDate=dfMaxDeliveryDate.getSQLDate();

        String minDepotCode;

        // Empty depot ends fall back to " " and "ZZZZZZZZZZZZ", which are sent as the lower and
        // upper depot codes.
        if (cmbFromDepot.getSelectedItem() != null)
           minDepotCode=((Depot) cmbFromDepot.getSelectedItem()).getCode();
        else
           minDepotCode=" ";

        String maxDepotCode;

        if (cmbToDepot.getSelectedItem() != null)
           maxDepotCode=((Depot) cmbToDepot.getSelectedItem()).getCode();
        else
           maxDepotCode="ZZZZZZZZZZZZ"; 


        long minRouteNo; 
        
        // -1 is sent for a route end that has no selection, as happens whenever routes are
        // disabled.
        if (cmbFromRoute.getSelectedItem() != null) {
            minRouteNo=((Route) cmbFromRoute.getSelectedItem()).
                                              getRouteNumber();        
        }
        else
             minRouteNo=-1;

        long maxRouteNo;

        if (cmbToRoute.getSelectedItem() != null) 
           maxRouteNo=((Route) cmbToRoute.getSelectedItem()).getRouteNumber();
         else
           maxRouteNo=-1;

        long minCustomerNo;

        // Customer ends use the customer number, not the ID, and -1 when empty.
        if (srfFromCustomer.getSelectedCustomer() != null)
           minCustomerNo=srfFromCustomer.getSelectedCustomer().getNumber();
        else
           minCustomerNo=-1;

        long maxCustomerNo;

        if (srfToCustomer.getSelectedCustomer() != null)
           maxCustomerNo=srfToCustomer.getSelectedCustomer().getNumber();
        else
           maxCustomerNo=-1;

        long minDepartmentCode;

        // Department bounds default to 0 and 999999 when the boxes are cleared.
        if (cmbFromDepartment.getSelectedItem() != null)
           minDepartmentCode=((Department) cmbFromDepartment.getSelectedItem()).getNumber();
        else
           minDepartmentCode=0;

        long maxDepartmentCode;

        if (cmbToDepartment.getSelectedItem() != null)
           maxDepartmentCode=((Department) cmbToDepartment.getSelectedItem()).getNumber();
        else
           maxDepartmentCode=999999;
           
        long minDistributionPointNo;

        // Distribution point ends fall back to -1, like routes and customers.
        if (cmbFromDistributionPoint.getSelectedItem() != null)
           minDistributionPointNo=((DistributionPoint) cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();
        else
           minDistributionPointNo=-1;

        long maxDistributionPointNo;

        if (cmbToDistributionPoint.getSelectedItem() != null)
           maxDistributionPointNo=((DistributionPoint) cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();
        else
           maxDistributionPointNo=-1;
        
        long minNoteNo;

        // An empty note field is an error only while it is enabled, meaning the note number option
        // is active. The dialog is not confirmed and false is returned.
        if(txtFromNoteNumber.getSelectedNote() == null && txtFromNoteNumber.isEnabled()) {
             JOptionPane.showMessageDialog(this,
                                        res.getString("msgYou_should_enter_a"),
                                        res.getString("msgError"),
                                        JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // With note selection off, both note bounds become 0, so the order check below passes (0 >
        // 0 is false).
        if(txtFromNoteNumber.getSelectedNote() != null)
            minNoteNo = txtFromNoteNumber.getSelectedNote().getNoteNumber();
        else
            minNoteNo = 0;


        long maxNoteNo;

        if(txtToNoteNumber.getSelectedNote() == null && txtToNoteNumber.isEnabled()) {
             JOptionPane.showMessageDialog(this,            		
                                        res.getString("msgYou_should_enter_a1"),
                                        res.getString("msgError"),
                                        JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(txtToNoteNumber.getSelectedNote() != null)
            maxNoteNo = txtToNoteNumber.getSelectedNote().getNoteNumber();
        else
            maxNoteNo = 0;

        // Example: from note 120 and to note 100 gives 120 > 100, so an error is shown and false
        // is returned.
        if (minNoteNo > maxNoteNo) {
            JOptionPane.showMessageDialog(this,
            res.getString("msgMinimum_note_number"),
            res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);

            return false;
        }


        String minPackDepCode;

        // Plant department codes fall back to " " and "ZZZZZZ" when empty, as the depot codes do.
        if (cmbFromPlantDepartment.getSelectedItem() != null)
           minPackDepCode=((PlantDepartment) cmbFromPlantDepartment.getSelectedItem()).getCode();
        else
           minPackDepCode=" ";

        String maxPackDepCode;

        if (cmbToPlantDepartment.getSelectedItem() != null)
           maxPackDepCode=((PlantDepartment) cmbToPlantDepartment.getSelectedItem()).getCode();
        else
           maxPackDepCode="ZZZZZZ";

        boolean mentionReprint=cbMentionReprint.isSelected();
        boolean useCustomerLanguage=cbCustomerLanguage.isSelected();
        String languageCode;        

        // When the language box is checked, it is required, so a language is expected to be
        // selected here.
        if(cbCustomerLanguage.isSelected())
            languageCode=((Language) cmbLanguage.getSelectedItem()).getCode();
        else {
            // Without an explicit choice, the same rule as the checkbox listener applies: the
            // user's language if its descriptions are translated, otherwise the plant's language.
            Language language = null;
            if(ABSSettings.getCurrentLanguage().isTranslateDescription())
                language = ABSSettings.getCurrentLanguage();
            else
                language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            try {
                // The language is reloaded from the server by its ID before its code is read. If
                // the load throws, the exception is ignored and the unreloaded object is used.
                language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
            }
            catch (Exception e) {
                
            }
            languageCode = language.getCode();
        }

        // Collect the progress meter and let the server do it's job
        // in a new thread.
        //
        try
        {
            // The MyThread constructor opens the progress window and starts the callback thread.
            // start() then runs the server call off the event thread, so actionOk returns at once.
            new MyThread(selectionOn, deliveryDate, maxDeliveryDate,
                         minDepotCode, maxDepotCode,
                         minRouteNo, maxRouteNo,
                         minCustomerNo, maxCustomerNo,
                         minDepartmentCode, maxDepartmentCode,
                         minDistributionPointNo, maxDistributionPointNo,
                         minNoteNo, maxNoteNo,
                         minPackDepCode, maxPackDepCode,
                         mentionReprint, useCustomerLanguage,
                         languageCode, getDialogName()).start();
        }
        catch (Exception e) {            
            // A failure while building or starting the thread is reported, and false keeps the
            // dialog from being confirmed.
            ExceptionHandler.handle(e);
            return false;
        }
        return true;
    }

     /**
      * Departments are offered only when both customer ends are set and equal. If either end is
      * empty, nothing changes.
      */
     public void checkCustomerSelection() {
        if(srfFromCustomer.getSelectedCustomer() != null && srfToCustomer.getSelectedCustomer() != null) {
            if(srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()))           
                setDepartmentSelectionEnabled(true);                         
             else
                setDepartmentSelectionEnabled(false);      
        }    
     }
     /**
      * Distribution points are offered only when both department ends are set and equal. If either
      * end is empty, the current state is kept.
      */
     public void checkDepartmentSelection() {
        if(cmbFromDepartment.getSelectedItem() != null && cmbToDepartment.getSelectedItem() != null) {
            if(cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem()))                 
                setDistributionPointSelectionEnabled(true);                         
             else
                setDistributionPointSelectionEnabled(false);      
        }    
     }
    /**
     * Routes are offered only when both depot ends are set and equal; otherwise routes are cleared
     * and the maximum date reappears. If either end is empty, nothing changes.
     */
    public void checkDepotSelection() {
         if(cmbFromDepot.getSelectedItem() != null && cmbToDepot.getSelectedItem() != null) {
            if(cmbFromDepot.getSelectedItem().equals(cmbToDepot.getSelectedItem()))                 
                setRouteSelectionEnabled(true);                         
             else
               setRouteSelectionEnabled(false);     
        }    
         
    }
    
    
    /**
     * Refills the enabled route boxes with routes for the weekday of the delivery date and the
     * selected depot. It returns without change if days is null or no Day matches the weekday.
     */
    public void repopulateRoutes() {
        Day day = null;
        long depotID;
        // The weekday number is computed by ABSUtil and compared with each Day's getDayNumber.
        int dayNr = ABSUtil.getABSDayOfWeek(dfDeliveryDate.getDate());       
       
        // Determine the day
        //
        if (days != null)
        for (Iterator it = days.iterator(); it.hasNext();) {
            Day d = (Day) it.next();

            // Every Day is scanned, so if several share a number, the last one wins.
            if (d.getDayNumber() == dayNr)
                day = d;
        }    
        
        if (day == null)
            return;
       
        // Disabled route boxes are left alone, so a date change while depots differ does not fill
        // them.
        if(cmbFromRoute.isEnabled()) {
            depotID = -1;                    
            // Both boxes use the from-depot. Routes are only enabled when the from-depot and
            // to-depot are equal, or when no depots exist; in that case depotID stays -1.
            if(cmbFromDepot.getSelectedItem() != null)
                depotID = ((Depot)cmbFromDepot.getSelectedItem()).getID();                      
		    cmbFromRoute.refresh(day, depotID);
            cmbFromRoute.setSelectedIndex(0);
        }
            
        if(cmbToRoute.isEnabled()) {
            depotID = -1;                    
            if(cmbFromDepot.getSelectedItem() != null)
                depotID = ((Depot)cmbFromDepot.getSelectedItem()).getID();                     
            cmbToRoute.refresh(day, depotID);
            // The from-box selects its first route and the to-box its last, so the default covers
            // every route of the day.
            cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize()-1);
        }

      }
  

    /**
     * Background worker that asks the server for the packing notes matching the bounds captured at
     * construction, then prints them per delivery note layout. Progress and the final count are
     * shown in its JGenerationProgress window.
     */
    private class MyThread extends Thread {

        int selectionOn;
        Date deliveryDate;
        Date maxDeliveryDate;
        String minDepotCode;
        String maxDepotCode;
        long minRouteNo;
        long maxRouteNo;
        long minCustomerNo;
        long maxCustomerNo;
        long minDepartmentCode;
        long maxDepartmentCode;
        long minDistributionPointNo;
        long maxDistributionPointNo;
        long minNoteNo;
        long maxNoteNo;
        String minPackDepCode;
        String maxPackDepCode;
        boolean mentionReprint;
        boolean useCustomerLanguage;
        String languageCode;
        String calledFromDialog;
        JGenerationProgress progress;

        MyThread(int selectionOn,Date deliveryDate, Date maxDeliveryDate,
                 String minDepotCode, String maxDepotCode,
                 long minRouteNo, long maxRouteNo,
                 long minCustomerNo, long maxCustomerNo,
                 long minDepartmentCode, long maxDepartmentCode,
                 long minDistributionPointNo,long maxDistributionPointNo,
                 long minNoteNo, long maxNoteNo,
                 String minPackDepCode, String maxPackDepCode,
                 boolean mentionReprint, boolean useCustomerLanguage,
                 String languageCode, String calledFromDialog)
        throws RemoteException
        {
            // As a daemon, the thread does not keep the JVM alive if the application exits while a
            // reprint is running.
            setDaemon(true);
            this.selectionOn=selectionOn;
            this.deliveryDate=deliveryDate;
            this.maxDeliveryDate=maxDeliveryDate;
            this.minDepotCode=minDepotCode;
            this.maxDepotCode=maxDepotCode;
            this.minRouteNo=minRouteNo;
            this.maxRouteNo=maxRouteNo;
            this.minCustomerNo=minCustomerNo;
            this.maxCustomerNo=maxCustomerNo;
            this.minDepartmentCode=minDepartmentCode;
            this.maxDepartmentCode=maxDepartmentCode;
            this.minDistributionPointNo=minDistributionPointNo;
            this.maxDistributionPointNo=maxDistributionPointNo;
            this.minNoteNo=minNoteNo;
            this.maxNoteNo=maxNoteNo; 
            this.minPackDepCode=minPackDepCode;
            this.maxPackDepCode=maxPackDepCode;
            this.mentionReprint=mentionReprint;
            this.useCustomerLanguage=useCustomerLanguage;
            this.languageCode=languageCode;
            this.calledFromDialog=calledFromDialog;

            // The progress window is created on the calling (event) thread, before start().
            progress = new JGenerationProgress(res.getString("titleReprint_Delivery"),true);

            // The callback object is named after this thread's hash code. The server reports
            // through it, and callbackThread feeds those reports into the progress window.
            CallbackObject callbackObj = new CallbackObject("" + hashCode());
            progress.setCallbackObject(callbackObj);
            callbackThread = new CallbackThread(progress,callbackObj);
            callbackThread.start();
        }

        public void run() {
            ArrayList returnData = null;
            try {
                // The server call receives the callback object, the selection option and all
                // bounds. Dates are converted with ABSUtil.fromDateToLong, including a possibly
                // null maximum date, and the current business unit ID is passed too.
                // useCustomerLanguage and languageCode are not sent to the server; they are used
                // only for printing.
                returnData = ProxyAppServer.getInstance().getDeliveryMgr().reprintDeliveryNotes(progress.getCallbackObject(),
                		selectionOn,
                		ABSUtil.fromDateToLong(deliveryDate),
                        ABSUtil.fromDateToLong(maxDeliveryDate),
                        minDepotCode, maxDepotCode,
                        minRouteNo,maxRouteNo,
                        minCustomerNo,maxCustomerNo,
                        minDepartmentCode,maxDepartmentCode,
                        minDistributionPointNo,maxDistributionPointNo,
                        minNoteNo,maxNoteNo,
                        minPackDepCode,maxPackDepCode,
                        mentionReprint,
                        ABSSettings.getCurrentBusinessUnit().getID());
            }
            catch (Exception ex) {                
                // After a failure, returnData stays null, and the empty-result branch below ends
                // the progress window.
                ExceptionHandler.handle(ex);
            }
            // Waits on the callback thread before the progress window is reused for the outcome.
            callbackThread.forSynchronize();

            // No notes found: a message is shown and the progress window is closed without
            // printing.
            if (returnData == null || returnData.size() == 0) {
                try {

                    progress.setMessage(res.getString("msgprogress_Message"));
                    progress.setMessage(" ");
                    progress.endProcess();
                }
                catch (Exception ex) {
                }
                return;
            }
            ArrayList layouts = new ArrayList();

            Vector layoutsID = new Vector();

            for (Iterator it = returnData.iterator(); it.hasNext();) {
                PackingNote pn = (PackingNote) it.next();

                // Builds one layout per distinct layout ID, in order of first appearance. Example:
                // notes whose customers have layouts 5, 7 and 5 yield the layouts [5, 7].
                if (!layoutsID.contains(pn.getCustomer().getDeliveryNoteLayout().getID())) {
                    layoutsID.add(Long.valueOf(pn.getCustomer().getDeliveryNoteLayout().getID()));
                    layouts.add(pn.getCustomer().getDeliveryNoteLayout());
                }
            }

            String path = "";
            boolean printOneContainerPerDelNote = false;

            try
            {
                // Both settings are read inside one try, so a failure on the first leaves the
                // second at false.
                path = ProxyAppServer.getInstance().getStringSettingValue("REPORT_PATH");
                printOneContainerPerDelNote =  ProxyAppServer.getInstance().getBooleanSettingValue("PRINTDELNOTEPERCONTAINER");                
            }
            catch (Exception e)
            {
                ExceptionHandler.handle(e);
            }
             
            
            int total = layouts.size();
            
            int nrPrinted = 0;
            try {
                PrintDeliveryNoteReport pdr = new PrintDeliveryNoteReport(calledFromDialog,-1);

                // All notes are printed with the distinct layouts, the chosen language and the
                // reprint flags; the call returns how many were printed.
                nrPrinted = pdr.printDeliveryNotesUsingLayouts(null, progress, res, layouts, returnData,languageCode,mentionReprint,useCustomerLanguage);
            }
            catch (Exception e)
            {
                ExceptionHandler.handle(e);
            }
            finally
            {
                try {
                    // The finally block always reports the count, 0 if printing threw before
                    // returning, and closes the progress window.
                    progress.setMessage(nrPrinted + " " + res.getString("msgprogress_Message6"));
                    progress.endProcess();
                }
                catch (Exception e)
                {}
            }
        }
    }
}
