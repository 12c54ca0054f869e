// Stand-in for the SkyEpub reader SDK (com.skytree.epub, obfuscated in the app as com.syrevan.epub), which no public registry serves.
package com.syrevan.epub;

/** PageMovedListener. */
public interface y {
    /** onFailedToMove: true at the first page, false at the last. */
    void b(boolean isFirstPage);

    /** onPageMoved. */
    void c(x pageInformation);

    /** onChapterLoaded. */
    void d(int chapterIndex);
}
