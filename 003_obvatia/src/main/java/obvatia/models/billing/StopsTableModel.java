/*
 * Provides the table model for the stops of a route. getColumnCount, getColumnName and
 * getColumnClass describe 56 columns by index, and getValueAt reads each cell from the Stop at
 * that row. The constructor asks the application server once for a few settings and plant modules
 * and caches the answers in boolean and int fields. Those cached values then decide the status
 * text in computeStatusString and which columns isColumnSuposeToShow reports as visible. Column
 * indexes are the only link between the switch statements, so a new column needs matching entries
 * at the same index in each of them.
 */
package obvatia.models.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.Stop;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class StopsTableModel extends ABSPOTableModel {

    /**
     * One bundle supplies the column headers, the status texts, the stop-type and scrutiny labels,
     * and the settlement reject reasons. Being transient, it is skipped by Java serialization.
     */
    transient ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");
    /**
     * These flags are set once in the constructor and read afterwards on every status or
     * visibility call. When a lookup fails before a flag is assigned, the flag keeps the Java
     * default of false.
     */
    private boolean isSettlementActive;
    private boolean hasBagTags;
    private boolean hasScrutiny;
    private boolean hasKNT;
    private boolean hasRouteAssistantEU;
    private boolean hasRouteAssistant;
    private boolean hasRouteAssitantPDS;
    private boolean hasROUTESORTING;
    /**
     * This value is read only for column 55, which is visible when route sorting is present and
     * this setting equals 2.
     */
    private int     ssRouteCodeCheck;
    
    public StopsTableModel() {
        // The lookups are split into several try blocks so that a failure in one does not skip the
        // others. In this first block, any exception resets the settlement and route-assistant
        // flags to false. hasBagTags is assigned last, so it is still false if anything before it
        // throws.
        try {
            isSettlementActive = ProxyAppServer.getInstance().getBooleanSettingValue("SETTLEMENTACTIVE");
            
            hasRouteAssistantEU = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTEU");

            // Route assistant counts as present when either of the two modules is installed for
            // the current plant.
            hasRouteAssistant = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANT") ||
                    ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTANDROID");
            hasRouteAssitantPDS =  ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTPDS");

            hasBagTags = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BAGTAGS");
        } catch (Exception ex) {
            isSettlementActive = false;
            hasRouteAssistantEU = false;
            hasRouteAssistant = false;
            hasRouteAssitantPDS = false;
            ExceptionHandler.handleWithLogOnly(ex,ex.getMessage());
        }
        
        try{
            hasScrutiny = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SCRUTINY");
        } catch (Exception ex) {
           hasScrutiny = false;
           ExceptionHandler.handleWithLogOnly(ex,ex.getMessage());
        }
        
        try {
           hasKNT = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "KNT");
        } catch(Exception ex) {
           hasKNT = false;
           ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
        // This block reports failures through ExceptionHandler.handle instead of the log-only
        // handler, and it resets nothing. If the module lookup succeeds and the setting lookup
        // throws, hasROUTESORTING keeps its value and ssRouteCodeCheck stays 0.
        try {
            hasROUTESORTING = ProxyAppServer.getInstance().hasModuleForCurrentPlant("ROUTESORTING");
            ssRouteCodeCheck = ProxyAppServer.getInstance().getIntegerSettingValue("ROUTECODECHECK");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }
    
    /**
     * Column classes are fixed per index. Column 55 has no case and gets String from the default.
     * Column 52 reports the radio-button group model class, while getValueAt returns the stop's
     * raw email status for that cell.
     */
    @Override
    public Class<?> getColumnClass(int col) {
        switch(col) {
            case 0: return Integer.class;
            case 1: return Long.class;
            case 2: return String.class;
            case 3: return String.class;
            case 4: return String.class;
            case 5: return String.class;
            case 6: return String.class;
            case 7: return String.class;
            case 8: return  String.class;
            case 9: return Time.class;
            case 10: return Time.class;
            case 11: return Integer.class;
            case 12: return Integer.class;
            case 13: return String.class;
            case 14: return Timestamp.class;
            case 15: return String.class;
            case 16: return Integer.class;
            case 17: return String.class;
            case 18: return Integer.class;
            case 19: return java.sql.Date.class;
            case 20: return Integer.class;
            case 21: return String.class;
            case 22: return Integer.class;
            case 23: return java.sql.Date.class;
            case 24: return String.class;
            case 25: return String.class;
            case 26: return java.sql.Date.class;
            case 27: return String.class;
            case 28: return Timestamp.class;
            case 29: return Timestamp.class;
            case 30: return String.class;
            case 31: return String.class;
            case 32: return Integer.class;
            case 33: return Integer.class;
            case 34: return Integer.class;
            case 35: return Integer.class;
            case 36: return Integer.class;
            case 37: return Integer.class;
            case 38: return Integer.class;
            case 39: return Integer.class;
            case 40: return Integer.class;
            case 41: return Integer.class;
            case 42: return Integer.class;
            case 43: return String.class;
            case 44: return String.class;
            case 45: return String.class;
            case 46: return String.class;
            case 47: return Boolean.class;
            case 48: return String.class;
            case 49: return String.class;
            case 50: return String.class;
            case 51: return String.class;
            case 52: return EmailStatusCNTRBBtnGroup.class;
            case 53: return String.class;
            case 54: return String.class;
                
            default : return String.class;
        }
    }

    @Override
    public int getColumnCount() {
        // This must match the headers in getColumnName, whose last index is 55, and the cases in
        // getValueAt.
        return 56;
    }

    @Override
    public String getColumnName(int col) {
        // An index outside 0 to 55 gets an empty header.
        switch (col) {
            case 0 : return res.getString("Number");
            case 1 : return res.getString("CustomerNo");
            case 2 : return res.getString("Customer_Name");
            case 3 : return res.getString("Address");
            case 4 : return res.getString("City");
            case 5 : return res.getString("Zipcode");
            case 6 : return res.getString("County");
            case 7 : return res.getString("Street_2");
            case 8 : return res.getString("List_Instructions");
            case 9 : return res.getString("Arrival_Time");
            case 10 : return res.getString("Departure_Time");
            case 11 : return res.getString("Travel_Minutes");
            case 12 : return res.getString("Visit_Minutes");
            case 13 : return res.getString("System_User");
            case 14 : return res.getString("Timestamp");
            case 15 : return res.getString("lblStatus");
            case 16 : return res.getString("lblMoveToRouteNr");
            case 17 : return res.getString("lblMoveToRouteDescr");
            case 18 : return res.getString("lblMoveToStopNr");
            case 19 : return res.getString("lblMoveToDrivingDate");
            case 20 : return res.getString("lblMoveFromRouteNr");
            case 21 : return res.getString("lblMoveFromRouteDescr");
            case 22 : return res.getString("lblMoveFromStopNr");
            case 23 : return res.getString("lblMoveFromDrivingDate");
            case 24 : return res.getString("lblDeliveryPoint2");
            case 25 : return res.getString("lblDeliveryPoint");
            case 26 : return res.getString("lblDateInactive");
            case 27 : return res.getString("lblReasonCode");
            case 28 : return res.getString("lblSoilCountStartDate");
            case 29 : return res.getString("lblInscanStartDate");
            case 30 : return res.getString("CustomerRanking");
            case 31 : return res.getString("lblServices");
            case 32 : return res.getString("lblUnloadingStatus");
            case 33 : return res.getString("lblSortingStatusBag");
            case 34 : return res.getString("lblBagsGenerated");
            case 35 : return res.getString("lblBagsProcessed");
            case 36 : return res.getString("lblBagsNotProcessed");
            case 37 : return res.getString("lblBagsReceived");
            case 38 : return res.getString("lblBagsSorted");
            case 39 : return res.getString("lblBagsToSort");
            case 40 : return res.getString("lblBagsToBeReturned");
            case 41 : return res.getString("lblBagsReturnedSorted");
            case 42 : return res.getString("lblBagsReturnedToSort");
            case 43 : return res.getString("lblStopType");
            case 44 : return res.getString("lblContactPersonNumber");
            case 45 : return res.getString("lblContactPersonName");
            case 46 : return res.getString("lblScrutinyStatus");
            case 47 : return res.getString("lblPackingNoteGenerated");
            case 48 : return res.getString("lblInvoiceNumber");
            case 49 : return res.getString("lblInvoiceSettleRejectReason");
            case 50 : return res.getString("lblInvoiceStatusCode");
            case 51 : return res.getString("lblInvoiceStatusDesc");
            case 52 : return res.getString("lblEmailStatusCNTUsageReport");
            case 53 : return res.getString("colGpsLongitude");
            case 54 : return res.getString("colGpsLatitude");
            case 55 : return res.getString("colRouteStopCode");
                
            default: return "";
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Each row object is expected to be a Stop; any other type makes this cast throw.
        Stop stop = (Stop) getObjectAt(row);
        
        
        // A NullPointerException anywhere in a getter chain turns the cell into null. For example,
        // a stop with no move-to stop shows null in columns 16 to 19 instead of failing the table.
        try {
            switch (col) {
                case 0 : return stop.getStopNumber();
                case 1 : return stop.getCustomer().getNumber();
                case 2 : return stop.getCustomer().getName();
                // Address columns 3 to 7 use the delivery point's delivery address when the stop
                // has a delivery point, and fall back to the customer's visit address otherwise.
                case 3 :
                    if (stop.getDeliveryPoint()!= null) {
                        return stop.getDeliveryPoint().getDeliveryAddress().getStreet();
                    } else {
                        return stop.getCustomer().getVisitAddress().getStreet();
                    }
                case 4 :
                    if (stop.getDeliveryPoint()!= null) {
                        return stop.getDeliveryPoint().getDeliveryAddress().getCity();
                    } else {
                        return stop.getCustomer().getVisitAddress().getCity();
                    }
                case 5 :
                    if (stop.getDeliveryPoint()!= null) {
                        return stop.getDeliveryPoint().getDeliveryAddress().getZipCode();
                    } else {
                        return stop.getCustomer().getVisitAddress().getZipCode();
                    }
                case 6 :
                    if (stop.getDeliveryPoint()!= null) {
                        return stop.getDeliveryPoint().getDeliveryAddress().getCounty();
                    } else {
                        return stop.getCustomer().getVisitAddress().getCounty();
                    }
                 case 7 : 
                    if (stop.getDeliveryPoint()!= null) {
                        return stop.getDeliveryPoint().getDeliveryAddress().getStreet2();
                    } else {
                        return stop.getCustomer().getVisitAddress().getStreet2();
                    }
                case 8 : return stop.getRouteListInstructions();
                case 9 : return stop.getArrivalTime();
                 case 10 : return stop.getDepartureTime();
                case 11 : return stop.getTravelMinutes();
                case 12 : return stop.getVisitMinutes();
                // The user name is resolved through the application server every time this cell is
                // read.
                case 13 : return ProxyAppServer.getInstance().getSysUserName(stop.getSystemUserID()); 
                case 14 : return stop.getTimestamp(); 
                case 15 :  return computeStatusString(stop);
                // Columns 16 to 19 describe the stop this one was moved to, and columns 20 to 23
                // the stop it was moved from. They come out null through the catch below when that
                // stop is absent.
                case 16 : return stop.getMoveToStop().getRouteControl().getRoute().getRouteNumber();
                case 17 : return stop.getMoveToStop().getRouteControl().getRoute().getDescription();
                case 18 : return stop.getMoveToStop().getStopNumber();
                case 19 : return stop.getMoveToStop().getRouteControl().getDrivingDate();
                case 20 : return stop.getMoveOutStop().getRouteControl().getRoute().getRouteNumber();
                case 21 : return stop.getMoveOutStop().getRouteControl().getRoute().getDescription();
                case 22 : return stop.getMoveOutStop().getStopNumber();
                case 23 : return stop.getMoveOutStop().getRouteControl().getDrivingDate();
                case 24 : if (stop.getDeliveryPoint()!= null) {
                            return stop.getDeliveryPoint().getDescription();
                          } else {
                            return null;
                          }
                case 25 : if (stop.getDeliveryPoint()!= null) {
                            return stop.getDeliveryPoint().getCode();
                          } else {
                            return null;
                          }
                case 26 : return stop.getCustomer().getDateInactive();
                case 27 : return stop.getReasonCode().getCode();
                case 28 : return stop.getSoilCountStartDate();
                case 29 : return stop.getInscanStartDate();
                case 30 : if (stop.getCustomer().getCustomerRanking() != null) {
                            return stop.getCustomer().getCustomerRanking().getRanking();
                          } else {
                            return null;
                          }
                case 31 :  return getServicesString(stop.getServices());
                case 32 :  return stop.getUnloadingStatus();
                case 33 :  return stop.getSortingStatusBag();
                case 34 :  return stop.getNoOfBagsGenerated();
                case 35 :  return stop.getNoOfBagsProcessed();
                case 36 :  return stop.getNoOfBagsNotProcessed();
                case 37 :  return stop.getNoOfBagsReceived();
                case 38 :  return stop.getNoOfBagsSorted();
                case 39 :  return stop.getNoOfBagsToSort();
                case 40 :  return stop.getNoOfBagsToBeReturned();
                case 41 :  return stop.getNoOfBagsToBeReturnedSorted();
                case 42 :  return stop.getNoOfBagsToBeReturnedToSort();
                // Stop types 1 to 4 return their label. For any other type, execution falls into
                // case 44, so the cell shows the contact person's name, or null when there is
                // none.
                case 43 :  switch(stop.getStopType()) {
                                case 1 : return res.getString("Bring");
                                case 2 : return res.getString("Get");
                                case 3 : return res.getString("Mixed");
                                case 4 : return res.getString("Incidental");
                           }
                           // other stop types fall through to the next case
                case 44 :  if (stop.getContactPerson() != null) {
                                return stop.getContactPerson().getName();
                           } else {
                               return null;
                           }
                case 45 :  if (stop.getContactPerson() != null) {
                                return stop.getContactPerson().getContactPersonNumber();
                           } else {
                               return null;
                           }
                // Known scrutiny codes map to text; any other code leaves the cell empty.
                case 46 :  switch(stop.getScrutinyStatus()) {
                                case 10 : return res.getString("ScrutinyStatusNotApplicable");
                                case 11 : return res.getString("ScrutinyStatusNotChecked");
                                case 20 : return res.getString("ScrutinyStatusNotApprovedSoil");
                                case 21 : return res.getString("ScrutinyStatusNotApprovedDV");
                                case 30 : return res.getString("ScrutinyStatusApproved");
                                default : return null;
                           }
                case 47 : return stop.isPackingNoteGenerated();
                // With zero invoices the cell is empty, and with more than one it shows the
                // "multiple" label. With exactly one, the first invoice header's number is turned
                // into a string by concatenating an empty string.
                case 48 : if (stop.getNoOfInvoices() == 0) {
                            return "";
                          } else {
                                if (stop.getNoOfInvoices() > 1) {
                                    return res.getString("lblMultiple") ;
                                } else {
                                    return ((InvoiceHeader) stop.getInvoiceHeaders().get(0)).getInvoiceNumber() + "";                   
                                }
                          }
                // The reject reason in column 49, and the status code and description in columns
                // 50 and 51, are filled only when the stop has exactly one invoice. With zero or
                // several invoices they are empty strings.
                case 49 : if (stop.getNoOfInvoices() != 1) {
                            return "";
                          } else {
                            return getSettlementRejectReason(((InvoiceHeader) stop.getInvoiceHeaders().get(0)).getSettlementRejectReason());
                          }
                case 50 : if (stop.getNoOfInvoices() != 1) {
                            return "";
                          } else {
                            return ((InvoiceHeader) stop.getInvoiceHeaders().get(0)).getStatus().getCode();
                          }
                case 51 : 
                          if (stop.getNoOfInvoices() != 1) {
                              return "";
                          } else {
                              // The status description is taken in the current language of the
                              // settings.
                              return ((InvoiceHeader) stop.getInvoiceHeaders().get(0)).getStatus().getDescription(ABSSettings.getCurrentLanguage());
                          }
                // Column 52 returns the stored email status value itself. Its column class is
                // EmailStatusCNTRBBtnGroup, whose option values 0 to 3 carry the labels.
                case 52 : return stop.getEmailStatusCNTUsageRpt();
                case 53 : return stop.getGpsLongitude();                // colGpsLongitude
                case 54 : return stop.getGpsLatitude();                 // colGpsLatitude
                case 55 : return stop.getRouteStopCode();               // colRouteStopCode
            }       

        } catch (NullPointerException ex) {
            return null;
        }

        // Reached only for a column index with no case, which gives a null cell.
        return null;
    }

    /**
     * Turns the stop status into display text. The status is converted to an int; codes 0 to 4
     * have text and any other code gives an empty string. When no route-assistant module is
     * present, codes 0, 2 and 3 get plain labels. When one is present, a reason code on the stop
     * adds "undeliverable". For example, status 2 with a reason code gives undeliverable, then " /
     * ", then moved out. Status 3 puts moved in first.
     */
    private String computeStatusString(Stop stop) {
        int status = Integer.valueOf(stop.getStatus());
        switch(status) {
            // With a route-assistant module, status 0 is refined. A reason code means
            // undeliverable; otherwise a missing arrival time means still to be visited, and an
            // arrival time present means visited.
            case 0 : if (!hasRouteAssistantEU && !hasRouteAssistant && !hasRouteAssitantPDS) {
                         return res.getString("StatusNormal");
                     } else {
                         
                         if (stop.getReasonCode() != null) {
                             return res.getString("StatusUndeliverable");
                         } else if(stop.getArrivalTime()==null) {
                             return res.getString("StatusToBeVisited");
                         } else {
                             return res.getString("StatusVisited");
                         }
                     }
            case 1 : return res.getString("StatusCancelled");
            case 2 : if (!hasRouteAssistantEU && !hasRouteAssistant && !hasRouteAssitantPDS) {
                        return res.getString("StatusMovedOut");
                     } else {
                         if (stop.getReasonCode() != null) {
                            return res.getString("StatusUndeliverable") + " / " + res.getString("StatusMovedOut");
                         } else {
                             return res.getString("StatusMovedOut");
                         }                     
                     }
            case 3 : if (!hasRouteAssistantEU && !hasRouteAssistant && !hasRouteAssitantPDS) {
                        return res.getString("StatusMovedIn");
                     } else {
                         if (stop.getReasonCode() != null) {
                            return res.getString("StatusMovedIn") + " / " + res.getString("StatusUndeliverable");
                         } else {
                            return res.getString("StatusMovedIn"); 
                         }
                     }
            case 4 : return res.getString("StatusInactive");
        }
        return "";
    }
    
    /**
     * A services value of 0 means all services; any other value, negative ones included, shows the
     * exclude-regular label.
     */
    private String getServicesString(int value) {
        if (value == 0) {
            return res.getString("lblAllServices");
        } else {
            return res.getString("lblExcludeRegular");
        }
    }

    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        if (columnIndex == 31) {
            return isSettlementActive;
        } else 
            if (!hasBagTags && (columnIndex >= 32) && (columnIndex <= 42)) {
            return false;
        } else if (!hasScrutiny && (columnIndex >= 46) && (columnIndex <= 47)) {
            return false;
        } else if ((columnIndex >= 48) && (columnIndex <= 51)) {
            return isSettlementActive;
        } else if (columnIndex == 52) {
            return hasKNT;
        } else if (columnIndex == 55) {
            // Column 55 needs both the route sorting module and the route code check setting equal
            // to 2. A failed lookup in the constructor leaves the setting at 0, which hides the
            // column.
            return hasROUTESORTING && ssRouteCodeCheck==2;
        } else 
            return true;        
        
    }

    /**
     * Reject reasons 0 to 3 map to their labels, and any other code gives an empty string.
     * getValueAt calls this only for stops with exactly one invoice.
     */
    protected String getSettlementRejectReason(int settReason) {
        
        switch(settReason) {
           case 0 : return res.getString("settlementRejectReasonNotSpecified");
           case 1 : return res.getString("settlementRejectReasonNoValidPO");
           case 2 : return res.getString("settlementRejectReasonPriceNotMatch");
           case 3 : return res.getString("settlementRejectReasonPriceNoTurnoverGroup");
           default : return "";
        }
       
    }

    /**
     * Defines the four email-status choices for column 52. Each option's value equals its array
     * index, 0 to 3, and its text comes from the same bundle as the table headers. The option
     * arrays are filled here in the constructor, so each instance carries its own labels.
     */
    public static class EmailStatusCNTRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");
        public EmailStatusCNTRBBtnGroup() {
            optionValues = new int[4];
            optionText = new String[4];
            optionValues[0] = 0;
            optionText[0] = res.getString("lblEmailStatusCNT_NotApplicable");
            optionValues[1] = 1;
            optionText[1] = res.getString("lblEmailStatusCNT_NeedsToCreatePDF");
            optionValues[2] = 2;
            optionText[2] = res.getString("lblEmailStatusCNT_ReadyToBeSent");
            optionValues[3] = 3;
            optionText[3] = res.getString("lblEmailStatusCNT_Sent");
        }
    
    
    }

}
