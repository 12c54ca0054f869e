package cn.com.obrafen.model.vip;

import java.io.Serializable;

/**
 * One membership level of a VipGroup: its level id, title, text and icon.
 */
public class VipGoods implements Serializable {
    private String levelId = "";
    private String title = "";
    private String content = "";
    private Icon icon = new Icon();

    public String getLevelId() {
        return levelId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Icon getIcon() {
        return icon;
    }

    /** The level's icon image and its background colour. */
    public static class Icon implements Serializable {
        private String url = "";
        private String background = "";

        public String getUrl() {
            return url;
        }

        public String getBackground() {
            return background;
        }
    }
}
