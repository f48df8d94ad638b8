/*
 * Combo box listing contract types. One factory builds it empty and the other preloads a given
 * list. refresh replaces the model's contents with every ContractType the contract manager returns
 * for null criteria. On a failed fetch the error is handled and the model is emptied.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractType;
import obvatia.models.customer.ContractTypeComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Collection;

/**
 * <p>Title: ContractTypeComboBox</p>
 * <p>Description: </p>
 *
 */
public class ContractTypeComboBox extends JABSComboBox {

	private ContractTypeComboModel model;

	/**
	 * Konstruktor
	 * 
	 * @param model
	 */
	public ContractTypeComboBox(ContractTypeComboModel model) {
		super(model);
		this.model = model;
	}

	public static ContractTypeComboBox createComboBox() {
		ContractTypeComboModel mymodel;

		mymodel = new ContractTypeComboModel();
		ContractTypeComboBox c = new ContractTypeComboBox(mymodel);

		return c;
	}

	/**
	 * The list is placed on the model before the box wraps it, so the box shows those rows from
	 * the start.
	 */
	public static ContractTypeComboBox createComboBox(ArrayList dataList) {
		ContractTypeComboModel mymodel;

		mymodel = new ContractTypeComboModel();
		mymodel.setDataArray(dataList);
		ContractTypeComboBox c = new ContractTypeComboBox(mymodel);

		return c;
	}

	public void refresh() {
		try {
			Collection c = ProxyAppServer.getInstance().getContractMgr().genericGetAll(null, ContractType.class);
			// Assumes the manager returns an ArrayList; any other Collection type fails this cast
			// and lands in the catch, which empties the model.
			model.setDataArray((ArrayList) c);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			model.removeAllRows();
		}
	}

}
