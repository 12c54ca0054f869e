// Stand-in for the SkyEpub reader SDK (com.skytree.epub, obfuscated in the app as com.syrevan.epub), which no public registry serves.
package com.syrevan.epub;

/** PageInformation: where the reader stands, sent with every page move. */
public class x {
    /** chapterIndex */
    public int c;
    /** numberOfChaptersInBook */
    public int d;
    /** pageIndex (in the chapter) */
    public int e;
    /** numberOfPagesInChapter */
    public int f;
    /** pagePositionInBook (0..1) */
    public double j;
    /** pageIndexInBook */
    public int q;
    /** numberOfPagesInBook */
    public int r;
}
