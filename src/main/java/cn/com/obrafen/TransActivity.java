/*
 * Shows a transparent page that displays the "point_num" extra as text and slides it in. After 700
 * ms the page closes itself, playing an exit animation and no enter animation for the screen
 * underneath.
 */
package cn.com.obrafen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * 中间的空透明页面，只做显示增加了X积分的动画
 */

public class TransActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactivity_layout);
        RelativeLayout addPointView = (RelativeLayout)findViewById(R.id.add_point_rl);
        TextView addPointNum = (TextView)findViewById(R.id.add_point_num_tv);
        addPointNum.setText(getIntent().getStringExtra("point_num"));
        addPointView.startAnimation(AnimationUtils.loadAnimation(this,R.anim.right_in_out));
        // The delay should be long enough for right_in_out to play before the page closes.
        addPointView.postDelayed(new Runnable() {//这个地方延时结束

            @Override
            public void run() {
                finish();
                // This must come right after finish() so that right_out replaces the default
                // closing transition.
                overridePendingTransition(0, R.anim.right_out);
            }
        }, 700);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
