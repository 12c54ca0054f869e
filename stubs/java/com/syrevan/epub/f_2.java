// Stand-in for the SkyEpub reader SDK (com.skytree.epub, obfuscated in the app as com.syrevan.epub), which no public registry serves.
package com.syrevan.epub;

/**
 * ClickListener: a is a plain tap on the page (x, y); the others report taps on an image, a link,
 * a video, an iframe or an audio of the page with its address, and f asks whether a link is to be
 * ignored.
 */
public interface f_2 {
    void a(int x, int y);

    void b(int x, int y, String src);

    void c(int x, int y, String href);

    void d(int x, int y, String src);

    void e(int x, int y, String href);

    boolean f(int x, int y, String href);

    void g(int x, int y, String src);

    void h(int x, int y, String src);
}
