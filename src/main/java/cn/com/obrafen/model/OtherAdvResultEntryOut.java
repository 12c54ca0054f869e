package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;

/**
 * Reply of the third-party (AdHub) ad service for one ad space.
 */
public class OtherAdvResultEntryOut extends Entry {
    private static final long serialVersionUID = 1L;

    private OtherAdvResultEntry otherAdvResultEntry;

    public OtherAdvResultEntry getOtherAdvResultEntry() {
        return otherAdvResultEntry;
    }

    public void setOtherAdvResultEntry(OtherAdvResultEntry otherAdvResultEntry) {
        this.otherAdvResultEntry = otherAdvResultEntry;
    }

    /** The reply (Gson shape): status 0 means an ad was given; errcode tells why not. */
    public static class OtherAdvResultEntry implements Serializable {
        private static final long serialVersionUID = 1L;
        private int status = -1;
        private String errcode;

        public int getStatus() {
            return status;
        }

        public String getErrcode() {
            return errcode;
        }

        /** The ad spaces answered: each with its ads (spaceInfo[].adResponse[]). */
        private java.util.List<SpaceInfoBean> spaceInfo = new java.util.ArrayList<SpaceInfoBean>();

        public java.util.List<SpaceInfoBean> getSpaceInfo() {
            return spaceInfo;
        }

        /** One ad space of the reply. */
        public static class SpaceInfoBean implements Serializable {
            private static final long serialVersionUID = 1L;
            private java.util.List<AdResponseBean> adResponse = new java.util.ArrayList<AdResponseBean>();

            public java.util.List<AdResponseBean> getAdResponse() {
                return adResponse;
            }

            /** One ad: its contents and its tracking (interaction) data. */
            public static class AdResponseBean implements Serializable {
                private static final long serialVersionUID = 1L;
                private java.util.List<ContentInfoBean> contentInfo = new java.util.ArrayList<ContentInfoBean>();
                private InteractInfoBean interactInfo = new InteractInfoBean();

                public java.util.List<ContentInfoBean> getContentInfo() {
                    return contentInfo;
                }

                public InteractInfoBean getInteractInfo() {
                    return interactInfo;
                }

                /** One content of the ad; renderType tells how it is drawn (3: in a web view). */
                public static class ContentInfoBean implements Serializable {
                    private static final long serialVersionUID = 1L;
                    private int renderType;

                    public int getRenderType() {
                        return renderType;
                    }
                }

                /** Third-party tracking of the ad. */
                public static class InteractInfoBean implements Serializable {
                    private static final long serialVersionUID = 1L;
                    private java.util.List<ThirdpartInfoBean> thirdpartInfo = new java.util.ArrayList<ThirdpartInfoBean>();

                    public java.util.List<ThirdpartInfoBean> getThirdpartInfo() {
                        return thirdpartInfo;
                    }

                    /** A tracker: the URL to call when the ad is viewed. */
                    public static class ThirdpartInfoBean implements Serializable {
                        private static final long serialVersionUID = 1L;
                        private String viewUrl;

                        public String getViewUrl() {
                            return viewUrl;
                        }
                    }
                }
            }
        }
    }
}
