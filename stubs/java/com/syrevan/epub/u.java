// Stand-in for the SkyEpub reader SDK (com.skytree.epub, obfuscated in the app as com.syrevan.epub), which no public registry serves.
package com.syrevan.epub;

/** NavPoint: one entry of the table of contents. */
public class u {
    /** The entry's title. */
    public String c;
    /** The chapter (spine index) the entry opens. */
    int chapterIndex;
}
