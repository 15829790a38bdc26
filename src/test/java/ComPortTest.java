/*
 * Tests the ComPort applet end to end against a local CPM agent over HTTP on loopback. Each test
 * opens the applet in a frame, waits for its first read of the agent to finish, then drives its
 * controls with events on the event thread and checks what the form shows. The agent starts with
 * COM1 stored and the list COM1 to COM4. After each test, the agent is stopped and every frame is
 * disposed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.awt.Checkbox;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import org.junit.After;
import org.junit.Test;

public class ComPortTest {

	/**
	 * Set only by openOnAgent, so it stays null in tests that run without an agent.
	 */
	private HttpServer agent;

	@After
	public void close() {
		if (agent != null)
			agent.stop(0);
		// Disposes every frame, including those AppletViewer opened, so windows do not pile up
		// across tests.
		for (Frame frame : Frame.getFrames())
			frame.dispose();
	}

	/** Opens the viewer on the url and waits until the applet's first read in run has ended. */
	private ComPort open(String url) throws Exception {
		ComPort applet = AppletViewer.open(url);
		// The private poll thread is read by reflection; the join is bounded at ten seconds, so a
		// hung read cannot block the test forever.
		Field poll = ComPort.class.getDeclaredField("poll");
		poll.setAccessible(true);
		((Thread) poll.get(applet)).join(10000);
		return applet;
	}

	private ComPort openOnAgent(boolean readOnly) throws Exception {
		// Port 0 lets the server pick a free port, which the URL then reads back from the server's
		// address.
		agent = CpmAgent.start(0, readOnly);
		return open("http://localhost:" + agent.getAddress().getPort() + "/");
	}

	/** Checks a radio and delivers its item event on the event thread, as a click does. */
	private void click(Checkbox radio) throws Exception {
		EventQueue.invokeAndWait(() -> {
			// setState alone fires no item listener, so the event is dispatched by hand.
			radio.setState(true);
			radio.dispatchEvent(new ItemEvent(radio, ItemEvent.ITEM_STATE_CHANGED, radio, ItemEvent.SELECTED));
		});
	}

	private void save(ComPort applet) throws Exception {
		EventQueue.invokeAndWait(() -> applet.buttonSave.dispatchEvent(
				new ActionEvent(applet.buttonSave, ActionEvent.ACTION_PERFORMED, "")));
	}

	@Test
	public void startReadsTheAgentAndShowsTheForm() throws Exception {
		ComPort applet = openOnAgent(false);
		assertNotNull(applet.rBundle);
		// The agent lists COM1 to COM4, so there are four items with COM4 at index 3. Its value
		// COM1 is on that list, so it answers STANDARD.
		assertEquals(4, applet.listStandard.getItemCount());
		assertEquals("COM4", applet.listStandard.getItem(3));
		assertEquals("COM1", applet.listStandard.getSelectedItem());
		assertTrue(applet.radioStandard.getState());
		assertTrue(applet.buttonSave.isVisible());
		assertTrue(applet.buttonSave.isEnabled());
	}

	@Test
	public void withNoAgentTheControlsStayHidden() throws Exception {
		int port;
		// The socket is closed before the applet connects, so nothing should listen on that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		ComPort applet = open("http://localhost:" + port + "/");
		assertFalse(applet.buttonSave.isVisible());
		assertFalse(applet.listStandard.isVisible());
	}

	@Test
	public void customTakesTheListChoiceAndStandardEmptiesTheField() throws Exception {
		ComPort applet = openOnAgent(false);
		click(applet.radioCustom);
		assertEquals("COM1", applet.textFieldCustom.getText());
		assertFalse(applet.listStandard.isEnabled());
		click(applet.radioStandard);
		assertEquals("", applet.textFieldCustom.getText());
		assertTrue(applet.listStandard.isEnabled());
	}

	@Test
	public void savingAStandardChoiceStoresItAndTheRereadShowsIt() throws Exception {
		ComPort applet = openOnAgent(false);
		applet.listStandard.select("COM3");
		save(applet);
		assertTrue(applet.buttonSave.isVisible());
		assertEquals("COM3", applet.listStandard.getSelectedItem());
		assertTrue(applet.radioStandard.getState());
	}

	@Test
	public void savingACustomNameStoresItAndTheRereadShowsCustom() throws Exception {
		ComPort applet = openOnAgent(false);
		click(applet.radioCustom);
		// MYPORT is not on the agent's list, so the reread reports CUSTOM.
		applet.textFieldCustom.setText("MYPORT");
		save(applet);
		assertTrue(applet.buttonSave.isVisible());
		assertTrue(applet.radioCustom.getState());
		assertEquals("MYPORT", applet.textFieldCustom.getText());
	}

	@Test
	public void anEmptyCustomNameIsRefusedAndTheControlsStayHidden() throws Exception {
		ComPort applet = openOnAgent(false);
		click(applet.radioCustom);
		// The agent trims the posted body and answers 400 when it is empty.
		applet.textFieldCustom.setText("");
		save(applet);
		assertFalse(applet.buttonSave.isVisible());
		assertFalse(applet.listStandard.isVisible());
	}

	@Test
	public void aReadOnlyAgentDisablesEveryInput() throws Exception {
		// A read-only agent answers 403 to the POST to CONFIGURATION.CPM.
		ComPort applet = openOnAgent(true);
		assertTrue(applet.buttonSave.isVisible());
		assertFalse(applet.radioStandard.isEnabled());
		assertFalse(applet.radioCustom.isEnabled());
		assertFalse(applet.listStandard.isEnabled());
		assertFalse(applet.textFieldCustom.isEnabled());
		assertFalse(applet.buttonSave.isEnabled());
	}
}
