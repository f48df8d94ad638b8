/*
 * A button labelled "Show Emblems" that opens a ShowEmblemsDialog over the template lines it was
 * last given. Owners pass the lines through setEmblemTemplateLines, which enables the button only
 * for a non-empty list.
 */
package obvatia.forms.scan;

import obvatia.swing.JABSPresentationObject;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;

/**
 * Button that opens a dialog showing the emblem template lines.
 */
public class JShowEmblemsButton extends JButton {

	private ArrayList allEmblemTemplateLines = null;
	protected JABSPresentationObject presentationObject;
	private Component parent;

	public JShowEmblemsButton(JABSPresentationObject presentationObject) {
		super();
		setText("Show Emblems");
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openDialog();
			}
		});
		this.presentationObject = presentationObject;
	}

	public JShowEmblemsButton(Component parent) {
		super();
		setText("Show Emblems");
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openDialog();
			}
		});
		this.parent = parent;
	}

	private void openDialog() {
		// Until lines are set, a click does nothing.
		if (allEmblemTemplateLines == null) {
			return;
		}
		// A presentation object takes precedence and supplies its parent frame. A plain parent
		// works only if it is a Dialog; otherwise a click does nothing.
		if (presentationObject != null) {
			new ShowEmblemsDialog(presentationObject.getParentFrame(), allEmblemTemplateLines);
		} else if (parent instanceof Dialog) {
			new ShowEmblemsDialog((Dialog) parent, allEmblemTemplateLines);
		}
	}

	public void setEmblemTemplateLines(ArrayList allEmblemTemplateLines) {
		this.allEmblemTemplateLines = allEmblemTemplateLines;
		if (allEmblemTemplateLines == null || allEmblemTemplateLines.size() == 0) {
			setEnabled(false);
		} else {
			setEnabled(true);
		}
	}
}
