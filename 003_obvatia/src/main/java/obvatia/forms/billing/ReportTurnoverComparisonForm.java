/*
 * Builds a selection dialog for a turnover comparison report that sets two date periods against
 * each other, then produces the report on a background thread. initializeMainPanel creates and
 * lays out every control and ends with fillDefaults. A radio group picks one grouping dimension,
 * and its listener swaps the matching from/to pair into grid row 7, remembering the choice in
 * prevValue. Each "all" check box either clears and disables its range or re-enables it spanning
 * the first to the last entry. actionOk validates the ranges in a fixed order, turns them into
 * code or number bounds with wide defaults, and hands a snapshot to MyThread, which sets report
 * parameters, stores them as a ReportParam record for a run ID, and prints or previews.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Depot;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.ChainComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.MarketSegmentComboBox;
import obvatia.forms.customer.SalesAreaComboBox;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.DepotComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Dialog whose controls are all created in initializeMainPanel; the constructor, the listeners and
 * actionOk all read those fields, so initializeMainPanel must have run before any of them is used.
 */
public class ReportTurnoverComparisonForm extends ABSReportFormSelectionDialog {
     /**
      * Bundle for the title, labels and error messages; assigned at the start of
      * initializeMainPanel, and the constructor reads it for the title.
      */
     ABSResourceBundle res;
     JABSFaddingLabel lblMainSelections;
     JABSFaddingLabel lblPeriodSelection;
     JABSFaddingLabel lblMiscSelections;
     private JLabel lblChoiceSelection;
     /**
      * Radio group whose values 1 to 7 select the grouping dimension. Value 1 adds no range row,
      * while values 2 to 7 show chain, market segment, sales area, route, customer or depot
      * ranges. The same value is sent to the report as its report type.
      */
     private ABSRBBtnGroup btnGroupChoiceSelection;
     private JLabel lblFromBusinessUnit;
     private BusinessUnitComboBox cmbMinBusinessUnit;
     private JLabel lblToBusinessUnit;
     private BusinessUnitComboBox cmbMaxBusinessUnit;
     /**
      * When ticked, actionOk ignores both business unit combos and uses a single space and
      * "ZZZZZZ" as the lower and upper codes.
      */
     private JABSCheckBox cbAllBusinessUnits;
     private JLabel lblFromProcBusinessUnit;
     private BusinessUnitComboBox cmbMinProcBusinessUnit;
     private JLabel lblToProcBusinessUnit;
     private BusinessUnitComboBox cmbMaxProcBusinessUnit;
     private JABSCheckBox cbAllProcBusinessUnits;
     private JLabel lblFromDate1;
     private JABSDateField dfMinDate1;
     private JLabel lblToDate1;
     private JABSDateField dfMaxDate1;
     private JLabel lblFromDate2;
     private JABSDateField dfMinDate2;
     private JLabel lblToDate2;
     private JABSDateField dfMaxDate2;
     private JLabel lblFromTurnovergroup;
     private TurnoverGroupComboBox cmbFromTurnovergroup;
     private JLabel lblToTurnovergroup;
     private TurnoverGroupComboBox cmbToTurnovergroup;
     private JABSCheckBox cbAllTurnovergroups;
     /**
      * Only read in actionOk and passed on as a report parameter; the dialog does no filtering
      * with it.
      */
     private JABSCheckBox cbExcludeTaxTurnovergroups;
     private JABSCheckBox cbPrintSelections;
     private JABSCheckBox cbPreview;

     /**
      * Labels of grid row 7. The listener replaces their text on each change of choice and blanks
      * both for choice 1.
      */
     private JLabel lblFromField;
     private JLabel lblToField;
     private ChainComboBox cmbFromChain;
     private ChainComboBox cmbToChain;
     private MarketSegmentComboBox cmbFromMarketSegment;
     private MarketSegmentComboBox cmbToMarketSegment;
     private SalesAreaComboBox cmbFromSalesArea;
     private SalesAreaComboBox cmbToSalesArea;
     private RouteComboBox cmbFromRoute;
     private RouteComboBox cmbToRoute;
     /**
      * The customer range uses search fields rather than combos, so its bounds are customer
      * numbers taken from the selected customers instead of codes.
      */
     private JABSCustomerSearchField srfFromCustomer;
     private JABSCustomerSearchField srfToCustomer;
     /**
      * Lowest and highest customers loaded in fillDefaults and written back into the search fields
      * whenever the customer range is enabled. If loading failed they stay null, and enabling then
      * leaves the fields empty.
      */
     Customer minCustomer;
     Customer maxCustomer;
     private DepotComboBox cmbFromDepot;
	 private DepotComboBox cmbToDepot;
	 /**
	  * One "all" box shared by whichever range pair currently sits in row 7. It is taken off the
	  * panel while choice 1 is active.
	  */
	 private JABSCheckBox cbAllFields;
	 /**
	  * Choice whose range pair is currently in the panel. The value -1 before the first change
	  * matches no case in the removal switch, so the first event removes nothing.
	  */
	 private int prevValue = -1 ;


     /**
      * Requires res and btnGroupChoiceSelection to have been created by initializeMainPanel before
      * this line runs.
      */
     public ReportTurnoverComparisonForm(Frame f) throws Exception {
         super(f);
         setTitle(res.getString("titleTurnover_Comparision"));
         // Selecting 2 first means that, once the listener has run, row 7 holds the chain pair and
         // the "all" box while pack measures the dialog.
         btnGroupChoiceSelection.setSelectedValue(2);
         pack();
         // Switching to 1 afterwards removes those row 7 controls again, leaving the turnover
         // group choice as the starting state.
         btnGroupChoiceSelection.setSelectedValue(1);
     }

     /**
      * Disabling clears both combos before greying them, so a disabled range holds no selection.
      * Enabling selects index 0 and the last index, so the range starts out covering every entry;
      * for example, a model of 12 groups gives indexes 0 and 11.
      */
     private void setTurnovergroupSelectionEnabled(boolean enabled) {
         if (!enabled) {
             cmbFromTurnovergroup.setSelectedItem(null);
             cmbToTurnovergroup.setSelectedItem(null);
         }
         cmbFromTurnovergroup.setEnabled(enabled);
         cmbToTurnovergroup.setEnabled(enabled);

         if (enabled) {
             cmbFromTurnovergroup.setSelectedIndex(0);
             cmbToTurnovergroup.setSelectedIndex(cmbToTurnovergroup.getModel().getSize() - 1);
         }
     }

     
     
     /**
      * Applies the same clear-or-span pattern to the range pair of the current choice. It must
      * therefore run only after the listener has placed that pair into row 7 for the current
      * value. Choice 1 matches no case, so it only repaints.
      */
     private void setFieldSelectionEnabled(boolean enabled) {

         // The switch reads the radio value at call time, so the "all" box always acts on the pair
         // that is currently shown.
         switch (btnGroupChoiceSelection.getSelectedValue()) {
             case 2:
                 if (!enabled) {
                     cmbFromChain.setSelectedItem(null);
                     cmbToChain.setSelectedItem(null);
                 }
                 cmbFromChain.setEnabled(enabled);
                 cmbToChain.setEnabled(enabled);

                 if (enabled) {
                     cmbFromChain.setSelectedIndex(0);
                     cmbToChain.setSelectedIndex(cmbToChain.getModel().getSize() - 1);
                 }

                 break;
             case 3:
                 if (!enabled) {
                     cmbFromMarketSegment.setSelectedItem(null);
                     cmbToMarketSegment.setSelectedItem(null);
                 }
                 cmbFromMarketSegment.setEnabled(enabled);
                 cmbToMarketSegment.setEnabled(enabled);

                 if (enabled) {
                     cmbFromMarketSegment.setSelectedIndex(0);
                     cmbToMarketSegment.setSelectedIndex(cmbToMarketSegment.getModel().getSize() - 1);

                 }
                 break;
             case 4:
                 if (!enabled) {
                     cmbFromSalesArea.setSelectedItem(null);
                     cmbToSalesArea.setSelectedItem(null);
                 }
                 cmbFromSalesArea.setEnabled(enabled);
                 cmbToSalesArea.setEnabled(enabled);

                 if (enabled) {
                     cmbFromSalesArea.setSelectedIndex(0);
                     cmbToSalesArea.setSelectedIndex(cmbToSalesArea.getModel().getSize() - 1);

                 }
                 break;
             case 5:
                 if (!enabled) {
                     cmbFromRoute.setSelectedItem(null);
                     cmbToRoute.setSelectedItem(null);

                 }
                 cmbFromRoute.setEnabled(enabled);
                 cmbToRoute.setEnabled(enabled);


                 if (enabled) {
                     cmbFromRoute.setSelectedIndex(0);
                     cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize() - 1);

                 }
                 break;
             // The customer fields hold objects rather than list indexes, so enabling fills them
             // from minCustomer and maxCustomer instead of selecting first and last entries.
             case 6:
                 srfFromCustomer.setEnabled(enabled);
                 srfToCustomer.setEnabled(enabled);

                 // Disabling empties both fields, which matches the cleared combos of the other
                 // ranges.
                 if (!enabled) {
                     srfFromCustomer.setPersistentObject(null);
                     srfToCustomer.setPersistentObject(null);
                 } else {
                     srfFromCustomer.setPersistentObject(minCustomer);
                     srfToCustomer.setPersistentObject(maxCustomer);

                 }
                 break;
                 
             case 7:
                 if (!enabled) {
                 	cmbFromDepot.setSelectedItem(null);
                 	cmbToDepot.setSelectedItem(null);

                 }

                 cmbFromDepot.setEnabled(enabled);
                 cmbToDepot.setEnabled(enabled);

                 if (enabled) {
                 	cmbFromDepot.setSelectedIndex(0);
                 	cmbToDepot.setSelectedIndex(cmbToDepot.getModel().getSize() - 1);
                 }
                 break;                                
         }
         repaint();
     }

     /**
      * Business unit version of the clear-or-span pattern. It is called from fillDefaults and from
      * the "all" box listener with the inverse of the box state.
      */
     private void setBusinessUnitSelectionEnabled(boolean enabled) {
         if (!enabled) {
             cmbMinBusinessUnit.setSelectedItem(null);
             cmbMaxBusinessUnit.setSelectedItem(null);
         }
         cmbMinBusinessUnit.setEnabled(enabled);
         cmbMaxBusinessUnit.setEnabled(enabled);
         if (enabled) {
             cmbMinBusinessUnit.setSelectedIndex(0);
             cmbMaxBusinessUnit.setSelectedIndex(cmbMaxBusinessUnit.getModel().getSize() - 1);
         }

     }

     /**
      * Same pattern for the processing business unit pair; it is driven by cbAllProcBusinessUnits.
      */
     private void setProcBusinessUnitSelectionEnabled(boolean enabled) {
         if (!enabled) {
             cmbMinProcBusinessUnit.setSelectedItem(null);
             cmbMaxProcBusinessUnit.setSelectedItem(null);
         }
         cmbMinProcBusinessUnit.setEnabled(enabled);
         cmbMaxProcBusinessUnit.setEnabled(enabled);

         if (enabled) {
             cmbMinProcBusinessUnit.setSelectedIndex(0);
             cmbMaxProcBusinessUnit.setSelectedIndex(cmbMaxProcBusinessUnit.getModel().getSize() - 1);

         }
     }

     /**
      * Sets the starting state once every control exists, which is why it is the last call in
      * initializeMainPanel.
      */
     private void fillDefaults() {
         try {
             // Customer bounds are fetched once from the application server. On failure the error
             // goes to ExceptionHandler and the method carries on with whatever was assigned, so
             // the customer range may later open empty.
             minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0, false, null);
             maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, 0, false, null);
         } catch (Exception e) {
             ExceptionHandler.handle(e);
         }
         // The route combos are loaded here for the plant of the current business unit, while the
         // depot combos were already loaded when they were created.
         long plantID = (ABSSettings.getCurrentBusinessUnit().getPlant().getID());
         cmbFromRoute.refresh(plantID);
         cmbToRoute.refresh(plantID);

         // Each range starts as "all". The box is ticked and its combos are cleared and disabled
         // in the same step, so box and combos agree. The field range gets the same treatment from
         // the listener whenever a choice is made.
         cbAllBusinessUnits.setSelected(true);
         setBusinessUnitSelectionEnabled(false);
         cbAllProcBusinessUnits.setSelected(true);
         setProcBusinessUnitSelectionEnabled(false);
         cbAllTurnovergroups.setSelected(true);
         setTurnovergroupSelectionEnabled(false);
         // Excluding tax turnover groups, printing the selections and preview all start ticked.
         cbExcludeTaxTurnovergroups.setSelected(true);
         cbPrintSelections.setSelected(true);
         cbPreview.setSelected(true);
     }

     /**
      * Model for the choice radio group. It maps positions 0 to 6 to values 1 to 7 and their
      * texts. These values are what getSelectedValue returns, what the listener and actionOk
      * switch on, and what the report receives.
      */
     private class ChoiceSelectionRBBtnGroup extends ABSRBBtnGroupModel {
    	 ABSResourceBundle res = ABSResourceBundle.getBundle("ReportTurnoverComparisonForm_Res");

         ChoiceSelectionRBBtnGroup() {

        	 // Both arrays have seven slots, one per option, and value and text must share the
        	 // same index.
        	 optionValues = new int[7];
             optionText = new String[7];

             optionValues[0] = 1;
             optionText[0] = res.getString("Turnover_Group");

             optionValues[1] = 2;
             optionText[1] = res.getString("Chain");

             optionValues[2] = 3;
             optionText[2] = res.getString("Market_Segment");

             optionValues[3] = 4;
             optionText[3] = res.getString("Sales_Area");

             optionValues[4] = 5;
             optionText[4] = res.getString("Route");

             optionValues[5] = 6;
             optionText[5] = res.getString("Customer");
             
             optionValues[6] = 7;
             optionText[6] = res.getString("Depot");


         }
     }

     /**
      * Keeps row 7 of the grid in step with the choice. It removes the pair named by prevValue,
      * adds the pair for the new choice with a freshly ticked "all" box, and records the new
      * value.
      */
     private class MyRBChangeListener implements PropertyChangeListener {
    	 ABSResourceBundle res = ABSResourceBundle.getBundle("ReportTurnoverComparisonForm_Res");

         /**
          * Reacts only to events from the choice group; any other source is ignored, including for
          * prevValue.
          */
         public void propertyChange(PropertyChangeEvent evt) {
             if (evt.getSource() == btnGroupChoiceSelection) {
            	 
            	 
            	 // The swap is skipped when the same choice is reported again, unless that choice
            	 // is 1. For example, prevValue 3 and a new value of 3 skips it, while prevValue 3
            	 // and a new value of 5 removes the market segment pair and adds the route pair.
            	 if(btnGroupChoiceSelection.getSelectedValue() != prevValue || btnGroupChoiceSelection.getSelectedValue() == 1)
            	 {
            		 // Remove the range fields of the previously chosen selection
            		 switch(prevValue ) 
            		 {
		    			case 2:
		           			mainPanel.remove(cmbFromChain);
		        			mainPanel.remove(cmbToChain);        				 
		        		    break;
		        		case 3:
		        			mainPanel.remove(cmbFromMarketSegment);
		        			mainPanel.remove(cmbToMarketSegment);
		        		    break;
		        		case 4:
		        			mainPanel.remove(cmbFromSalesArea);
		        			mainPanel.remove(cmbToSalesArea);
		        		    break;
		        		case 5:
		        			mainPanel.remove(cmbFromRoute);
		        			mainPanel.remove(cmbToRoute);
		        		    break;
		        		case 6:
		        			mainPanel.remove(srfFromCustomer);
		        			mainPanel.remove(srfToCustomer);
		        		    break;
		    			case 7:
		    				mainPanel.remove(cmbFromDepot);
		    				mainPanel.remove(cmbToDepot);
		    			    break;
		    			default:
		    			    break;		    			    		
		    		}  
            		 // Choice 1 has no range pair, so the shared "all" box leaves the panel as
            		 // well. For other choices the box is added again below.
            		 if(btnGroupChoiceSelection.getSelectedValue() == 1)
            		 {
            			 mainPanel.remove(cbAllFields);
            		 }
            		 
            		 
		    		 // Every case from 2 to 7 follows the same steps: set the labels, add the
		    		 // pair, add the box, tick it, then disable the pair.
		    		 switch (btnGroupChoiceSelection.getSelectedValue()) {
		    				// The turnover group choice only blanks the row 7 labels, because
		    				// turnover groups already have their own range row.
		    				case 1:	              				 
		              			lblFromField.setText("");		        	   
		           				lblToField.setText("");
		               		    break;
		    				case 2:
		    					lblFromField.setText(res.getString(" lblFromField_Text"));		        	   
		                        lblToField.setText(res.getString(" lblToField_Text"));
		                       	// Row 7 is where lblFromField and lblToField were placed: rows 1
		                       	// to 3 hold the radios, row 4 the heading, and rows 5 and 6 the
		                       	// business units. The pair therefore lands beside those labels in
		                       	// columns 2 and 6, with the "all" box in column 9.
		                       	mainPanel.addComponent(cmbFromChain, 7, 2, 3, 1);
		                       	mainPanel.addComponent(cmbToChain, 7, 6, 3, 1);
		                       	mainPanel.addComponent(cbAllFields, 7, 9, 1, 1);
		                       	// A range that is shown again starts as "all" once more. The pair
		                       	// is cleared and disabled, so values from an earlier visit to that
		                       	// choice are dropped.
		                       	cbAllFields.setSelected(true);
		                       	setFieldSelectionEnabled(false);
		            			break;
		                    case 3:
		                    	lblFromField.setText(res.getString(" lblFromField_Text1"));		        	   
		                        lblToField.setText(res.getString(" lblToField_Text"));
		                        mainPanel.addComponent(cmbFromMarketSegment, 7, 2, 3, 1);
			                    mainPanel.addComponent(cmbToMarketSegment, 7, 6, 3, 1);
			                    mainPanel.addComponent(cbAllFields, 7, 9, 1, 1);
			                    cbAllFields.setSelected(true);
		                       	setFieldSelectionEnabled(false);
		                        break;
		                    case 4:
		                    	lblFromField.setText(res.getString(" lblFromField_Text2"));		        	   
		                        lblToField.setText(res.getString(" lblToField_Text"));
		                        mainPanel.addComponent(cmbFromSalesArea, 7, 2, 3, 1);
		                        mainPanel.addComponent(cmbToSalesArea, 7, 6, 3, 1);
		                        mainPanel.addComponent(cbAllFields, 7, 9, 1, 1);
		                        cbAllFields.setSelected(true);
		                        setFieldSelectionEnabled(false);
		                        break;
		                    case 5:
		                    	lblFromField.setText(res.getString(" lblFromField_Text3") );
		                        lblToField.setText(res.getString(" lblToField_Text"));
		                        mainPanel.addComponent(cmbFromRoute, 7, 2, 3, 1);
		                        mainPanel.addComponent(cmbToRoute, 7, 6, 3, 1);
		                        mainPanel.addComponent(cbAllFields, 7, 9, 1, 1);
		                        cbAllFields.setSelected(true);
		                        setFieldSelectionEnabled(false);                       		
		                        break;
		                    case 6:
		                    	lblFromField.setText(res.getString(" lblFromField_Text4"));		        	   
		                        lblToField.setText(res.getString(" lblToField_Text"));
		                        mainPanel.addComponent(srfFromCustomer, 7, 2, 3, 1);
		                        mainPanel.addComponent(srfToCustomer, 7, 6, 3, 1);
		                        mainPanel.addComponent(cbAllFields, 7, 9, 1, 1);
		                        cbAllFields.setSelected(true);
		                        setFieldSelectionEnabled(false);
		                        break;
		    				// The depot label uses its own resource key; the "to" label text is
		    				// the same for every choice.
		    				case 7:		    					
		    					lblFromField.setText(res.getString("cmbFrom_Depot"));		        	   
		    					lblToField.setText(res.getString(" lblToField_Text"));
		                        mainPanel.addComponent(cmbFromDepot, 7, 2, 3, 1);
		                        mainPanel.addComponent(cmbToDepot, 7, 6, 3, 1);
		                        mainPanel.addComponent(cbAllFields, 7, 9, 1, 1);
		                        cbAllFields.setSelected(true);
		                        setFieldSelectionEnabled(false);
		                        break;
		    					
                    
		                    }
            		 
            		 
            	 }     
            	
            	 // Updated even when the swap was skipped, so the next event is compared with the
            	 // latest choice.
            	 prevValue = btnGroupChoiceSelection.getSelectedValue();
            	 repaint();
             }
         }
     }

     /**
      * Builds every control, wires the "all" boxes, the period 1 date fields and the choice group,
      * lays everything out on a fresh ABSGridBagPanel and finishes with fillDefaults.
      */
     @Override
     public void initializeMainPanel() throws Exception {
    	 // Must be assigned first, because every label below reads from it and the constructor
    	 // reads it afterwards for the title.
    	 res = ABSResourceBundle.getBundle("ReportTurnoverComparisonForm_Res");
         lblMainSelections = new JABSFaddingLabel();
         lblMainSelections.setText(res.getString("lblMainSelections_Text"));

         lblPeriodSelection = new JABSFaddingLabel();
         lblPeriodSelection.setText(res.getString("lblPeriodSelection_Text"));

         lblChoiceSelection = new JLabel();
         lblChoiceSelection.setText(res.getString("lblChoiceSelection_Text"));

         // The listener is attached as soon as the group exists, so the constructor's first
         // selection already triggers a row 7 swap.
         btnGroupChoiceSelection = new ChoiceSelectionRBBtnGroup().createABSRBBtnGroup();
         btnGroupChoiceSelection.addPropertyChangeListener(new MyRBChangeListener());
         
         lblFromField = new JLabel();
         lblFromField.setText("");


         lblToField = new JLabel();
         lblToField.setText("");

         cmbFromChain = ChainComboBox.createComboBox();
         cmbFromChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

         cmbToChain = ChainComboBox.createComboBox();
         cmbToChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);


         cmbFromMarketSegment = MarketSegmentComboBox.createComboBox();
         cmbFromMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

         cmbToMarketSegment = MarketSegmentComboBox.createComboBox();
         cmbToMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);


         cmbFromSalesArea = SalesAreaComboBox.createComboBox();
         cmbFromSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

         cmbToSalesArea = SalesAreaComboBox.createComboBox();
         cmbToSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);


         // Both route combos are built empty of plant data here; they get their routes only when
         // fillDefaults refreshes them with the plant ID.
         cmbFromRoute = RouteComboBox.createComboBox(true);
         cmbFromRoute.setRouteActive("");
         cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

         cmbToRoute = RouteComboBox.createComboBox(true);
         cmbToRoute.setRouteActive("");
         cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);


         srfFromCustomer = new JABSCustomerSearchField();
         srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

         srfToCustomer = new JABSCustomerSearchField();
         srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
         
         cmbFromDepot = DepotComboBox.createComboBox();
         // Both depot lists are limited to the plant of the current business unit.
         cmbFromDepot.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
         cmbFromDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
         
         cmbToDepot = DepotComboBox.createComboBox();
         cmbToDepot.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
         cmbToDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);         
         
         
         
         // The box is not placed on the panel here; the listener adds it to row 7 for choices 2 to
         // 7.
         cbAllFields = new JABSCheckBox();
         cbAllFields.setText(res.getString("cbAllFields_Text"));
         // Passes the inverse of the box state, so ticking disables the range and unticking
         // enables it spanning all entries.
         cbAllFields.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 setFieldSelectionEnabled(!cbAllFields.isSelected());
             }
         });

         lblFromBusinessUnit = new JLabel();
         lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
         cmbMinBusinessUnit = new BusinessUnitComboBox();
         cmbMinBusinessUnit.populateWithBusinessUnitsPerSystemUser();
         cmbMinBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
         lblFromBusinessUnit.setLabelFor(cmbMinBusinessUnit);

         lblToBusinessUnit = new JLabel();
         lblToBusinessUnit.setText(res.getString(" lblToField_Text"));
         cmbMaxBusinessUnit = new BusinessUnitComboBox();
         cmbMaxBusinessUnit.populateWithBusinessUnitsPerSystemUser();
         cmbMaxBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
         lblToBusinessUnit.setLabelFor(cmbMaxBusinessUnit);
         linkFromToField(cmbMinBusinessUnit, cmbMaxBusinessUnit);
         cbAllBusinessUnits = new JABSCheckBox();
         cbAllBusinessUnits.setText(res.getString("cbAllFields_Text"));
         cbAllBusinessUnits.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
             }
         });

         lblFromProcBusinessUnit = new JLabel();
         lblFromProcBusinessUnit.setText(res.getString("lblFromProcBusinessUnit_Text"));
         cmbMinProcBusinessUnit = new BusinessUnitComboBox();
         cmbMinProcBusinessUnit.populateWithBusinessUnitsPerSystemUser();
         cmbMinProcBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
         lblFromProcBusinessUnit.setLabelFor(cmbMinProcBusinessUnit);

         lblToProcBusinessUnit = new JLabel();
         lblToProcBusinessUnit.setText(res.getString(" lblToField_Text"));
         cmbMaxProcBusinessUnit = new BusinessUnitComboBox();
         cmbMaxProcBusinessUnit.populateWithBusinessUnitsPerSystemUser();
         cmbMaxProcBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
         lblToProcBusinessUnit.setLabelFor(cmbMaxProcBusinessUnit);
         linkFromToField(cmbMinProcBusinessUnit, cmbMaxProcBusinessUnit);

         cbAllProcBusinessUnits = new JABSCheckBox();
         cbAllProcBusinessUnits.setText(res.getString("cbAllFields_Text"));
         cbAllProcBusinessUnits.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 setProcBusinessUnitSelectionEnabled(!cbAllProcBusinessUnits.isSelected());
             }
         });

         lblFromDate1 = new JLabel();
         lblFromDate1.setText(res.getString("lblFromDate1_Text"));
         dfMinDate1 = new JABSDateField();
         lblFromDate1.setLabelFor(dfMinDate1);
         lblToDate1 = new JLabel();
         lblToDate1.setText(res.getString(" lblToField_Text"));
         dfMaxDate1 = new JABSDateField();
         lblToDate1.setLabelFor(dfMaxDate1);

         // All four date fields are marked not-null. actionOk still checks each one for null
         // before reading it.
         dfMinDate1.setNotNull(true);
         dfMinDate1.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
         dfMaxDate1.setNotNull(true);
         dfMaxDate1.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
         linkFromToField(dfMinDate1, dfMaxDate1);

         // The comparison period defaults to the same dates one year earlier
         dfMinDate1.addFocusListener(new FocusAdapter() {
             // Whenever the period 1 from date loses focus with a value, the period 2 from date is
             // overwritten, even if the user had already edited it. An empty field leaves period 2
             // unchanged.
             public void focusLost(FocusEvent e) {
                 if (dfMinDate1.getDate() != null) {
                     Date minDate1 = dfMinDate1.getSQLDate();
                     dfMinDate2.setDate(ABSUtil.getDatePlusMonths(minDate1, -12));
                 }
             }
         });

         // Same rule for the to date. Editing period 2 after period 1 is therefore the only way to
         // keep a different comparison period.
         dfMaxDate1.addFocusListener(new FocusAdapter() {
             public void focusLost(FocusEvent e) {
                 if (dfMaxDate1.getDate() != null) {
                     Date maxDate1 = dfMaxDate1.getSQLDate();
                     dfMaxDate2.setDate(ABSUtil.getDatePlusMonths(maxDate1, -12));
                 }
             }
         });


         lblFromDate2 = new JLabel();
         lblFromDate2.setText(res.getString("lblFromDate2_Text"));
         dfMinDate2 = new JABSDateField();
         lblFromDate2.setLabelFor(dfMinDate2);

         lblToDate2 = new JLabel();
         lblToDate2.setText(res.getString(" lblToField_Text"));
         dfMaxDate2 = new JABSDateField();
         lblToDate2.setLabelFor(dfMaxDate2);

         dfMinDate2.setNotNull(true);
         dfMinDate2.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
         dfMaxDate2.setNotNull(true);
         dfMaxDate2.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
         linkFromToField(dfMinDate2, dfMaxDate2);

         lblFromTurnovergroup = new JLabel();
         lblFromTurnovergroup.setText(res.getString("lblFromTurnovergroup_Text"));
         // The turnover group combos have their own row and their own "all" box, independent of
         // the choice group.
         cmbFromTurnovergroup = TurnoverGroupComboBox.createComboBox();
         cmbFromTurnovergroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

         lblToTurnovergroup = new JLabel();
         lblToTurnovergroup.setText(res.getString(" lblToField_Text"));
         cmbToTurnovergroup = TurnoverGroupComboBox.createComboBox();
         cmbToTurnovergroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

         linkFromToField(cmbFromTurnovergroup, cmbToTurnovergroup);
         cbAllTurnovergroups = new JABSCheckBox();
         cbAllTurnovergroups.setText(res.getString("cbAllFields_Text"));
         cbAllTurnovergroups.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 setTurnovergroupSelectionEnabled(!cbAllTurnovergroups.isSelected());
             }
         });

         lblMiscSelections = new JABSFaddingLabel();
         lblMiscSelections.setText(res.getString("lblMiscSelections_Text"));
         cbExcludeTaxTurnovergroups = new JABSCheckBox();
         cbExcludeTaxTurnovergroups.setText(res.getString("cbExcludeTaxTurnovergroups_Text"));
         cbPrintSelections = new JABSCheckBox();
         cbPrintSelections.setText(res.getString("cbPrintSelections_Text"));
         cbPreview = new JABSCheckBox();
         cbPreview.setText(res.getString("cbPreview_Text"));

         // A new panel is assigned to the inherited mainPanel field here. The listener later adds
         // and removes row 7 controls on this same panel object.
         mainPanel = new ABSGridBagPanel();
         // Grid row counter; the line++ in the last call for a row moves on to the next row.
         int line = 1;
         
         mainPanel.addComponent(lblChoiceSelection, line, 1);
         mainPanel.addComponent(btnGroupChoiceSelection.getRBButton(1), line, 2, 2, 1);
         mainPanel.addComponent(btnGroupChoiceSelection.getRBButton(4), line, 4, 1, 1);
         // The radios form three rows: values 1, 4 and 6 on row 1, values 2 and 5 on row 2, and
         // values 3 and 7 on row 3.
         mainPanel.addComponent(btnGroupChoiceSelection.getRBButton(6), line++, 6, 1, 1);
         mainPanel.addComponent(btnGroupChoiceSelection.getRBButton(2), line, 2, 2, 1);
         mainPanel.addComponent(btnGroupChoiceSelection.getRBButton(5), line++, 4, 1, 1);
         mainPanel.addComponent(btnGroupChoiceSelection.getRBButton(3), line, 2, 2, 1);
         mainPanel.addComponent(btnGroupChoiceSelection.getRBButton(7), line++, 4, 1, 1);
         
         
         // Heading at row 4, which is why the business unit ranges occupy rows 5 and 6.
         mainPanel.addFilledComponent(lblMainSelections, line++, 1, 9, 1, 2);

         mainPanel.addComponent(lblFromBusinessUnit, line, 1);
         mainPanel.addComponent(cmbMinBusinessUnit, line, 2, 3, 1);
         mainPanel.addComponent(lblToBusinessUnit, line, 5);
         mainPanel.addComponent(cmbMaxBusinessUnit, line, 6, 3, 1);
         mainPanel.addComponent(cbAllBusinessUnits, line++, 9, 1, 1);
         mainPanel.addComponent(lblFromProcBusinessUnit, line, 1);
         mainPanel.addComponent(cmbMinProcBusinessUnit, line, 2, 3, 1);
         mainPanel.addComponent(lblToProcBusinessUnit, line, 5);
         mainPanel.addComponent(cmbMaxProcBusinessUnit, line, 6, 3, 1);
         mainPanel.addComponent(cbAllProcBusinessUnits, line++, 9, 1, 1);
         // At first row 7 holds only these two labels. The listener fills columns 2, 6 and 9 of
         // the same row with the chosen range pair.
         mainPanel.addComponent(lblFromField, line, 1);
         mainPanel.addComponent(lblToField, line++, 5);

         mainPanel.addComponent(lblFromTurnovergroup, line, 1);
         mainPanel.addComponent(cmbFromTurnovergroup, line, 2, 3, 1);
         mainPanel.addComponent(lblToTurnovergroup, line, 5);
         mainPanel.addComponent(cmbToTurnovergroup, line, 6, 3, 1);
         mainPanel.addComponent(cbAllTurnovergroups, line++, 9, 1, 1);

         // The period heading comes after the turnover group row, followed by one row per period.
         mainPanel.addFilledComponent(lblPeriodSelection, line++, 1, 9, 1, 2);
         mainPanel.addComponent(lblFromDate1, line, 1);
         mainPanel.addComponent(dfMinDate1, line, 2, 3, 1);
         mainPanel.addComponent(lblToDate1, line, 5);
         mainPanel.addComponent(dfMaxDate1, line++, 6, 3, 1);
         mainPanel.addComponent(lblFromDate2, line, 1);
         mainPanel.addComponent(dfMinDate2, line, 2, 3, 1);
         mainPanel.addComponent(lblToDate2, line, 5);
         mainPanel.addComponent(dfMaxDate2, line++, 6, 3, 1);

         mainPanel.addFilledComponent(lblMiscSelections, line++, 1, 9, 1, 2);
         mainPanel.addComponent(cbPrintSelections, line, 6, 3, 1);
         mainPanel.addComponent(cbExcludeTaxTurnovergroups, line++, 2, 1, 1);
         mainPanel.addComponent(cbPreview, line++, 6, 3, 1);

         // Runs last, after every control it touches exists.
         fillDefaults();
     }

     /**
      * Called when the user confirms. It shows an error and returns false for the first invalid
      * selection, and returns true once the report thread has started. The checks run in order:
      * business units, processing business units, period 1, period 2, turnover groups, then the
      * chosen range.
      */
     public boolean actionOk() {


         String minBusinessUnitCode;
         String maxBusinessUnitCode;
         // With "all" unticked, both combos must hold a selection, and the selected entries' codes
         // become the bounds.
         if (!cbAllBusinessUnits.isSelected()) {
             if (cmbMinBusinessUnit.getSelectedItem() == null) {
                 JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Business_Unit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                 return false;
             }
             minBusinessUnitCode = ((BusinessUnit) cmbMinBusinessUnit.getSelectedItem()).getCode();
             if (cmbMaxBusinessUnit.getSelectedItem() == null) {
                 JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Business_Unit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                 return false;
             }
             maxBusinessUnitCode = ((BusinessUnit) cmbMaxBusinessUnit.getSelectedItem()).getCode();
         } else {
             // The "all" bounds are a single space as the lowest code and six Zs as the highest.
             minBusinessUnitCode = " ";
             maxBusinessUnitCode = "ZZZZZZ";
         }

         String minProcBusinessUnitCode;
         String maxProcBusinessUnitCode;
         // Processing business units follow the same rules with their own messages.
         if (!cbAllProcBusinessUnits.isSelected()) {
             if (cmbMinProcBusinessUnit.getSelectedItem() == null) {
                 JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Proc_Business_Unit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                 return false;
             }
             minProcBusinessUnitCode = ((BusinessUnit) cmbMinProcBusinessUnit.getSelectedItem()).getCode();
             if (cmbMaxProcBusinessUnit.getSelectedItem() == null) {
                 JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Proc_Business_Unit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                 return false;
             }
             maxProcBusinessUnitCode = ((BusinessUnit) cmbMaxProcBusinessUnit.getSelectedItem()).getCode();
         } else {
             minProcBusinessUnitCode = " ";
             maxProcBusinessUnitCode = "ZZZZZZ";
         }


         // Each date is checked for null before getSQLDate is called on it.
         if (dfMinDate1.getDate() == null) {
             JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Date_for"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
             return false;
         }

         if (dfMaxDate1.getDate() == null) {
             JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Date_for"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
             return false;
         }

         Date minDate1 = dfMinDate1.getSQLDate();
         Date maxDate1 = dfMaxDate1.getSQLDate();
         // A from date after the to date fails; equal dates pass and give a one-day period.
         if (minDate1.compareTo(maxDate1) > 0) {
             JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Date_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
             return false;
         }

         // The to date may be no later than the date ABSUtil.getDatePlusWeeks returns for 53 weeks
         // after the from date. Only a later date fails, so a to date equal to that limit is
         // accepted.
         if (maxDate1.compareTo(ABSUtil.getDatePlusWeeks(minDate1, 53)) > 0) {
             JOptionPane.showMessageDialog(this, res.getString("msgDate_Interval_Too_Big"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
             return false;
         }

         // Period 2 gets the same null, order and 53-week checks, each with its own message.
         if (dfMinDate2.getDate() == null) {
             JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Date_for1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
             return false;
         }

         if (dfMaxDate2.getDate() == null) {
             JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Date_for1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
             return false;
         }

         Date minDate2 = dfMinDate2.getSQLDate();
         Date maxDate2 = dfMaxDate2.getSQLDate();
         if (minDate2.compareTo(maxDate2) > 0) {
             JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Date_should1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
             return false;
         }

         if (maxDate2.compareTo(ABSUtil.getDatePlusWeeks(minDate2, 53)) > 0) {
             JOptionPane.showMessageDialog(this, res.getString("msgDate_Interval_Too_Big1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
             return false;
         }

         String minTurnovergroup;
         String maxTurnovergroup;

         // Turnover groups follow the same pattern as business units, with codes taken from the
         // selected TurnoverGroup objects.
         if (!cbAllTurnovergroups.isSelected()) {
        	 if (cmbFromTurnovergroup.getSelectedItem() == null) {
                 JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Turnover"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                 return false;
             }
             minTurnovergroup = ((TurnoverGroup) cmbFromTurnovergroup.getSelectedItem()).getCode();
             if (cmbToTurnovergroup.getSelectedItem() == null) {
                 JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Turnover"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                 return false;
             }
             maxTurnovergroup = ((TurnoverGroup) cmbToTurnovergroup.getSelectedItem()).getCode();
         } else {
             minTurnovergroup = " ";
             // The turnover group "all" upper bound is twelve Zs, whereas business units and field
             // codes use six.
             maxTurnovergroup = "ZZZZZZZZZZZZ";
         }
         
       

         // Start values for the field range. Choice 1 matches no case below, so the report
         // receives these unchanged. The string pair serves the chain, market segment, sales area
         // and depot choices, and the number pair serves route and customer. Whichever pair a
         // choice does not use keeps these start values.
         String minStringField = " ";
         String maxStringField = "ZZZZZZ";
         long minNumberField = 0;
         long maxNumberField = 999999999999L;


         // Only the pair belonging to the chosen dimension is validated. Controls of other
         // dimensions are not read, even if they hold selections.
         switch (btnGroupChoiceSelection.getSelectedValue()) {

             case 2:
                 if (!cbAllFields.isSelected()) {
                     if (cmbFromChain.getSelectedItem() == null) {
                         JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Chain_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                         return false;
                     }
                     // Chains, market segments, sales areas and depots all supply codes through
                     // getCode on the selected object.
                     minStringField = ((Chain) cmbFromChain.getSelectedItem()).getCode();
                     if (cmbToChain.getSelectedItem() == null) {
                         JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Chain_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                         return false;
                     }
                     maxStringField = ((Chain) cmbToChain.getSelectedItem()).getCode();
                 } else {
                     minStringField = " ";
                     maxStringField = "ZZZZZZ";
                 }
                 break;
             case 3:
                 if (!cbAllFields.isSelected()) {
                     if (cmbFromMarketSegment.getSelectedItem() == null) {
                         JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Market"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                         return false;
                     }
                     minStringField = ((MarketSegment) cmbFromMarketSegment.getSelectedItem()).getCode();
                     if (cmbToMarketSegment.getSelectedItem() == null) {
                         JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Market"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                         return false;
                     }
                     maxStringField = ((MarketSegment) cmbToMarketSegment.getSelectedItem()).getCode();
                 } else {
                     minStringField = " ";
                     maxStringField = "ZZZZZZ";
                 }
                 break;
             case 4:
                 if (!cbAllFields.isSelected()) {
                     if (cmbFromSalesArea.getSelectedItem() == null) {
                         JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Sales_Area"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                         return false;
                     }
                     minStringField = ((SalesArea) cmbFromSalesArea.getSelectedItem()).getCode();

                     if (cmbToSalesArea.getSelectedItem() == null) {
                         JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Sales_Area"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                         return false;
                     }
                     maxStringField = ((SalesArea) cmbToSalesArea.getSelectedItem()).getCode();
                 } else {
                     minStringField = " ";
                     maxStringField = "ZZZZZZ";
                 }
                 break;
             // Route bounds are route numbers. With "all" ticked the upper bound becomes 999999,
             // rather than the 999999999999 start value.
             case 5:
                 if (!cbAllFields.isSelected()) {
                     if (cmbFromRoute.getSelectedItem() == null) {
                         JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Route_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                         return false;
                     }
                     minNumberField = ((Route) cmbFromRoute.getSelectedItem()).getRouteNumber();
                     if (cmbToRoute.getSelectedItem() == null) {
                         JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Route_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                         return false;
                     }
                     maxNumberField = ((Route) cmbToRoute.getSelectedItem()).getRouteNumber();
                 } else {
                     minNumberField = 0;
                     maxNumberField = 999999;
                 }
                 break;
             case 6:
                 if (!cbAllFields.isSelected()) {
                     if (srfFromCustomer.getSelectedCustomer() == null) {
                         JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                         return false;
                     }
                     // Customer bounds are the numbers of the customers in the search fields.
                     minNumberField = srfFromCustomer.getSelectedCustomer().getNumber();

                     if (srfToCustomer.getSelectedCustomer() == null) {
                         JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Customer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                         return false;
                     }
                     maxNumberField = srfToCustomer.getSelectedCustomer().getNumber();
                 } else {
                     // With "all" ticked the customer range is 0 to 999999999999, the same as the
                     // start values.
                     minNumberField = 0;
                     maxNumberField = 999999999999L;
                 }
                 break;
             case 7:
                 if (!cbAllFields.isSelected()) {
                 	
                 	if (cmbFromDepot.getSelectedItem() == null) {
                         JOptionPane.showMessageDialog(this, res.getString("msgFromDepot_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                         return false;
                     }
                     minStringField = ((Depot) cmbFromDepot.getSelectedItem()).getCode();
                     
                     if (cmbToDepot.getSelectedItem() == null) {
                         JOptionPane.showMessageDialog(this, res.getString("msgToDepot_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                         return false;
                     }
                     maxStringField = ((Depot) cmbToDepot.getSelectedItem()).getCode();
                     
                     // Depot is the only dimension whose order is checked here. A to code that
                     // sorts before the from code under String.compareTo is rejected; for example,
                     // from "B" and to "A" gives a negative result and fails.
                     if(maxStringField.compareTo(minStringField) < 0) {
                     	JOptionPane.showMessageDialog(this, res.getString("msgFromToDepot_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                     	return false;
                     }                 
                     
                 } else {
                 	
                 
                 	minStringField = " ";
                 	maxStringField = "ZZZZZZ";
                 
                 
                 }
                 break;


         }

         // The same value as the chosen radio option, 1 to 7.
         int reportType = btnGroupChoiceSelection.getSelectedValue();

         boolean excludeTaxTurnovergroups = cbExcludeTaxTurnovergroups.isSelected();
         boolean preview = cbPreview.isSelected();
         boolean printSelections = cbPrintSelections.isSelected();

         // All values are copied into the thread before it starts, so later changes in the dialog
         // do not affect the running report.
         try {
             new MyThread(reportType,
				            minDate1,maxDate1,
				            minDate2,maxDate2,
     	                    minBusinessUnitCode, maxBusinessUnitCode,
     	                    minProcBusinessUnitCode, maxProcBusinessUnitCode,
     	                    minTurnovergroup, maxTurnovergroup,
     	                    minStringField, maxStringField, minNumberField, maxNumberField,
     	                    excludeTaxTurnovergroups,
     	                    printSelections,
     	                    preview).start();
         
         } catch (Exception e) {
             // If creating or starting the thread throws, the error is handled and false is
             // returned.
             ExceptionHandler.handle(e);
             return false;
         }
         return true;
     }

     /**
      * Worker that holds a snapshot of all selections. In run it sets the report parameters,
      * stores them on the server and prints or previews. It reads no dialog control, only its own
      * fields and the session settings.
      */
     private class MyThread extends Thread {


         int reportType;
		    Date minDate1;
		    Date maxDate1;
		    Date minDate2;
		    Date maxDate2;
		    String minBusinessUnitCode;
		    String maxBusinessUnitCode;
		    String minProcBusinessUnitCode;
		    String maxProcBusinessUnitCode;
		    String minTurnovergroup;
		    String maxTurnovergroup;
		    String minStringField;
		    String maxStringField;
		    long minNumberField;
		    long maxNumberField;
		    boolean excludeTaxTurnovergroups;
		    boolean preview;
		    boolean printSelections;

         /**
          * Only stores its arguments. The parameter order puts printSelections before preview, and
          * the call in actionOk passes them in that order.
          */
         MyThread(int reportType, 
				            Date minDate1,
				            Date maxDate1, 
				            Date minDate2,
				            Date maxDate2,
		                    String minBusinessUnitCode,
		                    String maxBusinessUnitCode,
		                    String minProcBusinessUnitCode,
		                    String maxProcBusinessUnitCode,
		                    String minTurnovergroup,
		                    String maxTurnovergroup,
		                    String minStringField,
		                    String maxStringField,
		                    long minNumberField,
		                    long maxNumberField,
		                    boolean excludeTaxTurnovergroups,
		                    boolean printSelections,
		                    boolean preview) throws RemoteException {
             // Marked as a daemon, so a report still running does not keep the JVM alive once the
             // other non-daemon threads have ended.
             setDaemon(true);

             this.reportType = reportType;
             this.minDate1 = minDate1;
             this.maxDate1 = maxDate1;
             this.minDate2 = minDate2;
             this.maxDate2 = maxDate2;
             this.minBusinessUnitCode = minBusinessUnitCode;
             this.maxBusinessUnitCode = maxBusinessUnitCode;
             this.minProcBusinessUnitCode = minProcBusinessUnitCode;
             this.maxProcBusinessUnitCode = maxProcBusinessUnitCode;
             this.minTurnovergroup = minTurnovergroup;
             this.maxTurnovergroup = maxTurnovergroup;
             this.minStringField = minStringField;
             this.maxStringField = maxStringField;
             this.minNumberField = minNumberField;
             this.maxNumberField = maxNumberField;
             this.excludeTaxTurnovergroups = excludeTaxTurnovergroups;
             this.printSelections = printSelections; 
             this.preview = preview;
         }

         /**
          * Every exception in the body goes to the outer handler, except a failure to store the
          * parameters, which is handled in its own block and ends run before printing.
          */
         public void run() {
             try {
                 ReportEngineNew ren;
                 // Loads the report definition by file name. The parameters below are set under
                 // the brace-wrapped names the report expects.
                 ren = new ReportEngineNew("TurnoverComparison.rpt");

                 // The report type is the radio value as text, for example "5" for the route
                 // choice.
                 ren.setParameter("{?PARAM_REPORTTYPE}", String.valueOf(reportType));
                 ren.setParameter("{?PARAM_MIN_INVBUSINESSUNIT}", minBusinessUnitCode);
                 ren.setParameter("{?PARAM_MAX_INVBUSINESSUNIT}", maxBusinessUnitCode);
                 ren.setParameter("{?PARAM_MIN_PROCBUSINESSUNIT}", minProcBusinessUnitCode);
                 ren.setParameter("{?PARAM_MAX_PROCBUSINESSUNIT}", maxProcBusinessUnitCode);
                 // String.valueOf on a java.sql.Date gives the yyyy-mm-dd form.
                 ren.setParameter("{?PARAM_MIN_DATE_PERIOD_1}", String.valueOf(minDate1));
                 ren.setParameter("{?PARAM_MAX_DATE_PERIOD_1}", String.valueOf(maxDate1));
                 ren.setParameter("{?PARAM_MIN_DATE_PERIOD_2}", String.valueOf(minDate2));
                 ren.setParameter("{?PARAM_MAX_DATE_PERIOD_2}", String.valueOf(maxDate2));
                 ren.setParameter("{?PARAM_MIN_TURNOVERGROUP}", minTurnovergroup);
                 ren.setParameter("{?PARAM_MAX_TURNOVERGROUP}", maxTurnovergroup);
                 ren.setParameter("{?PARAM_MIN_STRING}", minStringField);
                 ren.setParameter("{?PARAM_MAX_STRING}", maxStringField);
                 // The number bounds are sent as decimal text, for example "0" and "999999" for
                 // all routes.
                 ren.setParameter("{?PARAM_MIN_NUMBER}", String.valueOf(minNumberField));
                 ren.setParameter("{?PARAM_MAX_NUMBER}", String.valueOf(maxNumberField));
                 // The booleans are sent here as "true" or "false", while the stored ReportParam
                 // below holds 'Y' or 'N' instead.
                 ren.setParameter("{?PARAM_EXCLUDE_TAX}", String.valueOf(excludeTaxTurnovergroups));
                 // The plant name and the language come from the session settings as they stand
                 // when the thread runs.
                 ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                 ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(printSelections));


                 // Uses the current language when it is marked for translating descriptions;
                 // otherwise it uses the language of the current plant.
                 Language language = null;
                 if (ABSSettings.getCurrentLanguage().isTranslateDescription())
                     language = ABSSettings.getCurrentLanguage();
                 else
                     language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

                 // The chosen language is reloaded by ID through the customer manager before its
                 // code is read.
                 language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
                 ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
                 // The same selections are stored in one ReportParam record. number1 holds the
                 // report type, number2 and number3 the numeric bounds, string values 1 to 8 the
                 // code bounds in min/max pairs, and date values 1 to 4 both periods.
                 ReportParam rp = new ReportParam();
                 rp.setStringValue(String.valueOf(excludeTaxTurnovergroups?'Y':'N'));  // Y|N
                 rp.setNumber1Value(reportType); 
                 rp.setStringValue1(minBusinessUnitCode);       
                 rp.setStringValue2(maxBusinessUnitCode);   
                 rp.setStringValue3(minProcBusinessUnitCode);       
                 rp.setStringValue4(maxProcBusinessUnitCode);  
                 rp.setStringValue5(minTurnovergroup);       
                 rp.setStringValue6(maxTurnovergroup);   
                 rp.setStringValue7(minStringField);               
                 rp.setStringValue8(maxStringField);   
                 rp.setNumber2Value(minNumberField);               
                 rp.setNumber3Value(maxNumberField); 
                 rp.setDateValue1(minDate1);
                 rp.setDateValue2(maxDate1);
                 rp.setDateValue3(minDate2);
                 rp.setDateValue4(maxDate2);

                 // createReportParams takes a list, and this run adds exactly one record.
                 ArrayList parameters = new ArrayList();
                 parameters.add(rp); 
                 
                 // If storing the parameters fails the error is shown and the report is not run.
                 long reportRunID = -1;
                 try {
                 	reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                 }     
                 catch (Exception e){             	
                 	ExceptionHandler.handle(e);
                 	return;
                 }
                 // The run ID returned for the stored record is passed to the report, linking the
                 // output to these stored selections.
                 ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                 
                 
                 // With preview ticked the report is shown on screen; otherwise it goes straight
                 // to printing.
                 if (!preview) {
                     PrintingEngineManager.getInstance().print(ren);
                 } else
                     PrintingEngineManager.getInstance().printPreview(ren);
             } catch (Exception e) {
                 // Any failure while building or producing the report is passed to
                 // ExceptionHandler, and the thread then ends.
                 ExceptionHandler.handle(e);
             }
         }
			
     }



}
