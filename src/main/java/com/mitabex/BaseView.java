package com.mitabex;

/**
 * Base interface for views that are given a presenter.
 *
 * @param <T> the presenter type
 */
public interface BaseView<T> {

    /**
     * Gives the view its presenter; T fixes the presenter type.
     */
    void setPresenter(T presenter);
}
