package cn.com.ralrinix.model;

import cn.com.drararel.model.Entry;

/**
 * Reply of an avatar upload: status ("success" when stored), the server's message, the stored
 * image's address and the user's new avatar address.
 */
public class UploadAvatarResult extends Entry {
    private static final long serialVersionUID = 1L;
    private String status = "";
    private String message = "";
    private String imagePath = "";
    private String avatarUrl = "";

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
