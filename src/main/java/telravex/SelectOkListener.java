/*
 * Passes every action event it receives to the UI's onSelectOk handler.
 */
package telravex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectOkListener implements ActionListener {
	final TelraVexUI tcsc;

	SelectOkListener(TelraVexUI tcsc) {
		this.tcsc = tcsc;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		tcsc.onSelectOk(ae);
	}
}
