/*
 * Sends a text message on a background thread so the caller does not block while the connection
 * opens and sends. sendSms stores the number and text in fields, then starts a thread that runs
 * run. On any failure, run switches ActivationCanvas to a menu with wrapped instructions for
 * sending the message by hand.
 */
package src;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable
{
	private String number;
	private String message;

	public final void sendSms(String number, String message)
	{
		this.number = number;
		this.message = message;
		Thread sendThread;
		sendThread = new Thread(this);
		sendThread.start();
	}
	
	public final void run()
	{
		try
		{
			MessageConnection mc = (MessageConnection)Connector.open("sms://" + this.number);
			TextMessage message = (TextMessage)mc.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(this.message);
			mc.send(message);
			((Connection) mc).close();
		}
		catch (Exception e)
		{
			//the SMS could not be sent -> we show the user how to send it manually
			ActivationCanvas.wrapText("Aplikace nemohla odeslat aktivační SMS. Chcete-li hru zakoupit, odešlete SMS ve tvaru:" +
									  "## LW GAME " +
									  ActivationCanvas.gameId +
									  "## na číslo:# 9030930 pro ČR# 7603 pro SR");
			// An exception from open, newMessage or send all lead here.
			ActivationCanvas.currentMenu = ActivationCanvas.howToBuyMenu;
		}
	}
}
