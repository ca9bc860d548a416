/*
 * Detail of a consult entry: top-level counters, flags and strings, a content tree of text plus
 * image, video and audio lists, replies each tied to a group, transfer records, related NewItem
 * entries and share data. Only is_follow and digg have setters, so they are the only values the
 * shown code can change on a filled instance. Every list and nested object is returned as held, so
 * it is null when the source left it out.
 */
package com.drabetro.cloud.entities;

import java.util.List;

public class ConsultDetailEntity {
    private String pv;
    private int is_follow;
    private int digg;
    private List<NewItem> related;
    private List<Transfer> transfer;
    private int status;
    private int isflag;
    private String title;
    private ConsultContentEntity contents;
    private List<ConsultReply> reply;
    private String created;
    private int anonymity;
    private String realname;
    private Shares shares;

    public String getPv() {
        return pv;
    }

    public int getIs_follow() {
        return is_follow;
    }

    /**
     * Updates the follow state on an existing instance without refetching the whole detail.
     */
    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public int getDigg() {
        return digg;
    }

    /**
     * The only other mutable counter; callers can adjust it in place.
     */
    public void setDigg(int digg) {
        this.digg = digg;
    }

    /**
     * Returns the same list reference, possibly null; check before iterating.
     */
    public List<NewItem> getRelated() {
        return related;
    }

    public List<Transfer> getTransfer() {
        return transfer;
    }

    public int getStatus() {
        return status;
    }

    public int getIsflag() {
        return isflag;
    }

    public String getTitle() {
        return title;
    }

    public ConsultContentEntity getContents() {
        return contents;
    }

    public List<ConsultReply> getReply() {
        return reply;
    }

    public String getCreated() {
        return created;
    }

    public int getAnonymity() {
        return anonymity;
    }

    public String getRealname() {
        return realname;
    }

    public Shares getShares() {
        return shares;
    }

    /**
     * Share target with a url and a thumb, both null if absent.
     */
    public static class Shares {
        private String url;
        private String thumb;

        public String getUrl() {
            return url;
        }

        public String getThumb() {
            return thumb;
        }
    }

    /**
     * One transfer record: an int status, a group name, and a creation time already held as a
     * string.
     */
    public static class Transfer {
        private int status;
        private String groupname;
        private String createdstr;

        public int getStatus() {
            return status;
        }

        public String getGroupname() {
            return groupname;
        }

        public String getCreatedstr() {
            return createdstr;
        }
    }

    /**
     * A reply whose author group is a nested Group object rather than a flat field.
     */
    public static class ConsultReply {
        private String rate1;
        private String content;
        private String created;
        private Group group;

        public String getRate1() {
            return rate1;
        }

        public String getContent() {
            return content;
        }

        public String getCreated() {
            return created;
        }

        public Group getGroup() {
            return group;
        }

        public static class Group {
            private String groupid;
            private String groupname;

            public String getGroupid() {
                return groupid;
            }

            public String getGroupname() {
                return groupname;
            }
        }
    }

    /**
     * Body of the consult. Images and audio share the ConsultContent type, whose content is a
     * plain string. Video uses ConsultVideoContent, because its content is an object.
     */
    public static class ConsultContentEntity {
        private String text;
        private List<ConsultContent> image;
        private List<ConsultVideoContent> video;
        private List<ConsultContent> audio;

        public String getText() {
            return text;
        }

        public List<ConsultContent> getImage() {
            return image;
        }

        public List<ConsultVideoContent> getVideo() {
            return video;
        }

        public List<ConsultContent> getAudio() {
            return audio;
        }

        /**
         * Entry for image or audio; playtime is an int and reads 0 when absent.
         */
        public static class ConsultContent {
            private String content;
            private String state;
            private int playtime;

            public String getContent() {
                return content;
            }

            public String getState() {
                return state;
            }

            public int getPlaytime() {
                return playtime;
            }
        }

        /**
         * Video entry whose content is a nested VideoContent, of which only sd is exposed.
         */
        public static class ConsultVideoContent {
            private VideoContent content;
            private String thumb;
            private String state;

            public VideoContent getContent() {
                return content;
            }

            public String getThumb() {
                return thumb;
            }

            public String getState() {
                return state;
            }

            public static class VideoContent {
                private String sd;

                public String getSd() {
                    return sd;
                }
            }
        }
    }
}
