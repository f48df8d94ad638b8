/*
 * Combo box of clients whose contents are reloaded on demand from the PWB manager, filtered by
 * customer, department or product finishing method. Each refresh method builds its query, fetches
 * a list and hands it to the shared ClientComboModel in a finally block. So the model's data is
 * replaced on every call, even when the fetch fails.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.Client;
import obvatia.models.pwb.ClientComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public  class ClientComboBox extends JABSComboBox {
	
	private ClientComboModel model;

	/**
	 * Private, so instances come only from createComboBox, which pairs the box with its own model
	 * and keeps that model for the refresh methods.
	 */
	private ClientComboBox(ClientComboModel model) {
		super(model);
		this.model = model;
	}
	
	public static ClientComboBox createComboBox() {
		ClientComboModel model = new ClientComboModel();
		
		return new ClientComboBox(model);
	}
	
	public void refresh(long customerID) {
		ArrayList lines = null;
		
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("customer", 1, 
					Long.valueOf(customerID), 9);
			lines = ProxyAppServer.getInstance().getPWBMgr().
					getClientCollectionForCombo(sc);
		}catch(Exception ex) {
			ExceptionHandler.handle(ex);
			// The finally block still runs after this return, so a failed fetch passes null to the
			// model.
			return;
		}finally {
			model.setDataArray(lines);
		}
	}
	
	public void refreshForResidents(long departmentID, Client removeClient) {
		ArrayList lines = null;
		
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("crdepartment", 1, 
					Long.valueOf(departmentID), 9);
			lines = ProxyAppServer.getInstance().getPWBMgr().
					getAllClientResidents(sc, true);
			
			// Removal matches by equals on the list elements; a client that is not in the list
			// leaves it unchanged.
			if(removeClient != null)
				lines.remove(removeClient);
		}catch(Exception ex) {
			ExceptionHandler.handle(ex);
			return;
		}finally {
			model.setDataArray(lines);
		}
	}
	
	public void refreshForDepartment(long departmentID, int residentsOrPrivatePersons, Date deliveryDate) {
		ArrayList lines = null;
		
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("crdepartment", 1, 
					Long.valueOf(departmentID), 9);
			// 0 selects residents and 1 selects private persons, both limited to those active on
			// the delivery date; any other value leaves lines null, and the model receives null.
			if (residentsOrPrivatePersons == 0) {
				lines = ProxyAppServer.getInstance().getPWBMgr().
						getAllClientResidentsActiveOnDelivDate(sc, true, ABSUtil.fromDateToLong(deliveryDate));
			} else if (residentsOrPrivatePersons == 1) {
				lines = ProxyAppServer.getInstance().getPWBMgr().
						getAllClientPrivatePersonsActiveOnDelivDate(sc, true, ABSUtil.fromDateToLong(deliveryDate));
			}
		}catch(Exception ex) {
			ExceptionHandler.handle(ex);
			return;
		}finally {
			model.setDataArray(lines);
		}
	}
	
	public void refreshForClientWithProductFM(long customerID, long clientID) {
		List<Client> lines = null;
		
		try {
			lines = ProxyAppServer.getInstance().getPWBMgr().
					getClientsWithProductFinishingMethodForCustomer(customerID, clientID);
		}catch(Exception ex) {
			ExceptionHandler.handle(ex);
			return;
		}finally {
			// The result is cast to ArrayList, so the manager must return one, otherwise the
			// finally block throws ClassCastException.
			model.setDataArray((ArrayList)lines);
		}
	}
}
