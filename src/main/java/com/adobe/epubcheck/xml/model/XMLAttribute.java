/*
 * Immutable attribute node that adds a string value to the namespace, prefix and name kept by
 * XMLNode.
 */
package com.adobe.epubcheck.xml.model;

public class XMLAttribute extends XMLNode
{
    private final String value;

    public XMLAttribute(String namespace, String prefix, String name, String value)
    {
        super(namespace, prefix, name);
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
