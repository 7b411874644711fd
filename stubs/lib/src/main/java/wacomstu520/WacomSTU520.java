/*
 * Stand-in for the SDK of the STU-520 signature pad, loaded by name in WacomSTU520_DinamicLoad:
 * only the calls made there. The pad is the file named in the system property "wacomstu520.pad":
 * it is connected while that file exists, and the file holds the pad's "uid=<UID>" and the pen
 * points the user draws, one "x,y[,pressure]" per line (screen pixels, 800x480), an empty line
 * lifting the pen. The file is read again on every call. Points are captured only while a screen
 * is shown (set_panel); those inside its sign area (the component with the client property
 * SIGNATURE_PANEL) are the signature. The pen is sampled every 5 ms.
 */
package wacomstu520;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class WacomSTU520 {

	private boolean connected = false;
	private JPanel panel = null;

	public void init() {
	}

	private static File pad() {
		return new File(System.getProperty("wacomstu520.pad", ""));
	}

	private static List lines() {
		try {
			return Files.readAllLines(pad().toPath());
		} catch (Exception e) {
			return new ArrayList();
		}
	}

	public boolean connect() {
		connected = pad().isFile();
		return connected;
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected && pad().isFile();
	}

	public void clear_screen() {
		panel = null;
	}

	public void set_panel(JPanel panel) {
		this.panel = panel;
	}

	/** Every point drawn on the screen shown, with the stroke starts and the sampling time. */
	private ArrayList captured() {
		ArrayList points = new ArrayList();
		if (panel == null)
			return points;
		List lines = lines();
		boolean start = true;
		for (int i = 0; i < lines.size(); i++) {
			String line = ((String) lines.get(i)).trim();
			if (line.length() == 0) {
				start = true;
			} else if (!line.startsWith("uid=")) {
				String[] values = line.split(",");
				points.add(new PenPoint(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
						values.length > 2 ? Integer.parseInt(values[2].trim()) : 512, 5 * points.size(), start));
				start = false;
			}
		}
		return points;
	}

	public ArrayList getSignature_data() {
		Rectangle area = null;
		Component[] components = panel == null ? new Component[0] : panel.getComponents();
		for (int i = 0; i < components.length; i++)
			if (components[i] instanceof JComponent && Boolean.TRUE.equals(((JComponent) components[i]).getClientProperty("SIGNATURE_PANEL")))
				area = components[i].getBounds();
		ArrayList all = captured();
		ArrayList signature = new ArrayList();
		boolean start = false;
		for (int i = 0; i < all.size(); i++) {
			PenPoint point = (PenPoint) all.get(i);
			start = start || point.isSegment_start();
			if (area == null || area.contains(point.getX(), point.getY())) {
				signature.add(new PenPoint(point.getX(), point.getY(), point.getPressure(), point.getTablet_capture_time_ms(), start));
				start = false;
			}
		}
		return signature;
	}

	public int getNumberOxPixelsCapturedOnThisScreen() {
		return captured().size();
	}

	public String getUID() {
		List lines = lines();
		for (int i = 0; i < lines.size(); i++)
			if (((String) lines.get(i)).trim().startsWith("uid="))
				return ((String) lines.get(i)).trim().substring(4);
		return "";
	}
}
