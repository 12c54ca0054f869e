/*
 * Hosts the user-center screen: onCreate sets the container layout and puts a UserCenterFragment
 * into it under the tag "TAG", and each onResume looks that fragment up by the same tag and asks
 * it to refresh. It also clears the application-wide needRefresh flag on every resume.
 */
package cn.com.obrafen.businessweek.usercenter;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cn.com.obrafen.businessweek.R;
import cn.com.drararel.SlateApplication;

public class UserCenterActivity extends FragmentActivity {

    /**
     * Always returns true after calling finish().
     */
    public boolean finishActivity() {
        finish();
        return true;
    }

    void addFragment() {
        UserCenterFragment fragment = new UserCenterFragment(this);
        FragmentTransaction supportManager = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container. The tag "TAG" must match the
        // lookup in onResume, or the refresh there is skipped.
        supportManager.replace(R.id.fragment_container, fragment, "TAG");
        supportManager.commit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter_layout);
        // Runs on every create, including recreation, so a fragment restored by the framework is
        // replaced by a fresh one.
        addFragment();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 更新页面
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("TAG");
        if (currentFragment instanceof UserCenterFragment) {
            ((UserCenterFragment) currentFragment).refresh();
        }
        // Cleared unconditionally, after a refresh that already ran whether or not the flag was
        // set.
        if (SlateApplication.needRefresh)
            SlateApplication.needRefresh = false;
    }

}
