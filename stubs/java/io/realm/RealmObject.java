// Stand-in for Realm (io.realm): the base class of the stored model classes.
package io.realm;

public abstract class RealmObject {

    public void deleteFromRealm() {
        // An object that was never stored is silently ignored, where Realm throws.
        Realm.remove(this);
    }
}
