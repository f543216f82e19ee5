// Stand-in for the phone's SMS connection (JSR-120), which MicroEmulator's Connector looks up
// under this name for sms:// URLs. It "sends" by printing the number and the text; no network
// is behind it, so nothing ever answers. See README.md.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    private String number;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        String number = name.substring("sms://".length());
        if (number.length() == 0) {
            throw new IllegalArgumentException("no number in " + name);
        }
        Connection connection = new Connection();
        connection.number = number;
        return connection;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("message type " + type);
        }
        return new Text();
    }

    public void send(Message message) throws IOException {
        if (number == null) {
            throw new IOException("connection closed");
        }
        System.out.println("SMS to " + number + ": " + ((Text) message).text);
    }

    public void close() {
        number = null;
    }

    private static class Text implements TextMessage {
        String text;

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
