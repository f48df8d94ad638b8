package obvatia.dal.garment;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ResourceBundle;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every run its own instance, so the bundle, session and price flag are
 * never shared between runs.
 */
@Service
@Scope("prototype")
public class ReplacementRenewalProcedure implements MethodObject{

	/**
	 * Must hold the message bundle before any display method runs, because every label is read
	 * from it.
	 */
	private ResourceBundle res; 
	/**
	 * Captured when the instance is created, so descriptions use the language of the session that
	 * created this object.
	 */
	private Session session = AppServer.getCurrentSession();
	/**
	 * Read by displayHeader and must be set by the caller before the header is written.
	 */
	boolean settingWearerInventPrice; 
	
	/**
	 * The progress listener is optional, but the log file is required; every line goes to the log
	 * even when no listener is attached.
	 */
	private void addMsg(ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile, String msg) throws ServerArchipelException{
		if (proxyPL != null)
			proxyPL.setMessage(msg);
		
		logFile.addLine(msg);
	}
	    	
	/**
	 * Writes the run summary: selection criteria, then target values, then whether this is a test
	 * or final run. Labels are padded to 30 characters, so "label: value" pairs line up.
	 */
	private void displayHeader(Customer customer, ReplacementRenewal replace, ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile, boolean isTest) throws ServerArchipelException{

		String txt = ABSUtil.rightPad(res.getString("msg_repl_Customer"), 30, ' ') + ": " + customer.getNumber() + " " + customer.getName();
		addMsg(proxyPL, logFile, txt);
		
		txt = "  ";
		addMsg(proxyPL, logFile, txt);

		txt =  res.getString("msg_repl_Replace");
		addMsg(proxyPL, logFile, txt);
		
		txt = "  ";
		addMsg(proxyPL, logFile, txt);

		// A product without a description in the current language prints only its code.
		txt = ABSUtil.rightPad(res.getString("msg_repl_Product"), 30, ' ') + ": " + replace.getProduct().getCode() + " " + (replace.getProduct().getDescription(session.getCurrentLanguage()) == null ? "" : replace.getProduct().getDescription(session.getCurrentLanguage()).getDescription());
		addMsg(proxyPL, logFile, txt);

		txt = "  ";
		addMsg(proxyPL, logFile, txt);

		// For each selection criterion below, an unset value (null, or zero or less for counts)
		// means no restriction and prints "All".
		if (replace.getWearer() != null)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Wearer"), 30, ' ') + ": " + replace.getWearer().getWearerNumber() + " " + replace.getWearer().getFullName();
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Wearer"), 30, ' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, txt);

		if (replace.getEmploymentNr() > 0)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Employment_"), 30, ' ') + ": " + replace.getEmploymentNr();
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Employment_"), 30, ' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, txt);

		if (replace.getDepartment() != null)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Department"), 30, ' ') + ": " + replace.getDepartment().getNumber() + " " + replace.getDepartment().getDescription();
		else
			txt =  ABSUtil.rightPad(res.getString("msg_repl_Department"), 30, ' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, txt);

		if (replace.getFunction() != null)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Wearer_Function"), 30, ' ') + ": " + replace.getFunction().getCode() + " " + replace.getFunction().getDescription();
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Wearer_Function"), 30, ' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, txt);

		if (replace.getStartDate() != null)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Wearers_s_start_date"), 30, ' ') + ": " + replace.getStartDate();
		else
			txt =  ABSUtil.rightPad(res.getString("msg_repl_Wearer_s_start_date"), 30, ' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, txt);

		txt = "  ";
		addMsg(proxyPL, logFile, txt);

		if (replace.getSize() != null)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Size"), 30, ' ') + ": " + replace.getSize().getCode() + " " + (replace.getSize().getDescription(session.getCurrentLanguage()) == null ? "" : replace.getSize().getDescription(session.getCurrentLanguage()).getDescription());
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Size"), 30, ' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, txt);

		if (replace.getFinishingMethod() != null)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Finishing_Method"), 30, ' ') + ": " + replace.getFinishingMethod().getCode() + " " + (replace.getFinishingMethod().getDescription(session.getCurrentLanguage()) == null ? "" : replace.getFinishingMethod().getDescription(session.getCurrentLanguage()).getDescription());
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Finishing_Method"), 30, ' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, txt);

		if (replace.getNrChanges() > 0)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Changes_Week"), 30, ' ') + ": " + replace.getNrChanges();
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Changes_Week"), 30, ' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, txt);

		if (replace.getMaxInventory() > 0)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Max_Inventory"), 30, ' ') + ": " + replace.getMaxInventory();
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Max_Inventory"), 30, ' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, txt);

		txt = "  ";
		addMsg(proxyPL, logFile, txt);

		// These optional restrictions print only when they are active. Their longer labels are
		// padded to 60 characters instead of 30.
		if (replace.getNrWeeks() > 0) {
			txt = ABSUtil.rightPad(res.getString("msg_repl_Only_garments_with"), 60, ' ') + ": " + replace.getNrWeeks();
			addMsg(proxyPL, logFile, txt);
		}

		if (replace.getNrWashes() > 0) {
			txt = ABSUtil.rightPad(res.getString("msg_repl_Only_garments_with1"), 60, ' ') + ": " + replace.getNrWashes();
			addMsg(proxyPL, logFile, txt);
		}

		if (replace.isEndContractInPast()) {
			txt = ABSUtil.rightPad(res.getString("msg_repl_Only_garments_with2"), 60, ' ');
			addMsg(proxyPL, logFile, txt);
		}

		if (replace.getIssuedBefore() != null) {
			txt = ABSUtil.rightPad(res.getString("msg_repl_Only_garments_issued"), 60, ' ') + ": " + replace.getIssuedBefore();
			addMsg(proxyPL, logFile, txt);
		}

		txt = "  ";
		addMsg(proxyPL, logFile, txt);

		txt =  res.getString("msg_repl_To_be_replace_with");
		addMsg(proxyPL, logFile, txt);

		txt = "  ";
		addMsg(proxyPL, logFile, txt);

		// For target values, an unset value means the garment keeps its current value and prints
		// "Same".
		if (replace.getDestProduct() != null)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Product"), 30, ' ') + ": " + replace.getDestProduct().getCode() + " " + (replace.getDestProduct().getDescription(session.getCurrentLanguage()) == null ? "" : replace.getDestProduct().getDescription(session.getCurrentLanguage()).getDescription());
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Product"), 30, ' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, txt);

		if (replace.getDestSize() != null)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Size"), 30, ' ') + ": " + replace.getDestSize().getCode() + " " + (replace.getDestSize().getDescription(session.getCurrentLanguage()) == null ? "" : replace.getDestSize().getDescription(session.getCurrentLanguage()).getDescription());
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Size"), 30, ' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, txt);

		if (replace.getDestFinishingMethod() != null)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Finishing_Method"), 30, ' ') + ": " + replace.getDestFinishingMethod().getCode() + " " + (replace.getDestFinishingMethod().getDescription(session.getCurrentLanguage()) == null ? "" : replace.getDestFinishingMethod().getDescription(session.getCurrentLanguage()).getDescription());
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Finishing_Method"), 30, ' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, txt);

		// Zero or less means keep the current changes per week.
		if (replace.getDestChangesPerWeek() > 0)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Changes_Week"), 30, ' ') + ": " + replace.getDestChangesPerWeek();
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Changes_Week"), 30, ' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, txt);

		if (replace.getDestMaxInventory() > 0)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Max_Inventory"), 30, ' ') + ": " + replace.getDestMaxInventory();
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Max_Inventory"), 30, ' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, txt);

		if (replace.getDestStartDate() != null)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Start_Date"), 30, ' ') + ": " + replace.getDestStartDate();
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Start_Date"), 30, ' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, txt);

		if (replace.getDestEndDate() != null)
			txt = ABSUtil.rightPad(res.getString("msg_repl_End_Date"), 30, ' ') + ": " + replace.getDestEndDate();
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_End_Date"), 30, ' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, txt);


		// The sign of the ID carries meaning: a positive ID names a template to set, a negative ID
		// means clear it (shown as empty), and null or zero keeps the current value.
		if (replace.getDestEmblemTemplate() != null && replace.getDestEmblemTemplate().getID() > 0l)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Emblem_Template"), 30, ' ') + ": " + replace.getDestEmblemTemplate().getCode() + " " + replace.getDestEmblemTemplate().getDescription();
		else if (replace.getDestEmblemTemplate() != null && replace.getDestEmblemTemplate().getID() < 0l)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Emblem_Template"), 30, ' ') + ": " + res.getString("msg_repl_Empty");
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Emblem_Template"), 30, ' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, txt);

		// Same sign convention as the emblem template: positive sets, negative clears, null or
		// zero keeps.
		if (replace.getDestSeason() != null && replace.getDestSeason().getID() > 0l)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Season"), 30, ' ') + ": " + replace.getDestSeason().getCode();
		else if (replace.getDestSeason() != null && replace.getDestSeason().getID() < 0l)
			txt = ABSUtil.rightPad(res.getString("msg_repl_Season"), 30, ' ') + ": " + res.getString("msg_repl_Empty");
		else
			txt = ABSUtil.rightPad(res.getString("msg_repl_Season"), 30, ' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, txt);


		// The flat-rate price line appears only when wearer inventory prices are being set and the
		// customer does not allow a wearer total price. A non-null price wins over the null-price
		// flag.
		if (settingWearerInventPrice && !customer.isAllowWearerTotalPrice()) {
			if (replace.getDestPrice() != null)
				txt = ABSUtil.rightPad(res.getString("msg_repl_Price_flat_rate_"), 30, ' ') + ": " + replace.getDestPrice().getPrice();
			else if (replace.isNullPrice())
				txt = ABSUtil.rightPad(res.getString("msg_repl_Price_flat_rate_"), 30, ' ') + ": " + res.getString("msg_repl_Empty");
			else
				txt = ABSUtil.rightPad(res.getString("msg_repl_Price_flat_rate_"), 30, ' ') + ": " + res.getString("msg_repl_Same");
			addMsg(proxyPL, logFile, txt);
		}
		
		txt = "  ";
		addMsg(proxyPL, logFile, txt);

		
		// Printed last, so the log shows whether the run was a test or final.
		txt = res.getString("msg_repl_type_of_run") + " : " + (isTest ? res.getString("msg_repl_test") : res.getString("msg_repl_final"));
		addMsg(proxyPL, logFile, txt);
	}

	/**
	 * The column widths here (40, 10, 10, 9, 9, 10, 9, 9) must stay in step with the row builders
	 * below, or the columns drift. The rule is 175 characters wide.
	 */
	private void displayHeaderTable(ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile) throws ServerArchipelException{
		String txt = ABSUtil.rightPad("-", 175, '-');
		addMsg(proxyPL, logFile, txt);

		// The wearer and employment columns use widths 50 and 60, matching
		// displayWearerInformation.
		txt = ABSUtil.rightPad(res.getString("msg_repl_Wearer"), 50, ' ') + 
				ABSUtil.rightPad(res.getString("msg_repl_Employment_"), 60, ' ') + 
				res.getString("msg_repl_Work_Order_");
		addMsg(proxyPL, logFile, txt);

		txt = ABSUtil.rightPad(res.getString("msg_repl_Source_Product"), 40, ' ') + 
				ABSUtil.rightPad(res.getString("msg_repl_Size"), 10, ' ') + 
				ABSUtil.rightPad(res.getString("msg_repl_Fin_Meth_"), 10, ' ') + 
				ABSUtil.rightPad(res.getString("msg_repl_Changes"), 9, ' ') + 
				ABSUtil.rightPad(res.getString("msg_repl_Max_Inv_"), 9, ' ') + 
				ABSUtil.rightPad(res.getString("msg_repl_Circ_Inv"), 10, ' ') + 
				ABSUtil.rightPad(res.getString("msg_repl_Replaced"), 9, ' ') + 
				ABSUtil.rightPad(res.getString("msg_repl_Ordered"), 9, ' ') + 
				res.getString("msg_repl_remark");
		addMsg(proxyPL, logFile, txt);


		// Destination rows have no separate column headings; they reuse the source columns on the
		// line above.
		txt =  res.getString("msg_repl_Destination_Product");
		addMsg(proxyPL, logFile, txt);

		txt = ABSUtil.rightPad("-", 175, '-');
		addMsg(proxyPL, logFile, txt);
	}
	
    /**
     * Writes the same output as addMsg, but inline. The widths 50 and 60 align with the header
     * table.
     */
    private void displayWearerInformation(WearerEmployment we, ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile, String workorder) throws ServerArchipelException{

        	String txt = ABSUtil.rightPad(we.getWearer().getWearerNumber() + " " + we.getWearer().getFullName(), 50, ' ') + 
        				 ABSUtil.rightPad(we.getSequenceNumber() + "", 60, ' ') + workorder;
            if (proxyPL != null) 
            	proxyPL.setMessage(txt);
                      
            logFile.addLine(txt);
        }
	    	
    private void displayWearerInventorySource(WearerInventory sourceWi, int quantity, int orderQuantity, ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile) throws ServerArchipelException{
 		String remark = "";
		if (sourceWi.getCircInvCOG() > 0)
			remark = res.getString("msg_repl_cog_items") + " " + sourceWi.getCircInvCOG();
		if (sourceWi.getCircInvLease() > 0)
			remark = res.getString("msg_repl_lease_items") + " " + sourceWi.getCircInvLease();
		
 		// The leading space plus a width of 39 gives the same 40 characters as the source product
 		// heading, so the product text is indented one character.
 		String txt = " " + 
    					ABSUtil.rightPad(sourceWi.getProduct().getCode() + " " + (sourceWi.getProduct().getDescription(session.getCurrentLanguage()) == null ? "" : sourceWi.getProduct().getDescription(session.getCurrentLanguage()).getDescription()) , 39, ' ') + 
    					ABSUtil.rightPad(sourceWi.getSizeDefinition().getCode(), 10, ' ') + 
    					ABSUtil.rightPad(sourceWi.getFinishingMethod().getCode(), 10, ' ') + 
    					ABSUtil.rightPad(sourceWi.getChangesPerWeek() + "", 9, ' ') + 
    					ABSUtil.rightPad(orderQuantity  + "", 9, ' ') + 
    					ABSUtil.rightPad(sourceWi.getCircInventory() + "", 10, ' ') + 
    					ABSUtil.rightPad(quantity + "", 9, ' ') + 
    					ABSUtil.rightPad("", 10, ' ') + 
    					remark;
    		
		addMsg(proxyPL, logFile, txt);
    }
    
    private void displayWearerInventoryDest(WearerInventory sourceWi, int quantity, ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile) throws ServerArchipelException{
    	// Destination rows leave the circulating and replaced columns blank and put the quantity
    	// at the end of the row.
    	String txt = " " + 
					ABSUtil.rightPad(sourceWi.getProduct().getCode() + " " + (sourceWi.getProduct().getDescription(session.getCurrentLanguage()) == null ? "" : sourceWi.getProduct().getDescription(session.getCurrentLanguage()).getDescription()) , 39, ' ') + 
					ABSUtil.rightPad(sourceWi.getSizeDefinition().getCode(), 10, ' ') + 
					ABSUtil.rightPad(sourceWi.getFinishingMethod().getCode(), 10, ' ') + 
					ABSUtil.rightPad(sourceWi.getChangesPerWeek() + "", 9, ' ') + 
					ABSUtil.rightPad(sourceWi.getMaxInventory() + "", 9, ' ') + 
					ABSUtil.rightPad("", 10, ' ') + 
					ABSUtil.rightPad("", 9, ' ') + 
					quantity;
		addMsg(proxyPL, logFile, txt);
    }
    
    /**
     * The closing rule is 175 dashes, the same width as the rules that open the table.
     */
    private void displayFooterTable(ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile) throws ServerArchipelException{

    	String txt = ABSUtil.rightPad("-", 175, '-');
		addMsg(proxyPL, logFile, txt);
    }
    
    /**
     * Builds only the FROM/WHERE part, so the caller supplies its own select list. Placeholders
     * bind in order: first the customer id, then, only when a start date is set, the date compared
     * with aa.dateactive. The caller must bind the second one only in that case, or the parameter
     * count will not match.
     */
    private String getSQLForEmployments(ReplacementRenewal replace){
    	String sqlStatement = " from wearer aa, weareremployment b, distributionpoint c  where aa.customer_id = ? and aa.wearer_id = b.wearer_id and b.distributionpoint_id = c.distributionpoint_id ";
    	
       // Each filter is appended only when the matching criterion is set, so an empty
       // ReplacementRenewal selects every employment of the customer.
       if ( replace.getWearer() != null ) 
            sqlStatement += " and aa.wearernumber = " + String.valueOf(replace.getWearer().getWearerNumber());
        
        // A sequence number of zero or less means no employment filter, matching the "All" shown
        // in the header.
        if ( replace.getEmploymentNr() > 0 )
            sqlStatement += " and b.sequencenumber = " + String.valueOf(replace.getEmploymentNr());
        
        if ( replace.getDepartment() != null)
            sqlStatement += " and c.department_id = " + String.valueOf(replace.getDepartment().getID());
        
        if ( replace.getFunction() != null)
            sqlStatement += " and b.wearerfunction_id = " + String.valueOf(replace.getFunction().getID());
        
        if (replace.getStartDate() != null)
        	sqlStatement += " and aa.dateactive <= ? ";

    	return sqlStatement;
    }
}
