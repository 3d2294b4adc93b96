package cn.talvetec.zhaobu.mine.bean;

/**
 * Quote row
 */
public class Quote {
    /**
     * Stays 0 until set, and the text fields stay null.
     */
    private int quoteId;
    private String image;
    private String title;
    /**
     * Sender is display text only; no id of the sender is held.
     */
    private String sender;
    private String time;

    public int getQuoteId() {
        return quoteId;
    }

    public void setQuoteId(int quoteId) {
        this.quoteId = quoteId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
