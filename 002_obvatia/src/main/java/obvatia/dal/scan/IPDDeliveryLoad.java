/*
 * Declares the persistence contract for DeliveryLoad on top of the generic one inherited from
 * IPersistenceDelegate. It covers lookups of delivery load codes, sequence numbers, customers,
 * delivery points and lot lists, checks on open lots and delivered quantities, and calls that
 * change a load's status, close a lot or initialize a load. Most methods are keyed by a delivery
 * load or delivery load code id, and every one declares ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.scan.DeliveryLoad;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.scan.DTODeliveryLotMonitor;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

public interface IPDDeliveryLoad extends IPersistenceDelegate<DeliveryLoad> {
   public ArrayList<DeliveryLoad> getDeliveryLoadCodesInProgress(long deliveryLoadCodeID) throws ServerArchipelException;
   
   public ArrayList<String> getDeliveryLoadSequenceNumberInProgress(long deliveryLoadCodeID, String sequenceNumber) throws ServerArchipelException;

   /**
    * Identifies a lot by customer, route and stop number rather than by a delivery load id.
    */
   public boolean existsOpenLot(long customerID, long routeID, long stopNumber) throws ServerArchipelException;

   public void updateDeliveryLoadStatus(long deliveryLoadID) throws ServerArchipelException;
   
   public void closeLot(long deliveryLoadID) throws ServerArchipelException;
   
   public void callInitializeDeliveryLoad(long deliveryLoadID) throws ServerArchipelException;
   
   /**
    * The one query filtered by a DTODeliveryLotMonitor instead of ids, and the one that returns
    * List rather than ArrayList.
    */
   public List<DeliveryLoad> getDeliveryLotList(DTODeliveryLotMonitor dlm) throws ServerArchipelException;
   
   public ArrayList<Customer> getDeliveryLoadCustomers(long deliveryLoadID) throws ServerArchipelException;
   
   public ArrayList<DeliveryPoint> getDeliveryPointsForCustomer(long customerID, long deliveryLoadID) throws ServerArchipelException;
   
   public ArrayList<DeliveryLoad> getDeliveryLoadCodes(long customerID, long deliveryPointID, long customerQuantity) throws ServerArchipelException;
   
   public DeliveryLoad getDeliveryLoadDetailsForTempGarmentAssignment(long deliveryLoadID) throws ServerArchipelException;
   
   public DeliveryLoad getDeliveryLoadCustomerDetails(long customerID) throws ServerArchipelException;
   
   public boolean isAllQuantityDelivered(long deliveryLoadCodeID, long currentCustomerID) throws ServerArchipelException;
   
   public boolean isDeliveryLoadCompleted(long deliveryLoadCodeID) throws ServerArchipelException;
}
