// Stand-in for the JiGuang one-tap login SDK (JVerification, cn.jiguang.verifysdk), which no public registry serves.
package cn.jiguang.verifysdk.api;

/**
 * Look of the authorisation page. The stand-in shows no page, so the builder only keeps the
 * options it is given.
 */
public class JVerifyUIConfig {
    private final java.util.Map<String, Object[]> options;

    private JVerifyUIConfig(java.util.Map<String, Object[]> options) {
        this.options = options;
    }

    public static class Builder {
        private final java.util.Map<String, Object[]> options = new java.util.HashMap<String, Object[]>();

        public Builder setSloganTextColor(int a0) {
            options.put("setSloganTextColor", new Object[]{a0});
            return this;
        }

        public Builder setNumFieldOffsetY(int a0) {
            options.put("setNumFieldOffsetY", new Object[]{a0});
            return this;
        }

        public Builder setNavColor(int a0) {
            options.put("setNavColor", new Object[]{a0});
            return this;
        }

        public Builder setLogoOffsetY(int a0) {
            options.put("setLogoOffsetY", new Object[]{a0});
            return this;
        }

        public Builder setLogoImgPath(String a0) {
            options.put("setLogoImgPath", new Object[]{a0});
            return this;
        }

        public Builder setLogoWidth(int a0) {
            options.put("setLogoWidth", new Object[]{a0});
            return this;
        }

        public Builder setLogoHeight(int a0) {
            options.put("setLogoHeight", new Object[]{a0});
            return this;
        }

        public Builder setLogBtnOffsetY(int a0) {
            options.put("setLogBtnOffsetY", new Object[]{a0});
            return this;
        }

        public Builder setLogBtnWidth(int a0) {
            options.put("setLogBtnWidth", new Object[]{a0});
            return this;
        }

        public Builder setLogBtnHeight(int a0) {
            options.put("setLogBtnHeight", new Object[]{a0});
            return this;
        }

        public Builder setNavTransparent(boolean a0) {
            options.put("setNavTransparent", new Object[]{a0});
            return this;
        }

        public Builder setNavReturnBtnRightOffsetX(int a0) {
            options.put("setNavReturnBtnRightOffsetX", new Object[]{a0});
            return this;
        }

        public Builder setNavReturnImgPath(String a0) {
            options.put("setNavReturnImgPath", new Object[]{a0});
            return this;
        }

        public Builder setCheckedImgPath(String a0) {
            options.put("setCheckedImgPath", new Object[]{a0});
            return this;
        }

        public Builder setUncheckedImgPath(String a0) {
            options.put("setUncheckedImgPath", new Object[]{a0});
            return this;
        }

        public Builder setNumberColor(int a0) {
            options.put("setNumberColor", new Object[]{a0});
            return this;
        }

        public Builder setNumberTextBold(boolean a0) {
            options.put("setNumberTextBold", new Object[]{a0});
            return this;
        }

        public Builder setLogBtnImgPath(String a0) {
            options.put("setLogBtnImgPath", new Object[]{a0});
            return this;
        }

        public Builder setLogBtnTextColor(int a0) {
            options.put("setLogBtnTextColor", new Object[]{a0});
            return this;
        }

        public Builder setLogBtnText(String a0) {
            options.put("setLogBtnText", new Object[]{a0});
            return this;
        }

        public Builder setAppPrivacyColor(int a0, int a1) {
            options.put("setAppPrivacyColor", new Object[]{a0, a1});
            return this;
        }

        public Builder setPrivacyText(String a0, String a1) {
            options.put("setPrivacyText", new Object[]{a0, a1});
            return this;
        }

        public Builder setPrivacyUnderlineText(boolean a0) {
            options.put("setPrivacyUnderlineText", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyWithBookTitleMark(boolean a0) {
            options.put("setPrivacyWithBookTitleMark", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyCheckboxHidden(boolean a0) {
            options.put("setPrivacyCheckboxHidden", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyTextCenterGravity(boolean a0) {
            options.put("setPrivacyTextCenterGravity", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyTextSize(int a0) {
            options.put("setPrivacyTextSize", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyOffsetX(int a0) {
            options.put("setPrivacyOffsetX", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyState(boolean a0) {
            options.put("setPrivacyState", new Object[]{a0});
            return this;
        }

        public Builder enableHintToast(boolean a0, android.widget.Toast a1) {
            options.put("enableHintToast", new Object[]{a0, a1});
            return this;
        }

        public Builder enablePrivacyCheckDialog(boolean a0) {
            options.put("enablePrivacyCheckDialog", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyCheckDialogWidth(int a0) {
            options.put("setPrivacyCheckDialogWidth", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyCheckDialogHeight(int a0) {
            options.put("setPrivacyCheckDialogHeight", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyCheckDialogBackgroundImgPath(String a0) {
            options.put("setPrivacyCheckDialogBackgroundImgPath", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyCheckDialogTitleText(String a0) {
            options.put("setPrivacyCheckDialogTitleText", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyCheckDialogTitleTextSize(int a0) {
            options.put("setPrivacyCheckDialogTitleTextSize", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyCheckDialogTitleTextColor(int a0) {
            options.put("setPrivacyCheckDialogTitleTextColor", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyCheckDialogTitleTextBold(boolean a0) {
            options.put("setPrivacyCheckDialogTitleTextBold", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyCheckDialogContentTextSize(int a0) {
            options.put("setPrivacyCheckDialogContentTextSize", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyCheckDialogContentTextGravity(int a0) {
            options.put("setPrivacyCheckDialogContentTextGravity", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyCheckDialogContentTextPaddingL(int a0) {
            options.put("setPrivacyCheckDialogContentTextPaddingL", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyCheckDialogContentTextPaddingR(int a0) {
            options.put("setPrivacyCheckDialogContentTextPaddingR", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyCheckDialogContentTextPaddingT(int a0) {
            options.put("setPrivacyCheckDialogContentTextPaddingT", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyCheckDialogContentTextPaddingB(int a0) {
            options.put("setPrivacyCheckDialogContentTextPaddingB", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyCheckDialogLogBtnText(String a0) {
            options.put("setPrivacyCheckDialogLogBtnText", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyCheckDialogLogBtnImgPath(String a0) {
            options.put("setPrivacyCheckDialogLogBtnImgPath", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyCheckDialoglogBtnTextColor(int a0) {
            options.put("setPrivacyCheckDialoglogBtnTextColor", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyCheckDialogLogBtnWidth(int a0) {
            options.put("setPrivacyCheckDialogLogBtnWidth", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyCheckDialogLogBtnHeight(int a0) {
            options.put("setPrivacyCheckDialogLogBtnHeight", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyCheckDialogLogBtnMarginL(int a0) {
            options.put("setPrivacyCheckDialogLogBtnMarginL", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyCheckDialogLogBtnMarginR(int a0) {
            options.put("setPrivacyCheckDialogLogBtnMarginR", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyCheckDialogLogBtnMarginT(int a0) {
            options.put("setPrivacyCheckDialogLogBtnMarginT", new Object[]{a0});
            return this;
        }

        public Builder setPrivacyCheckDialogLogBtnMarginB(int a0) {
            options.put("setPrivacyCheckDialogLogBtnMarginB", new Object[]{a0});
            return this;
        }

        public Builder addCustomViewToCheckDialog(android.view.View a0, JVerifyUIClickCallback a1) {
            options.put("addCustomViewToCheckDialog", new Object[]{a0, a1});
            return this;
        }

        public Builder addCustomView(android.view.View a0, boolean a1, JVerifyUIClickCallback a2) {
            options.put("addCustomView", new Object[]{a0, a1, a2});
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(new java.util.HashMap<String, Object[]>(options));
        }
    }
}
