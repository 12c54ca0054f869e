/*
 * Element node in a parsed XML tree, holding its attributes, a link to its parent element and a
 * string-keyed map where callers store their own data about the element. Attributes are found by
 * position or by namespace and local name, and a null attribute array behaves as if the element
 * had no attributes.
 */
package com.adobe.epubcheck.xml.model;

import java.util.HashMap;
import java.util.Map;

public class XMLElement extends XMLNode
{
    /**
     * Callers use this to attach their own values to the element; getPrivateData() hands out this
     * same map, so changes made through it show up in later lookups.
     */
    private final Map<String, Object> privateData = new HashMap<String, Object>();
    private final XMLAttribute[] attributes;
    private final XMLElement parent;

    public XMLElement(String namespace, String prefix, String name,
            XMLAttribute[] attributes, XMLElement parent)
    {
        super(namespace, prefix, name);
        this.attributes = attributes;
        this.parent = parent;
    }

    public int getAttributeCount()
    {
        return (attributes == null) ? 0 : attributes.length;
    }

    /**
     * The index must be below getAttributeCount(); if the element was built with a null array,
     * this call throws instead of returning null.
     */
    public XMLAttribute getAttribute(int index)
    {
        return attributes[index];
    }

    public XMLElement getParent()
    {
        return parent;
    }

    /**
     * Scans attributes in order and returns the first value whose local name matches and whose
     * namespace matches exactly, where a null namespace matches only attributes that have no
     * namespace. For example, asking for (null, "id") skips an attribute named "id" that sits in a
     * namespace. Returns null if nothing matches.
     */
    public String getAttributeNS(String namespace, String name)
    {
        if (attributes == null)
            return null;
        for (XMLAttribute attribute : attributes)
        {
            String attributeNamespace = attribute.getNamespace();
            if (attribute.getName().equals(name)
                    && ((attributeNamespace == null) ? namespace == null
                            : namespace != null
                                    && attributeNamespace.equals(namespace)))
                return attribute.getValue();

        }
        return null;
    }

    /**
     * Finds only attributes that have no namespace, because it passes a null namespace.
     */
    public String getAttribute(String name)
    {
        return getAttributeNS(null, name);
    }

    public final Object getPrivateData(String key)
    {
        return privateData.get(key);
    }

    public final Map<String, Object> getPrivateData()
    {
        return privateData;
    }

    /**
     * A null key is silently ignored, but a null value is stored.
     */
    public final void setPrivateData(String key, Object data)
    {
        if (key != null)
            privateData.put(key, data);
    }
}
