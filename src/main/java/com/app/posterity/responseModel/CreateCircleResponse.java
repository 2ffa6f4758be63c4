package com.app.posterity.responseModel;

/**
 * Answer of create_circle: the id of the new circle under data.
 */
public class CreateCircleResponse extends CommonResponse {


    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Nested payload type. It is distinct from the top-level DataBean class.
     */
    public static class DataBean {
        private int family_circle_id;

        public int getFamily_circle_id() {
            return family_circle_id;
        }
    }
}
