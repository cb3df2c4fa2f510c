/*
 * Holds a list of items of type T, read through getContent.
 */
package com.dranotia.lpmc.job;

import java.util.List;

public class PageImpl<T> {
    private List<T> content;
    public List<T> getContent() {
        return content;
    }
}
