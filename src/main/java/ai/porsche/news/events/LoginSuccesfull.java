/*
 * Event subclass with no constructor, so getName returns null.
 */
package ai.porsche.news.events;

final public class LoginSuccesfull extends Event {
}
