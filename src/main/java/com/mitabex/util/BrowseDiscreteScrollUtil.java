package com.mitabex.util;

public class BrowseDiscreteScrollUtil {

    // Type of WalkThroughActivity's (never assigned) adapter field
    public static class InfiniteScrollAdapter {
    }
}
