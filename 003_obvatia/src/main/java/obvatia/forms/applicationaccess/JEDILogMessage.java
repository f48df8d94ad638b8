/*
 * Shows one EDI log message as read-only fields: table name, transfer ID, transfer status, process
 * status, timestamp and text. jbInit loads the resource bundle, calls initialize to check the
 * current plant for the INTERTRADE module and build the fields, then places them row by row. When
 * the module is present, the text goes into a scroll pane and a child message table appears in a
 * tab below the form. mapObjectToScreen fills the fields from an EDILogMessage and repopulates the
 * child table, while mapScreenToObject is empty, so nothing is written back.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.EDILogMessage;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTextArea;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class JEDILogMessage extends JABSPresentationObject {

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

	private EDIMessageChildTable ediMessageChildTable;

	/**
	 * Stays false if the module lookup throws, which leaves out the child table and uses the
	 * simpler layout.
	 */
	private boolean              hasIntertrade;

	/**
	 * mapObjectToScreen switches on the literals 0, 1 and 2, which match these values.
	 */
	public static final int PROCESS_STATUS_OK           = 0;
	public static final int PROCESS_STATUS_ERROR        = 1;
	public static final int PROCESS_STATUS_REPROCESSED  = 2;

	public static final int PROCESS_TRANSFERSTATUS_NOTREAD = 0;
	public static final int PROCESS_TRANSFERSTATUS_READ    = 1;

	public JEDILogMessage() {
		super();
	}

	public JEDILogMessage(DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
	}

	protected void jbInit() {
		// Must come before initialize, because every label text is read from this bundle.
		res = ABSResourceBundle.getBundle("ERPLogMessagesForm_Res");

		initialize();

		// ==========
		// setup up layout
		// ==========
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		// Grid row counter: each label uses idx and its field uses idx++, so both share a row and
		// the next pair moves down. Table name lands on row 1 and the text label on row 6.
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

		setLayout(new BorderLayout());

		if(hasIntertrade) {
			JScrollPane scrollPaneMessage = new JScrollPane(txtText);
			scrollPaneMessage.setPreferredSize(new Dimension(600,120));
			// The scrolled text shares row 6 with its label.
			gridBagPanel.addFilledComponent(scrollPaneMessage,idx++,2,3,3,1);

			idx+=4;

			JTabbedPane tabbedPane = new JTabbedPane();

			tabbedPane.add(res.getString("titleEDIMessageChildTable"),ediMessageChildTable);

			JPanel panelDummy = new JPanel();
			panelDummy.setLayout(new BorderLayout());
			// The form sits at the line start of a wrapper placed NORTH, so it keeps its natural
			// size while the tabbed table fills the centre.
			panelDummy.add(gridBagPanel,BorderLayout.BEFORE_LINE_BEGINS);
			add(panelDummy,BorderLayout.NORTH);
			add(tabbedPane,BorderLayout.CENTER);

		} else {
			// Without the module, the bare text area sits on row 6 and the form is pinned WEST.
			gridBagPanel.addFilledComponent(txtText,idx++,2,3,2,1);
			add(gridBagPanel,BorderLayout.WEST);
		}
	}

	protected void initialize() {
		
		try {
			// Looks the module up by the plant code of the current business unit.
			hasIntertrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERTRADE");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		lblTableName = new JLabel(res.getString("lblTableName"));
		txtTableName = new JABSRedisplayField();
		txtTableName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblTransferID = new JLabel(res.getString("lblTransferID"));
		txtTransferID = new JABSRedisplayField();
		txtTransferID.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);

		lblTransferStatus = new JLabel(res.getString("lblTransferStatus"));
		// The initial caption is replaced for each message shown by mapObjectToScreen.
		cbTranferStatus   = new JABSCheckBox(res.getString("statusNotRead"));

		lblProcessStatus = new JLabel(res.getString("lblProcessStatus"));
		txtProcessStatus = new JABSRedisplayField();
		txtProcessStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		lblDateTime = new JLabel(res.getString("lblDateTime"));
		txtDateTime = new JABSRedisplayField();
		txtDateTime.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		lblText = new JLabel(res.getString("lblText"));
		txtText = new JABSTextArea();
		txtText.setPreferredSize(ABSGridBagPanel.HUGE_2_FIELD);
		txtText.setNoOfChars(500);

		if(hasIntertrade) {
			// Created only when the module is present; otherwise it stays null, which
			// mapObjectToScreen and actionDestroy both check.
			ediMessageChildTable = new EDIMessageChildTable(this);
		}
	}

	protected void mapObjectToScreen(PersistentObject po) {
		EDILogMessage ediMsg = (EDILogMessage)po;

		txtTableName.setText(ediMsg.getEDITableName());

		txtTransferID.setText(String.valueOf(ediMsg.getTranferID()));

		// Any status other than 0 counts as read. A status of 1 gives a ticked box captioned
		// statusRead, and 0 gives an unticked box captioned statusNotRead.
		cbTranferStatus.setSelected( ediMsg.getTransferStatus()!= PROCESS_TRANSFERSTATUS_NOTREAD );
		cbTranferStatus.setText( ediMsg.getTransferStatus()!= PROCESS_TRANSFERSTATUS_NOTREAD ?
				res.getString("statusRead") : res.getString("statusNotRead"));

		// A status outside 0 to 2 matches no case, so the text and colour from the previously
		// shown message remain.
		switch(ediMsg.getProcessStatus() ) {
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
		// Renders the month name, a two-digit day, a four-digit year and 12-hour time with an
		// AM/PM marker, in the default locale.
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMM dd, yyyy h:mm a");
		txtDateTime.setText(dateTimeFormat.format(ediMsg.getTimestamp()));

		txtText.setText(ediMsg.getText());

		if (ediMessageChildTable!=null){
			// The message must be set before populate so the table loads rows for this message.
			ediMessageChildTable.setEdiMsg(ediMsg);
			ediMessageChildTable.populate();
		}


	}

	protected void mapScreenToObject(PersistentObject po) {}

	public void actionDestroy() {
		// The superclass is destroyed first; clearing the reference afterwards makes a repeated
		// call skip the child table.
		super.actionDestroy();
		if (ediMessageChildTable!=null){
			ediMessageChildTable.actionDestroy();
			ediMessageChildTable = null;
		}
	}
}
