/*
 * Shows the result of a stack check as six counter rows (scanned tags, missing, exceeding,
 * exceptions, mixed products, mixed customers), a large accept or reject icon, and panels for the
 * messages received from and sent to the W interface. Callers first push state through the
 * setters: expected tag count, number of items in the main table, the validated and exception
 * lists, the interface request, the mode and the PN error flag. They then call refreshLabels,
 * which recomputes the counts, colours each row red, yellow or green, sets isStackValid and picks
 * the icon. Configuration flags read once in the constructor decide how missing, exceeding,
 * exception and mixed-customer counts are derived. clearPanel returns the counters to zero and
 * blanks the icon; isStackValid and getMissingQuantity expose the outcome of the last refresh.
 */
package obvatia.scan.multiread.view.processinfopanel;

import obvatia.bl.scan.MultiReadStackCheckStackContents;
import obvatia.bl.scan.WilgengroepInterfaceRequest;
import obvatia.forms.scan.WilgengroepInterfaceThread;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.view.infopanel.MultiReadLabelsFont;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The percentage, rejected and approved setters that the parent type requires do nothing here;
 * this panel reports only through its own counters and the icon.
 */
public class ProcessScanInfoStackCheckPanel extends GenericProcessScanInfoPanel
{
	/**
	 * Supplies the caption and message texts for setWInterfaceLabels and refreshLabels; initialize
	 * loads its own local copy of the same bundle.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadStackCheck_Res");
	
	/** Etiket Sayisi */
	private JLabel lblTagsScanned;
	/**
	 * Each counter is a caption label and a bold value label, placed WEST and EAST in one row
	 * panel.
	 */
	private JLabel lblTagsScannedValue;

	/** Eksik Sayisi */
	private JLabel lblMissing;
	private JLabel lblMissingValue;
	
	/** Fazla Sayisi */
	private JLabel lblExceeding;
	private JLabel lblExceedingValue;
	
	/** Hatalar */
	private JLabel lblExceptions;
	private JLabel lblExceptionsValue;

	/** Karisik Urunler */
	private JLabel lblMixedProducts;
	private JLabel lblMixedProductsValue;

	/** Karisik Musteriler */
	private JLabel lblMixedCustomers;
	private JLabel lblMixedCustomersValue;

	//W interface variables
	private JLabel lblReceivedMessageWInterface;
	/**
	 * Filled by setWInterfaceLabels from the current request: the RFID flag, the item count and
	 * the stack id, one per line.
	 */
	private JLabel lblReceivedMessageWInterfaceValueRFID;
	private JLabel lblReceivedMessageWInterfaceValueItemsNo;
	private JLabel lblReceivedMessageWInterfaceValueStackId;
	private JLabel lblSentMessageWInterface;
	/**
	 * Holds the correctness text built in setWInterfaceLabels, followed by the formatted outgoing
	 * message in parentheses.
	 */
	private JLabel lblSentMessageWInterfaceValue;
	
	/** Gonderilen mesajin etiketi */
	private JPanel panelSentMessageWInterfaceValue;
	/**
	 * Both message panels start hidden and are only made visible by setWInterfaceLabels.
	 */
	private JPanel panelReceivedMessageWInterfaceValue;

	//X-V panel
	private JPanel panelAcceptedStackOrNot;
	/**
	 * Shows only an icon, the big V or X chosen by setXVLabel; its parent panel's background
	 * carries the green or red colour.
	 */
	private JLabel xvLabel;
	
	// ALL CONFIGURATIONS
	private boolean refreshUponRemovedItems;
	/**
	 * All four flags are read once in the constructor, so a configuration change does not reach a
	 * panel that already exists.
	 */
	private boolean hasWilgengroepInterface;
	private boolean allowConfirmIncompleteStacks;
	private boolean hasAutoStackCheckInterface;

	/**
	 * Used only when refreshUponRemovedItems is set, where missing and exceeding come from
	 * comparing it with noOfItemsInMainTable.
	 */
	private int expectedNumberOfTags = 0;
	/**
	 * Zero means the main table is empty, which makes most rows and the icon fall back to neutral
	 * colours instead of green.
	 */
	private int noOfItemsInMainTable = 0;

	/**
	 * Both lists are kept by reference and read on each refreshLabels call; null is treated as
	 * having no lines.
	 */
	private List<MultiReadStackCheckStackContents> exceptionsList;
	private List<MultiReadStackCheckStackContents> validatedList;

	/**
	 * Kept as fields so that setLabelsBackground and refreshLabels can recolour a single row.
	 */
	private JPanel localProcessScanInfoPanel1;
	private JPanel localProcessScanInfoPanel2;
	private JPanel localProcessScanInfoPanel3;
	private JPanel localProcessScanInfoPanel4;
	private JPanel localProcessScanInfoPanel5;
	private JPanel localProcessScanInfoPanel6;

	/*For WGInterface*/
	private WilgengroepInterfaceRequest wilgengroepInterfaceRequest;
	/**
	 * Mode 2 is the only mode in which W interface messages are shown and the icons are shrunk;
	 * refreshLabels overwrites this from the "stackmode" fixed parameter.
	 */
	private int currentStackCheckMode;
	/**
	 * refreshLabels resets this to true and then clears it on each failing check; setStackValid
	 * can override it between refreshes.
	 */
	private boolean isStackValid;
	/**
	 * Mirrors the missing value label, because setMissingValue updates both.
	 */
	private int missingQuantity = 0;
	/**
	 * When true, it forces the X icon on the next refresh but does not change isStackValid.
	 */
	private boolean existPNErrors;

	/**
	 * The components are built before the flags are read, so any method touching labels works as
	 * soon as construction ends.
	 */
	public ProcessScanInfoStackCheckPanel()
	{
		setLayout(new BorderLayout());

		initialize();
		
		refreshUponRemovedItems = ConfigurationFactory.getConfigurationManager().getStackCheckProperties().isRefreshUponRemovedItems();
		hasWilgengroepInterface = ConfigurationFactory.getConfigurationManager().getStackCheckProperties().isWilgengroepInterface();
		allowConfirmIncompleteStacks = ConfigurationFactory.getConfigurationManager().getStackCheckProperties().isAllowConfirmIncompleteStacks();
		
		try
		{
			// If the module lookup throws, the exception goes to ExceptionHandler and
			// hasAutoStackCheckInterface keeps its default false, which keeps the W interface
			// messages hidden and the icons full size.
			hasAutoStackCheckInterface = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "AUTOSTACKCHECKINTERFACE"); 
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
	}
	// Swing Objects 
	private void initialize()
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadStackCheck_Res");
		MultiReadLabelsFont multiReadLabelsFont = new MultiReadLabelsFont();
		
		// Etiket Sayisi
		lblTagsScanned = new JLabel(res.getString("lblTagsScanned"));
		// Caption labels take the plain font from the font provider, and value labels take a bold
		// copy of that same font.
		lblTagsScanned.setFont(multiReadLabelsFont.getStackCheckProcessInfoLabelFontFont());
		lblTagsScannedValue = new JLabel("0");
		lblTagsScannedValue.setFont(multiReadLabelsFont.getStackCheckProcessInfoLabelFontFont().deriveFont(Font.BOLD));

		// Eksik Sayisi
		lblMissing = new JLabel(res.getString("lblMissing"));
		lblMissing.setFont(multiReadLabelsFont.getStackCheckProcessInfoLabelFontFont());
		lblMissingValue = new JLabel("0");
		lblMissingValue.setFont(multiReadLabelsFont.getStackCheckProcessInfoLabelFontFont().deriveFont(Font.BOLD));
		
		// Fazla Sayisi
		lblExceeding = new JLabel(res.getString("lblExceeding"));
		lblExceeding.setFont(multiReadLabelsFont.getStackCheckProcessInfoLabelFontFont());
		lblExceedingValue = new JLabel("0");
		lblExceedingValue.setFont(multiReadLabelsFont.getStackCheckProcessInfoLabelFontFont().deriveFont(Font.BOLD));
						
		// Hatalar
		lblExceptions = new JLabel(res.getString("lblExceptions"));
		lblExceptions.setFont(multiReadLabelsFont.getStackCheckProcessInfoLabelFontFont());
		lblExceptionsValue = new JLabel("0");
		lblExceptionsValue.setFont(multiReadLabelsFont.getStackCheckProcessInfoLabelFontFont().deriveFont(Font.BOLD));

		// Karisik Urunler
		lblMixedProducts = new JLabel(res.getString("lblMixedProducts"));
		lblMixedProducts.setFont(multiReadLabelsFont.getStackCheckProcessInfoLabelFontFont());
		lblMixedProductsValue = new JLabel("0");
		lblMixedProductsValue.setFont(multiReadLabelsFont.getStackCheckProcessInfoLabelFontFont().deriveFont(Font.BOLD));
		
		// Karisik Musteriler
		lblMixedCustomers = new JLabel(res.getString("lblMixedCustomers"));
		lblMixedCustomers.setFont(multiReadLabelsFont.getStackCheckProcessInfoLabelFontFont());
		lblMixedCustomersValue = new JLabel("0");
		lblMixedCustomersValue.setFont(multiReadLabelsFont.getStackCheckProcessInfoLabelFontFont().deriveFont(Font.BOLD));

		//Received message-W interface
		lblReceivedMessageWInterface = new JLabel(res.getString("lblReceivedMessageWInterface"));
		// The W interface labels use a fixed Arial 22 font rather than the font provider.
		lblReceivedMessageWInterface.setFont(new Font("Arial", Font.PLAIN, 22));
		lblReceivedMessageWInterfaceValueRFID = new JLabel();
		lblReceivedMessageWInterfaceValueRFID.setFont(new Font("Arial", Font.PLAIN, 22));
		lblReceivedMessageWInterfaceValueItemsNo = new JLabel();
		lblReceivedMessageWInterfaceValueItemsNo.setFont(new Font("Arial", Font.PLAIN, 22));
		lblReceivedMessageWInterfaceValueStackId = new JLabel();
		lblReceivedMessageWInterfaceValueStackId.setFont(new Font("Arial", Font.PLAIN, 22));
		//Sent message-W interface
		lblSentMessageWInterface = new JLabel(res.getString("lblSentMessageWInterface"));
		lblSentMessageWInterface.setFont(new Font("Arial", Font.PLAIN, 22));
		lblSentMessageWInterfaceValue = new JLabel();
		lblSentMessageWInterfaceValue.setFont(new Font("Arial", Font.PLAIN, 22));

		localProcessScanInfoPanel1 = new JPanel(new BorderLayout());
		localProcessScanInfoPanel1.add(lblTagsScanned, BorderLayout.WEST);
		localProcessScanInfoPanel1.add(lblTagsScannedValue, BorderLayout.EAST);

		localProcessScanInfoPanel2 = new JPanel(new BorderLayout());
		localProcessScanInfoPanel2.add(lblMissing, BorderLayout.WEST);
		localProcessScanInfoPanel2.add(lblMissingValue, BorderLayout.EAST);

		localProcessScanInfoPanel3 = new JPanel(new BorderLayout());
		localProcessScanInfoPanel3.add(lblExceeding, BorderLayout.WEST);
		localProcessScanInfoPanel3.add(lblExceedingValue, BorderLayout.EAST);

		localProcessScanInfoPanel4 = new JPanel(new BorderLayout());
		localProcessScanInfoPanel4.add(lblExceptions, BorderLayout.WEST);
		localProcessScanInfoPanel4.add(lblExceptionsValue, BorderLayout.EAST);

		localProcessScanInfoPanel5 = new JPanel(new BorderLayout());
		localProcessScanInfoPanel5.add(lblMixedProducts, BorderLayout.WEST);
		localProcessScanInfoPanel5.add(lblMixedProductsValue, BorderLayout.EAST);

		localProcessScanInfoPanel6 = new JPanel(new BorderLayout());
		localProcessScanInfoPanel6.add(lblMixedCustomers, BorderLayout.WEST);
		localProcessScanInfoPanel6.add(lblMixedCustomersValue, BorderLayout.EAST);

		// One grid row per counter, each of equal height; adding or removing a counter means
		// changing the row count here.
		JPanel northPanel = new JPanel(new GridLayout(6, 1));
		northPanel.add(localProcessScanInfoPanel1);
		northPanel.add(localProcessScanInfoPanel2);
		northPanel.add(localProcessScanInfoPanel3);
		northPanel.add(localProcessScanInfoPanel4);
		northPanel.add(localProcessScanInfoPanel5);
		northPanel.add(localProcessScanInfoPanel6);
		panelSentMessageWInterfaceValue = new JPanel(new GridLayout(2, 1));
		// Kept opaque so that the red, yellow or green background set by setWInterfaceLabels is
		// painted behind the sent message.
		panelSentMessageWInterfaceValue.setOpaque(true);
		panelSentMessageWInterfaceValue.add(lblSentMessageWInterface);
		panelSentMessageWInterfaceValue.add(lblSentMessageWInterfaceValue);
		panelSentMessageWInterfaceValue.setVisible(false);
		
		
		panelReceivedMessageWInterfaceValue = new JPanel(new GridLayout(4, 1));
		panelReceivedMessageWInterfaceValue.add(lblReceivedMessageWInterface);
		panelReceivedMessageWInterfaceValue.add(lblReceivedMessageWInterfaceValueRFID);
		panelReceivedMessageWInterfaceValue.add(lblReceivedMessageWInterfaceValueItemsNo);
		panelReceivedMessageWInterfaceValue.add(lblReceivedMessageWInterfaceValueStackId);
		panelReceivedMessageWInterfaceValue.setVisible(false);

		xvLabel = new JLabel();
		// The 150 point font only matters if text is ever put on this label; setXVLabel gives it
		// icons only.
		xvLabel.setFont(new Font("Arial", Font.PLAIN, 150));
		panelAcceptedStackOrNot = new JPanel();
		panelAcceptedStackOrNot.setLayout(new BorderLayout());
		panelAcceptedStackOrNot.add(xvLabel, BorderLayout.CENTER);
		xvLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		ABSGridBagPanel panelWGMessages = new ABSGridBagPanel();
		
		panelWGMessages.addComponent(panelReceivedMessageWInterfaceValue, 1, 1);
		panelWGMessages.addComponent(panelSentMessageWInterfaceValue, 2, 1);
		
		add(northPanel, BorderLayout.NORTH);
		add(panelAcceptedStackOrNot, BorderLayout.CENTER);
		add(panelWGMessages, BorderLayout.SOUTH);

		// Adds 10 pixels of empty space on the left and right sides only.
		setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		
		setPreferredSize(multiReadLabelsFont.getProcessScanInfoStackCheckPanelPreferredDimension());
	}

	@Override
	public void setPercentageValue(int percentage) {//Used for other panels, not the stackcheck
	}

	@Override
	public void setRejectedValue(long rejected) {//Used for other panels, not the stackcheck
	}

	@Override
	public void setApprovedValue(long approved) {//Used for other panels, not the stackcheck
	}

	/**
	 * Colours only this outer panel; the six row panels keep the backgrounds set by
	 * setLabelsBackground or refreshLabels.
	 */
	@Override
	public void setBackgroundColor(Color color)
	{
		setBackground(color);
	}

	/**
	 * Affects only the six counter rows; the W interface labels keep their own colour.
	 */
	@Override
	public void setLabelsForeground(Color color)
	{
		lblTagsScanned.setForeground(color);
		lblTagsScannedValue.setForeground(color);

		lblMissing.setForeground(color);
		lblMissingValue.setForeground(color);

		lblExceeding.setForeground(color);
		lblExceedingValue.setForeground(color);

		lblExceptions.setForeground(color);
		lblExceptionsValue.setForeground(color);

		lblMixedProducts.setForeground(color);
		lblMixedProductsValue.setForeground(color);

		lblMixedCustomers.setForeground(color);
		lblMixedCustomersValue.setForeground(color);
	}
	
	/**
	 * Passing null, as clearPanel does, lets each row panel show its parent's background again.
	 */
	public void setLabelsBackground(Color color)
	{
		localProcessScanInfoPanel1.setBackground(color);
		localProcessScanInfoPanel2.setBackground(color);
		localProcessScanInfoPanel3.setBackground(color);
		localProcessScanInfoPanel4.setBackground(color);
		localProcessScanInfoPanel5.setBackground(color);
		localProcessScanInfoPanel6.setBackground(color);
	}
		
	// W interface related function
	private void setLabelsForWInterfaceVisible(boolean visible)
	{
		lblReceivedMessageWInterface.setVisible(visible);
		lblReceivedMessageWInterfaceValueRFID.setVisible(visible);
		lblReceivedMessageWInterfaceValueItemsNo.setVisible(visible);
		lblReceivedMessageWInterfaceValueStackId.setVisible(visible);
		lblSentMessageWInterface.setVisible(visible);

		lblSentMessageWInterfaceValue.setVisible(visible);
		panelSentMessageWInterfaceValue.setVisible(visible);
	}
	
	/**
	 * Messages are shown only when the interface flag and module are both on, the mode is 2 and a
	 * request has been set; otherwise everything is hidden. A value of -1 shows the received
	 * request panel and hides the sent one. The values 0, 1 and 2 show the sent panel with red,
	 * yellow or green. For example, 1 gives the not-complete text plus the formatted outgoing
	 * message in parentheses on yellow.
	 */
	public void setWInterfaceLabels(int stackCorrectnessWInterface)
	{
		if (hasWilgengroepInterface &&  hasAutoStackCheckInterface && currentStackCheckMode == 2 &&  wilgengroepInterfaceRequest!= null)
		{
			lblReceivedMessageWInterface.setVisible(wilgengroepInterfaceRequest != null);
			lblReceivedMessageWInterfaceValueRFID.setVisible(wilgengroepInterfaceRequest != null);
			lblReceivedMessageWInterfaceValueItemsNo.setVisible(wilgengroepInterfaceRequest!= null);
			lblReceivedMessageWInterfaceValueStackId.setVisible(wilgengroepInterfaceRequest!= null);
			// The received panel is shown only while the value is -1; any other value switches the
			// display to the sent panel.
			panelReceivedMessageWInterfaceValue.setVisible(wilgengroepInterfaceRequest!= null && stackCorrectnessWInterface == -1);
			
			lblSentMessageWInterface.setVisible(stackCorrectnessWInterface!= -1 );
			lblSentMessageWInterfaceValue.setVisible(stackCorrectnessWInterface!= -1);
			panelSentMessageWInterfaceValue.setVisible(stackCorrectnessWInterface!= -1);
			
			if(wilgengroepInterfaceRequest != null)
			{
				String hasRFIDStr = wilgengroepInterfaceRequest.hasRFID()?res.getString("lblWInterfaceYes"):res.getString("lblWInterfaceNo");
				
				lblReceivedMessageWInterfaceValueRFID.setText("<HTML>" + res.getString("lblWInterfaceRFID") + " " + hasRFIDStr+ "</HTML>");
				// A negative item count leaves the items line empty instead of printing the
				// number.
				if(wilgengroepInterfaceRequest.getNoOfItems() > -1)
				{
					lblReceivedMessageWInterfaceValueItemsNo.setText("<HTML>" + res.getString("lblWInterfaceItemsNo") + " " + wilgengroepInterfaceRequest.getNoOfItems()+ "</HTML>");
				}
				else
				{
					lblReceivedMessageWInterfaceValueItemsNo.setText("");
				}
				lblReceivedMessageWInterfaceValueStackId.setText("<HTML>" + res.getString("lblWInterfaceStackID") + " " + wilgengroepInterfaceRequest.getStackID()+ "</HTML>");
			}
			
			// Any value other than 0, 1 or 2 leaves the sent text empty, and the panel keeps its
			// previous background.
			String correctnessStr = "";
			switch(stackCorrectnessWInterface)
			{
			case 0:
				correctnessStr = res.getString("lblWInterfaceNotCorrect")+" (" + WilgengroepInterfaceThread.getFormattedMessageToSend(wilgengroepInterfaceRequest, stackCorrectnessWInterface)+")";
				panelSentMessageWInterfaceValue.setBackground(ABSStyleProperties.NEW_RED_COLOR);
				break;
			case 1:
				correctnessStr = res.getString("lblWInterfaceNotComplete") +" (" + WilgengroepInterfaceThread.getFormattedMessageToSend(wilgengroepInterfaceRequest, stackCorrectnessWInterface)+")";
				panelSentMessageWInterfaceValue.setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);	
				break;
			case 2:
				correctnessStr = res.getString("lblWInterfaceComplete")+" (" + WilgengroepInterfaceThread.getFormattedMessageToSend(wilgengroepInterfaceRequest, stackCorrectnessWInterface)+")";
				panelSentMessageWInterfaceValue.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
				break;
			}
			lblSentMessageWInterfaceValue.setText(correctnessStr);
		}
		else
		{
			setLabelsForWInterfaceVisible(false);
		}
	}

	@Override
	public void clearPanel()
	{
		// Clearing the outer background and the row backgrounds lets them take their parent's
		// colour again.
		setBackground(null);
		setLabelsForeground(Color.BLACK);
		
		lblTagsScannedValue.setText("0");
		// Goes through setMissingValue so that getMissingQuantity also returns 0 afterwards.
		setMissingValue(0);
		lblExceedingValue.setText("0");
		lblExceptionsValue.setText("0");
		lblMixedProductsValue.setText("0");
		lblMixedCustomersValue.setText("0");
		setLabelsBackground(null);
		
		noOfItemsInMainTable = 0;
		// With the item count now zero and approval true, setXVLabel removes the icon and clears
		// the background. The lists, the expected count and isStackValid are not reset here.
		setXVLabel(true);
	}

	public void setValidatedValue(int no)
	{
		lblTagsScannedValue.setText(String.valueOf(no));
	}

	public int getValidatedTags()
	{
		// Parses the label text, which setValidatedValue and clearPanel only ever fill with
		// integer strings.
		return Integer.parseInt(lblTagsScannedValue.getText());
	}

	/** Eksiklikleri panele yaz */
	public void setMissingValue(int no)
	{
		missingQuantity = no;
		lblMissingValue.setText(String.valueOf(no));
	}
	
	/** Fazlalari panele yaz */
	public void setExceedingValue(int no)
	{
		lblExceedingValue.setText(String.valueOf(no));
	}

	/** Karisik urunleri panele yaz */
	public void setMixedProductsValue(int no)
	{
		lblMixedProductsValue.setText(String.valueOf(no));
	}

	/** Karisik musterileri panele yaz */
	public void setMixedCustomersValue(int no)
	{
		lblMixedCustomersValue.setText(String.valueOf(no));
	}

	/**
	 * Reads the "stackmode" parameter, derives the missing and exceeding counts, recolours every
	 * row, recomputes isStackValid and the approval flag, and updates the icon. Any exception,
	 * including a missing "stackmode" value, goes to ExceptionHandler and stops the refresh part
	 * way through.
	 */
	public void refreshLabels()
	{
		try
		{
			currentStackCheckMode = (int) MultiReadFixedParametersManager.getInstance().getParams().get("stackmode");

			// --- Eksik Sayisi ---
			int qtyMissing = expectedNumberOfTags;
			int qtyExceeding = expectedNumberOfTags;
			if(refreshUponRemovedItems)
			{	
				// The counts come from the totals. For example, with 10 expected and 8 in the
				// table, missing is 2 and exceeding is -2; with 12 in the table, missing is -2 and
				// exceeding is 2. If either total is zero or the list is null, both counts are 0.
				if(noOfItemsInMainTable != 0 && expectedNumberOfTags != 0 && validatedList != null)
				{
					// When the first validated line is only partly tagged, nothing is counted as
					// missing, but exceeding is still computed.
					if(validatedList.get(0).isItemsPartlyTagged())
					{
						qtyMissing = 0;
					}
					else
					{
						qtyMissing = expectedNumberOfTags - noOfItemsInMainTable;
					}
					qtyExceeding = noOfItemsInMainTable - expectedNumberOfTags;
				}
				else
				{
					qtyMissing = 0;
					qtyExceeding = 0;
				}
			}
			else
			{
				if(validatedList != null)
				{
					// positive missing quantities are missing items, negative ones are exceeding items
					List<MultiReadStackCheckStackContents> lines = validatedList;
					// For example, lines with missing quantities 3, -1, 0 and -2 give a missing
					// count of 3 and an exceeding count of 1 + 2 = 3.
					qtyMissing	 = lines.stream().filter(v -> v.getMissingQuantity() > 0 ).mapToInt(v -> v.getMissingQuantity()).sum();
					qtyExceeding = lines.stream().filter(v -> v.getMissingQuantity() < 0 ).mapToInt(v -> -(v.getMissingQuantity())).sum();
				}
				else
				{
					qtyMissing = 0;
					qtyExceeding = 0;
				}
			}
			
			// isApproved drives the icon and isStackValid drives callers, so they can differ. An
			// incomplete stack allowed by configuration stays valid but still shows the X.
			isStackValid = true;
			boolean isApproved = true;
						
			//eksik ve fazla
			boolean hasItems = (noOfItemsInMainTable != 0);
			
			// The missing and exceeding rows are coloured only when the table has items and either
			// there is no interface, or the interface is in mode 2 with a request that has RFID.
			// Otherwise these two rows turn black text and do not affect either flag.
			if(hasItems && (!hasWilgengroepInterface||(hasWilgengroepInterface && wilgengroepInterfaceRequest != null &&  currentStackCheckMode == 2 &&wilgengroepInterfaceRequest.hasRFID())))
			{
				if(qtyMissing > 0)
				{
					localProcessScanInfoPanel2.revalidate();
					localProcessScanInfoPanel2.setBackground(ABSStyleProperties.NEW_RED_COLOR);
					lblMissing.setForeground(Color.WHITE);
					lblMissingValue.setForeground(Color.WHITE);
					lblMissing.setText(res.getString("lblMissing"));
					isApproved = false;
					if(!hasWilgengroepInterface)
					{
						// Without the interface, a missing count leaves the stack valid only when
						// confirming incomplete stacks is allowed; with the interface, it always
						// makes the stack invalid.
						isStackValid = allowConfirmIncompleteStacks?isStackValid:false;
					}
					else
					{
						isStackValid = false;
					}
					setMissingValue(Math.abs(qtyMissing));
				}

				// An exceeding count marks the stack invalid and unapproved, whatever the
				// configuration.
				if(qtyExceeding > 0)
				{
					localProcessScanInfoPanel3.revalidate();
					localProcessScanInfoPanel3.setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
					lblExceeding.setForeground(Color.WHITE);
					lblExceedingValue.setForeground(Color.WHITE);
					lblExceeding.setText(res.getString("lblExceeding"));
					isStackValid = false;
					isApproved = false;
					lblExceedingValue.setText(String.valueOf(Math.abs(qtyExceeding)));
				}
				else//qtyExceeding not > 0
				{
					localProcessScanInfoPanel3.setBackground(null);
					lblExceeding.setForeground(Color.BLACK);
					lblExceedingValue.setForeground(Color.BLACK);
				}

				// A negative qtyMissing means nothing is missing, so it is shown the same way
				// as 0.
				if(qtyMissing <= 0)
				{
					localProcessScanInfoPanel2.revalidate();
					localProcessScanInfoPanel2.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
					lblMissing.setForeground(Color.WHITE);
					lblMissingValue.setForeground(Color.WHITE);
					lblMissing.setText(res.getString("lblMissing"));
					setMissingValue(0);
				}
	
				// A negative exceeding count reaches neither branch, so the value label keeps the
				// text it had before.
				if(qtyExceeding == 0)
				{
					setExceedingValue(0);
				}
				else if(refreshUponRemovedItems && qtyExceeding > 0)
				{
					localProcessScanInfoPanel2.revalidate();
				}
			}
			else
			{
				// Only the text colours are reset here; row backgrounds and values stay as the
				// previous refresh left them.
				lblExceeding.setForeground(Color.BLACK);
				lblExceedingValue.setForeground(Color.BLACK);
				lblMissing.setForeground(Color.BLACK);
				lblMissingValue.setForeground(Color.BLACK);
				localProcessScanInfoPanel2.revalidate();
			}

			//--- hatalar, karisik urunler ve musteriler---
			long firstLineProductID = -1;
			long firstLineCustomerID = -1;
			int noOfMixedProducts = 0;
			int noOfMixedCustomers = 0;
			boolean isPack = false;
			if(validatedList != null)
			{
				List<MultiReadStackCheckStackContents> lines = validatedList;
				int noOfExceptions = 0;
				for(MultiReadStackCheckStackContents line:lines)
				{
					// Each line overwrites this, so the caption chosen below follows the last line
					// in the list.
					isPack = line.isPack();
					if(firstLineProductID == -1 && line.getProductID() > 0)
					{
						firstLineProductID = line.getProductID();
					}

					if(firstLineCustomerID == -1 && line.getProductID() > 0)
					{
						firstLineCustomerID = line.getCustomerID();
					}

					// In removed-items mode, exceptions are the lines with a positive exception
					// id. Otherwise the count is the size of exceptionsList, which is reassigned
					// to the same value on each line.
					if(refreshUponRemovedItems)
					{
						if(line.getMultiReadExceptionID() > 0)
						{
							noOfExceptions++;
						}
					}
					else
					{
						noOfExceptions = exceptionsList != null? exceptionsList.size():0;
					}

					noOfMixedProducts += line.getOtherProductsQuantity();

					if(refreshUponRemovedItems)
					{
						// Counts the lines whose customer differs from the reference. For example,
						// customers 5, 5 and 7 on product lines give 1.
						if(line.getCustomerID() != firstLineCustomerID)
						{
							noOfMixedCustomers++;
						}
					}
					else
					{
						// Otherwise each line reports its own mixed customer count, and these are
						// summed.
						noOfMixedCustomers += line.getMixedCustomers();
					}
				}
				
				// With an empty list the loop never runs, so the exceptions count must be taken
				// from exceptionsList here.
				if(!refreshUponRemovedItems && validatedList.size() == 0)// require for empty main panel
				{
					noOfExceptions = exceptionsList != null? exceptionsList.size():0;
				}
				
				lblExceptionsValue.setText(String.valueOf(noOfExceptions));
				// Red and invalid when there are exceptions, green when the table has items,
				// neutral otherwise. This row is left untouched when validatedList is null.
				if(noOfExceptions != 0)
				{
					localProcessScanInfoPanel4.setBackground(ABSStyleProperties.NEW_RED_COLOR);
					lblExceptions.setForeground(Color.WHITE);
					lblExceptionsValue.setForeground(Color.WHITE);
					isStackValid = false;
					isApproved = false;
				}
				else if(noOfItemsInMainTable != 0)
				{
					localProcessScanInfoPanel4.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
					lblExceptions.setForeground(Color.WHITE);
					lblExceptionsValue.setForeground(Color.WHITE);
				}
				else
				{
					localProcessScanInfoPanel4.setBackground(null);
					lblExceptions.setForeground(Color.BLACK);
					lblExceptionsValue.setForeground(Color.BLACK);
				}
			}

			if(isPack)
			{
				 lblMixedProducts.setText(res.getString("lblOtherProduct"));
			}
			else
			{
				lblMixedProducts.setText(res.getString("lblMixedProducts"));
			}
			lblMixedProductsValue.setText(String.valueOf(noOfMixedProducts));
			
			if(noOfMixedProducts != 0)
			{
				localProcessScanInfoPanel5.setBackground(ABSStyleProperties.NEW_RED_COLOR);
				lblMixedProducts.setForeground(Color.WHITE);
				lblMixedProductsValue.setForeground(Color.WHITE);
				isStackValid = false;
				isApproved = false;
			}
			else if(noOfItemsInMainTable != 0)
			{
				localProcessScanInfoPanel5.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
				lblMixedProducts.setForeground(Color.WHITE);
				lblMixedProductsValue.setForeground(Color.WHITE);
			}
			else
			{
				localProcessScanInfoPanel5.setBackground(null);
				lblMixedProducts.setForeground(Color.BLACK);
				lblMixedProductsValue.setForeground(Color.BLACK);
				localProcessScanInfoPanel2.setBackground(null);
				localProcessScanInfoPanel3.setBackground(null);
				lblExceedingValue.setText(String.valueOf(Math.abs(0)));
				setMissingValue(0);
			}
						
			lblMixedCustomersValue.setText(String.valueOf(noOfMixedCustomers));
			
			// Uses the same rule as exceptions and mixed products: any mixed customer makes the
			// stack invalid and unapproved.
			if(noOfMixedCustomers != 0)
			{
				localProcessScanInfoPanel6.setBackground(ABSStyleProperties.NEW_RED_COLOR);
				lblMixedCustomers.setForeground(Color.WHITE);
				lblMixedCustomersValue.setForeground(Color.WHITE);
				isStackValid = false;
				isApproved = false;
			}
			else if(noOfItemsInMainTable != 0)
			{
				localProcessScanInfoPanel6.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
				lblMixedCustomers.setForeground(Color.WHITE);
				lblMixedCustomersValue.setForeground(Color.WHITE);
			}
			else
			{
				localProcessScanInfoPanel6.setBackground(null);
				lblMixedCustomers.setForeground(Color.BLACK);
				lblMixedCustomersValue.setForeground(Color.BLACK);
			}
			//X-V Panel
			setXVLabel(isApproved && !existPNErrors);
		}
		catch (Exception ex)
		{ 
			ExceptionHandler.handle(ex);
		}
	}

	/**
	 * Loads both icons on each call and, in W interface mode 2, scales them down to 120 by 80
	 * pixels. The icon is blank when the table is empty and either the stack is approved or there
	 * are no exceptions. For example, an empty table with two exceptions and no approval still
	 * shows the red X.
	 */
	private void setXVLabel(boolean isApproved)
	{
		Color xvColor = isApproved? ABSStyleProperties.NEW_GREEN_COLOR:ABSStyleProperties.NEW_RED_COLOR;
		
		ImageIcon vIcon = new ImageIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/OkayBig.png").getImage());
		ImageIcon xIcon = new ImageIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/BigReject.png").getImage());
		
		// smaller icons leave room for the W interface messages
		if(hasWilgengroepInterface &&  hasAutoStackCheckInterface && currentStackCheckMode == 2)
		{
			vIcon = new ImageIcon(vIcon.getImage().getScaledInstance(120,  80,  Image.SCALE_SMOOTH));
			xIcon = new ImageIcon(xIcon.getImage().getScaledInstance(120,  80,  Image.SCALE_SMOOTH));
		}
		
		if(noOfItemsInMainTable == 0 && (isApproved || (exceptionsList == null || exceptionsList.isEmpty())))
		{
			panelAcceptedStackOrNot.setBackground(null);
			xvLabel.setIcon(null);
		}
		else
		{
			panelAcceptedStackOrNot.setBackground(xvColor);
			xvLabel.setIcon(isApproved?vIcon:xIcon);
		}
	}

	/**
	 * Like the other setters below, this only stores the value; the display changes on the next
	 * refreshLabels call.
	 */
	public void setExpectedNumberOfTags(int expectedNumberOfTags)
	{
		this.expectedNumberOfTags = expectedNumberOfTags;
	}

	/**
	 * Stores into noOfItemsInMainTable, which decides the neutral versus green colouring and
	 * whether the icon is shown.
	 */
	public void setNoOfItemsInMainPanel(int noOfItemsInMainTable)
	{
		this.noOfItemsInMainTable = noOfItemsInMainTable;
	}

	public void setExceptionsList(List<MultiReadStackCheckStackContents> exceptionsList)
	{
		this.exceptionsList = exceptionsList;
	}

	public void setValidatedList(List<MultiReadStackCheckStackContents> validatedList)
	{
		this.validatedList = validatedList;
	}
	
	public void setWilgengroepInterfaceRequest(WilgengroepInterfaceRequest wilgengroepInterfaceRequest)
	{
		this.wilgengroepInterfaceRequest = wilgengroepInterfaceRequest;
	}

	/**
	 * refreshLabels overwrites this from the fixed parameters, so a value set here only affects
	 * setWInterfaceLabels and setXVLabel until the next refresh.
	 */
	public void setCurrentStackCheckMode(int currentStackCheckMode)
	{
		this.currentStackCheckMode = currentStackCheckMode;
	}

	/**
	 * Meaningful after refreshLabels, or after setStackValid if that was called later.
	 */
	public boolean isStackValid()
	{
		return isStackValid;
	}
	
	public void setStackValid(boolean isStackValid)
	{
		this.isStackValid = isStackValid;
	}

	/**
	 * Returns the last value given to setMissingValue, which is 0 after clearPanel or when nothing
	 * is missing.
	 */
	public int getMissingQuantity()
	{
		return missingQuantity;
	}

	/**
	 * Read only by the next refreshLabels, where true forces the X icon.
	 */
	public void setExistPNErrors(boolean existPNErrors)
	{
		this.existPNErrors = existPNErrors;
	}
}
