/*
 * Shows one Message passed as a serializable intent extra under "message". onCreate sets the
 * activity_message layout and then replaces it with the view of a MessageView built from the
 * message. The back button of that view closes the screen.
 */
package cn.com.ralrinix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import cn.com.drararel.SlateBaseActivity;
import cn.com.ralrinix.R;
import cn.com.ralrinix.model.Message;
import cn.com.ralrinix.widget.MessageView;

public class MessageActivity extends SlateBaseActivity {

    private Message message;
    private MessageView messageView;

    private void showMessageView() {
        // With no message, the activity_message layout set in onCreate stays on screen.
        if (message == null) {
            return;
        }
        messageView = new MessageView(this, message);
        setContentView(messageView.getView());
        messageView.getBackButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    private void loadMessageFromIntent() {
        // A missing intent or missing extras leaves message null.
        if (getIntent() != null && getIntent().getExtras() != null) {
            message = (Message) getIntent().getExtras().getSerializable("message");
        }
    }

    @Override
    public String getPageName() {
        return MessageActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        loadMessageFromIntent();
        showMessageView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
