package obvatia.bl.applicationaccess;

/**
 * IContact Columns of the applicationaccess domain, as its callers use it.
 */
public interface IContactColumns {

	/** the grid columns of the contacts, by the index the server reads them (PDContact.getDBColumnNameByIndex) */
	int NEWDATE = 0;
	int CALLNUMBER = 1;
	int STATUS = 2;
	int CUSTOMERNUMBER = 3;
	int CUSTOMERNAME = 4;
	int CONTACTPERSONNAME = 5;
	int CREATEDBYUSERNAME = 6;
	int CATEGORY_CODE = 7;
	int CATEGORY_DESCRIPTION = 8;
	int FOLLOWUPDATE = 9;
	int INPROGRESSDATE = 10;
	int CLOSEDATE = 11;
	int FOLLOWUPBYUSERNAME = 12;
	int DEPARTMENTNUMBER = 13;
	int DEPARTMENT_DESCRIPTION = 14;
	int BUSINESSUNIT_CODE = 15;
	int SYSTEMUSER = 16;
	int TIMESTAMP = 17;
	int SHOWONROUTELIST = 18;
	int PRIORITY = 19;
	int ROUTENUMBER = 20;
	int ROUTE_DESCRIPTION = 21;
	int DRIVINGDAY = 22;
	int DISTRICT_CODE = 23;
	int DISTRICT_DESCRIPTION = 24;
	int DRIVER_NUMBER = 25;
	int DRIVER_NAME = 26;
	int ROUTEMANAGER_NUMBER = 27;
	int ROUTEMANAGER_NAME = 28;
	int CAUSE_CODE = 29;
	int CAUSE_DESCRIPTION = 30;
	int RESOLUTION_CODE = 31;
	int RESOLUTION_DESCRIPTION = 32;
	int CREATEDBY_FULLNAME = 33;
	int FOLLOWUPBY_FULLNAME = 34;
}
