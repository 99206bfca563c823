/*
 * Holds one page of a comment thread: rc, then data with the commented base info, the reply list
 * and the next page address. Nothing here checks rc or nextPageUrl; callers do that themselves.
 * The getters hand back the stored objects and lists directly, so a change made through
 * getComments alters this response. CommentsBean sits beside DataBean rather than inside it, and
 * DataBean's list refers to it by that outer name.
 */
package com.melvabex.dualapp.extension.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a comment's detail: the comment itself, a page of its replies and the address of
 * the next page ("" or null when there is none).
 */
public class CommentDetailResponse implements Serializable {

    /**
     * rc follows the envelope rule of BaseResponseBean, where 0 means success, although this class
     * does not extend it.
     */
    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private BaseInfoBean baseInfo;
        /**
         * This list stays null when the answer omits it, because no field here has a default.
         */
        private List<CommentsBean> comments;
        private String nextPageUrl;

        public BaseInfoBean getBaseInfo() {
            return baseInfo;
        }

        public List<CommentsBean> getComments() {
            return comments;
        }

        public String getNextPageUrl() {
            return nextPageUrl;
        }

        public static class BaseInfoBean implements Serializable {
            private String author;
            private String authorIcon;
            /**
             * showTime is kept as a String and is never parsed in this class.
             */
            private String showTime;
            private String content;

            public String getAuthor() {
                return author;
            }

            public String getAuthorIcon() {
                return authorIcon;
            }

            public String getShowTime() {
                return showTime;
            }

            public String getContent() {
                return content;
            }
        }
    }

    /** A reply; sourceAuthor is the author of the comment it answers. */
    public static class CommentsBean implements Serializable {
        private int commentId;
        private String author;
        private String authorIcon;
        private String showTime;
        private String content;
        private String sourceAuthor;

        public int getCommentId() {
            return commentId;
        }

        public String getAuthor() {
            return author;
        }

        public String getAuthorIcon() {
            return authorIcon;
        }

        public String getShowTime() {
            return showTime;
        }

        public String getContent() {
            return content;
        }

        public String getSourceAuthor() {
            return sourceAuthor;
        }
    }
}
