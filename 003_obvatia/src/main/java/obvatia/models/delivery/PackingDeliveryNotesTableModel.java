/*
 * Backs a 76-column Swing table of packing and delivery notes whose rows, held by the
 * ABSPOTableModel base, are PackingNote or DTOPackingNote objects. The constructor checks once
 * which server modules are enabled for the current plant and stores the answers as flags. Those
 * flags then decide which columns are shown, which have a property name and which cells are
 * editable. Reading a cell turns the row into a DTO, then maps the column index to a getter or to
 * a value derived from the note's containers. Writing a cell reloads the full PackingNote, changes
 * one of three fields, saves it through the delivery manager and puts it back into the row.
 */
package obvatia.models.delivery;

import obvatia.bl.customer.CustomerCode;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.dto.delivery.DTOPackingNoteAssembler;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Column indexes 0 to 75 are shared by getValueAt, getColumnName, getColumnClass,
 * getColumnProperty, isColumnSuposeToShow and isCellEditable, so adding or moving a column means
 * changing all of them and getColumnCount together.
 */
public class PackingDeliveryNotesTableModel extends ABSPOTableModel
{
  /**
   * The bundle is transient, so it is null after deserialization; getColumnName reloads it when it
   * finds it null.
   */
  transient ABSResourceBundle res;

  /**
   * Set to true in the constructor; it is the only condition that makes column 49 editable.
   */
  private boolean hasRouteOptTcs;
  /**
   * True when the company short name equals the code of CustomerCode.BDE, ignoring case; it only
   * decides whether column 46 gets a property name.
   */
  private boolean isBDE;
  /**
   * Read together with hasRouteAssistentEU: if either is true, columns 52 and 53 are shown and get
   * property names.
   */
  boolean hasRouteAssistent;
  boolean hasRouteAssistentEU;
  boolean hasOMDINTERFACE;
  /**
   * The label that stands in for several values in one cell, built once in the constructor.
   */
  String multiple;
  /**
   * The origin and packing-state labels are looked up once here, so reading a cell does not query
   * the bundle each time.
   */
  private String ORIGIN_BULK;
  private String ORIGIN_CUSTOMER_PACKING_NOTE;
  private String ORIGIN_TICKET;
  private String ORIGIN_DEL_NOTE;
  private String ORIGIN_PACK_NOTE;
  private String PACK_FINISHED;
  private String PACK_NOT_FINISHED;
  private String ORIGIN_MULTIREAD_SHIPMENT;
  /**
   * True only when the INTERNALCALC module is present and the database setting for overall unique
   * garment IDs is on; it controls columns 21, 54 and 55.
   */
  boolean hasInternalCalcAndOverallUniqueID;
  private String ORIGIN_SALES_NOTE;
  private String ORIGIN_CREDIT_NOTE;
  private boolean hasTrade;
  private boolean hasRESIDENTDELNOTE;
  private boolean hasCleanroomBatches;
  private boolean hasPackingAssistantAndroid;

  /**
   * Each module check sits in its own try block, so a failure leaves only that flag false (the
   * Java default or the value set just before) and the other checks still run. The flags are set
   * only here, so a business unit change after construction has no effect on this model.
   */
  public PackingDeliveryNotesTableModel()
  {
    try
    {
      hasRouteOptTcs = true;
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
      hasRouteOptTcs = false;
    }
    try
    {
      // Any failure while reading the configuration counts as "not BDE", so column 46 then gets no
      // property.
      isBDE = CustomerCode.BDE.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getConfigurationMgr().getCompanyShortName());
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
      isBDE = false;
    }
    hasRouteAssistent = false;
    try
    {
      // Either of the two route assistant modules is enough; because of short-circuit evaluation
      // the second server call happens only when the first returns false.
      hasRouteAssistent = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
          "ROUTEASSISTANT")
          || ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTANDROID");
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
    hasRouteAssistentEU = false;
    try
    {
      hasRouteAssistentEU = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
          "ROUTEASSISTANTEU");
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
    try
    {
      // This is the only module check whose failure is not passed to ExceptionHandler; it quietly
      // sets the flag to false.
      hasOMDINTERFACE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "OMDINTERFACE");
    }
    catch (Exception e)
    {
      hasOMDINTERFACE = false;
    }
    hasTrade = false;
    try
    {
      hasTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRADE");
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }

    try
    {
      hasRESIDENTDELNOTE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "RESIDENTDELNOTE");
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }

    try
    {
      hasCleanroomBatches = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CLEANROOMBATCHES");
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }

    try
    {
      hasPackingAssistantAndroid = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
          "PACKINGASSISTANTANDROID");
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }

    // The bundle has to be loaded here, before the labels below are read from it.
    if (res == null)
    {
      res = ABSResourceBundle.getBundle("MaintainDeliveryNotes_Res");
    }
    // For example, if "Multiple" resolves to "Multiple", cells with several values show
    // "<Multiple>".
    multiple = "<" + res.getString("Multiple") + ">";
    ORIGIN_BULK = res.getString("BulkDeliveryNote");
    ORIGIN_TICKET = res.getString("Correction_Ticket");
    ORIGIN_DEL_NOTE = res.getString("Deliverynote1");
    ORIGIN_PACK_NOTE = res.getString("Packingnote1");
    PACK_FINISHED = res.getString("PackingFinished");
    PACK_NOT_FINISHED = res.getString("PackingNotFinished");
    ORIGIN_SALES_NOTE = res.getString("salesOrder");
    ORIGIN_CREDIT_NOTE = res.getString("creditOrder");
    ORIGIN_CUSTOMER_PACKING_NOTE = res.getString("CustomerPackingnote");
    ORIGIN_MULTIREAD_SHIPMENT = res.getString("originMultiReadShipment");
    hasInternalCalcAndOverallUniqueID = false;
    try
    {
      // Because of short-circuit evaluation, the app server manager is asked about the database
      // setting only when the INTERNALCALC module is present.
      hasInternalCalcAndOverallUniqueID = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC") && ProxyAppServer.getInstance().getAppServerMgr().isDatabaseSettingsOverAllUniqueGarmentID();
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
  }

  /**
   * Tells whether a column is visible, based on the module flags. Any column not listed here is
   * always shown, and column 43 is never shown.
   */
  @Override
  public boolean isColumnSuposeToShow(int columnIndex)
  {
    if (columnIndex == 52 || columnIndex == 53)
    {
      // The signature columns only make sense when a route assistant module is present.
      return hasRouteAssistent || hasRouteAssistentEU;
    }
    else if (columnIndex == 55 || columnIndex == 54)
    {
      return hasInternalCalcAndOverallUniqueID;
    }
    else if (columnIndex == 59 || columnIndex == 60 || columnIndex == 61 || columnIndex == 74 || columnIndex == 73 || columnIndex == 66)
    {
      // The proof-of-delivery columns (59, 60, 61, 73, 74) and the export column 66 depend on the
      // OMDINTERFACE module.
      return hasOMDINTERFACE;
    }
    else if (columnIndex == 64)
    {
      return hasTrade;
    }
    else if (columnIndex == 68)
    {
      return hasRESIDENTDELNOTE;
    }
    else if (columnIndex == 69)
    {
      // Column 69 (parcel trace code) is gated by the same TRADE flag as column 64, and
      // getColumnProperty also gates its property on that flag.
      return hasTrade;
    }
    else if (columnIndex == 43)
    {
      // Column 43 holds the same customer number as column 5 and is always hidden.
      return false;
    }
    else if (columnIndex == 70 || columnIndex == 72)
    {
      return hasCleanroomBatches;
    }
    else if (columnIndex == 75)
    {
      return hasPackingAssistantAndroid;
    }

    return true;
  }

  /**
   * Gets the row object, turns it into a DTO when needed, and maps the column to a value. A
   * NullPointerException inside the switch gives an empty cell; any other exception is printed and
   * also gives null. A column outside 0 to 75 falls through to null.
   */
  @Override
  public Object getValueAt(int row, int col)
  {
    try
    {
      // Om iets wat nog een PackingNote is om te zetten naar DTOPackingNote.
      Object obj = getObjectAt(row);
      // The DTO built here is used only for this one call and is not stored back into the model,
      // so a row that still holds a PackingNote is converted again for every cell read.
      if (obj instanceof PackingNote)
      {
        obj = DTOPackingNoteAssembler.createDTOPackingNote((PackingNote) obj, ABSSettings.getCurrentLanguage().getID());
      }

      // A row of any other type throws ClassCastException here, which the outer catch prints
      // before returning null.
      DTOPackingNote pn = (DTOPackingNote) obj;

      // A NullPointerException while reading the DTO yields an empty cell
      try
      {
        switch (col)
        {
          case 0:
            //we have to return a String and not a number
            int temp = pn.getOrigin();
            // Origins with their own label are returned directly. For example, origin 3 gives the
            // "Correction_Ticket" text. Any other origin is decided by status code: for origin 0
            // with status "20" the cell shows the "Deliverynote1" text, and with status "10" the
            // "Packingnote1" text. A null status code throws NPE, which leaves the cell empty.
            switch (temp)
            {
              case 3:
                return ORIGIN_TICKET;
              case 6:
                return ORIGIN_BULK;
              case 11:
                return ORIGIN_SALES_NOTE;
              case 12:
                return ORIGIN_CREDIT_NOTE;
              case 14:
                return ORIGIN_MULTIREAD_SHIPMENT;
              case 16:
                return ORIGIN_CUSTOMER_PACKING_NOTE;
              default:
                if (pn.getStatusCode().equals("30") || pn.getStatusCode().equals("20"))
                {
                  return ORIGIN_DEL_NOTE;
                }
                else
                {
                  return ORIGIN_PACK_NOTE;
                }
            }
          case 1:
            return pn.getNoteNumber();
          case 2:
            return pn.getProductionDate();
          case 3:
            return pn.getDeliveryDate();
          case 4:
            return pn.getStatusDescription();
          case 5:
            return pn.getCustomerNumber();
          case 6:
            return pn.getDepartmentNumber();
          case 7:
            return pn.getDistributionPointNumber();
          case 8:
            return pn.getEmployeeName();
          case 9:
            // Columns 9, 19, 22, 30 and 38 are built from the note's containers; see
            // getObjectToDisplay.
            return getObjectToDisplay(col, pn.getAllPNContainers());
          case 10:
            return pn.getRemark();
          case 11:
            return pn.getDeliveryPointCode();
          case 12:
            return pn.getPlantDepartmentCode();
          case 13:
            return pn.getTransportArticleCode();
          case 14:
            return pn.getProcessBUDescription();
          case 15:
            // A route number of -1 means no route and is shown as an empty cell.
            return pn.getRouteNumber() != -1 ? pn.getRouteNumber() : null;
          case 16:
            return pn.isCleanReturn();
          case 17:
            return pn.getDeadline();
          case 18:
            return pn.getOccupancy();
          case 19:
            return getObjectToDisplay(col, pn.getAllPNContainers());
          case 20:
            return pn.getInvoiceBUDescription();
          case 21:
            return pn.getProcessBUCode();
          case 22:
            return getObjectToDisplay(col, pn.getAllPNContainers());
          case 23:
            return pn.getOriginalDate();
          case 24:
            // The sentinel -999 means there is no invoice number and gives an empty cell.
            return pn.getMaxInvoiceNumber() == -999L ? null : pn.getMaxInvoiceNumber();
          case 25:
            return pn.getEndDateForUse();
          case 26:
            return pn.getOrigin();
          case 27:
            return pn.getStopNumber();
          case 28:
            return pn.getDayNumber();
          case 29:
            return pn.getCorrectedNoteNumber();
          case 30:
            return getObjectToDisplay(col, pn.getAllPNContainers());
          case 31:
            return pn.getCreationTimestamp();
          case 32:
            // A comma-separated reference is shown as the multiple label; for example "A1,B2"
            // shows as "<Multiple>", while "A1" shows as it is.
            if (pn.getReferenceNumber() != null && pn.getReferenceNumber().contains(","))
            {
              return multiple;
            }
            else
            {
              return pn.getReferenceNumber();
            }
          case 33:
            return pn.getReturnDateLoan();
          case 34:
            return pn.isStraightEvenReturn();
          case 35:
            // The user name is fetched from the server each time the cell is read, and a zero ID
            // is passed on as it is, unlike columns 57 and 58, which go through getUserName.
            return ProxyAppServer.getInstance().getSysUserName(pn.getSystemUserID());
          case 36:
            return pn.getTimestamp();
          case 37:
            // Only a positive consignment note number is shown; 0 or a negative value gives an
            // empty cell.
            return pn.getConsignmentNoteNr() > 0L ? pn.getConsignmentNoteNr() : null;
          case 38:
            return getObjectToDisplay(col, pn.getAllPNContainers());
          case 39:
            return pn.getFreeOfChargeReasonCode();
          case 40:
            return pn.getCustomerName();
          case 41:
            return pn.getDepartmentDescription();
          case 42:
            return pn.isShowOnInvoiceAppendix();
          case 43:
            return pn.getCustomerNumber();
          case 44:
            return pn.getTotalAmountExcludingVat();
          case 45:
            return pn.getTransportArticleDesc();
          case 46:
            // A value of 0 means packing is not finished; any other value, such as 1 or 2, gives
            // the finished label.
            return pn.getFinishedPacking() == 0 ? PACK_NOT_FINISHED : PACK_FINISHED;
          case 47:
            return pn.getWeighingTicketNumber() != -1 ? pn.getWeighingTicketNumber() : null;
          case 48:
            return pn.getWeighingTicketDate();
          case 49:
            return pn.getNumberOfColli();
          case 50:
            return pn.getEmailStatus();
          case 51:
            return pn.isEmailMayBeSent();
          case 52:
            return pn.isSignatureRequired();
          case 53:
            return pn.isSigned();
          case 54:
            return pn.getInternalProcessingBUCode();
          case 55:
            return pn.getInternalProcessingBUDescription();
          case 56:
            return pn.getProcessedTimestamp();
          case 57:
            return getUserName(pn.getProcessedBySystemUserID());
          case 58:
            return getUserName(pn.getCreationSystemUserID());
          case 59:
            return pn.isProofOfDelivery();
          case 60:
            return pn.getProofOfDeliveryExternalId();
          case 61:
            return pn.getProofOfDeliveryEmailStatus();
          case 62:
            return pn.getDeliveryPointDescription();
          case 63:
            return pn.getDistributionPointDescription();
          case 64:
            return pn.getSalesNoteNumber() != -1 ? pn.getSalesNoteNumber() : null;
          case 65:
            return pn.getConsNoteEmailStatus();
          case 66:
            return pn.isOmdExportStatus();
          case 67:
            return pn.getPnRemark();
          case 68:
            return pn.isResidentialCorrection();
          case 69:
            return pn.getParcelTraceCode();
          case 70:
            return pn.isCleanroomBatch();
          case 71:
            // The cell is true when the note has no route control ID, matching the "not assigned"
            // column heading.
            return pn.getRouteControlId() == null;
          case 72:
            // No batch numbers gives null, one gives that number, and several give the multiple
            // label.
            return getSingleElementOrMultipleLabel(pn.getCleanroomBatchNumberList());
          case 73:
            return pn.isInternalProofOfDelivery();
          case 74:
            return pn.getProofOfDeliveryInternalId();
          case 75:
            return pn.getParkedByEmployee();
        }
      }
      catch (NullPointerException ne)
      {
        return null;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Makes sure the base model stores DTOs: setValueAt passes a freshly saved PackingNote here, and
   * it is converted before it replaces the row.
   */
  @Override
  public void updateObject(int row, Object obj)
  {
    Object obj2 = obj;
    // Om iets wat nog een PackingNote is om te zetten naar DTOPackingNote.
    if (obj instanceof PackingNote)
    {
      obj2 = DTOPackingNoteAssembler.createDTOPackingNote((PackingNote) obj, ABSSettings.getCurrentLanguage().getID());
    }
    super.updateObject(row, obj2);
  }  // end method updateObject

  @Override
  public int getColumnCount()
  {
    // Must equal one more than the highest case index used in the column switches.
    return 76;
  }  // end method getColumnCount

  /**
   * A zero ID means no user and gives an empty string without a server call; any other ID is
   * looked up on the app server.
   */
  private String getUserName(long systemUserID)
  {

    if (systemUserID == 0L)
    {
      return "";
    }
    else
    {
      return ProxyAppServer.getInstance().getSysUserName(systemUserID);
    }
  }  // end method getUserName

  /**
   * Reloads the bundle if it is null, for example after deserialization, because the field is
   * transient. A column outside 0 to 75 gets an empty heading.
   */
  @Override
  public String getColumnName(int col)
  {
    if (res == null)
    {
      res = ABSResourceBundle.getBundle("MaintainDeliveryNotes_Res");
    }
    switch (col)
    {
      case 0:
        return res.getString("Type_of_note");
      case 1:
        return res.getString("Notenumber");
      case 2:
        return res.getString("Production_date");
      case 3:
        return res.getString("Delivery_date");
      case 4:
        return res.getString("Status");
      case 5:
        return res.getString("Customer");
      case 6:
        return res.getString("Department");
      case 7:
        return res.getString("Distribution_Point");
      case 8:
        return res.getString("Employee");
      case 9:
        return res.getString("Container_Type");
      case 10:
        return res.getString("Remark");
      case 11:
        return res.getString("Delivery_Point");
      case 12:
        return res.getString("Plant_Department");
      case 13:
        return res.getString("Transport_Article");
      case 14:
        return res.getString("Process_BusinessUnit");
      case 15:
        return res.getString("Route");
      case 16:
        return res.getString("Clean_Return");
      case 17:
        return res.getString("Deadline");
      case 18:
        return res.getString("Occupancy");
      case 19:
        return res.getString("Weighing_Category");
      case 20:
        return res.getString("Invoice_BusinessUnit");
      case 21:
        return res.getString("Process_BusinessUnitCode");
      case 22:
        return res.getString("Net_Weight");
      case 23:
        return res.getString("Original_Delivery");
      case 24:
        return res.getString("Invoicenr");
      case 25:
        return res.getString("End_Date_for_Use");
      case 26:
        return res.getString("Origin");
      case 27:
        return res.getString("Stop_number");
      case 28:
        return res.getString("Day_number");
      case 29:
        return res.getString("Corrected_Notenumber");
      case 30:
        return res.getString("Soil_portion");
      case 31:
        return res.getString("Creation_Timestamp");
      case 32:
        return res.getString("Reference_Number");
      case 33:
        return res.getString("Return_Date_Loan");
      case 34:
        return res.getString("StraightEvenReturn");
      case 35:
        return res.getString("System_User");
      case 36:
        return res.getString("Timestamp");
      case 37:
        return res.getString("Consignmentnote");
      case 38:
        return res.getString("ContainerID");
      case 39:
        return res.getString("FreeOfChargeReason");
      case 40:
        return res.getString("CustDesc");
      case 41:
        return res.getString("DeptDesc");
      case 42:
        return res.getString("showOnInvoiceAppendix");
      case 43:
        return res.getString("customernumber");
      case 44:
        return res.getString("Net_Price");
      case 45:
        return res.getString("Transport_Article_Desc");
      case 46:
        return res.getString("finishedPacking");
      case 47:
        return res.getString("WeighTicket");
      case 48:
        return res.getString("WeighDate");
      case 49:
        return res.getString("numberOfColli");
      case 50:
        return res.getString("emailStatus");
      case 51:
        return res.getString("emailMayBeSent");
      case 52:
        return res.getString("col_signatureRequired");
      case 53:
        return res.getString("col_signed");
      case 54:
        return res.getString("InternalProcess_BusinessUnitCode");
      case 55:
        return res.getString("InternalProcess_BusinessUnit");
      case 56:
        return res.getString("processedTimestamp");
      case 57:
        return res.getString("processedBySystemUser");
      case 58:
        return res.getString("creationSystemUser");
      case 59:
        return res.getString("colPOD");
      case 60:
        return res.getString("colPODNumber");
      case 61:
        return res.getString("colPODEmailStatus");
      case 62:
        return res.getString("Delivery_Point_Desc");
      case 63:
        return res.getString("Distribution_Point_Desc");
      case 64:
        return res.getString("SalesOrderNumber");
      case 65:
        return res.getString("colConsignmentNoteEmailStatus");
      case 66:
        return res.getString("colOmdexport");
      case 67:
        return res.getString("colPnRemark");
      case 68:
        return res.getString("colResidentialCorrection");
      case 69:
        return res.getString("lblParcelNumber");
      case 70:
        return res.getString("lblCleanroomBatch");
      case 71:
        return res.getString("colNotAssignedToRouteControl");
      case 72:
        return res.getString("lblCleanroomBatchNumber");
      case 73:
        return res.getString("colPODInternal");
      case 74:
        return res.getString("colPODInternalNumber");
      case 75:
        return res.getString("colParkedByEmployee");
      default:
        return "";
    }
  }  // end method getColumnName

  /**
   * Each class must match what getValueAt returns for the column. Columns 0 and 46 return label
   * strings, not codes, so they are String; column 49 is Long, matching the longValue read in
   * setValueAt. Columns 26, 50, 61 and 65 hold integer codes, and their class names a nested
   * option model whose option values are those codes.
   */
  @Override
  public Class getColumnClass(int col)
  {
    switch (col)
    {
      case 0:
        return String.class;
      case 1:
        return Long.class;
      case 2:
        return Date.class;
      case 3:
        return Date.class;
      case 4:
        return String.class;
      case 5:
        return Long.class;
      case 6:
        return Long.class;
      case 7:
        return Long.class;
      case 8:
        return String.class;
      case 9:
        return String.class;
      case 10:
        return String.class;
      case 11:
        return String.class;
      case 12:
        return String.class;
      case 13:
        return String.class;
      case 14:
        return String.class;
      case 15:
        return Integer.class;
      case 16:
        return Boolean.class;
      case 17:
        return Time.class;
      case 18:
        return Integer.class;
      case 19:
        return String.class;
      case 20:
        return String.class;
      case 21:
        return String.class;
      case 22:
        return Double.class;
      case 23:
        return Date.class;
      case 24:
        return Long.class;
      case 25:
        return Date.class;
      case 26:
        return PNOriginRBBtnGroupModel.class;
      case 27:
        return Integer.class;
      case 28:
        return Integer.class;
      case 29:
        return Long.class;
      case 30:
        return Double.class;
      case 31:
        return Timestamp.class;
      case 32:
        return String.class;
      case 33:
        return Date.class;
      case 34:
        return Boolean.class;
      case 35:
        return String.class;
      case 36:
        return Timestamp.class;
      case 37:
        return Long.class;
      case 38:
        return String.class;
      case 39:
        return String.class;
      case 40:
        return String.class;
      case 41:
        return String.class;
      case 42:
        return Boolean.class;
      case 43:
        return Long.class;
      case 44:
        return Double.class;
      case 45:
        return String.class;
      case 46:
        return String.class;
      case 47:
        return Long.class;
      case 48:
        return Date.class;
      case 49:
        return Long.class;
      case 50:
        return PNEmailStatusRBBtnGroupModel.class;
      case 51:
        return Boolean.class;
      case 52:
        return Boolean.class;
      case 53:
        return Boolean.class;
      case 54:
        return String.class;
      case 55:
        return String.class;
      case 56:
        return Timestamp.class;
      case 57:
        return String.class;
      case 58:
        return String.class;
      case 59:
        return Boolean.class;
      case 60:
        return String.class;
      case 61:
        return ProofOfDeliveryEmailStatusRBBtnGroupModel.class;
      case 62:
        return String.class;
      case 63:
        return String.class;
      case 64:
        return Long.class;
      case 65:
        return PNEmailStatusRBBtnGroupModel.class;
      case 66:
        return Boolean.class;
      case 67:
        return String.class;
      case 68:
        return Boolean.class;
      case 69:
        return String.class;
      case 70:
        return Boolean.class;
      case 71:
        return Boolean.class;
      case 72:
        return String.class;
      case 73:
        return Boolean.class;
      case 74:
        return String.class;
      case 75:
        return String.class;
      default:
        return String.class;
    }
  } // end method getColumnClass

  /**
   * Returns a property name for the few columns that have one, and null for the rest. Several
   * depend on a flag, so the property is offered only when the matching module or customer
   * applies: 21 and 54 on internal calc, 46 on BDE, 52 and 53 on a route assistant, 69 on TRADE.
   */
  @Override
  public String getColumnProperty(int col)
  {
    switch (col)
    {
      case 1:
        return "noteNumber";
      case 15:
        return "routenumber";
      case 21:
        return hasInternalCalcAndOverallUniqueID ? "processBUCode" : null;
      case 26:
        return "origin";
      case 32:
        return "referencenumber";
      case 39:
        return "freeofchargereason_code";
      case 43:
        return "customernumber";
      case 46:
        return isBDE ? "finishedPacking" : null;
      case 52:
        if (!hasRouteAssistent && !hasRouteAssistentEU)
        {
          return null;
        }

        return "signatureRequired";
      case 53:
        if (!hasRouteAssistent && !hasRouteAssistentEU)
        {
          return null;
        }

        return "signed";
      case 54:
        return (hasInternalCalcAndOverallUniqueID ? "internalProcessingBU" : null);
      case 65:
        return "consNotesEmailStatus";
      case 69:
        return hasTrade ? "PARCELTRACECODE" : null;
    }
    return null;
  }

  /**
   * Saves edits to columns 49, 51 and 69 only. A DTO row is first replaced by the full PackingNote
   * loaded by its ID, while any other row is used as it is. Each of the three columns writes only
   * when the value actually changed, then calls genericUpdate and refreshes the row through
   * updateObject. A failed load or save shows a dialog with the "msgCannotSave" text; after a
   * failed load pn stays null, so nothing is saved.
   */
  @Override
  public void setValueAt(Object value, int row, int col)
  {
    Object pn = null;
    if (getObjectAt(row) instanceof DTOPackingNote)
    {
      try
      {
        // The three false arguments are passed unchanged to the delivery manager's loader.
        pn = ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(((DTOPackingNote) getObjectAt(row)).getID(), false,false, false);
      }
      catch (Exception e)
      {
        ExceptionHandler.handleWithDialog(e, res.getString("msgCannotSave"));
      }
    }
    else
    {
      pn = getObjectAt(row);
    }

    // This check comes after the server load, so a null value still costs one fetch for a DTO row
    // before it is ignored.
    if (value == null)
    {
      return;
    }
    // For example, with 3 colli stored, entering 3 makes no server call, while entering 4 sets the
    // value, saves it and refreshes the row.
    if (col == 49 && pn != null)
    {  //numberofcolli, alleen opslaan als de waarde gewijzigd is.
      // The editor for this column returns a number, read as a long.
      if (((PackingNote) pn).getNumberOfColli() != ((Number) value).longValue())
      {
        ((PackingNote) pn).setNumberOfColli(((Number) value).longValue());
        try
        {
          ProxyAppServer.getInstance().getDeliveryMgr().genericUpdate((PackingNote) pn);
          updateObject(row, pn);
        }
        catch (Exception e)
        {
          ExceptionHandler.handleWithDialog(e, res.getString("msgCannotSave"));
        }
      }
    }
    // Saves the email flag only when it differs from the stored one; the Boolean value is unboxed
    // for the comparison.
    if (col == 51 && pn != null)
    {  //emailmaybesent, alleen opslaan als de waarde gewijzigd is.
      if (((PackingNote) pn).isEmailMayBeSent() != (Boolean) value)
      {
        ((PackingNote) pn).setEmailMayBeSent((Boolean) value);
        try
        {
          ProxyAppServer.getInstance().getDeliveryMgr().genericUpdate((PackingNote) pn);
          updateObject(row, pn);
        }
        catch (Exception e)
        {
          ExceptionHandler.handleWithDialog(e, res.getString("msgCannotSave"));
        }
      }
    }
    if (col == 69 && pn != null)
    {//  parceltracecode, alleen opslaan als de waarde gewijzigd is.
      // A stored null code always counts as a change. The new value is stored as its toString; for
      // example, stored "X1" with new value "X1" is skipped, while "X2" is saved.
      if (((PackingNote) pn).getParcelTraceCode() == null || !((PackingNote) pn).getParcelTraceCode().equals(value.toString()))
      {
        ((PackingNote) pn).setParcelTraceCode(value.toString());
        try
        {
          ProxyAppServer.getInstance().getDeliveryMgr().genericUpdate((PackingNote) pn);
          // Putting the saved PackingNote back through updateObject turns it into a DTO again, so
          // the table shows the server state.
          updateObject(row, pn);
        }
        catch (Exception e)
        {
          ExceptionHandler.handleWithDialog(e, res.getString("msgCannotSave"));
        }
      }
    }
  }

  /**
   * Column 69 is always editable, and column 49 whenever hasRouteOptTcs is set. Column 51 is
   * editable only for notes whose origin is neither 6 nor 7 and whose department allows emailing
   * the delivery note. Every other cell is read-only.
   */
  @Override
  public boolean isCellEditable(int row, int col)
  {
    if (col == 69)
    {
      return true;
    }

    if (hasRouteOptTcs && col == 49)
    {
      return true;
    }
    else if (col == 51)
    {
      Object pn = null;

      pn = getObjectAt(row);
      if (pn instanceof DTOPackingNote)
      {
        try
        {
          // In PNOriginRBBtnGroupModel, origins 6 and 7 carry the "BulkDeliveryNote" and "BinNote"
          // labels.
          if (((DTOPackingNote) pn).getOrigin() != 6
              && ((DTOPackingNote) pn).getOrigin() != 7
              && ((DTOPackingNote) pn).isEmailMayBeSentDepartmet())
          {
            return true;
          }
        }
        catch (Exception e)
        {
          // If reading the DTO throws, the cell stays editable instead of being locked.
          e.printStackTrace();
          return true;
        }
      }
      else
      {
        // For a PackingNote row, the department permission comes from
        // getDepartment().isDelNoteToEmail() rather than from a flag on the DTO.
        if (((PackingNote) pn).getOrigin() != 6 && ((PackingNote) pn).getOrigin() != 7)
        {
          if (((PackingNote) pn).getDepartment().isDelNoteToEmail())
          {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * For column 22, adds gross minus tare minus soil portion over containers that have a weighing
   * category. For column 30, adds the soil portion of every container. Any other column gives 0.0.
   * For example, two categorised containers of (50, 5, 2) and (30, 3, 1) give 43 + 26 = 69.
   */
  protected Double getSum(int column, ArrayList allPNContainers)
  {
    double sum = 0;
    for (PackingNoteContainer packingNoteContainer : (Iterable<PackingNoteContainer>) allPNContainers)
    {
      if ((column == 22) && (packingNoteContainer.getWeighingCategory() != null))
      {
        sum += packingNoteContainer.getGrossWeight() - packingNoteContainer.getTareWeight() - packingNoteContainer.getSoilPortion();
      }
      else if (column == 30)
      {
        sum += packingNoteContainer.getSoilPortion();
      }
    }
    return sum;
  }

  /**
   * A null or empty list gives null. With more than one container, columns 9, 19 and 38 show the
   * multiple label, columns 22 and 30 show sums, and any other column gives null. With exactly one
   * container, that container's own value is shown.
   */
  protected Object getObjectToDisplay(int column, ArrayList allPNContainers)
  {
    if (allPNContainers != null && allPNContainers.size() > 0)
    {
      if (allPNContainers.size() > 1)
      {
        switch (column)
        {
          case 9:
            return multiple;
          case 19:
            return multiple;
          case 22:
            return getSum(column, allPNContainers);
          case 30:
            return getSum(column, allPNContainers);
          case 38:
            return multiple;
        }
        return null;
      }
      else
      {
        PackingNoteContainer packingNoteContainer = (PackingNoteContainer) allPNContainers.get(0);
        switch (column)
        {
          case 9:
            return packingNoteContainer.getContainerType() == null ? null :
                packingNoteContainer.getContainerType().getCode();
          case 19:
            return packingNoteContainer.getWeighingCategory() == null ? null :
                packingNoteContainer.getWeighingCategory().getCode();
          case 22:
            // A single container without a weighing category gives no net weight, just as getSum
            // skips such containers.
            return packingNoteContainer.getWeighingCategory() == null ? null :
                packingNoteContainer.getGrossWeight() - packingNoteContainer.getTareWeight() -
                    packingNoteContainer.getSoilPortion();
          case 30:
            return packingNoteContainer.getSoilPortion();
          case 38:
            // Shows the container's primary ID, or null when the record has no container attached.
            return packingNoteContainer.getContainer() != null ? packingNoteContainer.getContainer().getPrimaryID() : null;
        }
      }
    }

    return null;
  }

  /**
   * Lists the 17 note origin codes 0 to 16 with their labels, and is used as the class for column
   * 26. Each option value equals its array index.
   */
  public static class PNOriginRBBtnGroupModel extends ABSRBBtnGroupModel
  {
    /**
     * A field initializer runs before the constructor body, so the bundle is ready when the labels
     * below are read.
     */
    transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainDeliveryNotes_Res");

    public PNOriginRBBtnGroupModel()
    {
      // Both arrays must hold as many entries as are assigned below; a new origin code needs a
      // larger size here.
      this.optionValues = new int[17];
      this.optionText = new String[17];
      optionValues[0] = 0;
      optionText[0] = res.getString("GenOrder");
      optionValues[1] = 1;
      optionText[1] = res.getString("Manual");
      optionValues[2] = 2;
      optionText[2] = res.getString("GenOutscan");
      optionValues[3] = 3;
      optionText[3] = res.getString("CorTicket");
      optionValues[4] = 4;
      optionText[4] = res.getString("StockDelNote");
      optionValues[5] = 5;
      optionText[5] = res.getString("SpecialOrder");
      optionValues[6] = 6;
      optionText[6] = res.getString("BulkDeliveryNote");
      optionValues[7] = 7;
      optionText[7] = res.getString("BinNote");
      optionValues[8] = 8;
      optionText[8] = res.getString("TransferWeights");
      optionValues[9] = 9;
      optionText[9] = res.getString("Imported");
      optionValues[10] = 10;
      optionText[10] = res.getString("MountingOrder");
      optionValues[11] = 11;
      optionText[11] = res.getString("salesOrder");
      optionValues[12] = 12;
      optionText[12] = res.getString("creditOrder");
      optionValues[13] = 13;
      optionText[13] = res.getString("originResidentialDeliveryNote");
      optionValues[14] = 14;
      optionText[14] = res.getString("originMultiReadShipment");
      optionValues[15] = 15;
      optionText[15] = res.getString("chargeToProductProcess");
      optionValues[16] = 16;
      optionText[16] = res.getString("originCustomerPackingNote");
    }
  }

  /**
   * Lists email status codes 0 to 3 with their labels, and is used as the class for columns 50 and
   * 65.
   */
  public static class PNEmailStatusRBBtnGroupModel extends ABSRBBtnGroupModel
  {
    transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainDeliveryNotes_Res");

    public PNEmailStatusRBBtnGroupModel()
    {
      this.optionValues = new int[4];
      this.optionText = new String[4];
      optionValues[0] = 0;
      optionText[0] = res.getString("emailStatusNotApplicable");
      optionValues[1] = 1;
      optionText[1] = res.getString("emailStatusReadyToBeSent");
      optionValues[2] = 2;
      optionText[2] = res.getString("emailStatusExported");
      optionValues[3] = 3;
      optionText[3] = res.getString("emailStatusConfirmationReceived");
    }
  }

  /**
   * Lists proof-of-delivery email status codes 0 to 3 with their labels, and is used as the class
   * for column 61.
   */
  public static class ProofOfDeliveryEmailStatusRBBtnGroupModel extends ABSRBBtnGroupModel
  {
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainDeliveryNotes_Res");

    public ProofOfDeliveryEmailStatusRBBtnGroupModel()
    {
      this.optionValues = new int[4];
      this.optionText = new String[4];
      optionValues[0] = 0;
      optionText[0] = res.getString("podEmailStatusNotProcessed");
      optionValues[1] = 1;
      optionText[1] = res.getString("podEmailStatusProcessedNotSent");
      optionValues[2] = 2;
      optionText[2] = res.getString("podEmailStatusProcessedArchived");
      optionValues[3] = 3;
      optionText[3] = res.getString("podEmailStatusError");
    }
  } // end static class ProofOfDeliveryEmailStatusRBBtnGroupModel

  /**
   * When ABSUtil.isEmpty reports the list as empty, gives null. Otherwise gives the only element,
   * or the multiple label when there are several. For example, ["B7"] gives "B7", while ["B7",
   * "B8"] gives "<Multiple>".
   */
  public Object getSingleElementOrMultipleLabel(List<?> elementList)
  {
    Object result = null;
    if (!ABSUtil.isEmpty(elementList))
    {
      if (elementList.size() == 1)
      {
        result = elementList.get(0);
      }
      else
      {
        result = multiple;
      }
    }
    return result;
  }

}
