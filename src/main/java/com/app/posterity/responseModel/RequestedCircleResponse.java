/*
 * Wraps a list of requested circles, each an id and a name, inside a nested data object. Within
 * this file the nested DataBean shadows the package's Realm DataBean. RequestedCirclesBean holds
 * the same two fields as QuestionCirclesBean but is a plain class with no Realm or Parcel support.
 */
package com.app.posterity.responseModel;

import java.util.List;

public class RequestedCircleResponse extends CommonResponse {


    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Null until set; the getter returns the stored list reference as it is.
         */
        private List<RequestedCirclesBean> requested_circles;

        public List<RequestedCirclesBean> getRequested_circles() {
            return requested_circles;
        }

        public void setRequested_circles(List<RequestedCirclesBean> requested_circles) {
            this.requested_circles = requested_circles;
        }

        public static class RequestedCirclesBean {

            private int family_circle_id;
            private String circle_name;

            public int getFamily_circle_id() {
                return family_circle_id;
            }

            public void setFamily_circle_id(int family_circle_id) {
                this.family_circle_id = family_circle_id;
            }

            public String getCircle_name() {
                return circle_name;
            }

            public void setCircle_name(String circle_name) {
                this.circle_name = circle_name;
            }
        }
    }
}
