/*
 * Timer action that waits until the chart container has been laid out, then builds the chart, adds
 * its panel inset by the margin on each side, and stops the poll timer.
 */
package telravex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.jfree.chart.ChartPanel;

class ChartRefreshAction extends AbstractAction {
	final TelraVexUI tcsc;

	ChartRefreshAction(TelraVexUI tcsc) {
		this.tcsc = tcsc;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// A zero width means the container is not sized yet; returning keeps the timer running, so
		// a later tick retries.
		if (tcsc.chartContainer.getWidth() == 0) {
			return; // wait for container
		}

		tcsc.prepareChart();
		tcsc.chartPanel = new ChartPanel(tcsc.chart);
		tcsc.chartContainer.add(tcsc.chartPanel);
		tcsc.chartPanel.setBounds(tcsc.chartMargin, tcsc.chartMargin,
				tcsc.chartContainer.getWidth() - tcsc.chartMargin * 2,
				tcsc.chartContainer.getHeight() - tcsc.chartMargin * 2);
		tcsc.pollTimer.stop();
	}
}
