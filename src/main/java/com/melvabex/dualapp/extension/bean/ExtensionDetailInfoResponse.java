/*
 * Holds one page of an extension's detail: rc, then data with the base info, a page of comments
 * with their nested replies, and the next page address. BaseInfoBean mixes private server fields,
 * read through getters, with four public fields for the target app that callers read and may set
 * directly. Replies sit inside each comment here, whereas in CommentDetailResponse the replies
 * form the top-level list. The getters return the stored objects and lists, so callers share them
 * with this response.
 */
package com.melvabex.dualapp.extension.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of an extension's detail: its base info, a page of comments (each with its replies)
 * and the address of the next page ("" or null when there is none).
 */
public class ExtensionDetailInfoResponse implements Serializable {

    /**
     * rc is not interpreted here; callers compare it to the success value themselves.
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
            /**
             * extId and verCode identify the extension and its version; the same pair of names
             * appears in ExtensionFIndResponse's recommendations and in ExtensionPluginInfo.
             */
            private int extId;
            private int verCode;
            private int price;
            /**
             * extCType, status and authLevel are raw ints passed on as received; this class maps
             * none of their values to a meaning.
             */
            private int extCType;
            private int status;
            private int authLevel;
            private String title;
            private String author;
            private String authorIcon;
            private String showTime;
            private String content;
            private String statement;
            private String statementUrl;
            private String appPkgName;
            /**
             * pics keeps the order the list had in the answer and is null when the answer omits
             * it.
             */
            private List<String> pics;
            /**
             * hasBought has a getter only, so a purchase made on the client is not recorded in
             * this object.
             */
            private boolean hasBought;
            /**
             * The target app: its icon, name, download address, and whether it is downloaded
             * here (true) or found in the app market.
             */
            public String appIcon;
            public String appName;
            public String appDownloadUrl;
            public boolean isMarketApp;

            public int getExtId() {
                return extId;
            }

            public int getVerCode() {
                return verCode;
            }

            public int getPrice() {
                return price;
            }

            public int getExtCType() {
                return extCType;
            }

            public int getStatus() {
                return status;
            }

            public int getAuthLevel() {
                return authLevel;
            }

            public String getTitle() {
                return title;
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

            public String getStatement() {
                return statement;
            }

            public String getStatementUrl() {
                return statementUrl;
            }

            public String getAppPkgName() {
                return appPkgName;
            }

            public List<String> getPics() {
                return pics;
            }

            public boolean isHasBought() {
                return hasBought;
            }
        }

        public static class CommentsBean implements Serializable {
            private int commentId;
            private String author;
            private String authorIcon;
            private String showTime;
            private String content;
            /**
             * Each comment carries its own replies list, which may be null.
             */
            private List<RepliesBean> replies;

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

            public List<RepliesBean> getReplies() {
                return replies;
            }

            public static class RepliesBean implements Serializable {
                /**
                 * A reply keeps only its author and content, with no id or time, so nothing here
                 * can point to one reply on its own.
                 */
                private String author;
                private String content;

                public String getAuthor() {
                    return author;
                }

                public String getContent() {
                    return content;
                }
            }
        }
    }
}
