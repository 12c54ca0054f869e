/*
 * Builds message data on the test server through real UserApiManager calls: a card by the owner,
 * two comments by a fan, a follow, and a message of kind 3. It then fetches the list with the
 * locally stored read state and hands it to MessageActivity as the "message" intent extra. A
 * second fetch after the list has been shown is expected to be empty, so showing the list is what
 * moves the read state forward.
 */
package cn.com.ralrinix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.request.ServerTestSupport;
import cn.com.ralrinix.model.Card;
import cn.com.ralrinix.model.Message;
import cn.com.ralrinix.model.MultiComment;
import cn.com.ralrinix.model.UserCardInfoList;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.ralrinix.util.MessageReadState;

/** Messages: comments on the user's card, a new fan and a recommendation, then nothing new once read. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest extends ServerTestSupport {

    @Test
    public void listShowsEachKindOnceThenNothingNew() throws Exception {
        String owner = server.addUser("0086", "13912345678", "pass1234");
        String fan = server.addUser("0086", "13912345679", "pass1234");
        UserApiManager api = UserApiManager.getInstance(context);
        Card.CardItem card = new Card.CardItem();
        card.setUid(owner);
        card.setContents("好文章");
        await(cb -> api.addCardAction(card, cb));
        for (String text : new String[]{"同意", "不错"}) {
            MultiComment.CommentItem comment = new MultiComment.CommentItem();
            comment.setUid(fan);
            // Card id 1 relies on the owner's card being the first card added on the server.
            comment.setCardId(1);
            comment.setContent(text);
            await(cb -> api.submitComment(comment, cb));
        }
        UserCardInfoList.UserCardInfo followed = new UserCardInfoList.UserCardInfo();
        followed.setUid(owner);
        // The list later reports one new fan, so this call, with the fan and the owner's entry, is
        // expected to record the follow.
        await(cb -> api.getFollowState(fan, Collections.singletonList(followed), false, cb));
        // A kind-3 message with no payload is what later appears as the recommendation row.
        server.addMessage(owner, 3, null);
        UserInfo stored = signedInUser(owner);
        UserUtils.saveLoginUser(context, stored);

        Message message = await(cb -> api.getMessageList(owner, MessageReadState.getReadState(context), cb));
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class,
                new Intent(context, MessageActivity.class).putExtra("message", message)).setup().get();
        ListView list = screen.findViewById(R.id.message_list_view);
        // There is one row per kind: the two comments on the same card merge into a single row
        // saying 2 new comments.
        assertEquals(3, list.getAdapter().getCount());
        String[] texts = new String[3];
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts[i] = ((TextView) row.findViewById(R.id.favorites_item_name)).getText().toString();
        }
        assertEquals("您的名片“好文章”有2条新评论", texts[0]);
        assertEquals("您有1位新粉丝", texts[1]);
        assertEquals("您被推荐为优秀用户", texts[2]);
        // Tapping the comment row opens CardDetailActivity with the card id passed as the string
        // "1".
        list.getAdapter().getView(0, null, list).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(CardDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra(CardDetailActivity.EXTRA_CARD_ID));

        // Seen: the read mark is the newest id, and the next list is empty.
        Message again = await(cb -> api.getMessageList(owner, MessageReadState.getReadState(context), cb));
        MessageActivity empty = Robolectric.buildActivity(MessageActivity.class,
                new Intent(context, MessageActivity.class).putExtra("message", again)).setup().get();
        // An empty message hides the list and shows the no-message view instead.
        assertEquals(View.GONE, empty.findViewById(R.id.message_list_view).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.message_no_msg).getVisibility());
    }
}
