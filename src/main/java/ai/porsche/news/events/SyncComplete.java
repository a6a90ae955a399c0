/*
 * Event subclass with no constructor; its name stays null.
 */
package ai.porsche.news.events;

final public class SyncComplete extends Event {

}
