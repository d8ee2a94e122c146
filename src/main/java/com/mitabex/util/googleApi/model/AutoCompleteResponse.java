/*
 * Models an autocomplete reply: a status plus a list of predictions, each with a description, a
 * place id and address terms that getSub turns into a short trailing label.
 */
package com.mitabex.util.googleApi.model;

import java.util.List;

public class AutoCompleteResponse {
    public List<PlacePrediction> predictions;
    public String status;

    public static class PlacePrediction {
        public String description;
        private List<PlaceTerms> terms;
        public String place_id;

        /**
         * Terms [A, B, C] give "B,C" with no space after the comma. One or two terms give only the
         * last value. Null or empty terms give "".
         */
        public String getSub() {
            if (terms != null && terms.size() > 0) {
                StringBuilder builder = new StringBuilder();
                int size = terms.size();
                if (size >= 3) {
                    builder.append(terms.get(size - 2).value);
                    builder.append(",");
                }

                builder.append(terms.get(size - 1).value);

                return builder.toString();
            }

            return "";
        }
    }

    public static class PlaceTerms {
        public String value;
    }
}
