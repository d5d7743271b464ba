/*
 * Pairs an instrument curve number with its name; toString builds the list label, so curve 21
 * named "Custom" shows as "21 - Custom".
 */
package telravex;

public class CurveEntry {
	final TelraVexUI tcsc;

	public int curveNumber;
	public String curveName;

	public CurveEntry(TelraVexUI ui, int curveNumber, String curveName) {
		tcsc = ui;
		this.curveNumber = curveNumber;
		this.curveName = curveName;
	}

	@Override
	public String toString() {
		return Integer.toString(curveNumber) + " - " + curveName;
	}
}
