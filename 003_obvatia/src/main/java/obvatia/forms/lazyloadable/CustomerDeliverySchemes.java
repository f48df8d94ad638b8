/*
 * Lazily loads a customer's delivery schemes for the customer dialog. doLoad takes the customer
 * from the parent JCustomer and fetches its schemes from the app server when it has an ID. It
 * gives the same list to both the edited and the original customer, then passes the customer to
 * the dialog.
 */
package obvatia.forms.lazyloadable;

import obvatia.bl.customer.Customer;
import obvatia.forms.customer.JCustomer;
import obvatia.proxy.ProxyAppServer;

import java.util.ArrayList;

public class CustomerDeliverySchemes extends LazyLoadableData{


	
	@Override
	public boolean doLoad() throws Exception{
	
		boolean successfull = false;
		if(getTabParent() == null){
			throw new Exception("The parent needs to be set");
		}
		JCustomer customerDialog = (JCustomer) getTabParent();
		Customer customer = (Customer) customerDialog.getObject();
		// Returning false leaves the data marked as not loaded, so a later load call tries again.
		if(customer==null){
			return false;
		}
		Customer prevCustomer = customerDialog.getOriginalCustomer();

		
		ArrayList deliverySchemes = null;
		// An ID of -1 skips the server call, and the customer gets an empty list.
		if(customer.getID() != -1){
			deliverySchemes = ProxyAppServer.getInstance().getCustomerMgr().getCustomerDeliverySchemes(customer.getID());
		}
		
		if(deliverySchemes == null){
			deliverySchemes = new ArrayList<>();
		}
		customer.setAllDeliverySchemes(deliverySchemes);
		// Both customers receive the same list instance.
		if(prevCustomer != null)
			prevCustomer.setAllDeliverySchemes(deliverySchemes);
		customerDialog.putDeliverySchemes(customer);
		
		successfull = true;
		return successfull;

	}}
