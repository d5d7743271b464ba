/*
 * Adapter that lets a Swing component's action events reach the UI's IP-field handler; it holds
 * only the UI reference it is given.
 */
package telravex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes every action event to onIpFieldAction.
 */
class IpFieldActionListener implements ActionListener {
	final TelraVexUI tcsc;

	IpFieldActionListener(TelraVexUI tcsc) {
		this.tcsc = tcsc;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		tcsc.onIpFieldAction(ae);
	}
}
