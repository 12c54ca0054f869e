// Stand-in for the SkyEpub reader SDK (com.skytree.epub, obfuscated in the app as com.syrevan.epub), which no public registry serves.
package com.syrevan.epub;

/** PageTransition: how the reader turns a page. */
public enum z {
    None, Slide, Curl
}
