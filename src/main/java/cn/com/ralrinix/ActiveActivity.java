package cn.com.ralrinix;

import android.app.Activity;

/**
 * The campaign screen that the application registers with CommonApplication.activeActivityClass.
 */
public class ActiveActivity extends Activity {
}
