/*
 * Launcher for the stand-in webcam (standin.media.protocol.webcam.DataSource): registers it with
 * the real JMF and then starts the program as gui.applet.FrontEnd.main does.
 */
package standin;

import gui.applet.FrontEnd;

import java.util.Vector;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.MediaLocator;
import javax.media.PackageManager;
import javax.media.format.YUVFormat;

import standin.media.protocol.webcam.DataSource;

public class CameraLauncher {

	public static final String LOCATOR = "webcam://0";

	/**
	 * Lets JMF find the stand-in: its package prefix goes on the protocol prefix list and the
	 * device on the capture device list. The device is listed with a YUV format too, which is what
	 * JMFCamera asks for; what it streams is DataSource.FORMAT.
	 */
	@SuppressWarnings("unchecked")
	public static void register() {
		Vector<String> prefixes = PackageManager.getProtocolPrefixList();
		if (!prefixes.contains("standin")) {
			prefixes.add("standin");
			PackageManager.setProtocolPrefixList(prefixes);
		}
		if (CaptureDeviceManager.getDevice(DataSource.NAME) == null)
			CaptureDeviceManager.addDevice(new CaptureDeviceInfo(DataSource.NAME, new MediaLocator(LOCATOR),
					new Format[] { DataSource.FORMAT, new YUVFormat(YUVFormat.YUV_420) }));
	}

	public static void main(String[] args) {
		register();
		FrontEnd.main(args);
	}
}
