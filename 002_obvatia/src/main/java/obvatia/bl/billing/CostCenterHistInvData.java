/*
 * Holds invoice history data for one cost center: its distribution point, product, size definition
 * and finishing method, the invoice header, an origin number and six cc_ values. Only the invoice
 * header has a setter; the other fields have getters alone.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class CostCenterHistInvData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The six cc_ values are typed Object, so each caller has to cast them to the type it expects.
	 */
	private Object cc_actualdiscount;
	private Object cc_actualprice;
	private Object cc_actualquantity;
	private Object cc_actualsampleqty;
	private Object cc_calcprice;
	private Object cc_rentstop;
	private CostCenter costCenter;
	private DistributionPoint distributionPoint;
	private FinishingMethod finishingMethod;
	private InvoiceHeader invoiceHeader;
	private int origin;
	private Product product;
	private SizeDefinition sizedefinition;

	public CostCenterHistInvData() {
	}

	public Object getCc_actualdiscount() {
		return cc_actualdiscount;
	}

	public Object getCc_actualprice() {
		return cc_actualprice;
	}

	public Object getCc_actualquantity() {
		return cc_actualquantity;
	}

	public Object getCc_actualsampleqty() {
		return cc_actualsampleqty;
	}

	public Object getCc_calcprice() {
		return cc_calcprice;
	}

	public Object getCc_rentstop() {
		return cc_rentstop;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	/**
	 * The only mutator in the class; it replaces the header reference without checking it.
	 */
	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public int getOrigin() {
		return origin;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizedefinition() {
		return sizedefinition;
	}
}
