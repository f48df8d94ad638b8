/*
 * Closes residential client delivery notes batch by batch and builds the records that follow from
 * closing. For each batch, closeBatch fetches the open notes and closes each one through
 * closeClientDeliveryNote. That step updates unique item stays and scans, delayed-piece records,
 * delivery and weighing history, line prices, special charges and taxes. closeBatch then re-dates
 * the remaining notes, closes presort batches and the batch, and can generate residential delivery
 * notes as packing notes grouped by customer, distribution point, delivery point and business
 * units. Plant settings read once in initialize are shared by every method. The route and
 * delivery-date helpers are reused by closing, repricing and note generation.
 */
package obvatia.bl.pwb;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.billing.InvoiceGenerator;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.delivery.DeliveryHistory;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.delivery.PackingNoteGenerator;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.WeighingHistory;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.WeighingCategoryLink;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerLabelLayoutPrice;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PDCountry;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDWeighingHistory;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.pwb.IPDBatch;
import obvatia.dal.pwb.IPDBatchPickUp;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientDelNoteLineDelayed;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientDeliveryNoteLine;
import obvatia.dal.pwb.IPDClientDeliveryNoteLineScan;
import obvatia.dal.pwb.IPDClientDeliveryNoteSpecCharge;
import obvatia.dal.pwb.IPDClientDeliveryNoteTax;
import obvatia.dal.pwb.IPDClientInvoiceCategory;
import obvatia.dal.pwb.IPDClientInvoiceCategoryCharge;
import obvatia.dal.pwb.IPDClientInvoiceCategoryProduct;
import obvatia.dal.pwb.IPDCustomerResidentialSettings;
import obvatia.dal.pwb.IPDDepartmentRoom;
import obvatia.dal.pwb.IPDPresortBatch;
import obvatia.dal.pwb.IPDReserveBoxesInBatch;
import obvatia.dal.pwb.IPDResidentialItemScan;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dal.pwb.IPDUniqueResidentialItemProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * A Spring prototype bean, so each instance captures the session that is current when it is built
 * and reads its own snapshot of plant settings and modules in initialize; settings changed later
 * are not seen by an existing instance.
 */
@Service
@Scope("prototype")
public class ClientDeliveryNoteProcessing implements MethodObject {

	/**
	 * Starts with the default-locale bundle; initialize replaces it with the bundle for the
	 * session language, so messages built before initialize runs use the default locale.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("ClientDeliveryNoteProcessing_Res");
	
	/**
	 * Used to determine the route stop when a route control is set on a note.
	 */
	private DeliveryService deliveryService;
	/**
	 * Only consulted when the MAG module is present, for the highest-priority stock room and
	 * passive stock updates.
	 */
	private StockRoomService stockRoomService;
	
	/**
	 * Taken at construction time; the current business unit, plant, user profile, locale and
	 * workstation all come from this one session.
	 */
	private Session session = AppServer.getCurrentSession();
	/**
	 * Persistence delegates for every table this class reads or writes; the methods below call
	 * them directly and share no other state with them.
	 */
	private IPDClientDeliveryNoteLineScan pdClientDeliveryNoteLineScan;
	private IPDClientDeliveryNoteLine pdClientDeliveryNoteLine;
	private IPDClientDeliveryNote pdClientDeliveryNote; 
	private IPDUniqueResidentialItem pdUniqueResidentialItem;
	private IPDUniqueResidentialItemProduct pdUniqueResidentialItemProduct;
	private IPDResidentialItemScan pdResidentialItemScan; 
	private IPDClientDelNoteLineDelayed pdClientDelNoteLineDelayed;
	private IPDProduct pdProduct; 
	private IPDCustomer pdCustomer;
	private IPDDeliveryHistory pdDeliveryHistory; 
	private IPDClient pdClient;
	private IPDAddress pdAddress;
	private IPDDeliveryPoint pdDeliveryPoint;
	private IPDWeighingHistory pdWeighingHistory;
	private IPDBatch pdBatch;
	private IPDBatchPickUp pdBatchPickUp;
	private IPDDepartmentRoom pdDepartmentRoom;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDEmployee pdEmployee;
	/**
	 * The only delegate assigned inside this class, in initialize, and used for wash, weight and
	 * other price lookups.
	 */
	private IPricesPDHelper pdPrices;
	private IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;
	private IPDClientInvoiceCategory pdClientInvoiceCategory;
	private IPDClientInvoiceCategoryCharge pdClientInvoiceCategoryCharge;
	private IPDClientDeliveryNoteSpecCharge pdClientDeliveryNoteSpecCharge;
	private IPDCustomerLabelLayoutPrice pdCustomerLabelLayoutPrice;
	private IPDPrintQueueResidentialItem pdPrintQueueResidentialItem;
	private IPDCustomerResidentialSettings pdCustomerResidentialSettings;
	private IPDCountry pdCountry;
	private IPDClientDeliveryNoteTax pdClientDeliveryNoteTax;
	private IPDPackingNote pdPackingNote;
	private IPDPackingNoteContainer pdPackingNoteContainer;
	private IPDPackingNoteLine pdPackingNoteLine;
	private IPDPresortBatch pdPresortBatch;	
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDRouteControl pdRouteControl;
	private IPDTransportArticle pdTransportArticle;
	private IPDPlant pdPlant;
	private IPDRoute pdRoute;
	private IPDClientInvoiceCategoryProduct pdClientInvoiceCategoryProduct;
	private IPDReserveBoxesInBatch pdReserveBoxesInBatch;
	private IPDCustomerActivities pdCustomerActivities;
	
	/**
	 * Passed to getBatchProductionCode so the batch code in progress messages is formatted the
	 * plant's way.
	 */
	private int batchusage;
	/**
	 * When false, closing a note for an out-registration customer also copies the counted-in
	 * quantity into the counted-out quantity.
	 */
	private boolean sysSetting_fillDefaultCountedOut;
	/**
	 * When 1, route determination looks up or creates a route control for the chosen route and
	 * date and then picks a stop.
	 */
	private int pwbRouteControlCreation;
	/**
	 * Nonzero together with pwbScanByRoute selects computeRouteInfoUsingPackDeliveryBasics;
	 * otherwise the next outscan delivery date is computed instead.
	 */
	private int pwbDelDateDetermination;
	/**
	 * Controls whether updateDeliveryDateAndRouteInfoOnCDN computes route, stop and route control,
	 * and whether packing notes receive full route info or only a date sync.
	 */
	private boolean pwbScanByRoute;	
	/**
	 * When set, the plant for route determination is the plant of the note's processing business
	 * unit instead of the session's plant.
	 */
	private boolean hasINTERNALCALC;	
	/**
	 * Gates the updates of residential delivery notes (packing notes) and the presort rule in
	 * updateClientDeliveryNotesForBatch.
	 */
	private boolean hasRESIDENTDELNOTE;
	/**
	 * When set, each line's self-payment flag is refreshed from the client's invoice category
	 * product during closing.
	 */
	private boolean hasMarkClientPaid;
	private boolean hasSPECIALRESIDENTIALSCANS;
	/**
	 * True only when the special residential scans module exists and its module value equals
	 * "INV"; it stays false when the module is absent.
	 */
	private boolean isSpecialResidentialScansInvoiced = false;
	/**
	 * When 1, fixed special charges are skipped for notes with no lines and no positive gross
	 * weight.
	 */
	private int ssSCONCDNFORLABELS;
	
	/**
	 * Runs once after construction and before any other method; every setting and module flag
	 * below is read for the current business unit's plant, so all later calls depend on it having
	 * completed.
	 */
	@PostConstruct
	public void initialize() throws ServerArchipelException {
		// The price helper is fetched from the application context rather than injected as a
		// field.
		pdPrices = Main.getBean(PricesPDHelper.class);
		
		batchusage = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),"BATCHCODEUSAGE");
		sysSetting_fillDefaultCountedOut = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(),"FILLDEFAULTCOUNTEDOUT");		
		pwbDelDateDetermination = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),"PWBDELDATEDETERMNATION");			
		pwbRouteControlCreation = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),"PWBROUTECONTROLCREATION");
		pwbScanByRoute = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(),"PWBSCANBYROUTE");		
		hasINTERNALCALC = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),"INTERNALCALC");
		hasRESIDENTDELNOTE = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),"RESIDENTDELNOTE");		
		hasMarkClientPaid = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),"MARKCLIENTPAID");
		hasSPECIALRESIDENTIALSCANS = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),"SPECIALRESIDENTIALSCANS");
		// The module value is read only when the module exists, so
		// isSpecialResidentialScansInvoiced stays false otherwise.
		if (hasSPECIALRESIDENTIALSCANS){
			isSpecialResidentialScansInvoiced = AppServer.getInstance().getModuleValue(session.getCurrentBusinessUnit().getPlant().getCode(),"SPECIALRESIDENTIALSCANS")
											.equals("INV");
		}
		ssSCONCDNFORLABELS = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),"SCONCDNFORLABELS");
		// Reloads the messages in the session's language; every progress text produced afterwards
		// uses this bundle.
		res = ABSResourceBundle.getBundle("ClientDeliveryNoteProcessing_Res",
                ABSUtil.getLocale(session.getCurrentLanguage().getCode()));
	}
	
	/**
	 * Convenience form: presort number -1 closes by the note's closed flag rather than by presort,
	 * both printing flags are true, and the returned lists are discarded.
	 */
	public void closeBatch(CallbackObject progress,ArrayList batches ,
 		long employeeID ,boolean extraHandling , Date specificDelDate , boolean generateRDN) throws ServerArchipelException {
		closeBatch(progress, batches, employeeID, extraHandling, specificDelDate, generateRDN, -1, true, true);
	}
	
	/**
	 * Closes every batch in order. It returns a two-element list: the residential notes from the
	 * last batch that generated them, and the closed note IDs from the last batch that had open
	 * notes. A ServerArchipelException or ProcessCancelledException stops the remaining batches
	 * and is reported on the listener and handled. The partly filled result is still returned, and
	 * endProcess is called in every case.
	 */
	public ArrayList closeBatch(CallbackObject progress,ArrayList batches ,
			long employeeID ,boolean extraHandling , Date specificDelDate , boolean generateRDN , int presortNumber
			, boolean printCDN, boolean printRDN) throws ServerArchipelException {
		ArrayList result = new ArrayList(2);
		ArrayList rdns = null;
		ArrayList notes = null;
		ArrayList noteIDs = null;
		// Wraps the callback so plain text lines and errors reach the client's progress window.
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
		try {
			proxyPL.setMessage("");
			proxyPL.setMessage(res.getString(" proxyPL_Message"));
			// The log opens with the user name, then the employee, the start time and the forced
			// delivery date, if any.
			proxyPL.setMessage(res.getString(" proxyPL_Message1")+session.getSysUserProfile().getName());

			Employee employee = null;

			// An employee is only loaded for a positive ID; with 0 or less it stays null and
			// outscan records get no employee number.
			if (employeeID>0)
				{
					employee = new Employee(employeeID);
					pdEmployee.loadInfo(employee);
					proxyPL.setMessage(res.getString("Employee")+employee.getName());
				}
			
			proxyPL.setMessage(res.getString(" proxyPL_Message2")+new Timestamp(System.currentTimeMillis()));
			if (specificDelDate!= null)
				proxyPL.setMessage(res.getString(" proxyPL_Message12")+ABSUtil.getABSDateFormatted(Locale.getDefault(), specificDelDate));
			
			boolean hasResidentDelNote = false;
			// Read again here instead of using the field; if the lookup throws, the exception is
			// handled and hasResidentDelNote stays false, which lets every batch be set to closed
			// below.
			try {
				hasResidentDelNote = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),"RESIDENTDELNOTE");
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}

			Iterator it = batches.iterator();

			// The main bar counts batches; the sub-bar is reset for each batch to its number of
			// open notes.
			progress.setNoOfUnitsBar(batches.size());
			boolean existPresortBatchesNotClosed = false;
			while (it.hasNext()) {
				Batch batch = (Batch)it.next();
				proxyPL.setMessage(res.getString(" proxyPL_Message3")
						+batch.getYear()+" "+res.getString(" proxyPL_Message5")
						+batch.getWeek()+" "
						+ res.getString(" proxyPL_Message6")
						+batch.getBatchProductionCode(batchusage)
						+ (presortNumber > 0 ? " "+ res.getString("PresortNumber")+" "+presortNumber:""));
				if (presortNumber > 0)
					proxyPL.setMessage(res.getString("msgClosedOnlyForPresort")+" "+presortNumber);
				
				proxyPL.setMessage(ABSUtil.rightPad("-", 90, '-'));
				// Column header widths (11, 12, 10, 12, 12, 8, 25) match the padding used for the
				// per-line messages in closeClientDeliveryNote, so the log reads as a table.
				proxyPL.setMessage(ABSUtil.rightPad(res.getString(" proxyPL_Message8"), 11, ' ')+
						           ABSUtil.rightPad(res.getString(" proxyPL_Message9"), 12, ' ')+
						           ABSUtil.rightPad(res.getString("Closing"),10 , ' ')+
						           ABSUtil.rightPad(res.getString("Product"),12, ' ')+
						           ABSUtil.rightPad(res.getString("Size"),12, ' ')+
						           ABSUtil.rightPad(res.getString("Fin_"), 8, ' ')+
				                   ABSUtil.rightPad(res.getString("ID_Code"), 25, ' '));
				proxyPL.setMessage(ABSUtil.rightPad(res.getString(" proxyPL_Message10"), 11, ' ')+
						 		   ABSUtil.rightPad(res.getString(" proxyPL_Message11"), 12, ' ')+
						 		   ABSUtil.rightPad(res.getString("Status"), 10, ' ')+
				                   ABSUtil.rightPad("", 12, ' ')+
				                   ABSUtil.rightPad("", 12, ' ')+
						 		   ABSUtil.rightPad(res.getString("method"), 8,' '));
				                
				proxyPL.setMessage(ABSUtil.rightPad("-", 90, '-'));

				// get all delivery notes for the current batch which have not been closed
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("batch", 1,
						Long.valueOf(batch.getID()),9);
				sc.addCondition("closingDate", 13,
						null,9);
				// A positive presort number limits the selection to that presort; otherwise the
				// note's closed flag is used as the filter.
				if (presortNumber > 0)
					sc.addCondition("presortNumber", 1, presortNumber,9);
				else
					sc.addCondition("closed", 1,
						Boolean.valueOf(false),9);

				// A null or empty result skips the note loop, but the batch still goes through
				// re-dating, presort closing and the status update below.
				notes = pdClientDeliveryNote.getCollection(sc);
				if (notes !=null && notes.size() > 0) {
					progress.setNoOfSubunitsBar(notes.size());
					noteIDs = new ArrayList(notes.size());
					Iterator it2 = notes.iterator();
					while (it2.hasNext()) {
						// Reset per note so the first message printed for a note carries its note
						// number and date, and the following ones are indented.
						boolean display = false;
						
						ClientDeliveryNote cdn = (ClientDeliveryNote) it2.next();
						// Checks, adjustments & creation of input, output, weight & cost records for the input or output
						closeClientDeliveryNote(cdn, employee, batch, specificDelDate,proxyPL, display, true);
						progress.incrementSubUnitsBar();
						// noteIDs is recreated for each batch with notes, so only the IDs of the
						// last such batch end up in the result.
						noteIDs.add(Long.valueOf(cdn.getID()));
					}
				}
				// Runs after all notes of the batch are closed and before presort closing, so the
				// remaining unclosed notes get their delivery date and route recalculated.
				updateClientDeliveryNotesForBatch(batch, presortNumber, specificDelDate);
				
				pdPresortBatch.closePresortBatch(batch.getID(), presortNumber);
				
				// Checked after closing the current presort; the answer decides below whether a
				// presort batch may be set to closed.
				existPresortBatchesNotClosed = pdPresortBatch.existPresortBatchesNotClosed(batch.getID(),presortNumber);
				
				// Called after updateClientDeliveryNotesForBatch so the re-dating query still sees
				// these notes before their closing date is written.
				pdClientDeliveryNote.updateClosingDate(batch.getID(),presortNumber);

				// Generate residential delivery notes
				pdBatch.loadInfo(batch);
				if (batch.getCustomer() != null && batch.getCustomer().getCustomerResidentialSettings() == null) {
					CustomerResidentialSettings crs = new CustomerResidentialSettings(batch.getCustomer().getID());
					pdCustomerResidentialSettings.loadInfo(crs, false);
					batch.getCustomer().setCustomerResidentialSettings(crs); 
				}
				// The batch is closed when the residential note module is off, when the batch is
				// not a presort batch, or when residential notes are printed and no presort batch
				// is left open. A presort batch with open presorts stays open.
				if (!hasResidentDelNote || 
						(printRDN && !existPresortBatchesNotClosed ) || 
								!batch.isPresortBatch()) {
					proxyPL.setMessage(res.getString("msgSettingBatchToClosed"));
					// Status 4 is written together with closing date, user, optional employee and
					// extra-handling flag in one store; pickups for the batch are removed
					// afterwards.
					batch.setStatus(4);
					batch.setClosingDate(new Date(System.currentTimeMillis()));
					batch.setClosingUser(session.getSysUserProfile());
					if (employeeID > 0)
						batch.setEmployee(new Employee(employeeID));
					batch.setExtrahandling(extraHandling);
					pdBatch.store(batch);
					pdBatchPickUp.removeBatchPickUpForBatch(batch.getID());	
				}
				
				proxyPL.setMessage("");
				// rdns is overwritten for each batch, so only the last batch's residential notes
				// are returned.
				if (generateRDN)
					rdns = generateResidentialDeliveryNotesForBatch(proxyPL, batch, true, printCDN, printRDN,presortNumber,specificDelDate);
				
				// Reserved boxes of the batch are released after closing when the special
				// residential scans module is present.
				if (hasSPECIALRESIDENTIALSCANS)
					pdReserveBoxesInBatch.removeBoxForBatch(batch.getID());
				progress.incrementBar();
			}

		} catch (ServerArchipelException | ProcessCancelledException e) {
			proxyPL.setErrorMessage(e.getMessage());
			ExceptionHandlerServer.handle(e);
		} finally {
			proxyPL.endProcess(session);		
		}
		result.add(rdns);
		result.add(noteIDs);
		return result;
	}

	/**
	 * Closes a regular note, that is, not a correction note.
	 */
	public void closeClientDeliveryNote(ClientDeliveryNote cdn, Employee employee,Batch batch, Date specificDelDate,
			ProxyCallbackProgressListener proxyPL,boolean display ,boolean verbose) throws ServerArchipelException {
		closeClientDeliveryNote(cdn, employee, batch, specificDelDate, proxyPL,display, verbose, false); 
	}
	
	/**
	 * Closes one note. It throws when the customer has no residential settings. For each line it
	 * adds to the total quantity. Unless this is a correction note, it also handles inscanned
	 * items and delayed pieces, sets out quantities and updates passive stock. For every line it
	 * updates delivery history, self-payment and price. A note with an empty line list only gets
	 * its delivery date re-determined. The note then gets its address and name, is stored as
	 * closed, and weight, special charges and taxes are priced.
	 */
	public void closeClientDeliveryNote(ClientDeliveryNote cdn, Employee employee,Batch batch, Date specificDelDate,
			ProxyCallbackProgressListener proxyPL,boolean display ,boolean verbose, boolean isCorrectionClientDelNote) throws ServerArchipelException {
		// Stay IDs are resolved by code pairs once per call and compared against the item stays
		// below.
		long stayInscan = AppServer.getInstance().getStayID(5, 10, session.getLocale());
		long stayDelay = AppServer.getInstance().getStayID(5, 60, session.getLocale());
		long stayAtCustomer = AppServer.getInstance().getStayID(5, 20, session.getLocale());
		// Stock updates happen only when the MAG module is present and a stock room is found.
		boolean useStockModule = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),"MAG");
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		
		// Transaction type given to the scan records created for items outscanned automatically at
		// closing.
		TransactionType transTypeSystemGenOutscan = new TransactionType(97L);
		StockRoom stockRoom = null;
		if (useStockModule)
			stockRoom = stockRoomService.getStockRoomHighestPriority();
		
		long idCust = 0;
		long idDept = 0;
		long idDP = 0;
			
		DateFormat.getInstance();
		java.text.DateFormat dateFormat = DateFormat.getDateInstance();
		
		String msg = "";
		Date today = new Date(System.currentTimeMillis());
		SelectionCriteria sc = null;
		int quantity = 0;
		
		// Residential settings are checked before loading and then attached to the customer,
		// because processSpecialScans and the checks below read them from there.
		CustomerResidentialSettings crs = new CustomerResidentialSettings (cdn.getCustomer().getID());
		if (!pdCustomerResidentialSettings.isResidentialCustomer(cdn.getCustomer().getID()))
			throw new ServerArchipelException(res.getString("msgNoCustomerResidentialSettings"));
		pdCustomerResidentialSettings.loadInfo(crs);
		cdn.getCustomer().setCustomerResidentialSettings(crs);
		
		idCust = cdn.getCustomer().getID();
		// The note's distribution point supplies the department and distribution point IDs used as
		// keys for delivery and weighing history.
		DistributionPoint dp = pdClientDeliveryNote.getDistributionPoint(cdn.getID());
		idDept = dp.getDepartment().getID();
		idDP = dp.getID();
		
		// Selects whether history, taxes and special charges use out quantities and delivery date
		// (0) or in quantities and batch date (any other value).
		int clientInvoicedBasedOn = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
				"CLIENTINVOICEDBASEDON");
		
		ArrayList lines = pdClientDeliveryNoteLine.loadAll(cdn.getID());
		//SPECIAL SCANS
		if (isSpecialResidentialScansInvoiced && 
				cdn.getCustomer().getCustomerResidentialSettings().getInvoiceSpecialScans() == 1) {
			cdn.setClientDeliveryNoteLines(lines);
			processSpecialScans(cdn);
			lines = cdn.getClientDeliveryNoteLines();
		}
		
		// A null list skips both branches; an empty list takes the re-dating branch below.
		if (lines!=null && lines.size()>0)
		{
			pdCustomer.loadInfo(cdn.getCustomer());
			
			Iterator it3 = lines.iterator();
			while (it3.hasNext()) {
				ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine)it3.next();
				// Sums out quantities before the adjustment further down; for example, lines with
				// 3 scanned plus 1 counted and 2 scanned plus 0 counted give 6, the quantity used
				// for per-piece special charges.
				quantity = quantity + cdnl.getQtyScannedOut() + cdnl.getQtyCountedOut();

				if (!isCorrectionClientDelNote) {
					//inscan
					SelectionCriteria sc2 = new SelectionCriteria();
					// Fetches the scans whose inscan line is this line, that is, the items
					// received on this note line.
					sc2.addCondition("INSCANCLIENTDELNOTELINE_ID",1,
							Long.valueOf(cdnl.getID()),9);  					
					ArrayList scans = pdClientDeliveryNoteLineScan.getCollection(sc2);
					if (scans != null) {
						Iterator it4 = scans.iterator();
						while (it4.hasNext()) {
							ClientDeliveryNoteLineScan cdnls = (ClientDeliveryNoteLineScan)it4.next(); 
							UniqueResidentialItem uri = cdnls.getUniqueResidentialItem();
			
							// update information of unique code
							// set stay at customer, lastoutscandate, increment numberofwashes
							if (crs.getOutRegistration() == 1) {
								// Tries the product-specific item first and falls back to the
								// plain item when no product row exists; only the product variant
								// gets an outscan record.
								UniqueResidentialItem urip = new UniqueResidentialItemProduct(uri.getID());
								try {
									pdUniqueResidentialItemProduct.loadInfo((UniqueResidentialItemProduct)urip);
								}catch(NoDataFoundException ndfe) {
									urip = new UniqueResidentialItem(uri.getID());
								}
								pdUniqueResidentialItem.loadInfo(urip);
								urip.setLastStay(urip.getStay());
								urip.setStay(new Stay(stayAtCustomer));
								urip.setLastStayDate(new Timestamp(System.currentTimeMillis()));
								urip.setLastOutScanDate(new Timestamp(System.currentTimeMillis()));
								urip.setNumberOfWashes(urip.getNumberOfWashes() + 1);
								pdUniqueResidentialItem.store(urip);
								if (urip instanceof UniqueResidentialItemProduct) {
									ResidentialItemScan ris = new ResidentialItemScan(session.toUserSession(), 
											(UniqueResidentialItemProduct)urip, cdn.getRoute(), transTypeSystemGenOutscan);
									if (employee != null)
										ris.setEmployeeNumber(employee.getEmployeeNumber());
									ris.setCustomer(cdn.getCustomer());
									ris.setBatchNumber(batch.getBatchNumber());
									ris.setBatch(batch);
									ris.setClientDeliveryNoteNumber(cdn.getNoteNumber());
									ris.setClientDeliveryNoteLine(cdnl);
									pdResidentialItemScan.create(ris);
								}
								cdnls.setOutscanClientDeliveryNoteLine(cdnls.getInscanClientDeliveryNoteLine());
								cdnls.setOutscanTimestamp(new Timestamp(System.currentTimeMillis()));
								pdClientDeliveryNoteLineScan.store(cdnls);
							}
							
							// delayed
							if ((crs.getOutRegistration()==0 && uri.getStay().getID()==stayInscan)) {
								pdUniqueResidentialItem.loadInfo(uri);
								uri.setLastStay(uri.getStay());
								uri.setStay(new Stay(stayDelay));
								uri.setLastStayDate(new Timestamp(System.currentTimeMillis()));
								pdUniqueResidentialItem.store(uri);
								   
								if (verbose) {
									msg = "";
									if(!display) {
										// The first message for a note starts with the note number
										// (11 wide) and the forced or note delivery date (12
										// wide); later messages use 23 spaces instead.
										msg += ABSUtil.rightPad(cdn.getNoteNumber()+"",11,' ') + 
											ABSUtil.rightPad(dateFormat.format(specificDelDate!=null ? specificDelDate : cdn.getDeliveryDate()),12,' ');
									}
									else
										msg += ABSUtil.rightPad("", 23, ' ');//spaces for only part
									msg += ABSUtil.rightPad(res.getString("Delayed"),10,' ') +
				                               ABSUtil.rightPad(cdnl.getProduct().getCode(),12,' ') +
				                               ABSUtil.rightPad(cdnl.getSizeDefinition().getCode(),12,' ') +
				                               ABSUtil.rightPad(cdnl.getFinishingMethod().getCode(), 8,' ') +
				                               ABSUtil.rightPad(uri.getPrimaryid(), 25, ' ');
									proxyPL.setMessage(msg);
									display = true;
								}
							}               
						}
					}

					// delayed : delayed qty = counted in > counted out (< 0)
					if (crs.getOutRegistration()==0 && cdnl.getQtyCountedIn()>cdnl.getQtyCountedOut()) {
						for (int i=0; i<(cdnl.getQtyCountedIn()-cdnl.getQtyCountedOut()); i++) {
							ClientDelNoteLineDelayed cdnld = new ClientDelNoteLineDelayed();
							cdnld.setDeliveryLine(cdnl);
							pdClientDelNoteLineDelayed.create(cdnld);
						}
					}

					// delivered previously delayed : delivered previously qty = counted in < counted out (>0)
					if (crs.getOutRegistration()==0 && cdnl.getQtyCountedIn()<cdnl.getQtyCountedOut()) {
						// update delayed line records, set delivered line and credit date to today
						int qty = cdnl.getQtyCountedOut()-cdnl.getQtyCountedIn();
						sc= new SelectionCriteria();
						sc.addCondition("deliveredLine", 13,
								null,9);
						sc.addCondition("creditDate", 13,
								null,9);
						sc.addCondition("product", 1,
								Long.valueOf(cdnl.getProduct().getID()),9);
						sc.addCondition("sizedefinition", 1,
								Long.valueOf(cdnl.getSizeDefinition().getID()),9);
						sc.addCondition("finishingmethod", 1,
								Long.valueOf(cdnl.getFinishingMethod().getID()),9);
						sc.addCondition("client", 1,
								Long.valueOf(cdn.getClient().getID()),9);

						ArrayList delays = pdClientDelNoteLineDelayed.getCollection(sc);
						if (delays != null) {
							Iterator it5 = delays.iterator();
							// Stops at the difference even when more open delays exist, so each
							// extra delivered piece settles exactly one earlier delay.
							while (it5.hasNext() && qty>0) {
								ClientDelNoteLineDelayed del = (ClientDelNoteLineDelayed)it5.next();  
								del.setDeliveredLine(cdnl);
								del.setCreditDate(new Date(System.currentTimeMillis()));
								pdClientDelNoteLineDelayed.store(del);
								qty--;
							}
						}

						if (verbose) {
							msg = "";
							if(!display) {
								msg += ABSUtil.rightPad(cdn.getNoteNumber()+"",11,' ') +
										ABSUtil.rightPad(dateFormat.format(specificDelDate!=null ? specificDelDate : cdn.getDeliveryDate()),12,' ');
							}
							else
								msg += ABSUtil.rightPad("", 23, ' ');//spaces for only part
							
							msg +=          ABSUtil.rightPad(res.getString("Late"),10,' ') +
											ABSUtil.rightPad(cdnl.getProduct().getCode(),12,' ') +
		                            		ABSUtil.rightPad(cdnl.getSizeDefinition().getCode(),12,' ') +
		                            		ABSUtil.rightPad(cdnl.getFinishingMethod().getCode(),8,' ');
						proxyPL.setMessage(msg);
					    display = true;	
					    }
					}

					// update the scannedout qty on the note line equal to scannedin if outscanning is disabled : NO DEFAULT COUNTED OUT
					if (crs.getOutRegistration()==1) {
						cdnl.setQtyScannedOut(cdnl.getQtyScannedIn());
						if(!sysSetting_fillDefaultCountedOut)
							cdnl.setQtyCountedOut(cdnl.getQtyCountedIn());
						pdClientDeliveryNoteLine.store(cdnl);
						POUpdateInfo poupdate = PersistenceDelegate.getPOUpdateInfo("CLIENTDELIVERYNOTELINE",cdnl.getID(),session.getLocale());
						cdnl.setSystemUserID(poupdate.getSystemUserID());
						cdnl.setTimestamp(poupdate.getTimestamp());
					}
				}

				// create new unit history record or update existing
				createDeliveryHistory(cdn, specificDelDate, batch, cdnl, idCust, idDept, idDP, today, false);

				if (!isCorrectionClientDelNote) {
					// Passive stock goes down by the line's out quantities, after the adjustment
					// above, for products with merchandise type 3 that record passive stock;
					// correction notes leave stock untouched.
					if (useStockModule && stockRoom != null
							&& cdnl.getProduct().getTypeOfMerchandise() == 3
							&& cdnl.getProduct().isRecordPassiveStock()) {
						// Passive Stock Update
						stockRoomService.updateNonUniqueStockForNEW(stockRoom.getID(),
								cdnl.getProduct().getID(), cdnl.getSizeDefinition()
										.getID(),
								-(cdnl.getQtyScannedOut() + cdnl.getQtyCountedOut()),
								cdn.getNoteNumber(), null);
					}
				}
				
				// The self-payment flag comes from the client's invoice category for this product,
				// size and finishing method; the line is stored and its version info refreshed
				// before pricing may store it again.
				if (hasMarkClientPaid) {
					//set self payment
					cdnl.setSelfPayment(pdClientInvoiceCategoryProduct.getClientInvoiceCategoryProductSelfPaid(cdn.getClient().getID(),
							cdnl.getProduct().getID(),cdnl.getSizeDefinition().getID(),cdnl.getFinishingMethod().getID()));
					pdClientDeliveryNoteLine.store(cdnl);
					POUpdateInfo poupdate = PersistenceDelegate.getPOUpdateInfo("CLIENTDELIVERYNOTELINE",cdnl.getID(),session.getLocale());
					cdnl.setSystemUserID(poupdate.getSystemUserID());
					cdnl.setTimestamp(poupdate.getTimestamp());
				}
				// The line is stored again only when its price or delivery-note price changed.
				calculatePriceOnClientDeliveryNoteLine(cdn,cdnl,crs);
			}
		}
		else if (lines != null && (cdn.getOrigin() != 8 || cdn.getCorrectionClientDelNote() != null)) {
			if (specificDelDate != null) {
					if (ABSUtil.compareSQLDates(
							cdn.getDeliveryDate(),
							specificDelDate) != 0) {
						updateDeliveryDateAndRouteInfoOnCDN(cdn,
								specificDelDate, null, true, false);
					}
				} else {
					// The batch date is set to today only for the date computation and put back
					// afterwards, so the caller's batch keeps its date.
					Date saveDate = batch.getBatchDate();
					batch.setBatchDate(today);
					if (ABSUtil.compareSQLDates(cdn.getDeliveryDate(),
							today) <= 0) {
						if (pwbScanByRoute && pwbDelDateDetermination != 0) {
							pwbProcedures.computeRouteInfoUsingPackDeliveryBasics(
									batch,
									cdn.getClient(), true, cdn);
							updateCDNAndRDNrouteInfoInDB(cdn, null, true,
									false);
						} else {
							// The client's type-of-client department is used when present;
							// otherwise the department ID is looked up for the client.
							Department department = cdn.getClient()
									.getDepartmentByTypeOfClient() != null ? cdn
									.getClient().getDepartmentByTypeOfClient()
									: new Department(
											pdClient.getClientDepartmentID(cdn
													.getClient().getID()));
							Date recalculatedDate = pwbProcedures
									.getNextDeliveryDateAtOutscan(
											cdn.getCustomer(), batch, department);
							updateDeliveryDateAndRouteInfoOnCDN(cdn,
									recalculatedDate, null, true, false);
						}
					}
					batch.setBatchDate(saveDate);
				}
		}
		
		// The client is reloaded by ID. Residential clients get their room number and delivery
		// point through their room's distribution point; any other client is cast to
		// ClientPrivatePerson, so it must be of that type.
		Client client = pdClient.getClientByID(cdn.getClient().getID());
		DeliveryPoint delp = null;
		if (client instanceof ClientResident) {
			pdDepartmentRoom.loadInfo(((ClientResident)client).getDepartmentRoom());
			cdn.setRoomNumber(((ClientResident)client).getDepartmentRoom().getRoomNumber());
			pdDistributionPoint.loadInfo(((ClientResident)client).getDepartmentRoom().getDistributionPoint());
			delp = ((ClientResident)client).getDepartmentRoom().getDistributionPoint().getDeliveryPoint();
		}else {
			delp = ((ClientPrivatePerson)client).getDeliveryPoint();
		}
		if (delp != null) {
			pdDeliveryPoint.loadInfo(delp);
			pdAddress.loadInfo(delp.getDeliveryAddress());	
			cdn.setStreet(delp.getDeliveryAddress().getStreet());
			// A missing zip code is stored as an empty string, while street and city are copied as
			// they are.
			cdn.setZipCode(delp.getDeliveryAddress().getZipCode() != null ? delp.getDeliveryAddress().getZipCode() : "");
			cdn.setCity(delp.getDeliveryAddress().getCity());
		}
			
		//maintain name on cdn
		boolean notUpdateName = false;
		// A private person without a delivery point keeps the name already on the note; in all
		// other cases the client's current name overwrites it.
		if (client instanceof ClientPrivatePerson && delp == null && cdn.getName() != null)
			notUpdateName = true;
		if (!notUpdateName)
			cdn.setName(client.getName());
		// close the delivery note and set the appropriate information
		cdn.setClosingDate(new Timestamp(System.currentTimeMillis()));
		cdn.setClosingUserID(session.getSysUserProfile().getID());
		// Stored before weighing and pricing, which then lock and store the note again when weight
		// data changes.
		pdClientDeliveryNote.store(cdn);
		
		// Returns true only when the note has a weighing category and a nonzero gross weight;
		// pricing then fills weight price and invoice weight.
		boolean updateWeight = createWeighigHistory(cdn,batch,idCust,idDept,idDP);
		
		// Print queue prices are updated here, unlike in recalculatePrices, which passes false.
		calculatePriceOnClientDeliveryNote(cdn,client,quantity,lines,updateWeight, true,clientInvoicedBasedOn, 
				Main.getBean(InvoiceGenerator.class));
		
		// The OK line is printed only when no delayed or late line was printed for this note.
		if (verbose)
			if(!display) {
				msg = ABSUtil.rightPad(cdn.getNoteNumber()+"",11,' ') +
				ABSUtil.rightPad(dateFormat.format(cdn.getDeliveryDate()),12,' ')	+				
				res.getString("OK");
				proxyPL.setMessage(msg);
			}
		
	}
	
	/**
	 * Adds or subtracts one line's quantity in the delivery history row for customer, department,
	 * distribution point, product, size, finishing method, date, processing unit and pack
	 * indication, creating the row when missing. With invoicing mode 0 the row uses out quantities
	 * and the forced or note delivery date. Other modes use in quantities and the batch date. For
	 * example, amount 10, scanned out 4 and counted out 1 in mode 0 gives 15, or 5 with substract.
	 */
	public void createDeliveryHistory(ClientDeliveryNote cdn,Date specificDelDate,Batch batch,
			ClientDeliveryNoteLine cdnl,long idCust,long idDept,long idDP,Date today, boolean substract
			) throws ServerArchipelException {
		
		int clientInvoicedBasedOn = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
				"CLIENTINVOICEDBASEDON");
		
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		
		long idProd=cdnl.getProduct().getID();
		long idSize=cdnl.getSizeDefinition().getID();
		
		pdProduct.loadInfo(cdnl.getProduct());
		
		// The delivery date is re-determined before the history lookup because mode 0 searches by
		// it; the rules match the empty-note branch of closeClientDeliveryNote.
		if (specificDelDate != null) {
			if (ABSUtil.compareSQLDates(cdn.getDeliveryDate(), specificDelDate) != 0) {
				updateDeliveryDateAndRouteInfoOnCDN(cdn, specificDelDate, null, true, false);
			}
		} else if (cdn.getOrigin()!=8 || cdn.getCorrectionClientDelNote() != null) {
			Date saveDate = batch.getBatchDate();
			batch.setBatchDate(today);
			if (ABSUtil.compareSQLDates(cdn.getDeliveryDate(), today) <= 0) {
				if (pwbScanByRoute && pwbDelDateDetermination != 0) {
					pwbProcedures.computeRouteInfoUsingPackDeliveryBasics(
							batch,
							cdn.getClient(), true, cdn);
					updateCDNAndRDNrouteInfoInDB(cdn, null, true, false);
				} else {
					Department department = cdn.getClient()
							.getDepartmentByTypeOfClient() != null ? cdn
							.getClient().getDepartmentByTypeOfClient()
							: new Department(pdClient
									.getClientDepartmentID(cdn.getClient()
											.getID()));
					Date recalculatedDate = pwbProcedures
							.getNextDeliveryDateAtOutscan(cdn.getCustomer(),
									batch, department);
					updateDeliveryDateAndRouteInfoOnCDN(cdn, recalculatedDate,
							null, true, false);
				}
			}
			batch.setBatchDate(saveDate);
		}

		// create new unit history record or update existing
		// unit history: create record when it does not exist already ...
		DeliveryHistory dh = null;
		Date dateToSearch = null;
		if (clientInvoicedBasedOn == 0) {
			//Back compatibility mode
			if (specificDelDate != null)
				dateToSearch = specificDelDate;
			else
				dateToSearch = cdn.getDeliveryDate();
		} else
			dateToSearch = batch.getBatchDate();
		// The product ID is passed both as product and as parent pack product, matching the
		// parentPackProductID written when a new row is created; pack products use indication 3,
		// others 1.
		dh = (DeliveryHistory)pdDeliveryHistory.getUnique(true,idCust,idDept,idDP,idProd,idSize,cdnl.getFinishingMethod().getID(),
				 							 dateToSearch,cdn.getProcessBU().getID(),idProd,cdnl.getProduct().isPack() ? (short)3 : (short)1);
		// No row yet: a new one is built with the same key values that the lookup used, so the
		// next line for the same key updates it.
		if (dh ==null) {
			long parentID = pdProduct.getParentProductId(cdnl.getProduct().getID()); 
			dh = new DeliveryHistory();
			dh.setCustomerLink(new CustomerLink(idCust));
			dh.setDepartmentLink(new DepartmentLink(idDept));
			dh.setDistributionPointLink(new DistributionPointLink(idDP));
			dh.setProductLink(new ProductLink(idProd));
			dh.setParentPackProductID(idProd);
			dh.setParentProductID(parentID);
			dh.setSizeDefinitionLink(new SizeDefinitionLink(idSize));
			dh.setFinishingMethod(new FinishingMethod(cdnl.getFinishingMethod().getID()));
			dh.setCurrency(new Currency(cdn.getCustomer().getCurrency().getID()));
			if (clientInvoicedBasedOn == 0) {
				if (specificDelDate!=null)
					dh.setDeliveryDate(specificDelDate);
				else
					dh.setDeliveryDate(cdn.getDeliveryDate());
			} else
				dh.setDeliveryDate(batch.getBatchDate());
			// Day, week and year are derived from the chosen delivery date with the week-year
			// rule, so early-January dates can belong to the previous year's last week.
			dh.setDayNumber(ABSUtil.getABSDayOfWeek(dh.getDeliveryDate()));
			dh.setWeek(ABSUtil.getWeekNumber(dh.getDeliveryDate()));
			dh.setYear(ABSUtil.getYearNumberOfWeek(dh.getDeliveryDate()));
			dh.setAmountOrdered(0);
			// A new row created while subtracting starts negative, for example 0 - 3 - 1 = -4.
			if (substract) 
				if (clientInvoicedBasedOn == 0)
					dh.setAmountDelivered(0-cdnl.getQtyScannedOut()-cdnl.getQtyCountedOut());
				else
					dh.setAmountDelivered(0-cdnl.getQtyScannedIn()-cdnl.getQtyCountedIn());
			else {
				if (clientInvoicedBasedOn == 0)
					dh.setAmountDelivered(cdnl.getQtyScannedOut()+cdnl.getQtyCountedOut());
				else
					dh.setAmountDelivered(cdnl.getQtyScannedIn()+cdnl.getQtyCountedIn());
			}
			if (cdnl.getProduct().isPack())
				dh.setPackIndication((short)3);
			else
				dh.setPackIndication((short)1);

			dh.setProcessBusinessUnit(new BusinessUnit(cdn.getProcessBU().getID()));
			// The note's invoice unit takes priority; otherwise it is looked up for this customer
			// and product.
			if (cdn.getInvoiceBU()!=null)
				dh.setInvoiceBusinessUnit(new BusinessUnit(cdn.getInvoiceBU().getID()));
			else
				dh.setInvoiceBusinessUnit(pdProduct.getInvoiceBusinessUnit(idCust,idProd));
			pdDeliveryHistory.create(dh);
		}
		else {
			//or update existing unit history
			if (substract) 
				if (clientInvoicedBasedOn == 0)
					dh.setAmountDelivered(dh.getAmountDelivered()-cdnl.getQtyScannedOut()-cdnl.getQtyCountedOut());
				else
					dh.setAmountDelivered(dh.getAmountDelivered()-cdnl.getQtyScannedIn()-cdnl.getQtyCountedIn());
			else {
				if (clientInvoicedBasedOn == 0)
					dh.setAmountDelivered(dh.getAmountDelivered()+cdnl.getQtyScannedOut()+cdnl.getQtyCountedOut());
				else
					dh.setAmountDelivered(dh.getAmountDelivered()+cdnl.getQtyScannedIn()+cdnl.getQtyCountedIn());
			}
			pdDeliveryHistory.store(dh);
		}
	}

	/**
	 * Adds the note's soil weight, gross minus tare, to the weighing history row for customer,
	 * department, distribution point, weighing category, date and processing unit. For example,
	 * gross 12.5 and tare 2.5 adds 10. The date is the delivery date in mode 0 and the batch date
	 * otherwise. It returns whether weight was recorded.
	 */
	public boolean createWeighigHistory(ClientDeliveryNote cdn,Batch batch,long idCust,long idDept,long idDP) throws ServerArchipelException {
		
		int clientInvoicedBasedOn = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
				"CLIENTINVOICEDBASEDON");
		
		boolean updateWeight = false;
		// Notes without a weighing category or with zero gross weight create no weighing history,
		// and no weight pricing follows.
		if (cdn.getWeighingCategory() != null && cdn.getGrossWeight() != 0) {
			updateWeight = true;
			long idWC = cdn.getWeighingCategory().getID();
			WeighingHistory wh = (WeighingHistory)pdWeighingHistory.getUnique(idCust,idDept,idDP,idWC,
					clientInvoicedBasedOn == 0 ? cdn.getDeliveryDate() : batch.getBatchDate(),cdn.getProcessBU().getID());
			if (wh==null) {
				wh = new WeighingHistory();
				wh.setCustomerLink(new CustomerLink(idCust));
				wh.setDepartmentLink(new DepartmentLink(idDept));
				wh.setDistributionPointLink(new DistributionPointLink(idDP));
				wh.setWeighingCategoryLink(new WeighingCategoryLink(idWC));
				if (clientInvoicedBasedOn == 0) 
					wh.setWeighingDate(cdn.getDeliveryDate());
				else
					wh.setWeighingDate(batch.getBatchDate());
				wh.setDayNumber(ABSUtil.getABSDayOfWeek(wh.getWeighingDate()));
				wh.setWeek(ABSUtil.getWeekNumber(wh.getWeighingDate()));
				wh.setYear(ABSUtil.getYearNumberOfWeek(wh.getWeighingDate()));
				wh.setSoilWeight(cdn.getGrossWeight()-cdn.getTareWeight());
				// A new row records soil weight only; clean weight starts at 0, and the invoice
				// unit falls back to the processing unit.
				wh.setCleanWeight(0);
				wh.setProcessBusinessUnit(cdn.getProcessBU());
				wh.setInvoiceBusinessUnit(cdn.getInvoiceBU()==null ? cdn.getProcessBU() : cdn.getInvoiceBU());
				pdWeighingHistory.create(wh);
			}
			else {
				wh.setSoilWeight(wh.getSoilWeight()+cdn.getGrossWeight()-cdn.getTareWeight());
				pdWeighingHistory.store(wh);
			}
		}
		return updateWeight;
	}
	

	/**
	 * Sets the line price from the first wash price lookup and the delivery-note price from the
	 * second. The second price is used only when it is customer-specific and the print-price
	 * setting is 2 or higher. Otherwise each price is cleared to null. The line is stored and true
	 * returned only when a value changed, with null counted as 0. For example, old null and new
	 * 0.0 is not a change and is not stored.
	 */
	private boolean  calculatePriceOnClientDeliveryNoteLine(ClientDeliveryNote cdn,ClientDeliveryNoteLine cdnl,CustomerResidentialSettings crs) 
		throws ServerArchipelException {		
		
		double oldPrice = 0;
		double oldPrice2 = 0;
		
		if (cdnl.getPrice() != null)
			oldPrice = cdnl.getPrice().doubleValue();
		if (cdnl.getPriceOnDelNote() != null)
			oldPrice2 = cdnl.getPriceOnDelNote().doubleValue();
		
		GenericWashPrice gwp = pdPrices.findWashPrice(1,
								cdn.getCustomer().getID(), cdnl.getProduct().getID(),
								cdnl.getSizeDefinition().getID(), 
								cdnl.getFinishingMethod().getID(), cdn.getDeliveryDate(), 
								-1);
		if (gwp != null) {
			cdnl.setPrice(Double.valueOf(gwp.getPrice()));
		}
		else
			cdnl.setPrice(null);
		
		gwp = pdPrices.findWashPrice(3,cdn.getCustomer().getID(), 
                     cdnl.getProduct().getID(), cdnl.getSizeDefinition().getID(),cdnl.getFinishingMethod().getID(), 
                     cdn.getDeliveryDate(), -1);
		if (gwp != null && gwp instanceof CustomerWashPrice && crs.getPrintPriceOnDelNote()>=2)
			cdnl.setPriceOnDelNote(Double.valueOf(gwp.getPrice()));
		else
			cdnl.setPriceOnDelNote(null);
		
		double newPrice = 0;
		double newPrice2 = 0;
		
		if (cdnl.getPrice() != null)
			newPrice = cdnl.getPrice().doubleValue();
		if (cdnl.getPriceOnDelNote() != null)
			newPrice2 = cdnl.getPriceOnDelNote().doubleValue();
		
		// Comparing doubles exactly means any difference, however small, counts as a change and
		// triggers a store and, in recalculatePrices, a reprint.
		boolean changed = (oldPrice != newPrice || oldPrice2 != newPrice2);
		if (changed)
			pdClientDeliveryNoteLine.store(cdnl);
		
		return changed;
	}
	
	/**
	 * Prices the note as a whole. When weight is recorded it sets the weight price and the invoice
	 * weight, raised to the invoice category minimum. With the FAKT module it creates fixed
	 * special charges, updates print queue prices if asked, and creates tax rows. It stores the
	 * note when weight was recorded. The return value reflects only a change of weight price.
	 */
	private boolean calculatePriceOnClientDeliveryNote(ClientDeliveryNote cdn,Client client,
	int quantity,ArrayList lines, boolean updateWeight, boolean updatePrintQueue,
	int clientInvoicedBasedOn, InvoiceGenerator invoiceGenerator) throws ServerArchipelException {		
	
		ArrayList specialCharges = new ArrayList();
		
		WeighingCategoryPerCustomer wcc = null;
		boolean changed = false;
		
		// The weight price applies only when the customer's weighing category uses invoice method
		// 2; the invoice weight, gross minus tare, is set even when no such price is found.
		if (updateWeight) {
			wcc = pdWeighingCategoryPerCustomer.getWeighingCategoryPerCustomer(cdn.getCustomer().getID(),
							cdn.getWeighingCategory().getID(), cdn.getDeliveryDate());				
			if (wcc != null && wcc.getInvoiceMethod() == 2) {
				//Invoice by weight
				GenericPrice gp = pdPrices.findPrice(5, wcc, cdn.getDeliveryDate());
				if (gp != null) {
					if (gp.getPrice() != cdn.getWeightPrice())
						changed = true;
					cdn.setWeightPrice(gp.getPrice());
				}
			}
			cdn.setInvoiceWeight(cdn.getGrossWeight()-cdn.getTareWeight());
		}
		
		long idInvoiceCategory = 0;
		
		try {
		// A client without an invoice category leaves the ID at 0, so no minimum weight applies
		// and charges are loaded for category 0.
		idInvoiceCategory = HelperService.getIDByCode("CLIENTBILLINGINFO", "CLIENT_ID",
				"CLIENTINVOICECATEGORY_ID", Long.valueOf(client.getID()));
		} catch (ServerArchipelException aae) {
			// no invoice category for this client
		}
		
		boolean isSpecialChargePieceRent = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(),
				"SPECIALCHARGEDELPIECERENT");
		
		//check minimum invoice weight
		if (idInvoiceCategory >0) {	
			ClientInvoiceCategory ic = new ClientInvoiceCategory(idInvoiceCategory);
			pdClientInvoiceCategory.loadInfo(ic);
			// A positive weight below the minimum is raised to it, for example 3 to 5, while a
			// negative weight is left as it is.
			if (updateWeight && cdn.getInvoiceWeight() < ic.getMinimumInvoiceWeight() && cdn.getInvoiceWeight()>=0)
				cdn.setInvoiceWeight(ic.getMinimumInvoiceWeight());
		}
		
		if (AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),"FAKT")) {
			ArrayList charges = pdClientInvoiceCategoryCharge.loadAll(idInvoiceCategory);
			int qty = 0;
			if (charges != null) {
				Iterator it5 = charges.iterator();
				while (it5.hasNext()) {
					ClientInvoiceCategoryCharge cicc = (ClientInvoiceCategoryCharge)it5.next();
					// For frequency 5 with piece rent off, the charge quantity comes from the
					// database for this charge and note, and only when the note delivered at least
					// one piece.
					if (cicc.isFixedAmount() && cicc.getFrequency() == 5 && quantity > 0 && !isSpecialChargePieceRent)
						qty = pdClientDeliveryNote.getSpecialChargeQty(cicc.getID(), cdn.getID(), clientInvoicedBasedOn);
					// With SCONCDNFORLABELS set to 1, notes without lines and without positive
					// gross weight get no special charges.
					if (ssSCONCDNFORLABELS==1 && 
							lines.size() <= 0 && 
							!(cdn.getGrossWeight() > 0)) 
						continue;
					ClientDeliveryNoteSpecCharge cdnsc = null;
					// Frequency 6 charges are applied once per note with quantity 1. Frequency 5
					// charges need a positive quantity: the database quantity, or with piece rent
					// on, the note's piece total. For example, 6 pieces with piece rent gives
					// quantity 6.
					if (cicc.isFixedAmount()  && 
						(cicc.getFrequency() == 6 || 
						 (cicc.getFrequency() == 5 && (!isSpecialChargePieceRent ? qty>0 : quantity>0))
						)) {
						cdnsc = new ClientDeliveryNoteSpecCharge ();
						cdnsc.setClientDeliveryNote(cdn);
						cdnsc.setSpecialCharge(cicc);
						if (cicc.getFrequency()==6)
							cdnsc.setQuantity(1);
						else
							cdnsc.setQuantity(!isSpecialChargePieceRent ? qty : quantity);
						// The new amount applies from its start date on; deliveries before it use
						// the old amount.
						if (ABSUtil.compareSQLDates(cicc.getStartDate(), cdn.getDeliveryDate())<=0)
							cdnsc.setPrice(cicc.getNewAmount());
						else
							cdnsc.setPrice(cicc.getOldAmount());
						cdnsc.setPriceOnDelNote(cicc.getPriceondelnote());
						// If the charge already exists for this note, the unique-constraint error
						// is caught and the existing row is loaded instead, so closing twice adds
						// no duplicate.
						try {
							pdClientDeliveryNoteSpecCharge.create(cdnsc);
						} catch (UniqueConstrainedException exu) {
							long cdnspID = pdClientDeliveryNoteSpecCharge.getUnique(cdnsc);
							cdnsc.setID(cdnspID);
							pdClientDeliveryNoteSpecCharge.load(cdnsc);
						}
						specialCharges.add(cdnsc);
					}
				}
			}
			
			// Label and patch prices are looked up with kinds 3 and 5; the patch price is used
			// only when a label price exists, otherwise both stay 0.
			if (updatePrintQueue) {
				//Update printqueue prices
				IPOPrice price = pdCustomerLabelLayoutPrice.getActualPrice(cdn.getCustomer().getID(), 
															cdn.getDeliveryDate(), 3);
				IPOPrice patchprice = pdCustomerLabelLayoutPrice.getActualPrice(cdn.getCustomer().getID(), 
						cdn.getDeliveryDate(), 5);
				
				double price_d = 0;
				double patchprice_d = 0;
				if (price != null) {
					price_d = price.getPrice();
					if (patchprice != null)
						patchprice_d = patchprice.getPrice();
				}
				
				pdPrintQueueResidentialItem.updateAllPrintQueueResidentialItem(cdn.getID(), 
																			   client.getID(), 
																			   price_d, 
																			   patchprice_d);
			}
			// Taxes are created only under the FAKT module, after the special charges they include
			// have been collected.
			createTaxes(cdn, lines, wcc, specialCharges,updatePrintQueue, 
					clientInvoicedBasedOn,invoiceGenerator);
		}

		// Version info is refreshed under a lock before storing invoice weight and weight price,
		// because the note was already stored during closing.
		if (updateWeight) {
			POUpdateInfo po = pdClientDeliveryNote.lockAndGetUpdateInfo(cdn);
			cdn.setSystemUserID(po.getSystemUserID());
			cdn.setTimestamp(po.getTimestamp());
			pdClientDeliveryNote.store(cdn);
		}
		return changed;
	}
	
	
	/**
	 * Sums taxable amounts per tax group from lines, invoice weight, special charges and label
	 * prices, then creates one tax row per group. It runs only when a taxable country exists and
	 * the customer is taxable. With a US tax definition, more than one taxable country raises an
	 * exception. Print-price setting 0 skips lines and weight. Setting 1 uses the invoice price
	 * and any other value the delivery-note price.
	 */
	private void createTaxes(ClientDeliveryNote cdn
			,ArrayList lines
			,WeighingCategoryPerCustomer wcc
			,ArrayList specialCharges
			,boolean updatePrintQueue
			,int clientInvoicedBasedOn
			,InvoiceGenerator invoiceGenerator) throws ServerArchipelException {
		
		CustomerResidentialSettings crs = new CustomerResidentialSettings (cdn.getCustomer().getID());
		pdCustomerResidentialSettings.loadInfo(crs);
		
		boolean isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(session);
		if (isTaxDefinitionUS) {
			if (PDCountry.getNumberOfTaxableCountries() > 1) {
				throw new ServerArchipelException(
						"Create tax for client delivery note can not be started "
								+ "because tax is defined for multiple countries !");
			}
		}
		
		Country taxableCountry = pdCountry.getTaxableCountry();
		Currency currency = pdCustomer.getCustomerCurrency(cdn.getCustomer().getID());
		
		long customerID = cdn.getCustomer().getID();		
		
		// Amounts are grouped by TaxGroup key, so two entries share a row only when their groups
		// are equal under TaxGroup's equals and hashCode.
		HashMap taxgroups = new HashMap();
		
		TaxGroup tg = null;
		double amount = 0;
		int qtyScanned = 0;
		
		if (taxableCountry!= null && cdn.getCustomer().isTaxable()) {
			//lines
			if (crs.getPrintPriceOnDelNote()!=0) {
				Iterator it = lines.iterator();
				while (it.hasNext()) {
					amount=0;
					ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine)it.next();  
					tg = invoiceGenerator.getApplicableTaxGroup(2, 
							cdnl.getProduct().getID(), 
							taxableCountry.getID(), 
							customerID, 
							2, 
							null);
					if (tg == null)
						continue;
					
					// Line quantity follows the invoicing mode: out quantities in mode 0, in
					// quantities otherwise; a null price gives amount 0 for that line.
					if (clientInvoicedBasedOn == 0)
						qtyScanned = cdnl.getQtyScannedOut()+cdnl.getQtyCountedOut();
					else
						qtyScanned = cdnl.getQtyScannedIn()+cdnl.getQtyCountedIn();
					
					if (crs.getPrintPriceOnDelNote()==1) {
						if (cdnl.getPrice() != null)
							amount = (qtyScanned)*cdnl.getPrice().doubleValue();
					} else {
						if (cdnl.getPriceOnDelNote() != null)
							amount = (qtyScanned)*cdnl.getPriceOnDelNote().doubleValue();
					}
					if (taxgroups.containsKey(tg))
						amount = amount+((Double)taxgroups.get(tg)).doubleValue();
					taxgroups.put(tg, Double.valueOf(amount));
				}
			}
			
			//weight
			if (crs.getPrintPriceOnDelNote()!=0 && 
					(cdn.getWeighingCategory() != null && wcc != null && wcc.getInvoiceMethod() == 2)) {
				//Invoice by weight
				tg = invoiceGenerator.getApplicableTaxGroup(3,
						cdn.getWeighingCategory().getID(), 
						taxableCountry.getID(), 
						customerID, 
						0, 
						cdn.getDeliveryDate());
				if (tg != null) {
					amount = cdn.getInvoiceWeight() * cdn.getWeightPrice();
					if (taxgroups.containsKey(tg))
						amount = amount+((Double)taxgroups.get(tg)).doubleValue();
					taxgroups.put(tg, Double.valueOf(amount));
				}
			}
			
			//speccharges
			if (specialCharges.size()>0) {
				Iterator it = specialCharges.iterator();
				while (it.hasNext()) {
					ClientDeliveryNoteSpecCharge cdnsc = (ClientDeliveryNoteSpecCharge)it.next();
					tg = invoiceGenerator.getApplicableTaxGroup(5,
							cdnsc.getSpecialCharge().getID(), 
							taxableCountry.getID(), 
							customerID, 
							0, 
							null);
					if (tg == null)
						continue;
					
					amount = 0;
					if (crs.getPrintPriceOnDelNote()==1) 
						amount = cdnsc.getQuantity()*cdnsc.getPrice();
					else
						if (cdnsc.getPriceOnDelNote() != null)
							amount = cdnsc.getQuantity()*cdnsc.getPriceOnDelNote().doubleValue();

					if (taxgroups.containsKey(tg))
						amount = amount+((Double)taxgroups.get(tg)).doubleValue();
					taxgroups.put(tg, Double.valueOf(amount));
				}
			}
			
			//label
			if (updatePrintQueue && crs.getPrintPriceOnDelNote()==1) {
				 amount = pdPrintQueueResidentialItem.getAmountForClientDeliveryNote(cdn.getID());
				 if (amount != 0) {
					 //Single preference for labels and patches !!!
					tg = invoiceGenerator.getApplicableTaxGroup(4,
							27L, taxableCountry.getID(), customerID, 
							0, null);
					if (tg != null) {
						if (taxgroups.containsKey(tg))
							amount = amount+((Double)taxgroups.get(tg)).doubleValue();
						taxgroups.put(tg, Double.valueOf(amount));
					}
				 }
			}
			 
			// No taxable amounts means no tax rows are created.
			if (taxgroups.isEmpty())
				return;
			
			ArrayList taxes = new ArrayList(taxgroups.keySet());
			Iterator it = taxes.iterator();
			while (it.hasNext()) {
				tg = (TaxGroup)it.next();
				ClientDeliveryNoteTax cdnt = new ClientDeliveryNoteTax(cdn.getID());
				cdnt.setTaxgroup(tg);
				cdnt.setOveramount(((Double)taxgroups.get(tg)).doubleValue());
				// The old rate applies to deliveries before the rate's start date.
				if (ABSUtil.compareSQLDates(cdn.getDeliveryDate() , tg.getStartDateTaxRate()) < 0)
					cdnt.setTaxpercentage(tg.getOldTaxRate());
				else
					cdnt.setTaxpercentage(tg.getTaxRate());
				// Setting 3 treats the amount as tax-included: 121 at 21% gives 121 * 21 / 121 =
				// 21.00; otherwise tax is added on top, 121 * 21 / 100 = 25.41; both are rounded
				// to the currency's invoice decimals.
				if (crs.getPrintPriceOnDelNote()==3)
					cdnt.setTaxamount(ABSUtil.round((cdnt.getOveramount()*cdnt.getTaxpercentage() / (100.0+cdnt.getTaxpercentage())),
							currency.getInvoiceAmountDecimals()));
				else
					cdnt.setTaxamount(ABSUtil.round((cdnt.getOveramount()*cdnt.getTaxpercentage() / 100.0),
							currency.getInvoiceAmountDecimals()));
				pdClientDeliveryNoteTax.create(cdnt);
			}
		}			
	}
	
	/**
	 * Reprices every note in the given batches, whether closed or not. Line prices are
	 * recalculated, and the note's special charges and taxes are deleted and rebuilt without
	 * touching print queues or label taxes. With reprint 1 a note is added to the processed
	 * objects when any price changed; with 2 every note is added; other values add none. Errors
	 * are reported and handled, and endProcess runs in every case.
	 */
	public void recalculatePrices(CallbackObject progress,ArrayList batches,int reprint) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
		try {
			InvoiceGenerator invoiceGenerator = Main.getBean(InvoiceGenerator.class);
			
			java.text.DateFormat dateFormat = DateFormat.getDateInstance();

			proxyPL.setMessage("");
			proxyPL.setMessage(res.getString("msgRecalculatePrices"));
			proxyPL.setMessage(res.getString(" proxyPL_Message1")+session.getSysUserProfile().getName());
			proxyPL.setMessage("");

			int clientInvoicedBasedOn = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),"CLIENTINVOICEDBASEDON");
			
			Iterator it = batches.iterator();

			progress.setNoOfUnitsBar(batches.size());
			while (it.hasNext()) {
				Batch batch = (Batch)it.next();
				proxyPL.setMessage(res.getString(" proxyPL_Message3") + batch.getYear()+" "+
						           res.getString(" proxyPL_Message5") + batch.getWeek()+" "+ 
						           res.getString(" proxyPL_Message6") + batch.getBatchProductionCode(batchusage));
				proxyPL.setMessage(ABSUtil.rightPad("-", 107, '-'));
				
				proxyPL.setMessage(ABSUtil.rightPad(res.getString("NoteNumber"),20,' ')+
						           ABSUtil.rightPad(res.getString("DeliveryDate"),20,' ')+
				                   ABSUtil.rightPad(res.getString("CustomerNumber"), 20, ' ')+
				                   ABSUtil.rightPad(res.getString("ClientNumber"), 20, ' '));
				proxyPL.setMessage(ABSUtil.rightPad("",8, ' ')+
						           ABSUtil.rightPad(res.getString("Product"),20,' ')+
						           ABSUtil.rightPad(res.getString("Size"),12,' ')+
						           ABSUtil.rightPad(res.getString("FinMethod"),27,' ')+
				                   ABSUtil.rightPad( res.getString("OldPrice"),20,' ')+
				                   ABSUtil.rightPad(res.getString("NewPrice"),20,' '));				                   
				proxyPL.setMessage(ABSUtil.rightPad("-",107,'-'));

				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("batch", 1,
						Long.valueOf(batch.getID()),9);
				// Unlike closeBatch, the selection has no closing or presort condition, so all
				// notes of the batch are repriced.
				ArrayList notes = pdClientDeliveryNote.getCollection(sc);
				
				if (notes!=null) {
					Iterator it2 = notes.iterator();
					while (it2.hasNext()) {
						boolean display = false;
						ClientDeliveryNote cdn = (ClientDeliveryNote)it2.next();
							
						Client client = pdClient.getClientByID(cdn.getClient().getID());
							
						proxyPL.setMessage(ABSUtil.rightPad(cdn.getNoteNumber()+"",20,' ')+
						                   ABSUtil.rightPad(dateFormat.format(cdn.getDeliveryDate()),20,' ')+
						                   ABSUtil.rightPad(cdn.getCustomer().getNumber()+"", 20, ' ')+
						                   ABSUtil.rightPad(cdn.getClient().getClientNumber()+"", 20, ' '));
						
						int quantity = 0;
						
						CustomerResidentialSettings crs = new CustomerResidentialSettings (cdn.getCustomer().getID());
						pdCustomerResidentialSettings.loadInfo(crs);
						
						ArrayList lines = pdClientDeliveryNoteLine.loadAll(cdn.getID());
						
						boolean changed = false;
						
						if (lines!=null) {
							Iterator it3 = lines.iterator();
							while (it3.hasNext()) {
								ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine)it3.next();  
								
								double oldprice = 0;
								if (cdnl.getPrice() != null)
									oldprice = cdnl.getPrice().doubleValue();
									
								// The same out-quantity total as in closing, used for per-piece
								// special charges.
								quantity = quantity + cdnl.getQtyScannedOut() + cdnl.getQtyCountedOut(); 
								
								boolean b = calculatePriceOnClientDeliveryNoteLine(cdn,cdnl,crs);
								if (!changed)
									changed = b;
								proxyPL.setMessage(ABSUtil.rightPad("",8, ' ')+
					               				   ABSUtil.rightPad(cdnl.getProduct().getCode(),20,' ')+
					               				   ABSUtil.rightPad(cdnl.getSizeDefinition().getCode(),12,' ')+
					               				   ABSUtil.rightPad(cdnl.getFinishingMethod().getCode(),27,' ')+
					               				   ABSUtil.rightPad(oldprice+"",20,' ')+
					               				   ABSUtil.rightPad(cdnl.getPrice()==null ? "0" : cdnl.getPrice().toString(),20,' '));									
							}
						}
						
						boolean updateWeight = false;
						
						// Weight is repriced only for a positive gross weight, a stricter test
						// than the nonzero check used when closing.
						if (cdn.getWeighingCategory() != null && cdn.getGrossWeight() > 0)
							updateWeight = true;
						// Existing charges and taxes are removed first, so rebuilding them cannot
						// hit the duplicate-charge path.
						pdClientDeliveryNoteSpecCharge.deleteAll(cdn.getID());
						pdClientDeliveryNoteTax.deleteAll(cdn.getID());
						
						boolean b = calculatePriceOnClientDeliveryNote(cdn,client,quantity,lines,updateWeight,false,clientInvoicedBasedOn,invoiceGenerator);
						if(!changed)
							changed = b;
						// Evaluates as (reprint 1 and changed) or reprint 2.
						if (reprint==1 && changed || reprint==2)
							proxyPL.addProcessedObject(cdn);
					}
				}
				proxyPL.setMessage("");
				progress.incrementBar();
			}
		} catch (ServerArchipelException|ProcessCancelledException e) {
			proxyPL.setErrorMessage(e.getMessage());
			ExceptionHandlerServer.handle(e);
		} finally {
			proxyPL.endProcess(session);		
		}
	}

	/**
	 * Generates residential notes with status "30" and lines for the given presort and no forced
	 * delivery date.
	 */
	public ArrayList generateResidentialDeliveryNotesForBatch(ProxyCallbackProgressListener proxyPL,
			Batch batch, int presortNumber) throws ServerArchipelException {
		return generateResidentialDeliveryNotesForBatch(proxyPL, batch, "30",
				true, presortNumber, null);
	}
	
	/**
	 * Maps the printing flags to a status code, as the comments below describe. Only status "10"
	 * skips packing note lines. With both flags false the status stays an empty string and lines
	 * are still generated. Closing the batch now forces presort -1 so that all presorts are
	 * handled.
	 */
	public ArrayList generateResidentialDeliveryNotesForBatch(ProxyCallbackProgressListener proxyPL,Batch batch
			,boolean closeBatchNow,boolean printCDN,boolean printRDN,int presortNumber,Date specificDelDate) throws ServerArchipelException {
		String RDNStatusCode = "";
		boolean generateLines = true;
		if (printRDN && closeBatchNow) {
			//Residential delivery notes created on closing batch
			RDNStatusCode = "30";
		} else if (printRDN && !closeBatchNow) {
			//Residential delivery notes created on print 
			RDNStatusCode = "20";
		} else if (printCDN && !printRDN) {
			//Residential delivery notes created on closing client delivery notes
			RDNStatusCode = "10";
			generateLines = false;
		}
		//When closing the batch now, handle all presorts
		if (closeBatchNow)
			presortNumber = -1;
		
		return generateResidentialDeliveryNotesForBatch(proxyPL, batch, RDNStatusCode, generateLines,presortNumber,specificDelDate);
	}
	
	/**
	 * Creates or updates one packing note per group of adjacent lines with the same customer,
	 * distribution point, delivery point, processing unit and internal unit. With lines enabled it
	 * rebuilds each note's containers from weight lines and adds one packing note line per input
	 * line. It returns the notes, or null when the module is off, no lines exist or an error
	 * occurs before any note is collected.
	 */
	public ArrayList generateResidentialDeliveryNotesForBatch(ProxyCallbackProgressListener proxyPL,Batch batch
			,String RDNStatusCode,boolean generateLines,int presortNumber,Date specificDelDate)
	throws ServerArchipelException {
		if (!AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),"RESIDENTDELNOTE"))
			return null;

		ArrayList rdns = null;
		try {
			Date today = new Date(System.currentTimeMillis());
						
			boolean canScanContainers = false;
			// Container details are loaded only when lines are generated, the KNT module exists
			// and the workstation allows container scans.
			if (generateLines) {
				boolean hasModuleKNT = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),"KNT");
				canScanContainers = hasModuleKNT && session.getWorkstation().isAllowScanContainers();
			}
			
			if (proxyPL!=null)
				proxyPL.setMessage(res.getString("proxyPL_GenRDN"));
			
			HashMap weightLinesPerGroup = new HashMap();
			ArrayList<ResidentialDeliveryNoteLineWeight> weightLines = null;
			
			if (generateLines) {
				weightLines =pdClientDeliveryNote.getClientDelNoteWeightLinesNotCompletedPN(batch.getID(),presortNumber);
				if (weightLines !=null && weightLines.size() > 0) {
					Iterator it = weightLines.iterator();
					ArrayList<ResidentialDeliveryNoteLineWeight> weights = new ArrayList<ResidentialDeliveryNoteLineWeight>();
					while (it.hasNext()) {
						ResidentialDeliveryNoteLineWeight rdnw = (ResidentialDeliveryNoteLineWeight) it.next();
						// The group key joins the five IDs with "*", leaving the internal unit
						// empty when absent; for example, customer 12, points 5 and 7, unit 3 and
						// no internal unit give "12*5*7*3**".
						String key = rdnw.getCustomer().getID()+"*"+
								rdnw.getDistributionPoint().getID()+"*"+
								rdnw.getDeliveryPoint().getID()+"*"+
								rdnw.getProcessBU().getID()+"*"+
								(rdnw.getInternalBU()!=null ? rdnw.getInternalBU().getID() : "") +"*";
						if (weightLinesPerGroup.containsKey(key)) {
							weights = (ArrayList)weightLinesPerGroup.get(key);
						} else {
							weights = new ArrayList<ResidentialDeliveryNoteLineWeight>();
						}
						weights.add(rdnw);
						weightLinesPerGroup.put(key, weights);
					}
				}
			}

			ArrayList<ResidentialDeliveryNoteLine> lines = pdClientDeliveryNote.getClientDelNoteLinesNotCompletedPN(batch.getID(),presortNumber); 
			PackingNote pn = null;
			
			if (lines !=null && lines.size() > 0) {
				if (proxyPL!=null)
					proxyPL.setNoOfSubunitsBar(lines.size()*2);
				
				// Delivery dates and routes are recalculated on the lines before notes are
				// created, so new packing notes take the corrected dates.
				checkAndRecalculateCDNsForRDNGeneration(proxyPL,lines,batch,presortNumber,specificDelDate);
					
				rdns = new ArrayList();
				
				Iterator it = lines.iterator();
				ResidentialDeliveryNoteLine rdnLine = null;
				String prevKey = "";
				// Groups are detected by a change of key from the previous line, so lines with
				// equal keys must arrive next to each other; a key that reappears later starts
				// another group.
				while (it.hasNext()) {
					rdnLine = (ResidentialDeliveryNoteLine) it.next();
					String key = rdnLine.getCustomer().getID()+"*"+
							rdnLine.getDistributionPoint().getID()+"*"+
							rdnLine.getDeliveryPoint().getID()+"*"+
							rdnLine.getProcessBU().getID()+"*"+
							(rdnLine.getInternalBU()!=null ? rdnLine.getInternalBU().getID() : "") +"*";
					
					if (!prevKey.equals(key)) {
						// Called at the start of each group; the presort batches are marked with 2
						// for closing-time status "30" and with 1 otherwise.
						int RDNCreated = "30".equals(RDNStatusCode) ? 2 : 1;
						pdPresortBatch.updatePresortBatches(batch.getID(),RDNCreated,presortNumber);						
						//Not created yet
						if (rdnLine.getPackingNote() == null) {

							pn = new PackingNote();
							// Note numbers are drawn per processing unit code; the deadline time
							// comes from the delivery date's instant.
							pn.setNoteNumber(pdPackingNote.getNoteNumber(rdnLine.getProcessBU().getCode()));
							pn.setProductionDate(today);
							pn.setDeliveryDate(rdnLine.getDeliveryDate());
							pn.setOriginalDate(rdnLine.getDeliveryDate());
							pn.setStatus(new Status(AppServer.getInstance().getStatusID("PN", RDNStatusCode, session.getLocale())));
							pn.setDistributionPoint(rdnLine.getDistributionPoint());
							pn.setDeliveryPoint(rdnLine.getDeliveryPoint());
							pn.setPlantDepartment(session.getWorkstation().getPlantDepartment());
							pn.setTransportArticle((TransportArticle)pdTransportArticle.getDefaultTransportArticle());
							pn.setSequenceNumber((byte)1);
							pn.setOccupancy(rdnLine.getDepartment().getOccupancy());
							pn.setEmployee(null);
							pn.setProcessBU(rdnLine.getProcessBU());
							pn.setInvoiceBU(rdnLine.getInvoiceBU());
							pn.setInternalProcessingBU(rdnLine.getInternalBU());
							pn.setDeadline(new Time(rdnLine.getDeliveryDate().getTime()));
							pn.setPnRemark(rdnLine.getDistributionPoint().getRemarkOnPackingNote());
							pn.setRemark(rdnLine.getDistributionPoint().getRemarkOnDeliveryNote());
							pn.setDeliveryRemark(false);
							pn.setOrigin(13);
							pn.setRoute(rdnLine.getRoute());
							pn.setStopNumber(rdnLine.getStopNumber());
							pn.setRouteControl(rdnLine.getRouteControl());	
							pn.setStop(rdnLine.getStop());
							pn.setConsignmentNoteID(-1);
							pn.setStraightEvenReturn(false);
							// A customer with SUPPRESSPRINTDELNOTE set to "Y" gets notes hidden
							// from the invoice appendix.
							boolean suppressPrintDelNote = "Y".equals(HelperService.getObjectByCode("CUSTOMER", "SUPPRESSPRINTDELNOTE", 1, 
									new String[]{"CUSTOMER_ID"}, new Object[]{rdnLine.getCustomer().getID()}));
							pn.setShowOnInvoiceAppendix(!suppressPrintDelNote);
							
							pn.setID(pdPackingNote.create(pn));
							
							if (canScanContainers)
								pdPackingNote.loadDetailsForContainerScan(pn);
							
							if (pn!=null && proxyPL!=null)
								proxyPL.setMessage(res.getString("proxyPL_CreatedPN")+pn.getNoteNumber());
						} else {
							//Already created
							pn = rdnLine.getPackingNote();
							pdPackingNote.load(pn);
							
							if (proxyPL!=null)
								proxyPL.setMessage(res.getString("proxyPL_FoundPN")+pn.getNoteNumber());

							// The status codes are compared as strings, so an existing note only
							// moves to a higher code, for example "20" to "30", and is never
							// lowered; a failure when updating its route control is handled
							// without stopping generation.
							if (pn.getStatus() != null	&& pn.getStatus().getCode().compareTo(RDNStatusCode) < 0) {
								long newStatusID = AppServer.getInstance().getStatusID("PN", RDNStatusCode, session.getLocale());
								pn.setStatus(new Status(newStatusID));
								pdPackingNote.updateColumn("PACKINGNOTE", "STATUS_ID",
										pn.getID(), Long.valueOf(newStatusID));
								try {
									pdRouteControl.updateStatusOfRouteControlAfterProcessingNote(pn);
								} catch (Exception e) {
									ExceptionHandlerServer.handle(e);
								}
							}
							
							// Existing lines and containers are removed before regeneration so the
							// note is not filled twice.
							if (generateLines) {
								pdPackingNoteLine.removeRecords("PACKINGNOTELINE", "PACKINGNOTE_ID", Long.valueOf(pn.getID()));
								pdPackingNoteContainer.removeRecords("PACKINGNOTECONTAINER", "PACKINGNOTE_ID", Long.valueOf(pn.getID()));
							}
						}
						
						if (generateLines && weightLinesPerGroup.containsKey(key)) {
							weightLines = (ArrayList<ResidentialDeliveryNoteLineWeight>) weightLinesPerGroup.get(key);
							Iterator it1 = weightLines.iterator();
							// Containers are numbered from 1 within each packing note, one per
							// weight line of the group.
							short sequence = 1;
							while (it1.hasNext()) {
								ResidentialDeliveryNoteLineWeight rdnw = (ResidentialDeliveryNoteLineWeight)it1.next();
								PackingNoteContainer pnc = new PackingNoteContainer();
								pnc.setPackingNoteID(pn.getID());
								pnc.setSequenceNumber(sequence++);
								pnc.setContainerType(null);
								pnc.setContainer(null);
								pnc.setWeighingCategory(rdnw.getWeighingCategory());
								pnc.setTareWeight(rdnw.getTareWeight());
								pnc.setGrossWeight(rdnw.getGrossWeight());
								pnc.setSoilPortion(0);
								pnc.setWeightDecimals(rdnw.getWeightDecimals());
								pnc.setWeighingSequencenr(null);
								pnc.setWeighingTimestamp(rdnw.getWeighingTimestamp());
								
								pdPackingNoteContainer.create(pnc);
							}
						}
						
						// Links every client delivery note of the batch matching the group's IDs
						// and presort to this packing note; -1 stands for no internal unit.
						pdClientDeliveryNote.setPackingNoteForClientDeliveryNotes(pn.getID(),batch.getID(),
								rdnLine.getCustomer().getID(),rdnLine.getDistributionPoint().getID(),
								rdnLine.getDeliveryPoint().getID(),rdnLine.getProcessBU().getID(),
								rdnLine.getInternalBU()!=null?rdnLine.getInternalBU().getID():-1,
								presortNumber);
						
						rdns.add(pn);
					}
					
					if (generateLines) {
						
						PackingNoteLine pnl = new PackingNoteLine();
						pnl.setProduct(rdnLine.getProduct());
						pnl.setPackingSequence(rdnLine.getProduct().getPackingSequence());
						pnl.setStandardAmount(0);
						pnl.setVariationAmount(0);
						pnl.setFinishingMethod(rdnLine.getFinishingMethod());
						pnl.setDeliveredAmount(rdnLine.getQtyOut());
						pnl.setNoChargeFirstIssue(0);
						pnl.setNoChargeFirstIssueCog(0);
						pnl.setNoChargeActiveSeason(0);
						// Delivered cog quantity equals the delivered amount only for merchandise
						// type 5.
						pnl.setDeliveredCogQty(rdnLine.getProduct().getTypeOfMerchandise() == 5 ? pnl.getDeliveredAmount() : 0);
						pnl.setPrice(Double.valueOf(0));
						pnl.setDiscount((byte)0);
						pnl.setPackingNote(pn);
						pnl.setSizeDefinition(rdnLine.getSizeDefinition());
						pnl.setLocation(null);
						pnl.setRemarkForPackingInstructions(null);
						pnl.setToBeDeliveredAmount(0);
						// Custom description and code come from the customer's product list entry
						// valid on the delivery date, and stay null when none is found.
						ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerLoadInfo(rdnLine.getDeliveryDate(),
								rdnLine.getCustomer().getID(),rdnLine.getProduct().getID(), rdnLine.getSizeDefinition().getID(),
								rdnLine.getFinishingMethod().getID());
						pnl.setCustomDesc(plpc!=null ? plpc.getCustomDescription() : null);
						pnl.setCustomCode(plpc!=null ? plpc.getCustomCode() : null);
						pnl.setAutoReplacementQty(0);
						pnl.setReplacementQty(0);
						pnl.setUpdateRentQty(0);
						pnl.setAdjustmentReason(null);
						pnl.setOrigin(13);
						pnl.setPutUpType(pdProductListPerCustomer.getSpecificPutUpTypeByPLPC(plpc, rdnLine.getProduct().getID()));
						pdPackingNoteLine.create(pnl);
					}
					prevKey = key;
					if (proxyPL!=null)
						proxyPL.incrementSubUnitsBar();
				}
			}
			else {
				if (proxyPL!=null)
					proxyPL.setMessage(res.getString("proxyPL_RdnNotGenerated"));
			}
		} catch (ServerArchipelException | ProcessCancelledException e) {
			if (proxyPL!=null)
				proxyPL.setErrorMessage(e.getMessage());
			ExceptionHandlerServer.handle(e);
		}
		return rdns;
	}
	
	/**
	 * Recalculates delivery date and route for the batch's notes that have no closing date. A
	 * forced date is applied directly. Without one, only notes due today or earlier are changed.
	 * They get route data from pack delivery basics, which is stored at once, or the next outscan
	 * delivery date. The rdnSet makes each linked packing note update once.
	 */
	public void updateClientDeliveryNotesForBatch(Batch batch,int presortNumber,Date specificDelDate) throws ServerArchipelException {
		Date today = new Date(System.currentTimeMillis());
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		
		// get all delivery notes for the current batch which have not been closed
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("batch", 1,
				Long.valueOf(batch.getID()),9);
		// The presort filter applies only when the residential note module is off or the batch is
		// not a presort batch.
		if (!hasRESIDENTDELNOTE || !batch.isPresortBatch()) //If in dossier RDN close whole batch on presort creation
			if (presortNumber > 0)
				sc.addCondition("presortNumber", 1, presortNumber,9);
		
		if (specificDelDate != null)
			sc.addCondition("deliveryDate", 2,
					specificDelDate,9);			
		
		sc.addCondition("closingDate", 13,
				null,9);
		ArrayList notes = pdClientDeliveryNote.getCollection(sc);
		Set<Long> rdnSet = new HashSet<Long>();

		if (notes!=null && notes.size() > 0) {
			Iterator it = notes.iterator();
			Date dateForCDNUpdate= null;
			while (it.hasNext()) {
				ClientDeliveryNote cdn = (ClientDeliveryNote)it.next(); 
				dateForCDNUpdate = null;
				if (specificDelDate == null 
						&& ABSUtil.compareSQLDates(cdn.getDeliveryDate(), today) <= 0) {
						if (pwbScanByRoute && pwbDelDateDetermination != 0) {
							pwbProcedures.computeRouteInfoUsingPackDeliveryBasics(batch, cdn.getClient(), true, cdn);	
							updateCDNAndRDNrouteInfoInDB(cdn, rdnSet, true, true);
						} else {
							// set delivery date to next possible date 
							Department department = new Department(pdClient.getClientDepartmentID(cdn.getClient().getID()));
							dateForCDNUpdate = pwbProcedures.getNextDeliveryDateAtOutscan(cdn.getCustomer(), batch, department);
						}
				} else if (specificDelDate != null) {
					dateForCDNUpdate = specificDelDate;
				}
				if (dateForCDNUpdate != null)
					updateDeliveryDateAndRouteInfoOnCDN(cdn.getID(), dateForCDNUpdate,
						cdn.getCustomer().getID(), cdn.getClient().getID(),
						cdn.getProcessBU().getID(), cdn.getPackingNote()!=null ? cdn.getPackingNote().getID() : -1,
						rdnSet, true, true
						,null);							

			}
		}

	}
	
	/**
	 * Builds a note stub from IDs before recalculating. A packing note ID of 0 or less means no
	 * packing note, so no residential note is updated. The delivery point is set only when given,
	 * otherwise it is looked up for the client.
	 */
	public ClientDeliveryNote updateDeliveryDateAndRouteInfoOnCDN(long cdnID,Date newDate,long customerID,long clientID,
			long processingBUID, long packingNoteID, Set rdnSet, boolean updateWhenNoPwbScanByRoute, boolean updateCDNinDB,
			DeliveryPoint deliveryPoint)
	throws ServerArchipelException {
		ClientDeliveryNote cdn = new ClientDeliveryNote(cdnID);
		cdn.setCustomer(new Customer(customerID));
		cdn.setClient(new Client(clientID));
		cdn.setProcessBU(new BusinessUnit(processingBUID));
		cdn.setPackingNote(packingNoteID>0 ? new PackingNote(packingNoteID) : null);
		if (deliveryPoint != null)
			cdn.setDeliveryPoint(deliveryPoint);
		return updateDeliveryDateAndRouteInfoOnCDN(cdn, newDate, rdnSet, updateWhenNoPwbScanByRoute, updateCDNinDB);
	}
	
	//recalculate route info
	public ClientDeliveryNote updateDeliveryDateAndRouteInfoOnCDN(ClientDeliveryNote cdn
		,Date newDate,Set rdnSet,boolean updateWhenNoPwbScanByRoute, boolean updateCDNinDB
		) throws ServerArchipelException {
		if (pwbScanByRoute) {
			cdn.setDeliveryDate(newDate);
			Route route = null;
			Integer stopNumber = null;
			RouteControl routeControl = null;
			Stop stop = null;

			DeliveryPoint delp = cdn.getDeliveryPoint() != null ? cdn.getDeliveryPoint() :
				pdClient.getClientDeliveryPoint(cdn.getClient().getID());													
			long departmentID = cdn.getClient().getDepartmentByTypeOfClient() != null ? 
					cdn.getClient().getDepartmentByTypeOfClient().getID() : 
						pdClient.getClientDepartmentID(cdn.getClient().getID());
			
			// The plant decides which route stops are eligible when searching for the next route
			// stop.
			long plantID =  hasINTERNALCALC ? 
					pdPlant.getPlantForBusinessUnit(cdn.getProcessBU().getID()) :
					session.getCurrentBusinessUnit().getPlant().getID();
			Customer cust = new Customer(cdn.getCustomer().getID());
			cust.setPwbDeliveryDays(pdCustomer.getAllDeliveryDays(cdn.getCustomer().getID(), 5));		
			
			if (cust.isDeliveredPWBOnDate(newDate)) {
				DeliverySchemeProcedures delSchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
				RouteStop rs = delSchemeProcedures.getNextRouteStopForCustomer(newDate
						,cdn.getCustomer().getID(),departmentID,5
						, false/*NO PWB EXTRA HANDLING*/, delp == null ? -1 : delp.getID()
						,plantID);
				// A route stop whose driving day differs from the new date's weekday is ignored,
				// leaving route and stop number null.
				if (rs != null && rs.getRoute().getDrivingDay().getID()
						== ABSUtil.getABSDayOfWeek(newDate)) {
					route = rs.getRoute();
					stopNumber = rs.getStopNumber();
				}

				if (pwbRouteControlCreation == 1 && route != null) {
					routeControl = pdRouteControl.getRouteControlForRouteAndDate(route.getID(), newDate);
					// A missing route control for the route and date is created on the fly, after
					// the route is loaded.
					if (routeControl == null) {
						pdRoute.loadInfo(route);
						routeControl = PackingNoteGenerator.createNewRouteControl(session, pdRouteControl, route, newDate,
								new Plant(plantID), 1, false);
					}
					// The delivery point is set on the note before determineStop, which receives
					// the note.
					cdn.setDeliveryPoint(delp);
					stop = deliveryService.determineStop(null, cdn, routeControl
							, false
							, rs); 
					if (stop == null || stop.getID() <= 0 
						|| stop.getStatus() == 1
						|| stop.getStatus() == 2) {
						//Route can not be determined because no route stop or stop has status scanning or completed
						routeControl = null;
						stop = null;
					}
					
				}
			}
 
			cdn.setRoute(route);
			// The stop's own number replaces the route stop number when a stop was found.
			if (stop != null)
				stopNumber = stop.getStopNumber();
			cdn.setStopNumber(stopNumber);
			cdn.setRouteControl(routeControl);
			cdn.setStop(stop);
		}
		else if (updateWhenNoPwbScanByRoute) {
			//PWBSCANBYROUTE is off: set the route info to null
			cdn.setDeliveryDate(newDate);
			cdn.setRoute(null);
			cdn.setStopNumber(null);
			cdn.setRouteControl(null);
			cdn.setStop(null);
		}

		updateCDNAndRDNrouteInfoInDB(cdn,rdnSet,updateWhenNoPwbScanByRoute, updateCDNinDB);

		return cdn;
	}

	/**
	 * Writes the note's date and route to its row when updateCDNinDB is set, with -1 for each
	 * missing part. A linked packing note then gets the same route info with route scanning on, or
	 * only a date sync otherwise. Each packing note is handled once per rdnSet; a null set updates
	 * it every time.
	 */
	public void updateCDNAndRDNrouteInfoInDB(ClientDeliveryNote cdn, Set rdnSet
		,boolean updateWhenNoPwbScanByRoute, boolean updateCDNinDB
		) throws ServerArchipelException {
		if (updateCDNinDB)
			pdClientDeliveryNote.updateDelDateAndRouteInfo(cdn.getID(), cdn.getDeliveryDate(),
					cdn.getRoute()==null ? -1 : cdn.getRoute().getID(),
					cdn.getStopNumber()==null ? -1 : (int)cdn.getStopNumber(),
					cdn.getRouteControl()==null ? -1 : cdn.getRouteControl().getID(),
							cdn.getStop()==null ? -1 : cdn.getStop().getID());
			
		//update RDN by packing note
		if (hasRESIDENTDELNOTE && cdn.getPackingNote() != null && 
				(rdnSet == null || 
				 !rdnSet.contains(cdn.getPackingNote().getID()))) {
			if (pwbScanByRoute) {
				pdPackingNote.updateDeliveryDateAndRouteInfo(cdn.getPackingNote().getID(),
						cdn.getDeliveryDate(), cdn.getStop()==null ? -1L : cdn.getStop().getID(),
						cdn.getStopNumber()==null ? -1L : (long)cdn.getStopNumber(),
						cdn.getRouteControl()==null ? -1L : cdn.getRouteControl().getID(),
						cdn.getRoute()==null ? -1 : cdn.getRoute().getID());	
			} else if (updateWhenNoPwbScanByRoute) {
				pdClientDeliveryNote.syncDeliveryDateWithResidentialDeliveryNote(
					cdn.getID(), cdn.getDeliveryDate());
			}
			if (rdnSet != null)
				rdnSet.add(cdn.getPackingNote().getID());
		}
	}
	
	
	/**
	 * Walks the lines in groups of adjacent equal IDs. At the start of each group it decides
	 * whether to re-date. That happens when a forced date differs from the group's date, or,
	 * without a forced date, when the date is today or earlier. It then bulk-updates the group's
	 * client delivery notes and packing note. Every line of a re-dated group receives the new date
	 * and route data.
	 */
	private void checkAndRecalculateCDNsForRDNGeneration(ProxyCallbackProgressListener proxyPL,
			ArrayList<ResidentialDeliveryNoteLine> lines, Batch batch,int presortNumber, Date specificDelDate) throws ServerArchipelException {
		if (lines == null || lines.size() == 0)
			return;
		
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		
		Iterator<ResidentialDeliveryNoteLine> it = lines.iterator();
		ResidentialDeliveryNoteLine rdnLine = null;
		Date today  = new Date(System.currentTimeMillis());
		// The -1 starting values, also used for a missing internal unit, make the first line
		// always start a group.
		long prevCustomerID = -1L; 
		long prevDistributionPointID = -1; 
		long prevDeliveryPointID = -1; 
		long prevProcessBUID = -1;
		long prevInternalBUID = -1; 
		boolean recalculated = false;
		Date recalculatedDate = null;
		ClientDeliveryNote dummyCDN = new ClientDeliveryNote();
		while (it.hasNext()) {
			rdnLine = (ResidentialDeliveryNoteLine)it.next();
			if (prevCustomerID != rdnLine.getCustomer().getID() ||					
					prevDistributionPointID != rdnLine.getDistributionPoint().getID() ||					
					prevDeliveryPointID != rdnLine.getDeliveryPoint().getID() ||	
					prevProcessBUID != rdnLine.getProcessBU().getID() ||
					prevInternalBUID != (rdnLine.getInternalBU()!=null ? rdnLine.getInternalBU().getID() : -1)) {
				recalculated = false;
				recalculatedDate = null;
				if ((specificDelDate != null 
						&& ABSUtil.compareSQLDates(rdnLine.getDeliveryDate(), specificDelDate) != 0) ||
				(ABSUtil.compareSQLDates(rdnLine.getDeliveryDate(), today) <= 0 
					&& specificDelDate == null)) {
					//update delivery date on packing note and CDNs
					recalculated = true;
					dummyCDN = null;
					if (proxyPL!=null)
						proxyPL.setMessage(res.getString("proxyPL_RecalculateDelDateCDN"));
					// Priority for the new date: the forced date, then route data from pack
					// delivery basics, then the next outscan delivery date.
					if (specificDelDate != null
							&& ABSUtil.compareSQLDates(rdnLine.getDeliveryDate(), specificDelDate) != 0)
						recalculatedDate = specificDelDate;
					else if (pwbScanByRoute && pwbDelDateDetermination != 0) {
						dummyCDN = new ClientDeliveryNote();
						dummyCDN.setCustomer(rdnLine.getCustomer());
						dummyCDN.setProcessBU(rdnLine.getProcessBU());
						pwbProcedures.computeRouteInfoUsingPackDeliveryBasics(batch, 
								rdnLine.getDepartment().getID(), 
								rdnLine.getDistributionPoint().getID(), 
								rdnLine.getDeliveryPoint().getID(), 
								true, 
								dummyCDN);
						recalculatedDate = dummyCDN.getDeliveryDate();			
					} else {
						recalculatedDate = pwbProcedures.getNextDeliveryDateAtOutscan(
								rdnLine.getCustomer(), 
								batch, 
								rdnLine.getDepartment()); 
					}
					// When no route data was computed, a stub note is routed for the new date
					// without any write, because the bulk update below stores the result.
					if (dummyCDN == null)
						dummyCDN = updateDeliveryDateAndRouteInfoOnCDN(-1, recalculatedDate, 
								rdnLine.getCustomer().getID(), -1, 
								rdnLine.getProcessBU().getID(), -1, 
								null, false /*will be committed in sql update*/, false/*updating here in sql update*/
								,rdnLine.getDeliveryPoint());
						
					pdClientDeliveryNote.setDeliveryDateAndRouteInfoForClientDeliveryNotes(recalculatedDate, 
							dummyCDN.getRoute()==null ? -1 : dummyCDN.getRoute().getID(),
							dummyCDN.getStopNumber()==null ? -1 : (int)dummyCDN.getStopNumber(),
							dummyCDN.getRouteControl()==null ? -1 : dummyCDN.getRouteControl().getID(),
							dummyCDN.getStop()==null ? -1 : dummyCDN.getStop().getID(),
							batch.getID(),
							rdnLine.getCustomer().getID(),
							rdnLine.getDistributionPoint().getID(),
							rdnLine.getDeliveryPoint().getID(),
							rdnLine.getProcessBU().getID(),
							rdnLine.getInternalBU()!=null?rdnLine.getInternalBU().getID():-1,
							presortNumber);
					if (hasRESIDENTDELNOTE && rdnLine.getPackingNote() != null) {
						pdPackingNote.updateDeliveryDateAndRouteInfo(rdnLine.getPackingNote().getID(), 
								recalculatedDate, 
								dummyCDN.getStop()==null ? -1L : dummyCDN.getStop().getID(), 
								dummyCDN.getStopNumber()==null ? -1L : (long)dummyCDN.getStopNumber(),
						        dummyCDN.getRouteControl()==null ? -1L : dummyCDN.getRouteControl().getID(), 
						        dummyCDN.getRoute()==null ? -1L : dummyCDN.getRoute().getID());
					}
				}
				prevCustomerID = rdnLine.getCustomer().getID();					
				prevDistributionPointID = rdnLine.getDistributionPoint().getID();					
				prevDeliveryPointID = rdnLine.getDeliveryPoint().getID();				
				prevProcessBUID = rdnLine.getProcessBU().getID();
				prevInternalBUID = rdnLine.getInternalBU()!=null ? rdnLine.getInternalBU().getID() : -1;
			}
			// Lines of a group that needed no re-dating keep their own date and route.
			if (recalculated) {
				rdnLine.setDeliveryDate(recalculatedDate);
				rdnLine.setRoute(dummyCDN.getRoute());
				rdnLine.setStopNumber(dummyCDN.getStopNumber());
				rdnLine.setRouteControl(dummyCDN.getRouteControl());
				rdnLine.setStop(dummyCDN.getStop());
			}				
			if (proxyPL!=null)
				proxyPL.incrementSubUnitsBar();
		}		
	}
	
	/**
	 * Turns the client's special residential scans into counted-out quantities on lines of origin
	 * 8. A scan with a product list entry either adds 1 to the matching line or creates a line
	 * with quantity 1, and is then linked to that line. Scans without a product list entry are
	 * skipped. For example, three scans of the same product, size and finish give one line with
	 * quantity 3. The note's line list must be set beforehand.
	 */
	private void processSpecialScans(ClientDeliveryNote cdn) throws ServerArchipelException {
		List<ResidentialItemScan> specialScansList = pdResidentialItemScan.getSpecialResidentialScansForClientBU(cdn.getProcessBU().getID(), 
				cdn.getClient().getID());
		for(ResidentialItemScan specialScan : specialScansList) {
			ProductListPerCustomer plpc = pdProductListPerCustomer.getPLPCForSpecialScanProduct(cdn.getCustomer().getID(), 
					specialScan.getProduct().getID());
			if (plpc != null) {
				//get Client Delivery Note Line
				ClientDeliveryNoteLine cdnl = getClientDeliveryNoteLineSpecialScan(cdn, plpc);
				if (cdnl == null) {
					cdnl = createNewCNDLForSpecialScans(cdn, plpc);
				} else {
					cdnl.setQtyCountedOut(cdnl.getQtyCountedOut() + 1);
					pdClientDeliveryNoteLine.store(cdnl);
					POUpdateInfo poui = pdClientDeliveryNoteLine.getPOUpdateInfo(cdnl.getID());
					if (poui != null) {
						cdnl.setTimestamp(poui.getTimestamp());
						cdnl.setSystemUserID(poui.getSystemUserID());
					}
				}
				//Change inscan cdn id to cdn no.
				pdResidentialItemScan.linkResidentialItemScanTOClientDeliveryNoteLine(cdnl.getID(), cdn.getNoteNumber(), specialScan.getID());
			}
		}

	}
	
	/**
	 * The new line is added to the note's list before it is created, so later scans in the same
	 * loop find it and increase it.
	 */
	private ClientDeliveryNoteLine createNewCNDLForSpecialScans(ClientDeliveryNote cdn, ProductListPerCustomer plpc) throws ServerArchipelException {
		ClientDeliveryNoteLine cdnl = buildClientDeliveryNoteLine(cdn, plpc);
		cdn.addClientDeliveryNoteLine(cdnl);
		cdnl.setID(pdClientDeliveryNoteLine.create(cdnl));
		POUpdateInfo poui = pdClientDeliveryNoteLine.getPOUpdateInfo(cdnl.getID());
		if (poui != null) {
			cdnl.setTimestamp(poui.getTimestamp());
			cdnl.setSystemUserID(poui.getSystemUserID());
		}
		
		return cdnl;
	}

	/**
	 * Builds an unsaved line of origin 8 with one piece counted out; its invoice unit is the one
	 * the customer's activities define for the product and the current business unit.
	 */
	protected ClientDeliveryNoteLine buildClientDeliveryNoteLine(ClientDeliveryNote cdn,ProductListPerCustomer plpc) throws ServerArchipelException {
		ClientDeliveryNoteLine cdnl = new ClientDeliveryNoteLine();
		cdnl.setClientDeliveryNote(cdn);
		cdnl.setProduct(plpc.getProduct());
		cdnl.setSizeDefinition(plpc.getSizeDefinition());
		cdnl.setFinishingMethod(plpc.getFinishingMethod());
		cdnl.setOrigin(8);
	
		cdnl.setQtyCountedOut(1);
		
		long buID = pdCustomerActivities.getInvoiceBUForCustProduct(cdn.getCustomer().getID(), plpc.getProduct().getID(), 
				session.getCurrentBusinessUnit().getID());
		cdnl.setInvoiceBusinessUnit(new BusinessUnit(buID));
		
		return cdnl;
	}
	
	/**
	 * Returns the first origin 8 line with the same product, size and finishing method IDs, or
	 * null when none matches; the note's line list must not be null.
	 */
	protected ClientDeliveryNoteLine getClientDeliveryNoteLineSpecialScan(ClientDeliveryNote cdn ,ProductListPerCustomer plpc) {	
		ClientDeliveryNoteLine foundCdnl = null;	
		
		ArrayList<ClientDeliveryNoteLine> lines = cdn.getClientDeliveryNoteLines();	
		for (ClientDeliveryNoteLine cdnl : lines) {			
			if (cdnl.getOrigin() == 8 &&	
					cdnl.getProduct().getID() == plpc.getProduct().getID() &&			
					cdnl.getSizeDefinition().getID() == plpc.getSizeDefinition().getID() && 
					cdnl.getFinishingMethod().getID() == plpc.getFinishingMethod().getID()) {
				foundCdnl = cdnl;	
				break;	
			}		
		}	
		
		return foundCdnl;	
	}
}
