package com.mitabex;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface BasePresenter {

    /**
     * The single entry point each presenter must implement.
     */
    void start();

}
