// Stand-in for JSR-120 (Wireless Messaging API): a text SMS.
package javax.wireless.messaging;

/**
 * JSR-120 also declares getPayloadText.
 */
public interface TextMessage extends Message {
    void setPayloadText(String text);
}
