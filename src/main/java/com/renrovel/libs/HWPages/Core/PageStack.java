/*
 * Ordered list of pages used as a stack. It pauses the page covered by a push and resumes the page
 * uncovered when the top is popped or removed, calling those fragment callbacks directly.
 */
package com.renrovel.libs.HWPages.Core;

import java.util.ArrayList;
import java.util.List;

public class PageStack {

    private List<PageController> pages = new ArrayList<>();

    public int size()
    {
        return this.pages.size();
    }

    public PageController get(int i)
    {
        return this.pages.get(i);
    }

    public List<PageController> snapshot()
    {
        // Returns a copy, so callers can iterate while the stack changes.
        return new ArrayList<>(pages);
    }

    public PageController peek()
    {
        // Null when empty.
        return this.pages.size() > 0 ? this.pages.get(this.pages.size()-1) : null;
    }

    public boolean isEmpty()
    {
        return this.pages.size() == 0;
    }

    public void push(PageController page)
    {
        if(pages.size() > 0)
        {
            pages.get(pages.size()-1).onPause();
        }
        pages.add(page);
    }

    public void pop()
    {
        int lastPageIndex = this.pages.size();
        if (lastPageIndex > 1)
        {
            // Example: with [A, B, C], B is resumed and then C is removed. An empty stack is left
            // unchanged.
            this.pages.get(lastPageIndex - 2).onResume();
        }

        if(this.pages.size() > 0) {
            PageController page = this.pages.get(lastPageIndex - 1);
            pages.remove(page);
        }
    }

    public void remove(PageController page)
    {
        int lastPageIndex = this.pages.size();
        // Only removing the top page resumes the one below; a lower page leaves without callbacks.
        if(lastPageIndex > 0 && this.pages.get(lastPageIndex - 1) == page)
        {
            if(lastPageIndex > 1) {
                this.pages.get(lastPageIndex - 2).onResume();
            }
        }
        pages.remove(page);
    }

    public void clear()
    {
        // No lifecycle callbacks are made.
        pages.clear();
    }




}
