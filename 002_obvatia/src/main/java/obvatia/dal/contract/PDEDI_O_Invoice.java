/*
 * Writes outgoing EDI invoice records into EDI_O_INVOICE, one insert for each record with its
 * values passed to SqlHelper.execute. The generic PersistenceDelegate hooks are not used and throw
 * UnsupportedOperationException.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.contract.EDI_O_Invoice;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of EDI_O_Invoice.
 */
@Repository
public class PDEDI_O_Invoice extends PersistenceDelegate<PersistentObject> implements IPDEDI_O_Invoice {


	@Override
	public void create(EDI_O_Invoice edi_O_Invoice) throws ServerArchipelException {
		// one record of the invoice sent by EDI: its header (record type 1) or one of its lines (2)
		EDI_O_Invoice o = edi_O_Invoice;
		// The 28 values follow the column list in order. A ship date of 0 or less is stored as
		// null, and any other is taken as milliseconds for a java.sql.Date. The FedStrip number is
		// stored as text, and TIMESTAMP is the current time.
		SqlHelper.execute("insert into EDI_O_INVOICE (SUPPLIERID, TRANSACTIONSETID, RECORDTYPEID, SHIPMENTID, INVOICENUMBER, CONTRACTNUMBER, "
				+ "CONTRACTLINENUMBER, USPSORDERNUMBER, SUPPLIERORDERNUMBER, USPSORDERLINE, UNITOFMEASURE, INVOICEQUANTITY, INVOICEAMOUNT, "
				+ "SHIPMENTQUANTITY, SHIPDATE, FEDSTRIPNUMBER, BILLOFLADINGNUMBER, CARRIERID, CARRIERINVOICENUMBER, ITEMSERIALNUMBER, "
				+ "PROPERTYCONTROLNO, SHIPMENTCITY, SHIPMENTFREIGHT, SHIPMENTTAX, SHIPMENTZIPCODE, TRACKINGNUMBER, TRANSACTIONSTATUS, TIMESTAMP) "
				+ "values (" + getParams(28) + ")", o.getSupplierId(), o.getTransactionSetID(), o.getRecordTypeID(), o.getShipmentID(),
				o.getInvoiceNumber(), o.getContractNumber(), o.getContractLineNumber(), o.getUspsOrderNumber(), o.getSupplierOrderNumber(),
				o.getUspsOrderLine(), o.getUnitOfMeasure(), o.getInvoiceQuantity(), o.getInvoiceAmount(), o.getShipmentQuantity(),
				o.getShipDate() <= 0 ? null : new java.sql.Date(o.getShipDate()), o.getFedstripNumber() == null ? null : o.getFedstripNumber().toString(),
				o.getBillofLadingNumber(), o.getCarrierId(), o.getCarrierInvoiceNumber(), o.getItemSerialNumber(), o.getPropertyControlNo(),
				o.getShipmentCity(), o.getShipmentFreight(), o.getShipmentTax(), o.getShipmentZipCode(), o.getTrackingNumber(),
				o.getTransactionStatus(), new java.sql.Timestamp(System.currentTimeMillis()));
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// Always throws, as do the other generic hooks; invoices are only written through
		// create(EDI_O_Invoice).
		throw new UnsupportedOperationException("PDEDI_O_Invoice reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDEDI_O_Invoice reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDEDI_O_Invoice reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDEDI_O_Invoice reads and writes with its own queries");
	}
}
