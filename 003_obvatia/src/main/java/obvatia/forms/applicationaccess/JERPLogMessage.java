/*
 * Shows one ERP log message as read-only fields: table name, transfer ID, transfer status, process
 * status, timestamp and text, with no module check and no child table. jbInit loads the resource
 * bundle, calls initialize to build the labelled fields, then places them two per row.
 * mapObjectToScreen fills the fields from an ERPLogMessage, while mapScreenToObject is empty, so
 * edits are never written back.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ERPLogMessage;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTextArea;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;

public class JERPLogMessage extends JABSPresentationObject {

	private ABSResourceBundle res;

	private JLabel             lblTableName;
	private JABSRedisplayField txtTableName;

	private JLabel             lblTransferID;
	private JABSRedisplayField txtTransferID;

	private JLabel             lblTransferStatus;
	private JABSCheckBox       cbTranferStatus;

	private JLabel             lblProcessStatus;
	private JABSRedisplayField txtProcessStatus;

	private JLabel             lblDateTime;
	private JABSRedisplayField txtDateTime;

	private JLabel             lblText;
	private JABSTextArea       txtText;

	/**
	 * mapObjectToScreen switches on the literals 0, 1 and 2, which match these values.
	 */
	public static final int PROCESS_STATUS_OK           = 0;
	public static final int PROCESS_STATUS_ERROR        = 1;
	public static final int PROCESS_STATUS_REPROCESSED  = 2;

	public static final int PROCESS_TRANSFERSTATUS_NOTREAD = 0;
	public static final int PROCESS_TRANSFERSTATUS_READ    = 1;

	public JERPLogMessage() {
		super();
	}

	public JERPLogMessage(DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
	}

	protected void jbInit() {
		// Loaded before initialize, since every label text is read from it.
		res = ABSResourceBundle.getBundle("ERPLogMessagesForm_Res");

		initialize();
		
		// ==========
		// setup up layout
		// ==========
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		
		// Grid row counter: each label uses idx and its field uses idx++, putting both on one row
		// and moving the next pair down. The text label and text area end up on row 6.
		int idx = 1;

		// first row
		gridBagPanel.addComponent(lblTableName, idx, 1);
		gridBagPanel.addComponent(txtTableName, idx++, 2);

		// 2nd row
		gridBagPanel.addComponent(lblTransferID, idx, 1);
		gridBagPanel.addComponent(txtTransferID, idx++, 2);

		// 3rd row
		gridBagPanel.addComponent(lblTransferStatus, idx, 1);
		gridBagPanel.addComponent(cbTranferStatus, idx++, 2);

		// 4th row
		gridBagPanel.addComponent(lblProcessStatus, idx, 1);
		gridBagPanel.addComponent(txtProcessStatus, idx++, 2);

		// 5th row
		gridBagPanel.addComponent(lblDateTime, idx, 1);
		gridBagPanel.addComponent(txtDateTime, idx++, 2);

		// 6th row
		gridBagPanel.addComponent(lblText, idx, 1);
		gridBagPanel.addFilledComponent(txtText,idx++,2,3,2,1);
		
		setLayout(new BorderLayout());
    	// Placing the grid WEST keeps the fields at their preferred widths instead of stretching
    	// them.
    	add(gridBagPanel, BorderLayout.WEST);
	}

	protected void initialize() {
		lblTableName = new JLabel(res.getString("lblTableName"));
		txtTableName = new JABSRedisplayField();
		txtTableName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblTransferID = new JLabel(res.getString("lblTransferID"));
		txtTransferID = new JABSRedisplayField();
		txtTransferID.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);

		lblTransferStatus = new JLabel(res.getString("lblTransferStatus"));
		// This caption is only a starting value; mapObjectToScreen replaces it per message.
		cbTranferStatus   = new JABSCheckBox(res.getString("statusNotRead"));

		lblProcessStatus = new JLabel(res.getString("lblProcessStatus"));
		txtProcessStatus = new JABSRedisplayField();
		txtProcessStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		lblDateTime = new JLabel(res.getString("lblDateTime"));
		txtDateTime = new JABSRedisplayField();
		txtDateTime.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		lblText = new JLabel(res.getString("lblText"));
		txtText = new JABSTextArea();
		// A fixed 350 by 120 size here, instead of a named field size.
		txtText.setPreferredSize(new Dimension(350,120));
		txtText.setNoOfChars(500);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		ERPLogMessage erpMsg = (ERPLogMessage)po;
		
		txtTableName.setText(erpMsg.getERPTableName());

		txtTransferID.setText(String.valueOf(erpMsg.getTranferID()));

		// Any status other than 0 counts as read. A status of 1 gives a ticked box captioned
		// statusRead, and 0 gives an unticked box captioned statusNotRead.
		cbTranferStatus.setSelected( erpMsg.getTransferStatus()!= PROCESS_TRANSFERSTATUS_NOTREAD );
		cbTranferStatus.setText( erpMsg.getTransferStatus()!= PROCESS_TRANSFERSTATUS_NOTREAD ?
				res.getString("statusRead") : res.getString("statusNotRead"));

		// A status outside 0 to 2 matches no case and leaves the text and colour from the
		// previously shown message.
		switch(erpMsg.getProcessStatus() ) {
		case 0: txtProcessStatus.setText( res.getString( "statusOK" ) );
				txtProcessStatus.setBackground( ABSStyleProperties.NEW_GREEN_COLOR );
				break;
		case 1:
				txtProcessStatus.setText( res.getString( "statusERROR" ) );
				txtProcessStatus.setBackground( ABSStyleProperties.NEW_RED_COLOR );
				break;
		case 2: txtProcessStatus.setText( res.getString( "statusREPROCESSED" ) );
				txtProcessStatus.setBackground( ABSStyleProperties.NEW_YELLOW_COLOR );
				break;
		}
		
		// A new formatter is built on every call, giving the month name, day, four-digit year and
		// 12-hour time with an AM/PM marker.
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMM dd, yyyy h:mm a");
		txtDateTime.setText(dateTimeFormat.format(erpMsg.getTimestamp()));
		
		txtText.setText(erpMsg.getText());
	}

	protected void mapScreenToObject(PersistentObject po) {}
}
