/*
 * Shows the header of a packing note for outscan in a multi-read scan screen. When the screen type
 * is 22 it also shows a large container field, plus a bundle count if the STACKLABEL module is
 * present. The constructor first asks the app server whether the current plant has that module,
 * then builds the grid, reads the packing note from MultiReadFixedParametersManager under the key
 * "packingNote" and fills the header from it. refreshContainer is called separately: it queries
 * the current batch's outscan pool, colours the container field and sets the flag that
 * isMultipleContainers reports.
 */
package obvatia.scan.multiread.view.contentdetailspanels;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.customer.JABSRedisplayCustomer;
import obvatia.forms.scan.PackingNotesInBulkForMultiReadScanContainer;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.scan.multiread.MultiReadScanBatchManager;
import obvatia.scan.multiread.view.events.ContentDetailsPanelEvent;
import obvatia.scan.multiread.view.listeners.ContentDetailsPanelListener;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Panel;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

	/**
	 * Panel for outscan from delivery note
	 */
public class OutscanFromDeliveryNoteContentDetailsPanel extends ABSGridBagPanel implements ContentDetailsPanel{

	/**
	 * Bundle holding every label and message text; fillHeaderInfo reloads it if it is ever null.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");
	
	private JLabel lblPackingNoteNo;
	private JABSRedisplayField txtPackingNoteNo;
	
	private JLabel lblDeliveryDate;
	private JABSRedisplayDate txtDeliveryDate;
	
	private JLabel lblRoute;
	private JABSRedisplayField txtRoute;
	
	private JLabel lblCustomer;
	private JABSRedisplayCustomer txtCustomer;
	
	private JLabel lblDepartment;
	private JABSRedisplayField txtDepartment;
	private JLabel lblConsPoint;
	private JABSRedisplayField txtConsPoint;
	
	/**
	 * Large bold container display; like lblContainer it is created only when screenType is 22 and
	 * stays null otherwise.
	 */
	private JABSRedisplayField txtContainer;
	
	/**
	 * Note whose header is shown, taken from the shared fixed parameters by setPackingNote; when
	 * it is null the header fields stay empty.
	 */
	private PackingNote packingNote;
	private int screenType;
	private JLabel lblContainer;

	/**
	 * Set by refreshContainer: true only when the server reports more than one container in the
	 * outscan pool.
	 */
	private boolean multipleContainers;
	
	private JLabel lblNoContainerBundles;
	/**
	 * Bundle count field, created only for screen type 22 when hasSTACKLABEL is true; the other
	 * methods check it for null before using it.
	 */
	private JABSRedisplayField txtNoContainerBundles;

	/**
	 * Set by loadModules before the components are built; it decides whether the bundle-count
	 * label, field and panel exist.
	 */
	boolean hasSTACKLABEL;
	
	public OutscanFromDeliveryNoteContentDetailsPanel(int screenType) {
		super();
		this.screenType = screenType;
		// Must run before initializeComponents, because the layout reads hasSTACKLABEL to decide
		// whether to create the bundle-count widgets.
		loadModules();
		initializeComponents();
	}

	private void initializeComponents() {


		lblPackingNoteNo = new JLabel(res.getString("lblPackingNoteNo"));
		txtPackingNoteNo = new JABSRedisplayField();
		txtPackingNoteNo.setPreferredSize(SHORT_FIELD);

		lblDeliveryDate = new JLabel(res.getString("lblDeliveryDate"));
		txtDeliveryDate = new JABSRedisplayDate();
		txtDeliveryDate.setPreferredSize(MEDIUM_FIELD);
		
		lblRoute = new JLabel(res.getString("lblRoute"));
		txtRoute = new JABSRedisplayField();
		txtRoute.setPreferredSize(SHORT_FIELD);
		
		lblCustomer = new JLabel(res.getString("lblCustomer"));
		txtCustomer = new JABSRedisplayCustomer();		

		lblDepartment = new JLabel(res.getString("lblDepartment"));
		txtDepartment = new JABSRedisplayField();
		
		lblConsPoint = new JLabel(res.getString("lblConsPoint"));
		txtConsPoint = new JABSRedisplayField();
		
		//Container
		if (screenType == 22) {
			lblContainer = new JLabel(res.getString("lblContainer"));
			lblContainer.setPreferredSize(LONG_2_FIELD);
			txtContainer = new JABSRedisplayField();
			txtContainer.setPreferredSize(LONG_2_FIELD);
			txtContainer.setHorizontalAlignment(SwingConstants.CENTER);
			txtContainer.setFont(new Font("Arial", Font.BOLD, 22));
			txtContainer.setName("txtContainer");
			lblContainer.setLabelFor(txtContainer);

			if(hasSTACKLABEL) {
				lblNoContainerBundles = new JLabel(res.getString("lblNoContainerBundles"));
				lblNoContainerBundles.setName("lblNoContainerBundles");
				txtNoContainerBundles = new JABSRedisplayField();
				txtNoContainerBundles.setName("txtNoContainerBundles");
				txtNoContainerBundles.setPreferredSize(SHORT_FIELD);
				txtNoContainerBundles.setFont(new Font("Arial", Font.BOLD, 18));
				lblNoContainerBundles.setLabelFor(txtNoContainerBundles);
			}
			// Starts the container area blank, with an empty label and text, the panel background
			// and no border, until refreshContainer fills it.
			clearContainer();
		}

		// Grid positions are given as row then column; row 1 carries the note number, delivery
		// date, route and, in column 7, the container label.
		addComponent(lblPackingNoteNo,1,1);
		addComponent(txtPackingNoteNo,1,2);
		
		addComponent(lblDeliveryDate,1,3);
		addComponent(txtDeliveryDate,1,4);
		
		addComponent(lblRoute,1,5);
		addFilledComponent(txtRoute,1,6,1,1, GridBagConstraints.HORIZONTAL);
		if (screenType == 22) {
			addComponent(lblContainer,1,7);
		}
		
		//2nd row
		addComponent(lblCustomer,2,1);
		addFilledComponent(txtCustomer,2,2,5,1, GridBagConstraints.HORIZONTAL);
		if (screenType == 22) {
			// The container text fills 2 by 2 cells from row 2, column 7, so it sits beside the
			// customer and department rows.
			addFilledComponent(txtContainer,2,7,2,2, GridBagConstraints.BOTH);
		}
		
		//3rd row
		addComponent(lblDepartment,3,1);
		addFilledComponent(txtDepartment,3,2,5,1, GridBagConstraints.HORIZONTAL);
		
		//4th row
		addComponent(lblConsPoint,4,1);
		addFilledComponent(txtConsPoint,4,2,5,1, GridBagConstraints.HORIZONTAL);
		
		// bundled nos
		if (screenType == 22 && hasSTACKLABEL) {
			Panel bundlePanel = new Panel();
			bundlePanel.setLayout(new FlowLayout());
			bundlePanel.add(lblNoContainerBundles);
			bundlePanel.add(txtNoContainerBundles);
			addFilledComponent(bundlePanel, 4, 7, 1, 1, GridBagConstraints.HORIZONTAL);
		}
		
		// The note has to be loaded first, because fillHeaderInfo reads only the packingNote
		// field.
		setPackingNote();
		fillHeaderInfo();
	
	}

	/**
	 * Resets the container area to an empty, borderless field with the panel background; it uses
	 * lblContainer and txtContainer, which exist only when screenType is 22.
	 */
	public void clearContainer(){
		lblContainer.setText("");
		txtContainer.setText("");
		txtContainer.setBackground(getBackground());
		txtContainer.setBorder(null);
		if(txtNoContainerBundles != null) {
			txtNoContainerBundles.setText("");
		}
	}
	
	/**
	 * Reads the current batch from MultiReadScanBatchManager and returns at once if there is none;
	 * otherwise it asks the scan manager how many containers are in that batch's outscan pool. A
	 * count of 1 shows the container name on green together with the scanned bundle count. More
	 * than 1 shows the localized "multiple" text in angle brackets on red and clears the count.
	 * Any other count shows the "not scanned" text on red with the bundle count. For example, a
	 * count of 3 gives "<" + multiple + ">" and sets multipleContainers to true.
	 */
	public void refreshContainer() throws ServerArchipelException {

		MultiReadScanBatch batch = MultiReadScanBatchManager.getInstance().get();
		if (batch == null)
			return;

		// The DTO's name is shown as the container only when its number is 1.
		DTONumber noOfContainersDTO = ProxyAppServer.getInstance().getScanMgr().getNoOfContainersScannedInOutscanPool(batch.getID());
		
		if (noOfContainersDTO.getNumber() == 1) {
			txtContainer.setText(noOfContainersDTO.getName());
			txtContainer.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
			multipleContainers = false;
			if(txtNoContainerBundles != null) {
				txtNoContainerBundles.setText(String.valueOf(ProxyAppServer.getInstance().getScanMgr().getNoScannedBundles(batch.getID())));
			}
		} else if (noOfContainersDTO.getNumber() > 1) {
			txtContainer.setText("<" + res.getString("multiple") + ">");
			txtContainer.setBackground(ABSStyleProperties.NEW_RED_COLOR);
			multipleContainers = true;
			if(txtNoContainerBundles != null) {
				txtNoContainerBundles.setText("");
			}
		} else { // 0
			txtContainer.setText(res.getString("containerNotScanned"));
			txtContainer.setBackground(ABSStyleProperties.NEW_RED_COLOR);						
			multipleContainers = false;
			if(txtNoContainerBundles != null) {
				txtNoContainerBundles.setText(String.valueOf(ProxyAppServer.getInstance().getScanMgr().getNoScannedBundles(batch.getID())));
			}
		}
						
		
		// White text is used for all three cases on the green or red background; the label text is
		// set again here because clearContainer blanks it.
		txtContainer.setForeground(Color.WHITE);
		lblContainer.setText(res.getString("lblContainer"));
		lblContainer.setVisible(true);

	}
	
	/**
	 * Copies the note number, delivery date, route number and customer into their fields, each
	 * only when the note and that part are non-null. How the department and distribution point are
	 * shown depends on the note's origin value.
	 */
	public void fillHeaderInfo() {
		if(res == null)
			res = ABSResourceBundle.getBundle("MultiReadScan_Res");
		
		if(packingNote != null)
			txtPackingNoteNo.setText(String.valueOf(packingNote.getNoteNumber()));
		
		if(packingNote != null && packingNote.getDeliveryDate() != null)
			txtDeliveryDate.setDate(packingNote.getDeliveryDate());
		
		if(packingNote != null && packingNote.getRoute() != null)
			txtRoute.setText(String.valueOf(packingNote.getRoute().getRouteNumber()));
		
		if(packingNote != null && packingNote.getCustomer() != null)
			txtCustomer.setCustomer(packingNote.getCustomer());
		
		// For origin 14 with both department and distribution point set, the packing notes in the
		// bulk container list decide the display: any note whose ID for a part differs turns that
		// field into the "mixed" text. For example, with three notes in the list of which one has
		// another department ID, mixedDepartment becomes 1 and the department shows the mixed
		// text. The distribution point still shows its number and description if all its IDs
		// match.
		if (packingNote != null && packingNote.getOrigin() == 14 && packingNote.getDepartment() != null && packingNote.getDistributionPoint() != null) {
			int mixedDepartment = 0;
			int mixedDistributionPoint = 0;		
			List<PackingNote> packingNotes = PackingNotesInBulkForMultiReadScanContainer.getInstance().getAllPackingNotes();
			for (PackingNote pn : packingNotes) {
				// A packing note in the bulk list without a department or distribution point counts
				// as different for that field.
				if (pn.getDepartment() == null || pn.getDepartment().getID() != packingNote.getDepartment().getID())
					mixedDepartment++;
				if (pn.getDistributionPoint() == null || pn.getDistributionPoint().getID() != packingNote.getDistributionPoint().getID()) 
					mixedDistributionPoint++;
			}
			if (mixedDepartment > 0)
				txtDepartment.setText(res.getString("txtMixed"));
			else
				txtDepartment.setText(String.valueOf(packingNote.getDepartment().getNumber()), String.valueOf(packingNote.getDepartment().getDescription()));

			if (mixedDistributionPoint > 0)
				txtConsPoint.setText(res.getString("txtMixed"));
			else
				txtConsPoint.setText(String.valueOf(packingNote.getDistributionPoint().getDistributionPointNumber()),String.valueOf(packingNote.getDistributionPoint().getDescription()));
			
		}
		else if(packingNote != null) { // otherwise
			// Other origins, or origin 14 with either part missing, show each part as number and
			// description when present, without looking at the bulk list.
			if(packingNote.getDepartment() != null)
				txtDepartment.setText(String.valueOf(packingNote.getDepartment().getNumber()), String.valueOf(packingNote.getDepartment().getDescription()));
			if(packingNote.getDistributionPoint() != null)
				txtConsPoint.setText(String.valueOf(packingNote.getDistributionPoint().getDistributionPointNumber()),String.valueOf(packingNote.getDistributionPoint().getDescription()));
		}
		
	}
	
	public void setPackingNote() {
		// The cast throws ClassCastException if something other than a PackingNote is stored under
		// this key.
		this.packingNote = (PackingNote)MultiReadFixedParametersManager.getInstance().getParams().get("packingNote");// delivery note
	}
	/**
	 * return the packingNote
	 */
	public PackingNote getPackingNote() {
		return packingNote;
	}



	@Override
	public void addContentDetailPanelListener(
			ContentDetailsPanelListener listener) {
		
	}

	@Override
	public void removeContentDetailPanelListener(
			ContentDetailsPanelListener listener) {
		
	}

	@Override
	public void notifyContentDetailPanelListeners(ContentDetailsPanelEvent event) {
		
	}

	/**
	 * Reflects the last refreshContainer call and is false before any refresh.
	 */
	public boolean isMultipleContainers() {
		return multipleContainers;
	}
	

	/**
	 * Load modules.
	 */
	protected void loadModules() {
		// Defaults to false, so any exception from the module lookup is reported through
		// ExceptionHandler and leaves the bundle-count widgets out.
		hasSTACKLABEL = false;
		try {
			hasSTACKLABEL = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "STACKLABEL");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}
}
