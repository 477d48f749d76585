/*
 * Callback that receives one int value; it declares no other method.
 */
package app.notify;

public interface ValueListener {
    void onValue(int value);
}
