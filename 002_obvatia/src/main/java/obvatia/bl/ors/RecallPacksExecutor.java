/*
 * Recalls a list of OR packs. Each pack is cancelled with a reason code and an employee, and its
 * result is reported through a progress listener tied to the caller's callback. When packing notes
 * are requested, the packs with status code "40" are grouped first by distribution point. Each
 * group is split by the customer product list's straight-even-exchange flag, and each part becomes
 * its own packing note. Lines and content rows are written, and the notes are collected in
 * packNotes, which recallPacks returns. Callers must call initialize, and the sterilization-run
 * setters when relevant, before recallPacks; a cancelled process rolls the transaction back and
 * returns null.
 */
package obvatia.bl.ors;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CustomerService;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.ors.IPDCart;
import obvatia.dal.ors.IPDSterilizationRun;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.product.IPDPlantProductSettings;
import obvatia.dal.product.IPDProduct;
import obvatia.dto.ors.DTOORPackStatusControlPacks;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring build a new instance for each lookup, so the per-call state in the
 * fields below is not shared between recalls.
 */
@Service
@Scope(value="prototype")
public class RecallPacksExecutor implements MethodObject
{

    //Fields
    private ABSResourceBundle res;
    private Session session;
    private CustomerService customerService;
    private HelperService helperService;

    //Parameters
    private CallbackObject co;
    /**
     * Holds DTOORPackStatusControlPacks items, which every loop below casts to.
     */
    private ArrayList packs;
    private Employee employee;
    private ReasonCode reasonCode;
    private boolean createPackingNotes;
    private boolean freeOfCharge;
    /**
     * Collects each packing note created during this run and is created on first use. It stays
     * null when no note is made, for example when createPackingNotes is false or no pack has
     * status code "40".
     */
    private ArrayList packNotes;
    
    //AppServer classes
    private IPDPackingNote pdPackingNote;
    private IPDUniqueORPack pdUniqueOrPack;
    private IPDProduct pdProduct;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDStandardDelivery pdStandardDelivery;
    private IPDWorkstation pdWorkstation;
    private IPDTransportArticle pdTransportArticle;
    private IPDRouteControl pdRouteControl;
    private IPDStop pdStop;
    private IPDStatus pdStatus;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDCustomer pdCustomer;
    private IPDDepartment pdDepartment;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDPlantProductSettings pdPlantProductSettings;
    private IPDSterilizationRun pdSterilizationRun;
    private IPDCart pdCart;	
    
    /**
     * Created at the start of each recallPacks call and used by createPackingNote for its
     * messages, so createPackingNote relies on recallPacks having set it.
     */
    private ProxyCallbackProgressListener proxyPL;

	/**
	 * When true, recallPacks also updates sterilizationRun and its carts after cancelling the
	 * packs, so sterilizationRun must be set first.
	 */
	private boolean isRecallSterilizationRun;
    private SterilizationRun sterilizationRun;


	/**
	 * The session is read when the instance is constructed, so notes and workstation lookups use
	 * the session that was current at that moment.
	 */
	public RecallPacksExecutor()
    {
        this.res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
        this.session = AppServer.getCurrentSession();
    }

	/**
	 * Only the callback, packs, employee, reason code and the two note flags are stored, and
	 * recallPacks reads all of them.
	 */
	public void initialize(CallbackObject co, ArrayList packs, 
                           Employee employee, ReasonCode reasonCode, 
                           boolean createPackingNotes, 
                           boolean freeOfCharge, boolean printPackingNotes,
			               boolean printRecallReport, boolean pageBreak)
    {
		this.co = co;
		this.packs = packs;
		this.employee = employee;
		this.reasonCode = reasonCode;
		this.createPackingNotes = createPackingNotes;
		this.freeOfCharge = freeOfCharge;
	}
    /**
     * Runs in two phases: optional packing-note creation per distribution point, then one
     * cancelPack call per pack. Both phases stop early if the user cancels the process, and the
     * finally block closes the progress process on every path.
     */
    public ArrayList recallPacks() throws ServerArchipelException 
    {
        SelectionCriteria sc = null;
        proxyPL = new ProxyCallbackProgressListener(co);
        try
        {
            proxyPL.startProcess();
            proxyPL.setMessage(res.getString("msgProcessStarted"));
            // Each distinct distribution point that has at least one pack with status code "40" is
            // collected here. A HashSet keyed on freshly built DistributionPoint objects removes
            // duplicates by DistributionPoint equality.
            if (this.createPackingNotes)
            {
                HashSet distrPoints = new HashSet();
                Iterator it = packs.iterator();
                DTOORPackStatusControlPacks pack = null;
                while (it.hasNext())
                {
                    pack = (DTOORPackStatusControlPacks)it.next();
                    if (pack.getStatusCode().equals("40") && !distrPoints.contains(new DistributionPoint(pack.getDistributionPointID())))
                    {
                        distrPoints.add(new DistributionPoint(pack.getDistributionPointID()));
                    }
                }
                // One unit is counted per pack cancellation and two per distribution point, one
                // for each of its two notes. For example, 3 points and 10 packs give 3*2+10 = 16
                // units.
                proxyPL.setNoOfUnitsBar(distrPoints.size()*2+packs.size());
                it = distrPoints.iterator();
                DistributionPoint distributionPoint = null;
                // The point, its department and its customer are loaded before use, because the
                // steps below navigate from the point to the customer ID.
                while (it.hasNext() && !proxyPL.isProcessCancelled())
                {
                    distributionPoint = (DistributionPoint)it.next();
                    this.pdDistributionPoint.load(distributionPoint);
                    this.pdDepartment.load(distributionPoint.getDepartment());
                    this.pdCustomer.load(distributionPoint.getDepartment().getCustomer());
                    //get all packs for distr
                    ArrayList packsPerDistributionPoint = new ArrayList();
                    Iterator it2 = packs.iterator();
                    while (it2.hasNext())
                    {
                        pack = (DTOORPackStatusControlPacks) it2.next();
                        // Only packs with status code "40" at this point are noted; other packs
                        // are still cancelled in the second phase.
                        if (pack.getDistributionPointID()==distributionPoint.getID() && pack.getStatusCode().equals("40"))
                        {
                            packsPerDistributionPoint.add(pack);
                        }
                    }
                    //fill rowsSERYes and rowsSERNo lists
                    DTOORPackStatusControlPacks dto = null;
                    ProductListPerCustomer plpc = null;
                    ArrayList rowsSERYes = new ArrayList();
                    ArrayList rowsSERNo = new ArrayList();
                    Date currentDate = new Date(System.currentTimeMillis());
                    // The next delivery date on or after today is used both for the product list
                    // lookup and as the date of every note for this point.
                    Date deliveryDate = customerService.getNextDeliveryDateForCustomer(distributionPoint.getDepartment().getCustomer().getID(), currentDate);
                    Iterator it3 = packsPerDistributionPoint.iterator();
                    while (it3.hasNext())
                    {
                        dto = (DTOORPackStatusControlPacks)it3.next();
                        plpc = this.pdProductListPerCustomer.getProductListPerCustomer(deliveryDate, 
                                                                                       dto.getCustomerID(), 
                                                                                       dto.getProductID(), 
                                                                                       dto.getSizeDefinitionID(), 
                                                                                       dto.getFinishingMethodID());
                        // Packs are split by the customer product list entry for that date,
                        // product, size and finishing method. Straight-even-exchange packs and the
                        // rest go into separate notes.
                        if (plpc.isStraightEvenExchange())
                        {
                            rowsSERYes.add(dto);
                        }
                        else
                        {
                            rowsSERNo.add(dto);
                        }
                    }
                    //create packing note
                    createPackingNote(distributionPoint, rowsSERYes, deliveryDate, true, null);
                    proxyPL.incrementBar();
                    createPackingNote(distributionPoint, rowsSERNo, deliveryDate, false, null);
                    proxyPL.incrementBar();
                }
            }
            int result=0;
            Iterator it = packs.iterator();
            DTOORPackStatusControlPacks pack = null;
            while (it.hasNext() && !proxyPL.isProcessCancelled())
            {
                pack = (DTOORPackStatusControlPacks)it.next();
                // The trailing 1 and the charge number are passed unchanged for every pack. The
                // integer result selects the message shown by showMessage.
                result = this.pdUniqueOrPack.cancelPack(pack.getID(), reasonCode.getID(), employee.getID(), pack.getChargeNumber(),1);
                showMessage(proxyPL, result, pack.getPrimaryID());
                proxyPL.incrementBar();
            }
			// This runs after the cancellation loop and before the cancel check, so it also runs
			// when the user has cancelled.
			if( isRecallSterilizationRun ){
				this.pdSterilizationRun.updateSterilizationRunForRecallPacks(sterilizationRun);
				this.pdCart.updateCartToAvailable(sterilizationRun.getID());
			}
            // On cancellation, the transaction is rolled back and null is returned instead of the
            // notes created so far.
            if (proxyPL.isProcessCancelled())
            {
                Transaction.rollback();
                proxyPL.setMessage(res.getString("msgProcessCancelled"));
                return null;
            }
            else
            {
                return packNotes;
            }
        }
        catch(ProcessCancelledException ex)
        {
            ExceptionHandlerServer.handle(ex);
            return null;
        }
        finally
        {
            // This runs on every exit, including the cancelled and exception paths, so the
            // finished message always follows the final status message.
            proxyPL.endProcess(this.session);
            proxyPL.setMessage(res.getString("msgProcessFinished"));
        }
    }

    /**
     * Result codes 0 to 4 each map to a resource message prefixed with the pack's primary ID; any
     * other code shows nothing.
     */
    private void showMessage(ProxyCallbackProgressListener proxyPL, int result, String primaryID)
    {
        switch (result)
        {
            case 0: 
                proxyPL.setMessage(primaryID + " " + res.getString("msgCancelResult0"));
                break;
            case 1:
                proxyPL.setMessage(primaryID + " " + res.getString("msgCancelResult1"));
                break;
            case 2:
                proxyPL.setMessage(primaryID + " " + res.getString("msgCancelResult2"));
                break;
            case 3:
                proxyPL.setMessage(primaryID + " " + res.getString("msgCancelResult3"));
                break;
            case 4:
                proxyPL.setMessage(primaryID + " " + res.getString("msgCancelResult4"));
                break;
        }
    }

    /**
     * Builds, persists and records one packing note for the given packs, or fans out into one note
     * per process business unit when bu is null and the packs span several. Returns null on the
     * fan-out path and for an empty list.
     */
    private PackingNote createPackingNote(DistributionPoint distributionPoint, ArrayList packList, Date deliveryDate, boolean straightEvenReturn, BusinessUnit bu) throws ServerArchipelException
    {
        if (packList==null || packList.size()==0)
            return null;
        PackingNote pn = new PackingNote();
        pn.setNoteNumber(0L);
        pn.setDistributionPoint(distributionPoint);
        DeliverySchemeProcedures deliverySchemesProcedures = (DeliverySchemeProcedures) Main.getBean(DeliverySchemeProcedures.class);
        DTOORPackStatusControlPacks dto = null;
        long plantDepartmentID = -1;
        // With bu given, as in the recursive call, the plant department comes from the last pack
        // in the list.
        if (bu != null)
        {
            pn.setProcessBU(bu);
            plantDepartmentID = ((DTOORPackStatusControlPacks)packList.get(packList.size()-1)).getPlantDepartmentID();
        }
        else            
        {
            // Packs are grouped by the process business unit of their product for this customer.
            // The loop also leaves plantDepartmentID at the last pack's value, matching the bu
            // branch.
            HashMap BUs = new HashMap();
            Iterator it = packList.iterator();
            while (it.hasNext())
            {
                dto = (DTOORPackStatusControlPacks)it.next();
                plantDepartmentID = dto.getPlantDepartmentID();
                BusinessUnit currentBU = this.pdProduct.getProcessBusinessUnit(distributionPoint.getDepartment().getCustomer().getID(), dto.getProductID());
                if (!BUs.containsKey(currentBU))
                {
                    BUs.put(currentBU, new ArrayList());
                }
                ((ArrayList)BUs.get(currentBU)).add(dto);
            }
            // Exactly one unit means this note carries it directly. With several, each group is
            // recursed with its unit as bu, and those calls add their notes to packNotes.
            if (BUs.size() == 1)
            {
                it = BUs.keySet().iterator();
                if (it.hasNext())
                    pn.setProcessBU((BusinessUnit)it.next());
            }
            else if (BUs.size() > 1)
            {
                // one packing note per process business unit
                it = BUs.keySet().iterator();
                while (it.hasNext())
                {
                    BusinessUnit processBU = (BusinessUnit)it.next();
                    createPackingNote(distributionPoint, (ArrayList)BUs.get(processBU), deliveryDate, straightEvenReturn, processBU);
                }
                return null;
            }
        }
        // Invoice and internal-processing business units are taken from the first pack's product
        // only, so all lines share them.
        dto = (DTOORPackStatusControlPacks)packList.get(0);
        pn.setInvoiceBU(this.pdProduct.getInvoiceBusinessUnit(pn.getDistributionPoint().getDepartment().getCustomer().getID(), dto.getProductID()));
        pn.setInternalProcessingBU(this.pdProduct.getInternalProcessingBusinessUnitForProduct(pn.getProcessBU().getID(), pn.getDistributionPoint().getDepartment().getCustomer().getID(), dto.getProductID()));
        pn.setDeliveryDate(deliveryDate);
        pn.setProductionDate(new Date(System.currentTimeMillis()));
        pn.setOriginalDate(pn.getDeliveryDate());
        pn.setDeliveryPoint(distributionPoint.getDeliveryPoint());
        // The distribution point remark is copied only while its end date is after the delivery
        // date; otherwise the remark is an empty string.
        if (ABSUtil.compareSQLDates(distributionPoint.getPackRemarkEndDate(),deliveryDate)>0 )//packRemarkEndDate is bigger
        {
            pn.setRemark(distributionPoint.getRemarkOnPackingNote());
        }
        else
        {
            pn.setRemark("");
        }
        //Setting of StandardDelivery
        StandardDelivery sd = null;
        // A value of -1 means the distribution point has no standard delivery, and sd then stays
        // null.
        long sdID = this.pdStandardDelivery.getDeliveryStandardForDistributionPoint(distributionPoint.getID());
        if (sdID != -1)
        {
            sd = new StandardDelivery(sdID);
            this.pdStandardDelivery.load(sd);
        }
        // Plant department is chosen in this order: the pack's, if positive; then the standard
        // delivery's; then the workstation's; then the first plant department of the current
        // business unit's plant. If every source is empty, none is set.
        if (plantDepartmentID > 0)
        {
            pn.setPlantDepartment(new PlantDepartment(plantDepartmentID));
        }
        else if (sdID!=-1 && sd.getPlantDepartment() != null)
        {
            pn.setPlantDepartment(sd.getPlantDepartment());
        }
        else
        {
            Workstation w = session.getWorkstation();
            this.pdWorkstation.load(w);
            if (w.getPlantDepartment() != null)
            {
                pn.setPlantDepartment(w.getPlantDepartment());
            }
            else
            {
                if (session.getCurrentBusinessUnit() != null && session.getCurrentBusinessUnit().getPlant() != null)
                {
                    try
                    {
                        // A failure in this lookup is handed to the exception handler without
                        // setting a plant department.
                        long plantDeptID = this.helperService.getFirstID("PLANTDEPARTMENT", "PLANTDEPARTMENT_ID", "PLANT_ID", Long.valueOf(session.getCurrentBusinessUnit().getPlant().getID()));
                        pn.setPlantDepartment(new PlantDepartment(plantDeptID));
                    }
                    catch (Exception e)
                    {
                        ExceptionHandlerServer.handle(e);
                    }
                }
            }
        }

        // The transport article comes from the standard delivery when there is one, else from the
        // default transport article.
        if (sd!=null)
            pn.setTransportArticle(sd.getTransportArticle());
       else
            pn.setTransportArticle((TransportArticle)this.pdTransportArticle.getDefaultTransportArticle());

        // Route and route control are looked up for the delivery date. The route control is only
        // fetched when a route stop gave a route.
        RouteStop routeStop = deliverySchemesProcedures.getRouteStopForCustomer(deliveryDate, distributionPoint.getDepartment().getCustomer().getID(), pn.getDeliveryPoint().getID());
        if (routeStop!=null)
            pn.setRoute(routeStop.getRoute());
        if (pn.getRoute() != null)
        {
            RouteControl rc = this.pdRouteControl.getRouteControlForRouteAndDate(pn.getRoute().getID(), deliveryDate);
            pn.setRouteControl(rc);
        }
        // The stop is looked up by the note's customer for the same delivery date.
        Stop stop = this.pdStop.getStopForCustomerForDate(pn.getCustomer().getID(), deliveryDate);
        pn.setStop(stop);
        pn.setOrigin(1);
        // The note's status is resolved from the type "PN" and code "10" in the session locale,
        // then loaded in full.
        long statusPackingNote = AppServer.getInstance().getStatusID("PN", "10", session.getLocale());
        Status status = new Status(statusPackingNote);
        this.pdStatus.load(status);
        pn.setStatus(status);
        pn.setEmployee(employee);
        // The recall reason doubles as the free-of-charge reason only when freeOfCharge was
        // requested.
        if (freeOfCharge)
            pn.setFreeOfChargeReason(reasonCode);
        else
            pn.setFreeOfChargeReason(null);
        pn.setSequenceNumber((byte) 1);
        pn.setReferenceNumber(((DTOORPackStatusControlPacks)packList.get(0)).getChargeNumber());
        pn.setStraightEvenReturn(straightEvenReturn);
        //set referenceNumber to empty if the chargeNumber is different
        for(int i=0;i<(packList.size()-1);i++)
        {
            // The first pack's charge number is kept only if every adjacent pair has equal,
            // non-null charge numbers. Charges A, A, B clear it at the second pair. A single-pack
            // list skips the loop and keeps its charge number even if it is null.
            if (((DTOORPackStatusControlPacks)packList.get(i)).getChargeNumber()==null || 
                ((DTOORPackStatusControlPacks)packList.get(i+1)).getChargeNumber()==null || 
                !((DTOORPackStatusControlPacks)packList.get(i)).getChargeNumber().equals(((DTOORPackStatusControlPacks)packList.get(i+1)).getChargeNumber() )
                )
            {
                pn.setReferenceNumber("");
                break;
            }
        }
        // Year and week are derived from the delivery date, not from today's date.
        pn.setYear(ABSUtil.getYearNumber(deliveryDate));
        pn.setWeek(ABSUtil.getWeekNumber(deliveryDate));
        pn.setInvoiceHeaderShortCut(null);
        //create new packing note lines
        createPackingNoteLines(pn, packList, sd);
        // Lines are built and attached to pn before it is passed to create. The message below
        // reads the note number after this call.
        this.pdPackingNote.create(pn);
        // update packing note contents
		{
			PackingNoteLine pnl = null;
			// For each line, the pack contents are fetched and applied as an upsert. Each row is
			// updated, and inserted only when the update matched no row.
			Iterator it2 = pn.getAllPackingNoteLines().iterator();
			try {
				while (it2.hasNext()) {
					pnl = (PackingNoteLine) it2.next();
					// Any failure in this loop is handed to the exception handler, and the note is
					// still added to packNotes afterwards.
					ArrayList<RecallPNLCBean> contentLines = this.pdPackingNote.getPackContentsForCreatePackingNote(pnl);
					for( RecallPNLCBean line : contentLines ){
						int affectedLines = this.pdPackingNote.updatePackContentsForCreatePackingNote(line);
						if (affectedLines == 0) {
							this.pdPackingNote.insertPackContentsForCreatePackingNote(line);
						}
					}
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
        // Notes from recursive calls and from both exchange flags all end up in this one list.
        if (this.packNotes == null)
            this.packNotes = new ArrayList();
        this.packNotes.add(pn);
        this.proxyPL.setMessage(res.getString("msgCreatePackingNote") + " " + pn.getNoteNumber());
        return pn;
    }

    /**
     * Builds one line per distinct product and size definition in packList. Each line's variation
     * and to-be-delivered amounts equal its pack count. For example, product P with sizes S1, S1,
     * S2 gives an S1 line of 2 and an S2 line of 1.
     */
    private void createPackingNoteLines(PackingNote pn, ArrayList packList, StandardDelivery sd) throws ServerArchipelException
    {
        DTOORPackStatusControlPacks dto = null;
        // Loaded products are collected in a HashSet, so each product is processed once as judged
        // by Product equality.
        HashSet productsPerDistrPoint = new HashSet();
        PackingNoteLine pnl = null;
        ProductListPerCustomer plpc = null;
        SelectionCriteria sc = null;
        try
        {
            Iterator it = packList.iterator();
            while (it.hasNext())
            {
                dto = (DTOORPackStatusControlPacks) it.next();
                Product product = new Product(dto.getProductID());
                this.pdProduct.load(product);
                productsPerDistrPoint.add(product);
            }
            // For each product, packList is scanned again and its packs are grouped by size
            // definition ID in packingNoteLinesPerProduct.
            it = productsPerDistrPoint.iterator();
            while (it.hasNext())
            {
                Product product = (Product) it.next();
                HashMap packingNoteLinesPerProduct = new HashMap();
                Iterator it2 = packList.iterator();
                while (it2.hasNext())
                {
                    dto = (DTOORPackStatusControlPacks)it2.next();
                    // Only the packs of the current product are considered in this pass.
                    if (dto.getProductID() == product.getID())
                    {
                        // The first pack of a size creates the line with a variation amount of 1.
                        // Later packs of that size only increment it, in the else branch.
                        if (! packingNoteLinesPerProduct.containsKey(dto.getSizeDefinitionID()))
                        {
                            pnl = new PackingNoteLine();
                            pnl.setPackingNote(pn);
                            pnl.setProduct(product);
                            // The process business unit is loaded so its plant is available for
                            // the plant product settings query.
                            this.pdBusinessUnit.load(pn.getProcessBU());
                            sc = new SelectionCriteria();
                            sc.addCondition("product",1,Long.valueOf(product.getID()),9);
                            ArrayList ppss = this.pdPlantProductSettings.getAllProductsForPlant(pn.getProcessBU().getPlant().getID(),sc);
                            // The plant-specific packing sequence is used only when exactly one
                            // setting matches and it has a sequence; otherwise the product's own
                            // sequence is used.
                            if (ppss==null || ppss.size()!=1 || ((PlantProductSettings)ppss.get(0)).getPackingSequence()==null)
                            {
                                pnl.setPackingSequence(product.getPackingSequence());
                            }
                            else
                            {
                                pnl.setPackingSequence(((PlantProductSettings)ppss.get(0)).getPackingSequence());
                            }
                            pnl.setSizeDefinition(new SizeDefinition(dto.getSizeDefinitionID()));
                            // The product list entry for this product and line supplies the
                            // finishing method, the custom code and description, and any specific
                            // put-up type.
                            plpc = this.pdProductListPerCustomer.retrievePLPCForCreatePNL(product, pnl);
                            pnl.setFinishingMethod(plpc.getFinishingMethod());
                            pnl.setStandardAmount(0);
                            pnl.setVariationAmount(1);
                            pnl.setDeliveredAmount(0);
                            // This is set from the variation amount and kept in step with later
                            // increments. A line built from 3 packs has 3 to be delivered.
                            pnl.setToBeDeliveredAmount(pnl.getVariationAmount());
                            pnl.setDeliveredCogQty(0);
                            pnl.setPrice(null);
                            pnl.setPriceCOG(null);
                            this.pdProductListPerCustomer.retrieveStandardDeliveryForCreatePNL(pnl, product, pn, sd);
                            pnl.setCustomCode(plpc.getCustomCode());
                            pnl.setCustomDesc(plpc.getCustomDescription());
                            pnl.setOrigin(1);
                            // A specific put-up type of 0 means none is set, so the product's
                            // default is used.
                            if (plpc.getSpecificPutUpType() != 0)
                                pnl.setPutUpType(plpc.getSpecificPutUpType());
                            else
                                pnl.setPutUpType(product.getPutUpType());
                            // The map is keyed by size definition ID. Lines are added to the note
                            // only after all packs are counted, so the final amounts are in place
                            // first.
                            packingNoteLinesPerProduct.put(dto.getSizeDefinitionID(), pnl);
                        }
                        else
                        {
                            ((PackingNoteLine)packingNoteLinesPerProduct.get(dto.getSizeDefinitionID())).setVariationAmount(((PackingNoteLine)packingNoteLinesPerProduct.get(dto.getSizeDefinitionID())).getVariationAmount()+1);
                            ((PackingNoteLine)packingNoteLinesPerProduct.get(dto.getSizeDefinitionID())).setToBeDeliveredAmount(((PackingNoteLine)packingNoteLinesPerProduct.get(dto.getSizeDefinitionID())).getVariationAmount());
                        }
                    }
                }
                Iterator it3 = packingNoteLinesPerProduct.keySet().iterator();
                Long code;
              while (it3.hasNext())
              {
                  // Keys are read back as Long, which matches the boxed size definition IDs used
                  // as keys above.
                  code = (Long)it3.next();
                  pnl = (PackingNoteLine)packingNoteLinesPerProduct.get(code);
                  // Each line is flagged 'I' before it is attached to the note.
                  pnl.setDbFlag('I');
                  pn.addPackingNoteLine(pnl);
              }
            }
        }
        catch(Exception ex)
        {
            // Any failure while building lines is handled here and rethrown, so no note is
            // created with only the lines added so far.
            ExceptionHandlerServer.handle(ex);
        }
    }

	/**
	 * Must be set before recallPacks for the sterilization-run update to run.
	 */
	public void setIsRecallSterilizationRun( boolean isRecallSterilizationRun ) {
		this.isRecallSterilizationRun = isRecallSterilizationRun;
	}

	public boolean isIsRecallSterilizationRun() {
		return this.isRecallSterilizationRun;
	}

	/**
	 * Required when the recall flag is true, because recallPacks reads this run's ID for the cart
	 * update.
	 */
	public void setSterilizationRun( SterilizationRun sr ) {
		this.sterilizationRun = sr;
	}
	
	public SterilizationRun getSterilizationRun() {
		return this.sterilizationRun;
	}

}
