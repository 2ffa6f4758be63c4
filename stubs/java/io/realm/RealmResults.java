// Stand-in for the Realm query result type (declared by the app, not queried).
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E> {

    RealmResults() {
    }
}
