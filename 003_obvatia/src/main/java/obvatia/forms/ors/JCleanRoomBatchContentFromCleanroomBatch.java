package obvatia.forms.ors;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.dto.DTODouble;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * What a cleanroom batch holds for one delivery (customer distribution point): the delivery in
 * the header, the pieces and weight of the whole batch, and a grid that the subclass chooses.
 */
public abstract class JCleanRoomBatchContentFromCleanroomBatch extends JABSPresentationObjectGeneric<CleanroomBatchCustomer> {

	private static final long serialVersionUID = 1L;

	protected ABSResourceBundle res;
	protected JABSRedisplayField txtDistributionPoint;
	private JABSRedisplayField txtPieces;
	private JABSRedisplayField txtWeight;
	protected JABSTablePanel contentTable;

	/** @return the grid of the content, built once */
	protected abstract JABSTablePanel createContentTable();

	/** Shows the pieces and weight of the batch as the server counts them now. */
	public void refreshPiecesAndWeight() {
		CleanroomBatchCustomer item = getObject();
		if (item == null || item.getCleanroomBatch() == null) {
			return;
		}
		try {
			CleanroomBatch batch = item.getCleanroomBatch();
			DTODouble piecesAndWeight = ProxyAppServer.getInstance().getOrsMgr().getPiecesAndWeight(batch.getID(),
					batch.getMachineCompartment() != null ? batch.getMachineCompartment().getID() : -1);
			txtPieces.setText(String.valueOf(piecesAndWeight.getNumber()));
			txtWeight.setText(String.valueOf(piecesAndWeight.getNumber2()));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	@Override
	protected void mapObjectToScreen(CleanroomBatchCustomer item) {
		txtDistributionPoint.setText(item != null && item.getDistributionPoint() != null
				? item.getDistributionPoint().getDescription() : "");
		contentTable.populate();
		refreshPiecesAndWeight();
	}

	@Override
	protected void jbInit() {
		res = ABSResourceBundle.getBundle("CleanroomBatch_Res");
		txtDistributionPoint = new JABSRedisplayField();
		txtDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtPieces = new JABSRedisplayField();
		txtPieces.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtWeight = new JABSRedisplayField();
		txtWeight.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		contentTable = createContentTable();
		contentTable.setParentPresentationObject(this);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		int line = 1;
		panel.addComponent(new JLabel(res.getString("lblDistributionPoint")), line, 1);
		panel.addComponent(txtDistributionPoint, line++, 2);
		line = addHeaderFields(panel, line);
		panel.addComponent(new JLabel(res.getString("lblPieces")), line, 1);
		panel.addComponent(txtPieces, line++, 2);
		panel.addComponent(new JLabel(res.getString("lblWeight")), line, 1);
		panel.addComponent(txtWeight, line++, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
		add(contentTable, BorderLayout.CENTER);
	}

	/** Hook: further header rows of a subclass from the line given; @return the next line */
	protected int addHeaderFields(ABSGridBagPanel panel, int line) {
		return line;
	}
}
