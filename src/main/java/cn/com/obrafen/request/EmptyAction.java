/*
 * Provides an execute method that does nothing when called.
 */
package cn.com.obrafen.request;

public class EmptyAction {
    public void execute() {}
}
