package com.app.posterity.responseModel;

/**
 * Answer of create_documentary and update_documentary: the saved album's id under data.
 */
public class AddDocumentaryResponse extends CommonResponse {


    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Nested payload type. It is distinct from the top-level DataBean class.
     */
    public static class DataBean {
        private int document_id;

        public int getDocument_id() {
            return document_id;
        }
    }
}
