// Stand-in for the SkyEpub reader SDK (com.skytree.epub, obfuscated in the app as com.syrevan.epub), which no public registry serves.
package com.syrevan.epub;

import java.util.ArrayList;
import java.util.List;

/** NavPoints: the table of contents of the open book. */
public class v {
    final List<u> points = new ArrayList<u>();

    /** The number of entries. */
    public int c() {
        return points.size();
    }

    /** The entry at index. */
    public u b(int index) {
        return points.get(index);
    }
}
