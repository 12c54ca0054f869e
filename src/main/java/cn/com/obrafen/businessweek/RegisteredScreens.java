package cn.com.obrafen.businessweek;

import android.app.Activity;

/**
 * The first and second screens that the application registers with SlateApplication.
 */
public class RegisteredScreens {
    public static class FirstScreen extends Activity {
    }

    public static class SecondScreen extends Activity {
    }
}
