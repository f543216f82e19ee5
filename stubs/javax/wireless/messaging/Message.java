// Stand-in for JSR-120 (Wireless Messaging API), which no registry serves. See README.md.
package javax.wireless.messaging;

/**
 * JSR-120 Message also declares address and timestamp methods.
 */
public interface Message {
}
