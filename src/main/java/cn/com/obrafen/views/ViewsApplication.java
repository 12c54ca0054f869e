package cn.com.obrafen.views;

import cn.com.obrafen.CommonApplication;

/**
 * The application of the views module, the base of the app's own application.
 */
public class ViewsApplication extends CommonApplication {
}
