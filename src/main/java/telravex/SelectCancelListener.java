/*
 * Passes every action event it receives to the UI's onSelectCancel handler.
 */
package telravex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectCancelListener implements ActionListener {
	final TelraVexUI tcsc;

	SelectCancelListener(TelraVexUI tcsc) {
		this.tcsc = tcsc;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		tcsc.onSelectCancel(ae);
	}
}
