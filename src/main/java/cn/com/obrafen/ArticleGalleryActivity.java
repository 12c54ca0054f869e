package cn.com.obrafen;

import android.app.Activity;

/**
 * The article picture gallery that the application registers with
 * CommonApplication.galleryActivityClass.
 */
public class ArticleGalleryActivity extends Activity {
}
