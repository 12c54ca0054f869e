/*
 * Formats localized messages from a "Messages" resource bundle found in a "resources" subpackage
 * of the given class's package, for the locale that LocaleHolder currently reports. Each locale's
 * bundle is loaded once through the UTF-8 control and then served from a map.
 */
package com.thaiopensource.util;

import com.adobe.epubcheck.messages.LocaleHolder;
import com.adobe.epubcheck.messages.LocalizedMessages;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class Localizer {
  private final Class<?> cls;
  private final Map<Locale, ResourceBundle> bundles = new HashMap<Locale, ResourceBundle>();

  public Localizer(Class<?> cls) {
    this.cls = cls;
  }

  /**
   * Runs MessageFormat even with no arguments, so quoting and doubled apostrophes in the pattern
   * are handled the same way as in the other overloads.
   */
  public String message(String key) {
    return MessageFormat.format(getBundle().getString(key), new Object[] {});
  }

  public String message(String key, Object arg0) {
    return MessageFormat.format(getBundle().getString(key), arg0);
  }

  public String message(String key, Object arg0, Object arg1) {
    return MessageFormat.format(getBundle().getString(key), arg0, arg1);
  }

  public String message(String key, Object[] args) {
    return MessageFormat.format(getBundle().getString(key), args);
  }

  /**
   * For class "com.x.Foo" the bundle base name is "com.x.resources.Messages"; for a class in the
   * default package, pos is -1 and the name is just "resources.Messages".
   */
  private ResourceBundle getBundle() {
    Locale locale = LocaleHolder.get();
    if (!bundles.containsKey(locale)) {
      String name = cls.getName();
      int pos = name.lastIndexOf('.');
      String p = "";
      if (pos > 0) {
        p = name.substring(0, pos + 1);
      }
      bundles.put(locale, ResourceBundle.getBundle(p + "resources.Messages", LocaleHolder.get(), new LocalizedMessages.UTF8Control()));
    }
    return bundles.get(locale);
  }
}
