// Stand-in for the Realm object base class; instances live in the in-memory store once created.
package io.realm;

public abstract class RealmObject {

    public RealmObject() {
    }

    /** Removes this object from the store. */
    public void deleteFromRealm() {
        Realm.remove(this);
    }
}
