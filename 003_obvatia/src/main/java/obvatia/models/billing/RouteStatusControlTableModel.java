/*
 * Serves as the read-only Swing table model for a route status control screen, with one
 * RouteControl object per row and 91 columns. The constructor asks ProxyAppServer once for the
 * settings and plant modules and stores each answer in a boolean flag. getColumnClass,
 * getColumnName, getColumnProperty and getValueAt each switch on the same column index from 0 to
 * 90. isColumnSuposeToShow then uses the stored flags to hide the columns that belong to modules
 * the plant does not have. The nested RBBtnGroup classes pair integer status codes with localized
 * labels and serve as the declared column class of the status columns, so a renderer can turn a
 * raw code into text.
 */
package obvatia.models.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerCode;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * Rows come from getObjectAt and are cast to RouteControl. A column that is added or moved must be
 * changed in getColumnClass, getColumnName, getColumnProperty and getValueAt together, and also in
 * isColumnSuposeToShow if it depends on a module, because all of them address columns only by
 * their numeric index.
 */
public class RouteStatusControlTableModel extends ABSPOTableModel {

     /**
      * Fixed serial version for the serializable table model.
      */
     private static final long serialVersionUID = 1L;

     /**
      * Supplies the column headers and status texts from the RouteStatusControl_Res bundle.
      * Because the field is transient, it is left out when the model is serialized.
      */
     private transient ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");

     /**
      * Taken from the SETTLEMENTACTIVE setting and used only to hide column 49 when it is false.
      * It keeps its initial false if the lookup throws.
      */
     private boolean settlementActive = false;
     /**
      * Set when the current plant has the EXTROUTEOPTIMIZING module; it gates column 48, the
      * optimization status.
      */
     private boolean hasExtRouteOptimizing;
     /**
      * True when the server's database code equals the BDE customer code, ignoring case; it gates
      * columns 50 to 52.
      */
     private boolean isBDE;
     /**
      * Set from the WASHROOM module of the current plant.
      */
     boolean hasWashRoom;
     /**
      * Set from the BAGTAGS module. It shows the bag columns 54 to 64 and at the same time hides
      * the packing and soil-count columns 4 and 7, so the two groups are never visible together.
      */
     private boolean hasBagTags;
     /**
      * True only when the SORTINGSYSTEM module exists and its value is Routebased, ignoring case;
      * it gates column 53.
      */
     boolean moduleSORTINGSYSTEM_Routebased;
     /**
      * Set from the RELIEFDRIVER module and used to show or hide column 82.
      */
     boolean moduleReliefDriver;
     /**
      * Set from the SCRUTINY module; without it, columns 67 and 68 are hidden.
      */
     private boolean hasScrutiny;
     /**
      * Set from the KNT module; column 80 is shown only when it is true.
      */
     private boolean hasKNT;
     /**
      * Set from the CGPWORKSPOTS module; it gates the collect workstation columns 69 and 70.
      */
     private boolean hasCGPWORKSPOTS;
     /**
      * Set from the ROUTESORTING module and used as the visibility of column 89.
      */
     private boolean hasROUTESORTING;

     /**
      * Each lookup sits in its own try block, so one failing lookup leaves only its own flag at
      * false while the rest are still read. Most failures go to ExceptionHandler, but the
      * sorting-system and relief-driver lookups swallow theirs silently. The flags are read only
      * here, so a change of business unit is picked up only by a newly built model.
      */
     public RouteStatusControlTableModel() {
          super();
          try {
               // If the setting cannot be read, settlementActive keeps its field default of false
               // and column 49 stays hidden.
               this.settlementActive = ProxyAppServer.getInstance().getBooleanSettingValue("SETTLEMENTACTIVE");
          } catch (Exception e) {
               ExceptionHandler.handle(e);
          }
          try {
               ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTEU");
          } catch (Exception e) {
               ExceptionHandler.handle(e);
          }
          try {
               // The plant code is resolved through the current business unit on every call. An
               // exception anywhere in that chain, or in the server call, resets the flag to
               // false.
               this.hasExtRouteOptimizing = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXTROUTEOPTIMIZING");
          } catch (Exception e) {
               this.hasExtRouteOptimizing = false;
               ExceptionHandler.handle(e);
          }
          try {
               // The comparison is made on the constant's code, so a null database code simply
               // gives false instead of throwing inside this block.
               this.isBDE = CustomerCode.BDE.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
          } catch (Exception e) {
               this.isBDE = false;
               ExceptionHandler.handle(e);
          }
          try {
               // Both module checks share one try block. If the WASHROOM lookup throws, the
               // BAGTAGS lookup is skipped and hasBagTags keeps its default of false, which leaves
               // columns 4 and 7 visible and the bag columns hidden.
               this.hasWashRoom = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WASHROOM");
               this.hasBagTags = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BAGTAGS");
          } catch (Exception e) {
               this.hasWashRoom = false;
               ExceptionHandler.handle(e);
          }

          try {
               this.hasScrutiny = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SCRUTINY");
          } catch (Exception e) {
               this.hasScrutiny = false;
               ExceptionHandler.handle(e);
          }

          try {
               this.hasCGPWORKSPOTS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CGPWORKSPOTS");
          } catch (Exception e) {
               this.hasCGPWORKSPOTS = false;
               ExceptionHandler.handle(e);
          }

          try {
               this.hasKNT = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "KNT");
          } catch (Exception e) {
               this.hasKNT = false;
               ExceptionHandler.handle(e);
          }
          
          try{
        	  // The module value is fetched only after hasModule confirms that the module exists.
        	  // Without the module the flag keeps its default of false. A value of ROUTEBASED or
        	  // routebased matches as well, because of equalsIgnoreCase.
        	  if(ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SORTINGSYSTEM")){
        		  moduleSORTINGSYSTEM_Routebased = ProxyAppServer.getInstance().getModuleValue(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SORTINGSYSTEM").equalsIgnoreCase("Routebased");
        	  }
          } catch (Exception e) {
        	  // No report is made here; any failure, including a null module value, just hides the
        	  // sorting status column.
        	  this.moduleSORTINGSYSTEM_Routebased = false;
          }
          
          try{
         	  // This failure is also swallowed without ExceptionHandler, which leaves column 82
         	  // hidden.
         	  moduleReliefDriver = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "RELIEFDRIVER");
           } catch (Exception e) {
         	  this.moduleReliefDriver = false;
           }
           try {
               // Uses the server's current-plant variant instead of passing the plant code, unlike
               // the lookups above; on failure the field stays false.
               this.hasROUTESORTING = ProxyAppServer.getInstance().hasModuleForCurrentPlant("ROUTESORTING");
          } catch (Exception e) {
               ExceptionHandler.handle(e);
          }
     }

     /**
      * The declared classes let the table choose a renderer per column. The status columns declare
      * an RBBtnGroup model class, while getValueAt passes the status value from RouteControl
      * unchanged. Indices without a case, which are 85, 86, 87, 89 and anything outside 0 to 90,
      * fall through to String.
      */
     @Override
     public Class getColumnClass(int col) {
          switch (col) {
               case 0:
                    // Matches the driving date returned for column 0; column 1 shows the same date
                    // as text.
                    return java.sql.Date.class;
               case 1:
                    return String.class;
               case 2:
                    return Integer.class;
               case 3:
                    return String.class;
               case 4:
                    // Packing status uses codes 1 to 4 from PackingStatusRBBtnGroup.
                    return PackingStatusRBBtnGroup.class;
               case 5:
                    return java.sql.Time.class;
               case 6:
                    // Columns 6 and 8 share the settlement group, so the invoices-generated status
                    // is read with the same codes 1 to 4.
                    return SettlementStatusRBBtnGroup.class;
               case 7:
                    // Soil count uses the three codes 1 to 3.
                    return SoilCountStatusRBBtnGroup.class;
               case 8:
                    return SettlementStatusRBBtnGroup.class;
               case 9:
                    return Boolean.class;
               case 10:
                    return Boolean.class;
               case 11:
                    return String.class;
               case 12:
                    return java.sql.Time.class;
               case 13:
                    // Unlike columns 0 and 30, the return date is declared as java.util.Date.
                    return java.util.Date.class;
               case 14:
                    return java.sql.Time.class;
               case 15:
                    return Double.class;
               case 16:
                    return Double.class;
               case 17:
                    return Double.class;
               case 18:
                    return Double.class;
               case 19:
                    return Double.class;
               case 20:
                    return Double.class;
               case 21:
                    return Double.class;
               case 22:
                    return Double.class;
               case 23:
                    return Double.class;
               case 24:
                    return Double.class;
               case 25:
                    return Double.class;
               case 26:
                    return Double.class;
               case 27:
                    return Double.class;
               case 28:
                    return Double.class;
               case 29:
                    return Double.class;
               case 30:
                    return java.sql.Date.class;
               case 31:
                    return String.class;
               case 32:
                    return String.class;
               case 33:
                    return java.sql.Timestamp.class;
               case 34:
                    return Double.class;
               case 35:
                    return Double.class;
               case 36:
                    // The straight-even return status codes start at 0, unlike the packing and
                    // settlement groups.
                    return StraightEvenReturnStatusRBBtnGroup.class;
               case 37:
                    return String.class;
               case 38:
                    return Boolean.class;
               case 39:
                    return Boolean.class;
               case 40:
                    // With java.sql.Date imported, this plain Date also resolves to java.sql.Date.
                    return Date.class;
               case 41:
                    return Boolean.class;
               case 42:
                    return String.class;
               case 43:
                    return String.class;
               case 44:
                    return String.class;
               case 45:
                    return String.class;
               case 46:
                    return String.class;
               case 47:
                    return Boolean.class;
               case 48:
                    // Optimization codes 0 to 2; the column is shown only with the external route
                    // optimizing module.
                    return OptimizationStatusRBBtnGroup.class;
               case 49: // Settlement
                    // Column 49 holds the spare-route flag of the DTO route, and settlementActive
                    // decides whether it is shown.
                    return Boolean.class;
               case 50: // BDE
                    return Integer.class;
               case 51: // BDE
                    return Integer.class;
               case 52:
                    return Integer.class; // BDE
               case 53: // sorting system
                    // Column 53 is the index that getIndexOfSortingStatus reports.
                    return SortingStatusRBBtnGroup.class;
               case 54:
                    return Integer.class;
               case 55:
                    return Integer.class;
               case 56:
                    return Integer.class;
               case 57:
                    return Integer.class;
               case 58:
                    return Integer.class;
               case 59:
               // Columns 59 to 64 fall through to one Integer return, like the other bag counters
               // around them.
               case 60:
               case 61:
               case 62:
               case 63:
               case 64:
                    return Integer.class;
               case 65:
                    return Integer.class;
               case 66:
                    return String.class;
               case 67:
                    return String.class;

               case 68:
                    return String.class;
               case 69:
                    return String.class;// collect workstation code
               case 70:
                    return String.class;// collect workstation desc
               case 71:
               case 72:
               case 73:
               case 74:
               case 75:
               case 76:
               case 77:
               case 78:
                    // Columns 71 to 78 are all amounts; column 78 is not read from a getter but
                    // summed in getValueAt.
                    return Double.class;
               case 79:
            	   return Integer.class; // Android version
               case 80:
                    return String.class; // CNTUSAGE email status  
               case 81:
                    // A flag derived in getValueAt from the not-assigned count being above zero.
                    return Boolean.class;
               case 82:
                    return Boolean.class;// Relief driver
               case 83: 
            	   return Time.class; // scheduled service start
               case 84: 
            	   return Time.class; // scheduled service end
               case 88:
            	   // Column 88 is declared Boolean but is always hidden by isColumnSuposeToShow.
            	   return Boolean.class;
               case 90:
                    // Return status uses codes 1 to 3 from ReturnStatusRBBtnGroup.
                    return ReturnStatusRBBtnGroup.class;
               default:
                    // Covers 85, 86, 87 and 89, whose values are text or codes, as well as any
                    // out-of-range index.
                    return String.class;
          }
     }

     @Override
     public int getColumnCount() {
          // Fixed at 91, so indices 0 to 90 are valid. A higher count without new switch cases
          // would give the extra columns the String class, an empty header, a null property and a
          // null value.
          return 91;
     }

     @Override
     public String getColumnName(int col) {
          switch (col) {
               case 0:
                    // Each key must exist in the bundle for the header to resolve, and the keys
                    // must be kept exactly as written.
                    return res.getString("lblDate");
               case 1:
                    return res.getString("lblDay");
               case 2:
                    return res.getString("lblRouteNr");
               case 3:
                    return res.getString("lblDepot");
               case 4:
                    return res.getString("lblPacking_Status");
               case 5:
                    return res.getString("lblDeadline");
               case 6:
                    return res.getString("lblSettlement_Status");
               case 7:
                    return res.getString("lblSoilCount_Status");
               case 8:
                    return res.getString("lblInvoices_Generated");
               case 9:
                    return res.getString("lblRoutelist_Printed");
               case 10:
                    return res.getString("lblSoilticket_Printed");
               case 11:
                    return res.getString("lblDriver");
               case 12:
                    return res.getString("lblStart_Time");
               case 13:
                    return res.getString("lblReturn_Date");
               case 14:
                    return res.getString("lblReturn_Time");
               case 15:
                    return res.getString("lblTotal_Charge_Pre");
               case 16:
                    return res.getString("lblTotal_Charge_Minus");
               case 17:
                    return res.getString("lblTotal_Charge_Plus_Adj");
               case 18:
                    return res.getString("lblTotal_Charge");
               case 19:
                    return res.getString("lblTotal_Charge_Pay_This");
               case 20:
                    return res.getString("lblTotal_Charge1");
               case 21:
                    return res.getString("lblTotal_Cod_Pre_Billed");
               case 22:
                    return res.getString("lblTotal_Cod_Minus_Adj");
               case 23:
                    return res.getString("lblTotal_Cod_Plus_Adj");
               case 24:
                    return res.getString("lblTotal_Cod_Undelivered");
               case 25:
                    return res.getString("lblTotal_Cod_Pay_This");
               case 26:
                    return res.getString("lblTotal_Cod_Delayed");
               case 27:
                    return res.getString("lblTotal_Cash_Collected");
               case 28:
                    return res.getString("lblVoucher_Amount");
               case 29:
                    return res.getString("lblOverage_Amount");
               case 30:
                    return res.getString("lblOriginal_Date");
               case 31:
                    return res.getString("lblOriginal_Day");
               case 32:
                    return res.getString("lblSystem_user");
               case 33:
                    return res.getString("lblTimestamp");
               case 34:
                    return res.getString("lblStartMileage");
               case 35:
                    return res.getString("lblEndMileage");
               case 36:
                    return res.getString("lblStraightEvenReturnStatus");
              case 37:
                    return res.getString("lblPocketPCStatus");
               case 38:
                    return res.getString("RouteSettlementPrinted");
               case 39:
                    return res.getString("lblActiveStockCompleted");
               case 40:
                    return res.getString("lblExportDate");
               case 41:
                    return res.getString("lblBulkPutUpRouteCompleted");
               case 42:
                    return res.getString("lblSafetyRemarks");
               case 43:
                    return res.getString("lblTruck_Text");
               case 44:
                    return res.getString("lblRouteDescription");
               case 45:
                    return res.getString("Delivery_Scheme_Code1");
               case 46:
                    return res.getString("Delivery_Scheme1");
               case 47:
                    return res.getString("Delivery_Notes_Printed");
               case 48:
                    return res.getString("lblOptimizationStatus");
               case 49:
                    return res.getString("lblSpareRoute");
               case 50:
                    return res.getString("lblNumberOfStops"); // BDE
               case 51:
                    return res.getString("lblStopsInProgress"); // BDE
               case 52:
                    return res.getString("lblPercentage"); // BDE
               case 53:
                    return res.getString("lblSortingStatus"); // sorting system
               case 54:
                    return res.getString("lblUnloadingStatus");
               case 55:
                    return res.getString("lblSortingStatusBag");
               case 56:
                    return res.getString("lblBagsGenerated");  
               case 57:
                    return res.getString("lblBagsProcessed"); 
               case 58:
                    return res.getString("lblBagsNotProcessed");  
               case 59:
                    return res.getString("lblBagsReceived"); 
               case 60:
                    return res.getString("lblBagsSorted"); 
               case 61:
                    return res.getString("lblBagsToSort"); 
               case 62:
                    return res.getString("lblBagsToBeReturned"); 
               case 63:
                    return res.getString("lblBagsReturnedSorted"); 
               case 64:
                    return res.getString("lblBagsReturnedToSort"); 
               case 65: 
                    return res.getString("lblRouteManagerNumber");
               case 66: 
                    return res.getString("lblRouteManagerName");
               case 67: 
                    return res.getString("lblScrutinyStatus");
               case 68: 
                    return res.getString("lblPackingNoteGeneration");
               case 69: 
                    return res.getString("lblWorkstationCode");
               case 70: 
                    return res.getString("lblWorkstationDescription");
               case 71: 
                    return res.getString("lblExpenseParking");
               case 72: 
                    return res.getString("lblExpenseTolls");
               case 73: 
                    return res.getString("lblExpenseFuel");
               case 74: 
                    return res.getString("lblExpenseRepair");
               case 75: 
                    return res.getString("lblExpenseFood");
               case 76: 
                    return res.getString("lblExpenseLodging");
               case 77: 
                    return res.getString("lblOtherExpenses");
               case 78: 
                    return res.getString("lblTotalExpenses");
               case 79:
                    return res.getString("lblRAAndroidVersion");
               case 80:
                    return res.getString("colEmailStatusCNTUSAGERPT");
               case 81:
                    return res.getString("colDNNotAssgn");
               case 82:
                    return res.getString("lblReliefDriver"); // Relief driver
               case 83:
                    return res.getString("lblScheduledStartTime"); // Scheduled service start time
               case 84:
                    return res.getString("lblScheduledEndTime"); // Scheduled service end time
               case 85:
                    return res.getString("lblLoadingDock");
               case 86:
                    return res.getString("lblPackingDayCode");
               case 87:
                    return res.getString("lblPackingDayDesc");
               case 89:
                    return res.getString("lblRouteCode");
               case 90:
                    return res.getString("lblReturnStatus");
               default:
                    // Column 88 and any index out of range get an empty header.
                    return "";
          }
     }

     @Override
     public String getColumnProperty(int col) {
          switch (col) {

               case 0:
                    // Column 0's property is the same driving date that getValueAt reads through
                    // getDrivingDate.
                    return "drivingDate";
               case 1:
                    return null;
               case 2:
                    return "routenr";
               case 3:
                    return "depot";
               case 4:
                    return "packingstatus";
               case 5:
                    return "packingDeadline";
               case 6:
                    return "settlementstatus";
               case 7:
                    return "soilcountstatus";
               case 8:
                    return "invoicesGenerated";
               case 9:
                    return "routeListPrinted";
               case 10:
                    return "soilTicketPrinted";
               case 11:
                    return "driver";
               case 12:
                    return "startTime";
               case 13:
                    return "returnDate";
               case 14:
                    return "returnTime";
               case 15:
                    return "totalChargePreBilled";
               case 16:
                    return "totalChargeMinusAdj";
               case 17:
                    return "totalChargePlusAdj";
               case 18:
                    return "totalChargeUndelivered";
               case 19:
                    return "totalChargePayThisAmnt";
               case 20:
                    return "totalChargeCollections";
               case 21:
                    return "totalCodPreBilled";
               case 22:
                    return "totalCodMinusAdj";
               case 23:
                    return "totalCodPlusAdj";
               case 24:
                    return "totalCodUndelivered";
               case 25:
                    return "totalCodPayThisAmnt";
               case 26:
                    return "totalCodDelayed";
               case 27:
                    return "totalCashCollected";
               case 28:
                    return "voucherAmount";
               case 29:
                    return "overageAmount";
               case 30:
                    return "originalDrivingDate";
               case 31:
                    return null;
               case 32:
                    return null;
               case 33:
                    return null;

               case 34:
                    return "startmileage";
               case 35:
                    return "endmileage";
               case 36:
                    return "straightevenreturnstatus";
               case 37:
                    return "pocketpcstatus";
               case 38:
                    return "routesettlementprinted";
               case 39:
                    return "activestockcompleted";
               case 40:
                    return "exportdate";
               case 41:
                    return "bulkputuproutecompleted";
               case 42:
                    return null;
               case 43:
                    return null;
               case 44:
                    return null;
               case 45:
                    return "DELIVERYSCHEMECODE";
               case 46:
                    return "DELIVERYSCHEMEDESCRIPTION";
               case 47:
                    return "deliveryNotesPrinted";
               case 48:
                    return "OPTIMIZINGSTATUS";
               case 49:
                    return null;
               case 50:
                    return "bdeScNoStops";
               case 51:
                    return "bdeScStopsInProgress";
               case 52:
                    return "bdeScPercentage";
               case 53:
                    return "sortingStatus";
               case 54:
                    return null;
               case 55:
                    return null;
               case 56:
                    return null;
               case 57:
                    return null;
               case 58:
                    return null;
               case 59:
                    return null;
               case 60:
                    return null;
               case 61:
                    return null;
               case 62:
                    return null;
               case 63:
                    return null;
               case 64:
                    return null;
               case 65:
                    return "ROUTEMANAGER_NUMBER";
               case 66: 
                    return "ROUTEMANAGER_NAME";
               case 67:
                    return null;
               case 68:
                    return null;
               case 69:
                    // Columns 69 and 70 give the plain names code and description, which belong to
                    // the collect workstation object rather than to RouteControl itself.
                    return "code"; // collect workstation
               case 70:
                    return "description"; // collect workstation  
               case 71:
                    return "expenseparking";
               case 72:
                    return "expensetolls";
               case 73:
                    return "expensefuel";
               case 74:
                    return "expenserepair";
               case 75:
                    return "expensefood";
               case 76:
                    return "expenselodging";
               case 77:
                    return null;
               case 78:
                    return null;
               case 79:
                    return "raandroidversion";
               case 80:
                    return "emailstatuscntusagerpt";
               case 83:
            	    // Scheduled start and end come from the DTO route in getValueAt, and their
            	    // property names are upper case.
            	    return "SCHEDULEDSTARTTIME";
               case 84:
            	    return "SCHEDULEDENDTIME";
               case 85:
                    return "loadingDock";
               case 86:
                    return "packingDay";
               case 87:
                    return "packingDayDesc";
               case 89:
                    return "routeCode";
               // Column 88 is grouped with the default and has no property.
               case 88:
               default:
                    return null;
          }
     }

     @Override
     public Object getValueAt(int row, int col) {
          Object value = null;

          // The rows must hold RouteControl objects; the cast throws ClassCastException for any
          // other type.
          RouteControl rc = (RouteControl) this.getObjectAt(row);
          switch (col) {

               case 0:
                    value = rc.getDrivingDate();
                    break;
               case 1:
                    // Text inside single quotes is literal in SimpleDateFormat. For a lblWeek text
                    // of week, a driving date that is a Monday in week 7 becomes Monday, week 07.
                    // A quote character inside the localized text would change how the pattern is
                    // parsed.
                    SimpleDateFormat formatter = new SimpleDateFormat("EEEE', " + res.getString("lblWeek") + "' ww");
                    try {
                         // A null driving date makes format throw, and the catch then leaves an
                         // empty string.
                         value = formatter.format(rc.getDrivingDate());
                    } catch (Exception e) {
                         value = "";
                    }
                    break;
               case 2:
                    // Falls back from the DTO route to the plain route, and gives an empty string
                    // when neither is set.
                    if (rc.getDTORoute() != null) {
                         value = rc.getDTORoute().getRouteNumber();
                    } else if (rc.getRoute() != null) {
                         value = rc.getRoute().getRouteNumber();
                    } else {
                         value = "";
                    }
                    break;
               case 3:
                    // The depot code needs both a route and its depot; otherwise the cell is an
                    // empty string.
                    if (rc.getDTORoute() != null && rc.getDTORoute().getDepot() != null) {
                         value = rc.getDTORoute().getDepot().getCode();
                    } else if (rc.getRoute() != null && rc.getRoute().getDepot() != null) {
                         value = rc.getRoute().getDepot().getCode();
                    } else {
                         value = "";
                    }
                    break;
               case 4:
                    value = rc.getPackingstatus();
                    break;
               case 5:
                    value = rc.getPackingDeadline();
                    break;
               case 6:
                    value = rc.getSettlementstatus();
                    break;
               case 7:
                    value = rc.getSoilcountstatus();
                    break;
               case 8:
                    value = rc.getInvoicesGenStatus();
                    break;
               case 9:
                    value = rc.isRouteListPrinted();
                    break;
               case 10:
                    value = rc.isSoilTicketPrinted();
                    break;
               case 11:
                    // The driver name prefers the DTO driver over the plain driver; with neither
                    // set, the cell is empty text.
                    if (rc.getDTODriver() != null) {
                         value = rc.getDTODriver().getName();
                    } else if (rc.getDriver() != null) {
                         value = rc.getDriver().getName();
                    } else {
                         value = "";
                    }
                    break;
               case 12:
                    value = rc.getStartTime();
                    break;
               case 13:
                    value = rc.getReturnDate();
                    break;
               case 14:
                    value = rc.getReturnTime();
                    break;
               case 15:
                    value = rc.getTotalChargePreBilled();
                    break;
               case 16:
                    value = rc.getTotalChargeMinusAdj();
                    break;
               case 17:
                    value = rc.getTotalChargePlusAdj();
                    break;
               case 18:
                    value = rc.getTotalChargeUndelivered();
                    break;
               case 19:
                    value = rc.getTotalChargePayThisAmnt();
                    break;
               case 20:
                    value = rc.getTotalChargeCollections();
                    break;
               case 21:
                    value = rc.getTotalCodPreBilled();
                    break;
               case 22:
                    value = rc.getTotalCodMinusAdj();
                    break;
               case 23:
                    value = rc.getTotalCodPlusAdj();
                    break;
               case 24:
                    value = rc.getTotalCodUndelivered();
                    break;
               case 25:
                    value = rc.getTotalCodPayThisAmnt();
                    break;
               case 26:
                    value = rc.getTotalCodDelayed();
                    break;
               case 27:
                    value = rc.getTotalCashCollected();
                    break;
               case 28:
                    value = rc.getVoucherAmount();
                    break;
               case 29:
                    value = rc.getOverageAmount();
                    break;
               case 30:
                    value = rc.getOriginalDrivingDate();
                    break;
               case 31:
                    // This pattern is not localized. Its quoted part is ,week with a space on each
                    // side, so a Monday in week 7 shows as Monday ,week 07. A null original date
                    // is caught and gives an empty string.
                    formatter = new SimpleDateFormat("EEEE ',week' ww");
                    try {
                         value = formatter.format(rc.getOriginalDrivingDate());
                    } catch (Exception e) {
                         value = "";
                    }
                    break;
               case 32:
                    try {
                         // The server is asked for the user name each time this cell's value is
                         // requested. Any exception gives null instead of stopping the table.
                         value = ProxyAppServer.getInstance().getSysUserName(rc.getSystemUserID());
                    } catch (Exception e) {
                         value = null;
                    }
                    break;
               case 33:
                    value = rc.getTimestamp();
                    break;
               case 34:
                    value = rc.getStartMileage();
                    break;
               case 35:
                    value = rc.getEndMileage();
                    break;
               case 36:
                    value = rc.getStraightEvenReturnStatus();
                    break;
               case 37:
                    // Status texts are produced only when a DTO driver with an ID of at least 1 is
                    // attached; in every other case the cell is an empty string.
                    if (rc.getDTODriver() != null && rc.getDTODriver().getID() >= 1) {
                         int status = rc.getPocketPCStatus();
                         // web service routes show PDA transfer texts, others the pocket PC texts
                         if (isCalledFromWebService(rc)) {
                              // Codes 0 to 3 match the options of PDAStatusEURBBtnGroup; any other
                              // code gives null.
                              if (status == 0) {
                                   value = res.getString("lblNot_Ready_For_Transfer");
                              } else if (status == 1) {
                                   value = res.getString("lblTransferred_To_PDA");
                              } else if (status == 2) {
                                   value = res.getString("lblCompleted");
                              } else if (status == 3) {
                                   value = res.getString("lblReady_For_Transfer");
                              } else {
                                   value = null;
                              }
                         } else {
                              // Codes 0 to 2 match PocketPCStatusRBBtnGroup; any other code gives
                              // null.
                              if (status == 0) {
                                   value = res.getString("lblNot_Exported");
                              } else if (status == 1) {
                                   value = res.getString("lblExported");
                              } else if (status == 2) {
                                   value = res.getString("lblImported");
                              } else {
                                   value = null;
                              }
                         }
                    } else {
                         value = "";
                    }
                    break;
               case 38:
                    value = rc.isRouteSettlementPrinted();
                    break;
               case 39:
                    value = rc.isActiveStockCompleted();
                    break;
               case 40:
                    value = rc.getExportDate();
                    break;
               case 41:
                    value = rc.isBulkPutUpRouteCompleted();
                    break;
               case 42:
                    value = rc.getSafetyRemarks();
                    break;
               case 43:
                    // The truck code prefers the DTO truck over the plain truck; with neither set,
                    // the cell is null.
                    if (rc.getDTOTruck() != null) {
                         value = rc.getDTOTruck().getCode();
                    } else if (rc.getTruck() != null) {
                         value = rc.getTruck().getCode();
                    } else {
                         value = null;
                    }
                    break;
               case 44:
                    if (rc.getDTORoute() != null) {
                         value = rc.getDTORoute().getDescription();
                    } else if (rc.getRoute() != null) {
                         value = rc.getRoute().getDescription();
                    } else {
                         value = null;
                    }
                    break;
               case 45:
                    if (rc.getDTORoute() != null) {
                         // A route without a delivery scheme gives an empty string, while the
                         // absence of any route gives null, so the two cases can be told apart.
                         value = rc.getDTORoute().getDeliveryScheme() == null ? "" : rc.getDTORoute().getDeliveryScheme().getCode();
                    } else if (rc.getRoute() != null) {
                         value = rc.getRoute().getDeliveryScheme() == null ? "" : rc.getRoute().getDeliveryScheme().getCode();
                    } else {
                         value = null;
                    }
                    break;
               case 46:
                    if (rc.getDTORoute() != null) {
                         // The description is looked up for the current language and is null when
                         // the scheme, or its description in that language, is missing.
                         value = (rc.getDTORoute().getDeliveryScheme() != null && rc.getDTORoute().getDeliveryScheme().getDescription(ABSSettings.getCurrentLanguage()) != null) ? rc.getDTORoute().getDeliveryScheme().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : null;
                    } else if (rc.getRoute() != null) {
                         value = (rc.getRoute().getDeliveryScheme() != null && rc.getRoute().getDeliveryScheme().getDescription(ABSSettings.getCurrentLanguage()) != null) ? rc.getRoute().getDeliveryScheme().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : null;
                    } else {
                         value = null;
                    }
                    break;
               case 47:
                    value = rc.isDeliveryNotesPrinted();
                    break;
               case 48:
                    value = rc.getOptimizingStatus();
                    break;
               case 49:
                    // Only the DTO route is consulted; without it the value stays null rather than
                    // false.
                    if (rc.getDTORoute() != null) {
                         value = rc.getDTORoute().isSpareRoute();
                    }
                    break;
               case 50: // BDE module 
                    value = rc.getNumberOfStops();
                    break;
               case 51: // BDE module 
                    value = rc.getStopsInProgress();
                    break;
               case 52: // BDE module 
                    // The percentage is widened to double before boxing, so this cell holds a
                    // Double.
                    value = (double) rc.getPercentage();
                    break;
               case 53: // sorting system
                    value = rc.getSortingStatus();
                    break;
               case 54:
                    value = rc.getUnloadingStatus();
                    break;
               case 55:
                    value = rc.getSortingStatusBag();
                    break;
               case 56:
                    value = rc.getNoOfBagsGenerated();
                    break;
               case 57:
                    value = rc.getNoOfBagsProcessed();
                    break;
               case 58:
                    value = rc.getNoOfBagsNotProcessed();
                    break;
               case 59:
                    value = rc.getNoOfBagsReceived();
                    break;
               case 60:
                    value = rc.getNoOfBagsSorted();
                    break;
               case 61:
                    value = rc.getNoOfBagsToSort();
                    break;
               case 62:
                    value = rc.getNoOfBagsToBeReturned();
                    break;
               case 63:
                    value = rc.getNoOfBagsToBeReturnedSorted();
                    break;
               case 64:
                    value = rc.getNoOfBagsToBeReturnedToSort(); 
                    break;
               case 65: //ROUTEMANAGER_NUMBER
                    if (rc.getDTORoute() != null) {
                         value = rc.getDTORoute().getRouteManager() == null ? "" : rc.getDTORoute().getRouteManager().getEmployeeNumber();
                    } else if (rc.getRoute() != null) {
                         value = rc.getRoute().getRouteManager() == null ? "" : rc.getRoute().getRouteManager().getEmployeeNumber();
                    } else {
                         value = null;
                    }
                    break;
               case 66: //ROUTEMANAGER_NAME
                    if (rc.getDTORoute() != null) {
                         value = rc.getDTORoute().getRouteManager() == null ? "" : rc.getDTORoute().getRouteManager().getName();
                    } else if (rc.getRoute() != null) {
                         value = rc.getRoute().getRouteManager() == null ? "" : rc.getRoute().getRouteManager().getName();
                    } else {
                         value = null;
                    }
                    break;
               case 67: // scrutiny status
                    // The three known codes 10, 20 and 30 return their label straight out of
                    // getValueAt instead of assigning value.
                    switch (rc.getScrutinyStatus()) {
                         case 10:
                              return res.getString("ScrutinyStatusNotStarted");
                         case 20:
                              return res.getString("ScrutinyStatusNotApproved");
                         case 30:
                              return res.getString("ScrutinyStatusApproved");
                    }
                    // an unknown scrutiny status leaves the cell empty
                    break;
               case 68:
                    // Codes 0, 1 and 2 return a localized label immediately, in the same way as
                    // the scrutiny column above.
                    switch(rc.getPackingNoteGeneration()) { 
                         case 0: 
                              return res.getString("PackingNoteGenerationNA"); 
                         case 1: 
                              return res.getString("PackingNoteGenerationPartlyGen"); 
                         case 2: 
                              return res.getString("PackingNoteGenerationCompleted"); 
                    } 
                    // an unknown generation status leaves the cell empty
                    break;
               case 69:
                    // Both workstation columns are null when no collect workstation is set.
                    value = rc.getCollectWorkstation() != null ? rc.getCollectWorkstation().getCode() : null;
                    break;
               case 70:
                    value = rc.getCollectWorkstation() != null ? rc.getCollectWorkstation().getDescription() : null;
                    break;
               case 71:
                    value = rc.getExpenseparking();
                    break;
               case 72:
                    value = rc.getExpensetolls();
                    break;
               case 73:
                    value = rc.getExpensefuel();
                    break;
               case 74:
                    value = rc.getExpenserepair();
                    break;
               case 75:
                    value = rc.getExpensefood();
                    break;
               case 76:
                    value = rc.getExpenselodging();
                    break;
               case 77:
                    // Column 77 reads the voucher amount, the same getter that column 28 uses.
                    value = rc.getVoucherAmount();
                    break;
               case 78:
                    // The sum is the six expense columns 71 to 76 plus column 77. For example,
                    // parking 5, tolls 2.5, fuel 40, repair 0, food 0, lodging 0 and a voucher of
                    // 10 give 57.5.
                    value = rc.getExpenseparking() + rc.getExpensetolls() + rc.getExpensefuel() + rc.getExpenserepair()
                            + rc.getExpensefood() + rc.getExpenselodging() + rc.getVoucherAmount();
                    break;
               case 79: // Android version
                    value = rc.getRaandroidversion();
                    break;
               case 80: // CNTUSAGE email status
                    // Codes 1 to 3 get their own text, and any other code, 0 included, shows the
                    // not-applicable text.
                    switch (rc.getEmailStatusCNTUsageRPT()) {
                    case 1:
                         value = res.getString("lblEmailStatusCNT_NeedsToCreatePDF");
                         break;
                    case 2:
                         value = res.getString("lblEmailStatusCNT_ReadyToBeSent");
                         break;
                    case 3:
                         value = res.getString("lblEmailStatusCNT_Sent");
                         break;
                    default: 
                         value = res.getString("lblEmailStatusCNT_NotApplicable");
                         break;
                    }
                    break;
               case 81:
                    // True for any count above zero. A value of 2 makes both this column and
                    // column 88 true, while a value of 1 makes only this one true.
                    value = rc.getDnNotAssignedInteger() > 0;
                    break;
               case 82:
                    value = rc.isReliefDriver(); // Relief Driver
                    break;
               case 83:
                    // The scheduled times come from the DTO route only, and are null without it.
                    value = rc.getDTORoute() != null ? rc.getDTORoute().getStartTime() : null;
                    break;
               case 84:
                    value = rc.getDTORoute() != null ? rc.getDTORoute().getEndTime() : null;    
                    break;
               case 85:
                    value = rc.getLoadingDock(); 
                    break;
               case 86:
                    // Calls getDescription on the code object returned for the current language,
                    // so the cell shows that object's description text; it is null when there is
                    // no packing day.
                    value = (rc.getPackingDay() == null)? null : rc.getPackingDay().getCode(ABSSettings.getCurrentLanguage()).getDescription(); 
                    break;
               case 87:
                    value = (rc.getPackingDay() == null)? null : rc.getPackingDay().getDescription(ABSSettings.getCurrentLanguage()); 
                    break;
               case 88:
                    // True only when the value is exactly 2.
                    value = rc.getDnNotAssignedInteger() == 2;
                    break;
               case 89:
                    value = rc.getDTORoute() != null ? rc.getDTORoute().getRouteCode() : null;
                    break;
               case 90:
                    value = rc.getReturnStatus();
                    break;
          }
          return value;
     }

     @Override
     public boolean isCellEditable(int rowIndex, int columnIndex) {
          return false;
     }

     @Override
     public void setValueAt(Object value, int row, int col) {
          Object pn = null;

          pn = this.getObjectAt(row);

          if (value == null) {
               return;
          }
     }

     /**
      * Returns the fixed index 53, which must stay equal to the sorting status case in
      * getColumnClass, getColumnName and getValueAt.
      */
     public int getIndexOfSortingStatus() {
          return 53;
     }

     /**
      * optionValues[i] and optionText[i] form one option, with codes 1 to 4 running from put-up
      * not printed to completed. The array index is therefore always one less than the code.
      */
     public static class PackingStatusRBBtnGroup extends ABSRBBtnGroupModel {

          /**
           * Field initializers run after super() returns and before the rest of the constructor,
           * so the bundle is loaded by the time the option texts are read.
           */
          ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");

          public PackingStatusRBBtnGroup() {
               super();

               // Both arrays are created with the same length, and every slot is filled below.
               optionValues = new int[4];
               optionText = new String[4];

               optionValues[0] = 1;
               optionText[0] = res.getString("lblNo_Put_Up_Printed");

               optionValues[1] = 2;
               optionText[1] = res.getString("lblPut_Up_Printed");

               optionValues[2] = 3;
               optionText[2] = res.getString("lblIn_Progress");


               optionValues[3] = 4;
               optionText[3] = res.getString("lblCompleted");
          }
     }

     /**
      * Used for columns 6 and 8 with codes 1 to 4, where 4 is the settlement-done state that
      * follows completed.
      */
     public static class SettlementStatusRBBtnGroup extends ABSRBBtnGroupModel {

          ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");

          public SettlementStatusRBBtnGroup() {
               super();

               optionValues = new int[4];
               optionText = new String[4];

               optionValues[0] = 1;
               optionText[0] = res.getString("lblNot_Started");

               optionValues[1] = 2;
               optionText[1] = res.getString("lblIn_Progress");

               optionValues[2] = 3;
               optionText[2] = res.getString("lblCompleted");
               
               optionValues[3] = 4;
               optionText[3] = res.getString("lblSettlementDone");

          }
     }

     /**
      * Soil count status with codes 1 to 3, used for column 7.
      */
     public static class SoilCountStatusRBBtnGroup extends ABSRBBtnGroupModel {

          ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");

          public SoilCountStatusRBBtnGroup() {
               super();

               optionValues = new int[3];
               optionText = new String[3];

               optionValues[0] = 1;
               optionText[0] = res.getString("lblNot_Started");

               optionValues[1] = 2;
               optionText[1] = res.getString("lblIn_Progress");

               optionValues[2] = 3;
               optionText[2] = res.getString("lblCompleted");
          }
     }
     
     /**
      * Return status with codes 1 to 3 and the same texts as the soil count group, used for column
      * 90.
      */
     public static class ReturnStatusRBBtnGroup extends ABSRBBtnGroupModel {

         ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");

         public ReturnStatusRBBtnGroup() {
              super();

              optionValues = new int[3];
              optionText = new String[3];

              optionValues[0] = 1;
              optionText[0] = res.getString("lblNot_Started");

              optionValues[1] = 2;
              optionText[1] = res.getString("lblIn_Progress");

              optionValues[2] = 3;
              optionText[2] = res.getString("lblCompleted");
         }
    }

     /**
      * Codes start at 0 here, so 0 means not started, whereas the soil count and return groups use
      * 1 for the same text.
      */
     public static class StraightEvenReturnStatusRBBtnGroup extends ABSRBBtnGroupModel {

          ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");

          public StraightEvenReturnStatusRBBtnGroup() {
               super();

               optionValues = new int[3];
               optionText = new String[3];

               optionValues[0] = 0;
               optionText[0] = res.getString("lblNot_Started");

               optionValues[1] = 1;
               optionText[1] = res.getString("lblIn_Progress");

               optionValues[2] = 2;
               optionText[2] = res.getString("lblCompleted");
          }
     }

     /**
      * Codes 0 to 2 with the same texts that getValueAt produces for column 37 on routes that are
      * not served through the web service. Column 37 itself is declared as String.
      */
     public static class PocketPCStatusRBBtnGroup extends ABSRBBtnGroupModel {

          ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");

          public PocketPCStatusRBBtnGroup() {
               super();

               optionValues = new int[3];
               optionText = new String[3];

               optionValues[0] = 0;
               optionText[0] = res.getString("lblNot_Exported");

               optionValues[1] = 1;
               optionText[1] = res.getString("lblExported");

               optionValues[2] = 2;
               optionText[2] = res.getString("lblImported");
          }
     }
     
     /**
      * Codes 0 to 3 match the web-service branch of column 37. The order is not the order of
      * progress: 3, ready for transfer, comes before 1, transferred to PDA.
      */
     public static class PDAStatusEURBBtnGroup extends ABSRBBtnGroupModel {

         ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");

         public PDAStatusEURBBtnGroup() {
              super();

              optionValues = new int[4];
              optionText = new String[4];

              optionValues[0] = 0;
              optionText[0] = res.getString("lblNot_Ready_For_Transfer"); 

              optionValues[1] = 1;
              optionText[1] = res.getString("lblTransferred_To_PDA"); 

              optionValues[2] = 2;
              optionText[2] = res.getString("lblCompleted"); 
              
              optionValues[3] = 3;
              optionText[3] = res.getString("lblReady_For_Transfer"); 
              
         }
    }
     
     /**
      * Optimization status with codes 0 to 2 for column 48; its texts use the Opt-suffixed keys so
      * that they differ from the pocket PC export texts.
      */
     public static class OptimizationStatusRBBtnGroup extends ABSRBBtnGroupModel {

         ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");

         public OptimizationStatusRBBtnGroup() {
              super();

              optionValues = new int[3];
              optionText = new String[3];

              optionValues[0] = 0;
              optionText[0] = res.getString("lblNot_ExportedOpt");


          optionValues[1] = 1;
              optionText[1] = res.getString("lblExportedOpt");

              optionValues[2] = 2;
              optionText[2] = res.getString("lblOptimized");
         }
    }

     @Override
     public boolean isColumnSuposeToShow(int col) {
          // Any one of these module or setting gaps hides its column outright.
          if ((col == 48 && !hasExtRouteOptimizing)
                  || (col == 49 && !settlementActive)
                  || col == 50 && !isBDE
                  || col == 51 && !isBDE
                  || col == 52 && !isBDE
            || (col == 82 && !moduleReliefDriver)
                  || col == 53 && !moduleSORTINGSYSTEM_Routebased) {
               return false;
          } else if ((col == 54 || col == 55 || col == 56 || col == 57  
                  || col == 58 || col == 59 || col == 60 || col == 61 
                  || col == 62 || col == 63 || col == 64)) {
               // The bag counters follow the BAGTAGS module directly.
               return hasBagTags;
          } else if (!this.hasScrutiny && (col == 67 || col == 68)) {
               return false;
          } else if (!this.hasCGPWORKSPOTS && (col == 69 || col == 70)) {
               return false;
          } else if ((col == 4 || col == 7)) {
               // With bag tags on, packing and soil count are hidden. For example, hasBagTags true
               // shows 54 to 64 and hides 4 and 7, and false does the reverse.
               return !hasBagTags;
          } else if (col == 80) {
               return hasKNT;
          }else if (col == 88) {
               // Column 88 is hidden in every case.
               return false;
          }else if (col == 89) {
              return this.hasROUTESORTING;
          } else {
               return true;
          }
     }

     /**
      * A route counts as served through the web service when the responsible driver has a mobile
      * DTO. For a relief driver, the regular driver of the DTO route is checked. For example, a
      * relief driver without a mobile on a route whose own driver has one still gives true.
      */
     private boolean isCalledFromWebService(RouteControl rc) {
          boolean isCalledFromWS = false;
          // Without a DTO driver the result stays false, and column 37 only calls this after
          // confirming one.
          if (rc.getDTODriver() != null) {
               if (rc.isReliefDriver()) {
                    if (rc.getDTORoute() != null && rc.getDTORoute().getDriver() != null && 
                         rc.getDTORoute().getDriver().getDTOMobile() != null) {
                         isCalledFromWS = true;
                    }
               } else {
                    if (rc.getDTODriver().getDTOMobile() != null) {
                         isCalledFromWS = true;
                    }
               }
          }
          return isCalledFromWS;
     }
     
     /**
      * Sorting status codes 0 to 2 for column 53. Its texts for codes 0 and 1 are the same keys as
      * PDAStatusEURBBtnGroup uses, but here they stand for other codes (0 and 1 instead of 0 and
      * 3).
      */
     public static class SortingStatusRBBtnGroup extends ABSRBBtnGroupModel {

          ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");

          public SortingStatusRBBtnGroup() {
               super();

               optionValues = new int[3];
               optionText = new String[3];

               optionValues[0] = 0;
               optionText[0] = res.getString("lblNot_Ready_For_Transfer"); // Not Ready For Transfer

               optionValues[1] = 1;
               optionText[1] = res.getString("lblReady_For_Transfer");   // Ready For Transfer

               optionValues[2] = 2;
               optionText[2] = res.getString("lblTransferred"); // Transferred
          }
     }
}
