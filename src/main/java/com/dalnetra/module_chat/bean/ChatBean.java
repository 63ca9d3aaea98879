package com.dalnetra.module_chat.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the conversation records of a speaker. lastId is the id a page older than the first
 * shown record was asked for, or 0 for the newest page.
 */
public class ChatBean {
    private List<RecordsEntity> records = new ArrayList<>();
    private Long lastId = 0L;

    public List<RecordsEntity> getRecords() {
        return records;
    }

    public void setRecords(List<RecordsEntity> records) {
        this.records = records;
    }

    public Long getLastId() {
        return lastId;
    }

    public void setLastId(Long lastId) {
        this.lastId = lastId;
    }

    /**
     * One utterance: from_type "device" is the speaker's answer, anything else the user's words.
     * An answer of type "text" is plain text, any other carries its card_data.
     */
    public static class RecordsEntity {
        private long id;
        private String text;
        private String from_type;
        private String type;
        private CardDataEntity card_data;
        /**
         * Reported as misheard.
         */
        public boolean feedback;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getFrom_type() {
            return from_type;
        }

        public void setFrom_type(String from_type) {
            this.from_type = from_type;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public CardDataEntity getCard_data() {
            return card_data;
        }

        public void setCard_data(CardDataEntity card_data) {
            this.card_data = card_data;
        }

        public boolean isFeedback() {
            return feedback;
        }

        public void setFeedback(boolean feedback) {
            this.feedback = feedback;
        }
    }

    /**
     * A card: type Simple, Standard (title is a JSON Title) or List (listItems).
     */
    public static class CardDataEntity {
        private String type;
        private Object title;
        private String content;
        private String imageUrl;
        private LinkEntity link;
        private List<Item> listItems = new ArrayList<>();

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Object getTitle() {
            return title;
        }

        public void setTitle(Object title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public LinkEntity getLink() {
            return link;
        }

        public void setLink(LinkEntity link) {
            this.link = link;
        }

        public List<Item> getListItems() {
            return listItems;
        }

        public void setListItems(List<Item> listItems) {
            this.listItems = listItems;
        }
    }

    public static class LinkEntity {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
