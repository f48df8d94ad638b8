/*
 * Turns selected work orders into pick lists, and later books confirmed picking against stock,
 * reservations and order lines. processWOForPickList opens a timestamped log file and builds one
 * pick list per run of rows that share a stock room, with one line per reservation-per-grade and
 * stock type. It then spreads each new line's quantity over its allowed stock room locations and
 * closes the log at the end. Confirmation runs through processConfirmPickingNonUniqueAll or
 * processConfirmPickingNonUnique, which raise picked quantities, lower stock and reservations and
 * write stock transactions; processCompletePicking then flags the line and sets a new pick list
 * status. The methods share the session read at construction, its resource bundle and the single
 * log writer of the instance.
 */
package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDTruck;
import obvatia.dal.garment.IPDPickList;
import obvatia.dal.garment.IPDPickListLine;
import obvatia.dal.garment.IPDPickListLineAS;
import obvatia.dal.garment.IPDPickListLineLocation;
import obvatia.dal.garment.IPDPickListLineOrigin;
import obvatia.dal.garment.IPDPickListPickingSequence;
import obvatia.dal.garment.IPDPickListStockTransaction;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineReservation;
import obvatia.dal.garment.ReserveProductSizeGradeOnStock;
import obvatia.dto.DTONumber2;
import obvatia.dto.product.DTOConfirmPicking;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring hand out a new instance on each lookup, so the open log writer, the
 * date formatters and the session captured in the constructor belong to one caller only.
 */
@Service
@Scope("prototype")
public class PickListGenerator implements MethodObject {
    
    /**
     * Localized texts for every log label, header and user message, loaded from the PickList_Res
     * bundle in the constructor.
     */
    private transient ABSResourceBundle res;
    
    /**
     * Session current when the instance is built; it supplies the user stored on created and
     * picked records, the locale for status lookups and the plant whose modules and system
     * settings are read.
     */
    private Session session;
    /**
     * Creates or updates stock transactions and non-unique stock quantities on behalf of the
     * confirmation methods.
     */
    private StockRoomService stockRoomService;
    /**
     * Loads stock rooms when a pick list is created and prices a reservation-per-grade through
     * getProductValue during confirmation.
     */
    private IPDStockRoom pdStockRoom;
    private IPDStockRoomLocation pdStockRoomLocation;
    /**
     * The data-access objects below each load, store or create records of one table or view; the
     * code passes them objects that carry only an id and lets the call fill or persist them.
     */
    private IPDPickList pdPickList;
    private IPDPickListLine pdPickListLine;
    private IPDPickListLineAS pdPickListLineAS;
    private IPDPickListLineOrigin pdPickListLineOrigin;
    private IPDPickListLineLocation pdPickListLineLocation;
    private IPDStockReservationPerGrade pdStockReservationPerGrade;
    private IPDStockQuantity pdStockQuantity;
    private IPDStockTransaction pdStockTransaction;        
    private IPDWorkOrder pdWorkOrder;
    private IPDPickListPickingSequence pdPickListPickingSequence;
    private IPDWorkOrderLineReservation pdWorkOrderLineReservation;
    private IPDWorkOrderLine pdWorkOrderLine;
    private IPDPackingNoteLine pdPackingNoteLine;
    private IPDTruck pdTruck;
    private IPDPickListStockTransaction pdPickListStockTransaction;
    
    /**
     * Folder name for the log file: it sits under the configured log folder, or is used as a
     * relative path when that folder setting is empty.
     */
    public static final String LOG_DIRECTORY = "processes";
    /**
     * Prefix of the log file name; createLogFile appends an underscore, the sdf2 stamp and ".log".
     */
    private static final String PROCESSING_FILE_NAME = "Pick_List";

    private static final String SPACE = " ";
    private static final String COMMA = ", ";
    private static final String SLASH = " / ";
    /**
     * Carriage return plus line feed; addToLog appends it to every message, so passing NEWLINE
     * itself to addToLog writes an empty line.
     */
    private static final String NEWLINE = "\r\n";
    private static final String TAB = "\t";

    /**
     * Width of the dashed separator lines, and the length limit for each line of work-order
     * numbers in the log.
     */
    private static final int LINE_LENGTH = 120;

    /**
     * Timestamp in the log header. SimpleDateFormat keeps mutable state while formatting, and each
     * instance here has its own pair.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    /**
     * Minute-precision stamp for the log file name, so two runs started in the same minute get the
     * same file name.
     */
    private final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");

    /**
     * Null until createOrGetLogFile opens it. Every addToLog call writes here, so it must be open
     * before createSeparatePickLists or linkQuantitiesToLocation runs.
     */
    private FileWriter logProcessing = null;

    /**
     * Used for the info trace and the error for a missing truck transaction in
     * processConfirmPickingNonUnique.
     */
    protected Logger logger = Logger.getLogger(this.getClass());
    
    /**
     * Captures the current session and loads the resource bundle for the session language combined
     * with the JVM default country; for language code "EN" and a default locale of en_US, the
     * bundle locale becomes en_US.
     */
    public PickListGenerator() throws ServerArchipelException
    {
        this.session = AppServer.getCurrentSession();
        
        try {
            String languageCode = this.session.getCurrentLanguage().getCode();
            Locale defaultLocale = Locale.getDefault();
            String country = defaultLocale.getCountry();
            languageCode = languageCode.toLowerCase();
            this.res = ABSResourceBundle.getBundle("PickList_Res", new Locale(languageCode, country));  
            
        } catch (Exception e) {
            // Any failure reading the language or loading the bundle is passed to the shared
            // exception handler instead of propagating directly.
            ExceptionHandlerServer.handle(e);
        }
    }
    
    /**
     * Opens the log writer once per instance: a second call finds the field set and returns, so
     * several steps can share one file. An IOException while opening is rethrown as a
     * ServerArchipelException that carries only its message.
     */
    private void createOrGetLogFile() throws ServerArchipelException
    {
        try
        {
            if (this.logProcessing != null)
                return;
            this.logProcessing = new FileEncodingWriter(createLogFile(PROCESSING_FILE_NAME));
        }
        catch (IOException e)
        {   
            throw new ServerArchipelException(e.getMessage());
        }        
    }
    
    /**
     * Entry point for pick-list creation. The log is opened before both steps because each writes
     * to it, and the lines returned by the first step are the input of the second. Any exception
     * goes to the handler, and the finally block closes the log whether or not the steps succeed.
     */
    public void processWOForPickList(ArrayList workOrders) throws ServerArchipelException
    {   
        try
        {
            createOrGetLogFile();
            
            ArrayList pllList = createSeparatePickLists(workOrders);
            linkQuantitiesToLocation(pllList);
            
            
        } catch(Exception e) 
        {   
            ExceptionHandlerServer.handle(e);
           
        } finally 
        {
            closeLog(this.logProcessing);
        }                        
    }
    
    /**
     * Reads the VCreatePickList rows for the given work orders. A first pass decides which rows
     * have enough stock; a second pass writes pick lists, pick list lines and line origins for the
     * accepted rows and logs each result. Rejected rows with a shortfall are collected into one
     * message. Returns the pick list lines created in this call, each with its latest quantity,
     * for linkQuantitiesToLocation.
     */
    public ArrayList createSeparatePickLists(ArrayList workOrders) throws ServerArchipelException
    {
        // Last stock room, reservation-per-grade and stock type that produced a pick list or line;
        // -1 matches no id, so the first accepted row always opens a pick list and a line.
        long prevStockRoomId = -1;
        long prevSrpgId = -1;
        long prevStockType = -1;
        
        ArrayList pllList = new ArrayList();
        
        try 
        {      
            addToLog(logProcessing, res.getString("Create_unique_pick_list"));
            addToLog(logProcessing, NEWLINE);
            addToLog(logProcessing, res.getString("date_time") + TAB + sdf.format(Calendar.getInstance().getTime()));
            addToLog(logProcessing, res.getString("user") + TAB + TAB + session.getSysUserProfile().getFullName());
            addToLog(logProcessing, NEWLINE);
            
            // These rows drive both passes, and their order matters: pick lists and merged lines
            // are formed from consecutive accepted rows.
            ArrayList woList = pdPickList.getCollectionFromVCreatePickList(workOrders);

            addWorkOrdersToLog(logProcessing, woList);
            addToLog(logProcessing, NEWLINE);
            addToLog(logProcessing, res.getString("created_pick_lists_for"));
            addToLog(logProcessing, NEWLINE);

            
            // Placeholder with id -1 until the first accepted row calls createPickList.
            PickList pl = new PickList(-1);
            

            Iterator it = woList.iterator();
            boolean isFirst = true;
            boolean isCreated = false;
            // Line numbers restart at 1 with each new pick list and advance only when a new line
            // is created, not when a row is merged into the previous line.
            int lineNumber = 0;
            // Collects one message per rejected row that has a shortfall, separated by blank
            // lines, for the report after the loop.
            String allErrorMessages = "";
            // contain Work order lines and true if enough quatities, false otherwise
            HashMap wolEnoughQty = new HashMap();
            int alreadyAllocatedQty = 0;
            // First pass: sets the enough flag and the shortfall on each row, and combines the
            // flags per work-order line.
            while(it.hasNext()) 
            {
                // Reset for each row, so that without the ADVANCEDPICKING module nothing is
                // subtracted from the available stock.
                alreadyAllocatedQty = 0;
                VCreatePickList vcpl = (VCreatePickList)it.next();                

               // With the module, quantity already allocated for the same reservation-per-grade
               // and stock type is subtracted from the stock sum before comparing.
               if(this.hasModuleAdvancedPicking())
                     alreadyAllocatedQty = this.pdPickList.getAlreadyAllocatedQty(vcpl.getStockReservationPerGrade().getID(), vcpl.getStockType());
                
                // The stock type selects which sum of the row counts as available: 1 uses the
                // non-unique sum, 2 the unique sum and 3 the unique sum with modifications. Any
                // other type is never enough, and its shortfall is left as the row carries it.
                switch(vcpl.getStockType()) 
                {  
                    case 1:                    
                        // The shortfall is quantity minus available: positive means that many
                        // items are missing, zero or below means enough. Example: quantity 10, a
                        // non-unique sum of 12 and 5 already allocated leave 7 available, so
                        // enough is false and the shortfall is 3.
                        vcpl.setEnoughQty(vcpl.getQuantity() <= ( vcpl.getSumQuantityNonUnique() - alreadyAllocatedQty ) );
                        vcpl.setEnoughQtyValue(vcpl.getQuantity() - ( vcpl.getSumQuantityNonUnique() -  alreadyAllocatedQty) );
                        break;
                    case 2:
                        vcpl.setEnoughQty(vcpl.getQuantity() <= ( vcpl.getSumQuantityUnique() - alreadyAllocatedQty) );
                        vcpl.setEnoughQtyValue(vcpl.getQuantity() - ( vcpl.getSumQuantityUnique() -  alreadyAllocatedQty)  );
                        break;
                    case 3:
                        vcpl.setEnoughQty(vcpl.getQuantity() <= ( vcpl.getSumQuantityUniqueWithModifications() - alreadyAllocatedQty) );
                        vcpl.setEnoughQtyValue(vcpl.getQuantity() - ( vcpl.getSumQuantityUniqueWithModifications() -  alreadyAllocatedQty) );                   
                        break;
                    default:
                        vcpl.setEnoughQty(false);
                        break;
                } 
                // populates boolean values for child quantities of same parent;                               
                long key = vcpl.getWorkOrderLine().getID();
                // A work-order line may appear in several rows. The map keeps the AND of their
                // flags, so one short row makes the whole work-order line short. The long key is
                // boxed to Long, and the lookups in the second pass box the same way.
                if(wolEnoughQty.containsKey(key)) {                                                        
                    boolean enough = ((Boolean) wolEnoughQty.get(key)).booleanValue();
                    wolEnoughQty.put(key, enough && vcpl.getEnoughQty());
                } else 
                    wolEnoughQty.put(key, vcpl.getEnoughQty());
            }
            
            // Second pass: every row's work-order line was put into the map by the first pass, so
            // the lookup below always finds a value.
            it = woList.iterator();
            while(it.hasNext()) 
            {
                VCreatePickList vcpl = (VCreatePickList)it.next();
                // if some quantity has enought then all child quatities must be considered enough quantities
                boolean enough = vcpl.getEnoughQty();
                // && binds tighter than ||. A row therefore counts as enough when it and every
                // other row of its work-order line are enough, or, regardless of stock, when
                // ADVANCEDPICKING is on and the work order allows phased delivery.
                if(wolEnoughQty.containsKey(vcpl.getWorkOrderLine().getID())) 
                    enough = ((Boolean) wolEnoughQty.get(vcpl.getWorkOrderLine().getID())).booleanValue() && vcpl.getEnoughQty() || 
                          this.hasModuleAdvancedPicking() &&  vcpl.getWorkOrder().isAllowPhasedDelivery();                                                                                   
                // if no enough quantity then the pick list can be partially done -
                // see if we can partially deliver the current order
                boolean notAllWOcanBePartiallyDelivered = false;
                // A row that is short itself can only arrive here with enough true through the
                // phased-delivery branch above, so this path runs only with ADVANCEDPICKING and
                // phased delivery.
                if(!vcpl.getEnoughQty() && enough)
                    // we do the following only if there is enough in some parts  
                    
                    if(this.pdWorkOrder.canPartiallyPickWO(vcpl)) 
                    {
                         // Picks what is available instead of the full quantity. Example: quantity
                         // 10 and a shortfall of 3 give 7 to pick, and the row becomes enough.
                         // When the shortfall equals or exceeds the quantity, nothing is available
                         // and the row stays rejected.
                         if ( vcpl.getQuantity() -  vcpl.getEnoughQtyValue() > 0 )
                         {
                             vcpl.setQuantity(vcpl.getQuantity() -  vcpl.getEnoughQtyValue());
                             vcpl.setEnoughQty(true);
                         }
                    } else {
                        // the order cannot be partially picked
                        notAllWOcanBePartiallyDelivered = true;
                    }
                else 
                    // TODO check this code? is it ok to assume that at least the first quantity is ok ???
                    vcpl.setEnoughQty(enough);
                    
                // Accepted rows are written; rejected rows fall through to the message branch
                // below.
                if(vcpl.getEnoughQty()) {
                    // Opens a new pick list whenever the stock room differs from that of the last
                    // accepted row, so rows of one stock room share a pick list only while they
                    // are adjacent in woList.
                    if(prevStockRoomId != vcpl.getStockRoom().getID()) 
                    {
                        pl = createPickList(vcpl);
                        addToLog(logProcessing, res.getString("stockroom") + TAB + vcpl.getStockRoom().getCode() + " " + vcpl.getStockRoom().getName());
                        addToLog(logProcessing, res.getString("pick_list") + TAB + pl.getPicklistNumber());
                        addToLog(logProcessing, fillWithChars("-", LINE_LENGTH));
                        // Two-line column header for the rows logged by addToLogPickListLine.
                        addToLog(logProcessing, res.getString("product") + TAB + TAB + res.getString("size") + TAB + res.getString("grade") + TAB+ res.getString("cust") + TAB + res.getString("customer") + TAB + TAB + res.getString("result") + TAB); 
                        addToLog(logProcessing, TAB + TAB + TAB + TAB + res.getString("owned") + TAB + res.getString("number") + TAB + res.getString("name")); 
                        addToLog(logProcessing, fillWithChars("-", LINE_LENGTH));
                        isFirst = false;
                        prevStockRoomId = vcpl.getStockRoom().getID();
                        lineNumber = 1;
                    }                        
                    
                    PickListLine pll = new PickListLine(-1);
                    // A row with the same reservation-per-grade and stock type as the last created
                    // line is merged into that line instead of creating another one.
                    if (vcpl.getStockReservationPerGrade().getID() == prevSrpgId && vcpl.getStockType() == prevStockType)
                    {
                        long pickListLineId = 1;
                        // Looks up the id of the PICKLISTLINE row matching this pick list,
                        // reservation-per-grade and stock type; the initial value 1 is replaced by
                        // the result.
                        pickListLineId = HelperService.getIDByCode("PICKLISTLINE", "PICKLISTLINE_ID", "PICKLIST_ID", pl.getID(), "STOCKRESERVATIONPERGRADE_ID", vcpl.getStockReservationPerGrade().getID(), "STOCKTYPE", vcpl.getStockType());
                        pll = new PickListLine(pickListLineId);
                        pdPickListLine.load(pll);
                        // The stored line is reloaded so the row's quantity is added to its
                        // current total. Example: stored 4 plus a row quantity of 3 stores 7.
                        pll.setQtyToPick(pll.getQtyToPick() + vcpl.getQuantity());                        
                        pdPickListLine.store(pll);
                        // Replaces the copy already in pllList with the reloaded line, so
                        // linkQuantitiesToLocation spreads the new total rather than the quantity
                        // at creation.
                        updatePLLDataArray(pllList, pll);
                        // Merged lines are logged as updated and are not added to pllList a second
                        // time.
                        isCreated = false;
                    }
                    else 
                    {
                        pll = createPickListLine(pl.getID(), vcpl.getStockReservationPerGrade().getID(), 
                                vcpl.getStockType(), vcpl.getQuantity(), lineNumber++);
                        // Remembers the new line's key so the next row can be merged into it.
                        prevSrpgId = vcpl.getStockReservationPerGrade().getID(); 
                        prevStockType = vcpl.getStockType();
                        isCreated = true;

                    }                        
                    
                    
                    // Each accepted row gets its own origin record linking the line to the row's
                    // work-order line, with the row's quantity, which partial picking may have
                    // reduced. A merged line therefore has one origin per contributing row.
                    createPickListLineOrigin(pll.getID(), vcpl);
                    if(isCreated) 
                    {
                        pllList.add(pll);
                    }
                    // Customer number and name are logged empty for rows without a customer.
                    addToLogPickListLine(logProcessing, vcpl.getProduct().getCode(), vcpl.getSizeDefinition().getCode(), 
                            vcpl.getQualityGrade().getCode(), vcpl.isCustomerOwned(), 
                            ((vcpl.getCustomer() != null) ? String.valueOf(vcpl.getCustomer().getNumber()): ""), 
                            ((vcpl.getCustomer() != null) ? vcpl.getCustomer().getName() : ""),
                            res.getString("pick_list_line") + " " + pll.getID() + " " + ((isCreated)? res.getString("created") :  res.getString("updated")));
                    
                } else if(vcpl.getEnoughQtyValue() > 0) 
                    {
                     // Only rejected rows with a positive shortfall are reported. A row rejected
                     // only because another row of its work-order line was short has a shortfall
                     // of zero or less and is skipped without a message. The text names product,
                     // size, grade, and "NonUnique" for stock type 1 or "Unique" for any other
                     // type, then the missing count, plus a note when the work order could not be
                     // partially picked.
                     String errMsg = res.getString("msgPickListCancelled") + " " 
                            + vcpl.getProduct().getCode() + SLASH + SPACE 
                            + vcpl.getSizeDefinition().getCode() + SLASH + SPACE 
                            + vcpl.getQualityGrade().getCode() + SLASH + SPACE 
                            + (vcpl.getStockType() == 1 ? "NonUnique" : "Unique") + "\n"
                            + Math.abs(vcpl.getEnoughQtyValue()) + res.getString("msgPickListCancelledItemsMissing") + "\n"
                            + (!notAllWOcanBePartiallyDelivered ? "" : res.getString("msgNotAllWOPartiallyDel") );
                    
                    addToLog(logProcessing, errMsg);
                    // Joins messages with a blank line; the first one is taken as is.
                    allErrorMessages = allErrorMessages.length() == 0 ? errMsg :allErrorMessages + "\n\n" + errMsg; 
                }
                // Blank line after each row in the log.
                addToLog(logProcessing, NEWLINE);
            }

            // If there are shortfall messages and no line was created, the whole call fails with
            // the collected text. If at least one line was created, the messages are reported
            // through the handler and the created lines are still returned.
            if((allErrorMessages != null && !allErrorMessages.equals(""))) 
            {
                if(pllList==null || (pllList.size()==0) )
                    throw new ServerArchipelException(allErrorMessages);
                else
                    ExceptionHandlerServer.handle(new ServerArchipelException(allErrorMessages),
                                                  "system",
                                                  "user mess",
                                                  !hasModuleAdvancedPicking(),
                                                  true);
                
            }
            
        }
        catch(Exception e) 
        {
            // Every failure, including the collected-message exception above, is logged and
            // rethrown as a ServerArchipelException with only its message, so processWOForPickList
            // does not go on to link locations.
            addToLog(logProcessing, "Error on createSeparatePickLists: " + e.getMessage());
            throw new ServerArchipelException(e.getMessage());
        }
        return pllList;
    }
    
    /**
     * Links each pick list line to stock room locations from getCollectionForAllowedLocations,
     * where each entry's qtyToPick is what that location can supply. Locations take the smaller of
     * their supply and the remaining need, in list order, and later ones get zero-quantity links.
     * A remainder left after the list is added to the line's first link, and a negative supply on
     * the first location sends the whole line quantity there.
     */
    public void linkQuantitiesToLocation(ArrayList pickListLines)throws ServerArchipelException 
    {
        // Id of the first location link created for the current line; it receives any unplaced
        // remainder and is reset after each line.
        long firstPlloLineId = 0;

        int qtyNeeded = 0;
        int qtyToPick = 0;
        PickListLineLocation plll = null;
        
        
        Iterator itLines = pickListLines.iterator();
        
        // Section header for the location links, written after the pick list rows in the log.
        addToLog(logProcessing, NEWLINE);
        addToLog(logProcessing, res.getString("linking_locations"));
        addToLog(logProcessing, fillWithChars("-", LINE_LENGTH));
        addToLog(logProcessing, res.getString("row") + TAB + res.getString("location") + TAB + TAB + res.getString("result"));
        addToLog(logProcessing, fillWithChars("-", LINE_LENGTH));
        
        try 
        {
            while(itLines.hasNext()) {
                PickListLine line = (PickListLine)itLines.next();
                
                qtyNeeded = line.getQtyToPick();
                
                qtyToPick = qtyNeeded;
                
                // Locations are looked up by the line's reservation-per-grade and stock type.
                ArrayList<PickListLineLocation> allowedLocations = pdPickListLine.getCollectionForAllowedLocations(line.getStockReservationPerGrade().getID(), line.getStockType());
                
                Iterator<PickListLineLocation> itLocations = allowedLocations.iterator();
                
                // When the first location's supply is negative, a single link with the full line
                // quantity is created and no other location is visited.
                if ((allowedLocations != null) && (allowedLocations.size() > 0) && (allowedLocations.get(0).getQtyToPick() < 0) )
                {
                    createPickListLineLocation(line.getID(), allowedLocations.get(0).getStockRoomLocation().getID(), qtyToPick);
                }
                else
                {
                    // Example: a need of 10 and supplies of 4, 3 and 8 give links of 4, 3 and 3,
                    // and the remaining need drops to 0; any further location gets a link with 0.
                    while(itLocations.hasNext()) 
                    {                    

                        PickListLineLocation location = (PickListLineLocation)itLocations.next();
                        // if any quantity is needed
                        if(qtyToPick > 0) 
                        {

                            // Once a link exists for the line, a location with negative supply
                            // ends the walk over locations.
                            if ((location.getQtyToPick() < 0) && (firstPlloLineId > 0))
                                break;

                            // add quantity rapport between pll and current pll location
                            plll = createPickListLineLocation(line.getID(), location.getStockRoomLocation().getID(), (location.getQtyToPick() >= qtyToPick)? qtyToPick : location.getQtyToPick());                        

                            // if on a location there is more qty than needed then allocate taken qty from current location
                            if(location.getQtyToPick() >= qtyToPick) 
                            {
                                // Need fully covered; later locations only get zero-quantity
                                // links.
                                qtyToPick = 0;

                                // The first link of the line is remembered whichever branch
                                // creates it.
                                if (firstPlloLineId == 0)
                                    firstPlloLineId = plll.getID();
                            } 

                            else 
                            {
                                // substract location quantity from locations to be taken
                                qtyToPick = qtyToPick - location.getQtyToPick();
                                if (firstPlloLineId == 0)
                                    firstPlloLineId = plll.getID();                         
                            }
                        } else
                            plll = createPickListLineLocation(line.getID(), location.getStockRoomLocation().getID(), 0);

                        // Every visited location, including those with zero quantity, is logged
                        // with its row and location codes, which loadInfo fills in on the link's
                        // StockRoomLocation.
                        StockRoomLocation srl = plll.getStockRoomLocation();
                        pdStockRoomLocation.loadInfo(srl);

                        addToLog(logProcessing, ((srl != null) ? srl.getRowCode() : "") + TAB 
                            + (srl != null ? srl.getLocationCode() : "") + TAB + TAB + TAB
                            + res.getString("linked_to") + " " + res.getString("pick_list_line") + " " + res.getString("with_id") + " " + plll.getPickListLine().getID());

                    }
                    
                    // An unplaced remainder is added to the first link. Example: a need of 10 and
                    // supplies of 4 and 3 leave 3 unplaced, so the first link grows from 4 to 7
                    // and the two links again sum to 10.
                    if ( (qtyToPick > 0) && (firstPlloLineId > 0) )
                    {
                        plll = new PickListLineLocation(firstPlloLineId);
                        pdPickListLineLocation.load(plll);
                        plll.setQtyToPick(plll.getQtyToPick() + qtyToPick);
                        pdPickListLineLocation.store(plll);
                    }
                }
                // Reset so the next line starts without a first link.
                firstPlloLineId = 0;                 
            }
        } catch (Exception e) 
        {
            // Failures are logged and rethrown with only their message.
            addToLog(logProcessing, "Error on linkQuantitiesToLocation: " + e.getMessage());
            throw new ServerArchipelException(e.getMessage());
        }
    }
    
    /**
     * Creates and persists a pick list for the row's stock room. The stock room is loaded to find
     * its managing business unit, which becomes the pick list's unit. Callers read the id and pick
     * list number from the returned object after create.
     */
    private PickList createPickList(VCreatePickList vcpl) throws ServerArchipelException
    {
        PickList pl = new PickList(-1);

        StockRoom sr = new StockRoom(vcpl.getStockRoom().getID());
        pdStockRoom.load(sr);
        pl.setBusinessUnit(new BusinessUnit(
                sr.getManagedByBU().getID()));
        pl.setProcessingStockroom(sr);
        
        // Origin 1 is the value processConfirmPickingNonUnique checks before writing a stock
        // transaction and lowering the reservation.
        pl.setOrigin(1);
        
        Status status = null;
        // Status id for group "PL" and code "10" in the session locale; processCompletePicking
        // later sets code "30" of the same group.
        status = new Status(obvatia.bl.session.AppServer.getInstance()
                .getStatusID("PL", "10", this.session.getLocale()));
        pl.setStatus(status);
        pl.setPickListType(1);
        pl.setCreationUser(this.session.getSysUserProfile());
        pl.setCreationTimestamp(new java.sql.Timestamp(System
                .currentTimeMillis()));
        pl.setAreaCode(null);
        pl.setMobileDevice(null);
        pdPickList.create(pl);

        return pl;
    }

    /**
     * Persists a pick list line; the pick list and reservation-per-grade are referenced through
     * objects that carry only their ids.
     */
    private PickListLine createPickListLine(long pickListId, long srpgId, int stockType, int qty, int lineNumber) throws ServerArchipelException 
    {
        PickListLine pll = new PickListLine(-1);
        pll.setPickList(new PickList(pickListId));
        pll.setStockReservationPerGrade(new StockReservationPerGrade(srpgId));
        pll.setStockType(stockType);
        pll.setQtyToPick(qty);
        pll.setLineNumber(lineNumber);
        pdPickListLine.create(pll);
        return pll;
    }
    
    /**
     * Records which work-order line a pick list line serves: the base table is WORKORDERLINE, the
     * link is the work-order line id, the base line type is the row's origin, and the quantity is
     * the row's quantity at the time of the call.
     */
    private  PickListLineOrigin createPickListLineOrigin(long pickListLineId, VCreatePickList vcpl) throws ServerArchipelException {
        PickListLineOrigin pllo = new PickListLineOrigin(-1);
        pllo.setPickListLine(new PickListLine(pickListLineId));
        pllo.setBaseLineType(vcpl.getOrigin());
        pllo.setBaseLineTable("WORKORDERLINE");
        pllo.setBaseLineTableLink(vcpl.getWorkOrderLine().getID());
        pllo.setQtyToPick(vcpl.getQuantity());
        pdPickListLineOrigin.create(pllo);
        
        return pllo;
    }
    
    /**
     * Persists one link between a pick list line and a stock room location, with the quantity to
     * pick there, which may be 0.
     */
    private PickListLineLocation createPickListLineLocation(long pickListLineID, long stockRoomLocationID, int qty)throws ServerArchipelException 
    {
        PickListLineLocation plll = new PickListLineLocation(-1);
        plll.setPickListLine(new PickListLine(pickListLineID));
        plll.setStockRoomLocation(new StockRoomLocation(stockRoomLocationID));
        plll.setQtyToPick(qty);
        pdPickListLineLocation.create(plll);
        return plll;
    }
    
    /**
     * Asks the application server whether the plant of the session's current business unit has
     * ADVANCEDPICKING. createSeparatePickLists calls this for every row, and each call queries
     * again.
     */
    public boolean hasModuleAdvancedPicking()  throws ServerArchipelException
    {
        return AppServer.getInstance().hasModule(
                    session.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPICKING");
    }
    
    /**
     * Same check for the MAG module.
     */
    public boolean hasModuleMag()  throws ServerArchipelException
    {
        return AppServer.getInstance().hasModule(
                    session.getCurrentBusinessUnit().getPlant().getCode(), "MAG");
    }

    /**
     * Writes the message plus CRLF. Only IOException is caught and logged, so a failed write drops
     * that message and the run continues; the writer must not be null.
     */
    private void addToLog(FileWriter fw, String message) 
    {
        try
        {   
            fw.write(message + NEWLINE);
        }
        catch(IOException e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, res.getString("Cannot_write_into_log"));
        }
    }
    
    /**
     * Writes one tab-separated row: the product code padded by arrangeProductCode, size, grade, Y
     * or N for customer-owned, customer number and name, then the result text after an empty
     * column.
     */
    private void addToLogPickListLine(FileWriter fw, 
            String product, String size, String grade, boolean customerOwned, String customerNumber, String customerName, String result) {
        try
        {   
            fw.write(arrangeProductCode(product) + TAB + size + TAB + grade + TAB + (customerOwned ? "Y" : "N") + TAB + customerNumber + TAB  + customerName + TAB + TAB + result + NEWLINE );
        }
        catch(IOException e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, res.getString("Cannot_write_into_log"));
        }
    }
    
    /**
     * Writes the distinct work-order numbers of the rows as comma-separated lines, writing out a
     * line when the next number would reach LINE_LENGTH characters. Duplicates are skipped by
     * searching the current line's text for the number.
     */
    private void addWorkOrdersToLog(FileWriter fw, ArrayList woList) 
    {
        try
        {
            addToLog(logProcessing, res.getString("selected_orders"));

            Iterator it = woList.iterator();
            String woLine = "";
            
            while(it.hasNext())
            {
                VCreatePickList vcpl = (VCreatePickList)it.next();

                if (woLine.indexOf(vcpl.getWorkOrder().getWorkOrderNumber() + "") >= 0)
                    continue;
                else
                    if ((woLine + vcpl.getWorkOrder().getWorkOrderNumber()).length() < LINE_LENGTH)
                        woLine = woLine + vcpl.getWorkOrder().getWorkOrderNumber() + COMMA ;
                    else
                    {
                        // Drops the trailing comma and space before the line is written.
                        addToLog(fw, (woLine.length() > 1)?woLine.substring(0, woLine.length() - 2):woLine);
                        woLine = "";
                    }                
            }
            // The last line is written without a line break; the NEWLINE the caller logs next ends
            // it.
            if (woLine.length() > 0)
                fw.write((woLine.length() > 1)?woLine.substring(0, woLine.length() - 2):woLine);
        }
        catch(IOException e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, res.getString("Cannot_write_into_log"));
        }
        catch(Exception e)
        {
            // Any other failure, such as a row of an unexpected type in the cast, is also only
            // logged.
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
    }
    
    /**
     * Builds the log file path and creates the folder if needed; the file itself is created by the
     * writer that opens it.
     */
    private File createLogFile(String fileName) 
    {
        Calendar cal = Calendar.getInstance();
        fileName = fileName + "_" + sdf2.format(cal.getTime()) + ".log";

        // creates this folder if doesn't exists
        String folder = null;
        // When the log folder setting is empty, the folder is relative to the working directory.
        if (ABSFolders.getInstance().getLogFolder().length() > 0)
            folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + LOG_DIRECTORY;
        else
            folder = LOG_DIRECTORY;

        HelperTools.makeFolder(folder);

        return new File(folder ,fileName);
    }
    
    /**
     * Closes the writer if one was opened; a failure to close is only logged.
     */
    private void closeLog(FileWriter logProcessing) 
    {
        try
        {
            if (logProcessing != null)
                logProcessing.close();            
        }
        catch(Exception ex)
        {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_close_log_file"));
        }
    }
    
    /**
     * Repeats toFill nr times; for nr of 0 or less the result is empty.
     */
    private String fillWithChars(String toFill, int nr)
    {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < nr; i ++)
            s.append(toFill);
        return s.toString();
    }
    
    /**
     * Codes of up to 7 characters get an extra tab, padding the product column in the log.
     */
    private String arrangeProductCode(String productCode)
    {
        return (productCode.length()  > 7) ? productCode : productCode + "\t";
    }

    /**
     * Confirms a picked quantity for non-unique stock. With differences, or when called from
     * complete picking, only the given location is confirmed. Otherwise, when every line of the
     * pick list is non-unique, the parameters other than the pick list id are replaced: location
     * rows are grouped by product, size and quality grade, and each group's open quantity (to pick
     * minus picked) is confirmed over its rows in list order. The pick list is then completed.
     * When not every line is non-unique, only the given location is confirmed.
     */
    public void processConfirmPickingNonUniqueAll(boolean isPickedWithDifferences, int quantity, long pickListID, long pickListLineID, long pickListLineLocationID, boolean calledFromCompletePicking)
    throws ServerArchipelException
    {   
        if ((isPickedWithDifferences) || (calledFromCompletePicking))
        {
            processConfirmPickingNonUnique(isPickedWithDifferences, quantity, pickListID, pickListLineID, pickListLineLocationID);
        }
        else
        {
            //now check if the pick list is all non unique, in this case group the quantities by product / size / quality grade  
            boolean allNU = this.pdPickListLineLocation.isPickListNonUnique(pickListID);
            if (allNU)
            {
                // Grouping compares each row with the previous one, so rows of one product, size
                // and grade form a single group only when they are adjacent in this list.
                ArrayList<ConfirmPickedItems> cpiList = 
                    this.pdPickListLineLocation.getCollectionForConfirmPickedItems(pickListID, false);
                Iterator<ConfirmPickedItems> it = cpiList.iterator();
                ConfirmPickedItems cpi;  
                // Key of the current group; 0 matches no id, so the first row starts a group
                // without confirming anything.
                long prevProd = 0; 
                long prevSize = 0;
                long prevQuality = 0;
                int quantToPick = 0;
                int quantPicked = 0;
                // quantToPickedDiff is the running open quantity of the current group;
                // prevQuantToPick holds the open quantity of the group waiting to be confirmed.
                int quantToPickedDiff = 0;
                int prevQuantToPick = 0;
                // jj counts rows read, so the current row sits at index jj - 1; ii is the index of
                // the first row not yet covered by a confirmation.
                int jj = 0;
                int ii = 0;
                boolean confirm = false;
                
                
                // Example: group A has rows with to-pick/picked of 5/2 and 4/4, followed by group
                // B with one row of 3/0. At B the group changes, so A's open 3 is confirmed on its
                // first row (open 3) and nothing on the second (open 0). Since B is the last row
                // and differs from A, the block further down confirms B's open 3 on B's row.
                while(it.hasNext()) 
                {   
                    jj = jj+1;
                    cpi =  it.next();                                       
                                                           
                    // A new key closes the previous group: its open quantity moves to
                    // prevQuantToPick, and the totals restart with this row.
                    if (prevProd != cpi.getProduct().getID() || prevSize != cpi.getSizeDefinition().getID() ||
                        prevQuality != cpi.getQualityGrade().getID())
                    {       
                         //in this case all quantities for previous product/size/quality grade have to be confirmed
                        if (prevProd != 0)
                            confirm = true; 

                        prevProd = cpi.getProduct().getID();
                        prevSize = cpi.getSizeDefinition().getID();
                        prevQuality = cpi.getQualityGrade().getID();
                        quantToPick = 0;
                        quantPicked = 0;   
                        prevQuantToPick = quantToPickedDiff;
                    }     
                    
                    
                    // On the last row, the totals include it here. If it belongs to the same group
                    // as the row before, the whole group's open quantity moves to prevQuantToPick
                    // and jj is raised by one, so the range below includes the last row. Otherwise
                    // the last row is handled on its own further down.
                    if (it.hasNext() == false)
                    {
                        quantToPick = quantToPick + cpi.getPickListLineLocation().getQtyToPick();
                        quantPicked = quantPicked + cpi.getPickListLineLocation().getQtyPicked();
                        quantToPickedDiff = quantToPick - quantPicked;                       
                        confirm = true;
                        
                        // For a single-row list jj is 1, so the row is compared with itself and
                        // counts as the same group.
                        ConfirmPickedItems cpi1 = cpiList.get(((jj > 1) ? jj - 2 : jj - 1));
                        if ( cpi1.getProduct().getID() == cpi.getProduct().getID() &&
                             cpi1.getSizeDefinition().getID() == cpi.getSizeDefinition().getID() &&
                             cpi1.getQualityGrade().getID() == cpi.getQualityGrade().getID() )
                        {
                            prevQuantToPick = quantToPickedDiff;
                            quantToPickedDiff = 0;
                            jj ++;
                        }                       
                            
                    }
                    
                    // Spreads the pending open quantity over the rows from ii up to the row before
                    // index jj - 1, each taking at most its own open quantity; rows with nothing
                    // open are skipped. Example: a pending 5 over rows with open 3 and 4 confirms
                    // 3 and 2. ii then moves past the rows covered.
                    if ((prevQuantToPick > 0) && confirm)
                    {    
                        int k = 0;
                        int qtyTemp = prevQuantToPick;
                        
                        for (int i = ii; i < jj - 1; i++)
                        {
                            k++;
                            ConfirmPickedItems cpi1 = cpiList.get(i);

                            pickListLineID = cpi1.getPickListLine().getID();
                            pickListLineLocationID = cpi1.getPickListLineLocation().getID();   
                            if ((cpi1.getPickListLineLocation().getQtyToPick() - cpi1.getPickListLineLocation().getQtyPicked()) >= qtyTemp)
                            {
                                quantity = qtyTemp;
                                qtyTemp = 0;
                            }
                            else
                            {
                                quantity = cpi1.getPickListLineLocation().getQtyToPick() - cpi1.getPickListLineLocation().getQtyPicked();
                                qtyTemp = qtyTemp - quantity;
                            }  

                            if (quantity > 0)
                                processConfirmPickingNonUnique(isPickedWithDifferences, quantity, pickListID, pickListLineID, pickListLineLocationID);
                            
                        }    
                        confirm = false;
                        ii = ii + k;
                    }

                    // When the last row starts its own group, its open quantity, capped by the
                    // row's own open quantity, is confirmed on it.
                    if ((quantToPickedDiff > 0) && (it.hasNext() == false))
                    {      
                                                 
                        ConfirmPickedItems cpi1 = cpiList.get(jj - 1);

                        pickListLineID = cpi1.getPickListLine().getID();
                        pickListLineLocationID = cpi1.getPickListLineLocation().getID();   
                        if ((cpi1.getPickListLineLocation().getQtyToPick() - cpi1.getPickListLineLocation().getQtyPicked()) >= quantToPickedDiff)
                            quantity = quantToPickedDiff;
                        else
                            quantity = cpi1.getPickListLineLocation().getQtyToPick() - cpi1.getPickListLineLocation().getQtyPicked() ; 
                        
                         if (quantity > 0)
                            processConfirmPickingNonUnique(isPickedWithDifferences, quantity, pickListID, pickListLineID, pickListLineLocationID);
                    }
                    
                    // Adds the current row to the group totals; on the last row this repeats the
                    // addition made above, and the loop then ends.
                    quantToPick = quantToPick + cpi.getPickListLineLocation().getQtyToPick();
                    quantPicked = quantPicked + cpi.getPickListLineLocation().getQtyPicked();
                    quantToPickedDiff = quantToPick - quantPicked;                    
                }     
                
                // Completes using the line of the last confirmation made, or the pickListLineID
                // passed in when the loop confirmed nothing.
                processCompletePicking(pickListID, pickListLineID, false);
                
            }
            
            else
                processConfirmPickingNonUnique(isPickedWithDifferences, quantity, pickListID, pickListLineID, pickListLineLocationID);        
        }
    }

     /**
      * Books one confirmed quantity on a pick list line location. The quantity is added to picked
      * on the location and the line, and the stock quantity at the location is lowered, as is the
      * reservation for origin 1. For origin 1 a negative stock transaction is written at the
      * picked location; for origin 2 with a route control, a transfer to the truck location is
      * written, followed by the active-stock transactions. The REASONCODEFORPICKING setting must
      * resolve to a reason code, or the call fails.
      */
     public void processConfirmPickingNonUnique(boolean isPickedWithDifferences, int quantity, long pickListID, long pickListLineID, long pickListLineLocationID)
                         throws ServerArchipelException
     {
         if(logger.isInfoEnabled())
            logger.info("isPickedWithDifferences: " + isPickedWithDifferences);
         // One timestamp for the location update; the transaction date is taken from it.
         Timestamp currentTimestamp = 
                new Timestamp(System.currentTimeMillis());  
         Date currentDate = new java.sql.Date(
                    currentTimestamp.getTime());

         //Check if system has module HTSSTOCKTRANSACTIONS
         boolean hasModuleHTSSTOCKTRANSACTIONS = false;
         try 
         {
            // The flag starts false and becomes true only through a successful lookup; it chooses
            // the "C" and "U" markers on the transactions below.
            hasModuleHTSSTOCKTRANSACTIONS = AppServer.getInstance()
                        .hasModule(
                                session.getCurrentBusinessUnit().
                                getPlant().getCode(), "HTSSTOCKTRANSACTIONS");            
         } catch (Exception e) 
         {
            ExceptionHandlerServer.handle(e);
         }
         int confirmPickNoScan = 0;
         try
         {
             // A value of 1 lets the unique stock types lower stock quantity and reservation here.
             // The value starts at 0, and a failed lookup is only passed to handleWithLogOnly.
             confirmPickNoScan = AppServer.getInstance().
                 getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "CONFIRMPICKNOSCAN");
         } catch (Exception e) 
         {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
         }            

         PickListLine pickListLine = new PickListLine(pickListLineID);
         PickListLineLocation pickListLineLocation = new PickListLineLocation(pickListLineLocationID);
         PickList pickList = new PickList(pickListID);

         pdPickListLineLocation.load(pickListLineLocation);
         pdPickListLine.load(pickListLine);
         pickListLine.setPickWithDiff(isPickedWithDifferences);
         pdPickList.load(pickList);

         int qtyNonUnique = quantity;
         int qtyFirstDeliv = 0;

         // qtyFirstDeliv is the quantity capped by what is still open on the line after the truck
         // difference, and never below 0. Example: to pick 10, picked 4 and a truck difference of
         // 1 leave 5 open; a quantity of 3 gives 3, a quantity of 7 gives 5, and with 12 already
         // picked it gives 0.
         if(qtyNonUnique < pickListLine.getQtyToPick() - pickListLine.getQtyPicked() 
                         - pickListLine.getQtyTruckDifference())
            qtyFirstDeliv = qtyNonUnique ;
         else
         {
             qtyFirstDeliv = pickListLine.getQtyToPick() - pickListLine.getQtyPicked() 
                         - pickListLine.getQtyTruckDifference();
             if(qtyFirstDeliv < 0) qtyFirstDeliv = 0;
         } 

         // The full quantity is added to picked on the location and the line, not the capped
         // first-delivery value.
         pickListLineLocation.setQtyPicked(pickListLineLocation.getQtyPicked() + qtyNonUnique);
         
         pickListLineLocation.setSystemUserID(session.getSysUserProfile().getID());
         pickListLineLocation.setTimestamp(currentTimestamp);
         pdPickListLineLocation.store(pickListLineLocation);

         pickListLine.setQtyPicked(pickListLine.getQtyPicked() + qtyNonUnique); 
         pickListLine.setSystemUserID(session.getSysUserProfile().getID());
         pickListLine.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
         // The line counts as confirmed completely when picked reaches to pick, and always when
         // picked with differences.
         if ( (pickListLine.getQtyPicked() >= pickListLine.getQtyToPick()) || isPickedWithDifferences)
             pickListLine.setConfirmedCompletely(true);
         pdPickListLine.store(pickListLine);

         // The stock quantity row is located by the line's reservation-per-grade and the picked
         // location.
         StockQuantity sq = new StockQuantity();
         sq.setStockReservationPerGrade(pickListLine.getStockReservationPerGrade());
         sq.setStockRoomLocation(pickListLineLocation.getStockRoomLocation());
         pdStockQuantity.loadInfo(sq);
         // Non-unique stock always goes down; the unique types go down only when CONFIRMPICKNOSCAN
         // is 1. The result never drops below 0: 2 on hand minus 5 stores 0.
         if(pickListLine.getStockType() == 1) 
             sq.setQtyNonUnique(sq.getQtyNonUnique() - quantity < 0 ? 0 : sq.getQtyNonUnique() - quantity); 
         else 
             if ((confirmPickNoScan == 1) && pickListLine.getStockType() == 2)
                 sq.setQtyUnique(sq.getQtyUnique() - quantity < 0 ? 0 : sq.getQtyUnique() - quantity);
             else if((confirmPickNoScan == 1) && pickListLine.getStockType() == 3) 
                     sq.setQtyUniqueWithModifications(sq.getQtyUniqueWithModifications() - quantity < 0 ? 0 : sq.getQtyUniqueWithModifications() - quantity);
            
         // Stored in every case, unchanged for unique types when the setting is not 1.
         pdStockQuantity.store(sq);

         // A failure reading the setting is reported and leaves the code null, which the id lookup
         // below must then resolve.
         String reasonCode = null;
         try 
         {               
            reasonCode = AppServer.getInstance()
                .getStringSettingValue(session.getCurrentBusinessUnit().
                getPlant(), "REASONCODEFORPICKING");

         } catch (Exception ex) 
         {
             ExceptionHandlerServer.handle(ex, 
                                           res.getString("Scanning"), 
                     res.getString("Error_getting1") + " " + "REASONCODEFORPICKING" + " " + res.getString("systemsetting_"), 
                                           false, 
                                           true);
             reasonCode = null;
         }

         long reasonCodeID = -1;

         try
         {
            // If no reason code matches, the call stops with an explanatory message, after the
            // location, line and stock quantity have already been stored above.
            reasonCodeID = HelperService.getIDByCode("REASONCODE", "CODE", 
                    "REASONCODE_ID", reasonCode);   
         } catch (Exception ex) 
         {
             throw new ServerArchipelException(
                "The reason code \"" + reasonCode + "\" defined in system settings (" + "REASONCODEFORPICKING" + ") not found in database. \n " +
                "Please define an appropriate reason code using reason code screen.",
                ex.getMessage());   
         }
                 
         
         // A one-element list asks getProductValue for the valuation method and calculation price
         // of this reservation-per-grade; both go onto each stock transaction below.
         ArrayList<ProductSizeQuality> pvList = new ArrayList<ProductSizeQuality>();
         ProductSizeQuality psq = new ProductSizeQuality();
         psq.setStockReservationPerGrade_ID(pickListLine.getStockReservationPerGrade().getID());
         pvList.add(psq);
         StockValueDTO valueDTO = pdStockRoom.getProductValue(pvList, -1, true);
        
        // Update Stock Transaction
        if(pickList.getOrigin() == 1) 
        {
             // For origin 1, a stock transaction of minus the quantity is written at the picked
             // location with transaction type 410, and the unique flag is set for stock types
             // other than 1. The returned id is linked to the line through a
             // PickListStockTransaction with the positive quantity.
             long stockTransactionID = stockRoomService.createOrStoreStockTransaction(
                     pickListLine.getStockReservationPerGrade().
                    getID(), reasonCodeID, -quantity, (pickListLine.getStockType() != 1), 
                    410L, false, 
                    currentDate, new Timestamp(System.currentTimeMillis()),
                    pickListLineLocation.getStockRoomLocation().getID(),
                    -1, 
                    4,
                    pickList.getPicklistNumber(),
                    hasModuleHTSSTOCKTRANSACTIONS ? "C" : null, // consumption
                    valueDTO.getStockValuationMethod(),
                    valueDTO.getCalculationPrice(),
                    -1,
                    -1,
                    "");
             
            PickListStockTransaction pickListStockTransaction = new PickListStockTransaction();
            
            pickListStockTransaction.setPickListLine(pickListLine);
            pickListStockTransaction.setStockTransaction(new StockTransaction(stockTransactionID));
            pickListStockTransaction.setQuantity(quantity);
            this.pdPickListStockTransaction.create(pickListStockTransaction);
        }
        // Update Stock Reservation Per Grade
        StockReservationPerGrade srg = pickListLine.getStockReservationPerGrade();
        // srg is the same object the line holds, filled here from storage.
        pdStockReservationPerGrade.load(srg);

        // The reservation goes down under the same stock-type and setting rules, with the same
        // floor at 0, as the stock quantity; only origin 1 stores it.
        if (pickList.getOrigin() == 1)
        {
            if(pickListLine.getStockType() == 1) 
                srg.setQtyNonUniqueReserved(srg.getQtyNonUniqueReserved() - quantity < 0 ?
                            0 : srg.getQtyNonUniqueReserved() - quantity);
            else 
                if((confirmPickNoScan == 1) && pickListLine.getStockType() == 2) 
                    srg.setQtyUniqueReserved(srg.getQtyUniqueReserved() - quantity < 0 ?
                                    0 : srg.getQtyUniqueReserved() - quantity);
                else if((confirmPickNoScan == 1) && pickListLine.getStockType() == 3) 
                    srg.setQtyUniqueWithModifReserved(srg.getQtyUniqueWithModifReserved() - quantity < 0 ?
                                    0 : srg.getQtyUniqueWithModifReserved() - quantity);
                    
             pdStockReservationPerGrade.storeInfo(srg);
        }

        // Update Stock Room Location ( only when forMountingOrders)
        if(pickList.getOrigin() == 2) 
        {           
            // Without a route control, nothing more happens for origin 2.
            if(pickList.getRouteControl() != null) 
            {
                // Id of the stock room location of the truck on the route control; a value of -1
                // or below skips the truck stock update.
                long stockRoomLocationID = pdTruck.getStockRoomLocationFromTruck(
                        pickList.getRouteControl().getID());
                // The product percentage for the reservation is the first-delivery share, and the
                // rest is the active-stock share. Example: 30 gives 0.3 and 0.7, while 100 gives
                // an active share of 0 and no active-stock transactions.
                double percentage1stDelivery = pdStockReservationPerGrade.
                        getProductPercentageForSRPG(
                        pickListLine.getStockReservationPerGrade().getID()) / 100.0;
                double percentageActiveStock = 1 - percentage1stDelivery;
                
                // do update or create StockQuantity
                if(stockRoomLocationID > -1) 
                {
                    try 
                    {
                        // Adds the first-delivery quantity as non-unique stock at the truck
                        // location; any failure becomes a message that the product is not on the
                        // truck location.
                        this.stockRoomService.createOrStoreStockQuantityNonUnique( 
                            pickListLine.getStockReservationPerGrade().getID(),
                            stockRoomLocationID, qtyFirstDeliv, true);
                    } catch(Exception ex) 
                    {
                        throw new ServerArchipelException("Cannot update stock. \n" 
                        + "Selected product not found on truck location.", ex.getMessage());
                    }
                }
                
                long transactionTypeID = -1;
                // Type 405 for quality grades flagged as new garment, 406 otherwise.
                if(srg.getQualityGrade().isNewGarment()) 
                {
                    transactionTypeID = 405L;
                }
                else
                {
                    transactionTypeID = 406L;
                }
                
                String code = null;
                long reasonCodeIDTruck = -1;
                try {
                    // An unset REASONCODEFORTRUCKLOAD setting leaves the id at -1; a failure while
                    // reading or resolving it stops the call.
                    code = AppServer.getInstance().getStringSettingValue(
                            session.getCurrentBusinessUnit().getPlant(),
                                "REASONCODEFORTRUCKLOAD");
                    if (code != null)
                    {
                        reasonCodeIDTruck = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", code);   
                    }

                } catch(Exception ex) {
                    
                    String errMsg = "Error when determine reasoncode based on " + "REASONCODEFORTRUCKLOAD" +
                            " system setting for plant " + session.getCurrentBusinessUnit().getPlant().getCode() + ", please check!";
                    throw new ServerArchipelException(errMsg);
                }                   
                
                // generate transaction for truck
                if( transactionTypeID > -1 && reasonCodeIDTruck > -1 && qtyFirstDeliv != 0) 
                {                        
                    // we generate a stock transaction between the 2 stock room locations
                    long stockTransactionID = stockRoomService.createOrStoreStockTransaction(
                        srg.getID(),
                        reasonCodeIDTruck, qtyFirstDeliv, false, 
                        transactionTypeID,
                        false, currentDate, new Timestamp(System.currentTimeMillis()),
                        pickListLineLocation.getStockRoomLocation().getID(),
                        stockRoomLocationID, 
                        5, 
                        pickList.getPicklistNumber(),
                        hasModuleHTSSTOCKTRANSACTIONS ? "U" : null, // update
                        valueDTO.getStockValuationMethod(),
                        valueDTO.getCalculationPrice(),
                        -1,
                        -1,
                        "");
                    
                    // The transfer moves the first-delivery quantity from the picked location to
                    // the truck location; its id is linked to the line the same way as for origin
                    // 1.
                    PickListStockTransaction pickListStockTransaction = new PickListStockTransaction();
                    pickListStockTransaction.setPickListLine(pickListLine);
                    pickListStockTransaction.setStockTransaction(new StockTransaction(stockTransactionID));
                    pickListStockTransaction.setQuantity(quantity);
                    this.pdPickListStockTransaction.create(pickListStockTransaction);
                  
                } else 
                {     
                    // transactionTypeID is always 405 or 406 here, so this branch means either a
                    // missing truck reason code, which stops the call, or a first-delivery
                    // quantity of 0, which is only logged.
                    String errMsg = "Error on creating StockTransaction: " 
                        + (transactionTypeID == -1 ? " Transaction type not found " : "")
                        + (reasonCodeIDTruck == -1 ? " reasonCode based on " + "REASONCODEFORTRUCKLOAD" + 
                        " system setting not found" : "");
                    
                    if (reasonCodeIDTruck == -1)
                        throw new ServerArchipelException(errMsg);
                    else
                        logger.error(errMsg);
                }
                long reasonCodeActiveStock = -1;
                try {
                    // Both of the next reason codes are read like the truck one: an unset setting
                    // leaves -1, and a lookup failure stops the call.
                    code = AppServer.getInstance().getStringSettingValue(
                            session.getCurrentBusinessUnit().getPlant(),
                                "REASONCODEFORACTIVESTOCK");
                    if (code != null)
                    {
                        reasonCodeActiveStock = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", code);   
                    }

                } catch(Exception ex) {
                    
                    String errMsg = "Error when determine reasoncode based on " + "REASONCODEFORACTIVESTOCK" +
                            " system setting for plant " + session.getCurrentBusinessUnit().getPlant().getCode() + ", please check!";
                    throw new ServerArchipelException(errMsg);
                }

                long reasonCodeMOSales = -1;
                try {
                    code = AppServer.getInstance().getStringSettingValue(
                            session.getCurrentBusinessUnit().getPlant(),
                                "REASONCODEFORMOSALES");
                    if (code != null)
                    {
                        reasonCodeMOSales = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", code);   
                    }

                } catch(Exception ex) {
                    
                    String errMsg = "Error when determine reasoncode based on " + "REASONCODEFORMOSALES" +
                            " system setting for plant " + session.getCurrentBusinessUnit().getPlant().getCode() + ", please check!";
                    throw new ServerArchipelException(errMsg);
                }

                 transactionTypeID = 22L;
                
                // generate transaction for active stock
                 if ( reasonCodeActiveStock == -1 )
                     throw new ServerArchipelException(" reasonCode based on " + "REASONCODEFORACTIVESTOCK" + " system setting not found ");
                 // Both codes are required even when no active-stock transactions follow, and
                 // these checks run after the truck transaction has been written.
                 if ( reasonCodeMOSales == -1 )
                     throw new ServerArchipelException(" reasonCode based on " + "REASONCODEFORMOSALES" + " system setting not found ");
                 // Active-stock transactions are written only when part of the product is active
                 // stock and the pick was not made with differences.
                 if (percentageActiveStock > 0 && !isPickedWithDifferences) 
                 {                        
                    createTransactionsForPickListActiveStock(pickListLine, percentageActiveStock, quantity, reasonCodeActiveStock, reasonCodeMOSales, srg.getID(),
                            pickListLineLocation.getStockRoomLocation().getID());
                } 
            }
        } 
    }
    
    /**
     * Flags one line as confirmed completely: either a pick list line or, with forActiveStock, the
     * active-stock line of the same id. It then gives the whole pick list the status with code
     * "30" in group "PL", the session user as picker and the current date as completion date.
     * Finally the work-order layer is told about the pick list and its origin.
     */
    public void processCompletePicking(long pickListID, long pickListLineID, boolean forActiveStock) throws ServerArchipelException
    {
        if(!forActiveStock) 
        {
            PickListLine pickListLine = new PickListLine(pickListLineID);          
            
            pdPickListLine.load(pickListLine);
            pickListLine.setConfirmedCompletely(true);          
            pdPickListLine.store(pickListLine);
        } else 
        {
            PickListLineAS pickListLineAS = new PickListLineAS(pickListLineID);          
            
            pdPickListLineAS.load(pickListLineAS);
            pickListLineAS.setConfirmedCompletely(true);
            pdPickListLineAS.store(pickListLineAS);
        }
        PickList pickList = new PickList(pickListID);
        pdPickList.load(pickList);
                 
                 
        long statusIDPickListConfirmed = obvatia.bl.session.AppServer.getInstance().getStatusID(
            "PL", "30", session.getLocale());
                    
        pickList.setStatus(new Status(statusIDPickListConfirmed));
        
        pickList.setPickUser(session.getSysUserProfile());
        pickList.setCompletionDate(new Date(System.currentTimeMillis()));

        pdPickList.store(pickList);
        
        pdWorkOrder.confirmWorkOrderForPickListLine(pickListID, pickList.getOrigin());        
    }
    
    /**
     * Writes the active-stock transactions for a line at the picked location. When the origin sums
     * come back with id 0, their two numbers are booked as a sale and an issue under the
     * active-stock reason code. Otherwise the sales quantities per origin decide the case: sales
     * only, non-sales only, or both, and both is split only for a completely picked line. Every
     * quantity is rounded to a whole number and negated, and each transaction is linked to the
     * line through createPickListLineTransaction.
     */
    public void createTransactionsForPickListActiveStock(PickListLine pickListLine, double percentageActiveStock, long quantity, long reasonCodeActiveStock, 
           long reasonCodeMOSales, long srgID, long locationID) throws ServerArchipelException
    {
        long transactionTypeStockIssueID = 22L;
        long transactionTypeStockSaleID = 50L;
        Timestamp currentTimestamp = 
                new Timestamp(System.currentTimeMillis());  
        Date currentDate = new java.sql.Date(
                    currentTimestamp.getTime());
       
        // Origin sums for the line; the id of the returned DTO selects the branch below.
        DTONumber2 dtoSum = pdPickListLineOrigin.getSumPLLOforOrigin(pickListLine.getID());
        
        if(dtoSum.getID() == 0 ) 
        {
             // case for Sale_NOSale origin
            if(dtoSum.getNumber() > 0) 
            {                   
                
                // Both amounts use reasonCodeActiveStock and are booked in full with no share
                // applied; an amount of 0 or below writes nothing.
                long stockTransID = this.stockRoomService.createOrStoreStockTransaction(srgID, reasonCodeActiveStock, 
                        -(int)ABSUtil.round(dtoSum.getNumber(),0), false, transactionTypeStockSaleID, false, currentDate, currentTimestamp, locationID, -1, -1,"");  
                createPickListLineTransaction(stockTransID, -(int)ABSUtil.round(dtoSum.getNumber(),0), srgID, pickListLine);
                
            }
            if(dtoSum.getNumber2() > 0) 
            {
                long stockTransID = this.stockRoomService.createOrStoreStockTransaction(srgID, reasonCodeActiveStock, 
                        -(int)ABSUtil.round(dtoSum.getNumber2(),0), false, transactionTypeStockIssueID, false, currentDate, currentTimestamp, locationID, -1, -1,"");  
                createPickListLineTransaction(stockTransID, -(int)ABSUtil.round(dtoSum.getNumber2(),0), srgID, pickListLine);
            }
        } else 
            {
            
            // Sales quantities split by origin: the SN part is booked in full, while the MO part
            // and non-sales are booked only for the active-stock share.
            DTOConfirmPicking dto = pdPickListLineOrigin.getPLLOSalesQuantities(pickListLine.getID());
                
            //SALE DONE
            long qtySalesOriginSN = dto.getQtySalesOriginSN();
            long qtySalesOriginMO = dto.getQtySalesOriginMO();
            long qtySales = qtySalesOriginSN + qtySalesOriginMO;
            //NO SALE
            long qtyNOSales = dto.getQtyNOSales();
            long stockTransID = -1;
            // When sales and non-sales are both 0, no transaction is written.
            if (qtySales > 0 && qtyNOSales == 0) 
            {
                if (qtySalesOriginSN > 0) 
                {
                    stockTransID = this.stockRoomService.createOrStoreStockTransaction(srgID, reasonCodeMOSales, 
                            -(int)ABSUtil.round(qtySalesOriginSN,0), false, transactionTypeStockSaleID, false, currentDate, currentTimestamp, locationID, -1, -1,"");   
                    createPickListLineTransaction(stockTransID, -(int)ABSUtil.round(qtySalesOriginSN,0), srgID,  pickListLine);

                }
                    
                if (qtySalesOriginMO > 0) 
                {
                    // Example: a share of 0.7 and 10 MO sales book -7.
                    stockTransID = this.stockRoomService.createOrStoreStockTransaction(srgID, reasonCodeMOSales, 
                        -(int)ABSUtil.round(percentageActiveStock * qtySalesOriginMO,0), false, transactionTypeStockSaleID, false, currentDate, currentTimestamp, locationID, -1, -1,"");  
                    createPickListLineTransaction(stockTransID, -(int)ABSUtil.round(percentageActiveStock * qtySalesOriginMO,0), srgID, pickListLine);

                } 
            } else if (qtySales == 0 && qtyNOSales > 0) 
                {
                    // Non-sales book the share of the whole confirmed quantity, not of qtyNOSales.
                    stockTransID = this.stockRoomService.createOrStoreStockTransaction(srgID, reasonCodeActiveStock, 
                        -(int)ABSUtil.round(percentageActiveStock * quantity,0), false, transactionTypeStockIssueID, false, currentDate, currentTimestamp, locationID, -1, -1,"");
                    createPickListLineTransaction(stockTransID, -(int)ABSUtil.round(percentageActiveStock * quantity,0), srgID, pickListLine);
                } 
            else if (qtySales > 0 && qtyNOSales > 0) 
                {
                //complete confirm
                if (pickListLine.getQtyToPick() == pickListLine.getQtyPicked()) 
                {
                    // A completely picked line books SN sales, the share of MO sales and the share
                    // of non-sales as separate transactions.
                    if (qtySalesOriginSN > 0) 
                    {

                        stockTransID = stockRoomService.createOrStoreStockTransaction(srgID, reasonCodeMOSales, 
                            -(int)ABSUtil.round(qtySalesOriginSN,0), false, transactionTypeStockSaleID, false, currentDate, currentTimestamp, locationID, -1, -1,"");   
                        createPickListLineTransaction(stockTransID, -(int)ABSUtil.round(qtySalesOriginSN,0), srgID,  pickListLine);

                    }                          
                   
                    if (qtySalesOriginMO > 0) 
                    {

                        stockTransID = this.stockRoomService.createOrStoreStockTransaction(srgID, reasonCodeMOSales, 
                            -(int)ABSUtil.round(percentageActiveStock * qtySalesOriginMO,0), false, transactionTypeStockSaleID, false, currentDate, currentTimestamp, locationID, -1, -1,"");
                        createPickListLineTransaction(stockTransID, -(int)ABSUtil.round(percentageActiveStock * qtySalesOriginMO,0), srgID, pickListLine);

                    } 
                    
                    stockTransID = this.stockRoomService.createOrStoreStockTransaction(srgID, reasonCodeActiveStock, 
                        -(int)ABSUtil.round(percentageActiveStock * qtyNOSales,0), false, transactionTypeStockIssueID, false, currentDate, currentTimestamp, locationID, -1, -1,"");                        
                    createPickListLineTransaction(stockTransID, -(int)ABSUtil.round(percentageActiveStock * qtyNOSales,0), srgID, pickListLine);
                }
                else 
                    {
                    // A partly picked line books a single issue for the share of the confirmed
                    // quantity instead.
                    stockTransID = this.stockRoomService.createOrStoreStockTransaction(srgID, reasonCodeActiveStock, 
                        -(int)ABSUtil.round(percentageActiveStock * quantity,0), false, transactionTypeStockIssueID, false, currentDate, currentTimestamp, locationID, -1, -1,""); 
                    createPickListLineTransaction(stockTransID, -(int)ABSUtil.round(percentageActiveStock * quantity,0), srgID, pickListLine);

                }
            }            
        }
    }
    
    /**
     * Updates the new transaction with the value 100022 passed through ABSUtil.toLong, the
     * reservation-per-grade, the pick list number and 5. It then links the transaction to the line
     * with the given quantity, which the callers in this class pass negated.
     */
    public void createPickListLineTransaction(long stockTransID, int quantity, long srgID, PickListLine pickListLine)throws ServerArchipelException 
    {
        this.pdStockTransaction.updateStockTransaction(stockTransID, ABSUtil.toLong(Long.valueOf(100022L), -1L), srgID, 
                pickListLine.getPickList().getPicklistNumber(), 5);                             
        PickListStockTransaction pickListStockTransaction = new PickListStockTransaction();
        pickListStockTransaction.setPickListLine(pickListLine);
        pickListStockTransaction.setStockTransaction(new StockTransaction(stockTransID));
        pickListStockTransaction.setQuantity(quantity);
        this.pdPickListStockTransaction.create(pickListStockTransaction);
     }     

    /**
     * After picking for a mounting order, consumes work-order line reservations and updates filled
     * and issued quantities. When picked with differences and the quantity is 0, the method only
     * flags the line. Otherwise issued quantities for the pick list are updated first, and then
     * each pick list line is processed: with differences, only the given line with the given
     * quantity; without, every line from getQuantitiesForMountingOrder with its open quantity.
     */
    public void updateWorkOrderLineReservationsForMountingOrder(
                      long pickListID, int quantity, 
                      boolean pickedWithDifferences, long pickListLineID)
                    throws ServerArchipelException{
        
            // Test if pick was done with differences and quantity picked is equal 0
            if(pickedWithDifferences && quantity == 0)
            {                   
                PickListLine pllTemp = new PickListLine(pickListLineID);          
                pdPickListLine.load(pllTemp);
                pllTemp.setPickWithDiff(pickedWithDifferences);
                pdPickListLine.store(pllTemp);
                return;
            }
        
            this.pdWorkOrderLine.updateIssuedQuantitiesForActiveStockPicking(pickListID);        
        
            ArrayList<PickListLine> pickListLines = new ArrayList<PickListLine>();
                          
            if(pickedWithDifferences)
            {
                PickListLine pllTemp = new PickListLine(pickListLineID);          
                pdPickListLine.load(pllTemp);
                pllTemp.setPickWithDiff(pickedWithDifferences);
                pickListLines.add(pllTemp);
            }
            else
                pickListLines = pdPickListLine.getQuantitiesForMountingOrder(pickListID);
            
            if ((pickListLines != null) && (pickListLines.size() > 0))
            {
                
                Iterator iterPickListLines = pickListLines.iterator();                
                
                ReserveProductSizeGradeOnStock reserve;
                // The reservation helper is taken from the application context and initialised
                // with the plant before its reservations are read.
                reserve = Main.getBean(ReserveProductSizeGradeOnStock.class);
                reserve.initialize(session.getCurrentBusinessUnit().getPlant());                                    
                
                ArrayList workOrderLines = null;
                ArrayList packingNoteLines = null;
                WorkOrderLineReservation wolr = null;
                WorkOrderLine wol = null;
                PackingNoteLine pnl = null;
                PickListLine pll = null;
                Iterator it =  null;
                Iterator itPnl = null;
                Iterator iterReservations = null;
                ArrayList reservations = null;
                long qtyToPickPLO = 0;                 
                long qtyFilledWOL = 0;
                
                while(iterPickListLines.hasNext())
                {
                   pll = (PickListLine)iterPickListLines.next();                    
                   
                   // Without differences, each line uses its own open quantity; with differences,
                   // the quantity passed in is used.
                   if(!pickedWithDifferences)
                        quantity = pll.getQtyToPick() - pll.getQtyPicked();
                   // qtyToPickPLO is the part still to be booked on pick list line origins.
                   // updatePickListIssuedQuantity returns what is left, and the packing note lines
                   // below get the rest.
                   qtyToPickPLO = quantity; 
                   
                   
                   workOrderLines = this.pdWorkOrderLine.getWorkOrderLinesForMountingOrder(pll.getID());
                   
                   packingNoteLines = this.pdPackingNoteLine.getPackingNoteLinesForMountingOrder(pll.getID());

                   it = workOrderLines.iterator();
                   itPnl = packingNoteLines.iterator();
                                          
                   // The quantity is shared by all work-order lines of the pick list line: once
                   // earlier lines' reservations use it up, later lines keep their reservations.
                   while(it.hasNext())
                   {
                        // qtyFilledWOL holds the quantity before this work-order line, so
                        // qtyFilledWOL minus quantity is what this line consumed.
                        qtyFilledWOL = quantity;
                        wol = (WorkOrderLine)it.next();
                        int originWO = wol.getWorkOrder().getOrigin();
                        
                        reservations = reserve.getWorkOrderLineReservations(wol.getID());
                        iterReservations = reservations.iterator();
                        
                        // Reservations are used in the order returned. Example: a quantity of 7
                        // with reservations of 3 and 5 removes the first (7 to 4) and lowers the
                        // second to 1, leaving 0.
                        while(iterReservations.hasNext() && quantity > 0 )
                        {
                            wolr = (WorkOrderLineReservation)iterReservations.next();                           
                            
                            if(wolr.getQuantity() <= quantity)
                            {
                                quantity = quantity - (int)wolr.getQuantity();
                                this.pdWorkOrderLineReservation.removeWorkOrderLineReservation(
                                    wolr.getWorkOrderLineID(), wolr.getStocktype(), 
                                    wolr.getStockReservationPerGrade().getID(), wolr.getSequenceNumber());
                            } else
                            {
                                wolr.setQuantity(wolr.getQuantity() - quantity);
                                this.pdWorkOrderLineReservation.store(wolr);
                                quantity = 0; 
                            }   
                            
                            // The query adds the stock room's picking registration flag to 0: the
                            // mounting flag for work-order origin 10, or the sales-note flag for
                            // origin 6 on a pick list of origin 2. For any other origin it returns
                            // 0.
                            String sql = "SELECT 0 ";
                            
                            if (originWO == 10)
                                sql += " + TO_NUMBER( DECODE( SR.REGISTERPICKINGFORMOUNTING, 'Y', '1', '0')) ";
                            if (originWO == 6 && 
                                pll.getPickList().getOrigin() == 2) 
                                sql += " + TO_NUMBER( DECODE( SR.REGISTERPICKINGFORSALESNOTE, 'Y', '1', '0')) ";                                
                                   
                            sql += " FROM STOCKROOM SR, STOCKDEFINITIONPERITEM SDI, STOCKRESERVATIONPERGRADE SRPG " + 
                            " WHERE  SRPG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID " +
                            " AND SDI.STOCKROOM_ID = SR.STOCKROOM_ID ";
                            
                            SelectionCriteria sc = new SelectionCriteria();
                            sc.addCondition("SRPG.STOCKRESERVATIONPERGRADE_ID", 1, wolr.getStockReservationPerGrade().getID(), 9);
                            
                            // A result that cannot be read as a number gives -1, which is treated
                            // like no registration.
                            int register = ABSUtil.toInt(this.pdPickListLineOrigin.selectOneColumnGeneric(sql, sc), -1);
                            
                            // Issued quantities on origins are updated only for stock rooms that
                            // register picking.
                            if (register > 0)
                                
                                qtyToPickPLO = this.pdPickListLineOrigin.updatePickListIssuedQuantity(
                                   qtyToPickPLO, wol.getID(), originWO, 
                                   "WORKORDERLINE", pickedWithDifferences);
                            
                        }                           
                        // The work-order line is reloaded before its filled quantity is set, so
                        // its other fields are stored as they are in the database.
                        this.pdWorkOrderLine.loadInfo(wol);
                        
                        // Origin 10 lines are filled with their first-delivery quantity. Other
                        // lines add what they consumed when picked with differences, or otherwise
                        // become fully filled, ordered minus cancelled.
                        if (originWO == 10)
                            wol.setQuantityFilled(wol.getQtyFirstDelivery());
                        else
                                wol.setQuantityFilled(pickedWithDifferences? 
                                                         wol.getQuantityFilled() + ((int)qtyFilledWOL - quantity) :
                                                         wol.getQuantityOrdered() - wol.getQuantityCancelled());
                        this.pdWorkOrderLine.storeInfo(wol);                     
                        
                   }
                   
                   // Packing note lines of the pick list line receive what remains of
                   // qtyToPickPLO, booked with origin 90 against PACKINGNOTELINE.
                   while(itPnl.hasNext())
                   {
                       pnl = (PackingNoteLine)itPnl.next();
                       qtyToPickPLO = this.pdPickListLineOrigin.updatePickListIssuedQuantity(
                           qtyToPickPLO, pnl.getID(), 90, 
                           "PACKINGNOTELINE", pickedWithDifferences);
                   }
                }                                                                                                     
            }            
    }
    
    /**
     * For every work-order line behind the pick list's mounting-order lines, sets the filled
     * quantity of origin 10 lines to their first-delivery quantity; lines of other origins are
     * reloaded and stored unchanged. The quantity parameter is recomputed for each pick list line.
     */
    public void updateWorkOrderLineASForMountingOrder(long pickListID, int quantity) throws ServerArchipelException{        
        ArrayList pickListLines = pdPickListLine.getQuantitiesForMountingOrder(pickListID);        
        if ((pickListLines != null) && (pickListLines.size() > 0))
        {            
            Iterator iterPickListLines = pickListLines.iterator();                                                    
            WorkOrderLine wol = null;
            PickListLine pll = null;
            while(iterPickListLines.hasNext())
            {
               pll = (PickListLine)iterPickListLines.next();                                      
               quantity = pll.getQtyToPick() - pll.getQtyPicked();
               ArrayList workOrderLines = this.pdWorkOrderLine.getWorkOrderLinesForMountingOrder(pll.getID());                              
               if(workOrderLines != null) 
               {                   
                   Iterator it = workOrderLines.iterator();
                   while(it.hasNext())
                   {
                        wol = (WorkOrderLine)it.next();
                        int originWO = wol.getWorkOrder().getOrigin();                                                 
                        this.pdWorkOrderLine.loadInfo(wol);                        
                        if (originWO == 10)
                            wol.setQuantityFilled(wol.getQtyFirstDelivery());
                        this.pdWorkOrderLine.storeInfo(wol);
                   }
               }
            }            
        }
    }

    /**
     * Removes from the caller's list, in place, every work order for which
     * hasLocationsForCreatingPickList is false. The work orders to drop are collected first and
     * removed afterwards, because removing during iteration would make the iterator throw
     * ConcurrentModificationException. List.remove drops the first element equal to each collected
     * work order. Failures go to the handler and may leave the list only partly filtered.
     */
    public void checkLocationsAvailability(ArrayList<WorkOrder> workOrders) throws ServerArchipelException
    {                  
        try
        {            
            ArrayList<WorkOrder> arrDelete = new ArrayList<WorkOrder>();
            
            Iterator<WorkOrder> it = workOrders.iterator();
            Iterator<WorkOrder> itDelete = workOrders.iterator();
            WorkOrder wo = null;
            boolean isOK = false;

            while(it.hasNext())
            {
                wo = it.next();
                isOK = this.pdWorkOrder.hasLocationsForCreatingPickList(wo.getID());                
                if(!isOK)
                    arrDelete.add(wo);
            }
            itDelete = arrDelete.iterator();
            while (itDelete.hasNext())
            {
                wo = itDelete.next();
                workOrders.remove(wo);
            }
        } catch (Exception e) 
        {
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * Replaces every element with the same id as pll by pll itself, appended at the end. Example:
     * for ids [4, 5, 6] and an updated 5, the list becomes [4, 6, 5].
     */
    private void updatePLLDataArray(ArrayList pllList, PickListLine pll)
    {
        Iterator it = pllList.iterator();
        while (it.hasNext())
        {
            PickListLine pllCrt = (PickListLine)it.next();
            if (pllCrt.getID() == pll.getID())
                it.remove();
        }
        pllList.add(pll);
    }
    
    /**
     * Spreads a picked quantity over the picking sequences of one pick list line location, filling
     * each sequence's open quantity in the order returned, and adds the same amount to picked on
     * each sequence's line origin. Example: a quantity of 5 over sequences with open 2 and 4 fills
     * the first with 2 and adds 3 to the second. Any quantity beyond all open amounts is not
     * booked.
     */
    public void updatePickedQtysForOriginatingWOLines(long pickListID,
                                                      long pickListLineID,
                                                      long pickListLocationID,
                                                      int quantity) throws ServerArchipelException
    {
        // Sequences are selected by pick list, line and location ids together.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("PICKLIST_ID", 1, pickListID, 9);
        sc.addCondition("PICKLISTLINE_ID", 1, pickListLineID, 9);
        sc.addCondition("PICKLISTLOCATION_ID", 1, pickListLocationID, 9);
        ArrayList<PickListPickingSequence> pickListPickingSequences = pdPickListPickingSequence.getCollection(sc);
        // Without matching sequences there is nothing to update.
        if (pickListPickingSequences == null || pickListPickingSequences.size() == 0)
            return;
        else
        {
            int remainder = quantity;
            Iterator<PickListPickingSequence> it = pickListPickingSequences.iterator();
            while (it.hasNext())
            {
                // A quantity of 0 or less changes nothing.
                if (remainder <= 0)
                    break;
                PickListPickingSequence plps = it.next();
                // The origin is reloaded for each sequence, so two sequences that share an origin
                // both add to its stored picked quantity.
                PickListLineOrigin plo = new PickListLineOrigin(plps.getPickListLineOrigin().getID());
                pdPickListLineOrigin.load(plo);
                // open quantity must be taken before the sequence is marked as fully picked
                int openQty = plps.getQtyToPick() - plps.getQtyPicked();
                if (remainder > openQty)
                {
                    plps.setQtyPicked(plps.getQtyToPick());
                    pdPickListPickingSequence.store(plps);
                    plo.setQtyPicked(plo.getQtyPicked() + openQty);
                    pdPickListLineOrigin.store(plo);
                    remainder = remainder - openQty;
                }
                else
                {
                    plps.setQtyPicked(plps.getQtyPicked() + remainder);
                    pdPickListPickingSequence.store(plps);
                    plo.setQtyPicked(plo.getQtyPicked() + remainder);
                    pdPickListLineOrigin.store(plo);
                    remainder = 0;
                }
            }   
        }
    }
}
