/*
 * Dialog for extending an order deadline: a combo box offers 5 to 60 minutes in 5-minute steps,
 * and the deadline fields show today's date with the current time plus the chosen minutes.
 * initializeMainPanel reads the WEBORDERGRACETIME setting to preset the choice and the time, then
 * builds the layout. A property listener on the combo recomputes the time on each change. On OK,
 * only the time is handed to the table panel, which must be a StockCountOrderStatusTable.
 */
package obvatia.forms.delivery;

import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JABSTimeField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;

public class ExtendOrderDeadlineDialog extends ABSSelectionDialog {
	ABSResourceBundle res;
	JABSTablePanel tablePanel;
	
    Date currentDate = null;

    /**
     * Grace minutes from WEBORDERGRACETIME; stays 0 when reading the setting throws.
     */
    private int ssWebOrderGraceTime;
    private int ssAllowWebOrderPastDeadline;
    
    private JLabel lblExtendWith;
    private JLabel lblExtendDeadline;
    
    private JABSOptionsComboBox cmbExtendOrderTime;

    private JABSRedisplayDate dfExtendedOrderingDeadline;
    private JABSTimeField tfExtendedOrderingDeadline;

	/**
	 * Only stored and returned by the accessors below; the dialog itself never reads it.
	 */
	private ArrayList arInternetOrders;

	

	public ExtendOrderDeadlineDialog() {
		this(MainFrame.getInstance(), null, true);
	}


	/**
	 * @param frame
	 * @param tablePanel
	 * @param showAllDepChecBox
	 */
	public ExtendOrderDeadlineDialog(Frame frame, JABSTablePanel tablePanel, boolean showAllDepChecBox) {
		super(frame);
		
		this.tablePanel = tablePanel;
		
		setTitle(res.getString("titleExtendedOrderDeadline"));

        currentDate = new Date(System.currentTimeMillis());
		
		btnOk.requestFocus();
	}


	@Override
    public void initializeMainPanel()
	{
		// Get system setting: minutes after the order deadline that Internet orders are allowed
		
        ssWebOrderGraceTime = 0;
        
        try {
            ssWebOrderGraceTime = ProxyAppServer.getInstance().getIntegerSettingValue("WEBORDERGRACETIME");
        } catch (Exception e) {
        	ssWebOrderGraceTime = 0;
        	ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
        
        boolean usedAsDefault = ProxyAppServer.getInstance().isSettingUsedAsDefault("WEBORDERGRACETIME");
        
        res = ABSResourceBundle.getBundle("StockCountOrderStatus_Res");

		lblExtendWith = new JLabel();
		lblExtendWith.setText(res.getString("lblExtendWith"));
		
	    cmbExtendOrderTime = new ExtendOrderTimeRBGroup().createComboBox();
	    cmbExtendOrderTime.setName("cmbConfirmProductOnPda");
	    cmbExtendOrderTime.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
	    // The combo can be changed only when the setting is used as its default. The index is
	    // minutes / 5 - 1, so 15 minutes selects index 2 ("15 Minutes"), and a grace time of 0
	    // gives index -1.
	    cmbExtendOrderTime.setEnabled(usedAsDefault);


        // Set value according to system setting
	    cmbExtendOrderTime.setSelectedIndex((ssWebOrderGraceTime / 5) - 1);
	    
	    
	    lblExtendWith.setLabelFor(cmbExtendOrderTime);

		lblExtendDeadline = new JLabel();
		lblExtendDeadline.setText(res.getString("lblExtendDeadline"));
		
		
		dfExtendedOrderingDeadline = new JABSRedisplayDate(4);

		currentDate = new Date(System.currentTimeMillis());
	
		dfExtendedOrderingDeadline.setDate(currentDate);
		
		tfExtendedOrderingDeadline = new JABSTimeField();
		
        // Set value according to system setting
        Calendar cal = Calendar.getInstance();			

        // Preset deadline is now plus the grace time, e.g. 15 minutes adds 900000 ms; the long
        // constant keeps the product in long arithmetic.
        cal.setTimeInMillis(cal.getTimeInMillis() + (ssWebOrderGraceTime * 60000L));
        Time currentTime = new Time(cal.getTimeInMillis());

		tfExtendedOrderingDeadline.setTime(currentTime);
		
		// The time can't be typed in; it changes only through the combo listener.
		tfExtendedOrderingDeadline.setEnabled(false);
		
		
		cmbExtendOrderTime.addPropertyChangeListener(new ExtendOrderTimeChangeListener());
		
		
		mainPanel = new ABSGridBagPanel();

		// The row counter advances with the post-increment on each row's last component, so the
		// next row starts one line lower.
		int line = 1;

        mainPanel.addComponent( lblExtendWith,    line,   1,   2,   1);
        mainPanel.addComponent( cmbExtendOrderTime, 	  line++,   2,    1,   1);

        mainPanel.addComponent( lblExtendDeadline,  line,   1,   1,   1);
        mainPanel.addComponent( dfExtendedOrderingDeadline, line,   2,    1,   1);
        mainPanel.addComponent( tfExtendedOrderingDeadline, line++,   3,    1,   1);

		
	}


	@Override
	public boolean actionOk() 
	{
	    // The cast throws for any other panel type, and so does a null panel when the no-argument
	    // constructor was used; the handler then reports the error and false keeps the dialog
	    // open. The date field is not passed on.
	    try
	    {
	    	((StockCountOrderStatusTable)tablePanel).actionExtendedOrderingDeadlineOk(tfExtendedOrderingDeadline.getTime());
	    	
	        // The reference is dropped before dispose, so the dialog keeps no link to the table
	        // after a successful OK.
	        tablePanel = null;
	        dispose();

	        return true;
	   }
	   catch (Exception e)
	   {
			ExceptionHandler.handle(e);
			return false;
	   }
	}
	
	
	
    public ArrayList getArInternetOrders() {
		return arInternetOrders;
	}


	public void setArInternetOrders(ArrayList arInternetOrders) {
		this.arInternetOrders = arInternetOrders;
	}





	private class ExtendOrderTimeChangeListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			if (evt.getSource() == cmbExtendOrderTime)
			{
	
		        Calendar cal = Calendar.getInstance();			

		        // Index back to minutes: index 3 gives (3 + 1) * 5 = 20. The offset is added to
		        // the clock at the moment of the change, not to the time the dialog opened.
		        int extendedTime = (cmbExtendOrderTime.getSelectedIndex() + 1) * 5;
		        
				cal.setTimeInMillis(cal.getTimeInMillis() + (extendedTime * 60000L));
		        Time currentTime = new Time(cal.getTimeInMillis());

		        tfExtendedOrderingDeadline.setTime(currentTime);
		        
			}
		}
	}
	
	/**
	 * Twelve options whose values run from 5 to 60 in steps of 5. Each text has a two-digit
	 * number, so 5 shows as "05", plus the localized word for minutes; the index order matches the
	 * arithmetic in the dialog.
	 */
	public static class ExtendOrderTimeRBGroup extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("StockCountOrderStatus_Res");
		
	    public ExtendOrderTimeRBGroup()
	    {
	        optionValues = new int[12];
	        optionText   = new String[12];
	        optionValues[0] = 5;
	        optionText[0] = "05 " + res.getString("Minutes");
	        
	        optionValues[1] = 10;
	        optionText[1] = "10 " + res.getString("Minutes");
	        
	        optionValues[2] = 15;
	        optionText[2] = "15 " + res.getString("Minutes");
	        
	        optionValues[3] = 20;
	        optionText[3] = "20 " + res.getString("Minutes");
	        
	        optionValues[4] = 25;
	        optionText[4] = "25 " + res.getString("Minutes");
	        
	        optionValues[5] = 30;
	        optionText[5] = "30 " + res.getString("Minutes");
	        
	        optionValues[6] = 35;
	        optionText[6] = "35 " + res.getString("Minutes");
	        
	        optionValues[7] = 40;
	        optionText[7] = "40 " + res.getString("Minutes");
	        
	        optionValues[8] = 45;
	        optionText[8] = "45 " + res.getString("Minutes");
	        
	        optionValues[9] = 50;
	        optionText[9] = "50 " + res.getString("Minutes");
	        
	        optionValues[10] = 55;
	        optionText[10] = "55 " + res.getString("Minutes");
	        
	        optionValues[11] = 60;
	        optionText[11] = "60 " + res.getString("Minutes");
	    }
	}

}
