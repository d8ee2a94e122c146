/*
 * Callback contract reporting success together with a JSON object payload.
 */
package com.mitabex.interfaces;

import org.json.JSONObject;

public interface APIResult_JSON {
    public void getResult(boolean success, JSONObject message);
}
