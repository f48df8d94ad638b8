/*
 * Shows packing-note details and pack or stack results during a stack-check scan. Construction
 * asks the server whether the current business unit's plant has the STACKLABEL module. Only when
 * it does, and the stack-check configuration is PED, is the top area built, with customer, note
 * and remark labels, a pool label and a select button; that area starts in pool mode. A large
 * pack/stack label at the bottom is always present and is filled by setPackStackLabel.
 * actionSelectPN pauses sensor input through listener events and runs the selection dialog, then
 * shows the chosen note or switches to pool mode. In pool mode an empty PackingNote is stored as
 * the "packingNote" fixed parameter.
 */
package obvatia.scan.multiread.view.contentdetailspanels;

import obvatia.bl.delivery.PackingNote;
import obvatia.dto.stackcheck.DTOPackingNoteStackCheck;
import obvatia.forms.ts.PackingNoteSelectionTSDialog;
import obvatia.forms.ts.TSUtils;
import obvatia.forms.ts.components.JABSTSButton;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.view.events.ContentDetailsPanelEvent;
import obvatia.scan.multiread.view.listeners.ContentDetailsPanelListener;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class StackCheckContentDetailsPanel extends JPanel implements ContentDetailsPanel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadStackCheck_Res");

	private JLabel packStackLabel;

	private JABSTSButton btnSelectPackingNote;
	private List<ContentDetailsPanelListener> contentDetailsPanelListener;

	private JLabel lblPackingNoteInfo;
	private JLabel lblCustomerInfo;
	private JLabel lblPool;
	private JLabel lblPackingNoteRemark;
	private JLabel lblCustomer;
	private JLabel lblNoteNumber;

	/**
	 * Stays false when the module query throws, and then the PED area is not built.
	 */
	private boolean hasStackLabel;

	private static final String EMPTY_STRING = "";

	public StackCheckContentDetailsPanel() {
		super();
		this.setLayout(new BorderLayout());
		this.contentDetailsPanelListener = new ArrayList<>();
		this.initializeComponents();
		// Draws a one-pixel grey line along the top edge only.
		this.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, ABSStyleProperties.BACKGROUND_GREY));
	}

	private void initializeComponents() {
		try {
			hasStackLabel = ProxyAppServer.getInstance()
					.hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "STACKLABEL");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		// The note labels, pool label and button exist only when this branch runs. In every other
		// case the label setters, clear methods, setPoolMode and enableBtnSelectPackingNote must
		// not be called, because their fields are null.
		if (ConfigurationFactory.getConfigurationManager().getStackCheckProperties().isPEDConfiguration()
				&& hasStackLabel) {
			initializePanelForPED();
		}

		// A single space rather than an empty text keeps the label at its line height before any
		// result is shown; clearScreen restores the same space.
		packStackLabel = new JLabel(" ");
		Font packStackLabelFont = new Font("Arial", Font.PLAIN, 33);
		packStackLabel.setFont(packStackLabelFont);
		packStackLabel.setBorder(new EmptyBorder(10, 10, 10, 10));
		add(packStackLabel, BorderLayout.SOUTH);
	}

	private void initSelectPackingNoteButton() {
		btnSelectPackingNote = new JABSTSButton();
		btnSelectPackingNote
				.setText("<html>" + TSUtils.splitLabelInTwoRows(res.getString("btnSelectPackingNote")) + "</html>");
		btnSelectPackingNote.setPreferredSize(new Dimension(220, 85));
		btnSelectPackingNote.addActionListener(e -> actionSelectPN());
	}

	/**
	 * Sensor input is suspended while the dialog is open and resumed after it is destroyed. The
	 * resume event is sent even when an exception occurs.
	 */
	public void actionSelectPN() {
		try {
			// Listeners get "ignore_sensor_input" before the dialog opens; the finally block below
			// pairs it with "start_sensor_input".
			this.notifyContentDetailPanelListeners(new ContentDetailsPanelEvent("ignore_sensor_input"));

			try {
				PackingNoteSelectionTSDialog pnSelectionDlg = new PackingNoteSelectionTSDialog(this);
				try {
					pnSelectionDlg.setVisible(true);

					// The selection is read after setVisible returns, and then passed on to update
					// the labels or switch to pool mode.
					setPoolOrPNLabel(pnSelectionDlg.getSelectedPackingNote(), pnSelectionDlg.isPoolPressed());
				} finally {
					// Destroys the dialog even when updating the labels throws.
					pnSelectionDlg.actionDestroy();
				}
			} finally {
				this.notifyContentDetailPanelListeners(new ContentDetailsPanelEvent("start_sensor_input"));
			}

		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	public void setPoolOrPNLabel(DTOPackingNoteStackCheck packingNote, boolean isPoolPressed) {
		// A selected note takes precedence over the pool flag; with neither, the display is left
		// as it was.
		if (packingNote != null) {
			setPackingNoteLabel(packingNote);
			setCustomerInfoLabel(packingNote);
			setPackingNoteRemarkLabel(packingNote);
		} else if (isPoolPressed) {
			setPoolMode();
		}
	}

	/**
	 * In stack mode with size 12, description "Towel" and identified false, the text is the
	 * lblStack text, ": 12 ", the lblPcs text, " Towel ?". In pack mode an unidentified result
	 * replaces everything with the txtPackNotDetermined text.
	 */
	public void setPackStackLabel(boolean displayPackOrStack, String productDescription, boolean identified,
			int stackCheckSize) {
		StringBuilder sb = new StringBuilder();
		if (displayPackOrStack) {
			sb.append(res.getString("lblPack") + ": ");
			if (identified)
				sb.append(" " + productDescription);
			else
				sb = new StringBuilder(res.getString("txtPackNotDetermined"));
		} else {
			sb.append(res.getString("lblStack") + ": ");
			sb.append(stackCheckSize + " ");
			sb.append(res.getString("lblPcs"));
			sb.append(" " + productDescription);
			if (!identified)
				sb.append(" ?");
		}
		packStackLabel.setText(sb.toString());
	}

	public void setPNInfo(Object obj) {

	}

	@Override
	public void addContentDetailPanelListener(ContentDetailsPanelListener listener) {
		contentDetailsPanelListener.add(listener);
	}

	@Override
	public void removeContentDetailPanelListener(ContentDetailsPanelListener listener) {
		contentDetailsPanelListener.remove(listener);

	}

	@Override
	public void notifyContentDetailPanelListeners(ContentDetailsPanelEvent event) {
		contentDetailsPanelListener.forEach(listener -> listener.contentDetailsPanelEventOccurred(event));
	}

	public void clearScreen() {
		this.packStackLabel.setText(" ");
	}

	public void setCustomerInfoLabel(DTOPackingNoteStackCheck dtoPackingNote) {
		String customerInfo = dtoPackingNote.getCustomerInfoString();
		lblCustomerInfo.setText(customerInfo);
		lblCustomerInfo.setForeground(Color.BLACK);
		lblCustomerInfo.setFont(new Font("Arial", Font.PLAIN, 18));

		this.lblCustomer.setText(res.getString("lblCustomer") + " ");
		lblCustomer.setForeground(Color.BLACK);
		lblCustomer.setFont(new Font("Arial", Font.PLAIN, 18));

		// Showing a note's customer clears the pool label, so pool mode and note details are never
		// shown together.
		clearPoolLabel();
	}

	public void setPackingNoteLabel(DTOPackingNoteStackCheck dtoPackingNote) {
		String packingNoteInfo = dtoPackingNote.getPackingNoteInfoString(res.getString("txtCreated"));
		lblPackingNoteInfo.setText(packingNoteInfo);
		lblPackingNoteInfo.setForeground(Color.BLACK);
		lblPackingNoteInfo.setFont(new Font("Arial", Font.PLAIN, 18));

		lblNoteNumber.setText(res.getString("lblNoteNumber") + " ");
		lblNoteNumber.setForeground(Color.BLACK);
		lblNoteNumber.setFont(new Font("Arial", Font.PLAIN, 18));
	}

	public void setPackingNoteRemarkLabel(DTOPackingNoteStackCheck dtoPackingNote) {
		String packingNoteRemark = dtoPackingNote.getPackingNoteRemark();
		// A null remark is shown as an empty label.
		lblPackingNoteRemark.setText(packingNoteRemark != null ? packingNoteRemark : "");
		lblPackingNoteRemark.setForeground(Color.BLACK);
		lblPackingNoteRemark.setFont(new Font("Arial", Font.PLAIN, 18));
	}

	public void setPoolLabel() {
		lblPool.setText(res.getString("lblPool").toUpperCase());
		lblPool.setFont(new Font("Arial", Font.BOLD, 70));
		lblPool.setForeground(ABSStyleProperties.NEW_CARROT_COLOR);
	}

	private void initializePanelForPED() {
		JPanel panel = new JPanel(new BorderLayout());

		ABSGridBagPanel infoPanel = new ABSGridBagPanel();

		JPanel westPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel eastPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		lblCustomerInfo = new JLabel(EMPTY_STRING);
		lblPackingNoteInfo = new JLabel(EMPTY_STRING);
		lblPackingNoteRemark = new JLabel(EMPTY_STRING);

		lblCustomer = new JLabel(EMPTY_STRING);
		lblNoteNumber = new JLabel(EMPTY_STRING);
		lblPool = new JLabel(EMPTY_STRING);

		infoPanel.addAnchoredComponent(lblCustomer, 1, 1, 1, 1, 18);
		infoPanel.addComponent(lblNoteNumber, 2, 1);
		infoPanel.addComponent(lblCustomerInfo, 1, 2);
		infoPanel.addComponent(lblPackingNoteInfo, 2, 2);
		infoPanel.addFilledComponent(lblPackingNoteRemark, 3, 1, 3, 3, 1);
		infoPanel.add(lblPool);

		initSelectPackingNoteButton();

		eastPanel.add(btnSelectPackingNote);

		westPanel.add(infoPanel);
		panel.add(westPanel, BorderLayout.WEST);
		panel.add(eastPanel, BorderLayout.EAST);
		add(panel, BorderLayout.NORTH);
		// The PED area starts in pool mode, which also stores the empty packingNote parameter
		// during construction.
		setPoolMode();
	}

	public void enableBtnSelectPackingNote(boolean enable) {
		btnSelectPackingNote.setEnabled(enable);
	}

	public void setPoolMode() {
		clearPackingNoteInfoLabels();
		// Replaces any note stored earlier under "packingNote" with a new empty PackingNote.
		MultiReadFixedParametersManager.getInstance().setParamter("packingNote", new PackingNote());
		setPoolLabel();
	}

	public void clearPackingNoteInfoLabels() {
		// Leaves lblPool alone; setPoolMode sets it right after calling this.
		lblCustomer.setText(EMPTY_STRING);
		lblCustomerInfo.setText(EMPTY_STRING);
		lblPackingNoteInfo.setText(EMPTY_STRING);
		lblPackingNoteRemark.setText(EMPTY_STRING);
		lblNoteNumber.setText(EMPTY_STRING);
	}

	private void clearPoolLabel() {
		lblPool.setText(EMPTY_STRING);
	}

}
