/*
 * Holds one access character per customer tab, all set to full access at first; when the user
 * group's access to the Customer dialog is limited, every tab except general, delivery and
 * garments is hidden. isTabVisible is false only for hidden tabs, and any index outside 0 to 10
 * throws.
 */
package obvatia.forms;

public class AccessControllerCustomer extends AccessController {

	
	public final static int TAB_GENERAL=0;
	public final static int TAB_ORDERING=1;
	public final static int TAB_DELIVERY=2;
	public final static int TAB_GARMENTS=3;
	public final static int TAB_GARMENT_CHARGES=4;
	public final static int TAB_PWB=5;
	public final static int TAB_WEB_PORTAL=6;
	public final static int TAB_BILLING=7;
	public final static int TAB_PAYMENTS=8;
	public final static int TAB_SPECIAL=9;
	public final static int TAB_FLEX=10;
	
	private final static char FULL_ACCESS='A';
	private final static char READ_ONLY_ACCESS='R';
	private final static char HIDDEN='H';
	
	/**
	 * One entry per TAB_ constant, indexed by its value.
	 */
	private char[] tabs=new char[11]; 
	
	public AccessControllerCustomer() {
		super("Customer");
		for(int i=0;i<tabs.length;i++){
			tabs[i]=FULL_ACCESS;
		}
		if (super.isLimitedAccess()) {
			tabs[TAB_ORDERING]=HIDDEN;
			tabs[TAB_BILLING]=HIDDEN;
			tabs[TAB_PAYMENTS]=HIDDEN;
			tabs[TAB_GARMENT_CHARGES]=HIDDEN;
			tabs[TAB_PWB]=HIDDEN;
			tabs[TAB_WEB_PORTAL]=HIDDEN;
			tabs[TAB_SPECIAL]=HIDDEN;
			tabs[TAB_FLEX]=HIDDEN;
		}
	}

	
	public boolean isTabVisible(int tabIndex){
		return tabs[tabIndex]!=HIDDEN;
	}
}
