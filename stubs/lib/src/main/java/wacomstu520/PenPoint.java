/*
 * Stand-in for a pen point of the STU-520 SDK (see WacomSTU520): the members PenPoint_DinamicLoad
 * reads.
 */
package wacomstu520;

public class PenPoint {

	private final int x;
	private final int y;
	private final int pressure;
	private final int time;
	private final boolean segmentStart;

	PenPoint(int x, int y, int pressure, int time, boolean segmentStart) {
		this.x = x;
		this.y = y;
		this.pressure = pressure;
		this.time = time;
		this.segmentStart = segmentStart;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getPressure() {
		return pressure;
	}

	public int getTablet_capture_time_ms() {
		return time;
	}

	public boolean isSegment_start() {
		return segmentStart;
	}
}
