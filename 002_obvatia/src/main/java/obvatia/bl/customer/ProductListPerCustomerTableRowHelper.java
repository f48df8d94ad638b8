package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.contract.ContractMgr;
import obvatia.bl.session.AppServer;
import obvatia.util.ITableRowHelper;

/**
 * Product List Per Customer Table Row Helper of the customer domain, as its callers use it.
 */
public class ProductListPerCustomerTableRowHelper implements ITableRowHelper, Serializable {

	private static final long serialVersionUID = 1L;


	public ProductListPerCustomerTableRowHelper(AppServer appServer, Language language, boolean flag, boolean flag2, boolean flag3, boolean flag4, int number, boolean flag5, boolean flag6, boolean flag7, boolean flag8, ContractMgr contractMgr, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15) {
	}

	public ArrayList mapObjectToRow(Object value) {
		return null; // GENERATED: needs its rule
	}
}
