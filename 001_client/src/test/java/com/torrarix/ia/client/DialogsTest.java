/*
 * Each test writes a scenario whose lines are numbered by frame, starts the DeviceServerStandIn on
 * it and runs an operation on another thread. It then answers the windows through Screen and reads
 * back the VISUAL or TYPE of the frames the client sent. A dialog's answer starts with the index
 * of the button pressed and then gives the fields as id==value. The server is closed after each
 * test.
 */
package com.torrarix.ia.client;

import static com.torrarix.ia.client.Scenarios.frame;
import static com.torrarix.ia.client.Scenarios.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.torrarix.ia.stubs.DeviceServerStandIn;
import com.torrarix.ia.tools.IsbanProperties;
import com.torrarix.ia.tools.Screen;

/**
 * What the device server asks the client to show: dialogs (TYPE 2 with buttons, TYPE 5), info
 * windows (TYPE 2 without buttons) and visual objects; the person at the screen is the test.
 */
class DialogsTest {

	static final String XML = CommunicationTest.REQUEST;
	/**
	 * The port of the device server in IsbanProperties; every test here starts its server on it
	 * and the client reaches it there.
	 */
	static final int PORT = Integer.parseInt(IsbanProperties.getProperty("SRV.PORT"));
	/**
	 * Sections are separated by '#', their items by '|', and a field's settings by ':'. AMOUNT
	 * allows 0 to 99999, so 999999 below falls outside it.
	 */
	static final String AMOUNT = "title|Amount#message|Enter the amount#icon|3#defbutton|0#position|0|0|0|0#buttons|OK|true|0|0|0|0|Cancel|true|0|0|0|0"
			+ "#fields|controltype:F:id:AMOUNT:literal:Amount:type:N:maxchars:8:default:0:minvalue:0:maxvalue:99999:error:Invalid:Px:0:Py:0:Sx:0:Sy:0:Enabled:true:#";

	DeviceServerStandIn server;

	@AfterEach
	void close() throws Exception {
		// It stays null in the test that opens messages without any server.
		if (server != null)
			server.close();
	}

	@Test
	void theTypedValueGoesBackToTheServer() throws Exception {
		// Frames 1 and 2 each ask for the AMOUNT dialog, and frame 3 is TYPE 4, after which the
		// operation returns.
		server = Scenarios.start(PORT, "1.TYPE=2", "1.VISUAL=" + AMOUNT, "2.TYPE=2", "2.VISUAL=" + AMOUNT, "3.TYPE=4");
		CompletableFuture result = run(CommunicationTest.client(), XML);
		// out of the limits: the field is in error and the dialog shows again
		Screen.type("AMOUNT", "999999");
		assertTrue(Screen.answer("OK"));
		Screen.type("AMOUNT", "123");
		assertTrue(Screen.answer("OK"));
		// the last button leaves even with the field in error
		Screen.type("AMOUNT", "abc");
		assertTrue(Screen.press("Cancel"));
		result.get(30, TimeUnit.SECONDS);
		// Frame 0 is the request, so frame 1 answers the first dialog: button 0 (OK) with 123,
		// while the rejected 999999 is never sent.
		assertEquals("0#AMOUNT==123#0#", frame(server, 1, "VISUAL"));
		// The client sends its dialog answers as TYPE 3.
		assertEquals("3", frame(server, 1, "TYPE"));
		// Cancel is button 1, and the value abc goes back although it is not a number.
		assertEquals("1#AMOUNT==abc#1#", frame(server, 2, "VISUAL"));
	}

	static void onScreen(Runnable action) throws Exception {
		// invokeAndWait applies the changes on the event thread and waits, so they are done before
		// the next press.
		SwingUtilities.invokeAndWait(action);
	}

	@Test
	void aPositionedDialogAnswersEveryKindOfField() throws Exception {
		// It holds one field of each controltype, each with a position and size; here AMOUNT
		// accepts only 1 to 500.
		String fields = "controltype:F:id:AMOUNT:literal:Amount:type:N:maxchars:5:default:0:minvalue:1:maxvalue:500:error:Invalid amount:Px:20:Py:20:Sx:100:Sy:20:Enabled:true:"
				+ "|controltype:L:id:ACCOUNT:literal:Accounts:number:2:literal0:1:literal1:Current:literal2:Savings:Px:20:Py:70:Sx:150:Sy:40:Enabled:true:"
				+ "|controltype:CB:id:CURRENCY:literal:Currency:number:2:literal0:1:literal1:EUR:literal2:USD:Px:200:Py:70:Sx:80:Sy:20:Enabled:true:"
				+ "|controltype:CK:id:RECEIPT:literal:Receipt:value:S:Px:20:Py:130:Sx:100:Sy:20:Enabled:true:"
				+ "|controltype:RB:id:MODE:number:2:literal1:Cash:value1:C:literal2:Transfer:value2:T:Px:200:Py:130:Sx:100:Sy:20:Enabled:true:"
				+ "|controltype:LB:id:NOTE:literal:Signed by the customer:Px:20:Py:190:Sx:200:Sy:20:Enabled:true:"
				+ "|controltype:I:id:LOGO:default:/opt/ArqJXFS/Icons/logo.png:Px:300:Py:190:Sx:32:Sy:32:Enabled:true:";
		String visual = "title|Payment#message|Payment#icon|1#defbutton|0#position|10|10|420|320"
				+ "#buttons|OK|true|20|230|80|25|Cancel|true|120|230|80|25#fields|" + fields + "#";
		// The second answer is TYPE 5, with a last AMOUNT dialog and an XML whose WCFINOPR is 0;
		// that XML is what the operation returns.
		server = Scenarios.start(PORT, "1.TYPE=2", "1.VISUAL=" + visual, "2.TYPE=5", "2.VISUAL=" + AMOUNT,
				"2.XML=<ds><dev T=\"TPV\" O=\"01\" FR=\"x\"><i-d/><o-d/></dev><wc-d><i-d/><o-d><F C=\"WCFINOPR\" V=\"0\"/></o-d></wc-d></ds>");
		CompletableFuture result = run(CommunicationTest.client(), XML);
		Screen.type("AMOUNT", "abc");
		assertTrue(Screen.press("OK"));
		// a field in error keeps the dialog open, with the field's error text
		Thread.sleep(500);
		assertEquals("Invalid amount", MessageJDialog.jl.getText());
		Screen.type("AMOUNT", "50");
		final JList accounts = (JList) Screen.find(JList.class, "ACCOUNT");
		final JComboBox currency = (JComboBox) Screen.find(JComboBox.class, "CURRENCY");
		final JCheckBox receipt = (JCheckBox) Screen.find(JCheckBox.class, "RECEIPT");
		onScreen(() -> {
			accounts.setSelectedIndex(1);
			currency.setSelectedIndex(1);
			receipt.setSelected(true);
		});
		assertTrue(Screen.press("Transfer"));
		assertTrue(Screen.answer("OK"));
		// TYPE 5: a last dialog, then the operation ends with the reply's XML
		assertTrue(Screen.press("OK"));
		assertTrue(((String) result.get(30, TimeUnit.SECONDS)).contains("V=\"0\""));
		// After button 0, each field answers in its declared order: the list and the combo give
		// their literal, count and entries, the check box S, the radio group the value of the
		// chosen button, the label its text, and LOGO adds no id==value entry.
		assertEquals("0#AMOUNT==50#ACCOUNT==Accounts, 2,Current,Savings#CURRENCY==Currency, 2,EUR,USD#RECEIPT==S#MODE==T#NOTE==Signed by the customer##0#",
				frame(server, 1, "VISUAL"));
	}

	@Test
	void dialogsWithoutFieldsOrWithoutTheirDefaultButtonShow() throws Exception {
		// The first dialog has one button and no fields; the second is AMOUNT with defbutton 5,
		// past its two buttons, and a set position.
		server = Scenarios.start(PORT, "1.TYPE=2", "1.VISUAL=title|Notice#message|Card read#icon|1#defbutton|0#position|0|0|0|0#buttons|OK|true|0|0|0|0#fields#",
				"2.TYPE=2", "2.VISUAL=" + AMOUNT.replace("defbutton|0#position|0|0|0|0", "defbutton|5#position|10|10|300|200"), "3.TYPE=4");
		CompletableFuture result = run(CommunicationTest.client(), XML);
		assertTrue(Screen.press("OK"));
		assertTrue(Screen.press("Cancel"));
		result.get(30, TimeUnit.SECONDS);
		// Button 0 is answered with no field entries.
		assertEquals("0#0#", frame(server, 1, "VISUAL"));
		// Cancel is button 1, and AMOUNT keeps its default 0.
		assertEquals("1#AMOUNT==0#0#", frame(server, 2, "VISUAL"));
	}

	@Test
	void theHostOpensMessagesThemselvesOrTurnsThemOff() throws Exception {
		Communication communication = CommunicationTest.client();
		// generateHash splits the message on '|' and '#' into the table that the message calls
		// take.
		final Hashtable message = new ClientUtils().generateHash("message|Card retained#icon|1#defbutton|1#position|0|0|0|0#buttons|Print|true|0|0|0|0|Close|true|0|0|0|0#fields#title|Notice#", "|", "#");
		// The call returns only after a button is pressed, so it runs on another thread.
		CompletableFuture shown = CompletableFuture.supplyAsync(() -> communication.openMessageApplet(message));
		assertTrue(Screen.press("Print"));
		// The first element of the returned Vector is the index of the button pressed: Print is 0.
		assertEquals("0", ((Vector) shown.get(20, TimeUnit.SECONDS)).get(0));
		// With CLT.NEWMESSAGE at S the call shows the dialog; the finally block puts back N for
		// the other tests.
		IsbanProperties.setProperty("CLT.NEWMESSAGE", "S");
		try {
			shown = CompletableFuture.supplyAsync(() -> communication.openMessage(message));
			assertTrue(Screen.press("Close"));
			assertEquals("1", ((Vector) shown.get(20, TimeUnit.SECONDS)).get(0));
		} finally {
			IsbanProperties.setProperty("CLT.NEWMESSAGE", "N");
		}
		// With CLT.SHOWMESSAGE at N no dialog opens and openMessage returns [-1, 0] at once.
		IsbanProperties.setProperty("CLT.SHOWMESSAGE", "N");
		try {
			assertEquals("[-1, 0]", communication.openMessage(message).toString());
		} finally {
			IsbanProperties.setProperty("CLT.SHOWMESSAGE", "S");
		}
	}

	static String infoShown() {
		// It returns the label text of the first visible MSGWindow, or null when none is showing.
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
			if (windows[i] instanceof MSGWindow && windows[i].isVisible())
				return ((JLabel) ((MSGWindow) windows[i]).getContentPane().getComponent(0)).getText();
		return null;
	}

	@Test
	void anInfoWindowShowsUntilTheNextFrame() throws Exception {
		// Frame 1 is a message with no buttons (an info window), and frame 2 is the AMOUNT dialog.
		server = Scenarios.start(PORT, "1.TYPE=2", "1.VISUAL=message|Reading the card#buttons#title|Info#", "2.TYPE=2", "2.VISUAL=" + AMOUNT, "3.TYPE=4");
		CompletableFuture result = run(CommunicationTest.client(), XML);
		// Once the AMOUNT field exists, the info window must still be up.
		Screen.find(Component.class, "AMOUNT");
		assertEquals("Reading the card", infoShown());
		assertTrue(Screen.press("OK"));
		// The info window was answered with 0#0# without any press.
		assertEquals("0#0#", frame(server, 1, "VISUAL"));
		result.get(30, TimeUnit.SECONDS);
		// The wait lets the info window close after the operation ends.
		Thread.sleep(500);
		assertEquals(null, infoShown());
	}

	@Test
	void aVisualObjectOpensTheNamedWindow() throws Exception {
		// VISUALOBJECT names the class to build, and VISUALIN.AMOUNT puts AMOUNT=10 in its input
		// table.
		server = Scenarios.start(PORT, "1.TYPE=2", "1.VISUALOBJECT=com.torrarix.ia.client.AmountWindow", "1.VISUALIN.AMOUNT=10", "2.TYPE=4");
		CompletableFuture result = run(CommunicationTest.client(), XML);
		Screen.type("AMOUNT", "75");
		assertTrue(Screen.press("OK"));
		result.get(30, TimeUnit.SECONDS);
		// The answer is the window's output table as key==value#, with no button index.
		assertEquals("AMOUNT==75#", frame(server, 1, "VISUAL"));
		// Only the request and this one answer reach the server before TYPE 4 ends the operation.
		assertFalse(server.received.size() > 2);
	}
}
