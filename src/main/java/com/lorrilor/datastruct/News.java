/*
 * Immutable holder of time, title and goTo strings. They are set once in the constructor and only
 * read after that.
 */
package com.lorrilor.datastruct;

/**
 * One newlist entry of the news feed.
 */
public class News {
    private String time;
    private String title;
    private String goTo;

    public News(String time, String title, String goTo) {
        this.time = time;
        this.title = title;
        this.goTo = goTo;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getGoTo() {
        return goTo;
    }
}
