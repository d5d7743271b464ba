/*
 * Background task that, when no list is pending, queries curve headers 1 to 59 with CRVHDR? and
 * builds entries while a progress monitor shows the count, then publishes the list; busy is
 * cleared on every exit.
 */
package telravex;

import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

class CurveListReader implements Runnable {
	final TelraVexUI tcsc;

	CurveListReader(TelraVexUI tcsc) {
		this.tcsc = tcsc;
	}

	@Override
	public void run() {
		if (tcsc.pendingList == null) {
			LinkedList<CurveEntry> tempList = new LinkedList();
			int i = 1;
			ProgressMonitor progressMonitor = new ProgressMonitor(null, "Reading Curve Names from Instrument", null, 0, 58);
			progressMonitor.setMillisToPopup(0);
			try {
				while (i <= 59) {
					String curveName;
					String[] header = tcsc.connection.query("CRVHDR? " + Integer.toString(i)).split(",");

					curveName = header[0];
					// The name is the first comma-separated reply field with trailing whitespace
					// removed, so "Curve A   ,x" gives "Curve A".
					curveName = curveName.replaceAll("\\s+$", "");
					CurveEntry curveEntry = new CurveEntry(tcsc, i, curveName);
					progressMonitor.setProgress(i);
					tempList.add(curveEntry);
					if (progressMonitor.isCanceled()) {
						// Cancelling publishes a null list, which the list action treats as a
						// failed read.
						tcsc.setPendingList(null);
						tcsc.busy = false;
						return;
					}
					i++;
				}
				tcsc.setPendingList(tempList);
			} catch (Exception e) {
				tcsc.selectDialog.setVisible(false);
				JOptionPane.showMessageDialog(null, "Could not read curves from instrument.", "I/O Error", JOptionPane.ERROR_MESSAGE);
				tcsc.setPendingList(null);
				e.printStackTrace();
			}
			progressMonitor.close();
		}
		tcsc.busy = false;
	}
}
