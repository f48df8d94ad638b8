/*
 * Lets the user pick a reason code from a list and turns the choice into a new InvoiceLineAdjust
 * in the owning table model. The list is filled from the criteria given to
 * setSelectionCriteriaAtAdd, so that setter has to run before the list is populated. Each entry is
 * drawn as its code plus its description in the current language. saveCurrentRecord fills the
 * adjustment's dates from the invoice date and the optional default start date set beforehand.
 */
package obvatia.forms.garment;

import obvatia.bl.billing.InvoiceLineAdjust;
import obvatia.bl.garment.ReasonCode;
import obvatia.models.billing.ReasonCodeListModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSChooser;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JFrame;
import javax.swing.JList;

public class JABSAdjustmentReasonChooser extends JABSChooser {

	ABSResourceBundle res = ABSResourceBundle.getBundle("Settlement_Res");
	/**
	 * These criteria are handed to ReasonCodeListModel when the list is populated, and the value
	 * held at that moment decides which reason codes are offered.
	 */
	SelectionCriteria scAtAdd = null;
	Date invoiceDate = null;
	/**
	 * When set, this date replaces the default start of one week after the invoice date, whatever
	 * the reason code.
	 */
	Date defaultStartDateDependingOnDelScheme = null;

	public JABSAdjustmentReasonChooser(JFrame frame, IABSTableModel myModel, int accessLevel){
		this(frame, myModel, null, accessLevel);
	}
	
	public JABSAdjustmentReasonChooser(JFrame frame, IABSTableModel myModel,
			JABSPresentationObject parentDataEntryForm, int accessLevel){
		super(frame, myModel, new ReasonCodeListModel(), parentDataEntryForm, accessLevel);
		setTitleLabel(res.getString("titleChoose_Adjustment"));
	}
	
	protected void configureList()
	{
		super.configureList();
		// With a prototype value, the list sizes its cells from this one string instead of
		// measuring every entry.
		list.setPrototypeCellValue("Code Description            ");
		list.setCellRenderer(new MyCellRenderer());
	}

	public void setSelectionCriteriaAtAdd(SelectionCriteria sc) {
		scAtAdd = sc;
	}
	
	public void setDefaultStartDateForInvoiceLineAdjust(Date startdate) {
		defaultStartDateDependingOnDelScheme = startdate;
	}
	
	/**
	 * Method stores the InvoiceDate variable.
	 */
	public void setInvoiceDate(Date date){
		invoiceDate = date;
	}

	protected void populateListModel() {
		((ReasonCodeListModel)listModel).populateForSelectionCriteria(scAtAdd);
		scrollPane.getViewport().setView(list);
	}

	private class MyCellRenderer extends DefaultListCellRenderer{
		public Component getListCellRendererComponent(JList list,
		            Object value, int index, boolean isSelected, boolean cellHasFocus){
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// A value that is not a ReasonCode, including null, is shown as a single space.
			String s = " ";
			if (value != null && value instanceof ReasonCode) {
				ReasonCode reasonCode = (ReasonCode)value;
				s = reasonCode.getCode();
				// The code goes through rightPad with width 6 and is drawn in a fixed-width font,
				// so the tab and the descriptions start in line.
				s = ABSUtil.rightPad(s, 6, ' ');
				if (reasonCode.getDescription(ABSSettings.getCurrentLanguage()) != null) {
					s += " \t " + reasonCode.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
				}
			}
			 setText(s);
			 setFont(new Font("Courier New", Font.PLAIN, 12));
			 return this;
		}
	}
	protected boolean saveCurrentRecord() {
		try {
			// If nothing is selected, getSelectedValue returns null and the next call throws. The
			// catch then shows the save error dialog and returns false, so no row is added.
			ReasonCode rc = ((ReasonCode)list.getSelectedValue());
			InvoiceLineAdjust ila = new InvoiceLineAdjust(rc.getID());
			ila.setReasonCode(rc);
			ila.setSystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());

			ila.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
			ila.setDbFlag('I');
			
            ila.setQuantity(0L);
            Calendar cal = Calendar.getInstance();
            // The default start is seven days after the invoice date, so an invoice dated the 1st
            // gives the 8th. The fourteen-day date is used only as an end date.
            Date nextSQLWeek = ABSUtil.getDatePlusDays(invoiceDate, 7);
            Date nextSQL2Weeks= ABSUtil.getDatePlusDays(invoiceDate, 14);

            // Every branch picks the same start date, either the preset one or one week on; only
            // the end date differs. Trigger 3 ends fourteen days after the invoice date, triggers
            // 1, 2, 4, 6 and 10 set it to null, and any other trigger leaves it as the new object
            // has it.
            if ( rc.getInventoryTrigger() == 1 ) {
                if (defaultStartDateDependingOnDelScheme != null)
                    ila.setStartDate(defaultStartDateDependingOnDelScheme);
                else
                    ila.setStartDate(nextSQLWeek);
                ila.setEndDate(null);
            } else if ( rc.getInventoryTrigger() == 2 ) {
                if (defaultStartDateDependingOnDelScheme != null)
                    ila.setStartDate(defaultStartDateDependingOnDelScheme);
                else
                    ila.setStartDate(nextSQLWeek);
                ila.setEndDate(null);
            } else if ( rc.getInventoryTrigger() == 3 ) {
                if (defaultStartDateDependingOnDelScheme != null)
                    ila.setStartDate(defaultStartDateDependingOnDelScheme);
                else
                    ila.setStartDate(nextSQLWeek);
                ila.setEndDate(nextSQL2Weeks);
            } else if ( rc.getInventoryTrigger() == 4 ) {
                if (defaultStartDateDependingOnDelScheme != null)
                    ila.setStartDate(defaultStartDateDependingOnDelScheme);
                else
                    ila.setStartDate(nextSQLWeek);
                ila.setEndDate(null);
            } else if ( rc.getInventoryTrigger() == 6 ) {
                if (defaultStartDateDependingOnDelScheme != null)
                    ila.setStartDate(defaultStartDateDependingOnDelScheme);
                else
                    ila.setStartDate(nextSQLWeek);
                ila.setEndDate(null);
            } else if ( rc.getInventoryTrigger() == 10 ) {
                if (defaultStartDateDependingOnDelScheme != null)
                    ila.setStartDate(defaultStartDateDependingOnDelScheme);
                else
                    ila.setStartDate(nextSQLWeek);
                ila.setEndDate(null);
            } else {
                if (defaultStartDateDependingOnDelScheme != null)
                    ila.setStartDate(defaultStartDateDependingOnDelScheme);
                else
                    ila.setStartDate(nextSQLWeek);
            }

			// The adjustment enters the owning table's model with quantity 0, the current user and
			// the current time.
			tableModel.addObject(ila);
			return true;
		}
		catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_save_changes_"));
            setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
			return false;
		}
	}

	public boolean actionClose()
	{
		// The dialog is hidden, not disposed, and the table panel is told it closed; the method
		// returns true.
		setVisible(false);
		tablePanel.dialogClosed();
		return true;
	}
    

	 
}
