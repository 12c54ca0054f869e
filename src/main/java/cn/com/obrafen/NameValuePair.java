/*
 * Read-only contract for a named string value, exposing its name and its value.
 */
package cn.com.obrafen;

public interface NameValuePair {
    String getName();
    String getValue();
}
