/*
 * An empty class: it holds no state and defines no behaviour.
 */
package app.book.link;

public class Placeholder {
}
