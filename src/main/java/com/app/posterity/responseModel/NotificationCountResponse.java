package com.app.posterity.responseModel;

/**
 * Answer of inbox_unread_notifications_count: the number of unread inbox notifications under
 * data.count.
 */
public class NotificationCountResponse extends CommonResponse {


    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Nested payload type. It is distinct from the top-level DataBean class.
     */
    public static class DataBean {
        private int count;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
