/*
 * A manual check run from main that looks up one customer through the eBizCharge SOAP service with
 * a fixed security token and prints the first and last name.
 */
package obvatia.ws.usaepay.web;

import SOAP.ServiceModel.eBizCharge.Customer;
import SOAP.ServiceModel.eBizCharge.EBizServiceLocator;
import SOAP.ServiceModel.eBizCharge.IeBizService;
import SOAP.ServiceModel.eBizCharge.SecurityToken;

import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

public class USAEPayWebTest {


    private static String testWebService() {
        try {
            EBizServiceLocator eBizServiceLocator = new EBizServiceLocator();
            IeBizService ieBizService = eBizServiceLocator.geteBizService();

            // Fill in your SourceKey and SourcePin.
            SecurityToken securityToken = new SecurityToken("SECURITY_ID_PLACEHOLDER", "USER_ID_PLACEHOLDER", "PASSWORD_PLACEHOLDER");

            // Send customer_id of the record to be retrieved.
            Customer customer = ieBizService.getCustomer(securityToken, "13284", null);
            System.out.println(customer.getFirstName() + " " + customer.getLastName());
        } catch (ServiceException e) {
            // Service and remote errors are only printed, so main still ends normally.
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // The result is always null, and main ignores it.
        return null;
    }

    public static void main(String[] args) {
        testWebService();
    }
}
