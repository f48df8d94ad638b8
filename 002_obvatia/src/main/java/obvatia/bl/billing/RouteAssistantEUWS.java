/*
 * Exchanges data with the Route Assist mobile application in both directions. Most export methods
 * start from headerXML and concatenate elements built with getNameValue, logging any exception and
 * returning what was complete so far. getStopRouteIDXML and fillBussHrs fill the shared callsXML
 * and bussHrsList lists, so fillBussHrs must run before getBussHrsXML. Import enters at
 * processTrans20: it normalises the text with importSyncTrans, filters transactions in
 * getStopRouteTransactions and hands each one to the stop, route or delivery handler. Delivery
 * transactions pass a DeliveryTransactionProcessed from call to call, so each route control's
 * deliveries and pick ups are loaded once and written back together.
 */
package obvatia.bl.billing;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactWav;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryPointOpeningHour;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.DeliveryOrPickUp;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.StraightEvenReturn;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.ProvisionGroup;
import obvatia.bl.scan.ProofOfVisitHistory;
import obvatia.bl.scan.ScanService;
import obvatia.bl.webservice.LinenAssist.ByteBaseArray;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;
import obvatia.util.XMLHelper;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class RouteAssistantEUWS extends RouteAssistantBasicWebServices
{
	/**
	 * Transaction type codes carried by each imported transaction. The handlers test them by range
	 * as well as by value: types 3 to 5 store the stop, and types from 9 up carry a StopID. The
	 * numbering and its order are therefore part of the contract with the device.
	 */
	private final static int ROUTETRANS_START = 1;
	private final static int ROUTETRANS_END = 2;
	private final static int STOPTRANS_ARRIVED = 3;
	private final static int STOPTRANS_DEPART = 4;
	private final static int STOPTRANS_UND = 5;
	private final static int STOPTRANS_NEW= 6;
	private final static int STOPTRANS_CALLNEW= 7;
	private final static int STOPTRANS_CALLUPD = 8;
	private final static int DELTRANS_VIZITPROOF =9;
	private final static int STOPTRANS_SIGN = 10;
	/**
	 * Replaces a temporary stop number; it is handled like a stop number change but never touches
	 * the route stop.
	 */
	private final static int STOPTRANS_TMPNEW = 11;
	/**
	 * Types 12 to 15 are handled only by processStop20Trans; the switch in processStopTrans has no
	 * case for them.
	 */
	private final static int STOPTRANS_GPS = 12;
	private final static int STOPTRANS_SOILSCAN = 13;
	private final static int STOPTRANS_SOILCOUNT = 14;
	private final static int STOPTRANS_SIGNSCAN = 15;
	
	/**
	 *
	 * Writes the values of the imported string arrays into the log,
	 * and reports missing or mismatching byte arrays.
	 *	@param callID- array of strings imported
	 *	@param stopID - array of strings imported
	 *	@param voice - array of voice files imported
	 *	@param signature - array of signature files imported
	 */
	protected void writeInLogCallStop(String[] callID, String[] stopID, byte[][] voice, byte[][] signature) throws Exception
	{
		// Nothing is logged at debug level zero or below; the messages written afterwards use
		// level 5.
		if(debugLevel <=0) return;
		
		// Each of the four arrays is reported separately when null or empty, so a request carrying
		// none of them produces four lines.
		if(callID == null || callID.length <= 0)
		{writeInLog("no imported callID array strings  ", 5);}
		
		if(voice == null || voice.length <= 0)
		{writeInLog("no imported voice array bytes  ", 5);}
		
		if(stopID == null || stopID.length <= 0)
		{writeInLog("no imported stopID array strings  ", 5);}
		
		if(signature == null || signature.length <= 0)
		{writeInLog("no imported signature array bytes  ", 5);}
		
		// IDs are listed only when the ID array and its payload array are both present; a length
		// mismatch is logged, but the IDs are still listed.
		if(callID != null && voice != null)
		{
			ByteBaseArray voiceCurrent = null;
			String callStr = "";
			if(voice.length != callID.length)
			{writeInLog("data imported : callID array strings does not have the same length with voice array bytes ", 5);}
			StringBuilder result = new StringBuilder ("");
			// Builds text such as "5,  7,  " for IDs 5 and 7, trailing separator included.
			for(int d =0;d< callID.length;d++)
			{
				ABSUtil.concatenateStringsToStringBuilder(result, callID[d] +",  ");
			}
			callStr +=  result.toString();
			
			writeInLog("data imported : callID array strings : "+callStr, 5);
		}
		
		if(stopID != null && signature != null)
		{
			// The blank line separates the stop block from the call block in the log.
			log.write("");
			ByteBaseArray voiceCurrent = null;
			String stopStr = "";
			if(signature.length != stopID.length)
			{writeInLog("data imported : stopID array strings does not have the same length with signature array bytes!! ",5);}
			StringBuilder result = new StringBuilder ("");
			for(int d =0;d< stopID.length;d++)
			{
				ABSUtil.concatenateStringsToStringBuilder(result, stopID[d] +",  ");
			}
			stopStr +=  result.toString();
			
			writeInLog("data imported : stopID array strings : "+stopStr, 5);
		}
	}
	
	/**
	 *
	 * Produces the configuration information according the plant. Called automatically by Route Assist to get the config file.
	 *
	 * @param plant - the plant used to get the database information.
	 * @return - the configuration XML string
	 */
	public String getConfigXML(Plant plant) throws ServerArchipelException
	{
		// Each += is evaluated in full before it is assigned, so an exception leaves result at
		// headerXML plus the chunks already completed.
		String result = headerXML;
		
		try
		{
			// Boolean settings are sent as "Y" or "N". Name, address, phone and fax come from the
			// plant passed in; the timer, sync, laundry, wearer and quantity values come from
			// fields of this service.
			result += "<Config" + getNameValue("Plant",plant.getCode())
				+ getNameValue("Name",plant.getName())
				+ getNameValue("Address",plant.getAddress().getStreet())
				+ getNameValue("Zip",plant.getAddress().getZipCode())
				+ getNameValue("City",plant.getAddress().getCity())
				+ getNameValue("Phone",plant.getPhoneNo())
				+ getNameValue("Fax",plant.getFaxNo())
				+ getNameValue("SyncTimer",syncTimer)
				+ getNameValue("AutoSyncStop",autoSyncStop ? "Y" : "N")
				+ getNameValue("AutoSyncRoute",autoSyncRoute ? "Y" : "N")
				+ getNameValue("Laundry",laundryCode)
				+ getNameValue("GarmentOrdering",garmentOrdering ? "Y" : "N")
				+ getNameValue("VoiceRecord",voiceRecord ? "Y" : "N")
				+ getNameValue("DefaultWearerNr",defaultWearerNr)
				+ getNameValue("EditDelQty",editDelQty ? "Y" : "N")
				+ ">";
			
			result += "<IDCodeLengths>";
			
			// One Len element per distinct ID length returned for this plant. A null or empty list
			// still writes the empty IDCodeLengths pair.
			ArrayList lengthsID = pdUniqueIdConfiguration.getAllDistinctIDLengths(plant.getID(),1);
			StringBuilder resultLen = new StringBuilder ("");
			if (lengthsID != null && lengthsID.size() != 0)
			{
				Iterator it = lengthsID.iterator();
				while(it.hasNext())
				{
					Integer lengthID = (Integer) it.next();
					ABSUtil.concatenateStringsToStringBuilder(resultLen, "<Len>" + lengthID +"</Len>");
				}
			}
			
			result += resultLen.toString() ;
			result += "</IDCodeLengths></Config>";
		}
		catch (Exception e)
		{
			writeInLog("Error when build configXML String ! " + e.getMessage(),3,e);
		}
		return result;
	}
	
	/**
	 *
	 * Produces the adjustment reason information according the plant. Called automatically by Route Assist to get the adjustment reason information.
	 *
	 *	@param plant - plant used to get the database information.
	 *	@return - the adjustment reason XML string
	 *	@exception ServerArchipelException when server exception error is thrown
	 */
	public String getAdjReasonXML(Plant plant) throws ServerArchipelException
	{
		String result = headerXML;
		
		try
		{
			// Only reason codes flagged "Y" for both exportToHandHeld and exporttoRA are exported;
			// both conditions go into one SelectionCriteria.
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("exportToHandHeld",1,"Y",9);
			sc.addCondition("exporttoRA",1,"Y",9);
			ArrayList reasonCodeList = pdReasoncode1.getCollection(sc);
			
			result += "<AdjReasons>";
			Iterator it = reasonCodeList.iterator();
			StringBuilder resultAdj = new StringBuilder ("");
			while (it.hasNext())
			{
				ReasonCode reasonCode = (ReasonCode) it.next();
				// Desc falls back to an empty string when the code has no description in the
				// plant's language, so the element is still written for that reason.
				ABSUtil.concatenateStringsToStringBuilder(resultAdj, "<AdjReason" + getNameValue("ID",String.valueOf(reasonCode.getID()))
														+ getNameValue("Desc", reasonCode.getDescription(plant.getLanguage()) != null ? reasonCode.getDescription(plant.getLanguage()).getDescription() : "")
														+ getNameValue("Undeliver",reasonCode.isCustomerUndelivered() ? "Y" : "N")
														+ getNameValue("Order", reasonCode.isGarmentReason() ? "Y" : "N") + "/>");
			}
			result += resultAdj.toString();
			result += "</AdjReasons>";
		}
		catch (Exception ex)
		{writeInLog("Error when build AdjReasonXML String ! " + ex.getMessage(),3,ex);}
		
		return result;
	}
	
	/**
	 *
	 * Produces the provision groups information. Called automatically by Route Assist to get the provision informations.
	 *
	 * @return the provision XML string
	 *	@exception ServerArchipelException when server exception error is thrown
	 */
	public String getProvisionGroupsXML() throws ServerArchipelException
	{
		String result = headerXML;
		
		try
		{
			// Null is passed as the selection criteria. A null list would throw at the iterator,
			// be caught, and leave only the header and the opening ProvisionGroups tag.
			ArrayList pgList = pdProvisionGroup.getCollection(null);
			
			result += "<ProvisionGroups>";
			
			Iterator it = pgList.iterator();
			StringBuilder resultProvisionGroup = new StringBuilder ("");
			
			while (it.hasNext())
			{
				ProvisionGroup provisionGroup = (ProvisionGroup) it.next();
				ABSUtil.concatenateStringsToStringBuilder(resultProvisionGroup, "<Grp" + getNameValue("ID",provisionGroup.getCode())
														+ getNameValue("Desc",provisionGroup.getDescription()) + "/>");
			}
			
			result += resultProvisionGroup.toString();
			result += "</ProvisionGroups>";
			
		}
		catch (Exception ex)
		{writeInLog("Error when build ProvisionGroupsXML String ! " + ex.getMessage(),3);}
		
		return result;
	}
	
	/**
	 *
	 * Produces the contact categories information according the plant. Called automatically by Route Assist to get the contact categories.
	 *
	 * @param plant - object of Plant type
	 * @return the contact categories XML string
	 *	@exception ServerArchipelException when server exception error is thrown
	 */
	public String getContractCategoriesXML(Plant plant) throws ServerArchipelException
	{
		String result = headerXML;
		
		try
		{
			result += "<ContactCategories>";
			// Unlike the other export lists, a null category list is tolerated and produces an
			// empty element pair.
			ArrayList contactCategories = pdContactCategory.getCollection(null);
			
			StringBuilder resultCC = new StringBuilder ("");
			
			if(contactCategories != null)
			{
				Iterator it = contactCategories.iterator();
				
				while(it.hasNext())
				{
					ContactCategory cc = (ContactCategory) it.next();
					
					// Categories without a description in the plant's language are left out
					// entirely, so the null check in the Description attribute below never takes
					// its empty branch.
					if(cc.getDescription(plant.getLanguage()) == null)
					{continue;}
					
					ABSUtil.concatenateStringsToStringBuilder(resultCC, "<ContactCategory");
					
					ABSUtil.concatenateStringsToStringBuilder(resultCC,getNameValue("Code",cc.getCode())+ getNameValue("Description",cc.getDescription(plant.getLanguage()) != null ? cc.getDescription(plant.getLanguage()).getDescription() : "")+ "/>");
				}
			}
			
			result += resultCC.toString();
			result += "</ContactCategories>";
		}
		catch (Exception ex)
		{writeInLog("Error when build ContractCategoriesXML String ! " + ex.getMessage(),3);}
		
		return result;
	}
	
	/**
	 *
	 * Produces the imported call information according the call list. Called automatically by Route Assist to get the imported call information.
	 *
	 * @param callList - the list with call information
	 * @return the call XML string
	 * 	@exception Exception when error occures
	 */
	public String getCallXML(ArrayList callList) throws Exception
	{
		String result = headerXML;
		
		try
		{
			result += "<ImportData>";
			// An empty or null list still yields a well-formed ImportData element with no calls.
			if(callList == null || callList.size() == 0)
			{
				result += "</ImportData>";
				return result;
			}
			
			Iterator it = callList.iterator();
			while(it.hasNext())
			{
				Contact call = (Contact) it.next();
				
				// For contacts collected by getStopRouteIDXML, the ID has been overwritten with
				// the call number, so CallID then carries the call number. Person is the contact
				// person number, or empty.
				result += "<CallData" + getNameValue("CallID",call.getID()) + "><Calls><Call" +
				getNameValue("NewDate",sdf.format(call.getNewDate())) +
				getNameValue("Person",call.getContactPerson() == null ? "" : call.getContactPerson().getContactPersonNumber() + "") +
				getNameValue("Category",call.getContactCategory() != null ? call.getContactCategory().getCode() : "") +
				getNameValue("Status",call.getStatus()) +
				getNameValue("Notes",call.getContactNotes()) +
				getNameValue("FollowupNotes",call.getFollowUpNotes()) + "/></Calls></CallData>";
			}
			
			result += "</ImportData>";
		}
		catch (Exception ex)
		{writeInLog("Error when build CallXML String ! " + ex.getMessage(),3);}
		
		return result;
	}
	
	/**
	 *
	 * Gets the number of customer undelivered stops information according the delivery point route stop.
	 *
	 * @param stops -  array with stop information
	 * @return an int type result with the number of customer undelivered stops information.
	 */
	protected int getUndeliveredStops(ArrayList stops)
	{
		// Counts stops that carry a reason code, whether or not they have an arrival time.
		// Together with getVisitedStops this splits stops so that none is counted twice.
		int result = 0;
		if(stops == null || stops.size() == 0)
		{return result;}
		
		Iterator it = stops.iterator();
		while(it.hasNext())
		{
			Stop s = (Stop) it.next();
			if(s.getReasonCode() != null)
			{result ++;}
		}
		
		return result;
	}
	
	/**
	 *
	 * Collects the business hours information according the delivery point - route stop. Called automatically by Route Assist to get the customer business hours information.
	 *
	 * @param stops -  array with stop information
	 *	@exception ServerArchipelException when server exception error is thrown
	 */
	protected void fillBussHrs(ArrayList stops) throws ServerArchipelException
	{
		if(stops == null || stops.size() == 0)
		{return;}
		
		try
		{
			Iterator itStops = stops.iterator();
			while(itStops.hasNext())
			{
				Stop s = (Stop) itStops.next();
				
				// Only delivery points that have at least one opening hour are kept. Their code is
				// overwritten with the stop ID so that getBussHrsXML can emit it as StopID.
				DeliveryPoint dp = pdRouteStop.getBussHrsPerStop(s);
				
				if(dp != null && dp.getOpeningHours() != null && dp.getOpeningHours().size() != 0)
				{
					dp.setCode(String.valueOf(s.getID()));
					
					// Appends to the shared bussHrsList. Nothing in this class clears it, so
					// entries from earlier calls remain in it.
					bussHrsList.add(dp);
				}
			}
		}
		catch (Exception e)
		{writeInLog("Error when build BussHrXML String ! " + e.getMessage(),3);}
		
		return;
	}
	
	/**
	 * Wraps the business hours in an ImportData element.
	 */
	protected String getBussHrsXML()
	{
		return getBussHrsXML(true);
	}
	
	/**
	 *
	 * Produces the business hours information according the delivery point - route stop. Called automatically by Route Assist to get the customer business hours information.
	 *
	 *	@return the business hours information in a string XML format
	 */
	protected String getBussHrsXML(boolean addHeaderStr)
	{
		// With addHeaderStr false, the output is a bare sequence of BussHoursData elements for
		// embedding in a larger document; headerXML is never prepended here.
		String result = "";
		if(addHeaderStr)
		{
			result += "<ImportData>";
		}
		
		Iterator itBHrs = bussHrsList.iterator();
		StringBuilder resultDelPoint = null;
		while (itBHrs.hasNext())
		{
			DeliveryPoint dp = (DeliveryPoint) itBHrs.next();
			
			// A fresh builder per delivery point; its text is appended to result together with the
			// closing Hrs, BussHrs and BussHoursData tags.
			resultDelPoint = new StringBuilder ("");
			
			ABSUtil.concatenateStringsToStringBuilder(resultDelPoint,  "<BussHoursData " + getNameValue("StopID", dp.getCode())
													+ "><BussHrs> <Hrs"	+ getNameValue("BreakStart", dp.getBreakStartTime() == null ? "" : tf.format(dp.getBreakStartTime()))
													+ getNameValue("BreakEnd", dp.getBreakEndTime() == null ? "" : tf.format(dp.getBreakEndTime()))
													+ ">");
			
			Iterator itDPH = dp.getOpeningHours().iterator();
			while(itDPH.hasNext())
			{
				DeliveryPointOpeningHour dph = (DeliveryPointOpeningHour) itDPH.next();
				
				// One Day element per opening hour. End is written empty when missing, but Start
				// is formatted without a null check, so every opening hour needs a start time.
				ABSUtil.concatenateStringsToStringBuilder(resultDelPoint,  "<Day" + getNameValue("Day",dph.getDay().getID())
														+ getNameValue("Start",tf.format(dph.getStartTime()))
														+ getNameValue("End",dph.getEndTime() == null ? "" : tf.format(dph.getEndTime())) + "/>");
			}
			
			result += resultDelPoint.toString();
			result += "</Hrs>";
			
			result += "</BussHrs></BussHoursData> ";
		}
		
		if(addHeaderStr)
		{
			result += "</ImportData>";
		}
		return result;
	}
	
	/**
	 *
	 * Produces the route control to be exported to route assist application.
	 *
	 * @param rc - object of RouteControl type
	 * @param stops - array with the stop information
	 * @return the route control information in a string XML format
	 *	@exception ServerArchipelException when server exception error is thrown
	 */
	protected String getRouteControlXML(RouteControl rc, ArrayList stops) throws ServerArchipelException
	{
		String result = "";
		try
		{
			// Status is 0 while the route has no start time and 1 once it has started. Mileage is
			// the start mileage rounded up, and Driver falls back to 0 when no driver is assigned.
			result = "<Route" + getNameValue("ID",String.valueOf(rc.getID()))
				+ getNameValue("Date","" + sdf.format(rc.getDrivingDate()))
				+ getNameValue("Number",rc.getRoute().getRouteNumber())
				+ getNameValue("Desc",rc.getRoute().getDescription())
				+ getNameValue("Driver",rc.getDriver() != null ? rc.getDriver().getEmployeeNumber() : 0L)
				+ getNameValue("DriverName",rc.getDriver() != null ? rc.getDriver().getName() : "")
				+ getNameValue("Truck",rc.getTruck() != null ? rc.getTruck().getCode() : "")
				+ getNameValue("TruckDesc",rc.getTruck() != null ? rc.getTruck().getDescription() : "")
				+ getNameValue("Mileage",ABSUtil.roundUp(rc.getStartMileage()))
				+ getNameValue("Status",rc.getStartTime() == null ? "0" : "1")
				+ getNameValue("TotalStops",stops == null ? 0 : stops.size())
				+ getNameValue("VisitedStops",getVisitedStops(stops))
				+ getNameValue("UndeliverStops",getUndeliveredStops(stops))
				+ "/>";
		}
		catch (Exception ex)
		{writeInLog("Error when build RouteControlnXML String ! " + ex.getMessage(),3);}
		
		return result;
	}
	
	/**
	 *
	 * Produces the stop route identification information to be exported to route assist application.
	 *
	 * @param rc - object of RouteControl type
	 * @param s - object of Stop type
	 * @param plant - object of Plant type
	 * @return the stop route identification information in a string XML format
	 *	@exception ServerArchipelException when server exception error is thrown
	 */
	public String getStopRouteIDXML(RouteControl rc, Stop s, Plant plant) throws ServerArchipelException
	{
		String result = "";
		try
		{
			// The customer, its visit address and its route info must be set on the stop. A null
			// there throws, is caught below, and yields an empty string instead of a partial Stop
			// element.
			result = "<Stop" + getNameValue("ID",String.valueOf(s.getID()))
				+ getNameValue("Number",s.getStopNumber())
				+ getNameValue("CustID",s.getCustomer().getID())
				+ getNameValue("CustNr",s.getCustomer().getNumber())
				+ getNameValue("CustName",s.getCustomer().getName())
				+ getNameValue("Addr1",s.getCustomer().getVisitAddress().getStreet())
				+ getNameValue("Addr2",s.getCustomer().getVisitAddress().getStreet2())
				+ getNameValue("Zip",s.getCustomer().getVisitAddress().getZipCode())
				+ getNameValue("City",s.getCustomer().getVisitAddress().getCity());
			
			// Contact person attributes come from the route stop. Without a route stop the three
			// attributes are still written, empty, so the same attribute set is sent either way.
			if(s.getRouteStop() != null)
			{
				result += getNameValue("CPName",s.getRouteStop().getContactPerson() == null ? "" : s.getRouteStop().getContactPerson().getName())
					+ getNameValue("CPPhone",s.getRouteStop().getContactPerson() == null ? "" : s.getRouteStop().getContactPerson().getPhone())
					+ getNameValue("CPMobile",s.getRouteStop().getContactPerson() == null ? "" : s.getRouteStop().getContactPerson().getMobilePhone());
			}
			else
			{
				result += getNameValue("CPName","") + getNameValue("CPPhone","") + getNameValue("CPMobile","");
			}
			
			// Emergency is "N" only when the stop status is not 3 and a route stop exists. A stop
			// with no route stop, or with status 3, is sent as an emergency.
			result += getNameValue("DeliveryInstr",s.getRouteListInstructions())
				+ getNameValue("DrivingInstr",s.getCustomer().getCustomerRouteInfo().getRouteDescription())
				+ getNameValue("SatisfacSurvey",s.isSatisfacSurvey() ? "Y" : "N")
				+ getNameValue("SignatureReq",s.getCustomer().isSignatureRequired() ? "Y" : "N")
				+ getNameValue("LockerMgmnt",s.getCustomer().isLockerManagement() ? "Y" : "N")
				+ getNameValue("Emergency",s.getStatus() != 3 && s.getRouteStop() != null ? "N" : "Y")
				+ getNameValue("CustomerRanking",s.getCustomer().getCustomerRanking() == null ? "" :s.getCustomer().getCustomerRanking().getRanking());
			
			// Status precedence: a reason code gives 2 even when an arrival time exists, an
			// arrival time alone gives 1, and anything else gives 0.
			if(s.getReasonCode() != null)
			{result += getNameValue("Status",2);}
			else if(s.getArrivalTime() != null)
			{result += getNameValue("Status",1);}
			else
			{result += getNameValue("Status",0);}
			
			// Stops without a route stop are sent with StopType 4; the others take their route
			// stop's type.
			if(s.getRouteStop() == null)
			{result += getNameValue("StopType",4);}
			else
			{result += getNameValue("StopType",s.getRouteStop().getStopType());}
			// passes the suppress print delivery note setting to route assist
			result += getNameValue("DelNote", s.getCustomer().isSuppressPrintDelNote() ? "N" : "Y");
			result += ">";
			
			//Contact person block
			result += "<ContactPersons>";
			ArrayList cpList = s.getContactPersons();
			StringBuilder resultContactPerson = new StringBuilder ("");
			
			if(cpList != null && cpList.size() > 0)
			{
				Iterator itCP = cpList.iterator();
				while(itCP.hasNext())
				{
					ContactPerson cp = (ContactPerson) itCP.next();
					
					// The contact person function must be set. A description missing in the
					// plant's language gives an empty Function.
					ABSUtil.concatenateStringsToStringBuilder(resultContactPerson,  "<ContactPerson" + getNameValue("Number",cp.getContactPersonNumber())
															+ getNameValue("Name",cp.getName())
															+ getNameValue("Function",cp.getContactPersonFunction().getDescription(plant.getLanguage()) != null ? cp.getContactPersonFunction().getDescription(plant.getLanguage()).getDescription() : "") + "/>");
				}
			}
			result += resultContactPerson.toString();
			result += "</ContactPersons>";
			
			//Call block
			result += "<Calls>";
			ArrayList callList = s.getCalls();
			StringBuilder resultCall = new StringBuilder ("");
			
			if(callList != null && callList.size() > 0)
			{
				Iterator itCall = callList.iterator();
				
				while(itCall.hasNext())
				{
					Contact call = (Contact) itCall.next();
					// The call's ID is replaced by its call number before the call is collected,
					// so later output built from callsXML uses the call number as the ID.
					call.setID(call.getCallNumber());
					// Contacts already in callsXML, judged by Contact's equals, are not added
					// again, so repeated stops do not duplicate call data.
					if(!callsXML.contains(call))
					{callsXML.add(call);}
					
					ABSUtil.concatenateStringsToStringBuilder(resultCall,  "<Call" + getNameValue("ID",call.getCallNumber()) + "/>");
				}
			}
			result += resultCall.toString();
			result += "</Calls>";
			result += "</Stop>";
		}
		catch (Exception ex)
		{
			// Discards the partly built element, so a failing stop contributes nothing to the
			// route document.
			result = "";
			writeInLog("Error when build RouteControlnXML String ! " + ex.getMessage(),3);
		}
		
		return result;
	}
	
	/**
	 *
	 *Gets the number of Visited stops information according the delivery point route stop.
	 *
	 * @param stops - the array with stop information
	 * @return the int type result with the number of visited stops information
	 */
	protected int getVisitedStops(ArrayList stops)
	{
		// Counts stops that have an arrival time and no reason code. For example, take stops A
		// (arrived, no reason), B (arrived, with reason) and C (neither): this returns 1 for A,
		// getUndeliveredStops returns 1 for B, and C counts only in TotalStops.
		int result = 0;
		if(stops == null || stops.size() == 0)
		{return result;}
		
		Iterator it = stops.iterator();
		while(it.hasNext())
		{
			Stop s = (Stop) it.next();
			if(s.getArrivalTime() != null && s.getReasonCode() == null)
			{result ++;}
		}
		
		return result;
	}
	
	/**
	 *
	 *Get the string imported from route assist application.
	 *
	 * @param plant - object of Plant type
	 * @param mobileCode - mobile device code
	 * @param args - the imported arguments
	 * @return the string imported from route assist application
	 * @exception Exception when error occures
	 */
	protected String importSyncTrans(Plant plant,String mobileCode, String args)throws Exception
	{
		// The request text is replaced by what getImportText returns for it, and that value is
		// what callers parse.
		args = getImportText(args,plant,mobileCode);
		
		// The received text is logged only at debug level 1 or higher and only when it is not
		// empty, stamped with the current time.
		if(debugLevel >= 1 && !args.equals(""))
		{
			log.write("");
			Timestamp today = new Timestamp(System.currentTimeMillis());
			writeInLog("data imported at  " +sdftLog.format( today) +"  xml string :"+args, 5);
		}
		
		return args;
	}
	
	/**
	 *
	 *Add new call to a specifc stop, information with call identification, persion, category, status from route assistant application
	 *
	 * @param stop - the stop which will contain the new call
	 * @param callID - call identification
	 * @param person - new call contact person
	 * @param category - new call contact category
	 * @param status - new call contact status
	 * @param notes - new call contact notes
	 * @param callListID -array with the call identifications list
	 * @param voice - binary file that stores a voice message at new call
	 * @param callsWav - imported calls with their voice messages
	 * @return true; the calls are added to contact records
	 * @exception Exception when error occures
	 */
	protected boolean addCallTrans(Stop stop, String callID, String person, String category , String status , String notes,String[] callListID, byte[][] voice, ArrayList callsWav) throws Exception
	{
		// The raw transaction fields are logged before any lookup, so a failed import can be
		// matched to its input.
		log.write("add new call: stopID="+ stop.getID() + " callID="+ callID + " person="+ person + " category="+ category + " status="+ status + " notes=" + notes);
		Contact contact;
		String msgError;
		long cpID;
		long ccID;
		long callNumber;
		byte[] voiceCurrent = null;
		for( int d =0;callListID != null && d < callListID.length; d++)
		{
			if(callListID[d].equals(callID))
			{
				voiceCurrent = voice[d];
				break;
			}
		}

		// The voice message is taken from callsWav by call number. It is null when callsWav is
		// null or has no entry for this call, and then no ContactWav is created.
		voiceCurrent=getCurrentVoice(callsWav,callID);		
			
		contact = new Contact();
		msgError = "load routecontrol:  routeControlID= "+ stop.getRouteControl().getID() + " for transaction ID = 7";
		
		// The route control, the customer and the customer's default business unit are loaded
		// first, because the driving date and the business unit code are needed below.
		pdRouteControl.loadInfo(stop.getRouteControl());
		pdCustomer.loadInfo(stop.getCustomer());
		pdBusinessUnit.loadInfo(stop.getCustomer().getDefaultBU());
		BusinessUnit bu = stop.getCustomer().getDefaultBU();
		log.write("bu determined for call is : for customer number "+ stop.getCustomer() + " default BU " + bu.getCode());
		// Call numbers come from a separate sequence per business unit, named SEQ_CONTACTMGR_ plus
		// the unit code; a unit with code 10 uses SEQ_CONTACTMGR_10.
		callNumber = pdContact.getSequenceNextVal("SEQ_CONTACTMGR_" +bu.getCode());
		contact.setCallNumber(callNumber);
		contact.setCustomerLink(new CustomerLink(stop.getCustomer().getID()));
		contact.setNewDate(stop.getRouteControl().getDrivingDate());
		contact.setFollowUpdate(ABSUtil.getABSMaxTimestamp());
		// A non-numeric status throws NumberFormatException here. It is not caught in this method
		// and reaches the caller.
		contact.setStatus(Integer.parseInt(status));
		// The in-progress and close dates default to ABSUtil's maximum date. Only the date
		// matching the status (3 for in progress, 4 for closed) gets the route's driving date.
		contact.setInprogressDate(contact.getStatus() == 3 ? stop.getRouteControl().getDrivingDate() : ABSUtil.getABSMaxDate());
		contact.setCloseDate(contact.getStatus() == 4 ? stop.getRouteControl().getDrivingDate() : ABSUtil.getABSMaxDate());

		ccID =-1;
		try
		{
			// A category code that cannot be resolved is logged, and the contact is still created
			// without a category.
			ccID = HelperService.getIDByCode("CONTACTCATEGORY","CODE","CONTACTCATEGORY_ID",category);
			contact.setContactCategory(new ContactCategory(ccID));
		}
		catch(Exception ex)
		{
			writeInLog("Fail to find contact category code : abort add call transaction ID = 7" + category + ": exception msg : " + ex.getMessage() ,3,ex);
		}
		
		cpID = -1;

		// The person is looked up only when it consists of digits alone. Otherwise, or when the
		// lookup fails, cpID stays -1 and no contact person is attached.
		if(ABSUtil.containsJustDigits(person))
		{
			
			try
			{
				msgError = "Fail to find contact person number = "+person;
				// The contact person number is resolved within the stop's customer, so the same
				// number at another customer is not matched.
				cpID = HelperService.getIDByCode("CONTACTPERSON","CONTACTPERSON_ID","CONTACTPERSONNUMBER",person,"CUSTOMER_ID",Long.valueOf(stop.getCustomer().getID()));
			}
			catch(Exception ex)
			{
				writeInLog(msgError +"  exception msg : "+ex.getMessage() ,3,ex);
			}
		}
		
		//CP
		try{
		// Everything up to setBusinessUnit shares one try block. A failure there, such as no
		// driver returned for the route control, is logged and skips the remaining steps in the
		// block, but the contact is still created below.
		if(cpID != -1)
		{
			msgError = "Fail to load contact personID = "+cpID;
			contact.setContactPerson(new ContactPerson(cpID));
			pdContactPerson.loadInfo(contact.getContactPerson());
			contact.setContactPersonName(contact.getContactPerson().getName());
		}
		
		contact.setCreatedByUser(session.getSysUserProfile());
		msgError = "Fail to set route driver name ";
		// The creator's name is that of the route control's driver, while the creating user is the
		// session's system user.
		Employee employee = pdEmployee.getRCDriver(stop.getRouteControl().getID());
		contact.setCreatedByUserName(employee.getName());
		contact.setFollowUpByUser(null);
		contact.setFollowUpByUserName(null);
		// Status 2 gives the call a follow-up user: the system user linked to the route manager's
		// employee number, or none when no such user exists.
		if(String.valueOf(2).equals(status) 
			&& stop.getRouteControl() 	!= null 
			&& stop.getRouteControl().getRoute()	 != null)
			{
			pdRoute.load(stop.getRouteControl().getRoute());
			if(stop.getRouteControl().getRoute().getRouteManager() != null)
			{
				SysUserProfile systemUser = pdSysUserProfile.getSystemUserByEmployee(stop.getRouteControl().getRoute().getRouteManager().getEmployeeNumber(), false);
				contact.setFollowUpByUser(systemUser);
				contact.setFollowUpByUserName(systemUser != null ?systemUser.getName() : null);
			}
		}
		contact.setBusinessUnit(bu);
		
		}
		catch (Exception ex)
		{writeInLog("  exception msg : "+ex.getMessage() ,3,ex);}

		contact.setContactNotes(notes);
		contact.setShowOnRouteList(false);
		contact.setStop(stop);
		long idCall;
		try
		{
			// The ContactWav row uses the ID returned by create, so the voice is stored only after
			// the contact exists. A failed create is logged and skips the voice.
			idCall = pdContact.create(contact);
			if(voiceCurrent != null)
			{
				
				ContactWav wav = new ContactWav(idCall);
				wav.setContactWav(voiceCurrent);
				pdContactWav.create(wav);
			}
		}
		catch (Exception ex)
		{
			writeInLog("Fail to create contact call number " +contact.getCallNumber() + " exception msg : "+ex.getMessage() ,3,ex);
		}

		// Returns true whenever it returns normally. Failures inside the try blocks show only in
		// the log, while exceptions from the loads above propagate to the caller.
		return true;
		
	}
	
	/**
	 * Looks up the voice message imported for the given call number.
	 */
	private byte[] getCurrentVoice(ArrayList callsWav,String callID){
		byte[] voiceCurrent=null;
		if(callsWav != null)
		{
			Iterator call = callsWav.iterator();
			CallXML callXML = null;
			while (call.hasNext())
			{
				 callXML = (CallXML) call.next();
				// Returns the voice of the first CallXML whose call number equals callID. Every
				// element must be a CallXML with its call number set, as importCallXML does.
				if(callXML.getCallNumber().equals(callID))
				{
					voiceCurrent=callXML.getVoiceMessage();
					break;
				}
			}
		}
		return voiceCurrent;
	}
	
	/**
	 *
	 *Updated a call with a status from route assistant application.
	 *
	 * @param date - new call contact date(followUpdate)
	 * @param callID - call number
	 * @param person - new call contact person
	 * @param category - new call contact category
	 * @param status - new call contact status
	 * @param notes - new call contact follow up notes
	 * @param callListID -array with the call list identifications
	 * @param voice - binary file that stores a voice message at new call
	 * @param callsWav - imported calls with their voice messages
	 * @throws Exception when error occures
	 * @return true; the call is updated
	 */
	protected boolean updateCallTrans(String date, String callID, String person, String category , String status , String notes, String[] callListID, byte[][] voice, ArrayList callsWav) throws Exception
	{
		log.write("update call: callID="+ callID + " date="+ date + " person="+ person + " category="+ category + " status="+ status + " followUpNotes="+notes);
		byte[] voiceCurrent=null;
		for( int d =0;callListID != null && d < callListID.length; d++)
		{
			if(callListID[d].equals(callID))
			{
				voiceCurrent = voice[d];
				break;
			}
		}

		// As in addCallTrans, the voice comes from callsWav by call number.
		voiceCurrent=getCurrentVoice(callsWav,callID);
		// The date string is parsed once and reused for the follow-up, in-progress and close
		// dates.
		Date dateSql = getDateValueNode(date);
		String msgError = "fail to load call callNumber= "+ callID + " for transaction ID = 8";
		long id=0;
		Contact call = null;
		try{
			// The call is found by its call number. If the lookup or the load throws
			// ServerArchipelException, the update is abandoned and false is returned.
			id = HelperService.getIDByCode("CONTACT","CALLNUMBER","CONTACT_ID",Long.valueOf(callID));
			
			call = new Contact(id);
			pdContact.load(call);
		}catch (ServerArchipelException e) {
			writeInLog(msgError,3);
			return false;
		}
		// The customer's most recent stop supplies the session business unit and the route manager
		// for follow-ups. When there is no such stop the session is left unchanged and the call is
		// stored without a stop.
		Stop stop = pdStop.getRecentStopForPDA(call.getCustomerLink().getID());
		if(stop != null){
		session.setBusinessUnit(pdBusinessUnit.getBusinessUnitOfStop(stop.getID()));
		session.getCurrentBusinessUnit().setPlant(plant);
		}
		
		// Dates change only when the status changes. A call already at 3 that is sent again with 3
		// keeps its original in-progress date.
		int prevStatus = call.getStatus();
		call.setStatus(Integer.parseInt(status));
		
		if(call.getStatus() == 2 && prevStatus != 2)
		{
			// The follow-up timestamp becomes the given date combined with the time from
			// fromLongToTime(0L), and the follow-up user is cleared before the route manager
			// lookup.
			call.setFollowUpdate(ABSUtil.getSQLTimestamp(dateSql,ABSUtil.fromLongToTime(0L)));
			call.setFollowUpByUser(null);
			call.setFollowUpByUserName(null);
			if(String.valueOf(2).equals(status) 
				&& stop != null
				&& stop.getRouteControl() 	!= null 
				&& stop.getRouteControl().getRoute()	 != null)
				{
				pdRoute.load(stop.getRouteControl().getRoute());
				if(stop.getRouteControl().getRoute().getRouteManager() != null)
				{
					SysUserProfile systemUser = pdSysUserProfile.getSystemUserByEmployee(stop.getRouteControl().getRoute().getRouteManager().getEmployeeNumber(), false);
					call.setFollowUpByUser(systemUser);
					call.setFollowUpByUserName(systemUser != null ?systemUser.getName() : null);
				}
			}
		}
		
		if(call.getStatus() == 3 && prevStatus != 3)
		{call.setInprogressDate(dateSql);}
		
		if(call.getStatus() == 4 && prevStatus != 4)
		{call.setCloseDate(dateSql);}

		// An unknown category code is logged, and the call keeps its existing category.
		long ccID = -1;
		try{
			ccID = HelperService.getIDByCode("CONTACTCATEGORY","CODE","CONTACTCATEGORY_ID",category);
			call.setContactCategory(new ContactCategory(ccID));
		}catch (Exception ex) {
			msgError = "Fail to find contact category code " +category;
			writeInLog(msgError,3);
		}
		long cpID = -1;
		// As in addCallTrans, only an all-digit person is resolved, within the call's customer. A
		// failed lookup leaves the previous contact person.
		if(ABSUtil.containsJustDigits(person)){
			try {
			cpID = HelperService.getIDByCode("CONTACTPERSON","CONTACTPERSON_ID","CONTACTPERSONNUMBER",person,"CUSTOMER_ID",Long.valueOf(call.getCustomerLink().getID()));
			call.setContactPerson(new ContactPerson(cpID));
			pdContactPerson.loadInfo(call.getContactPerson());	
			call.setContactPersonName(call.getContactPerson().getName());
			} 
			catch (Exception ex) {
				msgError = "Fail to find contact person number " +person;
				writeInLog(msgError,3);
			}		
		}
	
		call.setFollowUpNotes(notes);
		call.setStop(stop);
		try
		{
			// The call is stored before its voice. The ContactWav row must already exist because
			// it is loaded and then stored; a failure there is logged and does not change the true
			// result.
			pdContact.store(call);
			if(voiceCurrent != null)
			{
				ContactWav wav = new ContactWav(call.getID());
				try
				{
					msgError = "fail to load contact wav records on callNumber " +call.getCallNumber();
					pdContactWav.load(wav);
					wav.setContactWav(voiceCurrent);
					msgError = "Fail to update contact call number " +call.getCallNumber();
					pdContactWav.store(wav);
				}
				catch (Exception ex)
				{
					writeInLog(msgError,3);
				}

			}
			return true;
		}
		catch (Exception ex)
		{
			msgError = "Fail to update contact call number " +call.getCallNumber() + " exception msg : "+ex.getMessage();
			writeInLog(msgError,3);
		}
		// False is returned only when storing the call failed or, above, when the call was not
		// found.
		return false ;
	}

	/**
	 * Stores the signature bitmap that the SignXML list holds for this stop; used by
	 * processStop20Trans.
	 */
	protected boolean createSignature20(long stopID, String personIdentification,ArrayList delSignatures) throws Exception
	{
		log.write("create signature: stopID="+ stopID + " personIdentification="+ personIdentification);
		// Finds the first SignXML for this stop. The list must not be null, and every element must
		// be a SignXML.
		Iterator it = delSignatures.iterator();
		SignXML objXml=null;
		byte[] signatureCurrent=null;
		boolean signFound=false;
		while(it.hasNext())
		{
			objXml = (SignXML) it.next();
			if(objXml.getStopID()==stopID)
			{
				signFound=true;
				break;
			}
		}
		// signFound is needed because, after an unsuccessful loop, objXml still points at the last
		// element, which belongs to another stop.
		if(signFound&&objXml!=null)
		{
			signatureCurrent = objXml.getSignBmp();
			String msgError = "";
			try
			{
				InternalImage image = new InternalImage();
				// The image size is 0 for a missing bitmap, and the signature is stored only when
				// bytes exist.
				image.setInternalImageSize(signatureCurrent == null ? 0 : signatureCurrent.length);
				image.setInternalImageData(signatureCurrent);
				if(signatureCurrent!=null)
						pdStop.createStopSignature(stopID,personIdentification,image);
			}
			catch (Exception ex)
			{
				msgError = "Fail to create/ update signature delivery for stopID " +stopID ;
				writeInLog(msgError,3);
				return false;
			}
		}
		else
		{
			// A stop without a signature counts as processed: it is logged and true is returned,
			// so the import continues.
			writeInLog("create signature abort signature for stopID = "+ stopID +" is not filled! ",3);
			return true;
		}
		return true;
	}

	/**
	 * Variant taking parallel arrays of stop IDs and bitmaps, called from processStopTrans.
	 */
	protected boolean createSignature(long stopID, String personIdentification,String[] stopListID, byte[][] signature) throws Exception
	{
		log.write("create signature: stopID="+ stopID + " personIdentification="+ personIdentification);
		byte[] signatureCurrent = null;
		// stopListID and signature are parallel arrays: stop 42 found at index 1 takes
		// signature[1]. The IDs are compared as strings.
		for( int d =0;stopListID != null && d < stopListID.length; d++)
		{
			if(stopListID[d].equals(String.valueOf(stopID)))
			{
				signatureCurrent = signature[d];
				break;
			}
		}
		String msgError = "";
		// The early return needs debug level 1 or higher. At lower levels execution continues,
		// nothing is stored without a bitmap, and the result is true either way.
		if(signatureCurrent==null && debugLevel >= 1)
		{
			writeInLog("create signature abort signature for stopID = "+ stopID +" is not filled! ",3);
			return true; 
		}
		try
		{
			InternalImage image = new InternalImage();
			image.setInternalImageSize(signatureCurrent == null ? 0 : signatureCurrent.length);
			image.setInternalImageData(signatureCurrent);
			if(signatureCurrent!=null)
			pdStop.createStopSignature(stopID,personIdentification,image);
		}
		catch (Exception ex)
		{
			msgError = "Fail to create/ update signature delivery for stopID " +stopID ;
			// A failure goes both to the server exception handler and to this service's log, and
			// makes the method return false.
			ExceptionHandlerServer.handleWithLogOnly(ex, msgError);
			writeInLog(msgError,3);
			 return false;
		}
		return true;
	}

	/**
	 *
	 *Creates ProofOfVisitHistory.
	 *
	 * @param stopID - stop identificaton
	 * @param deptCode - department code
	 * @param consCode - consumption code
	 * @param barcode - proof of visit history ean code
	 * @param scanYN - checked field
	 * @param dateTime - date and time proof of visit history
	 * @return true; the ProofOfVisitHistory is created/ updated
	 * @throws Exception when error occures
	 */
	protected boolean createProffOfVisitHistory(long stopID, String deptCode, String consCode, String barcode, String scanYN , String dateTime) throws Exception
	{
		log.write("create proof of visit history : stopID ="+ stopID + " deptCode="+ deptCode  +" consPoint= "+ consCode + " barcode="+ barcode + " scanYN="+ scanYN + " dateTime="+ dateTime);
		// Missing department, consumption point, barcode, time or scan flag is logged and treated
		// as done (true), so one incomplete record does not fail the batch.
		if(deptCode == null || deptCode.equals("") || consCode == null  || consCode.equals("") || barcode == null || dateTime == null || scanYN == null)
		{
				log.write("no proof of visit history is created because data input is invalid : stopID = "+ stopID + "deptCode = "+deptCode + " ConsumptionCode =" + consCode + " barcode = "+barcode + "datetime = "+dateTime+ " scanYN = " + scanYN );
				return true;
		}
		String strError = "";
		long id;
		ProofOfVisitHistory pvh = null;
		long dplLink= -1;
		try
		{
			strError = "Fail to determine distribution point, it does not exist ";
			// The distribution point is resolved from the stop, the department code and the
			// consumption code. A result of -1 means none; it is logged, but the history row is
			// still created with that link.
			dplLink = pdDistributionPoint.getDistributionPointForPDA(stopID, getLongValueNode(deptCode),getLongValueNode(consCode));
			if(dplLink == -1)
				{writeInLog(strError,3);}

			strError = "Fail to create proofOfVisitHistory, check if already exits a record with the same distributionPointID = "+dplLink +" and dateTimeVisit ="+getTimestampValueNode(dateTime);
			pvh = new ProofOfVisitHistory();
			// Barcodes longer than 12 characters are cut, so 1234567890123 becomes 123456789012;
			// shorter ones are kept as they are.
			pvh.setBarcode(barcode.substring(0, Math.min(12, barcode.length())));
			pvh.setDistributionPointLink(new DistributionPointLink(dplLink));
			// Only exactly "Y" marks the visit as scanned.
			pvh.setScanned(scanYN.equals("Y") ? true : false);
			pvh.setStop(new Stop(stopID));
			pvh.setVisitDateTime(getTimestampValueNode(dateTime));
			pdProofOfVisitHistory.create(pvh);
		}
		catch (UniqueConstrainedException uex)
		{
			try
			{
				// A unique constraint violation means a row for this distribution point and visit
				// time already exists. It is looked up by those two values and overwritten with
				// storeInfo instead.
				id = HelperService.getIDByCode("PROOFOFVISITHISTORY","PROOFOFVISITHISTORY_ID","DISTRIBUTIONPOINT_LINK_ID",String.valueOf(dplLink),"VISITDATETIME",pvh.getVisitDateTime());
				pvh.setID(id);
				pdProofOfVisitHistory.storeInfo(pvh);
			}
			catch(Exception upde)
			{
				strError = "Fail to update proofOfVisitHistory";
				ExceptionHandlerServer.handleWithLogOnly(upde, strError);
				writeInLog(strError+" "+upde.getMessage(),3);
			}
		}
		catch (Exception ex)
		{
			strError = "Fail to create or update proofOfVisitHistory ";
			ExceptionHandlerServer.handleWithLogOnly(ex, strError);
			writeInLog(strError+" "+ex.getMessage(),3);
		}
		// Returns true on every path that completes, including failed creates and updates, which
		// are only logged.
		return true;
	}

	/**
	 *
	 *Gets route control from packing note line ID.
	 *
	 * @param packingNoteLineID - packing note line id, negative for a straight even return id
	 * @return the RouteControl object
	 * @throws Exception when error occures
	 */
	protected RouteControl getRouteControlForDel(long packingNoteLineID) throws Exception
	{
		long pnlID = -1;
		long straightEvenReturnID = -1;
		String msgError = "";
		RouteControl rc = null;
		
		// The sign of the ID selects the source. Zero is rejected, a positive value is a packing
		// note line, and a negative one is a straight even return, so -42 selects return 42.
		if(packingNoteLineID == 0 )	{
			msgError = " id of delivery transaction is empty, no import is done !";
			writeInLog(msgError,3);
			return rc;
		}
		
		if(packingNoteLineID > 0 ) {
			pnlID = packingNoteLineID ;
		} else {
			straightEvenReturnID = Math.abs(packingNoteLineID );
		}
		
		if (pnlID > 0 ) {
			rc = pdPackingNoteLine.getRouteControlPerPackingNoteLine(pnlID);
			if (rc != null) {
				writeInLog("determine route control ID = "+rc.getID()+" for packingNoteLineID = "+packingNoteLineID, 5);
			} else {
				writeInLog("Error route control determined is null for packingNoteLineID = "+packingNoteLineID+" , processing delivery not abort, but please check the reason!!!", 3);
			}
		} else {
			rc =  pdStraightEvenReturn.getRouteControlPerStraightEvenReturn(straightEvenReturnID);
			if (rc != null) {
				writeInLog(msgError, 5);
			} else {
				writeInLog("Error route control determined is null  for straightEvenReturnID = "+straightEvenReturnID+" , processing delivery not abort but please check the reason!", 5);
			}
		}
		
		// The route control is reloaded with loadInfo before it is returned. A null result is only
		// logged, so callers must skip the transaction themselves.
		if (rc != null) {
			pdRouteControl.loadInfo(rc);
			return rc;
		}	else {
			return null;
		}
		
	}

	/**
	 *
	 * Get the routeControl from the xml imported.
	 *@param routeControlNode - node of xml with the data stored from route assistant for a specific route.<br>
	 *@exception Exception when error occures
	 *@return the routeControl imported with all sub-records.
	 */
	protected RouteControlXML getRouteControlXML(Node routeControlNode,String invoiceString,String callString,String signString,String plantCode,String pdaCode) throws Exception  {
		RouteControlXML rc = new RouteControlXML();
		// Child elements are matched by name. Unknown elements are ignored, and a repeated element
		// overwrites the earlier value.
		NodeList nodeList = routeControlNode.getChildNodes(); // for the RC level data
		
		for(int i=0;i<nodeList.getLength();i++) { //for the route control
			Node node = nodeList.item(i);
			if (node.getNodeName().equals("ID")){
				rc.setID(XMLHelper.getLongValue(node));
			} else if(node.getNodeName().equals("VoucherAmount")){
				rc.setVoucherAmount(XMLHelper.getDoubleValueNoLocalePDA(node));
			} else if(node.getNodeName().equals("StartTime")) {
				rc.setStartTime(XMLHelper.getTimeValue(node));
			} else if(node.getNodeName().equals("EndTime")) {
				rc.setEndTime(XMLHelper.getTimeValue(node));
			} else if(node.getNodeName().equals("StartMileage")) {
				rc.setStartMileage(XMLHelper.getDoubleValueNoLocalePDA(node));
			} else if(node.getNodeName().equals("EndMileage")) {
				rc.setEndMileage(XMLHelper.getDoubleValueNoLocalePDA(node));
			} else if(node.getNodeName().equals("SafetyRemarks")) {
				// An empty SafetyRemarks element gives null; otherwise the text of its first child
				// is used.
				if (node.hasChildNodes())
					rc.setSafetyRemarks(node.getChildNodes().item(0).getNodeValue());
				else
					rc.setSafetyRemarks(null);
			} else if(node.getNodeName().equals("Date")) {
				rc.setDateRoute(XMLHelper.getDateValue(node));
			} else if(node.getNodeName().equals("Stops")) {  //every stop
				NodeList stopNodeList=node.getChildNodes();
				// The capacity uses the child count, which can include non-Stop nodes; only Stop
				// elements are added.
				rc.setAllStops(new ArrayList(stopNodeList.getLength()));
				for(int j = 0; j < stopNodeList.getLength(); j++){
					Node stopNode = stopNodeList.item(j);
					if (stopNode != null && stopNode.getNodeName().equals("Stop")) {
						// isUsedZip selects the short-tag stop format read by getStopZipXML. Both
						// readers take the same raw strings for invoices, calls and signatures.
						if (isUsedZip())
							rc.getAllStops().add(getStopZipXML(stopNode,invoiceString,callString,signString,plantCode,pdaCode));
						else
							rc.getAllStops().add(getStopXML(stopNode,invoiceString,callString,signString,plantCode,pdaCode));
					}//end stop node
				}
			}
		}
		
		return rc;
	}
	
	/**
	 * Reads a stop in the short-tag format (ID, AT, DT, TM, VM, SR, Invs/Inv, Cs/C), the same
	 * fields that getStopXML reads under full names.
	 */
	protected StopXML getStopZipXML(Node stopNode,String invoiceString,String callString,String signString,String plantCode,String pdaCode) throws Exception  {
		StopXML stop = new StopXML();
		NodeList nodeList= stopNode.getChildNodes();   //child of the Stop Node
		boolean isSignatureRequired = false;
		for(int i=0;i<nodeList.getLength();i++) {     //for every stop
			Node node = nodeList.item(i);
			if (node.getNodeName().equals("ID")){
				//read data
				stop.setID(XMLHelper.getLongValue(node));
			} else if(node.getNodeName().equals("CustID")){
				//read data
				stop.setCustID(XMLHelper.getLongValue(node));
			} else if(node.getNodeName().equals("AT")){
				stop.setArrivalTime(XMLHelper.getTimeValue(node));
			} else if(node.getNodeName().equals("DT")){
				stop.setDepartureTime(XMLHelper.getTimeValue(node));
			} else if(node.getNodeName().equals("TM")){
				stop.setTravelMinutes(XMLHelper.getIntValue(node));
			} else if(node.getNodeName().equals("VM")){
				stop.setVisitMinutes(XMLHelper.getIntValue(node));
			} else if(node.getNodeName().equals("SR")) {
				// The signature flag applies only to invoices read after it, so SR must precede
				// Invs in document order; invoices read earlier are imported as not requiring a
				// signature.
				if (node.hasChildNodes())
					isSignatureRequired = (node.getChildNodes().item(0).getNodeValue().equals("Y"));
			} else if(node.getNodeName().equals("Invs")){    //for every invoice
				NodeList invNodeList = node.getChildNodes();
				stop.setAllInvoices(new ArrayList(invNodeList.getLength()));
				for(int j=0; j < invNodeList.getLength(); j++){
					Node invNode = invNodeList.item(j);
					if(invNode != null && invNode.getNodeName().equals("Inv")) {
						// Each Inv element's text is the invoice number to look up in
						// invoiceString. A number not found there adds null to the list.
						stop.getAllInvoices().add(importInvoiceXML(XMLHelper.getLongValue(invNode), isSignatureRequired,invoiceString,signString,plantCode,pdaCode));
					}
				}
			} else if(node.getNodeName().equals("Cs")){    //for every call
				NodeList invNodeList = node.getChildNodes();
				stop.setAllCalls(new ArrayList(invNodeList.getLength()));
				for(int j=0; j < invNodeList.getLength(); j++){
					Node callNode = invNodeList.item(j);
					if(callNode != null && callNode.getNodeName().equals("C")) {
						// Calls are looked up in callString by the element's text. A missing call
						// adds null to the list.
						stop.getAllCalls().add(importCallXML(XMLHelper.getStringValue(callNode),callString,plantCode,pdaCode));
					}
				}
			}
		}
		
		
		return stop;
	}
	
	/**
	 * Reads a stop in the full-name format, where the stop ID element is StopID rather than ID.
	 */
	protected StopXML getStopXML(Node stopNode,String invoiceString,String callString,String signString,String plantCode,String pdaCode) throws Exception  {
		StopXML stop = new StopXML();
		NodeList nodeList= stopNode.getChildNodes();   //child of the Stop Node
		
		boolean isSignatureRequired = false;
		for(int i=0;i<nodeList.getLength();i++) {     //for every stop
			Node node = nodeList.item(i);
			if (node.getNodeName().equals("StopID")){
				//read data
				stop.setID(XMLHelper.getLongValue(node));
			} else if(node.getNodeName().equals("CustID")){
				//read data
				stop.setCustID(XMLHelper.getLongValue(node));
			} else if(node.getNodeName().equals("ArrivalTime")){
				stop.setArrivalTime(XMLHelper.getTimeValue(node));
			} else if(node.getNodeName().equals("DepartureTime")){
				stop.setDepartureTime(XMLHelper.getTimeValue(node));
			} else if(node.getNodeName().equals("TravelMinutes")){
				stop.setTravelMinutes(XMLHelper.getIntValue(node));
			} else if(node.getNodeName().equals("VisitMinutes")){
				stop.setVisitMinutes(XMLHelper.getIntValue(node));
			} else if(node.getNodeName().equals("SignatureRequired")) {
				// As in the short format, SignatureRequired must precede Invoices to take effect.
				if (node.hasChildNodes())
					isSignatureRequired = (node.getChildNodes().item(0).getNodeValue().equals("Y") ? true : false);
			} else if(node.getNodeName().equals("Invoices")){    //for every invoice
				NodeList invNodeList = node.getChildNodes();
				stop.setAllInvoices(new ArrayList(invNodeList.getLength()));
				for(int j=0; j < invNodeList.getLength(); j++){
					Node invNode = invNodeList.item(j);
					if(invNode != null && invNode.getNodeName().equals("Invoice")) {
						stop.getAllInvoices().add(importInvoiceXML(XMLHelper.getLongValue(invNode), isSignatureRequired,invoiceString,signString,plantCode,pdaCode));
					}
				}
			} else if(node.getNodeName().equals("Calls")){    //for every call
				NodeList invNodeList = node.getChildNodes();
				stop.setAllCalls(new ArrayList(invNodeList.getLength()));
				for(int j=0; j < invNodeList.getLength(); j++){
					Node callNode = invNodeList.item(j);
					if(callNode != null && callNode.getNodeName().equals("Call")) {
						stop.getAllCalls().add(importCallXML(XMLHelper.getStringValue(callNode),callString,plantCode,pdaCode));
					}
				}
			}
		}
		return stop;
	}
	
	/**
	 *
	 *	Gets the imported invoice with the given number from the invoice xml arguments
	 *
	 * @param invoiceNumber - invoice number
	 * @param isSignatureRequired - whether the signature has to be attached
	 * @param invoiceString - invoice string
	 * @param invSignString - signature string
	 * @param plantCode - plant code
	 * @param pdaCode - mobile code
	 * @return the imported invoice, or null when not found
	 * @throws Exception when error occures
	 */
	protected InvoiceHeaderXML importInvoiceXML(long invoiceNumber, boolean isSignatureRequired,String invoiceString,String invSignString,String plantCode,String pdaCode) throws Exception  {
		if(invoiceString == null || "".equals(invoiceString)) {
			return null;
		} else {
			try {
				// The whole invoice string is parsed again for every invoice requested. Entries
				// are matched by their first attribute against the invoice number.
				NodeList nodeList = XMLHelper.parseArgs(invoiceString, "AllInvData", getCharsetName());
				for (int i=0;i<nodeList.getLength();i++) {
					Node invData = nodeList.item(i);
					if (invData.getAttributes().item(0).getNodeValue().equals(String.valueOf(invoiceNumber))) {
						//might return null
						InvoiceHeaderXML invoiceXML = null;
						// The invoice body is the first child of the matching AllInvData entry.
						// Its format follows isUsedZip, as for stops.
						if (isUsedZip())
							invoiceXML = XMLHelper.getInvoiceHeaderZipXML(invData.getChildNodes().item(0));
						else
							invoiceXML = XMLHelper.getInvoiceHeaderXML(invData.getChildNodes().item(0));
						if (isSignatureRequired) {
							// When a signature is required, the signature entry with the same
							// invoice number is attached if it exists and is not empty; otherwise
							// the invoice is returned without one.
							String signFile = importSignXML(String.valueOf(invoiceNumber),invSignString,plantCode,pdaCode);
							if (signFile != null && !signFile.equals("")) {
								invoiceXML.setSignatureStr(signFile);
								return invoiceXML;
							} else {
								return invoiceXML;
							}
						} else {
							return invoiceXML;
						}
					}
				}
				return null;
			} catch (Exception e) {
				writeInLog("Error when parse xml args \n  :  " + invoiceString,3);
				return null;
			}
		}
	}
	
	/**
	 *
	 *	Gets the stored signature xml arguments from route assistant application
	 *
	 * @param invNumber - invoice number
	 * @param invSignString - signature string
	 * @param plantCode - plant code
	 * @param pdaCode - mobile code
	 * @return the xml arg signature string from route assistant application
	 * @throws Exception when error occures
	 */
	protected String importSignXML(String invNumber, String invSignString,String plantCode,String pdaCode) throws Exception  {
		if(invSignString == null || "".equals(invSignString)) {
			return null;
		} else {
			try {
				NodeList nodeList = XMLHelper.parseArgs(invSignString, "AllSignData", getCharsetName());
				for (int i=0;i<nodeList.getLength();i++) {
					Node node = nodeList.item(i);
					// Entries whose first attribute has no value are skipped. The first entry
					// matching the invoice number supplies the signature text from its first
					// child.
					if (node.getAttributes().item(0).getNodeValue() != null && node.getAttributes().item(0).getNodeValue().equals(String.valueOf(invNumber))) {
						String signFile = XMLHelper.getSignXML(node.getChildNodes().item(0));
						return signFile;
					}
				}
				return null;
			} catch (Exception e) {
				writeInLog("Error when parse invSignString xml args \n  :  " + invSignString,3);
				return null;
			}
		}
	}
	
	/**
	 *
	 *	Gets the stored call xml arguments from route assistant application
	 *
	 * @param callNumber - call number
	 * @param callString - call string
	 * @param plantCode - plant code
	 * @param pdaCode - mobile code
	 * @return the xml arg call string from route assistant application
	 * @throws Exception when error occures
	 */
	protected CallXML importCallXML(String callNumber, String callString,String plantCode,String pdaCode) throws Exception  {
		if(callString == null || "".equals(callString)) {
			return null;
		} else {
			try {
				NodeList nodeList = XMLHelper.parseArgs(callString, "AllCallData", getCharsetName());
				for (int i=0;i<nodeList.getLength();i++) {
					Node node = nodeList.item(i);
					if (node.getAttributes().item(0).getNodeValue() != null && node.getAttributes().item(0).getNodeValue().equals(String.valueOf(callNumber))) {
						//Node, now process it into an xml
						CallXML callXML = null;
						if (isUsedZip())
							callXML = XMLHelper.getCallZipXML(node.getChildNodes().item(0));
						else
							callXML = XMLHelper.getCallXML(node.getChildNodes().item(0));
						// The call number is stored on the result so that getCurrentVoice can find
						// the voice message later.
						callXML.setCallNumber(callNumber);
						return callXML;
					}
				}
				return null;
			} catch (Exception e) {
				//strip the large wav payloads before logging
				String calls = callString;
				int idxWavStart;
				int idxWavEnd;
				while (calls.indexOf("<Wav>") > 0) {
					idxWavStart = calls.indexOf("<Wav>");
					idxWavEnd = calls.indexOf("</Wav>", idxWavStart);
					// An unclosed <Wav> cuts the text at that point and ends the stripping.
					if (idxWavEnd < 0) {
						calls = calls.substring(0, idxWavStart);
						break;
					}
					// Splices out one complete block: 6 is the length of "</Wav>", so
					// "<a><Wav>xyz</Wav></a>" becomes "<a></a>".
					calls = calls.substring(0, idxWavStart) + calls.substring(idxWavEnd + 6, calls.length());
				}
				writeInLog("Error when parse callString xml args \n  :  " + calls,3);
				return null;
			}
		}
	}
	
	/**
	 *
	 * Get the stop and route transactions from the string imported.
	 *<br>As Route Assistant creates one Transaction node, combined with many Stops inside it
	 *<br>This method fills a List with stopRoute transactions arranged in StopRouteTransactionXML entities.
	 *@param args - new argument string imported from route assistant application.
	 *@param routeYN - true if routes are returned.
	 *@param stopYN - true if stops are returned.
	 *@param delivYN - true if deliveries are returned.
	 *@return an array of the imported transaction headers.
	 *@throws Exception when error occures
	 */
	private ArrayList getStopRouteTransactions(String args, boolean routeYN, boolean stopYN, boolean delivYN)  throws Exception  {
		ArrayList result = new ArrayList();
		if(args == null || "".equals(args)) {
			// Returns null, not an empty list, for empty input; processTrans20 checks for both.
			return null;
		} else {
			try {
				String strHeader="";
				// The flags pick the header element. If several are true the later check wins, so
				// delivYN overrides stopYN, which overrides routeYN.
				if(routeYN){strHeader="AllRouteTransData";};
				if(stopYN){strHeader="AllStopTransData";};
				if(delivYN){strHeader="AllDelivTransData";};
				NodeList stopHederData = XMLHelper.parseArgs(args, strHeader, getCharsetName());
				for(int j=0; j < stopHederData.getLength(); j++) {
					HeaderStopRouteTransXML stopHeaderCust = new HeaderStopRouteTransXML();
					Node stopdata = stopHederData.item(j);
					// Transactions sit under the first child of each header entry. Only
					// Transaction elements are parsed, and they are collected on one
					// HeaderStopRouteTransXML.
					NodeList nodeList=stopdata.getChildNodes().item(0).getChildNodes();
					for(int i=0; i < nodeList.getLength(); i++) {
						Node node2 = nodeList.item(i);
						if (node2.getNodeName().equals("Transaction")) {
							stopHeaderCust.addStop(XMLHelper.getStopTransactionXML(node2,routeYN, stopYN, delivYN));
						}
					}
					if(stopYN || delivYN ||routeYN) {
						// The route and stop IDs tested below are read from the header after its
						// first attribute is passed to setStop_Route.
						stopHeaderCust.setStop_Route(stopdata.getAttributes().item(0).getNodeValue());
					}
					//only keep transactions of route controls not yet imported and of stops not yet visited
					if((stopHeaderCust.getRouteID() <= 0 || pdRouteControl.isRouteControlNotImportedFromPocketPC(stopHeaderCust.getRouteID())) && (stopHeaderCust.getStopID() == -1 || stopHeaderCust.getRouteID() == 0 || stopHeaderCust.getRouteID() == -1 || !pdStop.isStopVisited(stopHeaderCust.getRouteID(), stopHeaderCust.getStopID())))
					{
						// Kept when the route ID is not positive or its route control is not yet
						// imported from the device, and also the stop ID is -1, the route ID is 0
						// or -1, or the stop is not yet visited. Route 12 not yet imported with
						// visited stop 5 is dropped; with stop -1 it is kept.
						result.add(stopHeaderCust);
					} 
				}
				return result;
			} catch (Exception e) {
				// Parse errors are logged and rethrown wrapped, unlike the per-item readers, which
				// return null.
				writeInLog("Error when parse flagString xml args \n  :  " + args,3,e);
				throw new Exception("Error when parse xml args \n  :  " + args,e);
			}
		}
	}
	
	/**
	 *
	 *Transforms the string imported from route assistant application in route controls, calls, packing note lines and stops to be stored with the import transaction resolution.
	 *
	 * @param callWavs - imported calls with their voice messages
	 * @param signBmp - imported signatures
	 * @throws Exception when error occures
	 * @return "Y" when the import succeeded, "N" otherwise
	 */
	protected String processTrans20(String plantCode,String mobileCode, String args, boolean routeYN, boolean stopYN, boolean delivYN, ArrayList callWavs, ArrayList signBmp) throws Exception
	{
		String result = "Y";
		try
		{
			Timestamp today;
			
			today = new Timestamp(System.currentTimeMillis());
			if (routeYN) {
				writeInLog("START IMPORT OF RouteXML "+ sdftLog.format( today));
			}
			if (stopYN) {
				writeInLog("START IMPORT OF StopXML "+ sdftLog.format( today));
			}
			if (delivYN) {
				writeInLog("START IMPORT OF DeliveryXML "+ sdftLog.format( today));
			}
			
			
			//import data into string

			args  =	 importSyncTrans(new Plant(),mobileCode,args);
			
			// Receiving nothing counts as success: "Y" is returned after the empty import is
			// logged.
			if(args == null || args.equals(""))
			{
				sendEmptyStrInLogs(routeYN,stopYN,false);
				return result;
			}
			
			//load table of transactions
			ArrayList stopRouteTrans = getStopRouteTransactions( args, routeYN, stopYN, delivYN);
			
			// When no transaction is left after filtering, the empty import is logged and "Y" is
			// returned.
			if (stopRouteTrans == null || stopRouteTrans.size()==0) {
				
				sendEmptyStrInLogs(routeYN, stopYN, delivYN);
				
				return result;
			}
			
			Iterator it = stopRouteTrans.iterator();
			// prevResult carries the route control and its deliveries and pick ups from one
			// delivery transaction to the next. Each call's return value is passed into the
			// following call.
			DeliveryTransactionProcessed prevResult =  new  DeliveryTransactionProcessed();
			while (it.hasNext()) {
				HeaderStopRouteTransXML headerTrans = (HeaderStopRouteTransXML) it.next();
				Iterator itStops = headerTrans.getTransStops().iterator();
				while (itStops.hasNext()) {
					StopRouteTransactionXML transXML = (StopRouteTransactionXML) itStops.next();
					// Only one handler runs per transaction, chosen in the order stop, then route,
					// then delivery.
					if (stopYN) {
						result = processStop20Trans(transXML.getID(), transXML, callWavs, signBmp, mobileCode);
					} else if (routeYN) {
						result = processRoute20Trans(transXML);
					} else if (delivYN) {
						prevResult = processDelivery20Trans(transXML, plantCode, mobileCode,prevResult);
					}
					// Processing stops at the first failed transaction; the later transactions and
					// the final write of pending deliveries are skipped.
					if (result.equals("N")  || (delivYN &&  prevResult.getResultProcessYN().equals("N"))) {
						return "N";
					}
				}
			}
			// The last route control's deliveries and pick ups are written only here.
			// processDelivery20Trans writes a route control's list only when the next transaction
			// belongs to another route control.
			if (result.equals("Y") && delivYN && prevResult.getRouteControl() != null && prevResult.getDelProcessedArray() != null && prevResult.getDelProcessedArray().size() > 0)	{
				//update all deliveries and pickups
				try	{
					writeInLog("update all delivery and pickUps ", 5);
					straightEvenReturnProcessing.updateAllDeliveriesAndPickUps(prevResult.getRouteControl(),prevResult.getDelProcessedArray(), true, true);
				} catch(ServerArchipelException ex){
					writeInLog("Error when process / update all delivery and pickUps \\n exception msg : "+ex.getOriginalMessage() ,3,ex);
					result = "N";
				} catch(Exception e){
					writeInLog("Error when process / update all delivery and pickUps \\n exception msg : "+e.getMessage() ,3,e);
					result = "N";
				}
			}
			today = new Timestamp(System.currentTimeMillis());
			if (routeYN) {
				writeInLog("END IMPORT OF RouteXML "+ sdftLog.format( today));
			}
			if (stopYN) {
				writeInLog("END IMPORT OF StopXML "+ sdftLog.format( today));
			}
			if (delivYN) {
				writeInLog("END IMPORT OF DeliveryXML "+ sdftLog.format( today));
			}
		}
		catch (Exception e)
		{
			// Any exception escaping the steps above is logged and turns the result into "N".
			writeInLog(e.getMessage(),3,e);
			result = "N";
		}
		
		return result;
	}
	
	/**
	 *
	 * Applies one imported delivery transaction to the deliveries and pick ups of the route control.
	 *
	 * @param packingNoteLineID - packing note line identifier, negative for a straight even return
	 * @param freqCode - frequency code
	 * @param delQty - delivered quantity
	 * @param pickQty - pick up quantity
	 * @param scID - soil count line identifier
	 * @return the list of deliveries and pick ups
	 * @throws Exception when error occures
	 */
	private ArrayList processDeliveryTrans(long packingNoteLineID, String freqCode , int delQty , String pickQty, String plantCode, String mobileCode,RouteControl rc,ArrayList  delAndPickUpsList, long scID) throws Exception {
		long pnlID = -1;
		long straightEvenReturnID = -1;
		String msgError = "";
		if(debugLevel>=1)
		{writeInLog("import delivery transaction : packingNoteLineID = "+packingNoteLineID +" FreqCode="+ freqCode + " delQty= "+delQty + " pickQty= "+pickQty+ " soilcountID= "+scID, 5);}

		// A transaction with neither a line ID nor a soil count ID is skipped, and the list is
		// returned unchanged.
		if(packingNoteLineID == 0 && scID == 0)
		{
			msgError = " id of delivery transaction is empty, no import is done !";
			writeInLog(msgError,3);
			ExceptionHandlerServer.addToLogOnly(msgError);
			return delAndPickUpsList;
		}

		if(packingNoteLineID > 0 )
			pnlID = packingNoteLineID ;
		else if(scID == 0) //a negative id without soil count refers to a straight even return
			straightEvenReturnID = Math.abs(packingNoteLineID );



		long dsID = -1;
		int pickUpQty = 0;

		// An empty or missing pick-up quantity counts as 0. A non-numeric one throws here, before
		// the loop, and leaves the method.
		if(pickQty != null && !pickQty.equals("") )
			pickUpQty = Integer.parseInt(pickQty);

		long sID = -1;
		long fmID = -1;
		long pID = -1;
		long distrPID = -1;
		long stopID = -1;

		if (pnlID > 0 )
		{


			// A frequency code that cannot be resolved leaves dsID at -1, so no scheme-specific
			// match is possible below.
			if(freqCode != null && !freqCode.equals(""))
			{
				try
				{
					dsID =HelperService.getIDByCode("DELIVERYSCHEME","CODE","DELIVERYSCHEME_ID",freqCode);
					writeInLog("determine delivery schemeID = "+dsID+" for freq = "+freqCode, 5);
				}
				catch (Exception ex)
				{
					msgError = "Fail to find delivery scheme code " + freqCode+" : exception msg = "+ex.getMessage();
					ExceptionHandlerServer.handleWithLogOnly(ex, msgError);
					writeInLog(msgError,3);
				}
			}
			
	
			// The packing note line and its packing note are loaded to get the article, size,
			// finishing method, distribution point and stop that identify the matching pick-up
			// record.
			PackingNoteLine pnl = new PackingNoteLine(pnlID);
			pdPackingNoteLine.load(pnl);
			pdPackingNote.load(pnl.getPackingNote());
			
			sID = pnl.getSizeDefinition().getID();
			pID = pnl.getProduct().getID();
			fmID= pnl.getFinishingMethod().getID();
			distrPID = pnl.getPackingNote().getDistributionPoint().getID() ;
			//it can be null
			if (pnl.getPackingNote().getStop() != null)
			{
				stopID = pnl.getPackingNote().getStop().getID();
			}
		} else if(straightEvenReturnID > 0 ) {
			StraightEvenReturn ser = new StraightEvenReturn(straightEvenReturnID);
			pdStraightEvenReturn.loadInfo(ser);
		}
		writeInLog("import packingNoteID = "+pnlID+ " with : pID =" + pID +" sID = " + sID+ " fmID=" + fmID +" distrPointID = " + distrPID +" stopID ="+ stopID+" straightEvenReturnID="+straightEvenReturnID+ " soilCountLineID = " + scID, 5);

		try
		{
			// try to update delivery qty or pickup qty.
			msgError = "Error when import delivery/ pickup information ";
			Iterator itDelAndPickUp = null;
			DeliveryOrPickUp deliveryOrPickUp = null;
			boolean importQty = false;
			// Records are scanned in list order, and the loop ends after the first record that
			// took a quantity. Soil count lines updated by the inner search do not end it.
			itDelAndPickUp = delAndPickUpsList.iterator();
			while(itDelAndPickUp.hasNext())
			{
				deliveryOrPickUp = (DeliveryOrPickUp) itDelAndPickUp.next();
				
				// Delivered quantities are imported only when editDelQty is set and the record
				// belongs to this packing note line. Both branches store the same quantity with
				// flag 'U'; a scheme match changes only the log line.
				if (pnlID > 0 && deliveryOrPickUp.getPackingNoteLine() != null && deliveryOrPickUp.getPackingNoteLine().getID() == pnlID  && this.editDelQty) //article information first
				{

					if(dsID > -1 && deliveryOrPickUp.getDeliveryScheme() != null && deliveryOrPickUp.getDeliveryScheme().getID() == dsID)
					{
						writeInLog("set del qty = "+delQty+" for packingNoteLine ID = "+pnlID+" and deliveryschemeID = "+dsID, 5);
						deliveryOrPickUp.setQtyDelivered(delQty);
						deliveryOrPickUp.setDbFlagPNLPDS('U');
						importQty = true;
					}
					else
					{
						deliveryOrPickUp.setQtyDelivered(delQty);
						deliveryOrPickUp.setDbFlagPNLPDS('U');
						writeInLog("set del qty = "+delQty+" for packingNoteLine ID = "+pnlID, 5);
						importQty = true;
					}
				}
				//the pick up is updated per article, size definition and delivery scheme
				if(pickQty != null && !pickQty.equals(""))
				{
					// Pick ups of a packing note line match on article, size, finishing method,
					// distribution point and stop, not on the line itself.
					if ( pnlID > 0 && deliveryOrPickUp.getProduct().getID() == pID &&  deliveryOrPickUp.getSizeDefinition().getID() == sID && deliveryOrPickUp.getFinishingMethod().getID() == fmID && deliveryOrPickUp.getDistributionPoint().getID() == distrPID &&  deliveryOrPickUp.getStop().getID() == stopID)
					{//if is from PackingNote and not StraightEvenReturn
						if(dsID > -1 && deliveryOrPickUp.getDeliveryScheme() != null && deliveryOrPickUp.getDeliveryScheme().getID() == dsID)
						{
							// With a matching scheme, an existing record (ID above 0) is flagged
							// 'U' and one with ID -1 is flagged 'I'. Both take the imported
							// pick-up quantity.
							if (deliveryOrPickUp.getID() > 0 )
							{
								importQty = true;
								writeInLog("set pickup qty = "+pickUpQty+" for straightEvenReturn ID = "+deliveryOrPickUp.getID()+" and deliveryschemeID = "+dsID, 5);
								deliveryOrPickUp.setQtyReturned(pickUpQty);
								deliveryOrPickUp.setDbFlag('U');
							}
							//create
							else if (deliveryOrPickUp.getID() == - 1)

							{
								importQty = true;
								writeInLog("insert pick up qty "+pickQty+" for straightEvenReturnID = "+straightEvenReturnID, 5);
								deliveryOrPickUp.setDbFlag('I');
								deliveryOrPickUp.setQtyReturned(pickUpQty);
								
							}
						} //delivery scheme ID fits
						else if (deliveryOrPickUp.getSoilCountLine() != null)
						{
							if(pickUpQty != 0 && !pickQty.equals("") && pickUpQty != -999)
							{
								writeInLog("set pickup qty for SoilCountLine  "+pickUpQty, 5);
								importQty = true;
								deliveryOrPickUp.getSoilCountLine().setDbFlag('U');
								//-999 marks a soil count line without a counted value yet
								int prevCountedQty = deliveryOrPickUp.getSoilCountLine().getCounted() != -999  ? deliveryOrPickUp.getSoilCountLine().getCounted() : 0;
								// Adds to the existing count: counted 3 plus pick-up 4 gives 7,
								// while a count of -999 plus 4 gives 4.
								deliveryOrPickUp.getSoilCountLine().setCounted(prevCountedQty+ pickUpQty);
							}
							else
							{
								writeInLog("skip updating pickup qty for SoilCountLine  "+pickUpQty, 5);
							}

						}
						else if (deliveryOrPickUp.getSoilCountLine() == null)
						{
							// This record has no soil count line, so the pick-up is added to every
							// record of the same article, size, finishing method, distribution
							// point and stop that has one. importQty stays false, so the scan goes
							// on.
							Iterator itDelAndPickUpSameProduct = delAndPickUpsList.iterator();
							while(itDelAndPickUpSameProduct.hasNext())
							{
								DeliveryOrPickUp deliveryOrPickUpSameProduct = (DeliveryOrPickUp) itDelAndPickUpSameProduct.next();
								//add the pick up to the soil count line of the same article
								if(deliveryOrPickUpSameProduct.getSoilCountLine() != null && deliveryOrPickUp.getProduct().getID() == deliveryOrPickUpSameProduct.getProduct().getID() &&  deliveryOrPickUp.getSizeDefinition().getID() == deliveryOrPickUpSameProduct.getSizeDefinition().getID() && deliveryOrPickUp.getFinishingMethod().getID() == deliveryOrPickUpSameProduct.getFinishingMethod().getID() && deliveryOrPickUp.getDistributionPoint().getID() == deliveryOrPickUpSameProduct.getDistributionPoint().getID() && deliveryOrPickUp.getStop().getID() == deliveryOrPickUpSameProduct.getStop().getID())
								{
									int prevCountedQty = deliveryOrPickUpSameProduct.getSoilCountLine().getCounted() != -999 ? deliveryOrPickUpSameProduct.getSoilCountLine().getCounted() : 0;
									deliveryOrPickUpSameProduct.getSoilCountLine().setCounted(prevCountedQty + pickUpQty);
								}
							}
						}

					}
					// Straight even returns match either the record itself or a record that lists
					// the return among its linked records.
					if (straightEvenReturnID > 0 && (deliveryOrPickUp.getID() == straightEvenReturnID || (deliveryOrPickUp.getLinkedStrEvenReturnRecords() != null && deliveryOrPickUp.isSERInLinkList(straightEvenReturnID))))
					{
						if(deliveryOrPickUp.getLinkedStrEvenReturnRecords() != null && deliveryOrPickUp.isSERInLinkList(straightEvenReturnID)  && deliveryOrPickUp.getID() != straightEvenReturnID)
						{
							importQty = true;
							writeInLog("set pick up qty "+pickQty+" for straightEvenReturnID = "+straightEvenReturnID + " in link with deliveryOrPickUp.getID() " +deliveryOrPickUp.getID(), 5);
							// A record already flagged 'U' during this import accumulates, so 5
							// followed by 3 gives 8; otherwise the imported quantity replaces the
							// stored one.
							if (deliveryOrPickUp.getDbFlag() == 'U')
							{
								deliveryOrPickUp.setQtyReturned(deliveryOrPickUp.getQtyReturned()+pickUpQty);
								writeInLog(" update - set pick up qty " +deliveryOrPickUp.getQtyReturned() + pickUpQty);
							}
							else
							{
								deliveryOrPickUp.setQtyReturned(pickUpQty);
							}
							deliveryOrPickUp.setDbFlag('U');
						}
						else
						{
							importQty = true;
							writeInLog("set pick up qty "+pickQty+" for straightEvenReturnID = "+straightEvenReturnID, 5);
							// The same accumulate-or-replace rule applies when the record is the
							// return itself.
							if (deliveryOrPickUp.getDbFlag() == 'U')
							{
								deliveryOrPickUp.setQtyReturned(deliveryOrPickUp.getQtyReturned()+pickUpQty);
								writeInLog(" update - set pick up qty " +deliveryOrPickUp.getQtyReturned() + pickUpQty);
							}
							else
							{
								deliveryOrPickUp.setQtyReturned(pickUpQty);
							}
							deliveryOrPickUp.setDbFlag('U');
						}
					}
				}
				if(scID != 0 && pickQty != null && pickUpQty != 0 && !pickQty.equals("") && pickUpQty != -999 && deliveryOrPickUp.getSoilCountLine() != null && deliveryOrPickUp.getSoilCountLine().getID() == scID) 
					//only update product with scID specified in transaction
				{
					writeInLog("set pickup qty only for SoilCountLine  "+pickUpQty, 5);
					importQty = true;
					deliveryOrPickUp.getSoilCountLine().setDbFlag('U');
					// The new count is the pick-up plus the key pad count, or the pick-up alone
					// when the key pad count is -999. A key pad count of 2 and a pick-up of 5 give
					// 7.
					if (deliveryOrPickUp.getSoilCountLine().getCountKeyPad() == -999)
						deliveryOrPickUp.getSoilCountLine().setCounted(pickUpQty);
					else
						deliveryOrPickUp.getSoilCountLine().setCounted(pickUpQty + deliveryOrPickUp.getSoilCountLine().getCountKeyPad());
				}
				if (importQty)
				{
					break;
				}
			}
			// A transaction that matched no record is logged but not treated as an error.
			if (!importQty)
			{
				writeInLog(" product is not imported, PLEASE CHECK the reason!!   packingNoteID = "+pnlID+" with : pID =" + pID +" sID = " + sID+ " fmID=" + fmID +" distrPointID = " + distrPID +" stopID ="+ stopID+" straightEvenReturnID="+straightEvenReturnID + " soilCountID = " + scID+ " delQty= "+delQty + " pickQty= "+pickQty, 5);
			}
			// The same list object is returned, changed in place, and callers pass it on to the
			// next transaction.
			return delAndPickUpsList;
		}
		catch (Exception ex)
		{
			// Errors during matching are logged, and the list is returned with whatever changes
			// were already made.
			writeInLog(msgError+"error : "+ex.getMessage() ,3,ex);
		}
		return delAndPickUpsList;
		
	}
	
	/**
	 * Processes one stop transaction imported from route assistant application.
	 * @param id - transaction type.
	 * @param node2 - transaction node.
	 * @param plantCode - plant code.
	 * @param mobileCode - phone identificator.
	 * @param callListID - call identifications of the voice messages.
	 * @param stopListID - stop identifications of the signatures.
	 * @param voice - voice messages.
	 * @param signature - signatures.
	 * @throws Exception when error occures.
	 * @return "Y" when the transaction is processed, "N" otherwise.
	 */
	private String processStopTrans(int id,Node node2, String plantCode,String mobileCode,String[] callListID, String[] stopListID, byte[][] voice, byte[][] signature) throws Exception{
		String msgError = "";
		String result = "Y";
		try {
			long stopIDLong;
			String stopID = "";
			RouteStop rs=null;
			Stop stop = null;
			String minutes = "";
			String newStopNr = "";
			String callID = "";
			String person = "";
			String category = "";
			String status = "";
			String notes = "";
			String date = "";
			String deptCode = "";
			String consCode = "";
			String barcode = "";
			String dateTime = "";
			String scanYN = "";
			String personIdentification = "";
			// Only types 3 to 7 and 9 and above read a StopID attribute; types 1, 2 and the call
			// update (8) are read without one.
			if( (id >= STOPTRANS_ARRIVED && id <= STOPTRANS_CALLNEW) || id >= DELTRANS_VIZITPROOF)
				stopID = node2.getAttributes().getNamedItem("StopID").getNodeValue();
			
			Time timeNode = null;
			
			if(debugLevel>=1)
			{
				writeInLog("");
				writeInLog("import stop transaction ID =  " + id, 5);
			}
			stopIDLong = 0;
			// A call update needs no stop. Any other type with a stop ID of 0 is rejected, but
			// only when debugLevel is 1 or higher.
			if(id != STOPTRANS_CALLUPD)
			{
				stopIDLong = getLongValueNode(stopID);
				
				if(debugLevel >= 1 && stopIDLong == 0)
				{
					writeInLog("stopID is invalid : stopID = "+stopID+" transaction ID = "+ id+" not imported",3);
					return "N";
				}
			}
			if(stopIDLong != 0)
			{
				// The session business unit follows the stop, and the plant field is set on it
				// when one is found.
				session.setBusinessUnit(pdBusinessUnit.getBusinessUnitOfStop(stopIDLong));
				if(session.getCurrentBusinessUnit() != null){
				session.getCurrentBusinessUnit().setPlant(plant);
				}
			}
			
			// Types up to 7, and type 11, load the stop before the switch. Type 6 also loads its
			// route stop so that both can take the new number.
			if(id <= STOPTRANS_CALLNEW || id == STOPTRANS_TMPNEW)
			{
				stop = new Stop(stopIDLong);
				msgError = "load stop:  stopID= "+ stopID + " for transaction ID = " + id;
				pdStop.loadInfo(stop);
			}

			if(id == STOPTRANS_NEW && stop.getRouteStop() != null)
			{
				msgError = "load routestop:  routestopID= "+ stop.getRouteStop().getID() + " for transaction ID = "+STOPTRANS_NEW;
				pdRouteStop.loadInfo(stop.getRouteStop());
			}
			
			switch(id) {
			case STOPTRANS_ARRIVED:     //arrived
				timeNode = getTimeValueNode(node2.getAttributes().getNamedItem("ArrivalTime").getNodeValue());
				
				minutes = node2.getAttributes().getNamedItem("TMinutes").getNodeValue();
				stop.setArrivalTime(timeNode);
				stop.setTravelMinutes(getIntValueNode(minutes));
				stop.setReasonCode(null);
				writeInLog("store stop: stop ID =  "+stopID+" ArrivalTime = "+timeNode+" TravelMinutes = "+stop.getTravelMinutes(), 5);
				break;
				
			case STOPTRANS_DEPART:     //departure
				timeNode = getTimeValueNode(node2.getAttributes().getNamedItem("DepartTime").getNodeValue());
				
				minutes = node2.getAttributes().getNamedItem("VisitMinutes").getNodeValue();
				stop.setDepartureTime(timeNode);
				stop.setVisitMinutes(getIntValueNode(minutes));
				writeInLog("store stop: stop ID =  "+stopID+" DepartureTime = "+timeNode+" VisitMinutes = "+stop.getVisitMinutes(), 5);
				stop.setReasonCode(null);
				break;
				
			case STOPTRANS_UND:     //undelivered
				timeNode = getTimeValueNode(node2.getAttributes().getNamedItem("ArrivalTime").getNodeValue());
				
				stop.setDepartureTime(timeNode);
				stop.setArrivalTime(timeNode);
				stop.setTravelMinutes(0);
				
				stop.setVisitMinutes(0);
				// A ReasonID attribute is used directly; otherwise a ReasonCode attribute is
				// resolved through getAdjustmentReason.
				if (node2.getAttributes().getNamedItem("ReasonID") != null)
				{stop.setReasonCode(new ReasonCode(getLongValueNode(node2.getAttributes().getNamedItem("ReasonID").getNodeValue())));}
				else
				{
					if(node2.getAttributes().getNamedItem("ReasonCode") != null)
					{stop.setReasonCode(getAdjustmentReason(node2.getAttributes().getNamedItem("ReasonCode").getNodeValue()));}					
				}	

				writeInLog("store stop: stop ID =  "+stopID+" ArrivalTime = "+timeNode+" ReasonCodeID = "+stop.getReasonCode().getID(), 5);
				break;
				
			case STOPTRANS_NEW:     //change stop number
				newStopNr = node2.getAttributes().getNamedItem("NewStopNr").getNodeValue();
				if(newStopNr!=null && !newStopNr.equals("") )
				{stop.setStopNumber(getIntValueNode(newStopNr));
				rs = stop.getRouteStop();
				if( rs!= null)
					rs.setStopNumber(getIntValueNode(newStopNr));
				}
				break;
				
			case STOPTRANS_CALLNEW:     //new call
				callID = node2.getAttributes().getNamedItem("CallID").getNodeValue();
				person = node2.getAttributes().getNamedItem("Person").getNodeValue();
				category = node2.getAttributes().getNamedItem("Category").getNodeValue();
				status = node2.getAttributes().getNamedItem("Status").getNodeValue();
				notes = node2.getAttributes().getNamedItem("Notes").getNodeValue();
				// New and updated calls are delegated to addCallTrans and updateCallTrans, whose
				// boolean result becomes "Y" or "N".
				result = addCallTrans(stop,callID, person, category, status, notes, callListID, voice,null) ? "Y" : "N";
				break;
				
			case STOPTRANS_CALLUPD:     //update call
				callID = node2.getAttributes().getNamedItem("CallID").getNodeValue();
				date = node2.getAttributes().getNamedItem("Date").getNodeValue();
				person = node2.getAttributes().getNamedItem("Person").getNodeValue();
				category = node2.getAttributes().getNamedItem("Category").getNodeValue();
				status = node2.getAttributes().getNamedItem("Status").getNodeValue();
				notes = node2.getAttributes().getNamedItem("FollowupNotes").getNodeValue();
				result = updateCallTrans(date,callID, person, category, status , notes, callListID, voice,null) ? "Y" : "N";
				break;
				
			case DELTRANS_VIZITPROOF:     //proof of visit
				deptCode = node2.getAttributes().getNamedItem("Dpt").getNodeValue();
				consCode = node2.getAttributes().getNamedItem("Cons").getNodeValue();
				barcode = node2.getAttributes().getNamedItem("Barcode").getNodeValue();
				dateTime = node2.getAttributes().getNamedItem("Time").getNodeValue();
				scanYN = node2.getAttributes().getNamedItem("Scan").getNodeValue();
				result = createProffOfVisitHistory(stopIDLong,deptCode,consCode,barcode ,scanYN,dateTime) ? "Y" : "N";
				break;
				
			case STOPTRANS_SIGN:     //signature
				personIdentification = node2.getAttributes().getNamedItem("Initials").getNodeValue();
				result = createSignature(stopIDLong, personIdentification,stopListID,signature) ? "Y" : "N";
				break;
				
			case STOPTRANS_TMPNEW:     //update temporary stop number (generated by PDA code)
				newStopNr = node2.getAttributes().getNamedItem("NewStopNr").getNodeValue();
				if(newStopNr!=null && !newStopNr.equals("") )
				{stop.setStopNumber(getIntValueNode(newStopNr));}
				break;
			}
			
			
			if(result.equals("N"))
			{
				return "N";
			}
			
			// Arrival, departure and undelivered change only the stop, which is stored here.
			if((id >= STOPTRANS_ARRIVED && id <= STOPTRANS_UND)) {
				msgError = "stop transaction id= "+id+" store stop stopID = "+stopID;
				pdStop.store(stop);
			}
			
			if((id == STOPTRANS_NEW || id==STOPTRANS_TMPNEW) && newStopNr!=null && !newStopNr.equals("")) { //give central number as a replacement for temp number
				msgError = "stop transaction id= "+id+" store stop : stopID = "+stopID+" with new stopNr = "+ newStopNr;
				pdStop.store(stop);

				if ((rs != null) && (id == STOPTRANS_NEW)) //Permanent Stop Change, not temporary
				{
					rs.setRoutListInstructions(pdRouteStop.getRouteListInstructions(rs.getID()));
					msgError = "stop transaction id= "+id+" store routestop : routeStopID = "+rs.getID()+" new stopNr = "+ newStopNr;
					try
					{
						pdRouteStop.store(rs);
					}catch(UniqueConstrainedException e) {
						//the stop number is taken: use the first free stop number of the route for the route stop and the stop
						writeInLog("stop number is already used by route stop, determine the first free stop number for routeID "+rs.getRoute().getID()+" custID = "+rs.getCustomer().getID(), 5);
						try
						{
							int newFreeStopNr = pdRouteStop.getNextFreeStopNumber(rs);
							writeInLog(" first free stop number = "+newFreeStopNr, 5);
							rs.setStopNumber(newFreeStopNr);
							pdRouteStop.store(rs);
							pdStop.loadInfo(stop);
							stop.setStopNumber(newFreeStopNr);
							pdStop.store(stop);
						}
						catch(Exception ex)
						{
							writeInLog(msgError+" exception msg : "+e.getMessage(),3,ex);
						}
					}
				}
			}
			
			// Only the undelivered type goes on to update the stop's packing notes through
			// updatePackingNotesForCancelStop. A failure there makes the result "N".
			if(id != STOPTRANS_UND) {
				return "Y";
			}
			try {
				msgError = "error when unlink the packingNotes to the stopID= "+stopID;
				pdPackingNote.updatePackingNotesForCancelStop(stopIDLong);
				return "Y";
			} catch (Exception e) {
				writeInLog(msgError+" exception msg : "+e.getMessage(),3,e);
			}
			return "N";
		}
		catch(Exception e)
		{
			writeInLog(msgError+" exception msg : "+e.getMessage(), 3,e);
			return "N";
		}
	}
	
	/**
	 * Processes one route control transaction (route start or route end).
	 * @param transXML - the imported transaction.
	 * @return "Y" when the transaction is processed, "N" otherwise.
	 * @throws Exception when error occures.
	 */
	private String processRoute20Trans(StopRouteTransactionXML transXML) throws Exception
	{
		String msgError = "";
		String result = "Y";
		try
		{
			Date returnDate = null;
			boolean hasReturnDate = false;
			long reliefDriverNumber = -1;
			Date drivingDate = null;
			long routeID = transXML.getRouteID();
			Time time;
			double mileage;
			// Route start reads the start time, start mileage, relief driver number and a yyyyMMdd
			// driving date. Route end reads the end time, end mileage and, when not empty, a
			// yyyyMMdd return date.
			if(transXML.getID() == ROUTETRANS_START)
			{
				time = XMLHelper.getTimeValue(transXML.getStartTime());
				mileage = transXML.getStartMileage();
				reliefDriverNumber = transXML.getReliefDriverNumber();
				drivingDate = ABSUtil.getDate(transXML.getDrivingDate(), "yyyyMMdd");
			}
			else
			{
				time = XMLHelper.getTimeValue(transXML.getEndTime());
				if(!"".equals(transXML.getEndDate()))
				{
					hasReturnDate = true;
					returnDate = ABSUtil.getDate(transXML.getEndDate(), "yyyyMMdd");
				}
				mileage = transXML.getEndMileage();
			}
			RouteControl rc = new RouteControl(routeID);
			msgError += "load route:  routeID= " + routeID + "  transaction ID = " + String.valueOf(transXML.getID());
			pdRouteControl.loadInfo(rc);
			// The session business unit is the first one of the route control's plant, and the
			// plant field is set on it.
			session.setBusinessUnit(pdBusinessUnit.getFirstBusinessUnitOfPlantOfRouteControl(rc.getID()));
			session.getCurrentBusinessUnit().setPlant(plant);
			if(debugLevel >= 1)
			{
				writeInLog("");
				writeInLog("import transaction ID = " + transXML.getID() + " start time/ end time = " + time + " Start Mileage/ End Mileage = " + mileage, 5);
				writeInLog("update route control ID " + routeID, 5);
			}
			double valueMileage = 0.0;
			try
			{
				// The mileage is formatted with getFixLengthDouble, any comma turned into a dot,
				// and the result parsed again, so a comma separator from formatting still parses.
				// A failure leaves 0.0.
				String strMileageMask = ABSUtil.getFixLengthDouble(mileage, 9, false, '.', 6);
				if(strMileageMask != null && !"".equals(strMileageMask))
				{
					strMileageMask = strMileageMask.replaceAll(",", ".");
				}
				valueMileage = getDoubleValueNode(strMileageMask);
			}
			catch(Exception ex)
			{
				writeInLog("Error msg: mileage ", 3, ex);
			}
			if(transXML.getID() == ROUTETRANS_START)
			{
				rc.setStartTime(time);
				rc.setStartMileage(valueMileage);
				if(drivingDate != null)
				{
					rc.setDrivingDate(drivingDate);
				}
				// A relief driver replaces the route driver only when the reliefDriver setting is
				// on and the number is positive; the employee is looked up within the route
				// control's plant.
				if(reliefDriver && reliefDriverNumber > 0)
				{
					rc.setReliefDriver(true);
					Employee reliefEmployee = pdEmployee.getEmployeeForReliefDriverAndPlant(reliefDriverNumber, rc.getPlant().getID());
					rc.setDriver(reliefEmployee);
				}
			}
			else
			{
				rc.setReturnTime(time);
				rc.setEndMileage(valueMileage);
				// Route end sets the pocket PC status to 2 and stores the voucher amount. With
				// hasKNT, the email status flag is 1 when
				// hasRCStopsWithEmailStatusNeedsToCreatePDF returns true and 0 otherwise.
				rc.setPocketPCStatus(2);
				rc.setVoucherAmount(transXML.getVoucherAmount());
				if(hasKNT)
				{
					boolean b = pdStop.hasRCStopsWithEmailStatusNeedsToCreatePDF(rc.getID());
					rc.setEmailStatusCNTUsageRPT(b ? 1 : 0);
				}
				try
				{
					// A failed truck mileage update is logged and does not stop the route import.
					pdTruck.updateTruckMileage(rc.getTruck().getCode(), rc.getPlant().getID(), valueMileage);
				}
				catch(Exception e)
				{
					writeInLog("Truck Mileage was not updated on route import due an error !\n exception msg : " + e.getMessage(), 3, e);
				}
				//a return time before the start time means the route ended on the next day
				if(rc.getReturnTime() != null && ABSUtil.compareTimes(rc.getStartTime(), rc.getReturnTime()) <= 0)
				{
					// Start 06:00 with return 14:00 keeps the driving date; start 22:00 with
					// return 02:00 gives the driving date plus one day.
					rc.setReturnDate(rc.getDrivingDate());
				}
				else
				{
					rc.setReturnDate(ABSUtil.getDatePlusDays(rc.getDrivingDate(), 1));
				}
				// An explicit end date from the device overrides the computed return date.
				if(hasReturnDate)
				{
					rc.setReturnDate(returnDate);
				}
			}
			msgError += "transaction id= " + transXML.getID() + " store route control routecontrolID = " + routeID;
			try
			{
				// A unique constraint on store, reported as a route control already existing for
				// the date, is logged, and processing continues.
				pdRouteControl.store(rc);
			}
			catch(UniqueConstrainedException uce)
			{
				writeInLog(" Route control already exists for date " + rc.getDrivingDate() + " It is possible that the date was changed on PDA side. " + uce.getMessage(), 3, uce);
			}
			// Only route end goes on to the straight even returns; route start is finished once
			// stored.
			if(transXML.getID() != ROUTETRANS_END)
			{
				return "Y";
			}
			msgError += "process straight even exchage ";
			try
			{
				// All deliveries and pick ups of the route control are read, written back and then
				// processed, in that order. Any failure makes the result "N".
				ArrayList srList = straightEvenReturnProcessing.getAllDeliveriesAndPickUps(rc, -1, -1, true, true, false, null, true);
				straightEvenReturnProcessing.updateAllDeliveriesAndPickUps(rc, srList, true, true);
				straightEvenReturnProcessing.processDeliveriesAndPickUps(rc, srList, true);
			}
			catch(ServerArchipelException ex)
			{
				writeInLog(msgError + " " + ex.getOriginalMessage(), 3, ex);
				return "N";
			}
			catch(Exception e)
			{
				writeInLog(msgError + " exception msg : " + e.getMessage(), 3, e);
				return "N";
			}
			return "Y";
		}
		catch(ServerArchipelException e)
		{
			writeInLog(msgError + "\n exception msg : " + e.getMessage(), 3, e);
			return "N";
		}
	}
	
	/**
	 * Processes one imported stop transaction.
	 * @param id - transaction type.
	 * @param transXML - the imported transaction.
	 * @param callsWavs - imported calls with their voice messages.
	 * @param signBmps - imported signatures.
	 * @param mobileCode - mobile device code.
	 * @return "Y" when the transaction is processed, "N" otherwise.
	 * @throws Exception when error occures.
	 */
	private String processStop20Trans(long id, StopRouteTransactionXML transXML, ArrayList callsWavs, ArrayList signBmps, String mobileCode) throws Exception
	{
		String msgError = "";
		String result = "Y";
		Stop stop = null;
		String newStopNr = "";
		try
		{
			long stopID = transXML.getStopID();
			RouteStop rs = null;
			String callID = "";
			String person = "";
			String category = "";
			String notes = "";
			String date = "";
			if((id >= STOPTRANS_ARRIVED && id <= STOPTRANS_CALLUPD) || id >= DELTRANS_VIZITPROOF)
			{
				stopID = transXML.getStopID();
			}
			Time timeNode = null;
			if(debugLevel >= 1)
			{
				writeInLog("");
				writeInLog("import stop " + transXML.getStopID() + " transaction ID =  " + id, 5);
			}
			// As in processStopTrans, a stop ID of 0 is rejected only for non-call-update types
			// and only at debug level 1 or higher.
			if(id != STOPTRANS_CALLUPD && debugLevel >= 1 && stopID == 0)
			{
				writeInLog("stopID is invalid : stopID = " + stopID + " transaction ID = " + id + " not imported", 3);
				return "N";
			}
			if(stopID != 0)
			{
				session.setBusinessUnit(pdBusinessUnit.getBusinessUnitOfStop(stopID));
				if(session.getCurrentBusinessUnit() != null)
				{
					session.getCurrentBusinessUnit().setPlant(plant);
				}
			}
			// Types up to 8, and type 11, load the stop. A stop that no longer exists ends the
			// transaction with "Y", so it is skipped without failing the batch.
			if(id <= STOPTRANS_CALLUPD || id == STOPTRANS_TMPNEW)
			{
				stop = new Stop(stopID);
				msgError = "load stop:  stopID= " + stopID + " for transaction ID = " + id;
				try
				{
					pdStop.loadInfo(stop);
				}
				catch(NoDataFoundException ndfe)
				{
					msgError = "load stop: NoDataFoundException stopID= " + stopID + " for transaction ID = " + id;
					return result;
				}
			}
			// For a stop number change the route stop is loaded into a new object. The number is
			// not applied to either; processNewStop sends it for approval after the switch.
			if(id == STOPTRANS_NEW && stop.getRouteStop() != null)
			{
				msgError = "load routestop:  routestopID= " + stop.getRouteStop().getID() + " for transaction ID = 6";
				rs = new RouteStop(stop.getRouteStop().getID());
				pdRouteStop.loadInfo(rs);
			}
			switch((int) id)
			{
			case STOPTRANS_ARRIVED:     //arrived
				stop.setArrivalTime(XMLHelper.getTimeValue(transXML.getArrivalTime()));
				stop.setTravelMinutes(transXML.getTravelMinutes());
				stop.setReasonCode(null);
				writeInLog("store stop: stop ID =  " + stopID + " ArrivalTime = " + transXML.getArrivalTime() + " TravelMinutes = " + stop.getTravelMinutes(), 5);
				break;
				
			case STOPTRANS_DEPART:     //departure
				stop.setDepartureTime(XMLHelper.getTimeValue(transXML.getDepartureTime()));
				stop.setVisitMinutes(transXML.getVisitMinutes());
				writeInLog("store stop: stop ID =  " + stopID + " DepartureTime = " + transXML.getDepartureTime() + " VisitMinutes = " + stop.getVisitMinutes(), 5);
				stop.setReasonCode(null);
				break;
				
			case STOPTRANS_UND:     //undelivered
				stop.setDepartureTime(XMLHelper.getTimeValue(transXML.getArrivalTime()));
				stop.setArrivalTime(XMLHelper.getTimeValue(transXML.getArrivalTime()));
				stop.setTravelMinutes(0);
				stop.setVisitMinutes(0);
				// An undelivered stop is stored at once. Unless settlement is active, its packing
				// notes and straight even returns are then updated for the undeliverable stop; the
				// stop is stored again after the switch.
				stop.setReasonCode(getAdjustmentReason(transXML.getReasonCode()));
				if(hasKNT)
				{
					stop.setEmailStatusCNTUsageRpt(0);
				}
				msgError = "stop transaction id= " + id + " store stop stopID = " + stopID;
				pdStop.storeInfo(stop);
				if(!getSettlementActive())
				{
					pdPackingNote.updatePackingNotesForCancelStop(stop.getID());
					pdStraightEvenReturn.updateStraightEvenReturnForUndeliverableStop(stop.getID());
				}
				writeInLog("store stop: stop ID =  " + stopID + " ArrivalTime = " + transXML.getArrivalTime() + " ReasonCodeID = " + (stop.getReasonCode() != null ? String.valueOf(stop.getReasonCode().getID()) : "-1"), 5);
				break;
				
			case STOPTRANS_NEW:     //change stop number
				// Only records the requested number for processNewStop.
				if(transXML.getNewStopNr() != null && !transXML.getNewStopNr().equals(""))
				{
					newStopNr = transXML.getNewStopNr();
				}
				break;
				
			case STOPTRANS_CALLNEW:     //new call
				result = addCallTrans(stop, transXML.getCallNumber(), transXML.getPerson(), transXML.getCategory(), String.valueOf(transXML.getStatus()), transXML.getNotes(), null, null, callsWavs) ? "Y" : "N";
				break;
				
			case STOPTRANS_CALLUPD:     //update call
				result = updateCallTrans(transXML.getDate(), transXML.getCallNumber(), transXML.getPerson(), transXML.getCategory(), String.valueOf(transXML.getStatus()), transXML.getFollowNotes(), null, null, callsWavs) ? "Y" : "N";
				break;
				
			case DELTRANS_VIZITPROOF:     //proof of visit
				result = createProffOfVisitHistory(stopID, transXML.getDptCode(), transXML.getConsCode(), transXML.getBarcode(), transXML.getScanYN(), transXML.getTimeScan()) ? "Y" : "N";
				break;
				
			case STOPTRANS_SIGN:     //signature
				{
					String personIdentification = transXML.getInitials();
					// Signatures are handled only when bitmaps were sent; otherwise the result
					// stays "Y" and nothing is stored.
					if(signBmps != null && signBmps.size() > 0)
					{
						try
						{
							if(createSignature20(stopID, personIdentification, signBmps))
							{
								try
								{
									// After the signature is stored, each listed packing note gets
									// it; the first element of each entry is the packing note
									// number. Without a list, all packing notes of the stop get
									// it.
									if(transXML.getPNList() != null)
									{
										ArrayList packingNotes = transXML.getPNList();
										Iterator it = packingNotes.iterator();
										while(it.hasNext())
										{
											ArrayList pnt = (ArrayList) it.next();
											String pnNumber = (String) pnt.get(0);
											pdPackingNote.updatePackingNoteSignature(stopID, Long.parseLong(pnNumber));
										}
									}
									else
									{
										pdPackingNote.updatePackingNoteSignature(stopID);
									}
									result = "Y";
								}
								catch(Exception ex)
								{
									msgError = "Failed to update packingnote signature delivery for stopID " + stopID;
									writeInLog(msgError, 3);
									result = "N";
								}
							}
							else
							{
								result = "N";
							}
						}
						catch(Exception ex)
						{
							result = "N";
						}
					}
					break;
				}
				
			case STOPTRANS_TMPNEW:     //update temporary stop number (generated by PDA code)
				if(transXML.getNewStopNr() != null && !transXML.getNewStopNr().equals(""))
				{
					// A non-numeric temporary number throws, and the outer handler returns "N"
					// without creating an approval transaction.
					stop.setStopNumber(Integer.parseInt(transXML.getNewStopNr()));
				}
				break;
				
			case STOPTRANS_GPS:     //gps position
				{
					// GPS positions are stored as a delivery signature record holding only the
					// stop and the GPS fields.
					DeliverySignature delivSig = new DeliverySignature();
					delivSig.setStop(new Stop(stopID));
					delivSig.setGpsTime(transXML.getGpsTime());
					delivSig.setGpsLength(transXML.getGpsLength());
					delivSig.setGpsWidth(transXML.getGpsWidth());
					pdStop.createStopSignature(delivSig);
					break;
				}
				
			case STOPTRANS_SOILSCAN:     //on site soil scan
				{
					ArrayList soilScans = transXML.getSoilScans();
					if(soilScans != null)
					{
						// On-site soil scans write to their own log file for this plant and
						// device, which is closed after processing. Scan service errors are logged
						// there and passed to the exception handler without failing the
						// transaction.
						RALogFile log = new RALogFile(session.getCurrentBusinessUnit().getPlant(), String.valueOf(mobileCode), session, "RouteAssistant", "On Site Soil Scan");
						writeInLog(log, "On siteSoil Scan ", 1);
						writeInLog(log, "Mobile Device " + mobileCode, 1);
						try
						{
							Main.getBean(ScanService.class).processOnSiteSoilScan(log, soilScans, stopID, mobileCode);
						}
						catch(ServerArchipelException sae)
						{
							writeInLog(log, "Error while processing on site soil scans.Please check ServerErrorLog file.", 3);
							ExceptionHandlerServer.handle(sae);
						}
						closeLogFile(log);
					}
					break;
				}
				
			case STOPTRANS_SOILCOUNT:     //soil count
				{
					// The soil counts are passed as a whole to updateSoilTicketLine.
					pdSoilTicketLine.updateSoilTicketLine(transXML.getSoilCounts());
					break;
				}
				
			case STOPTRANS_SIGNSCAN:     //signature by scanned barcode
				result = createDeliverySignatureForScanBarcode(stopID, transXML.getBarcode(), transXML.getTimeScan(), transXML.getScanYN()) ? "Y" : "N";
				break;
				
			default:
				break;
			}
			if(result.equals("N"))
			{
				return "N";
			}
			// Arrival, departure and undelivered are stored after the switch. For undelivered, a
			// failure to update the packing notes returns "N".
			if(id >= STOPTRANS_ARRIVED && id <= STOPTRANS_UND)
			{
				msgError = "stop transaction id= " + id + " store stop stopID = " + stopID;
				pdStop.storeInfo(stop);
				if(id == STOPTRANS_UND)
				{
					try
					{
						msgError = "error when unlink the packingNotes to the stopID= " + stopID;
						pdPackingNote.updatePackingNotesForCancelStop(stopID);
					}
					catch(Exception e)
					{
						writeInLog(msgError + " exception msg : " + e.getMessage(), 3, e);
						return "N";
					}
				}
			}
			// A temporary number is stored on the stop directly, while a permanent change only
			// creates an approval transaction with status 0.
			if(id == STOPTRANS_TMPNEW)
			{
				msgError = "temporary stop transaction id= " + id + " store stop : stopID = " + stopID + " with new stopNr = " + newStopNr;
				pdStop.store(stop);
			}
			else if(id == STOPTRANS_NEW && newStopNr != null && !newStopNr.equals(""))
			{
				processNewStop(stop, newStopNr, 0);
			}
			return "Y";
		}
		catch(Exception e)
		{
			writeInLog(msgError + " exception msg : " + e.getMessage(), 3, e);
			// A failed stop number change still creates the approval transaction, with status 3,
			// when the stop was loaded.
			if(id == STOPTRANS_NEW)
			{
				if(stop == null)
				{
					writeInLog(" RouteAssistantTransaction for approving PermanentStopChange will not be created! ");
				}
				else
				{
					processNewStop(stop, newStopNr, 3);
				}
			}
			return "N";
		}
	}
	
	/**
	 * Creates the route assistant transaction that has to approve a permanent stop number change.
	 */
	private void processNewStop(Stop stop, String newStopNr, int status) throws Exception
	{
		String msgError = "Stop transaction id = 6(PermanentStopChange), stopID = " + stop.getID() + "routeStopID = " + (stop.getRouteStop() != null ? stop.getRouteStop().getID() : -1L) + " new stopNr = " + newStopNr;
		try
		{
			RouteAssistantTransaction ra = new RouteAssistantTransaction();
			ra.setTransactionType(5);
			ra.setStatus(status);
			ra.setImportTimestamp(new Timestamp(System.currentTimeMillis()));
			ra.setProcessedByUser(new SysUserProfile(0L));
			ra.setCancelledByUser(new SysUserProfile(0L));
			CustomerLink cl = new CustomerLink(stop.getCustomer().getID());
			ra.setCustomerLink(cl);
			Customer customer = new Customer(stop.getCustomer().getID());
			pdCustomer.loadCustomerShortInfo(customer);
			ra.setBusinessUnit(customer.getDefaultBU());
			RouteControl rc = stop.getRouteControl();
			ra.setRouteControl(rc);
			// The route control is reloaded with minimal info only to read its driving date; the
			// transaction keeps the stop's route control object.
			rc = pdRouteControl.loadRouteControlMinInfo(rc.getID());
			// The transaction becomes active seven days after the route control's driving date.
			ra.setDateActive(ABSUtil.getDatePlusDays(rc.getDrivingDate(), 7));
			ra.setStop(stop);
			ra.setSystemUserID(stop.getSystemUserID());
			ra.setTimestamp(new Timestamp(System.currentTimeMillis()));
			// A missing number is stored as 0. A non-numeric one throws, is logged below, and no
			// transaction is created.
			ra.setNewStopNumber(newStopNr != null && !newStopNr.equals("") ? Integer.parseInt(newStopNr) : 0);
			pdRouteAssistantTransaction.create(ra);
		}
		catch(Exception ex)
		{
			// Failures are only logged, so the caller's result is not affected.
			writeInLog(msgError + " exception msg while creating RouteAssistantTransaction for approving PermanentStopChange : " + ex.getMessage(), 3, ex);
		}
	}
	
	/**
	 * Processes one imported delivery transaction; the deliveries and pick ups are collected per route control.
	 * @param stopRouteTransactionXML - the imported transaction.
	 * @param plantCode - plant code.
	 * @param mobileCode - mobile device code.
	 * @param prevResult - the result of the previous delivery transaction.
	 * @return the result of this delivery transaction.
	 * @throws Exception when error occures.
	 */
	private DeliveryTransactionProcessed processDelivery20Trans(StopRouteTransactionXML stopRouteTransactionXML, String plantCode, String mobileCode, DeliveryTransactionProcessed prevResult) throws Exception
	{
		String id = stopRouteTransactionXML.getLineID();
		RouteControl rc = null;
		DeliveryTransactionProcessed resultObj = new DeliveryTransactionProcessed();
		long delID = -1;
		long scID = 0;
		//a line id starting with '*' refers to a soil count line
		if(id.indexOf("*") < 0)
		{
			delID = getLongValueNode(id);
			rc = getRouteControlForDel(delID);
		}
		else
		{
			scID = getLongValueNode(id.substring(1, id.length()));
			rc = pdRouteControl.getRouteControlforPDA(plantCode, mobileCode, scID);
			try
			{
				if(rc != null)
				{
					pdRouteControl.loadInfo(rc);
					writeInLog("Route control determined for soil count id " + scID + "  routeID = " + rc.getID(), 5);
				}
				else
				{
					writeInLog("Error route control determined is null for soil count id " + scID + " , processing delivery not abort, but please check the reason!!!", 3);
				}
			}
			catch(Exception e)
			{
				String msgError = "Error when load route control, processing delivery abort! ";
				writeInLog(msgError + e.getMessage(), 3, e);
				return resultObj;
			}
		}
		// Without a route control the returned object holds no route control and no list, so the
		// next transaction starts a fresh load.
		if(rc == null)
		{
			return resultObj;
		}
		resultObj.setRouteControl(rc);
		// On the first transaction the business unit is set from the route control's plant. All
		// deliveries and pick ups are then loaded, logged and put on both result objects.
		if(prevResult.getRouteControl() == null)
		{
			writeInLog("determine all delivery and pickUps for route controlID " + rc.getID() + " : ", 5);
			session.setBusinessUnit(pdBusinessUnit.getFirstBusinessUnitOfPlantOfRouteControl(rc.getID()));
			straightEvenReturnProcessing.setActualBusinessUnit(session.getCurrentBusinessUnit());
			writeInLog("determine all delivery and pickUps for route controlID " + rc.getID() + " and BUID = : " + (session.getCurrentBusinessUnit() != null ? session.getCurrentBusinessUnit().getID() : -1L), 5);
			ArrayList delAndPickUpsList = straightEvenReturnProcessing.getAllDeliveriesAndPickUps(rc, -1, -1, true, true, false, session.getCurrentBusinessUnit(), true);
			Iterator itDelAndPickUp = delAndPickUpsList.iterator();
			while(itDelAndPickUp.hasNext())
			{
				DeliveryOrPickUp deliveryOrPickUp = (DeliveryOrPickUp) itDelAndPickUp.next();
				writeInLog("   deliveryOrPickUp record serID = " + deliveryOrPickUp.getID() + " packingNoteID = "
						+ (deliveryOrPickUp.getPackingNoteLine() != null ? deliveryOrPickUp.getPackingNoteLine().getID() : -1L)
						+ " pID =" + deliveryOrPickUp.getProduct().getID() + " sID = " + deliveryOrPickUp.getSizeDefinition().getID()
						+ " fmID=" + deliveryOrPickUp.getFinishingMethod().getID() + " distrPointID = " + deliveryOrPickUp.getDistributionPoint().getID()
						+ " stopID =" + deliveryOrPickUp.getStop().getID() + "deliveryOrPickUp.getSoilCount() = " + deliveryOrPickUp.getSoilCountLine(), 5);
			}
			resultObj.setDelProcessedArray(delAndPickUpsList);
			prevResult.setDelProcessedArray(delAndPickUpsList);
		}
		else if(prevResult.getRouteControl().getID() != rc.getID())
		{
			// When the route control changes, the previous list is written back first. A failed
			// write returns without loading the next route control's list.
			try
			{
				writeInLog("update all delivery and pickUps ", 5);
				straightEvenReturnProcessing.updateAllDeliveriesAndPickUps(prevResult.getRouteControl(), prevResult.getDelProcessedArray(), true, true);
			}
			catch(ServerArchipelException ex)
			{
				writeInLog("Error when process / update all delivery and pickUps  " + ex.getOriginalMessage(), 3, ex);
				return resultObj;
			}
			catch(Exception e)
			{
				writeInLog("Error when process / update all delivery and pickUps  " + e.getMessage(), 3, e);
				return resultObj;
			}
			session.setBusinessUnit(pdBusinessUnit.getFirstBusinessUnitOfPlantOfRouteControl(rc.getID()));
			straightEvenReturnProcessing.setActualBusinessUnit(session.getCurrentBusinessUnit());
			// The new route control's list replaces the previous one on prevResult and is passed
			// to processDeliveryTrans below.
			prevResult.setDelProcessedArray(straightEvenReturnProcessing.getAllDeliveriesAndPickUps(rc, -1, -1, true, true, false, session.getCurrentBusinessUnit(), true));
		}
		String freqCode = "";
		int qtyDel = 0;
		String qtyPick = "";
		freqCode = stopRouteTransactionXML.getFreqCode();
		qtyDel = stopRouteTransactionXML.getDelQty();
		qtyPick = stopRouteTransactionXML.getPickQty();
		// The returned object carries this route control and the updated list, and becomes
		// prevResult for the next transaction.
		resultObj.setDelProcessedArray(processDeliveryTrans(delID, freqCode, qtyDel, qtyPick, plantCode, mobileCode, rc, prevResult.getDelProcessedArray(), scID));
		resultObj.setResultProcessYN("Y");
		return resultObj;
	}
	
	/**
	 * Creates a delivery signature record for a scanned signature barcode.
	 * @param stopID - stop identification.
	 * @param barcode - scanned barcode.
	 * @param dateTime - scan date and time.
	 * @param scanYN - "Y" when scanned.
	 * @return true; invalid input is only logged.
	 * @throws Exception when error occures.
	 */
	protected boolean createDeliverySignatureForScanBarcode(long stopID, String barcode, String dateTime, String scanYN) throws Exception
	{
		log.write("create deliverysignature record for sign barcode : stopID =" + stopID + " barcode=" + barcode + " dateTime=" + dateTime + " scanYN=" + scanYN);
		// Barcode, time and scan flag must all be present; otherwise the input is logged and true
		// is returned without storing anything.
		if(barcode != null && dateTime != null && scanYN != null)
		{
			String personIdentification = null;
			String strError = "";
			DeliverySignature ds = null;
			try
			{
				ds = new DeliverySignature();
				ds.setStop(new Stop(stopID));
				ds.setPersonIdentification(personIdentification);
				// As for proof of visit, the barcode is cut to 12 characters. No person, bitmap or
				// GPS values are stored.
				ds.setBarcode(barcode.substring(0, Math.min(12, barcode.length())));
				ds.setScannedYN(scanYN.equals("Y"));
				ds.setScanTimestamp(getTimestampValueNode(dateTime));
				ds.setSignature(null);
				ds.setGpsTime(null);
				ds.setGpsWidth(null);
				ds.setGpsLength(null);
				pdStop.createStopSignature(ds);
			}
			catch(Exception ex)
			{
				strError = "Fail to create or update deliverysignature ";
				ExceptionHandlerServer.handleWithLogOnly(ex, strError);
				writeInLog(strError + " " + ex.getMessage(), 3);
			}
			try
			{
				// The stop's packing note signatures are updated even when creating the signature
				// record failed.
				pdPackingNote.updatePackingNoteSignature(stopID);
			}
			catch(Exception ex)
			{
				strError = "Failed to update packingnote signature delivery for stopID " + stopID;
				writeInLog(strError, 3);
			}
			// Both failures are only logged, so the result is true on every path that returns.
			return true;
		}
		log.write("no delivery signature is created because data input is invalid : stopID = " + stopID + " barcode = " + barcode + " scanYN = " + scanYN + "datetime = " + dateTime);
		return true;
	}
}
