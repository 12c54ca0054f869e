package cn.com.ralrinix.model;

import cn.com.drararel.model.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's new messages (comments on the user's cards, new fans, recommendations); lastId is
 * the id of the newest one, kept as the read mark.
 */
public class Message extends Entry {
    private static final long serialVersionUID = 1L;
    private String lastId = "0";
    private List<MessageItem> messageList = new ArrayList<MessageItem>();

    public String getLastId() {
        return lastId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    public List<MessageItem> getMessageList() {
        return messageList;
    }

    /** One message: its type, the card it is about, its text and the counts it reports. */
    public static class MessageItem extends Entry {
        private static final long serialVersionUID = 1L;
        private int type;
        private int cardid;
        private String content = "";
        private int commentNum;
        private int fansNum;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getCardid() {
            return cardid;
        }

        public void setCardid(int cardid) {
            this.cardid = cardid;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getCommentNum() {
            return commentNum;
        }

        public void setCommentNum(int commentNum) {
            this.commentNum = commentNum;
        }

        public int getFansNum() {
            return fansNum;
        }

        public void setFansNum(int fansNum) {
            this.fansNum = fansNum;
        }
    }
}
