/*
 * Delivers a list of News items to a subclass on request completion.
 */
package com.lorrilor.custom_callback;

import com.lorrilor.datastruct.News;

import java.util.List;

public abstract class News_Call_back {
    public abstract void onRequestComplete(List<News> n);
}
