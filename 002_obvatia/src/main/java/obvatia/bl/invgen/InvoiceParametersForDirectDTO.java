/*
 * Extends the global invoice parameters with the selection and output options of a direct run: a
 * chain, a master account, a customer number range, route controls, a sort type, and flags for
 * invoices, soil tickets, their export and a route list.
 */
package obvatia.bl.invgen;

import java.util.ArrayList;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;

public class InvoiceParametersForDirectDTO extends InvoiceParametersForGlobalUseDTO {

	private static final long serialVersionUID = 1L;

	private long chainID;
	private boolean exportsoilticket;
	private BusinessUnit invoiceBU;
	private boolean invoices;
	private long masterAccountID;
	/**
	 * Both bounds are 0 until set, so a caller that sets only the minimum leaves the maximum at 0.
	 */
	private long maxCustomerNo;
	private long minCustomerNo;
	private ArrayList<RouteControl> routeControls;
	private boolean routelist;
	private boolean soiltickets;
	private int sorttype;

	public InvoiceParametersForDirectDTO() {
	}


	public long getChainID() {
		return chainID;
	}

	public void setChainID(long chainID) {
		this.chainID = chainID;
	}


	public void setExportsoilticket(boolean exportsoilticket) {
		this.exportsoilticket = exportsoilticket;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public void setInvoices(boolean invoices) {
		this.invoices = invoices;
	}

	public long getMasterAccountID() {
		return masterAccountID;
	}

	public void setMasterAccountID(long masterAccountID) {
		this.masterAccountID = masterAccountID;
	}

	public long getMaxCustomerNo() {
		return maxCustomerNo;
	}

	public void setMaxCustomerNo(long maxCustomerNo) {
		this.maxCustomerNo = maxCustomerNo;
	}

	public long getMinCustomerNo() {
		return minCustomerNo;
	}

	public void setMinCustomerNo(long minCustomerNo) {
		this.minCustomerNo = minCustomerNo;
	}


	public void setRouteControls(ArrayList<RouteControl> routeControls) {
		// The list is kept as passed, not copied, so later changes to it by the caller show here.
		this.routeControls = routeControls;
	}

	public boolean isRoutelist() {
		return routelist;
	}

	public void setRoutelist(boolean routelist) {
		this.routelist = routelist;
	}

	public boolean isSoiltickets() {
		return soiltickets;
	}

	public void setSoiltickets(boolean soiltickets) {
		this.soiltickets = soiltickets;
	}

	public int getSorttype() {
		return sorttype;
	}

	public void setSorttype(int sorttype) {
		this.sorttype = sorttype;
	}
}
