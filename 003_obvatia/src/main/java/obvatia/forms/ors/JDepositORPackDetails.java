/*
 * A detail form that shows the deposit OR pack row selected in the parent data-entry dialog's
 * table, and offers a scanning strip for looking up packs by ID code. load takes the selected row
 * from the parent table, and mapObjectToScreen copies its codes and quantities into read-only
 * fields and repopulates the contents table. Scans arrive through scanPerformed, which resolves
 * the code on the app server, selects the matching table row and opens a contents dialog, then
 * signals the result by sound and panel colour. A Swing Timer later resets the ID field through
 * actionPerformed, and the shared processing flag stops that reset from running in the middle of a
 * scan. create, remove, store and mapScreenToObject have empty bodies.
 */
package obvatia.forms.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.UniqueORPack;
import obvatia.dto.ors.DTODepositORPackContents;
import obvatia.dto.ors.DTODepositORPacks;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.IScanListener;
import obvatia.scan.JIDCodeField;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSoundsProvider;
import obvatia.util.ExceptionHandler;
import obvatia.util.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Implements IScanListener so the ID code field can deliver scans to scanPerformed, and
 * ActionListener so the same object receives the reset timer's ticks.
 */
public class JDepositORPackDetails extends JABSPresentationObject implements IScanListener, ActionListener {

	private ABSResourceBundle res;
	private JLabel lblProduct;
	private JABSRedisplayField txtProduct;
	private JLabel lblSize;
	private JABSRedisplayField txtSize;
	private JLabel lblFinishingMethod;
	private JABSRedisplayField txtFinishingMethod;
	private JLabel lblProducedByBU;
	private JABSRedisplayField txtProducedByBU;
	private JLabel lblAvailableQty;
	private JABSRedisplayField txtAvailableQty;
	private JLabel lblOrderedQty;
	private JABSRedisplayField txtOrderedQty;
	private JLabel lblInTransitQty;
	private JABSRedisplayField txtInTransitQty;
	private JLabel lblDepositInQty;
	private JABSRedisplayField txtDepositInQty;
	private DepositORPackDetailsTable depositORPackDetailsTable;
	/**
	 * Set by load to the row object read from the parent table, and returned to the framework as
	 * the current object.
	 */
	private DTODepositORPacks selectedObject;
	private ABSGridBagPanel scanningPanel;
	private JABSFaddingLabel lblDirectSearchORPack;
	private JLabel lblIDCode;
	private JIDCodeField IDCodeField;
	/**
	 * True only while scanPerformed runs; actionPerformed checks it so a timer tick cannot clear
	 * the field during a scan.
	 */
	private boolean processing;
	/**
	 * Delay is scanMessageTime ms; actionPerformed stops it on its first tick, so each scan gets
	 * one delayed reset.
	 */
	private Timer timer;
	private int scanMessageTime;
	/**
	 * Background of the scanning panel captured in jbInit, restored by clearIDCode after the OK or
	 * error colour.
	 */
	private Color savColor;
	private DepositORPackContentsDialog dialog;

	@Override
	public PersistentObject load(long oID) throws Exception {
		// The row comes from the parent dialog's table, not from oID, so load depends on that
		// table's current selection.
		JABSTable table = ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel().getTable();
		IABSTableModel tableModel = (IABSTableModel) ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel().getTableModel();
		int viewRow = table.getSelectedRow();
		// No selected row gives null, so nothing is mapped to the screen.
		if (viewRow == -1)
			return null;
		// The view index is converted to a model index before lookup, since the model is addressed
		// by model rows.
		int modelRow = table.convertViewRowToModelRow(viewRow);
		selectedObject = (DTODepositORPacks) tableModel.getObjectAt(modelRow);
		return selectedObject;
	}

	@Override
   public void create() throws Exception {
   }

	@Override
   public void remove() throws Exception {
   }

	@Override
   public void store() throws Exception {
   }

	@Override
   protected void mapScreenToObject(PersistentObject po) {
   }

	@Override
   protected void mapObjectToScreen(PersistentObject po) {
		// A null or non-DTODepositORPacks object leaves every field as it was.
		if (po == null) {
			return;
		}
		DTODepositORPacks dto = null;
		if (po instanceof DTODepositORPacks) {
			dto = (DTODepositORPacks) po;
		}
		if (dto == null) {
			return;
		}
		// Each of these redisplay fields takes a code and a description.
		txtProduct.setText(dto.getProductCode(), dto.getProductDesc());
		txtSize.setText(dto.getSizeDefinitionCode(), dto.getSizeDefinitionDesc());
		txtFinishingMethod.setText(dto.getFinishingMethodCode(), dto.getFinishingMethodDesc());
		txtProducedByBU.setText(dto.getProdBuCode(), dto.getProdBuDesc());

		txtAvailableQty.setText(String.valueOf(dto.getAvailableQty()));
		txtOrderedQty.setText(String.valueOf(dto.getOrderedQty()));
		txtInTransitQty.setText(String.valueOf(dto.getTransferQty()));
		txtDepositInQty.setText(String.valueOf(dto.getDepositInQty()));
		// The details table is refreshed on every mapping, after the quantity fields are set.
		depositORPackDetailsTable.populate();
   }

	protected void initialize() {
		res = ABSResourceBundle.getBundle("DepositORPacks_Res");
		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct"));
		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		lblSize = new JLabel();
		lblSize.setText(res.getString("lblSize"));
		txtSize = new JABSRedisplayField();
		txtSize.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		lblFinishingMethod = new JLabel();
		lblFinishingMethod.setText(res.getString("lblFinishingMethod"));
		txtFinishingMethod = new JABSRedisplayField();
		txtFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		lblProducedByBU = new JLabel();
		lblProducedByBU.setText(res.getString("lblProducedByBU"));
		txtProducedByBU = new JABSRedisplayField();
		txtProducedByBU.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		lblAvailableQty = new JLabel();
		lblAvailableQty.setText(res.getString("lblAvailableQty"));
		txtAvailableQty = new JABSRedisplayField();
		txtAvailableQty.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtAvailableQty.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOrderedQty = new JLabel();
		lblOrderedQty.setText(res.getString("lblOrderedQty"));
		txtOrderedQty = new JABSRedisplayField();
		txtOrderedQty.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtOrderedQty.setHorizontalAlignment(SwingConstants.RIGHT);
		lblInTransitQty = new JLabel();
		lblInTransitQty.setText(res.getString("lblInTransitQty"));
		txtInTransitQty = new JABSRedisplayField();
		txtInTransitQty.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtInTransitQty.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDepositInQty = new JLabel();
		lblDepositInQty.setText(res.getString("lblDepositInQty"));
		txtDepositInQty = new JABSRedisplayField();
		txtDepositInQty.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtDepositInQty.setHorizontalAlignment(SwingConstants.RIGHT);

		depositORPackDetailsTable = new DepositORPackDetailsTable(this, res.getString("titleDepositORPackDetailsTable"));
		depositORPackDetailsTable.setPreferredSize(new Dimension(800, 400));

		lblDirectSearchORPack = new JABSFaddingLabel();
		lblDirectSearchORPack.setText(res.getString("lblDirectSearchORPack"));
		lblIDCode = new JLabel();
		lblIDCode.setText(res.getString("lblIDCode"));
		lblIDCode.setFont(new Font(null, Font.PLAIN, 25));
		// Stays null if the server call fails; the field is then not made editable and no com
		// ports are opened.
		ArrayList allUniqueIdConfigurations = null;
		try {
			allUniqueIdConfigurations = ProxyAppServer.getInstance().getConfigurationMgrHelper().getAllUniqueIdConfigurations(ABSSettings.getCurrentBusinessUnit().getID(), 6);
		} catch (ServerArchipelException sae) {
			ExceptionHandler.handle(sae);
		}
		IDCodeField = new JIDCodeField();
		IDCodeField.setUniqueIdConfigurations(allUniqueIdConfigurations);
		IDCodeField.addScanListener(this);
		// Scanning input is enabled only when the configurations were loaded.
		if(allUniqueIdConfigurations != null){
			// open the com ports
			IDCodeField.setEditable(true);
			try{
			    IDCodeField.openComPorts();
			}catch (Exception e){
				// A com port failure is only logged, so the form still opens.
				ExceptionHandler.handleWithLogOnly(e, "Error opening com ports");
			}
			IDCodeField.requestFocus();
		}
		try {
			scanMessageTime = ProxyAppServer.getInstance().getIntegerSettingValue("SCANMESSAGETIME");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Error");
			// Falls back to 800 ms when the SCANMESSAGETIME setting cannot be read.
			scanMessageTime = 800;
		}
		timer = new Timer(scanMessageTime, this);
	}

	@Override
	protected void jbInit() {
		// initialize has to run first, because it creates every component laid out below.
		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		int index = 1;
		gridBagPanel.addComponent(lblProduct, index, 1);
		gridBagPanel.addComponent(txtProduct, index, 2);
		gridBagPanel.addComponent(lblAvailableQty, index, 3);
		// The post-increment moves to the next grid row after each row's fourth column, so the
		// four rows use rows 1 to 4.
		gridBagPanel.addComponent(txtAvailableQty, index++, 4);
		
		gridBagPanel.addComponent(lblSize, index, 1);
		gridBagPanel.addComponent(txtSize, index, 2);
		gridBagPanel.addComponent(lblOrderedQty, index, 3);
		gridBagPanel.addComponent(txtOrderedQty, index++, 4);

		gridBagPanel.addComponent(lblFinishingMethod, index, 1);
		gridBagPanel.addComponent(txtFinishingMethod, index, 2);
		gridBagPanel.addComponent(lblInTransitQty, index, 3);
		gridBagPanel.addComponent(txtInTransitQty, index++, 4);

		gridBagPanel.addComponent(lblProducedByBU, index, 1);
		gridBagPanel.addComponent(txtProducedByBU, index, 2);
		gridBagPanel.addComponent(lblDepositInQty, index, 3);
		gridBagPanel.addComponent(txtDepositInQty, index++, 4);

		index = 1;
		scanningPanel = new ABSGridBagPanel();
		scanningPanel.addFilledComponent(lblDirectSearchORPack, index++, 1, 3, 1, GridBagConstraints.HORIZONTAL);
		scanningPanel.addComponent(lblIDCode, index, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 70, 30, 10));
		scanningPanel.addComponent(IDCodeField, index, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 30, 10));
		// Captured before any scan can recolour the panel.
		savColor = scanningPanel.getBackground();
		// Put the field panel in one north panel
		JPanel panelNorth = new JPanel(new BorderLayout());
		panelNorth.add(gridBagPanel, BorderLayout.WEST);
		// Now add the north panel to the form (we use a borderlayout for
		// this)
		setLayout(new BorderLayout());
		add(panelNorth, BorderLayout.NORTH);
		add(depositORPackDetailsTable, BorderLayout.CENTER);
		add(scanningPanel, BorderLayout.SOUTH);
	}

	@Override
	public void actionDestroy() {
		// Stopping the timer first keeps a late tick from calling clearIDCode after the ports are
		// closed.
		if(timer.isRunning()){
			timer.stop();
		}
		IDCodeField.closeComPorts();
		super.actionDestroy();
	}

	@Override
	public void scanPerformed(ScanEvent se) {
		try {
			// The field is locked while the scan is handled, and it is re-enabled by clearIDCode
			// either at once or after the timer.
			IDCodeField.setEditable(false);
			processing = true;
			boolean scanOk = se.isScanOk();
			if (scanOk) {
				try {
					// If the server finds no pack, the result is null and the scan is treated as
					// failed, with no message dialog, because the scanner itself reported success.
					UniqueORPack uorp = getORPackScan(se.getIDCode());
					if (uorp == null) {
						scanOk = false;
					} else {
						setSelectedRowIfExistsInTable(uorp);
						showDepositORPackContent(uorp);
					}
				} catch (Exception e) {
					// processException shows the error and returns true here, so the scan falls
					// through as failed.
					if (!processException(e, se)) {
						return;
					}
					scanOk = false;
				}
			}
			if (scanOk) {
				SoundPlayer.playSound(ABSSoundsProvider.getInstance().getGoodScanningSound(false), true);
				scanningPanel.setBackground(ABSScanSettings.COLOR_OK);
			} else {
				// On failure the field is cleared and unlocked at once, before the error sound and
				// colour.
				clearIDCode();
				SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound(), true);
				scanningPanel.setBackground(ABSScanSettings.COLOR_ERROR);
				// The scanner's own error message is shown only when the scanner reported a bad
				// read; lookup failures are reported by processException or not at all.
				if(! se.isScanOk()){
					JOptionPane.showConfirmDialog(this, se.getErrorMessage(), res.getString("msgError"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
				}
			}
			// The OK or error colour stays until the timer's tick calls clearIDCode.
			timer.start();

		} finally {
			processing = false;
			// If the method left before starting the timer, for example by an early return, the
			// field is reset here so it is not left locked.
			if(! timer.isRunning()){
				clearIDCode();
			}
		}
	}
	
	/**
	 * get The ORPack with the give ID Code
	 * 
	 * @param idCode
	 * @return
	 * @throws ServerArchipelException
	 * @throws ScanException
	 */
	private UniqueORPack getORPackScan(String idCode) throws ServerArchipelException, ScanException {
		// Lookup goes through the scan manager's deposit quick-scan call; it may return null or
		// throw ScanException.
		return ProxyAppServer.getInstance().getScanMgr().getUniqueORPackForDepositQuickScan(idCode);
	}

	/**
	 * Active the Scanned Row in the Table
	 * 
	 * @param uorp
	 */
	private void setSelectedRowIfExistsInTable(UniqueORPack uorp) {
		// A negative index means the pack is not in the details table, and the current selection
		// is then left unchanged.
		int newRow = depositORPackDetailsTable.getTableModel().getIndexOf(uorp.getID());
		if (newRow >= 0) {
			// Converted back to a view index, because the selection is set in view coordinates.
			newRow = depositORPackDetailsTable.getTable().convertModelRowToViewRow(newRow);
			depositORPackDetailsTable.getTable().setRowSelectionInterval(newRow, newRow);
		}
	}

	private void showDepositORPackContent(UniqueORPack uorp) {
		// The dialog gets only the identifiers it needs: primary ID, business unit, producing unit
		// and the stay number as text.
		DTODepositORPackContents dto = new DTODepositORPackContents();
		dto.setPrimaryID(uorp.getPrimaryID());
		dto.setBuID(uorp.getBusinessUnit().getID());
		dto.setProdBuID(uorp.getProducedByBU().getID());
		dto.setStayCode(String.valueOf(uorp.getStay().getStayNr()));
		// A new dialog is created for every successful scan, replacing the reference kept in the
		// field.
		dialog = new DepositORPackContentsDialog(getParentFrame(), dto);
		dialog.setVisible(true);
	}

	protected boolean processException(Throwable thr, ScanEvent se) {
		if (thr instanceof NoDataFoundException) {
			JOptionPane.showConfirmDialog(this, thr.getMessage(), res.getString("msgError"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		} else if (thr instanceof ScanException) {
			// ScanException falls back to toString() when it has no message, so the dialog is
			// never blank for this type.
			JOptionPane.showConfirmDialog(this, thr.getMessage() != null ? thr.getMessage() : thr.toString(), res.getString("msgError"),
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		} else {
			JOptionPane.showConfirmDialog(this, thr.getMessage(), res.getString("msgError"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		}
		// Every exception is logged after the user has seen the message.
		ExceptionHandler.handleWithLogOnly(thr, null);

		return true;
	}

	protected void clearIDCode() {
		// Unlocks and empties the field, restores the saved background and returns focus, ready
		// for the next scan.
		IDCodeField.setEditable(true);
		IDCodeField.setText("");
		scanningPanel.setBackground(savColor);
		IDCodeField.requestFocus();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == timer) {
			// Swing timers repeat by default, so it is stopped on its first tick.
			if (timer.isRunning()) {
				timer.stop();
			}
			// During a scan the reset is skipped; the finally block in scanPerformed then clears
			// the field because the timer is no longer running.
			if (!processing) {
				clearIDCode();
			}
		}
	}
}
