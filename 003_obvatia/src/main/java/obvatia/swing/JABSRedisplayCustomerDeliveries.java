/*
 * Shows a customer's weekly delivery pattern as seven day rows, each with a day label and either a
 * read-only check box or a route/stop text field. setSelectedValues groups the incoming
 * delivery-scheme list into per-week schemes through transformCollection, then updateComponents
 * rebuilds every row from that grouped list. For each day, a matching scheme day with no route
 * stops ticks the check box. A day with route stops switches to the text field instead: one stop
 * shows as route/stop, several show a localized "Multiple", and the row reverts to the unticked
 * box when every stop has ended. The day list, the saved field backgrounds and the AMM database
 * flag are fixed at construction and read on every update.
 */
package obvatia.swing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerDeliveryScheme;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.RouteStop;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Presentation : Fields that indicate the frequency per day on which delivery takes place
 * Functionality: Used together with CustomerDeliverySchemePerWeek
 */

public class JABSRedisplayCustomerDeliveries extends JPanel {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("ContactManager_Res");
    
    /**
     * Filled once per instance from the days the customer manager returns, sorted; the constructor
     * keeps at most seven entries and leaves missing ones null.
     */
    private Day[] days = null;
	/**
	 * Fallback labels by position 0 to 6, used for any day slot that has no Day or no description
	 * in the current language.
	 */
	private static String defaultDayCodes[] = {
		"MO","TU","WE","TH","FR","SA","SU"
	};
    
	/**
	 * All three arrays share the slot index of days, so index i always refers to the same weekday
	 * row.
	 */
	private JABSFaddingLabel[] 			labels 		= new 	JABSFaddingLabel[7];
    private JABSCheckBox[]              cb     		= new     JABSCheckBox[7];
    private JABSRedisplayField[]        rf     		= new     JABSRedisplayField[7]; // to show route/stops
    private ABSGridBagPanel             mainPanel 	= new ABSGridBagPanel();
    
    /**
     * Holds the grouped result of transformCollection, not the list passed in; it is null until
     * set, and updateComponents treats null as an empty list.
     */
    private ArrayList selectedValues                        = null;
    /**
     * The background each text field had when it was created, restored at the start of every
     * update so an orange highlight from a previous call does not stay.
     */
    private Color[] rfBackground = new Color[7];
    private String absToolTipText = null;
    
    /**
     * True when the server database code matches the AMM customer code; only then can a stop that
     * starts in the future turn a field orange.
     */
    private boolean isAMM;

    
    public JABSRedisplayCustomerDeliveries() {
        setLayout(new BorderLayout());
        enableEvents(AWTEvent.FOCUS_EVENT_MASK);
        
        // If the lookup fails, days stays partly or wholly empty and the missing labels fall back
        // to the fixed day codes.
        if (days == null) {
	        days = new Day[7];
	        try {
		        List<Day> dbdays = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Day.class);
		        Collections.sort(dbdays);
		        Iterator<Day> it = dbdays.iterator();
		        int index = 0;
		        // Days beyond the seventh are ignored; fewer leave null slots that fall back
		        // to the fixed day codes.
		        while (it.hasNext() && index < 7) {
		        	days[index] = it.next();
		        	index++;
		        }
	        } catch (Exception ex) {
		    	ExceptionHandler.handle(ex);
	        }
        }
    	for (int i=0; i<7; i++) {
    		String text;
    		// Label text comes from the day's code in the current language; a null day or a null
    		// code uses the fixed code at the same index.
    		DescriptionObject dObj = days[i] == null ? null : days[i].getCode(ABSSettings.getCurrentLanguage());
    		if (dObj == null)
    			text = defaultDayCodes[i];
    		else
    			text = dObj.getDescription();
    		labels[i] = new JABSFaddingLabel();
    		labels[i].setText(text);
    		labels[i].setMinimumSize(ABSGridBagPanel.TINY_FIELD);
        	labels[i].setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    		mainPanel.addFilledComponent(labels[i], 1, 1+i,  1, 1, GridBagConstraints.HORIZONTAL);
    	}
    	
        for(int i = 0; i < 7; i++) {
	        // The check box overrides setEnabled so it is always disabled, whatever value callers
	        // or this panel's setEnabled pass; it only displays.
	        cb[i] = new JABSCheckBox() {
                public void setEnabled(boolean b) {
                    super.setEnabled(false);
                }
	        };
	        cb[i].setSelected(false);
	        cb[i].setHorizontalAlignment(SwingConstants.CENTER);
	        rf[i] = new JABSRedisplayField();
	        // Captured before any update changes the colour, so updateComponents can reset it.
	        rfBackground[i] = rf[i].getBackground();
	        rf[i].setPreferredSize(ABSGridBagPanel.TINY_FIELD);
	        // The text field and the check box are added with identical placement arguments; the
	        // visibility flags set here and in updateComponents decide which of the two shows for
	        // the day.
	        mainPanel.addFilledComponent(
	        		rf[i], 
		            2, 
		            1+i,  
		            1, 
		            1, 
		            GridBagConstraints.HORIZONTAL);
	        mainPanel.addFilledComponent(
	        		cb[i], 
		            2, 
		            1+i,  
		            1, 
		            1, 
		            GridBagConstraints.HORIZONTAL);
	        cb[i].setVisible(false);
	        rf[i].setVisible(true);
	    }
        
        add(mainPanel, BorderLayout.CENTER); 
        
        isAMM = false;

        try {
            // The comparison ignores case; any failure to reach the server leaves the flag false.
            isAMM = (CustomerCode.AMM.getCode()).equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());    // AMM
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            isAMM = false;
        }
    }

    public void setSelectedValues(ArrayList selectedValues)
    {
        // The stored list is the grouped one, so getSelectedValues returns per-week schemes even
        // if plain schemes were passed.
        this.selectedValues = transformCollection(selectedValues);
        updateComponents();
    }

    public ArrayList getSelectedValues()
    {
        return selectedValues;
    }

    private void updateComponents() {
    	ArrayList data = selectedValues;
    	if (data == null)
    		data = new ArrayList();
    	Iterator it = null;
    	Iterator itd = null;
    	CustomerDeliverySchemePerWeek cdsw = null;
        Date today = new Date(System.currentTimeMillis());
    	// Each row is first reset to a visible, unticked check box and an empty text field in its
    	// saved colour, so values from earlier calls never remain.
    	for (int i=0; i<7; i++) {
    		cb[i].setSelected(false);
            rf[i].setText("");
            rf[i].setBackground(rfBackground[i]);
            rf[i].setVisible(false);
            cb[i].setVisible(true);

            ArrayList<RouteStop> activeRoutes = new ArrayList<>();
            boolean existInactiveStops = false;
            boolean isFutureStop = false;
    		it = data.iterator();
    		while (it.hasNext()) {
    			cdsw = (CustomerDeliverySchemePerWeek) it.next();
    			itd = cdsw.getAllDays().iterator();
    			while (itd.hasNext()) {
    				Day day = (Day) itd.next();
    	    		// Days are matched by ID; a null slot in days never matches, so that row keeps
    	    		// the unticked box.
    	    		if (days[i] != null && day.getID()==days[i].getID()) {
    	    			ArrayList<RouteStop> routes = getRoutesForDay(cdsw.getAllRoutes(), day);
    	    			if (routes == null || routes.size()==0)
    	    				cb[i].setSelected(true);
    	    			else {
    	    	    		rf[i].setVisible(true);
    	    	    		cb[i].setVisible(false);
    	    	    		
    	    	    		Iterator<RouteStop> it2 = routes.iterator();
    	    	    		while(it2.hasNext()){
    	    	    			RouteStop rs = it2.next();
    	    	    			// A stop whose active date is on or before today and whose
    	    	    			// inactive date is before today has ended, and only sets
    	    	    			// existInactiveStops; every other stop, including one that starts
    	    	    			// later, counts as active and is kept once.
    	    	    			if (ABSUtil.compareSQLDates(rs.getActiveDate(), today) <=0 &&
    	    	    					ABSUtil.compareSQLDates(rs.getInactiveDate(), today) < 0){    	    	    	        	
    	    	    				existInactiveStops = true;
    	    	    	        } else {
    	    	    				if (!activeRoutes.contains(rs))
    	    	    					activeRoutes.add(rs);
    	    	    	        }
    	    	    			
    	    	    			// Example: with today the 10th, a stop active from the 15th and
    	    	    			// inactive from the 30th is a future stop on an AMM database; the
    	    	    			// flag is per day row and covers every stop checked for that row.
    	    	    			if(isAMM &&
    	    	    					ABSUtil.compareSQLDates(rs.getActiveDate(), today) > 0 && 
    	    	    					ABSUtil.compareSQLDates(rs.getInactiveDate(), today) > 0) 
    	    	    				isFutureStop=true;
    	    	    		}
    	    			}
    	    		}
    			}
    		}

            // Example: a single active stop with route number 12 and stop number 3 gives "12/3";
            // two distinct active stops give the localized "Multiple" text and never the orange
            // highlight.
            if (!activeRoutes.isEmpty()) {
                if (activeRoutes.size() > 1) {
                    String t = res.getString("Multiple");
                    rf[i].setText(t);
                } else {
                    String t = activeRoutes.get(0).getRoute().getRouteNumber() + "/" + activeRoutes.get(0).getStopNumber();
                    rf[i].setText(t);
                    if (isFutureStop){
                        rf[i].setBackground(Color.orange);
                    }
                }
            }

            // When a day has route stops but all of them have ended, the row falls back to the
            // visible, unticked check box with empty text.
            if(existInactiveStops && activeRoutes.isEmpty()) {
                cb[i].setSelected(false);
                rf[i].setText("");

                rf[i].setVisible(false);
                cb[i].setVisible(true);
            }
    	}
    }
    
    /**
     * Returns the stops whose route's driving day has the same ID as the given day, in input
     * order; null input gives null and no match gives an empty list, both of which
     * updateComponents shows as a ticked box with no route.
     */
    private ArrayList<RouteStop> getRoutesForDay(ArrayList<RouteStop> routes, Day day) {
    	if (routes == null)
    		return null;
    	ArrayList<RouteStop> dayRoutes = new ArrayList<RouteStop>();
    	Iterator<RouteStop> it = routes.iterator();
    	while (it.hasNext()) {
    		RouteStop rs = it.next();
    		if (rs.getRoute().getDrivingDay().getID()==day.getID())
    			dayRoutes.add(rs);
    	}
    	return dayRoutes;
    }
    
    /**
     * Merges runs of consecutive CustomerDeliveryScheme entries that share an ID into one
     * CustomerDeliverySchemePerWeek. ID, code, descriptions, frequency and week offset are copied
     * from the first entry of the run, and every entry adds its day and routes. Only neighbours
     * merge, so IDs 5, 5, 7, 5 yield three objects. A null input returns null.
     */
    public ArrayList transformCollection(ArrayList data) {
    	// CustomerDeliverySchemePerWeek objects need to be stored in the selectedValues collection
    	// CustomerDeliveryScheme objects need to be transformed to CustomerDeliverySchemePerWeek objects
    	if (data==null)
    		return null;
    	ArrayList newData = new ArrayList();
    	Iterator it = data.iterator();
    	CustomerDeliverySchemePerWeek cdsw = null;
    	long prev_id = -1;
    	while (it.hasNext()) {
    		try {
    			CustomerDeliveryScheme cds = (CustomerDeliveryScheme)it.next();
    			// A change of ID closes the current group and starts a new one from this entry.
    			if (cds.getID()!=prev_id) {
    				if (cdsw!=null) {
    					newData.add(cdsw);
    				}
    				prev_id = cds.getID();
    				cdsw = new CustomerDeliverySchemePerWeek();
    				cdsw.setID(cds.getID());
    				cdsw.setCode(cds.getCode());
    				cdsw.setAllDescriptions(cds.getAllDescriptions());
    				cdsw.setFrequency(cds.getFrequency());
    				cdsw.setOffsetWeek(cds.getOffsetWeek());
    			}
    			cdsw.addDay(cds.getDay());
    			cdsw.addRoutes(cds.getAllRoutes());
    		} catch (ClassCastException ex) {
    			// wrong type of contents in collection, simply return the data as is
		    	return data;
    		}
    	}
    	// The last group is added only here, after the loop ends.
    	if (cdsw!=null) {
			newData.add(cdsw);
		}
    	return newData;
    }

    public void setABSToolTipText (String absToolTipText){
            this.absToolTipText = absToolTipText;
    }

    public String getABSToolTipText (){
            return absToolTipText;
    }

    /**
     * Also applied to every check box and text field, so the tip appears over any child of the
     * panel.
     */
    public void setToolTipText (String text){
        super.setToolTipText(text);
        for (int i=0 ; i < 7 ; i++){
            cb[i].setToolTipText(text);
            rf[i].setToolTipText(text);
        }
    }
    
    /**
     * Only the panel itself follows the argument; all fourteen child fields are always disabled,
     * which keeps the display read-only.
     */
    public void setEnabled(boolean enabled) {
    	super.setEnabled(enabled);
    	for (int i=0; i<7; i++) {
    		cb[i].setEnabled(false);
    		rf[i].setEnabled(false);
    	}
    }
    
    /**
     * Clears ticks and text only; field visibility and the stored selectedValues stay as they are.
     */
    public void clearField() {
    	for (int i=0; i<7; i++) {
    		cb[i].setSelected(false);
            rf[i].setText("");
    	}
    }
    
}
