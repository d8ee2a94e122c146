/*
 * Holds the help screen response: a status, a message and a list of help entries, each with an id
 * and a text.
 */
package com.mitabex.data.apiData;

import java.util.ArrayList;
import java.util.List;

public class HelpResponse {

    public Integer status;

    public String message;

    public List<Detail> details = new ArrayList<>();

    public class Detail {

        public String help_id;

        public String help_content;
    }

}
