/*
 * Callback taking three arguments, a key, a value and a state, and returning nothing.
 */
package uk.co.pelmedor.desktop.crmshell.util;

public interface TriConsumer<K, V, S> {

	void accept(K key, V value, S state);
}
