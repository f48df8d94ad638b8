package obvatia.bl.applicationaccess;

import obvatia.bl.GenericManager;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Timestamp;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Manager that writes the fixed list of predefined reports per application, with a Dutch, English
 * and German description for each, plus extra entries that only apply to some companies. It is
 * proxied through the target class and runs its work in the transactional wrapper of the data
 * layer.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ApplicationAccessMgr extends GenericManager implements IApplicationAccessMgr
{
    /**
     * Data access for application server data; only used here to find the system user that owns
     * the stored rows.
     */
    private transient IPDApplicationServer pdApplicationServer;
    
    /**
     * Stores the fixed predefined report information, plus extra entries
     * for some company codes.
     */
    @AbsTransactional(doCommit = true) 
    public void storeFixedInfoPredefinedReport() throws ServerArchipelException
    {        
        // Placeholder owner ID; it is replaced before the first store call and is never written as
        // -1.
        long systemUserID = -1;
        
        /* Groups of five: application, report, Dutch, English and German description */
        String[] fixedInfo = { "Batch", "BatchSortList", "Sorteerlijst", "Batch sort list", "Lot sortier liste",
                "Batch", "ClientDeliveryNote", "Wasbon", "Client delivery note", "Bewohner Lieferschein",
                "Batch", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "Batch", "Invoice", "Faktuur", "Invoice", "Rechnung",
                "BatchDeliveryNote", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "BatchDeliveryNote", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber",
                "BulkDeliveryNote", "ConsignmentNote", "Uitleveringsoverzicht", "Consignment note", "Sammel Lieferschein",
                "BulkDeliveryNote", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "BoxLabel", "DeliveryNote", "\u0092Doos Label", "Box Label", "Packung Label",
                "BundleSortScan", "UniqueBundleSticker", "Bundel sticker", "Bundle Sticker", "Bündel Etikett",
                "ComplenenessCheckScansAndCounts", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber",
                "ComplenenessCheckScansAndCounts", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "ComplenenessCheckScansAndCounts", "ContainerSticker", "Container stickers", "Container stickers", "Container Kleber",
                "ConfirmSterilization", "Sterilization", "Sterilisatie", "Sterilization", "Sterivorgang",
                "ConsolidatedInvoices", "Appendixes", "Bijlages", "Appendixes", "Anlagen",
                "ConsolidatedInvoices", "AppendixAcceptGiro_CH", "Acceptgiro", "Acceptgiro", "Zahlschein",
                "ConsolidatedInvoices", "ConsolidatedInvoice", "Verzamelfaktuur", "Consolidated invoice", "Sammel Rechnung",
                "ConsolidatedInvoices", "Invoice", "Faktuur", "Invoice", "Rechnung",
                "ConsolidatedInvoices", "InvoiceCoverPage", "Factuur Voorblad", "Invoice Cover Page", "Rechnung Deckblatt",
                "ConsolidatedInvoices", "Separator", "Scheidingsblad", "Separator Sheet", "Trennungsseite",
                "CorrectionTicket", "CorrectionTicket", "Correctie bon", "Correction Ticket", "Korrektur Zettel",
                "CorrectionTicket", "WeightCorrectionTicket", "Weegcorrectie bon", "Weight Correction Ticket", "Korrektur Wiegezettel",
                "DeliveryNote", "ContainerSticker", "Container sticker", "Container Sticker", "Container Etikett",
                "DeliveryNote", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber",
                "DeliveryNote", "OrderForm", "Bestellijst", "OrderForm", "Abholschein",
                "DeliveryNote", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "DeliveryNote", "ContainerSticker", "Container sticker", "Container Sticker", "Container Etikett",
                "DeliveryNote", "ConsignmentNote", "Uitleveringsoverzicht", "Consignment note", "Sammel Lieferschein",
                "DeliveryNote", "Invoice", "Faktuur", "DirectInvoice", "Rechnung",
                "DeliveryNote", "AppendixAcceptGiro_CH", "Acceptgiro", "Acceptgiro", "Zahlschein",
                "DeliveryNote", "BoxLabel", "Doos Label", "Box Label", "Packung Label",
                "DeliveryVariations", "ContainerSticker", "Container sticker", "Container Sticker", "Container Etikett",
                "DeliveryVariations", "Packingnote", "Inpakadvies", "Packing note", "Packzettel",
                "DeliveryVariations", "PackerLinen", "PackerLinen", "PackerLinen", "PackerLinen",
                "DeliveryVariations", "OptimizedLoadPackingDoc", "Geoptimaliseerd Inpakadvies", "Load Packing Document", "Optimiertes Packzettel",
                "GarmentBatch", "BatchCards", "Partij kaart", "Batch Card", "Charge Karte",
                "GarmentBatch", "BoxDeliveryNote", "Doos Aflever bon", "Box Delivery Note", "Packung Lieferscheine",
                "GarmentDeliveryNote", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "GarmentDeliveryNote", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber",
                "GarmentDeliveryNote", "ContainerSticker", "Container sticker", "Container Sticker", "Container Etikett",
                "GarmentDeliveryNote", "CustomerAddressSticker", "Adresstickers per klant", "Customer Address Sticker", "Adreskleber pro Kunde",
                "GeneratePackingNote", "PackingNote", "Inpakadvies", "Packing note", "Packzettel",
                "GeneratePackingNote", "OptimizedLoadPackingDoc", "Geoptimaliseerd Inpakadvies", "Load Packing Document", "Optimiertes Packzettel",
                "GenerateStatements", "Statement", "Openstaande posten overzicht", "Statement", "Übersicht Offene Posten",
                "GenerateStatements", "Invoice", "Faktuur", "DirectInvoice", "Rechnung",
                "InScan", "ReportBatchCards", "Partij kaart", "Batch Card", "Charge Karte",
                "IssueGarmentsWODirect", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "IssueGarmentsWODirect", "WorkOrder", "Inzetopdracht", "WorkOrder", "Kundenauftrag einzeln",
                "IssueGarmentsWOFromStock", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "IssueGarmentsWOFromStock", "WorkOrder", "Inzetopdracht", "WorkOrder", "Kundenauftrag einzeln",
                "MaintainClientInvoices", "Invoice", "Cliënt faktuur", "Client invoice", "Bewohner Rechnung",
                "MaintainClientInvoices", "Appendixes", "Bijlages", "Appendixes", "Anlagen",
                "MaintainDeliveryNotes", "ContainerSticker", "Container sticker", "Container Sticker", "Container Etikett",
                "MaintainDeliveryNotes", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber",
                "MaintainDeliveryNotes", "CorrectionTicket", "Correctiebon", "Correction Tickets", "Korrekturzettel",
                "MaintainDeliveryNotes", "PackingNote", "Inpakadvies", "Packing note", "Packzettel",
                "MaintainDeliveryNotes", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "MaintainDeliveryNotes", "OptimizedLoadPackingDoc", "Geoptimaliseerd Inpakadvies", "Load Packing Document", "Optimiertes Packzettel",
                "MaintainDeliveryNotes", "OrderForm", "Bestellijst", "OrderForm", "Abholschein",
                "MaintainDeliveryNotes", "Invoice", "Faktuur (Direct)", "Direct Invoice", "Rechnung (Direkt)",
                "MaintainInvoices", "AppendixAcceptGiro_CH", "Acceptgiro", "Acceptgiro", "Zahlschein",
                "MaintainInvoices", "Appendixes", "Bijlages", "Appendixes", "Anlagen",
                "MaintainInvoices", "Invoice", "Faktuur", "Invoice", "Rechnung",
                "OutScan", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "OutScan", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber",
                "OutScan", "BoxDeliveryNote", "Doos Aflever bon", "Box Delivery Note", "Packung Lieferscheine",
                "OutscanSort", "BatchSortList", "Sorteerlijst", "Batch sort list", "Lot sortier liste",
                "OutscanSort", "BoxLoad", "Vak inhoud", "Box Load", "Fach Inhalt",
                "OutscanSort", "ClientDeliveryNote", "Wasbon", "Client delivery note", "Bewohner Lieferschein",
                "OutscanSort", "CustomerSticker", "Klant sticker", "Customer sticker", "Kunde Etikett",
                "OutscanSort", "DeliveryNote", "Afleveringsbon", "Delivery Note", "Lieferschein",
                "OutscanSort", "FinMethodSticker", "Afleverwijze sticker", "Finishing method sticker", "Auslieferungsart Etikett",
                "OutScanSortBatch", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber",
                "OutScanSortBatch", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "PackingAssistantAndroid", "ParkedNote", "Geparkeerde bon", "Parked Note", "Geparkte Zettel",
                "PackingAssistantAndroid", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "PickListStatusControl", "OptimizedPickList", "Geoptimaliseerde Paklijst", "Optimized Pick List", "Optimitierte Packliste",
                "PrintAppendixes", "AppendixAcceptGiro_CH", "Accept Giro Appendix", "Accept Giro Appendix", "Zahlschein",
                "PrintAppendixes", "Appendixes", "Bijlages", "Appendixes", "Anlagen",
                "PrintEUInvoices", "AppendixAcceptGiro_CH", "Acceptgiro", "Acceptgiro", "Zahlschein",
                "PrintEUInvoices", "Appendixes", "Bijlages", "Appendixes", "Anlagen",
                "PrintEUInvoices", "Invoice", "Faktuur", "Invoice", "Rechnung",
                "PrintEUInvoices", "InvoiceCoverPage", "Factuur Voorblad", "Invoice Cover Page", "Rechnung Deckblatt",
                "PrintEUInvoices", "Separator", "Scheidingsblad", "Separator Sheet", "Trennungsseite",
                "ReportConsignmentNote", "ConsignmentNote", "Uitleveringsoverzicht", "Consignment note", "Sammel Lieferschein",
                "ReprintDeliveryNotes", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "ReprintDeliveryVariations", "DeliveryVariations", "Openstaande Mutaties", "Delivery Variations", "Offene Lieferungsvariationen",
                "ReprintPackingNote", "OptimizedLoadPackingDoc", "Geoptimaliseerd Inpakadvies", "Load Packing Document", "Optimiertes Packzettel",
                "ReprintPackingNote", "PackingNote", "Inpakadvies", "Packing note", "Packzettel",
                "ReprintWeighingTicket", "WeighingTicket", "Weegbrief", "Weighing ticket", "Wiegezettel",
                "RouteStatusControl", "Appendixes", "Bijlages", "Appendixes", "Anlagen",
                "RouteStatusControl", "Bagtags", "Bagtags", "Bagtags", "Bagtags",
                "RouteStatusControl", "ContainerSticker", "Container sticker", "Container Sticker", "Container Etikett",
                "RouteStatusControl", "Invoice", "Faktuur", "Invoice", "Rechnung",
                "RouteStatusControl", "PackerLinen", "PackerLinen", "PackerLinen", "PackerLinen",
                "RouteStatusControl", "PackerLooseLinen", "PackerLooseLinen", "PackerLooseLinen", "PackerLooseLinen",
                "RouteStatusControl", "OrderForm", "Bestel formulier", "Order form", "Bestellschein",
                "RouteStatusControl", "RouteList", "Routelijst", "Route List", "Tourenliste",
                "RouteStatusControl", "PackingNote", "Inpakadvies", "Packing Note", "Packzettel",
                "RouteStatusControl", "OptimizedLoadPackingDoc", "Geoptimaliseerd Inpakadvies", "Load Packing Document", "Optimiertes Packzettel",
                "RouteStatusControl", "OrderForm", "Bestellijst", "OrderForm", "Abholschein",
                "RouteStatusControl", "OnsiteSoilScan", "Op locatie vuil scan lijst", "Onsite Soil Scan List", "Am Standort Schmutzig Scan Liste",
                "RouteStatusControl", "DeliveryNote", "Afleveringsbon", "Delivery Note", "Lieferschein",
                "RouteStatusControl", "SoilTicket", "Vuilontvangst bon", "Soil Ticket", "Abholzettel",
                "RouteStatusControl", "BulkPutUp", "Bulkaantallen", "Bulk Put Up", "Bulk aufstellen",
                "RouteStatusControl", "RouteStopPutUp", "Inpakdocument per route", "Route Stop Put Up", "Touren-Stopp Packliste",
                "SpecialOrders", "AppendixAcceptGiro_CH", "Acceptgiro", "Acceptgiro", "Zahlschein",
                "SpecialOrders", "PackerLinen", "PackerLinen", "PackerLinen", "PackerLinen",
                "SpecialOrders", "Invoice", "Faktuur", "DirectInvoice", "Rechnung",
                "SpecialOrders", "OptimizedLoadPackingDoc", "Geoptimaliseerd Inpakadvies", "Load Packing Document", "Optimiertes Packzettel",
                "StockCountOrderStatus", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber",
                "StockCountOrderStatus", "PackingNote", "Inpakadvies", "Packing note", "Packzettel",
                "StockCountOrderStatus", "OptimizedLoadPackingDoc", "Geoptimaliseerd Inpakadvies", "Load Packing Document", "Optimiertes Packzettel",
                "StockCountOrderStatus", "ContainerSticker", "Container sticker", "Container Sticker", "Container Etikett",
                "SortDeviceScan", "ClientDeliveryNote", "Wasbon", "Client delivery note", "Bewohner Lieferschein",
                "UniqueBundle", "UniqueBundleSticker", "Bundel sticker", "Bundle Sticker", "Bündel Etikett",
                "ReportPayByList", "PayByList", "Pay-By lijsten", "Pay-By Lists", "Pay-By Liste",
                "ReportPayByList", "AppendixAcceptGiroPayBy", "Pay-By Accept Giro", "Pay-By Accept Giro", "Pay-By Accept Giro",
                "ReportPayByList", "Invoice", "Faktuur", "Invoice", "Rechnung",
                "ReportPayByList", "ConsolidatedInvoice", "Verzamelfaktuur", "Consolidated invoice", "Sammel Rechnung",
                "ReportPayByList", "AppendixAcceptGiro_CH", "Accept Giro Appendix", "Accept Giro Appendix", "Zahlschein",
                "ReportPayByList", "Appendixes", "Bijlages", "Appendixes", "Anlagen",
                "GeneratePackingNote", "ContainerSticker", "Container sticker", "Container Sticker", "Container Etikett",
                "DeliveryVariations", "ContainerSticker", "Container sticker", "Container Sticker", "Container Etikett",
                "SoilReceiving", "ClientDeliveryNote", "Wasbon", "Client delivery note", "Bewohner Lieferschein",
                "SoilReceiving", "ReportBatchCards", "Partij kaart", "Batch Card", "Charge Karte",
                "PrintContainerStickers", "ContainerSticker", "Container sticker", "Container Sticker", "Container Etikett",
                "PrintContainerStickers", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber",
                "ReceiveItemsInStockNoPO", "StockReceptionSticker", "Stock Ontvangst Sticker", "StockReceptionSticker", "Lager Empfang Sticker",
                "ReceiveItemsFromPO", "StockReceptionSticker", "Stock Ontvangst Sticker", "StockReceptionSticker", "Lager Empfang Sticker",
                "ReturnToStock", "StockReceptionSticker", "Stock Ontvangst Sticker", "StockReceptionSticker", "Lager Empfang Sticker",
                "UniqueItem", "StockReceptionSticker", "Stock Ontvangst Sticker", "StockReceptionSticker", "Lager Empfang Sticker",
                "MoveStockWithinStockroom", "StockReceptionSticker", "Stock Ontvangst Sticker", "StockReceptionSticker", "Lager Empfang Sticker",
                "ReceiveItemsFromSDOPush", "StockReceptionSticker", "Voorraad ontvangst stickers", "Stock Reception Stickers", "Lager Eingang Kleber",
                "WorkOrderStatusControl", "OptimizedPickList", "Geoptimaliseerde Paklijst", "Optimized Pick List", "Optimitierte Packliste",
                "WorkOrderStatusControl", "WorkOrder", "Inzetopdracht", "WorkOrder", "Kundenauftrag einzeln",
                "WorkOrderStatusControl", "DeliveryNote", "Afleveringsbon", "Delivery Note", "Lieferschein",
                "SalesOrder", "DeliveryNote", "Afleveringsbon", "Delivery Note", "Lieferschein",
                "SalesOrder", "DirectInvoice", "Faktuur (Direct)", "Direct Invoice", "Rechnung (Direkt)",
                "SalesOrder", "Invoice", "Faktuur", "Invoice", "Rechnung",
                "ShipmentListStatusControl", "ShipmentList", "Verzendingslijst", "Shipment List", "Versand Liste",
                "ShipmentListStatusControl", "ReportTransportUnitSticker", "Transporteenheid Sticker", "Transport Unit Sticker", "Transporteinheit Aufkleber",
                "ShipmentListStatusControl", "ReportWOTransportSticker", "Inzetopdacht Transport Sticker", "Work Order Transport Sticker", "Kundenauftrag Transport Aufkleber",
                "StockRoomLocation", "StockroomLocationLabel", "Magazijnlocatie label", "Stockroom Location Label", "Lagerort Etikett",
                "TSRouteCollection", "ContainerSticker", "Container sticker", "Container Sticker", "Container Etikett",
                "ProductsPerPlant", "StockroomLocationLabel", "Magazijnlocatie label", "Stockroom Location Label", "Lagerort Etikett",
                "TSPacking", "DeliveryNote", "Afleveringsbon", "Delivery Note", "Lieferschein",
                "TSPacking", "ContainerSticker", "Container sticker", "Container Sticker", "Container Etikett",
                "TSCleanRoom", "DeliveryNote", "Afleveringsbon", "Delivery Note", "Lieferschein",
                "TSSorting", "DeliveryNote", "Afleveringsbon", "Delivery Note", "Lieferschein",
                "TSAssembleORPacks", "PackingNote", "Inpakadvies", "Packing note", "Packzettel",
                "LinenSmoothener", "PackingNote", "Inpakadvies", "Packing Note", "Packzettel",
                "LinenSmoothener", "DeliveryNote", "Afleveringsbon", "Delivery Note", "Lieferschein",
                "MultireadShipment", "DeliveryNote", "Afleveringsbon", "Delivery Note", "Lieferschein",
                "Batch", "CustomerSticker", "Klant sticker", "Customer sticker", "Kunde Etikett",
                "CleanroomBatchPacking", "CleanRoomBoxLabel", "Cleanroom boxlabel", "Cleanroom Box Label", "Reinraum boxlabel",                
                "TSExchangeCartPacking", "PackingNote", "Inpakadvies", "Packing note", "Packzettel",
                "TSExchangeCartManualCount", "PackingNote", "Inpakadvies", "Packing note", "Packzettel",
                "ORPackStatusControl", "MerchandizeRequirementsOR", "Vereiste OK Pakketten", "Merchandize Requirements OR", "Anforderungsliste OP Pakkete",
                "ShipmentListStatusControl", "ShipmentListORPacks", "Verzendlijst OK Pakketten", "Shipment List OR Packs", "Versandliste OP Artikelen",
                "WorkOrderApproval", "WorkOrder", "Inzetopdracht", "WorkOrder", "Kundenauftrag einzeln",
                "IntercompanyOrderingMonitor", "WorkOrder", "Inzetopdracht", "WorkOrder", "Kundenauftrag einzeln",
                "Locker", "LockerLabels", "Overzicht Vak Labels", "Bank and Lockers", "Übersicht Fach Etiketten",
                "Wearer", "WorkOrder", "Inzetopdracht", "WorkOrder", "Kundenauftrag einzeln",
                "DeliveryLotMonitor", "GarmentCollectionList", "Kleding Verzamel Lijst", "Garment Collection List", "Liste der Kleidungsstücke",
                "OutscanDeliveryLot", "StrapLabel", "Bind label", "Strap Label", "Gurtetikett",
                "OutscanDeliveryLot", "DeliveryNote", "Afleverbon", "Delivery Note", "Lieferschein"
        };
        
        // The system user ID comes from the first system user returned by the application server
        // data layer; it is looked up once and reused for every store call below, so all fixed
        // rows of one run carry the same user. The initial value of -1 is always overwritten here
        // before any use, and if the lookup throws, nothing at all is stored.
        systemUserID = pdApplicationServer.getFirstSysUserID().getID();
        // One timestamp is taken before the first store and shared by the common entries and any
        // company-specific entries, so every row written by a single call of this method carries
        // the same time, whichever company branches run.
        final Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        // The common entries are stored before any company-specific ones. The array is flat and
        // read in steps of five, so its length must stay a multiple of five: a missing or extra
        // element shifts every later group and pairs descriptions with the wrong application or
        // report. Some application and report pairs appear more than once, for example
        // DeliveryNote with ContainerSticker, GeneratePackingNote with ContainerSticker and
        // DeliveryVariations with ContainerSticker, so the store is given duplicate pairs and its
        // handling of them decides which description is kept.
        applicationAccessService.storeFixedInfo(fixedInfo, systemUserID, timestamp);
        
        /* Extra fixed info that depends on the company of the application server */
        String companyCode = AppServer.getInstance().getCompanyShortName();
        
        /* Extra fixed info for SMG */
        if (CustomerCode.SMG.getCode().equalsIgnoreCase(companyCode))
        {
            // Same five-element layout as the common list: application, report, then Dutch,
            // English and German descriptions. Here the single group adds
            // ContainerStickersInAdvance to UniqueItem, which the common list only pairs with
            // StockReceptionSticker.
            String[] fixedInfoSMG = {
                    "UniqueItem", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber"
            };
            // Runs inside the same committed transaction as the common store, so if this store
            // fails the common entries are not committed either.
            applicationAccessService.storeFixedInfo(fixedInfoSMG, systemUserID, timestamp);
        }
        
        /* Extra fixed info for BDE */
        if (CustomerCode.BDE.getCode().equalsIgnoreCase(companyCode))
        {
            // Three groups of five, 15 elements, each adding ContainerStickersInAdvance to a work
            // order application that the common list only pairs with DeliveryNote, WorkOrder or
            // OptimizedPickList. Keep the element count a multiple of five when editing.
            String[] fixedInfoBDE = {
                    "WorkOrderStatusControl", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber",
                    "IssueGarmentsWODirect", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber",
                    "IssueGarmentsWOFromStock", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber"
            };
            // Shares the user ID and timestamp of the common store, so these rows cannot be told
            // apart from the common ones by creation time.
            applicationAccessService.storeFixedInfo(fixedInfoBDE, systemUserID, timestamp);
        }
        
        /* Extra fixed info for LLG */
        if (CustomerCode.LLG.getCode().equalsIgnoreCase(companyCode))
        {
            // One group of five adding a packing note report to ReceiveBags, which has no entry in
            // the common list. The report name is spelled "Packingnote", as in the common
            // DeliveryVariations entry and unlike the "PackingNote" used elsewhere; the name is
            // passed through exactly as written, so changing its case may make it a different
            // report key.
            String[] fixedInfoLLG = {
                    "ReceiveBags", "Packingnote", "Inpakadvies", "Packing note", "Packzettel"
            };
            // Each company check is a separate if, not an else-if, so if several codes were ever
            // equal ignoring case, more than one extra list would be stored for the same server.
            applicationAccessService.storeFixedInfo(fixedInfoLLG, systemUserID, timestamp);
        }
    }
}
