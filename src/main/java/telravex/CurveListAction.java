package telravex;

import java.awt.event.ActionEvent;
import java.util.ListIterator;

import javax.swing.AbstractAction;

class CurveListAction extends AbstractAction {
	final TelraVexUI tcsc;

	CurveListAction(TelraVexUI tcsc) {
		this.tcsc = tcsc;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Runs on every timer tick and does nothing until the reader has finished.
		if (tcsc.busy) {
			return;
		}
		// A null list here means reading failed or was cancelled, so the controls come back and
		// polling stops.
		if (tcsc.pendingList == null) {
			tcsc.setControlsEnabled(true);
			tcsc.operationTimer.stop();
			return;
		}

		tcsc.curveCombo.removeAllItems();
		ListIterator listIterator = tcsc.pendingList.listIterator();
		boolean readOperation;

		// curves below 21 are only offered for reading, and only if not reserved
		readOperation = tcsc.operationTimer.getActionCommand().contains("Read");
		while (listIterator.hasNext()) {
			CurveEntry curveEntry = (CurveEntry) listIterator.next();
			if (curveEntry.curveNumber < 21) {
				if (readOperation) {
					if (!curveEntry.curveName.contains("Reserved")) {
						tcsc.curveCombo.addItem(curveEntry);
					}
				}
			} else {
				tcsc.curveCombo.addItem(curveEntry);
			}
		}
		tcsc.curveCombo.setSelectedIndex(0);

		tcsc.selectDialog.setLocationRelativeTo(null);
		tcsc.selectDialog.setVisible(true);
		tcsc.operationTimer.stop();
	}
}
