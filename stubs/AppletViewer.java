/*
 * Stand-in for the browser that hosts ComPort: a Frame holding the applet, with an AppletStub whose
 * document base and code base are the URL given. It is not a browser: there is no applet context
 * and no parameters. Start: java AppletViewer <url>
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;

public class AppletViewer {

	/** Opens a frame with a started ComPort whose document base is url, and returns the applet. */
	public static ComPort open(String url) throws MalformedURLException {
		URL base = new URL(url);
		ComPort applet = new ComPort();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			public String getParameter(String name) { return null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		Frame frame = new Frame("ComPort");
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				applet.stop();
				applet.destroy();
				frame.dispose();
				System.exit(0);
			}
		});
		// init reads getSize and getLocale, so the applet is sized and in the frame before it.
		applet.setPreferredSize(new Dimension(400, 200));
		applet.setSize(400, 200);
		frame.add(applet);
		applet.init();
		frame.pack();
		frame.setVisible(true);
		applet.start();
		return applet;
	}

	public static void main(String[] args) throws MalformedURLException {
		open(args[0]);
	}
}
