/*
 * Hosts the card square: a SquareView builds the whole layout, and this activity forwards activity
 * results to it so the view can react to screens it opened.
 */
package cn.com.ralrinix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.drararel.SlateBaseActivity;
import cn.com.ralrinix.widget.SquareView;

/**
 * The card square: everybody's cards (SquareView).
 */
public class SquareActivity extends SlateBaseActivity {
    private SquareView squareView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        squareView = new SquareView(this);
        setContentView(squareView.getView());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of screens started by this activity are passed to the view.
        squareView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getPageName() {
        return SquareActivity.class.getName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
