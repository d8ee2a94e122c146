package com.mitabex.data;

// Element type of a TaxiUtil list; nothing reads its members
public class FavouriteData {
}
