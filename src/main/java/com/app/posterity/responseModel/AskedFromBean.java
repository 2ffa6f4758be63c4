package com.app.posterity.responseModel;

import io.realm.RealmObject;

/**
 * The user a question was asked from, stored in Realm as part of DataBean.
 */
public class AskedFromBean extends RealmObject {


    private String first_name;

    public String getFirst_name() {
        return first_name;
    }
}
