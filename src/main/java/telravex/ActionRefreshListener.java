package telravex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes every action event to onHelp, not to any refresh handler.
 */
class ActionRefreshListener implements ActionListener {
	final TelraVexUI tcsc;

	ActionRefreshListener(TelraVexUI tcsc) {
		this.tcsc = tcsc;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		tcsc.onHelp(ae);
	}
}
