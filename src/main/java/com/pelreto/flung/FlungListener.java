/*
 * Callbacks for readiness, a finished storybook fetch, and each ready page.
 */
package com.pelreto.flung;

public interface FlungListener
{
    void onReady();
    void onFetchDone(StoryBookFetcher fetcher);
    void onPageReady(StoryPage page);
}
